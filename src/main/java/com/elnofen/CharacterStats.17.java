package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Holds a character's timed status effects. Most counters run 0..8, trap counters 0..20, and
 * disease and curse reduction up to 600, where -1 marks a permanent effect. tempBonusStatus and
 * tempPenaltyStatus are shared by all setters, so each call overwrites the value left by the one
 * before.
 */
public class CharacterStats implements KryoSerializable {
    public int fortitude;

    private Boolean immobilized;
    private Boolean frozen;
    private Boolean down;

    public float tempFireResistMod;
    public float tempIceResistMod;
    public float tempShockResistMod;
    public float tempPoisonResistMod;
    public float tempElementalResistMod;
    public float tempBleedResistMod;
    public float tempSlowResistMod;
    public float tempAllEffectsResistMod;
    public float tempDiseaseResistMod;
    public float tempDiseaseReduceMod;
    public float tempCharmResistMod;
    public float tempCurseReduceMod;
    public float tempLightPenaltyMod;
    public int tempFireResistStatus;
    public int tempIceResistStatus;
    public int tempShockResistStatus;
    public int tempPoisonResistStatus;
    public int tempElementalResistStatus;
    public int tempBleedResistStatus;
    public int tempSlowResistStatus;
    public int tempAllEffectsResistStatus;
    public int tempDiseaseResistStatus;
    public int tempDiseaseReduceStatus;
    public int tempCharmResistStatus;
    public int tempCurseReduceStatus;
    public int tempLightPenaltyStatus;
    public int markedStatus;
    public int silentStatus;
    public int panicStatus;
    public int sleepStatus;
    public int confuseStatus;
    public int charmStatus;
    public int paralyzeStatus;
    public int paralysisImmunityStatus;
    public int tempBonusStatus;
    public int tempPenaltyStatus;
    public int initStatus;
    public int movePtsStatus;
    public int accuracyStatus;
    public int staminaRegenStatus;
    public int healthRegenStatus;
    public int defenseStatus;
    public int rangedDefenseStatus;
    public int meleeDefenseStatus;
    public int detectTrapStatus;
    public int disarmTrapStatus;
    public Boolean initCB;
    public Boolean movePtsCB;
    public Boolean accuracyCB;
    public Boolean staminaRegenCB;
    public Boolean healthRegenCB;
    public Boolean defenseCB;
    public Boolean rangedDefenseCB;
    public Boolean meleeDefenseCB;
    int MTDefenseStatus;
    int MTAccuracyStatus;
    int MTDmgStatus;
    public Monster.monsterTypes MTTempDefenseMonsterType;
    public Monster.monsterTypes MTTempAccuracyMonsterType;
    public Monster.monsterTypes MTTempDmgMonsterType;

    /**
     * Rolls whether a stun ends this turn. The percent chance is (fortitude - 8) * 10 plus
     * finalStunRemoveChance; for example, fortitude 11 with a chance of 15 gives 30 + 15 = 45%.
     * Returns true only on success.
     */
    public Boolean getRandomBreakStunStatus(HistoryLogObject historyLogObject, int finalStunRemoveChance) {
        // The product is worked out in int and then widened to float, so fortitude below 8 lowers
        // the chance.
        float drawnValue = (fortitude - 8) * 10;
        Boolean breakStun = false;

        drawnValue = drawnValue + finalStunRemoveChance;

        // A chance of zero or less returns false at once, with no roll and no history log entry.
        if (drawnValue <= 0) {
            return breakStun;
        }

        // MathUtils.random(100f) draws from 0 up to 100, so any chance of 100 or more always
        // succeeds.
        float checkValue = MathUtils.random(100f);

        String descriptionString = "Stun recovery ("
                + getCharacterName()
                + "): "
                + (int) drawnValue
                + "%";
        // Both values are cut to whole numbers only for the log text; the comparison below still
        // uses the float values.
        descriptionString += ": [chance_icon]" + (int) checkValue + " ... ";

        // The test is inclusive, so a draw equal to the chance counts as a recovery.
        if (checkValue <= drawnValue) {
            // The [Color:...] tag is libGDX markup that colours only the word RECOVERED.
            descriptionString = descriptionString + "[Color:00A000FF]RECOVERED[]!";
            addToHistoryLog(historyLogObject, descriptionString);
            breakStun = true;
        } else {
            descriptionString = descriptionString + "failed.";
            addToHistoryLog(historyLogObject, descriptionString);
        }

        return breakStun;

    }

