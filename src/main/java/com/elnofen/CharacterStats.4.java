package com.elnofen;

import java.util.ArrayList;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

public class CharacterStats implements KryoSerializable {

	// e.g. FIGHTER, PALADIN, CLERIC, etc.
	public classTypes classType = classTypes.MONSTER;
	public enum classTypes {
		FIGHTER, PALADIN, MAGE, CLERIC, RANGER, ROGUE, DRUID, ALCHEMIST, MONSTER, OTHER, UNSPECIFIED, NONE;
	}


	// character's level
	public int level;
	// the character's general type of being
	public Monster.monsterTypes beingType;

	// how much intelligence the character has
	public int intelligence;
	// how much dexterity the character has
	public int dexterity;

	// max stamina value used in calculating current value
	public float maxStamina;
	// max stamina after applying the stamina limiter
	public float limitStamina;
	// current stamina of the character
	public float stamina;
	// amount of stamina the character regains
	public float staminaRegen;
	// portion of max stamina the character has
	public float staminaPct;
	// portion of max stamina the character is limited to
	public float limitStaminaPct;

	// max health value used in calculating current value
	public float maxHealth;
	// max health after applying the health limiter
	public float limitHealth;
	// current health of the character
	public float health;
	// portion of max health the character has
	public float healthPct;
	// portion of max health the character is limited to
	public float limitHealthPct;
	// amount of health the character regains
	public float healthRegen;

	// maximum number of movement points the character has available per turn
	public int maxMovePts;
	// the maximum weight the character can carry
	public float maxCarryWeight;

	// a modifier for the initiative chance
	public float initiative;
	// indicates whether the character can open doors, assigned for monsters
	public Boolean openDoor;
	// the character's door smashing rating, as a letter
	public String smashDoor;
	// name of the appearance mode used when the character is placed on a map
	public String appearType;

	// modifier applied to max stamina when computing the stamina limit
	public float staminaLimiter;
	// modifier applied to max health when computing the health limit
	public float healthLimiter;
	// a modifier for trap detection
	public float detectTrapMod;
	public float disarmTrapMod;

	/**
	 * Temporary mods are added to the permanent ones as fractions, so 0.1 means +10%.
	 */
	public float tempDetectTrapMod;
	public float tempDisarmTrapMod;

	// indicates whether a character can control where the AOE of their spells go within a range specified by the spell they are casting
	public Boolean spellAOEControl;
	// indicates whether the character can pick locks
	public Boolean pickLocks;
	// a numeric modifier added to the lockpicking skill level
	public int pickLockMod;

	/**
	 * staminaLimiter and healthLimiter must be set before this call. The limit is (limiter+1) *
	 * max, so limiter -0.25 on max 40 gives 30, and the current value starts at that limit.
	 */
	public void initializeStats(float maxStamina, float maxHealth, int maxMovePts, float maxCarryWeight, float initiative, float staminaRegen, float healthRegen) {
		this.maxStamina = maxStamina;
		this.limitStamina = (staminaLimiter+1f) * maxStamina;
		this.stamina = limitStamina;
		this.staminaRegen = staminaRegen;
		this.healthRegen = healthRegen;


		this.maxHealth = maxHealth;
		this.limitHealth = (healthLimiter+1f) * maxHealth;
		this.health = limitHealth;

		this.maxMovePts = maxMovePts;
		this.maxCarryWeight = maxCarryWeight;
		this.initiative = initiative;

		this.healthPct = 0;
		if (maxHealth != 0) {
			// Both percentages are clamped to 0..1, so a positive limiter still reports 1. When a
			// max is zero the current percentage is 0 and the limit percentage is left as it was.
			this.healthPct = MathUtils.clamp((health/maxHealth), 0, 1);
			this.limitHealthPct = MathUtils.clamp((this.limitHealth/maxHealth), 0, 1);
		}
		this.staminaPct = 0;
		if (maxStamina != 0) {
			this.staminaPct = MathUtils.clamp((stamina/maxStamina), 0, 1);
			this.limitStaminaPct = MathUtils.clamp((this.limitStamina/maxStamina), 0, 1);
		}
	}

	// current activity of the character, if any
	private activities currentActivity;
		// the position of the character while engaged in an activity (such as turning gates)
		private int activityPosition;
	// used to identify summoned characters
	public int lifespan;


