package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Most stats come in pairs: a permanent field and a temp* buff. Description figures add the two
 * together, and the chance getters add the buff conditionally.
 */
public class Weapon extends Item implements KryoSerializable {
    public enum weaponTypes {
        NOTHING,
        ONE_HANDED_SWORD,
        TWO_HANDED_SWORD,
        ONE_HANDED_AXE,
        TWO_HANDED_AXE,
        DAGGER,
        MACE,
        TWO_HANDED_MACE,
        CLUB,
        ONE_HANDED_HAMMER,
        TWO_HANDED_HAMMER,
        POLEARM,
        SPEAR,
        BOW,
        CROSSBOW,
        STAFF,
        WAND,
        SLINGSHOT,
        SLING,
        CLAW,
        SPIKE,
        BITE,
        BLUNT,
        KICK,
        NECROTIC,
        SHIELD,
        TORCH,
        OTHER

    }

    public enum weaponMaterials {
        IRON,
        BRONZE,
        STEEL,
        LAVA_FORGED,
        YEW,
        ASH,
        MULBERRY,
        OAK,
        HICKORY,
        MAHOGANY,
        ROSEWOOD,
        IRONWOOD,
        OTHER
    }

    private float accuracyMod = 0f;
    private float maxMeleeDmg;
    private float holyAccMod;
    private float holyDmgMod;
    public float baseFireDmg;
    public float maxFireDmg;
    public float fireResist;
    public float baseIceDmg;
    public float maxIceDmg;
    public float iceResist;
    public float basePoisonDmg;
    public float maxPoisonDmg;
    public float poisonResist;
    public float baseShockDmg;
    public float maxShockDmg;
    public float shockResist;
    public float bleedRate;
    public float slowRate;
    public float weakRate;
    public float stunRate;
    public float blindRate;
    public float panicRate;
    public float sleepRate;
    public float confuseRate;
    public float knockdownRate;
    private float lighting;
    public float armorBypass;
    public float armorDamageMultiplier;
    public float magicResist;
    public Boolean multiPart;
    public Boolean spirit;

    // Temporary buffs
    public float tempBaseFireDmg;
    public float tempMaxFireDmg;
    public float tempFireResist;
    public float tempBaseIceDmg;
    public float tempMaxIceDmg;
    public float tempIceResist;
    public float tempBasePoisonDmg;
    public float tempMaxPoisonDmg;
    public float tempPoisonResist;
    public float tempBaseShockDmg;
    public float tempMaxShockDmg;
    public float tempShockResist;
    public float tempBleedRate;
    public float tempSlowRate;
    public float tempWeakRate;
    public float tempStunRate;
    public float tempBlindRate;
    public float tempPanicRate;
    public float tempSleepRate;
    public float tempConfuseRate;
    public float tempKnockdownRate;
    public float tempLighting;
    public float tempAccuracyMod;
    public float tempMaxMeleeDmgMod;
    public float tempArmorBypass;
    public float tempArmorDamageMultiplier;
    public float tempMagicResist;
    public float tempHolyAccMod;
    public float tempHolyDmgMod;
    public Monster.monsterTypes tempMonsterType;
    public float tempMTAccuracyMod;
    public float tempMTDmgBonus;
    /**
     * Consulted only when a chance getter is called with factorInFullTempBuffChance true. In that
     * case, true leaves the temporary rate out.
     */
    public Boolean tempBuffIsMeleeOnly;

    public int multiPartStatus;
    public int spiritStatus;
    public weaponTypes weaponType;
    public weaponMaterials weaponMaterial;
    public Monster.monsterTypes monsterType;
    public float MTAccuracyMod;
    public float MTDmgBonus;

