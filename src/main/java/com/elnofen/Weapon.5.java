package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * An Item that adds base elemental damage, lighting and a set of temporary buffs. Every method
 * that switches on weaponType needs it to be non-null, since a switch on a null enum throws
 * NullPointerException.
 */
public class Weapon extends Item implements KryoSerializable {

    public float baseFireDmg;
    public float baseIceDmg;
    public float basePoisonDmg;
    public float baseShockDmg;

    private float lighting;
    public float armorDamageMultiplier;

    /**
     * Temporary buff values. Each group belongs to a countdown counter below and is zeroed when
     * that counter expires.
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
    public float tempBaseMeleeDmgMod;
    public float tempMaxMeleeDmgMod;
    public float tempRawBonus;
    public float tempArmorBypass;
    public float tempArmorDamageMultiplier;
    public float tempMagicResist;
    public float tempHolyAccMod;
    public float tempHolyDmgMod;
    public int tempRange;
    public Monster.monsterTypes tempMonsterType;
    public float tempMTAccuracyMod;
    public float tempMTDmgBonus;
    public Boolean tempBuffIsMeleeOnly;
    /**
     * Remaining duration of each temporary buff; a counter above 0 means the buff is active.
     */
    public int fireStatus;
    public int iceStatus;
    public int shockStatus;
    public int poisonStatus;
    public int bleedStatus;
    public int slowStatus;
    public int weakStatus;
    public int stunStatus;
    public int blindStatus;
    public int panicStatus;
    public int sleepStatus;
    public int confuseStatus;
    public int knockdownStatus;
    public int lightingStatus;
    public int multiPartStatus;
    public int spiritStatus;
    public int rangeStatus;
    public int accuracyStatus;
    public int meleeDmgStatus;
    public int rawBonusStatus;
    public int armorBypassStatus;
    public int armorDamageMultiplierStatus;
    public int magicResistStatus;
    public int holyStatus;
    public int monsterTypeStatus;
    public int overlayIndex;
    public int numOverlays;
    public weaponTypes weaponType;

    /**
     * Load state for TORCH and CROSSBOW; null until readyUse is called.
     */
    private Boolean loaded;

