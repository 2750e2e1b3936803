package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Screen that, on every frame, advances game time, AI, combat turns and effects, then draws the
 * map layers and the HUD.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	
	private static final Boolean doNonCombatEnemies = true;  //let enemies act while not in combat
	private TiledMapTileLayer mapLayerGround, mapLayerSurface, mapLayerMovePath;
	public OrthographicCamera camera;
	private OrthographicCamera cameraHUD; 
	private SpriteBatch batch;
	int mouseX, mouseY, campCenterX, campCenterY;
	private int mapWidth, mapHeight, dayMinutes;
	private float animationTime, timerCountdown, radarTimerCountdown, pauseCountdown;
	float watchCountdown;
	private float triumphCountdown; //time left before combat ends after a win
	private int enemyDecisionCycleCounter = -1, lastEnemyDecisionCycleChecked = -1;
	private Boolean waitingForInitialStartTurn = preRendered;
	private Boolean dontRender = preRendered;
	private long beginTime = 0;
	private Boolean triggerSave;
	public HistoryLogObject historyLog;
	Boolean endOfTurnPause;
	private Boolean generateNewWorldFlag = preRendered;
	Boolean didExitDisabledMessage;
	private String newWorldToGenerate = "";
	private Boolean waitingForUserInput;
	private int enemyMoveCycleCounter;
	private float lastAutoSaveTime;
	
	private Boolean btnMoveEnabled, btnMoveSelected, btnAttackEnabled, btnAbilityEnabled, btnPowerAttackEnabled, btnDelayEnabled;
	private boolean didTheFirstPass;
	private float tooltipCountdown;
	private Boolean tooltipCheck, radarTimerDelay, lastActionWasScroll;
	private Boolean panningZoomSlider = preRendered, panningScreen = preRendered;
	private CharacterList characters;
	private CharacterRenderer playerCharacter, currentCharacter, tempCharacter, oldTempCharacter;

	Library library;
	
	private ObjectList objects;
	private RadarDrawer radar;
	private ActiveEffectsList activeEffects;
	Boolean combatMode, sneakMode, combatInitiated, campMode, oldCampStillExists;
	private Boolean recalcLighting, usesRoomNumbers, revealByRoom;
	int[] moveDirectionX, moveDirectionY;
	private ArrayList<CharacterRenderer> orderedCharacterList, combatCharacters;
	private GridSelectionStack selectionStack;
	private Weapon wpn;
	private Boolean dayTimerPaused;
	private int[][] mapFog;
	private Boolean alreadyDidSacrificeShrine, drawingHighlightLayer;
	private float keyDownTimer;
	private int lastKeyPressed, gridTargetX = -1, gridTargetY = -1, lastObjectCheckX, lastObjectCheckY;
	private Boolean nearLockedDoor, nearStuckDoor, nearBurnableObject, mapMode;
	private CalloutWindow tipWindow;
	private float resizingCounter = 0;
	private Notification tempNotification;
	TooltipItemList tooltipList;
	TooltipItem tempTooltipItem1;
	Boolean usingTooltip;
	ActiveEffectsList.AbilityCaster ac;
	
	private AbilitiesPanel abPanel;
	
	private int numMonstersSlain;
	
	private Boolean rowColsSet = preRendered;

	SettingsDialog stDialog;
	DifficultySelectDialog dfDialog;
	private Boolean somethingStillGoing = preRendered, forcedInitialCharacterRedraw;

	private TutorialObject.actionsRequired tutorialActionTaken, tutorialWaitingForAction;
	private Boolean tutorialFreelyMoved;
	private actionsToTake actionToTake;

	private float inverseGameFPS;
	private int gameFPS;

	/**
	 * One pending action at a time. render queues exit requests only when this is NOTHING, and
	 * handlePendingActions runs near the end of each frame.
	 */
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

	@Override
	public void render(float frameTime) {
		
		if (dontRender) {
			return;
		}
		
		beginTime = System.currentTimeMillis();
		float deltaTime = library.getDeltaTime();
		
		// The exit request is turned into a pending action only when nothing else is queued. Beta
		// builds prompt to save rather than exit straight away.
		if (ScreenManager.getInstance().getGame().getExitGameFlag() == true && actionToTake == actionsToTake.NOTHING) {
			if (!Library.BETA_RELEASE) {
				actionToTake = actionsToTake.EXIT_GAME;
			} else {
				actionToTake = actionsToTake.PROMPT_EXIT_AND_SAVE;
			}
		}
		
		// Returning to town switches screens and skips the rest of the frame.
		if (library.returnToTown) {
			ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
			Log.i("CombatActivity", "returning to town...");
			return;
		}

		//holding key 54 for over 2 seconds stores the current zoom level
		if (keyDownTimer != -1) {
			keyDownTimer += frameTime;
			
			if (lastKeyPressed == 54 && keyDownTimer > 2) {
				library.playSound("boop");
				if (combatMode == true) {
					library.combatZoomLevel = camera.zoom;
				} else {
					library.nonCombatZoomLevel = camera.zoom;
				}
				keyDownTimer = -1;
			}
		}
		
		// The map view freezes the day timer and skips all game logic and drawing for this frame.
		if (mapMode == true) {
			updateMap();
			dayTimerPaused = true;
			return;
		}

		// triumphCountdown must be zero before music restarts, so the music stopped at a win stays
		// silent during the victory delay.
		if (library.isMusicPlaying() == false && library.getMusicMute() == false && triumphCountdown == 0) {
			if (combatMode == true) {
				if (sneakMode) {
					library.playMusic(Library.musicTypes.SNEAK);					
				} else {
					library.playMusic(Library.musicTypes.BATTLE);
				}
			} else {
				library.playMusic(Library.musicTypes.EXPLORE);
			}
		}
		
		animationTime = animationTime + deltaTime;
		
		//prevent possible overflow error
		if (animationTime > Float.MAX_VALUE) {
			animationTime = 0;
		}
		
		library.getRenderer().setAnimationTime(animationTime);
		library.getRenderer().inCombat = combatMode;
		
		if (currentCharacter != null) {
			// Only room numbers 0 and above count as being in a room, and 999 is excluded.
			library.getRenderer().inRoom = (   (currentCharacter.getLastRoomNumber() >= 0) && (currentCharacter.getLastRoomNumber() != 999) );
			library.getRenderer().inRoomNumber = currentCharacter.getLastRoomNumber();
		}

		objects.act(deltaTime);
		
		float lv = 1.0f;
		// dayMinutes counts minutes since midnight. Outside 3:00 to 21:00 the level stays at 0.10,
		// and from 7:00 to 17:00 it is full brightness.
		if (dayMinutes >= 3 * 60 && dayMinutes <= 21 * 60) {
			
			// in range 0 to 1
			if (dayMinutes >= 7 * 60 && dayMinutes <= 17 * 60) {
				lv = 1.0f;
			} else {
				// Between 3:00 and 7:00 and between 17:00 and 21:00 the light ramps linearly from
				// 0.10 to 1.0, meeting the night value and the full-day value at the ends. For
				// example, 5:00 (300 minutes) gives 1 - |300 - 420| / 240 * 0.9 = 0.55, and 3:00
				// (180 minutes) gives 1 - 240 / 240 * 0.9 = 0.10.
				lv = 1.0f - Math.abs(5 * 60f - Math.abs(12 * 60f - dayMinutes)) / 240f * 0.9f;
			}
			
		} else {
			lv = 0.10f;
		}

		// The override always receives the daylight curve, even in worlds that don't use daylight.
		// Only the plain ambient level below gets the fixed value.
		library.getRenderer().setOverrideAmbientLight(lv);
		
		//worlds without daylight use a fixed dim ambient level
		float ambientLevel = lv;
		
		if (library.getLoadedWorld().usesDaylight == false) {
			ambientLevel = 0.2f;
		}
		library.getRenderer().setAmbientLight(ambientLevel);

		if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.ERROR) {
			Log.i("CombatActivity", "GameState ERROR: " + ScreenManager.getInstance().getProblemDetails());
			ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
			return;
		}


		boolean pause = false;
		
		// Running effects or an open dialog pause turn logic for this frame.
		if (activeEffects.act(deltaTime, objects, historyLog, orderedCharacterList) || isDialogOpen()) {
			pause = true;
		}
		if (activeEffects.lightingUpdated) {
			recalcLighting = true;
			activeEffects.lightingUpdated = false;
		}

		if (activeEffects.pause > 0) {
			float cycles = (Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED);
			// Effect pauses are converted with the same speed scaling, e.g. a pause of 2 at
			// GAME_SPEED 50 adds 1 unit. The value is zeroed straight after, so it is counted only
			// once.
			pauseCountdown += (float) activeEffects.pause * (25 / cycles);
			activeEffects.pause = 0;
		}

		//game paused
		if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.PAUSED) {
			pause = true;
		} 
		
		//tooltip handling
		if (usingTooltip && ScreenManager.getInstance().getGameState() != ScreenManager.GameState.PAUSED && tooltipCheck == false) {
			
			if (panningZoomSlider || panningScreen || lastActionWasScroll) {
				//hold the tooltip while panning or scrolling
			} else {
			
				// The tooltip countdown runs only while no tip window is visible.
				if (tipWindow == null) {
					tooltipCountdown -= deltaTime;
				} else {
					if (tipWindow.isVisible() == false) {
						tooltipCountdown -= deltaTime;
					}
				}

			}
			
			if (tooltipCountdown < 0) {
				// tooltipCheck makes the lookup happen once per countdown rather than every frame.
				tooltipCheck = true;
				
				Vector3 vector = new Vector3(mouseX, mouseY, 0);
				cameraHUD.unproject(vector);
				Log.i("CombatActivity", "************ mouse hover at " + vector.x + ", " + vector.y + " ****************");
				
				String value;
			
				if (abPanel.isVisible()) {
					
					tempTooltipItem1 = tooltipList.getCurrentTooltip(TooltipItem.types.ABILITY, vector.x, vector.y);
					
					if (tempTooltipItem1 != null) {
	
						// The hover point is expressed in half-viewport units. For example, x =
						// 320 on a 1280-wide HUD gives 0.5.
						float tx = vector.x / (cameraHUD.viewportWidth * 0.50f); 
						float ty = vector.y / (cameraHUD.viewportHeight * 0.50f); 
		
						Log.i("CombatActivity", "   hovered over " + tempTooltipItem1.type.toString() + " " + tempTooltipItem1.value);
						Log.i("CombatActivity", "   relative position " + tx + ", " + ty);
						
						//get the ability info						
						Ability a = library.getAbilityFromLibrary(tempTooltipItem1.value);
						int pts = currentCharacter.stats.getAbilityFactor(tempTooltipItem1.value);
						value = "";
						
						if (a != null) {
							// The tooltip text joins the description, the ASC details (if any) and
							// the ability details, each ending in a period.
							String desc = "" + a.getAbilityDescription(pts);
							if (!desc.trim().substring(desc.length() - 1, desc.length()).equals(".")) {
								desc += ".";
							}
							desc += " ";
							String s = a.getAbilityASCDetails(currentCharacter, combatMode, pts);
							if (!s.equals("")) {
								desc += s + ". ";
							}
							s = a.getAbilityDetails(currentCharacter.stats, pts, true);
							desc += s + ".";
							value += desc;
						}
						
						if (!value.equals("")) {
							showTooltip(value, tx, ty);
						}
					}
					
				} else {
				
					tempTooltipItem1 = tooltipList.getCurrentTooltip(vector.x, vector.y);				
					if (tempTooltipItem1 != null) {
	
						float tx = vector.x / (cameraHUD.viewportWidth * 0.50f); 
						float ty = vector.y / (cameraHUD.viewportHeight * 0.50f); 
						
						Log.i("CombatActivity", "   hovered over " + tempTooltipItem1.type.toString() + " " + tempTooltipItem1.value);
						Log.i("CombatActivity", "   relative position " + tx + ", " + ty);
	
						value = tempTooltipItem1.value;
						
						if (!value.equals("")) {
							showTooltip(value, tx, ty);
						}
					}
				}
			}
		}
		
		
		// Autosave is skipped in the tutorial unless DEMO_MODE is set, and it never runs while
		// paused. triggerSave forces a save even when autosave is off or input is awaited.
		if ( ( !library.doingTutorial || Library.DEMO_MODE ) && pause == false && ( ((Library.AUTOSAVE == true && waitingForUserInput == false)) || triggerSave == true)) {
			
			lastAutoSaveTime -= deltaTime;
			
			if (lastAutoSaveTime < 0) {
				triggerSave = false;
				setGameState(ScreenManager.GameState.SAVING);
				closeMessage();
			} else if (lastAutoSaveTime < 1) {
				showMessage("Saving...");
			}
			
		}
		
		//clear the stored animations once and set each character's room number
		if (waitingForUserInput == false && forcedInitialCharacterRedraw == false) {
			
			for(int i = 0; i < combatCharacters.size(); i++) {
				if (combatCharacters.get(i) != null) {
					combatCharacters.get(i).animations.clearAllStoredAnimations();
					if (usesRoomNumbers == true) {
						combatCharacters.get(i).setLastRoomNumber(selectionStack.getRoomNumber( (int) combatCharacters.get(i).getGridX(), (int) combatCharacters.get(i).getGridY() ));
					}
				}
			}
			
			forcedInitialCharacterRedraw = true;
		}

		if (pauseCountdown > 0) {
			pauseCountdown -= deltaTime;
			
			pause = true;
			
		} else {
			
			// Until the first turn starts, only characters with running animations advance. The
			// turn begins once nothing is going on.
			if (waitingForInitialStartTurn) {
				//check if anything is going on
				if (anythingGoingOn()) {
					for(int i = 0; i < orderedCharacterList.size(); i++) {
						if (orderedCharacterList.get(i) != null) {
							if (orderedCharacterList.get(i).isAnimationRunning()) {
								orderedCharacterList.get(i).takeAction(inverseGameFPS * deltaTime, orderedCharacterList, selectionStack, activeEffects, objects, animationTime, historyLog, false, this);
							}
						}
					}
				} else {
					//nothing going on, start the turn
					startCurrentCharacterTurn();
				}
			} else {
				
				if (somethingStillGoing == false) {
					// A pending world generation takes priority over moving to the next character
					// and ends the frame.
					if (generateNewWorldFlag) {
						generateNewWorld(newWorldToGenerate, true);
						return;
					} else {
						moveToNextCharacter();
					}
					
				}

			}
		}
		
		//check for game end, remove defeated enemies from combat
		if (triumphCountdown > 0) {
			triumphCountdown -= deltaTime;
			// The countdown is clamped to 0 before endCombat, because 0 is the value the music
			// check tests for.
			if (triumphCountdown <= 0) {
				triumphCountdown = 0;
				endCombat();
			} else {
				Log.i("CombatActivity", "triumphCountdown: " + triumphCountdown);
				pause = true;
				
			}
		}
		
		library.checkForDelayedSounds(deltaTime);

		if (pause == false) {
			
			// reLoad(true) runs once, on the first unpaused frame after the resize countdown
			// reaches zero.
			if (resizingCounter > 0) {
				resizingCounter -= deltaTime;
				
				if (resizingCounter <= 0) {
					resizingCounter = 0;
					reLoad(true);				
				}
			}
			
			if (radar != null) {
				
				radarTimerCountdown -= deltaTime;
				if (radarTimerCountdown < 0) {
					// The radar toggles on an alternating 1.5 then 3 unit cycle. toggleDisplay
					// receives the flag before it is flipped.
					if (radarTimerDelay) {
						radarTimerCountdown = 1.5f;
					} else {
						radarTimerCountdown = 3;						
					}
					// The radar map is rebuilt only when effects changed static map content.
					if (activeEffects.wasStaticUpdated()) {
						radar.updateMap();
					}
					radar.toggleDisplay(radarTimerDelay);
					radarTimerDelay = !radarTimerDelay;

				}
			}
			
			// A dead main player ends the game and skips the rest of the frame.
			if (characters.getMainPlayer().stats.isDead() == true) {
				Log.i("CombatActivity", "main player is dead...");
				endGame();				
				return;
			}

			//check for tutorial events
			
			if (library.doingTutorial && currentCharacter.isPlayerControlled() && tutorialWaitingForAction != TutorialObject.actionsRequired.NONE) {
				// Movement counts as soon as move points drop below the maximum.
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.playerMoved && currentCharacter.stats.getMovePtsLeft() < currentCharacter.stats.maxMovePts) {
					tutorialActionTaken = TutorialObject.actionsRequired.playerMoved;
				}
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster && currentCharacter.stats.hasAttacked()) {
					tutorialActionTaken = TutorialObject.actionsRequired.attackedMonster;
				}
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.freelyMoved && currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MOVING) {
					tutorialFreelyMoved = true;
				}
				// Free movement completes only after the character has been in MOVING mode and
				// then left it.
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.freelyMoved && currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.MOVING && tutorialFreelyMoved == true) {
					tutorialActionTaken = TutorialObject.actionsRequired.freelyMoved;
					tutorialFreelyMoved = false;
				}
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.startCombat && combatMode) {
					tutorialActionTaken = TutorialObject.actionsRequired.startCombat;
				}
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility) {
					for(int i = 0; i < currentCharacter.stats.getAbilities().size(); i++) {					
						if (((AbilityPointer) currentCharacter.stats.getAbilities().get(i)).getCooldownCounter() > 0) {
							tutorialActionTaken = TutorialObject.actionsRequired.usedAbility;
						}
						// When there are no enemies or combat is off, the ability step counts as
						// done. This only happens if the character has at least one ability, since
						// the check runs inside the loop.
						if (characters.getEnemies(playerCharacter) == null || combatMode == false) {
							tutorialActionTaken = TutorialObject.actionsRequired.usedAbility;						
						}
					}
				}
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights && tutorialActionTaken != TutorialObject.actionsRequired.targetPrismaticLights) {
					if (currentCharacter.activeAbility != null) {
						if (currentCharacter.activeAbility.name.equals("Prismatic Lights")) {
							if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_TARGET) {
								tutorialActionTaken = TutorialObject.actionsRequired.targetPrismaticLights;
							}
						}
					} 
				}
				
				if (tutorialWaitingForAction == TutorialObject.actionsRequired.rangedTarget && tutorialActionTaken != TutorialObject.actionsRequired.rangedTarget) {
					if ( currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_TARGET) {
						tutorialActionTaken = TutorialObject.actionsRequired.rangedTarget;
					}
				}

				if (tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster) {
					int dist;
					for(int i = 0; i < characters.getEnemies(playerCharacter).size(); i++) {					
						tempCharacter = (CharacterRenderer) characters.getEnemies(playerCharacter).get(i);
						dist = Math.abs( (int) playerCharacter.getGridX() - (int) tempCharacter.getGridX() ) + Math.abs( (int) playerCharacter.getGridY() - (int) tempCharacter.getGridY() );
						// A distance of exactly 1 means orthogonally adjacent; diagonal neighbours
						// have a distance of 2.
						if (dist == 1) {
							tutorialActionTaken = TutorialObject.actionsRequired.nextToMonster;
						}
					}
				}
				
			}
			
			if (combatMode) {

				// Combat is initiated only after every animation has finished.
				if (combatInitiated == false && anythingGoingOn() == false) {
					initiateCombat();
				}	
				
				if (combatInitiated) {
					
					if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.ENDING_TURN && anythingGoingOn() == false) {
						currentCharacter.endTurn(0, historyLog, selectionStack);
					}
					
					// The turn changes only once nothing is animating, and the change goes through
					// the speed-scaled pause.
					if (currentCharacter.isDoneWithTurn()) {
						//wait until everything else is done animating before changing turns
						if (anythingGoingOn() == false) {
							
							somethingStillGoing = false;
							Log.i("CombatActivity",currentCharacter.stats.getCharacterName() + " is done with turn and nothing going on");
							// The end-of-turn pause scales inversely with the GAME_SPEED setting.
							// For example, 25 / 25 gives 1 unit of deltaTime, and 25 / 50 gives
							// 0.5.
							pauseCountdown = (25 / (Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED)) * 1;

						} else {
							
							float breakTimer = 0;
							
							breakTimer += frameTime;
							
							if (breakTimer > 10) {
								Log.i("CombatActivity","character is done with turn and breaktimer exceeded limit (" + breakTimer + ")");
								somethingStillGoing = false;
								pauseCountdown = (25 / (Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED)) * 1;
							}
							
						}
					}
				}
			}

			if (currentCharacter.isPaused() == true) {
				currentCharacter.reducePauseTime(deltaTime);
			}
			
			if (combatMode) {
				//send camera to current character's position
				if (combatInitiated == true && (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MOVING || currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.JUMPING) && !(currentCharacter.stats.isInvisible() && currentCharacter.isPlayerControlled() == false)) { 
					centerScreen(currentCharacter.getGridX(), currentCharacter.getGridY());
				}
			} else {
				//non-combat mode
				if (characters.getFormationLeader() != null && currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MOVING) {
					centerScreen(currentCharacter.getGridX(), currentCharacter.getGridY());
				}
			}
			
			//check if character just moved into a new square
			if (currentCharacter.inNewSquare || currentCharacter.startedMoving) {
				
				if (currentCharacter.isPlayerControlled() && currentCharacter.inNewSquare) {
					int pts = discoverMap( (int) currentCharacter.getGridX(),  (int) currentCharacter.getGridY(), currentCharacter.stats.sightDistance, false);
					if (combatMode) {
						pts += discoverMap( (int) currentCharacter.getGridX(),  (int) currentCharacter.getGridY(), 1, true);
					}
					if (pts > 0) {
						grantXP(pts);
					}
					resetButtons(true);
					didExitDisabledMessage = false;
				}
				currentCharacter.inNewSquare = false;
				currentCharacter.startedMoving = false;

				if (combatMode) {
					
					if (!currentCharacter.getMovementPattern().equals("")) {
						// Opportunity attacks are not checked while charging, or when no movement
						// pattern is set.
						if (currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.CHARGING) {
							//check for opportunity attacks for movement into neighboring tiles
							for (int i = 0; i < 4; i++) {
								
								// Only the first four entries of moveDirectionX and moveDirectionY
								// are used, one per neighbour tile. Tiles outside the map are
								// skipped before the lookup.
								int tx = (int) currentCharacter.getGridX() + moveDirectionX[i];			
								int ty = (int) currentCharacter.getGridY() + moveDirectionY[i];							
								
								if (tx >= 0 && tx <= mapWidth-1 && ty >= 0 && ty <= mapHeight-1) {							
									ac = currentCharacter.checkForOpportunityAttack(tx, ty, historyLog, activeEffects, selectionStack, objects);
									
									if (ac.ability != null) {
										handleOpportunityAttack(ac, tx, ty);
									}
								}
							}
						}
					}
					
				}
			}
			
			if (combatMode) {
				if (combatInitiated) {
					boolean s = false;
					if (sneakMode && currentCharacter.isPlayerControlled()) {
						s = true;
					}

					// When a movement pattern is set, the door and burnable flags are cleared and
					// the last check position is set to -1, so no earlier position matches it.
					if (!currentCharacter.getMovementPattern().equals("")) {
						nearStuckDoor=false;
						nearLockedDoor=false;
						lastObjectCheckX = -1;
						lastObjectCheckY = -1;
						nearBurnableObject = false;
					}
					
					if (Library.DEMO_MODE && !currentCharacter.isPlayerControlled()) {
						tipWindow.hide();
					}
					currentCharacter.takeAction(inverseGameFPS * deltaTime, orderedCharacterList, selectionStack, activeEffects, objects, animationTime, historyLog, s, this);
					
					// During these demo tutorial steps, move points are zeroed after the action,
					// so the player can't walk away from the step.
					if (Library.DEMO_MODE && (tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster || tutorialWaitingForAction == TutorialObject.actionsRequired.rangedTarget || tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights)) {
						currentCharacter.stats.movePts = 0;
					}

					//check if any characters made noise, and alert other combatants
					if (currentCharacter.noiseLevelMade != 0) {
						Boolean wasAsleep;
						Log.i("CombatActivity", currentCharacter.stats.getCharacterName() + " made " + currentCharacter.noiseLevelMade + " noise");
						int distance;
						for(int i = 0; i < orderedCharacterList.size(); i++) {
							tempCharacter = orderedCharacterList.get(i);
							if (tempCharacter != null && !currentCharacter.getId().equals(tempCharacter.getId())) {
								// Noise distance is the Manhattan grid distance, the same measure
								// used for the tutorial's next-to-monster check.
								distance = Math.abs( (int) currentCharacter.getGridX() - (int) tempCharacter.getGridX() ) + Math.abs( (int) currentCharacter.getGridY() - (int) tempCharacter.getGridY() );
								wasAsleep = false;
								if (tempCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP ) {
									wasAsleep = true;
								}
								tempCharacter.possiblyAwaken(false, dayMinutes, orderedCharacterList, currentCharacter.noiseLevelMade, distance, historyLog, selectionStack, objects, (int) currentCharacter.getGridX() , (int) currentCharacter.getGridY());
								// If a visible, non-hidden enemy is woken from sleep, sneak mode
								// ends. Stopping the music lets the check at the top of the next
								// frame start the BATTLE track in its place.
								if (sneakMode && wasAsleep) {
									if (tempCharacter.isPlayerControlled() == false && tempCharacter.getAIMode() != CharacterRenderer.aiModes.ASLEEP && tempCharacter.stats.hidden == false && tempCharacter.stats.isInvisible() == false) {
										Log.i("CombatActivity", "sneakMode turned off by " + tempCharacter.stats.getCharacterName() + " waking up");
										sneakMode = false;
										library.stopMusic();
									}
								}
							}
						}
						currentCharacter.noiseLevelMade = 0;
					}

				
					if (currentCharacter.stats.canMove() == false) {
						btnMoveEnabled = false;
						btnMoveSelected = false;
					}
					
					if (currentCharacter.stats.canUseAbility() == false) {
						btnAbilityEnabled = false;
						btnPowerAttackEnabled = false;
						btnDelayEnabled = false;
					}
					
					if (currentCharacter.canDelay() == false) {
						btnDelayEnabled = false;
					}
					
					// The secondary weapon is used only when there is no primary weapon. With
					// neither, attack is disabled.
					wpn = currentCharacter.getWeapon("primary_weapon");
					
					if (wpn == null) {
						wpn = currentCharacter.getWeapon("secondary_weapon");
					}
					
					if (wpn != null) {
						// A weapon that isn't ready but can be reloaded keeps attack enabled.
						// Otherwise melee and ranged restrictions apply to that kind of weapon.
						// This block only ever disables the move, ability and delay buttons.
						if (wpn.readyToUse() == false && currentCharacter.canReload()) {
							btnAttackEnabled = true;
						} else {
							if (wpn.isRangedWeapon() == false) {
								if (currentCharacter.stats.canMeleeAttack() == false) {
									btnAttackEnabled = false;										
								}
							} else {
								if (currentCharacter.stats.canRangedAttack() == false) {
									btnAttackEnabled = false;															
								}
							}
						}
					} else {
						btnAttackEnabled = false;
					}
					
					// A character in deep water without the deepWater stat can neither attack nor
					// use abilities.
					if (currentCharacter.inDeepWater && currentCharacter.stats.deepWater == false) {
						btnAttackEnabled = false;
						btnAbilityEnabled = false;
					}
					
					if (currentCharacter.getGridClicked() != null) {
						if (currentCharacter.getGridClicked().x != -1 && currentCharacter.getGridClicked().y != -1) {
							// The clicked square is reduced to a step of -1, 0 or 1 on each axis.
							// For example, a click on (10,4) from (7,4) checks the container in
							// direction (1,0).
							checkContainer((int) Math.signum(currentCharacter.getGridClicked().x - currentCharacter.getGridX()) , (int) Math.signum(currentCharacter.getGridClicked().y - currentCharacter.getGridY()) );
						}
					}
					if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_CONTAINER) {
						checkTheContainer(currentCharacter);
					}
					
					if (currentCharacter.isPaused() == false) {
						resolveAction();					
					}
				}				
				
			} else {

				if (!currentCharacter.getMovementPattern().equals("")) {
					nearStuckDoor=false;
					nearLockedDoor=false;
					lastObjectCheckX = -1;
					lastObjectCheckY = -1;
					nearBurnableObject = false;
				}
				currentCharacter.takeNonCombatAction(inverseGameFPS * deltaTime, orderedCharacterList, characters.getFormationLeader(), characters.currentFormation, selectionStack, activeEffects, objects, animationTime, historyLog, this);

				if (currentCharacter.getGridClicked() != null) {
					if (currentCharacter.getGridClicked().x != -1 && currentCharacter.getGridClicked().y != -1) {
						checkContainer((int) Math.signum(currentCharacter.getGridClicked().x - currentCharacter.getGridX()) , (int) Math.signum(currentCharacter.getGridClicked().y - currentCharacter.getGridY()) );
					}
				}
				if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_CONTAINER) {
					checkTheContainer(currentCharacter);
				}

				
				if (currentCharacter.isPaused() == false) {
					resolveAction();					
				}
				
				int camp = 3;
				if (!campMode) {
					if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CAMPING) {
						Log.i("CombatActivity", "character is in CAMPING mode ... oldCampStillExists=" + oldCampStillExists);					
						// An existing camp is reused at its stored centre; otherwise the camp
						// starts at the character's square.
						if (oldCampStillExists) {
							startCamping(campCenterX, campCenterY);					
						} else {
							startCamping( (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY());					
						}
					}
				} else {
					//we are camping
					camp = 10;					
				}
				
				if (usesRoomNumbers && !combatMode) {
					int roomNumber;
					for (int i=0; i < characters.getExpeditionPlayers().size(); i++) {
						tempCharacter = (CharacterRenderer) characters.getExpeditionPlayers().get(i);
						roomNumber = selectionStack.getRoomNumber( (int) ((CharacterRenderer) characters.getExpeditionPlayers().get(i)).getGridX(), (int) tempCharacter.getGridY() );
						if (tempCharacter.getLastRoomNumber() != roomNumber) {
							Log.i("CombatActivity", tempCharacter.stats.getCharacterName() + " room number changed from " + tempCharacter.getLastRoomNumber() + " to " + roomNumber);
							tempCharacter.setLastRoomNumber(roomNumber);
							if (revealByRoom) {
								
								// XP for revealing a room is granted under the same room-number
								// rule as inRoom.
								if (roomNumber >= 0 && roomNumber != 999) {
									grantXP(discoverRoom(roomNumber));							
								}								
								if (tempCharacter.getLastRoomNumber() != -2) {
									if (characters.setAnyMonstersWithinRangeInCombat(currentCharacter, -1, campMode, selectionStack, revealByRoom) > 0) {
										startCombat(false);
									}
								}
								if (characters.setAnyFriendlyMonstersWithinRangeInParty(currentCharacter, -1, selectionStack, revealByRoom, historyLog ) > 0) {
									Log.i("CombatActivity", "Creature joined party");
									orderedCharacterList = characters.getCharactersSorted(combatMode, selectionStack, activeEffects, revealByRoom);
									prepareMovementOrder(true);
								}
								
								// Zoom is switched only when the current character is the one
								// changing rooms. It is clamped to 0.14 to 6 whichever stored
								// level is used.
								if (currentCharacter.getId().equals(tempCharacter.getId()) == true) {
									if (roomNumber >= 0 && revealByRoom == true) {
										camera.zoom = MathUtils.clamp(library.nonCombatRoomZoomLevel, 0.14f, 6f);
									} else {
										camera.zoom = MathUtils.clamp(library.nonCombatZoomLevel, 0.14f, 6f);
									}
									updateCamera();
								}
								
								// Leaving the room with shrines present but none activated turns
								// the shrine off. alreadyDidSacrificeShrine makes this happen only
								// once.
								if (library.numSacrificeShrinesInWorld > 0 && library.numSacrificeShrinesActivated == 0 && alreadyDidSacrificeShrine == false) {
									alreadyDidSacrificeShrine = true;
									library.sacrificeShrineCharacterId = "";
									addToHistoryLog("You chose to leave the room before making a blood sacrifice at the shrine. It has been de-activated.");
									library.playSound("buzzer");
								}
								
								if (library.getRenderer() != null && library.getRenderer().sacrificeShrineOnScreen == true) {
									if (combatCharacters.get(i).getId().toString().equals( library.sacrificeShrineCharacterId ) && library.numSacrificeShrinesActivated > 0 && library.numSacrificeShrinesActivated != library.numSacrificeShrinesInWorld - 1) {
										//check if the character is in the shrine's room (or near it) and if so take the blood sacrifice
										Boolean s = false;
										if (usesRoomNumbers) {
											if (combatCharacters.get(i).getLastRoomNumber() == selectionStack.getRoomNumber( library.getRenderer().sacrificeShrineX, library.getRenderer().sacrificeShrineY)) {
												s = true;
											}
										} else {
											if (library.getDistance( combatCharacters.get(i).getGridX(),  combatCharacters.get(i).getGridY(),  library.getRenderer().sacrificeShrineX,  library.getRenderer().sacrificeShrineY) < 10) {
												s = true;
											}
										}
										
										Log.i("CombatActivity", "render(): found a sacrifice shrine, trigger=" + s);
										
										if (s == true) {
											library.numSacrificeShrinesActivated ++;
											Log.i("CombatActivity", library.numSacrificeShrinesActivated + " out of " + library.numSacrificeShrinesInWorld + " shrines activated");
											library.sacrificeShrineCharacterId = combatCharacters.get(i).getId().toString();
											// The health taken is maxHealth divided by the number
											// of shrines plus one. For example, 60 health with 2
											// shrines gives 20. The sacrifice happens only if
											// limitHealth is larger than that amount.
											int healthSacrificed = (int) (combatCharacters.get(i).stats.maxHealth / (library.numSacrificeShrinesInWorld + 1));
											if (combatCharacters.get(i).stats.limitHealth > healthSacrificed) {
												combatCharacters.get(i).stats.reduceHealth(0, (float) healthSacrificed, historyLog, false, false);
												addToHistoryLog( characters.getCharacter(library.sacrificeShrineCharacterId).stats.getCharacterName() + " gives a blood sacrifice to activate the shrine.");

												//ok sacrifice the blood and update the shrine
												ObjectItem tempObject1 = objects.getObjectItemByType(library.getRenderer().sacrificeShrineX, library.getRenderer().sacrificeShrineY, "sacrifice_shrine");
												if (tempObject1 != null) {
													//animate the shrine
													MapTile mapTile = tempObject1.getMapTile(library);
													Log.i("CombatActivity", "mapTile=" + mapTile.id);
													if (!mapTile.soundName.equals("")) {
														library.playSound(mapTile.soundName);
													}
													// Monolith, fang and ankh tiles never swap sprites.
													// A linkedId of "" or "XXX" is treated as having no
													// linked tile.
													if ( (mapTile.opens.equals("closed") || mapTile.opens.equals("") ) && !mapTile.type.equals("monolith") && !mapTile.type.equals("fang") && !mapTile.type.equals("ankh") && !mapTile.linkedId.equals("") && !mapTile.linkedId.equals("XXX")) {
														Log.i("CombatActivity", "changing mapTile to " + mapTile.linkedId);
														tempObject1.setMapTileId( mapTile.linkedId, false ); //update sprite
														
														library.getRenderer().updateObjectPositions();
														
														library.getRenderer().updateObjectLighting(selectionStack, library.getRenderer().sacrificeShrineX, library.getRenderer().sacrificeShrineY);
														
														//set any gridBlockers for the object
														selectionStack.updateGridBlockers(library.getRenderer().sacrificeShrineX, library.getRenderer().sacrificeShrineY);
													
														//update the radar for the object
														radar.updateMapPiece(library.getRenderer().sacrificeShrineX, library.getRenderer().sacrificeShrineY, false);
													}
				
													library.getRenderer().sacrificeShrineOnScreen = false;
													library.playSound(currentCharacter.getHitSound());
													
													combatCharacters.get(i).setMode(CharacterRenderer.tapSelectionModes.TOUCH_MONOLITH, 0);

													// The orb effect fires only when the last shrine in
													// the world is activated.
													if (library.numSacrificeShrinesActivated == library.numSacrificeShrinesInWorld) {
														activeEffects.addEffect(library, "[R]MONOLITH_ORB;[T]ORB_MORPH;[T]NOTHING;[T]NOTHING", currentCharacter, true, 1, (int) combatCharacters.get(i).getGridX(), (int) combatCharacters.get(i).getGridY(), library.getRenderer().sacrificeShrineX, library.getRenderer().sacrificeShrineY, 1f, 1f, true, 1, false, false, true, null, currentCharacter, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);
													}											
												} 
												
											} else {
												addToHistoryLog( characters.getCharacter(library.sacrificeShrineCharacterId).stats.getCharacterName() + " doesn't have enough blood left to activate the shrine.");
												library.playSound("close");
											}
										}
										
									} 
								}
								
							} 
							
						} 
						
					}
				}
	
				if (dayTimerPaused == false) {
					
					// The counter wraps from -1 back to 5, giving six move cycles. It only
					// advances while the day timer runs.
					enemyMoveCycleCounter --;
					if (enemyMoveCycleCounter < 0) {
						enemyMoveCycleCounter = 5;					
					}
					
					//basic time mechanic of the game, ticks 3 minutes or 10 minutes while camping
					timerCountdown -= deltaTime;
					if (timerCountdown < 0) {
						
						if (campMode == false) {
							// A 3-unit countdown with 3 minutes per tick gives one game minute per
							// unit. While camping, a 1-unit countdown with 10 minutes per tick
							// gives ten game minutes per unit, so camping passes time ten times
							// faster.
							timerCountdown = 3;
						} else {
							timerCountdown = 1;
						}
						
						//camp is the number of minutes to increase the timer by
						increaseGameTime(camp);
												
						if (campMode) {
							// The watch is counted in game minutes, so each tick takes the same 10
							// minutes that camping adds to the clock.
							watchCountdown = watchCountdown - 10;
							if (watchCountdown < 0) {
								setWatch(false);
							}
							activeEffects.endRound(characters, historyLog, selectionStack, objects);

							//if an active effect calls out centering the screen, do it
							if (activeEffects.screenCenterX != -1 && activeEffects.screenCenterY != -1) {
								centerScreen(activeEffects.screenCenterX, activeEffects.screenCenterY);
								activeEffects.resetScreenCenter();
							}
							
							if (activeEffects.pause > 0) {
								float cycles = (Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED);
								pauseCountdown += (float) activeEffects.pause * (25 / cycles);
								activeEffects.pause = 0;
							}
							
						}
						
						if (combatMode == false) {
	
							lastEnemyDecisionCycleChecked = enemyDecisionCycleCounter;
							
							if (library.DRAW_DEBUG) {
								addToHistoryLog("enemyDecisionCycleCounter=" + enemyDecisionCycleCounter);
							}
							if (characters.setAnyMonstersWithinRangeInCombat(currentCharacter, -1, campMode, selectionStack, revealByRoom) > 0) {
								startCombat(false);
							}
							if (characters.setAnyFriendlyMonstersWithinRangeInParty(currentCharacter, -1, selectionStack, revealByRoom, historyLog) > 0) {
								Log.i("CombatActivity", "Creature joined party");
								orderedCharacterList = characters.getCharactersSorted(combatMode, selectionStack, activeEffects, revealByRoom);
								prepareMovementOrder(true);
							}
						}
						
						if (combatMode == false) {
	
							//update the conditions
							for (int i=0; i < combatCharacters.size(); i++) {
								tempCharacter = combatCharacters.get(i);
								// Non-player characters get their timed stat reset only once their
								// swap textures are loaded. Awake ones also count down sleepDelay
								// by frameTime.
								if (tempCharacter != null) {
									if (!tempCharacter.stats.isDead()) {										
										if (tempCharacter.isPlayerControlled() == false) {
											if (tempCharacter.animations.areSwapTexturesLoaded()) {
												if (tempCharacter.getAIMode() != CharacterRenderer.aiModes.ASLEEP && tempCharacter.sleepDelay > 0) {
													tempCharacter.sleepDelay -= frameTime;
												}
												tempCharacter.resetTempStatsForTimedPeriod(campMode, historyLog, camp, selectionStack, animationTime, dayMinutes, orderedCharacterList, objects, sneakMode);						
											}
										} else {
											tempCharacter.resetTempStatsForTimedPeriod(campMode, historyLog, camp, selectionStack, animationTime, dayMinutes, orderedCharacterList, objects, sneakMode);						
										}
									}
								}
							}
						} 
						
					}
	
					//let the creatures on the current move cycle act
					boolean removedDead = false;
					boolean applyToCharacter = false;
					for(int i=0; i<combatCharacters.size(); i++) {
						applyToCharacter = false;
						tempCharacter = combatCharacters.get(i);
						if (tempCharacter != null) {
							if (doNonCombatEnemies && tempCharacter.isPlayerControlled() == false && tempCharacter.stats.isDead() == false) {
	
								// enemyMoveCycleCounter cycles 5, 4, 3, 2, 1, 0, so each enemy
								// acts only on the frame whose counter matches its movementCycle.
								// That is one frame in six. A creature in RETURN_HOME mode acts on
								// every frame.
								if (tempCharacter.movementCycle == enemyMoveCycleCounter || tempCharacter.getAIMode() == CharacterRenderer.aiModes.RETURN_HOME) {
									applyToCharacter = true;
								}
					
								if (applyToCharacter) {
									tempCharacter.numLoopPasses = 0;
									// Enemies without loaded swap textures are skipped for this
									// cycle.
									if (tempCharacter.animations.areSwapTexturesLoaded()) {
										tempCharacter.enemyTakeNonCombatAction(deltaTime, combatCharacters, selectionStack, activeEffects, objects, animationTime, this);
										// A move by a wandering enemy updates its drawn position
										// and forces a lighting recalculation.
										if (tempCharacter.moved) {
											tempCharacter.moved = false;
											recalcLighting = true;
											library.getRenderer().updateOneCharacterPosition(tempCharacter);
										}
									}
								}
							} else {
								
								//update player characters in the party making decisions
								if (!tempCharacter.getId().equals(currentCharacter.getId())) {
									if (tempCharacter.isPlayerControlled()) {										
										tempCharacter.takeNonCombatAction(inverseGameFPS * deltaTime, orderedCharacterList, characters.getFormationLeader(), characters.currentFormation, selectionStack, activeEffects, objects, animationTime, historyLog, this);
										
										if (tempCharacter.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_CONTAINER) {
											checkTheContainer(tempCharacter);
										}

									}
								}
							}
						}
						if (tempCharacter != null && tempCharacter.stats.isDead() && !anythingGoingOn()) {
							
							//drop all items
							oldTempCharacter = tempCharacter;
							// The handledDeath check keeps items from being dropped twice, and
							// characters with deathImmunity keep their items.
							if ( tempCharacter.handledDeath == false && tempCharacter.stats.deathImmunity == false) {
								dropAllStuff(tempCharacter);
							}
							
							tempCharacter = oldTempCharacter; //set it back in case dropping the items changed it
							
							handleDeath(tempCharacter, false);
							removedDead = true;
	
						}
						
					}
					
					// The dead are removed and the lists rebuilt only after the loop. This keeps
					// the indices into combatCharacters valid while the loop is still iterating.
					// The current character is then reset to the first one in the list.
					if (removedDead) {
						characters.removeDead();
						combatCharacters = characters.getAllOnCombatScreen();
						orderedCharacterList = characters.getCharactersSorted(false, selectionStack, activeEffects, revealByRoom);
						library.getRenderer().updateCharacterList();
						prepareMovementOrder(true);
						setCurrentCharacter(characters.getCharacter(0));
					}
					
				}

				
			}
			// endOfTurnPause makes the end-of-turn pause start once per finished turn.
			if (currentCharacter.isDoneWithTurn() && endOfTurnPause == false) {
				if (anythingGoingOn() == false) {
					endOfTurnPause = true;
					Log.i("CombatActivity", "setting end of turn pause countdown");
					pauseCountdown = (25 / (Float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED)) * 1;
					
					pause = true;
				}
			}
			
		} else {
			
			if (currentCharacter.isPaused() == true) {
				currentCharacter.reducePauseTime(deltaTime);
			}
		}
		
		
		if (isDialogOpen() == false) {
			batch.setProjectionMatrix(camera.combined);

			for(int i = 0; i < combatCharacters.size(); i++) {
				tempCharacter = combatCharacters.get(i);
				if (tempCharacter != null) {
					if ( (int) tempCharacter.getGridX() >= 0 && (int) tempCharacter.getGridX() < mapWidth && (int) tempCharacter.getGridY() >= 0 && (int) tempCharacter.getGridY() < mapHeight) {
						// mapFog is indexed [y][x]. A character is animated only on an uncovered
						// tile (non-zero fog value) or while in combat.
						if (mapFog[ (int) tempCharacter.getGridY()][ (int)tempCharacter.getGridX()] != 0 || tempCharacter.inCombat == true) {
							
							//cycle through the animations
							tempCharacter.decrementAnimationCountdown(deltaTime);

							Boolean immobile = false;
							
							// A dead spirit whose death has been handled and whose animation has
							// stopped is frozen on its current frame.
							if (tempCharacter.stats.spirit && tempCharacter.stats.isDead() && tempCharacter.handledDeath && tempCharacter.animations.isAnimationRunning() == false) {
								immobile = true;						
							}
							
							if (immobile == false) {									
								tempCharacter.animations.preRenderCurrentAnimationKeyFrame();
							}
						}
					}
				}

			}
		}
		
		
		//Update certain characters movement calculations
		if (pause == false) {
			
			for(int i=0; i<orderedCharacterList.size(); i++) {
				tempCharacter = orderedCharacterList.get(i);
				if (tempCharacter != null) {
						
					// Pushed characters are moved here every unpaused frame, whether or not it is
					// their turn.
					if (tempCharacter.getMode() == CharacterRenderer.tapSelectionModes.PUSHED_BACK || tempCharacter.getMode() == CharacterRenderer.tapSelectionModes.PUSHED_DOWN || tempCharacter.getMode() == CharacterRenderer.tapSelectionModes.PUSHED_BACK_AND_DOWN) {
						Log.i("CombatActivity", "CALLING MOVE() FOR " + tempCharacter.getMode());
						tempCharacter.move(deltaTime, selectionStack, historyLog, activeEffects, objects, false, orderedCharacterList, this);
					}
					
					// Any move updates the sprite, the radar and the lighting, then spreads the
					// character's noise to the combatants.
					if (tempCharacter.moved) {
						if (dontRender == false) {
							library.getRenderer().updateOneCharacterPosition(tempCharacter);
						}

						radar.updateMapPiece( (int) tempCharacter.getGridX(), (int) tempCharacter.getGridY(), false);
						recalcLighting = true;
						tempCharacter.moved = false;
						madeNoise(combatCharacters, (int) tempCharacter.getGridX(), (int) tempCharacter.getGridY(), tempCharacter.noiseLevelMade);
					}
				}
			}
			
			if (combatMode && combatInitiated) {
				if (triumphCountdown <= 0) {
					if (characters.anyEnemiesInCombat() == false && anythingGoingOn() == false ) {
						library.stopMusic();
						resetButtons(false);
						
						// After at least one kill, the victory animation plays for 7 units.
						// Otherwise combat ends after 1 unit.
						if (numMonstersSlain > 0) {
							//give the win anim to anyone not dead or being automated
							for(int i=0; i < orderedCharacterList.size(); i++) {
								tempCharacter = orderedCharacterList.get(i);
								// Automated and dead party members are left out of the victory
								// animation.
								if (tempCharacter.isPlayerControlled() && !tempCharacter.stats.isDead() && !tempCharacter.isAutomated()) {
									tempCharacter.animations.setCurrentAnimation("Victory", "", 0);
								}
							}
							
							float vol = ((Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUSIC_VOLUME)); 
							
							// The victory voice plays at no less than 0.3 volume unless sound is
							// muted.
							if (vol < 0.3f) {
								vol = 0.3f;
							}

							if (((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_SOUND)) == true) {
								vol = 0;
							}
							
							library.playSound("voices/victory.ogg", vol);
							triumphCountdown = 7;
						} else {
							triumphCountdown = 1;
						}
						
					}
				}
			}

		}
		
		
		if (library.getRenderer() != null && dontRender == false) {

			Gdx.gl.glClearColor( 0,0,0,1 );
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			
			//render the layers for the map
			library.getRenderer().setView(camera);
			// Rows and columns are computed once, from the zoom on the first rendered frame.
			if (rowColsSet == false) {
				library.getRenderer().setRowColumns(camera.zoom);
				rowColsSet = true;
			}
			
			library.getRenderer().setRenderSprites(false);
			
			// Lighting is recalculated at most once per frame, however many moves or effects
			// requested it.
			if (recalcLighting == true) {
				recalcLighting = false;
				library.getRenderer().setSelectedCharacter(currentCharacter);
				library.getRenderer().updateObjectLighting(selectionStack, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY());
				library.getRenderer().updateCharacterPositions(selectionStack);
			}
			
			library.getRenderer().setRenderSprites(false);
			
			//set the highlighted target square
			drawingHighlightLayer = false;
			if (pause == false) {
				library.getRenderer().resetTarget();
				
				if (combatMode) {
					// The target square is highlighted in combat only while checking movement or
					// choosing a melee or ranged target. Spell targeting highlights in either
					// mode.
					if (combatInitiated && (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT || currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_TARGET || currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_TARGET)) {
						drawingHighlightLayer = true;
						library.getRenderer().setTarget(gridTargetX, gridTargetY);
					}
				} else {
					if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CAMP_TARGET) {
						drawingHighlightLayer = true;
					}
				}

				if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_TARGET || currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_PLACEMENT) {
					library.getRenderer().setTarget(gridTargetX, gridTargetY);
					drawingHighlightLayer = true;
				}
			}
			library.getRenderer().drawingHighlightLayer = drawingHighlightLayer;
			
			// Each layer begins the batch only if it isn't already drawing, since begin can't be
			// called twice on a batch. The batch is ended once, after all layers and
			// notifications.
			if (library.getRenderer().getBatch().isDrawing() == false) {
				library.getRenderer().getBatch().begin();
			}
			library.getRenderer().setCurrentLayer(CustomIsometricTiledMapRenderer.layers.GROUND);
			library.getRenderer().setRenderSprites(false);
			library.getRenderer().renderTileLayer(mapLayerGround);
			
			if (library.getRenderer().getBatch().isDrawing() == false) {
				library.getRenderer().getBatch().begin();
			}
			library.getRenderer().setCurrentLayer(CustomIsometricTiledMapRenderer.layers.SURFACE);
			library.getRenderer().setRenderSprites(true);
			library.getRenderer().renderTileLayer(mapLayerSurface);
			
			//highlight the squares when showing all possible valid moves
			if (pause == false && currentCharacter.getShowTravel()) {
				if (library.getRenderer().getBatch().isDrawing() == false) {
					library.getRenderer().getBatch().begin();
				}
				library.getRenderer().setCurrentLayer(CustomIsometricTiledMapRenderer.layers.MOVEPATH);
				library.getRenderer().setRenderSprites(false);				
				library.getRenderer().renderTileLayer(mapLayerMovePath);
			}
			
			if (isDialogOpen() == false) {
				for(int i=0; i<orderedCharacterList.size(); i++) {
					tempCharacter = orderedCharacterList.get(i);

					// Only the first notification per character is drawn. A finished one is
					// removed, and the next shows on a later frame.
					if (tempCharacter != null && tempCharacter.getNotifications().size > 0) {
						tempNotification = (Notification) tempCharacter.getNotifications().get(0);
						
						if (tempNotification.isFinished()) {
							tempCharacter.removeNotification(tempNotification);
						} else {
							if (library.getRenderer().getBatch().isDrawing() == false) {
								library.getRenderer().getBatch().begin();
							}
							tempNotification.draw(library.getRenderer().getBatch(), tempCharacter.getFont(), deltaTime);
						}
						
					}
				}
			}

			if (library.getRenderer().getBatch().isDrawing()) {
				library.getRenderer().getBatch().end();
			}
		}
		
		
		handlePendingActions();
		
		if (dontRender == false) {

			updateHUD(deltaTime);
			updateClock();
			drawMovementOrder();
			updateStatusIcons();
			updateLogDisplay();
	
			updateAbilitiesPanel(frameTime);
			
			updateContainerDialog();
			updateDataDialog();
			updateCharacterInfoDialog();
			if (stDialog != null && stDialog.isVisible()) {
				updateSettingsWindow();
			}
			if (dfDialog != null && dfDialog.isVisible()) {
				updateDifficultySelectWindow();
			}
			updateTipWindow(deltaTime);
			
			if (Library.DEMO_MODE && (tutorialWaitingForAction == TutorialObject.actionsRequired.openDataDialog || tutorialWaitingForAction == TutorialObject.actionsRequired.closeDataDialog)) {
				updateDataDialog();
			}
			
			if (pause == false && drawingHighlightLayer == false && currentCharacter.isPlayerControlled() && currentCharacter.isAutomated() == false) {
				drawingHighlightLayer = true;
			}
			
			updateConfirmDialog();
			if (Library.ALLOW_WORLD_RECREATE) {
				if (Library.SHOW_MAP_DISCOVERED) {
					updateFPS();
				}
			}
		}
		
		didTheFirstPass = true;
		
        if (gameFPS != 60) {
			sleep(gameFPS);
        }
       
	}
	
}
