/*
 * Describes one drawable town layer as plain public fields with defaults, plus the enums its JSON
 * values name. Reflection fills the fields, so a key missing from the JSON keeps the default shown
 * here: visible and enabled, no action, an empty tooltip, every season, no weather link, not an
 * event layer, hiding nothing and not a random passer-by. Nothing in the class checks or derives
 * values; every rule about how a layer is shown lives in the code that reads these fields.
 */
package com.elnofen;

/**
 * One layer of the town picture: a building, or a piece of sky, ground, weather, moon, lightning,
 * an event stall or a passer-by. Read from data/specs/buildings.json by reflection, so the field
 * names are the JSON keys. Positions and sizes are fractions of the town view (TownActivity
 * multiplies them by its relative window size); layers are drawn in z order, and the region drawn
 * is the town atlas region of the same name.
 */
public class Building {

    /**
     * What tapping the building opens. NONE is scenery that cannot be entered.
     */
    public enum Actions {
        NONE,
        GATE,
        FOREST,
        ROOMS,
        TAVERN,
        INN,
        JOBS,
        CHURCH,
        CRONE,
        ARMORY,
        LAB,
        BOOKS,
        MONASTERY,
        BLACKSMITH,
        STONES,
        MAYOR,
        MERCHANT,
        FAIR_MERCHANT,
        BANK
    }

    /**
     * Season a layer belongs to; NONE layers show in every season. Also the town's current season
     * (Library.currentSeason), whose lower-case name ends seasonal layer names such as
     * "background_winter".
     */
    public enum Season {
        NONE,
        SPRING,
        SUMMER,
        FALL,
        WINTER
    }

    /**
     * Kind of random passer-by, matched against the spots TownActivity.setupRandomPeople lays out.
     */
    public enum specialTypes {
        VILLAGER,
        DRUNK,
        HORSE,
        CART
    }

    /**
     * Also the key of the atlas region drawn, so a layer whose name matches no region has nothing
     * to show.
     */
    public String name = "";
    public float x = 0f;
    public float y = 0f;
    public float w = 0f;
    public float h = 0f;
    public int z = 0;
    public float scale = 1f;
    public Boolean visible = true;
    public Boolean enabled = true;
    /**
     * Filled from the JSON by the constant's name, so the value in buildings.json must spell one
     * of the Actions constants exactly, in upper case.
     */
    public Actions action = Actions.NONE;
    public String tooltip = "";
    public Season season = Season.NONE;

    // layers turned on and off by the weather, ground, moon and lightning of the month
    public Boolean weather = false;
    public Boolean ground = false;
    public Boolean moon = false;
    public Boolean lightning = false;

    /**
     * An event layer shows only while an active Event names it in its building list.
     */
    public Boolean event = false;
    /**
     * ";"-separated names of the layers this one hides while it is shown.
     */
    public String hides = "";

    /**
     * A random passer-by, placed each month on a free spot of its specialType.
     */
    public Boolean isRandom = false;
    /**
     * Only read when isRandom is set; a random layer that names no type counts as a VILLAGER and
     * competes for villager spots.
     */
    public specialTypes specialType = specialTypes.VILLAGER;
}