    public static enum weaponTypes
    {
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
     * Counts every active status down by one step and zeroes its temporary values on the step that
     * reaches 0. Counters already at 0 or below are left alone. tempBuffIsMeleeOnly is not touched
     * here; only resetTemporaryStatuses clears it. Returns true when at least one elemental buff
     * expired this step.
     */
    public Boolean decrementTemporaryStatuses()
    {
        Boolean anyExpired = false;
        if (fireStatus > 0)
        {
            fireStatus--;
            if (fireStatus == 0)
            {
                tempFireResist = 0;
                tempBaseFireDmg = 0;
                tempMaxFireDmg = 0;
                anyExpired = true;
            }
        }

        if (iceStatus > 0)
        {
            iceStatus--;
            if (iceStatus == 0)
            {
                tempIceResist = 0;
                tempBaseIceDmg = 0;
                tempMaxIceDmg = 0;
                anyExpired = true;
            }
        }

        if (shockStatus > 0)
        {
            shockStatus--;
            if (shockStatus == 0)
            {
                tempShockResist = 0;
                tempBaseShockDmg = 0;
                tempMaxShockDmg = 0;
                anyExpired = true;
            }
        }

        if (poisonStatus > 0)
        {
            poisonStatus--;
            if (poisonStatus == 0)
            {
                tempPoisonResist = 0;
                tempBasePoisonDmg = 0;
                tempMaxPoisonDmg = 0;
                anyExpired = true;
            }
        }

        if (bleedStatus > 0)
        {
            bleedStatus--;
            if (bleedStatus == 0)
                tempBleedRate = 0;
        }

        if (slowStatus > 0)
        {
            slowStatus--;
            if (slowStatus == 0)
                tempSlowRate = 0;
        }

        if (weakStatus > 0)
        {
            weakStatus--;
            if (weakStatus == 0)
                tempWeakRate = 0;
        }

        if (stunStatus > 0)
        {
            stunStatus--;
            if (stunStatus == 0)
                tempStunRate = 0;
        }

        if (blindStatus > 0)
        {
            blindStatus--;
            if (blindStatus == 0)
                tempBlindRate = 0;
        }

        if (panicStatus > 0)
        {
            panicStatus--;
            if (panicStatus == 0)
                tempPanicRate = 0;
        }

        if (sleepStatus > 0)
        {
            sleepStatus--;
            if (sleepStatus == 0)
                tempSleepRate = 0;
        }

        if (confuseStatus > 0)
        {
            confuseStatus--;
            if (confuseStatus == 0)
                tempConfuseRate = 0;
        }

        if (knockdownStatus > 0)
        {
            knockdownStatus--;
            if (knockdownStatus == 0)
                tempKnockdownRate = 0;
        }

        if (lightingStatus > 0)
        {
            lightingStatus--;
            if (lightingStatus == 0)
                tempLighting = 0;
        }

        // multiPartStatus and spiritStatus have no temporary values of their own, so they only
        // count down.
        if (multiPartStatus > 0)
        {
            multiPartStatus--;
        }

        if (spiritStatus > 0)
            spiritStatus--;

        if (rangeStatus > 0)
        {
            rangeStatus--;
            if (rangeStatus == 0)
                tempRange = 0;
        }

        if (accuracyStatus > 0)
        {
            accuracyStatus--;
            if (accuracyStatus == 0)
                tempAccuracyMod = 0;
        }

        if (meleeDmgStatus > 0)
        {
            meleeDmgStatus--;
            if (meleeDmgStatus == 0)
            {
                tempBaseMeleeDmgMod = 0;
                tempMaxMeleeDmgMod = 0;
            }
        }

        if (rawBonusStatus > 0)
        {
            rawBonusStatus--;
            if (rawBonusStatus == 0)
                tempRawBonus = 0;
        }

        if (holyStatus > 0)
        {
            holyStatus--;
            if (holyStatus == 0)
            {
                tempHolyAccMod = 0;
                tempHolyDmgMod = 0;
            }
        }

        if (armorBypassStatus > 0)
        {
            armorBypassStatus--;
            if (armorBypassStatus == 0)
                tempArmorBypass = 0;
        }

        if (armorDamageMultiplierStatus > 0)
        {
            armorDamageMultiplierStatus--;
            if (armorDamageMultiplierStatus == 0)
                tempArmorDamageMultiplier = 0;
        }

        if (magicResistStatus > 0)
        {
            magicResistStatus--;
            if (magicResistStatus == 0)
                tempMagicResist = 0;
        }

        if (monsterTypeStatus > 0)
        {
            monsterTypeStatus--;
            if (monsterTypeStatus == 0)
            {
                tempMonsterType = Monster.monsterTypes.NONE;
                tempMTAccuracyMod = 0;
                tempMTDmgBonus = 0;
            }
        }

        // Only the fire, ice, shock and poison countdowns set anyExpired, so the return value and
        // the overlay reset react to elemental buffs only. The other statuses expire silently.
        if (anyExpired && getOverlayName().equals(""))
        {
            //reset the overlay counters if no overlay remains
            overlayIndex = 0;
            numOverlays = 0;
        }

        return anyExpired;
    }

    /**
     * Clears every countdown and temporary value at once, including tempBuffIsMeleeOnly. Unlike
     * decrementTemporaryStatuses it reports nothing and leaves overlayIndex and numOverlays as
     * they are.
     */
    public void resetTemporaryStatuses()
    {
        fireStatus = 0;
        tempFireResist = 0;
        tempBaseFireDmg = 0;
        tempMaxFireDmg = 0;
        iceStatus = 0;
        tempIceResist = 0;
        tempBaseIceDmg = 0;
        tempMaxIceDmg = 0;
        shockStatus = 0;
        tempShockResist = 0;
        tempBaseShockDmg = 0;
        tempMaxShockDmg = 0;
        poisonStatus = 0;
        tempPoisonResist = 0;
        tempBasePoisonDmg = 0;
        tempMaxPoisonDmg = 0;
        bleedStatus = 0;
        tempBleedRate = 0;
        slowStatus = 0;
        tempSlowRate = 0;
        weakStatus = 0;
        tempWeakRate = 0;
        stunStatus = 0;
        tempStunRate = 0;
        blindStatus = 0;
        tempBlindRate = 0;
        panicStatus = 0;
        tempPanicRate = 0;
        sleepStatus = 0;
        tempSleepRate = 0;
        confuseStatus = 0;
        tempConfuseRate = 0;
        knockdownStatus = 0;
        tempKnockdownRate = 0;
        lightingStatus = 0;
        tempLighting = 0;
        multiPartStatus = 0;
        spiritStatus = 0;
        rangeStatus = 0;
        tempRange = 0;
        accuracyStatus = 0;
        tempAccuracyMod = 0f;
        meleeDmgStatus = 0;
        tempBaseMeleeDmgMod = 0f;
        tempMaxMeleeDmgMod = 0f;
        rawBonusStatus = 0;
        tempRawBonus = 0;
        holyStatus = 0;
        tempHolyDmgMod = 0;
        tempHolyAccMod = 0;
        armorBypassStatus = 0;
        tempArmorBypass = 0;
        armorDamageMultiplierStatus = 0;
        tempArmorDamageMultiplier = 0f;
        magicResistStatus = 0;
        tempMagicResist = 0f;
        monsterTypeStatus = 0;
        tempMonsterType = Monster.monsterTypes.NONE;
        tempMTAccuracyMod = 0f;
        tempMTDmgBonus = 0f;
        tempBuffIsMeleeOnly = false;
    }

