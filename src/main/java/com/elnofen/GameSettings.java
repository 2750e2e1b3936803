/*
 * Holds the game's saved preferences and purchase state, and serializes them with Kryo through
 * GameLoader's kWrite and kRead helpers. Most values are read and changed through getSetting and
 * the typed setSetting overloads, keyed by the settingNames enum. Registration, expansion packs
 * and DLC packs have their own methods, which save at once through GameLoader.saveSettings and
 * then raise needSettingsRefresh; doSettingsRefresh reports that flag and clears it. write emits
 * the fields in one fixed order, and read consumes the same order, taking each later group only
 * when gameBeingLoadedBuild is at least the build that added it, so the two methods must change
 * together.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;

/**
 * Kryo calls write and read instead of serializing fields itself, so a new field persists only if
 * both methods handle it, in matching positions.
 */
public class GameSettings implements KryoSerializable {
	private static final String TAG ="GameSettings";
	/**
	 * Bounds for universalScale. The Float setSetting overload stores any value without clamping
	 * to these, so callers must apply them.
	 */
	public final static float UNIVERSAL_SCALE_MIN=0.75f;
	public final static float UNIVERSAL_SCALE_MAX=4.0f;

	private Boolean muteMusic = false;
	private float musicLevel = 0.2f, soundLevel = 0.8f;
	private Boolean muteSound = false;
	private Boolean muteWalkSound = false;
	private float walkSoundLevel = 0.5f;
	private Boolean phoneMode = true;
	private String world = "E";
	private float responseFrequency=.35f;
	private Boolean smallMap = false;
	private float radarZoom = 1.0f;
	private int difficulty = 2;
    /**
     * -1 is the value clearGraphicsQuality restores, and it stays -1 when the loaded file supplies
     * none.
     */
    private int graphicsQuality = -1;
	private float gameSpeed = 25f;
	private float imageReductionScale = 1.0f;
	private float universalScale = 1.0f;
	private float universalScaleCombat = 1.0f;
	private int gameFPS = 30;

	private float xpScale = 1.0f;
	/**
	 * Both sizes stay at -1 until a file from build 16 or later is read or the int overload sets
	 * them.
	 */
	private int desktopScreenWidth = -1;
		private int desktopScreenHeight = -1;
	private Boolean desktopFullScreen = false;
	/**
	 * registered is saved and loaded, but isRegistered never returns it. setIsRegistered writes it
	 * only under BETA_RELEASE and writes actuallyRegistered otherwise.
	 */
	private Boolean registered = false;
	private Boolean expansionPass = false;
	private Boolean actuallyRegistered = false;
	private Boolean freezeMorale = false;
	/**
	 * One-shot flag set by flagSettingsRefresh and cleared by doSettingsRefresh. It is not
	 * serialized, so it holds only its initial false until something flags it.
	 */
	private Boolean needSettingsRefresh = false;
	private Boolean sawBetaTestingMessage = false;
	private Boolean showKeyboardShortcuts = true;
	private Boolean showPlacemarkers = true;
	private int improperCloseCounter = 0;
	private Boolean sawReviewGameMessage = false;
	/**
	 * An empty value makes settingsValid accept any game uniqueId.
	 */
	private String uniqueGameInstallId = "";
	private Boolean noShowImproperCloseMessage = false;
	private Boolean colorBlind = false;
	private Boolean nonCombatStaminaDrain = true;
	private Boolean oldSchool = false;
	private Boolean finalHitToKill = true;
    private Boolean autoSaveAfterCamp = true;
    private Boolean autoExpandCombatLog = true;
    private Boolean singleTapToMove = false;
	private Boolean thickenLines = false;
	/**
	 * Keeps 78 when the loaded file predates build 77, because read leaves it untouched then.
	 */
	private int lastReportedBuildVersion = 78;

	/**
	 * Saved by enum constant name. On load an empty name becomes Linear on desktop and Nearest
	 * elsewhere.
	 */
	private Texture.TextureFilter textureFilter = Texture.TextureFilter.Nearest;
	/**
	 * addExpansionPack stores designators upper-cased and addDLCPack stores SKUs lower-cased.
	 * Every lookup compares case-insensitively, so the case of a stored entry does not affect
	 * matching.
	 */
	private ArrayList<ExpansionRegistered> registeredExpansionPacks = new ArrayList<ExpansionRegistered>();
	private ArrayList<DLCContent> dlcContentPacks = new ArrayList<DLCContent>();


	/**
	 * Changes memory only. Unlike the pack and registration setters, it neither saves nor flags a
	 * refresh.
	 */
	public void clearGraphicsQuality() {
		graphicsQuality = -1;
	}

