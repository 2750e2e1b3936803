/*
 * Shows a loading screen while the town or a demo party is prepared, then hands control to the
 * next screen. The constructor sizes the layout from the window, loads a font and picks a title
 * and tip from the game state. After that, render draws the text each frame and advances a chain
 * of boolean progress flags, while checkTheAssetManager pumps AssetManager.update(). loadAssets
 * runs once, on the first frame, and only queues the two body assets, so the character loaders
 * return early until both report loaded. When the flags and the asset queue are done in the same
 * frame, finishLoading cancels the error timer and picks the combat, town or death screen; shared
 * state lives on the ScreenManager singleton's Library, CharacterList and AssetManager.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.UUID;

/**
 * As a Screen, the game calls render every frame, with show, resize, pause, resume, hide and
 * dispose around it; only render advances loading.
 */
public class LoadTown extends GdxSample implements Screen, Disposable {
    private static final String TAG = "LoadTown";
    /**
     * Time at which the last frame-limiter pass ended; sleep measures the frame time from here and
     * resets it after each pass.
     */
    private long start = System.currentTimeMillis();
    private long diff;
    /**
     * Width of the virtual world in units; VIRTUAL_HEIGHT is derived from it and the window aspect
     * ratio in the constructor, and uiScale is the window width divided by this value.
     */
    private static final float VIRTUAL_WIDTH = 1280.0F;
    BitmapFont font,font_medium;
    GlyphLayout layout = new GlyphLayout();
    private float uiScale = 1.0F;
    /**
     * Progress flags read by render; each loader sets its own flag once it has run, and
     * finishLoading is reached only when the flags of the current branch are all true.
     * loadedAssets means the body assets were queued, not that they finished loading.
     */
    Boolean loadedAssets = Boolean.valueOf(false);
    Boolean loadedTownResources = Boolean.valueOf(false);
    Boolean loadedCharacter1 = Boolean.valueOf(false);
    Boolean loadedCharacter2 = Boolean.valueOf(false);
    Boolean loadedCharacter3 = Boolean.valueOf(false);
    Boolean loadedNPCs = Boolean.valueOf(false);
    /**
     * Set on the first render call just before loadAssets and never reset, so the asset queueing
     * happens exactly once per screen instance.
     */
    private Boolean startedLoadingAssets = Boolean.valueOf(false);
    float elapsedTime = 0.0F;
    /**
     * Base number of seconds a tip stays up; the real time is this value times a factor from 1 to
     * 3 that grows with tip length.
     */
    public static final float WAIT_TIME_BETWEEN_TIPS = 16.0F;
    String waitTitle = "Returning to Evervale...";
    String subTitle = "Loading Assets";
    /**
     * Starts from the tip already stored on the Library; every branch of the message selection in
     * the constructor replaces it.
     */
    String waitMessage = ScreenManager.getInstance().getLibrary().waitMessage;
    /**
     * Makes the branch log in render print only once.
     */
    Boolean didTheMessage = Boolean.valueOf(false);
    float scaler = 1.0F;
    /**
     * Timer for the delayed load-failure task; timerRunning keeps checkTheAssetManager from
     * scheduling more than one such task, and finishLoading clears the timer and sets the field to
     * null.
     */
    Timer myTimer = new Timer();
    Boolean timerRunning = Boolean.valueOf(false);
    //referenced class objects...
    SpriterRenderer mySpriterRenderer;
    CharacterList characters;
    AssetManager assetManager;
    Library library;
    SpriteBatch batch;
    /**
     * Window size in pixels, captured once in the constructor; render and loadFonts keep using
     * these values after a resize.
     */
    private float myWindowHeight;
    private float myWindowWidth;
    OrthographicCamera camera;
    /**
     * Window height divided by width, e.g. 0.5625 for 1920×1080; render treats values under 0.52
     * as a very wide window.
     */
    private float screenAspectRatio;
    private float VIRTUAL_HEIGHT;
    Viewport viewport;
    float relativeWindowWidth;
    float relativeWindowHeight;
    /**
     * Frame-rate setting read once in the constructor; render throttles with sleep whenever it is
     * anything other than 60.
     */
    private int gameFPS;
    /**
     * Seconds left before updateLoadMessage may pick a new tip; render subtracts the frame delta
     * every frame, so the value can go negative.
     */
    private float waitCounter;

    /**
     * Reads the shared objects from ScreenManager, builds the batch and view sizes, loads the font
     * and chooses the title and first tip. No assets are queued here; that waits for the first
     * render call.
     */
    public LoadTown() {
        Log.i(TAG, "constructor()", true);

        mySpriterRenderer = ScreenManager.getInstance().getSpriterRenderer();
        characters = ScreenManager.getInstance().getCharacterList();
        assetManager = ScreenManager.getInstance().getAssetManager();
        library = ScreenManager.getInstance().getLibrary();


        // The batch holds up to 100 sprites per flush and uses the game's own shader; it is handed
        // to the SpriterRenderer at once so that renderer draws through it.
        batch = new SpriteBatch(100, createDefaultShader());//note: need this to use the spriterRenderer
        ScreenManager.getInstance().getSpriterRenderer().setBatch(batch);

        myWindowHeight = Gdx.app.getGraphics().getHeight();
        myWindowWidth = Gdx.app.getGraphics().getWidth();

        camera = new OrthographicCamera(myWindowWidth,
                myWindowHeight);
        // Virtual height keeps the window aspect ratio at a fixed width of 1280 and is rounded to
        // two decimals. For a 1920×1080 window the ratio is 0.5625 and the height 720.0; for
        // 2400×1080 the ratio is 0.45 and the height 576.0.
        screenAspectRatio = myWindowHeight / myWindowWidth;
        VIRTUAL_HEIGHT = VIRTUAL_WIDTH * screenAspectRatio;
        VIRTUAL_HEIGHT = Math.round(VIRTUAL_HEIGHT * 100.0F) / 100.0F;
        viewport = new FillViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, camera);
        viewport.apply();
        // uiScale converts the 1280-unit design width to pixels, e.g. 1.5 for a 1920-pixel window;
        // it sizes the text widget in render and scales the jobs and quests added in
        // loadCharacter.
        uiScale = myWindowWidth / VIRTUAL_WIDTH;
        Log.i(TAG, "uiScale=" + uiScale);
        // The relative height is the width times 0.7031 and then 1.15; for a 1920-pixel window
        // that is 1349.95 and then about 1552.44. These two values are used only to size the tree
        // image in render.
        relativeWindowWidth = myWindowWidth;
        relativeWindowHeight = (relativeWindowWidth * 0.7031F);
        relativeWindowHeight = (relativeWindowHeight * 1.15F);

        // The setting is cast to Integer, so GAME_FPS must hold an Integer value; any other type
        // throws ClassCastException here.
        gameFPS = ((Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS)).intValue();

        // Centering the camera on half its viewport size puts the world origin at the bottom-left
        // corner of the view.
        camera.position.set(camera.viewportWidth / 2.0F, camera.viewportHeight / 2.0F, 0.0F);
        camera.update();

        // render draws with font_medium from the first frame on, so the font must be loaded before
        // the constructor returns.
        loadFonts();

        //********************//
        //   assign message   //
        //********************//