    /**
     * TORCH and CROSSBOW return the stored loaded flag, which stays null until readyUse sets it.
     * Any caller that unboxes the result, getLighting included, needs readyUse to have run first
     * for these two types. All other types are always ready.
     */
    public Boolean readyToUse()
    {
        switch (weaponType)
        {
            case TORCH:
            case CROSSBOW:
                return loaded;
            default:
                return true;
        }
    }

    public void readyUse(Boolean loaded)
    {
        Log.i("Weapon", "setting " + weaponType.toString() + " loaded to " + loaded);
        this.loaded = loaded;
    }

    /**
     * An unlit torch gives 0 and drops tempLighting as well. Every other type adds base and
     * temporary lighting whether loaded or not.
     */
    public float getLighting()
    {
        switch (weaponType)
        {
            case TORCH:
                if (readyToUse())
                    return lighting + tempLighting;
                else
                    return 0;
            default:
                return lighting + tempLighting;
        }
    }

    public void setLighting(float v) { lighting = v; }

    /**
     * Only TORCH and CROSSBOW have reload animations, the same two types readyToUse checks. Every
     * other type gets three empty names.
     */
    public AttackString getReloadAnimation()
    {
        String rand1 = "";
        String rand2 = "";
        String rand3 = "";

        switch (weaponType)
        {
            case TORCH:
                rand1 = "Torch_Light";
                break;
            case CROSSBOW:
                rand1 = "Crossbow_Reload";
                rand2 = "Crossbow_Reload1";
                rand3 = "Crossbow_Reload2";
                break;
        }

        AttackString a = new AttackString();
        a.firstAttack = rand1;
        a.secondAttack = rand2;
        a.thirdAttack = rand3;
        return a;
    }

    /**
     * A 0 return means the attack has no added delay; only ranged types, WAND and KICK wait.
     */
    public float getAttackDelay()
    {
        switch (weaponType)
        {
            case SLING:
                return 1.5f;
            case BOW:
                return 1.5f;
            case SLINGSHOT:
                return 1.5f;
            case CROSSBOW:
                return 1.5f;
            case WAND:
                return 1.8f;
            case KICK:
                return 0.5f;
            default:
                return 0f;
        }
    }

    /**
     * Only SLING and WAND delay the attack sound; for WAND it matches its attack delay of 1.8.
     */
    public float getAttackSoundDelay()
    {
        switch (weaponType)
        {
            case SLING:
                return 1.8f;
            case WAND:
                return 1.8f;
            default:
                return 0f;
        }
    }

