package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	private AbilitiesPanel abPanel;
	private SpriteBatch batch;
	private ContainerWindow conDialog;
	private CharacterRenderer currentCharacter;
	private long start = System.currentTimeMillis();
	private long diff;
	private int numDevices;
	private ObjectList objects;
	private float [] deviceMaxHealth;
	private float [] deviceHealth;
	private int [] deviceCooldown;
	private int [] deviceCooldownCounter;
	private int [] deviceVulnerableCounter;
	private int [] devicePsnX;
	private int [] devicePsnY;
	private int [] deviceIndex;
	private Boolean [] deviceActive;
	private BitmapFont font;
	private BitmapFont logFont;
	private int mapHeight;
	private int mapWidth;
	private ShapeRenderer sr;
	private BitmapFont tiny_Font;
	private BitmapFont titleFont;
	private BitmapFont ulFont;
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
	private Texture logTexture;
	public HistoryLogObject historyLog;
	SettingsDialog stDialog;
	DifficultySelectDialog dfDialog;
	private CodeEntryDialog ceDialog;
	private Stage stage;
	private CharacterInfoDialog ciDialog;
	private DataDialog dataDialog;
	private Boolean loadedGame;
	private CharacterList characters;
	Library library;
	
	private float pauseCountdown;
		
	/**
	 * Counts the device tiles first so the arrays can be sized, then a second pass fills them.
	 * Both passes must scan in the same order (top row down, left to right) and use the same
	 * device test.
	 */
	private void doSpecialMapDevices() {
		Log.i("CombatActivity", "doSpecialMapDevices()", true);
		
		for (int y = mapHeight - 1; y >= 0; y--) {
			for (int x = 0; x < mapWidth; x++) {
				int interactIndex = library.getRandomMapGenerator().getInteractLayerTileId(x, y);
				
				if (interactIndex != 0) {
					MapTile mt = library.getMapTileFromLibrary(interactIndex);
					if (mt.type.equals("device")) {
						numDevices++;
					}
				}
			}
		}
		
		Log.i("CombatActivity", "numDevices=" + numDevices);
		deviceMaxHealth = new float[numDevices];
		deviceHealth = new float[numDevices];
		deviceCooldown = new int[numDevices];
		deviceCooldownCounter = new int[numDevices];
		deviceVulnerableCounter = new int[numDevices];
		devicePsnX = new int[numDevices];
		devicePsnY = new int[numDevices];
		deviceIndex = new int[numDevices];
		// Entries not written below stay 0, and deviceActive entries stay null rather than false.
		deviceActive = new Boolean[numDevices];
		
		for (int y = mapHeight - 1; y >= 0; y--) {
			for (int x = 0; x < mapWidth; x++) {
				int interactIndex = library.getRandomMapGenerator().getInteractLayerTileId(x, y);
				
				if (interactIndex != 0) {
					MapTile mt = library.getMapTileFromLibrary(interactIndex);
					if (mt.type.equals("device")) {
						int mapParamIndex = Integer.valueOf(mt.specialParam);
						MapParamDevice mpd = library.getMapParamDevice(mapParamIndex);
						if (mpd != null) {
							switch (mpd.type) {
							case DEMON_PORTAL:
								// health scales with the main player's level
								float boostFactor = ((float)characters.getMainPlayer().stats.level * 0.1f * 0.25f) + 1.0f;
								deviceMaxHealth[0] = (int)((float)mpd.maxhealth * boostFactor);
								deviceHealth[0] = (int)((float)mpd.maxhealth * boostFactor);
								deviceCooldown[0] = mpd.cooldown;
								deviceCooldownCounter[0] = mpd.cooldown;
								deviceVulnerableCounter[0] = 0;
								devicePsnX[0] = x;
								devicePsnY[0] = y;
								deviceIndex[0] = mapParamIndex;
								deviceActive[0] = false;
								
								String idName = library.getMapTileIdChoices("building_tiles1", "", "demon_portal", "", "", "");
								objects.addObject(idName, x, y, mpd.flipX, mapParamIndex, mpd.maxhealth);
								library.getRenderer().updateOneObjectPosition(x, y);
								break;
							default:
		    					Log.i("CombatActivity", "unhandled type of " +
		    							mpd.type.toString() + " for device #" + mapParamIndex +
		    							" - could not place at " + x + ", " + y);
		    					break;
							}
						} else {
	    					// A missing parameter entry is only logged; the scan carries on with
	    					// the next tile.
	    					Log.i("CombatActivity", "no device #" + mapParamIndex +
	    							" found in map parameter file - could not place at " +
	    							x + ", " + y);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Requires doSpecialMapDevices to have run and idx to be within 0 to numDevices - 1.
	 */
	public void activateDevice(int idx) {
		deviceActive[idx] = true;
	}
	
	public void deactivateDevice(int idx) {
		deviceActive[idx] = false;
	}
	
	/**
	 * Only stores the countdown; this is separate from the Screen pause() below.
	 */
	public void pause(float time) {
		pauseCountdown = time;
	}
		
	@Override
	public void dispose() {
		
		Log.i("CombatActivity", "dispose()");
        // The shared UI skin is disposed only when the library's UISKIN_LOAD flag is set.
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) {
        	uiSkin.dispose();
		}
		if (ScreenManager.getInstance().getLibrary() != null) {
			ScreenManager.getInstance().getLibrary().radarDrawer = null;
		}
		// Each resource is null-checked because dispose can run before all of them were created.
		if (batch != null) {
			Log.i("CombatActivity", "disposing batch");
			batch.dispose();
		}
		if (stage != null) {
			stage.dispose();
		}
		
		Log.i("CombatActivity", "clearing saved thumbnails for objects");
		if (objects != null) {
	        for (ObjectItem oi : objects.getObjects()) {
	        	if (oi.item != null) {
	        		oi.item.deleteSavedThumbnail();
	        	}
	        }
		}
		Log.i("CombatActivity", "disposing fonts");
		if (font != null) {
			font.dispose();
		}
		if (logFont != null) {
			logFont.dispose();
		}
		if (tiny_Font != null) {
			tiny_Font.dispose();
		}
		if (titleFont != null) {
			titleFont.dispose();
		}
		if (ulFont != null) {
			ulFont.dispose();
		}
		if (logTexture != null) {
			logTexture.dispose();
		}
		
		if (ciDialog != null) {
			ciDialog.dispose();
		}
		if (stDialog != null) {
			stDialog.dispose();
		}
		if (dfDialog != null) {
			dfDialog.dispose();
		}
		if (abPanel != null) {
			abPanel.dispose();
		}
		if (ceDialog != null) {
			ceDialog.dispose();
		}
		if (conDialog != null) {
			conDialog.dispose();
		}
		if (dataDialog != null) {
			dataDialog.dispose();
		}
		if (sr != null) {
			Log.i("CombatActivity", "disposing sr");
			sr.dispose();
		}
		if (historyLog != null) {
			Log.i("CombatActivity", "disposing historyLog");
			historyLog.dispose();
		}
		Log.i("CombatActivity", "done with disposal");
	}

	@Override
	public void show() {
		Log.i("CombatActivity", "show()");
		// A screen shown in the error state goes straight back to the main menu.
		if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.ERROR) {
			Log.i("CombatActivity", ScreenManager.getInstance().getProblemDetails());
			ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
		}
	}

	@Override
	public void pause() {
		Log.i("CombatActivity", "pause()");
		// An error state is kept so it is not hidden behind SAVING.
		if (ScreenManager.getInstance().getGameState() != ScreenManager.GameState.ERROR) {
			ScreenManager.getInstance().setGameState(ScreenManager.GameState.SAVING);
		}
		library.pauseMusic();
		
		// Stops the render loop while paused; requestRendering still lets one frame be drawn.
		Gdx.graphics.setContinuousRendering(false);
		Gdx.graphics.requestRendering();
	}

	@Override
	public void resume() {
		Log.i("CombatActivity", "resume()");
		library.resumeMusic();
		
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		
		// The state is set to LOADING before reLoad runs.
		ScreenManager.getInstance().setGameState(ScreenManager.GameState.LOADING);
		reLoad(true);
	}

	
	public void resumePlay() {
		Log.i("CombatActivity", "resumePlay()");
		if (currentCharacter != null) {
			Log.i("CombatActivity", "centering on " + currentCharacter.stats.getCharacterName());
			if (loadedGame) {
				currentCharacter.stats.reloadBaseStats();
			}
			// Invisible characters are not centered on unless the player controls them.
			if ((!currentCharacter.stats.isInvisible()) || (currentCharacter.isPlayerControlled())) {
				centerScreen(currentCharacter.getGridX(), currentCharacter.getGridY());
			}
			
			resetButtons(currentCharacter.controllable());
		} else {
			Log.i("CombatActivity", "currentCharacter is null!");
		}
	}
	
	/**
	 * Frame limiter. At 30 FPS the budget is 33 ms, so if 20 ms passed since the last call it
	 * sleeps 13 ms. An FPS of 0 or less turns it off and leaves start unchanged.
	 */
	public void sleep(int FPS) {   
	    if (FPS > 0) {
	        long newdiff = System.currentTimeMillis() - start;
	        diff = newdiff;
	        long newFPS = 1000 / FPS;
	        if (diff < newFPS) {
	            try {
	                Thread.sleep(newFPS - diff);
	            } catch (InterruptedException e) {
	            }
	        }
	        start = System.currentTimeMillis();
	    }
	}   
}
