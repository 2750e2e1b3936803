package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.HashMap;

/**
 * Holds a being's attributes, per-weapon skill levels and fractional modifiers, from which damage
 * and accuracy are derived.
 */
public class CharacterStats implements KryoSerializable {

	/**
	 * Used for the weapon affinity check in the accuracy display.
	 */
	public classTypes classType = classTypes.MONSTER;

	public int level;

	public Monster.monsterTypes beingType;

	public int strength;
	public int intelligence;
	public int dexterity;
	public int charisma;
	public int fortitude;

	public int oneHandedSwordLevel;
	public int twoHandedSwordLevel;
	public int oneHandedAxeLevel;
	public int twoHandedAxeLevel;
	public int oneHandedHammerLevel;
	public int twoHandedHammerLevel;
	public int maceLevel;
	public int twoHandedMacelevel;
	public int clubLevel;
	public int daggerLevel;
	public int polearmLevel;
	public int spearLevel;
	public int staffLevel;
	public int wandLevel;
	public int bowLevel;
	public int crossbowLevel;
	public int slingshotLevel;

	/**
	 * Fractions where 0.1 means 10%, as shown by the *100 in the display strings.
	 */
	public float accuracyMod;
 	public float damageMod;
	public float spellDamageMod;
	public float holyDamageMod;
	public float flaskDamageMod;
	public float psychicDamageMod;

	public float rangedDamageMod;
	public float rangedAccuracyMod;
	public float dualDamageMod;
	public float dualAccuracyMod;

    private String characterName;

