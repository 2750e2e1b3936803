package com.elnofen;

import java.util.UUID;

public class Quest {
    private static final String TAG = "Quest";
    public String name;
    public String tagLine = "";
    public String recommend = "";   //text string beginning with "Recommended... etc"
    public String story = "";
    public String successStory = "";
    public String failStory = "";
    public String partialStory = "";
    public String logEntry = "";
    public String goalEntry = "";
    public String joinLogEntry = "";
    public String thumbnail = "";
    public Boolean itemPlacementRequired = false;
    public int overrideNumber = -1;     //Generate a specific # of a given item from AdventureItemList
    public String questItem = "";


    public String limitWorlds = "";    //comma seperated list Terrain.tType strings. If populated, while the quest is in process, player will only be able to enter Gate
    // to these terrain types.
    public String placeMaptileTypes = "";   //either A specific item, or tType, or building tType

    public String requiresClass = "";     //comma seperated list of classIDs that can accept quest
    public String requiresAbility = "";   //player must have this BattleAbility in their abilityList
    public int ageLimit = 0;    //player must be younger than this age (usually 16 or 18)
    public int minLevel = 1;
    public String requiredGroups = "";  //comma seperated list of quest UIDs that must be completed before proceeding
    public String groups = "";  //qUID for member of a group or null if stand alone
    public String monsterReturn = "";  //aID of monster that comes at you, either immediately or between months
    public String specialMap = "";     //tType of special maptile used
    public String specialMapSpawnWorld = "";  //tType of world the player if first sent to to get to the special maptile. (backing into it later via Gate is ok)


    /**
     * This is separate from QuestItem.questResults, which is the enum saved completions use. The
     * constant names differ (FAILURE vs FAIL), so values do not carry over by name.
     */
    public enum questResults {
        NOTHING,
        SUCCESS,
        FAILURE,
        PARTIAL,
    }

    public enum rewardTypes {    //generated reward based on %chance
        NOTHING,
        MONEY,
        WEAPON,
        MAGIC_WEAPON,
        ARMOR,
        MAGIC_ARMOR,
        SHIELD,
        MAGIC_SHIELD,
        WEAPON_ARMOR,
        MAGIC_WEAPON_ARMOR,
        WEAPON_ARMOR_SHIELD,
        MAGIC_WEAPON_ARMOR_SHIELD,
        HOLY_WEAPON,
        SKILL_PARTY,
        SKILL_PLAYER,
        SKILL_RANDOM,
        ABILITY
    }

    public rewardTypes reward = rewardTypes.NOTHING;
    public String rewardParam = "";
    public float rewardValuePerLevel = 1;
    public int counterToNextUse = 0;    //# months before quest will spawn again. 0 for immediate, -1 for never

    public int overrideDuration = -1;   // if this number is >=1, use this, not default QUEST_DURATION
    public Boolean partialOK = false;   //whereas other quests ask for "N number of items" and player must have N number OR NOTHING!!!,
    //       a partial result means you ask a #, and give/get everything you have
    public Boolean expiresImmediately = false; //allow player to 'skip' this one if you don't start it immediately
    public Boolean noMarketValue = false;  //quest item has no use for buyers in any market (sell it for numGenerated x $0.03)
    public String requiresQuest = "";  //quest entry may not exist unless this other quest has been completed first.
    public int successLimit = -1;     //if > 0 then player character can only have a max of this number of successfully completed this quest, else grey out
    public String successTrigger = "";     //when this engine begins, permanently sets this trigger to TRUE
    public String steamAchievement = "";

    public String UID;

    /**
     * Each new Quest gets a random UID. QuestItem and QuestComplete refer back to it by this
     * string, so it must stay fixed once any item points at it.
     */
    public Quest(){
        //Auto-generate a unique UID
        UID = UUID.randomUUID().toString();
    }

    /**
     * True when any of these is set: expiresImmediately, itemPlacementRequired, a group
     * membership, a group prerequisite or a special map. An empty string counts as unset, and
     * these string fields must be non-null or equals throws.
     */
    public Boolean mustBeCompletedImmediately(){
        //returns true if quest must be done without returning back to the main map.
        //means you can't fill in between with other quests, or go on a hunt,
        //reset your combat stars for tougher boss battles, etc.
        if (expiresImmediately == true
            || itemPlacementRequired == true
            || !groups.equals("")
            || !requiredGroups.equals("")
            || !specialMap.equals("")){
            return true;
        } else {
            return false;
        }
    }


    public static class QuestResultsData {
        public questResults questResult = questResults.NOTHING;
        public int itemsRequired = 0;
        public int itemsReturned = 0;
    }

}
