package com.elnofen;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	public OrthographicCamera camera;
	private ConfirmDialog confirmDialog;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	private RadarDrawer radar;
	private GridSelectionStack selectionStack;
	private CalloutWindow tipWindow;
	private ActiveEffectsList activeEffects;
	TooltipItemList tooltipList;

	Library library;

	/* Enter key targeting */
	private int gridTargetX = -1;
	/**
	 * A value of -1 in either coordinate means no keyboard target is set, and the final ENTER
	 * check then clicks nothing.
	 */
	private int gridTargetY = -1;

	public enum confirmTypes {
		NOTHING,
		RETURN_TO_TOWN,
		DISPLAY_MESSAGE,
		DISPLAY_FATAL_ERROR,
		DELETE_SAVE_FILE,
		SAVE_BEFORE_EXIT,
		RESTORE_FROM_BACKUP,
		QUIT_TUTORIAL,
		GENERATE_NEW_WORLD,
		NOTIFIED_GATE_ENABLED,
		EXIT_DEMO,
		MAIN_MENU
	}
	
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

	private CharacterRenderer currentCharacter;

	/**
	 * These are boxed Booleans tested directly in conditions. Each must be assigned before keyDown
	 * runs, since unboxing a null throws NullPointerException.
	 */
	private Boolean revealByRoom;
	private Boolean mustConfirmTip;


	/* Key Pressed timer/tracker */
	private float keyDownTimer;
	private int lastKeyPressed;

	private Boolean shiftKeyDown;
	private Boolean altKeyDown;
	private Boolean mapMode;
	private float mapViewX;
	private float mapViewY;

	private Boolean nearLockedDoor;
	private Boolean nearStuckDoor;
	private Boolean nearBurnableObject;

	Boolean usingTooltip;
	Boolean fullScreen;
	Boolean showKeyboardShortcuts;

	Boolean showPlacemarkers;
	
	private Boolean desktop;

	private Boolean btnMoveEnabled;
	private Boolean btnAttackEnabled;
	private Boolean btnDefendEnabled;
	private Boolean btnItemsEnabled;
	private Boolean btnDelayEnabled;
	private Boolean btnAbilityEnabled;
	private Boolean btnAbilitySelected;
	private ConfirmDialog.results confirmResult;
	private Boolean waitForConfirm;
	
	private Boolean triggerSave;
	private Boolean waitingForUserInput;
	private AbilitiesPanel abPanel;
	Boolean combatMode;

	private TutorialObject.actionsRequired tutorialWaitingForAction;

	private actionsToTake actionToTake;
	private CharacterList characters;

	/**
	 * Keyboard handler for this screen. Checks run in a fixed order: dialog, 131, function keys,
	 * map mode, normal bindings, ability panel and finally ENTER targeting. The first branch that
	 * returns true ends handling.
	 */
	public class KeyboardInputProcessor implements InputProcessor {
		/*
		 * Escape (131) and the function keys (244 = F1 ... 254 = F11) are checked by
		 * their raw key codes.
		 */
		@Override
		public boolean keyDown(int keycode) {
			Log.i("CombatActivity", "key pressed: " + keycode);
			// Every key press resets the idle state before any handling, including keys that a
			// dialog swallows.
			waitingForUserInput = false;
			keyDownTimer = 0f;
			lastKeyPressed = keycode;

			// The modifier flags are only set here; the panning and target-cycling branches below
			// read them.
			if (keycode == Keys.SHIFT_LEFT || keycode == Keys.SHIFT_RIGHT)
				shiftKeyDown = true;
			if (keycode == Keys.ALT_LEFT || keycode == Keys.ALT_RIGHT)
				altKeyDown = true;

			/* Confirm or cancel an open dialog */
			if (confirmDialog.isVisible() && waitForConfirm) {
				if (keycode == Keys.ENTER) {
					confirmResult = ConfirmDialog.results.OK;
					handleConfirm();
					return true;
				} else if (keycode == 131) {
					confirmResult = ConfirmDialog.results.CANCEL;
					handleConfirm();
				}
				return true;
			} else if (keycode == 131) {
				if (abPanel.isVisible()) {
					abPanel.hide();
					/* Remove ability tooltip(s) */
					if (usingTooltip) {
						tooltipList.clear(TooltipItem.types.ABILITY);
					}
					return true;
				} else if (tipWindow.isVisible() && mustConfirmTip) {
					mustConfirmTip = false;
					tipWindow.hide();
					return true;
				}
			} else {
				// Key 252 cycles the status bars: off, then all characters, then the selected
				// character only, then off again. The else branch also catches showStatusBars
				// false with showOnlySelectedCharacterStatusBars true, which moves to showing all.
				if (keycode == 252) {
					Boolean highlightEasy = library.getRenderer().showStatusBars;
					Boolean highlightFull = library.getRenderer().showOnlySelectedCharacterStatusBars;

					if (highlightEasy && !highlightFull) {
						library.getRenderer().showStatusBars = true;
						library.getRenderer().showOnlySelectedCharacterStatusBars = true;
					} else if (highlightEasy && highlightFull) {
						library.getRenderer().showStatusBars = false;
						library.getRenderer().showOnlySelectedCharacterStatusBars = false;
					} else {
						library.getRenderer().showStatusBars = true;
						library.getRenderer().showOnlySelectedCharacterStatusBars = false;
					}

					library.playSound("boop");
					return true;
				} else if (keycode == 254) {
					setFullScreen(!fullScreen);
					return true;
				} else if (keycode == 245) {
					// Key 245 is consumed even when the toggle is not allowed.
					if (Library.ALLOW_WORLD_RECREATE) {
						Library.TOGGLE_LIGHTS = !Library.TOGGLE_LIGHTS;
					}
					return true;
				} else if (keycode == 246) {
					if (Library.ALLOW_WORLD_RECREATE) {
						if (currentCharacter != null) {
							// This branch is gated by ALLOW_WORLD_RECREATE and applies bleed to
							// the current character, then logs it.
							currentCharacter.stats.setBleedStatus(5, 5.0f);
							String b = library.getColorString("bleed");
							String msg = "[bleed_icon]" + Library.toTitleCase(currentCharacter.stats.getCharacterName()) + " " + "is afflicted with " + b + "BLEED! ";
							addToHistoryLog(msg);
						}
					}
					return true;
				} else if (keycode == 247) {
					library.playSound("button3");
					// Increase log size. If maxed out, reset
					if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
						library.logWindowExpanded = !library.logWindowExpanded;
					} else {
						library.logWindowSize++;
						if (library.logWindowSize > 2)
							library.logWindowSize = 0;
					}
					Log.i("CombatActivity", "Log size toggled");
					// Both resize passes run, with the HUD-dependent one after the base layout.
					resetScreenSize();
					resetScreenSizePostHUD();
					return true;
				} else if (keycode == 251) {
					// The debug toggle needs ALLOW_WORLD_RECREATE; without it, the same key
					// toggles combat logging instead.
					if (Library.ALLOW_WORLD_RECREATE) {
						library.DRAW_DEBUG = !library.DRAW_DEBUG;
						if (library.DRAW_DEBUG) {
							addToHistoryLog("Debugging on");
						} else {
							addToHistoryLog("Debugging off");
						}
					} else {
						library.COMBAT_LOGGING = !library.COMBAT_LOGGING;
						if (library.COMBAT_LOGGING) {
							addToHistoryLog("Combat Logging on");
						} else {
							addToHistoryLog("Combat Logging off");
						}
					}

					/* Toggle and save game settings */
					Boolean thickenLines = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.THICKEN_LINES);
					ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.THICKEN_LINES, Boolean.valueOf(!thickenLines.booleanValue()));

					showMessage("Updating graphics ...");
					// The graphics update is only requested here, through actionToTake and
					// changedGraphicsQuality.
					actionToTake = actionsToTake.UPDATE_GRAPHICS;
					library.changedGraphicsQuality = true;
					return true;
				} else if (keycode == 250) {
					library.playSound("boop");
					library.getRenderer().showGrid = !library.getRenderer().showGrid;
					return true;
				} else if (keycode == 244) {
					/* Trigger save if not in tutorial */
					if (!library.doingTutorial) {
						triggerSave();
						return true;
					}
				} else if (keycode == 249) {
					// Outside combat, 249 is not consumed.
					if (combatMode) {
						/* Toggle placemarkers */
						library.playSound("button3");
						showPlacemarkers = !showPlacemarkers;

						ScreenManager.getInstance().getLibrary().getRenderer().usingPlacemarkers = showPlacemarkers;
						ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.SHOW_PLACEMARKERS, showPlacemarkers);
						return true;
					}
				} else if (keycode == 253) {
					showKeyboardShortcuts = !showKeyboardShortcuts;
					/* Turn off if not on a desktop */
					if (!desktop) {
						showKeyboardShortcuts = false;
					}
					return true;
				} else if (keycode == 248) {
					// Without ALLOW_WORLD_RECREATE, key 248 does nothing here and falls through.
					if (Library.ALLOW_WORLD_RECREATE) {
						library.playSound("button3");
						String msg = getWorldSummary();
						msg += "\n\n" + "Are you sure you wish to generate a new world?";
						showConfirmDialog(msg, ConfirmDialog.widthTypes.WIDE, confirmTypes.GENERATE_NEW_WORLD, false);
						return true;
					}
				}
			}

			// Map mode is checked after the function keys, so those still work while the map is
			// shown. Keys not handled here fall through to the normal bindings below.
			if (mapMode == true) {
				// gets larger if zoomed in
				float mapScale = ((10.0f - camera.zoom) * 5) + 1;

				if (keycode == 131 || keycode == Keys.ENTER || keycode == Keys.M) {
					mapMode = false;
					return true;
				} else if (keycode == Keys.DPAD_UP) {
					// mod equals 16 / mapScale, and each press moves both axes by mod * 12.75 (n1
					// + n2). At zoom 1 that is about 0.348 * 12.75, roughly 4.4 units per axis. Up
					// moves (+x, -y), down (-x, +y), right (-x, -y) and left (+x, +y), so every
					// arrow moves the view diagonally in mapView coordinates.
					float mod = (8f / (0.5f * mapScale));
					float n1 = (mod * 7.5000005f);
					float n2 = (mod * 5.2500005f);

					mapViewX += n1;
					mapViewX += n2;
					mapViewY -= n1;
					mapViewY -= n2;
					return true;
				} else if (keycode == Keys.DPAD_DOWN) {
					float mod = (8f / (0.5f * mapScale));
					float n1 = (mod * 7.5000005f);
					float n2 = (mod * 5.2500005f);

					mapViewX -= n1;
					mapViewX -= n2;
					mapViewY += n1;
					mapViewY += n2;
					return true;
				} else if (keycode == Keys.DPAD_RIGHT) {
					float mod = (8f / (0.5f * mapScale));
					float n1 = (mod * 7.5000005f);
					float n2 = (mod * 5.2500005f);

					mapViewY -= n1;
					mapViewY -= n2;
					mapViewX -= n1;
					mapViewX -= n2;
					return true;
				} else if (keycode == Keys.DPAD_LEFT) {
					float mod = (8f / (0.5f * mapScale));
					float n1 = (mod * 7.5000005f);
					float n2 = (mod * 5.2500005f);

					mapViewX += n1;
					mapViewX += n2;
					mapViewY += n1;
					mapViewY += n2;
					return true;
				} else if (keycode == Keys.PLUS) {
					float f = radar.getMapScale();
					// Map zoom steps by 0.5, and no bound is applied here.
					f += 0.5f;
					radar.setMapScale(f);
					Log.i("CombatActivity", "Map Zoom set to " + f);
					updateCamera();
					return true;
				} else if (keycode == Keys.MINUS) {
					float f = radar.getMapScale();
					f -= 0.5f;
					radar.setMapScale(f);
					Log.i("CombatActivity", "Map Zoom set to " + f);
					updateCamera();
					return true;
				}
			}

			if (!isDialogOpen()) {
				// ENTER is not returned from in this branch, except when it closes a tip. It
				// therefore also reaches the ability panel and the final targeting block below.
				if (keycode == Keys.ENTER) {
					if (library.doingTutorial == false) {
						// In CAMP_TARGET mode, ENTER confirms a camp at the leader's own square,
						// and the expedition size is passed to the clearance check. A failed check
						// drops the character back to NOTHING mode.
						if (currentCharacter != null && currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CAMP_TARGET) {

							int partySize = selectionStack.getCharacters().getExpeditionPlayers().size();
							/* Ensure nothing occupies space (monster or otherwise) */
							if (selectionStack.canCampInSquare((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), partySize) == false) {
								addToHistoryLog(
										"Cannot camp in current location. There cannot be any obstacles within one grid square in all directions surrounding leader.");
								library.playSound("buzzer");
								currentCharacter.setMode(CharacterRenderer.tapSelectionModes.NOTHING, 0);
							} else {
								addToHistoryLog("[tent_icon]Make camp!");
								library.playSound("make_camp");

								currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CAMPING, 0);
							}

						} else {
							// A tip that must be confirmed takes ENTER before any targeting
							// happens.
							if (tipWindow.isVisible() && mustConfirmTip) {
								mustConfirmTip = false;
								tipWindow.hide();
								return true;
							}
							if (library.doingTutorial == false) {
								if (currentCharacter != null) {
									// In combat or while aiming a spell, ENTER clicks the keyboard
									// target square, and containers are also checked if that
									// square is the character's own. Otherwise ENTER clicks the
									// character's own square.
									if (combatMode == true || currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_TARGET || currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_PLACEMENT) {
										currentCharacter.setGridClicked(new Vector2(gridTargetX, gridTargetY), true);
										currentCharacter.setHandledClick(false);

										if ((int) currentCharacter.getGridX() == gridTargetX && (int) currentCharacter.getGridY() == gridTargetY) {
											checkContainer(0, 0);
										}
									} else { // check target
										currentCharacter.setGridClicked(new Vector2((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY()), true);
										checkContainer(0, 0);
									}
								}
							}
						}
					}
				} else if (keycode == Keys.PLUS) {
					if (canPan()) {
						// Zoom steps by 0.15 and is held within [0.14, 6.0]; a smaller value is
						// closer in. From 0.2, a PLUS press stops at the 0.14 floor rather than
						// 0.05.
						camera.zoom = MathUtils.clamp(camera.zoom - 0.15f, 0.14f, 6.0f);
						Log.i("CombatActivity", "camera.zoom=" + camera.zoom);
						updateCamera();
					}
					return true;
				} else if (keycode == Keys.MINUS) {
					if (canPan()) {
						camera.zoom = MathUtils.clamp(camera.zoom + 0.15f, 0.14f, 6.0f);
						Log.i("CombatActivity", "camera.zoom=" + camera.zoom);
						updateCamera();
					}
					return true;
				} else if (keycode == Keys.A) {
					if (btnAttackEnabled == true) {
						selectAttack();
					}
					return true;
				} else if (keycode == Keys.D) {
					if (btnDelayEnabled == true)
						selectDelay();
					return true;
				} else if (keycode == Keys.S) {
					if (btnAbilityEnabled == true)
						selectAbility();
					return true;
				} else if (keycode == Keys.W) {
					if (btnMoveEnabled == true) {
						selectMovement();
					}
					return true;
				} else if (keycode == Keys.C) {

					if (!library.doingTutorial) {
						selectCamp();
					}
					return true;
				} else if (keycode == Keys.O) {
					if (!library.doingTutorial && currentCharacter != null) {
						// The character's own square is clicked before checkContainer runs.
						currentCharacter.setGridClicked(new Vector2((float) currentCharacter.getGridX(), (float) currentCharacter.getGridY()), true);

						/* In combat, only if the action for this turn is still unused */
						if (combatMode) {
							// In combat, hasAttacked serves as the record of whether this turn's
							// action is spent.
							if (currentCharacter.stats.hasAttacked() == false)
								checkContainer(0, 0);
							else {
								library.playSound("buzzer");
								addToHistoryLog("Already used action this turn.");
							}
						} else {
							checkContainer(0, 0);
						}
					}
					return true;
				} else if (keycode == Keys.X) {
					if (btnDefendEnabled == true) {
						selectDefend();
					}
					return true;
				} else if (keycode == Keys.I) {
					if (btnItemsEnabled == true) {
						selectInventory();
					}
					return true;
				} else if (keycode == Keys.F) {
					/* Look for a formation ONLY in a non-combat situation */
					if (!library.doingTutorial && !combatMode) {
						selectFormation();
					}
					return true;
				} else if (keycode == Keys.U) {
					if (!library.doingTutorial && !combatMode) {
						selectLockpick();
					}
					return true;
				} else if (keycode == Keys.B) {
					if (!library.doingTutorial) {
						// When near both a door and something burnable, smashing takes precedence
						// over burning.
						if (nearStuckDoor || nearLockedDoor) {
							selectSmash();
						} else if (nearBurnableObject) {
							selectBurn();
						}
					}
					return true;
				} else if (keycode == Keys.G) {
					/* Move current character one spot earlier in the formation */
					if (currentCharacter != null && !library.doingTutorial && !combatMode
							&& characters.getExpeditionPlayers().size() > 1) {
						int spot = characters.getCharacterFormationOrder(currentCharacter);
						int newIndex = characters.getCharacterFormationOrderPrior(currentCharacter);
						Log.i("CombatActivity", currentCharacter.stats.getCharacterName() + " currently in spot #" + spot);
						if (newIndex != -1) {
							characters.moveFormationOrder(spot, newIndex);
							// The sorted list is rebuilt from the new formation, then the movement
							// order is prepared and the same character is selected again.
							orderedCharacterList = characters.getCharactersSorted(false, selectionStack, activeEffects, revealByRoom);
							prepareMovementOrder(true);
							setCurrentCharacter(currentCharacter);
						}
					}
					return true;
				} else if (keycode == Keys.H) {
					/* Move current character one spot later in the formation */
					if (!library.doingTutorial) {
						if (currentCharacter != null && !combatMode) {
							int spot = characters.getCharacterFormationOrder(currentCharacter);
							int newIndex = characters.getCharacterFormationOrderNext(currentCharacter);
							Log.i("CombatActivity", currentCharacter.stats.getCharacterName() + " currently in spot #" + spot);
							// This follows the same rule as G, except that -1 here means there is
							// no later spot.
							if (characters.getExpeditionPlayers().size() > 1 && newIndex != -1) {
								characters.moveFormationOrder(spot, newIndex);
								orderedCharacterList = characters.getCharactersSorted(false, selectionStack, activeEffects, revealByRoom);
								prepareMovementOrder(true);
								setCurrentCharacter(currentCharacter);
							}
						}
					}
					return true;
				} else if (keycode == Keys.Q) {
					/*
					 * Both combat and non-combat modes allow player to view menu, but not in
					 * tutorial
					 */
					if (!library.doingTutorial) {
						selectMenu();
					}
					return true;
				} else if (keycode == Keys.M) {
					// During the tutorial, the map, log and party-selection keys work only while
					// it waits for a fight to end.
					if (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies)) {
						selectMap();
					}
					return true;
				} else if (keycode == Keys.L) {
					if (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies)) {
						selectLog();
					}
					return true;
				} else if (keycode == Keys.NUM_1) {
					if (!combatMode && (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies))) {
						// Positions are zero-based, so key 1 selects position 0.
						selectPlayerByPosition(0);
					}
					return true;
				} else if (keycode == Keys.NUM_2) {
					if (!combatMode && (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies))) {
						selectPlayerByPosition(1);
					}
					return true;
				} else if (keycode == Keys.NUM_3) {
					if (!combatMode && (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies))) {
						selectPlayerByPosition(2);
					}
					return true;
				} else if (keycode == Keys.NUM_4) {
					if (!combatMode && (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies))) {
						selectPlayerByPosition(3);
					}
					return true;
				}

				/* Z is left to the ability panel and the enter handling below */
				else if (keycode != Keys.Z && (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.playerMoved
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.freelyMoved
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStartsAgain
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.rangedTarget
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility
						|| tutorialWaitingForAction == TutorialObject.actionsRequired.startCombat))) {
					if (keycode == Keys.P) {
						if (currentCharacter != null) {
							centerScreen(currentCharacter.getGridX(),currentCharacter.getGridY());
						}
						return true;
					} else if (shiftKeyDown) {
						// With shift held but panning not allowed, the key is not consumed here.
						// It continues to the ability panel and ENTER checks below.
						if (canPan() == true) {
							// This uses the same scale as map mode. The pan step is 100 /
							// mapScale: about 2.2 units at zoom 1 and about 4.8 at zoom 6, so a
							// zoomed-out view pans further per press.
							float mapScale = ((10.0f - camera.zoom) * 5) + 1;

							if (keycode == Keys.DPAD_UP) {
								float distance = 100;
								camera.translate((0), distance / mapScale);
								updateCamera();
								return true;
							}
							if (keycode == Keys.DPAD_DOWN) {
								float distance = 100;
								camera.translate((0), -distance / mapScale);
								updateCamera();
								return true;
							}
							if (keycode == Keys.DPAD_LEFT) {
								float distance = 100;
								camera.translate((-distance / mapScale), (0));
								updateCamera();
								return true;
							}
							if (keycode == Keys.DPAD_RIGHT) {
								float distance = 100;
								camera.translate((distance / mapScale), (0));
								updateCamera();
							}
							return true;
						}
					} else if (altKeyDown) {
						// With alt held in a targeting mode, left and right cycle targets and
						// every other key is consumed.
						if (currentCharacter != null && (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_TARGET
								|| currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_TARGET
								|| currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_TARGET)) {
							if (keycode == Keys.DPAD_LEFT) {
								selectTargetPrevious();
								return true;
							}
							if (keycode == Keys.DPAD_RIGHT) {
								selectTargetNext();
							}
							return true;
						}
					}
					/* Move character */
					else if (currentCharacter != null && !combatMode && (currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.SPELL_TARGET
							&& currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.SPELL_PLACEMENT)) {
						if (keycode == Keys.DPAD_UP) {
							currentCharacter.setAutoMoveDirection(CharacterRenderer.autoMoveDirections.NORTH);
							selectMoveToSquare(0, 1);
							return true;
						}
						if (keycode == Keys.DPAD_DOWN) {
							currentCharacter.setAutoMoveDirection(CharacterRenderer.autoMoveDirections.SOUTH);
							selectMoveToSquare(0, -1);
							return true;
						}
						if (keycode == Keys.DPAD_LEFT) {
							currentCharacter.setAutoMoveDirection(CharacterRenderer.autoMoveDirections.WEST);
							selectMoveToSquare(-1, 0);
							return true;
						}
						if (keycode == Keys.DPAD_RIGHT) {
							currentCharacter.setAutoMoveDirection(CharacterRenderer.autoMoveDirections.EAST);
							selectMoveToSquare(1, 0);
							return true;
						}
					} else {
						// In combat or while aiming a spell, the arrows move the target cursor one
						// grid square.
						float zoomLevel = camera.zoom;
						if (keycode == Keys.DPAD_UP) {
							selectMoveTarget(0, 1);
							return true;
						}
						if (keycode == Keys.DPAD_DOWN) {
							selectMoveTarget(0, -1);
							return true;
						}
						if (keycode == Keys.DPAD_LEFT) {
							selectMoveTarget(-1, 0);
							return true;
						}
						if (keycode == Keys.DPAD_RIGHT) {
							selectMoveTarget(1, 0);
							return true;
						}
					}
				}
			}

			// Keys reach the ability panel only if nothing above consumed them.
			if (abPanel.isVisible()) {
				if (keycode == Keys.ENTER || keycode == Keys.S) {
					if (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.clickFlamingArrow
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights
							|| tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility)) {
						// An empty string means no ability is selected.
						String abil = abPanel.getSelectedAbility();
						if (abil.equals("") == false) {
							clickedAbility(abil);
						}
					}
					return true;
				} else if (keycode == 131) {
					abPanel.hide();
					/* Remove ability tooltip(s) */
					if (usingTooltip) {
						tooltipList.clear(TooltipItem.types.ABILITY);
					}
					/* Mark selection as having finished */
					btnAbilitySelected = false;
					library.playSound("close");
					return true;
				} else if (keycode == Keys.DPAD_UP) {
					abPanel.moveSelection(0, -1);
					return true;
				} else if (keycode == Keys.DPAD_DOWN) {
					abPanel.moveSelection(0, 1);
					return true;
				} else if (keycode == Keys.DPAD_LEFT) {
					abPanel.moveSelection(1, 0);
					return true;
				} else if (keycode == Keys.DPAD_RIGHT) {
					abPanel.moveSelection(-11, 0);
					return true;
				} else if (keycode == Keys.A) {
					if (btnAttackEnabled == true) {
						abPanel.hide();
						/* Remove ability tooltip(s) */
						if (usingTooltip) {
							tooltipList.clear(TooltipItem.types.ABILITY);
						}
						/* Mark selection as having finished */
						btnAbilitySelected = false;
						selectAttack();
					}
					return true;
				} else if (keycode == Keys.S) {
					if (btnAbilityEnabled == true) {
						abPanel.hide();
						if (usingTooltip) {
							tooltipList.clear();
						}
						/* Mark selection as having finished */
						btnAbilitySelected = false;
						selectAbility();
					}
					return true;
				} else if (keycode == Keys.W) {
					if (btnMoveEnabled == true) {
						abPanel.hide();
						/* Remove ability tooltip(s) */
						if (usingTooltip) {
							tooltipList.clear(TooltipItem.types.ABILITY);
						}
						/* Mark selection as having finished */
						btnAbilitySelected = false;
						selectMovement();
					}
					return true;
				} else if (keycode == Keys.X) {
					if (btnDefendEnabled == true) {
						abPanel.hide();
						/* Remove ability tooltip(s) */
						if (usingTooltip) {
							tooltipList.clear(TooltipItem.types.ABILITY);
						}
						/* Mark selection as having finished */
						btnAbilitySelected = false;
						selectDefend();
					}
					return true;
				} else if (keycode == Keys.I) {
					if (btnItemsEnabled == true) {
						abPanel.hide();
						/* Remove ability tooltip(s) */
						if (usingTooltip) {
							tooltipList.clear(TooltipItem.types.ABILITY);
						}
						/* Mark selection as having finished */
						btnAbilitySelected = false;
						selectInventory();
					}
					return true;
				}
			}

			/*
			 * In the tutorial, the enter key only targets when the awaited action allows it
			 */
			if (library.doingTutorial == false || tutorialWaitingForAction == TutorialObject.actionsRequired.playerMoved
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.freelyMoved
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStartsAgain
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.rangedTarget
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility
					|| tutorialWaitingForAction == TutorialObject.actionsRequired.startCombat) {

				/* Handle enter key if targeting */
				if (keycode == Keys.ENTER) {

					// This final ENTER step clicks the target only in combat and only when both
					// target coordinates are set.
					if (currentCharacter != null && currentCharacter.isAcceptingInput()) {
						if (combatMode && gridTargetX != -1 && gridTargetY != -1) {
							Vector2 v = new Vector2(gridTargetX, gridTargetY);
							currentCharacter.setGridClicked(v, true);
							currentCharacter.setHandledClick(false);

							Log.i("CombatActivity", "Enter Key at: x/y: " + gridTargetX + "," + gridTargetY);
						}
					}
				}
			}
			// Unhandled keys return false, so libGDX can offer them to another processor, for
			// example through an InputMultiplexer.
			return false;
		}
	}

}