	private String characterName;
	// id of the character
	private String characterId;

	public String getCharacterName() {
		if (characterName == null) return null;
		// Strips any stored suffix first so it is never doubled. The suffix is added only for
		// lifespan 0 or more.
		String characterNameNoModifier = characterName.replace(" (summoned)", "");
		if (lifespan >= 0 ) return characterNameNoModifier + " (summoned)";
		return characterNameNoModifier;
	}


	public void setCurrentActivity(activities activity) {
		currentActivity = activity;
		// The position is kept only for GATE and is reset for every other activity.
		if (activity != activities.GATE) activityPosition = 0;
		if (activity == activities.NONE) activityPosition = 0;
	}

	public void setCurrentActivity(activities activity, int activityPosition) {
		currentActivity = activity;
		this.activityPosition = activityPosition;
	}

	public activities getCurrentActivity() {
		return currentActivity;
	}

	public int getActivityPosition() {
		return activityPosition;
	}

	public void reduceActivityPosition() {
		// Never goes below zero.
		if (activityPosition > 0) activityPosition--;
	}

	public String getCharacterNamePossessive() {
		if (characterName == null) return null;
		String characterNameNoModifier = characterName.replace(" (summoned)", "");
		String possessive = "";
		// The name must be non-empty, or substring(-1) throws.
		if (characterNameNoModifier.substring(characterNameNoModifier.length()-1).equals("s")) {
			possessive = characterNameNoModifier + "'";
		}
		else {
			possessive = characterNameNoModifier + "'s";
		}
		if (lifespan >= 0 ) return possessive + " (summoned)";
		return possessive;
	}

	public Boolean isSummons() {
		// Lifespan -2 also counts as summoned, but it gets no name suffix.
		if (lifespan > -1 || lifespan == -2) return true;
		else return false;
	}

	public void setCharacterName(String characterName, String characterId) {
		this.characterName = characterName;
		this.characterId = characterId;
	}

	public Boolean canOpenDoor() {
		// Humans always can. Other beings return openDoor, which may be null.
		if (beingType == Monster.monsterTypes.HUMAN) return true;
		return openDoor;
	}

	public Boolean canPickLocks() {
		// Rogues always can. Otherwise any library skill with pickLocks grants it, and skill ids
		// missing from the library are skipped.
		if (classType == classTypes.ROGUE) return true;
		ArrayList<String> skills = getSkills();
		for (String skillId: skills) {
			Skill charSkill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (charSkill != null) {
				if (charSkill.pickLocks) return true;
			}
		}
		return pickLocks;
	}

	public Boolean canControlAOE() {
		return spellAOEControl;
	}
	private void evaluateControlAOE() {
		// Reset first so the flag reflects only the current skills. canControlAOE returns this
		// stored flag without re-evaluating it.
		spellAOEControl = false;
		ArrayList<String> skills = getSkills();
		for (String skillId: skills) {
			Skill charSkill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (charSkill != null) {
				if (charSkill.spellAOEControl) spellAOEControl = true;
			}
		}
	}

	public String getSmashDoor() {
		if (isBig()) return "L"; // big characters can smash doors
		else if (beingType == Monster.monsterTypes.HUMAN) return "L";
		return smashDoor;
	}

	public CharacterRenderer.tapSelectionModes getAppearType() {
		// An empty string means APPEAR. Any other value must exactly match a tapSelectionModes
		// constant, or valueOf throws. A null value throws on equals.
		if (appearType.equals("")) return CharacterRenderer.tapSelectionModes.APPEAR;
		return CharacterRenderer.tapSelectionModes.valueOf(appearType);
	}

	public int getDetectTrap() {
		int returnVal = (intelligence * 2) + 20;
		returnVal += (int)(level * 0.5f); // +.5 per level
		if (beingType == Monster.monsterTypes.HUMAN) {
			if (classType == classTypes.ROGUE) returnVal += level + 10; // +1 per level, plus 10
			if (classType == classTypes.RANGER) returnVal += (level * 0.5f) + 5;
			// Class bonuses and the percentage mods apply only to humans. The compound assignments
			// truncate to int: intelligence 10, level 5, human rogue gives 40+2+15 = 57, and mods
			// totalling 0.1 give 62.7, stored as 62.
			returnVal *= (1 + detectTrapMod + tempDetectTrapMod);
		}
		return returnVal;
	}