    /**
     * Picks up to three animation names for one attack. The third name is never set for any type,
     * so it stays "". NECROTIC keeps the default "Attack" names, which can still take the random
     * suffix.
     */
    public AttackString getAttackAnimation(Boolean affectedByDexterity, Boolean ambi)
    {
        Boolean animEnforced = false;
        String rand1 = "Attack";
        String rand2 = "Attack";
        String rand3 = "";

        // MathUtils.random(100) returns 0 to 100 inclusive, so a roll below 50 hits 50 of 101
        // outcomes, a little under half.
        int attack_roll1 = MathUtils.random(100);
        int attack_roll2 = MathUtils.random(100);
        int attack_roll3 = MathUtils.random(100);

        switch (weaponType)
        {
            case TWO_HANDED_SWORD:
            case TWO_HANDED_AXE:
            case TWO_HANDED_HAMMER:
            case TWO_HANDED_MACE:
            case STAFF:
            case POLEARM:
                // With ambi set, two-handed weapons keep the plain name and skip the random
                // suffix.
                if (ambi)
                    animEnforced = true;
                rand1 = rand2 = "Attack_Primary_2H";
                break;
            case SLING:
                rand1 = "Attack_Sling";
                rand2 = "Attack_Sling1";
                animEnforced = true;
                break;
            case SLINGSHOT:
                animEnforced = true;
                rand1 = "Ranged_Attack";
                rand2 = "Ranged_Attack_Hold";
                break;
            case BOW:
                animEnforced = true;
                rand1 = "Ranged_Attack";
                rand2 = "Ranged_Attack_Hold";
                break;
            case CROSSBOW:
                animEnforced = true;
                rand1 = "Crossbow_Attack";
                rand2 = "Crossbow_Attack_Hold";
                break;
            case WAND:
                animEnforced = true;
                rand1 = "Attack_Swirl_OH";
                rand2 = "Attack_Swirl_OH1";
                break;
            case BITE:
            case BLUNT:
            case CLAW:
                rand1 = "Attack";
                rand2 = "Attack";
                break;
            case KICK:
                rand1 = "Kick";
                rand2 = "";
                break;
            case NECROTIC:
                break;
            default:
                rand1 = rand2 = "Attack_Primary_OH";
                break;
        }
        // When the names are not enforced, each non-empty name independently may gain a "1"
        // suffix, e.g. "Attack_Primary_OH" becomes "Attack_Primary_OH1". Two-handed weapons get
        // fixed names only when ambi is true.
        if (!animEnforced)
        {
            if (attack_roll1 < 50)
                rand1 += "1";
            if (attack_roll2 < 50)
            {
                // An empty name must stay empty so getAttackString skips it; KICK relies on this,
                // since its second name is "".
                if (!rand2.equals(""))
                    rand2 += "1";
            }
            if (attack_roll3 < 50)
            {
                if (!rand3.equals(""))
                    rand3 += "1";
            }
        }

        AttackString a = new AttackString();
        a.firstAttack = rand1;
        a.secondAttack = rand2;
        a.thirdAttack = rand3;

        //left/right rolls; the names stored above are not changed by them
        if (affectedByDexterity)
        {
            int flipRoll1 = MathUtils.random(100);
            int flipRoll2 = MathUtils.random(100);
            int flipRoll3 = MathUtils.random(100);
            if (flipRoll1 < 50 && !rand1.equals(""))
                rand1 += "_flip";
            if (flipRoll2 < 50 && rand1.equals(""))
                rand2 += "_flip";
            if (flipRoll3 < 50 && rand3.equals(""))
                rand3 += "_flip";
        }

        return a;
    }

    /**
     * Joins the non-empty animation names with ";", e.g. "Attack_Primary_OH1;Attack_Primary_OH".
     * It passes ambi as false, so two-handed weapons always get the random suffixes.
     */
    public String getAttackString(Boolean affectedByDexterity)
    {
        AttackString a = getAttackAnimation(affectedByDexterity, false);

        String attackString = "";
        if (!a.firstAttack.equals(""))
            attackString += a.firstAttack;
        if (!a.secondAttack.equals(""))
        {
            if (!attackString.equals(""))
                attackString += ";";
            attackString += a.secondAttack;
        }
        if (!a.thirdAttack.equals(""))
        {
            if (!attackString.equals(""))
                attackString += ";";
            attackString += a.thirdAttack;
        }

        return attackString;
    }

