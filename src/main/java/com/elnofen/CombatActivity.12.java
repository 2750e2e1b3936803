package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	
    private final static Boolean doNonCombatEnemies = true;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	
	/**
	 * Rested bonus state, in game minutes. -1 means no bonus is active and a new one may be
	 * granted. A positive value counts down while out of camp. 0 means it has expired and will be
	 * removed on the next chance tick.
	 */
	float restedBonusCountdown;
    
	private int nonCombatEnemiesReevalCounter = -1, enemyDecisionCycleCounter = -1;
	
	int campCenterX, campCenterY;

	private int day, dayMinutes, lastStatusEvalMinutes;

	private ObjectList objects;

	Boolean combatMode;
	Boolean campMode;
	
	float campStartDay, campStartMins;
	
	private ArrayList<CharacterRenderer> combatCharacters;

	private CalloutWindow tipWindow;

	private CharacterRenderer currentCharacter;
	private CharacterRenderer tempCharacter;
	
	private CharacterList characters;

	private ActiveEffectsList activeEffects;

	private float animationTime;

	private GridSelectionStack selectionStack;

	Library library;

	
	private int evalStatusCounter = 0;

	private float RANDOM_ENCOUNTER_CHANCE = 0f;
	
	
	private Boolean dayTimerPaused;
	
	public HistoryLogObject historyLog;

	private Boolean hasCrystal;

	private float questIncreaseRandomEncounterChance;
	
	private Boolean alreadyDidMonolith;

	private Boolean alreadyDidFang;

	private Boolean alreadyDidSacrificeShrine;

	//advances the game clock and runs the time-based events (hints, rested bonus, random encounters, enemy decisions)
	public void increaseGameTime(int addDayMinutes) {
		
		if (dayTimerPaused) {
			Log.i("CombatActivity", "dayTimerPaused");
			return;
		}
		
		// When paused or in the tutorial the clock does not advance, and nothing below runs.
		if (library.doingTutorial) return;
		
		Boolean doStatusReeval = false;
		Boolean doChance = false;

	 	dayMinutes += addDayMinutes;
 	
	 	if (library.getRenderer() != null) {
	 		library.getRenderer().setDayNight(dayMinutes);
	 	}
	 					
	 	if (restedBonusCountdown >= 0 && campMode == false) {
	 		restedBonusCountdown -= addDayMinutes;
	 	 	if (restedBonusCountdown < 0) restedBonusCountdown = 0;
	 	}
	 	
	 	updateQuestTooltip();
	 		 	
	 	if (dayMinutes - lastStatusEvalMinutes >= 1) {
	 		doStatusReeval = true;
	 	}
	 				
		// The test is strictly greater, so minute 1440 still belongs to the current day.
		// lastStatusEvalMinutes is shifted by the same amount so the difference tested above
		// survives the wrap: 1450 and 1445 become 10 and 5.
		if (dayMinutes > 60*24) {
			day++;
			// day counts from zero, so the log shows day + 1. Once day reaches 3, everyone is
			// forced to exit.
			addToHistoryLog("Day " + (day + 1));
			dayMinutes -= 24*60;
			lastStatusEvalMinutes -= 24*60;
			doStatusReeval = true;
			
			if (day >= 3) forceAllToExit();
		}
		
		if (combatMode == false) {
			handleFires();
			decrementSpecialObjects();
			if (activeEffects.getActiveEffects().size  > 0) {
				// Durations drop per call, not per minute: 3 rounds outside camp, 10 in camp.
				for(int i=0; i < activeEffects.getActiveEffects().size; i++) {
					Effect effect = activeEffects.getActiveEffects().get(i);
					if (campMode == false) effect.decrementRoundCounter(3); //decrements "duration" of spells as time passes
					else effect.decrementRoundCounter(10);
				}
			}
		}
		
		
		if (doStatusReeval == true) {
			
			lastStatusEvalMinutes = dayMinutes;
			evalStatusCounter--;
			Log.i("CombatActivity", "++++++++++++ RE-EVAL (counter=" + evalStatusCounter + ") ++++++++++++");
			// Only every 15th re-evaluation becomes a chance tick, as the counter runs from 14
			// down to 0 and then resets. The hints, encounters, bonus removal and camp healing
			// below run only on those ticks.
			if (evalStatusCounter < 0) {
				evalStatusCounter = 14;
				doChance = true;
				Log.i("CombatActivity", "15 minutes passed...");
			}
			
			
		}
		
		
		// Each hint branch that shows a message returns. So at most one hint appears per chance
		// tick, and the rest of this call is skipped for that tick: encounters, enemy decisions,
		// bonus removal and camp healing.
		if (doChance == true && combatMode == false && tipWindow.isVisible() == false && library.doingTutorial == false) {
				
			if (library.selectedGameDifficulty == false && library.numBattlesWon >= 2) {
				library.selectedGameDifficulty = true;
				selectDifficulty();
				return;
			}
			else if (library.gaveMessageAboutMovementOrder == false && Library.DEMO_MODE == false && characters.getExpeditionPlayers().size() > 1) {
				library.gaveMessageAboutMovementOrder = true;
				showMessage("You can move characters individually outside of the formation by tapping on them here. Tap on the formation leader to go back to formation walking. Drag a character all the way to the left to make them formation leader. ", true, true, true, -.75f, .85f);
				return;
			}
			else if (library.gaveMessageAboutCrystal == false && hasCrystal == true) {
				library.gaveMessageAboutCrystal = true;
				showMessage("You now have a crystal. This can be used to instantly transport your entire party back through the Gate, even during combat. You may also choose to sell them to the Merchant. Just tap here to use it.", true, true,true, "CRYSTAL");				
				return;
			}
			else if (library.gaveMessageAboutCampSpot == false && currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CAMP_TARGET) {
				library.gaveMessageAboutCampSpot = true;
				showMessage("Tap the yellow boxes to camp here. If any squares are blocked (red), you will need to move to a clear spot and tap on the CAMP button again. ", true, true,true, "PLAYER");				
				return;
			}
			else if (library.gaveMessageAboutPCDisplay == false) {
				//show setting display stuff on PC
				library.gaveMessageAboutPCDisplay = true;
				if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
					if ((int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY) == 2) {
						showMessage("If your PC has at least 8GB of RAM and a decent graphics card, you may try going into SETTINGS then GAME and increasing the Graphics Quality to the fourth notch. "
								+"This can improve the sharpness, but takes more memory and processing power. Turn it back down if you start experiencing crashes. ", true, true,false, 0, 0);
					}
					else if ((int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY) < 2) {
						showMessage("If your PC has at least 4GB of RAM and a somewhat decent graphics card, you may try going into SETTINGS then GAME and increasing the Graphics Quality by a notch or two. "
								+"This can improve the sharpness, but takes more memory and processing power. Turn it back down if you start experiencing crashes. ", true, true,false, 0, 0);
						
					}
				}
				// The flag is set and the method returns even when no message was shown, as on
				// non-desktop platforms or with quality above 2.
				return;
			}
			else if (library.gaveMessageAboutCamping == false && combatMode == false && characters.getMainPlayer().stats.level == 1 && characters.getMainPlayer().stats.getLimitStaminaPercent() < .5f) {
				library.gaveMessageAboutCamping = true;
				showMessage("Your Raw Stamina is getting a little low and may want to CAMP to replenish it. ", true, true,true, .92f, .4f);				
				return;
			}
			else if (library.gaveMessageAboutFillingMonolith == false && library.getRenderer().monolithOnScreen == true && alreadyDidMonolith == false) {
				library.gaveMessageAboutFillingMonolith = true;
				
				// Example: after 2 kills, remaining is 3 and the text says "Vanquish 3 more".
				// After 0 kills, "more" is left out.
				int remaining = 5 - library.numMonstersKilledMission;
				String msg = "This ancient monolith is fueled by the souls of creatures that fall in this world. Vanquish " + remaining;
				if (remaining < 5) msg += " more";
				
				msg += " creature" + getS(remaining) + " then return here to receive a boon."; 
				
				showMessage(msg, true, true,false, -.48f, .48f);	
				return;
				
			}
			else if (library.gaveMessageAboutMonolith == false && library.getRenderer().monolithOnScreen == true && alreadyDidMonolith == true) {
				library.gaveMessageAboutMonolith = true;
				
				String msg = "You can feel the power emanating from this ancient monolith. ";
				
				if (characters.getExpeditionPlayers().size() > 1) {
					msg += "Choose who will touch it to be granted a boon...";
				}
				else {
					msg += "Touch it to be granted a boon...";
				}
				showMessage(msg, true, true,false, -.48f, .48f);	
				return;
				
			}
			else if (library.gaveMessageAboutFillingFangs == false && library.getRenderer().fangOnScreen == true && alreadyDidFang == false) {
				library.gaveMessageAboutFillingFangs = true;
				
				String msg = "See that ";
				
				if (library.getLoadedWorld().ankhEnabled == true) msg += "glowing golden object? It is a Golden Ankh, symbol of the Egyptian gods. ";
				else if (library.getLoadedWorld().fangsEnabled == true) msg += "blue glowing sharp rock? It is one of Baalor's Fangs. ";				
				else msg += "mysterious object? ";
				
				msg += "Find and touch all of them in this world for a boon. ";
				
				showMessage(msg, true, true,false, -.48f, .48f);	
				return;
				
			}
			else if (library.gaveMessageAboutFang == false) {
				
				Log.i("CombatActivity", "fangs/ankhs: " + library.getRenderer().fangOnScreen + " " + library.numFangsTouched + " " + library.numFangsInWorld + " " + alreadyDidFang);
				
				// This fires only when exactly one fang or ankh is left untouched. Otherwise it
				// falls through to the shrine hints without returning.
				if (library.getRenderer().fangOnScreen == true && library.numFangsTouched == library.numFangsInWorld-1 && alreadyDidFang == false) {
					library.gaveMessageAboutFang = true;
				
					String msg = "You can feel the power emanating from this ";
					
					if (library.getLoadedWorld().ankhEnabled == true) msg += "Golden Ankh";
					else if (library.getLoadedWorld().fangsEnabled == true) msg += "Baalor's Fang";	
					else msg += "mysterious object";
					
					msg += ". ";
					
					if (characters.getExpeditionPlayers().size() > 1) {
						msg += "Choose who will touch it to be granted a boon...";
					}
					else {
						msg += "Touch it to be granted a boon...";
					}
										
					showMessage(msg, true, true,false, -.48f, .48f);	
					return;
				}				
				
			}
			else {
				Log.i("CombatActivity", "fang/ankh: already did message");
			}
			
			if (library.gaveMessageAboutFillingSacrificeShrines == false && library.getRenderer().sacrificeShrineOnScreen == true && alreadyDidSacrificeShrine == false) {
				library.gaveMessageAboutFillingSacrificeShrines = true;
				
				String msg = "See that Shrine? Have one person give a blood sacrifice at it --- and all of the shrines --- to receive a boon. But it will de-activate if you leave the room first. ";
					
				showMessage(msg, true, true,false, -.48f, .48f);	
				return;
				
			}
			else if (library.gaveMessageAboutSacrificeShrine == false) {
				
				Log.i("CombatActivity", "Sacrifice Shrines: " + library.getRenderer().sacrificeShrineOnScreen + " " + library.numSacrificeShrinesActivated + " " + library.numSacrificeShrinesInWorld + " " + alreadyDidSacrificeShrine);
				
				if (library.getRenderer().sacrificeShrineOnScreen == true 
						&& library.numSacrificeShrinesActivated == library.numSacrificeShrinesInWorld-1 
						&& alreadyDidSacrificeShrine == false) {
					
					int roomNum = selectionStack.getRoomNumber(library.getRenderer().sacrificeShrineX, library.getRenderer().sacrificeShrineY);
					// The shrine hint also needs the sacrificing character's last room to match
					// the shrine's room.
					if(characters.getCharacter(library.sacrificeShrineCharacterId).getLastRoomNumber() == roomNum) {
													
						library.gaveMessageAboutSacrificeShrine = true;
						
						String msg = "You can feel the power emanating from this Blood Shrine. Have " +characters.getCharacter(library.sacrificeShrineCharacterId).stats.getCharacterName() + " touch it to be granted a boon...";				
						showMessage(msg, true, true,false, -.48f, .48f);
						return;
					}
				}				
				
			}
			else {
				Log.i("CombatActivity", "Sacrifice Shrines: already did message");
			}
			
			
			if (library.gaveMessageAboutEndCamping == false && campMode) {
				
				Boolean canReStart = false;
				
				// canReStart ends up true if any player-controlled character is below full
				// recoverable stamina. The end-camp hint waits until none are.
				for (int i=0; i < orderedCharacterList.size(); i++) {
					tempCharacter = orderedCharacterList.get(i);
					
					if (tempCharacter != null && tempCharacter.isPlayerControlled()) {
						if (tempCharacter.stats.getStaminaRecoverablePercent() < 1) {
							canReStart = true;
							//not ready yet
						}				
					}
				}
				
				if (canReStart == false) {
					library.gaveMessageAboutEndCamping = true;
					showMessage("End camping by tapping here when your party has recovered. If you camp for 6 hours you'll get a RESTED bonus.", true, true,true, "CAMP");
					return;
				}
				
			}
			
			// This requires -1, so a bonus is not granted again while one is still counting down
			// or waiting for removal.
			if (campMode && combatMode == false && restedBonusCountdown == -1) {
				
				// Both times are turned into absolute minutes. Example: camp started on day 1 at
				// minute 1300, giving 2740. On day 2 at minute 200 it is 3080, so only 340 minutes
				// have passed, short of the 360 needed.
				int campStartMinutes = (int) (campStartDay*24*60 + campStartMins);
				int currentDayMinutes = day*24*60 + dayMinutes;
				
				Log.i("CombatActivity", (currentDayMinutes-campStartMinutes) + " since started camping");
											
				if (currentDayMinutes-campStartMinutes >= 360) {//6 hours 
					
					Log.i("CombatActivity", "checking for rested bonuses");
									
					Boolean gaveBonus = false;					
					Skill sk = library.getRandomActivitySkill("J",false, true);
					if (sk != null) {						
						for (int i=0; i < orderedCharacterList.size(); i++) {
							tempCharacter = orderedCharacterList.get(i);
							
							if (tempCharacter != null && tempCharacter.isPlayerControlled()) {
								if (tempCharacter.stats.getStaminaRecoverablePercent() >= .95f && tempCharacter.stats.hasSkill(sk.UID) == false) {
									gaveBonus = true;
									tempCharacter.addSkill(sk.UID);
									String plainId = tempCharacter.getPlainId();
									String startId = "[id:" + plainId + "]";									
									String charName2 = Library.toTitleCase(tempCharacter.stats.getCharacterName());
									charName2 = startId + charName2;
									addToHistoryLog(charName2 + " receives the [Color:0000FFFF]" + sk.name + "[].");	
									tempCharacter.addNotification("+10%", Notification.iconTypes.STAMINA);
								}					
							}
						}
					}
					
					
					if (gaveBonus) {
						// These 120 minutes only count down out of camp, since the countdown above
						// is not decremented in camp mode.
						restedBonusCountdown = 120;
						library.playSound("bonus");
					}
				}
			}//rested bonus				
			
		}
		
		if (library.doingTutorial == false) {
			//test for random friendly dialog
			if (campMode == false && combatMode == false && characters.getNumFriendiesInParty() > 0) {
				
				Log.i("CombatActivity", "numFriendlies=" + characters.getNumFriendiesInParty());
				// MathUtils.random(100) returns 0 to 100 inclusive, so this is 10 in 101. The roll
				// is made on every call, not only on chance ticks.
				if (MathUtils.random(100) < 10) {
					CharacterRenderer character = characters.getRandomFriendlyInParty();
					if (character != null) library.playSound(character.getRandomVoiceSound());
				}
								
			}
		
			if (doChance && combatMode == false) {			
				
				if (MathUtils.random(100) < 25) {
					//randomly remove a wandering random monster group
					
					String monsterGroupID = "";
					
					// If several random monster groups exist, the last one in the list is removed.
					// At most one group goes per tick.
					for (int i=0; i < combatCharacters.size(); i++) {
						tempCharacter = combatCharacters.get(i);
						if(tempCharacter != null &&  tempCharacter.isPlayerControlled() == false) {
							if (tempCharacter.groupId.startsWith("randomMonsterGroup") == true) monsterGroupID = tempCharacter.groupId;							
						}
					}
					
					if (monsterGroupID.equals("") == false) {
						characters.removeMonsterGroup(monsterGroupID);
						library.getRenderer().updateCharacterList();
					}
						
				}
				
				int monsterRoll = MathUtils.random(100);
						
				float monsterChance = RANDOM_ENCOUNTER_CHANCE + questIncreaseRandomEncounterChance;
				
				Log.i("CombatActivity", "Random encounter chance=" + monsterChance+ " (rolled " + monsterRoll +")");
				if (monsterRoll < monsterChance && Library.DO_RANDOM_ENCOUNTERS && library.specialMapPath.equals("")) {
					//ooga booga, something is near!
					
					int spawnSpotX, spawnSpotY;
					
					// Encounters spawn around the camp centre while camping, and around the
					// formation leader otherwise.
					if (campMode == true) {
						spawnSpotX = campCenterX;
						spawnSpotY = campCenterY;
					}
					else {
						spawnSpotX = (int) characters.getFormationLeader().getGridX();
						spawnSpotY = (int) characters.getFormationLeader().getGridY();
					}
												
					//characters set to auto-wake may wake up
					for (int i=0; i < characters.getExpeditionPlayers().size(); i++) {
						tempCharacter = characters.getExpeditionPlayers().get(i);
						
						if (tempCharacter != null) { 
							if(tempCharacter.stats.autoWake == true) {
								tempCharacter.possiblyAwaken(true, dayMinutes, characters.getExpeditionPlayers(),0, 0, historyLog, selectionStack, objects, -1, -1);
							}
						}					
					}
					
					Boolean generated = generateRandomEncounter(spawnSpotX, spawnSpotY);				
					// A generated encounter returns here, skipping the enemy decision cycle, bonus
					// removal and camp healing for this call.
					if (generated) {
						if (Library.ALLOW_WORLD_RECREATE) library.playSound("alarm");
						return;
					}
				}
				
			}//do chance
		}
		
		
		// In camp the counter stays at -1, so the enemy cycle may run on every re-evaluation.
		// Outside camp it is set to 1 after each run, so it runs at most every second call.
		if (campMode) nonCombatEnemiesReevalCounter = -1;
		else nonCombatEnemiesReevalCounter--;
		
		if (doStatusReeval == true && doNonCombatEnemies && nonCombatEnemiesReevalCounter < 0 && combatMode == false) {
							
			nonCombatEnemiesReevalCounter = 1;

			// The cycle counter runs from 5 down to 0, giving six slots. Each enemy acts only in
			// its own slot, picked once by MathUtils.random(5) (0 to 5 inclusive). So an idle
			// enemy decides once every six cycles.
			enemyDecisionCycleCounter--;
			if (enemyDecisionCycleCounter < 0) enemyDecisionCycleCounter = 5;
						
			Log.i("CombatActivity", "--------------------------------------------------------------------------------------------------");
			Log.i("CombatActivity", "[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[ ENEMY DECISION CYCLE " + enemyDecisionCycleCounter + " ]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]");
			Log.i("CombatActivity", "--------------------------------------------------------------------------------------------------");

			for (int i=0; i < combatCharacters.size(); i++) {
				tempCharacter = combatCharacters.get(i);
				
				
				if (tempCharacter != null) {
					
					if (tempCharacter.timerDecisionCycle == -1) {
						tempCharacter.timerDecisionCycle = MathUtils.random(5);	
					}
										
					if (tempCharacter.isPlayerControlled() == false && tempCharacter.inCombat == false) {
						
						//put listening, investigating and returning enemies on the current decision cycle
						if (tempCharacter.getAIMode() == CharacterRenderer.aiModes.LISTENING
								|| tempCharacter.getAIMode() == CharacterRenderer.aiModes.INVESTIGATE
								|| tempCharacter.getAIMode() == CharacterRenderer.aiModes.RETURN_HOME) {
							// This makes alert enemies decide on every cycle rather than once in
							// six.
							tempCharacter.timerDecisionCycle = enemyDecisionCycleCounter;
						}
					
						
						int distanceFromPlayer = library.getDistance(currentCharacter.getGridX(), currentCharacter.getGridY(), tempCharacter.getGridX(), tempCharacter.getGridY());				
												
						//if its super close, make sure it isn't hidden
						if (distanceFromPlayer < 15 && tempCharacter.animations.areSwapTexturesLoaded() == false) {
							 // Within 15 tiles, textures are loaded on every cycle, whatever the
							 // enemy's slot.
							 Log.i("CombatActivity", "close-range texture loading for " + tempCharacter.stats.getCharacterName() + " dist=" + distanceFromPlayer);
							 tempCharacter.loadSwapTextures(false);
							 tempCharacter.setDefaultAnimationName();
						}
						
								
						if (tempCharacter.timerDecisionCycle == enemyDecisionCycleCounter) {
							
							Log.i("CombatActivity", "doing Reeval (cycle=" + tempCharacter.timerDecisionCycle + ") for " + tempCharacter.stats.getCharacterName() 
											+ " dist=" + distanceFromPlayer + " textures=" + tempCharacter.animations.areSwapTexturesLoaded()) ;
							
							//is out of texture load range (Sprite-level stuff)
							if (tempCharacter.animations.areSwapTexturesLoaded() == false) {
								
								// Textures load below 60 tiles and unload above 80. Between the
								// two nothing changes, so an enemy near one threshold does not
								// flip state every cycle.
								if (distanceFromPlayer < 60) {
									//load its textures, so it shows up as an actual character
									tempCharacter.loadSwapTextures(false);
									tempCharacter.setDefaultAnimationName();
								}										
							}
							else {
								
								//make sure it isn't too far away, so can be culled again								
								if (distanceFromPlayer > 80) {
									
									if (tempCharacter.animations.areSwapTexturesLoaded()) {
										tempCharacter.animations.clearSwapTextures();
										tempCharacter.animations.clearAllStoredAnimations();
										// Culling an enemy also resets its position and its health
										// and stamina.
										tempCharacter.setGridToOrigin();
										
										tempCharacter.stats.resetHealthStamina();
									}
									
								}
							}
																					
							if (tempCharacter.movementCycle == -1) {
								tempCharacter.movementCycle = MathUtils.random(5);	
							}
												
							// Enemies still without textures make no decision this cycle.
							if (tempCharacter.animations.areSwapTexturesLoaded()) {								
								
														
								//update movement stuff, move around at leisure, make reval rolls, etc. 
								tempCharacter.enemyDecideNonCombatAction(combatCharacters, selectionStack, activeEffects, animationTime, dayMinutes, objects);	
								
								if (library.DRAW_DEBUG) addToHistoryLog("  " +tempCharacter.stats.getCharacterName() + " dist=" + distanceFromPlayer + " aiMode=" + tempCharacter.getAIMode() 
								+ " tx=" + tempCharacter.animations.areSwapTexturesLoaded() + " anim=" + tempCharacter.animations.getCurrentAnimationName());
								
							}
							
															
						}//do action
					}
				}
			}
		}//do enemy decision cycle
		
		// This removes the expired bonus and puts the countdown back to -1 so a later camp can
		// grant it again. The loss is written to the history log only outside camp.
		if (doChance == true && restedBonusCountdown == 0) {
			Log.i("CombatActivity", "Removing any resting bonuses");
			restedBonusCountdown = -1;
			
			Skill sk = library.getRandomActivitySkill("J",false, true);
			if (sk != null) {
				for (int i=0; i < combatCharacters.size(); i++) {
					tempCharacter = combatCharacters.get(i);
					
					if (tempCharacter != null) {
						if (tempCharacter.isPlayerControlled()) {
							if (tempCharacter.stats.hasSkill(sk.UID)){
								tempCharacter.removeSkill(sk.UID, true);
								
								String plainId = tempCharacter.getPlainId();
								String startId = "[id:" + plainId + "]";
								
								String charName2 = Library.toTitleCase(tempCharacter.stats.getCharacterName());
								charName2 = startId + charName2;
								String msg = charName2 + " has lost the [Color:0000FFFF]" + sk.name + "[].";
								
								Log.i("CombatActivity", "Removing rested bonus from " + tempCharacter.stats.getCharacterName());
								if (campMode == false) addToHistoryLog(msg);					
							}
						}
					}
				}
			}																							
		}
		
		
		//for in camp
		try {
			// Any exception in this pass is logged and ends the pass, so later characters are not
			// healed on this tick.
			if (campMode && doChance) {
				
				for (int i=0; i < combatCharacters.size(); i++) {
					tempCharacter = combatCharacters.get(i);
										
					if(tempCharacter.stats.isInjured()) {
						
						// The chance is 30 in 1001 per injured character per chance tick, about
						// 3%.
						if(MathUtils.random(1000) < 30) {
							
							String canFixString = "";
							// This collects the indices of injury skills as text. Example:
							// injuries at positions 2 and 5 give "2;5", and one of the two is
							// picked at random.
							for(int z=0; z < tempCharacter.stats.getSkills().size(); z++) {
								String skill_UID = tempCharacter.stats.getSkills().get(z);
								Skill skill = library.getSkillFromLibrary(skill_UID);
								if(skill != null && skill.isInjury()) {
									if (canFixString.equals("") == false) canFixString += ";";
									canFixString += z;
								} 
							}
							
							String[] splits = canFixString.split(";");
							int indexToFix = MathUtils.random(splits.length-1);
							
							String skill_Uid = tempCharacter.stats.getSkills().get(Integer.valueOf(splits[indexToFix]));
							Skill skill = library.getSkillFromLibrary(skill_Uid);
							if(skill != null) {
								tempCharacter.removeSkill(skill.UID, false);
								
								String plainId = tempCharacter.getPlainId();
								String startId = "[id:" + plainId + "]";
								
								String charName2 = Library.toTitleCase(tempCharacter.stats.getCharacterName());
								charName2 = startId + charName2;
								String msg = charName2 + " has recovered from " + tempCharacter.stats.getGenderHisHer() + " '" + skill.name + "' injury.";

								Log.i("CombatActivity", "Removing " + skill.name + " injury from " + tempCharacter.stats.getCharacterName());
								library.playSound("ok.ogg");
								addToHistoryLog(msg);							
								
								String conversation = library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE, CharacterStats.activities.INJURY, tempCharacter.stats);
						        if (conversation.equals("") == false) addToHistoryLog("'" + conversation + "' " + tempCharacter.stats.getGenderPronoun() + " says.");
							}
							
						}
						
					}
					
				}
				
			}
		}
		catch(Exception e) {
			Log.i("CombatActivity", "error while fix injuries in camp: " + e.toString());
		}
		
	}


}
