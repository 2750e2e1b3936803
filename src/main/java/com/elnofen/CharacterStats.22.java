package com.elnofen;

import com.esotericsoftware.kryo.KryoSerializable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Holds a character's primary attributes, stamina, health and carry pools, weapon levels, and the
 * damage, status, resist and temporary-effect modifiers. resetAttributes returns them to baseline,
 * with temporary effects optional.
 */
public class CharacterStats implements KryoSerializable {
    /**
     * This starts at -1, and resetAttributes restores the same value.
     */
    public int deathCounter = -1;
    public String deathType = "";
    public String deathParam = "";
    public int strength;
    public int constitution;
    public int intelligence;
    public int dexterity;
    public int charisma;
    public int fortitude;
    /**
     * This field is boxed and has no initializer, so it holds null until resetAttributes runs.
     */
    private Boolean displacementMode;
    private int displacementX;
    private int displacementY;
    private float displacementLightThreshold;
    public float maxStamina;
    public float limitStamina;
    public float stamina;
    public float staminaRegen;
    public float staminaPct;
    public float limitStaminaPct;
    public float maxHealth;
    public float limitHealth;
    public float health;
    public float healthPct;
    public float limitHealthPct;
    public int maxMovePts;
    public int movePts;
    public float nightVision;
    public float attackerDarkMod;
    public float lighting;
    public int extendSummons;
    public float maxCarryWeight;
    public float carryWeight;
    public float carryWeightRatio;
    public float initiative;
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
    public int spikeLevel;
    public int bluntLevel;
    public int clawLevel;
    public int shieldLevel;
    public int shieldAccLevel;
    public float fireDamageMod;
    public float iceDamageMod;
    public float shockDamageMod;
    public float poisonDamageMod;
    public float bleedDamageMod;
    public int poisonStatusMod;
    public int bleedStatusMod;
    public int slowStatusMod;
    public int weakStatusMod;
    public int stunStatusMod;
    public int blindStatusMod;
    public int panicStatusMod;
    public int sleepStatusMod;
    public int confuseStatusMod;
    public float fireResistMod;
    public float iceResistMod;
    public float shockResistMod;
    public float poisonResistMod;
    public float bleedResistMod;
    public float slowResistMod;
    public float weakResistMod;
    public float stunResistMod;
    public float blindResistMod;
    public float panicResistMod;
    public float sleepResistMod;
    public float confuseResistMod;
    public float knockdownResistMod;
    public float physicalResistMod;
    public float magicResistMod;
    public float diseaseResistMod;
    public float generalResistMod;
    public float charmResistMod;
    public float psychicResistMod;
    public float holyResistMod;
    public float necroticResistMod;
    public float tempFireResistMod;
    public float tempIceResistMod;
    public float tempShockResistMod;
    public float tempPoisonResistMod;
    public float tempElementalResistMod;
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
    public float tempDiseaseResistMod;
    public float tempCharmResistMod;
    public float tempPsychicResistMod;
    public float tempHolyResistMod;
    public float tempNecroticResistMod;
    public int tempFireResistStatus;
    public int tempIceResistStatus;
    public int tempShockResistStatus;
    public int tempPoisonResistStatus;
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
    public int tempDiseaseResistStatus;
    public int tempDiseaseReduceStatus;
    public int tempCharmResistStatus;
    public int tempPsychicResistStatus;
    public int tempHolyResistStatus;
    public int tempNecroticResistStatus;
    public int charismaCheckMod;
    public int absorbToWeaponStatus;
    public float tempAbsorbToWeaponMod;
    public float staminaMod;
    public float healthMod;
    public float carryWeightMod;
    public float staminaRegenMod;
    public float staminaLimiter;
    public float healthLimiter;
    public float moraleMod;
    public float accuracyMod;
    public float defenseMod;
    public float damageMod;
    public float criticalMod;
    public float rawDamageMod;
    public float rawDamagePreventMod;
    public float extraDefendStaminaMod;
    public float attackStaminaMod;
    public float walkStaminaMod;
    public float walkBeyondLimitStaminaMod;
    public float rangedDefenseMod;
    public float meleeDefenseMod;