    public void setSilentStatus(int value) {
        // Adds to the remaining turns instead of replacing them, so a negative value shortens the
        // effect. The sum is clamped to 0..8.
        silentStatus = MathUtils.clamp((silentStatus + value), 0, 8);
    }

    public void removeSilentStatus() {
        silentStatus = 0;
    }

    public void setConfuseStatus(int value) {
        confuseStatus = MathUtils.clamp((confuseStatus + value), 0, 8);
    }

    public void removeConfuseStatus() {
        confuseStatus = 0;
    }

    /**
     * Works the same way as the stun roll: the chance is (fortitude - 8) * 10 +
     * finalConfuseRemoveChance, a chance of 0 or less is skipped without a log entry, and a
     * success returns true.
     */
    public Boolean getRandomBreakConfuseStatus(HistoryLogObject historyLogObject, int finalConfuseRemoveChance) {
        float drawnValue = (fortitude - 8) * 10;
        Boolean breakConfuse = false;

        drawnValue = drawnValue + finalConfuseRemoveChance;

        if (drawnValue <= 0) {
            return breakConfuse;
        }

        float checkValue = MathUtils.random(100f);

        String descriptionString = "Confuse recovery ("
                + getCharacterName()
                + "): "
                + (int) drawnValue
                + "%";
        descriptionString += ": [chance_icon]" + (int) checkValue + " ... ";

        if (checkValue <= drawnValue) {
            descriptionString = descriptionString + "[Color:00A000FF]RECOVERED[]!";
            addToHistoryLog(historyLogObject, descriptionString);
            breakConfuse = true;
        } else {
            descriptionString = descriptionString + "failed.";
            addToHistoryLog(historyLogObject, descriptionString);
        }

        return breakConfuse;

    }

    public void setCharmStatus(int value) {
        charmStatus = MathUtils.clamp((charmStatus + value), 0, 8);
    }

    public void removeCharmStatus() {
        charmStatus = 0;
    }

    public void setParalyzedStatus(int value) {
        paralyzeStatus = MathUtils.clamp((paralyzeStatus + value), 0, 8);
    }

    public void removeParalyzedStatus() {
        paralyzeStatus = 0;
    }