    /**
     * Builds the player-facing description: the class description first, then every stat whose
     * permanent plus temporary value is worth showing. Each sentence ends in ". ".
     */
    public String getExtendedDescription(Library library) {
        String description = "";

        description = description + getWeaponClassDescription();

        // Shields get no range line. A weapon that is both melee and ranged shows both ranges, and
        // anything not melee falls through to the ranged value.
        if (weaponType != weaponTypes.SHIELD) {
            if (isMeleeWeapon() && isRangedWeapon()) {
                description = description + "Range " + getMeleeRange() + " melee" + "/" + getRange() + " ranged";
            } else if (isMeleeWeapon()) {
                description = description + "Range " + getMeleeRange();
            } else {
                description = description + "Range " + getRange();
            }
            description = description + ". ";
        }

        // Each line shows the permanent value plus its temporary buff, and only when the sum is
        // positive; negative sums are hidden. Flat values are truncated to int. Fractional ones
        // are scaled by 100, so a holy accuracy sum of 0.15 reads "+15% holy accuracy. ".
        if (accuracyMod + tempAccuracyMod > 0) {
            description = description + "+" + (int)(accuracyMod + tempAccuracyMod) + " accuracy. ";
        }
        if (maxMeleeDmg + tempMaxMeleeDmgMod > 0) {
            description = description + "+" + (int)(maxMeleeDmg + tempMaxMeleeDmgMod) + " damage. ";
        }
        if (holyAccMod + tempHolyAccMod > 0) {
            description = description + "+" + (int)((holyAccMod + tempHolyAccMod)*100) + "% holy accuracy. ";
        }
        if (holyDmgMod + tempHolyDmgMod > 0) {
            description = description + "+" + (int)((holyDmgMod + tempHolyDmgMod)*100) + "% holy damage. ";
        }
        // Only the base damage sum gates this line. The maximum is printed as it stands, even if
        // it is lower than the base.
        if (baseFireDmg + tempBaseFireDmg > 0) {
            description = description + "Does " + (int)(baseFireDmg + tempBaseFireDmg) + "-" + (int)(maxFireDmg + tempMaxFireDmg) + " fire damage. ";
        }
        if (baseIceDmg + tempBaseIceDmg > 0) {
            description = description + "Does " + (int)(baseIceDmg + tempBaseIceDmg) + "-" + (int)(maxIceDmg + tempMaxIceDmg) + " ice damage. ";
        }
        if (baseShockDmg + tempBaseShockDmg > 0) {
            description = description + "Does " + (int)(baseShockDmg + tempBaseShockDmg) + "-" + (int)(maxShockDmg + tempMaxShockDmg) + " shock damage. ";
        }
        if (basePoisonDmg + tempBasePoisonDmg > 0) {
            description = description + "Does " + (int)(basePoisonDmg + tempBasePoisonDmg) + "-" + (int)(maxPoisonDmg + tempMaxPoisonDmg) + " poison damage per turn. ";
        }
        // Resistances test != 0, unlike the bonuses above, so negative values are listed too. They
        // are scaled by 100 without a percent sign, so 0.25 gives "25 fire resistance. ".
        if (fireResist + tempFireResist != 0) {
            description = description + (int)((fireResist + tempFireResist)*100) + " fire resistance. ";
        }
        if (iceResist + tempIceResist != 0) {
            description = description + (int)((iceResist + tempIceResist)*100) + " ice resistance. ";
        }
        if (shockResist + tempShockResist != 0) {
            description = description + (int)((shockResist + tempShockResist)*100) + " shock resistance. ";
        }
        if (poisonResist + tempPoisonResist != 0) {
            description = description + (int)((poisonResist + tempPoisonResist)*100) + " poison resistance. ";
        }
        if (magicResist + tempMagicResist != 0) {
            description = description + (int)((magicResist + tempMagicResist)*100) + " magik resistance. ";
        }
        if (bleedRate + tempBleedRate > 0) {
            description = description + "+" + (int)((bleedRate + tempBleedRate)*100) + "% chance to inflict bleed damage. ";
        }
        if (slowRate + tempSlowRate > 0) {
            description = description + "+" + (int)((slowRate + tempSlowRate)*100) + "% chance to inflict slow. ";
        }
        if (weakRate + tempWeakRate > 0) {
            description = description + "+" + (int)((weakRate + tempWeakRate)*100) + "% chance to inflict weak. ";
        }
        if (stunRate + tempStunRate > 0) {
            description = description + "+" + (int)((stunRate + tempStunRate)*100) + "% chance to inflict stun. ";
        }
        if (blindRate + tempBlindRate > 0) {
            description = description + "+" + (int)((blindRate + tempBlindRate)*100) + "% chance to inflict blind. ";
        }
        if (panicRate + tempPanicRate > 0) {
            description = description + "+" + (int)((panicRate + tempPanicRate)*100) + "% chance to inflict panic. ";
        }
        if (sleepRate + tempSleepRate > 0) {
            description = description + "+" + (int)((sleepRate + tempSleepRate)*100) + "% chance to inflict sleep. ";
        }
        if (confuseRate + tempConfuseRate > 0) {
            description = description + "+" + (int)((confuseRate + tempConfuseRate)*100) + "% chance to inflict confuse. ";
        }
        if (knockdownRate + tempKnockdownRate > 0) {
            description = description + "+" + (int)((knockdownRate + tempKnockdownRate)*100) + "% chance to knock down. ";
        }
        if (armorBypass + tempArmorBypass > 0) {
            description = description + "bypasses " + (int)((armorBypass + tempArmorBypass)*100) + "% of armor. ";
        }
        // A positive sum reads as acid. A negative sum is shown as a decrease using its absolute
        // value. Zero adds nothing.
        if (armorDamageMultiplier + tempArmorDamageMultiplier > 0) {
            description = description + "Acid (increases the amount of damage done to armor by " + (int)((armorDamageMultiplier + tempArmorDamageMultiplier)*100) + "%). ";
        } else if (armorDamageMultiplier + tempArmorDamageMultiplier < 0) {
            description = description + "Decreases the amount of damage done to armor by " + (int)(Math.abs(armorDamageMultiplier + tempArmorDamageMultiplier)*100) + "%. ";
        }
        // multiPart and spirit are Boolean objects unboxed here, so they must be non-null. A
        // positive status value also switches the line on.
        if (multiPart || multiPartStatus > 0) {
            description = description + "Affects multiple target areas. ";
        }
        if (spirit || spiritStatus > 0) {
            description = description + "3x normal physical damage to spirits or ethereal creatures as SP damage. ";
        }

        // Lighting tiers are 0.7 or more strong, 0.5 up to 0.7 some, and any smaller positive
        // value a little.
        if (lighting + tempLighting >= 0.7) {
            description = description + "Gives off strong light. ";
        } else if (lighting + tempLighting >= 0.5) {
            description = description + "Gives off some light. ";
        } else if (lighting + tempLighting > 0) {
            description = description + "Gives off a little light. ";
        }

        // The bonus line appears when either the permanent or the temporary monster type is set.
        // Both fields must be non-null, since the chosen one is read with toString() below.
        if (monsterType != Monster.monsterTypes.NONE || tempMonsterType != Monster.monsterTypes.NONE) {
            String accuracyString = "";
            String dmgString = "";
            if (MTAccuracyMod + tempMTAccuracyMod > 0) {
                // Accuracy is scaled by 100 and shown without a percent sign, so 0.1 becomes "+10
                // ACC ". A negative sum prints as "-10 ACC ".
                accuracyString = "+" + (int) ((MTAccuracyMod + tempMTAccuracyMod) * 100) + " ACC ";
            } else if (MTAccuracyMod + tempMTAccuracyMod < 0) {
                accuracyString = "-" + (int) (Math.abs(MTAccuracyMod + tempMTAccuracyMod) * 100) + " ACC ";
            }

            if (MTDmgBonus + tempMTDmgBonus > 0) {
                dmgString = "+" + (int) ((MTDmgBonus + tempMTDmgBonus) * 100) + "% DAMAGE ";
            } else if (MTDmgBonus + tempMTDmgBonus < 0) {
                dmgString = "-" + (int) (Math.abs(MTDmgBonus + tempMTDmgBonus) * 100) + "% DAMAGE ";
            }

            description = description + accuracyString;
            // "and " appears only when both parts are present. If both sums are zero, the line
            // reduces to "against ... creatures".
            if (!accuracyString.equals("") && !dmgString.equals("")) {
                description = description + "and ";
            }
            description = description + dmgString;
            // The temporary type takes precedence for the name, while the accuracy and damage
            // figures above are sums of both. A constant such as A_B is shown as "a/b".
            if (tempMonsterType != Monster.monsterTypes.NONE) {
                description = description + "against " + tempMonsterType.toString().toLowerCase().replace("_", "/") + "-type creatures. ";
            } else {
                description = description + "against " + monsterType.toString().toLowerCase().replace("_", "/") + "-type creatures. ";
            }
        }

        return description;
    }

