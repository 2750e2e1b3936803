/*
 * Models one piece of armor and turns its area, construction type, material, quality, rarity,
 * coverage and attached skills into derived numbers: weight, price, noise, accuracy and defense
 * penalties, damage capacity and reduction, and elemental and status resistances. Most values are
 * products of per-enum lookup factors and the coverage fraction, and many read the shared library
 * from the ScreenManager singleton to parse the semicolon-separated skill ids. getMaxDamageCanTake
 * is the base that getDamagePercent, getDamageReductionMax and getDamageReduction build on, and
 * getFullDetails and getDamageRatioByCharacter combine those with the character's stats.
 * getFullDetails assembles a markup string of icon tokens and compares this piece with whatever
 * the character wears in the same area. write and read persist every field through the game loader
 * in one fixed order that both must keep.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * Inherits name, rarity, quality, price, weight and thumbnail handling from Item. The public
 * fields below are read directly by the calculators in this class, and each of them is persisted
 * by write and read, so a new field has to be added to both at the same position.
 */
public class Armor extends Item implements KryoSerializable {
    /**
     * Multiplies the quality factor in getPrice when enameled is true, so an AVERAGE piece's
     * factor goes from 4 to 20, which scales both the part price and the skill markup.
     */
    public static final float ENAMELED_ARMOR_PRICE_MULTIPLIER = 5f;
    public static final float MAGIK_ARMOR_PRICE_MULTIPLIER = 100;

    private static final String TAG = "Armor";

    /**
     * Flat bonus added on top of the computed penalty in getAccuracyMod; getExtendedDescription
     * reports it only when positive, as a whole percent, so 0.05 shows as 5%.
     */
    public float accuracyMod = 0;
    /**
     * Flat bonus added to the computed penalty in getDefenseMod and reported by
     * getExtendedDescription only when positive.
     */
    public float defenseMod = 0;
    /**
     * Wear accumulated on this piece; getDamagePercent divides it by getMaxDamageCanTake and
     * clamps the ratio to 0..1, and copyArmor carries it over, so a copy is as worn as its source.
     */
    public float damageTaken = 0;
    /**
     * Fraction of the area the piece covers, used as a multiplier in weight, price, noise,
     * stamina, accuracy, defense and damage capacity, so 0 zeroes most of them; getWeight alone
     * substitutes 0.25 when it is 0.
     */
    public float coverage = 0.50f;
    public String limitGender;
    /**
     * Semicolon-separated skill ids resolved through the library. An empty string means no skill,
     * and getPrice, getNoise and getDescription test for it before parsing.
     */
    public String skill = "";
    public String colorBaseSet = "", colorDarkSet = "", colorLightSet = "";
    public String colorBaseID = "", colorDarkID = "", colorLightID = "";
    /**
     * Type, area and material all start as OTHER and are stored by constant name; for OTHER most
     * of the lookup switches below fall to their default factor.
     */
    public armorTypes armorType = armorTypes.OTHER;
    public armorAreaTypes armorAreaType = armorAreaTypes.OTHER;
    public armorMaterials armorMaterial = armorMaterials.OTHER;
    /**
     * Boxed flag that getPrice and getDescription unbox directly, so it must not be set to null;
     * read leaves its current value, false for a new instance, when the save predates build 66.
     */
    public Boolean enameled = false;
    public String libraryPartName = "";
    /**
     * Random per instance and overwritten by read; it names the saved thumbnail files and lets
     * getFullDetails tell this piece apart from the equipped one. copyArmor does not copy it, so a
     * copy gets a new id.
     */
    public String UID = UUID.randomUUID().toString();
    /**
     * Starts null; write stores null as false, while getAccuracyMod and getDefenseMod unbox it
     * directly and therefore need it set. When true, those two methods drop the area part of their
     * penalty to zero.
     */
    public Boolean nonDetachable;

    /**
     * Tags the inherited itemType as ARMOR; copyArmor and read later overwrite it from their
     * source.
     */
    public Armor() {
        itemType = itemTypes.ARMOR;
    }

    /**
     * Builds a new Armor field by field. Fields not assigned here, such as UID, owned, loot and
     * the thumbnail textures, keep the values a freshly constructed Armor starts with, so the copy
     * has its own id.
     */
    public Armor copyArmor() {

        Armor newArmor = new Armor();
        newArmor.name = name;
        newArmor.armorType = armorType;
        newArmor.armorMaterial = armorMaterial;
        newArmor.accuracyMod = accuracyMod;
        newArmor.colorBaseID = colorBaseID;
        newArmor.colorBaseSet = colorBaseSet;
        newArmor.colorDarkID = colorDarkID;
        newArmor.colorDarkSet = colorDarkSet;
        newArmor.colorLightID = colorLightID;
        newArmor.colorLightSet = colorLightSet;
        newArmor.damageTaken = damageTaken;
        newArmor.armorAreaType = armorAreaType;
        newArmor.defenseMod = defenseMod;
        newArmor.coverage = coverage;
        newArmor.libraryPartName = libraryPartName;
        newArmor.limitGender = limitGender;
        newArmor.nonDetachable = nonDetachable;
        newArmor.enameled = enameled;
        newArmor.skill = skill;
        newArmor.itemType = itemType;
        newArmor.libraryId = libraryId;
        newArmor.thumbnailName = thumbnailName;
        newArmor.noSell = noSell;
        newArmor.rarity = rarity;
        newArmor.quality = quality;

        return newArmor;
    }

