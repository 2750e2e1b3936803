package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Screen that runs combat turns: it chooses the current character, starts and ends turns, and
 * closes combat with cleanup and a log summary.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	public OrthographicCamera camera;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	private CharacterRenderer tempCharacter;
	private ArrayList<CharacterRenderer> combatCharacters;
	private Boolean waitingForInitialStartTurn = preRendered;
	private int dayMinutes;
	private String postCombatLogEntry;
	private Boolean revealByRoom;
	private AbilitiesPanel abPanel;
	private int currentCharacterIndex;
	private CharacterRenderer currentCharacter;
	private UUID currentUUID;
	private int breakoutCounter;
	private Boolean mainPlayerAttackedOnce;
	private int numMonstersSlain;
	private int numMonstersSlainTotal;
	private int numPlayersDied;
	private float pauseCountdown;
	private ArrayList<Vector2> breakSpotArray;
	private ActiveEffectsList activeEffects;
	TooltipItemList tooltipList;
	Boolean usingTooltip;
	Boolean createdUITooltips;
	Boolean createdButtonTooltips;
	Boolean createdDefendTooltips;
	Boolean createdZoomSliderTooltips;
	Boolean createdClockTooltips;
	Boolean createdPortraitTooltips;
	Boolean createdStatusTooltips;
	Boolean createdLogTooltips;
	public HistoryLogObject historyLog;
	private Boolean btnDelayEnabled;
	Boolean endOfTurnPause;
	Boolean combatMode;
	Boolean campMode;
	Boolean sneakMode;
	Boolean combatInitiated;
	Boolean oldCampStillExists;

	private TutorialObject.actionsRequired tutorialActionTaken;

	private ObjectList objects;
	private int currentCharacterDisplayNameYOffset;
	private String currentCharacterNameDisplay;
	private GridSelectionStack selectionStack;

	private actionsToTake actionToTake;
	private float animationTime;
	private CharacterList characters;
	Library library;

	private enum actionsToTake {
		NOTHING,
		SAVE,
		LOAD,
		MAIN_MENU,
		DELETE,
		RESTORE,
		UPDATE_GRAPHICS,
		QUIT_TUTORIAL,
		EXIT_GAME,
		EXIT_GAME_PENDING,
		ENABLE_GATE,
		EXIT_DEMO,
		PROMPT_QUIT_DEMO,
		PROMPT_EXIT_AND_SAVE,
		SEND_LOG
	}

	public void endCombat() {
		Log.i("CombatActivity", "***************** END COMBAT *********************");
		combatMode = false;
		combatInitiated = false;
		endOfTurnPause = false;
		resetButtons(true);

		library.stopMusic();
		if (!library.isMusicPlaying() && !library.getMusicMute()) {
			library.playMusic(Library.musicTypes.EXPLORE);
		}
		activeEffects.removeAllActiveEffects();
		for (int a=0; a < orderedCharacterList.size(); a++) {
			CharacterRenderer aCharacter = orderedCharacterList.get(a);
			if (aCharacter != null) {
				// Record the size before the temporary statuses are reset, because the reset can
				// change isBig. The comparison below then detects a size change in either
				// direction.
				Boolean oldBigWasTrue = false;
				if (aCharacter.stats.isBig()) {
					oldBigWasTrue = true;
				}

				aCharacter.resetTempStatsForStartOfTurn(false, historyLog);
				aCharacter.stats.resetAllTemporaryStatuses(false, false);
				if (aCharacter.stats.isBig() && oldBigWasTrue == false ||
						aCharacter.stats.isBig() == false && oldBigWasTrue == true) {
					// size changed: update the body and drop the stored animations
					aCharacter.animations.getBody().isBig = aCharacter.stats.isBig();
					aCharacter.animations.clearAllStoredAnimations();
				}
				aCharacter.inCombat = false;
				resetButtons(true);
				aCharacter.takeCharacterOutOfCombat();
				aCharacter.resetMovingTo();
				// Dead characters drop their items here, before removeDead takes them off the
				// character list.
				if (aCharacter.stats.isDead()) {
					Log.i("CombatActivity", aCharacter.stats.getCharacterName() + " is dead");
					dropAllStuff(aCharacter);
				} else {
					if (aCharacter.isPlayerControlled()) {
						Weapon aWeapon = aCharacter.getWeaponForPrimarySlot();
						if (aWeapon != null) {
							aWeapon.resetTemporaryStatuses();
						}
						aWeapon = aCharacter.getWeaponForSecondarySlot();
						if (aWeapon != null) {
							aWeapon.resetTemporaryStatuses();
						}
						aCharacter.putAwayWeapons();
						aCharacter.setAIMode(CharacterRenderer.aiModes.STATIC);
					} else {
						aCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);
					}
				}
				// Characters with a lifespan of 0 or more are announced as leaving, with a sparkle
				// effect and a sound.
				if (aCharacter.stats.lifespan > -1) {
					addHistoryLogSpacer();
					addToHistoryLog(aCharacter.stats.getCharacterName() + " goes away.");
					activeEffects.addEffect(library, "[T]SPARKLE", null, false, 1.0f, (int)aCharacter.getGridX(), (int)aCharacter.getGridY(), (int) aCharacter.getGridX(), (int) aCharacter.getGridY(),
							1.0f, 0, true, 1, false, false, false, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false,
							false, "Panicked", "", -1);
					library.playSound("spell/glitter1.ogg");
				}
			}
		}
		characters.removeDead();
		characters.removeSummoned(true);
	library.getRenderer().updateCharacterList();
	String endOfCombatMsg = "";
		if (numMonstersSlain > 0) {
			endOfCombatMsg = "Combat has ended with the erradication of " + numMonstersSlain + " more monster"
					+ getS(numMonstersSlain) + "!  ";
			// The running total grows on every win, but numBattlesWon counts only battles outside
			// the tutorial.
			numMonstersSlainTotal += numMonstersSlain;
			if (!library.doingTutorial) {
				library.numBattlesWon++;
			}
		} else {
			endOfCombatMsg = "Combat has ended" + ". ";
		}
		if (numPlayersDied > 0) {
			endOfCombatMsg += "However, it was not without its losses as ";
			String ofYourNum;
			// 1 is written as "one", 2 as "two", and 3 or more as "several".
			switch(numPlayersDied) {
				case 1:
					ofYourNum = "one";
					break;
				case 2:
					ofYourNum = "two";
					break;
				default:
					ofYourNum = "several";
					break;

			}
			endOfCombatMsg += ofYourNum + " of your own perished...";
		}

		addToHistoryLog(endOfCombatMsg);
		addHistoryLogSpacer();
		// postCombatLogEntry must be non-null here; an empty string means there is no entry.
		if (!postCombatLogEntry.equals("")) {
			library.playSound("chime");
			addToHistoryLog(postCombatLogEntry);
		}
		if (currentCharacter.getLastRoomNumber() >= 0 && revealByRoom) {
			// Zoom is clamped to 0.14 to 6, so a stored level of 8 gives 6.
			camera.zoom = MathUtils.clamp(library.nonCombatRoomZoomLevel, 0.14f, 6f);
		} else {
			camera.zoom = MathUtils.clamp(library.nonCombatZoomLevel, 0.14f, 6f);
		}
		updateCamera();
		if (oldCampStillExists) {
			addToHistoryLog("To resume camping, return to your original campsite and tap the CAMP button, or you can set up a new camp elsewhere.");
		}
		camera.zoom = MathUtils.clamp(library.nonCombatZoomLevel, 0.14f, 6f);
		updateCamera();

		// Formation order is renumbered from 0 in sorted order, skipping null slots. For example,
		// [A, null, B] gives A=0 and B=1.
		orderedCharacterList = characters.getCharactersSorted(false, selectionStack,
				activeEffects, revealByRoom);
		int formationOrderMarker = 0;
		for (int a=0; a < orderedCharacterList.size(); a++) {
			CharacterRenderer aCharacter = orderedCharacterList.get(a);
			if (aCharacter != null) {
				aCharacter.formationOrder = formationOrderMarker;
				formationOrderMarker++;
			}
		}
		prepareMovementOrder(true);
		combatCharacters = characters.getAllOnCombatScreen();
		// The formation leader becomes the current character, so the centering below uses the
		// leader's position.
		setCurrentCharacter(characters.getFormationLeader());

		centerScreen(currentCharacter.getGridX(), currentCharacter.getGridY());
		pauseCountdown = 1;
		// In demo mode, ending a fight with no monsters left enables the gate.
		if (Library.DEMO_MODE) {
			if (characters.getMonsters().size() == 0) {
				actionToTake = actionsToTake.ENABLE_GATE;
			} else {
				tutorialActionTaken = TutorialObject.actionsRequired.endCombat;
			}
		}
		// Auto-expand collapses the combat log: on Android it un-expands the window, elsewhere it
		// sets the size to 0. The screen layout is recomputed afterwards.
		if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.AUTOEXPAND_COMBAT_LOG)) {

			if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
				library.logWindowExpanded = false;
			} else {
				library.logWindowSize = 0;
			}
			resetScreenSize();
			resetScreenSizePostHUD();
		}
	}

	public void setCurrentCharacter(CharacterRenderer character) {

		Log.i("CombatActivity", " ");
		// character must be non-null, since its name is read before anything else.
		Log.i("CombatActivity", "*-*-*-*-*-*-* SETTING CURRENT CHARACTER TO " + character.stats.getCharacterName().toUpperCase() +
				" *-*-*-*-*-*-*");
		Log.i("CombatActivity", " ");
		currentCharacter = character;
		if (library.getRenderer() != null) {
			library.getRenderer().setSelectedCharacter(currentCharacter);
		}
		tooltipList.clear();
		// Clearing these flags makes the tooltips rebuild for a player-controlled character.
		if (usingTooltip && currentCharacter.isPlayerControlled()) {
			createdUITooltips = false;
			createdZoomSliderTooltips = false;
			createdDefendTooltips = false;
			createdClockTooltips = false;
			createdButtonTooltips = false;
			createdPortraitTooltips = false;
			createdStatusTooltips = false;
			createdLogTooltips = false;
		}
		currentCharacter.setNotDoneWithTurn();
		// Characters in a mode starting with APPEAR keep that mode, and their animation is not
		// reset below, so the appearance plays out.
		if (!character.getMode().toString().startsWith("APPEAR")) {
			currentCharacter.setMode(CharacterRenderer.tapSelectionModes.STARTING_TURN, 0);
		}
		// Every character is deselected here. If no id matches, currentCharacterIndex keeps its
		// previous value.
		for (int a=0; a < orderedCharacterList.size(); a++) {
			orderedCharacterList.get(a).isSelected = false;
			if (orderedCharacterList.get(a).getId() == currentCharacter.getId()) {
				currentCharacterIndex = a;
			}
		}
		btnDelayEnabled = false;
		if (combatMode) {
			int x = (int) currentCharacter.getGridX();
			int y = (int) currentCharacter.getGridY();
			// invisible monsters don't give their exact position away
			if (currentCharacter.stats.isInvisible() && !currentCharacter.isPlayerControlled()) {
				// MathUtils.random(4) returns 0 to 4 inclusive, so each axis is shifted by -2 to
				// +2 tiles. The shifted point is only used when the camera does not frame the last
				// target.
				x += MathUtils.random(4) - 2;
				y += MathUtils.random(4) - 2;
			}
			Boolean foundFarthestAlly = false;
			if (currentCharacter.getLastTarget() != null) {
				Log.i("CombatActivity", "last target was " + currentCharacter.getLastTarget().stats.getCharacterName());
				if (!currentCharacter.getLastTarget().stats.isDead()) {
					int dist = library.getDistance((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(),
							(int) currentCharacter.getLastTarget().getGridX(), (int) currentCharacter.getLastTarget().getGridY());
					int range = 0;
					Weapon wep = currentCharacter.getWeaponForPrimarySlot();
					if (wep == null) {
						wep = currentCharacter.getWeaponForSecondarySlot();
					}
					// In spell mode the range is the remembered ability's range, or 0 if no
					// ability is remembered. Otherwise it is the range of the primary weapon,
					// falling back to the secondary weapon, or 0 with no weapon.
					if (currentCharacter.defaultMode == CharacterRenderer.tapSelectionModes.SPELL_TARGET) {
						if (!currentCharacter.rememberedAbility.equals("")) {
							Ability remembered = library.getAbilityFromLibrary(currentCharacter.rememberedAbility);
							range = currentCharacter.getAbilityRange(remembered, wep);
						}
					} else if (currentCharacter.defaultMode == CharacterRenderer.tapSelectionModes.RANGED_TARGET) {
						if (wep != null) {
							range = wep.getRange();
						}
					} else {
						if (wep != null) {
							range = wep.getRange();
						}
					}
					Log.i("CombatActivity", "dist to last target=" + dist + ", attack range=" + range);
					// A living last target within attack range is framed together with the current
					// character. Otherwise the camera centres on the character alone.
					if (dist <= range) {
						foundFarthestAlly = true;
						centerScreen(this.currentCharacter, this.currentCharacter.getLastTarget());
					}
				}
			}
			if (!foundFarthestAlly) {
				Log.i("CombatActivity", "no last target");
				centerScreen(x, y);
			}

			// Delay is offered only if someone comes next in the order, this is not the tutorial,
			// and that next character is not an enemy of the current one.
			if (currentCharacterIndex < orderedCharacterList.size() - 1 && !library.doingTutorial &&
					currentCharacter.canDelay()) {
				tempCharacter = orderedCharacterList.get(currentCharacterIndex + 1);
				if (tempCharacter != null) {
					if (!tempCharacter.isMyEnemy(currentCharacter)) {
						btnDelayEnabled = true;
					}
				}
			}
		}
		currentUUID = character.getId();
		currentCharacter.isSelected = true;
		currentCharacter.resetSelectionStack();
		if (!character.getMode().toString().startsWith("APPEAR")) {
			currentCharacter.animations.setCurrentAnimation("", "", 0);
		}

		setCurrentNameDisplay();
		if (!currentCharacter.isPlayerControlled()) {
			// AI turns pause for 25 / GAME_SPEED * 0.5 seconds, so a speed of 5 gives 2.5. A
			// GAME_SPEED of 0 would give an infinite pause.
			pauseCountdown = 25.0f / (Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED) * .5f;
		}
		// This stays true until startCurrentCharacterTurn clears it.
		waitingForInitialStartTurn = true;
	}

	public void setCurrentNameDisplay() {
		String name = currentCharacter.stats.getCharacterName().trim();
		currentCharacterDisplayNameYOffset = 0;
		String result = "";
		// wrap the name into lines of at most 10 characters, up to 4 breaks
		while (name.length() > 10 && currentCharacterDisplayNameYOffset < 4) {
			String subName = name.substring(0, 11);
			int i = subName.lastIndexOf(" ");
			if (i >= 0) {
				if (!result.equals("")) {
					result += '\n';
				}
				result += name.substring(0, i);
				Log.i("CombatActivity", "name=" + result + " (i=" + i + ")");
				int l = name.length();
				name = name.substring(i + 1).trim();
				Log.i("CombatActivity", "n1=" + name + " (len=" + l + " trim=" + (l - i + 1) + ")");
				currentCharacterDisplayNameYOffset++;
			} else {
				if (!result.equals("")) {
					result += '\n';
				}
				result += name.substring(0, 10);
				Log.i("CombatActivity", "name=" + result);
				name = name.substring(10).trim();
				Log.i("CombatActivity", "n1=" + name);
				currentCharacterDisplayNameYOffset++;
			}
		}
		if (!result.equals("")) {
			result += '\n';
		}
		if (name.length() > 10) {
			name = result + name.substring(10).trim();
		} else {
			name = result + name;
		}
		Log.i("CombatActivity", "final name=" + name);
		currentCharacterNameDisplay = name;
		if (currentCharacter.animations.getBody().name != null) {
			currentCharacter.animations.setAsCurrentBody();
		}
	}

	public void startCurrentCharacterTurn() {
		waitingForInitialStartTurn = false;
		// Controllable characters that are not camping get CHECKING_MOVEMENT if they can move, or
		// WAITING otherwise. Only player-controlled characters get a grid target.
		if (currentCharacter.controllable()) {
			abPanel.fillList(currentCharacter.stats.getDisplayedAbilities(), currentCharacter);
			if (!campMode) {
				if (currentCharacter.stats.canMove()) {
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
					if (currentCharacter.isPlayerControlled()) {
						setGridTarget(currentCharacter);
					} else {
						clearGridTarget();
					}
				} else {
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.WAITING, animationTime);
				}
			}
		} else {
			currentCharacter.animations.setCurrentAnimation("", "", 0);
		}
		if (combatMode) {
			addHistoryLogSpacer();
			// Swap textures and active effects must be in place before startTurn runs.
			if (!currentCharacter.animations.areSwapTexturesLoaded()) {
				currentCharacter.loadSwapTextures(false);
			}
			currentCharacter.setActiveFX(activeEffects);
			currentCharacter.startTurn(animationTime, historyLog, dayMinutes, orderedCharacterList, selectionStack,
					objects, campMode, sneakMode, this);
			if (currentCharacter.isPaused()) {
				// A paused character waits four times the AI pause: 25 / GAME_SPEED * 2, so a
				// speed of 5 gives 10.
				pauseCountdown = 25.0f / (Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED) * 2;
			}
			// startTurn can leave the character dead, so death is checked after it rather than
			// before.
			if (currentCharacter.stats.isDead()) {
				handleDeath(currentCharacter, false);
			} else {
				// one-time hints for the player, at most one per turn
				if (!library.doingTutorial) {
					if (currentCharacter.isPlayerControlled() && !currentCharacter.isAutomated()) {
						if (!library.gaveMessageAboutPoisons && currentCharacter.stats.level <= 2 &&
								currentCharacter.stats.isPoisoned() && !currentCharacter.isAutomated()) {
							library.gaveMessageAboutPoisons = true;
							showMessage("You have been poisoned! This can last a few turns and drain stamina, but using DEFEND will reduce its effects by half.",
									true, true, true, 0, 0);
						} else if (!library.gaveMessageAboutPowerAttack && currentCharacter.stats.level <= 2 &&
								currentCharacter.isPowerAttackAvailable() && !currentCharacter.isAutomated() &&
								mainPlayerAttackedOnce) {
							library.gaveMessageAboutPowerAttack = true;
							showMessage("When the ABILITY button glows, it means you have an offensive ability available, like POWER ATTACK.",
									true, true, true, "ABILITY");
						} else if (!library.gaveMessageAboutBestiary) {
							library.gaveMessageAboutBestiary = true;
							showMessage("Tap twice on a monster to bring up information on them, including their attributes and the entry in the Bestiary. You can also long-press directly on the monster.",
									true, true, true, "MOVEMENTORDER");
						} else if (!library.gaveMessageAboutStamina) {
							if (currentCharacter.stats.getStaminaPercent() < .5f) {
								library.gaveMessageAboutStamina = true;
								showMessage("Your stamina has dipped below 50% and you will incur bigger ACC and DEF penalties the lower it goes. Use DEFEND to try to replenish it. ",
										true, true, true, "STAMINA");
							}
						} else if (!library.gaveMessageAboutMaxStamina && currentCharacter.stats.getLimitStaminaPercent() < .5f) {
							library.gaveMessageAboutMaxStamina = true;
							showMessage("Your MAXIMUM STAMINA has dipped below 50% and is capping your stamina regeneration. Using DEFEND without getting attacked will raise it a lot more than using DEFEND and getting attacked. ",
									true, true, true, "STAMINA");
						}
					}
				}
			}
			breakoutCounter = 0;
			if (currentCharacter.controllable()) {
				resetButtons(true);
			}
		} else {
			// Outside combat the turn only clears movement, and input is accepted unless camping.
			currentCharacter.resetMovingTo();
			if (!campMode) {
				currentCharacter.setAcceptingInput();
			}
		}
	}

	public void addBreakSpot(Vector2 spot) {
		breakSpotArray.add(spot);
	}
}
