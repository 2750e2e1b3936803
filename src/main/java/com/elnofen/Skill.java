/*
 * Holds one skill or affliction as a flat record of modifiers and turns those values into effects
 * in three ways: it adds them onto a CharacterStats, describes them as English sentences, and
 * renders them either as bracketed icon markup or as a scene2d Table of icons and labels. The
 * no-argument constructor sets nothing, so a Skill carries the field defaults below until outside
 * code writes its public fields. Float modifiers are mostly fractions: applySkillAttributes scales
 * them by levelMod, while the text and icon methods multiply them by lvl and by 100 to show
 * percentages. Static comparators order skills by a sorter letter, by name or by minimum level.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Comparator;

/**
 * Every modifier defaults to zero, false or an empty string, so a skill only does what is
 * explicitly set. The methods below test each value for nonzero before acting, which keeps
 * untouched stats out of the CharacterStats update, the sentences and the icon rows alike.
 */
public class Skill {

	/**
	 * Tag passed to Log.i for the apply messages and the lighting debug line in getSkillDetails.
	 */
	private static final String TAG = "Skill";
	/**
	 * Read by sorter through equals, so it must be non-null for any skill that is sorted and
	 * reaches that check.
	 */
	public String UID;
	/**
	 * Creature type that the MT* modifiers aim at; NONE switches off the monster-type branches in
	 * applySkillAttributes, getSkillDetails and both icon builders.
	 */
	public Monster.monsterTypes monsterType;
	/**
	 * Compared by exact value against "Devout" in the text and icon methods, uppercased by the
	 * comparators, and called with equals, so it must be non-null.
	 */
	public String name;
	public String description = "";
	public String classLimit = "";
	public String requiresId = "";
	/**
	 * Letters F, P, R, T, C, M, D and A mark classes that own this skill by default;
	 * getSkillDetails names FIGHTER, PALADIN, RANGER, ROGUE, CLERIC, MAGE, DRUID or ALCHEMIST, and
	 * the icon builders compare the letters with the character's class designator. Empty means
	 * none; contains and equals are called on it, so it must not be null.
	 */
	public String autoForClass = "";
	public String prefClass = "";
	/**
	 * Only tested for emptiness here: any non-empty value suppresses the weapon-affinity note in
	 * getSkillDetails, whatever the academy.
	 */
	public String autoForRace = "";
	/**
	 * Sort key for LevelComparator and LevelComparatorDESC; nothing else here reads it.
	 */
	public int minLevel = 1;

	public int reUseMax = 0;

	public String offense = "";
	public String defense = "";
	public String support = "";

	public String armors = "";
	public String itemsOnly = "";

	/**
	 * One-letter code read by the classification methods, getSkillDetails and the icon builders.
	 * With bad set and prevents clear, T makes a curse, E or L a disease, K or R an injury. With
	 * prevents set, D, G, B, R, H, P, L, M and S pick which activity the text forbids, and X with
	 * bad marks a permanent affliction. A non-empty code also fetches a building icon from the
	 * library. equals is called on it, so it must not be null.
	 */
	public String building = "";
	/**
	 * These flags are Boolean wrappers unboxed in plain if tests, so a null value throws
	 * NullPointerException rather than reading as false. bad feeds every classification method and
	 * picks the NEGATIVE prefix; temporary selects the POSITIVE/NEGATIVE prefix at all and the D
	 * and E sorter groups.
	 */
	public Boolean bad = false;
	/**
	 * When set, building becomes a ban on that activity and the skill is excluded from isDisease,
	 * isCurse and isInjury; the building icon gets a remove overlay.
	 */
	public Boolean prevents = false;
	public Boolean temporary = false;
	public Boolean notMagic = false;

	public String armorTypes = "";
	public String itemLabel = "";
	public float value = 0;
	
	// WEAPON AND SHIELD MODS
	public Boolean limitToClothPadded = false;
	/**
	 * Integer weapon-level bonuses, one per weapon type, added unscaled by applySkillAttributes.
	 * The text quotes 5 accuracy and 10% damage per lvl regardless of the mod's size, while the
	 * icon forms multiply those rates by the mod. Several methods pick a single weapon by testing
	 * these in a fixed order, and the orders differ between methods, so reordering a chain changes
	 * which weapon wins there.
	 */
	public int oneHandedSwordMod = 0;
	public int twoHandedSwordMod = 0;
	public int oneHandedAxeMod = 0;
	public int twoHandedAxeMod = 0;
	public int oneHandedHammerMod = 0;
	public int twoHandedHammerMod = 0;
	public int maceMod = 0;
	public int twoHandedMaceMod = 0;
	public int clubMod = 0;
	public int daggerMod = 0;
	public int polearmMod = 0;
	public int spearMod = 0;
	public int staffMod = 0;
	public int wandMod = 0;
	public int bowMod = 0;
	public int crossbowMod = 0;
	public int slingshotMod = 0;
	
	/**
	 * The text shows shieldMod as 10% blocking per level per point, and shieldAccMod as 25% off
	 * the shield accuracy penalty per level per point.
	 */
	public int shieldMod = 0;
	public int shieldAccMod = 0;

	/**
	 * Flat damage ranges added to the character scaled by levelMod. The text prints base and max
	 * as raw floats without lvl, and only when the base value is nonzero, so a max set with a zero
	 * base is never described.
	 */
	public float baseFireDmg = 0;
	public float maxFireDmg = 0;
	public float baseIceDmg = 0;
	public float maxIceDmg = 0;
	public float baseShockDmg = 0;
	public float maxShockDmg = 0;
	public float basePoisonDmg = 0;
	public float maxPoisonDmg = 0;
	public float baseBleedDmg = 0;
	public float maxBleedDmg = 0;
	
	/**
	 * Fractional damage multipliers, scaled by levelMod on apply and shown as mod*lvl*100 percent;
	 * 0.1 at lvl 2 reads as 20%.
	 */
	public float fireDamageMod = 0;
	public float iceDamageMod = 0;
	public float shockDamageMod = 0;

	/**
	 * applySkillAttributes adds these as whole turns without levelMod, while the text and icons
	 * show mod times lvl.
	 */
	public int poisonStatusMod = 0;			// status effect durations
	public int bleedStatusMod = 0;
	public int slowStatusMod = 0;
	public int weakStatusMod = 0;
	public int stunStatusMod = 0;
	public int blindStatusMod = 0;
	public int panicStatusMod = 0;
	public int sleepStatusMod = 0;
	public int confuseStatusMod = 0;

	/**
	 * Fractional chances, scaled by levelMod on apply and worded by chancePhrase as mod*lvl*100
	 * percent; fire, ice and shock pair with the damage mods in the icons, the others with the
	 * status durations.
	 */
	public float fireChance = 0;
	public float iceChance = 0;
	public float shockChance = 0;
	public float poisonChance = 0;
	public float slowChance = 0;
	public float weakChance = 0;
	public float stunChance = 0;
	public float bleedChance = 0;
	public float blindChance = 0;
	public float panicChance = 0;
	public float sleepChance = 0;
	public float confuseChance = 0;
	public float knockdownChance = 0;

	/**
	 * Fractional resistance modifiers scaled by levelMod on apply. In the text the first thirteen
	 * are grouped into one sentence per distinct value; disease, charm and general get sentences
	 * of their own.
	 */
	public float fireResistMod = 0;
	public float iceResistMod = 0;
	public float shockResistMod = 0;
	public float poisonResistMod = 0;
	public float bleedResistMod = 0;
	public float slowResistMod = 0;
	public float weakResistMod = 0;
	public float stunResistMod = 0;
	public float blindResistMod = 0;
	public float panicResistMod = 0;
	public float sleepResistMod = 0;
	public float confuseResistMod = 0;
	public float knockdownResistMod = 0;
	public float diseaseResistMod = 0;
	public float charmResistMod = 0;
	public float generalResistMod = 0;

	/**
	 * Only its sign matters to the text and icons: any positive value adds a fixed warning
	 * sentence and a chance icon. The size only reaches the character on apply.
	 */
	public float jinxRate = 0;
	/**
	 * staminaMod, healthMod, carryWeightMod and staminaRegenMod multiply the character's value by
	 * 1 + levelMod*mod instead of adding, so several such skills compound.
	 */
	public float staminaMod = 0;
	public float healthMod = 0;
	public float carryWeightMod = 0;
	public float staminaRegenMod = 0;
	/**
	 * Added to the character's stamina and health limiters, scaled by levelMod; the text phrases
	 * them as recovering to maximum by mod*lvl*100 percent.
	 */
	public float staminaLimit = 0;
	public float healthLimit = 0;
	public float moraleMod = 0;
	public float accuracyMod = 0;
	public float defenseMod = 0;
	public float damageMod = 0;
	public float criticalMod = 0;
	public float rawDamagePreventMod = 0;
	public float extraDefendStaminaMod = 0;
	public float attackStaminaMod = 0;
	public float walkStaminaMod = 0;
	public float walkBeyondLimitStaminaMod = 0;
	public float defendNoAttackStaminaMod = 0;	
	public float abilityStaminaMod = 0;
	public float initiativeMod = 0;
	/**
	 * Whole movement points added unscaled on apply; the text and icons show mod times lvl.
	 */
	public int movePtsMod = 0;
	
	/**
	 * Attribute points added unscaled on apply; the text and icons show mod times lvl, so 1 at lvl
	 * 2 reads as "Increases STRENGTH by 2."
	 */
	public int strengthMod = 0;
	public int constitutionMod = 0;
	public int intelligenceMod = 0;
	public int dexterityMod = 0;
	public int charismaMod = 0;
	public int fortitudeMod = 0;
	public int charismaCheckMod = 0;

	// GENERIC SPELL MODS
	public int spellRangeMod = 0;
	/**
	 * Range and area mods are whole units added unscaled on apply, while accuracy and damage are
	 * fractions scaled by levelMod. The same split holds for the holy, flask, psychic and ranged
	 * groups below. spellAOEControl can only switch the character's flag on.
	 */
	public int spellAOEMod = 0;
	public float spellDamageMod = 0;
	public float spellAccuracyMod = 0;
	public Boolean spellAOEControl = false;
	
	// GENERIC HOLY ABILITY MODS
	public int holyRangeMod = 0;
	public int holyAOEMod = 0;
	public float holyDamageMod = 0;
	public float holyAccuracyMod = 0;
	
	// GENERIC FLASK ABILITY MODS
	public int flaskRangeMod = 0;
	public int flaskAOEMod = 0;
	public float flaskDamageMod = 0;
	public float flaskAccuracyMod = 0;

	// GENERIC PSYCHIC ABILITY MODS
	public int psychicRangeMod = 0;
	public int psychicAOEMod = 0;
	public float psychicDamageMod = 0;
	public float psychicAccuracyMod = 0;

	// NEGATIVE AFFLICTIONS
	public int deathRate = 0;

	// GENERIC TO RANGED ATTACKS
	public int rangeMod = 0;
	public float rangedDamageMod = 0;
	public float rangedAccuracyMod = 0;

	// GENERIC TO DUALING ATTACKS
	public float dualBlockingMod = 0;
	public float dualDamageMod = 0;
	public float dualAccuracyMod = 0;

	// GENERIC MAGIC DEFENSE MOD
	public float magicDefenseMod = 0;

	// GENERIC HEAL BOOST MODIFIER
	public float healBoostMod = 0;

	// GENERIC SLINKING/MUFFLING MODIFIERS
	public float muffled = 0;
	/**
	 * nightVision and lightPenalty are worded as reductions of the dark and light accuracy
	 * penalties, so the text negates them before choosing Increases or Decreases. On apply,
	 * lightPenalty also sets the character's temporary light-penalty status.
	 */
	public float nightVision = 0;
	public float lightPenalty = 0;
	public float attackerDarkMod = 0;

	// GENERIC LIGHTING MODIFIER
	public float lighting = 0;

	// GENERIC EXPLORATION MODIFIERS
	public float injuryMod = 0;
	public float avoidTrapMod = 0;
	public float detectTrapMod = 0;
	public float disarmTrapMod = 0;

	// GENERIC ACTION MODIFIERS
	public int extendSummons = 0;
	/**
	 * Whole-number mods added unscaled on apply. The text gives only the direction for bashMod,
	 * but shows pickLockMod as 20% per point, so 2 reads as +40%.
	 */
	public int bashMod = 0;
	public int pickLockMod = 0;
	/**
	 * These flags can only turn the character's flags on; applySkillAttributes never writes false,
	 * so a skill without them leaves whatever c already holds.
	 */
	public Boolean autoWake = false;
	public Boolean autoRevive = false;
	public Boolean pickLocks = false;

	// MONSTER TYPE MODIFIERS
	public float MTDefenseMod = 0;
	/**
	 * Apply only against monsterType. CharacterStats keeps a single monster type per bonus, so the
	 * first skill to claim a slot fixes its type; see applySkillAttributes.
	 */
	public float MTDmgBonus = 0;
	public float MTAccuracyMod = 0;

	// ARMOR TYPE SPECIFIC MODIFIERS
	public float anyArmorStaminaMod = 0;
	/**
	 * anyArmor values are added to all seven armor types before the type-specific ones, so the two
	 * stack. In the text, stamina mods are worded as carry weight and degradation, and a positive
	 * sum reads as a decrease.
	 */
	public float anyArmorDmgRed = 0;
	public float clothPaddedArmorStaminaMod = 0;
	public float clothPaddedArmorDmgRed = 0;
	public float leatherArmorStaminaMod = 0;
	public float leatherArmorDmgRed = 0;
	public float hardenedArmorStaminaMod = 0;
	public float hardenedArmorDmgRed = 0;
	public float bandedArmorStaminaMod = 0;
	public float bandedArmorDmgRed = 0;
	public float chainArmorStaminaMod = 0;
	public float chainArmorDmgRed = 0;
	public float scaleArmorStaminaMod = 0;
	public float scaleArmorDmgRed = 0;
	public float plateArmorStaminaMod = 0;
	public float plateArmorDmgRed = 0;
	
	private Boolean showedWeaponStat = false;
	
	/**
	 * Package-private and sets nothing, so a new Skill carries only the field defaults above.
	 */
	Skill() { }

