package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Places torches and candlestands along the walls of a generated map, using the room, taken-spot
 * and checked-marker grids held in the fields below.
 */
public class RandomMapGenerator {

    private Library library;

    public int mapWidth, mapHeight;

    private TiledMapTileLayer mapLayerSurface;

    private int numRooms;

    private World world;

    private int[] lightSource;

    private Library.roomTypes[] roomType;

    private int roomNumberGrid[][];

    /**
     * A candidate spot inside a room; x and y stay -1 when no spot was found, which callers test
     * before using it.
     */
    public class roomSpot {
        int x = -1;
        int y = -1;
        Boolean flipX = false;

        public roomSpot() {
        }

        public roomSpot(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public roomSpot(int x, int y, Boolean flipX) {
            this.x = x;
            this.y = y;
            this.flipX = flipX;
        }
    }

    /**
     * Picks the lighting tile choices for a wall of a room: a candlestand set chosen by
     * lightSource, otherwise a torch. Returns "" for a negative room number or when the room has
     * no free spot in that direction.
     */
    public String getLightingTile(int roomNumber, String direction) {
        if (roomNumber < 0) {
            return "";
        }

        String torchN = library.getMapTileIdChoices("object_tiles", "", "torch", "n", "", "", false);
        String torchW = library.getMapTileIdChoices("object_tiles", "", "torch", "w", "", "", false);
        String torchS = library.getMapTileIdChoices("object_tiles", "", "torch", "s", "", "", false);
        String candle1W = library.getMapTileIdChoices("", "", "candlestand", "w", "", "", "candlestand1", false);
        String candle2W = library.getMapTileIdChoices("", "", "candlestand", "w", "", "", "candlestand2", false);
        String candle3W = library.getMapTileIdChoices("", "", "candlestand", "w", "", "", "candlestand3", false);
        String candle4W = library.getMapTileIdChoices("", "", "candlestand", "w", "", "", "candlestand4", false);
        String candle1N = library.getMapTileIdChoices("", "", "candlestand", "n", "", "", "candlestand1", false);
        String candle2N = library.getMapTileIdChoices("", "", "candlestand", "n", "", "", "candlestand2", false);
        String candle3N = library.getMapTileIdChoices("", "", "candlestand", "n", "", "", "candlestand3", false);
        String candle4N = library.getMapTileIdChoices("", "", "candlestand", "n", "", "", "candlestand4", false);

        // The spot is only used to check that the room has room for a light in this direction; its
        // coordinates are not used further here.
        roomSpot spot = getRandomSpotInRoom(roomNumber, direction);
        // MathUtils.random(100) returns 0 to 100 inclusive, so the ">= 50" fallbacks below pick
        // the north tile for 51 of the 101 values.
        int randNum = MathUtils.random(100);
        if (spot.x != -1 && spot.y != -1) {
            if (lightSource[roomNumber] == 1) {
                // "w" and "n" return at once; the random pick below is reached only for any other
                // direction.
                if (direction.equals("w")) {
                    return candle1W;
                } else if (direction.equals("n")) {
                    return candle1N;
                }
                if (randNum >= 50) {
                    return candle1N;
                }
                return candle1W;
            } else if (lightSource[roomNumber] == 2) {
                if (direction.equals("w")) {
                    return candle2W;
                } else if (direction.equals("n")) {
                    return candle2N;
                }
                if (randNum >= 50) {
                    return candle2N;
                }
                return candle2W;
            } else if (lightSource[roomNumber] == 3) {
                if (direction.equals("w")) {
                    return candle3W;
                } else if (direction.equals("n")) {
                    return candle3N;
                }
                if (randNum >= 50) {
                    return candle3N;
                }
                return candle3W;
            } else if (lightSource[roomNumber] == 4) {
                if (direction.equals("w")) {
                    return candle4W;
                } else if (direction.equals("n")) {
                    return candle4N;
                }
                if (randNum >= 50) {
                    return candle4N;
                }
                return candle4W;
            } else {
                if (direction.equals("w")) {
                    return torchW;
                } else if (direction.equals("n")) {
                    return torchN;
                }
                return torchS;
            }
        } else {
            return "";
        }
    }

    /**
     * Records what occupies each map cell; in the shown code only HALLWAY and ROOM cells get
     * torches.
     */
    private takenByTypes[][] spotTakenGrid;
    public enum takenByTypes {
        NONE,
        BLOCKED,
        GATE,
        HALLWAY,
        ROOM;
    }

