/*
 * A mutable record of a map item: its id, a type that defaults to NOTHING, and a free-form
 * parameter string.
 */
package com.elnofen;

public class MapParamItem {
    private static final String TAG = "MapParamItem";

    public String id;
    public mapParamItemTypes type = mapParamItemTypes.NOTHING;
    public String param = "";

    MapParamItem() {
        super();
    }

    public enum mapParamItemTypes{
        NOTHING, LOOT, TILE, OTHER
    }
}
