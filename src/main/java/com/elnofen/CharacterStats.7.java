package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Per-character state for timed effects. Most effects are a Status counter of remaining ticks plus
 * a Mod value. decrementStatuses moves the counters, and the Mod is zeroed once its counter drops
 * below 1.
 */
public class CharacterStats implements KryoSerializable {

    public Boolean wasHit, surpriseBonus;
    private Boolean displacementMode;
    private int exhaustedStatus;

    /**
     * Only meaningful while displacementMode is true. Both values are reset with the mode when a
     * hit ends displacement.
     */
    private int displacementX, displacementY;

    /**
     * Each temp*Mod here pairs with the temp*Status of the same name below. It is zeroed when that
     * counter ends.
     */
    public float tempFireResistMod, tempIceResistMod, tempShockResistMod, tempPoisonResistMod, tempElementalResistMod, tempBleedResistMod, tempSlowResistMod, tempWeakResistMod, tempStunResistMod, tempBlindResistMod, tempPanicResistMod, tempSleepResistMod, tempConfuseResistMod, tempAllEffectsResistMod, tempKnockdownResistMod, tempPhysicalResistMod, tempMagicResistMod, tempDiseaseResistMod, tempDiseaseReduceMod, tempCharmResistMod, tempPsychicResistMod, tempHolyResistMod, tempNecroticResistMod, tempCurseReduceMod, tempLightPenaltyMod;
    public int tempFireResistStatus, tempIceResistStatus, tempShockResistStatus, tempPoisonResistStatus, tempElementalResistStatus, tempBleedResistStatus, tempSlowResistStatus, tempWeakResistStatus, tempStunResistStatus, tempBlindResistStatus, tempPanicResistStatus, tempSleepResistStatus, tempConfuseResistStatus, tempAllEffectsResistStatus, tempKnockdownResistStatus, tempPhysicalResistStatus, tempMagicResistStatus, tempDiseaseResistStatus, tempDiseaseReduceStatus, tempCharmResistStatus, tempPsychicResistStatus, tempHolyResistStatus, tempNecroticResistStatus, tempCurseReduceStatus, tempLightPenaltyStatus;

    public int poisonStatus, markedStatus, bleedStatus, slowStatus, weakStatus, stunStatus, silentStatus, blindStatus, panicStatus, sleepStatus, confuseStatus, charmStatus, paralyzeStatus, paralysisImmunityStatus;

    /**
     * These three form one effect. When the counter ends, both the modifier and the string are
     * reset.
     */
    public int absorbToWeaponStatus;
    public float tempAbsorbToWeaponMod;
    public String tempAbsorbsToWeapon;
    /**
     * When true, exhaustion is forced to 0 on every tick.
     */
    public Boolean noExhausted;

    public float tempInitMod, tempMovePtsMod, tempAccuracyMod, tempStaminaRegenMod, tempHealthRegenMod, tempDefenseMod, tempRangedDefenseMod, tempMeleeDefenseMod, tempDamageMod, tempRawDamageMod, tempRawDamagePreventMod, tempCriticalMod, tempWalkStaminaMod, tempWalkBeyondLimitStaminaMod, tempExtraDefendStaminaMod, tempAttackStaminaMod, tempAbilityStaminaMod, tempNightVision, tempShadow, tempAvoidTrapMod, tempDetectTrapMod, tempDisarmTrapMod;
    public int tempBonusStatus, tempPenaltyStatus, initStatus, movePtsStatus, accuracyStatus, staminaRegenStatus, healthRegenStatus, defenseStatus, damageStatus, rangedDefenseStatus, meleeDefenseStatus, criticalStatus, rawDamageStatus, rawDamagePreventStatus, walkStaminaStatus, walkBeyondLimitStaminaStatus, extraDefendStaminaStatus, attackStaminaStatus, abilityStaminaStatus, nightVisionStatus, shadowStatus, avoidTrapStatus, detectTrapStatus;
    /**
     * Each CB flag pairs with the Status and temp Mod of the same name. While the flag is true,
     * decrementStatuses leaves that counter alone. resetTempEffectContactStatuses then zeroes both
     * and clears the flag.
     */
    public Boolean initCB, movePtsCB, accuracyCB, staminaRegenCB, healthRegenCB, defenseCB, damageCB, rangedDefenseCB, meleeDefenseCB, criticalCB, rawDamageCB, rawDamagePreventCB, walkStaminaCB, walkBeyondLimitStaminaCB, extraDefendStaminaCB, attackStaminaCB, abilityStaminaCB, nightVisionCB, shadowCB;