    // pants and tops use an alternate version of the thumbnail
    public Boolean usesAltThumbnail() {
        if (armorAreaType == armorAreaTypes.PANTS || armorAreaType == armorAreaTypes.TORSO) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the inventory texture for the male variant of the library part, tinted with the given
     * color set and keyed by the area name, and stores it as the main thumbnail.
     */
    public void generateThumbnail(BodyReader bodyReader, Palette.ColorSet colors) {
        String libraryPartName = this.libraryPartName.replace("{G}", "male"); // replace {G} token if exists

        Log.i(TAG, "generateThumbnail():" + libraryPartName);

        setItemThumbnail(ImageManipulation.loadInventoryTexture(libraryPartName, colors, armorAreaType.toString(), bodyReader, false));
    }

    public void generateThumbnailAlt(BodyReader bodyReader, Palette.ColorSet colors) {
        // Switches to the female variant: {G} becomes female and " male" becomes " female". The
        // leading space keeps a name that already says " female" unchanged, while "shirt male"
        // turns into "shirt female". The result is stored as the alternate thumbnail, which
        // getThumbnail(true) returns.
        String libraryPartName = this.libraryPartName.replace("{G}", "female").replace(" male", " female");
        ; // replace {G} token and male suffix with female if they exist
        Log.i(TAG, "generateThumbnailAlt():" + libraryPartName);
        setItemThumbnailAlt(ImageManipulation.loadInventoryTexture(libraryPartName, colors, armorAreaType.toString(), bodyReader, false));
    }


    /**
     * Delegates to Item; true selects the alternate texture filled by generateThumbnailAlt or
     * setThumbnailAlt, false the main one.
     */
    public Texture getThumbnail(Boolean getAlt) {
        return getItemThumbnail(getAlt);
    }

    public void setThumbnail(Texture thumb) {
        setItemThumbnail(thumb);
    }

    public void setThumbnailAlt(Texture thumb) {
        setItemThumbnailAlt(thumb);
    }

    /**
     * True when either the construction type is plate, scale, chain or banded or the material is
     * one of the seven metals, so leather armor made of iron and plate armor made of dragon hide
     * both count as metal.
     */
    public boolean isMetal() {
        return armorType == Armor.armorTypes.PLATE || armorType == Armor.armorTypes.SCALE || armorType == Armor.armorTypes.CHAIN || armorType == Armor.armorTypes.BANDED || armorMaterial == Armor.armorMaterials.IRON || armorMaterial == Armor.armorMaterials.BRONZE || armorMaterial == Armor.armorMaterials.STEEL || armorMaterial == Armor.armorMaterials.LAVA_FORGED || armorMaterial == Armor.armorMaterials.GOLD || armorMaterial == Armor.armorMaterials.SILVER || armorMaterial == Armor.armorMaterials.PLATINUM;
    }

    /**
     * Builds the markup text for this piece as seen by the given character: description, weight,
     * optional price, damage reduction and condition, accuracy, distinct skills, then a comparison
     * against the piece worn in the same area. markupMultiplier scales getPrice for the coins
     * segment.
     */
    @Override
    public String getFullDetails(CharacterRenderer cr, Library library, float markupMultiplier) {

        String details = "";

        // Starts from the extended description and adds a [newline] token only when it was
        // non-empty; every later segment is joined with " / ".
        details = getExtendedDescription(library, cr.stats.classType);

        if (!details.equals("")) {
            details += "[newline]";
        }

        details += " " + getWeight(cr, library) + "[weight_icon]";

        // A zero multiplier hides the price segment entirely, and so does a marked-up price that
        // truncates to 0; for example a price of 7 at multiplier 0.1 gives (int)0.7 = 0 and no
        // coins token.
        if (markupMultiplier != 0) {
            int markupPrice = (int) (getPrice() * markupMultiplier);

            if (markupPrice != 0) {
                details += " / " + markupPrice + "[coins]";
            }
        }

        float damagePercent = getDamagePercent(cr, library);
        details += " / ";

        // When the piece has any wear, the current reduction is followed by the undamaged maximum
        // in parentheses, for example 9.0(12.0); an unworn piece, or one with zero capacity
        // (percent -1), shows only the current value.
        if (damagePercent > 0) {
            details += getDamageReduction(cr, library) + "(" + getDamageReductionMax(cr, library) + ")[armor_icon]";
        } else {
            details += getDamageReduction(cr, library) + "[armor_icon]";
        }
        // -1 marks a piece whose damage capacity is zero, and for it no condition is shown;
        // otherwise the repair segment is the remaining condition, so a damage percent of 0.25
        // shows 75.
        if (getDamagePercent(cr, library) != -1) {

            details += " / " + (int) (100 - (getDamagePercent(cr, library) * 100)) + "[repair_icon]";
        }

        // The cast truncates toward zero, so a penalty of -0.0405 becomes -4 and shows in red as
        // -4%, and any modifier whose magnitude is under 1% shows nothing.
        int accuracyModPercent = (int) (getAccuracyMod() * 100);

        if (accuracyModPercent > 0) {
            details += " / [Color:00A000FF]+" + accuracyModPercent + "%[armor_bonus_icon][]";
        } else if (accuracyModPercent < 0) {
            details += " / [Color:FF0000FF]-" + Math.abs(accuracyModPercent) + "%[armor_penalty_icon][]";
        }

        // combine multiple occurrences of the same skill
        String skillText = "";
        String skillIds = "";
        // skillIds remembers which UIDs were already rendered, so a skill listed three times is
        // rendered once, with its occurrence count of 3 passed to getSkillIconString; the check is
        // a substring test on the joined id string.
        for (Skill skill : library.parseSkills(this.skill)) {
            if (!skillIds.contains(skill.UID.toString())  ) {
                // The count comes from the ScreenManager library rather than the library argument
                // and counts the UID within the raw skill string.
                int occurs = ScreenManager.getInstance().getLibrary().numberOfOccurrences(this.skill, skill.UID.toString());
                if (!skillText.equals("") ) {  skillText += " / ";    }
                skillText += skill.getSkillIconString(cr, occurs, cr.stats.level);
                if (!skillIds.equals("") ) {  skillIds += ";";    }
                skillIds += skill.UID.toString();
            }
        }

        if (!skillText.equals("") ) {
            details += " / " + skillText;
        }

        // compare to other in gear if exists
        String diff = "";
        // The worn piece is looked up by the lowercased area name, so TORSO becomes "torso". The
        // comparison is skipped when nothing is worn there or when the worn piece has this piece's
        // UID, meaning this very piece is the one being worn.
        Armor currentArmor = cr.getArmor(this.armorAreaType.toString().toLowerCase());
        if (currentArmor != null && !currentArmor.UID.equals(this.UID) ) {
                // A positive difference means this piece is heavier and is shown in red with the
                // penalty icon; a negative one in green with the boost icon and its absolute
                // value; equal weights show a plain 0.0.
                float weightDiff =  this.getWeight(cr,library) - currentArmor.getWeight(cr,library);
                if ( weightDiff > 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + round(weightDiff, 1) + "[weight_icon][] ";
                } else if ( weightDiff < 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + Math.abs(round(weightDiff, 1)) + "[weight_icon][] ";
                } else if ( weightDiff == 0 ) {
                    diff += round(weightDiff, 1) + "[weight_icon] ";
                }
                // For damage reduction the colors flip relative to weight: more reduction is a
                // green boost, less is a red penalty.
                float drDiff = (this.getDamageReduction(cr, library) - currentArmor.getDamageReduction(cr,library) );

                if ( drDiff > 0 ) {
                    diff += "/ [boost_icon][Color:00A000FF]" + round(drDiff, 1) + "[armor_icon][] ";
                } else if ( drDiff < 0 ) {
                    diff += "/ [penalty_icon][Color:FF0000FF]" + Math.abs(round(drDiff, 1)) + "[armor_icon][] ";
                } else if ( drDiff == 0 ) {
                    diff += "/ " + round(drDiff, 1) + "[armor_icon] ";
                }
            // Accuracy is compared only when either piece has a nonzero whole-percent modifier,
            // using the truncated percents, so -4% here against -9% worn gives a green +5.
            if ( (int) (getAccuracyMod() * 100 ) != 0 || (int) (currentArmor.getAccuracyMod() * 100) != 0 ) {
                float accuracyDiff = ((int) (getAccuracyMod() * 100)) - ((int) (currentArmor.getAccuracyMod() * 100) );
                if ( accuracyDiff > 0 ) {
                    diff += "/ [boost_icon][Color:00A000FF]" + ((int)accuracyDiff) + "[armor_bonus_icon][] ";
                } else if ( accuracyDiff < 0 ) {
                    diff += "/ [penalty_icon][Color:FF0000FF]" + Math.abs((int)accuracyDiff) + "[armor_penalty_icon][] ";
                } else if ( accuracyDiff == 0 ) {
                    diff += "/ " + ((int)accuracyDiff) + "[armor_penalty_icon] ";
                }
            }

            float resistDiff;
            Boolean showSlash = false;
            // Each resistance block follows one pattern: it is skipped when both pieces sum to 0
            // for that resistance, otherwise it appends a slash and the difference in whole
            // percent, truncated toward zero, so 0.5 here against 0.25 worn gives a green 25.
            float selResistAmount = this.getFireResist();
            float equipedResistAmount = currentArmor.getFireResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_fire_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_fire_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_fire_icon] ";
                }
            }

            // Same comparison for ice; the blocks after it repeat it for shock, poison, bleed,
            // knockdown, stun, weak, sleep, slow, blind, panic and confuse, each with its own icon
            // token.
            selResistAmount = this.getIceResist();
            equipedResistAmount = currentArmor.getIceResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

