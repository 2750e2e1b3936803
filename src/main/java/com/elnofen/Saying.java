/*
 * Plain data record for one line of dialogue: its category, the activity, race and class it fits,
 * and its text.
 */
package com.elnofen;

public class Saying {
    public enum types {
        REFUSE,
        PARTICIPATE,
        MORALE,
        ROOM,
        BANTER,
        CLOSED,
        PROMOTE,
        DESIRE,
        ALMS,
        TIP,
        FOOD
    }

    public types type;
    public CharacterStats.activities activity;
    public CharacterStats.raceTypes raceType;
    public CharacterStats.classTypes classType;
    public String text;
}
