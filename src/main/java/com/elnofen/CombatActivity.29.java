package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Screen that drives map play both in and out of combat, with combatMode choosing the rules; the
 * select methods handle player commands from buttons and direction input.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private Boolean narrowDataDialogPane = preRendered;

	private float animationTime;
	private int gridTargetX=-1;

	private int gridTargetY=-1;
	private int lastCheckDirectionX=0;

	private int lastCheckDirectionY=0;
	public  ObjectItem  currentObjectItem;

	private TutorialObject.actionsRequired tutorialWaitingForAction;
	private TutorialObject.actionsRequired tutorialActionTaken;
	Boolean combatMode;

	private CharacterList characters;
	Library library;
	private int                    lastObjectCheckX;
	private int                    lastObjectCheckY;

	private Boolean                recalcLighting;

	public  OrthographicCamera     camera;

	private Boolean    fixedControls;
	private TiledMapTileLayer       mapLayerHighlight;

	private ArrayList<CharacterRenderer> combatCharacters;

	private ArrayList<CharacterRenderer>     orderedCharacterList;

	private CharacterRenderer      currentCharacter;
	private Boolean    btnCampEnabled;
	private Boolean    btnDefendEnabled;
	private Boolean    btnItemsEnabled;
	private Boolean    btnMenuEnabled;
	private Boolean    btnAttackSelected;
	private Boolean    btnDefendSelected;
	private Boolean    btnAbilitySelected;

	private Boolean    btnMoveSelected;
	private int                    mapWidth;
	private int                    mapHeight;

	private int[][]                mapFog;

	private GridSelectionStack     selectionStack;

	private String[][]             interactGrid;
	private Boolean                dayTimerPaused;

	private Boolean                nearLockedDoor;
	private Boolean                nearStuckDoor;

	private Boolean                nearBurnableObject;

	private Boolean                mapMode;

	private float                  mapViewX;

	private float                  mapViewY;

	private RadarDrawer            radar;

	private ObjectList             objects;

	private Boolean    usesRoomNumbers;
	private Boolean       revealByRoom;

	private ActiveEffectsList activeEffects;

	DifficultySelectDialog dfDialog;
	private DataDialog dataDialog;
	public HistoryLogObject historyLog;

	private OrthographicCamera     cameraDialog;
	private CharacterInfoDialog ciDialog;
	private float               ciDialogW;
	private float               ciDialogH;
	private float               ciDialogScale;
	private float               stDialogW;
	private float               stDialogH;
	private float               stDialogScale;
	private float               dataDialogW;
	private float               dataDialogH;
	private float               ddDialogScale;

	SettingsDialog stDialog;

	/**
	 * Lights the cell next to the current character in lastCheckDirection. Needs the Items button
	 * in combat or the Camp button outside it, and nearBurnableObject set. An empty cell that the
	 * selection stack does not report as burnable returns before any state changes.
	 */
	public void selectBurn() {
		Log.i("CombatActivity", "selectBurn()");
		if (((btnItemsEnabled && combatMode==true) || btnCampEnabled && combatMode==false) && nearBurnableObject) {
			int checkX = (int) currentCharacter.getGridX() + lastCheckDirectionX;
			int checkY = (int) currentCharacter.getGridY() + lastCheckDirectionY;
			Boolean isObject=false;
			Boolean isSurface=false;

			Log.i("CombatActivity", "checking spot " + checkX + ", " + checkY);
			//check the static map layers and the object map layer
			currentObjectItem =   objects.getContainer(checkX,checkY);
			if (currentObjectItem != null) {
				MapTile targetTile = currentObjectItem.getMapTile(library);

				Log.i("CombatActivity", "checking object at " + checkX + ", " + checkY );
			} else {
				if (selectionStack.isCellBurnable(checkX,checkY)) {
					int surfaceTileId = selectionStack.getCellTileId("surface", checkX, checkY);
					MapTile tile = library.getMapTileFromLibrary(surfaceTileId);
					if (tile != null) {
						if (tile.burns==true) {
							isSurface = true;
						}
					}
					Log.i("CombatActivity", "checking surface at " + checkX + ", " + checkY);
				} else {
					return;
				}
			}

			// The attack coordinates are set before any fire source is checked, so they stay on
			// the character even when nothing can light.
			currentCharacter.setAttackX(checkX);
			currentCharacter.setAttackY(checkY);

			// start with the primary weapons
			Boolean attemptingToLight = false;
			Weapon useWeapon = currentCharacter.getWeaponForPrimarySlot();
			if (useWeapon != null) {
				if ((useWeapon.weaponType == Weapon.weaponTypes.TORCH) || (useWeapon.baseFireDmg != 0.0f)) {
					attemptingToLight = true;
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.START_TORCH_IT, 0);
					float maxStaminaUsed = currentCharacter.stats.getAttackStamina(false);

					// The second stamina argument is always 30% of the first, e.g. 10 and 3.
					currentCharacter.stats.reduceStamina(maxStaminaUsed, maxStaminaUsed * 0.3f);
				}
			}

			//check the secondary weapons
			if (attemptingToLight == false) {
				useWeapon = currentCharacter.getWeaponForSecondarySlot();
				if (useWeapon != null) {
					if ((useWeapon.weaponType == Weapon.weaponTypes.TORCH) || (useWeapon.baseFireDmg != 0.0f)) {
						attemptingToLight = true;
						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.START_TORCH_IT, 0);
						float maxStaminaUsed = currentCharacter.stats.getAttackStamina(false);
						currentCharacter.stats.reduceStamina(maxStaminaUsed, maxStaminaUsed * 0.3f);
					}
				}
			}

			if (attemptingToLight == false) {
				//Check for special abilities, including at-will spells
				AbilityPointer ability = currentCharacter.checkForFireBasedAbility();
				if (ability != null) {
					attemptingToLight = true;

					currentCharacter.activeAbility = ability.getAbility();
					String abilityName = currentCharacter.activeAbility.name;

					currentCharacter.setAttackX(checkX);
					currentCharacter.setAttackY(checkY);
					currentCharacter.setTarget(null);
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.SPELL_CASTING, 0);

					String projectileSound = ability.getAbility().getProjectileSound(currentCharacter);
					String effectSound = ability.getAbility().getEffectSound();
					// Joins the two sounds with ";" only when both are non-empty, e.g. "a" and "b"
					// give "a;b", and "a" with "" gives "a". When both are empty, no sound plays.
					String temp = (!projectileSound.equals("") && !effectSound.equals("")) ? projectileSound + ";" : projectileSound;
					temp = temp + effectSound;
					if (!temp.equals("")) {
						library.playSound(temp);
					}

					// The ability entry is created with factor 0 if missing, because the cooldown
					// and use calls below need it to exist.
					if (currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID)==null) {
						currentCharacter.stats.addAbility(currentCharacter.activeAbility.UID, 0);
					}

					currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID).setCooldownCounter(combatMode);
					currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID).useIt();
					Log.i("CombatActivity", "Setting cooldown for " + currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID).getId() + " to " +
							currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID).getCooldownCounter());

					// remove stamina
					int m = currentCharacter.stats.getAbilityFactor(currentCharacter.activeAbility.UID);
					float maxStaminaUsed = ability.getAbility().getStaminaCost(currentCharacter, m);
					currentCharacter.stats.reduceStamina(maxStaminaUsed, maxStaminaUsed * 0.3f);
				}
			}
			// have we actually attempted to use something?
			if (attemptingToLight == true) {
				// Noise, resets and button refresh happen only when a source was actually used.
				// Otherwise the burnable flag stays set.
				madeNoise(combatCharacters, checkX, checkY, 0.5f);
				if (combatMode==true) { // in combat mode, burning uses up all attacks
					currentCharacter.stats.useAllAttacks();
					currentCharacter.resetSelectionStack();
				}
				nearStuckDoor = false;
				nearLockedDoor = false;

				// -1 matches no grid cell, since coordinates run from 0 to map size minus 1. This
				// makes the next proximity check run again.
				lastObjectCheckX = -1;
				lastObjectCheckY = -1;
				nearBurnableObject = false;
				resetButtons(true);
			}
		} else {
			Log.i("CombatActivity",  "Button isn't enabled!");
		}
	}

	/**
	 * Doorways and secret doors go through the wall-tile path, and everything else goes through
	 * the object-tile path. The interact entry for the cell is then cleared and the door flags and
	 * check sentinels are reset.
	 */
	public void openLockedOrStuckDoor(int targetX, int targetY) {
		Log.i("CombatActivity", "openLockOrStuckDoor()");
		if (selectionStack.isDoorwayOrSecret(targetX,targetY)) {
			interractWithWallTile(targetX, targetY, false, true, true);
		} else {
			interractWithObjectTile(targetX, targetY, false, true, true);
		}
		interactGrid[targetX][targetY]="";

		nearLockedDoor=false;
		nearStuckDoor=false;

		lastObjectCheckX = -1;
		lastObjectCheckY = -1;
	}

	public void selectDefend() {
		if (!btnDefendEnabled) {
			return;
		}

		library.playSound("button1");
		resetButtons(true);
		btnDefendSelected = true;
		btnAttackSelected = false;
		btnMoveSelected = false;
		btnAbilitySelected = false;

		// Both branches end the turn. A character that can defend first logs the block, with its
		// portrait tag only the first time, and enters DEFEND before ENDING_TURN.
		if (!currentCharacter.canDefend()) {
			Log.i("CombatActivity", "selectDefend(): mode=" + currentCharacter.getMode().toString() + " END TURN was selected");
			this.currentCharacter.setMode(CharacterRenderer.tapSelectionModes.ENDING_TURN, animationTime);
		} else {
			String printBlockIcon = "";
			if (!currentCharacter.didLogPic) {
				printBlockIcon = "[id:"+currentCharacter.getPlainId()+"]";
			}
			currentCharacter.didLogPic = true;
			addToHistoryLog(printBlockIcon+Library.toTitleCase(currentCharacter.stats.getCharacterName()) + " takes a [block_icon]defensive position.");

			currentCharacter.setMode(CharacterRenderer.tapSelectionModes.DEFEND,animationTime);
			Log.i("CombatActivity", "selectDefend(): mode=" + currentCharacter.getMode().toString() + " DEFEND was selected");

			this.currentCharacter.setMode(CharacterRenderer.tapSelectionModes.ENDING_TURN, animationTime);
		}
	}

	public void selectInventory() {
		if (!btnItemsEnabled || isDialogOpen()) {
			return;
		}

		library.playSound("open");
		// Only player-controlled characters are passed to the dialog, in turn order.
		ArrayList<CharacterRenderer> partyList = new ArrayList<CharacterRenderer>();
		for (int i=0; i < orderedCharacterList.size(); i++) {
			CharacterRenderer nextCharacter = orderedCharacterList.get(i);
			if (nextCharacter.isPlayerControlled()) {
				partyList.add(nextCharacter);
			}
		}
		// The dialog is built once and then re-initialised on later opens.
		if (ciDialog == null) {
			ciDialog = new CharacterInfoDialog( 0, 0, ciDialogW, ciDialogH, partyList, currentCharacter, currentCharacter, ScreenManager.getInstance().getAssetManager(),library, selectionStack, CharacterInfoDialog.displayPages.INVENTORY,ciDialogScale, objects,false);
		} else {
			ciDialog.init( 0, 0, ciDialogW, ciDialogH, partyList, currentCharacter, currentCharacter, ScreenManager.getInstance().getAssetManager(),library, selectionStack, CharacterInfoDialog.displayPages.INVENTORY,ciDialogScale, objects,false);
		}
	}

	// Move the grid target one step in the given direction
	public void selectMoveTarget(int xDirection, int yDirection) {
		Log.i("CombatActivity", "selectMoveTarget("+xDirection+","+yDirection+")");
		// xDirection and yDirection are -1, 0, or 1
		if (gridTargetX==-1) {
			gridTargetX = (int)currentCharacter.getPositionX();
		}

		if (gridTargetY==-1) {
			gridTargetY = (int)currentCharacter.getPositionY();
		}

		int checkXDirection = gridTargetX;
		int checkYDirection = gridTargetY;

		int checkX = checkXDirection + xDirection;
		int checkY = checkYDirection + yDirection;

		// Moves off the map edge are ignored without a sound.
		if (checkX<0 || checkX>mapWidth-1) {
			return;
		}

		if (checkY<0 || checkY>mapHeight-1 ) {
			return;
		}

		// if the grid square doesn't have light, it can't be interracted with, so select a blocked sound
		if (mapFog[checkY][checkX]!=1) { // this is the grid, not the tiled map layers
			library.playSound("blocked");
			return;
		}

		// if the square is outside the map, don't select it, and send a blocked sound
		if (checkX < 0 || checkX > mapWidth-1 || checkY < 0 || checkY > mapHeight-1)  {
			// moving to an invalid grid square
			library.playSound("blocked");
			return;
		} else { // we clicked on a grid square on the map
			Boolean coordsInvalid = combatMode;
			// In CHECKING_MOVEMENT, a cell without a highlight is rejected unless it holds a
			// container directly adjacent to the character.
			if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT
					&&
					(checkX != (int)currentCharacter.getPositionX() || checkY != (int)currentCharacter.getPositionY())
					)
			{ // we've got a grid selection stack
				if (mapLayerHighlight.getCell(checkX,checkY) != null) { // can move to, no need to call canMoveToCell()
				} else { // the grid selection says we can't move there
					if (objects.getContainer(checkX, checkY)==null) {
						library.playSound("blocked");
						return;
					} else { // there is a container

						if (library.getDistance(checkX,checkY,currentCharacter.getGridX(),currentCharacter.getGridY())>1) {
							library.playSound("blocked");
							return;
						} else if (selectionStack.canMoveToCell(currentCharacter,checkX, checkY,(int)currentCharacter.getGridX(),(int)currentCharacter.getGridY(),currentCharacter.wingedFlying,false)) {
							library.playSound("blocked");
							return;
						} else {
							// adjacent container
							coordsInvalid = false;
						}
					}
				}
			}

			if (currentCharacter.isAcceptingInput() && combatMode==true) {
				Vector2 coords = new Vector2(checkX,checkY);
				if (coordsInvalid==true) {
					currentCharacter.setGridClicked(coords, false);
					currentCharacter.setHandledClick(false);
				} else {
					currentCharacter.setGridClicked(new Vector2(-1, -1), false);
					currentCharacter.setHandledClick(false);
				}
			}

			library.playSound("tap");

			// coordsInvalid starts as combatMode, so outside combat the target is never marked
			// invalid.
			setGridTarget(checkX,checkY,coordsInvalid);

			// The screen recentres once the cursor is more than 5 cells from a player-controlled
			// character.
			if (currentCharacter.isPlayerControlled()) {
				if (library.getDistance(currentCharacter.getPositionX(), currentCharacter.getPositionY(), checkX, checkY)>5) {
					moveScreenCenter(xDirection,yDirection);
				}
			}

		}

	}

	public void selectMoveToSquare(int xDirection, int yDirection) {
		Log.i("CombatActivity", "selectMoveToSquare("+xDirection+","+yDirection+")");
		dayTimerPaused = false;
		Boolean flip = currentCharacter.getBodyFlipToTarget((int)currentCharacter.getGridX()+xDirection, (int)currentCharacter.getGridY()+yDirection);
		currentCharacter.setFlipped(flip);

		// Moving outside combat puts away drawn weapons. A torch in non-combat use is re-equipped
		// from the inventory.
		if (!combatMode==true && currentCharacter.weaponsDrawn && currentCharacter.isPlayerControlled()) {
			currentCharacter.putAwayWeapons();
			if (currentCharacter.usingTorchNonCombat) {
				currentCharacter.equipTorchFromInventory();
				currentCharacter.wieldingTorch= currentCharacter.usingTorch();
			}
		}

		// underground or hidden characters don't count as occupying the square
		CharacterRenderer occupyingCharacter = selectionStack.checkSquareForCharacter((int)(currentCharacter.getGridX()+xDirection), (int)(currentCharacter.getGridY()+yDirection));
		Boolean opponentThere = false;
		// Hidden or underground occupants do not count as an opponent, so they do not make a
		// blocked cell enterable.
		if (occupyingCharacter != null) {
			if (occupyingCharacter.stats.isUnderground() || occupyingCharacter.stats.hidden) {
				opponentThere = false;
			} else {
				opponentThere = true;
			}
		}

		// When the cell is impassable and has no visible occupant, the move becomes a container
		// check instead.
		if (
				// the spot isn't passable and nobody is standing there
				!selectionStack.canMoveToCell(currentCharacter,
						(int) (currentCharacter.getGridX() + xDirection), (int) (currentCharacter.getGridY() + yDirection),
						(int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(),
						currentCharacter.stats.isLevitating(),true)
						&& !opponentThere) { // it's blocked

			// check for a container at that target square
			Log.i("CombatActivity", "can't move there");
			currentCharacter.setGridClicked(new Vector2(currentCharacter.getGridX()+xDirection,currentCharacter.getGridY()+yDirection),true);
			Log.i("CombatActivity", "checking a container");
			checkContainer(xDirection,yDirection);

		} else {

			if (currentCharacter.stats.canMove()) {
				Boolean diagonal=false;
				String path = currentCharacter.getMovementPatternToSpot(selectionStack,(int)(currentCharacter.getGridX()+xDirection), (int)(currentCharacter.getGridY()+yDirection));
				// A one-step path moves the leader. Other expedition members switch to
				// MOVE_THEN_FOLLOW first, so they trail the leader.
				if (path.length()==1) {
					if (currentCharacter.isFormationLeader) {
						for (int i = 0; i < characters.getExpeditionPlayers().size(); i++) {
							CharacterRenderer currentPartyMember = (CharacterRenderer) characters.getExpeditionPlayers().get(i);
							if (!currentPartyMember.isFormationLeader && currentPartyMember.isPlayerControlled() && currentPartyMember.isOnExpedition()) {
								Log.i("CombatActivity", "Assigning MOVE_THEN_FOLLOW to non-formation leader " + currentPartyMember.stats.getCharacterName());
								currentPartyMember.setMode(CharacterRenderer.tapSelectionModes.MOVE_THEN_FOLLOW, 0);
							}
						}
					}

					currentCharacter.setMoveTo(selectionStack, path,1f,diagonal,false,false,historyLog);

					recalcLighting = true;

				} else {
					// An empty path while the destination is passable and the current cell is not
					// means the character is stuck. A single compass step is forced instead.
					if (path.equals("")) { // no path: the character may be stuck on an impassable square
						Boolean destPassable = selectionStack.isCellPassable((int)(currentCharacter.getGridX() + xDirection), (int)(currentCharacter.getGridY() + yDirection));
						Log.i("CombatActivity", "checking to see if stuck (dest square passable? " + destPassable + ")");
						if (destPassable) {
							Boolean currentPassable = selectionStack.isCellPassable((int) (currentCharacter.getGridX()), (int) (currentCharacter.getGridY()));
							Log.i("CombatActivity", "is current square passable? " + currentPassable);
							if (!currentPassable) {
								// x wins over y, so a diagonal such as (1,1) becomes "E". y = 1
								// maps to "N". (0,0) leaves the path empty, and no move is made.
								if (xDirection==1) {path="E";}
								else if (xDirection==-1)  {path = "W";}
								else if (yDirection==1)  {path = "N";}
								else if (yDirection==-1)  {path = "S";}
								Log.i("CombatActivity", "trying to move " + path);

								if (currentCharacter.isFormationLeader) {
									for (int i = 0; i < characters.getExpeditionPlayers().size(); i++) {
										CharacterRenderer currentPartyMember = (CharacterRenderer) characters.getExpeditionPlayers().get(i);
										if (!currentPartyMember.isFormationLeader && currentPartyMember.isPlayerControlled() && currentPartyMember.isOnExpedition()) {
											Log.i("CombatActivity", "Assigning MOVE_THEN_FOLLOW to non-formation leader " + currentPartyMember.stats.getCharacterName());
											currentPartyMember.setMode(CharacterRenderer.tapSelectionModes.MOVE_THEN_FOLLOW, 0);
										}
									}
								}
								currentCharacter.setMoveTo(selectionStack, path,1f,diagonal,false,false,historyLog);

								recalcLighting = true;
							}
						}
					}
				}

			} else {
				// The message and buzzer are suppressed next to a burnable object. The message
				// names over-encumbrance when carry weight exceeds the maximum.
				if (!nearBurnableObject) {
					addToHistoryLog(currentCharacter.stats.carryWeight > currentCharacter.stats.getMaxCarryWeight() ? "Over-encumbered ... can't move." : "Can't move.");
					library.playSound("buzzer");
				}

			}
		}

	}

	public void selectMap() {
		Log.i("CombatActivity", "clicked on map");
		library.playSound("map");

		mapMode = true;
		// The map view opens on the formation leader's cell, truncated to whole cells.
		mapViewX = (int) characters.getFormationLeader().getGridX();
		mapViewY = (int) characters.getFormationLeader().getGridY();

		// The radar map is rebuilt only when the static layers changed.
		if (activeEffects.wasStaticUpdated()) {
			radar.updateMap();
		}
	}

	public void selectMenu() {
		if (btnMenuEnabled) {
			library.playSound("button1");

			if (stDialog == null) {
				stDialog = new SettingsDialog(camera, (int) stDialogW, (int) stDialogH, ScreenManager.getInstance().getAssetManager(), library, SettingsDialog.displayPages.LOADSAVE, stDialogScale, fixedControls, false);
			} else {
				stDialog.init(camera, (int) stDialogW, (int) stDialogH, ScreenManager.getInstance().getAssetManager(), library, SettingsDialog.displayPages.LOADSAVE, stDialogScale, fixedControls, false);
			}
		}
	}

	public void selectDifficulty() {
		library.playSound("button1");

		if (dfDialog == null) {
			// The dialog height is 1.1 × ciDialogH, e.g. 500 gives 550. Later opens pass only the
			// scale to init, so the size from the first creation is kept.
			dfDialog = new DifficultySelectDialog(camera, (int) ciDialogW, (int) (ciDialogH*1.1f), library, ciDialogScale, fixedControls);
		} else {
			dfDialog.init(ciDialogScale);
		}
	}


	public void selectLog() {
		library.playSound("open");

		if (library.doingTutorial) {
			// Tutorial progress is recorded only when the tutorial is waiting for exactly this
			// action.
			if (tutorialWaitingForAction == TutorialObject.actionsRequired.openDataDialog) {
				tutorialActionTaken = TutorialObject.actionsRequired.openDataDialog;
			}
		}

		if (dataDialog == null) {
			dataDialog = new DataDialog(cameraDialog, (int) dataDialogW, (int) dataDialogH, ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.LOG, historyLog, ddDialogScale, false, narrowDataDialogPane);
		} else {
			dataDialog.init(cameraDialog, (int) dataDialogW, (int) dataDialogH, ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.LOG, historyLog, ddDialogScale, false, narrowDataDialogPane);
		}
	}

	public void selectNormalZoom() {
		library.playSound("button3");
		if (combatMode==true) {
			// Every zoom level is clamped to the range 0.14 to 6.0. Outside combat, the room zoom
			// applies only when rooms are numbered, reveal is by room, and the character has a
			// room number of 0 or more.
			camera.zoom = MathUtils.clamp(library.combatZoomLevel, 0.14f, 6.0f);
		} else {
			if (usesRoomNumbers) {
				if (currentCharacter.getLastRoomNumber() >= 0 && revealByRoom==true) {
					camera.zoom = MathUtils.clamp(library.nonCombatRoomZoomLevel, 0.14f, 6.0f);
				} else {
					camera.zoom = MathUtils.clamp(library.nonCombatZoomLevel, 0.14f, 6.0f);
				}
			} else {
				camera.zoom = MathUtils.clamp(library.nonCombatZoomLevel, 0.14f, 6.0f);
			}

		}
		updateCamera();
	}
}
