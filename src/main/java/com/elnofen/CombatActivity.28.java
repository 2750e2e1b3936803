package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	Library library;
	private CharacterList characters;
	private ObjectList objects;
	private GridSelectionStack selectionStack;
	private String[][] interactGrid;

	//modes
	Boolean combatMode;
	Boolean campMode;

	//buttons
	private Boolean btnMoveEnabled, btnMoveSelected;
	private Boolean btnAttackSelected;
	private Boolean btnDefendSelected;
	private Boolean btnAbilityEnabled;
	private Boolean btnCampEnabled;
	private Boolean btnFormEnabled;
	private Boolean btnItemsEnabled;
	private Boolean btnDelayEnabled;

	//tutorial
	private TutorialObject.actionsRequired tutorialActionTaken;
	private TutorialObject.actionsRequired tutorialWaitingForAction;

	private RadarDrawer radar;

	//dialogs
	private CharacterInfoDialog ciDialog;
	private float ciDialogW, ciDialogH;
	private float ciDialogScale;

	private AbilitiesPanel abPanel;
	private float animationTime;
	private int currentCharacterIndex;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	private ArrayList<CharacterRenderer> combatCharacters;

	//temp character variable
	private CharacterRenderer tempCharacter;

	//grid selections
	private Vector2 gridClicked;
	private Vector2 lastGridClicked;

	//grid targeting
	private int gridTargetX=-1, gridTargetY=-1;
	/**
	 * Outside combat the target cell is cleared unless the current character is picking a spell
	 * target or placement. A character checking movement that cannot move also gets no target.
	 * Otherwise it targets the character's own cell.
	 */
	public void setGridTarget(CharacterRenderer character) {
		if (!combatMode && currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.SPELL_TARGET && currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.SPELL_PLACEMENT) {
			gridTargetX=-1;
			gridTargetY=-1;
		} else if (character.getMode()==CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT && !character.stats.canMove()) {
			gridTargetX=-1;
			gridTargetY=-1;
		} else {
			// Passes false so the cell is only highlighted and is not sent to the character as a
			// tap.
			setGridTarget((int) character.getPositionX(), (int) character.getPositionY(), false);
		}
	}

	public void setGridTarget(int gX, int gY) {
		setGridTarget(gX, gY, true);
	}

	/**
	 * When actualTap is true the cell also goes to the current character as its clicked grid. Its
	 * handled flag is then cleared so the character acts on the new click.
	 */
	public void setGridTarget(int gX, int gY, Boolean actualTap) { //actualTap specifies if the player actually tapped the screen (sets to true)
		if (!combatMode && currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.SPELL_TARGET && currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.SPELL_PLACEMENT) {
			gridTargetX=-1;
			gridTargetY=-1;
		} else {
			gridTargetX=gX;
			gridTargetY=gY;
			if (currentCharacter!=null) {
				Vector2 vec = new Vector2(gridTargetX, gridTargetY);
				if (actualTap) {
					Log.i("CombatActivity","actualTap="+actualTap+", set character gridClicked");
					currentCharacter.setGridClicked(vec, actualTap);
					currentCharacter.setHandledClick(false);
				}
			}
		}
	}

	/**
	 * -1 in both coordinates means no target.
	 */
	public void clearGridTarget() {
		gridTargetX=-1;
		gridTargetY=-1;
	}

	private int lastObjectCheckX, lastObjectCheckY;
	private Boolean recalcLighting;
	private Boolean nearLockedDoor, nearStuckDoor;
	public ObjectItem currentObjectItem;

	TooltipItemList tooltipList;
	Boolean usingTooltip;

	//combat
	public HistoryLogObject historyLog;
	/**
	 * Does nothing unless the move button is enabled. Old clicks are cleared on both this screen
	 * and the character, so an earlier tap is never read as a move destination.
	 */
	public void selectMovement() {
		if (btnMoveEnabled) {
			library.playSound("button1");
			resetButtons(true);
			//clear current character's grid selections
			gridClicked=null;
			lastGridClicked=null;
			currentCharacter.clearGridClicked();

			currentCharacter.activeAbility=null;
			currentCharacter.resetSelectionStack();
			currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
			if (currentCharacter.isPlayerControlled()) {
				setGridTarget(currentCharacter);
			} else {
				clearGridTarget();
			}
			currentCharacter.defaultMode = CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT;
			btnMoveSelected = true;
			btnAttackSelected = false;
			// A tutorial step only counts as done when it is the action the tutorial is waiting
			// for.
			if (library.doingTutorial && tutorialWaitingForAction== TutorialObject.actionsRequired.btnMove) {
				tutorialActionTaken= TutorialObject.actionsRequired.btnMove;
			}
		}
	}

	private Boolean btnAbilitySelected;
	public void selectAbility() {
		if (btnAbilityEnabled) {
			library.playSound("open");
			resetButtons(true);
			//clear current character's grid selections
			gridClicked=null;
			lastGridClicked=null;
			currentCharacter.alreadyDidActionDone=false; 
			currentCharacter.clearGridClicked();
			currentCharacter.resetSelectionStack();
			selectionStack.clearTargetGrid();
			selectionStack.clear();
			currentCharacter.setHandledClick(true);
			currentCharacter.activeAbility = null;
			// Outside combat the character's weapons are drawn first. This is skipped if they are
			// already drawn, while winged flying, or while water walking. In deep water it needs
			// canAttackDeepWater. Stored and pre-rendered animations are then cleared so the new
			// pose is drawn.
			if (!combatMode && !currentCharacter.weaponsDrawn && !currentCharacter.wingedFlying) {
				if (!currentCharacter.stats.isWaterWalking()) {
					if (!currentCharacter.inDeepWater || (currentCharacter.inDeepWater && currentCharacter.stats.canAttackDeepWater)) {
						currentCharacter.drawWeapons(selectionStack, false);
						currentCharacter.animations.clearAllStoredAnimations();
						currentCharacter.animations.clearPreRenderedTR();
					}
				}
			}

			// The default mode is ranged if a ranged weapon is held, then melee, then plain
			// movement.
			if (currentCharacter.getRangedWeapon()!=null) {
				currentCharacter.defaultMode = CharacterRenderer.tapSelectionModes.RANGED_TARGET;
			} else if (currentCharacter.getMeleeWeapon()!=null) {
				currentCharacter.defaultMode = CharacterRenderer.tapSelectionModes.MELEE_TARGET;
			} else {
				currentCharacter.defaultMode = CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT;
			}

			btnAbilitySelected = true;
			btnAttackSelected = false;
			btnMoveSelected = false;
			abPanel.fillList(currentCharacter.stats.getDisplayedAbilities(), currentCharacter);
			abPanel.show();
			// The panel's bounds are registered as an ABILITY tooltip area. clickedAbility clears
			// that area when usingTooltip is set.
			tooltipList.add(TooltipItem.types.ABILITY, "abPanel", (int) abPanel.getX(), (int) abPanel.getY(), (int) abPanel.getX1(), (int) abPanel.getY1());
			Log.i("CombatActivity", "addTooltipItem(" + (int) abPanel.getX() + " " + (int) abPanel.getY() + " " + (int) abPanel.getX1() + " " + (int) abPanel.getY1() + ")");

			if (tutorialWaitingForAction == TutorialObject.actionsRequired.clickAbilities) {
				tutorialActionTaken = TutorialObject.actionsRequired.clickAbilities;
			}
		}
	}

	//ability special buttons
	public void clickedAbility(String abilityName) {
		Log.i("CombatActivity", "Clicked Special Ability "+abilityName);
		abPanel.hide();
		if (usingTooltip) {
			tooltipList.clear(TooltipItem.types.ABILITY);
		}

		// The spells button opens the spell page for the player-controlled party. An existing
		// dialog is re-initialised instead of being built again.
		if (canPan() && abilityName.equals("spellsButton") && !isDialogOpen()) {
			library.playSound("open");
			ArrayList<CharacterRenderer> partyList = new ArrayList<CharacterRenderer>();
			for (int ii = 0; ii < characters.getCharactersForCombat().size(); ii++) {
				CharacterRenderer cr = (CharacterRenderer) characters.getCharactersForCombat().get(ii);
				if (cr.isPlayerControlled()) {
					partyList.add(cr);
				}
			}
			if (ciDialog==null) {
				ciDialog = new CharacterInfoDialog(0, 0, ciDialogW, ciDialogH,
						partyList, currentCharacter, currentCharacter, ScreenManager.getInstance().getAssetManager(), library, selectionStack, CharacterInfoDialog.displayPages.SPELLS,
						ciDialogScale, objects, false);
			} else {
				ciDialog.init(0, 0, ciDialogW, ciDialogH,
						partyList, currentCharacter, currentCharacter, ScreenManager.getInstance().getAssetManager(), library, selectionStack, CharacterInfoDialog.displayPages.SPELLS,
						ciDialogScale, objects, false);
			}
		} else {
			// An empty name only hides the panel. No ability is set.
			if (!abilityName.equals("")) {
				library.playSound("spellPick");
				// The name must resolve in the library, because the result is dereferenced at
				// once.
				currentCharacter.activeAbility = library.getAbilityFromLibrary(abilityName);
				Log.i("CombatActivity", "activeAbility.targetType()=" + currentCharacter.activeAbility.targetingType);

				// While the tutorial waits for a particular ability, any other pick is dropped and
				// the method returns. The character's mode is left unchanged.
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights) {
					if (currentCharacter.activeAbility.name.equals("Prismatic Lights")) {
						tutorialActionTaken = TutorialObject.actionsRequired.clickPrismaticLights;
					} else {
						currentCharacter.activeAbility = null;
						return;
					}
				}
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights) {
					if (currentCharacter.activeAbility.name.equals("Prismatic Lights")) {
						tutorialActionTaken = TutorialObject.actionsRequired.targetPrismaticLights;
					} else {
						currentCharacter.activeAbility = null;
						return;
					}
				}

				if (tutorialWaitingForAction == TutorialObject.actionsRequired.clickFlamingArrow) {
					if (currentCharacter.activeAbility.name.equals("Flaming Arrow")) {
						tutorialActionTaken = TutorialObject.actionsRequired.clickFlamingArrow;
					} else {
						currentCharacter.activeAbility = null;
						return;
					}
				}

				if (tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack) {
					if (currentCharacter.activeAbility.name.equals("Sweep Attack")) {
						tutorialActionTaken = TutorialObject.actionsRequired.clickSweepAttack;
					} else {
						currentCharacter.activeAbility = null;
						return;
					}
				}

				// Every ability is unchecked, so at most the remembered one is checked afterwards.
				for (AbilityPointer ap : currentCharacter.stats.getAbilities()) {
					ap.setChecked(false);
				}

				if (currentCharacter.activeAbility.remember) {
					// Clicking an ability whose name equals rememberedAbility clears it. Otherwise
					// its UID is remembered and its pointer is checked.
					if (currentCharacter.rememberedAbility.equals(abilityName)) {//if remembered ability is selected again
						currentCharacter.rememberedAbility = "";
					} else {
						currentCharacter.rememberedAbility = currentCharacter.activeAbility.UID;
						if (currentCharacter.stats.getAbility(currentCharacter.rememberedAbility)!=null) {
							currentCharacter.stats.getAbility(currentCharacter.rememberedAbility).setChecked(true);
						}
					}
				}

				currentCharacter.resetSelectionStack();
				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.SPELL_TARGET, animationTime);
				if (currentCharacter.isPlayerControlled()) {
					setGridTarget(currentCharacter);
				} else {
					clearGridTarget();
				}
			}
		}
	}

	public void selectFormation() {
		if (btnFormEnabled) {
			library.playSound("open");
			characters.moveToNextFormation();
		}
	}

	Boolean oldCampStillExists;
	int campfireX, campfireY;
	/**
	 * This toggles camping. The old camp is resumed if it still exists and the character is within
	 * distance 10 of its campfire. Otherwise the player picks a new camp cell.
	 */
	public void selectCamp() {
		if (btnCampEnabled) {
			if (!campMode) {
				library.playSound("open");
				resetButtons(true);
				currentCharacter.resetSelectionStack();
				if (oldCampStillExists && (library.getDistance(currentCharacter.getGridX(),currentCharacter.getGridY(),campfireX,campfireY)<=10)) {
					resumeCamping();
				} else {
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CAMP_TARGET, animationTime);
				}
			} else {
				endCamping();
			}
		}
	}

	private CharacterRenderer currentCharacter;
	private Boolean btnDelaySelected;
	public void selectDelay() {
		Log.i("CombatActivity","selectDelay()");
		if (btnDelayEnabled) {
			if (currentCharacter.canDelay()) {
				library.playSound("button1");
				resetButtons(true);
				btnDefendSelected = false;
				btnAttackSelected = false;
				btnMoveSelected = false;
				btnAbilitySelected = false;
				btnDelaySelected = true;
				Boolean foundTargetLocation = false;
				int newLocation = currentCharacterIndex;
				// The loop stops at the first enemy after the current slot. newLocation becomes
				// the last non-null non-enemy slot before it. Example: current at 1, allies at 2
				// and 3, enemy at 4 gives 3. If the very next character is an enemy, newLocation
				// stays at the current index and nothing happens. No delay is taken and the turn
				// does not end.
				for (int i = currentCharacterIndex + 1; !foundTargetLocation && i < orderedCharacterList.size(); i++) { //find the first character AFTER the current character who is our enemy, move to that characters location, increment if they're on same team
					tempCharacter = orderedCharacterList.get(i);
					if (tempCharacter != null) {
						if (tempCharacter.isMyEnemy(currentCharacter)) {
							foundTargetLocation = true;
						} else {
							newLocation = i;
						}
					}
				}
				if (newLocation!=currentCharacterIndex && newLocation<orderedCharacterList.size()) {
					moveCharacterPosition(currentCharacter, newLocation);
					currentCharacter.stats.usedDelay=true;
					currentCharacter.stats.movePts+=2;
					// Stepped back one because the character has left this slot for a later one.
					currentCharacterIndex--;
					String charPic = "";
					// The portrait tag is only added the first time this character appears in the
					// log.
					if (!currentCharacter.didLogPic) {
						charPic = "[id:" + currentCharacter.getPlainId() + "]";
					}

					currentCharacter.didLogPic = true;
					addToHistoryLog(charPic + Library.toTitleCase(currentCharacter.stats.getCharacterName()) + " DELAYS " + currentCharacter.stats.getGenderHisHer() + " turn. -2 MP and cannot DEFEND.");

					Log.i("CombatActivity", "resolveAction(): mode=" + currentCharacter.getMode().toString()+" DELAY was selected");
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.ENDING_TURN, animationTime);
				}
			}
		}
	}

	public void selectSmash() {
		Log.i("CombatActivity","selectSmash()");
		// In combat this is enabled by the items button, outside combat by the camp button.
		if ((btnItemsEnabled && combatMode) || (btnCampEnabled && !combatMode)) {
			if ((nearLockedDoor || nearStuckDoor)) {
				int hitX = (int) currentCharacter.getGridX();
				int hitY = (int) currentCharacter.getGridY();
				// The last checked object cell is used when set. Otherwise the character's own
				// cell is used.
				if (lastObjectCheckX != -1 && lastObjectCheckY != -1) {
					hitX = lastObjectCheckX;
					hitY = lastObjectCheckY;
				}
				Boolean bashPartnerTile = false;
				if (currentObjectItem == null) {
					// Without an object, a closed door is searched for on this tile, then at x+1,
					// then at y-1. If none is found the method returns with no stamina spent.
					if (selectionStack.isDoorwayOrSecret(hitX, hitY) && !selectionStack.isDoorOpen(hitX, hitY)) {
						if (selectionStack.isDoorwayOrSecretWest(hitX, hitY)) {
							if (!selectionStack.isDoorOpen(hitX, hitY)) {
								bashPartnerTile = true;
							}
						}
					} else if (selectionStack.isDoorwayOrSecret(hitX + 1, hitY) && !selectionStack.isDoorOpen(hitX + 1, hitY)) {
						hitX += 1;
					} else if (selectionStack.isDoorwayOrSecret(hitX, hitY - 1) && !selectionStack.isDoorOpen(hitX, hitY - 1)) {
						hitY -= 1;
						bashPartnerTile = true;
					} else {
						Log.i("CombatActivity", "Can't find the door to bash open!");
						return; //found no door to bash
					}
				} else {
					hitX = currentObjectItem.gridX;
					hitY = currentObjectItem.gridY;

					// Smashing a trapped object sets the trap off and ends the action before any
					// stamina is spent.
					if (!selectionStack.getTrapType(hitX, hitY).equals("")) {
						triggerTrap(hitX, hitY, currentObjectItem);
						currentCharacter.setAcceptingInput();
						return;
					}
				}

				Boolean successfullyBashed = currentCharacter.getSmashDoorAttempt(hitX, hitY, selectionStack,historyLog);

				float stamCost = currentCharacter.stats.getAttackStamina(false);
				// Attack stamina is scaled by the cost of the character's cell. Example: 10 × 1.5
				// = 15, with 4.5 (0.3×) passed as the second amount.
				stamCost *= (selectionStack.getCellStaminaMod(currentCharacter, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY()));

				currentCharacter.stats.reduceStamina(stamCost, 0.3f * stamCost);

				//bashed successfully or failed, either way use all attacks
				if (combatMode) {
					currentCharacter.stats.useAllAttacks();
					nearLockedDoor = false;
					nearStuckDoor = false;
					lastObjectCheckX = -1;
					lastObjectCheckY = -1;
				}

				if (successfullyBashed) {
					if (selectionStack.isDoorwayOrSecret(hitX, hitY)) {  // is a doorway?
						interractWithWallTile(hitX, hitY, true, false, false);
					} else if (currentObjectItem!=null){
						interractWithObjectTile(hitX, hitY, true, false, false);
					}
				}

				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.SMASH_DOOR, 0);

				// Smashing is loud (0.8) next to lockpicking (0.2).
				madeNoise(combatCharacters, hitX, hitY, 0.8f);
				resetButtons(true);
				// Sight is recomputed from the character's cell because an opened door can reveal
				// map. XP is granted for what is discovered, and lighting is flagged for
				// recalculation.
				grantXP(discoverMap((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), currentCharacter.stats.sightDistance, false));
				recalcLighting = true;
				library.getRenderer().updateOneCharacterPosition(currentCharacter);
				radar.updateMapPiece((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), false);
			}
		}
	}

	public void selectLockpick() {
		Log.i("CombatActivity","selectLockpick()");
		if (btnItemsEnabled) {
			// Only locked doors can be picked; stuck doors need smashing. Unlike smashing, the
			// door search here does not check whether the door is open.
			if (nearLockedDoor) {
				int hitX = (int) currentCharacter.getGridX();
				int hitY = (int) currentCharacter.getGridY();
				if (lastObjectCheckX != -1 && lastObjectCheckY != -1) {
					hitX = lastObjectCheckX;
					hitY = lastObjectCheckY;
				}
				Boolean lockpickPartnerTile = false;
				if (currentObjectItem==null) {
					if (selectionStack.isDoorwayOrSecret(hitX, hitY)) {
						if (selectionStack.isDoorwayOrSecretWest(hitX, hitY)) {
							lockpickPartnerTile = true;
						}
					} else if (selectionStack.isDoorwayOrSecret(hitX + 1, hitY)) {
						hitX += 1;
					} else if (selectionStack.isDoorwayOrSecret(hitX, hitY - 1)) {
						hitY -= 1;
						lockpickPartnerTile = true;
					} else {
						Log.i("CombatActivity", "Can't find the door to lockpick open!");
						return; //found no door to lockpick
					}
				} else {
					hitX = currentObjectItem.gridX;
					hitY = currentObjectItem.gridY;
				}

				if (currentCharacter.hasLockpick()) {
					// A trapped tile takes the whole action. An undetected trap gets a detection
					// roll; if found it is not set off, otherwise it triggers. A known trap gets a
					// disarm roll and triggers on failure. The lock itself is not tried.
					if (!selectionStack.getTrapType(hitX, hitY).equals("")) {
						if (!selectionStack.getObjectDetected(hitX,hitY)) {
							if (detectTrap(hitX, hitY, currentObjectItem)) {
								currentCharacter.setAcceptingInput();
								return;
							}
							triggerTrap(hitX, hitY, currentObjectItem);
						} else {
							if (!disarmTrap(hitX, hitY, false, 0)) {
								triggerTrap(hitX, hitY, currentObjectItem);
							}
						}

						currentCharacter.setAcceptingInput();
						return;
					}

					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);
					library.playSound("pick_lock");
					madeNoise(combatCharacters, hitX, hitY, 0.2f);

					Boolean lockpickSuccess = currentCharacter.getLockpickAttempt(hitX,hitY,selectionStack,historyLog);
					if (lockpickSuccess) {
						if (selectionStack.isDoorwayOrSecret(hitX, hitY)) {  // is a doorway?
							interractWithWallTile(hitX, hitY, false, true, false);
						} else if (currentObjectItem!=null){ //interract with non-doorway object
							interractWithObjectTile(hitX, hitY, false, true, false);
						}
						//clear the interaction state for this tile
						interactGrid[hitX][hitY] = "";
						nearLockedDoor = false;
						nearStuckDoor = false;
						lastObjectCheckX = -1;
						lastObjectCheckY = -1;
					}
				} else {
					String msg = currentCharacter.stats.getCharacterName() + " does not have any lockpicks. ";

					library.playSound("buzzer");
					Log.i("CombatActivity", msg);
					addToHistoryLog(msg);
				}
			}
		}
	}

}
