package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Because this class implements KryoSerializable, Kryo calls the class's own write and read
 * methods instead of its default field serializer. A field added here is saved and restored only
 * if both of those methods handle it, in the same order.
 */
public class CharacterStats implements KryoSerializable {
	
	/**
	 * This starts at NONE, and gender starts as an empty string rather than null.
	 */
	public raceTypes race = raceTypes.NONE;
	public String gender = "";

	public classTypes classType = classTypes.MONSTER;
	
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
		abilityIds = new ArrayList<String>();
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
}