    /**
     * Per-cell markers for the north-wall and west-wall scans: 0 means still to check, 1 means
     * handled or excluded. Both are reset to 0 before the visible passes and again before the
     * hidden passes.
     */
    private int[][] checkedDoorwayN, checkedDoorwayW;

    /**
     * Runs four passes: visible torches on north walls, then on west walls, then hidden torches on
     * the far side of north walls and west walls. Each pass finds runs of wall and puts up to
     * three lights along a run. Does nothing when halls are disabled.
     */
    public void doTorches() {
        if (!world.hallsEnabled) {
            return;
        }
        Log.i("RandomMapGenerator", "doTorches()", true);

        int randNum = 0;
        // Hidden torches use the south-facing torch choices from both tile sets joined into one
        // choice string.
        String torchHiddenN = joinString(library.getMapTileIdChoices("object_tiles", "", "torch", "s", "", "", false),
                library.getMapTileIdChoices("object_tiles1", "", "torch", "s", "", "", false));
        Log.i("RandomMapGenerator", "torchHidden=" + torchHiddenN);

        for (int loopy = 0; loopy < mapHeight; loopy++) {
            for (int loopx = 0; loopx < mapWidth; loopx++) {
                // Clears the markers and pre-marks cells of secret rooms so no visible torch is
                // placed in them. Cells whose room number is not between 1 and numRooms - 1 skip
                // the check and stay unmarked.
                checkedDoorwayN[loopx][loopy] = 0;
                checkedDoorwayW[loopx][loopy] = 0;

                int roomNumber = roomNumberGrid[loopx][loopy];
                if (roomNumber <= 0 || roomNumber >= numRooms) continue;


                if (roomType[roomNumber] == Library.roomTypes.SECRET_ROOM){
                    checkedDoorwayN[loopx][loopy] = 1;
                    checkedDoorwayW[loopx][loopy] = 1;
                } else {
                    if (world.aboveGroundDungeons && (roomNumberGrid[loopx][loopy] == 0)) {
                        checkedDoorwayN[loopx][loopy] = 1;
                        checkedDoorwayW[loopx][loopy] = 1;
                    }
                }
            }

        }

        /* Spots marked 1 are skipped; once a run of wall has been handled every spot in it is marked 1. */

        for (int scany = 0; scany <= mapHeight - 1; scany++) {

            for (int scanx = 0; scanx <= mapWidth - 1; scanx++) {
                //See if the current square has a torch slot and corresponds to those selections
                if (hasNorthWall(scanx, scany) && checkedDoorwayN[scanx][scany] == 0 &&
                        (spotTakenGrid[scanx][scany] == takenByTypes.HALLWAY || spotTakenGrid[scanx][scany] == takenByTypes.ROOM)) {

                    // The run takes the type of its first cell; the run ends at the first cell
                    // without a north wall or with a different type.
                    takenByTypes runType = spotTakenGrid[scanx][scany];
                    // 0 to 100 inclusive, so "< 50" below gives a light for 50 of the 101 values.
                    randNum = MathUtils.random(100);

                    //Count length of run
                    int runEndX = scanx;
                    Boolean runEnded = false;
                    // If the run reaches the right map edge without breaking, runEndX stays at
                    // mapWidth - 1.
                    while (runEndX < mapWidth-1 && !runEnded) {
                        runEndX++;
                        if (hasNorthWall(runEndX, scany) && spotTakenGrid[runEndX][scany] == runType) {

                        } else {
                            runEnded = true;
                            runEndX--;
                        }
                    }

                    // Lights are placed at fractions of the run: 15 or more cells get three lights
                    // (runLen 20 gives offsets 5, 10, 15). 10 to 14 cells get two (runLen 12 gives
                    // 3 and 7). Shorter runs get one in the middle (runLen 5 gives 2, runLen 1
                    // gives 0).
                    int runLen = runEndX - scanx + 1;
                    int offset1 = -1, offset2 = -1, offset3 = -1;

                    if (runLen >= 15) {
                        offset1 = (int) ((float) runLen * .25f);
                        offset2 = (int) ((float) runLen * .5f);
                        offset3 = (int) ((float) runLen * .75f);
                    } else if (runLen >= 10) {
                        offset1 = (int) ((float) runLen * .33f);
                        offset2 = (int) ((float) runLen * .66f);
                    } else {
                        offset1 = (int) ((float) runLen * .5f);
                    }
                    if (randNum < 50) { // 50% chance of torch

                        // If the preferred cell cannot hold a torch, one cell to the left is
                        // tried, then one to the right. An offset already at 0 cannot move left,
                        // so that light is dropped.
                        if (offset1 != -1 && !canPlaceTorch(scanx + offset1, scany, GridSelectionStack.direction.NORTH)) {
                            if (offset1 > 0) {
                                offset1 = offset1 - 1;
                                if (!canPlaceTorch(scanx + offset1, scany, GridSelectionStack.direction.NORTH)) {
                                    offset1 = offset1 + 2;
                                    if (!canPlaceTorch(scanx + offset1, scany, GridSelectionStack.direction.NORTH)) {
                                        offset1 = -1;
                                    }
                                }
                            } else {
                                offset1 = -1;
                            }
                        }
                        if (offset2 != -1 && !canPlaceTorch(scanx + offset2, scany, GridSelectionStack.direction.NORTH)) {
                            if (offset2 > 0) {
                                offset2 = offset2 - 1;
                                if (!canPlaceTorch(scanx + offset2, scany, GridSelectionStack.direction.NORTH)) {
                                    offset2 = offset2 + 2;
                                    if (!canPlaceTorch(scanx + offset2, scany, GridSelectionStack.direction.NORTH)) {
                                        offset2 = -1;
                                    }
                                }
                            } else {
                                offset2 = -1;
                            }
                        }
                        if (offset3 != -1 && !canPlaceTorch(scanx + offset3, scany, GridSelectionStack.direction.NORTH)) {
                            if (offset3 > 0) {
                                offset3 = offset3 - 1;
                                if (!canPlaceTorch(scanx + offset3, scany, GridSelectionStack.direction.NORTH)) {
                                    offset3 = offset3 + 2;
                                    if (!canPlaceTorch(scanx + offset3, scany, GridSelectionStack.direction.NORTH)) {
                                        offset3 = -1;
                                    }
                                }
                            } else {
                                offset3 = -1;
                            }
                        }

                        if (offset1 != -1) {
                            // A tile number of 0 from the choice string places nothing.
                            int tileNo = library.getRandomChoiceInt(getLightingTile(scanx+offset1, scany, "n"));
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx + offset1, scany, false);
                            }
                        }
                        if (offset2 != -1) {
                            int tileNo = library.getRandomChoiceInt(getLightingTile(scanx+offset2, scany, "n"));
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx + offset2, scany, false);
                            }
                        }
                        if (offset3 != -1) {
                            int tileNo = library.getRandomChoiceInt(getLightingTile(scanx+offset3, scany, "n"));
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx + offset3, scany, false);
                            }
                        }
                    }
                    // The whole run is marked handled whether or not a light was placed, so later
                    // cells of the same run do not start a new run.
                    for (int fillx = scanx; fillx <= runEndX; fillx++) {
                        checkedDoorwayN[fillx][scany] = 1;
                    }

                } else {
                    //No torch slot so mark it as checked
                    checkedDoorwayN[scanx][scany] = 1;
                }
            }
        }
        // Same as the north pass, but scanning down each column along west walls.
        for (int scanx = 0; scanx < mapWidth; scanx++) {
            for (int scany = 0; scany < mapHeight - 1; scany++) {
                //See if the current square has a torch slot and corresponds to those selections
                if (hasWestWall(scanx, scany) && checkedDoorwayW[scanx][scany] == 0 &&
                        (spotTakenGrid[scanx][scany] == takenByTypes.HALLWAY
                                || spotTakenGrid[scanx][scany] == takenByTypes.ROOM)) {

                    takenByTypes runType = spotTakenGrid[scanx][scany];
                    randNum = MathUtils.random(100);

                    //Count length of run
                    int runEndY = scany;
                    Boolean runEnded = false;
                    // If the run reaches the bottom map row without breaking, runEndY stays at
                    // mapHeight - 1.
                    while (runEndY < mapHeight-1 && !runEnded) {
                        runEndY++;
                        if (hasWestWall(scanx, runEndY) && spotTakenGrid[scanx][runEndY] == runType) {

                        } else {
                            runEnded = true;
                            runEndY--;
                        }
                    }

                    // Same split as the north pass: runLen 16 gives offsets 4, 8, 12.
                    int runLen = runEndY - scany + 1;
                    int offset1 = -1, offset2 = -1, offset3 = -1;

                    if (runLen >= 15) {
                        offset3 = (int) ((float) runLen * .75f);
                        offset2 = (int) ((float) runLen * .5f);
                        offset1 = (int) ((float) runLen *  .25f);
                    } else if (runLen >= 10) {
                        offset2 = (int) ((float) runLen * .66f);
                        offset1 = (int) ((float) runLen * .33f);
                    } else {
                        offset1 = (int) ((float) runLen * .5f);
                    }
                    if (randNum < 50) { // 50% chance of torch

                        if (offset1 != -1 && !canPlaceTorch(scanx, scany + offset1, GridSelectionStack.direction.WEST)) {
                            if (offset1 > 0) {
                                offset1 = offset1 - 1;
                                if (!canPlaceTorch(scanx, scany + offset1, GridSelectionStack.direction.WEST)) {
                                    offset1 = offset1 + 2;
                                    if (!canPlaceTorch(scanx, scany + offset1, GridSelectionStack.direction.WEST)) {
                                        offset1 = -1;
                                    }
                                }
                            } else {
                                offset1 = -1;
                            }
                        }
                        if (offset2 != -1 && !canPlaceTorch(scanx, scany + offset2, GridSelectionStack.direction.WEST)) {
                            if (offset2 > 0) {
                                offset2 = offset2 - 1;
                                if (!canPlaceTorch(scanx, scany + offset2, GridSelectionStack.direction.WEST)) {
                                    offset2 = offset2 + 2;
                                    if (!canPlaceTorch(scanx, scany + offset2, GridSelectionStack.direction.WEST)) {
                                        offset2 = -1;
                                    }
                                }
                            } else {
                                offset2 = -1;
                            }
                        }
                        if (offset3 != -1 && !canPlaceTorch(scanx, scany + offset3, GridSelectionStack.direction.WEST)) {
                            if (offset3 > 0) {
                                offset3 = offset3 - 1;
                                if (!canPlaceTorch(scanx, scany + offset3, GridSelectionStack.direction.WEST)) {
                                    offset3 = offset3 + 2;
                                    if (!canPlaceTorch(scanx, scany + offset3, GridSelectionStack.direction.WEST)) {
                                        offset3 = -1;
                                    }
                                }
                            } else {
                                offset3 = -1;
                            }
                        }

                        if (offset1 != -1) {
                            int tileNo = library.getRandomChoiceInt(getLightingTile(scanx, scany + offset1, "w"));
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx, scany + offset1, false);
                            }
                        }
                        if (offset2 != -1) {
                            int tileNo = library.getRandomChoiceInt(getLightingTile(scanx, scany + offset2, "w"));
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx, scany + offset2, false);
                            }
                        }
                        if (offset3 != -1) {
                            int tileNo = library.getRandomChoiceInt(getLightingTile(scanx, scany + offset3, "w"));
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx, scany + offset3, false);
                            }
                        }
                        for (int filly = scany; filly <= runEndY; filly++) {
                            checkedDoorwayW[scanx][filly] = 1;
                        }

                    }
                } else {
                    //No torch slot so mark it as checked
                    checkedDoorwayW[scanx][scany] = 1;
                }
            }
        }

        // Resets the markers for the hidden passes. It pre-marks a cell when the cell one left and
        // one down is a secret room. Cells in the left column or the last row keep tt at -2 and
        // are never pre-marked.
        for (int loopy = 0; loopy < mapHeight; loopy++) {
            for (int loopx = 0; loopx < mapWidth; loopx++) {
                checkedDoorwayN[loopx][loopy] = 0;
                checkedDoorwayW[loopx][loopy] = 0;

                int tt = -2;
                if (loopy < mapHeight-1 && loopx > 0) {

                    tt = roomNumberGrid[loopx-1][loopy+1];
                }
                if (tt > 0 && tt < numRooms){
                    if (roomType[tt] == Library.roomTypes.SECRET_ROOM) {
                        checkedDoorwayN[loopx][loopy] = 1;
                        checkedDoorwayW[loopx][loopy] = 1;
                    }
                }
            }

        }

        /* Hidden torches on the other side of the walls; handled runs are marked 1 so they are skipped. */

        for (int scany = 0; scany < mapHeight-2; scany++) {

            for (int scanx = 0; scanx < mapWidth; scanx++) {
                //See if the current square has a torch slot and corresponds to those selections
                if (hasNorthWall(scanx, scany) && checkedDoorwayN[scanx][scany] == 0 &&
                    (spotTakenGrid[scanx][scany+1] == takenByTypes.HALLWAY || spotTakenGrid[scanx][scany+1] == takenByTypes.ROOM)) {

                    takenByTypes runType = spotTakenGrid[scanx][scany+1];
                    randNum = MathUtils.random(100);

                    //Count length of run
                    int runEndX = scanx;
                    Boolean runEnded = false;
                    while (runEndX < mapWidth-1 && !runEnded) {
                        runEndX++;
                        // The run continues while the wall is present and the cell below keeps the
                        // first cell's type.
                        if (hasNorthWall(runEndX, scany) && spotTakenGrid[runEndX][scany+1] == runType) {

                        } else {
                            runEnded = true;
                            runEndX--;
                        }
                    }

                    int runLen = runEndX - scanx + 1;
                    int offset1 = -1, offset2 = -1, offset3 = -1;

                    if (runLen >= 15) {
                        offset3 = (int) ((float) runLen * .75f);
                        offset2 = (int) ((float) runLen * .5f);
                        offset1 = (int) ((float) runLen * .25f);
                    } else if (runLen >= 10) {
                        offset2 = (int) ((float) runLen * .66f);
                        offset1 = (int) ((float) runLen * .33f);
                    } else {
                        offset1 = (int) ((float) runLen * .5f);
                    }
                    if (randNum < 50) { // 50% chance of torch

                        if (offset1 != -1 && !canPlaceTorch(scanx + offset1, scany, GridSelectionStack.direction.SOUTH)) {
                            if (offset1 > 0) {
                                offset1 = offset1 - 1;
                                if (!canPlaceTorch(scanx + offset1, scany, GridSelectionStack.direction.SOUTH)) {
                                    offset1 = offset1 + 2;
                                    if (!canPlaceTorch(scanx + offset1, scany, GridSelectionStack.direction.SOUTH)) {
                                        offset1 = -1;
                                    }
                                }
                            } else {
                                offset1 = -1;
                            }
                        }
                        if (offset2 != -1 && !canPlaceTorch(scanx + offset2, scany, GridSelectionStack.direction.SOUTH)) {
                            if (offset2 > 0) {
                                offset2 = offset2 - 1;
                                if (!canPlaceTorch(scanx + offset2, scany, GridSelectionStack.direction.SOUTH)) {
                                    offset2 = offset2 + 2;
                                    if (!canPlaceTorch(scanx + offset2, scany, GridSelectionStack.direction.SOUTH)) {
                                        offset2 = -1;
                                    }
                                }
                            } else {
                                offset2 = -1;
                            }
                        }
                        if (offset3 != -1 && !canPlaceTorch(scanx + offset3, scany, GridSelectionStack.direction.SOUTH)) {
                            if (offset3 > 0) {
                                offset3 = offset3 - 1;
                                if (!canPlaceTorch(scanx + offset3, scany, GridSelectionStack.direction.SOUTH)) {
                                    offset3 = offset3 + 2;
                                    if (!canPlaceTorch(scanx + offset3, scany, GridSelectionStack.direction.SOUTH)) {
                                        offset3 = -1;
                                    }
                                }
                            } else {
                                offset3 = -1;
                            }
                        }

                        if (offset1 != -1) {
                            // Each light draws its own random pick from the joined hidden-torch
                            // choices.
                            int tileNo = library.getRandomChoiceInt(torchHiddenN);
                            if (tileNo != 0) {
                                // Placed one row below the wall, facing south.
                                setCellTile(mapLayerSurface, tileNo, scanx + offset1, scany + 1, false);
                            }
                        }
                        if (offset2 != -1) {
                            int tileNo = library.getRandomChoiceInt(torchHiddenN);
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx + offset2, scany + 1, false);
                            }
                        }
                        if (offset3 != -1) {
                            int tileNo = library.getRandomChoiceInt(torchHiddenN);
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx + offset3, scany + 1, false);
                            }
                        }

                    }
                    for (int fillx = scanx; fillx <= runEndX; fillx++) {
                        checkedDoorwayN[fillx][scany] = 1;
                    }

                } else {
                    //No torch slot so mark it as checked
                    checkedDoorwayN[scanx][scany] = 1;
                }
            }
        }

        // Hidden west-wall pass: the run is judged by the cell to the left of the wall (scanx -
        // 1), and the torch goes there. Starting at 1 keeps scanx - 1 inside the grid.
        for (int scanx = 1; scanx < mapWidth; scanx++) {
            for (int scany = 0; scany < mapHeight - 1; scany++) {
                //See if the current square has a torch slot and corresponds to those selections
                if (hasWestWall(scanx, scany) && checkedDoorwayW[scanx][scany] == 0 &&
                    (spotTakenGrid[scanx-1][scany] == takenByTypes.HALLWAY
                        || spotTakenGrid[scanx-1][scany] == takenByTypes.ROOM)) {

                    takenByTypes runType = spotTakenGrid[scanx-1][scany];
                    randNum = MathUtils.random(100);

                    //Count length of run
                    int runEndY = scany;
                    Boolean runEnded = false;
                    while (runEndY < mapHeight-1 && !runEnded) {
                        runEndY++;
                        if (hasWestWall(scanx, runEndY) && spotTakenGrid[scanx-1][runEndY] == runType) {

                        } else {
                            runEnded = true;
                            runEndY--;
                        }
                    }

                    int runLen = runEndY - scany + 1;
                    int offset1 = -1, offset2 = -1, offset3 = -1;

                    if (runLen >= 15) {
                        offset3 = (int) ((float) runLen * .75f);
                        offset2 = (int) ((float) runLen * .5f);
                        offset1 = (int) ((float) runLen * .25f);
                    } else if (runLen >= 10) {
                        offset2 = (int) ((float) runLen * .66f);
                        offset1 = (int) ((float) runLen * .33f);
                    } else {
                        offset1 = (int) ((float) runLen * .5f);
                    }
                    if (randNum < 50) { // 50% chance of torch

                        // In this pass a spot is rejected only when it is a doorway; the other
                        // passes ask canPlaceTorch. The same left-then-right step is used: one
                        // cell up, then one cell down.
                        if (offset1 != -1 && isDoorway(scanx, scany + offset1)) {
                            if (offset1 > 0) {
                                offset1 = offset1 - 1;
                                if (isDoorway(scanx, scany + offset1)) {
                                    offset1 = offset1 + 2;
                                    if (isDoorway(scanx, scany + offset1)) {
                                        offset1 = -1;
                                    }
                                }
                            } else {
                                offset1 = -1;
                            }
                        }
                        if (offset2 != -1 && isDoorway(scanx, scany + offset2)) {
                            if (offset2 > 0) {
                                offset2 = offset2 - 1;
                                if (isDoorway(scanx, scany + offset2)) {
                                    offset2 = offset2 + 2;
                                    if (isDoorway(scanx, scany + offset2)) {
                                        offset2 = -1;
                                    }
                                }
                            } else {
                                offset2 = -1;
                            }
                        }
                        if (offset3 != -1 && isDoorway(scanx, scany + offset3)) {
                            if (offset3 > 0) {
                                offset3 = offset3 - 1;
                                if (isDoorway(scanx, scany + offset3)) {
                                    offset3 = offset3 + 2;
                                    if (isDoorway(scanx, scany + offset3)) {
                                        offset3 = -1;
                                    }
                                }
                            } else {
                                offset3 = -1;
                            }
                        }

                        if (offset1 != -1) {
                            int tileNo = library.getRandomChoiceInt(torchHiddenN);
                            if (tileNo != 0) {
                                // Placed in the cell west of the wall.
                                setCellTile(mapLayerSurface, tileNo, scanx - 1, scany + offset1, false);
                            }
                        }
                        if (offset2 != -1) {
                            int tileNo = library.getRandomChoiceInt(torchHiddenN);
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx - 1, scany + offset2, false);
                            }
                        }
                        if (offset3 != -1) {
                            int tileNo = library.getRandomChoiceInt(torchHiddenN);
                            if (tileNo != 0) {
                                setCellTile(mapLayerSurface, tileNo, scanx - 1, scany + offset3, false);
                            }
                        }
                    }
                    // The whole run is marked handled whether or not a light was placed.
                    for (int filly = scany; filly <= runEndY; filly++) {
                        checkedDoorwayW[scanx][filly] = 1;
                    }

                } else {
                    //No torch slot so mark it as checked
                    checkedDoorwayW[scanx][scany] = 1;
                }
            }
        }
    }
}
