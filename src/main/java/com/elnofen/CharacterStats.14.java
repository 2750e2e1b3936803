package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Per-character combat numbers: level and experience, health and stamina, morale, status-effect
 * chances and resist rolls. It is serialized through Kryo.
 */
public class CharacterStats implements KryoSerializable {
    public enum classTypes {
        FIGHTER,
        PALADIN,
        MAGE,
        CLERIC,
        RANGER,
        ROGUE,
        DRUID,
        ALCHEMIST,
        MONSTER,
        OTHER,
        UNSPECIFIED,
        NONE
    }

    public classTypes classType = classTypes.MONSTER;

    public enum effectResults {
        HIT,
        MISS,
        RESIST
    }

    public int level;
    public int experience;
    public int charisma;

    public Boolean wasAttacked;
    public Boolean wasHit;
    public Boolean wasPreviouslyAttacked;
    private Boolean hasShield;
    private Boolean displacementMode;
    private int displacementX;
    private int displacementY;
    private int disarmedSpotX;
    private int disarmedSpotY;
    private Boolean wasDisarmed;
    private Boolean wasPushedBack;
    private Boolean wasPreviouslyPushedBack;
    public float maxStamina;
    public float limitStamina;
    public float stamina;
    public float staminaPct;
    public float limitStaminaPct;
    public float limitHealth;
    public float health;
    public float healthPct;
    public float limitHealthPct;
    public Boolean spirit;
    public Boolean hidden;
    public float shockDamageMod; //How much of a bonus to shock damage.
    public float poisonDamageMod;
    public float staminaLimiter;
    public float moraleMod;
    public float morale;
    public String specialGrid;
    public String absorbs;
    public int specialCounter;
    public Boolean mainPlayer;
    public int numAttributePoints;
    public int numAbilityPoints;
    public int numAnySkillPoints;
    public int numOffenseSkillPoints;
    public int numDefenseSkillPoints;
    public int numSupportSkillPoints;
    public int numArmorSkillPoints;
    public float poisonChance; //how often this poisons people under normal circumstances.
    public float slowChance;
    public float weakChance;
    public float stunChance;
    public float bleedChance;
    public float blindChance;
    private String characterName;

    public String getShockDamageRange(Weapon weapon) {
        // Base and temporary damage are scaled by shockDamageMod + 1, and both ends are truncated
        // for display. For example, base 4 + temp 1 with a mod of 0.5 gives 7.5, shown as 7.
        float minDamage = (weapon.baseShockDmg + weapon.tempBaseShockDmg) * (shockDamageMod + 1);
        float maxDamage = (weapon.maxShockDmg + weapon.tempMaxShockDmg) * (shockDamageMod + 1);
        return String.valueOf((int) minDamage) + "-" + String.valueOf((int) maxDamage);
    }


