package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Places doors along the walls between taken map spots and answers room queries over
 * roomNumberGrid. Grids are indexed [x][y] with y growing northward.
 */
public class RandomMapGenerator {

    //  NONE = nothing here and can put more stuff here
    //  BLOCKED = cannot put anything here
    //  GATE = gate spot
    //  HALLWAY = hallway spot
    //  ROOM = room spot
    public enum takenByTypes             {NONE, BLOCKED, GATE, HALLWAY, ROOM};
    /**
     * What occupies each cell. A doorway needs neither the cell nor its neighbour across the wall
     * to be NONE or BLOCKED.
     */
    private takenByTypes[][] spotTakenGrid;
    /**
     * Set to 1 once a cell has been handled by the north or west door pass. Both passes clear both
     * grids first.
     */
    private int[][] checkedDoorwayN;
    private int[][] checkedDoorwayW;

    public int mapWidth;
    public int mapHeight;
    private String[][] interactGrid;

    private Library.roomTypes[] roomType; // indexed by room number

    int level;

    private World world;
    private Library library;
    private TiledMapTileLayer mapLayerGround, mapLayerSurface, mapLayerWalls;

    // candlestand style (1-4) per room number; any other value means torches
    private int[] lightSource;

    // room number of each map cell
    private int[][] roomNumberGrid;

