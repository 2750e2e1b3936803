package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.Comparator;

public class Ability implements KryoSerializable {
	public enum targetingTypes {SELF,MELEE,DIRECT_RANGED_LOS,AOE,AOE_RANGED,TARGETED_NO_LOS,STATIC,TRIGGERED,AUTO_TRIGGERED,SWEEP,CHARGE,CONE,LINEAR,POINT_TO_POINT,SELECT_POSITION};
	private static final String TAG = "Ability";
	public static final int MAX_FACTOR_LEVEL = 3;
	public static final float FACTOR_LIGHTING_INC = 0.25f;
	public static final float FACTOR_ELEMENTAL_DMG_INC = 1.0f;
	public static final float FACTOR_ELEMENTAL_DMG_HYBRID_INC = 0.5f;
	public static final float FACTOR_ELEMENTAL_RESIST_INC = 0.15f;
	public static final float FACTOR_SUMMONS_LEVEL_INC = 1.0f;
	public static final float FACTOR_STAMINA_INC = 1.0f;
	public static final float FACTOR_STAMINA_DEFEND_INC = 1.0f;
	public static final float FACTOR_DEF_ADD = 0.1f;
	public static final float FACTOR_DMG_ADD = 0.05f;
	public static final float FACTOR_ACC_ADD = 0.05f;
	public static final float FACTOR_DISARM_INC = 0.1f;
	public static final int RICOCHET_MAX_TIMES = 3;
	public static final int RICOCHET_MAX_TIMES_INCR_FACTOR = 1;
	public static final float RICOCHET_DMG_REDUCE = 0.5f;
	public static final float RICOCHET_DMG_REDUCE_INCR_FACTOR = 0.05f;
	public static final float FACTOR_STAMINA_COST = 1.5f;
	public static final float FACTOR_FX_INC = 0.15f;
	public static final float FACTOR_FX_RESIST = 0.15f;
	public static final float FACTOR_DAMAGE_INC = 1.0f;
	public static final float FACTOR_ELEMENTAL_ABSORB = 10f;
	public static final float FACTOR_AVOID_DAMAGE = 10f;
	public static final float FACTOR_ALLEVE_CURSE = 10f;
	public static final float FACTOR_ALLEVE_DISEASE = 10f;
	public static final float FACTOR_LOCK_DISARM = 10f;
	public static final float FACTOR_STAMINA_REGEN_INC = 0.5f;
	public static final float FACTOR_ROUTINE_INC = 0.15f;
	public static final float FACTOR_HEALTH_INC = 1.0f;
	public static final int DEFAULT_COOLDOWN = 4;

	/**
	 * Case-insensitive ascending order by name. A null name throws.
	 */
	public static Comparator<Ability> NameComparator = new Comparator<Ability>() {
		public int compare(Ability left, Ability right) {
			return left.name.toUpperCase().compareTo(right.name.toUpperCase());
		}
	};
	/**
	 * Same key as NameComparator with the operands swapped, giving descending order.
	 */
	public static Comparator<Ability> NameComparatorDESC = new Comparator<Ability>() {
		public int compare(Ability left, Ability right) {
			String leftName = left.name.toUpperCase();
			return right.name.toUpperCase().compareTo(leftName);
		}
	};
	public static Comparator<Ability> LevelComparator = new Comparator<Ability>() {
		public int compare(Ability left, Ability right) {
			// The ints go through float and back to int. This sorts ascending by minLevel, and
			// equal levels compare as 0.
			return (int) ((float) left.minLevel - right.minLevel);
		}
	};
	public static Comparator<Ability> LevelComparatorDESC = new Comparator<Ability>() {
		public int compare(Ability left, Ability right) {
			float leftLevel = left.minLevel;
			return (int) (right.minLevel - leftLevel);
		}
	};