    /**
     * Poison check where resist is a whole percent. At 0 or below it always hits, and at 100 or
     * above it always resists without a roll.
     */
    public effectResults getRandomPoisonChance(CharacterRenderer target, float accuracyBoost, HistoryLogObject battleLog, final Library library) {
        int resist = (int) (target.stats.getPoisonResist() * 100);

        if (resist <= 0) return effectResults.HIT;
        if (resist >= 100) {
            Log.i("CharacterStats", "resisted " + "POISON");
            addToHistoryLog(battleLog, "[resist_poison_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("POISON_RESIST"));
            return effectResults.RESIST;
        }

        float accuracy = poisonChance;
        accuracy = (int) (accuracyBoost + accuracy);
        if (poisonChance > 0) {
            accuracy += (level - 1) * 0;
        }

        int chanceStat = MathUtils.random(100);
        // Accuracy removes that fraction of the resist, floored at 0. Accuracy of 1 or more brings
        // the resist down to 0.
        int boostedResist = resist - (int) (resist * accuracy);
        if (boostedResist < 0) {
            boostedResist = 0;
        }
        String printMessage = "[id:" + target.getPlainId() + "][resist_poison_icon]" + boostedResist + "%";
        if (accuracy != 0) {
            printMessage += "(" + (int) (resist) + "-" + ((int) (100 * accuracy)) + "%)";
        }
        if (boostedResist > 0) {
            printMessage += ": [chance_icon]" + chanceStat + " ... ";
        } else {
            chanceStat = 0;
        }

        // The roll runs from 0 to 100 inclusive and must beat the boosted resist to land. With a
        // boosted resist of 30, rolls 31–100 poison.
        if (chanceStat > boostedResist) {
            addToHistoryLog(battleLog, printMessage + "[Color:FF0000FF]NOT RESISTED[]!");
            return effectResults.HIT;
        } else {
            addToHistoryLog(battleLog, printMessage + "[Color:00A000FF]RESISTED[]!");
            target.addNotification("RESIST", Notification.iconTypes.valueOf("POISON_RESIST"));
            return effectResults.MISS;
        }
    }

    public float getRandomPoisonDamage(float minDamage, float maxDamage, CharacterRenderer target) {
        // A non-positive maximum returns 0 before any scaling or roll.
        if (maxDamage <= 0) return 0;

        // Below half stamina, a non-spirit character loses the shortfall from both bounds. At 30%
        // stamina the factor is 0.8, so 10 becomes 8. spirit must be non-null here because it is
        // unboxed.
        if (getStaminaPercent() < 0.5f && !spirit) {
            minDamage = minDamage + ((getStaminaPercent() - 0.5f) * minDamage);
            maxDamage = maxDamage + ((getStaminaPercent() - 0.5f) * maxDamage);
        }

        // The target's poison resist removes that fraction from both bounds. Resist 0.25 turns
        // 8–12 into 6–9.
        float dmgResist = target.stats.getPoisonResist();
        minDamage -= minDamage * dmgResist;
        maxDamage -= dmgResist * maxDamage;
        // Adds a random share of the spread, drawn in hundredths.
        minDamage += MathUtils.random((maxDamage - minDamage) * 100) * 0.01f;

        return round(minDamage, 1);
    }

    public String getPoisonDamageRange(Weapon weapon) {
        float minDamage = (weapon.basePoisonDmg + weapon.tempBasePoisonDmg) * (poisonDamageMod + 1);
        float maxDamage = (weapon.maxPoisonDmg + weapon.tempMaxPoisonDmg) * (poisonDamageMod + 1);
        return String.valueOf((int) minDamage) + "-" + String.valueOf((int) maxDamage);
    }

    /**
     * Takes max first. Reversed arguments are swapped, and equal bounds return the minimum with
     * nothing added.
     */
    public float getRandomDamage(float maxDamage, float minDamage) {
        if (minDamage >= maxDamage) {
            float temp = minDamage;
            minDamage = maxDamage;
            maxDamage = temp;
        }
        minDamage += MathUtils.random(Math.abs((maxDamage - minDamage) * 100)) * 0.01f;
        return round(minDamage, 1);
    }

    /**
     * Returns a whole number from min to max, both inclusive. Arguments (5, 2) give 2..5.
     */
    public int getRandomAmount(int max, int min) {

        if (min >= max) {
            int temp = min;
            min = max;
            max = temp;
        }
        return (min + MathUtils.random(Math.abs(max - min)));
    }

    public Boolean getWasPreviouslyPushedBack() {
        return wasPreviouslyPushedBack;
    }

    /**
     * The prior flag is copied first so it reflects the state before this push.
     */
    public void setWasPushedBack() {
        wasPreviouslyPushedBack = wasPushedBack;
        wasPushedBack = true;
    }

    /**
     * Any attack ends defending. Only a hit cancels displacement and zeroes its offsets. A
     * "hideable" special becomes visible again. wasHit, displacementMode and specialGrid must be
     * non-null.
     */
    public void setWasAttacked(Boolean wasHit) {
        wasPreviouslyAttacked = wasAttacked;
        wasAttacked = true;
        setDefending(false);
        if (wasHit) {
            this.wasHit = true;
            if (displacementMode) {
                displacementMode = false;
                displacementX = 0;
                displacementY = 0;
            }
        }
        if (specialGrid.startsWith("hideable")) {
            hidden = false;
            setInvisibleStatus(0);
        }
    }

    public void setSpecialCounter(int value) {
        specialCounter = value;
    }

    public void setWasDisarmed(Boolean value) {
        wasDisarmed = value;
    }

    public Boolean getWasDisarmed() {
        return wasDisarmed;
    }

    public void setDisarmedSpot(int x, int y) {
        disarmedSpotX = x;
        disarmedSpotY = y;
    }

    public Vector2 getDisarmedSpot() {
        return new Vector2(disarmedSpotX, disarmedSpotY);
    }

    /**
     * Counts as rested within 2% of the limits. Stamina is measured against maxStamina scaled by
     * staminaLimiter + 1; maxStamina 50 with limiter 0.2 needs 58.8.
     */
    public Boolean fullyRested() {
        float modifiedMax = maxStamina * (staminaLimiter + 1);
        if (health >= limitHealth * 0.98f && (stamina >= modifiedMax * 0.98f || limitStamina >= modifiedMax * 0.98f))
            return true;
        else return false;
    }

    public float getHealthPercent() {
        return healthPct;
    }

    public float getLimitHealthPercent() {
        return limitHealthPct;
    }

    public float getStaminaPercent() {
        return staminaPct;
    }

    public float getStaminaRecoverablePercent() {
        float modifiedMax = maxStamina * (staminaLimiter + 1);
        // A zero maximum returns 0 rather than dividing by zero.
        if (modifiedMax != 0) {
            return MathUtils.clamp(stamina / modifiedMax, 0, 1);
        }
        return 0;
    }

    public float getLimitStaminaPercent() {
        return limitStaminaPct;
    }


    public float getMorale() {
        // -1 is passed through unclamped. Every other value is capped to 0..7.95.
        if (morale == -1) return morale;
        return MathUtils.clamp(morale, 0, 7.95f);
    }

    public float getMoraleDefenseModifier() {
        // Monsters, and morale from 4 up to but not including 5, give 0. Otherwise the modifier
        // scales from 4: morale 6 gives +4 defense, +5 accuracy and +0.04 resistance, while morale
        // 2 gives the negatives.
        if (classType != classTypes.MONSTER && (morale >= 0 && morale < 4 || morale >= 5)) {
            return (morale - 4) * 2;
        }
        return 0;
    }

    public float getMoraleAccuracyModifier() {
        if (classType != classTypes.MONSTER && (morale >= 0 && morale < 4 || morale >= 5)) {
            return (morale - 4) * 2.5f;
        }
        return 0;
    }

    public float getMoraleResistanceModifier() {
        if (classType != classTypes.MONSTER && (morale >= 0 && morale < 4 || morale >= 5)) {
            return (morale - 4) * 0.02f;
        }
        return 0;
    }

    /**
     * The main player is never changed. Gains grow by (mod + 1)(moraleMod + 1) and losses shrink
     * by (1 - mod)(1 - moraleMod). For example, -1 with mod 0.5 becomes -0.5.
     */
    public void addToMorale(float value, float mod) {
        if (mainPlayer) return;
        if (value > 0) {
            value = value * (mod + 1) * (moraleMod + 1);
            Log.i("CharacterStats", characterName + " +" + value + " morale");
        } else {
            value = value * (1 - mod) * (1 - moraleMod);
            Log.i("CharacterStats", characterName + " " + value + " morale");
        }
        morale = round(morale + value, 2);
        // Stored morale may reach 8, although getMorale reports at most 7.95.
        morale = MathUtils.clamp(morale, 0, 8);

        // The freeze setting overrides the result back to 4 after every update.
        if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
            morale = 4;
        }
    }

