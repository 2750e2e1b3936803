/*
 * A mutable record placing a monster group on a map, with a placement distance of 4 by default and
 * log entries.
 */
package com.elnofen;

public class MapParamGroup {
    private static final String TAG = "MapParamGroup";

    public String id;
    public String monsterGroup = "";
    public String param = "";
    public int placementDist = 4;
    public String logEntry = "";
    public String postLogEntry = "";

    MapParamGroup() {
        super();
    }
}
