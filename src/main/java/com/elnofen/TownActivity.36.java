package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Town screen whose state is saved through Kryo as a flat sequence of values that write emits and
 * read consumes in the same order.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	/**
	 * Saved and restored by constant name through toString and valueOf, so constants may be added
	 * or reordered but not renamed.
	 */
	public enum SkyType {
		BLUE, BLUE1, BLUE2,
		RAIN,
		CLOUDS, CLOUDS1, CLOUDS2, CLOUDS3,
		NIGHT, NIGHT1, NIGHT2, NIGHT3, NIGHT4,
		NORTHERN_LIGHTS
	};

	Library library;

	private Boolean tipWindowRefreshed;
	private Boolean loadedGame;
	
	private int tutorialIndex;
	
	private Boolean waitScreen;
	private Boolean didFirstWaitPass;
	private String waitTitle;
	private String waitMessage;
	private float waitCounter;
	
	private int firstJobToDisplay;
	
	private float pauseCountdown;
	private Boolean pauseAction;
	
	private int lootPlayerDeduction;
	private int lootPlayerShare;
	private int lootShare;
	
	int lightningIndex;

	int soundCountdown;
	String effectSoundName;
	String ambientSoundName;
	long effectSoundId;
	long ambientSoundId;
	int effectSoundFreq;
	int effectSoundVariants;

	Boolean useEffectCountdown;
	
	Boolean rain, snow, ltsnow, mud, moon;
	
	String lastNewsCharacterUID;

	private Boolean btnMenuEnabled;
	private Boolean btnMenuSelected;
	
	private Boolean btnNewsEnabled;
	private Boolean btnNewsSelected;
	
	private Boolean btnTimeEnabled;
	private Boolean btnTimeSelected;

	private Boolean btnLevelUpSelected;
	private Boolean btnLevelUpVisible;

	private Boolean btnBackEnabled;
	private Boolean btnBackSelected;
	private Boolean btnBackVisible;
	private Boolean btnBuyEnabled;
	private Boolean btnBuySelected;
	private Boolean btnBuyVisible;

	private Boolean btnHouseEnabled;
	private Boolean btnHouseSelected;
	private Boolean btnHouseVisible;

	private Boolean btnRepairEnabled;
	private Boolean btnRepairSelected;
	private Boolean btnRepairVisible;
	
	private Boolean btnChestEnabled;
	private Boolean btnChestSelected;
	private Boolean btnChestVisible;
	private Boolean btnDLCChestEnabled;
	private Boolean btnDLCChestSelected;
	private Boolean btnDLCChestVisible;

	private Boolean btnRoomsEnabled;
	private Boolean btnRoomsSelected;
	private Boolean btnRoomsVisible;

	private Boolean btnJobsEnabled;
	private Boolean btnJobsSelected;
	private Boolean btnJobsVisible;
	
	private Boolean btnAlmsEnabled;
	private Boolean btnAlmsSelected;
	private Boolean btnAlmsVisible;
	
	private Boolean btnProceedEnabled;
	private Boolean btnProceedSelected;
	private Boolean btnProceedVisible;

	private Boolean btnUpEnabled;
	private Boolean btnUpSelected;
	private Boolean btnUpVisible;
	private Boolean btnDownEnabled;
	private Boolean btnDownSelected;
	private Boolean btnDownVisible;

	private String toolTip;

	private int movementOrderPicSelected;
	private int movementOrderPickX;
	private int movementOrderPickY;
	
	Building selectedBuilding;
	Building currentBuilding;
	
	String selectedBuildingName, currentBuildingName;
	
	Boolean buildingSetUp;

	SkyType currentSky ;
	
	float ambientLighting ;

	float weatherOffset;
	
	float timerCountdown;
	
	float moonX, moonY;
	float moonSize;
	int moonPhase;
	
	int totalCost;
	
	private actions pendingAction;
	UUID pendingCharacterId;
	
	int pendingALIIndex;
	
	int numRooms;
	int panelHeight;
	
	int hourCounter;
	float elapsedTime;
	
	//crone vars
	int croneNumMonthsLeft;
	int croneAppearCountdown;
	String cronePaymentDescription;
	String cronePaymentDescription1;
	
	ArrayList <News> newsLog;

	/**
	 * Builds a shader from the game's vertex and fragment sources. It throws
	 * IllegalArgumentException carrying the compile log instead of returning a program that failed
	 * to compile.
	 */
	public static ShaderProgram createDefaultShader () {
		final String vertexShader = ScreenManager.getInstance().getGame().getVertexShader();

		final String fragmentShader = ScreenManager.getInstance().getGame().getFragmentShader();

		ShaderProgram program = new ShaderProgram(vertexShader, fragmentShader);
		if (!program.isCompiled()) throw new IllegalArgumentException("Error compiling shader: " + program.getLog());
		return program;
	}

	/**
	 * Fields are written by position with no names, so read must take exactly the same types in
	 * exactly the same order. Any change here needs the matching change in read. On any exception
	 * the error is logged and exported but not rethrown, and the output stops after the last field
	 * written.
	 */
	@Override
	public void write(Kryo kryo, Output output) {

		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

		try {
			Log.i("TownActivity", "Writing TownActivity to file...");

			gameLoader.kWriteBoolean(output, tipWindowRefreshed);
			gameLoader.kWriteBoolean(output, loadedGame);
			gameLoader.kWriteInt(output, tutorialIndex);
			
			gameLoader.kWriteBoolean(output, waitScreen);
			gameLoader.kWriteBoolean(output, didFirstWaitPass);
			gameLoader.kWriteString(output, waitTitle);
			gameLoader.kWriteString(output, waitMessage);
			gameLoader.kWriteFloat(output, waitCounter);
			gameLoader.kWriteInt(output, firstJobToDisplay);
			gameLoader.kWriteFloat(output, pauseCountdown);
			gameLoader.kWriteBoolean(output, pauseAction);
			gameLoader.kWriteInt(output, lootPlayerDeduction);
			gameLoader.kWriteInt(output, lootPlayerShare);
			gameLoader.kWriteInt(output, lootShare);
			gameLoader.kWriteInt(output, lightningIndex);
			gameLoader.kWriteInt(output, soundCountdown);
			gameLoader.kWriteString(output, effectSoundName);
			gameLoader.kWriteString(output, ambientSoundName);
			gameLoader.kWriteLong(output, effectSoundId);

			gameLoader.kWriteLong(output, ambientSoundId);
			gameLoader.kWriteInt(output, effectSoundFreq);
			gameLoader.kWriteInt(output, effectSoundVariants);
			gameLoader.kWriteBoolean(output, useEffectCountdown);
			gameLoader.kWriteString(output, lastNewsCharacterUID);
			gameLoader.kWriteBoolean(output, rain);
			gameLoader.kWriteBoolean(output, snow);
			gameLoader.kWriteBoolean(output, ltsnow);
			gameLoader.kWriteBoolean(output, mud);
			gameLoader.kWriteBoolean(output, moon);
			gameLoader.kWriteBoolean(output, btnMenuEnabled);
			gameLoader.kWriteBoolean(output, btnMenuSelected);
			gameLoader.kWriteBoolean(output, btnNewsEnabled);
			gameLoader.kWriteBoolean(output, btnNewsSelected);
			gameLoader.kWriteBoolean(output, btnTimeEnabled);
			gameLoader.kWriteBoolean(output, btnTimeSelected);
			gameLoader.kWriteBoolean(output, btnLevelUpSelected);
			gameLoader.kWriteBoolean(output, btnLevelUpVisible);
			gameLoader.kWriteBoolean(output, btnBackEnabled);
			gameLoader.kWriteBoolean(output, btnBackSelected);
			gameLoader.kWriteBoolean(output, btnBackVisible);
			gameLoader.kWriteBoolean(output, btnBuyEnabled);
			gameLoader.kWriteBoolean(output, btnBuySelected);
			gameLoader.kWriteBoolean(output, btnBuyVisible);
			gameLoader.kWriteBoolean(output, btnHouseEnabled);
			gameLoader.kWriteBoolean(output, btnHouseSelected);
			gameLoader.kWriteBoolean(output, btnHouseVisible);
			gameLoader.kWriteBoolean(output, btnRepairEnabled);
			gameLoader.kWriteBoolean(output, btnRepairSelected);
			gameLoader.kWriteBoolean(output, btnRepairVisible);
			gameLoader.kWriteBoolean(output, btnRoomsEnabled);
			gameLoader.kWriteBoolean(output, btnRoomsSelected);
			gameLoader.kWriteBoolean(output, btnRoomsVisible);
			gameLoader.kWriteBoolean(output, btnJobsEnabled);
			gameLoader.kWriteBoolean(output, btnJobsSelected);
			gameLoader.kWriteBoolean(output, btnJobsVisible);
			// Second write of btnRepairVisible. Read takes a value at the same position, so
			// removing either one shifts every later field.
			gameLoader.kWriteBoolean(output, btnRepairVisible);
			gameLoader.kWriteBoolean(output, btnAlmsEnabled);
			gameLoader.kWriteBoolean(output, btnAlmsSelected);
			gameLoader.kWriteBoolean(output, btnAlmsVisible);
			gameLoader.kWriteBoolean(output, btnProceedEnabled);
			gameLoader.kWriteBoolean(output, btnProceedSelected);
			gameLoader.kWriteBoolean(output, btnProceedVisible);
			gameLoader.kWriteBoolean(output, btnUpEnabled);
			gameLoader.kWriteBoolean(output, btnUpSelected);
			gameLoader.kWriteBoolean(output, btnUpVisible);
			gameLoader.kWriteBoolean(output, btnDownEnabled);
			gameLoader.kWriteBoolean(output, btnDownSelected);
			gameLoader.kWriteBoolean(output, btnDownVisible);
			gameLoader.kWriteString(output, toolTip);
			gameLoader.kWriteInt(output, movementOrderPicSelected);
			gameLoader.kWriteInt(output, movementOrderPickX);
			gameLoader.kWriteInt(output, movementOrderPickY);

			// A null building is saved as an empty string, which read treats as absent.
			if (selectedBuilding == null) gameLoader.kWriteString(output, "");
			else gameLoader.kWriteString(output, selectedBuilding.name);

			if (currentBuilding == null) gameLoader.kWriteString(output, "");
			else gameLoader.kWriteString(output, currentBuilding.name);

			// currentSky and pendingAction must be non-null here. toString on null throws, and the
			// write stops at this field.
			gameLoader.kWriteString(output, currentSky.toString());
			gameLoader.kWriteFloat(output, ambientLighting);
			gameLoader.kWriteFloat(output, weatherOffset);
			gameLoader.kWriteFloat(output, timerCountdown);
			gameLoader.kWriteFloat(output, moonX);
			gameLoader.kWriteFloat(output, moonY);
			gameLoader.kWriteFloat(output, moonSize);
			gameLoader.kWriteInt(output, moonPhase);
			gameLoader.kWriteInt(output, totalCost);

			gameLoader.kWriteString(output, pendingAction.toString());
			if (pendingCharacterId == null) gameLoader.kWriteString(output, "");
			else gameLoader.kWriteString(output, pendingCharacterId.toString());
			gameLoader.kWriteInt(output, pendingALIIndex);
			gameLoader.kWriteInt(output, numRooms);
			gameLoader.kWriteInt(output, panelHeight);
			gameLoader.kWriteInt(output, hourCounter);
			gameLoader.kWriteFloat(output, elapsedTime);
			
			gameLoader.kWriteInt(output, newsLog.size());

			for (News news : newsLog) {
				kryo.writeObjectOrNull(output, news, News.class);
			}

			// Sentinel that read compares after the news list. A mismatch means reader and writer
			// disagree on the fields before it. New fields go only after this point, each group
			// under a build check in read, so saves from older builds still load.
			gameLoader.kWriteString(output, "check");
			
			//add Build 22 vars at end of save file
			gameLoader.kWriteBoolean(output, btnChestEnabled);
			gameLoader.kWriteBoolean(output, btnChestSelected);
			gameLoader.kWriteBoolean(output, btnChestVisible);

			//add Build 30 vars at end of save file
			gameLoader.kWriteBoolean(output, btnDLCChestEnabled);
			gameLoader.kWriteBoolean(output, btnDLCChestSelected);
			gameLoader.kWriteBoolean(output, btnDLCChestVisible);

			//add Build 79 vars at end of save file
			gameLoader.kWriteInt(output, croneAppearCountdown);
			gameLoader.kWriteInt(output, croneNumMonthsLeft);
			gameLoader.kWriteString(output, cronePaymentDescription);
			gameLoader.kWriteString(output, cronePaymentDescription1);

		}
		catch (Exception e) {
			Log.i("TownActivity", "Error: "+e);

			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
	}
	
	/**
	 * Reads fields in the order write emits them. stage names the current group, so a failure
	 * before loadOK is reported with where it stopped. Fields read before a failure keep their new
	 * values and the rest keep their old ones.
	 */
	@Override
	public void read(Kryo kryo, Input input) {
		String stage = "";

		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

		Boolean loadOK = false;

		Log.i("TownActivity", "Reading TownActivity from file...");

		try {
			// Reset before anything is read, so it is false even if the load fails part way.
			buildingSetUp = false;

			stage = "first variable set";
			tipWindowRefreshed = gameLoader.kReadBoolean(input);
			//read to keep the stream aligned; the value is not restored
			gameLoader.kReadBoolean(input);
			tutorialIndex = gameLoader.kReadInt(input);
			
			waitScreen = gameLoader.kReadBoolean(input);
			didFirstWaitPass = gameLoader.kReadBoolean(input);
			//read to keep the stream aligned; the values are not restored
			gameLoader.kReadString(input);
			gameLoader.kReadString(input);
			waitCounter = gameLoader.kReadFloat(input);
			firstJobToDisplay = gameLoader.kReadInt(input);
			pauseCountdown = gameLoader.kReadFloat(input);
			pauseAction = gameLoader.kReadBoolean(input);
			lootPlayerDeduction = gameLoader.kReadInt(input);
			lootPlayerShare = gameLoader.kReadInt(input);
			lootShare = gameLoader.kReadInt(input);
			lightningIndex = gameLoader.kReadInt(input);
			soundCountdown = gameLoader.kReadInt(input);
			effectSoundName = gameLoader.kReadString(input);
			ambientSoundName = gameLoader.kReadString(input);
			effectSoundId = gameLoader.kReadLong(input);
			ambientSoundId = gameLoader.kReadLong(input);

			stage = "second variable set";
			effectSoundFreq = gameLoader.kReadInt(input);
			effectSoundVariants = gameLoader.kReadInt(input);
			useEffectCountdown = gameLoader.kReadBoolean(input);
			lastNewsCharacterUID = gameLoader.kReadString(input);
			rain = gameLoader.kReadBoolean(input);
			snow = gameLoader.kReadBoolean(input);
			ltsnow = gameLoader.kReadBoolean(input);
			mud = gameLoader.kReadBoolean(input);
			moon = gameLoader.kReadBoolean(input);
			btnMenuEnabled = gameLoader.kReadBoolean(input);
			btnMenuSelected = gameLoader.kReadBoolean(input);
			btnNewsEnabled = gameLoader.kReadBoolean(input);
			btnNewsSelected = gameLoader.kReadBoolean(input);
			btnTimeEnabled = gameLoader.kReadBoolean(input);
			btnTimeSelected = gameLoader.kReadBoolean(input);
			btnLevelUpSelected = gameLoader.kReadBoolean(input);
			btnLevelUpVisible = gameLoader.kReadBoolean(input);
			btnBackEnabled = gameLoader.kReadBoolean(input);
			btnBackSelected = gameLoader.kReadBoolean(input);
			btnBackVisible = gameLoader.kReadBoolean(input);
			btnBuyEnabled = gameLoader.kReadBoolean(input);
			btnBuySelected = gameLoader.kReadBoolean(input);
			btnBuyVisible = gameLoader.kReadBoolean(input);
			btnHouseEnabled = gameLoader.kReadBoolean(input);
			btnHouseSelected = gameLoader.kReadBoolean(input);
			btnHouseVisible = gameLoader.kReadBoolean(input);
			btnRepairEnabled = gameLoader.kReadBoolean(input);
			btnRepairSelected = gameLoader.kReadBoolean(input);
			btnRepairVisible = gameLoader.kReadBoolean(input);
			btnRoomsEnabled = gameLoader.kReadBoolean(input);
			btnRoomsSelected = gameLoader.kReadBoolean(input);
			btnRoomsVisible = gameLoader.kReadBoolean(input);
			btnJobsEnabled = gameLoader.kReadBoolean(input);
			btnJobsSelected = gameLoader.kReadBoolean(input);
			btnJobsVisible = gameLoader.kReadBoolean(input);
			// Matches the second btnRepairVisible write. This value replaces the one read earlier.
			btnRepairVisible = gameLoader.kReadBoolean(input);
			btnAlmsEnabled = gameLoader.kReadBoolean(input);
			btnAlmsSelected = gameLoader.kReadBoolean(input);
			btnAlmsVisible = gameLoader.kReadBoolean(input);
			btnProceedEnabled = gameLoader.kReadBoolean(input);
			btnProceedSelected = gameLoader.kReadBoolean(input);
			btnProceedVisible = gameLoader.kReadBoolean(input);
			btnUpEnabled = gameLoader.kReadBoolean(input);
			btnUpSelected = gameLoader.kReadBoolean(input);
			btnUpVisible = gameLoader.kReadBoolean(input);
			btnDownEnabled = gameLoader.kReadBoolean(input);
			btnDownSelected = gameLoader.kReadBoolean(input);
			btnDownVisible = gameLoader.kReadBoolean(input);
			
			stage = "movement variables";
			toolTip = gameLoader.kReadString(input);
			movementOrderPicSelected = gameLoader.kReadInt(input);
			movementOrderPickX = gameLoader.kReadInt(input);
			movementOrderPickY = gameLoader.kReadInt(input);

			stage = "selected building";
			selectedBuildingName = gameLoader.kReadString(input);
			// An empty name leaves selectedBuilding unchanged rather than setting it to null. The
			// lookup goes through library, which must already be set when read runs.
			if (!selectedBuildingName.equals("")) selectedBuilding = getBuildingByName(library.getBuildingsByZOrder(), selectedBuildingName);
			
			stage = "current building";
			currentBuildingName = gameLoader.kReadString(input);
			// Same rule as selectedBuilding: an empty name keeps the current value.
			if (!currentBuildingName.equals("")) currentBuilding = getBuildingByName(library.getBuildingsByZOrder(), currentBuildingName);

			stage = "sky";
			String sSkyType = gameLoader.kReadString(input);
			// An empty name gives a null sky. An unknown name makes valueOf throw
			// IllegalArgumentException, reported with stage "sky".
			if (!sSkyType.equals("")) currentSky = SkyType.valueOf(sSkyType); else  currentSky = null;

			stage = "lighting";
			ambientLighting = gameLoader.kReadFloat(input);
			weatherOffset = gameLoader.kReadFloat(input);
			
			timerCountdown = gameLoader.kReadFloat(input);

			stage = "moonphase";
			moonX = gameLoader.kReadFloat(input);
			moonY = gameLoader.kReadFloat(input);
			moonSize = gameLoader.kReadFloat(input);
			moonPhase = gameLoader.kReadInt(input);
			totalCost = gameLoader.kReadInt(input);
			
			stage = "fourth variable set";
			String sActions = gameLoader.kReadString(input);
			
			// An empty name falls back to NOTHING. An unknown name throws and is reported at this
			// stage.
			if (!sActions.equals("")) pendingAction = actions.valueOf(sActions);
			else pendingAction = actions.NOTHING;

			String UUIDstring = gameLoader.kReadString(input);
			// A malformed string makes fromString throw, and the load is reported at stage "fourth
			// variable set".
			if (!UUIDstring.equals("")) pendingCharacterId = UUID.fromString(UUIDstring);
			else pendingCharacterId = null;

			pendingALIIndex = gameLoader.kReadInt(input);
			numRooms = gameLoader.kReadInt(input);
			panelHeight = gameLoader.kReadInt(input);
			hourCounter = gameLoader.kReadInt(input);
			elapsedTime = gameLoader.kReadFloat(input);
			
			stage = "news";
			int newsListSize;
			// Cleared first so loaded items replace the current log instead of being added after
			// it.
			clearNewsLog();
			newsListSize = gameLoader.kReadInt(input);
			Log.i("TownActivity", newsListSize + " news items");

			for (int i = 0; i < newsListSize; i++) {
				// Entries may be null because write uses writeObjectOrNull. They are added to
				// newsLog as read.
				News news = kryo.readObjectOrNull(input, News.class);
				newsLog.add(news);
			}

			String checkString = gameLoader.kReadString(input);
			// A mismatch flags TOWN_LOAD_ERROR, but loading continues and loadOK is still set.
			if (!checkString.equals("check")) {
				ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.TOWN_LOAD_ERROR,
						"Did not properly load the Town ('check' value not aligned)", null );
			}

			// Set before the build-gated tail. An exception from here on is swallowed with no log
			// and no problem state, and any tail fields not yet read keep their current values.
			loadOK = true;

			//loading Build 22 vars at end of save file
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 22) {
				stage = "Build 22 variables";
				// Read only for saves from build 22 or later. Older saves end before these fields,
				// which then keep their current values.
				btnChestEnabled = gameLoader.kReadBoolean(input);
				btnChestSelected = gameLoader.kReadBoolean(input);
				btnChestVisible = gameLoader.kReadBoolean(input);
			}

			//loading Build 30 vars at end of save file
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 30) {
				// Build 30 or later only. This group does not update stage.
				btnDLCChestEnabled = gameLoader.kReadBoolean(input);
				btnDLCChestSelected = gameLoader.kReadBoolean(input);
				btnDLCChestVisible = gameLoader.kReadBoolean(input);
			}

			//loading Build 79 vars at end of save file
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 79) {
				stage = "Build 79 variables";
				// Build 79 or later only. Order must match the last block in write.
				croneAppearCountdown = gameLoader.kReadInt(input);
				croneNumMonthsLeft = gameLoader.kReadInt(input);
				cronePaymentDescription = gameLoader.kReadString(input);
				cronePaymentDescription1 = gameLoader.kReadString(input);
			}
		}
		catch (Exception e) {
			if (!loadOK) {
				Log.i("TownActivity", "Error: " + e);

				ScreenManager.getInstance().getLibrary().exportErrorLog(e);
				ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.TOWN_LOAD_ERROR,
						"Did not properly load the Town (" + stage + ") ... " + e, e.getStackTrace());
			}

		}
	} 

}