    /**
     * Progress between this level's threshold and the next, clamped to 0..1.
     */
    public float getExperiencePercent() {

        int levelMin = getLevelMinExperience(level);
        int levelMax = getLevelMinExperience(level + 1);
        return MathUtils.clamp((float) (experience - levelMin) / (float) (levelMax - levelMin), 0, 1);
    }

    public float getEffectCharismaMod() {
        // Charisma 8 is neutral and each point is worth 0.34. Charisma 11 gives 1.02, and a
        // moraleMod of 0.5 raises that to 1.53.
        float effectCha = (charisma - 8) * 0.34f;
        if (moraleMod != 0) {
            effectCha += effectCha * moraleMod;
        }
        return effectCha;
    }

    /**
     * Starts at level 1. The loop ends only once a threshold exceeds the given experience.
     */
    public int getLevelFromExperience(int experience) {
        int minExperience = getLevelMinExperience(2);
        int level = 1;
        while (experience >= minExperience) {
            level++;
            minExperience = getLevelMinExperience(level + 1);
        }
        return level;
    }

    public Boolean checkLevelUp(final Library library) {
        Boolean levelUp = false;
        int minExperience = getLevelMinExperience(level + 1);
        // Unregistered games stop advancing at level 4. The check comes before the loop, so no
        // points are granted either.
        if (level >= 4 && !ScreenManager.getInstance().getGameSettings().isRegistered()) {
            return levelUp;
        }

        // Several levels can be gained at once, and each grants its own points.
        while (experience >= minExperience) {
            level++;
            Log.i("CharacterStats", characterName + " advanced to level " + level + "!");
            numAbilityPoints += library.getNumAbilityAddPerLevel(classType, level);
            numAnySkillPoints += library.getNumSkillAddPerLevel(classType, level);
            numAttributePoints += 1;
            minExperience = getLevelMinExperience(level + 1);
            levelUp = true;
        }

        return levelUp;
    }

