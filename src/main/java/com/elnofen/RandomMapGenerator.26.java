package com.elnofen;

/**
 * Builds a random map and checks that every room and hallway spot can be reached from a gate,
 * adding doorways where it cannot.
 */
public class RandomMapGenerator  {
    public enum takenByTypes  {NONE, BLOCKED, GATE, HALLWAY, ROOM};

    public int mapWidth;
    public int mapHeight;
    private int numRooms;
    private int[] roomX, roomY;
    private int[][] roomNumberGrid;
    private takenByTypes[][] spotTakenGrid;

    private Library library;
    private World world;

    public void removeVoids() {
        // find spots in center with no connections to other rooms
        // that means we need to connect to the edge, and vice versa
        Log.i("RandomMapGenerator", "removeVoids(): " + (mapWidth * mapHeight) + " total squares");

        library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall", "n",
                "", "", false);
        library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall", "w",
                "", "", false);

        int[][] spotVoidGrid = new int[mapWidth][mapHeight];  // -1 = empty or blocked, 0 = try/check, 1 = connected, 2 = connected doorway
        Boolean isUnconnectedRoom[] = new Boolean[numRooms];   // true if the room still has spots that are not connected
        int i;
        String txt;

        // Boolean[] starts out filled with null, and the check at 123 unboxes each entry, so every
        // slot must be set first.
        for (i=0; i < numRooms; i++)  {
            isUnconnectedRoom[i] = false;
        }

        for (int y = 0; y < mapHeight; y++)  {
            for (int x = 0; x < mapWidth; x++)  {
                if (spotTakenGrid[x][y] == takenByTypes.NONE)  {
                    spotVoidGrid[x][y] = -1;
                } else if (spotTakenGrid[x][y] == takenByTypes.BLOCKED) {
                    spotVoidGrid[x][y] = -1;
                } else if (spotTakenGrid[x][y] == takenByTypes.GATE) {
                    // Gates are the only spots that start out connected, so reachability spreads
                    // outward from them. With no GATE spot, nothing is ever marked.
                    spotVoidGrid[x][y] = 1;
                } else {
                    spotVoidGrid[x][y] = 0;
                }
            }
        }

        // Flood fill: every 0 spot that can be reached from a gate becomes 1 or 2. Any 0 left
        // after this is unreachable.
        parseGridForVoids(spotVoidGrid);

        // text dump of the grid, one line per row (built but not logged)
        for (int y = mapHeight -1; y >= 0; y--)  {
            // Pads the row number to three digits, e.g. y=7 gives "row 007:" and y=42 gives "row
            // 042:".
            if (y < 100) {
                txt = "row 0";
            } else {
                txt = "row ";
            }
            if (y < 10) {
                txt += "0";
            }
            txt += y + ":";
            for (int x = 0; x < mapWidth; x++)  {
                // The gate test comes first, so a gate shows as G even though its grid value is 1.
                if (spotTakenGrid[x][y] == takenByTypes.GATE)  {
                    txt += "G";
                } else if (spotVoidGrid[x][y] == 2) {
                    txt += "O";
                } else if (spotVoidGrid[x][y] == -1) {
                    txt += "X";
                } else if (spotVoidGrid[x][y] == 1) {
                    txt += " ";
                } else {
                    txt += "=";
                }
            }           // for x
        }   // for y

        Boolean moreVoids = true;
        int numTries = 0;

        // Capped at 25 passes. The loop stops early once a pass fixes no room.
        while ((moreVoids) && (numTries < 25)) {
            // go through map again, if we end up with room that is not connected, we'll have to redo
            numTries++;

            for (int y = mapHeight - 1; y >= 0; y--) {
                for (int x = 0; x < mapWidth; x++) {
                    if (spotVoidGrid[x][y] == 0) {

                        // A value of 0 or more is a room index and must be below numRooms. A
                        // negative value means the spot is not part of a room.
                        if (roomNumberGrid[x][y] >= 0) {
                            // part of a room
                            isUnconnectedRoom[roomNumberGrid[x][y]] = true;
                        } else {
                            // seriously didn't go well, means we ended up with a hallway/cavern spot that
                            //   is not touching anything!  Yeesh...
                            if (y < (mapHeight - 1)) {
                                // A stranded non-room spot flags every room it touches on its four
                                // sides, so a doorway from that room can reach it.
                                if (roomNumberGrid[x][(y + 1)] >= 0) {
                                    isUnconnectedRoom[roomNumberGrid[x][(y + 1)]] = true;
                                }
                            }   // below
                            if (y > 0) {
                                if (roomNumberGrid[x][(y - 1)] >= 0) {
                                    isUnconnectedRoom[roomNumberGrid[x][(y - 1)]] = true;
                                }
                            }   // above
                            if (x < (mapWidth - 1)) {
                                if (roomNumberGrid[((x + 1))][y] >= 0) {
                                    isUnconnectedRoom[roomNumberGrid[((x + 1))][y]] = true;
                                }
                            }    // right
                            if (x > 0) {
                                if (roomNumberGrid[((x - 1))][y] >= 0) {
                                    isUnconnectedRoom[roomNumberGrid[((x - 1))][y]] = true;
                                }
                            }    // left
                        }   // room or not
                    }   // 0 = spot to check for connected/not
                }  // for x
            }   // for y

            // Another pass runs only if some room got doorways. A room whose 25 door tries all
            // return 0 stays flagged, but it does not keep the loop going on its own.
            moreVoids = false;

            for (int r = 0; r < numRooms; r++) {
                if (isUnconnectedRoom[r]) {
                    Log.i("RandomMapGenerator", "fixing room #" + r + " at " + roomX[r] + "," + roomY[r]);

                    // this room is not connected, so need to add something
                    int numOptions = 0;
                    int doorTries = 0;

                    while ((doorTries < 25) && (numOptions == 0)) {
                        doorTries++;
                        numOptions = doDoorways(r);

                        if (numOptions > 0) {
                            // did end up doing something, need to re-run looking into rooms!
                            parseGridForVoids(spotVoidGrid);
                            isUnconnectedRoom[r] = false;     // handled, no longer needs fixing
                            moreVoids = true;
                        }
                    }   // drilling doors looking for an option that puts doors back into the room
                }   // room not connected
            }   // go though list of rooms looking for not-connected rooms
        }

        // text dump of the grid, one line per row (built but not logged)
        for (int y = mapHeight -1; y >= 0; y--) {
            if (y < 100) {
                txt = "row 0";
            } else {
                txt = "row ";
            }
            if (y < 10) {
                txt += "0";
            }
            txt += y + ":";
            for (int x = 0; x < mapWidth; x++) {
                if (spotTakenGrid[x][y] == takenByTypes.GATE) {
                    txt += "G";
                } else if (spotVoidGrid[x][y] == 2) {
                    txt += "O";
                } else if (spotVoidGrid[x][y] == -1) {
                    txt += "X";
                } else if (spotVoidGrid[x][y] == 1) {
                    txt += " ";
                } else {
                    txt += "=";
                }
            }           // for x
        }   // for y
    }

    /**
     * Repeats full-grid passes until one marks nothing. Each call marks at most one spot, and a
     * spot only changes from 0, so the loop always ends.
     */
    private void parseGridForVoids(int[][] spotVoidGrid) {
        int j;
        int marked = -1;
        int loops = 1;

        // repeatedly scan the grid and connect-up places not connected
        //   until a pass marks nothing, scanning forwards and then backwards each time
        while (marked != 0) {
            marked = 0;
            // A forward scan followed by a reverse scan lets a connection travel across the whole
            // grid in either direction within a single pass, so fewer passes are needed.
            for (j = 0; j < mapHeight; j++)  {      // SW to NE
                for (int k = 0; k < mapWidth; k++)  {
                    if (checkNearGrid(spotVoidGrid, k,j)){
                        marked++;
                    }
                }
            }
            for (j = mapHeight - 1; j >= 0; j--)  {    // NE to SW
                for (int k = mapWidth - 1; k >= 0; k--)  {
                    if (checkNearGrid(spotVoidGrid, k,j)){
                        marked++;
                    }
                }
            }
            // loops starts at 1, so this logs on every pass.
            if ((loops > 0) || (marked != 0)) {
                Log.i("RandomMapGenerator", "removeVoids(): pass #" + loops + " - " + marked + " squares marked");
            }
            loops++;
        }   // while
    }

    /**
     * Turns a 0 spot into 1 (plain) or 2 (doorway) when a side neighbour is already above 0 and
     * that shared edge has no wall, or has a doorway. Returns at the first match. isMarked is
     * never changed, so every other exit returns false.
     */
    private Boolean checkNearGrid(int spotGrid[][], int x, int y)  {
        // true if we marked a blank spot as a path/doorway/etc.
        Boolean isMarked = false;

        if ((x < 0) || (x > mapWidth - 1)) { return  isMarked; }
        if ((y < 0) || (y > mapHeight - 1)) { return  isMarked; }

        if (spotGrid[x][y] != 0) {
            // must be zero to change it to something else, otherwise it has already been connected
            //   or is empty/blocked
            return  isMarked;
        }

        // look to the left if KNOWN (i.e. 1 or more)
        if (x > 0) {
            // The edge between x-1 and x is the west wall of x.
            if ((!hasWestWall(x, y)) || (isDoorwayWest(x,y))) {
                if (spotGrid[x - 1][y] > 0) {
                    // connect with white, can walk here with nothing in the way
                    //   flag as door/gate, deliberate
                    if (isDoorway(x, y)) {
                        spotGrid[x][y] = 2;
                    } else {
                        // otherwise set grid to 1 - connected but not necessarily a door/gate with deliberate connection
                        spotGrid[x][y] = 1;
                    }
                    return true;
                }
            }
        }  // can go west/left

        // look to the right if KNOWN (i.e. 1 or more)
        if (x < (mapWidth -2)) {
            // The edge between x and x+1 is the west wall of x+1.
            if ((!hasWestWall(x + 1, y)) || (isDoorwayWest(x + 1, y))) {
                if (spotGrid[x + 1][y] > 0) {
                    // connect with white, can walk here with nothing in the way
                    //   flag as door/gate, deliberate
                    if (isDoorway(x, y)) {
                        spotGrid[x][y] = 2;
                    } else {
                        // otherwise set grid to 1 - connected but not necessarily a door/gate with deliberate connection
                        spotGrid[x][y] = 1;
                    }
                    return true;
                }
            }
        }  // can go east/right

        // look above if KNOWN (i.e. 1 or more)
        if (y > 0) {
            // The edge toward y-1 is read from the north-wall data of spot (x, y-1).
            if ((!hasNorthWall(x, y - 1)) || (isDoorwayNorth(x, y - 1))) {
                if (spotGrid[x][y - 1] > 0) {
                    // connect with white, can walk here with nothing in the way
                    //   flag as door/gate, deliberate
                    if (isDoorway(x, y)) {
                        spotGrid[x][y] = 2;
                    } else {
                        // otherwise set grid to 1 - connected but not necessarily a door/gate with deliberate connection
                        spotGrid[x][y] = 1;
                    }
                    return true;
                }
            }
        }  // can go north/up

        // look below if KNOWN (i.e. 1 or more)
        if (y < (mapHeight -2)) {
            // The edge toward y+1 is read from the north-wall data of spot (x, y).
            if ((!hasNorthWall(x, y)) || (isDoorwayNorth(x, y))) {
                if (spotGrid[x][y + 1] > 0) {
                    // connect with white, can walk here with nothing in the way
                    //   flag as door/gate, deliberate
                    if (isDoorway(x, y)) {
                        spotGrid[x][y] = 2;
                    } else {
                        // otherwise set grid to 1 - connected but not necessarily a door/gate with deliberate connection
                        spotGrid[x][y] = 1;
                    }
                    return true;
                }
            }
        }  // can go south/down

        return  isMarked;
    }   // checkNearGrid()

}   // RandomMapGenerator
