package com.elnofen;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;

/**
 * Ability definition restored through Kryo. Most flags are boxed Boolean, so any field that read()
 * does not reach stays null, and unboxing it in a condition throws NullPointerException.
 */
public class Ability implements KryoSerializable  {
	public String name;
	public String UID;
	public String description;

	public int minLevel;
	public int baseRange;
	private int nonCombatDuration;
	private int cooldown, duration;
	public	int areaOfEffect;
	public float baseDmg;		// regular phys. damage
	public float maxDmg;
	public float baseSPDmg;	// spiritpower damage
	public float maxSPDmg;
	public float lighting, noise;
	public float coneSpread;
	public float accuracy;

	public float armorDamageMultiplier;
	
	public Boolean melee, defense, magic;
	public Boolean offense;
	public Boolean dmgToAll;
	public Boolean poisonRemove, bleedRemove, blindRemove, panicRemove, confuseRemove, charmRemove;
	public Boolean canUseImmediately; // in combat
	public Boolean autoActivateWhenAttacked;
	public Boolean autoActivateWhenDamaged;

	public Boolean levitate, multiPart, nonCombat, combat, blocksMovement, lowGround, blocksLOS, immobilize, frozen, onlyEmpty, flamable;
	public Boolean moves;
	public Boolean psychic;
	public Monster.monsterTypes monsterType;  // can only be used on this
	public String projectileSound, effectSound;
	public float MTDefenseMod, MTDmgBonus, MTAccBonus; // bonuses to be applied to monster type if ability is required and/or used
	public float baseFireDmg, maxFireDmg;
	public float fireResistance;
	public float baseIceDmg, maxIceDmg;
	public float iceResistance;
	public float baseShockDmg, maxShockDmg;
	public float basePoisonDmg, maxPoisonDmg;
	public float poisonResistance;
	public float baseBleedDmg, maxBleedDmg;
	public float bleedResistance;
	public float baseWaterDmg, maxWaterDmg;
	public float blindMod, confuseMod, charmMod;
	public float blindResistance, confuseResistance, panicResistance, charmResistance;
	public float baseHealth, maxHealth, baseStamina, maxStamina;
	public float defenseMod, carryWeightMod, moraleMod, pctStamina;
	public float meleeDefenseMod;
	public float initMod, moveMod, classMoraleMod;
	public float knockdown;
	public float accMod, dmgMod, criticalMod;
	public String moraleClass;
	public float baseShieldPts;
	public float extraDefendStaminaMod, attackStaminaMod;		// amount of stamina to use when defending/attacking
	public float defendNoAttackStaminaMod;						// amount of stamina to use if defend but no one attacks in turn

	public String limitGround;				// only allows you to cast over this ground
	public float projectileDelay;				// if throw, time to delay before move, in seconds
	public String endAnimation;				// shows a special sprite at the end of an animation
	public Boolean precision;					// automatically roll a crit
	public Boolean counter;        				// allows you to counter with this ability
	public float counterAcc;									// additional accuracy for counterattack
	public float counterDmg;									// additional damage for counterattack
	public Boolean holy;										// does additional damage if against unholy
	public Boolean flask;										// acts like flask attack if throwable
	/**
	 * Primitive boolean, unlike the Boolean fields around it, so it defaults to false rather than
	 * null when read() never reaches it.
	 */
	public boolean pullnear;
	public Boolean followsMiss, followsMelee;
	public Boolean paralyzeImmunity;							// subject of spell immune to paralyze
	public Boolean paralyzeRemove;								// remove paralyze spell on the character
	public float paralyzeMod;
	public String casterEffect;								// special monster effect applied to caster, if any
	public Boolean physical;									// differentiates physical vs. magic resistance
	public float diseaseChance;								// % to be infected with disease
	public String disease;									// The name of the disease to infect with
	public Boolean autoTrigger;									// automatically triggers when certain conditions are met
	public Boolean autoDefend;									// shield automatically when defending
	public float aggressionMod;									// this item has a % chance to lower monster aggression
	public Boolean necrotic;									// necromantic ability
	public Boolean hitUnderwater;

