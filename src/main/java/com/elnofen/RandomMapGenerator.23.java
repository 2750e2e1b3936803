package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Lays out hallways on the surface tile layer and stamps room templates at their far ends. Rooms
 * are kept in parallel arrays indexed by room number, and room 0 is the entrance room.
 */
public class RandomMapGenerator {
    
    /**
     * Number of committed rooms, and the index of the next free slot in the room arrays.
     */
    private int numRooms;
    public int mapWidth;
    public int mapHeight;

    private int mapBlocks;
    public int gateX;
    public int gateY;
    public Boolean gateFlipX;
    public int rearEntranceX;
    public int pointToRearEntranceX;
    public int rearEntranceY;
    public int pointToRearEntranceY;
    public int rearEntranceRoomNum;
    public String rearEntranceSide;
    private int gateRoomWidth;
    private int gateRoomHeight;

    /**
     * Room centres in tiles; corners are found as centre +/- half the size. Slot numRooms is the
     * room currently being built.
     */
    private int[] roomX;
    private int[] roomY;
    private int[] roomWidth;
    private int[] roomHeight;
    private Library.roomTypes[] roomType;
    private float roomSizeFactor;
    private float hallFactor;
    private float outdoorObjectRatio;

    private String startingRoomEntranceSide;  // n, s, e, w

    private World world;
    /**
     * Indexed [blockX][blockY], where a block is 50 x 50 tiles.
     */
    private Boolean[][] blockIsAboveGroundDungeon;
    private TiledMapTileLayer mapLayerSurface;
    private Library library;
    
