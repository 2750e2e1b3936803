/*
 * Models one ability in a grid-based, turn-based game. Dozens of public fields describe its type,
 * targeting, damage, status effects, resistances, durations and text, and the methods turn them
 * into values for a given factor (0 up to 3), choose animation and sound names, test the AI use
 * conditions against the grid and the characters, and build the long text description and the
 * bracketed icon string. Most numbers pass through the getFactor* helpers, which return a neutral
 * value when noFactor is set or the factor is 0. setTargetingType reads the Boolean flags, so they
 * must be assigned first; the constructor sets only a few, and unboxing an unassigned Boolean
 * throws. write() and read() must keep the same field order.
 */
package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.Comparator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

/**
 * Kryo calls write() and read() on this class instead of copying fields by reflection, so every
 * field that must survive a save has to appear in both methods in the same position.
 */
public class Ability implements KryoSerializable {
	/**
	 * Chosen by setTargetingType from trigger, melee, baseRange, coneSpread, los and the area of
	 * effect. It is saved by constant name and restored with valueOf, so renaming a constant
	 * breaks valueOf for records saved under the old name.
	 */
	public enum targetingTypes {SELF,MELEE,DIRECT_RANGED_LOS,AOE,AOE_RANGED,TARGETED_NO_LOS,STATIC,TRIGGERED,AUTO_TRIGGERED,SWEEP,CHARGE,CONE,LINEAR,POINT_TO_POINT,SELECT_POSITION};
	private static final String TAG = "Ability";
	/**
	 * Highest factor an ability can reach. getFactorMinLevel and the upgrade text in
	 * getAbilityDetails compare against a literal 3, so a change here has to be repeated there.
	 */
	public static final int MAX_FACTOR_LEVEL = 3;
	/**
	 * Lighting gain per factor, used by getFactorLighting: factor 2 gives 1 + 2 × 0.25 = 1.5 times
	 * the base lighting.
	 */
	public static final float FACTOR_LIGHTING_INC = 0.25f;
	/**
	 * Elemental damage gain per factor for abilities that do not use weapon damage: factor 1
	 * doubles the base and factor 3 gives four times it.
	 */
	public static final float FACTOR_ELEMENTAL_DMG_INC = 1.0f;
	/**
	 * Half-rate gain used for weapon-damage abilities in getFactorElementalDmg and for flask or
	 * acid damage in getFactorFlaskDmg: factor 2 gives 1 + 2 × 0.5 = 2.0.
	 */
	public static final float FACTOR_ELEMENTAL_DMG_HYBRID_INC = 0.5f;
	/**
	 * Elemental resistance gain per factor: a 0.2 fire resistance at factor 3 becomes 0.2 × 1.45 =
	 * 0.29.
	 */
	public static final float FACTOR_ELEMENTAL_RESIST_INC = 0.15f;
	/**
	 * Summon cap gain per factor. checkCondition multiplies the default cap by 1 + factor and
	 * truncates, so a human's cap of 3 becomes 6 at factor 1.
	 */
	public static final float FACTOR_SUMMONS_LEVEL_INC = 1.0f;
	/**
	 * Stamina restore gain per factor, applied by getFactorModStamina to baseStamina, maxStamina
	 * and pctStamina.
	 */
	public static final float FACTOR_STAMINA_INC = 1.0f;
	/**
	 * Same rate as the literal 1.0f in getFactorModStaminaDefend, which does not read this
	 * constant.
	 */
	public static final float FACTOR_STAMINA_DEFEND_INC = 1.0f;
	/**
	 * Added per factor to the size of a nonzero defense modifier, away from zero: 0.2 becomes 0.4
	 * at factor 2 and -0.2 becomes -0.4.
	 */
	public static final float FACTOR_DEF_ADD = 0.1f;
	/**
	 * Added per factor to the size of dmgMod, MTDmgBonus and criticalMod: 0.1 at factor 3 becomes
	 * 0.25.
	 */
	public static final float FACTOR_DMG_ADD = 0.05f;
	/**
	 * Added per factor to the size of accMod and MTAccBonus: -0.1 at factor 2 becomes -0.2.
	 */
	public static final float FACTOR_ACC_ADD = 0.05f;
	/**
	 * Extra disarm chance per factor; factor 2 returns 0.2, which the description prints as "+20%
	 * to" disarm.
	 */
	public static final float FACTOR_DISARM_INC = 0.1f;
	/**
	 * Number of targets a ricochet may hit at factor 0; each factor adds
	 * RICOCHET_MAX_TIMES_INCR_FACTOR, so factor 2 allows 5.
	 */
	public static final int RICOCHET_MAX_TIMES = 3;
	public static final int RICOCHET_MAX_TIMES_INCR_FACTOR = 1;
	/**
	 * Damage cut per ricochet bounce at factor 0; each factor lowers it by
	 * RICOCHET_DMG_REDUCE_INCR_FACTOR, so factor 3 cuts 0.5 − 0.15 = 0.35, printed as 35%.
	 */
	public static final float RICOCHET_DMG_REDUCE = 0.5f;
	public static final float RICOCHET_DMG_REDUCE_INCR_FACTOR = 0.05f;
	/**
	 * Matches the literal 1.5f per level that getStaminaCost multiplies by; that method does not
	 * read this constant.
	 */
	public static final float FACTOR_STAMINA_COST = 1.5f;
	/**
	 * Gain per factor for status-effect chances such as slow, stun, charm and knockdown: a 0.3
	 * stun chance at factor 2 becomes 0.3 × 1.3 = 0.39.
	 */
	public static final float FACTOR_FX_INC = 0.15f;
	/**
	 * Gain per factor for status, disease, magic and physical resistances, applied the same way as
	 * FACTOR_FX_INC.
	 */
	public static final float FACTOR_FX_RESIST = 0.15f;
	/**
	 * Damage gain per factor for baseDmg, maxDmg, stamina damage and shield points: 4 base damage
	 * becomes 8 at factor 1 and 16 at factor 3.
	 */
	public static final float FACTOR_DAMAGE_INC = 1.0f;
	/**
	 * FACTOR_ELEMENTAL_ABSORB, FACTOR_AVOID_DAMAGE and the two alleve steps match the literal
	 * level × 10f added in getAbsorbToWeaponDamage, getAvoidDamage, getAlleveCurse and
	 * getAlleveDisease; those methods do not read the constants.
	 */
	public static final float FACTOR_ELEMENTAL_ABSORB = 10f;
	public static final float FACTOR_AVOID_DAMAGE = 10f;
	public static final float FACTOR_ALLEVE_CURSE = 10f;
	public static final float FACTOR_ALLEVE_DISEASE = 10f;
	public static final float FACTOR_LOCK_DISARM = 10f;
	/**
	 * Same 0.5 step as the literal in getFactorModStaminaRegen, which scales stamina regen and the
	 * stamina-use modifiers: factor 2 gives 2.0.
	 */
	public static final float FACTOR_STAMINA_REGEN_INC = 0.5f;
	/**
	 * Generic 15% per factor used by getFactorMod for values such as peerDist, initMod,
	 * armorBypass, night vision and disease chance.
	 */
	public static final float FACTOR_ROUTINE_INC = 0.15f;
	/**
	 * Same rate as the literal in getFactorModHealth: healing doubles at factor 1.
	 */
	public static final float FACTOR_HEALTH_INC = 1.0f;
	public static final int DEFAULT_COOLDOWN = 4;

	/**
	 * Orders abilities by name, ignoring case by upper-casing both sides; name must be set on both
	 * abilities.
	 */
	public static Comparator<Ability> NameComparator = new Comparator<Ability>() {
		public int compare(Ability left, Ability right) {
			return left.name.toUpperCase().compareTo(right.name.toUpperCase());
		}
	};
	/**
	 * Reverse of NameComparator, obtained by comparing the right name against the left.
	 */
	public static Comparator<Ability> NameComparatorDESC = new Comparator<Ability>() {
		public int compare(Ability left, Ability right) {
			String leftName = left.name.toUpperCase();
			return right.name.toUpperCase().compareTo(leftName);
		}
	};
	/**
	 * Orders by minLevel ascending by returning the difference: 10 against 25 gives -15, so the
	 * lower level sorts first.
	 */
	public static Comparator<Ability> LevelComparator = new Comparator<Ability>() {
		public int compare(Ability left, Ability right) {
			return (int) ((float) left.minLevel - right.minLevel);
		}
	};
	/**
	 * Reverse of LevelComparator: right minus left, so 25 against 10 gives -15 and the higher
	 * level sorts first.
	 */
	public static Comparator<Ability> LevelComparatorDESC = new Comparator<Ability>() {
		public int compare(Ability left, Ability right) {
			float leftLevel = left.minLevel;
			return (int) (right.minLevel - leftLevel);
		}
	};

	/**
	 * Pull effect; counts as harmful in doesSomethingNegative, counts as an effect in
	 * usesSpellAccuracy, and adds the pull text and icon.
	 */
	public boolean pullnear;
	/**
	 * Usable outside combat. For automatic abilities autoActive returns this flag when not in
	 * combat.
	 */
	public Boolean nonCombat;
	/**
	 * Length of the out-of-combat effect and also of the out-of-combat cooldown. getDurationPeriod
	 * adds 5 per factor, the text and icons show it times 3 as minutes, and -1 reads as
	 * indefinite.
	 */
	private int nonCombatDuration;
	/**
	 * Skips the accuracy roll. The description then omits the defense line, and the ACC summary is
	 * only shown for offensive stamina damage.
	 */
	public Boolean autoHit;
	/**
	 * Usable in combat; autoActive returns false in combat unless this is set.
	 */
	public Boolean combat;
	public Boolean noMoveBefore;
	/**
	 * Added to the caster's damage modifier when the description and icon string print damage
	 * bonuses.
	 */
	public float counterDmg;
	/**
	 * Added to the ability's accuracy in getAbilityASCDetails and in the base accuracy line of the
	 * description.
	 */
	public float counterAcc;
	/**
	 * Semicolon list of end animations, one per attack index; entries starting with [O] play only
	 * after HIT or CRITICAL and entries starting with [M] only after MISS.
	 */
	public String endAnimation;
	/**
	 * Package-private. When set, the description notes removal on return to town and omits all
	 * upgrade text.
	 */
	Boolean temporary;
	public Boolean hitUnderwater;
	/**
	 * Percent of stamina restored; getPercentStamina scales it by factor. read() only loads it
	 * from build 80 on.
	 */
	public float pctStamina;
	public Boolean lowGround;
	public Boolean onlyEmpty;
	/**
	 * Aims at the body part with the least armor, per the description and precision icon.
	 */
	public Boolean precision;
	public Boolean stacks;
	/**
	 * Opportunity attack flag; in combat autoActive returns true when it is set and no enemies are
	 * reported present.
	 */
	public Boolean opportunityAttack;
	/**
	 * Countering ability. Durations read as indefinite until the character acts, the flag is
	 * passed to getAbilityRange, and the self-only text is suppressed.
	 */
	public Boolean counter;
	public Boolean growBig;
	/**
	 * Negates any DEFEND bonus on the target.
	 */
	public Boolean defendBypass;
	/**
	 * Makes the character untargetable; also selects the "while invulnerable" wording for
	 * invisibleMoveGround.
	 */
	public Boolean invulnerable;
	/**
	 * Triggered ability; setTargetingType checks it before anything else and returns TRIGGERED.
	 */
	public Boolean trigger;
	/**
	 * Auto-triggered ability, checked right after trigger. The description says it fires after the
	 * combat duration in rounds.
	 */
	public Boolean autoTrigger;
	/**
	 * Whether area effects hit everyone instead of only enemies. Read through getDmgToAll, which
	 * flips it from dmgToAllOffAtFactor on.
	 */
	public Boolean dmgToAll;
	/**
	 * Factor at which dmgToAll is inverted. The test is level >= this value, so the int default of
	 * 0 inverts it at every factor.
	 */
	public int dmgToAllOffAtFactor;
	public Boolean hitHidden;
	public Boolean autoActivate;
	/**
	 * In combat, combat abilities with this flag or autoActivateWhenDamaged make autoActive return
	 * true.
	 */
	public Boolean autoActivateWhenAttacked;
	public Boolean autoActivateWhenDamaged;
	/**
	 * Always-on ability; autoActive returns true for it in combat and returns nonCombat outside
	 * combat.
	 */
	public Boolean automatic;
	public Boolean autoDefend;
	public Boolean paralyzeImmunity;
	/**
	 * Levitates the target; described as needing to end movement in an open square.
	 */
	public Boolean levitate;
	/**
	 * Water-based. The water icon is shown only when the ability deals no water damage, since
	 * water damage has its own icon.
	 */
	public Boolean wet;
	/**
	 * Freezes the target; counts as harmful and as an effect for the spell accuracy test.
	 */
	public Boolean frozen;
	/**
	 * What the ability summons; when not empty checkCondition refuses use once the performer's
	 * summon count reaches the factored cap.
	 */
	public String summon;
	/**
	 * Holy type: range gains from CHR, area from CHR, and descriptions and icons add 5% per CHR
	 * point over 8.
	 */
	public Boolean holy;
	/**
	 * Each ...Remove flag adds one entry to the "cures" list in the description and one remove
	 * icon; removeStatusEffects turns on all remove icons except paralysis.
	 */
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
	/**
	 * Effect stays on the grid. canTargetDeepWater(int) returns false for it, and without moves
	 * the text describes a lingering or contact effect.
	 */
	public Boolean staticInPlace;
	public Boolean staticInvisible;
	public String staticNoTrigger;
	/**
	 * Removes negative status effects; also forces the remove icons on in getAbilityIconString.
	 */
	public Boolean removeStatusEffects;
	public Boolean canUseImmediately;
	/**
	 * Uses the equipped weapon's damage. It halves the elemental factor gain, selects the weapon's
	 * own animations when animation is empty, and makes doesHealthDamage true.
	 */
	public Boolean weaponDmg;
	public Boolean ranged;
	public Boolean melee;
	public Boolean physical;
	public Boolean throwable;
	/**
	 * Magic type: range gains from CON, area from FOR, and the bonus is 3% per INT point over 8;
	 * only magic abilities can be dispelled according to cannotDispell.
	 */
	public Boolean magic;
	public Boolean spirit;
	/**
	 * Psychic type: range gains from INT, area from CON, and the bonus is 5% per FOR point over 8.
	 */
	public Boolean psychic;
	/**
	 * Flask type: range gains from STR, area from DEX, damage scales at the half rate, and
	 * canTargetDeepWater(int) refuses it unless the explicit flag is set.
	 */
	public Boolean flask;
	public Boolean flamable;
	/**
	 * Support role; with badForEnemies it makes an allied target replay the ability's own
	 * animation in getDefenderAnimation.
	 */
	public Boolean support;
	/**
	 * Affects enemies in reverse; for helpful area abilities the text says effects reverse for
	 * enemies.
	 */
	public Boolean badForEnemies;
	/**
	 * Line of sight required; non-melee single-target abilities without it become TARGETED_NO_LOS.
	 */
	public Boolean los;

	/**
	 * Package-private; adds the swim icon and the "can be used while swimming" text.
	 */
	Boolean canUseInDeepWater;
	Boolean canTargetDeepWater;
	/**
	 * Package-private. When true every factor helper returns its neutral value (1, 0 or the
	 * factor-0 ricochet numbers) and the level requirement stays minLevel. read() only loads it
	 * from build 75.
	 */
	Boolean noFactor;
	/**
	 * Restores all health; replaces the health range in text and icons. Loaded only from build 80.
	 */
	public Boolean restoreAllHealth;
	public Boolean freezeGround;
	public Boolean invisible;
	Boolean hidden;
	public Boolean retainHiddenAfter;
	public Boolean showHitAnimArmorMitigate;
	public Boolean revealHidden;
	public Boolean autoCounter;
	/**
	 * The ability does not use the action; with autoCounter the text limits that to activation by
	 * an attack.
	 */
	public Boolean noActionCost;
	public Boolean noDarkPenalty;
	public Boolean noReport;
	public Boolean noReportUse;

	public Boolean necrotic;
	/**
	 * Base level required; getMinLevel and getFactorMinLevel add 10 per factor, so minLevel 5 at
	 * factor 2 needs level 25.
	 */
	public int minLevel;
	/**
	 * Factor from which getAOE ignores areaOfEffect and uses factor − aoeAtFactor + 1 instead.
	 */
	public int aoeAtFactor;
	/**
	 * Base area radius. getAOE may replace it with a factor-derived value, and the text and icons
	 * add caster attribute bonuses.
	 */
	public int areaOfEffect;
	/**
	 * Extra attacks granted right after use; the icon shows them as a melee icon and "x" with the
	 * count.
	 */
	public int extraMeleeAttacks;
	/**
	 * Combat cooldown in rounds; getCooldownPeriod adds the factor, and a negative value switches
	 * both cooldowns to its absolute value with no factor bonus.
	 */
	private int cooldown;
	/**
	 * Combat duration in rounds; positive values gain 1 per factor, 0 means none, and -1 is shown
	 * as indefinite.
	 */
	private int duration;
	/**
	 * Identifier passed to getAbilityFactor and getAbilityUpgrade; it is the first field written
	 * and read.
	 */
	public String UID;
	/**
	 * Name of the disease inflicted; any non-empty value counts as harmful in
	 * doesSomethingNegative, so it must not be null.
	 */
	public String disease;
	/**
	 * Same syntax as condition; tested by checkPriorityCondition.
	 */
	public String priorityCondition;
	/**
	 * Semicolon list of ground type names the target cell must match; a leading [S] tests the
	 * performer's own cell instead.
	 */
	public String limitGround;
	/**
	 * Compared whole with equals against fixed names in the ...OrientedAbility checks, the
	 * description and the icon string.
	 */
	public String requires;
	/**
	 * Free-form tag string. Methods test exact values such as "ricochet" or "disarm" and prefixes
	 * that carry a number, such as "avoid_damage_<n>", "reducemp<n>", "mirror_<n>",
	 * "resistnecrotic_<n>" and "imbue..._x<n>"; the number is parsed with Integer.valueOf.
	 */
	public String special;
	/**
	 * Ground names the character may move onto while invisible or invulnerable; listed in the
	 * description.
	 */
	public String invisibleMoveGround;
	/**
	 * Used by the name comparators and upper-cased when the description names an upgrade.
	 */
	public String name;
	public String thumbnail;
	/**
	 * Text template; getAbilityDescription replaces [LEVEL] and the [..DMG] and [..NOTE]
	 * placeholders.
	 */
	public String description;
	/**
	 * Semicolon list of attack animations, one per attack index. Entries may carry "_flip",
	 * "_Offhand", "{R<n>}" random suffixes and "@", which getAnimationName replaces with the
	 * weapon's attack string.
	 */
	public String animation;
	/**
	 * Semicolon list of animations the defender plays; only those the target has are kept.
	 */
	public String defenderAnimation;
	public String casterEffect;
	public String triggeredEffect;
	public String triggeredSound;
	/**
	 * Letters H, T, P, B and G naming the body parts hit, expanded to head, torso, pants, boots
	 * and gloves in the description.
	 */
	public String targetArea;
	public String projectile;
	public Boolean droppedWeapon;
	public Boolean dontReturnWeapon;
	public int numTimesRicochet; // How many times this attack has ricocheted
	/**
	 * Base folder for this ability's assets; formatSound looks under filePath + "sounds/spell/".
	 * The constructor sets "data/".
	 */
	public String filePath;
	public String classLimit;
	public String moraleClass;
	public String raceLimit;
	public float shockResistance;
	public float fireResistance;
	public float iceResistance;
	public float physicalResistance;
	/**
	 * Effect works only while in contact; getDurationPeriod returns 1 for it, while
	 * getDurationPeriodIgnoreContact ignores it.
	 */
	public Boolean contactBased;
	/**
	 * Defense modifiers against melee and ranged attacks; read() loads both only from build 79.
	 */
	public float meleeDefenseMod;
	public float rangedDefenseMod;
	/**
	 * Stamina-use modifiers; positive values are described as reducing use, and each is scaled by
	 * getFactorModStaminaRegen.
	 */
	public float attackStaminaMod;
	public float walkStaminaMod;
	public float walkBeyondLimitStaminaMod;
	public float defendNoAttackStaminaMod;
	public float abilityStaminaMod;
	/**
	 * Base stamina cost; getStaminaCost starts from ten times this value.
	 */
	public float staminaCost;
	public Boolean multiPart;
	public Boolean defense;
	public Boolean offense;
	/**
	 * Number of grid squares the target is pushed back.
	 */
	public int pushback;
	/**
	 * Knockdown chance as a fraction, scaled by getFactorFXDmg.
	 */
	public float knockdown;
	/**
	 * Accuracy, damage and defense bonuses that apply against monsterType creatures, each widened
	 * per factor.
	 */
	public float MTAccBonus;
	public float MTDmgBonus;
	public float MTDefenseMod;
	public Boolean followsAttack;
	public Boolean followsMiss;
	public Boolean followsMelee;
	/**
	 * Limits the ability to monsterType creatures.
	 */
	public Boolean MTExclusive;
	public Boolean followsHit;
	public Boolean blocksAttack;
	/**
	 * Immobilizes the target. With paralyzeMod it is described as a bind, and getBaseAccuracy then
	 * skips the paralysis chance.
	 */
	public Boolean immobilize;
	public Boolean blocksLOS;
	public Boolean blocksMovement;
	public float LOSOpacity;
	public Boolean autoAfterMove;
	public Boolean cantAttack;
	/**
	 * Defend stamina modifier, scaled by getFactorModStaminaDefend rather than the regen
	 * multiplier.
	 */
	public float extraDefendStaminaMod;
	/**
	 * Status modifiers are chances as fractions (0.3 means 30%), scaled per factor by
	 * getFactorFXDmg; the matching ...Resistance fields are scaled by getFactorFXResist.
	 */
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
	/**
	 * Carry weight change as a fraction, shown as a percent.
	 */
	public float carryWeightMod;
	/**
	 * Upper end of the physical damage range; baseDmg is the lower end.
	 */
	public float maxDmg;
	/**
	 * Elemental ranges: base is the minimum and max the maximum, each scaled by
	 * getFactorElementalDmg; a base above 0 also turns on the text and icons for that element.
	 */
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
	/**
	 * Creature type for the MT bonuses, the kill special and charm; NONE means no specific type.
	 * Saved by name, so it must be set before write().
	 */
	public Monster.monsterTypes monsterType;
	/**
	 * Armor damage multiplier; positive values are shown as ACID and also switch getBaseDmg and
	 * getMaxDmg to the half-rate flask scaling.
	 */
	public float armorDamageMultiplier;
	/**
	 * Light added (positive) or removed (negative); the text and icons grade it at 0.2, 0.35, 0.5
	 * and 0.75.
	 */
	public float lighting;
	public float criticalMod;
	public float rawDmgMod;
	/**
	 * Share of raw damage blocked; negative values increase raw damage received.
	 */
	public float rawDmgPreventMod;
	/**
	 * Chance as a fraction to cause injury; any value above 0 counts as harmful.
	 */
	public float injuryChance;
	public float aggressionMod;
	public float moraleMod;
	/**
	 * Morale change for party members of moraleClass when the ability is used; the library turns
	 * its size into wording.
	 */
	public float classMoraleMod;
	public float initMod;
	public float accMod;
	public float accuracy;
	public float moveMod;
	/**
	 * Change to the darkness accuracy penalty; positive values reduce it.
	 */
	public float nightVision;
	public float noise;
	public float defenseMod;
	/**
	 * Stamina regeneration change; getStaminaRegen clamps negative results to −1..0.
	 */
	public float staminaRegenMod;
	public float dmgMod;
	public float baseStamina;
	public float maxStamina;
	public float baseHealth;
	public float maxHealth;
	public float baseDmg;
	/**
	 * Shape value: above 0 gives a sweep (range 1), a charge (melee), point-to-point (with an
	 * area) or a cone; below 0 gives a line |coneSpread| × 2 + 1 squares wide, so -1 is 3 wide.
	 */
	public float coneSpread;
	/**
	 * One resistance for all status effects; in the icon string it stands in for the whole status
	 * group.
	 */
	public float allEffectsResistance;
	/**
	 * One resistance for fire, ice, shock and poison together.
	 */
	public float elementalResistance;
	/**
	 * Extra shield points per caster level above 1; the icon adds getShieldPtsPerLevel × (level −
	 * 1).
	 */
	public float shieldPtsPerLevel;
	/**
	 * Damage points absorbed; getBaseShieldPts scales by the damage factor.
	 */
	public float baseShieldPts;
	/**
	 * Fraction of physical damage that ignores armor; getArmorBypass clamps the factored value to
	 * 0..1, and 1 is described as full bypass.
	 */
	public float armorBypass;
	/**
	 * Chance as a fraction to inflict the named disease, scaled by getFactorMod.
	 */
	public float diseaseChance;
	public float diseaseResist;
	public float magicResistance;
	/**
	 * Damage change that the description only lists when the ability does not use weapon damage.
	 */
	public float dmgBonus;
	public float shieldSizeMod;
	/**
	 * Damage the attached caster can take before it detaches; scaled by getFactorMod.
	 */
	public int damageToUnattach;
	/**
	 * Damage the swallowing caster can take before spitting the victim up; scaled by getFactorMod.
	 */
	public int damageToSpitUp;
	/**
	 * Base radius for revealing containers and traps; getPeerDist adds the factor and
	 * intelligence.
	 */
	public int peerDist;
	/**
	 * Particle effect names; an "[O" marker starts optional effects that peelOffOptionalEffects
	 * drops.
	 */
	public String effect;
	/**
	 * Effect sound name; [G] is replaced by a gender string before lookup.
	 */
	public String effectSound;
	/**
	 * Projectile sound name; "$" and "&" become a grunt, shove or voice sound and [G] a gender
	 * string in getProjectileSound.
	 */
	public String projectileSound;
	public float projectileDelay;
	/**
	 * Semicolon list of tests such as "hp<50%" or "[S]sta>=20", all of which must pass for the
	 * ability to be used; [S] tests the performer, [T] or no prefix the target.
	 */
	public String condition;
	/**
	 * Moving effect; canTargetDeepWater(int) returns false for it.
	 */
	public Boolean moves;
	/**
	 * UID of a linked ability; its damage ranges fill the description placeholders and add icons.
	 */
	public String abilityTrigger;
	/**
	 * Each of S, I, D, C, F and R adds a +5 accuracy per point line to the text and icons; Z adds
	 * the size-difference note to knockdown.
	 */
	public String attributeAccMod;
	/**
	 * UID of the ability this one upgrades and replaces, named in the description.
	 */
	public String upgrades;

	/**
	 * Volley flag; point-to-point shots with it are described as hitting everything along the way.
	 */
	public Boolean ignoreBodies;
	/**
	 * Turns stamina damage into a drain to the caster; drainHealth does the same for health
	 * damage.
	 */
	public Boolean drainStamina;
	public Boolean drainHealth;
	/**
	 * Uses per expedition, -1 by default. A positive value is listed in the description, and 1
	 * here or in maxUsesCombat hides the cooldown in getAbilityASCDetails.
	 */
	private int maxUses = -1;
	private int maxUsesCombat = -1;

	/**
	 * Range in squares. 0 is self, 1 adjacent, -1 is described as excluding the caster, and -2
	 * means the weapon's range or, with an area, SELECT_POSITION.
	 */
	public int baseRange;

	/**
	 * Sets targetingType from the flags, tested in this order: trigger, autoTrigger, melee,
	 * nonzero area, then the single-target shapes. STR is passed to getAOE as the factor. Example:
	 * a non-melee ability with area 2, baseRange 4 and coneSpread 0 becomes AOE_RANGED; with
	 * coneSpread 1 it becomes POINT_TO_POINT. trigger, autoTrigger, melee and los must be set.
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
		// Melee with range 1 is a plain MELEE strike, or a SWEEP when it has a cone.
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
			// -2 lets the player pick a position; any other range below 1 is centred on the user.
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
			// No area: range 0 is self, a positive cone a CONE, a negative one a LINE, and
			// otherwise los decides between the two direct types.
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
	 * Set by setTargetingType or read(); write() saves its name, so it must be set before saving.
	 */
	public targetingTypes targetingType;
	public Boolean isMeleeType(){return melee;}
	public Boolean isRangedType(){return ranged;}
	public Boolean isPhysicalType(){return physical;}
	/**
	 * True for physical abilities that either deal base damage or use weapon damage with a breaker
	 * weapon. The secondary weapon is checked only when the primary slot is empty, so a
	 * non-breaker primary weapon decides the answer.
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
	 * An open flame: fire damage or an "open_flame" tag, unless the ability is flamable or tagged
	 * "steam"; special must be set.
	 */
	public Boolean isOpenFlame(){return (baseFireDmg > 0 || special.contains("open_flame"))&&!flamable&&!special.contains("steam");}
	/**
	 * Whether the ACC uses the spell formula: the ability must be offensive, must not be plain
	 * weapon damage (magic, holy, flask and psychic weapon abilities still count), and must have
	 * one of the listed effects.
	 */
	public Boolean usesSpellAccuracy(){
		return offense&&(!weaponDmg||magic||holy||flask||psychic)&&(baseDmg>0||basePoisonDmg>0||baseFireDmg>0||baseIceDmg>0||baseShockDmg>0||immobilize||baseSPDmg>0
				||initMod<0||moveMod<0||pushback<1||pullnear||knockdown<1||frozen);
	}
	/**
	 * Shock spreads only from non-melee shock damage.
	 */
	public Boolean shockSpreads(){
		return baseShockDmg>0&&!melee;
	}
	/**
	 * Health damage from any base damage sum above 0, or from weapon damage even with 0 base
	 * damage.
	 */
	public Boolean doesHealthDamage(){
		return (baseDmg + baseFireDmg + baseIceDmg + baseShockDmg + baseBleedDmg) > 0 || weaponDmg == true;
	}
	/**
	 * Harmful if any status chance, stamina penalty, negative modifier, pushback, pull, disease or
	 * injury is present, or if the ability is offensive. getLighting uses it to keep harmful light
	 * unscaled.
	 */
	public Boolean doesSomethingNegative(){
		return(basePoisonDmg>0||slowMod>0||weakMod>0||stunMod>0||blindMod>0||sleepMod>0||panicMod>0||confuseMod>0||baseSPDmg>0||staminaRegenMod<0||defenseMod<0||rangedDefenseMod<0||meleeDefenseMod<0||initMod<0||moveMod<0||immobilize||pushback>0||pullnear||knockdown>0||charmMod>0||silentMod>0||frozen||paralyzeMod>0||accMod<0||dmgMod<0||criticalMod<0||magicResistance<0||physicalResistance<0||extraDefendStaminaMod>0||attackStaminaMod>0||walkStaminaMod>0||walkBeyondLimitStaminaMod>0||defendNoAttackStaminaMod>0||abilityStaminaMod>0||!disease.equals("")||injuryChance>0||offense);
	}
	public Boolean affectsStamina(){
		return baseStamina > 0 || pctStamina > 0;
	}

	/**
	 * "dispell" is excluded first; after that any magic, non-physical or spirit ability counts
	 * even without damage, and a physical one counts only with elemental, stamina or water damage.
	 */
	public Boolean doesNonPhysicalDamage() {
		if (special.equals("dispell")) {
			return false;
		}
		if (magic) return true;
		if (!physical) return true; //Alternate type of damage
		if (spirit) return true;
		if (baseFireDmg > 0) return true;
		if (baseIceDmg > 0) return true;
		if (baseShockDmg > 0) return true;
		if (baseSPDmg > 0) return true;
		if (baseWaterDmg > 0) return true;
		return false;
	}


	public int getFactor(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return noFactor?0:factor;
	}
	/**
	 * Generic multiplier 1 + 0.15 × factor: factor 2 gives 1.3; 1 when noFactor is set or the
	 * factor is 0.
	 */
	public float getFactorMod(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_ROUTINE_INC*factor;
	}
	/**
	 * Damage multiplier 1 + factor: factor 1 gives 2 and factor 3 gives 4.
	 */
	public float getFactorModDmg(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_DAMAGE_INC*factor;
	}
	/**
	 * Factor 2 gives 0.2, shown as "+20%" in the text and icons.
	 */
	public float getFactorModDisarm(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return (noFactor||factor == 0)?0:FACTOR_DISARM_INC*factor;
	}
	/**
	 * Factor 3 adds 0.15 to the size of a damage modifier.
	 */
	public float getFactorModDmgAdd(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return (noFactor||factor == 0)?0:FACTOR_DMG_ADD*factor;
	}
	/**
	 * Factor 2 adds 0.2 to the size of a defense modifier.
	 */
	public float getFactorModDefAdd(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return (noFactor||factor == 0)?0:FACTOR_DEF_ADD*factor;
	}
	/**
	 * Factor 1 adds 0.05 to the size of an accuracy modifier.
	 */
	public float getFactorModAccAdd(int factor){
		//If the ability doesn't consider itself a factor use ability then don't modify any of this and return a zero instead
		return (noFactor||factor == 0)?0:FACTOR_ACC_ADD*factor;
	}
	/**
	 * 1 + 0.25 × factor; getLighting uses it for light that is not part of a harmful ability.
	 */
	public float getFactorLighting(int factor){
		return (noFactor||factor == 0)?1:1.0f+factor*FACTOR_LIGHTING_INC;
	}
	/**
	 * Weapon-damage abilities gain half as much: at factor 2 a spell gets 3.0 and a weapon ability
	 * 2.0.
	 */
	public float getFactorElementalDmg(int factor){
		return (noFactor||factor == 0)?1:1.0f+ (!weaponDmg?FACTOR_ELEMENTAL_DMG_INC*factor:FACTOR_ELEMENTAL_DMG_HYBRID_INC*factor);
	}
	/**
	 * Always the half rate: factor 2 gives 2.0.
	 */
	public float getFactorFlaskDmg(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_ELEMENTAL_DMG_HYBRID_INC*factor;
	}