	/**
	 * Compares the game's uniqueId with the stored install ID. For example, game "abc" with stored
	 * "" gives true, stored "abc" gives true, stored "xyz" gives false, and game "" with stored
	 * "abc" gives false. Two empty values are valid.
	 */
	public Boolean settingsValid() {		// return true if library uniqueId (from game itself) matches the game settings unique ID
		String uniqueId = ScreenManager.getInstance().getGame().getUniqueId();
		Log.i(TAG,"game's uniqueId="+uniqueId);
		String settingsUniqueGameInstallId = (String)getSetting(GameSettings.settingNames.UNIQUE_GAME_INSTALL_ID);
		Log.i(TAG,"uniqueId set in game settings="+settingsUniqueGameInstallId);
		if(uniqueId.equals("") == false) {
			if(settingsUniqueGameInstallId.equals("") == false && settingsUniqueGameInstallId.equals(uniqueId) == false) {
				return false;
			}
		} else {    // uniqueId.equals("")
			if(settingsUniqueGameInstallId.equals("") == false) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Under BETA_RELEASE every caller sees itself as registered; otherwise only actuallyRegistered
	 * counts, and the registered field plays no part.
	 */
	public Boolean isRegistered() {
		if(ScreenManager.getInstance().getLibrary().BETA_RELEASE == true) {
			return true;
		} else {
			return actuallyRegistered;
		}
	}

	public Boolean hasExpansionPass() {
		return expansionPass;
	}

	/**
	 * Scans the list for a case-insensitive match. With no match and expansionPass set, it returns
	 * a new not-downloaded placeholder that is not added to the list; with no match and no pass,
	 * it returns null.
	 */
	public ExpansionRegistered getExpansionPack(String designator) {
		for(ExpansionRegistered expansionRegistered : registeredExpansionPacks) {
			if(expansionRegistered.designator.toUpperCase().equals(designator.toUpperCase())) {
				return expansionRegistered;
			}
		}
		if(expansionPass) {    // expansion pass: hand back a not-yet-downloaded placeholder
			ExpansionRegistered dummyExpansionPack = new ExpansionRegistered();
			dummyExpansionPack.designator = designator;
			dummyExpansionPack.downloaded = false;
			dummyExpansionPack.errorMessage = "";
			dummyExpansionPack.librariesLoaded = false;
			return dummyExpansionPack;
		}
		return null;
	}
	
	/**
	 * Updates the matching entry in place or creates a new one. The entry is appended only when
	 * the lookup returned null, so repeated calls for the same designator in any case do not add
	 * duplicates.
	 */
	public void addExpansionPack(String designator,Boolean downloaded)  {
		Log.i(TAG,"addExpansionPack()");
		Boolean originalNotFound = false;
		ExpansionRegistered tempEP = getExpansionPack(designator);
		if(tempEP == null) {
			originalNotFound = true;
			Log.i(TAG,"didn't find original");
			tempEP = new ExpansionRegistered();
		}
		
		tempEP.designator = designator.toUpperCase();
		tempEP.downloaded = downloaded;
		if(originalNotFound) {
			registeredExpansionPacks.add(tempEP);
		}
		// Runs after the entry is updated so the save sees the new state, and the refresh flag is
		// raised last.
		ScreenManager.getInstance().getGameLoader().saveSettings();
		flagSettingsRefresh();
	}

	/**
	 * Beta builds and the expansion pass count every designator as registered. Otherwise any
	 * stored entry counts, whether or not it is downloaded.
	 */
	public Boolean isExpansionPackRegistered(String designator) {
		if(ScreenManager.getInstance().getLibrary().BETA_RELEASE == true) {
			return true;
		} else if(expansionPass == true) {
			return true;
		}
		for(ExpansionRegistered expansionRegistered : registeredExpansionPacks) {
			if(expansionRegistered.designator.toUpperCase().equals(designator.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * No beta or pass shortcut here: only a stored entry with downloaded true gives true, and an
	 * unknown designator gives false.
	 */
	public Boolean isExpansionPackDownloaded(String designator) {
		for(ExpansionRegistered expansionRegistered : registeredExpansionPacks) {
			if(expansionRegistered.designator.toUpperCase().equals(designator.toUpperCase())) {
				return expansionRegistered.downloaded;
			}
		}
		return false;
	}
	
	/**
	 * Returns "" for an unknown designator. Entries rebuilt by read start with "" because
	 * errorMessage is not serialized.
	 */
	public String expansionPackErrorMessage(String designator) {
		for(ExpansionRegistered expansionRegistered : registeredExpansionPacks) {
			if(expansionRegistered.designator.toUpperCase().equals(designator.toUpperCase())) {
				return expansionRegistered.errorMessage;
			}
		}
		return "";
	}
	
	/**
	 * Leaves expansionPass untouched, so isExpansionPackRegistered can still return true after the
	 * list is emptied.
	 */
	public void clearExpansionPacks() {
		registeredExpansionPacks.clear();
		ScreenManager.getInstance().getGameLoader().saveSettings();
		flagSettingsRefresh();
	}
	
	/**
	 * The value goes to registered in beta builds and to actuallyRegistered otherwise; the change
	 * is then saved and a refresh flagged.
	 */
	public void setIsRegistered(Boolean value) {
		if(ScreenManager.getInstance().getLibrary().BETA_RELEASE == true) {
			registered = value;
		} else {
			actuallyRegistered = value;
		}
		ScreenManager.getInstance().getGameLoader().saveSettings();
		flagSettingsRefresh();
	}
	public void setExpansionPass(Boolean value) {
		expansionPass = value;
		ScreenManager.getInstance().getGameLoader().saveSettings();
		flagSettingsRefresh();
	}

	/**
	 * Returns the live list, so a caller's edits change the saved state directly, without the save
	 * and refresh that the add and clear methods perform.
	 */
	public ArrayList<DLCContent> getDLCContentPacks() {
		return dlcContentPacks;
	}

	/**
	 * Case-insensitive scan by SKU; returns null when nothing matches. There is no placeholder
	 * case as there is for expansions.
	 */
	public DLCContent getDLCPack(String sku) {
		for(DLCContent dlcContent : dlcContentPacks) {
			if(dlcContent.sku.toLowerCase().equals(sku.toLowerCase())) {
				return dlcContent;
			}
		}
		return null;
	}

	/**
	 * Updates or appends in the same way as addExpansionPack, but also records where the pack came
	 * from. The entry keeps the SKU lower-cased, while downloadDLC receives the SKU as passed.
	 */
	public void addDLCPack(String sku,Boolean downloaded,dlcSources dlcSource,Boolean killFlag)  {
		Log.i(TAG,"addDLCPack("+sku+")");
		Boolean originalNotFound = false;
		DLCContent tempDLC = getDLCPack(sku);
		if(tempDLC == null) {
			originalNotFound = true;
			Log.i(TAG,"didn't find original");
			tempDLC = new DLCContent();
		}

		tempDLC.sku = sku.toLowerCase();
		tempDLC.downloaded = downloaded;
		tempDLC.dlcSource = dlcSource;
		if(originalNotFound) {
			dlcContentPacks.add(tempDLC);
		}
		// When killFlag is true, a download is started only for non-Steam sources, and it is
		// started before the settings are saved.
		if(killFlag == true) {
			if(tempDLC.dlcSource != dlcSources.STEAM) {    		// not using this for steam sources
				ScreenManager.getInstance().getLibrary().downloadDLC(sku);
			}
		}
		ScreenManager.getInstance().getGameLoader().saveSettings();
		flagSettingsRefresh();
	}

	/**
	 * Unlike expansion packs, beta builds and the expansion pass give no shortcut: only a stored
	 * entry counts.
	 */
	public Boolean isDLCPackRegistered(String sku) {
		for(DLCContent dlcContent : dlcContentPacks) {
			if(dlcContent.sku.toLowerCase().equals(sku.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public Boolean isDLCPackDownloaded(String sku) {
		for(DLCContent dlcContent : dlcContentPacks) {
			if(dlcContent.sku.toLowerCase().equals(sku.toLowerCase())) {
				return dlcContent.downloaded;
			}
		}
		return false;
	}

	/**
	 * Returns "" for an unknown SKU; as with expansions, errorMessage is not persisted.
	 */
	public String dlcPackErrorMessage(String sku) {
		for(DLCContent dlcContent : dlcContentPacks) {
			if(dlcContent.sku.toLowerCase().equals(sku.toLowerCase())) {
				return dlcContent.errorMessage;
			}
		}
		return "";
	}

	public void clearDLCPacks() {
		dlcContentPacks.clear();
		ScreenManager.getInstance().getGameLoader().saveSettings();
		flagSettingsRefresh();
	}



	/**
	 * Consumes the flag. After one flagSettingsRefresh, the first call returns true and clears it,
	 * and later calls return false until the flag is raised again.
	 */
	public Boolean doSettingsRefresh() {
		if(needSettingsRefresh == true) {
			needSettingsRefresh = false;
			return true;
		} else {
			return false;
		}
	}

	public void flagSettingsRefresh() {
		needSettingsRefresh = true;
	}




	/**
	 * Returns the field boxed as Object, so callers cast it to the stored type, as settingsValid
	 * does with String. Names with no case here, such as FONT_SCALER, fall out of the switch and
	 * yield null.
	 */
	public Object getSetting(settingNames settingName) {
		switch(settingName) {
		case MUTE_MUSIC:
			return muteMusic;
        case MUTE_WALK_SOUND:
            return muteWalkSound;
		case MUTE_SOUND:
			return muteSound;
        case WORLD:
			return world;
		case RADAR_ZOOM:
			return radarZoom;
		case DIFFICULTY:
			return difficulty;
		case MUSIC_VOLUME:
			return musicLevel;
        case SOUND_VOLUME:
            return soundLevel;
        case WALK_SOUND_VOLUME:
            return walkSoundLevel;
        case PHONE_MODE:
			return phoneMode;
        case FREEZE_MORALE:
            return freezeMorale;
		case SMALL_MAP:
			return smallMap;
		case RESPONSE_FREQUENCY:
			return responseFrequency;
		case UNIVERSAL_SCALE: 
			return universalScale;
		case UNIVERSAL_SCALE_COMBAT:
			return universalScaleCombat;
		case GAME_SPEED:
			return gameSpeed;
		case IMAGE_REDUCTION_SCALE:
			return imageReductionScale;
		case SAW_BETA_TESTING_MESSAGE:
			return sawBetaTestingMessage;
		case SAW_REVIEW_GAME_MESSAGE:
			return sawReviewGameMessage;
		case DESKTOP_FULL_SCREEN:
			return desktopFullScreen;
		case DESKTOP_SCREEN_HEIGHT:
			return desktopScreenHeight;
		case DESKTOP_SCREEN_WIDTH:
			return desktopScreenWidth;
		case UNIQUE_GAME_INSTALL_ID:
			return uniqueGameInstallId;
		case SHOW_KEYBOARD_SHORTCUTS:
			return showKeyboardShortcuts;
		case SHOW_PLACEMARKERS:
			return showPlacemarkers;
		case IMPROPER_CLOSE_COUNTER:
			return improperCloseCounter;
        case NO_SHOW_IMPROPER_CLOSE_MESSAGE:
            return noShowImproperCloseMessage;
		case COLORBLIND_MODE:
            return colorBlind;
		case NONCOMBAT_STAMINA_DRAIN:
			return nonCombatStaminaDrain;
        case XP_SCALE:
            return xpScale;
		case AUTOSAVE_AFTER_CAMP:
			return autoSaveAfterCamp;
		case AUTOEXPAND_COMBAT_LOG:
			return autoExpandCombatLog;
		case GAME_FPS:
			return gameFPS;
		case GRAPHICS_QUALITY:
			return graphicsQuality;
		case OLDSCHOOL_MODE:
			return oldSchool;
		case FINAL_HIT_TO_KILL:
			return finalHitToKill;
		case SINGLE_TAP_TO_MOVE:
			return singleTapToMove;
		case TEXTURE_FILTER:
			return textureFilter;
		case THICKEN_LINES:
			return thickenLines;
		case LAST_REPORTED_BUILD_VERSION:
			return lastReportedBuildVersion;
		}
		return null;
	}



	/**
	 * Each overload handles only the names whose field has its parameter type. Passing a name to
	 * the wrong overload matches no case and changes nothing; for example, setSetting(DIFFICULTY,
	 * true) leaves difficulty as it was.
	 */
	public void setSetting(settingNames settingName,Boolean newValue) {
		switch(settingName) {
		case MUTE_MUSIC:
			muteMusic = newValue;
			break;
		case MUTE_SOUND:
			muteSound = newValue;
			break;
        case MUTE_WALK_SOUND:
            muteWalkSound = newValue;
            break;
        case PHONE_MODE:
			phoneMode = newValue;
			break;
		case SMALL_MAP:
			smallMap = newValue;
			break;
		case FREEZE_MORALE:
			freezeMorale = newValue;
			break;
		case SAW_BETA_TESTING_MESSAGE:
			sawBetaTestingMessage = newValue;
			break;
		case SAW_REVIEW_GAME_MESSAGE:
			sawReviewGameMessage = newValue;
			break;
		case DESKTOP_FULL_SCREEN:
			desktopFullScreen = newValue;
			break;
		case SHOW_KEYBOARD_SHORTCUTS:
			showKeyboardShortcuts = newValue;
			break;
		case SHOW_PLACEMARKERS:
			showPlacemarkers = newValue;
			break;
        case NO_SHOW_IMPROPER_CLOSE_MESSAGE:
            noShowImproperCloseMessage = newValue;
            break;
        case COLORBLIND_MODE:
			colorBlind = newValue;
            break;
		case NONCOMBAT_STAMINA_DRAIN:
			nonCombatStaminaDrain = newValue;
			break;
		case OLDSCHOOL_MODE:
			oldSchool = newValue;
			break;
		case FINAL_HIT_TO_KILL:
			finalHitToKill = newValue;
			break;
		case AUTOSAVE_AFTER_CAMP:
			autoSaveAfterCamp = newValue;
			break;
		case AUTOEXPAND_COMBAT_LOG:
			autoExpandCombatLog = newValue;
			break;
		case SINGLE_TAP_TO_MOVE:
			singleTapToMove = newValue;
			break;
		case THICKEN_LINES:
			thickenLines = newValue;
			break;
		}
	}

	/**
	 * Only WORLD and UNIQUE_GAME_INSTALL_ID are string settings; any other name is ignored.
	 */
	public void setSetting(settingNames settingName,String newValue) {
		switch(settingName) {
			case WORLD:
				world = newValue;
				break;
			case UNIQUE_GAME_INSTALL_ID:
				uniqueGameInstallId = newValue;
				break;
		}
	}

	/**
	 * Only TEXTURE_FILTER is accepted here.
	 */
	public void setSetting(settingNames settingName,Texture.TextureFilter newValue) {
		switch(settingName) {
			case TEXTURE_FILTER:
				textureFilter = newValue;
				break;
		}
	}

	/**
	 * Takes a boxed Float, so a float literal such as 0.5f resolves here, while an int literal
	 * resolves to the int overload instead.
	 */
	public void setSetting(settingNames settingName,Float newValue) {
		switch(settingName) {
		case RESPONSE_FREQUENCY:
			responseFrequency = newValue;
			break;
		case RADAR_ZOOM:
			radarZoom = newValue;
			break;
		case UNIVERSAL_SCALE: 
			universalScale = newValue;
			break;
		case UNIVERSAL_SCALE_COMBAT:
			universalScaleCombat = newValue;
			break;
		case GAME_SPEED:
			gameSpeed = newValue;
			break;
		case IMAGE_REDUCTION_SCALE:
			imageReductionScale = newValue;
			break;
		case MUSIC_VOLUME:
			musicLevel = newValue;
			break;
		case SOUND_VOLUME:
			soundLevel = newValue;
			break;
		case WALK_SOUND_VOLUME:
			walkSoundLevel = newValue;
			break;
		case XP_SCALE:
			xpScale = newValue;
			break;
		}
	}
	
	/**
	 * DIFFICULTY uses return rather than break. Since nothing follows the switch, the effect is
	 * the same, and it logs the old and new values.
	 */
	public void setSetting (settingNames settingName, int newValue) {
		switch(settingName) {
		case DESKTOP_SCREEN_HEIGHT:
			desktopScreenHeight = newValue;
			break;
		case DESKTOP_SCREEN_WIDTH:
			desktopScreenWidth = newValue;
			break;
		case IMPROPER_CLOSE_COUNTER:
			improperCloseCounter = newValue;
			break;
		case GAME_FPS:
			gameFPS = newValue;
			break;
		case DIFFICULTY:
			Log.i(TAG,"global setSetting(DIFFICULTY): original="+difficulty);
			difficulty = newValue;
			Log.i(TAG,"global setSetting(DIFFICULTY): new="+difficulty);
			return;
		case GRAPHICS_QUALITY:
			graphicsQuality = newValue;
			break;
		case LAST_REPORTED_BUILD_VERSION:
			lastReportedBuildVersion = newValue;
			break;
		}
	}






	/**
	 * Keys used only in memory. write and read never store these names or ordinals, so reordering
	 * them does not affect saved files.
	 */
	public enum settingNames {
		MUTE_MUSIC,
		MUTE_SOUND,
		MUTE_WALK_SOUND,
		MUSIC_VOLUME,
		SOUND_VOLUME,
		WALK_SOUND_VOLUME,
		RESPONSE_FREQUENCY,
		RADAR_ZOOM,
		WORLD,
		DIFFICULTY,
		GRAPHICS_QUALITY,
		IMAGE_REDUCTION_SCALE,
		PHONE_MODE,
		UNIVERSAL_SCALE,
		UNIVERSAL_SCALE_COMBAT,
		SMALL_MAP,
		GAME_SPEED,	
		SAW_BETA_TESTING_MESSAGE,
		SAW_REVIEW_GAME_MESSAGE,
		FONT_SCALER,
		DESKTOP_SCREEN_HEIGHT,
		DESKTOP_SCREEN_WIDTH,
		DESKTOP_FULL_SCREEN,
		UNIQUE_GAME_INSTALL_ID,
		SHOW_KEYBOARD_SHORTCUTS,
		SHOW_PLACEMARKERS,
		IMPROPER_CLOSE_COUNTER,
		NO_SHOW_IMPROPER_CLOSE_MESSAGE,
		COLORBLIND_MODE,
		NONCOMBAT_STAMINA_DRAIN,
		OLDSCHOOL_MODE,
		FINAL_HIT_TO_KILL,
        XP_SCALE,
		FREEZE_MORALE,
		AUTOSAVE_AFTER_CAMP,
		AUTOEXPAND_COMBAT_LOG,
		GAME_FPS,
		SINGLE_TAP_TO_MOVE,
		TEXTURE_FILTER,
		THICKEN_LINES,
		LAST_REPORTED_BUILD_VERSION,
		ALREADY_SELECTED_DIFFICULTY
	}

	/**
	 * Package-private, so code outside this package cannot construct settings directly. The field
	 * initializers supply every default before read overwrites what the file contains.
	 */
	GameSettings() {}

	/**
	 * The order of writes is the file format. Each value must sit at the position where read
	 * expects it, including the build-gated groups, or every later field is read misaligned.
	 */
	@Override
	public void write(Kryo kryo, Output output) {
		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

		// Any exception is logged and exported through the library error log. Values written
		// before the failure remain in the output.
		try{
			gameLoader.kWriteBoolean(output,muteMusic);
			gameLoader.kWriteBoolean(output,muteSound);
			gameLoader.kWriteString(output, world);
			gameLoader.kWriteFloat(output,radarZoom);
			gameLoader.kWriteInt(output, difficulty);
            gameLoader.kWriteInt(output,graphicsQuality);

			gameLoader.kWriteFloat(output,musicLevel);
			Log.i(TAG,"saved musicLevel: "+musicLevel);
			gameLoader.kWriteFloat(output,soundLevel);
			Log.i(TAG,"saved soundLevel: "+soundLevel);

			gameLoader.kWriteBoolean(output,phoneMode);
			gameLoader.kWriteFloat(output,gameSpeed);
			// registered follows gameSpeed to match read, which takes it after gameSpeed for
			// builds 12 and later.
			gameLoader.kWriteBoolean(output,registered);
			gameLoader.kWriteBoolean(output,sawBetaTestingMessage);
			gameLoader.kWriteBoolean(output,desktopFullScreen);
			gameLoader.kWriteInt(output,desktopScreenHeight);
			gameLoader.kWriteInt(output,desktopScreenWidth);
			gameLoader.kWriteString(output,uniqueGameInstallId);
			gameLoader.kWriteBoolean(output,showKeyboardShortcuts);
			Log.i(TAG,"# expansion packs: "+registeredExpansionPacks.size());
			// The count comes first so read knows how many designator and downloaded pairs follow.
			// librariesLoaded and errorMessage are not written.
			gameLoader.kWriteInt(output,registeredExpansionPacks.size());
			for(ExpansionRegistered tempER : registeredExpansionPacks) {
				Log.i(TAG,"   expansion pack "+tempER.designator);
				gameLoader.kWriteString(output,tempER.designator);
				gameLoader.kWriteBoolean(output,tempER.downloaded);
			}

			gameLoader.kWriteFloat(output,responseFrequency);
			gameLoader.kWriteBoolean(output,smallMap);
			gameLoader.kWriteInt(output, improperCloseCounter);
            gameLoader.kWriteBoolean(output, noShowImproperCloseMessage);
			gameLoader.kWriteBoolean(output,actuallyRegistered);
			Log.i(TAG,"# dlc packs: "+dlcContentPacks.size());
			gameLoader.kWriteInt(output,dlcContentPacks.size());
			for(DLCContent tempDLC : dlcContentPacks) {
				Log.i(TAG,"   dlc pack "+tempDLC.sku);
				gameLoader.kWriteString(output,tempDLC.sku);
				// A null source is stored as "". On load, read replaces "" with a source derived
				// from the platform.
				if(tempDLC.dlcSource == null) {
					gameLoader.kWriteString(output, "");
				} else {
					gameLoader.kWriteString(output, tempDLC.dlcSource.toString());
				}
				gameLoader.kWriteBoolean(output,tempDLC.downloaded);
			}
			gameLoader.kWriteBoolean(output,colorBlind);
			gameLoader.kWriteBoolean(output,nonCombatStaminaDrain);
			gameLoader.kWriteBoolean(output,oldSchool);
			gameLoader.kWriteBoolean(output,finalHitToKill);
			gameLoader.kWriteBoolean(output,freezeMorale);
			gameLoader.kWriteFloat(output,imageReductionScale);
			gameLoader.kWriteBoolean(output,autoSaveAfterCamp);
			gameLoader.kWriteBoolean(output,autoExpandCombatLog);
			gameLoader.kWriteInt(output,gameFPS);
			gameLoader.kWriteBoolean(output,singleTapToMove);
			// An enum's toString gives the constant name, which read turns back with valueOf.
			gameLoader.kWriteString(output,textureFilter.toString());
			gameLoader.kWriteBoolean(output,thickenLines);
			gameLoader.kWriteFloat(output,universalScale);
			gameLoader.kWriteBoolean(output,showPlacemarkers);
			gameLoader.kWriteBoolean(output,sawReviewGameMessage);
			gameLoader.kWriteFloat(output,universalScaleCombat);
			gameLoader.kWriteBoolean(output,muteWalkSound);
			gameLoader.kWriteFloat(output,walkSoundLevel);
			Log.i(TAG,"saved walkSoundLevel: "+walkSoundLevel);
			gameLoader.kWriteInt(output,lastReportedBuildVersion);
		}  catch(Exception e) {
			Log.i(TAG,"Error: "+e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
	}

	/**
	 * Reads the ungated first group, then each later group only if the file's build is at least
	 * the build that introduced it. Fields a file lacks keep their initializer defaults.
	 */
	@Override
	public void read(Kryo kryo, Input input) {
		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		Boolean errorToDisplay = false;
		Log.i(TAG,"Loading GameSettings build="+ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild);

		// These fields have been present in files from every build, so they are read without any
		// build check.
		try {
			muteMusic = gameLoader.kReadBoolean(input);
			muteSound = gameLoader.kReadBoolean(input);
			world = gameLoader.kReadString(input);
			radarZoom = gameLoader.kReadFloat(input);
			difficulty = gameLoader.kReadInt(input);
            graphicsQuality = gameLoader.kReadInt(input);
			musicLevel = gameLoader.kReadFloat(input);
			Log.i(TAG,"loaded musicLevel: "+musicLevel);
            soundLevel = gameLoader.kReadFloat(input);
			Log.i(TAG,"loaded soundLevel: "+soundLevel);
			phoneMode = gameLoader.kReadBoolean(input);
		} catch (Exception e) {
			if(errorToDisplay == false) {
				errorToDisplay = true;
				Log.i(TAG,"GameSettings Error: "+e);
				ScreenManager.getInstance().getLibrary().exportErrorLog(e);
				ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.LIBRARY_LOAD_ERROR,"Did not properly load the Settings file ... "+e,e.getStackTrace());
			}
			return;
		}		
		
		// fields added in later builds
		try {
			// The thresholds must match the position of each group in write. For example, a
			// build-20 file supplies the expansion list but not responseFrequency.
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=7) {
				gameSpeed = gameLoader.kReadFloat(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=12) {
				registered = gameLoader.kReadBoolean(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=13) {
				sawBetaTestingMessage = gameLoader.kReadBoolean(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=16) {
				desktopFullScreen= gameLoader.kReadBoolean(input);
				desktopScreenHeight = gameLoader.kReadInt(input);
				desktopScreenWidth = gameLoader.kReadInt(input);
				uniqueGameInstallId = gameLoader.kReadString(input);			
				showKeyboardShortcuts = gameLoader.kReadBoolean(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=19) {
				// The list is cleared before reading, so loading into an object that already holds
				// entries does not duplicate them.
				registeredExpansionPacks.clear();
				int numberRegistered = gameLoader.kReadInt(input);
				for(int tempInt=0;tempInt<numberRegistered;tempInt++) {
					ExpansionRegistered tempER = new ExpansionRegistered();
					tempER.designator = gameLoader.kReadString(input);
					tempER.downloaded = gameLoader.kReadBoolean(input);
					registeredExpansionPacks.add(tempER);
				}
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 22) {
				responseFrequency = gameLoader.kReadFloat(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 28) {
				smallMap = gameLoader.kReadBoolean(input);
				improperCloseCounter = gameLoader.kReadInt(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 30) {
				noShowImproperCloseMessage = gameLoader.kReadBoolean(input);
				actuallyRegistered = gameLoader.kReadBoolean(input);
				dlcContentPacks.clear();
				int numberRegistered = gameLoader.kReadInt(input);
				Log.i(TAG,"# DLC packs: "+numberRegistered);
				for(int tempInt=0;tempInt<numberRegistered;tempInt++) {
					DLCContent tempDLC = new DLCContent();
					tempDLC.sku = gameLoader.kReadString(input);
					Log.i(TAG,"   dlc pack "+tempDLC.sku);
					// A stored source name is decoded with valueOf, and an unrecognised name makes
					// it throw, which ends the reading of later fields. An empty name becomes
					// GOOGLE on Android, STEAM when the game uses Steam, and KEY otherwise.
					String encodedDLCSource = gameLoader.kReadString(input);
					if(encodedDLCSource.equals("") == false) {
						tempDLC.dlcSource = dlcSources.valueOf(encodedDLCSource);
					} else {
						// no stored source: derive it from the platform
						if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
							tempDLC.dlcSource = dlcSources.GOOGLE;
						} else {
							if(ScreenManager.getInstance().getGame().isUsingSteam() == true) {
								tempDLC.dlcSource = dlcSources.STEAM;
							} else {
								tempDLC.dlcSource = dlcSources.KEY;
							}
						}
					}
					tempDLC.downloaded = gameLoader.kReadBoolean(input);
					dlcContentPacks.add(tempDLC);
				}
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 44) {
				colorBlind = gameLoader.kReadBoolean(input);
				nonCombatStaminaDrain = gameLoader.kReadBoolean(input);
				oldSchool = gameLoader.kReadBoolean(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 45) {
				finalHitToKill = gameLoader.kReadBoolean(input);
				freezeMorale = gameLoader.kReadBoolean(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 48) {
				imageReductionScale = gameLoader.kReadFloat(input);
				Log.i(TAG,"loaded imageReductionScale: "+imageReductionScale);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 52) {
				autoSaveAfterCamp = gameLoader.kReadBoolean(input);
				autoExpandCombatLog = gameLoader.kReadBoolean(input);
				gameFPS = gameLoader.kReadInt(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 55) {
				singleTapToMove = gameLoader.kReadBoolean(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 57) {
				// An empty name falls back by platform, as for DLC sources: Linear on desktop and
				// Nearest on other platforms.
				String tempTextureFilter = gameLoader.kReadString(input);
				if(tempTextureFilter.equals("") == false) {
					textureFilter = Texture.TextureFilter.valueOf(tempTextureFilter);
				} else {
					if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
						textureFilter = Texture.TextureFilter.Linear;
					} else {
						textureFilter = Texture.TextureFilter.Nearest;
					}
				}
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >=59) {
				thickenLines = gameLoader.kReadBoolean(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 66) {
				universalScale = gameLoader.kReadFloat(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 68) {
				showPlacemarkers = gameLoader.kReadBoolean(input);
				Log.i(TAG,"read in showPlacemarkers="+showPlacemarkers);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 71) {
				sawReviewGameMessage = gameLoader.kReadBoolean(input);
			}
			// Files from before build 75 carry no combat scale, so one is derived from the current
			// window width.
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 75) {
				universalScaleCombat = gameLoader.kReadFloat(input);
			} else {
				// older settings: pick a combat scale from the desktop screen width
				float width = Gdx.app.getGraphics().getWidth();
				if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
					universalScaleCombat = 1.25f;
					if(width > 2000 ) {
						universalScaleCombat = (width-1920f)*0.0009375001f+1.25f;
					}
				}
			}
			// The walk-sound mute and volume were added together, so both are read under the same
			// threshold.
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 76) {
				muteWalkSound = gameLoader.kReadBoolean(input);
				walkSoundLevel = gameLoader.kReadFloat(input);
			}
			if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 77) {
				lastReportedBuildVersion = gameLoader.kReadInt(input);
			}
			switch(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Inner, non-static class, so each instance belongs to a GameSettings. Only designator and
	 * downloaded are persisted; librariesLoaded and errorMessage reset to defaults on load.
	 */
	public class ExpansionRegistered {
		String designator;
		Boolean downloaded = false;
		Boolean librariesLoaded = false;
		String errorMessage = "";
	}

	/**
	 * Only sku, dlcSource and downloaded are persisted. A null dlcSource is saved as "" and
	 * restored from the platform.
	 */
	public class DLCContent {
		String sku;
		dlcSources dlcSource;
		Boolean downloaded = false;
		Boolean librariesLoaded = false;
		String errorMessage = "";
	}

	/**
	 * Saved by constant name and restored with valueOf, so renaming a constant stops existing
	 * files from decoding it.
	 */
	public enum dlcSources {
		GOOGLE,
		STEAM,
		KEY;
	}
}
