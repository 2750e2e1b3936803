package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Stats of one character or monster. Each temporary modifier is a fraction paired with a Status
 * count of rounds that getStatusText prints, and the CB flags mark effects printed without a round
 * count. classType starts as MONSTER.
 */
public class CharacterStats implements KryoSerializable {

    public classTypes classType = classTypes.MONSTER;

    public int level;

    public int strength, constitution, intelligence, dexterity, charisma, fortitude;

    public Monster.monsterTypes beingType;

    //stat increases for every level up
    public int strengthLevelAdd, constitutionLevelAdd, intelligenceLevelAdd, dexterityLevelAdd, charismaLevelAdd, fortitudeLevelAdd;

    public float staminaRegen,   stamina,    limitStamina,    maxStamina;

    public float tempFireResistMod, tempIceResistMod, tempShockResistMod, tempPoisonResistMod, tempElementalResistMod, tempBleedResistMod, tempSlowResistMod, tempWeakResistMod, tempStunResistMod,
            tempBlindResistMod, tempPanicResistMod, tempSleepResistMod, tempConfuseResistMod, tempAllEffectsResistMod, tempPhysicalResistMod, tempMagicResistMod, tempDiseaseResistMod,
            tempDiseaseReduceMod, tempCharmResistMod, tempPsychicResistMod, tempHolyResistMod, tempNecroticResistMod, tempCurseReduceMod, tempLightPenaltyMod;
    public int tempFireResistStatus, tempIceResistStatus, tempShockResistStatus, tempPoisonResistStatus, tempElementalResistStatus, tempBleedResistStatus, tempSlowResistStatus, tempWeakResistStatus, tempStunResistStatus,		//for tracking
            tempBlindResistStatus, tempPanicResistStatus, tempSleepResistStatus, tempConfuseResistStatus, tempAllEffectsResistStatus, tempPhysicalResistStatus, tempMagicResistStatus, tempDiseaseResistStatus,
            tempDiseaseReduceStatus, tempCharmResistStatus, tempPsychicResistStatus, tempHolyResistStatus, tempNecroticResistStatus, tempCurseReduceStatus, tempLightPenaltyStatus;
    public float tempInitMod, tempMovePtsMod, tempAccuracyMod, tempStaminaRegenMod,    tempHealthRegenMod,    tempDefenseMod,    tempRangedDefenseMod,    tempMeleeDefenseMod,    tempDamageMod,    tempRawDamageMod,    tempRawDamagePreventMod,    tempCriticalMod,
            tempWalkStaminaMod,    tempWalkBeyondLimitStaminaMod,    tempExtraDefendStaminaMod,    tempAttackStaminaMod,    tempAbilityStaminaMod,    tempShadow,    tempAvoidTrapMod,    tempDetectTrapMod,    tempDisarmTrapMod;
    public int initStatus, movePtsStatus, accuracyStatus, staminaRegenStatus, healthRegenStatus, defenseStatus, damageStatus, rangedDefenseStatus, meleeDefenseStatus, criticalStatus, rawDamageStatus,
            rawDamagePreventStatus, walkStaminaStatus, walkBeyondLimitStaminaStatus, extraDefendStaminaStatus, attackStaminaStatus, abilityStaminaStatus, shadowStatus, avoidTrapStatus, detectTrapStatus, disarmTrapStatus;
    /**
     * These boxed flags start as null, and getStatusText unboxes them, so set any flag whose stat
     * can carry a mod.
     */
    public Boolean initCB, movePtsCB, accuracyCB, staminaRegenCB, healthRegenCB, defenseCB, damageCB, rangedDefenseCB, meleeDefenseCB, criticalCB, rawDamageCB, rawDamagePreventCB, walkStaminaCB,
            walkBeyondLimitStaminaCB, extraDefendStaminaCB, attackStaminaCB, abilityStaminaCB, shadowCB;
    /**
     * These modifiers apply only against the monster type stored in the matching field below.
     */
    public float MTTempDefenseMod, MTTempAccuracyMod, MTTempDmgMod;
    int MTDefenseStatus, MTAccuracyStatus, MTDmgStatus;
    public Monster.monsterTypes MTTempDefenseMonsterType, MTTempAccuracyMonsterType, MTTempDmgMonsterType;

