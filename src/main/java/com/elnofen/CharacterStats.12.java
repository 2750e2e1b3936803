package com.elnofen;

import com.esotericsoftware.kryo.KryoSerializable;
import java.util.HashMap;

/**
 * Holds a character's combat stats and computes melee, ranged and spell defense. Defense is built
 * from level, difficulty, equipment, status effects and surroundings.
 */
public class CharacterStats implements KryoSerializable {

    // general stats
    public int level;
    public Monster.monsterTypes beingType;
    public int dexterity;

    // blocking and flanking
    public float dualBlockingMod;
    public Boolean flankImmunity;
    public Boolean groupFlankImmunity;
    public float flankMod;
    public int flanked;

    // defense
    private Boolean isDefending;
    public float nightVision;
    public float lightPenalty;
    public Boolean spirit;
    public int shieldLevel;
    public float tempLightPenaltyMod;
    public float defenseMod;
    public float rangedDefenseMod;
    public float meleeDefenseMod;
    public float waterWalkMod;
    public float tempDefenseMod;
    public float tempRangedDefenseMod;
    public float tempMeleeDefenseMod;
    public float tempNightVision;
    public int defenseStatus;
    public int rangedDefenseStatus;
    public int meleeDefenseStatus;
    public float MTTempDefenseMod;
    int MTDefenseStatus;
    public Monster.monsterTypes MTTempDefenseMonsterType;
    public float MTDefenseMod;
    public Monster.monsterTypes MTDefenseMonsterType;

    // misc
    private String characterName;
    private String characterId;

///////
// defense
///////

    // ------------------------------------------
    public float getBaseDefense() {

        float baseDefense = (float) level * 1.5f;
        baseDefense += 10.5f;

        int difficulty = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
        int baseDiff = 2;

        // factor in monster and level & difficulty
        if (beingType != Monster.monsterTypes.HUMAN) {
            float levelMod = 1.0f;
            if (level > 15) levelMod += (level - 14) * 0.075f;
            float diffMod = difficulty - baseDiff;
            float levelAdd = diffMod * 0.25f * level;
            // Example for a non-human at level 10, difficulty 3: 25.5 * 1 + 3 + 2.5 = 31, then *
            // 1.35 = 41.85 before rounding. Above level 15, levelMod adds 0.075 per level over 14,
            // so level 20 gives 1.45.
            baseDefense = baseDefense * levelMod + 3 * diffMod + levelAdd;
            float armorMod = (float) defenseMod;
            // Non-humans take defenseMod here as a flat bonus before the final multiplier. Humans
            // take it as a percentage in getDefense instead.
            if (armorMod != 0) baseDefense += (defenseMod * 100) * levelMod;
            if (level < 5) baseDefense *= 1.25f;
            else baseDefense *= 1.35f;
        } else {
            // adjust human monster min defense
            if (difficulty > baseDiff) {
                // Humans only lose 3 per difficulty step above 2. Lower difficulties add nothing.
                baseDefense -= (difficulty - baseDiff) * 3;
            }
        }

        return round(baseDefense, 1);
    }

    // ------------------------------------------
    public float getDefense(Weapon primaryWeapon, Weapon secondaryWeapon, CharacterRenderer attackerCharacterRenderer, CharacterRenderer characterRenderer) {
        // This form uses no armor and no log, disables modifiers, uses full light and a melee
        // attack. The result is base, dex, blocking and percentage mods, less the temporary
        // monster-type mod, displacing and blur.
        return getDefense(primaryWeapon, secondaryWeapon, null,null, false, true, attackerCharacterRenderer, characterRenderer, 1.0f, false, false);
    }

