package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	private CharacterList characters;
	private ArrayList<CharacterRenderer> combatCharacters;

	private float pauseCountdown;
	private float animationTime;
	private Boolean pollQuestSuccess;
	private Boolean recalcLighting;
	private Boolean drawingHighlightLayer;
	
	Boolean combatMode;
	
	private ObjectList objects; 
	
	// ability buttons management
	private Boolean btnMoveSelected;
	private Boolean btnAttackSelected;
	private Boolean btnAbilitySelected;
	private Boolean btnAttackEnabled;
	private Boolean btnDelayEnabled;
	private Boolean btnDefendEnabled;
	private Boolean btnAbilityEnabled;
	private Boolean btnPowerAttackEnabled;
	
	private Vector2 gridClicked;
	private Vector2 lastGridClicked;
	
	private CharacterRenderer currentCharacter;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	private GridSelectionStack selectionStack;
	private RadarDrawer radar;

	Library library;
	private CharacterRenderer tempCharacter;
	private int numDevices;
	
	private Boolean[] deviceActive;
	private int[] deviceIndex;
	private int[] devicePsnX;
	private int[] devicePsnY;
	private int[] deviceVulnerableCounter;
	private float[] deviceHealth;
	private ArrayList<Vector2> burnSpotArray;
	private ArrayList<Vector2> breakSpotArray;
	private ArrayList<Vector2> wetSpotArray;
	
	private ActiveEffectsList activeEffects;
	public HistoryLogObject historyLog;

	Boolean didExitDisabledMessage;

	private enum actionsToTake { NOTHING, SAVE, LOAD, MAIN_MENU, DELETE, RESTORE, 
									UPDATE_GRAPHICS, QUIT_TUTORIAL, EXIT_GAME, EXIT_GAME_PENDING, ENABLE_GATE, 
											EXIT_DEMO, PROMPT_QUIT_DEMO, PROMPT_EXIT_AND_SAVE, SEND_LOG };
	private actionsToTake actionToTake;

	private float exitX;
	private float exitY;
	private float gateX;
	private float gateY;
	
	private Boolean gateEnabled;

	/**
	 * Advances the current character one step through its tap-selection mode machine. The mode
	 * checks below are separate ifs, not else-ifs, so a mode set by one block can be handled by a
	 * later block in the same call. A mode set by an earlier block waits for the next call.
	 * Several branches return early and skip everything after them, including the trailing
	 * main-player and start-combat checks.
	 */
	public void resolveAction() {
		Boolean doneAction = false;
		int dx = 0;
		int dy = 0;

		Boolean burnPending = false;
		Boolean breakPending = false;
		Boolean wetPending = false;

		// The pending flags are snapshotted once, on entry. Any leftover burn, break or wet spots
		// are then resolved further down on this call even when the mode is not END_TORCH_IT or
		// END_BREAK_IT.
		if (burnSpotArray.size()>0) {
			Log.i("CombatActivity", "BURN-SPOT-ARRAY SIZE IS "+burnSpotArray.size());
			burnPending = true;
		}	
		if (breakSpotArray.size()>0) {
			breakPending = true;
		}	
		if (wetSpotArray.size()>0) {
			wetPending = true;
		}	
				
		// player characters standing on a gate or exit leave the map
		
		if (currentCharacter.isPlayerControlled()) {
			Boolean goingThroughGate = false;
			// Grid coordinates are compared directly with the stored gate and exit positions,
			// where -1 means that map has none.
			if (currentCharacter.getGridX() == gateX && currentCharacter.getGridY() == gateY) {
				if (gateX != -1 && gateY != -1) {
					goingThroughGate = true;
					Log.i("CombatActivity", "going through Gate");
					if (!Library.DEMO_MODE)
						library.playSound("gate");
				}
			}
			if (goingThroughGate==false && currentCharacter.getGridX() == exitX && currentCharacter.getGridY() == exitY) {
				if (exitX != -1 && exitY != -1) {
					goingThroughGate = true;
					Log.i("CombatActivity", "going through Exit, gateX="+gateX+", gateY="+gateY);
					if (library.mapParamExitIsGate)
						library.playSound("gate");
					else
						library.playSound("boop");
				}
			}
			if (goingThroughGate==false) {		// check for an exit interact object at this spot
				GridSelectionStack.objectInteractType inType = selectionStack.getObjectInteractType((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
				if (inType == GridSelectionStack.objectInteractType.EXIT) {
					Log.i("CombatActivity", "interact is Exit, gateX="+gateX+", gateY="+gateY);
					if (library.exitDisabled) {
						// The warning is given once per screen, and the return keeps the character
						// on the exit cell without resolving anything else this call.
						if (!didExitDisabledMessage) {
							library.playSound("boop");
							addToHistoryLog("Can't exit the map yet.");
						}
						didExitDisabledMessage = true;
						return;
					}

					goingThroughGate = true;
					if (library.mapParamExitIsGate)
						library.playSound("gate");
					else
						library.playSound("boop");
				}
			}
			if (goingThroughGate) {
				// Outside demo mode, stepping on a gate or exit always makes the character leave.
				// In demo mode it ends the demo only when the gate is enabled, and otherwise
				// continues as if the character were not on an exit.
				if (!Library.DEMO_MODE) {
					makeCharacterLeave(currentCharacter);
					return;
				} else {
					if (gateEnabled) {
						if (Library.DEMO_MODE && !library.doingTutorial) {
							// in demo mode the saved game is removed when leaving through the exit
							String saveFolder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
							ScreenManager.getInstance().getGameLoader().removeSavedGame(saveFolder);
						}
						actionToTake = actionsToTake.EXIT_DEMO;
						return;
					} else {
						goingThroughGate = false;
					}
				}
			}
				
			// A finished pause returns player characters to targeting while attacks remain in
			// combat, and to movement otherwise.
			if (!goingThroughGate && currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.PAUSE_ANIMATION) {
				Log.i("CombatActivity", currentCharacter.getMode() + " ended PAUSE_ANIMATION");
				if (combatMode && currentCharacter.stats.numAttacksLeft > 0) {
					btnAttackSelected = true;
					if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_DONE) {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.MELEE_TARGET, 0);
					} else if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_DONE) {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.RANGED_TARGET, 0);
					} else {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);
					}
				} else {
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);
				}
				currentCharacter.clearGridClicked();
				return;
			}
		}
		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_DONE
				|| currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_DONE
				|| currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_DONE
				) {
			Log.i("CombatActivity", "============================================================");
			Log.i("CombatActivity", "     resolveAction("+currentCharacter.getMode()+")");
			Log.i("CombatActivity", "============================================================");

			// protections against duplicates ---------------------
			// if this action was already handled, don't resolve it again
			if (currentCharacter.alreadyDidActionDone) {
				Log.i("CombatActivity", currentCharacter.getMode()+" was already handled previously");
				if (combatMode && currentCharacter.isPlayerControlled() && currentCharacter.stats.numAttacksLeft > 0) {
					btnAttackSelected = true;
					if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_DONE) {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.MELEE_TARGET, 0);
					} else if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_DONE) {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.RANGED_TARGET, 0);
					}
				} else {
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);
				}
				currentCharacter.clearGridClicked();
				return;
			}
			// mark the action as handled so subsequent calls aren't processed
			currentCharacter.alreadyDidActionDone = true;
			// ----------------------------------------------------------------

			Boolean canAttack = true;
			// With no ability this stays true. It decides whether missed and final defenders
			// record the attacker as having attacked them.
			if (currentCharacter.activeAbility != null) {
				canAttack = (currentCharacter.activeAbility.offense==true);
				if (currentCharacter.activeAbility.lighting!=0) {
					recalcLighting = true;
				}
			}
			
			ArrayList<CharacterRenderer> defenderList = new ArrayList<CharacterRenderer>();
			ArrayList<CharacterRenderer> missedList = new ArrayList<CharacterRenderer>();
			ArrayList<CharacterRenderer> finalDefenderList = new ArrayList<CharacterRenderer>();
			ArrayList<CharacterRenderer> shockedList = new ArrayList<CharacterRenderer>();
			Log.i("CombatActivity", "resolveAction() checking for defenders");
			Boolean ranged = false;
			for (int x=0;x<characters.getAllOnCombatScreen().size();x++) {
				tempCharacter = characters.getAllOnCombatScreen().get(x);
				if (tempCharacter != null) {
					Log.i("CombatActivity", "  * "+tempCharacter.stats.getCharacterName()+" dmg="+tempCharacter.defenderDamage
							+" aff="+tempCharacter.defenderAffliction);
					// Living characters that took damage or an affliction become defenders. Living
					// characters that were missed go to missedList. Both go into
					// finalDefenderList, and the secondary-shock list is built independently, so
					// it can overlap the others.
					if (((tempCharacter.defenderDamage > 0 || tempCharacter.defenderAffliction) && !tempCharacter.stats.isDead())) {
						Log.i("CombatActivity", "     ...added defender "+tempCharacter.stats.getCharacterName());
						if (tempCharacter.meleeResult == CharacterRenderer.meleeResults.CRITICAL)
							ranged = true;
						if (currentCharacter.isPlayerControlled()) {
							currentCharacter.setLastTarget(tempCharacter);
						}
						defenderList.add(tempCharacter);
						finalDefenderList.add(tempCharacter);
					} else if (tempCharacter.meleeResult == CharacterRenderer.meleeResults.MISS && !tempCharacter.stats.isDead()) {
						Log.i("CombatActivity", "     ...added MISSED defender "+tempCharacter.stats.getCharacterName());
						if (currentCharacter.isPlayerControlled()) {
							currentCharacter.setLastTarget(tempCharacter);
						}
						missedList.add(tempCharacter);
						finalDefenderList.add(tempCharacter);
					}
					if (tempCharacter.defenderSecondaryShock) {
						Log.i("CombatActivity", "     ...added SECONDARY SHOCK defender "+tempCharacter.stats.getCharacterName());
						shockedList.add(tempCharacter);
					}
				}
			}
			Boolean sayNothing = false;
			// When nobody was hit or missed, no voice line is chosen, so the hit or miss sound is
			// not played.
			if (finalDefenderList.size() == 0) {
				sayNothing = true;
			}
			
			if (currentCharacter.isPlayerControlled() && currentCharacter.activeAbility != null 
					&& currentCharacter.activeAbility.classMoraleMod!=0) {
				for (int x=0;x<orderedCharacterList.size();x++) {
					tempCharacter = orderedCharacterList.get(x);
					if (tempCharacter != null && tempCharacter.isPlayerControlled() && !tempCharacter.isMainPlayer()
							&& currentCharacter.activeAbility.moraleClass.contains(tempCharacter.stats.getClassDesignator())) {
						// this party member's morale is affected by the ability
						String heShe = tempCharacter.stats.getCharacterName();
						String moraleMsg = "";
						if (currentCharacter.activeAbility.classMoraleMod > 0) {
							moraleMsg = heShe+" likes ";
							tempCharacter.addNotification("MORALE", Notification.iconTypes.PLUS);
						} else {
							moraleMsg = heShe+" is upset by ";
							tempCharacter.addNotification("MORALE", Notification.iconTypes.MINUS);
						}
						addToHistoryLog(moraleMsg+"the use of "+currentCharacter.activeAbility.name+".");
						// The ability's morale change is applied through the main player's morale
						// modifier.
						tempCharacter.stats.addToMorale(currentCharacter.activeAbility.classMoraleMod, characters.getMainPlayer().stats.moraleMod);
					}
				}
			}

			int abilityAOE = currentCharacter.getAbilityAOE(currentCharacter.activeAbility);
			
			if (currentCharacter.activeAbility!=null && currentCharacter.activeAbility.freezeGround==true) {
				freezeGround((int)currentCharacter.getAttackX(), (int)currentCharacter.getAttackY(), abilityAOE);
				library.playSound("spell/ice_crackle");
			}
			
			if (currentCharacter.activeAbility!=null && currentCharacter.activeAbility.special.equals("swamp_ground")) {
				swampGround((int)currentCharacter.getAttackX(), (int)currentCharacter.getAttackY(), abilityAOE);
				library.playSound("spell/wet");
			}

			if (currentCharacter.activeAbility!=null && currentCharacter.activeAbility.special.contains("explode")) {
				breakSpot((int)currentCharacter.getAttackX(), (int)currentCharacter.getAttackY(), currentCharacter);
			}

			if (currentCharacter.activeAbility != null && currentCharacter.activeAbility.special.equals("pick_up_object")) {
				currentCharacter.stats.useAllAttacks();
				ObjectItem objItem = objects.getContainer((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
				if (objItem != null) {
					ArrayList<ObjectItem> objArray = objects.getContainerItems(objItem);
					for (int x=0;x<objArray.size();x++) {
						ObjectItem arrItem = objArray.get(x);
						currentCharacter.addToInventory(arrItem.item, false);
						objects.removeObjectItem(arrItem, false);
					}
					objects.removeObjectItem(objItem, true);
					this.library.getRenderer().updateObjectPositions();
				}
			}
			
			if (currentCharacter.activeAbility!=null && currentCharacter.activeAbility.wet==true) {
				// resolve wetness on each spot
				while (wetSpotArray.size()>0) {
					Vector2 burnSpot = wetSpotArray.get(0);
					selectionStack.wetSpot((int)burnSpot.x, (int)burnSpot.y, orderedCharacterList, activeEffects, historyLog);
					Log.i("CombatActivity", "it got wet at "+burnSpot.x+","+burnSpot.y);
					selectionStack.updateGridBlockers((int)burnSpot.x, (int)burnSpot.y);
					this.radar.updateMapPiece((int)burnSpot.x, (int)burnSpot.y, false);
					wetSpotArray.remove(burnSpot);
				}
				recalcLighting = true;
			}
			
			// deactivate counterattack from the attacker
			if (currentCharacter.stats.isCountering()) {
				currentCharacter.stats.resetCountering();
				addToHistoryLog(currentCharacter.stats.getCharacterName()+" deactivates counterattack.");
			}

			if (currentCharacter.activeAbility!=null) {

				// The hidden state saved before the ability is restored. The character is drawn
				// hidden again only if invisibility is above 1 or invulnerability is above 0.
				if (currentCharacter.activeAbility.retainHiddenAfter) {
					currentCharacter.stats.setInvisibleStatus(currentCharacter.rememberedInvisibleStatus);
					currentCharacter.stats.setInvulnerableStatus(currentCharacter.rememberedInvulnerableStatus);
					if (currentCharacter.rememberedInvisibleStatus>1 || currentCharacter.rememberedInvulnerableStatus>0) {
						currentCharacter.stats.hidden = true;
						currentCharacter.setDefaultAnimationName();
					}
				}

				if (currentCharacter.activeAbility.special.contains("allow_reload")) {
					// used an ability that has triggered the allow_reload condition
					if (!currentCharacter.stats.moved) {
						currentCharacter.stats.allowReload = true;
						currentCharacter.stats.usedDelay = true;
					}
					Log.i("CombatActivity", "ALLOW RELOAD SET TO TRUE");
				}
				if (currentCharacter.activeAbility.offense == false) {	// support skills only
					if (currentCharacter.activeAbility.special.contains("teleport"))
						defenderList.add(currentCharacter);			// self doesn't count as a defender otherwise
					// Self-targeted support abilities flagged autoAfterMove are not resolved here.
					// Only the wet-spot, lock and crystal handling below applies to them.
					if (currentCharacter.activeAbility.autoAfterMove==false 
							|| currentCharacter.activeAbility.targetingType != Ability.targetingTypes.SELF) {
						Log.i("CombatActivity", currentCharacter.getMode()+"=> resolveSupport()");
						int undoX = (int)currentCharacter.getGridX();
						int undoY = (int)currentCharacter.getGridY(); 
						resolveSupport(currentCharacter.activeAbility, currentCharacter, defenderList, false);
						
						if ((int)currentCharacter.getGridX()!=undoX && (int)currentCharacter.getGridY()!=undoY) {
							// character has just moved!
							// check now if moving character has ended up on item that has an effect
							currentCharacter.checkForActiveEffect(selectionStack, historyLog, objects, "check for active FX after ability moved user", 
									true, combatCharacters, true, this);
						}
						
						awaken(defenderList);
						try {
							if (combatCharacters != null) {
								madeNoise(combatCharacters, currentCharacter.getAttackX(), currentCharacter.getAttackY(), currentCharacter.activeAbility.noise);
							} else {
								Log.i("CombatActivity", "orderedCharacterList is null so can't make noise!");
							}
						} catch (Exception e) {
							Log.i("CombatActivity", "error making noise!");
						}
						
						// This early return skips the duplicate-flag reset, the button reset and
						// the end-of-method checks. The character stays in whatever mode setDefend
						// leaves it in.
						if (currentCharacter.activeAbility.autoDefend) {
							currentCharacter.stats.setCantMove();
							currentCharacter.setDefend(historyLog);
							// NOTE: this is a return, will not continue on!
							return;
						}
					}
					
					// if any are in a wet spot, they extingush the ability unless... it's an ability thats wet, or they can walk on water
					for (int x=0;x<defenderList.size();x++) {
						tempCharacter = defenderList.get(x);
						if (tempCharacter != null && 
							((selectionStack.isCellWet((int)tempCharacter.getGridX(), (int)tempCharacter.getGridY())==true
									&& tempCharacter.wingedFlying==false && !tempCharacter.stats.isWaterWalking()) 
								 || currentCharacter.activeAbility.wet==true)) {
							Effect movingEffect = activeEffects.checkCharacterForMovingEffect(tempCharacter);
							if (movingEffect != null && movingEffect.ability!=null 
											&& movingEffect.ability.special.contains("water_extinguish")) {
								movingEffect.isDone = true;
								String fullDefenderName = Library.toTitleCase(tempCharacter.stats.getCharacterName()); 
								String message = "The [Color:0000FFFF]"+movingEffect.ability.name+"[] effect on "+fullDefenderName;
								addToHistoryLog(message+" has been extinguished by water.");
								library.playSound("sear.ogg");
								this.activeEffects.addEffect(library, 
										"[T]STEAMING_ONCE"
										, tempCharacter,
										true, 1.0f, (int)tempCharacter.getGridX(), (int)tempCharacter.getGridY(),
										(int)tempCharacter.getGridX(), (int)tempCharacter.getGridY(), 1.0f, 1.0f, false, 1, false, false, true, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false
										, "", "", -1
										);
							}
						}
					}
					
					// Three cells are tried: the target, the cell to its right, and the cell above
					// it (y-1). Any success counts as opening it, and the difficulty comes from
					// "medium" or "hard" in the special string, defaulting to 1.
					if (currentCharacter.activeAbility.special.startsWith("openlock")) {
						int x = currentCharacter.getAttackX();
						int y = currentCharacter.getAttackY();
						 
						Boolean doorWasLocked = false;
						int difficulty = 1;		// 1=easy, 2=medium, 3=hard
						if (currentCharacter.activeAbility.special.contains("medium"))
							difficulty = 2;
						else if (currentCharacter.activeAbility.special.contains("hard"))
							difficulty = 3;
						
						if (currentCharacter.getOpenLockAttempt(x, y, difficulty, this.selectionStack, historyLog)==true) {
							openLockedOrStuckDoor(x, y);
							doorWasLocked = true;
						}
						if (currentCharacter.getOpenLockAttempt(x+1, y, difficulty, this.selectionStack, historyLog)==true) {
							openLockedOrStuckDoor(x+1, y);
							doorWasLocked = true;
						}
						if (currentCharacter.getOpenLockAttempt(x, y-1, difficulty, this.selectionStack, historyLog)==true) {
							openLockedOrStuckDoor(x, y-1);
							doorWasLocked = true;
						}
						library.playSound(currentCharacter.activeAbility.getEffectSound());
						// add the TRIGGERED fx even if they aren't actually next to anything locked
						this.activeEffects.addEffect(library, 
								currentCharacter.activeAbility.triggeredEffect, 
								null, true, 1.0f, x, y, x, y, 
								1.0f, 0.0f, false, 1, false, false, false, currentCharacter.activeAbility, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false
								, "", "", -1
								);
						// do message AFTER open locked door attempt
						String msg;
						if (doorWasLocked) {
							msg = Library.toTitleCase(currentCharacter.stats.getCharacterName())+" opened it.";
						} else {
							library.playSound("buzzer");
							msg = "Opening this is beyond your ability.";
						}
						
						addToHistoryLog(msg);
					}
					
					if (currentCharacter.activeAbility.special.equals("usescrystal")) {
				    	// use up the first crystal in inventory
				    	ArrayList<InventoryItem> foundList = currentCharacter.getInventory(Item.itemTypes.CRYSTAL);
				    	if (foundList.size()>0) {
					    	foundList.remove(0);
				    	}
					}
					
				}	else {
					Log.i("CombatActivity", "-----------------------------------------------");
					Log.i("CombatActivity", currentCharacter.getMode()+"=> resolveAttack()");
					Log.i("CombatActivity", "-----------------------------------------------");
					for (int x=0;x<defenderList.size();x++) {
						tempCharacter = defenderList.get(x);
						if (tempCharacter != null) {
							tempCharacter.setWasAttacked(currentCharacter);
						}
					}
					resolveAttack(currentCharacter.activeAbility, currentCharacter, defenderList, false, 
								"SPELL_DONE offensive ability", false);
					Boolean noOneHit = true;
					for (int x=0;x<defenderList.size();x++) {
						tempCharacter = defenderList.get(x);
						if (tempCharacter != null) {
							if (tempCharacter.defenderGotHit)
								noOneHit = false;
							Log.i("CombatActivity", "   # defender "+tempCharacter.stats.getCharacterName()+" offensive ability attack resolved ...  "
									+ "defenderGotHit="+tempCharacter.defenderGotHit);
							
							// A moraleClass of "X" exempts the ability from friendly-fire
							// handling.
							if (currentCharacter.activeAbility.moraleClass.equals("X")==false)
								checkFriendlyFire(currentCharacter, tempCharacter, "Offensive Ability");
							
							// if any are in a wet spot, they extingush the ability unless... it's an ability thats wet, or they can walk on water
							if ((selectionStack.isCellWet((int)tempCharacter.getGridX(), (int)tempCharacter.getGridY())==true
									&& tempCharacter.wingedFlying==false && !tempCharacter.stats.isWaterWalking()) 
									 || currentCharacter.activeAbility.wet==true) {
								Effect movingEffect = activeEffects.checkCharacterForMovingEffect(tempCharacter);
								if (movingEffect != null && movingEffect.ability!=null 
												&& movingEffect.ability.special.contains("water_extinguish")) {
									movingEffect.isDone = true;
									String fullDefenderName = Library.toTitleCase(tempCharacter.stats.getCharacterName()); 
									String message = "The [Color:0000FFFF]"+movingEffect.ability.name+"[] effect on "+fullDefenderName;
									addToHistoryLog(message+" has been extinguished by water.");
									library.playSound("sear.ogg");
									this.activeEffects.addEffect(library, 
											"[T]STEAMING_ONCE"
											, tempCharacter,
											true, 1.0f, (int)tempCharacter.getGridX(), (int)tempCharacter.getGridY(),
											(int)tempCharacter.getGridX(), (int)tempCharacter.getGridY(), 1.0f, 1.0f, false, 1, false, false, true, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false
											, "", "", -1
											);
								}
							}
						}
						
					}
					Log.i("CombatActivity", "   ### noOneHit = "+noOneHit+", sayNothing = "+sayNothing+" ###");
					awaken(defenderList);

					try {
						if (combatCharacters != null) {
							madeNoise(combatCharacters, currentCharacter.getAttackX(), currentCharacter.getAttackY(), currentCharacter.activeAbility.noise);
						} else {
							Log.i("CombatActivity", "orderedCharacterList is null so can't make noise!");
						}
					} catch (Exception e) {
						Log.i("CombatActivity", "error making noise!");
					}

					int myResponseFrequency = (int)(100*(Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.RESPONSE_FREQUENCY));
					// if critical, double the response freq rating
					if (ranged) { 
						myResponseFrequency = myResponseFrequency * 2;
					}

					// TODO: can we reduce this into a method?  It's duplicated in the regular resolveAttack() section too
					int r1 = MathUtils.random(99);			// check against response frequency
					if (currentCharacter.activeAbility!=null && currentCharacter.isPlayerControlled()
							 && r1 < myResponseFrequency && currentCharacter.activeAbility.staticInPlace==false 
							 && currentCharacter.activeAbility.moves==false) {
						String hitSound = "";						
						if (sayNothing==false) {
							if (noOneHit==false) {
								hitSound = currentCharacter.getRandomHitSound();
							} else {
								hitSound = currentCharacter.getRandomMissSound();
							}
						}

						if (!hitSound.equals("")) {
							library.playSoundWithDelay(hitSound, 0.5f, currentCharacter.voicePitchMod);
						}
					}
					
					// did this action finalize the combat decision, or do we need to turn to another character?
					if (finalDefenderList.size()>0) {
						doneAction = true;
					}
					if (currentCharacter.activeAbility != null) {
						if (currentCharacter.activeAbility.special.equals("move")) {
							Log.i("CombatActivity", "using an ability that moves a person or object");
							// An object is pushed only when no character was hit or missed on the
							// target cell. The push is one step away from the attacker on each
							// axis. For example, an attacker at (3,3) targeting (4,2) gives dx=1,
							// dy=-1.
							if (defenderList.size() + missedList.size() == 0) {
								if (currentCharacter.getAttackY() > (int)currentCharacter.getGridY()) {
									dy = 1;
								} else if (currentCharacter.getAttackY() < (int)currentCharacter.getGridY()) {
									dy = -1;
								}
								if (currentCharacter.getAttackX() > (int)currentCharacter.getGridX()) {
									dx = 1;
								} else if (currentCharacter.getAttackX() < (int)currentCharacter.getGridX()) {
									dx = -1;
								}
								pushObject(currentCharacter.getAttackX(), currentCharacter.getAttackY(), dx, dy);
							} else {
								Log.i("CombatActivity", "there was a defender in the spot");
							}
						}
						
						if (currentCharacter.activeAbility.special.equals("dispell")) {
							Log.i("CombatActivity", "used a dispell");

							int grdX = currentCharacter.getAttackX();
							int grdY = currentCharacter.getAttackY();
							// An AOE-targeted dispell is centred on the caster, not on the clicked
							// cell.
							switch (currentCharacter.activeAbility.targetingType) {
								case AOE:
									grdX = (int)currentCharacter.getGridX();
									grdY = (int)currentCharacter.getGridY();
									break;
								default:
									break;
							}
							
							int maxDistance = abilityAOE;

							// dispell every cell within the diamond-shaped area of effect
							int startAtX = grdX - maxDistance;
							int maxX = grdX + maxDistance;
							int startAtY = grdY - maxDistance;
							int maxY = grdY + maxDistance;
	
							for (int y=startAtY;y<=maxY;y++) {
								// The cells form a diamond whose width shrinks by one each side
								// per row away from the centre. For example, with AOE 2 the rows
								// give 1+3+5+3+1 = 13 cells, and each one receives the triggered
								// effect even if there was nothing to dispel.
								int distY = Math.abs(grdY-y);
								for (int x=startAtX+distY;x<=maxX-distY;x++) {
									ActiveEffectsList.AbilityCaster aCaster = activeEffects.checkGridForEffect(x, y);
									if (aCaster != null && aCaster.ability!=null) {
										aCaster.effect.isDone = true;
									}
									// even if we didn't remove anything below, we're spreading this dispell
									this.activeEffects.addEffect(library, 
											currentCharacter.activeAbility.triggeredEffect, 
											null, true, 1.0f, x, y, x, y, 
											1.0f, 0.0f, false, 1, false, false, false, null, null, CharacterRenderer.tapSelectionModes.NOTHING, 
											null
											, false, false
											, "", ""
											, maxDistance
											);
								}
							}
							
							// temporarily disable any demon portal device within range
							// TODO: merge this with similar script when dispelling things at grid locations on map
							for (int x=0;x<numDevices;x++) {
								if (deviceActive[x] == true) {
									int deviceID = deviceIndex[x];
									MapParamDevice device = library.getMapParamDevice(deviceID);
									if (device.type == MapParamDevice.mapParamDeviceTypes.DEMON_PORTAL) {
										float range = library.getDistance(grdX, grdY, devicePsnX[x], devicePsnY[x]);
										int maxRange = abilityAOE;
										if (range<=maxRange) {
											// A positive counter makes the portal damageable.
											// While it is at 0 or below, attacks on the device
											// deal no damage, as checked further down.
											deviceVulnerableCounter[x] = 3;
											String newMapTileId = library.getMapTileIdChoices("building_tiles1", "", 
																		"demon_portal_off", "", "", "");
											ArrayList<ObjectItem> itemArray = objects.getObjects(devicePsnX[x], devicePsnY[x]);
											for (int z=0;z<itemArray.size();z++) {
												ObjectItem chkItem = itemArray.get(z);
												if (chkItem.deviceIndex != -1) {
													chkItem.setMapTileId(newMapTileId, true);
												}
											}
											addToHistoryLog("The Demon Gate has been temporarily disabled.");
										}
									}
								}
							}
							
						}
					}
				}
				currentCharacter.clearGridClicked();
			} else {
				Log.i("CombatActivity", "-----------------------------------------------");
				Log.i("CombatActivity", currentCharacter.getMode()+"=> resolveAttack()");
				Log.i("CombatActivity", "-----------------------------------------------");
				Boolean shrugCheck = false;
				for (int x=0;x<defenderList.size();x++) {
					tempCharacter = defenderList.get(x);
					if (tempCharacter != null) {
						tempCharacter.setWasAttacked(currentCharacter);
					}
				}
				resolveAttack(currentCharacter.activeAbility, currentCharacter, defenderList, shrugCheck, 
								"MELEE_DONE or RANGED_DONE", false);
				Boolean noOneHit = true;
				for (int x=0;x<defenderList.size();x++) {
					tempCharacter = defenderList.get(x);
					if (tempCharacter != null) {
						if (tempCharacter.defenderGotHit)
							noOneHit = false;
						Log.i("CombatActivity", "   # defender "+tempCharacter.stats.getCharacterName()+" offensive melee/ranged attack resolved ...  "
								+ "defenderGotHit="+tempCharacter.defenderGotHit);
						checkFriendlyFire(currentCharacter, tempCharacter, "Melee or Ranged Done");
					}
				}
				Log.i("CombatActivity", "   ### noOneHit = "+noOneHit+", sayNothing = "+sayNothing+" ###");
				awaken(defenderList);
				
				try {
					if (combatCharacters != null) {
						madeNoise(combatCharacters, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), 1);
					} else {
						Log.i("CombatActivity", "orderedCharacterList is null so can't make noise!");
					}
				} catch (Exception e) {
					Log.i("CombatActivity", "error making noise!");
				}
				
				// did this action finalize the combat decision, or do we need to turn to another character?
				if (finalDefenderList.size()>0) {
					doneAction = true;
				}
				// want to say the hit, or say the miss?  choose one, but randomly
				int r1 = MathUtils.random(100);
				int myResponseFrequency = (int)(100*(Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.RESPONSE_FREQUENCY));	// if critical, double the response freq rating
				if (ranged) { 
					myResponseFrequency = myResponseFrequency * 2;
				}
				Log.i("CombatActivity", "r1="+myResponseFrequency+" sayNothing="+sayNothing);
				if (currentCharacter.isPlayerControlled()) {
					// check the voice response freq value, from 0-100%
					// see if the value set in preferences triggers
					if (r1 < myResponseFrequency) {
						
						//////////
						//////////  TODO: break this out ... contains same code in abilityAttack logic
						//////////
						
						String hitSound = "";
						if (sayNothing==false) {
							if (noOneHit==false) {
								hitSound = currentCharacter.getRandomHitSound();
							} else {
								hitSound = currentCharacter.getRandomMissSound();
							}
							Log.i("CombatActivity", "hit sound="+hitSound);
						}

						if (!hitSound.equals("")) {
							library.playSoundWithDelay(hitSound, 0.5f, currentCharacter.voicePitchMod);
						}
					}
				}

				currentCharacter.clearGridClicked();
			}
		
			if (shockedList.size() > 0) {
				Log.i("CombatActivity", "+++++++++++++++++++++++++++++++++++++++++++++");
				Log.i("CombatActivity", shockedList.size()+" had collateral shock");
				Log.i("CombatActivity", "+++++++++++++++++++++++++++++++++++++++++++++");
				resolveAttack(currentCharacter.activeAbility, currentCharacter, shockedList, false, 
								"secondary shock from offensive ability", true);

				for (int x=0;x<shockedList.size();x++) {
				 	tempCharacter = shockedList.get(x);
				 	if (tempCharacter != null) {
						if (currentCharacter.activeAbility != null && currentCharacter.activeAbility.moraleClass.equals("X")==false) {
							checkFriendlyFire(currentCharacter, tempCharacter, "Offensive Ability");
						}
				 	}
				}
				awaken(shockedList);			

			}

			// check for counter attack of weapon and check for autoCounter ability
			for (int x=0;x<missedList.size();x++) {
				Log.i("CombatActivity", missedList.size()+" missed defender(s) checking for counter-attacks");
				CharacterRenderer missedDefender = missedList.get(x);
				if (missedDefender != null) {

					if (canAttack)
						missedDefender.setWasAttacked(currentCharacter);
					
					// a missed defender with counterattack active strikes back
					if (missedDefender.stats.isCountering()) {
						Log.i("CombatActivity", missedDefender.stats.getCharacterName()+" has counterattack activated and was unsuccessfully attacked");
						Weapon meleeWeapon = missedDefender.getWeapon("primary_weapon");
						if (meleeWeapon == null)
							meleeWeapon = missedDefender.getWeapon("secondary_weapon");
						if (meleeWeapon != null && meleeWeapon.isMeleeWeapon()) {
						
							// A counterattack needs the attacker on the same row or column as the
							// defender. Only then is the weapon's melee range checked against the
							// distance, for example 1 for an adjacent attacker.
							if ((int)currentCharacter.getGridX() != (int)missedDefender.getGridX() 
								&& (int)currentCharacter.getGridY() != (int)missedDefender.getGridY()) {
								addToHistoryLog(missedDefender.stats.getCharacterName()+" can't counterattack ... out of range.");
							} else {
							
								int dist = (int)(	Math.abs(currentCharacter.getGridX()-missedDefender.getGridX())
															+ Math.abs(currentCharacter.getGridY()-missedDefender.getGridY()) );
				
								if (dist<=meleeWeapon.getMeleeRange()) {
									addToHistoryLog(missedDefender.stats.getCharacterName()+" counterattacks!");
									missedDefender.addNotification("COUNTERATTACK!", Notification.iconTypes.HIT);
			
									ArrayList<CharacterRenderer>counterList = new ArrayList<CharacterRenderer>();
									counterList.add(currentCharacter);
									missedDefender.setAttackX((int)currentCharacter.getGridX());
									missedDefender.setAttackY((int)currentCharacter.getGridY());
									missedDefender.setMode(CharacterRenderer.tapSelectionModes.MELEE_ATTACKING, animationTime);
									
						            Ability counterAbility = library.getAbilityFromLibrary(missedDefender.stats.counterAbilityId);
									if (counterAbility != null) {
										String projectileSound = counterAbility.getProjectileSound(currentCharacter); 
										if (!projectileSound.equals("")) {
											library.playSound(projectileSound);
										}
									}
									centerScreen(missedDefender, missedDefender.getAttackX(), missedDefender.getAttackY());
									startAttack(missedDefender, null, counterList, false, false, true);
									resolveAttack(null, missedDefender, counterList, false, "missed defender counterattack", false);					
								} else {
									addToHistoryLog(missedDefender.stats.getCharacterName()+" can't counterattack ... out of range.");
								}
							}
						}
						// The counter stance is used up by being missed, even when no counter
						// could be made because the defender had no melee weapon or was out of
						// range.
						missedDefender.stats.resetCountering();
					} 
				}
			}
			
			// check autocounters for everyone on final list
			for (int x=0;x<finalDefenderList.size();x++) {
				Log.i("CombatActivity", finalDefenderList.size()+" total defender(s) checking autoCounters");
				CharacterRenderer defender = finalDefenderList.get(x);
				if (defender != null) {
					
					// defender may have a status based auto-trigger ability
					defender.setActiveFX(activeEffects);
					if (canAttack)
						defender.setWasAttacked(currentCharacter);
					
					Boolean isStaticEffectAutoCounter = false;
					// The defender's own auto-counter ability takes priority. A static one from an
					// effect is used only when there is none, and its flag is passed into
					// resolveAttack below.
					Ability defAutoTrigger = defender.getAvailableAutoCounterAbility();
					if (defAutoTrigger == null) {
						defAutoTrigger = defender.getAvailableStaticAutoCounterAbility();
						if (defAutoTrigger != null) {
							isStaticEffectAutoCounter = true;
						}
					}

					if (defAutoTrigger != null) {
						Log.i("CombatActivity", defender.stats.getCharacterName()+" has "+defAutoTrigger.name+" autoCounter available");
						if (defender.canUseAbility(defAutoTrigger)) {
							// passed the basic checks, see if the ability is an auto-trigger and if conditions were met
							if (defAutoTrigger.checkCondition(defender, currentCharacter, this.selectionStack, this.activeEffects, this.objects)) {
								// The check depends on whether there is an ability. Without one,
								// only a plain MELEE_DONE or RANGED_DONE can trigger counters, so
								// a SPELL_DONE with no ability never does. With one, the ability's
								// physical, melee or ranged flags decide and the mode is ignored.
								Boolean passesBasicChecks = (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_DONE || currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_DONE);
								if (currentCharacter.activeAbility!=null) {
									passesBasicChecks = (currentCharacter.activeAbility.physical==true
															|| currentCharacter.activeAbility.melee==true
															|| currentCharacter.activeAbility.ranged==true);
								}
								// Both gates must pass. followsMiss requires this defender to have
								// been missed, and followsHit requires any result other than MISS.
								// An ability with both flags set can therefore never trigger, and
								// one with neither triggers on any result.
								if (passesBasicChecks && (!defAutoTrigger.followsMiss || 
															(defender.meleeResult == CharacterRenderer.meleeResults.MISS && defAutoTrigger.followsMiss == true) )
									&& (!defAutoTrigger.followsHit || 
											(defender.meleeResult != CharacterRenderer.meleeResults.MISS && defAutoTrigger.followsHit == true)
											) ) {
									Log.i("CombatActivity", defender.stats.getCharacterName()+" has "+defAutoTrigger.name+" autoCounter activated");
									Boolean shrugCheck =  false;
									Boolean useOnEnemy = false;
									Boolean useOnEasyTargets = false;
									// This picks who the counter can affect. A zero baseRange
									// includes the defender itself. A support ability with
									// dmgToAll hits enemies and allies. A negative range on a
									// support ability means nearby allies only. An offensive
									// ability with an area of effect skips allies.
									if (defAutoTrigger.baseRange==0)
										shrugCheck = true;
									if (defAutoTrigger.dmgToAll==true) {
										if (defAutoTrigger.offense==false) {
											useOnEnemy = true;
											useOnEasyTargets = true;
										} else if (defAutoTrigger.baseRange>0
												&& (defAutoTrigger.doesHealthDamage() || defAutoTrigger.doesNonPhysicalDamage())) {
											shrugCheck = true;
											useOnEnemy = true;
											useOnEasyTargets = true;
										} else {
											shrugCheck = false;
											useOnEnemy = true;
											useOnEasyTargets = true;
										}
									} else if (defAutoTrigger.offense==false) {
										if (defAutoTrigger.baseRange < 0) {			// negative range affects nearby allies only
											useOnEnemy = false;
											useOnEasyTargets = true;
										} else {									// no range or positive range also includes the defender
											shrugCheck = true;
											useOnEasyTargets = true;
										}
									} else {										
										if (defAutoTrigger.areaOfEffect > 0) {		// skill is offensive and has AOE so it skips allies
											useOnEasyTargets = false;
										} else {
											useOnEasyTargets = true;
										}
										useOnEnemy = true;
										shrugCheck = false;
									}
									
									Weapon meleeWeapon = defender.getWeapon("primary_weapon");
									if (meleeWeapon == null)
										meleeWeapon = defender.getWeapon("secondary_weapon");
									
									int range = defender.getAbilityRange(defAutoTrigger, meleeWeapon, true);
									ArrayList<CharacterRenderer>counterList = new ArrayList<CharacterRenderer>();
									// CHECK IF AOE ABILITY or TOO FAR AWAY
									if (defAutoTrigger.areaOfEffect > 0) {
										int aoe = defAutoTrigger.areaOfEffect;
										Log.i("CombatActivity", "ability range (AOE)="+aoe);
										defender.setAttackX((int)defender.getGridX());
										defender.setAttackY((int)defender.getGridY());
										for (int y=0;y<characters.getAllOnCombatScreen().size();y++) {
											tempCharacter = characters.getAllOnCombatScreen().get(y);
											if (tempCharacter != null) {
												int dist = (int)(	Math.abs(tempCharacter.getGridX()-defender.getGridX())
														 + Math.abs(tempCharacter.getGridY()-defender.getGridY()) );
												
												if (dist<=aoe) {
													Boolean addIt = false;
													if (useOnEnemy && tempCharacter.isMyEnemy(defender))
														addIt = true;
													if (useOnEasyTargets && tempCharacter.isMyAlly(defender))
														addIt = true;
													// shrug check includes the defender itself
													if (shrugCheck==true && tempCharacter.getId().equals(defender.getId())) {
														addIt = true;
													}
													
													if (addIt) {
														Log.i("CombatActivity", "  ...added counter-defender "+tempCharacter.stats.getCharacterName());
														counterList.add(tempCharacter);
													}
												}
											}
										}
									} else {
										// CHECK IF TOO FAR AWAY
										int distToDefender = 100;
										distToDefender = (int)(	Math.abs(currentCharacter.getGridX()-defender.getGridX()) + Math.abs(currentCharacter.getGridY()-defender.getGridY()) );
										Log.i("CombatActivity", "ability range="+range+", dist to attacker "+currentCharacter.stats.getCharacterName()+"="+distToDefender);
										if (distToDefender<=range) {
											counterList.add(currentCharacter);
											defender.setAttackX((int)currentCharacter.getGridX());
											defender.setAttackY((int)currentCharacter.getGridY());
										}
									}
									if (counterList.size() > 0) {
										addToHistoryLog(defender.stats.getCharacterName()+"'s [Color:0000FFFF]"
												+defAutoTrigger.name+"[] is triggered by the attack!");
										defender.activeAbility = defAutoTrigger;
										defender.setMode(CharacterRenderer.tapSelectionModes.SPELL_ATTACKING, animationTime);
										String projectileSound = defAutoTrigger.getProjectileSound(currentCharacter); 
										if (!projectileSound.equals("")) {
											library.playSound(projectileSound);
										}
										centerScreen(defender, defender.getAttackX(), defender.getAttackY());
										startAttack(defender, defAutoTrigger, counterList, false, false, true);
										resolveAttack(defAutoTrigger, defender, counterList, isStaticEffectAutoCounter, "defender autoTrigger ability", false);					

										// find the ability itself to set its cooldown
										AbilityPointer ap = defender.stats.getAbility(defAutoTrigger.UID);
										if (ap != null) {
											ap.setCooldownCounter(combatMode);
											ap.useIt();
											Log.i("CombatActivity", "Setting cooldown for "+ap.getId()+" to "+ap.getCooldownCounter());
											
											int factor = defender.stats.getAbilityFactor(defAutoTrigger.UID);
											float spCost = defender.activeAbility.getStaminaCost(defender, factor);
											// The stamina cost is rolled with the ability's
											// factor. For example, a cost of 10 reduces stamina by
											// 10, with 3 passed as the second amount.
											defender.stats.reduceStamina(spCost, 0.3f*spCost);
										}
									}
								}
							} else {
								Log.i("CombatActivity", "    conditions not met");
							}
						} else {
							Log.i("CombatActivity", "    can't use ability currently");
						}
					}
				}
			}
			
			// A counter ability ends the turn. The character passes through DEFEND into
			// ENDING_TURN after a pause of 25 divided by the game speed, for example 25 at speed
			// 1.0 or 10 at speed 2.5.
			if (currentCharacter.stats.isCountering() && currentCharacter.activeAbility!=null && currentCharacter.activeAbility.counter) {
				if (currentCharacter.isPlayerControlled() && !currentCharacter.isAutomated()) {
					resetButtons(true);
					btnDefendEnabled = true;
				} 
				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.DEFEND, animationTime);
				
				Log.i("CombatActivity", "resolveAction(): mode="+currentCharacter.getMode().toString()+" finished a counter"); 
				// done with action here, the turn ends after the pause
				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.ENDING_TURN, animationTime);
				pauseCountdown = (25f / (Float)ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED)) * 1;
				return;
			} 

			// Non-player characters are drawn hidden exactly when invisible. Player-controlled
			// characters are never drawn hidden.
			Boolean shouldBeActuallyInvisibleNow = currentCharacter.stats.isInvisible();
			if (currentCharacter.isPlayerControlled()) {			// player-controlled characters are never hidden
				shouldBeActuallyInvisibleNow = false;
			}
			if (currentCharacter.stats.hidden != shouldBeActuallyInvisibleNow) {
				currentCharacter.stats.hidden = shouldBeActuallyInvisibleNow;
				currentCharacter.setDefaultAnimationName();
			}
			
			// A non-empty machine object counter on the target cell marks a special object that
			// needs its own resolution.
			if (selectionStack.getMachineObjectCounter((int)currentCharacter.getAttackX(), (int)currentCharacter.getAttackY()).equals("") == false) {
				resolveSpecialAttack(currentCharacter, currentCharacter.getAttackX(), currentCharacter.getAttackY());
			}

			ObjectItem objItem = objects.getDevice((int)currentCharacter.getAttackX(), (int)currentCharacter.getAttackY());
			if (objItem != null ) {
				Boolean checkForDispell = false;
				float baseDmg = 0;
				float maxDmg = 0;
				Log.i("CombatActivity", "attacked a device");
				
				// user's attack ability or spell
				if (currentCharacter.activeAbility != null) {	// otherwise use basic dmg
					checkForDispell = currentCharacter.activeAbility.special.equals("dispell");
					if (!currentCharacter.activeAbility.weaponDmg) {
						baseDmg += currentCharacter.activeAbility.baseDmg;
						maxDmg += currentCharacter.activeAbility.maxDmg;
					} else {
						Weapon meleeWeapon = currentCharacter.getWeaponForPrimarySlot();
						if (meleeWeapon == null)
							meleeWeapon = currentCharacter.getWeaponForSecondarySlot();
						if (meleeWeapon != null) {
							baseDmg += meleeWeapon.getBaseDmg();
							maxDmg += meleeWeapon.getMaxDmg();
						}
					}
				} else {
					Weapon meleeWeapon = currentCharacter.getWeaponForPrimarySlot();
					if (meleeWeapon == null)
						meleeWeapon = currentCharacter.getWeaponForSecondarySlot();
					if (meleeWeapon != null) {
						baseDmg += meleeWeapon.getBaseDmg();
						maxDmg += meleeWeapon.getMaxDmg();
					}
				}

				// map this object to its device slot by position
				if (objItem.deviceIndex == -1) {
					for (int x=0;x<numDevices;x++) {
						if (devicePsnX[x] == objItem.gridX && devicePsnY[x] == objItem.gridY) {
							objItem.deviceIndex = x;	// keep it for later reference
						}
					}
				}
				
				if (deviceVulnerableCounter[objItem.deviceIndex-1]<=0) {
					baseDmg=0;	// the device can't be damaged while not vulnerable
				}
				
				if (baseDmg>0) {
					
					// The damage roll goes through the main player's stats whichever character
					// attacked. baseDmg and maxDmg come from the ability, or from the primary
					// weapon with the secondary as fallback.
					float dmgAmount = characters.getMainPlayer().stats.getRandomDamage(baseDmg, maxDmg);
					String msg = "The Demon Gate takes [Color:FF0000FF]"+round(dmgAmount, 1)+" damage";
					if (MathUtils.random(1) == 0)
						library.playSound("weapons/hammer_hit");
					else
						library.playSound("weapons/hammer_hit1");

					this.addToHistoryLog(msg);
					deviceHealth[objItem.deviceIndex-1] -= dmgAmount;
					if (deviceHealth[objItem.deviceIndex-1] <= 0) {
						this.addToHistoryLog("The Demon Gate has been permanently disabled!!!");
						library.playSound("spell/demon_gate_success.ogg");
						deviceHealth[objItem.deviceIndex-1] = 0;
						deviceActive[objItem.deviceIndex-1] = false;

						objItem.mapTileId = library.getMapTileIdChoices("building_tiles1", "", "demon_portal_off", "", "", "");
						
						if (library.getActiveQuest().getQuest().successTrigger.equals("destroy_portal")) {
							library.activeQuestResult = QuestItem.questResults.SUCCESS;
							pollQuestSuccess = true;
						}
					}
					objItem.health = deviceHealth[objItem.deviceIndex-1];
				} else {
					if (!checkForDispell) {
						this.addToHistoryLog("The Demon Gate was unaffected.");
					}
				}
			}
			
			// a jump started by this attack is left to finish on its own
			if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.JUMPING) {
				return;
			}
			
			if (currentCharacter.stats.canMove()) {
				if (currentCharacter.animations.isAnimationRunning()) {
					// Switching modes is deferred while an animation is still playing.
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.WAITING, animationTime);
				} else {
					if (!currentCharacter.isPlayerControlled())
						currentCharacter.setPause(1.5f);
					if (combatMode) {
						Boolean skipTarget = false;
						if (currentCharacter.activeAbility!=null && currentCharacter.activeAbility.special.equals("runaway")) {
							currentCharacter.setAIMode(CharacterRenderer.aiModes.KEEP_AWAY_TO_REGEN);
							skipTarget = true;
						}
						if (!skipTarget) {
							if (currentCharacter.isPlayerControlled()) {
								if (currentCharacter.stats.numAttacksLeft > 0) {
									btnAttackSelected=true;
									if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_DONE) {
										currentCharacter.setMode(CharacterRenderer.tapSelectionModes.MELEE_TARGET, 0);
									} else if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_DONE) {
										currentCharacter.setMode(CharacterRenderer.tapSelectionModes.RANGED_TARGET, 0);
									}
								} else {
									btnMoveSelected=true;
									currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
								}
							} else {
								currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
							}
						}
					} else {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
					}
					
					if (currentCharacter.isPlayerControlled()) {
						setGridTarget(currentCharacter);
					} else {
						clearGridTarget();
					}
				}
			} else {
				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.WAITING, animationTime);
			}
			
			if (currentCharacter.isPlayerControlled()) {
				btnMoveSelected = false;
				btnAttackSelected = false;
				btnAbilitySelected = false;
				
				resetButtons(true);
			
				gridClicked = null;
				lastGridClicked = null;
				currentCharacter.alreadyDidActionDone = false;
				currentCharacter.clearGridClicked();
				currentCharacter.activeAbility = null;
				currentCharacter.resetSelectionStack();
				Weapon meleeWeapon = currentCharacter.getWeapon("primary_weapon");
				if (meleeWeapon == null)
					meleeWeapon = currentCharacter.getWeapon("secondary_weapon");
				if (meleeWeapon != null) {
					// A weapon that still needs reloading forces movement. Otherwise a remembered
					// ability is re-armed first, then a ranged attack, then melee.
					if (!meleeWeapon.readyToUse()) {
						btnMoveSelected = true;
					} else if (!currentCharacter.rememberedAbility.equals("")) {
						currentCharacter.activeAbility = library.getAbilityFromLibrary(currentCharacter.rememberedAbility);
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.SPELL_TARGET, animationTime);
						btnAttackSelected = false;
						btnAbilitySelected = true;
						currentCharacter.defaultMode = CharacterRenderer.tapSelectionModes.SPELL_TARGET;
					} else if (meleeWeapon.isRangedWeapon() && currentCharacter.stats.canRangedAttack()) {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.RANGED_TARGET, animationTime);
						btnAttackSelected = true;
					} else if (currentCharacter.stats.canMeleeAttack()) {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.MELEE_TARGET, animationTime);
						btnAttackSelected = true;
					} 
					
					
				} else {
					btnAttackSelected = true;
				}
				if (currentCharacter.isPlayerControlled()) {
					setGridTarget(currentCharacter);
				} else {
					clearGridTarget();
				}
			}
		}
		
		// The effect on the character's cell is resolved first, then any effect moving with the
		// character. alreadyResolvedAttack keeps either from being applied twice.
		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.AFFECTED_DONE) {
			// linked up to first effect found on the character's grid cell
			ActiveEffectsList.AbilityCaster aCaster = activeEffects.checkGridForEffect((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
			if (aCaster != null && !currentCharacter.alreadyResolvedAttack) {
				Log.i("CombatActivity", "resolveAction("+currentCharacter.getMode()+")");
				ArrayList<CharacterRenderer> hitList = new ArrayList<CharacterRenderer>();
				if (aCaster.caster != null) {
					hitList.add(currentCharacter);
					Log.i("CombatActivity", "  ...added defender for effect "+currentCharacter.stats.getCharacterName());
					if (aCaster.ability.offense==true) {
						Log.i("CombatActivity", "-----------------------------------------------");
						Log.i("CombatActivity", currentCharacter.getMode()+"=> resolveAttack()");
						Log.i("CombatActivity", "-----------------------------------------------");
						resolveAttack(aCaster.ability, aCaster.caster, hitList, true, "AFFECTED_DONE on defender", false);
					} else {
						Log.i("CombatActivity", currentCharacter.getMode()+"=> resolveSupport()");
						resolveSupport(aCaster.ability, aCaster.caster, hitList, true);
					}
					if (aCaster.ability!=null) {
						if (aCaster.ability.offense==true && aCaster.ability.moraleClass.equals("X")==false) {
							checkFriendlyFire(aCaster.caster, currentCharacter, "AFFECTED_DONE");
						}
						if (aCaster.ability.lighting!=0) {
							recalcLighting = true;
						}
					} else {
						checkFriendlyFire(aCaster.caster, currentCharacter, "AFFECTED_DONE");
					}
				}
				awaken(hitList);
				
				// Any exception from noise handling is logged and swallowed, so the rest of the
				// turn still runs.
				try {
					if (combatCharacters != null) {
						madeNoise(combatCharacters, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), aCaster.ability.noise);
					} else {
						Log.i("CombatActivity", "orderedCharacterList is null so can't make noise!");
					}
				} catch (Exception e) {
					Log.i("CombatActivity", "error making noise!");
				}
				
				if (currentCharacter.stats.canMove() && currentCharacter.defaultMode==CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT) {
					if (combatMode && currentCharacter.isPlayerControlled()) {
						btnMoveSelected = true;
					}
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
					if (currentCharacter.isPlayerControlled()) {
						setGridTarget(currentCharacter);
					} else {
						clearGridTarget();
					}
				} else if (currentCharacter.stats.canMeleeAttack() || currentCharacter.stats.canRangedAttack()) {
					// if they can attack, get and set the attack type
					Weapon meleeWeapon = currentCharacter.getWeapon("primary_weapon");
					if (meleeWeapon == null)
						meleeWeapon = currentCharacter.getWeapon("secondary_weapon");
					if (meleeWeapon != null) {
						if (meleeWeapon.isRangedWeapon()) {
							currentCharacter.setMode(CharacterRenderer.tapSelectionModes.RANGED_TARGET, animationTime);
							if (currentCharacter.isPlayerControlled()) {
								btnAttackSelected=true;
							}
						} else {
							currentCharacter.setMode(CharacterRenderer.tapSelectionModes.MELEE_TARGET, animationTime);
							if (currentCharacter.isPlayerControlled()) {
								btnAttackSelected=true;
							}
						}
						if (currentCharacter.isPlayerControlled()) {
							setGridTarget(currentCharacter);
						} else {
							clearGridTarget();
						}
					} else {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.WAITING, animationTime);
					}
				} else {
					if (!currentCharacter.isDoneWithTurn()) {
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.WAITING, animationTime);
					}
				}
				
			} else {
				Log.i("CombatActivity", "resolveAction("+currentCharacter.getMode()+") --- alreadyResolvedAttack="+currentCharacter.alreadyResolvedAttack);
			}
			aCaster = activeEffects.checkCharacterForMovingEffectAC(currentCharacter);
			if (aCaster != null && !currentCharacter.alreadyResolvedAttack) {
				ArrayList<CharacterRenderer> hitList = new ArrayList<CharacterRenderer>();
				if (aCaster.caster != null) {
					hitList.add(currentCharacter);
					Log.i("CombatActivity", "  ...added defender for static moving effect "+currentCharacter.stats.getCharacterName());
					Log.i("CombatActivity", "-----------------------------------------------");
					Log.i("CombatActivity", currentCharacter.getMode()+"=> resolveAttack()");
					Log.i("CombatActivity", "-----------------------------------------------");
					if (aCaster.ability != null) {
						if (aCaster.ability.offense==true && aCaster.ability.moraleClass.equals("X")==false) {
							resolveAttack(aCaster.ability, aCaster.caster, hitList, true, "AFFECTED_DONE moves with defender", false);
							checkFriendlyFire(aCaster.caster, currentCharacter, "Moving FX");
						}
						if (aCaster.ability.lighting!=0) {
							recalcLighting = true;
						}
					}
				}
				
				awaken(hitList);
				
				try {
					if (combatCharacters != null) {
						madeNoise(combatCharacters, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), aCaster.ability.noise);
					} else {
						Log.i("CombatActivity", "orderedCharacterList is null so can't make noise!");
					}
				} catch (Exception e) {
					Log.i("CombatActivity", "error making noise!");
				}

				// A sleeping, stunned, frozen or paralyzed character ends its turn immediately
				// instead of moving.
				if (currentCharacter.stats.isSleeping() || currentCharacter.stats.isStunned() || currentCharacter.stats.isFrozen()
						|| currentCharacter.stats.isParalyzed()) {
					Log.i("CombatActivity", "skipping turn because stunned, asleep, paralyzed, or frozen.");
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.ENDING_TURN, 0);
					return;
				}

				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);	// move right away!
			} 
			
			// A character that isn't controllable and has already had its attack resolved moves on
			// immediately.
			if (!currentCharacter.controllable() && currentCharacter.alreadyResolvedAttack) {
				// done with all actions
				if (currentCharacter.stats.isSleeping() || currentCharacter.stats.isStunned() || currentCharacter.stats.isFrozen()
						|| currentCharacter.stats.isParalyzed()) {
					Log.i("CombatActivity", "skipping turn because stunned, asleep, paralyzed, or frozen.");
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.ENDING_TURN, 0);
					return;
				}

				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);	// move right away!
			} 
			
		}

		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.END_TORCH_IT || burnPending) {
			
			// Spots burn only once the torch animation has finished. Lighting is flagged for
			// recalculation on every call meanwhile.
			if (currentCharacter.animations.isAnimationRunning()==false) {
				// resolve burning of each spot
				while (burnSpotArray.size()>0) {
					Vector2 burnSpot = burnSpotArray.get(0);
					selectionStack.burnSpot((int)burnSpot.x, (int)burnSpot.y, historyLog);
					Log.i("CombatActivity", "it got burnt at "+burnSpot.x+","+burnSpot.y);
					selectionStack.updateGridBlockers((int)burnSpot.x, (int)burnSpot.y);
					this.radar.updateMapPiece((int)burnSpot.x, (int)burnSpot.y, false);
					burnSpotArray.remove(burnSpot);
				}
				
				// Spots resolved only because they were left over must not switch the character's
				// mode. Only a real END_TORCH_IT returns it to movement and input.
				if (burnPending==false) {
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
					currentCharacter.setAcceptingInput();
				}
			}
			recalcLighting = true;
		} 
		
		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.END_BREAK_IT || breakPending) {
			
			if (currentCharacter.animations.isAnimationRunning()==false) {
				// resolve breaking of each spot
				while (breakSpotArray.size()>0) {
					Vector2 breakSpot = breakSpotArray.get(0);
					selectionStack.breakSpot((int)breakSpot.x, (int)breakSpot.y, historyLog);
					Log.i("CombatActivity", "it got broken at "+breakSpot.x+","+breakSpot.y);
					selectionStack.updateGridBlockers((int)breakSpot.x, (int)breakSpot.y);
					this.radar.updateMapPiece((int)breakSpot.x, (int)breakSpot.y, false);
					breakSpotArray.remove(breakSpot);
				}
				
				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
				currentCharacter.setAcceptingInput();
			}
			recalcLighting = true;
		}

		// This block sits below the END_TORCH_IT handler. Switching to END_TORCH_IT here is
		// therefore not seen until a later call, and by then the swing animation has had time to
		// run before the spots burn.
		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.START_TORCH_IT) {
			
			Log.i("CombatActivity", "resolving "+currentCharacter.getMode());
			currentCharacter.setMode(CharacterRenderer.tapSelectionModes.END_TORCH_IT, animationTime);
			clearMeleeFlags();
			centerScreen(currentCharacter, currentCharacter.getAttackX(), currentCharacter.getAttackY());
			Weapon meleeWeapon2 = currentCharacter.getWeaponForPrimarySlot();
			if (meleeWeapon2!=null && meleeWeapon2.baseFireDmg==0) 
				meleeWeapon2 = null;
			
			if (meleeWeapon2 == null) {
				meleeWeapon2 = currentCharacter.getWeaponForSecondarySlot();
			}
			float dmgAmount = 0f;
			if (meleeWeapon2 != null) {
				dmgAmount = meleeWeapon2.baseFireDmg;
			}
			
			burnSpot((int)currentCharacter.getAttackX(), (int)currentCharacter.getAttackY(), currentCharacter);
			
			recalcLighting = true;

		}

		// attack using melee
		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_BEGIN_ATTACK) {
			currentCharacter.setMode(CharacterRenderer.tapSelectionModes.MELEE_ATTACKING, animationTime);
			Log.i("CombatActivity", "resolveAction("+currentCharacter.getMode()+")");
			ArrayList<CharacterRenderer> defenderList = new ArrayList<CharacterRenderer>();
			// collect the attackable characters on the target cell
			for (int x=0;x<characters.getCharactersForCombat().size();x++) {
				tempCharacter = characters.getCharactersForCombat().get(x);
				if (tempCharacter != null && ((int)tempCharacter.getGridX()==currentCharacter.getAttackX() 
							&& (int)tempCharacter.getGridY()==currentCharacter.getAttackY())
							 && !tempCharacter.stats.isInvulnerable() && !tempCharacter.stats.isDead()) {
					defenderList.add(tempCharacter);
					Log.i("CombatActivity", "  ...added defender "+tempCharacter.stats.getCharacterName());
				}
			}
			clearMeleeFlags();
			if (defenderList.size() > 0) {
				Log.i("CombatActivity", currentCharacter.getMode()+"=> startAttack(MELEE)");
			} else {
				Log.i("CombatActivity", currentCharacter.getMode()+"=> startAttack(MELEE) with no defenders");
			}
			centerScreen(currentCharacter, currentCharacter.getAttackX(), currentCharacter.getAttackY());
			startAttack(currentCharacter, currentCharacter.activeAbility, defenderList, false, false, false);
			
			if (selectionStack.getMachineObjectCounter((int)currentCharacter.getAttackX(), (int)currentCharacter.getAttackY()).equals("") == false) {
				handleSpecialAttack(currentCharacter, currentCharacter.getAttackX(), currentCharacter.getAttackY());
			}
		} 

		// attack using a ranged weapon
		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_BEGIN_ATTACK) {
			currentCharacter.setMode(CharacterRenderer.tapSelectionModes.RANGED_ATTACKING, animationTime);
			Log.i("CombatActivity", "resolveAction("+currentCharacter.getMode()+")");
			ArrayList<CharacterRenderer> defenderList = new ArrayList<CharacterRenderer>();
			// collect the attackable characters on the target cell
			for (int x=0;x<characters.getCharactersForCombat().size();x++) {
				tempCharacter = characters.getCharactersForCombat().get(x);
				if (tempCharacter != null && ((int)tempCharacter.getGridX()==currentCharacter.getAttackX() 
						&& (int)tempCharacter.getGridY()==currentCharacter.getAttackY())
						&& !tempCharacter.stats.isInvulnerable() && !tempCharacter.stats.isDead()) {
					defenderList.add(tempCharacter);
					Log.i("CombatActivity", "  ...added defender "+tempCharacter.stats.getCharacterName());
				}
			}
			clearMeleeFlags();
			// The yellow target highlight is cleared before the ranged attack starts.
			selectionStack.clear();					// erase yellowish
			drawingHighlightLayer = false;
			if (defenderList.size() > 0) {
				Log.i("CombatActivity", currentCharacter.getMode()+"=> startAttack(RANGED)");
			} else {
				Log.i("CombatActivity", currentCharacter.getMode()+"=> startAttack(RANGED) with no defenders");
			}
			centerScreen(currentCharacter, currentCharacter.getAttackX(), currentCharacter.getAttackY());
			startAttack(currentCharacter, currentCharacter.activeAbility, defenderList, true, false, false);
			
			if (selectionStack.getMachineObjectCounter((int)currentCharacter.getAttackX(), (int)currentCharacter.getAttackY()).equals("") == false) {
				handleSpecialAttack(currentCharacter, currentCharacter.getAttackX(), currentCharacter.getAttackY());
			}
		} 

		// begin casting an ABILITY, last step before resolution,
		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_BEGIN_ATTACK) {
			Log.i("CombatActivity", "resolveAction("+currentCharacter.getMode()+")");
			selectionStack.clear();						// erase yellowish
			drawingHighlightLayer = false;
			Log.i("CombatActivity", currentCharacter.getMode()+"=> startSpell()");
			startSpell();
			recalcLighting = true;
		}
		
		if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RELOAD_DONE) {
			Log.i("CombatActivity", "resolveAction("+currentCharacter.getMode()+")");
			String slotName = "primary_weapon";
			Weapon meleeWeapon = currentCharacter.getWeapon(slotName);
			if (meleeWeapon == null) {
				slotName = "secondary_weapon";
				meleeWeapon = currentCharacter.getWeapon(slotName);
			}
			if (meleeWeapon != null) {
				// The weapon leaves its reload phase, and a torch's lighting and drawing are
				// refreshed. Attack, ability, power attack and delay buttons are disabled for the
				// rest of the turn.
				meleeWeapon.readyUse(true);		// take out of "reload phase"
				if (meleeWeapon.weaponType == Weapon.weaponTypes.TORCH) {
					Part partPrimary = currentCharacter.animations.getBody().getWeaponPart(slotName);
					Log.i("CombatActivity", "primary part name="+partPrimary.name+" isTorch="+partPrimary.torch);
					partPrimary.backRotate = "";
					currentCharacter.animations.clearAllStoredAnimations();
					currentCharacter.lightingValue = currentCharacter.calculateLightingValue();
					library.getRenderer().updateCharacterPositions(this.selectionStack);
				}
				currentCharacter.stats.reduceStamina(1, 0.3f);
				try {
					if (combatCharacters != null) {
						madeNoise(combatCharacters, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), 0.5f);
					} else {
						Log.i("CombatActivity", "orderedCharacterList is null so can't make noise!");
					}
				} catch (Exception e) {
					Log.i("CombatActivity", "error making noise!");
				}
				addToHistoryLog(currentCharacter.stats.getCharacterName()+" reloads "
										+currentCharacter.stats.getGenderHisHer()+" "+meleeWeapon.name+".");
				currentCharacter.stats.allowReload = false;	
				btnAttackEnabled = false;
				btnAbilityEnabled = false;
				btnPowerAttackEnabled = false;
				btnDelayEnabled = false;
			}
			if (currentCharacter.stats.canMove()) {
				if (combatMode) {
					btnMoveSelected = true;
				}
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
		
		// A dead main player holds the screen longer. Once no expedition players remain, the game
		// returns to town.
		if (characters.getMainPlayer().stats.isDead()) {
			pauseCountdown=5;			// pause screen longer when the main player is dead
		} else if (characters.getExpeditionPlayers().size()==0) {
			exitToTown();
			return;
		}
		
		// The first finished player action outside combat starts combat.
		if (combatMode==false && doneAction && currentCharacter.isPlayerControlled()) {
			startCombat(false);
		}
	}
}