    public Boolean hasPointsToSpend() {
        int pointsLeft = numAttributePoints + numAbilityPoints + numAnySkillPoints +
                numArmorSkillPoints + numDefenseSkillPoints + numOffenseSkillPoints + numSupportSkillPoints;
        return pointsLeft > 0;
    }

    public void setHasShield(Boolean value) {
        this.hasShield = value;
    }

    public Boolean absorbsShock() {
        // True if absorbs contains an S in either case. absorbs must be non-null.
        return absorbs.toUpperCase().contains("S");
    }

    public float getBleedChance() {
        float accuracy = bleedChance;
        if (bleedChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

    /**
     * Rolls bleed against the target on a 0–100 scale with three outcomes. A roll at or under
     * accuracy * (1 - resist) inflicts it. A roll under accuracy alone counts as resisted.
     * Anything higher is a miss. For example, accuracy 60 with resist 0.25 gives 45: rolls up to
     * 45 bleed, 45–60 are resisted, and 60 or more miss.
     */
    public Boolean getRandomBleed(float accuracy, float accuracyBoost, CharacterRenderer target, float successResistMultiplier, HistoryLogObject outputHistoryLog, final Library library) {
        Boolean success = false;
        if (accuracy == 0) return success;

        if (bleedChance > 0) {
            // This character's own bleedChance is a fraction, so it is turned into points and
            // scaled before joining the boost. For example, 0.1 with a multiplier of 1 adds 10.
            accuracyBoost += ((bleedChance * 100) + (((level - 1) * 0) * 100)) * successResistMultiplier;
        }

        float baseAccuracy = accuracy;
        accuracy = accuracy + accuracyBoost;
        float resist = target.stats.getBleedResist();

        // Resist of 1 or more means immunity, which is logged and returned before any roll. A
        // negative resist instead lifts the success threshold above accuracy.
        if (resist >= 1) {
            Log.i("CharacterStats", "resisted " + "Bleed");
            addToHistoryLog(outputHistoryLog, "[id:" + target.getPlainId() + "][" + "Bleed".toLowerCase() + "_icon]: [resist_" + "Bleed".toLowerCase() + "_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Bleed".toUpperCase() + "_RESIST"));
            return success;
        }
        float rolledNumber = MathUtils.random(100f);

        float resistStat = 100 * resist;
        float boostedResist = accuracy * (1 - resist);
        Log.i("CharacterStats", "Bleed: chance (" + accuracy + "), resist (" + resistStat + ") ...  <" + boostedResist + "? Rolled " + rolledNumber);
        String printMessage = "[id:" + target.getPlainId() + "][" + "Bleed".toLowerCase() + "_icon]: [accuracy_icon]" + (int) accuracy;

        if (accuracyBoost != 0) {
            printMessage += " (" + (int) baseAccuracy + " + " + (int) (accuracyBoost) + "[boost_icon])";
        }

        if (resist > 0) {
            printMessage += " RESIST " + (int) (100 * resist) + "%";
        } else if (resist < 0) {
            printMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(100 * resist) + "%[]";
        }
        printMessage += ": [chance_icon]" + (int) rolledNumber + " ... ";
        if (rolledNumber <= boostedResist) {
            success = true;
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(true));
        } else if (rolledNumber < accuracy) {
            Log.i("CharacterStats", "resisted " + "Bleed");
            addToHistoryLog(outputHistoryLog, printMessage + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Bleed".toUpperCase() + "_RESIST"));
        } else {
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(false));
            Log.i("CharacterStats", "Bleed" + " missed");
        }
        return success;
    }


