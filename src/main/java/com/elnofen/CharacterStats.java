package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CharacterStats implements KryoSerializable {
    private static final String TAG = "CharacterStats";

    ///////////////////////////////
    ///// STAT CONSTANTS /////////
    /////////////////////////////
    public final static int NUM_CLASS_TYPES = 8;
    public final static float BASE_HEALTH = 20f;
    public final static float HIGH_LEVEL_MOD = 0.075f;
    public final static float HEALTH_PER_LEVEL = 0.05f;
    public final static float HEALTH_PER_STR = 1f;
    public final static float HEALTH_PER_CON = 3f;
    public final static float BASE_STAMINA = 40f;
    public final static float STAMINA_PER_LEVEL = 0.05f;
    public final static float STAMINA_BONUS_PER_LEVEL = 1f;
    public final static float STAMINA_PER_STR = 5f;
    public final static float STAMINA_PER_CON = 3f;
    public final static float STAMINA_PER_DEX = 2f;
    public final static float BASE_STAMINAREGEN = 2f;
    public final static float STAMINAREGEN_PER_LEVEL = 0.05f;
    public final static float STAMINAREGEN_PER_FOR = 0.5f;
    public final static float BASE_INIT = 5f;
    public final static float INIT_PER_DEX = 0.5f;
    public final static int BASE_MOVEPTS = 3;
    /**
     * Three points at this rate total 1.02, just over one whole point, where 0.33 would give only
     * 0.99. The holy, spell, flask and psychic range rates all use the same 0.34.
     */
    public final static float MOVEPTS_PER_DEX = 0.34f;
    public final static float MELEE_ACCURACY_PER_DEX = 0.02f;
    public final static float RANGED_ACCURACY_PER_DEX = 0.02f;
    /**
     * Both carry constants are ints, while maxCarryWeight and carryWeight are floats. An int
     * widens to float without a cast, so they can be stored there directly.
     */
    public final static int BASE_CARRY_WEIGHT = 40;
    public final static int CARRY_WEIGHT_PER_STR = 10;
    public final static float FULL_DARK_PENALTY = 0.5f;
    public final static float WEAPON_ACCURACY_PER_LEVEL = 0.05f;
    public final static float WEAPON_DAMAGE_PER_LEVEL = 0.10f;
    /**
     * At zero, any amount scaled by this rate contributes nothing. STATUS_EFFECT_CHANCE_PER_LEVEL
     * is zero as well.
     */
    public final static float RESISTANCE_PER_LEVEL = 0.00f;

    public final static float BASE_SPELL_ACCURACY = 40f;
    public final static float SPELL_ACCURACY_PER_LEVEL = 2f;

    public final static float BASE_ELEMENTAL_CHANCE = 0.30f;
    public final static float RESISTANCE_PER_FOR = 0.05f;
    public final static float RESISTANCE_PER_CON = 0.03f;

    public final static float PARALYZE_RESIST_PER_FOR = 0.10f;

    public final static float DAMAGE_PER_STR = 0.05f;
    public final static float RESISTANCE_PER_INT = 0.05f;
    public final static float DEFENSE_PER_LEVEL = 1.5f;
    public final static float DEFENSE_PER_DEX = 2.00f;
    public final static float BASE_SPELL_DEFENSE = 10f;
    public final static float SPELL_DEFENSE_PER_LEVEL = 1.5f;
    public final static float SPELL_DEFENSE_PER_INT = 4f;
    public final static float SPELL_DEFENSE_PER_FOR = 3f;
    public final static float SPELL_DAMAGE_PER_INT = 0.05f;
    public final static float SPELL_ACC_PER_INT = 0.03f;
    /**
     * This stays an int, like BASE_MOVEPTS and the carry-weight constants. Multiplying it by an
     * int attribute gives an int with no rounding step: 5 intelligence gives 10.
     */
    public final static int PEER_DISTANCE_PER_INT = 2;

    /**
     * Accuracy and defense per morale are on the scale of BASE_ACCURACY (20) and BASE_DEFENSE
     * (12), while RESISTANCE_BOOST_PER_MORALE is in hundredths. A new rate should match the scale
     * of its siblings.
     */
    public final static float ACCURACY_BOOST_PER_MORALE = 2.5f;
    public final static float DEFENSE_BOOST_PER_MORALE = 2.0f;
    public final static float RESISTANCE_BOOST_PER_MORALE = 0.02f;
    public final static float BASE_ACCURACY = 20f;
    public final static float BASE_DEFENSE = 12f;

    public final static float ACC_BONUS_PER_ATTRIBUTE = 0.05f;
    public final static float DEFENSE_PER_SHIELD_LEVEL = 0.1f;
    public final static float ACC_PER_SHIELD_LEVEL = 0.25f;
    public final static float ACC_SHIELD_PENALTY = 10f;
    public final static float DEFENSE_BOOST_PER_LEVEL = 0.02f;

    public final static float FLANKING_BONUS = 10f;

    public final static float STATUS_EFFECT_CHANCE_PER_LEVEL = 0f;
    public final static float BIND_RESIST_PER_DEX = 0.05f;
    public final static float BREAK_STATUS_EFFECT_PER_FOR = 10f;

    public final static float HOLY_BONUS_PER_CHR = 0.05f;
    /**
     * Four points at 0.25 add up to exactly 1.0. The spell, flask and psychic area rates use the
     * same value.
     */
    public final static float HOLY_AOE_PER_CHR = 0.25f;
    public final static float HOLY_RANGE_PER_CHR = 0.34f;

    public final static float SPELL_AOE_PER_FOR = 0.25f;
    public final static float SPELL_RANGE_PER_CON = 0.34f;

    public final static float SILENCE_CHANCE_PER_INT = 0.05f;
    public final static float FLASK_AOE_PER_DEX = 0.25f;
    public final static float FLASK_RANGE_PER_STR = 0.34f;

    /**
     * This is stored negative, as are MORALE_WHEN_RUN and both disease morale mods. The sign
     * already carries the penalty.
     */
    public final static float PREVIOUSLY_HIT_ACC_MODIFIER = -0.20f;
    public final static float DUAL_WIELD_DAMAGE_MODIFIER = 0.50f;
    /**
     * At 10, this is on the scale of AFFINITY_MODIFIER and FLANKING_BONUS, whereas
     * DUAL_WIELD_DAMAGE_MODIFIER beside it is 0.50.
     */
    public final static float DUAL_WIELD_ACCURACY_MODIFIER = 10.00f;
    public final static float AFFINITY_MODIFIER = 10f;

    public final static float DISPLACEMENT_DEF_BONUS = 0.20f;
    public final static float DISPLACEMENT_ACC_BONUS = 0.20f;
    public final static float SURPRISE_ACC_BONUS = 0.50f;
    public final static float BLUR_DEF_BONUS = 0.50f;

    public final static float MORALE_WHEN_RUN = -1f;
    public final static float MORALE_MOD_PER_CHR = 0.05f;
    public final static float RATIO_MOD_PER_CHR = 0.03f;
    public final static float NEGOTIATE_CHANCE_PER_MORALE = 0.10f;
    public final static float MORALE_DECREASE_WHEN_HURT = 0.05f;
    public final static float MORALE_DEDUCTION_NO_PREF_ACTIVITY = 0.20f;
    public final static float DISEASE_MORALE_MOD = -0.25f;
    public final static float DISEASE_CURE_MORALE_MOD = -0.50f;
    public final static float CHARM_CHANCE_PER_CHR = 0.05f;
    public final static float CHARM_RESIST_PER_CHR = 0.02f;
    public final static float CHARM_RESIST_PER_INT = 0.03f;
    public final static float PSYCHIC_BONUS_PER_FOR = 0.05f;
    public final static float PSYCHIC_AOE_PER_CON = 0.25f;
    public final static float PSYCHIC_RANGE_PER_INT = 0.34f;

    public final static float HEAL_BONUS_PER_LEVEL = 0.5f;

    public final static float DISEASE_RESIST_PER_FOR = 0.05f;
    public final static float INJURY_HEAL_PER_FOR = 0.02f;
    public final static float CHARGE_BONUS_DAMAGE_PER_SQUARE = 0.1f;


    /**
     * All six heal chances lie between 0 and 1. In order they are camping 0.03, plain 0.20, home
     * 0.50, vacation and herbalist 0.75, and healer 0.90.
     */
    public final static float INJURY_HEAL_CHANCE = 0.20f;
    public final static float INJURY_HEAL_CHANCE_CAMPING = 0.03f;
    public final static float INJURY_HEAL_CHANCE_HOME = 0.50f;
    public final static float INJURY_HEAL_CHANCE_HEALER = 0.90f;
    public final static float INJURY_HEAL_CHANCE_VACATION = 0.75f;
    public final static float INJURY_HEAL_CHANCE_HERBALIST = 0.75f;

    public final static float MONSTER_ABILITY_BONUS_PER_LEVEL = 0.02f;

    public final static float CRITICAL_HIT_ELEMENTAL_CHANCE_BONUS = 0.3f;

    public final static float ARMOR_WEAR_RATIO = 0.35f;

    public final static String DEVOUT_SKILL_ID = "S0677";

    //////////////////////////////////////////
    //////////// BASIC STATS //////////////
    ///////////////////////////////////////
    public String baseName;
    public String basePluralName;
    public String aAn;            // i.e., "a" vs. "an"
    /**
     * This starts as an empty list rather than null, so it can be iterated or added to on a fresh
     * instance.
     */
    ArrayList<String> skillIds = new ArrayList<>();
    /**
     * This is set to -1 instead of the int default of 0, so a fresh instance never reads zero
     * here.
     */
    public int deathCounter = -1;
    /**
     * These start as empty strings, not null, so equals, isEmpty or length can be called on them
     * before they are assigned.
     */
    public String deathType = "";
    public String deathParam = "";

    /**
     * Ordinals follow declaration order. FIGHTER to ALCHEMIST take 0 to 7, which puts MONSTER at
     * 8, the same number as NUM_CLASS_TYPES. Adding, removing or moving any value ahead of MONSTER
     * shifts it off that position, so new values belong after it.
     */
    public enum classTypes {
        FIGHTER, PALADIN, MAGE, CLERIC, RANGER, ROGUE, DRUID, ALCHEMIST, MONSTER, OTHER, UNSPECIFIED, NONE       /// Important!  MONSTER has to be position 8!
    }
    /**
     * A fresh instance is a MONSTER, not NONE or UNSPECIFIED. Any other class type has to be set
     * explicitly.
     */
    public classTypes classType = classTypes.MONSTER;
    public int level;
    public int experience;

    /**
     * NONE holds ordinal 0. New races appended after GOLDEN_ELF leave the existing ordinals
     * unchanged.
     */
    public enum raceTypes {
        NONE, HUMAN, DWARF, HALF_GOBLIN, COMMON_ELF, DARK_ELF, GOLDEN_ELF
    }
    public String gender;

    /**
     * This has no initialiser, so it starts as null rather than raceTypes.NONE. beingType and
     * gender above also start as null.
     */
    public raceTypes race;
    public Monster.monsterTypes beingType;
    /**
     * This is a Boolean wrapper, not a primitive boolean, so it starts as null. Testing it in an
     * if, with ! or in && unboxes it and throws NullPointerException until it has been assigned.
     * The same holds for every Boolean field in this class, since none of them has an initialiser.
     */
    public Boolean usesMorale;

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

    public Boolean wasAttacked;
    public Boolean moved;
    public Boolean wasHit;
    public Boolean wasPreviouslyAttacked;
    public Boolean initialTurn;
    public Boolean surpriseBonus;

    /**
     * Unlike the public turn flags above, these are private, so they can only change from inside
     * this class. They are Booleans too, so each one starts as null.
     */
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
    public float staminaPct;
    public float limitStaminaPct;
    /**
     * These copies are private, unlike the public max, limit and current stamina, health and move
     * values. Only this class can read or write them.
     */
    private float loadedMaxStamina;
    private float loadedLimitStamina;
    private float loadedStamina;
    public float maxHealth;
    public float limitHealth;
    public float health;
    public float healthPct;
    public float limitHealthPct;
    public float healthRegen;
    public float healthRegenCutoff;
    public float healthRegenWait;
    private float loadedMaxHealth;
    private float loadedLimitHealth;
    private float loadedHealth;
    /**
     * This is an int, while MOVEPTS_PER_DEX is a float. A value built from that rate needs an
     * explicit cast to be stored here, and the cast truncates toward zero: 1.02 becomes 1 and 0.99
     * would become 0.
     */
    public int maxMovePts;
    public int movePts;
    public int sightDistance;                   // How far the being can see in the dark (within a spot in the dark)
    public int hearDistance;                   // How far away the being can hear from, within different spots
    public int attackDistance;                  // How far away this being attacks from
    private int loadedMaxMovePts;
    private int loadedMovePts;
    public float nightVision;                    // Amount of negative light penalty this being has (not in full dark)
    public float attackerDarkMod;               // Added attacker to the lighting (will be defender's effective lighting if this being is attacking them)
    public float lightPenalty;                 // A relative value that has the clock's light level added afterwards
    public float lighting;                      // An absolute value which overrides the clock
    public int extendSummons;
    public float maxCarryWeight;
    public float carryWeight;
    public float carryWeightRatio;
    public float initiative;                    // "Speed" used to determine turn sequence
    public float aggression;
    public Boolean sleeps;
    public Boolean spirit;
    public Boolean noBlood;
    public Boolean canDualWield;
    public Boolean hidden;
    public Boolean revealWhenAttack;            // Becomes revealed after attacking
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

    // Built-in damage/resistances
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
    public float knockdownResistMod;          // Reduces chance of falling down
    public float physicalResistMod;
    public float magicResistMod;
    public float diseaseResistMod;
    public float generalResistMod;
    public float charmResistMod;
    public float naturalCharmResist;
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
    public float tempDiseaseReduceMod;
    public float tempCharmResistMod;
    public float tempPsychicResistMod;
    public float tempHolyResistMod;
    public float tempNecroticResistMod;
    public float tempCurseReduceMod;
    public float tempLightPenaltyMod;

    /**
     * These use the same 25 stems in the same order as the temp resist mods above, so each mod has
     * a status partner. Adding one means adding the other.
     */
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
    public int tempCurseReduceStatus;
    public int tempLightPenaltyStatus;

    public int poisonStatus;
    public int markedStatus;
    public int bleedStatus;
    public int slowStatus;
    public int weakStatus;
    public int stunStatus;
    public int silentStatus;
    public int blindStatus;
    public int panicStatus;
    public int sleepStatus;
    public int confuseStatus;
    public int charmStatus;

    public int paralyzeStatus;
    public int paralysisImmunityStatus;
    public float naturalParalysisResist;
    public int charismaCheckMod;
    public int absorbToWeaponStatus;
    public float tempAbsorbToWeaponMod;
    public String tempAbsorbsToWeapon;

    public Boolean deathImmunity;
    public Boolean noExhausted;

    public float bleedEffect;
    public float poisonEffect;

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
    public float extraDefendStaminaMod;     // extra stamina used when defending
    public float attackStaminaMod;
    public float walkStaminaMod;
    public float walkBeyondLimitStaminaMod;
    public float rangedDefenseMod;
    public float meleeDefenseMod;
    public float waterWalkMod;
    public float sandWalkMod;
    public float avoidTrapMod;
    public float detectTrapMod;
    public float disarmTrapMod;
    public float defendNoAttackStaminaMod;
    public float abilityStaminaMod;

    public float initMod;
    public int movePtsMod;

    public float tempInitMod;                   // Temporary modifiers
    public float tempMovePtsMod;
    public float tempAccuracyMod;
    public float tempStaminaRegenMod;
    public float tempHealthRegenMod;
    public float tempDefenseMod;
    public float tempRangedDefenseMod;
    public float tempMeleeDefenseMod;
    public float tempDamageMod;
    public float tempRawDamageMod;
    public float tempRawDamagePreventMod;
    public float tempAggressionMod;
    public float tempCriticalMod;
    public float tempWalkStaminaMod;
    public float tempWalkBeyondLimitStaminaMod;
    public float tempExtraDefendStaminaMod;
    public float tempAttackStaminaMod;
    public float tempAbilityStaminaMod;
    public float tempNightVision;
    public float tempShadow;
    public float tempAvoidTrapMod;
    public float tempDetectTrapMod;
    public float tempDisarmTrapMod;

    public int tempBonusStatus;
    public int tempPenaltyStatus;
    public int initStatus;
    public int movePtsStatus;
    public int accuracyStatus;
    public int staminaRegenStatus;
    public int healthRegenStatus;
    public int defenseStatus;
    public int damageStatus;
    public int rangedDefenseStatus;
    public int meleeDefenseStatus;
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
    public int avoidTrapStatus;
    public int detectTrapStatus;
    public int disarmTrapStatus;
    public Boolean initCB;
    public Boolean movePtsCB;
    public Boolean accuracyCB;
    public Boolean staminaRegenCB;
    public Boolean healthRegenCB;
    public Boolean defenseCB;
    public Boolean damageCB;
    public Boolean rangedDefenseCB;
    public Boolean meleeDefenseCB;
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

    public int counterStatus;
    public float counterAcc;
    public float counterDmg;
    public String counterAbilityId;

    public float MTTempDefenseMod;
    public float MTTempAccuracyMod;
    public float MTTempDmgMod;

    /**
     * These are package-private, unlike the public fields around them. Each stem (Defense,
     * Accuracy, Dmg) appears as a temp mod, a status, a temp monster type, a lasting mod and a
     * lasting monster type. Keep all five in step.
     */
    int MTDefenseStatus;
    int MTAccuracyStatus;
    int MTDmgStatus;

    public Monster.monsterTypes MTTempDefenseMonsterType;
    public Monster.monsterTypes MTTempAccuracyMonsterType;
    public Monster.monsterTypes MTTempDmgMonsterType;

    public float MTDefenseMod;
    public float MTAccuracyMod;
    public float MTDmgMod;

    public Monster.monsterTypes MTDefenseMonsterType;
    public Monster.monsterTypes MTAccuracyMonsterType;
    public Monster.monsterTypes MTDmgMonsterType;


    /**
     * This is an int, like the other range and area mods below. Float rates such as
     * SPELL_RANGE_PER_CON or HOLY_AOE_PER_CHR can only be stored here through a cast, which drops
     * the fraction.
     */
    public int spellRangeMod;
    public int spellAOEMod;
    public float spellDamageMod;
    public float spellAccuracyMod;
    public Boolean spellAOEControl;

    public float jinxRate;

    public int holyRangeMod;
    public int holyAOEMod;
    public float holyDamageMod;
    public float holyAccuracyMod;

    public int flaskRangeMod;
    public int flaskAOEMod;
    public float flaskDamageMod;
    public float flaskAccuracyMod;

    public int psychicRangeMod;
    public int psychicAOEMod;
    public float psychicDamageMod;
    public float psychicAccuracyMod;

    public int rangeMod;
    public float rangedDamageMod;
    public float rangedAccuracyMod;
    public float dualBlockingMod;
    public float dualDamageMod;
    public float dualAccuracyMod;

    // Civilian/Class specific
    public float morale;
    public float damageToUnattach;
    public float damageToSpitUp;
    public Boolean autoWake;
    public Boolean autoRevive;
    public Boolean usedAutoRevive;
    public Boolean pickLocks;
    public Boolean usedDelay;
    /**
     * This list is not initialised, unlike skillIds. It stays null until assigned, so iterating it
     * or calling add on it before then throws NullPointerException.
     */
    ArrayList<AbilityPointer> abilityIds;
    public Boolean nocturnal;
    public Boolean flankImmunity;
    public Boolean groupFlankImmunity;
    public Boolean runWhenSmall;
    public Boolean runWhenHit;
    public Boolean canSeeInvisible;
    public float flankMod;                       // Being/group bonus for being flanked

    /**
     * This is private and has no initialiser, so it is null on a fresh instance. housedAt below is
     * also null rather than housing.NONE.
     */
    private activities currentActivity;
    private int activityPosition;
    public housing housedAt;
    public int vacationMonthsLeft;
    public int lastNegotiation;
    public Boolean beggedLastTime;
    public int tempAttackAreaBoost;
    public int lastPrayed;

    public String alwaysAllied;
    public String specialGrid;
    public String specialGridCondition;
    public String transformOnDeath;
    public String absorbs;
    public int specialCounter;
    public int experienceGranted;
    public int lastLevelUpgradeNotify;          // Which equipment upgrade level the player was notified of most recently
    public int flanked;                         // Stores the total number of squares flanked

    // Summon-related
    public int lifespan;

    public int maxSummons;
    public Boolean mainPlayer;
    public Boolean playerControlled;

    // Counters for activities
    public int monthsSincePreferedActivity;
    public String summonedByCharacterId;

    public int numAttributePoints;
    public int numAbilityPoints;
    public int numAnySkillPoints;
    public int numOffenseSkillPoints;
    public int numDefenseSkillPoints;
    public int numSupportSkillPoints;
    public int numArmorSkillPoints;

    // Chance stats
    public float fireChance;
    public float iceChance;
    public float shockChance;
    public float poisonChance;
    public float slowChance;
    public float weakChance;
    public float stunChance;
    public float bleedChance;
    public float blindChance;
    public float panicChance;
    public float sleepChance;
    public float confuseChance;
    public float knockdownChance;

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

    // Armor damage reduction and stamina modifiers
    public float armorDmgRedClothPadded;
    public float armorStaminaModClothPadded;
    public float armorDmgRedLeather;

    /**
     * NONE holds ordinal 0. New kinds of housing appended after HOUSE1 leave the existing ordinals
     * unchanged.
     */
    public enum housing {
        NONE, ALLEY, TAVERN, INN, HOUSE, HOUSE1
    }
}
