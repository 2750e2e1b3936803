package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

public class CharacterStats implements KryoSerializable {


	public enum classTypes {FIGHTER, PALADIN, MAGE, CLERIC, RANGER, ROGUE, DRUID, ALCHEMIST, MONSTER, OTHER, UNSPECIFIED, NONE}

	public classTypes classType = classTypes.MONSTER;
	public int level;
	public Monster.monsterTypes beingType;

	public int constitution;
	public int intelligence;
	public int dexterity;
	public int charisma;
	public int fortitude;

	public float fireResistMod;
	public float iceResistMod;
	public float shockResistMod;
	public float poisonResistMod;
	public float bleedResistMod;
	public float slowResistMod;
	public float weakResistMod;
	public float stunResistMod;
	public float blindResistMod;
	public float panicResistMod;
	public float sleepResistMod;
	public float confuseResistMod;
	public float knockdownResistMod;
	public float physicalResistMod;
	public float magicResistMod;
	public float diseaseResistMod;
	public float generalResistMod;
	public float charmResistMod;
	public float naturalCharmResist;
	public float psychicResistMod;
	public float holyResistMod;
	public float necroticResistMod;

	/**
	 * Temporary mods are added on top of the base mods by the getters. Each getter clamps its
	 * total to -1..1, and a negative total marks the target as susceptible.
	 */
	public float tempFireResistMod;
	public float tempIceResistMod;
	public float tempShockResistMod;
	public float tempPoisonResistMod;
	public float tempElementalResistMod;
	public float tempBleedResistMod;
	public float tempSlowResistMod;
	public float tempWeakResistMod;
	public float tempStunResistMod;
	public float tempBlindResistMod;
	public float tempPanicResistMod;
	public float tempSleepResistMod;
	public float tempConfuseResistMod;
	public float tempAllEffectsResistMod;
	public float tempKnockdownResistMod;
	public float tempPhysicalResistMod;
	public float tempMagicResistMod;
	public float tempDiseaseResistMod;
	public float tempCharmResistMod;
	public float tempPsychicResistMod;
	public float tempHolyResistMod;
	public float tempNecroticResistMod;

	public int poisonStatus; //0-8
	public int bleedStatus;
	public int slowStatus;
	public int weakStatus;
	public int stunStatus;
	public int blindStatus;
	public int paralysisImmunityStatus;
	public float naturalParalysisResist;

	public int absorbToWeaponStatus;
	public float tempAbsorbToWeaponMod;
	public String tempAbsorbsToWeapon;

	//Average effect strength over the stacked bleed / poison status
	public float bleedEffect;
	public float poisonEffect;

