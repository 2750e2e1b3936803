package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Screen whose dialogs run from per-frame update methods. Each dialog is set up on the first call
 * that finds it unset, updated on each later call while open, and torn down on the call that sees
 * it ask to close.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	public enum confirmTypes {NOTHING, RETURN_TO_TOWN, DISPLAY_MESSAGE, DISPLAY_FATAL_ERROR, DELETE_SAVE_FILE, SAVE_BEFORE_EXIT,
		RESTORE_FROM_BACKUP, QUIT_TUTORIAL, GENERATE_NEW_WORLD, NOTIFIED_GATE_ENABLED, EXIT_DEMO, MAIN_MENU}
	private enum actionsToTake {NOTHING, SAVE, LOAD, MAIN_MENU, DELETE, RESTORE, UPDATE_GRAPHICS, QUIT_TUTORIAL, EXIT_GAME, EXIT_GAME_PENDING, ENABLE_GATE,
		EXIT_DEMO, PROMPT_QUIT_DEMO, PROMPT_EXIT_AND_SAVE, SEND_LOG}

	/**
	 * Recomputed only when the settings or difficulty dialog closes, so it stays 0 until then.
	 */
	private float RANDOM_ENCOUNTER_CHANCE=0.0f;								// percent chance of random encounter, capped at 2

	private float universalScale;
	private float uiScale;

	private float screenAspectRatio;

	private float myWindowWidth;
	private float myWindowHeight;

	Library library;
	private CharacterList characters;

	Timer myTimer;

	GlyphLayout layout;

	private String waitTitle;
	private String waitMessage;

	private Stage stage;

	private float stDialogW;
	private float stDialogH;
	private float stDialogScale;
	Boolean stDialogDoingAction;
	private actionsToTake actionToTake;
	SettingsDialog stDialog;
	DifficultySelectDialog dfDialog;
	private CodeEntryDialog ceDialog;
	private ConfirmDialog confirmDialog; 
	private CalloutWindow tipWindow;

	// settings in effect when the settings dialog was opened
	private int originalGraphicsQuality;
	private float originalGameSpeed;
	private Texture.TextureFilter originalTextureFilter;
	private Boolean originalThickenLines;

	private Boolean phoneMode = preRendered;

	private BitmapFont ulFont;

	private SpriteBatch batch;

	private TextureRegion leftPanelTexture;
	private TextureRegion bottomPanelTexture;
	private TextureRegion rightPanelTexture;

	private InputMultiplexer multiplexer;

	/**
	 * Read once at construction; refreshed when either dialog closes.
	 */
	int difficulty = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);

	private int gameFPS;
	private float inverseGameFPS;

	public void updateWaitScreen() {
		Gdx.gl.glClearColor(0.85f, 0.77f, 0.59f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		float frameW = myWindowWidth - leftPanelTexture.getRegionWidth()*uiScale - rightPanelTexture.getRegionWidth()*uiScale + 5*uiScale + 5*uiScale;
		float frameH = frameW * 0.5625f * 1.15f  -  bottomPanelTexture.getRegionHeight() * uiScale  +  5 * uiScale ;
		float waitWindowW = 800f * uiScale * 2.35f;
		float frameY = 0f;
		// On tall screens the window is widened by 20% and the text moved up. At ratio 0.5, frameY
		// = frameH * 0.65 * (1 - 0.5/0.56), about 0.07 * frameH.
		if (screenAspectRatio<0.52f) {
			waitWindowW *= 1.20f;
			frameY = (frameH * 0.65f) * (1 - screenAspectRatio/0.56f);
		}


		float waitWindowX = 0f;
		// Applied after the widening, so the window never exceeds 90% of the screen width.
		if (waitWindowW > myWindowWidth * 0.9f) waitWindowW = myWindowWidth * 0.9f;

		// Centres the text block on x = 0; the tree icon below is centred the same way.
		int xi = (int) (waitWindowX - waitWindowW*0.5f);

		batch.begin();

		ulFont.setColor(Color.BLACK);
		String tempString = waitTitle + " ";
		// The end index drops the appended space, so only the title is laid out and drawn.
		layout.setText(ulFont, tempString, 0, tempString.length()-1, Color.BLACK, waitWindowW, Align.top | Align.left, true, null);
		ulFont.draw(batch, tempString, xi,  (int)(frameY + uiScale*(0f) + uiScale*0f * 0.4f), 0, tempString.length()-1, waitWindowW, Align.center, true, null);

		tempString = waitMessage + " ";
		ScreenManager.getInstance().getLibrary().drawString(null, batch, ulFont, tempString, xi, (int)(myWindowHeight * 0.35f + frameY), waitWindowW, Align.center, 1.0f);

		String seasonTextureName = "tree_" + library.currentSeason.toString().toLowerCase();
		TextureRegion tr = library.getUITR(seasonTextureName);
		if (tr != null) {
			float iconW = frameW * 0.25f;
			float iconH = frameH * 0.25f;
			batch.draw(tr, -(iconW*0.5f), -iconH * 0.20f + frameY, iconW, iconH);
		}

		batch.end();

		// After one drawn frame, the town loading screen is requested.
		ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);

	}

	public void updateCodeEntryWindow() {
		if (ceDialog==null) return;

		// First call only: route input to the stage before showing the dialog on it.
		if (!ceDialog.wasSetUp()) {
			Log.i("CombatActivity", "setting up Code Entry Dialog.");
			ceDialog.markAsSetUp();

			setStageAsInputProcessor();

			ceDialog.show(stage);

		}

		if (ceDialog.needToCloseDialog()) {
			Log.i("CombatActivity", "kill Code Entry dialog. ");
			// Copy the entries out before the dialog is dropped below.
			library.selectedCode = ceDialog.selectedCode;
			library.selectedEmail = ceDialog.selectedEmail;

			if (stDialog != null && stDialog.isVisible()) {
				stDialog.showingCodeEntry = false;
			}

			ceDialog = null; // release the dialog
			// The stage is cleared before show() rebuilds the HUD, so old and new actors never
			// coexist.
			stage.clear();

			show();	// now restart prior HUD
			library.playSound("click3");

			Log.i("CombatActivity", "email=" + library.selectedEmail + ", code entered");
			// The code is checked only when both code and email are non-empty. A confirm dialog
			// appears only for a non-empty result while settings are open.
			if (!library.selectedCode.equals("") && !library.selectedEmail.equals("")) {
				String msg = library.checkCode();
				Log.i("CombatActivity", "msg=" + msg);

				if (stDialog!= null && stDialog.isVisible() && !msg.equals("")) {
					stDialog.markAsNeedToClose();
					showConfirmDialog(msg, ConfirmDialog.widthTypes.WIDE, confirmTypes.NOTHING, true);
				}
			}

			ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
			Gdx.input.setInputProcessor(multiplexer);
			Gdx.graphics.requestRendering();
		}



	}

	public void updateSettingsWindow() {
		if (stDialog==null) return;

		if (!stDialog.isVisible()) return;

		if (!stDialog.wasSetUp()) {
			Log.i("CombatActivity", "setting up Settings Dialog.");
			stDialog.markAsSetUp();

			setGameState(ScreenManager.GameState.PAUSED);

			// Snapshot taken at setup, compared on close to decide whether graphics must be
			// rebuilt.
			originalGraphicsQuality = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY);
			originalGameSpeed = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_SPEED);
			originalTextureFilter = (Texture.TextureFilter) ScreenManager.getInstance().getSetting(GameSettings.settingNames.TEXTURE_FILTER);
			originalThickenLines = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.THICKEN_LINES);

			setStageAsInputProcessor();

			stDialog.show(stage);
			myTimer.start();
		}

		if (!stDialog.needToCloseDialog()) {
			if (stDialog.slv.si.needRefresh) stDialog.update();

			stage.act(Gdx.graphics.getDeltaTime());

			if (stDialog.gameState!=ScreenManager.GameState.SAVING && stDialog.gameState!=ScreenManager.GameState.MENU) {
				stage.draw();
				stDialog.update();
				if (stDialog.needRefesh || ScreenManager.getInstance().getGameSettings().doSettingsRefresh()) {
					stDialog.refreshDisplay();
				}
			}
			// SAVING, LOADING and MENU set the flag on one call and are turned into an action on a
			// later call, after "Saving..." has been requested. RESTORE keeps actionToTake as
			// RESTORE, because that mapping covers only the three states.
			if (stDialogDoingAction)  {
				if (stDialog.gameState!=ScreenManager.getInstance().getGameState()) {
					Log.i("CombatActivity", "setting stDialog.gameState");
					if (stDialog.gameState==ScreenManager.GameState.SAVING) {
						actionToTake = actionsToTake.SAVE;
					}
					else if (stDialog.gameState==ScreenManager.GameState.MENU) {
						actionToTake = actionsToTake.MAIN_MENU;
					}
					else if (stDialog.gameState==ScreenManager.GameState.LOADING) {
						actionToTake = actionsToTake.LOAD;
					}
					Log.i("CombatActivity", "setting stDialog.gameState to PAUSED");
					stDialog.gameState = ScreenManager.GameState.PAUSED;
					stDialogDoingAction=false;
					stDialog.update();
				}
			}
			else if (stDialog.gameState==ScreenManager.GameState.SAVING) {
				Log.i("CombatActivity", "stDialog.gameState to SAVING");		
				showMessage("Saving...");
				Log.i("CombatActivity", "action = true");				
				stDialogDoingAction = true;
			}
			else if (stDialog.gameState==ScreenManager.GameState.LOADING) {
				stDialogDoingAction = true;
			}
			else if (stDialog.gameState==ScreenManager.GameState.MENU) {
				showMessage("Saving...");
				stDialogDoingAction = true;
			}
			else if (stDialog.gameState==ScreenManager.GameState.DELETE) {
				// DELETE and SEND_LOG queue their action and return to PAUSED on the same call.
				stDialog.gameState = ScreenManager.GameState.PAUSED;
				actionToTake = actionsToTake.DELETE;

				Gdx.input.setInputProcessor(multiplexer);
			}
			else if (stDialog.gameState==ScreenManager.GameState.RESTORE) {
				actionToTake = actionsToTake.RESTORE;

				Gdx.input.setInputProcessor(multiplexer);
				stDialogDoingAction = true;
			}
			else if (stDialog.gameState==ScreenManager.GameState.SEND_LOG) {
				stDialog.gameState = ScreenManager.GameState.PAUSED;
				actionToTake = actionsToTake.SEND_LOG;

				Gdx.input.setInputProcessor(multiplexer);
			}
			else if (stDialog.showingCodeEntry) {
				if( ceDialog==null) {
					// On Android the code entry dialog gets the full settings height; elsewhere it
					// gets 60%.
					if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.ANDROID)
						ceDialog = new CodeEntryDialog((int)stDialogW, (int)(stDialogH*(1.00f)), library, stDialogScale *1.5f);
					else  ceDialog = new CodeEntryDialog((int)stDialogW, (int)(stDialogH*(0.60f)), library, stDialogScale *1.5f);
				}
				updateCodeEntryWindow();
			}

			// Runs every frame, so a visible confirm dialog always gets input through the
			// multiplexer, even where a branch above changed it.
			if (!confirmDialog.isVisible()) setStageAsInputProcessor();
			else Gdx.input.setInputProcessor(multiplexer);		
		}
		else {
			Log.i("CombatActivity", "kill Settings dialog. ");
			stDialog.closeDialog();
			closeMessage();

			if ((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY) != originalGraphicsQuality
					|| (Texture.TextureFilter) ScreenManager.getInstance().getSetting(GameSettings.settingNames.TEXTURE_FILTER) != originalTextureFilter
					|| (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.THICKEN_LINES) != originalThickenLines) {
				showMessage("Updating graphics ...");

				actionToTake = actionsToTake.UPDATE_GRAPHICS;
				library.changedGraphicsQuality = true;
			}
			gameFPS = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS);
			inverseGameFPS = 1.0f;

			setGameSpeed((float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED));
			Log.i("CombatActivity", "Game Speed set to " + (float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED));

			difficulty = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
			// Level 1 at difficulty 2 gives 0.01 * 1 * 100 = 1.0. Level 11 at difficulty 4 gives
			// 0.018 * 1.4 * 100 = 2.52, clamped to 2. Only the upper end is clamped.
			RANDOM_ENCOUNTER_CHANCE = (0.01f + 0.0008f * (characters.getExpeditionAverageLevel()-1f)) * (1f + 0.2f * (difficulty-2)) * 100f;
			if (RANDOM_ENCOUNTER_CHANCE>2f) RANDOM_ENCOUNTER_CHANCE=2f;

			library.playSound("click3");
			library.loadAllDLCAssets();

			ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
			Gdx.input.setInputProcessor(multiplexer);

			// Fonts are reloaded only when phone mode or the combat scale changed. The cached
			// values are updated first, so loadFonts sees the new ones.
			if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE) != phoneMode
				|| (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT) != universalScale) {
				phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
				universalScale = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT);
				loadFonts();
			}

			// Resizing comes after any font reload, so the layout uses the current fonts.
			resetScreenSize();
			resetScreenSizePostHUD();

			myTimer.stop();

			if(library.doingTutorial) {
				tipWindow.show();
			}
		}

	}

	public void updateDifficultySelectWindow() {
		if (dfDialog==null) return;

		if (!dfDialog.isVisible()) return;

		if (!dfDialog.wasSetUp()) {
			Log.i("CombatActivity", "setting up Difficulty Select Dialog.");

			dfDialog.markAsSetUp();

			Log.i("CombatActivity", "original difficulty=" +
					(int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY, false));
			// The original difficulty is logged, then difficulty is forced to 2 while the dialog
			// is open.
			ScreenManager.getInstance().setSetting(GameSettings.settingNames.DIFFICULTY, 2);

			setGameState(ScreenManager.GameState.PAUSED);

			setStageAsInputProcessor();

			dfDialog.showAndCenter(stage);
			myTimer.start();
			dfDialog.refreshDisplay();
		}

		if (!dfDialog.needToCloseDialog()) {
			stage.act(Gdx.graphics.getDeltaTime());
			stage.draw();
			dfDialog.update();

			if (!confirmDialog.isVisible()) setStageAsInputProcessor();
			else Gdx.input.setInputProcessor(multiplexer);

			if (dfDialog.needRefresh) dfDialog.refreshDisplay();
		}
		else {
			Log.i("CombatActivity", "kill Difficulty Select dialog. ");
			dfDialog.closeDialog();

			closeMessage();

			difficulty = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
			RANDOM_ENCOUNTER_CHANCE = (0.01f + 0.0008f * (characters.getExpeditionAverageLevel()-1f)) * (1f + 0.2f * (difficulty-2)) * 100f;
			if (RANDOM_ENCOUNTER_CHANCE>2f) RANDOM_ENCOUNTER_CHANCE=2f;

			// Saved immediately, so the choice is kept even if the game exits before a normal
			// save.
			ScreenManager.getInstance().setSetting(GameSettings.settingNames.ALREADY_SELECTED_DIFFICULTY, true);
			ScreenManager.getInstance().getGameLoader().saveSettings();
			library.playSound("click3");

			ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
			Gdx.input.setInputProcessor(multiplexer);
			resetScreenSize();
			resetScreenSizePostHUD();
			myTimer.stop();

		}

	}




}
