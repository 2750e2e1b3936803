/*
 * A libGDX loading screen that draws a title, a progress subtitle, a world picture and a rotating
 * tip each frame, and meanwhile prepares the next combat map. For a new expedition, render runs
 * one random-map generation stage per frame: each stage sets its Boolean flag, and that flag
 * unlocks the following stage on the next frame. A failed gate, pod or monster stage regenerates
 * the map through resetItAll, and after too many failures resetParty sends the party back to town.
 * Once the asset manager's queue is done, assets were queued and the final loot stage has run,
 * finishLoading switches to the combat screen. A saved game skips generation and only waits for
 * the assets.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class LoadMap extends GdxSample implements Screen, Disposable {
	private static final String TAG = "LoadMap";
	/**
	 * Frame-limiter timestamp read and reset by sleep; diff holds the milliseconds measured since
	 * it.
	 */
	private long start = System.currentTimeMillis();
	private long diff;
	BitmapFont font;
	GlyphLayout layout = new GlyphLayout();
	private float uiScale = 1f;
	private long showTime;
	private static final float VIRTUAL_WIDTH = 1280f;
	/**
	 * Derived in the constructor from the window's aspect ratio so that the virtual width stays
	 * fixed at 1280.
	 */
	private float VIRTUAL_HEIGHT;
	OrthographicCamera camera;
	Viewport viewport;
	/**
	 * Count of render calls; asset loading waits until it passes 10.
	 */
	private int cycles = 0;
	private float treeDensity = 0f;
	private float flowerDensity = 0f;

	// allows us to advance through the steps of random map generation, one
	// frame at a time
	private Boolean didAssets = false;
	private Boolean didPerimeter = false;
	private Boolean didGround = false;
	private Boolean didEdgeIndents = false;
	private Boolean didWater = false;
	private Boolean didPonds = false;
	private Boolean didGate = false;
	private Boolean didRoads = false;
	private Boolean didRocks = false;
	private Boolean didTrees = false;
	private Boolean didBushes = false;
	private Boolean didRandomLoot = false;
	private Boolean didFlowers = false;
	private Boolean didExtras = false;
	private Boolean didPods = false;
	private Boolean didMonsters = false;
	private Boolean didMountains = false;
	private Boolean cleanedUp = false;
	private Boolean didRooms = false;
	private Boolean didHallways = false;
	private Boolean didWalls = false;
	/**
	 * True when the library names a special map; the generation stages then skip their generator
	 * calls but still set their flags, so the chain still runs through to the end.
	 */
	private Boolean loadedMap = false;
	/**
	 * Set by loadAssets and required by the finishLoading test, so the screen cannot leave before
	 * the tile atlases were queued.
	 */
	private Boolean startedLoadingAssets = false;
	/**
	 * Chosen from the LOADING game state in the constructor; when true, render runs no map
	 * generation stages.
	 */
	private Boolean loadingSavedGame = false;
	float elapsedTime = 0f;

	String waitTitle = "Transporting you to another world...";
	String subTitle = "Loading Assets";
	/**
	 * The tip is read back from the library, so a tip already being shown carries over to this
	 * screen; a new one is drawn only when the stored text is empty.
	 */
	String waitMessage = ScreenManager.getInstance().getLibrary().waitMessage;
	/**
	 * Failure count shared by placeGate, positionPods and loadMonsters. Nothing in this class
	 * resets it, so failures in different stages add up toward the same limit.
	 */
	int numTries = 0;
	float scaler = 1f;
	public static final float WAIT_TIME_BETWEEN_TIPS = 16f; // in seconds
	/**
	 * Seconds left before updateLoadMessage picks a new tip; render subtracts each frame's delta
	 * from it.
	 */
	private float waitCounter;

	Timer myTimer = new Timer();
	/**
	 * Guards checkTheAssetManager so the error task is scheduled once, even though the exception
	 * may repeat every frame.
	 */
	Boolean timerRunning = false;

	// loading the world map graphic
	SpriteBatch batch;
	Texture mySplashTX;
	BitmapFont font_medium;
	private float myWindowHeight, myWindowWidth;
	private float screenAspectRatio;
	/**
	 * Target frame rate for sleep; at 60 render does no extra sleeping.
	 */
	private int gameFPS;

	public LoadMap() {
		Log.i(TAG, "LoadMap()", true);
		// The batch holds up to 100 sprites and uses the game's own shader; createDefaultShader
		// throws if that shader fails to compile.
		batch = new SpriteBatch(100, createDefaultShader());
		myWindowHeight = Gdx.app.getGraphics().getHeight();
		myWindowWidth = Gdx.app.getGraphics().getWidth();
		camera = new OrthographicCamera(myWindowWidth, myWindowHeight);
		screenAspectRatio = myWindowHeight / myWindowWidth;
		// create it at a forced 1280 pixels wide for all devices
		VIRTUAL_HEIGHT = Math.round(((VIRTUAL_WIDTH * screenAspectRatio) * 100f)) / 100f;
		viewport = new FillViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, camera);
		viewport.apply();		
		// Ratio of real to virtual width, e.g. 1920 / 1280 = 1.5, which render uses to size the
		// text column.
		uiScale = myWindowWidth / LoadMap.VIRTUAL_WIDTH;
		gameFPS = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS);
		// A non-empty special map path marks the map as already supplied, so the generator calls
		// are skipped.
		if (!ScreenManager.getInstance().getLibrary().specialMapPath.equals("")) {
			this.loadedMap = true;
		}

		Log.i(TAG, "myWindowWidth=" + myWindowWidth + " myWindowHeight=" + myWindowHeight);
		Log.i(TAG, "camera.viewportWidth=" + camera.viewportWidth + " camera.viewportHeight=" + myWindowHeight);

		this.camera.position.set(this.camera.viewportWidth / 2, this.camera.viewportHeight / 2, 0);
		this.camera.update();

		// The map generator must exist before any generation stage or resetItAll reads it.
		if (ScreenManager.getInstance().getLibrary().getRandomMapGenerator() == null) {
			ScreenManager.getInstance().getLibrary().initRandomMapGenerator();
		}
		setLoadingPic();
		loadFonts();

		// start the load message cycling
		if (waitMessage.equals("")) {
			waitMessage = ScreenManager.getInstance().getLibrary()
					.getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.COMBAT);
			ScreenManager.getInstance().getLibrary().waitMessage = waitMessage;
		}
		// based on how long the message lasts, make sure it gets its time
		// before getting a new one
		// min time = 16 seconds, max time = 48 seconds
		waitCounter = MathUtils.clamp((waitMessage.length() * 0.01f), 1f, 3f) * WAIT_TIME_BETWEEN_TIPS;
		// In the LOADING state the screen restores a saved game instead of generating a map; the
		// title is stored in the library, as the tip is.
		if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.LOADING) {
			this.loadingSavedGame = true;
			waitTitle = "Loading Saved Game...";
		}
		ScreenManager.getInstance().getLibrary().waitTitle = waitTitle;
	}

	// picks the loading pic of the last loaded game's world, or the default one
	public void setLoadingPic() {
		Log.i(TAG, "setLoadingPic()");
		String gamePath = ScreenManager.getInstance().getSavedGameList().getLastLoadedGameFolder();
		String worldName = "";
		if (!gamePath.equals("")) {
			SavedGame currentGame = ScreenManager.getInstance().getSavedGameList().getSavedGame(gamePath);
			if (currentGame != null) {
				worldName = currentGame.worldDesignator.toLowerCase();
			}
		}
		World myWorld = ScreenManager.getInstance().getLibrary().getWorld(worldName);
		if (myWorld != null) {
			String sourcePath = "data/" + myWorld.path + "load_map.png";
			if (Gdx.files.local(sourcePath).exists()) {
				mySplashTX = new Texture(Gdx.files.local(sourcePath));
			} else {
				mySplashTX = new Texture(Gdx.files.internal("data/load_map.png"));
			}
		} else {
			mySplashTX = new Texture(Gdx.files.internal("data/load_map.png"));
		}
	}

	@Override
	public void show() {
		Log.i(TAG, "show()");
		this.showTime = TimeUtils.millis();
	}

	/**
	 * Frame limiter: it sleeps for whatever is left of 1000/fps milliseconds since the last call,
	 * e.g. fps 30 gives a 33 ms target, so a frame that took 20 ms sleeps 13 ms. Then it restarts
	 * the clock. An fps of zero or less does nothing, and an interrupted sleep just ends early.
	 */
	public void sleep(int fps) {
		if (fps > 0) {
			diff = System.currentTimeMillis() - start;
			long targetDelay = 1000 / fps;
			if (diff < targetDelay) {
				try {
					Thread.sleep((targetDelay - diff));
				} catch (InterruptedException e) {
				}
			}
			start = System.currentTimeMillis();
		}
	}

	@Override
	public void render(float delta) {

		// ------------ BASIC STUFF LIKE CLEAR SCREEN ---------------------
		elapsedTime += Gdx.graphics.getDeltaTime();
		cycles++;
		// Music is stopped on every frame the loading screen is up.
		ScreenManager.getInstance().getLibrary().stopMusic();
		Gdx.gl.glClearColor(.85f, .77f, .59f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Counts down only while render runs; updateLoadMessage replaces the tip once it goes
		// negative.
		waitCounter -= Gdx.graphics.getDeltaTime();
		
		// ------------ (LOAD SCREEN) DRAW THE WORLD MAP ---------------------
		batch.begin();
		// loadFonts sets font_medium, which may still be null here; it falls back to the 32-size
		// font if the requested size is not found.
		if (font_medium == null)
			loadFonts();
		font_medium.setColor(Color.BLACK);

		// if screen is real wide ...
		float bottomSpace = 0f;
		// The text column starts at 1008 virtual pixels scaled by uiScale, e.g. 1512 px on a
		// 1920-wide window.
		float myWidth = uiScale * 840f * 1.20f;
		// Wide screens (height/width below 0.52) get a 20% wider column and push everything up by
		// bottomSpace. Example: 2400x1080 has a ratio of 0.45, so bottomSpace = 1080 × 0.3 × (1 −
		// 0.45/0.56) ≈ 64 px.
		if (screenAspectRatio < 0.52f) {
			myWidth *= 1.20f;
			bottomSpace = myWindowHeight * 0.3f * (1 - screenAspectRatio / 0.56f);
		}

		// The column is capped at 90% of the window width. In the 2400-wide example, 1.875 × 1008
		// × 1.2 = 2268 is cut to 2160.
		if (myWidth > (myWindowWidth * 0.9f)) {
			myWidth = (myWindowWidth * 0.9f);
		}
		// Centres the column horizontally; the title sits at three quarters of the window height,
		// plus bottomSpace.
		int myX = (int) (0.5f * (myWindowWidth - myWidth));
		int myY = (int) (myWindowHeight * 0.75f + bottomSpace);

		// WRITE TEXT
		String temp;
		temp = waitTitle + " ";
		// A space is appended, and the drawn range ends at length − 1, so the space itself is not
		// drawn.
		layout.setText(font_medium, temp, 0, temp.length() - 1, Color.BLACK, myWidth, 10, true, null);
		font_medium.draw(batch, temp, myX, myY, 0, temp.length() - 1, myWidth, Align.center, true, null);
		if (subTitle.equals("")) {
			temp = "";
		} else {
			temp = "(" + subTitle + ") ";
		}
		layout.setText(font_medium, temp, 0, temp.length() - 1, Color.BLACK, myWidth, 10, true, null);
		// The subtitle goes below the title by 1.75 times the measured height of the subtitle
		// text, which layout holds at this point.
		myY -= (int) (1.75f * layout.height);
		font_medium.draw(batch, temp, myX, myY, 0, temp.length() - 1, myWidth, Align.center, true, null);

		// ---- LOAD MAP PICTURE -------------
		float picWidth = (myWindowWidth * 0.25f);
		// The picture is a quarter of the window wide and a fifth of it high, centred, and raised
		// by the same bottomSpace as the text.
		float myHeight = (myWindowHeight * .2f);
		int picX = (int) (0.5f * (myWindowWidth - picWidth));
		int picY = (int) (0.5f * (myWindowHeight - myHeight) + bottomSpace);

		batch.draw(mySplashTX, picX, picY, picWidth, myHeight);

		// WRITE THE MESSAGE
		temp = waitMessage + " ";
		// The tip sits at 35% of the window height and is drawn through the library's drawString
		// in the same column as the title.
		myY = (int) (myWindowHeight * 0.35f + bottomSpace);
		ScreenManager.getInstance().getLibrary().drawString(null, batch, font_medium, temp, myX, myY,
				myWidth, Align.center, 1f);

		batch.end();

		// ------------ DO ACTUAL LOAD WORK ---------------------
		if ((!startedLoadingAssets) && (this.cycles > 10)) {
			// The first ten frames only draw the screen; assets are queued on the eleventh render
			// call, and only once, because loadAssets sets startedLoadingAssets.
			loadAssets();
		}
		// The chain is checked from the last stage back to the first. The first test that matches,
		// "previous stage done and this one not", runs exactly one stage per frame. Stage order:
		// perimeter, ground, edge indents, mountains, ponds, water, gate, hallways, walls, rooms,
		// clean-up, pods, roads, rocks, trees, bushes, flowers, extras, monsters, random loot. No
		// stage runs until loadAssets sets didAssets.
		if (!loadingSavedGame) {
			// one map generation step per frame
			if (didMonsters && !didRandomLoot) {
				this.doRandomLoot();
			} else if (didExtras && !didMonsters) {
				this.loadMonsters();
			} else if (didFlowers && !didExtras) {
				this.doExtras();
			} else if (didBushes && !didFlowers) {
				this.doFlowers();
			} else if (didTrees && !didBushes) {
				this.doBushes();
			} else if (didRocks && !didTrees) {
				this.doTrees();
			} else if (didRoads && !didRocks) {
				this.doRocks();
			} else if (didPods && !didRoads) {
				doRoads();
			} else if (cleanedUp && !didPods) {
				this.positionPods();
			} else if (didRooms && !cleanedUp) {
				this.cleanUp();
			} else if (didWalls && !didRooms) {
				this.doRooms();
			} else if (didHallways && !didWalls) {
				this.doWalls();
			} else if (didGate && !didHallways) {
				this.doHallways();
			} else if (didWater && !didGate) {
				this.placeGate();
			} else if (didPonds && !didWater) {
				doWater();
			} else if (didMountains && !didPonds) {
				this.doPonds();
			} else if (didEdgeIndents && !didMountains) {
				this.createMountains();
			} else if (didGround && !didEdgeIndents) {
				this.doRandomEdgeIndents();
			} else if (didPerimeter && !didGround) {
				this.doGround();
			} else if (didAssets && !didPerimeter) {
				createPerimeter();
			}
		} else {
			// No map is generated for a saved game. Setting didRandomLoot lets finishLoading proceed
			// as soon as the asset manager is done.
			didRandomLoot = true; // skip map generation when loading a saved game
		}
		// Called after the stages so a new tip can be picked even on frames where loadAssets did
		// not run.
		updateLoadMessage();
		// checkTheAssetManager stays the first operand so AssetManager.update() is called every
		// frame, which is what advances the queued loading. Putting it after the other tests would
		// stop those calls until the other tests pass. The switch to combat needs the queue
		// finished, loadAssets run and the last step, doRandomLoot, done.
		if (checkTheAssetManager() && startedLoadingAssets && didRandomLoot) {
			finishLoading();
		}
		// ------------ STICK A FORK IN IT ---------------------
		if (gameFPS != 60) this.sleep(gameFPS);
	}

	// this method is only called from the loadMap screen
	private void resetItAll() {
		CharacterList temp = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().characters;
		World myWorld = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().getWorld();
		RandomMapGenerator.mapSizes mapSize = ScreenManager.getInstance().getLibrary()
				.getRandomMapGenerator()
				.getMapSize();
		int level = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().level;
		int specialLoot = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().lootBonus;
		ScreenManager.getInstance().getLibrary().initRandomMapGenerator();
		ScreenManager.getInstance()
				.getLibrary()
				.getRandomMapGenerator()
				.generateRandomMap(temp, myWorld, mapSize, level, specialLoot);
		this.didPerimeter = false;
		this.didGround = false;
		this.didEdgeIndents = false;
		this.didWater = false;
		this.didPonds = false;
		this.didGate = false;
		this.didRoads = false;
		this.didRocks = false;
		this.didTrees = false;
		this.didBushes = false;
		this.didRandomLoot = false;
		this.didFlowers = false;
		this.didExtras = false;
		this.didPods = false;
		this.didMonsters = false;
		this.didMountains = false;
		this.cleanedUp = false;
		this.didRooms = false;
		this.didHallways = false;
		this.didWalls = false;
	}

	// called when the random map fails to generate and the party returns to town
	public void resetParty() {
		// reset the tiles to the world set used for town
		ScreenManager.getInstance().getLibrary().unloadTileAtlases();
		ScreenManager.getInstance().getLibrary().loadTownAtlas();
		for (int i = 0; i < ScreenManager.getInstance().getCharacterList().getExpeditionPlayers().size(); i++) {
			CharacterRenderer myRenderer = ScreenManager.getInstance().getCharacterList().getExpeditionPlayers().get(i);
			if (!myRenderer.isAutomated()) {
				myRenderer.setOnExpedition(false);
				myRenderer.stats.setCurrentActivity(CharacterStats.activities.GATE);
				// we'll unset these now, so that we can see if any of our players are lost in town
				myRenderer.setGridX(-1f);
				myRenderer.setGridY(-1f);
			}
			
		}
	}

	/**
	 * Each call advances the asset manager's queue and returns true once it is empty. If update
	 * throws, it logs the error and returns false, and a task is scheduled for 60 seconds later.
	 * That task flags a world load error with a message for the player, stops the timer so the
	 * task does not run again, and opens the main menu.
	 */
	public Boolean checkTheAssetManager() {
		try {
			return ScreenManager.getInstance().getAssetManager().update();
		} catch (Exception e) {
			Log.i(TAG, "error on AssetManager.update(): " + e.toString());
			if (!timerRunning) {
				timerRunning = true;
				myTimer.scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						ScreenManager.getInstance()
								.setProblemState(false, ScreenManager.Problems.WORLD_LOAD_ERROR,
										"The game could not finish loading needed graphics. This could be a temporary issue related to device resources or some other task interfering. Load your saved game and try to go through the Gate again. Try closing background apps. If this continues to happen, go into SETTINGS and turn down the GRAPHICS QUALITY setting to see if that fixes the problem.",
										null);
						myTimer.stop();
						ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
					}
				}, 60f, 0f);
				myTimer.start();
			}
		}
		return false;
	}

	/**
	 * Replaces the town atlas with the tile atlases of the last loaded game's world, or of the
	 * empty name when no saved game is found. This game folder comes from the game loader, while
	 * setLoadingPic reads the saved game list. For a new map, each combat character reapplies its
	 * current body, and player-controlled ones load swap textures keyed by their id. Characters
	 * not in combat drop their swap textures. Setting didAssets unlocks the perimeter stage on the
	 * next frame.
	 */
	private void loadAssets() {
		Log.i(TAG, "loadAssets()", true);
		startedLoadingAssets = true;
		String world = "";
		String gamePath = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
		if (!gamePath.equals("")) {
			SavedGame currentGame = ScreenManager.getInstance().getSavedGameList().getSavedGame(gamePath);
			if (currentGame != null) {
				world = currentGame.worldDesignator;
			}
		}
		ScreenManager.getInstance().getLibrary().unloadTownAtlas();
		ScreenManager.getInstance().getLibrary().loadTileAtlases(world);
		if (!loadingSavedGame) {
			// player textures for combat
			for (int i = 0; i < ScreenManager.getInstance().getCharacterList().getCharactersForCombat().size(); i++) {
				CharacterRenderer myRenderer = ScreenManager.getInstance().getCharacterList().
						getCharactersForCombat().get(i);
				Body myBody = myRenderer.animations.getBody();
				myRenderer.animations.setBody(myBody);
				if (myRenderer.isPlayerControlled()) {
					myRenderer.animations.loadSwapTextures(false, myRenderer.getId().toString());
				}
			}
			for (int i = 0; i < ScreenManager.getInstance().getCharacterList().getCharactersNotForCombat().size(); i++) {
				CharacterRenderer myRenderer = ScreenManager.getInstance().getCharacterList().
						getCharactersNotForCombat().get(i);
				myRenderer.animations.clearSwapTextures();
			}
			subTitle = "Creating Perimeter";
		}
		updateLoadMessage();
		didAssets = true;

	}

	/**
	 * A new tip is taken only after waitCounter has gone negative. Its display time is then
	 * recomputed from its length, so a short tip still gets at least 16 seconds.
	 */
	private void updateLoadMessage() {
		// -------- UPDATE MESSAGE -------------
		if (waitCounter < 0f) {
			waitMessage = ScreenManager.getInstance().getLibrary()
					.getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.COMBAT);
			ScreenManager.getInstance().getLibrary().waitMessage = waitMessage;
			ScreenManager.getInstance().getLibrary().waitTitle = waitTitle;
			// based on how long the message lasts, make sure it gets its time
			// before getting a new one
			// min time = 16 seconds, max time = 48 seconds
			waitCounter = MathUtils.clamp((waitMessage.length() * 0.01f), 1f, 3f) * WAIT_TIME_BETWEEN_TIPS;
		}
	}

	/**
	 * Worlds flagged with a rock perimeter get the rock version of the border; all other worlds
	 * get the plain one.
	 */
	private void createPerimeter() {
		if (!this.loadedMap) {
			if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().rockPerimiter) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().createPerimeter();
			} else {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().createRockPerimeter();
			}
		}
		subTitle = "Laying out Ground";
		didPerimeter = true;
	}

	/**
	 * On worlds with a water perimeter, islands are formed before the mountains are raised.
	 */
	private void createMountains() {
		if (!this.loadedMap) {
			if (ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doIslands();
			}
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().createMountains();
		}
		subTitle = "Raising Mountains";
		didMountains = true;
	}

	private void doGround() {
		if (!this.loadedMap) {
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doGround();
		}
		subTitle = "Trimming Edges";
		didGround = true;
	}

	/**
	 * There are three ways to trim the edges. Water-perimeter worlds use water edges,
	 * rock-perimeter worlds use mountain indents, and all other worlds use plain indents.
	 */
	private void doRandomEdgeIndents() {
		if (!this.loadedMap) {
			if (ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter) {
				int maxTries = 5;
				// doWaterEdges returns the land fraction; the log prints it as a whole percent,
				// e.g. 0.37 becomes 37%.
				float landPerc = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doWaterEdges();
				Log.i(TAG, "Generated world is " + (int) (100 * landPerc) + "% land");
				// If less than 10% of the map is land, the ground and water edges are rebuilt, at
				// most five more times. After that the map is kept whatever its land share, e.g.
				// 0.06 four times and then 0.15 stops the loop early.
				while ((landPerc < 0.1f) && (maxTries > 0)) {
					// too much water, redo the ground
					ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doGround();
					landPerc = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doWaterEdges();
					maxTries--;
				}

			} else if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().rockPerimiter) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doRandomEdgeIndents();
			} else {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doRandomMountainEdgeIndents();
			}
		}
		subTitle = "Creating Water";
		didEdgeIndents = true;
	}

	private void doWater() {
		if (!this.loadedMap) {
			// Water-perimeter worlds already got their water from the edge stage, so only the
			// other worlds place water here. The clean-up runs twice unless the world sets
			// noWaterCleanup.
			if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doWater();
				if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().noWaterCleanup) {
					ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpWater();
					ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpWater();
				}
			}
		}
		subTitle = "Cleaning Up";
		didWater = true;
	}

	private void doPonds() {
		if (!this.loadedMap) {
			// Woods are placed here along with the ponds. Only worlds with above-ground dungeons
			// also get sand patches and ruins.
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doPonds();
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doWoods();
			if (ScreenManager.getInstance().getLibrary().getLoadedWorld().aboveGroundDungeons) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doSandPatches();
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doRuins();
			}
		}
		subTitle = "Placing Ponds";
		didPonds = true;
	}

	private void cleanUp() {
		if (!this.loadedMap) {
			// Two clean-up passes run, and only on worlds without a water perimeter.
			if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUp();
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUp();
			}
		}
		subTitle = "Placing Gate";
		cleanedUp = true;
	}

	private void doHallways() {
		if (!this.loadedMap) {
			// Room-stamp worlds dig tunnels through the stamp variant; the subtitle is changed
			// only when the generator actually runs.
			if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().roomStampsEnabled) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doHallways();
				subTitle = "Digging Hallways";
			} else {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doHallwaysWithRoomStamps();
				subTitle = "Digging Tunnels";
			}
		}
		didHallways = true;
	}

	private void doWalls() {
		if (!this.loadedMap) {
			// Rooms are tidied before the walls are laid. doRooms calls this method a second time
			// when halls are enabled and doors are not.
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpRooms();
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doWalls();
			if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().roomStampsEnabled) {
				subTitle = "Digging Hallways";
			} else {
				subTitle = "Digging Tunnels";
			}
		}
		didWalls = true;
	}

	/**
	 * When the gate is placed, water-perimeter worlds then get up to 10 water-and-land clean-up
	 * passes, stopping early once a pass reports no work, and the same for beaches. When placement
	 * fails, the first and second failures (numTries 1 and 2) regenerate the map through
	 * resetItAll. The third sends the party to town, and the return skips setting didGate. On a
	 * special map, the gate is moved only when mapParamExitIsGate is set.
	 */
	private void placeGate() {
		if (!this.loadedMap) {
			if (ScreenManager.getInstance().getLibrary().getRandomMapGenerator().placeGate()) {
				if (ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter) {
					int maxTries = 10;
					Boolean didWork = true;
					while ((didWork) && (maxTries > 0)) {
						didWork = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpWaterAndLand(false);
						maxTries--;
					}
					maxTries = 10;
					didWork = true;
					while ((didWork) && (maxTries > 0)) {
						didWork = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpBeaches(false);
						maxTries--;
					}
				}
			} else { // couldn't place the gate
				Log.i(TAG, "COULDN'T PLACE GATE!!!");
				Log.i(TAG, "Land % is " + (ScreenManager.getInstance().getLibrary().getRandomMapGenerator().getLandPercentage() * 100f));
				numTries++;
				if (numTries > 2) {
					resetParty();
					// RESET ERROR FILE AND SAVE OUR CURRENT RANDOM MAP FILE   
					FileHandle tf = Gdx.files.local("data\\saved_games\\map_error.tmx");
					if (tf.exists()) {
						tf.delete();
					}
					ScreenManager.getInstance().getLibrary().getRandomMapGenerator().saveMapFile("data\\saved_games\\map_error.tmx");
					// Both library flags are set before the town screen is shown, so the town can
					// see why the party came back.
					ScreenManager.getInstance().getLibrary().errorLoadingMap = true;
					ScreenManager.getInstance().getLibrary().returnToTown = true;
					ScreenManager.getInstance().showScreen(ScreenEnum.TOWN);
				} else {
					resetItAll();
				}
				return;
			}
		} else { // we loaded a special map
			if (ScreenManager.getInstance().getLibrary().mapParamExitIsGate) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().positionGateForSpecialMap();
			}
		}
		didGate = true;
		subTitle = "Paving Roads";
	}

	/**
	 * Doorways are made when the world enables doors, and voids are removed from worlds without
	 * above-ground dungeons. Hall-enabled worlds then get wall and sand-edge clean-up, torches and
	 * optional furniture. Hall-enabled worlds without doors also get a second walls pass after
	 * that.
	 */
	private void doRooms() {
		if (!this.loadedMap) {
			if (ScreenManager.getInstance().getLibrary().getLoadedWorld().doorsEnabled) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doDoorways(-1);
			}
			if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().aboveGroundDungeons) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().removeVoids();
			}
			if (ScreenManager.getInstance().getLibrary().getLoadedWorld().hallsEnabled) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpWalls();
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpSandEdges();
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doTorches();
				if (ScreenManager.getInstance().getLibrary().getLoadedWorld().furnitureEnabled) {
					ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doFurniture();
				}
				if (!ScreenManager.getInstance().getLibrary().getLoadedWorld().doorsEnabled) {
					this.doWalls();
				}
			}
		}
		didRooms = true;
		subTitle = "Building Rooms";
	}

	private void doRoads() {
		if (!this.loadedMap) {
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doRoads();
		}
		didRoads = true;
		subTitle = "Placing Rocks";
	}

	private void doRocks() {
		if (!this.loadedMap) {
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doRocks();
		}
		didRocks = true;
		subTitle = "Planting Trees";
	}

	private void doTrees() {
		if (!this.loadedMap) {
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doTrees();
			// Only the generator's tree placement changes the map in this stage.
			ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter.booleanValue();
		}
		didTrees = true;
		subTitle = "Planting Bushes";
	}

	private void doBushes() {
		if (!this.loadedMap) {
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doBushes();
		}
		didBushes = true;
		subTitle = "Planting Flowers";
	}

	private void doFlowers() {
		if (!this.loadedMap) {
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doFlowers();
		}
		didFlowers = true;
		subTitle = "Doing Extra Tasks";
	}

	private void doExtras() {
		if (!this.loadedMap) {
			// Woods are placed a second time here, after they were first placed during the ponds
			// stage.
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doWoods();
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doExtras();
		}
		didExtras = true;
		subTitle = "Generating Monster Lairs";
	}

	/**
	 * If pod placement fails, the same shared counter decides the outcome as in placeGate. The
	 * first two failures regenerate the map, and the third returns the party to town. No error map
	 * is saved in this case.
	 */
	private void positionPods() {
		if (!this.loadedMap) {
			Boolean goodToGo = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().positionPods();
			Log.i(TAG, "LoadMap(): positionPods()=" + goodToGo);
			if (!goodToGo) {
				numTries++;
				if (numTries > 2) {
					Log.i(TAG, "Pod Positioning failed --- Resetting party and generating error", true);
					resetParty();
					ScreenManager.getInstance().getLibrary().errorLoadingMap = true;
					ScreenManager.getInstance().getLibrary().returnToTown = true;
					ScreenManager.getInstance().showScreen(ScreenEnum.TOWN);
				} else {
					Log.i(TAG, "Pod Positioning failed --- attempting to reset for another try", true);
					resetItAll();
				}
				return;
			}
		}
		didPods = true;
		subTitle = "Loading Monsters";
	}

	private void loadMonsters() {
		if (!this.loadedMap) {
			Boolean goodToKeepGoing = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().loadMonsters();
			// The failure limit is compared with the shared numTries. It is 2 normally and 5 when
			// a quest is active, so monster placement can fail up to five times in total before
			// the party goes back to town.
			int maxTries = 2;
			if (ScreenManager.getInstance().getLibrary().getActiveQuest() != null) {
				maxTries = 5;
			}
			if (!goodToKeepGoing) {
				numTries++;
				if (numTries > maxTries) {
					Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$", false);
					Log.i(TAG, "   Monster loading failed --- Resetting party and generating error", true);
					Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$", false);
					resetParty();
					ScreenManager.getInstance().getLibrary().errorLoadingMap = true;
					ScreenManager.getInstance().getLibrary().returnToTown = true;
					ScreenManager.getInstance().showScreen(ScreenEnum.TOWN);
				} else {
					Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$", false);
					Log.i(TAG, "    Monster loading failed --- attempting to reset for another try", true);
					Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$", false);
					resetItAll();
				}
				return;
			}
			if (!this.loadedMap) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doSpecialObjects();
			}
			// After the monsters are placed, the gate is positioned again. Water-perimeter worlds
			// then run three clean-up loops of at most 10 passes each, for water and land, beaches
			// and sand, and each loop ends early on the first pass that reports no work.
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().positionGate();
			if (ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter) {
				maxTries = 10;
				Boolean didWork = true;
				while ((didWork) && (maxTries > 0)) {
					didWork = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpWaterAndLand(false);
					maxTries--;
				}
				maxTries = 10;
				didWork = true;
				while ((didWork) && (maxTries > 0)) {
					didWork = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpBeaches(false);
					maxTries--;
				}
				// kill any dots on the perimiter
				maxTries = 10;
				didWork = true;
				while ((didWork) && (maxTries > 0)) {
					didWork = ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpSand(false);
					maxTries--;
				}
			}
		}
		didMonsters = true;
		// text on screen during this prep work
		subTitle = "Finishing up Map";
	}

	/**
	 * This is the final generation stage. The floating-ground clean-up runs only on daylight
	 * worlds without a water perimeter. Worlds with above-ground dungeons get mountain-edge
	 * clean-up and a check for a path to the rear entrance. Loot and traps come before clearing
	 * the front of the gate. Even on a special map, the player start is positioned when the
	 * generator asks for it, and the rooms are listed.
	 */
	private void doRandomLoot() {
		if (!this.loadedMap) {
			if ((ScreenManager.getInstance().getLibrary().getLoadedWorld().usesDaylight) &&
					(!ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter)) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpFloatingGround();
			}
			if (ScreenManager.getInstance().getLibrary().getLoadedWorld().aboveGroundDungeons) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpMountainEdges();
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().checkForViablePathToRearEntrance();
			}
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doRandomLoot();
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().doRandomTraps();
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().clearFrontOfGate();
			if (ScreenManager.getInstance().getLibrary().getLoadedWorld().cleanUpRuins) {
				ScreenManager.getInstance().getLibrary().getRandomMapGenerator().cleanUpRuins();
			}
		}
		if (ScreenManager.getInstance().getLibrary().getRandomMapGenerator().positionRandomStart) {
			ScreenManager.getInstance().getLibrary().getRandomMapGenerator().positionPlayerStart();
		}
		ScreenManager.getInstance().getLibrary().getRandomMapGenerator().listRooms();
		subTitle = "Placing Loot";
		// Together with an empty asset queue and queued assets, this flag lets render call
		// finishLoading.
		didRandomLoot = true;
	}

	/**
	 * Cancels any pending asset-error task before switching screens, so that task cannot later
	 * send the player to the main menu. After this the screen holds no timer.
	 */
	private void finishLoading() {
		if (myTimer != null) {
			myTimer.clear();
		}
		myTimer = null;
		if (!loadingSavedGame) {
			subTitle = "Preparing Display";
		}
		ScreenManager.getInstance().showScreen(ScreenEnum.COMBAT);
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void hide() {
	}

	/**
	 * The viewport takes the new window size and the camera is re-centred on the virtual area. The
	 * window fields used for layout in render are not changed here.
	 */
	@Override
	public void resize(int width, int height) {
		viewport.update(width, height);
		this.camera.position.set(this.camera.viewportWidth / 2, this.camera.viewportHeight / 2, 0);
		this.camera.update();
	}

	@Override
	public void dispose() {
		Log.i(TAG, "dispose()", true);
		try {
			if (batch != null) {
				batch.dispose();
			}
			if (font_medium != null) {
				font_medium.dispose();
			}
			if (mySplashTX != null) {
				mySplashTX.dispose();
			}
		} catch (Exception e) {
			Log.i(TAG, "error in dispose(): " + e);
		}
	}

	/**
	 * The asset manager's fonts are unloaded first. On desktop the target size is 42 scaled by
	 * window width over 1920, e.g. 42 at 1920 or 28 at 1280, and it is matched against the listed
	 * sizes by getBestChoiceNotExceeding. On other platforms, widths up to 1600 get 32, widths
	 * under 2256 get 48, and wider screens keep 64. A missing font file falls back to size 32.
	 */
	public void loadFonts() {
		ScreenManager.getInstance().getLibrary().unloadAssetManagerFonts();

		// decide on font by platform type
		String fontString = "";
		int theFontNumber = 64;

		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			float theScale = Gdx.app.getGraphics().getWidth() / 1920f;
			// key fontsizes =  8;12;16;22;24;32;36;40;48;64;96
			fontString = "8;12;16;22;24;32;36;40;48;64;96";
			String[] splitters = fontString.split(";");
			theFontNumber = ScreenManager.getInstance().getLibrary().getBestChoiceNotExceeding(splitters, (int) (42 * theScale));
		} else {
			// try to scale with the screen
			if (myWindowWidth <= 1600) {
				theFontNumber = 32;
			} else if ((myWindowWidth < 2000) || (myWindowWidth < 2256)) {
				theFontNumber = 48;
			}
		}
		font_medium = ScreenManager.getInstance().getLibrary()
				.getAssetManagerFont("data/fonts/mvboli_medium_" + theFontNumber + ".fnt");
		if (font_medium == null) {
			font_medium = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
		}
	}

	/**
	 * Builds the batch shader from the game's vertex and fragment sources. A compile failure
	 * throws IllegalArgumentException with the shader log instead of returning an unusable
	 * program.
	 */
	public static ShaderProgram createDefaultShader() {
		String vertexShader = ScreenManager.getInstance().getGame().getVertexShader();
		String fragmentShader = ScreenManager.getInstance().getGame().getFragmentShader();
		ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
		if (!shader.isCompiled()) {
			throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
		}
		return shader;
	}
}
