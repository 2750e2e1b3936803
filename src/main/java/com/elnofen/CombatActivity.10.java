package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Screen that runs exploration and turn-based combat on one tile grid. It handles wall and object
 * interaction, container opening, shrine-style map objects, and trap detection and disarming, and
 * writes the results to historyLog.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	Boolean combatMode;
	Library library;

	private int[][] wallIdGrid;

	private ObjectList objects;
	public HistoryLogObject historyLog;
	private CharacterList characters;

	private ArrayList<CharacterRenderer> combatCharacters;

	public ObjectItem currentObjectItem;

	private ContainerWindow conDialog;
	private float conDialogW;
	private float conDialogH;
	private float conDialogScale;

	private RadarDrawer radar;

	private GridSelectionStack selectionStack;

	private int dayMinutes;

	private CharacterRenderer currentCharacter;

	private Boolean recalcLighting;
	private Boolean alreadyDidMonolith;
	private Boolean alreadyDidFang;
	private Boolean alreadyDidSacrificeShrine;
	/**
	 * Together with lastObjectCheckY, this holds the tile last checked for objects. Both are reset
	 * to -1, which no grid index can equal, after an interaction finishes.
	 */
	private int lastObjectCheckX;
	private int lastObjectCheckY;
	private Boolean nearStuckDoor;
	private Boolean nearLockedDoor;

	public void triggerLightingRecalc() {
		recalcLighting = true;
	}

	/**
	 * Passes the wall interaction to selectionStack. Once it reports finished, the current
	 * character's turn is spent and the per-tile door state is cleared.
	 */
	public Boolean interractWithWallTile(int x, int y, Boolean getInRange, Boolean performAction, Boolean addStackOnly) {

		Boolean finished = false;
		finished = selectionStack.interractWithWallTile(x, y, currentCharacter.getId(), getInRange, performAction, addStackOnly, historyLog);

		// Logs the wall id from both grids so a mismatch between the two copies shows up.
		Log.i("CombatActivity", "selectionStack wall tile id (" + x + "," + y + "): " + selectionStack.getWallIdGrid()[x][y]);
		Log.i("CombatActivity", "combatActivity wall tile id (" + x + "," + y + "): " + wallIdGrid[x][y]);
		// A finished action uses all remaining attacks, so in combat the interaction costs the
		// character's whole turn.
		if (finished) {
			currentCharacter.stats.useAllAttacks();
			currentCharacter.resetSelectionStack();
			nearStuckDoor = false;
			nearLockedDoor = false;
			lastObjectCheckX = -1;
			lastObjectCheckY = -1;
		}

		return finished;
	}

	/**
	 * Same contract as interractWithWallTile, applied to object tiles.
	 */
	public Boolean interractWithObjectTile(int x, int y, Boolean getInRange, Boolean performAction, Boolean addStackOnly) {

		Boolean finished = false;
		finished = selectionStack.interractWithObjectTile(x, y, objects, currentCharacter.getId(), getInRange, performAction, addStackOnly);

		if (finished) {
			currentCharacter.stats.useAllAttacks();
			currentCharacter.resetSelectionStack();
			nearStuckDoor = false;
			nearLockedDoor = false;
			lastObjectCheckX = -1;
			lastObjectCheckY = -1;
		}

		return finished;
	}

	/**
	 * Runs when chrClick reaches a clicked object. AI characters retrieving a disarmed weapon take
	 * a separate path and return early. Otherwise currentObjectItem is activated if it is a
	 * monolith, fang, ankh or shrine, or opened as a container. It always ends by setting
	 * chrClick's next tap mode.
	 */
	public void checkTheContainer(CharacterRenderer chrClick) {

		Log.i("CombatActivity", "checkTheContainer() for " + chrClick.stats.getCharacterName());

		// This branch returns before the grid-click reset and mode change at the end of the
		// method; evaluateAIStatus picks the AI's next step instead.
		if (!chrClick.isPlayerControlled() && chrClick.getAIMode() == CharacterRenderer.aiModes.RETRIEVE_WEAPON) {
			Log.i("CombatActivity", chrClick.stats.getCharacterName() + " is picking up disarmed weapon at spot " + (int) chrClick.getGridX() + ", " + (int) chrClick.getGridY());

			chrClick.stats.useAllAttacks();
			ObjectItem objTmp = objects.getMyDisarmedObject(chrClick, (int) chrClick.getGridX(), (int) chrClick.getGridY());

			if (objTmp != null) {
				Log.i("CombatActivity", "the disarmed object is " + objTmp.item.getName());
				if (objTmp.item.weapon != null) {
					chrClick.addToInventory(objTmp.item, false);
					objects.removeObjectItem(objTmp, false);
					// objTmp is reused for the container on the same tile. A container left with
					// no items after the weapon is taken is removed.
					objTmp = objects.getContainer((int) chrClick.getGridX(), (int) chrClick.getGridY());

					if (objects.getContainerOnlyItems(objTmp).size() == 0) {
						objects.removeObjectItem(objTmp, true);
					}

					library.getRenderer().updateObjectPositions();
					// The weapon only moves to the inventory when the item really is a weapon, so
					// EQUIP_WEAPON is set only in that case.
					chrClick.setAIMode(CharacterRenderer.aiModes.EQUIP_WEAPON);
				}

				addToHistoryLog(chrClick.stats.getCharacterName() + " picks up the weapon it dropped.");
			}

			chrClick.evaluateAIStatus(dayMinutes, false, characters.getCharactersInCombat(), selectionStack);
			return;
		}

		if (currentObjectItem != null) {

			MapTile mt = currentObjectItem.getMapTile(library);
			Boolean isMonolith = false;
			Boolean isFang = false;
			Boolean isAnkh = false;
			Boolean isShrine = false;
			Boolean containsTorch = false;

			if (mt != null) {

				Log.i("CombatActivity", "mt.type=" + mt.type + " mt.description=" + mt.description);

				isMonolith = (mt.type.equals("monolith"));
				isFang = (mt.type.equals("fang"));
				isAnkh = mt.type.equals("ankh");
				isShrine = mt.type.equals("sacrifice_shrine");
				containsTorch = mt.description.contains("ground_torch");
			}

			Boolean flipped = currentCharacter.getBodyFlipToTarget(currentObjectItem.gridX, currentObjectItem.gridY);

			// When the character stands on the object's own tile, the direction from
			// getBodyFlipToTarget has no meaning. The tile's dir decides facing instead: "w" or
			// "s" flips, "e" or "n" does not, and any other value keeps the computed flip.
			if ((int) currentCharacter.getGridX() == currentObjectItem.gridX && (int) currentCharacter.getGridY() == currentObjectItem.gridY) {

				if (mt.dir.toLowerCase().equals("w") || mt.dir.toLowerCase().equals("s")) {
					flipped = true;
				} else if (mt.dir.toLowerCase().equals("e") || mt.dir.toLowerCase().equals("n")) {
					flipped = false;
				}
			}

			currentCharacter.setFlipped(flipped);

			if (isMonolith || isFang || isAnkh || isShrine) {

				// Only a "closed" tile can be activated. Swapping to linkedId turns it into its
				// activated form, so a later tap finds it no longer closed.
				if (mt.opens.equals("closed")) {

					Log.i("CombatActivity", "changing mapTile to " + mt.linkedId);

					// Outside combat, activation does not spend the turn.
					if (combatMode) {
						currentCharacter.stats.useAllAttacks();
					}

					currentObjectItem.setMapTileId(mt.linkedId, false);
					library.getRenderer().updateObjectPositions();
					library.getRenderer().updateObjectLighting(selectionStack, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY());
					// The tile swap can change what blocks movement and how the tile looks on the
					// radar, so both are refreshed for that cell.
					selectionStack.updateGridBlockers(currentObjectItem.gridX, currentObjectItem.gridY);
					radar.updateMapPiece(currentObjectItem.gridX, currentObjectItem.gridY, false);

					if (isMonolith && alreadyDidMonolith) {
						chrClick.stats.numAttributePoints++;
						showMessage("You have found an ancient stone monolith. These are very rare and grant those that touch them +1 ATTRIBUTE points. You may redeem it when back in town by tapping on the 'Level Up' icon.", true, true, false, -0.48f, -0.20f);

					} else if (isFang && !alreadyDidFang) {
						// The world reward is granted when the touched count equals the world
						// count. numFangsInWorld is zeroed and alreadyDidFang set so the reward is
						// given only once.
						if (library.numFangsTouched == library.numFangsInWorld) {
							library.numFangsInWorld = 0;
							alreadyDidFang = true;
							chrClick.stats.numAttributePoints++;

							// give the bonus skill
							if (!currentCharacter.stats.hasSkill("SF0004")) {
								currentCharacter.addSkill("SF0004");
								String line = "[id:" + chrClick.getPlainId() + "]" + Library.toTitleCase(chrClick.stats.getCharacterName());
								line = line + " receives the [Color:0000FFFF]Baalor's Gift[] temporary skill.";
								addToHistoryLog(line);
							}

							showMessage("You have activated all of Baalor's Fangs in this world. These are very rare and grant those that activate them +1 ATTRIBUTE points. You may redeem it when back in town by tapping on the 'Level Up' icon.", true, true, false, -0.48f, -0.20f);

							String finishingTxt = "You have activated all of Baalor's Fangs in this world. These are very rare and grant those that activate them +1 ATTRIBUTE points. You may redeem it when back in town by tapping on the 'Level Up' icon.";
							addToHistoryLog(finishingTxt);
						} else {
							// SF0004 is granted at most once per character. A repeat activation
							// only logs a hint, and suggests another member when the expedition
							// has more than one player.
							if (currentCharacter.stats.hasSkill("SF0004")) {
								String line = "You've activated one of Baalor's Fangs. ";
								line = line + currentCharacter.stats.getCharacterName() + " has already been granted ";
								line = line + "Baalor's Gift ";

								if (characters.getExpeditionPlayers().size() > 1) {
									line = line + "(maybe someone else should activate the next one?)";
								}

								line = line + ". Find and activate all the other Fangs in this world for a permanent boon.";
								addToHistoryLog(line);
							} else {

								currentCharacter.addSkill("SF0004");
								String line = "[id:" + chrClick.getPlainId() + "]" + Library.toTitleCase(chrClick.stats.getCharacterName());
								line = line + " receives the [Color:0000FFFF]Baalor's Gift[] temporary skill.";
								addToHistoryLog(line);

								String finishingTxt = "You've activated one of Baalor's Fangs and received Baalor's Gift, which is useful in fighting fiends. ";
								finishingTxt = finishingTxt + "This gift will only last in this world. Find and activate all the other Fangs in this world for a permanent boon.";
								addToHistoryLog(finishingTxt);
							}
						}

					} else if (isAnkh && !alreadyDidFang) {
						if (library.numFangsTouched == library.numFangsInWorld) {
							library.numFangsInWorld = 0;
							alreadyDidFang = true;
							chrClick.stats.numAttributePoints++;

							showMessage("You have activated all of the Golden Ankhs in this world. These are very rare and grant those that activate them +1 ATTRIBUTE points. You may redeem it when back in town by tapping on the 'Level Up' icon.", true, true, false, -0.48f, -0.20f);

							String finishingTxt = "You have activated all of the Golden Ankhs in this world. These are very rare and grant those that activate them +1 ATTRIBUTE points. You may redeem it when back in town by tapping on the 'Level Up' icon.";
							addToHistoryLog(finishingTxt);
						} else {

							// Picks one temporary boon at random.
							int maxAttempts = 20;
							String boonID = "";

							while (boonID.equals("") && maxAttempts > 0) {
								// choose a random temporary skill or ability
								int choice = MathUtils.random(6);
								if (choice <= 2) {
									boonID = "SH000" + (choice + 1);
									if (currentCharacter.stats.hasSkill(boonID)) {
										String line = "[id:" + chrClick.getPlainId() + "]" + Library.toTitleCase(chrClick.stats.getCharacterName());
										line = line + " activated one of the Golden Ankhs, but " + chrClick.stats.getGenderPronoun() + " already has the ";
										line = line + "[Color:0000FFFF]" + library.getSkillFromLibrary(boonID).name + "[] temporary skill. ";
										addToHistoryLog(line);
										boonID = "";
										// If the character already holds the drawn boon, boonID is
										// cleared and maxAttempts zeroed. The loop then stops and
										// no boon is granted for this activation.
										maxAttempts = 0;
									}
								} else {
									boonID = "BH100" + (choice - 3);
									if (currentCharacter.stats.hasAbility(boonID)) {
										String line = "[id:" + chrClick.getPlainId() + "]" + Library.toTitleCase(chrClick.stats.getCharacterName());
										line = line + " activated one of the Golden Ankhs, but " + chrClick.stats.getGenderPronoun() + " already has the ";
										line = line + "[Color:0000FFFF]" + library.getAbilityFromLibrary(boonID).name + "[] temporary ability. ";
										addToHistoryLog(line);
										boonID = "";
										maxAttempts = 0;
									}
								}
							}

							if (!boonID.equals("")) {
								Log.i("CombatActivity", "ankh boon=" + boonID);
								String line = "[id:" + chrClick.getPlainId() + "]" + Library.toTitleCase(chrClick.stats.getCharacterName());
								line = line + " activated one of the Golden Ankhs and receives the ";

								if (boonID.startsWith("SH")) {
									currentCharacter.addSkill(boonID, true);
									line = line + "[Color:0000FFFF]" + library.getSkillFromLibrary(boonID).name + "[] temporary skill. ";
								} else if (boonID.startsWith("BH")) {
									currentCharacter.stats.addAbility(boonID, 0);
									line = line + "[Color:0000FFFF]" + library.getAbilityFromLibrary(boonID).name + "[] temporary ability. ";
								}

								addToHistoryLog(line);

								String finishingTxt = "This gift will only last on this expedition. Find and activate all the other Golden Ankhs in this world for a permanent boon.";
								addToHistoryLog(finishingTxt);
							}
						}
					} else if (isShrine && !alreadyDidSacrificeShrine) {

						if (library.numSacrificeShrinesActivated == library.numSacrificeShrinesInWorld) {
							alreadyDidSacrificeShrine = true;
							chrClick.stats.numAttributePoints++;
							showMessage("You have activated all of the Blood Shrines in this world. These are very rare and grant those that activate them +1 ATTRIBUTE points. You may redeem it when back in town by tapping on the 'Level Up' icon.", true, true, false, -0.48f, -0.20f);
						} else {

							Log.i("CombatActivity", "changing mapTile to " + mt.linkedId);
							currentObjectItem.setMapTileId(mt.linkedId, false);
							selectionStack.updateGridBlockers(currentObjectItem.gridX, currentObjectItem.gridY);
							radar.updateMapPiece(currentObjectItem.gridX, currentObjectItem.gridY, false);
						}
					}

					library.getRenderer().updateObjectPositions();
					library.getRenderer().updateObjectLighting(selectionStack, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY());
				}
			} else {

				// An empty string from either lookup means the object is not locked or not stuck.
				// A tile described with "ground_torch" opens whatever these return.
				String isLocked = selectionStack.getLockedObjectDifficulty(currentObjectItem.gridX, currentObjectItem.gridY);
				String isStuck = selectionStack.getStuckObjectDifficulty(currentObjectItem.gridX, currentObjectItem.gridY);

				if ((isLocked.equals("") && isStuck.equals("")) || containsTorch) {

					// Opening a container out of combat next to an enemy wakes that enemy's whole
					// monster group. Each member is flagged inCombat and registered through
					// interractWithObjectTile with getInRange true and performAction false.
					// currentObjectItem is cleared first so the container is not opened when
					// combat starts.
					if (!combatMode && characters.getEnemy(currentCharacter, currentObjectItem.gridX, currentObjectItem.gridY) != null) {

						// determine if enemies near container to be wakened / added to combat
						String groupID = characters.getEnemy(currentCharacter, currentObjectItem.gridX, currentObjectItem.gridY).groupId;

						// Add all to combat
						for (int i = 0; i < characters.getMonsterGroup(groupID).size(); i++) {

							CharacterRenderer currCharacterRenderer = (CharacterRenderer) characters.getMonsterGroup(groupID).get(i);

							currCharacterRenderer.inCombat = true;
							selectionStack.interractWithObjectTile((int) currCharacterRenderer.getGridX(), (int) currCharacterRenderer.getGridY(), objects, currCharacterRenderer.getId(), true, false, false);
						}

						currentObjectItem = null;
						startCombat(false);

					} else {

						ScreenManager.getInstance().getLibrary().getRenderer().updateOneObjectPosition((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY());

						// fence gates are not opened as containers
						if (mt.type.equals("fence_gate")) {
							currentCharacter.resetMovingTo();
						} else {

							// The container window is built once and re-initialised with init on
							// later openings.
							if (conDialog == null) {
								conDialog = new ContainerWindow(0.0f, 0.0f, (int) conDialogW, (int) conDialogH, conDialogScale, characters.getExpeditionPlayers(), objects, currentObjectItem, library, "", false, false);
							} else {
								conDialog.init(0.0f, 0.0f, (int) conDialogW, (int) conDialogH, conDialogScale, characters.getExpeditionPlayers(), objects, currentObjectItem, library, "", false, false);
							}

							conDialog.setSelectedCharacter(chrClick);
						}

						// Opening a container or gate uses all remaining attacks, ending the
						// character's turn.
						currentCharacter.stats.useAllAttacks();
					}
				}
			}

		} else {
			Log.i("CombatActivity", "currentObjectItem = null");
		}

		chrClick.setGridClicked(null, false);

		// Out of combat, player-controlled party members who are neither the formation leader nor
		// the current character go back to following. Otherwise the character returns to movement
		// checking, and only a player-controlled current character gets a grid target.
		if (!combatMode && chrClick.isPlayerControlled() && !chrClick.isFormationLeader && chrClick.getId() != currentCharacter.getId()) {
			chrClick.setMode(CharacterRenderer.tapSelectionModes.FOLLOWING, 0.0f);
		} else {
			chrClick.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0.0f);
			if (currentCharacter.isPlayerControlled()) {
				setGridTarget(currentCharacter);
			} else {
				clearGridTarget();
			}
		}
	}

	/**
	 * Rolls trap detection for the trap at (gridX, gridY). It returns true only on a successful
	 * roll. An empty trap type means no trap, and false is returned with nothing logged.
	 */
	public Boolean detectTrap(int gridX, int gridY, ObjectItem objectItem) {
		Boolean hasDetected = false;
		String myTrap = selectionStack.getTrapType(gridX, gridY);

		if (myTrap.equals("")) {
		} else {

			int detectPenalty = 0;
			String thisObjectsDifficulty = selectionStack.getObjectInteractDifficulty(gridX, gridY);
			String diffDescription = "simple";

			// "H" and "M" difficulties subtract 30 and 15 from both the detect chance and the
			// disarm estimate. Any other code counts as simple with no penalty.
			if (thisObjectsDifficulty.equals("H")) {
				detectPenalty = 30;
				diffDescription = "sophisticated";
			} else if (thisObjectsDifficulty.equals("M")) {
				detectPenalty = 15;
				diffDescription = "moderately complex";
			}

			int detectChance = currentCharacter.stats.getDetectTrap() - detectPenalty;

			Log.i("CombatActivity", "detectTrap(): t=" + myTrap + " d=" + thisObjectsDifficulty + " detect=" + detectChance);

			int luckRoll = MathUtils.random(100);
			String line = "";

			line = "[id:" + currentCharacter.getPlainId() + "][detect_trap_icon]: ";
			line = line + "[skills_icon]" + detectChance;

			// The floor of 5 is applied after the chance is written into the log line. The roll is
			// 0..100 inclusive, so a floored chance succeeds on rolls 0-4 only.
			if (detectChance < 5) {
				detectChance = 5;
			}

			if (detectPenalty != 0) {
				line = line + " [penalty_icon]" + detectPenalty;
			}

			line = line + ":  [chance_icon] " + luckRoll + " ... ";

			if (luckRoll < detectChance) {
				line = line + " [Color:00A000FF]SUCCESS[]!";
				hasDetected = true;
			} else {
				line = line + " [Color:FF0000FF]FAIL[]!";
			}
			addToHistoryLog(line);

			String charName = currentCharacter.stats.getCharacterName();

			if (hasDetected) {
				line = charName + " detects a " + diffDescription + " trap";
			} else {
				line = charName + " failed to detect a " + diffDescription + " trap";
			}

			MapTile objMapTile = objectItem.getMapTile(library);

			if (objMapTile != null) {
				line = line + " on the " + objMapTile.description.replace("_", "");
			}

			line = line + ". ";

			if (hasDetected) {
				line = line + Library.toTitleCase(currentCharacter.stats.getGenderPronoun()) + " has ";

				// This is only an estimate for the log text; it rolls nothing. For example, a
				// disarm stat of 70 on an "M" trap gives 55, reported as a "fair" chance.
				int disarmChance = currentCharacter.stats.getDisarmTrap(false, 0) - detectPenalty;
				String chance = "a ";

				if (disarmChance <= 20) {
					chance = chance + "very slim";
				} else if (disarmChance <= 40) {
					chance = chance + "slight";
				} else if (disarmChance <= 60) {
					chance = chance + "fair";
				} else if (disarmChance <= 75) {
					chance = chance + "good";
				} else {
					chance = "an excellent";
				}

				Log.i("CombatActivity", "disarm chance=" + disarmChance);

				line = line + chance + " chance of disarming it without setting it off.";

				library.playSound("rollover1.ogg");
				// Success marks the trap detected and redraws its radar cell.
				selectionStack.markObjectDetected(gridX, gridY);
				radar.updateMapPiece(gridX, gridY, false);
			}
			addToHistoryLog(line);
		}

		return hasDetected;
	}

	/**
	 * Rolls to disarm the trap at (gridX, gridY). It returns false only when the roll fails, so a
	 * tile with no trap returns true.
	 */
	public Boolean disarmTrap(int gridX, int gridY, Boolean useMagik, int magikBonus) {

		Boolean disarmedAutomatically = true;

		String myTrap = selectionStack.getTrapType(gridX, gridY);

		if (myTrap.equals("")) {
		} else {

			int disarmPenalty = 0;
			String thisObjectsDifficulty = selectionStack.getObjectInteractDifficulty(gridX, gridY);
			String diffDescription = "simple";

			if (thisObjectsDifficulty.equals("H")) {
				disarmPenalty = 30;
				diffDescription = "sophisticated";
			} else if (thisObjectsDifficulty.equals("M")) {
				disarmPenalty = 15;
				diffDescription = "moderately complex";
			}

			int disarmChance = currentCharacter.stats.getDisarmTrap(useMagik, magikBonus);
			String charName = currentCharacter.stats.getCharacterName();
			String line = "";

			if (useMagik) {
				line = charName + " uses magik attempting to ";
			} else {

				line = charName + " attempts to ";
			}
			line = line + "disarm the " + diffDescription + " trap. ";
			addToHistoryLog(line);

			line = "[id:" + currentCharacter.getPlainId() + "][disarm_trap_icon]: ";

			if (useMagik) {
				line = line + "[magik_icon]" + disarmChance;
			} else {
				line = line + "[skills_icon]" + disarmChance;
			}

			// The log shows the unpenalised chance and the penalty separately. The penalty is
			// subtracted only after that.
			if (disarmPenalty != 0) {
				line = line + " [penalty_icon]" + disarmPenalty;
			}

			disarmChance -= disarmPenalty;

			int rollChance = MathUtils.random(100);

			line = line + ":  [chance_icon] " + rollChance + " ... ";

			// Manual disarming plays the check animation and makes noise at the trap cell. Magik
			// attempts do neither.
			if (!useMagik) {
				currentCharacter.animations.setCurrentAnimation("Check", "", 0.0f);
				madeNoise(combatCharacters, gridX, gridY, 0.2f);
			}

			// Rolls of 95-100 always fail, whatever the chance. For example, a chance of 80 on an
			// "H" trap becomes 50, so rolls 0-49 succeed.
			if (rollChance < 95) {
				if (rollChance < disarmChance) {
					line = line + "[Color:00A000FF]SUCCESS[]!";
					// Clearing the interact entry removes the trap from the tile.
					selectionStack.setInteractGrid(gridX, gridY, "");
					radar.updateMapPiece(gridX, gridY, false);

					if (!useMagik) {
						library.playSound("pick_lock.ogg");
					}
				} else {
					line = line + "[Color:FF0000FF]FAILED[]!";
					disarmedAutomatically = false;
				}
			} else {
				line = line + "[Color:FF0000FF]AUTOMATIC FAIL[]!";
				disarmedAutomatically = false;
			}

			addToHistoryLog(line);
		}

		return disarmedAutomatically;
	}

}
