package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Data for one ability, with the flags and values read by getAbilityIconString to build its
 * tooltip line of bracketed icon tags.
 */
public class Ability implements KryoSerializable {

    /**
     * Boxed Boolean flags are unboxed in the conditions below, so a null throws
     * NullPointerException. Every flag needs a value before the icon string is built.
     */
    public Boolean physical;
    public Boolean magic;
    public Boolean flask;
    public Boolean psychic;
    public Boolean holy;
    public Boolean necrotic;
    public Boolean spirit;
    public Boolean melee;
    public Boolean ranged;
    public String requires; // Weapon or trait an ability needs, e.g. "2H-melee", "ranged", "dagger", "devout"
    public Boolean wet;
    public Boolean flamable;

    public float carryWeightMod;

    public Boolean automatic;
    public Boolean counter;
    public Boolean stunRemove;
    public Boolean slowRemove;
    public Boolean weakRemove;
    public Boolean paralyzeRemove;
    public Boolean bleedRemove;
    public Boolean blindRemove;

    public Boolean poisonRemove;
    public Boolean panicRemove;
    public Boolean sleepRemove;
    public Boolean confuseRemove;
    public Boolean charmRemove;

    public Monster.monsterTypes monsterType;
    public int peerDist;
    public Boolean offense;
    public Boolean defense;
    public String attributeAccMod; // Attribute letters (S, I, D, C, F, R, Z)
    public String abilityTrigger;
    public String summon;

    /**
     * Positive counts combat periods, -1 means unlimited, 0 means none. nonCombatDuration works
     * the same, with each period shown as 3 minutes.
     */
    private int duration;
    private int nonCombatDuration;
    public float baseDmg;
    public float baseFireDmg;
    public float baseIceDmg;
    public float baseShockDmg;
    public float basePoisonDmg;
    public float baseBleedDmg;
    public float baseWaterDmg;
    public float baseSPDmg;

    public float rawDmgMod;
    public float paralyzeMod;
    public float charmMod;
    public float classMoraleMod;
    public float diseaseResist;
    /**
     * A positive value turns on the caster's area bonuses and hides the cone icon.
     */
    public int areaOfEffect;
    /**
     * Positive spreads a cone or arc; negative is a straight line of width 2 * |value| + 1.
     */
    public float coneSpread;
    public float accMod;
    public float defenseMod;
    public float MTAccBonus;
    public float MTDmgBonus;
    public float MTDefenseMod;
    public float rangedDefenseMod;
    public float meleeDefenseMod;
    public float slowResistance;
    public float panicResistance;
    public float bleedResistance;
    public float allEffectsResistance;
    public int pushback;
    public boolean pullnear;
    /**
     * -2 uses the weapon's range; -1 and 0 show the ally and self target icons; 1 is adjacent.
     */
    public int baseRange;
    public float injuryChance;
    public float knockdown;
    public int extraMeleeAttacks;
    public Boolean weaponDmg;
    public float baseHealth;
    public float baseStamina;
    public float pctStamina;
    public Boolean ignoreBodies;
    public Boolean blocksMovement;
    public float nightVision;
    public float moraleMod;
    public float silentMod;
    public Boolean frozen;

    public float armorBypass;
    public float armorDamageMultiplier;
    public Boolean moves;
    public Boolean defendBypass;
    Boolean canUseInDeepWater;
    public Boolean lowGround;
    public Boolean opportunityAttack;
    public Boolean precision;
    public Boolean support;
    public Boolean levitate;
    public Boolean paralyzeImmunity;
    public Boolean restoreAllHealth;
    public Boolean immobilize;
    /**
     * Like requires, attributeAccMod and summon, this is read with string methods, so it must be
     * non-null; "" means none.
     */
    public String special;
    public float counterDmg;
    public Boolean invisible;
    public Boolean invulnerable;
    public Boolean cantAttack;
    public Boolean badForEnemies;
    public Boolean autoDefend;
    public Boolean autoHit;

