package com.elnofen;

import com.esotericsoftware.kryo.KryoSerializable;
import java.util.HashMap;

/**
 * Stores all the character stats for a CharacterRenderer object
 */
public class CharacterStats implements KryoSerializable
{
    public classTypes classType = classTypes.MONSTER;
    public int level;
    public Monster.monsterTypes beingType;
    public int dexterity;
    public Boolean wasHit, surpriseBonus;
    public float nightVision;
    public float lightPenalty;
    public Boolean spirit;

    //combat skill levels
    public int oneHandedSwordLevel, twoHandedSwordLevel;
    public int oneHandedAxeLevel, twoHandedAxeLevel;
    public int oneHandedHammerLevel, twoHandedHammerLevel;
    public int maceLevel, twoHandedMacelevel, clubLevel;
    public int daggerLevel;
    public int polearmLevel, spearLevel, staffLevel, wandLevel;
    public int bowLevel, crossbowLevel, slingshotLevel, shieldAccLevel;

    //combat
    public float tempLightPenaltyMod;
    public float accuracyMod;
    public float waterWalkMod;
    public float tempAccuracyMod;
    public float tempNightVision;
    /**
     * Must be above 0 for tempAccuracyMod to count.
     */
    public int accuracyStatus;

    //temporary modifiers, such as from status conditions that affect accuracy/attack/skill mods vs specific monster types
    public float MTTempAccuracyMod;
    /**
     * Must be above 0 for MTTempAccuracyMod to count.
     */
    int MTAccuracyStatus;
    public Monster.monsterTypes MTTempAccuracyMonsterType;
    //equipment modifiers, +X accuracy vs specific monster types
    public float MTAccuracyMod;
    public Monster.monsterTypes MTAccuracyMonsterType;

    //ranged mods
    public float rangedAccuracyMod;
    //dual wielding mod
    public float dualAccuracyMod;

    private String characterName;
    private String characterId;


