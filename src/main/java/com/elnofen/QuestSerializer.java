/*
 * Builds a Quest from a JSON object for libGDX's Json reader. Every field is read as a string, and
 * numbers, the reward enum and the flags are converted here; write leaves the output untouched.
 */
package com.elnofen;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class QuestSerializer implements Json.Serializer<Quest> {
    private static final String TAG = "QuestSerializer";

    public QuestSerializer() {
    }

    @Override
    public void write(Json json, Quest quest, Class aClass) {

    }

    @Override
    public Quest read(Json json, JsonValue jsonData, Class type) {
        Quest q = new Quest();

        // Each missing key falls back to a default, so an entry with only a UID still yields a
        // Quest with empty strings and default numbers.
        q.UID = jsonData.getString("UID","");
        q.name = jsonData.getString("name","");
        q.thumbnail = jsonData.getString("thumbnail","");
        q.limitWorlds= jsonData.getString("limitWorlds","");
        q.minLevel = getIntVal(jsonData.getString("minLevel","0"));
        q.requiresClass = jsonData.getString("requiresClass","");
        q.requiresAbility = jsonData.getString("requiresAbility","");
        q.placeMaptileTypes = jsonData.getString("placeMaptileTypes","");
        q.requiresQuest = jsonData.getString("requiresQuest","");
        // The "-1" default passes through getIntVal as -1, which keeps an absent value distinct
        // from an explicit 0.
        q.overrideNumber = getIntVal( jsonData.getString("overrideNumber","-1"));
        q.specialMap = jsonData.getString("specialMap","");
        q.specialMapSpawnWorld = jsonData.getString("specialMapSpawnWorld","");
        q.monsterReturn= jsonData.getString("monsterReturn","");
        // Any non-empty value, whatever its text, turns these four flags on. An absent or empty
        // key leaves the Quest's own default in place.
        if (!jsonData.getString("itemPlacementRequired","").equals(""))
            q.itemPlacementRequired = true;
        if (!jsonData.getString("partialOK","").equals(""))
            q.partialOK = true;
        if (!jsonData.getString("noMarketValue","").equals(""))
            q.noMarketValue = true;
        if (!jsonData.getString("expiresImmediately","").equals(""))
            q.expiresImmediately= true;
        q.questItem = jsonData.getString("questItem","");
        q.ageLimit = getIntVal( jsonData.getString("ageLimit","0"));
        q.overrideDuration = getIntVal( jsonData.getString("overrideDuration","-1"));
        q.requiredGroups = jsonData.getString("requiredGroups","");
        q.groups = jsonData.getString("groups","");
        // valueOf is case-sensitive and throws IllegalArgumentException when the text is not the
        // name of a rewardTypes constant.
        q.reward= Quest.rewardTypes.valueOf(jsonData.getString("reward","NOTHING"));
        q.rewardParam = jsonData.getString("rewardParam","");
        // Float.valueOf accepts the "f" suffix, so the default "0f" parses to 0.0.
        q.rewardValuePerLevel = getFloatVal(jsonData.getString("rewardValuePerLevel","0f"));
        q.successTrigger = jsonData.getString("successTrigger","");
        q.successLimit = getIntVal( jsonData.getString("successLimit","-1"));
        q.steamAchievement = jsonData.getString("steamAchievement","");

        return q;
    }

    /**
     * An empty string gives 0 instead of a NumberFormatException, but other non-integer text such
     * as "1.5" still throws.
     */
    public Integer getIntVal(String str){
        if ( str.equals("") ) return 0;
        return (Integer.valueOf(str));
    }

    public Float getFloatVal(String str){
        if ( str.equals("") ) return 0f;
        return (Float.valueOf(str));
    }

    /**
     * Empty gives false and "X" gives true. Anything else goes through Boolean.valueOf, which is
     * true only for "true" in any letter case.
     */
    public Boolean getBoolVal(String str){
        if ( str.equals("") ) return false;
        if ( str.equals("X") ) return true; //"X" is shorthand for true
        return (Boolean.valueOf(str));
    }
}
