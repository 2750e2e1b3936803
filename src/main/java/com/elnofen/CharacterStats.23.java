package com.elnofen;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Output;
import java.util.ArrayList;

/**
 * Holds a character's attributes, weapon levels, modifiers, resistances and turn state, and saves
 * them through Kryo. Declaration order has nothing to do with the saved order; only the sequence
 * of calls in write does.
 */
public class CharacterStats implements KryoSerializable {
    public String aAn;
    public String baseName;
    public String basePluralName;
    /**
     * Saved as a count followed by each id in iteration order. An empty list writes only the count
     * 0.
     */
    ArrayList<String> skillIds = new ArrayList<String>();
    /**
     * Starts at -1 rather than 0 and is written as a plain int, so a negative value survives a
     * save unchanged.
     */
    public int deathCounter = -1;
    /**
     * deathType and deathParam start as empty strings rather than null, so they hold a value when
     * written even if never assigned.
     */
    public String deathType = "";
    public String deathParam = "";
    /**
     * Defaults to MONSTER, so it is never null unless set to null; write saves it by its toString
     * text.
     */
    public classTypes classType = classTypes.MONSTER;
    public int level;
    public int experience;
    public String gender;
    /**
     * Has no initializer, so it stays null until assigned. write calls toString on it, which
     * throws on null and ends the record before any later value is written.
     */
    public Monster.monsterTypes beingType;
    /**
     * Same rule as beingType: it must be assigned before a save, since write calls toString on it.
     */
    public raceTypes race;

    public int strength;
    public int constitution;
    public int intelligence;
    public int dexterity;
    public int charisma;
    public int fortitude;

    public int strengthLevelAdd;
    public int constitutionLevelAdd;
    public int intelligenceLevelAdd;
    public int dexterityLevelAdd;
    public int charismaLevelAdd;
    public int fortitudeLevelAdd;

    /**
     * These are boxed Booleans, so each starts as null rather than false until something assigns
     * it.
     */
    public Boolean wasAttacked;
    public Boolean moved;
    public Boolean wasHit;
    public Boolean wasPreviouslyAttacked;
    public Boolean initialTurn;
    public Boolean surpriseBonus;
    private Boolean isDefending;
    private Boolean wasDefending;
    private Boolean hasShield;
    private Boolean immobilized;
    private Boolean frozen;
    private Boolean down;
    private Boolean displacementMode;
    private int exhaustedStatus;
    private int displacementX;
    private int displacementY;
    private int disarmedSpotX;
    private int disarmedSpotY;
    private float displacementLightThreshold;
    private Boolean hasAttacked;
    private Boolean wasDisarmed;
    private Boolean usedOpportunity;
    private Boolean wasPushedBack;
    private Boolean wasPreviouslyPushedBack;
    public int numAttacksLeft;
    public int numMeleeAttacks;
    public int numExtraAbilityUsesLeft;
    public int extraAbilityUses;
    public Boolean tookFireDamage;
    public Boolean tookShockDamage;
    public Boolean tookIceDamage;
    public Boolean allowReload;
    public Boolean didResurgenceCheck;

    public float maxStamina;
    public float limitStamina;
    public float stamina;
    public float staminaRegen;

    public float maxHealth;
    public float limitHealth;
    public float health;
    public float healthRegen;
    public float healthRegenCutoff;
    public float healthRegenWait;
    public int maxMovePts;
    public int movePts;
    public int sightDistance;
    public int hearDistance;
    public int attackDistance;
    public float nightVision;
    public float attackerDarkMod;
    public float lightPenalty;
    public float lighting;
    public int extendSummons;

    public float maxCarryWeight;
    public float carryWeight;

    public float initiative;
    public float aggression;
    public Boolean sleeps;
    public Boolean spirit;
    public Boolean noBlood;
    public Boolean canDualWield;

    public Boolean hidden;
    public Boolean revealWhenAttack;
    public Boolean openDoor;
    public Boolean waterOnly;
    public Boolean deepWater;
    public Boolean canAttackDeepWater;
    public Boolean mustMove;
    public Boolean landMovePenalty;
    public Boolean movePause;

    public String dropLoot;
    public String smashDoor;
    public String appearType;
    public String appearAsTile;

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
    /**
     * Saved far from its neighbours, after tempElementalResistStatus near the end of write, not
     * with the other temporary resistances.
     */
    public float tempElementalResistMod;
    public float tempBleedResistMod;
    public float tempSlowResistMod;
    public float tempWeakResistMod;