    /**
     * Gets string to describe the positive or negative temporary effects
     **/
    public String getStatusText(Boolean positiveEffect) {
        // Returns a comma-separated list of the effects whose mods are nonzero and point the way
        // positiveEffect asks, or an empty string if there are none. Mods are fractions, so 0.25
        // is 25%, and Status fields count the remaining rounds.
        int tempStatus = 0;
        float tempMod = 0;
        Boolean longEffect = false;
        String stat = "";
        String result = "";
        String tempTypeName = "";
        Boolean reverseSign = false;
        boolean condition = true;
        int i = 0;

        while (condition) {
            switch(i) {
                case 0:
                    tempMod = tempInitMod;
                    tempStatus = initStatus;
                    longEffect = initCB;
                    stat = "INITIATIVE";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 1:
                    tempMod = tempMovePtsMod;
                    tempStatus = movePtsStatus;
                    longEffect = movePtsCB;
                    stat = "MOVEMENT";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 2:
                    tempMod = tempAccuracyMod;
                    tempStatus = accuracyStatus;
                    longEffect = accuracyCB;
                    stat = "ACCURACY";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 3:
                    tempMod = tempStaminaRegenMod;
                    tempStatus = staminaRegenStatus;
                    longEffect = staminaRegenCB;
                    stat = "STAMINA REGENERATION";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 4:
                    tempMod = tempHealthRegenMod;
                    tempStatus = healthRegenStatus;
                    longEffect = healthRegenCB;
                    stat = "HEALTH REGENERATION";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 5:
                    tempMod = tempDefenseMod;
                    tempStatus = defenseStatus;
                    longEffect = defenseCB;
                    stat = "MELEE/MAGIK DEFENSE";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 6:
                    tempMod = tempDamageMod;
                    tempStatus = damageStatus;
                    longEffect = damageCB;
                    stat = "MELEE/RANGED DAMAGE";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 7:
                    tempMod = tempCriticalMod;
                    tempStatus = criticalStatus;
                    longEffect = criticalCB;
                    stat = "CRITICAL CHANCE";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 8:
                    tempMod = tempRawDamageMod;
                    tempStatus = rawDamageStatus;
                    longEffect = rawDamageCB;
                    stat = "RAW DAMAGE INFLICTED";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 9:
                    tempMod = tempRawDamagePreventMod;
                    tempStatus = rawDamagePreventStatus;
                    longEffect = rawDamagePreventCB;
                    stat = "INCOMING RAW DAMAGE";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 10:
                    tempMod = tempWalkStaminaMod;
                    tempStatus = walkStaminaStatus;
                    longEffect = walkStaminaCB;
                    stat = "STAMINA USED WHILE WALKING";
                    // For these stamina entries a negative mod counts as the benefit, so
                    // reverseSign flips both which sign is listed and the wording used.
                    reverseSign = true;
                    tempTypeName = "";
                    break;
                case 11:
                    tempMod = tempWalkBeyondLimitStaminaMod;
                    tempStatus = walkBeyondLimitStaminaStatus;
                    longEffect = walkBeyondLimitStaminaCB;
                    stat = "STAMINA USED WHILE WALKING FURTHER";
                    reverseSign = true;
                    tempTypeName = "";
                    break;
                case 12:
                    tempMod = tempExtraDefendStaminaMod;
                    tempStatus = extraDefendStaminaStatus;
                    longEffect = extraDefendStaminaCB;
                    stat = "STAMINA GENERATED WHILE DEFENDING";
                    reverseSign = true;
                    tempTypeName = "";
                    break;
                case 13:
                    tempMod = tempAttackStaminaMod;
                    tempStatus = attackStaminaStatus;
                    longEffect = attackStaminaCB;
                    stat = "STAMINA USED WHEN ATTACKING";
                    reverseSign = true;
                    tempTypeName = "";
                    break;
                case 14:
                    tempMod = tempAbilityStaminaMod;
                    tempStatus = abilityStaminaStatus;
                    longEffect = abilityStaminaCB;
                    stat = "STAMINA REQUIREMENTS FOR SOME ACTIONS";
                    reverseSign = true;
                    tempTypeName = "";
                    break;
                case 15:
                    tempMod = tempShadow;
                    tempStatus = shadowStatus;
                    longEffect = shadowCB;
                    stat = "SHADOWS";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 16:
                    tempMod = tempAvoidTrapMod;
                    tempStatus = avoidTrapStatus;
                    stat = "AVOID TRAPS";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 17:
                    tempMod = tempDetectTrapMod;
                    tempStatus = detectTrapStatus;
                    stat = "DETECT TRAPS";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 18:
                    tempMod = tempDisarmTrapMod;
                    tempStatus = disarmTrapStatus;
                    stat = "DISARM TRAPS";
                    reverseSign = false;
                    tempTypeName = "";
                    break;

                case 19:
                    tempMod = MTTempDefenseMod;
                    tempStatus = MTDefenseStatus;
                    // Every call reaches this case whatever the mod is. So
                    // MTTempDefenseMonsterType, and the two monster types below it, must be
                    // non-null before getStatusText runs, or toString throws.
                    tempTypeName = MTTempDefenseMonsterType.toString();
                    stat ="DEFENSE";
                    reverseSign = false;
                    break;
                case 20:
                    tempMod = MTTempAccuracyMod;
                    tempStatus = MTAccuracyStatus;
                    tempTypeName = MTTempAccuracyMonsterType.toString();
                    stat = "ACCURACY";
                    reverseSign = false;
                    break;
                case 21:
                    tempMod = MTTempDmgMod;
                    tempStatus = MTDmgStatus;
                    tempTypeName = MTTempDmgMonsterType.toString();
                    stat = "DAMAGE";
                    reverseSign = false;
                    break;

                case 22:
                    tempMod = tempRangedDefenseMod;
                    tempStatus = rangedDefenseStatus;
                    longEffect = rangedDefenseCB;
                    stat = "RANGED-ONLY DEFENSE";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 23:
                    tempMod = tempMeleeDefenseMod;
                    tempStatus = meleeDefenseStatus;
                    longEffect = meleeDefenseCB;
                    stat = "MELEE-ONLY DEFENSE";
                    reverseSign = false;
                    tempTypeName = "";
                    break;
                case 24:
                    tempMod = tempLightPenaltyMod;
                    tempStatus = tempLightPenaltyStatus;
                    longEffect = false;
                    stat = "LIGHT SENSITIVITY";
                    reverseSign = false;
                    // Clearing tempTypeName here matters beyond this case. The resistance loop
                    // below reuses it as its list and expects it empty on entry.
                    tempTypeName = "";
                    break;
                default:
                    condition = false;
            }
            i++;

            // On the default pass tempMod still holds case 24's value. Checking condition keeps
            // that last stat from being listed a second time.
            if (condition && tempMod != 0)
            if (positiveEffect && ((tempMod > 0 && !reverseSign) || (tempMod < 0 && reverseSign))
                || !positiveEffect && ((tempMod < 0 && !reverseSign) || (tempMod > 0 && reverseSign))) {

                if (!result.equals("")) {
                    result += ", ";
                }

                result += stat;

                if (!reverseSign) {
                    // i was already incremented, so i-1 is the case just read. Case 9 is incoming
                    // raw damage, where a positive mod reads as "reduced" and a negative one as
                    // "increased".
                    if (i-1 == 9) {             //RawDamagePrevent + = - and - = +
                        if (positiveEffect) {
                            result += " reduced ";
                        } else {
                            result += " increased ";
                        }
                    } else {
                        if (positiveEffect) {
                            result += " boosted ";
                        } else {
                            result += " lowered ";
                        }
                    }
                } else {
                    if (positiveEffect) {
                        result += " lowered ";
                    } else {
                        result += " increased ";
                    }
                }

                // The cast truncates toward zero, so 0.255 prints as 25. The sign is dropped
                // because the verb added above already says which way the stat moved.
                result += (int)Math.abs(tempMod * 100) + "% ";

                if (!tempTypeName.equals("")) {
                    result += "against " + tempTypeName + "-TYPE creatures ";
                }


                // longEffect is unboxed here, so the CB flag of any stat whose mod has the
                // requested sign must be non-null. A true flag drops the round count.
                if (!longEffect) {
                    result += "for " + tempStatus + " round" + getS(tempStatus);
                }
            }
        }

        float listMod = 0;
        int listStatus = 0;

        String tempStatName = "";
        // Index 23 has no stat and falls to default, which writes out whatever is still listed.
        for(i = 0;i<=23;i++) {      //cycle through all possible effects and add to list of similar effects
            switch(i) {
                case 0:
                    tempMod = tempFireResistMod;
                    tempStatus = tempFireResistStatus;
                    tempStatName = "FIRE RESISTANCE";
                    reverseSign = false;
                    break;
                case 1:
                    tempMod = tempIceResistMod;
                    tempStatus = tempIceResistStatus;
                    tempStatName = "ICE RESISTANCE";
                    reverseSign = false;
                    break;
                case 2:
                    tempMod = tempShockResistMod;
                    tempStatus = tempShockResistStatus;
                    tempStatName = "SHOCK RESISTANCE";
                    reverseSign = false;
                    break;
                case 3:
                    tempMod = tempPoisonResistMod;
                    tempStatus = tempPoisonResistStatus;
                    tempStatName = "POISON RESISTANCE";
                    reverseSign = false;
                    break;
                case 4:
                    tempMod = tempBleedResistMod;
                    tempStatus = tempBleedResistStatus;
                    tempStatName = "BLEED RESISTANCE";
                    reverseSign = false;
                    break;
                case 5:
                    tempMod = tempSlowResistMod;
                    tempStatus = tempSlowResistStatus;
                    tempStatName = "SLOW RESISTANCE";
                    reverseSign = false;
                    break;
                case 6:
                    tempMod = tempWeakResistMod;
                    tempStatus = tempWeakResistStatus;
                    tempStatName = "WEAK RESISTANCE";
                    reverseSign = false;
                    break;
                case 7:
                    tempMod = tempStunResistMod;
                    tempStatus = tempStunResistStatus;
                    tempStatName = "STUN RESISTANCE";
                    reverseSign = false;
                    break;
                case 8:
                    tempMod = tempBlindResistMod;
                    tempStatus = tempBlindResistStatus;
                    tempStatName = "BLIND RESISTANCE";
                    reverseSign = false;
                    break;
                case 9:
                    tempMod = tempPanicResistMod;
                    tempStatus = tempPanicResistStatus;
                    tempStatName = "PANIC RESISTANCE";
                    reverseSign = false;
                    break;
                case 10:
                    tempMod = tempSleepResistMod;
                    tempStatus = tempSleepResistStatus;
                    tempStatName = "SLEEP RESISTANCE";
                    reverseSign = false;
                    break;
                case 11:
                    tempMod = tempConfuseResistMod;
                    tempStatus = tempConfuseResistStatus;
                    tempStatName = "CONFUSE RESISTANCE";
                    reverseSign = false;
                    break;
                case 12:
                    tempMod = tempPhysicalResistMod;
                    tempStatus = tempPhysicalResistStatus;
                    tempStatName = "PHYSICAL RESISTANCE";
                    reverseSign = false;
                    break;
                case 13:
                    tempMod = tempMagicResistMod;
                    tempStatus = tempMagicResistStatus;
                    tempStatName = "MAGIK RESISTANCE";
                    reverseSign = false;
                    break;
                case 14:
                    tempMod = tempPsychicResistMod;
                    tempStatus = tempPsychicResistStatus;
                    tempStatName = "PSYCHIC RESISTANCE";
                    reverseSign = false;
                    break;
                case 15:
                    tempMod = tempHolyResistMod;
                    tempStatus = tempHolyResistStatus;
                    tempStatName = "HOLY RESISTANCE";
                    reverseSign = false;
                    break;
                case 16:
                    tempMod = tempElementalResistMod;
                    tempStatus = tempElementalResistStatus;
                    tempStatName = "ELEMENTAL RESISTANCE";
                    reverseSign = false;
                    break;
                case 17:
                    tempMod = tempAllEffectsResistMod;
                    tempStatus = tempAllEffectsResistStatus;
                    tempStatName = "EFFECTS RESISTANCE";
                    reverseSign = false;
                    break;
                case 18:
                    tempMod = tempDiseaseResistMod;
                    tempStatus = tempDiseaseResistStatus;
                    tempStatName = "normal DISEASE RESISTANCE";
                    reverseSign = false;
                    break;
                case 19:
                    tempMod = tempCharmResistMod;
                    tempStatus = tempCharmResistStatus;
                    tempStatName = "normal CHARM RESISTANCE";
                    reverseSign = false;
                    break;
                case 20:
                    tempMod = tempNecroticResistMod;
                    tempStatus = tempNecroticResistStatus;
                    tempStatName = "NECROTIC RESISTANCE";
                    reverseSign = false;
                    break;
                case 21:
                    tempMod = tempDiseaseReduceMod;
                    tempStatus = tempDiseaseReduceStatus;
                    tempStatName = "DISEASE EFFECTS REDUCTION";
                    reverseSign = false;
                    break;
                case 22:
                    tempMod = tempCurseReduceMod;
                    tempStatus = tempCurseReduceStatus;
                    tempStatName = "CURSE EFFECTS REDUCTION";
                    reverseSign = false;
                    break;
                default:        //reached the end: write out the list if it still has entries
                    // In this loop reverseSign marks the final flush pass, not an inverted sign.
                    // Setting tempMod to 0 keeps this pass from passing the list test.
                    reverseSign = true;
                    tempStatName = "";
                    tempMod = 0;
                    tempStatus = 0;
            }

            // An entry joins the list only when its sign matches positiveEffect. Once the list is
            // started, its mod and its rounds must also equal the listed ones. listMod == 0 or
            // listStatus == 0 means nothing is listed yet.
            if ((((tempMod > 0) && positiveEffect) || ((tempMod < 0) && !positiveEffect))
                    && ((tempStatus == listStatus) || (listStatus == 0))
                    && ((tempMod == listMod) || (listMod == 0))){
                if (!tempTypeName.equals("")) {
                    tempTypeName += ";";
                }
                // " RESISTANCE" is stripped so joined names read like "FIRE;ICE". The single-entry
                // branch below adds it back, e.g. "FIRE" becomes "FIRE RESISTANCE".
                tempTypeName += tempStatName.replace(" RESISTANCE","");
                listMod = tempMod;
                listStatus = tempStatus;
            }

            // the "true" makes every listed entry be written out at once
            if (!tempTypeName.equals("") && (reverseSign || true || ((tempMod != listMod)
                    && (tempMod != 0)))) {

                if (!result.equals("")) {
                    result += ", ";
                }


                // Entries are joined by ";" above. More than two collapse to "multiple
                // RESISTANCES", and exactly two go to the library joiner with "and".
                String[] tempStatList = tempTypeName.split(";");

                if (tempStatList.length > 2) {
                    result += "multiple RESISTANCES";
                } else if (tempStatList.length == 2) {
                    result += ScreenManager.getInstance().getLibrary().getFormattedCombinedString(tempTypeName,"and");
                } else {
                    result += tempTypeName + " RESISTANCE";
                }


                if (positiveEffect) {
                    result += " boosted ";
                } else {
                    result += " lowered ";
                }

                // listMod holds the value of the listed entries; e.g. a listMod of -0.15 prints
                // "15%" after the word "lowered".
                result += (int)(Math.abs(listMod) * 100) + "%";

                // Resistances always print their rounds, since this loop has no long-effect flag.
                result += " for " + listStatus + " round" + getS(listStatus);

                if (!reverseSign && (tempMod != listMod)) {
                    tempStatName.replace(" RESISTANCE", "");
                } else {
                    tempStatus = listStatus;
                }

                tempTypeName = "";
                listStatus = tempStatus;
                listMod = 0;

            }
        }
        return result;
    }