	/**
	 * Adds this skill's modifiers onto c in place and returns nothing. Fractional mods are
	 * multiplied by levelMod before adding; whole-number mods such as weapon and shield levels,
	 * status durations, attributes, ranges, areas, move points, summons, bash and pick-lock are
	 * added as they are. Each call adds again, so applying the same skill twice doubles its
	 * effect, and nothing here subtracts. Only the wording of the log line depends on levelMod
	 * being exactly 1.
	 */
	public void applySkillAttributes(CharacterStats c, float levelMod) {
		if (levelMod != 1) { Log.i(TAG, "Applying skill " + name + " attributes (mod="+levelMod+"). "); } 
		else { Log.i(TAG, "Applying skill " + name + " attributes. "); }

		// WEAPON AND SHIELD LEVELS
		if (oneHandedSwordMod != 0) { c.oneHandedSwordLevel = c.oneHandedSwordLevel + oneHandedSwordMod; }
		if (twoHandedSwordMod != 0) { c.twoHandedSwordLevel = c.twoHandedSwordLevel + twoHandedSwordMod; }
		if (oneHandedAxeMod != 0) { c.oneHandedAxeLevel = c.oneHandedAxeLevel + oneHandedAxeMod; }
		if (twoHandedAxeMod != 0) { c.twoHandedAxeLevel = c.twoHandedAxeLevel + twoHandedAxeMod; }
		if (oneHandedHammerMod != 0) { c.oneHandedHammerLevel = c.oneHandedHammerLevel + oneHandedHammerMod; }
		if (twoHandedHammerMod != 0) { c.twoHandedHammerLevel = c.twoHandedHammerLevel + twoHandedHammerMod; }
		if (maceMod != 0) { c.maceLevel = c.maceLevel + maceMod; }
		if (twoHandedMaceMod != 0) { c.twoHandedMacelevel = c.twoHandedMacelevel + twoHandedMaceMod; }
		if (clubMod != 0) { c.clubLevel = c.clubLevel + clubMod; }
		if (daggerMod != 0) { c.daggerLevel = c.daggerLevel + daggerMod; }
		if (polearmMod != 0) { c.polearmLevel = c.polearmLevel + polearmMod; }
		if (spearMod != 0) { c.spearLevel = c.spearLevel + spearMod; }
		if (staffMod != 0) { c.staffLevel = c.staffLevel + staffMod; }
		if (wandMod != 0) { c.wandLevel = c.wandLevel + wandMod; }
		if (bowMod != 0) { c.bowLevel = c.bowLevel + bowMod; }
		if (crossbowMod != 0) { c.crossbowLevel = c.crossbowLevel + crossbowMod; }
		if (slingshotMod != 0) { c.slingshotLevel = c.slingshotLevel + slingshotMod; }
		if (shieldMod != 0) { c.shieldLevel = c.shieldLevel + shieldMod; }
		if (shieldAccMod != 0) { c.shieldAccLevel = c.shieldAccLevel + shieldAccMod; }

		// ELEMENTAL DAMAGE MODS
		if (fireDamageMod != 0) { c.fireDamageMod= c.fireDamageMod + (levelMod*fireDamageMod); }
		if (iceDamageMod != 0) { c.iceDamageMod = c.iceDamageMod + (levelMod*iceDamageMod); }
		if (shockDamageMod != 0) { c.shockDamageMod = c.shockDamageMod + (levelMod*shockDamageMod); }

		// DAMAGE BONUSES - min/max
		if (baseFireDmg != 0) { c.baseFireDmg = c.baseFireDmg + (levelMod*baseFireDmg); }
		if (maxFireDmg != 0) { c.maxFireDmg = c.maxFireDmg + (levelMod*maxFireDmg); }
		if (baseIceDmg != 0) { c.baseIceDmg = c.baseIceDmg + (levelMod*baseIceDmg); }
		if (maxIceDmg != 0) { c.maxIceDmg = c.maxIceDmg + (levelMod*maxIceDmg); }
		if (baseShockDmg != 0) { c.baseShockDmg = c.baseShockDmg + (levelMod*baseShockDmg); }
		if (maxShockDmg != 0) { c.maxShockDmg = c.maxShockDmg + (levelMod*maxShockDmg); }
		if (basePoisonDmg != 0) { c.basePoisonDmg = c.basePoisonDmg + (levelMod*basePoisonDmg); }
		if (maxPoisonDmg != 0) { c.maxPoisonDmg = c.maxPoisonDmg + (levelMod*maxPoisonDmg); }
		if (baseBleedDmg != 0) { c.baseBleedDmg = c.baseBleedDmg + (levelMod*baseBleedDmg); }
		if (maxBleedDmg != 0) { c.maxBleedDmg = c.maxBleedDmg + (levelMod*maxBleedDmg); }

		// STATUS - duration (ie, turn) changes
		if (poisonStatusMod != 0) { c.poisonStatusMod = c.poisonStatusMod + poisonStatusMod; }
		if (bleedStatusMod != 0) { c.bleedStatusMod = c.bleedStatusMod + bleedStatusMod; }
		if (slowStatusMod != 0) { c.slowStatusMod = c.slowStatusMod + slowStatusMod; }
		if (weakStatusMod != 0) { c.weakStatusMod = c.weakStatusMod + weakStatusMod; }
		if (stunStatusMod != 0) { c.stunStatusMod = c.stunStatusMod + stunStatusMod; }
		if (blindStatusMod != 0) { c.blindStatusMod = c.blindStatusMod + blindStatusMod; }
		if (panicStatusMod != 0) { c.panicStatusMod = c.panicStatusMod + panicStatusMod; }
		if (sleepStatusMod != 0) { c.sleepStatusMod = c.sleepStatusMod + sleepStatusMod; }
		if (confuseStatusMod != 0) { c.confuseStatusMod = c.confuseStatusMod + confuseStatusMod; }

		// STATUS - (base) chances of affecting
		if (fireChance != 0) { c.fireChance = c.fireChance + (levelMod*fireChance); }
		if (iceChance != 0) { c.iceChance = c.iceChance + (levelMod*iceChance); }
		if (shockChance != 0) { c.shockChance = c.shockChance + (levelMod*shockChance); }
		if (poisonChance != 0) { c.poisonChance = c.poisonChance + (levelMod*poisonChance); }
		if (bleedChance != 0) { c.bleedChance = c.bleedChance + (levelMod*bleedChance); }
		if (slowChance != 0) { c.slowChance = c.slowChance + (levelMod*slowChance); }
		if (weakChance != 0) { c.weakChance = c.weakChance + (levelMod*weakChance); }
		if (stunChance != 0) { c.stunChance = c.stunChance + (levelMod*stunChance); }
		if (blindChance != 0) { c.blindChance = c.blindChance + (levelMod*blindChance); }
		if (panicChance != 0) { c.panicChance = c.panicChance + (levelMod*panicChance); }
		if (sleepChance != 0) { c.sleepChance = c.sleepChance + (levelMod*sleepChance); }
		if (confuseChance != 0) { c.confuseChance = c.confuseChance + (levelMod*confuseChance); }
		if (knockdownChance != 0) { c.knockdownChance = c.knockdownChance + (levelMod*knockdownChance); }

		// RESISTANCES
		if (fireResistMod != 0) { c.fireResistMod = c.fireResistMod + (levelMod*fireResistMod); }
		if (iceResistMod != 0) { c.iceResistMod = c.iceResistMod + (levelMod*iceResistMod); }
		if (shockResistMod != 0) { c.shockResistMod = c.shockResistMod + (levelMod*shockResistMod); }
		if (poisonResistMod != 0) { c.poisonResistMod = c.poisonResistMod + (levelMod*poisonResistMod); }
		if (bleedResistMod != 0) { c.bleedResistMod = c.bleedResistMod + (levelMod*bleedResistMod); }
		if (slowResistMod != 0) { c.slowResistMod = c.slowResistMod + (levelMod*slowResistMod); }
		if (weakResistMod != 0) { c.weakResistMod = c.weakResistMod + (levelMod*weakResistMod); }
		if (stunResistMod != 0) { c.stunResistMod = c.stunResistMod + (levelMod*stunResistMod); }
		if (blindResistMod != 0) { c.blindResistMod = c.blindResistMod + (levelMod*blindResistMod); }
		if (panicResistMod != 0) { c.panicResistMod = c.panicResistMod + (levelMod*panicResistMod); }
		if (sleepResistMod != 0) { c.sleepResistMod = c.sleepResistMod + (levelMod*sleepResistMod); }
		if (confuseResistMod != 0) { c.confuseResistMod = c.confuseResistMod + (levelMod*confuseResistMod); }
		if (knockdownResistMod != 0) { c.knockdownResistMod = c.knockdownResistMod + (levelMod*knockdownResistMod); }
		if (diseaseResistMod != 0) { c.diseaseResistMod = c.diseaseResistMod + (levelMod*diseaseResistMod); }
		if (charmResistMod != 0) { c.charmResistMod = c.charmResistMod + (levelMod*charmResistMod); }
		if (generalResistMod != 0) { c.generalResistMod = c.generalResistMod + (levelMod*generalResistMod); }
		if (jinxRate != 0) { c.jinxRate = c.jinxRate + (levelMod*jinxRate); }

		// VITAL BONUSES
		if (staminaMod != 0) {
			float oldStam = c.maxStamina;
			c.maxStamina = c.maxStamina * (1 + (levelMod*staminaMod));
			c.stamina = MathUtils.clamp((c.stamina + (c.maxStamina - oldStam)), 0, c.maxStamina);
			c.limitStamina = MathUtils.clamp((c.limitStamina + (c.maxStamina - oldStam)), 0, c.maxStamina);
		}
		// Same pattern as stamina: max 50, health 50, healthMod 0.2, levelMod 1 gives max 60 and
		// health 60, with limitHealth shifted and clamped alike.
		if (healthMod != 0) { 
			float oldHealth = c.maxHealth;
			c.maxHealth = c.maxHealth * (1 + (levelMod*healthMod));
			c.health = MathUtils.clamp((c.health + (c.maxHealth - oldHealth)), 0, c.maxHealth);
			c.limitHealth = MathUtils.clamp((c.limitHealth + (c.maxHealth - oldHealth)), 0, c.maxHealth);
		}
		// Multiplicative: staminaRegen 10 with staminaRegenMod 0.2 and levelMod 1 becomes 12, and
		// a second such skill then multiplies 12 rather than 10.
		if (carryWeightMod != 0) { c.maxCarryWeight *= (1 +(levelMod*carryWeightMod)); }
		if (staminaRegenMod != 0) { c.staminaRegen *= (1 + (levelMod*staminaRegenMod)); }
		// The limiters are additive, unlike the multiplied carry weight and regeneration above.
		if (staminaLimit != 0) { c.staminaLimiter = c.staminaLimiter + (levelMod*staminaLimit); }
		if (healthLimit != 0) { c.healthLimiter = c.healthLimiter + (levelMod*healthLimit); }

		if (moraleMod != 0) { c.moraleMod = c.moraleMod + (levelMod*moraleMod); }

		// COMBAT BONUSES
		if (accuracyMod != 0) { c.accuracyMod = c.accuracyMod + (levelMod*accuracyMod); }
		if (defenseMod != 0) { c.defenseMod = c.defenseMod + (levelMod*defenseMod); }
		if (damageMod != 0) { c.damageMod = c.damageMod + (levelMod*damageMod); }
		if (rawDamagePreventMod != 0) { c.rawDamagePreventMod = c.rawDamagePreventMod + (levelMod*rawDamagePreventMod); }
		if (criticalMod != 0) { c.criticalMod = c.criticalMod + (levelMod*criticalMod); }
		if (extraDefendStaminaMod != 0) { c.extraDefendStaminaMod = c.extraDefendStaminaMod + (levelMod*extraDefendStaminaMod); }
		if (attackStaminaMod != 0) { c.attackStaminaMod = c.attackStaminaMod + (levelMod*attackStaminaMod); }
		if (walkStaminaMod != 0) { c.walkStaminaMod = c.walkStaminaMod + (levelMod*walkStaminaMod); }
		if (walkBeyondLimitStaminaMod != 0) { c.walkBeyondLimitStaminaMod = c.walkBeyondLimitStaminaMod + (levelMod*walkBeyondLimitStaminaMod); }
		if (defendNoAttackStaminaMod != 0) { c.defendNoAttackStaminaMod = c.defendNoAttackStaminaMod + (levelMod*defendNoAttackStaminaMod); }
		if (abilityStaminaMod != 0) { c.abilityStaminaMod = c.abilityStaminaMod + (levelMod*abilityStaminaMod); }
		// Writes straight into c.initiative rather than a separate modifier field, scaled by
		// levelMod.
		if (initiativeMod != 0) { c.initiative += (levelMod*initiativeMod); }
		if (movePtsMod != 0) { c.maxMovePts = c.maxMovePts + (movePtsMod); }  // NO MOD

		// One-way switches: true on the skill forces true on c, while false leaves c unchanged.
		if (autoWake == true) { c.autoWake = true; }
		if (autoRevive == true) { c.autoRevive = true; }
		if (pickLocks == true) { c.pickLocks = true; }

		// Attribute changes are whole points added without levelMod.
		if (strengthMod != 0) { c.strength = c.strength + (strengthMod); }
		if (constitutionMod != 0) { c.constitution = c.constitution + (constitutionMod); }
		if (intelligenceMod != 0) { c.intelligence = c.intelligence + (intelligenceMod); }
		if (dexterityMod != 0) { c.dexterity = c.dexterity + (dexterityMod); }
		if (charismaMod != 0) { c.charisma = c.charisma + (charismaMod); }
		if (fortitudeMod != 0) { c.fortitude = c.fortitude + (fortitudeMod); }
		if (charismaCheckMod != 0) { c.charismaCheckMod = c.charismaCheckMod + (charismaCheckMod); }

		// SPELL BONUSES
		if (spellAccuracyMod != 0) { c.spellAccuracyMod = c.spellAccuracyMod + (levelMod*spellAccuracyMod); }
		if (spellRangeMod != 0) { c.spellRangeMod = c.spellRangeMod + (spellRangeMod); }	// NO MOD
		if (spellAOEMod != 0) { c.spellAOEMod = c.spellAOEMod + (spellAOEMod); }			// NO MOD
		if (spellDamageMod != 0) { c.spellDamageMod = c.spellDamageMod + (levelMod*spellDamageMod); }
		// Only switches the character's area-of-effect control on; there is no path here that
		// clears it.
		if (spellAOEControl != false) { c.spellAOEControl = true; }
		
		// HOLY ABILITY BONUSES
		if (holyAccuracyMod != 0) { c.holyAccuracyMod = c.holyAccuracyMod + (levelMod*holyAccuracyMod); }
		if (holyRangeMod != 0) { c.holyRangeMod = c.holyRangeMod + (holyRangeMod); }		// NO MOD
		if (holyAOEMod != 0) { c.holyAOEMod = c.holyAOEMod + (holyAOEMod); }				// NO MOD
		if (holyDamageMod != 0) { c.holyDamageMod = c.holyDamageMod + (levelMod*holyDamageMod); }

		// FLASK ABILITY BONUSES
		if (flaskAccuracyMod != 0) { c.flaskAccuracyMod = c.flaskAccuracyMod + (levelMod*flaskAccuracyMod); }
		if (flaskRangeMod != 0) { c.flaskRangeMod = c.flaskRangeMod + (flaskRangeMod); }		// NO MOD
		if (flaskAOEMod != 0) { c.flaskAOEMod = c.flaskAOEMod + (flaskAOEMod); }				// NO MOD
		if (flaskDamageMod != 0) { c.flaskDamageMod = c.flaskDamageMod + (levelMod*flaskDamageMod); }

		// PSYCHIC ABILITY BONUSES
		if (psychicAccuracyMod != 0) { c.psychicAccuracyMod = c.psychicAccuracyMod + (levelMod*psychicAccuracyMod); }
		if (psychicRangeMod != 0) { c.psychicRangeMod = c.psychicRangeMod + (psychicRangeMod);  }  // no mod
		if (psychicAOEMod != 0) { c.psychicAOEMod = c.psychicAOEMod + (psychicAOEMod); }  // no mod
		if (psychicDamageMod != 0) { c.psychicDamageMod = c.psychicDamageMod + (levelMod*psychicDamageMod);	}
		
		// RANGED ATTACK BONUSES
		if (rangedAccuracyMod != 0) { c.rangedAccuracyMod = c.rangedAccuracyMod + (levelMod*rangedAccuracyMod); }
		if (rangeMod != 0) { c.rangeMod = c.rangeMod + (rangeMod); } // NO MOD
		if (rangedDamageMod != 0) { c.rangedDamageMod = c.rangedDamageMod + (levelMod*rangedDamageMod); }

		// DUALING ATTACK BONUSES
		if (dualAccuracyMod != 0) { c.dualAccuracyMod = c.dualAccuracyMod + (levelMod*dualAccuracyMod); }
		if (dualBlockingMod != 0) { c.dualBlockingMod = c.dualBlockingMod + (levelMod*dualBlockingMod); }
		if (dualDamageMod != 0) { c.dualDamageMod = c.dualDamageMod + (levelMod*dualDamageMod); }

		// OTHER BONUSES
		if (magicDefenseMod != 0) { c.magicDefenseMod = c.magicDefenseMod + (levelMod*magicDefenseMod); }
		if (healBoostMod != 0) { c.healBoostMod = c.healBoostMod + (levelMod*healBoostMod); }
		if (nightVision != 0) { c.nightVision = c.nightVision + (levelMod*nightVision); }
		// Besides adding the scaled penalty, any nonzero lightPenalty forces
		// c.tempLightPenaltyStatus to -1.
		if (lightPenalty != 0) { c.tempLightPenaltyMod = c.tempLightPenaltyMod + (levelMod*lightPenalty); c.tempLightPenaltyStatus = -1; }
		if (attackerDarkMod != 0) { c.attackerDarkMod = c.attackerDarkMod + (levelMod*attackerDarkMod); }
		
		// Light output is summed across skills, scaled by levelMod.
		if (lighting != 0) { c.lighting = c.lighting + (levelMod*lighting); }
		if (extendSummons != 0) {  c.extendSummons = c.extendSummons + (extendSummons); }   // NO MOD

		if (bashMod != 0) {  c.bashMod = c.bashMod + (bashMod); }   // NO MOD
		if (pickLockMod != 0) {  c.pickLockMod = c.pickLockMod + (pickLockMod); }   // NO MOD

		if (injuryMod != 0) { c.injuryMod = c.injuryMod + (levelMod*injuryMod); }
		if (detectTrapMod != 0) { c.detectTrapMod = c.detectTrapMod + (levelMod*detectTrapMod); }
		if (disarmTrapMod != 0) { c.disarmTrapMod = c.disarmTrapMod + (levelMod*disarmTrapMod); }

		// MONSTER TYPE BONUSES - only one monster type per bonus
		if (monsterType != Monster.monsterTypes.NONE) {
			if ((c.MTAccuracyMonsterType == Monster.monsterTypes.NONE) || (c.MTAccuracyMonsterType == monsterType)) {
				if (MTAccuracyMod != 0) {
					c.MTAccuracyMod = c.MTAccuracyMod + (levelMod*MTAccuracyMod); 
					c.MTAccuracyMonsterType = monsterType;
				}
			}
			if ((c.MTDefenseMonsterType == Monster.monsterTypes.NONE) || (c.MTDefenseMonsterType == monsterType)) {
				if (MTDefenseMod != 0) {
					c.MTDefenseMod = c.MTDefenseMod + (levelMod*MTDefenseMod);
					c.MTDefenseMonsterType = monsterType;
				}
			}
			if ((c.MTDmgMonsterType == Monster.monsterTypes.NONE) || (c.MTDmgMonsterType == monsterType)) {
				if (MTDmgBonus != 0) { 
					c.MTDmgMod = c.MTDmgMod + (levelMod*MTDmgBonus);
					c.MTDmgMonsterType = monsterType;
				}
			}
		}

		// ARMOR TYPE MODIFIERS
		if (anyArmorDmgRed != 0) {
			c.armorDmgRedClothPadded = c.armorDmgRedClothPadded + (levelMod*anyArmorDmgRed);
			c.armorDmgRedLeather = c.armorDmgRedLeather + (levelMod*anyArmorDmgRed);
			c.armorDmgRedHardened = c.armorDmgRedHardened + (levelMod*anyArmorDmgRed);
			c.armorDmgRedBanded = c.armorDmgRedBanded + (levelMod*anyArmorDmgRed);
			c.armorDmgRedChain = c.armorDmgRedChain + (levelMod*anyArmorDmgRed);
			c.armorDmgRedScale = c.armorDmgRedScale + (levelMod*anyArmorDmgRed);
			c.armorDmgRedPlate = c.armorDmgRedPlate + (levelMod*anyArmorDmgRed); 
		}
		// Same spreading for stamina: one general value reaches every armor type before the
		// per-type values add to it.
		if (anyArmorStaminaMod != 0) {
			c.armorStaminaModClothPadded = c.armorStaminaModClothPadded + (levelMod*anyArmorStaminaMod);
			c.armorStaminaModLeather = c.armorStaminaModLeather + (levelMod*anyArmorStaminaMod);
			c.armorStaminaModHardened = c.armorStaminaModHardened + (levelMod*anyArmorStaminaMod);
			c.armorStaminaModBanded = c.armorStaminaModBanded + (levelMod*anyArmorStaminaMod);
			c.armorStaminaModChain = c.armorStaminaModChain + (levelMod*anyArmorStaminaMod);
			c.armorStaminaModScale = c.armorStaminaModScale + (levelMod*anyArmorStaminaMod);
			c.armorStaminaModPlate = c.armorStaminaModPlate + (levelMod*anyArmorStaminaMod);
		}
		if (clothPaddedArmorDmgRed != 0) { c.armorDmgRedClothPadded = c.armorDmgRedClothPadded + (levelMod*clothPaddedArmorDmgRed); }
		if (clothPaddedArmorStaminaMod != 0) { c.armorStaminaModClothPadded = c.armorStaminaModClothPadded + (levelMod*clothPaddedArmorStaminaMod); }
		if (leatherArmorDmgRed != 0) { c.armorDmgRedLeather = c.armorDmgRedLeather + (levelMod*leatherArmorDmgRed); }
		if (leatherArmorStaminaMod != 0) { c.armorStaminaModLeather = c.armorStaminaModLeather + (levelMod*leatherArmorStaminaMod); }
		if (hardenedArmorDmgRed != 0) { c.armorDmgRedHardened = c.armorDmgRedHardened + (levelMod*hardenedArmorDmgRed); }
		if (hardenedArmorStaminaMod != 0) { c.armorStaminaModHardened = c.armorStaminaModHardened + (levelMod*hardenedArmorStaminaMod); }
		if (bandedArmorDmgRed != 0) { c.armorDmgRedBanded = c.armorDmgRedBanded + (levelMod*bandedArmorDmgRed); }
		if (bandedArmorStaminaMod != 0) { c.armorStaminaModBanded = c.armorStaminaModBanded + (levelMod*bandedArmorStaminaMod); }
		if (chainArmorDmgRed != 0) { c.armorDmgRedChain = c.armorDmgRedChain + (levelMod*chainArmorDmgRed); }
		if (chainArmorStaminaMod != 0) { c.armorStaminaModChain = c.armorStaminaModChain + (levelMod*chainArmorStaminaMod); }
		if (scaleArmorDmgRed != 0) { c.armorDmgRedScale = c.armorDmgRedScale + (levelMod*scaleArmorDmgRed); }
		if (scaleArmorStaminaMod != 0) { c.armorStaminaModScale = c.armorStaminaModScale + (levelMod*scaleArmorStaminaMod); }
		if (plateArmorDmgRed != 0) { c.armorDmgRedPlate = c.armorDmgRedPlate + (levelMod*plateArmorDmgRed); }
		if (plateArmorStaminaMod != 0) { c.armorStaminaModPlate = c.armorStaminaModPlate + (levelMod*plateArmorStaminaMod); }

	}
	