    public String getWeaponClassDescription() {
        String weaponClassDescription = "";

        weaponClassDescription = weaponClassDescription + "Equipped in the right hand. ";

        // A case that only breaks keeps the "Equipped in the right hand. " prefix. Every
        // assignment replaces the prefix rather than appending to it. weaponType must be non-null,
        // since switching on a null enum throws NullPointerException.
        switch (weaponType) {
            case ONE_HANDED_SWORD:
                // Nothing extra to add
                break;
            case TWO_HANDED_SWORD:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case ONE_HANDED_AXE:
                // Nothing extra to add
                break;
            case TWO_HANDED_AXE:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case DAGGER:
                // Reassigns the same prefix the switch started with, then adds the dual-wield
                // note.
                weaponClassDescription = "Equipped in the right hand. ";
                weaponClassDescription = weaponClassDescription + "With appropriate skill(s) can be dual-wielded for extra blocking, accuracy, or damage. ";
                break;
            case MACE:
                // Nothing extra to add
                break;
            case TWO_HANDED_MACE:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case CLUB:
                // Nothing extra to add
                break;
            case ONE_HANDED_HAMMER:
                // Nothing extra to add
                break;
            case TWO_HANDED_HAMMER:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case POLEARM:
                weaponClassDescription = "Wielded with both hands. Extended melee range. ";
                break;
            case SPEAR:
                weaponClassDescription = "Equipped in the right hand. Extended melee range. ";
                break;
            case BOW:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case CROSSBOW:
                weaponClassDescription = "Wielded with both hands. Takes an extra turn to reload. ";
                break;
            case STAFF:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case WAND:
                weaponClassDescription = "Equipped in the right hand. ";
                weaponClassDescription = weaponClassDescription + "Targets defend using Magik Defense. ";
                break;
            case SLINGSHOT:
                weaponClassDescription = "Wielded with both hands. ";
                break;
            case SLING:
                weaponClassDescription = "Equipped in the left hand. ";
                break;
            case SHIELD:
                weaponClassDescription = "Equipped in the left hand. ";
                break;
            case NOTHING:
            case CLAW:
            case SPIKE:
            case BLUNT:
            case BITE:
            case KICK:
            case NECROTIC:
            case TORCH:
            case OTHER:
                // No hand description for these types
                weaponClassDescription = "";
                break;
        }

        // Passing false always includes the temporary rates, so these tiers reflect current buffs
        // as well as the weapon itself. For bleed, 10 or more reads "Fair", 1 to 9 reads "Slight",
        // and zero or less adds nothing.
        if (getBleedChance(false) >= 10) {
            weaponClassDescription = weaponClassDescription + "Fair chance to inflict bleed. ";
        } else if (getBleedChance(false) > 0) {
            weaponClassDescription = weaponClassDescription + "Slight chance to inflict bleed. ";
        }

        // Stun tiers are 20 or more "Good", 10 to 19 "Fair", and 1 to 9 "Slight".
        if (getStunChance(false) >= 20) {
            weaponClassDescription = weaponClassDescription + "Good chance to inflict stun. ";
        } else if (getStunChance(false) >= 10) {
            weaponClassDescription = weaponClassDescription + "Fair chance to inflict stun. ";
        } else if (getStunChance(false) > 0) {
            weaponClassDescription = weaponClassDescription + "Slight chance to inflict stun. ";
        }

        if (getKnockdownChance(false) >= 20) {
            weaponClassDescription = weaponClassDescription + "Good chance to knock down. ";
        } else if (getKnockdownChance(false) >= 10) {
            weaponClassDescription = weaponClassDescription + "Fair chance to knock down. ";
        } else if (getKnockdownChance(false) > 0) {
            weaponClassDescription = weaponClassDescription + "Slight chance to knock down. ";
        }

        if (getWeakChance(false) >= 10) {
            weaponClassDescription = weaponClassDescription + "Fair chance to inflict weak. ";
        } else if (getWeakChance(false) > 0) {
            weaponClassDescription = weaponClassDescription + "Slight chance to inflict weak. ";
        }

        return weaponClassDescription;
    }

