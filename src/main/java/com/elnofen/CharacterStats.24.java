package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import java.util.ArrayList;

//----------------------------------------------------------------------------------
//
//The "Stats" class keeps track of everything that needs to be saved about PC's, Summons or generic (story) characters
//This includes personal information, attributes, experience, skills, abilities, equipment, etc
//
//
public class CharacterStats implements KryoSerializable {
	//Game essentials & Player Info
	public String aAn;
	public String baseName;
	public String basePluralName;
	ArrayList<String> skillIds = new ArrayList<String>();
	/**
	 * Starts at -1. Only saves from build 79 on overwrite it, together with deathType and
	 * deathParam.
	 */
	public int deathCounter = -1;
	public String deathType = "";
	public String deathParam = "";
	/**
	 * Defaults to MONSTER until a load or other assignment sets it.
	 */
	public classTypes classType = classTypes.MONSTER;
	public int level;
	public int experience;
	public String gender;
	public Monster.monsterTypes beingType;
	public raceTypes race;

	//Attributes
	public int strength;
	public int constitution;
	public int intelligence;
	public int dexterity;
	public int charisma;	
	public int fortitude;
	public int strengthLevelAdd; //provides way to track attributes gained from levelups
	public int constitutionLevelAdd; //provides way to track attributes gained from levelups
	public int intelligenceLevelAdd; //provides way to track attributes gained from levelups
	public int dexterityLevelAdd; //provides way to track attributes gained from levelups
	public int charismaLevelAdd; //provides way to track attributes gained from levelups
	public int fortitudeLevelAdd; //provides way to track attributes gained from levelups

	/**
	 * These boxed Booleans have no initializer, so on a fresh instance any of them that the save's
	 * build does not include stays null.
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
	
	//Main physical attributes
	public float maxStamina;
	public float limitStamina;
	public float stamina;
	public float staminaRegen;
	public float staminaPct;
	public float limitStaminaPct;
	/**
	 * Assigned only by read(), together with the matching live values.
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
	/**
	 * Assigned only by read(), together with the matching live health values.
	 */
	private float loadedMaxHealth;
	private float loadedLimitHealth;
	private float loadedHealth;
	
	public int maxMovePts;
	public int movePts;
	public int sightDistance;
	public int hearDistance;
	public int attackDistance;
	/**
	 * Assigned only by read(), together with maxMovePts and movePts.
	 */
	private int loadedMaxMovePts;
	private int loadedMovePts;
	public float nightVision;
	public float attackerDarkMod;
	public float lightPenalty;
	public float lighting;
	
	public int extendSummons;
	
	//Weight
	public float maxCarryWeight;
	public float carryWeight;
	public float carryWeightRatio;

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
	public String dropLoot; //name of the loot that the monster drops when it's defeated
	public String smashDoor;
	public String appearType;
	public String appearAsTile;
	
	//Skills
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
	
	//Elemental Damage and Status Effect Chance modifiers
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
	
	//Elemental Resistance modifiers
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
				tempNecroticResistMod = gl.kReadFloat(input);
				tempNecroticResistStatus = gl.kReadInt(input);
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
	
}