	/**
	 * Asks the library whether academy has an affinity for this skill's weapon type. Only the
	 * first nonzero weapon mod in this chain is consulted, negative values included, so a skill
	 * with both sword and dagger mods is judged by the sword alone. With no weapon mod set it
	 * returns false without calling the library.
	 */
	public Boolean hasAffinity(CharacterStats.classTypes academy) {
		if (oneHandedSwordMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.ONE_HANDED_SWORD, academy); }
		else if (twoHandedSwordMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.TWO_HANDED_SWORD, academy); }
		else if (oneHandedAxeMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.ONE_HANDED_AXE, academy); }
		else if (twoHandedAxeMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.TWO_HANDED_AXE, academy); }
		else if (oneHandedHammerMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.ONE_HANDED_HAMMER, academy); }
		else if (twoHandedHammerMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.TWO_HANDED_HAMMER, academy); }
		else if (maceMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.MACE, academy); }
		else if (twoHandedMaceMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.TWO_HANDED_MACE, academy); }
		else if (clubMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.CLUB, academy); }
		else if (daggerMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.DAGGER, academy); }
		else if (polearmMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.POLEARM, academy); }
		else if (spearMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.SPEAR, academy); }
		else if (staffMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.STAFF, academy); }
		else if (wandMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.WAND, academy); }
		else if (bowMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.BOW, academy); }
		else if (crossbowMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.CROSSBOW, academy); }
		else if (slingshotMod != 0) { return ScreenManager.getInstance().getLibrary().weaponAffinity(Weapon.weaponTypes.SLINGSHOT, academy); }

		else { return false; }
	}

	/**
	 * True when any weapon mod is nonzero, whatever its sign; shield mods do not count here, and
	 * shieldRelated covers them.
	 */
	public Boolean isWeaponSkill() {
		if ((oneHandedAxeMod == 0) && (oneHandedHammerMod == 0) && (oneHandedSwordMod == 0)
				&& (twoHandedAxeMod == 0) && (twoHandedHammerMod == 0) && (twoHandedSwordMod == 0)
				&& (bowMod == 0) && (crossbowMod == 0) && (staffMod == 0) && (wandMod == 0) && (slingshotMod == 0)
				&& (maceMod == 0) && (twoHandedMaceMod == 0) && (clubMod == 0) && (daggerMod == 0)
				&& (polearmMod == 0) && (spearMod == 0)) {
			return false; }
		return true;
	}

	/**
	 * Builds the player-facing description as one string of sentences, each ending in a space. lvl
	 * multiplies most percentages and counts, academy decides the affinity note and which default
	 * class is named, and condense drops the explanation that follows each status duration.
	 * Sections are appended in a fixed order and skip zero values, so reordering blocks reorders
	 * the sentences. name must be non-null because it is compared with equals.
	 */
	public String getSkillDetails(int lvl, CharacterStats.classTypes academy, Boolean condense) {
		String effects = "";

		// GENERAL
		if (temporary) {
			// The prefix appears only for temporary entries, and bad picks which one.
			if (bad) { effects = effects + ("(NEGATIVE AFFLICTION) "); }
			else { effects = effects + ("(POSITIVE EFFECT) "); }
		}

		// Matched by exact name, so the same literal also drives the devout icon in both icon
		// builders.
		if (name.equals("Devout")) effects = effects + ("Required to use some " + "HOLY" + " abilities. ");

		// WEAPON AFFINITY
		int baseAcc = (int)(0.05f * lvl * 100);
		int baseDmg = (int)(0.1f * lvl * 100);
		boolean negative = false;
		boolean has = false;
		
		String theMod = "ACCURACY by " + baseAcc + " and DAMAGE by " + baseDmg + "% when wielding a ";
		String theBonus = "";

		// a negative sum of the weapon mods makes the text a decrease
		if ((oneHandedSwordMod + twoHandedSwordMod + oneHandedAxeMod + twoHandedAxeMod + oneHandedHammerMod
				+ twoHandedHammerMod + maceMod + twoHandedMaceMod + clubMod + daggerMod + polearmMod + spearMod
				+ staffMod + wandMod + bowMod + crossbowMod) < 0) {
			negative = true;  }

		// Each weapon with a nonzero mod appends its label plus ';'. These labels are later turned
		// into enum names, so each must match a Weapon.weaponTypes constant after uppercasing and
		// replacing '-' and ' ' with '_'.
		if (oneHandedSwordMod != 0) { theBonus = theBonus + "one-handed sword;"; }
		if (twoHandedSwordMod != 0) { theBonus = theBonus + "two-handed sword;"; }
		if (oneHandedAxeMod != 0) { theBonus = theBonus + "one-handed axe;"; }
		if (twoHandedAxeMod != 0) { theBonus = theBonus + "two-handed axe;"; }
		if (oneHandedHammerMod != 0) { theBonus = theBonus + "one-handed hammer;"; }
		if (twoHandedHammerMod != 0) { theBonus = theBonus + "two-handed hammer;"; }
		if (maceMod != 0) { theBonus = theBonus + "mace;"; }
		if (twoHandedMaceMod != 0) { theBonus = theBonus + "two-handed mace;"; }
		if (clubMod != 0) { theBonus = theBonus + "club;"; }
		if (daggerMod != 0) { theBonus = theBonus + "dagger;"; }
		if (polearmMod != 0) { theBonus = theBonus + "polearm;"; }
		if (spearMod != 0) { theBonus = theBonus + "spear;"; }
		if (staffMod != 0) { theBonus = theBonus + "staff;"; }
		if (wandMod != 0) { theBonus = theBonus + "wand;"; }
		if (bowMod != 0) { theBonus = theBonus + "bow;"; }
		if (crossbowMod != 0) { theBonus = theBonus + "crossbow;"; }
		if (slingshotMod != 0) { theBonus = theBonus + "slingshot;"; }

		if (!theBonus.equals("")) { 
			String modPart = "Increases ";
			if (negative) { modPart = "Decreases "; }
			// Example: sword and dagger mods at lvl 2 give "Increases ACCURACY by 10 and DAMAGE by
			// 20% when wielding a one-handed sword or dagger. "
			effects = effects + modPart + theMod + getFormattedCombinedString(theBonus, "or") + ". ";
			String[] weapClassObjs = theBonus.split(";");
			for (String weapClassObj : weapClassObjs) {
				if (!weapClassObj.equals("")) {
					// "one-handed sword" becomes ONE_HANDED_SWORD. Enum.valueOf throws
					// IllegalArgumentException for a name with no matching constant, so any label
					// added above needs one.
					Weapon.weaponTypes w = Weapon.weaponTypes.valueOf(weapClassObj.toUpperCase().replace("-", "_").replace(" ", "_"));
					if (w != null) {
						// The OR means an affinity for any one of the listed weapons is enough for
						// the note.
						has = (has || ScreenManager.getInstance().getLibrary().weaponAffinity(w, academy));
					}	}	}
			// The note is left out for any skill with a race tag, even when the academy has the
			// affinity.
			if ((has) && autoForRace.equals("")) { effects = effects + "You have an affinity for this type of weapon (+10 ACC)" + ". "; }
		}
		
		// SHIELD, DEFENSE AND UTILITY BONUSES
		if (shieldMod != 0) { 
			// Example: shieldMod 1 at lvl 2 gives "Increases the BLOCKING of shields by 20%. ";
			// Math.abs keeps the number positive while the sign goes into the verb.
			effects = effects + getIncreaseDecrease(shieldMod) + " the BLOCKING of shields by " + (int) Math.abs(0.1f * lvl * 100 * shieldMod) + "%. ";
		}
		if (shieldAccMod != 0) { 
			// The sign is flipped because a higher shieldAccMod lowers the penalty: 1 at lvl 2
			// reads as "Decreases the ACCURACY PENALTY when using a shield by 50%. "
			effects = effects + getIncreaseDecrease(-shieldAccMod) + " the ACCURACY PENALTY when using a shield by " + (int) Math.abs(-.25f * lvl * 100 * shieldAccMod) + "%. ";
		}
		if (magicDefenseMod != 0) { 
			effects = effects + getIncreaseDecrease(magicDefenseMod) + " MAGIK DEFENSE by " + (int) Math.abs(lvl*100*magicDefenseMod) + "%. ";
		}
		if (healBoostMod != 0) {
			effects = effects + getIncreaseDecrease(healBoostMod) + " the effectiveness of healing on yourself or others by " + (int) Math.abs(lvl*100*healBoostMod) + "%. ";	
		}
		if (muffled != 0) {
			// Neither scaled by lvl nor cast to int, so the float prints with a decimal: muffled
			// 0.25 gives "Decreases the noise made by 25.0%. "
			effects = effects + getIncreaseDecrease(-muffled) + " the noise made by " + Math.abs(muffled*100) + "%. ";
		}
		if (nightVision != 0) {
			// nightVision, lightPenalty and attackerDarkMod are shown without lvl; the first two
			// are negated so a positive value reads as a smaller penalty.
			effects = effects + getIncreaseDecrease(-nightVision) + " the accuracy penalty in the dark by " + (int)(nightVision*100) + "%. ";
		}
		if (lightPenalty != 0) {
			effects = effects + getIncreaseDecrease(-lightPenalty) + " the accuracy penalty in the light by " + (int)(lightPenalty*100) + "%. ";
		}
		
		if (attackerDarkMod != 0) {
			effects = effects + getIncreaseDecrease(attackerDarkMod) + " the darkness accuracy penalty of attackers by " + (int)(attackerDarkMod*100) + "%. ";
		}
		
		// Printed as the raw count with the word round, without lvl.
		if (extendSummons != 0) {  effects = effects + getIncreaseDecrease(extendSummons) + " the duration of summons by " + extendSummons + " round. ";    }
		// bash gets direction only, while pick-lock shows 20% per point; these two lines do not
		// scale by lvl.
		if (bashMod > 0) {  effects = effects + "Increased likelihood of a successful door/container BASH. ";    }
		else if (bashMod < 0) {  effects = effects + "Decreased likelihood of a successful door/container BASH. ";    }
		if (pickLockMod > 0) {  effects = effects + "+" + (pickLockMod*20) + "% increased likelihood of picking a lock ";   }
		else if (pickLockMod < 0) {  effects = effects + Math.abs(pickLockMod*20) + "% decreased likelihood of picking a lock ";    }

		// Exploration chances follow the usual pattern: injuryMod 0.1 at lvl 2 gives "Increases
		// chance of injury by 20%. "
		if (injuryMod != 0) { 
			effects = effects + getIncreaseDecrease(injuryMod) + " chance of injury by " + (int) Math.abs(100*injuryMod) + "%. ";
		}
		if (detectTrapMod != 0) { 
			effects = effects + getIncreaseDecrease(detectTrapMod) + " chance of detecting traps by " + (int) Math.abs(100*detectTrapMod) + "%. ";
		}
		if (disarmTrapMod != 0) { 
			effects = effects + getIncreaseDecrease(disarmTrapMod) + " chance of disarming traps by " + (int) Math.abs(100*disarmTrapMod) + "%. ";
		}

		// Thresholds on the raw value: 0.7 or more is strong, 0.5 or more is some, anything above
		// zero is a little, so 0.6 gives "Gives off some light. "; zero or negative adds nothing.
		if (lighting >= 0.7) { effects = effects + "Gives off strong light. "; }
		else if (lighting >= 0.5) { effects = effects + "Gives off some light. "; }
		else if (lighting > 0.0) { effects = effects + "Gives off a little light. "; }
		
		// Any nonzero lighting is logged each time the description is built.
		if (lighting != 0) { 
			Log.i(TAG, "lighting value=" + lighting); 
		}
		
		// COMBAT BONUSES

		effects = effects + chancePhrase(fireChance, lvl, "inflict FIRE DAMAGE");
		if (fireDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(fireDamageMod) + " FIRE DAMAGE by " + (int) Math.abs(fireDamageMod*lvl*100) + "%. ";
		}
		if (baseFireDmg != 0) { 
			effects = effects + "Does " + baseFireDmg + "-" + maxFireDmg + " FIRE DAMAGE. ";
		}
		effects = effects + chancePhrase(iceChance, lvl, "inflict ICE DAMAGE");
		if (iceDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(iceDamageMod) + " ICE DAMAGE by " + (int) Math.abs(iceDamageMod*lvl*100) + "%. ";
		}
		if (baseIceDmg != 0) { 
			effects = effects + "Does " + baseIceDmg + "-" + maxIceDmg + " ICE DAMAGE. ";
		}
		effects = effects + chancePhrase(shockChance, lvl, "inflict SHOCK DAMAGE");
		if (shockDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(shockDamageMod) + " SHOCK DAMAGE by " + (int) Math.abs(shockDamageMod*lvl*100) + "%. ";
		}
		if (baseShockDmg != 0) { 
			effects = effects + "Does " + baseShockDmg + "-" + maxShockDmg + " SHOCK DAMAGE. ";
		}
		effects = effects + chancePhrase(poisonChance, lvl, "inflict POISON");
		if (poisonStatusMod != 0) { 
			// Example: poisonStatusMod 1 at lvl 3 gives "Increases POISON duration on enemies by 3
			// turns. ", and getS drops the s when the product is exactly 1.
			effects = effects + getIncreaseDecrease(poisonStatusMod) + " POISON duration on enemies by " + (poisonStatusMod*lvl) + " turn" + getS(poisonStatusMod*lvl) + ". ";
		}
		if (basePoisonDmg != 0) { 
			effects = effects + "Does " + basePoisonDmg + "-" + maxPoisonDmg + " POISON damage per turn. ";
		}
		effects = effects + chancePhrase(bleedChance, lvl, "inflict BLEED");
		if (bleedStatusMod != 0) { 
			effects = effects + getIncreaseDecrease(bleedStatusMod) + " BLEED duration on enemies by " + (bleedStatusMod*lvl) + " turn" + getS(bleedStatusMod*lvl) + ". ";
		}
		if (baseBleedDmg != 0) { 
			effects = effects + "Does " + baseBleedDmg + "-" + maxBleedDmg + " BLEED damage per turn. ";
		}
		effects = effects + chancePhrase(slowChance, lvl, "inflict SLOW");
		if (slowStatusMod != 0) { 
			effects = effects + getIncreaseDecrease(slowStatusMod) + " SLOW duration on enemies by " + (slowStatusMod*lvl) + " turn" + getS(slowStatusMod*lvl) + ". ";
			// The rule sentence is appended only when condense is false, so the condensed view
			// keeps just the duration line.
			if (!condense) { effects = effects + "SLOWED targets have their INITIATIVE and MOVEMENT POINTS cut in half and DEF/MAGIK DEF lowered 25%. "; }  }
		effects = effects + chancePhrase(weakChance, lvl, "inflict WEAK");
		if (weakStatusMod != 0) { 
			effects = effects + getIncreaseDecrease(weakStatusMod) + " WEAK duration on enemies by " + (weakStatusMod*lvl) + " turn" + getS(weakStatusMod*lvl) + ".  ";
			if (!condense) { effects = effects + "WEAKENED targets have their MELEE DAMAGE and STAMINA REGENERATION cut in half. "; }  }
		effects = effects + chancePhrase(stunChance, lvl, "STUN target");
		if (stunStatusMod != 0) { 
			effects = effects + getIncreaseDecrease(stunStatusMod) + " STUN duration on enemies by " + (stunStatusMod*lvl) + " turn" + getS(stunStatusMod*lvl) + ".  ";
			if (!condense) { effects = effects + "STUNNED targets cannot act, including defending against attacks.  Armor still mitigates damage. "; }  }
		effects = effects + chancePhrase(blindChance, lvl, "BLIND target");
		if (blindStatusMod != 0) { 
			effects = effects + getIncreaseDecrease(blindStatusMod) + " BLIND duration on enemies by " + (blindStatusMod*lvl) + " turn" + getS(blindStatusMod*lvl) + ".  ";
			if (!condense) { effects = effects + "BLINDED targets have their ACCURACY and DEFENSE cut in half. "; }  }
		effects = effects + chancePhrase(panicChance, lvl, "PANIC target");
		if (panicStatusMod != 0) { 
			effects = effects + getIncreaseDecrease(panicStatusMod) + " PANIC duration on enemies by " + (panicStatusMod*lvl) + " turn" + getS(panicStatusMod*lvl) + ".  ";
			if (!condense) { effects = effects + "PANICKED targets will either run away or cower in place, and cannot defend. Armor still mitigates damage. "; }  }
		effects = effects + chancePhrase(sleepChance, lvl, "make target SLEEP");
		if (sleepStatusMod != 0) { 
			effects = effects + getIncreaseDecrease(sleepStatusMod) + " SLEEP duration on enemies by " + (sleepStatusMod*lvl) + " turn" + getS(sleepStatusMod*lvl) + ".  ";
			if (!condense) { effects = effects + "SLEEPING targets cannot act, including defending against attacks.  Armor still mitigates damage.  However, attacks will awaken them. "; }  }
		effects = effects + chancePhrase(confuseChance, lvl, "CONFUSE target");
		if (confuseStatusMod != 0) { 
			effects = effects + getIncreaseDecrease(confuseStatusMod) + " CONFUSE duration on enemies by " + (confuseStatusMod*lvl) + " turn" + getS(confuseStatusMod*lvl) + ".  ";
			if (!condense) { effects = effects + "CONFUSED targets will typically attack the nearest available target, regardless of affiliation. "; }  }
		effects = effects + chancePhrase(knockdownChance, lvl, "KNOCK-DOWN target");

		// MONSTER TYPE BONUSES
		if (monsterType != Monster.monsterTypes.NONE) {
			if (MTDefenseMod > 0) { effects = effects + "Increases DEFENSE against " + toTitleCase(monsterType.toString().replace("_", "/")) + "-type creatures by " + (int)(MTDefenseMod*lvl*100) + "%. "; } 
			else if (MTDefenseMod < 0) { effects = effects + "Decreases DEFENSE against " + toTitleCase(monsterType.toString().replace("_", "/")) + "-type creatures by " + Math.abs((int)(MTDefenseMod*lvl*100)) + "%. "; }
			if (MTAccuracyMod > 0) { effects = effects + "Boosts ACCURACY against " + toTitleCase(monsterType.toString().replace("_", "/")) + "-type creatures by " + (int)(MTAccuracyMod*lvl*100) + "%. "; } 
			else if (MTAccuracyMod < 0) { effects = effects + "Reduces ACCURACY against " + toTitleCase(monsterType.toString().replace("_", "/")) + "-type creatures by " + Math.abs((int)(MTAccuracyMod*lvl*100)) + "%. "; }
			if (MTDmgBonus > 0) { effects = effects + "Boosts DAMAGE against " + toTitleCase(monsterType.toString().replace("_", "/")) + "-type creatures by " + (int)(MTDmgBonus*lvl*100) + "%. "; } 
			else if (MTDmgBonus < 0) { effects = effects + "Beduces DAMAGE against " + toTitleCase(monsterType.toString().replace("_", "/")) + "-type creatures by " + Math.abs((int)(MTDmgBonus*lvl*100)) + "%. "; }
			// Added whenever monsterType is not NONE, matching the one-type-per-slot rule that
			// applySkillAttributes enforces.
			effects = effects + "Limited to a single monster type per character. ";	}
		
		// RESISTANCES - collect the distinct values, then list the resistances sharing each value
		String dets = "";

		// Each distinct nonzero value is stored once as its float string plus ';', so 0.25 is kept
		// as "0.25;" and a second 0.25 is skipped.
		if ((fireResistMod != 0) && (!dets.contains(fireResistMod + ";"))) { dets = dets + fireResistMod + ";"; }
		if ((iceResistMod != 0) && (!dets.contains(iceResistMod + ";"))) { dets = dets + iceResistMod + ";"; }
		if ((shockResistMod != 0) && (!dets.contains(shockResistMod + ";"))) { dets = dets + shockResistMod + ";"; }
		if ((poisonResistMod != 0) && (!dets.contains(poisonResistMod + ";"))) { dets = dets + poisonResistMod + ";"; }
		if ((bleedResistMod != 0) && (!dets.contains(bleedResistMod + ";"))) { dets = dets + bleedResistMod + ";"; }
		if ((slowResistMod != 0) && (!dets.contains(slowResistMod + ";"))) { dets = dets + slowResistMod + ";"; }
		if ((weakResistMod != 0) && (!dets.contains(weakResistMod + ";"))) { dets = dets + weakResistMod + ";"; }
		if ((stunResistMod != 0) && (!dets.contains(stunResistMod + ";"))) { dets = dets + stunResistMod + ";"; }
		if ((blindResistMod != 0) && (!dets.contains(blindResistMod + ";"))) { dets = dets + blindResistMod + ";"; }
		if ((panicResistMod != 0) && (!dets.contains(panicResistMod + ";"))) { dets = dets + panicResistMod + ";"; }
		if ((sleepResistMod != 0) && (!dets.contains(sleepResistMod + ";"))) { dets = dets + sleepResistMod + ";"; }
		if ((confuseResistMod != 0) && (!dets.contains(confuseResistMod + ";"))) { dets = dets + confuseResistMod + ";"; }
		if ((knockdownResistMod != 0) && (!dets.contains(knockdownResistMod + ";"))) { dets = dets + knockdownResistMod + ";"; }

		if (!dets.equals("")) {
			// The trailing ';' is cut before splitting, and dets is then reused to hold each
			// group's verb prefix, which is safe because the array already holds the values.
			String[] resObjs = dets.substring(0, ((dets.length()-1))).split(";");
			for (int j=0; j < resObjs.length; j++) {
				dets = getIncreaseDecrease(Float.valueOf(resObjs[j])) + " ";
				String resD = "";
				if (fireResistMod == Float.valueOf(resObjs[j])) { resD = resD + "FIRE;"; }
				if (iceResistMod == Float.valueOf(resObjs[j])) { resD = resD + "ICE;"; }
				if (shockResistMod == Float.valueOf(resObjs[j])) { resD = resD + "SHOCK;"; }
				if (poisonResistMod == Float.valueOf(resObjs[j])) { resD = resD + "POISON;"; }
				if (bleedResistMod == Float.valueOf(resObjs[j])) { resD = resD + "BLEED;"; }
				if (slowResistMod == Float.valueOf(resObjs[j])) { resD = resD + "SLOW;"; }
				if (weakResistMod == Float.valueOf(resObjs[j])) { resD = resD + "WEAK;"; }
				if (stunResistMod == Float.valueOf(resObjs[j])) { resD = resD + "STUN;"; }
				if (blindResistMod == Float.valueOf(resObjs[j])) { resD = resD + "BLIND;"; }
				if (panicResistMod == Float.valueOf(resObjs[j])) { resD = resD + "PANIC;"; }
				if (sleepResistMod == Float.valueOf(resObjs[j])) { resD = resD + "SLEEP;"; }
				if (confuseResistMod == Float.valueOf(resObjs[j])) { resD = resD + "CONFUSE;"; }
				if (knockdownResistMod == Float.valueOf(resObjs[j])) { resD = resD + "KNOCK-DOWN;"; }
				// Example: fire and ice at 0.25 and poison at 0.5, lvl 2, give "Increases FIRE and
				// ICE RESISTANCE by 50%. Increases POISON RESISTANCE by 100%. "; the float
				// comparison groups only exactly equal values.
				if (!resD.equals("")) {   effects = effects + dets + getFormattedCombinedString(resD, "and") + " RESISTANCE by " + (int)(Float.valueOf(resObjs[j])*lvl*100) + "%. ";   }
			}
		}
		// General resistance is reported on its own, outside the grouped list, with the magnitude
		// made positive by Math.abs.
		if (generalResistMod != 0) { 
			effects = effects + getIncreaseDecrease(generalResistMod) + " RESISTANCE TO EVERYTHING by " + (int)Math.abs(generalResistMod*lvl*100) + "%. ";   
		}   

		if (jinxRate > 0) { 
			effects = effects + " Increased liklihood of an automatic miss when attacking. ";   }
		// Vital lines use mod*lvl*100 truncated to int: healthMod 0.1 at lvl 3 reads as 30%.
		if (healthMod != 0) { 
			effects = effects + getIncreaseDecrease(healthMod) + " HEALTH by " + (int)Math.abs(healthMod*lvl*100) + "%. ";   
		}
		if (staminaMod != 0) { 
			effects = effects + getIncreaseDecrease(staminaMod) + " STAMINA by " + (int)Math.abs(staminaMod*lvl*100) + "%. ";   
		}
		if (healthLimit != 0) { 
			effects = effects + getIncreaseDecrease(healthLimit) + " recovering to MAXIMUM HEALTH by " + (int)Math.abs(healthLimit*lvl*100) + "%. ";   
		}
		if (staminaLimit != 0) { 
			effects = effects + getIncreaseDecrease(staminaLimit) + " recovering to MAXIMUM STAMINA by " + (int)Math.abs(staminaLimit*lvl*100) + "%. ";   
		}
		if (staminaRegenMod != 0) { 
			effects = effects + getIncreaseDecrease(staminaRegenMod) + " STAMINA REGENERATION by " + (int)Math.abs(staminaRegenMod*lvl*100) + "%. ";   
		}
		if (defenseMod != 0) { 
			effects = effects + getIncreaseDecrease(defenseMod) + " MELEE DEFENSE by " + (int)Math.abs(defenseMod*lvl*100) + "%. ";   
		}
		if (carryWeightMod != 0) { 
			effects = effects + getIncreaseDecrease(carryWeightMod) + " CARRY WEIGHT by " + (int)Math.abs(carryWeightMod*lvl*100) + "%. ";   
		}

		if (moraleMod > 0) {
			// Positive and negative morale mods get opposite sentences; 0.05 at lvl 2 ends with
			// "by 10%. ".
			effects = effects + "Decreases the effect of negative morale factors and chance for a negative affliction; increases effect of positive ones by " + (int)Math.abs(moraleMod*lvl*100)  + "%. ";   
		}
		if (moraleMod < 0) {
			effects = effects + "Increases the effect of negative morale factors and chance for a negative affliction; decreases effect of positive ones by " + (int)Math.abs(moraleMod*lvl*100)  + "%. ";   
		}

		if (autoWake) {
			effects = effects + "Wake immediately if ambushed while camping. ";   }
		if (autoRevive) {
			// This sentence has no trailing space, so the next sentence is appended directly after
			// its period.
			effects = effects + "If HEALTH is zero and character receives a fatal hit, gives a second chance and prevents dying. Does not restore any HEALTH. Can be used once per expedition."; }
		if (accuracyMod != 0) { 
			effects = effects + getIncreaseDecrease(accuracyMod) + " MELEE/RANGED ACCURACY by " + (int)Math.abs(accuracyMod*lvl*100) + "%. ";   
		}
		if (damageMod != 0) { 
			effects = effects + getIncreaseDecrease(damageMod) + " MELEE/RANGED DAMAGE by " + (int)Math.abs(damageMod*lvl*100) + "%. ";   
		}
		if (rawDamagePreventMod != 0) { 
			effects = effects + getIncreaseDecrease(-rawDamagePreventMod) + " RAW DAMAGE received by " + (int)Math.abs(rawDamagePreventMod*lvl*100) + "%. ";   
		}
		if (criticalMod != 0) { 
			effects = effects + getIncreaseDecrease(criticalMod) + " CRITICAL HIT chance by " + (int)Math.abs(criticalMod*lvl*100) + "%. ";   
		}

		// The SP figures assume 2 SP per defend and 4/2 SP per melee/ranged attack and use the raw
		// mod without lvl, while the percentage uses lvl. With attackStaminaMod 0.25 the attack
		// line goes from 4/2 to 3/1.5 before library rounding; extraDefendStaminaMod 0.25 takes
		// defend from 2 to 1.5.
		float fixedAmount = 2;
		if (extraDefendStaminaMod != 0) { 
			effects = effects + getIncreaseDecrease(-extraDefendStaminaMod) + " the STAMINA used while DEFENDING by " + (int)Math.abs(extraDefendStaminaMod*lvl*100) + "% (from " + ScreenManager.getInstance().getLibrary().round(fixedAmount,1) + " SP to " +  ScreenManager.getInstance().getLibrary().round(fixedAmount*(1-extraDefendStaminaMod),1) + " SP). ";   
		}
		if (attackStaminaMod != 0) { 
			effects = effects + getIncreaseDecrease(-attackStaminaMod) + " the STAMINA used while attacking by " + (int)Math.abs(attackStaminaMod*lvl*100) + "% (from " + ScreenManager.getInstance().getLibrary().round(fixedAmount*2,1) + "/" + ScreenManager.getInstance().getLibrary().round(fixedAmount,1) + " SP to " +  ScreenManager.getInstance().getLibrary().round(fixedAmount*2*(1-attackStaminaMod),1) + "/" + ScreenManager.getInstance().getLibrary().round((fixedAmount*2*(1-attackStaminaMod)*.5f),1) + " SP for melee/ranged). ";      
		}	
		if (walkStaminaMod != 0) { 
			effects = effects + getIncreaseDecrease(-walkStaminaMod) + " the stamina used while walking (either in combat or non-combat) by " + (int)Math.abs(walkStaminaMod*lvl*100) + "%. ";      
		}	
		if (walkBeyondLimitStaminaMod != 0) { 
			effects = effects + getIncreaseDecrease(-walkBeyondLimitStaminaMod) + " the STAMINA used when walking farther distances (the 'red' zone) by " + (int)Math.abs(walkBeyondLimitStaminaMod*lvl*100) + "%. ";   
		}
		if (defendNoAttackStaminaMod != 0) { 
			// Unlike the neighbouring stamina lines the value is not negated, since a higher mod
			// means more regeneration.
			effects = effects + getIncreaseDecrease(defendNoAttackStaminaMod) + " STAMINA REGENERATION when DEFENDING and not attacked by " + (int)Math.abs(defendNoAttackStaminaMod*lvl*100) + "%. ";   
		}
		if (abilityStaminaMod != 0) { 
			effects = effects + getIncreaseDecrease(-abilityStaminaMod) + " the stamina used for abilities by " + (int)Math.abs(abilityStaminaMod*lvl*100) + "%. ";   
		}
		if (initiativeMod != 0) { 
			effects = effects + getIncreaseDecrease(initiativeMod) + " INITIATIVE by " + (int)Math.abs(initiativeMod*lvl*100) + "%. ";   
		}
		if (movePtsMod != 0) { 
			// Whole points, so no percent sign: movePtsMod 1 at lvl 2 gives "Increases MOVEMENT
			// POINTS by 2. "
			effects = effects + getIncreaseDecrease(movePtsMod) + " MOVEMENT POINTS by " + Math.abs(movePtsMod*lvl) + ". ";   
		}
		if (diseaseResistMod != 0) { 
			effects = effects + getIncreaseDecrease(diseaseResistMod) + " natural DISEASE RESISTANCE by " + (int)Math.abs(diseaseResistMod*lvl*100) + "%. ";   
		}
		if (charmResistMod != 0) { 
			effects = effects + getIncreaseDecrease(charmResistMod) + " natural CHARM RESISTANCE by " + (int)Math.abs(charmResistMod*lvl*100) + "%. ";   
		}

		// Only presence matters; the rate's size is not shown.
		if (deathRate != 0) { effects = effects + "Can lead to death if left untreated. "; }

		// STATS
		if (strengthMod != 0) { effects = effects + getIncreaseDecrease(strengthMod) + " STRENGTH by " + (strengthMod*lvl) + ". "; }
		if (constitutionMod != 0) { effects = effects + getIncreaseDecrease(constitutionMod) + " CONSTITUTION by " + (constitutionMod*lvl) + ". "; }
		if (intelligenceMod != 0) { effects = effects + getIncreaseDecrease(intelligenceMod) + " INTELLIGENCE by " + (intelligenceMod*lvl) + ". "; }
		if (dexterityMod != 0) { effects = effects + getIncreaseDecrease(dexterityMod) + " DEXTERITY by " + (dexterityMod*lvl) + ". "; }
		if (charismaMod != 0) { effects = effects + getIncreaseDecrease(charismaMod) + " CHARISMA by " + (charismaMod*lvl) + ". "; }
		if (fortitudeMod != 0) { effects = effects + getIncreaseDecrease(fortitudeMod) + " FORTITUDE by " + (fortitudeMod*lvl) + ". "; }
		if (charismaCheckMod != 0) { effects = effects + getIncreaseDecrease(charismaCheckMod) + " CHARISMA CHECKS by " + (charismaCheckMod*lvl) + ". "; }

		// SPELL BONUSES
		if (spellAccuracyMod != 0) { 
			effects = effects + getIncreaseDecrease(spellAccuracyMod) + " MAGIK ABILITY ACCURACY (inlcuding status effects chance) by " + (int)Math.abs(spellAccuracyMod*lvl*100) + "%. ";		
		}
		// Ranges and areas are whole units times lvl: spellRangeMod 1 at lvl 3 reads "by 3".
		if (spellRangeMod != 0) {
			effects = effects + getIncreaseDecrease(spellRangeMod) + " MAGIK ABILITY RANGE by " + Math.abs(spellRangeMod*lvl) + " (only for ranged MAGIK ABILITIES). ";	
		}
		if (spellAOEMod != 0) {
			effects = effects + getIncreaseDecrease(spellAOEMod) + " MAGIK ABILITY AREA OF EFFECT by " + Math.abs(spellAOEMod*lvl) + " (only for those that spread). ";	
		}
		if (spellDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(spellDamageMod) + " MAGIK ABILITY DAMAGE by " + (int)Math.abs(spellDamageMod*lvl*100) + "%. ";   
		}
		if (spellAOEControl != false) {
			effects = effects + "Can control the size of area-of-effect targeting circles, shrinking or expanding them to maximum as desired. ";	
		}
		
		// HOLY ABILITY BONUSES
		if (holyAccuracyMod != 0) { 
			effects = effects + getIncreaseDecrease(holyAccuracyMod) + " HOLY ABILITY ACCURACY (inlcuding status effects chance) by " + (int)Math.abs(holyAccuracyMod*lvl*100) + "%. ";		
		}
		if (holyRangeMod != 0) {
			effects = effects + getIncreaseDecrease(holyRangeMod) + " HOLY ABILITY RANGE by " + Math.abs(holyRangeMod*lvl) + " (only for ranged HOLY ABILITIES). ";	
		}
		if (holyAOEMod != 0) {
			effects = effects + getIncreaseDecrease(holyAOEMod) + " HOLY ABILITY AREA OF EFFECT by " + Math.abs(holyAOEMod*lvl) + " (only for those that spread). ";	
		}
		if (holyDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(holyDamageMod) + " HOLY ABILITY DAMAGE by " + (int)Math.abs(holyDamageMod*lvl*100) + "%. ";   
		}

		// FLASK BONUSES
		if (flaskAccuracyMod != 0) { 
			effects = effects + getIncreaseDecrease(flaskAccuracyMod) + " FLASK ABILITY ACCURACY (inlcuding status effects chance) by " + (int)Math.abs(flaskAccuracyMod*lvl*100) + "%. ";		
		}
		if (flaskRangeMod != 0) {
			effects = effects + getIncreaseDecrease(flaskRangeMod) + " FLASK ABILITY RANGE by " + Math.abs(flaskRangeMod*lvl) + " (only for ranged FLASK ABILITIES). ";	
		}
		if (flaskAOEMod != 0) {
			effects = effects + getIncreaseDecrease(flaskAOEMod) + " FLASK ABILITY AREA OF EFFECT by " + Math.abs(flaskAOEMod*lvl) + " (only for those that spread). ";	
		}
		if (flaskDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(flaskDamageMod) + " FLASK ABILITY DAMAGE by " + (int)Math.abs(flaskDamageMod*lvl*100) + "%. ";   
		}
		
		// PSYCHIC BONUSES
		if (psychicAccuracyMod != 0) { 
			effects = effects + getIncreaseDecrease(psychicAccuracyMod) + " PSYCHIC ABILITY ACCURACY by (inlcuding status effects chance) " + (int)Math.abs(psychicAccuracyMod*lvl*100) + "%. ";		
		}
		if (psychicRangeMod != 0) {
			effects = effects + getIncreaseDecrease(psychicRangeMod) + " PSYCHIC ABILITY RANGE by " + Math.abs(psychicRangeMod*lvl) + " (only for ranged PSYCHIC ABILITIES). ";	
		}
		if (psychicAOEMod != 0) {
			effects = effects + getIncreaseDecrease(psychicAOEMod) + " PSYCHIC ABILITY AREA OF EFFECT by " + Math.abs(psychicAOEMod*lvl) + " (only for those that spread). ";	
		}
		if (psychicDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(psychicDamageMod) + " PSYCHIC ABILITY DAMAGE by " + (int)Math.abs(psychicDamageMod*lvl*100) + "%. ";   
		}
		
		// RANGED ATTACK BONUSES
		if (rangedAccuracyMod != 0) { 
			effects = effects + getIncreaseDecrease(rangedAccuracyMod) + " RANGED WEAPON ACCURACY by " + (int)Math.abs(rangedAccuracyMod*lvl*100) + "%. ";   
		}
		if (rangeMod != 0) { 
			effects = effects + getIncreaseDecrease(rangeMod) + " RANGED WEAPON RANGE by " + Math.abs(rangeMod*lvl) + ". ";   
		}
		if (rangedDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(rangedDamageMod) + " RANGED WEAPON DAMAGE by " + (int)Math.abs(rangedDamageMod*lvl*100) + "%. ";   
		}

		// DUALING ATTACK BONUSES
		if (dualAccuracyMod != 0) { 
			effects = effects + getIncreaseDecrease(dualAccuracyMod) + " DUAL-WIELDING ACCURACY by " + (int)Math.abs(dualAccuracyMod*lvl*100) + "%. ";   
		}
		if (dualBlockingMod != 0) { 
			effects = effects + getIncreaseDecrease(dualBlockingMod) + " DUAL-WIELDING BLOCKING by " + (int)Math.abs(dualBlockingMod*lvl*100) + "%. ";   
		}
		if (dualDamageMod != 0) { 
			effects = effects + getIncreaseDecrease(dualDamageMod) + " DUAL-WIELDING DAMAGE by " + (int)Math.abs(dualDamageMod*lvl*100) + "%. ";   
		}
		
		// ARMOR STAMINA BONUSES
		
		// calc stamina bonuses
		String armors = "";
		boolean negAmount = false;
		// The summed stamina mods across all armor types set both size and sign. Example: leather
		// 0.1 and chain 0.1 at lvl 1 give 20 and the list "leather or chain".
		int lvlPosMod = (int)((anyArmorStaminaMod + clothPaddedArmorStaminaMod + leatherArmorStaminaMod + hardenedArmorStaminaMod + bandedArmorStaminaMod + chainArmorStaminaMod + scaleArmorStaminaMod + plateArmorStaminaMod)*100*lvl);
		if (lvlPosMod < 0) { negAmount = true; }
		if (anyArmorStaminaMod != 0) { armors = armors + "any;"; }
		if (clothPaddedArmorStaminaMod != 0) { armors = armors + "cloth/padded;"; }
		if (leatherArmorStaminaMod != 0) { armors = armors + "leather;"; }
		if (hardenedArmorStaminaMod != 0) { armors = armors + "hardened;"; }
		if (bandedArmorStaminaMod != 0) { armors = armors + "banded;"; }
		if (chainArmorStaminaMod != 0) { armors = armors + "chain;"; }
		if (scaleArmorStaminaMod != 0) { armors = armors + "scale;"; }
		if (plateArmorStaminaMod != 0) { armors = armors + "plate;"; }
		if (!armors.equals("")) {
			// The verb is inverted for stamina: a positive sum reads as "Decreases carry weight
			// and degradation rate", a negative one as "Increases".
			if (negAmount) { effects = effects + "Increases "; } else { effects = effects + "Decreases "; }
			effects = effects + "carry weight and degradation rate of " + getFormattedCombinedString(armors, "or");
			effects = effects + " armor by " + Math.abs(lvlPosMod) + "%. ";
		}
		
		// calc damage reduction
		armors = "";
		negAmount = false;
		// Damage reduction keeps the plain sign, so a positive sum reads as Increases.
		lvlPosMod = (int)((anyArmorDmgRed + clothPaddedArmorDmgRed + leatherArmorDmgRed + hardenedArmorDmgRed + bandedArmorDmgRed + chainArmorDmgRed + scaleArmorDmgRed + plateArmorDmgRed)*100*lvl);
		if (lvlPosMod < 0) { negAmount = true; }
		if (anyArmorDmgRed != 0) { armors = armors + "any;"; }
		if (clothPaddedArmorDmgRed != 0) { armors = armors + "cloth/padded;"; }
		if (leatherArmorDmgRed != 0) { armors = armors + "leather;"; }
		if (hardenedArmorDmgRed != 0) { armors = armors + "hardened;"; }
		if (bandedArmorDmgRed != 0) { armors = armors + "banded;"; }
		if (chainArmorDmgRed != 0) { armors = armors + "chain;"; }
		if (scaleArmorDmgRed != 0) { armors = armors + "scale;"; }
		if (plateArmorDmgRed != 0) { armors = armors + "plate;"; }
		if (!armors.equals("")) {
			if (negAmount) { effects = effects + "Decreases "; } else { effects = effects + "Increases "; }
			effects = effects + "DAMAGE REDUCTION of " + getFormattedCombinedString(armors, "or");
			effects = effects + " armor by " + Math.abs(lvlPosMod) + "%. ";
		}

		// Building codes without a listed activity fall back to "do activities".
		if (prevents) {
			effects = effects + "Cannot ";
			if (building.equals("D")) {	effects =  effects + "drink at tavern"; }
			else if (building.equals("G")) { effects =  effects + "gamble at the inn"; }
			else if (building.equals("B")) { effects =  effects + "read at bookstore"; }
			else if (building.equals("R")) { effects =  effects + "practice at armory"; }
			else if (building.equals("H")) { effects =  effects + "hunt in woods"; }
			else if (building.equals("P")) { effects =  effects + "pray at abbey"; }
			else if (building.equals("L")) { effects =  effects + "participate in carnal activities at the Inn"; }
			else if (building.equals("M")) { effects =  effects + "meditate at the monastery"; }
			else if (building.equals("S")) { effects =  effects + "perform rituals at The Stones"; } 
			else { effects =  effects + "do activities"; }
			effects =  effects + " while afflicted. ";		}

		// X plus bad marks a permanent affliction, independent of prevents.
		if ((building.equals("X")) && bad) { effects = effects + "This is a permanent negative affliction. "; }

		// Only the letter matching academy names a class; letters for other classes add nothing.
		if (!autoForClass.equals("")) {
			effects = effects + "You have this ";
			if (bad) { effects = effects + "negative affliction"; } else { effects = effects + "skill"; }
			effects = effects + " by default as a ";
			if (autoForClass.contains("F") && (academy == CharacterStats.classTypes.FIGHTER)) { effects = effects + "FIGHTER"; }
			if (autoForClass.contains("P") && (academy == CharacterStats.classTypes.PALADIN)) { effects = effects + "PALADIN"; }
			if (autoForClass.contains("R") && (academy == CharacterStats.classTypes.RANGER)) { effects = effects + "RANGER"; }
			if (autoForClass.contains("T") && (academy == CharacterStats.classTypes.ROGUE)) { effects = effects + "ROGUE"; }
			if (autoForClass.contains("C") && (academy == CharacterStats.classTypes.CLERIC)) { effects = effects + "CLERIC"; }
			if (autoForClass.contains("M") && (academy == CharacterStats.classTypes.MAGE)) { effects = effects + "MAGE"; }
			if (autoForClass.contains("D") && (academy == CharacterStats.classTypes.DRUID)) { effects = effects + "DRUID"; }
			if (autoForClass.contains("A") && (academy == CharacterStats.classTypes.ALCHEMIST)) { effects = effects + "ALCHEMIST"; }
			effects = effects + ". ";		}

		return effects;
	}

	
	/**
	 * A bad, non-preventing entry with building E or L. Since building holds one code and the
	 * letters differ, at most one of isDisease, isCurse and isInjury can be true.
	 */
	public Boolean isDisease() {
		if (!(building.equals("E") || building.equals("L")) || !bad || prevents) {	return false; }
		return true;
	}

	/**
	 * A bad, non-preventing entry with building T; sorter ranks these first.
	 */
	public Boolean isCurse() {
		if (!building.equals("T") || !bad || prevents) { return false; }
		return true;
	}

	/**
	 * A bad, non-preventing entry with building K or R; R with prevents set instead forbids armory
	 * practice.
	 */
	public Boolean isInjury() {
		if (!(building.equals("K") || building.equals("R")) || !bad || prevents) {	return false; }
		return true;
	}

	/**
	 * Returns an empty string for a zero mod so callers can append it unconditionally. Example:
	 * 0.1 at lvl 3 gives "+30% chance to inflict FIRE DAMAGE. "; a negative mod gets "-" from
	 * getSign and the magnitude from Math.abs.
	 */
	public String chancePhrase(float mod, float lvl, String mystring) {
		String deets = "";
		if (mod != 0) {
			deets = getSign(mod) + (int) Math.abs(mod * lvl * 100) + "%";
			deets = deets + " chance to " + mystring + ". ";
		}
		return deets;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public String getSkillIconString(CharacterRenderer n2, int lvl, int statusTurns) {
		String deets = "";
		// Per-level weapon rates: at lvl 2 lvlMod is 0.1 and lvlMod2 is 0.2, so a weapon mod of 1
		// shows +10 accuracy and +20% damage.
		float lvlMod = 0.05f * lvl;
		float lvlMod2 = 0.1f * lvl;
		
		if (!autoForClass.equals("")) {
			String myAcademy = "";
			// A null renderer leaves the designator empty, so no class letter can match.
			if (n2 != null) { myAcademy = n2.stats.getClassDesignator(); }
			if (autoForClass.contains("F") && (myAcademy.equals("F"))) { deets = deets + "[class_fighter_icon] "; }
			if (autoForClass.contains("P") && (myAcademy.equals("P"))) { deets = deets + "[class_paladin_icon] "; }
			if (autoForClass.contains("R") && (myAcademy.equals("R"))) { deets = deets + "[class_ranger_icon] "; }
			if (autoForClass.contains("T") && (myAcademy.equals("T"))) { deets = deets + "[class_rogue_icon] "; }
			if (autoForClass.contains("C") && (myAcademy.equals("C"))) { deets = deets + "[class_cleric_icon] "; }
			if (autoForClass.contains("M") && (myAcademy.equals("M"))) { deets = deets + "[class_mage_icon] "; }
			if (autoForClass.contains("D") && (myAcademy.equals("D"))) { deets = deets + "[class_druid_icon] "; }
			if (autoForClass.contains("A") && (myAcademy.equals("A"))) { deets = deets + "[class_alchemist_icon] "; }
		}

		if (name.equals("Devout"))  { deets = deets + "[devout_icon]"; }

		if (isDisease()) { deets = deets + "[disease_icon]"; }
		if (!building.equals("")) {
			// Both the building icon and the remove overlay go inside one bracket, separated by
			// ';'.
			if (!prevents) { deets = deets + "[" + ScreenManager.getInstance().getLibrary().getBuildingIcon(building) + "]"; }
			else { deets = deets + "[" + ScreenManager.getInstance().getLibrary().getBuildingIcon(building) + ";remove_icon]"; }
		}

		deets = deets + addPercentSkill((accuracyMod*lvl), "accuracy_icon", false);
		deets = deets + addPercentSkill((damageMod*lvl), "damage_icon", false);
		deets = deets + addIntegerSkill((strengthMod*lvl), "str_icon");
		deets = deets + addIntegerSkill((intelligenceMod*lvl), "int_icon");
		deets = deets + addIntegerSkill((constitutionMod*lvl), "con_icon");
		deets = deets + addIntegerSkill((dexterityMod*lvl), "dex_icon");
		deets = deets + addIntegerSkill((charismaMod*lvl), "chr_icon");
		deets = deets + addIntegerSkill((fortitudeMod*lvl), "for_icon");
		deets = deets + addIntegerSkill((charismaCheckMod*lvl), "charisma_check_icon");

		// only the first weapon type with a mod is shown
		if (oneHandedSwordMod != 0) {
			deets = deets + addWeaponSkill((oneHandedSwordMod*lvlMod), (oneHandedSwordMod*lvlMod2), "");		}		
		else if (oneHandedAxeMod != 0) {
			deets = deets + addWeaponSkill((oneHandedAxeMod*lvlMod), (oneHandedAxeMod*lvlMod2), "");		}		
		else if (oneHandedHammerMod != 0) {
			deets = deets + addWeaponSkill((oneHandedHammerMod*lvlMod), (oneHandedHammerMod*lvlMod2), "");		}		
		else if (twoHandedSwordMod != 0) {
			 deets = deets + addWeaponSkill((twoHandedSwordMod*lvlMod), (twoHandedSwordMod*lvlMod2), "");		}		
		else if (twoHandedAxeMod != 0) {
			deets = deets + addWeaponSkill((twoHandedAxeMod*lvlMod), (twoHandedAxeMod*lvlMod2), "");		}		
		else if (twoHandedHammerMod != 0) {
			deets = deets + addWeaponSkill((twoHandedHammerMod*lvlMod), (twoHandedHammerMod*lvlMod2), "");		}		
		else if (maceMod != 0) {
			deets = deets + addWeaponSkill((maceMod*lvlMod), (maceMod*lvlMod2), "");		}		
		else if (twoHandedMaceMod != 0) {
			deets = deets + addWeaponSkill((twoHandedMaceMod*lvlMod), (twoHandedMaceMod*lvlMod2), "");		}		
		else if (clubMod != 0) {
			deets = deets + addWeaponSkill((clubMod*lvlMod), (clubMod*lvlMod2), "");		}		
		else if (daggerMod != 0) {
			deets = deets + addWeaponSkill((daggerMod*lvlMod), (daggerMod*lvlMod2), "");		}	
		else if (polearmMod != 0) {
			deets = deets + addWeaponSkill((polearmMod*lvlMod), (polearmMod*lvlMod2), "");		}		
		else if (spearMod != 0) {
			deets = deets + addWeaponSkill((spearMod*lvlMod), (spearMod*lvlMod2), "");		}	
		else if (staffMod != 0) {
			deets = deets + addWeaponSkill((staffMod*lvlMod), (staffMod*lvlMod2), "");		}		
		else if (wandMod != 0) {
			deets = deets + addWeaponSkill((wandMod*lvlMod), (wandMod*lvlMod2), "");		}		
		else if (bowMod != 0) {
			deets = deets + addWeaponSkill((bowMod*lvlMod), (bowMod*lvlMod2), "");		}		
		else if (crossbowMod != 0) {
			deets = deets + addWeaponSkill((crossbowMod*lvlMod), (crossbowMod*lvlMod2), "");		}		
		else if (slingshotMod != 0) {
			deets = deets + addWeaponSkill((slingshotMod*lvlMod), (slingshotMod*lvlMod2), "");		}
				
		// shieldAccMod is multiplied by -0.25, so a positive mod shows as a negative percentage: 1
		// at lvl 2 gives -50%, and reverse makes that negative value the unflagged one.
		deets = deets + addPercentSkill((shieldMod*0.1f*lvl), "shield_blocking_icon", false);
		deets = deets + addPercentSkill((shieldAccMod*-0.25f*lvl), "shield_accuracy_penalty_icon", true);

		// Fire, ice and shock pair a chance with a damage mod and no duration; the status effects
		// below pair a chance with a duration and no damage.
		deets = deets + addSkillString(fireChance*lvl, fireDamageMod*lvl, 0, "fire_icon", statusTurns);
		deets = deets + addSkillString(iceChance*lvl, iceDamageMod*lvl, 0, "ice_icon", statusTurns);
		deets = deets + addSkillString(shockChance*lvl, shockDamageMod*lvl, 0, "shock_icon", statusTurns);
		deets = deets + addSkillString(poisonChance*lvl, 0, poisonStatusMod*lvl, "poison_icon", statusTurns);
		deets = deets + addSkillString(bleedChance*lvl, 0, bleedStatusMod*lvl, "bleed_icon", statusTurns);
		deets = deets + addSkillString(slowChance*lvl, 0, slowStatusMod*lvl, "slow_icon", statusTurns);
		deets = deets + addSkillString(weakChance*lvl, 0, weakStatusMod*lvl, "weak_icon", statusTurns);
		deets = deets + addSkillString(stunChance*lvl, 0, stunStatusMod*lvl, "stun_icon", statusTurns);
		deets = deets + addSkillString(blindChance*lvl, 0, blindStatusMod*lvl, "blind_icon", statusTurns);
		deets = deets + addSkillString(panicChance*lvl, 0, panicStatusMod*lvl, "panic_icon", statusTurns);
		deets = deets + addSkillString(sleepChance*lvl, 0, sleepStatusMod*lvl, "sleep_icon", statusTurns);
		deets = deets + addSkillString(confuseChance*lvl, 0, confuseStatusMod*lvl, "confuse_icon", statusTurns);
		deets = deets + addSkillString(knockdownChance*lvl, 0, 0, "down_icon", statusTurns);

		deets = deets + addPercentSkill((healthMod*lvl), "health_icon", false);
		deets = deets + addPercentSkill((staminaMod*lvl), "stamina_icon", false);
		deets = deets + addPercentSkill((staminaRegenMod*lvl), "stamina_regen_icon", false);
		deets = deets + addIntegerSkill((movePtsMod*lvl), "movepts_icon");
		deets = deets + addPercentSkill((initiativeMod*lvl), "initiative_icon", false);
		deets = deets + addPercentSkill((defenseMod*lvl), "defense_icon", false);
		deets = deets + addPercentSkill((magicDefenseMod*lvl), "magic_defense_icon", false);
		deets = deets + addPercentSkill((carryWeightMod*lvl), "weight_ok_icon", false);
		deets = deets + addPercentSkill((moraleMod*lvl), "morale7", false);
		deets = deets + addPercentSkill((criticalMod*lvl), "critical_icon", false);
		deets = deets + addPercentSkill((rawDamagePreventMod*lvl), "raw_damage_icon", false);
		deets = deets + addPercentSkill((healthLimit*lvl), "health_icon", false);
		
		deets = deets + addPercentSkill((attackStaminaMod*lvl), "attack_stamina_icon", true);
		deets = deets + addPercentSkill((defendNoAttackStaminaMod*lvl), "defend_stamina_regen_icon", true);
		deets = deets + addPercentSkill((-extraDefendStaminaMod*lvl), "defend_stamina_icon", true);
		deets = deets + addPercentSkill((abilityStaminaMod*lvl), "ability_stamina_icon", true);
		// The walk icon shows walkStaminaMod, and walkBeyondLimitStaminaMod only when
		// walkStaminaMod is zero.
		float wmod = walkStaminaMod;
		if (walkStaminaMod == 0) { wmod = walkBeyondLimitStaminaMod; }
		deets = deets + addPercentSkill((wmod*lvl), "walk_stamina_icon", true);

		deets = deets + addPercentSkill((healBoostMod*lvl), "cure", false);
		if (autoWake) {  deets = deets + "[autowake]"; }
		if (autoRevive) {  deets = deets + "[revive_icon]"; }
		if (pickLocks) {  deets = deets + "[unlock_icon]"; }
		if (bashMod > 0) {  deets = deets + "[smash_small_icon]+"; }
		else if (bashMod < 0) {  deets = deets + "[smash_small_icon]-"; }
		// pickLockMod shows 20% per point; the negative branch needs no sign because the product
		// already carries one.
		if (pickLockMod > 0) {  deets = deets + "[unlock_icon]+" + (pickLockMod*20); }
		else if (pickLockMod < 0) {  deets = deets + "[unlock_icon]" + (pickLockMod*20); }

		deets = deets + addPercentSkill((-muffled*lvl), "noise_icon", false);
		deets = deets + addPercentSkill((-nightVision*lvl), "dark_icon", true);
		deets = deets + addPercentSkill((-lightPenalty*lvl), "torch_icon", true);
		deets = deets + addPercentSkill((attackerDarkMod*lvl), "dark_icon;damage_icon", false);
		deets = deets + addIntegerSkill((extendSummons*lvl), "beast_icon;plus_icon");
		deets = deets + addPercentSkill((injuryMod*lvl), "injury", true);
		deets = deets + addPercentSkill((detectTrapMod*lvl), "detect_trap_icon", false);
		deets = deets + addPercentSkill((disarmTrapMod*lvl), "disarm_trap_icon", false);

		// Thresholds on the raw value: 0.6 gives "[torch_icon]++" and 0.3 a bare torch.
		if (lighting > 0.75) {  deets = deets + "[torch_icon]+++"; }
		else if (lighting > 0.5) {  deets = deets + "[torch_icon]++"; }
		else if (lighting > 0.35) {  deets = deets + "[torch_icon]+"; }
		else if (lighting > 0.2) {  deets = deets + "[torch_icon]"; }
		else if (lighting > 0) {  deets = deets + "[torch_icon]-"; }

		deets = deets + addIntegerSkill((spellRangeMod*lvl), "magik_range_icon");
		deets = deets + addIntegerSkill((spellAOEMod*lvl), "magik_area_icon");
		deets = deets + addPercentSkill((spellAccuracyMod*lvl), "magik_accuracy_icon", false);
		deets = deets + addPercentSkill((spellDamageMod*lvl), "magik_damage_icon", false);
		if (spellAOEControl != false) {
			deets = deets + "[aoe_size_icon]";	
		}
		deets = deets + addIntegerSkill((holyRangeMod*lvl), "holy_range_icon");
		deets = deets + addIntegerSkill((holyAOEMod*lvl), "holy_area_icon");
		deets = deets + addPercentSkill((holyAccuracyMod*lvl), "holy_accuracy_icon", false);
		deets = deets + addPercentSkill((holyDamageMod*lvl), "holy_damage_icon", false);

		deets = deets + addIntegerSkill((flaskRangeMod*lvl), "flask_range_icon");
		deets = deets + addIntegerSkill((flaskAOEMod*lvl), "flask_area_icon");
		deets = deets + addPercentSkill((flaskAccuracyMod*lvl), "flask_accuracy_icon", false);
		deets = deets + addPercentSkill((flaskDamageMod*lvl), "flask_damage_icon", false);
		
		deets = deets + addIntegerSkill((psychicRangeMod*lvl), "psychic_range_icon");
		deets = deets + addIntegerSkill((psychicAOEMod*lvl), "psychic_area_icon");
		deets = deets + addPercentSkill((psychicAccuracyMod*lvl), "psychic_accuracy_icon", false);
		deets = deets + addPercentSkill((psychicDamageMod*lvl), "psychic_damage_icon", false);
		
		deets = deets + addIntegerSkill((rangeMod*lvl), "ranged_range_icon");
		deets = deets + addPercentSkill((rangedAccuracyMod*lvl), "ranged_accuracy_icon", false);
		deets = deets + addPercentSkill((rangedDamageMod*lvl), "ranged_damage_icon", false);

		deets = deets + addPercentSkill((dualBlockingMod*lvl), "dual_wield_blocking_icon", false);
		deets = deets + addPercentSkill((dualAccuracyMod*lvl), "dual_wield_accuracy_icon", false);
		deets = deets + addPercentSkill((dualDamageMod*lvl), "dual_wield_damage_icon", false);
		
		// The icon name is the constant lower-cased plus "_icon", so each monster type needs a
		// matching UI region.
		if (monsterType != Monster.monsterTypes.NONE) {
			deets = deets + "[" + monsterType.toString().toLowerCase() + "_icon]";
		}
		deets = deets + addPercentSkill((MTDefenseMod*lvl), "defense_icon", false);
		deets = deets + addPercentSkill((MTAccuracyMod*lvl), "accuracy_icon", false);
		deets = deets + addPercentSkill((MTDmgBonus*lvl), "damage_icon", false);

		deets = deets + addResistanceSkill((fireResistMod*lvl),  "resist_fire_icon", statusTurns);
		deets = deets + addResistanceSkill((iceResistMod*lvl), "resist_ice_icon", statusTurns);
		deets = deets + addResistanceSkill((shockResistMod*lvl), "resist_shock_icon", statusTurns);
		deets = deets + addResistanceSkill((poisonResistMod*lvl), "resist_poison_icon", statusTurns);
		deets = deets + addResistanceSkill((bleedResistMod*lvl), "resist_bleed_icon", statusTurns);
		deets = deets + addResistanceSkill((slowResistMod*lvl), "resist_slow_icon", statusTurns);
		deets = deets + addResistanceSkill((weakResistMod*lvl), "resist_weak_icon", statusTurns);
		deets = deets + addResistanceSkill((stunResistMod*lvl), "resist_stun_icon", statusTurns);
		deets = deets + addResistanceSkill((blindResistMod*lvl), "resist_blind_icon", statusTurns);
		deets = deets + addResistanceSkill((panicResistMod*lvl), "resist_panic_icon", statusTurns);
		deets = deets + addResistanceSkill((sleepResistMod*lvl), "resist_sleep_icon", statusTurns);
		deets = deets + addResistanceSkill((confuseResistMod*lvl), "resist_confuse_icon", statusTurns);
		deets = deets + addResistanceSkill((knockdownResistMod*lvl), "resist_knockdown_icon", statusTurns);

		deets = deets + addResistanceSkill((diseaseResistMod*lvl), "resist_disease_icon", statusTurns);
		deets = deets + addResistanceSkill((charmResistMod*lvl), "resist_charm_icon", statusTurns);
		deets = deets + addResistanceSkill((generalResistMod*lvl), "resist_icon", statusTurns);

		// Like the text, only a positive jinx rate counts, shown as a chance icon with "!".
		if (jinxRate > 0) { deets = deets + "[chance_icon]!"; }  

		return deets;
	}

	
	/**
	 * Returns an empty string for zero. Example: 2 with "str_icon" gives "[str_icon]+2 "; -1 gives
	 * the icon, then -1 inside the color tag closed by "[]".
	 */
	private String addIntegerSkill(int skillLevel, String iconfile) {
		String skill = "";
		if (skillLevel != 0) {
			if (!iconfile.equals("")) {	skill = "[" + iconfile + "]"; }
			if (skillLevel > 0) {  skill = skill + "+" + skillLevel + " "; }
			else if (skillLevel < 0) {  skill = skill + "[Color:FF0000FF]" + skillLevel + "[] "; }
		}
		return skill;
	}

	/**
	 * reverse swaps which sign is flagged: by default negatives are wrapped in the color tag, with
	 * reverse the positives are. Example: 0.15 with "accuracy_icon" and reverse false gives
	 * "[accuracy_icon]+15% ".
	 */
	private String addPercentSkill(float skillLevel, String iconfile, Boolean reverse) {
		String skill = "";
		if (skillLevel != 0) {
			if (!iconfile.equals("")) {	skill = "[" + iconfile + "]"; }
			if (skillLevel > 0) {
				if (reverse) { skill = skill + "[Color:FF0000FF]"; }
				skill = skill + "+" + (int) (100 * skillLevel) + "% ";
				if (reverse) { skill = skill + "[]"; }   }
			else if (skillLevel < 0) {
				if (!reverse) { skill = skill + "[Color:FF0000FF]"; }
				skill = skill + (int) (100 * skillLevel) + "% ";
				if (!reverse) { skill = skill + "[]"; }   }
		}
		return skill;
	}

	/**
	 * Formats like addPercentSkill without a reverse option: positives plain, negatives in the
	 * color tag. Example: 0.3 gives "[resist_fire_icon]+30% ".
	 */
	private String addResistanceSkill(float resistanceValue, String iconfile, int statusTurns) {
		String deets = "";
		if (resistanceValue != 0) {
			if (!iconfile.equals("")) { 
				deets = "[" + iconfile + "]";
			}
			resistanceValue += (statusTurns - 1) * 0;
			if (resistanceValue > 0) {
				deets = deets + "+" + (int) (100 * resistanceValue) + "% ";
			} else if (resistanceValue < 0) {
				deets = deets + "[Color:FF0000FF]" + (int) (100 * resistanceValue) + "%[] ";
			}
		}
		return deets;
	}

	/**
	 * Appends up to three parts behind one icon: chance as a percentage, damage as a percentage,
	 * and duration with an hourglass. Example: poison chance 0.2 and duration 2 give
	 * "[poison_icon]+20% +2[hourglass_icon][] ". All three zero returns an empty string.
	 */
	private String addSkillString(float chance, float dmg, int dur, String icon, int st) {
		String deets = "";
		if ((chance != 0) || (dmg != 0) || (dur != 0)) {
			if (!icon.equals("")) { 
				deets = "[" + icon + "]"; 
			} else { deets = ""; }
			boolean c = false; boolean d = false; boolean t = false;
			chance += (st - 1) * 0;
			if (chance > 0) {
				deets = deets + "+" + (int) (100 * chance) + "% "; c = true;
			} else if (chance < 0) {
				deets = deets + "[Color:FF0000FF]" + (int) (100 * chance) + "% "; c = true;
			}
			if (!deets.equals("")) { c = true; }
			if (dmg > 0) {
				deets = deets + "+" + (int) (100 * dmg) + "% "; d = true;
			} else if (dmg < 0) {
				deets = deets + "[Color:FF0000FF]" + (int) (100 * dmg) + "%[damage_icon][] "; d = true;
			}
			if (!deets.equals("")) { d = true; }
			if (dur > 0) {
				deets = deets + "+" + dur + "[hourglass_icon][] "; t = true;
			} else if (dur < 0) {
				deets = deets + "[Color:FF0000FF]" + dur + "[hourglass_icon][] "; t = true;
			}
			if (!deets.equals("")) { t = true; }
		}
		return deets;
	}

	/**
	 * With an empty iconfile the string starts with the accuracy value; the damage part is
	 * preceded by '/' when anything came before. Example: 0.1 and 0.2 give "+10 /+20% ".
	 */
	private String addWeaponSkill(float skillLevel, float damgPer, String iconfile) {
		String skill = "";
		if ((skillLevel != 0) || (damgPer != 0)) {
			if (!iconfile.equals("")) {	skill = "[" + iconfile + "]"; }
			else { skill = ""; }
			if (skillLevel > 0) { skill = skill + "+" + (int)(100 * skillLevel) + " "; }
			else if (skillLevel < 0) { skill = skill + "[Color:FF0000FF]" + (int)(100 * skillLevel) + "[accuracy_icon][] "; }
			if (damgPer > 0) {
				if (!skill.equals("")) {	skill = skill + "/"; }
				skill = skill + "+" + (int)(100 * damgPer) + "% "; }
			else if (damgPer < 0) { 
				if (!skill.equals("")) {	skill = skill + "/"; }
				skill = skill + "[Color:FF0000FF]" + (int)(100 * damgPer) + "%[damage_icon][] "; }
		}
		return skill;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// table version of getSkillIconString
	public Table getSkillIconTable(CharacterRenderer n, int lvl, int statusTurns, Skin skin, float iwid, float spacer, float fontScale) {
		
		// labels use a reduced font scale
		float fontDown = fontScale * 0.75f;
		
		// Lays out the same entries as getSkillIconString as cells of a scene2d Table: each entry
		// adds an icon cell sized iwid by iwid when the icon exists, a label at three quarters of
		// fontScale, and an empty spacer cell of width spacer. Helpers add to the table in place
		// and return it, so the reassignments only chain the same instance.
		Table myTable = new Table();
		// The only row() call, so every cell lands on this single row in the order the code adds
		// them.
		myTable.row();

		float lvlMod = 0.05f * lvl;
		float lvlMod2 = 0.1f * lvl;

		if (!autoForClass.equals("")) {
			String myAcademy = "";
			// A null renderer leaves the designator empty, so no class icon is added.
			if (n != null) { 
				myAcademy = n.stats.getClassDesignator();
			}
			if (autoForClass.contains("F") && (myAcademy.equals("F"))) {
				myTable = addImageSkillCells(myTable, "class_fighter_icon", skin, iwid, spacer, fontDown);  }
			if (autoForClass.contains("P") && (myAcademy.equals("P"))) { 
				myTable = addImageSkillCells(myTable, "class_paladin_icon", skin, iwid, spacer, fontDown);  }
			if (autoForClass.contains("R") && (myAcademy.equals("R"))) { 
				myTable = addImageSkillCells(myTable, "class_ranger_icon", skin, iwid, spacer, fontDown);  }
			if (autoForClass.contains("T") && (myAcademy.equals("T"))) {
				myTable = addImageSkillCells(myTable, "class_rogue_icon", skin, iwid, spacer, fontDown);  }
			if (autoForClass.contains("C") && (myAcademy.equals("C"))) {
				myTable = addImageSkillCells(myTable, "class_cleric_icon", skin, iwid, spacer, fontDown);  }
			if (autoForClass.contains("A") && (myAcademy.equals("A"))) {
				myTable = addImageSkillCells(myTable, "class_alchemist_icon", skin, iwid, spacer, fontDown);  }
			if (autoForClass.contains("M") && (myAcademy.equals("M"))) {
				myTable = addImageSkillCells(myTable, "class_mage_icon", skin, iwid, spacer, fontDown);  }
			if (autoForClass.contains("D") && (myAcademy.equals("D"))) { 
				myTable = addImageSkillCells(myTable, "class_druid_icon", skin, iwid, spacer, fontDown);  }
		}
		
		if (name.equals("Devout"))  {
			myTable = addImageSkillCells(myTable, "devout_icon", skin, iwid, spacer, fontDown);  }

		if (isDisease()) { 
			myTable = addImageSkillCells(myTable, "disease_icon", skin, iwid, spacer, fontDown);  }

		if (!building.equals("")) {
			if (!prevents) { 
				myTable = addImageSkillCells(myTable,  ScreenManager.getInstance().getLibrary().getBuildingIcon(building), skin, iwid, spacer, fontDown);  }
			else {
				// The ';' makes addImageSkillCells stack the remove icon on top of the building
				// icon in one cell.
				myTable = addImageSkillCells(myTable,  ScreenManager.getInstance().getLibrary().getBuildingIcon(building) + ";remove_icon", skin, iwid, spacer, fontDown);  }
		}

		myTable = addIntegerSkillCells(myTable, (strengthMod*lvl), "str_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (constitutionMod*lvl), "con_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (intelligenceMod*lvl), "int_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (dexterityMod*lvl), "dex_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (charismaMod*lvl), "chr_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (fortitudeMod*lvl), "for_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (charismaCheckMod*lvl), "charisma_check_icon", skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (accuracyMod*lvl), "accuracy_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (damageMod*lvl), "damage_icon", false, skin, iwid, spacer, fontDown);

		// only the first weapon type with a mod is shown
		if (oneHandedSwordMod != 0) {
			// Only one weapon is shown, tested in the same order as in getSkillIconString, with
			// its rates times lvl.
			myTable = addWeaponSkillCells(myTable, (oneHandedSwordMod*lvlMod), (oneHandedSwordMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (oneHandedAxeMod != 0) {
			myTable = addWeaponSkillCells(myTable, (oneHandedAxeMod*lvlMod), (oneHandedAxeMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (oneHandedHammerMod != 0) {
			myTable = addWeaponSkillCells(myTable, (oneHandedHammerMod*lvlMod), (oneHandedHammerMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (twoHandedSwordMod != 0) {
			myTable = addWeaponSkillCells(myTable, (twoHandedSwordMod*lvlMod), (twoHandedSwordMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (twoHandedAxeMod != 0) {
			myTable = addWeaponSkillCells(myTable, (twoHandedAxeMod*lvlMod), (twoHandedAxeMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (twoHandedHammerMod != 0) {
			myTable = addWeaponSkillCells(myTable, (twoHandedHammerMod*lvlMod), (twoHandedHammerMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (maceMod != 0) {
			myTable = addWeaponSkillCells(myTable, (maceMod*lvlMod), (maceMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (twoHandedMaceMod != 0) {
			myTable = addWeaponSkillCells(myTable, (twoHandedMaceMod*lvlMod), (twoHandedMaceMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (clubMod != 0) {
			myTable = addWeaponSkillCells(myTable, (clubMod*lvlMod), (clubMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (daggerMod != 0) {
			myTable = addWeaponSkillCells(myTable, (daggerMod*lvlMod), (daggerMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}	
		else if (polearmMod != 0) {
			myTable = addWeaponSkillCells(myTable, (polearmMod*lvlMod), (polearmMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (spearMod != 0) {
			myTable = addWeaponSkillCells(myTable, (spearMod*lvlMod), (spearMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}	
		else if (staffMod != 0) {
			myTable = addWeaponSkillCells(myTable, (staffMod*lvlMod), (staffMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (wandMod != 0) {
			myTable = addWeaponSkillCells(myTable, (wandMod*lvlMod), (wandMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (bowMod != 0) {
			myTable = addWeaponSkillCells(myTable, (bowMod*lvlMod), (bowMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (crossbowMod != 0) {
			myTable = addWeaponSkillCells(myTable, (crossbowMod*lvlMod), (crossbowMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}		
		else if (slingshotMod != 0) {
			myTable = addWeaponSkillCells(myTable, (slingshotMod*lvlMod), (slingshotMod*lvlMod2), "", skin, iwid, spacer, fontDown);		}

		myTable = addPercentSkillCells(myTable, (shieldMod*0.1f*lvl), "shield_blocking_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (shieldAccMod*-0.25f*lvl), "shield_accuracy_penalty_icon", true, skin, iwid, spacer, fontDown);

		myTable = addSkillCells(myTable, fireChance*lvl, fireDamageMod*lvl, 0, "fire_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, iceChance*lvl, iceDamageMod*lvl, 0, "ice_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, shockChance*lvl, shockDamageMod*lvl, 0, "shock_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, poisonChance*lvl, 0, poisonStatusMod*lvl, "poison_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, bleedChance*lvl, 0, bleedStatusMod*lvl, "bleed_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, slowChance*lvl, 0, slowStatusMod*lvl, "slow_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, weakChance*lvl, 0, weakStatusMod*lvl, "weak_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, stunChance*lvl, 0, stunStatusMod*lvl, "stun_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, blindChance*lvl, 0, blindStatusMod*lvl, "blind_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, panicChance*lvl, 0, panicStatusMod*lvl, "panic_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, sleepChance*lvl, 0, sleepStatusMod*lvl, "sleep_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, confuseChance*lvl, 0, confuseStatusMod*lvl, "confuse_icon", skin, iwid, spacer, fontDown, statusTurns);
		myTable = addSkillCells(myTable, knockdownChance*lvl, 0, 0, "down_icon", skin, iwid, spacer, fontDown, statusTurns);

		myTable = addPercentSkillCells(myTable, (healthMod*lvl), "health_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (staminaMod*lvl), "stamina_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (staminaRegenMod*lvl), "stamina_regen_icon", false, skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (movePtsMod*lvl), "movepts_icon", skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (initiativeMod*lvl), "initiative_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (defenseMod*lvl), "defense_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (magicDefenseMod*lvl), "magic_defense_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (carryWeightMod*lvl), "weight_ok_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (moraleMod*lvl), "morale7", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (criticalMod*lvl), "critical_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (rawDamagePreventMod*lvl), "raw_damage_icon", true, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (staminaLimit*lvl), "stamina_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (healthLimit*lvl), "health_icon", false, skin, iwid, spacer, fontDown);
		
		myTable = addPercentSkillCells(myTable, (attackStaminaMod*lvl), "attack_stamina_icon", true, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (defendNoAttackStaminaMod*lvl), "defend_stamina_regen_icon", true, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (-extraDefendStaminaMod*lvl), "defend_stamina_icon", true, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (abilityStaminaMod*lvl), "ability_stamina_icon", true, skin, iwid, spacer, fontDown);
		// walkBeyondLimitStaminaMod stands in only when walkStaminaMod is zero, since both share
		// the walk icon.
		float wmod = walkStaminaMod;
		if (walkStaminaMod == 0) { 
			wmod = walkBeyondLimitStaminaMod; }
		myTable = addPercentSkillCells(myTable, (wmod*lvl), "walk_stamina_icon", false, skin, iwid, spacer, fontDown);

		myTable = addPercentSkillCells(myTable, (healBoostMod*lvl), "cure", false, skin, iwid, spacer, fontDown);
		if (autoWake) {  
			myTable = addImageSkillCells(myTable, "autowake", skin, iwid, spacer, fontDown);  }
		if (autoRevive) {  
			myTable = addImageSkillCells(myTable, "revive_icon", skin, iwid, spacer, fontDown);  }
		if (pickLocks) {  
			myTable = addImageSkillCells(myTable, "unlock_icon", skin, iwid, spacer, fontDown);
		}   
		if (bashMod > 0) {  
			// The text argument becomes a label after the icon: "+" or "-" for bash, 20% per point
			// for pick-lock.
			myTable = addImageSkillCells(myTable, "smash_small_icon", "+", skin, iwid, spacer, fontDown);  }
		else if (bashMod < 0) {  
			myTable = addImageSkillCells(myTable, "smash_small_icon", "-", skin, iwid, spacer, fontDown);  }
		if (pickLockMod > 0) {  
			myTable = addImageSkillCells(myTable, "unlock_icon", "+" + (pickLockMod*20), skin, iwid, spacer, fontDown);  }
		else if (pickLockMod < 0) {  
			myTable = addImageSkillCells(myTable, "unlock_icon", ("" + (pickLockMod*20)), skin, iwid, spacer, fontDown);  }

		myTable = addPercentSkillCells(myTable, (muffled*lvl), "noise_icon", true, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (-nightVision*lvl), "dark_icon", true, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (-lightPenalty*lvl), "torch_icon", true, skin, iwid, spacer, fontDown);

		myTable = addPercentSkillCells(myTable, (attackerDarkMod*lvl), "dark_icon", false, skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (extendSummons*lvl), "plus_icon", skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (injuryMod*lvl), "injury", true, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (detectTrapMod*lvl), "detect_trap_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (disarmTrapMod*lvl), "disarm_trap_icon", false, skin, iwid, spacer, fontDown);

		// Any nonzero lighting adds a torch cell; 0.6 gets "++", while 0.3 leaves temp empty, so
		// addImageSkillCells adds the torch without a label.
		if (lighting != 0) { 
			String temp = "";
			if (lighting > 0.75) {  temp = "+++"; }
			else if (lighting > 0.5) {  temp = "++"; }
			else if (lighting > 0.35) {  temp = "+"; }
			else if (lighting > 0.2) {  temp = ""; }
			else if (lighting > 0) {  temp = "-"; }
			myTable = addImageSkillCells(myTable, "torch_icon", temp, skin, iwid, spacer, fontDown);  
		}

		myTable = addIntegerSkillCells(myTable, (spellRangeMod*lvl), "magik_range_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (spellAOEMod*lvl), "magik_area_icon", skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (spellAccuracyMod*lvl), "magik_accuracy_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (spellDamageMod*lvl), "magik_damage_icon", false, skin, iwid, spacer, fontDown);
		if (spellAOEControl != false) {
			myTable = addImageSkillCells(myTable, "aoe_size_icon", skin, iwid, spacer, fontDown);	}
		myTable = addIntegerSkillCells(myTable, (holyRangeMod*lvl), "holy_range_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (holyAOEMod*lvl), "holy_area_icon", skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (holyAccuracyMod*lvl), "holy_accuracy_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (holyDamageMod*lvl), "holy_damage_icon", false, skin, iwid, spacer, fontDown);

		myTable = addIntegerSkillCells(myTable, (flaskRangeMod*lvl), "flask_range_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (flaskAOEMod*lvl), "flask_area_icon", skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (flaskAccuracyMod*lvl), "flask_accuracy_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (flaskDamageMod*lvl), "flask_damage_icon", false, skin, iwid, spacer, fontDown);

		myTable = addIntegerSkillCells(myTable, (psychicRangeMod*lvl), "psychic_range_icon", skin, iwid, spacer, fontDown);
		myTable = addIntegerSkillCells(myTable, (psychicAOEMod*lvl), "psychic_area_icon", skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (psychicAccuracyMod*lvl), "psychic_accuracy_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (psychicDamageMod*lvl), "psychic_damage_icon", false, skin, iwid, spacer, fontDown);

		myTable = addIntegerSkillCells(myTable, (rangeMod*lvl), "ranged_range_icon", skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (rangedAccuracyMod*lvl), "ranged_accuracy_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (rangedDamageMod*lvl), "ranged_damage_icon", false, skin, iwid, spacer, fontDown);

		myTable = addPercentSkillCells(myTable, (dualBlockingMod*lvl), "dual_wield_blocking_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (dualAccuracyMod*lvl), "dual_wield_accuracy_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (dualDamageMod*lvl), "dual_wield_damage_icon", false, skin, iwid, spacer, fontDown);

		if (monsterType != Monster.monsterTypes.NONE) {
			// The icon is the constant lower-cased plus "_icon"; the three MT percentages follow
			// it.
			myTable = addImageSkillCells(myTable, monsterType.toString().toLowerCase() + "_icon", skin, iwid, spacer, fontDown);  }
		myTable = addPercentSkillCells(myTable, (MTDefenseMod*lvl), "defense_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (MTAccuracyMod*lvl), "accuracy_icon", false, skin, iwid, spacer, fontDown);
		myTable = addPercentSkillCells(myTable, (MTDmgBonus*lvl), "damage_icon", false, skin, iwid, spacer, fontDown);

		myTable = addResistanceSkillCells(myTable, (fireResistMod*lvl),  "resist_fire_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (iceResistMod*lvl), "resist_ice_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (shockResistMod*lvl), "resist_shock_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (poisonResistMod*lvl), "resist_poison_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (bleedResistMod*lvl), "resist_bleed_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (slowResistMod*lvl), "resist_slow_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (weakResistMod*lvl), "resist_weak_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (stunResistMod*lvl), "resist_stun_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (blindResistMod*lvl), "resist_blind_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (panicResistMod*lvl), "resist_panic_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (sleepResistMod*lvl), "resist_sleep_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (confuseResistMod*lvl), "resist_confuse_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (knockdownResistMod*lvl), "resist_knockdown_icon", statusTurns, skin, iwid, spacer, fontDown);

		myTable = addResistanceSkillCells(myTable, (diseaseResistMod*lvl), "resist_disease_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (charmResistMod*lvl), "resist_charm_icon", statusTurns, skin, iwid, spacer, fontDown);
		myTable = addResistanceSkillCells(myTable, (generalResistMod*lvl), "resist_icon", statusTurns, skin, iwid, spacer, fontDown);

		if (jinxRate > 0) { myTable = addImageSkillCells(myTable, "chance_icon", skin, iwid, spacer, fontDown); }
	
		// armor mods: the last armor type with a nonzero value is shown
		// dmg reducer
		float fdmgbonus = clothPaddedArmorDmgRed;
		if (clothPaddedArmorDmgRed == 0){ fdmgbonus = 0; } 
		if (leatherArmorDmgRed != 0){ fdmgbonus = leatherArmorDmgRed; }
		if (hardenedArmorDmgRed != 0){ fdmgbonus = hardenedArmorDmgRed; }
		if (bandedArmorDmgRed != 0){ fdmgbonus = bandedArmorDmgRed; }
		if (chainArmorDmgRed != 0){ fdmgbonus = chainArmorDmgRed; }
		if (scaleArmorDmgRed != 0){ fdmgbonus = scaleArmorDmgRed; }
		if (plateArmorDmgRed != 0){ fdmgbonus = plateArmorDmgRed; }
		// stamina mod
		float fstambonus = clothPaddedArmorStaminaMod;
		if (clothPaddedArmorStaminaMod == 0){ fstambonus = 0; } 
		if (leatherArmorStaminaMod != 0){ fstambonus = leatherArmorStaminaMod; }
		if (hardenedArmorStaminaMod != 0){ fstambonus = hardenedArmorStaminaMod; }
		if (bandedArmorStaminaMod != 0){ fstambonus = bandedArmorStaminaMod; }
		if (chainArmorStaminaMod != 0){ fstambonus = chainArmorStaminaMod; }
		if (scaleArmorStaminaMod != 0){ fstambonus = scaleArmorStaminaMod; }
		if (plateArmorStaminaMod != 0){ fstambonus = plateArmorStaminaMod; }

		// dmg reducer
		if (anyArmorDmgRed != 0) {
			myTable = addPercentSkillCells(myTable, (anyArmorDmgRed*lvl), "armor_icon", false, skin, iwid, spacer, fontDown);   }   
		else if (fdmgbonus != 0) {
			myTable = addPercentSkillCells(myTable, (fdmgbonus*lvl), "armor_icon", false, skin, iwid, spacer, fontDown);   }   
		// stamina mod
		if (anyArmorDmgRed != 0) {
			myTable = addPercentSkillCells(myTable, (-anyArmorStaminaMod*lvl), "weight_icon", true, skin, iwid, spacer, fontDown);   }
		else if (fdmgbonus != 0) {
			myTable = addPercentSkillCells(myTable, (-fstambonus*lvl), "weight_icon", true, skin, iwid, spacer, fontDown);   }
		if (anyArmorDmgRed != 0) {
			myTable = addPercentSkillCells(myTable, (-anyArmorStaminaMod*lvl), "repair_icon", true, skin, iwid, spacer, fontDown);   }
		else if (fdmgbonus != 0) {
			myTable = addPercentSkillCells(myTable, (-fstambonus*lvl), "repair_icon", true, skin, iwid, spacer, fontDown);   }


		return myTable;
	}
	
	/**
	 * Adds the icon cell when found, then a label styled simple-italic for positive or
	 * simple-italic-red for negative, then a spacer. The Skin must define both styles, since a
	 * Skin lookup of a missing style throws. Zero adds nothing at all.
	 */
	private Table addIntegerSkillCells(Table myTable, int skillLevel, String iconfile, Skin skin, float iwid, float spacer, float fontScale) {
		String skill = "";
		if (skillLevel != 0) {
			Label temp = null;	
			Image iim = getIcon(iconfile, iwid);
			if (iim != null) {
				myTable.add(iim).width(iwid).height(iwid);
			}
			if (skillLevel > 0) {  skill = "+" + skillLevel + " "; 
			temp = new Label(skill, skin, "simple-italic");
			}
			else if (skillLevel < 0) {  skill =  skillLevel + " "; 
			temp = new Label(skill, skin, "simple-italic-red");
			}
			else { skill = ""; }
			if (!skill.equals("")) {  
				temp.setFontScale(fontScale*1f);
				myTable.add(temp);  
				myTable.add().width(spacer);
			}
		}
		return myTable;
	}

	/**
	 * True when either shield mod is nonzero, whatever its sign.
	 */
	public Boolean shieldRelated() {
		if ((shieldAccMod != 0) || (shieldMod != 0)) { return true; }
		return false;
	}

	/**
	 * Returns the first weapon type with a positive mod in this order, which differs from the
	 * order in hasAffinity. Negative mods are ignored, so a skill that only lowers a weapon level
	 * returns NOTHING.
	 */
	public Weapon.weaponTypes getWeaponType() {
		if (oneHandedSwordMod > 0) { return Weapon.weaponTypes.ONE_HANDED_SWORD; }
		if (twoHandedSwordMod > 0) { return Weapon.weaponTypes.TWO_HANDED_SWORD; }
		if (oneHandedAxeMod > 0) { return Weapon.weaponTypes.ONE_HANDED_AXE; }
		if (twoHandedAxeMod > 0) { return Weapon.weaponTypes.TWO_HANDED_AXE; }
		if (daggerMod > 0) { return Weapon.weaponTypes.DAGGER; }
		if (maceMod > 0) { return Weapon.weaponTypes.MACE; }
		if (twoHandedMaceMod > 0) { return Weapon.weaponTypes.TWO_HANDED_MACE; }
		if (clubMod > 0) { return Weapon.weaponTypes.CLUB; }
		if (oneHandedHammerMod > 0) { return Weapon.weaponTypes.ONE_HANDED_HAMMER; }
		if (twoHandedHammerMod > 0) { return Weapon.weaponTypes.TWO_HANDED_HAMMER; }
		if (polearmMod > 0) { return Weapon.weaponTypes.POLEARM; }
		if (spearMod > 0) { return Weapon.weaponTypes.SPEAR; }
		if (bowMod > 0) { return Weapon.weaponTypes.BOW; }
		if (crossbowMod > 0) { return Weapon.weaponTypes.CROSSBOW; }
		if (staffMod > 0) { return Weapon.weaponTypes.STAFF; }
		if (wandMod > 0) { return Weapon.weaponTypes.WAND; }
		if (slingshotMod > 0) { return Weapon.weaponTypes.SLINGSHOT; }
		return Weapon.weaponTypes.NOTHING;
	}

	/**
	 * Convenience overload with no label text.
	 */
	private Table addImageSkillCells(Table myTable, String iconfile, Skin skin, float iwid, float spacer, float fontScale) {
		return addImageSkillCells(myTable, iconfile, "", skin, iwid, spacer, fontScale);
	}

	// stacks each ';'-separated icon on top of the others, followed by an optional label
	private Table addImageSkillCells(Table myTable, String iconfile, String text, Skin skin, float iwid, float spacer, float fontScale) {
		// An empty name adds nothing. Icons that the library lacks are skipped, but the stack cell
		// is still added, so a missing icon leaves an empty iwid square.
		if (iconfile.equals("")) { return myTable; }
		Stack stack = new Stack();
		for (String part : iconfile.split(";")) {
			Image iim = getIcon(part, iwid);
			if (iim != null) {
				stack.add(iim);
			}
		}
		myTable.add(stack).width(iwid).height(iwid);
		if (!text.equals("")) {
			Label temp = new Label(text, skin, "simple-italic");
			temp.setFontScale(fontScale*1f);
			myTable.add(temp);
			myTable.add().width(spacer);
		}
		return myTable;
	}

	// reverse shows positive values in red and negative values in the normal style
	private Table addPercentSkillCells(Table myTable, float skillLevel, String iconfile, Boolean reverse, Skin skin, float iwid, float spacer, float fontScale) {
		// Example: 0.15 with reverse false adds "+15% " in simple-italic; -0.15 adds "-15% " in
		// simple-italic-red, and reverse swaps the two styles.
		String skill = "";
		if (skillLevel != 0) {
			Label temp = null;	
			Image iim = getIcon(iconfile, iwid);
			if (iim != null) {
				myTable.add(iim).width(iwid).height(iwid);
			}
			if (skillLevel > 0) {
				skill = "+" + (int)(100 * skillLevel) + "% "; 
				if (!reverse) { temp = new Label(skill, skin, "simple-italic"); }
				else { temp = new Label(skill, skin, "simple-italic-red"); }
				}
			else if (skillLevel < 0) { 
				skill =  (int)(100 * skillLevel) + "% "; 
				if (!reverse) { temp = new Label(skill, skin, "simple-italic-red"); }
				else { temp = new Label(skill, skin, "simple-italic"); }}
			else { skill = ""; }
			if (!skill.equals("")) {  
				temp.setFontScale(fontScale*1f);
				myTable.add(temp);  
				myTable.add().width(spacer);		
			}
		}
		return myTable;
	}

	private Table addResistanceSkillCells(Table myTable, float resistanceValue, String iconfile, int statusTurns, Skin skin, float iwid, float spacer, float fontScale) {
		String skill = "";
		// Positive values use simple-italic and negatives simple-italic-red, with no reverse
		// option. Example: 0.3 adds "+30% ".
		if (resistanceValue != 0) {
			Label temp = null;	
			Image iim = getIcon(iconfile, iwid);
			if (iim != null) {
				myTable.add(iim).width(iwid).height(iwid);
			}
			resistanceValue = resistanceValue + ((statusTurns-1)*0);
			if (resistanceValue > 0) {
				skill = "+" + (int) (100 * resistanceValue) + "% ";
				temp = new Label(skill, skin, "simple-italic");
			} else if (resistanceValue < 0) {
				skill =  (int) (100 * resistanceValue) + "% ";
				temp = new Label(skill, skin, "simple-italic-red");
			} else { skill = ""; }
			if (!skill.equals("")) {  
				temp.setFontScale(fontScale*1f);
				myTable.add(temp);  
				myTable.add().width(spacer);	
			}
		}
		return myTable;
	}

	private Table addWeaponSkillCells(Table myTable, float accv, float dmgv, String iconfile, Skin skin, float iwid, float spacer, float fontScale) {
		// Adds accuracy then damage, each followed by its own icon cell, with '/' before the
		// damage label when an accuracy label came first. Example: 0.1 and 0.2 add "+10 ", an
		// accuracy icon, "/+20% ", a damage icon, then a spacer.
		if ((accv != 0) || (dmgv != 0)) {
			Label acc; Label dmg;
			Image iim = getIcon(iconfile, iwid);
			if (iim != null) {
				myTable.add(iim).width(iwid).height(iwid);
			}
			boolean a = false; boolean d = false; boolean s = false;
			if (accv > 0) {
				String accs = "+" + (int)(100 * accv) + " "; 
				acc = new Label(accs, skin, "simple-italic");
				a = true;
			} else if (accv < 0) {
				String accs =  (int)(100 * accv) + " "; 
				acc = new Label(accs, skin, "simple-italic-red");
				a = true;
			} else {
				acc = null;
			}
			if (acc != null) {  
				acc.setFontScale(fontScale*1f);
				myTable.add(acc);  
				myTable.add(getIcon("accuracy_icon", iwid)).width(iwid).height(iwid);
			} 	

			if (dmgv > 0) {
				String dmgs = (a ? "/" : "" ) + "+" + (int)(100 * dmgv) + "% "; 
				dmg = new Label(dmgs, skin, "simple-italic");
				d = true;
			} else if (dmgv < 0) {
				String dmgs =  (a ? "/" : "" ) + (int)(100 * dmgv) + "% "; 
				dmg = new Label(dmgs, skin, "simple-italic-red");
				d = true;
			} else {
				dmg = null;
			}
			if (dmg != null) {  
				dmg.setFontScale(fontScale*1f);
				myTable.add(dmg);  
				myTable.add(getIcon("damage_icon", iwid)).width(iwid).height(iwid);
			} 	

			if (a || d || s) {
				myTable.add().width(spacer);
			}

		}
		return myTable;
	}

	private Table addSkillCells(Table myTable, float chancev, float dmgv, int turnsv, String icon, Skin skin, float iwid, float spacer, float fontScale, int statusTurns) {
		// Adds chance, damage and duration labels, each followed by its icon, joined with '/'.
		// Example: poison chance 0.2 and 2 turns add the poison icon, "+20% ", an accuracy icon,
		// "/+2 " and an hourglass icon, then a spacer.
		if ((chancev != 0) || (dmgv != 0) || (turnsv != 0)) {
			Label ch; Label dmg; Label turn;
			Image iim = getIcon(icon, iwid);
			if (iim != null) {
				myTable.add(iim).width(iwid).height(iwid);
			}
			boolean c = false; boolean d = false; boolean t = false;
			if (chancev > 0) {
				String chancevs = "+" + (int) (100 * chancev) + "% "; 
				ch = new Label(chancevs, skin, "simple-italic");
				c = true;
			} else if (chancev < 0) {
				String chancevs =  (int) (100 * chancev) + "% "; 
				ch = new Label(chancevs, skin, "simple-italic-red");
				c = true;
			} else {
				ch = null;
			}
			if (ch != null) {  
				ch.setFontScale(fontScale*1f);
				myTable.add(ch);  
				myTable.add(getIcon("accuracy_icon", iwid)).width(iwid).height(iwid);
			} 	

			if (dmgv > 0) {
				String dmgvs = (c ? "/" : "" ) + "+" + (int)(100 * dmgv) + "% "; 
				dmg = new Label(dmgvs, skin, "simple-italic");
				d = true;
			} else if (dmgv < 0) {
				String dmgvs =  (c ? "/" : "" ) + (int)(100 * dmgv) + "% "; 
				dmg = new Label(dmgvs, skin, "simple-italic-red");
				d = true;
			} else {
				dmg = null;
			}
			if (dmg != null) {  
				dmg.setFontScale(fontScale*1f);
				myTable.add(dmg);  
				myTable.add(getIcon("damage_icon", iwid)).width(iwid).height(iwid);
			} 	

			if (turnsv > 0) {
				String turnsva = (c || d ? "/" : "" ) + "+" + turnsv + " "; 
				turn = new Label(turnsva, skin, "simple-italic");
				t = true;
			} else if (turnsv < 0) {
				String turnsva =  (c || d ? "/" : "" ) + turnsv + " "; 
				turn = new Label(turnsva, skin, "simple-italic-red");
				t = true;
			} else {
				turn = null;
			}
			if (turn != null) {  
				turn.setFontScale(fontScale*1f);
				myTable.add(turn);  
				myTable.add(getIcon("hourglass_icon", iwid)).width(iwid).height(iwid);
			} 	

			if (c || d || t) {
				myTable.add().width(spacer);
			}
		}
		return myTable;
	}
	
	/**
	 * Returns null when the library has no region of that name, and callers then skip the icon.
	 * The drawable's minimum size is set to iwid so the Image reports that square size.
	 */
	private Image getIcon(String icon, float iwid) {
		TextureRegion testTR = ScreenManager.getInstance().getLibrary().getUITR(icon);
		if (testTR == null) { return null; }
		Drawable test = new TextureRegionDrawable(testTR);
		test.setMinWidth(iwid);
		test.setMinHeight(iwid);
		Image iim = new Image(test);
		return iim;
	}

	
	/**
	 * Boxed overload; a call with an int argument picks getS(int) below instead.
	 */
	public String getS(Float count) {
		if (count != 1) { return "s"; }
		else { return ""; }
	}

	// puts any text string into title case
	public String toTitleCase(String str) {
		// Delegates to the static Library.toTitleCase.
		ScreenManager.getInstance().getLibrary();
		return Library.toTitleCase(str);
	}
	
	/**
	 * Example: "one-handed sword;dagger;" with "or" gives "one-handed sword or dagger".
	 * String.split drops the trailing empty part, so a trailing ';' does not count as an item.
	 */
	public String getFormattedCombinedString(String myString, String lastWord) {
		// joins the ';'-separated parts with commas, putting lastWord before the final part
		String[] listparts = myString.split(";");
		// A string made only of ';' splits into an empty array and yields an empty string.
		if (listparts.length == 0) { return ""; }

		int length = listparts.length;
		if (listparts[length-1].equals("")) { length--; }
		String text = "";
		int count = 0;
		for (String part: listparts) {
			if (!part.equals("")) {
				count++;
				if (count != 1) {
					// With exactly two items no comma is added, only the lastWord between them.
					if (length != 2) {
						text = text + ", ";    }     	
				}
				if ((count == length) && (length > 1)) {
					text = text + " " + lastWord + " ";
				}
				text = text + part;
			}

		}
		return text;
	}

	
	// compares based on sorter
	public static Comparator<Skill> DefaultComparator = new Comparator<Skill>() {
		@Override
		public int compare(Skill d1, Skill d2)    {
			// The key is the sorter letter followed by the uppercased name, so curses (A) come
			// before diseases (B) and untagged skills (Z) come last, with names ordered
			// case-insensitively within each group. name must be non-null.
			String s1 = d1.sorter()+d1.name.toUpperCase();
			String s2 = d2.sorter()+d2.name.toUpperCase();
			//ascending order
			return s1.compareTo(s2);
		}
	};
	/**
	 * Same key as DefaultComparator with the operands swapped, giving the reverse order.
	 */
	public static Comparator<Skill> DefaultComparatorDESC = new Comparator<Skill>() {
		@Override
		public int compare(Skill d1, Skill d2)    {
			String s1 = d1.sorter()+d1.name.toUpperCase();
			String s2 = d2.sorter()+d2.name.toUpperCase();
			//descending order
			return s2.compareTo(s1);
		}
	};

	/**
	 * Pairs a skill with the armor that supplies it; both fields are package-private and may be
	 * null.
	 */
	public static class SkillHolder {
		Skill skill;
		Armor fromArmor = null;
		public static Comparator<SkillHolder> DefaultComparator = new Comparator<SkillHolder>() {
			@Override
			public int compare(SkillHolder d1, SkillHolder d2)    {
				String s1 = "";
				// A null skill keys as "Z" with no name, so it sorts among the Z group and before
				// any "Z " key that follows. The armor description sits between the letter and the
				// name, so armor-granted skills group by armor within their sorter group.
				if (d1.skill == null) { s1 = s1 + "Z"; } else { s1 = s1 + d1.skill.sorter(); }
				if (d1.fromArmor != null) { s1 = s1 + " " + d1.fromArmor.description; }
				if (d1.skill != null) { s1 = s1 + " " + d1.skill.name.toUpperCase(); }

				String s2 = "";
				if (d2.skill == null) { s2 = s2 + "Z"; } else { s2 = s2 + d2.skill.sorter(); }
				if (d2.fromArmor != null) { s2 = s2 + " " + d2.fromArmor.description; }
				if (d2.skill != null) { s2 = s2 + " " + d2.skill.name.toUpperCase(); }
				//ascending order
				return s1.compareTo(s2);
			}
		};

		/**
		 * Same key as DefaultComparator above with the operands swapped.
		 */
		public static Comparator<SkillHolder> DefaultComparatorDESC = new Comparator<SkillHolder>() {
			@Override
			public int compare(SkillHolder d1, SkillHolder d2)    {
				String s1 = "";
				if (d1.skill == null) { s1 = s1 + "Z"; } else { s1 = s1 + d1.skill.sorter(); }
				if (d1.fromArmor != null) { s1 = s1 + " " + d1.fromArmor.description; }
				if (d1.skill != null) { s1 = s1 + " " + d1.skill.name.toUpperCase(); }

				String s2 = "";
				if (d2.skill == null) { s2 = s2 + "Z"; } else { s2 = s2 + d2.skill.sorter(); }
				if (d2.fromArmor != null) { s2 = s2 + " " + d2.fromArmor.description; }
				if (d2.skill != null) { s2 = s2 + " " + d2.skill.name.toUpperCase(); }
				//descending order
				return s2.compareTo(s1);
			}
		};

		SkillHolder() { }
	}
	
	/**
	 * Compares uppercased names only, so skills whose names differ only in case compare equal.
	 */
	public static Comparator<Skill> NameComparator = new Comparator<Skill>() {
		@Override
		public int compare(Skill d1, Skill d2)    {
			//ascending order
			return d1.name.toUpperCase().compareTo(d2.name.toUpperCase());
		}
	};
	public static Comparator<Skill> NameComparatorDESC = new Comparator<Skill>() {
		@Override
		public int compare(Skill d1, Skill d2)    {
			//descending order
			return d2.name.toUpperCase().compareTo(d1.name.toUpperCase());
		}
	};

	/**
	 * Returns the difference of the two levels: 3 against 5 gives -2, which sorts the lower
	 * minimum level first.
	 */
	public static Comparator<Skill> LevelComparator = new Comparator<Skill>() {
		@Override
		public int compare(Skill d1, Skill d2)    {
			//ascending order
			return (int) (( (float) d1.minLevel) - d2.minLevel);
		}
	};
	public static Comparator<Skill> LevelComparatorDESC = new Comparator<Skill>() {
		@Override
		public int compare(Skill d1, Skill d2)    {
			//descending order
			return (int) (d2.minLevel - ( (float) d1.minLevel) );
		}
	};
	
	
			/**
			 * Checks run in this order, so a curse that is also temporary still gets A. UID is
			 * read only when the skill is neither curse nor disease, and must then be non-null. A
			 * temporary bad entry gets D, any other temporary entry E, and everything else Z.
			 */
			public String sorter() {
				if (isCurse()) {
					return "A";
				} else if (isDisease()) {
					return "B";
				} else if (UID.equals("S0677")) {
					return "C";
				} else if (temporary && bad) {
					return "D";
				} else if (temporary) {
					return "E";
				}
				return "Z";
			}

			
			/**
			 * Returns an empty string for zero; callers pass negated values where a larger mod
			 * means less of the named quantity.
			 */
			public String getIncreaseDecrease(float val) {
				if (val > 0) { return "Increases"; }
				if (val < 0) { return "Decreases"; }
				return "";
			}

			/**
			 * 1 gives an empty string; 0, 2 or any negative count gives "s".
			 */
			public String getS(int count) {
				if (count != 1) { return "s";   }
				return "";
			}
			/**
			 * Supplies only the sign; chancePhrase pairs it with Math.abs of the number, so -0.1
			 * at lvl 2 prints as "-20%".
			 */
			public String getSign(float val) {
				if (val > 0) { return "+";   }
				if (val < 0) { return "-";   }
				return "";
			}

			
}