            if ( resistDiff > 0 ) {
                diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_ice_icon][] ";
            } else if ( resistDiff < 0 ) {
                diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_ice_icon][] ";
            } else if ( resistDiff == 0 ) {
                diff += "0[resist_ice_icon] ";
            }

            }

            selResistAmount = this.getShockResist();
            equipedResistAmount = currentArmor.getShockResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_shock_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_shock_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_shock_icon] ";
                }
            }

            selResistAmount = this.getPoisonResist();
            equipedResistAmount = currentArmor.getPoisonResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_poison_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_poison_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_poison_icon] ";
                }
            }

            selResistAmount = this.getBleedResist();
            equipedResistAmount = currentArmor.getBleedResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_bleed_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_bleed_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_bleed_icon] ";
                }
            }

            selResistAmount = this.getKnockdownResist();
            equipedResistAmount = currentArmor.getKnockdownResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_knockdown_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_knockdown_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_knockdown_icon] ";
                }
            }

            selResistAmount = this.getStunResist();
            equipedResistAmount = currentArmor.getStunResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_stun_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_stun_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_stun_icon] ";
                }
            }

            selResistAmount = this.getWeakResist();
            equipedResistAmount = currentArmor.getWeakResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_weak_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_weak_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_weak_icon] ";
                }
            }

            selResistAmount = this.getSleepResist();
            equipedResistAmount = currentArmor.getSleepResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_sleep_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_sleep_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_sleep_icon] ";
                }
            }

            selResistAmount = this.getSlowResist();
            equipedResistAmount = currentArmor.getSlowResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_slow_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_slow_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_slow_icon] ";
                }
            }

            selResistAmount = this.getBlindResist();
            equipedResistAmount = currentArmor.getBlindResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_blind_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_blind_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_blind_icon] ";
                }
            }

            selResistAmount = this.getPanicResist();
            equipedResistAmount = currentArmor.getPanicResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_panic_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_panic_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_panic_icon] ";
                }
            }

            selResistAmount = this.getConfuseResist();
            equipedResistAmount = currentArmor.getConfuseResist();
            if ( selResistAmount != 0 || equipedResistAmount != 0 )  {
                diff += "/ ";
                showSlash = true;
                resistDiff = selResistAmount - equipedResistAmount;

                if ( resistDiff > 0 ) {
                    diff += "[boost_icon][Color:00A000FF]" + ((int)(resistDiff * 100)) + "[resist_confuse_icon][] ";
                } else if ( resistDiff < 0 ) {
                    diff += "[penalty_icon][Color:FF0000FF]" + Math.abs(((int) (resistDiff * 100))) + "[resist_confuse_icon][] ";
                } else if ( resistDiff == 0 ) {
                    diff += "0[resist_confuse_icon] ";
                }
            }


            // Because the weight segment is always written once the comparison runs, diff is empty
            // only when no comparison happened, and then nothing is appended.
            if (!diff.equals("") ) { diff = " [newline](" + diff + ")";}
        }

        return details + diff;
    }

    /**
     * Sums the fire modifier of every skill parsed by the ScreenManager library, giving 0 when
     * there are none. Each getter that follows does the same for another resistance, reading its
     * own per-skill field.
     */
    public float getFireResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.fireResistMod;
        }
        return resistAmount;
    }
    public float getIceResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.iceResistMod;
        }
        return resistAmount;
    }
    public float getShockResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.shockResistMod;
        }
        return resistAmount;
    }
    public float getPoisonResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.poisonResistMod;
        }
        return resistAmount;
    }
    public float getKnockdownResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.knockdownResistMod;
        }
        return resistAmount;
    }
    public float getBleedResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.bleedResistMod;
        }
        return resistAmount;
    }
    public float getStunResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.stunResistMod;
        }
        return resistAmount;
    }
    public float getWeakResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.weakResistMod;
        }
        return resistAmount;
    }
    public float getSleepResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.sleepResistMod;
        }
        return resistAmount;
    }
    public float getSlowResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.slowResistMod;
        }
        return resistAmount;
    }
    public float getBlindResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.blindResistMod;
        }
        return resistAmount;
    }
    public float getPanicResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.panicResistMod;
        }
        return resistAmount;
    }
    public float getConfuseResist() {
        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        float resistAmount = 0;
        for ( Skill skill : skills) {
            resistAmount += skill.confuseResistMod;
        }
        return resistAmount;
    }



    /**
     * Collects the class letters allowed by the piece's skills, taking classLimit or, when that is
     * empty, prefClass, and merging each non-empty one into the running string through
     * charactersInCommon. Null entries from parseSkills are skipped. An empty result means every
     * class may use the piece, as classCanUse treats it.
     */
    public String getClassRestriction() {

        String classRestrictionLetters = "";

        Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);
        for ( Skill skill : skills) {
            if( skill == null ) {
                continue;
            }
            String restrictionText = skill.classLimit;
            if (restrictionText.equals("")) {
                restrictionText = skill.prefClass;
            }
            // keep only the classes common to all restrictions
            if (!restrictionText.equals("") ) {

                classRestrictionLetters = ScreenManager.getInstance().getLibrary().charactersInCommon(classRestrictionLetters, restrictionText);
            }
        }

        // Eight letters cover every class code that getClassRestrictionFormatted translates (F, P,
        // C, R, M, D, T, A), so a restriction naming all of them is treated as no restriction.
        if ( classRestrictionLetters.length() == 8 ) {
            classRestrictionLetters = "";
        }

        return classRestrictionLetters;
    }

    public String getClassRestrictionFormatted( String sep ) {
        String classRestrictionLetters = getClassRestriction();
        String classRestrictionFormated = "";

        // translate to class names
        classRestrictionFormated = classRestrictionLetters.replace("F", "Fighters;");
        classRestrictionFormated = classRestrictionFormated.replace("P", "Paladins;");
        classRestrictionFormated = classRestrictionFormated.replace("C", "Clerics;");
        classRestrictionFormated = classRestrictionFormated.replace("R", "Rangers;");
        classRestrictionFormated = classRestrictionFormated.replace("M", "Mages;");
        classRestrictionFormated = classRestrictionFormated.replace("D", "Druids;");
        // T is replaced after R because its name Rogues begins with R; in the reverse order that R
        // would be expanded a second time. Every other inserted name's only capital is its own
        // letter, which no later step replaces.
        classRestrictionFormated = classRestrictionFormated.replace("T", "Rogues;");
        classRestrictionFormated = classRestrictionFormated.replace("A", "Alchemists;");

        classRestrictionFormated = ScreenManager.getInstance().getLibrary().getFormattedCombinedString(classRestrictionFormated, sep);

        return classRestrictionFormated;
    }

    /**
     * Decides whether the given class may use the piece by matching one class letter against
     * getClassRestriction.
     */
    public Boolean classCanUse( CharacterStats.classTypes classT) {
        Boolean canUse = false;
        // The code is the uppercased first letter of the class constant's name; ROGUE would yield
        // R, which is why the next line replaces it with T.
        String restrictionString = classT.toString().substring(0,1).toUpperCase();
        // rogues are marked with T
        if ( classT == CharacterStats.classTypes.ROGUE ) {  restrictionString = "T";  }
        String classRestrictionLetters = getClassRestriction();
        // Allowed when there is no restriction at all or when the restriction letters include this
        // class's code.
        if ( classRestrictionLetters.equals("") || classRestrictionLetters.contains(restrictionString) ) {
            canUse = true;
        }

        return canUse;

    }

    @Override
    public String getDescription( Library library ) {
        String desc = "";

        // Builds words in the order quality, first skill's item label, "enameled", material, type
        // and name; a FINE steel plate named Cuirass gives "fine STEEL PLATE Cuirass" before
        // title-casing.
        switch ( this.quality ) {
            case NONE:
            case AVERAGE: // don't show quality if average
                break;
            default:
                desc = this.quality.toString().toLowerCase() ;
        }



        // use first skill for description
        if ( !this.skill.equals("") ) {
            // Only the text before the first semicolon is looked up, so further skills never
            // change the label; a missing skill or an empty label adds nothing.
            Skill skill = library.getSkillFromLibrary(this.skill.split(";")[0]);
            if ( skill != null && !skill.itemLabel.equals("") ) {
                if ( !desc.equals("") ) {   desc += " ";}

                desc += skill.itemLabel ;
            }
        }

        if ( this.enameled  ) {
            if ( !desc.equals("") ) {   desc += " ";}
            desc += "enameled ";
        }

        if ( !desc.equals("") ) {   desc += " ";}

        desc += armorMaterial.toString();
        desc += " " + armorType;
        desc += " " + name;

        // OTHER drops out wherever a space precedes it, so "fine STEEL OTHER Hood" becomes "fine
        // STEEL Hood", and underscores become hyphens, turning LAVA_FORGED into LAVA-FORGED.
        desc = desc.replace(" OTHER", ""); // do not show "other"
        desc = desc.replace("_","-");

        return Library.toTitleCase(desc);
    }

    /**
     * Concatenates sentences for positive accuracy and defense bonuses, the details of each
     * distinct skill with its repeat count, and a class restriction sentence.
     */
    public String getExtendedDescription(Library library, CharacterStats.classTypes classType) {

        String eDesc = "";

        if ( accuracyMod > 0 ) {
            eDesc = "Increases accuracy by " + ((int) (accuracyMod * 100)) + "%";
        }
        if (defenseMod > 0 ) {
            eDesc += "Increases defense by " + ((int) (defenseMod * 100)) + "%";
        }

        String skillIds = "";
        // Same UID de-duplication as getFullDetails, passing the occurrence count and the viewer's
        // class type to getSkillDetails.
        for (Skill skill : library.parseSkills(this.skill)) {
            if (!skillIds.contains(skill.UID.toString())  ) {
                int occurs = ScreenManager.getInstance().getLibrary().numberOfOccurrences(this.skill, skill.UID.toString());
                eDesc += skill.getSkillDetails( occurs, classType, true);
                if (!skillIds.equals("") ) {  skillIds += ";";    }
                skillIds += skill.UID.toString();
            }
        }

        // Shown only when some class is excluded, with the class names formatted using "or" as the
        // separator.
        if (!getClassRestriction().equals("")) {
            eDesc += "Restricted to " + getClassRestrictionFormatted("or") + ".";
        }

        return eDesc;
    }

    /**
     * Multiplies the area's base weight, coverage, a type factor, a material factor, a discount
     * from the character's damage-reduction stat for this type, a quality factor and a constant
     * 2.2, then rounds to one decimal. For CLOTH through PLATE cr.stats is read, so cr must not be
     * null for those types.
     */
    @Override
    public float getWeight(CharacterRenderer cr, Library library) {

        float baseWeightPerPart = 0;
        // 1.2 is only a starting value; the armor type switch overwrites weightMod on every path.
        float weightMod = 1.2f;
        float damageReductionReduceWeightPercent = 0.60f;


        // CAPE, BODY and OTHER fall to the default of 0, which makes the whole weight 0.
        switch (this.armorAreaType) {
            case TORSO:
                baseWeightPerPart = 5;
                break;
            case PANTS:
                baseWeightPerPart = 3;
                break;
            case HEAD:
                baseWeightPerPart = 2;
                break;
            case GLOVES:
                baseWeightPerPart = 1.2f;
                break;
            case BOOTS:
                baseWeightPerPart = 2.5f;
                break;
            case NOTHING:
            default:
                baseWeightPerPart = 0f;

        }

        float materialMod = 1;

        // Every material has a case except OTHER, which falls to 0 and makes the weight 0.
        switch ( this.armorMaterial) {
            case COARSE:
                materialMod = 0.10f;
                break;
            case PLAIN:
                materialMod = 0.10f;
                break;
            case GOAT_HIDE:
                materialMod = 0.20f;
                break;
            case OX_HIDE:
                materialMod = 0.20f;
                break;
            case GILDED:
            case VELVETEEN:
                materialMod = 0.10f;
                break;
            case MINOTAUR_HIDE:
                materialMod = 0.20f;
                break;
            case LIZARDMAN_HIDE:
                materialMod = 0.25f;
                break;
            case DRAGON_HIDE:
                materialMod = 0.25f;
                break;
            case COW_HIDE:
                materialMod = 0.20f;
                break;
            case BONE:
                materialMod = 0.50f;
                break;
            case BRONZE:
                materialMod = 0.80f;
                break;
            case IRON:
                materialMod = 0.90f;
                break;
            case STEEL:
                materialMod = 0.70f;
                break;
            case LAVA_FORGED:
                materialMod = 0.60f;
                break;
            case GOLD:
                materialMod = 0.25f;
                break;
            case SILVER:
                materialMod = 0.25f;
                break;
            case PLATINUM:
                materialMod = 0.25f;
                break;
            case STONE:
                materialMod = 1.5f;
                break;
            default:
                materialMod = 0.0f;
        }

        // Only a positive stat for this type counts, and cloth and padded share one stat; the
        // reduction then lowers weight by the same fraction, up to the 60% cap.
        float damageReduction = 0;
        switch ( this.armorType ) {
            case PLATE:
                weightMod = 2.4f;
                if ( cr.stats.armorDmgRedPlate > 0 ) {
                    damageReduction = cr.stats.armorDmgRedPlate;
                }
                break;
            case SCALE:
                weightMod = 2.2f;
                if ( cr.stats.armorDmgRedScale > 0 ) {
                    damageReduction = cr.stats.armorDmgRedScale;
                }
                break;
            case BANDED:
                weightMod = 1.8f;
                if ( cr.stats.armorDmgRedBanded > 0 ) {
                    damageReduction = cr.stats.armorDmgRedBanded;
                }
                break;
            case CHAIN:
                weightMod = 2f;
                if ( cr.stats.armorDmgRedChain > 0 ) {
                    damageReduction = cr.stats.armorDmgRedChain;
                }
                break;
            case HARDENED:
                weightMod = 1.6f;
                if ( cr.stats.armorDmgRedHardened > 0 ) {
                    damageReduction = cr.stats.armorDmgRedHardened;
                }
                break;
            case LEATHER:
                weightMod = 1.4f;
                if ( cr.stats.armorDmgRedLeather > 0 ) {
                    damageReduction = cr.stats.armorDmgRedLeather;
                }
                break;
            case PADDED:
                weightMod = 1.2f;
                if ( cr.stats.armorDmgRedClothPadded > 0 ) {
                    damageReduction = cr.stats.armorDmgRedClothPadded;
                }
                break;
            case CLOTH:
                weightMod = 1f;
                if ( cr.stats.armorDmgRedClothPadded > 0 ) {
                    damageReduction = cr.stats.armorDmgRedClothPadded;
                }
                break;
            case NOTHING:
            default:
                weightMod = 1f;
                break;
        }

        // damage reduction above 60% no longer lowers the weight
        float dmgRedWeightFactor = damageReduction > damageReductionReduceWeightPercent ? damageReductionReduceWeightPercent : damageReduction;

        float qualityMod = 1;
        switch ( this.quality ) {
            case NONE:
                qualityMod = 1.0f;
                break;
            case AVERAGE:
                qualityMod = 0.900f;
                break;
            case INFERIOR:
                qualityMod = 0.95f;
                break;
            case SUPERIOR:
                qualityMod = 0.85f;
                break;
            case FINE:
                qualityMod = 0.80f;
                break;
            case EXQUISITE:
                qualityMod = 0.75f;

                break;
        }

        // no coverage set falls back to a quarter
        float weight = baseWeightPerPart * (this.coverage != 0 ? this.coverage : 0.25f) * weightMod * materialMod * (1-dmgRedWeightFactor) * qualityMod * 2.2f;

        // Example: a torso with coverage 0.5, PLATE (2.4), STEEL (0.7), quality NONE and no plate
        // stat weighs 5 × 0.5 × 2.4 × 0.7 × 1 × 1 × 2.2 = 9.24, rounded to 9.2; with a plate stat
        // of 0.8 the factor is capped at 0.6, leaving 9.24 × 0.4 = 3.696, which rounds to 3.7.
        return round(weight , 1);
    }

    /**
     * Adds up the armor-type stamina modifiers of every skill the character has, looking each id
     * up in the given library and skipping unknown ids, then caps the total at 0.5. Types without
     * a case, such as PADDED and OTHER, add nothing.
     */
    public float getDegradation(CharacterRenderer cr, Library library) {
        java.util.ArrayList<String> skills= cr.stats.getSkills() ;
        float degradation = 0;

        for ( String skillId : skills ) {

            Skill skill = library.getSkillFromLibrary(skillId);
            if ( skill == null  ) { continue; }
            float degradeMod = 0;
            // continue skips a skill whose modifier for this type is 0, and degradeMod is reset at
            // the top of each pass, so one skill's value never carries over to the next.
            switch ( this.armorType ) {
                case CLOTH:
                    if ( skill.clothPaddedArmorStaminaMod != 0 ) {
                        degradeMod = skill.clothPaddedArmorStaminaMod;
                    } else { continue; }
                    break;
                case LEATHER:
                    if ( skill.leatherArmorStaminaMod != 0 ) {
                        degradeMod = skill.leatherArmorStaminaMod;
                    } else { continue; }

                    break;
                case HARDENED:
                    if ( skill.hardenedArmorStaminaMod != 0 ) {
                        degradeMod = skill.hardenedArmorStaminaMod;
                    } else { continue; }
                    break;
                case BANDED:
                    if ( skill.bandedArmorStaminaMod != 0 ) {
                        degradeMod = skill.bandedArmorStaminaMod;
                    } else { continue; }
                    break;
                case CHAIN:
                    if ( skill.chainArmorStaminaMod != 0 ) {
                        degradeMod = skill.chainArmorStaminaMod;
                    } else { continue; }
                    break;
                case SCALE:
                    if ( skill.scaleArmorStaminaMod != 0 ) {
                        degradeMod = skill.scaleArmorStaminaMod;
                    } else { continue; }
                    break;
                case PLATE:
                    if ( skill.plateArmorStaminaMod != 0 ) {
                        degradeMod = skill.plateArmorStaminaMod;
                    } else { continue; }
                    break;
            }

            degradation += degradeMod;
        }

        // Example: two skills of 0.3 each sum to 0.6 and are capped to 0.5; only the upper bound
        // is limited.
        if ( degradation > 0.5f ) {
            degradation = 0.5f;
        }
        return degradation;
    }

    /**
     * Price is coverage × rarity × area × type × material × quality, plus a markup of the summed
     * skill values times 100 × quality, truncated to int. Enameling multiplies the quality factor
     * by 5 before both uses, so it scales the skill markup as well.
     */
    @Override
    public int getPrice() {
        float pricePerPart = 1;
        float equipPartClassModifer = 0;

        switch (this.armorAreaType) {
            case TORSO:
                equipPartClassModifer = 24;
                break;
            case PANTS:
                equipPartClassModifer = 16;
                break;
            case HEAD:
                equipPartClassModifer = 12;
                break;
            case BOOTS:
                equipPartClassModifer = 12;
                break;
            case GLOVES:
                equipPartClassModifer = 8;
                break;
            case NOTHING:
            default:
                equipPartClassModifer = 0f;

        }

        float materialModifer = 3;
        float rareModifier = 1;
        // Rarities without a case use a factor of 1.
        switch ( this.rarity ) {
            case HARD_TO_FIND:
                rareModifier = 1.2f;
                break;
            case RARE:
                rareModifier = 1.5f;
                break;
            case VERY_RARE:
                rareModifier = 2f;
                break;
            case EXTREMELY_RARE:
                rareModifier = 3f;
                break;
            case UNIQUE:
                rareModifier = 5f;
                break;
            default:
                rareModifier = 1f;
        }

        // The starting value 3 never survives, since every path assigns one; STONE and OTHER hit
        // the default 0, which zeroes the part price and leaves only the skill markup.
        switch ( this.armorMaterial) {
            case COARSE:
                materialModifer = 0.5f;
                break;
            case PLAIN:
                materialModifer = 1.0f;
                break;
            case GILDED:
                materialModifer = 2.0f;
                break;
            case VELVETEEN:
                materialModifer = 3.0f;
                break;
            case GOAT_HIDE:
                materialModifer = 2.0f;
                break;
            case MINOTAUR_HIDE:
                materialModifer = 8.0f;
                break;
            case LIZARDMAN_HIDE:
                materialModifer = 15.0f;
                break;
            case DRAGON_HIDE:
                materialModifer = 30.0f;
                break;
            case COW_HIDE:
                materialModifer = 3f;
                break;
            case BONE:
                materialModifer = 2f;
                break;
            case BRONZE:
                materialModifer = 6f;
                break;
            case IRON:
                materialModifer = 3f;
                break;
            case STEEL:
                materialModifer = 12f;
                break;
            case LAVA_FORGED:
                materialModifer = 20f;
                break;
            case SILVER:
                materialModifer = 10f;
                break;
            case GOLD:
                materialModifer = 20f;
                break;
            case PLATINUM:
                materialModifer = 30f;
                break;
            case OX_HIDE:
                materialModifer = 5f;
                break;
            default:
                materialModifer = 0f;
        }

        float armorTypeModifier = 1;
        switch ( this.armorType ) {
            case PLATE:
                armorTypeModifier = 12f;
                break;
            case SCALE:
                armorTypeModifier = 10f;
                break;
            case BANDED:
            case CHAIN:
                armorTypeModifier = 8f;
                break;
            case HARDENED:
                armorTypeModifier = 4f;
                break;
            case LEATHER:
                armorTypeModifier = 3.5f;
                break;
            case PADDED:
                armorTypeModifier = 2f;
                break;
            case CLOTH:
                armorTypeModifier = 1f;
                break;
            case NOTHING:
            default:
                armorTypeModifier = 1f;

        }

        float qualityModifier = 1;
        switch ( this.quality ) {
            case NONE:
                qualityModifier =1.0f;
                break;
            case AVERAGE:
                qualityModifier = 4f;
                break;
            case INFERIOR:
                qualityModifier = 2.0f;
                break;
            case SUPERIOR:
                qualityModifier = 8.0f;
                break;
            case FINE:
                qualityModifier = 16.0f;
                break;
            case EXQUISITE:
                qualityModifier = 32.0f;

                break;
        }

        // Applied after the quality switch, so it multiplies whichever factor was chosen; FINE's
        // 16 becomes 80.
        if ( this.enameled ) {
            qualityModifier = qualityModifier * ENAMELED_ARMOR_PRICE_MULTIPLIER;
        }

        float skillMod = 0;
        if ( !this.skill.equals("") ) {

            for (Skill skill : ScreenManager.getInstance().getLibrary().parseSkills(this.skill)) {
                skillMod += skill.value;
            }
        }

        // Skill values are scaled by 100 and by the same quality factor, so a summed value of 0.5
        // on an AVERAGE piece adds 0.5 × 400 = 200.
        float skillModMarkup = skillMod * (100 * qualityModifier);


        // Example: torso (24), coverage 0.5, rarity factor 1, PLATE (12), STEEL (12), AVERAGE (4)
        // gives 0.5 × 1 × 24 × 12 × 12 × 4 = 6912; with the 200 skill markup above the price is
        // 7112.
        pricePerPart = this.coverage * rareModifier * equipPartClassModifer * armorTypeModifier * materialModifer * qualityModifier;

        float resultPrice = pricePerPart + skillModMarkup;




        // The cast truncates toward zero, so 12.9 becomes 12.
        return (int)resultPrice;
    }

    /**
     * Noise is coverage × an area factor × a type factor, reduced by the summed muffled values of
     * the skills. Only torso, pants and boots make noise; HEAD, GLOVES and every other area get 0.
     */
    public float getNoise() {
        float areaModifier = 0;
        float typeModifier = 1;

        switch (this.armorAreaType) {
            case TORSO:
                areaModifier = 0.25f;
                break;
            case PANTS:
                areaModifier = 0.25f;
                break;
            case BOOTS:
                areaModifier = 1f;
                break;
            case NOTHING:
            default:
                areaModifier = 0f;

        }

        // NOTHING and OTHER have no case here and keep the starting factor 1.
        switch ( this.armorType ) {
            case PLATE:
                typeModifier = 1f;
                break;
            case SCALE:
                typeModifier = 1f;
                break;
            case BANDED:
            case CHAIN:
                typeModifier = .8f;
                break;
            case HARDENED:
                typeModifier = .5f;
                break;
            case LEATHER:
                typeModifier = .2f;
                break;
            case PADDED:
                typeModifier = .1f;
                break;
            case CLOTH:
                typeModifier = .1f;
                break;
        }

        float muffled = 0;

        if ( !this.skill.equals("") ) {
            Skill[] skills = ScreenManager.getInstance().getLibrary().parseSkills(this.skill);

            for (Skill skill: skills) {
                muffled += skill.muffled;
            }
        }

        float unmuffledNoiseAmount = (this.coverage * areaModifier * typeModifier);
        float noiseAmount = unmuffledNoiseAmount;
        // A muffled total of m removes that fraction: boots with coverage 0.5 and CHAIN give 0.5 ×
        // 1 × 0.8 = 0.4, and m = 0.25 lowers that to 0.3.
        if (muffled != 0 ) {
            noiseAmount = noiseAmount - (muffled * noiseAmount);
        }
        return noiseAmount ;
    }


    /**
     * Returns true as soon as one id in the semicolon list resolves to a skill not flagged
     * notMagic; ids that resolve to null are ignored, and a list holding only notMagic skills
     * returns false.
     */
    @Override
    public Boolean isMagic() {

        Library library = ScreenManager.getInstance().getLibrary();
        for (String skill : skill.split(";")) {
           Skill sk = library.getSkillFromLibrary(skill);
           if ( sk != null &&  !sk.notMagic )  {
               return true;
           }
        }
        return false;
    }

    /**
     * Ratio of the base capacity to the character-boosted maximum, so 12 / 14.4 ≈ 0.83 with a stat
     * of 0.2; returns 0 instead of dividing when the boosted maximum is 0.
     */
    public float getDamageRatioByCharacter(CharacterRenderer cr, Library library) {

        float armorMaxDmgTaken = getMaxDamageCanTake( library);
        float armorDamageReductionMax = getDamageReductionMax( cr,library);

        if ( armorDamageReductionMax == 0 ) { return 0; }
        float dmgDiv = armorMaxDmgTaken / armorDamageReductionMax;
        return dmgDiv;
    }

    /**
     * Scales the maximum by the remaining condition: a maximum of 12 with damage percent 0.25
     * gives 12 × 0.75 = 9.0. The -1 marker leaves the maximum untouched, and that maximum is 0
     * anyway, since -1 only occurs at zero capacity.
     */
    public float getDamageReduction( CharacterRenderer cr, Library library) {
        float damageReduction = getDamageReductionMax( cr, library);

        float damandPer = getDamagePercent(cr,library);
        if ( damandPer != -1 ) {
            damageReduction = damageReduction * (1 - damandPer);
        }
        return round(damageReduction, 1);
    }

    /**
     * Boosts the base capacity by the character's positive damage-reduction stat for this armor
     * type, so 12 × (1 + 0.2) = 14.4. Without a character, or with a zero or negative stat, the
     * base is returned, rounded to one decimal. Cloth and padded share one stat.
     */
    public float getDamageReductionMax( CharacterRenderer cr, Library library ) {

        float armorMaxDmgTaken = getMaxDamageCanTake(library);
        float armorDamageReductionMax = armorMaxDmgTaken;

        // no character
        if ( cr == null ) {
            return round(armorDamageReductionMax, 1);
        }

        float stat = 0;
        // NOTHING and OTHER have no case and keep the unboosted base.
        switch ( this.armorType ) {
            case PLATE:
                stat = 0;
                if ( cr.stats.armorDmgRedPlate > 0 ) {
                    stat = cr.stats.armorDmgRedPlate;
                    armorDamageReductionMax = armorMaxDmgTaken * (1 + stat );
                }
                break;
            case SCALE:
                stat = 0;
                if ( cr.stats.armorDmgRedScale > 0 ) {
                    stat = cr.stats.armorDmgRedScale;
                    armorDamageReductionMax = armorMaxDmgTaken * (1 + stat );
                }
                break;
            case BANDED:
                stat = 0;
                if ( cr.stats.armorDmgRedBanded > 0 ) {
                    stat = cr.stats.armorDmgRedBanded;
                    armorDamageReductionMax = armorMaxDmgTaken * (1 + stat );
                }
                break;
            case CHAIN:
                stat = 0;
                if ( cr.stats.armorDmgRedChain > 0 ) {
                    stat = cr.stats.armorDmgRedChain;
                    armorDamageReductionMax = armorMaxDmgTaken * (1 + stat );
                }
                break;
            case HARDENED:
                stat = 0;
                if ( cr.stats.armorDmgRedHardened > 0 ) {
                    stat = cr.stats.armorDmgRedHardened;
                    armorDamageReductionMax = armorMaxDmgTaken * (1 + stat );
                }
                break;
            case LEATHER:
                stat = 0;
                if ( cr.stats.armorDmgRedLeather > 0 ) {
                    stat = cr.stats.armorDmgRedLeather;
                    armorDamageReductionMax = armorMaxDmgTaken * (1 + stat );
                }
                break;
            case PADDED:
                stat = 0;
                if ( cr.stats.armorDmgRedClothPadded > 0 ) {
                    stat = cr.stats.armorDmgRedClothPadded;
                    armorDamageReductionMax = armorMaxDmgTaken * (1 + stat );
                }
                break;
            case CLOTH:
                stat = 0;
                if ( cr.stats.armorDmgRedClothPadded > 0 ) {
                    stat = cr.stats.armorDmgRedClothPadded;
                    armorDamageReductionMax = armorMaxDmgTaken * (1 + stat );
                }
                break;
        }

        return round(armorDamageReductionMax, 1);
    }

    /**
     * Base damage capacity: coverage × area × material × type × quality × 4, where the area factor
     * is first multiplied by (1 + bonus) for each skill giving this armor type a positive
     * damage-reduction bonus. Condition, reduction and the ratio methods all scale from this
     * value.
     */
    private float getMaxDamageCanTake( Library library) {
        float armorMaxDmgTaken = 0;
        float partModifier = 0;
        float materialModifer = 0.60f;
        float armorTypeModifier = 3;
        float qualityModifier = 1.50f;

        // BODY gets a factor (9) only in this switch; CAPE and OTHER get 0, which zeroes the
        // capacity.
        switch (this.armorAreaType) {
            case TORSO:
                partModifier = 5f;
                break;
            case PANTS:
                partModifier = 3f;
                break;
            case HEAD:
                partModifier = 1.5f;
                break;
            case BOOTS:
                partModifier = 1.5f;
                break;
            case GLOVES:
                partModifier = 1f;
                break;
            case BODY:
                partModifier = 9f;
                break;
            case NOTHING:
            default:
                partModifier = 0f;
        }


        // GOLD, SILVER and PLATINUM have no case and take the default 0, so such pieces have zero
        // capacity and getDamagePercent reports -1 for them. OTHER shares STONE's 0.5 here.
        switch ( this.armorMaterial) {
            case COARSE:
            case PLAIN:
            case GILDED:
                materialModifer = 0.10f;
                break;
            case GOAT_HIDE:
                materialModifer = 0.25f;
                break;
            case OX_HIDE:
                materialModifer = 0.35f;
                break;
            case MINOTAUR_HIDE:
                materialModifer = 0.40f;
                break;
            case VELVETEEN:
                materialModifer = 0.30f;
                break;
            case LIZARDMAN_HIDE:
                materialModifer = 0.45f;
                break;
            case DRAGON_HIDE:
                materialModifer = 0.60f;
                break;
            case COW_HIDE:
                materialModifer = 0.30f;
                break;
            case BONE:
                materialModifer = 0.30f;
                break;
            case BRONZE:
                materialModifer = 0.40f;
                break;
            case IRON:
                materialModifer = 0.35f;
                break;
            case STEEL:
                materialModifer = 0.45f;
                break;
            case LAVA_FORGED:
                materialModifer = 0.60f;
                break;
            case STONE:
            case OTHER:
                materialModifer = 0.50f;
                break;
            default:
                materialModifer = 0.0f;
        }

        switch ( this.armorType ) {
            case PLATE:
                armorTypeModifier = 4f;
                break;
            case SCALE:
                armorTypeModifier = 3.5f;
                break;
            case BANDED:
            case CHAIN:
                armorTypeModifier = 3f;
                break;
            case HARDENED:
                armorTypeModifier = 2.3f;
                break;
            case LEATHER:
                armorTypeModifier = 1.5f;
                break;
            case PADDED:
                armorTypeModifier = 1.25f;
                break;
            case CLOTH:
                armorTypeModifier = .5f;
                break;
            case NOTHING:
            default:
                armorTypeModifier = 1f;
                break;

        }

        // NONE and any quality without a case use 1.0; the 1.5 starting value above is always
        // replaced.
        switch ( this.quality ) {
            case NONE:
            default:
                qualityModifier =1.0f;
                break;
            case AVERAGE:
                qualityModifier = 1.50f;
                break;
            case INFERIOR:
                qualityModifier = 1.25f;
                break;
            case SUPERIOR:
                qualityModifier = 1.75f;
                break;
            case FINE:
                qualityModifier = 2f;
                break;
            case EXQUISITE:
                qualityModifier = 2.25f;

                break;
        }

        float damageReductionMod = 0;

        // A torso (5) with two skills of 0.2 each reaches 5 × 1.2 × 1.2 = 7.2. Skills with no
        // positive bonus for this type, and types without a case, are skipped by continue and
        // leave the factor alone.
        for ( Skill skill : library.parseSkills(this.skill)) {
            switch ( this.armorType ) {
                case PLATE:
                    if ( skill.plateArmorDmgRed > 0 ) {
                        damageReductionMod = skill.plateArmorDmgRed;
                    } else { continue; }
                    break;
                case SCALE:
                    if ( skill.scaleArmorDmgRed > 0 ) {
                        damageReductionMod = skill.scaleArmorDmgRed;
                    } else { continue; }

                    break;
                case BANDED:
                    if ( skill.bandedArmorDmgRed > 0 ) {
                        damageReductionMod = skill.bandedArmorDmgRed;
                    } else { continue; }

                    break;
                case CHAIN:
                    if ( skill.chainArmorDmgRed > 0 ) {
                        damageReductionMod = skill.chainArmorDmgRed;
                    } else { continue; }

                    break;
                case HARDENED:
                    if ( skill.hardenedArmorDmgRed > 0 ) {
                        damageReductionMod = skill.hardenedArmorDmgRed;
                    } else { continue; }

                    break;
                case LEATHER:
                    if ( skill.leatherArmorDmgRed > 0 ) {
                        damageReductionMod = skill.leatherArmorDmgRed;
                    } else { continue; }
                    break;
                case PADDED:
                    if ( skill.clothPaddedArmorDmgRed > 0 ) {
                        damageReductionMod = skill.clothPaddedArmorDmgRed;
                    } else { continue; }
                    break;
                case CLOTH:
                    if ( skill.clothPaddedArmorDmgRed > 0 ) {
                        damageReductionMod = skill.clothPaddedArmorDmgRed;
                    } else { continue; }
                    break;
                default:
                    continue;
            }

            // multiply here, so that we can handle multiple armor skills
            partModifier = partModifier * ( damageReductionMod + 1);
        }


        // Example with no skills: torso (5), coverage 0.5, STEEL (0.45), PLATE (4), AVERAGE (1.5)
        // gives 0.5 × 5 × 0.45 × 4 × 1.5 × 4 = 27.0.
        armorMaxDmgTaken = this.coverage * partModifier * materialModifer * armorTypeModifier * qualityModifier * 4f;
        return round(armorMaxDmgTaken, 1);

    }

    /**
     * Wear as a fraction of capacity, clamped to 0..1 and rounded to two decimals: damageTaken 3
     * against a capacity of 12 gives 0.25, and 15 against 12 gives 1.0. A capacity of 0 returns -1
     * instead of dividing, which getFullDetails and getDamageReduction treat as no condition to
     * apply.
     */
    public float getDamagePercent(CharacterRenderer cr, Library library) {
        float dmgTakenPer = 0;
        float maxDmg = getMaxDamageCanTake(library);

        if ( maxDmg == 0 ) {
            dmgTakenPer = -1f;
        } else {
            dmgTakenPer = this.damageTaken / maxDmg;
            if (dmgTakenPer < 0) {
                dmgTakenPer = 0;
            }
            if (dmgTakenPer > 1) {
                dmgTakenPer = 1;
            }
        }

        return round(dmgTakenPer, 2);
    }

    /**
     * Product of coverage and the area, material and type factors, without rounding; a torso (5)
     * with coverage 0.5 in IRON (1.5) and PLATE (4) costs 15. Materials without a case, including
     * GOLD, SILVER, PLATINUM and OTHER, give 0.
     */
    private float getBaseStaminaCost() {

        float partModifier = 0;
        float materialModifier = 0;
        float armorTypeModifier = 2;

        switch (this.armorAreaType) {
            case TORSO:
                partModifier = 5f;
                break;
            case PANTS:
                partModifier = 2f;
                break;
            case HEAD:
                partModifier = 1f;
                break;
            case BOOTS:
                partModifier = 1.5f;
                break;
            case GLOVES:
                partModifier = 1f;
                break;
            case NOTHING:
            default:
                partModifier = 0f;

        }


        switch ( this.armorMaterial) {
            case COARSE:
            case PLAIN:
            case GILDED:
            case VELVETEEN:
                materialModifier = 0.1f;
                break;
            case GOAT_HIDE:
            case COW_HIDE:
            case OX_HIDE:
            case MINOTAUR_HIDE:
                materialModifier = 0.2f;
                break;
            case LIZARDMAN_HIDE:
            case DRAGON_HIDE:
                materialModifier = 0.25f;
                break;
            case BONE:
                materialModifier = 0.4f;
                break;
            case BRONZE:
                materialModifier = 1.2f;
                break;
            case STEEL:
                materialModifier = 1.0f;
                break;
            case LAVA_FORGED:
                materialModifier = 0.9f;
                break;
            case STONE:
                materialModifier = 2.0f;
                break;
            case IRON:
                materialModifier = 1.5f;
                break;
            default:
                materialModifier = 0.0f;
        }

        switch ( this.armorType ) {
            case PLATE:
                armorTypeModifier = 4f;
                break;
            case SCALE:
                armorTypeModifier = 2.5f;
                break;
            case BANDED:
            case CHAIN:
                armorTypeModifier = 2f;
                break;
            case HARDENED:
                armorTypeModifier = 1.6f;
                break;
            case LEATHER:
                armorTypeModifier = 1.4f;
                break;
            case PADDED:
                armorTypeModifier = 1.2f;
                break;
            case CLOTH:
                armorTypeModifier = 1f;
                break;
            case NOTHING:
            default:
                armorTypeModifier = 1f;
                break;

        }

        float staminaCost = this.coverage * partModifier * materialModifier * armorTypeModifier;
        return staminaCost;
    }

    /**
     * Reports the construction type name, such as PLATE, rather than the inherited item category.
     */
    @Override
    public String getItemType() {
        return armorType.toString();
    }

    /**
     * The penalty is -(coverage × area × material × type), and the flat accuracyMod is added to
     * it. Areas without a case (NOTHING, CAPE, BODY, OTHER) and nonDetachable pieces contribute no
     * penalty.
     */
    public float getAccuracyMod() {

        // base penalty
        float areaModifier = 0;
        float materialModifer = 0;
        float armorTypeModifier = .1f;

        switch (this.armorAreaType) {
            case TORSO:
                areaModifier = 0.15f;
                break;
            case PANTS:
                areaModifier = 0.1f;
                break;
            case HEAD:
                areaModifier = 0.15f;
                break;
            case BOOTS:
                areaModifier = 0.1f;
                break;
            case GLOVES:
                areaModifier = 0.1f;
                break;
        }

        if ( this.nonDetachable ) {
            areaModifier = 0f;
        }


        switch ( this.armorMaterial) {
            case COARSE:
            case PLAIN:
            case GILDED:
            case VELVETEEN:
                materialModifer = 0.20f;
                break;
            case GOAT_HIDE:
            case COW_HIDE:
            case OX_HIDE:
            case MINOTAUR_HIDE:
            case LIZARDMAN_HIDE:
            case DRAGON_HIDE:
                materialModifer = 0.30f;
                break;
            case BONE:
                materialModifer = 0.6f;
                break;

            case BRONZE:
                materialModifer = 1.0f;
                break;
            case IRON:
                materialModifer = 0.9f;
                break;
            case STEEL:
                materialModifer = 0.9f;
                break;

            case LAVA_FORGED:
                materialModifer = 0.8f;
                break;
            case STONE:
                materialModifer = 1.25f;
                break;
            default:
                materialModifer = 0.0f;
        }

        // PADDED and CLOTH are 0, so they never cost accuracy; NOTHING and OTHER use 1.
        switch ( this.armorType ) {
            case PLATE:
                armorTypeModifier = 0.6f;
                break;
            case SCALE:
                armorTypeModifier = 0.5f;
                break;
            case BANDED:
                armorTypeModifier = 0.4f;
                break;
            case CHAIN:
                armorTypeModifier = 0.4f;
                break;
            case HARDENED:
                armorTypeModifier = 0.2f;
                break;
            case LEATHER:
                armorTypeModifier = 0.1f;
                break;
            case PADDED:
                armorTypeModifier = 0.f;
                break;
            case CLOTH:
                armorTypeModifier = 0.f;
                break;
            case NOTHING:
            default:
                armorTypeModifier = 1f;
                break;
        }

        // Example: torso (0.15), coverage 0.5, STEEL (0.9), PLATE (0.6) gives -(0.5 × 0.15 × 0.9 ×
        // 0.6) = -0.0405, which getFullDetails shows as -4%.
        float acurracyPenalty =  -(this.coverage * areaModifier * materialModifer * armorTypeModifier);

        return acurracyPenalty + accuracyMod;
    }

    /**
     * Mirrors getAccuracyMod with its own area and type tables plus a quality factor, so EXQUISITE
     * (2.25) multiplies the penalty more than NONE (1.0); nonDetachable again removes the area
     * part.
     */
    public float getDefenseMod() {

        // base penalty
        float areaModifier = 0;
        float materialModifer = 0;
        float armorTypeModifier = .1f;
        float qualityModifier = 1;

        switch (this.armorAreaType) {
            case TORSO:
                areaModifier = 0.15f;
                break;
            case PANTS:
                areaModifier = 0.05f;
                break;
            case HEAD:
                areaModifier = 0.15f;
                break;
            case BOOTS:
            case GLOVES:
                areaModifier = 0.10f;
                break;
        }

        if ( this.nonDetachable ) {
            areaModifier = 0f;
        }


        switch ( this.armorMaterial) {
            case COARSE:
            case PLAIN:
            case GILDED:
            case VELVETEEN:
                materialModifer = 0.20f;
                break;
            case GOAT_HIDE:
            case COW_HIDE:
            case OX_HIDE:
            case MINOTAUR_HIDE:
            case LIZARDMAN_HIDE:
            case DRAGON_HIDE:
                materialModifer = 0.30f;
                break;
            case BONE:
                materialModifer = 0.6f;
                break;

            case BRONZE:
                materialModifer = 1.0f;
                break;
            case IRON:
                materialModifer = 0.9f;
                break;
            case STEEL:
                materialModifer = 0.9f;
                break;

            case LAVA_FORGED:
                materialModifer = 0.8f;
                break;
            case STONE:
                materialModifer = 1.0f;
                break;
            default:
                materialModifer = 0.0f;
        }

        switch ( this.armorType ) {
            case PLATE:
                armorTypeModifier = 1f;
                break;
            case SCALE:
                armorTypeModifier = 0.9f;
                break;
            case BANDED:
            case CHAIN:
                armorTypeModifier = 0.8f;
                break;
            case HARDENED:
                armorTypeModifier = 0.6f;
                break;
            case LEATHER:
                armorTypeModifier = 0.4f;
                break;
            case PADDED:
                armorTypeModifier = 0.2f;
                break;
            case CLOTH:
                armorTypeModifier = 0.1f;
                break;
            case NOTHING:
            default:
                armorTypeModifier = 1f;
                break;
        }


        switch ( this.quality ) {
            case NONE:
                qualityModifier =1.0f;
                break;
            case AVERAGE:
                qualityModifier = 1.50f;
                break;
            case INFERIOR:
                qualityModifier = 1.25f;
                break;
            case SUPERIOR:
                qualityModifier = 1.75f;
                break;
            case FINE:
                qualityModifier = 2f;
                break;
            case EXQUISITE:
                qualityModifier = 2.25f;

                break;
        }

        // Example: torso (0.15), coverage 0.5, STEEL (0.9), PLATE (1), AVERAGE (1.5) gives -(0.5 ×
        // 0.15 × 0.9 × 1 × 1.5) = -0.10125 before defenseMod is added.
        float defensePenalty =  -(this.coverage * areaModifier * materialModifer * armorTypeModifier * qualityModifier);

        return defensePenalty + defenseMod;
    }

    /**
     * Maps rarity to a display word: UNIQUE shows as "unique", EXTREMELY_RARE as "very rare",
     * VERY_RARE and RARE both as "rare", and any other rarity as an empty string.
     */
    public String getDisplayedRarity() {
        String description = "";

        switch ( this.rarity ) {
            case UNIQUE:
                description += "unique";
                break;
            case EXTREMELY_RARE:
                description += "very rare";
                break;
            case VERY_RARE:
                description += "rare";
                break;
            case RARE:
                description += "rare";
                break;
           default:
               break;
        }

        return description;
    }

    /**
     * Writes the armor fields, then the inherited Item fields, then enameled, through the game
     * loader helpers; read must consume them in exactly this order and type. Weight and price are
     * written from getRawWeight and getPrice and restored through setWeight and setPrice. Any
     * exception is logged and exported rather than thrown, which leaves the output partly written.
     */
    @Override
    public void write(Kryo kh, Output output) {

        GameLoader gl = ScreenManager.getInstance().getGameLoader();
        String gamefolder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

        try {

            gl.kWriteFloat(output, accuracyMod);
            gl.kWriteFloat(output,defenseMod);
            gl.kWriteFloat(output,damageTaken);
            gl.kWriteFloat(output,coverage);
            gl.kWriteString(output, limitGender);
            gl.kWriteString(output, skill);
            gl.kWriteString(output, colorBaseSet);
            gl.kWriteString(output, colorDarkSet);
            gl.kWriteString(output, colorLightSet);
            gl.kWriteString(output, colorBaseID);
            gl.kWriteString(output, colorDarkID);
            gl.kWriteString(output, colorLightID);
            gl.kWriteString(output, armorType.toString());
            gl.kWriteString(output, armorAreaType.toString());
            gl.kWriteString(output, armorMaterial.toString());
            gl.kWriteString(output, libraryPartName);
            // A null flag is stored as false, so the boolean slot is always filled.
            gl.kWriteBoolean(output,nonDetachable != null && nonDetachable);
            gl.kWriteString(output, UID);

            // from item
            gl.kWriteString(output, name);
            gl.kWriteString(output,thumbnailName);
            gl.kWriteFloat(output,getRawWeight());
            gl.kWriteFloat(output,getPrice());
            gl.kWriteString(output, itemType.toString());
            gl.kWriteString(output, libraryId);
            gl.kWriteBoolean(output,noSell);
            gl.kWriteBoolean(output,owned);
            gl.kWriteBoolean(output,loot);
            gl.kWriteString(output, rarity.toString());
            gl.kWriteString(output, quality.toString());
            // read only for build 66 and later
            gl.kWriteBoolean(output,enameled);

            // debug logging of the thumbnail state
            if (!gamefolder.equals("")) {
                // The thumbnail block only logs: a thumbnail with no file on disk is reported when
                // the library's DRAW_DEBUG flag is on, and nothing is written here. It runs only
                // when a game folder has been loaded.
                String thumbPath = "data\\saved_games\\" + gamefolder + "\\thumbnails\\" + UID.toString() + ".png";

                if ( getThumbnail(false) != null) {
                    if ( !Gdx.files.local(thumbPath).exists() && ScreenManager.getInstance().getLibrary().DRAW_DEBUG ) {
                        Log.i(TAG, "saving armor thumbnail " + thumbPath);
                    }
                }  else  {
                    if ( ScreenManager.getInstance().getLibrary().DRAW_DEBUG ) { Log.i( TAG,"armor thumbnail is null");}
                }
                String thumbPathAlt = "data\\saved_games\\" + gamefolder + "\\thumbnails\\" + UID.toString() + "_alt.png";

                if ( getThumbnail(true) != null) {
                    if ( !Gdx.files.local(thumbPathAlt).exists() && ScreenManager.getInstance().getLibrary().DRAW_DEBUG ) {
                        Log.i( TAG,"saving thumbnail " + thumbPathAlt);
                    }
                }

            }
        } catch( Exception ex ) {
            Log.i( TAG,"Error: " + ex);
            ScreenManager.getInstance().getLibrary().exportErrorLog(ex);
        }

    }

    // removes the saved thumbnail file
    public void deleteSavedThumbnail() {

        GameLoader gl = ScreenManager.getInstance().getGameLoader();
        String gamefolder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

        try {
            // Builds the same main-thumbnail path that write checks, under the last loaded game
            // folder and named by UID; only that .png is removed, and failures are logged and
            // exported.
            String thumbPath = "data\\saved_games\\" + gamefolder + "\\thumbnails\\" + UID.toString() + ".png";

            if ( Gdx.files.local(thumbPath).exists() ) {
                Gdx.files.local(thumbPath).delete();
            }
        } catch( Exception ex ) {
            Log.i( TAG,"Error: " + ex);
            ScreenManager.getInstance().getLibrary().exportErrorLog(ex);
        }
    }

    /**
     * Reads fields in the order write produced them. Enum names are restored with valueOf, so a
     * renamed constant makes older saves throw IllegalArgumentException, which is caught and
     * logged and leaves that field and every later one at its previous value.
     */
    @Override
    public void read(Kryo kh, Input input) {

        GameLoader gl = ScreenManager.getInstance().getGameLoader();

        try {

            accuracyMod = gl.kReadFloat(input);
            defenseMod = gl.kReadFloat(input);
            damageTaken = gl.kReadFloat(input);
            coverage = gl.kReadFloat(input);
            limitGender = gl.kReadString(input);
            skill = gl.kReadString(input);
            colorBaseSet = gl.kReadString(input);
            colorDarkSet = gl.kReadString(input);
            colorLightSet = gl.kReadString(input);
            colorBaseID = gl.kReadString(input);
            colorDarkID = gl.kReadString(input);
            colorLightID = gl.kReadString(input);
            this.armorType = armorTypes.valueOf(gl.kReadString(input));
            this.armorAreaType = armorAreaTypes.valueOf(gl.kReadString(input));
            this.armorMaterial = armorMaterials.valueOf(gl.kReadString(input));
            libraryPartName = gl.kReadString(input);
            nonDetachable = gl.kReadBoolean(input);
            this.UID = gl.kReadString(input);
            // from item
            this.name = gl.kReadString(input);
            thumbnailName = gl.kReadString(input);
            this.setWeight(gl.kReadFloat(input));
            this.setPrice( gl.kReadFloat(input) , false);
            this.itemType = Item.itemTypes.valueOf(gl.kReadString(input));
            libraryId = gl.kReadString(input);
            noSell = gl.kReadBoolean(input);
            owned = gl.kReadBoolean(input);
            loot = gl.kReadBoolean(input);
            this.rarity = rarityTypes.valueOf(gl.kReadString(input));
            this.quality = itemQualities.valueOf(gl.kReadString(input));
            // Saves from builds before 66 do not read this flag, so enameled keeps its current
            // value.
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=66) {
                // only present from build 66 on
                enameled = gl.kReadBoolean(input);
            }
        } catch( Exception ex ) {
            Log.i( TAG,"Error: " + ex);
            ScreenManager.getInstance().getLibrary().exportErrorLog(ex);
        }
    }

    /**
     * Constant names are saved as strings and also appear in descriptions and, lowercased, as the
     * key for getArmor, so renaming one affects saves, text and equipment lookup.
     */
    public enum armorAreaTypes {
        NOTHING,
        TORSO,
        PANTS,
        BOOTS,
        GLOVES,
        CAPE,
        HEAD,
        BODY,
        OTHER
    }

    /**
     * Stored and displayed by name: getItemType returns it and getDescription prints it, with
     * OTHER removed.
     */
    public enum armorTypes {
        NOTHING,
        CLOTH,
        PADDED,
        LEATHER,
        HARDENED,
        BANDED,
        CHAIN,
        SCALE,
        PLATE,
        OTHER
    }

    /**
     * Each material is looked up separately in the weight, price, capacity, stamina, accuracy and
     * defense tables, and a constant with no case in a table takes that table's default of 0,
     * which zeroes the product.
     */
    public enum armorMaterials {
        COARSE,
        PLAIN,
        GILDED,
        VELVETEEN,
        GOAT_HIDE,
        COW_HIDE,
        OX_HIDE,
        MINOTAUR_HIDE,
        LIZARDMAN_HIDE,
        DRAGON_HIDE,
        BONE,
        IRON,
        BRONZE,
        STEEL,
        LAVA_FORGED,
        GOLD,
        SILVER,
        PLATINUM,
        STONE,
        OTHER
    }

    /**
     * Rounds half up to the given number of decimals via BigDecimal, going through Double.toString
     * of the widened float, so 9.25 becomes 9.3, and 2.45f, whose double form is slightly above
     * 2.45, becomes 2.5. A negative decimal count throws IllegalArgumentException.
     */
    private static float round(float d, int decimal) {
        if (decimal < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimal, RoundingMode.HALF_UP);
        return (float) bd.doubleValue();
    }
}