	public boolean pullnear;
	public Boolean nonCombat;
	private int nonCombatDuration;
	public Boolean autoHit;
	public Boolean combat;
	public Boolean noMoveBefore;
	public float counterDmg;
	public float counterAcc;
	public String endAnimation;
	Boolean temporary;
	public Boolean hitUnderwater;
	public float pctStamina;
	public Boolean lowGround;
	public Boolean onlyEmpty;
	public Boolean precision;
	public Boolean stacks;
	public Boolean opportunityAttack;
	public Boolean counter;
	public Boolean growBig;
	public Boolean defendBypass;
	public Boolean invulnerable;
	public Boolean trigger;
	public Boolean autoTrigger;
	public Boolean dmgToAll;
	public int dmgToAllOffAtFactor;
	public Boolean hitHidden;
	public Boolean autoActivate;
	public Boolean autoActivateWhenAttacked;
	public Boolean autoActivateWhenDamaged;
	public Boolean automatic;
	public Boolean autoDefend;
	public Boolean paralyzeImmunity;
	public Boolean levitate;
	public Boolean wet;
	public Boolean frozen;
	public String summon;
	public Boolean holy;
	public Boolean poisonRemove;
	public Boolean remember;
	public Boolean bleedRemove;
	public Boolean stunRemove;
	public Boolean confuseRemove;
	public Boolean weakRemove;
	public Boolean charmRemove;
	public Boolean blindRemove;
	public Boolean sleepRemove;
	public Boolean slowRemove;
	public Boolean panicRemove;
	public Boolean paralyzeRemove;
	public Boolean canUseAsSupport;
	public Boolean staticInPlace;
	public Boolean staticInvisible;
	public String staticNoTrigger;
	public Boolean removeStatusEffects;
	public Boolean canUseImmediately;
	public Boolean weaponDmg;
	public Boolean ranged;
	public Boolean melee;
	public Boolean physical;
	public Boolean throwable;
	public Boolean magic;
	public Boolean spirit;
	public Boolean psychic;
	public Boolean flask;
	public Boolean flamable;
	public Boolean support;
	public Boolean badForEnemies;
	public Boolean los;

	Boolean canUseInDeepWater;
	Boolean canTargetDeepWater;
	Boolean noFactor;
	public Boolean restoreAllHealth;
	public Boolean freezeGround;
	public Boolean invisible;
	Boolean hidden;
	public Boolean retainHiddenAfter;
	public Boolean showHitAnimArmorMitigate;
	public Boolean revealHidden;
	public Boolean autoCounter;
	public Boolean noActionCost;
	public Boolean noDarkPenalty;
	public Boolean noReport;
	public Boolean noReportUse;