    /**
     * Does nothing unless both hallways and room stamps are enabled. Hall 0 leaves the entrance
     * room toward an empty spot. Each later hall starts on an existing hallway and may end in a
     * new room. In above-ground mode, at most one rear entrance is added afterwards.
     */
    public void doHallwaysWithRoomStamps() {
        Vector2 newSpot;

        if ( ! world.hallsEnabled || ! world.roomStampsEnabled ) { 
            return;
        }

        Log.i("RandomMapGenerator", "doHallwaysWithRoomStamps()", true);

        int rawTileDirEW;
        int rawTileDirNS;

        library.getMapTileIdChoices("ground_tiles", world.groundColor, "", "", "", "");
        
        int startX = -1;
        int startY = -1;
        int endX = -1;
        int endY = -1;

        int hallSize = 0;
        Boolean isVertical;
        Boolean isHorizontal;
        Boolean isBothXY;

        int hallReach = 0;   // how far can shoot from wherever
        int minHallWidth = 0;
        int hallIndex = 0;
        // MathUtils.random(4) returns 0..4 inclusive, giving 10..14 halls per block. For example,
        // 4 blocks, hallMod 1.0 and a roll of 2 give 12 * 4 = 48 halls.
        int numHalls = (int)( (10 + MathUtils.random(4)) * mapBlocks * world.hallMod );
        if ( numHalls < (int)(5 * world.hallMod) ) { numHalls = (int)(5 * world.hallMod); }  // minimum
        if ( world.aboveGroundDungeons ) { 
            // The compound assignment narrows back to int. For example, 48 halls with
            // outdoorObjectRatio 0.25 become (int)(48 * 0.75) = 36.
            numHalls *= (1.0f - outdoorObjectRatio);
        }
        
        Log.i("RandomMapGenerator", "   numHalls=" + numHalls, true);
        Boolean entranceIsEastWest;

        Log.i("RandomMapGenerator", "   gate at " + gateX + "," + gateY + "  gateRoomWidth=" + gateRoomWidth + ", gateRoomHeight=" + gateRoomHeight, true);
        int entranceX = gateX;
        int entranceY = gateY;
        entranceIsEastWest = gateFlipX;

        // Above ground, the hallways start from room 0 instead of the gate. Its size and entrance
        // side replace the gate values, so startingRoomEntranceSide must be set.
        if ( world.aboveGroundDungeons ) {
            entranceX = roomX[0];
            entranceY = roomY[0];
            gateRoomWidth  = roomWidth[0];
            gateRoomHeight = roomHeight[0];
            if ( startingRoomEntranceSide.equals("e") || startingRoomEntranceSide.equals("w") ) {
                entranceIsEastWest = true;
            } else {
                entranceIsEastWest = false;
            }
            Log.i("RandomMapGenerator", "entrance room #0 positioned at " + entranceX + ", " + entranceY + ", size " + gateRoomWidth + "w x " + gateRoomHeight + "h, ew=" + entranceIsEastWest);
        }
        
        // Above-ground halls are wider and reach further.
        if ( world.aboveGroundDungeons ) {
            hallReach = 35;
            minHallWidth = 7;
        } else {
            hallReach = 20;
            minHallWidth = 3;
        }
        
        // Passed both to the void-spot searches and to runHallway.
        int minEndSpotDistance = 3;
        int numAttempts;

        // get endpoint and hallways start and end
        for (hallIndex = 0; hallIndex < numHalls; hallIndex++) {

            // ------------------------ get endpoint and hallways start and end

            isHorizontal = false;
            isVertical = false;
            isBothXY = false;

            // The first hall leaves from the edge of the entrance room toward an open area at
            // least 30 tiles away.
            if ( hallIndex == 0 ) {
                // find an unused spot in the world to run the first hallway to
                newSpot = findRandomVoidSpot(entranceX, entranceY, mapWidth, 30);
                // With no target found, endX and endY keep their -1 start values and are passed to
                // runHallway as they are.
                if ( newSpot.x == -1 || newSpot.y == -1 ) {
                    Log.i("RandomMapGenerator", "couldn't find a void spot to run hallway #" + hallIndex + " to");
                    startX = entranceX;
                    startY = entranceY;
                } else {  // found a spot with no other rooms next to it

                    endX = (int)newSpot.x; endY = (int)newSpot.y;

                    if ( world.aboveGroundDungeons ) {

                        if (startingRoomEntranceSide.equals("e")) {
                            // Starts one tile inside the lower-x edge of the room. For example,
                            // centre 100 and width 10 give 100 - 5 + 1 = 96.
                            startX = entranceX - (int)(gateRoomWidth * 0.5f) + 1;
                            // Hall width is minHallWidth plus 0..3, e.g. 7..10 above ground.
                            hallSize = minHallWidth + MathUtils.random(3);
                            isHorizontal = true;

                            library.playSound("splash");
                            startY = entranceY;

                        } else if (startingRoomEntranceSide.equals("w")) {
                            startX = entranceX + (int)(gateRoomWidth * 0.5f) - 1;
                            hallSize = minHallWidth + MathUtils.random(3);
                            isHorizontal = true;
                            startY = entranceY;
                        } else if (startingRoomEntranceSide.equals("n")) {
                            startY = entranceY - (int)(gateRoomHeight * 0.5f) + 1;
                            hallSize = minHallWidth + MathUtils.random(3);
                            isVertical = true;
                            startX = entranceX;
                        } else {
                            startY = entranceY + (int)(gateRoomHeight * 0.5f) - 1;
                            hallSize = minHallWidth + MathUtils.random(3);
                            isVertical = true;
                            startX = entranceX;
                        }

                    } else if ( entranceIsEastWest ) {
                        if ( endX < entranceX ) {
                            startX = entranceX + (int)(gateRoomWidth * 0.5f) - 1;
                            // Without doors the hall starts a quarter of the room in from the
                            // centre instead of at the wall.
                            if (! world.doorsEnabled ) {
                                startX = entranceX + (int)(gateRoomWidth * 0.25f);
                            }
                            hallSize = minHallWidth + MathUtils.random(3);
                            isHorizontal = true;
                            if ( endY < entranceY ) {
                                startY = entranceY - (int)(gateRoomHeight * 0.5f) + 1;
                                if (! world.doorsEnabled ) {
                                    startY = roomY[0] - (int)(gateRoomWidth * 0.25f);
                                }
                            } else {
                                startY = entranceY + (int)(gateRoomHeight * 0.5f) - 1;
                                if (! world.doorsEnabled ) {
                                    startY = roomY[0] + (int)(gateRoomWidth * 0.25f);
                                }
                            }
                        } else {
                            if ( endY < entranceY ) {
                                // random(100) is 0..100, so this branch is taken 51 times in 101.
                                // It picks between a straight horizontal hall and a two-leg hall.
                                if ( MathUtils.random(100) >= 50 ) {
                                    startX = entranceX + (int)(gateRoomWidth * 0.5f) - 1;  // start at wall edge of room 0
                                    if (! world.doorsEnabled ) {
                                        startX = roomX[0] + (int)(gateRoomWidth * 0.25f);
                                    }
                                    startY = entranceY - (int)(gateRoomHeight * 0.5f) + 1;
                                    if (! world.doorsEnabled ) {
                                        startY = roomY[0] - (int)(gateRoomHeight * 0.25f);
                                    }
                                    hallSize = minHallWidth + MathUtils.random(3); isHorizontal = true;
                                } else {
                                    startX = entranceX + (int)(gateRoomWidth * 0.5f) - 1;
                                    if (! world.doorsEnabled ) {
                                        startX = roomX[0] + (int)(gateRoomWidth * 0.25f);
                                    }
                                    hallSize = minHallWidth + MathUtils.random(3);
                                    isBothXY = true; isVertical = true; startY = entranceY;
                                }
                            } else {
                                if ( MathUtils.random(100) >= 50 ) {
                                    startX = entranceX + (int)(gateRoomWidth * 0.5f) - 1;
                                    if (! world.doorsEnabled ) {
                                        startX = roomX[0] + (int)(gateRoomWidth * 0.25f);
                                    }
                                    startY = entranceY + (int)(gateRoomHeight * 0.5f) - 1;
                                    if (! world.doorsEnabled ) {
                                        startY = roomY[0] + (int)(gateRoomHeight * 0.25f);
                                    }
                                    hallSize = minHallWidth + MathUtils.random(3); isHorizontal = true;
                                } else {
                                    startX = entranceX + (int)(gateRoomWidth * 0.5f) - 1;
                                    if (! world.doorsEnabled ) {
                                        startX = roomX[0] + (int)(gateRoomWidth * 0.25f);
                                    }
                                    hallSize = minHallWidth + MathUtils.random(3);
                                    isBothXY = true; isVertical = true; startY = entranceY;
                                }
                            }
                        }
                    } else {  // assume north or south

                        // For north or south entrances the hall starts at the room edge on the
                        // target's side.
                        if ( endY > entranceY ) {
                            startY = entranceY - (int)(gateRoomHeight * 0.5f);
                            if (! world.doorsEnabled ) {
                                startY = roomY[0];
                            }
                            hallSize = minHallWidth + MathUtils.random(3);
                            isBothXY= true; isVertical = true;
                            if ( endX < entranceX ) {
                                startX = entranceX - (int)(gateRoomWidth * 0.5f);
                                if (! world.doorsEnabled ) {
                                    startX = entranceX - (int)(gateRoomWidth * 0.25f);
                                }
                            } else {
                                startX = entranceX + (int)(gateRoomWidth * 0.5f);
                                if (! world.doorsEnabled ) {
                                    startX = entranceX + (int)(gateRoomWidth * 0.25f);
                                }
                            }
                        } else {
                            if ( endX > entranceX ) {
                                if ( MathUtils.random(100) >= 50 ) {
                                    startX = entranceX + (int)(gateRoomWidth * 0.5f);
                                    if (! world.doorsEnabled ) {
                                        startX = entranceX + (int)(gateRoomWidth * 0.25f);
                                    }
                                    startY = entranceY - (int)(gateRoomHeight * 0.5f);
                                    if (! world.doorsEnabled ) {
                                        startY = roomY[0] - (int)(gateRoomHeight * 0.25f);
                                    }
                                    hallSize = minHallWidth + MathUtils.random(3); isBothXY= true; isVertical = true;
                                } else {
                                    startY = entranceY - (int)(gateRoomHeight * 0.5f);
                                    if (! world.doorsEnabled ) {
                                        startY = roomY[0] + (int)(gateRoomHeight * 0.25f);
                                    }
                                    hallSize = minHallWidth + MathUtils.random(3); isHorizontal= true; isVertical = false; startX = entranceX;
                                }
                            } else {
                                if ( MathUtils.random(100) >= 50 ) {
                                    startX = entranceX - (int)(gateRoomWidth * 0.5f);
                                    if (! world.doorsEnabled ) {
                                        startX = entranceX - (int)(gateRoomWidth * 0.25f);
                                    }
                                    startY = entranceY - (int)(gateRoomHeight * 0.5f);
                                    if (! world.doorsEnabled ) {
                                        startY = roomY[0] - (int)(gateRoomHeight * 0.25f);
                                    }
                                    hallSize = minHallWidth + MathUtils.random(3); isBothXY= true; isVertical = true;
                                } else {
                                    startY = entranceY - (int)(gateRoomHeight * 0.5f);
                                    if (! world.doorsEnabled ) {
                                        startY = roomY[0] - (int)(gateRoomHeight * 0.25f);
                                    }
                                    hallSize = minHallWidth + MathUtils.random(3); isHorizontal= true; isVertical = false; startX = entranceX;
                                }
                            }
                        }
                    }
                    Log.i("RandomMapGenerator", "   hallway #" + hallIndex + " start at " + startX + "," + startY + ", going to " + endX + "," + endY, true);
                }

            } else {

                // Later halls: size the next room first, so the end-spot search can keep it inside
                // the map.
                newSpot = new Vector2(-1, -1);

                int newRoomWidth;
                int newRoomHeight;

                int a, b, c, d;

                // Each side is 5..15 tiles before scaling by roomSizeFactor.
                a = (int) ((5 + MathUtils.random(10)) * roomSizeFactor);
                b = (int) ((5 + MathUtils.random(10)) * roomSizeFactor);

                if (! world.aboveGroundDungeons ) {  // snap sizes to multiples of 5

                    // Truncates to a multiple of 5, then clamps to 10..20. For example, 17 becomes
                    // 15, 7 becomes 10, and 23 becomes 20, so every side is 10, 15 or 20.
                    a=a/5*5; if ( a < 10 ) { a = 10; }; if ( a > 20 ) { a = 20; }
                    b=b/5*5; if ( b < 10 ) { b = 10; }; if ( b > 20 ) { b = 20; }

                    // disallow 10x20 and 20x10
                    if ( b == 20 && a == 10 ) { a = 15; }
                    if ( a == 20 && b == 10 ) { b = 15; }

                    newRoomWidth = a;
                    newRoomHeight = b;
                } else {
                    // Shrinks by the outdoor ratio, then buckets into 8, 10, 12, 15 or 20. For
                    // example, a = 14 with ratio 0.25 gives c = 10 and a width of 10.
                    c = (int)(a*(1.0f-outdoorObjectRatio)); d = (int)(b*(1.0f-outdoorObjectRatio));
                    
                    if ( c < 10 ) { newRoomWidth = 8;  } else { if ( c < 12 ) { newRoomWidth = 10; } else { if ( c < 15 ) { newRoomWidth = 12; } else { if ( c < 20 ) { newRoomWidth = 15; } else { newRoomWidth = 20; }}}}
                    if ( d < 10 ) { newRoomHeight = 8; } else { if ( d < 12 ) { newRoomHeight = 10; } else { if ( d < 15 ) { newRoomHeight = 12; } else { if ( d < 20 ) { newRoomHeight = 15; } else { newRoomHeight = 20; }}}}
                }

                // The size goes into slot numRooms before the room is accepted. The slot counts as
                // a room only once numRooms is incremented after stamping.
                roomHeight[numRooms] = newRoomHeight;
                roomWidth[numRooms] = newRoomWidth;
                Log.i("RandomMapGenerator", "room #" + numRooms + " will be " + roomWidth[numRooms] + "w x " + roomHeight[numRooms] + "h");

                // ---------- find the start of the next hallway
                minEndSpotDistance = 3;

                // For example, hallFactor 1.2 gives a reach of 30. Above ground with ratio 0.25
                // this becomes (int)(30 * 0.75) = 22.
                int dist = (int)(hallFactor * 25);
                if ( world.aboveGroundDungeons ) {
                    // shorter hall reach when above ground
                    dist *= (1.0f - outdoorObjectRatio);
                }

                newSpot = findRandomHallwaySpot();

                // Only the second hallway falls back to the centre of room 0. A failed search for
                // any later hallway ends the whole method at the next check.
                if ( newSpot.x == -1 && newSpot.y == -1 && hallIndex == 1 ) {
                    newSpot.x = entranceX; newSpot.y = entranceY;  // fall back to the center of room #0 for the second hallway
                    Log.i("RandomMapGenerator", "Cannot find a spot to start hallway " + hallIndex +
                            " --- setting to center of room #0 (dist=" + dist + ", minDist=" + minEndSpotDistance + ")", true);
                }

                if ( newSpot.x == -1 || newSpot.y == -1 ) {
                    Log.i("RandomMapGenerator", "Cannot find a spot to start hallway " + hallIndex +
                            " --- aborting (dist=" + dist + ", minDist=" + minEndSpotDistance + ")", true);
                    // Returning here also skips the rear-entrance pass at the end of the method,
                    // so a map that aborts early gets no rear entrance.
                    return;
                } else {  // found a spot with no other rooms next to it

                    startX = (int)newSpot.x; startY = (int)newSpot.y;

                    Boolean isBadSpot = false;
                    numAttempts = 0;

                    endX = -1; endY = -1;

                    // ------------------------ END SPOTS
                    while ( numAttempts < 1000 && ! isBadSpot ) {
                        isBadSpot = true;
                        numAttempts++;

                        // A (-1, -1) result is not rejected here. The clamping below turns it into
                        // a point half a room in from the low map edges.
                        newSpot = findRandomVoidSpot(startX, startY, dist, minEndSpotDistance);
                        int tileLocX = (int)newSpot.x;
                        int tileLocY = (int)newSpot.y;

                        // keep the room inside the map edges
                        if ( tileLocY + (int)(newRoomHeight /2) > mapHeight-1 ) {
                            tileLocY = (mapHeight-1) - (int)(newRoomHeight /2);
                        }
                        if ( tileLocY - (int)(newRoomHeight /2) >= 0 ) {
                            endY = tileLocY;
                        } else {
                            endY = (int)(newRoomHeight /2);
                        }

                        if ( tileLocX + (int)(newRoomWidth /2) > mapWidth - 1 ) {
                            tileLocX = (mapWidth -1) - (int)(newRoomWidth /2);
                        }
                        if ( tileLocX - (int)(newRoomWidth /2) >= 0 ) {
                            endX = tileLocX;
                        } else {
                            endX = (int)(newRoomWidth /2);
                        }

                        // Outside above-ground mode no check runs, so the first attempt is always
                        // kept.
                        if ( world.aboveGroundDungeons && endX != -1 && endY != -1 ) {

                            // don't let the end spot be too close to other rooms
                            for ( c = 0; c < numRooms; c++ ) {
                                // Two rooms are too close only when both axes overlap: the centre
                                // gap on each axis is below half the summed sizes plus 3. For
                                // example, widths 10 and 12 give (10 + 12) * 0.5 + 3 = 14, so
                                // centres 13 apart in x fail if y also fails.
                                rawTileDirEW = Math.abs(endX - roomX[c]);
                                if ( rawTileDirEW < (int)((roomWidth[numRooms] + roomWidth[c])*0.5f) + 3 ) {
                                    rawTileDirNS = Math.abs(endY - roomY[c]);
                                    if ( rawTileDirNS < (int)((roomHeight[numRooms] + roomHeight[c])*0.5f) + 3 ) {
                                        Log.i("RandomMapGenerator", endX + ", " + endY + " too close to room #" + c + " (" + roomX[c] + ", " + roomY[c] + ")");
                                        isBadSpot = false;
                                    }
                                }
                            }

                            // every room corner must be on solid_cliffs tiles, unless the first corner is on tiles
                            if ( isBadSpot ) {

                                int x, y;
                                String tileTypeName, tileTypeGroundName;
                                // check upper-left corner
                                x = (int)(newSpot.x - (int)(newRoomWidth * 0.5f) - 1);
                                y = (int)(newSpot.y - (int)(newRoomHeight * 0.5f) - 1);
                                tileTypeName = getCellTileType(mapLayerSurface, x, y);
                                tileTypeGroundName = getCellTileType(mapLayerSurface, x, y);
                                // A corner fails only when its tile type neither starts with
                                // "solid_cliff" nor equals "tiles". getCellTileType must return a
                                // non-null string.
                                if (! tileTypeName.startsWith("solid_cliff") && ! tileTypeGroundName.equals("tiles") ) {
                                    isBadSpot = false;
                                }
                                // check lower-left corner
                                x = (int)(newSpot.x - (int)(newRoomWidth * 0.5f) - 1);
                                y = (int)(newSpot.y + (int)(newRoomHeight * 0.5f) + 1);
                                tileTypeName = getCellTileType(mapLayerSurface, x, y);
                                if (! tileTypeName.startsWith("solid_cliff") && ! tileTypeGroundName.equals("tiles") ) {
                                    isBadSpot = false;
                                }
                                // check lower-right corner
                                x = (int)(newSpot.x + (int)(newRoomWidth * 0.5f) + 1);
                                y = (int)(newSpot.y + (int)(newRoomHeight * 0.5f) + 1);
                                tileTypeName = getCellTileType(mapLayerSurface, x, y);
                                if (! tileTypeName.startsWith("solid_cliff") && ! tileTypeGroundName.equals("tiles") ) {
                                    isBadSpot = false;
                                }
                                // check upper-right corner
                                x = (int)(newSpot.x + (int)(newRoomWidth * 0.5f) + 1);
                                y = (int)(newSpot.y - (int)(newRoomHeight * 0.5f) - 1);
                                tileTypeName = getCellTileType(mapLayerSurface, x, y);
                                if (! tileTypeName.startsWith("solid_cliff") && ! tileTypeGroundName.equals("tiles") ) {
                                    isBadSpot = false;
                                }
                                // check upper-right corner one tile further out in each direction
                                x = (int)(newSpot.x + (int)(newRoomWidth * 0.5f) + 1);
                                y = (int)(newSpot.y - (int)(newRoomHeight * 0.5f) - 1);
                                // One more test, a tile diagonally beyond the upper-right corner.
                                tileTypeName = getCellTileType(mapLayerSurface, x+1, y-1);
                                if (! tileTypeName.startsWith("solid_cliff") && ! tileTypeGroundName.equals("tiles") ) {
                                    isBadSpot = false;
                                }

                                if (!isBadSpot) {
                                    Log.i("RandomMapGenerator", endX + ", " + endY + " corners outside of solid_cliffs");
                                }
                            }
                        }

                        // A failed attempt clears the end so that, once attempts run out, the -1
                        // values tell the log below and runHallway that no end was found.
                        if ( ! isBadSpot ) {
                            endX = -1; endY = -1;   // reset for the next attempt
                        }

                    }

                    if ( endX == -1 || endY == -1 ) {
                        Log.i("RandomMapGenerator", "   couldn't do hallway #" + hallIndex + " start at " + startX + "," + startY + " --- ending spots too close to other rooms");
                    } else {
                        Log.i("RandomMapGenerator", "   hallway #" + hallIndex + " start at " + startX + "," + startY + ", going to " + endX + "," + endY, true);
                    }
                }

            }

            // ------------------------ hallway making

            Log.i("RandomMapGenerator", "   start of hall " + hallIndex + " at " + startX + "," + startY, true);
            Log.i("RandomMapGenerator", "   end of hall " + hallIndex + " at " + endX + "," + endY, true);
            // Called even when no end was found; the returned point decides whether a room is
            // stamped. The final false marks this as a normal hallway, not the rear-entrance one.
            Vector2 endVec = runHallway(startX, startY, endX, endY, hallIndex, minEndSpotDistance, minHallWidth, hallSize, hallReach, isBothXY, isHorizontal, isVertical, false);
            int endVecX = (int)endVec.x;
            int endVecY = (int)endVec.y;

            // A room is stamped only for halls after the first, only when both ends are known and
            // runHallway returned a real point, and only while fewer than mapBlocks * 6 rooms
            // exist. The rear entrance below can add one more, so the room arrays need at least
            // mapBlocks * 6 + 1 slots.
            if ( hallIndex != 0 && startX != -1 && startY != -1 && endVecX != -1 && endVecY != -1 && endVec.x != -1 && numRooms < mapBlocks * 6 ) {

                // ------- stamp the room at the end of the hallway

                roomType[numRooms] = Library.roomTypes.NONE;

                if (world.aboveGroundDungeons) {
                    // The roll is 0..25, 26 values, so a generic room has 11 chances in 26.
                    // Outside above-ground mode the type stays NONE.
                    int roomRoll = MathUtils.random(25);
                    if (roomRoll <= 10) {              // generic dungeon room
                        roomType[numRooms] = Library.roomTypes.GENERIC;
                    } else if (roomRoll <= 11) {
                        roomType[numRooms] = Library.roomTypes.WORKSHOP;
                    } else if (roomRoll <= 13) {
                        roomType[numRooms] = Library.roomTypes.LIBRARY;
                    } else if (roomRoll <= 14) {
                        roomType[numRooms] = Library.roomTypes.ARMORY;
                    } else if (roomRoll <= 16) {
                        roomType[numRooms] = Library.roomTypes.STUDY;
                    } else if (roomRoll <= 18) {
                        roomType[numRooms] = Library.roomTypes.STOREROOM;
                    } else if (roomRoll <= 20) {
                        roomType[numRooms] = Library.roomTypes.CRYPT;
                    } else if (roomRoll <= 21) {
                        roomType[numRooms] = Library.roomTypes.COLUMNED_HALL;
                    } else if (roomRoll <= 22) {
                        roomType[numRooms] = Library.roomTypes.SECRET_ROOM;
                    } else if (roomRoll <= 23) {
                        roomType[numRooms] = Library.roomTypes.STATUE_TEMPLE;
                    } else if (roomRoll <= 24) {
                        roomType[numRooms] = Library.roomTypes.BEDROOM_FANCY;
                    } else if (roomRoll <= 25) {
                        roomType[numRooms] = Library.roomTypes.KITCHEN;
                    }
                }

                String name;
                // w holds the room's height, h its width
                int w = roomHeight[numRooms];
                int h = roomWidth[numRooms];
                int templateSpot;
                if (w == 15 && h == 10) {
                    templateSpot = world.numRooms15x10;
                } else if (w == 8 && h == 8) {
                    templateSpot = world.numRooms8x8;
                } else if (w == 8 && h == 10) {
                    templateSpot = world.numRooms8x10;
                } else if (w == 10 && h == 8) {
                    templateSpot = world.numRooms10x8;
                } else if (w == 8 && h == 12) {
                    templateSpot = world.numRooms8x12;
                } else if (w == 12 && h == 8) {
                    templateSpot = world.numRooms12x8;
                } else if (w == 10 && h == 12) {
                    templateSpot = world.numRooms10x12;
                } else if (w == 12 && h == 10) {
                    templateSpot = world.numRooms12x10;
                } else if (w == 10 && h == 15) {
                    templateSpot = world.numRooms10x15;
                } else if (w == 15 && h == 15) {
                    templateSpot = world.numRooms15x15;
                } else if (w == 20 && h == 15) {
                    templateSpot = world.numRooms20x15;
                } else if (w == 15 && h == 20) {
                    templateSpot = world.numRooms15x20;
                } else if (w == 20 && h == 20) {
                    templateSpot = world.numRooms20x20;
                } else {
                    templateSpot = world.numRooms10x10;
                }  // the default

                // keep the room inside the map edges
                if ( endVecY + (int)(w * 0.5f) > mapHeight-1) {
                    endVecY = (mapHeight-1) - (int)(w * 0.5f);
                }
                if ( endVecY - (int)(w * 0.5f) >= 0) {
                    endY = endVecY;
                } else {
                    endY = (int)(w * 0.5f);
                }

                if ( endVecX + (int)(h * 0.5f) > mapWidth -1) {
                    endVecX = (mapWidth -1) - (int)(h * 0.5f);
                }
                if ( endVecX - (int)(h * 0.5f) >= 0) {
                    endX = endVecX;
                } else {
                    endX = (int)(h * 0.5f);
                }

                // don't let the end spot be too close to other rooms
                Boolean gateRoomOk = true;
                // gateRoomOk starts true and is only ever cleared here, so any room within the
                // spacing rule blocks the stamp.
                if ( world.aboveGroundDungeons ) {
                    for ( int c = 0; c < numRooms; c++ ) {
                        rawTileDirEW = Math.abs(endX - roomX[c]);
                        if ( rawTileDirEW < (int)((roomWidth[numRooms] + roomWidth[c])*0.5f) + 3 ) {
                            rawTileDirNS = Math.abs(endY - roomY[c]);
                            if ( rawTileDirNS < (int)((roomHeight[numRooms] + roomHeight[c])*0.5f) + 3 ) {
                                Log.i("RandomMapGenerator", endX + ", " + endY + " too close to room #" + c + " (" + roomX[c] + ", " + roomY[c] + ")");
                                gateRoomOk = false;
                            }
                        }
                    }

                    // check the room corners a max of 5 times (in place, then moved by 5 in x or y)
                    int c = 0;
                    while ( c < 5 && ! gateRoomOk ) {

                        int x, y;
                        int qx = 0;
                        int qy = 0;
                        if (c == 1) { qx = -5; qy = 0; }
                        if (c == 2) { qx = 5; qy = 0; }
                        if (c == 3) { qx = 0; qy = -5; }
                        if (c == 4) { qx = 0; qy = 5; }

                        x = qx + endX - (int)(roomWidth[numRooms] * 0.5f) - 1;
                        y = qy + endY - (int)(roomHeight[numRooms] * 0.5f) - 1;
                        String tileTypeName = getCellTileType(mapLayerSurface, x, y);
                        String tileTypeGroundName = getCellTileType(mapLayerSurface, x, y);
                        if (!tileTypeName.startsWith("solid_cliff") && !tileTypeGroundName.equals("tiles")) {
                            gateRoomOk = false;
                        }

                        x = qx + endX - (int)(roomWidth[numRooms] * 0.5f) - 1;
                        y = qy + endY + (int)(roomHeight[numRooms] * 0.5f) + 1;
                        tileTypeName = getCellTileType(mapLayerSurface, x, y);
                        tileTypeGroundName = getCellTileType(mapLayerSurface, x, y);
                        if (!tileTypeName.startsWith("solid_cliff") && !tileTypeGroundName.equals("tiles")) {
                            gateRoomOk = false;
                        }

                        x = qx + endX + (int)(roomWidth[numRooms] * 0.5f) + 1;
                        y = qy + endY + (int)(roomHeight[numRooms] * 0.5f) + 1;
                        tileTypeName = getCellTileType(mapLayerSurface, x, y);
                        tileTypeGroundName = getCellTileType(mapLayerSurface, x, y);
                        if (!tileTypeName.startsWith("solid_cliff") && !tileTypeGroundName.equals("tiles")) {
                            gateRoomOk = false;
                        }

                        x = qx + endX + (int)(roomWidth[numRooms] * 0.5f) + 1;
                        y = qy + endY - (int)(roomHeight[numRooms] * 0.5f) - 1;
                        tileTypeName = getCellTileType(mapLayerSurface, x, y);
                        tileTypeGroundName = getCellTileType(mapLayerSurface, x, y);
                        if (!tileTypeName.startsWith("solid_cliff") && !tileTypeGroundName.equals("tiles")) {
                            gateRoomOk = false;
                        }

                        if (!gateRoomOk) {
                            Log.i("RandomMapGenerator", (qx + endX) + ", " + (qy + endY) + " corners outside of solid_cliffs");
                        } else {
                            endX += qx;
                            endY += qy;
                        }
                        c++;
                    }
                }

                // MathUtils.random(n) returns 0..n inclusive, so this picks 0..templateSpot-1. The
                // template count must be at least 1, otherwise the random range is negative.
                int randomNum = MathUtils.random(templateSpot -1);

                name = "room_" + w + "x" + h + "_";

                // The index is zero-padded to two digits, e.g. 7 gives "room_15x10_07".
                if ( randomNum < 10 ) { name += ("0" + randomNum); } else { name += randomNum; }
                // Only accepted rooms are recorded. numRooms is incremented after the arrays are
                // filled, so rejected sizes and types left in the slot are overwritten by the next
                // room.
                if ( gateRoomOk ) {
                    Log.i("RandomMapGenerator", "placing stamp " + name + " at " + endX + ", " + endY);
                    doSettingStamp(endX, endY, name, numRooms, false, false, false);
                    roomX[numRooms] = endX;
                    roomY[numRooms] = endY;
                    numRooms++;
                }

            } else {  // didn't finish a hallway or no room left for another room
                endX = endVecX;
                endY = endVecY;
            }

        } // hallIndex -- next hallway
        
    
    
        if ( world.aboveGroundDungeons ) {

            // give one block that has no path to the gate a rear entrance from a neighboring above-ground block
            Boolean backEntranceMade = false;

            // Blocks are 50 tiles. For example, a 230-tile width gives 4 blocks, and the remaining
            // 30 columns are never checked.
            int mapWidthInBlocks = (int)(mapWidth / 50f);
            int mapHeightInBlocks = (int)(mapHeight / 50f);

            // for each block
            int startingRoomX = -1;
            int startingRoomY = -1;
            for (int y = 0; y < mapHeightInBlocks; y++) {
                for (int x = 0; x < mapWidthInBlocks; x++) {

                    Log.i("RandomMapGenerator", "%%% block " + x + ", " + y + ": agd=" + blockIsAboveGroundDungeon[x][y] + " hasPath=" + blockHasPathToGate(x,y));

                    // check if block can reach gate block
                    if (! blockIsAboveGroundDungeon[x][y] && ! backEntranceMade ) {

                        if (! blockHasPathToGate(x,y) ) {
                            Log.i("RandomMapGenerator", "*** BLOCK NEEDS A BACK ENTRANCE ***");

                            isBothXY = false;
                            isHorizontal = false;
                            isVertical = false;

                            GridSelectionStack.direction scanDirection = null;
                            String side = "";

                            // When several neighbours are above-ground blocks, each later test
                            // overwrites the earlier one. The y + 1 neighbour wins if present.
                            if (x > 0 && blockIsAboveGroundDungeon[x - 1][y] ) {
                                scanDirection = GridSelectionStack.direction.WEST;
                                // For example, block x = 2, y = 1 gives a room at x 98, with y at
                                // 75 plus -8..+8.
                                startingRoomX = (x * 50) - 2;
                                startingRoomY = (y * 50) + 25 + MathUtils.random(16) - 8;
                                startX = startingRoomX;
                                startY = startingRoomY;
                                isVertical = true;
                                isBothXY = true;
                                side = "e";
                            }
                            if (x < mapWidthInBlocks - 1 && blockIsAboveGroundDungeon[x + 1][y] ) {
                                scanDirection = GridSelectionStack.direction.EAST;
                                startingRoomX = ((x + 1) * 50) + 2;
                                startingRoomY = (y * 50) + 25 + MathUtils.random(16) - 8;
                                startX = startingRoomX + 1;
                                startY = startingRoomY;
                                isVertical = true;
                                isBothXY = true;
                                side = "w";
                            }
                            if (y > 0 && blockIsAboveGroundDungeon[x][y - 1] ) {
                                scanDirection = GridSelectionStack.direction.SOUTH;
                                startingRoomX = (x * 50) + 25 + MathUtils.random(16) - 8;
                                // Equals y * 50 + 2, two tiles inside the block's lower-y edge.
                                startingRoomY = ((y - 1) * 50) + 50 + 2;
                                startX = startingRoomX;
                                startY = startingRoomY + 2;
                                isHorizontal = true;
                                side = "n";
                            }
                            if (y < mapHeightInBlocks - 1 && blockIsAboveGroundDungeon[x][y + 1] ) {
                                scanDirection = GridSelectionStack.direction.NORTH;
                                startingRoomX = (x * 50) + 25 + MathUtils.random(16) - 8;
                                startingRoomY = ((y + 1) * 50) - 2;
                                startX = startingRoomX;
                                startY = startingRoomY + 1;
                                isHorizontal = true;
                                side = "s";
                            }

                            if (! side.equals("")) {
                                Vector2 closestHallwaySpot = findClosestHallwaySpot(startingRoomX, startingRoomY, scanDirection, 10);
                                int roomN = findClosestRoom(numRooms, scanDirection, 10);
                                if ( roomN != -1 ) {
                                    // Uses the nearest room centre instead when it is closer than
                                    // the nearest hallway spot.
                                    if (library.getDistance(startX, startY, (int) closestHallwaySpot.x, (int) closestHallwaySpot.y)
                                            > library.getDistance(startX, startY, roomX[roomN], roomY[roomN])) {
                                        Log.i("RandomMapGenerator", "Room #" + roomN + " is closer than any hallway to back entrance room at " + startX + ", " + startY);
                                        closestHallwaySpot.x = roomX[roomN];
                                        closestHallwaySpot.y = roomY[roomN];
                                    } else {
                                        Log.i("RandomMapGenerator", "Hallway at " + (int) closestHallwaySpot.x + ", " + (int) closestHallwaySpot.y + " is closest point to back entrance room at " + startX + ", " + startY);
                                    }
                                } else {
                                    Log.i("RandomMapGenerator", "Hallway at " + (int) closestHallwaySpot.x + ", " + (int) closestHallwaySpot.y + " is closest point to back entrance room at " + startX + ", " + startY);
                                }
                                if ( closestHallwaySpot.x != -1 && closestHallwaySpot.y != -1) {

                                    // Runs from the existing spot out to the new entrance, using
                                    // numRooms as the hall index. The final true marks it as the
                                    // rear-entrance hallway.
                                    Vector2 endVec = runHallway((int) closestHallwaySpot.x, (int) closestHallwaySpot.y, startX, startY, numRooms, minEndSpotDistance, minHallWidth, hallSize, hallReach, isBothXY, isHorizontal, isVertical, true);

                                    if ( endVec.x != -1 ) {
                                        // The 5x5 opening template count must be at least 1. The
                                        // name ends with the side letter, e.g.
                                        // "opening_room_5x5_03_e".
                                        int randomNum = MathUtils.random(world.numOpeningRooms5x5 - 1);
                                        String name = "opening_room_5x5_";
                                        if (randomNum < 10) {
                                            name += ("0" + randomNum);
                                        } else {
                                            name += randomNum;
                                        }
                                        name += ("_" + side);

                                        Log.i("RandomMapGenerator", "placing stamp " + name + " at " + startingRoomX + ", " + startingRoomY);
                                        doSettingStamp(startingRoomX, startingRoomY, name, numRooms, false, false, false);
                                        roomX[numRooms] = startingRoomX;
                                        roomY[numRooms] = startingRoomY;
                                        roomType[numRooms] = Library.roomTypes.NONE;
                                        rearEntranceSide = side;
                                        rearEntranceRoomNum = numRooms;
                                        rearEntranceX = startingRoomX;
                                        rearEntranceY = startingRoomY;
                                        pointToRearEntranceX = (int) closestHallwaySpot.x;
                                        pointToRearEntranceY = (int) closestHallwaySpot.y;
                                        // Limits the map to one rear entrance; later blocks are
                                        // still scanned but skipped.
                                        backEntranceMade = true;
                                        numRooms++;
                                    } else {
                                        Log.i("RandomMapGenerator", "There was a problem running the hallway to the end spot");
                                    }
                                    Log.i("RandomMapGenerator", "-------------------------------------------");

                                } else {
                                    Log.i("RandomMapGenerator", "Cannot find a spot to start hallway " + numRooms +
                                            " for back entrance (dist=25, minDist=5)", true);
                                    Log.i("RandomMapGenerator", "-------------------------------------------");
                                }

                            }
                        }
                    }
                }
            }

            gateRoomWidth = roomWidth[0];
            gateRoomHeight = roomHeight[0];
            entranceIsEastWest = startingRoomEntranceSide.equals("e") || startingRoomEntranceSide.equals("w");
            Log.i("RandomMapGenerator", "entrance room #0 positioned at " + roomX[0] + ", " + roomY[0] + ", size " + gateRoomWidth + "w x " + gateRoomHeight + "h, ew=" + entranceIsEastWest);

        }
        
    }

}
