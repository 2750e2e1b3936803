package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.elnofen.CalloutWindow.tailTypes;
import com.elnofen.CharacterRenderer.tapSelectionModes;
import com.elnofen.TutorialObject.actionsRequired;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Screen that runs combat and draws the tutorial tip window on the HUD above the map.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private CharacterList characters;
	
	public OrthographicCamera camera;
	private OrthographicCamera cameraHUD;
	private SpriteBatch batch;
	private CharacterRenderer playerCharacter;
	
	private Boolean btnAbilityEnabled, btnAttackEnabled, btnMoveEnabled, btnDefendEnabled;

	private Sprite btnMove, btnCamp, btnAttack, btnAbility, btnForm, btnItems, btnDefend;

	private float myWindowWidth;
	private CalloutWindow.fontSizes tutorialFontSize;
	private CalloutWindow tipWindow;
	private ConfirmDialog confirmDialog;
	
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
	
	private actionsToTake actionToTake;
	private CharacterRenderer currentCharacter;
	private float hudWidth, hudHeight, uiScale;
	Library library;
	private int tutorialIndex;
	private TutorialObject.actionsRequired tutorialActionTaken;
	private TutorialObject.actionsRequired tutorialWaitingForAction;
	
	/**
	 * Zoom restored when a tutorial step asks for zoom 0; combat mode uses 90% of it.
	 */
	private float STARTING_CAMERA_ZOOM = 1.85f;
	private float universalScale;
	private TextureRegion  bottomRightCornerPanelTexture, bottomPanelTexture;
	private float combatLogHorizontalScaler;
	Boolean combatMode;
	private Boolean tipWindowRefreshed;
	private Boolean tutorialWentBack;
	private Boolean tutorialLoaded;
	private float gateX, gateY;
	
	/**
	 * Called every frame. Draws the tip window while it is visible or a tutorial is running, and
	 * advances the tutorial one step at a time.
	 */
	public void updateTipWindow(float delta) {
		if (tipWindow.isVisible() || library.doingTutorial) {
			// An open confirm dialog takes priority, so nothing is updated or drawn this frame.
			if (confirmDialog.isVisible()) {
				return;
			}
			// The tip window is drawn in HUD coordinates, not map coordinates.
			cameraHUD.update();
			batch.setProjectionMatrix(cameraHUD.combined);

			tipWindow.disableAutoHide();
			
			if (library.doingTutorial) {
				//if the main player character's turn ends automatically (all enemies are dead)
				if (tutorialWaitingForAction != actionsRequired.NONE) {
					// Killing the last enemy counts as the monsterDies action even if the player
					// never tapped anything, because the turn ends on its own.
					if (characters.getEnemies(characters.getMainPlayer()).size() == 0 && tutorialWaitingForAction == actionsRequired.monsterDies) {
						tutorialActionTaken = actionsRequired.monsterDies;
					}
					if (tutorialWaitingForAction == tutorialActionTaken) {
						Log.i("CombatActivity", "Player took the " + tutorialWaitingForAction.toString() + " action");
						// Clearing the flag lets the block below load the next step in this same
						// frame.
						tipWindowRefreshed = false;
					}
				}
				
				// A new step is only built on a player-controlled turn with nothing animating, and
				// only once per step, because the flag is set just below.
				if (!tipWindowRefreshed && currentCharacter.isPlayerControlled() && !anythingGoingOn()) {
					//if they've checked the "Skip Tutorial" checkbox
					if (tipWindow.getChecked()) {
						// Unchecked first so the quit isn't triggered again the next time the
						// window shows.
						tipWindow.setChecked(false);
						actionToTake = actionsToTake.QUIT_TUTORIAL;
						return;
					}
					tipWindowRefreshed = true;

					tipWindow.setViewportSize(hudWidth, hudHeight);
					String tutorialID = String.valueOf(tutorialIndex);

					//show the tip window...if t is null, we're at the end of the tutorial
					TutorialObject t;
					if (Library.DEMO_MODE) {
						t = library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.DEMO, tutorialID);
					} else {
						t = library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.COMBAT, tutorialID);					
					}

					// A missing entry marks the end of the tutorial, so the buttons go back to
					// their normal state.
					if (t == null) {
						library.doingTutorial = false;
						Log.i("CombatActivity", "Ending tutorial");
						resetButtons(currentCharacter.controllable());
						return;
					} else {
						Log.i("CombatActivity", "tutorial id=" + tutorialID);
						Log.i("CombatActivity", "tutorialLoaded=" + tutorialLoaded);
						Log.i("CombatActivity", "actionRequired=" + t.actionRequired);
						Log.i("CombatActivity", "tutorialActionTaken=" + tutorialActionTaken);
						Log.i("CombatActivity", "text=" + t.text);
						Log.i("CombatActivity", "tutorialWentBack=" + tutorialWentBack);
						
						// -1 keeps the current zoom, 0 picks the default zoom for the mode, and
						// any other value is used as the zoom itself.
						if (t.zoom != -1) {
							if (t.zoom == 0) {
								if (!combatMode) {
									camera.zoom = STARTING_CAMERA_ZOOM; 
								} else {
									camera.zoom = STARTING_CAMERA_ZOOM * 0.9f;
								}
							} else {
								camera.zoom = t.zoom;
							}
							updateCamera();
						}
						
						// Windows shrink as universalScale grows, and 1.15 gives a factor of 1.0.
						// For example, 0.82 gives 1 + 0.33 / 3.30 = 1.10, and 1.48 gives 0.90.
						float newScaler = 1.0f + ((1.15f - universalScale) / 3.30f);
						
						if (t.wide) {
							tipWindow.setWidth(myWindowWidth * 0.80f * newScaler);
						} else {
							tipWindow.setWidth(myWindowWidth * 0.65f * uiScale * newScaler);
						}

						tipWindow.setFontSize(tutorialFontSize);

						if (!Library.DEMO_MODE) {
							tipWindow.addCheckbox("Skip tutorial", false);
						}
						
						// No back button on the first step (index 1) or on steps flagged noBack.
						tipWindow.showBackButton(tutorialIndex != 1 && !t.noBack);

						Log.i("CombatActivity", "Checking action required");
						// After going back, the step's required action is not waited for again.
						if (t.actionRequired != actionsRequired.NONE && !tutorialWentBack) {
							if (tutorialActionTaken != t.actionRequired) {
								
								String textOverride;
								tutorialWaitingForAction = t.actionRequired;
								// A fresh step must not be satisfied by an action taken earlier,
								// so the taken action is cleared unless the step was restored from
								// a save.
								if (!tutorialLoaded) {
									tutorialActionTaken = actionsRequired.NONE;
								}
						    	resetButtons(currentCharacter.controllable());
							    // Default text for cases that set none of their own, for example
							    // playerMoved and nextToMonster in demo mode.
							    textOverride = "Move closer to a goblin.";
				                switch (t.actionRequired) {
				                case clickPrismaticLights:
				                	currentCharacter.stats.movePts = 0;
				                	textOverride="Move Isabel to within about 6 squares from an enemy and tap the ABILITIES button, then choose PRISMATIC LIGHTS.";
				                	break;
				                case targetPrismaticLights:
				                	textOverride = "Tap anywhere in the yellow to indicate the center for the spell.";
				                	break;
				                	
				                case clickFlamingArrow:
				                	textOverride = "You can move Lester if you want, but he shoud be within about 6 squares from an enemy. Tap the ABILITIES button, then choose FLAMING ARROW.";
				                	break;
				                case clickSweepAttack:
				                	textOverride = "Tap MOVE then move to a good spot between multiple goblins (if you can). When ready, tap the ABILITIES button, then choose SWEEP ATTACK.";
				                	break;
				                case monsterDies:
				                	textOverride = "Finish off the wolf. Use your ability when it becomes available again. If you run low on stamina, use DEFEND a few times.";
				                	break;
				                case btnMove:
				                	textOverride = "Tap on the MOVE button.";
				                	break;
				                case freelyMoved:
				                	textOverride = "Move your character to another spot (tap twice on any square).";
				                	break;
				                case clickAbilities:
				                	textOverride = "Tap on the ABILITY button to see all of " + currentCharacter.stats.getCharacterName() + "'s abilities.";
				                	break;
				                case startCombat:
				                	if (Library.DEMO_MODE) {
				                		textOverride = "Go ahead and wander around to explore the world.";
				                	} else {
				                		textOverride = "Stick to the road and find your way to Evervale.";
				                	}
				                	break;
				                case playerMoved:
				                	if (!Library.DEMO_MODE) {
					                	textOverride = "Move closer to the wolf.";
				                	}
				                	btnMoveEnabled = true;
				                	selectMovement();
				                	break;
				                case nextToMonster:
				                	if (Library.DEMO_MODE) {
					                	currentCharacter.stats.movePts = 0;
				                	} else {
					                	btnDefendEnabled = true;
					                	textOverride = "Get next to the wolf. End your turn if you don't have enough movement points left.";
				                	}
				                	break;
				                case attackedMonster:
				                	if (Library.DEMO_MODE) {
				                		textOverride = "Tap the ATTACK button, then tap to target a goblin. Tap a second time to attack.";
				                	} else {
					                	textOverride = "Tap the ATTACK button, then tap to target the wolf. Tap a second time to attack.";
				                	}
				                	break;
				                case waitingForMonsterToFinishTurn:
				                case playerAttackedThenEndedTurn:
				                	textOverride = "End your turn by tapping on the orange 'X' button or the DEFEND button (with the shield).";
				                	break;
				                case playerTwoStarts:
				                	textOverride = "End Bjorn's turn by tapping on the orange 'X' button.";
				                	break;
				                case playerStartsAgain:
				                	textOverride = "Take Isabel's turn. When you're done tap on the orange 'X' button or the DEFEND button.";
				                	break;
				                case playerTwoStartsAgain:
				                	textOverride = "End Lester's turn by tapping on the orange 'X' button.";
				                	break;
				                case playerThreeStarts:
				                	textOverride = "End Isabel's turn by tapping on the orange 'X' button.";
				                	break;
				                case playerThreeStartsAgain:
				                	if (currentCharacter.isPlayerControlled()) {
					                	textOverride = "End Lester's turn by tapping on the orange 'X' button.";
				                	} else {
				                		textOverride = "The goblins are now all taking their turns...";
				                	}
				                	break;
				                case usedAbility:
				                	if (Library.DEMO_MODE) {
						                if (currentCharacter.stats.getCharacterName().equals("Lester")) {
						                	textOverride = "Tap on a target twice in the red squares to fire FLAMING ARROW.";
						                } else if (currentCharacter.stats.getCharacterName().equals("Isabel")) {
						                	textOverride="Tap where you want to center the ability attack. Tap a second time in the same spot to trigger it, or tap another spot to move the red targeting squares.";
						                } else {
						                	textOverride = "Tap twice on one of the red squares to indicate the center of the attack. Bjorn will also attack the red squares on either side of him.";
						                }
				                	} else {
					                	textOverride = "Tap on the ABILITY button and use 'Brute Force' on the wolf. ";
				                	}
				                	break;
				                case rangedTarget:
				                	currentCharacter.stats.movePts = 0;
				                	textOverride = "Move Lester to within 6 squares of an enemy, with line-of-sight, and tap on ATTACK.";
				                	break;
				                case openDataDialog:
				                	textOverride = "Tap on the COMBAT LOG.";
				                	break;
				                case closeDataDialog:
				                	textOverride = "Close the COMBAT LOG when you're done.";
				                	break;
				                case openCharacterInfoDialog:
				                	textOverride = "Tap the INVENTORY button.";
				                	break;
				                case closeCharacterInfoDialog:
				                	textOverride = "Close the INVENTORY window.";
				                	break;
								default:
									textOverride = "";
									break;
				                }
				                
				                // An empty text (default case) hides the window while the step
				                // waits.
				                if (textOverride.equals("")) {
				                	tipWindow.hide();
				                } else {
				                	Log.i("CombatActivity", "text override=" + textOverride);
				    				tipWindow.hideCheckbox();
				    				tipWindow.showBackButton(false);
				    				tipWindow.setWidth(uiScale * 740f);

				                    tipWindow.setText("XCX" + textOverride + "XXX");
				                    tipWindow.setTailType(tailTypes.NONE);
				    				// The window is 740 * uiScale wide, so 370 * uiScale puts its
				    				// center half a width left of the combat log panel, with a
				    				// 10-unit gap. The HUD origin is its center, so hudWidth * 0.5
				    				// is the right edge and -hudHeight * 0.5 the bottom.
				    				tipWindow.setPosition(hudWidth * 0.5f - (bottomRightCornerPanelTexture.getRegionWidth() * combatLogHorizontalScaler + 10) * uiScale - 370f * uiScale, -hudHeight * 0.5f + 15 * uiScale);
				                    tipWindow.show();
				                }
				                
				                // While waiting for a dialog to be closed, input goes to the
				                // stage.
				                if (tutorialWaitingForAction == TutorialObject.actionsRequired.closeCharacterInfoDialog || tutorialWaitingForAction == TutorialObject.actionsRequired.closeDataDialog) {
				                	setStageAsInputProcessor();
				                }
				                
				                // A normal step stops here and shows only the hint. A restored
				                // step falls through to replay its setup.
				                if (!tutorialLoaded) {
				                	return;
				                }
							} else {
								// The required action was already taken, so the step's own text is
								// shown without waiting.
								tutorialWaitingForAction = actionsRequired.NONE;
								if (!tutorialLoaded) {
									tutorialActionTaken = actionsRequired.NONE;
								}
							}
						} else {
							tutorialWaitingForAction = actionsRequired.NONE;
							tutorialActionTaken = actionsRequired.NONE;
						}
						
						Log.i("CombatActivity", "Got to here, tutorialLoaded=" + tutorialLoaded);
						
						// A step restored from a save replays the button and mode setup its action
						// needs. The cases are ordinals of TutorialObject.actionsRequired, so
						// reordering that enum changes which setup runs.
						if (tutorialLoaded) {
							//perform an action based upon t.actionRequired (cases are its ordinals)
							Log.i("CombatActivity", "tutorialLoaded=true, t.actionRequired=" + t.actionRequired.toString());
							switch (t.actionRequired.ordinal()) {
							case 1:
				                	btnMoveEnabled = true;
				                	break;
							case 2:
								btnMoveEnabled = true;
								selectMovement();
								break;
							case 19:
								btnMoveEnabled = true;
								selectMovement();
			                	if (Library.DEMO_MODE) {
			                		currentCharacter.stats.movePts = 0;
			                	}
								break;
							case 7:
								selectLog();
								break;
							case 9:
								btnAttackEnabled = false;
								btnAbilityEnabled = false;
								currentCharacter.stats.useAllAttacks();
								break;
							case 5:
								selectInventory();
								break;
							case 20:
							case 21:
							case 22:
							case 23:
							case 24:
								// These actions count as already done when the step is restored.
								tutorialActionTaken = t.actionRequired;
								break;
							case 13:
								selectAbility();
								break;
							case 14:
			                	btnAbilityEnabled = true;
			                	currentCharacter.activeAbility = library.getAbilityFromLibrary("B0002");
			                	currentCharacter.setMode(tapSelectionModes.SPELL_TARGET, 0);
								break;
							case 15:
			                	btnAbilityEnabled = true;
			                	currentCharacter.activeAbility = library.getAbilityFromLibrary("B0002");
			                	currentCharacter.setMode(tapSelectionModes.SPELL_TARGET, 0);
								break;
							case 16:
			                	btnAbilityEnabled = true;
			                	currentCharacter.activeAbility = library.getAbilityFromLibrary("B0087");
			                	currentCharacter.setMode(tapSelectionModes.SPELL_TARGET, 0);
			                	break;
							case 17:
			                	btnAbilityEnabled = true;
			                	currentCharacter.activeAbility = library.getAbilityFromLibrary("BOO30");
			                	currentCharacter.setMode(tapSelectionModes.SPELL_TARGET, 0);
			                	break;
							case 12:
			                	if (!Library.DEMO_MODE) {
			                		btnAbilityEnabled = true;
			                	}
			                	break;
							case 18:
								btnMoveEnabled = true;
								btnAttackEnabled = true;
								selectAttack();
			                	currentCharacter.stats.movePts = 0;
								break;
							default:
								break;
							}
							// The step is shown normally on the next call, now that tutorialLoaded
							// is cleared.
							tipWindowRefreshed = false;
							tutorialLoaded = false;
							
							return;
						}
						
						// Any t.x value that matches no branch leaves the window at the HUD
						// center.
						int x = 0, y = 0;
						if (t.x.equals("playerX")) {
							// The window goes one square left of the main player. The map is
							// centered with an offset that depends on which side the tail points.
							x = (int) playerCharacter.getGridX() - 1;
							y = (int) playerCharacter.getGridY();
							
							if (t.tailType.equals("LEFT")) {
								centerScreen(x + 1, y);
							} else if (t.tailType.equals("RIGHT")) {
								centerScreen(x, y - 1);
							} else {
								centerScreen(x, y);
							}
							
						} else if (t.x.equals("player1X")) {
							// Needs at least two party members; player2X needs three.
							x = (int) ((CharacterRenderer) characters.getPlayers().get(1)).getGridX();
							y = (int) ((CharacterRenderer) characters.getPlayers().get(1)).getGridY();
							
							if (t.tailType.equals("LEFT")) {
								centerScreen(x + 1, y);
							} else if (t.tailType.equals("RIGHT")) {
								centerScreen(x, y - 1);
							} else {
								centerScreen(x, y);
							}
							
						} else if (t.x.equals("player2X")) {
							x = (int) ((CharacterRenderer) characters.getPlayers().get(2)).getGridX();
							y = (int) ((CharacterRenderer) characters.getPlayers().get(2)).getGridY();

							if (t.tailType.equals("LEFT")) {
								centerScreen(x + 1, y);
							} else if (t.tailType.equals("RIGHT")) {
								centerScreen(x, y - 1);
							} else {
								centerScreen(x, y);
							}
							
						} else if (t.x.equals("monsterX")) {
							// Uses the first enemy, so there must be at least one. The map around
							// it is revealed within 4 squares before the tip is placed two squares
							// up and two left.
							x = (int) ((CharacterRenderer) characters.getEnemies(currentCharacter).get(0)).getGridX();
							y = (int) ((CharacterRenderer) characters.getEnemies(currentCharacter).get(0)).getGridY();
							discoverMap(x, y, 4, true);
							y = y + 2;
							x = x - 2;
							
							if (t.tailType.equals("LEFT")) {
								centerScreen(x + 1, y);
							} else if (t.tailType.equals("RIGHT")) {
								centerScreen(x, y - 1);
							} else {
								centerScreen(x, y);
							}
							
						} else if (t.x.equals("combatlog")) {
							// Just above the bottom panel at the left edge of the combat log, in
							// HUD coordinates.
							x = (int) (hudWidth * 0.5f - bottomRightCornerPanelTexture.getRegionWidth() * uiScale * combatLogHorizontalScaler + uiScale * 20);
							y = (int) ((-hudHeight * 0.5f + (bottomPanelTexture.getRegionHeight() * uiScale) + 20 * uiScale));
						} else if (t.x.equals("attack")) {
							// Button targets point a quarter of the way across the button, halfway
							// up.
							x = (int) (btnAttack.getX() + (btnAttack.getWidth() * 0.25f));
							y = (int) (btnAttack.getY() + (btnAttack.getHeight() * 0.5f));
						} else if (t.x.equals("gateX")) {
							x = (int) gateX - 1;
							y = (int) gateY;
							centerScreen(x - 1, y - 1);
						} else if (t.x.equals("camp")) {
							x = (int) (btnCamp.getX() + (btnCamp.getWidth() * 0.25f));
							y = (int) (btnCamp.getY() + (btnCamp.getHeight() * 0.5f));
						} else if (t.x.equals("formation")) {
							x = (int) (btnForm.getX() + (btnForm.getWidth() * 0.25f));
							y = (int) (btnForm.getY() + (btnForm.getHeight() * 0.5f));
						} else if (t.x.equals("move")) {
							x = (int) (btnMove.getX() + (btnMove.getWidth() * 0.25f));
							y = (int) (btnMove.getY() + (btnMove.getHeight() * 0.5f));
						} else if (t.x.equals("ability")) {
							x = (int) (btnAbility.getX() + (btnAbility.getWidth() * 0.25f));
							y = (int) (btnAbility.getY() + (btnAbility.getHeight() * 0.5f));
						} else if (t.x.equals("defend")) {
							x = (int) (btnDefend.getX() + (btnDefend.getWidth() * 0.25f));
							y = (int) (btnDefend.getY() + (btnDefend.getHeight() * 0.5f));
						} else if (t.x.equals("inventory")) {
							x = (int) (btnItems.getX() + (btnItems.getWidth() * 0.25f));
							y = (int) (btnItems.getY() + (btnItems.getHeight() * 0.5f));
						} else if (t.x.startsWith("spot")) {
							// only centers the map; the tip window itself stays at 0,0
							centerScreen(Integer.valueOf(t.x.replace("spot", "")).intValue(), Integer.valueOf(t.y.replace("spot", "")).intValue());
						} else if (library.isNumeric(t.x) && library.isNumeric(t.y)) {
							// Numbers are written for a 1280x800 layout measured from the center.
							// For example, t.x = 640 on a 1920-wide HUD gives 640 / 1280 * 1920 *
							// 0.5 = 480.
							x = (int) (((float)(Integer.valueOf(t.x))/(float)1280) * hudWidth * 0.5f);
							y = (int) (((float)(Integer.valueOf(t.y))/(float)800) * hudHeight * 0.5f);
						}
						
						// A non-empty tailType must be the exact name of a tailTypes constant, or
						// valueOf throws. With tail off, a named tailType leaves the previous tail
						// type in place.
						if (!t.tailType.equals("")) {
							if (t.tail) {
								tipWindow.setTailType(tailTypes.valueOf(t.tailType));
							}
						} else {
							if (t.tail) {
								tipWindow.setTailType(tailTypes.AUTO);
							} else {
								tipWindow.setTailType(tailTypes.NONE);
							}
						}
						
						tipWindow.setPosition(x, y);
						tipWindow.setTail(t.tail);
						
						Log.i("CombatActivity", "tailType=" + t.tailType + " text=" + t.text);
						tipWindow.setText(t.text);
					
						tipWindow.show();
					}
				}
				// A restored step only gets its replay on the first pass.
				tutorialLoaded = false;
			}
			
			// Drawn every frame while visible, whether or not a new step was built.
			tipWindow.draw(batch, delta);
		}
		
	}

}