    public int levitateStatus;

    /**
     * Ends all CB-flagged effects at once. Each flag is cleared whether or not it was set, so
     * afterwards every pair counts down normally.
     */
    public void resetTempEffectContactStatuses() {
        if (initCB) {
            initStatus = 0;
            tempInitMod = 0f;
        }
        initCB = false;

        if (movePtsCB) {
            movePtsStatus = 0;
            tempMovePtsMod = 0f;
        }
        movePtsCB = false;

        if (accuracyCB) {
            accuracyStatus = 0;
            tempAccuracyMod = 0f;
        }
        accuracyCB = false;

        if (staminaRegenCB) {
            staminaRegenStatus = 0;
            tempStaminaRegenMod = 0f;
        }
        staminaRegenCB = false;

        if (healthRegenCB) {
            healthRegenStatus = 0;
            tempHealthRegenMod = 0f;
        }
        healthRegenCB = false;

        if (defenseCB) {
            defenseStatus = 0;
            tempDefenseMod = 0f;
        }
        defenseCB = false;

        if (rangedDefenseCB) {
            rangedDefenseStatus = 0;
            tempRangedDefenseMod = 0f;
        }
        rangedDefenseCB = false;

        if (meleeDefenseCB) {
            meleeDefenseStatus = 0;
            tempMeleeDefenseMod = 0f;
        }
        meleeDefenseCB = false;

        if (damageCB) {
            damageStatus = 0;
            tempDamageMod = 0f;
        }
        damageCB = false;

        if (criticalCB) {
            criticalStatus = 0;
            tempCriticalMod = 0f;
        }
        criticalCB = false;

        if (rawDamageCB) {
            rawDamageStatus = 0;
            tempRawDamageMod = 0f;
        }
        rawDamageCB = false;

        if (rawDamagePreventCB) {
            rawDamagePreventStatus = 0;
            tempRawDamagePreventMod = 0f;
        }
        rawDamagePreventCB = false;

        if (walkStaminaCB) {
            walkStaminaStatus = 0;
            tempWalkStaminaMod = 0f;
        }
        walkStaminaCB = false;

        if (walkBeyondLimitStaminaCB) {
            walkBeyondLimitStaminaStatus = 0;
            tempWalkBeyondLimitStaminaMod = 0f;
        }
        walkBeyondLimitStaminaCB = false;

        if (extraDefendStaminaCB) {
            extraDefendStaminaStatus = 0;
            tempExtraDefendStaminaMod = 0f;
        }
        extraDefendStaminaCB = false;

        if (attackStaminaCB) {
            attackStaminaStatus = 0;
            tempAttackStaminaMod = 0f;
        }
        attackStaminaCB = false;

        if (abilityStaminaCB) {
            abilityStaminaStatus = 0;
            tempAbilityStaminaMod = 0f;
        }
        abilityStaminaCB = false;

        if (nightVisionCB) {
            nightVisionStatus = 0;
            tempNightVision = 0f;
        }
        nightVisionCB = false;

        if (shadowCB) {
            shadowStatus = 0;
            tempShadow = 0f;
        }
        shadowCB = false;


        // This must stay after the clears above, so the text no longer lists the effects just
        // removed. The bonus and penalty markers drop only when no effect of that kind remains.
        if (getStatusText(true).equals("")) {
            tempBonusStatus = 0;
        }

        if (getStatusText(false).equals("")) {
            tempPenaltyStatus = 0;
        }

    }


