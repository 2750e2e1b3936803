package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Most attribs with get and set.
 *
 */
public class Ability implements KryoSerializable {
    /** disables scaling by level */
    Boolean noFactor;
    /** in combat, if > 0 */
    private int duration;
    /** outside combat, if > 0 */
    private int nonCombatDuration;
    /** if < 0, both cooldown and non-combat duration are taken as absolute values without level factor */
    private int cooldown;
    /** if this ability is based on touch or contact - ignores duration */
    public Boolean contactBased;

    /** -1 means not set yet */
    private int maxUses = -1;
    /** -1 means not set yet */
    private int maxUsesCombat = -1;
    /**
     * Base for getMinLevel and getFactorMinLevel; each factor level adds 10.
     */
    public int minLevel;

    /**
     * Multiplied by 10 in getStaminaCost, with level scaling applied after that.
     */
    public float staminaCost;
    public int peerDist;
    public int areaOfEffect;
    /**
     * Level from which getAOE derives the area from the level.
     */
    public int aoeAtFactor;
    /**
     * Read through getDmgToAll, which may invert it by level.
     */
    public Boolean dmgToAll;
    /**
     * Level from which getDmgToAll returns the inverse of dmgToAll.
     */
    public int dmgToAllOffAtFactor;
    public float baseDmg;
    public float maxDmg;
    public float pctStamina;
    public float baseStamina;
    public float maxStamina;
    public float attackStaminaMod;
    /** when walking */
    public float walkStaminaMod;
    /** when walking beyond the limit */
    public float walkBeyondLimitStaminaMod;
    /** when defend but no attack */
    public float defendNoAttackStaminaMod;
    /** stamina use from defending */
    public float extraDefendStaminaMod;
    /** stamina to use when using ability */
    public float abilityStaminaMod;
    /** rate of change, clamped to -1 when negative */
    public float staminaRegenMod;
    public float rawDmgPreventMod;

    public int damageToUnattach;
    public float diseaseChance;
    public int damageToSpitUp;

    public float carryWeightMod;
    public float armorBypass;
    public float armorDamageMultiplier;
    /** +/- */
    public float accMod;
    /** +/- */
    public float defenseMod;
    /** +/- */
    public float meleeDefenseMod;
    /** +/- */
    public float rangedDefenseMod;
    /** +/- */
    public float dmgMod;
    /** +/- */
    public float criticalMod;
    public float initMod;
    public float moveMod;

    /**
     * Scaled like their non-MT counterparts, with magnitude added away from zero.
     */
    public float MTAccBonus;
    public float MTDmgBonus;
    public float MTDefenseMod;

    /**
     * Selects the flask factor for base and max damage.
     */
    public Boolean flask;
    /**
     * Parsed by the avoid, absorb and alleve getters as a prefix followed by an integer.
     */
    public String special;
    public float lighting;
    public float nightVision;

    public float baseHealth;
    public float maxHealth;

    public float baseShieldPts;
    public float shieldPtsPerLevel;
    public float baseSPDmg;
    public float maxSPDmg;

    public float baseWaterDmg;
    public float maxWaterDmg;
    public float baseFireDmg;
    public float maxFireDmg;
    public float baseIceDmg;
    public float maxIceDmg;
    public float baseShockDmg;
    public float maxShockDmg;
    public float basePoisonDmg;
    public float maxPoisonDmg;
    public float baseBleedDmg;
    public float maxBleedDmg;

    public float fireResistance;
    public float iceResistance;
    public float shockResistance;
    public float poisonResistance;
    public float elementalResistance;
    public float allEffectsResistance;
    public float diseaseResist;
    public float magicResistance;
    public float physicalResistance;
    public float bleedResistance;

    public float slowMod;
    public float slowResistance;
    public float weakMod;
    public float weakResistance;
    public float stunMod;
    public float stunResistance;
    public float blindMod;
    public float blindResistance;
    public float panicMod;
    public float panicResistance;
    public float sleepMod;
    public float sleepResistance;
    public float confuseMod;
    public float confuseResistance;
    public float charmMod;
    public float charmResistance;
    public float knockdown;
    public float paralyzeMod;
    public float silentMod;