    public Boolean staticInPlace;
    public Boolean nonCombat;
    public Boolean removeStatusEffects;
    public Boolean combat;
    public Boolean dmgToAll;

    /**
     * Builds the tooltip tag string for this ability as used by stats at attack level atkLevel.
     * Pieces are appended in display order, so moving a block moves it on screen.
     */
    public String getAbilityIconString(CharacterStats stats, int atkLevel)
    {
        getMinLevel(atkLevel);
        int casterLevel = stats.level;
        String iconString = "";

        // Ability category icons
        if (melee) iconString += addImageIcon("melee_icon");
        if (magic) iconString += addImageIcon("magik_icon");
        if (ranged) {
            // The slash only separates the melee icon from the ranged one; a magic icon, when
            // present, sits before it.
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
            // Ranged abilities skip the melee icon, so the count follows the ranged icon shown
            // earlier.
            if (!ranged) iconString += addImageIcon("melee_icon");
            iconString += "x" + extraMeleeAttacks;
        }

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
        if (special.equals("disarm")) {
            float factorDisarm = getFactorModDisarm(atkLevel);
            if (factorDisarm > 0) iconString += addPercentIcon(factorDisarm, "disarm_icon",true);
            else iconString += " " + addImageIcon("disarm_icon");
            iconString += " " + addImageIcon("sizediff_icon");
        }

        // The alleve getters return a whole percent, scaled by 0.01 to a fraction. "alleve_both_"
        // shows the disease chance for both icons.
        if (special.startsWith("alleve_disease_")) iconString += addPercentIcon(getAlleveDisease(atkLevel) * 0.01f, "disease_icon;remove_icon",true);
        else if (special.startsWith("alleve_curse_")) iconString += addPercentIcon(getAlleveCurse(atkLevel) * 0.01f, "curse_icon;remove_icon",true);
        else if (special.startsWith("alleve_both_")) {
            int baseRemoveStatusChance = getAlleveDisease(atkLevel);
            iconString += addImageIcon("disease_icon;remove_icon");
            iconString += addPercentIcon(baseRemoveStatusChance * 0.01f, "curse_icon;remove_icon",true);
        }

        if (special.startsWith("openlock")) iconString += " " + addImageIcon("unlock_icon");

        boolean isMeleeArea = false;
        // Melee with reach beyond 1 and a positive cone counts as a melee area. It is drawn with
        // the bash icon and "MP" instead of a cone.
        if (melee && baseRange > 1 && coneSpread > 0) isMeleeArea = true;

        int range = stats.getAbilityRange(this, null, counter);
        int baseAOE = stats.getAbilityAOERaw(this);

        // -2 means the weapon's range, which melee abilities with a raw area skip. -1 and 0 are
        // ally and self targets shown in the targets section, so no range number is drawn for
        // them; melee abilities also get none.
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
                // range is an int, so each compound += truncates the float sum. Range 4 with
                // constitution 14 gives 4 + 6 * 0.34 = 6.04, stored as 6. Every school flag that
                // is set adds its own bonus, so a magic and holy ability gains both.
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
            // A cone at reach 1 uses the 180 icon. A ranged cone that also has an area shows only
            // the area icon.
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

        if (baseAOE > 0) {
            // Caster bonuses apply only when areaOfEffect is set; otherwise the raw value is shown
            // unchanged.
            if (areaOfEffect > 0)
            {
                // Add caster bonuses to AOE based on primary spell attribute
                if (flask)
                {
                    // Only the first matching school in the order flask, magic, holy, psychic gets
                    // an area bonus. Each school reads a different attribute here than for its
                    // range bonus.
                    baseAOE += stats.flaskAOEMod;
                    // One tile per full 4 points above 8: dexterity 13 gives (int)(5 * 0.25) = 1.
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
            // Width counts the center tile plus both sides: -2 gives 5, and -1.5 gives (int)4.0 =
            // 4.
            int width = (int) (Math.abs(coneSpread) * 2 + 1);
            iconString += addIntegerIcon(width, "width_icon", false);
        }

        // Duration; non-combat duration is shown in minutes, -1 means unlimited
        int duration = this.duration;
        int nonCombatDuration = this.nonCombatDuration;
        // Non-combat periods are multiplied by 3 to give minutes, so a period of 10 shows "30
        // min". This branch takes any positive duration, so the -1 branch below runs only when
        // neither value is positive.
        if (duration > 0 || nonCombatDuration > 0) {
            // With both flags set, combat periods and minutes are joined with "/".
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
            // Offensive areas show enemies or both sides according to getDmgToAll; at range 0 the
            // caster is marked as removed. Support and defense areas mark the caster unless range
            // is -1. They then mark allies, or both sides when the effect also reaches enemies.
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
            // Reads the dmgToAll field itself, not getDmgToAll(atkLevel) as the other target
            // branches do.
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

        // counterDmg is added to the caster's damage modifier, so it shows up in the weapon
        // percent.
        float statScale = stats.getDamageMod(this, null, ranged, false, null) + counterDmg;

        float statModBonus = 0;
        // Bonuses from the main attribute of the ability type
        if (holy && stats.charisma > 8) statModBonus += (float) (stats.charisma - 8) * 0.05f;
        if (psychic && stats.fortitude > 8) statModBonus += (float) (stats.fortitude - 8) * 0.05f;
        if (magic && stats.intelligence > 8) statModBonus += (float) (stats.intelligence - 8) * 0.03f;

        if (accMod > 0) iconString += addPercentIcon(getAccMod(atkLevel) + statModBonus, "accuracy_icon",true);
        else if (accMod < 0) iconString += addPercentIcon(getAccMod(atkLevel) - statModBonus, "accuracy_icon",true);

        // A weapon ability with no base damage shows only the percent of weapon damage; with base
        // damage it shows the added range and the percent. Non-weapon abilities show the percent
        // only when baseDmg is positive.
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
            // Each letter adds a flat 5 to that attribute's icon. The letters are upper-cased
            // first, so case does not matter. "Z" is not shown here; it pairs with knockdown
            // further down.
            if (attributeAccMod.toUpperCase().contains("S")) iconString += addIntegerIcon(5, "str_icon", true);
            if (attributeAccMod.toUpperCase().contains("I")) iconString += addIntegerIcon(5, "int_icon", true);
            if (attributeAccMod.toUpperCase().contains("D")) iconString += addIntegerIcon(5, "dex_icon", true);
            if (attributeAccMod.toUpperCase().contains("C")) iconString += addIntegerIcon(5, "con_icon", true);
            if (attributeAccMod.toUpperCase().contains("F")) iconString += addIntegerIcon(5, "for_icon", true);
            if (attributeAccMod.toUpperCase().contains("R")) iconString += addIntegerIcon(5, "chr_icon", true);
        }
        // Stamina damage is shown negated: here, before the elements, for offensive abilities, and
        // after them for the rest.
        if (baseSPDmg != 0 && this.offense) iconString += addRangeIcon(-getBaseSPDmg(atkLevel), -getMaxSPDmg(atkLevel), "stamina_icon", false);

        if (canUseInDeepWater) iconString += addImageIcon("swim_icon");

        // Elemental damage of this ability and of its triggered ability
        Ability counterAttack = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityTrigger);

        // The modifier is only updated for elements this ability deals itself
        float elementDmgMod = 0;
        iconString += addRangeIcon(getBaseFireDmg(atkLevel), getMaxFireDmg(atkLevel), "fire_icon", false);
        if (baseFireDmg > 0) {
            elementDmgMod = stats.fireDamageMod;
            if (elementDmgMod != 0) iconString += addPercentIcon(elementDmgMod, "",true);
        }
        // The triggered fire entry reuses elementDmgMod, which is still 0 unless this ability
        // deals fire itself.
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
            // The multiplier is everything after the first "_x" up to the end. The suffix must
            // come last and be digits, as in "imbue_fire_x3", or parseInt throws
            // NumberFormatException. Without "_x" the multiplier is 1.
            float scaleFactor = special.toLowerCase().contains("_x")
                    ? Integer.parseInt(special.toLowerCase().substring(special.toLowerCase().indexOf("_x") + 2)) : 1.0f;
            // With multiplier 3 and statModBonus 0.2 this is (int)3.6 = 3. A quarter of that is
            // 0.75, and stamAttack becomes (int)0.75 = 0.
            float elemSP = (int) (scaleFactor * (statModBonus + 1));
            float elemSPQuarter = elemSP * 0.25f;

            int stamAttack = (int) elemSPQuarter;
            if (special.toLowerCase().contains("_fire")) {
                float burn = stamAttack * getFactorElementalDmg((atkLevel));
                // The lower bound keeps the minimum at 1 when stamAttack truncates to 0, as in the
                // example above.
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
                // elemSP 3 at atkLevel 2 gives 0.25, shown as "+25", with a bleed chance of double
                // that, 50%.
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
            // Shown as three steps 15 points apart: skill 60 shows "60/45/30%".
            iconString += disarmSkill + "/" + (disarmSkill - 15) + "/" + (disarmSkill - 30) + "%";
        }

        float applyBoost = getSlowMod(atkLevel);
        // The caster's own chance and statModBonus are added only when the ability itself has a
        // chance; otherwise nothing is shown.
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

        // Shield points grow linearly with levelOffset and are truncated. Base 5 with 1.5 per
        // level at level 3 gives (int)8.0 = 8.
        iconString += addIntegerIcon((int) (getBaseShieldPts(atkLevel) + getShieldPtsPerLevel(atkLevel) * levelOffset), "armor_icon", false);

        // Health gains 0.5 per level above 1, so level 5 adds 2. "no_per_level_bonus" turns off
        // this and the stamina bonus.
        float baseHealthLevelBonus = levelOffset * 0.5f;
        if (special.contains("no_per_level_bonus")) baseHealthLevelBonus = 0;

        if (restoreAllHealth) {
            iconString += addImageIcon("cure") + "x100%";
        } else if (baseHealth > 0)
        {
            // Heal boost and statModBonus act as a multiplier. Base 10 at level 3 with heal boost
            // 0.1 gives (10 + 1) * 1.1 = 12.1.
            iconString += addRangeIcon((getBaseHealth(atkLevel) + baseHealthLevelBonus) * (stats.healBoostMod + 1 + statModBonus), (getMaxHealth(atkLevel) + baseHealthLevelBonus) * (stats.healBoostMod + 1 + statModBonus), "cure", false);
        }

        float staminaRegen = getStaminaRegen(atkLevel);
        iconString += addPercentIcon(staminaRegen, "stamina_regen_icon",true);

        iconString += addPercentIcon(getInitMod(atkLevel), "initiative_icon",true);

        iconString += addPercentIcon(getMoveMod(atkLevel), "movepts_icon",true);
        if (special.startsWith("reducemp")) {
            // The text after "reducemp" must be an integer, e.g. "reducemp2", or parseInt throws.
            // Attack levels above 1 add one, so "reducemp2" at level 2 shows -3. The prefix test
            // is case-sensitive while the parse works on the lower-cased text.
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

        iconString += addPercentIcon(-getExtraDefendStaminaMod(atkLevel), "defend_stamina_icon",true);
        iconString += addPercentIcon(-getAttackStaminaMod(atkLevel), "attack_stamina_icon",true);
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
            // This charisma bonus comes on top of statModBonus, so a holy ability counts charisma
            // twice: charisma 12 gives 0.2 + 0.2 = 0.4 over the base.
            if (stats.charisma > 8) {
                charmValCus += (stats.charisma - 8) * 0.05f;
            }
            iconString += addPercentIcon(charmValCus, "charm_icon",false);
        }
        if (silentMod > 0) {
            iconString += addPercentIcon(getSilentMod(atkLevel) + statModBonus, "no_magik_icon",false);
            // Silence always adds a fixed 5% intelligence icon next to it.
            iconString += addPercentIcon(0.05f,"int_icon", true);
        }
        // paralyzeMod is shown as stored, without a level getter; immobilize only switches the
        // icon.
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
        // Unlike the letters above, this check is case-sensitive; only an uppercase "Z" counts.
        if (attributeAccMod.contains("Z") && knockdown > 0) iconString += " " + addImageIcon("sizediff_icon");
        if (special.startsWith("resistnecrotic_")) {
            // The suffix is a whole percent: "resistnecrotic_20" gives 0.2 before the level
            // factor. A non-numeric suffix makes Integer.valueOf throw NumberFormatException.
            int necResist = Integer.valueOf(special.replace("resistnecrotic_", ""));
            iconString += " " + addPercentIcon(necResist * 0.01f * getFactorFXResist(atkLevel), "resist_necrotic_icon",true);
        }
        if (special.contains("return_weapon")) iconString += addPercentIcon(0.1f, "disarm_icon",false);
        // Light tiers: up to 0.2 "-", up to 0.35 no mark, up to 0.5 "+", up to 0.75 "++", above
        // that "+++". Summoning abilities show no torch even with positive light. Darkness mirrors
        // these tiers on negative values.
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
        // A morale percent takes precedence; otherwise the sign of the class morale picks the high
        // or low icon.
        if (moraleMod != 0) iconString += addPercentIcon(moraleMod, "morale7",true);
        else if (classMoraleMod > 0) iconString += addImageIcon("morale7");
        else if (classMoraleMod < 0) iconString += addImageIcon("morale0");

        // The line break keeps the removal icons off a line already holding healing and stamina.
        if (baseHealth > 0 && baseStamina > 0 && removeStatusEffects) iconString += addImageIcon("newline");
        // removeStatusEffects shows every removal icon except paralysis, which needs
        // paralyzeRemove.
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
        // cnt only matters in the final fallback, where more than five resistances start on a new
        // line.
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
            // Only this fallback lists magic and physical resistance; disease is shown afterwards
            // in every case.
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
        if (monsterType != Monster.monsterTypes.NONE)
        {
            // Bonuses against a specific monster type
            iconString += "[newline][" + monsterType.toString().toLowerCase().replace("/", "_") + "_icon]" + monsterType.toString().toUpperCase();
            // The parentheses open and close on the same condition, so they always pair.
            if (MTAccBonus != 0 || MTDmgBonus != 0 || MTDefenseMod != 0 || charmMod > 0) iconString += " (";
            if (MTAccBonus > 0) iconString += addPercentIcon(getMTAccMod(atkLevel) + statModBonus, "accuracy_icon",true);
            else if (MTAccBonus < 0) iconString += addPercentIcon(getMTAccMod(atkLevel) - statModBonus, "accuracy_icon",true);
            if (MTDmgBonus > 0) iconString += addPercentIcon(getMTDmgMod(atkLevel) + statModBonus, "damage_icon",true);
            else if (MTDmgBonus < 0) iconString += addPercentIcon(getMTDmgMod(atkLevel) - statModBonus, "damage_icon",true);
            if (MTDefenseMod > 0) iconString += addPercentIcon(getMTDefenseMod(atkLevel) + statModBonus, "defense_icon/magic_defense_icon",true);
            else if (MTDefenseMod < 0) iconString += addPercentIcon(getMTDefenseMod(atkLevel) - statModBonus, "defense_icon/magic_defense_icon",true);

            // Inside the monster-type group the charm value leaves out statModBonus and keeps only
            // the charisma bonus.
            float charmValCus = getCharmMod(atkLevel);
            if (stats.charisma > 8) {
                charmValCus += (stats.charisma - 8) * 0.05f;
            }

            if (charmMod > 0) iconString += addPercentIcon(charmValCus, "charm_icon",false);

            if (MTAccBonus != 0 || MTDmgBonus != 0 || MTDefenseMod != 0 || charmMod > 0) iconString += ") ";
        }
        return iconString;
    }
}