    /**
     * Returns the stun chance in whole percent: a base by weapon type (5, 10 or 20), then a
     * material bonus, then stunRate and possibly tempStunRate. No clamp is applied, so the result
     * can exceed 100 or fall below 0.
     */
    public int getStunChance(Boolean factorInFullTempBuffChance) {
        int stunChance = 0;
        switch (weaponType) {
            case CROSSBOW:
            case SLINGSHOT:
            case SLING:
            case SPIKE:
                stunChance += 5;
                break;
            case MACE:
            case CLUB:
            case ONE_HANDED_HAMMER:
            case BLUNT:
            case KICK:
                stunChance += 10;
                break;
            case TWO_HANDED_MACE:
            case TWO_HANDED_HAMMER:
                stunChance += 20;
                break;
        }

        // Material bonuses apply only to weapon types that already have a base chance, so a rate
        // alone never picks up a material bonus. A TWO_HANDED_MACE of IRONWOOD gives 20 + 10 = 30
        // here; a ONE_HANDED_SWORD of IRONWOOD stays at 0.
        if (stunChance != 0) {
            if (weaponMaterial == weaponMaterials.IRONWOOD) {
                stunChance += 10;
            } else if (weaponMaterial == weaponMaterials.ROSEWOOD) {
                stunChance += 8;
            } else if (weaponMaterial == weaponMaterials.MAHOGANY) {
                stunChance += 6;
            } else if (weaponMaterial == weaponMaterials.MULBERRY) {
                stunChance += 6;
            } else if (weaponMaterial == weaponMaterials.ASH || weaponMaterial == weaponMaterials.HICKORY) {
                stunChance += 3;
            } else if (weaponMaterial == weaponMaterials.BRONZE) {
                stunChance += 3;
            } else if (weaponMaterial == weaponMaterials.STEEL) {
                stunChance += 6;
            } else if (weaponMaterial == weaponMaterials.LAVA_FORGED) {
                stunChance += 10;
            }
        }

        // Rates are fractions. Multiplying by 100 and casting truncates toward zero, so 0.055 adds
        // 5. A negative rate lowers the total. With stunRate 0.05, the ironwood two-handed mace
        // above reaches 35.
        stunChance += (int)(stunRate*100);
        // The temporary rate is always added when factorInFullTempBuffChance is false. When it is
        // true, the rate is added only if the buff is not melee-only. Because of short-circuit
        // evaluation, tempBuffIsMeleeOnly is unboxed only in the true case, so it must be non-null
        // whenever a caller passes true.
        if (!factorInFullTempBuffChance || !tempBuffIsMeleeOnly) {
            stunChance += (int) (tempStunRate * 100);
        }

        return stunChance;
    }

