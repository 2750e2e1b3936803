package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Definition of one ability, loaded as data and serialized through Kryo's KryoSerializable, so
 * Kryo calls the write and read methods this class provides. The Boolean wrapper fields are
 * auto-unboxed in plain if tests in getAbilityDetails, so every one of them must be set to true or
 * false before that call, or it throws a NullPointerException. The same holds for the String
 * fields, which are compared with equals or startsWith.
 */
public class Ability implements KryoSerializable
{
    public float MTAccBonus;
    public float MTDefenseMod;
    public float MTDmgBonus;
    public String UID;
    public float abilityStaminaMod;
    public float accMod;
    public float accuracy;
    public float allEffectsResistance;
    public int areaOfEffect;
    public float armorBypass;
    public float armorDamageMultiplier;
    public float attackStaminaMod;
    public String attributeAccMod;
    public Boolean autoActivateWhenAttacked;
    public Boolean autoActivateWhenDamaged;
    public Boolean autoCounter;
    public Boolean autoDefend;
    public Boolean autoTrigger;
    public Boolean automatic;
    public Boolean badForEnemies;
    public float baseBleedDmg;
    public float baseDmg;
    public float baseFireDmg;
    public float baseHealth;
    public float baseIceDmg;
    public float basePoisonDmg;
    public int baseRange;
    public float baseSPDmg;
    public float baseShieldPts;
    public float baseShockDmg;
    public float baseStamina;
    public float baseWaterDmg;
    public Boolean bleedRemove;
    public float bleedResistance;
    public float blindMod;
    public Boolean blindRemove;
    public float blindResistance;
    public Boolean blocksAttack;
    public Boolean blocksLOS;
    public Boolean blocksMovement;
    Boolean canTargetDeepWater;
    Boolean canUseInDeepWater;
    public Boolean cantAttack;
    public float carryWeightMod;
    public float charmMod;
    public Boolean charmRemove;
    public float charmResistance;
    public float classMoraleMod;
    public Boolean combat;
    public float coneSpread;
    public float confuseMod;
    public Boolean confuseRemove;
    public float confuseResistance;
    public Boolean contactBased;
    public Boolean counter;
    public float counterAcc;
    public float counterDmg;
    public float criticalMod;
    public int damageToSpitUp;
    public int damageToUnattach;
    public Boolean defendBypass;
    public float defendNoAttackStaminaMod;
    public Boolean defense;
    public float defenseMod;
    public float diseaseChance;
    public float diseaseResist;
    public float dmgBonus;
    public float dmgMod;
    public float elementalResistance;
    public float extraDefendStaminaMod;
    public int extraMeleeAttacks;
    public float fireResistance;
    public Boolean flamable;
    public Boolean flask;
    public Boolean followsAttack;
    public Boolean followsHit;
    public Boolean followsMelee;
    public Boolean followsMiss;
    public Boolean frozen;
    public Boolean growBig;
    public Boolean hitHidden;
    public Boolean hitUnderwater;
    public Boolean holy;
    public float iceResistance;
    public Boolean ignoreBodies;
    public Boolean immobilize;
    public float initMod;
    public float injuryChance;
    public Boolean invisible;
    public String invisibleMoveGround;
    public Boolean invulnerable;
    public float knockdown;
    public Boolean levitate;
    public String limitGround;
    public Boolean los;
    public Boolean lowGround;
    public Boolean magic;
    public float magicResistance;
    public Boolean melee;
    public float meleeDefenseMod;
    public int minLevel;
    public Monster.monsterTypes monsterType;
    public String moraleClass;
    public float moraleMod;
    public float moveMod;
    public Boolean moves;
    public Boolean multiPart;
    public String name;
    public Boolean necrotic;
    public float nightVision;
    public Boolean noActionCost;
    public Boolean noDarkPenalty;
    Boolean noFactor;
    public Boolean noMoveBefore;
    public Boolean nonCombat;
    public Boolean offense;
    public Boolean onlyEmpty;
    public Boolean opportunityAttack;
    public float panicMod;
    public Boolean panicRemove;
    public float panicResistance;
    public Boolean paralyzeImmunity;
    public float paralyzeMod;
    public Boolean paralyzeRemove;
    public float pctStamina;
    public int peerDist;
    public Boolean physical;
    public float physicalResistance;
    public Boolean poisonRemove;
    public float poisonResistance;
    public Boolean precision;
    public String projectile;
    public Boolean psychic;
    public boolean pullnear;
    public int pushback;
    public Boolean ranged;
    public float rangedDefenseMod;
    public float rawDmgMod;
    public float rawDmgPreventMod;
    public Boolean removeStatusEffects;
    public String requires;
    public Boolean restoreAllHealth;
    public float shieldPtsPerLevel;
    public float shieldSizeMod;
    public float shockResistance;
    public float silentMod;
    public float sleepMod;
    public Boolean sleepRemove;
    public float sleepResistance;
    public float slowMod;
    public Boolean slowRemove;
    public float slowResistance;
    public String special;
    public Boolean spirit;
    public Boolean stacks;
    public float staminaRegenMod;
    public Boolean staticInPlace;
    public float stunMod;
    public Boolean stunRemove;
    public float stunResistance;
    public String summon;
    public Boolean support;
    public String targetArea;
    Boolean temporary;
    public String upgrades;
    public float walkBeyondLimitStaminaMod;
    public float walkStaminaMod;
    public float weakMod;
    public Boolean weakRemove;

