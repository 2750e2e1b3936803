package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.UUID;

////////////////////////////////////////////////////////////////////////////
////              C o m b a t A c t i v i t y   C l a s s               ////
////////////////////////////////////////////////////////////////////////////
/*
*   This class is the heart of the game. All the combat activity takes place here.
*   It handles the main camera and characters, player input, and event processing.
*/
////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////


public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private float animationTime;
	private CharacterRenderer currentCharacter;
	private UUID currentUUID;
	private int mapHeight;
	private int mapWidth;
	private ObjectList objects;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	private GridSelectionStack selectionStack;
	private ArrayList<Vector2> breakSpotArray;
	private ArrayList<Vector2> burnSpotArray;
	private ArrayList<Vector2> wetSpotArray;
	private ActiveEffectsList activeEffects;
	Boolean pauseAction;
	Boolean combatMode;
	private CharacterList characters;
	     Library library;

	/**
	 * Resolves the defenders of the caster's active ability by targeting type, then puts the
	 * ability on cooldown. It then either starts an attack roll or queues effects directly.
	 * currentCharacter.activeAbility must be set, since it is dereferenced unconditionally from
	 * the history message on.
	 */
	public void startSpell() {
		Log.i("CombatActivity", "***************** startSpell() ******************");

		currentCharacter.alreadyDidActionDone = false;

		String abilityFactorString;
		int abilityFactor;

		if (currentCharacter.activeAbility != null) {
			abilityFactor = currentCharacter.stats.getAbilityFactor(currentCharacter.activeAbility.UID);
			abilityFactorString = currentCharacter.stats.getAbilityFactorString(currentCharacter.activeAbility.UID);
		} else {
			abilityFactorString = "";
			abilityFactor = 0;
		}

		clearMeleeFlags();
		String attackerMessage = "";
		// The id tag goes in front of the name until didLogPic is set, which happens only on the
		// no-defender path.
		if (!currentCharacter.didLogPic) {attackerMessage += "[id:" + currentCharacter.getPlainId() + "]"; }

		attackerMessage += Library.toTitleCase(currentCharacter.stats.getCharacterName());
		String pru;
		if(currentCharacter.activeAbility.magic) {
				pru = attackerMessage + " casts [Color:0000FFFF]"+currentCharacter.activeAbility.name+abilityFactorString+"[].";
		} else {
			pru = attackerMessage + " uses [Color:0000FFFF]"+currentCharacter.activeAbility.name+abilityFactorString+"[].";
		}

		String limitGround = currentCharacter.activeAbility.limitGround;

		ArrayList<CharacterRenderer> defenderArray = new ArrayList<CharacterRenderer>();
		ArrayList<CharacterRenderer> shockedDefenderArray = new ArrayList<CharacterRenderer>(); //-- DIRECT ATTACK OFFSHOOTS
		int aoe = currentCharacter.getAbilityAOE(currentCharacter.activeAbility);

		Log.i("CombatActivity", "aoe=" + aoe + " baseRange=" + currentCharacter.activeAbility.baseRange);

		Boolean affectAllies;
		Boolean affectEnemies;
		Boolean calculateAttack = true;

		Boolean clearHand = currentCharacter.activeAbility.onlyEmpty;

		// Default: only a self-ranged ability (baseRange 0) affects the caster. The branches below
		// override this.
		Boolean affectSelf = currentCharacter.activeAbility.baseRange == 0;

		//-- DON'T CALC ATTACKS ON SUPPORT ABILITIES THAT ARE SELF-CASTABLE --///////////////////////////////////////
		if (currentCharacter.activeAbility.dmgToAll) {
			affectAllies = true;
			affectEnemies = true;
			// An offensive hit-everyone ability includes the caster only when it has range and
			// deals damage.
			if (currentCharacter.activeAbility.offense) {
				if (currentCharacter.activeAbility.baseRange > 0
						&& (currentCharacter.activeAbility.doesHealthDamage() || currentCharacter.activeAbility.doesNonPhysicalDamage())) {
					affectSelf = true;
				} else {
					affectSelf = false;
				}
			}
		} else  {
			if (currentCharacter.activeAbility.offense) {
				affectEnemies = true;
				affectAllies = true;
				// An offensive area ability spares allies; a single-target one may hit them.
				if (aoe > 0) {affectAllies = false; }
				affectSelf = false;

			} else {
				if (currentCharacter.activeAbility.support || currentCharacter.activeAbility.defense) {
					affectAllies = true;
					//-- NO ATTACK ROLL FOR SELF-APPLIED DEFENSE/SUPPORT
					if (currentCharacter.activeAbility.baseRange >= 0) {affectSelf = true; }
					calculateAttack = false;
					affectEnemies = false;
				} else {
					// A ranged ability that is none of offense, support or defense affects no
					// side. affectSelf is already false since baseRange is not 0.
					if (currentCharacter.activeAbility.baseRange != 0) {
							affectEnemies = false;
							affectAllies = false;
					} else {
						affectAllies = true;
						calculateAttack = false;
						affectEnemies = false;
					}
				}
			}
		}

		if (currentCharacter.activeAbility.autoAfterMove) {
			if (!currentCharacter.activeAbility.offense) {calculateAttack = false; }
		}

		if (currentCharacter.activeAbility.staticInPlace) {
			// A static, empty-only ability affects nobody directly; the same flag goes to the cone
			// as clearHand.
			if (currentCharacter.activeAbility.onlyEmpty) {
				affectAllies = false;
				affectEnemies = false;
				affectSelf = false;
			}
		}

		// Used only by the charge square test.
		Boolean ignoreLowGroundFlyers = !currentCharacter.activeAbility.lowGround;

		Log.i("CombatActivity", "affectAllies="+affectAllies+" affectEnemies="+affectEnemies+" affectSelf="+affectSelf);
		String projectileSound = currentCharacter.activeAbility.getProjectileSound(currentCharacter);

		//-- GO ON TO THE ATTACK/CAST EVEN WHEN NO DEFENDERS WERE FOUND
		Boolean proceedWithoutDefenders = false;
		//-- EFFECTS ALREADY QUEUED HERE, SO startSpellEffect() IS SKIPPED
		Boolean effectsAdded = false;
		Boolean blanketHits = false;
		Boolean blanketEffects = false;

		// The switch runs on the enum's ordinal, so reordering or inserting constants in
		// Ability.targetingTypes silently changes which case handles an ability. The numbers here
		// must track the declaration order.
		switch (currentCharacter.activeAbility.targetingType.ordinal()) {
			case 3: {
				//-- BURST AROUND THE CASTER
				Log.i("CombatActivity", "currentCharacter.isPlayerControlled()=" + currentCharacter.isPlayerControlled());
				for (int i = 0; i < orderedCharacterList.size(); i++) {
					CharacterRenderer target = orderedCharacterList.get(i);
					if (target != null) {
						//-- INVULNERABLES AND THOSE THAT ALREADY DIED DON'T GET AFFECTED
						if (target.stats.isInvulnerable() && !currentCharacter.activeAbility.hitHidden) { continue; }
						if (target.stats.isDead()) { continue;}
						if (target.isImmuneToAbility(currentCharacter.activeAbility)) {continue; }
						int distToTarget = library.getDistance(currentCharacter, target);

						if (distToTarget <= aoe) {
							GridSelectionStack.selectionType type = selectionStack.checkTargetGrid((int) target.getGridX(), (int) target.getGridY());
							Log.i("CombatActivity", "   ... " + target.stats.getCharacterName() + "? " + type.toString());
							// The RED/GREEN grid test applies only to a manually controlled player
							// character. NPCs and automated player characters skip it and take
							// every target in range.
							if (type == GridSelectionStack.selectionType.RED || type == GridSelectionStack.selectionType.GREEN ||
							    !currentCharacter.isPlayerControlled()
									|| (currentCharacter.isPlayerControlled()&&currentCharacter.isAutomated())
							    ) {
								if (currentCharacter.activeAbility.dmgToAll) {
										// A hit-everyone burst spares the caster unless the
										// ability is self-ranged (baseRange 0).
										if ((target.getId() != currentCharacter.getId()) || (currentCharacter.activeAbility.baseRange == 0)) {
											defenderArray.add(target);
											checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
											Log.i("CombatActivity", "added defender ... anyone " + target.stats.getCharacterName());
										}
								} else  if (currentCharacter.activeAbility.offense) {
									if (currentCharacter.isMyEnemy(target)) {
										defenderArray.add(target);
										checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
										Log.i("CombatActivity", "added defender ... enemy " + target.stats.getCharacterName());
									}
								} else {
									if (!currentCharacter.isMyEnemy(target)) {
										// A support burst with baseRange -1 excludes the caster
										// itself; any other range includes it.
										if (currentCharacter.activeAbility.baseRange != -1 || (target.getId() != currentCharacter.getId())) {
											defenderArray.add(target);
											checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
											Log.i("CombatActivity", "added defender ... ally " + target.stats.getCharacterName());
										}
									} else {Log.i("CombatActivity", target.stats.getCharacterName() + " is an enemy"); }
								}
							}

						} else {
							Log.i("CombatActivity", target.stats.getCharacterName() + " too far away at " + distToTarget);
						}
					}
				}
				break;
			}
			case 9: {
				//-- THE ATTACKED SQUARE PLUS THE TWO SQUARES BESIDE THE CASTER ACROSS THE ATTACK DIRECTION
				int dirX = (int) Math.signum(currentCharacter.getAttackX() - (int) currentCharacter.getGridX());
				int dirY = (int) Math.signum(currentCharacter.getAttackY() - (int) currentCharacter.getGridY());
				int attackX = currentCharacter.getAttackX();
				int attackY = currentCharacter.getAttackY();
				int firstX;
				int secondX;
				if (dirX == 0) {
					firstX = (int) currentCharacter.getGridX() - 1;
					secondX = (int) currentCharacter.getGridX() + 1;
				} else {
					firstX = (int) currentCharacter.getGridX();
					secondX = (int) currentCharacter.getGridX();
				}
				int firstY;
				int secondY;
				if (dirY == 0) {
					firstY = (int) currentCharacter.getGridY() - 1;
					secondY = (int) currentCharacter.getGridY() + 1;
				} else {
					firstY = (int) currentCharacter.getGridY();
					secondY = (int) currentCharacter.getGridY();
				}
				CharacterRenderer first = characters.getCharacter(firstX, firstY);
				if (first != null
						&& (!first.stats.isInvulnerable() || currentCharacter.activeAbility.hitHidden)
						&& !first.stats.isDead()) {
					defenderArray.add(first);
					checkForShockTravel(shockedDefenderArray, firstX, firstY, currentCharacter.activeAbility);
					Log.i("CombatActivity", "added defender at " + firstX + "," + firstY);
				}
				CharacterRenderer second = characters.getCharacter(secondX, secondY);
				if (second != null
						&& (!second.stats.isInvulnerable() || currentCharacter.activeAbility.hitHidden)
						&& !second.stats.isDead()) {
					defenderArray.add(second);
					checkForShockTravel(shockedDefenderArray, secondX, secondY, currentCharacter.activeAbility);
					Log.i("CombatActivity", "added defender at " + secondX + "," + secondY);
				}
				CharacterRenderer attacked = characters.getCharacter(attackX, attackY);
				if (attacked != null
						&& (!attacked.stats.isInvulnerable() || currentCharacter.activeAbility.hitHidden)
						&& !attacked.stats.isDead()) {
					defenderArray.add(attacked);
					checkForShockTravel(shockedDefenderArray, attackX, attackY, currentCharacter.activeAbility);
					Log.i("CombatActivity", "added defender at " + attackX + "," + attackY);
				}
				break;
			}
			case 4: {
				if (currentCharacter.activeAbility.special.startsWith("blanket")) {
					// The hit chance is the number after "blanket", so "blanket40" gives 40. A
					// suffix that is not an integer throws NumberFormatException.
					int chanceSomeDglAtSpaceWithin = Integer.valueOf(currentCharacter.activeAbility.special.replace("blanket",""));

					ArrayList<Vector2> targetSpots = new ArrayList<Vector2>();

					int tstart;
					int tend;
					int hoffset;
					int iterator;

					tend = currentCharacter.getAttackY()+aoe;
					if (tend > mapHeight-1) {tend = mapHeight-1; }

					tstart = currentCharacter.getAttackY()-aoe;
					if (tstart < 0) {tstart=0; }

					// ---- FILL ARRAY WITH AFFECTED SPOTS ------------------------------------
					for (int r=0; r<3; r++) {
						iterator=tstart;
						while (iterator <= tend) {

							// Row width shrinks with the distance from the attack row, which gives
							// a Manhattan diamond. Example with aoe 2 and attack row 5: rows 3 and
							// 7 get hoffset 0 (one cell), rows 4 and 6 get 1 (three cells), row 5
							// gets 2 (five cells). Both row and column ends are clamped to the
							// map.
							hoffset = aoe - Math.abs(iterator - currentCharacter.getAttackY());

							int mstart = currentCharacter.getAttackX()-hoffset;
							if (mstart < 0) { mstart = 0; }

							int mend   = currentCharacter.getAttackX()+hoffset;
							if (mend > mapWidth-1) { mend = mapWidth-1; }

							for (int built=mstart; built<=mend; built++) {
								if (!selectionStack.isCellBlank(built, iterator)) {
									// MathUtils.random(100) returns 0 to 100 inclusive, so a
									// chance of 40 hits 40 times in 101. Even "blanket100" is not
									// a certain hit.
									if (MathUtils.random(100) < chanceSomeDglAtSpaceWithin) {
										CharacterRenderer target = characters.getCharacter(built, iterator);
										if (target != null) {
											//-- INVULNERABLES AND THOSE THAT ALREADY DIED DON'T GET AFFECTED
											if (target.stats.isInvulnerable() && !currentCharacter.activeAbility.hitHidden) { continue; }
											if (target.stats.isDead()) { continue; }
											if (target.isImmuneToAbility(currentCharacter.activeAbility)) {continue; }

											GridSelectionStack.selectionType type = selectionStack.checkTargetGrid((int) target.getGridX(), (int) target.getGridY());
											if (type == GridSelectionStack.selectionType.RED || type == GridSelectionStack.selectionType.GREEN || !currentCharacter.isPlayerControlled()
													|| (currentCharacter.isPlayerControlled()&&currentCharacter.isAutomated())
													) {

												if (!currentCharacter.activeAbility.dmgToAll) {
													if (!currentCharacter.activeAbility.support) {
														if (currentCharacter.isMyEnemy(target)) {
															defenderArray.add(target);
															targetSpots.add(new Vector2(built, iterator));
															Log.i("CombatActivity", "blanket spot " + built + ", " + iterator + " with " + target.stats.getCharacterName());
														}
													} else {
														if (!currentCharacter.isMyEnemy(target)) {
															defenderArray.add(target);
															targetSpots.add(new Vector2(built, iterator));
															Log.i("CombatActivity", "blanket spot " + built + ", " + iterator + " with " + target.stats.getCharacterName());
														}
													}

												} else {
													if (!currentCharacter.activeAbility.offense) {
														defenderArray.add(target);
														targetSpots.add(new Vector2(built, iterator));
														Log.i("CombatActivity", "blanket spot " + built + ", " + iterator + " with " + target.stats.getCharacterName());
													} else {
														if (target.getId() != currentCharacter.getId()) {
															defenderArray.add(target);
															targetSpots.add(new Vector2(built, iterator));
															Log.i("CombatActivity", "blanket spot " + built + ", " + iterator + " with " + target.stats.getCharacterName());
														}
													}
												}


											}
										} else {
											// Empty cells that pass the roll still get an effect
											// spot, so the blanket can land on open ground.
											targetSpots.add(new Vector2(built, iterator));
											Log.i("CombatActivity", "blanket spot " + built + ", " + iterator);
										}

									}
								}
							}
							iterator++;
						}
					}

					// The blanket queues its own effects and may find no defenders. These flags
					// let it reach startAttack anyway and skip startSpellEffect.
					effectsAdded = true;
					proceedWithoutDefenders = true;
					blanketHits = true;
					blanketEffects = true;

					//-- CLEAR OUT ATTACK RESULTS --------------- /////
					for (int stck=0; stck<defenderArray.size(); stck++) {
						CharacterRenderer target = defenderArray.get(stck);
						target.defenderDamage  = 0;
						target.defenderRawDamage = 0;
						target.defenderSecondaryShock = target.defenderAffliction = false;
						target.meleeResult = CharacterRenderer.meleeResults.MISS;
					}

					//-- NOW ADD FX/COLOR SPOTS FOR EACH AREA TARGETED, ADDING A PAUSE BETWEEN EACH ------- /////
					float adder = 1.0f;
					// Spots fire in random order. adder grows by one per spot, so the delays run
					// 2.0, 3.0, 4.0 and so on. Each fired spot is removed, so the loop ends once
					// every spot has fired.
					while (targetSpots.size() > 0) {
						int firingSpot = MathUtils.random(targetSpots.size()-1);
						adder++;
						activeEffects.addEffect(library, currentCharacter.activeAbility.getEffect(true), currentCharacter, true,
							  1.0f, (int)(targetSpots.get(firingSpot).x), (int)(targetSpots.get(firingSpot).y), (int)(targetSpots.get(firingSpot).x), (int)(targetSpots.get(firingSpot).y),
								1.0f, adder,
								pauseAction, currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies,
								affectAllies, affectSelf, currentCharacter.activeAbility, currentCharacter, CharacterRenderer.tapSelectionModes.NOTHING,
								null, false, false, "",  currentCharacter.activeAbility.getEffectSound(), aoe);

						if (currentCharacter.activeAbility.baseFireDmg != 0) {
							burnSpotArray.add(targetSpots.get(firingSpot));
						}
						if (currentCharacter.activeAbility.wet) {
							wetSpotArray.add(targetSpots.get(firingSpot));
						}
						if (currentCharacter.activeAbility.isBreakerType(currentCharacter)) {
							breakSpotArray.add(targetSpots.get(firingSpot));
						}
						targetSpots.remove(firingSpot);
					}

					Log.i("CombatActivity", "*** ADDING FILLER FX TO CHANGE CASTER MODE TO SPELL_DONE ***");

					// Queued after all blanket effects; the existing log names its role of
					// switching the caster to SPELL_DONE.
					activeEffects.addEffect(library, "[T]NOTHING", currentCharacter,true,
									1.0f, (int)(currentCharacter.getGridX()), (int)(currentCharacter.getGridY()), (int)(currentCharacter.getGridX()), (int)(currentCharacter.getGridY()),
									1.0f, 0.0f,
									pauseAction, 1, false, false, true, currentCharacter.activeAbility,
									currentCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE,
									null, false, false, "",  "", aoe);
				} else {
					for (int i = 0; i < orderedCharacterList.size(); i++) {
						CharacterRenderer target = orderedCharacterList.get(i);
						//-- INVULNERABLES AND THOSE THAT ALREADY DIED DON'T GET AFFECTED
						if (!target.stats.isInvulnerable() || currentCharacter.activeAbility.hitHidden) {
							if (!target.stats.isDead()) {
								if (!target.isImmuneToAbility(currentCharacter.activeAbility)) {
									// Unlike the burst case, distance here is Manhattan from the
									// attack square, not from the caster.
									if ((Math.abs(target.getGridX()-currentCharacter.getAttackX()))+(Math.abs(target.getGridY()-currentCharacter.getAttackY())) <= aoe) {
										GridSelectionStack.selectionType targatype = selectionStack.checkTargetGrid(
												(int) target.getGridX(), (int) target.getGridY());

										if (targatype == GridSelectionStack.selectionType.RED || targatype == GridSelectionStack.selectionType.GREEN
												|| !currentCharacter.isPlayerControlled()
												|| (currentCharacter.isPlayerControlled() && currentCharacter.isAutomated())
												) {

											if (!currentCharacter.activeAbility.dmgToAll) {
												if (!currentCharacter.activeAbility.support) {
													if (currentCharacter.isMyEnemy(target)) {
														defenderArray.add(target);
														checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
														}
												} else {
													if (!currentCharacter.isMyEnemy(target)) {
														defenderArray.add(target);
														checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
													}
												}
											} else {
												if (!currentCharacter.activeAbility.offense) {
													defenderArray.add(target);
													checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
												} else {
													if ((target.getId() != currentCharacter.getId()) || (affectSelf)) {
														defenderArray.add(target);
														checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			}
			case 11:
			case 12: {
					// The cone is drawn fresh into the selection stack in RED and then read back
					// as the hit test.
					selectionStack.clear();
					selectionStack.displayTargetRangeCone((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), currentCharacter.getAttackX(), currentCharacter.getAttackY(), currentCharacter.getId(),
						aoe, currentCharacter.activeAbility.los, true,true,currentCharacter.activeAbility.coneSpread, false, true,
						0, 0, true, currentCharacter.activeAbility.dmgToAll, currentCharacter.activeAbility.staticInPlace,
						GridSelectionStack.selectionType.RED, GridSelectionStack.selectionType.RED, clearHand, currentCharacter.activeAbility.canTargetDeepWater, limitGround, false);

				for (int i = 0; i < orderedCharacterList.size(); i++) {
					CharacterRenderer target = orderedCharacterList.get(i);
					if (target != null) {
						//-- INVULNERABLES AND THOSE THAT ALREADY DIED DON'T GET AFFECTED
						if (!target.stats.isInvulnerable() || currentCharacter.activeAbility.hitHidden) {
							if (!target.stats.isDead()) {
								if (!target.isImmuneToAbility(currentCharacter.activeAbility)) {
									GridSelectionStack.selectionType type = selectionStack.checkTargetGrid((int) target.getGridX(), (int) target.getGridY());

									// There is no NPC or automation bypass here; only squares
									// marked by the cone count. There is no enemy check either, so
									// allies inside the cone are hit.
									if (type == GridSelectionStack.selectionType.RED || type == GridSelectionStack.selectionType.GREEN) {
										if ((!target.getId().equals(currentCharacter.getId())) || (affectSelf)) {
											//-- LOW GROUND ABILITIES DON'T HIT WINGED FLYERS
											if (!(target.wingedFlying && currentCharacter.activeAbility.lowGround)) {
												defenderArray.add(target);
												checkForShockTravel(shockedDefenderArray, (int) target.getGridX(), (int) target.getGridY(), currentCharacter.activeAbility);
											}
										}
									}
								}
							}
						}
					}
				}
				// Clears the cone marks so they are not left in the stack after targeting.
				selectionStack.clear();
				break;
			}
			case 10: {
				//-- CHARGE: PULL THE TARGET SQUARE BACK TOWARDS THE CASTER UNTIL IT IS OPEN
				int attackX = currentCharacter.getAttackX();
				int attackY = currentCharacter.getAttackY();
				int stepX;
				int stepY;
				// Only one axis is stepped: X when caster and target share a row, otherwise Y.
				if ((int) currentCharacter.getGridY() == attackY) {
					stepX = (int) Math.signum(attackX - (int) currentCharacter.getGridX());
					stepY = 0;
				} else {
					stepY = (int) Math.signum(attackY - (int) currentCharacter.getGridY());
					stepX = 0;
				}
				Log.i("CombatActivity", "CHARGE: from " + (int) currentCharacter.getGridX() + "," + (int) currentCharacter.getGridY()
						+ " => " + attackX + "," + attackY + " dx=" + stepX + " dy=" + stepY);
				Boolean squareOk = !selectionStack.squareBlocked(attackX, attackY, attackX, attackY, ignoreLowGroundFlyers, true, true,
						false, currentUUID, false, true, true);
				// A target square next to the caster is always accepted, blocked or not.
				if (Math.abs((int) currentCharacter.getGridX() - attackX) + Math.abs((int) currentCharacter.getGridY() - attackY) == 1) {
					squareOk = true;
				}
				Log.i("CombatActivity", "is grid " + attackX + "," + attackY + " ok? " + squareOk);
				// Walks the target back one step at a time toward the caster until a square is
				// accepted. Example: caster 2,5 and target 6,5 with 6,5 blocked tries 5,5 and 4,5,
				// and always accepts 3,5 as adjacent.
				while (!squareOk && (attackX != (int) currentCharacter.getGridX() || attackY != (int) currentCharacter.getGridY())) {
					attackX -= stepX;
					attackY -= stepY;
					squareOk = !selectionStack.squareBlocked(attackX + stepX, attackY + stepY, stepX, stepY, ignoreLowGroundFlyers, true, true, false,
							currentUUID, false, true, true)
							|| attackX - stepX == (int) currentCharacter.getGridX() && attackY - stepY == (int) currentCharacter.getGridY();
					Log.i("CombatActivity", "is grid " + attackX + "," + attackY + " ok? " + squareOk);
				}
				// Walking back onto the caster's own square puts the target one step in front of
				// it.
				if (attackX == (int) currentCharacter.getGridX() && attackY == (int) currentCharacter.getGridY()) {
					attackX = (int) currentCharacter.getGridX() + stepX;
					attackY = (int) currentCharacter.getGridY() + stepY;
				}
				currentCharacter.setAttackX(attackX);
				currentCharacter.setAttackY(attackY);
				int chargeDistance = Math.abs(attackX - (int) currentCharacter.getGridX()) + Math.abs(attackY - (int) currentCharacter.getGridY());
				Log.i("CombatActivity", " ### Target set to ===> " + attackX + "," + attackY + " dist=" + chargeDistance);
				proceedWithoutDefenders = true;
				// Every character on the charge path is a defender, with no enemy check.
				// proceedWithoutDefenders lets a charge over empty ground still run.
				for (int step = 1; step <= chargeDistance; step++) {
					int checkX = (int) currentCharacter.getGridX() + step * stepX;
					int checkY = (int) currentCharacter.getGridY() + step * stepY;
					CharacterRenderer target = selectionStack.checkSquareForCharacter(checkX, checkY);
					if (target != null) {
						if ((!target.stats.isInvulnerable() || currentCharacter.activeAbility.hitHidden)
								&& !target.stats.isDead()
								&& !target.isImmuneToAbility(currentCharacter.activeAbility)) {
							Log.i("CombatActivity", "Added defender " + target.stats.getCharacterName() + " at " + checkX + "," + checkY);
							defenderArray.add(target);
						}
					} else {
						Log.i("CombatActivity", "no one at " + checkX + "," + checkY);
					}
				}
				break;
			}
			case 13: {
				//-- POINT-TO-POINT LINE
				effectsAdded = true;

				float sx = currentCharacter.getPreAttackX();
				float sy = currentCharacter.getPreAttackY();
				float dx = currentCharacter.getAttackX();
				float dy = currentCharacter.getAttackY();
				float steps;
				float xd2 = sx - dx;
				float yd2 = sy - dy;
				if (Math.abs(xd2) > Math.abs(yd2)) {
					steps = Math.abs(xd2);
				} else {
					steps = Math.abs(yd2);
				}
				steps *= 4; //-- TIMES BY FACTOR OF 4 TO ENSURE THAT EVEN A STRAIGHT VERTICAL/HORIZONTAL LINE HITS ALL GRID BOXES

				// Example: from 2,3 to 6,5 gives steps 16, addX 0.25 and addY 0.125. A zero-length
				// line gives steps 0, so only the start cell is sampled; float 0/0 does not throw.
				float addX = dx - sx;
				addX = addX / steps;
				float addY = dy - sy;
				addY = addY / steps;

				Log.i("CombatActivity", "Point-to-Point line from " + sx + "," + sy + " => " + dx + "," + dy + " mx=" + addX + " my=" + addY);

				// The half-cell offset samples from cell centres, so integer truncation gives the
				// cell the line is inside.
				sx += 0.5f;
				sy += 0.5f;
				dx += 0.5f;
				dy += 0.5f;

				Boolean stopNow = false;
				int lx = -1;
				int ly = -1;

				for (int hit = 0; hit <= steps; hit++) {
					if (stopNow) {break; }
					Log.i("CombatActivity", "  " + sx + ", " + sy);
					int locx = (int) (sx);
					double cx = sx - locx;
					// Samples within 0.1 of a cell edge are ignored, so a line grazing a corner
					// does not hit that cell.
					if (cx >= 0.1 && cx <= 0.9) {
						int locy = (int) (sy);
						double cy = sy - locy;
						if (cy >= 0.1 && cy <= 0.9) {
							// The last cell is remembered, so repeated samples inside one cell add
							// its occupant only once.
							if (locx != lx || locy != ly) {
								if (!stopNow) {
									CharacterRenderer target = selectionStack.checkSquareForCharacter(locx, locy);
									if (target != null) {
										GridSelectionStack.selectionType ttype = selectionStack.checkTargetGrid(locx, locy);
										if ((ttype == GridSelectionStack.selectionType.RED || ttype == GridSelectionStack.selectionType.GREEN)
												&& (!target.stats.isInvulnerable() || currentCharacter.activeAbility.hitHidden)
												&& !target.stats.isDead()
												&& !target.isImmuneToAbility(currentCharacter.activeAbility)
												//-- LOW GROUND ABILITIES DON'T HIT WINGED FLYERS
												&& !(currentCharacter.activeAbility.lowGround && target.wingedFlying)) {
											defenderArray.add(target);

											//-- DELAY THE DEFENDER'S ANIMATION BY ITS DISTANCE FROM THE CAST POINT
											float gdpd = (int) Math.abs(sx - currentCharacter.getPreAttackX()) + (int) Math.abs(sy - currentCharacter.getPreAttackY());
											// gdpd counts whole cells on each axis from the cast
											// point. A sample at 4.75,3.5 from 2,3 gives 2 + 0 =
											// 2, so that defender waits 2 × projectileDelay.
											if (currentCharacter.activeAbility.projectileDelay > 0) {
												target.animations.addAnimationPauseBeforeStarting(gdpd * currentCharacter.activeAbility.projectileDelay);
											}
											Log.i("CombatActivity", "added defender ... enemy " + target.stats.getCharacterName());
										}
									}
								}
								ly = locy;
								lx = locx;
							}
						}
					}
					sx += addX;
					sy += addY;

				}
				Log.i("CombatActivity", "ended at " + sx + ", " + sy);
				String use = currentCharacter.activeAbility.projectile;
				// A projectile name already starting with a bracketed tag is kept; otherwise it
				// gets "[B]". The effect is appended after ";".
				if (!use.equals("")) {if (!use.startsWith("[")) {use = "[B]" + use;}  }
				if (!currentCharacter.activeAbility.effect.equals("") ) {if (!use.equals("")) {use += ";"; } use +=  currentCharacter.activeAbility.effect;}

				// True when the line runs toward larger X (X dominant) or larger Y. Equal X and Y
				// spans are judged on Y.
				Boolean reverseSequence = false;
				if (Math.abs(currentCharacter.getAttackX() - currentCharacter.getPreAttackX()) > Math.abs(currentCharacter.getAttackY() - currentCharacter.getPreAttackY())) {
					if (currentCharacter.getAttackX() > currentCharacter.getPreAttackX()) {
						reverseSequence = true;
					}
				} else {
					if (currentCharacter.getAttackY() > currentCharacter.getPreAttackY()) {
						reverseSequence = true;
					}
				}

				activeEffects.addEffect(library, use, currentCharacter, true,
						1.0f, currentCharacter.getPreAttackX(), currentCharacter.getPreAttackY(), (int) dx, (int) dy,
						1.0f, 0.0f,
						pauseAction, currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies,
						affectAllies, affectSelf, currentCharacter.activeAbility, currentCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE,
						null, false, false, currentCharacter.activeAbility.defenderAnimation, "", false, 0.0f, objects, 0, 0, aoe, true, reverseSequence);
				break;
			}
		case 5:
		case 8: {
			if (currentCharacter.activeAbility.staticInPlace && !currentCharacter.activeAbility.autoTrigger) {
				// Keeps the effect segments before the first one starting "[O". Example:
				// "A;B;[O]x;C" gives "A;B". Setting ee to the length ends the loop.
				String stript[] = currentCharacter.activeAbility.effect.split(";");
				String effect = "";

				for (int ee=0; ee<stript.length; ee++) {
					if (stript[ee].startsWith("[O")) {
						ee = stript.length;
					} else {
						if (!effect.equals("")) {
							effect += ";";
						}
						effect += stript[ee];
					}
				}

				for (int i = 0; i < orderedCharacterList.size(); i++) {
					CharacterRenderer defender = orderedCharacterList.get(i);
					// Only characters standing exactly on the attack square are taken. Winged
					// flyers are skipped for low-ground abilities.
					if (defender != null
							&& (!defender.stats.isInvulnerable() || currentCharacter.activeAbility.hitHidden)
							&& !defender.stats.isDead()
							&& !defender.isImmuneToAbility(currentCharacter.activeAbility)
							&& (int) defender.getGridX() == currentCharacter.getAttackX()
							&& (int) defender.getGridY() == currentCharacter.getAttackY()
							&& (!defender.wingedFlying || !currentCharacter.activeAbility.lowGround)) {
						defenderArray.add(defender);
						checkForShockTravel(shockedDefenderArray, (int) defender.getGridX(), (int) defender.getGridY(), currentCharacter.activeAbility);
					}
				}
				// With nobody on the square, a non-support ability still marks the ground and
				// queues its effect with no defender. A support ability queues nothing here.
				if (defenderArray.size() == 0) {
					if (!currentCharacter.activeAbility.support) {
						effectsAdded = true;
						if (!projectileSound.equals("")) {
							library.playSound(projectileSound);
						}
						if (currentCharacter.activeAbility.baseFireDmg != 0) {
							burnSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(), currentCharacter);
						}
						if (currentCharacter.activeAbility.isBreakerType(currentCharacter)) {
							breakSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(), currentCharacter);
						}
						if (currentCharacter.activeAbility.wet) {
							wetSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(), currentCharacter);
						}
						activeEffects.addEffect(library, effect, null, true,
								1.0f, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), currentCharacter.getAttackX(), currentCharacter.getAttackY(),
								1.0f, 1.0f,
								false, currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies,
								affectAllies, affectSelf, currentCharacter.activeAbility, currentCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE,
								null, false, false, "", "", aoe);
					}
				} else {
					// When a character stands on the attack square, the ground breaks only if that
					// character's meleeResult is MISS and a 50-in-101 roll passes. An empty square
					// always breaks.
					if (currentCharacter.activeAbility.isBreakerType(currentCharacter)) {
						if (selectionStack.checkSquareForCharacter(currentCharacter.getAttackX(), currentCharacter.getAttackY()) != null) {
							if (selectionStack.checkSquareForCharacter(currentCharacter.getAttackX(), currentCharacter.getAttackY()).meleeResult
									== CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
								breakSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(), currentCharacter);
							}
						} else {
							breakSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(), currentCharacter);
						}
					}
					for (int i = 0; i < defenderArray.size(); i++) {
						CharacterRenderer defender = defenderArray.get(i);
						if (currentCharacter.activeAbility.baseFireDmg != 0) {
							burnSpot((int) defender.getGridX(), (int) defender.getGridY(), defender);
						}
						if (currentCharacter.activeAbility.wet) {
							wetSpot((int) defender.getGridX(), (int) defender.getGridY(), defender);
						}
						activeEffects.addEffect(library, effect, defender, true,
								1.0f, (int) defender.getGridX(), (int) defender.getGridY(), currentCharacter.getAttackX(), currentCharacter.getAttackY(),
								1.0f, 1.0f,
								false, currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies,
								affectAllies, affectSelf, currentCharacter.activeAbility, currentCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE,
								currentCharacter.activeAbility.moves ? defender : null,
								false, false, currentCharacter.activeAbility.defenderAnimation, currentCharacter.activeAbility.effectSound, aoe);
					}
				}
				break;
			} else {
				// Single-square target. Offense takes only enemies and other abilities only
				// non-enemies. dmgToAll takes anyone, the caster included.
				CharacterRenderer target = characters.getCharacter(currentCharacter.getAttackX(), currentCharacter.getAttackY());
				if (target != null) {
					if (target.stats.isInvulnerable() && !currentCharacter.activeAbility.hitHidden) {
						//
					} else if (target.stats.isDead()) {
						//
					} else if (target.isImmuneToAbility(currentCharacter.activeAbility)) {
						//
					} else {
						if (!currentCharacter.activeAbility.dmgToAll) {
							if (!currentCharacter.activeAbility.offense) {
								if (!currentCharacter.isMyEnemy(target)) {
									defenderArray.add(target);
									checkForShockTravel(shockedDefenderArray, (int) target.getGridX(), (int) target.getGridY(), currentCharacter.activeAbility);
								}
							} else {
								if (currentCharacter.isMyEnemy(target)) {
									defenderArray.add(target);
									checkForShockTravel(shockedDefenderArray, (int) target.getGridX(), (int) target.getGridY(), currentCharacter.activeAbility);
								}
							}
						} else {
							defenderArray.add(target);
							checkForShockTravel(shockedDefenderArray, (int) target.getGridX(), (int) target.getGridY(), currentCharacter.activeAbility);
							}
					}
				}
			}
			break;
         }
			case 7: {
				//-- PROJECTILE FROM THE CASTER TO THE TARGET SQUARE
				effectsAdded = true;
				String use = currentCharacter.activeAbility.projectile;
				// Unlike the line case, "[D]" is always prefixed, even to an already tagged name.
				if (!use.equals("")) {use = "[D]" + use;}
				if (!currentCharacter.activeAbility.effect.equals("") ) {if (!use.equals("")) {use += ";"; } use +=  currentCharacter.activeAbility.effect;}

				String gooseit = currentCharacter.activeAbility.getProjectileSound(currentCharacter);
				if (!gooseit.equals("")) {
					float pitcher = 1;
					if (currentCharacter.activeAbility.projectileAdjustPitch()) {pitcher=currentCharacter.voicePitchMod; }
					library.playSound(gooseit,1.0f,pitcher );
				}
				activeEffects.addEffect(library, use, null, true,
						1.0f, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), currentCharacter.getAttackX(), currentCharacter.getAttackY(),
						1.0f, 1.0f,
						false, currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies,
						affectAllies, affectSelf, currentCharacter.activeAbility, currentCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE,
						null, false, false, "", "", aoe);
				// The projectile effect carries the outcome, so there is no attack roll.
				// effectsAdded also skips startSpellEffect.
				calculateAttack = false;
				break;
			}
			case 14: {
				currentCharacter.getPreAttackX();
				currentCharacter.getPreAttackY();
				// This return comes before the cooldown and use are recorded, so an unenabled
				// ability costs nothing. A non-empty special falls through with no defenders and
				// no proceedWithoutDefenders.
				if (currentCharacter.activeAbility.special.equals("")) {
					addToHistoryLog("This is not currently enabled.");
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.NOTHING, animationTime);
					return;
				}
				break;
			}
			default :  {
				Log.i("CombatActivity", "hit default targetType handler: " + currentCharacter.activeAbility.targetingType);

				for (int i = 0; i < characters.getCharactersForCombat(currentCharacter.getAttackX(),currentCharacter.getAttackY()).size(); i++) {
					CharacterRenderer target = (CharacterRenderer) characters.getCharactersForCombat(currentCharacter.getAttackX(),currentCharacter.getAttackY()).get(i);

					// A SELF ability takes only the caster and skips the invulnerable, dead and
					// immunity checks.
					if (    currentCharacter.activeAbility.targetingType == Ability.targetingTypes.SELF ){
						if (currentCharacter.getId().equals(target.getId())) {
							Log.i("CombatActivity", "added defender ... SELF target " + target.stats.getCharacterName());
							defenderArray.add(target);
							checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
						}
					} else {
						if (target.stats.isInvulnerable() && !currentCharacter.activeAbility.hitHidden) {
							continue;
						}
						if (target.stats.isDead()) {
							continue;
						}
						if (target.isImmuneToAbility(currentCharacter.activeAbility)) {
							continue;
						}

						if (!currentCharacter.activeAbility.dmgToAll) {
							// With the nested tests taken together, this branch takes non-enemies
							// that are not charmed. Inside it, the charm test always holds, so
							// only affectAllies decides. Enemies, and charmed non-enemies, fall to
							// the affectEnemies branch.
							if (!currentCharacter.isMyEnemy(target) &&
									(currentCharacter.isMyEnemy(target) || !target.stats.isCharmed())) {
								if (((!currentCharacter.isMyEnemy(target)) ||
									    currentCharacter.isMyEnemy(target) && target.stats.isCharmed()) && affectAllies) {
									if (!currentCharacter.getId().equals(target.getId())) {
										Log.i("CombatActivity", "added defender ... ally " + target.stats.getCharacterName());
										defenderArray.add(target);
										checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
									} else if (affectSelf) {
										Log.i("CombatActivity", "added defender ... self " + target.stats.getCharacterName());
										defenderArray.add(target);
										checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
									}
								}
							} else if (affectEnemies) {
								Log.i("CombatActivity", "added defender ... enemy " + target.stats.getCharacterName());
								defenderArray.add(target);
								checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
							}

						} else {
							// A hit-everyone ability here always spares the caster, whatever its
							// range.
							if (!currentCharacter.getId().equals(target.getId())) {
								Log.i("CombatActivity", "added defender ... (dmgToAll=true) " + target.stats.getCharacterName());
								defenderArray.add(target);
								checkForShockTravel(shockedDefenderArray,(int) target.getGridX(), (int) target.getGridY(),currentCharacter.activeAbility);
							}
						}
					}
				}
				break;
			}
		}

		// Abilities missing from the caster's stats are added with 0, so the cooldown and use
		// calls below have an entry to update.
		if (currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID) == null) {
			currentCharacter.stats.addAbility(currentCharacter.activeAbility.UID,0);
		}

		currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID).setCooldownCounter(combatMode);
		currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID).useIt();

		Log.i("CombatActivity", "Setting cooldown for " +  currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID).getId() + " to " + currentCharacter.stats.getAbility(currentCharacter.activeAbility.UID).getCooldownCounter());
		Log.i("CombatActivity", "startSpell(): type=" + currentCharacter.activeAbility.targetingType + " numDefenders=" + defenderArray.size() + " attack=" + calculateAttack);
		if (!currentCharacter.activeAbility.casterEffect.equals("")) {
			activeEffects.addEffect(library, currentCharacter.activeAbility.casterEffect, currentCharacter, true,
					1.0f, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(),
					1.0f, 0.0f,
					pauseAction, currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor), false, false, true, currentCharacter.activeAbility,
					currentCharacter, CharacterRenderer.tapSelectionModes.NOTHING,
					null, false, true, "",  "", aoe);
		}


		if (currentCharacter.activeAbility.invisible) {
			currentCharacter.animations.setDefaultAnimationName("Invisible",true);
		}

		//-- SPECIAL ABILITY WHERE THE CASTER DIES JUST AFTER FIRING
		if (currentCharacter.activeAbility.special.equals("suicide")) {
			currentCharacter.kill();
		}

		//-- UNHIDE HIDDEN NPC IF USING revealHidden ABILITY
		if (currentCharacter.activeAbility.revealHidden && currentCharacter.hideMovementOrder) {
			 currentCharacter.hideMovementOrder = false;
			 prepareMovementOrder(true);
		}

		//-- DID THE CASTER DROP THEIR WEAPON?
		if (currentCharacter.activeAbility.special.contains("return_weapon")) {
			currentCharacter.activeAbility.dontReturnWeapon = false;
			currentCharacter.activeAbility.droppedWeapon = false;
			// 5 chances in 101 to drop the weapon. Both flags are reset first so an earlier drop
			// does not carry over.
			if (MathUtils.random(100) < 5) {
				currentCharacter.activeAbility.droppedWeapon = true;
				currentCharacter.activeAbility.dontReturnWeapon = true;
			}
		}
		currentCharacter.autoAbilityGoing = false;

		if (shockedDefenderArray.size() > 0) {
			Log.i("CombatActivity", "========== SHOCKED DEFENDERS ============");
		}
		// Marked after targeting, so a character can be both a direct defender and a collateral
		// shock target.
		for (int i=0; i<shockedDefenderArray.size(); i++) {
			CharacterRenderer offTarget = shockedDefenderArray.get(i);
			offTarget.defenderSecondaryShock = true;
			Log.i("CombatActivity", "  * " + offTarget.stats.getCharacterName() + " has been marked as a collateral shock target");
		}
		if (shockedDefenderArray.size() > 0) {
			Log.i("CombatActivity", "=========================================");
		}

		// With no defenders, an ability without proceedWithoutDefenders only casts. The use is
		// logged unless it is automatic or noReportUse. startSpellEffect gets an empty list unless
		// effects were already queued.
		if (defenderArray.size() <= 0 && !proceedWithoutDefenders) {
			currentCharacter.didLogPic = true;
			if (!currentCharacter.activeAbility.autoAfterMove) {
				//-- AUTOMATIC TRIGGER RUNS IN BACKGROUND -- NEVER MENTIONED IN CHAT BOX --/////
				if (!currentCharacter.activeAbility.noReportUse) {
					addToHistoryLog(pru);
				}
				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.SPELL_CASTING, animationTime);
			}
			if (!effectsAdded) {
				startSpellEffect(currentCharacter, defenderArray, false);
			}
		} else if (calculateAttack) {
			//---- PROCESS ATTACK ------------------------------
			currentCharacter.setMode(CharacterRenderer.tapSelectionModes.SPELL_ATTACKING, animationTime);
			centerScreen(currentCharacter, currentCharacter.getAttackX(), currentCharacter.getAttackY());

			// Blanket and charge reach here even with no defenders, because they set
			// proceedWithoutDefenders.
			startAttack(currentCharacter, currentCharacter.activeAbility, defenderArray, false, effectsAdded, false, null, 0.0f, "", blanketHits, blanketEffects);
		} else {
			// Automatic after-move abilities keep the caster's current mode.
			if (!currentCharacter.activeAbility.autoAfterMove) {
				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.SPELL_CASTING, animationTime);
			}
			if (!effectsAdded) {
				startSpellEffect(currentCharacter, defenderArray, false);
			}
		}

		//-- IF WE HIT (AUTOMATIC TRIGGER) AN AREA THAT CONTAINS A SPECIAL ATTACK BEFORE, LET THE ATTACK SHOW VISUALLY AS WELL
		if (!selectionStack.getMachineObjectCounter(currentCharacter.getAttackX(), currentCharacter.getAttackY()).equals("")) {
			handleSpecialAttack(currentCharacter, currentCharacter.getAttackX(), currentCharacter.getAttackY());
		}

	}

}