	/**
	 * No resistance is applied here, so success means a 0..100 roll at or below base + accuracy. A
	 * zero baseChance returns before logging, even when accuracyModifier is positive.
	 */
	public Boolean getRandomSilent(float baseChance, float accuracyModifier, CharacterRenderer attacker, float statValue, HistoryLogObject hlo, Library lib) {
		if(baseChance == 0) { return false; }
		String debugMessage = "";

		float resistModifier = 0;
		float resistPercent = 0;
		float modifiedChance = baseChance + accuracyModifier;
		float success = MathUtils.random(100f);
		float requiredChance = (1 - resistModifier) * modifiedChance;

		debugMessage = "[id:" + attacker.getPlainId() + "]";
		debugMessage += "[no_magik_icon]: ";
		debugMessage += "[accuracy_icon]" + (int)modifiedChance;
		if(accuracyModifier != 0) {
			debugMessage += " (" + (int)baseChance + " + " + (int)accuracyModifier + "[boost_icon])";
		}
		debugMessage += ": [chance_icon]" + (int)success + " ... ";

		Log.i("CharacterStats", "Mute Magik: chance (" + modifiedChance + "), resist (" + resistPercent + ") ...  <" + requiredChance + "? Rolled " + success);
		if(success <= requiredChance) {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(true));
			return true;
		} else {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(false));
			Log.i("CharacterStats", "Mute Magik" + " missed");
			return false;
		}
	}

	/**
	 * Resistance is read from the stats of the character passed as attacker, not from this object.
	 * A resist of 1 or more skips the roll and always fails. Otherwise the roll succeeds when a
	 * 0..100 roll is at most (1 - resist) * (base + accuracy). Example: 40 + 10 with resist 0.2
	 * needs 40 or less, and with resist -0.5 needs 75 or less.
	 */
	public Boolean getRandomParalyze(float baseChance, float accuracyModifier, CharacterRenderer attacker, float statValue, HistoryLogObject hlo, Library lib, Boolean bindInsteadOfParalyze) {
		if(baseChance == 0) { return false; }
		String debugMessage = "";
		String debugString = "Paralyzed";
		if(bindInsteadOfParalyze) {
			debugString = "Immobile";
		}

		// The notification enum name is built from debugString as PARALYZED_RESIST or
		// IMMOBILE_RESIST. Renaming either string needs a matching Notification.iconTypes
		// constant, or valueOf throws.
		float resistModifier = attacker.stats.getParalyzeResist();
		if(bindInsteadOfParalyze) {
			resistModifier = attacker.stats.getBindResist();
		}
		if(resistModifier >= 1) { //Automatically resist
			Log.i("CharacterStats", "resisted " + debugString);
			debugMessage = "[id:" + attacker.getPlainId() + "]";
			debugMessage += "[" + debugString.toLowerCase() + "_icon]: "
				+ "[resist_" + debugString.toLowerCase() + "_icon]" + attacker.getResistedMessage();
			addToHistoryLog(hlo, debugMessage);
			attacker.addNotification("RESIST", Notification.iconTypes.valueOf(debugString.toUpperCase() + "_RESIST"));
			return false;
		}
		float resistPercent = 100 * resistModifier;
		float modifiedChance = baseChance + accuracyModifier;
		float success = MathUtils.random(100f);
		float requiredChance = (1 - resistModifier) * modifiedChance;
		debugMessage = "[id:" + attacker.getPlainId() + "]";
		debugMessage += "[" + debugString.toLowerCase() + "_icon]: ";
		debugMessage += "[accuracy_icon]" + (int)modifiedChance;
		if(accuracyModifier != 0) {
			debugMessage += " (" + (int)baseChance + " + " + (int)accuracyModifier + "[boost_icon])";
		}
		if(resistModifier > 0) {
			debugMessage += " RESIST " + (int)resistPercent + "%";
		} else if (resistModifier < 0) {
			debugMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int)Math.abs(resistPercent) + "%[]";
		}
		debugMessage += ": [chance_icon]" + (int)success + " ... ";

		Log.i("CharacterStats", debugString + ": chance (" + modifiedChance + "), resist (" + resistPercent + ") ...  <" + requiredChance + "? Rolled " + success);
		if(success <= requiredChance) {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(true));
			return true;
		} else {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(false));
			Log.i("CharacterStats", debugString + " missed");
			return false;
		}
	}

	/**
	 * Uses the attacker's disease resist, which is clamped to 0..1. A roll of 0..100 succeeds at
	 * or below (1 - resist) * (base + accuracy).
	 */
	public Boolean getRandomDisease(float baseChance, float accuracyModifier, CharacterRenderer attacker, float statValue, HistoryLogObject hlo, Library lib) {
		if(baseChance == 0) { return false; }
		String debugMessage = "";
		String debugString = "Disease";

		float resistModifier = attacker.stats.getDiseaseResist();
		float resistPercent = 100 * resistModifier;
		float modifiedChance = baseChance + accuracyModifier;
		float success = MathUtils.random(100f);
		float requiredChance = (1 - resistModifier) * modifiedChance;

		debugMessage = "[id:" + attacker.getPlainId() + "]";
		debugMessage += "[" + debugString.toLowerCase() + "_icon]: ";
		debugMessage += "[accuracy_icon]" + (int)modifiedChance;
		if(accuracyModifier != 0) {
			debugMessage += " (" + (int)baseChance + " + " + (int)accuracyModifier + "[boost_icon])";
		}
		if(resistModifier > 0) {
			debugMessage += " RESIST " + (int)resistPercent + "%";
		} else if (resistModifier < 0) {
			debugMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int)Math.abs(resistPercent) + "%[]";
		}
		debugMessage += ": [chance_icon]" + (int)success + " ... ";

		Log.i("CharacterStats", debugString + ": chance (" + modifiedChance + "), resist (" + resistPercent + ") ...  <" + requiredChance + "? Rolled " + success);
		if(success <= requiredChance) {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(true));
			return true;
		} else {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(false));
			Log.i("CharacterStats", debugString + " missed");
			return false;
		}
	}

	/**
	 * Morale multiplies only a positive value, so it never deepens susceptibility.
	 * tempAllEffectsResistMod is skipped once the base confuse mod reaches 1.
	 */
	public float getConfuseResist() {
		float mod = confuseResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((intelligence-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (1 + getMoraleResistanceModifier());
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}
		mod += tempConfuseResistMod;
		if(confuseResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getKnockdownResist() {
		float mod = 0;

		// The stat part is nonzero only for humans, so the morale bonus below is effectively
		// human-only. Here morale is added rather than multiplied.
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = ((fortitude-8)*0.05f);
		}

		if(mod > 0) {
			mod = mod + ((level-1) * 0);
			mod += getMoraleResistanceModifier();
		}

		if(isBig()) {
			mod += 0.75f;
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += knockdownResistMod;
		mod += tempKnockdownResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getCharmResist() {
		float mod = 0;

		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = ((intelligence-8)*0.03f) + ((charisma-8)*0.02f);
		}

		if(beingType == Monster.monsterTypes.ANGELIC) {
			mod = 1;
		}

		// A combined charm resist of 1 or more is treated as immunity and skips temporary and
		// general mods.
		if(charmResistMod + naturalCharmResist < 1) {
			mod = mod * (1 + charmResistMod + tempCharmResistMod + tempAllEffectsResistMod);
			if(generalResistMod != 0) {
				mod += generalResistMod;
			}
		} else { //Entity is always immune to charm
			mod = charmResistMod + naturalCharmResist;
		}

		// Applied after the immunity branch as well. Example: morale 0.1 multiplies by 1.5.
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod * (5 * getMoraleResistanceModifier() + 1);
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Range is 0..1, so unlike the other resists this one never goes negative.
	 */
	public float getDiseaseResist() {
		float mod = 0;

		mod = ((fortitude-8)*0.05f);
		if(classType == classTypes.RANGER || classType == classTypes.DRUID) {
			mod *= 1.5f;
		}

		// The fortitude part is capped at 0.5 before the multiplier. Example: fortitude 16 gives
		// 0.4, a ranger scales that to 0.6, and the cap brings it back to 0.5.
		if(diseaseResistMod < 1) {
			mod = mod > 0.5f ? 0.5f : mod;
			mod = mod * (1 + diseaseResistMod + tempDiseaseResistMod + tempAllEffectsResistMod);
			if(generalResistMod != 0) {
				mod += generalResistMod;
			}
		} else {
			mod = diseaseResistMod;
		}

		return MathUtils.clamp(mod, 0, 1);
	}

	/**
	 * Fortitude counts 0.1 per point here, twice the rate of the other stat-based resists. No
	 * temporary mods are applied.
	 */
	public float getParalyzeResist() {
		float mod = 0;

		mod = mod + ((fortitude-8)*0.1f) + naturalParalysisResist;


		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod * (getMoraleResistanceModifier() + 1);
		}

		// Adding 3 pushes the result to the clamp of 1, so getRandomParalyze auto-resists unless
		// generalResistMod is below -2.
		if(paralysisImmunityStatus > 0) {
			mod = mod + 3;
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	public float getBindResist() {
		float mod = 0;

		mod = mod + ((dexterity-8)*0.05f);

		// Morale scales bind resist for every being type, not only humans.
		mod = mod * (getMoraleResistanceModifier() + 1);

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}


	/**
	 * Same rules as getConfuseResist, using the panic mods.
	 */
	public float getPanicResist() {
		float mod = panicResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((intelligence-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (1 + getMoraleResistanceModifier());
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}
		mod += tempPanicResistMod;
		if(panicResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Same rules as getConfuseResist, using the sleep mods.
	 */
	public float getSleepResist() {
		float mod = sleepResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((intelligence-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (1 + getMoraleResistanceModifier());
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}
		mod += tempSleepResistMod;
		if(sleepResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Non-positive base values, including NaN, become 0, so only the temporary mod can make this
	 * resist negative. The magic, psychic, holy and necrotic getters work the same way.
	 */
	public float getPhysicalResist() {
		float mod = physicalResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempPhysicalResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getMagicResist() {
		float mod = magicResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempMagicResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getPsychicResist() {
		float mod = psychicResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempPsychicResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getHolyResist() {
		float mod = holyResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempHolyResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getNecroticResist() {
		float mod = necroticResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempNecroticResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Constitution adds 0.03 per point above 8 for humans. tempElementalResistMod applies only
	 * while the base fire mod is below 1.
	 */
	public float getFireResist() {
		float mod = fireResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((constitution-8)*0.03f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempFireResistMod;
		if(fireResistMod < 1.0f) {
			mod += tempElementalResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getIceResist() {
		float mod = iceResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((constitution-8)*0.03f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempIceResistMod;
		if(iceResistMod < 1.0f) {
			mod += tempElementalResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getShockResist() {
		float mod = shockResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((constitution-8)*0.03f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempShockResistMod;
		if(shockResistMod < 1.0f) {
			mod += tempElementalResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getPoisonResist() {
		float mod = poisonResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			float constitutionResist = ((constitution-8)*0.03f);
			mod = mod + constitutionResist;

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempPoisonResistMod;
		if(poisonResistMod < 1.0f) {
			mod += tempElementalResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Fortitude adds 0.05 per point above 8 for humans. tempAllEffectsResistMod applies only while
	 * the base mod is below 1. The slow, weak, blind and stun getters follow the same rules.
	 */
	public float getBleedResist() {
		float mod = bleedResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempBleedResistMod;
		if(bleedResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getSlowResist() {
		float mod = slowResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempSlowResistMod;
		if(slowResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	public float getWeakResist() {
		float mod = weakResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempWeakResistMod;
		if(weakResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	public float getBlindResist() {
		float mod = blindResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempBlindResistMod;
		if(blindResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	public float getStunResist() {
		float mod = stunResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempStunResistMod;
		if(stunResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Adds stacks up to a cap of 8 and keeps poisonEffect as the stack-weighted average. Example:
	 * 3 stacks at 2.0 plus 2 new at 4.0 gives (6 + 8) / 5 = 2.8 over 5 stacks. At the cap, or for
	 * a negative status, no stacks are added and the average stays the same.
	 */
	public void setPoisonStatus(int status, float effect) {
		status = MathUtils.clamp(status, 0, 8 - poisonStatus);
		poisonEffect = ((poisonEffect * poisonStatus) + (effect * status)) / (poisonStatus + status);
		poisonStatus += status;
	}

	/**
	 * Only the count is reset. The next setPoisonStatus from 0 stacks sets poisonEffect to exactly
	 * the new effect, so the old average is dropped.
	 */
	public void removePoisonStatus() {
		poisonStatus = 0;
	}

	/**
	 * Matches when the stored name contains weaponName as a substring, so "Bow" also matches a
	 * stored "Longbow".
	 */
	public float getAbsorbToWeapon(String weaponName) {
		if(absorbToWeaponStatus > 0 && tempAbsorbsToWeapon.contains(weaponName)) {
			return tempAbsorbToWeaponMod;
		} else {
			return 0;
		}
	}

	public void setAbsorbToWeaponStatus(int status, float effect, String weaponName) {
		tempAbsorbsToWeapon = weaponName;
		absorbToWeaponStatus = status;
		tempAbsorbToWeaponMod = effect;
	}

	/**
	 * The stored weapon name and modifier remain, but getAbsorbToWeapon ignores them while the
	 * status is 0.
	 */
	public void removeAbsorbToWeaponStatus() {
		absorbToWeaponStatus = 0;
	}

	/**
	 * Same capped, weighted stacking as setPoisonStatus, applied to bleedStatus and bleedEffect.
	 */
	public void setBleedStatus(int status, float effect) {
		status = MathUtils.clamp(status, 0, 8 - bleedStatus);
		bleedEffect = ((bleedEffect * bleedStatus) + (effect * status)) / (bleedStatus + status);
		bleedStatus += status;
	}

	public void removeBleedStatus() {
		bleedStatus = 0;
	}

	/**
	 * amount may be negative to reduce stacks, and the total stays within 0..8. The weak, blind
	 * and stun setters work the same way.
	 */
	public void setSlowStatus(int amount) {
		slowStatus = MathUtils.clamp(slowStatus + amount, 0, 8);
	}

	public void removeSlowStatus() {
		slowStatus = 0;
	}

	public void setWeakStatus(int amount) {
		weakStatus = MathUtils.clamp(weakStatus + amount, 0, 8);
	}

	public void removeWeakStatus() {
		weakStatus = 0;
	}

	public void setBlindStatus(int amount) {
		blindStatus = MathUtils.clamp(blindStatus + amount, 0, 8);
	}

	public void removeBlindStatus() {
		blindStatus = 0;
	}

	public void setStunStatus(int amount) {
		stunStatus = MathUtils.clamp(stunStatus + amount, 0, 8);
	}

	public void removeStunStatus() {
		stunStatus = 0;
	}

}
