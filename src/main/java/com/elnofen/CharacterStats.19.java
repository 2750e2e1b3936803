package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CharacterStats implements KryoSerializable {

	/**
	 * This list may hold the same id more than once. countSkillInstances counts the repeats and
	 * getUniqueSkills removes them.
	 */
	ArrayList<String> skillIds = new ArrayList<String>();
	public int intelligence;
	public classTypes classType = classTypes.MONSTER;
	public raceTypes race;
	ArrayList<AbilityPointer> abilityIds;

	public void setDiseaseResist(float amt) {
		// Every resist setter clamps to [-1, 1], for example 1.5 becomes 1 and -3 becomes -1.
		// Assigning the public fields directly skips the clamp.
		diseaseResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setCharmResist(float amt) {
		charmResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setBleedResist(float amt) {
		bleedResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setSlowResist(float amt) {
		slowResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setWeakResist(float amt) {
		weakResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setStunResist(float amt) {
		stunResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setBlindResist(float amt) {
		blindResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setPanicResist(float amt) {
		panicResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setSleepResist(float amt) {
		sleepResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setConfuseResist(float amt) {
		confuseResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setKnockdownResist(float amt) {
		knockdownResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setGeneralResist(float amt) { generalResistMod = MathUtils.clamp(amt, -1f, 1f); }


	public float bleedResistMod;
	public float slowResistMod;
	public float weakResistMod;
	public float stunResistMod;
	public float blindResistMod;
	public float panicResistMod;
	public float sleepResistMod;
	public float confuseResistMod;
	public float knockdownResistMod;
	public float diseaseResistMod;
	public float generalResistMod; // global
	public float charmResistMod;


	public String getIntelligenceDescription() {
		String	desc = "None";
		switch(intelligence) {
			case 0: desc = "None"; break;
			case 1: case 2: desc = "Very Low"; break;
			case 3: case 4: desc ="Animal"; break;
			case 5: case 6: desc ="Low"; break;
			case 7: case 8: desc ="Low to Human"; break;
			case 9: case 10: desc ="Average";  break;
			case 11: case 12: case 13: desc ="High"; break;
			// Any value not listed above, including 14 and up and all negatives, gives "Very
			// High".
			default: desc ="Very High"; break;
		}
		return desc;
	}


	public Boolean canDoActivity(activities type) {

		switch(classType) {
			case FIGHTER:
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.BOOKS) return false;
				if (type == CharacterStats.activities.MONASTERY) return false;
				if (type == CharacterStats.activities.LAB) return false;
				break;
			case PALADIN:
				if (type == CharacterStats.activities.BROTHEL_CHEAP) return false;
				if (type == CharacterStats.activities.BROTHEL_FINE) return false;
				if (type == CharacterStats.activities.GAMBLING) return false;
				if (type == CharacterStats.activities.STONES) return false;
				if (type == activities.MONASTERY) return false;
				if (type == activities.LAB) return false;
				break;
			case DRUID:
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.HUNTING) return false;
				break;
			case ROGUE:
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.MONASTERY) return false;
				if (type == CharacterStats.activities.BOOKS) return false;
				break;
			case ALCHEMIST:
				if (type == CharacterStats.activities.STONES) return false;
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.MONASTERY) return false;
				break;
			case MAGE:
				if (type == CharacterStats.activities.ARMORY) return false;
				if (type == CharacterStats.activities.MONASTERY) return false;
				if (type == CharacterStats.activities.STONES) return false;
				break;
			case CLERIC:
				if (type == CharacterStats.activities.STONES) return false;
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.DRINKING) return false;
				break;
			case RANGER:
				if (type == CharacterStats.activities.MONASTERY) return false;
				if (type == CharacterStats.activities.BOOKS) return false;
				if (type == CharacterStats.activities.LAB) return false;
				break;
			// MONSTER, OTHER, UNSPECIFIED and NONE have no restrictions.
			default:
				break;
		}
		return true;
	}

	public Boolean canDoActivityByRace(activities type) {
		// race has no default, so it must be set first. Switching on a null enum throws
		// NullPointerException.
		switch(race) {
			case HALF_GOBLIN:
				if (type == CharacterStats.activities.BROTHEL_CHEAP) return false;
				if (type == CharacterStats.activities.BROTHEL_FINE) return false;
				break;
			case COMMON_ELF: case GOLDEN_ELF:
				if (type == CharacterStats.activities.CHURCH) return false;
				break;
			case DARK_ELF:
				if (type == CharacterStats.activities.CHURCH) return false;
				break;
			case DWARF:
				if (type == CharacterStats.activities.CHURCH) return false;
				break;
			default:
				break;
		}
		return true;
	}

	public Boolean activityBlocked(Library lib, activities type) {
		for (String skillId : skillIds) {
			Skill skill = lib.getSkillFromLibrary(skillId);
			if (skill != null) {
				if (skill.prevents) {
					// A building string can hold several letters, so one skill may block several
					// activities. "L" blocks both brothel kinds. Only skills with prevents set
					// count, and ids missing from the library are skipped.
					if (skill.building.contains("D")) if (type == activities.DRINKING) return true;
					if (skill.building.contains("G")) if (type == activities.GAMBLING) return true;
					if (skill.building.contains("B")) if (type == activities.BOOKS) return true;
					if (skill.building.contains("R")) if (type == activities.ARMORY) return true;
					if (skill.building.contains("C")) if (type == activities.LAB) return true;
					if (skill.building.contains("H")) if (type == activities.HUNTING) return true;
					if (skill.building.contains("P")) if (type == activities.CHURCH) return true;
					if (skill.building.contains("L")) if (type == activities.BROTHEL_CHEAP) return true;
					if (skill.building.contains("L")) if (type == activities.BROTHEL_FINE) return true;
					if (skill.building.contains("M")) if (type == activities.MONASTERY) return true;
					if (skill.building.contains("Q")) if (type == activities.JOBS) return true;
				}
			}
		}
		return false;
	}

	public Boolean activityAffinity(activities type) {
		// cases fall through: a class also gets the affinities of the cases below it
		switch(classType) {
			// For example, FIGHTER gets ARMORY, HUNTING, MONASTERY, GAMBLING, STONES, BOOKS,
			// CHURCH and LAB. ALCHEMIST gets only LAB. Reordering these cases changes every class
			// above the moved one.
			case FIGHTER: if(type == CharacterStats.activities.ARMORY) return true;
			case RANGER: if (type == CharacterStats.activities.HUNTING) return true;
			case CLERIC: if (type == CharacterStats.activities.MONASTERY) return true;
			case ROGUE:
				if (type == CharacterStats.activities.GAMBLING) return true;
			case DRUID:
				if (type == CharacterStats.activities.STONES) return true;
			case MAGE:
				if (type == CharacterStats.activities.BOOKS) return true;
			case PALADIN:
				if (type == CharacterStats.activities.CHURCH) return true;
			case ALCHEMIST:
				if (type == CharacterStats.activities.LAB) return true;
				break;
			default:
				break;
		}
		return false;
	}


	public int countSkillInstances(String name){
		int count = 0;
		for (String otherSkillId : skillIds) {
			if (otherSkillId.equals(name)) count ++;
		}

		return count;
	}

	public ArrayList<String> getUniqueSkills() {
		// First-seen order is kept, for example [a, b, a] gives [a, b].
		ArrayList<String> uniqueSkills = new ArrayList<String>();
		for (String skillId : skillIds) {
			// if it's not in the uniqueSkills deck, add it
			Boolean inDeck = false;
			for (String otherSkillId : uniqueSkills) {
				if (otherSkillId.equals(skillId)) {
					inDeck = true;
				}
			}
			if (!inDeck) uniqueSkills.add(skillId);
		}
		return uniqueSkills;
	}



	public ArrayList<String> getSkills() {
		if (skillIds == null) return null;
		// Callers get a copy, so adding to or removing from the result leaves skillIds unchanged.
		ArrayList<String> tempDeck = new ArrayList<>();
		for (String skillId : skillIds) {
			tempDeck.add(skillId);
		}
		return tempDeck;
	}

	public void clearSkills() {
		skillIds.clear();
		// Called after the list is emptied, so it runs against no skills.
		evaluateControlAOE();
	}

	public Boolean hasSkill(String name) {
		// An empty name always counts as held, even with no skills.
		if (name.equals("")) return true;
		for (String skillId : skillIds) {
			if (skillId.equals(name)) return true;
		}
		return false;
	}



	public Boolean hasAbilityRequiresDevout() {
		if (classType != classTypes.PALADIN) return false;
		// Non-paladins return before abilityIds is read, but for a paladin it must be non-null.
		for (AbilityPointer ap : abilityIds) {
			if (ap.getAbility().requires.contains("devout")) return true;
		}
		return false;
	}

	public int countActivitySkills(String type) {
		int count = 0;
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (skill != null) {
				// This needs an exact match of the whole building string, unlike the per-letter
				// contains() test in activityBlocked. A skill with building "DG" is not counted
				// for "D".
				if (skill.building.equals(type)) count ++;
			}
		}
		return count;
	}


	public Boolean hasSkillWeaponType(Weapon.weaponTypes weaponType) {
	 	// NOTHING never matches, even if a skill has weapon mods.
	 	if (weaponType == Weapon.weaponTypes.NOTHING) return false;
		for (String skillId : skillIds) {
			// Ids not found in the library are skipped.
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (skill != null && skill.isWeaponSkill()) {
				switch(weaponType) {
					case TWO_HANDED_SWORD: if (skill.twoHandedSwordMod > 0) return true; break;
					case ONE_HANDED_SWORD: if (skill.oneHandedSwordMod > 0) return true; break;
					case TWO_HANDED_AXE: if (skill.twoHandedAxeMod > 0) return true; break;
					case ONE_HANDED_AXE: if (skill.oneHandedAxeMod > 0) return true; break;
					case CROSSBOW: if (skill.crossbowMod > 0) return true; break;
					case POLEARM: if (skill.polearmMod > 0) return true; break;
					case STAFF: if (skill.staffMod > 0) return true; break;
					case SPEAR: if (skill.spearMod > 0) return true; break;
					case MACE: if (skill.maceMod > 0) return true; break;
					case TWO_HANDED_MACE: if (skill.twoHandedMaceMod > 0) return true; break;
					case BOW: if (skill.bowMod > 0) return true; break;
					case WAND: if (skill.wandMod > 0) return true; break;
					case CLUB: if (skill.clubMod > 0) return true; break;
					case TWO_HANDED_HAMMER: if (skill.twoHandedHammerMod > 0) return true; break;
					case ONE_HANDED_HAMMER: if (skill.oneHandedHammerMod > 0) return true; break;
					case DAGGER: if (skill.daggerMod > 0) return true; break;
					case SLINGSHOT: if (skill.slingshotMod > 0) return true; break;
					default: break;
				}
			}
		}
		return false;
	}

	public Weapon.weaponTypes getWeaponTypeHasSkill() {
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (skill != null && skill.isWeaponSkill()) {
					// The first matching skill in list order decides. Within one skill, two-handed
					// types are tested before one-handed ones, so a skill with both mods reports
					// the two-handed type.
					if (skill.twoHandedAxeMod > 0) return Weapon.weaponTypes.TWO_HANDED_AXE;
					if (skill.twoHandedHammerMod > 0) return Weapon.weaponTypes.TWO_HANDED_HAMMER;
					if (skill.twoHandedMaceMod > 0) return Weapon.weaponTypes.TWO_HANDED_MACE;
					if (skill.twoHandedSwordMod > 0) return Weapon.weaponTypes.TWO_HANDED_SWORD;
					if (skill.oneHandedAxeMod > 0) return Weapon.weaponTypes.ONE_HANDED_AXE;
					if (skill.oneHandedHammerMod > 0) return Weapon.weaponTypes.ONE_HANDED_HAMMER;
					if (skill.oneHandedSwordMod > 0) return Weapon.weaponTypes.ONE_HANDED_SWORD;
					if (skill.polearmMod > 0) return Weapon.weaponTypes.POLEARM;
					if (skill.spearMod > 0) return Weapon.weaponTypes.SPEAR;
					if (skill.daggerMod > 0) return Weapon.weaponTypes.DAGGER;
					if (skill.maceMod > 0) return Weapon.weaponTypes.MACE;
					if (skill.clubMod > 0) return Weapon.weaponTypes.CLUB;
					if (skill.wandMod > 0) return Weapon.weaponTypes.WAND;
					if (skill.bowMod > 0) return Weapon.weaponTypes.BOW;
					if (skill.staffMod > 0) return Weapon.weaponTypes.STAFF;
					if (skill.crossbowMod > 0) return Weapon.weaponTypes.CROSSBOW;
					if (skill.slingshotMod > 0) return Weapon.weaponTypes.SLINGSHOT;

			}
		}
		return Weapon.weaponTypes.NOTHING;
	}

	public Boolean hasSkillMonsterTypeAccuracy(Monster.monsterTypes monType) {
		if (monType == Monster.monsterTypes.NONE) return true;
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			// Returns false as soon as any skill with a nonzero accuracy mod targets a different
			// monster type. With no such skills, or for NONE, the result is true.
			if (skill != null && skill.MTAccuracyMod != 0)
				if (skill.monsterType != monType) return false;
		}
		return true;
	}

	public Boolean hasSkillMonsterTypeDefense(Monster.monsterTypes monType) {
		if (monType == Monster.monsterTypes.NONE) return true;
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			// Same rule as the accuracy check, keyed on the defense mod.
			if (skill != null && skill.MTDefenseMod != 0)
				if (skill.monsterType != monType) return false;
		}
		return true;
	}

	public Boolean hasSkillMonsterTypeDamage(Monster.monsterTypes monType) {
		if (monType == Monster.monsterTypes.NONE) return true;
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			// Same rule as the accuracy check, keyed on the damage bonus.
			if (skill != null && skill.MTDmgBonus != 0)
				if (skill.monsterType != monType) return false;
		}
		return true;
	}

	public enum classTypes {FIGHTER, PALADIN, MAGE, CLERIC, RANGER, ROGUE, DRUID, ALCHEMIST, MONSTER, OTHER, UNSPECIFIED, NONE}

}