    /**
     * Knockdown has a base of 10 only for two-handed maces and hammers, polearms and spears.
     * Materials and rates follow the same rules as getStunChance.
     */
    public int getKnockdownChance(Boolean factorInFullTempBuffChance) {
        int knockdownChance = 0;
        switch (weaponType) {
            case TWO_HANDED_MACE:
            case TWO_HANDED_HAMMER:
            case POLEARM:
            case SPEAR:
                knockdownChance += 10;
                break;
        }

        if (knockdownChance != 0) {
            if (weaponMaterial == weaponMaterials.IRONWOOD) {
                knockdownChance += 10;
            } else if (weaponMaterial == weaponMaterials.ROSEWOOD) {
                knockdownChance += 8;
            } else if (weaponMaterial == weaponMaterials.MAHOGANY) {
                knockdownChance += 6;
            } else if (weaponMaterial == weaponMaterials.MULBERRY) {
                knockdownChance += 6;
            } else if (weaponMaterial == weaponMaterials.ASH || weaponMaterial == weaponMaterials.HICKORY) {
                knockdownChance += 3;
            } else if (weaponMaterial == weaponMaterials.BRONZE) {
                knockdownChance += 3;
            } else if (weaponMaterial == weaponMaterials.STEEL) {
                knockdownChance += 6;
            } else if (weaponMaterial == weaponMaterials.LAVA_FORGED) {
                knockdownChance += 10;
            }
        }

        knockdownChance += (int)(knockdownRate*100);
        if (!factorInFullTempBuffChance || !tempBuffIsMeleeOnly) {
            knockdownChance += (int) (tempKnockdownRate * 100);
        }

        return knockdownChance;
    }