    public float getFactorModStaminaDefend(int level) {
        // noFactor must be non-null, since unboxing a null Boolean throws NullPointerException.
        // Level 2 gives 3.0 and level 0 gives 1.0. A negative level is not guarded: level -1 gives
        // 0.
        if (!noFactor && level != 0) {
            return level * 1.0f + 1.0f;
        }
        return 1.0f;
    }

    public float getFactorModStaminaRegen(int level) {
        if (!noFactor && level != 0) {
            // Half a step per level. For example, level 2 gives 2.0 and level 4 gives 3.0.
            return level * 0.5f + 1.0f;
        }
        return 1.0f;
    }

    public float getFactorModHealth(int level) {
        if (!noFactor && level != 0) {
            return level * 1.0f + 1.0f;
        }
        return 1.0f;
    }

    /** 10000 means the factor can't be reached */
    public int getFactorMinLevel(int level) {
        // noFactor or level 3 and up give an unreachable 10000. Otherwise minLevel 5 at level 2
        // gives 25.
        if (noFactor) {
            return 10000;
        }
        if (level >= 3) {
            return 10000;
        }
        return minLevel + level * 10;
    }

    public int getDurationPeriodIgnoreContact(Boolean inCombat, int level) {
        if (inCombat) {
            // In combat each level adds 1, out of combat each adds 5. For example, duration 4 at
            // level 2 gives 6, and nonCombatDuration 10 at level 2 gives 20. Zero or negative
            // values are returned unchanged, without level.
            if (duration > 0) {
                return duration + level;
            } else {
                return duration;
            }
        } else {
            if (nonCombatDuration > 0) {
                return nonCombatDuration + level * 5;
            } else {
                return nonCombatDuration;
            }
        }
    }

    public int getDurationPeriod(Boolean inCombat, int level) {
        // Contact-based abilities always last 1, whatever the duration fields hold. contactBased
        // must be non-null, or unboxing throws NullPointerException.
        if (contactBased) return 1;
        if (inCombat) {
            if (duration > 0) {
                return duration + level;
            } else {
                return duration;
            }
        } else {
            if (nonCombatDuration > 0) {
                return nonCombatDuration + level * 5;
            } else {
                return nonCombatDuration;
            }
        }
    }

    public int getRawDurationPeriod(Boolean inCombat, int level) {
        if (inCombat) {
            if (duration > 0) {
                return (duration + level) * 1;
            } else {
                return duration;
            }
        } else {
            if (nonCombatDuration > 0) {
                // Out of combat the level is added before tripling. For example, nonCombatDuration
                // 10 at level 2 gives 36.
                return (nonCombatDuration + level) * 3;
            } else {
                return nonCombatDuration;
            }
        }
    }

    /** 0 means no cooldown */
    public int getCooldownPeriod(Boolean inCombat, int level) {
        int dur = cooldown;
        int nonCombatDur = nonCombatDuration;
        int lvlFactor = getFactor(level);
        if (dur < 0 || nonCombatDur < 0) {
            dur = Math.abs(dur);
            // If either cooldown or nonCombatDuration is negative, both branches use the absolute
            // cooldown and drop the level factor. For example, cooldown -6 gives 6 in and out of
            // combat at any level.
            nonCombatDur = Math.abs(dur);
            lvlFactor = 0;
        }

        if (inCombat) {
            if (dur > 0) {
                return dur + lvlFactor;
            } else return 0;
        } else {
            if (nonCombatDur > 0) {
                return nonCombatDur + lvlFactor * 5;
            } else return 0;
        }
    }

