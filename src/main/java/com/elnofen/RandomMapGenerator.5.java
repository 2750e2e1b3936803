package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

public class RandomMapGenerator {

    public enum takenByTypes {
        NONE,
        BLOCKED,
        GATE,
        HALLWAY,
        ROOM
    }

    // Pod values:
    // -1: not a room
    // 0: gate room
    // 999: outside (not part of map)
    // < -1: hallway pod
    // any other value: room pod
    public static Integer NOT_ROOM = -1;
    public static Integer OUTSIDE = 999;
    public static Integer GATE_ROOM = 0;

    private int[] roomX;
    private int[] roomY;
    private int numRooms;
    private int[] podRoomNumber;
    /**
     * Indexed [x][y], as in positionGate.
     */
    private takenByTypes[][] spotTakenGrid;
    // map size - in tiles
    public int mapWidth;
    public int mapHeight;
    public int startX;
    public int startY;
    // gate location
    public int gateX;
    public int gateY;
    public Boolean gateFlipX;
    private World world;
    private TiledMapTileLayer mapLayerSurface;
    private TiledMapTileLayer mapLayerWalls;
    private TiledMapTileLayer mapLayerObjects;
    private TiledMapTileLayer mapLayerInteract;
    public Boolean positionRandomStart;

    // positionPlayerStart
    //  if position random start is enabled, picks a start spot (a random empty cell, or a random
    //  room in hallway mode) that has at least 18 empty cells in the 5x5 area around it
    public void positionPlayerStart() {
        // positionRandomStart is a Boolean, so it must be set before this call; unboxing null
        // throws.
        if (positionRandomStart) {
            Log.i("RandomMapGenerator","positionPlayerStart()");
            Boolean roomIsEmpty = false;
            // make 100 attempts to find an empty room
            for (int attempts=100; ((!roomIsEmpty) && (attempts>0)); attempts--) {
                if (!world.hallsEnabled) {
                    // pick a random empty cell away from the map edge, up to 100 tries
                    Boolean spotFound = false;
                    for (int spotAttempts=100; ((!spotFound) && (spotAttempts>0)); spotAttempts--) {
                        // MathUtils.random(n) returns 0..n inclusive, so startX falls in
                        // 3..mapWidth-4. For example, mapWidth 20 gives 3..16, which keeps the 5x5
                        // check below inside the map.
                        startX = MathUtils.random(mapWidth - 7) + 3;
                        startY = MathUtils.random(mapHeight - 7) + 3;
                        if (isCellEmpty(startX, startY, true, true)) {
                            spotFound = true;
                        }
                    }
                } else {
                    // hallway mode - start in a random room
                    int entryRoomNum = MathUtils.random(numRooms - 5) + 4;
                    // entryRoomNum is 4..numRooms-1; for example, numRooms 12 gives 4..11, so
                    // rooms 0 to 3 are never picked as the start.
                    startX = roomX[entryRoomNum];
                    startY = roomY[entryRoomNum];
                    Log.i("RandomMapGenerator","starting in room #" + entryRoomNum);
                }
                Log.i("RandomMapGenerator","startX="+startX+" startY="+startY);
                // count the empty cells in the 5x5 area around the start
                int foundEmptySpots = 0;
                for (int x=-2; x<=2; x++) {
                    for (int y=-2; y<=2; y++) {
                        if (isCellEmpty(startX+x,startY+y, true, false)) {
                            foundEmptySpots++;
                        }
                    }
                }
                // At least 18 of the 25 cells must be empty, so at most 7 may be taken. If all 100
                // attempts fail, the last picked start is kept.
                if (foundEmptySpots<18) {
                    Log.i("RandomMapGenerator","  " + foundEmptySpots + " empty spots (<18)");
                } else {
                    roomIsEmpty = true;
                }
            }
        }
    }

    // positionGateForSpecialMap
    //
    // Searches the interact layer for a tile of "exit" type and places the gate there.
    public void positionGateForSpecialMap() {
        Log.i("RandomMapGenerator","positionGateForSpecialMap()");
        // did the map supply data?
        if (library.mapParamExitIsGate) {
            // if so, use it to set flip parameter of gate
            gateFlipX = library.mapParamGateFlipX;
            // and seek for tile indicating where gate should be placed
            for(int y = mapHeight-1; y >= 0; y--) {
                // Rows are scanned from the top down and left to right, and every match overwrites
                // the last. With several exit tiles, the gate lands on the lowest-y row's
                // rightmost one.
                for(int x = 0; x < mapWidth; x++) {
                    // Tile id 0 means an empty cell, so the library lookup is skipped for it.
                    int tileIndex = getCellTileId(mapLayerInteract, x, y);
                    // tile found - use library to see if it's "exit" type
                    if (tileIndex!=0 && library.getMapTileFromLibrary(tileIndex).type.equals("exit")) {
                        // update gate location accordingly
                        gateX = x;
                        gateY = y;
                    }
                }
            }

            // now just update surface/walls/blocked to place gate
            Log.i("RandomMapGenerator","gate position " + gateX + ", " + gateY);
            // When no exit tile is found, gateX keeps its earlier value; -1 skips placement.
            if (gateX!=-1) {
                positionGate();
            }
        }
    }