    /**
     * Weak has a base of 10 only for bows and crossbows. Other types get only the rates.
     */
    public int getWeakChance(Boolean factorInFullTempBuffChance) {
        int weakChance = 0;
        switch (weaponType) {
            case BOW:
            case CROSSBOW:
                weakChance += 10;
                break;
        }

        if (weakChance != 0) {
            if (weaponMaterial == weaponMaterials.IRONWOOD) {
                weakChance += 10;
            } else if (weaponMaterial == weaponMaterials.ROSEWOOD) {
                weakChance += 8;
            } else if (weaponMaterial == weaponMaterials.MAHOGANY) {
                weakChance += 6;
            } else if (weaponMaterial == weaponMaterials.MULBERRY) {
                weakChance += 6;
            } else if (weaponMaterial == weaponMaterials.ASH || weaponMaterial == weaponMaterials.HICKORY) {
                weakChance += 3;
            } else if (weaponMaterial == weaponMaterials.BRONZE) {
                weakChance += 3;
            } else if (weaponMaterial == weaponMaterials.STEEL) {
                weakChance += 6;
            } else if (weaponMaterial == weaponMaterials.LAVA_FORGED) {
                weakChance += 10;
            }
        }

        weakChance += (int)(weakRate*100);
        if (!factorInFullTempBuffChance || !tempBuffIsMeleeOnly) {
            weakChance += (int) (tempWeakRate * 100);
        }

        return weakChance;
    }

    /**
     * The bleed base is 10 for swords, axes, claws and polearms, and 5 for bows, crossbows,
     * spikes, spears and daggers. A STEEL DAGGER with no rates gives 5 + 6 = 11, which
     * getWeaponClassDescription words as "Fair chance".
     */
    public int getBleedChance(Boolean factorInFullTempBuffChance) {
        int bleedChance = 0;
        switch (weaponType) {
            case ONE_HANDED_SWORD:
            case ONE_HANDED_AXE:
            case TWO_HANDED_SWORD:
            case TWO_HANDED_AXE:
                bleedChance += 10;
                break;
            case CLAW:
            case POLEARM:
                bleedChance += 10;
                break;
            case BOW:
            case CROSSBOW:
            case SPIKE:
            case SPEAR:
            case DAGGER:
                bleedChance += 5;
                break;
        }

        if (bleedChance != 0) {
            if (weaponMaterial == weaponMaterials.IRONWOOD) {
                bleedChance += 10;
            } else if (weaponMaterial == weaponMaterials.ROSEWOOD) {
                bleedChance += 8;
            } else if (weaponMaterial == weaponMaterials.MAHOGANY) {
                bleedChance += 6;
            } else if (weaponMaterial == weaponMaterials.MULBERRY) {
                bleedChance += 6;
            } else if (weaponMaterial == weaponMaterials.ASH || weaponMaterial == weaponMaterials.HICKORY) {
                bleedChance += 3;
            } else if (weaponMaterial == weaponMaterials.BRONZE) {
                bleedChance += 3;
            } else if (weaponMaterial == weaponMaterials.STEEL) {
                bleedChance += 6;
            } else if (weaponMaterial == weaponMaterials.LAVA_FORGED) {
                bleedChance += 10;
            }
        }

        bleedChance += (int)(bleedRate*100);
        if (!factorInFullTempBuffChance || !tempBuffIsMeleeOnly) {
            bleedChance += (int) (tempBleedRate * 100);
        }

        return bleedChance;
    }

}
