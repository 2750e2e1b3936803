package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;

// Builds the detailed text shown for a weapon, including its damage, effect and resistance lines
// and the comparison against the currently equipped weapon or shield.
public class Weapon extends Item implements KryoSerializable {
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
    public float slowRate;
    public float blindRate;
    public float panicRate;
    public float sleepRate;
    public float confuseRate;
    private float lighting;
    public float armorBypass;
    public float armorDamageMultiplier;
    public float magicResist;
    public Boolean spirit;
    /**
     * Every temp field is added to its base counterpart wherever a value is displayed or compared
     * here.
     */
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
    public float tempSlowRate;
    public float tempBlindRate;
    public float tempPanicRate;
    public float tempSleepRate;
    public float tempConfuseRate;
    public float tempLighting;
    public float tempArmorBypass;
    public float tempArmorDamageMultiplier;
    public float tempMagicResist;
    public float tempHolyAccMod;
    public float tempHolyDmgMod;
    public Monster.monsterTypes tempMonsterType;
    public float tempMTAccuracyMod;
    public float tempMTDmgBonus;
    /**
     * A status counter above zero makes the matching effect appear even when the base rate is
     * zero.
     */
    public int slowStatus;
    public int blindStatus;
    public int panicStatus;
    public int sleepStatus;
    public int confuseStatus;
    public int spiritStatus;
    public int armorBypassStatus;
    public int armorDamageMultiplierStatus;
    public weaponTypes weaponType;
    public Monster.monsterTypes monsterType;
    public float MTAccuracyMod;
    public float MTDmgBonus;
    public String UID;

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

