package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Holds one character's stats and state. Kryo creates instances through the no-arg constructor by
 * default, so the defaults set there are the values any field keeps unless later code overwrites
 * it.
 */
public class CharacterStats implements KryoSerializable {
	public classTypes classType = classTypes.MONSTER;
	public int level, experience;
	public String gender;
	public Monster.monsterTypes beingType;
	public raceTypes race;
	public Boolean usesMorale;
	
	public int strength, constitution, intelligence, dexterity, charisma, fortitude,
		strengthLevelAdd, constitutionLevelAdd, intelligenceLevelAdd, dexterityLevelAdd, charismaLevelAdd, fortitudeLevelAdd;

	/**
	 * These flags are Boolean objects rather than primitives, so each one is null until assigned.
	 * Unboxing a null in a condition throws NullPointerException, which is why the constructor
	 * sets every flag explicitly.
	 */
	public Boolean wasAttacked;
	public Boolean moved;
	public Boolean wasHit;
	public Boolean wasPreviouslyAttacked;
	public Boolean initialTurn;
	public Boolean surpriseBonus;

	public int sightDistance;
	public int hearDistance;
	public int attackDistance;

	public float nightVision, attackerDarkMod, lightPenalty, lighting;
	public int extendSummons;

	public float maxCarryWeight, carryWeight, carryWeightRatio;
	
	public float initiative;
	public float aggression;
	public Boolean sleeps;
	public Boolean spirit;
	public Boolean noBlood;
	public Boolean canDualWield;
	public Boolean hidden;
	public Boolean revealWhenAttack, openDoor, waterOnly, deepWater, canAttackDeepWater, mustMove, landMovePenalty, movePause;
	public String dropLoot;
	public String smashDoor;
	public String appearType, appearAsTile;
	
	public int oneHandedSwordLevel, twoHandedSwordLevel, oneHandedAxeLevel, twoHandedAxeLevel, oneHandedHammerLevel, twoHandedHammerLevel, maceLevel,
		twoHandedMacelevel, clubLevel, daggerLevel, polearmLevel, spearLevel, staffLevel, wandLevel, bowLevel, crossbowLevel,
		slingshotLevel, spikeLevel, bluntLevel, clawLevel, shieldLevel, shieldAccLevel;
	
	public float fireDamageMod, iceDamageMod, shockDamageMod, poisonDamageMod, bleedDamageMod;
	public int poisonStatusMod, bleedStatusMod, slowStatusMod, weakStatusMod, stunStatusMod, blindStatusMod, panicStatusMod,
	 	sleepStatusMod, confuseStatusMod;
	public float fireResistMod, iceResistMod, shockResistMod, poisonResistMod, bleedResistMod, slowResistMod, weakResistMod,
		stunResistMod, blindResistMod, panicResistMod, sleepResistMod, confuseResistMod, knockdownResistMod, 
		physicalResistMod, magicResistMod, diseaseResistMod, generalResistMod, charmResistMod, naturalCharmResist, psychicResistMod, 
		holyResistMod, necroticResistMod;
	
	public int poisonStatus;
	
	public int numAttacksLeft, numMeleeAttacks, numExtraAbilityUsesLeft, extraAbilityUses;
	
	public Boolean tookFireDamage, tookShockDamage, tookIceDamage, allowReload, didResurgenceCheck;

	public float maxStamina, limitStamina, stamina, staminaRegen, staminaPct, limitStaminaPct;
	
	/**
	 * These private copies are kept apart from the public stamina fields and start at zero, so a
	 * fresh instance holds no values here.
	 */
	private float loadedMaxStamina, loadedLimitStamina, loadedStamina;
	
	public float maxHealth, limitHealth, health, healthPct, limitHealthPct, healthRegen, healthRegenCutoff, healthRegenWait;

	private float loadedMaxHealth, loadedLimitHealth, loadedHealth;

	public int maxMovePts, movePts;
	private int loadedMaxMovePts, loadedMovePts;
	
	public float armorStaminaModLeather, armorDmgRedHardened, armorStaminaModHardened, 
		armorDmgRedBanded, armorStaminaModBanded, armorDmgRedChain, armorStaminaModChain, armorDmgRedScale, 
		armorStaminaModScale, armorDmgRedPlate, armorStaminaModPlate,
		magicDefenseMod, healBoostMod;
	public float injuryMod;
	public int bashMod, pickLockMod;
	
	private Boolean usedOpportunity, wasPushedBack, wasPreviouslyPushedBack;
	private Boolean isDefending, wasDefending, hasShield, immobilized, frozen, down, displacementMode;
	private int exhaustedStatus;
	
	private int displacementX, displacementY, disarmedSpotX, disarmedSpotY;
	private float displacementLightThreshold;
	
	private Boolean hasAttacked, wasDisarmed;
	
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



}