        if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.LOADING) {
            // Inside a save restore, demo mode still gets the demo title and demo tips.
            if (Library.DEMO_MODE) {
                waitTitle = "Loading world for demo, please wait ...";
                waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.START_DEMO);
            }else{
                waitTitle = "Loading Saved Game...";
                waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.TOWN);
            }
        } else if (Library.DEMO_MODE) {
            waitTitle = "Loading world for demo, please wait ...";
            waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.START_DEMO);
        } else if (library.doingTutorial) {
            if (!library.skipTutorial){
                waitTitle = "Starting New Game...";
                waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.START_COMBAT);
            }else{
                waitTitle = "Arriving in Evervale...";
                waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.START_TOWN);
            }
        } else if (!library.initialized) {
                waitTitle = "Arriving in Evervale...";
                waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.START_TOWN);
        } else{
            // A normal return keeps the default title and only picks the tip; a single-player
            // party at level 2 that is past the halfway mark to level 3 gets a near-level-3 tip.
            CharacterRenderer mainPlayer = characters.getMainPlayer();
            Boolean nearLevelThree = Boolean.valueOf(false);
            // past the halfway point between level 2 and level 3
            if (characters.getPlayers().size() == 1 && mainPlayer.stats.level == 2 && mainPlayer.stats.experience >= mainPlayer.stats.getLevelMinExperience(2) + 0.5F * (mainPlayer.stats.getLevelMinExperience(3) - mainPlayer.stats.getLevelMinExperience(2))) {
                nearLevelThree = Boolean.valueOf(true);
            }

            if (nearLevelThree){
                waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.NEAR_LEVEL_3);
            }else{
                waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.TOWN);
            }
        }

        // Title and tip are both written back to the shared Library, so it holds the text
        // currently on screen.
        ScreenManager.getInstance().getLibrary().waitMessage = waitMessage;
        ScreenManager.getInstance().getLibrary().waitTitle = waitTitle;
        // Display time scales with tip length at 0.01 per character, clamped to 1–3: an
        // 80-character tip stays 16 seconds, a 150-character tip 24 seconds, and one of 300 or
        // more characters 48 seconds.
        waitCounter = WAIT_TIME_BETWEEN_TIPS * MathUtils.clamp(waitMessage.length() * 0.01F, 1.0F, 3.0F);
    }

    /**
     * Only logs; all setup happens in the constructor and in the first render call.
     */
    public void show() {Log.i(TAG, "show()");}

    /**
     * Frame limiter: with fps 30 the target is 1000/30 = 33 ms (integer division), and if 20 ms
     * have passed since start it sleeps 13 ms. A value of zero or less turns it off, an interrupt
     * just ends the sleep early, and start is reset after each pass so the next frame is timed
     * from here.
     */
    public void sleep(int fps) {if(fps>0){diff = System.currentTimeMillis() - start;long targetDelay = 1000 / fps ;if (diff < targetDelay) {try {Thread.sleep(targetDelay - diff);} catch (InterruptedException ie){}}start = System.currentTimeMillis();}}

    /**
     * Each frame draws the loading text, then advances loading: the demo path builds three fixed
     * characters, the normal path creates the player, then town resources, then NPCs, and a return
     * through the gate only waits for assets. finishLoading is called once everything needed is
     * true in the same frame that AssetManager.update() reports done.
     */
    @Override
    public void render(float delta) {

        elapsedTime += Gdx.graphics.getDeltaTime();
        Gdx.gl.glClearColor(0.85F, 0.77F, 0.59F, (float)1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Music is stopped every frame unless a new game is starting.
        if(!library.startingNewGame) {
            library.stopMusic();
        }

        // updateLoadMessage runs only inside the town-resource step, so a new tip can only be
        // picked in that one frame, and only if this countdown has already passed zero.
        waitCounter -= Gdx.graphics.getDeltaTime();

        // taylorGap stays 0 unless the window is very wide; it lifts both the text block and the
        // tree image.
        float windowHeight = myWindowHeight;
        float taylorGap = 0.0F;

        batch.begin();
        font_medium.setColor(Color.BLACK);

        // Layout is in window pixels: the text block starts at the vertical middle and is centered
        // horizontally in a widget of 1008 × uiScale pixels.
        int centerY = (int)(windowHeight * .5F);
        int originY = centerY;
        float widgetWidth = uiScale * 840.0F * 1.2F;
        // Very wide windows get a 20% wider widget and a gap that grows as the ratio falls below
        // 0.56. For 2400×1080 (ratio 0.45), uiScale is 1.875, the width becomes 1890 × 1.2 = 2268,
        // and the gap is 1080 × 0.2 × (1 − 0.45/0.56) ≈ 42 pixels.
        if(screenAspectRatio<0.52F) {
            widgetWidth = 1.2F * widgetWidth;
            taylorGap = windowHeight * 0.2F*(1-screenAspectRatio/0.56F);
            originY = (int)(originY + taylorGap);
        }
        // The width is capped at 90% of the window; in the 2400-pixel example 2268 becomes 2160,
        // and originX is then (2400 − 2160) / 2 = 120.
        if(widgetWidth>myWindowWidth*0.90F){widgetWidth=myWindowWidth*0.90F;}
        int originX = (int)((myWindowWidth - widgetWidth) * 0.5F);

        // A trailing space is appended and the end index is length − 1, so the drawn range covers
        // exactly the original title.
        String statusString = waitTitle+" ";
        // The layout is only measured, to get the wrapped title height that spaces the title and
        // the tip below it.
        layout.setText(font_medium,statusString, 0, statusString.length() - 1, Color.BLACK, widgetWidth, 10,true, null);
        // BitmapFont draws downward from the given y, so the title is raised 1.25 line heights
        // above the start point and the tip is placed two heights lower.
        originY =(int)(originY + (layout.height * 1.25));
        font_medium.draw(batch,statusString, originX, originY, 0, statusString.length() - 1, widgetWidth, 1, true, null);

        statusString = waitMessage+" ";
        originY = originY - (int)(layout.height * 2);
        // The tip goes through the Library's drawString helper with the same font, x position and
        // widget width as the title; the trailing space is added as for the title.
        ScreenManager.getInstance().getLibrary().drawString(null,batch, font_medium, statusString, originX, originY, widgetWidth, 1, 1.0F);

        // The key is tree_ plus the lower-cased season name; when the Library has no region for
        // it, no image is drawn.
        String iconName = "tree_"+library.currentSeason.toString().toLowerCase();
        TextureRegion treeTR = library.getUITR(iconName);

        if(treeTR!=null){
            // The tree is a quarter of the relative window width and height, centered
            // horizontally, with its bottom edge at the screen middle plus taylorGap.
            float imageWidth = relativeWindowWidth * 0.25F;
            float imageHeight = relativeWindowHeight * 0.25F;
            batch.draw(treeTR,myWindowWidth*0.5F-imageWidth*0.5F,centerY + taylorGap,imageWidth,imageHeight);
        }

        batch.end();

        // Stays false unless checkTheAssetManager runs in this frame and reports the whole queue
        // loaded.
        Boolean didLoad = false;

        // Demo path: the three fixed characters are created in order, each gated on the previous
        // flag. Each call sets its flag before the next condition is tested, so all three can be
        // created in the same frame once both bodies are loaded; until then each returns early and
        // is retried next frame.
        if (Library.DEMO_MODE) {

            if (!loadedCharacter1) {
                loadCharacter1();
            }
            if (!loadedCharacter2 && loadedCharacter1) {
                loadCharacter2();
            }
            if (!loadedCharacter3 && loadedCharacter1 && loadedCharacter2) {
                loadCharacter3();
            }

            didLoad = checkTheAssetManager();

            // Finishing needs the asset queue done in this frame plus all four demo flags.
            if (didLoad && loadedAssets && loadedCharacter1 && loadedCharacter2 && loadedCharacter3) {
                finishLoading();
            }
        } else {
                // Normal path, only after loadAssets has run. On the very first frame
                // startedLoadingAssets is still false, so even a normal load falls into the gate
                // branch below, which cannot finish there because loadedAssets is false.
                if(!library.returnToTown && startedLoadingAssets) {//note: only load character custom here if not coming back via gate.
                    if(!didTheMessage){
                        Log.i(TAG, "Branch for not returning through gate", true);
                    }
                    didTheMessage = true;
                    // The three steps are tested in reverse order of dependency, so each runs at
                    // the earliest on the frame after the one it waits for: the character in one
                    // frame, town resources in the next, NPCs in the one after.
                    if (!loadedNPCs && loadedTownResources && loadedCharacter1) {
                        loadNPCs();
                    }
                    // Town resources need the player first; this is also the only place the tip
                    // may rotate.
                    if (!loadedTownResources && loadedCharacter1) {

                        updateLoadMessage();
                        float moddedLevel = 0.0F;
                        // A selectedLevel of 0 is treated as level 1; any other value is passed
                        // through, e.g. 4 loads town resources for level 4.
                        if (library.selectedLevel != (float)0) {
                            moddedLevel = library.selectedLevel;
                        } else {
                            moddedLevel = 1.0F;
                        }

                        loadTownResources(moddedLevel);
                    }
                    // loadCharacter returns without setting its flag until both body assets are
                    // loaded, so this call repeats every frame until then.
                    if (!loadedCharacter1) {
                        loadCharacter();
                    }
                    didLoad = checkTheAssetManager();

                    // All five conditions must hold in the same frame; since NPCs are only loaded
                    // after town resources, this cannot be reached before the third loader frame.
                    if (didLoad && loadedAssets && loadedTownResources && loadedNPCs && loadedCharacter1) {
                        finishLoading();
                    }
                }else{
                    // A return through the gate skips character, town and NPC setup and only waits
                    // for the queued assets. The log waits for loadedAssets so the first-frame
                    // pass through here does not print it.
                    if(!didTheMessage && loadedAssets){
                        didTheMessage = true;
                        Log.i(TAG, "Branch for returning via gate", true);
                    }
                    didLoad = checkTheAssetManager();
                    if (didLoad && loadedAssets ) {
                        finishLoading();
                    }
                }
        }
        // Queueing starts after this frame's loader checks, so every loader sees loadedAssets
        // false on the first frame and the new queue is first updated on the second frame.
        if (!startedLoadingAssets) {
            startedLoadingAssets = Boolean.valueOf(true);
            /*************/
            /* START
            /* Load the game
            /*************/
            loadAssets();
        }

        // A setting of 60 skips the limiter; any other value sleeps toward that frame time.
        if (this.gameFPS != 60) {
            sleep(this.gameFPS);
        }
    }

    /**
     * Performs one AssetManager.update() step and returns whether the whole queue is loaded,
     * logging progress as a whole percent (0.42 logs 42%). An exception from the update is logged
     * and leaves the result false; the first time only, it also schedules a task 60 seconds later
     * that reports WORLD_LOAD_ERROR and returns to the main menu.
     */
    public Boolean checkTheAssetManager() {
        Boolean didLoad = false;
        try {
            didLoad = Boolean.valueOf(ScreenManager.getInstance().getAssetManager().update());
            if (!didLoad.booleanValue()) {
                Log.i(TAG, "Still loading assets..." + (int) (ScreenManager.getInstance().getAssetManager().getProgress() * 100.0F) + "%");
            } else {
                Log.i(TAG, "Done loading assets...100%");
            }
        } catch (Exception e) {
            Log.i(TAG, "error on AssetManager.update(): " + e.toString());
            if (!timerRunning.booleanValue()) {
                timerRunning = Boolean.valueOf(true);
                // The task fires after a 60-second delay; its run() stops the timer itself after
                // setting the problem state, so it acts once. If loading succeeds first,
                // finishLoading clears the task before it fires.
                myTimer.scheduleTask(new Timer.Task() {
                    public void run() {
                        ScreenManager.getInstance().setProblemState(false, ScreenManager.Problems.WORLD_LOAD_ERROR, "The game could not finish loading needed graphics. This could be a temporary issue related to device resources or some other task interfering. Load your saved game and try to go through the Gate again. Try closing background apps. If this continues to happen, go into SETTINGS and turn down the GRAPHICS QUALITY setting to see if that fixes the problem.", null);
                        // The field is read through the outer instance because finishLoading may
                        // already have set it to null.
                        if (LoadTown.this.myTimer != null) {
                            LoadTown.this.myTimer.stop();
                        }
                        ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                    }
                }, 60.0F, 0.0F);
                if (myTimer != null) {
                    myTimer.start();
                }
            }
        }
        return didLoad;
    }


    /**
     * Picks a new tip only once waitCounter has run out: demo mode uses demo tips, the tutorial
     * combat tips and everything else town tips. It then writes the unchanged title and the new
     * tip back to the Library and restarts the counter with the same length-based time as the
     * constructor.
     */
    private void updateLoadMessage() {
        if (waitCounter < 0.0F) {

            if (Library.DEMO_MODE) {
                waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.START_DEMO);
            } else {
                    if (library.doingTutorial) {
                        waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.COMBAT);
                    }else{
                        waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.TOWN);
                    }
            }

            ScreenManager.getInstance().getLibrary().waitMessage = waitMessage;
            ScreenManager.getInstance().getLibrary().waitTitle = waitTitle;
            this.waitCounter = (WAIT_TIME_BETWEEN_TIPS * MathUtils.clamp(waitMessage.length() * 0.01F, 1.0F, 3.0F));
        }
    }

    /**
     * Decides the next screen. An unskipped tutorial or demo mode goes to combat. Otherwise the
     * tutorial flag is cleared, claimable items are checked, and a loaded save restores its game
     * mode; a GAME_OVER save goes to the death screen unless backFromTheDead is set. A new game,
     * which has an empty save-folder name, always goes to town.
     */
    private void finishLoading() {
        Log.i(TAG, "finishLoading()", true);
        // Clearing cancels a pending load-failure task so it cannot fire after a successful load.
        if (myTimer != null) { myTimer.clear(); }
        myTimer = null;
        subTitle = "Preparing Display";
        // This test matches the one in loadAssets, so combat follows the branch that loaded tile
        // atlases and town follows the one that loaded the town atlas.
        if((library.doingTutorial && !library.skipTutorial) || Library.DEMO_MODE) {
            ScreenManager.getInstance().showScreen(ScreenEnum.COMBAT);
        } else {
            library.doingTutorial = false;
            library.checkForItemsToBeClaimed();
            if (!ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals("")) {// a new game has no folder
                ScreenManager.getInstance().getGameControl().gameMode = ScreenManager.getInstance().getGameLoader().getSavedGameMode();
                if(ScreenManager.getInstance().getGameControl().gameMode == GameControl.gameModes.GAME_OVER && !library.backFromTheDead) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
                }else{
                    ScreenManager.getInstance().showScreen(ScreenEnum.TOWN);
                }
            } else {
                ScreenManager.getInstance().showScreen(ScreenEnum.TOWN);
            }
        }
    }

    /**
     * Runs once, from the first render. It swaps the atlases for the destination and queues one
     * male and one female body in the AssetManager unless each is already loaded. The queue is
     * only processed by later update() calls, so loadedAssets at the end means queued, not ready.
     */
    public void loadAssets() {
        Log.i(TAG, "loadAssets()", true);

        // Loads bound for combat (unskipped tutorial, or demo) drop the town atlas and load tile
        // atlases for "E"; everything else does the reverse.
        if ((library.doingTutorial && !library.skipTutorial) || Library.DEMO_MODE) {
            library.unloadTownAtlas();
            library.loadTileAtlases("E");
        } else {
            library.unloadTileAtlases();
            library.loadTownAtlas();
        }


        mySpriterRenderer.initialize(assetManager);
        if (!assetManager.isLoaded("player body")) {
            mySpriterRenderer.initialize(assetManager);
            // The BodyReader is fetched with AssetManager.get, so it must already be loaded; get
            // throws if it is not.
            mySpriterRenderer.setBodyReader(assetManager.get("BodyReader", BodyReader.class));
            // Registering BodyLoader for Body before load() lets the queued "player body" entry be
            // built from the parameters set below.
            assetManager.setLoader(Body.class, new BodyLoader(new InternalFileHandleResolver()));

            BodyLoader.BodyParameter bodyparameter = new BodyLoader.BodyParameter();
            bodyparameter.gender = "Male";
            bodyparameter.skinBaseColorID = 6;
            bodyparameter.skinDarkColorID = 7;
            bodyparameter.skinLightColorID = 5;
            bodyparameter.hairPartID = 13;
            bodyparameter.jawPartID = 2;

            // MathUtils.random(24) returns 0 to 24, so the hair color id is 1 to 25 and varies
            // between runs; the other ids are fixed.
            bodyparameter.hairBaseColorID = (1 + MathUtils.random(24));
            assetManager.load("player body", Body.class, bodyparameter);

        }

        // The female body is queued the same way with more face parts set; each body is checked on
        // its own, so a session that already holds one only queues the other.
        if (!assetManager.isLoaded("player body female")) {
            mySpriterRenderer.initialize(assetManager);
            mySpriterRenderer.setBodyReader(assetManager.get("BodyReader", BodyReader.class));
            assetManager.setLoader(Body.class, new BodyLoader(new InternalFileHandleResolver()));
            BodyLoader.BodyParameter bodyparameter = new BodyLoader.BodyParameter();
            bodyparameter.gender = "Female";
            bodyparameter.skinBaseColorID = 6;
            bodyparameter.skinDarkColorID = 7;
            bodyparameter.skinLightColorID = 5;
            bodyparameter.hairPartID = 15;
            bodyparameter.jawPartID = 1;
            bodyparameter.eyebrowsPartID = 2;
            bodyparameter.eyebrowsBaseColorID = 4;
            bodyparameter.hairBaseColorID = (1 + MathUtils.random(24));
            bodyparameter.eyesPartID = 2;
            bodyparameter.eyesBaseColorID = 5;
            bodyparameter.nosePartID = 4;
            bodyparameter.mouthPartID = 6;
            bodyparameter.mouthBaseColorID = 3;
            bodyparameter.earsPartID = 4;
            assetManager.load("player body female", Body.class, bodyparameter);
        }


        // Demo mode fixes the radar zoom at 2.2 and starts with no money.
        if (Library.DEMO_MODE) {
            ScreenManager.getInstance().setSetting(GameSettings.settingNames.RADAR_ZOOM, 2.2F);
            library.money = 0;
        }
        loadedAssets = true;
    }

    /**
     * In the LOADING state the Library call is skipped but the flag is still set, so the chain in
     * render moves on.
     */
    public void loadTownResources(float level) {
        Log.i(TAG, "loadTownResources(): level=" + level, true);
        if (ScreenManager.getInstance().getGameState() != ScreenManager.GameState.LOADING) {
            library.loadTownResources(level);
        }
        loadedTownResources = true;
    }

    /**
     * Same pattern: NPCs are populated only outside LOADING and outside the tutorial, and the flag
     * is set either way so finishLoading can be reached.
     */
    public void loadNPCs() {
        Log.i(TAG, "loadNPCs()", true);
        if (ScreenManager.getInstance().getGameState() != ScreenManager.GameState.LOADING && !library.doingTutorial) {
            library.populateNPCs(characters, true);
        }
        loadedNPCs = true;
    }

    /**
     * Creates the player for a new game or a return to town: adds the character, sets class,
     * skills, level and attributes, picks a body, chooses a weapon style by a random roll, equips
     * starting gear and money, and for higher start levels sets the NPC count and adds jobs and
     * quests. It waits for both body assets; in the LOADING state it creates nothing but still
     * sets loadedCharacter1.
     */
    public void loadCharacter() {
        if (!assetManager.isLoaded("player body")) {
            return;
        }
        if (!assetManager.isLoaded("player body female")) {
            return;
        }
        Log.i(TAG, "loadCharacter()", true);
        if (ScreenManager.getInstance().getGameState() != ScreenManager.GameState.LOADING) {
            // The label font comes from the AssetManager and is set to white before being handed
            // to the new character.
            BitmapFont font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_32.fnt");
            font.setColor(Color.WHITE);

            UUID playerUID;
            Body player;

            Log.i(TAG, "");
            Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            Log.i(TAG, "+++++++++++++++     CREATING PLAYER     ++++++++++++++");
            Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");

            // The new character becomes the CharacterList's main player and is marked as on
            // expedition before updateExpeditionPlayers is called.
            playerUID = characters.addCharacter(mySpriterRenderer, 0, 8.0F, 17.0F, 256, Boolean.valueOf(true), font);
            characters.setMainPlayer(characters.getCharacter(playerUID));
            CharacterRenderer myPlayer = characters.getCharacter(playerUID);
            myPlayer.setOnExpedition(true);
            characters.updateExpeditionPlayers();
            myPlayer.setCharacterName("Adventurer");
            // The tutorial starts with class UNSPECIFIED; otherwise the class chosen in the
            // Library is used.
            if (library.doingTutorial) {
                myPlayer.stats.classType = CharacterStats.classTypes.UNSPECIFIED;
            } else {
                myPlayer.stats.classType = library.selectedClassType;//Fighter/Paladin etc
            }
            myPlayer.stats.sightDistance = 6;
            myPlayer.animations.setParentName("Adventurer");
            myPlayer.setAsMainPlayer();
            myPlayer.stats.experience = 0;
            myPlayer.stats.morale = -1.0F;
            myPlayer.stats.lastLevelUpgradeNotify = 0;

            // Class skills are added here with false and again after the body is set with true;
            // what that flag changes is decided by addSkill.
            for (Skill skill : library.getSkills()) {
                if (skill.autoForClass.contains(myPlayer.stats.getClassDesignator())) {
                    myPlayer.stats.addSkill(library, skill.UID, false);
                }
            }
            myPlayer.stats.addDefaultAbilities();
            // The default buffer is 125 per current level. Outside the tutorial the quality buffer
            // becomes 75 per selected level: level 3 gives 225, and below level 5 the rare buffer
            // keeps its 125-per-current-level value; level 6 gives 450 quality and 1350 rare.
            int itemQualityBuffer = myPlayer.stats.level * 125;
            int itemRareBuffer = itemQualityBuffer;
            int reduceByDifficulty = 0;
            int levelMod = 0;
            if (!library.doingTutorial) {
                levelMod = library.selectedLevel;
                reduceByDifficulty = levelMod * 75;
                if (levelMod >= 5) {
                    itemRareBuffer = reduceByDifficulty * 3;
                }
                itemQualityBuffer = reduceByDifficulty;
                // Experience is set to the minimum for the selected level, and checkLevelUp runs
                // further down with this value in place; 8 extra attribute points are also
                // granted.
                myPlayer.stats.experience = myPlayer.stats.getLevelMinExperience(levelMod);
                myPlayer.stats.lastLevelUpgradeNotify = 1;
                myPlayer.stats.numAttributePoints += 8;
            }else{
                // The tutorial fixes level 1 and radar zoom 2.2 and adds two fixed skills and one
                // ability by id.
                levelMod = 1;
                myPlayer.stats.level = levelMod;
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.RADAR_ZOOM, 2.2F);
                myPlayer.stats.addSkill(ScreenManager.getInstance().getLibrary(), "S0009", false);
                myPlayer.stats.addSkill(ScreenManager.getInstance().getLibrary(), "S0029", false);
                myPlayer.stats.addAbility("B0029", 0);
            }

            // Only the exact string "Female" selects the female body; any other value, such as
            // "female", gives the male one, and a null selectedGender throws here.
            if (library.selectedGender.equals("Female")) {
                player = doBody("female");
            }else{
                player = doBody("male");
            }

            myPlayer.animations.setBody(player);

            // Gender is copied from the attached body, so the stats follow the asset rather than
            // selectedGender.
            myPlayer.stats.gender = player.gender;
            myPlayer.stats.race = CharacterStats.raceTypes.HUMAN;

            Boolean hasMonsterSkill = Boolean.valueOf(false);

            // hasMonsterSkill becomes true if any class auto-skill has a monster type other than
            // NONE; it is passed on to autoAssignSkillsByClass.
            for (Skill skill : library.getSkills()) {
                if (skill.autoForClass.contains(myPlayer.stats.getClassDesignator())) {
                    myPlayer.stats.addSkill(library, skill.UID, true);
                    if (skill.monsterType != Monster.monsterTypes.NONE) {
                        hasMonsterSkill = Boolean.valueOf(true);
                    }
                }
            }

            // Race auto-skills are added for the race set just above.
            for (Skill skill : library.getSkills()) {
                if (skill.autoForRace.contains(myPlayer.stats.getRaceDesignator())) {
                    myPlayer.stats.addSkill(library, skill.UID, true);
                }
            }

            // Weapon-style flags: melee is allowed by default and everything else is off; the
            // class switch below narrows them from a roll.
            Boolean rangedOK = Boolean.valueOf(false);
            Boolean meleeOK = Boolean.valueOf(true);
            Boolean oneHandOnly = Boolean.valueOf(false);
            Boolean twoHandOnly = Boolean.valueOf(false);
            Boolean prefersRanged = Boolean.valueOf(false);
            Boolean shieldOK = Boolean.valueOf(false);
            Boolean crossbowOnly = Boolean.valueOf(false);
            Boolean shortSwordOK = Boolean.valueOf(false);
            Boolean preferDualWield = Boolean.valueOf(false);
            if (myPlayer.stats.race == CharacterStats.raceTypes.COMMON_ELF) {
                prefersRanged = Boolean.valueOf(true);
            }

            // MathUtils.random(100) returns 0 to 100 inclusive, 101 values, so roll < 60 happens
            // for 60 of them. Classes not listed, such as UNSPECIFIED in the tutorial, keep the
            // defaults.
            int roll = MathUtils.random(100);
            switch (myPlayer.stats.classType) {
                case FIGHTER:
                    if (roll < 60) {
                        twoHandOnly = Boolean.valueOf(true);
                    }else{
                        oneHandOnly = Boolean.valueOf(true);
                    }
                    break;
                case PALADIN:
                    if (roll < 50) {
                        twoHandOnly = Boolean.valueOf(true);
                    }else{
                        oneHandOnly = Boolean.valueOf(true);
                    }
                    break;
                case RANGER:
                    // The ranged branch turns melee off; prefersRanged forces it regardless of the
                    // roll.
                    if (roll < 60 || prefersRanged.booleanValue()) {
                        rangedOK = Boolean.valueOf(true);
                        meleeOK = Boolean.valueOf(false);
                    }
                    break;
                case CLERIC:
                    // Cleric: below 25 it is ranged with crossbow only, 25–49 two-handed melee, 50
                    // and up the default melee.
                    if (roll < 25 || prefersRanged.booleanValue()) {
                        rangedOK = Boolean.valueOf(true);
                        meleeOK = Boolean.valueOf(false);
                        crossbowOnly = Boolean.valueOf(true);
                    }else if(roll < 50){
                        twoHandOnly = Boolean.valueOf(true);
                    }
                    break;
                case DRUID:
                    // Druid keeps melee allowed even in the ranged two-handed case.
                    if (roll < 50) {
                        rangedOK = Boolean.valueOf(true);
                        twoHandOnly = Boolean.valueOf(true);
                    }
                    break;
                case MAGE:
                    // Mage: below 33 it is ranged one-handed without melee, 33–65 ranged
                    // two-handed with melee still allowed, 66 and up the defaults.
                    if (roll < 33) {
                        rangedOK = Boolean.valueOf(true);
                        meleeOK = Boolean.valueOf(false);
                        oneHandOnly = Boolean.valueOf(true);
                    }else if (roll < (33*2)) {
                        rangedOK = Boolean.valueOf(true);
                        twoHandOnly = Boolean.valueOf(true);
                    }
                    break;
                case ROGUE:
                    if (roll < 33 || prefersRanged.booleanValue()) {
                        rangedOK = Boolean.valueOf(true);
                        meleeOK = Boolean.valueOf(false);
                        // A second roll decides the crossbow limit for a ranged rogue: below 40,
                        // which is 40 of 101 outcomes.
                        roll = MathUtils.random(100);
                        if (roll < 40) {
                            crossbowOnly = Boolean.valueOf(true);
                        }
                    }else{// 2/3 of the time, will be melee
                        oneHandOnly = Boolean.valueOf(true);
                    }
                    break;
                case ALCHEMIST:
                    if (roll < 66 || prefersRanged.booleanValue()) {
                        rangedOK = Boolean.valueOf(true);
                        meleeOK = Boolean.valueOf(false);
                    }else{
                        oneHandOnly = Boolean.valueOf(true);
                    }
                    break;
            }

            // Level-up is checked only after experience and the class and race skills are in
            // place, and before the attribute, ability and equipment steps that use the level.
            myPlayer.stats.checkLevelUp(library);

            //**** spend the attribute points on potential new levels... ****
            if (library.selectedAttributes) {
                library.autoAssignAttributesByClass( myPlayer, myPlayer.stats.level, true);
                myPlayer.stats.numAttributePoints = 0;// no left-over points at start
            }

            // A shield is allowed only for pure melee without the two-hand limit; dual wielding is
            // preferred only when no shield is allowed, melee is on, the two-hand limit is off and
            // the stats allow dual wielding.
            if (meleeOK.booleanValue()&&!twoHandOnly.booleanValue()&&!rangedOK.booleanValue()&&!crossbowOnly.booleanValue()) {shieldOK = Boolean.valueOf(true);}
            if(!shieldOK.booleanValue()&& meleeOK.booleanValue()&&!twoHandOnly.booleanValue()&&myPlayer.stats.canDualWield()){preferDualWield = Boolean.valueOf(true);}
            Log.i(TAG, "rangedOK="+rangedOK+" meleeOK="+meleeOK+" oneHandedOnly="+oneHandOnly+" twoHandedOnly="+twoHandOnly+" preferRanged="+prefersRanged+" shieldOK="+shieldOK+" crossbowOnly="+crossbowOnly+" bladeOK="+shortSwordOK+" preferDualWield="+preferDualWield);

            // The preferred weapon type comes from the one-hand, ranged and two-hand flags and
            // drives each class's starting weapon below.
            Weapon.weaponTypes preferredWeapon = myPlayer.stats.getPreferredWeaponType(oneHandOnly.booleanValue(), rangedOK.booleanValue(), twoHandOnly.booleanValue());
            Log.i(TAG, "Preferred Weapon ("+myPlayer.stats.classType+"): "+preferredWeapon.toString());

            // shieldOnly starts true unless a two-hand limit or dual wielding is set; the equipped
            // weapon can clear it further down.
            Boolean shieldOnly = !twoHandOnly.booleanValue() && !preferDualWield.booleanValue();

            // Tutorial gear is fixed by id, with boots from the random armor generator; a skipped
            // tutorial also puts one library item in the inventory, and money starts at zero.
            if (library.doingTutorial) {
                myPlayer.addWeapon("T0001", "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true),Boolean.valueOf(false), Item.itemQualities.AVERAGE);
                myPlayer.addArmor("AT002", Boolean.valueOf(false), Boolean.valueOf(true),Boolean.valueOf(false), Item.itemQualities.POOR);
                myPlayer.addArmor("AB002", Boolean.valueOf(false), Boolean.valueOf(true),Boolean.valueOf(false), Item.itemQualities.POOR);
                Armor boots = library.generateRandomArmor(myPlayer.stats.level, Boolean.valueOf(true), null, null, "AP017",itemQualityBuffer);
                myPlayer.addArmor(boots, Boolean.valueOf(false), Boolean.valueOf(true));


                if(library.skipTutorial){
                        myPlayer.addToInventory(library.getItemFromLibrary("I0002"), true);
                }
                library.money = 0;

            } else {
                Weapon weapon1 = null;
                Weapon shield = null;
                Armor chest = null;
                Armor head = null;
                Armor feet = null;
                // A selected level of 5 or more asks for high-tier weapons and switches fighter,
                // paladin and cleric armor to another set of ids built with the rare buffer; the
                // other classes always use the rare buffer for armor.
                Boolean highTierItem = Boolean.valueOf(false);
                if(library.selectedLevel>=5){highTierItem = Boolean.valueOf(true);}
                switch (myPlayer.stats.classType) {
                    case FIGHTER:
                        weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                        myPlayer.addWeapon(weapon1, "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        if(library.selectedLevel<5) {
                            chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT014", itemQualityBuffer * 2);
                            myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                            head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP011", itemQualityBuffer);
                            myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                            feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB002", itemQualityBuffer);
                            myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        }else{
                            chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT017", itemRareBuffer);
                            myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                            head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP008", itemRareBuffer);
                            myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                            feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB003", itemRareBuffer);
                            myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        }
                        break;
                    case PALADIN:
                        weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                        myPlayer.addWeapon(weapon1, "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        if(library.selectedLevel<5) {
                            chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT014", itemQualityBuffer * 2);
                            myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                            head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP011", itemQualityBuffer);
                            myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                            feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB003", itemQualityBuffer);
                            myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        }else{
                            chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT009", itemRareBuffer);
                            myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                            head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP008", itemRareBuffer);
                            myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                            feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB002", itemRareBuffer);
                            myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        }
                        break;
                    case RANGER:
                        // A bow goes into the secondary slot and anything else into the primary
                        // slot; the rogue's bow and the alchemist's slingshot use the same split.
                        if (preferredWeapon == Weapon.weaponTypes.BOW) {
                            weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                            myPlayer.addWeapon(weapon1, "secondary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        } else {
                            weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                            myPlayer.addWeapon(weapon1, "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        }


                        chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT024", itemRareBuffer);
                        myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                        head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP021", itemRareBuffer);
                        myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                        feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB002", itemRareBuffer);
                        myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));

                        break;
                    case CLERIC:
                        weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                        myPlayer.addWeapon(weapon1, "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        if(library.selectedLevel<5) {
                            chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT014", itemQualityBuffer * 2);
                            myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                            head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP011", itemQualityBuffer);
                            myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                            feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB002", itemQualityBuffer);
                            myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        }else{
                            chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT026", itemRareBuffer);
                            myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                            head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP008", itemRareBuffer);
                            myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                            feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB003", itemRareBuffer);
                            myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        }
                        break;
                    case DRUID:
                        weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                        myPlayer.addWeapon(weapon1, "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT005", itemRareBuffer);
                        myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                        head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP006", itemRareBuffer);
                        myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                        feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB002", itemRareBuffer);
                        myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        break;
                    case MAGE:
                        weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                        myPlayer.addWeapon(weapon1, "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        // Mage is the only class case here that always equips a shield, before the
                        // general offhand step below.
                        shield = library.generateRandomShield( library.selectedLevel, highTierItem.booleanValue(), null, itemQualityBuffer);
                        myPlayer.addWeapon(shield, "shield", Boolean.valueOf(false), Boolean.valueOf(true));
                        chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT006", itemRareBuffer);
                        myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                        head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP006", itemRareBuffer);
                        myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                        feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB002", itemRareBuffer);
                        myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        break;
                    case ROGUE:
                        if (preferredWeapon == Weapon.weaponTypes.BOW) {
                            weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                            myPlayer.addWeapon(weapon1, "secondary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        } else {
                            weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                            myPlayer.addWeapon(weapon1, "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        }

                        chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT024", itemRareBuffer);
                        myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                        head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP021", itemRareBuffer);
                        myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                        feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB002", itemRareBuffer);
                        myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        break;
                    case ALCHEMIST:
                        if (preferredWeapon == Weapon.weaponTypes.SLINGSHOT) {
                            weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                            myPlayer.addWeapon(weapon1, "secondary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        } else {
                            weapon1 = library.generateRandomWeapon( library.selectedLevel, highTierItem.booleanValue(), preferredWeapon, null, itemQualityBuffer);
                            myPlayer.addWeapon(weapon1, "primary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                        }

                        chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT024", itemRareBuffer);
                        myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
                        head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP021", itemRareBuffer);
                        myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
                        feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB002", itemRareBuffer);
                        myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));
                        break;
                    default:
                        break;
                }

                // The main weapon is read back from the character, primary first and secondary as
                // fallback, since the class case may have used either slot.
                weapon1 = myPlayer.getWeaponForPrimarySlot();
                if (weapon1 == null) {
                    weapon1 = myPlayer.getWeaponForSecondarySlot();
                }

                Boolean addOffhandDagger = preferDualWield;
                // A secondary-slot weapon or a two-handed weapon rules out both the offhand dagger
                // and the extra shield; a one-handed weapon with a dual-wield preference rules out
                // only the shield. The first two checks are separate ifs, so both can apply. A
                // bladed weapon sets shortSwordOK for the ability auto-assignment.
                if(weapon1!=null){
                    if(weapon1.getWeaponSlot() == Weapon.weaponSlots.SECONDARY){
                        shieldOnly = Boolean.valueOf(false);
                        addOffhandDagger = Boolean.valueOf(false);
                    }if (weapon1.isTwoHanded()) {
                        addOffhandDagger = Boolean.valueOf(false);
                        shieldOnly = Boolean.valueOf(false);
                    } else if (preferDualWield.booleanValue()) {
                        shieldOnly = Boolean.valueOf(false);
                    }
                    if (weapon1.isBladedWeapon()) {
                        shortSwordOK = Boolean.valueOf(true);
                    }
                }

                if (library.selectedAbilities) {
                    library.autoAssignAbilitiesByClass( myPlayer, myPlayer.stats.level, rangedOK, meleeOK, twoHandOnly, shieldOK, crossbowOnly, shortSwordOK);
                }

                Boolean useableShield = Boolean.valueOf(false);
                for(AbilityPointer abilityPointer: myPlayer.stats.getAbilities()) {
                    String abilityUID = abilityPointer.getId();
                    Ability ability = library.getAbilityFromLibrary(abilityUID);
                    if (ability.requires.equals("shield")) {
                        useableShield = Boolean.valueOf(true);
                    }
                }

                // With automatic skills the Library assigns them from the flags gathered above,
                // and unspent skill points are cleared.
                if (library.selectedSkills) {
                    library.autoAssignSkillsByClass(myPlayer, myPlayer.stats.level, preferredWeapon, meleeOK, oneHandOnly, rangedOK, twoHandOnly, preferDualWield, hasMonsterSkill, shieldOnly);
                    myPlayer.stats.numAnySkillPoints = 0;
                }


                // The offhand item is chosen after abilities and skills: a dagger if dual wielding
                // is still wanted, otherwise a shield if one is still allowed, each built with
                // half the quality buffer, e.g. 225 for a buffer of 450.
                if (addOffhandDagger) {
                    weapon1 = library.generateRandomWeapon(library.selectedLevel, highTierItem.booleanValue(), Weapon.weaponTypes.DAGGER, null, (int)(itemQualityBuffer*0.5F));
                    myPlayer.addWeapon(weapon1, "secondary_weapon", Boolean.valueOf(false), Boolean.valueOf(true));
                }else if(shieldOnly) {
                    shield = library.generateRandomShield( library.selectedLevel, highTierItem.booleanValue(), null, (int)(itemQualityBuffer*0.5F));
                    myPlayer.addWeapon(shield, "shield", Boolean.valueOf(false), Boolean.valueOf(true));
                }

                // Starting money is (level − 1) × 400 + 50, so level 1 gives 50 and level 3 gives
                // 850; levelMod is only decremented here for this sum. The selectedMoney option
                // then overrides it with 99999.
                if (levelMod > 0) {
                    levelMod--;
                    library.money = levelMod * 400 + 50;
                } else {
                    library.money = 0;
                }

                if (library.selectedMoney) {
                    library.money = 99999;
                }
            }
            // Derived values are recalculated after all gear is on: first lighting, then base
            // stats, then swap textures are loaded for this character's id.
            myPlayer.lightingValue = myPlayer.calculateLightingValue();
            myPlayer.calculateBaseStats();
            myPlayer.animations.loadSwapTextures(false,myPlayer.getId().toString());

            // Starting above level 2 sets 3 or 4 NPCs, 4 when random(100) > 50 (50 of 101
            // outcomes). It adds level − 2 jobs, capped at 5, plus two fewer random quests: level
            // 4 gives 2 jobs and no quests, level 9 gives 5 jobs and 3 quests.
            if (!library.doingTutorial) {
                if (library.selectedLevel > 2) {
                    library.numNPCs = 3;
                    if (MathUtils.random(100) > 50) {
                        library.numNPCs = 4;
                    }
                    int numRandomQuests = library.selectedLevel - 2;
                    if (numRandomQuests > 5) {
                        numRandomQuests = 5;
                    }
                    for (int i = 0; i < numRandomQuests; i++) {
                        // Jobs and quests get a scale of 1.75 × uiScale, e.g. 2.625 on a
                        // 1920-pixel window.
                        library.addJob( characters, 1.75F * uiScale);
                    }
                    for (int i = 0; i < numRandomQuests - 2; i++) {
                        library.addRandomQuest( characters, 1.75F * uiScale);
                    }

                }
            }
        }
        loadedCharacter1 = true;
    }

    /**
     * First demo character: a fixed level-3 human fighter with set attributes, skills, abilities,
     * body and a two-handed sword, made the main player. It returns without setting its flag until
     * both body assets are loaded; its body is then built from parameters through the Library, not
     * taken from those queued assets.
     */
    public void loadCharacter1() {
        if (!assetManager.isLoaded("player body")) {
            return;
        }

        if (!assetManager.isLoaded("player body female")) {
            return;
        }

        UUID playerUID;

        Log.i(TAG, "loadCharacter1()", true);

        BitmapFont font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_32.fnt");
        font.setColor(Color.WHITE);

        BodyLoader.BodyParameter bodyparameter;
        Body player;
        bodyparameter = new BodyLoader.BodyParameter();

        Log.i(TAG, "");
        Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i(TAG, "+++++++++++++++     CREATING PLAYER     ++++++++++++++");
        Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        //overrides
        playerUID = characters.addCharacter(mySpriterRenderer, 0, 8.0F, 57.0F, 256, Boolean.valueOf(true), font);
        characters.setMainPlayer(characters.getCharacter(playerUID));
        CharacterRenderer myPlayer = characters.getCharacter(playerUID);
        myPlayer.setOnExpedition(true);
        characters.updateExpeditionPlayers();

        myPlayer.setCharacterName("Bjorn");
        myPlayer.stats.classType = CharacterStats.classTypes.FIGHTER;
        myPlayer.stats.race = CharacterStats.raceTypes.HUMAN;
        myPlayer.stats.sightDistance = 6;
        myPlayer.animations.setParentName(myPlayer.stats.getCharacterName());
        myPlayer.setAsMainPlayer();
        // Experience and level are both set directly, with lastLevelUpgradeNotify equal to the
        // level; no checkLevelUp call is made here.
        myPlayer.stats.experience = 3000;
        myPlayer.stats.strengthLevelAdd = 3;
        myPlayer.stats.constitutionLevelAdd = 3;
        myPlayer.stats.intelligenceLevelAdd = 0;
        myPlayer.stats.dexterityLevelAdd = 2;
        myPlayer.stats.charismaLevelAdd = 0;
        myPlayer.stats.fortitudeLevelAdd = 2;

        myPlayer.stats.morale = -1.0F;

        myPlayer.stats.level = 3;
        myPlayer.stats.lastLevelUpgradeNotify = 3;

        for (Skill skill : library.getSkills()) {
            if (skill.autoForClass.contains(myPlayer.stats.getClassDesignator())) {
                myPlayer.stats.addSkill(library, skill.UID,false);
            }
        }
        myPlayer.stats.addDefaultAbilities();

        // The same skill id is passed twice; what a repeat does is decided by addSkill.
        myPlayer.stats.addSkill(library, "S0002",false);
        myPlayer.stats.addSkill(library, "S0002",false);
        myPlayer.stats.addSkill(library, "S1108",false);
        myPlayer.stats.addSkill(library, "S1109",false);
        myPlayer.stats.addAbility("B0029", 0);
        myPlayer.stats.addAbility("B0030", 0);

        // The gender copied on the next line is read from the parameter after setGenderRace, and
        // the fields set after it override single body values.
        bodyparameter.setGenderRace(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), "Male", CharacterStats.raceTypes.HUMAN);
        myPlayer.stats.gender = bodyparameter.gender;
        bodyparameter.bodyThickness = (1.0F*1.2F);
        bodyparameter.bodyHeight = (1.0F);
        bodyparameter.skinBaseColorID = 2;
        bodyparameter.skinDarkColorID = 3;
        bodyparameter.skinLightColorID = 1;
        bodyparameter.hairPartID = 13;
        bodyparameter.hairBaseColorID = 17;
        bodyparameter.eyesBaseColorID = 9;
        bodyparameter.eyebrowsPartID = 1;
        bodyparameter.eyebrowsBaseColorID = 15;
        bodyparameter.nosePartID = 3;


        // The hair offset is set on the loaded body before updateBodyTextures runs.
        player = library.loadBodyFromParameter(bodyparameter);
        String hairYOff = "10";
        player.face.hair.yOffset = hairYOff;

        myPlayer.animations.setBody(player);

        myPlayer.animations.updateBodyTextures();

        Boolean finestSelection = Boolean.valueOf(false);

        // At 125 per level this is 375, doubled to 750 for the chest piece.
        int itemQualityBuffer = myPlayer.stats.level * 125;

        // Weapon and armor generation use library.selectedLevel, not the fixed level 3 set above.
        myPlayer.addWeapon(library.generateRandomWeapon( library.selectedLevel, finestSelection.booleanValue(), Weapon.weaponTypes.TWO_HANDED_SWORD, null, itemQualityBuffer),"primary_weapon",Boolean.valueOf(false),Boolean.valueOf(true));

        Armor chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT017",itemQualityBuffer * 2);
        myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
        Armor head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP008",itemQualityBuffer);
        myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
        Armor feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB005",itemQualityBuffer);
        myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));

        myPlayer.lightingValue = myPlayer.calculateLightingValue();
        myPlayer.calculateBaseStats();
        myPlayer.animations.loadSwapTextures(false,myPlayer.getId().toString());

        loadedCharacter1 = true;
    }

    /**
     * Second demo character, built like the first: a female common-elf mage with a fixed library
     * weapon by id. It is only called after loadCharacter1 has run, and it calls setAsMainPlayer
     * on the character but not characters.setMainPlayer.
     */
    public void loadCharacter2() {
        if (!assetManager.isLoaded("player body")) {
            return;
        }

        if (!assetManager.isLoaded("player body female")) {
            return;
        }
        UUID playerUID;

        Log.i(TAG, "loadCharacter2()", true);

        BitmapFont font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_32.fnt");
        font.setColor(Color.WHITE);

        BodyLoader.BodyParameter bodyparameter;
        Body player;
        bodyparameter = new BodyLoader.BodyParameter();

        Log.i(TAG, "");
        Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i(TAG, "+++++++++++++++    CREATING PLAYER #2   ++++++++++++++");
        Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        //overrides
        playerUID = characters.addCharacter(mySpriterRenderer, 0, 7.0F, 58.0F, 256, Boolean.valueOf(true), font);
        CharacterRenderer myPlayer = characters.getCharacter(playerUID);
        myPlayer.setOnExpedition(true);
        characters.updateExpeditionPlayers();
        myPlayer.setCharacterName("Isabel");
        myPlayer.stats.classType = CharacterStats.classTypes.MAGE;
        myPlayer.stats.race = CharacterStats.raceTypes.COMMON_ELF;
        myPlayer.stats.sightDistance = 6;
        myPlayer.animations.setParentName(myPlayer.stats.getCharacterName());
        myPlayer.setAsMainPlayer();
        myPlayer.stats.experience = 3000;
        myPlayer.stats.strengthLevelAdd = 0;
        myPlayer.stats.constitutionLevelAdd = 3;
        myPlayer.stats.intelligenceLevelAdd = 3;
        myPlayer.stats.dexterityLevelAdd = 2;
        myPlayer.stats.charismaLevelAdd = 0;
        myPlayer.stats.fortitudeLevelAdd = 2;
        myPlayer.stats.morale = -1.0F;

        myPlayer.stats.level = 3;
        myPlayer.stats.lastLevelUpgradeNotify = 3;

        for (Skill skill : library.getSkills()) {
            if (skill.autoForClass.contains(myPlayer.stats.getClassDesignator())) {
                myPlayer.stats.addSkill(library, skill.UID,false);
            }
        }
        myPlayer.stats.addDefaultAbilities();

        myPlayer.stats.addSkill(library, "S0013",false);
        myPlayer.stats.addSkill(library, "S0013",false);
        myPlayer.stats.addSkill(library, "S0042",false);
        myPlayer.stats.addAbility("B0001", 0);
        myPlayer.stats.addAbility("B0006", 0);
        myPlayer.stats.addAbility("B0002", 0);

        bodyparameter.setGenderRace(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), "Female",  CharacterStats.raceTypes.COMMON_ELF);

        myPlayer.stats.gender = bodyparameter.gender;
        bodyparameter.bodyThickness = (1.0F*0.9F);
        bodyparameter.bodyHeight = (1.0F*0.9F);
        bodyparameter.skinBaseColorID = 7;
        bodyparameter.skinDarkColorID = 8;
        bodyparameter.skinLightColorID = 6;
        bodyparameter.eyesPartID = 10;
        bodyparameter.eyesBaseColorID = 5;
        bodyparameter.hairPartID = 16;
        bodyparameter.hairBaseColorID = 6;
        bodyparameter.earsPartID = 6;
        bodyparameter.mouthPartID = 6;
        bodyparameter.nosePartID = 5;

        // The hair offset is set here after setBody, while the other two demo characters set it
        // before; in all three it comes before updateBodyTextures.
        player = library.loadBodyFromParameter(bodyparameter);
        myPlayer.animations.setBody(player);
        String hairYOff = "5";
        player.face.hair.yOffset = hairYOff;

        myPlayer.animations.updateBodyTextures();

        Boolean finestTier = Boolean.valueOf(false);

        // This gives 375, or 750 for the chest; the weapon is a fixed library item, so the buffer
        // only affects the armor.
        int itemQualityBuffer = myPlayer.stats.level * 125;
        myPlayer.addWeapon(library.getWeaponFromLibrary("W0016"),"primary_weapon",Boolean.valueOf(false),Boolean.valueOf(true));

        Armor chest = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AT027",itemQualityBuffer * 2);
        myPlayer.addArmor(chest, Boolean.valueOf(false), Boolean.valueOf(true));
        Armor head = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AP015",itemQualityBuffer);
        myPlayer.addArmor(head, Boolean.valueOf(false), Boolean.valueOf(true));
        Armor feet = library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null, "AB001",itemQualityBuffer);
        myPlayer.addArmor(feet, Boolean.valueOf(false), Boolean.valueOf(true));

        myPlayer.lightingValue = myPlayer.calculateLightingValue();
        myPlayer.calculateBaseStats();
        myPlayer.animations.loadSwapTextures(false,myPlayer.getId().toString());

        loadedCharacter2 = true;
    }

    /**
     * Third demo character: a male dwarf rogue with a bow in the secondary slot and four armor
     * pieces. It runs only after the first two and, like them, waits for both body assets.
     */
    public void loadCharacter3() {
        if (!assetManager.isLoaded("player body")) {
            return;
        }

        if (!assetManager.isLoaded("player body female")) {
            return;
        }
        UUID playerUID;

        Log.i(TAG, "loadCharacter3()", true);

        BitmapFont font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_32.fnt");
        font.setColor(Color.WHITE);

        BodyLoader.BodyParameter bodyparameter;
        Body player;
        bodyparameter = new BodyLoader.BodyParameter();

        Log.i(TAG, "");
        Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i(TAG, "+++++++++++++++    CREATING PLAYER #3   ++++++++++++++");
        Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        //overrides
        playerUID = characters.addCharacter(mySpriterRenderer, 0, 9.0F, 58.0F, 256, Boolean.valueOf(true), font);
        CharacterRenderer myPlayer = characters.getCharacter(playerUID);
        myPlayer.setOnExpedition(true);
        characters.updateExpeditionPlayers();
        myPlayer.setCharacterName("Lester");
        myPlayer.stats.classType = CharacterStats.classTypes.ROGUE;
        myPlayer.stats.race = CharacterStats.raceTypes.DWARF;
        myPlayer.stats.sightDistance = 6;
        myPlayer.animations.setParentName(myPlayer.stats.getCharacterName());
        myPlayer.setAsMainPlayer();
        myPlayer.stats.experience = 3000;
        myPlayer.stats.strengthLevelAdd = 2;
        myPlayer.stats.constitutionLevelAdd = 3;
        myPlayer.stats.intelligenceLevelAdd = 0;
        myPlayer.stats.dexterityLevelAdd = 4;
        myPlayer.stats.charismaLevelAdd = 0;
        myPlayer.stats.fortitudeLevelAdd = 2;


        myPlayer.stats.morale = -1.0F;

        myPlayer.stats.level = 3;
        myPlayer.stats.lastLevelUpgradeNotify = 3;

        for (Skill skill : library.getSkills()) {
            if (skill.autoForClass.contains(myPlayer.stats.getClassDesignator())) {
                myPlayer.stats.addSkill(library, skill.UID,false);
            }
        }
        myPlayer.stats.addDefaultAbilities();

        myPlayer.stats.addSkill(library, "S0015",false);
        myPlayer.stats.addSkill(library, "S0015",false);
        myPlayer.stats.addSkill(library, "S1102",false);
        myPlayer.stats.addSkill(library, "S0043",false);

        myPlayer.stats.addAbility("B0087", 0);
        myPlayer.stats.addAbility("B0028", 0);


        bodyparameter.setGenderRace(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), "Male", CharacterStats.raceTypes.DWARF);

        myPlayer.stats.gender = bodyparameter.gender;
        bodyparameter.bodyThickness = (1.35F);
        bodyparameter.bodyHeight = (0.65F);
        bodyparameter.skinBaseColorID = 13;
        bodyparameter.skinDarkColorID = 14;
        bodyparameter.skinLightColorID = 12;
        bodyparameter.hairPartID = 7;
        bodyparameter.hairBaseColorID = 12;
        bodyparameter.facialHairPartID = 8;
        bodyparameter.facialHairBaseColorID = 12;
        bodyparameter.mouthPartID = 1;
        bodyparameter.mouthBaseColorID = 9;
        bodyparameter.eyesBaseColorID = 2;

        bodyparameter.eyebrowsPartID = 6;
        bodyparameter.earsPartID = 2;
        bodyparameter.nosePartID = 7;
        bodyparameter.eyesPartID = 7;

        player = library.loadBodyFromParameter(bodyparameter);
        String hairYOff = "10";
        player.face.hair.yOffset = hairYOff;
        myPlayer.animations.setBody(player);

        myPlayer.animations.updateBodyTextures();

        Boolean finestTier = Boolean.valueOf(false);

        // This character uses 100 per level instead of 125: 300, or 600 for the chest.
        int itemQualityBuffer = myPlayer.stats.level * 100;

        // The bow goes into the secondary slot, the same slot loadCharacter uses for a rogue's
        // bow.
        myPlayer.addWeapon(library.generateRandomWeapon( library.selectedLevel, finestTier.booleanValue(), Weapon.weaponTypes.BOW, null, itemQualityBuffer),"secondary_weapon",Boolean.valueOf(false),Boolean.valueOf(true));
        myPlayer.addArmor(library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null,"AT009",itemQualityBuffer*2), Boolean.valueOf(false), Boolean.valueOf(true));

        myPlayer.addArmor(library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null,"AP005",itemQualityBuffer), Boolean.valueOf(false), Boolean.valueOf(true));

        myPlayer.addArmor(library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null,"AB008",itemQualityBuffer), Boolean.valueOf(false), Boolean.valueOf(true));
        myPlayer.addArmor(library.generateRandomArmor(library.selectedLevel, Boolean.valueOf(true), null, null,"AH032",itemQualityBuffer),Boolean.valueOf(false), Boolean.valueOf(true));

        myPlayer.lightingValue = myPlayer.calculateLightingValue();
        myPlayer.calculateBaseStats();
        myPlayer.animations.loadSwapTextures(false,myPlayer.getId().toString());

        loadedCharacter3 = true;
    }

    /**
     * Fetches a queued body from the AssetManager, hides its head and nose parts, and keeps the
     * hair offset inside the hair part's allowed range. The gender string is compared in lower
     * case, so only "female" selects the female body. Both bodies must be loaded, which
     * loadCharacter checks before calling here.
     */
    private Body doBody(String gender) {
        Body player;
        if (gender.equals("female")) {
            player = (Body) assetManager.get("player body female");
        } else {
            player = (Body) assetManager.get("player body");
        }

        // Parts are looked up by name and skipped when absent; the face nose is hidden whether or
        // not the part exists.
        Part nosePart = player.getPart("nose");
        if (nosePart != null) {
            nosePart.hidden = "true";
        }
        player.face.nose.hidden = "true";

        Part headPart = player.getPart("head");
        if (headPart != null) {
            headPart.hidden = "true";
        }

        Part hairPart = player.getPart("hair");
        if (hairPart != null) {
            // An empty offset counts as 0; offsets and bounds are strings parsed as integers, so a
            // non-numeric value throws NumberFormatException.
            if (player.face.hair.yOffset.equals("")) {
                player.face.hair.yOffset = "0";
            }
            // keep the hair offset within the part's allowed range
            if (!hairPart.lowestOffset.equals("") && Integer.valueOf(player.face.hair.yOffset).intValue() < Integer.valueOf(hairPart.lowestOffset).intValue()) {
                // An offset below lowestOffset, e.g. −8 with a bound of −5, is raised to the
                // bound, and the hair extension follows when present; an empty bound skips the
                // check.
                player.face.hair.yOffset = hairPart.lowestOffset;
                if (player.face.hairextension != null) {
                    player.face.hairextension.yOffset = hairPart.lowestOffset;
                }
            }
            // The upper bound works the same way: 15 with a highestOffset of 10 becomes 10.
            if (!hairPart.highestOffset.equals("") && Integer.valueOf(player.face.hair.yOffset).intValue() > Integer.valueOf(hairPart.highestOffset).intValue()) {
                player.face.hair.yOffset = hairPart.highestOffset;
                if (player.face.hairextension != null) {
                    player.face.hairextension.yOffset = hairPart.highestOffset;
                }
            }
            // Any non-empty hideEar value hides both the ears part and the face ears; the value is
            // not read otherwise.
            if (!hairPart.hideEar.equals("")) {
                Part earsPart = player.getPart("ears");
                if (earsPart != null) {
                    Log.i(TAG, "hiding ears");
                    earsPart.hidden = "true";
                    player.face.ears.hidden = "true";
                } else {
                    Log.i(TAG, "parts ears not found");
                }
            }
        }

        return player;
    }

    /**
     * Only the viewport and camera change here; myWindowWidth, uiScale and the other sizes stay as
     * computed in the constructor.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2.0F, camera.viewportHeight / 2.0F, 0.0F);
        camera.update();
    }

    /**
     * Pause and hide both pause the Library music; resume resumes it.
     */
    public void pause() {
        library.pauseMusic();
    }

    public void resume() {
        library.resumeMusic();
    }

    public void hide() {
        library.pauseMusic();
    }

    /**
     * Disposes the batch and font_medium; any exception is logged instead of thrown.
     */
    public void dispose() {
        try {
            if (batch != null) {
                batch.dispose();
            }
            if (font_medium != null) {
                font_medium.dispose();
            }
        } catch (Exception e) {
            Log.i(TAG, "error in dispose(): " + e);
        }
    }

    /**
     * Picks a pixel size for font_medium. On desktop, 42 px is scaled by window width over 1920
     * and the Library chooses from the listed sizes against that limit, e.g. 28 for a 1280-pixel
     * window. Elsewhere widths up to 1600 get 32, widths below 2200 get 48, and wider windows keep
     * 64.
     */
    public void loadFonts() {
        int desiredPixelFontSize = 64;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            float ratioOfAspect = (float)Gdx.app.getGraphics().getWidth()/1920.0F;;// using a font for 1920 pixel wide
            int baseSize = 42;
            float stretched = (float)baseSize*ratioOfAspect;
            //desktops/laptops
            String fontString = "8;12;16;22;24;32;36;40;48;64;96";
            String[] fontStringArray = fontString.split(";");
            desiredPixelFontSize = library.getBestChoiceNotExceeding(fontStringArray,(int)stretched);
        } else {
            if(myWindowWidth<=1600){
                desiredPixelFontSize = 32;
            }else if(myWindowWidth<2000||myWindowWidth<2200) {
                desiredPixelFontSize = 48;
            }
        }
        // The chosen size is built into the font file name, so a font file must exist for every
        // size this method can return.
        font_medium = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_" + desiredPixelFontSize + ".fnt");
    }

    /**
     * Builds the batch shader from the sources held by the game object. If compilation fails it
     * throws IllegalArgumentException with the compile log, which aborts the constructor.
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