	public Boolean autoActivate;
	public float nightVision;
	public Boolean canUseAsSupport; // allows ranged to be used as support, ie over people

	public Boolean hitHidden;                // can hit hidden creatures
	public String animation;   	// if special animation
	public String defenderAnimation;   	// if special animation on the defender
	public String projectile;    // if specified, use this particle/animation for projectile
	public String effect;     			// special effect seen after maybe projectile or on a tile
	public String classLimit;         // limits what class type can use this
	public int aoeAtFactor; // triggers an aoe when at given factor
	public int    dmgToAllOffAtFactor; // dmgToAll feature off at this factor

	public Boolean followsAttack, noActionCost; // follows if someone next to me attacks
	public int damageToUnattach;
	public Boolean invisible;									// player is invisible since they just cast this
	public Boolean growBig;
	public float abilityStaminaMod;							// use up this much stamina

	public int peerDist;
	public String condition; // requires a skill of peers to cast this, or a quest needs to have been completed
	public Boolean los;
	public float panicMod;
	
	public Boolean blocksAttack; // blocks attack
	public int extraMeleeAttacks;							// add an additional # of melee attacks in a turn
	public Boolean defendBypass;							// if sees this ability coming, it will bypass defend action if possible
	public float armorBypass;								// bypasses some amount of armor
	public String abilityTrigger;							// trigger another ability with this ability, and buffs, as well. This is a UID
	public Boolean invulnerable; // can't be attacked
	public Boolean cantAttack; // creature can't attack
	public float dmgBonus, elementalResistance, allEffectsResistance;
	public float magicResistance, physicalResistance;
	public String invisibleMoveGround; // can only move across this type of ground while invisible

	public String priorityCondition; // AIpriority for using this ability in battle like "a creature is low health"
	public int damageToSpitUp; // damage to spit up another ability
	public Boolean followsHit; // follows getting hit by an attack

	public Boolean autoAfterMove, autoCounter, automatic, badForEnemies, contactBased;
	public Boolean ignoreBodies, noDarkPenalty, noMoveBefore, noReport, noReportUse, opportunityAttack;
	public float injuryChance;
	/**
	 * Package-private, unlike most fields. These are read only in the late section of read(), so
	 * they stay null if loading ends early.
	 */
	Boolean canTargetDeepWater, canUseInDeepWater;
	Boolean noFactor;