    // ------------------------------------------
    public float getDefense(Weapon primaryWeapon, Weapon secondaryWeapon, HashMap<String, Armor> armor, HistoryLogObject historyLogObject, Boolean addCharacterName, Boolean disableModifiers, CharacterRenderer attackerCharacterRenderer, CharacterRenderer characterRenderer, float lightModifier, Boolean defenseSpell, Boolean useMissileWeapon) {

        float baseDefense = getBaseDefense();
        Boolean shieldBlocking = false;
        float blockingPower = 0;
        float primaryWeaponBlockingPower = 0;
        float secondaryWeaponBlockingPower = 0;
        Boolean dualBlocking = false;

        if (primaryWeapon != null && secondaryWeapon != null) {
            // Dual blocking needs a dual-wield secondary weapon and a primary that is not
            // two-handed.
            if (secondaryWeapon.isDualWield() && !primaryWeapon.isTwoHanded()) {
                dualBlocking = true;
            }
        }

        String defenseReduceLogInfo = "Base=" + baseDefense;
        String defenseValueWithDescription = "" + (int) baseDefense;

        // agility attribute points
        if (beingType == Monster.monsterTypes.HUMAN && dexterity > 8) {
            // Each dex point above 8 adds 2, so dex 12 gives +8.
            float value = (dexterity - 8) * 2;
            baseDefense += value;
            defenseReduceLogInfo += ", DEX=" + value;
            if (value != 0) defenseValueWithDescription += " +" + (int) value + "[dex_icon]";
        }

        if (primaryWeapon != null) {
            primaryWeaponBlockingPower = primaryWeapon.getBlocking();
            blockingPower = primaryWeaponBlockingPower;
        }

        if (secondaryWeapon != null) {
            if (secondaryWeapon.weaponType == Weapon.weaponTypes.SHIELD) shieldBlocking = true;
            // Each shieldLevel adds 10% to secondary blocking. For example, blocking 4 at level 2
            // gives 4.8.
            secondaryWeaponBlockingPower = secondaryWeapon.getBlocking() * (1.0f + (0.1f * shieldLevel));
        }

        // calculate main weapon + shield amount to add to defense
        if (dualBlocking) {
            blockingPower = primaryWeaponBlockingPower + secondaryWeaponBlockingPower;
            defenseReduceLogInfo += ", PriWpn=" + primaryWeaponBlockingPower + ", SecWpn=" + secondaryWeaponBlockingPower + "";
        } else if (shieldBlocking) {
            blockingPower = secondaryWeaponBlockingPower;
            defenseReduceLogInfo += ", Shield=" + blockingPower + "";
        } else {
            if (primaryWeaponBlockingPower >= secondaryWeaponBlockingPower) {
                blockingPower = primaryWeaponBlockingPower;
                defenseReduceLogInfo += ", PriWpn=" + blockingPower + "";
            } else {
                blockingPower = secondaryWeaponBlockingPower;
                defenseReduceLogInfo += ", SecWpn=" + blockingPower + "";
            }
        }

        // Blocking under 1 truncates to 0, so it is neither shown nor added.
        if ((int) blockingPower != 0) {
            if (shieldBlocking) {
                defenseValueWithDescription += " +" + (int) blockingPower + "[shield_blocking_icon]";
            } else {
                defenseValueWithDescription += " +" + (int) blockingPower + "[weapon_blocking_icon]";
            }
            baseDefense += blockingPower;
        }

        float defModValue = 0;
        if (beingType == Monster.monsterTypes.HUMAN) defModValue = defenseMod;

        if (defenseStatus > 0) defModValue += tempDefenseMod;

        if (useMissileWeapon) {
            if (rangedDefenseMod != 0) defModValue += rangedDefenseMod;
             if (rangedDefenseStatus > 0) defModValue += tempRangedDefenseMod;
        } else {
            if (meleeDefenseMod != 0) defModValue += meleeDefenseMod;
            if (meleeDefenseStatus > 0) defModValue += tempMeleeDefenseMod;
        }

        if (dualBlocking && dualBlockingMod > 0) defModValue += dualBlockingMod;
        if (!disableModifiers && MTTempDefenseMonsterType != Monster.monsterTypes.NONE && attackerCharacterRenderer != null && MTTempDefenseMonsterType == attackerCharacterRenderer.stats.beingType && MTDefenseStatus > 0) defModValue += MTTempDefenseMod;
        // Unlike the temporary monster-type bonus, this one applies even when modifiers are
        // disabled.
        if (MTDefenseMonsterType != Monster.monsterTypes.NONE && attackerCharacterRenderer != null && MTDefenseMonsterType == attackerCharacterRenderer.stats.beingType && MTDefenseMod > 0) defModValue += MTDefenseMod;

        if (!disableModifiers) {
            if (isDisplacing()) defModValue += 0.2f;
            if (isBlurred()) defModValue += 0.5f;
        }
        if (defModValue != 0) {

            // All percentage modifiers are summed and applied in one multiplication, so +0.2
            // displacing and +0.5 blur give x1.7, not x1.2 then x1.5. A sum below -1 makes defense
            // negative until the clamp at the end.
            baseDefense = baseDefense * (defModValue + 1.0f);

            // add def mod percent
            defenseReduceLogInfo += ", DefMod(x)=" + defModValue;
            if (defModValue > 0)
                defenseValueWithDescription += " +" + (int) (defModValue * 100) + "%[boost_icon]";
            else
                defenseValueWithDescription += " [Color:FF0000FF]" + (int) (defModValue * 100) + "%[penalty_icon][]";
        }

        // The order of these steps changes the result. Invisibility's +25% and armor scale
        // whatever the multipliers above produced, and the flat penalties below use that larger
        // value.
        if (!disableModifiers) {
            if (isInvisible() && baseDefense > 0) {

                int value = (int) (baseDefense * 0.25f);
                if (value > 0) {
                    baseDefense += value;
                    defenseValueWithDescription += " +" + value + "[invisible_icon][]";
                }
            }

            // factor in armor
            int armorAmount = (int) (getArmorDefenseMod(armor) * baseDefense);
            if (armorAmount != 0) {
                baseDefense += armorAmount;
                defenseReduceLogInfo += ", armor=" + armorAmount;
                if (armorAmount > 0)
                    defenseValueWithDescription += " +" + armorAmount + "[armor_icon]";
                else
                    defenseValueWithDescription += " [Color:FF0000FF]-" + Math.abs(armorAmount) + "[armor_icon][]";
            }

            defenseReduceLogInfo += ", ltLvl=" + lightModifier;

            // light bonus / penalty
            float penalty = 0;
            float myNightVision = nightVision + tempNightVision;
            if (myNightVision > 1) myNightVision = 1;
            if (lightModifier < 0.8f && myNightVision < 1) {
                // Darkness penalty reaches at most 50%, at lightModifier 0 with no night vision.
                // Example: light 0.4 and night vision 0 give (0.4 / 0.8) * 0.5 = 0.25, so -25%.
                // Penalties under 5% are ignored.
                penalty = (1 - myNightVision) * ((0.8f - lightModifier) / 0.8f * 0.5f);
                if (penalty >= 0.05f && baseDefense > 0) {
                    baseDefense = baseDefense * (1 - penalty);
                    defenseReduceLogInfo += ", dark=" + penalty + "";
                    defenseValueWithDescription += " [Color:FF0000FF]-" + (int) (penalty * 100) + "%[dark_icon][]";
                }
            }
            if (lightModifier > 0.2f && lightPenalty + tempLightPenaltyMod > 0) {
                // Bright-light penalty grows from 0 at lightModifier 0.2. Example: light 1.0 and a
                // combined lightPenalty of 1 give 0.8 / 0.8 * 0.5 = -50%. Between 0.2 and 0.8,
                // both this and the darkness penalty can apply.
                penalty = (lightModifier - 0.2f) / 0.8f * 0.5f * (lightPenalty + tempLightPenaltyMod);
                if (penalty >= 0.05f && baseDefense > 0) {
                    baseDefense = baseDefense * (1 - penalty);
                    defenseReduceLogInfo += ", light=" + penalty + "";
                    defenseValueWithDescription += " [Color:FF0000FF]-" + (int) (penalty * 100) + "%[torch_icon][]";
                }
            }

            // morale
            int moraleValue = (int) getMoraleDefenseModifier();
            if (moraleValue != 0) {
                int report_morale = (int) getMorale();
                // The morale icon index is never below 1.
                if (report_morale < 1) report_morale = 1;
                baseDefense += moraleValue;
                if (moraleValue > 0) defenseValueWithDescription += " +" + moraleValue + "[morale" + report_morale + "]";
                else if (moraleValue < 0) defenseValueWithDescription += " [Color:FF0000FF]" + moraleValue + "[morale" + report_morale + "][]";
            }

            // blocked?
            if (isDefending() && !defenseSpell) {
                if (baseDefense > 0) {
                    baseDefense *= 1.5f;
                    defenseReduceLogInfo += ", isDefending=x150%";
                    defenseValueWithDescription += " x150%[block_icon]";
                }
            }

            // stamina
            if (getStaminaPercent() < 0.5f && !spirit) {
                // At 20% stamina, defense drops by 30%. Stamina at 49.x% truncates to 0 and is
                // skipped.
                if (!(((int) ((getStaminaPercent() - 0.5f) * 100)) == 0)) {
                    if (baseDefense > 0) {
                        baseDefense += (getStaminaPercent() - 0.5f) * baseDefense;
                        defenseReduceLogInfo += ", lowStamina= " + (int) ((getStaminaPercent() - 0.5f) * 100) + "%";
                        defenseValueWithDescription += " [Color:FF0000FF]" + (int) ((getStaminaPercent() - 0.5f) * 100) + "%[low_stamina_icon][]";
                    }
                }
            }

            // flanking neg
            if (flanked > 0) {
                if (!flankImmunity && !groupFlankImmunity) {
                    // Each flanking adds 10 flat, scaled by flankMod. This ignores the baseDefense
                    // > 0 guard, so defense can go below zero until the clamp.
                    float flankAmount = (int) (flanked * 10);
                    if (flankMod != 0) flankAmount = (int) (flankAmount * (1.0f + flankMod));
                    defenseReduceLogInfo += ", flanked=-" + (flankAmount) + "";
                    defenseValueWithDescription += " [Color:FF0000FF]-" + (int) flankAmount + "[flanked_icon][]";
                    baseDefense -= flankAmount;
                }
            }

            // blind neg
            if (isBlind()) {
                if (baseDefense > 0) {
                    float blindPenalty = (int) (baseDefense * 0.50f);
                    baseDefense -= blindPenalty;
                    defenseValueWithDescription += " [Color:FF0000FF]-"+ (int) blindPenalty +"[blind_icon][]";
                }
            }

            // swimming
            if (characterRenderer.inMediumWater) {
                if (baseDefense > 0 && !characterRenderer.stats.canAttackDeepWater && !characterRenderer.wingedFlying && !characterRenderer.stats.isWaterWalking()) {
                    // A waterWalkMod of 0 removes the wading penalty. Medium and deep water are
                    // checked separately, so both can apply in sequence.
                    float waterPenalty = (int) (baseDefense * 0.25f * waterWalkMod);
                    if (waterPenalty != 0) {
                        baseDefense -= waterPenalty;
                        defenseValueWithDescription += " [Color:FF0000FF]-" + (int) waterPenalty + "[wade_icon][]";
                    }
                }
            }
            if (characterRenderer.inDeepWater) {
                if (baseDefense > 0 && !characterRenderer.stats.canAttackDeepWater && !characterRenderer.wingedFlying && !characterRenderer.stats.isWaterWalking()) {
                    float waterPenalty = (int) (baseDefense * 0.50f);
                    baseDefense -= waterPenalty;
                    defenseValueWithDescription += " [Color:FF0000FF]-" + (int) waterPenalty + "[swim_icon][]";
                }
            }

            // spells - confused penalty
            if (isConfused()) {
                if (baseDefense > 0) {
                    float confusePenalty = (int) (baseDefense * 0.25f);
                    baseDefense -= confusePenalty;
                    defenseValueWithDescription += " [Color:FF0000FF]-" + (int) confusePenalty + "[confuse_icon][]";
                }
            }
            // slowed
            if (isSlowed()) {
                if (baseDefense > 0) {
                    float slowPenalty = (int) (baseDefense * 0.25f);
                    baseDefense -= slowPenalty;
                    defenseValueWithDescription += " [Color:FF0000FF]-" + (int) slowPenalty + "[slow_icon][]";
                }
            }
            // immobile?
            if (isImmobile()) {
                if (baseDefense > 0) {
                    float immobilePenalty = (int) (baseDefense * 0.33f); // roots etc
                    // Paralysis replaces the 33% root penalty with 50%.
                    if (isParalyzed()) immobilePenalty = (int) (baseDefense * 0.5f); // paralyze
                    baseDefense -= immobilePenalty;
                    defenseValueWithDescription += " [Color:FF0000FF]-" + Math.abs((int) immobilePenalty) + "[immobile_icon][]";
                }
            }
        }

        // Negative results from flanking or penalties are clamped here, before any status
        // override.
        if (baseDefense < 0) baseDefense = 0;

        String baseDefenseWithDescription;

        // With modifiers disabled, the computed value is shown even for a stunned or sleeping
        // character. Otherwise, the first matching status sets defense to 0, which fixes which
        // icon appears.
        if (disableModifiers) {
            baseDefenseWithDescription = "[defense_icon]DEF:" + (int) baseDefense + " (" + defenseValueWithDescription + "[]) ";
        } else if (isStunned()) {
            baseDefense = 0;
            baseDefenseWithDescription = "[defense_icon]DEF: [Color:FF0000FF]0 [stun_icon][] ";
        } else if (isParalyzed() && !isImmobile()) {
            baseDefense = 0;
            baseDefenseWithDescription = "[defense_icon]DEF: [Color:FF0000FF]0 [paralyzed_icon][] ";
        } else if (isSleeping()) {
            baseDefense = 0;
            baseDefenseWithDescription = "[defense_icon]DEF: [Color:FF0000FF]0 [sleep_icon][] ";
        } else if (isPanicked()) {
            baseDefense = 0;
            baseDefenseWithDescription = "[defense_icon]DEF: [Color:FF0000FF]0 [panic_icon][] ";
        } else if (isFrozen()) {
            baseDefense = 0;
            baseDefenseWithDescription = "[defense_icon]DEF: [Color:FF0000FF]0 [frozen_icon][] ";
        } else if (isDown()) {
            baseDefense = 0;
            baseDefenseWithDescription = "[defense_icon]DEF: [Color:FF0000FF]0 [down_icon][] ";
        } else {
            baseDefenseWithDescription = "[defense_icon]DEF:" + (int) baseDefense + " (" + defenseValueWithDescription + "[]) ";
        }

        if (addCharacterName) {
            baseDefenseWithDescription = characterName + " " + baseDefenseWithDescription;
        }

        if (historyLogObject != null) {
            // characterId must be non-null whenever a log object is passed. Its hyphens are
            // stripped for the id tag.
            historyLogObject.add("[id:" + characterId.replace("-", "") + "]" + baseDefenseWithDescription);
        }

        Log.i("CharacterStats", "Melee/Ranged Defense-"+characterName+" ("+baseDefense+") => "+defenseReduceLogInfo);

        return baseDefense;

    }