    public float getSlowChance() {
        float accuracy = slowChance;
        if (slowChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

    /**
     * Same three-outcome roll as getRandomBleed, using the target's slow resist.
     */
    public Boolean getRandomSlow(float accuracy, float accuracyBoost, CharacterRenderer target, float successResistMultiplier, HistoryLogObject outputHistoryLog, final Library library) {
        Boolean success = false;
        if (accuracy == 0) return success;

        if (slowChance > 0) {
            accuracyBoost += ((slowChance * 100) + (((level - 1) * 0) * 100)) * successResistMultiplier;
        }

        float baseAccuracy = accuracy;
        accuracy = accuracy + accuracyBoost;
        float resist = target.stats.getSlowResist();

        if (resist >= 1) {
            Log.i("CharacterStats", "resisted " + "Slow");
            addToHistoryLog(outputHistoryLog, "[id:" + target.getPlainId() + "][" + "Slow".toLowerCase() + "_icon]: [resist_" + "Slow".toLowerCase() + "_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Slow".toUpperCase() + "_RESIST"));
            return success;
        }
        float rolledNumber = MathUtils.random(100f);

        float resistStat = 100 * resist;
        float boostedResist = accuracy * (1 - resist);
        Log.i("CharacterStats", "Slow: chance (" + accuracy + "), resist (" + resistStat + ") ...  <" + boostedResist + "? Rolled " + rolledNumber);
        String printMessage = "[id:" + target.getPlainId() + "][" + "Slow".toLowerCase() + "_icon]: [accuracy_icon]" + (int) accuracy;

        if (accuracyBoost != 0) {
            printMessage += " (" + (int) baseAccuracy + " + " + (int) (accuracyBoost) + "[boost_icon])";
        }

        if (resist > 0) {
            printMessage += " RESIST " + (int) (100 * resist) + "%";
        } else if (resist < 0) {
            printMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(100 * resist) + "%[]";
        }
        printMessage += ": [chance_icon]" + (int) rolledNumber + " ... ";
        if (rolledNumber <= boostedResist) {
            success = true;
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(true));
        } else if (rolledNumber < accuracy) {
            Log.i("CharacterStats", "resisted " + "Slow");
            addToHistoryLog(outputHistoryLog, printMessage + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Slow".toUpperCase() + "_RESIST"));
        } else {
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(false));
            Log.i("CharacterStats", "Slow" + " missed");
        }
        return success;
    }


    public float getWeakChance() {
        float accuracy = weakChance;
        if (weakChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

    /**
     * Same three-outcome roll as getRandomBleed, using the target's weak resist.
     */
    public Boolean getRandomWeak(float accuracy, float accuracyBoost, CharacterRenderer target, float successResistMultiplier, HistoryLogObject outputHistoryLog, final Library library) {
        Boolean success = false;
        if (accuracy == 0) return success;

        if (weakChance > 0) {
            accuracyBoost += ((weakChance * 100) + (((level - 1) * 0) * 100)) * successResistMultiplier;
        }

        float baseAccuracy = accuracy;
        accuracy = accuracy + accuracyBoost;
        float resist = target.stats.getWeakResist();

        if (resist >= 1) {
            Log.i("CharacterStats", "resisted " + "Weak");
            addToHistoryLog(outputHistoryLog, "[id:" + target.getPlainId() + "][" + "Weak".toLowerCase() + "_icon]: [resist_" + "Weak".toLowerCase() + "_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Weak".toUpperCase() + "_RESIST"));
            return success;
        }
        float rolledNumber = MathUtils.random(100f);

        float resistStat = 100 * resist;
        float boostedResist = accuracy * (1 - resist);
        Log.i("CharacterStats", "Weak: chance (" + accuracy + "), resist (" + resistStat + ") ...  <" + boostedResist + "? Rolled " + rolledNumber);
        String printMessage = "[id:" + target.getPlainId() + "][" + "Weak".toLowerCase() + "_icon]: [accuracy_icon]" + (int) accuracy;

        if (accuracyBoost != 0) {
            printMessage += " (" + (int) baseAccuracy + " + " + (int) (accuracyBoost) + "[boost_icon])";
        }

        if (resist > 0) {
            printMessage += " RESIST " + (int) (100 * resist) + "%";
        } else if (resist < 0) {
            printMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(100 * resist) + "%[]";
        }
        printMessage += ": [chance_icon]" + (int) rolledNumber + " ... ";
        if (rolledNumber <= boostedResist) {
            success = true;
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(true));
        } else if (rolledNumber < accuracy) {
            Log.i("CharacterStats", "resisted " + "Weak");
            addToHistoryLog(outputHistoryLog, printMessage + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Weak".toUpperCase() + "_RESIST"));
        } else {
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(false));
            Log.i("CharacterStats", "Weak" + " missed");
        }
        return success;
    }