    /**
     * Returns the derived, level and modifier fields to their baselines so they can be built up
     * again. Permanent mods are always cleared. The temp* fields and the effect status fields are
     * cleared only when resetTemp is true. Unlike the other fields here, nightVision, lighting and
     * the displacement fields are cleared on every call.
     */
    public void resetAttributes(Boolean resetTemp) {
        maxStamina = 0;
        limitStamina = 0;
        stamina = 0;
        staminaRegen = 0;
        staminaPct = 0f;
        limitStaminaPct = 0f;
        maxHealth = 0;
        limitHealth = 0;
        health = 0;
        healthPct = 0f;
        limitHealthPct = 0f;
        maxMovePts = 0;
        movePts = 0;
        maxCarryWeight = 0f;
        carryWeight = 0;
        carryWeightRatio = 0;
        initiative = 0;
        oneHandedSwordLevel = 0;
        twoHandedSwordLevel = 0;
        oneHandedAxeLevel = 0;
        twoHandedAxeLevel = 0;
        oneHandedHammerLevel = 0;
        twoHandedHammerLevel = 0;
        maceLevel = 0;
        twoHandedMacelevel = 0;
        clubLevel = 0;
        daggerLevel = 0;
        polearmLevel = 0;
        spearLevel = 0;
        staffLevel = 0;
        wandLevel = 0;
        bowLevel = 0;
        crossbowLevel = 0;
        slingshotLevel = 0;
        spikeLevel = 0;
        bluntLevel = 0;
        clawLevel = 0;
        shieldLevel = 0;
        shieldAccLevel = 0;
        fireDamageMod = 0;
        iceDamageMod = 0;
        shockDamageMod = 0;
        poisonDamageMod = 0;
        bleedDamageMod = 0;
        poisonStatusMod = 0;
        bleedStatusMod = 0;
        slowStatusMod = 0;
        weakStatusMod = 0;
        stunStatusMod = 0;
        blindStatusMod = 0;
        panicStatusMod = 0;
        sleepStatusMod = 0;
        confuseStatusMod = 0;
        absorbToWeaponStatus = 0;
        tempAbsorbToWeaponMod = 0;
        fireChance = 0;
        iceChance = 0;
        shockChance = 0;
        poisonChance = 0;
        slowChance = 0;
        weakChance = 0;
        stunChance = 0;
        bleedChance = 0;
        blindChance = 0;
        panicChance = 0;
        sleepChance = 0;
        confuseChance = 0;
        knockdownChance = 0;
        baseFireDmg = 0;
        maxFireDmg = 0;
        baseIceDmg = 0;
        maxIceDmg = 0;
        baseShockDmg = 0;
        maxShockDmg = 0;
        basePoisonDmg = 0;
        maxPoisonDmg = 0;
        baseBleedDmg = 0;
        maxBleedDmg = 0;
        // Primary attributes go back to 8, not 0, unlike the other numeric fields in this method.
        strength = 8;
        constitution = 8;
        intelligence = 8;
        dexterity = 8;
        charisma = 8;
        fortitude = 8;

        fireResistMod = 0;
        iceResistMod = 0;
        shockResistMod = 0;
        poisonResistMod = 0;
        bleedResistMod = 0;
        slowResistMod = 0;
        weakResistMod = 0;
        stunResistMod = 0;
        blindResistMod = 0;
        panicResistMod = 0;
        sleepResistMod = 0;
        confuseResistMod = 0;
        knockdownResistMod = 0;
        physicalResistMod = 0;
        magicResistMod = 0;
        psychicResistMod = 0;
        holyResistMod = 0;
        necroticResistMod = 0;
        diseaseResistMod = 0;
        charmResistMod = 0;
        generalResistMod = 0;

        // resetTemp is a boxed Boolean. A null value throws NullPointerException on unboxing here,
        // after every field above is already cleared, which leaves the object half reset. When
        // false, the temp resist mods and temp resist statuses keep their values across the reset.
        if (resetTemp) {
            tempFireResistMod = 0;
            tempIceResistMod = 0;
            tempShockResistMod = 0;
            tempPoisonResistMod = 0;
            tempElementalResistMod = 0;
            tempAllEffectsResistMod = 0;
            tempBleedResistMod = 0;
            tempSlowResistMod = 0;
            tempWeakResistMod = 0;
            tempStunResistMod = 0;
            tempBlindResistMod = 0;
            tempPanicResistMod = 0;
            tempSleepResistMod = 0;
            tempConfuseResistMod = 0;
            tempKnockdownResistMod = 0;
            tempPhysicalResistMod = 0;
            tempMagicResistMod = 0;
            tempPsychicResistMod = 0;
            tempHolyResistMod = 0;
            tempNecroticResistMod = 0;
            tempDiseaseResistMod = 0;
            tempCharmResistMod = 0;
            tempFireResistStatus = 0;
            tempIceResistStatus = 0;
            tempShockResistStatus = 0;
            tempPoisonResistStatus = 0;
            tempElementalResistStatus = 0;
            tempAllEffectsResistStatus = 0;
            tempBleedResistStatus = 0;
            tempSlowResistStatus = 0;
            tempWeakResistStatus = 0;
            tempStunResistStatus = 0;
            tempBlindResistStatus = 0;
            tempPanicResistStatus = 0;
            tempSleepResistStatus = 0;
            tempConfuseResistStatus = 0;
            tempKnockdownResistStatus = 0;
            tempPhysicalResistStatus = 0;
            tempMagicResistStatus = 0;
            tempPsychicResistStatus = 0;
            tempHolyResistStatus = 0;
            tempNecroticResistStatus = 0;
            tempDiseaseResistStatus = 0;
            tempDiseaseReduceStatus = 0;
            tempCharmResistStatus = 0;
        }
        staminaMod = 0;
        healthMod = 0;
        carryWeightMod = 0;
        staminaRegenMod = 0;
        staminaLimiter = 0;
        healthLimiter = 0;
        moraleMod = 0;
        accuracyMod = 0;
        defenseMod = 0;
        rangedDefenseMod = 0;
        meleeDefenseMod = 0;
        damageMod = 0;
        criticalMod = 0;
        rawDamageMod = 0;
        rawDamagePreventMod = 0;
        extraDefendStaminaMod = 0;
        attackStaminaMod = 0;
        walkStaminaMod = 0;
        walkBeyondLimitStaminaMod = 0;
        defendNoAttackStaminaMod = 0;
        abilityStaminaMod = 0;
        charismaCheckMod = 0;

        // This is the second temp-only block and follows the same null rule as above. The
        // permanent mods just above it are cleared whatever resetTemp is.
        if (resetTemp) {
            initStatus = 0;
            movePtsStatus = 0;
            accuracyStatus = 0;
            staminaRegenStatus = 0;
            healthRegenStatus = 0;
            defenseStatus = 0;
            damageStatus = 0;
            criticalStatus = 0;
            rawDamageStatus = 0;
            rawDamagePreventStatus = 0;
            walkStaminaStatus = 0;
            walkBeyondLimitStaminaStatus = 0;
            extraDefendStaminaStatus = 0;
            attackStaminaStatus = 0;
            nightVisionStatus = 0;
            shadowStatus = 0;
            detectTrapStatus = 0;
            disarmTrapStatus = 0;
            levitateStatus = 0;
            waterWalkStatus = 0;
            aggressionStatus = 0;
            bigStatus = 0;
            blurStatus = 0;
            mirrorStatus = 0;
            numMirrors = 0;
            invisibleStatus = 0;
            tempRevealWhenAttack = false;
            tempRevealWhenLightExceeds = 0;
            invisibleMoveGround = "";
            invulnerableStatus = 0;
            cantAttackStatus = 0;
            counterStatus = 0;
            counterAcc = 0;
            counterDmg = 0;
            counterAbilityId = "";
            tempBonusStatus = 0;
            tempPenaltyStatus = 0;
            tempInitMod = 0;
            tempMovePtsMod = 0;
            tempAccuracyMod = 0;
            tempStaminaRegenMod = 0;
            tempHealthRegenMod = 0;
            tempDefenseMod = 0;
            tempRangedDefenseMod = 0;
            tempMeleeDefenseMod = 0;
            tempDamageMod = 0;
            tempCriticalMod = 0;
            tempWalkStaminaMod = 0;
            tempWalkBeyondLimitStaminaMod = 0;
            tempExtraDefendStaminaMod = 0;
            tempAttackStaminaMod = 0;
            tempAbilityStaminaMod = 0;
            tempNightVision = 0;
            tempShadow = 0;
        }

        // These are cleared on every reset, while tempNightVision and tempShadow are cleared only
        // with resetTemp.
        nightVision = 0;
        attackerDarkMod = 0;
        lighting = 0;

        // After a reset, displacementMode is never null, so unboxing it cannot throw.
        displacementMode = false;
        displacementX = 0;
        displacementY = 0;
        // This is the only float baseline in the method that is not zero.
        displacementLightThreshold = 2f;
        extendSummons = 0;
        spellAccuracyMod = 0;
        spellRangeMod = 0;
        spellAOEMod = 0;
        spellDamageMod = 0;
        spellAOEControl = false;
        holyAccuracyMod = 0;
        holyRangeMod = 0;
        holyAOEMod = 0;
        holyDamageMod = 0;
        flaskAccuracyMod = 0;
        flaskRangeMod = 0;
        flaskAOEMod = 0;
        flaskDamageMod = 0;
        psychicAccuracyMod = 0;
        psychicRangeMod = 0;
        psychicAOEMod = 0;
        psychicDamageMod = 0;
        rangedAccuracyMod = 0;
        rangeMod = 0;
        rangedDamageMod = 0;
        magicDefenseMod = 0;
        healBoostMod = 0;
        injuryMod = 0;
        avoidTrapMod = 0;
        detectTrapMod = 0;
        disarmTrapMod = 0;
        bashMod = 0;
        pickLockMod = 0;
        autoWake = false;
        autoRevive = false;
        pickLocks = false;

        initMod = 0;
        movePtsMod = 0;
        MTDefenseMod = 0;
        MTAccuracyMod = 0;
        MTDmgMod = 0;
        MTTempDefenseMod = 0;
        MTDefenseStatus = 0;
        // Monster-type targets reset to NONE rather than null, so comparing them after a reset
        // needs no null check.
        MTTempDefenseMonsterType = Monster.monsterTypes.NONE;
        MTTempAccuracyMod = 0;
        MTAccuracyStatus = 0;
        MTTempAccuracyMonsterType = Monster.monsterTypes.NONE;
        MTTempDmgMod = 0;
        MTDmgStatus = 0;
        MTTempDmgMonsterType = Monster.monsterTypes.NONE;
        dualBlockingMod = 0;
        dualDamageMod = 0;
        dualAccuracyMod = 0;

        // These match the field initializers, so after a reset the death fields read the same as
        // on a new instance.
        deathCounter = -1;
        deathType = "";
        deathParam = "";

        armorDmgRedClothPadded = 0;
        armorStaminaModClothPadded = 0;
        armorDmgRedLeather = 0;
        armorStaminaModLeather = 0;
        armorDmgRedHardened = 0;
        armorStaminaModHardened = 0;
        armorDmgRedBanded = 0;
        armorStaminaModBanded = 0;
        armorDmgRedChain = 0;
        armorStaminaModChain = 0;
        armorDmgRedScale = 0;
        armorStaminaModScale = 0;
        armorDmgRedPlate = 0;
        armorStaminaModPlate = 0;
    }

    // Rounds half up to the given number of decimal places.
    private static float round(float d, int decimalPlace) {
        // Negative scales are rejected here even though setScale would accept them.
        if (decimalPlace < 0) {
            throw new IllegalArgumentException();
        }

        // The float is widened to double and its Double.toString form is parsed, so the digits are
        // those of the widened value, not the full binary expansion that new BigDecimal(double)
        // would give. A float that is not exact in binary can sit just under a .5 tie and round
        // down. NaN or an infinity gives a string BigDecimal cannot parse, and this throws
        // NumberFormatException.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        // HALF_UP sends ties away from zero: 1.25 to one place gives 1.3, -1.25 gives -1.3, and
        // 0.5 to zero places gives 1.
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        // The result is narrowed back to float, so it is the nearest float to the rounded decimal,
        // which is not always that decimal exactly; 1.3, for one, has no exact float.
        return (float) bd.doubleValue();
    }

}