    /**
     * Builds the player-facing description as one comma-separated sentence. Clauses are added in a
     * fixed order, so moving a block changes the text players read. Some local values set early
     * are read later: charge, range, the shadowing areaOfEffect, bonus and the two durations.
     * factor selects the upgrade tier passed to every getXxx(factor) getter, and skipUpgrades
     * suppresses only the trailing upgrade clauses.
     */
    public String getAbilityDetails(CharacterStats stats, int factor, Boolean skipUpgrades)
    {
        boolean charge = false;
        String description = "";
        // A level of 0 means there is no level prefix, and then the type word alone is title-cased
        // below.
        int level = getMinLevel(factor);
        if (level > 0)
            description += "Level " + level + " ";
        if (offense)
            description += "offensive";
        else if (defense)
            description += "defensive";
        else if (support)
            description += "support";
        // Title-casing runs before the TEMPORARY note is appended, so only "offensive",
        // "defensive" or "support" is affected and the note keeps its own casing.
        if (level == 0)
            description = ScreenManager.getInstance().getLibrary().toTitleCase(description);
        if (temporary)
            description += ", TEMPORARY (removed when return to town)";

        // range is a local copy that the stat-based additions further down change. baseRange and
        // this.areaOfEffect stay the unmodified definition values, and later clauses test those
        // instead.
        int range = stats.getAbilityRange(this, null, counter);
        // This local shadows the field of the same name. Wherever a test is about the definition
        // rather than the character's effective value, the field is read explicitly as
        // this.areaOfEffect.
        int areaOfEffect = stats.getAbilityAOERaw(this);

        // requires is a semicolon-separated list. An empty string means no equipment requirement,
        // and a null value would throw here.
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
                // For these two keys the requirement is not equipment, so "an equipped " is
                // removed from the text already built before the phrase is appended.
                if (requires.equals("freesecondary"))
                    description = description.replace("an equipped ", "") + "your left hand to be free (2H-melee is ok)";
                if (requires.equals("devout"))
                    description = description.replace("an equipped ", "") + "the Devout skill (earned when you pray at church and lasts four months)";
            }
            description += getFormattedCombinedString("", "or");
        }
        if (!projectile.equals(""))
            description += ", projectile";
        // A melee ability with range above 1 and a cone spread counts as a charge. The charge flag
        // set here later replaces the numeric range, suppresses the "cone spread" label and adds
        // the per-square damage note, so this block must run first.
        if (melee)
        {
            if (baseRange > 1 && coneSpread > 0)
            {
                charge = true;
                description += ", melee-type CHARGE attack";

            }
            else
                description += ", melee";
            String strExtra = "";
            // The STR damage note is shown only when the ability deals health damage, and the DEX
            // accuracy note only for offensive abilities. The join handles either one alone or
            // both.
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
        // When an ability is both melee and ranged, "or ranged ... depending on equipped weapon"
        // continues the melee clause instead of starting a new one.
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
        // Self-only is decided from the effective area (the local) and from baseRange 0. A counter
        // ability is excluded even when both values are 0.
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
        // Each letter in attributeAccMod adds one clause, and the test ignores case, so "sd" and
        // "SD" give the same text. The letter Z is not tested here; it is read only by the
        // knockdown clause.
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
        // A range of 1 or less adds no range clause. For a charge the range is the mover's current
        // MP, so no number is shown.
        if (range > 1)
        {
            if (charge)
                description += ", range is current movement points";
            else
            {
                // Each school adds a third of a point per attribute point above 8, truncated
                // toward zero. For example, CON 14 gives (int)(6 * 0.34) = (int)2.04 = 2 extra
                // squares, before spellRangeMod. The magic and holy bonuses apply only at
                // attribute 8 or above, while the psychic and flask flat mods apply whatever the
                // attribute. Several school flags on one ability stack.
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
        // The effective area comes from stats. School modifiers are added only when the definition
        // itself has an area (this.areaOfEffect > 0), and only one school applies, in the order
        // flask, magic, holy, psychic. Each adds a quarter point per attribute point above 8: DEX
        // 12 on a flask gives (int)(4 * 0.25) = 1 extra.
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
            // "blanket" is tested as a prefix of special, so suffixed variants also get the
            // barrage clause.
            if (special.startsWith("blanket"))
            {
                description += ", barrage (multiple random projectiles blanketing an area)";
            }
        }
        // The cone label depends on baseRange. A range of 1 is a sweep. A range above 0 combined
        // with a defined area is a point-to-point beam. Any other positive spread is a cone,
        // unless it is a charge, which is described elsewhere.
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
            // A negative coneSpread encodes the half-width of a perpendicular line. For example,
            // -2 gives (int)(2 * 2 + 1) = 5 squares wide and -1.5 gives 4.
            description += ", line " + (int) (Math.abs(coneSpread) * 2 + 1) + " wide perpendicular from caster";
        }
        // Abilities that hit automatically skip the defence clause. Physical or melee attacks are
        // defended with melee defence, and everything else with magik defence.
        if (offense && !autoHit)
        {
            if (physical || melee)
                description += ", target defends with melee defense";
            else
                description += ", target defends with magik defense";
        }
        if (ignoreBodies)
            description += ", volley (can target over others)";

        // The two durations are the in-combat value (before) and the non-combat value (after). By
        // the text below, -1 is treated as indefinite, and the non-combat value is shown as
        // minutes at 3 per unit, so 4 means 12 minutes.
        int beforeDuration = getDurationPeriodIgnoreContact(true, factor);
        int afterDuration = getDurationPeriodIgnoreContact(false, factor);
        // Summon extensions from stats lengthen only the combat duration. The autoTrigger clause
        // further down reads this extended value.
        if (!summon.equals(""))
            beforeDuration += stats.extendSummons;
        // The first branch is taken only when both durations are negative. The mixed
        // combat/non-combat and single-mode cases with positive durations fall through to the
        // else-if chain that follows.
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
        // The trigger delay is the combat duration, including any summon extension added above.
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
        // Without braces the first else binds to the inner lowGround test. The second else belongs
        // to blocksMovement, so a low-ground ability that does not block movement still gets the
        // flying/levitating note.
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
        // baseRange -2 means "same range as the weapon", but only when the ability has no area.
        // With an area, the affected-party text below is used instead.
        if (baseRange == -2 && getAOE(factor) <= 0)
            description += ", same range as equipped weapon";
        else if (getAOE(factor) > 0)
            if (!support && !defense)
            {
                // For offensive areas the first matching case wins. Static contact-based areas
                // come first. Next, when damage reaches everyone, the caster counts as included
                // only if no health or non-physical damage is dealt. A ranged cone is skipped
                // because the cone label already described it.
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
                // For support and defensive areas, baseRange -1 means the caster is excluded. Any
                // other range includes the caster. Bridge building is left to the dedicated clause
                // near the end.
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
        // This applies to non-melee cones and lines. Point-to-point beams already got their
        // targeting text with the cone label, so only the LOS note can be added for them.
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
        // When limitGround is set, special can replace the "can target only" list with its own
        // clause. The ground list is cleaned for display: the [S] marker is dropped, "channel"
        // reads as "river", and underscores become spaces.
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

        // The leading comma is added alone, and the "while ..." prefix only when the ability
        // grants invulnerability or invisibility.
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

        // bonus is a fraction (0.05 = 5%) from the school attribute above 8: 5% per CHR for holy,
        // 5% per FOR for psychic, 3% per INT for magic. Schools stack. For example, holy with CHR
        // 12 gives 0.2. It feeds the imbue, accuracy, status-chance, silence, knockdown, healing
        // and defence figures below, so it must be computed first.
        float bonus = 0f;
        if (holy && stats.charisma > 8)
            bonus += ((float) (stats.charisma - 8)) * 0.05f;
        if (psychic && stats.fortitude > 8)
            bonus += ((float) (stats.fortitude - 8)) * 0.05f;
        if (magic && stats.intelligence > 8)
            bonus += ((float) (stats.intelligence - 8)) * 0.03f;
        // Only the first matching special in this chain is described. A special string holding
        // several keys shows just the earliest one in this order.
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
            // The count follows "mirror_". For example, "mirror_3" gives 3 images, and "mirror_"
            // with nothing after it gives 1. Any other remainder must parse as an integer.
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
            // The digits after "reducemp" are the extra MP removed, for example "reducemp2" gives
            // 2. Factors above 1 add one more, so the same ability at factor 2 shows 3. The suffix
            // must be an integer or Integer.valueOf throws.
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
            int multiplier = 1;
            // An "_x" suffix sets the multiplier and must be the last part of special, because
            // everything after "_x" is parsed as an integer. For example, "imbue_fire_x2" gives 2.
            if (special.toLowerCase().contains("_x"))
                multiplier = Integer.valueOf(special.toLowerCase().substring(special.toLowerCase().indexOf("_x") + 2));
            // total is truncated to a whole number. With bonus 0.2 and multiplier 2 it is (int)2.4
            // = 2. A bonus never raises a multiplier of 1 until it reaches 1.0.
            float total = (int) ((1f + bonus) * ((float) multiplier));
            float max;
            float value = total * 0.25f;
            if (special.toLowerCase().contains("_fire"))
            {
                // The low end is a quarter of the maximum, truncated and floored at 1. The upper
                // bound is printed only when it differs, so a maximum of 1 shows as a single
                // value.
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
                // Sharpening adds the factor to the truncated total. With total 2 and factor 1,
                // max is 3, which shows +15 accuracy and +30% bleed.
                max = (int) (total + (float) factor);
                description += ", adds +" + (int) (max * 5) + " ACCURACY and ";
                description += "+" + (int) (max * 10) + "% BLEED chance";
                description += " to target weapon";
            }
            else if (special.toLowerCase().contains("_acid"))
            {
                // For acid, value keeps its initial total * 0.25. None of the elemental branches
                // above changed it on this path.
                description += ", ACID (increases the amount of damage done to armor by " + (int) (value * getFactorMod(factor) * 100) + "%)";
                description += ", can only be applied to a melee weapon";
            }
        }
        if (nightVision > 0f)
            description += ", decreases darkness ACC penalty by " + (int) (getNightVision(factor) * 100) + "%";
        else if (nightVision < 0f)
            description += ", increases darkness ACC penalty by " + (int) (getNightVision(factor) * 100) + "%";
        // The body-part note is shown only for health damage. targetArea letters map to slots, so
        // for example "HT" becomes "head;torso;" before it is joined with "and".
        if (doesHealthDamage())
            if (multiPart)
                description += ", affects multiple body parts";
            else if (!targetArea.equals(""))
            {
                String temp = targetArea.replace("H", "head;").replace("T", "torso;").replace("P", "pants;").replace("B", "boots;").replace("G", "gloves;");
                description += ", targets the " + ScreenManager.getInstance().getLibrary().getFormattedCombinedString(temp, "and");
            }
        // The else belongs to the autoHit test, so an auto-hit ability shows its accuracy modifier
        // instead of base accuracy. A non-auto-hit ability never shows accMod here.
        if (!autoHit)
        {
            if (offense && weaponDmg)
            {
                // With counterAcc 0.1, accuracy 0 and bonus 0.15, the text reads "+25% base
                // accuracy". Percentages are truncated toward zero throughout.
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
        // bonusDamage is a fraction added to the listed damage, for example 0.25 prints "+25%".
        // When min equals max it is folded into the number instead: 8 * (0.25 + 1) prints 10.
        float bonusDamage = stats.getDamageMod(this, null, ranged, false, null) + counterDmg;
        if (baseDmg > 0)
        {
            if (drainHealth)
            {
                if (getBaseDmg(factor) == getMaxDmg(factor))
                    description += ", drains " + (int) getBaseDmg(factor);
                else
                    description += ", drains " + (int) getBaseDmg(factor) + "-" + (int) getMaxDmg(factor);
                if (bonusDamage > 0)
                    description += " +" + (int) (bonusDamage * 100) + "%";
                else if (bonusDamage < 0)
                    description += " " + (int) (bonusDamage * 100) + "%";
                // This uses the effective local area, so a stat-granted area alone switches the
                // text to "all targets in range".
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
        if (!strEffects.equals(""))
        {
            // The trailing separator is removed before splitting. Each piece is matched back
            // against the freshly computed sums with ==. Float.toString round-trips exactly
            // through Float.valueOf, so the same computation always matches.
            String str[] = strEffects.substring(0, strEffects.length() - 1).split(";");
            for (int i = 0; i < str.length; i++)
            {
                // The school bonus is added only to the printed chance, not to the grouping key.
                // Effects group by their raw sums and then all show the same bonus.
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

        // Resistances are grouped the same way but without bonus. Each group has its own fixed
        // attribute note: FOR for these, INT for the mental ones, CON for elemental.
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
                // Groups whose value is 0 produce no clause, even though their source field was
                // non-zero.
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
                    // strPos already ends with a space, so the extra " " here produces a double
                    // space in the output text.
                    if (!strEffect.equals(""))
                        description += ", " + strPos + " " + getFormattedCombinedString(strEffect, "and") + " RESISTANCE by " + (int) java.lang.Math.abs((Float.valueOf(str[i]) * 100f)) + "% " + "(plus 5% per FOR above 8)";
                }
            }
        }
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
                // Elemental resistance expands to all four element names. When it equals a
                // single-element value, the two group together and that element is listed twice.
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
            // The 100%-resistance note is appended once after all elemental groups, if any of them
            // was negative.
            if (hasNegative)
                description += ", will not affect those with 100% natural resistance";
        }
        if (diseaseResist > 0f)
            description += ", increases natural DISEASE RESISTANCE by " + (int) (diseaseResist * 100) + "%";
        else if (diseaseResist < 0f)
        {
            description += ", decreases natural DISEASE RESISTANCE by " + Math.abs((int) (diseaseResist * 100)) + "%";
        }

        // Cures are simple flags with no values, so they are listed in a fixed order without
        // grouping.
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
        // Paralysis with immobilize reads as a bind. Paralysis alone is a paralyze chance, and
        // immobilize alone is a flat immobilize. Exactly one of these three clauses can appear.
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
            // The number after "resistnecrotic_" must be an integer. A positive value reads as
            // "reduces", and zero or negative reads as "increases". The shown percent scales with
            // getFactorFXResist(factor).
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
        // Without braces the else belongs to the autoCounter test. noActionCost false adds
        // nothing.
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
        // Summons skip only the positive-lighting text. The negative branch is the else of the
        // outer test, so darkening is still described for summons. Thresholds are inclusive upper
        // bounds: 0.2 is faint and 0.21 is small.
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
            // Both ends are scaled by (healBoostMod + 1 + bonus) and truncated. For example, base
            // 10 with healBoostMod 0.1 and bonus 0.2 shows 13.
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

        // Positive mods add the school bonus. Negative mods subtract it before taking the
        // magnitude, so the printed decrease grows by the bonus: -0.2 with bonus 0.1 shows 30%.
        // The ranged, melee and creature-type defence, accuracy and damage clauses follow the same
        // rule.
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
        if (classMoraleMod != 0f)
        {
            String className = "any ";
            className += ScreenManager.getInstance().getLibrary().getFormattedClassString(moraleClass, "or", true);
            className += " in your ";
            // When moraleClass is exactly 8 characters, the "any ... in your" wording is replaced
            // by plain "your ", and the class list is left out.
            if (moraleClass.length() == 8)
                className = "your ";
            if (classMoraleMod > 0f)
            {
                description += ", using this ability will " + ScreenManager.getInstance().getLibrary().getMoraleModDescription(java.lang.Math.abs(classMoraleMod)) + " increase the morale of " + className + "party";
            }
            else if (classMoraleMod < 0f)
                description += ", using this ability will " + ScreenManager.getInstance().getLibrary().getMoraleModDescription(java.lang.Math.abs(classMoraleMod)) + " decrease the morale of " + className + "party";
        }
        if (maxUses > 0)
            description += ", can only be used " + maxUses + " time" + getS(maxUses) + " per expedition";
        if (maxUsesCombat > 0)
            description += ", can only be used " + maxUsesCombat + " time" + getS(maxUsesCombat) + " per battle";
        // The flat damage bonus is described only for abilities that do not use weapon damage.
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

        // The shown per-size figures are fixed multiples of one increment: 2x, 3x and 5x. With
        // shieldSizeMod 0.1 the text reads 10% per increment, small +20%, medium +30%, large +50%.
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
            // Each ";"-separated "water_damage_N" entry must be an integer. Below 100 it is a
            // reduced share: 60 shows 60% and 30% in medium water. 100 or more is an increase over
            // normal: 150 shows an additional 50%, and 25% in medium water.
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

        // Temporary abilities never show upgrade text, since they are removed on return to town.
        if (!skipUpgrades && !temporary)
        {
            if (!upgrades.equals(""))
            {
                Ability upgrade = ScreenManager.getInstance().getLibrary()
                        .getAbilityFromLibrary(upgrades);
                if (upgrade != null)
                    description += ", upgrades and replaces " + upgrade.name.toUpperCase();
            }

            // A named follow-up ability takes priority. Only without one does the factor path
            // apply, offering the next factor up to 3 at minLevel + 10 per factor. For example,
            // minLevel 5 at factor 1 offers factor 2 at level 25. At factor 3 nothing is added.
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
     * Returns a bonus in percentage points, unlike the fractional bonus inside getAbilityDetails.
     * For example, holy with CHR 12 adds (12 - 8) * 0.05 * 100 = 20. School accuracy mods from
     * stats are added only when positive, and school terms stack if the ability has several flags.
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
        // Every non-human character gains 2 points per level above 1 regardless of school. For
        // example, level 5 adds 8.
        if(character.stats.beingType != Monster.monsterTypes.HUMAN)
            bonus += (character.stats.level - 1) * 0.02f * 100f;
        return bonus;
    }

}