    /**
     * Builds a ";"-joined effect string. The armor damage check always comes before the construct
     * check, so a positive combined multiplier gives BLACK_BURST even against constructs. Elements
     * are checked in the fixed order shock, fire, ice, poison.
     */
    public String getEffect(Boolean isUndead, Boolean isConstruct)
    {
        Boolean isFire = baseFireDmg + tempBaseFireDmg > 0;
        Boolean isIce = baseIceDmg + tempBaseIceDmg > 0;
        Boolean isShock = baseShockDmg + tempBaseShockDmg > 0;
        Boolean isArrow = false;
        Boolean isPoison = basePoisonDmg + tempBasePoisonDmg > 0;

        // MathUtils.random(2) gives 0, 1 or 2. A 0 adds no suffix, so the splatter is
        // "BLOOD_SPLATTER", "BLOOD_SPLATTER_1" or "BLOOD_SPLATTER_2".
        int roll = MathUtils.random(2);
        String rollString = "";
        if (roll > 0)
            rollString = "_" + roll;

        switch (weaponType)
        {
            case DAGGER:
                break;
            case CLAW:
                break;
            case ONE_HANDED_SWORD:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "NOTHING;[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case BLUNT:
            case KICK:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case SPIKE:
                break;
            case TWO_HANDED_SWORD:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "NOTHING;[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case MACE:
            case CLUB:
            case TWO_HANDED_MACE:
            case ONE_HANDED_HAMMER:
            case TWO_HANDED_HAMMER:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case ONE_HANDED_AXE:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "NOTHING;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "NOTHING;[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "NOTHING;[OT]YELLOW_BURST";
            case TWO_HANDED_AXE:
            case POLEARM:
                break;
            // BOW has no break and falls into CROSSBOW, so both share the arrow effects below.
            case BOW:
                isArrow = true;
            case CROSSBOW:
                isArrow = true;
                // An elemental arrow returns before the armor check, so an elemental bow or
                // crossbow never produces BLACK_BURST.
                if (isShock)
                    return "[D]SHOCK_ARROW;[OT]SMALL_ZAPPED";
                else if (isFire)
                    return "[D]FLAMING_ARROW;[OT]FLAMEBURST_UP";
                else if (isIce)
                    return "[D]FROZEN_ARROW;[OT]BLUE_PUFF";
                else if (isPoison)
                    return "[D]POISON_ARROW;[OT]GOO_EXPLODE";
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "[D]ARROW;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "[D]" + (isArrow ? "ARROW" : "SHOT") + ";[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "[D]" + (isArrow ? "ARROW" : "SHOT") + ";[OT]YELLOW_BURST";
            case STAFF:
            case WAND:
                // Only undead targets get a projectile ("[D]") from a staff or wand; all other
                // targets get just the on-target burst.
                if (isUndead)
                {
                    if (isShock)
                        return "[D]SMALL_SHOCK_BOLT" + ";[OT]SMALL_ZAPPED";
                    else if (isFire)
                        return "[D]SMALL_FLAME" + ";[OT]FLAMEBURST_UP";
                    else if (isIce)
                        return "[D]ICICLE" + ";[OT]BLUE_PUFF";
                    else if (isPoison)
                        return "[D]GREEN_GOO_STRAIGHT" + ";[OT]GOO_EXPLODE";
                    else
                        return "[D]MAGIC_MISSILE" + ";[OT]PURPLE_BURST";
                }
                else
                {
                    if (isShock)
                        return "NOTHING" + ";[OT]SMALL_ZAPPED";
                    else if (isFire)
                        return "NOTHING" + ";[OT]FLAMEBURST_UP";
                    else if (isIce)
                        return "NOTHING" + ";[OT]BLUE_PUFF";
                    else if (isPoison)
                        return "NOTHING" + ";[OT]GOO_EXPLODE";
                    else
                        return "NOTHING" + ";[OT]PURPLE_BURST";
                }
            case SLINGSHOT:
            case SLING:
                if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
                    return "[D]SHOT;[OT]BLACK_BURST";
                else if (!isConstruct)
                    return "[D]SHOT;[OT]BLOOD_SPLATTER" + rollString;
                else
                    return "[D]SHOT;[OT]YELLOW_BURST";
            case NECROTIC:
                return "NOTHING;[OT]BLACK_BURST";
            case OTHER:
                break;
            case TORCH:
                return "NOTHING;[OT]YELLOW_BURST;[OT]FLAMEBURST_UP";
        }

        // Types whose case breaks (DAGGER, CLAW, SPIKE, TWO_HANDED_AXE, POLEARM, OTHER) and types
        // with no case land here with the generic melee choice.
        if (armorDamageMultiplier + tempArmorDamageMultiplier > 0f)
            return "NOTHING;[OT]BLACK_BURST";
        else if (!isConstruct)
            return "NOTHING;[OT]BLOOD_SPLATTER" + rollString;
        else
            return "NOTHING;[OT]YELLOW_BURST";
    }

    /**
     * Only WAND and STAFF produce a hit effect. It uses the same element order as getEffect, and
     * every other type returns "".
     */
    public String getHitEffect()
    {
        MathUtils.random(2);

        switch (weaponType)
        {
            case WAND:
            case STAFF:
                if (baseShockDmg + tempBaseShockDmg > 0)
                    return "[OT]SMALL_ZAPPED";
                else if(baseFireDmg + tempBaseFireDmg > 0)
                    return "[OT]FLAMEBURST_UP";
                else if(baseIceDmg + tempBaseIceDmg > 0)
                    return "[OT]BLUE_PUFF";
                else if(basePoisonDmg + tempBasePoisonDmg > 0)
                    return "[OT]GOO_EXPLODE";
                else
                    return "[OT]PURPLE_BURST";
        }
        return "";
    }

    public Boolean usesClosedHand()
    {
        switch (weaponType )
        {
            case CLAW:
                return false;
        }
        return true;
    }

    /**
     * CROSSBOW, BITE, KICK, SPIKE and CLAW use no finger overlay; every other type does.
     */
    public Boolean usesFingerOverlay()
    {
        switch(weaponType)
        {
            case CROSSBOW:
            case BITE:
            case KICK:
            case SPIKE:
            case CLAW:
                return false;
        }
        return true;
    }

    public Boolean isMagicWeapon()
    {
        switch(weaponType)
        {
            case STAFF:
            case WAND:
                return true;
        }
        return false;
    }
}