	public Boolean necrotic;
	public int minLevel;
	public int aoeAtFactor;
	public int areaOfEffect;
	public int extraMeleeAttacks;
	private int cooldown;
	private int duration;
	public String UID;
	public String disease;
	public String priorityCondition;
	public String limitGround;
	public String requires;
	public String special;
	public String invisibleMoveGround;
	public String name;
	public String thumbnail;
	public String description;
	public String animation;
	public String defenderAnimation;
	public String casterEffect;
	public String triggeredEffect;
	public String triggeredSound;
	public String targetArea;
	public String projectile;
	public Boolean droppedWeapon;
	public Boolean dontReturnWeapon;
	public int numTimesRicochet; // How many times this attack has ricocheted
	public String filePath;
	public String classLimit;
	public String moraleClass;
	public String raceLimit;
	public float shockResistance;
	public float fireResistance;
	public float iceResistance;
	public float physicalResistance;
	public Boolean contactBased;
	public float meleeDefenseMod;
	public float rangedDefenseMod;
	public float attackStaminaMod;
	public float walkStaminaMod;
	public float walkBeyondLimitStaminaMod;
	public float defendNoAttackStaminaMod;
	public float abilityStaminaMod;
	public float staminaCost;
	public Boolean multiPart;
	public Boolean defense;
	public Boolean offense;
	public int pushback;
	public float knockdown;
	public float MTAccBonus;
	public float MTDmgBonus;
	public float MTDefenseMod;
	public Boolean followsAttack;
	public Boolean followsMiss;
	public Boolean followsMelee;
	public Boolean MTExclusive;
	public Boolean followsHit;
	public Boolean blocksAttack;
	public Boolean immobilize;
	public Boolean blocksLOS;
	public Boolean blocksMovement;
	public float LOSOpacity;
	public Boolean autoAfterMove;
	public Boolean cantAttack;
	public float extraDefendStaminaMod;
	public float stunMod;
	public float confuseMod;
	public float confuseResistance;
	public float stunResistance;
	public float charmMod;
	public float charmResistance;
	public float weakMod;
	public float weakResistance;
	public float silentMod;
	public float panicMod;
	public float panicResistance;
	public float sleepMod;
	public float sleepResistance;
	public float blindMod;
	public float blindResistance;
	public float paralyzeMod;
	public float poisonResistance;
	public float bleedResistance;
	public float slowMod;
	public float slowResistance;
	public float carryWeightMod;
	public float maxDmg;
	public float baseFireDmg;
	public float maxFireDmg;
	public float baseIceDmg;
	public float maxIceDmg;
	public float baseShockDmg;
	public float maxShockDmg;
	public float baseWaterDmg;
	public float maxWaterDmg;
	public float basePoisonDmg;
	public float maxPoisonDmg;
	public float baseSPDmg;
	public float maxSPDmg;
	public float baseBleedDmg;
	public float maxBleedDmg;
	public Monster.monsterTypes monsterType;
	public float armorDamageMultiplier;
	public float lighting;
	public float criticalMod;
	public float rawDmgMod;
	public float rawDmgPreventMod;
	public float injuryChance;
	public float aggressionMod;
	public float moraleMod;
	public float classMoraleMod;
	public float initMod;
	public float accMod;
	public float accuracy;
	public float moveMod;
	public float nightVision;
	public float noise;
	public float defenseMod;
	public float staminaRegenMod;
	public float dmgMod;
	public float baseStamina;
	public float maxStamina;
	public float baseHealth;
	public float maxHealth;
	public float baseDmg;
	public float coneSpread;
	public float allEffectsResistance;
	public float elementalResistance;
	public float shieldPtsPerLevel;
	public float baseShieldPts;
	public float armorBypass;
	public float diseaseChance;
	public float diseaseResist;
	public float magicResistance;
	public float dmgBonus;
	public float shieldSizeMod;
	public int damageToUnattach;
	public int damageToSpitUp;
	public int peerDist;
	public String effect;
	public String effectSound;
	public String projectileSound;
	public float projectileDelay;
	public String condition;
	public Boolean moves;
	public String abilityTrigger;
	public String attributeAccMod;
	public String upgrades;

	public Boolean ignoreBodies;
	public Boolean drainStamina;
	public Boolean drainHealth;
	private int maxUses = -1;
	private int maxUsesCombat = -1;

	public int baseRange;

	/**
	 * Order sets precedence: trigger beats autoTrigger, and both beat the melee and area checks.
	 * Every Boolean read here is unboxed, so trigger, autoTrigger, melee and los must be set
	 * first, since a null throws NullPointerException.
	 */
	public void setTargetingType(int STR){
		if(trigger){
			targetingType=targetingTypes.TRIGGERED;
			return;
		}
		if(autoTrigger){
			targetingType=targetingTypes.AUTO_TRIGGERED;
			return;
		}
		if(melee) {
			if(baseRange==1) {
				if(coneSpread==0){
					targetingType=targetingTypes.MELEE;
				} else {
					targetingType=targetingTypes.SWEEP;
				}
			}else if(baseRange<1&&getAOE(STR)>0){
				targetingType=targetingTypes.AOE;
			}else  {
				if(coneSpread>0){
					targetingType = targetingTypes.CHARGE;
				} else {
					targetingType=targetingTypes.DIRECT_RANGED_LOS;
				}
			}
		} else  if(Math.abs(getAOE(STR))>0){
			// baseRange -2 must be tested before baseRange<1, or SELECT_POSITION would fall into
			// AOE. Math.abs above means a negative area also counts as an area ability.
			if(baseRange==-2){
				targetingType=targetingTypes.SELECT_POSITION;
			}else if(baseRange<1){
				targetingType=targetingTypes.AOE;
			}else if(baseRange>0){
				if(coneSpread>0) {
					targetingType = targetingTypes.POINT_TO_POINT;
				}else {
					targetingType = targetingTypes.AOE_RANGED;
				}
			}
		}else{
			// The sign of coneSpread picks the shape: positive gives CONE, negative gives LINEAR,
			// zero falls through to the line-of-sight test.
			if(baseRange==0){
				targetingType=targetingTypes.SELF;
			}else if(coneSpread>0){
				targetingType=targetingTypes.CONE;
			}else if(coneSpread<0){
				targetingType=targetingTypes.LINEAR;
			}else if(!los){
				targetingType = targetingTypes.TARGETED_NO_LOS;
			}else{
				targetingType = targetingTypes.DIRECT_RANGED_LOS;
			}
		}
	}

