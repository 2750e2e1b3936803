package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.HashMap;

/**
 * Per-character combat stats with the defense and elemental roll rules. The Boolean fields are
 * unboxed in conditions, so they must be set before those checks run or a NullPointerException is
 * thrown.
 */
public class CharacterStats implements KryoSerializable {

	public int level, intelligence, fortitude;

	public Monster.monsterTypes beingType;

	private String characterName;

	public float fireDamageMod, iceDamageMod, rangedDefenseMod,
			meleeDefenseMod, waterWalkMod, MTDefenseMod, magicDefenseMod;

	public float tempRangedDefenseMod, tempMeleeDefenseMod, tempDefenseMod,
			MTTempDefenseMod;

	public int rangedDefenseStatus, meleeDefenseStatus, defenseStatus;

	int MTDefenseStatus;

	private Boolean isDefending;

	public Monster.monsterTypes MTTempDefenseMonsterType, MTDefenseMonsterType;

	public Boolean flankImmunity, groupFlankImmunity;

	public Boolean spirit;

	public float flankMod;

	public float fireChance, iceChance, shockChance;

	public int flanked;

	private String characterId;

	public enum effectResults {
		HIT, MISS, RESIST
	}

	public float getDefenseSpell(Ability may, HashMap<String, Armor> armors,
			HistoryLogObject log, Boolean hasName, Boolean skipModifiers, CharacterRenderer aggressor, CharacterRenderer defender) {

		float d = 0f;
		String eq = "";
		String icon = "";

		d = getBaseDefenseSpell();
		eq = "Base=" + d;
		icon = (int) d + "";

		// Fortitude for human
		if (beingType == Monster.monsterTypes.HUMAN) {
			if (fortitude > 8) {
				float f = (fortitude - 8) * 3f;
				d = d + f;
				eq = eq + ", FOR=" + f;
				if (f != 0) {
					icon += " +" + (int)f + "[for_icon]";
				}
			}

		}
		// Intelligence
		if (intelligence > 8) {
			float f = (intelligence - 8) * 4f;
			d = d + f;
			eq = eq + ", INT=" + f;
			if (f != 0) {
				icon += " +" + (int)f + "[int_icon]";
			}
		}

		// All percentage modifiers are summed here and applied once at the multiply below. For
		// example, 0.2 displacing plus 0.5 blurred gives d * 1.7, not d * 1.2 * 1.5. A sum below
		// -1 turns d negative until the clamp near the end.
		float mods = magicDefenseMod;
		// temp boosts
		if (defenseStatus > 0) {
			mods += tempDefenseMod;
		}
		if (may != null) {
			// Ranged
			if (may.ranged) {
				// Ranged Defense modification
				if (rangedDefenseMod != 0) {
					mods += rangedDefenseMod;
				}
				if (rangedDefenseStatus > 0) {
					mods += tempRangedDefenseMod;
				}
			} else if (may.melee) {
				// Melee Defense modification
				if (meleeDefenseMod != 0) {
					mods += meleeDefenseMod;
				}
				if (meleeDefenseStatus > 0) {
					mods += tempMeleeDefenseMod;
				}
			}

		}

		// temporary monster type defense modifier
		if (!skipModifiers && MTTempDefenseMonsterType != Monster.monsterTypes.NONE
				&& aggressor != null) {
			if ((MTTempDefenseMonsterType == aggressor.stats.beingType && MTDefenseStatus > 0)) {
				mods += MTTempDefenseMod;
			}
		}
		// static monster defense modifier code
		if (MTDefenseMonsterType != Monster.monsterTypes.NONE
				&& aggressor != null) {
			if ((MTDefenseMonsterType == aggressor.stats.beingType && MTDefenseMod > 0)) {
				mods += MTDefenseMod;
			}
		}

		// TEMPORARY CONDITIONS BOOSTS TO ABILITIES
		if (!skipModifiers) {
			// Displacing Boost
			if (isDisplacing()) {
				mods += .2f;
			}
			
			// Blurred Boost (any physical damage attack)
			if (isBlurred()) {
				if (may == null
						|| may.physical
						|| may.melee
						|| may.ranged) {
					mods += .5f;
				}
			}
		}

		if (mods != 0) {
			d = (d * (1 + mods));
			eq = eq + ", MagicDefMod(x)=" + mods;
			if ((1 + mods) > 1) {
				icon += " +" + (int) (mods * 100) + "%[boost_icon]";
			} else {
				icon += " [Color:FF0000FF]"
						+ (int) (mods * 100) + "%[penalty_icon][]";
			}
		}

		// These steps use the d left by the previous step, so reordering them changes the result.
		// Invisibility and armor scale the already modified d, and defending then multiplies the
		// flat morale bonus as well.
		if (!skipModifiers) {
			// Invisibility boost
			if (isInvisible() && d > 0) {

				// Truncated, so d below 4 gains nothing. For example, d = 10 gains 2.
				int mod = (int) (.25f * d);
				if (mod > 0) {
					d = d + mod;
					icon += " +" + mod + "[invisible_icon][]";
				}
			}

			// Regular Armor Defense Modifiers
			int ad = (int) (getArmorDefenseMod(armors) * d);
			if (ad != 0) {
				d += ad;
				eq = eq + ", armor=" + ad;
				if (ad > 0) {
					icon += " +" + ad + "[armor_icon]";
				} else {
					icon += " [Color:FF0000FF]-" + Math.abs(ad)
							+ "[armor_icon][]";
				}
			}

			// Morale Effects
			int md = (int) getMoraleDefenseModifier();
			if (md != 0) {
				// Clamped to at least 1 so the icon tag is never morale0 or negative.
				int morale = (int) getMorale();
				if (morale < 1) {
					morale = 1;
				}
				d += md;
				if (md > 0) {
					icon += " +" + md + "[morale" + morale + "]";
				} else if (md < 0) {
					icon += " [Color:FF0000FF]" + md + "[morale" + morale
							+ "][]";
				}
			}

			// If user is defending, +50% for defense
			Boolean defendBypass = false;
			if (may != null) {
				defendBypass = may.defendBypass;
			}

			if (isDefending() && !defendBypass && d > 0) {
				d *= (1.5f);
				eq = eq + ", isDefending=x150%";
				icon += " x150%[block_icon]";
			}

		}

		// Check for non-harmful abilities
		if (may != null) {
			// Check for slow resist
			if (!may.doesHealthDamage()) {
				if (may.slowMod > 0 && getSlowResist() > 0) {
					int val = (int) (getSlowResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Slow Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_slow_icon]";
					}
				}
				// Check for weak resist
				if (may.weakMod > 0 && getWeakResist() > 0) {
					int val = (int) (getWeakResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Weak Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_weak_icon]";
					}
				}
				// Check for stun resist
				if (may.stunMod > 0 && getStunResist() > 0) {
					int val = (int) (getStunResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Stun Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_stun_icon]";
					}
				}
				// Check for blind resist
				if (may.blindMod > 0 && getBlindResist() > 0) {
					int val = (int) (getBlindResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Blind Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_blind_icon]";
					}
				}
				// Check for panic
				if (may.panicMod > 0 && getPanicResist() > 0) {
					int val = (int) (getPanicResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Panic Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_panic_icon]";
					}
				}
				// Check for sleep
				if (may.sleepMod > 0 && getSleepResist() > 0) {
					int val = (int) (getSleepResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Sleep Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_sleep_icon]";
					}
				}
				// Check for confuse
				if (may.confuseMod > 0 && getConfuseResist() > 0) {
					int val = (int) (getConfuseResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Confuse Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_confuse_icon]";
					}
				}
			}
		}

		if (!skipModifiers) {
			// Low Stamina Effect
			if (getStaminaPercent() < .50f && !spirit && d > 0) {
				if ((int) ((getStaminaPercent() - .5f) * 100) != 0) {

					d = d + (((getStaminaPercent() - .5f) * d));
					eq = eq + ", lowStamina= "
							+ (int) ((getStaminaPercent() - .5f) * 100) + "%";
					icon += " [Color:FF0000FF]"
							+ (int) ((getStaminaPercent() - .5f) * 100)
							+ "%[low_stamina_icon][]";
				}
			}

			// FLANKED / GROUP FLANKED
			// 10% defense penalty per flank
			// Flank immunity is a form of protection against this
			if (flanked > 0 && !flankImmunity && !groupFlankImmunity) {
				// Flat points, not a fraction of d. For example, 2 flanks give 20, and a flankMod
				// of -0.5 lowers that to 10. This can push d below zero.
				float penalty =(int) (flanked * 10);
				// Flank Mitigation
				// flankMod is effectiveness of any protections against flanking
				if (flankMod != 0) {
					penalty = (int) (penalty * (1 + flankMod));
				}
				icon += " [Color:FF0000FF]-" + (int) Math.abs(penalty)
						+ "[flanked_icon][]";
				d = d - (penalty);
			}

			// Blind Reduction
			if (isBlind() && d > 0) {
				float blind = (int) (d * .5f);
				d = d - blind;
				icon += " [Color:FF0000FF]-" + (int) Math.abs(blind)
						+ "[blind_icon][]";
			}

			// Wading Penalty
			// If within medium water, and not able to attack deep water, and not flying and not water walking,
			// take a 25 percent defense penalty, scaled by waterWalkMod.
			if (defender.inMediumWater && d > 0 && !defender.stats.canAttackDeepWater
					&& !defender.wingedFlying && !defender.stats.isWaterWalking()) {
				float penalty = ((int) (d * .25f * waterWalkMod));
				if (penalty != 0) {
					d = d - penalty;
					icon += " [Color:FF0000FF]-" + (int) penalty
							+ "[wade_icon][]";
				}
			}
			// If within deep water, and not able to attack deep water, and not flying and not water walking,
			// halved defense.
			if (defender.inDeepWater && d > 0 && !defender.stats.canAttackDeepWater
					&& !defender.wingedFlying && !defender.stats.isWaterWalking()) {
				float penalty = (int) (d * .5f);
				d = d - penalty;
				icon += " [Color:FF0000FF]-" + (int) penalty + "[swim_icon][]";
			}
			// Confused Reduction
			if (isConfused() && d > 0) {
				float confused = (int) (d * .25f);
				d = d - confused;
				icon += " [Color:FF0000FF]-" + (int) Math.abs(confused)
						+ "[confuse_icon][]";
			}
			// Slowed Reduction
			if (isSlowed() && d > 0) {
				float slowed = (int) (d * .25f);
				d = d - slowed;
				icon += " [Color:FF0000FF]-" + (int) Math.abs(slowed)
						+ "[slow_icon][]";
			}
			// Immobile Reduction
			if (isImmobile() && d > 0) {
				float immobile = (int) (d * .25f);
				d = d - immobile;
				icon += " [Color:FF0000FF]-" + (int) Math.abs(immobile)
						+ "[immobile_icon][]";
			}
		}

		// Penalties such as flanking can leave d negative. The shown value never goes below 0.
		if (d < 0) {
			d = 0;
		}

		String desc = "[magic_defense_icon]MGK DEF:" + (int) d;
		if (skipModifiers) {
			desc += " (" + icon + "[]) ";
		} else {
			// Applied after the clamp and only when modifiers are not skipped. The first matching
			// state sets both the zero and the icon. A paralyzed character who is also immobile
			// falls through to the later checks.
			if (isParalyzed() && !isImmobile()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [paralyzed_icon][] ";
				d = 0;
			} else if (isStunned()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [stun_icon][] ";
				d = 0;
			} else if (isSleeping()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [sleep_icon][] ";
				d = 0;
			} else if (isPanicked()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [panic_icon][] ";
				d = 0;
			} else if (isFrozen()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [frozen_icon][] ";
				d = 0;
			} else if (isDown()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [down_icon][] ";
				d = 0;
			} else {
				desc += " (" + icon + "[]) ";
			}
		}

		if (hasName) {
			desc = characterName + " " + desc;
		}
		if (log != null) {
			// Add id tag
			log.add("[id:" + characterId.replace("-", "") + "]" + desc);
		}

		Log.i("CharacterStats", "Magik Defense-" + characterName + " (" + d + ")" + " => "
				+ eq);

		return d;

	}

	public effectResults getRandomStaminaDamageChance(CharacterRenderer attacker, float accuracy, HistoryLogObject log,
			Library library) {
		int rand = 0;
		// Accuracy plus a base of 0.3, as a percentage
		float chance = (accuracy + .3f) * 100;
		String prefix = "";

		if (attacker != null) {
			prefix = "SP Damage (" + attacker.stats.getCharacterName() + "): [accuracy_icon]" + (int) chance;
		}

		rand = MathUtils.random(100);
		prefix += ": [chance_icon]" + rand + " ... ";
		if (rand <= chance * 1) {
			// Hit
			addToHistoryLog(log, prefix + "HIT!");
			return effectResults.HIT;
		} else if (rand < chance) {
			Log.i("CharacterStats", "resisted SP damage");
			// Resisted
			addToHistoryLog(log, prefix + "[Color:00A000FF]RESISTED[]!");
			if (attacker != null) {
				attacker.addNotification("RESIST", Notification.iconTypes.STAMINA);
			}
			return effectResults.RESIST;
		} else {
			addToHistoryLog(log, prefix + "miss.");
			Log.i("CharacterStats", "SP damage missed");
			return effectResults.MISS;
		}

	}

	public effectResults getRandomFireChance(CharacterRenderer defender, float accuracy, HistoryLogObject log,
			Library library) {
		int rand = 0;
		int resist = 0;

		if (defender != null) {
			resist = (int) (defender.stats.getFireResist() * 100);
		}

		// A null defender leaves resist at 0 and returns HIT before defender is dereferenced.
		// Values of 0 or below return without any log entry.
		if (resist <= 0) {
			return effectResults.HIT;
		} else if (resist >= 100) {
			Log.i("CharacterStats", "resisted FIRE");
			// Resisted
			addToHistoryLog(log, "[id:" + defender.getPlainId()
					+ "][resist_fire_icon]" + defender.getResistedMessage());
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("FIRE_RESIST"));
			return effectResults.RESIST;
		}

		// Truncated to a whole number before use as a fraction. Sums below 1 leave resist
		// unchanged, and 1 or more drops it to 0.
		float chance = (int) (accuracy + fireChance);
		if (fireChance > 0) {
			chance = chance + ((level - 1) * 0f);
		}

		int roll = MathUtils.random(100);

		int fullResist = resist;
		resist = resist - (int) (resist * chance);
		if (resist < 0) {
			resist = 0;
		}
		String prefix = "[id:" + defender.getPlainId() + "][resist_fire_icon]" + resist + "%";
		if (chance != 0) {
			prefix = prefix + "(" + fullResist + "-"
					+ (int) (chance * 100) + "%)";

		}
		// The roll only counts when some resistance is left
		if (resist > 0) {
			prefix += ": [chance_icon]" + roll + " ... ";
			rand = roll;
		}

		// The roll beats the remaining resist percentage. For example, with resist 30, rolls of 31
		// to 100 hit.
		if (rand > resist) {
			// Hit
			addToHistoryLog(log, prefix + "[Color:FF0000FF]NOT RESISTED[]!");
			return effectResults.HIT;
		} else {
			// Resisted
			addToHistoryLog(log, prefix + "[Color:00A000FF]RESISTED[]!");
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("FIRE_RESIST"));
			return effectResults.MISS;
		}

	}

	/**
	 * Stamina scaling happens before resistance. For example, a range of 10 to 20 at stamina 0.3
	 * becomes 8 to 16, and fire resist 0.25 then gives 6 to 12. The pick moves in 0.01 steps
	 * before round(..., 1).
	 */
	public float getRandomFireDamage(float min, float max, CharacterRenderer defender) {
		if (max <= 0) {
			return 0;
		}
		if (getStaminaPercent() < .50f && !spirit) {
			min = min + (((getStaminaPercent() - .5f) * min));
			max = max + (((getStaminaPercent() - .5f) * max));
		}

		// Fire Resist
		float fireResist = defender.stats.getFireResist();
		min = min - (fireResist * min);
		max = max - (fireResist * max);

		float rand = CharacterStats.round(
				min + (.01f * MathUtils.random((max - min) * 100)),
				1);

		return rand;
	}

	/**
	 * Display only. It applies fireDamageMod to the weapon's base plus temporary values, but not
	 * stamina or resist. For example, 4 to 8 with a mod of 0.5 gives "6-12".
	 */
	public String getFireDamageRange(Weapon weapon) {
		float min = (float) (weapon.baseFireDmg + weapon.tempBaseFireDmg);
		float max = (float) (weapon.maxFireDmg + weapon.tempMaxFireDmg);

		min = (min * (fireDamageMod + 1));
		max = (max * (fireDamageMod + 1));

		String s = String.valueOf((int) min);
		s += "-" + String.valueOf((int) max);
		return s;
	}

	/**
	 * Same rules as the fire check, using ice resistance and iceChance.
	 */
	public effectResults getRandomIceChance(CharacterRenderer defender, float accuracy, HistoryLogObject log,
			Library library) {
		int rand = 0;
		int resist = 0;

		if (defender != null) {
			resist = (int) (defender.stats.getIceResist() * 100);
		}

		// Values of 0 or below return without any log entry.
		if (resist <= 0) {
			// No resistance
			return effectResults.HIT;
		} else if (resist >= 100) {
			Log.i("CharacterStats", "resisted ICE");
			// Resisted
			addToHistoryLog(log, "[resist_ice_icon]" + defender.getResistedMessage());
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("ICE_RESIST"));
			return effectResults.RESIST;
		}

		float chance = (int) (accuracy + iceChance);
		if (iceChance > 0) {
			chance = chance + ((level - 1) * 0f);
		}

		int roll = MathUtils.random(100);

		int fullResist = resist;
		resist = resist - (int) (resist * chance);
		if (resist < 0) {
			resist = 0;
		}
		String prefix = "[id:" + defender.getPlainId() + "][resist_ice_icon]" + resist + "%";
		if (chance != 0) {
			prefix = prefix + "(" + fullResist + "-"
					+ (int) (chance * 100) + "%)";

		}
		// The roll only counts when some resistance is left
		if (resist > 0) {
			prefix += ": [chance_icon]" + roll + " ... ";
			rand = roll;
		}

		if (rand > resist) {
			// Hit
			addToHistoryLog(log, prefix + "[Color:FF0000FF]NOT RESISTED[]!");
			return effectResults.HIT;
		} else {
			// Resisted
			addToHistoryLog(log, prefix + "[Color:00A000FF]RESISTED[]!");
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("ICE_RESIST"));
			return effectResults.MISS;
		}

	}

	/**
	 * Same scaling as fire damage, using ice resistance.
	 */
	public float getRandomIceDamage(float min, float max, CharacterRenderer defender) {
		if (max <= 0) {
			return 0;
		}
		if (getStaminaPercent() < .50f && !spirit) {
			min = min + (((getStaminaPercent() - .5f) * min));
			max = max + (((getStaminaPercent() - .5f) * max));
		}

		float iceResist = defender.stats.getIceResist();
		min = min - (iceResist * min);
		max = max - (iceResist * max);
		float rand = CharacterStats.round(
				min + (.01f * MathUtils.random((max - min) * 100)),
				1);
		return rand;
	}

	/**
	 * Display only, with iceDamageMod applied as in the fire range.
	 */
	public String getIceDamageRange(Weapon weapon) {
		float min = (float) (weapon.baseIceDmg + weapon.tempBaseIceDmg);
		float max = (float) (weapon.maxIceDmg + weapon.tempMaxIceDmg);

		min = (min * (iceDamageMod + 1));
		max = (max * (iceDamageMod + 1));

		String s = String.valueOf((int) min);
		s += "-" + String.valueOf((int) max);
		return s;
	}

	public effectResults getRandomShockChance(CharacterRenderer defender, float accuracy, HistoryLogObject log,
			Library library) {
		int rand = 0;
		int resist = 0;
		if (defender != null) {
			Log.i("CharacterStats", "defender.stats.absorbsShock=" + defender.stats.absorbsShock());
		}
		if (defender != null) {
			resist = (int) (defender.stats.getShockResist() * 100);
		}

		// Zero resistance returns before absorbsShock is checked. An absorbing defender with
		// positive resistance always takes a HIT, never a resist roll.
		if (resist <= 0) {
			// No resistance
			return effectResults.HIT;
		} else if (defender.stats.absorbsShock()) {
			return effectResults.HIT;
		} else if (resist >= 100) {
			Log.i("CharacterStats", "resisted SHOCK");
			// Resisted
			addToHistoryLog(log, "[resist_shock_icon]" + defender.getResistedMessage());
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("SHOCK_RESIST"));
			return effectResults.RESIST;

		}

		float chance = (int) (accuracy + shockChance);
		if (shockChance > 0) {
			chance = chance + ((level - 1) * 0f);
		}

		int roll = MathUtils.random(100);

		int fullResist = resist;
		resist = resist - (int) (resist * chance);
		if (resist < 0) {
			resist = 0;
		}
		String prefix = "[id:" + defender.getPlainId() + "][resist_shock_icon]" + resist + "%";
		if (chance != 0) {
			prefix = prefix + "(" + fullResist + "-"
					+ (int) (chance * 100) + "%)";

		}
		// The roll only counts when some resistance is left
		if (resist > 0) {
			prefix += ": [chance_icon]" + roll + " ... ";
			rand = roll;
		}

		if (rand > resist) {
			// Hit
			addToHistoryLog(log, prefix + "[Color:FF0000FF]NOT RESISTED[]!");
			return effectResults.HIT;
		} else {
			// Resisted
			addToHistoryLog(log, prefix + "[Color:00A000FF]RESISTED[]!");
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("SHOCK_RESIST"));
			return effectResults.MISS;
		}

	}

	/**
	 * Same scaling as fire damage, except that an absorbing defender's resistance is not
	 * subtracted.
	 */
	public float getRandomShockDamage(float min, float max, CharacterRenderer defender) {
		if (max <= 0) {
			return 0;
		}
		if (getStaminaPercent() < .50f && !spirit) {
			min = min + (((getStaminaPercent() - .5f) * min));
			max = max + (((getStaminaPercent() - .5f) * max));
		}

		float shockResist = defender.stats.getShockResist();

		if (!defender.stats.absorbsShock()) {
			min = min - (shockResist * min);
			max = max - (shockResist * max);
		}

		float rand = CharacterStats.round(
				min + (.01f * MathUtils.random((max - min) * 100)),
				1);
		return rand;
	}



}
