package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Lays walls, corners, decor and doorways onto the tiled map layers from a grid that records what
 * occupies each spot.
 */
public class RandomMapGenerator {
    private Library library;

    public int mapWidth;
    public int mapHeight;
    private World world;

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerWalls;
    private TiledMapTileLayer mapLayerSurface;

    // What occupies a grid spot.
    public enum takenByTypes {NONE, BLOCKED, GATE, HALLWAY, ROOM}

    private takenByTypes[][] spotTakenGrid;  // What's at this spot? HALLWAY / ROOM
    private int[][] roomNumberGrid;          // Which grid room number is at this spot?
    private int numRooms;                    // How many grid rooms are there?
    private int[] roomX;                     // x-coordinate of this room.
    private int[] roomY;                     // y-coordinate of this room.
    private Library.roomTypes[] roomType;

    public int rearEntranceRoomNum;

    /**
     * Sets wall, corner, decor and above-ground cliff tiles for every spot from spotTakenGrid, and
     * logs a text picture of the map row by row. Each spot is judged by its own type, its four
     * neighbours and two diagonals. A neighbour outside the map counts as open and as neither hall
     * nor room.
     */
    public void doWalls() {

        // If halls are enabled for this level, cycle through the grid and do a wall
        // segment for west walls and north walls.
        if (!world.hallsEnabled) return;
        Log.i("RandomMapGenerator", "doWalls()", true);
        int x;
        int y;
        String groundTileChoices = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground_dark", "", "", "");
        String northWallChoices = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall", "n", "", "", false);
        String northWallChoices1 = library.getMapTileIdChoices("cliff_tiles1", world.groundColor, "wall", "n", "", "", false);
        String westWallChoices = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall", "w", "", "", false);
        String westWallChoices1 = library.getMapTileIdChoices("cliff_tiles1", world.groundColor, "wall", "w", "", "", false);
        String alcoveNorthChoices = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall_alcove", "n", "", "", false);
        String alcoveWestChoices = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall_alcove", "w", "", "", false);
        String cornerWallChoices = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall_corner", "nw", "", "", false);
        String cornerChoices = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "corner", "nw", "", "", false);
        String decorChoices = library.getMapTileIdChoices("", "", "wall_decor", "w", "", "", "", false);
        String armorChoices = library.getMapTileIdChoices("", "", "wall_decor", "w", "", "", "armor_decor", false);
        String solidCliffNorth;
        String solidCliffWest;
        String solidCliffNorthWest;
        String solidCliff;
        String cliffWalls = library.getMapTileIdChoices("cliff_tiles1", world.groundColor, "solid_cliff_chunk", "n", "", "", false);
        solidCliffNorth = cliffWalls;
        cliffWalls = library.getMapTileIdChoices("cliff_tiles1", world.groundColor, "solid_cliff_chunk", "w", "", "", false);
        solidCliffWest = cliffWalls;
        cliffWalls = library.getMapTileIdChoices("cliff_tiles1", world.groundColor, "solid_cliff_chunk", "nw", "", "", false);
        solidCliffNorthWest = cliffWalls;
        cliffWalls = library.getMapTileIdChoices("cliff_tiles1", world.groundColor, "solid_cliff_chunk_corner", "nw", "", "", false);
        solidCliff = cliffWalls;

        int tileId;
        int decorTileId;
        int randomChoiceInt;

        // Combine cliff_tiles and cliff_tiles1 NORTH and WEST wall tiles.
        if (!northWallChoices1.equals("")) {
            if (!northWallChoices.equals("")) {
                northWallChoices += ";";
            }
            northWallChoices += northWallChoices1;
        }
        if (!westWallChoices1.equals("")) {
            if (!westWallChoices.equals("")) {
                westWallChoices += ";";
            }
            westWallChoices += westWallChoices1;
        }

        int chanceOf15 = 0;
        boolean drawCorner;
        boolean drawWestWall;
        boolean drawNorthWall;
        boolean isFloorTile = false;