	/**
	 * Stays null until setTargetingType runs.
	 */
	public targetingTypes targetingType;
	public Boolean isMeleeType(){return melee;}
	public Boolean isRangedType(){return ranged;}
	public Boolean isPhysicalType(){return physical;}
	/**
	 * The secondary slot is checked only when the primary slot is empty. A non-breaker primary
	 * weapon returns false even if the secondary weapon is a breaker. user is dereferenced only
	 * when physical, weaponDmg and baseDmg<=0 all hold.
	 */
	public Boolean isBreakerType(CharacterRenderer user){
		if(physical){
			if(baseDmg>0){
				return true;
			}

			if(weaponDmg){
				Weapon w = user.getWeaponForPrimarySlot();
				if(w!=null){
					if(w.isBreaker()){
						return true;
					}
				}else{
					w = user.getWeaponForSecondarySlot();
					if(w!=null&&w.isBreaker()){
						return true;
					}
				}
			}
		}
		return false;
	}
	public Boolean isSpritType(){return spirit;}
	/**
	 * Fire damage or an "open_flame" special counts, but flamable or a "steam" special cancels it.
	 * special must not be null.
	 */
	public Boolean isOpenFlame(){return (baseFireDmg > 0 || special.contains("open_flame"))&&!flamable&&!special.contains("steam");}
	public Boolean usesSpellAccuracy(){
		// Needs offense, plus a non-weapon source or a magic, holy, flask or psychic one. It also
		// needs at least one damaging or hindering effect.
		return offense&&(!weaponDmg||magic||holy||flask||psychic)&&(baseDmg>0||basePoisonDmg>0||baseFireDmg>0||baseIceDmg>0||baseShockDmg>0||immobilize||baseSPDmg>0
				||initMod<0||moveMod<0||pushback<1||pullnear||knockdown<1||frozen);
	}
	public Boolean shockSpreads(){
		return baseShockDmg>0&&!melee;
	}
	public Boolean doesHealthDamage(){
		// Only the positive sum of the listed base damages counts, so a negative element can
		// cancel a positive one. Weapon damage counts on its own.
		return (baseDmg + baseFireDmg + baseIceDmg + baseShockDmg + baseBleedDmg) > 0 || weaponDmg == true;
	}
	public Boolean doesSomethingNegative(){
		// offense alone makes this true. disease must be non-null, because "" is compared by
		// equals.
		return(basePoisonDmg>0||slowMod>0||weakMod>0||stunMod>0||blindMod>0||sleepMod>0||panicMod>0||confuseMod>0||baseSPDmg>0||staminaRegenMod<0||defenseMod<0||rangedDefenseMod<0||meleeDefenseMod<0||initMod<0||moveMod<0||immobilize||pushback>0||pullnear||knockdown>0||charmMod>0||silentMod>0||frozen||paralyzeMod>0||accMod<0||dmgMod<0||criticalMod<0||magicResistance<0||physicalResistance<0||extraDefendStaminaMod>0||attackStaminaMod>0||walkStaminaMod>0||walkBeyondLimitStaminaMod>0||defendNoAttackStaminaMod>0||abilityStaminaMod>0||!disease.equals("")||injuryChance>0||offense);
	}
	public Boolean affectsStamina(){
		return baseStamina > 0 || pctStamina > 0;
	}

	public Boolean doesNonPhysicalDamage() {
		// "dispell" is checked first so it overrides every rule below, including magic.
		if (special.equals("dispell")) {
			return false;
		}
		if (magic) return true;
		// Any non-physical ability counts, so the element checks below only matter for physical
		// ones.
		if (!physical) return true; //Alternate type of damage
		if (spirit) return true;
		if (baseFireDmg > 0) return true;
		if (baseIceDmg > 0) return true;
		if (baseShockDmg > 0) return true;
		if (baseSPDmg > 0) return true;
		if (baseWaterDmg > 0) return true;
		return false;
	}