    public int getRawCooldownPeriod(Boolean inCombat, int level) {
        int dur = cooldown;
        int nonCombatDur = nonCombatDuration;
        int lvlFactor = getFactor(level);
        if (dur < 0 || nonCombatDur < 0) {
            dur = Math.abs(dur);
            // Same absolute rule as getCooldownPeriod: after this, non-combat also uses the
            // absolute cooldown, with no level factor.
            nonCombatDur = Math.abs(dur);
            lvlFactor = 0;
        }

        if (inCombat) {
            if (dur > 0) {
                return (dur * 1) + lvlFactor;
            } else return 0;
        } else {
            if (nonCombatDur > 0) {
                return (nonCombatDur * 3) + (lvlFactor * 5);
            } else if (dur > 0) {
                return (dur * 3) + (lvlFactor * 5);
            } else return 0;
        }
    }

    public int getPeerDist(CharacterStats stats, int level) {
        // Intelligence 8 is neutral and each point above or below moves the distance by 2. For
        // example, peerDist 10 with factor 1.5 and intelligence 12 gives 15 + 8 = 23, truncated
        // toward zero.
        return (int) ((float) peerDist * getFactorMod(level) + (stats.intelligence - 8f) * 2);
    }

    /* Get/Set **************************************************************** */

    public int getMaxUses() {
        return maxUses;
    }

    public void setMaxUses(int maxUses) {
        this.maxUses = maxUses;
    }

    public int getMaxUsesCombat() {
        return maxUsesCombat;
    }

    public void setMaxUsesCombat(int maxUsesCombat) {
        this.maxUsesCombat = maxUsesCombat;
    }

    public int getMinLevel(int level){
       // Unlike getFactorMinLevel, there is no cap at level 3. For example, minLevel 5 at level 2
       // gives 25, and at level 0 it gives 5.
       return (level > 0 && !noFactor) ? minLevel + level * 10 : minLevel;
    }

    public int getSummonsMinLevel(int level){
        return getMinLevel(level);
    }

    /** Stamina required to execute ability */
    public int getStaminaCost(CharacterRenderer cr, int level) {
        int level2 = cr.stats.level;
        // The returned value is not used.
        getMinLevel(level);
        // staminaCost is in tenths of a stamina point. For example, 2.5 gives 25.
        int cost = (int) (10 * staminaCost);
        // at least half of the base cost
        if (cost < (int) (10 * staminaCost * .5f)){
            cost = (int)(10 * staminaCost * .5f);
        }

        // scale by level
        if (level > 0){
            // Level 1 gives 1.5x and level 2 gives 3x. For example, staminaCost 2.5 gives 25, then
            // 75 at level 2.
            cost = (int)(cost * (level * 1.5f));
        }

        float flat_fee = cr.stats.abilityStaminaMod;
        // The temporary ability stamina modifier counts only while attackStaminaStatus is
        // positive.
        if (cr.stats.attackStaminaStatus > 0) flat_fee += cr.stats.tempAbilityStaminaMod;
        if (flat_fee != 0){
            // The int compound assignment truncates toward zero. For example, 75 with flat_fee 0.2
            // becomes 60. A flat_fee above 1 drives cost negative, which the return clamps to 0.
            cost -= cost * flat_fee;
        }

        return cost < 0 ? 0 : cost;
    }

    /** inverted from dmgToAllOffAtFactor on */
    public Boolean getDmgToAll(int level){
        Boolean ret = dmgToAll;
        // At or beyond dmgToAllOffAtFactor the flag flips, so true becomes false from that level
        // on. dmgToAll must be non-null once the threshold is reached.
        if (level >= dmgToAllOffAtFactor){
            ret = !ret;
        }
        return ret;
    }

    public int getAOE(int level){
        int aoe = areaOfEffect;
        // From aoeAtFactor on, the level replaces areaOfEffect instead of adding to it. For
        // example, aoeAtFactor 2 at level 4 gives 3. With aoeAtFactor left at 0, level 0 already
        // gives 1.
        if (level >= aoeAtFactor){
            aoe = level - aoeAtFactor + 1;
        }
        return aoe;
    }

