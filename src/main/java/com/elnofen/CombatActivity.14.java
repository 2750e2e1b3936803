package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    
    private float animationTime;
    private CharacterRenderer currentCharacter;
    private int currentCharacterIndex;	
	private CharacterRenderer tempCharacter;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	private ArrayList<CharacterRenderer> combatCharacters;
    
    private GridSelectionStack selectionStack;
	private Boolean btnMoveSelected;
	private Boolean btnAttackSelected;
	private Boolean waitingForInitialStartTurn = preRendered;
	private int numTimesCombatStarted = 0;
	private int numMonstersSlain;
	private int numPlayersDied;
	private String postCombatLogEntry;
	private Boolean revealByRoom;
	private int breakoutCounter;
	private float pauseCountdown;
	Boolean endOfTurnPause;
	Boolean combatMode;
	Boolean campMode;
	Boolean sneakMode;
	Boolean combatInitiated;
    private ActiveEffectsList activeEffects;							  // for particle/sound/image FX that are not tied to a single map entity
    private CharacterList characters;
    private ObjectList objects;
	public HistoryLogObject historyLog;									  // for managing and displaying history log text, e.g. combat log
	
	
    public OrthographicCamera camera; 

    
    Library library;

	
	/**
	 * Does nothing if combat is already running. Sorts the turn order, prepares every combatant,
	 * logs the encounter, may roll a rally, then starts the first turn.
	 */
	public void startCombat(Boolean animation) {
		// animation = true skips the battle start sound
		if (combatMode) return;

		Log.i("CombatActivity", "");
		Log.i("CombatActivity", "****************************************************");
		Log.i("CombatActivity", "***************** START COMBAT *********************");
		Log.i("CombatActivity", "****************************************************");
		Log.i("CombatActivity", "");
		
		library.stopMusic();
		postCombatLogEntry = "";
		waitingForInitialStartTurn = false; 
		combatMode = true;
		combatInitiated = false;
		endOfTurnPause = false;
		Boolean playedStartingSound;
		breakoutCounter = 0;
		numTimesCombatStarted++;
		resetButtons(currentCharacter.controllable());
		Boolean canCheckRally = true;
        Boolean needToResort = false;  // hidden monsters that appear change the turn order
        
        // The zoom is kept between 0.14 and 6.0 whatever the saved level is.
        camera.zoom = MathUtils.clamp(library.combatZoomLevel, 0.14f, 6.0f);
        updateCamera();
        
    	if (Library.DEMO_MODE) {
    		// Only the first combat of a demo uses the demo ordering.
    		if (numTimesCombatStarted == 1) {
    			// only on first combat.  After that, go to the regular sort
    			orderedCharacterList = characters.getCharactersSortedForDemo(true, selectionStack, activeEffects, revealByRoom, 1);
    		} else {
    			orderedCharacterList = characters.getCharactersSorted(true, selectionStack, activeEffects, revealByRoom);
        	}
    	} else {
            if (library.doingTutorial) { 
            	// tutorial prioritizes the main player
            	float playerInit = characters.getMainPlayer().stats.initiative;
            	// The main player's initiative is raised to 100 only for this sort and put back
            	// right after it. The sort must sit between the two assignments, or the stored
            	// stat stays at 100.
            	characters.getMainPlayer().stats.initiative = 100;
                orderedCharacterList = characters.getCharactersSorted(true, selectionStack, activeEffects, revealByRoom);
                characters.getMainPlayer().stats.initiative = playerInit;
            } else {
                orderedCharacterList = characters.getCharactersSorted(true, selectionStack, activeEffects, revealByRoom);
            }
    	}
        
        prepareMovementOrder(true);
        // Starts at -1 so the first advance lands on index 0.
        currentCharacterIndex = -1;
        
        combatCharacters = characters.getAllOnCombatScreen();
        
        String preCombatLogEntry = "";
        Boolean playedVoiceSound = false;
        int totalMonsters = 0;
        int totalNonSleepingMonsters = 0;

        for (int i = 0; i < orderedCharacterList.size(); i++) {
        	CharacterRenderer character = orderedCharacterList.get(i);	
        	
			Log.i("CombatActivity", "************************************************************");
			Log.i("CombatActivity", "  initializing " + character.stats.getCharacterName() + " for combat");
			Log.i("CombatActivity", "************************************************************");
			
			character.resetTempStatsForTurn(0);
			character.stats.usedDelay = false;   	// initialize for start of combat
			character.stats.initialTurn = true;
			character.stats.surpriseBonus = false;
			character.lastMeleeResult = CharacterRenderer.meleeResults.NOTHING;
			
			if (character.isPlayerControlled()) {
				Boolean isAwake = true;
				
				// At camp, party members start asleep unless on watch or holding an autoWake
				// skill. A camp attack never allows a rally check.
				if (campMode) {
					isAwake = false;
					canCheckRally = false;
					
					if (character.onCampWatch) {
						isAwake = true;
					}
					
					// skills with autoWake wake the character
					for (String skillId : character.stats.getSkills()) {
						Skill abilityObject = library.getSkillFromLibrary(skillId);
						if (abilityObject != null) {
							if (abilityObject.autoWake) {
								isAwake = true;
							}
						}
					}
				} else {
					// Outside camp, movement is reset and the map around each member is discovered
					// for XP.
					character.resetMovement();
					character.resetMovingTo();
	                grantXP(discoverMap((int)character.getGridX(), (int)character.getGridY(), character.stats.sightDistance, false));
				}

				if (isAwake){
			        character.toggleMyWeapons();
			        character.setDefaultAnimationName();
			        character.animations.clearAllStoredAnimations();
			        
					if (campMode) {
						// Sleep is cleared only for members woken at camp.
						character.stats.sleepStatus = 0;   
						character.animations.getBody().eyesClosed = false;
					}
				}
				
		        // Temporary statuses are reset for every party member, awake or not.
		        character.stats.resetAllTemporaryStatuses(true, false);
	        	
		        // clean up effects that move with this character
			    for (int y = 0; y < activeEffects.getActiveEffects().size; y++) {
			    	Effect thisEffect = activeEffects.getActiveEffects().get(y);
			    	if (thisEffect.movesWithCharacter == character) {
			    		if (thisEffect.ability != null) {
			                float impactedPeriod = thisEffect.runLength;
			                
		                	int abilityFactor = character.stats.getAbilityFactor(thisEffect.ability.UID);
	
	    	    			float pctPeriod = thisEffect.ability.getRawDurationPeriod(false, abilityFactor);
	    	    			// Effects with no run length left are dropped. With a zero duration
	    	    			// period the effect keeps its current run length.
	    	    			if (impactedPeriod <= 0) {
	    	    				activeEffects.removeActiveEffect(thisEffect); // just remove anything with runLength <= 0
	    	    			} else if (pctPeriod != 0) {
	    	    				// with a zero duration period the effect is left at its full period
	    	    				AbilityPointer abilityPointer = character.stats.getAbility(thisEffect.ability.UID);
	    	    				if (abilityPointer != null) {
	    	    					// The effect's run length is tied to the ability's remaining
	    	    					// cooldown, one less than it. For example, a cooldown counter
	    	    					// of 4 gives a runLength of 3. If the character no longer
	    	    					// holds the ability, the effect is dropped instead.
	    	    					thisEffect.runLength = abilityPointer.getCooldownCounter() - 1;
	    	    					Log.i("CombatActivity", "FX " + thisEffect.name + " runLength set to " + thisEffect.runLength + " to match pro-rated ability");
	    	    				} else {
	    	    					activeEffects.removeActiveEffect(thisEffect);
	    	    				}
	    	    			} 
			    		}
			    	}
			    }
			} else { // enemy character
				 totalMonsters++;
				 // When several monsters carry a pre-combat entry, the last one in turn order is
				 // the one logged.
				 if (!character.preCombatLogEntry.equals("")) {
					 preCombatLogEntry = character.preCombatLogEntry;
				 }
				 
				 ScreenManager.getInstance().getLibrary().getRenderer().updateOneCharacterPosition(character);
				 
				 if (!character.animations.areSwapTexturesLoaded()) {
					 character.loadSwapTextures(false);
				 }
				 
				 character.toggleMyWeapons();
				 
				 if (character.stats.hidden) {
					 Log.i("CombatActivity", character.stats.getCharacterName() + " is hidden");
				 
					  // Hidden monsters that are not asleep reveal themselves now, attack the
					  // nearest target and get a surprise bonus.
					  if (character.getAIMode() != CharacterRenderer.aiModes.ASLEEP) {
						  character.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
						  needToResort  = true;
						  
						  if (character.stats.getAppearType() == CharacterRenderer.tapSelectionModes.APPEAR_DROP) {
							  // The drop starts 3 cells off on each axis and lands on the
							  // monster's own cell over 1.5 seconds.
							  character.setMoveForAction(character.getGridX() - 3, character.getGridY() + 3, (int)character.getGridX(), (int)character.getGridY(), 1.5f);  // animate
						  }
						  
						  if (character.stats.getAppearType() == CharacterRenderer.tapSelectionModes.APPEAR_REMOVE) {
							  objects.removeObjectItems((int)character.getGridX(), (int)character.getGridY(), true);
							  library.getRenderer().setSurfaceTile((int)character.getGridX(), (int)character.getGridY(), 0, false);  
							  selectionStack.setCellTileId("surface", 0, (int)character.getGridX(), (int)character.getGridY(), false);  
	 
							  library.getRenderer().clearObjectsInPosition((int)character.getGridX(), (int)character.getGridY());
						  } else if (character.stats.getAppearType() == CharacterRenderer.tapSelectionModes.APPEAR_SETSURFACE) {
							  int setSurface = 0;
							  
							  // appearAsTile is either a numeric tile id or a choice key resolved
							  // to a random tile. A result of 0 leaves the surface as it is.
							  if (library.isNumeric(character.stats.appearAsTile)) {
								  setSurface = Integer.valueOf(character.stats.appearAsTile);
							  } else {
								  String choicesList = library.getMapTileIdChoices("", "", character.stats.appearAsTile, "", "", "");
								  setSurface = library.getRandomChoiceInt(choicesList);
							  }
							  
							  if (setSurface != 0) {
								  library.getRenderer().setSurfaceTile((int)character.getGridX(), (int)character.getGridY(), setSurface, false);
								  selectionStack.setCellTileId("surface", setSurface, (int)character.getGridX(), (int)character.getGridY(), false); 
								  selectionStack.updateGridBlockers((int)character.getGridX(), (int)character.getGridY());
							  }
						  }
						  
						  character.setMode(character.stats.getAppearType(), 0);
						  character.stats.surpriseBonus = true;
						  canCheckRally = false;
						  
						  String trapSound = character.getRandomVoiceSound();
						  if (!trapSound.equals("")) {
							  // Only the first appearing monster's voice is played, so sounds
							  // don't stack.
							  if (!playedVoiceSound) {
								  library.playSound(trapSound);
							  }
							  playedVoiceSound = true;
						  }
						  
						  // if it is an APPEAR type and an enemy stands in the square, push it to a random adjacent free square
						  if (character.stats.getAppearType() == CharacterRenderer.tapSelectionModes.APPEAR) {
							  CharacterRenderer enemyHere = selectionStack.getEnemyinSquare(character, (int)character.getGridX(), (int)character.getGridY());
							  if (enemyHere != null) {
								  int checks = 20;
								  tempCharacter = enemyHere;
								  Log.i("CombatActivity", enemyHere.stats.getCharacterName() + " is in my square I'm appearing into");
								  
								  // Up to 20 random tries to push the occupying enemy one cell.
								  // Setting checks to 0 and then decrementing ends the loop at
								  // once after a success. If every try fails, the enemy stays
								  // where it is.
								  while (checks > 0) {
									  // MathUtils.random(3) is inclusive, so 0..3 picks one of
									  // four directions with equal odds.
									  int rnd = MathUtils.random(3);
									  String newDirection = "";
									  int newDirX = (int)character.getGridX();
									  int newDirY = (int)character.getGridY();
									  
									  if (rnd == 0) {
										  newDirY -= 1;
										  newDirection = "S";
									  } else if (rnd == 1) {
										  newDirX += 1;
										  newDirection = "E";
									  } else if (rnd == 2) {
										  newDirX -= 1;
										  newDirection = "W";
									  } else {
										  newDirY += 1;
										  newDirection = "N";
									  }
						        	    
									  // The move is tested from the appearing character's cell,
									  // which is the same cell the enemy occupies.
									  if (selectionStack.canMoveToCell(tempCharacter, (int)character.getGridX(), (int)character.getGridY(), newDirection, false, false)) {
										  Log.i("CombatActivity", tempCharacter.stats.getCharacterName() + " is being pushed " + newDirection);
										  tempCharacter.setGridX(newDirX);
										  tempCharacter.setGridY(newDirY);
						        	    		
						        	      checks = 0;
						        	      
										  if (tempCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
											  library.formatSound("[G]_grunt".replace("[G]", tempCharacter.stats.gender.toLowerCase()), "spell");
										  }
									  }
									  checks--;
								  }
							  }
						  }
					  }
				  }
				 
		    	for (AbilityPointer abPointer : character.stats.getAbilities()) {
		    		Ability ability = library.getAbilityFromLibrary(abPointer.getId());
					if (ability != null) {
						if (!abPointer.isAutoUse() && !ability.canUseImmediately) {
							// start with a random part of the cooldown
							float randomInitTimer = (float) MathUtils.random(60) * .01f;
							abPointer.setCooldownCounter(true, randomInitTimer);
						}
					}
		    	}
				
		    	if (character.getAIMode() != CharacterRenderer.aiModes.ASLEEP) {
		    		totalNonSleepingMonsters++;
				 } else {
					 // Sleeping monsters get sleep status 2 and closed eyes. They are not counted
					 // as active.
					 character.stats.setSleepStatus(2);
					 character.animations.getBody().eyesClosed = true;
					 Log.i("CombatActivity", "monster " + character.stats.getCharacterName() + " is sleeping ... ");
				 }
				 
				 Vector2 monsterAnchor = character.getAnchorPoint();
				 Log.i("CombatActivity", "monster " + character.stats.getCharacterName() + " anchor is " + monsterAnchor.x + "," + monsterAnchor.y); 

				 // An anchor of -1,-1 means no anchor, so no room is revealed.
				 if (revealByRoom && monsterAnchor.x != -1 && monsterAnchor.y != -1) {
					int room = getRoomNumber((int) monsterAnchor.x, (int) monsterAnchor.y);
					
					Log.i("CombatActivity", "room number is " + room);
					// Here continue only skips discoverRoom, since it is the last step for this
					// character. Rooms below 0 and room 999 grant no discovery XP.
					if (room < 0 || room == 999) continue;
					
					grantXP(discoverRoom(room));
				 }
			}
		}
		
        Log.i("CombatActivity", "second part of startCombat()");
        
        // Hidden monsters switched to ATTACK_NEAREST above change the turn order, so the list is
        // sorted again before anything uses it.
        if (needToResort) {
			orderedCharacterList = characters.getCharactersSorted(true, selectionStack, activeEffects, revealByRoom);
        }
        
		String messageText;

		sneakMode = false;
	
		// At camp, the message depends on visible monsters. With none visible, sneak mode is used.
		if (campMode) {
			if (numVisibleMonsters(orderedCharacterList) > 0) {
				messageText = "Your camp is attacked by " + getMonsterDescriptions(orderedCharacterList) + "!";
			} else {
				sneakMode = true;
				messageText = "Something fishy is going on ... ";
			}
		} else {
			if (totalNonSleepingMonsters == 0) {
				sneakMode = true;
				messageText = "You've encountered some sleeping monsters!";
			} else if (totalNonSleepingMonsters < totalMonsters) {
				messageText = "[damage_icon]Combat!  You encounter " + getMonsterDescriptions(orderedCharacterList) + ", but it appears some of them are sleeping!";
			} else {
				messageText = "[damage_icon]Combat!  You encounter " + getMonsterDescriptions(orderedCharacterList) + "!";
			}
		}
		addToHistoryLog(messageText);
		// Cleared only after the camp message has been chosen above.
		campMode = false;  // reset so that after combat can "REST" again
		
		if (!preCombatLogEntry.equals("")) {
			library.playSound("chime");
			addToHistoryLog(preCombatLogEntry);
		}
		
		// warn about heavily burdened party members
		String heavyBurdens = "";
		String heavyBurdenPronoun = "";
		String heavyBurdenPossessive="";
		int heavyBurdenCount = 0;
        for (int i = 0; i < orderedCharacterList.size(); i++) {
            final CharacterRenderer character = orderedCharacterList.get(i);
            if (character == null || !character.isPlayerControlled()) continue;
            // Characters whose maxCarryWeight is 0 get no burden warning.
            if (character.stats.maxCarryWeight == 0) continue;
            
            float pctCapacity = character.stats.carryWeight / character.stats.getMaxCarryWeight();
            // 75% or more triggers the warning. For example, 60 out of 80 gives 0.75.
            if (pctCapacity >= 0.75f) {
            	heavyBurdenCount++;
            	heavyBurdenPronoun = character.stats.getGenderPronoun();
            	heavyBurdenPossessive = character.stats.getGenderHisHer();
            	
            	// Entries are joined with ';' and each carries an [id:] tag, then combined with
            	// "and" below.
            	if (!heavyBurdens.equals("")) {
                	heavyBurdens += ";";
            	}
            	
            	heavyBurdens += "[id:" + character.getPlainId() + "]" + character.stats.getCharacterName();
            }
        }

        if (!heavyBurdens.equals("")) {
        	Log.i("CombatActivity", "carry weights over: " + heavyBurdens);
        	
            // With one burdened character, that character's own pronouns are kept. With more than
            // one, plural forms are used.
            if (heavyBurdenCount > 1) {
            	heavyBurdenPronoun = "they";
            	heavyBurdenPossessive = "their";
            }
            
            String compositeList = library.getFormattedCombinedString(heavyBurdens, "and");
            String infinitive = "is";
            if (heavyBurdenCount > 1) {
               	infinitive = "are";
            }
            messageText = compositeList + " " + infinitive + " [weight_heavy_icon]HEAVILY BURDENED or worse and it will significantly affect " + heavyBurdenPossessive + " [stamina_regen_icon]STAMINA REGENERATION. ";
            addToHistoryLog(messageText + "It is recommended that " + heavyBurdenPronoun + " drop some inventory to lighten " + heavyBurdenPossessive + " load during the battle. ");
        }
		
        Log.i("CombatActivity", "canCheckRally=" + canCheckRally);

        Ability item;
        // The ability lookup runs only after a successful roll, and rally is skipped entirely in
        // camp or when a hidden monster appeared. The roll result is logged even if the rally
        // ability is not found.
        if (canCheckRally && getRandomRally(ScreenManager.getInstance().getCharacterList().getCharismaRate(), 0)
                && (item = library.getAbilityFromLibrary("B0407")) != null) {
	
            if (characters.getExpeditionPlayers().size() == 1) {
            	messageText = "[id:" + characters.getExpeditionPlayers().get(0).getPlainId() + "]" + characters.getExpeditionPlayers().get(0).stats.getCharacterName() + " [Color:0000FFFF]Rallies[]!";
            	addToHistoryLog(messageText);
            	messageText = characters.getExpeditionPlayers().get(0).stats.getCharacterName();
            } else {
            	messageText = "The party [Color:0000FFFF]Rallies[]!";
            	addToHistoryLog(messageText);
				messageText = "All party members";
            }
           	addToHistoryLog(messageText + " gain +20% ACCURACY, +33% MP, and +100% STAMINA REGEN for 4 rounds.");
        	library.playSound("fanfare4.ogg");
        	playedStartingSound = true;
				
       		for (int i = 0; i < orderedCharacterList.size(); i++) {
       			CharacterRenderer monsterCharacter = orderedCharacterList.get(i);
				// Only party members that are player controlled and not automated receive the
				// rally support, each targeting its own square.
				if (monsterCharacter != null && monsterCharacter.isPlayerControlled() && !monsterCharacter.isAutomated()) {
              		monsterCharacter.activeAbility = item;
              		
      	            // the rally targets the character's own square
      	            monsterCharacter.setAttackX((int)monsterCharacter.getGridX());
      	            monsterCharacter.setAttackY((int)monsterCharacter.getGridY());
      	            monsterCharacter.resolveSupport(monsterCharacter, item, historyLog, activeEffects, selectionStack, objects, false, orderedCharacterList, true);
      	            
                    monsterCharacter.animations.setCurrentAnimation("Victory_NoLoop;Victory_NoLoop;Victory_NoLoop", "", 0);
                    activeEffects.addEffect(library, "[T]NOTHING;[T]RED_BUFF", monsterCharacter, false, 1f, (int)monsterCharacter.getGridX(), (int)monsterCharacter.getGridY(), (int)monsterCharacter.getGridX(), (int)monsterCharacter.getGridY(), 1f, 0f, true, 1, false, false, false, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);
			   }
       		}
			   
       		// Gives the rally animation and fanfare time to play before turns begin.
       		pause(2f);
        } else {
        	// Without a rally, the animation flag alone decides whether the start sound is
        	// skipped.
        	playedStartingSound = animation;
        }
        
		if (!playedStartingSound) {
			// The battle start sound is played at the music volume setting.
			float gameSounds = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUSIC_VOLUME);
			library.playSound("battle_start", gameSounds);
		}
        
        // While a pause is running, the first character is selected directly instead of advancing
        // the turn index.
        if (pauseCountdown > 0) {
        	// reselect the first character on resume
        	setCurrentCharacter(orderedCharacterList.get(0));
        } else {
        	moveToNextCharacter();
        }
        
        if (!library.isMusicPlaying() && !library.getMusicMute()) {
	        if (sneakMode) {
	        	library.playMusic(Library.musicTypes.SNEAK);
	        } else {
	        	library.playMusic(Library.musicTypes.BATTLE);
	        }
        }
        
        // Tallies are counted per combat.
        numMonstersSlain = 0;
        numPlayersDied = 0;
        
        if ((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.AUTOEXPAND_COMBAT_LOG)) {
            // On Android the log window is expanded. Other platforms use log size 2. Both cases
            // resize the screen afterward.
            if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {  
        	library.logWindowExpanded = true;
                } else {
        	library.logWindowSize = 2;
                }
        
        	resetScreenSize();
        	resetScreenSizePostHUD();
        }
        
        // add history log icons for the enemy characters
        for (int i = 0; i < orderedCharacterList.size(); i++) {
            final CharacterRenderer character = orderedCharacterList.get(i);
            if (character == null || character.isPlayerControlled()) continue;
        	if (!character.animations.areSwapTexturesLoaded() ) {  
    		     character.animations.setSwapTexturesLoaded(false);
    	    }
        	
        	character.retrievePortrait(null); // load the texture if it hasn't been
        	
        	Log.i("CombatActivity", "adding character icon for " + character.stats.getCharacterName());
        	
        	// A portrait failure is only logged, so the remaining icons are still added.
        	try {
        		Texture thisTexture = character.getDistinctPortrait();
        		historyLog.addCharacterIcon(character.getPlainId(), thisTexture, character.isPlayerControlled());  // icons are generated from state of animation and apparel at start of combat
        	} catch (Exception e) {
        		Log.i("CombatActivity", "can't add character icon: " + e.toString());
        	}
        }
	}
	
	
	/**
	 * Succeeds when a 1..100 roll is at most the chance, truncated to whole percent. For example,
	 * rate 0.35 and modifier 0.10 give 45. A roll of 45 succeeds and 46 fails. A zero charismaRate
	 * fails without adding a log entry.
	 */
	public Boolean getRandomRally(float charismaRate, float modifier) {
		if (charismaRate == 0) {
			return false;
		}
		
		int maxAllowed = (int) ((charismaRate + modifier) * 100);
		int rnd = MathUtils.random(99) + 1;
		
		Log.i("CombatActivity", "Rally: chance (" + maxAllowed + ") ... " + " <" + maxAllowed + "? Rolled " + rnd);
		
		String theText = "[rallied_icon]: [charisma_check_icon]" + maxAllowed;
		
		if (modifier != 0) {
			// The base-plus-boost breakdown is shown only when there is a modifier.
			theText += " (" + (int) (charismaRate * 100) + " + " + (int) (modifier * 100) + "[boost_icon])";        			
		}
		
		theText += ": [chance_icon]";  // just like other skill checks
		
		if (rnd <= maxAllowed) {
			addToHistoryLog(theText + rnd + " ... [Color:00A000FF]SUCCESS[]!");
			return true;
		} else {
			addToHistoryLog(theText + rnd + " ... [Color:FF0000FF]FAILED[]!");
			return false;
		}
	}

	
	/**
	 * Marks combat as under way and sets up the current character's first action. A character that
	 * can't move but still has move points waits. Otherwise movement is checked, and only
	 * player-controlled characters get a grid target.
	 */
	public void initiateCombat() {
		Log.i("CombatActivity", "initiateCombat()");
			
		combatInitiated = true;
		
        // A character with 0 move points goes to the movement branch.
        if (!currentCharacter.stats.canMove() && currentCharacter.stats.movePts != 0) { 
    		btnMoveSelected = false;
    		btnAttackSelected = false;
    		currentCharacter.setMode(CharacterRenderer.tapSelectionModes.WAITING, animationTime);
		} else {
    		btnMoveSelected = true;
    		btnAttackSelected = false;
		    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
		    if (currentCharacter.isPlayerControlled()) {
		    	setGridTarget(currentCharacter);  // force the target to be set for friendly characters
		    } else {
		    	clearGridTarget();
		    }
		}
	}
	
	
}