    // positionGate
    //
    //  sets map data for the gate at gateX/gateY
    //  ...and marks spotTakenGrid so things aren't placed there.
    public void positionGate() {
        Log.i("RandomMapGenerator","positionGate()");
        // A flipped gate runs vertically (gateY-1 and gateY+1) and is walled on column gateX-1. An
        // unflipped gate runs horizontally and is walled on row gateY+1.
        if (gateFlipX) {
            // LEFT
            Log.i("RandomMapGenerator", "   placing left gate at " + gateX + "," + (gateY - 1), true);
            setCellTile(mapLayerSurface, 449, gateX, gateY + 1, gateFlipX);
            setCellTile(mapLayerWalls, 0, gateX, gateY + 1, gateFlipX);
            // RIGHT
            Log.i("RandomMapGenerator", "   placing right gate at " + gateX + "," + (gateY + 1), true);
            setCellTile(mapLayerSurface, 450, gateX, gateY - 1, gateFlipX);
            setCellTile(mapLayerWalls, 0, gateX, gateY - 1, gateFlipX);
            // update walls
            if (gateX>0) {
                spotTakenGrid[gateX - 1][gateY] = takenByTypes.BLOCKED;
                spotTakenGrid[gateX - 1][gateY - 1] = takenByTypes.BLOCKED;
                spotTakenGrid[gateX - 1][gateY + 1] = takenByTypes.BLOCKED;
            }
        } else {
            // LEFT
            Log.i("RandomMapGenerator","   placing left gate at " + (gateX-1) + "," + gateY, true);
            setCellTile(mapLayerSurface, 449, gateX - 1, gateY, gateFlipX);
            setCellTile(mapLayerWalls, 0, gateX + 1, gateY, gateFlipX); // 0=clear wall
            // RIGHT
            Log.i("RandomMapGenerator","   placing right gate at " + (gateX+1) + "," + gateY, true);
            setCellTile(mapLayerSurface, 450, gateX + 1, gateY, gateFlipX);
            setCellTile(mapLayerWalls, 0, gateX - 1, gateY, gateFlipX);
            // update walls
            if (gateY<(mapHeight-1)) {
                spotTakenGrid[gateX][gateY+1] = takenByTypes.BLOCKED;
                spotTakenGrid[gateX-1][gateY+1] = takenByTypes.BLOCKED;
                spotTakenGrid[gateX+1][gateY+1] = takenByTypes.BLOCKED;
            }
        }
    }

    // clears the surface and object tiles in front of the gate
    public void clearFrontOfGate() {
        // The front is the side opposite the cells positionGate blocks: gateX+1 when flipped,
        // gateY-1 otherwise.
        if (gateFlipX) {
            // clear surface
            clearCellTile(mapLayerSurface, gateX+1, gateY);
            // clear spike and other potential obstacles
            clearCellTile(mapLayerObjects, gateX+1, gateY);
        } else {
            // clear surface
            clearCellTile(mapLayerSurface, gateX, gateY-1);
            // clear spike and other potential obstacles
            clearCellTile(mapLayerObjects, gateX, gateY-1);
        }
    }


    // isRoom
    // isHallway
    // isGateRoom
    //   see documentation for podRoomNumber definitions (above)
    //   NOTE: isRoom is also true for "GateRoom"
    public Boolean isRoom(int podNum) {
        // The range check applies only to generated maps (empty special map path), and podNum
        // equal to numRooms passes it.
        if ((library.specialMapPath.equals(""))&&((podNum<0)||(podNum>numRooms))) {
            return false;
        }
        if (podRoomNumber[podNum]<-1) {
            return false;
        }
        if (podRoomNumber[podNum]==NOT_ROOM) {
            return false;
        }
        if (podRoomNumber[podNum]==OUTSIDE) {
            return false;
        }
        // Everything except hallways, NOT_ROOM and OUTSIDE counts, including GATE_ROOM (0).
        return true;
    }
    public Boolean isHallway(int podNum) {
        if ((library.specialMapPath.equals("")) && ((podNum < 0) || (podNum > numRooms))) {
            return false;
        }
        // Hallway pods are any value below -1.
        if (podRoomNumber[podNum]<NOT_ROOM) {
            return true;
        }
        return false;
    }
    public Boolean isGateRoom(int podNum) {
        if ((library.specialMapPath.equals(""))&&((podNum<0)||(podNum>numRooms))) {
            return false;
        }
        if (podRoomNumber[podNum]==GATE_ROOM) {
            return true;
        }
        return false;
    }

    private Library library;

}