    public float getLighting(int level){
        // Abilities that do something negative keep a non-negative lighting unscaled. A negative
        // lighting is always scaled.
        return doesSomethingNegative() && !(lighting < 0) ? lighting : lighting * getFactorLighting(level);
    }

    public float getCarryWeightMod(int level){
        return carryWeightMod * getFactorMod(level);
    }

    public float getArmorBypass(int level){
        // Bypass is a fraction, clamped to [0, 1] after scaling.
        return MathUtils.clamp(armorBypass * getFactorMod(level), 0, 1);
    }

    public float getArmorDamageMultiplier(int level){
        return armorDamageMultiplier * getFactorMod(level);
    }

    public float getInitMod(int level){
        return initMod * getFactorMod(level);
    }

    public float getMoveMod(int level){
        // Returned as stored; level is not applied.
        return moveMod;
    }

    public float getExtraDefendStaminaMod(int level){
        return extraDefendStaminaMod * getFactorModStaminaDefend(level);
    }

    public float getAttackStaminaMod(int level){
        return attackStaminaMod * getFactorModStaminaRegen(level);
    }

    public float getWalkStaminaMod(int level){
        return walkStaminaMod * getFactorModStaminaRegen(level);
    }

    public float getWalkBeyondLimitStaminaMod(int level){
        return walkBeyondLimitStaminaMod * getFactorModStaminaRegen(level);
    }

    public float getDefendNoAttackStaminaMod(int level){
        return defendNoAttackStaminaMod * getFactorModStaminaRegen(level);
    }

    public float getAbilityStaminaMod(int level){
        return abilityStaminaMod * getFactorModStaminaRegen(level);
    }

    public int getAvoidDamage(int level){
        // special must be non-null. It matches anywhere in the string, but only the
        // "avoid_damage_" prefix is stripped, and the rest must parse as an integer or
        // NumberFormatException is thrown. For example, "avoid_damage_30" at level 2 gives 50.
        if(!special.contains("avoid_damage")){
            return 0;
        }
        return (int) (Integer.valueOf(special.replace("avoid_damage_", "")) + level * 10f);
    }

    public int getAbsorbToWeaponDamage(int level){
        if(!special.startsWith("absorb_elemental_to_weapon")){
            return 0;
        }
        // The text after the prefix must be an integer. For example,
        // "absorb_elemental_to_weapon_20" at level 1 gives 30.
        return (int) (Integer.valueOf(special.replace("absorb_elemental_to_weapon_", "")) + level * 10f);
    }

    public int getAlleveDisease(int level){
        if(special.startsWith("alleve_disease") || special.startsWith("alleve_both")){
            // An "alleve_both_N" special feeds N into both getAlleveDisease and getAlleveCurse.
            return (int) (Integer.valueOf(special.replace("alleve_disease_", "").replace("alleve_both_", "")) + level * 10f);
        } else return 0;
    }

    public int getAlleveCurse(int level){
        if(special.startsWith("alleve_curse") || special.startsWith("alleve_both")){
            return (int) (Integer.valueOf(special.replace("alleve_curse_", "").replace("alleve_both_", "")) + level * 10f);
        } else return 0;
    }

    public int getBaseHealth(int level){
        return (int) (baseHealth * getFactorModHealth(level));
    }

    public int getMaxHealth(int level){
        return (int) (maxHealth * getFactorModHealth(level));
    }

    public int getBaseStamina(int level){
        return (int) (baseStamina * getFactorModStamina(level));
    }

    public int getMaxStamina(int level){
        return (int) (maxStamina * getFactorModStamina(level));
    }

    public int getPercentStamina(int level){
        return (int) (pctStamina * getFactorModStamina(level));
    }

    public float getStaminaRegen(int level){
        if (staminaRegenMod < 0){
            // Only a negative rate is clamped, to [-1, 0]. For example, -0.4 at level 2 gives
            // -0.8, and at level 4 -1.2 becomes -1. Positive rates are unbounded.
            return MathUtils.clamp(staminaRegenMod * getFactorModStaminaRegen(level), -1, 0);
        } else {
            return staminaRegenMod * getFactorModStaminaRegen(level);
        }
    }