	/**
	 * 3 targets at factor 0 and one more per factor.
	 */
	public int getFactorRicochetMaxTimes(int factor){
		return (noFactor || factor == 0) ?RICOCHET_MAX_TIMES:RICOCHET_MAX_TIMES+RICOCHET_MAX_TIMES_INCR_FACTOR*factor;
	}
	/**
	 * 0.5 at factor 0 and 0.05 less per factor.
	 */
	public float getFactorRicochetDamageReduce(int factor){
		return (noFactor || factor == 0) ?RICOCHET_DMG_REDUCE:RICOCHET_DMG_REDUCE-RICOCHET_DMG_REDUCE_INCR_FACTOR*factor;
	}

	/**
	 * 1 + 0.15 × factor for elemental resistances.
	 */
	public float getFactorElementalResist(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_ELEMENTAL_RESIST_INC*factor;
	}
	/**
	 * 1 + 0.15 × factor for status-effect chances.
	 */
	public float getFactorFXDmg(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_FX_INC*factor;
	}
	/**
	 * 1 + 0.15 × factor for non-elemental resistances.
	 */
	public float getFactorFXResist(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_FX_RESIST*factor;
	}
	/**
	 * 1 + factor; the summon cap in checkCondition multiplies by it and truncates.
	 */
	public float getFactorModSummonsLevel(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_SUMMONS_LEVEL_INC*factor;
	}
	/**
	 * 1 + factor for stamina restore amounts.
	 */
	public float getFactorModStamina(int factor){
		return (noFactor||factor == 0)?1:1.0f+FACTOR_STAMINA_INC*factor;
	}



	/**
	 * Scratch field written by the "overshinyobject" test in checkCondition; it keeps the last
	 * item looked at between calls. The "campfireinrange" branch declares a local with the same
	 * name.
	 */
	private ObjectItem tempObject;

	/**
	 * Sets the flags that have defaults here and the asset folder; every other Boolean stays null
	 * until the loader or read() assigns it.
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
		numTimesRicochet=0;
		dontReturnWeapon = false;
		droppedWeapon= false;
	}

    /**
     * 1 + level, the same rate as FACTOR_STAMINA_DEFEND_INC: factor 2 gives 3.
     */
    public float getFactorModStaminaDefend(int level) {
        if (!noFactor && level != 0) {
            return level * 1.0f + 1.0f;
        }
        return 1.0f;
    }

    /**
     * 1 + 0.5 × level: factor 2 gives 2.0. Scales stamina regen and all stamina-use modifiers
     * except the defend one.
     */
    public float getFactorModStaminaRegen(int level) {
        if (!noFactor && level != 0) {
            return level * 0.5f + 1.0f;
        }
        return 1.0f;
    }

    /**
     * 1 + level for healing: 10 base health at factor 1 becomes 20.
     */
    public float getFactorModHealth(int level) {
        if (!noFactor && level != 0) {
            return level * 1.0f + 1.0f;
        }
        return 1.0f;
    }

    /** 10000 means the factor can't be reached */
    public int getFactorMinLevel(int level) {
        if (noFactor) {
            return 10000;
        }
        // Level 3 and above also return the sentinel; below that each level adds 10, so minLevel 5
        // at level 2 gives 25.
        if (level >= 3) {
            return 10000;
        }
        return minLevel + level * 10;
    }

    /**
     * Combat duration plus 1 per factor, or non-combat duration plus 5 per factor; 0 and negative
     * values such as -1 pass through unchanged, and noFactor is not consulted. Example: duration 3
     * at factor 2 gives 5 rounds, and nonCombatDuration 4 gives 14.
     */
    public int getDurationPeriodIgnoreContact(Boolean inCombat, int level) {
        if (inCombat) {
            if (duration > 0) {
                return duration + level;
            } else {
                return duration;
            }
        } else {
            if (nonCombatDuration > 0) {
                return nonCombatDuration + level * 5;
            } else {
                return nonCombatDuration;
            }
        }
    }

    public int getDurationPeriod(Boolean inCombat, int level) {
        // Contact-based effects always last 1; otherwise this matches
        // getDurationPeriodIgnoreContact.
        if (contactBased) return 1;
        if (inCombat) {
            if (duration > 0) {
                return duration + level;
            } else {
                return duration;
            }
        } else {
            if (nonCombatDuration > 0) {
                return nonCombatDuration + level * 5;
            } else {
                return nonCombatDuration;
            }
        }
    }

    /**
     * Like getDurationPeriodIgnoreContact, but the non-combat value adds only 1 per factor and is
     * then multiplied by 3: nonCombatDuration 4 at factor 2 gives (4 + 2) × 3 = 18.
     */
    public int getRawDurationPeriod(Boolean inCombat, int level) {
        if (inCombat) {
            if (duration > 0) {
                return (duration + level) * 1;
            } else {
                return duration;
            }
        } else {
            if (nonCombatDuration > 0) {
                return (nonCombatDuration + level) * 3;
            } else {
                return nonCombatDuration;
            }
        }
    }

    /** 0 means no cooldown */
    public int getCooldownPeriod(Boolean inCombat, int level) {
        // Combat uses cooldown and non-combat uses nonCombatDuration; getFactor drops the bonus
        // when noFactor is set. Example: cooldown 4 at factor 2 gives 6, and nonCombatDuration 3
        // gives 3 + 10 = 13 outside combat.
        int dur = cooldown;
        int nonCombatDur = nonCombatDuration;
        int lvlFactor = getFactor(level);
        // If either stored value is negative, both periods become |cooldown| with no factor bonus,
        // so cooldown -5 gives 5 in and out of combat.
        if (dur < 0 || nonCombatDur < 0) {
            dur = Math.abs(dur);
            nonCombatDur = Math.abs(dur);
            lvlFactor = 0;
        }

        if (inCombat) {
            if (dur > 0) {
                return dur + lvlFactor;
            } else return 0;
        } else {
            if (nonCombatDur > 0) {
                return nonCombatDur + lvlFactor * 5;
            } else return 0;
        }
    }

    /**
     * Non-combat result is nonCombatDuration × 3 plus 5 per factor, falling back to cooldown × 3
     * plus 5 per factor when there is no non-combat value. Example: cooldown 2, no non-combat
     * value, factor 1 gives 11. Negative values are handled as in getCooldownPeriod.
     */
    public int getRawCooldownPeriod(Boolean inCombat, int level) {
        int dur = cooldown;
        int nonCombatDur = nonCombatDuration;
        int lvlFactor = getFactor(level);
        if (dur < 0 || nonCombatDur < 0) {
            dur = Math.abs(dur);
            nonCombatDur = Math.abs(dur);
            lvlFactor = 0;
        }

        if (inCombat) {
            if (dur > 0) {
                return (dur * 1) + lvlFactor;
            } else return 0;
        } else {
            if (nonCombatDur > 0) {
                return (nonCombatDur * 3) + (lvlFactor * 5);
            } else if (dur > 0) {
                return (dur * 3) + (lvlFactor * 5);
            } else return 0;
        }
    }

    /**
     * Factored peerDist plus 2 per INT point over 8, truncated: peerDist 10 at factor 2 with INT
     * 12 gives 10 × 1.3 + 8 = 21. INT below 8 lowers it.
     */
    public int getPeerDist(CharacterStats stats, int level) {
        return (int) ((float) peerDist * getFactorMod(level) + (stats.intelligence - 8f) * 2);
    }

    /* Get/Set **************************************************************** */

    public int getMaxUses() {
        return maxUses;
    }

    public void setMaxUses(int maxUses) {
        this.maxUses = maxUses;
    }

    public int getMaxUsesCombat() {
        return maxUsesCombat;
    }

    public void setMaxUsesCombat(int maxUsesCombat) {
        this.maxUsesCombat = maxUsesCombat;
    }

    /**
     * minLevel plus 10 per factor unless noFactor; factor 0 and negative factors keep minLevel.
     */
    public int getMinLevel(int level){
       return (level > 0 && !noFactor) ? minLevel + level * 10 : minLevel;
    }

    /**
     * Same as getMinLevel; getAbilityDescription uses it for [LEVEL].
     */
    public int getSummonsMinLevel(int level){
        return getMinLevel(level);
    }

    /** Stamina required to execute ability */
    public int getStaminaCost(CharacterRenderer cr, int level) {
        int level2 = cr.stats.level;
        getMinLevel(level);
        // Cost starts at 10 × staminaCost, truncated: staminaCost 2 gives 20.
        int cost = (int) (10 * staminaCost);
        // at least half of the base cost
        if (cost < (int) (10 * staminaCost * .5f)){
            cost = (int)(10 * staminaCost * .5f);
        }

        // scale by level
        if (level > 0){
            cost = (int)(cost * (level * 1.5f));
        }

        // The caster's ability stamina modifier cuts the cost by that fraction; the temporary
        // modifier counts only while attackStaminaStatus is above 0.
        float flat_fee = cr.stats.abilityStaminaMod;
        if (cr.stats.attackStaminaStatus > 0) flat_fee += cr.stats.tempAbilityStaminaMod;
        if (flat_fee != 0){
            // The compound assignment truncates back to int: 60 with a 0.25 modifier gives 45; a
            // modifier of 1 or more brings it to 0 or below, which the return clamps to 0.
            cost -= cost * flat_fee;
        }

        return cost < 0 ? 0 : cost;
    }

    /** inverted from dmgToAllOffAtFactor on */
    public Boolean getDmgToAll(int level){
        Boolean ret = dmgToAll;
        // dmgToAll true with dmgToAllOffAtFactor 2 gives true at factors 0 and 1 and false from 2.
        if (level >= dmgToAllOffAtFactor){
            ret = !ret;
        }
        return ret;
    }

    /**
     * areaOfEffect 0 with aoeAtFactor 2 gives 0 at factor 1, 1 at factor 2 and 2 at factor 3. With
     * aoeAtFactor 0 the computed value replaces areaOfEffect at every factor, giving 1 at factor
     * 0.
     */
    public int getAOE(int level){
        int aoe = areaOfEffect;
        if (level >= aoeAtFactor){
            aoe = level - aoeAtFactor + 1;
        }
        return aoe;
    }

    /**
     * Harmful abilities keep a non-negative light value unscaled; others scale it by
     * getFactorLighting, so 0.3 on a support ability at factor 2 becomes 0.45.
     */
    public float getLighting(int level){
        return doesSomethingNegative() && !(lighting < 0) ? lighting : lighting * getFactorLighting(level);
    }

    public float getCarryWeightMod(int level){
        return carryWeightMod * getFactorMod(level);
    }

    /**
     * Clamped so factoring cannot exceed all of the damage: 0.9 at factor 2 gives 1.17, returned
     * as 1.
     */
    public float getArmorBypass(int level){
        return MathUtils.clamp(armorBypass * getFactorMod(level), 0, 1);
    }

    public float getArmorDamageMultiplier(int level){
        return armorDamageMultiplier * getFactorMod(level);
    }

    public float getInitMod(int level){
        return initMod * getFactorMod(level);
    }

    /**
     * Ignores level; movement changes do not scale with factor.
     */
    public float getMoveMod(int level){
        return moveMod;
    }

    /**
     * Defend stamina modifier scaled by 1 + level.
     */
    public float getExtraDefendStaminaMod(int level){
        return extraDefendStaminaMod * getFactorModStaminaDefend(level);
    }

    /**
     * This and the walk, walk-beyond-limit, defend-no-attack and ability stamina modifiers scale
     * by getFactorModStaminaRegen.
     */
    public float getAttackStaminaMod(int level){
        return attackStaminaMod * getFactorModStaminaRegen(level);
    }

    public float getWalkStaminaMod(int level){
        return walkStaminaMod * getFactorModStaminaRegen(level);
    }

    public float getWalkBeyondLimitStaminaMod(int level){
        return walkBeyondLimitStaminaMod * getFactorModStaminaRegen(level);
    }

    public float getDefendNoAttackStaminaMod(int level){
        return defendNoAttackStaminaMod * getFactorModStaminaRegen(level);
    }

    public float getAbilityStaminaMod(int level){
        return abilityStaminaMod * getFactorModStaminaRegen(level);
    }

    /**
     * Chance from the number after "avoid_damage_" plus 10 per factor: "avoid_damage_20" at factor
     * 2 gives 40. special must hold only that tag and its number for the parse to succeed.
     */
    public int getAvoidDamage(int level){
        if(!special.contains("avoid_damage")){
            return 0;
        }
        return (int) (Integer.valueOf(special.replace("avoid_damage_", "")) + level * 10f);
    }

    /**
     * Percent from the number after "absorb_elemental_to_weapon_" plus 10 per factor, parsed the
     * same way.
     */
    public int getAbsorbToWeaponDamage(int level){
        if(!special.startsWith("absorb_elemental_to_weapon")){
            return 0;
        }
        return (int) (Integer.valueOf(special.replace("absorb_elemental_to_weapon_", "")) + level * 10f);
    }

    /**
     * Accepts "alleve_disease_<n>" or "alleve_both_<n>"; both prefixes are stripped before
     * parsing, so "alleve_both_15" at factor 1 gives 25.
     */
    public int getAlleveDisease(int level){
        if(special.startsWith("alleve_disease") || special.startsWith("alleve_both")){
            return (int) (Integer.valueOf(special.replace("alleve_disease_", "").replace("alleve_both_", "")) + level * 10f);
        } else return 0;
    }

    /**
     * Same as getAlleveDisease for "alleve_curse_<n>" or "alleve_both_<n>".
     */
    public int getAlleveCurse(int level){
        if(special.startsWith("alleve_curse") || special.startsWith("alleve_both")){
            return (int) (Integer.valueOf(special.replace("alleve_curse_", "").replace("alleve_both_", "")) + level * 10f);
        } else return 0;
    }

    public int getBaseHealth(int level){
        // Healing amounts are truncated to whole points: 7 at factor 1 gives 14.
        return (int) (baseHealth * getFactorModHealth(level));
    }

    public int getMaxHealth(int level){
        return (int) (maxHealth * getFactorModHealth(level));
    }

    public int getBaseStamina(int level){
        return (int) (baseStamina * getFactorModStamina(level));
    }

    public int getMaxStamina(int level){
        return (int) (maxStamina * getFactorModStamina(level));
    }

    public int getPercentStamina(int level){
        return (int) (pctStamina * getFactorModStamina(level));
    }

    /**
     * A negative regen change is clamped to −1..0 after scaling, so -0.6 at factor 2 (× 2.0) gives
     * -1; positive values are not clamped.
     */
    public float getStaminaRegen(int level){
        if (staminaRegenMod < 0){
            return MathUtils.clamp(staminaRegenMod * getFactorModStaminaRegen(level), -1, 0);
        } else {
            return staminaRegenMod * getFactorModStaminaRegen(level);
        }
    }

    public int getBaseWaterDmg(int level){
        // Elemental damage is truncated after scaling: 3 water at factor 1 gives 6, and 2.5 at
        // factor 0 gives 2.
        return (int) (baseWaterDmg * getFactorElementalDmg(level));
    }

    public int getMaxWaterDmg(int level){
        return (int) (maxWaterDmg * getFactorElementalDmg(level));
    }

    public int getBaseFireDmg(int level){
        return (int) (baseFireDmg * getFactorElementalDmg(level));
    }

    public int getMaxFireDmg(int level){
        return (int) (maxFireDmg * getFactorElementalDmg(level));
    }

    public float getFireResist(int level){
        return fireResistance * getFactorElementalResist(level);
    }

    public int getBaseIceDmg(int level){
        return (int) (baseIceDmg * getFactorElementalDmg(level));
    }
    public int getMaxIceDmg(int level){
        return (int) (maxIceDmg * getFactorElementalDmg(level));
    }

    public float getIceResist(int level){
        return iceResistance * getFactorElementalResist(level);
    }

    public int getBaseShockDmg(int level){
        return (int) (baseShockDmg * getFactorElementalDmg(level));
    }
    public int getMaxShockDmg(int level){
        return (int) (maxShockDmg * getFactorElementalDmg(level));
    }

    public float getShockResist(int level){
        return shockResistance * getFactorElementalResist(level);
    }

    public int getBasePoisonDmg(int level){
        return (int) (basePoisonDmg * getFactorElementalDmg(level));
    }
    public int getMaxPoisonDmg(int level){
        return (int) (maxPoisonDmg * getFactorElementalDmg(level));
    }

    public float getPoisonResist(int level){
        return poisonResistance * getFactorElementalResist(level);
    }


    public float getElementalResist(int level){
        return elementalResistance * getFactorElementalResist(level);
    }

    public float getAllEffectsResist(int level){
        return allEffectsResistance * getFactorFXResist(level);
    }

    public float getDiseaseResist(int level){
        return diseaseResist * getFactorFXResist(level);
    }

    public float getMagicResist(int level){
        return magicResistance * getFactorFXResist(level);
    }

    public float getPhysicalResist(int level){
        return physicalResistance * getFactorFXResist(level);
    }

    /**
     * Bleed damage stays a float, unlike the other elements; callers cast when printing.
     */
    public float getBaseBleedDmg(int level) {
        return baseBleedDmg * getFactorElementalDmg(level);
    }

    public float getMaxBleedDmg(int level){
        return maxBleedDmg * getFactorElementalDmg(level);
    }

    /**
     * The result is truncated to an int, so a factored resistance below 1 becomes 0.
     */
    public int getBleedResist(int level){
        return (int) (bleedResistance * getFactorFXResist(level));
    }

    /**
     * Status chances scale by 1 + 0.15 per factor: 0.2 slow at factor 1 gives 0.23.
     */
    public float getSlowMod(int level){
        return slowMod * getFactorFXDmg(level);
    }


    public float getSlowResist(int level){
        return slowResistance * getFactorFXResist(level);
    }

    public float getWeakMod(int level){
        return weakMod * getFactorFXDmg(level);
    }


    public float getWeakResist(int level){
        return weakResistance * getFactorFXResist(level);
    }

    public float getStunMod(int level){
        return stunMod * getFactorFXDmg(level);
    }


    public float getStunResist(int level){
        return stunResistance * getFactorFXResist(level);
    }

    public float getBlindMod(int level){
        return blindMod * getFactorFXDmg(level);
    }


    public float getBlindResist(int level){
        return blindResistance * getFactorFXResist(level);
    }

    public float getPanicMod(int level){
        return panicMod * getFactorFXDmg(level);
    }


    public float getPanicResist(int level){
        return panicResistance * getFactorFXResist(level);
    }

    public float getSleepMod(int level){
        return sleepMod * getFactorFXDmg(level);
    }


    public float getSleepResist(int level){
        return sleepResistance * getFactorFXResist(level);
    }

    public float getConfuseMod(int level){
        return confuseMod * getFactorFXDmg(level);
    }


    public float getConfuseResist(int level){
        return confuseResistance * getFactorFXResist(level);
    }

    public float getCharmMod(int level){
        return charmMod * getFactorFXDmg(level);
    }


    public float getCharmResist(int level){
        return charmResistance * getFactorFXResist(level);
    }

    public float getKnockdownMod(int level){
        return knockdown * getFactorFXDmg(level);
    }

    public float getParalyzeMod(int level){
        return paralyzeMod * getFactorFXDmg(level);
    }

    public float getSilentMod(int level){
        return silentMod * getFactorFXDmg(level);
    }