    /**
     * The immunity counter adds to its turns and is clamped to 0..8. The bonus or penalty counter
     * gets the raw value clamped, not the new total.
     */
    public void setParalysisImmunityStatus(int value, Boolean increase) {
        paralysisImmunityStatus = MathUtils.clamp(paralysisImmunityStatus + value, 0, 8);
        if (increase) tempBonusStatus = MathUtils.clamp(value, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(value, 0, 8);
    }

    public void removeParalysisImmunityStatus() {
        paralysisImmunityStatus = 0;
    }

    public void setMarkedStatus(int value) {
        markedStatus = MathUtils.clamp((markedStatus + value), 0, 8);
    }

    public void removeMarkedStatus() {
        markedStatus = 0;
    }

    public void setPanicStatus(int value) {
        panicStatus = MathUtils.clamp((panicStatus + value), 0, 8);
    }

    public void removePanicStatus() {
        panicStatus = 0;
    }

    /**
     * Same roll as for stun and confuse, with finalPanicRemoveChance as the modifier.
     */
    public Boolean getRandomBreakPanicStatus(HistoryLogObject historyLogObject, int finalPanicRemoveChance) {
        float drawnValue = (fortitude - 8) * 10;
        Boolean breakPanic = false;

        drawnValue = drawnValue + finalPanicRemoveChance;

        if (drawnValue <= 0) {
            return breakPanic;
        }

        float checkValue = MathUtils.random(100f);

        String descriptionString = "Panic recovery ("
                + getCharacterName()
                + "): "
                + (int) drawnValue
                + "%";
        descriptionString += ": [chance_icon]" + (int) checkValue + " ... ";

        if (checkValue <= drawnValue) {
            descriptionString = descriptionString + "[Color:00A000FF]RECOVERED[]!";
            addToHistoryLog(historyLogObject, descriptionString);
            breakPanic = true;
        } else {
            descriptionString = descriptionString + "failed.";
            addToHistoryLog(historyLogObject, descriptionString);
        }

        return breakPanic;
    }

    public void setSleepStatus(int value) {
        sleepStatus = MathUtils.clamp(sleepStatus + value, 0, 8);
    }

    public void removeSleepStatus() {
        sleepStatus = 0;
    }

    public void setImmobilizedStatus(Boolean immobilizedFlag) {
        this.immobilized = immobilizedFlag;
    }

    public void setFrozenStatus(Boolean frozenFlag) {
        this.frozen = frozenFlag;
    }

    public void setDownStatus(Boolean downFlag) {
        this.down = downFlag;
    }

    /**
     * Replaces the current value instead of adding to it. Unlike the other stat setters, it leaves
     * tempBonusStatus and tempPenaltyStatus alone.
     */
    public void setInitStatus(int initImpactNumber, Boolean increase) {
        initStatus = MathUtils.clamp(initImpactNumber, 0, 8);
        initCB = increase;
    }

    /**
     * Trap counters allow up to 20, not 8.
     */
    public void setDetectTrapStatus(int detectTrapNumber) {
        detectTrapStatus = MathUtils.clamp(detectTrapNumber, 0, 20);
    }

    public void setDisarmTrapStatus(int disarmTrapNumber) {
        disarmTrapStatus = MathUtils.clamp(disarmTrapNumber, 0, 20);
    }

    /**
     * The new value replaces movePtsStatus rather than adding to it. The same clamped number goes
     * into the bonus or the penalty counter, depending on increase.
     */
    public void setMovePtsStatus(int movePtsImpactNumber, Boolean increase, Boolean setMovePtCBFlag) {
        movePtsStatus = MathUtils.clamp(movePtsImpactNumber, 0, 8);
        if (increase) {
            tempBonusStatus = MathUtils.clamp(movePtsImpactNumber, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(movePtsImpactNumber, 0, 8);
        }
        movePtsCB = setMovePtCBFlag;
    }

    public void setAccuracyStatus(int accuracyImpactNumber, Boolean increase, Boolean setAccuracyCBFlag) {
        accuracyStatus = MathUtils.clamp(accuracyImpactNumber, 0, 8);
        if (increase) {
            tempBonusStatus = MathUtils.clamp(accuracyImpactNumber, 0, 8);
        } else {
            tempPenaltyStatus = MathUtils.clamp(accuracyImpactNumber, 0, 8);
        }
        accuracyCB = setAccuracyCBFlag;
    }

    public void setStaminaRegenStatus(int staminaRegenImpactNumber, Boolean increase, Boolean setStaminaRegenCBFlag) {
        staminaRegenStatus = MathUtils.clamp(staminaRegenImpactNumber, 0, 8);
        if (increase) tempBonusStatus = MathUtils.clamp(staminaRegenImpactNumber, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(staminaRegenImpactNumber, 0, 8);
        staminaRegenCB = setStaminaRegenCBFlag;
    }

    public void setHealthRegenStatus(int healthRegenImpactNumber, Boolean increase, Boolean setHealthRegenCBFlag) {
        healthRegenStatus = MathUtils.clamp(healthRegenImpactNumber, 0, 8);
        if (increase) tempBonusStatus = MathUtils.clamp(healthRegenImpactNumber, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(healthRegenImpactNumber, 0, 8);
        healthRegenCB = setHealthRegenCBFlag;
    }

    public void setDefenseStatus(int defenseImpactNumber, Boolean increase, Boolean setDefenseCBFlag) {
        defenseStatus = MathUtils.clamp(defenseImpactNumber, 0, 8);
        if (increase) tempBonusStatus = MathUtils.clamp(defenseImpactNumber, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(defenseImpactNumber, 0, 8);
        defenseCB = setDefenseCBFlag;
    }

    public void setRangedDefenseStatus(int rangedDefenseImpactNumber, Boolean increase, Boolean setRangedDefenseCBFlag) {
        rangedDefenseStatus = MathUtils.clamp(rangedDefenseImpactNumber, 0, 8);
        if (increase) tempBonusStatus = MathUtils.clamp(rangedDefenseImpactNumber, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(rangedDefenseImpactNumber, 0, 8);
        rangedDefenseCB = setRangedDefenseCBFlag;
    }

    public void setMeleeDefenseStatus(int meleeDefenseImpactNumber, Boolean increase, Boolean setMeleeDefenseCBFlag) {
        meleeDefenseStatus = MathUtils.clamp(meleeDefenseImpactNumber, 0, 8);
        if (increase) tempBonusStatus = MathUtils.clamp(meleeDefenseImpactNumber, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(meleeDefenseImpactNumber, 0, 8);
        meleeDefenseCB = setMeleeDefenseCBFlag;
    }

    /**
     * Keeps only one monster type at a time; a new call replaces the old type. impactNumber is
     * stored without clamping; only the bonus or penalty copy is clamped to 0..8.
     */
    public void setMonsterTypeDefenseStatus(Monster.monsterTypes monsterTypes, int impactNumber, Boolean increase) {
        MTTempDefenseMonsterType = monsterTypes;
        MTDefenseStatus = impactNumber;
        if (increase) tempBonusStatus = MathUtils.clamp(impactNumber, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(impactNumber, 0, 8);
    }

    public void setMonsterTypeAccuracyStatus(Monster.monsterTypes monsterTypes, int impactNumber, Boolean increase) {
        MTTempAccuracyMonsterType = monsterTypes;
        MTAccuracyStatus = impactNumber;
        if (increase) tempBonusStatus = MathUtils.clamp(impactNumber, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(impactNumber, 0, 8);
    }

    public void setMonsterTypeDmgStatus(Monster.monsterTypes monsterTypes, int impactNumber, Boolean increase) {
        MTTempDmgMonsterType = monsterTypes;
        MTDmgStatus = impactNumber;
        if (increase) tempBonusStatus = MathUtils.clamp(impactNumber, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(impactNumber, 0, 8);
    }

    /**
     * Merges a new resist modifier with the active one, weighted by turns. A status of -1 clears
     * both the modifier and its turns.
     */
    public void setTempElementalResist(int status, float newElementalResistMod, Boolean additive, Boolean increase) {
        if (status == -1) {
            this.tempElementalResistMod = 0f;
            this.tempElementalResistStatus = 0;
            return;
        }
        // Limits the added turns so the total never goes past 8. For example, with 6 turns left, a
        // request for 5 adds only 2.
        status = MathUtils.clamp(status, 0, 8 - tempElementalResistStatus);
        // weight the current and the new modifier by their remaining turns
        float totalResist = (tempElementalResistMod * tempElementalResistStatus) + (status * newElementalResistMod);
        tempElementalResistStatus += status;
        // When additive, the average is added to the old modifier (0.2 + 0.35 = 0.55 in the
        // example above). Otherwise the modifier becomes the average (0.35).
        if (additive) tempElementalResistMod += totalResist / tempElementalResistStatus;
        else tempElementalResistMod = totalResist / tempElementalResistStatus;
        // The bonus or penalty counter gets the combined turn total, not the turns added by this
        // call.
        if (increase) tempBonusStatus = MathUtils.clamp(tempElementalResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempElementalResistStatus, 0, 8);
    }

    /**
     * Same merge as the elemental resist, including the -1 clear.
     */
    public void setTempFireResist(int status, float newFireResistMod, Boolean additive, Boolean increase) {
        if (status == -1) {
            this.tempFireResistMod = 0f;
            this.tempFireResistStatus = 0;
            return;
        }
        status = MathUtils.clamp(status, 0, 8 - tempFireResistStatus);
        float totalResist = (tempFireResistMod * tempFireResistStatus) + (status * newFireResistMod);
        tempFireResistStatus += status;
        if (additive) tempFireResistMod += totalResist / tempFireResistStatus;
        else tempFireResistMod = totalResist / tempFireResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempFireResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempFireResistStatus, 0, 8);
    }

    /**
     * Same weighted merge as the fire resist, but -1 is not treated as a clear; it is clamped to 0
     * like any other negative value.
     */
    public void setTempIceResist(int status, float newIceResistMod, Boolean additive, Boolean increase) {
        status = MathUtils.clamp(status, 0, 8 - tempIceResistStatus);
        float totalResist = (tempIceResistMod * tempIceResistStatus) + (status * newIceResistMod);
        tempIceResistStatus += status;
        if (additive) tempIceResistMod += totalResist / tempIceResistStatus;
        else tempIceResistMod = totalResist / tempIceResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempIceResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempIceResistStatus, 0, 8);
    }

    public void setTempShockResist(int status, float newShockResistMod, Boolean additive, Boolean increase) {
        status = MathUtils.clamp(status, 0, 8 - tempShockResistStatus);
        float totalResist = (tempShockResistMod * tempShockResistStatus) + (status * newShockResistMod);
        tempShockResistStatus += status;
        if (additive) tempShockResistMod += totalResist / tempShockResistStatus;
        else tempShockResistMod = totalResist / tempShockResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempShockResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempShockResistStatus, 0, 8);
    }

    public void setTempPoisonResist(int status, float newPoisonResistMod, Boolean additive, Boolean increase) {
        status = MathUtils.clamp(status, 0, 8 - tempPoisonResistStatus);
        float totalResist = (tempPoisonResistMod * tempPoisonResistStatus) + (status * newPoisonResistMod);
        tempPoisonResistStatus += status;
        if (additive) tempPoisonResistMod += totalResist / tempPoisonResistStatus;
        else tempPoisonResistMod = totalResist / tempPoisonResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempPoisonResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempPoisonResistStatus, 0, 8);
    }

    /**
     * status is clamped to 0..600, with -1 kept as a marker for a permanent effect.
     */
    public void setTempDiseaseReduce(int status, float newDiseaseReduceMod, Boolean additive) {
        int discreteStatus = MathUtils.clamp(status, 0, 600);
        // -1 marks a permanent effect
        if (status == -1) discreteStatus = -1;

        // Modifiers stack only while an effect is active (status not 0); otherwise the new
        // modifier replaces the old one. For example, an active 0.3 plus 0.4 gives 0.7.
        if (tempDiseaseReduceStatus != 0 && additive) tempDiseaseReduceMod += newDiseaseReduceMod;
        else tempDiseaseReduceMod = newDiseaseReduceMod;

        // Capped at 1 from above only; a negative modifier is kept as it is.
        if (tempDiseaseReduceMod > 1) tempDiseaseReduceMod = 1f;

        // Once the status is -1 it is never changed by this method. A new -1 replaces a timed
        // status even when additive is true.
        if (additive && discreteStatus != -1 && tempDiseaseReduceStatus != -1)
            tempDiseaseReduceStatus += discreteStatus;
        else if (tempDiseaseReduceStatus != -1) tempDiseaseReduceStatus = discreteStatus;
    }

    /**
     * Same rules as setTempDiseaseReduce: 0..600 turns, -1 for permanent, modifier capped at 1,
     * and stacking only while active.
     */
    public void setTempCurseReduce(int status, float newCurseReduceMod, Boolean additive) {
        int discreteStatus = MathUtils.clamp(status, 0, 600);
        if (status == -1) discreteStatus = -1;

        if (tempCurseReduceStatus != 0 && additive) tempCurseReduceMod += newCurseReduceMod;
        else tempCurseReduceMod = newCurseReduceMod;

        if (tempCurseReduceMod > 1) tempCurseReduceMod = 1f;

        if (additive && discreteStatus != -1 && tempCurseReduceStatus != -1)
            tempCurseReduceStatus += discreteStatus;
        else if (tempCurseReduceStatus != -1) tempCurseReduceStatus = discreteStatus;
    }

    /**
     * Same rules as the disease and curse reduce setters, except that timed durations are clamped
     * to 0..8 instead of 600.
     */
    public void setTempLightPenalty(int status, float newLightPenaltyMod, Boolean additive) {
        int discreteStatus = MathUtils.clamp(status, 0, 8);
        if (status == -1) discreteStatus = -1;

        if (tempLightPenaltyStatus != 0 && additive) tempLightPenaltyMod += newLightPenaltyMod;
        else tempLightPenaltyMod = newLightPenaltyMod;

        if (tempLightPenaltyMod > 1) tempLightPenaltyMod = 1f;

        if (additive && discreteStatus != -1 && tempLightPenaltyStatus != -1)
            tempLightPenaltyStatus += discreteStatus;
        else if (tempLightPenaltyStatus != -1) tempLightPenaltyStatus = discreteStatus;
    }

    public void setTempDiseaseResist(int status, float newDiseaseResistMod, Boolean additive, Boolean increase) {
        status = MathUtils.clamp(status, 0, 8 - tempDiseaseResistStatus);
        float totalResist = (tempDiseaseResistMod * tempDiseaseResistStatus) + (status * newDiseaseResistMod);
        tempDiseaseResistStatus += status;
        if (additive) tempDiseaseResistMod += totalResist / tempDiseaseResistStatus;
        else tempDiseaseResistMod = totalResist / tempDiseaseResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempDiseaseResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempDiseaseResistStatus, 0, 8);
    }

    public void setTempCharmResist(int status, float newCharmResistMod, Boolean additive, Boolean increase) {
        status = MathUtils.clamp(status, 0, 8 - tempCharmResistStatus);
        float totalResist = (tempCharmResistMod * tempCharmResistStatus) + (status * newCharmResistMod);
        tempCharmResistStatus += status;
        if (additive) tempCharmResistMod += totalResist / tempCharmResistStatus;
        else tempCharmResistMod = totalResist / tempCharmResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempCharmResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempCharmResistStatus, 0, 8);
    }

    public void setTempAllEffectsResist(int status, float newAllEffectsResistMod, Boolean additive, Boolean increase) {
        status = MathUtils.clamp(status, 0, 8 - tempAllEffectsResistStatus);
        float totalResist = (tempAllEffectsResistMod * tempAllEffectsResistStatus) + (status * newAllEffectsResistMod);
        tempAllEffectsResistStatus += status;
        if (additive) tempAllEffectsResistMod += totalResist / tempAllEffectsResistStatus;
        else tempAllEffectsResistMod = totalResist / tempAllEffectsResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempAllEffectsResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempAllEffectsResistStatus, 0, 8);
    }

    public void setTempBleedResist(int status, float newBleedResistMod, Boolean additive, Boolean increase) {
        status = MathUtils.clamp(status, 0, 8 - tempBleedResistStatus);
        float totalResist = (tempBleedResistMod * tempBleedResistStatus) + (status * newBleedResistMod);
        tempBleedResistStatus += status;
        if (additive) tempBleedResistMod += totalResist / tempBleedResistStatus;
        else tempBleedResistMod = totalResist / tempBleedResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempBleedResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempBleedResistStatus, 0, 8);
    }

    public void setTempSlowResist(int status, float newSlowResistMod, Boolean additive, Boolean increase) {
        status = MathUtils.clamp(status, 0, 8 - tempSlowResistStatus);
        float totalResist = (tempSlowResistMod * tempSlowResistStatus) + (status * newSlowResistMod);
        tempSlowResistStatus += status;
        if (additive) tempSlowResistMod += totalResist / tempSlowResistStatus;
        else tempSlowResistMod = totalResist / tempSlowResistStatus;
        if (increase) tempBonusStatus = MathUtils.clamp(tempSlowResistStatus, 0, 8);
        else tempPenaltyStatus = MathUtils.clamp(tempSlowResistStatus, 0, 8);
    }

}