    /**
     * Returns one line of markup built from bracketed icon tags, with values separated by " / ". A
     * parenthesised comparison follows on a new line when another item is equipped. Shields use a
     * different layout in both parts. renderer.stats and library must be non-null.
     */
    @Override
    public String getFullDetails(CharacterRenderer renderer, Library library, float priceFactor) {


        // Without a renderer there are no stats to compute from, so the detail text is empty.
        if (renderer == null) return "";


        String prependDescription = getExtendedDescription(library);

        if (this.affinity(renderer.stats.classType)) {
            prependDescription += " +10 affinity. ";
        }

        String description = "";

        // The line break is added only when there is extended or affinity text, so items without
        // it start straight with the icon.
        if (!prependDescription.equals("")) {
            description = prependDescription + "[newline]";
        }
        else {
            description = "";
        }

        String prependDescription2 = getIconName();

        if (!prependDescription2.equals("")){
            description = description + " [" + prependDescription2 + "] /";
        }

        description = description + " " + getWeight(renderer, library) + "[weight_icon]";

        // A zero factor hides the price, and so does a price that truncates to 0. Example: price
        // 15 at factor 0.05 gives 0.75, which casts to 0.
        if (priceFactor != 0) {
            int value = (int) (getPrice() * priceFactor);
            if (value != 0) {
                description = description + " / " + value + "[coins]";
            }
        }

        float txtDamageMod, txtDamageModMelee;
        // Shields show blocking, accuracy penalty, resistances and light instead of accuracy,
        // damage and effects.
        if (weaponType != weaponTypes.SHIELD) {
            txtDamageModMelee = renderer.stats.getDamageMod(null, this, false, renderer.isDualWielding(), null);
            txtDamageMod = renderer.stats.getDamageMod(null, this, true, renderer.isDualWielding(), null);
            // An item that is both melee and ranged shows two accuracies and two damage mods, with
            // the ranged mod after a "/".
            if (isMeleeWeapon() && isRangedWeapon()) {
                description = description + " / [melee_icon]" + renderer.stats.getAccuracyDisplay(this,renderer.isDualWielding(),true);
                description = description + " / [ranged_icon]" + renderer.stats.getAccuracyDisplay(this,renderer.isDualWielding(),false);
                description = description + " / " + renderer.stats.getMeleeDamageRange(this, false) + "[damage_icon]";
                // Positive mods get an explicit "+", negative ones carry their own sign, and zero
                // adds nothing. The cast truncates toward zero: 0.155 shows +15% and -0.155 shows
                // -15%.
                if (txtDamageModMelee > 0) description += "+" + ((int)(txtDamageModMelee * 100)) + "%[melee_icon]";
                else if (txtDamageModMelee < 0) description += "" + ((int)(txtDamageModMelee * 100)) + "%[melee_icon]";
                if (txtDamageMod > 0) description += "/+" + ((int)(txtDamageMod * 100)) + "%[ranged_icon]";
                else if (txtDamageMod < 0) description += "/" + ((int)(txtDamageMod * 100)) + "%[ranged_icon]";
            } else if (isMeleeWeapon()) {
                description = description + " / " + renderer.stats.getAccuracyDisplay(this,renderer.isDualWielding(),false);
                description = description + " / " + renderer.stats.getMeleeDamageRange(this, false) + "[damage_icon]";
                if (txtDamageModMelee > 0) description += "+" + ((int)(txtDamageModMelee * 100)) + "%[melee_icon]";
                else if (txtDamageModMelee < 0) description += "" + ((int)(txtDamageModMelee * 100)) + "%[melee_icon]";
            } else if (isRangedWeapon()) {
                description = description + " / " + renderer.stats.getAccuracyDisplay(this,renderer.isDualWielding(),false);
                description = description + " / " + renderer.stats.getMeleeDamageRange(this, false) + "[damage_icon]";
                if (txtDamageMod > 0) description += "+" + ((int)(txtDamageMod * 100)) + "%[ranged_icon]";
                else if (txtDamageMod < 0) description += "" + ((int)(txtDamageMod * 100)) + "%[ranged_icon]";
            }

            if (baseFireDmg + tempBaseFireDmg > 0) {
                description = description + " / " + renderer.stats.getFireDamageRange(this) + "[fire_icon]";
                // The elemental mod comes from the character's stats, not the weapon, so every
                // weapon shows the same bonus for an element.
                if (renderer.stats.fireDamageMod > 0) description += "+" + ((int)(renderer.stats.fireDamageMod * 100)) + "%";
                else if (renderer.stats.fireDamageMod < 0) description += "" + ((int)(renderer.stats.fireDamageMod * 100)) + "%";
            }

            if (baseIceDmg + tempBaseIceDmg > 0) {
                description = description + " / " + renderer.stats.getIceDamageRange(this) + "[ice_icon]";
                if (renderer.stats.iceDamageMod > 0) description += "+" + ((int)(renderer.stats.iceDamageMod * 100)) + "%";
                else if (renderer.stats.iceDamageMod < 0) description += "" + ((int)(renderer.stats.iceDamageMod * 100)) + "%";
            }

            if (baseShockDmg + tempBaseShockDmg > 0) {
                description = description + " / " + renderer.stats.getShockDamageRange(this) + "[shock_icon]";
                if (renderer.stats.shockDamageMod > 0) description += "+" + ((int)(renderer.stats.shockDamageMod * 100)) + "%";
                else if (renderer.stats.shockDamageMod < 0) description += "" + ((int)(renderer.stats.shockDamageMod * 100)) + "%";
            }

            if (basePoisonDmg + tempBasePoisonDmg > 0) {
                description = description + " / " + renderer.stats.getPoisonDamageRange(this) + "[poison_icon]";
                if (renderer.stats.poisonDamageMod > 0) description += "+" + ((int)(renderer.stats.poisonDamageMod * 100)) + "%";
                else if (renderer.stats.poisonDamageMod < 0) description += "" + ((int)(renderer.stats.poisonDamageMod * 100)) + "%";
            }

            // Blocking is truncated to a whole number.
            description += " / " + (int)getBlocking() + "[weapon_blocking_icon]";

            String effects = "";

            // spirit is a Boolean that is unboxed here, so it must be set before details are
            // built.
            if (spirit || (spiritStatus > 0)) {
                effects += " [spirit_icon]";
            }

            if (getBleedChance(false)!=0) {
                effects += " " + ((int)(((float)getBleedChance(false)) + renderer.stats.getBleedChance() * 100)) + "%[bleed_icon]";
            }

            if (getKnockdownChance(false)!=0) {
                effects += " " + ((int)(((float)getKnockdownChance(false)) + renderer.stats.getKnockdownChance() * 100)) + "%[down_icon]";
            }

            if (getStunChance(false)!=0) {
                effects += " " + ((int)(((float)getStunChance(false)) + renderer.stats.getStunChance() * 100)) + "%[stun_icon]";
            }

            if (getWeakChance(false)!=0) {
                effects += " " + ((int)(((float)getWeakChance(false)) + renderer.stats.getWeakChance() * 100)) + "%[weak_icon]";
            }

            // The line appears when the base rate is non-zero or a status counter is active. The
            // value shown also adds the temporary rate and the character's chance. Example: 0.25 +
            // 0.25 with a character chance of 0.1 shows 60%.
            if (sleepRate != 0 || sleepStatus > 0) {
                effects += " " + ((int)(((float)(sleepRate+tempSleepRate)) * 100 + renderer.stats.getSleepChance() * 100)) + "%[sleep_icon]";
            }

            if (slowRate != 0 || slowStatus > 0) {
                effects += " " + ((int)(((float)(slowRate+tempSlowRate)) * 100 + renderer.stats.getSlowChance() * 100)) + "%[slow_icon]";
            }

            if (blindRate != 0 || blindStatus > 0) {
                effects += " " + ((int)(((float)(blindRate+tempBlindRate)) * 100 + renderer.stats.getBlindChance() * 100)) + "%[blind_icon]";
            }

            if (panicRate != 0 || panicStatus > 0) {
                effects += " " + ((int)(((float)(panicRate+tempPanicRate)) * 100 + renderer.stats.getPanicChance() * 100)) + "%[panic_icon]";
            }

            if (confuseRate != 0 || confuseStatus > 0) {
                effects += " " + ((int)(((float)(confuseRate+tempConfuseRate)) * 100 + renderer.stats.getConfuseChance() * 100)) + "%[confuse_icon]";
            }

            if (armorBypass != 0 || armorBypassStatus > 0) {
                effects += " " + ((int)(((float)(armorBypass+tempArmorBypass)) * 100)) + "%[precision_icon]";
            }

            // Unlike the other effects, this needs a positive base, and the value always carries a
            // leading "+".
            if (armorDamageMultiplier > 0 || armorDamageMultiplierStatus > 0) {
                effects += " +" + ((int)(((float)(armorDamageMultiplier+tempArmorDamageMultiplier)) * 100)) + "%[acid_icon]";
            }

            if (holyAccMod + tempHolyAccMod != 0) {
                effects += " " + library.plusMinus((int)((holyAccMod+tempHolyAccMod)*100)) + "%[holy_accuracy_icon]";
            }

            if (holyDmgMod + tempHolyDmgMod != 0) {
                effects += " " + library.plusMinus((int)((holyDmgMod+tempHolyDmgMod)*100)) + "%[holy_damage_icon]";
            }

            if (monsterType != Monster.monsterTypes.NONE || tempMonsterType != Monster.monsterTypes.NONE) {
                if (MTAccuracyMod + tempMTAccuracyMod != 0) {
                    effects += " " + library.plusMinus((int)((MTAccuracyMod + tempMTAccuracyMod)*100)) + "%[accuracy_icon]";
                }
                if (MTDmgBonus + tempMTDmgBonus != 0) {
                    effects += " " + library.plusMinus((int)((MTDmgBonus + tempMTDmgBonus)*100)) + "%[damage_icon]";
                }
                // The icon tag is built from the lower-cased enum constant name, so renaming a
                // monster type changes the icon tag it needs. monsterType must be non-null here.
                effects += "[" + monsterType.toString().toLowerCase() + "_icon]";
            }


            // Weapons use strict thresholds with five steps, down to "-" for any positive light.
            // Shields below use inclusive thresholds with three steps and show nothing under 0.2.
            // Example: 0.6 shows "++" on a weapon but "+" on a shield, and 0.1 shows "-" on a
            // weapon but nothing on a shield.
            if (lighting + tempLighting > 0.75) {
                effects += " [torch_icon]+++";
            } else if (lighting + tempLighting > 0.5) {
                effects += " [torch_icon]++";
            } else if (lighting + tempLighting > 0.35) {
                effects += " [torch_icon]+";
            } else if (lighting + tempLighting > 0.2) {
                effects += " [torch_icon]";
            } else if (lighting + tempLighting > 0) {
                effects += " [torch_icon]-";
            }

            // Each effect starts with its own space, so a single " /" separates the group from the
            // stats.
            if (!effects.equals("")) {
                description = description + " /" + effects;
            }
        }
        else {
            description = description + " / " + (int)getBlocking() + "[shield_blocking_icon]";

            float shieldMod = renderer.stats.shieldAccLevel;
            float shieldPenalty = shieldSizePenalty();
            // eq cuts the shield's accuracy penalty by a quarter per shield accuracy level.
            // Example: size penalty 3 at level 2 gives eq 0.5 and (int)(3 * 10 * 0.5) = 15. At
            // level 4, eq is 0 and the penalty shows 0.
            float eq = (1 - (shieldMod * 0.25F));

            // The log writes 10.0 and 0.25 as literal text, so it must be changed by hand if the
            // factors below change.
            Log.i("Weapon", "ACC_SHIELD_PENALTY=10.0 shieldSizePenalty()=" + shieldPenalty + "shieldLevel="+shieldMod+" ACC_PER_SHIELD_LEVEL="+0.25F + " eq=" + eq);

            description = description + " / " + (int)(shieldSizePenalty()*10.0F*eq) + "[shield_accuracy_penalty_icon]";

            if (fireResist + tempFireResist != 0) {
                description = description + " / " + (int)((fireResist + tempFireResist) * 100) + "[resist_fire_icon]";
            }

            if (iceResist + tempIceResist != 0) {
                description = description + " / " + (int)((iceResist + tempIceResist) * 100) + "[resist_ice_icon]";
            }

            if (shockResist + tempShockResist != 0) {
                description += " / " + (int)((shockResist + tempShockResist) * 100) + "[resist_shock_icon]";
            }

            if (poisonResist + tempPoisonResist != 0) {
                description += " / " + (int)((poisonResist + tempPoisonResist) * 100) + "[resist_poison_icon]";
            }

            if (magicResist + tempMagicResist != 0 ) {
                description += " / " + (int)((magicResist + tempMagicResist) * 100) + "[resist_magik_icon]";
            }


            if (lighting + tempLighting >= 0.7) {
                description += " /  [torch_icon]++";
            } else if (lighting + tempLighting >= 0.5) {
                description += " /  [torch_icon]+";
            } else if (lighting + tempLighting >= 0.20) {
                description += " /  [torch_icon]";
            }

            // These zeroes are only there so the compiler sees both variables assigned on every
            // path. The comparison code that reads them runs only for non-shields, and non-shields
            // always take the other branch.
            txtDamageModMelee = 0;
            txtDamageMod = 0;
        }

        // The primary slot is preferred, and the secondary slot is the fallback when the primary
        // is empty.
        Weapon compareTo = renderer.getWeaponForPrimarySlot();
        //If we don't have a weapon in primary - look at secondary
        if (compareTo == null) {
            compareTo = renderer.getWeaponForSecondarySlot();
        }
        // Shields are always compared against the equipped shield, overriding the weapon choice
        // above.
        if (weaponType == weaponTypes.SHIELD) compareTo = renderer.getShield();

        Boolean isTwoHandDualWield = false;

        // When dual wielding, a dual-wield item is compared against the off-hand weapon instead of
        // the primary. The flag set here is also true for any item that is not two-handed, and it
        // only feeds the compared item's damage mods below.
        if (renderer.isDualWielding()) {
            if (isDualWield()) {
                compareTo = renderer.getWeaponForSecondarySlot(); // get the off hand weapon
                isTwoHandDualWield = true;
            } else if (!isTwoHanded()) {
                isTwoHandDualWield = true;
            }
        }

        // The compared item's UID must be non-null here. An item with the same UID as the equipped
        // one is that same item, so no comparison is added.
        if (compareTo != null && !compareTo.UID.equals(UID)) {
            // A positive value means this item is heavier, which is shown as a penalty.
            float weapWeight = this.getWeight(renderer, library) - compareTo.getWeight(renderer, library);
            String comparision = "";

            if (weapWeight > 0) {
                comparision += ("[penalty_icon][Color:FF0000FF]" + Weapon.round(weapWeight,1) + "[weight_icon][] ");
            } else if (weapWeight < 0) {
                comparision += ("[boost_icon][Color:00A000FF]" + Math.abs(Weapon.round(weapWeight,1)) + "[weight_icon][] ");
            } else if (weapWeight == 0) {
                comparision += (Weapon.round(weapWeight,1) + "[weight_icon] ");
            }
            //see if its a shield first

            if (weaponType == weaponTypes.SHIELD) {
                //shields are compared differently than weapons

                int temp = (int)this.getBlocking() - (int)compareTo.getBlocking();
                // Higher blocking is better, so a positive difference is a boost. Both values are
                // truncated before subtraction.
                if (temp > 0) {
                    comparision += ("/ [boost_icon][Color:00A000FF]" + (temp) + "[shield_blocking_icon][] ");
                } else if (temp < 0) {
                    comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[shield_blocking_icon][] ");
                } else if (temp == 0) {
                    comparision += ("/ " + (temp) + "[shield_blocking_icon] ");
                }

                float ourShieldMod = renderer.stats.shieldAccLevel;
                float ourShieldPenalty = shieldSizePenalty() * 10.0F;
                float ourEq = (1 - (ourShieldMod * 0.25F));

                // Both sides use the character's own shield level, so the difference depends only
                // on the two size penalties. Each is truncated before subtraction. A positive
                // result means this shield costs more accuracy, hence the penalty icon.
                float compareShieldMod = renderer.stats.shieldAccLevel;
                float compareShieldPenalty = compareTo.shieldSizePenalty() * 10.0F;
                float compareEq = (1 - (compareShieldMod * 0.25F));

                temp = (int)(ourShieldPenalty*ourEq) - (int)(compareShieldPenalty*compareEq);

                if (temp > 0) {
                    comparision += ("/ [penalty_icon][Color:FF0000FF]" + temp + "[shield_accuracy_penalty_icon][] ");
                } else if (temp < 0) {
                    comparision += ("/ [boost_icon][Color:00A000FF]" + (Math.abs(temp)) + "[shield_accuracy_penalty_icon][] ");
                } else if (temp == 0) {
                    comparision += ("/ " + (temp) + "[shield_accuracy_penalty_icon] ");
                }

                // Every resistance row writes its own "/ " and never sets slash, so the lighting
                // entry below always opens with "/ ".
                Boolean slash = false;
                float myFireResistCompare = ((float) (fireResist + tempFireResist) * 100);
                float otherFireResistCompare = ((float) (compareTo.fireResist + compareTo.tempFireResist) * 100);
                // A resistance row appears when either shield has that resistance. Each side is
                // truncated to a whole percent before subtracting. Example: 0.255 against 0.1
                // gives 25 - 10 = +15.
                if (myFireResistCompare != 0 || otherFireResistCompare != 0) {
                    temp = (int)myFireResistCompare - (int)otherFireResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_fire_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_fire_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_fire_icon][]");
                    }
                }

                float myIceResistCompare = ((float) (iceResist + tempIceResist) * 100);
                float otherIceResistCompare = ((float) (compareTo.iceResist + compareTo.tempIceResist) * 100);

                if (myIceResistCompare != 0 || otherIceResistCompare != 0) {
                    temp = (int)myIceResistCompare - (int)otherIceResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_ice_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_ice_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_ice_icon][]");
                    }
                }

                float myShockResistCompare = ((float) (shockResist + tempShockResist) * 100);
                float otherShockResistCompare = ((float) (compareTo.shockResist + compareTo.tempShockResist) * 100);
                if (myShockResistCompare != 0 || otherShockResistCompare != 0) {
                    temp = (int)myShockResistCompare - (int)otherShockResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_shock_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_shock_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_shock_icon][]");
                    }
                }

                float myPoisonResistCompare = ((float) (poisonResist + tempPoisonResist) * 100);
                float otherPoisonResistCompare = ((float) (compareTo.poisonResist + compareTo.tempPoisonResist) * 100);
                if (myPoisonResistCompare != 0 || otherPoisonResistCompare != 0) {
                    temp = (int)myPoisonResistCompare - (int)otherPoisonResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_poison_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_poison_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_poison_icon][]");
                    }
                }

                float myMagicResistCompare = ((float) (magicResist + tempMagicResist) * 100);
                float otherMagicResistCompare = ((float) (compareTo.magicResist + compareTo.tempMagicResist) * 100);
                if (myMagicResistCompare != 0 || otherMagicResistCompare != 0) {
                    temp = (int)myMagicResistCompare - (int)otherMagicResistCompare;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[resist_magik_icon][]");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[resist_magik_icon][]");
                    } else if (temp == 0) {
                        comparision += ("/ 0[resist_magik_icon][]");
                    }
                }

                // Lighting shows only a direction, + or -. Equal non-zero values add nothing.
                float myLightingCompare = (lighting + tempLighting);
                float otherLightingCompare = (compareTo.lighting + compareTo.tempLighting);
                if (myLightingCompare != 0 || otherLightingCompare != 0) {
                    float diff = myLightingCompare - otherLightingCompare;
                    if (diff > 0) {
                        if (!slash) {
                            comparision += ("/ ");
                        }

                        comparision += ("[torch_icon][Color:00A000FF]+[] ");
                        slash = true;
                    } else if (diff < 0) {
                        if (!slash) {
                            comparision += ("/ ");
                        }

                        comparision += ("[torch_icon][Color:FF0000FF]-[] ");
                        slash = true;
                    }
                }


            } //weapons below
            else {
                // The compared item's damage mods use the flag computed above, not the renderer's
                // dual-wield state used for this item's own line.
                float txtCompareDamageModMelee = renderer.stats.getDamageMod(null, compareTo, false, isTwoHandDualWield, null);
                float txtCompareDamageMod = renderer.stats.getDamageMod(null, compareTo, true, isTwoHandDualWield, null);

                int txtI = (int) (renderer.stats.getAccuracy(this, false));
                int txtRangedI = (int) (renderer.stats.getAccuracy(this, true));
                int txtI2 = (int) (renderer.stats.getAccuracy(compareTo, false));
                int txtRangedI2 = (int) (renderer.stats.getAccuracy(compareTo, true));

                int txtDamageModShow = 0;
                int txtCompareDamageModShow = 0;

                int temp;
                Boolean accDone = false;
                if (compareTo.isMeleeWeapon() && this.isMeleeWeapon()) {
                    temp = txtI - txtI2;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[melee_icon][accuracy_icon][] ");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[melee_icon][accuracy_icon][] ");
                    } else if (temp == 0) {
                        comparision += ("/ " + temp + "[melee_icon][accuracy_icon] ");
                    }
                    accDone = true;

                    txtDamageModShow = (int) (txtDamageModMelee * 100);
                    txtCompareDamageModShow = (int) (txtCompareDamageModMelee * 100);

                }
                // This runs after the melee block. So when both items are melee and ranged, both
                // accuracy lines appear, but the ranged damage mods replace the melee ones taken
                // above.
                if (compareTo.isRangedWeapon() && this.isRangedWeapon()) {
                    temp = txtRangedI - txtRangedI2;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[ranged_icon][accuracy_icon][] ");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[ranged_icon][accuracy_icon][] ");
                    } else if (temp == 0) {
                        comparision += ("/ " + temp + "[ranged_icon][accuracy_icon] ");
                    }
                    accDone = true;

                    txtDamageModShow = (int) (txtDamageMod * 100);
                    txtCompareDamageModShow = (int) (txtCompareDamageMod * 100);

                }

                // This is also reached when either item is neither melee nor ranged. Then each
                // side falls back to its melee accuracy and melee damage mod.
                if (!accDone) {
                    // one weapon is melee and the other ranged: compare each by its own kind
                    txtCompareDamageModShow = (int) (txtCompareDamageModMelee * 100);
                    if (compareTo.isRangedWeapon()) {
                        txtCompareDamageModShow = (int) (txtCompareDamageMod * 100);
                    } else {
                        txtRangedI2 = txtI2;
                    }

                    txtDamageModShow = (int) (txtDamageModMelee * 100);

                    if (isRangedWeapon()) {
                        txtDamageModShow = (int) (txtDamageMod * 100);
                        txtI = txtRangedI;
                    }


                    temp = txtI - txtRangedI2;

                    if (temp > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + temp + "[accuracy_icon][] ");
                    } else if (temp < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[accuracy_icon][] ");
                    } else if (temp == 0) {
                        comparision += ("/ " + temp + "[accuracy_icon] ");
                    }
                }

                // Damage is compared by the melee min and max for both items, whatever their kind.
                // The two differences are written as "min-max": the colour of the first number
                // follows the min difference, while the icon and second colour follow the max
                // difference. Both numbers are printed without sign. Example: this 4-10 against
                // 5-8 gives a min difference of -1 and a max difference of 2, shown as the boost
                // icon, "1" in the penalty colour, then "-2" in the boost colour.
                txtI = (int) (renderer.stats.getMinMeleeDamage(this));
                int txtCompareI = (int) (renderer.stats.getMaxMeleeDamage(this));

                int txtCompareI2 = (int) (renderer.stats.getMinMeleeDamage(compareTo));
                int txtCompareI2Max = (int) (renderer.stats.getMaxMeleeDamage(compareTo));


                int txtDiffI = txtCompareI - txtCompareI2Max;
                int txtDiffI2 = txtI - txtCompareI2;

                // A zero min difference keeps the neutral colour.
                String diffColor = "[Color:000000FF]";
                if (txtDiffI2 > 0)
                    diffColor = "[Color:00A000FF]";
                else if (txtDiffI2 < 0)
                    diffColor = "[Color:FF0000FF]";


                if (txtDiffI > 0) {
                    comparision += ("/ [boost_icon]" + diffColor + Math.abs(txtDiffI2) + "[Color:00A000FF]-" + Math.abs(txtDiffI) + "[damage_icon][] ");
                } else if (txtDiffI < 0) {
                    comparision += ("/ [penalty_icon]" + diffColor + Math.abs(txtDiffI2) + "[Color:FF0000FF]-" + Math.abs(txtDiffI) + "[damage_icon][] ");
                } else if (txtDiffI == 0) {
                    comparision += ("/ " + diffColor + Math.abs(txtDiffI2) + "[Color:000000FF]-" + Math.abs(txtDiffI) + "[damage_icon][] ");
                }

                txtDiffI = txtCompareDamageModShow - txtDamageModShow;
                if (txtDiffI > 0) {
                    comparision += (" [boost_icon][Color:00A000FF]+" + txtDiffI + "%[] ");
                } else if (txtDiffI < 0) {
                    comparision += (" [penalty_icon][Color:FF0000FF]" + (txtDiffI) + "%[] ");
                }

                float txtBaseFireI = this.baseFireDmg + this.tempBaseFireDmg;
                float txtBaseFireI2 = compareTo.baseFireDmg + compareTo.tempBaseFireDmg;
                float txtMaxFireI = this.maxFireDmg + this.tempMaxFireDmg;
                float txtMaxFireI2 = compareTo.maxFireDmg + compareTo.tempMaxFireDmg;

                // The row appears when either item has any base or max damage of this element.
                // Base and max differences are truncated and printed separately as "base-max", and
                // only the max part carries the element icon. The same variables are reused for
                // ice, shock and poison below.
                if (txtBaseFireI != 0 || txtMaxFireI != 0 || txtBaseFireI2 != 0 || txtMaxFireI2 != 0) {
                    txtDiffI = (int)txtBaseFireI - (int)txtBaseFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + (int) (txtDiffI) + "[]");
                    } else if (txtDiffI < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[]");
                    } else if (txtDiffI == 0) {
                        comparision += ("/ 0[]");
                    }

                    txtDiffI = (int) txtMaxFireI - (int)txtMaxFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("-[Color:00A000FF]" + txtDiffI + "[fire_icon][] ");
                    } else if (txtDiffI < 0) {
                        comparision += ("-[Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[fire_icon][] ");
                    } else if (txtDiffI == 0) {
                        comparision += ("-0[fire_icon] ");
                    }
                }


                txtBaseFireI = this.baseIceDmg + this.tempBaseIceDmg;
                txtBaseFireI2 = compareTo.baseIceDmg + compareTo.tempBaseIceDmg;
                txtMaxFireI = this.maxIceDmg + this.tempMaxIceDmg;
                txtMaxFireI2 = compareTo.maxIceDmg + compareTo.tempMaxIceDmg;

                if (txtBaseFireI != 0 || txtMaxFireI != 0 || txtBaseFireI2 != 0 || txtMaxFireI2 != 0) {
                    txtDiffI = (int)txtBaseFireI - (int)txtBaseFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + (int) (txtDiffI) + "[]");
                    } else if (txtDiffI < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[]");
                    } else if (txtDiffI == 0) {
                        comparision += ("/ 0[]");
                    }

                    txtDiffI = (int) txtMaxFireI - (int)txtMaxFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("-[Color:00A000FF]" + txtDiffI + "[ice_icon][] ");
                    } else if (txtDiffI < 0) {
                        comparision += ("-[Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[ice_icon][] ");
                    } else if (txtDiffI == 0) {
                        comparision += ("-0[ice_icon] ");
                    }
                }

                txtBaseFireI = this.baseShockDmg + this.tempBaseShockDmg;
                txtBaseFireI2 = compareTo.baseShockDmg + compareTo.tempBaseShockDmg;
                txtMaxFireI = this.maxShockDmg + this.tempMaxShockDmg;
                txtMaxFireI2 = compareTo.maxShockDmg + compareTo.tempMaxShockDmg;

                if (txtBaseFireI != 0 || txtMaxFireI != 0 || txtBaseFireI2 != 0 || txtMaxFireI2 != 0) {
                    txtDiffI = (int)txtBaseFireI - (int)txtBaseFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + (int) (txtDiffI) + "[]");
                    } else if (txtDiffI < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[]");
                    } else if (txtDiffI == 0) {
                        comparision += ("/ 0[]");
                    }

                    txtDiffI = (int) txtMaxFireI - (int)txtMaxFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("-[Color:00A000FF]" + txtDiffI + "[shock_icon][] ");
                    } else if (txtDiffI < 0) {
                        comparision += ("-[Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[shock_icon][] ");
                    } else if (txtDiffI == 0) {
                        comparision += ("-0[shock_icon] ");
                    }
                }

                txtBaseFireI = this.basePoisonDmg + this.tempBasePoisonDmg;
                txtBaseFireI2 = compareTo.basePoisonDmg + compareTo.tempBasePoisonDmg;
                txtMaxFireI = this.maxPoisonDmg + this.tempMaxPoisonDmg;
                txtMaxFireI2 = compareTo.maxPoisonDmg + compareTo.tempMaxPoisonDmg;

                if (txtBaseFireI != 0 || txtMaxFireI != 0 || txtBaseFireI2 != 0 || txtMaxFireI2 != 0) {
                    txtDiffI = (int)txtBaseFireI - (int)txtBaseFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("/ [boost_icon][Color:00A000FF]" + (int) (txtDiffI) + "[]");
                    } else if (txtDiffI < 0) {
                        comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[]");
                    } else if (txtDiffI == 0) {
                        comparision += ("/ 0[]");
                    }

                    txtDiffI = (int) txtMaxFireI - (int)txtMaxFireI2;
                    if (txtDiffI > 0) {
                        comparision += ("-[Color:00A000FF]" + txtDiffI + "[poison_icon][] ");
                    } else if (txtDiffI < 0) {
                        comparision += ("-[Color:FF0000FF]" + (Math.abs(txtDiffI)) + "[poison_icon][] ");
                    } else if (txtDiffI == 0) {
                        comparision += ("-0[poison_icon] ");
                    }
                }

                temp = (int) getBlocking() - (int) compareTo.getBlocking();
                if (temp > 0) {
                    comparision += ("/ [boost_icon][Color:00A000FF]" + (temp) + "[weapon_blocking_icon][] ");
                } else if (temp < 0) {
                    comparision += ("/ [penalty_icon][Color:FF0000FF]" + (Math.abs(temp)) + "[weapon_blocking_icon][] ");
                } else if (temp == 0) {
                    comparision += ("/ " + temp + "[weapon_blocking_icon] ");
                }


                // slash makes the effect group open with a single "/ ". The entries after that are
                // separated by spaces only.
                Boolean slash = false;
                // The chance getters are used as whole percentages with no scaling. The rate
                // fields further down are fractions multiplied by 100.
                float bleed = getBleedChance(false);
                float otherbleed = compareTo.getBleedChance(false);

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff) + "[bleed_icon][] ");
                    } else if (bleedDiff < 0) {
                        // The difference is truncated before abs, so a loss under one whole unit
                        // still takes the penalty icon but prints 0. Example: -0.4 shows "0" in
                        // the penalty colour.
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) bleedDiff)) + "[bleed_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[bleed_icon] ");
                    }
                }

                bleed = getKnockdownChance(false);
                otherbleed = compareTo.getKnockdownChance(false);
                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff) + "[down_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) bleedDiff)) + "[down_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[down_icon] ");
                    }
                }

                bleed = getStunChance(false);
                otherbleed = compareTo.getStunChance(false);

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff) + "[stun_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) bleedDiff)) + "[stun_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[stun_icon] ");
                    }
                }

                bleed = getWeakChance(false);
                otherbleed = compareTo.getWeakChance(false);

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff) + "[weak_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) bleedDiff)) + "[weak_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[weak_icon] ");
                    }
                }


                bleed = sleepRate + this.tempSleepRate;
                otherbleed = compareTo.sleepRate + compareTo.tempSleepRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[sleep_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[sleep_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[sleep_icon] ");
                    }
                }

                bleed = slowRate + this.tempSlowRate;
                otherbleed = compareTo.slowRate + compareTo.tempSlowRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[slow_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[slow_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[slow_icon] ");
                    }
                }


                bleed = blindRate + this.tempBlindRate;
                otherbleed = compareTo.blindRate + compareTo.tempBlindRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[blind_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[blind_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[blind_icon] ");
                    }
                }


                bleed = panicRate + this.tempPanicRate;
                otherbleed = compareTo.panicRate + compareTo.tempPanicRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[panic_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[panic_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[panic_icon] ");
                    }
                }


                bleed = confuseRate + this.tempConfuseRate;
                otherbleed = compareTo.confuseRate + compareTo.tempConfuseRate;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[confuse_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[confuse_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[confuse_icon] ");
                    }
                }


                bleed = armorBypass + this.tempArmorBypass;
                otherbleed = compareTo.armorBypass + compareTo.tempArmorBypass;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[precision_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[precision_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[precision_icon] ");
                    }
                }


                bleed = armorDamageMultiplier + this.tempArmorDamageMultiplier;
                otherbleed = compareTo.armorDamageMultiplier + compareTo.tempArmorDamageMultiplier;

                if (bleed != 0 || otherbleed != 0) {
                    if (!slash) {
                        comparision += ("/ ");
                    }
                    slash = true;
                    float bleedDiff = bleed - otherbleed;

                    if (bleedDiff > 0) {
                        comparision += ("[boost_icon][Color:00A000FF]" + (int) (bleedDiff * 100) + "[acid_icon][] ");
                    } else if (bleedDiff < 0) {
                        comparision += ("[penalty_icon][Color:FF0000FF]" + (Math.abs((int) (bleedDiff * 100))) + "[acid_icon][] ");
                    } else if (bleedDiff == 0) {
                        comparision += ("0[acid_icon] ");
                    }
                }


                float myLightingCompare = (lighting + tempLighting);
                float otherLightingCompare = (compareTo.lighting + compareTo.tempLighting);

                if (myLightingCompare != 0 || otherLightingCompare != 0) {
                    float diff = myLightingCompare - otherLightingCompare;
                    if (diff > 0) {
                        if (!slash) {
                            comparision += ("/ ");
                        }

                        comparision += ("[torch_icon][Color:00A000FF]+[] ");
                        slash = true;
                    } else if (diff < 0) {
                        if (!slash) {
                            comparision += ("/ ");
                        }

                        comparision += ("[torch_icon][Color:FF0000FF]-[] ");
                        slash = true;
                    }
                }
            }

            // The comparison goes on its own line in parentheses, and only when something was
            // written.
            if (!comparision.equals("")) {
                comparision = " [newline](" + comparision + ")";
            }
            description = description + comparision;

        }
        return description;
    }

}
