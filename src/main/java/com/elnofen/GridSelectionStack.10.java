package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

// Reads and marks the interaction grid, and checks cells for passability, traps, triggers, and doorways.
public class GridSelectionStack {
    /**
     * This is indexed [x][y] and is read with the ground layer's bounds, so it must be at least
     * that size in both directions.
     */
    private String[][] interactGrid;            // Interaction code for each cell, or null where there is none.
    private MapTile mt;                         // The last ground or wall map tile looked up.
    private MapTile smt;                        // The last surface map tile looked up.
    private MapTile wmt;                        // The last wall map tile looked up.
    /**
     * This starts null, so any call that reaches a tile lookup needs it assigned first.
     */
    private Library library = null;
    private TiledMapTileLayer myGroundMapLayer;
    private TiledMapTileLayer mySurfaceMapLayer;
    private TiledMapTileLayer myWallMapLayer;
    private TiledMapTileLayer myObjectMapLayer;

    // Kinds of interactive object a cell can hold.
    public enum objectInteractType {
        NOTHING,
        LOCK,
        TRAP,           // A trap on a container or object.
        FLOOR_TRAP,     // A trap on a floor tile.
        STUCK,
        TRIGGER,        // A numbered trigger.
        TRIGGER_EFFECT,
        MACHINE,        // An object that has a counter.
        EXIT
    }

    // Routine to check if the player character or a monster can move over a grid entry.
    public Boolean isCellPassable(int x, int y) {
        Boolean result = false;

        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return result;
        }

        // Check for walls, or other blocking interact objects, or blocking features as defined in the tileset.
        int cellTileId = getCellTileId(myGroundMapLayer, x, y);
        int cellTileId2 = getCellTileId(mySurfaceMapLayer, x, y);
        int cellTileId3 = getCellTileId(myWallMapLayer, x, y);

        // A cell with no ground tile skips every ground, surface and wall check, so only the
        // object layer decides whether it is passable.
        if (cellTileId != 0) {
            // Get the tile settings.
            mt = library.getMapTileFromLibrary(cellTileId);

            // This is reset on every call so a surface tile from an earlier cell is not reused
            // when this cell has none.
            smt = null;
            if (cellTileId2 != 0) {
                smt = library.getMapTileFromLibrary(cellTileId2);
            }

            // This is reset for the same reason, so a wall tile from an earlier cell is not
            // reused.
            wmt = null;
            if (cellTileId3 != 0) {
                wmt = library.getMapTileFromLibrary(cellTileId3);
            }

            // If there's a blocker defined for the tile, then we will not allow passage.
            if (mt != null) {
                // The blocker is expected to be non-null, since equals is called on it. An empty
                // blocker means no restriction. The non-empty check keeps substring(0, 1) in
                // range.
                if (!mt.blocker.equals("")) {
                    if (mt.blocker.substring(0, 1).equals("X")) {
                        return result;
                    }
                    if (mt.blocker.substring(0, 1).equals("B")) {
                        return result;
                    }
                    // This check runs after the ground X and B checks, so a C surface can't
                    // override those. It does override ground W, L, E and G. It returns true at
                    // once, so the object layer is never consulted for such a cell.
                    if (smt != null) {
                        if (smt.blocker.startsWith("C")) {
                            // A surface blocker starting with C permits passage.
                            return true;
                        }
                    }
                    // A ground W blocker blocks only when it starts with WX. A plain W falls
                    // through to the later checks.
                    if (mt.blocker.substring(0, 1).equals("W") || mt.blocker.substring(0, 1).equals("L")) {
                        if (mt.blocker.startsWith("WX")) {
                            return false;
                        }
                        if (mt.blocker.startsWith("L")) {
                            return result;
                        }
                    }
                    if (mt.blocker.substring(0, 1).equals("E")) {
                        return result;
                    }
                    if (mt.blocker.substring(0, 1).equals("G")) {
                        return result;
                    }
                }
            }

            // If there's a blocker in the surface map defined for the tile, then we will not allow passage.
            if (smt != null) {
                if (!smt.blocker.equals("")) {
                    if (smt.blocker.substring(0, 1).equals("X")) {
                        return false;
                    }
                    if (smt.blocker.substring(0, 1).equals("B")) {
                        return result;
                    }
                    if (smt.blocker.substring(0, 1).equals("E")) {
                        return false;
                    }
                    if (smt.blocker.substring(0, 1).equals("G")) {
                        return result;
                    }
                }
            }

            // Disallow passage for wall types when there's explicitly a blocker for the wall map.
            if (wmt != null) {
                if (!wmt.blocker.equals("")) {
                    if (wmt.blocker.substring(0, 1).equals("X")) {
                        return false;
                    }
                }
            }
        }