    public float getStunChance() {
        float accuracy = stunChance;
        if (stunChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

    /**
     * Same three-outcome roll as getRandomBleed, except a defending target also blocks part of the
     * chance.
     */
    public Boolean getRandomStun(float accuracy, float accuracyBoost, CharacterRenderer target, float successResistMultiplier, HistoryLogObject outputHistoryLog, final Library library, Boolean ignoreDefense) {
        Boolean success = false;
        if (accuracy == 0) return success;

        if (stunChance > 0) {
            accuracyBoost += ((stunChance * 100) + (((level - 1) * 0) * 100)) * successResistMultiplier;
        }

        float baseAccuracy = accuracy;
        accuracy = accuracy + accuracyBoost;
        float resist = target.stats.getStunResist();
        float defenseRate = 0;
        // Defending adds 0.25 to resist unless ignoreDefense is set. For example, accuracy 80 with
        // resist 0.25 while defending gives a success threshold of 80 * 0.5 = 40.
        if (target.stats.wasDefending() && !ignoreDefense) defenseRate = 0.25f;

        // Immunity depends on resist alone; defending never makes a target immune.
        if (resist >= 1) {
            Log.i("CharacterStats", "resisted " + "Stun");
            addToHistoryLog(outputHistoryLog, "[id:" + target.getPlainId() + "][" + "Stun".toLowerCase() + "_icon]: [resist_" + "Stun".toLowerCase() + "_icon]" + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Stun".toUpperCase() + "_RESIST"));
            return success;
        }
        float rolledNumber = MathUtils.random(100f);

        float resistStat = 100 * resist;
        float defenseStat = 100 * defenseRate;
        float boostedResist = accuracy * (1 - (resist + defenseRate));
        Log.i("CharacterStats", "Stun: chance (" + accuracy + "), resist (" + resistStat + "), defend (" + defenseStat + ") ...  <" + boostedResist + "? Rolled " + rolledNumber);
        String printMessage = "[id:" + target.getPlainId() + "][" + "Stun".toLowerCase() + "_icon]: [accuracy_icon]" + (int) accuracy;

        if (accuracyBoost != 0) {
            printMessage += " (" + (int) baseAccuracy + " + " + (int) (accuracyBoost) + "[boost_icon])";
        }

        if (resist > 0) {
            printMessage += " RESIST " + (int) (100 * resist) + "%";
        } else if (resist < 0) {
            printMessage += " [Color:FF0000FF]SUCCEPTIBLE " + (int) Math.abs(100 * resist) + "%[]";
        }
        if (defenseRate > 0) {
            printMessage += " [block_icon]" + (int) (100 * defenseRate) + "%";
        }
        printMessage += ": [chance_icon]" + (int) rolledNumber + " ... ";
        if (rolledNumber <= boostedResist) {
            success = true;
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(true));
        } else if (rolledNumber < accuracy) {
            Log.i("CharacterStats", "resisted " + "Stun");
            addToHistoryLog(outputHistoryLog, printMessage + target.getResistedMessage());
            target.addNotification("RESIST", Notification.iconTypes.valueOf("Stun".toUpperCase() + "_RESIST"));
        } else {
            addToHistoryLog(outputHistoryLog, printMessage + target.getBadThingMessage(false));
            Log.i("CharacterStats", "Stun" + " missed");
        }
        return success;
    }


    public float getBlindChance() {
        float accuracy = blindChance;
        if (blindChance > 0) {
            accuracy += (level - 1) * 0;
        }


        return accuracy;
    }

}
