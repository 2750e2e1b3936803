package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Holds a character's effect stats. The effect chances are fractions (0.1 means 10 points). Each
 * getRandom method rolls once, writes one history line for a roll, and returns true only when the
 * effect lands.
 */
public class CharacterStats implements KryoSerializable
{
    public int level;
	//EFFECTS
	public float blindChance = 0.0f;
	public float panicChance = 0.0f;
	public float sleepChance = 0.0f;
	public float confuseChance = 0.0f;
	public float knockdownChance = 0.0f;

    public Boolean getRandomBlind(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        // A zero base chance returns before any boost, logging or roll. A stat boost alone can
        // never trigger the effect.
        if (chance == 0.0f) return false;

        if (blindChance > 0.0f)
        {
            // The stat adds percentage points scaled by the creature factor. With blindChance 0.1
            // and creatureChance 0.5, boost grows by 5.
            boost += (blindChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }

        float fChance = (chance+boost);

        float resist = monster.stats.getBlindResist();
        // Full immunity returns before rolling, so no random number is drawn. The history line has
        // no accuracy or roll figures.
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Blind"); addToHistoryLog(historyLog, "[id:"+monster.getPlainId()+"][blind_icon]: [resist_blind_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("BLIND_RESIST")); return false; }

        // This is a float in the range 0 to 100, in the same points as chance plus boost.
        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        // A negative resist raises the threshold above fChance. With resist -0.5 it is 1.5 times
        // fChance, and then no roll falls in the resisted band.
        float resistedChance = fChance*(1.0f-resist);
        Log.i("CharacterStats", "Blind: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);
        String notificationText = "[id:"+monster.getPlainId()+"][blind_icon]: [accuracy_icon]"+(int)fChance;
        // The breakdown appears only when a boost was added. The casts truncate, so the shown
        // parts may not add up to the shown total.
        if (boost != 0.0f) notificationText += " ("+(int)chance+" + "+(int)boost+"[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]"+(int)rand+" ... ";
        // Three outcomes from one roll. With chance 40, boost 10 and resist 0.25: fChance 50 and
        // resistedChance 37.5. A roll of 30 lands, 45 is resisted, and 60 misses.
        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));

            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Blind");
            addToHistoryLog(historyLog,notificationText+monster.getResistedMessage());
            monster.addNotification("RESIST", Notification.iconTypes.valueOf("BLIND_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Blind missed");
        }