    //Gets accuracy rating for melee weapon swing
    public float getAccuracy(CharacterRenderer self, CharacterRenderer opponent, Weapon weapon, Weapon shield, HashMap<String, Armor> armorList, HistoryLogObject historyLogObject, Boolean importMode, Boolean dualWield, Boolean isRanged, float bonus, float lightLevel)
    {
        // Builds the hit rating in a fixed order: weapon base, monster scaling, flat bonuses
        // (skill, affinity, dexterity, dual), then multipliers and penalties. Flat terms added
        // after a multiplier are not scaled by it, so moving a step changes results. Returns 0 or
        // more. importMode drops the situational modifiers (surprise, shield, status, light,
        // armor, morale, wading, stamina, charm, blind).
        float acc = 0;
        if (weapon == null) return 0;
        int difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
        String st = "";

        acc = weapon.getAccuracy(beingType == Monster.monsterTypes.HUMAN);
        st = "wpn=" + acc;
        if (beingType != Monster.monsterTypes.HUMAN)
        {
            float levelMod = 1f;
            if (level > 15)
            {
                // Applies only above level 15, and only to a positive accuracyMod. Level 16 gives
                // 1.15, a step up from 1.0 at level 15.
                levelMod = 1f + (float) (level - 14) * 0.075f;
            }

            //level-based monster accuracy bonus, scaled by difficulty
            difficulty -= 2;
            // Difficulty was shifted by 2, so difficulty 2 is neutral. The whole product is cut to
            // an int. Example: level 11, difficulty 4 gives 10*0.25*1.3 = 3.25, which adds 3.
            float bonusAcc = (int) (((float) (level - 1)) * 0.05f * 5f * (1f + ((float) difficulty * 0.15f)));
            acc += bonusAcc;
            st += (" monsterMod=" + bonusAcc);

            // A positive accuracyMod is added flat (0.1 adds 10) and then level-scaled. A negative
            // one is a multiplier instead (-0.2 gives x0.8).
            if (this.accuracyMod > 0)
            {
                acc += accuracyMod * 100f;
                acc = acc * levelMod;
                st += (" accuracyMod=" + accuracyMod * 100f);
            }
            else if (this.accuracyMod < 0)
            {
                acc = acc * (1f + accuracyMod);
                st += (" accuracyMod=" + accuracyMod * 100f + "%");
            }


            //boost monster accuracy
            if (this.level >= 5)
            {
                // Applied after every monster modifier, so it also scales the flat bonus and
                // accuracyMod.
                acc *= 1.35f;
            }
            else acc *= 1.25f;

            st += (", upped to " + acc);

        }

        //special modifier for stealth mode
        if (!importMode)
        {
            // When importMode is false, opponent must be non-null and surpriseBonus set, because
            // it is a Boolean and is unboxed here.
            if (surpriseBonus || opponent.getAIMode() == CharacterRenderer.aiModes.ASLEEP)
            {
                // Applied through the multiplier below, so a surprise with no other bonus gives
                // x1.5. That matches the "+50%" shown later.
                bonus += 0.5f;
            }
            if (this.isDisplacing())
            {
                acc *= 1.2f;
                st += ("acc=" + (int) (bonus * 100f) + "%");
            }
        }

        if (bonus != 0)
        {
            acc = acc * (1f + bonus);
            st += ("acc=" + (int) (bonus * 100f) + "%");
        }

        //add weapon skill level
        float skill = 0f;
        switch (weapon.weaponType)
        {
            case TWO_HANDED_SWORD:
            {
                skill = twoHandedSwordLevel * 0.05f * 100f;
            }
            break;
            case TWO_HANDED_AXE:
            {
                skill = twoHandedAxeLevel * 0.05f * 100f;
            }
            break;
            case TWO_HANDED_HAMMER:
            {
                skill = twoHandedHammerLevel * 0.05f * 100f;
            }
            break;
            case TWO_HANDED_MACE:
            {
                skill = twoHandedMacelevel * 0.05f * 100f;
            }
            break;
            case ONE_HANDED_SWORD:
                skill = oneHandedSwordLevel * 0.05f * 100f;
                break;
            case ONE_HANDED_AXE:
                skill = oneHandedAxeLevel * 0.05f * 100f;
                break;
            case ONE_HANDED_HAMMER:
                skill = oneHandedHammerLevel * 0.05f * 100f;
                break;
            case MACE:
                skill = maceLevel * 0.05f * 100f;
                break;
            case DAGGER:
                skill = daggerLevel * 0.05f * 100f;
                break;
            case POLEARM:
                skill = polearmLevel * 0.05f * 100f;
                break;
            case SPEAR:
                skill = spearLevel * 0.05f * 100f;
                break;
            case STAFF:
                skill = staffLevel * 0.05f * 100f;
                break;
            case WAND:
                skill = wandLevel * 0.05f * 100f;
                break;
            case BOW:
                skill = bowLevel * 0.05f * 100f;
                break;
            case CROSSBOW:
                skill = crossbowLevel * 0.05f * 100f;
                break;
            case SLINGSHOT:
                skill = slingshotLevel * 0.05f * 100f;
                break;
            case CLUB:
                skill = clubLevel * 0.05f * 100f;
                break;
        }
        // Each skill level is worth 5 points, so level 3 adds 15. Weapon types not listed leave
        // skill at 0.
        if ((int) skill > 0)
        {
            acc += skill;
            st += ", skill=" + (int) skill;
        }

        //Class Affinity weapons (special skill)
        //add special modifier if the weapon suits the class type
        if (weapon.affinity(this.classType))
        {
            acc += 10f;
            st += ", affinity=" + (int) 10f;
        }

        //Dexterity Factor (only for human characters)
        if (beingType == Monster.monsterTypes.HUMAN)
        {
            //add dex / ranged modifier if properly weapon type
            if (weapon.isRangedWeapon() && isRanged)
            {
                // Dexterity 8 is neutral and each point is worth 2. Dexterity 13 adds 10,
                // dexterity 5 subtracts 6.
                int dx = (int) (((float) (dexterity - 8) * 0.02f) * 100f);
                acc += dx;
                st += ", ranged=" + dx;
            }
            else if (weapon.isMeleeWeapon())
            {
                int dx = (int) (((float) (dexterity - 8) * 0.02f) * 100f);
                acc += dx;
                st += ", melee=" + dx;
            }
        }

        //dual wielding modifier
        if (dualWield)
        {
            //10 base
            int dualPenalty = (int) (10 + dualAccuracyMod * 100f);
            acc += dualPenalty;
            st += (" , dual=" + dualPenalty);
        }

        // The displayed base is taken here, before any multiplier. Later steps append their own
        // terms to the text.
        String str = "" + (int) acc;
        if (isRanged)
            str += "[ranged_icon]";
        else str += "[weapon_damage_icon]";

        st += (" Base " + acc);

        //special modifier for sneak attack modifier
        if (!importMode)
        {
            if (surpriseBonus || opponent.getAIMode() == CharacterRenderer.aiModes.ASLEEP)
            {
                str += " +50%[surprised_icon]";
            }
        }

        //temporary (status-system) accuracy modifiers
        //vs specific monster types
        float MTAccuracyTotal = 0;
        Monster.monsterTypes accuracyMonsterType = Monster.monsterTypes.NONE;
        // The three monster-type sources add up. The icon shows the last source that matched. The
        // temporary mod also needs MTAccuracyStatus above 0, the equipment mod must be positive,
        // and the weapon mod may be any non-zero value.
        if (!importMode && this.MTTempAccuracyMonsterType != Monster.monsterTypes.NONE && opponent != null && this.MTTempAccuracyMonsterType == opponent.stats.beingType && this.MTAccuracyStatus > 0)
        {
            MTAccuracyTotal += this.MTTempAccuracyMod;
            accuracyMonsterType = this.MTTempAccuracyMonsterType;
            Log.i("CharacterStats", "Temporary monster-type accuracy mod (" + opponent.stats.beingType.toString() + "): " + (int) (this.MTTempAccuracyMod * 100f));
        }
        //permanent (equipment)
        if (this.MTAccuracyMonsterType != Monster.monsterTypes.NONE && opponent != null && this.MTAccuracyMonsterType == opponent.stats.beingType && this.MTAccuracyMod > 0)
        {
            MTAccuracyTotal += this.MTAccuracyMod;
            accuracyMonsterType = this.MTAccuracyMonsterType;
            Log.i("CharacterStats", "Permanent monster-type accuracy mod (" + opponent.stats.beingType.toString() + "): " + (int) (this.MTAccuracyMod * 100f));
        }
        if (weapon != null && weapon.MTAccuracyMod != 0 && opponent != null && weapon.monsterType == opponent.stats.beingType)
        {
            MTAccuracyTotal += weapon.MTAccuracyMod;
            accuracyMonsterType = weapon.monsterType;
            Log.i("CharacterStats", "Weapon monster-type accuracy mod (" + opponent.stats.beingType.toString() + "): " + (int) (weapon.MTAccuracyMod * 100f));
        }

        if (!importMode)
        {
            st += (", hasShield=" + (shield != null));
            if (shield != null)
            {
                if (!isRanged)
                {
                    // Each shield skill level removes 25% of the penalty. At level 4 or higher
                    // mult is 0 or negative, so no penalty applies. Example: level 2, size penalty
                    // 2 gives 0.5*20 = 10.
                    float mult = 1f - (shieldAccLevel * 0.25f);
                    int penalty = (int) (mult * (shield.shieldSizePenalty() * 10f));
                    if (penalty > 0)
                    {
                        acc -= penalty;
                        st += (", shield penalty=" + penalty);
                        str += " [Color:FF0000FF]" + "-" + (penalty) + "[shield_accuracy_penalty_icon][]";
                    }
                }

            }
        }

        //ranged accuracy modifier
        if (weapon.isRangedWeapon())
        {
            if (rangedAccuracyMod != 0)
            {
                float rangedMod = 1f + rangedAccuracyMod;
                //this is a multiplier
                acc *= rangedMod;
                st += (", RngAccMod=x" + rangedMod);
                if (this.rangedAccuracyMod > 0)
                {
                    str += " +" + (int) (rangedAccuracyMod * 100f) + "%[ranged_accuracy_icon]";
                }
                else str += " [Color:FF0000FF]" + (int) (rangedAccuracyMod * 100f) + "%[ranged_accuracy_icon][]";

            }
            if (accuracyStatus > 0)
            {
                //apply status accuracy mods to ranged weapons too if status is active
                if (tempAccuracyMod != 0 && !importMode)
                {
                    float mod = 1f + tempAccuracyMod;
                    //this is a multiplier
                    acc *= mod;
                    st += (", AccMod=x" + mod);
                    if (tempAccuracyMod > 0)
                    {
                        str += " +" + (int) (tempAccuracyMod * 100f) + "%[accuracy_icon]";
                    }
                    else str += "  [Color:FF0000FF]" + (int) (tempAccuracyMod * 100f) + "%[accuracy_icon][]";
                }

            }
        }
        //soft melee accuracy modifier
        else if ((accuracyMod != 0 && this.beingType == Monster.monsterTypes.HUMAN) || (accuracyStatus > 0 && tempAccuracyMod != 0 && !importMode))
        {
            float amod = 0f;
            if (this.beingType == Monster.monsterTypes.HUMAN)
            {
                //natural accuracy modifier applies to human only
                amod += accuracyMod;
            }
            if (!importMode)
            {
                //apply status modifiers if applicable
                if (accuracyStatus > 0)
                {
                    amod += tempAccuracyMod;
                }
            }
            float mod = 1f + amod;
            //this is a multiplier
            acc *= mod;
            st += (", MeleeAccMod=x" + mod);
            if (amod > 0)
            {
                str += " +" + (int) (amod * 100f) + "%[accuracy_icon]";
            }
            else str += "  [Color:FF0000FF]" + (int) (amod * 100f) + "%[accuracy_icon][]";

            //apply secondary dual wield modifier
            if (dualWield && this.dualAccuracyMod != 0)
            {
                float mod2 = 1f + dualAccuracyMod;
                //this is a multiplier
                acc *= mod2;
                st += (", MeleeAccMod=x" + mod2);
                if (this.dualAccuracyMod > 0)
                {
                    str += " +" + (int) (this.dualAccuracyMod * 100f) + "%[dual_wield_accuracy_icon]";
                }
                else str += "  [Color:FF0000FF]" + (int) (this.dualAccuracyMod * 100f) + "%[dual_wield_accuracy_icon][]";

            }
        }

        //apply accuracy modifiers versus specific monster types
        //add monster type accuracy mod, if applicable
        if (MTAccuracyTotal != 0)
        {
            // A total up to 1 is read as a fraction (0.25 gives x1.25). Above 1 it is read as
            // whole percent (25 gives x1.25), so 1.5 means only x1.015.
            if (MTAccuracyTotal <= 1f)
            {
                acc *= (1f + MTAccuracyTotal);
                int accMod = (int) (MTAccuracyTotal * 100f);
                st += (" , acc=" + accMod + "%");
                if (MTAccuracyTotal > 0)
                    str += " +" + accMod + "%[" + accuracyMonsterType.toString().toLowerCase() + "_icon]";
                else
                    str += " [Color:FF0000FF]" + "-" + accMod + "%[" + accuracyMonsterType.toString().toLowerCase() + "_icon][]";
            }
            //mod IS greater than 100% acc, so need to divide the mod by 100% if it is a full % modifier and multiply by 100% again
            else
            {
                acc *= (1f + (0.01f * MTAccuracyTotal));
                int accMod = (int) (MTAccuracyTotal);
                st += (" , acc=" + accMod + "%");
                if (MTAccuracyTotal > 0)
                    str += " +" + accMod + "%[" + accuracyMonsterType.toString().toLowerCase() + "_icon]";
                else
                    str += " [Color:FF0000FF]" + "-" + accMod + "%[" + accuracyMonsterType.toString().toLowerCase() + "_icon][]";
            }
        }

        if (!importMode)
        {
            //accuracy reduction if hit
            if (this.wasHit && acc > 0)
            {
                // Removes 20% of the current value, cut toward zero. wasHit is unboxed, so it must
                // be set.
                int wh = (int) (acc * -0.2f);
                if (wh != 0)
                {
                    acc += wh;
                    st += (", wasHit=" + wh);
                    str += " [Color:FF0000FF]" + (wh) + "[prior_hit_icon][]";
                }
            }

            //apply light / dark penalities if applicable
            st += (", ltLvl=" + ScreenManager.getInstance().getLibrary().round(lightLevel, 1));
            float nvis = nightVision + tempNightVision;
            // Night vision is capped at 1, and full vision cancels the dark penalty. Without
            // vision the penalty runs from 0 at light 0.8 up to 0.5 at light 0. Example: light
            // 0.4, vision 0.5 gives 0.25*0.5 = 0.125, so x0.875.
            if (nvis > 1f) nvis = 1f;
            if (nvis != 0) st += (", ntVis=" + nightVision);
            if (lightLevel < 0.8f && nvis < 1f)
            {
                //negative penalty lighting applies if dark
                float unvis = 1f - nvis;
                float darkPenalty = 0.5f * ((0.8f - lightLevel) / 0.8f);
                darkPenalty *= unvis;
                if (opponent != null)
                {
                    //defender's attacker dark modifier
                    if (opponent.stats.attackerDarkMod != 0)
                    {
                        darkPenalty *= (1f + opponent.stats.attackerDarkMod);
                    }
                    //defender's shadow modifier
                    if (opponent.stats.tempShadow != 0)
                    {
                        darkPenalty *= (1f + opponent.stats.tempShadow);
                    }
                }
                // Penalties under 5% are ignored, here and for light.
                if (darkPenalty >= 0.05f)
                {
                    acc *= (1f - darkPenalty);
                    st += (", dark=" + darkPenalty);
                    str += " [Color:FF0000FF]" + "-" + (int) (darkPenalty * 100f) + "%[dark_icon][]";
                }
            }

            //apply light penalty
            if (lightLevel > 0.2f)
            {
                //positive penalty for standing in light
                if (this.lightPenalty + this.tempLightPenaltyMod > 0)
                {
                    float totalLightPenalty = this.lightPenalty + this.tempLightPenaltyMod;
                    // At light 0.6 with a total of 1, the penalty is 0.5*0.5 = 0.25. This local
                    // hides the field of the same name.
                    float lightPenalty = 0.5f * ((lightLevel - 0.2f) / 0.8f) * totalLightPenalty;
                    if (lightPenalty >= 0.05f)
                    {
                        acc *= (1f - lightPenalty);
                        st += (", light=" + lightPenalty);
                        str += " [Color:FF0000FF]" + "-" + (int) (lightPenalty * 100f) + "%[torch_icon][]";
                    }
                }
            }

            //armor weapon accuracy modifier
            int penalty = (int) (getArmorAccuracyMod(armorList) * acc);
            if (penalty != 0)
            {
                acc += penalty;
                st += (", armor=" + penalty);
                if (penalty > 0)
                    str += " +" + penalty + "[armor_bonus_icon]";
                else str += " [Color:FF0000FF]" + "-" + Math.abs(penalty) + "[armor_penalty_icon][]";
            }

            //morale modifier
            int moraleMod = (int) this.getMoraleAccuracyModifier();
            if (Math.abs(moraleMod) >= 1)
            {
                int moraleDisplay = (int) this.getMorale();
                // The morale icon index never goes below 1.
                if (moraleDisplay < 1) moraleDisplay = 1;
                acc += moraleMod;
                if (moraleMod > 0)
                {
                    str += " +" + moraleMod + "[morale" + moraleDisplay + "]";
                }
                else if (moraleMod < 0)
                {
                    str += " [Color:FF0000FF]" + moraleMod + "[morale" + moraleDisplay + "][]";
                }
            }

            //water wading accuracy penalty
            if (self != null && self.inMediumWater && !self.stats.canAttackDeepWater && !self.wingedFlying && !self.stats.isWaterWalking())
            {
                // Takes 25% scaled by waterWalkMod. A waterWalkMod of 0 removes the penalty.
                int wd = (int) (acc * 0.25f * this.waterWalkMod);
                if (wd != 0)
                {
                    acc -= wd;
                    str += " [Color:FF0000FF]" + "-" + (wd) + "[wade_icon][]";
                }
            }

            //stamina penalty
            //only applies below 50% stamina
            if (getStaminaPercent() < 0.50f && !spirit)
            {
                // p skips stamina less than one point below 50%. At 30% stamina, acc drops by 20%.
                // spirit is unboxed.
                int p = (int) (((getStaminaPercent() - 0.50f) * 100f));
                if (p != 0)
                {
                    acc += acc * (getStaminaPercent() - 0.50f);
                    st += (", lowStamina= " + (getStaminaPercent() - 0.50f) * 100f + "%");
                    str += " [Color:FF0000FF]" + ((int) ((getStaminaPercent() - 0.50f) * 100f)) + "%[low_stamina_icon][]";
                }
            }
            //apply charm
            if (this.isCharmed())
            {
                // Charm and blind each round down and then stack. With both, 100 becomes 75 and
                // then 38.
                float flat = (int) (0.25f * acc);
                acc -= flat;
                str += " [Color:FF0000FF]" + "-" + ((int) (flat)) + "[charm_icon][]";
            }

            if (isBlind())
            {
                float flat = (int) (acc * 0.5f);
                acc -= flat;
                str += " [Color:FF0000FF]" + "-" + ((int) (flat)) + "[blind_icon][]";
            }

        }

        // The history text is built before the clamp, so it can show a negative value. characterId
        // must be non-null when a log object is passed.
        str = "[accuracy_icon]ACC:" + (int) acc + " (" + str + "[]) ";
        if (historyLogObject != null) historyLogObject.add("[id:" + characterId.replace("-", "") + "]" + str);

        if (acc < 0) acc = 0;
        Log.i("CharacterStats", "Melee/Ranged Accuracy-" + this.characterName + " (" + acc + ") => " + st);

        return acc;
    }

}
