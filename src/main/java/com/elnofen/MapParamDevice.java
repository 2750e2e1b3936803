/*
 * A mutable record of a device placed on a map: its type (NOTHING by default), parameter, maximum
 * health, cooldown, flip and sound settings.
 */
package com.elnofen;

public class MapParamDevice {
    private static final String TAG = "MapParamDevice";

    public String id;
    public mapParamDeviceTypes type = mapParamDeviceTypes.NOTHING;
    public String param = "";
    public float maxhealth = 0;
    public int cooldown = 0;
    public Boolean flipX = false;
    public String soundName = "";

    MapParamDevice() {
        super();
    }

    public enum mapParamDeviceTypes{
        NOTHING, DEMON_PORTAL, OTHER
    }
}