    /**
     * Advances every timed effect by one tick. Most counters drop by 1 and are clamped to 0..8, so
     * 3 becomes 2 and 0 stays 0. The clamp also caps: a counter set to 12 comes out as 8, not 11.
     * When a counter reaches 0, its paired modifier is reset as well. Every Boolean flag read here
     * (noExhausted, sleep, the CB flags, wasHit) must be non-null, or unboxing throws.
     */
    public void decrementStatuses(Boolean sleep) {
        // The counter stops at -1: 0 becomes -1, and -1 stays -1.
        if (specialCounter > -1) {
            specialCounter--;
        }

        // The clamp runs first. noExhausted then forces 0, so with that flag set, exhaustion never
        // carries past a tick.
        exhaustedStatus = MathUtils.clamp(exhaustedStatus - 1, 0, 8);
        if (noExhausted) {
            exhaustedStatus = 0;
        }

        bleedStatus = MathUtils.clamp(bleedStatus - 1, 0, 8);
        slowStatus = MathUtils.clamp(slowStatus - 1, 0, 8);
        weakStatus = MathUtils.clamp(weakStatus - 1, 0, 8);
        stunStatus = MathUtils.clamp(stunStatus - 1, 0, 8);
        silentStatus = MathUtils.clamp(silentStatus - 1, 0, 8);
        blindStatus = MathUtils.clamp(blindStatus - 1, 0, 8);
        poisonStatus = MathUtils.clamp(poisonStatus - 1, 0, 8);

        // When this expires, the absorbed string is emptied along with the modifier, so no stale
        // value is left behind.
        absorbToWeaponStatus = MathUtils.clamp(absorbToWeaponStatus - 1, 0, 8);
        if (absorbToWeaponStatus <= 0) {
            tempAbsorbToWeaponMod = 0f;
            tempAbsorbsToWeapon = "";
        }

        // The value before the decrement is kept only for the log line. The line is written only
        // when panic was actually active, for example "FROM 2 TO 1".
        int tempStatusHold = panicStatus;
        panicStatus = MathUtils.clamp(panicStatus - 1, 0, 8);
        if (tempStatusHold > 0) {
            Log.i("CharacterStats", "*** DECREMENTING PANIC STATUS FROM " + tempStatusHold + " TO " + panicStatus);
        }

        sleepStatus = MathUtils.clamp(sleepStatus - 1, 0, 8);
        confuseStatus = MathUtils.clamp(confuseStatus - 1, 0, 8);
        charmStatus = MathUtils.clamp(charmStatus - 1, 0, 8);
        paralyzeStatus = MathUtils.clamp(paralyzeStatus - 1, 0, 8);
        paralysisImmunityStatus = MathUtils.clamp(paralysisImmunityStatus - 1, 0, 8);

        markedStatus = MathUtils.clamp(markedStatus - 1, 0, 8);

        // Effects flagged CB are not counted down here; resetTempEffectContactStatuses clears them
        if (!initCB) {
            initStatus = MathUtils.clamp(initStatus - 1, 0, 8);
        }
        // This runs even when initCB kept the counter from moving. A CB effect whose counter is
        // already 0 therefore loses its modifier at this tick. The same holds for each CB pair
        // below.
        if (initStatus < 1) {
            tempInitMod = 0f;
        }

        if (!movePtsCB) {
            movePtsStatus = MathUtils.clamp(movePtsStatus - 1, 0, 8);
        }
        if (movePtsStatus < 1) {
            tempMovePtsMod = 0f;
        }

        if (!accuracyCB) {
            accuracyStatus = MathUtils.clamp(accuracyStatus - 1, 0, 8);
        }
        if (accuracyStatus < 1) {
            tempAccuracyMod = 0f;
        }

        if (!defenseCB) {
            defenseStatus = MathUtils.clamp(defenseStatus - 1, 0, 8);
        }
        if (defenseStatus < 1) {
            tempDefenseMod = 0f;
        }

        if (!rangedDefenseCB) {
            rangedDefenseStatus = MathUtils.clamp(rangedDefenseStatus - 1, 0, 8);
        }
        if (rangedDefenseStatus < 1) {
            tempRangedDefenseMod = 0f;
        }

        if (!meleeDefenseCB) {
            meleeDefenseStatus = MathUtils.clamp(meleeDefenseStatus - 1, 0, 8);
        }
        if (meleeDefenseStatus < 1) {
            tempMeleeDefenseMod = 0f;
        }

        if (!staminaRegenCB) {
            staminaRegenStatus = MathUtils.clamp(staminaRegenStatus - 1, 0, 8);
        }
        if (staminaRegenStatus < 1) {
            tempStaminaRegenMod = 0f;
        }

        if (!healthRegenCB) {
            healthRegenStatus = MathUtils.clamp(healthRegenStatus - 1, 0, 8);
        }
        if (healthRegenStatus < 1) {
            tempHealthRegenMod = 0f;
        }

        if (!damageCB) {
            damageStatus = MathUtils.clamp(damageStatus - 1, 0, 8);
        }
        if (damageStatus < 1) {
            tempDamageMod = 0f;
        }

        if (!rawDamageCB) {
            rawDamageStatus = MathUtils.clamp(rawDamageStatus - 1, 0, 8);
        }
        if (rawDamageStatus < 1) {
            tempRawDamageMod = 0f;
        }

        if (!rawDamagePreventCB) {
            rawDamagePreventStatus = MathUtils.clamp(rawDamagePreventStatus - 1, 0, 8);
        }
        if (rawDamagePreventStatus < 1) {
            tempRawDamagePreventMod = 0f;
        }

        if (!criticalCB) {
            criticalStatus = MathUtils.clamp(criticalStatus - 1, 0, 8);
        }
        if (criticalStatus < 1) {
            tempCriticalMod = 0f;
        }

        if (!walkStaminaCB) {
            walkStaminaStatus = MathUtils.clamp(walkStaminaStatus - 1, 0, 8);
        }
        if (walkStaminaStatus < 1) {
            tempWalkStaminaMod = 0f;
        }

        if (!walkBeyondLimitStaminaCB) {
            walkBeyondLimitStaminaStatus = MathUtils.clamp(walkBeyondLimitStaminaStatus - 1, 0, 8);
        }
        if (walkBeyondLimitStaminaStatus < 1) {
            tempWalkBeyondLimitStaminaMod = 0f;
        }

        if (!extraDefendStaminaCB) {
            extraDefendStaminaStatus = MathUtils.clamp(extraDefendStaminaStatus - 1, 0, 8);
        }
        if (extraDefendStaminaStatus < 1) {
            tempExtraDefendStaminaMod = 0f;
        }

        if (!attackStaminaCB) {
            attackStaminaStatus = MathUtils.clamp(attackStaminaStatus - 1, 0, 8);
        }
        if (attackStaminaStatus < 1) {
            tempAttackStaminaMod = 0f;
        }

        if (!abilityStaminaCB) {
            abilityStaminaStatus = MathUtils.clamp(abilityStaminaStatus - 1, 0, 8);
        }
        if (abilityStaminaStatus < 1) {
            tempAbilityStaminaMod = 0f;
        }

        if (!nightVisionCB) {
            nightVisionStatus = MathUtils.clamp(nightVisionStatus - 1, 0, 8);
        }
        if (nightVisionStatus < 1) {
            tempNightVision = 0f;
        }

        if (!shadowCB) {
            shadowStatus = MathUtils.clamp(shadowStatus - 1, 0, 8);
        }
        if (shadowStatus < 1) {
            tempShadow = 0f;
        }

        // The trap counters allow up to 20 and have no CB flag, so they always tick.
        avoidTrapStatus = MathUtils.clamp(avoidTrapStatus - 1, 0, 20);
        if (avoidTrapStatus < 1) {
            tempAvoidTrapMod = 0f;
        }

        detectTrapStatus = MathUtils.clamp(detectTrapStatus - 1, 0, 20);
        if (detectTrapStatus < 1) {
            tempDetectTrapMod = 0f;
        }

        disarmTrapStatus = MathUtils.clamp(disarmTrapStatus - 1, 0, 20);
        if (disarmTrapStatus < 1) {
            tempDisarmTrapMod = 0f;
        }

        levitateStatus = MathUtils.clamp(levitateStatus - 1, 0, 8);

        waterWalkStatus = MathUtils.clamp(waterWalkStatus - 1, 0, 8);

        // Size and blur allow up to 100 ticks, so values above 8 are kept here.
        bigStatus = MathUtils.clamp(bigStatus - 1, 0, 100);

        blurStatus = MathUtils.clamp(blurStatus - 1, 0, 100);

        // Mirror counters are capped at 4. The mirror count is reset only when the counter reaches
        // exactly 0.
        mirrorStatus = MathUtils.clamp(mirrorStatus - 1, 0, 4);
        if (mirrorStatus == 0) {
            numMirrors = 0;
        }

        // Invisibility does not tick while sleep is true. When it expires, the surprise bonus and
        // the reveal settings go with it.
        if (invisibleStatus > 0) {
            if (!sleep) {
                invisibleStatus = MathUtils.clamp(invisibleStatus - 1, 0, 8);
                if (invisibleStatus == 0) {
                    surpriseBonus = false;
                    tempRevealWhenAttack = false;
                    tempRevealWhenLightExceeds = 0f;
                    invisibleMoveGround = "";
                }
            }
        }

        invulnerableStatus = MathUtils.clamp(invulnerableStatus - 1, 0, 8);

        cantAttackStatus = MathUtils.clamp(cantAttackStatus - 1, 0, 8);

        aggressionStatus = MathUtils.clamp(aggressionStatus - 1, 0, 8);

        // Displacement has no counter. It ends only when the character was hit, and then the
        // offset is cleared together with the mode. wasHit itself is left unchanged here.
        if (isDisplacing()) {
            if (wasHit) {
                displacementMode = false;
                displacementX = 0;
                displacementY = 0;
            }
        }

        // Each monster-type effect clears its target type to NONE on expiry, so a leftover
        // modifier cannot apply to the old type.
        MTDefenseStatus = MathUtils.clamp(MTDefenseStatus - 1, 0, 8);
        if (MTDefenseStatus < 1) {
            MTTempDefenseMod = 0f;
            MTTempDefenseMonsterType = Monster.monsterTypes.NONE;
        }
        MTAccuracyStatus = MathUtils.clamp(MTAccuracyStatus - 1, 0, 8);
        if (MTAccuracyStatus < 1) {
            MTTempAccuracyMod = 0f;
            MTTempAccuracyMonsterType = Monster.monsterTypes.NONE;
        }
        MTDmgStatus = MathUtils.clamp(MTDmgStatus - 1, 0, 8);
        if (MTDmgStatus < 1) {
            MTTempDmgMod = 0f;
            MTTempDmgMonsterType = Monster.monsterTypes.NONE;
        }

        tempElementalResistStatus = MathUtils.clamp(tempElementalResistStatus - 1, 0, 8);
        if (tempElementalResistStatus < 1) {
            tempElementalResistMod = 0f;
        }

        tempFireResistStatus = MathUtils.clamp(tempFireResistStatus - 1, 0, 8);
        if (tempFireResistStatus < 1) {
            tempFireResistMod = 0f;
        }
        tempIceResistStatus = MathUtils.clamp(tempIceResistStatus - 1, 0, 8);
        if (tempIceResistStatus < 1) {
            tempIceResistMod = 0f;
        }
        tempShockResistStatus = MathUtils.clamp(tempShockResistStatus - 1, 0, 8);
        if (tempShockResistStatus < 1) {
            tempShockResistMod = 0f;
        }

        tempPoisonResistStatus = MathUtils.clamp(tempPoisonResistStatus - 1, 0, 8);
        if (tempPoisonResistStatus < 1) {
            tempPoisonResistMod = 0f;
        }

        tempAllEffectsResistStatus = MathUtils.clamp(tempAllEffectsResistStatus - 1, 0, 8);
        if (tempAllEffectsResistStatus < 1) {
            tempAllEffectsResistMod = 0f;
        }

        tempBleedResistStatus = MathUtils.clamp(tempBleedResistStatus - 1, 0, 8);
        if (tempBleedResistStatus < 1) {
            tempBleedResistMod = 0f;
        }

        tempSlowResistStatus = MathUtils.clamp(tempSlowResistStatus - 1, 0, 8);
        if (tempSlowResistStatus < 1) {
            tempSlowResistMod = 0f;
        }
        tempWeakResistStatus = MathUtils.clamp(tempWeakResistStatus - 1, 0, 8);
        if (tempWeakResistStatus < 1) {
            tempWeakResistMod = 0f;
        }

        tempStunResistStatus = MathUtils.clamp(tempStunResistStatus - 1, 0, 8);
        if (tempStunResistStatus < 1) {
            tempStunResistMod = 0f;
        }

        tempBlindResistStatus = MathUtils.clamp(tempBlindResistStatus - 1, 0, 8);
        if (tempBlindResistStatus < 1) {
            tempBlindResistMod = 0f;
        }

        tempPanicResistStatus = MathUtils.clamp(tempPanicResistStatus - 1, 0, 8);
        if (tempPanicResistStatus < 1) {
            tempPanicResistMod = 0f;
        }

        tempSleepResistStatus = MathUtils.clamp(tempSleepResistStatus - 1, 0, 8);
        if (tempSleepResistStatus < 1) {
            tempSleepResistMod = 0f;
        }

        tempConfuseResistStatus = MathUtils.clamp(tempConfuseResistStatus - 1, 0, 8);
        if (tempConfuseResistStatus < 1) {
            tempConfuseResistMod = 0f;
        }

        tempKnockdownResistStatus = MathUtils.clamp(tempKnockdownResistStatus - 1, 0, 8);
        if (tempKnockdownResistStatus < 1) {
            tempKnockdownResistMod = 0f;
        }

        tempPhysicalResistStatus = MathUtils.clamp(tempPhysicalResistStatus - 1, 0, 8);
        if (tempPhysicalResistStatus < 1) {
            tempPhysicalResistMod = 0f;
        }

        tempMagicResistStatus = MathUtils.clamp(tempMagicResistStatus - 1, 0, 8);
        if (tempMagicResistStatus < 1) {
            tempMagicResistMod = 0f;
        }

        tempPsychicResistStatus = MathUtils.clamp(tempPsychicResistStatus - 1, 0, 8);
        if (tempPsychicResistStatus < 1) {
            tempPsychicResistMod = 0f;
        }

        tempHolyResistStatus = MathUtils.clamp(tempHolyResistStatus - 1, 0, 8);
        if (tempHolyResistStatus < 1) {
            tempHolyResistMod = 0f;
        }

        tempNecroticResistStatus = MathUtils.clamp(tempNecroticResistStatus - 1, 0, 8);
        if (tempNecroticResistStatus < 1) {
            tempNecroticResistMod = 0f;
        }

        tempDiseaseResistStatus = MathUtils.clamp(tempDiseaseResistStatus - 1, 0, 8);
        if (tempDiseaseResistStatus < 1) {
            tempDiseaseResistMod = 0f;
        }

        // Reduce counters are capped at 600 and are moved only while positive, so a value of 0
        // needs no clamp.
        if (tempDiseaseReduceStatus > 0) {
            tempDiseaseReduceStatus = MathUtils.clamp(tempDiseaseReduceStatus - 1, 0, 600);
            if (tempDiseaseReduceStatus < 1) {
                tempDiseaseReduceMod = 0f;
            }
        }

        if (tempCurseReduceStatus > 0) {
            tempCurseReduceStatus = MathUtils.clamp(tempCurseReduceStatus - 1, 0, 600);
            if (tempCurseReduceStatus < 1) {
                tempCurseReduceMod = 0f;
            }
        }

        // The light penalty keeps its own cap of 8. tempLightPenaltyMod feeds avoidsLight until
        // this counter runs out.
        if (tempLightPenaltyStatus > 0) {
            tempLightPenaltyStatus = MathUtils.clamp(tempLightPenaltyStatus - 1, 0, 8);
            if (tempLightPenaltyStatus < 1) {
                tempLightPenaltyMod = 0f;
            }
        }

        tempCharmResistStatus = MathUtils.clamp(tempCharmResistStatus - 1, 0, 8);
        if (tempCharmResistStatus < 1) {
            tempCharmResistMod = 0f;
        }

        // When the counter ends, its accuracy, damage and ability id are cleared together.
        if (counterStatus > 0) {
            counterStatus = MathUtils.clamp(counterStatus - 1, 0, 8);
            if (counterStatus == 0) {
                counterAcc = 0f;
                counterDmg = 0f;
                counterAbilityId = "";
            }
        }

        // Lifespan has no clamp. It stops at 0, and a negative value is never changed.
        if (lifespan > 0) {
            lifespan -= 1;
        }

        // This runs after every counter has moved, so the bonus and penalty markers match the
        // post-tick state.
        if (getStatusText(true).equals("")) {
            tempBonusStatus = 0;
        }

        if (getStatusText(false).equals("")) {
            tempPenaltyStatus = 0;
        }

    }


    /**
     * Stamina regenerates only when exhaustion is 0 and spirit is false.
     */
    public boolean canRegenStamina() {
        boolean regenStam = true;

        if(exhaustedStatus != 0 || spirit) {
            regenStam = false;
        }

        return regenStam;
    }


    /**
     * True only when the permanent penalty plus the temporary one is at least 0.25 and specialGrid
     * is "dark". For example, 0.2 + 0.1 = 0.3 qualifies, but 0.2 alone does not. specialGrid must
     * be non-null.
     */
    public boolean avoidsLight() {
        boolean chance = false;

        if ((lightPenalty + tempLightPenaltyMod >= 0.25f) && specialGrid.equals("dark")) {
            chance = true;
        }

        return chance;
    }
}