        // Rows run from the highest y down to 0, so the log prints the highest row first.
        // Throughout this loop, y + 1 is treated as the spot below and y - 1 as the spot above.
        for (y = mapHeight - 1; y >= 0; y--) {
            // Pads the row number to three digits for the log: y = 5 gives "row 005:", y = 42
            // gives "row 042:" and y = 150 gives "row 150:".
            String row = (y < 10 ? "row 0" : "row ") + (y < 100 ? "0" : "") + y + ":";
            for (x = 0; x < mapWidth; x++) {
                // This countdown carries over from one row to the next and is never reset per row.
                // Decor may go on a wall only once it has reached zero or below.
                chanceOf15--;
                Boolean isPartOfRoom = (spotTakenGrid[x][y] == takenByTypes.ROOM || spotTakenGrid[x][y] == takenByTypes.GATE);
                Boolean isPartOfHall = (spotTakenGrid[x][y] == takenByTypes.HALLWAY);
                // Open means NONE or BLOCKED; halls, rooms and gates all count as not open.
                Boolean isSpotOpen = (spotTakenGrid[x][y] == takenByTypes.NONE || spotTakenGrid[x][y] == takenByTypes.BLOCKED) && (spotTakenGrid[x][y] != takenByTypes.GATE);
                Boolean isGroundGround = false;
                Boolean wallBelowIsHall = false;
                Boolean wallAboveIsHall = false;
                Boolean wallRightIsHall = false;
                Boolean wallLeftIsHall = false;
                Boolean wallLeftIsHall2Left = false;
                Boolean wallLeftIsHall1Down = false;
                Boolean wallBelowIsRoom = false;
                Boolean wallAboveIsRoom = false;
                Boolean wallRightIsRoom = false;
                Boolean wallLeftIsRoom = false;
                Boolean wallLeftIsRoom1Down = false;
                Boolean wallBelowIsOpen = true;
                Boolean wallAboveIsOpen = true;
                Boolean wallRightIsOpen = true;
                Boolean wallLeftIsOpen = true;
                Boolean wallLeftIsOpen1Down = true;
                Boolean wallBelowIsSet = false;
                Boolean wallAboveIsSet = false;
                Boolean wallRightIsSet = false;
                Boolean wallLeftIsSet = false;
                Boolean wallRightIsNorth = false;
                Boolean wallAboveIsWest = false;

                if (world.aboveGroundDungeons) {
                    if (getCellTileType(mapLayerGround, x, y).equals("ground")) {
                        isGroundGround = true;
                    }
                }

                if (y < mapHeight - 1) {
                    wallBelowIsHall = (spotTakenGrid[x][y + 1] == takenByTypes.HALLWAY);
                    wallBelowIsRoom = (spotTakenGrid[x][y + 1] == takenByTypes.ROOM);
                    wallBelowIsOpen = (!wallBelowIsHall && !wallBelowIsRoom && (spotTakenGrid[x][y + 1] != takenByTypes.GATE));
                }

                if (y > 0) {
                    wallAboveIsHall = (spotTakenGrid[x][y - 1] == takenByTypes.HALLWAY);
                    wallAboveIsRoom = (spotTakenGrid[x][y - 1] == takenByTypes.ROOM);
                    wallAboveIsWest = hasNorthWall(x, y - 1);
                    wallAboveIsOpen = (!wallAboveIsHall && !wallAboveIsRoom && spotTakenGrid[x][y - 1] != takenByTypes.GATE);
                }


                if (x < mapWidth - 1) {
                    wallRightIsHall = (spotTakenGrid[x + 1][y] == takenByTypes.HALLWAY);
                    wallRightIsRoom = (spotTakenGrid[x + 1][y] == takenByTypes.ROOM);
                    wallRightIsNorth = hasWestWall(x + 1, y);
                    wallRightIsOpen = (!wallRightIsHall && !wallRightIsRoom && (spotTakenGrid[x + 1][y] != takenByTypes.GATE));
                }

                if (x > 0) {
                    wallLeftIsHall = (spotTakenGrid[x - 1][y] == takenByTypes.HALLWAY);
                    wallLeftIsRoom = (spotTakenGrid[x - 1][y] == takenByTypes.ROOM);
                    wallLeftIsOpen = (!wallLeftIsHall && !wallLeftIsRoom && (spotTakenGrid[x - 1][y] != takenByTypes.GATE));
                }

                if ((x > 0) && (y < mapHeight - 1)) {
                    wallLeftIsHall1Down = (spotTakenGrid[x - 1][y + 1] == takenByTypes.HALLWAY);
                    wallLeftIsRoom1Down = (spotTakenGrid[x - 1][y + 1] == takenByTypes.ROOM);
                    wallLeftIsOpen1Down = (!wallLeftIsHall1Down && !wallLeftIsRoom1Down && (spotTakenGrid[x - 1][y + 1] != takenByTypes.GATE));
                }

                if ((x < mapWidth - 1) && (y > 0)) {
                    // Looks at the spot one to the right and one above. It pairs with the wall
                    // clearing at x + 1, y - 1 further down.
                    wallLeftIsHall2Left = (spotTakenGrid[x + 1][y - 1] == takenByTypes.HALLWAY);
                }

                // ************************************************************************************
                // *** DOORS ***
                // ************************************************************************************
                drawNorthWall = hasNorthWall(x, y);
                drawWestWall = hasWestWall(x, y);

                // With doors off, walls on a hall, room or gate spot are thinned at random.
                // MathUtils.random(100) returns 0 to 100 inclusive. If the spot faces a hall or
                // room both below and to the left, it loses both walls on rolls 0 to 9. Otherwise
                // a roll under 20 removes only the north wall, or the west wall when the north one
                // doesn't qualify.
                if (!world.doorsEnabled) {
                    // Doors disabled. Every now and then remove a wall next to a hall or room,
                    // so that not all walls appear.
                    if (!isSpotOpen) {
                        int bumpythingRandom = MathUtils.random(100);
                        if (drawNorthWall && drawWestWall && (wallBelowIsHall || wallBelowIsRoom) && (wallLeftIsHall || wallLeftIsRoom) && (bumpythingRandom < 10)) {
                            drawNorthWall = false;
                            drawWestWall = false;
                        } else if (drawNorthWall && (wallBelowIsHall || wallBelowIsRoom) && (bumpythingRandom < 20))  {
                            drawNorthWall = false;
                        } else if (drawWestWall && (wallLeftIsHall || wallLeftIsRoom) && (bumpythingRandom < 20)) {
                            drawWestWall = false;
                        }
                    }
                }

                // ************************************************************************************
                // *** CORNER WALL - NORTH AND WEST ***
                // ************************************************************************************
                if (drawNorthWall && drawWestWall) {
                    row += "+";
                    // On above-ground dungeons, turn an open spot along this corner into a
                    // solid cliff chunk, or clear it.
                    if (world.aboveGroundDungeons && isSpotOpen && getCellTileType(mapLayerSurface, x, y).startsWith("solid_cliff")) {
                        // An open cliff spot with non-open spots both to its right and above keeps
                        // a cliff chunk only when one of those neighbours carries the matching
                        // wall. Otherwise its surface tile is removed.
                        if ((!wallRightIsOpen) && (!wallAboveIsOpen)) {
                            if (wallRightIsNorth || wallAboveIsWest) {
                                randomChoiceInt = library.getRandomChoiceInt(solidCliffNorthWest);
                                setCellTile(mapLayerSurface, randomChoiceInt, x, y, false);
                                randomChoiceInt = library.getRandomChoiceInt(groundTileChoices);
                                // A choice of 0 leaves the ground tile as it is.
                                if (randomChoiceInt != 0)
                                    setCellTile(mapLayerGround, randomChoiceInt, x, y, false);
                                // -2 in roomNumberGrid marks a spot turned into a solid cliff
                                // chunk.
                                roomNumberGrid[x][y] = -2;
                            } else {
                                clearCellTile(mapLayerSurface, x, y);
                            }
                        } else {
                            randomChoiceInt = library.getRandomChoiceInt(solidCliffNorthWest);
                            setCellTile(mapLayerSurface, randomChoiceInt, x, y, false);
                            randomChoiceInt = library.getRandomChoiceInt(groundTileChoices);
                            if (randomChoiceInt != 0)
                                setCellTile(mapLayerGround, randomChoiceInt, x, y, false);
                            roomNumberGrid[x][y] = -2;
                        }
                    } else if (world.aboveGroundDungeons && isGroundGround) {
                        randomChoiceInt = library.getRandomChoiceInt(solidCliffNorthWest);
                        setCellTile(mapLayerSurface, randomChoiceInt, x, y, false);
                        randomChoiceInt = library.getRandomChoiceInt(groundTileChoices);
                        if (randomChoiceInt != 0)
                            setCellTile(mapLayerGround, randomChoiceInt, x, y, false);
                        roomNumberGrid[x][y] = -2;
                    }
                    // A corner spot always takes a corner wall tile and never gets decor.
                    tileId = library.getRandomChoiceInt(cornerWallChoices);
                    decorTileId = 0;
                } else if (drawNorthWall) {
                    row += "-";
                    // Maybe put decor on this wall.
                    int decorRandom = MathUtils.random(14);
                    // On above-ground dungeons, turn an open spot along this wall into a
                    // solid cliff chunk, or clear it.
                    if (world.aboveGroundDungeons && isSpotOpen && !wallAboveIsOpen && !wallAboveIsWest && getCellTileType(mapLayerSurface, x, y).startsWith("solid_cliff")) {
                        // An open cliff spot whose upper neighbour is not open and has no north
                        // wall of its own loses its surface tile.
                        clearCellTile(mapLayerSurface, x, y);
                        decorTileId = 0;
                    } else if (world.aboveGroundDungeons && isSpotOpen && wallAboveIsOpen && getCellTileType(mapLayerSurface, x, y).startsWith("solid_cliff") && getCellTileType(mapLayerSurface, x, y - 1).startsWith("solid_cliff")) {
                        clearCellTile(mapLayerSurface, x, y);
                        randomChoiceInt = library.getRandomChoiceInt(solidCliffNorth);
                        setCellTile(mapLayerSurface, randomChoiceInt, x, y, false);
                        randomChoiceInt = library.getRandomChoiceInt(groundTileChoices);
                        if (randomChoiceInt != 0)
                            setCellTile(mapLayerGround, randomChoiceInt, x, y, false);
                        roomNumberGrid[x][y] = -2;
                        decorTileId = 0;
                    } else if (world.aboveGroundDungeons && isGroundGround) {
                        randomChoiceInt = library.getRandomChoiceInt(solidCliffNorth);
                        setCellTile(mapLayerSurface, randomChoiceInt, x, y, false);
                        randomChoiceInt = library.getRandomChoiceInt(groundTileChoices);
                        if (randomChoiceInt != 0)
                            setCellTile(mapLayerGround, randomChoiceInt, x, y, false);
                        roomNumberGrid[x][y] = -2;
                        decorTileId = 0;
                    } else if (decorRandom == 0 && (chanceOf15 <= 0) && (spotTakenGrid[x][y] == takenByTypes.HALLWAY)) {
                        // After decor is placed, the countdown is set to MathUtils.random(8) + 4,
                        // which is 4 to 12. The next 4 to 12 spots scanned get no decor.
                        decorTileId = library.getRandomChoiceInt(decorChoices);
                        String tileIdStr = decorTileId + "";
                        // North wall decor is drawn with the floor flag set and west wall decor
                        // without it. The flag outlives the spot, but it is only read when
                        // decorTileId is non-zero, and each branch that sets decorTileId also sets
                        // the flag.
                        isFloorTile = true;
                        // Something just got put, so don't put more on walls near here.
                        chanceOf15 = MathUtils.random(8) + 4;
                        if (armorChoices.contains(tileIdStr)) {
                            randomChoiceInt = library.getRandomChoiceInt(alcoveNorthChoices);
                        }
                    } else {
                        decorTileId = 0;
                    }
                    // Pick a north wall tile for this spot.
                    tileId = library.getRandomChoiceInt(northWallChoices);

                } else {
                    // Mirrors the north wall branch, using the right neighbour in place of the one
                    // above and west wall tiles in place of north ones.
                    if (drawWestWall) {
                        row += "|";
                        // Maybe put decor on this wall.
                        int decorRandom = MathUtils.random(14);
                        // On above-ground dungeons, turn an open spot along this wall into a
                        // solid cliff chunk, or clear it.
                        if (world.aboveGroundDungeons && isSpotOpen && !wallRightIsOpen && !wallRightIsNorth && getCellTileType(mapLayerSurface, x, y).startsWith("solid_cliff")) {
                            clearCellTile(mapLayerSurface, x, y);
                            decorTileId = 0;
                        } else if (world.aboveGroundDungeons && isSpotOpen && wallRightIsOpen && getCellTileType(mapLayerSurface, x, y).startsWith("solid_cliff") && getCellTileType(mapLayerSurface, x + 1, y).startsWith("solid_cliff")) {
                            clearCellTile(mapLayerSurface, x, y);
                            randomChoiceInt = library.getRandomChoiceInt(solidCliffWest);
                            setCellTile(mapLayerSurface, randomChoiceInt, x, y, false);
                            randomChoiceInt = library.getRandomChoiceInt(groundTileChoices);
                            if (randomChoiceInt != 0)
                                setCellTile(mapLayerGround, randomChoiceInt, x, y, false);
                            roomNumberGrid[x][y] = -2;
                            decorTileId = 0;
                        } else if (world.aboveGroundDungeons && isGroundGround) {
                            randomChoiceInt = library.getRandomChoiceInt(solidCliffWest);
                            setCellTile(mapLayerSurface, randomChoiceInt, x, y, false);
                            randomChoiceInt = library.getRandomChoiceInt(groundTileChoices);
                            if (randomChoiceInt != 0)
                                setCellTile(mapLayerGround, randomChoiceInt, x, y, false);
                            roomNumberGrid[x][y] = -2;
                            decorTileId = 0;
                        } else if (decorRandom == 0 && (chanceOf15 <= 0) && (spotTakenGrid[x][y] == takenByTypes.HALLWAY)) {
                            decorTileId = library.getRandomChoiceInt(decorChoices);
                            String tileIdStr = decorTileId + "";
                            isFloorTile = false;
                            chanceOf15 = MathUtils.random(8) + 4;
                            if (armorChoices.contains(tileIdStr)) {
                                randomChoiceInt = library.getRandomChoiceInt(alcoveWestChoices);
                            }
                        } else {
                            decorTileId = 0;
                        }
                        // Pick a west wall tile for this spot.
                        tileId = library.getRandomChoiceInt(westWallChoices);
                    } else {
                        // Neither north nor west wall in this spot.
                        tileId = 0;
                        decorTileId = 0;
                        // Spots with neither wall still go into the log: room spots by room
                        // letter, hallway spots as a blank and anything else as X.
                        if (spotTakenGrid[x][y] == takenByTypes.ROOM) {
                            if (!world.doorsEnabled) {
                                // Doors disabled, so clear the walls between this room and any neighbouring halls.
                                if (wallBelowIsHall || wallLeftIsHall || wallLeftIsHall1Down) {
                                    // With doors off, a room spot beside a hall has its wall tiles
                                    // cleared. Depending on where the hall lies, this clears the
                                    // room spot itself and the spots above, to the right and
                                    // up-right.
                                    clearCellTile(mapLayerWalls, x, y);
                                }
                                if (wallAboveIsHall) {
                                    clearCellTile(mapLayerWalls, x, y-1);
                                }
                                if (wallRightIsHall) {
                                    clearCellTile(mapLayerWalls, x+1, y);
                                }
                                if (wallLeftIsHall2Left) {
                                    clearCellTile(mapLayerWalls, x+1, y-1);
                                }
                            }
                            // Mark the room tile with its letter in the text version of the map (for debugging).
                            if (roomNumberGrid[x][y] < 0) {
                                // A negative room number, or the room's own roomX/roomY spot,
                                // prints as 0. Any other room spot prints as the capital letter 65
                                // + room number, so room 0 is A and room 2 is C.
                                row += "0";
                            } else if ((x == roomX[roomNumberGrid[x][y]]) && (y == roomY[roomNumberGrid[x][y]]))
                                row += "0";
                            else row += (char) (roomNumberGrid[x][y] + 65);
                        } else if (spotTakenGrid[x][y] == takenByTypes.HALLWAY) {
                            row += " ";
                        } else if (spotTakenGrid[x][y] == takenByTypes.ROOM) {
                            row += "O";
                        } else {
                            row += "X";
                        }
                    }
                }
                // A tile id of 0 draws nothing and leaves the existing tile in place.
                if (tileId != 0) {
                    setCellTile(mapLayerWalls, tileId, x, y, false);
                }
                if (decorTileId != 0) {
                    setCellTile(mapLayerSurface, decorTileId, x, y, isFloorTile);
                }
                // *** CORNERS ***
                // Draw corner pieces where walls meet.


                drawCorner = false;
                // Read before any corner is drawn; it is used only for the above-ground corner
                // case further down.
                String tileValue = getCellTileType(mapLayerGround, x - 1, y + 1);
                // Outer corner: an open spot with no walls of its own, whose below-left diagonal
                // is hall or room while the spots below and to the left are open.
                if (isSpotOpen && !drawNorthWall && !drawWestWall && (wallLeftIsHall1Down || wallLeftIsRoom1Down) && wallBelowIsOpen && wallLeftIsOpen) {
                    tileId = library.getRandomChoiceInt(cornerChoices);
                    if (tileId != 0)
                        setCellTile(mapLayerWalls, tileId, x, y, false);
                    // Lots of space:
                    //   A
                    //   o
                    drawCorner = true;
                }
                // Inner corner: a spot that is not open, with hall or room below and to the left
                // and an open below-left diagonal.
                if (!isSpotOpen && wallLeftIsOpen1Down && !drawNorthWall && !drawWestWall && (wallBelowIsHall || wallBelowIsRoom) && (wallLeftIsHall || wallLeftIsRoom)) {
                    tileId = library.getRandomChoiceInt(cornerChoices);
                    if (tileId != 0)
                        setCellTile(mapLayerWalls, tileId, x, y, false);
                    // Tight space (2)
                    //   A
                    //   X
                    //   o
                    drawCorner = true;

                }
                // Closed corner: this spot and the spots below, left and below-left are all not
                // open, the spot below has a west wall and the spot to the left has a north wall.
                // The x and y guards keep x - 1 and y + 1 inside the map for those two lookups.
                if (x > 0 && y < mapHeight - 1 && !isSpotOpen && !wallLeftIsOpen1Down && !drawNorthWall && !drawWestWall && !wallBelowIsOpen && !wallLeftIsOpen && hasWestWall(x, y + 1) && hasNorthWall(x - 1, y)) {
                    tileId = library.getRandomChoiceInt(cornerChoices);
                    if (tileId != 0)
                        setCellTile(mapLayerWalls, tileId, x, y, false);
                    // Tight space (1)
                    //   A
                    //   >o
                    drawCorner = true;
                }

                // On above-ground maps a corner normally shows as plain ground. The surface is
                // cleared and the corner wall tile just placed is removed again. The exception is
                // an open spot whose below-left ground is "tiles" while its own ground is not; it
                // gets a solid cliff corner on the surface and keeps the wall tile.
                if (drawCorner && world.aboveGroundDungeons) {
                    // Don't draw a wall - just draw ground.
                    clearCellTile(mapLayerSurface, x, y);
                    if (isSpotOpen && tileValue.equals("tiles") && !getCellTileType(mapLayerGround, x, y).startsWith("tiles")) {
                        tileId = library.getRandomChoiceInt(solidCliff);
                        setCellTile(mapLayerSurface, tileId, x, y, false);
                    } else {
                        clearCellTile(mapLayerWalls, x, y);
                    }
                }
            }

            Log.i("RandomMapGenerator", row);
        }
    }

    /**
     * Cuts doorways into the walls of every room, or only into room justThisRoom when that is not
     * -1. Returns a count built from what the wall helpers report. Returns 0 without changing
     * anything when doors are disabled.
     */
    public int doDoorways(int justThisRoom) {
        int startRoom = 0;
        int endRoom = numRooms;

        if (!world.doorsEnabled) return 0;

        Log.i("RandomMapGenerator", "doDoorways(room #" + justThisRoom + ")", true);
        if (justThisRoom != -1) {
            startRoom = justThisRoom;
            endRoom = justThisRoom + 1;
        }
        int room;
        int doorPercent;
        int right;
        int bottom;
        int top;
        int left;
        int doorCount;
        int tries;
        int newDoors = 0;
        int totalDoors;

        for (room = startRoom; room < endRoom; room++) {
            // For secret rooms, most walls are skipped once a doorway has been made.
            boolean isSecretRoom = false;
            // For a secret room, the later sides in a try are skipped once any door has been
            // counted for it, except for room 0. In the second side order the top side is tried
            // regardless.
            if (roomType[room] == Library.roomTypes.SECRET_ROOM) {
                isSecretRoom = true;
            }
            // The door chance passed to the wall helpers is 25, or 100 for room 0 and for the rear
            // entrance room.
            doorPercent = 25;
            if (room == 0) {
                doorPercent = 100;
            }
            // The room the rear entrance of the level leads into.
            if (room == rearEntranceRoomNum) {
                doorPercent = 100;
            }
            totalDoors = 0;
            doorCount = countRoomDoors(room); // Count the doors first, so we can tell when new ones were added.
            tries = 0;
            while (tries < 50 && (doorCount == countRoomDoors(room))) {
                tries++;
                left = getRoomLeft(room);
                right = getRoomRight(room);
                bottom = getRoomBottom(room);
                top = getRoomTop(room);
                // tries is counted before this check, so a room off the grid still ends after 50
                // empty tries.
                if (left == -1)
                    continue; // The room is not part of the grid of dungeon rooms for this level.
                // Picks one of two side orders: top, bottom, left, right; or right, left, bottom,
                // top. random(100) < 50 takes 50 of its 101 values.
                if (MathUtils.random(100) < 50) {
                    // Add doors to the top of this room.
                    totalDoors += doDoorwaysForNorthWalls(left, right, top, top, doorPercent, isSecretRoom);
                    // Add doors to the bottom of this room.
                    if (!isSecretRoom || (totalDoors == 0) || (room==0)) {
                        // right and bottom are changed in place, so every later side in this try
                        // sees the shifted values. The bottom side uses row bottom - 1 and stops
                        // one column short on the right, and it is skipped when that row would be
                        // negative. The left and right sides that follow then start from the
                        // lowered bottom.
                        right--;
                        bottom--;
                        if (bottom >= 0) {
                            totalDoors += doDoorwaysForNorthWalls(left, right, bottom, bottom, doorPercent, isSecretRoom);
                        }
                    }
                    // Add doors to the left of this room.
                    if (!isSecretRoom || (totalDoors == 0) || (room==0))
                        totalDoors += doDoorwaysForWestWalls(left, left, bottom, top, doorPercent, isSecretRoom);
                    // Add doors to the right of this room.
                    if (!isSecretRoom || (totalDoors == 0) || (room==0)) {
                        // The right side uses the column after right and is skipped when that
                        // column is past the map edge.
                        if (right + 1 <= (mapWidth - 1)) {
                            totalDoors += doDoorwaysForWestWalls(right + 1, right + 1, bottom, top, doorPercent, isSecretRoom);
                        }
                    }
                } else {

                    // Add doors to the right of this room.
                    if (!isSecretRoom || (totalDoors == 0) || (room==0)) {
                        // right goes up for the right side and comes back down for the bottom
                        // side. The top side at the end therefore spans to the original right when
                        // both or neither of those sides ran, and one column further when only the
                        // right side ran.
                        right++;
                        if (right <= (mapWidth - 1)) {
                            totalDoors += doDoorwaysForWestWalls(right, right, bottom, top, doorPercent, isSecretRoom);
                        }
                    }
                    // Add doors to the left of this room.
                    if (!isSecretRoom || (totalDoors == 0) || (room==0))
                        totalDoors += doDoorwaysForWestWalls(left, left, bottom, top, doorPercent, isSecretRoom);
                    // Add doors to the bottom of this room.
                    if (!isSecretRoom || (totalDoors == 0) || (room==0)) {
                        right--;
                        bottom--;
                        if (bottom >= 0) {
                            totalDoors += doDoorwaysForNorthWalls(left, right, bottom, bottom, doorPercent, isSecretRoom);
                        }
                    }
                    // Add doors to the top of this room.
                    totalDoors += doDoorwaysForNorthWalls(left, right, top, top, doorPercent, isSecretRoom);
                }
                doorCount += totalDoors;
                newDoors += totalDoors;
            }
        }

        return newDoors;
    }
}
