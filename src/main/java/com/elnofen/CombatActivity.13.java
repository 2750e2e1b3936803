package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{
	int campCenterX;
	int campCenterY;

	int campfireX;
	int campfireY;

	int numCampers;
	int[] camperX;
	int[] camperY;

	int[] tentX;
	int[] tentY;

	float watchCountdown;
	float restedBonusCountdown;

	String campfireId;
	String[][] campTentId;

	Boolean oldCampStillExists;

	float campStartMins;
	float campStartDay;

	Library library;
	private CharacterList characters;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	private Boolean drawingHighlightLayer;
	private GridSelectionStack selectionStack;
	private ObjectList objects;
	private Boolean recalcLighting;
	private int day;
	private int dayMinutes;
	private Boolean revealByRoom;
	private ActiveEffectsList activeEffects;
	Boolean campMode;
	Boolean createdUITooltips;
	private Boolean triggerSave;

	public void startCamping(int x, int y)
	{
		Log.i("CombatActivity", "startCamping(" + x + "," + y + ")");
		library.gaveMessageAboutCampSpot = true;
		library.gaveMessageAboutCamping = true;
		createdUITooltips = false;
		characters.removeDead();
		characters.removeSummoned(true);
		orderedCharacterList = characters.getCharactersSorted(false, selectionStack, activeEffects, revealByRoom);
		library.getRenderer().updateCharacterList();
		selectionStack.clear();
		drawingHighlightLayer = false;
		// A camp left over from an earlier rest is removed first, so its tents and campfire are
		// not left on the map when new ones are placed.
		if (oldCampStillExists) {
			removeCamp();
		}

		// restedBonusCountdown restarts at zero for every new camp.
		restedBonusCountdown = 0;
		int numExpeditionPlayers = characters.getExpeditionPlayers().size();

		campMode = true;
		oldCampStillExists = true;

// set game time to start of camp time
		campStartMins = dayMinutes;
		campStartDay = day;

		centerScreen(x, y);
		campCenterX = x;
		campCenterY = y;
		numCampers = 0;

		// More than two expedition players get all five slots. One player gets only slot 0. Two
		// players, and also zero, get slots 0 and 1.
		if (numExpeditionPlayers > 2) {
			campfireX = x + 1;
			campfireY = y - 1;

			camperX[0] = x - 1;
			camperY[0] = y;
			camperX[1] = x + 1;
			camperY[1] = y;
			camperX[2] = x;
			camperY[2] = y - 1;
			camperX[3] = x;
			camperY[3] = y;
			camperX[4] = x + 2;
			camperY[4] = y;

			tentX[0] = x - 1;
			tentY[0] = y + 1;
			tentX[1] = x + 1;
			tentY[1] = y + 1;
			tentX[2] = x - 1;
			tentY[2] = y - 1;
			tentX[3] = x;
			tentY[3] = y + 1;
			tentX[4] = x + 2;
			tentY[4] = y + 1;
		}
		else if (numExpeditionPlayers == 1) {
			campfireX = x;
			campfireY = y - 1;

			camperX[0] = x - 1;
			camperY[0] = y - 1;

			tentX[0] = x - 1;
			tentY[0] = y;
		}
		else {
			campfireX = x;
			campfireY = y - 1;

			camperX[0] = x - 1;
			camperY[0] = y - 1;
			camperX[1] = x + 1;
			camperY[1] = y - 1;

			tentX[0] = x - 1;
			tentY[0] = y;
			tentX[1] = x + 1;
			tentY[1] = y;
		}

		// add camp fire
		campfireId = objects.addObject(library.getLoadedWorld().campfireIDString, campfireX, campfireY, false);
		Log.i("CombatActivity", "campfireId=" + campfireId);
		library.getRenderer().updateObjectPositions();
		recalcLighting = true;
		selectionStack.initGridBlockers();

		// Slots are handed out in the order of orderedCharacterList, counting only
		// player-controlled characters. characterCount is the index into the camper and tent
		// arrays.
		int characterCount = 0;
		for (int i = 0; i < orderedCharacterList.size(); i++) {
			CharacterRenderer character = orderedCharacterList.get(i);
			if (character != null && character.isPlayerControlled()) {
				character.setMode(CharacterRenderer.tapSelectionModes.CAMPING, 0);
				character.resetMovement();
				character.stats.resetExhaustedStatus();
				character.setAIMode(CharacterRenderer.aiModes.ASLEEP);
				character.stats.setLevitateStatus(0);
				character.stats.setWaterWalkStatus(0);
				character.wingedFlying = false;
				character.animations.getBody().levitating = false;
				character.animations.getBody().waterWalking = false;
				character.animations.clearAllStoredAnimations();

				Boolean addTent = true;

				// if this is the 5th character and it is automated and not human,
				// then position on top of camp fire
				if (characterCount == 4 && character.isAutomated() && character.stats.beingType != Monster.monsterTypes.HUMAN) {
					character.setGridX(camperX[characterCount]);
					character.setGridY(camperY[characterCount]);
					addTent = false;
				}
				else {
					character.setGridX(tentX[characterCount]);
					character.setGridY(tentY[characterCount]);
				}

				character.campPosition = characterCount;
				Log.i("CombatActivity",character.stats.getCharacterName() + " #" + character.campPosition + " positioned at " + (int) character.getGridX() + ", " + (int) character.getGridY());
				if (addTent) {
					// add tent object
					if (character.campPosition != 2) {
						campTentId[character.campPosition][0] = objects.addObject("550", tentX[character.campPosition], tentY[character.campPosition], false);
						campTentId[character.campPosition][1] = objects.addObject("551", tentX[character.campPosition], tentY[character.campPosition], false);
						character.setFlipped(true);
					}
					else {
						campTentId[character.campPosition][0] = objects.addObject("552", tentX[character.campPosition], tentY[character.campPosition], false);
						campTentId[character.campPosition][1] = objects.addObject("553", tentX[character.campPosition], tentY[character.campPosition], false);
						character.setFlipped(false);
					}
				}

				characterCount++;
			}
		}
		setWatch(true);
	}

	/**
	 * The tents and campfire placed by startCamping are reused here. Only the characters are moved
	 * back to their slots.
	 */
	public void resumeCamping()
	{
		Log.i("CombatActivity", "resumeCamping(" + campCenterX + "," + campCenterY + ")");
		addToHistoryLog("[tent_icon]Resume camping.");
		characters.removeDead();
		characters.removeSummoned(true);
		orderedCharacterList = characters.getCharactersSorted(false, selectionStack, activeEffects, revealByRoom);
		library.getRenderer().updateCharacterList();

		characters.getExpeditionPlayers().size();
		centerScreen(campCenterX, campCenterY);

		int characterCount = 0;
		for (int i = 0; i < orderedCharacterList.size(); i++) {
			CharacterRenderer character = orderedCharacterList.get(i);
			if (character != null && character.isPlayerControlled()) {
				character.setMode(CharacterRenderer.tapSelectionModes.CAMPING, 0);
				character.resetMovement();
				character.stats.resetExhaustedStatus();
				character.setAIMode(CharacterRenderer.aiModes.ASLEEP);

				// if this is the 5th character and it is automated and not human,
				// then position on top of camp fire
				if (characterCount == 4 && character.isAutomated() && character.stats.beingType != Monster.monsterTypes.HUMAN) {
					character.setGridX(camperX[characterCount]);
					character.setGridY(camperY[characterCount]);
				}
				else {
					character.setGridX(tentX[characterCount]);
					character.setGridY(tentY[characterCount]);
				}

				character.campPosition = characterCount;

				Log.i("CombatActivity",character.stats.getCharacterName() + " #" + character.campPosition + " positioned at " + (int) character.getGridX() + ", " + (int) character.getGridY());

				if (character.campPosition != 2) {
					character.setFlipped(true);
				}
				else {
					character.setFlipped(false);
				}

				characterCount++;
			}
		}
		activeEffects.removeAllActiveEffects();
		setWatch(true);
	}

	public void setWatch(Boolean noSound)
	{
		Log.i("CombatActivity", "setWatch()");
		watchCountdown = 30;

		CharacterRenderer strongestCharacter = characters.getStrongestPlayer();
		// With one expedition player or fewer, nobody keeps watch and everyone who is not fully
		// rested sleeps.
		if (characters.getExpeditionPlayers().size() <= 1) {
			strongestCharacter = null;
		}
		else {
			Log.i("CombatActivity", strongestCharacter.stats.getCharacterName() + " on watch...");
		}

		Boolean anySnoring = false;
		for (int i = 0; i < orderedCharacterList.size(); i++) {
			CharacterRenderer character = orderedCharacterList.get(i);
			if (character != null && character.isPlayerControlled()) {
				if (character.campPosition != 2) {
					character.setFlipped(true, true);
				}
				else {
					character.setFlipped(false, true);
				}
				character.lightingValue = 0;
				// A character sleeps in its tent unless it is fully rested or is the strongest
				// player on watch.
				if (!character.stats.fullyRested() && character != strongestCharacter) {
					// Sleepers face the opposite way from characters sitting up in the same slot.
					if (character.campPosition != 2) {
						character.setFlipped(false);
					}
					else {
						character.setFlipped(true);
					}

					character.addNotification("ZZzzz...", Notification.iconTypes.NOTHING, 1f);
					character.onCampWatch = false;

					// if this is the 5th character and it is automated and not human,
					// make this character sleep on top of campfire
					if (character.campPosition == 4 && character.isAutomated() && character.stats.beingType != Monster.monsterTypes.HUMAN) {
						character.setGridX(camperX[character.campPosition]);
						character.setGridY(camperY[character.campPosition]);
					}
					else {
						character.setGridX(tentX[character.campPosition]);
						character.setGridY(tentY[character.campPosition]);
					}

					character.setAIMode(CharacterRenderer.aiModes.ASLEEP);
					character.stats.sleepStatus = 2;
					character.stats.setDownStatus(true);
					character.animations.getBody().eyesClosed = true;
					String sleepAnim = "Sleeping";
					if (!character.monsterLibraryId.equals("") && library.getMonster(character.monsterLibraryId).spriterId == 3) {
						sleepAnim = "Asleep";
					}
					character.animations.setCurrentAnimation(sleepAnim, "", 0);
					anySnoring = true;
				}
				else {
					if (character.campPosition != 2) {
						character.setFlipped(true);
					}
					else {
						character.setFlipped(false);
					}

					// RESTED only shows when a rested character moves from sleeping to watch, not
					// on every call.
					if (character.stats.fullyRested() && !character.onCampWatch) {
						character.addNotification("RESTED", Notification.iconTypes.HEALTH, 1f);
					}
					character.onCampWatch = true;
					character.setGridX(camperX[character.campPosition]);
					character.setGridY(camperY[character.campPosition]);

					character.stats.sleepStatus = 0;
					character.stats.setDownStatus(true);
					character.resetAIMode(); // return to awake, after setting gridX/Y

					character.animations.getBody().eyesClosed = false;
					character.animations.setCurrentAnimation("Sit", "", 0.0F);
				}
				library.getRenderer().updateOneCharacterPosition(character);
			}
		}
		// startCamping and resumeCamping pass true, so snoring plays only when setWatch is called
		// with false.
		if (anySnoring && !noSound) {
			String snore = library.getSnoringSound();
			library.playSound(snore);
		}
		library.getRenderer().updateObjectPositions();
		selectionStack.initGridBlockers();
	}

	public void removeCamp()
	{
		Log.i("CombatActivity", "removeCamp()");
		// All five tent slots are cleared whatever layout was used.
		for (int i = 0; i < 5; i++) {
			objects.removeObjectItem(campTentId[i][0], true);
			objects.removeObjectItem(campTentId[i][1], true);
		}
		objects.removeObjectItem(campfireId, true);
		// The removed campfire id is replaced so a later removal does not reuse it.
		campfireId = "XXX";
		library.getRenderer().updateObjectPositions();
		recalcLighting = true;

		selectionStack.initGridBlockers();
	}

	public void endCamping()
	{
		campMode = false;
		numCampers = 0;
		oldCampStillExists = false;
		createdUITooltips = false;

		library.playSound("break_camp");

		// Example: a camp started on day 2 at minute 1380 and ended on day 3 at minute 120 gives
		// 4260 and 4440, so 180 minutes, which is logged as 3 hours.
		int totalCampTime = (int) (((24 * campStartDay) * 60) + campStartMins);
		int totalNowTime = day * 24 * 60 + dayMinutes;

		int mins = totalNowTime - totalCampTime;

		int days = 0;
		// The checks use a strict greater-than. Exactly 1440 minutes gives zero days and 24 hours,
		// and exactly 60 minutes is logged as less than an hour. Leftover minutes after whole
		// hours are not logged.
		if (mins > 60 * 24) {
			days = mins / (60 * 24);
			mins -= days * 60 * 24;
		}

		int hours = 0;
		if (mins > 60) {
			hours = mins / 60;
		}

		String logString = "Break camp. Camped for";
		if (days > 0) {
			logString = "Break camp. Camped for " + days + " day" + getS(days);
		}
		if (hours > 0) {
			logString += " " + hours + " hour" + getS(hours);
		}
		if (days < 1 && hours < 1) {
			logString += " less than an hour";
		}
		logString += ".";

		addToHistoryLog(logString);

		for (int i = 0; i < orderedCharacterList.size(); i++) {
			CharacterRenderer character = orderedCharacterList.get(i);
			if (character != null && character.isPlayerControlled()) {
				character.stats.sleepStatus = 0;
				character.stats.setDownStatus(false);
				character.stats.setImmobilizedStatus(false);
				character.animations.getBody().eyesClosed = false;
				character.onCampWatch = false;
				// This must run before campPosition is reset to -1, because the position indexes
				// the tent arrays.
				character.setGridX(tentX[character.campPosition]);
				character.setGridY(tentY[character.campPosition]);
				character.campPosition = -1;
				character.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
				character.setOriginalAIMode();
				character.animations.setDefaultAnimationName("Idle", false);
				character.animations.setCurrentAnimation("Idle", "", 0);
				character.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);
				character.lightingValue = character.calculateLightingValue();
			}
		}
		// The camp objects are removed only after everyone has been moved onto their tent spots.
		removeCamp();

		Boolean createAutoSave = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.AUTOSAVE_AFTER_CAMP);
		if (createAutoSave && Library.AUTOSAVE) {
			triggerSave();
		}
	}

}