    /**
     * Adds doors on west walls inside x1..x2, y1..y2 (inclusive) and returns how many were placed,
     * or 0 when halls are disabled. Each unbroken wall stretch without a doorway gets one door, or
     * two when it is ten or more rows long. A sealed call places single secret-style doors.
     */
    public int doDoorwaysForWestWalls(int x1, int x2, int y1, int y2, int percentChance, Boolean isSealed) {
        if ( ! world.hallsEnabled ) return 0;

        int doorwaysForWestWalls = 0;
        int doorTileId;
        int r, doorY, blankSpaceSize, doorCenter, secondDoorCenter;
        Boolean isSecret, northWall;
        String tileIdChoices1, tileIdChoices2, tileIdChoices3;

        // tile choice lookups (the arch and north corner results are not used here)
        library.getMapTileIdChoices("cliff_tiles",world.groundColor, "wall_arch", "n", "", "", false);
        library.getMapTileIdChoices("cliff_tiles",world.groundColor, "wall_arch", "w", "", "", false);

        tileIdChoices1 = library.getMapTileIdChoices("cliff_tiles",world.groundColor, "door", "w", "", "closed", false);
        tileIdChoices2 = library.getMapTileIdChoices("cliff_tiles",world.groundColor, "secret_door", "w", "", "closed", false);
        library.getMapTileIdChoices("cliff_tiles",world.groundColor, "corner_door", "n", "", "closed", false);
        tileIdChoices3 = library.getMapTileIdChoices("cliff_tiles",world.groundColor, "corner_door", "w", "", "closed", false);

        // init grid
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                // Both grids are cleared on every call, so marks never carry over between the west
                // and north passes or between calls.
                checkedDoorwayN[x][y] = 0;
                checkedDoorwayW[x][y] = 0;
            }
        }

        // walk along all possible doorways
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                takenByTypes type2 = takenByTypes.NONE;
                // Column 0 has no west neighbour, so type2 stays NONE and no west doorway is ever
                // made there.
                if (x> 0) type2 = spotTakenGrid[x - 1][y];
                // On above-ground maps, open ground or a cliff to the west rules the spot out
                // whatever spotTakenGrid says. The cliff check runs second and wins.
                if (world.aboveGroundDungeons) {
                    // if space west is "ground" area, nothing can go there
                    if (getCellTileType(mapLayerGround, x - 1, y).equals("ground")) type2 = takenByTypes.NONE;
                    // if space is a cliff, again nothing can go here
                    if (getCellTileType(mapLayerSurface, x - 1, y).startsWith("solid_cliff")) type2 = takenByTypes.BLOCKED;
                }

                // A door needs a west wall here and a taken, unblocked spot on both sides of that
                // wall.
                if ( hasWestWall(x, y) == true
                        && checkedDoorwayW[x][y] == 0
                        && type2 != takenByTypes.NONE
                        && type2 != takenByTypes.BLOCKED
                        && spotTakenGrid[x][y] != takenByTypes.NONE
                        && spotTakenGrid[x][y] != takenByTypes.BLOCKED) {

                    // save this for this row
                    takenByTypes type = spotTakenGrid[x][y];
                    // walk up and count how long the wall stretch is
                    Boolean isDoorOnRow = false;
                    // An existing west doorway anywhere on the stretch means no new door is added,
                    // but the whole stretch is still marked checked.
                    if (isDoorwayWest(x, y)) isDoorOnRow = true;
                    Boolean finished = false;
                    r = y;
                    // Walks north (increasing y) while the wall continues; r never goes past y2.
                    while ((r < y2) && (!finished)) {
                        r++;
                        if (isDoorwayWest(x, r)) isDoorOnRow = true;
                        type2 = takenByTypes.NONE;
                        if (x> 0) type2 = spotTakenGrid[x - 1][r];
                        // The stretch ends where the wall stops, where the west side is open or
                        // blocked, or where the cell's taken type changes. So a wall facing a
                        // hallway and then a room forms two stretches.
                        if ((hasWestWall(x, r) == true)
                                && (type2 != takenByTypes.NONE)
                                && (type2 != takenByTypes.BLOCKED)
                                && (spotTakenGrid[x][r] == type)) {
                            // continue
                        } else {
                            finished = true;
                            // Step back so r is the last row that still belongs to the stretch.
                            r--;
                        }
                    }

                    // no doorway on this stretch yet: add one (two on long walls)
                    if ( ! isDoorOnRow ) {
                        secondDoorCenter = -1; // only set for long walls
                        // Stretch length in rows. For example y = 4 and r = 8 give 5, and the door
                        // goes on the middle row, 4 + 2 = 6.
                        blankSpaceSize = r - y + 1;

                    // Sizes 1, 3 and 5 get the middle row. Sizes 2, 4 and 6 to 9 get any row from
                    // 0 to size - 1.
                    if (blankSpaceSize == 1) {
                        doorCenter = 0;
                    } else if (blankSpaceSize == 3) {
                        doorCenter = 1;
                    } else if (blankSpaceSize == 5) {
                        doorCenter = 2;
                    }
                    // long walls get a door near each end
                    else if (blankSpaceSize >= 10) {
                        // For walls of ten or more rows the two door ranges never meet. Size 10
                        // gives doorEdgeSize (int)4.0 - 1 = 3, so MathUtils.random, which includes
                        // both ends, puts the first door at 0..3 and the second at 10 - (0..3) - 1
                        // = 6..9. Size 20 gives 0..7 and 12..19.
                        int doorEdgeSize = (int) (0.4f * blankSpaceSize) - 1;
                        // first door near the start of the wall
                        doorCenter = MathUtils.random(doorEdgeSize);

                        // second door near the end of the wall
                        secondDoorCenter = blankSpaceSize - MathUtils.random(doorEdgeSize) - 1;
                    } else {
                        // put a door on a random location on side
                        doorCenter = MathUtils.random(blankSpaceSize - 1);
                    }

                    // Sealed overrides the layout above: one door on any row and never a second.
                    if (isSealed == true) {
                        // sealed: a single door anywhere along the wall
                        doorCenter = MathUtils.random(blankSpaceSize - 1);
                        secondDoorCenter = -1;
                    }

                    doorTileId = library.getRandomChoiceInt(tileIdChoices1);
                    doorY = y + doorCenter;

                    // a door next to a secret room is a secret door and gets no second door
                    isSecret = false;
                    // The door is secret if the room on either side of it is a secret room. Only
                    // room numbers above 0 are looked up in roomType.
                    int westRoomNumber = getRoomNumber(x - 1, doorY);
                    if (westRoomNumber > 0 && roomType[westRoomNumber] == Library.roomTypes.SECRET_ROOM) {
                        isSecret = true;
                        secondDoorCenter = -1;
                    }
                    int doorRoomNumber = getRoomNumber(x, doorY);
                    if (doorRoomNumber > 0 && roomType[doorRoomNumber] == Library.roomTypes.SECRET_ROOM) {
                        isSecret = true;
                        secondDoorCenter = -1;
                    }
                    if ((isSealed == true) || isSecret) doorTileId = library.getRandomChoiceInt(tileIdChoices2);

                    // A door row that also has a north wall is a corner and takes a corner door
                    // tile. Sealed or secret corners get tile 0, so nothing is placed.
                    if ( hasNorthWall(x, doorY)) {
                        // always put door on corner
                        northWall = true;
                        doorTileId = library.getRandomChoiceInt(tileIdChoices3);

                        // no corner door for sealed or secret rooms
                        if ((isSealed == true) || isSecret) doorTileId = 0;
                    } else {
                        northWall = false;
                    }

                    if (doorTileId != 0) { // if 0 then there is no door allowed here
                        // MathUtils.random(100) yields 0..100, so a percentChance of 0 never
                        // places a door. The count rises only when a tile is actually set.
                        if (MathUtils.random(100) < percentChance) {
                            // add door on top of wall
                            setCellTile(mapLayerWalls, doorTileId, x, doorY, false);

                            // override any props on surface where we place the door
                            clearCellTile(mapLayerSurface, x, doorY);
                            doorwaysForWestWalls++;

                            // Sealed and secret doors get no interaction entry.
                            if (!isSealed && !isSecret) {
                                interactGrid[x][doorY] = getRandomDoorInteract();
                            }
                        }
                    }

                    // is there a secondary door here?
                    if (secondDoorCenter != -1) {
                        // Only reached when neither sealed nor secret, since both clear
                        // secondDoorCenter. The first door may have taken the corner tile, so a
                        // plain door tile is drawn again; otherwise the first door's tile is
                        // reused.
                        if (northWall == true) {
                            // recompute door tile
                            doorTileId = library.getRandomChoiceInt(tileIdChoices1);
                        }
                        doorY = y + secondDoorCenter;
                        // doorY stays within the stretch, since secondDoorCenter is at most
                        // blankSpaceSize - 1.
                        if ((doorY < mapHeight) && ( hasNorthWall(x, doorY))) {
                            // always put door on corner
                            doorTileId = library.getRandomChoiceInt(tileIdChoices3);
                        }
                        if (doorTileId != 0) { // if 0 then there is no door allowed here
                            if (MathUtils.random(100) < percentChance) {
                                // add door on top of wall
                                setCellTile(mapLayerWalls, doorTileId, x, doorY, false);

                                // override any props on surface where we place the door
                                clearCellTile(mapLayerSurface, x, doorY);
                                doorwaysForWestWalls++;

                                // No sealed or secret check is needed here, because a secondary
                                // door only exists when both are false.
                                interactGrid[x][doorY] = getRandomDoorInteract();
                            }
                        }
                    } // secondary door
                    } // if (isDoorOnRow == false)

                    // mark these spots as checked & done
                    for (; y <= r; y++) {
                        // This moves the outer loop's y past the stretch, so rows of a handled
                        // stretch are not evaluated again as new starts.
                        checkedDoorwayW[x][y] = 1;
                    }

                    y = r + 1;
                } else {
                    checkedDoorwayW[x][y] = 1; // no doorway allowed, so no need to check this spot again
                }
            } // each y row
        } // each x col
        return doorwaysForWestWalls;
    } // doDoorwaysForWestWalls

    /**
     * Same as the west pass turned 90 degrees: stretches run east along x, and the neighbour
     * across the wall is the cell to the north (y + 1).
     */
    public int doDoorwaysForNorthWalls(int x1, int x2, int y1, int y2, int percentChance, Boolean isSealed) {
        if ( ! world.hallsEnabled ) return 0;

        int doorwaysForNorthWalls = 0;
        int doorTileId;
        int r, doorX, blankSpaceSize, doorCenter, secondDoorCenter;
        Boolean isSecret, isCorner;
        String doorTileIdChoices, secretDoorIdChoices, cornerDoorIdChoices;

        // tile choice lookups (the arch and west corner results are not used here)
        library.getMapTileIdChoices("",world.groundColor, "wall_arch", "n", "", "", false);
        library.getMapTileIdChoices("",world.groundColor, "wall_arch", "w", "", "", false);

        doorTileIdChoices = library.getMapTileIdChoices("",world.groundColor, "door", "n", "", "closed", false);
        secretDoorIdChoices = library.getMapTileIdChoices("",world.groundColor, "secret_door", "n", "", "closed", false);
        cornerDoorIdChoices = library.getMapTileIdChoices("",world.groundColor, "corner_door", "n", "", "closed", false);
        library.getMapTileIdChoices("",world.groundColor, "corner_door", "w", "", "closed", false);

        // init grids
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                checkedDoorwayN[x][y] = 0;
                checkedDoorwayW[x][y] = 0;
            }
        }

        // walk along every tile and inspect where there is a north wall
        for (int y = y1; y <= y2; y++) {
            String rowString = "row " + y + ":";

            for (int x = x1; x <= x2; x++) {
                takenByTypes type2 = takenByTypes.NONE;
                // The top row has no northern neighbour, so type2 stays NONE and no north doorway
                // is made there.
                if (y< mapHeight - 1) type2 = spotTakenGrid[x][y + 1];
                if (world.aboveGroundDungeons) {
                    // if space north is "ground" area, nothing can go there
                    if (getCellTileType(mapLayerGround, x, y + 1).equals("ground")) type2 = takenByTypes.NONE;
                    // if space is a cliff, again nothing can go here
                    if (getCellTileType(mapLayerSurface, x, y + 1).startsWith("solid_cliff")) type2 = takenByTypes.BLOCKED;
                }

                if ( hasNorthWall(x, y) == true
                        && (checkedDoorwayN[x][y] == 0)
                        && (!(type2 == takenByTypes.NONE))
                        && (!(type2 == takenByTypes.BLOCKED))
                        && (!(spotTakenGrid[x][y] == takenByTypes.NONE))
                        && (!(spotTakenGrid[x][y] == takenByTypes.BLOCKED))
                ) {
                    // save this for this row
                    takenByTypes type = spotTakenGrid[x][y];
                    // walk right and count how long the wall stretch is
                    Boolean isDoorOnRow = false;
                    if (isDoorwayNorth(x, y)) isDoorOnRow = true;
                    Boolean finished = false;
                    r = x;
                    // Walks east while the wall continues. The stopping rules are the same as in
                    // the west pass.
                    while ((r < x2) && (!finished)) {
                        r++;
                        if (isDoorwayNorth(r, y)) isDoorOnRow = true;
                        type2 = takenByTypes.NONE;
                        if (y< mapHeight - 1) type2 = spotTakenGrid[r][y + 1];

                        if ((hasNorthWall(r, y) == true)
                                && (type2 != takenByTypes.NONE)
                                && (type2 != takenByTypes.BLOCKED)
                                && (spotTakenGrid[r][y] == type)) {
                            // continue
                        } else {
                            finished = true;
                            r--;
                        }
                    }

                    // no doorway on this stretch yet: add one (two on long walls)
                    if ( false == isDoorOnRow ) {
                        secondDoorCenter = -1; // only set for long walls
                        blankSpaceSize = r - x + 1;

                        if (blankSpaceSize == 1) {
                            doorCenter = 0;
                        } else if (blankSpaceSize == 3) {
                            doorCenter = 1;
                        } else if (blankSpaceSize == 5) {
                            doorCenter = 2;
                        }
                        // long walls get a door near each end
                        else if (blankSpaceSize >= 10) {
                            // Same split as the west pass: size 10 gives a first door at 0..3 and
                            // a second at 6..9.
                            int maxOuterDoorSpace = (int) (0.4f * blankSpaceSize) - 1;
                            // first door near the start of the wall
                            doorCenter = MathUtils.random(maxOuterDoorSpace);

                            // second door near the end of the wall
                            secondDoorCenter = blankSpaceSize - MathUtils.random(maxOuterDoorSpace) - 1;
                        } else {
                            // put a door on a random location on side
                            doorCenter = MathUtils.random(blankSpaceSize - 1);
                        }

                        if (isSealed) {
                            // sealed: a single door anywhere along the wall
                            doorCenter = MathUtils.random(blankSpaceSize - 1);
                            secondDoorCenter = -1;
                        }

                        doorTileId = library.getRandomChoiceInt(doorTileIdChoices);
                        doorX = x + doorCenter;

                        // a door next to a secret room is a secret door and gets no second door
                        isSecret = false;
                        int northRoomNumber = getRoomNumber(doorX, y + 1);
                        if (northRoomNumber > 0 && roomType[northRoomNumber] == Library.roomTypes.SECRET_ROOM) {
                            isSecret = true;
                            secondDoorCenter = -1;
                        }
                        int doorRoomNumber = getRoomNumber(doorX, y);
                        if (doorRoomNumber > 0 && roomType[doorRoomNumber] == Library.roomTypes.SECRET_ROOM) {
                            isSecret = true;
                            secondDoorCenter = -1;
                        }
                        Log.i("RandomMapGenerator",
                                "door tile " + doorTileId + " my room=" + doorRoomNumber + " next room=" + northRoomNumber);
                        if (isSealed || isSecret) doorTileId = library.getRandomChoiceInt(secretDoorIdChoices);

                        // A door column that also has a west wall is a corner. Sealed or secret
                        // corners get tile 0 and no door.
                        if ( hasWestWall(doorX, y)) {
                            // always put door on corner
                            isCorner = true;
                            doorTileId = library.getRandomChoiceInt(cornerDoorIdChoices);

                            // no corner door for sealed or secret rooms
                            if ((isSealed) || isSecret) doorTileId = 0;
                        } else {
                            isCorner = false;
                        }

                        if (doorTileId != 0) { // if 0 then there is no door allowed here
                            if (MathUtils.random(100) < percentChance) {
                                // add door on top of wall
                                setCellTile(mapLayerWalls, doorTileId, doorX, y, false);

                                // override any props on surface where we place the door
                                clearCellTile(mapLayerSurface, doorX, y);
                                doorwaysForNorthWalls++;

                                // rowString collects every door placed on this row and is logged
                                // after each one.
                                rowString += " ";
                                rowString += doorX;
                                rowString += " (" + doorTileId + ")";
                                Log.i("RandomMapGenerator", rowString);

                                if (!isSealed && !isSecret) {
                                    interactGrid[doorX][y] = getRandomDoorInteract();
                                }
                            }
                        }

                        // is there a secondary door here?
                        if (secondDoorCenter != -1) {
                            // Only reached when neither sealed nor secret. A plain tile is drawn
                            // again in case the first door took the corner tile.
                            if (isCorner == true) {
                                // recompute door tile
                                doorTileId = library.getRandomChoiceInt(doorTileIdChoices);
                            }
                            doorX = x + secondDoorCenter;
                            if ((doorX < mapWidth) && ( hasWestWall(doorX, y))) {
                                // always put door on corner
                                doorTileId = library.getRandomChoiceInt(cornerDoorIdChoices);
                            }
                            if (doorTileId != 0) { // if 0 then there is no door allowed here
                                if (MathUtils.random(100) < percentChance) {
                                    // add door on top of wall
                                    setCellTile(mapLayerWalls, doorTileId, doorX, y, false);

                                    // override any props on surface where we place the door
                                    clearCellTile(mapLayerSurface, doorX, y);
                                    doorwaysForNorthWalls++;

                                    rowString += " ";
                                    rowString += doorX;
                                    rowString += " (" + doorTileId + ")";
                                    Log.i("RandomMapGenerator", rowString);

                                    interactGrid[doorX][y] = getRandomDoorInteract();
                                }
                            }
                        } // secondary door
                    } // if (isDoorOnRow == false)

                    // mark these spots as checked & done
                    for (; x <= r; x++) {
                        // This moves the outer loop's x past the stretch.
                        checkedDoorwayN[x][y] = 1;
                    }

                    x = r + 1;
                } else {
                    checkedDoorwayN[x][y] = 1; // no doorway allowed, so no need to check this spot again
                }
            } // each x col
        } // each y row
        return doorwaysForNorthWalls;
    } // doDoorwaysForNorthWalls

    private String getRandomDoorInteract() {
        return library.getRandomDoorInteract(level);
    }

    private String getRandomObjectInteract(int desireLevel) {
        return library.getRandomObjectInteract(desireLevel, level);
    }

    // room location info
    public int getRoomTop(int roomNumber) {
        // Scans from the top row down, since y grows northward, and returns the highest row
        // holding the room. Returns -1 for a negative number or a room not on the map.
        if (roomNumber < 0) return -1;

        for (int y = mapHeight - 1; y >= 0; y--) {
            for (int x = 0; x <= mapWidth - 1; x++) {
                if (getRoomNumber(x, y) == roomNumber) {
                    return y;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the lowest row holding the room, or -1.
     */
    public int getRoomBottom(int t_room_number) {
        if (t_room_number < 0) return -1;

        for (int y = 0; y <= mapHeight - 1; y++) {
            for (int x = 0; x <= mapWidth - 1; x++) {
                if (getRoomNumber(x, y) == t_room_number) {
                    return y;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the leftmost column holding the room, or -1.
     */
    public int getRoomLeft(int t_room_number) {
        if (t_room_number < 0) return -1;

        for (int x = 0; x <= mapWidth - 1; x++) {
            for (int y = mapHeight - 1; y >= 0; y--) {
                if (getRoomNumber(x, y) == t_room_number) {
                    return x;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the rightmost column holding the room, or -1.
     */
    public int getRoomRight(int t_room_number) {
        if (t_room_number < 0) return -1;

        for (int x = mapWidth - 1; x >= 0; x--) {
            for (int y = mapHeight - 1; y >= 0; y--) {
                if (getRoomNumber(x, y) == t_room_number) {
                    return x;
                }
            }
        }
        return -1;
    }

    /**
     * Counts doorways inside the room, plus doorways on walls just outside it: a west doorway on a
     * cell east of the room and a north doorway on a cell south of it. The else-if counts at most
     * one of these per cell.
     */
    public int countRoomDoors(int t_room_number) {
        int doors = 0;

        for (int x = 0; x <= mapWidth - 1; x++) {
            for (int y = 0; y <= mapHeight - 1; y++) {
                if (getRoomNumber(x, y) == t_room_number) {
                    if (isDoorway(x, y)) doors++;
                } else {
                    if (getRoomNumber(x - 1, y) == t_room_number) {
                        if ( isDoorwayWest(x, y)) doors++;
                    } else if (getRoomNumber(x, y + 1) == t_room_number) {
                        if ( isDoorwayNorth(x, y)) doors++;
                    }
                }
            }
        }
        return doors;
    } // countRoomDoors

    /**
     * An empty t_open matches any open state. Cells with tile id 0 are skipped, and tiles the
     * library does not return are not counted.
     */
    public int countObjectsInRoom(int t_room_number, String t_base_name, String t_open) {
        int tile_id;
        int numObjects = 0;
        MapTile mapTile;

        for (int x = 0; x <= mapWidth - 1; x++) {
            for (int y = 0; y <= mapHeight - 1; y++) {
                if (getRoomNumber(x, y) == t_room_number) {
                    tile_id = getCellTileId(mapLayerSurface, x, y);
                    if (tile_id != 0) {

                        mapTile = library.getMapTileFromLibrary(tile_id);
                        if (mapTile != null) {
                            if (mapTile.description.equals(t_base_name)
                                    && (t_open.equals("") || mapTile.opens.equals(t_open))
                            ) {
                                numObjects++;
                            }
                        }
                    }
                }
            }
        }

        return numObjects;
    } // countObjectsInRoom

    /**
     * Returns the library's choice string for a light on the given side of the cell, or an empty
     * string outside the map. Styles 1 to 4 change only west and north lights. Any other side
     * always gets a south torch, and cells outside a room get torches.
     */
    public String getLightingTile(int x, int y, String side) {
        String tile_id = "";
        String westCandle1TileIdChoices;
        String westCandle2TileIdChoices;
        String westCandle3TileIdChoices;
        String westCandle4TileIdChoices;
        String northCandle1TileIdChoices;
        String northCandle2TileIdChoices;
        String northCandle3TileIdChoices;
        String northCandle4TileIdChoices;
        String westTorchTileIdChoices;
        String northTorchTileIdChoices;
        String southTorchTileIdChoices;

        if (x < 0 || x > mapWidth - 1 || y < 0 || y > mapHeight - 1) return tile_id;

        northTorchTileIdChoices = library.getMapTileIdChoices("", "", "torch", "n", "", "", false);
        westTorchTileIdChoices = library.getMapTileIdChoices("", "", "torch", "w", "", "", false);
        southTorchTileIdChoices = library.getMapTileIdChoices("", "", "torch", "s", "", "", false);

        westCandle1TileIdChoices = library.getMapTileIdChoices("", "", "candlestand", "w", "", "", "candlestand1", false);
        westCandle2TileIdChoices = library.getMapTileIdChoices("", "", "candlestand", "w", "", "", "candlestand2", false);
        westCandle3TileIdChoices = library.getMapTileIdChoices("", "", "candlestand", "w", "", "", "candlestand3", false);
        westCandle4TileIdChoices = library.getMapTileIdChoices("", "", "candlestand", "w", "", "", "candlestand4", false);

        northCandle1TileIdChoices = library.getMapTileIdChoices("", "", "candlestand", "n", "", "", "candlestand1", false);
        northCandle2TileIdChoices = library.getMapTileIdChoices("", "", "candlestand", "n", "", "", "candlestand2", false);
        northCandle3TileIdChoices = library.getMapTileIdChoices("", "", "candlestand", "n", "", "", "candlestand3", false);
        northCandle4TileIdChoices = library.getMapTileIdChoices("", "", "candlestand", "n", "", "", "candlestand4", false);

        // Room 0 counts as a room here and reads lightSource[0]. Only negative numbers fall back
        // to torches.
        int roomNumber = roomNumberGrid[x][y];
        if (roomNumber >= 0 ) {
            if (lightSource[roomNumber] == 1) {
                if (side.equals("w")) {
                    tile_id = westCandle1TileIdChoices;
                } else if (side.equals("n")) {
                    tile_id = northCandle1TileIdChoices;
                } else {
                    tile_id = southTorchTileIdChoices;
                }
            }  // 1st candle room
            else if (lightSource[roomNumber] == 2) {
                if (side.equals("w")) {
                    tile_id = westCandle2TileIdChoices;
                } else if (side.equals("n")) {
                    tile_id = northCandle2TileIdChoices;
                } else {
                    tile_id = southTorchTileIdChoices;
                }
            } // 2nd candle room
            else if (lightSource[roomNumber] == 3) {
                if (side.equals("w")) {
                    tile_id = westCandle3TileIdChoices;
                } else if (side.equals("n")) {
                    tile_id = northCandle3TileIdChoices;
                } else {
                    tile_id = southTorchTileIdChoices;
                }
            }  // 3rd candle room
            else if (lightSource[roomNumber] == 4) {
                if (side.equals("w")) {
                    tile_id = westCandle4TileIdChoices;
                } else if (side.equals("n")) {
                    tile_id = northCandle4TileIdChoices;
                } else {
                    tile_id = southTorchTileIdChoices;
                }
            }  // 4th candle room
            else {
                if (side.equals("w")) {
                    tile_id = westTorchTileIdChoices;
                } else if (side.equals("n")) {
                    tile_id = northTorchTileIdChoices;
                } else {
                    tile_id = southTorchTileIdChoices;
                }
            }
        } else {
            if (side.equals("w")) {
                tile_id = westTorchTileIdChoices;
            } else if (side.equals("n")) {
                tile_id = northTorchTileIdChoices;
            } else {
                tile_id = southTorchTileIdChoices;
            } // other
        } // not in a room

        return tile_id;
    }
}