	/**
	 * ranged and dualWield are boxed and get unboxed when reached, so passing null throws
	 * NullPointerException. The difficulty setting must be an Integer, or the cast fails.
	 */
	public float getDamageMod(Ability ability, Weapon weapon, Boolean ranged, Boolean dualWield, final Weapon shield1H)
	{
        Boolean humanCharacter = (beingType == Monster.monsterTypes.HUMAN);
        //  Only non-human beings scale with the game difficulty
        float diffMod = 1;
        if (!humanCharacter)
        {
            int gameDif = (Integer) ScreenManager.getInstance()
                                                 .getSetting(GameSettings.settingNames.DIFFICULTY);
            // Difficulty 2 is neutral, and each step away moves the factor by 5%: difficulty 4
            // gives 1.10 and difficulty 0 gives 0.90. The factor is applied only on the
            // natural-weapon return below.
            diffMod = 1 + ((gameDif - 2) * 0.05f );
        }

		float damage = 0;
		float strengthMod = 0;
		float loreMod = 0;
		if (null != ability)
		{

			if (ability.melee)
			{

				if (strength > 8)
				{
					// Strength 8 is the baseline, and each point above it adds 5%: strength 12
					// gives 0.2.
					strengthMod += ((float)(strength - 8) * .05f);
				}
				if (0 != damageMod)
				{
					strengthMod += damageMod;
				}
				damage += strengthMod;
			}

			if (ability.weaponDmg && dualWield && !ranged)
			{
				//  Weapon ability used while dual wielding in melee
				damage += dualDamageMod;
			}
			if(ability.shieldSizeMod != 0 && shield1H != null)
            {
                // The bonus scales with the shield's size index and is added only when a
                // one-handed shield is passed.
                damage += (ability.shieldSizeMod * shield1H.shieldSizeIndex());
            }
            if(ability.dmgBonus != 0)
            {
                damage += ability.dmgBonus;
            }

            if (ability.magic)
			{
				damage += spellDamageMod;
				if (intelligence > 8)
				{
					damage += (float)(intelligence - 8) * 0.05f;
				}
			}

			if (ability.holy)
			{
				damage += holyDamageMod;
				if (charisma > 8)
				{
					damage += (float)(charisma - 8) * 0.05f;
				}
                if(ability.weaponDmg && weapon != null)
                {
                    damage += weapon.getHolyDmgBonus();
                }
            }

			if (ability.psychic)
			{
				damage += psychicDamageMod;
				if (fortitude > 8)
				{
					damage += (float)(fortitude - 8) * 0.05f;
				}
			}

			if (ability.flask)
			{
				damage += flaskDamageMod;
			}

			if (ranged && 0 != rangedDamageMod)
			{
				damage += rangedDamageMod;
			}

		}
		else if (ranged)
		{
			if (0 != rangedDamageMod)
			{
				damage += rangedDamageMod;
			}
		}
		else
		{
			// Both arms end up with the strength bonus plus damageMod. Dual wield then adds
			// dualDamageMod.
			if (0 != damageMod)
			{
				if (strength > 8)
				{
					strengthMod += ((float)(strength - 8) * .05f);
				}
				if (0 != damageMod)
				{
					strengthMod += damageMod;
				}
				damage += strengthMod;
			}
			else
			{
				if (strength > 8)
				{
					strengthMod += ((float)(strength - 8) * .05f);
				}
				damage += strengthMod;
			}
			if (dualWield)
			{
				damage += dualDamageMod;
			}
		}

		if (null != weapon)
		{
			int weaponLevel = 0;
			switch (weapon.weaponType)
			{
				case ONE_HANDED_SWORD: weaponLevel = oneHandedSwordLevel; break;
				case ONE_HANDED_AXE: weaponLevel = oneHandedAxeLevel; break;
				case ONE_HANDED_HAMMER: weaponLevel = oneHandedHammerLevel; break;
				case TWO_HANDED_SWORD: weaponLevel = twoHandedSwordLevel; break;
				case TWO_HANDED_AXE: weaponLevel = twoHandedAxeLevel; break;
				case TWO_HANDED_HAMMER: weaponLevel = twoHandedHammerLevel; break;
				case MACE: weaponLevel = maceLevel; break;
				case TWO_HANDED_MACE: weaponLevel = twoHandedMacelevel; break;
				case CLUB: weaponLevel = clubLevel; break;
				case DAGGER: weaponLevel = daggerLevel; break;
				case POLEARM: weaponLevel = polearmLevel; break;
				case SPEAR: weaponLevel = spearLevel; break;
				case STAFF: weaponLevel = staffLevel; break;
				case WAND: weaponLevel = wandLevel; break;
                case BOW: weaponLevel = bowLevel; break;
				case CROSSBOW: weaponLevel = crossbowLevel; break;
				case SLINGSHOT: weaponLevel = slingshotLevel; break;
				case BLUNT:
                case SPIKE:
				case CLAW:
                    //  Natural weapons scale with the being's level and the difficulty
                    weaponLevel = level;
                    // Returns early, so loreMod is not added for natural weapons. For example,
                    // level 6 at difficulty 4 gives (5 * 0.1) * 1.10 = 0.55. Level 1 adds nothing,
                    // and level 0 subtracts.
                    return damage + ((0) + (weaponLevel - 1) * .1f) * diffMod;


				default:
					weaponLevel = 0;
			}
			// Each skill level adds 0.1, so level 3 adds 0.3.
			loreMod = 0 + (weaponLevel * .1f);
		}
		damage = damage + loreMod;
		return damage;
	}

