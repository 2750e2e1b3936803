package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Combat screen state: the tiled map and its ground and surface layers, the surface tile id grid,
 * the radar, the selection stack and the list of running effects, all of which a spell effect may
 * change.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	private float animationTime;
	private CharacterRenderer currentCharacter;
	private TiledMap map;
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;
	private ObjectList objects;
	private RadarDrawer radar;
	private GridSelectionStack selectionStack;
	private int[][] surfaceIdGrid;
	private ActiveEffectsList activeEffects;
	Boolean combatMode;
	Library library;

	/**
	 * Starts the visual and terrain effects of renderer's active ability on the defenders in list.
	 * An empty list means the ability was aimed at a square rather than at characters. b is passed
	 * to the weapon when its hit sound is looked up.
	 */
	public void startSpellEffect(CharacterRenderer renderer, ArrayList<CharacterRenderer> list, Boolean b) {
		Log.i("CombatActivity", "startSpellEffect(): +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		Log.i("CombatActivity", "targetingType=" + renderer.activeAbility.targetingType);
		// These are locals, not constants: trueFlag is reassigned in the bridge-building branch,
		// where it decides whether a bridge tile is placed.
		Boolean falseFlag = false;
		Boolean trueFlag = true;
		Log.i("CombatActivity", "defenders: " + getFormattedNameString(list, falseFlag, trueFlag));
		// The id tag is added only the first time this renderer is logged; didLogPic then stays
		// true.
		String picTag = !renderer.didLogPic.booleanValue() ? "[id:" + renderer.getPlainId() + "]" : "";
		renderer.didLogPic = trueFlag;
		int abilityAOE = renderer.getAbilityAOE(renderer.activeAbility);
		String casterName = picTag + Library.toTitleCase(renderer.stats.getCharacterName());
		String abilityFactorString;
		int abilityFactor;
		if (renderer.activeAbility != null) {
			abilityFactorString = renderer.stats.getAbilityFactorString(renderer.activeAbility.UID);
			abilityFactor = renderer.stats.getAbilityFactor(renderer.activeAbility.UID);
		} else {
			abilityFactorString = "";
			abilityFactor = 0;
		}
		CharacterRenderer.tapSelectionModes modes = CharacterRenderer.tapSelectionModes.SPELL_DONE;
		// The first defender decides the blood variant for the whole effect; with no defenders it
		// is false.
		Boolean noBlood = list.size() > 0 ? list.get(0).stats.noBlood : falseFlag;
		String effect = renderer.activeAbility.getEffect(noBlood);
		// Falls back to the secondary slot when the primary is empty. With neither slot filled,
		// "@" stays in the effect unchanged.
		Weapon weaponForPrimarySlot = renderer.getWeaponForPrimarySlot();
		if (weaponForPrimarySlot == null) {
			weaponForPrimarySlot = renderer.getWeaponForSecondarySlot();
		}
		// "@" in the ability effect is replaced by the effect of the equipped weapon
		String spellEffect = weaponForPrimarySlot != null
				? effect.replace("@", weaponForPrimarySlot.getEffect(weaponForPrimarySlot.isRangedWeapon(), trueFlag))
				: effect;
		// With neither a projectile nor an effect there is nothing to animate, so the current
		// character goes straight to NOTHING.
		if (spellEffect.equals("") && renderer.activeAbility.projectile.equals("")) {
			Log.i("CombatActivity", "startSpellEffect(): No projectile or effect");
			currentCharacter.setMode(CharacterRenderer.tapSelectionModes.NOTHING, animationTime);
		} else {
			String projectileSound = renderer.activeAbility.getProjectileSound(renderer);
			// "@" in the projectile sound becomes the weapon's hit sound, the same substitution as
			// for the effect.
			if (weaponForPrimarySlot != null) {
				projectileSound = projectileSound.replace("@",
						weaponForPrimarySlot.getSoundEffect(Weapon.weaponActions.HIT, b));
			}
			Log.i("CombatActivity", "projSound=" + projectileSound);
			// Only abilities that ask for it take the caster's voice pitch; otherwise the pitch is
			// 1.
			float pitch = renderer.activeAbility.projectileAdjustPitch().booleanValue() ? renderer.voicePitchMod : 1.0F;
			if (!projectileSound.equals("")) {
				library.playSound(projectileSound, 1.0F, pitch);
			}
			String projectile = renderer.activeAbility.projectile;
			// Projectiles without a leading tag get "[D]". Example: projectile "fire" with effect
			// "[A]burn" gives "[D]fire;[A]burn". An effect alone stays as it is.
			if (!projectile.equals("") && !projectile.startsWith("[")) {
				projectile = "[D]" + projectile;
			}
			if (!spellEffect.equals("")) {
				if (!projectile.equals("")) {
					projectile = projectile + ";";
				}
				projectile = projectile + spellEffect;
			}
			// Any "[OT][D]" sequence in the combined string is collapsed to "[D]".
			String combinedEffect = projectile.replace("[OT][D]", "[D]");
			Boolean hasProjectile = !renderer.activeAbility.projectile.equals("");
			Boolean onlyEmpty = renderer.activeAbility.onlyEmpty;
			// number of animation steps, one per ";"-separated entry
			float animationCount = renderer.activeAbility.animation.length()
					- renderer.activeAbility.animation.replace(";", "").length() + 1.0F;
			// Abilities that fire automatically after a move play no animation steps. The
			// follow-up mode depends on whether a movement pattern is still pending.
			if (renderer.activeAbility.autoAfterMove) {
				if (!currentCharacter.getMovementPattern().equals("")) {
					modes = CharacterRenderer.tapSelectionModes.MOVING;
				} else {
					modes = CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT;
				}
				animationCount = 0.0F;
			}
			// Sets the offensive, beneficial and local flags. dmgToAll is always offensive and
			// beneficial, and is local only for ranged abilities that do health or non-physical
			// damage. Support and defense are beneficial and local. Other non-offense abilities
			// are beneficial only at range 0. Plain offense is offensive only.
			Boolean localEffect = renderer.activeAbility.baseRange == 0;
			Boolean offensiveEffect;
			Boolean beneficialEffect;
			if (renderer.activeAbility.dmgToAll) {
				if (!renderer.activeAbility.offense) {
					offensiveEffect = trueFlag;
					beneficialEffect = offensiveEffect;
				} else if (renderer.activeAbility.baseRange <= 0
						|| !renderer.activeAbility.doesHealthDamage() && !renderer.activeAbility.doesNonPhysicalDamage()) {
					offensiveEffect = trueFlag;
					beneficialEffect = offensiveEffect;
					localEffect = falseFlag;
				} else {
					offensiveEffect = trueFlag;
					beneficialEffect = offensiveEffect;
					localEffect = beneficialEffect;
				}
			} else if (!renderer.activeAbility.offense) {
				if (renderer.activeAbility.support || renderer.activeAbility.defense) {
					beneficialEffect = trueFlag;
					localEffect = beneficialEffect;
					offensiveEffect = falseFlag;
				} else if (renderer.activeAbility.baseRange != 0) {
					offensiveEffect = falseFlag;
					beneficialEffect = offensiveEffect;
				} else {
					beneficialEffect = trueFlag;
					offensiveEffect = falseFlag;
				}
			} else {
				offensiveEffect = trueFlag;
				beneficialEffect = falseFlag;
				localEffect = beneficialEffect;
			}
			// The history line is written only when there are defenders and the ability was not
			// triggered by a move.
			if (list.size() > 0 && !renderer.activeAbility.autoAfterMove) {
				String message;
				if (renderer.activeAbility.special.equals("affliction")) {
					message = casterName + " is afflicted with [Color:0000FFFF]" + renderer.activeAbility.name + "[]";
				} else if (renderer.activeAbility.special.contains("reportaffected")) {
					message = casterName + " is affected by [Color:0000FFFF]" + renderer.activeAbility.name + abilityFactorString
							+ "[]";
				} else {
					message = casterName + " uses [Color:0000FFFF]" + renderer.activeAbility.name + abilityFactorString + "[]";
				}
				String targetNames;
				// A single defender that is the caster is named reflexively ("itself" for
				// non-humans, him/herself for humans) instead of by name.
				if (list.size() == 1 && list.get(0).getId().equals(renderer.getId())) {
					if (list.get(0).stats.beingType != Monster.monsterTypes.HUMAN) {
						targetNames = "itself";
					} else {
						targetNames = renderer.stats.getGenderHimHer() + "self";
					}
				} else {
					targetNames = "";
				}
				if (targetNames.equals("")) {
					targetNames = getFormattedNameString(list, trueFlag, falseFlag);
				}
				// These three specials keep the message without the " on <targets>" suffix.
				if (renderer.activeAbility.special.equals("extinguish")) {
					message = "" + message;
				} else if (renderer.activeAbility.special.contains("noreportself")) {
					message = "" + message;
				} else if (renderer.activeAbility.special.contains("reportaffected")) {
					message = "" + message;
				} else if (!renderer.stats.getCharacterName().equals(targetNames)
						&& !renderer.activeAbility.special.equals("affliction")) {
					message = message + " on " + targetNames;
				}
				String logLine = message + " ... ";
				if (!renderer.activeAbility.noReportUse) {
					addToHistoryLog(logLine);
				}
			}
			// An "[A" effect without a projectile plays at the attack square only. The method
			// returns here, so the MOVING switch at the end never runs for it.
			if (renderer.activeAbility.projectile.equals("") && spellEffect.contains("[A")) {
				int attackX = renderer.getAttackX();
				int attackY = renderer.getAttackY();
				if (renderer.activeAbility.baseFireDmg != 0.0F) {
					burnSpot(attackX, attackY, renderer);
				}
				if (renderer.activeAbility.wet) {
					wetSpot(attackX, attackY, renderer);
				}
				if (renderer.activeAbility.isBreakerType(renderer)) {
					// With a character on the square, the spot breaks only when that character's
					// melee result was a MISS. MathUtils.random(100) returns 0..100 inclusive, so
					// the chance is 50 in 101. An empty square always breaks.
					if (selectionStack.checkSquareForCharacter(attackX, attackY) != null) {
						if (selectionStack.checkSquareForCharacter(attackX, attackY).meleeResult
								== CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
							breakSpot(attackX, attackY, renderer);
						}
					} else {
						breakSpot(attackX, attackY, renderer);
					}
				}
				activeEffects.addEffect(library, spellEffect, null, trueFlag, 1.0F, (int) renderer.getGridX(),
						(int) renderer.getGridY(), attackX, attackY, 1.0F, animationCount, hasProjectile,
						renderer.activeAbility.getRawDurationPeriod(combatMode, abilityFactor), offensiveEffect, beneficialEffect, localEffect,
						renderer.activeAbility, renderer, modes, null, falseFlag, falseFlag, "",
						renderer.activeAbility.getEffectSound(renderer.stats.gender), abilityAOE);
				return;
			}
			effects: {
				if (list.size() > 0) {
					CharacterRenderer movingCharacter = null;
					for (int i = 0; i < list.size(); i++) {
						CharacterRenderer defender = list.get(i);
						// Appends the ability UID, ";"-separated. Example: "" becomes "12", and
						// "12" becomes "12;34".
						if (!defender.oncePerTurnTracker.equals("")) {
							defender.oncePerTurnTracker = defender.oncePerTurnTracker + ";";
						}
						defender.oncePerTurnTracker = defender.oncePerTurnTracker + renderer.activeAbility.UID;
						// With several defenders, the last one in the list ends up as the moving
						// character.
						if (renderer.activeAbility.moves) {
							movingCharacter = defender;
						}
						defender.defenderAffliction = trueFlag;
						// The caster does not play the defender animation on itself unless the
						// ability is badForEnemies.
						if (!renderer.activeAbility.defenderAnimation.equals("")
								&& (!renderer.getId().equals(defender.getId()) || renderer.activeAbility.badForEnemies)) {
							String defenderAnimation = renderer.activeAbility.getDefenderAnimation(-1, renderer,
									defender);
							defender.animations.setCurrentAnimation(defenderAnimation, "", 0.0F);
						}
						switch (renderer.activeAbility.targetingType) {
							case AOE:
								activeEffects.addEffect(library, combinedEffect, defender, trueFlag, 1.0F, (int) renderer.getGridX(),
										(int) renderer.getGridY(), (int) defender.getGridX(),
										(int) defender.getGridY(), 1.0F, animationCount, hasProjectile,
										renderer.activeAbility.getRawDurationPeriod(combatMode, abilityFactor),
										Boolean.valueOf(offensiveEffect.booleanValue() && !onlyEmpty.booleanValue()),
										Boolean.valueOf(beneficialEffect.booleanValue() && !onlyEmpty.booleanValue()),
										Boolean.valueOf(localEffect.booleanValue() && !onlyEmpty.booleanValue()),
										renderer.activeAbility, renderer, modes, movingCharacter, falseFlag, falseFlag, "", "", abilityAOE);
								break;
							case AOE_RANGED:
								activeEffects.addEffect(library, combinedEffect, defender, trueFlag, 1.0F, (int) renderer.getGridX(),
										(int) renderer.getGridY(), (int) defender.getGridX(),
										(int) defender.getGridY(), 1.0F, animationCount, hasProjectile,
										renderer.activeAbility.getRawDurationPeriod(combatMode, abilityFactor),
										Boolean.valueOf(offensiveEffect.booleanValue() && !onlyEmpty.booleanValue()),
										Boolean.valueOf(beneficialEffect.booleanValue() && !onlyEmpty.booleanValue()),
										Boolean.valueOf(localEffect.booleanValue() && !onlyEmpty.booleanValue()),
										renderer.activeAbility, renderer, modes, movingCharacter, falseFlag, falseFlag, "", "", abilityAOE);
								break;
							case LINEAR:
							case TARGETED_NO_LOS:
							case DIRECT_RANGED_LOS:
								// This inner loop runs once per outer defender and covers every
								// target each time. Three defenders therefore give nine effects.
								for (int j = 0; j < list.size(); j++) {
									CharacterRenderer target = list.get(j);
									target.defenderAffliction = trueFlag;
									activeEffects.addEffect(library, combinedEffect, target, trueFlag, 1.0F, (int) renderer.getGridX(),
											(int) renderer.getGridY(), (int) target.getGridX(),
											(int) target.getGridY(), 1.0F, animationCount, hasProjectile,
											currentCharacter.activeAbility.getRawDurationPeriod(combatMode,
											abilityFactor),
											Boolean.valueOf(offensiveEffect.booleanValue() && !onlyEmpty.booleanValue()),
											Boolean.valueOf(beneficialEffect.booleanValue() && !onlyEmpty.booleanValue()),
											Boolean.valueOf(localEffect.booleanValue() && !onlyEmpty.booleanValue()),
											renderer.activeAbility, renderer, modes, movingCharacter, falseFlag, falseFlag, "", "",
											abilityAOE);
								}
								break;
							// This adds the effect on currentCharacter once for every defender in
							// the outer loop.
							case SELF:
								renderer.defenderAffliction = trueFlag;
								if (renderer.activeAbility.moves) {
									movingCharacter = currentCharacter;
								}
								if (renderer.activeAbility.baseFireDmg != 0.0F) {
									burnSpot((int) renderer.getGridX(), (int) renderer.getGridY(), renderer);
								}
								if (renderer.activeAbility.wet) {
									wetSpot((int) renderer.getGridX(), (int) renderer.getGridY(), renderer);
								}
								if (renderer.activeAbility.isBreakerType(renderer)) {
									breakSpot((int) renderer.getGridX(), (int) renderer.getGridY(), renderer);
								}
								activeEffects.addEffect(library, combinedEffect, currentCharacter, trueFlag, 1.0F,
										(int) renderer.getGridX(), (int) renderer.getGridY(),
										(int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), 1.0F, animationCount,
										hasProjectile,
										currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor),
										Boolean.valueOf(offensiveEffect.booleanValue() && !onlyEmpty.booleanValue()),
										Boolean.valueOf(beneficialEffect.booleanValue() && !onlyEmpty.booleanValue()),
										Boolean.valueOf(localEffect.booleanValue() && !onlyEmpty.booleanValue()),
										renderer.activeAbility, renderer, modes, movingCharacter, falseFlag, falseFlag, "", "", abilityAOE);
								break;
							default:
								Log.i("CombatActivity",
										"startSpellEffect(): Unhandled active effect animation for "
										+ renderer.activeAbility.targetingType);
								break;
						}
					}
				} else {
					boolean allowLocal = true;
					switch (renderer.activeAbility.targetingType) {
						case AOE:
							// AOE with no defenders adds no effect and only moves the caster on to
							// the next mode.
							renderer.setMode(modes, 0.0F);
							break effects;
						case AOE_RANGED:
							activeEffects.addEffect(library, combinedEffect, null, falseFlag, 1.0F, (int) renderer.getGridX(),
									(int) renderer.getGridY(), renderer.getAttackX(), renderer.getAttackY(), 1.0F, animationCount,
									hasProjectile, renderer.activeAbility.getRawDurationPeriod(combatMode, abilityFactor),
									Boolean.valueOf(offensiveEffect.booleanValue() && !onlyEmpty.booleanValue()),
									Boolean.valueOf(beneficialEffect.booleanValue() && !onlyEmpty.booleanValue()),
									Boolean.valueOf(localEffect.booleanValue() && !onlyEmpty.booleanValue()),
									renderer.activeAbility, renderer, modes, null, falseFlag, falseFlag, "", "", abilityAOE);
							break effects;
						case LINEAR:
							{
								// Unit direction from the caster to the attack square. Example:
								// caster (2,2) to (5,4) gives h=1 and v=1; being diagonal,
								// crossStep=-1 and horizontal=1. Caster (2,2) to (5,2) gives
								// crossStep=0 and horizontal=1.
								int horizontal = (int) Math.signum(renderer.getAttackX() - (int) renderer.getGridX());
								int vertical = (int) Math.signum(renderer.getAttackY() - (int) renderer.getGridY());
								int crossStep;
								if (horizontal != 0 && vertical != 0) {
									crossStep = -horizontal;
									horizontal = vertical;
								} else {
									crossStep = vertical;
								}
								activeEffects.createStaticLinear(library, combinedEffect, renderer.getAttackX(),
										renderer.getAttackY(), crossStep, horizontal, (int) Math.abs(renderer.activeAbility.coneSpread),
										currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor),
										1.0F, offensiveEffect && !onlyEmpty, beneficialEffect && !onlyEmpty, localEffect && !onlyEmpty,
										renderer.activeAbility, currentCharacter,
										CharacterRenderer.tapSelectionModes.SPELL_DONE, null, objects, abilityAOE);
								break effects;
							}
						case TARGETED_NO_LOS:
							break;
						case SELECT_POSITION:
							{
								int preAttackX = currentCharacter.getPreAttackX();
								int preAttackY = currentCharacter.getPreAttackY();
								// Negative pre-attack coordinates mean positioning was cancelled,
								// and the else branch logs that.
								if (preAttackX >= 0 && preAttackY >= 0 && preAttackX <= mapLayerSurface.getWidth()
										&& preAttackY <= mapLayerSurface.getHeight()) {
									if (currentCharacter.activeAbility.special.equals("")) {
										addToHistoryLog("This is not currently enabled.");
									} else if (currentCharacter.activeAbility.special.startsWith("build_bridge")) {
										Log.i("CombatActivity",
												"chopping down tree/bush at " + preAttackX + ", " + preAttackY);
										Boolean isRock;
										if (currentCharacter.activeAbility.special.contains("rock")) {
											isRock = trueFlag;
										} else {
											isRock = falseFlag;
										}
										String cellTileSet = selectionStack.getCellTileSet(mapLayerSurface, preAttackX,
												preAttackY);
										selectionStack.getCellTileType(mapLayerSurface, preAttackX, preAttackY);
										selectionStack.getCellTileDir(mapLayerSurface, preAttackX, preAttackY);
										Boolean isBush = cellTileSet.equals("bush_tiles") ? trueFlag : falseFlag;
										float staminaCost = currentCharacter.activeAbility.getStaminaCost(currentCharacter,
												abilityFactor);
										// The second amount is a third of the cost. Example: cost
										// 30 gives 9.9.
										currentCharacter.stats.reduceStamina(staminaCost, 0.33F * staminaCost);
										String buildEffect = currentCharacter.activeAbility.effect;
										activeEffects.addEffect(library, buildEffect, currentCharacter, trueFlag, 1.0F,
												preAttackX, preAttackY, preAttackX, preAttackY, 1.0F, 0.0F, trueFlag, 1, falseFlag,
												falseFlag, falseFlag, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null,
												falseFlag, falseFlag, "", "", -1);
										currentCharacter.animations.setCurrentAnimation(currentCharacter.activeAbility.animation,
												"", 0.0F);
										// leave a stump (or nothing, for rocks) where the source was
										String mapTileIdChoices = library.getMapTileIdChoices("rock_tiles", "",
												"cut_stump", "", "", "");
										if (isRock) {
											mapTileIdChoices = "0";
										}
										Log.i("CombatActivity", "stump choices=" + mapTileIdChoices);
										int randomChoiceInt = library.getRandomChoiceInt(mapTileIdChoices);
										// surfaceIdGrid, the layer cell, the renderer tile, the
										// grid blockers and the radar are all updated for the same
										// square. Updating only some of them leaves the others
										// showing the old tile.
										surfaceIdGrid[preAttackX][preAttackY] = randomChoiceInt;
										TiledMapTileLayer.Cell cell = mapLayerSurface.getCell(preAttackX, preAttackY);
										// An empty tiled cell reads back as null, so a new cell is
										// created before a tile is set on it.
										if (cell == null) {
											cell = new TiledMapTileLayer.Cell();
										}
										cell.setTile(map.getTileSets().getTile(randomChoiceInt));
										mapLayerSurface.setCell(preAttackX, preAttackY, cell);
										library.getRenderer()
												.setSurfaceTile(preAttackX, preAttackY, randomChoiceInt, false);
										selectionStack.updateGridBlockers(preAttackX, preAttackY);
										radar.updateMapPiece(preAttackX, preAttackY, false);
										int attackX = currentCharacter.getAttackX();
										int attackY = currentCharacter.getAttackY();
										String targetTileSet = selectionStack.getCellTileSet(mapLayerGround, attackX,
												attackY);
										String targetTileType = selectionStack.getCellTileType(mapLayerGround, attackX,
												attackY);
										String targetTileDir = selectionStack.getCellTileDir(mapLayerGround, attackX,
												attackY);
										String bridgeChoices;
										if (targetTileSet.equals("water_tiles")) {
											if (!targetTileType.equals("channel")) {
												addToHistoryLog(isRock.booleanValue()
														? "The rocks have sunk. If you're trying to build a bridge, it can only be done over rivers or lava."
														: "The tree trunk has sunk. If you're trying to build a bridge, it can only be done over rivers.");
											} else {
												// The bridge is placed only when the target is a
												// water "channel" and the cut tile did not come from
												// "bush_tiles". In every other case trueFlag stays
												// true and no bridge tile is written.
												trueFlag = isBush;
											}
											if (isRock) {
												bridgeChoices = library.getMapTileIdChoices("water_tiles", "",
														"channel_rocks", "ew", "", "");
											} else {
												bridgeChoices = library.getMapTileIdChoices("object_tiles1",
														"green", "fallen_tree", "ns", "", "");
											}
											// A target channel whose direction contains "n" flips
											// the orientation: "ns" rocks, or an "ew" trunk.
											if (targetTileDir.contains("n")) {
												if (isRock) {
													bridgeChoices = library.getMapTileIdChoices("water_tiles", "",
															"channel_rocks", "ns", "", "");
												} else {
													bridgeChoices = library.getMapTileIdChoices("object_tiles1",
															"green", "fallen_tree", "ew", "", "");
												}
											}
											Log.i("CombatActivity", "treeTrunk choices=" + bridgeChoices);
										} else {
											bridgeChoices = isRock.booleanValue()
													? library.getMapTileIdChoices("water_tiles", "", "channel_rocks",
													"ew", "", "")
													: library.getMapTileIdChoices("object_tiles1", "green",
													"fallen_tree", "ns", "", "");
											if (!getFlipToTarget(attackX, attackY, currentCharacter.getAttackX(),
													currentCharacter.getAttackY())) {
												if (isRock) {
													bridgeChoices = library.getMapTileIdChoices("water_tiles", "",
															"channel_rocks", "ns", "", "");
												} else {
													bridgeChoices = library.getMapTileIdChoices("object_tiles1",
															"green", "fallen_tree", "ew", "", "");
												}
											}
										}
										if (!trueFlag) {
											int bridgeTileId = library.getRandomChoiceInt(bridgeChoices);
											surfaceIdGrid[attackX][attackY] = bridgeTileId;
											TiledMapTileLayer.Cell bridgeCell = mapLayerSurface.getCell(attackX, attackY);
											if (bridgeCell == null) {
												bridgeCell = new TiledMapTileLayer.Cell();
											}
											bridgeCell.setTile(map.getTileSets().getTile(bridgeTileId));
											mapLayerSurface.setCell(attackX, attackY, bridgeCell);
											library.getRenderer()
													.setSurfaceTile(attackX, attackY, bridgeTileId, false);
											selectionStack.updateGridBlockers(attackX, attackY);
											radar.updateMapPiece(attackX, attackY, false);
										}
										if (isRock) {
											String speech = currentCharacter.stats.getCharacterName() + " says ";
											// MathUtils.random(5) returns 0..5 inclusive, so each
											// of the six lines has a 1 in 6 chance.
											int random = MathUtils.random(5);
											addToHistoryLog(random == 0 ? speech + "'That's one less rock in the world.'"
													: random == 1 ? speech + "'It's so great to blow stuff up!'"
													: random == 2 ? speech + "'Me: 1. Rocks: 0.'"
													: random == 3 ? speech + "'What a blast!'"
													: random == 4
													? speech
													+ "'Should I be enjoying that as much as I do? Of course I should!'"
													: speech + "'Might have used a bit too much explosive in that one.'");
										}
									}
								} else {
									Log.i("CombatActivity", "startSpellEffect(): cancelled positioning");
								}
								// Positioning always ends in WAITING, whether the build ran, was
								// not enabled, or was cancelled.
								currentCharacter.setMode(CharacterRenderer.tapSelectionModes.WAITING, animationTime);
								break effects;
							}
						case DIRECT_RANGED_LOS:
							break;
						case SELF:
							{
								renderer.defenderAffliction = trueFlag;
								CharacterRenderer movingCharacter = renderer.activeAbility.moves.booleanValue()
										? currentCharacter : null;
								if (currentCharacter.activeAbility.baseFireDmg != 0.0F) {
									burnSpot((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(),
											renderer);
								}
								if (currentCharacter.activeAbility.wet) {
									wetSpot((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(),
											currentCharacter);
								}
								if (currentCharacter.activeAbility.isBreakerType(currentCharacter)) {
									breakSpot((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(),
											renderer);
								}
								activeEffects.addEffect(library, combinedEffect, currentCharacter, trueFlag, 1.0F,
										(int) renderer.getGridX(), (int) renderer.getGridY(),
										(int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), 1.0F, animationCount,
										hasProjectile,
										currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor),
										Boolean.valueOf(offensiveEffect.booleanValue() && !onlyEmpty.booleanValue()),
										Boolean.valueOf(beneficialEffect.booleanValue() && !onlyEmpty.booleanValue()),
										Boolean.valueOf(localEffect.booleanValue() && !onlyEmpty.booleanValue()),
										renderer.activeAbility, renderer, modes, movingCharacter, falseFlag, falseFlag, "", "", abilityAOE);
								break effects;
							}
						default:
							Log.i("CombatActivity",
									"startSpellEffect(): Unhandled active effect animation for "
									+ renderer.activeAbility.targetingType);
							activeEffects.addEffect(library, combinedEffect, null, falseFlag, 1.0F, (int) renderer.getGridX(),
									(int) renderer.getGridY(), renderer.getAttackX(), renderer.getAttackY(), 1.0F, animationCount,
									hasProjectile, currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor),
									Boolean.valueOf(offensiveEffect.booleanValue() && !onlyEmpty.booleanValue()),
									Boolean.valueOf(beneficialEffect.booleanValue() && !onlyEmpty.booleanValue()),
									Boolean.valueOf(!localEffect.booleanValue() || onlyEmpty.booleanValue() ? false : allowLocal),
									renderer.activeAbility, renderer, modes, null, falseFlag, falseFlag, "", "", abilityAOE);
							if (renderer.activeAbility.baseFireDmg != 0.0F) {
								burnSpot(renderer.getAttackX(), renderer.getAttackY(), renderer);
							}
							if (renderer.activeAbility.wet) {
								wetSpot(renderer.getAttackX(), renderer.getAttackY(), renderer);
							}
							if (renderer.activeAbility.isBreakerType(renderer)) {
								if (selectionStack.checkSquareForCharacter(currentCharacter.getAttackX(),
										currentCharacter.getAttackY()) != null) {
									if (selectionStack.checkSquareForCharacter(currentCharacter.getAttackX(),
											currentCharacter.getAttackY()).meleeResult
											== CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
										breakSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(),
												renderer);
									}
								} else {
									breakSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(), renderer);
								}
							}
							break effects;
					}
					// TARGETED_NO_LOS and DIRECT_RANGED_LOS without defenders
					int attackX = renderer.getAttackX();
					int attackY = renderer.getAttackY();
					if (!renderer.activeAbility.projectile.equals("") || spellEffect.startsWith("[L]")) {
						attackX = (int) renderer.getGridX();
						attackY = (int) renderer.getGridY();
					}
					if (renderer.activeAbility.baseFireDmg != 0.0F) {
						burnSpot(renderer.getAttackX(), renderer.getAttackY(), renderer);
					}
					if (renderer.activeAbility.wet) {
						wetSpot(renderer.getAttackX(), renderer.getAttackY(), renderer);
					}
					if (renderer.activeAbility.isBreakerType(renderer)) {
						if (selectionStack.checkSquareForCharacter(currentCharacter.getAttackX(),
								currentCharacter.getAttackY()) != null) {
							if (selectionStack.checkSquareForCharacter(currentCharacter.getAttackX(),
									currentCharacter.getAttackY()).meleeResult == CharacterRenderer.meleeResults.MISS
									&& MathUtils.random(100) < 50) {
								breakSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(), renderer);
							}
						} else {
							breakSpot(currentCharacter.getAttackX(), currentCharacter.getAttackY(), renderer);
						}
					}
					activeEffects.addEffect(library, combinedEffect, null, falseFlag, 1.0F, attackX, attackY, renderer.getAttackX(),
							renderer.getAttackY(), 1.0F, animationCount, hasProjectile,
							currentCharacter.activeAbility.getRawDurationPeriod(combatMode, abilityFactor),
							Boolean.valueOf(offensiveEffect.booleanValue() && !onlyEmpty.booleanValue()),
							Boolean.valueOf(beneficialEffect.booleanValue() && !onlyEmpty.booleanValue()),
							Boolean.valueOf(localEffect.booleanValue() && !onlyEmpty.booleanValue()), renderer.activeAbility,
							renderer, modes, null, falseFlag, falseFlag, "", "", abilityAOE);
				}
			}
			// In combat, auto-after-move abilities return the current character to MOVING once the
			// effects are queued. Paths that returned earlier skip this.
			if (currentCharacter.activeAbility.autoAfterMove && combatMode) {
				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.MOVING, 0.0F);
			}
		}
	}
}