        return false;
    }

    public float getPanicChance() { return (this.panicChance > 0.0f) ? this.panicChance + (level-1)*0.0f : this.panicChance; }
    public Boolean getRandomPanic(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        if (chance == 0.0f) return false;

        if (this.panicChance > 0.0f)
        {
            boost += (this.panicChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }
        float fChance = (chance+boost);

        float resist = monster.stats.getPanicResist();
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Panic"); addToHistoryLog(historyLog,"[id:"+monster.getPlainId()+"][panic_icon]: [resist_panic_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("PANIC_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float resistedChance = fChance*(1.0f-resist);
        Log.i("CharacterStats", "Panic: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);

        String notificationText = "[id:"+monster.getPlainId()+"][panic_icon]: [accuracy_icon]"+(int)fChance;
        if (boost != 0.0f) notificationText += " ("+(int)chance+" + "+(int)boost+"[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]"+(int)rand+" ... ";

        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));
            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Panic");
            addToHistoryLog(historyLog,notificationText+monster.getResistedMessage());
            monster.addNotification("RESIST", Notification.iconTypes.valueOf("PANIC_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Panic missed");
        }

        return false;
    }
    public float getSleepChance() { return (this.sleepChance > 0.0f) ? this.sleepChance + (level-1)*0.0f : this.sleepChance; }
    public Boolean getRandomSleep(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        if (chance == 0.0f) return false;

        if (this.sleepChance > 0.0f)
        {
            boost += (this.sleepChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }

        float fChance = (chance+boost);

        float resist = monster.stats.getSleepResist();
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Sleep"); addToHistoryLog(historyLog,"[id:"+monster.getPlainId()+"][sleep_icon]: [resist_sleep_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("SLEEP_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float resistedChance = fChance*(1.0f-resist);
        Log.i("CharacterStats", "Sleep: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);

        String notificationText = "[id:"+monster.getPlainId()+"][sleep_icon]: [accuracy_icon]"+(int)fChance;
        if (boost != 0.0f) notificationText += " (" + (int) chance + " + " + (int) boost + "[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]" + (int) rand + " ... ";

        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));
            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Sleep");
            addToHistoryLog(historyLog,notificationText+monster.getResistedMessage());
            monster.addNotification("RESIST", Notification.iconTypes.valueOf("SLEEP_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Sleep missed");
        }

        return false;
    }
    public float getConfuseChance() { return (this.confuseChance > 0.0f) ? this.confuseChance + (level-1)*0.0f : this.confuseChance; }
    public Boolean getRandomConfuse(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        if (chance == 0.0f) return false;

        if (this.confuseChance > 0.0f)
        {
            boost += (this.confuseChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }

        float fChance = (chance+boost);

        float resist = monster.stats.getConfuseResist();
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Confuse"); addToHistoryLog(historyLog,"[id:"+monster.getPlainId()+"][confuse_icon]: [resist_confuse_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("CONFUSE_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float resistedChance = fChance*(1.0f-resist);
        Log.i("CharacterStats", "Confuse: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);

        String notificationText = "[id:"+monster.getPlainId()+"][confuse_icon]: [accuracy_icon]"+(int)fChance;
        if (boost != 0.0f) notificationText += " ("+(int)chance+" + "+(int)boost+"[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]"+(int)rand+" ... ";

        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));
            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Confuse");
            addToHistoryLog(historyLog,notificationText+monster.getResistedMessage());
            monster.addNotification("RESIST", Notification.iconTypes.valueOf("CONFUSE_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Confuse missed");
        }

        return false;
    }
    public float getKnockdownChance() { return (this.knockdownChance > 0.0f) ? this.knockdownChance + (level-1)*0.0f : this.knockdownChance; }
    public Boolean getRandomKnockdown(float chance, float boost, CharacterRenderer attacker, float creatureChance, HistoryLogObject historyLog, Library library, Boolean adjustedForSizeDifference, float targetSize, Boolean ignoreDefend)
    {
        if (chance == 0.0f) return false;

        if (this.knockdownChance > 0.0f)
        {
            boost += (this.knockdownChance * 100.0f + (level-1)*0.0f*100.0f) * creatureChance;
        }

        float fChance = (chance+boost);

        // relative size difference, ignored below 0.1
        float sizeDiff = 0.0f;
        // Size compares targetSize with the rolled character's scale. A human counts as 1, and a
        // big character uses bodyScaleBig. With targetSize 1.5 against scale 1.0, sizeDiff is 0.5
        // and fChance is multiplied by 1.5.
        if (adjustedForSizeDifference)
        {
            float bodyScale = attacker.animations.getBody().bodyScale;
            float ogre = (attacker.stats.beingType == Monster.monsterTypes.HUMAN) ? 1f : bodyScale;
            float tSize = targetSize - ( (attacker.stats.isBig() ? attacker.animations.getBody().bodyScaleBig : ogre));
            // The value is rounded to one decimal before the 0.1 cutoff, so scale noise does not
            // change the chance or add a size entry to the text.
            tSize = Library.round(tSize, 1);
            sizeDiff = (Math.abs(tSize) >= 0.1f) ? tSize : 0.0f;
        }

        // Resist, the defending state and notifications come from the character passed as
        // attacker.
        float resist = attacker.stats.getKnockdownResist();
        float defend = 0.0f;
        // Defending multiplies the chance by 0.75 unless ignoreDefend is set.
        if (attacker.stats.wasDefending() && !ignoreDefend) defend += 0.25f;

        // Size and defend both multiply, so their order does not change fChance. Both apply before
        // the immunity check and the text, so the shown accuracy already includes them.
        fChance = (sizeDiff != 0.0f) ? (sizeDiff + 1.0f) * fChance : fChance;
        fChance = (defend != 0.0f) ? (1f-defend) * fChance : fChance;

        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Knockdown"); addToHistoryLog(historyLog,"[id:"+attacker.getPlainId()+"][down_icon]: [resist_knockdown_icon]"+attacker.getResistedMessage());attacker.addNotification("RESIST", Notification.iconTypes.valueOf("KNOCKDOWN_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float defendPercent = defend*100f;
        Log.i("CharacterStats", "Knockdown: chance ("+fChance+"), resist ("+resistPercent+"), defend ("+defendPercent+") ...  <"+ (1f-(resist+defend))*fChance +"? Rolled "+rand);

        String notificationText = "[id:" + attacker.getPlainId() + "][down_icon]: [accuracy_icon]" + (int) fChance;
        String bonusDefenseText = "";
        if (boost != 0.0f) bonusDefenseText += "+"+(int) boost + "[boost_icon]";
        if (sizeDiff > 0.0f) bonusDefenseText += "+" + (int) (sizeDiff * 100f) + "%[sizediff_icon]";
        if (sizeDiff < 0.0f) bonusDefenseText += "-" + (int) Math.abs(sizeDiff * 100f) + "%[sizediff_icon]";
        if (defend > 0.0f) bonusDefenseText += "-" + (int) defendPercent + "%[block_icon]";

        // The part in brackets appears only when a boost, size or defend entry exists.
        notificationText += (bonusDefenseText.equals("")) ? "" : " (" + (int) chance + bonusDefenseText + ")";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]" + (int) rand + " ... ";
        // The landing threshold scales only by resist. Rolls between that threshold and fChance
        // count as resisted.
        if (rand <= ((1f-resist) * fChance) )
        {
            addToHistoryLog(historyLog,notificationText+attacker.getBadThingMessage(true));
            return true;
        }
        else if (rand < fChance)
        {
            Log.i("CharacterStats", "resisted Knockdown");
            addToHistoryLog(historyLog,notificationText+attacker.getResistedMessage());
            attacker.addNotification("RESIST", Notification.iconTypes.valueOf("KNOCKDOWN_RESIST"));
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+attacker.getBadThingMessage(false));
            Log.i("CharacterStats", "Knockdown missed");
        }

        return false;
    }

    public Boolean getRandomDisarm(float chance, float boost, CharacterRenderer attacker, Weapon weapon, CharacterRenderer defender, HistoryLogObject historyLog, Library library, Boolean ignoreDefend)
    {
        if (chance == 0.0f) return false;
        // Without a weapon to take, or with one that cannot be detached, the method returns false
        // with no roll and no history line.
        if (weapon == null) return false;
        if (weapon.nonDetachable) return false;
        Weapon attackerWeapon = attacker.getWeaponForPrimarySlot();
        // The attacker's weapon falls back to the secondary slot. It is used only for the
        // two-handed bonus.
        attackerWeapon = (attackerWeapon == null) ? attacker.getWeaponForSecondarySlot() : attackerWeapon;

        float fChance = chance + boost;

        float defBlockBonus = defender.stats.wasDefending() && !ignoreDefend ? 0.25f : 0.0f;

        // two-handed melee weapons: attacker gains, defender resists
        float weapon2handBonus = (attackerWeapon != null && attackerWeapon.isTwoHanded() && attackerWeapon.isMeleeWeapon()) ? 0.2f : 0.0f;
        // If both sides hold two-handed melee weapons, the two 0.2 terms cancel to zero.
        if (weapon.isTwoHanded() && weapon.isMeleeWeapon()) weapon2handBonus -= 0.2f;

        // Each point of strength difference is worth 5 points of chance. Strength 14 against 10
        // adds 20.
        float strBonus = (attacker.stats.strength-defender.stats.strength) * 0.05f;

        // For a non-human attacker, a smash-door rating of "H" adds 25 points and "L" takes 25
        // away. For a non-human defender the signs are reversed. Big adds 50 for the attacker and
        // takes 25 away for the defender.
        float sizeDiff = (attacker.stats.beingType != Monster.monsterTypes.HUMAN) ? (attacker.stats.getSmashDoor().equals("H") ? 0.25f : (attacker.stats.getSmashDoor().equals("L") ? -0.25f : 0.0f)) : 0.0f;
        if (defender.stats.beingType != Monster.monsterTypes.HUMAN)
        {
            if (defender.stats.getSmashDoor().equals("H")) sizeDiff -= 0.25f;
            else if (defender.stats.getSmashDoor().equals("L")) sizeDiff += 0.25f;
        }
        if (attacker.stats.isBig()) sizeDiff += 0.5f;
        if (defender.stats.isBig()) sizeDiff -= 0.25f;

        float strPercent = strBonus*100f;
        float sizePercent = sizeDiff*100f;
        float weapon2handPercent = weapon2handBonus*100f;

        // All modifiers are added as percentage points, not multiplied. With chance 30, strength
        // +20 and size -25, fChance is 25.
        fChance = fChance + (strPercent+sizePercent+weapon2handPercent);

        float rand = MathUtils.random(100f);
        float defendPercent = 100f*defBlockBonus;
        Log.i("CharacterStats", "Disarm: chance ("+fChance+"), defend ("+defendPercent+"), str ("+strPercent+"), size ("+sizePercent+") ...  <"+ (1f-defBlockBonus)*fChance +"? Rolled "+rand);

        String notificationText = "[id:" + defender.getPlainId() + "][disarm_icon]: [accuracy_icon]" + (int) fChance;
        // Negative terms are drawn in red with a minus sign. Zero terms are left out.
        if (boost != 0.0f || strBonus != 0.0f || sizeDiff != 0.0f || weapon2handBonus != 0.0f)
        {
            String notificationTextInfo = notificationText + " (" + (int) chance;
            if (boost > 0.0f) notificationTextInfo += " + " + (int) boost + "[boost_icon]";
            else if (boost < 0.0f) notificationTextInfo += " - [Color:FF0000FF]" + (int) Math.abs(boost) + "[penalty_icon][]";
            if (strBonus > 0.0f) notificationTextInfo += " + " + (int) strPercent + "[str_icon]";
            else if (strBonus < 0.0f) notificationTextInfo += " - [Color:FF0000FF]" + (int) Math.abs(strPercent) + "[str_icon][]";
            if (sizeDiff > 0.0f) notificationTextInfo += " + " + (int) sizePercent + "[sizediff_icon]";
            else if (sizeDiff < 0.0f) notificationTextInfo += " - [Color:FF0000FF]" + (int) Math.abs(sizePercent) + "[sizediff_icon][]";
            if (weapon2handBonus > 0.0f) notificationTextInfo += " + " + (int) weapon2handPercent + "[weapon_2h_sword_icon]";
            else if (weapon2handBonus < 0.0f) notificationTextInfo += " - [Color:FF0000FF]" + (int) Math.abs(weapon2handPercent) + "[weapon_2h_sword_icon][]";
            notificationText = notificationTextInfo + ")";
        }
        notificationText += (defBlockBonus>0.0f ? " [block_icon]" + (int) (defendPercent) + "%" : "");
        notificationText += ": [chance_icon]" + (int) (rand) + " ... ";
        // Disarm has no resist and no resisted band: the roll either lands or misses.
        if (rand <= fChance)
        {
            addToHistoryLog(historyLog,notificationText+defender.getBadThingMessage(true));
            return true;
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+defender.getBadThingMessage(false));
            Log.i("CharacterStats", "Disarm missed");
        }

        return false;
    }

    public Boolean getRandomCharm(float chance, float boost, CharacterRenderer monster, float creatureChance, HistoryLogObject historyLog, Library library)
    {
        if (chance == 0.0f) return false;

        // Charm takes no boost from a stat, so creatureChance is not used.
        float fChance = (chance+boost);

        float resist = monster.stats.getCharmResist();
        if (resist >= 1.0f) { Log.i("CharacterStats", "resisted Charm"); addToHistoryLog(historyLog,"[id:"+monster.getPlainId()+"][charm_icon]: [resist_charm_icon]"+monster.getResistedMessage());monster.addNotification("RESIST", Notification.iconTypes.valueOf("CHARM_RESIST")); return false; }

        float rand = MathUtils.random(100f);
        float resistPercent = 100f*resist;
        float resistedChance = (1.0f-resist)*fChance;
        Log.i("CharacterStats", "Charm: chance ("+fChance+"), resist ("+resistPercent+") ...  <"+ resistedChance +"? Rolled "+rand);
        String notificationText = "[id:"+monster.getPlainId()+"][charm_icon]: [accuracy_icon]"+(int)fChance;
        if (boost != 0.0f) notificationText += " ("+(int)chance+" + "+(int)boost+"[boost_icon])";
        if (resist > 0.0f) notificationText += " RESIST " + (int) resistPercent + "%";
        else if (resist < 0.0f) notificationText += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(resistPercent) + "%[]";
        notificationText += ": [chance_icon]"+(int)rand+" ... ";
        // Charm has no resisted band. Any roll above the resisted threshold is a miss, and no
        // RESIST notification is added.
        if (rand <= resistedChance)
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(true));

            return true;
        }
        else
        {
            addToHistoryLog(historyLog,notificationText+monster.getBadThingMessage(false));
            Log.i("CharacterStats", "Charm missed");
        }

        return false;
    }

    public Boolean getRandomResurgence(float chance, float boost, CharacterRenderer monster, HistoryLogObject historyLog, Library library)
    {
        // only one resurgence check per character
        if (chance != 0.0f && !monster.stats.didResurgenceCheck)
        {
            // The flag is set before rolling, so a failed roll also uses up the character's only
            // resurgence check.
            monster.stats.didResurgenceCheck = true;

            // Here chance and boost are fractions. For example, 0.3 and 0.05 give 35 after
            // truncation to an int.
            int percentChance = (int) ((chance + boost) * 100f);

            // This is an integer from 1 to 100 inclusive. A percentChance of 0 never passes, and
            // 100 or more always passes.
            int rand = MathUtils.random(99) + 1;
            Log.i("CharacterStats", "Resurgence: chance (" + percentChance + ") ...  <" + percentChance + "? Rolled " + rand);
            String notificationText = "[id:"+monster.getPlainId()+"][stamina_icon]: [charisma_check_icon]" + percentChance;
            if (boost != 0.0f) notificationText += " (" + (int) (chance*100f) + " + " + (int) (boost*100f) + "[boost_icon])";
            notificationText += ": [chance_icon]"+rand+" ... ";
            // A failed resurgence writes no history line. Only a success is logged to the history.
            if (rand <= percentChance) {
                addToHistoryLog(historyLog,notificationText+monster.getGoodThingMessage(true));
                return true;
            }
        }

        return false;
    }



}