    public int getBaseWaterDmg(int level){
        return (int) (baseWaterDmg * getFactorElementalDmg(level));
    }

    public int getMaxWaterDmg(int level){
        return (int) (maxWaterDmg * getFactorElementalDmg(level));
    }

    public int getBaseFireDmg(int level){
        return (int) (baseFireDmg * getFactorElementalDmg(level));
    }

    public int getMaxFireDmg(int level){
        return (int) (maxFireDmg * getFactorElementalDmg(level));
    }

    public float getFireResist(int level){
        return fireResistance * getFactorElementalResist(level);
    }

    public int getBaseIceDmg(int level){
        return (int) (baseIceDmg * getFactorElementalDmg(level));
    }
    public int getMaxIceDmg(int level){
        return (int) (maxIceDmg * getFactorElementalDmg(level));
    }

    public float getIceResist(int level){
        return iceResistance * getFactorElementalResist(level);
    }

    public int getBaseShockDmg(int level){
        return (int) (baseShockDmg * getFactorElementalDmg(level));
    }
    public int getMaxShockDmg(int level){
        return (int) (maxShockDmg * getFactorElementalDmg(level));
    }

    public float getShockResist(int level){
        return shockResistance * getFactorElementalResist(level);
    }

    public int getBasePoisonDmg(int level){
        return (int) (basePoisonDmg * getFactorElementalDmg(level));
    }
    public int getMaxPoisonDmg(int level){
        return (int) (maxPoisonDmg * getFactorElementalDmg(level));
    }

    public float getPoisonResist(int level){
        return poisonResistance * getFactorElementalResist(level);
    }


    public float getElementalResist(int level){
        return elementalResistance * getFactorElementalResist(level);
    }

    public float getAllEffectsResist(int level){
        return allEffectsResistance * getFactorFXResist(level);
    }

    public float getDiseaseResist(int level){
        return diseaseResist * getFactorFXResist(level);
    }

    public float getMagicResist(int level){
        return magicResistance * getFactorFXResist(level);
    }

    public float getPhysicalResist(int level){
        return physicalResistance * getFactorFXResist(level);
    }

    public float getBaseBleedDmg(int level) {
        return baseBleedDmg * getFactorElementalDmg(level);
    }

    public float getMaxBleedDmg(int level){
        return maxBleedDmg * getFactorElementalDmg(level);
    }

    public int getBleedResist(int level){
        return (int) (bleedResistance * getFactorFXResist(level));
    }

    public float getSlowMod(int level){
        return slowMod * getFactorFXDmg(level);
    }


    public float getSlowResist(int level){
        return slowResistance * getFactorFXResist(level);
    }

    public float getWeakMod(int level){
        return weakMod * getFactorFXDmg(level);
    }


    public float getWeakResist(int level){
        return weakResistance * getFactorFXResist(level);
    }

    public float getStunMod(int level){
        return stunMod * getFactorFXDmg(level);
    }


    public float getStunResist(int level){
        return stunResistance * getFactorFXResist(level);
    }

    public float getBlindMod(int level){
        return blindMod * getFactorFXDmg(level);
    }


    public float getBlindResist(int level){
        return blindResistance * getFactorFXResist(level);
    }

    public float getPanicMod(int level){
        return panicMod * getFactorFXDmg(level);
    }


    public float getPanicResist(int level){
        return panicResistance * getFactorFXResist(level);
    }

    public float getSleepMod(int level){
        return sleepMod * getFactorFXDmg(level);
    }


    public float getSleepResist(int level){
        return sleepResistance * getFactorFXResist(level);
    }

    public float getConfuseMod(int level){
        return confuseMod * getFactorFXDmg(level);
    }


    public float getConfuseResist(int level){
        return confuseResistance * getFactorFXResist(level);
    }

