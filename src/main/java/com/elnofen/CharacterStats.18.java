package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Holds a character's base resistances, its stacked temporary resistances and its timed status
 * counters. Most status counters are kept in the range 0-8.
 */
public class CharacterStats implements KryoSerializable {

    /** Set when the character becomes invisible, cleared when it becomes visible again */
    public Boolean surpriseBonus;

    private Boolean displacementMode;
    private int displacementX;
    private int displacementY;
    private float displacementLightThreshold;

    public float nightVision;
    public float fireResistMod; // How much fire damage is avoided
    public float iceResistMod; // How much ice damage is avoided
    public float shockResistMod; // How much shock damage is avoided
    public float poisonResistMod; // How much poison damage is avoided
    public float physicalResistMod; // How much physical damage is avoided
    public float magicResistMod; // How much magic damage is avoided
    public float psychicResistMod; // How much psychic damage is avoided
    public float holyResistMod; // How much holy damage is avoided
    public float necroticResistMod; // How much necrotic damage is avoided

    public float tempElementalResistMod; // How much damage from all elemental effects is avoided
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
    public float tempPsychicResistMod;
    public float tempHolyResistMod;
    public float tempNecroticResistMod;

    public int tempElementalResistStatus;
    public int tempBleedResistStatus;
    public int tempSlowResistStatus;
    public int tempWeakResistStatus;
    public int tempStunResistStatus;
    public int tempBlindResistStatus;
    public int tempPanicResistStatus;
    public int tempSleepResistStatus;
    public int tempConfuseResistStatus;
    public int tempAllEffectsResistStatus;
    public int tempKnockdownResistStatus;
    public int tempPhysicalResistStatus;
    public int tempMagicResistStatus;
    public int tempPsychicResistStatus;
    public int tempHolyResistStatus;
    public int tempNecroticResistStatus;

    public float tempNightVision;
    public int tempBonusStatus;
    public int tempPenaltyStatus;
    public int damageStatus;
    public int criticalStatus;
    public int rawDamageStatus;
    public int rawDamagePreventStatus;
    public int walkStaminaStatus;
    public int walkBeyondLimitStaminaStatus;
    public int extraDefendStaminaStatus;
    public int attackStaminaStatus;
    public int abilityStaminaStatus;
    public int nightVisionStatus;
    public int shadowStatus;


    public Boolean damageCB;
    public Boolean criticalCB;
    public Boolean rawDamageCB;
    public Boolean rawDamagePreventCB;
    public Boolean walkStaminaCB;
    public Boolean walkBeyondLimitStaminaCB;
    public Boolean extraDefendStaminaCB;
    public Boolean attackStaminaCB;
    public Boolean abilityStaminaCB;
    public Boolean nightVisionCB;
    public Boolean shadowCB;

    public int levitateStatus;
    public int invisibleStatus;

    public int invulnerableStatus;
    public int cantAttackStatus;

    public int bigStatus;
    public int aggressionStatus;
    public int blurStatus;
    public int mirrorStatus;
    public int numMirrors;
    public int waterWalkStatus;

    public String invisibleMoveGround;

    public Boolean tempRevealWhenAttack;
    public float tempRevealWhenLightExceeds;

    /**
     * Adds a weak-resist stack. The stack count is capped at 8, and tempWeakResistMod becomes the
     * count-weighted average of the old and new modifiers. The Boolean arguments are unboxed, so
     * passing null throws NullPointerException. Call with a positive value or an existing stack,
     * because the result is divided by the new count.
     */
    public void setTempWeakResist (int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempWeakResistStatus);
        // The old modifier is multiplied back by its stack count so the new stacks can be averaged
        // in by weight. Example: with 6 stacks already, a value of 5 is cut to 2.
        float oldAddedModifiers = tempWeakResistMod * tempWeakResistStatus;
        float addedModifiers = (resistMod * value);
        tempWeakResistStatus = tempWeakResistStatus + value;
        if (timedBuff) {
            // Timed buffs add the weighted average on top of the current modifier. Example: mod
            // 0.2 with 2 stacks, then value 2 at 0.5, gives 0.2 + (0.4 + 1.0) / 4 = 0.55.
            tempWeakResistMod = tempWeakResistMod + ((oldAddedModifiers+addedModifiers) / tempWeakResistStatus);
        } else {
            // Non-timed buffs replace the modifier with the weighted average. With the same
            // numbers, (0.4 + 1.0) / 4 = 0.35.
            tempWeakResistMod = ((oldAddedModifiers + addedModifiers) / tempWeakResistStatus);
        }

