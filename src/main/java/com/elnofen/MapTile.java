/*
 * Holds one tile type's settings as defaulted fields and finds the tile's texture region in a
 * named atlas from Library. Regions are keyed as id, underscore, name. Each lookup stores its
 * atlas and region in ta and tr. Lighting getters return 1 while the library's light toggle is on.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class MapTile {
    private static final String TAG = "MapTile";

    public String id;
    public String description = "";
    private String name;

    String atlasName;
    String underlayTileIds = "";
    String overlayId = "";
    String overlayLeftId = "";
    String overlayRightId = "";
    String waterOverlayId = "";
    String blocker = "";
    String zoom = "";
    float lighting = 0;
    float ambientLighting = 1;
    float overrideAmbientLighting = 0;
    float wallLighting = 0;
    float valueFactor = 1;
    float opacity = 1;
    float lockedFactor = 1;
    float staminaMod = 0;
    int containsMaxQty = 1;
    String aquatic = "";
    String opens = "";
    String linkedId = "";
    String breakopen = "";
    String breakTileId = "";
    String breakTileFX = "";
    String revealLinkedId = "";
    String wx = "";
    String dir = "";
    String type = "";
    String soundName = "";
    String special = "";
    String specialParam = "";
    String containsItem = "";
    String limitItemType = "";
    String triggerAbility = "";
    String staticOverlayChance = "";
    Boolean drawBack = false;
    Boolean forceFront = false;
    Boolean canBeRandom = false;
    Boolean showOnMap = false;
    Boolean hideFromMap = false;
    Boolean inSync = true;
    Boolean canBeLocked = false;
    Boolean canBeTrapped = false;
    Boolean isStuck = false;
    Boolean moveable = false;
    Boolean noMeadow = false;
    Boolean noFlipX = false;
    Boolean burns = false;
    Boolean noBurnResidue = false;
    Boolean breakable = false;
    Boolean noBreakResidue = false;
    Boolean canExtinguish = false;
    Boolean hideable = false;
    Boolean againstWall = false;
    Boolean noTorchWall = false;
    Boolean canTarget = false;
    Boolean onlyShowAtNight = false;
    Boolean hideDuringCombat = false;
    TextureAtlas ta = null;
    TextureRegion tr = null;

    public MapTile() {}

    /**
     * Gives the atlas region key; for example, id 12 with name wall gives 12_wall.
     */
    public String getName() {
        return id + "_" + name;
    }
    public String getShortName() {
        return name;
    }

    public void setName(String text) {
        name = text;
    }

    public float getAmbientLighting() {
        if(ScreenManager.getInstance().getLibrary().TOGGLE_LIGHTS)
            return 1f;
        return ambientLighting;
    }
    public float getOverrideAmbientLighting() {
        if(ScreenManager.getInstance().getLibrary().TOGGLE_LIGHTS)
            return 1f;
        return overrideAmbientLighting;
    }

    /**
     * With forOrigin, keeps characters 0 and 5 and reverses 1 to 4, so ABCDEF becomes AEDCBF.
     * Characters past the sixth are dropped. An empty blocker gives 000000 either way, and a
     * non-empty one shorter than six throws StringIndexOutOfBoundsException.
     */
    public String getBlocker(Boolean forOrigin) {
        String rawBlocker = blocker;

        if (rawBlocker.length() == 0)
            return "000000";

        if (!forOrigin)
            return rawBlocker;

        // keep the first and last characters, reverse the four in between
        StringBuilder flippedString = new StringBuilder(rawBlocker.substring(1, 5));

        return rawBlocker.substring(0, 1) +
                flippedString.reverse().toString() +
                rawBlocker.substring(5, 6);
    }

    /**
     * Returns null when the atlas is missing; otherwise it returns findRegion's result, which is
     * null when no region matches.
     */
    public TextureRegion getThumbnail(Library library) {
        ta = library.getAtlas(atlasName);

        if(ta != null) {
            return ta.findRegion(getName());
        }
        return null;
    }

    /**
     * A non-empty shared overlay id wins; otherwise isRight picks the right or left id, and either
     * of those may be empty.
     */
    public String getOverlayId(Boolean isRight) {
        if (!overlayId.equals(""))
            return overlayId;
        else
            return (isRight ? overlayRightId : overlayLeftId);
    }

    /**
     * Returns the region's pixel position in its atlas page, or null when the atlas or region is
     * missing. Any exception is logged through the library with the tile and atlas names and also
     * gives null.
     */
    public Vector2 getThumbnailXY(Library library) {
        try {
            ta = library.getAtlas(atlasName);

            if (ta != null) {
                tr = ta.findRegion(getName());
                if (tr != null)
                    return new Vector2(tr.getRegionX(), tr.getRegionY());
            }
        } catch (Exception e) {
            String log = "error on maptile: " + id + "_" + name + " (atlas: " + atlasName + ") --- " + e.toString();
            ScreenManager.getInstance().getLibrary().logError(log, e.getStackTrace());
        }

        return null;
    }

    /**
     * Uses the same lookup as getThumbnailXY but returns the region's width and height, without
     * catching exceptions.
     */
    public Vector2 getThumbnailWH(Library library) {
        ta = library.getAtlas(atlasName);

        if(ta != null) {
            tr = ta.findRegion(getName());
            if(tr != null)
                return new Vector2(tr.getRegionWidth(), tr.getRegionHeight());
        }
        return null;
    }
}
