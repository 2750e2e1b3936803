/*
 * A mutable record of a map trigger: an id, a trigger kind from the enum below (NOTHING by
 * default), and sound name, parameter and log entry strings.
 */
package com.elnofen;

public class MapParamTrigger {
    private static final String TAG = "MapParamTrigger";

    public String id;
    public mapParamTriggerTypes type = mapParamTriggerTypes.NOTHING;
    public String soundName = "";
    public String param = "";
    public String logEntry = "";

    MapParamTrigger() {
        super();
    }

    public enum mapParamTriggerTypes{
        NOTHING, LOG, ENABLE_EXIT, ROCKS, MONSTERS, REMOVE_SURFACE, REPLACE_SURFACE, REPLACE_GROUND,
        FALLING_TREES, ITEM, REVEAL, ACTIVATE_DEVICE, SWITCH_WALL, OTHER
    }
}
