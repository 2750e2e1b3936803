/*
 * Holds the data of one town job and turns its story texts into what the player reads. All four
 * story getters pass their text through tellStory, which puts in a character's name or "someone"
 * and turns the break tag into a newline. Only getStory looks a character up itself, and then only
 * the main player, when asked for.
 */
package com.elnofen;

/**
 * A kind of town job, read from data/specs/tasks.json by reflection, so the field names are the
 * JSON keys. A Job wraps a Task with a duration, a minimum level and the character sent on it.
 * In the story texts [C] stands for the character's name and [BR] for a line break.
 */
public class Task {
    public String UID = "";
    public String name = "";
    public String tagLine = "";
    /**
     * Advice shown under the story, e.g. "Strong characters do well here."
     */
    public String recommend = "";
    /**
     * Effect thumbnail region shown beside the job.
     */
    public String thumbnail = "";

    public String story = "";
    public String successStory = "";
    public String failStory = "";
    public String deathStory = "";

    /**
     * Pay per minimum level of the job.
     */
    public int payLevel = 0;
    /**
     * Extra pay for a character of bonusClass (a CharacterStats.classTypes name, or "NONE").
     */
    public float bonusPay = 0f;
    public String bonusClass = "NONE";
    /**
     * Only characters of this class (a CharacterStats.classTypes name) may take the job; "NONE" for
     * anyone.
     */
    public String restrictClass = "NONE";

    /**
     * Base chance of success in percent, before attribute bonuses and the level adjustment.
     */
    public int successRate = 50;
    // percent added per attribute point above 8 (and taken per point below)
    public float strBonus = 0f;
    public float intBonus = 0f;
    public float conBonus = 0f;
    public float dexBonus = 0f;
    public float chrBonus = 0f;
    public float forBonus = 0f;

    /**
     * Percent chance that a failed job kills the character.
     */
    public float chanceDie = 0f;
    /**
     * Fraction of the pay lost on failure: 0.25 keeps 75% of it.
     */
    public float failDeduction = 0f;
    public float moraleModSuccess = 0f;
    public float moraleModFail = 0f;
    /**
     * ";"-separated skill UIDs, one of which a character may gain on success or on failure.
     */
    public String skillSuccess = "";
    public String skillFail = "";

    /**
     * Months before the task can be offered again; JobsList sets it when the job is done and the
     * Library counts it down.
     */
    public int counterToNextUse = 0;

    /**
     * The job as offered. With mainPlayer, [C] is the main player's name.
     */
    public String getStory(boolean mainPlayer) {
        // Stays null, so [C] reads "someone", when mainPlayer is false or no character list exists
        // yet.
        CharacterRenderer character = null;
        if (mainPlayer && ScreenManager.getInstance().getCharacterList() != null) {
            character = ScreenManager.getInstance().getCharacterList().getMainPlayer();
        }
        return tellStory(story, character);
    }

    /**
     * The outcome texts take the character sent on the job; passing null also gives "someone".
     */
    public String getSuccessStory(CharacterRenderer character) {
        return tellStory(successStory, character);
    }

    public String getFailStory(CharacterRenderer character) {
        return tellStory(failStory, character);
    }

    public String getDeathStory(CharacterRenderer character) {
        return tellStory(deathStory, character);
    }

    /**
     * Without a character, [C] reads "someone".
     */
    private String tellStory(String text, CharacterRenderer character) {
        String output = text;
        if (character != null) {
            // replace changes every occurrence, so a story may name the character more than once.
            output = output.replace("[C]", character.stats.getCharacterName());
        } else {
            output = output.replace("[C]", "someone");
        }
        output = output.replace("[BR]", "\n");
        return output;
    }
}