    public String getDamageModDetails(Weapon weapon, Boolean ranged, Boolean dualWield)
    {
        // Non-humans get an empty breakdown.
        Boolean humanCharacter = (beingType == Monster.monsterTypes.HUMAN);
        if(!humanCharacter)
        {
           return "";
        }
        String modDetails = "";
        if(ranged)
        {
            if(0 != rangedDamageMod)
            {
                // Fractions are shown as whole percentages, with the cast truncating toward zero.
                String typeMod = getValueWithPlusMinus( ((int)(rangedDamageMod*100)));
                modDetails  += typeMod + "%[ranged_damage_icon]";
            }
        }
        else
        {
            if (strength > 8)
            {
                String typeMod = getValueWithPlusMinus( ((int)(((float)(strength - 8) * .05f)*100)));
                modDetails  += typeMod + "%[str_icon]";
            }
            if (0 != damageMod)
            {
                String typeMod = getValueWithPlusMinus( ((int)(damageMod*100)));
                modDetails  += typeMod + "%[boost_icon]";
            }
            if (dualWield && 0 != dualDamageMod)
            {
                String typeMod = getValueWithPlusMinus( ((int)((dualDamageMod)*100)));
                modDetails  += typeMod + "%[dual_wield_damage_icon]";
            }
        }

        float loreMod = 0;
        if (null != weapon)
        {
            int weaponLevel = 0;
            switch (weapon.weaponType)
            {
                case ONE_HANDED_SWORD: weaponLevel = oneHandedSwordLevel; break;
                case ONE_HANDED_AXE: weaponLevel = oneHandedAxeLevel; break;
                case ONE_HANDED_HAMMER: weaponLevel = oneHandedHammerLevel; break;
                case TWO_HANDED_SWORD: weaponLevel = twoHandedSwordLevel; break;
                case TWO_HANDED_AXE: weaponLevel = twoHandedAxeLevel; break;
                case TWO_HANDED_HAMMER: weaponLevel = twoHandedHammerLevel; break;
                case MACE: weaponLevel = maceLevel; break;
                case TWO_HANDED_MACE: weaponLevel = twoHandedMacelevel; break;
                case CLUB: weaponLevel = clubLevel; break;
                case DAGGER: weaponLevel = daggerLevel; break;
                case POLEARM: weaponLevel = polearmLevel; break;
                case SPEAR: weaponLevel = spearLevel; break;
                case STAFF: weaponLevel = staffLevel; break;
                case WAND: weaponLevel = wandLevel; break;
                case BOW: weaponLevel = bowLevel; break;
                case CROSSBOW: weaponLevel = crossbowLevel; break;
                case SLINGSHOT: weaponLevel = slingshotLevel; break;
                case BLUNT:
                case SPIKE:
                case CLAW:
                    weaponLevel = level;
                    break;

                default:
                    weaponLevel = 0;
            }
            loreMod = 0 + (weaponLevel * .1f);
        }

        if(loreMod != 0) {
            String typeMod = getValueWithPlusMinus( ((int)(loreMod * 100)));
            modDetails += (typeMod + "%[skills_icon]");
        }
        return modDetails;
    }

    public String getValueWithPlusMinus(int modValue)
    {
        String typeMod = "";
        // Zero is shown as "0" with no sign, and negatives keep their minus.
        if(modValue> 0)
        {
            typeMod = "+" + modValue;
        }
        else
        {
            typeMod = "" + modValue;
        }
        return typeMod;
    }

    /**
     * Sums every equipped piece, and an empty map gives 0.
     */
    public float getArmorDefenseMod(HashMap<String, Armor> equippedArmor)
	{
		float defMod = 0;
		for (final Armor armor : equippedArmor.values())
		{
			defMod += armor.getDefenseMod();
		}
		return defMod;
	}