    /**
     * Recalculates base stats of human characters.
     **/
    public void calculateBaseStats(Boolean resetHealthStamina) {

        // Only HUMAN beings are recalculated; any other type leaves every stat as it is.
        if (beingType == Monster.monsterTypes.HUMAN) {        // recalculate maxHealth, Stamina, etc.
            Log.i("CharacterStats", "calculating base stats for " + characterName);

            // The four gaps are taken before resetAttributes and before the maxima are recomputed,
            // so damage taken and stamina spent carry over when resetHealthStamina is false.
            float limitHealthDiff = maxHealth - limitHealth;
            float healthDiff = maxHealth - health;
            float limitStaminaDiff = maxStamina - limitStamina;
            float staminaDiff = maxStamina - stamina;
            resetAttributes(resetHealthStamina);

            movePts = 3;
            staminaRegen = 2;
            maxCarryWeight = 40;        //base amount
            initiative = 5f;        //base
            moraleMod = 0f;
            jinxRate = 0f;

            // These adds apply on every call, so the attributes must be back at their base values
            // at this point or the bonuses stack with each recalculation.
            strength += strengthLevelAdd;
            constitution += constitutionLevelAdd;
            intelligence += intelligenceLevelAdd;
            dexterity += dexterityLevelAdd;
            charisma += charismaLevelAdd;
            fortitude += fortitudeLevelAdd;

            /*
                Constitution + 3
                Strength + 1
             */
            maxHealth = round(((strength - 8) * 1f + 20f + (constitution - 8) * 3f) * (1 + (level - 1) * 0.05f) * (healthMod + 1),0);      //base 20
            // Example for maxHealth above: strength 10, constitution 12, level 3 and healthMod 0
            // give (2 + 20 + 12) * 1.1 = 37.4 before rounding. healthLimiter scales the usable
            // part; -0.2 leaves 80% of maxHealth.
            float limitedMaxHealth = (healthLimiter + 1) * maxHealth;
            maxCarryWeight += (strength - 8) * 10;
            moraleMod += (charisma - 8) * 0.05f;

            /*
            Strength +5
            Constitution +3
            Dexterity +2
             */
            maxStamina = round(((strength - 8) * 5f + 40f + (constitution - 8) *3f + (dexterity - 8) *2f) * (1 + (level-1)*0.05f) * (staminaMod + 1),0);      //base 40
            // Example for maxStamina above: strength 10, constitution 12, dexterity 10 and level 3
            // give (10 + 40 + 12 + 4) * 1.1 = 72.6 before rounding.
            float limitedMaxStamina = (staminaLimiter + 1) * maxStamina;

            // The int cast truncates toward zero. Dexterity 14 gives 3 + 2.04, so 5; dexterity 5
            // gives 3 - 1.02 = 1.98, so 1.
            movePts = (int)(movePts + 1f * ((float)dexterity - 8f) * .34f);
            movePts += movePtsMod;
            maxMovePts = movePts;

            // Half a point per dexterity above 8: dexterity 12 takes the base 5 to 7 before
            // initMod.
            initiative += 1f * ((float)dexterity - 8f) * 0.5f;

            initiative = round(initiative * (initMod + 1),1);

            // Fortitude 12 takes the base 2 to 4, and level 3 makes that 4.4 before
            // staminaRegenMod.
            staminaRegen += ((float) fortitude - 8f) * 0.5f;
            staminaRegen = round(staminaRegen * (1 + (level-1)*0.05f) * (staminaRegenMod + 1),1);


            sightDistance = 6;

            if (classType == classTypes.RANGER) {
                sightDistance = 8;
            }

            // Current values start from the limited maxima, while the percentages below divide by
            // the unlimited ones. So a limiter of -0.2 shows as a bar at most 0.8 full.
            health = limitedMaxHealth;
            limitHealth = limitedMaxHealth;
            stamina = limitedMaxStamina;
            limitStamina = limitedMaxStamina;

            if (!resetHealthStamina) {

                // Example: maxHealth 30 and health 25 give a gap of 5; if the new limited max is
                // 33, health becomes 28. Health can drop below zero here, which the clamps below
                // absorb.
                health -= healthDiff;
                limitHealth -= limitHealthDiff;
                stamina -= staminaDiff;
                limitStamina -= limitStaminaDiff;
            }

            healthPct = 0;
            // Guards the division; a zero max would otherwise give Infinity or NaN.
            if (maxHealth != 0) {
                healthPct = MathUtils.clamp(health / maxHealth, 0, 1);    //for health bar percentage
                limitHealthPct = MathUtils.clamp(limitHealth / maxHealth, 0, 1);    //for health bar percentage
            }

            staminaPct = 0;
            if (maxStamina != 0) {
                staminaPct = MathUtils.clamp(stamina / maxStamina, 0, 1);    //for stamina bar percentage
                limitStaminaPct = MathUtils.clamp(limitStamina / maxStamina, 0, 1);    //for stamina bar percentage
            }
        }
    }

    public String getGenderPronoun() {
        // This is an exact, case-sensitive match, so any other value, including "female", yields
        // "he". A null gender throws.
        if (gender.equals("Female")) {
            return "she";
        } else {
            return "he";
        }
    }

}