	/**
	 * Gives 0 when the ability opts out of factor scaling, so callers see an unscaled result.
	 */
	public int getFactor(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return noFactor?0:factor;
	}
	public float getFactorMod(int factor){
		// Multiplier, so the neutral value is 1. Example: factor 2 gives 1 + 0.15*2 = 1.3.
		return (noFactor||factor == 0)?1:1.0f+FACTOR_ROUTINE_INC*factor;
	}
	public float getFactorModDmg(int factor){
		// Example: factor 3 gives 1 + 1.0*3 = 4.0, four times the base damage.
		return (noFactor||factor == 0)?1:1.0f+FACTOR_DAMAGE_INC*factor;
	}
	public float getFactorModDisarm(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return (noFactor||factor == 0)?0:FACTOR_DISARM_INC*factor;
	}
	public float getFactorModDmgAdd(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return (noFactor||factor == 0)?0:FACTOR_DMG_ADD*factor;
	}
	public float getFactorModDefAdd(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return (noFactor||factor == 0)?0:FACTOR_DEF_ADD*factor;
	}
	public float getFactorModAccAdd(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return (noFactor||factor == 0)?0:FACTOR_ACC_ADD*factor;
	}
	public float getFactorLighting(int factor){
		// Example: factor 2 gives 1 + 2*0.25 = 1.5.
		return (noFactor||factor == 0)?1:1.0f+factor*FACTOR_LIGHTING_INC;
	}
	public float getFactorElementalDmg(int factor){
		// Weapon-damage abilities scale at the hybrid rate. Example: factor 2 gives 3.0 without
		// weaponDmg and 2.0 with it.
		return (noFactor||factor == 0)?1:1.0f+ (!weaponDmg?FACTOR_ELEMENTAL_DMG_INC*factor:FACTOR_ELEMENTAL_DMG_HYBRID_INC*factor);
	}
	public float getFactorFlaskDmg(int factor){
		// Always the hybrid rate, whatever weaponDmg is. Example: factor 2 gives 2.0.
		return (noFactor||factor == 0)?1:1.0f+FACTOR_ELEMENTAL_DMG_HYBRID_INC*factor;
	}

	public int getFactorRicochetMaxTimes(int factor){
		// Example: factor 3 gives 3 + 1*3 = 6 ricochets. Compare this with numTimesRicochet.
		return (noFactor || factor == 0) ?RICOCHET_MAX_TIMES:RICOCHET_MAX_TIMES+RICOCHET_MAX_TIMES_INCR_FACTOR*factor;
	}
	public float getFactorRicochetDamageReduce(int factor){
		// Example: factor 3 gives 0.5 - 0.05*3 = 0.35.
		return (noFactor || factor == 0) ?RICOCHET_DMG_REDUCE:RICOCHET_DMG_REDUCE-RICOCHET_DMG_REDUCE_INCR_FACTOR*factor;
	}

	public float getFactorElementalResist(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_ELEMENTAL_RESIST_INC*factor;
	}
	public float getFactorFXDmg(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_FX_INC*factor;
	}
	public float getFactorFXResist(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_FX_RESIST*factor;
	}
	public float getFactorModSummonsLevel(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_SUMMONS_LEVEL_INC*factor;
	}
	public float getFactorModStamina(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_STAMINA_INC*factor;
	}



	private ObjectItem tempObject;

	/**
	 * Only the wrappers set here start as false. All other Boolean fields stay null until
	 * assigned, and any predicate that unboxes them throws NullPointerException.
	 */
	public Ability() {

		drainStamina=false;
		drainHealth=false;
		autoHit=false;
		freezeGround = false;
		remember = false;
		showHitAnimArmorMitigate = false;
		MTExclusive = false;
		filePath="data/";
		// A new instance starts with no ricochets counted against the factor-based maximum.
		numTimesRicochet=0;
		dontReturnWeapon = false;
		droppedWeapon= false;
	}
}