	public float getArmorAccuracyMod(HashMap<String, Armor> equippedArmor)
	{
		float defMod = 0;
		for (final Armor armor : equippedArmor.values())
		{
			defMod += armor.getAccuracyMod();
		}
		return defMod;
	}
    public String getAccuracyDisplay(Weapon weapon, Boolean dualWield, Boolean useMeleeIcon)
    {
        Boolean specialFeatureDisplayed = false;
        // A null weapon yields an empty string.
        if (null == weapon) return "";

        Boolean humanCharacter = (beingType == Monster.monsterTypes.HUMAN);
        //  Different play modes give humans and creatures different accuracy
        int gameDif = (Integer) ScreenManager.getInstance()
                .getSetting(GameSettings.settingNames.DIFFICULTY);

        boolean generateLevelsBasedAccuracy = !humanCharacter;

        float weaponAcc = weapon.getAccuracy(humanCharacter);
        if (generateLevelsBasedAccuracy)
        {
            // Level-based base accuracy for non-humans. Level 5 at difficulty 2 gives 4 * 0.05 *
            // 60 = 12, plus 20, for 32. At difficulty 4 the 12 is scaled by 1.3 to 15.6, truncated
            // to 15, for 35.
            int baseAccuracy = (int)((level - 1) * .05f * 60 * (((gameDif - 2) * 0.15f) + 1.0f));

            baseAccuracy += 20;

            //  Adjust accuracy for characters above level 15
            float highLevelAccuracyMod = 1.0f;
            if (level > 15)
            {
                // Applies only from level 16 up. Level 16 gives (2 * 0.075) + 1 = 1.15, while
                // level 15 stays at 1.0.
                highLevelAccuracyMod = ((float)(level - 14) * 0.075f) + 1.0f;
            }

            weaponAcc = (weaponAcc + baseAccuracy) * highLevelAccuracyMod;
        }

        weaponAcc += (weapon.getAccuracyBonus() + weapon.tempAccuracyMod);

        //  Display string
        String accuracy = ((int)weaponAcc) + "";
        if (weapon.isRangedWeapon() && !useMeleeIcon)
        {
            accuracy += "[ranged_icon]";
        }
        else
        {
            accuracy += "[melee_icon]";
        }

        String logStr = "Base " + weaponAcc;
        float skillLevel = 0;
        switch (weapon.weaponType)
        {
            case ONE_HANDED_SWORD: skillLevel = oneHandedSwordLevel; break;
            case ONE_HANDED_AXE: skillLevel = oneHandedAxeLevel; break;
            case ONE_HANDED_HAMMER: skillLevel = oneHandedHammerLevel; break;
            case TWO_HANDED_SWORD: skillLevel = twoHandedSwordLevel; break;
            case TWO_HANDED_AXE: skillLevel = twoHandedAxeLevel; break;
            case TWO_HANDED_HAMMER: skillLevel = twoHandedHammerLevel; break;
            case MACE: skillLevel = maceLevel; break;
            case TWO_HANDED_MACE: skillLevel = twoHandedMacelevel; break;
            case CLUB: skillLevel = clubLevel; break;
            case DAGGER: skillLevel = daggerLevel; break;
            case POLEARM: skillLevel = polearmLevel; break;
            case SPEAR: skillLevel= spearLevel; break;
            case STAFF: skillLevel = staffLevel; break;
            case WAND: skillLevel = wandLevel; break;
            case BOW: skillLevel = bowLevel; break;
            case CROSSBOW: skillLevel = crossbowLevel; break;
            case SLINGSHOT: skillLevel = slingshotLevel; break;
            default:
                skillLevel = 0;
        }
        // Each skill level adds 5 accuracy points, so level 3 adds 15.
        skillLevel = 0 + (skillLevel * 0.05f * 100);
        int skillVal = (int)skillLevel;
        if (skillVal > 0)
        {
            specialFeatureDisplayed = true;
            weaponAcc+= skillLevel;
            accuracy += "+"+skillVal + "[skills_icon]";
            logStr += ", skill=" + skillVal;
        }

        // Affinity with classType adds a flat 10.
        if (weapon.affinity(classType))
        {
            specialFeatureDisplayed = true;
            weaponAcc+= 10;
            accuracy += "+"+(int)10 + "[affinity_icon]";
            logStr += ", affinity=" + (int)10;
        }

        //  Ranged weapons get bonus from dexterity (dex * 0.02)
        if (weapon.isRangedWeapon() && !useMeleeIcon)
        {
            // A dexterity below 8 lowers accuracy but is not appended to the display string. Only
            // positive values are shown.
            int rangedMod = (int)((float)(dexterity - 8) * 0.02f * 100);
            if(rangedMod != 0)
            {
                specialFeatureDisplayed = true;
            }
            weaponAcc += rangedMod;
            logStr += ", ranged=" + rangedMod;
            if (rangedMod > 0)
            {
                accuracy += "+" + rangedMod + "[dex_icon]";
            }
        }
        //  Melee weapons get bonus from dexterity (dex * 0.02)
        else  if (weapon.isMeleeWeapon())
        {
            int rangedMod = (int)((float)(dexterity - 8) * 0.02f * 100);
            if(rangedMod != 0)
            {
                specialFeatureDisplayed = true;
            }
            weaponAcc += rangedMod;
            logStr += ", melee=" + rangedMod;
            if (rangedMod > 0)
            {
                accuracy += "+" + rangedMod + "[dex_icon]";
            }
        }

        if (dualWield && !weapon.isRangedWeapon())
        {
            specialFeatureDisplayed = true;
            // Dual wielding a non-ranged weapon always adds a flat 10 on top of dualAccuracyMod *
            // 100.
            float modVal = (dualAccuracyMod * 100) + 10;
            weaponAcc += modVal;
            int displayVal = (int)modVal;
            logStr += " , dual=" + displayVal;
            accuracy += "+" + displayVal + "[dual_wield_accuracy_icon]";
        }


        if (weapon.isRangedWeapon() && !useMeleeIcon)
        {
            if (0 != rangedAccuracyMod)
            {
                specialFeatureDisplayed = true;
                float mod = rangedAccuracyMod;
                mod = 1 + mod;
                // Percentage modifiers multiply after every additive bonus, so their order
                // matters. A mod of -0.2 scales by 0.8, and -1 or below drops the total to zero or
                // under.
                weaponAcc *= mod;
                logStr += ", RngAccMod=" +"x" + (mod);
                if(rangedAccuracyMod > 0)
                {
                    accuracy += "+" + (int)(rangedAccuracyMod * 100) + "%[ranged_accuracy_icon]";
                }
                else
                {
                    // Negative percentages are wrapped in the color tag, which the trailing []
                    // closes.
                    accuracy += "[Color:FF0000FF]" + (int)(rangedAccuracyMod * 100) + "%[ranged_accuracy_icon][]";
                }
            }
        }
        else
        {
            if (0 != accuracyMod)
            {
                specialFeatureDisplayed = true;
                float accuracyModTmp = accuracyMod;
                accuracyModTmp = 1 + accuracyModTmp;
                weaponAcc *= accuracyModTmp;
                logStr += ", MeleeAccMod=" +"x" + (accuracyModTmp);
                if(accuracyMod > 0)
                {
                    accuracy += " +" + (int)(accuracyMod * 100) + "%[accuracy_icon]";
                }
                else
                {
                    accuracy += "[Color:FF0000FF]" + (int)(accuracyMod * 100) + "%[accuracy_icon][]";
                }
            }
        }

        // Clamps after the multipliers, so a strongly negative mod shows as 0 rather than a
        // negative number.
        if (weaponAcc < 0)
        {
            weaponAcc = 0;
        }
        accuracy = "[accuracy_icon]" + ((int)weaponAcc) + " (" + accuracy + "[]) ";
        // Logs the breakdown on every call.
        Log.i("CharacterStats", "Melee/Ranged Weapon Accuracy-" + characterName + " (" + (weaponAcc) + ") => " + logStr);
        // With no bonus applied, only the icon and the total are returned, and the breakdown is
        // dropped.
        if(specialFeatureDisplayed == false)
        {
            accuracy = "[accuracy_icon]" + ((int)weaponAcc);
        }
        return accuracy;
    }

    public float getAccuracy(Weapon weapon, Boolean dualWield)
    {
        // All arguments other than weapon and dualWield are passed as null, true, false or 0.
        return getAccuracy( null, null, weapon, null,null, null,true, false,dualWield, 0, 0);
    }

}
