package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import com.badlogic.gdx.math.MathUtils;
import java.util.HashMap;
import com.badlogic.gdx.math.Vector2;
import java.util.Iterator;
import java.util.Collections;
import java.math.BigDecimal;
import java.math.RoundingMode;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.io.Input;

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

    /**
     * NONE holds ordinal 0. New races appended after GOLDEN_ELF leave the existing ordinals
     * unchanged.
     */
    public enum raceTypes {
        NONE, HUMAN, DWARF, HALF_GOBLIN, COMMON_ELF, DARK_ELF, GOLDEN_ELF
    }                   // How far the being can see in the dark (within a spot in the dark)
                   // How far away the being can hear from, within different spots
                  // How far away this being attacks from
                    // Amount of negative light penalty this being has (not in full dark)
               // Added attacker to the lighting (will be defender's effective lighting if this being is attacking them)
                 // A relative value that has the clock's light level added afterwards
                      // An absolute value which overrides the clock
                    // "Speed" used to determine turn sequence
            // Becomes revealed after attacking
          // Reduces chance of falling down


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
	
	public float armorStaminaModLeather, armorDmgRedHardened, armorStaminaModHardened, 
		armorDmgRedBanded, armorStaminaModBanded, armorDmgRedChain, armorStaminaModChain, armorDmgRedScale, 
		armorStaminaModScale, armorDmgRedPlate, armorStaminaModPlate,
		magicDefenseMod, healBoostMod;
	public float injuryMod;
	public int bashMod, pickLockMod;
	
	private Boolean injured, diseased, cursed;
	
	private float muffling;
	
	private String characterName, characterId;

	/**
	 * Sets every field to a known starting value. Wrapper flags become false, strings become empty
	 * instead of null, and the ability list is created, so callers can use them without null
	 * checks.
	 */
	public CharacterStats() {
		// Level and experience both start at 0. The race and being type start as their NONE
		// constants.
		level = 0;
		experience = 0;
		gender = "";
		beingType = Monster.monsterTypes.NONE;
		race = raceTypes.NONE;
		usesMorale = false;
		
		// Every base attribute starts at 8, and its per-level addition starts at 0. An untouched
		// character therefore has 8 in each attribute at any level.
		strength = 8;
		constitution = 8;
		intelligence = 8;
		dexterity = 8;
		charisma = 8;
		fortitude = 8;
		
		strengthLevelAdd = 0;
		constitutionLevelAdd = 0;
		intelligenceLevelAdd = 0;
		dexterityLevelAdd = 0;
		charismaLevelAdd = 0;
		fortitudeLevelAdd = 0;
		
		wasAttacked = false;
		moved = false;
		wasHit = false;
		wasPreviouslyAttacked = false;
		initialTurn = false;
		surpriseBonus = false;
		
		isDefending = false;
		wasDefending = false;
		hasShield = false;
		immobilized = false;
		frozen = false;
		down = false;
		displacementMode = false;
		exhaustedStatus = 0;
		
		displacementX = 0;
		displacementY = 0;
		// The disarm spot starts at -1 on both axes, while displacement starts at 0. A
		// non-negative coordinate can never equal this default.
		disarmedSpotX = -1;
		disarmedSpotY = -1;
		// The displacement light threshold starts at 2, not 0 like the other displacement values.
		displacementLightThreshold = 2;
		
		hasAttacked = false;
		wasDisarmed = false;
		usedOpportunity = false;
		wasPushedBack = false;
		wasPreviouslyPushedBack = false;
		
		// One melee attack by default, but none left. The count left stays 0 until something
		// refills it from numMeleeAttacks.
		numAttacksLeft = 0;
		numMeleeAttacks = 1;
		numExtraAbilityUsesLeft = 0;
		extraAbilityUses = 0;

		tookFireDamage = false;
		tookShockDamage = false;
		tookIceDamage = false;
		allowReload = false;
		didResurgenceCheck = false;
		
		// Stamina follows the same pattern as health: current, limit and maximum all start at
		// zero, and so do both percentages.
		maxStamina = 0;
		limitStamina = 0;
		stamina = 0f;
		staminaRegen = 0;
		staminaPct = 0;
		limitStaminaPct = 0;

		loadedMaxStamina = 0;
		loadedLimitStamina = 0;
		loadedStamina = 0f;
		
		// Health and its maximum both start at zero. Any float ratio of health over maxHealth
		// would be 0/0, giving NaN, until the maximum is set.
		maxHealth = 0;
		limitHealth = 0;
		health = 0f;
		healthPct = 0;
		limitHealthPct = 0;
		healthRegen = 0;
		// Regeneration defaults differ from the other zeroed fields: the cutoff starts at 0.5 and
		// the wait starts at 3.
		healthRegenCutoff = 0.5f;
		healthRegenWait = 3;

		loadedMaxHealth = 0;
		loadedLimitHealth = 0;
		loadedHealth = 0f;
		

		maxMovePts = 0;
		movePts = 0;
		// By default hearing reaches twice as far as sight, 12 against 6.
		sightDistance = 6;
		hearDistance = 12;
		// attackDistance starts at -1, outside the range of real distances, unlike sight and
		// hearing, which start at real values.
		attackDistance = -1;

		loadedMaxMovePts = 0;
		loadedMovePts = 0;

		nightVision = 0;
		attackerDarkMod = 0;
		lightPenalty = 0;
		lighting = 0;

		extendSummons = 0;
		
		maxCarryWeight = 0;
		carryWeight = 0;
		carryWeightRatio = 0;

		initiative = 0;
		// Aggression starts at 1 rather than 0, unlike the temporary aggression mod.
		aggression = 1;

		// These two start true while the other trait flags start false. A character that is never
		// configured sleeps and can open doors.
		sleeps = true;
		spirit = false;
		noBlood = false;
		canDualWield = false;
		hidden = false;
		revealWhenAttack = false;
		openDoor = true;
		waterOnly = false;
		deepWater = false;
		canAttackDeepWater = false;
		mustMove = false;
		landMovePenalty = false;
		movePause = false;
		// These strings start empty so that string methods can be called on them without a null
		// check.
		dropLoot = "";
		smashDoor = "";
		appearType = "";
		appearAsTile = "";
		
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
		diseaseResistMod = 0;
		generalResistMod = 0;
		charmResistMod = 0;
		naturalCharmResist = 0;
		psychicResistMod = 0;
		holyResistMod = 0; 
		necroticResistMod = 0;
		
		tempFireResistMod = 0;
		tempIceResistMod = 0;
		tempShockResistMod = 0;
		tempPoisonResistMod = 0;
		tempElementalResistMod = 0;
		tempBleedResistMod = 0;
		tempSlowResistMod = 0;
		tempWeakResistMod = 0;
		tempStunResistMod = 0;
		tempBlindResistMod = 0;
		tempPanicResistMod = 0;
		tempSleepResistMod = 0;
		tempConfuseResistMod = 0;
		tempAllEffectsResistMod = 0;
		tempKnockdownResistMod = 0;
		tempPhysicalResistMod = 0;
		tempMagicResistMod = 0;
		tempDiseaseResistMod = 0;
		tempDiseaseReduceMod = 0;
		tempCharmResistMod = 0;
		tempPsychicResistMod = 0;
		tempHolyResistMod = 0; 
		tempNecroticResistMod = 0;
		tempCurseReduceMod = 0;
		tempLightPenaltyMod = 0;

		tempFireResistStatus = 0;
		tempIceResistStatus = 0;
		tempShockResistStatus = 0;
		tempPoisonResistStatus = 0;
		tempElementalResistStatus = 0;
		tempBleedResistStatus = 0;
		tempSlowResistStatus = 0;
		tempWeakResistStatus = 0;
		tempStunResistStatus = 0;
		tempBlindResistStatus = 0;
		tempPanicResistStatus = 0;
		tempSleepResistStatus = 0;
		tempConfuseResistStatus = 0;
		tempAllEffectsResistStatus = 0;
		tempKnockdownResistStatus = 0;
		tempPhysicalResistStatus = 0;
		tempMagicResistStatus = 0;
		tempDiseaseResistStatus = 0;
		tempDiseaseReduceStatus = 0;
		tempCharmResistStatus = 0;
		tempPsychicResistStatus = 0;
		tempHolyResistStatus = 0; 
		tempNecroticResistStatus = 0;
		tempCurseReduceStatus = 0;
		tempLightPenaltyStatus = 0;
		
		poisonStatus = 0;
		markedStatus = 0;
		bleedStatus = 0;
		slowStatus = 0;
		weakStatus = 0;
		stunStatus = 0;
		silentStatus = 0;
		blindStatus = 0;
		panicStatus = 0;
		sleepStatus = 0;
		confuseStatus = 0;
		charmStatus = 0;
		paralyzeStatus = 0;
		paralysisImmunityStatus = 0;
		naturalParalysisResist = 0;

		charismaCheckMod = 0;
		absorbToWeaponStatus = 0;
		tempAbsorbToWeaponMod = 0;
		tempAbsorbsToWeapon = "";
		deathImmunity = false;
		noExhausted = false;

		bleedEffect = 0;
		poisonEffect = 0;
		staminaMod = 0;
		healthMod = 0;
		carryWeightMod = 0;
		staminaRegenMod = 0;
		staminaLimiter = 0;
		healthLimiter = 0;
		moraleMod = 0;
		accuracyMod = 0;
		defenseMod = 0;
		damageMod = 0;
		criticalMod = 0;
		rawDamageMod = 0;
		rawDamagePreventMod = 0;
		extraDefendStaminaMod = 0;
		attackStaminaMod = 0; 
		walkStaminaMod = 0;
		walkBeyondLimitStaminaMod = 0;
		rangedDefenseMod = 0;
		meleeDefenseMod = 0;
		// These two walk mods start at 1 while the neighbouring mods start at 0. Changing either
		// default affects every character that never sets them.
		waterWalkMod = 1;
		sandWalkMod = 1; 
		avoidTrapMod = 0;
		detectTrapMod = 0;
		disarmTrapMod = 0;
		defendNoAttackStaminaMod = 0;
		abilityStaminaMod = 0;

		initMod = 0;
		movePtsMod = 0;
		tempInitMod = 0;
		tempMovePtsMod = 0;
		tempAccuracyMod = 0;
		tempStaminaRegenMod = 0;
		tempHealthRegenMod = 0; 
		tempDefenseMod = 0;
		tempRangedDefenseMod = 0;
		tempMeleeDefenseMod = 0;
		tempDamageMod = 0;
		tempRawDamageMod = 0;
		tempRawDamagePreventMod = 0;
		tempAggressionMod = 0;
		tempCriticalMod = 0;
		tempWalkStaminaMod = 0;
		tempWalkBeyondLimitStaminaMod = 0;
		tempExtraDefendStaminaMod = 0;
		tempAttackStaminaMod = 0;
		tempAbilityStaminaMod = 0;
		tempNightVision = 0;
		tempShadow = 0;
		tempAvoidTrapMod = 0; 
		tempDetectTrapMod = 0; 
		tempDisarmTrapMod = 0;

		tempBonusStatus = 0;
		tempPenaltyStatus = 0; 
		initStatus = 0;
		movePtsStatus = 0; 
		accuracyStatus = 0;
		staminaRegenStatus = 0;
		healthRegenStatus = 0;
		defenseStatus = 0;
		damageStatus = 0; 
		rangedDefenseStatus = 0; 
		meleeDefenseStatus = 0;
		criticalStatus = 0; 
		rawDamageStatus = 0; 
		rawDamagePreventStatus = 0; 
		walkStaminaStatus = 0; 
		walkBeyondLimitStaminaStatus = 0; 
		extraDefendStaminaStatus = 0; 
		attackStaminaStatus = 0; 
		abilityStaminaStatus = 0; 
		nightVisionStatus = 0; 
		shadowStatus = 0;
		avoidTrapStatus = 0; 
		detectTrapStatus = 0; 
		disarmTrapStatus = 0;

		initCB = false; 
		movePtsCB = false; 
		accuracyCB = false; 
		staminaRegenCB = false; 
		healthRegenCB = false;
		defenseCB = false; 
		damageCB = false;
		rangedDefenseCB = false;
		meleeDefenseCB = false;
		criticalCB = false;
		rawDamageCB = false;
		rawDamagePreventCB = false;
		walkStaminaCB = false;
		walkBeyondLimitStaminaCB = false; 
		extraDefendStaminaCB = false; 
		attackStaminaCB = false; 
		abilityStaminaCB = false; 
		nightVisionCB = false; 
		shadowCB = false;

		levitateStatus = 0; 
		invisibleStatus = 0; 
		invulnerableStatus = 0; 
		cantAttackStatus = 0; 
		bigStatus = 0; 
		aggressionStatus = 0;
		blurStatus = 0;
		mirrorStatus = 0;
		numMirrors = 0;
		waterWalkStatus = 0; 
		invisibleMoveGround = "";
		
		tempRevealWhenAttack = false;
		tempRevealWhenLightExceeds = 0;
		
		counterStatus = 0;
		counterAcc = 0;
		counterDmg = 0;
		counterAbilityId = "";
		
		MTTempDefenseMod = 0;
		MTTempAccuracyMod = 0;
		MTTempDmgMod = 0;
		
		MTDefenseStatus = 0;
		MTAccuracyStatus = 0; 
		MTDmgStatus = 0;
		
		MTTempDefenseMonsterType = Monster.monsterTypes.NONE;
		MTTempAccuracyMonsterType = Monster.monsterTypes.NONE;
		MTTempDmgMonsterType = Monster.monsterTypes.NONE;
		
		MTDefenseMod = 0;
		MTAccuracyMod = 0;
		MTDmgMod = 0;
		
		MTDefenseMonsterType = Monster.monsterTypes.NONE;
		MTAccuracyMonsterType = Monster.monsterTypes.NONE;
		MTDmgMonsterType = Monster.monsterTypes.NONE;
		
		spellRangeMod = 0; 
		spellAOEMod = 0;
		spellDamageMod = 0;
		spellAccuracyMod = 0;
		spellAOEControl = false;
		jinxRate = 0;
		
		holyRangeMod = 0; 
		holyAOEMod = 0;
		holyDamageMod = 0;
		holyAccuracyMod = 0;
		
		flaskRangeMod = 0; 
		flaskAOEMod = 0;
		flaskDamageMod = 0;
		flaskAccuracyMod = 0;
		
		psychicRangeMod = 0; 
		psychicAOEMod = 0;
		psychicDamageMod = 0;
		psychicAccuracyMod = 0;

		rangeMod = 0;
		rangedDamageMod = 0;
		rangedAccuracyMod = 0;
		dualBlockingMod = 0;
		dualDamageMod = 0; 
		dualAccuracyMod = 0;
		
		// Unlike most counters, which start at 0, these start at -1. A test for a negative value
		// can therefore tell the untouched default apart from a real zero.
		morale = -1;
		damageToUnattach = -1;
		damageToSpitUp = -1;
		
		autoWake = false;
		autoRevive = false;
		usedAutoRevive = false;
		pickLocks = false;
		usedDelay = false;
		
		// Each instance gets its own list, so abilities added to one character are never shared
		// with another.
		abilityIds = new ArrayList<>();
		
		nocturnal = false;
		flankImmunity = false; 
		groupFlankImmunity = false;
		runWhenSmall = false;
		runWhenHit = false;
		canSeeInvisible = false;

		flankMod = 0;
		
		currentActivity = activities.NONE;
		activityPosition = 0;
		housedAt = housing.NONE;
		vacationMonthsLeft = 0;
		lastNegotiation = 0;
		beggedLastTime = false; 
		
		tempAttackAreaBoost = 0; 
		lastPrayed = 0;
		
		alwaysAllied = "";
		
		specialGrid = "";
		specialGridCondition = "";
		transformOnDeath = "";
		absorbs = "";
		specialCounter = -1;
		
		experienceGranted = 0;
		// This starts at 1, while experience and level start at 0.
		lastLevelUpgradeNotify = 1;

		flanked = 0;
		
		// A value of -1 here is below any count a character could really have, so it can be told
		// apart from a limit of zero.
		lifespan = -1;
		maxSummons = -1;
		
		mainPlayer = false;
		playerControlled = false;
		
		monthsSincePreferedActivity = 0;
		
		summonedByCharacterId = "";
		
		numAttributePoints = 0;
		numAbilityPoints = 0;
		numAnySkillPoints = 0;
		numOffenseSkillPoints = 0;
		numDefenseSkillPoints = 0;
		numSupportSkillPoints = 0;
		numArmorSkillPoints = 0;
		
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
		magicDefenseMod = 0;
		healBoostMod = 0;
		
		injuryMod = 0;
		
		bashMod = 0; 
		pickLockMod = 0;
		
		injured = false;
		diseased = false;
		cursed = false;
		
		muffling = 0;
		
		// Field initializers run before the constructor body, so classType is already MONSTER
		// here. This line assigns the same value again.
		classType = classTypes.MONSTER;
	}
	
	/**
	 * This starts at NONE, and gender starts as an empty string rather than null.
	 */
	public raceTypes race = raceTypes.NONE;
	public String gender = "";
	
	/**
	 * This starts at NONE, the same default used for the MT monster-type fields in the
	 * constructor.
	 */
	public Monster.monsterTypes beingType = Monster.monsterTypes.NONE; 
	/**
	 * All six base attributes start at 8. The matching LevelAdd fields below start at 0 and are
	 * held apart from the base values.
	 */
	public int strength = 8;
	public int constitution = 8;
	public int intelligence = 8;
	public int dexterity = 8;
	public int charisma = 8;
	public int fortitude = 8;
	
	public int strengthLevelAdd = 0;
	public int constitutionLevelAdd = 0;
	public int intelligenceLevelAdd = 0;
	public int dexterityLevelAdd = 0;
	public int charismaLevelAdd = 0;
	public int fortitudeLevelAdd = 0;

	/**
	 * These flags are boxed Boolean, not boolean. Assigning null compiles, but it throws
	 * NullPointerException wherever the flag is unboxed in a condition, so keep every one of them
	 * true or false.
	 */
	public Boolean wasAttacked = false;
	public Boolean moved = false;
	public Boolean wasHit = false;
	public Boolean wasPreviouslyAttacked = false;
	public Boolean initialTurn = false;
	public Boolean surpriseBonus = false;
	private Boolean isDefending = false;
	private Boolean wasDefending = false;
	private Boolean hasShield = false;
	private Boolean immobilized = false;
	private Boolean frozen = false;
	private Boolean down = false;
	private Boolean displacementMode = false;
	/**
	 * Unlike the flags around it, this is an int counter and starts at 0.
	 */
	private int exhaustedStatus = 0;

	private int displacementX = 0;
	private int displacementY = 0;
	/**
	 * Both start at -1 rather than 0, so a new instance does not point at the 0,0 cell.
	 */
	private int disarmedSpotX = -1;
	private int disarmedSpotY = -1;
	
	private float displacementLightThreshold = 2.0f;
	private Boolean hasAttacked = false;
	private Boolean wasDisarmed = false;
	private Boolean usedOpportunity = false;
	private Boolean wasPushedBack = false;
	private Boolean wasPreviouslyPushedBack = false;
	/**
	 * A new instance starts with no attacks left even though numMeleeAttacks is 1.
	 */
	public int numAttacksLeft = 0;
	public int numMeleeAttacks = 1;
	public int numExtraAbilityUsesLeft = 0;
	public int extraAbilityUses = 0;
	public Boolean tookFireDamage = false;
	public Boolean tookShockDamage = false;
	public Boolean tookIceDamage = false;
	public Boolean allowReload = false;
	public Boolean didResurgenceCheck = false;

	public float maxStamina = 0.0f;
	public float limitStamina = 0.0f;
	public float stamina = 0.0f;
	public float staminaRegen = 0.0f;
	public float staminaPct = 0.0f;
	public float limitStaminaPct = 0.0f;
	
	/**
	 * These are separate fields from the live stamina values above, so changing stamina,
	 * maxStamina or limitStamina never updates them.
	 */
	private float loadedMaxStamina = 0.0f;
	private float loadedLimitStamina = 0.0f;
	private float loadedStamina = 0.0f;
	
	public float maxHealth = 0.0f;
	public float limitHealth = 0.0f;
	public float health = 0.0f;
	public float healthPct = 0.0f;
	public float limitHealthPct = 0.0f;
	public float healthRegen = 0.0f;
	public float healthRegenCutoff = 0.5f;
	public float healthRegenWait = 3.0f;
	
	/**
	 * These are separate from the live health values, so changing health leaves them as they were.
	 */
	private float loadedMaxHealth = 0.0f;
	private float loadedLimitHealth = 0.0f;
	private float loadedHealth = 0.0f;

	public int maxMovePts = 0;
	public int movePts = 0;
	public int sightDistance = 6;
	public int hearDistance = 12;
	/**
	 * This starts at -1, the only distance here below zero.
	 */
	public int attackDistance = -1;
	
	/**
	 * These are separate from maxMovePts and movePts, so changes to either one do not reach them.
	 */
	private int loadedMaxMovePts = 0;
	private int loadedMovePts = 0;
	
	public float nightVision = 0.0f;
	public float attackerDarkMod = 0.0f;
	public float lightPenalty = 0.0f;
	public float lighting = 0.0f;
	
	public int extendSummons = 0;
	public float maxCarryWeight = 0.0f;
	public float carryWeight = 0.0f;
	public float carryWeightRatio = 0.0f;
	public float initiative = 0.0f;
	public float aggression = 1.0f;
	/**
	 * This is one of the few flags that starts true, along with openDoor.
	 */
	public Boolean sleeps = true;
	public Boolean spirit = false;
	public Boolean noBlood = false;
	public Boolean canDualWield = false;
	public Boolean hidden = false;
	public Boolean revealWhenAttack = false;
	public Boolean openDoor = true;
	public Boolean waterOnly = false;
	public Boolean deepWater = false;
	public Boolean canAttackDeepWater = false;
	
	public Boolean mustMove = false;
	public Boolean landMovePenalty = false;
	public Boolean movePause = false;
	
	/**
	 * These strings start empty rather than null, so they can be compared or measured without a
	 * null check.
	 */
	public String dropLoot = "";
	public String smashDoor = "";
	public String appearType = "";
	public String appearAsTile = "";

	public int oneHandedSwordLevel = 0;
	public int twoHandedSwordLevel = 0;
	public int oneHandedAxeLevel = 0;
	public int twoHandedAxeLevel = 0;
	public int oneHandedHammerLevel = 0;
	public int twoHandedHammerLevel = 0;
	public int maceLevel = 0;
	public int twoHandedMacelevel = 0;
	public int clubLevel = 0;
	public int daggerLevel = 0;
	public int polearmLevel = 0;
	public int spearLevel = 0;
	public int staffLevel = 0;
	public int wandLevel = 0;
	public int bowLevel = 0;
	public int crossbowLevel = 0;
	public int slingshotLevel = 0;
	public int spikeLevel = 0;
	public int bluntLevel = 0;
	public int clawLevel = 0;
	public int shieldLevel = 0;
	public int shieldAccLevel = 0;

	public float fireDamageMod = 0.0f;
	public float iceDamageMod = 0.0f;
	public float shockDamageMod = 0.0f;
	public float poisonDamageMod = 0.0f;
	public float bleedDamageMod = 0.0f;
	public int poisonStatusMod = 0;
	public int bleedStatusMod = 0;
	public int slowStatusMod = 0;
	public int weakStatusMod = 0;
	public int stunStatusMod = 0;
	public int blindStatusMod = 0;
	public int panicStatusMod = 0;
	public int sleepStatusMod = 0;
	public int confuseStatusMod = 0;
	
	
	public float fireResistMod = 0.0f;
	public float iceResistMod = 0.0f;
	public float shockResistMod = 0.0f;
	public float poisonResistMod = 0.0f;
	public float bleedResistMod = 0.0f;
	public float slowResistMod = 0.0f;
	public float weakResistMod = 0.0f;
	public float stunResistMod = 0.0f;
	public float blindResistMod = 0.0f;
	public float panicResistMod = 0.0f;
	public float sleepResistMod = 0.0f;
	public float confuseResistMod = 0.0f;
	public float knockdownResistMod = 0.0f;
	public float physicalResistMod = 0.0f;
	public float magicResistMod = 0.0f;
	public float diseaseResistMod = 0.0f;
	public float generalResistMod = 0.0f;
	public float charmResistMod = 0.0f;
	public float naturalCharmResist = 0.0f;
	public float psychicResistMod = 0.0f;
	public float holyResistMod = 0.0f;
	public float necroticResistMod = 0.0f;
	
	public int poisonStatus = 0;
	
	public int level = 0;
	public int experience = 0;
	
	public Boolean usesMorale = false;
	
	/**
	 * Field initializers run before this body, so a new instance carries both those defaults and
	 * the values set here. The three caller-supplied values are stored last and are not checked
	 * for null.
	 */
	public CharacterStats(String characterName, String characterId, classTypes classType) {
		tempFireResistMod = 0.0f;
		tempIceResistMod = 0.0f;
		tempShockResistMod = 0.0f;
		tempPoisonResistMod = 0.0f;
		tempElementalResistMod = 0.0f;
		tempBleedResistMod = 0.0f;
		tempSlowResistMod = 0.0f;
		tempWeakResistMod = 0.0f;
		tempStunResistMod = 0.0f;
		tempBlindResistMod = 0.0f;
		tempPanicResistMod = 0.0f;
		tempSleepResistMod = 0.0f;
		tempConfuseResistMod = 0.0f;
		tempAllEffectsResistMod = 0.0f;
		tempKnockdownResistMod = 0.0f;
		tempPhysicalResistMod = 0.0f;
		tempMagicResistMod = 0.0f;
		tempDiseaseResistMod = 0.0f;
		tempDiseaseReduceMod = 0.0f;
		tempCharmResistMod = 0.0f;
		tempPsychicResistMod = 0.0f;
		tempHolyResistMod = 0.0f;
		tempNecroticResistMod = 0.0f;
		tempCurseReduceMod = 0.0f;
		tempLightPenaltyMod = 0.0f;
		tempFireResistStatus = 0;
		tempIceResistStatus = 0;
		tempShockResistStatus = 0;
		tempPoisonResistStatus = 0;
		tempElementalResistStatus = 0;
		tempBleedResistStatus = 0;
		tempSlowResistStatus = 0;
		tempWeakResistStatus = 0;
		tempStunResistStatus = 0;
		tempBlindResistStatus = 0;
		tempPanicResistStatus = 0;
		tempSleepResistStatus = 0;
		tempConfuseResistStatus = 0;
		tempAllEffectsResistStatus = 0;
		tempKnockdownResistStatus = 0;
		tempPhysicalResistStatus = 0;
		tempMagicResistStatus = 0;
		tempDiseaseResistStatus = 0;
		tempDiseaseReduceStatus = 0;
		tempCharmResistStatus = 0;
		tempPsychicResistStatus = 0;
		tempHolyResistStatus = 0;
		tempNecroticResistStatus = 0;
		tempCurseReduceStatus = 0;
		tempLightPenaltyStatus = 0;
		markedStatus = 0;
		bleedStatus = 0;
		slowStatus = 0;
		weakStatus = 0;
		stunStatus = 0;
		silentStatus = 0;
		blindStatus = 0;
		panicStatus = 0;
		sleepStatus = 0;
		confuseStatus = 0;
		charmStatus = 0;
		paralyzeStatus = 0;
		paralysisImmunityStatus = 0;
		naturalParalysisResist = 0.0f;
		charismaCheckMod = 0;
		absorbToWeaponStatus = 0;
		tempAbsorbToWeaponMod = 0.0f;
		tempAbsorbsToWeapon = "";
		deathImmunity = false;
		noExhausted = false;
		bleedEffect = 0.0f;
		poisonEffect = 0.0f;
		staminaMod = 0.0f;
		healthMod = 0.0f;
		carryWeightMod = 0.0f;
		staminaRegenMod = 0.0f;
		staminaLimiter = 0.0f;
		healthLimiter = 0.0f;
		moraleMod = 0.0f;
		accuracyMod = 0.0f;
		defenseMod = 0.0f;
		damageMod = 0.0f;
		criticalMod = 0.0f;
		rawDamageMod = 0.0f;
		rawDamagePreventMod = 0.0f;
		extraDefendStaminaMod = 0.0f;
		attackStaminaMod = 0.0f;
		walkStaminaMod = 0.0f;
		walkBeyondLimitStaminaMod = 0.0f;
		rangedDefenseMod = 0.0f;
		meleeDefenseMod = 0.0f;
		// Unlike the other modifiers reset here, these two start at 1.0 rather than 0.0. Any bulk
		// reset must restore them to 1.0 to match a new instance.
		waterWalkMod = 1.0f;
		sandWalkMod = 1.0f;
		avoidTrapMod = 0.0f;
		detectTrapMod = 0.0f;
		disarmTrapMod = 0.0f;
		defendNoAttackStaminaMod = 0.0f;
		abilityStaminaMod = 0.0f;
		initMod = 0.0f;
		movePtsMod = 0;
		tempInitMod = 0.0f;
		tempMovePtsMod = 0.0f;
		tempAccuracyMod = 0.0f;
		tempStaminaRegenMod = 0.0f;
		tempHealthRegenMod = 0.0f;
		tempDefenseMod = 0.0f;
		tempRangedDefenseMod = 0.0f;
		tempMeleeDefenseMod = 0.0f;
		tempDamageMod = 0.0f;
		tempRawDamageMod = 0.0f;
		tempRawDamagePreventMod = 0.0f;
		tempAggressionMod = 0.0f;
		tempCriticalMod = 0.0f;
		tempWalkStaminaMod = 0.0f;
		tempWalkBeyondLimitStaminaMod = 0.0f;
		tempExtraDefendStaminaMod = 0.0f;
		tempAttackStaminaMod = 0.0f;
		tempAbilityStaminaMod = 0.0f;
		tempNightVision = 0.0f;
		tempShadow = 0.0f;
		tempAvoidTrapMod = 0.0f;
		tempDetectTrapMod = 0.0f;
		tempDisarmTrapMod = 0.0f;
		tempBonusStatus = 0;
		tempPenaltyStatus = 0;
		initStatus = 0;
		movePtsStatus = 0;
		accuracyStatus = 0;
		staminaRegenStatus = 0;
		healthRegenStatus = 0;
		defenseStatus = 0;
		damageStatus = 0;
		rangedDefenseStatus = 0;
		meleeDefenseStatus = 0;
		criticalStatus = 0;
		rawDamageStatus = 0;
		rawDamagePreventStatus = 0;
		walkStaminaStatus = 0;
		walkBeyondLimitStaminaStatus = 0;
		extraDefendStaminaStatus = 0;
		attackStaminaStatus = 0;
		abilityStaminaStatus = 0;
		nightVisionStatus = 0;
		shadowStatus = 0;
		avoidTrapStatus = 0;
		detectTrapStatus = 0;
		disarmTrapStatus = 0;
		initCB = false;
		movePtsCB = false;
		accuracyCB = false;
		staminaRegenCB = false;
		healthRegenCB = false;
		defenseCB = false;
		damageCB = false;
		rangedDefenseCB = false;
		meleeDefenseCB = false;
		criticalCB = false;
		rawDamageCB = false;
		rawDamagePreventCB = false;
		walkStaminaCB = false;
		walkBeyondLimitStaminaCB = false;
		extraDefendStaminaCB = false;
		attackStaminaCB = false;
		abilityStaminaCB = false;
		nightVisionCB = false;
		shadowCB = false;
		levitateStatus = 0;
		invisibleStatus = 0;
		invulnerableStatus = 0;
		cantAttackStatus = 0;
		bigStatus = 0;
		aggressionStatus = 0;
		blurStatus = 0;
		mirrorStatus = 0;
		numMirrors = 0;
		waterWalkStatus = 0;
		// This starts empty rather than null, like the other string fields reset here.
		invisibleMoveGround = "";
		tempRevealWhenAttack = false;
		tempRevealWhenLightExceeds = 0.0f;
		counterStatus = 0;
		counterAcc = 0.0f;
		counterDmg = 0.0f;
		counterAbilityId = "";
		MTTempDefenseMod = 0.0f;
		MTTempAccuracyMod = 0.0f;
		MTTempDmgMod = 0.0f;
		MTDefenseStatus = 0;
		MTAccuracyStatus = 0;
		MTDmgStatus = 0;
		MTTempDefenseMonsterType = Monster.monsterTypes.NONE;
		MTTempAccuracyMonsterType = Monster.monsterTypes.NONE;
		MTTempDmgMonsterType = Monster.monsterTypes.NONE;
		MTDefenseMod = 0.0f;
		MTAccuracyMod = 0.0f;
		MTDmgMod = 0.0f;
		MTDefenseMonsterType = Monster.monsterTypes.NONE;
		MTAccuracyMonsterType = Monster.monsterTypes.NONE;
		MTDmgMonsterType = Monster.monsterTypes.NONE;
		spellRangeMod = 0;
		spellAOEMod = 0;
		spellDamageMod = 0.0f;
		spellAccuracyMod = 0.0f;
		spellAOEControl = false;
		jinxRate = 0.0f;
		holyRangeMod = 0;
		holyAOEMod = 0;
		holyDamageMod = 0.0f;
		holyAccuracyMod = 0.0f;
		flaskRangeMod = 0;
		flaskAOEMod = 0;
		flaskDamageMod = 0.0f;
		flaskAccuracyMod = 0.0f;
		psychicRangeMod = 0;
		psychicAOEMod = 0;
		psychicDamageMod = 0.0f;
		psychicAccuracyMod = 0.0f;
		rangeMod = 0;
		rangedDamageMod = 0.0f;
		rangedAccuracyMod = 0.0f;
		dualBlockingMod = 0.0f;
		dualDamageMod = 0.0f;
		dualAccuracyMod = 0.0f;
		// These three start at -1.0 rather than 0.0. Code that compares them to zero sees a new
		// instance as negative.
		morale = -1.0f;
		damageToUnattach = -1.0f;
		damageToSpitUp = -1.0f;
		autoWake = false;
		autoRevive = false;
		usedAutoRevive = false;
		pickLocks = false;
		usedDelay = false;
		// Each instance gets its own new list, so ability ids added to one character never show up
		// on another.
		abilityIds = new ArrayList<AbilityPointer>();
		nocturnal = false;
		flankImmunity = false;
		groupFlankImmunity = false;
		runWhenSmall = false;
		runWhenHit = false;
		canSeeInvisible = false;
		flankMod = 0.0f;
		// The activity and housing both start at NONE, and the counters for them start at 0.
		currentActivity = activities.NONE;
		activityPosition = 0;
		housedAt = housing.NONE;
		vacationMonthsLeft = 0;
		lastNegotiation = 0;
		beggedLastTime = false;
		tempAttackAreaBoost = 0;
		lastPrayed = 0;
		alwaysAllied = "";
		specialGrid = "";
		specialGridCondition = "";
		transformOnDeath = "";
		absorbs = "";
		// This starts at -1, like lifespan and maxSummons below, while the neighbouring counters
		// start at 0.
		specialCounter = -1;
		experienceGranted = 0;
		// This starts at 1, while the surrounding counters start at 0.
		lastLevelUpgradeNotify = 1;
		flanked = 0;
		lifespan = -1;
		maxSummons = -1;
		mainPlayer = false;
		// Both start false, so a new instance is neither the main player nor player controlled
		// until set otherwise.
		playerControlled = false;
		monthsSincePreferedActivity = 0;
		summonedByCharacterId = "";
		numAttributePoints = 0;
		numAbilityPoints = 0;
		numAnySkillPoints = 0;
		numOffenseSkillPoints = 0;
		numDefenseSkillPoints = 0;
		numSupportSkillPoints = 0;
		numArmorSkillPoints = 0;
		fireChance = 0.0f;
		iceChance = 0.0f;
		shockChance = 0.0f;
		poisonChance = 0.0f;
		slowChance = 0.0f;
		weakChance = 0.0f;
		stunChance = 0.0f;
		bleedChance = 0.0f;
		blindChance = 0.0f;
		panicChance = 0.0f;
		sleepChance = 0.0f;
		confuseChance = 0.0f;
		knockdownChance = 0.0f;
		baseFireDmg = 0.0f;
		maxFireDmg = 0.0f;
		baseIceDmg = 0.0f;
		maxIceDmg = 0.0f;
		baseShockDmg = 0.0f;
		maxShockDmg = 0.0f;
		basePoisonDmg = 0.0f;
		maxPoisonDmg = 0.0f;
		baseBleedDmg = 0.0f;
		maxBleedDmg = 0.0f;
		armorDmgRedClothPadded = 0.0f;
		armorStaminaModClothPadded = 0.0f;
		armorDmgRedLeather = 0.0f;
		armorStaminaModLeather = 0.0f;
		armorDmgRedHardened = 0.0f;
		armorStaminaModHardened = 0.0f;
		armorDmgRedBanded = 0.0f;
		armorStaminaModBanded = 0.0f;
		armorDmgRedChain = 0.0f;
		armorStaminaModChain = 0.0f;
		armorDmgRedScale = 0.0f;
		armorStaminaModScale = 0.0f;
		armorDmgRedPlate = 0.0f;
		armorStaminaModPlate = 0.0f;
		magicDefenseMod = 0.0f;
		healBoostMod = 0.0f;
		injuryMod = 0.0f;
		bashMod = 0;
		pickLockMod = 0;
		injured = false;
		diseased = false;
		cursed = false;
		muffling = 0.0f;
		// The parameters shadow the fields of the same name, so the this. prefix is required.
		// Without it each parameter would be assigned to itself and the field would keep its
		// default.
		this.characterName = characterName;
		// This overwrites the MONSTER default from the field initializer. Through this constructor
		// the class type is always the caller's value, and it is not checked for null.
		this.classType = classType;
		this.characterId = characterId;
	}

	/**
	 * staminaLimiter and healthLimiter must be set before this call. The limit is (limiter+1) *
	 * max, so limiter -0.25 on max 40 gives 30, and the current value starts at that limit.
	 */
	public void initializeStats(float maxStamina, float maxHealth, int maxMovePts, float maxCarryWeight, float initiative, float staminaRegen, float healthRegen) {
		this.maxStamina = maxStamina;
		this.limitStamina = (staminaLimiter+1f) * maxStamina;
		this.stamina = limitStamina;
		this.staminaRegen = staminaRegen;
		this.healthRegen = healthRegen;


		this.maxHealth = maxHealth;
		this.limitHealth = (healthLimiter+1f) * maxHealth;
		this.health = limitHealth;

		this.maxMovePts = maxMovePts;
		this.maxCarryWeight = maxCarryWeight;
		this.initiative = initiative;

		this.healthPct = 0;
		if (maxHealth != 0) {
			// Both percentages are clamped to 0..1, so a positive limiter still reports 1. When a
			// max is zero the current percentage is 0 and the limit percentage is left as it was.
			this.healthPct = MathUtils.clamp((health/maxHealth), 0, 1);
			this.limitHealthPct = MathUtils.clamp((this.limitHealth/maxHealth), 0, 1);
		}
		this.staminaPct = 0;
		if (maxStamina != 0) {
			this.staminaPct = MathUtils.clamp((stamina/maxStamina), 0, 1);
			this.limitStaminaPct = MathUtils.clamp((this.limitStamina/maxStamina), 0, 1);
		}
	}

	public String getCharacterName() {
		if (characterName == null) return null;
		// Strips any stored suffix first so it is never doubled. The suffix is added only for
		// lifespan 0 or more.
		String characterNameNoModifier = characterName.replace(" (summoned)", "");
		if (lifespan >= 0 ) return characterNameNoModifier + " (summoned)";
		return characterNameNoModifier;
	}


	public void setCurrentActivity(activities activity) {
		currentActivity = activity;
		// The position is kept only for GATE and is reset for every other activity.
		if (activity != activities.GATE) activityPosition = 0;
		if (activity == activities.NONE) activityPosition = 0;
	}

	public void setCurrentActivity(activities activity, int activityPosition) {
		currentActivity = activity;
		this.activityPosition = activityPosition;
	}

	public activities getCurrentActivity() {
		return currentActivity;
	}

	public int getActivityPosition() {
		return activityPosition;
	}

	public void reduceActivityPosition() {
		// Never goes below zero.
		if (activityPosition > 0) activityPosition--;
	}

	public String getCharacterNamePossessive() {
		if (characterName == null) return null;
		String characterNameNoModifier = characterName.replace(" (summoned)", "");
		String possessive = "";
		// The name must be non-empty, or substring(-1) throws.
		if (characterNameNoModifier.substring(characterNameNoModifier.length()-1).equals("s")) {
			possessive = characterNameNoModifier + "'";
		}
		else {
			possessive = characterNameNoModifier + "'s";
		}
		if (lifespan >= 0 ) return possessive + " (summoned)";
		return possessive;
	}

	public Boolean isSummons() {
		// Lifespan -2 also counts as summoned, but it gets no name suffix.
		if (lifespan > -1 || lifespan == -2) return true;
		else return false;
	}

	public void setCharacterName(String characterName, String characterId) {
		this.characterName = characterName;
		this.characterId = characterId;
	}

	public Boolean canOpenDoor() {
		// Humans always can. Other beings return openDoor, which may be null.
		if (beingType == Monster.monsterTypes.HUMAN) return true;
		return openDoor;
	}

	public Boolean canPickLocks() {
		// Rogues always can. Otherwise any library skill with pickLocks grants it, and skill ids
		// missing from the library are skipped.
		if (classType == classTypes.ROGUE) return true;
		ArrayList<String> skills = getSkills();
		for (String skillId: skills) {
			Skill charSkill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (charSkill != null) {
				if (charSkill.pickLocks) return true;
			}
		}
		return pickLocks;
	}

	public Boolean canControlAOE() {
		return spellAOEControl;
	}
	private void evaluateControlAOE() {
		// Reset first so the flag reflects only the current skills. canControlAOE returns this
		// stored flag without re-evaluating it.
		spellAOEControl = false;
		ArrayList<String> skills = getSkills();
		for (String skillId: skills) {
			Skill charSkill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (charSkill != null) {
				if (charSkill.spellAOEControl) spellAOEControl = true;
			}
		}
	}

	public String getSmashDoor() {
		if (isBig()) return "L"; // big characters can smash doors
		else if (beingType == Monster.monsterTypes.HUMAN) return "L";
		return smashDoor;
	}

	public CharacterRenderer.tapSelectionModes getAppearType() {
		// An empty string means APPEAR. Any other value must exactly match a tapSelectionModes
		// constant, or valueOf throws. A null value throws on equals.
		if (appearType.equals("")) return CharacterRenderer.tapSelectionModes.APPEAR;
		return CharacterRenderer.tapSelectionModes.valueOf(appearType);
	}

	public int getDetectTrap() {
		int returnVal = (intelligence * 2) + 20;
		returnVal += (int)(level * 0.5f); // +.5 per level
		if (beingType == Monster.monsterTypes.HUMAN) {
			if (classType == classTypes.ROGUE) returnVal += level + 10; // +1 per level, plus 10
			if (classType == classTypes.RANGER) returnVal += (level * 0.5f) + 5;
			// Class bonuses and the percentage mods apply only to humans. The compound assignments
			// truncate to int: intelligence 10, level 5, human rogue gives 40+2+15 = 57, and mods
			// totalling 0.1 give 62.7, stored as 62.
			returnVal *= (1 + detectTrapMod + tempDetectTrapMod);
		}
		return returnVal;
	}

	public String getDetectTrapDetails() {
		String returnVal = "";
		returnVal += ("Base 20" + getValueWithPlusMinus(intelligence*2) + "[int_icon]");
		returnVal += getValueWithPlusMinus((int) (level * 0.5f)) + "[level_icon]";
		if (classType == classTypes.ROGUE) returnVal += getValueWithPlusMinus(level + 10) + "[class_rogue_icon]";
		if (classType == classTypes.RANGER) returnVal += getValueWithPlusMinus((int) ((level * 0.5f) + 5)) + "[class_ranger_icon]";
		if (detectTrapMod + tempDetectTrapMod != 0) returnVal += getValueWithPlusMinus((int) ((detectTrapMod + tempDetectTrapMod) * 100)) + "%[skills_icon]";
		return returnVal;
	}

	public int getDisarmTrap(Boolean usingItem, int levelBonus) {
		int returnVal = 10 + intelligence + (dexterity) + (int)(level * 0.5f);
		if (beingType == Monster.monsterTypes.HUMAN) {
			if (usingItem) {
				// Using an item replaces the class bonuses and percentage mods with 20 + 2*level +
				// 10*levelBonus; level 4 with levelBonus 1 adds 38.
				returnVal = (int) (returnVal + (20 + (level*2) + (10f*levelBonus)));
			} else {
				if (classType == classTypes.ROGUE) returnVal += level + 10; // +1 per level, plus 10
				if (classType == classTypes.RANGER) returnVal += (level * 0.5f) + 5;
				returnVal *= (1 + disarmTrapMod + tempDisarmTrapMod);
			}
		}
		return returnVal;
	}

	public String getDisarmTrapDetails(Boolean usingItem, int levelBonus) {
		String returnVal = "";
		returnVal += ("Base 10" + getValueWithPlusMinus(intelligence) + "[int_icon]");
		returnVal += getValueWithPlusMinus(dexterity) + "[dex_icon]";
		returnVal += getValueWithPlusMinus((int) (level * 0.5f)) + "[level_icon]";
		if (!usingItem) {
			if (classType == classTypes.ROGUE) returnVal += getValueWithPlusMinus(level + 10) + "[class_rogue_icon]";
			if (classType == classTypes.RANGER) returnVal += getValueWithPlusMinus((int) (level * 0.5f) + 5) + "[class_ranger_icon]";
			if (disarmTrapMod + tempDisarmTrapMod != 0) returnVal += getValueWithPlusMinus((int) ((disarmTrapMod + tempDisarmTrapMod) * 100)) + "%[skills_icon]";
		} else {
			if (levelBonus*10f != 0) returnVal += getValueWithPlusMinus((int) (levelBonus*10f)) + "[ability_icon]";
		}
		return returnVal;
	}

	public String getLockpickSkillLevel()
	{
		int skillLevel = getLockpickSkillLevelNumeric();
		if (skillLevel == 1) return "can pick simple locks";
		if (skillLevel == 2) return "can pick simple to moderate locks";
		if (skillLevel == 3) return "can pick locks of all difficulties";
		// Levels below 1 fall through to the no-skills text.
		if (skillLevel >= 4) return "are skilled at picking locks of all difficulties";
		if (skillLevel >= 4) return "are quite skilled at picking locks of all difficulties";
		return "don't have the skills necessary to pick locks";
	}

	public int getLockpickChance(int difficulty) {
		int skillLevel = getLockpickSkillLevelNumeric();
		if (skillLevel == 0) return 0;
		// The chance is not clamped. Skill 3 against difficulty 2 gives 40, while skill 1 against
		// difficulty 3 gives -20.
		return 20+((skillLevel-difficulty)*20);
	}


	public int getLockpickSkillLevelNumeric()
	{
		// Base 1, +1 for rogues, +2 at dexterity 16 or more, else +1 at 12 or more, then
		// pickLockMod. A rogue with dexterity 16 reaches 4. The result is 0 whenever canPickLocks
		// is false.
		int skillLevel = 1;
		if (classType == classTypes.ROGUE) skillLevel += 1;
		if (dexterity >= 16) skillLevel += 2;
		else if (dexterity >= 12) skillLevel += 1;
		skillLevel += pickLockMod;
		if (!canPickLocks()) skillLevel = 0;
		return skillLevel;
	}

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

    public Boolean isDead() {
        // A spirit dies at stamina 0 inclusive. Anyone else survives at exactly 0 health and dies
        // only below it.
        if (this.spirit)
            return (stamina <= 0.0f);
        else
            return (health < 0.0f);
    }

    public Boolean isExhausted() {
        Boolean ret = false;
        // noExhausted overrides any positive exhaustedStatus.
        boolean nonexhaustion = this.noExhausted;
        if (nonexhaustion)
            return ret;
        if (this.exhaustedStatus > 0)
            ret = true;
        return ret;
    }

    public Boolean isImmobile() {
        return this.immobilized;
    }

    public Boolean isSwallowed() {
        // Swallowed adds immobilization to the underground test. An underground character that can
        // still move is not swallowed.
        return (this.isInvisible() && this.isImmobile() && this.isInvulnerable());
    }

    public Boolean supriseBonus() {
        return this.surpriseBonus;
    }


    /**
     * Marks this character as swallowed (invisible, invulnerable and immobilized) or releases it.
     * @param swallowed whether the character is swallowed
     */
    public void setSwallowed(Boolean swallowed) {
        // This drives invisibleStatus and invulnerableStatus straight to 1 or 0, so releasing also
        // clears invisibility or invulnerability granted by anything else.
        if (swallowed) {
            this.setInvisibleStatus(1);
            this.setInvulnerableStatus(1);
        }
        else {
            this.setInvisibleStatus(0);
            this.setInvulnerableStatus(0);
        }
        // The immobilized flag follows the same value, so releasing also frees a character
        // immobilized by another effect.
        setImmobilizedStatus(swallowed);
    }

    public Boolean isLevitating() {
        Boolean ret = this.levitateStatus > 0;
        return ret;
    }

    public Boolean isWaterWalking() {
        Boolean ret = this.waterWalkStatus > 0;
        return ret;
    }
    public Boolean isBig() {
        Boolean ret = this.bigStatus > 0;
        return ret;
    }

    public Boolean isBlurred() {
        Boolean ret = this.blurStatus > 0;
        return ret;
    }

    public int numMirrors() {
        // numMirrors may keep a stale count after the status ends, so callers must read it through
        // this method.
        if (this.mirrorStatus > 0) {
            return numMirrors;
        }
        return 0;
    }

    public Boolean isInvisible() {
        Boolean ret = this.invisibleStatus != 0;
        return ret;
    }

    public String getMoveGroundLimit() {
        String ret = "";
        // An empty invisibleMoveGround means no ground limit. A set limit applies only while
        // invisible.
        if (!this.invisibleMoveGround.equals("") && this.isInvisible()) {
            ret = this.invisibleMoveGround;
        }
        return ret;
    }

    /**
     * The order matters. Underground always returns false, whatever the flag. checkDiguisedMonster
     * only decides whether displacing or invisible characters block. Hidden characters block only
     * when appearType starts with neither "APPEAR" nor specialGrid with "hideable".
     */
    public Boolean visiblyBlocksPath(Boolean checkDiguisedMonster) {
        if (this.isUnderground()) { // Cannot attack a Burrowed monster
            return false;
        } else if (this.isDisplacing() && checkDiguisedMonster) { // Cannot block path with a Disguised Monster
            return false;
        } else if (this.isInvisible() && checkDiguisedMonster) {
            return false;
        } else if (this.hidden && this.appearType.startsWith("APPEAR")) {
            return false;
        } else if (this.hidden && this.specialGrid.startsWith("hideable")) { // Blocks passage, but hidden behind "curtain"
            return false;
        } else {
            return true;
        }
    }

    // When ignoring the game fog-of-war
    public Boolean blocksPath() {
        // Unlike visiblyBlocksPath, this ignores displacement, invisibility and the "hideable"
        // grid, so only burrowed or APPEAR-hidden characters let others through.
        if (this.isUnderground()) { // Cannot attack a Burrowed monster
            return false;
        } else if (this.hidden && this.appearType.startsWith("APPEAR")) {
            return false;
        } else
            return true;
    }

    public Boolean isInvulnerable() {
        Boolean ret = this.invulnerableStatus > 0;
        return ret;
    }

    public Boolean isUnderground() {
        // Underground needs both invisibleStatus and invulnerableStatus above zero, so a swallowed
        // character (see setSwallowed) also counts as underground. isInvisible tests != 0 instead,
        // so a negative invisibleStatus counts as invisible but never as underground.
        Boolean ret = this.invisibleStatus > 0 && this.invulnerableStatus > 0;
        return ret;
    }

    public Boolean isCountering() {
        Boolean ret = this.counterStatus != 0;
        return ret;
    }

    public Boolean getRevealWhenAttack() {
        // Either the permanent or the temporary flag makes attacking reveal the character.
        return revealWhenAttack || tempRevealWhenAttack;
    }

    public void setCountering(int counterStatus, String counterAbilityId) {
        this.counterStatus = counterStatus;
        this.counterAbilityId = counterAbilityId;
        // Accuracy and damage are copied from the library ability at the time of the call. Later
        // changes to that ability do not reach an active counter.
        Ability counterAbility = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(counterAbilityId);
        this.counterAcc = counterAbility.counterAcc;
        this.counterDmg = counterAbility.counterDmg;
    }

    public void resetCountering() {
        Log.i("CharacterStats", "resetCountering(): isDefending=false");
        this.counterStatus = 0;
        this.counterAcc = 0.0f;
        this.counterDmg = 0.0f;
        this.counterAbilityId = "";

        // Ending a counter also ends defending.
        this.isDefending = false;
    }

    public String getGenderHisHer() {
        // Any gender value other than "Female" gets the male pronoun.
        if (this.gender.equals("Female"))
            return "her";
        return "his";
    }

    public String getGenderHimHer() {
        if (this.gender.equals("Female"))
            return "her";
        return "him";
    }

    public Boolean isDiseased() {
        return this.diseased;
    }

    public Boolean isCursed() {
        return this.cursed;
    }

    public Boolean isInjured() {
        return this.injured;
    }

    public int getHousingCost() {
        // Only a tavern (5) or an inn (15) costs anything. Every other housing is free.
        if (this.housedAt == housing.TAVERN)
            return 5;
        else if (this.housedAt == housing.INN)
            return 15;
        return 0;
    }

    public float getMuffling() {
        return this.muffling;
    }

    public int getDisplacementX() {
        return this.displacementX;
    }

    public int getDisplacementY() {
        return this.displacementY;
    }

    public Boolean isDisplacing() {
        return this.displacementMode;
    }

    public float getDisplacementLightThreshold() {
        return this.displacementLightThreshold;
    }

    public Boolean isFrozen() {
        return this.frozen;
    }

    public Boolean isBound() {
        // Bound needs both immobilization and paralysis. Either one alone is not enough.
        Boolean ret = this.isImmobile() && this.isParalyzed();
        return ret;
    }

    public Boolean isDown() {
        return this.down;
    }

    public Boolean isSleeping() {
        Boolean ret = this.sleepStatus > 0;
        return ret;
    }

    public Boolean isStunned() {
        Boolean ret = this.stunStatus > 0;
        return ret;
    }

    public Boolean isSilent() {
        Boolean ret = this.silentStatus > 0;
        return ret;
    }

    public Boolean isSlowed() {
        Boolean ret = this.slowStatus > 0;
        return ret;
    }

    public Boolean isPoisoned() {
        Boolean ret = this.poisonStatus > 0;
        return ret;
    }

    public Boolean isBleeding() {
        Boolean ret = this.bleedStatus > 0;
        return ret;
    }

    public Boolean isAbsorbingToWeapon() {
        Boolean ret = this.absorbToWeaponStatus > 0;
        return ret;
    }

    public Boolean isWeak() {
        Boolean ret = this.weakStatus > 0;
        return ret;
    }

    public Boolean isBlind() {
        Boolean ret = this.blindStatus > 0;
        return ret;
    }

    public Boolean isPanicked() {
        Boolean ret = this.panicStatus > 0;
        return ret;
    }

    public Boolean isConfused() {
        Boolean ret = this.confuseStatus > 0;
        return ret;
    }

    public Boolean isCharmed() {
        Boolean ret = this.charmStatus > 0;
        return ret;
    }

    public Boolean isParalyzed() {
        Boolean ret = this.paralyzeStatus > 0;
        return ret;
    }

    public Boolean isParalysisImmune() {
        Boolean ret = this.paralysisImmunityStatus > 0;
        return ret;
    }

    public Boolean isMarked() {
        Boolean ret = this.markedStatus > 0;
        return ret;
    }

    public Boolean isSpellCaster() {

        // Mages and druids count as casters even with no magic abilities.
        if (this.classType == classTypes.MAGE || this.classType == classTypes.DRUID)
            return true;

        for(AbilityPointer abilityId : this.getAbilities()) {
            if (abilityId.enabled()) { // TODO: Is this necessary?
                Ability a = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId.getId());
                // Abilities the library does not return, and disabled ones, never make a character
                // a caster.
                if (a != null && a.magic)
                    return true;
            }
        }
        return false;
    }

    // Used for Defend action and to get cost of Ranged Defend/Melee Defend abilities (Battle Stance>Shield Stance)
    public float getDefendStamina() {
        // Incapacitated characters defend for free.
        if (this.isStunned() || this.isSleeping() || this.isFrozen() || this.isParalyzed() || this.isDown()) { // Default for Stunned, Sleeping, Frozen, Down, or Paralyzed
            return 0.0f;
        } else {
            float stamina = 2.0f; // Default for non-Stunned, non-Sleeping, non-Frozen, non-Down or non-Paralyzed
            this.isDefending();
            // A positive mod raises the cost proportionally, for example 2 * (1 + 0.5) = 3. A
            // negative one lowers it.
            if (this.extraDefendStaminaMod != 0) { // Maneuvers/abilities can cost more stamina than normal
                stamina = stamina * (1.0f + this.extraDefendStaminaMod);
            }
            return stamina;
        }
    }

    // Used for pretty much all ability Stamina costs (unless the ability damages + lowers Stamina)
    // se = similarAbility
    public float getAttackStamina(Boolean se) {
        // A similar ability starts from 2 instead of 4, so the same modifiers take off half as
        // much stamina.
        float baseStamina;
        if (se)
            baseStamina = 2.0f; // If similarAbility
        else
            baseStamina = 4.0f; // TODO: This is default stamina for melee, but could be set per class or per ability down the road

        // Both modifiers scale baseStamina, not the already reduced cost, so they add up. For
        // example, base 4 with attackStaminaMod 0.25 costs 4 - 1 = 3, and an active
        // tempAttackStaminaMod of 0.25 brings it to 2. Nothing clamps the result, so modifiers
        // summing past 1 give a negative cost.
        float stamina = baseStamina - (this.attackStaminaMod * baseStamina);

        if (this.attackStaminaStatus > 0) {
            stamina = stamina - (this.tempAttackStaminaMod * baseStamina);
        }
        return stamina;
    }

    public float getStaminaRegen(Boolean preview) {

        float stamina = 0.0f;
        // A spirit always gets 0 here, whatever its staminaRegen.
        if (this.spirit) {
            // If spirit, "waiting" doesn't regenerate Stamina - only abilities like "Reflect" do
        } else {
            stamina = this.staminaRegen;

            // A preview skips only the carry-weight penalty. Weakness and the temporary modifier
            // still apply below.
            if (!preview) {
                // Nothing if carrying 90%+ (or over-encumbered)
                // Half if carrying 75%+ but < 90%
                // 0.8x if carrying 50%+ but < 75%
                if (this.carryWeightRatio > 1.0f) {
                    return 0.0f;
                } else if (this.carryWeightRatio >= 0.9f) {
                    return 0.0f;
                } else if (this.carryWeightRatio >= 0.75f) {
                    stamina = stamina * 0.5f;
                } else if (this.carryWeightRatio >= 0.5f) {
                    stamina = stamina * 0.8f;
                }
            }

            if (this.isWeak()) // weak (stammer/stutter)
                stamina = stamina * 0.5f;

            // The temporary modifier is a fraction of the already reduced regen. For example,
            // regen 10 at carry ratio 0.8 gives 5, weakness gives 2.5, and a mod of 0.2 gives 3.0.
            if (this.staminaRegenStatus > 0) { // Temporary Stamina Modifier (maybe for spells/items)
                stamina = stamina + (this.tempStaminaRegenMod * stamina);
            }

            // The clamp keeps a negative temporary modifier from turning regen into a drain, and
            // caps it at 100.
            stamina = MathUtils.clamp((stamina), 0.0f, 100.0f);

            stamina = round(stamina, 1);
        }

        return stamina;
    }

    public float getHealthRegen() {
        float health = this.healthRegen;

        // Unlike stamina regen, the temporary health modifier is a flat amount added to the base.
        // It is not clamped.
        if (this.healthRegenStatus > 0) // Temporary Health Modifier (maybe for spells/items)
            health = health + this.tempHealthRegenMod;

        return health;
    }

    public void resetAllTemporaryStatuses(boolean isStartOfExpedition, boolean isEndofday) {
        Log.i("CharacterStats", "resetAllTemporaryStatuses()");

        Boolean b = false;

        this.poisonStatus = 0;
        this.poisonEffect = 0.0f; // Reset Poison Eating status
        this.tempPoisonResistStatus = 0;
        this.tempPoisonResistMod = 0;

        this.bleedStatus = 0;
        this.bleedEffect = 0.0f; // Reset Bleed Eating status
        this.tempBleedResistStatus = 0;
        this.tempBleedResistMod = 0;

        this.slowStatus = 0;
        this.tempSlowResistStatus = 0;
        this.tempSlowResistMod = 0;
        this.weakStatus = 0;
        this.tempWeakResistStatus = 0;
        this.tempWeakResistMod = 0;
        this.stunStatus = 0;
        this.tempStunResistStatus = 0;
        this.tempStunResistMod = 0;
        this.blindStatus = 0;
        this.tempBlindResistStatus = 0;
        this.tempBlindResistMod = 0;
        this.panicStatus = 0;
        this.tempPanicResistStatus = 0;
        this.tempPanicResistMod = 0;
        this.sleepStatus = 0;
        this.tempSleepResistStatus = 0;
        this.tempSleepResistMod = 0;
        this.confuseStatus = 0;
        this.tempConfuseResistStatus = 0;
        this.tempConfuseResistMod = 0;

        this.tempDiseaseResistStatus = 0;
        this.tempDiseaseResistMod = 0;
        // Disease reduction, curse reduction and light penalty survive this reset while their
        // status is -1. resetExpeditionStatuses clears the first two regardless.
        if (this.tempDiseaseReduceStatus != -1) { // -1 marks a status that is kept
            this.tempDiseaseReduceStatus = 0;
            this.tempDiseaseReduceMod = 0;
        }
        if (this.tempCurseReduceStatus != -1) {
            this.tempCurseReduceStatus = 0;
            this.tempCurseReduceMod = 0;
        }
        if (this.tempLightPenaltyStatus != -1) {
            this.tempLightPenaltyStatus = 0;
            this.tempLightPenaltyMod = 0;
        }
        this.tempCharmResistStatus = 0;
        this.tempCharmResistMod = 0;

        this.tempAllEffectsResistStatus = 0;
        this.tempAllEffectsResistMod = 0; // TODO: This should proabably be reset elsewhere too

        this.silentStatus = 0;
        this.frozen = b;

        this.absorbToWeaponStatus = 0;
        this.tempAbsorbToWeaponMod = 0;

        this.setImmobilizedStatus(b);
        this.charmStatus = 0;
        this.paralyzeStatus = 0;
        this.paralysisImmunityStatus = 0;
        this.markedStatus = 0;
        this.down = b;
        this.tempKnockdownResistStatus = 0;
        this.tempKnockdownResistMod = 0.0f; // TODO: This should proabably be reset elsewhere too

        // Immunities
        this.tempPhysicalResistStatus = 0;
        this.tempPhysicalResistMod = 0;
        this.tempMagicResistStatus = 0;
        this.tempMagicResistMod = 0;
        this.tempPsychicResistStatus = 0;
        this.tempPsychicResistMod = 0;
        this.tempHolyResistStatus = 0;
        this.tempHolyResistMod = 0;
        this.tempNecroticResistStatus = 0;
        this.tempNecroticResistMod = 0;

        // Elemental Resistances
        this.tempFireResistStatus = 0;
        this.tempFireResistMod = 0;
        this.tempIceResistStatus = 0;
        this.tempIceResistMod = 0;
        this.tempShockResistStatus = 0;
        this.tempShockResistMod = 0;
        this.tempElementalResistStatus = 0;
        this.tempElementalResistMod = 0;

        this.tempBonusStatus = 0;
        this.tempPenaltyStatus = 0;

        this.tempInitMod = 0;
        this.initStatus = 0;
        this.tempAvoidTrapMod = 0;
        this.avoidTrapStatus = 0;
        this.tempDetectTrapMod = 0;
        this.detectTrapStatus = 0;
        this.tempDisarmTrapMod = 0;
        this.disarmTrapStatus = 0;
        this.tempMovePtsMod = 0;
        this.movePtsStatus = 0;
        this.tempAccuracyMod = 0;
        this.accuracyStatus = 0;
        this.tempStaminaRegenMod = 0;
        this.staminaRegenStatus = 0;
        this.tempHealthRegenMod = 0;
        this.healthRegenStatus = 0;
        this.tempDefenseMod = 0;
        this.defenseStatus = 0;
        this.tempRangedDefenseMod = 0;
        this.rangedDefenseStatus = 0;
        this.tempMeleeDefenseMod = 0;
        this.meleeDefenseStatus = 0;
        this.tempDamageMod = 0;
        this.damageStatus = 0;
        this.tempCriticalMod = 0;
        this.criticalStatus = 0;
        this.tempRawDamageMod = 0;
        this.rawDamageStatus = 0;
        this.tempRawDamagePreventMod = 0;
        this.rawDamagePreventStatus = 0;

        this.tempWalkStaminaMod = 0;
        this.walkStaminaStatus = 0;

        // Very Temp Stats
        this.tempWalkBeyondLimitStaminaMod = 0;
        this.walkBeyondLimitStaminaStatus = 0;
        this.tempExtraDefendStaminaMod = 0;
        this.extraDefendStaminaStatus = 0;
        this.tempAttackStaminaMod = 0;
        this.attackStaminaStatus = 0;
        this.tempAbilityStaminaMod = 0;

        this.abilityStaminaStatus = 0;
        this.tempNightVision = 0;
        this.nightVisionStatus = 0;
        this.tempShadow = 0;
        this.shadowStatus = 0;

        this.initCB = b;
        this.movePtsCB = b;
        this.accuracyCB = b;
        this.staminaRegenCB = b;
        this.healthRegenCB = b;
        this.defenseCB = b;
        this.damageCB = b;
        this.criticalCB = b;
        this.rawDamageCB = b;
        this.rawDamagePreventCB = b;
        this.walkStaminaCB = b;
        this.walkBeyondLimitStaminaCB = b;
        this.extraDefendStaminaCB = b;
        this.attackStaminaCB = b;
        this.abilityStaminaCB = b;
        this.nightVisionCB = b;
        this.shadowCB = b;

        this.isDefending = b;
        this.wasDefending = b;
        this.usedOpportunity = b;
        this.exhaustedStatus = 0;
        this.flanked = 0;
        this.hasAttacked = b;
        this.wasAttacked = b;
        this.wasPreviouslyAttacked = b;
        this.wasPushedBack = b;
        this.wasPreviouslyPushedBack = b; // Needed here as well as Monsters can get "pushed back" (Note: This is the ONLY reset function a monster's wasPushedback should go through)

        // Attacks and extra ability uses are refilled to their per-turn maximums.
        this.numAttacksLeft = this.numMeleeAttacks;
        this.numExtraAbilityUsesLeft = this.extraAbilityUses;
        this.tookFireDamage = b;
        this.tookIceDamage = b;
        this.tookShockDamage = b;
        this.didResurgenceCheck = b;
        this.movePts = 0; // Used by board monsters only
        this.wasHit = b;
        // The disarmed flag and spot clear only at end of day, with -1 meaning no spot.
        if (isEndofday) {
            this.wasDisarmed = b;
            this.disarmedSpotX = -1;
            this.disarmedSpotY = -1;
        }

        this.counterStatus = 0;
        this.counterAcc = 0.0f;
        this.counterDmg = 0.0f;
        this.counterAbilityId = "";
        this.specialCounter = -1; // -1 because monster board monster reset (because they only have turn boundaries)

        this.levitateStatus = 0;
        this.waterWalkStatus = 0;
        this.invisibleStatus = 0;
        this.invulnerableStatus = 0;
        this.cantAttackStatus = 0;
        this.bigStatus = 0;
        this.displacementMode = b;
        this.displacementX = 0;
        this.displacementY = 0;
        this.aggressionStatus = 0;
        this.blurStatus = 0;
        this.mirrorStatus = 0;
        this.numMirrors = 0;
        // The displacement threshold returns to 2.0, not 0.
        this.displacementLightThreshold = 2.0f;
        this.tempRevealWhenAttack = b;
        this.tempRevealWhenLightExceeds = 0;
        this.invisibleMoveGround = "";

        // Fully recharge all abilities at the end of the day
        for(AbilityPointer ability : abilityIds) {
            // End of day resets every cooldown outright. Otherwise the counter mode is shifted,
            // which depends on whether an expedition is starting.
            if (isEndofday)
                ability.resetCooldownCounter();
            else
                ability.shiftCooldownCounterMode(isStartOfExpedition);

            ability.resetCombatUseIt(); // Reset whether you have used the ability or not in a battle (used in Countering only for now)
        }
    }

    public void resetExpeditionStatuses() {
        // If Expedition specific spells wear off when returning to town
        this.tempDiseaseReduceStatus = 0;
        this.tempDiseaseReduceMod = 0;
        this.tempCurseReduceStatus = 0;
        this.tempCurseReduceMod = 0;
    }

    public void resetTempStatsForTurn(int round) {
        Boolean b = false;

        this.flanked = 0; // TODO: Old GLData may need to change this...
        // A marked character starts each turn already flanked once, unless immune to flanking.
        if (this.isMarked() && !this.flankImmunity) {
            this.flanked++;
        }
        this.hasAttacked = b;
        this.allowReload = b;
        this.numAttacksLeft = this.numMeleeAttacks;
        this.numExtraAbilityUsesLeft = this.extraAbilityUses;
        // Copy before clearing. Reversing these two lines would always record false as the
        // previous turn's attack.
        this.wasPreviouslyAttacked = this.wasAttacked;
        this.wasAttacked = b;
        // Same ordering rule as the attack flags.
        this.wasPreviouslyPushedBack = this.wasPushedBack;
        this.wasPushedBack = b;
        this.movePts = 0; // Used by board monsters only

        // Decrement Ability Cooldown Status
        for(AbilityPointer ability : abilityIds) {
            // The round number goes to each ability so that its cooldown is counted per round.
            ability.decrementCooldown(round);
        }
    }

    public void resetTempStatsForExpedition() {

        // Reset each ability's "already used" status
        for (AbilityPointer abilityId : abilityIds)
            abilityId.resetUseIt();


    }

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
	
	public boolean canDualWield(){
		// Rogues can always dual wield, whatever the canDualWield field holds.
		if(this.classType == classTypes.ROGUE) return true;
		return this.canDualWield;
	}
	public void resetExhaustedStatus(){
		exhaustedStatus = 0;		
	}

	public void setExhaustedStatus(int newExhaustedType){
		// Values are kept within 0..8. noExhausted overrides any value with 0.
		exhaustedStatus = MathUtils.clamp(newExhaustedType,0,8);
		if(noExhausted) exhaustedStatus = 0;
	}
	
	public Boolean canMove(){		
		// Used points are compared against max plus half, so the stamina-paid half also has to be
		// spent before movement stops.
		if(getMoveStaminaLimit() <= 0) return false; //can't stagger (the second half of normal movepoints are to reduce stamina) any more this round...
		if(carryWeight > getMaxCarryWeight()) return false; //weight limit exceeded.
		if(isImmobile())return false;
		if(isFrozen()) return false;
		if(isParalyzed()) return false;
		if(isSleeping()) return false;
		if(isStunned()) return false;
		if(isDown()) return false; //can't move. Even if they do have movement points left.		
		return true;
	}

	public Boolean isAware(){		
		if(isFrozen()) return false;
		if(isParalyzed()) return false;
		if(isConfused()) return false;
		if(isPanicked()) return false;
		if(isSleeping()) return false;
		if(isStunned()) return false;
		//Down characters are still aware of their surroundings.
		return true;
	}
	
	public void setCantMove(){
		Log.i("CharacterStats", "set can't move");
		// Sets used points to max plus half. That leaves no stamina movement, so canMove returns
		// false until movePts is lowered.
		movePts = getMaxMovePts() + Math.round(getMaxMovePts()*.5f);
	}
	
	/**
	 * Exhaustion caps the result at 1, otherwise at 20. Example: base 10 with the status mod at .5
	 * gives 15; slowed, that becomes 7.
	 */
	public int getMaxMovePts(){
		int moveCap = isExhausted() ? 1 : 20;
		int maxMove = maxMovePts;
		if(movePtsStatus > 0) maxMove = (int)(maxMove + tempMovePtsMod*maxMove);
		if(isSlowed()) maxMove = (int)(maxMove*.5f);
		return MathUtils.clamp(maxMove, 0, moveCap);
	}
	
	//movement points still usable this round within the first half of the normal move points
	public int getMoveBraceLimit(){
		int halfMove = Math.round(getMaxMovePts()*.5f);
		return MathUtils.clamp(halfMove - movePts, 0, halfMove);
	}
	
	//movement points still usable this round on top of the normal ones, paid for with stamina
	public int getMoveStaminaLimit(){
		int maxMove = getMaxMovePts();
		int halfMove = Math.round(maxMove*.5f);
		return MathUtils.clamp(maxMove + halfMove - movePts, 0, halfMove);
	}
	
	public int getMovePtsLeft(){
		if(!canMove()) return 0;
		return MathUtils.clamp(getMaxMovePts()-movePts, 0, getMaxMovePts());
	}
	
	public Boolean moveUsingStamina(){
		// Any point used beyond the normal maximum is paid with stamina.
		if(movePts > getMaxMovePts()) return true;
		return false;
	}

	public Boolean getIfCanDefend(){
		if(isImmobile() || isStunned() || isSleeping() || isFrozen() || isParalyzed() || isDown()) return false;
		// Defending requires having used no more than half the move points and not having
		// attacked, delayed or been forced to move. Spirits never defend.
		if(movePts <= Math.round(getMaxMovePts()*.5f) && !hasAttacked && !spirit && !usedDelay && !mustMove) return true; 
		return false;
	}
	
	public Boolean canTakePhysicalDamage(){
		if(getPhysicalResist() >= 1f) return false;
		return true;
	}
	
	public Boolean canOpportunityAttack(){
		if(isFrozen() || isParalyzed() || isSleeping() || isStunned() || isDown() || cantAttack()) return false;
		if(!usedOpportunity && !isExhausted()) return true;
		return false;
	}
	
	public void setOpportunityAttack(Boolean b){
		usedOpportunity = b;
	}
	
	public Boolean canUseAbility(){
		if(isFrozen() || isParalyzed() || isSleeping() || isStunned() || isDown() || cantAttack()) return false;
		if(!hasAttacked || (numExtraAbilityUsesLeft > 0)) return true;
		return false;
	}
	
	public Boolean canDoAnyTypeOfAttack(){
		if(canMeleeAttack() || canRangedAttack() || canUseAbility()) return true;
			return false;
	}

	public Boolean cantAttack(){
		return cantAttackStatus > 0;
	}

	public Boolean canMeleeAttack(){
		if(isFrozen() || isParalyzed() || isImmobile() ||  isSleeping() || isStunned() || isDown() || cantAttack()) return false;
		if(numAttacksLeft > 0 && !isExhausted()) return true;
		return false;
	}

	public Boolean canRangedAttack(){
		if(isFrozen() || isParalyzed() || isSleeping() || isStunned() || isDown() || cantAttack()) return false;
		if(numAttacksLeft > 0 && !isExhausted()) return true;
		return false;
	}

	public Boolean isDefending(){
		// A countering character counts as defending even if isDefending is false.
		return isDefending || isCountering();
	}
	public Boolean wasDefending(){
		return wasDefending;
	}

	public void setDefending(Boolean isDefending){
		Log.i("CharacterStats", "isDefending for "+getCharacterName() + " set to "+isDefending);
		// wasDefending only ever latches to true here. Only setWasDefending clears it.
		if(isDefending) wasDefending = true;
		this.isDefending = isDefending;
	}

	public void setWasDefending(Boolean wasDefending){
		Log.i("CharacterStats", "wasDefending for "+getCharacterName() + " set to "+wasDefending);
		this.wasDefending = wasDefending;
	}
	
	public Boolean hasTemporaryNegativeCurableAffliction(Library library){
		for(String sk: this.getSkills()){
			Skill s = library.getSkillFromLibrary(sk);
			// Only temporary bad skills that are neither diseases, injuries nor preventing ones
			// count.
			if(s.temporary && !s.isDisease() && !s.isInjury() && s.bad && !s.prevents){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An ability ends all remaining weapon attacks. numExtraAbilityUsesLeft can go below zero, and
	 * after that only hasAttacked decides further use.
	 */
	public void useAnAbility(){
		hasAttacked = true;
		numExtraAbilityUsesLeft--;
		numAttacksLeft = 0;
	}
	
	public void useAnAttack(){
		hasAttacked = true;
		numAttacksLeft--;
	}
	
	public void useAllAttacks(){
		hasAttacked = true;
		numAttacksLeft = 0;
		numExtraAbilityUsesLeft = 0;
	}
	
	public Boolean hasAttacked(){
		return hasAttacked;
	}

	public Boolean conservesStamina(){
		if(spirit) return false;
		return true;
	}

	//accuracy penalty from the shield size, reduced by the shield accuracy level
	public int getShieldAccuracyPenalty(Weapon shield){
		if(shield==null) return 0;
		// Each shield accuracy level removes a quarter of the size penalty. Size penalty 2 gives
		// 20, level 1 gives 15, and level 4 removes it.
		return (int)((shield.shieldSizePenalty()*10)*(1-(shieldAccLevel*.25f)));
	}

	/**
	 * Limit health drops by the raw amount first, then health is clamped between maxValue and the
	 * new limit. With maxHealth 100 and healthLimiter 0, the limit stays within 5..100. Spirits
	 * take the damage as stamina instead.
	 */
	public void reduceHealth(float reduction, float rawReduction, HistoryLogObject hl, Boolean affectsMorale, Boolean spiritual){
		if(!spirit){
			float oldHealth = health;
			float maxValue = -1f;
			//with final hit to kill, a character above zero health first goes down at 0 and only a further hit kills
			float downLimit = oldHealth <= 0f ? -1f : 0f;
			if(!(Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FINAL_HIT_TO_KILL)) downLimit = -1f;
			boolean autoKill = ScreenManager.getInstance().getLibrary().AUTO_KILL && ScreenManager.getInstance().getLibrary().BETA_RELEASE && ScreenManager.getInstance().getLibrary().ALLOW_WORLD_RECREATE;
			// When autoKill is on, maxValue keeps -1 regardless of the setting, so a single hit
			// can drop health below 0.
			if(!autoKill) maxValue = downLimit;
			float oldLimitHealth = limitHealth;
			float newLimitHealth = 0;	
			float limitHealthFloor = ((healthLimiter+1) * maxHealth)*.05f; //Limit health never goes below 5% of the (modified) max health

			newLimitHealth = MathUtils.clamp(limitHealth-rawReduction, limitHealthFloor, maxHealth * (healthLimiter+1));
			limitHealth = newLimitHealth;
			// Positive reduction with no raw part returns here whenever health is at or below the
			// limit. Health, percentages and morale are then left untouched.
			if(reduction>0f && health<=limitHealth && rawReduction == 0) return; //no damage goes past the limit
			// Healing with no raw part does nothing to a character at or below the floor.
			if(reduction<0f && health<=maxValue && rawReduction == 0) return;
			if(reduction>0f){ //combat damage
				if(health<limitHealth) Log.i("CharacterStats", "("+getCharacterName()+") Health at "+health+"/"+oldLimitHealth+ " (max "+maxHealth*(healthLimiter+1)+") reduced by " + reduction+"/"+rawReduction+ " (lowLimit="+maxValue+")", ScreenManager.getInstance().getLibrary().COMBAT_LOGGING);
			} else {
				if(newLimitHealth != maxHealth*(healthLimiter+1) || health != newLimitHealth){
					String message = "("+getCharacterName()+") Health at "+health+"/"+oldLimitHealth+ " (max "+maxHealth*(healthLimiter+1)+") increased by " + reduction+"/"+rawReduction;
					Log.i("CharacterStats", message, ScreenManager.getInstance().getLibrary().COMBAT_LOGGING);
					if(ScreenManager.getInstance().getLibrary().DRAW_DEBUG)
						addToHistoryLog(hl, message);
				}
			}
			this.health = MathUtils.clamp(health - reduction, maxValue, limitHealth);
			// A positive remainder under 0.1 counts as 0, so a sliver of health does not keep the
			// character above zero.
			if(this.health > 0 && this.health < .1f){
				this.health = 0f;
			}
			// Second Chance works once. Any negative result is lifted to 0, and usedAutoRevive
			// blocks later uses.
			if(this.health<0 && autoRevive && !this.usedAutoRevive){
				health=0;
				hl.add("Second Chance kicks in for "+this.getCharacterName()+" and saves "+this.getGenderHimHer()+" from dying.");
				Log.i("CharacterStats", "Second Chance kicked in", ScreenManager.getInstance().getLibrary().COMBAT_LOGGING);
				this.usedAutoRevive=true;
			}
			if(usesMorale && affectsMorale){
				if(reduction > 0) this.addToMorale(-.05f, ((ScreenManager.getInstance().getCharacterList().getMainPlayer()).stats.moraleMod));
				else if(reduction < 0) this.addToMorale(.05f, ((ScreenManager.getInstance().getCharacterList().getMainPlayer()).stats.moraleMod));
			}
			
			healthPct = 0f;
			// Guards against dividing by zero. With maxHealth 0, healthPct stays 0 and
			// limitHealthPct keeps its previous value.
			if(this.maxHealth != 0){
				this.healthPct = MathUtils.clamp(health/this.maxHealth, 0, 1);
				this.limitHealthPct = MathUtils.clamp(limitHealth/this.maxHealth, 0, 1);
			}

			Log.i("CharacterStats", "reduceHealth(reduction="+reduction+", raw "+rawReduction+")" +" - health changed from "+oldHealth+" to "+health+" health%="+healthPct+ " limitHealth%="+limitHealthPct);
		} else{
			Log.i("CharacterStats", "creature is spirit - taking stamina dmg, spiritual="+spiritual, ScreenManager.getInstance().getLibrary().COMBAT_LOGGING);
			if(spiritual){
				// Spiritual damage against a spirit counts triple on both the normal and the raw
				// part.
				this.reduceStamina(reduction*3, rawReduction*3);
			} else {
				this.reduceStamina(reduction, rawReduction);
			}
		}
	}

	/**
	 * Returns how far stamina actually moved, not the requested amount. Stamina is clamped to
	 * 0..limitStamina.
	 */
	public float reduceStamina(float reduction, float rr){
		float newLimitStamina = 0;
		float limitStaminaMinimum = 3f;
		// Floor is the larger of 3 and the truncated 5% of max. Max 100 gives 5, and max 40 gives
		// 2, which is raised to 3.
		float limitStaminaFloor = (int)(maxStamina*.05f); //Limit stamina never goes below 5% of max stamina or 3, whichever is higher.
		if(limitStaminaFloor<limitStaminaMinimum){
			limitStaminaFloor = limitStaminaMinimum;
		}
		newLimitStamina = MathUtils.clamp((limitStamina-rr), limitStaminaFloor, maxStamina * (staminaLimiter+1));
		limitStamina = newLimitStamina;
		float oldStamina = stamina;
		float actualReduct = reduction;
		if(oldStamina - reduction> limitStamina) actualReduct = limitStamina - oldStamina;
		if((oldStamina - reduction) < 0f) actualReduct = oldStamina;
		stamina = MathUtils.clamp(oldStamina - reduction, 0, limitStamina);
		// Reaching 0 stamina sets exhaustion only if none is active and noExhausted is off. An
		// existing status is not overwritten.
		if(stamina == 0 && exhaustedStatus == 0 && !this.noExhausted) exhaustedStatus = 2;
		staminaPct = 0f;
		if(maxStamina != 0) staminaPct = MathUtils.clamp(stamina/maxStamina, 0, 1);
		if(maxStamina != 0) limitStaminaPct = MathUtils.clamp(limitStamina/maxStamina, 0, 1);
		return actualReduct;
	}
	
	public float getInitiative(){
		return round(MathUtils.clamp(initiative, 0, 100), 1);
	}

	/**
	 * Order matters. The zeroing step wipes earlier bonuses, and the later multipliers keep a zero
	 * at zero. Surprise quadruples the value before the final clamp to 100.
	 */
	public float getModifiedInititive(){
		float i = getInitiative();
		if(initStatus>0) i += i* tempInitMod;
		if(isSlowed()) i=i*.5f;
		if(hidden || isInvisible() || displacementMode) i=i*1.5f;
		if(isSleeping() || isStunned() || isFrozen() || isParalyzed() || isDown() || isExhausted()) i=0; //no initiative
		if(isPoisoned()) i=i*.66f;
		// Below half stamina the value shrinks proportionally. At 25% stamina it loses 25%.
		if(getStaminaPercent() < .5f  && !spirit) i += ((getStaminaPercent()-.5f)*i);
		if(isInvisible()) i = i*1.5f;
		if(surpriseBonus) i=i*4;
		if(isCountering()) i = i*(.25f);
		return round(MathUtils.clamp(i, 0, 100), 1);
	}

	//restores the movement, stamina and health values that were loaded
	public void reloadBaseStats(){
		movePts = loadedMovePts;
		maxMovePts = loadedMaxMovePts;
		maxStamina = loadedMaxStamina;
		limitStamina = loadedLimitStamina;
		stamina = loadedStamina;
		maxHealth = loadedMaxHealth;
		limitHealth = loadedLimitHealth;
		health = loadedHealth;
		healthPct = 0f;
		if(maxHealth != 0){
			healthPct = MathUtils.clamp(health/maxHealth, 0, 1);
			limitHealthPct = MathUtils.clamp(limitHealth/maxHealth, 0, 1);
		}
		staminaPct = 0f;
		if(maxStamina != 0){
			staminaPct = MathUtils.clamp(stamina/maxStamina, 0, 1);
			limitStaminaPct = MathUtils.clamp(limitStamina/maxStamina, 0, 1);
		}
	}
	
	public float getRandomStaminaDamageSpell(Ability a, int selectMode){
		float minD = getMinStaminaDamageSpell(a, selectMode);
		float maxD = getMaxStaminaDamageSpell(a, selectMode);
		// Adds a random share of the spread to the minimum and rounds the result. The value stays
		// between min and max, inclusive after rounding.
		return Math.round(minD + MathUtils.random(maxD-minD));
	}

	public float getMinStaminaDamageSpell(Ability a, int selectMode){
		float minDamage = a.getBaseSPDmg(selectMode);
		// Intelligence 8 is neutral, and each point shifts magic damage by 5%. Intelligence 12
		// gives x1.2.
		if(a.magic) minDamage *= (1f+((intelligence-8)*.05f)); 
		if(a.magic && spellDamageMod != 0) minDamage *= 1f+spellDamageMod;
		if(a.holy && holyDamageMod != 0) minDamage *= 1f+holyDamageMod;
		if(a.flask && flaskDamageMod != 0) minDamage *= 1f+flaskDamageMod;
		if(a.psychic && psychicDamageMod != 0) minDamage *= 1f+psychicDamageMod;
		// Same low-stamina scaling as initiative. At 30% stamina, damage drops by 20%.
		if(getStaminaPercent() < .5f  && !spirit) minDamage += ((getStaminaPercent()-.5f)*minDamage);
		return minDamage;
	}

	public float getMaxStaminaDamageSpell(Ability a, int selectMode){
		float maxDamage = a.getMaxSPDmg(selectMode);
		if(a.magic) maxDamage *= (1f+((intelligence-8)*.05f)); 
		if(a.magic && spellDamageMod != 0) maxDamage *= 1f+spellDamageMod;
		if(a.holy && holyDamageMod != 0) maxDamage *= 1f+holyDamageMod;
		if(a.flask && flaskDamageMod != 0) maxDamage *= 1f+flaskDamageMod;
		if(a.psychic && psychicDamageMod != 0) maxDamage *= 1f+psychicDamageMod;
		if(getStaminaPercent() < .5f  && !spirit) maxDamage += ((getStaminaPercent()-.5f)*maxDamage);
		return maxDamage; 
	}

	public float getRandomMeleeDamageSpell(Ability a, int selectMode){
		float minD = getMinMeleeDamageSpell(a, selectMode);
		float maxD = getMaxMeleeDamageSpell(a, selectMode);
		return Math.round(minD + MathUtils.random(maxD-minD));
	}

	public float getMinMeleeDamageSpell(Ability a, int selectMode){
		float minDamage = a.getBaseDmg(selectMode);
		return minDamage;
	}
	
	public float getMaxMeleeDamageSpell(Ability a, int selectMode){
		float maxDamage = a.getMaxDmg(selectMode); 
		return maxDamage;
	}

	public float getRandomMeleeDamage(Weapon w, Boolean whenRanged){
		float minDamage = 0;
		float maxDamage = 0;
		if(whenRanged && !w.meleeDamageWhenRanged()){
			minDamage=0f;
			maxDamage=0f;
		} else {
			minDamage = getMinMeleeDamage(w);
			maxDamage = getMaxMeleeDamage(w);
		}
		
		return Math.round(minDamage + MathUtils.random(maxDamage-minDamage));
	} 	

	public float getMinMeleeDamage(Weapon w){
		if(w==null) return 0;
		float minDamage = w.getBaseDmg(); 
		Boolean atLeastOne = minDamage >= 1f;
		if(minDamage <= 0f && atLeastOne) minDamage = 1f;
		return minDamage < 0f ? 0f : minDamage;
	}
	
	public float getMaxMeleeDamage(Weapon w){
		if(w==null) return 0;
		float maxDamage = w.getMaxDmg(); 
		return maxDamage < 0f ? 0f : maxDamage;
	}
	
	public String getMeleeDamageRangeSpell(Ability a, int selectMode ){
		float minDmg = getMinMeleeDamageSpell(a, selectMode);
		float maxDmg = getMaxMeleeDamageSpell(a, selectMode);
		return String.valueOf((int)minDmg)+"-"+String.valueOf((int)maxDmg);
	}
	
	public String getMeleeDamageRange(Weapon w, Boolean whenRanged){
		float minDmg = 0;
		float maxDmg = 0;
		if(whenRanged && !w.meleeDamageWhenRanged()){
			minDmg=0f;
			maxDmg=0f;
		} else {
			minDmg = getMinMeleeDamage(w);
			maxDmg = getMaxMeleeDamage(w);
		}
		
		return String.valueOf((int)minDmg)+"-"+String.valueOf((int)maxDmg);
	}
	
	public String getMeleeDamageRangeDualWield(Weapon w, Weapon offhand){
		// The offhand adds half its damage. Main 4-8 with offhand 2-6 shows as 5-11.
		float minDmg = getMinMeleeDamage(w) + .5f*getMinMeleeDamage(offhand);
		float maxDmg = getMaxMeleeDamage(w) + .5f*getMaxMeleeDamage(offhand);
		
		return String.valueOf((int)minDmg)+"-"+String.valueOf((int)maxDmg);
	}

	/**
	 * ranged and dualWield are boxed and get unboxed when reached, so passing null throws
	 * NullPointerException. The difficulty setting must be an Integer, or the cast fails.
	 */
	public float getDamageMod(Ability ability, Weapon weapon, Boolean ranged, Boolean dualWield, final Weapon shield1H)
	{
        Boolean humanCharacter = (beingType == Monster.monsterTypes.HUMAN);
        //  Only non-human beings scale with the game difficulty
        float diffMod = 1;
        if (!humanCharacter)
        {
            int gameDif = (Integer) ScreenManager.getInstance()
                                                 .getSetting(GameSettings.settingNames.DIFFICULTY);
            // Difficulty 2 is neutral, and each step away moves the factor by 5%: difficulty 4
            // gives 1.10 and difficulty 0 gives 0.90. The factor is applied only on the
            // natural-weapon return below.
            diffMod = 1 + ((gameDif - 2) * 0.05f );
        }

		float damage = 0;
		float strengthMod = 0;
		float loreMod = 0;
		if (null != ability)
		{

			if (ability.melee)
			{

				if (strength > 8)
				{
					// Strength 8 is the baseline, and each point above it adds 5%: strength 12
					// gives 0.2.
					strengthMod += ((float)(strength - 8) * .05f);
				}
				if (0 != damageMod)
				{
					strengthMod += damageMod;
				}
				damage += strengthMod;
			}

			if (ability.weaponDmg && dualWield && !ranged)
			{
				//  Weapon ability used while dual wielding in melee
				damage += dualDamageMod;
			}
			if(ability.shieldSizeMod != 0 && shield1H != null)
            {
                // The bonus scales with the shield's size index and is added only when a
                // one-handed shield is passed.
                damage += (ability.shieldSizeMod * shield1H.shieldSizeIndex());
            }
            if(ability.dmgBonus != 0)
            {
                damage += ability.dmgBonus;
            }

            if (ability.magic)
			{
				damage += spellDamageMod;
				if (intelligence > 8)
				{
					damage += (float)(intelligence - 8) * 0.05f;
				}
			}

			if (ability.holy)
			{
				damage += holyDamageMod;
				if (charisma > 8)
				{
					damage += (float)(charisma - 8) * 0.05f;
				}
                if(ability.weaponDmg && weapon != null)
                {
                    damage += weapon.getHolyDmgBonus();
                }
            }

			if (ability.psychic)
			{
				damage += psychicDamageMod;
				if (fortitude > 8)
				{
					damage += (float)(fortitude - 8) * 0.05f;
				}
			}

			if (ability.flask)
			{
				damage += flaskDamageMod;
			}

			if (ranged && 0 != rangedDamageMod)
			{
				damage += rangedDamageMod;
			}

		}
		else if (ranged)
		{
			if (0 != rangedDamageMod)
			{
				damage += rangedDamageMod;
			}
		}
		else
		{
			// Both arms end up with the strength bonus plus damageMod. Dual wield then adds
			// dualDamageMod.
			if (0 != damageMod)
			{
				if (strength > 8)
				{
					strengthMod += ((float)(strength - 8) * .05f);
				}
				if (0 != damageMod)
				{
					strengthMod += damageMod;
				}
				damage += strengthMod;
			}
			else
			{
				if (strength > 8)
				{
					strengthMod += ((float)(strength - 8) * .05f);
				}
				damage += strengthMod;
			}
			if (dualWield)
			{
				damage += dualDamageMod;
			}
		}

		if (null != weapon)
		{
			int weaponLevel = 0;
			switch (weapon.weaponType)
			{
				case ONE_HANDED_SWORD: weaponLevel = oneHandedSwordLevel; break;
				case ONE_HANDED_AXE: weaponLevel = oneHandedAxeLevel; break;
				case ONE_HANDED_HAMMER: weaponLevel = oneHandedHammerLevel; break;
				case TWO_HANDED_SWORD: weaponLevel = twoHandedSwordLevel; break;
				case TWO_HANDED_AXE: weaponLevel = twoHandedAxeLevel; break;
				case TWO_HANDED_HAMMER: weaponLevel = twoHandedHammerLevel; break;
				case MACE: weaponLevel = maceLevel; break;
				case TWO_HANDED_MACE: weaponLevel = twoHandedMacelevel; break;
				case CLUB: weaponLevel = clubLevel; break;
				case DAGGER: weaponLevel = daggerLevel; break;
				case POLEARM: weaponLevel = polearmLevel; break;
				case SPEAR: weaponLevel = spearLevel; break;
				case STAFF: weaponLevel = staffLevel; break;
				case WAND: weaponLevel = wandLevel; break;
                case BOW: weaponLevel = bowLevel; break;
				case CROSSBOW: weaponLevel = crossbowLevel; break;
				case SLINGSHOT: weaponLevel = slingshotLevel; break;
				case BLUNT:
                case SPIKE:
				case CLAW:
                    //  Natural weapons scale with the being's level and the difficulty
                    weaponLevel = level;
                    // Returns early, so loreMod is not added for natural weapons. For example,
                    // level 6 at difficulty 4 gives (5 * 0.1) * 1.10 = 0.55. Level 1 adds nothing,
                    // and level 0 subtracts.
                    return damage + ((0) + (weaponLevel - 1) * .1f) * diffMod;


				default:
					weaponLevel = 0;
			}
			// Each skill level adds 0.1, so level 3 adds 0.3.
			loreMod = 0 + (weaponLevel * .1f);
		}
		damage = damage + loreMod;
		return damage;
	}

    public String getDamageModDetails(Weapon weapon, Boolean ranged, Boolean dualWield)
    {
        // Non-humans get an empty breakdown.
        Boolean humanCharacter = (beingType == Monster.monsterTypes.HUMAN);
        if(!humanCharacter)
        {
           return "";
        }
        String modDetails = "";
        if(ranged)
        {
            if(0 != rangedDamageMod)
            {
                // Fractions are shown as whole percentages, with the cast truncating toward zero.
                String typeMod = getValueWithPlusMinus( ((int)(rangedDamageMod*100)));
                modDetails  += typeMod + "%[ranged_damage_icon]";
            }
        }
        else
        {
            if (strength > 8)
            {
                String typeMod = getValueWithPlusMinus( ((int)(((float)(strength - 8) * .05f)*100)));
                modDetails  += typeMod + "%[str_icon]";
            }
            if (0 != damageMod)
            {
                String typeMod = getValueWithPlusMinus( ((int)(damageMod*100)));
                modDetails  += typeMod + "%[boost_icon]";
            }
            if (dualWield && 0 != dualDamageMod)
            {
                String typeMod = getValueWithPlusMinus( ((int)((dualDamageMod)*100)));
                modDetails  += typeMod + "%[dual_wield_damage_icon]";
            }
        }

        float loreMod = 0;
        if (null != weapon)
        {
            int weaponLevel = 0;
            switch (weapon.weaponType)
            {
                case ONE_HANDED_SWORD: weaponLevel = oneHandedSwordLevel; break;
                case ONE_HANDED_AXE: weaponLevel = oneHandedAxeLevel; break;
                case ONE_HANDED_HAMMER: weaponLevel = oneHandedHammerLevel; break;
                case TWO_HANDED_SWORD: weaponLevel = twoHandedSwordLevel; break;
                case TWO_HANDED_AXE: weaponLevel = twoHandedAxeLevel; break;
                case TWO_HANDED_HAMMER: weaponLevel = twoHandedHammerLevel; break;
                case MACE: weaponLevel = maceLevel; break;
                case TWO_HANDED_MACE: weaponLevel = twoHandedMacelevel; break;
                case CLUB: weaponLevel = clubLevel; break;
                case DAGGER: weaponLevel = daggerLevel; break;
                case POLEARM: weaponLevel = polearmLevel; break;
                case SPEAR: weaponLevel = spearLevel; break;
                case STAFF: weaponLevel = staffLevel; break;
                case WAND: weaponLevel = wandLevel; break;
                case BOW: weaponLevel = bowLevel; break;
                case CROSSBOW: weaponLevel = crossbowLevel; break;
                case SLINGSHOT: weaponLevel = slingshotLevel; break;
                case BLUNT:
                case SPIKE:
                case CLAW:
                    weaponLevel = level;
                    break;

                default:
                    weaponLevel = 0;
            }
            loreMod = 0 + (weaponLevel * .1f);
        }

        if(loreMod != 0) {
            String typeMod = getValueWithPlusMinus( ((int)(loreMod * 100)));
            modDetails += (typeMod + "%[skills_icon]");
        }
        return modDetails;
    }

    public String getValueWithPlusMinus(int modValue)
    {
        String typeMod = "";
        // Zero is shown as "0" with no sign, and negatives keep their minus.
        if(modValue> 0)
        {
            typeMod = "+" + modValue;
        }
        else
        {
            typeMod = "" + modValue;
        }
        return typeMod;
    }

    /**
     * Sums every equipped piece, and an empty map gives 0.
     */
    public float getArmorDefenseMod(HashMap<String, Armor> equippedArmor)
	{
		float defMod = 0;
		for (final Armor armor : equippedArmor.values())
		{
			defMod += armor.getDefenseMod();
		}
		return defMod;
	}

	public float getArmorAccuracyMod(HashMap<String, Armor> equippedArmor)
	{
		float defMod = 0;
		for (final Armor armor : equippedArmor.values())
		{
			defMod += armor.getAccuracyMod();
		}
		return defMod;
	}
    public String getAccuracyDisplay(Weapon weapon, Boolean dualWield, Boolean useMeleeIcon)
    {
        Boolean specialFeatureDisplayed = false;
        // A null weapon yields an empty string.
        if (null == weapon) return "";

        Boolean humanCharacter = (beingType == Monster.monsterTypes.HUMAN);
        //  Different play modes give humans and creatures different accuracy
        int gameDif = (Integer) ScreenManager.getInstance()
                .getSetting(GameSettings.settingNames.DIFFICULTY);

        boolean generateLevelsBasedAccuracy = !humanCharacter;

        float weaponAcc = weapon.getAccuracy(humanCharacter);
        if (generateLevelsBasedAccuracy)
        {
            // Level-based base accuracy for non-humans. Level 5 at difficulty 2 gives 4 * 0.05 *
            // 60 = 12, plus 20, for 32. At difficulty 4 the 12 is scaled by 1.3 to 15.6, truncated
            // to 15, for 35.
            int baseAccuracy = (int)((level - 1) * .05f * 60 * (((gameDif - 2) * 0.15f) + 1.0f));

            baseAccuracy += 20;

            //  Adjust accuracy for characters above level 15
            float highLevelAccuracyMod = 1.0f;
            if (level > 15)
            {
                // Applies only from level 16 up. Level 16 gives (2 * 0.075) + 1 = 1.15, while
                // level 15 stays at 1.0.
                highLevelAccuracyMod = ((float)(level - 14) * 0.075f) + 1.0f;
            }

            weaponAcc = (weaponAcc + baseAccuracy) * highLevelAccuracyMod;
        }

        weaponAcc += (weapon.getAccuracyBonus() + weapon.tempAccuracyMod);

        //  Display string
        String accuracy = ((int)weaponAcc) + "";
        if (weapon.isRangedWeapon() && !useMeleeIcon)
        {
            accuracy += "[ranged_icon]";
        }
        else
        {
            accuracy += "[melee_icon]";
        }

        String logStr = "Base " + weaponAcc;
        float skillLevel = 0;
        switch (weapon.weaponType)
        {
            case ONE_HANDED_SWORD: skillLevel = oneHandedSwordLevel; break;
            case ONE_HANDED_AXE: skillLevel = oneHandedAxeLevel; break;
            case ONE_HANDED_HAMMER: skillLevel = oneHandedHammerLevel; break;
            case TWO_HANDED_SWORD: skillLevel = twoHandedSwordLevel; break;
            case TWO_HANDED_AXE: skillLevel = twoHandedAxeLevel; break;
            case TWO_HANDED_HAMMER: skillLevel = twoHandedHammerLevel; break;
            case MACE: skillLevel = maceLevel; break;
            case TWO_HANDED_MACE: skillLevel = twoHandedMacelevel; break;
            case CLUB: skillLevel = clubLevel; break;
            case DAGGER: skillLevel = daggerLevel; break;
            case POLEARM: skillLevel = polearmLevel; break;
            case SPEAR: skillLevel= spearLevel; break;
            case STAFF: skillLevel = staffLevel; break;
            case WAND: skillLevel = wandLevel; break;
            case BOW: skillLevel = bowLevel; break;
            case CROSSBOW: skillLevel = crossbowLevel; break;
            case SLINGSHOT: skillLevel = slingshotLevel; break;
            default:
                skillLevel = 0;
        }
        // Each skill level adds 5 accuracy points, so level 3 adds 15.
        skillLevel = 0 + (skillLevel * 0.05f * 100);
        int skillVal = (int)skillLevel;
        if (skillVal > 0)
        {
            specialFeatureDisplayed = true;
            weaponAcc+= skillLevel;
            accuracy += "+"+skillVal + "[skills_icon]";
            logStr += ", skill=" + skillVal;
        }

        // Affinity with classType adds a flat 10.
        if (weapon.affinity(classType))
        {
            specialFeatureDisplayed = true;
            weaponAcc+= 10;
            accuracy += "+"+10 + "[affinity_icon]";
            logStr += ", affinity=" + 10;
        }

        //  Ranged weapons get bonus from dexterity (dex * 0.02)
        if (weapon.isRangedWeapon() && !useMeleeIcon)
        {
            // A dexterity below 8 lowers accuracy but is not appended to the display string. Only
            // positive values are shown.
            int rangedMod = (int)((float)(dexterity - 8) * 0.02f * 100);
            if(rangedMod != 0)
            {
                specialFeatureDisplayed = true;
            }
            weaponAcc += rangedMod;
            logStr += ", ranged=" + rangedMod;
            if (rangedMod > 0)
            {
                accuracy += "+" + rangedMod + "[dex_icon]";
            }
        }
        //  Melee weapons get bonus from dexterity (dex * 0.02)
        else  if (weapon.isMeleeWeapon())
        {
            int rangedMod = (int)((float)(dexterity - 8) * 0.02f * 100);
            if(rangedMod != 0)
            {
                specialFeatureDisplayed = true;
            }
            weaponAcc += rangedMod;
            logStr += ", melee=" + rangedMod;
            if (rangedMod > 0)
            {
                accuracy += "+" + rangedMod + "[dex_icon]";
            }
        }

        if (dualWield && !weapon.isRangedWeapon())
        {
            specialFeatureDisplayed = true;
            // Dual wielding a non-ranged weapon always adds a flat 10 on top of dualAccuracyMod *
            // 100.
            float modVal = (dualAccuracyMod * 100) + 10;
            weaponAcc += modVal;
            int displayVal = (int)modVal;
            logStr += " , dual=" + displayVal;
            accuracy += "+" + displayVal + "[dual_wield_accuracy_icon]";
        }


        if (weapon.isRangedWeapon() && !useMeleeIcon)
        {
            if (0 != rangedAccuracyMod)
            {
                specialFeatureDisplayed = true;
                float mod = rangedAccuracyMod;
                mod = 1 + mod;
                // Percentage modifiers multiply after every additive bonus, so their order
                // matters. A mod of -0.2 scales by 0.8, and -1 or below drops the total to zero or
                // under.
                weaponAcc *= mod;
                logStr += ", RngAccMod=" +"x" + (mod);
                if(rangedAccuracyMod > 0)
                {
                    accuracy += "+" + (int)(rangedAccuracyMod * 100) + "%[ranged_accuracy_icon]";
                }
                else
                {
                    // Negative percentages are wrapped in the color tag, which the trailing []
                    // closes.
                    accuracy += "[Color:FF0000FF]" + (int)(rangedAccuracyMod * 100) + "%[ranged_accuracy_icon][]";
                }
            }
        }
        else
        {
            if (0 != accuracyMod)
            {
                specialFeatureDisplayed = true;
                float accuracyModTmp = accuracyMod;
                accuracyModTmp = 1 + accuracyModTmp;
                weaponAcc *= accuracyModTmp;
                logStr += ", MeleeAccMod=" +"x" + (accuracyModTmp);
                if(accuracyMod > 0)
                {
                    accuracy += " +" + (int)(accuracyMod * 100) + "%[accuracy_icon]";
                }
                else
                {
                    accuracy += "[Color:FF0000FF]" + (int)(accuracyMod * 100) + "%[accuracy_icon][]";
                }
            }
        }

        // Clamps after the multipliers, so a strongly negative mod shows as 0 rather than a
        // negative number.
        if (weaponAcc < 0)
        {
            weaponAcc = 0;
        }
        accuracy = "[accuracy_icon]" + ((int)weaponAcc) + " (" + accuracy + "[]) ";
        // Logs the breakdown on every call.
        Log.i("CharacterStats", "Melee/Ranged Weapon Accuracy-" + characterName + " (" + (weaponAcc) + ") => " + logStr);
        // With no bonus applied, only the icon and the total are returned, and the breakdown is
        // dropped.
        if(specialFeatureDisplayed == false)
        {
            accuracy = "[accuracy_icon]" + ((int)weaponAcc);
        }
        return accuracy;
    }

    public float getAccuracy(Weapon weapon, Boolean dualWield)
    {
        // All arguments other than weapon and dualWield are passed as null, true, false or 0.
        return getAccuracy( null, null, weapon, null,null, null,true, false,dualWield, 0, 0);
    }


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

	/**
	 * Calculates the total accuracy of an ability used by this character and logs how it was built up.
	 *
	 * @param atkRender		the attacking character
	 * @param defRender		the character being attacked
	 * @param ability		the ability being used
	 * @param history		receives the accuracy summary, may be null
	 * @return				the total accuracy of the ability
	 */
	public float getAccuracySpell(CharacterRenderer atkRender, CharacterRenderer defRender, Ability ability, Weapon weapon, HashMap<String, Armor> equippedArmor, HistoryLogObject history, Boolean isPreviewCalc, Boolean dualWield, float ambientDarkness) {

		// Difficulty setting, used only in the monster level scaling.
		int dif = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
		int sp = atkRender.stats.getAbilityFactor(ability.UID);
		String calculations = "";
		// Starts true and is set false on every path that does not multiply in tempAccuracyMod, so
		// the fallback step further down applies it exactly once.
		Boolean tempModApplied = true;
		float accuracy = 0.0f;

		//++++ STEP-1: Base Accuracy

		if (ability!=null)
			accuracy = (int) ability.getBaseAccuracy((beingType == Monster.monsterTypes.HUMAN), sp);
		else accuracy = 40;//default when there is no ability to take the base accuracy from
		if (beingType!=Monster.monsterTypes.HUMAN) {
			float lvlBonus = 0;
			// Level 16 gives 1+2*0.075=1.15, while level 15 and below stay at 1.0.
			if (level > 15) lvlBonus = 1f + (level - 14) * 0.075f;
			else lvlBonus = 1f;
			// Monster level scaling with difficulty 2 as neutral; each difficulty step moves the
			// level part by 15%. Level 10 at difficulty 3: int(9*0.05*50*1.15)=25, plus 20 gives
			// +45.
			accuracy += (int)((level-1)*0.05f*50*((dif-2)*0.15f+1)) + 20;
			// accuracyMod is a fraction turned into points (0.1 gives +10). It is added before
			// lvlBonus, so it is scaled by it.
			if (accuracyMod != 0) accuracy += accuracyMod*100;	//stray increase/decrease other than level
			accuracy *= lvlBonus;
			if (level>=5) accuracy *= 1.1f;	//bonus boost for monsters of level 5 and up
		}

		Boolean rangedAtk = false;
		if (weapon!=null && weapon.isRangedWeapon()) rangedAtk = true;

		//*** Acc modifiers and spell acc
		if (ability.accuracy!=0) {
			// ability.accuracy is a fraction: 0.25 gives x1.25.
			accuracy *= (1+ability.accuracy);
			if (ability.accuracy>0) {
				calculations += ", +" + (int) (ability.accuracy * 100) + "%acc";
			}
			else {
				calculations += ", " + (int)(ability.accuracy*100) + "%acc";
			}
		}
		// Surprise and displacement apply only to real attacks, not previews. surpriseBonus must
		// be non-null, since it is unboxed.
		if (!isPreviewCalc) {
			if (surpriseBonus || defRender.getAIMode() == CharacterRenderer.aiModes.ASLEEP) {
				accuracy *= 1.50f;
				calculations += ", +50%acc SURPRISE";
			}	//50%bonus
			if (isDisplacing()) {
				accuracy *= 1.2f;
				calculations += "acc=20%";
			}	//20% bonus
		}

		//*** SHOW ACCURACY prior bonus modifier calculations:
		String txtAcc  = calculations + "Base " + accuracy;
		// The displayed breakdown starts from the accuracy after base, ability mod, surprise and
		// displacement.
		String graphicalText = "" + (int)accuracy;
		if (!isPreviewCalc) {
			if (surpriseBonus || defRender.getAIMode() == CharacterRenderer.aiModes.ASLEEP) graphicalText += " +50%[surprised_icon]";
		}

		//*** Intelligence check
		if (ability.magic) {
			// Intelligence 12 gives +12 and 5 gives -9. Monsters keep bonuses but their penalties
			// are cut to 0.
			int b = (int) ((float) (intelligence - 8) * 0.03f * 100);
			if (beingType != Monster.monsterTypes.HUMAN) {//monsters never get an intelligence penalty
				if (b<0)  b = 0;
			}
			accuracy += b;
			if (b>0) {
				graphicalText += " +" + b + "[int_icon]";
				txtAcc += ", int="+b;
			}
			else if (b<0) {
				// Negative values are wrapped in a colour tag that the trailing [] closes.
				graphicalText += " [Color:FF0000FF]" + b + "[int_icon][]";
				txtAcc += ", int="+b;
			}
		}

		//*** Dexterity check
		if (beingType == Monster.monsterTypes.HUMAN) {
			if (ability.ranged) {
				// Dexterity 13 gives +10. Negative values still change accuracy but add no icon.
				int b = (int)((dexterity-8) * 0.02f*100);
				accuracy += b;
				txtAcc += ", dex-ranged=" + b;
				if (b>0) graphicalText += " +" + b + "[dex_icon]";
			}
			else if (ability.melee) {
				int b = (int)((dexterity-8) * 0.02f*100);
				accuracy += b;
				txtAcc += ", melee=" + b;
				if (b>0) graphicalText += "+" + b + "[dex_icon]";
			}
		}
		//*** end: Acc modifiers and spell acc

		//*** Weapon Accuracy Modifiers
		if (ability.weaponDmg && (weapon!=null)) {
			if (weapon.isRangedWeapon() && !ability.melee) {
				if (rangedAccuracyMod!=0) {
					accuracy *= (1+rangedAccuracyMod);
					txtAcc += ", RngAccMod=x" + (1+rangedAccuracyMod);
					if (rangedAccuracyMod>0) graphicalText += " +" + (int)(rangedAccuracyMod*100) + "%[ranged_accuracy_icon]";
					else graphicalText += " [Color:FF0000FF]" + (int)(rangedAccuracyMod*100) + "%[ranged_accuracy_icon][]";

				}
				if (accuracyStatus>0 && tempAccuracyMod!=0 && !isPreviewCalc) {
					accuracy *= (1+tempAccuracyMod);
					txtAcc += ", AccMod=x" + (1+tempAccuracyMod);
					if (tempAccuracyMod>0) graphicalText += " +" + (int)(tempAccuracyMod*100) + "%[accuracy_icon]";
					else graphicalText += "  [Color:FF0000FF]" + (int)(tempAccuracyMod*100) + "%[accuracy_icon][]";
				}
				else tempModApplied = false;
			}
			else if (ability.melee) {
				if (accuracyMod!=0 || (accuracyStatus>0 && tempAccuracyMod!=0 && !isPreviewCalc)) {
					float am = accuracyMod;
					if (!isPreviewCalc) {
						// Permanent and temporary mods are summed into one factor rather than
						// chained, e.g. 0.1 and 0.2 give x1.3, not x1.32.
						if (accuracyStatus>0) am = accuracyMod + tempAccuracyMod;
						else tempModApplied = false;
					} else tempModApplied = false;
					accuracy *= (1+am);
					txtAcc += ", MeleeAccMod=" + "x" + (1+am);
					if (am>0)
						graphicalText += " +" + (int)(am * 100) + "%[accuracy_icon]";
					else
						graphicalText += "  [Color:FF0000FF]" + (int)(am * 100) + "%[accuracy_icon][]";
				}
				else tempModApplied = false;

				if (dualWield && dualAccuracyMod!=0) {
					accuracy *= (1+dualAccuracyMod);
					txtAcc += ", MeleeAccMod=" + "x" + (1+dualAccuracyMod);
					if (dualAccuracyMod>0) graphicalText += " +" + (int)(dualAccuracyMod*100) + "%[dual_wield_accuracy_icon]";
					else graphicalText += "  [Color:FF0000FF]" + (int)(dualAccuracyMod*100) + "%[dual_wield_accuracy_icon][]";
				}

			}
			else tempModApplied = false;
		} else tempModApplied = false;

		//*** Temporary accuracy mod, when the weapon checks above did not apply it
		if (!tempModApplied && accuracyStatus>0 && tempAccuracyMod!=0 && !isPreviewCalc) {
			Boolean isMelee = true;
			accuracy *= (1+tempAccuracyMod);
			txtAcc += ", AccMod=x" + (1+tempAccuracyMod);
			if (tempAccuracyMod>0) graphicalText += " +" + (int)(tempAccuracyMod*100) + "%[accuracy_icon]";
			else graphicalText += "  [Color:FF0000FF]" + (int)(tempAccuracyMod*100) + "%[accuracy_icon][]";
		}
		//*** end: Weapon Accuracy Modifiers

		//*** spell accuracy mod
		if (spellAccuracyMod!=0 && ability.magic) {
			accuracy *= (1+spellAccuracyMod);
			txtAcc += ", SpellAccMod=x" + (1+spellAccuracyMod);
			if (spellAccuracyMod>0) graphicalText += " +" + (int)(spellAccuracyMod*100) + "%[magik_accuracy_icon]";
			else graphicalText += "  [Color:FF0000FF]" + (int)(spellAccuracyMod*100) + "%[magik_accuracy_icon][]";
		}

		//*** flask accuracy mod
		if (flaskAccuracyMod!=0 && ability.flask) {
			accuracy *= (1+flaskAccuracyMod);
			txtAcc += ", FlaskAccMod=x" + (1+flaskAccuracyMod);
			if (flaskAccuracyMod>0) graphicalText += " +" + (int)(flaskAccuracyMod*100) + "%[flask_accuracy_icon]";
			else graphicalText += "  [Color:FF0000FF]" + (int)(flaskAccuracyMod*100) + "%[flask_accuracy_icon][]";
		}

		//*** holy accuracy mod
		if (ability.holy) {
			float mod = this.holyAccuracyMod;
			// Charisma 12 adds 0.2 on top of holyAccuracyMod.
			if (charisma>8) mod += (charisma-8)*0.05f;
			if (ability.weaponDmg && weapon!=null) {
				mod += weapon.getHolyAccBonus();
			}
			if (mod!=0) {
				accuracy *= (1+mod);
				txtAcc += ", HolyAccMod=x" + (1+mod);
				if (mod>0) graphicalText += " +" + (int)(mod*100) + "%[holy_accuracy_icon]";
				else graphicalText += "  [Color:FF0000FF]" + (int)(mod*100) + "%[holy_accuracy_icon][]";
			}
		}

		//*** psychic accuracy mod
		if (ability.psychic) {
			float mod = this.psychicAccuracyMod;
			// Fortitude 10 adds 0.1.
			if (fortitude>8) mod += (fortitude-8)*0.05f;
			if (mod!=0) {
				accuracy *= (1+mod);
				txtAcc += ", PsychicAccMod=x" + (1+mod);
				if (mod>0) graphicalText += " +" + (int)(mod*100) + "%[psychic_accuracy_icon]";
				else graphicalText += "  [Color:FF0000FF]" + (int)(mod*100) + "%[psychic_accuracy_icon][]";
			}
		}

		//*** Monster-Type Accuracy Checks
		float MTMod = 0;
		Monster.monsterTypes MT = Monster.monsterTypes.NONE;

		// All matching monster-type mods are summed into one multiplier. Permanent mods count only
		// when positive; temporary ones only in real attacks while MTAccuracyStatus is positive.
		if (!isPreviewCalc && (MTTempAccuracyMonsterType != Monster.monsterTypes.NONE && defRender!=null && MTTempAccuracyMonsterType == defRender.stats.beingType && (MTAccuracyStatus > 0))) {
			MTMod += MTTempAccuracyMod;
			MT = MTTempAccuracyMonsterType;
			Log.i("CharacterStats", "Temporary monster-type accuracy mod (" + defRender.stats.beingType.toString() + "): " + (int)(MTTempAccuracyMod*100));
		}
		if (MTAccuracyMonsterType != Monster.monsterTypes.NONE && defRender!=null && MTAccuracyMonsterType == defRender.stats.beingType && MTAccuracyMod>0) {
			MTMod += MTAccuracyMod;
			MT = MTAccuracyMonsterType;
			Log.i("CharacterStats", "Permanent monster-type accuracy mod (" + defRender.stats.beingType.toString() + "): " + (int)(MTAccuracyMod*100));
		}
		if ((ability.melee || ability.weaponDmg) && weapon!=null &&  (defRender!= null && weapon.MTAccuracyMod!=0 && weapon.monsterType == defRender.stats.beingType)){
			MTMod += weapon.MTAccuracyMod;
			Log.i("CharacterStats", "Weapon monster-type accuracy mod (" + defRender.stats.beingType.toString() + "): " + (int)(weapon.MTAccuracyMod*100));
		}
		if (defRender!=null && ability.monsterType== defRender.stats.beingType && ability.MTAccBonus!=0) {
			MTMod += ability.MTAccBonus;
			Log.i("CharacterStats", "Ability Monster-type Bonus Acc: " + (int)(ability.MTAccBonus*100));
		}

		if (MTMod!=0) {
			accuracy *= (1+MTMod);
			// The icon name comes from MT, which only the attacker's own temporary or permanent
			// entries set; the later match wins.
			if (MTMod>0) graphicalText += " +" + (int)(MTMod*100) + "%[" + MT.toString().toLowerCase() + "_icon]";
			else graphicalText += " [Color:FF0000FF]" + (int)(MTMod*100) + "%[" + MT.toString().toLowerCase() + "_icon][]";
		}
		//*** end: Monster-Type Accuracy Checks

		//++++ end: Step-1

		if (!isPreviewCalc) {
			//*** penalty for having been hit
			if (wasHit && (accuracy > 0)) {
				// 20% of current accuracy, truncated: 37 gives -7.
				int mod = (int) (accuracy * -0.2f);
				if (mod != 0) {
					accuracy += mod;
					txtAcc += ", wasHit=" + mod;
					graphicalText += " [Color:FF0000FF]" + mod + "[prior_hit_icon][]";
				}
			}

			//*** attribute comparison against the defender
			if (defRender!=null && !ability.attributeAccMod.equals("")) {
				int chg=0;
				if (ability.attributeAccMod.toUpperCase().contains("S")) {
					chg = (int)((strength-defRender.stats.strength)*0.05f*100);
					accuracy += chg;
					txtAcc += ", STR="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[str_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[str_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("I")) {
					chg = (int)((intelligence-defRender.stats.intelligence)*0.05f*100);
					accuracy += chg;
					txtAcc += ", INT="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[int_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[int_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("D")) {
					chg = (int)((dexterity-defRender.stats.dexterity)*0.05f*100);
					accuracy += chg;
					txtAcc += ", DEX="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[dex_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[dex_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("C")) {
					chg = (int)((constitution-defRender.stats.constitution)*0.05f*100);
					accuracy += chg;
					txtAcc += ", CON="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[con_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[con_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("F")) {
					chg = (int)((fortitude-defRender.stats.fortitude)*0.05f*100);
					accuracy += chg;
					txtAcc += ", FOR="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[for_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[for_icon][]";
				}
				if (ability.attributeAccMod.toUpperCase().contains("R")) {
					chg = (int)((charisma-defRender.stats.charisma)*0.05f*100);
					accuracy += chg;
					txtAcc += ", CHR="+chg;
					if (chg<0)
						graphicalText += " [Color:FF0000FF]" + chg + "[chr_icon][]";
					else if (chg>0)
						graphicalText += " [Color:000000FF]+" + chg + "[chr_icon][]";
				}
			}

			//*** light level penalties and bonuses
			if (!ability.noDarkPenalty) {
				float vision = nightVision + tempNightVision;
				if (vision > 1) vision = 1;
				if (ambientDarkness < 0.8f && vision < 1) {
					// A lower ambientDarkness gives a larger penalty, so the value acts as a light
					// level. At 0.4 with vision 0.5: 0.5*0.5*0.5=0.125, i.e. x0.875. Penalties
					// under 5% are ignored.
					float penalty = (0.8f - ambientDarkness) / 0.8f * 0.5f * (1 - vision);
					if (defRender!=null) {
						// The defender's own modifiers scale the attacker's dark penalty.
						if (defRender.stats.attackerDarkMod != 0)
							penalty *= defRender.stats.attackerDarkMod + 1;
						if (defRender.stats.tempShadow != 0)
							penalty *= defRender.stats.tempShadow + 1;
					}
					txtAcc += ", ltLvl=" + ScreenManager.getInstance().getLibrary().round(ambientDarkness,1);
					if (vision!=0) { txtAcc += ", ntVis=" + vision; }
					if (penalty>=0.05f) {
						accuracy *= (1-penalty);
						txtAcc += ", dark=" + penalty;
						graphicalText += " [Color:FF0000FF]-" + (int)(penalty*100) + "%[dark_icon][]";
					}
				}
				if (ambientDarkness > 0.20f && lightPenalty+tempLightPenaltyMod > 0) {
					float penalty = lightPenalty+tempLightPenaltyMod;
					// At 1.0 with a combined penalty of 0.5: (0.8/0.8)*0.5*0.5=0.25, i.e. x0.75.
					penalty = (ambientDarkness-0.20f)/0.8f*0.5f*penalty;
					if (penalty>=0.05f) {
						accuracy *= (1-penalty);
						txtAcc += ", light=" + penalty;
						graphicalText += " [Color:FF0000FF]-" + (int)(penalty*100) + "%[torch_icon][]";
					}
				}
				if (ability.special.contains("darkbonus")) {
					// 0 gives +100% and 0.8 gives 0. Only a bonus of at least 5% is applied,
					// though it is logged either way.
					float bonus = (0.8f-ambientDarkness)/0.8f;
					txtAcc += ", ltLvl=" + ScreenManager.getInstance().getLibrary().round(ambientDarkness,1);
					txtAcc += ", darkBonus=" + bonus;
					if (bonus>=0.05f) {
						accuracy *= (1+bonus);
						graphicalText += " +" + (int)(bonus*100) + "%[dark_icon][]";
					}
				}
			}

			//*** armor accuracy modifier
			int bonus = (int)(getArmorAccuracyMod(equippedArmor)*accuracy);
			if (bonus!=0) {
				accuracy += bonus;
				txtAcc += ", armor=" + bonus;
				if (bonus>0)	graphicalText += " +" + bonus + "[armor_bonus_icon]";
				else			graphicalText += " [Color:FF0000FF]-" + Math.abs(bonus) + "[armor_penalty_icon][]";
			}
			//*** morale modifier
			bonus = (int)getMoraleAccuracyModifier();
			if (Math.abs(bonus)<1) bonus=0;
			if (bonus!=0) {
				int v = (int)getMorale();
				// The morale icon index is at least 1.
				if (v<1) v=1;
				accuracy += bonus;
				if (bonus>0) {
					graphicalText += " +" + bonus + "[morale" + v + "]";
					txtAcc += ", +" + bonus + " Morale";
				}
				else if (bonus<0) {
					graphicalText += " [Color:FF0000FF]" + bonus + "[morale" + v + "][]";
					txtAcc += ", " + bonus + " Morale";
				}
			}


		}

		//*** elemental chance bonuses
		if (ability.baseFireDmg >0) {
			// Each elemental chance is a fraction of the running accuracy, so they compound: fire
			// 0.1 and ice 0.1 on 100 give +10, then +11, for 121. This block runs in previews too.
			if (fireChance>0) {
				Log.i("CharacterStats", "fireChance=" + fireChance);
				int fire = (int)(fireChance * accuracy);
				accuracy += fire;
				txtAcc += ", fireChance=+" + fireChance*100 + "%";
				graphicalText += " +" + fire + "[fire_icon]";
			}
		}
		if (ability.baseIceDmg >0 && iceChance>0) {
			int ice = (int)(iceChance * accuracy);
			accuracy += ice;
			txtAcc += ", iceChance=+" + iceChance*100 + "%";
			graphicalText += " +" + ice + "[ice_icon]";
		}
		if (ability.baseShockDmg >0 && shockChance>0) {
			int shock = (int)(shockChance * accuracy);
			accuracy += shock;
			txtAcc += ", shockChance=+" + shockChance*100 + "%";
			graphicalText += " +" + shock + "[shock_icon]";
		}
		if (ability.basePoisonDmg >0 && poisonChance>0) {
			int poison = (int)(poisonChance * accuracy);
			accuracy += poison;
			txtAcc += ", poisonChance=+" + poisonChance*100 + "%";
			graphicalText += " +" + poison + "[poison_icon]";
		}
		if (ability.baseBleedDmg >0 && bleedChance>0) {
			int bleed = (int)(bleedChance * accuracy);
			accuracy += bleed;
			txtAcc += ", bleedChance=+" + bleedChance*100 + "%";
			graphicalText += " +" + bleed + "[bleed_icon]";
		}

		//*** low stamina lowers accuracy
		if (!isPreviewCalc) {
			if (getStaminaPercent() < 0.5f && !spirit) {
				// 30% stamina gives -20% of accuracy. Just under half stamina truncates bonus2 to
				// 0, and then nothing is applied. Spirits are exempt.
				int bonus2 = (int)((getStaminaPercent()-0.5f)*100);
				if (bonus2!=0) {
					accuracy += (getStaminaPercent()-0.5f)*accuracy;
					txtAcc += ", lowStamina= " + (getStaminaPercent() - 0.5f) * 100 + "%";
					graphicalText += " [Color:FF0000FF]" + bonus2 + "%[low_stamina_icon][]";
				}
			}
		}

		if (!isPreviewCalc) {
			//*** flanking penalty, unless immune
			if (flanked>0 && !flankImmunity && !groupFlankImmunity) {
				// Flat 10 points per flanker, scaled by flankMod: 2 flankers with flankMod 0.5
				// give -30.
				float flk = flanked*10;
				if (flankMod!=0) flk = (int)(flk*(flankMod+1));
				txtAcc += ", flanked=-" + flk;
				graphicalText += " [Color:FF0000FF]-" + (int)flk + "[flanked_icon][]";
				accuracy -= flk;
			}
			//*** charm penalty
			if (isCharmed()) {
				float charmPenalty = (int)(0.25f*accuracy);
				accuracy -= charmPenalty;
				int shown = (int)charmPenalty;
				graphicalText += " [Color:FF0000FF]-" + shown + "[charm_icon][]";
				txtAcc += " -" + shown + " CHARM";
			}
			//*** blindness penalty
			if (isBlind()) {
				float blindPenalty = (int)(accuracy*0.5f);
				accuracy -= blindPenalty;
				int shown = (int)blindPenalty;
				graphicalText += " [Color:FF0000FF]-" + shown + "[blind_icon][]";
				txtAcc += " -" + shown + " BLIND";
			}
			//*** wading penalty
			if (atkRender!=null && atkRender.inMediumWater && !atkRender.stats.canAttackDeepWater
					&& !atkRender.wingedFlying && !atkRender.stats.isWaterWalking()) {
				// Scaled by waterWalkMod; 0 removes the wading penalty.
				int wade = (int)(0.25f*accuracy*waterWalkMod);
				if (wade!=0) {
					accuracy -= wade;
					graphicalText += " [Color:FF0000FF]-" + wade + "[wade_icon][]";
				}
			}
			//*** size difference between attacker and defender
			if (defRender!=null && atkRender!=null && !ability.attributeAccMod.equals("")
					&& ability.attributeAccMod.toUpperCase().contains("Z")) {
				float atkBodyScale = atkRender.animations.getBody().bodyScale;
				float atkSize = atkRender.stats.beingType == Monster.monsterTypes.HUMAN ? 1.0f : atkBodyScale;
				if (atkRender.stats.isBig()) atkSize = atkRender.animations.getBody().bodyScaleBig;
				float defBodyScale = defRender.animations.getBody().bodyScale;
				float defSize = defRender.stats.beingType == Monster.monsterTypes.HUMAN ? 1.0f : defBodyScale;
				if (defRender.stats.isBig()) defSize = defRender.animations.getBody().bodyScaleBig;
				// Attacker 1.2 against defender 1.0 gives +20%, i.e. x1.2. Differences under 10
				// points are ignored. Humans count as 1.0 unless big.
				int sizeDiff = (int)((atkSize - defSize)*100);
				if (Math.abs(sizeDiff)>=10) {
					accuracy *= sizeDiff*0.01f+1;
					txtAcc += ", SIZE=" + sizeDiff + "%";
					if (sizeDiff<0)
						graphicalText += " [Color:FF0000FF]" + sizeDiff + "%[sizediff_icon][]";
					else if (sizeDiff>0)
						graphicalText += " [Color:000000FF]+" + sizeDiff + "%[sizediff_icon][]";
				}
			}
		}

		// Flat subtractions such as flanking can push accuracy below zero, so it is floored here.
		if (accuracy < 0) accuracy = 0;

		//++++ report total accuracy
		String strF = "[accuracy_icon]ACC:" + (int)accuracy + " " + "(" + graphicalText + "[]) ";
		// characterId must be non-null whenever a history is passed. Its hyphens are removed
		// inside the id tag.
		if (history!=null) history.add("[id:" + characterId.replace("-", "") + "]" + strF);
		Log.i("CharacterStats", "Spell Accuracy (" + ability.name + ")-" + characterName + " (" + accuracy + ") => " + txtAcc);

		return accuracy;
	}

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
            float armorMod = defenseMod;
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
                    float flankAmount = flanked * 10;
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

	public enum effectResults {
		HIT, MISS, RESIST
	}

	public float getDefenseSpell(Ability may, HashMap<String, Armor> armors,
			HistoryLogObject log, Boolean hasName, Boolean skipModifiers, CharacterRenderer aggressor, CharacterRenderer defender) {

		float d = 0f;
		String eq = "";
		String icon = "";

		d = getBaseDefenseSpell();
		eq = "Base=" + d;
		icon = (int) d + "";

		// Fortitude for human
		if (beingType == Monster.monsterTypes.HUMAN) {
			if (fortitude > 8) {
				float f = (fortitude - 8) * 3f;
				d = d + f;
				eq = eq + ", FOR=" + f;
				if (f != 0) {
					icon += " +" + (int)f + "[for_icon]";
				}
			}

		}
		// Intelligence
		if (intelligence > 8) {
			float f = (intelligence - 8) * 4f;
			d = d + f;
			eq = eq + ", INT=" + f;
			if (f != 0) {
				icon += " +" + (int)f + "[int_icon]";
			}
		}

		// All percentage modifiers are summed here and applied once at the multiply below. For
		// example, 0.2 displacing plus 0.5 blurred gives d * 1.7, not d * 1.2 * 1.5. A sum below
		// -1 turns d negative until the clamp near the end.
		float mods = magicDefenseMod;
		// temp boosts
		if (defenseStatus > 0) {
			mods += tempDefenseMod;
		}
		if (may != null) {
			// Ranged
			if (may.ranged) {
				// Ranged Defense modification
				if (rangedDefenseMod != 0) {
					mods += rangedDefenseMod;
				}
				if (rangedDefenseStatus > 0) {
					mods += tempRangedDefenseMod;
				}
			} else if (may.melee) {
				// Melee Defense modification
				if (meleeDefenseMod != 0) {
					mods += meleeDefenseMod;
				}
				if (meleeDefenseStatus > 0) {
					mods += tempMeleeDefenseMod;
				}
			}

		}

		// temporary monster type defense modifier
		if (!skipModifiers && MTTempDefenseMonsterType != Monster.monsterTypes.NONE
				&& aggressor != null) {
			if ((MTTempDefenseMonsterType == aggressor.stats.beingType && MTDefenseStatus > 0)) {
				mods += MTTempDefenseMod;
			}
		}
		// static monster defense modifier code
		if (MTDefenseMonsterType != Monster.monsterTypes.NONE
				&& aggressor != null) {
			if ((MTDefenseMonsterType == aggressor.stats.beingType && MTDefenseMod > 0)) {
				mods += MTDefenseMod;
			}
		}

		// TEMPORARY CONDITIONS BOOSTS TO ABILITIES
		if (!skipModifiers) {
			// Displacing Boost
			if (isDisplacing()) {
				mods += .2f;
			}
			
			// Blurred Boost (any physical damage attack)
			if (isBlurred()) {
				if (may == null
						|| may.physical
						|| may.melee
						|| may.ranged) {
					mods += .5f;
				}
			}
		}

		if (mods != 0) {
			d = (d * (1 + mods));
			eq = eq + ", MagicDefMod(x)=" + mods;
			if ((1 + mods) > 1) {
				icon += " +" + (int) (mods * 100) + "%[boost_icon]";
			} else {
				icon += " [Color:FF0000FF]"
						+ (int) (mods * 100) + "%[penalty_icon][]";
			}
		}

		// These steps use the d left by the previous step, so reordering them changes the result.
		// Invisibility and armor scale the already modified d, and defending then multiplies the
		// flat morale bonus as well.
		if (!skipModifiers) {
			// Invisibility boost
			if (isInvisible() && d > 0) {

				// Truncated, so d below 4 gains nothing. For example, d = 10 gains 2.
				int mod = (int) (.25f * d);
				if (mod > 0) {
					d = d + mod;
					icon += " +" + mod + "[invisible_icon][]";
				}
			}

			// Regular Armor Defense Modifiers
			int ad = (int) (getArmorDefenseMod(armors) * d);
			if (ad != 0) {
				d += ad;
				eq = eq + ", armor=" + ad;
				if (ad > 0) {
					icon += " +" + ad + "[armor_icon]";
				} else {
					icon += " [Color:FF0000FF]-" + Math.abs(ad)
							+ "[armor_icon][]";
				}
			}

			// Morale Effects
			int md = (int) getMoraleDefenseModifier();
			if (md != 0) {
				// Clamped to at least 1 so the icon tag is never morale0 or negative.
				int morale = (int) getMorale();
				if (morale < 1) {
					morale = 1;
				}
				d += md;
				if (md > 0) {
					icon += " +" + md + "[morale" + morale + "]";
				} else if (md < 0) {
					icon += " [Color:FF0000FF]" + md + "[morale" + morale
							+ "][]";
				}
			}

			// If user is defending, +50% for defense
			Boolean defendBypass = false;
			if (may != null) {
				defendBypass = may.defendBypass;
			}

			if (isDefending() && !defendBypass && d > 0) {
				d *= (1.5f);
				eq = eq + ", isDefending=x150%";
				icon += " x150%[block_icon]";
			}

		}

		// Check for non-harmful abilities
		if (may != null) {
			// Check for slow resist
			if (!may.doesHealthDamage()) {
				if (may.slowMod > 0 && getSlowResist() > 0) {
					int val = (int) (getSlowResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Slow Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_slow_icon]";
					}
				}
				// Check for weak resist
				if (may.weakMod > 0 && getWeakResist() > 0) {
					int val = (int) (getWeakResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Weak Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_weak_icon]";
					}
				}
				// Check for stun resist
				if (may.stunMod > 0 && getStunResist() > 0) {
					int val = (int) (getStunResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Stun Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_stun_icon]";
					}
				}
				// Check for blind resist
				if (may.blindMod > 0 && getBlindResist() > 0) {
					int val = (int) (getBlindResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Blind Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_blind_icon]";
					}
				}
				// Check for panic
				if (may.panicMod > 0 && getPanicResist() > 0) {
					int val = (int) (getPanicResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Panic Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_panic_icon]";
					}
				}
				// Check for sleep
				if (may.sleepMod > 0 && getSleepResist() > 0) {
					int val = (int) (getSleepResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Sleep Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_sleep_icon]";
					}
				}
				// Check for confuse
				if (may.confuseMod > 0 && getConfuseResist() > 0) {
					int val = (int) (getConfuseResist() * 100);
					d += val;
					if (val != 0) {
						eq = eq + ", +" + val + " Confuse Resist";
					}
					if (val != 0) {
						icon += " +" + val + "[resist_confuse_icon]";
					}
				}
			}
		}

		if (!skipModifiers) {
			// Low Stamina Effect
			if (getStaminaPercent() < .50f && !spirit && d > 0) {
				if ((int) ((getStaminaPercent() - .5f) * 100) != 0) {

					d = d + (((getStaminaPercent() - .5f) * d));
					eq = eq + ", lowStamina= "
							+ (int) ((getStaminaPercent() - .5f) * 100) + "%";
					icon += " [Color:FF0000FF]"
							+ (int) ((getStaminaPercent() - .5f) * 100)
							+ "%[low_stamina_icon][]";
				}
			}

			// FLANKED / GROUP FLANKED
			// 10% defense penalty per flank
			// Flank immunity is a form of protection against this
			if (flanked > 0 && !flankImmunity && !groupFlankImmunity) {
				// Flat points, not a fraction of d. For example, 2 flanks give 20, and a flankMod
				// of -0.5 lowers that to 10. This can push d below zero.
				float penalty =flanked * 10;
				// Flank Mitigation
				// flankMod is effectiveness of any protections against flanking
				if (flankMod != 0) {
					penalty = (int) (penalty * (1 + flankMod));
				}
				icon += " [Color:FF0000FF]-" + (int) Math.abs(penalty)
						+ "[flanked_icon][]";
				d = d - (penalty);
			}

			// Blind Reduction
			if (isBlind() && d > 0) {
				float blind = (int) (d * .5f);
				d = d - blind;
				icon += " [Color:FF0000FF]-" + (int) Math.abs(blind)
						+ "[blind_icon][]";
			}

			// Wading Penalty
			// If within medium water, and not able to attack deep water, and not flying and not water walking,
			// take a 25 percent defense penalty, scaled by waterWalkMod.
			if (defender.inMediumWater && d > 0 && !defender.stats.canAttackDeepWater
					&& !defender.wingedFlying && !defender.stats.isWaterWalking()) {
				float penalty = ((int) (d * .25f * waterWalkMod));
				if (penalty != 0) {
					d = d - penalty;
					icon += " [Color:FF0000FF]-" + (int) penalty
							+ "[wade_icon][]";
				}
			}
			// If within deep water, and not able to attack deep water, and not flying and not water walking,
			// halved defense.
			if (defender.inDeepWater && d > 0 && !defender.stats.canAttackDeepWater
					&& !defender.wingedFlying && !defender.stats.isWaterWalking()) {
				float penalty = (int) (d * .5f);
				d = d - penalty;
				icon += " [Color:FF0000FF]-" + (int) penalty + "[swim_icon][]";
			}
			// Confused Reduction
			if (isConfused() && d > 0) {
				float confused = (int) (d * .25f);
				d = d - confused;
				icon += " [Color:FF0000FF]-" + (int) Math.abs(confused)
						+ "[confuse_icon][]";
			}
			// Slowed Reduction
			if (isSlowed() && d > 0) {
				float slowed = (int) (d * .25f);
				d = d - slowed;
				icon += " [Color:FF0000FF]-" + (int) Math.abs(slowed)
						+ "[slow_icon][]";
			}
			// Immobile Reduction
			if (isImmobile() && d > 0) {
				float immobile = (int) (d * .25f);
				d = d - immobile;
				icon += " [Color:FF0000FF]-" + (int) Math.abs(immobile)
						+ "[immobile_icon][]";
			}
		}

		// Penalties such as flanking can leave d negative. The shown value never goes below 0.
		if (d < 0) {
			d = 0;
		}

		String desc = "[magic_defense_icon]MGK DEF:" + (int) d;
		if (skipModifiers) {
			desc += " (" + icon + "[]) ";
		} else {
			// Applied after the clamp and only when modifiers are not skipped. The first matching
			// state sets both the zero and the icon. A paralyzed character who is also immobile
			// falls through to the later checks.
			if (isParalyzed() && !isImmobile()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [paralyzed_icon][] ";
				d = 0;
			} else if (isStunned()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [stun_icon][] ";
				d = 0;
			} else if (isSleeping()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [sleep_icon][] ";
				d = 0;
			} else if (isPanicked()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [panic_icon][] ";
				d = 0;
			} else if (isFrozen()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [frozen_icon][] ";
				d = 0;
			} else if (isDown()) {
				desc = "[magic_defense_icon]MGK DEF: [Color:FF0000FF]0 [down_icon][] ";
				d = 0;
			} else {
				desc += " (" + icon + "[]) ";
			}
		}

		if (hasName) {
			desc = characterName + " " + desc;
		}
		if (log != null) {
			// Add id tag
			log.add("[id:" + characterId.replace("-", "") + "]" + desc);
		}

		Log.i("CharacterStats", "Magik Defense-" + characterName + " (" + d + ")" + " => "
				+ eq);

		return d;

	}

	public effectResults getRandomStaminaDamageChance(CharacterRenderer attacker, float accuracy, HistoryLogObject log,
			Library library) {
		int rand = 0;
		// Accuracy plus a base of 0.3, as a percentage
		float chance = (accuracy + .3f) * 100;
		String prefix = "";

		if (attacker != null) {
			prefix = "SP Damage (" + attacker.stats.getCharacterName() + "): [accuracy_icon]" + (int) chance;
		}

		rand = MathUtils.random(100);
		prefix += ": [chance_icon]" + rand + " ... ";
		if (rand <= chance * 1) {
			// Hit
			addToHistoryLog(log, prefix + "HIT!");
			return effectResults.HIT;
		} else if (rand < chance) {
			Log.i("CharacterStats", "resisted SP damage");
			// Resisted
			addToHistoryLog(log, prefix + "[Color:00A000FF]RESISTED[]!");
			if (attacker != null) {
				attacker.addNotification("RESIST", Notification.iconTypes.STAMINA);
			}
			return effectResults.RESIST;
		} else {
			addToHistoryLog(log, prefix + "miss.");
			Log.i("CharacterStats", "SP damage missed");
			return effectResults.MISS;
		}

	}

	public effectResults getRandomFireChance(CharacterRenderer defender, float accuracy, HistoryLogObject log,
			Library library) {
		int rand = 0;
		int resist = 0;

		if (defender != null) {
			resist = (int) (defender.stats.getFireResist() * 100);
		}

		// A null defender leaves resist at 0 and returns HIT before defender is dereferenced.
		// Values of 0 or below return without any log entry.
		if (resist <= 0) {
			return effectResults.HIT;
		} else if (resist >= 100) {
			Log.i("CharacterStats", "resisted FIRE");
			// Resisted
			addToHistoryLog(log, "[id:" + defender.getPlainId()
					+ "][resist_fire_icon]" + defender.getResistedMessage());
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("FIRE_RESIST"));
			return effectResults.RESIST;
		}

		// Truncated to a whole number before use as a fraction. Sums below 1 leave resist
		// unchanged, and 1 or more drops it to 0.
		float chance = (int) (accuracy + fireChance);
		if (fireChance > 0) {
			chance = chance + ((level - 1) * 0f);
		}

		int roll = MathUtils.random(100);

		int fullResist = resist;
		resist = resist - (int) (resist * chance);
		if (resist < 0) {
			resist = 0;
		}
		String prefix = "[id:" + defender.getPlainId() + "][resist_fire_icon]" + resist + "%";
		if (chance != 0) {
			prefix = prefix + "(" + fullResist + "-"
					+ (int) (chance * 100) + "%)";

		}
		// The roll only counts when some resistance is left
		if (resist > 0) {
			prefix += ": [chance_icon]" + roll + " ... ";
			rand = roll;
		}

		// The roll beats the remaining resist percentage. For example, with resist 30, rolls of 31
		// to 100 hit.
		if (rand > resist) {
			// Hit
			addToHistoryLog(log, prefix + "[Color:FF0000FF]NOT RESISTED[]!");
			return effectResults.HIT;
		} else {
			// Resisted
			addToHistoryLog(log, prefix + "[Color:00A000FF]RESISTED[]!");
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("FIRE_RESIST"));
			return effectResults.MISS;
		}

	}

	/**
	 * Stamina scaling happens before resistance. For example, a range of 10 to 20 at stamina 0.3
	 * becomes 8 to 16, and fire resist 0.25 then gives 6 to 12. The pick moves in 0.01 steps
	 * before round(..., 1).
	 */
	public float getRandomFireDamage(float min, float max, CharacterRenderer defender) {
		if (max <= 0) {
			return 0;
		}
		if (getStaminaPercent() < .50f && !spirit) {
			min = min + (((getStaminaPercent() - .5f) * min));
			max = max + (((getStaminaPercent() - .5f) * max));
		}

		// Fire Resist
		float fireResist = defender.stats.getFireResist();
		min = min - (fireResist * min);
		max = max - (fireResist * max);

		float rand = CharacterStats.round(
				min + (.01f * MathUtils.random((max - min) * 100)),
				1);

		return rand;
	}

	/**
	 * Display only. It applies fireDamageMod to the weapon's base plus temporary values, but not
	 * stamina or resist. For example, 4 to 8 with a mod of 0.5 gives "6-12".
	 */
	public String getFireDamageRange(Weapon weapon) {
		float min = weapon.baseFireDmg + weapon.tempBaseFireDmg;
		float max = weapon.maxFireDmg + weapon.tempMaxFireDmg;

		min = (min * (fireDamageMod + 1));
		max = (max * (fireDamageMod + 1));

		String s = String.valueOf((int) min);
		s += "-" + String.valueOf((int) max);
		return s;
	}

	/**
	 * Same rules as the fire check, using ice resistance and iceChance.
	 */
	public effectResults getRandomIceChance(CharacterRenderer defender, float accuracy, HistoryLogObject log,
			Library library) {
		int rand = 0;
		int resist = 0;

		if (defender != null) {
			resist = (int) (defender.stats.getIceResist() * 100);
		}

		// Values of 0 or below return without any log entry.
		if (resist <= 0) {
			// No resistance
			return effectResults.HIT;
		} else if (resist >= 100) {
			Log.i("CharacterStats", "resisted ICE");
			// Resisted
			addToHistoryLog(log, "[resist_ice_icon]" + defender.getResistedMessage());
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("ICE_RESIST"));
			return effectResults.RESIST;
		}

		float chance = (int) (accuracy + iceChance);
		if (iceChance > 0) {
			chance = chance + ((level - 1) * 0f);
		}

		int roll = MathUtils.random(100);

		int fullResist = resist;
		resist = resist - (int) (resist * chance);
		if (resist < 0) {
			resist = 0;
		}
		String prefix = "[id:" + defender.getPlainId() + "][resist_ice_icon]" + resist + "%";
		if (chance != 0) {
			prefix = prefix + "(" + fullResist + "-"
					+ (int) (chance * 100) + "%)";

		}
		// The roll only counts when some resistance is left
		if (resist > 0) {
			prefix += ": [chance_icon]" + roll + " ... ";
			rand = roll;
		}

		if (rand > resist) {
			// Hit
			addToHistoryLog(log, prefix + "[Color:FF0000FF]NOT RESISTED[]!");
			return effectResults.HIT;
		} else {
			// Resisted
			addToHistoryLog(log, prefix + "[Color:00A000FF]RESISTED[]!");
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("ICE_RESIST"));
			return effectResults.MISS;
		}

	}

	/**
	 * Same scaling as fire damage, using ice resistance.
	 */
	public float getRandomIceDamage(float min, float max, CharacterRenderer defender) {
		if (max <= 0) {
			return 0;
		}
		if (getStaminaPercent() < .50f && !spirit) {
			min = min + (((getStaminaPercent() - .5f) * min));
			max = max + (((getStaminaPercent() - .5f) * max));
		}

		float iceResist = defender.stats.getIceResist();
		min = min - (iceResist * min);
		max = max - (iceResist * max);
		float rand = CharacterStats.round(
				min + (.01f * MathUtils.random((max - min) * 100)),
				1);
		return rand;
	}

	/**
	 * Display only, with iceDamageMod applied as in the fire range.
	 */
	public String getIceDamageRange(Weapon weapon) {
		float min = weapon.baseIceDmg + weapon.tempBaseIceDmg;
		float max = weapon.maxIceDmg + weapon.tempMaxIceDmg;

		min = (min * (iceDamageMod + 1));
		max = (max * (iceDamageMod + 1));

		String s = String.valueOf((int) min);
		s += "-" + String.valueOf((int) max);
		return s;
	}

	public effectResults getRandomShockChance(CharacterRenderer defender, float accuracy, HistoryLogObject log,
			Library library) {
		int rand = 0;
		int resist = 0;
		if (defender != null) {
			Log.i("CharacterStats", "defender.stats.absorbsShock=" + defender.stats.absorbsShock());
		}
		if (defender != null) {
			resist = (int) (defender.stats.getShockResist() * 100);
		}

		// Zero resistance returns before absorbsShock is checked. An absorbing defender with
		// positive resistance always takes a HIT, never a resist roll.
		if (resist <= 0) {
			// No resistance
			return effectResults.HIT;
		} else if (defender.stats.absorbsShock()) {
			return effectResults.HIT;
		} else if (resist >= 100) {
			Log.i("CharacterStats", "resisted SHOCK");
			// Resisted
			addToHistoryLog(log, "[resist_shock_icon]" + defender.getResistedMessage());
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("SHOCK_RESIST"));
			return effectResults.RESIST;

		}

		float chance = (int) (accuracy + shockChance);
		if (shockChance > 0) {
			chance = chance + ((level - 1) * 0f);
		}

		int roll = MathUtils.random(100);

		int fullResist = resist;
		resist = resist - (int) (resist * chance);
		if (resist < 0) {
			resist = 0;
		}
		String prefix = "[id:" + defender.getPlainId() + "][resist_shock_icon]" + resist + "%";
		if (chance != 0) {
			prefix = prefix + "(" + fullResist + "-"
					+ (int) (chance * 100) + "%)";

		}
		// The roll only counts when some resistance is left
		if (resist > 0) {
			prefix += ": [chance_icon]" + roll + " ... ";
			rand = roll;
		}

		if (rand > resist) {
			// Hit
			addToHistoryLog(log, prefix + "[Color:FF0000FF]NOT RESISTED[]!");
			return effectResults.HIT;
		} else {
			// Resisted
			addToHistoryLog(log, prefix + "[Color:00A000FF]RESISTED[]!");
			defender.addNotification("RESIST", Notification.iconTypes.valueOf("SHOCK_RESIST"));
			return effectResults.MISS;
		}

	}

	/**
	 * Same scaling as fire damage, except that an absorbing defender's resistance is not
	 * subtracted.
	 */
	public float getRandomShockDamage(float min, float max, CharacterRenderer defender) {
		if (max <= 0) {
			return 0;
		}
		if (getStaminaPercent() < .50f && !spirit) {
			min = min + (((getStaminaPercent() - .5f) * min));
			max = max + (((getStaminaPercent() - .5f) * max));
		}

		float shockResist = defender.stats.getShockResist();

		if (!defender.stats.absorbsShock()) {
			min = min - (shockResist * min);
			max = max - (shockResist * max);
		}

		float rand = CharacterStats.round(
				min + (.01f * MathUtils.random((max - min) * 100)),
				1);
		return rand;
	} //How much of a bonus to shock damage.
 //how often this poisons people under normal circumstances.


    public String getShockDamageRange(Weapon weapon) {
        // Base and temporary damage are scaled by shockDamageMod + 1, and both ends are truncated
        // for display. For example, base 4 + temp 1 with a mod of 0.5 gives 7.5, shown as 7.
        float minDamage = (weapon.baseShockDmg + weapon.tempBaseShockDmg) * (shockDamageMod + 1);
        float maxDamage = (weapon.maxShockDmg + weapon.tempMaxShockDmg) * (shockDamageMod + 1);
        return String.valueOf((int) minDamage) + "-" + String.valueOf((int) maxDamage);
    }


    /**
     * Poison check where resist is a whole percent. At 0 or below it always hits, and at 100 or
     * above it always resists without a roll.
     */
    public effectResults getRandomPoisonChance(CharacterRenderer target, float accuracyBoost, HistoryLogObject battleLog, final Library library) {
        int resist = (int) (target.stats.getPoisonResist() * 100);

        if (resist <= 0) return effectResults.HIT;
        if (resist >= 100) {
            Log.i("CharacterStats", "resisted " + "POISON");
            addToHistoryLog(battleLog, "[resist_poison_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("POISON_RESIST"));
            return effectResults.RESIST;
        }

        float accuracy = poisonChance;
        accuracy = (int) (accuracyBoost + accuracy);
        if (poisonChance > 0) {
            accuracy += (level - 1) * 0;
        }

        int chanceStat = MathUtils.random(100);
        // Accuracy removes that fraction of the resist, floored at 0. Accuracy of 1 or more brings
        // the resist down to 0.
        int boostedResist = resist - (int) (resist * accuracy);
        if (boostedResist < 0) {
            boostedResist = 0;
        }
        String printMessage = "[id:" + target.getPlainId() + "][resist_poison_icon]" + boostedResist + "%";
        if (accuracy != 0) {
            printMessage += "(" + resist + "-" + ((int) (100 * accuracy)) + "%)";
        }
        if (boostedResist > 0) {
            printMessage += ": [chance_icon]" + chanceStat + " ... ";
        } else {
            chanceStat = 0;
        }

        // The roll runs from 0 to 100 inclusive and must beat the boosted resist to land. With a
        // boosted resist of 30, rolls 31–100 poison.
        if (chanceStat > boostedResist) {
            addToHistoryLog(battleLog, printMessage + "[Color:FF0000FF]NOT RESISTED[]!");
            return effectResults.HIT;
        } else {
            addToHistoryLog(battleLog, printMessage + "[Color:00A000FF]RESISTED[]!");
            target.addNotification("RESIST", Notification.iconTypes.valueOf("POISON_RESIST"));
            return effectResults.MISS;
        }
    }

    public float getRandomPoisonDamage(float minDamage, float maxDamage, CharacterRenderer target) {
        // A non-positive maximum returns 0 before any scaling or roll.
        if (maxDamage <= 0) return 0;

        // Below half stamina, a non-spirit character loses the shortfall from both bounds. At 30%
        // stamina the factor is 0.8, so 10 becomes 8. spirit must be non-null here because it is
        // unboxed.
        if (getStaminaPercent() < 0.5f && !spirit) {
            minDamage = minDamage + ((getStaminaPercent() - 0.5f) * minDamage);
            maxDamage = maxDamage + ((getStaminaPercent() - 0.5f) * maxDamage);
        }

        // The target's poison resist removes that fraction from both bounds. Resist 0.25 turns
        // 8–12 into 6–9.
        float dmgResist = target.stats.getPoisonResist();
        minDamage -= minDamage * dmgResist;
        maxDamage -= dmgResist * maxDamage;
        // Adds a random share of the spread, drawn in hundredths.
        minDamage += MathUtils.random((maxDamage - minDamage) * 100) * 0.01f;

        return round(minDamage, 1);
    }

    public String getPoisonDamageRange(Weapon weapon) {
        float minDamage = (weapon.basePoisonDmg + weapon.tempBasePoisonDmg) * (poisonDamageMod + 1);
        float maxDamage = (weapon.maxPoisonDmg + weapon.tempMaxPoisonDmg) * (poisonDamageMod + 1);
        return String.valueOf((int) minDamage) + "-" + String.valueOf((int) maxDamage);
    }

    /**
     * Takes max first. Reversed arguments are swapped, and equal bounds return the minimum with
     * nothing added.
     */
    public float getRandomDamage(float maxDamage, float minDamage) {
        if (minDamage >= maxDamage) {
            float temp = minDamage;
            minDamage = maxDamage;
            maxDamage = temp;
        }
        minDamage += MathUtils.random(Math.abs((maxDamage - minDamage) * 100)) * 0.01f;
        return round(minDamage, 1);
    }

    /**
     * Returns a whole number from min to max, both inclusive. Arguments (5, 2) give 2..5.
     */
    public int getRandomAmount(int max, int min) {

        if (min >= max) {
            int temp = min;
            min = max;
            max = temp;
        }
        return (min + MathUtils.random(Math.abs(max - min)));
    }

    public Boolean getWasPreviouslyPushedBack() {
        return wasPreviouslyPushedBack;
    }

    /**
     * The prior flag is copied first so it reflects the state before this push.
     */
    public void setWasPushedBack() {
        wasPreviouslyPushedBack = wasPushedBack;
        wasPushedBack = true;
    }

    /**
     * Any attack ends defending. Only a hit cancels displacement and zeroes its offsets. A
     * "hideable" special becomes visible again. wasHit, displacementMode and specialGrid must be
     * non-null.
     */
    public void setWasAttacked(Boolean wasHit) {
        wasPreviouslyAttacked = wasAttacked;
        wasAttacked = true;
        setDefending(false);
        if (wasHit) {
            this.wasHit = true;
            if (displacementMode) {
                displacementMode = false;
                displacementX = 0;
                displacementY = 0;
            }
        }
        if (specialGrid.startsWith("hideable")) {
            hidden = false;
            setInvisibleStatus(0);
        }
    }

    public void setSpecialCounter(int value) {
        specialCounter = value;
    }

    public void setWasDisarmed(Boolean value) {
        wasDisarmed = value;
    }

    public Boolean getWasDisarmed() {
        return wasDisarmed;
    }

    public void setDisarmedSpot(int x, int y) {
        disarmedSpotX = x;
        disarmedSpotY = y;
    }

    public Vector2 getDisarmedSpot() {
        return new Vector2(disarmedSpotX, disarmedSpotY);
    }

    /**
     * Counts as rested within 2% of the limits. Stamina is measured against maxStamina scaled by
     * staminaLimiter + 1; maxStamina 50 with limiter 0.2 needs 58.8.
     */
    public Boolean fullyRested() {
        float modifiedMax = maxStamina * (staminaLimiter + 1);
        if (health >= limitHealth * 0.98f && (stamina >= modifiedMax * 0.98f || limitStamina >= modifiedMax * 0.98f))
            return true;
        else return false;
    }

    public float getHealthPercent() {
        return healthPct;
    }

    public float getLimitHealthPercent() {
        return limitHealthPct;
    }

    public float getStaminaPercent() {
        return staminaPct;
    }

    public float getStaminaRecoverablePercent() {
        float modifiedMax = maxStamina * (staminaLimiter + 1);
        // A zero maximum returns 0 rather than dividing by zero.
        if (modifiedMax != 0) {
            return MathUtils.clamp(stamina / modifiedMax, 0, 1);
        }
        return 0;
    }

    public float getLimitStaminaPercent() {
        return limitStaminaPct;
    }


    public float getMorale() {
        // -1 is passed through unclamped. Every other value is capped to 0..7.95.
        if (morale == -1) return morale;
        return MathUtils.clamp(morale, 0, 7.95f);
    }

    public float getMoraleDefenseModifier() {
        // Monsters, and morale from 4 up to but not including 5, give 0. Otherwise the modifier
        // scales from 4: morale 6 gives +4 defense, +5 accuracy and +0.04 resistance, while morale
        // 2 gives the negatives.
        if (classType != classTypes.MONSTER && (morale >= 0 && morale < 4 || morale >= 5)) {
            return (morale - 4) * 2;
        }
        return 0;
    }

    public float getMoraleAccuracyModifier() {
        if (classType != classTypes.MONSTER && (morale >= 0 && morale < 4 || morale >= 5)) {
            return (morale - 4) * 2.5f;
        }
        return 0;
    }

    public float getMoraleResistanceModifier() {
        if (classType != classTypes.MONSTER && (morale >= 0 && morale < 4 || morale >= 5)) {
            return (morale - 4) * 0.02f;
        }
        return 0;
    }

    /**
     * The main player is never changed. Gains grow by (mod + 1)(moraleMod + 1) and losses shrink
     * by (1 - mod)(1 - moraleMod). For example, -1 with mod 0.5 becomes -0.5.
     */
    public void addToMorale(float value, float mod) {
        if (mainPlayer) return;
        if (value > 0) {
            value = value * (mod + 1) * (moraleMod + 1);
            Log.i("CharacterStats", characterName + " +" + value + " morale");
        } else {
            value = value * (1 - mod) * (1 - moraleMod);
            Log.i("CharacterStats", characterName + " " + value + " morale");
        }
        morale = round(morale + value, 2);
        // Stored morale may reach 8, although getMorale reports at most 7.95.
        morale = MathUtils.clamp(morale, 0, 8);

        // The freeze setting overrides the result back to 4 after every update.
        if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
            morale = 4;
        }
    }

    /**
     * Progress between this level's threshold and the next, clamped to 0..1.
     */
    public float getExperiencePercent() {

        int levelMin = getLevelMinExperience(level);
        int levelMax = getLevelMinExperience(level + 1);
        return MathUtils.clamp((float) (experience - levelMin) / (float) (levelMax - levelMin), 0, 1);
    }

    public float getEffectCharismaMod() {
        // Charisma 8 is neutral and each point is worth 0.34. Charisma 11 gives 1.02, and a
        // moraleMod of 0.5 raises that to 1.53.
        float effectCha = (charisma - 8) * 0.34f;
        if (moraleMod != 0) {
            effectCha += effectCha * moraleMod;
        }
        return effectCha;
    }

    /**
     * Starts at level 1. The loop ends only once a threshold exceeds the given experience.
     */
    public int getLevelFromExperience(int experience) {
        int minExperience = getLevelMinExperience(2);
        int level = 1;
        while (experience >= minExperience) {
            level++;
            minExperience = getLevelMinExperience(level + 1);
        }
        return level;
    }

    public Boolean checkLevelUp(final Library library) {
        Boolean levelUp = false;
        int minExperience = getLevelMinExperience(level + 1);
        // Unregistered games stop advancing at level 4. The check comes before the loop, so no
        // points are granted either.
        if (level >= 4 && !ScreenManager.getInstance().getGameSettings().isRegistered()) {
            return levelUp;
        }

        // Several levels can be gained at once, and each grants its own points.
        while (experience >= minExperience) {
            level++;
            Log.i("CharacterStats", characterName + " advanced to level " + level + "!");
            numAbilityPoints += library.getNumAbilityAddPerLevel(classType, level);
            numAnySkillPoints += library.getNumSkillAddPerLevel(classType, level);
            numAttributePoints += 1;
            minExperience = getLevelMinExperience(level + 1);
            levelUp = true;
        }

        return levelUp;
    }

    public Boolean hasPointsToSpend() {
        int pointsLeft = numAttributePoints + numAbilityPoints + numAnySkillPoints +
                numArmorSkillPoints + numDefenseSkillPoints + numOffenseSkillPoints + numSupportSkillPoints;
        return pointsLeft > 0;
    }

    public void setHasShield(Boolean value) {
        this.hasShield = value;
    }

    public Boolean absorbsShock() {
        // True if absorbs contains an S in either case. absorbs must be non-null.
        return absorbs.toUpperCase().contains("S");
    }

    public float getBleedChance() {
        float accuracy = bleedChance;
        if (bleedChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

    /**
     * Rolls bleed against the target on a 0–100 scale with three outcomes. A roll at or under
     * accuracy * (1 - resist) inflicts it. A roll under accuracy alone counts as resisted.
     * Anything higher is a miss. For example, accuracy 60 with resist 0.25 gives 45: rolls up to
     * 45 bleed, 45–60 are resisted, and 60 or more miss.
     */
    public Boolean getRandomBleed(float accuracy, float accuracyBoost, CharacterRenderer target, float successResistMultiplier, HistoryLogObject outputHistoryLog, final Library library) {
        Boolean success = false;
        if (accuracy == 0) return success;

        if (bleedChance > 0) {
            // This character's own bleedChance is a fraction, so it is turned into points and
            // scaled before joining the boost. For example, 0.1 with a multiplier of 1 adds 10.
            accuracyBoost += ((bleedChance * 100) + (((level - 1) * 0) * 100)) * successResistMultiplier;
        }

        float baseAccuracy = accuracy;
        accuracy = accuracy + accuracyBoost;
        float resist = target.stats.getBleedResist();

        // Resist of 1 or more means immunity, which is logged and returned before any roll. A
        // negative resist instead lifts the success threshold above accuracy.
        if (resist >= 1) {
            Log.i("CharacterStats", "resisted " + "Bleed");
            addToHistoryLog(outputHistoryLog, "[id:" + target.getPlainId() + "][" + "Bleed".toLowerCase() + "_icon]: [resist_" + "Bleed".toLowerCase() + "_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Bleed".toUpperCase() + "_RESIST"));
            return success;
        }
        float rolledNumber = MathUtils.random(100f);

        float resistStat = 100 * resist;
        float boostedResist = accuracy * (1 - resist);
        Log.i("CharacterStats", "Bleed: chance (" + accuracy + "), resist (" + resistStat + ") ...  <" + boostedResist + "? Rolled " + rolledNumber);
        String printMessage = "[id:" + target.getPlainId() + "][" + "Bleed".toLowerCase() + "_icon]: [accuracy_icon]" + (int) accuracy;

        if (accuracyBoost != 0) {
            printMessage += " (" + (int) baseAccuracy + " + " + (int) (accuracyBoost) + "[boost_icon])";
        }

        if (resist > 0) {
            printMessage += " RESIST " + (int) (100 * resist) + "%";
        } else if (resist < 0) {
            printMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(100 * resist) + "%[]";
        }
        printMessage += ": [chance_icon]" + (int) rolledNumber + " ... ";
        if (rolledNumber <= boostedResist) {
            success = true;
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(true));
        } else if (rolledNumber < accuracy) {
            Log.i("CharacterStats", "resisted " + "Bleed");
            addToHistoryLog(outputHistoryLog, printMessage + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Bleed".toUpperCase() + "_RESIST"));
        } else {
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(false));
            Log.i("CharacterStats", "Bleed" + " missed");
        }
        return success;
    }


    public float getSlowChance() {
        float accuracy = slowChance;
        if (slowChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

    /**
     * Same three-outcome roll as getRandomBleed, using the target's slow resist.
     */
    public Boolean getRandomSlow(float accuracy, float accuracyBoost, CharacterRenderer target, float successResistMultiplier, HistoryLogObject outputHistoryLog, final Library library) {
        Boolean success = false;
        if (accuracy == 0) return success;

        if (slowChance > 0) {
            accuracyBoost += ((slowChance * 100) + (((level - 1) * 0) * 100)) * successResistMultiplier;
        }

        float baseAccuracy = accuracy;
        accuracy = accuracy + accuracyBoost;
        float resist = target.stats.getSlowResist();

        if (resist >= 1) {
            Log.i("CharacterStats", "resisted " + "Slow");
            addToHistoryLog(outputHistoryLog, "[id:" + target.getPlainId() + "][" + "Slow".toLowerCase() + "_icon]: [resist_" + "Slow".toLowerCase() + "_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Slow".toUpperCase() + "_RESIST"));
            return success;
        }
        float rolledNumber = MathUtils.random(100f);

        float resistStat = 100 * resist;
        float boostedResist = accuracy * (1 - resist);
        Log.i("CharacterStats", "Slow: chance (" + accuracy + "), resist (" + resistStat + ") ...  <" + boostedResist + "? Rolled " + rolledNumber);
        String printMessage = "[id:" + target.getPlainId() + "][" + "Slow".toLowerCase() + "_icon]: [accuracy_icon]" + (int) accuracy;

        if (accuracyBoost != 0) {
            printMessage += " (" + (int) baseAccuracy + " + " + (int) (accuracyBoost) + "[boost_icon])";
        }

        if (resist > 0) {
            printMessage += " RESIST " + (int) (100 * resist) + "%";
        } else if (resist < 0) {
            printMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(100 * resist) + "%[]";
        }
        printMessage += ": [chance_icon]" + (int) rolledNumber + " ... ";
        if (rolledNumber <= boostedResist) {
            success = true;
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(true));
        } else if (rolledNumber < accuracy) {
            Log.i("CharacterStats", "resisted " + "Slow");
            addToHistoryLog(outputHistoryLog, printMessage + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Slow".toUpperCase() + "_RESIST"));
        } else {
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(false));
            Log.i("CharacterStats", "Slow" + " missed");
        }
        return success;
    }


    public float getWeakChance() {
        float accuracy = weakChance;
        if (weakChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

    /**
     * Same three-outcome roll as getRandomBleed, using the target's weak resist.
     */
    public Boolean getRandomWeak(float accuracy, float accuracyBoost, CharacterRenderer target, float successResistMultiplier, HistoryLogObject outputHistoryLog, final Library library) {
        Boolean success = false;
        if (accuracy == 0) return success;

        if (weakChance > 0) {
            accuracyBoost += ((weakChance * 100) + (((level - 1) * 0) * 100)) * successResistMultiplier;
        }

        float baseAccuracy = accuracy;
        accuracy = accuracy + accuracyBoost;
        float resist = target.stats.getWeakResist();

        if (resist >= 1) {
            Log.i("CharacterStats", "resisted " + "Weak");
            addToHistoryLog(outputHistoryLog, "[id:" + target.getPlainId() + "][" + "Weak".toLowerCase() + "_icon]: [resist_" + "Weak".toLowerCase() + "_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Weak".toUpperCase() + "_RESIST"));
            return success;
        }
        float rolledNumber = MathUtils.random(100f);

        float resistStat = 100 * resist;
        float boostedResist = accuracy * (1 - resist);
        Log.i("CharacterStats", "Weak: chance (" + accuracy + "), resist (" + resistStat + ") ...  <" + boostedResist + "? Rolled " + rolledNumber);
        String printMessage = "[id:" + target.getPlainId() + "][" + "Weak".toLowerCase() + "_icon]: [accuracy_icon]" + (int) accuracy;

        if (accuracyBoost != 0) {
            printMessage += " (" + (int) baseAccuracy + " + " + (int) (accuracyBoost) + "[boost_icon])";
        }

        if (resist > 0) {
            printMessage += " RESIST " + (int) (100 * resist) + "%";
        } else if (resist < 0) {
            printMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(100 * resist) + "%[]";
        }
        printMessage += ": [chance_icon]" + (int) rolledNumber + " ... ";
        if (rolledNumber <= boostedResist) {
            success = true;
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(true));
        } else if (rolledNumber < accuracy) {
            Log.i("CharacterStats", "resisted " + "Weak");
            addToHistoryLog(outputHistoryLog, printMessage + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Weak".toUpperCase() + "_RESIST"));
        } else {
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(false));
            Log.i("CharacterStats", "Weak" + " missed");
        }
        return success;
    }


    public float getStunChance() {
        float accuracy = stunChance;
        if (stunChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

    /**
     * Same three-outcome roll as getRandomBleed, except a defending target also blocks part of the
     * chance.
     */
    public Boolean getRandomStun(float accuracy, float accuracyBoost, CharacterRenderer target, float successResistMultiplier, HistoryLogObject outputHistoryLog, final Library library, Boolean ignoreDefense) {
        Boolean success = false;
        if (accuracy == 0) return success;

        if (stunChance > 0) {
            accuracyBoost += ((stunChance * 100) + (((level - 1) * 0) * 100)) * successResistMultiplier;
        }

        float baseAccuracy = accuracy;
        accuracy = accuracy + accuracyBoost;
        float resist = target.stats.getStunResist();
        float defenseRate = 0;
        // Defending adds 0.25 to resist unless ignoreDefense is set. For example, accuracy 80 with
        // resist 0.25 while defending gives a success threshold of 80 * 0.5 = 40.
        if (target.stats.wasDefending() && !ignoreDefense) defenseRate = 0.25f;

        // Immunity depends on resist alone; defending never makes a target immune.
        if (resist >= 1) {
            Log.i("CharacterStats", "resisted " + "Stun");
            addToHistoryLog(outputHistoryLog, "[id:" + target.getPlainId() + "][" + "Stun".toLowerCase() + "_icon]: [resist_" + "Stun".toLowerCase() + "_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Stun".toUpperCase() + "_RESIST"));
            return success;
        }
        float rolledNumber = MathUtils.random(100f);

        float resistStat = 100 * resist;
        float defenseStat = 100 * defenseRate;
        float boostedResist = accuracy * (1 - (resist + defenseRate));
        Log.i("CharacterStats", "Stun: chance (" + accuracy + "), resist (" + resistStat + "), defend (" + defenseStat + ") ...  <" + boostedResist + "? Rolled " + rolledNumber);
        String printMessage = "[id:" + target.getPlainId() + "][" + "Stun".toLowerCase() + "_icon]: [accuracy_icon]" + (int) accuracy;

        if (accuracyBoost != 0) {
            printMessage += " (" + (int) baseAccuracy + " + " + (int) (accuracyBoost) + "[boost_icon])";
        }

        if (resist > 0) {
            printMessage += " RESIST " + (int) (100 * resist) + "%";
        } else if (resist < 0) {
            printMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(100 * resist) + "%[]";
        }
        if (defenseRate > 0) {
            printMessage += " [block_icon]" + (int) (100 * defenseRate) + "%";
        }
        printMessage += ": [chance_icon]" + (int) rolledNumber + " ... ";
        if (rolledNumber <= boostedResist) {
            success = true;
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(true));
        } else if (rolledNumber < accuracy) {
            Log.i("CharacterStats", "resisted " + "Stun");
            addToHistoryLog(outputHistoryLog, printMessage + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Stun".toUpperCase() + "_RESIST"));
        } else {
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(false));
            Log.i("CharacterStats", "Stun" + " missed");
        }
        return success;
    }


    public float getBlindChance() {
        float accuracy = blindChance;
        if (blindChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }
	//EFFECTS
	public float blindChance = 0.0f;
	public float panicChance = 0.0f;
	public float sleepChance = 0.0f;
	public float confuseChance = 0.0f;
	public float knockdownChance = 0.0f;

    public Boolean getRandomBlind(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        // A zero base chance returns before any boost, logging or roll. A stat boost alone can
        // never trigger the effect.
        if (chance == 0.0f) return false;

        if (blindChance > 0.0f)
        {
            // The stat adds percentage points scaled by the creature factor. With blindChance 0.1
            // and creatureChance 0.5, boost grows by 5.
            boost += (blindChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }

        float fChance = (chance+boost);

        float resist = monster.stats.getBlindResist();
        // Full immunity returns before rolling, so no random number is drawn. The history line has
        // no accuracy or roll figures.
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Blind"); addToHistoryLog(historyLog, "[id:"+monster.getPlainId()+"][blind_icon]: [resist_blind_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("BLIND_RESIST")); return false; }

        // This is a float in the range 0 to 100, in the same points as chance plus boost.
        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        // A negative resist raises the threshold above fChance. With resist -0.5 it is 1.5 times
        // fChance, and then no roll falls in the resisted band.
        float resistedChance = fChance*(1.0f-resist);
        Log.i("CharacterStats", "Blind: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);
        String notificationText = "[id:"+monster.getPlainId()+"][blind_icon]: [accuracy_icon]"+(int)fChance;
        // The breakdown appears only when a boost was added. The casts truncate, so the shown
        // parts may not add up to the shown total.
        if (boost != 0.0f) notificationText += " ("+(int)chance+" + "+(int)boost+"[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]"+(int)rand+" ... ";
        // Three outcomes from one roll. With chance 40, boost 10 and resist 0.25: fChance 50 and
        // resistedChance 37.5. A roll of 30 lands, 45 is resisted, and 60 misses.
        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));

            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Blind");
            addToHistoryLog(historyLog,notificationText+monster.getResistedMessage());
            monster.addNotification("RESIST", Notification.iconTypes.valueOf("BLIND_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Blind missed");
        }

        return false;
    }

    public float getPanicChance() { return (this.panicChance > 0.0f) ? this.panicChance + (level-1)*0.0f : this.panicChance; }
    public Boolean getRandomPanic(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        if (chance == 0.0f) return false;

        if (this.panicChance > 0.0f)
        {
            boost += (this.panicChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }
        float fChance = (chance+boost);

        float resist = monster.stats.getPanicResist();
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Panic"); addToHistoryLog(historyLog,"[id:"+monster.getPlainId()+"][panic_icon]: [resist_panic_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("PANIC_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float resistedChance = fChance*(1.0f-resist);
        Log.i("CharacterStats", "Panic: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);

        String notificationText = "[id:"+monster.getPlainId()+"][panic_icon]: [accuracy_icon]"+(int)fChance;
        if (boost != 0.0f) notificationText += " ("+(int)chance+" + "+(int)boost+"[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]"+(int)rand+" ... ";

        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));
            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Panic");
            addToHistoryLog(historyLog,notificationText+monster.getResistedMessage());
            monster.addNotification("RESIST", Notification.iconTypes.valueOf("PANIC_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Panic missed");
        }

        return false;
    }
    public float getSleepChance() { return (this.sleepChance > 0.0f) ? this.sleepChance + (level-1)*0.0f : this.sleepChance; }
    public Boolean getRandomSleep(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        if (chance == 0.0f) return false;

        if (this.sleepChance > 0.0f)
        {
            boost += (this.sleepChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }

        float fChance = (chance+boost);

        float resist = monster.stats.getSleepResist();
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Sleep"); addToHistoryLog(historyLog,"[id:"+monster.getPlainId()+"][sleep_icon]: [resist_sleep_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("SLEEP_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float resistedChance = fChance*(1.0f-resist);
        Log.i("CharacterStats", "Sleep: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);

        String notificationText = "[id:"+monster.getPlainId()+"][sleep_icon]: [accuracy_icon]"+(int)fChance;
        if (boost != 0.0f) notificationText += " (" + (int) chance + " + " + (int) boost + "[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]" + (int) rand + " ... ";

        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));
            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Sleep");
            addToHistoryLog(historyLog,notificationText+monster.getResistedMessage());
            monster.addNotification("RESIST", Notification.iconTypes.valueOf("SLEEP_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Sleep missed");
        }

        return false;
    }
    public float getConfuseChance() { return (this.confuseChance > 0.0f) ? this.confuseChance + (level-1)*0.0f : this.confuseChance; }
    public Boolean getRandomConfuse(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        if (chance == 0.0f) return false;

        if (this.confuseChance > 0.0f)
        {
            boost += (this.confuseChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }

        float fChance = (chance+boost);

        float resist = monster.stats.getConfuseResist();
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Confuse"); addToHistoryLog(historyLog,"[id:"+monster.getPlainId()+"][confuse_icon]: [resist_confuse_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("CONFUSE_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float resistedChance = fChance*(1.0f-resist);
        Log.i("CharacterStats", "Confuse: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);

        String notificationText = "[id:"+monster.getPlainId()+"][confuse_icon]: [accuracy_icon]"+(int)fChance;
        if (boost != 0.0f) notificationText += " ("+(int)chance+" + "+(int)boost+"[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]"+(int)rand+" ... ";

        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));
            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Confuse");
            addToHistoryLog(historyLog,notificationText+monster.getResistedMessage());
            monster.addNotification("RESIST", Notification.iconTypes.valueOf("CONFUSE_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Confuse missed");
        }

        return false;
    }
    public float getKnockdownChance() { return (this.knockdownChance > 0.0f) ? this.knockdownChance + (level-1)*0.0f : this.knockdownChance; }
    public Boolean getRandomKnockdown(float chance, float boost, CharacterRenderer attacker, float creatureChance, HistoryLogObject historyLog, Library library, Boolean adjustedForSizeDifference, float targetSize, Boolean ignoreDefend)
    {
        if (chance == 0.0f) return false;

        if (this.knockdownChance > 0.0f)
        {
            boost += (this.knockdownChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }

        float fChance = (chance+boost);

        // relative size difference, ignored below 0.1
        float sizeDiff = 0.0f;
        // Size compares targetSize with the rolled character's scale. A human counts as 1, and a
        // big character uses bodyScaleBig. With targetSize 1.5 against scale 1.0, sizeDiff is 0.5
        // and fChance is multiplied by 1.5.
        if (adjustedForSizeDifference)
        {
            float bodyScale = attacker.animations.getBody().bodyScale;
            float ogre = (attacker.stats.beingType == Monster.monsterTypes.HUMAN) ? 1f : bodyScale;
            float tSize = targetSize - ( (attacker.stats.isBig() ? attacker.animations.getBody().bodyScaleBig : ogre));
            // The value is rounded to one decimal before the 0.1 cutoff, so scale noise does not
            // change the chance or add a size entry to the text.
            tSize = Library.round(tSize, 1);
            sizeDiff = (Math.abs(tSize) >= 0.1f) ? tSize : 0.0f;
        }

        // Resist, the defending state and notifications come from the character passed as
        // attacker.
        float resist = attacker.stats.getKnockdownResist();
        float defend = 0.0f;
        // Defending multiplies the chance by 0.75 unless ignoreDefend is set.
        if (attacker.stats.wasDefending() && !ignoreDefend) defend += 0.25f;

        // Size and defend both multiply, so their order does not change fChance. Both apply before
        // the immunity check and the text, so the shown accuracy already includes them.
        fChance = (sizeDiff != 0.0f) ? (sizeDiff + 1.0f) * fChance : fChance;
        fChance = (defend != 0.0f) ? (1f-defend) * fChance : fChance;

        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Knockdown"); addToHistoryLog(historyLog,"[id:"+attacker.getPlainId()+"][down_icon]: [resist_knockdown_icon]"+attacker.getResistedMessage());attacker.addNotification("RESIST", Notification.iconTypes.valueOf("KNOCKDOWN_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float defendPercent = defend*100f;
        Log.i("CharacterStats", "Knockdown: chance ("+fChance+"), resist ("+resistPercent+"), defend ("+defendPercent+") ...  <"+ (1f-(resist+defend))*fChance +"? Rolled "+rand);

        String notificationText = "[id:" + attacker.getPlainId() + "][down_icon]: [accuracy_icon]" + (int) fChance;
        String bonusDefenseText = "";
        if (boost != 0.0f) bonusDefenseText += "+"+(int) boost + "[boost_icon]";
        if (sizeDiff > 0.0f) bonusDefenseText += "+" + (int) (sizeDiff * 100f) + "%[sizediff_icon]";
        if (sizeDiff < 0.0f) bonusDefenseText += "-" + (int) Math.abs(sizeDiff * 100f) + "%[sizediff_icon]";
        if (defend > 0.0f) bonusDefenseText += "-" + (int) defendPercent + "%[block_icon]";

        // The part in brackets appears only when a boost, size or defend entry exists.
        notificationText += (bonusDefenseText.equals("")) ? "" : " (" + (int) chance + bonusDefenseText + ")";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]" + (int) rand + " ... ";
        // The landing threshold scales only by resist. Rolls between that threshold and fChance
        // count as resisted.
        if (rand <= ((1f-resist) * fChance) )
        {
            addToHistoryLog(historyLog,notificationText+attacker.getBadThingMessage(true));
            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Knockdown");
            addToHistoryLog(historyLog,notificationText+attacker.getResistedMessage());
            attacker.addNotification("RESIST", Notification.iconTypes.valueOf("KNOCKDOWN_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+attacker.getBadThingMessage(false));
            Log.i("CharacterStats", "Knockdown missed");
        }

        return false;
    }

    public Boolean getRandomDisarm(float chance, float boost, CharacterRenderer attacker, Weapon weapon, CharacterRenderer defender, HistoryLogObject historyLog, Library library, Boolean ignoreDefend)
    {
        if (chance == 0.0f) return false;
        // Without a weapon to take, or with one that cannot be detached, the method returns false
        // with no roll and no history line.
        if (weapon == null) return false;
        if (weapon.nonDetachable) return false;
        Weapon attackerWeapon = attacker.getWeaponForPrimarySlot();
        // The attacker's weapon falls back to the secondary slot. It is used only for the
        // two-handed bonus.
        attackerWeapon = (attackerWeapon == null) ? attacker.getWeaponForSecondarySlot() : attackerWeapon;

        float fChance = chance + boost;

        float defBlockBonus = defender.stats.wasDefending() && !ignoreDefend ? 0.25f : 0.0f;

        // two-handed melee weapons: attacker gains, defender resists
        float weapon2handBonus = (attackerWeapon != null && attackerWeapon.isTwoHanded() && attackerWeapon.isMeleeWeapon()) ? 0.2f : 0.0f;
        // If both sides hold two-handed melee weapons, the two 0.2 terms cancel to zero.
        if (weapon.isTwoHanded() && weapon.isMeleeWeapon()) weapon2handBonus -= 0.2f;

        // Each point of strength difference is worth 5 points of chance. Strength 14 against 10
        // adds 20.
        float strBonus = (attacker.stats.strength-defender.stats.strength) * 0.05f;

        // For a non-human attacker, a smash-door rating of "H" adds 25 points and "L" takes 25
        // away. For a non-human defender the signs are reversed. Big adds 50 for the attacker and
        // takes 25 away for the defender.
        float sizeDiff = (attacker.stats.beingType != Monster.monsterTypes.HUMAN) ? (attacker.stats.getSmashDoor().equals("H") ? 0.25f : (attacker.stats.getSmashDoor().equals("L") ? -0.25f : 0.0f)) : 0.0f;
        if (defender.stats.beingType != Monster.monsterTypes.HUMAN)
        {
            if (defender.stats.getSmashDoor().equals("H")) sizeDiff -= 0.25f;
            else if (defender.stats.getSmashDoor().equals("L")) sizeDiff += 0.25f;
        }
        if (attacker.stats.isBig()) sizeDiff += 0.5f;
        if (defender.stats.isBig()) sizeDiff -= 0.25f;

        float strPercent = strBonus*100f;
        float sizePercent = sizeDiff*100f;
        float weapon2handPercent = weapon2handBonus*100f;

        // All modifiers are added as percentage points, not multiplied. With chance 30, strength
        // +20 and size -25, fChance is 25.
        fChance = fChance + (strPercent+sizePercent+weapon2handPercent);

        float rand = MathUtils.random(100f);
        float defendPercent = 100f*defBlockBonus;
        Log.i("CharacterStats", "Disarm: chance ("+fChance+"), defend ("+defendPercent+"), str ("+strPercent+"), size ("+sizePercent+") ...  <"+ (1f-defBlockBonus)*fChance +"? Rolled "+rand);

        String notificationText = "[id:" + defender.getPlainId() + "][disarm_icon]: [accuracy_icon]" + (int) fChance;
        // Negative terms are drawn in red with a minus sign. Zero terms are left out.
        if (boost != 0.0f || strBonus != 0.0f || sizeDiff != 0.0f || weapon2handBonus != 0.0f)
        {
            String notificationTextInfo = notificationText + " (" + (int) chance;
            if (boost > 0.0f) notificationTextInfo += " + " + (int) boost + "[boost_icon]";
            else if (boost < 0.0f) notificationTextInfo += " - [Color:FF0000FF]" + (int) Math.abs(boost) + "[penalty_icon][]";
            if (strBonus > 0.0f) notificationTextInfo += " + " + (int) strPercent + "[str_icon]";
            else if (strBonus < 0.0f) notificationTextInfo += " - [Color:FF0000FF]" + (int) Math.abs(strPercent) + "[str_icon][]";
            if (sizeDiff > 0.0f) notificationTextInfo += " + " + (int) sizePercent + "[sizediff_icon]";
            else if (sizeDiff < 0.0f) notificationTextInfo += " - [Color:FF0000FF]" + (int) Math.abs(sizePercent) + "[sizediff_icon][]";
            if (weapon2handBonus > 0.0f) notificationTextInfo += " + " + (int) weapon2handPercent + "[weapon_2h_sword_icon]";
            else if (weapon2handBonus < 0.0f) notificationTextInfo += " - [Color:FF0000FF]" + (int) Math.abs(weapon2handPercent) + "[weapon_2h_sword_icon][]";
            notificationText = notificationTextInfo + ")";
        }
        notificationText += (defBlockBonus>0.0f ? " [block_icon]" + (int) (defendPercent) + "%" : "");
        notificationText += ": [chance_icon]" + (int) (rand) + " ... ";
        // Disarm has no resist and no resisted band: the roll either lands or misses.
        if (rand <= fChance)
        {
            addToHistoryLog(historyLog,notificationText+defender.getBadThingMessage(true));
            return true;
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+defender.getBadThingMessage(false));
            Log.i("CharacterStats", "Disarm missed");
        }

        return false;
    }

    public Boolean getRandomCharm(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        if (chance == 0.0f) return false;

        // Charm takes no boost from a stat, so creatureChance is not used.
        float fChance = (chance+boost);

        float resist = monster.stats.getCharmResist();
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Charm"); addToHistoryLog(historyLog,"[id:"+monster.getPlainId()+"][charm_icon]: [resist_charm_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("CHARM_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float resistedChance = (1.0f-resist)*fChance;
        Log.i("CharacterStats", "Charm: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);
        String notificationText = "[id:"+monster.getPlainId()+"][charm_icon]: [accuracy_icon]"+(int)fChance;
        if (boost != 0.0f) notificationText += " ("+(int)chance+" + "+(int)boost+"[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]"+(int)rand+" ... ";
        // Charm has no resisted band. Any roll above the resisted threshold is a miss, and no
        // RESIST notification is added.
        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));

            return true;
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Charm missed");
        }

        return false;
    }

    public Boolean getRandomResurgence(float chance, float boost, CharacterRenderer monster, HistoryLogObject historyLog, Library library)
    {
        // only one resurgence check per character
        if (chance != 0.0f && !monster.stats.didResurgenceCheck)
        {
            // The flag is set before rolling, so a failed roll also uses up the character's only
            // resurgence check.
            monster.stats.didResurgenceCheck = true;

            // Here chance and boost are fractions. For example, 0.3 and 0.05 give 35 after
            // truncation to an int.
            int percentChance = (int) ((chance + boost) * 100f);

            // This is an integer from 1 to 100 inclusive. A percentChance of 0 never passes, and
            // 100 or more always passes.
            int rand = MathUtils.random(99) + 1;
            Log.i("CharacterStats", "Resurgence: chance (" + percentChance + ") ...  <" + percentChance + "? Rolled " + rand);
            String notificationText = "[id:"+monster.getPlainId()+"][stamina_icon]: [charisma_check_icon]" + percentChance;
            if (boost != 0.0f) notificationText += " (" + (int) (chance*100f) + " + " + (int) (boost*100f) + "[boost_icon])";
            notificationText += ": [chance_icon]"+rand+" ... ";
            // A failed resurgence writes no history line. Only a success is logged to the history.
            if (rand <= percentChance) {
                addToHistoryLog(historyLog,notificationText+monster.getGoodThingMessage(true));
                return true;
            }
        }

        return false;
    } //0-8


	/**
	 * No resistance is applied here, so success means a 0..100 roll at or below base + accuracy. A
	 * zero baseChance returns before logging, even when accuracyModifier is positive.
	 */
	public Boolean getRandomSilent(float baseChance, float accuracyModifier, CharacterRenderer attacker, float statValue, HistoryLogObject hlo, Library lib) {
		if(baseChance == 0) { return false; }
		String debugMessage = "";

		float resistModifier = 0;
		float resistPercent = 0;
		float modifiedChance = baseChance + accuracyModifier;
		float success = MathUtils.random(100f);
		float requiredChance = (1 - resistModifier) * modifiedChance;

		debugMessage = "[id:" + attacker.getPlainId() + "]";
		debugMessage += "[no_magik_icon]: ";
		debugMessage += "[accuracy_icon]" + (int)modifiedChance;
		if(accuracyModifier != 0) {
			debugMessage += " (" + (int)baseChance + " + " + (int)accuracyModifier + "[boost_icon])";
		}
		debugMessage += ": [chance_icon]" + (int)success + " ... ";

		Log.i("CharacterStats", "Mute Magik: chance (" + modifiedChance + "), resist (" + resistPercent + ") ...  <" + requiredChance + "? Rolled " + success);
		if(success <= requiredChance) {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(true));
			return true;
		} else {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(false));
			Log.i("CharacterStats", "Mute Magik" + " missed");
			return false;
		}
	}

	/**
	 * Resistance is read from the stats of the character passed as attacker, not from this object.
	 * A resist of 1 or more skips the roll and always fails. Otherwise the roll succeeds when a
	 * 0..100 roll is at most (1 - resist) * (base + accuracy). Example: 40 + 10 with resist 0.2
	 * needs 40 or less, and with resist -0.5 needs 75 or less.
	 */
	public Boolean getRandomParalyze(float baseChance, float accuracyModifier, CharacterRenderer attacker, float statValue, HistoryLogObject hlo, Library lib, Boolean bindInsteadOfParalyze) {
		if(baseChance == 0) { return false; }
		String debugMessage = "";
		String debugString = "Paralyzed";
		if(bindInsteadOfParalyze) {
			debugString = "Immobile";
		}

		// The notification enum name is built from debugString as PARALYZED_RESIST or
		// IMMOBILE_RESIST. Renaming either string needs a matching Notification.iconTypes
		// constant, or valueOf throws.
		float resistModifier = attacker.stats.getParalyzeResist();
		if(bindInsteadOfParalyze) {
			resistModifier = attacker.stats.getBindResist();
		}
		if(resistModifier >= 1) { //Automatically resist
			Log.i("CharacterStats", "resisted " + debugString);
			debugMessage = "[id:" + attacker.getPlainId() + "]";
			debugMessage += "[" + debugString.toLowerCase() + "_icon]: "
				+ "[resist_" + debugString.toLowerCase() + "_icon]" + attacker.getResistedMessage();
			addToHistoryLog(hlo, debugMessage);
			attacker.addNotification("RESIST", Notification.iconTypes.valueOf(debugString.toUpperCase() + "_RESIST"));
			return false;
		}
		float resistPercent = 100 * resistModifier;
		float modifiedChance = baseChance + accuracyModifier;
		float success = MathUtils.random(100f);
		float requiredChance = (1 - resistModifier) * modifiedChance;
		debugMessage = "[id:" + attacker.getPlainId() + "]";
		debugMessage += "[" + debugString.toLowerCase() + "_icon]: ";
		debugMessage += "[accuracy_icon]" + (int)modifiedChance;
		if(accuracyModifier != 0) {
			debugMessage += " (" + (int)baseChance + " + " + (int)accuracyModifier + "[boost_icon])";
		}
		if(resistModifier > 0) {
			debugMessage += " RESIST " + (int)resistPercent + "%";
		} else if (resistModifier < 0) {
			debugMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int)Math.abs(resistPercent) + "%[]";
		}
		debugMessage += ": [chance_icon]" + (int)success + " ... ";

		Log.i("CharacterStats", debugString + ": chance (" + modifiedChance + "), resist (" + resistPercent + ") ...  <" + requiredChance + "? Rolled " + success);
		if(success <= requiredChance) {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(true));
			return true;
		} else {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(false));
			Log.i("CharacterStats", debugString + " missed");
			return false;
		}
	}

	/**
	 * Uses the attacker's disease resist, which is clamped to 0..1. A roll of 0..100 succeeds at
	 * or below (1 - resist) * (base + accuracy).
	 */
	public Boolean getRandomDisease(float baseChance, float accuracyModifier, CharacterRenderer attacker, float statValue, HistoryLogObject hlo, Library lib) {
		if(baseChance == 0) { return false; }
		String debugMessage = "";
		String debugString = "Disease";

		float resistModifier = attacker.stats.getDiseaseResist();
		float resistPercent = 100 * resistModifier;
		float modifiedChance = baseChance + accuracyModifier;
		float success = MathUtils.random(100f);
		float requiredChance = (1 - resistModifier) * modifiedChance;

		debugMessage = "[id:" + attacker.getPlainId() + "]";
		debugMessage += "[" + debugString.toLowerCase() + "_icon]: ";
		debugMessage += "[accuracy_icon]" + (int)modifiedChance;
		if(accuracyModifier != 0) {
			debugMessage += " (" + (int)baseChance + " + " + (int)accuracyModifier + "[boost_icon])";
		}
		if(resistModifier > 0) {
			debugMessage += " RESIST " + (int)resistPercent + "%";
		} else if (resistModifier < 0) {
			debugMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int)Math.abs(resistPercent) + "%[]";
		}
		debugMessage += ": [chance_icon]" + (int)success + " ... ";

		Log.i("CharacterStats", debugString + ": chance (" + modifiedChance + "), resist (" + resistPercent + ") ...  <" + requiredChance + "? Rolled " + success);
		if(success <= requiredChance) {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(true));
			return true;
		} else {
			addToHistoryLog(hlo, debugMessage + attacker.getBadThingMessage(false));
			Log.i("CharacterStats", debugString + " missed");
			return false;
		}
	}

	/**
	 * Morale multiplies only a positive value, so it never deepens susceptibility.
	 * tempAllEffectsResistMod is skipped once the base confuse mod reaches 1.
	 */
	public float getConfuseResist() {
		float mod = confuseResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((intelligence-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (1 + getMoraleResistanceModifier());
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}
		mod += tempConfuseResistMod;
		if(confuseResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getKnockdownResist() {
		float mod = 0;

		// The stat part is nonzero only for humans, so the morale bonus below is effectively
		// human-only. Here morale is added rather than multiplied.
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = ((fortitude-8)*0.05f);
		}

		if(mod > 0) {
			mod = mod + ((level-1) * 0);
			mod += getMoraleResistanceModifier();
		}

		if(isBig()) {
			mod += 0.75f;
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += knockdownResistMod;
		mod += tempKnockdownResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getCharmResist() {
		float mod = 0;

		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = ((intelligence-8)*0.03f) + ((charisma-8)*0.02f);
		}

		if(beingType == Monster.monsterTypes.ANGELIC) {
			mod = 1;
		}

		// A combined charm resist of 1 or more is treated as immunity and skips temporary and
		// general mods.
		if(charmResistMod + naturalCharmResist < 1) {
			mod = mod * (1 + charmResistMod + tempCharmResistMod + tempAllEffectsResistMod);
			if(generalResistMod != 0) {
				mod += generalResistMod;
			}
		} else { //Entity is always immune to charm
			mod = charmResistMod + naturalCharmResist;
		}

		// Applied after the immunity branch as well. Example: morale 0.1 multiplies by 1.5.
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod * (5 * getMoraleResistanceModifier() + 1);
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Range is 0..1, so unlike the other resists this one never goes negative.
	 */
	public float getDiseaseResist() {
		float mod = 0;

		mod = ((fortitude-8)*0.05f);
		if(classType == classTypes.RANGER || classType == classTypes.DRUID) {
			mod *= 1.5f;
		}

		// The fortitude part is capped at 0.5 before the multiplier. Example: fortitude 16 gives
		// 0.4, a ranger scales that to 0.6, and the cap brings it back to 0.5.
		if(diseaseResistMod < 1) {
			mod = mod > 0.5f ? 0.5f : mod;
			mod = mod * (1 + diseaseResistMod + tempDiseaseResistMod + tempAllEffectsResistMod);
			if(generalResistMod != 0) {
				mod += generalResistMod;
			}
		} else {
			mod = diseaseResistMod;
		}

		return MathUtils.clamp(mod, 0, 1);
	}

	/**
	 * Fortitude counts 0.1 per point here, twice the rate of the other stat-based resists. No
	 * temporary mods are applied.
	 */
	public float getParalyzeResist() {
		float mod = 0;

		mod = mod + ((fortitude-8)*0.1f) + naturalParalysisResist;


		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod * (getMoraleResistanceModifier() + 1);
		}

		// Adding 3 pushes the result to the clamp of 1, so getRandomParalyze auto-resists unless
		// generalResistMod is below -2.
		if(paralysisImmunityStatus > 0) {
			mod = mod + 3;
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	public float getBindResist() {
		float mod = 0;

		mod = mod + ((dexterity-8)*0.05f);

		// Morale scales bind resist for every being type, not only humans.
		mod = mod * (getMoraleResistanceModifier() + 1);

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}


	/**
	 * Same rules as getConfuseResist, using the panic mods.
	 */
	public float getPanicResist() {
		float mod = panicResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((intelligence-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (1 + getMoraleResistanceModifier());
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}
		mod += tempPanicResistMod;
		if(panicResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Same rules as getConfuseResist, using the sleep mods.
	 */
	public float getSleepResist() {
		float mod = sleepResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((intelligence-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (1 + getMoraleResistanceModifier());
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}
		mod += tempSleepResistMod;
		if(sleepResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Non-positive base values, including NaN, become 0, so only the temporary mod can make this
	 * resist negative. The magic, psychic, holy and necrotic getters work the same way.
	 */
	public float getPhysicalResist() {
		float mod = physicalResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempPhysicalResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getMagicResist() {
		float mod = magicResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempMagicResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getPsychicResist() {
		float mod = psychicResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempPsychicResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getHolyResist() {
		float mod = holyResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempHolyResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getNecroticResist() {
		float mod = necroticResistMod;
		if(!(mod > 0)) {
			mod = 0;
		}
		mod += tempNecroticResistMod;
		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Constitution adds 0.03 per point above 8 for humans. tempElementalResistMod applies only
	 * while the base fire mod is below 1.
	 */
	public float getFireResist() {
		float mod = fireResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((constitution-8)*0.03f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempFireResistMod;
		if(fireResistMod < 1.0f) {
			mod += tempElementalResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getIceResist() {
		float mod = iceResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((constitution-8)*0.03f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempIceResistMod;
		if(iceResistMod < 1.0f) {
			mod += tempElementalResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getShockResist() {
		float mod = shockResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((constitution-8)*0.03f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempShockResistMod;
		if(shockResistMod < 1.0f) {
			mod += tempElementalResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getPoisonResist() {
		float mod = poisonResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			float constitutionResist = ((constitution-8)*0.03f);
			mod = mod + constitutionResist;

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempPoisonResistMod;
		if(poisonResistMod < 1.0f) {
			mod += tempElementalResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Fortitude adds 0.05 per point above 8 for humans. tempAllEffectsResistMod applies only while
	 * the base mod is below 1. The slow, weak, blind and stun getters follow the same rules.
	 */
	public float getBleedResist() {
		float mod = bleedResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempBleedResistMod;
		if(bleedResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}
		return MathUtils.clamp(mod, -1, 1);
	}

	public float getSlowResist() {
		float mod = slowResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempSlowResistMod;
		if(slowResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	public float getWeakResist() {
		float mod = weakResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempWeakResistMod;
		if(weakResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	public float getBlindResist() {
		float mod = blindResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempBlindResistMod;
		if(blindResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	public float getStunResist() {
		float mod = stunResistMod;
		if(beingType == Monster.monsterTypes.HUMAN) {
			mod = mod + ((fortitude-8)*0.05f);

			if(mod > 0) {
				mod = mod + ((level-1) * 0);
				mod = mod * (getMoraleResistanceModifier() + 1);
			}
		}

		if(generalResistMod != 0) {
			mod += generalResistMod;
		}

		mod += tempStunResistMod;
		if(stunResistMod < 1.0f) {
			mod += tempAllEffectsResistMod;
		}

		return MathUtils.clamp(mod, -1, 1);
	}

	/**
	 * Adds stacks up to a cap of 8 and keeps poisonEffect as the stack-weighted average. Example:
	 * 3 stacks at 2.0 plus 2 new at 4.0 gives (6 + 8) / 5 = 2.8 over 5 stacks. At the cap, or for
	 * a negative status, no stacks are added and the average stays the same.
	 */
	public void setPoisonStatus(int status, float effect) {
		status = MathUtils.clamp(status, 0, 8 - poisonStatus);
		poisonEffect = ((poisonEffect * poisonStatus) + (effect * status)) / (poisonStatus + status);
		poisonStatus += status;
	}

	/**
	 * Only the count is reset. The next setPoisonStatus from 0 stacks sets poisonEffect to exactly
	 * the new effect, so the old average is dropped.
	 */
	public void removePoisonStatus() {
		poisonStatus = 0;
	}

	/**
	 * Matches when the stored name contains weaponName as a substring, so "Bow" also matches a
	 * stored "Longbow".
	 */
	public float getAbsorbToWeapon(String weaponName) {
		if(absorbToWeaponStatus > 0 && tempAbsorbsToWeapon.contains(weaponName)) {
			return tempAbsorbToWeaponMod;
		} else {
			return 0;
		}
	}

	public void setAbsorbToWeaponStatus(int status, float effect, String weaponName) {
		tempAbsorbsToWeapon = weaponName;
		absorbToWeaponStatus = status;
		tempAbsorbToWeaponMod = effect;
	}

	/**
	 * The stored weapon name and modifier remain, but getAbsorbToWeapon ignores them while the
	 * status is 0.
	 */
	public void removeAbsorbToWeaponStatus() {
		absorbToWeaponStatus = 0;
	}

	/**
	 * Same capped, weighted stacking as setPoisonStatus, applied to bleedStatus and bleedEffect.
	 */
	public void setBleedStatus(int status, float effect) {
		status = MathUtils.clamp(status, 0, 8 - bleedStatus);
		bleedEffect = ((bleedEffect * bleedStatus) + (effect * status)) / (bleedStatus + status);
		bleedStatus += status;
	}

	public void removeBleedStatus() {
		bleedStatus = 0;
	}

	/**
	 * amount may be negative to reduce stacks, and the total stays within 0..8. The weak, blind
	 * and stun setters work the same way.
	 */
	public void setSlowStatus(int amount) {
		slowStatus = MathUtils.clamp(slowStatus + amount, 0, 8);
	}

	public void removeSlowStatus() {
		slowStatus = 0;
	}

	public void setWeakStatus(int amount) {
		weakStatus = MathUtils.clamp(weakStatus + amount, 0, 8);
	}

	public void removeWeakStatus() {
		weakStatus = 0;
	}

	public void setBlindStatus(int amount) {
		blindStatus = MathUtils.clamp(blindStatus + amount, 0, 8);
	}

	public void removeBlindStatus() {
		blindStatus = 0;
	}

	public void setStunStatus(int amount) {
		stunStatus = MathUtils.clamp(stunStatus + amount, 0, 8);
	}

	public void removeStunStatus() {
		stunStatus = 0;
	}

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
    } // How much fire damage is avoided
 // How much ice damage is avoided
 // How much shock damage is avoided
 // How much poison damage is avoided
 // How much physical damage is avoided
 // How much magic damage is avoided
 // How much psychic damage is avoided
 // How much holy damage is avoided
 // How much necrotic damage is avoided
 // How much damage from all elemental effects is avoided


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

	public void setDiseaseResist(float amt) {
		// Every resist setter clamps to [-1, 1], for example 1.5 becomes 1 and -3 becomes -1.
		// Assigning the public fields directly skips the clamp.
		diseaseResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setCharmResist(float amt) {
		charmResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setBleedResist(float amt) {
		bleedResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setSlowResist(float amt) {
		slowResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setWeakResist(float amt) {
		weakResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setStunResist(float amt) {
		stunResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setBlindResist(float amt) {
		blindResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setPanicResist(float amt) {
		panicResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setSleepResist(float amt) {
		sleepResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setConfuseResist(float amt) {
		confuseResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setKnockdownResist(float amt) {
		knockdownResistMod = MathUtils.clamp(amt, -1f, 1f);
	}
	public void setGeneralResist(float amt) { generalResistMod = MathUtils.clamp(amt, -1f, 1f); } // global



	public String getIntelligenceDescription() {
		String	desc = "None";
		switch(intelligence) {
			case 0: desc = "None"; break;
			case 1: case 2: desc = "Very Low"; break;
			case 3: case 4: desc ="Animal"; break;
			case 5: case 6: desc ="Low"; break;
			case 7: case 8: desc ="Low to Human"; break;
			case 9: case 10: desc ="Average";  break;
			case 11: case 12: case 13: desc ="High"; break;
			// Any value not listed above, including 14 and up and all negatives, gives "Very
			// High".
			default: desc ="Very High"; break;
		}
		return desc;
	}


	public Boolean canDoActivity(activities type) {

		switch(classType) {
			case FIGHTER:
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.BOOKS) return false;
				if (type == CharacterStats.activities.MONASTERY) return false;
				if (type == CharacterStats.activities.LAB) return false;
				break;
			case PALADIN:
				if (type == CharacterStats.activities.BROTHEL_CHEAP) return false;
				if (type == CharacterStats.activities.BROTHEL_FINE) return false;
				if (type == CharacterStats.activities.GAMBLING) return false;
				if (type == CharacterStats.activities.STONES) return false;
				if (type == activities.MONASTERY) return false;
				if (type == activities.LAB) return false;
				break;
			case DRUID:
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.HUNTING) return false;
				break;
			case ROGUE:
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.MONASTERY) return false;
				if (type == CharacterStats.activities.BOOKS) return false;
				break;
			case ALCHEMIST:
				if (type == CharacterStats.activities.STONES) return false;
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.MONASTERY) return false;
				break;
			case MAGE:
				if (type == CharacterStats.activities.ARMORY) return false;
				if (type == CharacterStats.activities.MONASTERY) return false;
				if (type == CharacterStats.activities.STONES) return false;
				break;
			case CLERIC:
				if (type == CharacterStats.activities.STONES) return false;
				if (type == CharacterStats.activities.CHURCH) return false;
				if (type == CharacterStats.activities.DRINKING) return false;
				break;
			case RANGER:
				if (type == CharacterStats.activities.MONASTERY) return false;
				if (type == CharacterStats.activities.BOOKS) return false;
				if (type == CharacterStats.activities.LAB) return false;
				break;
			// MONSTER, OTHER, UNSPECIFIED and NONE have no restrictions.
			default:
				break;
		}
		return true;
	}

	public Boolean canDoActivityByRace(activities type) {
		// race has no default, so it must be set first. Switching on a null enum throws
		// NullPointerException.
		switch(race) {
			case HALF_GOBLIN:
				if (type == CharacterStats.activities.BROTHEL_CHEAP) return false;
				if (type == CharacterStats.activities.BROTHEL_FINE) return false;
				break;
			case COMMON_ELF: case GOLDEN_ELF:
				if (type == CharacterStats.activities.CHURCH) return false;
				break;
			case DARK_ELF:
				if (type == CharacterStats.activities.CHURCH) return false;
				break;
			case DWARF:
				if (type == CharacterStats.activities.CHURCH) return false;
				break;
			default:
				break;
		}
		return true;
	}

	public Boolean activityBlocked(Library lib, activities type) {
		for (String skillId : skillIds) {
			Skill skill = lib.getSkillFromLibrary(skillId);
			if (skill != null) {
				if (skill.prevents) {
					// A building string can hold several letters, so one skill may block several
					// activities. "L" blocks both brothel kinds. Only skills with prevents set
					// count, and ids missing from the library are skipped.
					if (skill.building.contains("D")) if (type == activities.DRINKING) return true;
					if (skill.building.contains("G")) if (type == activities.GAMBLING) return true;
					if (skill.building.contains("B")) if (type == activities.BOOKS) return true;
					if (skill.building.contains("R")) if (type == activities.ARMORY) return true;
					if (skill.building.contains("C")) if (type == activities.LAB) return true;
					if (skill.building.contains("H")) if (type == activities.HUNTING) return true;
					if (skill.building.contains("P")) if (type == activities.CHURCH) return true;
					if (skill.building.contains("L")) if (type == activities.BROTHEL_CHEAP) return true;
					if (skill.building.contains("L")) if (type == activities.BROTHEL_FINE) return true;
					if (skill.building.contains("M")) if (type == activities.MONASTERY) return true;
					if (skill.building.contains("Q")) if (type == activities.JOBS) return true;
				}
			}
		}
		return false;
	}

	public Boolean activityAffinity(activities type) {
		// cases fall through: a class also gets the affinities of the cases below it
		switch(classType) {
			// For example, FIGHTER gets ARMORY, HUNTING, MONASTERY, GAMBLING, STONES, BOOKS,
			// CHURCH and LAB. ALCHEMIST gets only LAB. Reordering these cases changes every class
			// above the moved one.
			case FIGHTER: if(type == CharacterStats.activities.ARMORY) return true;
			case RANGER: if (type == CharacterStats.activities.HUNTING) return true;
			case CLERIC: if (type == CharacterStats.activities.MONASTERY) return true;
			case ROGUE:
				if (type == CharacterStats.activities.GAMBLING) return true;
			case DRUID:
				if (type == CharacterStats.activities.STONES) return true;
			case MAGE:
				if (type == CharacterStats.activities.BOOKS) return true;
			case PALADIN:
				if (type == CharacterStats.activities.CHURCH) return true;
			case ALCHEMIST:
				if (type == CharacterStats.activities.LAB) return true;
				break;
			default:
				break;
		}
		return false;
	}


	public int countSkillInstances(String name){
		int count = 0;
		for (String otherSkillId : skillIds) {
			if (otherSkillId.equals(name)) count ++;
		}

		return count;
	}

	public ArrayList<String> getUniqueSkills() {
		// First-seen order is kept, for example [a, b, a] gives [a, b].
		ArrayList<String> uniqueSkills = new ArrayList<String>();
		for (String skillId : skillIds) {
			// if it's not in the uniqueSkills deck, add it
			Boolean inDeck = false;
			for (String otherSkillId : uniqueSkills) {
				if (otherSkillId.equals(skillId)) {
					inDeck = true;
				}
			}
			if (!inDeck) uniqueSkills.add(skillId);
		}
		return uniqueSkills;
	}



	public ArrayList<String> getSkills() {
		if (skillIds == null) return null;
		// Callers get a copy, so adding to or removing from the result leaves skillIds unchanged.
		ArrayList<String> tempDeck = new ArrayList<>();
		for (String skillId : skillIds) {
			tempDeck.add(skillId);
		}
		return tempDeck;
	}

	public void clearSkills() {
		skillIds.clear();
		// Called after the list is emptied, so it runs against no skills.
		evaluateControlAOE();
	}

	public Boolean hasSkill(String name) {
		// An empty name always counts as held, even with no skills.
		if (name.equals("")) return true;
		for (String skillId : skillIds) {
			if (skillId.equals(name)) return true;
		}
		return false;
	}



	public Boolean hasAbilityRequiresDevout() {
		if (classType != classTypes.PALADIN) return false;
		// Non-paladins return before abilityIds is read, but for a paladin it must be non-null.
		for (AbilityPointer ap : abilityIds) {
			if (ap.getAbility().requires.contains("devout")) return true;
		}
		return false;
	}

	public int countActivitySkills(String type) {
		int count = 0;
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (skill != null) {
				// This needs an exact match of the whole building string, unlike the per-letter
				// contains() test in activityBlocked. A skill with building "DG" is not counted
				// for "D".
				if (skill.building.equals(type)) count ++;
			}
		}
		return count;
	}


	public Boolean hasSkillWeaponType(Weapon.weaponTypes weaponType) {
	 	// NOTHING never matches, even if a skill has weapon mods.
	 	if (weaponType == Weapon.weaponTypes.NOTHING) return false;
		for (String skillId : skillIds) {
			// Ids not found in the library are skipped.
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (skill != null && skill.isWeaponSkill()) {
				switch(weaponType) {
					case TWO_HANDED_SWORD: if (skill.twoHandedSwordMod > 0) return true; break;
					case ONE_HANDED_SWORD: if (skill.oneHandedSwordMod > 0) return true; break;
					case TWO_HANDED_AXE: if (skill.twoHandedAxeMod > 0) return true; break;
					case ONE_HANDED_AXE: if (skill.oneHandedAxeMod > 0) return true; break;
					case CROSSBOW: if (skill.crossbowMod > 0) return true; break;
					case POLEARM: if (skill.polearmMod > 0) return true; break;
					case STAFF: if (skill.staffMod > 0) return true; break;
					case SPEAR: if (skill.spearMod > 0) return true; break;
					case MACE: if (skill.maceMod > 0) return true; break;
					case TWO_HANDED_MACE: if (skill.twoHandedMaceMod > 0) return true; break;
					case BOW: if (skill.bowMod > 0) return true; break;
					case WAND: if (skill.wandMod > 0) return true; break;
					case CLUB: if (skill.clubMod > 0) return true; break;
					case TWO_HANDED_HAMMER: if (skill.twoHandedHammerMod > 0) return true; break;
					case ONE_HANDED_HAMMER: if (skill.oneHandedHammerMod > 0) return true; break;
					case DAGGER: if (skill.daggerMod > 0) return true; break;
					case SLINGSHOT: if (skill.slingshotMod > 0) return true; break;
					default: break;
				}
			}
		}
		return false;
	}

	public Weapon.weaponTypes getWeaponTypeHasSkill() {
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			if (skill != null && skill.isWeaponSkill()) {
					// The first matching skill in list order decides. Within one skill, two-handed
					// types are tested before one-handed ones, so a skill with both mods reports
					// the two-handed type.
					if (skill.twoHandedAxeMod > 0) return Weapon.weaponTypes.TWO_HANDED_AXE;
					if (skill.twoHandedHammerMod > 0) return Weapon.weaponTypes.TWO_HANDED_HAMMER;
					if (skill.twoHandedMaceMod > 0) return Weapon.weaponTypes.TWO_HANDED_MACE;
					if (skill.twoHandedSwordMod > 0) return Weapon.weaponTypes.TWO_HANDED_SWORD;
					if (skill.oneHandedAxeMod > 0) return Weapon.weaponTypes.ONE_HANDED_AXE;
					if (skill.oneHandedHammerMod > 0) return Weapon.weaponTypes.ONE_HANDED_HAMMER;
					if (skill.oneHandedSwordMod > 0) return Weapon.weaponTypes.ONE_HANDED_SWORD;
					if (skill.polearmMod > 0) return Weapon.weaponTypes.POLEARM;
					if (skill.spearMod > 0) return Weapon.weaponTypes.SPEAR;
					if (skill.daggerMod > 0) return Weapon.weaponTypes.DAGGER;
					if (skill.maceMod > 0) return Weapon.weaponTypes.MACE;
					if (skill.clubMod > 0) return Weapon.weaponTypes.CLUB;
					if (skill.wandMod > 0) return Weapon.weaponTypes.WAND;
					if (skill.bowMod > 0) return Weapon.weaponTypes.BOW;
					if (skill.staffMod > 0) return Weapon.weaponTypes.STAFF;
					if (skill.crossbowMod > 0) return Weapon.weaponTypes.CROSSBOW;
					if (skill.slingshotMod > 0) return Weapon.weaponTypes.SLINGSHOT;

			}
		}
		return Weapon.weaponTypes.NOTHING;
	}

	public Boolean hasSkillMonsterTypeAccuracy(Monster.monsterTypes monType) {
		if (monType == Monster.monsterTypes.NONE) return true;
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			// Returns false as soon as any skill with a nonzero accuracy mod targets a different
			// monster type. With no such skills, or for NONE, the result is true.
			if (skill != null && skill.MTAccuracyMod != 0)
				if (skill.monsterType != monType) return false;
		}
		return true;
	}

	public Boolean hasSkillMonsterTypeDefense(Monster.monsterTypes monType) {
		if (monType == Monster.monsterTypes.NONE) return true;
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			// Same rule as the accuracy check, keyed on the defense mod.
			if (skill != null && skill.MTDefenseMod != 0)
				if (skill.monsterType != monType) return false;
		}
		return true;
	}

	public Boolean hasSkillMonsterTypeDamage(Monster.monsterTypes monType) {
		if (monType == Monster.monsterTypes.NONE) return true;
		for (String skillId : skillIds) {
			Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
			// Same rule as the accuracy check, keyed on the damage bonus.
			if (skill != null && skill.MTDmgBonus != 0)
				if (skill.monsterType != monType) return false;
		}
		return true;
	}

    /**
     * Builds a ';'-separated list of weapon types the class has affinity for, then picks the one
     * with the highest skill level, breaking ties randomly. ranged selects the bow branch. An
     * unblocked off hand admits two-handed and bow-type options. One-handed options are listed
     * only when twoHandedOK is false.
     */
    public Weapon.weaponTypes getPreferredWeaponType(Boolean offHandBlocked, Boolean ranged, Boolean twoHandedOK){

        Weapon.weaponTypes wt = Weapon.weaponTypes.NOTHING;
        Boolean bladeAversion = bladeAversion();

        String annotatedWeapons;
        if (ranged) { // ************************ BOW-TYPE WEAPONS ************************
            String result = "";

            if (!offHandBlocked) {
                if(affinity(Weapon.weaponTypes.SLINGSHOT)) {
                    result += Weapon.weaponTypes.SLINGSHOT.toString();
                }
                if(affinity(Weapon.weaponTypes.BOW)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.BOW.toString();
                }
                if(affinity(Weapon.weaponTypes.CROSSBOW)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.CROSSBOW.toString();
                }
                if(affinity(Weapon.weaponTypes.STAFF)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.STAFF.toString();
                }
            }
            // ************************ ONE-HANDED WEAPONS ************************
            if (!twoHandedOK) {
                if(affinity(Weapon.weaponTypes.WAND)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.WAND.toString();
                }
                if(affinity(Weapon.weaponTypes.DAGGER)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.DAGGER.toString();
                }
            }
            annotatedWeapons = result;

        } else { // ************************ SWORD-TYPE WEAPONS ************************

            String result = "";

            //one-handed weapons
            if (!twoHandedOK) {

                if(affinity(Weapon.weaponTypes.CLUB)) {
                    result += Weapon.weaponTypes.CLUB.toString();
                }
                if(affinity(Weapon.weaponTypes.MACE)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.MACE.toString();
                }
                if(affinity(Weapon.weaponTypes.ONE_HANDED_HAMMER)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.ONE_HANDED_HAMMER.toString();
                }
                // Clerics skip edged one-handed weapons in melee. In the ranged branch a dagger is
                // still offered to them.
                if (!bladeAversion) { //is blade averse?
                    if(affinity(Weapon.weaponTypes.ONE_HANDED_AXE)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.ONE_HANDED_AXE.toString();
                    }
                    if(affinity(Weapon.weaponTypes.ONE_HANDED_SWORD)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.ONE_HANDED_SWORD.toString();
                    }
                    if(affinity(Weapon.weaponTypes.DAGGER)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.DAGGER.toString();
                    }
                }

            }

            if (!offHandBlocked) { //two-handed weapons
                if(affinity(Weapon.weaponTypes.TWO_HANDED_HAMMER)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.TWO_HANDED_HAMMER.toString();
                }
                if(affinity(Weapon.weaponTypes.TWO_HANDED_MACE)) {
                    if (!result.equals(""))
                        result += ";";
                    result += Weapon.weaponTypes.TWO_HANDED_MACE.toString();
                }
                // The same blade rule drops spears, polearms and edged two-handed weapons.
                if (!bladeAversion) { //is blade averse?
                    if(affinity(Weapon.weaponTypes.SPEAR)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.SPEAR.toString();
                    }
                    if(affinity(Weapon.weaponTypes.POLEARM)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.POLEARM.toString();
                    }
                    if(affinity(Weapon.weaponTypes.TWO_HANDED_AXE)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.TWO_HANDED_AXE.toString();
                    }
                    if(affinity(Weapon.weaponTypes.TWO_HANDED_SWORD)) {
                        if (!result.equals(""))
                            result += ";";
                        result += Weapon.weaponTypes.TWO_HANDED_SWORD.toString();
                    }
                }
            }

            annotatedWeapons = result;

        }
        Log.i("CharacterStats", "allowedWeapons=" + annotatedWeapons);

        // Scan rule: w is level + 1, and the w > 1 gate means only weapons with level 1 or more
        // compete. A higher w replaces the current pick. An equal w replaces it only when roll <
        // 50. MathUtils.random(100) returns 0..100 inclusive, so that is 50 of 101 outcomes.
        // Because later blocks get the last say on ties, scan order biases the result. Example:
        // bow and crossbow both at level 3 give w = 4 each; the bow is taken first, and the
        // crossbow replaces it about half the time.
        boolean foundOne = false;
        int w = 0;
        Boolean hit = false;

        int bestFound = 0;

        //find slingshot
        w = slingshotLevel+1;
        // bestFound is still 0 here, so a slingshot that passes the gate is always taken as the
        // first pick.
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.SLINGSHOT.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>0)
                hit = true;
            else if(w==0) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.SLINGSHOT;
                bestFound = w;
                foundOne = true;
            }
        }

        //find bow
        w = bowLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.BOW.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.BOW;
                bestFound = w;
                foundOne = true;
            }
        }

        //find crossbow
        w = crossbowLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.CROSSBOW.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.CROSSBOW;
                bestFound = w;
                foundOne = true;
            }
        }

        //find staff
        w = staffLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.STAFF.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.STAFF;
                bestFound = w;
                foundOne = true;
            }
        }

        //find club
        w = clubLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.CLUB.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.CLUB;
                bestFound = w;
                foundOne = true;
            }
        }

        //find mace
        w = maceLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.MACE.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.MACE;
                bestFound = w;
                foundOne = true;
            }
        }

        //find dagger
        w = daggerLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.DAGGER.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.DAGGER;
                bestFound = w;
                foundOne = true;
            }
        }

        //find spear
        w = spearLevel+1;
        if(twoHandedOK)
            w = (int)((float)w+.5f);
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.SPEAR.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.SPEAR;
                bestFound = w;
                foundOne = true;
            }
        }

        //find wand
        w = wandLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.WAND.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.WAND;
                bestFound = w;
                foundOne = true;
            }
        }

        //find polearm
        w = polearmLevel+1;
        if(twoHandedOK)
            w = (int)((float)w+.5f);
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.POLEARM.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.POLEARM;
                bestFound = w;
                foundOne = true;
            }
        }


        //find one-handed hammer
        w = oneHandedHammerLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.ONE_HANDED_HAMMER.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.ONE_HANDED_HAMMER;
                bestFound = w;
                foundOne = true;
            }
        }

        //find one-handed sword
        w = oneHandedSwordLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.ONE_HANDED_SWORD.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.ONE_HANDED_SWORD;
                bestFound = w;
                foundOne = true;
            }
        }

        //find one-handed axe
        w = oneHandedAxeLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.ONE_HANDED_AXE.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.ONE_HANDED_AXE;
                bestFound = w;
                foundOne = true;
            }
        }


        //find two-handed hammer
        w = twoHandedHammerLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.TWO_HANDED_HAMMER.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.TWO_HANDED_HAMMER;
                bestFound = w;
                foundOne = true;
            }
        }

        //find two-handed sword
        w = twoHandedSwordLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.TWO_HANDED_SWORD.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.TWO_HANDED_SWORD;
                bestFound = w;
                foundOne = true;
            }
        }

        //find two-handed axe
        w = twoHandedAxeLevel+1;
        if(w>1 && inList(annotatedWeapons,Weapon.weaponTypes.TWO_HANDED_AXE.toString())) {
            hit = false;
            int roll = MathUtils.random(100);
            if(w>bestFound)
                hit = true;
            else if(w==bestFound) {
                if (roll < 50)
                    hit = true;
            }

            if(hit){
                wt = Weapon.weaponTypes.TWO_HANDED_AXE;
                bestFound = w;
                foundOne = true;
            }
        }

        // Fallback when no listed weapon has level 1 or more. Pick uniformly among all allowed
        // names, e.g. three names give random(2), an index from 0 to 2 inclusive. An empty list
        // leaves wt as NOTHING; the guard matters because "".split(";") still yields one empty
        // element.
        if(!foundOne){
            String[] weapNames = annotatedWeapons.split(";");
            if(!annotatedWeapons.equals("")){
                int roll = MathUtils.random(weapNames.length-1);
                Log.i("CharacterStats", "selecting " + weapNames[roll]);
                // The list was built from toString() of the enum constants, and valueOf reads it
                // back only while those strings match the constant names.
                wt=  Weapon.weaponTypes.valueOf(weapNames[roll]);
            }
        }

        return wt;
    }

    /**
     * Membership test on the ';'-separated list is delegated to the shared library.
     */
    private Boolean inList(String list, String s){
        return ScreenManager.getInstance().getLibrary().inList(list, s);
    }

    /**
     * Only clerics are blade-averse.
     */
    public Boolean bladeAversion(){
        Boolean result = false;

        if(classType == classTypes.CLERIC)
            result = true;

        return result;
    }

    public Boolean affinity(Weapon.weaponTypes wt){
        Boolean result = false;

        // cases are ordinals of Weapon.weaponTypes
        switch(wt.ordinal()){
            case 5:
                if(classType == classTypes.ROGUE)
                    result = true;
                else if(classType == classTypes.DRUID)
                    result = true;
                else if(classType == classTypes.MAGE)
                    result = true;
                break;
            case 10:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.CLERIC)
                    result = true;
                break;
            case 9:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.CLERIC)
                    result = true;
                else if(classType == classTypes.DRUID)
                    result = true;
                else if(classType == classTypes.ALCHEMIST)
                    result = true;
                break;
            case 2:
                if(classType == classTypes.FIGHTER)
                    result = true;
                break;
            case 1:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.PALADIN)
                    result = true;
                break;
            case 4:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.RANGER)
                    result = true;
                break;
            case 3:
                if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.ROGUE)
                    result = true;
                else if(classType == classTypes.RANGER)
                    result = true;
                break;
            case 14:
                if(classType == classTypes.CLERIC)
                    result = true;
                else if(classType == classTypes.ROGUE)
                    result = true;
                break;
            case 17:
                if(classType == classTypes.ALCHEMIST)
                    result = true;
                break;
            case 11:
                if(classType == classTypes.PALADIN)
                    result = true;
                break;
            case 15:
                if(classType == classTypes.MAGE)
                    result = true;
                else if(classType == classTypes.DRUID)
                    result = true;
                break;
            case 12:
                if(classType == classTypes.RANGER)
                    result = true;
                else if(classType == classTypes.FIGHTER)
                    result = true;
                else if(classType == classTypes.PALADIN)
                    result = true;
                break;
            case 6:
                if(classType == classTypes.CLERIC)
                    result = true;
                else if(classType == classTypes.PALADIN)
                    result = true;
                else if(classType == classTypes.ALCHEMIST)
                    result = true;
                break;
            case 8:
                if(classType == classTypes.CLERIC)
                    result = true;
                else if(classType == classTypes.ROGUE)
                    result = true;
                else if(classType == classTypes.DRUID)
                    result = true;
                else if(classType == classTypes.ALCHEMIST)
                    result = true;
                break;
            case 13:
                if(classType == classTypes.RANGER)
                    result = true;
                else if(classType == classTypes.ROGUE)
                    result = true;
                break;
            case 16:
                if(classType == classTypes.MAGE)
                    result = true;
                break;
            default:
                break;
        }

        return result;
    }

    public String getClassDesignator(){
        String classDesignator;
        if(classType == CharacterStats.classTypes.ROGUE){
            classDesignator = "T";
        } else {
            // Single letter of the class name; ROGUE uses "T" so it does not collide with RANGER.
            classDesignator = classType.toString().substring(0, 1).toUpperCase();
        }

        return classDesignator;
    }

    public String getRaceLabel(){
        // Turns underscores into hyphens, e.g. HALF_GOBLIN becomes "HALF-GOBLIN". race must be
        // non-null here; getRaceDesignator is the null-tolerant call.
        return race.toString().replace("_", "-");
    }

    public String getRaceDesignator(){
        String raceDesignator = "";

        if(race==null)
            return "";

        // NONE falls through and returns "", the same as a null race.
        if(race == raceTypes.HUMAN)
            raceDesignator="HU";
        else if(race == raceTypes.DWARF)
            raceDesignator="DW";
        else if(race == raceTypes.HALF_GOBLIN)
            raceDesignator="HG";
        else if(race == raceTypes.DARK_ELF)
            raceDesignator="DE";
        else if(race == raceTypes.COMMON_ELF)
            raceDesignator="CE";
        else if(race == raceTypes.GOLDEN_ELF)
            raceDesignator="GE";

        return raceDesignator;
    }

    /**
     * A null race or NONE gives 0 here and in the other race modifier getters.
     */
    public int getRaceStrengthModifier() {
        int result = 0;

        if(race==raceTypes.DWARF)
            result = 1;
        else if(race==raceTypes.COMMON_ELF)
            result = -1;

        return result;
    }

    public int getRaceIntelligenceModifier() {
        int result = 0;

        if(race==raceTypes.HALF_GOBLIN)
            result = -1;

        return result;
    }

    public int getRaceConstitutionModifier() {
        int result = 0;
        if(race==raceTypes.DWARF)
            result = 1;

        return result;
    }

    public int getRaceDexterityModifier() {
        int result = 0;
        if (race==raceTypes.COMMON_ELF)
            result = 1;

        return result;
    }

    public int getRaceCharismaModifier() {
        int result = 0;
        if (race==raceTypes.HALF_GOBLIN)
            result = -1;

        return result;
    }

    public int getRaceFortitudeModifier() {
        int result = 0;
        if (race==raceTypes.DARK_ELF)
            result = -2;

        return result;
    }


    /**
     * Dwarves cannot be mage, druid or paladin, and all elves cannot be paladin. Humans,
     * half-goblins, NONE and null race accept every class.
     */
    public Boolean canBeClass(classTypes type) {
        Boolean result = true;

        if(race == raceTypes.DWARF){

            if(type == classTypes.MAGE || type==classTypes.DRUID)
                return false;

            if(type == classTypes.PALADIN)
                return false;
        } else if(race == raceTypes.COMMON_ELF){
            if(type == classTypes.PALADIN)
                return false;
        } else if(race == raceTypes.DARK_ELF){
            if(type == classTypes.PALADIN)
                return false;
        } else if(race == raceTypes.GOLDEN_ELF){
            if(type == classTypes.PALADIN)
                return false;
        }

        return result;
    }

    /**
     * MONSTER, OTHER, UNSPECIFIED and NONE have no case and return activities.NONE.
     */
    public activities getPreferedActivity(){
        activities act = activities.NONE;

        switch(classType){
            case MAGE:
                act = activities.BOOKS;
                break;
            case RANGER:
                act = activities.HUNTING;
                break;
            case CLERIC:
                act = activities.MONASTERY;
                break;
            case PALADIN:
                act = activities.CHURCH;
                break;
            case FIGHTER:
                act = activities.ARMORY;
                break;
            case DRUID:
                act = activities.STONES;
                break;
            case ROGUE:
                act = activities.GAMBLING;
                break;
            case ALCHEMIST:
                act = activities.LAB;
                break;
        }

        return act;
    }

    public Boolean addSkill(Library lib, String id, Boolean roll){

        Boolean result = true;
        Skill skill = lib.getSkillFromLibrary(id);

        if(skill==null){
            Log.i("CharacterStats", "can't add skill " + id + " to " + characterName + ". Doesn't exist.");
            return false;
        }


        String debugText = "adding skill " + skill.name + " to " + characterName + "...";

        //can have skill again
        if(countSkillInstances(id)>skill.reUseMax) {
            Log.i("CharacterStats", debugText + "exceeded limit.");
            return false;
        }

        // A classLimit made only of 'X' characters, or empty, means no class restriction.
        // Otherwise it must contain the class's one-letter code.
        if(!skill.classLimit.replace("X","").equals("")){
            String className = classType.toString().substring(0, 1);
            // ROGUE uses "T" because ROGUE and RANGER share the first letter "R". This must match
            // getClassDesignator, or skills tagged for rogues become unobtainable.
            if(classType == classTypes.ROGUE)
                className = "T";

            if(!skill.classLimit.contains(className)){
                Log.i("CharacterStats", debugText + "not allowed for class.");
                return false;
            }
        }

        //has prerequisite?
        if(!skill.requiresId.equals("")){
            // requiresId lists prerequisite ids separated by ';'. All of them must already be
            // held.
            String[] prereq = skill.requiresId.split(";");
            for(int p=0;p<prereq.length;p++){
                if(!hasSkill(prereq[p])) {
                    Log.i("CharacterStats", debugText + "missing prerequisite(s).");
                    return false;
                }
            }
        }

        // Attributes are applied and the id recorded before base stats are recalculated with the
        // roll flag.
        skill.applySkillAttributes(this,1f);

        skillIds.add(id);

        calculateBaseStats(roll);

        Log.i("CharacterStats", debugText);

        //recalculate special(s)
        injured = false;
        diseased = false;
        cursed = false;
        muffling = 0;
        for(String skillId : skillIds){
            Skill s = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);

            if(s!=null){
                if(s.isInjury())
                    injured = true;
                if(s.isDisease())
                    diseased = true;
                if(s.isCurse())
                    cursed = true;
                if(s.muffled!=0)
                    muffling+=s.muffled;
            }
        }

        evaluateControlAOE();

        return result;
    }

    /**
     * Removes the first matching instance, or every instance when all is true. Returns true only
     * if something was removed. The special flags and control AOE are recomputed even when nothing
     * matched.
     */
    public Boolean removeSkill(Library lib, String id, Boolean all, Boolean test){

        Boolean result = false;
        Skill skill = lib.getSkillFromLibrary(id);

        if(skill==null){
            Log.i("CharacterStats", "can't remove skill " + id + " from " + characterName + ". Doesn't exist.");
            return false;
        }

        String debugText =  all==true ? "removing all instances of " : "removing ";
        debugText +=  "skill " + skill.name + " from " + characterName + "...";

        // Removal goes through the iterator so the loop can delete while walking the list without
        // a ConcurrentModificationException.
        Iterator<String> iter = skillIds.iterator();
        while(iter.hasNext()){
            String s = iter.next();

            if(s.equals(id)) {
                // After the first removal result is true, so further matches are removed only when
                // all is true.
                if(!result || all==true) {
                    result = true;
                    iter.remove();
                }
            }
        }

        Log.i("CharacterStats", debugText);

        //recalculate special(s)
        injured = false;
        diseased = false;
        cursed = false;
        muffling = 0;
        for(String skillId : skillIds){
            Skill s = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
            if(s!=null){
                if(s.isInjury())
                    injured = true;
                if(s.isDisease())
                    diseased = true;
                if(s.isCurse())
                    cursed = true;
                if(s.muffled!=0)
                    muffling+=s.muffled;
            }
        }

        evaluateControlAOE();

        return result;
    }

    public Boolean hasAbility(String id){
        for(AbilityPointer pointer : abilityIds){
            if(pointer.getId().equals(id)){
                return true;
            }
        }

        return false;
    }

    /**
     * True only when an upgrade of this ability exists and the upgrade itself is held. Holding the
     * base ability alone is not enough.
     */
    public Boolean hasUpgradeToAbility(String id){
        //find a upgrade for this ability
        Library lib = ScreenManager.getInstance().getLibrary();
        Ability abUpgrade = lib.getAbilityUpgrade(id);
        if(abUpgrade!=null){
            return hasAbility(abUpgrade.UID);
        }

        return false;
    }

    /**
     * Matches both the id and the pointer's factor, so the same id held at another factor does not
     * count.
     */
    public Boolean hasAbility(String id, int index){
        for(AbilityPointer pointer : abilityIds){
            if(pointer.getId().equals(id) && pointer.getFactor()==index){
                return true;
            }
        }

        return false;
    }

    public void removeAbility(String id){
        // Every pointer with this id is removed. index-- compensates for the shift after a removal
        // so the next element is not skipped.
        for(int index = 0; index < abilityIds.size(); index++){
            AbilityPointer pointer = abilityIds.get(index);
            if(pointer.getId().equals(id)){
                abilityIds.remove(pointer);
                index--;
            }
        }
    }
    // as a percent of max. 10.0f would mean an additional 1000% or 11 times carry


    /**
     * Sorts the stored list in place and returns it, so callers see and change the character's own
     * list.
     */
    public ArrayList<AbilityPointer> getAbilities() {
        Collections.sort(abilityIds,AbilityPointer.NameComparator);
        return abilityIds;
    }

    /**
     * Each held id is looked up in the library and its fields are read directly. addAbility only
     * stores ids the library resolves.
     */
    public ArrayList<AbilityPointer> getDisplayedAbilities() {
        ArrayList<AbilityPointer> displayedAbilities = new ArrayList<AbilityPointer>();
        for (AbilityPointer abilityPointer:abilityIds) {
            Ability ability = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityPointer.getId());
            if (!ability.hidden) {
                displayedAbilities.add(abilityPointer);
            }
        }
        return displayedAbilities;
    }

    public ArrayList<AbilityPointer> getSupportAbilities() {
        ArrayList<AbilityPointer> supportAbilities = new ArrayList<AbilityPointer>();
        for (AbilityPointer abilityPointer:abilityIds) {
            Ability ability = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityPointer.getId());
            if (ability.support) {
                supportAbilities.add(abilityPointer);
            }
        }
        return supportAbilities;
    }

    public ArrayList<AbilityPointer> getSupportOrDefenseAbilities() {
        ArrayList<AbilityPointer> supportAbilities = new ArrayList<AbilityPointer>();
        for (AbilityPointer abilityPointer:abilityIds) {
            Ability ability = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityPointer.getId());
            if (ability.support||ability.defense) {
                supportAbilities.add(abilityPointer);
            }
        }
        return supportAbilities;
    }

    public ArrayList<AbilityPointer> getAbilityList() {
        return abilityIds;
    }

    public void clearAbilityList() {
        abilityIds.clear();
    }

    /**
     * The merged list holds the same AbilityPointer objects as abilityIds, so raising a factor
     * here also changes this character's own entries, even if the result is never stored.
     */
    public ArrayList<AbilityPointer> mergeAbilityList(ArrayList <AbilityPointer> incomingList) {
        Log.i("CharacterStats","mergeAbilityList()");
        ArrayList <AbilityPointer> mergedList = new ArrayList <AbilityPointer>();
        for (AbilityPointer ownedAbility:abilityIds) {
            mergedList.add(ownedAbility);
        }
        for (AbilityPointer abilityToGain: incomingList) {
            Log.i("CharacterStats","merging in "+abilityToGain.getAbility().name+" factor="+abilityToGain.getFactor());
            if (hasAbility(abilityToGain.getId())) {
                int currentLevel = getAbilityFactor(abilityToGain.getId());
                Log.i("CharacterStats","  already have it at factor "+currentLevel);
                if (currentLevel < abilityToGain.getFactor()) {
                    // existing knowledge is of lower level. Update to this higher level
                    for (AbilityPointer existingAbility:mergedList) {
                        if (existingAbility.getId().equals(abilityToGain.getId())) {
                            Log.i("CharacterStats","  updating existing one from "+existingAbility.getFactor()+" to "+abilityToGain.getFactor());
                            existingAbility.setFactor(abilityToGain.getFactor());
                        }
                    }
                }

            } else {
                Log.i("CharacterStats","  don't have it --- adding");
                mergedList.add(abilityToGain);
            }
        }

        // now remove abilities that are upgraded by another ability in the list
        for (int i=0; i<mergedList.size(); i++) {
            AbilityPointer possibleUpgrade = mergedList.get(i);
            if (possibleUpgrade!=null) {
                if (!possibleUpgrade.getAbility().upgrades.equals("")) {
                    Log.i("CharacterStats",possibleUpgrade.getAbility().name+" upgrades "+possibleUpgrade.getAbility().upgrades);
                    for (int j=0; j<mergedList.size(); j++) {
                        AbilityPointer potentiallyBeingUpgraded = mergedList.get(j);
                        if (potentiallyBeingUpgraded!=null) {
                            if (potentiallyBeingUpgraded.getAbility().UID.equals(possibleUpgrade.getAbility().upgrades)) {
                                Log.i("CharacterStats","  removing "+potentiallyBeingUpgraded.getAbility().name);
                                mergedList.remove(potentiallyBeingUpgraded);
                            }
                        }
                    }
                }
            }
        }


        return mergedList;
    }

    public void addDefaultAbilities() {
        addAbility("B0072",0);
        addAbility("B0081",0);
        addAbility("B0129",0);

        if (classType == classTypes.ALCHEMIST) {
            addAbility("B0097", 0);
            addAbility("B0098", 0);
            addAbility("B0099", 0);
        }

        // golden elves get a racial ability
        if (race == raceTypes.GOLDEN_ELF) {
            addAbility("B0110", 0);
        }

        // dark elves get a racial ability
        if (race == raceTypes.DARK_ELF) {
            addAbility("B0111", 0);
        }
    }

    public AbilityPointer getAbility(String abilityId) {
        for (AbilityPointer ap:abilityIds) {
            if (ap.getId().equals(abilityId)) {
                return ap;
            }
        }
        return null;
    }

    public int getAbilityFactor(String abilityId) {
        AbilityPointer ap = getAbility(abilityId);
        if (ap!=null) {
            return ap.getFactor();
        } else {
            return 0;
        }
    }

    public String getAbilityFactorString(String abilityId) {
        int factor = getAbilityFactor(abilityId);

        // The numeral is one above the factor. Factor 0, or an ability not held, gives an empty
        // suffix.
        if (factor==3) {
            return " IV";
        } else if (factor==2) {
            return " III";
        } else if (factor==1) {
            return " II";
        } else {
            return "";
        }
    }


    public Boolean addAbility(String abilityId, int targetingMethod) {
        return addAbility(abilityId,targetingMethod,false);
    }

    public Boolean addAbility(String abilityId, int targetingMethod,Boolean verbose) {
        Ability newAbility = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId);

        if (newAbility == null) {
            Log.i("CharacterStats","can't add ability "+abilityId+" to "+characterName+". Doesn't exist.");
            return false;
        }

        String message = "adding ability "+newAbility.name+" (factor "+targetingMethod+") to "+characterName+"...";

        // Class and race limits apply only to HUMAN beings. Other being types may take any
        // ability.
        if (!newAbility.classLimit.equals("") && beingType == Monster.monsterTypes.HUMAN) {
            // check the ability's class against this character
            String classCode = classType.toString().substring(0,1);

            // rogues are designated by "T"
            if (classType == classTypes.ROGUE) {
                classCode = "T";
            }
            if (!newAbility.classLimit.contains(classCode)) {
                Log.i("CharacterStats",message+"not allowed for class.");
                return false;
            }
        }

        // Unlike the class check, the race limit must equal the designator exactly, not just
        // contain it.
        if (!newAbility.raceLimit.equals("") && beingType == Monster.monsterTypes.HUMAN && !getRaceDesignator().equals(newAbility.raceLimit)) {
            return false;
        }

        // Re-adding an id replaces the old pointer, so each id appears at most once and the new
        // factor wins.
        if (hasAbility(abilityId)) {
            // remove the old ability.
            removeAbility(abilityId);
        }

        newAbility.setTargetingType(targetingMethod);
        // The targeting method is passed as the pointer's factor, which getAbilityFactor reads
        // back later.
        abilityIds.add(new AbilityPointer(abilityId, verbose, targetingMethod));
        Log.i("CharacterStats",message);
        return true;
    }

    public int getAbilityAOERaw(Ability ability) {
        if (ability == null) {
            return 0;
        } else  if (ability.areaOfEffect==0) {
            return 0;
        }else {
            float aoe = ability.areaOfEffect;

            // A negative area is a fixed size: it takes no stat bonus, but blindness still halves
            // it.
            if (aoe>0) {
                // modify by stat
                if (ability.flask) {
                    aoe = aoe + flaskAOEMod;
                    if (dexterity > 8) {
                        aoe = aoe + (int) ((dexterity - 8) * 0.25f);
                    }
                } else if (ability.magic) {
                    aoe = aoe + spellAOEMod;
                    if (fortitude > 8) {
                        aoe = aoe + (int) ((fortitude - 8) * 0.25f);
                    }
                } else if (ability.holy) {
                    aoe = aoe + holyAOEMod;
                    if (charisma > 8) {
                        aoe = aoe + (int) ((charisma - 8) * 0.25f);
                    }
                } else if (ability.psychic) {
                    aoe = aoe + psychicAOEMod;
                    if (constitution > 8) {
                        aoe = aoe + (int) ((constitution - 8) * 0.25f);
                    }
                }
            } else {
                aoe = Math.abs(aoe);
            }

            // Example: area 2, flaskAOEMod 1 and dexterity 14 give 2 + 1 + 1 = 4, or 2 when blind.
            if (isBlind()) {
                aoe = aoe * 0.5f;

            }
            if (aoe<0) aoe = 0;

            return (int) aoe;
        }
    }

    public int getAbilityRange(Ability ability,Weapon weaponUsed, Boolean inherent) {
        if (ability==null) {
            return 0;
        } else if (ability.baseRange==-2 || (ability.baseRange==0 && inherent)) {
            // this puppy depends on the weapon being used. note that weapon may be null if none
            if (!ability.melee && ability.areaOfEffect > 0) {
                return 1;
            } else {
                if (weaponUsed != null) {
                    float range = weaponUsed.getRange();
                    if (weaponUsed.isRangedWeapon()) {
                        range = range + rangeMod;
                    }
                    if (isBlind()) {
                        range = range - 2;
                    }
                    if (range<0) {
                        range = 0;
                    }
                    return (int) range;
                } else {
                    // we used our fists.
                    return 0;
                }
            }
        } else if (ability.baseRange==-1) {
            if (ability.areaOfEffect != 0) {
                return (int) 0.0f;
            } else {
                return (int) 1.0f;
            }
        } else {
            float range = ability.baseRange;

            // Melee abilities keep their base range and ignore the blindness penalty.
            if (ability.melee) {
                // we don't modify range by stats for melee abilities
            } else {
                // modify by stat
                if (ability.magic) {
                    if (constitution >= 8) {
                        // advantage kicks in at 8
                        range = range + (constitution - 8) * 0.34f;
                    }
                    // now add the spell range modifier
                    range = range + spellRangeMod;
                }
                if (ability.holy) {
                    if (charisma >= 8) {
                        range = range + (charisma - 8) * 0.34f;
                    }
                    range = range + holyRangeMod;
                }
                if (ability.psychic) {
                    if (intelligence >= 8) {
                        range = range + (intelligence - 8) * 0.34f;
                    }
                    range = range + psychicRangeMod;
                }
                if (ability.flask) {
                    if (strength >= 8) {
                        range = range + (strength - 8) * 0.34f;
                    }
                    range = range + flaskRangeMod;
                }
                if (isBlind()) {
                    range = range - 2;
                }
            }


            if (range<0) {
                range = 0;
            }
            return (int) range;
        }
    }


    public void addExperience(int XP) {
        // From level 4 on, experience is dropped unless the game settings report registration.
        if (level>=4 && !ScreenManager.getInstance().getGameSettings().isRegistered()) {
            // no more xp from level 4 on in unregistered version
            return;
        } else {
            this.experience = this.experience + XP;
        }
    }

    /**
     * carryWeightMod is a fraction of the base: max 100 with mod 0.5 gives 150. The result is
     * clamped to 0..500.
     */
    public float getMaxCarryWeight() {
        float cw = maxCarryWeight;

        if (carryWeightMod!=0) {
            // adds in the additional percent
            cw = cw + (carryWeightMod*maxCarryWeight);
        }
        // never drops below 0 ... will never go up beyond 500
        cw = MathUtils.clamp(cw, 0,500);

        return cw;
    }

    public float getCarryWeightRatio() {
        return carryWeightRatio;
    }

    /**
     * Divides by the modified maximum, so 75 carried against 150 gives 0.5. A ratio of 1.0 means
     * full capacity.
     */
    public void setCarryWeightRatio() {
        if (maxCarryWeight!=0) {
            carryWeightRatio = carryWeight / getMaxCarryWeight();

        } else {
            carryWeightRatio = 0;
        }
    }

    /**
     * A limiter stretches the pool past its maximum: maxHealth 40 with healthLimiter 0.25 gives 50
     * health, with healthPct clamped to 1.0. A limiter of -0.25 gives 30 and 0.75.
     */
    public void resetHealthStamina() {
        stamina = maxStamina * (1 + staminaLimiter);
        limitStamina = stamina;
        staminaPct = 0.0f;
        if (maxStamina != 0) {
            staminaPct = MathUtils.clamp((stamina / maxStamina), 0.0f, 1.0f);
        }

        health = maxHealth * (1 + healthLimiter);
        limitHealth = health;
        healthPct = 0.0f;
        // When maxHealth is 0, limitHealthPct keeps its previous value.
        if (maxHealth != 0) {
            healthPct = MathUtils.clamp((health / maxHealth), 0.0f, 1.0f);
            limitHealthPct = MathUtils.clamp((limitHealth / maxHealth), 0.0f, 1.0f);

        }
    }

    /**
     * limitHealth is the ceiling set by resetHealthStamina. This is how far health sits below it.
     */
    public float getHealthCanRestore() {
        return limitHealth-health;
    }

    public float getStaminaCanRestore() {
        return limitStamina-stamina;
    }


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
    } //provides way to track attributes gained from levelups
 //provides way to track attributes gained from levelups
 //provides way to track attributes gained from levelups
 //provides way to track attributes gained from levelups
 //provides way to track attributes gained from levelups
 //provides way to track attributes gained from levelups
 //name of the loot that the monster drops when it's defeated

	
	//Restores the saved stats; fields added in later builds are only read when the save is at least that build
	@Override
	public void read(Kryo kryo, Input input) {
		// Names the section being read so the catch block can report where a load failed. Each
		// section reassigns it before its first read.
		String where = "";
		GameLoader gl = ScreenManager.getInstance().getGameLoader();
		gl.debug = false;
		
		// The save is positional with no field tags. Every read here must match the writer's order
		// and type exactly, because one extra or missing read shifts every value after it.
		try {
			
			where = "Reading skills variables"; 
			// Cleared first so reading into a reused instance does not append to old ids.
			skillIds.clear();
			// Stored as a count followed by that many strings. A count of 0 leaves the list empty.
			int skillIdSize = gl.kReadInt(input);
			for (int i = 0; i < skillIdSize; i++){
				String skillId = gl.kReadString(input);
				skillIds.add(skillId);
			}
			//populate injured, diseased, cursed, etc from loaded skills
			injured = false;
			diseased = false;
			cursed = false;
			for (String skillId : skillIds){
				Skill skill = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skillId);
				if (skill != null){
					if (skill.isInjury())
						injured = true;
					if (skill.isDisease())
						diseased = true;
					if (skill.isCurse())
						cursed = true;
					if (skill.muffled != 0)
						muffling += skill.muffled;
				}
			}
			
			where = "Reading base variables"; 
			//Game essentials & Player Info
			characterName = gl.kReadString(input).replace(" (summoned)", "");
			// valueOf needs the exact constant name. An unknown name throws and ends the load at
			// this point.
			classType = classTypes.valueOf(gl.kReadString(input));  
			level = gl.kReadInt(input);  
			experience = gl.kReadInt(input);
			gender = gl.kReadString(input);
			beingType = Monster.monsterTypes.valueOf(gl.kReadString(input));
			
			
			where = "Reading attributes variables";
			//Attributes
			strength = gl.kReadInt(input);
			constitution = gl.kReadInt(input);
			intelligence = gl.kReadInt(input);
			dexterity = gl.kReadInt(input);
			charisma = gl.kReadInt(input);
			fortitude = gl.kReadInt(input);
			strengthLevelAdd = gl.kReadInt(input);
			constitutionLevelAdd = gl.kReadInt(input);
			intelligenceLevelAdd = gl.kReadInt(input);
			dexterityLevelAdd = gl.kReadInt(input);
			charismaLevelAdd = gl.kReadInt(input);
			fortitudeLevelAdd = gl.kReadInt(input);
			
			where = "Reading status variables";
			//Status
			hasAttacked = gl.kReadBoolean(input);  
			wasAttacked = gl.kReadBoolean(input); 
			moved = gl.kReadBoolean(input);   
			isDefending = gl.kReadBoolean(input);   
			hasShield = gl.kReadBoolean(input);   			
			immobilized = gl.kReadBoolean(input);  
			frozen = gl.kReadBoolean(input);  
			down = gl.kReadBoolean(input);  	
			exhaustedStatus = gl.kReadInt(input);
			
			where = "Reading physical variables";
			//Physical attributes
			this.maxStamina = loadedMaxStamina = gl.kReadFloat(input);
			limitStamina = loadedLimitStamina = gl.kReadFloat(input);
			stamina = loadedStamina = gl.kReadFloat(input);
			// Percentages are clamped to 0..1. For example, stamina 30 of max 40 gives 0.75, and
			// stamina 50 of max 40 gives 1. With a zero max, staminaPct is 0 and limitStaminaPct
			// keeps its previous value.
			staminaPct = 0f;
			if (maxStamina != 0){
				staminaPct = MathUtils.clamp(stamina / maxStamina, 0f, 1f);
				limitStaminaPct = MathUtils.clamp(limitStamina / maxStamina, 0f, 1f);
			}
			staminaRegen = gl.kReadFloat(input);  
			this.maxHealth = loadedMaxHealth = gl.kReadFloat(input);
			limitHealth = loadedLimitHealth = gl.kReadFloat(input);
			health = loadedHealth = gl.kReadFloat(input);
			// Same rule as stamina: a zero maxHealth gives healthPct 0 and leaves limitHealthPct
			// unchanged.
			healthPct = 0f;
			if (maxHealth != 0){
				healthPct = MathUtils.clamp(health / maxHealth, 0f, 1f);
				limitHealthPct = MathUtils.clamp(limitHealth / maxHealth, 0f, 1f);
			}
			maxMovePts = loadedMaxMovePts = gl.kReadInt(input);
			movePts = loadedMovePts = gl.kReadInt(input);
			sightDistance = gl.kReadInt(input);  
			hearDistance = gl.kReadInt(input); 
			maxCarryWeight = gl.kReadFloat(input);  
			carryWeight = gl.kReadFloat(input);
			// Guards against dividing by zero, so a character with no carry capacity gets a ratio
			// of 0.
			if (maxCarryWeight != 0){
				carryWeightRatio = carryWeight / getMaxCarryWeight();
			} else {
				carryWeightRatio = 0;
			}
			initiative = gl.kReadFloat(input);
			sleeps = gl.kReadBoolean(input);  
			spirit = gl.kReadBoolean(input);  
			noBlood = gl.kReadBoolean(input);
			dropLoot = gl.kReadString(input);  
			Log.i("CharacterStats", "dropLoot=" + dropLoot);
			
			where = "Reading skill level variables";
			//Skills
			oneHandedSwordLevel = gl.kReadInt(input);  
			twoHandedSwordLevel = gl.kReadInt(input);  
			oneHandedAxeLevel = gl.kReadInt(input);  
			twoHandedAxeLevel = gl.kReadInt(input);  
			oneHandedHammerLevel = gl.kReadInt(input);  
			twoHandedHammerLevel = gl.kReadInt(input);  
			maceLevel = gl.kReadInt(input);  
			clubLevel = gl.kReadInt(input);
			daggerLevel = gl.kReadInt(input);
			polearmLevel = gl.kReadInt(input);
			spearLevel = gl.kReadInt(input);
			staffLevel = gl.kReadInt(input);
			wandLevel = gl.kReadInt(input);
			bowLevel = gl.kReadInt(input);  
			crossbowLevel = gl.kReadInt(input);  	
			spikeLevel = gl.kReadInt(input);
			bluntLevel = gl.kReadInt(input);
			clawLevel = gl.kReadInt(input);
			shieldLevel = gl.kReadInt(input);
						
			where = "Reading mod variables";
			//Elemental Damage and Status Effect Chance mods
			fireDamageMod = gl.kReadFloat(input);  
			iceDamageMod = gl.kReadFloat(input); 
			shockDamageMod = gl.kReadFloat(input); 
			poisonDamageMod = gl.kReadFloat(input);  
			bleedDamageMod = gl.kReadFloat(input);  
			poisonStatusMod = gl.kReadInt(input);  
			bleedStatusMod = gl.kReadInt(input);  
			slowStatusMod = gl.kReadInt(input); 
			weakStatusMod = gl.kReadInt(input);  
			stunStatusMod = gl.kReadInt(input);  
			blindStatusMod = gl.kReadInt(input);   
			panicStatusMod = gl.kReadInt(input);   
			sleepStatusMod = gl.kReadInt(input);   
			confuseStatusMod = gl.kReadInt(input);   
						
			where = "Reading resistance variables";
			//Elemental Resistance modifiers
			fireResistMod = gl.kReadFloat(input);  
			iceResistMod = gl.kReadFloat(input); 
			shockResistMod = gl.kReadFloat(input); 
			poisonResistMod = gl.kReadFloat(input);  
			bleedResistMod = gl.kReadFloat(input);  
			slowResistMod = gl.kReadFloat(input); 
			weakResistMod = gl.kReadFloat(input); 
			stunResistMod = gl.kReadFloat(input);  
			blindResistMod = gl.kReadFloat(input);   
			panicResistMod = gl.kReadFloat(input);   
			sleepResistMod = gl.kReadFloat(input);   
			confuseResistMod = gl.kReadFloat(input);   
			knockdownResistMod = gl.kReadFloat(input);
			physicalResistMod = gl.kReadFloat(input);
			magicResistMod = gl.kReadFloat(input);

			where = "Reading status fx variables"; 
			//Current status of status effects
			poisonStatus = gl.kReadInt(input);
			bleedStatus = gl.kReadInt(input);  
			slowStatus = gl.kReadInt(input); 
			weakStatus = gl.kReadInt(input);
			stunStatus = gl.kReadInt(input);     		
			blindStatus = gl.kReadInt(input);  
			panicStatus = gl.kReadInt(input);  
			sleepStatus = gl.kReadInt(input); 
			confuseStatus = gl.kReadInt(input);  
			charmStatus = gl.kReadInt(input);  
			bleedEffect = gl.kReadFloat(input);
			poisonEffect = gl.kReadFloat(input);
			
			where = "Reading physical mod variables"; 
			//Physical modifiers
			staminaMod = gl.kReadFloat(input);  
			healthMod = gl.kReadFloat(input);  
			carryWeightMod = gl.kReadFloat(input);  
			staminaRegenMod = gl.kReadFloat(input);  
			staminaLimiter = gl.kReadFloat(input); 
			healthLimiter = gl.kReadFloat(input);
			moraleMod = gl.kReadFloat(input);  
			accuracyMod = gl.kReadFloat(input);  
			defenseMod = gl.kReadFloat(input);  
			damageMod = gl.kReadFloat(input);  
			criticalMod = gl.kReadFloat(input); 
			extraDefendStaminaMod = gl.kReadFloat(input);  
			attackStaminaMod = gl.kReadFloat(input); 
			walkStaminaMod = gl.kReadFloat(input);
			walkBeyondLimitStaminaMod = gl.kReadFloat(input);
			defendNoAttackStaminaMod = gl.kReadFloat(input);
			initMod = gl.kReadFloat(input);  
			movePtsMod = gl.kReadInt(input);  

			where = "Reading temp variables"; 
			//Temporary physical modifiers
			tempInitMod = gl.kReadFloat(input);  
			tempMovePtsMod = gl.kReadFloat(input);  
			tempAccuracyMod = gl.kReadFloat(input);  
			tempStaminaRegenMod = gl.kReadFloat(input);  
			tempDefenseMod = gl.kReadFloat(input);  
			tempDamageMod = gl.kReadFloat(input);  
			tempCriticalMod = gl.kReadFloat(input);  
			
			where = "Reading temp status variables"; 
			//Temporary physical modifier status effects
			initStatus = gl.kReadInt(input);
			movePtsStatus = gl.kReadInt(input);
			accuracyStatus = gl.kReadInt(input);
			staminaRegenStatus = gl.kReadInt(input);
			defenseStatus = gl.kReadInt(input);
			damageStatus = gl.kReadInt(input);
			criticalStatus = gl.kReadInt(input);
			levitateStatus = gl.kReadInt(input);
			
			where = "Reading monster-type variables"; 
			//MT	modifiers
			MTTempDefenseMod = gl.kReadFloat(input);
			MTDefenseStatus = gl.kReadInt(input);
			// Each monster-type modifier is saved as a value, a status counter and the enum name
			// of the type it applies to, in that order.
			MTTempDefenseMonsterType = Monster.monsterTypes.valueOf(gl.kReadString(input));
			MTTempAccuracyMod = gl.kReadFloat(input);
			MTAccuracyStatus = gl.kReadInt(input);
			MTTempAccuracyMonsterType = Monster.monsterTypes.valueOf(gl.kReadString(input));
			MTTempDmgMod = gl.kReadFloat(input);
			MTDmgStatus = gl.kReadInt(input);
			MTTempDmgMonsterType = Monster.monsterTypes.valueOf(gl.kReadString(input));
			
			where = "Reading spell variables"; 
			//Spell modifiers   
			spellRangeMod = gl.kReadInt(input); 
			spellAOEMod = gl.kReadInt(input);
			spellDamageMod = gl.kReadFloat(input);
			spellAccuracyMod = gl.kReadFloat(input); 
			
			where = "Reading ranged variables"; 
			//Ranged modifiers  
			rangeMod = gl.kReadInt(input);  
			rangedDamageMod = gl.kReadFloat(input);
			rangedAccuracyMod = gl.kReadFloat(input);  
			
			where = "Reading dual-wield variables"; 
			//Dual-wielding modifiers  
			dualBlockingMod = gl.kReadFloat(input);  
			dualDamageMod = gl.kReadFloat(input);  
			dualAccuracyMod = gl.kReadFloat(input);  
			
			where = "Reading morale variables"; 
			//Morale and luck
			morale = gl.kReadFloat(input);
			autoWake = gl.kReadBoolean(input); 

			where = "Reading ability variables"; 
			//Abilities & Combos
			abilityIds.clear();
			int abilityIdSize = gl.kReadInt(input);
			// Each entry is read as a Kryo object and consumes its bytes even when it is dropped.
			// Pointers whose ability is null are skipped, so abilityIds can end up shorter than
			// abilityIdSize.
			for (int i = 0; i < abilityIdSize; i++){
				AbilityPointer ap = kryo.readObjectOrNull(input, AbilityPointer.class);
				if (ap.getAbility() != null){
					Log.i("CharacterStats", "ap: " + ap.getAbility().name + " #uses=" + ap.getNumUsesLeft());
					// The ability's targeting type is set from the pointer's saved factor before
					// the pointer is kept.
					ap.getAbility().setTargetingType(ap.getFactor());
					abilityIds.add(ap);
				}
			}
			
			where = "Reading plural variables"; 
			//plurals...
			baseName = gl.kReadString(input);
			basePluralName = gl.kReadString(input);
			aAn = gl.kReadString(input);
			nocturnal = gl.kReadBoolean(input);
			currentActivity = activities.valueOf(gl.kReadString(input));
			housedAt = housing.valueOf(gl.kReadString(input));
			
			where = "Reading xp variables"; 
			//xp info
			experienceGranted = gl.kReadInt(input);
			lastLevelUpgradeNotify = gl.kReadInt(input);
			flanked = gl.kReadInt(input);
			lifespan = gl.kReadInt(input);
			mainPlayer = gl.kReadBoolean(input);
			playerControlled = gl.kReadBoolean(input);
			
			where = "Reading attribute points variables"; 
			//attribute points... 
			numAttributePoints = gl.kReadInt(input);
			numAbilityPoints = gl.kReadInt(input);
			numAnySkillPoints = gl.kReadInt(input);
			numOffenseSkillPoints = gl.kReadInt(input);
			numDefenseSkillPoints = gl.kReadInt(input);
			numSupportSkillPoints = gl.kReadInt(input);
			numArmorSkillPoints = gl.kReadInt(input);
			//convert obsolete saved skills back into skill points
			int numConverted = 0;
			ArrayList<String> skillsToKeep = new ArrayList<String>();
			for(String skId : skillIds){
				Skill sk = ScreenManager.getInstance().getLibrary().getSkillFromLibrary(skId);
				if (sk != null){
					if (sk.classLimit.equals("X") && !sk.armorTypes.equals("")){
						if (!sk.defense.equals("")) numDefenseSkillPoints++;
						else if (!sk.support.equals("")) numSupportSkillPoints++;
						else if (!sk.offense.equals("")) numOffenseSkillPoints++;
						else if (!sk.armors.equals("")) numArmorSkillPoints++;
						numConverted++;
					}
					else {
						skillsToKeep.add(skId);
					}
				}
			}
			// skillIds is replaced only when something was converted. In that case ids with no
			// library entry are dropped too, since they never reach skillsToKeep. With no
			// conversions they stay in the list.
			if (numConverted > 0){
				skillIds.clear();
				skillIds = skillsToKeep;
			}
			
			
			where = "Reading chance variables"; 
			//chancePct... 
			fireChance = gl.kReadFloat(input);
			iceChance = gl.kReadFloat(input);
			shockChance = gl.kReadFloat(input);
			poisonChance = gl.kReadFloat(input);
			slowChance = gl.kReadFloat(input);
			weakChance = gl.kReadFloat(input);
			stunChance = gl.kReadFloat(input);
			bleedChance = gl.kReadFloat(input);
			blindChance = gl.kReadFloat(input);
			panicChance = gl.kReadFloat(input);
			sleepChance = gl.kReadFloat(input);
			confuseChance = gl.kReadFloat(input);
			knockdownChance = gl.kReadFloat(input);
			
			where = "Reading base dmg variables"; 
			//base weapon damages...
			baseFireDmg = gl.kReadFloat(input);
			maxFireDmg = gl.kReadFloat(input);
			baseIceDmg = gl.kReadFloat(input);
			maxIceDmg = gl.kReadFloat(input);
			baseShockDmg = gl.kReadFloat(input);
			maxShockDmg = gl.kReadFloat(input);
			basePoisonDmg = gl.kReadFloat(input);
			maxPoisonDmg = gl.kReadFloat(input);
			baseBleedDmg = gl.kReadFloat(input);
			maxBleedDmg = gl.kReadFloat(input);
			
			where = "Reading armor variables"; 
			//armor variables...
			armorDmgRedClothPadded = gl.kReadFloat(input);
			armorStaminaModClothPadded = gl.kReadFloat(input);
			armorDmgRedLeather = gl.kReadFloat(input);
			armorStaminaModLeather = gl.kReadFloat(input);
		    armorDmgRedHardened = gl.kReadFloat(input);
			armorStaminaModHardened = gl.kReadFloat(input);
			armorDmgRedBanded = gl.kReadFloat(input);
			armorStaminaModBanded = gl.kReadFloat(input);
			armorDmgRedChain = gl.kReadFloat(input);
			armorStaminaModChain = gl.kReadFloat(input);
			armorDmgRedScale = gl.kReadFloat(input);
			armorStaminaModScale = gl.kReadFloat(input);
			armorDmgRedPlate = gl.kReadFloat(input);
			armorStaminaModPlate = gl.kReadFloat(input);

			where = "Reading magic variables"; 
			//magic variables...
			magicDefenseMod = gl.kReadFloat(input);
			healBoostMod = gl.kReadFloat(input);			
			
			//version 7 variables
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 7){
				
				where = "Reading build 7 variables"; 
				//New with build 7
				vacationMonthsLeft = gl.kReadInt(input); 
				lastNegotiation = gl.kReadInt(input); 
				beggedLastTime = gl.kReadBoolean(input);

				tempFireResistMod = gl.kReadFloat(input);
				tempIceResistMod = gl.kReadFloat(input);
				tempShockResistMod = gl.kReadFloat(input);
				tempPoisonResistMod = gl.kReadFloat(input);
				tempBleedResistMod = gl.kReadFloat(input);
				tempSlowResistMod = gl.kReadFloat(input);
				tempWeakResistMod = gl.kReadFloat(input);
				tempStunResistMod = gl.kReadFloat(input);
				tempBlindResistMod = gl.kReadFloat(input);
				tempPanicResistMod = gl.kReadFloat(input);
				tempSleepResistMod = gl.kReadFloat(input);
				tempConfuseResistMod = gl.kReadFloat(input);
				tempKnockdownResistMod = gl.kReadFloat(input);
				tempPhysicalResistMod = gl.kReadFloat(input);
				tempMagicResistMod = gl.kReadFloat(input);
				
				tempFireResistStatus = gl.kReadInt(input);
				tempIceResistStatus = gl.kReadInt(input);
				tempShockResistStatus = gl.kReadInt(input);
				tempPoisonResistStatus = gl.kReadInt(input);
				tempBleedResistStatus = gl.kReadInt(input);
				tempSlowResistStatus = gl.kReadInt(input);
				tempWeakResistStatus = gl.kReadInt(input);
				tempStunResistStatus = gl.kReadInt(input);
				tempBlindResistStatus = gl.kReadInt(input);
				tempPanicResistStatus = gl.kReadInt(input);
				tempSleepResistStatus = gl.kReadInt(input);
				tempConfuseResistStatus = gl.kReadInt(input);
				tempKnockdownResistStatus = gl.kReadInt(input);
				tempPhysicalResistStatus = gl.kReadInt(input);
				tempMagicResistStatus = gl.kReadInt(input);
				
				monthsSincePreferedActivity = gl.kReadInt(input);
				// Saved only from build 7 on, at the end of that block.
				shieldAccLevel = gl.kReadInt(input);  
			}
			
			//version 10 variables
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 10){

				where = "Reading build 10 variables"; 
				//New with build 10
				wasHit = gl.kReadBoolean(input);
				counterStatus = gl.kReadInt(input);
				counterAcc = gl.kReadFloat(input);
				counterDmg = gl.kReadFloat(input);
				counterAbilityId = gl.kReadString(input);

				holyRangeMod = gl.kReadInt(input);
				holyAOEMod = gl.kReadInt(input);
				holyDamageMod = gl.kReadFloat(input);
				holyAccuracyMod = gl.kReadFloat(input);
		
				flaskRangeMod = gl.kReadInt(input);
				flaskAOEMod = gl.kReadInt(input);
				flaskDamageMod = gl.kReadFloat(input);
				flaskAccuracyMod = gl.kReadFloat(input);
				
				// Saved only from build 10 on, so older saves keep the default slingshot level.
				slingshotLevel = gl.kReadInt(input);
				autoRevive = gl.kReadBoolean(input);
				usedAutoRevive = gl.kReadBoolean(input);
				
				psychicRangeMod = gl.kReadInt(input);
				psychicAOEMod = gl.kReadInt(input);
				psychicDamageMod = gl.kReadFloat(input);
				psychicAccuracyMod = gl.kReadFloat(input);
				
				tempWalkStaminaMod = gl.kReadFloat(input);
				walkStaminaStatus = gl.kReadInt(input);
				
				tempWalkBeyondLimitStaminaMod = gl.kReadFloat(input);
				walkBeyondLimitStaminaStatus = gl.kReadInt(input);
				
				tempExtraDefendStaminaMod = gl.kReadFloat(input);
				extraDefendStaminaStatus = gl.kReadInt(input);

				tempAttackStaminaMod = gl.kReadFloat(input);
				attackStaminaStatus = gl.kReadInt(input);
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 12){

				where = "Reading build 12 variables"; 
				//New with build 12
				healthRegen = gl.kReadFloat(input);
				tempHealthRegenMod = gl.kReadFloat(input);
				healthRegenStatus = gl.kReadInt(input);
				paralyzeStatus = gl.kReadInt(input);
				paralysisImmunityStatus = gl.kReadInt(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 14){

				where = "Reading build 14 variables"; 
				//New with build 14
				nightVision = gl.kReadFloat(input);
				lightPenalty = gl.kReadFloat(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 18){
				where = "Reading build 18 variables"; 
				//New with build 18
				race = raceTypes.valueOf(gl.kReadString(input));
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 20){

				where = "Reading build 20 variables"; 
				//New with build 20
				canDualWield = gl.kReadBoolean(input);
				rawDamageMod = gl.kReadFloat(input);
				rawDamagePreventMod = gl.kReadFloat(input);
				tempRawDamageMod = gl.kReadFloat(input);
				rawDamageStatus = gl.kReadInt(input);
				tempRawDamagePreventMod = gl.kReadFloat(input);
				rawDamagePreventStatus = gl.kReadInt(input);
				hidden = gl.kReadBoolean(input);
				invisibleStatus = gl.kReadInt(input);
				invulnerableStatus = gl.kReadInt(input);
				cantAttackStatus = gl.kReadInt(input);
				revealWhenAttack = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 22){
				silentStatus = gl.kReadInt(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 24){
				openDoor = gl.kReadBoolean(input);
				smashDoor = gl.kReadString(input);
				pickLocks = gl.kReadBoolean(input);
				abilityStaminaMod = gl.kReadFloat(input);
				tempAbilityStaminaMod = gl.kReadFloat(input);
				abilityStaminaStatus = gl.kReadInt(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 25){
				twoHandedMacelevel = gl.kReadInt(input);
				healthRegenCutoff = gl.kReadFloat(input);
				healthRegenWait = gl.kReadFloat(input);
				wasPreviouslyAttacked = gl.kReadBoolean(input);
				damageToUnattach = gl.kReadFloat(input);
				attackDistance = gl.kReadInt(input);
				initialTurn = gl.kReadBoolean(input);
				surpriseBonus = gl.kReadBoolean(input);
				appearType = gl.kReadString(input);
				displacementMode = gl.kReadBoolean(input);
				displacementX = gl.kReadInt(input);
				displacementY = gl.kReadInt(input);
				flankImmunity = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 26){
				where = "Reading build 26 variables"; 
				//new w/ build 26
				lighting = gl.kReadFloat(input);
				extendSummons = gl.kReadInt(input);
				tempAttackAreaBoost = gl.kReadInt(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 28){
				where = "Reading build 28 variables"; 
				//new w/ build 28
				bashMod = gl.kReadInt(input);
				injuryMod = gl.kReadFloat(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 30){
				where = "Reading build 30 variables"; 
				//new w/ build 30
				specialGrid = gl.kReadString(input);
				attackerDarkMod = gl.kReadFloat(input);
				nightVisionStatus = gl.kReadInt(input);
				tempNightVision = gl.kReadFloat(input);
				shadowStatus = gl.kReadInt(input);
				tempShadow = gl.kReadFloat(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 32){
				where = "Reading build 32 variables"; 
				//new w/ build 32
				specialGridCondition = gl.kReadString(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 34){
				where = "Reading build 34 variables"; 
				//new w/ build 34
				maxSummons = gl.kReadInt(input);
				summonedByCharacterId = gl.kReadString(input);
				bigStatus = gl.kReadInt(input);
				runWhenSmall = gl.kReadBoolean(input);
				numMeleeAttacks = gl.kReadInt(input);
				numAttacksLeft = gl.kReadInt(input);
				aggressionStatus = gl.kReadInt(input);
				tempAggressionMod = gl.kReadFloat(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 36){
				where = "Reading build 36 variables"; 
				//new w/ build 36
				markedStatus = gl.kReadInt(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 44){
				where = "Reading build 44 variables"; 
				//new w/ build 44
				wasDefending = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 46){
				where = "Reading build 46 variables"; 
				//new w/ build 46
				transformOnDeath = gl.kReadString(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 48){
				where = "Reading build 48 variables"; 
				//new w/ build 48
				tempBonusStatus = gl.kReadInt(input);
				tempPenaltyStatus = gl.kReadInt(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 49){
				where = "Reading build 49 variables"; 
				//new w/ build 49
				avoidTrapMod = gl.kReadFloat(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 51){
				where = "Reading build 51 variables"; 
				//new w/ build 51
				displacementLightThreshold = gl.kReadFloat(input);
				groupFlankImmunity = gl.kReadBoolean(input);
				blurStatus = gl.kReadInt(input);
				wasDisarmed = gl.kReadBoolean(input);
				disarmedSpotX = gl.kReadInt(input);
				disarmedSpotY = gl.kReadInt(input);
				tempRevealWhenAttack = gl.kReadBoolean(input);
				tempRevealWhenLightExceeds = gl.kReadFloat(input);
				canSeeInvisible = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 55){
				where = "Reading build 55 variables"; 
				//new w/ build 55
				activityPosition = gl.kReadInt(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 59){
				where = "Reading build 59 variables"; 
				//new w/ build 59
				usedDelay = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 66){
				where = "Reading build 65 variables"; 
				//new w/ build 66
				waterWalkMod = gl.kReadFloat(input);
				waterWalkStatus = gl.kReadInt(input);
				invisibleMoveGround = gl.kReadString(input);
				tempElementalResistStatus = gl.kReadInt(input);
				tempElementalResistMod = gl.kReadFloat(input);
				tempAllEffectsResistStatus = gl.kReadInt(input);
				tempAllEffectsResistMod = gl.kReadFloat(input);
				initCB = gl.kReadBoolean(input);
				movePtsCB = gl.kReadBoolean(input);
				accuracyCB = gl.kReadBoolean(input);
				staminaRegenCB = gl.kReadBoolean(input);
				healthRegenCB = gl.kReadBoolean(input);
				defenseCB = gl.kReadBoolean(input);
				damageCB = gl.kReadBoolean(input);
				criticalCB = gl.kReadBoolean(input);
				rawDamageCB = gl.kReadBoolean(input);
				rawDamagePreventCB = gl.kReadBoolean(input);
				walkStaminaCB = gl.kReadBoolean(input);
				walkBeyondLimitStaminaCB = gl.kReadBoolean(input);
				extraDefendStaminaCB = gl.kReadBoolean(input);
				attackStaminaCB = gl.kReadBoolean(input);
				abilityStaminaCB = gl.kReadBoolean(input);
				nightVisionCB = gl.kReadBoolean(input);
				shadowCB = gl.kReadBoolean(input);
				lastPrayed = gl.kReadInt(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 67){
				where = "Reading build 67 variables"; 
				//new w/ build 67
				waterOnly = gl.kReadBoolean(input);
				mustMove = gl.kReadBoolean(input);
				deepWater = gl.kReadBoolean(input);
				// HUMAN beings always get deepWater true, overriding the saved value. Saves before
				// build 67 leave deepWater as it was.
				if (beingType == Monster.monsterTypes.HUMAN){
					deepWater = true;
				}
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 68){
				where = "Reading build 68 variables"; 
				//new w/ build 68
				diseaseResistMod = gl.kReadFloat(input);
				tempDiseaseResistMod = gl.kReadFloat(input);
				tempDiseaseResistStatus = gl.kReadInt(input);
				flankMod = gl.kReadFloat(input);
				landMovePenalty = gl.kReadBoolean(input);
				canAttackDeepWater = gl.kReadBoolean(input);
				alwaysAllied = gl.kReadString(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 69){
				where = "Reading build 69 variables"; 
				//new w/ build 69
				runWhenHit = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 70){
				where = "Reading build 70 variables"; 
				//new w/ build 70
				movePause = gl.kReadBoolean(input);
				absorbs = gl.kReadString(input);
				tookFireDamage = gl.kReadBoolean(input);
				tookIceDamage = gl.kReadBoolean(input);
				tookShockDamage = gl.kReadBoolean(input);
				damageToSpitUp = gl.kReadFloat(input);
			}
			// Runs after the build 34 block, so it corrects the value just read. For saves older
			// than build 34 maxSummons was never read, so the check applies to whatever value it
			// already held.
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild < 72){
				where = "Fix for saved games before build 72"; 
				//non-human characters saved with a summon limit of 3 get no limit (-1)
				if (this.beingType != Monster.monsterTypes.HUMAN && maxSummons == 3){
					maxSummons = -1;
				}
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 75){
				where = "Reading build 75 variables"; 
				//new w/ build 75
				avoidTrapStatus = gl.kReadInt(input);
				tempAvoidTrapMod = gl.kReadFloat(input);
				detectTrapStatus = gl.kReadInt(input);
				tempDetectTrapMod = gl.kReadFloat(input);
				disarmTrapStatus = gl.kReadInt(input);
				tempDisarmTrapMod = gl.kReadFloat(input);
				charmResistMod = gl.kReadFloat(input);
				tempCharmResistMod = gl.kReadFloat(input);
				deathImmunity = gl.kReadBoolean(input);
				pickLockMod = gl.kReadInt(input);
				spellAOEControl = gl.kReadBoolean(input);
				absorbToWeaponStatus = gl.kReadInt(input);
				tempAbsorbToWeaponMod = gl.kReadFloat(input);
				usedOpportunity = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 78){
				where = "Reading build 78 variables"; 
				//new w/ build 78
				wasPushedBack = gl.kReadBoolean(input);
				wasPreviouslyPushedBack = gl.kReadBoolean(input);
				appearAsTile = gl.kReadString(input);
				noExhausted = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 79){
				where = "Reading build 79 variables"; 
				//new w/ build 79
				specialCounter = gl.kReadInt(input);
				deathCounter = gl.kReadInt(input);
				deathType = gl.kReadString(input);
				deathParam = gl.kReadString(input);
				rangedDefenseMod = gl.kReadFloat(input);
				tempRangedDefenseMod = gl.kReadFloat(input);
				rangedDefenseStatus = gl.kReadInt(input);
				meleeDefenseMod = gl.kReadFloat(input);
				tempMeleeDefenseMod = gl.kReadFloat(input);
				meleeDefenseStatus = gl.kReadInt(input);
				psychicResistMod = gl.kReadFloat(input);
				tempPsychicResistMod = gl.kReadFloat(input);
				tempPsychicResistStatus = gl.kReadInt(input);
				holyResistMod = gl.kReadFloat(input);
				tempHolyResistMod = gl.kReadFloat(input);
				tempHolyResistStatus = gl.kReadInt(input);
				mirrorStatus = gl.kReadInt(input);
				numMirrors = gl.kReadInt(input);
				tempNecroticResistStatus = gl.kReadInt(input);
				tempNecroticResistMod = gl.kReadFloat(input);
				necroticResistMod = gl.kReadFloat(input);
				tempDiseaseReduceStatus = gl.kReadInt(input);
				tempDiseaseReduceMod = gl.kReadFloat(input);
				tempCurseReduceStatus = gl.kReadInt(input);
				tempCurseReduceMod = gl.kReadFloat(input);
				generalResistMod = gl.kReadFloat(input);
				jinxRate = gl.kReadFloat(input);
				tempLightPenaltyStatus = gl.kReadInt(input);
				tempLightPenaltyMod = gl.kReadFloat(input);
				sandWalkMod = gl.kReadFloat(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 80){
				where = "Reading build 80 variables"; 
				//new w/ build 80
				aggression = gl.kReadFloat(input);
				numExtraAbilityUsesLeft = gl.kReadInt(input);
				extraAbilityUses = gl.kReadInt(input);
				allowReload = gl.kReadBoolean(input);
			}
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 83){
				where = "Reading build 83 variables"; 
				//new w/ build 83
				didResurgenceCheck = gl.kReadBoolean(input);
				charismaCheckMod = gl.kReadInt(input);
			}
			// Called only after every field is read, so it works from the loaded values. It is
			// skipped if any read above throws.
			evaluateControlAOE();
			where = "setting legacy race type";
			// Saves before build 18 carry no race, and later saves may have stored NONE. Either
			// way a human being is given the HUMAN race.
			if (race == raceTypes.NONE && beingType == Monster.monsterTypes.HUMAN){
				race = raceTypes.HUMAN;
				
			}
			
		} catch (Exception e){
			Log.i("CharacterStats", "Error while " + where + ": " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}

	}

    public enum activities {
        NONE
        , MORALE
        , MONASTERY
        , BLACKSMITH
        , MAYOR, MERCHANT, FAIR_MERCHANT, BANK, BROTHEL_CHEAP, BROTHEL_FINE, CHURCH
        , ARMORY, LAB, BOOKS, DRINKING, GAMBLING, HUNTING, STONES
        , GATE
        , CURE, REMOVE_CURSE, HERBALIST, HEALER, FACELIFT
        , RENAME_CHARACTER, FEED_NORMAL, FEED_FINE, REASSIGN, JOBS, QUESTS, FESTIVAL_GAMES
        , TAVERN, RECRUIT_TAVERN
        , ABILITY_TRAINING_MONASTERY, ABILITY_TRAINING_ARMORY, ABILITY_TRAINING_LAB, ABILITY_TRAINING_BOOKS, ABILITY_TRAINING_CHURCH
        , ABILITY_TRAINING_FOREST, ABILITY_TRAINING_STONES, ABILITY_TRAINING_MERCHANT
        , OFFENSE_SKILL_TRAINING_ARMORY
        , ARMORS_SKILL_TRAINING_BLACKSMITH
        , DEFENSE_SKILL_TRAINING_BOOKS
        , SUPPORT_SKILL_TRAINING_STONES

        , MORALE_1, MORALE_2, MORALE_3, MORALE_4, MORALE_5, MORALE_6, MORALE_7, DISEASE, INJURY, CURSE, DAMAGED_ARMOR

        , ANY, QUIT
        , NONE_ROOM, ALLEY_ROOM, TAVERN_ROOM, INN_ROOM, HOUSE_ROOM, HOUSE1_ROOM, KICKED_OUT_ROOM
        , VACATION
        , TOWN_MERCHANT
        , COME_BACK_HAPPY
        , COME_BACK_UPSET
        , RAN_FROM_COMBAT

        , RECRUIT, DISMISS
        , NEAR_LEVEL_3, GEAR, TOWN, COMBAT
        , START_TOWN, START_COMBAT, START_DEMO;

    }



    /**
     * Only exactly 1 drops the plural suffix, so 0.5 and 1.5 both get "s".
     */
    public String getS(Float value) {
        return (value == 1) ? "" : "s";
    }

    /**
     * With no log object, nothing is stored or printed. A blank message is still printed but is
     * not stored. Stored messages get a trailing space so entries read as running text.
     */
    private void addToHistoryLog(HistoryLogObject historyLog, String historyLogMessage) {
        if (historyLog == null) return;
        if (historyLogMessage.trim().length() > 0) {
            historyLog.add(historyLogMessage + " ");
        }
        Log.h(historyLogMessage);
        Log.i("HISTORY LOG:", historyLogMessage);
    }

    /**
     * Total experience at which a level starts. Each step up to level i costs 1000*(i-1), so the
     * total is 500*level*(level-1). Level 3 gives 1000+2000 = 3000; level 1 or below gives 0.
     */
    public int getLevelMinExperience(int level) {
        int newExperience = 0;
        int i = 2;
        while (i <= level) {
            newExperience += 1000 * (i - 1);
            i += 1;
        }
        return newExperience;
    }


    public String getS(int value) {
        return (value == 1) ? "" : "s";
    }
}