    /**
     * Widens the modifier away from zero and leaves 0 alone, so a bonus grows and a penalty
     * deepens: 0.1 at factor 2 gives 0.2, -0.1 gives -0.2. The additive getters below follow the
     * same pattern with their own step.
     */
    public float getAccMod(int level){
        float ret = accMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModAccAdd(level);
        } else {
            ret -= getFactorModAccAdd(level);
        }
        return ret;
    }

    /**
     * Step of 0.05 per factor.
     */
    public float getDmgMod(int level){
        float ret = dmgMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDmgAdd(level);
        } else {
            ret -= getFactorModDmgAdd(level);
        }
        return ret;
    }

    /**
     * Step of 0.1 per factor: 0.15 at factor 1 gives 0.25.
     */
    public float getDefenseMod(int level){
        float ret = defenseMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDefAdd(level);
        } else {
            ret -= getFactorModDefAdd(level);
        }
        return ret;
    }

    public float getRangedDefenseMod(int level){
        float ret = rangedDefenseMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDefAdd(level);
        } else {
            ret -= getFactorModDefAdd(level);
        }
        return ret;
    }

    public float getMeleeDefenseMod(int level){
        float ret = meleeDefenseMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDefAdd(level);
        } else {
            ret -= getFactorModDefAdd(level);
        }
        return ret;
    }

    /**
     * Accuracy step of 0.05 per factor against monsterType.
     */
    public float getMTAccMod(int level){
        float ret = MTAccBonus;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModAccAdd(level);
        } else {
            ret -= getFactorModAccAdd(level);
        }
        return ret;
    }

    public float getMTDmgMod(int level){
        float ret = MTDmgBonus;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDmgAdd(level);
        } else {
            ret -= getFactorModDmgAdd(level);
        }
        return ret;
    }

    public float getMTDefenseMod(int level){
        float ret = MTDefenseMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDefAdd(level);
        } else {
            ret -= getFactorModDefAdd(level);
        }
        return ret;
    }

    public float getRawDmgPreventMod(int level){
        return rawDmgPreventMod * getFactorMod(level);
    }

    /**
     * Critical chance uses the damage step of 0.05 per factor.
     */
    public float getCriticalMod(int level){
        float ret = criticalMod;
        if (ret == 0){
            ret = 0;
        } else if (ret > 0){
            ret += getFactorModDmgAdd(level);
        } else {
            ret -= getFactorModDmgAdd(level);
        }
        return ret;
    }

    public float getBaseShieldPts(int level) {
        // Shield points use the damage multiplier: 10 at factor 1 give 20.
        return baseShieldPts * getFactorModDmg(level);
    }

    public float getShieldPtsPerLevel(int level){
        return shieldPtsPerLevel * getFactorMod(level);
    }

    public float getBaseSPDmg(int level){
        return baseSPDmg * getFactorModDmg(level);
    }

    public float getMaxSPDmg(int level){
        return maxSPDmg * getFactorModDmg(level);
    }

    public float getBaseDmg(int level){
        // Flask and acid abilities use the half-rate multiplier: baseDmg 4 at factor 2 gives 12
        // normally and 8 for a flask.
        return !flask && !(armorDamageMultiplier > 0) ? baseDmg * getFactorModDmg(level) : baseDmg * getFactorFlaskDmg(level);
    }

    public float getMaxDmg(int level){
        return !flask && !(armorDamageMultiplier > 0) ? maxDmg * getFactorModDmg(level) : maxDmg * getFactorFlaskDmg(level);
    }

    public float getNightVision(int level){
        return nightVision * getFactorMod(level);
    }

    public float getDiseaseChance(int level){
        return diseaseChance * getFactorMod(level);
    }

    public int getDamageToUnattach(int level){
        // Truncated after scaling: 15 at factor 1 (× 1.15) gives 17.
        return (int) (damageToUnattach * getFactorMod(level));
    }

    public int getDamageToSpitUp(int level){
        return (int) (damageToSpitUp * getFactorMod(level));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNonCombatDuration(int nonCombatDuration) {
        this.nonCombatDuration = nonCombatDuration;
    } // size for AoE damage
 // the damage that will be taken from poison

   /**
    * Package-private. It shares its name with canTargetDeepWater(int), which returns true first
    * when this flag is set.
    */
 // if this is set to true, the ability will be able
                               // to hit a target in deep water

   public void setCooldown(int cooldown)
   {
      this.cooldown = cooldown;
   }

   /**
    * Base hit chance in percent. difficulty comes from the difficulty setting: for the player's
    * side settings above 2 add 5 per step and the rest add 0; for enemies setting 2 keeps 10,
    * lower settings give 10 per step below 2 and higher ones 0. Damaging abilities return
    * difficulty + 40; pure status abilities use their strongest ailment chance instead.
    */
   public float getBaseAccuracy(Boolean isEnemy, int abilityInQueue)
   {
      // The stored setting must be an Integer for this cast.
      int difficultySetting = (Integer)ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
      float difficulty = 10f;
      if (isEnemy == false)
      {
         if (difficultySetting > 2)
            difficulty = (difficultySetting - 2) * 5f;
         else
            difficulty = 0;
      }
      else
      {
         if (difficultySetting <= 2)
         {
            if (difficultySetting < 2)
               difficulty = 10f * (2 - difficultySetting);
         }
         else
            difficulty = 0;
      }

      // status ailments use the strongest ailment modifier as their accuracy
      Boolean statusAilment = doesHealthDamage() == false &&
            !(basePoisonDmg > 0);
      // Health damage or poison means the ability is not a pure status ailment, so it uses the
      // flat 40 plus difficulty.
      if (statusAilment == false)
         return difficulty + 40f;

      // Keeps the largest factored ailment chance. Each raw field is compared with the factored
      // running maximum, and paralysis is skipped for immobilizing abilities. Example: stun 0.3
      // and blind 0.5 at factor 0 give 0.5, returned as 50 + difficulty.
      float cslowMod = slowMod > 0? getSlowMod(abilityInQueue) : 0;
      if (weakMod > cslowMod)
         cslowMod = getWeakMod(abilityInQueue);
      if (stunMod > cslowMod)
         cslowMod = getStunMod(abilityInQueue);
      if (blindMod > cslowMod)
         cslowMod = getBlindMod(abilityInQueue);
      if (panicMod > cslowMod)
         cslowMod = getPanicMod(abilityInQueue);
      if (sleepMod > cslowMod)
         cslowMod = getSleepMod(abilityInQueue);
      if (confuseMod > cslowMod)
         cslowMod = getConfuseMod(abilityInQueue);
      if (charmMod > cslowMod)
         cslowMod = getCharmMod(abilityInQueue);
      if (silentMod > cslowMod)
         cslowMod = getSilentMod(abilityInQueue);
      if (paralyzeMod > cslowMod && immobilize == false)
         cslowMod = getParalyzeMod(abilityInQueue);

      // No ailment chance falls back to 40 + difficulty.
      if (cslowMod != 0)
         return cslowMod * 100 + difficulty;
      return difficulty + 40f;
   }

   /**
    * Returns a semicolon list of animation names for attack index abilityInQueue (1 to 3, or -1
    * for all). Sources in order: the weapon's attack animations when animation is empty and the
    * ability uses weapon damage, then the ability's own list, then Spell_Forward if the character
    * has it, else Cast_Spell. "@" is then replaced, and two-handed weapons cut the list to one
    * name.
    */
   public String getAnimationName(int abilityInQueue, CharacterRenderer activeCharacter, Boolean secondaryWeapon)
   {
      String singleAnimation = "Cast_Spell";

      // Falls back to the secondary weapon when the primary slot is empty.
      Weapon gwfps = activeCharacter.getWeaponForPrimarySlot();
      if (gwfps == null)
         gwfps = activeCharacter.getWeaponForSecondarySlot();
      AttackString animations = new AttackString();
      if (gwfps != null)
         animations = gwfps.getAttackAnimation(activeCharacter.stats.canDualWield(), secondaryWeapon);

      if (animation.equals("") && gwfps != null && weaponDmg)
      {
         // -1 builds all three attacks, each falling back to Spell_Forward, or Cast_Spell when
         // that is missing too; the first attack keeps Cast_Spell in that case.
         if (abilityInQueue == -1)
         {
            // all animations
            if (!animations.firstAttack.equals(""))
               singleAnimation = animations.firstAttack;
            else if (activeCharacter.animations.animationExists("Spell_Forward"))
               singleAnimation = "Spell_Forward";

            if (!animations.secondAttack.equals(""))
               singleAnimation += ";" + animations.secondAttack;
            else if (activeCharacter.animations.animationExists("Spell_Forward"))
               singleAnimation += ";Spell_Forward";
            else
               singleAnimation += ";" + "Cast_Spell";

            if (!animations.thirdAttack.equals(""))
               singleAnimation += ";" + animations.thirdAttack;
            else if (activeCharacter.animations.animationExists("Spell_Forward"))
               singleAnimation += ";Spell_Forward";
            else
               singleAnimation += ";" + "Cast_Spell";
         }
         else
         {
            // A single index returns the weapon animation directly, skipping the "@" and
            // two-handed steps below; any other index is treated as 1.
            switch (abilityInQueue)
            {
            case 1:
               if (animations.firstAttack.equals("") == false)
                  return animations.firstAttack;
               else if (activeCharacter.animations.animationExists("Spell_Forward"))
                  singleAnimation = "Spell_Forward";
               break;
            case 2:
               if (animations.secondAttack.equals("") == false)
                  return animations.secondAttack;
               else if (activeCharacter.animations.animationExists("Spell_Forward"))
                  singleAnimation = "Spell_Forward";
               break;
            case 3:
               if (animations.thirdAttack.equals("") == false)
                  return animations.thirdAttack;
               else if (activeCharacter.animations.animationExists("Spell_Forward"))
                  singleAnimation = "Spell_Forward";
               break;
            default:
               if (animations.firstAttack.equals("") == false)
                  return animations.firstAttack;
               else if (activeCharacter.animations.animationExists("Spell_Forward"))
                  singleAnimation = "Spell_Forward";
               break;
            }
         }
      }
      else if (animation.equals("") == false)
      {
         // animation (based on attack index)
         Boolean weaponSwap = animation.contains("_Offhand");
         Log.i("Ability", "wpnswap => " + String.valueOf(weaponSwap)  + " (animation=" + animation +
                  ", gwfp is null=" + (activeCharacter.getWeaponForPrimarySlot() == null) + ")");

         // "_flip" markers are stripped here; getAnimationFlip reads them separately.
         String[] animationSet = animation.replace("_flip", "").split(";");

         // An index past the end of the list returns an empty name.
         if (animationSet.length > abilityInQueue - 1)
         {
            // Attack 3 and later plays every entry from the third one onward, and -1 plays every
            // entry, joined by ";".
            if (abilityInQueue >= 3 || abilityInQueue == -1)
            {
               singleAnimation = "";
               // -1 starts from the first entry and index 3 and above from the third, joining
               // every remaining entry.
               for (int n = (abilityInQueue == -1) ? 0 : 2; n < animationSet.length; n++)
               {
                  if (!singleAnimation.equals(""))
                     singleAnimation += ";";
                  singleAnimation += replaceRandomizer(animationSet[n]);
                  if (weaponSwap)
                  {
                     if (activeCharacter.getWeaponForPrimarySlot() == null)
                        singleAnimation = singleAnimation.replace("_Offhand", "");
                     else
                     {
                        if (activeCharacter.getWeaponForSecondarySlot() != null && activeCharacter.getShield() == null)
                        {
                           // they are dual wielding, remove "_offhand"
                           singleAnimation = singleAnimation.replace("_Offhand", "");
                        }
                     }
                     // Inserts "_flip" before each ";" separator for flipped characters.
                     if (activeCharacter.isFlipped())
                        singleAnimation = singleAnimation.replace(";", "_flip;");
                  }
               }
            }
            else
            {
               // Indexes 1 and 2 take that single entry; the index must not be 0 on this path.
               singleAnimation = replaceRandomizer(animationSet[abilityInQueue - 1]);
               if (weaponSwap)
               {
                  if (activeCharacter.getWeaponForPrimarySlot() == null)
                     singleAnimation = singleAnimation.replace("_Offhand", "");
                  else
                  {
                     if (activeCharacter.getWeaponForSecondarySlot() != null && activeCharacter.getShield() == null)
                     {
                        // they are dual wielding, remove "_offhand"
                        singleAnimation = singleAnimation.replace("_Offhand", "");
                     }
                  }
                  if (activeCharacter.isFlipped())
                     singleAnimation = singleAnimation.replace(";", "_flip;");
               }
            }
         }
         else
            return "";
      }
      else if (activeCharacter.animations.animationExists("Spell_Forward"))
         singleAnimation = "Spell_Forward";

      // "@" becomes the weapon's attack string, which depends on dual wielding, or plain "Attack"
      // with no weapon.
      if (gwfps != null)
         singleAnimation = singleAnimation.replace("@", gwfps.getAttackString(activeCharacter.isDualWielding()));
      else
         singleAnimation = singleAnimation.replace("@", "Attack");

      if (gwfps != null)
      {
         // A two-handed grip keeps only the first name and returns its "_2H_Grip" variant when the
         // character has it.
         if (gwfps.usesTwoHandedGrip() == true)
         {
            // only the first animation is kept for two-handed weapons
            String[] animationSet = singleAnimation.split(";");
            if (animationSet.length > 0)
            {
               String animationTemp = animationSet[0];
               if (animationTemp.contains("2H_Grip") == false)
               {
                  String animationAlt2 = animationTemp + "_2H_Grip";
                  if (activeCharacter.animations.animationExists(animationAlt2))
                  {
                     return "" + animationAlt2;
                  }
               }
               return "" + animationTemp;
            }
         }
         else if (gwfps.usesTwoHandedAnimations() == true)
         {
            // Two-handed animations likewise keep the first name, preferring a "_2H" variant when
            // it exists; names already containing "2H" are kept as they are.
            String[] animationSet = singleAnimation.split(";");
            if (animationSet.length > 0)
            {
               String animationTemp = animationSet[0];
               if (animationTemp.contains("2H") == false)
               {
                  String animationAlt2 = animationTemp + "_2H";
                  if (activeCharacter.animations.animationExists(animationAlt2))
                     singleAnimation = "" + animationAlt2;
                  else
                     singleAnimation = "" + animationTemp;
               }
               else
                  singleAnimation = "" + animationTemp;
            }
         }

      }

      return singleAnimation;
   }

   /**
    * Helpful support or defense abilities marked badForEnemies make an allied target replay the
    * ability's own animation. Otherwise the defender list is filtered to animations the target
    * has, with "_flip" added when the target is flipped and a flipped version exists.
    */
   public String getDefenderAnimation(int abilityIndex, CharacterRenderer activeCharacterRenderer, CharacterRenderer target)
   {
      if (this.badForEnemies == true &&
            target.isMyAlly(activeCharacterRenderer) &&
            (support || defense)) // is a good thing for the group
         return getAnimationName(abilityIndex, target, false);
      String defenderAnims = "";
      if (defenderAnimation.equals("") == false)
      {
         Log.i("Ability", "ability.defenderAnimaion=" + defenderAnimation);
         String[] allDefenderAnims = defenderAnimation.split(";");
         for (String s : allDefenderAnims)
         {
            if (target.animations.animationExists(s))
            {
               if (!defenderAnims.equals(""))
                  defenderAnims += ";";
               defenderAnims += s;
               if (target.isFlipped() && target.animations.animationExists(s + "_flip"))
                  defenderAnims += "_flip";
            }
            else
               Log.i("Ability", "   animation " + s + " doesn't exist!");
         }
         Log.i("Ability", "Adding defender animations to " + target.stats.getCharacterName() + ": " + defenderAnims);
      }
      return defenderAnims;
   }

   /**
    * Replaces a "{R<n>}" token with a random number from 0 to n inclusive, where 0 removes the
    * token: "Hit{R2}" becomes "Hit", "Hit1" or "Hit2". A token at the very start is left alone
    * because the index must be above 0, and the first "}" in the name closes it.
    */
   public String replaceRandomizer(String inputAnimName)
   {
      String newAnimName = inputAnimName;
      if (newAnimName.contains("{R"))
      {
         int i = newAnimName.indexOf("{R");
         int i1 = newAnimName.indexOf("}");
         if (i > 0 && i1 > 0)
         {
            String s = newAnimName.substring(i + 2, i1);
            Log.i("Ability", "i=" + i + " i1=" + i1 + " s=" + s);
            int randomId = MathUtils.random(Integer.valueOf(s));
            if (randomId == 0)
            {
               newAnimName = newAnimName.replace("{R" + s + "}", "");
            }
            else
            {
               newAnimName = newAnimName.replace("{R" + s + "}", randomId + "");
            }
            Log.i("Ability", "newAnimName=" + newAnimName);
         }
      }
      return newAnimName;
   }

   /**
    * Tells whether the chosen attack animation carries "_flip", choosing the source as
    * getAnimationName does; an index other than 1 to 3 reads the first weapon animation, and an
    * index past the ability's list gives false.
    */
   public Boolean getAnimationFlip(int attackIndex, CharacterRenderer activeRenderer, Boolean offhandAttack)
   {
      Weapon gwfps = activeRenderer.getWeaponForPrimarySlot();
      if (gwfps == null)
         gwfps = activeRenderer.getWeaponForSecondarySlot();

      if (animation.equals("") && gwfps != null && weaponDmg)
      {
         AttackString animations = gwfps.getAttackAnimation(activeRenderer.stats.canDualWield(), offhandAttack);
         switch (attackIndex)
         {
         case 1:
            return animations.firstAttack.contains("_flip");
         case 2:
            return animations.secondAttack.contains("_flip");
         case 3:
            return animations.thirdAttack.contains("_flip");
         }
         return animations.firstAttack.contains("_flip");
      }
      else
      {
         if (animation.equals(""))
            return false;
         // animation

         String[] animationSet = animation.split(";");
         if (animationSet.length > attackIndex - 1)
         {
            return (animationSet[attackIndex - 1]).contains("_flip");
         }
         else
            return false;
      }
   }

   /**
    * Selects end animations by attack result: [O] entries only after HIT or CRITICAL, [M] entries
    * only after MISS, untagged entries always, and the tags stay in the returned names. Index 3
    * and above join all matching entries from the third onward. Two-handed weapons then prefer a
    * "_2H_Grip" or "_2H" variant if the character has it.
    */
   public String getEndAnimationName(int abilityIndex, CharacterRenderer activeRenderer, CharacterRenderer.meleeResults result)
   {
      if (endAnimation.equals(""))
         return "";

      Weapon rhand = activeRenderer.getWeaponForPrimarySlot();
      if (rhand == null)
         rhand = activeRenderer.getWeaponForSecondarySlot();

      Boolean success = result == CharacterRenderer.meleeResults.HIT || result == CharacterRenderer.meleeResults.CRITICAL;
      Boolean fail    = result == CharacterRenderer.meleeResults.MISS;

      String animation = endAnimation.replace("_flip", "");
      String response = "";
      String[] animationSet = animation.split(";");
      if (animationSet.length > abilityIndex - 1)
      {
         if (abilityIndex >= 3)
         {
            response = "";
            for (int n = 2; n < animationSet.length; n++)
            {
               // need to determine if this is correct animation
               if (animationSet[n].startsWith("[O]"))
               {
                  if (success)
                  {
                     if (!response.equals(""))
                        response += ";";
                     response += animationSet[n];
                  }
               }
               else if (animationSet[n].startsWith("[M]"))
               {
                  if (fail)
                  {
                     if (!response.equals(""))
                        response += ";";
                     response += animationSet[n];
                  }
               }
               else
               {
                  if (!response.equals(""))
                     response += ";";
                  response += animationSet[n];
               }
            }
         }
         else
         {
            if ((animationSet[abilityIndex - 1]).startsWith("[O]"))
            {
               if (success)
                  response = animationSet[abilityIndex - 1];
            }
            else if ((animationSet[abilityIndex - 1]).startsWith("[M]"))
            {
               if (fail)
                  response = animationSet[abilityIndex - 1];
            }
            else
               response = animationSet[abilityIndex - 1];
         }
      }

      if (rhand != null)
      {
         if (rhand.usesTwoHandedGrip() == true)
         {
            if (response.contains("2H_Grip") == false)
            {
               String responseAlt = response + "_2H_Grip";
               if (activeRenderer.animations.animationExists(responseAlt))
                  response = responseAlt;
            }
         }
         else if (rhand.usesTwoHandedAnimations() == true)
         {
            if (response.contains("2H") == false)
            {
               String responseAlt = response + "_2H";
               if (activeRenderer.animations.animationExists(responseAlt))
                  response = responseAlt;
            }
         }
      }
      return response;
   }

   /**
    * Flip check for a single end animation, with the same [O]/[M] result filter; a filtered-out or
    * missing entry gives false.
    */
   public Boolean getEndAnimationFlip(int abilityIndex, CharacterRenderer activeRenderer, CharacterRenderer.meleeResults result)
   {
      if (endAnimation.equals(""))
         return false;

      if (activeRenderer.getWeaponForPrimarySlot() == null)
         activeRenderer.getWeaponForSecondarySlot();

      Boolean success = result == CharacterRenderer.meleeResults.HIT || result == CharacterRenderer.meleeResults.CRITICAL;
      Boolean fail    = result == CharacterRenderer.meleeResults.MISS;

      String[] animationSet = endAnimation.split(";");
      if (animationSet.length > abilityIndex - 1)
      {
         // need to determine if this is correct animation
         if (animationSet[abilityIndex - 1].startsWith("[O]"))
         {
            if (success)
            {
               return animationSet[abilityIndex - 1].contains("_flip");
            }
         }
         else if (animationSet[abilityIndex - 1].startsWith("[M]"))
         {
            if (fail)
            {
               return animationSet[abilityIndex - 1].contains("_flip");
            }
         }
         else
            return animationSet[abilityIndex - 1].contains("_flip");
      }
      return false;
   }

   /**
    * Resolves the sound name through the library under this ability's "sounds/spell/" folder.
    */
   private String formatSound(String sound)
   {
      return ScreenManager.getInstance().getLibrary().formatSound(sound, filePath + "sounds/spell/");
   }

   /**
    * Sounds with a voice or gender placeholder report that their pitch should be adjusted.
    */
   public Boolean projectileAdjustPitch()
   {
      return this.projectileSound.contains("$") || this.projectileSound.contains("[G]");
   }

   /**
    * Fills placeholders: "$" becomes a grunt and "&" a shove for the player or with no owner, and
    * a random voice sound of the owner otherwise; "[G]" then becomes the owner's gender in lower
    * case, or male/female from isFemale without an owner. Example: "$_attack" for a male player
    * becomes "male_grunt_attack".
    */
   public String getProjectileSound(CharacterRenderer ownerCharacter, Boolean isFemale)
   {
      String effect = projectileSound;

      if (effect.contains("$"))
      {
         if (ownerCharacter == null)
            effect = effect.replace("$", "[G]_grunt");
         else
         {
            if (ownerCharacter.isPlayerControlled())
               effect = effect.replace("$", "[G]_grunt");
            else
            {
               String replacement = ownerCharacter.getRandomVoiceSound();

               effect = effect.replace("$", replacement);
            }
         }
      }

      if (effect.contains("&"))
      {
         if (ownerCharacter == null)
            effect = effect.replace("&", "[G]_shove");
         else
         {
            if (ownerCharacter.isPlayerControlled())
               effect = effect.replace("&", "[G]_shove");
            else
            {
               String replacement = ownerCharacter.getRandomVoiceSound();

               effect = effect.replace("&", replacement);
            }
         }
      }

      String sound;

      if (ownerCharacter == null)
      {
         if (isFemale)
            sound = formatSound(effect.replace("[G]", "female"));
         else 
            sound = formatSound(effect.replace("[G]", "male"));
      }
      else
         sound = formatSound(effect.replace("[G]", ownerCharacter.stats.gender.toLowerCase()));
      Log.i("Ability", "getProjectileSound()=" + sound + " (raw=" + projectileSound + ")");
      return sound;
   }

   public String getProjectileSound(CharacterRenderer ownerCharacter)
   {
      return getProjectileSound(ownerCharacter, false);
   }

   /**
    * The argument replaces [G], lower-cased.
    */
   public String getEffectSound(String ownerCharacter)
   {
      return formatSound(effectSound.replace("[G]", ownerCharacter.toLowerCase()));
   }

   public Boolean effectAdjustPitch()
   {
      return this.effectSound.contains("$") || this.effectSound.contains("[G]");
   }

   public String getEffectSound()
   {
      return formatSound(effectSound);
   }

   /**
    * Swaps blood effects for RED_BURST. The numbered names are replaced first so "BLOOD_SPLATTER"
    * does not leave a stray digit behind.
    */
   public String getEffect(Boolean disableBlood)
   {
      if (disableBlood == true)
      {
         return effect.replace("BLOOD_SPLATTER2", "RED_BURST").replace("BLOOD_SPLATTER1", "RED_BURST")
               .replace("BLOOD_SPLATTER", "RED_BURST").replace("BLOOD_EXPLODE", "RED_BURST");
      }
      else
         return effect;
   }

   /**
    * True for non-magic abilities, and for "water_walk" while the character stands on deep water.
    */
   public Boolean cannotDispell( GridSelectionStack gameState, CharacterRenderer cr)
   {
      if (this.magic == false)
         return true;
      else if (special.equals("water_walk") &&  gameState.isCellDeepWater( (int) cr.getGridX(), (int) cr.getGridY()) )
         return true;
      return false;
   }

   /**
    * Melee flag, or a melee-type required weapon; requires is compared whole with equals.
    */
   public Boolean meleeOrientedAbility()
   {
      if (this.melee == true)
         return true;

      if (requires.equals("shield") || requires.equals("2H-melee") || requires.equals("1H-melee") ||
            requires.equals("2H-hammer") || requires.equals("1H-hammer") || requires.equals("blunt melee")
            || requires.equals("melee") || requires.equals("axe") || requires.equals("blade") || requires.equals("dagger"))
         return true;
      return false;
   }

   public Boolean oneHandedMeleeOrientedAbility()
   {
      if (requires.equals("shield") || requires.equals("1H-melee") || requires.equals("1H-hammer") || requires.equals("dagger"))
         return true;
      return false;
   }

   public Boolean shieldOrientedAbility()
   {
      if (requires.equals("shield"))
         return true;
      return false;
   }

   public Boolean bladeOrientedAbility()
   {
      if (requires.equals("blade"))
         return true;
      return false;
   }

   public Boolean crossbowOrientedAbility()
   {
      if (requires.equals("crossbow"))
         return true;
      return false;
   }

   public Boolean twoHandedMeleeOrientedAbility()
   {
      if (requires.equals("2H-melee") || requires.equals("2H-hammer"))
         return true;
      return false;
   }

   /**
    * Ranged flag, or a ranged required weapon.
    */
   public Boolean rangedOrientedAbility()
   {
      if (this.ranged == true)
         return true;

      if (requires.equals("slingshot") || requires.equals("ranged") || requires.equals("crossbow") ||
            requires.equals("bow"))
         return true;
      return false;
   }

   /**
    * The explicit flag wins; flask, static-in-place and moving abilities are refused; otherwise
    * ranged, a positive range or an area allow it.
    */
   public Boolean canTargetDeepWater(int range)
   {
      if (this.canTargetDeepWater == true)
         return true;
      if (this.flask == true)
         return false;
      if (this.staticInPlace == true)
         return false;
      if (this.moves == true)
         return false;
      if (this.ranged == true || baseRange > 0 || areaOfEffect > 0)
         return true;
      return false;
   }

   public String getTriggeredSound()
   {
      return formatSound(triggeredSound);
   }

   /**
    * Tests condition.
    */
   public Boolean checkCondition(CharacterRenderer caster, CharacterRenderer target, GridSelectionStack gameState, ActiveEffectsList ael, ObjectList obl)
   {
      return checkCondition(caster, target, gameState, ael, obl, false);
   }

   /**
    * Tests priorityCondition with the same rules.
    */
   public Boolean checkPriorityCondition(CharacterRenderer caster, CharacterRenderer target, GridSelectionStack gameState, ActiveEffectsList ael, ObjectList obl)
   {
      return checkCondition(caster, target, gameState, ael, obl, true);
   }

    /**
     * Evaluates use conditions for performer against originalTarget. Follow-up rules and the
     * summon cap come first; then each ";"-separated test is split into stat name, operator and
     * value, the stat is looked up and compared, and the first failed test returns false.
     * limitGround is checked last. All tests must pass for true.
     */
    private Boolean checkCondition(final CharacterRenderer performer, final CharacterRenderer originalTarget, final GridSelectionStack iGridStack, ActiveEffectsList activeEffects, ObjectList objectList, Boolean usePriority)
    {
        CharacterRenderer target = performer;

        if(usePriority) { Log.i("Ability", "checking PRIOIRITY conditions to use " + name + " (" + this.priorityCondition + ")"); }
        else { Log.i("Ability", "checking conditions to use " + name + " (" + this.condition + ")"); }

        // Factor of this ability for the performer, used for the summon cap.
        int abilityLevel = performer.stats.getAbilityFactor(UID);

        // Follow-up rules apply only while the performer has a recorded attacker; with none,
        // followsMiss, followsMelee and followsAttack pass but followsHit fails.
        if(followsMiss && performer.lastMeleeResult!= CharacterRenderer.meleeResults.MISS && performer.getAttacker()!=null)
        {
            return false;
        }
        if(followsHit && ( performer.lastMeleeResult== CharacterRenderer.meleeResults.MISS || performer.getAttacker()==null ))
        {
            return false;
        }
        if(followsMelee && !performer.lastAttackWasMelee && performer.getAttacker()!=null)
        {
            return false;
        }

        if(followsAttack && performer.stats.wasPreviouslyAttacked==false && performer.getAttacker()!=null)
        {
            return false;
        }

        //the value found for a condition; an unrecognised stat name keeps the previous value
        float actualValue = 0;
        // Summon cap: 1 by default, 3 for humans, or maxSummons when it is not -1, times 1 +
        // factor and truncated, so a human at factor 1 may hold 6. Reaching the cap refuses use
        // before any condition is read.
        if(!summon.equals(""))
        {
            Log.i("Ability", "ability would summon " + summon);
            actualValue = ScreenManager.getInstance().getCharacterList().getNumberOfSummons(performer);
            int defaultMax = 1;
            if(performer.stats.beingType== Monster.monsterTypes.HUMAN){ defaultMax=3; }
            if(performer.stats.maxSummons!=-1)
            {
                defaultMax = performer.stats.maxSummons;
            }
            int factoredMax = (int)  (defaultMax * getFactorModSummonsLevel(abilityLevel));
            defaultMax = factoredMax;
            Log.i("Ability", "number of existing summons=" + actualValue + " out of " + defaultMax);
            if(actualValue>=defaultMax)
            {
                return false;
            }
        }
        String[] conditions = null;
        // An empty condition string passes, but only after the follow-up and summon checks above.
        if(usePriority)
        {
            if(priorityCondition.equals(""))
            {
                return true;
            }
            conditions = priorityCondition.split(";");
        }
        else
        {
            if(condition.equals(""))
            {
                return true;
            }
            conditions = condition.split(";");
        }
        // operator and opPos live outside the loop, so a test with no operator character reuses
        // the previous test's operator.
        String operator = "";
        int opPos = 0;
        int operatorEqualOffset = 1;

        for(int i=0;i<conditions.length;i++)
        {
            String cond = conditions[i];
            // [S], or a missing target, makes the test read the performer.
            if(cond.startsWith("[S]") || originalTarget==null)  { target=performer; }
            else                                                { target=originalTarget; }

            Weapon tempWeapon = target.getWeaponForPrimarySlot();
            if(tempWeapon==null)
            {
                tempWeapon = target.getWeaponForSecondarySlot();
            }
            // aoe is the reach used by the in-range counts: the ability range, 1 for SWEEP, or the
            // raw area for AOE.
            int aoe = performer.getAbilityRange(this, tempWeapon, target.stats.isCountering());
            if(targetingType== Ability.targetingTypes.SWEEP){  aoe=1; }
            if(targetingType== Ability.targetingTypes.AOE)
            {
                aoe = performer.stats.getAbilityAOERaw(this);
            }


            // The tags may appear anywhere and are removed before parsing.
            cond = cond.replace("[S]", "");
            cond = cond.replace("[T]", "");
            operatorEqualOffset = 1;
            //find the operator; a later match overrides an earlier one
            int idx = cond.indexOf("=");
            // An "=" directly after ">" or "<" makes ">=" or "<=" with a two-character offset.
            // Example: "hp<=50%" gives stat "hp", operator "<=" and value "50%". Operators at
            // position 0 are not detected.
            if(idx > 0)
            {
                operator = "=";
                opPos = idx;
            }
            idx = cond.indexOf(">");
            if(idx > 0)
            {
                int idx2 = cond.indexOf("=");
                if(idx2==idx+1){ operator=">="; operatorEqualOffset=2; opPos=idx; }
                else{ operator=">"; opPos=idx; }
            }
            idx = cond.indexOf("<");
            if(idx > 0)
            {
                int idx2 = cond.indexOf("=");
                if(idx2==idx+1){ operator="<="; operatorEqualOffset=2; opPos=idx; }
                else {opPos = idx; operator = "<";}
            }
            // Not-equal is written name!value; the value starts one character after "!", so
            // "dead!1" compares dead with 1.
            int operatorBang = cond.indexOf("!");
            if(operatorBang > 0)
            {
                operator = "!";
            }
            else
            {
                operatorBang = opPos;
            }
            String statName = cond.substring(0, operatorBang);
            statName = statName.toLowerCase();
            String val = cond.substring(operatorBang+operatorEqualOffset);
            String originalVal = val;

            float value = 0;
            // A percent value becomes a fraction: "50%" gives 0.5, and the stat lookups then use
            // their percent getters.
            if(val.contains("%")) {
                value = Float.valueOf(val.replace("%", ""));
                value = value / 100;
            }
            else
            {
                // Some value keywords count the battlefield instead of giving a number; any other
                // value must parse as a float.
                if(val.toLowerCase().equals("aoe")) {
                    value = performer.stats.getAbilityAOERaw(this);
                }
                else if(val.toLowerCase().equals("numalliesinrange"))
                {
                    //number of allies within range of the performer
                    Log.i("Ability", "range is " + aoe);
                    // Counts living in-combat allies within Manhattan distance aoe of the
                    // performer.
                    for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                    {
                        CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                        if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                        {
                            int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                            Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                            if(dist <= aoe)
                            {
                                value++;
                            }
                        }
                    }
                }
                else if(val.toLowerCase().equals("numenemiesinrange"))
                {
                    Log.i("Ability", "range is " + aoe);
                    for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                    {
                        CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                        if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                        {
                            int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                            if(dist <= aoe)
                            {
                                value++;
                            }
                        }
                    }
                }
                else if(val.toLowerCase().equals("numcharmedenemies"))
                {
                    // Counts every charmed, living, in-combat enemy, whatever the distance.
                    for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                    {
                        CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                        if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                        {
                            int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                            if(other.stats.isCharmed())
                            {
                                value++;
                            }
                        }
                    }
                }
                else if(val.toLowerCase().equals("percentenemiesinrange"))
                {
                    Log.i("Ability", "range is " + aoe);
                    // Percent of living enemies within aoe, from 0 to 100, so the test is written
                    // without "%": 2 of 4 enemies gives 50.
                    float numTotalEnemies = 0;
                    float numEnemiesInRange = 0;
                    for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                    {
                        CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                        if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                        {
                            numTotalEnemies++;
                            int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                            if(dist <= aoe)
                            {
                                numEnemiesInRange++;
                            }
                        }
                    }

                    value = 0;
                    if(numTotalEnemies>0)
                    {
                        value = (numEnemiesInRange/numTotalEnemies)*100.0f;
                    }
                }
                else if(val.toLowerCase().equals("maxhp"))
                {
                    // Max health or the health limit of the checked character, rounded to one
                    // decimal.
                    value = round(target.stats.maxHealth, 1);
                }
                else if(val.toLowerCase().equals("hplimit"))
                {
                    value = round(target.stats.limitHealth, 1);
                }
                else
                {
                    value = Float.valueOf(val);
                }
            }
            //stats of the checked character
            if(target!=null)
            {
                // With a percent value the percent getter is used, otherwise the raw number.
                if (statName.equals("sta"))
                {
                    if (originalVal.contains("%")) {
                        //percentage value
                        actualValue = target.stats.getStaminaPercent();
                    } else {
                        //raw number
                        actualValue = target.stats.stamina;
                    }
                }
                else if (statName.equals("hp"))
                {
                    if (originalVal.contains("%")) {
                        //percentage value
                        actualValue = target.stats.getHealthPercent();
                    } else {
                        //raw number
                        actualValue = target.stats.health;
                    }
                }
                else if(statName.equals("stahp"))
                {
                    // "<" and "<=" tests read the lower of health and stamina percent, others the
                    // higher; raw or percent form follows the value. Example: health 30% and
                    // stamina 60% with "stahp<40%" reads 0.3 and passes.
                    if (operator.contains("<"))
                    {
                        if(target.stats.getHealthPercent() < target.stats.getStaminaPercent())
                        {
                            if (originalVal.contains("%")) { actualValue = target.stats.getHealthPercent(); }
                            else { actualValue = target.stats.health; }
                        }
                        else
                        {
                            if (originalVal.contains("%")) { actualValue = target.stats.getStaminaPercent(); }
                            else { actualValue = target.stats.stamina; }
                        }
                    }
                    else
                    {
                        if(target.stats.getHealthPercent() > target.stats.getStaminaPercent())
                        {
                            if (originalVal.contains("%")) { actualValue = target.stats.getHealthPercent(); }
                            else { actualValue = target.stats.health; }
                        }
                        else
                        {
                            if (originalVal.contains("%")) { actualValue = target.stats.getStaminaPercent(); }
                            else { actualValue = target.stats.stamina; }
                        }
                    }
                }
                else if(statName.equals("deathimmunity"))
                {
                    // Yes/no stats become 1 or 0, so they are compared with "=1" or "=0".
                    actualValue = target.stats.deathImmunity ? 1 : 0;
                }
                else if(statName.equals("bound"))
                {
                    actualValue = target.stats.isBound() ? 1 : 0;
                }
                else if(statName.equals("specialcounter"))
                {
                    actualValue = target.stats.specialCounter;
                }
                else if(statName.equals("meleeattack"))
                {
                    actualValue = target.lastAttackWasMelee ? 1 : 0;
                }
                else if(statName.equals("rusteater"))
                {
                    actualValue = target.monsterLibraryId.equals("MC033") ? 1 : 0;
                }
                else if(statName.equals("goat"))
                {
                    actualValue = target.monsterLibraryId.equals("MX002") ? 1 : 0;
                }
                else if(statName.equals("orc"))
                {
                    actualValue = (target.monsterLibraryId.equals("M0052") || target.monsterLibraryId.equals("M0053")) ? 1 : 0;
                }
                else if(statName.equals("canmove"))
                {
                    actualValue = target.stats.canMove() ? 1 : 0;
                }
                else if(statName.equals("moveptsleft"))
                {
                    actualValue = target.stats.getMovePtsLeft();
                }
                else if(statName.equals("moveboosted"))
                {
                    actualValue = target.stats.tempMovePtsMod > 0 ? 1 : 0;
                }
                else if(statName.equals("immobile"))
                {
                    actualValue = target.stats.isImmobile() ? 1 : 0;
                }
                else if(statName.equals("levitate"))
                {
                    actualValue = target.stats.isLevitating() ? 1 : 0;
                }
                else if(statName.equals("waterwalk"))
                {
                    actualValue = target.stats.isWaterWalking() ? 1 : 0;
                }
                else if(statName.equals("invisible"))
                {
                    actualValue = target.stats.isInvisible() ? 1 : 0;
                }
                else if(statName.equals("underground"))
                {
                    actualValue = target.stats.isUnderground() ? 1 : 0;
                }
                else if(statName.equals("dead"))
                {
                    actualValue = target.stats.isDead() ? 1 : 0;
                }
                else if(statName.equals("moved"))
                {
                    actualValue = target.stats.movePts > 0 ? 1 : 0;
                }
                else if(statName.equals("invulnerable"))
                {
                    actualValue = target.stats.isInvulnerable() ? 1 : 0;
                }
                else if(statName.equals("suprising"))
                {
                    actualValue = target.stats.supriseBonus() ? 1 : 0;
                }
                else if(statName.equals("cantattack"))
                {
                    actualValue = target.stats.cantAttackStatus;
                }
                else if(statName.equals("numattacksleft"))
                {
                    actualValue = target.stats.numAttacksLeft;
                }
                else if(statName.equals("accuracystatus"))
                {
                    actualValue = target.stats.accuracyStatus;
                }
                else if(statName.equals("flying"))
                {
                    // Winged flight or any levitation counts as flying.
                    actualValue = (target.wingedFlying || target.stats.levitateStatus >0) ? 1 : 0;
                }
                else if(statName.equals("cursed"))
                {
                    actualValue = target.stats.isCursed() ? 1 : 0;
                }
                else if(statName.equals("confused"))
                {
                    actualValue = target.stats.isConfused() ? 1 : 0;
                }
                else if(statName.equals("marked"))
                {
                    actualValue = target.stats.isMarked() ? 1 : 0;
                }
                else if(statName.equals("panic"))
                {
                    actualValue = target.stats.isPanicked() ? 1 : 0;
                }
                else if(statName.equals("noblood"))
                {
                    actualValue = target.stats.noBlood ? 1 : 0;
                }
                else if(statName.equals("exhausted"))
                {
                    actualValue = target.stats.isExhausted() ? 1 : 0;
                }
                else if(statName.equals("panicked"))
                {
                    actualValue = target.stats.isPanicked() ? 1 : 0;
                }
                else if(statName.equals("sleeping"))
                {
                    actualValue = target.stats.isSleeping() ? 1 : 0;
                }
                else if(statName.equals("slow"))
                {
                    actualValue = target.stats.isSlowed() ? 1 : 0;
                }
                else if(statName.equals("stunned"))
                {
                    actualValue = target.stats.isStunned() ? 1 : 0;
                }
                else if(statName.equals("weak"))
                {
                    actualValue = target.stats.isWeak() ? 1 : 0;
                }
                else if(statName.equals("isblurred"))
                {
                    actualValue = target.stats.isBlurred() ? 1 : 0;
                }
                else if(statName.equals("nummirrors"))
                {
                    actualValue = target.stats.numMirrors();
                }
                else if(statName.equals("inwater"))
                {
                    actualValue = target.inWater ? 1 : 0;
                }
                else if(statName.equals("blind"))
                {
                    actualValue = target.stats.isBlind() ? 1 : 0;
                }
                else if(statName.equals("paladin"))
                {
                    actualValue = target.stats.classType== CharacterStats.classTypes.PALADIN ? 1 : 0;
                }
                else if(statName.equals("monster"))
                {
                    actualValue = target.stats.classType== CharacterStats.classTypes.MONSTER ? 1 : 0;
                }
                else if(statName.equals("washit"))
                {
                    actualValue = target.stats.wasHit ? 1 : 0;
                }
                else if(statName.equals("poisonresist"))
                {
                    actualValue = target.stats.getPoisonResist();
                }
                else if(statName.equals("physicalresist"))
                {
                    actualValue = target.stats.getPhysicalResist();
                }
                else if(statName.equals("poisoned"))
                {
                    actualValue = target.stats.poisonStatus > 0 ? 1 : 0;
                }
                else if(statName.equals("tookfiredamage"))
                {
                    actualValue = target.stats.tookFireDamage ? 1 : 0;
                }
                else if(statName.equals("tookicedamage"))
                {
                    actualValue = target.stats.tookIceDamage ? 1 : 0;
                }
                else if(statName.equals("tookshockdamage"))
                {
                    actualValue = target.stats.tookShockDamage ? 1 : 0;
                }
                else if(statName.equals("panicresist"))
                {
                    actualValue = target.stats.getPanicResist();
                }
                else if(statName.equals("fireresist"))
                {
                    actualValue = target.stats.getFireResist();
                }
                else if(statName.equals("undead"))
                {
                    actualValue = target.stats.beingType== Monster.monsterTypes.UNDEAD ? 1 : 0;
                }
                else if(statName.equals("angelic"))
                {
                    actualValue = target.stats.beingType== Monster.monsterTypes.ANGELIC ? 1 : 0;
                }
                else if(statName.equals("non-human"))
                {
                    actualValue = target.stats.beingType != Monster.monsterTypes.HUMAN ? 1 : 0;
                }
                else if(statName.equals("spellcaster"))
                {
                    actualValue = target.stats.isSpellCaster() ? 1 : 0;
                }
                else if(statName.equals("charmed"))
                {
                    actualValue = target.stats.isCharmed() ? 1 : 0;
                }
                else if(statName.equals("frozen"))
                {
                    actualValue = target.stats.isFrozen() ? 1 : 0;
                }
                else if(statName.equals("paralyzed"))
                {
                    actualValue = target.stats.isParalyzed() ? 1 : 0;
                }
                else if(statName.equals("displaced"))
                {
                    actualValue = target.stats.isDisplacing() ? 1 : 0;
                }
                else if(statName.equals("isbig"))
                {
                    actualValue = target.stats.isBig() ? 1 : 0;
                }
                else if(statName.equals("counter"))
                {
                    actualValue = target.stats.isCountering() ? 1 : 0;
                }
                else if(statName.equals("down"))
                {
                    actualValue = target.stats.isDown() ? 1 : 0;
                }
                else if(statName.equals("lightlevel"))
                {
                    // Light level at the checked character's cell; "lighting" reads the same
                    // value.
                    actualValue = ScreenManager.getInstance().getLibrary().getRenderer().getLightingInSpot((int)target.getGridX(), (int)target.getGridY() );
                }
                else if(statName.equals("ally"))
                {
                    actualValue = !target.isMyEnemy(performer) ? 1 : 0;
                }
                else if(statName.equals("enemy"))
                {
                    actualValue = target.isMyEnemy(performer) ? 1 : 0;
                }
                else if(statName.equals("lighting"))
                {
                    actualValue = ScreenManager.getInstance().getLibrary().getRenderer().getLightingInSpot( (int)target.getGridX(), (int)target.getGridY() );
                }
                else if(statName.equals("staticfx"))
                {
                    // With no effects list the grid-effect tests read 0.
                    if(activeEffects==null){ actualValue=0; }
                    else
                    {
                        actualValue = activeEffects.checkGridForEffect( (int)target.getGridX(), (int)target.getGridY() ) != null ? 1 : 0;
                    }
                }
                else if(statName.equals("movingfx"))
                {
                    if(activeEffects==null){ actualValue=0; }
                    else
                    {
                        actualValue = activeEffects.checkCharacterForMovingEffect(target) != null ? 1 : 0;
                    }
                }
                else if(statName.equals("negativestaticfx"))
                {
                    if(activeEffects==null){ actualValue=0; }
                    else
                    {
                        actualValue = activeEffects.checkGridForNegativeEffect(performer, (int)target.getGridX(), (int)target.getGridY(), false ) == null ? 0 : 1;
                    }
                }
                else if(statName.equals("gridislava"))
                {
                    actualValue = iGridStack.isCellLava((int)target.getGridX(), (int)target.getGridY()) ? 1 : 0;
                }
                else if(statName.equals("gridiswater"))
                {
                    // Water cells count, and so does a cell whose grid effect deals water damage.
                    actualValue = iGridStack.isCellWater((int)target.getGridX(), (int)target.getGridY()) ? 1 : 0;

                    if(activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY())!=null &&
                            activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY()).ability != null &&
                            activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY()).ability.baseWaterDmg > 0)
                    {
                        actualValue=1;
                    }
                }
                else if(statName.equals("gridisbeach"))
                {
                    actualValue = iGridStack.isCellBeach((int)target.getGridX(), (int)target.getGridY()) ? 1 : 0;
                }
                else if(statName.equals("gridisbeachorwater"))
                {
                    actualValue = (iGridStack.isCellBeach((int)target.getGridX(), (int)target.getGridY()) || iGridStack.isCellWater((int)target.getGridX(), (int)target.getGridY())) ? 1 : 0;
                }
                else if(statName.equals("gridiswaternotbeach"))
                {
                    actualValue = (!iGridStack.isCellBeach((int)target.getGridX(), (int)target.getGridY()) && iGridStack.isCellWater((int)target.getGridX(), (int)target.getGridY())) ? 1 : 0;
                }
                else if(statName.equals("gridiswaternearenemy"))
                {
                    // 1 only if the checked cell is water and a living enemy is within aoe of the
                    // performer.
                    if(iGridStack.isCellWater((int)target.getGridX(), (int)target.getGridY())){

                        //any enemy within range of the performer
                        Log.i("Ability", "range is " + aoe);
                        actualValue = 0;
                        for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                        {
                            CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                            if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                            {
                                int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                                if(dist <= aoe)
                                {
                                    actualValue=1;
                                }
                            }
                        }
                    }
                    else
                    {
                        actualValue = 0;
                    }
                }
                else if(statName.equals("gridishideable"))
                {
                    actualValue = iGridStack.getCellTileHideable("surface", (int)target.getGridX(), (int)target.getGridY() ) ? 1 : 0;
                }
                else if(statName.equals("gridissteam"))
                {
                    actualValue = iGridStack.isCellSteam( (int)target.getGridX(), (int)target.getGridY() ) ? 1 : 0;
                }
                else if(statName.equals("gridisunlitcampfire"))
                {
                    actualValue = iGridStack.isCellUnlitCampfire( (int)target.getGridX(), (int)target.getGridY() ) ? 1 : 0;
                }
                else if(statName.startsWith("gridis"))
                {
                    //any other "gridis..." name is matched against the special of the effect on the grid
                    actualValue = 0;
                    if(activeEffects!=null)
                    {
                        ActiveEffectsList.AbilityCaster tempGlyph = activeEffects.checkGridForEffect((int) target.getGridX(), (int) target.getGridY());
                        if (tempGlyph != null && tempGlyph.ability != null && tempGlyph.ability.special.equals(statName.replace("gridis","")))
                        {
                            actualValue = 1;
                        }
                    }
                }
                else if(statName.equals("overshinyobject"))
                {
                    // 1 when the cell holds a bag container with a jewelry or ore item.
                    Boolean foundObj = false;
                    if(objectList.getContainer((int) target.getGridX(), (int) target.getGridY()) != null)
                    {
                        MapTile tempTile = objectList.getContainer((int) target.getGridX(), (int) target.getGridY()).getMapTile(ScreenManager.getInstance().getLibrary());
                        if (tempTile != null && tempTile.type.equals("bag"))
                        {
                            for (int i2 = 0; i2 < objectList.getContainerItems(objectList.getContainer((int) target.getGridX(), (int) target.getGridY())).size(); i2++)
                            {
                                tempObject = objectList.getContainerItems(objectList.getContainer((int) target.getGridX(), (int) target.getGridY())).get(i2);
                                if (tempObject != null && tempObject.item != null)
                                {
                                    if (tempObject.item.getItemType() == Item.itemTypes.JEWELRY || tempObject.item.getItemType() == Item.itemTypes.ORE)
                                    {
                                        foundObj = true;
                                    }
                                }
                            }
                        }
                    }
                    if(!foundObj){ actualValue=0; }
                    else{ actualValue=1; }
                }
                else if(statName.equals("fire"))
                {
                    // Fire if the cell burns, a grid effect there deals fire damage, or a
                    // character carrying fire stands there.
                    boolean gridBurning = iGridStack.isCellFire((int)target.getGridX(), (int)target.getGridY());
                    if(gridBurning){ actualValue=1; }
                    else{ actualValue=0; }
                    if(activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY())!=null &&
                            activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY()).ability != null &&
                            activeEffects.checkGridForAnyEffect((int)target.getGridX(), (int)target.getGridY()).ability.baseFireDmg > 0)
                    {
                        actualValue=1;
                    }
                    //a character carrying fire standing on the grid
                    CharacterRenderer attachedTarget = ScreenManager.getInstance().getCharacterList().checkGridForCharacterWithFire( (int)target.getGridX(), (int)target.getGridY());
                    if(attachedTarget!=null)
                    {
                        actualValue = 1;
                    }

                }
                else if(statName.equals("issummons"))
                {
                    actualValue = target.stats.isSummons() ? 1 : 0;
                }
                else if(statName.equals("metalarmor"))
                {
                    // Sums the maximum damage reduction of the metal armor pieces; "armorvalue"
                    // below sums every piece.
                    actualValue = 0;
                    Armor tempArmor;
                    for(int i2=0;i2<target.getArmorsAll().size();i2++)
                    {
                        tempArmor = target.getArmorsAll().get(i2);
                        if(tempArmor!=null && tempArmor.isMetal())
                        {
                            actualValue += tempArmor.getDamageReductionMax(target, ScreenManager.getInstance().getLibrary());
                        }
                    }
                }
                else if(statName.equals("armorvalue"))
                {
                    actualValue = 0;
                    Armor tempArmor;
                    for(int i2=0;i2<target.getArmorsAll().size();i2++)
                    {
                        tempArmor = target.getArmorsAll().get(i2);
                        if(tempArmor!=null)
                        {
                            actualValue += tempArmor.getDamageReductionMax(target, ScreenManager.getInstance().getLibrary());
                        }
                    }
                }
                else if(statName.toLowerCase().equals("dist"))
                {
                    // Manhattan distance between target and performer.
                    actualValue = Math.abs( (int)target.getGridX() - (int)performer.getGridX()) + Math.abs( (int)target.getGridY() - (int)performer.getGridY());
                }
                else if(statName.equals("los"))
                {
                    // The two line-of-sight tests call blockedLOS and differ only in its last
                    // argument.
                    boolean blockedLOS = iGridStack.blockedLOS((int) performer.getGridX(), (int) performer.getGridY(), (int) target.getGridX(), (int) target.getGridY(), performer.getId(), true, false);
                    actualValue = blockedLOS ? 0 : 1;
                }
                else if(statName.equals("losnobodies"))
                {
                    boolean blockedLOS = iGridStack.blockedLOS((int) performer.getGridX(), (int) performer.getGridY(), (int) target.getGridX(), (int) target.getGridY(), performer.getId(), true, true);
                    actualValue = blockedLOS ? 0 : 1;
                }
            }

            // A second chain for stats about the performer or the whole battlefield; it runs after
            // the first chain and outside its null check.
            if(statName.equals("protection"))
            {
                //is the checked character inside an area with a protection effect?
                float protectAmount = 0;
                if(ScreenManager.getInstance().getLibrary().activeEffects!=null)
                {
                    // 1 when the effects list gives the checked character any protection amount.
                    protectAmount = ScreenManager.getInstance().getLibrary().activeEffects.getCharacterProtectionAmount(target);
                }
                actualValue = 0;
                if(protectAmount > 0){ actualValue = 1; }
            }
            else if(statName.equals("numflanking"))
            {
                actualValue = performer.getNumFlanking( iGridStack ) ;
            }
            else if(statName.equals("bouldernear"))
            {
                // (-1, -1) from checkForThrowableObject means nothing throwable is near.
                Vector2 boulderNear = iGridStack.checkForThrowableObject( (int)performer.getGridX(), (int)performer.getGridY(), 0, false);
                if(boulderNear.x!=-1 && boulderNear.y!=-1){ actualValue=1; } else{ actualValue=0; }
            }
            else if(statName.equals("hasmeleeweapon"))
            {
                    actualValue = 1;
                    if(!target.hasMeleeWeaponEquipped(false)){ actualValue= 0; }
            }
            else if(statName.equals("hasmeleeweaponnotorch"))
            {
                actualValue = 1;
                if(!target.hasMeleeWeaponEquipped(true)){ actualValue= 0; }
            }
            else if(statName.equals("hasdisarmableweapon"))
            {
                actualValue = 1;
                if(!target.hasDisarmableWeaponEquipped()){ actualValue= 0; }
            }
            else if(statName.equals("weaponready"))
            {
                // With no weapon this branch leaves actualValue unchanged.
                if (tempWeapon != null)
                {
                    actualValue = 1;
                    if(!tempWeapon.readyToUse()){ actualValue= 0; }
                }
            }
            else if(statName.equals("hascrossbow"))
            {
                if (tempWeapon == null) {
                    actualValue = 0;
                }
                else
                {
                    actualValue = 1;
                    if(tempWeapon.weaponType != Weapon.weaponTypes.CROSSBOW){ actualValue= 0; }
                }
            }
            else if(statName.equals("attached"))
            {
                actualValue = 1;
                if(performer.getCharacterAttachedTo()==null){ actualValue= 0; }
            }
            else if(statName.equals("hasattached"))
            {
                actualValue = 1;
                if(performer.getAttachedCharacter()==null){ actualValue= 0; }
            }
            else if(statName.equals("swallowedsomeone"))
            {
                actualValue = 1;
                if(target.getCharacterSwallowed()==null){ actualValue= 0; }
            }
            else if(statName.equals("swallowed"))
            {
                actualValue = 1;
                if(target.swallowedBy==null){ actualValue= 0; }
            }
            else if(statName.startsWith("exp_pack"))
            {
                // substring(9) skips "exp_pack" and one separator, so "exp_pack_x" asks for pack
                // "x", in lower case since statName was lowered.
                String packName = statName.substring(9);
                Log.i("Ability", "checking if expansion pack " + packName + " is loaded");
                if(ScreenManager.getInstance().getLibrary().isExpansionLoaded( packName ))
                {
                    actualValue = 1;
                }
                else{ actualValue = 0; }
            }
            else if(statName.equals("numemptygridinrange"))
            {
                // Area abilities count empty squares in the raw area without the performer's own;
                // others use the ability range without a weapon.
                Boolean includeSelf=true;
                switch(targetingType)
                {
                    case AOE:       aoe = performer.stats.getAbilityAOERaw(this); includeSelf=false; break;
                    default:        aoe = performer.getAbilityRange(this, null); break;
                }

                actualValue = iGridStack.getNumberOfEmptyGridSquares( (int)performer.getGridX(), (int)performer.getGridY(), aoe, 1, includeSelf );
            }
            else if(statName.equals("campfireinrange"))
            {
                // 1 when a lit light source is within reach: a campfire, brazier, candlestand, or
                // torch tile whose name lacks "_out", or an enemy holding a torch. With doors
                // enabled the source must be in the performer's room.
                Boolean includeSelf=true;
                switch(targetingType)
                {
                    case AOE:       aoe = performer.stats.getAbilityAOERaw(this); includeSelf=false; break;
                    default:        aoe = performer.getAbilityRange(this, null); break;
                }
                actualValue = 0;
                for(int k=0;k<iGridStack.getObjectList().size();k++)
                {
                    ObjectItem tempObject = iGridStack.getObjectList().getObjects().get(k);
                    if((tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ).equals("campfire") ||
                            tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ).equals("brazier") ||
                            tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ).equals("candlestand") ||
                            (tempObject.getMapTileName( ScreenManager.getInstance().getLibrary() ).contains("torch") && !tempObject.getMapTileName( ScreenManager.getInstance().getLibrary() ).contains("_out")))
                            && ScreenManager.getInstance().getLibrary().getDistance(performer.getGridX(), performer.getGridY(), tempObject.gridX, tempObject.gridY)<=aoe )
                    {
                        Boolean sameRoomValidation=true;
                        if(ScreenManager.getInstance().getLibrary().getLoadedWorld().doorsEnabled)
                        {
                            if(iGridStack.getRoomNumber( tempObject.gridX, tempObject.gridY) != iGridStack.getRoomNumber( (int)performer.getGridX(), (int)performer.getGridY()))
                            {
                                sameRoomValidation=false;
                            }
                            else
                            {
                                Log.i("Ability", tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ) + " at " + tempObject.gridX + ", " + tempObject.gridY );
                            }
                        }
                        else
                        {
                            Log.i("Ability", tempObject.getMapTileType( ScreenManager.getInstance().getLibrary() ) + " at " + tempObject.gridX + ", " + tempObject.gridY );
                        }

                        if(sameRoomValidation){ actualValue=1; }
                    }
                }

                //also check characters for torches!
                for(int k=0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    if(other.getId()!=performer.getId() && performer.isMyEnemy(other) && !other.stats.isDead()) {
                        int dist = Math.abs((int) other.getGridX() - (int) performer.getGridX()) + Math.abs((int) other.getGridY() - (int) performer.getGridY());
                        Boolean sameRoomValidation = true;
                        if (ScreenManager.getInstance().getLibrary().getLoadedWorld().doorsEnabled) {
                            if (iGridStack.getRoomNumber((int) other.getGridX(), (int) other.getGridY()) != iGridStack.getRoomNumber((int) performer.getGridX(), (int) performer.getGridY())) {
                                sameRoomValidation = false;
                            }
                        }

                        if (sameRoomValidation && dist <= aoe) {
                            Weapon otherWeapon = other.getWeapon("primary_weapon");
                            if (otherWeapon != null && otherWeapon.weaponType == Weapon.weaponTypes.TORCH) {
                                Part part = other.animations.getBody().getWeaponPart("primary_weapon");
                                // A torch part with an empty backRotate counts as lit.
                                Boolean lit = part.backRotate.equals("");
                                Log.i("Ability", other.stats.getCharacterName() + " primary part name=" + part.name + " isTorch=" + part.torch + " lit=" + lit);
                                if (lit) {
                                    actualValue = 1;
                                }
                            }

                            otherWeapon = other.getWeapon("secondary_weapon");
                            if (otherWeapon != null && otherWeapon.weaponType == Weapon.weaponTypes.TORCH) {
                                Part part = other.animations.getBody().getWeaponPart("secondary_weapon");
                                Boolean lit = part.backRotate.equals("");
                                Log.i("Ability", other.stats.getCharacterName() + " secondary part name=" + part.name + " isTorch=" + part.torch + " lit=" + lit);
                                if (lit) {
                                    actualValue = 1;
                                }
                            }
                        }
                    }
                }
            }
            else if(statName.equals("numenemyspellcastersinrange"))
            {
                //enemies within range of the performer that are not spellcasters
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        if(dist <= aoe && !other.stats.isSpellCaster())
                        {
                            actualValue++;
                        }
                    }
                }
                // One counted enemy that is also the performer's only enemy turns the count into
                // 10, so a threshold such as ">2" still passes against a lone foe. The other enemy
                // counts below do the same.
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("maxsummons"))
            {
                // Same cap formula as the summon check at the start.
                float summonBase = 1;
                if(performer.stats.beingType== Monster.monsterTypes.HUMAN){ summonBase=3; }
                if(performer.stats.maxSummons!=-1){ summonBase = performer.stats.maxSummons; }
                actualValue = (int) (getFactorModSummonsLevel(abilityLevel) * summonBase);
            }
            else if(statName.startsWith("numenemiesinrange_"))
            {
                //number of enemies within the range given in the name
                int range = Integer.valueOf(statName.replace("numenemiesinrange_", ""));
                Log.i("Ability", "range is " + range);
                // Example: "numenemiesinrange_3" counts living in-combat enemies within 3 squares.
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        if(dist <= range)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrange"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinmeleerange"))
            {
                //number of enemies within melee range of the performer
                int meleeRange = 2;
                // Melee reach is 2 in Manhattan distance, so diagonal neighbours and squares two
                // steps away in a line both count.
                Log.i("Ability", "range is " + meleeRange + " (melee)");
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        if(dist <= meleeRange)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangenotdown"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isDown()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangenotparalyzed"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isParalyzed()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangenotconfused"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isConfused()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangenotblind"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isBlind()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesbleeding"))
            {
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy(other) && other.inCombat == true && !other.stats.isDead())
                    {
                        if (other.stats.isBleeding()) {
                            actualValue++;
                        }
                    }
                }
            }
            else if(statName.equals("numenemiesinwaterbleeding"))
            {
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy(other) && other.inCombat == true && other.inWater && !other.stats.isDead())
                    {
                        if (other.stats.isBleeding()) {
                            actualValue++;
                        }
                    }
                }
            }
            else if(statName.equals("numenemiesinrangenotstunned"))
            {
                //number of enemies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isStunned()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiesinrangedefending"))
            {
                //number of enemies within range of the performer that are not defending
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && performer.isMyEnemy( other ) && other.inCombat==true && !other.stats.isDead())
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());

                        if(dist <= aoe)
                        {
                            if(!other.stats.isDefending()){ actualValue++; }
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemiescharmed"))
            {
                // Enemies here are anyone outside the performer's group rather than isMyEnemy;
                // "numenemies" counts the same way.
                int total = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    if(other.getId() != performer.getId() && !other.groupId.equals(performer.groupId)) {
                        if (other.inCombat == true && !other.stats.isDead()) {
                            if(other.stats.isCharmed()){ total++; }
                        }
                    }
                }
                actualValue = total;
                if(actualValue==1 && iGridStack.getCharacters().getEnemies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numenemies"))
            {
                int total = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);
                    if(other.getId() != performer.getId() && !other.groupId.equals(performer.groupId)) {
                        if (other.inCombat == true && !other.stats.isDead()) {
                            total++;
                        }
                    }
                }
                actualValue = total;
            }
            else if(statName.equals("numberofgroupsummons"))
            {
                // Sums the summons of every living, in-combat member of the performer's group, the
                // performer included.
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if(other.groupId.equals(performer.groupId)) {
                        if (other.inCombat == true && !other.stats.isDead()) {
                            actualValue += ScreenManager.getInstance().getCharacterList().getNumberOfSummons(other);
                        }
                    }
                }
            }
            else if(statName.equals("numberofsummons"))
            {
                actualValue = ScreenManager.getInstance().getCharacterList().getNumberOfSummons(performer);
            }
            else if(statName.equals("numalliesinrange"))
            {
                //number of allies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        if(dist <= aoe)
                        {
                            actualValue++;
                        }
                    }
                }
            }
            else if(statName.equals("numalliesinrangelowhealth"))
            {
                //number of allies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        // Percent getters return fractions, so 0.5 means under half health.
                        if(dist <= aoe && other.stats.getHealthPercent()<0.5f)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getAllies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numalliesinrangelowstamina"))
            {
                //number of allies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        if(dist <= aoe && other.stats.getStaminaPercent()<0.5f)
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getAllies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numalliesinrangelowhealthorstamina"))
            {
                //number of allies within range of the performer
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        if(dist <= aoe && (other.stats.getHealthPercent()<0.5f || other.stats.getStaminaPercent()<0.5f))
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getAllies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numalliesinrangenotincapacitated"))
            {
                //number of allies within range of the performer
                if(aoe==0)
                {
                    // With no reach the target's larger sense distance, sight or hearing, is used.
                    aoe=target.stats.sightDistance;
                    if(target.stats.hearDistance>aoe)
                    {
                        aoe = target.stats.hearDistance;
                    }
                }
                Log.i("Ability", "range is " + aoe);
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && !other.stats.isDead() && performer.isMyAlly( other ) && other.inCombat==true)
                    {
                        int dist = Math.abs((int)other.getGridX() - (int)performer.getGridX()) + Math.abs((int)other.getGridY() - (int)performer.getGridY());
                        Log.i("Ability", "   " + other.stats.getCharacterName() + " is an ally, dist=" + dist);
                        // Counts allies within reach that can still melee attack.
                        if(dist <= aoe && other.stats.canMeleeAttack())
                        {
                            actualValue++;
                        }
                    }
                }
                if(actualValue==1 && iGridStack.getCharacters().getAllies( performer ).size() == 1){ actualValue=10; }
            }
            else if(statName.equals("numallies"))
            {
                actualValue = 0;
                for(int k = 0;k<iGridStack.getCharacters().getAllOnCombatScreen().size();k++)
                {
                    CharacterRenderer other = iGridStack.getCharacters().getAllOnCombatScreen().get(k);

                    if (other.getId() != performer.getId() && other.inCombat==true && !other.stats.isDead() && performer.isMyAlly( other ))
                    {
                        actualValue++;
                    }
                }
            }
            else if(statName.equals("1"))
            {
                // Always 1, for tests that compare a constant.
                actualValue = 1;
            }

            // Each operator returns false on failure and otherwise moves to the next test; while
            // operator is still empty nothing is compared.
            if(operator.equals("="))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")=" + val + " (" + value + ")? " + (actualValue==value));
                if(actualValue!=value){ return false; }
            }
            else if(operator.equals(">"))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")>" + val + " (" + value + ")? " + (actualValue>value));
                if(actualValue<=value){ return false; }
            }
            else if(operator.equals("<"))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")<" + val + " (" + value + ")? " + (actualValue<value));
                if(actualValue>=value){ return false; }
            }
            else if(operator.equals("!"))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")!=" + val + " (" + value + ")? " + (actualValue!=value));
                if(actualValue==value){ return false; }
            }
            else if(operator.equals(">="))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")>=" + val + " (" + value + ")? " + (actualValue>=value));
                if(actualValue<value){ return false; }
            }
            else if(operator.equals("<="))
            {
                Log.i("Ability", "condition: is " + statName + " (" + actualValue + ")<=" + val + " (" + value + ")? " + (actualValue<=value));
                if(actualValue>value){ return false; }
            }

            opPos = operatorBang;
        }

        // limitGround passes if any listed name appears in the cell's ground type, if the entry is
        // "rock" and the surface is a rock kind, or if the cell's ground type is "shallowwater"
        // and the cell is water but not deep water.
        if(!limitGround.equals("")) {

            if(limitGround.startsWith("[S]")){ target=performer; }
            else { target=originalTarget; }
            // Without a target and without [S] the ground test is skipped.
            if(target!=null){
                Boolean validated = false;
                String groundType = iGridStack.getGroundTileType( (int)target.getGridX(), (int)target.getGridY());
                String surfaceType = iGridStack.getSurfaceTileType( (int)target.getGridX(), (int)target.getGridY());
                String[] groundConditions = limitGround.split(";");
                String groundConditionVal = "";
                for(int i=0;i<groundConditions.length;i++) {
                    groundConditionVal = groundConditions[i];
                    groundConditionVal = groundConditionVal.replace("[S]","");
                    if (groundType.contains(groundConditionVal)) {
                        validated = true;
                    }
                    if (groundType.equals("shallowwater")) {
                        if (iGridStack.isCellWater((int) target.getGridX(), (int) target.getGridY()) && !iGridStack.isCellDeepWater((int) target.getGridX(), (int) target.getGridY())) {
                            validated = true;
                        }
                    }
                    else if (groundConditionVal.equals("rock"))
                    {
                        if (surfaceType.equals("rock")) { validated = true; }
                        if (surfaceType.equals("medium rock")) { validated = true; }
                        if (surfaceType.equals("small rock")) { validated = true; }
                    }
                }
                if(validated)
                {
                    Log.i("Ability", "ground type of '" + groundType + "' contains '" + limitGround + "'");
                }
                else
                {
                    Log.i("Ability", "ground type of '" + groundType + "' doesn't contain '" + limitGround + "'");
                    return false;
                }
            }
        }

        return true;
    }

	/**
	 * In combat, combat abilities activate on their own when automatic, triggered by attack or
	 * damage, or when an opportunity attack has no enemies present; out of combat only automatic
	 * abilities do, and only if nonCombat is set.
	 */
	public Boolean autoActive(Boolean inCombat, Boolean enemiesPresent) {
		if (inCombat) {
			if (combat) {
				if ((opportunityAttack && !enemiesPresent) || automatic || autoActivateWhenDamaged || autoActivateWhenAttacked)
					return true;
				else
					return false;
			} else
				return false;
			
		} else {
			if (automatic)
				return nonCombat;			
			else
				return false;
		}
	}
	
	/**
	 * Short summary such as "65 ACC, 20 SP, 4 CD". Accuracy comes from the spell or weapon formula
	 * unless autoHit, the stamina cost from getStaminaCost, and the cooldown from the stored
	 * value.
	 */
	public String getAbilityASCDetails (CharacterRenderer attacker, Boolean inCombat, int abilityLevel) {
		String details = "";
		Boolean usesRangedWeapon = false;
		int cd;
		
		Weapon mainHand = attacker.getWeaponForPrimarySlot();
		if (mainHand == null)
			mainHand = attacker.getWeaponForSecondarySlot();
		if (mainHand != null && mainHand.isRangedWeapon()) {
			usesRangedWeapon = true;
		}
		
		float skillAcc = this.accuracy + this.counterAcc;
		
		
		if (!this.autoHit) {		
			if (usesSpellAccuracy()) {
				details = (int)attacker.stats.getAccuracySpell(attacker, null, this, null, null, null, true, attacker.isDualWielding(), 0) + " ACC";			
			} else {
				details = (int)attacker.stats.getAccuracy(null, null, mainHand, attacker.getShield(), attacker.getArmors(), 
						null, true, attacker.isDualWielding(), usesRangedWeapon, skillAcc, 0) + " ACC";
			}
		} else {
			// Auto-hit stamina damage shows a minimum of the ability bonus plus 30.
			if (baseSPDmg > 0 && offense) {
				float abilityBonus = this.getAbilityBonus(attacker);
				int minAcc = (int)(abilityBonus + 30.000002F);
				details = minAcc + " ACC"; 
				
			}
		}
		
		int staminaCost = getStaminaCost(attacker, abilityLevel);
		if (staminaCost != 0) {
			if (!details.equals(""))
				details += ", ";
			details += staminaCost + " SP";
		}
		
		
		// Out of combat the raw non-combat value is shown when set; no factor bonus is applied to
		// the cooldown here.
		if (!inCombat && this.nonCombatDuration != 0)
			cd = nonCombatDuration;
		else
			cd = this.cooldown;


		// Single-use abilities hide their cooldown.
		if (cd > 0 && this.maxUses != 1 && this.maxUsesCombat != 1) {
			if (!details.equals(""))
				details += ", ";
			details += cd + " CD";
		}

		return details;

	}



	/**
	 * Fills the description template: [LEVEL] with the level required at this factor, and the
	 * damage placeholders with factored ranges from the linked abilityTrigger ability. Each
	 * placeholder becomes its value plus a space, so an unused one leaves a single space. Example:
	 * linked fire 3-5 at factor 1 gives "6-10 ".
	 */
	public String getAbilityDescription(int abilityLevel) {
		String description = this.description;

		// This local maxUses holds the required level, not the field.
		int maxUses = this.getSummonsMinLevel(abilityLevel);

		description = description.replace("[LEVEL]", maxUses + "");

		// put in data for dmg spells
		String fireDmg = "", iceDmg = "", shockDmg = "", poisonDmg = "", waterDmg = "", windDmg = "", fireNote = "", iceNote = "", shockNote = "", waterNote = "", windNote = "";
		Ability linkedAttackSpell = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(this.abilityTrigger);
		
		
		
		
		if (linkedAttackSpell != null) {
		
			if (linkedAttackSpell.baseFireDmg > 0) {
				fireDmg  = linkedAttackSpell.getBaseFireDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxFireDmg(abilityLevel);
				fireNote = " " + getFireNote();
			}
			if (linkedAttackSpell.baseIceDmg > 0) {
				iceDmg  = linkedAttackSpell.getBaseIceDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxIceDmg(abilityLevel);
				iceNote = " " + getIceNote();
			}
			if (linkedAttackSpell.baseShockDmg > 0) {
				shockDmg  = linkedAttackSpell.getBaseShockDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxShockDmg(abilityLevel);
				shockNote = " " + getShockNote();
			}
			if (linkedAttackSpell.basePoisonDmg > 0) {
				poisonDmg = linkedAttackSpell.getBasePoisonDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxPoisonDmg(abilityLevel);
			}
			if (linkedAttackSpell.baseWaterDmg > 0) {
				
				waterDmg  = linkedAttackSpell.getBaseWaterDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxWaterDmg(abilityLevel);
				waterNote = " " + getFireNote();
			}
			if (linkedAttackSpell.baseDmg > 0) {
				windDmg  = linkedAttackSpell.getBaseDmg(abilityLevel) + "-" + linkedAttackSpell.getMaxDmg(abilityLevel);
				windNote = " " + getWindNote();
			}
		}

		description = description.replace("[FIREDMG]", fireDmg + " ");
		description = description.replace("[ICEDMG]", iceDmg + " ");
		description = description.replace("[SHOCKDMG]", shockDmg + " ");
		description = description.replace("[POISONDMG]", poisonDmg + " ");
		description = description.replace("[WATERDMG]", waterDmg + " ");
		description = description.replace("[WINDDMG]", windDmg + " ");

		description = description.replace("[FIRENOTE]", fireNote + " ");
		description = description.replace("[ICENOTE]", iceNote + " ");
		description = description.replace("[SHOCKNOTE]", shockNote + " ");
		description = description.replace("[WATERNOTE]", waterNote + " ");
		description = description.replace("[WINDNOTE]", windNote + " ");
		
		return description;
	}
	
	public String getAbilityDetails (CharacterStats sourceStats, int level) {
		
		return getAbilityDetails(sourceStats, level, false);
	}

    /**
     * Builds the full comma-separated description: level and role, requirements, type and
     * attribute notes, range and area with caster bonuses, targeting, durations, specials, damage,
     * status chances, resistances, cures, stat changes and upgrade paths. stats supplies the
     * caster's attributes and modifiers; factor scales values through the getters.
     */
    public String getAbilityDetails(CharacterStats stats, int factor, Boolean skipUpgrades)
    {
        boolean charge = false;
        String description = "";
        // Level 0 gets the role word title-cased, since no "Level" text precedes it.
        int level = getMinLevel(factor);
        if (level > 0)
            description += "Level " + level + " ";
        if (offense)
            description += "offensive";
        else if (defense)
            description += "defensive";
        else if (support)
            description += "support";
        if (level == 0)
            description = ScreenManager.getInstance().getLibrary().toTitleCase(description);
        if (temporary)
            description += ", TEMPORARY (removed when return to town)";

        int range = stats.getAbilityRange(this, null, counter);
        int areaOfEffect = stats.getAbilityAOERaw(this);

        if (!requires.equals(""))
        {
            description += ", requires an equipped ";
            String str[] = requires.split(";");
            for (int i = 0; i < str.length; i++)
            {
                if (requires.contains("shield"))
                    description += "shield";
                if (requires.equals("slingshot"))
                    description += "slingshot";
                if (requires.equals("ranged"))
                    description += "bow or crossbow";
                if (requires.equals("crossbow"))
                    description += "crossbow";
                if (requires.equals("bow"))
                    description += "bow";
                if (requires.equals("2H-melee"))
                    description += "two-handed melee weapon";
                if (requires.equals("1H-melee"))
                    description += "one-handed melee weapon";
                if (requires.equals("2H-hammer"))
                    description += "two-handed hammer";
                if (requires.equals("1H-hammer"))
                    description += "one-handed hammer";
                if (requires.equals("blunt melee"))
                    description += "blunt melee weapon";
                if (requires.equals("melee"))
                    description += "melee weapon";
                if (requires.equals("weapon"))
                    description += "weapon";
                if (requires.equals("axe"))
                    description += "one or two-handed axe";
                if (requires.equals("blade"))
                    description += "bladed melee weapon";
                if (requires.equals("dagger"))
                    description += "dagger";
                if (requires.equals("freesecondary"))
                    description = description.replace("an equipped ", "") + "your left hand to be free (2H-melee is ok)";
                if (requires.equals("devout"))
                    description = description.replace("an equipped ", "") + "the Devout skill (earned when you pray at church and lasts four months)";
            }
            description += getFormattedCombinedString("", "or");
        }
        if (!projectile.equals(""))
            description += ", projectile";
        if (melee)
        {
            // A melee ability with range over 1 and a cone is a charge; the flag changes the range
            // and cone text below.
            if (baseRange > 1 && coneSpread > 0)
            {
                charge = true;
                description += ", melee-type CHARGE attack";

            }
            else
                description += ", melee";
            String strExtra = "";
            // Stat notes: +5% damage per STR over 8 when it deals health damage, and +2% accuracy
            // per DEX over 8 when offensive.
            if (doesHealthDamage())
                strExtra += "+5% damage per STR over 8";
            if (offense)
            {
                if (!strExtra.equals(""))
                    strExtra += ", ";
                strExtra += "+2% accuracy per DEX over 8";
            }
            if (!strExtra.equals(""))
                description += " (" + strExtra + ")";
        }
        if (ranged)
        {
            if (melee)
                description += " or ranged";
            else
                description += ", ranged";
            if (offense)
                description += " (+2% accuracy per DEX over 8)";
            if (melee)
                description += " depending on equipped weapon";
        }
        if (physical)
            description += ", physical";
        if (magic)
        {
            description += ", magik";
            if (offense)
                description += " (+3% accuracy/damage per INT over 8)";
        }
        if (holy)
        {
            description += ", holy";
            if (offense && doesHealthDamage())
                description += " (+5% accuracy/damage per CHR over 8)";
            else
                description += " (+5% bonus per CHR over 8)";
        }
        if (psychic)
        {
            description = description + ", psychic";
            if (offense && doesHealthDamage())
            {
                description += " (+5% accuracy/damage per FOR over 8)";
            }
            else
            {
                description += " (+5% bonus per FOR over 8)";
            }
        }
        if (necrotic)
        {
            description = description + ", necrotic";
        }
        if (flask)
            description += ", flask";
        if (spirit)
            description += ", spirit (does 3x normal physical damage to spirits or ethereal creatures as SP damage)";
        // Self-only when there is no range, no area and no counter.
        if (!counter && baseRange == 0 && areaOfEffect == 0)
        {
            if (magic || holy)
                description += ", affects caster only";
            else
                description += ", affects self only";
        }
        if (wet)
            description += ", water-based (can extinguish some fires)";
        if (flamable)
        {
            description += ", flamable";
        }
        // Each letter in attributeAccMod adds one +5 accuracy line.
        if (!attributeAccMod.equals(""))
        {
            if (attributeAccMod.toUpperCase().contains("S"))
                description += ", +5 accuracy per STR above target";
            if (attributeAccMod.toUpperCase().contains("I"))
                description += ", +5 accuracy per INT above target";
            if (attributeAccMod.toUpperCase().contains("D"))
                description += ", +5 accuracy per DEX above target";
            if (attributeAccMod.toUpperCase().contains("C"))
                description += ", +5 accuracy per CON above target";
            if (attributeAccMod.toUpperCase().contains("F"))
                description += ", +5 accuracy per FOR above target";
            if (attributeAccMod.toUpperCase().contains("R"))
                description += ", +5 accuracy per CHR above target";
        }
        // Range gains 0.34 per attribute point from 8, truncated, plus the matching range
        // modifier: magic with CON 14 adds (int) 2.04 = 2.
        if (range > 1)
        {
            if (charge)
                description += ", range is current movement points";
            else
            {
                if (magic && stats.constitution >= 8)
                    range += (int) ((stats.constitution - 8) * 0.34f) + stats.spellRangeMod;
                if (holy && stats.charisma >= 8)
                    range += (int) ((stats.charisma - 8) * 0.34f) + stats.holyRangeMod;
                if (psychic)
                {
                    if (stats.intelligence >= 8)
                    {
                        range += (int) ((stats.intelligence - 8) * 0.34f);
                    }
                    range += stats.psychicRangeMod;
                }
                if (flask)
                {
                    if (stats.strength >= 8)
                        range += (int) ((stats.strength - 8) * 0.34f);
                    range += stats.flaskRangeMod;
                }
                description += ", range " + range;
            }
        }
        // Area gains 0.25 per attribute point over 8, truncated: flask uses DEX, magic FOR, holy
        // CHR and psychic CON. Magic with FOR 12 adds 1 plus spellAOEMod.
        if (areaOfEffect > 0)
        {
            if (this.areaOfEffect > 0)
            {
                if (flask)
                {
                    areaOfEffect += stats.flaskAOEMod;
                    if (stats.dexterity > 8)
                        areaOfEffect += (int) ((stats.dexterity - 8) * 0.25f);
                }
                else if (magic)
                {
                    areaOfEffect += stats.spellAOEMod;
                    if (stats.fortitude > 8)
                        areaOfEffect += (int) ((stats.fortitude - 8) * 0.25f);
                }
                else if (holy)
                {
                    areaOfEffect += stats.holyAOEMod;
                    if (stats.charisma > 8)
                        areaOfEffect += (int) ((stats.charisma - 8) * 0.25f);
                }
                else if (psychic)
                {
                    areaOfEffect += stats.psychicAOEMod;
                    if (stats.constitution > 8)
                    {
                        areaOfEffect += (int) ((stats.constitution - 8) * 0.25f);
                    }
                }
            }
            description += ", area of effect " + areaOfEffect;
            if (special.startsWith("blanket"))
            {
                description += ", barrage (multiple random projectiles blanketing an area)";
            }
        }
        if (coneSpread > 0)
        {
            if (baseRange == 1)
                description += ", sweep";
            else if (baseRange > 0 && this.areaOfEffect > 0)
            {
                description += ", point-to-point";
                if (ignoreBodies)
                    description += " (hits all targets along the way)";
                else
                    description += " (stops at first target/wall/obstacle hit)";
            }
            else if (!charge)
            {
                description += ", cone spread";
            }
        }
        else if (coneSpread < 0)
        {
            // Line width is |coneSpread| × 2 + 1, so -2 gives 5.
            description += ", line " + (int) (Math.abs(coneSpread) * 2 + 1) + " wide perpendicular from caster";
        }
        if (offense && !autoHit)
        {
            if (physical || melee)
                description += ", target defends with melee defense";
            else
                description += ", target defends with magik defense";
        }
        if (ignoreBodies)
            description += ", volley (can target over others)";

        // Durations ignore the contact rule; summons add the caster's extendSummons to the combat
        // value.
        int beforeDuration = getDurationPeriodIgnoreContact(true, factor);
        int afterDuration = getDurationPeriodIgnoreContact(false, factor);
        if (!summon.equals(""))
            beforeDuration += stats.extendSummons;
        // Both negative: -1 means indefinite, and the wording depends on counter, nonCombat and
        // combat.
        if (beforeDuration < 0 && afterDuration < 0)
        {
            if (beforeDuration == -1 || afterDuration == -1)
                if (counter)
                {
                    description += ", indefinite duration";
                    description += " until attacked/move/attack/use ability";
                }
                else if (nonCombat && combat)
                {
                    description += ", combat/ non-combat use";
                    if (beforeDuration == -1 && afterDuration == -1)
                        description += ", indefinite duration";
                    else
                    {
                        if (beforeDuration > 0)
                            description += ", " + beforeDuration + " round duration in combat";
                        else if (beforeDuration == -1)
                            description += ", indefinite duration in combat";
                        // Non-combat durations are shown as minutes at 3 per unit: 4 becomes 12
                        // minutes.
                        if (afterDuration > 0)
                            description += ", " + (afterDuration * 3) + " minute duration/cooldown in non-combat";
                        else if (afterDuration == -1)
                            description += ", indefinite duration in non-combat";
                    }
                }
                else if (nonCombat)
                {
                    description += ", non-combat use only";
                    if (afterDuration > 0)
                        description += ", " + (afterDuration * 3) + " minute duration/cooldown";
                    else if (afterDuration == -1)
                        description += ", indefinite duration";
                }
                else
                {
                    if (beforeDuration > 0)
                        description += ", " + beforeDuration + " round duration";
                    else if (beforeDuration == -1)
                    {
                        description += ", indefinite duration";
                        if (special.equals("revealwhenattack"))
                            description += " until attack or use an offensive ability";
                    }
                }
        }
        else if (nonCombat && combat)
        {
            description += ", combat/ non-combat use";
            if (beforeDuration > 0)
                description += ", " + beforeDuration + " round duration in combat";
            if (afterDuration > 0)
                description += ", " + (afterDuration * 3) + " minute duration/cooldown in non-combat";
        }
        else if (nonCombat)
        {
            description += ", non-combat use only";
            if (afterDuration > 0)
                description += ", " + (afterDuration * 3) + " minute duration/cooldown";
        }
        else if (beforeDuration > 0)
            description += ", " + beforeDuration + " round duration";
        // Special-tag notes; each number comes from the matching getter with the factor bonus.
        if (special.contains("avoid_damage"))
        {
            description += ", " + (getAvoidDamage(factor)) + "% chance to avoid physical damage when hit (after armor or magik mitigates)";
        }
        if (special.startsWith("alleve_disease_"))
        {
            description += ", temporarily alleviates disease symptoms by " + (getAlleveDisease(factor)) + "% during expedition";
            description += ", target must be diseased before applying";
        }
        if (special.startsWith("alleve_curse_"))
        {
            description += ", temporarily alleviates curse symptoms by " + (getAlleveCurse(factor)) + "% during expedition";
            description += ", target must be cursed before applying";
        }
        if (special.startsWith("alleve_both_"))
        {
            description += ", temporarily alleviates disease and curse symptoms by " + (getAlleveDisease(factor)) + "% during expedition";
            description += ", target must be diseased or cursed before applying";
        }
        if (special.contains("marktarget"))
        {
            description += ", marks a target (forces summons and anyone that is confused to target the victim regardless of stamina or other potential targets)";
            description += ", victim is immediately flanked and starts each turn already flanked (-10 DEF)";
        }
        // Auto-triggered abilities fire after the factored combat duration.
        if (autoTrigger)
            description += ", automatically triggered after " + beforeDuration + " round" + getS(beforeDuration);
        if (autoDefend)
            description += ", automatically enter DEFEND mode when used";

        if (autoActivateWhenAttacked)
        {
            description += ", automatically activates immediately when ";
            if (melee && !ranged)
                description += "melee ";
            else if (ranged && !melee)
                description += "ranged ";
            description += "attacked";
        }
        if (autoActivateWhenDamaged)
            description += ", automatically used when damage is received (always active)";
        if (automatic)
            description += ", this ability is always enabled except during cooldown period";
        if (opportunityAttack)
        {
            description += ", automatically melee/range attack any enemy that passes through";
            description += " or leaves an adjacent grid square";
            description += " (as long as they are not currently targeting you)";
            description += ", defending against the attack uses the character's action for their turn";
            description += ", deactivated while a countering ability is engaged";
        }

        if (blocksAttack)
            description += ", blocks any incoming attack";
        if (blocksMovement)
            if (lowGround)
                description += ", blocks ground movement";
            else
                description += ", blocks ground/aerial movement";
        else if (lowGround)
            description += ", does not affect flying/levitating creatures";
        if (blocksLOS)
            description += ", blocks LOS";
        if (removeStatusEffects)
            description += ", removes any negative status effects";
        // Targeting text: range -2 with no area uses the weapon range; with an area, harmful
        // abilities describe contact, everyone or enemies, and helpful ones allies, with range -1
        // excluding the caster.
        if (baseRange == -2 && getAOE(factor) <= 0)
            description += ", same range as equipped weapon";
        else if (getAOE(factor) > 0)
            if (!support && !defense)
            {
                if (staticInPlace && !moves && contactBased)
                    description += ", affects anyone while in contact with it";
                else if (staticInPlace && !moves)
                    description += ", effects last after coming in contact with it";
                else if (getDmgToAll(factor))
                    if (!doesHealthDamage() && !doesNonPhysicalDamage())
                        description += ", affects anyone in range including caster";
                    else
                        description += ", affects anyone in range except caster";
                else if (baseRange > 0 && coneSpread > 0)
                {
                    // described with the cone spread above
                }
                else
                    description += ", affects all enemies in range";
            }
            else
            {
                String strAffects = "all allies";
                if (badForEnemies)
                    if (special.startsWith("build_bridge"))
                    {
                        // bridge building is described further below
                    }
                    else if (baseRange == -1)
                        description += ", affects all allies in range except caster, reverses effects for enemies";
                    else
                        description += ", affects all allies in range including caster, reverses effects for enemies";
                else
                {
                    if (getDmgToAll(factor))
                        strAffects = "everyone";
                    if (special.startsWith("build_bridge"))
                    {
                        // bridge building is described further below
                    }
                    else if (baseRange == -1)
                        description += ", affects " + strAffects + " in range except caster";
                    else
                        description += ", affects " + strAffects + " in range including caster";
                }
            }

        if (hitHidden)
            description += ", affects even hidden or invulnerable targets";
        if (hitUnderwater)
            description += ", affects even creatures that are underwater";
        // Non-melee cones and lines hit anyone in the shape, unless LOS is required and blocked.
        if (coneSpread != 0 && !(melee))
        {
            // point-to-point is already described with the cone spread above
            if (!(baseRange > 0 && this.areaOfEffect > 0))
            {
                description += ", affects anyone in target range";
            }
            if (los)
                description += " (unless LOS blocked)";
        }

        if (noMoveBefore)
            description += ", cannot move prior to use";
        // Some specials replace the ground list with their own note; otherwise the list is joined
        // with "or" after renaming channel to river and shallowwater to shallow water.
        if (!limitGround.equals(""))
        {
            if (!special.equals("build_bridge"))
            {
                if (special.contains("double_stun"))
                    description += ", does double normal weapon stun rate";
                else if (special.equals("move"))
                    description += ", can be used to pushback enemies or moveable objects";
                else
                {
                    description += ", can target only ";
                    if (onlyEmpty)
                        description += "empty ";
                    description += getFormattedCombinedString(limitGround.replace("[S]", "").replace("channel", "river").replace("_", " ").replace("tiles", "tile").replace("shallowwater", "shallow water"), "or");
                    description += " squares";
                }
            }
        }
        else if (onlyEmpty)
            description += ", can target only empty squares";

        if (!invisibleMoveGround.equals(""))
        {
            description += ",";
            if (invulnerable)
                description += "while invulnerable ";
            else if (invisible)
                description += "while invisible ";
            description += " can only move to ";
            description += getFormattedCombinedString(invisibleMoveGround.replace("channel", "river").replace("_", " ").replace("tiles", "tile").replace("shallowwater", "shallow water"), "or");
            description += " squares";
        }

        // Attribute bonus added to several percentages: 5% per CHR over 8 for holy, 5% per FOR
        // over 8 for psychic, 3% per INT over 8 for magic; magic with INT 13 gives 0.15.
        float bonus = 0f;
        if (holy && stats.charisma > 8)
            bonus += ((float) (stats.charisma - 8)) * 0.05f;
        if (psychic && stats.fortitude > 8)
            bonus += ((float) (stats.fortitude - 8)) * 0.05f;
        if (magic && stats.intelligence > 8)
            bonus += ((float) (stats.intelligence - 8)) * 0.03f;
        // Only the first matching special in this chain is described.
        if (special.startsWith("displacement"))
            description += ", goes into displacement mode (actual position is one off from displayed position, ends when hit)";
        else if (special.contains("teleport"))
            description += ", instantly move to another spot using no MP";
        else if (special.contains("once_per_turn"))
            description += ", effects are limited to once per turn for any target";
        else if (special.contains("return_weapon"))
            description += ", 5% chance that weapon won't return";
        else if (special.contains("surprise"))
            description += ", gain a surprise bonus (+50% ACC)";
        else if (special.startsWith("absorb_elemental_to_weapon"))
        {
            description += ", absorbs " + (getAbsorbToWeaponDamage(factor)) + "% of any incoming elemental damage and transfers it to the equiped primary weapon ";
            description += "(where it will discharge into the next person HIT on your NEXT turn), only absorbs the first element encountered";
            description += ", removes PRIOR HIT status at time of absorption";
        }
        else if (special.equals("noDarkPenalty"))
            description += ", grants dark vision (no darkness penalty)";
        else if (special.equals("darkbonus"))
            description += ", grants an ACC bonus depending on darkness level (up to 100% bonus for no light), does not negate normal darkness penalties for attacker";
        else if (special.equals("blur"))
            description += ", increases defense 50% from physical, melee, or ranged attacks by blurring your body (does not defend against area-of-effect)";
        else if (special.startsWith("mirror"))
        {
            int mirrorCount;
            // A bare "mirror" tag makes one image; "mirror_3" makes 3.
            if (!special.toLowerCase().replace("mirror_", "").equals(""))
                mirrorCount = Integer.valueOf(special.toLowerCase().replace("mirror_", ""));
            else
                mirrorCount = 1;
            description += ", creates " + mirrorCount + " MIRROR IMAGE" + getS(mirrorCount).toUpperCase() + " of yourself in the same space (will not fool those that can ";
            description += "see invisible creatures or primarily use senses other than sight), will be broken on a successful hit or by static or area-of-effects";
        }
        else if (special.equals("shadow50"))
            description += ", envelops the user in SHADOWS (increases any attacker's DARKNESS ACC PENALTY 50%, grants user DARK VISION)";
        else if (special.equals("usescrystal"))
            description += ", requires a crystal in inventory to cast (which is destroyed)";
        else if (special.equals("disarm"))
        {
            float disarmBase = getFactorModDisarm(factor);
            if (disarmBase > 0)
                description += ", +" + (int) (disarmBase * 100) + "% to";
            else
                description += ", can";
            description += " disarm an opponent and make them drop their weapon (chance depends on relative strength/size, two-handed melee weapons have an advantage against one-handed, and more difficult if opponent is using DEFEND)";
        }
        else if (special.startsWith("kill"))
        {
            description += ", instantly kills any ";
            if (monsterType != Monster.monsterTypes.NONE)
                description += toTitleCase(monsterType.toString()) + " ";
            description += "creature";
        }
        else if (special.equals("notaligned"))
            description += ", summonned creature is not aligned with user";
        else if (special.startsWith("reducemp"))
        {
            // Factor 2 and above reduce one more point: "reducemp1" at factor 2 reads 2 points.
            int reduceMp = Integer.valueOf(special.toLowerCase().replace("reducemp", ""));
            if (factor > 1)
                reduceMp++;
            description += ", reduces MP by an extra " + reduceMp + " point";
            if (reduceMp != 1)
                description += "s";
        }
        else if (special.equals("ricochet"))
        {
            description += ", on each target hit projectile will ricochet toward ";
            if (getDmgToAll(factor))
                description += "anyone";
            else
                description += "an enemy";
            description += " within range, ";
            description += "each subsequent bounce reduces the range by 2 and the damage by " + (int) (getFactorRicochetDamageReduce(factor) * 100) + "%, ";
            description += "will hit no more than " + getFactorRicochetMaxTimes(factor) + " targets";
        }
        else if (special.contains("water_extinguish"))
        {
            description += ", can be extinguished by water";
        }
        else if (special.startsWith("imbue"))
        {
            // Imbue: an "_x<n>" suffix sets the multiplier, total is (1 + bonus) × n truncated,
            // the top is total times the elemental factor and the bottom a quarter of that, at
            // least 1. Example "_x4" with no bonus at factor 1 on a non-weapon ability: total 4,
            // top 8, bottom 2, so "adds 2-8".
            int multiplier = 1;
            if (special.toLowerCase().contains("_x"))
                multiplier = Integer.valueOf(special.toLowerCase().substring(special.toLowerCase().indexOf("_x") + 2));
            float total = (int) ((1f + bonus) * ((float) multiplier));
            float max;
            float value = total * 0.25f;
            if (special.toLowerCase().contains("_fire"))
            {
                max = total * getFactorElementalDmg(factor);
                value = (int) (max * 0.25f);
                if (value < 1)
                    value = 1;
                description += ", adds " + (int) value;
                if (value != max)
                    description += "-" + (int) max;
                description += " FIRE DAMAGE to target weapon";
                description += " " + getFireNote();
            }
            else if (special.toLowerCase().contains("_ice"))
            {
                max = total * getFactorElementalDmg(factor);
                value = (int) (max * 0.25f);
                if (value < 1)
                    value = 1;
                description += ", adds " + (int) value;
                if (value != max)
                    description += "-" + (int) max;
                description += " ICE DAMAGE to target weapon";
                description += " " + getIceNote();
            }
            else if (special.toLowerCase().contains("_shock"))
            {
                max = total * getFactorElementalDmg(factor);
                value = (int) (max * 0.25f);
                if (value < 1)
                    value = 1;
                description += ", adds " + (int) value;
                if (value != max)
                    description += "-" + (int) max;
                description += " SHOCK DAMAGE to target weapon";
                description += " " + getShockNote();
            }
            else if (special.toLowerCase().contains("_poison"))
            {
                max = total * getFactorElementalDmg(factor);
                value = (int) (max * 0.25f);
                if (value < 1)
                    value = 1;
                description += ", adds " + (int) value;
                if (value != max)
                    description += "-" + (int) max;
                description += " POISON DAMAGE to target weapon";
            }
            else if (special.toLowerCase().contains("_sharp"))
            {
                // Sharp imbue: each point of (total + factor) gives +5 accuracy and +10% bleed, so
                // total 4 at factor 1 gives +25 and +50%.
                max = (int) (total + (float) factor);
                description += ", adds +" + (int) (max * 5) + " ACCURACY and ";
                description += "+" + (int) (max * 10) + "% BLEED chance";
                description += " to target weapon";
            }
            else if (special.toLowerCase().contains("_acid"))
            {
                // Acid imbue uses a quarter of the total times the generic factor.
                description += ", ACID (increases the amount of damage done to armor by " + (int) (value * getFactorMod(factor) * 100) + "%)";
                description += ", can only be applied to a melee weapon";
            }
        }
        if (nightVision > 0f)
            description += ", decreases darkness ACC penalty by " + (int) (getNightVision(factor) * 100) + "%";
        else if (nightVision < 0f)
            description += ", increases darkness ACC penalty by " + (int) (getNightVision(factor) * 100) + "%";
        if (doesHealthDamage())
            if (multiPart)
                description += ", affects multiple body parts";
            else if (!targetArea.equals(""))
            {
                String temp = targetArea.replace("H", "head;").replace("T", "torso;").replace("P", "pants;").replace("B", "boots;").replace("G", "gloves;");
                description += ", targets the " + ScreenManager.getInstance().getLibrary().getFormattedCombinedString(temp, "and");
            }
        // The accuracy bonus is shown for non-auto-hit weapon attacks; accMod is described only
        // for auto-hit abilities.
        if (!autoHit)
        {
            if (offense && weaponDmg)
            {
                float total = counterAcc + 0f + (accuracy + bonus);
                if (total > 0f)
                    description += ", +" + (int) (total * 100) + "% base accuracy";
                else if (total < 0f)
                {
                    description += ", " + (int) (total * 100) + "% base accuracy";
                }
            }
        }
        else if (accMod != 0f)
        {
            if (accMod > 0f)
                description += ", increases ACCURACY by " + (int) ((getAccMod(factor) + bonus) * 100) + "%";
            else if (accMod < 0f)
                description += ", decreases ACCURACY by " + ((int) Math.abs((getAccMod(factor) - bonus) * 100)) + "%";
        }

        if (extraMeleeAttacks > 0)
        {
            description += ", grants " + extraMeleeAttacks;
            if (melee && !ranged)
                description += " melee ";
            else if (ranged)
                description += " ranged ";
            else
                description += " melee/ranged ";
            description += "attack" + getS(extraMeleeAttacks) + " immediately after using";
        }
        if (special.equals("ignore_loaded;reload_weapon"))
            description += ", weapon must be unloaded when used and must fire immediately upon using (cannot move)";

        if (special.contains("allow_reload"))
        {
            description += ", allows a reload immediately after use as long as you haven't moved during turn";
            description += ", cannot use DEFEND during turn";
        }

        if (special.equals("disarm_trap"))
        {
            description += ", disarm a trap (+1% per INT and DEX";
            if (factor > 0)
                description += " + " + (int) (factor * 10f) + "%";
            description += "), liklihood determined by trap complexity (simple/moderate/sophisticated)";
        }
        if (peerDist > 0)
            description += ", reveals the location of any loot containers and traps on the map within " + (int) (peerDist * getFactorMod(factor)) + " grid squares plus 2 per INT over 8";

        if (damageToUnattach > 0)
            description += ", caster attaches to victim inflicting damage until " + (int) (damageToUnattach * getFactorMod(factor)) + " point" + getS((int) (damageToUnattach * getFactorMod(factor))) + " of damage are sustained";
        if (damageToSpitUp > 0)
            description += ", caster swallows victim inflicting damage until " + (int) (damageToSpitUp * getFactorMod(factor)) + " point" + getS((int) (damageToSpitUp * getFactorMod(factor))) + " of damage are sustained";
        // Caster damage modifier plus counterDmg, printed as a percent after damage ranges.
        float bonusDamage = stats.getDamageMod(this, null, ranged, false, null) + counterDmg;
        if (baseDmg > 0)
        {
            if (drainHealth)
            {
                // A fixed damage is printed already multiplied by 1 + bonusDamage; a range is
                // printed raw with the bonus as a separate percent.
                if (getBaseDmg(factor) == getMaxDmg(factor))
                    description += ", drains " + (int) getBaseDmg(factor);
                else
                    description += ", drains " + (int) getBaseDmg(factor) + "-" + (int) getMaxDmg(factor);
                if (bonusDamage > 0)
                    description += " +" + (int) (bonusDamage * 100) + "%";
                else if (bonusDamage < 0)
                    description += " " + (int) (bonusDamage * 100) + "%";
                if (areaOfEffect > 0)
                    description += " HEALTH from all targets in range and transfers to caster";
                else
                    description += " HEALTH from target and transfers to caster";
            }
            else
            {
                if (getBaseDmg(factor) == getMaxDmg(factor))
                {
                    description += ", deals ";
                    if (weaponDmg)
                    {
                        description += "normal weapon damage plus " + (int) (getBaseDmg(factor) * (bonusDamage + 1));
                        description += " points";
                    }
                    else
                        description += (int) (getBaseDmg(factor) * (bonusDamage + 1)) + " damage";
                }
                else
                {
                    description += ", deals ";
                    if (weaponDmg)
                    {
                        description += "normal weapon damage plus " + (int) getBaseDmg(factor) + "-" + (int) getMaxDmg(factor);
                        if (bonusDamage > 0)
                            description += " +" + (int) (bonusDamage * 100) + "%";
                        else if (bonusDamage < 0)
                            description += " " + (int) (bonusDamage * 100) + "%";
                        description += " points";
                    }
                    else
                    {
                        description += (int) getBaseDmg(factor) + "-" + (int) getMaxDmg(factor);
                        if (bonusDamage > 0)
                            description += " +" + (int) (bonusDamage * 100) + "%";
                        else if (bonusDamage < 0)
                            description += " " + (int) (bonusDamage * 100) + "%";
                        description += " damage";
                    }
                }
            }
        }
        else if (weaponDmg)
        {
            if (drainHealth)
            {
                description += ", drains normal weapon damage";
                if (bonusDamage > 0)
                    description += " +" + (int) (bonusDamage * 100) + "%";
                else if (bonusDamage < 0)
                    description += " " + (int) (bonusDamage * 100) + "%";
                description += " from target and transfers to attacker";
            }
            else
            {
                description += ", deals normal weapon damage";
                if (bonusDamage > 0)
                    description += " +" + (int) (bonusDamage * 100) + "%";
                else if (bonusDamage < 0)
                    description += " " + (int) (bonusDamage * 100) + "%";
            }
        }
        if (injuryChance > 0f)
            description += ", " + (int) (injuryChance * 100) + "% chance to cause injury";
        if (armorBypass > 0f)
            if (armorBypass == 1f)
                description += ", physical damage bypasses armor";
            else
                description += ", " + (int) (getArmorBypass(factor) * 100) + "% of physical damage bypasses armor";
        if (defendBypass)
            description += ", negates any DEF bonus on target from DEFENDING";

        if (precision)
            description += ", automatically targets body part with least armor protection";
        if (followsAttack)
            description += ", can only be used after being attacked";
        else if (followsMiss && followsMelee)
            description += ", can only be used against the last attacker if they missed with a melee attack";
        else if (followsMiss)
            description += ", can only be used against the last attacker if they missed";
        else if (followsHit && followsMelee)
            description += ", can only be used against the last attacker if they hit with a melee attack";
        else if (followsHit)
            description += ", can only be used against the last attacker if they hit";
        else if (followsMelee)
            description += ", can only be used against the last attacker if they used a melee attack";
        if (armorDamageMultiplier > 0)
            description += ", ACID (increases the amount of damage done to armor by " + (int) (getArmorDamageMultiplier(factor) * 100) + "%)";
        else if (armorDamageMultiplier < 0)
            description += ", decreases the amount of damage done to armor by " + (int) (getArmorDamageMultiplier(factor) * 100) + "%";
        if (counter)
        {
            description += ", while activated automatically and immediately counterattacks anyone within range that attacks and misses";
            description += ", drains SP each turn it is activated";
            description += ", decreases INITIATIVE so player takes their turn later in the round";
        }

        if (baseSPDmg > 0)
        {
            if (drainStamina)
            {
                String strAffects;
                if (areaOfEffect > 0)
                    strAffects = "all targets in range";
                else
                    strAffects = "target";
                if (getBaseSPDmg(factor) == getMaxSPDmg(factor))
                    description += ", drains " + (int) getBaseSPDmg(factor) + " STAMINA from " + strAffects + " and transfers to caster";
                else
                    description += ", drains " + (int) getBaseSPDmg(factor) + "-" + (int) getMaxSPDmg(factor) + " STAMINA from " + strAffects + " and transfers to caster";
            }
            else
            {
                if (getBaseSPDmg(factor) == getMaxSPDmg(factor))
                    description += ", deals " + (int) getBaseSPDmg(factor) + " STAMINA DAMAGE";
                else
                    description += ", deals " + (int) getBaseSPDmg(factor) + "-" + (int) getMaxSPDmg(factor) + " STAMINA DAMAGE";
            }
        }

        // Elemental lines print the factored range, leaving out the upper bound when equal, then
        // the caster's element modifier as a percent.
        if (baseFireDmg > 0)
        {
            description += ", " + getBaseFireDmg(factor);
            if (getBaseFireDmg(factor) != getMaxFireDmg(factor))
                description += "-" + getMaxFireDmg(factor);
            if (stats.fireDamageMod > 0f)
                description += " +" + (int) (stats.fireDamageMod * 100) + "%";
            else if (stats.fireDamageMod < 0f)
            {
                description += " " + (int) (stats.fireDamageMod * 100) + "%";
            }
            description += " FIRE DAMAGE";
            description += " " + getFireNote();
            if (special.equals("steam"))
                description += ", STEAM (not diminished by water)";
        }
        if (baseIceDmg > 0)
        {
            description += ", " + getBaseIceDmg(factor);
            if (getBaseIceDmg(factor) != getMaxIceDmg(factor))
                description += "-" + getMaxIceDmg(factor);
            if (stats.iceDamageMod > 0f)
                description += " +" + (int) (stats.iceDamageMod * 100) + "%";
            else if (stats.iceDamageMod < 0f)
            {
                description += " " + (int) (stats.iceDamageMod * 100) + "%";
            }
            description += " ICE DAMAGE";
            description += " " + getIceNote();
        }
        if (baseShockDmg > 0)
        {
            description += ", " + getBaseShockDmg(factor);
            if (getBaseShockDmg(factor) != getMaxShockDmg(factor))
                description += "-" + getMaxShockDmg(factor);
            if (stats.shockDamageMod > 0f)
                description += " +" + (int) (stats.shockDamageMod * 100) + "%";
            else if (stats.shockDamageMod < 0f)
            {
                description += " " + (int) (stats.shockDamageMod * 100) + "%";
            }
            description += " SHOCK DAMAGE";
            description += " " + getShockNote();
        }
        if (basePoisonDmg > 0)
        {
            description += ", " + getBasePoisonDmg(factor);
            if (getBasePoisonDmg(factor) != getMaxPoisonDmg(factor))
                description += "-" + getMaxPoisonDmg(factor);
            if (stats.poisonDamageMod > 0f)
                description += " +" + (int) (stats.poisonDamageMod * 100) + "%";
            else if (stats.poisonDamageMod < 0f)
            {
                description += " " + (int) (stats.poisonDamageMod * 100) + "%";
            }
            description += " POISON DAMAGE per turn while afflicted";
        }
        if (baseBleedDmg > 0)
        {
            description += ", " + (int) getBaseBleedDmg(factor);
            if (getBaseBleedDmg(factor) != getMaxBleedDmg(factor))
                description += "-" + (int) getMaxBleedDmg(factor);
            if (stats.bleedDamageMod > 0f)
                description += " +" + (int) (stats.bleedDamageMod * 100) + "%";
            else if (stats.bleedDamageMod < 0f)
            {
                description += " " + (int) (stats.bleedDamageMod * 100) + "%";
            }
            description += " BLEED DAMAGE per turn while afflicted";
        }
        if (baseWaterDmg > 0)
        {
            description += ", " + getBaseWaterDmg(factor);
            if (getBaseWaterDmg(factor) != getMaxWaterDmg(factor))
                description += "-" + getMaxWaterDmg(factor);
            description += " WATER DAMAGE if vulnerable";
            description += " " + getWaterNote();
        }

        // equal chances are grouped so each distinct chance is listed once
        float slowChance = stats.slowChance;
        // Each distinct chance, factored mod plus the caster's own chance, is stored once as float
        // text followed by ";"; the slow entry is always added since the list starts empty.
        String strEffects = "";
        if (slowMod > 0f)
            if (!"".contains(getSlowMod(factor) + slowChance + ";"))
                strEffects += getSlowMod(factor) + slowChance + ";";
        float weakChance = stats.weakChance;
        if (weakMod > 0f)
            if (!strEffects.contains(getWeakMod(factor) + weakChance + ";"))
                strEffects += (getWeakMod(factor) + weakChance) + ";";
        float stunChance = stats.stunChance;
        if (stunMod > 0f)
            if (!strEffects.contains(getStunMod(factor) + stunChance + ";"))
                strEffects += getStunMod(factor) + stunChance + ";";
        float blindChance = stats.blindChance;
        if (blindMod > 0f)
            if (!strEffects.contains(getBlindMod(factor) + blindChance + ";"))
                strEffects += (getBlindMod(factor) + blindChance) + ";";
        float panicChance = stats.panicChance;
        if (panicMod > 0f)
            if (!strEffects.contains(getPanicMod(factor) + panicChance + ";"))
                strEffects += (getPanicMod(factor) + panicChance) + ";";
        float sleepChance = stats.sleepChance;
        if (sleepMod > 0f)
            if (!strEffects.contains(getSleepMod(factor) + sleepChance + ";"))
                strEffects += (getSleepMod(factor) + sleepChance) + ";";
        float confuseChance = stats.confuseChance;
        if (confuseMod > 0f)
            if (!strEffects.contains(getConfuseMod(factor) + confuseChance + ";"))
                strEffects += (getConfuseMod(factor) + confuseChance) + ";";
        // Each distinct chance becomes one phrase naming every effect with exactly that chance:
        // slow and weak both at 0.3 give "30% chance to inflict SLOW and WEAK". bonus is added
        // only to the printed percent.
        if (!strEffects.equals(""))
        {
            String str[] = strEffects.substring(0, strEffects.length() - 1).split(";");
            for (int i = 0; i < str.length; i++)
            {
                String strPos = (int) ((Float.valueOf(str[i]) + bonus) * 100) + "% chance to inflict ";
                String strEffect = "";
                if (getSlowMod(factor) + slowChance == Float.valueOf(str[i]))
                    strEffect += "SLOW;";
                if (getWeakMod(factor) + weakChance == Float.valueOf(str[i]))
                    strEffect += "WEAK;";
                if (getStunMod(factor) + stunChance == Float.valueOf(str[i]))
                    strEffect += "STUN;";
                if (getBlindMod(factor) + blindChance == Float.valueOf(str[i]))
                    strEffect += "BLIND;";
                if (getPanicMod(factor) + panicChance == Float.valueOf(str[i]))
                    strEffect += "PANIC;";
                if (getSleepMod(factor) + sleepChance == Float.valueOf(str[i]))
                    strEffect += "SLEEP;";
                if (getConfuseMod(factor) + confuseChance == Float.valueOf(str[i]))
                    strEffect += "CONFUSE;";
                if (!strEffect.equals(""))
                    description += ", " + strPos + getFormattedCombinedString(strEffect, "and");
            }
        }

        // Physical-type resistances are grouped the same way and printed with the FOR note; zero
        // values are skipped.
        strEffects = "";
        if (allEffectsResistance != 0f)
            if (!"".contains(getAllEffectsResist(factor) + ";"))
                strEffects += getAllEffectsResist(factor) + ";";
        if (bleedResistance != 0f)
            if (!strEffects.contains(getBleedResist(factor) + ";"))
                strEffects += getBleedResist(factor) + ";";
        if (slowResistance != 0f)
            if (!strEffects.contains(getSlowResist(factor) + ";"))
                strEffects += getSlowResist(factor) + ";";
        if (weakResistance != 0f)
            if (!strEffects.contains(getWeakResist(factor) + ";"))
                strEffects += getWeakResist(factor) + ";";
        if (stunResistance != 0f)
            if (!strEffects.contains(getStunResist(factor) + ";"))
                strEffects += getStunResist(factor) + ";";
        if (blindResistance != 0f)
            if (!strEffects.contains(getBlindResist(factor) + ";"))
                strEffects += getBlindResist(factor) + ";";
        if (magicResistance != 0f)
            if (!strEffects.contains(getMagicResist(factor) + ";"))
                strEffects += getMagicResist(factor) + ";";
        if (physicalResistance != 0f)
            if (!strEffects.contains(getPhysicalResist(factor) + ";"))
                strEffects += getPhysicalResist(factor) + ";";
        if (!strEffects.equals(""))
        {
            String str[] = strEffects.substring(0, strEffects.length() - 1).split(";");
            for (int i = 0; i < str.length; i++)
            {
                if (Float.valueOf(str[i]) != 0f)
                {
                    String strPos = "increases ";
                    if (Float.valueOf(str[i]) < 0f)
                        strPos = "decreases ";
                    String strEffect = "";
                    if (getAllEffectsResist(factor) == Float.valueOf(str[i]))
                        strEffect += "ALL EFFECTS;";
                    if (getBleedResist(factor) == Float.valueOf(str[i]))
                        strEffect += "BLEED;";
                    if (getSlowResist(factor) == Float.valueOf(str[i]))
                        strEffect += "SLOW;";
                    if (getWeakResist(factor) == Float.valueOf(str[i]))
                        strEffect += "WEAK;";
                    if (getStunResist(factor) == Float.valueOf(str[i]))
                        strEffect += "STUN;";
                    if (getBlindResist(factor) == Float.valueOf(str[i]))
                        strEffect += "BLIND;";
                    if (getMagicResist(factor) == Float.valueOf(str[i]))
                        strEffect += "MAGIK;";
                    if (getPhysicalResist(factor) == Float.valueOf(str[i]))
                        strEffect += "PHYSICAL;";
                    if (!strEffect.equals(""))
                        description += ", " + strPos + " " + getFormattedCombinedString(strEffect, "and") + " RESISTANCE by " + (int) java.lang.Math.abs((Float.valueOf(str[i]) * 100f)) + "% " + "(plus 5% per FOR above 8)";
                }
            }
        }
        // Mind resistances are grouped the same way and printed with the INT note.
        strEffects = "";
        if (panicResistance != 0f)
            if (!"".contains(getPanicResist(factor) + ";"))
                strEffects += getPanicResist(factor) + ";";
        if (sleepResistance != 0f)
            if (!strEffects.contains(getSleepResist(factor) + ";"))
                strEffects += getSleepResist(factor) + ";";
        if (confuseResistance != 0f)
            if (!strEffects.contains(getConfuseResist(factor) + ";"))
                strEffects += getConfuseResist(factor) + ";";
        if (charmResistance != 0f)
            if (!strEffects.contains(getCharmResist(factor) + ";"))
                strEffects += getCharmResist(factor) + ";";
        if (!strEffects.equals(""))
        {
            String str[] = strEffects.substring(0, strEffects.length() - 1).split(";");
            for (int i = 0; i < str.length; i++)
            {
                String strPos = "increases ";
                if (Float.valueOf(str[i]) < 0f)
                    strPos = "decreases ";
                String strEffect = "";
                if (getPanicResist(factor) == Float.valueOf(str[i]))
                    strEffect += "PANIC;";
                if (getSleepResist(factor) == Float.valueOf(str[i]))
                    strEffect += "SLEEP;";
                if (getConfuseResist(factor) == Float.valueOf(str[i]))
                    strEffect += "CONFUSE;";
                if (getCharmResist(factor) == Float.valueOf(str[i]))
                    strEffect += "CHARM;";
                if (!strEffect.equals(""))
                    description += ", " + strPos + " " + getFormattedCombinedString(strEffect, "and") + " RESISTANCE by " + (int) java.lang.Math.abs((Float.valueOf(str[i]) * 100f)) + "% " + "(plus 5% per INT above 8)";
            }
        }

        // Elemental resistances: an elementalResistance match lists all four elements, and any
        // negative value adds the note about natural resistance.
        boolean hasNegative = false;
        strEffects = "";
        if (elementalResistance != 0f)
            if (!"".contains(getElementalResist(factor) + ";"))
                strEffects += getElementalResist(factor) + ";";
        if (fireResistance != 0f)
            if (!strEffects.contains(getFireResist(factor) + ";"))
                strEffects += getFireResist(factor) + ";";
        if (iceResistance != 0f)
            if (!strEffects.contains(getIceResist(factor) + ";"))
                strEffects += getIceResist(factor) + ";";
        if (shockResistance != 0f)
            if (!strEffects.contains(getShockResist(factor) + ";"))
                strEffects += getShockResist(factor) + ";";
        if (poisonResistance != 0f)
            if (!strEffects.contains(getPoisonResist(factor) + ";"))
                strEffects += getPoisonResist(factor) + ";";
        if (!strEffects.equals(""))
        {
            String str[] = strEffects.substring(0, strEffects.length() - 1).split(";");
            for (int i = 0; i < str.length; i++)
            {
                String strPos = "increases ";
                if (Float.valueOf(str[i]) < 0f)
                {
                    strPos = "decreases ";
                    hasNegative = true;
                }
                String strEffect = "";
                if (getElementalResist(factor) == Float.valueOf(str[i]))
                    strEffect += "FIRE;ICE;SHOCK;POISON;";
                if (getFireResist(factor) == Float.valueOf(str[i]))
                    strEffect += "FIRE;";
                if (getIceResist(factor) == Float.valueOf(str[i]))
                    strEffect += "ICE;";
                if (getShockResist(factor) == Float.valueOf(str[i]))
                    strEffect += "SHOCK;";
                if (getPoisonResist(factor) == Float.valueOf(str[i]))
                    strEffect += "POISON;";
                if (!strEffect.equals(""))
                    description += ", " + strPos + " " + getFormattedCombinedString(strEffect, "and") + " RESISTANCE by " + (int) java.lang.Math.abs((Float.valueOf(str[i]) * 100f)) + "% " + "(plus 3% per CON above 8)";
            }
            if (hasNegative)
                description += ", will not affect those with 100% natural resistance";
        }
        // Disease resistance is printed without factor scaling.
        if (diseaseResist > 0f)
            description += ", increases natural DISEASE RESISTANCE by " + (int) (diseaseResist * 100) + "%";
        else if (diseaseResist < 0f)
        {
            description += ", decreases natural DISEASE RESISTANCE by " + Math.abs((int) (diseaseResist * 100)) + "%";
        }

        // Cure flags are joined with "and": poison and bleed give "cures POISON and BLEED".
        strEffects = "";
        if (poisonRemove)
            strEffects += "POISON;";
        if (bleedRemove)
            strEffects += "BLEED;";
        if (slowRemove)
            strEffects += "SLOW;";
        if (weakRemove)
            strEffects += "WEAK;";
        if (stunRemove)
            strEffects += "STUN;";
        if (blindRemove)
            strEffects += "BLIND;";
        if (panicRemove)
            strEffects += "PANIC;";
        if (sleepRemove)
            strEffects += "SLEEP;";
        if (confuseRemove)
            strEffects += "CONFUSE;";
        if (charmRemove)
            strEffects += "CHARM;";
        if (paralyzeRemove)
            strEffects += "PARALYSIS;";
        if (!strEffects.equals(""))
            description += ", cures " + getFormattedCombinedString(strEffects, "and");

        // Charm text uses the raw charmMod, not the factored one.
        if (charmMod > 0f)
        {
            description += ", " + (int) (charmMod * 100) + "% plus 5% per CHR above 8 to charm ";
            if (monsterType != Monster.monsterTypes.NONE)
            {
                description += toTitleCase(monsterType.toString().replace("_", " ")) + "-type ";
            }
            description += "creatures to fight on your behalf (resist at 3% per INT above 8 plus 2% per CHR above 8)";
        }

        if (silentMod > 0f)
            description += ", " + (int) ((getSilentMod(factor) + bonus) * 100) + "% plus/minus 5% per INT above/below target's INT to mute any magik spell casting ";
        if (paralyzeMod > 0f && immobilize)
            description += ", " + (int) (paralyzeMod * 100) + "% chance to bind (target cannot move or attack, and defense is reduced 50%)";
        else if (paralyzeMod > 0f)
        {
            description += ", " + (int) (paralyzeMod * 100) + "% to paralyze ";
            description += "(resist at 10% per FOR above 8)";
        }
        else if (immobilize)
        {
            description += ", immobilizes target (prevents movement, melee attacks, and lowers defense)";
        }
        if (special.startsWith("resistnecrotic_"))
        {
            int mod = Integer.valueOf(special.replace("resistnecrotic_", ""));
            if (mod > 0)
                description += ", reduces ";
            else
                description += ", increases ";
            description += "necrotic damage by " + ((int) (mod * getFactorFXResist(factor))) + "% (including RAW DAMAGE)";
        }
        if (frozen)
            description += ", freezes target";
        if (paralyzeImmunity)
            description += ", grants immunity to paralysis";
        if (levitate)
        {
            description += ", levitates target (can move over low objects)";
            description += ", in combat must end movement in non-blocked square";
            description += ", in non-combat will continually expend SP to keep maintaining until reach an open square";
        }

        if (special.equals("water_walk"))
            description += ", can walk and act normally on the surface of water (shallow or deep)";

        if (growBig)
            description += ", grows to a larger size";
        if (invisible)
        {

            description += ", invisibility (enemies can't see) and invokes SURPRISE bonus (+50% ACC) on first attack";
        }
        if (invulnerable)
            description += ", invulnerability (can't be targeted)";
        if (cantAttack)
            description += ", cannot use a melee or ranged attack";
        if (noActionCost)
            if (!autoCounter)
                description += ", does not use up the user's action";
            else
                description += ", does not use up the user's action when it is activated by an attack";
        if (noDarkPenalty)
            description += ", not affected by lighting conditions";
        if (pushback > 0)
            description += ", pushes target back " + (pushback) + " grid square" + getS(pushback);
        if (pullnear)
            description += ", pulls target near";
        if (knockdown > 0f)
        {
            description += ", " + (int) ((getKnockdownMod(factor) + bonus) * 100) + "% chance to knock target down";
            if (attributeAccMod.contains("Z"))
                description += " (bonus or penalty for relative size difference)";
        }
        // Lighting bands: up to 0.2 faint, 0.35 small, 0.5 fair, 0.75 good, above that plenty;
        // negative values use the mirrored bands. Positive light is not described for summoning
        // abilities.
        if (getLighting(factor) > 0f && summon.equals(""))
            if (getLighting(factor) <= 0.2f)
                description += ", provides a faint amount of illumination";
            else if (getLighting(factor) <= 0.35f)
                description += ", provides a small amount of illumination";
            else if (getLighting(factor) <= 0.5f)
                description += ", provides a fair amount of illumination";
            else if (getLighting(factor) <= 0.75f)
                description += ", provides a good amount of illumination";
            else
                description += ", provides plenty of illumination";
        else if (getLighting(factor) < 0f)
            if (getLighting(factor) >= -0.2f)
                description += ", slightly darkens shadows";
            else if (getLighting(factor) >= -0.35f)
                description += ", significantly darkens shadows";
            else if (getLighting(factor) >= -0.5f)
                description += ", darkens the area";
            else if (getLighting(factor) >= -0.75f)
                description += ", significantly darkens the area";
            else
                description += ", practically blackens the area";

        if (restoreAllHealth)
            description += ", restores all HEALTH (including MAX RAW HEALTH)";
        else if (baseHealth > 0)
        {
            // The healing range is scaled by healBoostMod + 1 + bonus: 10-15 base at factor 1 with
            // a 0.1 boost gives 22-33.
            description += ", restores " + (int) ((getBaseHealth(factor)) * (stats.healBoostMod + 1 + bonus)) + "-" + (int) ((getMaxHealth(factor)) * (stats.healBoostMod + 1 + bonus)) + " points of HEALTH";
            if (!special.contains("no_per_level_bonus"))
                description += " plus " + round(0.5f, 1) + " per level (will not exceed MAX RAW HEALTH)";
        }
        if (baseStamina > 0)
        {
            description += ", restores " + (getBaseStamina(factor)) + "-" + (getMaxStamina(factor)) + " points of STAMINA";
            if (!special.contains("no_per_level_bonus"))
                description += " plus " + round(1f, 1) + " per level";
        }
        else if (pctStamina > 0)
        {
            description += ", restores " + (getPercentStamina(factor)) + "% of STAMINA";
            if (!special.contains("no_per_level_bonus"))
                description += " plus " + round(1f, 1) + " per level";
            description += " (plus a higher % of RAW STAMINA)";
        }
        if (moveMod > 0f)
            description += ", increases MOVEMENT POINTS by " + (int) (getMoveMod(factor) * 100) + "%";
        else if (moveMod < 0f)
            description += ", decreases MOVEMENT POINTS by " + (int) Math.abs((getMoveMod(factor) * 100)) + "%";

        if (initMod > 0f)
            description += ", increases INITIATIVE by " + (int) (getInitMod(factor) * 100) + "%";
        else if (initMod < 0f)
            description += ", decreases INITIATIVE by " + (int) java.lang.Math.abs((getInitMod(factor) * 100)) + "%";

        if (staminaRegenMod > 0f)
            description += ", increases STAMINA REGENERATION by " + (int) (getStaminaRegen(factor) * 100) + "%";
        else if (staminaRegenMod < 0f)
            description += ", decreases STAMINA REGENERATION by " + (int) Math.abs((getStaminaRegen(factor) * 100)) + "%";

        if (defenseMod > 0f)
            description += ", increases DEFENSE and MAGIK DEFENSE by " + (int) ((getDefenseMod(factor) + bonus) * 100) + "%";
        else if (defenseMod < 0f)
            description += ", decreases DEFENSE and MAGIK DEFENSE by " + (int) java.lang.Math.abs((getDefenseMod(factor) - bonus) * 100) + "%";

        if (rangedDefenseMod > 0f)
            description += ", increases DEFENSE and MAGIK DEFENSE against RANGED ATTACKS by " + (int) ((getRangedDefenseMod(factor) + bonus) * 100) + "%";
        else if (rangedDefenseMod < 0f)
            description += ", decreases DEFENSE and MAGIK DEFENSE against RANGED ATTACKS by " + (int) java.lang.Math.abs((getRangedDefenseMod(factor) - bonus) * 100) + "%";

        if (meleeDefenseMod > 0f)
            description += ", increases DEFENSE and MAGIK DEFENSE against MELEE ATTACKS by " + (int) ((getMeleeDefenseMod(factor) + bonus) * 100) + "%";
        else if (meleeDefenseMod < 0f)
            description += ", decreases DEFENSE and MAGIK DEFENSE against MELEE ATTACKS by " + (int) java.lang.Math.abs((getMeleeDefenseMod(factor) - bonus) * 100) + "%";
        if (carryWeightMod > 0f)
        {
            description += ", increases CARRY WEIGHT by " + (int) (getCarryWeightMod(factor) * 100) + "%";
        }
        if (moraleMod > 0f)
        {
            description += ", decreases the effect of negative morale factors on team and increases effect of positive ones";
        }
        // Class morale text names the classes through the library; an 8-character moraleClass is
        // phrased as "your party" instead.
        if (classMoraleMod != 0f)
        {
            String className = "any ";
            className += ScreenManager.getInstance().getLibrary().getFormattedClassString(moraleClass, "or", true);
            className += " in your ";
            if (moraleClass.length() == 8)
                className = "your ";
            if (classMoraleMod > 0f)
            {
                description += ", using this ability will " + ScreenManager.getInstance().getLibrary().getMoraleModDescription(java.lang.Math.abs(classMoraleMod)) + " increase the morale of " + className + "party";
            }
            else if (classMoraleMod < 0f)
                description += ", using this ability will " + ScreenManager.getInstance().getLibrary().getMoraleModDescription(java.lang.Math.abs(classMoraleMod)) + " decrease the morale of " + className + "party";
        }
        // Use limits are printed per expedition and per battle.
        if (maxUses > 0)
            description += ", can only be used " + maxUses + " time" + getS(maxUses) + " per expedition";
        if (maxUsesCombat > 0)
            description += ", can only be used " + maxUsesCombat + " time" + getS(maxUsesCombat) + " per battle";
        if (!weaponDmg)
        {
            if (dmgBonus > 0f)
                description += ", increases DAMAGE dealt by " + (int) (dmgBonus * 100) + "%";
            else if (dmgBonus < 0f)
                description += ", decreases DAMAGE dealt by " + (int) java.lang.Math.abs((dmgBonus * 100)) + "%";
        }
        if (dmgMod > 0f)
            description += ", increases MELEE/RANGED DAMAGE dealt by " + (int) (getDmgMod(factor) * 100) + "%";
        else if (dmgMod < 0f)
            description += ", decreases MELEE/RANGED DAMAGE dealt by " + (int) java.lang.Math.abs((getDmgMod(factor) * 100)) + "%";
        if (criticalMod > 0f)
            description += ", increases CRITICAL HIT chance by " + (int) (getCriticalMod(factor) * 100) + "%";
        else if (criticalMod < 0f)
            description += ", decreases CRITICAL HIT chance by " + java.lang.Math.abs((int) (getCriticalMod(factor) * 100)) + "%";
        if (rawDmgMod > 0f)
            description += ", increases RAW DAMAGE dealt by " + (int) (rawDmgMod * 100) + "%";
        else if (rawDmgMod < 0f)
            description += ", decreases RAW DAMAGE dealt by " + (int) Math.abs((rawDmgMod * 100)) + "%";
        if (rawDmgPreventMod > 0f)
            description += ", blocks " + (int) (getRawDmgPreventMod(factor) * 100) + "% of RAW DAMAGE";
        else if (rawDmgPreventMod < 0f)
            description += ", increases RAW DAMAGE received by " + (int) Math.abs((getRawDmgPreventMod(factor) * 100)) + "%";
        if (baseShieldPts > 0f)
        {
            description += ", blocks a total of " + (int) (getBaseShieldPts(factor)) + " point" + getS((int) (getBaseShieldPts(factor))) + " of DAMAGE";
            if (shieldPtsPerLevel > 0f)
                description += " plus " + round(getShieldPtsPerLevel(factor), 1) + " per level";
        }
        if (extraDefendStaminaMod > 0f)
            description += ", reduces the STAMINA used defending against attacks by " + (int) (getExtraDefendStaminaMod(factor) * 100) + "%";
        else if (extraDefendStaminaMod < 0f)
            description += ", increases the STAMINA used defending against attacks by " + (int) java.lang.Math.abs(((getExtraDefendStaminaMod(factor)) * 100)) + "%";
        if (attackStaminaMod > 0f)
            description += ", reduces the STAMINA used while attacking by " + (int) (getAttackStaminaMod(factor) * 100) + "%";
        else if (attackStaminaMod < 0f)
            description += ", increases the STAMINA used while attacking by " + (int) java.lang.Math.abs(((getAttackStaminaMod(factor)) * 100)) + "%";
        if (walkStaminaMod > 0f)
            description += ", reduces the STAMINA used while walking by " + (int) (getWalkStaminaMod(factor) * 100) + "%";
        else if (walkStaminaMod < 0f)
            description += ", increases the STAMINA used while walking by " + (int) java.lang.Math.abs(((getWalkStaminaMod(factor)) * 100)) + "%";
        if (walkBeyondLimitStaminaMod > 0f)
            description += ", reduces the STAMINA used when walking farther distances (the 'red' zone) by " + (int) (getWalkBeyondLimitStaminaMod(factor) * 100) + "%";
        else if (walkBeyondLimitStaminaMod < 0f)
            description += ", increases the STAMINA used when walking farther distances (the 'red' zone) by " + (int) java.lang.Math.abs(((getWalkBeyondLimitStaminaMod(factor)) * 100)) + "%";
        if (defendNoAttackStaminaMod > 0f)
            description += ", boosts STAMINA REGENERATION when DEFENDING and not attacked by " + (int) (getDefendNoAttackStaminaMod(factor) * 100) + "%";
        else if (defendNoAttackStaminaMod < 0f)
            description += ", lowers STAMINA REGENERATION when DEFENDING and not attacked by " + (int) java.lang.Math.abs(((getDefendNoAttackStaminaMod(factor)) * 100)) + "%";
        if (abilityStaminaMod > 0f)
            description += ", reduces the STAMINA used for abilities by " + (int) (getAbilityStaminaMod(factor) * 100) + "%";
        else if (abilityStaminaMod < 0f)
            description += ", increases the STAMINA used for abilities by " + (int) java.lang.Math.abs(((getAbilityStaminaMod(factor)) * 100)) + "%";
        if (!monsterType.equals(""))
        {
            if (MTExclusive)
                description += ", exclusively affects " + toTitleCase(monsterType.toString().replace("_", " ")) + "-type creatures";
            if (MTDefenseMod > 0f)
            {
                description += ", increases DEFENSE and MAGIK DEFENSE against ";
                description += toTitleCase(monsterType.toString().replace("_", " ")) + "-type creatures";
                description += " by " + (int) ((getMTDefenseMod(factor) + bonus) * 100) + "%";
            }
            else if (MTDefenseMod < 0f)
                description += ", decreases DEFENSE and MAGIK DEFENSE against " + toTitleCase(monsterType.toString().replace("_", " ")) + "-type creatures by " + (int) java.lang.Math.abs((getMTDefenseMod(factor) - bonus) * 100) + "%";
            if (MTAccBonus > 0f)
                description += ", boosts ACCURACY against " + toTitleCase(monsterType.toString().replace("_", " ")) + "-type creatures by " + (int) ((getMTAccMod(factor) + bonus) * 100) + "%";
            else if (MTAccBonus < 0f)
                description += ", reduces ACCURACY against " + toTitleCase(monsterType.toString().replace("_", " ")) + "-type creatures by " + (int) java.lang.Math.abs((getMTAccMod(factor) - bonus) * 100) + "%";
            if (MTDmgBonus > 0f)
                description += ", boosts DAMAGE against " + toTitleCase(monsterType.toString().replace("_", " ")) + "-type creatures by " + (int) ((getMTDmgMod(factor) + bonus) * 100) + "%";
            else if (MTDmgBonus < 0f)
                description += ", reduces DAMAGE against " + toTitleCase(monsterType.toString().replace("_", " ")) + "-type creatures by " + (int) java.lang.Math.abs((getMTDmgMod(factor) - bonus) * 100) + "%";
        }
        if (diseaseChance > 0f)
            description += ", " + (int) (getDiseaseChance(factor) * 100) + "% chance to inflict DISEASE";

        // Shield size multiples are 2 for small, 3 for medium and 5 for large, so 0.1 prints 20%,
        // 30% and 50%.
        if (shieldSizeMod > 0f)
            description += ", increases all damage and chance for status effect by " + (int) ((shieldSizeMod) * 100) + "% per shield size increment (e.g., small=+" + (int) ((shieldSizeMod) * 200) + "%, medium=+" + (int) ((shieldSizeMod) * 300) + "%, large=+" + (int) ((shieldSizeMod) * 500) + "%)";
        if (charge)
            description += ", damage increased  by 10% per grid square away from target";

        if (freezeGround)
            description += ", freezes any ground water in the target square";
        if (special.equals("build_bridge"))
            description += ", for targeting first select adjacent tree then position where to place trunk within the yellow area-of-effect circle (position over a river for a bridge)";
        if (canUseInDeepWater)
            description += ", can be used while swimming in deep water";
        if (canTargetDeepWater)
        {
            description += ", can target those in deep water";
            // A "water_damage_<n>" tag in the ";" list gives the deep-water damage: below 100 it
            // is the share dealt, at 100 or more the excess is extra, and medium water gets half.
            // "water_damage_150" reads "additional 50% damage and 25% in medium water".
            if (special.contains("water_damage_"))
            {
                String[] strs = special.split(";");
                for (String s : strs)
                {
                    if (s.startsWith("water_damage_"))
                    {
                        int modifier = Integer.valueOf(s.replace("water_damage_", ""));
                        if (modifier < 100)
                            description += " (but only " + modifier + "% damage and " + (int) (modifier * 0.5f) + "% in medium water)";
                        else
                        {
                            modifier -= 100;
                            description += " (additional " + modifier + "% damage and " + (int) (modifier * 0.5f) + "% in medium water)";
                        }
                    }
                }
            }
        }
        else
            description += ", cannot be used or applied to targets in deep water";

        if (stacks)
            description += ", the effects of this ability can stack";

        // Upgrade text is left out for temporary abilities and when skipUpgrades is set.
        if (!skipUpgrades && !temporary)
        {
            if (!upgrades.equals(""))
            {
                Ability upgrade = ScreenManager.getInstance().getLibrary()
                        .getAbilityFromLibrary(upgrades);
                if (upgrade != null)
                    description += ", upgrades and replaces " + upgrade.name.toUpperCase();
            }

            Ability upgrade = ScreenManager.getInstance().getLibrary().getAbilityUpgrade(UID);
            if (upgrade != null)
            {
                if (upgrade != null)
                    description += ", this ability can be upgraded to " + upgrade.name.toUpperCase() + " at level " + upgrade.minLevel;
            }
            else
            {
                if (noFactor)
                    description += ", this ability does not have an upgrade";
                else
                {
                    // Next factor up to 3, reached at minLevel + 10 × the new factor: factor 1 on
                    // a level 5 ability reads "at level 25".
                    int newFactor = factor + 1;
                    if (newFactor <= 3)
                    {
                        description += ", this ability can be upgraded to factor " + ScreenManager.getInstance().getLibrary().getFactorDesignator(newFactor) + " at level " + (minLevel + (newFactor * 10));
                    }
                }
            }
        }
        return description;
    }

    /**
     * Bonus in percentage points from type attributes and modifiers: holy with CHR 12 gives 20,
     * and non-human casters add 2 per level above 1, so level 5 adds 8.
     */
    public float getAbilityBonus(CharacterRenderer character)
    {
        float bonus = 0f;
        if (holy && character.stats.charisma > 8)
            bonus += ((float) (character.stats.charisma - 8)) * 0.05f*100f;
        if (holy && character.stats.holyAccuracyMod > 0f)
            bonus += character.stats.holyAccuracyMod*100f;
        if (psychic && character.stats.fortitude > 8)
            bonus += ((float) (character.stats.fortitude - 8)) * 0.05f*100f;
        if (psychic && character.stats.psychicAccuracyMod > 0f)
            bonus += character.stats.psychicAccuracyMod*100f;
        if (magic && character.stats.intelligence > 8)
            bonus += ((float) (character.stats.intelligence - 8)) * 0.03f*100f;
        if (magic && character.stats.spellAccuracyMod > 0f)
            bonus += character.stats.spellAccuracyMod*100f;
        if(flask && character.stats.flaskAccuracyMod > 0f)
            bonus += character.stats.flaskAccuracyMod*100f;
        if(character.stats.beingType != Monster.monsterTypes.HUMAN)
            bonus += (character.stats.level - 1) * 0.02f * 100f;
        return bonus;
    } // Weapon or trait an ability needs, e.g. "2H-melee", "ranged", "dagger", "devout"
 // Attribute letters (S, I, D, C, F, R, Z)


    public String getAbilityIconString(CharacterStats stats, int atkLevel)
    {
        // Builds the icon line: each icon is a bracketed tag such as "[range_icon]" followed by
        // numbers, percents and colour tags. Sections run in a fixed order: type, requirements,
        // specials, range and shape, area, duration, targets, damage, status chances, healing,
        // modifiers, resistances and monster type.
        getMinLevel(atkLevel);
        int casterLevel = stats.level;
        String iconString = "";

        // Ability category icons
        if (melee) iconString += addImageIcon("melee_icon");
        if (magic) iconString += addImageIcon("magik_icon");
        if (ranged) {
            // A slash separates the melee and ranged icons when both apply.
            if (melee) iconString += "/";
            iconString += addImageIcon("ranged_icon");
        }
        if (physical) iconString += addImageIcon("physical_icon");
        if (holy) iconString += addImageIcon("holy_icon");
        if (psychic) iconString += addImageIcon("psychic_icon");
        if (flask) iconString += addImageIcon("flask_icon");
        if (necrotic) iconString += addImageIcon("necrotic_icon");
        if (spirit) iconString += addImageIcon("spirit_icon");
        // Defense icon for attacks that can be avoided
        if (offense && !autoHit) {
            if (physical) {
                iconString += addImageIcon("defense_icon");
            } else {
                iconString += addImageIcon("magic_defense_icon");
            }
        }

        // Required weapon icons
        if (!requires.equals("")) {
            if (requires.equals("slingshot")) iconString += "[weapon_slingshot_icon]";
            if (requires.equals("ranged")) iconString += "[weapon_bow_icon]/[weapon_crossbow_icon]";
            if (requires.equals("crossbow")) iconString += "[weapon_crossbow_icon]";
            if (requires.equals("bow")) iconString += "[weapon_bow_icon]";
            if (requires.equals("2H-melee")) iconString += "[2h_icon]";
            if (requires.equals("1H-melee")) iconString += "[1h_icon]";
            if (requires.equals("2H-hammer")) iconString += "[weapon_2h_hammer_icon]";
            if (requires.equals("1H-hammer")) iconString += "[weapon_hammer_icon]";
            if (requires.equals("axe")) iconString += "[weapon_axe_icon]/[weapon_2h_axe_icon];";
            if (requires.contains("dagger")) iconString += "[weapon_dagger_icon]";
            if (requires.contains("devout")) iconString += addImageIcon("devout_icon");
        }

        if (wet && baseWaterDmg == 0) iconString += addImageIcon("water_icon"); // Water damage already shows its own icon
        if (flamable) iconString += addImageIcon("flamable_icon");

        if (extraMeleeAttacks > 0) {
            if (!ranged) iconString += addImageIcon("melee_icon");
            iconString += "x" + extraMeleeAttacks;
        }

        // Peer distance comes from getPeerDist, so it includes intelligence.
        if (peerDist > 0) {
            iconString += addImageIcon("peer_icon");
            iconString += addIntegerIcon(getPeerDist(stats, atkLevel), "aoe_icon", false);
        }

        // Special ability tags
        if (special.equals("build_bridge")) iconString += " " + addImageIcon("chop_tree_icon");
        if (special.contains("teleport")) iconString += " " + addImageIcon("teleport_icon");
        if (special.contains("surprise")) iconString += " " + addImageIcon("surprised_icon");
        if (special.contains("marktarget")) {
            iconString += " " + addImageIcon("marked_icon");
            iconString += " " + addImageIcon("flanked_icon");
        }
        if (special.equals("move")) iconString += " " + addImageIcon("push_item_icon");
        if (special.equals("nodarkpenalty")) iconString += " " + addImageIcon("dark_icon;remove_icon");
        if (special.equals("darkbonus")) iconString += " +0-100%" + addImageIcon("accuracy_icon") + "(" + addImageIcon("dark_icon") + ")";

        if (nightVision > 0) iconString += " " + addImageIcon("dark_icon;remove_icon");
        else if (nightVision < 0) iconString += " " + addImageIcon("dark_icon");

        if (special.equals("shadow50")) iconString += " " + addImageIcon("torch_icon;remove_icon");

        if (special.equals("usescrystal")) iconString += " " + addImageIcon("red_crystals");
        // Disarm shows the factored bonus when above 0, otherwise just the icon, then the
        // size-difference icon.
        if (special.equals("disarm")) {
            float factorDisarm = getFactorModDisarm(atkLevel);
            if (factorDisarm > 0) iconString += addPercentIcon(factorDisarm, "disarm_icon",true);
            else iconString += " " + addImageIcon("disarm_icon");
            iconString += " " + addImageIcon("sizediff_icon");
        }

        if (special.startsWith("alleve_disease_")) iconString += addPercentIcon(getAlleveDisease(atkLevel) * 0.01f, "disease_icon;remove_icon",true);
        else if (special.startsWith("alleve_curse_")) iconString += addPercentIcon(getAlleveCurse(atkLevel) * 0.01f, "curse_icon;remove_icon",true);
        else if (special.startsWith("alleve_both_")) {
            int baseRemoveStatusChance = getAlleveDisease(atkLevel);
            iconString += addImageIcon("disease_icon;remove_icon");
            iconString += addPercentIcon(baseRemoveStatusChance * 0.01f, "curse_icon;remove_icon",true);
        }

        if (special.startsWith("openlock")) iconString += " " + addImageIcon("unlock_icon");

        // Same charge rule as the description: melee, range over 1 and a cone.
        boolean isMeleeArea = false;
        if (melee && baseRange > 1 && coneSpread > 0) isMeleeArea = true;

        int range = stats.getAbilityRange(this, null, counter);
        int baseAOE = stats.getAbilityAOERaw(this);

        // -2 shows WPN for weapon range; self and -1 ranges and melee show no range number. The
        // attribute bonus is added to an int, so each addition truncates the sum.
        if (baseRange == -2) {
            // Weapon range
            if (!melee || baseAOE <= 0) {
                iconString += " " + addImageIcon("range_icon");
                iconString += "WPN";
            }
        } else if (baseRange != -1 && baseRange != 0 && !melee) {
            // Primary attribute above 8 extends the range
            if (magic)
            {
                if (stats.constitution >= 8) range += (stats.constitution - 8) * 0.34f;
                range += stats.spellRangeMod;
            }
            if (holy)
            {
                if (stats.charisma >= 8) range += (stats.charisma - 8) * 0.34f;
                range += stats.holyRangeMod;
            }
            if (psychic)
            {
                if (stats.intelligence >= 8) range += (stats.intelligence - 8) * 0.34f;
                range += stats.psychicRangeMod;
            }
            if (flask)
            {
                if (stats.strength >= 8) range += (stats.strength - 8) * 0.34f;
                range += stats.flaskRangeMod;
            }
            iconString += addIntegerIcon(range, "range_icon", false);
        }

        if (coneSpread > 0) {
            if (baseRange == 1) iconString += " " + addImageIcon("180_icon");
            else if (isMeleeArea)
            {
                iconString += " " + addImageIcon("bash_icon");
                iconString += "MP";
            }
            else if (baseRange > 1) {
                if (areaOfEffect > 0) {
                    // Area abilities show the area icon instead of the cone
                } else {
                    iconString += " " + addImageIcon("cone_icon");
                }
            }
        }

        if (ignoreBodies) iconString += " " + addImageIcon("volley_icon");
        if (special.equals("ricochet")) iconString += " " + addImageIcon("ricochet_icon");

        // Area bonuses match the description; they are added only when areaOfEffect itself is
        // positive.
        if (baseAOE > 0) {
            if (areaOfEffect > 0)
            {
                // Add caster bonuses to AOE based on primary spell attribute
                if (flask)
                {
                    baseAOE += stats.flaskAOEMod;
                    if (stats.dexterity > 8) baseAOE += (int)((stats.dexterity - 8) * 0.25f);
                }
                else if (magic) {
                    baseAOE += stats.spellAOEMod;
                    if (stats.fortitude > 8) baseAOE += (int)((stats.fortitude - 8) * 0.25f);
                }
                else if (holy) {
                    baseAOE += stats.holyAOEMod;
                    if (stats.charisma > 8) baseAOE += (int)((stats.charisma - 8) * 0.25f);
                }
                else if (psychic) {
                    baseAOE += stats.psychicAOEMod;
                    if (stats.constitution > 8) baseAOE += (int)((stats.constitution - 8) * 0.25f);
                }
            }
            iconString += addIntegerIcon(baseAOE, "aoe_icon", false);
        }

        if (special.startsWith("blanket")) {
            iconString += " " + addImageIcon("barrage_icon");
        }

        if (coneSpread < 0) {
            int width = (int) (Math.abs(coneSpread) * 2 + 1);
            iconString += addIntegerIcon(width, "width_icon", false);
        }

        // Duration; non-combat duration is shown in minutes, -1 means unlimited
        int duration = this.duration;
        int nonCombatDuration = this.nonCombatDuration;
        // Positive durations: combat rounds beside the hourglass and non-combat values times 3 in
        // minutes, so 4 shows "12 min".
        if (duration > 0 || nonCombatDuration > 0) {
            if (nonCombat && combat) {
                if (duration > 0 && nonCombatDuration > 0)
                {
                    iconString += addIntegerIcon(getDurationPeriodIgnoreContact(true, atkLevel), "hourglass_icon", false);
                    iconString += "/" + getDurationPeriodIgnoreContact(false, atkLevel) * 3 + " min";
                }
                else if (duration > 0)
                {
                    iconString += addIntegerIcon(getDurationPeriodIgnoreContact(true, atkLevel), "hourglass_icon", false);
                }
                else if (nonCombatDuration > 0)
                {
                    iconString += addImageIcon("hourglass_icon");
                    iconString += getDurationPeriodIgnoreContact(false, atkLevel) * 3 + " min";
                }
            } else if (nonCombat) {
                iconString += " " + addImageIcon("hourglass_icon");
                iconString += getDurationPeriodIgnoreContact(false, atkLevel) * 3 + " min";
            } else {
                iconString += addIntegerIcon(getDurationPeriodIgnoreContact(true, atkLevel), "hourglass_icon", false);
            }
        } else if (duration == -1 || nonCombatDuration == -1) {
            // A -1 value shows an infinity icon for the indefinite side.
            if (counter) {
                iconString += " " + addImageIcon("hourglass_icon");
                iconString += addImageIcon("infinity_icon");
            } else if (nonCombat && combat) {
                if (duration > 0) {
                    iconString += addIntegerIcon(getDurationPeriodIgnoreContact(true, atkLevel), "hourglass_icon", false);
                } else if (duration == -1) {
                    iconString += " " + addImageIcon("hourglass_icon");
                    iconString += addImageIcon("infinity_icon");
                }
                if (nonCombatDuration > 0) {
                    iconString += "/" + getDurationPeriodIgnoreContact(false, atkLevel) * 3 + " min";
                } else if (nonCombatDuration == -1 && duration != -1) {
                    iconString += " " + addImageIcon("hourglass_icon");
                    iconString += addImageIcon("infinity_icon");
                }
            } else if (nonCombat) {
                if (nonCombatDuration > 0) {
                    iconString += " " + addImageIcon("hourglass_icon");
                    iconString += getDurationPeriodIgnoreContact(false, atkLevel) * 3 + " min";
                } else if (nonCombatDuration == -1 && duration != -1) {
                    iconString += " " + addImageIcon("hourglass_icon");
                    iconString += addImageIcon("infinity_icon");
                }
            } else {
                if (duration > 0) {
                    iconString += addIntegerIcon(getDurationPeriodIgnoreContact(true, atkLevel), "hourglass_icon", false);
                } else if (duration == -1) {
                    iconString += " " + addImageIcon("hourglass_icon");
                    iconString += addImageIcon("infinity_icon");
                }
            }
        }

        // Targets affected
        if (baseAOE > 0) {
            // Harmful areas mark both sides or enemies; helpful ones mark self (unless range -1)
            // and then friends, or both when they also affect enemies.
            if (!support && !defense) {
                if (getDmgToAll(atkLevel)) {
                    if (baseRange == 0) {
                        iconString += " " + addImageIcon("self_icon;remove_icon");
                        iconString += "/" + addImageIcon("both_icon");
                    } else {
                        iconString += " " + addImageIcon("both_icon");
                    }
                } else {
                    iconString += " " + addImageIcon("enemy_icon");
                }
            } else if (!special.startsWith("build_bridge")) {
                if (baseRange != -1) iconString += " " + addImageIcon("self_icon");
                if (support && getDmgToAll(atkLevel)) {
                    iconString += "/" + addImageIcon("both_icon");
                }
                else if (badForEnemies)
                {
                    iconString += "/" + addImageIcon("both_icon");
                }
                else {
                    iconString += "/" + addImageIcon("friend_icon");
                }
            }
        } else if (coneSpread != 0 && !melee)
        {
            if (dmgToAll == false && offense) iconString += " " + addImageIcon("enemy_icon");
            else iconString += " " + addImageIcon("both_icon");
        } else if (offense) {
            if (this.getDmgToAll(atkLevel)) iconString += " " + addImageIcon("both_icon");
            else iconString += " " + addImageIcon("enemy_icon");
        } else if ((!staticInPlace || moves) && !special.startsWith("openlock") && summon.equals("")) {
            if (opportunityAttack) iconString += " " + addImageIcon("opportunity_attack_icon");
            else if (baseRange == 0) iconString += " " + addImageIcon("self_icon");
            else if (baseRange == -1) iconString += " " + addImageIcon("friend_icon");
            else iconString += " " + addImageIcon("self_icon") + "/" + addImageIcon("friend_icon");
        }

        // Same damage bonus as in the description.
        float statScale = stats.getDamageMod(this, null, ranged, false, null) + counterDmg;

        // Attribute bonus as in getAbilityDetails; added to positive values and subtracted from
        // negative ones so it widens both.
        float statModBonus = 0;
        // Bonuses from the main attribute of the ability type
        if (holy && stats.charisma > 8) statModBonus += (float) (stats.charisma - 8) * 0.05f;
        if (psychic && stats.fortitude > 8) statModBonus += (float) (stats.fortitude - 8) * 0.05f;
        if (magic && stats.intelligence > 8) statModBonus += (float) (stats.intelligence - 8) * 0.03f;

        if (accMod > 0) iconString += addPercentIcon(getAccMod(atkLevel) + statModBonus, "accuracy_icon",true);
        else if (accMod < 0) iconString += addPercentIcon(getAccMod(atkLevel) - statModBonus, "accuracy_icon",true);

        // Weapon damage shows the weapon icon with the bonus; with extra base damage the factored
        // range is shown too.
        if (weaponDmg && baseDmg == 0)
        {
            iconString += " " + addImageIcon("weapon_damage_icon");
            iconString += addPercentIcon(statScale, "", true);
        }
        else if (weaponDmg) {
            iconString += " " + addImageIcon("weapon_damage_icon");
            iconString += addRangeIcon(getBaseDmg(atkLevel), getMaxDmg(atkLevel), "", true);
            iconString += addPercentIcon(statScale, "", true);
        }
        else {
            iconString += addRangeIcon(getBaseDmg(atkLevel), getMaxDmg(atkLevel), "damage_icon", false);
            if (baseDmg > 0) {
                iconString += addPercentIcon(statScale, "", true);
            }
        }
        if (!attributeAccMod.equals(""))
        {
            if (attributeAccMod.toUpperCase().contains("S")) iconString += addIntegerIcon(5, "str_icon", true);
            if (attributeAccMod.toUpperCase().contains("I")) iconString += addIntegerIcon(5, "int_icon", true);
            if (attributeAccMod.toUpperCase().contains("D")) iconString += addIntegerIcon(5, "dex_icon", true);
            if (attributeAccMod.toUpperCase().contains("C")) iconString += addIntegerIcon(5, "con_icon", true);
            if (attributeAccMod.toUpperCase().contains("F")) iconString += addIntegerIcon(5, "for_icon", true);
            if (attributeAccMod.toUpperCase().contains("R")) iconString += addIntegerIcon(5, "chr_icon", true);
        }
        // Offensive stamina damage is negated so it reads as a loss.
        if (baseSPDmg != 0 && this.offense) iconString += addRangeIcon(-getBaseSPDmg(atkLevel), -getMaxSPDmg(atkLevel), "stamina_icon", false);

        if (canUseInDeepWater) iconString += addImageIcon("swim_icon");

        // Elemental damage of this ability and of its triggered ability
        Ability counterAttack = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityTrigger);

        // The modifier is only updated for elements this ability deals itself
        float elementDmgMod = 0;
        // Each element shows this ability's factored range. A linked ability's range of the same
        // element follows, using the modifier of the last element this ability dealt itself.
        iconString += addRangeIcon(getBaseFireDmg(atkLevel), getMaxFireDmg(atkLevel), "fire_icon", false);
        if (baseFireDmg > 0) {
            elementDmgMod = stats.fireDamageMod;
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }
        if (counterAttack != null && counterAttack.baseFireDmg > 0)
        {
            iconString += addRangeIcon(counterAttack.getBaseFireDmg(atkLevel), counterAttack.getMaxFireDmg(atkLevel), "fire_icon", false);
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }

        iconString += addRangeIcon(getBaseIceDmg(atkLevel), getMaxIceDmg(atkLevel), "ice_icon", false);
        if (baseIceDmg > 0) {
            elementDmgMod = stats.iceDamageMod;
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }
        if (counterAttack != null && counterAttack.baseIceDmg > 0)
        {
            iconString += addRangeIcon(counterAttack.getBaseIceDmg(atkLevel), counterAttack.getMaxIceDmg(atkLevel), "ice_icon", false);
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }

        iconString += addRangeIcon(getBaseShockDmg(atkLevel), getMaxShockDmg(atkLevel), "shock_icon", false);
        if (baseShockDmg > 0) {
            elementDmgMod = stats.shockDamageMod;
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }
        if (counterAttack != null && counterAttack.baseShockDmg > 0)
        {
            iconString += addRangeIcon(counterAttack.getBaseShockDmg(atkLevel), counterAttack.getMaxShockDmg(atkLevel), "shock_icon", false);
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }

        iconString += addRangeIcon(getBasePoisonDmg(atkLevel), getMaxPoisonDmg(atkLevel), "poison_icon", false);
        if (basePoisonDmg > 0) {
            elementDmgMod = stats.poisonDamageMod;
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }
        if (counterAttack != null && counterAttack.basePoisonDmg > 0)
        {
            iconString += addRangeIcon(counterAttack.getBasePoisonDmg(atkLevel), counterAttack.getMaxPoisonDmg(atkLevel), "poison_icon", false);
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }

        iconString += addRangeIcon(getBaseBleedDmg(atkLevel), getMaxBleedDmg(atkLevel), "bleed_icon", false);
        if (baseBleedDmg > 0 && stats.bleedDamageMod != 0) iconString += addPercentIcon(stats.bleedDamageMod, "",true);

        iconString += addRangeIcon(getBaseWaterDmg(atkLevel), getMaxWaterDmg(atkLevel), "water_icon", false);
        if (counterAttack != null && counterAttack.baseWaterDmg > 0)
        {
            iconString += addRangeIcon(counterAttack.getBaseWaterDmg(atkLevel), counterAttack.getMaxWaterDmg(atkLevel), "water_icon", false);
        }

        if (baseSPDmg != 0 && !this.offense) iconString += addRangeIcon(-getBaseSPDmg(atkLevel), -getMaxSPDmg(atkLevel), "stamina_icon", true);

        if (!weaponDmg) iconString += addPercentIcon(getDmgMod(atkLevel), "damage_icon", true);
        if (automatic) iconString += addImageIcon("automatic_icon");
        iconString += addPercentIcon(rawDmgMod, "raw_damage_icon", true);

        iconString += addPercentIcon(getRawDmgPreventMod(atkLevel), "no_attack_icon", true);
        if (special.contains("avoid_damage")) iconString += " [no_attack_icon]" + getAvoidDamage(atkLevel) + "%";

        if (special.equals("preparecritical")) iconString += addImageIcon("critical_icon");
        else {
            iconString += addPercentIcon(getCriticalMod(atkLevel), "critical_icon", true);
        }

        // Stamina gain grows with caster level
        float levelOffset = casterLevel - 1;
        // One stamina per caster level above 1: level 5 adds 4 to both ends.
        float staminaLevelBonus = levelOffset * 1.0f;
        if (special.contains("no_per_level_bonus")) staminaLevelBonus = 0;
        if (baseStamina > 0) iconString += addRangeIcon(getBaseStamina(atkLevel) + staminaLevelBonus, getMaxStamina(atkLevel) + staminaLevelBonus, "stamina_icon", false);
        if (pctStamina > 0) iconString += addPercentIcon(getPercentStamina(atkLevel) + staminaLevelBonus, "stamina_icon", false);

        if (special.equals("exhausted")) iconString += " " + addImageIcon("exhausted_icon");
        if (special.startsWith("absorb_elemental_to_weapon"))
        {
            // Percentage of elemental damage absorbed into weapon damage
            int absorbPercent = getAbsorbToWeaponDamage(atkLevel);
            iconString += "    [fire_icon][ice_icon][shock_icon][poison_icon]";
            iconString += absorbPercent + "% [arrow_icon] [weapon_damage_icon]";
        }

        // Imbue: elemental damage added to the weapon, optionally scaled by a "_x<n>" suffix
        if (special.startsWith("imbue")) {
            float scaleFactor = special.toLowerCase().contains("_x")
                    ? Integer.parseInt(special.toLowerCase().substring(special.toLowerCase().indexOf("_x") + 2)) : 1.0f;
            // elemSP is (int)(scale × (1 + bonus)); the low end is a quarter of it truncated,
            // times the elemental factor, at least 1. Example "_x4", no bonus, factor 1,
            // non-weapon: 1 × 2 = 2 up to 8.
            float elemSP = (int) (scaleFactor * (statModBonus + 1));
            float elemSPQuarter = elemSP * 0.25f;

            int stamAttack = (int) elemSPQuarter;
            if (special.toLowerCase().contains("_fire")) {
                float burn = stamAttack * getFactorElementalDmg((atkLevel));
                if (burn < 1) burn = 1;
                iconString += " " + addRangeIcon(burn, elemSP * getFactorElementalDmg(atkLevel), "fire_icon", false);
            } else if (special.toLowerCase().contains("_ice")) {
                float freeze = stamAttack * getFactorElementalDmg((atkLevel));
                if (freeze < 1) freeze = 1;
                iconString += " " + addRangeIcon(freeze, elemSP * getFactorElementalDmg(atkLevel), "ice_icon", false);
            } else if (special.toLowerCase().contains("_shock")) {
                float shock = stamAttack * getFactorElementalDmg((atkLevel));
                if (shock < 1) shock = 1;
                iconString += " " + addRangeIcon(shock, elemSP * getFactorElementalDmg(atkLevel), "shock_icon", false);
            } else if (special.toLowerCase().contains("_poison")) {
                float venom = stamAttack * getFactorElementalDmg((atkLevel));
                if (venom < 1) venom = 1;
                iconString += " " + addRangeIcon(venom, elemSP * getFactorElementalDmg(atkLevel), "poison_icon", false);
            } else if (special.toLowerCase().contains("_sharp")) {
                // Sharp: (elemSP + factor) × 5% accuracy, and twice that as bleed chance, so
                // elemSP 4 at factor 1 gives +25 and 50%.
                float accModSharp = (elemSP + atkLevel) * 0.05f;
                iconString += addImageIcon("accuracy_icon") + "+" + (int) (accModSharp * 100);

                float critModSharp = accModSharp * 2;
                iconString += " " + addPercentIcon(critModSharp, "bleed_icon",true);
            } else if (special.toLowerCase().contains("_acid")) {
                iconString += " " + addPercentIcon(elemSPQuarter * getFactorMod(atkLevel), "acid_icon",true);
            }
        }
        if (special.equals("disarm_trap")) {
            iconString += addImageIcon("disarm_trap_icon");
            int disarmSkill = stats.getDisarmTrap(true, atkLevel);
            // Disarm skill for the three trap difficulties, each 15 points lower: 60 shows
            // "60/45/30%".
            iconString += disarmSkill + "/" + (disarmSkill - 15) + "/" + (disarmSkill - 30) + "%";
        }

        // Status chance icons add the caster's own chance and the attribute bonus.
        float applyBoost = getSlowMod(atkLevel);
        if (applyBoost > 0) iconString += addPercentIcon(applyBoost + stats.slowChance + statModBonus, "slow_icon",false);

        applyBoost = getWeakMod(atkLevel);
        if (applyBoost > 0) iconString += addPercentIcon(applyBoost + stats.weakChance + statModBonus, "weak_icon",false);

        applyBoost = getStunMod(atkLevel);
        if (applyBoost > 0) iconString += addPercentIcon(applyBoost + stats.stunChance + statModBonus, "stun_icon",false);

        applyBoost = getBlindMod(atkLevel);
        if (applyBoost > 0) iconString += addPercentIcon(applyBoost + stats.blindChance + statModBonus, "blind_icon",false);

        applyBoost = getPanicMod(atkLevel);
        if (applyBoost > 0) iconString += addPercentIcon(applyBoost + stats.panicChance + statModBonus, "panic_icon",false);

        applyBoost = getSleepMod(atkLevel);
        if (applyBoost > 0) iconString += addPercentIcon(applyBoost + stats.sleepChance + statModBonus, "sleep_icon",false);

        applyBoost = getConfuseMod(atkLevel);
        if (applyBoost > 0) iconString += addPercentIcon(applyBoost + stats.confuseChance + statModBonus, "confuse_icon",false);

        // Shield points plus the per-level points for each caster level above 1.
        iconString += addIntegerIcon((int) (getBaseShieldPts(atkLevel) + getShieldPtsPerLevel(atkLevel) * levelOffset), "armor_icon", false);

        // Healing adds 0.5 per caster level above 1 before the heal boost.
        float baseHealthLevelBonus = levelOffset * 0.5f;
        if (special.contains("no_per_level_bonus")) baseHealthLevelBonus = 0;

        if (restoreAllHealth) {
            iconString += addImageIcon("cure") + "x100%";
        } else if (baseHealth > 0)
        {
            iconString += addRangeIcon((getBaseHealth(atkLevel) + baseHealthLevelBonus) * (stats.healBoostMod + 1 + statModBonus), (getMaxHealth(atkLevel) + baseHealthLevelBonus) * (stats.healBoostMod + 1 + statModBonus), "cure", false);
        }

        float staminaRegen = getStaminaRegen(atkLevel);
        iconString += addPercentIcon(staminaRegen, "stamina_regen_icon",true);

        iconString += addPercentIcon(getInitMod(atkLevel), "initiative_icon",true);

        iconString += addPercentIcon(getMoveMod(atkLevel), "movepts_icon",true);
        if (special.startsWith("reducemp")) {
            int baseMPMod = Integer.parseInt(special.toLowerCase().replace("reducemp", ""));
            if (atkLevel > 1) baseMPMod++;
            iconString += addIntegerIconColor(-baseMPMod, "movepts_icon",true);
        }

        if (special.contains("double_stun")) iconString += addImageIcon("stun_icon") + "x2";

        if (defenseMod > 0) iconString += addPercentIcon(getDefenseMod(atkLevel) + statModBonus, "defense_icon/magic_defense_icon",true);
        else if (defenseMod < 0) iconString += addPercentIcon(getDefenseMod(atkLevel) - statModBonus, "defense_icon/magic_defense_icon",true);

        if (rangedDefenseMod > 0) iconString += addPercentIcon(getRangedDefenseMod(atkLevel) + statModBonus, "ranged_defense_icon",true);
        else if (rangedDefenseMod < 0) iconString += addPercentIcon(getRangedDefenseMod(atkLevel) - statModBonus, "ranged_defense_icon",true);

        if (meleeDefenseMod > 0) iconString += addPercentIcon(getMeleeDefenseMod(atkLevel) + statModBonus, "melee_defense_icon",true);
        else if (meleeDefenseMod < 0) iconString += addPercentIcon(getMeleeDefenseMod(atkLevel) - statModBonus, "melee_defense_icon",true);

        if (autoDefend) iconString += " " + addImageIcon("block_ability_icon");

        // Stamina-use reductions are negated so a saving shows as a negative percent.
        iconString += addPercentIcon(-getExtraDefendStaminaMod(atkLevel), "defend_stamina_icon",true);
        iconString += addPercentIcon(-getAttackStaminaMod(atkLevel), "attack_stamina_icon",true);
        // The walk icon uses the colour variant of addPercentIcon.
        iconString += addPercentIcon(-getWalkStaminaMod(atkLevel), "walk_stamina_icon",true, true);
        iconString += addPercentIcon(getDefendNoAttackStaminaMod(atkLevel), "defend_stamina_regen_icon",true);
        iconString += addPercentIcon(-getAbilityStaminaMod(atkLevel), "ability_stamina_icon",true);

        if (armorBypass > 0) iconString += " " + addPercentIcon(getArmorBypass(atkLevel), "armor_icon;remove_icon",false);
        if (precision) iconString += " " + addImageIcon("precision_icon");
        if (defendBypass) iconString += " " + addImageIcon("defend_bypass_icon");
        if (injuryChance > 0) iconString += " " + addPercentIcon(injuryChance, "injury",false);
        if (pushback > 0) iconString += addIntegerIcon(pushback, "pushback_icon", false);
        if (pullnear) iconString += " " + addImageIcon("pull_icon");
        if (knockdown > 0) iconString += addPercentIcon(getKnockdownMod(atkLevel) + statModBonus, "down_icon",false);
        if (charmMod > 0 && monsterType == Monster.monsterTypes.NONE)
        {
            float charmValCus = getCharmMod(atkLevel) + statModBonus;
            if (stats.charisma > 8) {
                charmValCus += (stats.charisma - 8) * 0.05f;
            }
            iconString += addPercentIcon(charmValCus, "charm_icon",false);
        }
        if (silentMod > 0) {
            iconString += addPercentIcon(getSilentMod(atkLevel) + statModBonus, "no_magik_icon",false);
            iconString += addPercentIcon(0.05f,"int_icon", true);
        }
        if (paralyzeMod > 0 && !immobilize) iconString += addPercentIcon(paralyzeMod, "paralyzed_icon",false);
        else if (paralyzeMod > 0 && immobilize) iconString += addPercentIcon(paralyzeMod, "immobile_icon",false);
        else if (immobilize) iconString += " " + addImageIcon("immobile_icon");
        if (paralyzeImmunity) iconString += " " + addImageIcon("resist_paralysis_icon");
        if (frozen) iconString += " " + addImageIcon("frozen_icon");
        if (levitate) iconString += " " + addImageIcon("levitate_icon");
        if (special.equals("water_walk")) iconString += " " + addImageIcon("water_walk_icon");
        if (invisible) iconString += " " + addImageIcon("invisible_icon");
        if (invulnerable) iconString += " " + addImageIcon("defense_icon_selected");
        if (cantAttack) iconString += " " + addImageIcon("no_attack_icon");
        if (armorDamageMultiplier > 0) iconString += " " + addPercentIcon(getArmorDamageMultiplier(atkLevel), "acid_icon",true);
        if (attributeAccMod.contains("Z") && knockdown > 0) iconString += " " + addImageIcon("sizediff_icon");
        if (special.startsWith("resistnecrotic_")) {
            int necResist = Integer.valueOf(special.replace("resistnecrotic_", ""));
            iconString += " " + addPercentIcon(necResist * 0.01f * getFactorFXResist(atkLevel), "resist_necrotic_icon",true);
        }
        if (special.contains("return_weapon")) iconString += addPercentIcon(0.1f, "disarm_icon",false);
        // Light strength is marked "-", nothing, "+", "++" or "+++" by the same bands as the text.
        if (getLighting(atkLevel) > 0 && summon.equals(""))
        {
            iconString += " " + addImageIcon("torch_icon");
            if (getLighting(atkLevel) <= 0.2f) iconString += "-";
            else if (getLighting(atkLevel) <= 0.35f) {} // Normal light strength shows no modifier
            else if (getLighting(atkLevel) <= 0.5f) iconString += "+";
            else if (getLighting(atkLevel) <= 0.75f) iconString += "++";
            else iconString += "+++";
        }
        else if (getLighting(atkLevel) < 0)
        {
            iconString += addImageIcon("torch_icon;remove_icon");
            if (getLighting(atkLevel) >= -0.2f)        iconString += "-";
            else if (getLighting(atkLevel) >= -0.35f) {} // Normal darkness strength shows no modifier
            else if (getLighting(atkLevel) >= -0.5f)   iconString += "+";
            else if (getLighting(atkLevel) >= -0.75f)  iconString += "++";
            else     iconString += "+++";
        }
        if (!blocksMovement && lowGround) iconString += " " + addImageIcon("flying_icon;remove_icon");
        if (carryWeightMod != 0) iconString += addPercentIcon(getCarryWeightMod(atkLevel), "weight_ok_icon",true);
        if (moraleMod != 0) iconString += addPercentIcon(moraleMod, "morale7",true);
        else if (classMoraleMod > 0) iconString += addImageIcon("morale7");
        else if (classMoraleMod < 0) iconString += addImageIcon("morale0");

        // A line break is forced before the cure icons when healing, stamina and a full cleanse
        // all show.
        if (baseHealth > 0 && baseStamina > 0 && removeStatusEffects) iconString += addImageIcon("newline");
        if (poisonRemove || removeStatusEffects) iconString += " " + addImageIcon("poison_icon;remove_icon");
        if (bleedRemove || removeStatusEffects) iconString += " " + addImageIcon("bleed_icon;remove_icon");
        if (slowRemove || removeStatusEffects) iconString += " " + addImageIcon("slow_icon;remove_icon");
        if (weakRemove || removeStatusEffects) iconString += " " + addImageIcon("weak_icon;remove_icon");
        if (stunRemove || removeStatusEffects) iconString += " " + addImageIcon("stun_icon;remove_icon");
        if (blindRemove || removeStatusEffects) iconString += " " + addImageIcon("blind_icon;remove_icon");
        if (panicRemove || removeStatusEffects) iconString += " " + addImageIcon("panic_icon;remove_icon");
        if (sleepRemove || removeStatusEffects) iconString += " " + addImageIcon("sleep_icon;remove_icon");
        if (confuseRemove || removeStatusEffects) iconString += " " + addImageIcon("confuse_icon;remove_icon");
        if (charmRemove || removeStatusEffects) iconString += " " + addImageIcon("charm_icon;remove_icon");

        if (paralyzeRemove) iconString += " " + addImageIcon("paralyzed_icon;remove_icon");
        iconString += addPercentIcon(getElementalResist(atkLevel),
                "resist_fire_icon;resist_ice_icon;resist_shock_icon;resist_poison_icon",true);
        iconString += addPercentIcon(getFireResist(atkLevel), "resist_fire_icon",true);
        iconString += addPercentIcon(getIceResist(atkLevel), "resist_ice_icon",true);
        iconString += addPercentIcon(getShockResist(atkLevel), "resist_shock_icon",true);

        // Number of resistances, used to decide on a line break
        int cnt = 0;
        if (getPoisonResist(atkLevel) != 0) cnt++;
        if (getBleedResist(atkLevel) != 0) cnt++;
        if (getSlowResist(atkLevel) != 0) cnt++;
        if (getWeakResist(atkLevel) != 0) cnt++;
        if (getStunResist(atkLevel) != 0) cnt++;
        if (getBlindResist(atkLevel) != 0) cnt++;
        if (getPanicResist(atkLevel) != 0) cnt++;
        if (getSleepResist(atkLevel) != 0) cnt++;
        if (getConfuseResist(atkLevel) != 0) cnt++;
        if (getCharmResist(atkLevel) != 0) cnt++;
        if (getMagicResist(atkLevel) != 0) cnt++;
        if (getPhysicalResist(atkLevel) != 0) cnt++;
        if (getDiseaseResist(atkLevel) != 0) cnt++;

        if ((stats.fortitude - 8) * 0.05f > 0) {
            int fortitudeLevel = stats.level;
        }
        if ((stats.fortitude - 8) * 0.05f > 0) {
            int fortitudeLevel = stats.level;
        }

        // Resistances with equal values are grouped under one percentage
        if (allEffectsResistance != 0) {
            // allEffectsResistance shows the status icons under its single percent; otherwise the
            // first group whose values are all equal is shown, and failing that each resistance
            // separately, with a line break when more than five are nonzero.
            iconString += " " + addImageIcon("resist_bleed_icon");
            iconString += " " + addImageIcon("resist_slow_icon");
            iconString += " " + addImageIcon("resist_weak_icon");
            iconString += " " + addImageIcon("resist_stun_icon");
            iconString += " " + addImageIcon("resist_blind_icon");
            iconString += " " + addImageIcon("resist_panic_icon");
            iconString += " " + addImageIcon("resist_sleep_icon");
            iconString += " " + addPercentIcon(getAllEffectsResist(atkLevel), "resist_confuse_icon",true);
        } else if (bleedResistance != 0 && getBleedResist(atkLevel) == getPoisonResist(atkLevel) && getBleedResist(atkLevel) == getSlowResist(atkLevel) && getBleedResist(atkLevel) == getWeakResist(atkLevel) && getBleedResist(atkLevel) == getStunResist(atkLevel) && getBleedResist(atkLevel) == getBlindResist(atkLevel) && getBleedResist(atkLevel) == getPanicResist(atkLevel) && getBleedResist(atkLevel) == getSleepResist(atkLevel) && getBleedResist(atkLevel) == getConfuseResist(atkLevel)) {
            iconString += addImageIcon("newline");
            iconString += " " + addImageIcon("resist_poison_icon");
            iconString += " " + addImageIcon("resist_bleed_icon");
            iconString += " " + addImageIcon("resist_slow_icon");
            iconString += " " + addImageIcon("resist_weak_icon");
            iconString += " " + addImageIcon("resist_stun_icon");
            iconString += " " + addImageIcon("resist_blind_icon");
            iconString += " " + addImageIcon("resist_panic_icon");
            iconString += " " + addImageIcon("resist_sleep_icon");
            iconString += " " + addPercentIcon(getBleedResist(atkLevel), "resist_confuse_icon",true);
        } else if (slowResistance != 0 && getSlowResist(atkLevel) == getWeakResist(atkLevel) && getSlowResist(atkLevel) == getStunResist(atkLevel) && getSlowResist(atkLevel) == getBlindResist(atkLevel) && getSlowResist(atkLevel) == getPanicResist(atkLevel) && getSlowResist(atkLevel) == getSleepResist(atkLevel) && getSlowResist(atkLevel) == getConfuseResist(atkLevel)) {
            iconString += addImageIcon("newline");
            iconString += " " + addImageIcon("resist_slow_icon");
            iconString += " " + addImageIcon("resist_weak_icon");
            iconString += " " + addImageIcon("resist_stun_icon");
            iconString += " " + addImageIcon("resist_blind_icon");
            iconString += " " + addImageIcon("resist_panic_icon");
            iconString += " " + addImageIcon("resist_sleep_icon");
            iconString += " " + addPercentIcon(getSlowResist(atkLevel), "resist_confuse_icon",true);
        } else if (panicResistance != 0 && getPanicResist(atkLevel) == getSleepResist(atkLevel) && getSleepResist(atkLevel) == getConfuseResist(atkLevel) && getSleepResist(atkLevel) == getCharmResist(atkLevel)) {
            iconString += addImageIcon("newline");
            iconString += " " + addImageIcon("resist_panic_icon");
            iconString += " " + addImageIcon("resist_sleep_icon");
            iconString += " " + addImageIcon("resist_confuse_icon");
            iconString += " " + addPercentIcon(getPanicResist(atkLevel), "resist_charm_icon",true);
        } else if (panicResistance != 0 && getPanicResist(atkLevel) == getSleepResist(atkLevel) && getSleepResist(atkLevel) == getConfuseResist(atkLevel)) {
            iconString += addImageIcon("newline");

            iconString += " " + addImageIcon("resist_panic_icon");
            iconString += " " + addImageIcon("resist_sleep_icon");
            iconString += " " + addPercentIcon(getPanicResist(atkLevel), "resist_confuse_icon",true);
        } else {
            if (cnt > 5) iconString += addImageIcon("newline");
            iconString += " " + addPercentIcon(getPoisonResist(atkLevel), "resist_poison_icon",true);
            iconString += " " + addPercentIcon(getBleedResist(atkLevel), "resist_bleed_icon",true);
            iconString += " " + addPercentIcon(getSlowResist(atkLevel), "resist_slow_icon",true);
            iconString += " " + addPercentIcon(getWeakResist(atkLevel), "resist_weak_icon",true);
            iconString += " " + addPercentIcon(getStunResist(atkLevel), "resist_stun_icon",true);
            iconString += " " + addPercentIcon(getBlindResist(atkLevel), "resist_blind_icon",true);
            iconString += " " + addPercentIcon(getPanicResist(atkLevel), "resist_panic_icon",true);
            iconString += " " + addPercentIcon(getSleepResist(atkLevel), "resist_sleep_icon",true);
            iconString += " " + addPercentIcon(getConfuseResist(atkLevel), "resist_confuse_icon",true);
            iconString += " " + addPercentIcon(getCharmResist(atkLevel), "resist_charm_icon",true);
            iconString += " " + addPercentIcon(getMagicResist(atkLevel), "resist_magik_icon",true);
            iconString += " " + addPercentIcon(getPhysicalResist(atkLevel), "resist_physical_icon",true);
        }

        if (diseaseResist != 0) iconString += addPercentIcon(getDiseaseResist(atkLevel), "resist_disease_icon",true);
        // Monster type section: the icon name is the type in lower case with "/" replaced,
        // followed by the bonuses in brackets.
        if (monsterType != Monster.monsterTypes.NONE)
        {
            // Bonuses against a specific monster type
            iconString += "[newline][" + monsterType.toString().toLowerCase().replace("/", "_") + "_icon]" + monsterType.toString().toUpperCase();
            if (MTAccBonus != 0 || MTDmgBonus != 0 || MTDefenseMod != 0 || charmMod > 0) iconString += " (";
            if (MTAccBonus > 0) iconString += addPercentIcon(getMTAccMod(atkLevel) + statModBonus, "accuracy_icon",true);
            else if (MTAccBonus < 0) iconString += addPercentIcon(getMTAccMod(atkLevel) - statModBonus, "accuracy_icon",true);
            if (MTDmgBonus > 0) iconString += addPercentIcon(getMTDmgMod(atkLevel) + statModBonus, "damage_icon",true);
            else if (MTDmgBonus < 0) iconString += addPercentIcon(getMTDmgMod(atkLevel) - statModBonus, "damage_icon",true);
            if (MTDefenseMod > 0) iconString += addPercentIcon(getMTDefenseMod(atkLevel) + statModBonus, "defense_icon/magic_defense_icon",true);
            else if (MTDefenseMod < 0) iconString += addPercentIcon(getMTDefenseMod(atkLevel) - statModBonus, "defense_icon/magic_defense_icon",true);

            float charmValCus = getCharmMod(atkLevel);
            if (stats.charisma > 8) {
                charmValCus += (stats.charisma - 8) * 0.05f;
            }

            if (charmMod > 0) iconString += addPercentIcon(charmValCus, "charm_icon",false);

            if (MTAccBonus != 0 || MTDmgBonus != 0 || MTDefenseMod != 0 || charmMod > 0) iconString += ") ";
        }
        return iconString;
    }

    /**
     * Returns "" for 0; otherwise one " [name]" per "/"-separated name, then the number, with "+"
     * on positives when positiveSign is set: (3, "range_icon", false) gives " [range_icon]3 ".
     */
    private String addIntegerIcon(int i, String iconName, Boolean positiveSign) {
        String text = "";
        if (i != 0) {
            String[] iconNameList = iconName.split("/");
            //[str_icon]
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            //[str_icon] 10
            if (i > 0) {
                if (positiveSign) text += "+"; //[str_icon] +10
                text += i + " ";
            } else if (i < 0) {
                text += i + " ";
            }
        }
        return text;
    }

    /**
     * Like addIntegerIcon, but with positiveSign a negative number is preceded by a colour tag.
     */
    private String addIntegerIconColor(int i, String iconName, Boolean positiveSign) {
        String text = "";
        if (i != 0) {
            String[] iconNameList = iconName.split("/");
            //[str_icon]
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            //[str_icon] 10
            if (i > 0) {
                if (positiveSign) text += "+"; //[str_icon] +10
                text += i + " ";
            } else if (i < 0) {
                if (positiveSign) text += "[Color:FF0000FF]";
                text += i + " ";
            }
        }
        return text;
    }

    /**
     * Prints the number rounded to scale decimal places after the icons; "" for 0.
     */
    private String addFloatIcon(float f, String iconName, int scale) {
        String text = "";
        if (f != 0) {
            String[] iconNameList = iconName.split("/");
            //[str_icon]
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            text += round(f, scale) + " ";
        }
        return text;
    }

    /**
     * Splits on "/" only, so "dark_icon;remove_icon" stays in one tag: " [dark_icon;remove_icon]".
     */
    public String addImageIcon(String iconName) {
        String text = "";
        if (!iconName.equals("")) {
            String[] iconNameList = iconName.split("/");
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
        }
        return text;
    }

    /**
     * Fraction to whole percent, truncated: 0.25 gives "+25% " with positiveSign and "25% "
     * without.
     */
    private String addPercentIcon(float f, String iconName, Boolean positiveSign) {
        return addPercentIcon(f, iconName, positiveSign, false);
    }
    /**
     * With addColor a positive value with positiveSign gets the colour tag before its "+", and a
     * negative one always gets it before its number; without addColor only negatives with
     * positiveSign are coloured.
     */
    private String addPercentIcon(float f, String iconName, Boolean positiveSign, Boolean addColor) {
        String text = "";
        if (f != 0) {
            String[] iconNameList = iconName.split("/");
            String formattedName = "";
            for (String iconNameItem : iconNameList) {
                formattedName += " [" + iconNameItem + "]";
            }

            if (f > 0) {
                if (!addColor) {
                    if (positiveSign) {
                        formattedName += "+";
                    }
                    text = formattedName + (int) (f * 100) + "% ";
                } else {
                    if (positiveSign) {
                        formattedName += "[Color:FF0000FF]+";
                    }
                    text = formattedName + (int) (f * 100) + "% ";
                }
            } else if (f < 0) {
                if (!addColor) {
                    if (positiveSign) { formattedName += "[Color:FF0000FF]"; }
                    text = formattedName + (int) (f * 100) + "% ";
                } else {
                    if (positiveSign) {
                        text += formattedName;
                    } else {
                        text += formattedName;
                    }
                    text += "[Color:FF0000FF]" + (int) (f * 100) + "% ";
                }
            } else {
                text += formattedName;
            }
        }
        return text;
    }

    /**
     * Hit chance, then the weapon modifier, each as a signed percent, followed by the accuracy and
     * damage icons.
     */
    private String addWeaponIcon(float hitChance, float weaponModifierChance, String iconName) {
        String text = "";
        if (hitChance != 0 || weaponModifierChance != 0) {
            String[] iconNameList = iconName.split("/");

            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            Boolean addedHit = false, addMiss = false;

            if (hitChance > 0) { text += "+" + (int) (hitChance * 100) + "% "; }
            else if (hitChance < 0) { text += (int) (hitChance * 100) + "% "; }

            if (!text.equals("")) {
                addedHit = true;
                text += "[accuracy_icon]";
            }

            if (weaponModifierChance > 0) {
                if (addedHit) { text += "/"; }
                text += "+" + (int) (weaponModifierChance * 100) + "% ";
            }
            else if (weaponModifierChance < 0) {
                if (addedHit) { text += "/"; }
                text += (int) (weaponModifierChance * 100) + "% ";
            }
            if (!text.equals("")) {
                addedHit = true;
                text += "[damage_icon]";
            }
        }
        return text;
    }

    /**
     * Prints "min-max" after the icons, or one number when equal. Without allowNegative both ends
     * are absolute; with it the low end keeps its sign, gets "+" when positive and a colour tag
     * when negative. (6, 10, "fire_icon", false) gives " [fire_icon]6-10".
     */
    private String addRangeIcon(float f1, float f2, String iconName, Boolean allowNegative) {
        String text = "";
        if (f1 != 0 || f2 != 0) {
            String[] iconNameList = iconName.split("/");
            //[str_icon]
            for (String iconNameItem : iconNameList) {
                text += " [" + iconNameItem + "]";
            }
            //[str_icon] 10
            if (allowNegative && f1 > 0) { text += "+"; }
            if (f1 < 0 && allowNegative) { text += "[Color:FF0000FF]"; }
            if (!allowNegative) {
                text += (int) Math.abs(f1);
            } else {
                text += (int) f1;
            }

            if (f1 != f2) {
                text += "-" + Math.abs((int) f2);
            }
        }
        return text;
    }

    /**
     * Square image of the given size from the library texture, or null when there is none.
     */
    private Image getIcon(String iconName, float size) {
        TextureRegion tr = ScreenManager.getInstance().getLibrary().getUITR(iconName);
        if (tr == null) {
            return null;
        }
        TextureRegionDrawable trd = new TextureRegionDrawable(tr);

        trd.setMinWidth(size);
        trd.setMinHeight(size);

        Image image = new Image(trd);
        return image;
    }

    /**
     * Drops everything from the character before "[O": "FIRE;[O]SMOKE" gives "FIRE". A marker at
     * position 0 leaves the effect whole.
     */
    public String peelOffOptionalEffects() {
        int index = effect.indexOf("[O"); //Find the start of the optional effects, if there are any.
        if (index > 0) {
            return effect.substring(0, index-1);
        }
        return effect;
    }

    /**
     * Plural suffix for a boxed count; the value is unboxed, so it must not be null.
     */
    public String getS(Float value) {
        return ((value != 1) ? "s" : "");
    }

    /**
     * Rounds through a BigDecimal with HALF_UP: 1.25 gives 1.3 at one place. A negative place
     * count throws.
     */
    private static float round(float d, int decimalPlace) {
        if (decimalPlace < 0) throw new IllegalArgumentException();

        BigDecimal BD;
        BD = new BigDecimal(Double.toString(d));
        BD = BD.setScale(decimalPlace,RoundingMode.HALF_UP);
        return (float) BD.doubleValue();
    }

    /**
     * Joins ";"-separated items into prose: "A;B;C;" with "and" gives "A, B, and C", "A;B" gives
     * "A and B", one item is returned as it is, and "" gives "".
     */
    public String getFormattedCombinedString(String input, String combineWord) {
        String[] tokens = input.split(";");
        String combinedEffect = "";
        Integer count = 0;

        if (tokens.length == 0) return "";

        int i = tokens.length;
        if (tokens[i-1].equals("")) i--; // The semi-colon should terminate the entry and not cause an empty entry to be added.


        for (String v: tokens) {
            if (!v.equals("")) {
                count++;
                if (count != 1 && i != 2) combinedEffect += ",";
                if (count != 1) combinedEffect += " ";
                if (count == i && i > 1) combinedEffect += combineWord + " ";

                combinedEffect += v;
            }
        }

        return combinedEffect;
    }

    public String toTitleCase(String givenString) {
        Library library = ScreenManager.getInstance().getLibrary();
        return library.toTitleCase(givenString);
    }		// regular phys. damage
	// spiritpower damage
 // in combat
  // can only be used on this
 // bonuses to be applied to monster type if ability is required and/or used
		// amount of stamina to use when defending/attacking
						// amount of stamina to use if defend but no one attacks in turn
				// only allows you to cast over this ground
				// if throw, time to delay before move, in seconds
				// shows a special sprite at the end of an animation
					// automatically roll a crit
        				// allows you to counter with this ability
									// additional accuracy for counterattack
									// additional damage for counterattack
										// does additional damage if against unholy
										// acts like flask attack if throwable
							// subject of spell immune to paralyze
								// remove paralyze spell on the character
								// special monster effect applied to caster, if any
									// differentiates physical vs. magic resistance
								// % to be infected with disease
									// The name of the disease to infect with
									// automatically triggers when certain conditions are met
									// shield automatically when defending
									// this item has a % chance to lower monster aggression
									// necromantic ability
 // allows ranged to be used as support, ie over people
                // can hit hidden creatures
   	// if special animation
   	// if special animation on the defender
    // if specified, use this particle/animation for projectile
     			// special effect seen after maybe projectile or on a tile
         // limits what class type can use this
 // triggers an aoe when at given factor
 // dmgToAll feature off at this factor
 // follows if someone next to me attacks
									// player is invisible since they just cast this
							// use up this much stamina
 // requires a skill of peers to cast this, or a quest needs to have been completed
 // blocks attack
							// add an additional # of melee attacks in a turn
							// if sees this ability coming, it will bypass defend action if possible
								// bypasses some amount of armor
							// trigger another ability with this ability, and buffs, as well. This is a UID
 // can't be attacked
 // creature can't attack
 // can only move across this type of ground while invisible
 // AIpriority for using this ability in battle like "a creature is low health"
 // damage to spit up another ability
 // follows getting hit by an attack


    /**
     * Writes the fields in exactly the order read() pulls them. Every save is written by the
     * current build, so the fields read only from build 75, 79 and 80 on are always written, at
     * the end. An exception is logged and exported, not rethrown, so the record can end part-way.
     */
    @Override
    public void   write(Kryo kryo, com.esotericsoftware.kryo.io.Output out) {
    	GameLoader sl = ScreenManager.getInstance().getGameLoader();
    	try {
    		sl.kWriteString(out, UID);
    		sl.kWriteString(out, name);
    		sl.kWriteString(out, description);
    		sl.kWriteString(out, thumbnail);
    		sl.kWriteString(out, animation);
    		sl.kWriteString(out, defenderAnimation);
    		sl.kWriteString(out, projectile);
    		sl.kWriteString(out, effect);
    		sl.kWriteString(out, triggeredEffect);
    		sl.kWriteString(out, classLimit);
    		sl.kWriteString(out, upgrades);
    		sl.kWriteString(out, condition);
    		sl.kWriteInt(out, minLevel);
    		sl.kWriteInt(out, baseRange);
    		sl.kWriteInt(out, areaOfEffect);
    		sl.kWriteInt(out, duration);
    		sl.kWriteInt(out, nonCombatDuration);
    		sl.kWriteInt(out, cooldown);
    		sl.kWriteFloat(out, staminaCost);
    		sl.kWriteFloat(out, coneSpread);
    		sl.kWriteFloat(out, accuracy);
    		sl.kWriteFloat(out, baseDmg);
    		sl.kWriteFloat(out, maxDmg);
    		sl.kWriteFloat(out, baseSPDmg);
    		sl.kWriteFloat(out, maxSPDmg);
    		sl.kWriteFloat(out, lighting);
    		sl.kWriteFloat(out, noise);
    		sl.kWriteFloat(out, shieldSizeMod);
    		sl.kWriteFloat(out, armorBypass);
    		sl.kWriteBoolean(out, offense);
    		sl.kWriteBoolean(out, defense);
    		sl.kWriteBoolean(out, support);
    		sl.kWriteBoolean(out, magic);
    		sl.kWriteBoolean(out, staticInPlace);
    		sl.kWriteBoolean(out, dmgToAll);
    		sl.kWriteBoolean(out, los);
    		sl.kWriteBoolean(out, melee);
    		sl.kWriteBoolean(out, weaponDmg);
    		sl.kWriteBoolean(out, levitate);
    		sl.kWriteBoolean(out, multiPart);
    		sl.kWriteBoolean(out, nonCombat);
    		sl.kWriteBoolean(out, combat);
    		sl.kWriteBoolean(out, drainStamina);
    		sl.kWriteBoolean(out, drainHealth);
    		sl.kWriteBoolean(out, moves);
    		sl.kWriteBoolean(out, trigger);
    		sl.kWriteBoolean(out, staticInvisible);
    		sl.kWriteBoolean(out, blocksMovement);
    		sl.kWriteBoolean(out, lowGround);
    		sl.kWriteBoolean(out, blocksLOS);
    		sl.kWriteBoolean(out, immobilize);
    		sl.kWriteBoolean(out, frozen);
    		sl.kWriteBoolean(out, onlyEmpty);
    		sl.kWriteBoolean(out, removeStatusEffects);
    		sl.kWriteString(out, projectileSound);
    		sl.kWriteString(out, effectSound);
    		sl.kWriteString(out, triggeredSound);
    		sl.kWriteString(out, requires);
    		sl.kWriteString(out, summon);
    		// Enums are saved by name, so monsterType here and targetingType below must be set
    		// before saving.
    		sl.kWriteString(out, monsterType.toString());
    		sl.kWriteFloat(out, MTDefenseMod);
    		sl.kWriteFloat(out, MTDmgBonus);
    		sl.kWriteFloat(out, MTAccBonus);
    		sl.kWriteFloat(out, baseFireDmg);
    		sl.kWriteFloat(out, maxFireDmg);
    		sl.kWriteFloat(out, fireResistance);
    		sl.kWriteFloat(out, baseIceDmg);
    		sl.kWriteFloat(out, maxIceDmg);
    		sl.kWriteFloat(out, iceResistance);
    		sl.kWriteFloat(out, baseShockDmg);
    		sl.kWriteFloat(out, maxShockDmg);
    		sl.kWriteFloat(out, shockResistance);
    		sl.kWriteFloat(out, basePoisonDmg);
    		sl.kWriteFloat(out, maxPoisonDmg);
    		sl.kWriteFloat(out, poisonResistance);
    		sl.kWriteFloat(out, baseBleedDmg);
    		sl.kWriteFloat(out, maxBleedDmg);
    		sl.kWriteFloat(out, bleedResistance);
    		sl.kWriteFloat(out, slowMod);
    		sl.kWriteFloat(out, weakMod);
    		sl.kWriteFloat(out, stunMod);
    		sl.kWriteFloat(out, blindMod);
    		sl.kWriteFloat(out, panicMod);
    		sl.kWriteFloat(out, sleepMod);
    		sl.kWriteFloat(out, confuseMod);
    		sl.kWriteFloat(out, charmMod);
    		sl.kWriteFloat(out, slowResistance);
    		sl.kWriteFloat(out, weakResistance);
    		sl.kWriteFloat(out, stunResistance);
    		sl.kWriteFloat(out, blindResistance);
    		sl.kWriteFloat(out, panicResistance);
    		sl.kWriteFloat(out, sleepResistance);
    		sl.kWriteFloat(out, confuseResistance);
    		sl.kWriteFloat(out, baseHealth);
    		sl.kWriteFloat(out, maxHealth);
    		sl.kWriteFloat(out, baseStamina);
    		sl.kWriteFloat(out, maxStamina);
    		sl.kWriteFloat(out, staminaRegenMod);
    		sl.kWriteFloat(out, defenseMod);
    		sl.kWriteFloat(out, carryWeightMod);
    		sl.kWriteFloat(out, moraleMod);
    		sl.kWriteFloat(out, initMod);
    		sl.kWriteFloat(out, moveMod);
    		sl.kWriteFloat(out, classMoraleMod);
    		sl.kWriteString(out, moraleClass);
    		sl.kWriteInt(out, pushback);
    		sl.kWriteFloat(out, knockdown);
    		sl.kWriteFloat(out, accMod);
    		sl.kWriteFloat(out, dmgMod);
    		sl.kWriteFloat(out, criticalMod);
    		sl.kWriteFloat(out, baseShieldPts);
    		sl.kWriteFloat(out, shieldPtsPerLevel);
    		sl.kWriteFloat(out, extraDefendStaminaMod);
    		sl.kWriteFloat(out, attackStaminaMod);
    		sl.kWriteFloat(out, walkStaminaMod);
    		sl.kWriteFloat(out, walkBeyondLimitStaminaMod);
    		sl.kWriteFloat(out, defendNoAttackStaminaMod);
    		sl.kWriteString(out, targetingType.toString());
    		sl.kWriteBoolean(out, poisonRemove);
    		sl.kWriteBoolean(out, bleedRemove);
    		sl.kWriteBoolean(out, slowRemove);
    		sl.kWriteBoolean(out, weakRemove);
    		sl.kWriteBoolean(out, stunRemove);
    		sl.kWriteBoolean(out, blindRemove);
    		sl.kWriteBoolean(out, panicRemove);
    		sl.kWriteBoolean(out, sleepRemove);
    		sl.kWriteBoolean(out, confuseRemove);
    		sl.kWriteBoolean(out, charmRemove);
    		sl.kWriteString(out, limitGround);
    		sl.kWriteBoolean(out, throwable);
    		sl.kWriteFloat(out, projectileDelay);
    		sl.kWriteString(out, endAnimation);
    		sl.kWriteBoolean(out, precision);
    		sl.kWriteBoolean(out, counter);
    		sl.kWriteFloat(out, counterAcc);
    		sl.kWriteFloat(out, counterDmg);
    		sl.kWriteBoolean(out, holy);
    		sl.kWriteBoolean(out, flask);
    		sl.kWriteBoolean(out, autoHit);
    		sl.kWriteFloat(out, armorDamageMultiplier);
    		sl.kWriteInt(out, peerDist);
    		sl.kWriteString(out, special);
    		sl.kWriteBoolean(out, freezeGround);
    		sl.kWriteBoolean(out, remember);
    		sl.kWriteBoolean(out, psychic);
    		sl.kWriteBoolean(out, ranged);
    		sl.kWriteString(out, casterEffect);
    		sl.kWriteFloat(out, paralyzeMod);
    		sl.kWriteBoolean(out, paralyzeRemove);
    		sl.kWriteBoolean(out, paralyzeImmunity);
    		sl.kWriteBoolean(out, physical);
    		sl.kWriteFloat(out, diseaseChance);
    		sl.kWriteString(out, disease);
    		sl.kWriteString(out, raceLimit);
    		sl.kWriteBoolean(out, autoTrigger);
    		sl.kWriteBoolean(out, autoDefend);
    		sl.kWriteFloat(out, rawDmgMod);
    		sl.kWriteFloat(out, rawDmgPreventMod);
    		sl.kWriteBoolean(out, pullnear);
    		sl.kWriteBoolean(out, followsMiss);
    		sl.kWriteBoolean(out, followsMelee);
    		sl.kWriteBoolean(out, invisible);
    		sl.kWriteBoolean(out, invulnerable);
    		sl.kWriteBoolean(out, cantAttack);
    		sl.kWriteFloat(out, silentMod);
    		sl.kWriteFloat(out, abilityStaminaMod);
    		sl.kWriteBoolean(out, noActionCost);
    		sl.kWriteBoolean(out, followsAttack);
    		sl.kWriteInt(out, damageToUnattach);
    		sl.kWriteFloat(out, injuryChance);
    		sl.kWriteBoolean(out, ignoreBodies);
    		sl.kWriteBoolean(out, noDarkPenalty);
    		sl.kWriteString(out, staticNoTrigger);
    		sl.kWriteBoolean(out, growBig);
    		sl.kWriteBoolean(out, revealHidden);
    		sl.kWriteFloat(out, aggressionMod);
    		sl.kWriteString(out, targetArea);
    		sl.kWriteBoolean(out, autoAfterMove);
    		sl.kWriteBoolean(out, autoCounter);
    		sl.kWriteInt(out, maxUses);
    		sl.kWriteBoolean(out, contactBased);
    		sl.kWriteBoolean(out, autoActivate);
    		sl.kWriteBoolean(out, defendBypass);
    		sl.kWriteFloat(out, magicResistance);
    		sl.kWriteFloat(out, physicalResistance);
    		sl.kWriteFloat(out, nightVision);
    		sl.kWriteBoolean(out, noReport);
    		sl.kWriteBoolean(out, hitHidden);
    		sl.kWriteInt(out, extraMeleeAttacks);
    		sl.kWriteBoolean(out, spirit);
    		sl.kWriteBoolean(out, noMoveBefore);
    		sl.kWriteBoolean(out, stacks);
    		sl.kWriteBoolean(out, canUseImmediately);
    		sl.kWriteBoolean(out, autoActivateWhenAttacked);
    		sl.kWriteBoolean(out, blocksAttack);
    		sl.kWriteBoolean(out, noReportUse);
    		sl.kWriteString(out, abilityTrigger);
    		sl.kWriteInt(out, numTimesRicochet);
    		sl.kWriteBoolean(out, MTExclusive);
    		sl.kWriteFloat(out, dmgBonus);
    		sl.kWriteString(out, invisibleMoveGround);
    		sl.kWriteString(out, priorityCondition);
    		sl.kWriteFloat(out, elementalResistance);
    		sl.kWriteFloat(out, allEffectsResistance);
    		sl.kWriteInt(out, maxUsesCombat);
    		sl.kWriteBoolean(out, canTargetDeepWater);
    		sl.kWriteBoolean(out, followsHit);
    		sl.kWriteBoolean(out, canUseInDeepWater);
    		sl.kWriteBoolean(out, necrotic);
    		sl.kWriteBoolean(out, hitUnderwater);
    		sl.kWriteInt(out, damageToSpitUp);
    		sl.kWriteBoolean(out, canUseAsSupport);
    		sl.kWriteBoolean(out, noFactor);
    		sl.kWriteInt(out, dmgToAllOffAtFactor);
    		sl.kWriteInt(out, aoeAtFactor);
    		sl.kWriteBoolean(out, autoActivateWhenDamaged);
    		sl.kWriteBoolean(out, wet);
    		sl.kWriteFloat(out, baseWaterDmg);
    		sl.kWriteFloat(out, maxWaterDmg);
    		sl.kWriteBoolean(out, showHitAnimArmorMitigate);
    		sl.kWriteBoolean(out, flamable);
    		sl.kWriteBoolean(out, badForEnemies);
    		sl.kWriteBoolean(out, automatic);
    		sl.kWriteBoolean(out, opportunityAttack);
    		sl.kWriteFloat(out, charmResistance);
    		sl.kWriteBoolean(out, retainHiddenAfter);
    		sl.kWriteFloat(out, rangedDefenseMod);
    		sl.kWriteFloat(out, meleeDefenseMod);
    		sl.kWriteBoolean(out, restoreAllHealth);
    		// pctStamina is the last field, matching the last build-80 read.
    		sl.kWriteFloat(out, pctStamina);
    	} catch (Exception error) {
    		Log.i("Ability","Error: " + error);
    		ScreenManager.getInstance().getLibrary().exportErrorLog(error);
    	}
    }

    /**
     * Reads the fields in write()'s order. An error before limitGround is logged and exported;
     * after that point it is swallowed. Either way, fields not yet reached keep their earlier
     * values.
     */
    @Override
    public void   read(Kryo kryo, Input in) {
    	GameLoader sl = ScreenManager.getInstance().getGameLoader();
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
			// valueOf throws for an unknown name; that error is caught below and logged.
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
    		// Saves from before build 75 skip these, leaving the fields at their earlier values.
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
    		// Read only for build 79 and later.
    		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=79) {
    			retainHiddenAfter=sl.kReadBoolean(in);
    			rangedDefenseMod=sl.kReadFloat(in);
    			meleeDefenseMod=sl.kReadFloat(in);
    		}
    		// Build 80 and later; two separate checks for the same build, each reading one field.
    		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=80) {
    			restoreAllHealth=sl.kReadBoolean(in);
    		}
    		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=80) {
    			pctStamina =sl.kReadFloat(in);
    		}
    	} catch (Exception error) {
    		if (!abortSerialize) {
    			Log.i("Ability","Error: " + error);
	 			ScreenManager.getInstance().getLibrary().exportErrorLog(error);
    		}
    	}
}

    // cost of reaching the given factor: 1 for factor 0, otherwise twice the factor
    public static int getFactorCost(int factor) {
    	// Factor 0 costs 1, factor 2 costs 4 and factor 3 costs 6.
    	if (factor == 0) {
    		return 1;
    	}
    	return factor * 2;
    }

    /**
     * Fixed note texts appended after elemental damage lines in the descriptions.
     */
    public String getFireNote() {
    	return "(FIRE also has 5% chance per point of damage to cause PANIC)";
    }

    public String getIceNote() {
    	return "(ICE also does 2x stamina damage and has 5% chance per point of damage to cause SLOW)";
    }

    // plural suffix for the given count
    public String getS(int count) {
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
}
