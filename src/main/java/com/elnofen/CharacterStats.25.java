package com.elnofen;
import com.esotericsoftware.kryo.KryoSerializable;

public class CharacterStats implements KryoSerializable {
    public static enum classTypes {FIGHTER, PALADIN, MAGE, CLERIC, RANGER, ROGUE, DRUID, ALCHEMIST, MONSTER, OTHER, UNSPECIFIED, NONE}

    public enum raceTypes {NONE, HUMAN, DWARF, HALF_GOBLIN, COMMON_ELF, DARK_ELF, GOLDEN_ELF}

    public enum activities {
        NONE
        , MORALE
        , MONASTERY
        , BLACKSMITH
        , MAYOR, MERCHANT, FAIR_MERCHANT, BANK, BROTHEL_CHEAP, BROTHEL_FINE, CHURCH
        , ARMORY, LAB, BOOKS, DRINKING, GAMBLING, HUNTING, STONES
        , GATE
        , CURE, REMOVE_CURSE, HERBALIST, HEALER, FACELIFT
        , RENAME_CHARACTER, FEED_NORMAL, FEED_FINE, REASSIGN, JOBS, QUESTS, FESTIVAL_GAMES
        , TAVERN, RECRUIT_TAVERN
        , ABILITY_TRAINING_MONASTERY, ABILITY_TRAINING_ARMORY, ABILITY_TRAINING_LAB, ABILITY_TRAINING_BOOKS, ABILITY_TRAINING_CHURCH
        , ABILITY_TRAINING_FOREST, ABILITY_TRAINING_STONES, ABILITY_TRAINING_MERCHANT
        , OFFENSE_SKILL_TRAINING_ARMORY
        , ARMORS_SKILL_TRAINING_BLACKSMITH
        , DEFENSE_SKILL_TRAINING_BOOKS
        , SUPPORT_SKILL_TRAINING_STONES

        , MORALE_1, MORALE_2, MORALE_3, MORALE_4, MORALE_5, MORALE_6, MORALE_7, DISEASE, INJURY, CURSE, DAMAGED_ARMOR

        , ANY, QUIT
        , NONE_ROOM, ALLEY_ROOM, TAVERN_ROOM, INN_ROOM, HOUSE_ROOM, HOUSE1_ROOM, KICKED_OUT_ROOM
        , VACATION
        , TOWN_MERCHANT
        , COME_BACK_HAPPY
        , COME_BACK_UPSET
        , RAN_FROM_COMBAT

        , RECRUIT, DISMISS
        , NEAR_LEVEL_3, GEAR, TOWN, COMBAT
        , START_TOWN, START_COMBAT, START_DEMO;

    }

    ;


    public enum effectResults {HIT, MISS, RESIST}

    ;


    public enum housing {
        NONE, ALLEY, TAVERN, INN, HOUSE, HOUSE1
    }



    /**
     * Only exactly 1 drops the plural suffix, so 0.5 and 1.5 both get "s".
     */
    public String getS(Float value) {
        return (value == 1) ? "" : "s";
    }

    /**
     * With no log object, nothing is stored or printed. A blank message is still printed but is
     * not stored. Stored messages get a trailing space so entries read as running text.
     */
    private void addToHistoryLog(HistoryLogObject historyLog, String historyLogMessage) {
        if (historyLog == null) return;
        if (historyLogMessage.trim().length() > 0) {
            historyLog.add(historyLogMessage + " ");
        }
        Log.h(historyLogMessage);
        Log.i("HISTORY LOG:", historyLogMessage);
    }

    /**
     * Total experience at which a level starts. Each step up to level i costs 1000*(i-1), so the
     * total is 500*level*(level-1). Level 3 gives 1000+2000 = 3000; level 1 or below gives 0.
     */
    public int getLevelMinExperience(int level) {
        int newExperience = 0;
        int i = 2;
        while (i <= level) {
            newExperience += 1000 * (i - 1);
            i += 1;
        }
        return newExperience;
    }


    public String getS(int value) {
        return (value == 1) ? "" : "s";
    }




}
