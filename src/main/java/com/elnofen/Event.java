/*
 * Plain data for one event. Every field is public and has a default, so a JSON entry that leaves
 * out a key keeps a neutral value: no price or morale change, nothing closed, one month long and
 * not tied to a month. The fields cover text for the news, what the event touches (activity, item,
 * buildings) and how (modifiers, closures, hidden keeper). Only duration and flagForDelete change
 * while an active copy runs.
 */
package com.elnofen;

/**
 * A town event: a festival, a sale, a closure or a mood change that lasts some months. Read from
 * data/specs/events.json by reflection, so the field names are the JSON keys; the Library keeps a
 * copy of each event that starts in activeEvents, which is saved with the game.
 */
public class Event {
    /**
     * Empty by default like the other strings, so a missing key never leaves a null.
     */
    public String name = "";
    public String description = "";
    /**
     * Why the activity is closed, e.g. "flooded cellar", used in "... due to the <closureDescription>."
     */
    public String closureDescription = "";
    /**
     * UI atlas region shown beside the event's news entries.
     */
    public String thumbnail = "";

    /**
     * The town activity the event is about. ANY lets moraleModifier apply to every activity.
     */
    public CharacterStats.activities activity = CharacterStats.activities.NONE;
    /**
     * Item type whose shop price priceModifier changes; NOTHING when the price change is for the
     * activity.
     */
    public Item.itemTypes item = Item.itemTypes.NOTHING;
    /**
     * Fraction added to the price: -0.25 is 25% off, 0.5 is 50% more, -1 makes it free.
     */
    public Float priceModifier = 0f;
    /**
     * A primitive float, unlike the boxed priceModifier; both start at zero.
     */
    public float moraleModifier = 0f;

    /**
     * The activity is closed while the event lasts.
     */
    public Boolean prevents = false;
    /**
     * Every activity of the building the event's activity belongs to is closed.
     */
    public Boolean preventsAll = false;
    /**
     * The building's keeper is not shown while the event lasts.
     */
    public Boolean hideCharacter = false;

    /**
     * ";"-separated names of the town Buildings shown while the event lasts.
     */
    public String building = "";
    /**
     * Months left; the event ends when it reaches 0.
     */
    public int duration = 1;
    /**
     * Month (Library.currentMonth) in which the event starts by itself every year; -1 for an event
     * that only comes at random.
     */
    public int month = -1;

    /**
     * Set when the event has ended, for Library.removeDeletedEvents.
     */
    public Boolean flagForDelete = false;
}
