package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.elnofen.ScreenManager.GameState;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * Screen that runs play: it loads and saves the session and moves the game between states, and it
 * is itself written to and read from the save with Kryo.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private ObjectList objects;
	private GridSelectionStack selectionStack;
	private CalloutWindow tipWindow;
	private Boolean dontRender = preRendered;
	int difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
	private float RANDOM_ENCOUNTER_CHANCE = 0.0F;
	private Boolean revealByRoom;
	private Boolean dayTimerPaused;
	private float uiScale;
	public ObjectItem currentObjectItem;
	private ActiveEffectsList activeEffects;
	public HistoryLogObject historyLog;
	SettingsDialog stDialog;
	private float lastAutoSaveTime;
	Boolean combatMode;
	private Boolean tipWindowRefreshed;
	private GameControl myGameControl;
	private CharacterList characters;
	Library library;

	// This screen is used when the game is being played.
	// It displays the world the party is in and controls
	// the hero party.
	public enum confirmTypes {NOTHING,RETURN_TO_TOWN,DISPLAY_MESSAGE,DISPLAY_FATAL_ERROR, 
		DELETE_SAVE_FILE, SAVE_BEFORE_EXIT, RESTORE_FROM_BACKUP,QUIT_TUTORIAL,
		GENERATE_NEW_WORLD,NOTIFIED_GATE_ENABLED,EXIT_DEMO,MAIN_MENU};
	
	public void setGameState(GameState newState) {
		// A null request is treated as RUNNING.
		if (newState == null) newState = GameState.RUNNING;
		// This guard stops a loop when ERROR is requested while already in ERROR, for example when
		// handleError() runs again during error handling.
		if (newState == GameState.ERROR && ScreenManager.getInstance().getGameState() == GameState.ERROR) return;
		Log.i("CombatActivity", "*** SET GAMESTATE TO " + newState + "***", true);
		
		GameLoader loader = ScreenManager.getInstance().getGameLoader();
		String folderName = loader.getLastLoadedGameFolder();
		
		switch (newState) {
		case LOADING:
			Log.i("CombatActivity","gameState="+newState.toString(),true);
			
			// An empty folder name means no game has been loaded, so there is nothing to restore.
			if (folderName.equals("")) {
				ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
				return;
			}
			
			//see if we are loading a valid game
			if (loader.getSavedGameMode () != GameControl.gameModes.ERROR) {
				Log.i("CombatActivity", "***STARTING LOADING GAME***");
				
				//load library
				loader.loadLibrary(folderName,library,"");
				// After each step a fatal problem stops the load. A non-fatal one is shown to the
				// player and cleared, and loading goes on.
				if (checkErrorState()) {handleError();return;};
				
				//load characters
				characters = loader.loadCharacterList(folderName,"","");
				if (checkErrorState()) {handleError();return;};
				assignRandomMovementCycles();
				ScreenManager.getInstance().setCharacterList(characters);
				library.checkForItemsToBeClaimed();
				
				//load NPCs
				library.setNPCs(loader.loadCharacterList(folderName,"npc_",""));
				if (checkErrorState()) { handleError(); return; };
				
				//load combat window
				loadCombatActivity(folderName,"");
				if (checkErrorState()) {handleError();return;};
				setGameSpeed((Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED));
				
				loader.postLoadRoutines(historyLog,selectionStack,library,characters,uiScale);
				
				Log.i("CombatActivity", "***DONE LOADING GAME***");
				
				//remember the folder of the last loaded game
				loader.setLastLoadedGame(folderName);
				
				loader.updateSavedGameList();
				
				ScreenManager.getInstance().setGameState(GameState.RUNNING);
				
				myGameControl.gameMode = loader.getSavedGameMode();
				// A save with no game mode resumes in town.
				if (myGameControl.gameMode == null) {
					ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
				} else if (myGameControl.gameMode == GameControl.gameModes.RESUME_TOWN) {
					ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
				} else if (myGameControl.gameMode == GameControl.gameModes.RESUME_COMBAT) {
					ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_MAP);	
				} else if (myGameControl.gameMode == GameControl.gameModes.GAME_OVER) {
					ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);	
				} else {
					ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.INVALID_SAVE_GAME, "Invalid game mode of '"+myGameControl.gameMode.toString()+"'.",null);
					ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);			
				}				
				
			} else {
				//no valid game data, exit with error
				Log.i("CombatActivity","***ERROR LOADING GAME***");
				ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
				return;
			}
					
			// Both loading and saving reset the auto-save counter to 300.
			lastAutoSaveTime = 300.0F;
			closeMessage();
			dayTimerPaused = true;
			if (library.doingTutorial) {
				tipWindowRefreshed = true;
				if (tipWindow != null) tipWindow.hide();
			}
			break;
		case SAVING:
			Log.i("CombatActivity","gameState="+newState.toString(),true);
			Long startTime = TimeUtils.millis();
			ScreenManager.getInstance().setGameState(GameState.SAVING);
			SavedGame savedGame;
			// A session that has no folder yet gets a new random folder and a new SavedGame entry.
			if (folderName.equals("")) {
				folderName = UUID.randomUUID().toString();
				savedGame = new SavedGame(folderName);
			} else {
				savedGame = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(folderName);
			}
			savedGame.updateCharacters(characters.getPlayers());		
			
			Log.i("CombatActivity", "***STARTING SAVING GAME***");		
			myGameControl.gameMode = GameControl.gameModes.RESUME_COMBAT;
			
			//save character list
			ScreenManager.getInstance().setCharacterList(characters);
			ScreenManager.getInstance().getGameLoader().saveGame(folderName,"",library.changedGraphicsQuality);
			if (checkErrorState()) {handleError();return;};
			// This flag is cleared only after saveGame() succeeds. An early return on error leaves
			// it set, so the next save passes it again.
			library.changedGraphicsQuality = false;
			
			//register the saved game if in tutorial
			if (library.doingTutorial) {
				ScreenManager.getInstance().getGameLoader().addSavedGame(savedGame, true);
				ScreenManager.getInstance().getGameLoader().updateSavedGameList();
			}
			
			//save combat activity
			ScreenManager.getInstance().getGameLoader().saveCombatActivity(folderName,"",this);
			if (checkErrorState()) {handleError();return;};
						
			//update saved game file listings out on the disk
			ScreenManager.getInstance().getGameLoader().addSavedGame(savedGame, true);
			ScreenManager.getInstance().getGameLoader().updateSavedGameList();
			
			//update game control file to show that we are in combat 
			myGameControl.gameMode = GameControl.gameModes.RESUME_COMBAT;
			ScreenManager.getInstance().getGameLoader().saveGameControl(folderName, "", myGameControl);
				
			Log.i("CombatActivity", "***DONE SAVING GAME***");
			Log.i("CombatActivity", "Total Save Time " + (TimeUtils.timeSinceMillis(startTime)) + "ms");
			
			//write the settings to disk
			ScreenManager.getInstance().getGameLoader().saveSettings();		
			
			//we may have been saving the game to exit the game, so check before switching back to combat activity
			if (ScreenManager.getInstance().getGame().getExitGameFlag()) {
				Gdx.app.exit();
				return;
			}
			
			closeMessage();
			lastAutoSaveTime = 300.0F;
			ScreenManager.getInstance().setGameState(GameState.RUNNING);
			break;
		case RUNNING:
			Log.i("CombatActivity","gameState="+newState.toString(),true);
			ScreenManager.getInstance().setGameState(GameState.RUNNING);
			break;	
		case GAME_OVER:
			Log.i("CombatActivity","gameState="+newState.toString(),true);			
			ScreenManager.getInstance().setGameState(GameState.GAME_OVER);
			
			if (folderName.equals("")) {
				folderName = UUID.randomUUID().toString();
				savedGame = new SavedGame(folderName);
			} else {
				savedGame = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(folderName);
			}
			savedGame.updateCharacters(characters.getPlayers());
			ScreenManager.getInstance().getGameLoader().updateSavedGameList();
			
			Log.i("CombatActivity", "***STARTING GAME CONTROL UPDATE***");	
			
			myGameControl.gameMode = GameControl.gameModes.GAME_OVER;
			ScreenManager.getInstance().getGameLoader().saveGameControl(folderName, "", myGameControl);
			if (checkErrorState()) {handleError();return;};

			ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
			break;
		case ERROR:
			Log.i("CombatActivity","gameState="+newState.toString(),true);
			ScreenManager.getInstance().setGameState(GameState.ERROR);
			this.pause();
			myGameControl.gameMode = GameControl.gameModes.ERROR;
			ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);	
			
			break;		
		case PAUSED:
			// PAUSED toggles between PAUSED and RUNNING. Any other current state is left
			// unchanged.
			if (ScreenManager.getInstance().getGameState() == GameState.PAUSED) {
				ScreenManager.getInstance().setGameState(GameState.RUNNING);
			} else if (ScreenManager.getInstance().getGameState() == GameState.RUNNING) {
				ScreenManager.getInstance().setGameState(GameState.PAUSED);
			}
			break;
		case MENU:
			Log.i("CombatActivity","gameState="+newState.toString(),true);
			
			// A new folder is always saved. An existing one is skipped only when the settings
			// dialog has already saved it.
			boolean doSave = true;
			if (folderName.equals("")) {
				folderName = UUID.randomUUID().toString();
				savedGame = new SavedGame(folderName);
			} else {
				savedGame = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(folderName);
				//don't save again if the settings dialog already saved the game
				if (stDialog != null && stDialog.alreadySaved) doSave = false;
			}
			
			if (doSave) {
				savedGame.updateCharacters(characters.getPlayers());
						
				Log.i("CombatActivity", "***STARTING SAVING GAME***");		
				myGameControl.gameMode = GameControl.gameModes.RESUME_COMBAT;
				
				//save character list
				ScreenManager.getInstance().getGameLoader().saveGame(folderName,"",library.changedGraphicsQuality);
				if (checkErrorState()) {handleError();return;};
				library.changedGraphicsQuality = false;
				
				//save combat activity
				ScreenManager.getInstance().getGameLoader().saveCombatActivity(folderName,"",this);
				if (checkErrorState()) {handleError();return;};
							
				//update saved game file listings out on the disk
				ScreenManager.getInstance().getGameLoader().addSavedGame(savedGame, true);
				ScreenManager.getInstance().getGameLoader().updateSavedGameList();
				
				//update game control file to show that we are in combat 
				myGameControl.gameMode = GameControl.gameModes.RESUME_COMBAT;
				ScreenManager.getInstance().getGameLoader().saveGameControl(folderName, "", myGameControl);
					
				Log.i("CombatActivity", "***DONE SAVING GAME***");				
			}
				
			// This is set before leaving for the main menu.
			dontRender = true;
						
			ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
			break;
		default:
			ScreenManager.getInstance().setGameState(GameState.RUNNING);
			break;
		}
	}
	
	/**
	 * A fatal problem returns true and stays recorded so that handleError() can act on it. A
	 * non-fatal problem is shown, cleared and reported as false, so the caller continues.
	 */
	public Boolean checkErrorState() {
		if (ScreenManager.getInstance().hadProblem(true)) { 
			Log.i("CombatActivity", "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
			Log.i("CombatActivity", ScreenManager.getInstance().getProblemDetails());
			return true;
		} else if (ScreenManager.getInstance().hadProblem(false)) {
			Log.i("CombatActivity", "*** GAME HAD ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
			Log.i("CombatActivity", ScreenManager.getInstance().getProblemDetails());
			showConfirmDialog("There was a problem during "+ScreenManager.getInstance().getProblemType().toString()+":\n"+ScreenManager.getInstance().getProblemDetails(),ConfirmDialog.widthTypes.WIDE,confirmTypes.DISPLAY_MESSAGE,true);
			ScreenManager.getInstance().clearProblemState();
			return false;
		}
		return false;
	}
	
	/**
	 * This records the given problem first, so the ERROR path and the dialog both read these
	 * values from ScreenManager.
	 */
	public void handleError(Boolean fatal, ScreenManager.Problems problemType, String details, StackTraceElement[] stackTrace) {
		ScreenManager.getInstance().setProblemState(fatal, problemType, details, stackTrace);
		if (fatal) { 
			Log.i("CombatActivity", "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
			Log.i("CombatActivity", ScreenManager.getInstance().getProblemDetails());
			setGameState(GameState.ERROR);					
		} else {
			Log.i("CombatActivity", "*** GAME HAD ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
			Log.i("CombatActivity", ScreenManager.getInstance().getProblemDetails());
			showConfirmDialog("There was a problem during "+problemType.toString()+":\n"+details,ConfirmDialog.widthTypes.WIDE,confirmTypes.DISPLAY_MESSAGE,true);
			ScreenManager.getInstance().clearProblemState();

		}		
	}

	/**
	 * This acts on the problem that is already recorded. When it is called after checkErrorState()
	 * returned true, only a fatal problem can remain, so this leads to ERROR.
	 */
	public void handleError() {
		if (ScreenManager.getInstance().hadProblem(true)) { 
			Log.i("CombatActivity", "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
			Log.i("CombatActivity", ScreenManager.getInstance().getProblemDetails());
			setGameState(GameState.ERROR);		
			return;
		} else if (ScreenManager.getInstance().hadProblem(false)) {
			Log.i("CombatActivity", "*** GAME HAD ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
			Log.i("CombatActivity", ScreenManager.getInstance().getProblemDetails());
			showConfirmDialog("There was a problem during "+ScreenManager.getInstance().getProblemType().toString()+":\n"+ScreenManager.getInstance().getProblemDetails(),ConfirmDialog.widthTypes.WIDE,confirmTypes.DISPLAY_MESSAGE,true);
			ScreenManager.getInstance().clearProblemState();
		}		
	}
	
	/**
	 * The float goes through its decimal string so that rounding works on the printed digits. For
	 * example, round(1.25f, 1) gives 1.3 with HALF_UP. A negative place count throws.
	 */
	private static float round(float d, int decimalPlace) {
	    if (decimalPlace < 0) throw new IllegalArgumentException();
	    BigDecimal bd = new BigDecimal(Double.toString(d));
	    bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
	    return (float) bd.doubleValue();
	}
	
	/**
	 * The axis with the larger distance decides the result. Equal distances, including the same
	 * cell, fall to the x test. The result is true when the target is not at a greater coordinate
	 * on that axis. For example, (5,2) to (3,1) has x dominant and 5 > 3, so it returns true.
	 */
	public Boolean getFlipToTarget(int cellX, int cellY, int targetCellX, int targetCellY) {
		
		int xDiff = Math.abs(cellX - targetCellX);
		int yDiff = Math.abs(cellY - targetCellY);
		
		if (xDiff == yDiff) {
			
			if (cellX < targetCellX) {
				return false;
			} else {
				return true;
			}
			
		} else if (Math.abs(cellX - targetCellX) > Math.abs(cellY - targetCellY)) {

			if (cellX < targetCellX) {
				return false;
			} else {
				return true;
			}

		} else {

			if (cellY < targetCellY) {
				return false;
			} else {
				return true;
			}

		}
		
		
	}
	
	/**
	 * This reads two files from the save folder: the combat activity and then the objects. Any
	 * exception records a fatal WORLD_LOAD_ERROR and returns false.
	 */
	public Boolean loadCombatActivity(String folderName, String sessionName) {
		try {
			Kryo k = new KryoWrapper();
			GameLoader loader = ScreenManager.getInstance().getGameLoader();
			String fileName = "data\\saved_games\\" + folderName + "\\combatactivity" + sessionName + ".bin";
			Log.i("CombatActivity","Reading CombatActivity from " + fileName);
			FileHandle file = Gdx.files.local(fileName);
			Input input = new Input(file.read());
			// The header is a type string, then version, build, save date and one further string,
			// and then the body.
			String fileType = loader.kReadString(input);
			
			Log.i("CombatActivity","type: " + fileType);
			if (!fileType.equals("IDC CombatActivity Save File")) {
				Log.i("CombatActivity","Invalid file type: " + fileType);
				input.close();
				return false;
			}
			
			Log.i("CombatActivity","version: " + parseFloat(input.readString()));
			int buildNumber = parseInt(input.readString());
			Log.i("CombatActivity","build: " + buildNumber);
			// The build number is stored before read() is called.
			ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = buildNumber;
			Log.i("CombatActivity","save date: " + input.readString());
			Log.i("CombatActivity",input.readString());
						
			read(k,input);
			input.close();
			
			// Difficulty is read again here rather than kept from construction, so the value in
			// effect at load time is used.
			difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
			// Encounter chance grows with party level and difficulty. At average level 1 and
			// difficulty 2 it is (0*.0008+.01)*(0*.2+1)*100 = 1.0. At level 11 and difficulty 4 it
			// is 0.018*1.4*100 = 2.52, which is then capped to 2. Each difficulty step below 2
			// takes 20% off.
			RANDOM_ENCOUNTER_CHANCE = ((characters.getExpeditionAverageLevel() - 1) * .0008f + .01f) * ((difficulty-2)*.2f +1) * 100;

			if (RANDOM_ENCOUNTER_CHANCE > 2) {
				RANDOM_ENCOUNTER_CHANCE = 2;
			}
			// A party whose main player is still level 1 never gets random encounters.
			if (characters.getMainPlayer().stats.level == 1) RANDOM_ENCOUNTER_CHANCE = 0;
			
			// Outside combat, formation slots are renumbered 0..n-1 in the order the characters
			// are sorted.
			if (!combatMode) {				
				int i = 0;
				for (CharacterRenderer player : characters.getCharactersSorted(false,selectionStack,activeEffects,revealByRoom)) {
					player.formationOrder = i;
					i++;
				}			
			}
			
		} catch (Exception e) {
			Log.i("CombatActivity","loadCombatActivity() from save file Error: " + e);
			for (StackTraceElement line : e.getStackTrace()) {
				Log.i("CombatActivity",line.toString());
			}			
			ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.WORLD_LOAD_ERROR,
					"Did not properly load the World ... " + e, e.getStackTrace());
			return false;
		}
		
		try {
			Kryo k = new KryoWrapper();
			GameLoader loader = ScreenManager.getInstance().getGameLoader();
			String fileName = "data\\saved_games\\" + folderName + "\\objects" + sessionName + ".bin";
			Log.i("CombatActivity","Reading Objects from " + fileName);
			FileHandle file = Gdx.files.local(fileName);
			Input input = new Input(file.read());
			String fileType = loader.kReadString(input);
			
			if (!fileType.equals("IDC Objects Save File")) {
				Log.i("CombatActivity","Invalid file type: " + fileType);
				input.close();
				return false;
			}

			float fileVersion = parseFloat(input.readString());
			Log.i("CombatActivity","version: " + fileVersion);
			// The objects file version is kept on the loader as the version of the game being
			// loaded.
			ScreenManager.getInstance().getGameLoader().gameBeingLoadedVersion = fileVersion;
			Log.i("CombatActivity","build: " + parseInt(input.readString()));
			Log.i("CombatActivity","save date: " + input.readString());
			// This header string is read only to skip it.
			input.readString();
			
			String currentObjectId = loader.kReadString(input);
			// The list is cleared so that loading again does not duplicate objects.
			if (objects == null) objects = new ObjectList();
			objects.clear();
			int size = loader.kReadInt(input);

			ObjectItem newItem;
			Log.i("CombatActivity","" + size + " objects");
			Log.i("CombatActivity","=========================== LOADING OBJECTS =========================");
			for (int i=0;i<size;i++) {
				newItem = k.readObjectOrNull(input, ObjectItem.class);
				String propValues = "   reading object #" + i + " ";
				if (newItem.isContainer) propValues += "(C) ";
				propValues += "x=" + newItem.gridX + " y=" + newItem.gridY + " ";
				if (newItem.getMapTile(library) != null) propValues += "mapTile=" + newItem.getMapTileName(library) + " ";
				if (newItem.item != null) propValues += "libraryId=" + newItem.item.getLibraryId() + " item=" + newItem.item.getName() + " ";
				Log.i("CombatActivity",propValues);
				objects.addObject(newItem);
			}
			
			input.close();	
			
			//point currentObjectItem at the selected object
			if (!currentObjectId.equals("")) {
				currentObjectItem = objects.getObjectItem(currentObjectId);
			}
			
			// Containers are linked only after every object has been read, so links can point to
			// objects that come later in the file.
			for (ObjectItem obj : objects.getObjects()) {
				obj.linkContainer(objects);
			}
			
		} catch (Exception e) {
			Log.i("CombatActivity","loadCombatActivity() reading objects Error: " + e);
			for (StackTraceElement line : e.getStackTrace()) {
				Log.i("CombatActivity",line.toString());
			}
			ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.WORLD_LOAD_ERROR,
					"Did not properly load the Objects list ... " + e, e.getStackTrace());
			return false;
		}
		
		return true;
	}
	
	/**
	 * An unparsable value is logged and read as 0 instead of aborting the load.
	 */
	public Float parseFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			Log.i("CombatActivity","error parsing '" + value + "' as a Float: " + e.toString());
		}
		return (float) 0.0;
	}
	
	/**
	 * An unparsable value is logged and read as 0 instead of aborting the load.
	 */
	public int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			Log.i("CombatActivity","error parsing '" + value + "' as a Int: " + e.toString());
		}
		return (int) 0;
	}
	

}
