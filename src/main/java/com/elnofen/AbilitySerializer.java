/*
 * Builds an Ability game object from one JSON object, for libGDX's Json reader when this
 * serializer handles that type. Every key is read as a string through JsonValue.getString with a
 * default, so absent keys fall back to the default, not an error. The helpers getIntVal,
 * getFloatVal and getBoolVal then turn those strings into numbers and flags. Several keys use the
 * marker "X" for true, and some use single-letter codes to pick one of a group of flags. Any parse
 * failure drops the whole entry: read logs it and returns null instead of a partly filled Ability.
 */
package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Json.Serializer implementation for Ability; only the read direction fills anything in.
 */
public class AbilitySerializer implements Json.Serializer<com.elnofen.Ability> {
    /**
     * Log tag for the targeting-type message and the exception text in read.
     */
    private final static String TAG = "AbilitySerializer";

    @Override
    public void write(Json json, Ability ability, Class c) {
    }

    /**
     * Fills a new Ability field by field, in the fixed key order below, and returns it, or null if
     * any conversion throws. Each key is looked up by exact, case-sensitive name, so a misspelled
     * key silently takes its default.
     */
    @Override
    public Ability read(Json json, JsonValue jsonData, Class c) {
        // A fresh instance per call, so fields no line below assigns keep whatever the Ability
        // constructor gives them.
        Ability ability = new Ability();
        // The whole field mapping sits in one try, so one bad value (for example "abc" for a
        // number, or an unknown monster type) discards every field read before it.
        try {
            // Plain text fields default to the empty string, never null, when the key is absent.
            ability.UID = jsonData.getString("UID","");
            ability.name = jsonData.getString("name", "");
            ability.description = jsonData.getString("description", "");
            ability.animation = jsonData.getString("animation", "");
            ability.defenderAnimation = jsonData.getString("defenderAnimation","");
            ability.endAnimation = jsonData.getString("endAnimation","");
            ability.thumbnail = jsonData.getString("thumbnail", "");
            ability.projectile = jsonData.getString("projectile", "");
            // Read as raw text and parsed with Float.valueOf, so "0.5" gives 0.5 seconds-or-units
            // as the Ability uses it, and an absent or empty key gives 0.
            String projectileDelay = jsonData.getString("projectileDelay","");
            if (!projectileDelay.equals("")) ability.projectileDelay = Float.valueOf(projectileDelay);
            else ability.projectileDelay = (float)0;
            ability.effect = jsonData.getString("effect","");
            ability.triggeredEffect = jsonData.getString("triggeredEffect","");
            // Any non-empty value sets the flag, including the text "false"; only an absent or
            // empty key leaves it false. The same rule applies to autoDefend below.
            if (!jsonData.getString("autoTrigger","").equals("")) ability.autoTrigger = true;
            else ability.autoTrigger = false;
            if (!jsonData.getString("autoDefend","").equals("")) ability.autoDefend = true;
            else ability.autoDefend = false;
            ability.casterEffect = jsonData.getString("casterEffect","");
            ability.classLimit = jsonData.getString("classLimit","");
            ability.raceLimit = jsonData.getString("raceLimit","");
            ability.requires = jsonData.getString("requires","");
            ability.upgrades = jsonData.getString("upgrades","");
            ability.condition = jsonData.getString("condition","");
            // Integer fields go through getIntVal, which needs a whole number: "3" gives 3, while
            // "3.0" or "3f" throws and makes read return null.
            ability.minLevel = getIntVal(jsonData.getString("minLevel","0"));
            ability.noFactor = getBoolVal(jsonData.getString("noFactor","false"));
            ability.baseRange = getIntVal(jsonData.getString("baseRange","0"));
            ability.los = getBoolVal(jsonData.getString("LOS","false"));
            // Durations are applied through setters rather than direct assignment, with 0 when the
            // key is absent.
            ability.setDuration(getIntVal(jsonData.getString("duration","0")));
            ability.setNonCombatDuration(getIntVal(jsonData.getString("NCDuration","0")));
            // An absent or empty cooldown falls back to 4, not 0; "2" gives 2, and "0" gives 0
            // because only the empty string triggers the fallback.
            String cooldown = jsonData.getString("cooldown","");
            if (cooldown.equals("")) ability.setCooldown(4);
            else ability.setCooldown(getIntVal(cooldown));
            // The max-use setters are called only when a value is given, so an absent key leaves
            // the Ability's own starting limit in place.
            String maxUses = jsonData.getString("maxUses","");
            if (!maxUses.equals("")) ability.setMaxUses(getIntVal(maxUses));
            String maxUsesCombat = jsonData.getString("maxUsesCombat","");
            if (!maxUsesCombat.equals("")) ability.setMaxUsesCombat(getIntVal(maxUsesCombat));
            ability.areaOfEffect = getIntVal(jsonData.getString("aoe","0"));
            // The default "1f" parses with Float.valueOf because a trailing f is accepted, giving
            // 1.0; an explicitly empty value also gives 1, so stamina cost is 1 unless a number is
            // given.
            String staminaCost = jsonData.getString("SPCost","1f");
            if (staminaCost.equals("")) ability.staminaCost = (float)1;
            else ability.staminaCost = getFloatVal(staminaCost);
            // Float fields default to "0f", which getFloatVal parses to 0.0.
            ability.coneSpread = getFloatVal(jsonData.getString("coneSpread","0f"));
            ability.accuracy = getFloatVal(jsonData.getString("ACC","0f"));
            ability.dmgBonus = getFloatVal(jsonData.getString("DMG","0f"));
            ability.baseDmg = getFloatVal(jsonData.getString("baseDmg","0f"));
            ability.maxDmg = getFloatVal(jsonData.getString("maxDmg","0f"));
            // Only the exact marker "X" sets drainHealth; any other value leaves the field as the
            // constructor set it rather than forcing false. drainStamina, remember and MTExclusive
            // follow the same rule.
            if (jsonData.getString("drainHealth","").equals("X")) ability.drainHealth = true;
            ability.baseSPDmg = getFloatVal(jsonData.getString("baseSPDmg","0f"));
            ability.maxSPDmg = getFloatVal(jsonData.getString("maxSPDmg","0f"));
            if (jsonData.getString("drainStamina","").equals("X")) ability.drainStamina = true;
            // All three role flags are cleared first so exactly one of them ends up true after the
            // type code below.
            ability.offense = false;
            ability.defense = false;
            ability.support = false;
            // "D" selects defense and "S" selects support; the default "O" and any other code,
            // such as "d" or "X", fall through to offense.
            String type = jsonData.getString("type","O");
            if (type.equals("D")) ability.defense = true;
            else if (type.equals("S")) ability.support = true;
            else ability.offense = true;
            // Specialty flags are cleared first so at most one is set below.
            ability.magic = false;
            ability.holy = false;
            ability.flask = false;
            ability.psychic = false;
            ability.necrotic = false;
            String specialty = jsonData.getString("specialty","");
            // Codes are matched exactly: "M", "H", "F", "P" or "N" set one flag, while an empty or
            // unknown code leaves all five false.
            if (specialty.equals("M")) ability.magic = true;
            else if (specialty.equals("H")) ability.holy = true;
            else if (specialty.equals("F")) ability.flask = true;
            else if (specialty.equals("P")) ability.psychic = true;
            else if (specialty.equals("N")) ability.necrotic = true;
            // Cleared and then set only on "X", so unlike drainHealth this flag is false for any
            // other value.
            ability.physical = false;
            if (jsonData.getString("physical","").equals("X")) ability.physical = true;
            ability.temporary = false;
            if (jsonData.getString("temporary","").equals("X")) ability.temporary = true;
            ability.hidden = false;
            if (jsonData.getString("hidden","").equals("X")) ability.hidden = true;
            // getBoolVal accepts both the "X" marker and "true", so "X", "true" and "TRUE" all
            // give true here.
            ability.spirit = getBoolVal(jsonData.getString("spirit","false"));
            ability.staticInPlace = getBoolVal(jsonData.getString("static","false"));
            ability.dmgToAll = getBoolVal(jsonData.getString("dmgToAll","false"));
            ability.badForEnemies = getBoolVal(jsonData.getString("badForEnemies","false"));
            ability.melee = getBoolVal(jsonData.getString("melee","false"));
            ability.ranged = getBoolVal(jsonData.getString("ranged","false"));
            ability.autoHit = getBoolVal(jsonData.getString("autoHit","false"));
            // Lower-cased so later comparisons against this text do not depend on the case used in
            // the data.
            ability.special = jsonData.getString("special","").toLowerCase();
            if (jsonData.getString("remember","").equals("X")) ability.remember = true;
            ability.automatic = getBoolVal(jsonData.getString("automatic","false"));
            ability.opportunityAttack = getBoolVal(jsonData.getString("opportunityAttack","false"));
            ability.ignoreBodies = getBoolVal(jsonData.getString("ignoreBodies","false"));
            ability.attributeAccMod = jsonData.getString("attAccMod","");
            // Combat availability code: "X" means out of combat only, "B" means both, and the
            // default "C" or any other value means combat only, so at least one of the two flags
            // is always true.
            String NC = jsonData.getString("NC","C");
            if (NC.equals("X")) {
                ability.nonCombat = true;
                ability.combat = false;
            } else
            if (NC.equals("B")) {
                ability.nonCombat = true;
                ability.combat = true;
            } else {
                ability.nonCombat = false;
                ability.combat = true;
            }
            ability.weaponDmg = getBoolVal(jsonData.getString("weaponDmg","false"));
            ability.multiPart = getBoolVal(jsonData.getString("multiPart","false"));
            // A default of "0" without a trailing f still parses as a float, giving 0.0.
            ability.armorBypass = getFloatVal(jsonData.getString("armorBypass","0"));
            ability.armorDamageMultiplier = getFloatVal(jsonData.getString("armorDmgMultiplier","0"));
            ability.precision = getBoolVal(jsonData.getString("precision","false"));
            ability.priorityCondition = jsonData.getString("priorityCondition","");
            ability.followsMiss = getBoolVal(jsonData.getString("followsMiss","false"));
            ability.followsHit = getBoolVal(jsonData.getString("followsHit","false"));
            ability.followsMelee = getBoolVal(jsonData.getString("followsMelee","false"));
            ability.followsAttack = getBoolVal(jsonData.getString("followsAttack","false"));
            ability.counter = getBoolVal(jsonData.getString("counter","false"));
            ability.counterAcc = getFloatVal(jsonData.getString("counterACC","0"));
            ability.counterDmg = getFloatVal(jsonData.getString("counterDMG","0"));
            ability.moves = getBoolVal(jsonData.getString("moves","false"));
            ability.trigger = getBoolVal(jsonData.getString("trigger","false"));
            ability.staticInvisible = getBoolVal(jsonData.getString("staticInvisible","false"));
            ability.staticNoTrigger = jsonData.getString("staticNoTrigger","");
            ability.blocksMovement = getBoolVal(jsonData.getString("blocksMovement","false"));
            ability.blocksAttack = getBoolVal(jsonData.getString("blocksAttack","false"));
            ability.lowGround = getBoolVal(jsonData.getString("lowGround","false"));
            ability.limitGround = jsonData.getString("limitGround","");
            ability.freezeGround = getBoolVal(jsonData.getString("freezeGround","false"));
            ability.blocksLOS = getBoolVal(jsonData.getString("blocksLOS","false"));
            ability.immobilize = getBoolVal(jsonData.getString("immobilize","false"));
            ability.frozen = getBoolVal(jsonData.getString("frozen","false"));
            ability.levitate = getBoolVal(jsonData.getString("levitate","false"));
            ability.growBig = getBoolVal(jsonData.getString("growBig","false"));
            ability.invisible = getBoolVal(jsonData.getString("invisible","false"));
            ability.invulnerable = getBoolVal(jsonData.getString("invulnerable","false"));
            ability.revealHidden = getBoolVal(jsonData.getString("revealHidden","false"));
            ability.retainHiddenAfter = getBoolVal(jsonData.getString("retainHiddenAfter","false"));
            ability.cantAttack = getBoolVal(jsonData.getString("cantAttack","false"));
            ability.noActionCost = getBoolVal(jsonData.getString("noActionCost","false"));
            ability.noMoveBefore = getBoolVal(jsonData.getString("noMoveBefore","false"));
            ability.noDarkPenalty = getBoolVal(jsonData.getString("noDarkPenalty","false"));
            ability.lighting = getFloatVal(jsonData.getString("lighting","0f"));
            ability.noise = getFloatVal(jsonData.getString("noise","0f"));
            ability.onlyEmpty = getBoolVal(jsonData.getString("onlyEmpty","false"));
            ability.projectileSound = jsonData.getString("projectileSound","");
            ability.effectSound = jsonData.getString("effectSound","");
            ability.triggeredSound = jsonData.getString("triggeredSound","");
            ability.invisibleMoveGround = jsonData.getString("invisibleMoveGround","");
            ability.canUseAsSupport = getBoolVal(jsonData.getString("canUseAsSupport","false"));
            // Elemental damage and resistance values use short keys: base and max fire, ice,
            // shock, poison and bleed damage, each followed by its resistance.
            ability.baseFireDmg = getFloatVal(jsonData.getString("BFD","0f"));
            ability.maxFireDmg = getFloatVal(jsonData.getString("MFD","0f"));
            ability.fireResistance = getFloatVal(jsonData.getString("FR","0f"));
            ability.baseIceDmg = getFloatVal(jsonData.getString("BID","0f"));
            ability.maxIceDmg = getFloatVal(jsonData.getString("MID","0f"));
            ability.iceResistance = getFloatVal(jsonData.getString("IR","0f"));
            ability.baseShockDmg = getFloatVal(jsonData.getString("BSD","0f"));
            ability.maxShockDmg = getFloatVal(jsonData.getString("MSD","0f"));
            ability.shockResistance = getFloatVal(jsonData.getString("SR","0f"));
            ability.basePoisonDmg = getFloatVal(jsonData.getString("BPD","0f"));
            ability.maxPoisonDmg = getFloatVal(jsonData.getString("MPD","0f"));
            ability.poisonResistance = getFloatVal(jsonData.getString("PR","0f"));
            ability.baseBleedDmg = getFloatVal(jsonData.getString("BBDD","0f"));
            ability.maxBleedDmg = getFloatVal(jsonData.getString("MBDD","0f"));
            ability.bleedResistance = getFloatVal(jsonData.getString("BDR","0f"));
            // Status-effect modifiers use two-letter keys; the matching resistances further down
            // use the same codes with an R suffix.
            ability.slowMod = getFloatVal(jsonData.getString("SW","0f"));
            ability.weakMod = getFloatVal(jsonData.getString("WK","0f"));
            ability.stunMod = getFloatVal(jsonData.getString("ST","0f"));
            ability.blindMod = getFloatVal(jsonData.getString("BL","0f"));
            ability.panicMod = getFloatVal(jsonData.getString("PA","0f"));
            ability.sleepMod = getFloatVal(jsonData.getString("SL","0f"));
            ability.confuseMod = getFloatVal(jsonData.getString("CF","0f"));
            ability.elementalResistance = getFloatVal(jsonData.getString("ER","0f"));
            ability.allEffectsResistance = getFloatVal(jsonData.getString("AR","0f"));
            ability.charmMod = getFloatVal(jsonData.getString("charm","0f"));
            ability.silentMod = getFloatVal(jsonData.getString("silence","0f"));
            ability.paralyzeMod = getFloatVal(jsonData.getString("paralyze","0f"));
            ability.paralyzeImmunity = getBoolVal(jsonData.getString("paralyzeImmunity","false"));
            ability.baseShieldPts = getFloatVal(jsonData.getString("baseShieldPts","0f"));
            ability.shieldPtsPerLevel = getFloatVal(jsonData.getString("shieldPtsPerLevel","0f"));
            ability.nightVision = getFloatVal(jsonData.getString("nightVision","0f"));
            // Defaults to 1 rather than 0, unlike the other float fields.
            ability.LOSOpacity = getFloatVal(jsonData.getString("LOSOpacity","1f"));
            ability.slowResistance = getFloatVal(jsonData.getString("SWR","0f"));
            ability.weakResistance = getFloatVal(jsonData.getString("WKR","0f"));
            ability.stunResistance = getFloatVal(jsonData.getString("STR","0f"));
            ability.blindResistance = getFloatVal(jsonData.getString("BLR","0f"));
            ability.panicResistance = getFloatVal(jsonData.getString("PAR","0f"));
            ability.sleepResistance = getFloatVal(jsonData.getString("SLR","0f"));
            ability.confuseResistance = getFloatVal(jsonData.getString("CFR","0f"));
            // These two keys contain a space and must appear in the data exactly as written.
            ability.magicResistance = getFloatVal(jsonData.getString("magic resist","0f"));
            ability.physicalResistance = getFloatVal(jsonData.getString("physical resist","0f"));
            ability.baseHealth = getFloatVal(jsonData.getString("baseHealth","0f"));
            ability.maxHealth = getFloatVal(jsonData.getString("maxHealth","0f"));
            ability.baseStamina = getFloatVal(jsonData.getString("baseStamina","0f"));
            ability.maxStamina = getFloatVal(jsonData.getString("maxStamina","0f"));
            ability.pctStamina = getFloatVal(jsonData.getString("pctStamina","0f"));
            ability.moveMod = getFloatVal(jsonData.getString("moveMod","0f"));
            ability.initMod = getFloatVal(jsonData.getString("initMod","0f"));
            ability.staminaRegenMod = getFloatVal(jsonData.getString("staminaRegenMod","0f"));
            ability.defenseMod = getFloatVal(jsonData.getString("defenseMod","0f"));
            ability.rangedDefenseMod = getFloatVal(jsonData.getString("rangedDefenseMod","0f"));
            ability.meleeDefenseMod = getFloatVal(jsonData.getString("meleeDefenseMod","0f"));
            ability.removeStatusEffects = getBoolVal(jsonData.getString("removeStatusEffects","false"));
            ability.carryWeightMod = getFloatVal(jsonData.getString("carryWeightMod","0f"));
            ability.moraleMod = getFloatVal(jsonData.getString("moraleMod","0f"));
            ability.defendBypass = getBoolVal(jsonData.getString("defendBypass","false"));
            // pushback, peerDist and the two damage thresholds below are integers, so a decimal
            // value such as "1.5" throws and discards the entry.
            ability.pushback = getIntVal(jsonData.getString("pushback","0"));
            ability.pullnear = getBoolVal(jsonData.getString("pullnear","false"));
            ability.knockdown = getFloatVal(jsonData.getString("knockdown","0f"));
            ability.peerDist = getIntVal(jsonData.getString("peerDist","0"));
            ability.damageToUnattach = getIntVal(jsonData.getString("dmgToUnattach","0"));
            ability.damageToSpitUp = getIntVal(jsonData.getString("dmgToSpitUp","0"));
            ability.injuryChance = getFloatVal(jsonData.getString("injuryChance","0f"));
            ability.extraMeleeAttacks = getIntVal(jsonData.getString("extraMeleeAttacks","0"));
            ability.classMoraleMod = getFloatVal(jsonData.getString("classMoraleMod","0f"));
            ability.moraleClass = jsonData.getString("moraleClass","");
            ability.accMod = getFloatVal(jsonData.getString("ACCMod","0f"));
            ability.dmgMod = getFloatVal(jsonData.getString("DmgMod","0f"));
            ability.rawDmgMod = getFloatVal(jsonData.getString("rawDmgMod","0f"));
            ability.rawDmgPreventMod = getFloatVal(jsonData.getString("rawDmgPreventMod","0f"));
            ability.criticalMod = getFloatVal(jsonData.getString("criticalMod","0f"));
            // aggressionMod uses the default "0", which parses to 0.0 the same way as "0f".
            ability.aggressionMod = getFloatVal(jsonData.getString("aggressionMod","0"));
            ability.extraDefendStaminaMod = getFloatVal(jsonData.getString("extraDefendStaminaMod","0f"));
            ability.attackStaminaMod = getFloatVal(jsonData.getString("attackStaminaMod","0f"));
            ability.walkStaminaMod = getFloatVal(jsonData.getString("walkStaminaMod","0f"));
            ability.walkBeyondLimitStaminaMod = getFloatVal(jsonData.getString("walkBeyondLimitStaminaMod","0f"));
            ability.defendNoAttackStaminaMod = getFloatVal(jsonData.getString("defendNoAttackStaminaMod","0f"));
            ability.shieldSizeMod = getFloatVal(jsonData.getString("shieldSizeMod","0f"));
            ability.abilityStaminaMod = getFloatVal(jsonData.getString("abilityStaminaMod","0f"));
            ability.autoAfterMove = getBoolVal(jsonData.getString("autoAfterMove","false"));
            ability.autoCounter = getBoolVal(jsonData.getString("autoCounter","false"));
            ability.autoActivate = getBoolVal(jsonData.getString("autoActivate","false"));
            ability.autoActivateWhenAttacked = getBoolVal(jsonData.getString("autoActivateWhenAttacked","false"));
            ability.autoActivateWhenDamaged = getBoolVal(jsonData.getString("autoActivateWhenDamaged","false"));
            ability.canUseImmediately = getBoolVal(jsonData.getString("canUseImmediately","false"));
            ability.contactBased = getBoolVal(jsonData.getString("contactBased","false"));
            ability.noReport = getBoolVal(jsonData.getString("noReport","false"));
            ability.noReportUse = getBoolVal(jsonData.getString("noReportUse","false"));
            ability.hitHidden = getBoolVal(jsonData.getString("hitHidden","false"));
            ability.stacks = getBoolVal(jsonData.getString("stacks","false"));
            ability.targetArea = jsonData.getString("targetArea","");
            ability.summon = jsonData.getString("summon","");
            ability.abilityTrigger = jsonData.getString("abilityTrigger","");
            ability.diseaseChance = getFloatVal(jsonData.getString("diseaseChance","0f"));
            ability.disease = jsonData.getString("disease","");
            ability.diseaseResist = getFloatVal(jsonData.getString("diseaseResist","0f"));
            // An empty or absent type maps to NONE; otherwise the text must match an enum constant
            // name exactly, so "none" or an unknown name throws IllegalArgumentException and read
            // returns null.
            String MT = jsonData.getString("MonsterType","");
            if (MT.equals("")) ability.monsterType = Monster.monsterTypes.NONE;
            else ability.monsterType = Monster.monsterTypes.valueOf(MT);
            String MTExclusive = jsonData.getString("MTExclusive","");
            if (MTExclusive.equals("X")) ability.MTExclusive = true;
            // Cleared before the check so the field is false for any value other than "X".
            String restoreAllHealth = jsonData.getString("restoreAllHealth","");
            ability.restoreAllHealth = false;
            if (restoreAllHealth.equals("X")) ability.restoreAllHealth = true;
            ability.MTDefenseMod = getFloatVal(jsonData.getString("MTDefenseMod","0f"));
            ability.MTDmgBonus = getFloatVal(jsonData.getString("MTDmgBonus","0f"));
            ability.MTAccBonus = getFloatVal(jsonData.getString("MTAccBonus","0f"));
            // The targeting type is set to 0 whatever the JSON holds, then logged with the
            // ability's name.
            ability.setTargetingType(0);
            Log.i(TAG,"set ability " + ability.name + " targetingType to " + ability.targetingType.toString());
            // Status-removal flags use RMV plus the effect's key, so "RMVP" covers poison and
            // "RMVST" covers stun.
            ability.poisonRemove = getBoolVal(jsonData.getString("RMVP","false"));
            ability.bleedRemove = getBoolVal(jsonData.getString("RMVBD","false"));
            ability.slowRemove = getBoolVal(jsonData.getString("RMVSW","false"));
            ability.weakRemove = getBoolVal(jsonData.getString("RMVWK","false"));
            ability.stunRemove = getBoolVal(jsonData.getString("RMVST","false"));
            ability.blindRemove = getBoolVal(jsonData.getString("RMVBL","false"));
            ability.panicRemove = getBoolVal(jsonData.getString("RMVPA","false"));
            ability.sleepRemove = getBoolVal(jsonData.getString("RMVSL","false"));
            ability.confuseRemove = getBoolVal(jsonData.getString("RMVCF","false"));
            ability.charmRemove = getBoolVal(jsonData.getString("RMVcharm","false"));
            ability.paralyzeRemove = getBoolVal(jsonData.getString("RMVparalyze","false"));
            ability.charmResistance = getFloatVal(jsonData.getString("charmResist","0f"));
            // True only when the key parses as true or "X"; every other path, including the flask
            // case, leaves it false.
            ability.canTargetDeepWater = false;
            if (getBoolVal(jsonData.getString("canTargetDeepWater","false"))) ability.canTargetDeepWater = true;
            else if (ability.flask) ability.canTargetDeepWater = false;
            ability.canUseInDeepWater = false;
            if (getBoolVal(jsonData.getString("canUseInDeepWater","false"))) ability.canUseInDeepWater = true;
            ability.hitUnderwater = false;
            if (getBoolVal(jsonData.getString("hitUnderwater","false"))) ability.hitUnderwater = true;
            ability.showHitAnimArmorMitigate = false;
            if (getBoolVal(jsonData.getString("SHAAM","false"))) ability.showHitAnimArmorMitigate = true;
            // Like physical, only "X" makes it true and every other value gives false.
            if (jsonData.getString("throwable","").equals("X")) ability.throwable = true;
            else ability.throwable = false;
            // These two factors default to 5 rather than 0 when the key is absent or empty.
            ability.dmgToAllOffAtFactor = getIntVal(jsonData.getString("dmgToAllOffAtFactor","5"));
            ability.aoeAtFactor = getIntVal(jsonData.getString("aoeAtFactor","5"));
            ability.wet = getBoolVal(jsonData.getString("wet","false"));
            ability.flamable = getBoolVal(jsonData.getString("flamable","false"));
            ability.baseWaterDmg = getFloatVal(jsonData.getString("BWD","0f"));
            ability.maxWaterDmg = getFloatVal(jsonData.getString("MWD","0f"));

        } catch (Exception ex) {
            // The exception text and each stack frame are written to the log before the entry is
            // dropped.
            Log.i(TAG, ex.toString());
            for (StackTraceElement s : ex.getStackTrace()) {
                Log.i("ArmorSerializer", s.toString());
            }
            // A failed parse yields null rather than a partly filled Ability, so callers must
            // expect null for a bad entry.
            return null;
        }
        // Reached only when every field above converted without an exception.
        return ability;
    }

    /**
     * Empty text gives 0; anything else must be a valid whole number for Integer.valueOf, so "7"
     * gives 7 and "7.5" throws NumberFormatException.
     */
    public Integer getIntVal(String inp) {
        if (inp.equals("")) return 0;
        else return Integer.valueOf(inp);
    }

    /**
     * Empty text gives 0.0; otherwise Float.valueOf parses it, accepting forms such as "2", "1.5"
     * and "0f", and throwing NumberFormatException on non-numeric text.
     */
    public Float getFloatVal(String inp) {
        if (inp.equals("")) return (float) 0;
        else return Float.valueOf(inp);
    }

    /**
     * Empty text gives false and the marker "X" gives true; any other text goes to
     * Boolean.valueOf, which gives true only for "true" in any letter case, so "yes" or "1" give
     * false.
     */
    public Boolean getBoolVal(String inp) {
        if (inp.equals("")) return false;
        else if (inp.equals("X")) return true;
        else return Boolean.valueOf(inp);
    }

}