    // ------------------------------------------
    public float getBaseDefenseSpell() {

        float baseDefense = (float) level * 1.5f;
        baseDefense += 8.5f;

        int difficulty = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
        int baseDiff = 2;

        // factor in monster and level & difficulty
        if (beingType != Monster.monsterTypes.HUMAN) {
            float levelMod = 1.0f;
            if (level > 15) levelMod += (level - 14) * 0.075f;
            float monsterSpellMod = 2.5f;
            float diffMod = difficulty - baseDiff;
            // Compared with melee, spell base starts 2 lower, adds 2.5 per difficulty step instead
            // of 3, and truncates levelAdd. Level 10 at difficulty 3 gives 23.5 + 2.5 + 2 = 28,
            // then * 1.35 = 37.8.
            float levelAdd = (int) (diffMod * 0.25f * (float) level);
            baseDefense = baseDefense * levelMod + monsterSpellMod * diffMod + levelAdd;
            if (level < 5) baseDefense *= 1.25f;
            else baseDefense *= 1.35f;
        } else {
            // adjust human monster min spell defense
            if (difficulty > baseDiff) {
                baseDefense -= (difficulty - baseDiff) * 3;
            }
        }

        return round(baseDefense, 1);
    }

    // ------------------------------------------
    public float getDefenseSpell(Ability spellAbility, CharacterRenderer characterRenderer, CharacterRenderer attackerCharacterRenderer) {
        // This form passes no log object, no character name, and disables modifiers.
        return getDefenseSpell(spellAbility,null,null,false, true, characterRenderer, attackerCharacterRenderer);
    }

}