    /**
     * Writes every saved value as one flat record with no names or tags, so each value is known
     * only by its position. The order and type of these calls is the save format: whatever reads
     * the record must read the same types in the same sequence. Adding, removing or reordering a
     * call shifts every later value, so new values belong after the last write.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        // The loader is fetched from the ScreenManager singleton on every call, so saving depends
        // on that instance being set up. The Kryo instance itself is used only for the ability
        // pointers.
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        try {
            // The count comes first so the reader knows how many strings follow before
            // characterName.
            gameLoader.kWriteInt(output, skillIds.size());
            for (String skillId: skillIds) {
                gameLoader.kWriteString(output, skillId);
            }
            gameLoader.kWriteString(output, characterName);

            // Enums are stored by their toString text, not their ordinal. Reordering constants
            // leaves saved data unchanged, but changing the text a constant prints stops older
            // records from matching.
            gameLoader.kWriteString(output, classType.toString());
            gameLoader.kWriteInt(output, level);
            gameLoader.kWriteInt(output, experience);
            gameLoader.kWriteString(output, gender);
            gameLoader.kWriteString(output, beingType.toString());

            gameLoader.kWriteInt(output, strength);
            gameLoader.kWriteInt(output, constitution);
            gameLoader.kWriteInt(output, intelligence);
            gameLoader.kWriteInt(output, dexterity);
            gameLoader.kWriteInt(output, charisma);
            gameLoader.kWriteInt(output, fortitude);

            gameLoader.kWriteInt(output, strengthLevelAdd);
            gameLoader.kWriteInt(output, constitutionLevelAdd);
            gameLoader.kWriteInt(output, intelligenceLevelAdd);
            gameLoader.kWriteInt(output, dexterityLevelAdd);
            gameLoader.kWriteInt(output, charismaLevelAdd);
            gameLoader.kWriteInt(output, fortitudeLevelAdd);

            // hasAttacked leads this block although it is declared after the other flags. wasHit,
            // wasDefending and the later flags are saved much further down.
            gameLoader.kWriteBoolean(output, hasAttacked);
            gameLoader.kWriteBoolean(output, wasAttacked);
            gameLoader.kWriteBoolean(output, moved);
            gameLoader.kWriteBoolean(output, isDefending);
            gameLoader.kWriteBoolean(output, hasShield);
            gameLoader.kWriteBoolean(output, immobilized);
            gameLoader.kWriteBoolean(output, frozen);
            gameLoader.kWriteBoolean(output, down);
            gameLoader.kWriteInt(output, exhaustedStatus);

            gameLoader.kWriteFloat(output, maxStamina);
            gameLoader.kWriteFloat(output, limitStamina);
            gameLoader.kWriteFloat(output, stamina);
            gameLoader.kWriteFloat(output, staminaRegen);

            gameLoader.kWriteFloat(output, maxHealth);
            gameLoader.kWriteFloat(output, limitHealth);
            gameLoader.kWriteFloat(output, health);
            gameLoader.kWriteInt(output, maxMovePts);
            gameLoader.kWriteInt(output, movePts);
            gameLoader.kWriteInt(output, sightDistance);
            gameLoader.kWriteInt(output, hearDistance);
            gameLoader.kWriteFloat(output, maxCarryWeight);
            gameLoader.kWriteFloat(output, carryWeight);
            gameLoader.kWriteFloat(output, initiative);
            gameLoader.kWriteBoolean(output, sleeps);
            gameLoader.kWriteBoolean(output, spirit);
            gameLoader.kWriteBoolean(output, noBlood);
            gameLoader.kWriteString(output, dropLoot);

            gameLoader.kWriteInt(output, oneHandedSwordLevel);
            gameLoader.kWriteInt(output, twoHandedSwordLevel);
            gameLoader.kWriteInt(output, oneHandedAxeLevel);
            gameLoader.kWriteInt(output, twoHandedAxeLevel);
            gameLoader.kWriteInt(output, oneHandedHammerLevel);
            gameLoader.kWriteInt(output, twoHandedHammerLevel);
            // twoHandedMacelevel is not saved here beside maceLevel but much later, after
            // abilityStaminaStatus.
            gameLoader.kWriteInt(output, maceLevel);
            gameLoader.kWriteInt(output, clubLevel);
            gameLoader.kWriteInt(output, daggerLevel);

            gameLoader.kWriteInt(output, polearmLevel);
            gameLoader.kWriteInt(output, spearLevel);
            gameLoader.kWriteInt(output, staffLevel);
            gameLoader.kWriteInt(output, wandLevel);

            // slingshotLevel and shieldAccLevel, though declared with these levels, are saved
            // further down. shieldAccLevel comes before the counter values and slingshotLevel
            // after the flask modifiers.
            gameLoader.kWriteInt(output, bowLevel);
            gameLoader.kWriteInt(output, crossbowLevel);
            gameLoader.kWriteInt(output, spikeLevel);
            gameLoader.kWriteInt(output, bluntLevel);
            gameLoader.kWriteInt(output, clawLevel);
            gameLoader.kWriteInt(output, shieldLevel);

            gameLoader.kWriteFloat(output, fireDamageMod);
            gameLoader.kWriteFloat(output, iceDamageMod);
            gameLoader.kWriteFloat(output, shockDamageMod);
            gameLoader.kWriteFloat(output, poisonDamageMod);
            gameLoader.kWriteFloat(output, bleedDamageMod);

            gameLoader.kWriteInt(output, poisonStatusMod);
            gameLoader.kWriteInt(output, bleedStatusMod);
            gameLoader.kWriteInt(output, slowStatusMod);
            gameLoader.kWriteInt(output, weakStatusMod);
            gameLoader.kWriteInt(output, stunStatusMod);
            gameLoader.kWriteInt(output, blindStatusMod);
            gameLoader.kWriteInt(output, panicStatusMod);
            gameLoader.kWriteInt(output, sleepStatusMod);
            gameLoader.kWriteInt(output, confuseStatusMod);

            gameLoader.kWriteFloat(output, fireResistMod);
            gameLoader.kWriteFloat(output, iceResistMod);
            gameLoader.kWriteFloat(output, shockResistMod);
            gameLoader.kWriteFloat(output, poisonResistMod);
            gameLoader.kWriteFloat(output, bleedResistMod);
            gameLoader.kWriteFloat(output, slowResistMod);
            gameLoader.kWriteFloat(output, weakResistMod);
            gameLoader.kWriteFloat(output, stunResistMod);
            gameLoader.kWriteFloat(output, blindResistMod);
            gameLoader.kWriteFloat(output, panicResistMod);
            gameLoader.kWriteFloat(output, sleepResistMod);
            gameLoader.kWriteFloat(output, confuseResistMod);
            gameLoader.kWriteFloat(output, knockdownResistMod);
            gameLoader.kWriteFloat(output, physicalResistMod);
            gameLoader.kWriteFloat(output, magicResistMod);

            // Statuses are ints and sit beside float modifiers with similar names. Swapping a
            // kWriteInt for a kWriteFloat changes the type the reader must expect at that
            // position.
            gameLoader.kWriteInt(output, poisonStatus);
            gameLoader.kWriteInt(output, bleedStatus);
            gameLoader.kWriteInt(output, slowStatus);
            gameLoader.kWriteInt(output, weakStatus);
            gameLoader.kWriteInt(output, stunStatus);
            gameLoader.kWriteInt(output, blindStatus);
            gameLoader.kWriteInt(output, panicStatus);
            gameLoader.kWriteInt(output, sleepStatus);
            gameLoader.kWriteInt(output, confuseStatus);
            gameLoader.kWriteInt(output, charmStatus);

            gameLoader.kWriteFloat(output, bleedEffect);
            gameLoader.kWriteFloat(output, poisonEffect);
            gameLoader.kWriteFloat(output, staminaMod);
            gameLoader.kWriteFloat(output, healthMod);
            gameLoader.kWriteFloat(output, carryWeightMod);
            gameLoader.kWriteFloat(output, staminaRegenMod);
            gameLoader.kWriteFloat(output, staminaLimiter);
            gameLoader.kWriteFloat(output, healthLimiter);
            gameLoader.kWriteFloat(output, moraleMod);
            gameLoader.kWriteFloat(output, accuracyMod);
            gameLoader.kWriteFloat(output, defenseMod);
            gameLoader.kWriteFloat(output, damageMod);
            gameLoader.kWriteFloat(output, criticalMod);
            gameLoader.kWriteFloat(output, extraDefendStaminaMod);
            gameLoader.kWriteFloat(output, attackStaminaMod);
            gameLoader.kWriteFloat(output, walkStaminaMod);
            gameLoader.kWriteFloat(output, walkBeyondLimitStaminaMod);
            gameLoader.kWriteFloat(output, defendNoAttackStaminaMod);
            gameLoader.kWriteFloat(output, initMod);
            gameLoader.kWriteInt(output, movePtsMod);

            gameLoader.kWriteFloat(output, tempInitMod);
            gameLoader.kWriteFloat(output, tempMovePtsMod);
            gameLoader.kWriteFloat(output, tempAccuracyMod);
            gameLoader.kWriteFloat(output, tempStaminaRegenMod);
            gameLoader.kWriteFloat(output, tempDefenseMod);
            gameLoader.kWriteFloat(output, tempDamageMod);
            gameLoader.kWriteFloat(output, tempCriticalMod);

            gameLoader.kWriteInt(output, initStatus);
            gameLoader.kWriteInt(output, movePtsStatus);
            gameLoader.kWriteInt(output, accuracyStatus);
            gameLoader.kWriteInt(output, staminaRegenStatus);
            gameLoader.kWriteInt(output, defenseStatus);
            gameLoader.kWriteInt(output, damageStatus);
            gameLoader.kWriteInt(output, criticalStatus);
            gameLoader.kWriteInt(output, levitateStatus);
            // Each monster-type-specific modifier is saved as a triple: float amount, int status,
            // then the monster type as text. The three triples cover defense, accuracy and damage,
            // in that order.
            gameLoader.kWriteFloat(output, MTTempDefenseMod);
            gameLoader.kWriteInt(output, MTDefenseStatus);
            // toString on a null monster type throws here and stops the record at this point. The
            // same holds for the two triples that follow.
            gameLoader.kWriteString(output, MTTempDefenseMonsterType.toString());
            gameLoader.kWriteFloat(output, MTTempAccuracyMod);
            gameLoader.kWriteInt(output, MTAccuracyStatus);
            gameLoader.kWriteString(output, MTTempAccuracyMonsterType.toString());
            gameLoader.kWriteFloat(output, MTTempDmgMod);
            gameLoader.kWriteInt(output, MTDmgStatus);
            gameLoader.kWriteString(output, MTTempDmgMonsterType.toString());

            gameLoader.kWriteInt(output, spellRangeMod);
            gameLoader.kWriteInt(output, spellAOEMod);
            gameLoader.kWriteFloat(output, spellDamageMod);
            gameLoader.kWriteFloat(output, spellAccuracyMod);
            gameLoader.kWriteInt(output, rangeMod);
            gameLoader.kWriteFloat(output, rangedDamageMod);
            gameLoader.kWriteFloat(output, rangedAccuracyMod);
            gameLoader.kWriteFloat(output, dualBlockingMod);
            gameLoader.kWriteFloat(output, dualDamageMod);
            gameLoader.kWriteFloat(output, dualAccuracyMod);
            gameLoader.kWriteFloat(output, morale);
            gameLoader.kWriteBoolean(output, autoWake);

            // Count of ability pointers; exactly that many objects follow, one per element,
            // including null ones.
            gameLoader.kWriteInt(output, abilityIds.size());
            for (AbilityPointer ap : abilityIds) {
                // writeObjectOrNull records a null marker, so null entries are allowed and still
                // take their slot in the count. The class is given as AbilityPointer, so no class
                // id is written and the reader must name the same class for each element.
                kryo.writeObjectOrNull(output, ap, AbilityPointer.class);
            }

            gameLoader.kWriteString(output, baseName);
            gameLoader.kWriteString(output, basePluralName);
            gameLoader.kWriteString(output, aAn);

            gameLoader.kWriteBoolean(output, nocturnal);
            // currentActivity and housedAt are saved by their toString text, so neither may be
            // null when a save runs.
            gameLoader.kWriteString(output, currentActivity.toString());
            gameLoader.kWriteString(output, housedAt.toString());
            gameLoader.kWriteInt(output, experienceGranted);
            gameLoader.kWriteInt(output, lastLevelUpgradeNotify);
            gameLoader.kWriteInt(output, flanked);
            gameLoader.kWriteInt(output, lifespan);
            gameLoader.kWriteBoolean(output, mainPlayer);
            gameLoader.kWriteBoolean(output, playerControlled);

            gameLoader.kWriteInt(output, numAttributePoints);
            gameLoader.kWriteInt(output, numAbilityPoints);
            gameLoader.kWriteInt(output, numAnySkillPoints);
            gameLoader.kWriteInt(output, numOffenseSkillPoints);
            gameLoader.kWriteInt(output, numDefenseSkillPoints);
            gameLoader.kWriteInt(output, numSupportSkillPoints);
            gameLoader.kWriteInt(output, numArmorSkillPoints);

            gameLoader.kWriteFloat(output, fireChance);
            gameLoader.kWriteFloat(output, iceChance);
            gameLoader.kWriteFloat(output, shockChance);
            gameLoader.kWriteFloat(output, poisonChance);
            gameLoader.kWriteFloat(output, slowChance);
            gameLoader.kWriteFloat(output, weakChance);
            gameLoader.kWriteFloat(output, stunChance);
            gameLoader.kWriteFloat(output, bleedChance);
            gameLoader.kWriteFloat(output, blindChance);
            gameLoader.kWriteFloat(output, panicChance);
            gameLoader.kWriteFloat(output, sleepChance);
            gameLoader.kWriteFloat(output, confuseChance);
            gameLoader.kWriteFloat(output, knockdownChance);
            gameLoader.kWriteFloat(output, baseFireDmg);
            gameLoader.kWriteFloat(output, maxFireDmg);
            gameLoader.kWriteFloat(output, baseIceDmg);
            gameLoader.kWriteFloat(output, maxIceDmg);
            gameLoader.kWriteFloat(output, baseShockDmg);
            gameLoader.kWriteFloat(output, maxShockDmg);
            gameLoader.kWriteFloat(output, basePoisonDmg);
            gameLoader.kWriteFloat(output, maxPoisonDmg);
            gameLoader.kWriteFloat(output, baseBleedDmg);
            gameLoader.kWriteFloat(output, maxBleedDmg);
            gameLoader.kWriteFloat(output, armorDmgRedClothPadded);
            gameLoader.kWriteFloat(output, armorStaminaModClothPadded);
            gameLoader.kWriteFloat(output, armorDmgRedLeather);
            gameLoader.kWriteFloat(output, armorStaminaModLeather);
            gameLoader.kWriteFloat(output, armorDmgRedHardened);
            gameLoader.kWriteFloat(output, armorStaminaModHardened);
            gameLoader.kWriteFloat(output, armorDmgRedBanded);
            gameLoader.kWriteFloat(output, armorStaminaModBanded);
            gameLoader.kWriteFloat(output, armorDmgRedChain);
            gameLoader.kWriteFloat(output, armorStaminaModChain);
            gameLoader.kWriteFloat(output, armorDmgRedScale);
            gameLoader.kWriteFloat(output, armorStaminaModScale);
            gameLoader.kWriteFloat(output, armorDmgRedPlate);
            gameLoader.kWriteFloat(output, armorStaminaModPlate);
            gameLoader.kWriteFloat(output, magicDefenseMod);
            gameLoader.kWriteFloat(output, healBoostMod);

            gameLoader.kWriteInt(output, vacationMonthsLeft);
            gameLoader.kWriteInt(output, lastNegotiation);
            gameLoader.kWriteBoolean(output, beggedLastTime);

            // The temporary resistances are saved as all fifteen amounts first and then all
            // fifteen statuses, in the same element order, not as amount and status pairs. Fire is
            // the first of each run and magic the last.
            gameLoader.kWriteFloat(output, tempFireResistMod);
            gameLoader.kWriteFloat(output, tempIceResistMod);
            gameLoader.kWriteFloat(output, tempShockResistMod);
            gameLoader.kWriteFloat(output, tempPoisonResistMod);
            gameLoader.kWriteFloat(output, tempBleedResistMod);
            gameLoader.kWriteFloat(output, tempSlowResistMod);
            gameLoader.kWriteFloat(output, tempWeakResistMod);
            gameLoader.kWriteFloat(output, tempStunResistMod);
            gameLoader.kWriteFloat(output, tempBlindResistMod);
            gameLoader.kWriteFloat(output, tempPanicResistMod);
            gameLoader.kWriteFloat(output, tempSleepResistMod);
            gameLoader.kWriteFloat(output, tempConfuseResistMod);
            gameLoader.kWriteFloat(output, tempKnockdownResistMod);
            gameLoader.kWriteFloat(output, tempPhysicalResistMod);
            gameLoader.kWriteFloat(output, tempMagicResistMod);
            gameLoader.kWriteInt(output, tempFireResistStatus);
            gameLoader.kWriteInt(output, tempIceResistStatus);
            gameLoader.kWriteInt(output, tempShockResistStatus);
            gameLoader.kWriteInt(output, tempPoisonResistStatus);
            gameLoader.kWriteInt(output, tempBleedResistStatus);
            gameLoader.kWriteInt(output, tempSlowResistStatus);
            gameLoader.kWriteInt(output, tempWeakResistStatus);
            gameLoader.kWriteInt(output, tempStunResistStatus);
            gameLoader.kWriteInt(output, tempBlindResistStatus);
            gameLoader.kWriteInt(output, tempPanicResistStatus);
            gameLoader.kWriteInt(output, tempSleepResistStatus);
            gameLoader.kWriteInt(output, tempConfuseResistStatus);
            gameLoader.kWriteInt(output, tempKnockdownResistStatus);
            gameLoader.kWriteInt(output, tempPhysicalResistStatus);
            gameLoader.kWriteInt(output, tempMagicResistStatus);
            gameLoader.kWriteInt(output, monthsSincePreferedActivity);

            gameLoader.kWriteInt(output, shieldAccLevel);
            gameLoader.kWriteBoolean(output, wasHit);
            gameLoader.kWriteInt(output, counterStatus);
            gameLoader.kWriteFloat(output, counterAcc);
            gameLoader.kWriteFloat(output, counterDmg);
            gameLoader.kWriteString(output, counterAbilityId);

            gameLoader.kWriteInt(output, holyRangeMod);
            gameLoader.kWriteInt(output, holyAOEMod);
            gameLoader.kWriteFloat(output, holyDamageMod);
            gameLoader.kWriteFloat(output, holyAccuracyMod);
            gameLoader.kWriteInt(output, flaskRangeMod);
            gameLoader.kWriteInt(output, flaskAOEMod);
            gameLoader.kWriteFloat(output, flaskDamageMod);
            gameLoader.kWriteFloat(output, flaskAccuracyMod);
            gameLoader.kWriteInt(output, slingshotLevel);

            gameLoader.kWriteBoolean(output, autoRevive);
            gameLoader.kWriteBoolean(output, usedAutoRevive);

            gameLoader.kWriteInt(output, psychicRangeMod);
            gameLoader.kWriteInt(output, psychicAOEMod);
            gameLoader.kWriteFloat(output, psychicDamageMod);
            gameLoader.kWriteFloat(output, psychicAccuracyMod);
            // From here each temporary modifier is saved as its float amount followed by its int
            // status.
            gameLoader.kWriteFloat(output, tempWalkStaminaMod);
            gameLoader.kWriteInt(output, walkStaminaStatus);
            gameLoader.kWriteFloat(output, tempWalkBeyondLimitStaminaMod);
            gameLoader.kWriteInt(output, walkBeyondLimitStaminaStatus);
            gameLoader.kWriteFloat(output, tempExtraDefendStaminaMod);
            gameLoader.kWriteInt(output, extraDefendStaminaStatus);
            gameLoader.kWriteFloat(output, tempAttackStaminaMod);
            gameLoader.kWriteInt(output, attackStaminaStatus);
            // healthRegen is saved here, apart from the other health values written after
            // maxHealth.
            gameLoader.kWriteFloat(output, healthRegen);
            gameLoader.kWriteFloat(output, tempHealthRegenMod);
            gameLoader.kWriteInt(output, healthRegenStatus);
            gameLoader.kWriteInt(output, paralyzeStatus);
            gameLoader.kWriteInt(output, paralysisImmunityStatus);

            gameLoader.kWriteFloat(output, nightVision);
            gameLoader.kWriteFloat(output, lightPenalty);

            // race is written by its text form here, far from the other identity values near the
            // start of the record.
            gameLoader.kWriteString(output, race.toString());
            gameLoader.kWriteBoolean(output, canDualWield);
            gameLoader.kWriteFloat(output, rawDamageMod);
            gameLoader.kWriteFloat(output, rawDamagePreventMod);
            gameLoader.kWriteFloat(output, tempRawDamageMod);
            gameLoader.kWriteInt(output, rawDamageStatus);
            gameLoader.kWriteFloat(output, tempRawDamagePreventMod);
            gameLoader.kWriteInt(output, rawDamagePreventStatus);

            gameLoader.kWriteBoolean(output, hidden);
            gameLoader.kWriteInt(output, invisibleStatus);
            gameLoader.kWriteInt(output, invulnerableStatus);
            gameLoader.kWriteInt(output, cantAttackStatus);
            gameLoader.kWriteBoolean(output, revealWhenAttack);
            gameLoader.kWriteInt(output, silentStatus);
            gameLoader.kWriteBoolean(output, openDoor);
            gameLoader.kWriteString(output, smashDoor);
            gameLoader.kWriteBoolean(output, pickLocks);
            gameLoader.kWriteFloat(output, abilityStaminaMod);
            gameLoader.kWriteFloat(output, tempAbilityStaminaMod);
            gameLoader.kWriteInt(output, abilityStaminaStatus);
            gameLoader.kWriteInt(output, twoHandedMacelevel);
            gameLoader.kWriteFloat(output, healthRegenCutoff);
            gameLoader.kWriteFloat(output, healthRegenWait);
            gameLoader.kWriteBoolean(output, wasPreviouslyAttacked);
            gameLoader.kWriteFloat(output, damageToUnattach);
            gameLoader.kWriteInt(output, attackDistance);
            gameLoader.kWriteBoolean(output, initialTurn);
            gameLoader.kWriteBoolean(output, surpriseBonus);
            gameLoader.kWriteString(output, appearType);
            gameLoader.kWriteBoolean(output, displacementMode);
            gameLoader.kWriteInt(output, displacementX);
            gameLoader.kWriteInt(output, displacementY);
            gameLoader.kWriteBoolean(output, flankImmunity);

            gameLoader.kWriteFloat(output, lighting);
            gameLoader.kWriteInt(output, extendSummons);
            gameLoader.kWriteInt(output, tempAttackAreaBoost);
            gameLoader.kWriteInt(output, bashMod);
            gameLoader.kWriteFloat(output, injuryMod);
            gameLoader.kWriteString(output, specialGrid);
            gameLoader.kWriteFloat(output, attackerDarkMod);
            gameLoader.kWriteInt(output, nightVisionStatus);
            gameLoader.kWriteFloat(output, tempNightVision);
            gameLoader.kWriteInt(output, shadowStatus);
            gameLoader.kWriteFloat(output, tempShadow);
            gameLoader.kWriteString(output, specialGridCondition);
            gameLoader.kWriteInt(output, maxSummons);
            gameLoader.kWriteString(output, summonedByCharacterId);
            gameLoader.kWriteInt(output, bigStatus);
            gameLoader.kWriteBoolean(output, runWhenSmall);
            // numMeleeAttacks is written before numAttacksLeft, the opposite of their declaration
            // order; the saved order is what must match.
            gameLoader.kWriteInt(output, numMeleeAttacks);
            gameLoader.kWriteInt(output, numAttacksLeft);
            gameLoader.kWriteInt(output, aggressionStatus);
            gameLoader.kWriteFloat(output, tempAggressionMod);
            gameLoader.kWriteInt(output, markedStatus);
            gameLoader.kWriteBoolean(output, wasDefending);

            gameLoader.kWriteString(output, transformOnDeath);
            gameLoader.kWriteInt(output, tempBonusStatus);
            gameLoader.kWriteInt(output, tempPenaltyStatus);
            gameLoader.kWriteFloat(output, avoidTrapMod);
            gameLoader.kWriteFloat(output, displacementLightThreshold);
            gameLoader.kWriteBoolean(output, groupFlankImmunity);
            gameLoader.kWriteInt(output, blurStatus);
            gameLoader.kWriteBoolean(output, wasDisarmed);
            gameLoader.kWriteInt(output, disarmedSpotX);
            gameLoader.kWriteInt(output, disarmedSpotY);
            gameLoader.kWriteBoolean(output, tempRevealWhenAttack);
            gameLoader.kWriteFloat(output, tempRevealWhenLightExceeds);
            gameLoader.kWriteBoolean(output, canSeeInvisible);
            gameLoader.kWriteInt(output, activityPosition);
            gameLoader.kWriteBoolean(output, usedDelay);
            gameLoader.kWriteFloat(output, waterWalkMod);
            gameLoader.kWriteInt(output, waterWalkStatus);
            gameLoader.kWriteString(output, invisibleMoveGround);
            // Here the status is written before its modifier, the reverse of the mod-then-status
            // pairs above. The reader must follow each pair's own order, not a single pattern.
            gameLoader.kWriteInt(output, tempElementalResistStatus);
            gameLoader.kWriteFloat(output, tempElementalResistMod);
            gameLoader.kWriteInt(output, tempAllEffectsResistStatus);
            gameLoader.kWriteFloat(output, tempAllEffectsResistMod);

            // Seventeen flags in a fixed order. Only their position here identifies each one in
            // the saved data.
            gameLoader.kWriteBoolean(output, initCB);
            gameLoader.kWriteBoolean(output, movePtsCB);
            gameLoader.kWriteBoolean(output, accuracyCB);
            gameLoader.kWriteBoolean(output, staminaRegenCB);
            gameLoader.kWriteBoolean(output, healthRegenCB);
            gameLoader.kWriteBoolean(output, defenseCB);
            gameLoader.kWriteBoolean(output, damageCB);
            gameLoader.kWriteBoolean(output, criticalCB);
            gameLoader.kWriteBoolean(output, rawDamageCB);
            gameLoader.kWriteBoolean(output, rawDamagePreventCB);
            gameLoader.kWriteBoolean(output, walkStaminaCB);
            gameLoader.kWriteBoolean(output, walkBeyondLimitStaminaCB);
            gameLoader.kWriteBoolean(output, extraDefendStaminaCB);
            gameLoader.kWriteBoolean(output, attackStaminaCB);
            gameLoader.kWriteBoolean(output, abilityStaminaCB);
            gameLoader.kWriteBoolean(output, nightVisionCB);
            gameLoader.kWriteBoolean(output, shadowCB);
            gameLoader.kWriteInt(output, lastPrayed);

            gameLoader.kWriteBoolean(output, waterOnly);
            gameLoader.kWriteBoolean(output, mustMove);
            gameLoader.kWriteBoolean(output, deepWater);
            // Each of these is the permanent amount, then the temporary amount, then the status.
            gameLoader.kWriteFloat(output, diseaseResistMod);
            gameLoader.kWriteFloat(output, tempDiseaseResistMod);
            gameLoader.kWriteInt(output, tempDiseaseResistStatus);
            gameLoader.kWriteFloat(output, flankMod);
            gameLoader.kWriteBoolean(output, landMovePenalty);
            gameLoader.kWriteBoolean(output, canAttackDeepWater);
            gameLoader.kWriteString(output, alwaysAllied);
            gameLoader.kWriteBoolean(output, runWhenHit);
            gameLoader.kWriteBoolean(output, movePause);
            gameLoader.kWriteString(output, absorbs);
            gameLoader.kWriteBoolean(output, tookFireDamage);
            gameLoader.kWriteBoolean(output, tookIceDamage);
            gameLoader.kWriteBoolean(output, tookShockDamage);
            gameLoader.kWriteFloat(output, damageToSpitUp);
            gameLoader.kWriteInt(output, avoidTrapStatus);
            gameLoader.kWriteFloat(output, tempAvoidTrapMod);
            gameLoader.kWriteInt(output, detectTrapStatus);
            gameLoader.kWriteFloat(output, tempDetectTrapMod);
            gameLoader.kWriteInt(output, disarmTrapStatus);
            gameLoader.kWriteFloat(output, tempDisarmTrapMod);

            // The charm resistance is saved as permanent and temporary amounts only, with no
            // status after them.
            gameLoader.kWriteFloat(output, charmResistMod);
            gameLoader.kWriteFloat(output, tempCharmResistMod);
            gameLoader.kWriteBoolean(output, deathImmunity);
            gameLoader.kWriteInt(output, pickLockMod);
            gameLoader.kWriteBoolean(output, spellAOEControl);

            gameLoader.kWriteInt(output, absorbToWeaponStatus);
            gameLoader.kWriteFloat(output, tempAbsorbToWeaponMod);
            gameLoader.kWriteBoolean(output, usedOpportunity);
            gameLoader.kWriteBoolean(output, wasPushedBack);
            gameLoader.kWriteBoolean(output, wasPreviouslyPushedBack);
            gameLoader.kWriteString(output, appearAsTile);
            gameLoader.kWriteBoolean(output, noExhausted);
            gameLoader.kWriteInt(output, specialCounter);
            // A never-assigned deathCounter is saved as -1, and the two strings that follow as
            // empty text.
            gameLoader.kWriteInt(output, deathCounter);
            gameLoader.kWriteString(output, deathType);
            gameLoader.kWriteString(output, deathParam);
            gameLoader.kWriteFloat(output, rangedDefenseMod);
            gameLoader.kWriteFloat(output, tempRangedDefenseMod);
            gameLoader.kWriteInt(output, rangedDefenseStatus);
            gameLoader.kWriteFloat(output, meleeDefenseMod);
            gameLoader.kWriteFloat(output, tempMeleeDefenseMod);
            gameLoader.kWriteInt(output, meleeDefenseStatus);
            gameLoader.kWriteFloat(output, psychicResistMod);
            gameLoader.kWriteFloat(output, tempPsychicResistMod);
            gameLoader.kWriteInt(output, tempPsychicResistStatus);
            gameLoader.kWriteFloat(output, holyResistMod);
            gameLoader.kWriteFloat(output, tempHolyResistMod);
            gameLoader.kWriteInt(output, tempHolyResistStatus);
            gameLoader.kWriteInt(output, mirrorStatus);
            gameLoader.kWriteInt(output, numMirrors);
            // Status before modifier, then the permanent necrotic resistance last, unlike the
            // psychic and holy triples just above, which start with the permanent value.
            gameLoader.kWriteInt(output, tempNecroticResistStatus);
            gameLoader.kWriteFloat(output, tempNecroticResistMod);
            gameLoader.kWriteFloat(output, necroticResistMod);
            gameLoader.kWriteInt(output, tempDiseaseReduceStatus);
            gameLoader.kWriteFloat(output, tempDiseaseReduceMod);
            gameLoader.kWriteInt(output, tempCurseReduceStatus);
            gameLoader.kWriteFloat(output, tempCurseReduceMod);
            gameLoader.kWriteFloat(output, generalResistMod);
            gameLoader.kWriteFloat(output, jinxRate);
            gameLoader.kWriteInt(output, tempLightPenaltyStatus);
            gameLoader.kWriteFloat(output, tempLightPenaltyMod);
            gameLoader.kWriteFloat(output, sandWalkMod);
            gameLoader.kWriteFloat(output, aggression);
            gameLoader.kWriteInt(output, numExtraAbilityUsesLeft);
            gameLoader.kWriteInt(output, extraAbilityUses);
            gameLoader.kWriteBoolean(output, allowReload);
            gameLoader.kWriteBoolean(output, didResurgenceCheck);
            // The last value of the record. A value added after this line leaves every earlier
            // value at its position.
            gameLoader.kWriteInt(output, charismaCheckMod);
        } catch (Exception e) {
            Log.i("CharacterStats", "Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }
}