    /**
     * Fields are pulled in one fixed stream order that must match the writer exactly. Moving,
     * adding or removing a single read shifts every later value into the wrong field, so new
     * fields go at the end behind a build check.
     */
    @Override
    public void   read(Kryo kryo, Input in) {
    	// The loader comes from the ScreenManager singleton, so it must already be set up before
    	// any Ability is deserialized.
    	GameLoader sl = ScreenManager.getInstance().getGameLoader();
    	// Set to true once the core fields are read. After that point, failures are swallowed
    	// instead of reported.
    	Boolean abortSerialize=false;
    	try {
    		UID=sl.kReadString(in);
    		name=sl.kReadString(in);
    		description=sl.kReadString(in);
    		thumbnail=sl.kReadString(in);
    		animation=sl.kReadString(in);
    		defenderAnimation=sl.kReadString(in);
    		projectile=sl.kReadString(in);
    		effect=sl.kReadString(in);
    		triggeredEffect=sl.kReadString(in);
    		classLimit=sl.kReadString(in);
    		upgrades=sl.kReadString(in);
    		condition=sl.kReadString(in);
    		minLevel=sl.kReadInt(in);
    		baseRange=sl.kReadInt(in);
    		areaOfEffect=sl.kReadInt(in);
    	
    		// The stream order is duration, nonCombatDuration, cooldown, which differs from the
    		// declaration order. The stream order is the one that counts.
    		duration=sl.kReadInt(in);
    		nonCombatDuration=sl.kReadInt(in);
    		cooldown=sl.kReadInt(in);
    		staminaCost=sl.kReadFloat(in);
    		coneSpread=sl.kReadFloat(in);
    		accuracy=sl.kReadFloat(in);
    		baseDmg=sl.kReadFloat(in);
    		maxDmg=sl.kReadFloat(in);
    		baseSPDmg=sl.kReadFloat(in);
    		maxSPDmg=sl.kReadFloat(in);
    		lighting=sl.kReadFloat(in);
    		noise=sl.kReadFloat(in);
    		shieldSizeMod=sl.kReadFloat(in);
    		armorBypass=sl.kReadFloat(in);
    		
    		offense=sl.kReadBoolean(in);
    		defense=sl.kReadBoolean(in);
    		support=sl.kReadBoolean(in);
    		magic=sl.kReadBoolean(in);
    		staticInPlace=sl.kReadBoolean(in);
    		dmgToAll=sl.kReadBoolean(in);
    		los=sl.kReadBoolean(in);
    		melee=sl.kReadBoolean(in);
    		weaponDmg=sl.kReadBoolean(in);
    		
     		levitate=sl.kReadBoolean(in);
    		multiPart=sl.kReadBoolean(in);
    		nonCombat=sl.kReadBoolean(in);
    		combat=sl.kReadBoolean(in);
    		drainStamina=sl.kReadBoolean(in);
    		drainHealth=sl.kReadBoolean(in);
    		moves=sl.kReadBoolean(in);
    		trigger=sl.kReadBoolean(in);
    		staticInvisible=sl.kReadBoolean(in);
    		blocksMovement=sl.kReadBoolean(in);
    		lowGround=sl.kReadBoolean(in);
    		blocksLOS=sl.kReadBoolean(in);
    		immobilize=sl.kReadBoolean(in);
    		frozen=sl.kReadBoolean(in);
    		onlyEmpty=sl.kReadBoolean(in);
    		removeStatusEffects=sl.kReadBoolean(in);
    		projectileSound=sl.kReadString(in);
    		effectSound=sl.kReadString(in);
    		triggeredSound=sl.kReadString(in);
    		requires=sl.kReadString(in);
    		summon=sl.kReadString(in);
			// valueOf needs the stored text to name an existing constant. Any other string, or
			// null, throws, and the catch below then leaves every later field unset. Renaming a
			// Monster.monsterTypes constant therefore breaks stored data.
			monsterType=Monster.monsterTypes.valueOf(sl.kReadString(in));
    		MTDefenseMod=sl.kReadFloat(in);
    		MTDmgBonus=sl.kReadFloat(in);
    		MTAccBonus=sl.kReadFloat(in);
    		baseFireDmg=sl.kReadFloat(in);
    		maxFireDmg=sl.kReadFloat(in);
    		fireResistance=sl.kReadFloat(in);
    		baseIceDmg=sl.kReadFloat(in);
    		maxIceDmg=sl.kReadFloat(in);
    		iceResistance=sl.kReadFloat(in);
    		baseShockDmg=sl.kReadFloat(in);
    		maxShockDmg=sl.kReadFloat(in);
    		shockResistance=sl.kReadFloat(in);
    		basePoisonDmg=sl.kReadFloat(in);
    		maxPoisonDmg=sl.kReadFloat(in);
    		poisonResistance=sl.kReadFloat(in);
    		baseBleedDmg=sl.kReadFloat(in);
    		maxBleedDmg=sl.kReadFloat(in);
    		bleedResistance=sl.kReadFloat(in);
    		slowMod=sl.kReadFloat(in);
    		weakMod =sl.kReadFloat(in);
    		stunMod=sl.kReadFloat(in);
    		blindMod=sl.kReadFloat(in);
    		panicMod=sl.kReadFloat(in);
    		sleepMod =sl.kReadFloat(in);
    		confuseMod=sl.kReadFloat(in);
    		charmMod=sl.kReadFloat(in);
    		slowResistance=sl.kReadFloat(in);
    		weakResistance=sl.kReadFloat(in);
    		stunResistance=sl.kReadFloat(in);
    		blindResistance=sl.kReadFloat(in);
    		panicResistance=sl.kReadFloat(in);
    		sleepResistance =sl.kReadFloat(in);
    		confuseResistance=sl.kReadFloat(in);
    		baseHealth=sl.kReadFloat(in);
    		maxHealth=sl.kReadFloat(in);
    		baseStamina=sl.kReadFloat(in);
    		maxStamina=sl.kReadFloat(in);
    		staminaRegenMod=sl.kReadFloat(in);
    		defenseMod=sl.kReadFloat(in);
    		carryWeightMod=sl.kReadFloat(in);
    		moraleMod=sl.kReadFloat(in);
    		
    		initMod=sl.kReadFloat(in);
    		moveMod=sl.kReadFloat(in);
    		classMoraleMod=sl.kReadFloat(in);
    		moraleClass=sl.kReadString(in);
    		pushback=sl.kReadInt(in);    		
    		knockdown=sl.kReadFloat(in);    		
    		accMod=sl.kReadFloat(in);    		
    		dmgMod =sl.kReadFloat(in);    		
    		criticalMod =sl.kReadFloat(in);  
    		baseShieldPts=sl.kReadFloat(in);
    		shieldPtsPerLevel=sl.kReadFloat(in);
    		extraDefendStaminaMod=sl.kReadFloat(in);    		
    		attackStaminaMod=sl.kReadFloat(in);    		
    		walkStaminaMod=sl.kReadFloat(in);    		
    		walkBeyondLimitStaminaMod=sl.kReadFloat(in);    		
    		defendNoAttackStaminaMod=sl.kReadFloat(in);    		
    				
    		// Same valueOf rule for targetingTypes: the stored name must match a constant exactly.
    		targetingType=targetingTypes.valueOf(sl.kReadString(in));
    		poisonRemove=sl.kReadBoolean(in);
    		bleedRemove=sl.kReadBoolean(in);
    		slowRemove=sl.kReadBoolean(in);
    		weakRemove=sl.kReadBoolean(in);
    		stunRemove=sl.kReadBoolean(in);
    		blindRemove=sl.kReadBoolean(in);
    		panicRemove=sl.kReadBoolean(in);
    		sleepRemove=sl.kReadBoolean(in);
    		confuseRemove=sl.kReadBoolean(in);
    		charmRemove=sl.kReadBoolean(in);
    		// errors past this point are not reported
    		abortSerialize=true;
    		    		
    		// Everything from here to the end is read after the reporting cutoff. A short or
    		// damaged stream ends loading silently, and the remaining fields keep their defaults
    		// (null for Boolean, 0 for numbers).
    		limitGround=sl.kReadString(in);
    		throwable=sl.kReadBoolean(in);
    		projectileDelay=sl.kReadFloat(in);
    		endAnimation=sl.kReadString(in);
    		precision=sl.kReadBoolean(in);
    		counter=sl.kReadBoolean(in);
    		counterAcc=sl.kReadFloat(in);
    		counterDmg =sl.kReadFloat(in);
    		holy =sl.kReadBoolean(in);
    		flask =sl.kReadBoolean(in);
    		autoHit =sl.kReadBoolean(in);
    		armorDamageMultiplier=sl.kReadFloat(in);
    		peerDist=sl.kReadInt(in);
    		special=sl.kReadString(in);
    		freezeGround=sl.kReadBoolean(in);
    		remember=sl.kReadBoolean(in);
    		psychic=sl.kReadBoolean(in);
    		ranged=sl.kReadBoolean(in);
    		casterEffect=sl.kReadString(in);
    		paralyzeMod=sl.kReadFloat(in);
    		paralyzeRemove=sl.kReadBoolean(in);
    		paralyzeImmunity=sl.kReadBoolean(in);
    		physical=sl.kReadBoolean(in);
    		diseaseChance=sl.kReadFloat(in);
    		disease=sl.kReadString(in);
    		raceLimit=sl.kReadString(in);
    		autoTrigger=sl.kReadBoolean(in);
    		autoDefend=sl.kReadBoolean(in);
    		rawDmgMod=sl.kReadFloat(in);
    		rawDmgPreventMod=sl.kReadFloat(in);
    		pullnear=sl.kReadBoolean(in);
    		followsMiss=sl.kReadBoolean(in);
    		followsMelee=sl.kReadBoolean(in);
    		invisible=sl.kReadBoolean(in);
    		invulnerable=sl.kReadBoolean(in);
    		cantAttack=sl.kReadBoolean(in);
    		silentMod=sl.kReadFloat(in);
    		abilityStaminaMod =sl.kReadFloat(in);
    		noActionCost=sl.kReadBoolean(in);
    		followsAttack =sl.kReadBoolean(in);
    		damageToUnattach=sl.kReadInt(in);
    		injuryChance=sl.kReadFloat(in);
    		ignoreBodies=sl.kReadBoolean(in);
    		noDarkPenalty=sl.kReadBoolean(in);
    		staticNoTrigger=sl.kReadString(in);
    		growBig=sl.kReadBoolean(in);
    		revealHidden=sl.kReadBoolean(in);
    		aggressionMod=sl.kReadFloat(in);
    		targetArea=sl.kReadString(in);
    		autoAfterMove=sl.kReadBoolean(in);
    		autoCounter=sl.kReadBoolean(in);
    		maxUses=sl.kReadInt(in);
    		contactBased=sl.kReadBoolean(in);
    		autoActivate=sl.kReadBoolean(in);
    		defendBypass=sl.kReadBoolean(in);
    		magicResistance=sl.kReadFloat(in);
    		physicalResistance=sl.kReadFloat(in);
    		nightVision=sl.kReadFloat(in);
    		noReport=sl.kReadBoolean(in);
    		hitHidden=sl.kReadBoolean(in);
    		extraMeleeAttacks=sl.kReadInt(in);
    		spirit =sl.kReadBoolean(in);
    		noMoveBefore =sl.kReadBoolean(in);
    		stacks=sl.kReadBoolean(in);
    		canUseImmediately=sl.kReadBoolean(in);
    		autoActivateWhenAttacked=sl.kReadBoolean(in);
    		blocksAttack=sl.kReadBoolean(in);
    		noReportUse=sl.kReadBoolean(in);
    		abilityTrigger=sl.kReadString(in);
    		numTimesRicochet=sl.kReadInt(in);
    		MTExclusive=sl.kReadBoolean(in);
    		dmgBonus=sl.kReadFloat(in);
    		invisibleMoveGround=sl.kReadString(in);
    		priorityCondition=sl.kReadString(in);
    		elementalResistance=sl.kReadFloat(in);
    		allEffectsResistance=sl.kReadFloat(in);
    		maxUsesCombat=sl.kReadInt(in);
    		canTargetDeepWater=sl.kReadBoolean(in);
    		followsHit=sl.kReadBoolean(in);
    		canUseInDeepWater=sl.kReadBoolean(in);
    		necrotic=sl.kReadBoolean(in);
    		hitUnderwater=sl.kReadBoolean(in);
    		damageToSpitUp=sl.kReadInt(in);
    		canUseAsSupport =sl.kReadBoolean(in);
    		// Fields inside these blocks exist only in data written by build 75 or later. Older
    		// data stops before them, so they keep their defaults. Later builds must keep adding
    		// fields in new blocks after these.
    		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=75) {
	    		noFactor=sl.kReadBoolean(in);
	    		dmgToAllOffAtFactor=sl.kReadInt(in);
	    		aoeAtFactor=sl.kReadInt(in);
	    		autoActivateWhenDamaged=sl.kReadBoolean(in);
	    		wet=sl.kReadBoolean(in);
	    		baseWaterDmg=sl.kReadFloat(in);
	    		maxWaterDmg=sl.kReadFloat(in);
	    		showHitAnimArmorMitigate=sl.kReadBoolean(in);
	    		flamable=sl.kReadBoolean(in);
	    		badForEnemies=sl.kReadBoolean(in);
	    		automatic=sl.kReadBoolean(in);
	    		opportunityAttack=sl.kReadBoolean(in);
	    		charmResistance=sl.kReadFloat(in);
    		}
    		// Build 79 added these three fields, read in this order.
    		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=79) {
    			retainHiddenAfter=sl.kReadBoolean(in);
    			rangedDefenseMod=sl.kReadFloat(in);
    			meleeDefenseMod=sl.kReadFloat(in);
    		}
    		// Build 80 data stores restoreAllHealth first and then pctStamina, even though they
    		// sit in two separate blocks. Merging the blocks must keep that order.
    		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=80) {
    			restoreAllHealth=sl.kReadBoolean(in);
    		}
    		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=80) {
    			pctStamina =sl.kReadFloat(in);
    		}
    	} catch (Exception error) {
    		// Only failures in the core fields, before abortSerialize is set, are logged and
    		// exported to the error log.
    		if (!abortSerialize) {
    			Log.i("Ability","Error: " + error);
	 			ScreenManager.getInstance().getLibrary().exportErrorLog(error);
    		}
    	}
}

    // cost of reaching the given factor: 1 for factor 0, otherwise twice the factor
    public static int getFactorCost(int factor) {
    	// A factor of 0 still costs 1, so a cost is never 0 for factor 0. Examples: factor 1 costs
    	// 2 and factor 3 costs 6. A negative factor gives a negative cost because nothing clamps
    	// it.
    	if (factor == 0) {
    		return 1;
    	}
    	return factor * 2;
    }

    public String getFireNote() {
    	// Fixed description text. It is returned whatever this ability's own damage values are,
    	// and the percentages are not read from any field here.
    	return "(FIRE also has 5% chance per point of damage to cause PANIC)";
    }

    public String getIceNote() {
    	return "(ICE also does 2x stamina damage and has 5% chance per point of damage to cause SLOW)";
    }

    // plural suffix for the given count
    public String getS(int count) {
    	// Every count except exactly 1 gets the suffix, including 0 and negative counts. Examples:
    	// 0 gives "s", 1 gives "", and 2 gives "s".
    	if (count != 1) {
    		return "s";
    	}
    	return "";
    }

    public String getShockNote() {
    	return "(SHOCK also has 5% chance per point of damage to cause STUN)";
    }

    public String getWaterNote() {
    	return "(WATER also has a chance to cause PANIC if water-vulnerable)";
    }

    public String getWindNote() {
    	return "(WIND also has 10% chance per point of damage to cause KNOCKDOWN)";
    }

    /**
     * Constants are stored and restored by name through valueOf in read(), so renaming or removing
     * one makes saved abilities with that name fail to load.
     */
    public enum targetingTypes {
    		SELF,  // buffs and spells directly on oneself
    		MELEE,  // melee - attacker must be diagonal or adjacent to attack
    		DIRECT_RANGED_LOS,   // single target ranged, has LOS to target
    		AOE,   // single target point of AOE within range and LoS
    		AOE_RANGED,   // single target point of AOE within range
    		TARGETED_NO_LOS,   // single target to target anyone within range even without Los, like a curse
    		STATIC,   // does not have a target, essentially casting a static AoE around oneself
    		TRIGGERED,   // triggered by an event such as movement
    		AUTO_TRIGGERED, // triggered automatically
    		SWEEP,
    		CHARGE,  // "charge" action
    		CONE,
            LINEAR,  // you can only use the ability in a straight line
            POINT_TO_POINT,
            SELECT_POSITION,
    }

  
}