        // tempBonusStatus and tempPenaltyStatus are shared by every setter in this class. They
        // hold the count from the most recent call, not a sum across effects.
        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempWeakResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempWeakResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to stun.
     */
    public void setTempStunResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempStunResistStatus);
        float oldAddedModifiers = tempStunResistMod * tempStunResistStatus;
        float addedModifiers = (resistMod * value);
        tempStunResistStatus = tempStunResistStatus + value;
        if (timedBuff) {
            tempStunResistMod = tempStunResistMod + ((oldAddedModifiers+addedModifiers) / tempStunResistStatus);
        } else {
            tempStunResistMod = ((oldAddedModifiers + addedModifiers) / tempStunResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempStunResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempStunResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to blind.
     */
    public void setTempBlindResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempBlindResistStatus);
        float oldAddedModifiers = tempBlindResistMod * tempBlindResistStatus;
        float addedModifiers = (resistMod * value);
        tempBlindResistStatus = tempBlindResistStatus + value;
        if (timedBuff) {
            tempBlindResistMod = tempBlindResistMod + ((oldAddedModifiers+addedModifiers) / tempBlindResistStatus);
        } else {
            tempBlindResistMod = ((oldAddedModifiers + addedModifiers) / tempBlindResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempBlindResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempBlindResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to panic.
     */
    public void setTempPanicResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempPanicResistStatus);
        float oldAddedModifiers = tempPanicResistMod * tempPanicResistStatus;
        float addedModifiers = (resistMod * value);
        tempPanicResistStatus = tempPanicResistStatus + value;
        if (timedBuff) {
            tempPanicResistMod = tempPanicResistMod + ((oldAddedModifiers+addedModifiers) / tempPanicResistStatus);
        } else {
            tempPanicResistMod = ((oldAddedModifiers + addedModifiers) / tempPanicResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempPanicResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempPanicResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to sleep.
     */
    public void setTempSleepResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempSleepResistStatus);
        float oldAddedModifiers = tempSleepResistMod * tempSleepResistStatus;
        float addedModifiers = (resistMod * value);
        tempSleepResistStatus = tempSleepResistStatus + value;
        if (timedBuff) {
            tempSleepResistMod = tempSleepResistMod + ((oldAddedModifiers+addedModifiers) / tempSleepResistStatus);
        } else {
            tempSleepResistMod = ((oldAddedModifiers + addedModifiers) / tempSleepResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempSleepResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempSleepResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to confuse.
     */
    public void setTempConfuseResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempConfuseResistStatus);
        float oldAddedModifiers = tempConfuseResistMod * tempConfuseResistStatus;
        float addedModifiers = (resistMod * value);
        tempConfuseResistStatus = tempConfuseResistStatus + value;
        if (timedBuff) {
            tempConfuseResistMod = tempConfuseResistMod + ((oldAddedModifiers+addedModifiers) / tempConfuseResistStatus);
        } else {
            tempConfuseResistMod = ((oldAddedModifiers + addedModifiers) / tempConfuseResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempConfuseResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempConfuseResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to knockdown.
     */
    public void setTempKnockdownResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempKnockdownResistStatus);
        float oldAddedModifiers = tempKnockdownResistMod * tempKnockdownResistStatus;
        float addedModifiers = (resistMod * value);
        tempKnockdownResistStatus = tempKnockdownResistStatus + value;
        if (timedBuff) {
            tempKnockdownResistMod = tempKnockdownResistMod + ((oldAddedModifiers+addedModifiers) / tempKnockdownResistStatus);
        } else {
            tempKnockdownResistMod = ((oldAddedModifiers + addedModifiers) / tempKnockdownResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempKnockdownResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempKnockdownResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to physical.
     */
    public void setTempPhysicalResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempPhysicalResistStatus);
        float oldAddedModifiers = tempPhysicalResistMod * tempPhysicalResistStatus;
        float addedModifiers = (resistMod * value);
        tempPhysicalResistStatus = tempPhysicalResistStatus + value;
        if (timedBuff) {
            tempPhysicalResistMod = tempPhysicalResistMod + ((oldAddedModifiers+addedModifiers) / tempPhysicalResistStatus);
        } else {
            tempPhysicalResistMod = ((oldAddedModifiers + addedModifiers) / tempPhysicalResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempPhysicalResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempPhysicalResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to magic.
     */
    public void setTempMagicResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempMagicResistStatus);
        float oldAddedModifiers = tempMagicResistMod * tempMagicResistStatus;
        float addedModifiers = (resistMod * value);
        tempMagicResistStatus = tempMagicResistStatus + value;
        if (timedBuff) {
            tempMagicResistMod = tempMagicResistMod + ((oldAddedModifiers+addedModifiers) / tempMagicResistStatus);
        } else {
            tempMagicResistMod = ((oldAddedModifiers + addedModifiers) / tempMagicResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempMagicResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempMagicResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to psychic.
     */
    public void setTempPsychicResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempPsychicResistStatus);
        float oldAddedModifiers = tempPsychicResistMod * tempPsychicResistStatus;
        float addedModifiers = (resistMod * value);
        tempPsychicResistStatus = tempPsychicResistStatus + value;
        if (timedBuff) {
            tempPsychicResistMod = tempPsychicResistMod + ((oldAddedModifiers+addedModifiers) / tempPsychicResistStatus);
        } else {
            tempPsychicResistMod = ((oldAddedModifiers + addedModifiers) / tempPsychicResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempPsychicResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempPsychicResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to holy.
     */
    public void setTempHolyResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempHolyResistStatus);
        float oldAddedModifiers = tempHolyResistMod * tempHolyResistStatus;
        float addedModifiers = (resistMod * value);
        tempHolyResistStatus = tempHolyResistStatus + value;
        if (timedBuff) {
            tempHolyResistMod = tempHolyResistMod + ((oldAddedModifiers+addedModifiers) / tempHolyResistStatus);
        } else {
            tempHolyResistMod = ((oldAddedModifiers + addedModifiers) / tempHolyResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempHolyResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempHolyResistStatus, 0, 8);
        }
    }

    /**
     * Same stacking, averaging and bonus/penalty rules as setTempWeakResist, applied to necrotic.
     */
    public void setTempNecroticResist(int value, float resistMod, Boolean timedBuff, Boolean playerBonus){
        // Limit value so the total stays within 0-8 and calculate total modifier
        value = MathUtils.clamp(value, 0, 8-tempNecroticResistStatus);
        float oldAddedModifiers = tempNecroticResistMod * tempNecroticResistStatus;
        float addedModifiers = (resistMod * value);
        tempNecroticResistStatus = tempNecroticResistStatus + value;
        if (timedBuff) {
            tempNecroticResistMod = tempNecroticResistMod + ((oldAddedModifiers+addedModifiers) / tempNecroticResistStatus);
        } else {
            tempNecroticResistMod = ((oldAddedModifiers + addedModifiers) / tempNecroticResistStatus);
        }

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(tempNecroticResistStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(tempNecroticResistStatus, 0, 8);
        }
    }

    /**
     * The resets clear the count and the modifier together. The timed branch of a setter adds to
     * the current modifier even when the count is 0, so a leftover modifier would carry into the
     * next stack.
     */
    public void resetAllEffectsResist() {
        tempAllEffectsResistStatus = 0;
        tempAllEffectsResistMod = 0;
    }

    public void resetElementalResist() {
        tempElementalResistStatus = 0;
        tempElementalResistMod = 0;
    }

    public void resetBleedResist() {
        tempBleedResistStatus = 0;
        tempBleedResistMod = 0;
    }

    public void resetSlowResist() {
        tempSlowResistStatus = 0;
        tempSlowResistMod = 0;
    }

    public void resetWeakResist() {
        tempWeakResistStatus = 0;
        tempWeakResistMod = 0;
    }

    public void resetStunResist() {
        tempStunResistStatus = 0;
        tempStunResistMod = 0;
    }

    public void resetBlindResist() {
        tempBlindResistStatus = 0;
        tempBlindResistMod = 0;
    }

    public void resetPanicResist() {
        tempPanicResistStatus = 0;
        tempPanicResistMod = 0;
    }

    public void resetSleepResist() {
        tempSleepResistStatus = 0;
        tempSleepResistMod = 0;
    }

    public void resetConfuseResist() {
        tempConfuseResistStatus = 0;
        tempConfuseResistMod = 0;
    }

    /**
     * Stores the damage counter clamped to 0-8 and copies it into the shared bonus or penalty
     * counter. The most recent setter of any kind overwrites that shared counter. playerBonus is
     * unboxed, so passing null throws NullPointerException.
     */
    public void setDamageStatus(int damageStatus, Boolean playerBonus, Boolean damageCB){
        this.damageStatus = MathUtils.clamp(damageStatus, 0, 8);

        // The parameter shadows the field here. It is clamped again with the same bounds, so this
        // gives the same value as this.damageStatus.
        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(damageStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(damageStatus, 0, 8);
        }

        this.damageCB = damageCB;
    }

    /**
     * Follows the same pattern as setDamageStatus. The last call overwrites the shared bonus or
     * penalty counter.
     */
    public void setRawDamageStatus(int rawDamageStatus, Boolean playerBonus, Boolean rawDamageCB){
        this.rawDamageStatus = MathUtils.clamp(rawDamageStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(rawDamageStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(rawDamageStatus, 0, 8);
        }

        this.rawDamageCB = rawDamageCB;
    }

    public void setRawDamagePreventStatus(int rawDamagePreventStatus, Boolean playerBonus, Boolean rawDamagePreventCB){
        this.rawDamagePreventStatus = MathUtils.clamp(rawDamagePreventStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(rawDamagePreventStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(rawDamagePreventStatus, 0, 8);
        }

        this.rawDamagePreventCB = rawDamagePreventCB;
    }

    public void setWalkStaminaStatus(int walkStaminaStatus, Boolean playerBonus, Boolean walkStaminaCB){
        this.walkStaminaStatus = MathUtils.clamp(walkStaminaStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(walkStaminaStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(walkStaminaStatus, 0, 8);
        }

        this.walkStaminaCB = walkStaminaCB;
    }

    public void setWalkBeyondLimitStaminaStatus(int walkBeyondLimitStaminaStatus, Boolean playerBonus, Boolean walkBeyondLimitStaminaCB){
        this.walkBeyondLimitStaminaStatus = MathUtils.clamp(walkBeyondLimitStaminaStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(walkBeyondLimitStaminaStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(walkBeyondLimitStaminaStatus, 0, 8);
        }

        this.walkBeyondLimitStaminaCB = walkBeyondLimitStaminaCB;
    }

    public void setExtraDefendStaminaStatus(int extraDefendStaminaStatus, Boolean playerBonus, Boolean extraDefendStaminaCB){
        this.extraDefendStaminaStatus = MathUtils.clamp(extraDefendStaminaStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(extraDefendStaminaStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(extraDefendStaminaStatus, 0, 8);
        }

        this.extraDefendStaminaCB = extraDefendStaminaCB;
    }

    public void setAttackStaminaStatus(int attackStaminaStatus, Boolean playerBonus, Boolean attackStaminaCB){
        this.attackStaminaStatus = MathUtils.clamp(attackStaminaStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(attackStaminaStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(attackStaminaStatus, 0, 8);
        }

        this.attackStaminaCB = attackStaminaCB;
    }

    public void setAbilityStaminaStatus(int abilityStaminaStatus, Boolean playerBonus, Boolean abilityStaminaCB){
        this.abilityStaminaStatus = MathUtils.clamp(abilityStaminaStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(abilityStaminaStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(abilityStaminaStatus, 0, 8);
        }

        this.abilityStaminaCB = abilityStaminaCB;
    }

    public void setCriticalStatus(int criticalStatus, Boolean playerBonus, Boolean criticalCB){
        this.criticalStatus = MathUtils.clamp(criticalStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(criticalStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(criticalStatus, 0, 8);
        }

        this.criticalCB = criticalCB;
    }

    /**
     * Follows the same pattern as setDamageStatus. This only sets the counter; tempNightVision is
     * not changed here.
     */
    public void setNightVisionStatus(int nightVisionStatus, Boolean playerBonus, Boolean nightVisionCB){
        this.nightVisionStatus = MathUtils.clamp(nightVisionStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(nightVisionStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(nightVisionStatus, 0, 8);
        }

        this.nightVisionCB = nightVisionCB;
    }

    /**
     * Base and temporary night vision are summed and then limited to 0-1. Example: 0.7 + 0.5
     * returns 1.0, and 0.2 + -0.4 returns 0.
     */
    public float getNightVision() {
        return MathUtils.clamp(nightVision + tempNightVision, 0, 1f);
    }

    public void setShadowStatus(int shadowStatus, Boolean playerBonus, Boolean shadowCB) {
        this.shadowStatus = MathUtils.clamp(shadowStatus, 0, 8);

        if (playerBonus) {
            tempBonusStatus = MathUtils.clamp(shadowStatus, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(shadowStatus, 0, 8);
        }

        this.shadowCB = shadowCB;
    }

    /**
     * Levitate keeps a wider range (0-120) than the 0-8 counters.
     */
    public void setLevitateStatus(int levitateStatus){
        this.levitateStatus = MathUtils.clamp(levitateStatus, 0, 120);
    }

    /**
     * Water walk is clamped to 0-5000.
     */
    public void setWaterWalkStatus(int waterWalkStatus){
        this.waterWalkStatus = MathUtils.clamp(waterWalkStatus, 0, 5000);
    }

    public void setAggressionStatus(int aggressionStatus){
        this.aggressionStatus = MathUtils.clamp(aggressionStatus, 0, 8);
    }

    /**
     * Big and blur are clamped to 0-100.
     */
    public void setBigStatus(int bigStatus){
        this.bigStatus = MathUtils.clamp(bigStatus, 0, 100);
    }

    public void setBlurStatus(int blurStatus){
        this.blurStatus = MathUtils.clamp(blurStatus, 0, 100);
    }

    /**
     * Mirror status is clamped to 0-100 and the mirror count to 0-4. A non-positive mirrorStatus
     * always forces the count to 0.
     */
    public void setMirrorStatus(int mirrorStatus, int numMirrors){
        this.mirrorStatus = MathUtils.clamp(mirrorStatus, 0, 100);

        // Testing the raw argument gives the same result as testing the clamped field, because
        // clamping to 0-100 keeps positive values positive and turns the rest into 0.
        if (mirrorStatus > 0) {
            this.numMirrors = MathUtils.clamp(numMirrors, 0, 4);
        } else {
            this.numMirrors = 0;
        }
    }

    /**
     * The count is decremented before the comparison. mirrorStatus is cleared only when this
     * decrement lands exactly on 0, so a call with the count already at 0 leaves it at -1 and
     * leaves mirrorStatus unchanged.
     */
    public void reduceMirrors(){
        if (--numMirrors == 0){
            mirrorStatus = 0;
        }
    }

    /**
     * The previous field value must be read before it is overwritten below. The surprise bonus is
     * set only on the change from not invisible (0 or less) to a non-zero value. Raising the
     * status while already invisible leaves surpriseBonus as it was.
     */
    public void setInvisibleStatus(int invisibleStatus){
        // If the character is not currently invisible and becomes invisible, set surprise bonus.
        // If invisibleStatus is zero this method is being called to make the character visible. Reset invisible status values
        if (this.invisibleStatus <= 0 && invisibleStatus != 0) {
            // A change from -1 to a positive value also counts as becoming invisible, because only
            // values of 0 or less count as not invisible.
            this.surpriseBonus = true;
        }
        if (invisibleStatus == 0){
            this.surpriseBonus = false;
            this.tempRevealWhenAttack = false;
            this.tempRevealWhenLightExceeds = 0;
            this.invisibleMoveGround = "";
        }
        // Any negative argument is stored as -1, and anything above 8 is stored as 8. The log line
        // prints both the clamped value and the raw argument.
        this.invisibleStatus = MathUtils.clamp(invisibleStatus, -1, 8);

        Log.i("CharacterStats", "invisibleStatus set to " + this.invisibleStatus + " turns=" + invisibleStatus + " surpriseBonus=" + this.surpriseBonus);
    }

    /**
     * Turning the mode off clears the X/Y offsets. Passing null throws NullPointerException when
     * it is unboxed.
     */
    public void setDisplacementMode(Boolean displacementMode){
        this.displacementMode = displacementMode;

        // Leaving displacement mode resets the displacement offsets
        if (!displacementMode) {
            this.displacementX = 0;
            this.displacementY = 0;
        }
    }

    /**
     * Unlike the single-argument overload, this one never clears displacementX/Y, even when the
     * mode is turned off.
     */
    public void setDisplacementMode(Boolean displacementMode, float revealWhenLightExceedsPercent){
        this.displacementMode = displacementMode;
        this.displacementLightThreshold = revealWhenLightExceedsPercent;
    }

    public void setDisplacementXY(int displacementX, int displacementY) {
        this.displacementX = displacementX;
        this.displacementY = displacementY;
    }

    /**
     * Clamped to 0-8; removeInvulnerableStatus sets it straight back to 0.
     */
    public void setInvulnerableStatus(int invulnerableStatus){
        this.invulnerableStatus = MathUtils.clamp(invulnerableStatus, 0, 8);
    }

    public void removeInvulnerableStatus(){
        this.invulnerableStatus = 0;
    }

    public void setCantAttackStatus(int cantAttackStatus){
        this.cantAttackStatus = MathUtils.clamp(cantAttackStatus, 0, 8);
    }

    /**
     * Base resistances are limited to -1 to 1. Values below 0 fall outside the "damage avoided"
     * sense given in the field comments.
     */
    public void setPhysicalResist(float physicalResistMod){
        this.physicalResistMod = MathUtils.clamp(physicalResistMod, -1.0f, 1.0f);
    }

    public void setMagicResist(float magicResistMod){
        this.magicResistMod = MathUtils.clamp(magicResistMod, -1.0f, 1.0f);
    }

    public void setPsychicResist(float psychicResistMod){
        this.psychicResistMod = MathUtils.clamp(psychicResistMod, -1.0f, 1.0f);
    }

    public void setHolyResist(float holyResistMod){
        this.holyResistMod = MathUtils.clamp(holyResistMod, -1.0f, 1.0f);
    }

    public void setNecroticResist(float necroticResistMod){
        this.necroticResistMod = MathUtils.clamp(necroticResistMod, -1.0f, 1.0f);
    }

    public void setFireResist(float fireResistMod){
        this.fireResistMod = MathUtils.clamp(fireResistMod, -1.0f, 1.0f);
    }

    public void setIceResist(float iceResistMod){
        this.iceResistMod = MathUtils.clamp(iceResistMod, -1.0f, 1.0f);
    }

    public void setShockResist(float shockResistMod){
        this.shockResistMod = MathUtils.clamp(shockResistMod, -1.0f, 1.0f);
    }

    public void setPoisonResist(float poisonResistMod){
        this.poisonResistMod = MathUtils.clamp(poisonResistMod, -1.0f, 1.0f);
    }

}