	public String getDetectTrapDetails() {
		String returnVal = "";
		returnVal += ("Base 20" + getValueWithPlusMinus(intelligence*2) + "[int_icon]");
		returnVal += getValueWithPlusMinus((int) (level * 0.5f)) + "[level_icon]";
		if (classType == classTypes.ROGUE) returnVal += getValueWithPlusMinus(level + 10) + "[class_rogue_icon]";
		if (classType == classTypes.RANGER) returnVal += getValueWithPlusMinus((int) ((level * 0.5f) + 5)) + "[class_ranger_icon]";
		if (detectTrapMod + tempDetectTrapMod != 0) returnVal += getValueWithPlusMinus((int) ((detectTrapMod + tempDetectTrapMod) * 100)) + "%[skills_icon]";
		return returnVal;
	}

	public int getDisarmTrap(Boolean usingItem, int levelBonus) {
		int returnVal = 10 + intelligence + (dexterity) + (int)(level * 0.5f);
		if (beingType == Monster.monsterTypes.HUMAN) {
			if (usingItem) {
				// Using an item replaces the class bonuses and percentage mods with 20 + 2*level +
				// 10*levelBonus; level 4 with levelBonus 1 adds 38.
				returnVal = (int) (returnVal + (20 + (level*2) + (10f*levelBonus)));
			} else {
				if (classType == classTypes.ROGUE) returnVal += level + 10; // +1 per level, plus 10
				if (classType == classTypes.RANGER) returnVal += (level * 0.5f) + 5;
				returnVal *= (1 + disarmTrapMod + tempDisarmTrapMod);
			}
		}
		return returnVal;
	}

	public String getDisarmTrapDetails(Boolean usingItem, int levelBonus) {
		String returnVal = "";
		returnVal += ("Base 10" + getValueWithPlusMinus(intelligence) + "[int_icon]");
		returnVal += getValueWithPlusMinus(dexterity) + "[dex_icon]";
		returnVal += getValueWithPlusMinus((int) (level * 0.5f)) + "[level_icon]";
		if (!usingItem) {
			if (classType == classTypes.ROGUE) returnVal += getValueWithPlusMinus(level + 10) + "[class_rogue_icon]";
			if (classType == classTypes.RANGER) returnVal += getValueWithPlusMinus((int) (level * 0.5f) + 5) + "[class_ranger_icon]";
			if (disarmTrapMod + tempDisarmTrapMod != 0) returnVal += getValueWithPlusMinus((int) ((disarmTrapMod + tempDisarmTrapMod) * 100)) + "%[skills_icon]";
		} else {
			if (levelBonus*10f != 0) returnVal += getValueWithPlusMinus((int) (levelBonus*10f)) + "[ability_icon]";
		}
		return returnVal;
	}

	public String getLockpickSkillLevel()
	{
		int skillLevel = getLockpickSkillLevelNumeric();
		if (skillLevel == 1) return "can pick simple locks";
		if (skillLevel == 2) return "can pick simple to moderate locks";
		if (skillLevel == 3) return "can pick locks of all difficulties";
		// Levels below 1 fall through to the no-skills text.
		if (skillLevel >= 4) return "are skilled at picking locks of all difficulties";
		if (skillLevel >= 4) return "are quite skilled at picking locks of all difficulties";
		return "don't have the skills necessary to pick locks";
	}

	public int getLockpickChance(int difficulty) {
		int skillLevel = getLockpickSkillLevelNumeric();
		if (skillLevel == 0) return 0;
		// The chance is not clamped. Skill 3 against difficulty 2 gives 40, while skill 1 against
		// difficulty 3 gives -20.
		return 20+((skillLevel-difficulty)*20);
	}


	public int getLockpickSkillLevelNumeric()
	{
		// Base 1, +1 for rogues, +2 at dexterity 16 or more, else +1 at 12 or more, then
		// pickLockMod. A rogue with dexterity 16 reaches 4. The result is 0 whenever canPickLocks
		// is false.
		int skillLevel = 1;
		if (classType == classTypes.ROGUE) skillLevel += 1;
		if (dexterity >= 16) skillLevel += 2;
		else if (dexterity >= 12) skillLevel += 1;
		skillLevel += pickLockMod;
		if (!canPickLocks()) skillLevel = 0;
		return skillLevel;
	}

}