        // Check to see if there's an object there that blocks movement.
        cellTileId = getCellTileId(myObjectMapLayer, x, y);
        // Any object tile blocks movement, whatever its tile settings.
        if (cellTileId != 0) {
            return false;
        }

        return true;
    }

    // Check to see if there's an active trigger at the selected point. If it is, returns true.
    public Boolean checkForActiveTrigger(int x, int y) {
        Boolean result = false;

        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return result;
        }

        // If there's a trigger at the selected point then find the associated trigger number.
        String s = interactGrid[x][y];
        if (s == null) {
            return result;
        }
        if (s.length() < 2) {
            return result;
        }

        // Only A codes are triggers. A bare "A" is already rejected by the length check, so at
        // least one character follows the A.
        if (s.substring(0, 1).equals("A")) {
            s = getObjectInteractDifficulty(x, y);
            // If the text after the A is not numeric, the cell is treated as an inactive trigger
            // instead of failing in Integer.valueOf.
            if (!library.isNumeric(s)) {
                return result;
            }
            // Check to see if the trigger is active.
            return library.getActiveTrigger(Integer.valueOf(s));
        }

        return result;
    }

    // Check the interact stack at the selected location. Returns the kind of interactive object there.
    public objectInteractType getObjectInteractType(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return objectInteractType.NOTHING;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return objectInteractType.NOTHING;
        }

        // If there's an interact at the selected point.
        String s = interactGrid[x][y];
        if (s == null) {
            return objectInteractType.NOTHING;
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return objectInteractType.NOTHING;
        }

        // Only the first character picks the type. Later characters are difficulty, counter or
        // detected flag, and they don't affect it.
        s = s.substring(0, 1);

        if (s.equals("M")) {
            return objectInteractType.MACHINE;
        }
        if (s.equals("L")) {
            return objectInteractType.LOCK;
        }
        if (s.equals("S")) {
            return objectInteractType.STUCK;
        }
        if (s.equals("Z")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("Y")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("X")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("T")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("P")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("E")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("A")) {
            return objectInteractType.TRIGGER;
        }
        if (s.equals("B")) {
            return objectInteractType.TRIGGER_EFFECT;
        }
        if (s.equals("C")) {
            return objectInteractType.EXIT;
        }
        if (s.equals("F")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("N")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("V")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("H")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("J")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("K")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("I")) {
            return objectInteractType.FLOOR_TRAP;
        }

        return objectInteractType.NOTHING;
    }

    // Check to see if a locked object is at the selected point. Returns the lock difficulty character.
    public String getLockedObjectDifficulty(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a locked object at the selected point then find the associated difficulty.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getLockedObjectDifficulty(" + String.valueOf(x) + "," + String.valueOf(y) + "): s=" + s);
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        // The second character is the lock difficulty. For example, "L3" gives "3". The Z, Y and X
        // trap codes also carry a difficulty here.
        if (s.substring(0, 1).equals("L")) {
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("Z")) {
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("Y")) {
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("X")) {
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("B") && (isDoorway(x, y) || isSecretDoor(x, y))) {
            // A B marker on a door or secret door gives difficulty X.
            return "X";
        }

        return "";
    }

    // Check to see if a machine object is at the selected point. Returns the machine object counter.
    public String getMachineObjectCounter(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a machine object at the selected point then find the associated counter.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getMachineObjectCounter(): s=" + s);
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        if (s.substring(0, 1).equals("M")) {
            // The counter is one character, so "M5" gives "5" and any later characters are
            // ignored.
            return s.substring(1, 2);
        }

        return "";
    }

    // Check to see if a trap is at the selected point. Returns the trap type character.
    public String getTrapType(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a trap at the selected point then find the associated type.
        String s = interactGrid[x][y];
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        // Container codes are tried first. G appears in both lists, so it is always reported from
        // the container check.
        String s1 = getTrapTypeContainer(x, y);
        if (!s1.equals("")) {
            return s1;
        }

        // Look for floor traps.
        return getTrapTypeFloor(x, y);
    }

    // Check to see if a floor trap is at the selected point. Returns the floor trap type character.
    public String getTrapTypeFloor(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a trap at the selected point then find the associated type.
        String s = interactGrid[x][y];
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        Log.i("GridSelectionStack", "getTrapTypeFloor(" + String.valueOf(x) + ", " + String.valueOf(y) + "): s=" + s);

        s = s.substring(0, 1);

        if (s.equals("G")) {
            return s;
        }
        if (s.equals("F")) {
            return s;
        }
        if (s.equals("N")) {
            return s;
        }
        if (s.equals("V")) {
            return s;
        }
        if (s.equals("H")) {
            return s;
        }
        if (s.equals("J")) {
            return s;
        }
        if (s.equals("K")) {
            return s;
        }
        if (s.equals("I")) {
            return s;
        }

        return "";
    }

    // Check to see if a container trap is at the selected point. Returns the trap type character.
    public String getTrapTypeContainer(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a trap at the selected point then find the associated type.
        String s = interactGrid[x][y];
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        Log.i("GridSelectionStack", "getTrapTypeContainer(" + String.valueOf(x) + ", " + String.valueOf(y) + "): s=" + s);

        s = s.substring(0, 1);

        // Look for container traps.
        if (s.equals("T")) {
            return s;
        }
        if (s.equals("P")) {
            return s;
        }
        if (s.equals("E")) {
            return s;
        }
        if (s.equals("Z")) {
            return s;
        }
        if (s.equals("Y")) {
            return s;
        }
        if (s.equals("X")) {
            return s;
        }
        if (s.equals("G")) {
            return s;
        }

        return "";
    }

    // Get a floor trap from the map library at the indicated location and return the map tile.
    public MapTile getFloorTrapMapTile(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return null;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return null;
        }

        // If there's a trap at the selected point then find the associated type.
        String s = interactGrid[x][y];
        if (s == null) {
            return null;
        }
        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return null;
        }
        Log.i("GridSelectionStack", "getFloorTrapMapTile(" + String.valueOf(x) + ", " + String.valueOf(y) + "): s=" + s);
        s = s.substring(0, 1);
        String s1 = "";
        if (s.equals("F")) {
            s1 = "trap_floor_explode";
        }
        if (s.equals("N")) {
            s1 = "trap_floor_poison";
        }
        if (s.equals("V")) {
            s1 = "trap_floor_spikes_vertical";
        }
        if (s.equals("H")) {
            s1 = "trap_floor_spikes_horizontal";
        }
        if (s.equals("J")) {
            s1 = "trap_floor_fire";
        }
        if (s.equals("K")) {
            s1 = "trap_floor_shock";
        }
        if (s.equals("I")) {
            s1 = "trap_floor_ice";
        }

        // Codes with no floor trap tile name, including G, give null.
        if (s1.equals("")) {
            return null;
        }

        // Get a floor trap map tile from the library.
        s = library.getMapTileIdChoices("interact_tiles", "", s1, "", "", "", false);
        int cellTileId = library.getRandomChoiceInt(s);
        // A choice of 0 means no matching tile, and null is returned.
        if (cellTileId != 0) {
            return library.getMapTileFromLibrary(cellTileId);
        }

        return null;
    }

    // Get the interact at this location in the grid.
    public String getInteract(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // Get the current value of this interact, if any.
        if (interactGrid[x][y] == null) {
            return "";
        }

        return interactGrid[x][y];
    }

    // Check to see if an object is stuck at the selected point. Returns the difficulty of unsticking it.
    public String getStuckObjectDifficulty(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's something thats stuck at the selected point then find the associated difficulty.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getStuckObjectDifficulty(" + String.valueOf(x) + "," + String.valueOf(y) + ") : s=" + s);
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        if (s.substring(0, 1).equals("S")) {
            // The second character is the unsticking difficulty. For example, "S4" gives "4".
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("B") && (isDoorway(x, y) || isSecretDoor(x, y))) {
            // A B marker on a door or secret door gives difficulty X.
            return "X";
        }

        return "";
    }

    // Routines to check if an object is present at the selected point that needs to be interacted with. Returns the difficulty.
    public String getObjectInteractDifficulty(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's an object that needs to be interacted with at the selected point then find the associated difficulty.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getObjectInteractDifficulty(): s=" + s);
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        // If the string starts with an A, then return it without the A.
        if (s.startsWith("A")) {
            // Every A in the code is removed, not just the leading one, and the rest is returned
            // whole. For example, "A12" gives "12", which checkForActiveTrigger reads as trigger
            // number 12.
            return s.replace("A", "");
        }

        // Other codes give only their second character, whatever their first. For example, "L3X"
        // gives "3".
        return s.substring(1, 2);
    }

    // Routine to check if an object has already been detected. Returns true if so.
    public Boolean getObjectDetected(int x, int y) {
        Boolean result = false;

        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return result;
        }

        // Get the interact at the selected point.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getObjectDetected(): s=" + s);
        if (s == null) {
            return result;
        }

        // Make sure the string is at least 3 bytes; the third byte is X if the object has already been detected.
        if (s.length() < 3) {
            return result;
        }

        // The third character is the detected flag. For example, "T2X" gives true and "T2" gives
        // false.
        return s.substring(2, 3).equals("X");
    }

    // Routine to mark the location as already detected.
    public void markObjectDetected(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return;
        }

        // Get the interact at the selected point.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "markObjectDetected(): s=" + s);
        if (s == null) {
            return;
        }

        // Put the X in the third byte.
        if (s.length() == 0) {
            return;
        } else if (s.length() == 1) {
            // A one-character code is padded with a space, so the X still lands third. For
            // example, "T" becomes "T X".
            interactGrid[x][y] = interactGrid[x][y] + " X";
        } else if (s.length() > 2) {
            // Anything past the second character is dropped, so "A12" becomes "A1X". A cell
            // already marked, such as "T2X", stays "T2X".
            interactGrid[x][y] = interactGrid[x][y].substring(0, 2) + "X";
        } else {
            interactGrid[x][y] = interactGrid[x][y] + "X";
        }
    }

    // Routine to check if the indicated cell is a doorway.
    public Boolean isDoorway(int x, int y) {
        Boolean result = false;

        // Door checks use the wall layer's own size and accept a missing wall layer, unlike the
        // other methods, which assume the ground layer is set.
        if (myWallMapLayer == null) {
            return result;
        }
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myWallMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myWallMapLayer.getHeight() - 1) {
            return result;
        }

        // Check the tile, and return true if it is a door that is not secret.
        int cellTileId = getCellTileId(myWallMapLayer, x, y);
        // This overwrites the shared mt field, so a tile kept from isCellPassable is replaced.
        mt = library.getMapTileFromLibrary(cellTileId);

        if (mt != null) {
            // Any type containing "door" or "grate" counts, except exactly "secret_door".
            return (mt.type.contains("door") || mt.type.contains("grate")) && !mt.type.equals("secret_door");
        }

        return false;
    }

    // Routine to check if the indicated cell is a door, doorway or secret door.
    public Boolean isDoorwayOrSecret(int x, int y) {
        Boolean result = false;

        if (myWallMapLayer == null) {
            return result;
        }

        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myWallMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myWallMapLayer.getHeight() - 1) {
            return result;
        }

        // Check the tile, and return true if it is a door.
        int cellTileId = getCellTileId(myWallMapLayer, x, y);
        mt = library.getMapTileFromLibrary(cellTileId);

        if (mt != null) {
            // Secret doors count here because "secret_door" contains "door".
            return mt.type.contains("door") || mt.type.contains("grate");
        }

        return false;
    }
}