    public float getCharmMod(int level){
        return charmMod * getFactorFXDmg(level);
    }


    public float getCharmResist(int level){
        return charmResistance * getFactorFXResist(level);
    }

    public float getKnockdownMod(int level){
        return knockdown * getFactorFXDmg(level);
    }

    public float getParalyzeMod(int level){
        return paralyzeMod * getFactorFXDmg(level);
    }

    public float getSilentMod(int level){
        return silentMod * getFactorFXDmg(level);
    }

    public float getAccMod(int level){
        float ret = accMod;
        // Zero stays zero, and otherwise the level bonus grows the magnitude away from zero,
        // keeping the sign. For example, accMod -5 with a bonus of 2 gives -7.
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModAccAdd(level);
        } else {
            ret -= getFactorModAccAdd(level);
        }
        return ret;
    }

    public float getDmgMod(int level){
        float ret = dmgMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDmgAdd(level);
        } else {
            ret -= getFactorModDmgAdd(level);
        }
        return ret;
    }

    public float getDefenseMod(int level){
        float ret = defenseMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDefAdd(level);
        } else {
            ret -= getFactorModDefAdd(level);
        }
        return ret;
    }

    public float getRangedDefenseMod(int level){
        float ret = rangedDefenseMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDefAdd(level);
        } else {
            ret -= getFactorModDefAdd(level);
        }
        return ret;
    }

    public float getMeleeDefenseMod(int level){
        float ret = meleeDefenseMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDefAdd(level);
        } else {
            ret -= getFactorModDefAdd(level);
        }
        return ret;
    }

    public float getMTAccMod(int level){
        float ret = MTAccBonus;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModAccAdd(level);
        } else {
            ret -= getFactorModAccAdd(level);
        }
        return ret;
    }

    public float getMTDmgMod(int level){
        float ret = MTDmgBonus;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDmgAdd(level);
        } else {
            ret -= getFactorModDmgAdd(level);
        }
        return ret;
    }

    public float getMTDefenseMod(int level){
        float ret = MTDefenseMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDefAdd(level);
        } else {
            ret -= getFactorModDefAdd(level);
        }
        return ret;
    }

    public float getRawDmgPreventMod(int level){
        return rawDmgPreventMod * getFactorMod(level);
    }

    public float getCriticalMod(int level){
        float ret = criticalMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDmgAdd(level);
        } else {
            ret -= getFactorModDmgAdd(level);
        }
        return ret;
    }

    public float getBaseShieldPts(int level) {
        return baseShieldPts * getFactorModDmg(level);
    }

    public float getShieldPtsPerLevel(int level){
        return shieldPtsPerLevel * getFactorMod(level);
    }

    public float getBaseSPDmg(int level){
        return baseSPDmg * getFactorModDmg(level);
    }

    public float getMaxSPDmg(int level){
        return maxSPDmg * getFactorModDmg(level);
    }

    public float getBaseDmg(int level){
        // Flasks and abilities with a positive armorDamageMultiplier scale by the flask factor
        // instead. flask must be non-null.
        return !flask && !(armorDamageMultiplier > 0) ? baseDmg * getFactorModDmg(level) : baseDmg * getFactorFlaskDmg(level);
    }

    public float getMaxDmg(int level){
        return !flask && !(armorDamageMultiplier > 0) ? maxDmg * getFactorModDmg(level) : maxDmg * getFactorFlaskDmg(level);
    }

    public float getNightVision(int level){
        return nightVision * getFactorMod(level);
    }

    public float getDiseaseChance(int level){
        return diseaseChance * getFactorMod(level);
    }

    public int getDamageToUnattach(int level){
        return (int) (damageToUnattach * getFactorMod(level));
    }

    public int getDamageToSpitUp(int level){
        return (int) (damageToSpitUp * getFactorMod(level));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNonCombatDuration(int nonCombatDuration) {
        this.nonCombatDuration = nonCombatDuration;
    }

}
