package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Carves roads, hallways and rooms into the ground and surface layers. It records what holds each
 * cell in spotTakenGrid and roomNumberGrid, and both grids are indexed [x][y].
 */
public class RandomMapGenerator {

    private Library library;
    private World world;

    public enum takenByTypes {
        NONE,
        BLOCKED,
        GATE,
        HALLWAY,
        ROOM;
    }
    private takenByTypes[][] spotTakenGrid;

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;

    /**
     * Room cells hold their room index. A hallway cell whose entry was nonzero gets -1-hallwayId,
     * so hallway 0 is stored as -1 and hallway 3 as -4. These negative values never clash with
     * room indices of zero or more.
     */
    private int[][] roomNumberGrid;

    private Library.roomTypes[] roomType;
    private int[] roomY;
    private int[] roomX;
    private int[] roomHeight;
    private int[] roomWidth;

    public int mapHeight;
    public int mapWidth;

    /**
     * Returns true when a road or bridge goes on the cell centerX,centerY. The start point only
     * sets the direction: if it shares the row the road runs east-west, otherwise north-south.
     */
    private Boolean placeRoadTile(int centerX, int centerY, int startX, int startY, String roadType, Boolean waterOverride, Boolean stopAtTrees) {

        Boolean returnVal = false;
        String testTileIdsRoad = library.getMapTileIdChoices("ground_tiles","","path","","","");
        if (world.waterPerimeter) {
            // use the world's ground color
            testTileIdsRoad = library.getMapTileIdChoices("ground_tiles",world.groundColor,"path","","","");
        }
        String testTileIdsRoadDesert = library.getMapTileIdChoices("ground_tiles",world.brownGroundColor,"path","","","");
        String testTileIdsBridgeNS = library.getMapTileIdChoices("cliff_tiles1","","bridge","ns","","");
        String testTileIdsBridgeEW = library.getMapTileIdChoices("cliff_tiles1","","bridge","ew","","");
        String testTileIdsBridgeNSWater = library.getMapTileIdChoices("cliff_tiles1","","water_bridge","ns","","");
        String testTileIdsBridgeEWWater = library.getMapTileIdChoices("cliff_tiles1","","water_bridge","ew","","");

        // Points the water bridge sets at the plain ones so that the 66% pick further down always
        // lands on an existing set.
        if (!world.waterPerimeter) {
            // no other choices
            testTileIdsBridgeNSWater = testTileIdsBridgeNS;
            testTileIdsBridgeEWWater = testTileIdsBridgeEW;
        }

        // direction of road tile
        String roadDir = "ns";
        String channelDir = "ew";
        // A channel can only be bridged when it runs across the road, so channelDir is always the
        // direction opposite roadDir.
        if (centerY == startY) {
            roadDir = "ew";
            channelDir = "ns";
        }

        int checkX = centerX;
        int checkY = centerY;

        // flowers and bushes (and optionally trees) are replaced by the road
        Boolean clearSurfaceTiles = false;
        String surfaceTileSet = getCellTileSet(mapLayerSurface, checkX, checkY);
        if (surfaceTileSet.equals("flower_tiles") || surfaceTileSet.equals("bush_tiles")) {
            clearSurfaceTiles = true;
        }
        // When stopAtTrees is true, tree tiles also count as clearable, and the road replaces them
        // like flowers and bushes.
        if (stopAtTrees && surfaceTileSet.startsWith("tree_tiles")) {
            clearSurfaceTiles = true;
        }

        // On an occupied cell that cannot be cleared, only water can take a bridge. An existing
        // path or anything else makes the call return false.
        if (!isCellEmpty(checkX, checkY) && !clearSurfaceTiles) {
            // bridges over water
            if (getCellTileSet(mapLayerGround, checkX, checkY).equals(world.waterTileSet) && (waterOverride || world.riversEnabled)) {
                Log.i("RandomMapGenerator", "water found at " + checkX + "," + checkY);
                if (getCellTileType(mapLayerGround, checkX, checkY).equals("channel")
                        && getCellTileDir(mapLayerGround, checkX, checkY).equals(channelDir)) {
                    Log.i("RandomMapGenerator", "    * placed bridge at " + checkX + "," + checkY);
                    String bridgeTileIds = testTileIdsBridgeNS;
                    if (roadDir.equals("ew")) {
                        bridgeTileIds = testTileIdsBridgeEW;
                    }
                    // A zero id is never written, but the cell is still reported as placed.
                    int bridgeTileId = library.getRandomChoiceInt(bridgeTileIds);
                    if (bridgeTileId != 0) {
                        setCellTile(mapLayerSurface, bridgeTileId, checkX, checkY, false);
                    }
                    returnVal = true;
                } else if (!getCellTileType(mapLayerGround, checkX, checkY).equals("channel") && waterOverride && world.waterPerimeter) {
                    Log.i("RandomMapGenerator", "    * placed bridge at " + checkX + "," + checkY);
                    // mostly walkable water bridges
                    String bridgeTileIds;
                    if (roadDir.equals("ew")) {
                        // MathUtils.random(100) returns 0 to 100 inclusive, so "< 66" is true 66
                        // times in 101, about 65%.
                        bridgeTileIds = MathUtils.random(100) < 66 ? testTileIdsBridgeEWWater : testTileIdsBridgeEW;
                    } else {
                        bridgeTileIds = MathUtils.random(100) < 66 ? testTileIdsBridgeNSWater : testTileIdsBridgeNS;
                    }
                    int bridgeTileId = library.getRandomChoiceInt(bridgeTileIds);
                    if (bridgeTileId != 0) {
                        setCellTile(mapLayerSurface, bridgeTileId, checkX, checkY, false);
                    }
                    returnVal = true;
                }
            } else if (getCellTileType(mapLayerGround, checkX, checkY).equals("path")) {
                Log.i("RandomMapGenerator", "    * can't place road - existing path at " + checkX + "," + checkY);
                returnVal = false;
            } else {
                Log.i("RandomMapGenerator", "    * can't place road - blocked at " + checkX + "," + checkY);
                returnVal = false;
            }
        } else {
            // Ground whose type contains "tiles" stops the road even on an empty cell.
            if (getCellTileType(mapLayerGround, checkX, checkY).contains("tiles")) {
                Log.i("RandomMapGenerator", "    * can't place road - hit a tile at " + checkX + "," + checkY);
                return false;
            }

            if (world.aboveGroundDungeons && getCellTileType(mapLayerGround, checkX, checkY).equals("sand")) {
                Log.i("RandomMapGenerator", "    * can't place road - hit sand at " + checkX + "," + checkY);
                return false;
            }

            int roadTileId;

            // are there any bridges, water or paths on this tile?
            if (world.waterPerimeter) {
                // The bridge goes on the surface layer and the water stays on the ground layer
                // beneath it.
                if (getCellTileType(mapLayerGround, checkX, checkY).startsWith("water") &&
                        getCellTileSet(mapLayerGround, checkX, checkY).equals(world.waterTileSet)
                ) {
                    // add a bridge... probably walkable water
                    String waterTileIds = testTileIdsBridgeNSWater;
                    if (MathUtils.random(100) >= 66) {
                        // non-traversable bridge tile
                        waterTileIds = testTileIdsBridgeNS;
                    }
                    setCellTile(mapLayerSurface, library.getRandomChoiceInt(waterTileIds), checkX, checkY, false);
                    Log.i("RandomMapGenerator", "    * placed bridge at " + checkX + "," + checkY);
                    return true;
                }

                if (getCellTileSet(mapLayerGround, checkX, checkY).equals("water_tiles")) {
                    String waterTileIds = testTileIdsBridgeNS;
                    if (roadDir.equals("ew")) {
                        waterTileIds = testTileIdsBridgeEW;
                    }

                    roadTileId = library.getRandomChoiceInt(waterTileIds);
                    if (roadTileId != 0) {
                        setCellTile(mapLayerSurface, roadTileId, checkX, checkY, false);
                        Log.i("RandomMapGenerator", "    * placed bridge at " + checkX + "," + checkY);
                        return true;
                    }
                } else if (getCellTileWeather(mapLayerGround, checkX, checkY).equals(world.brownGroundColor)) {
                    // replace desert
                    roadTileId = library.getRandomChoiceInt(testTileIdsRoadDesert);

                    if (clearSurfaceTiles) {
                        clearCellTile(mapLayerSurface, checkX, checkY);
                    }

                } else {
                    // replace diff ground color
                    roadTileId = library.getRandomChoiceInt(testTileIdsRoad);

                    if (clearSurfaceTiles) {
                        clearCellTile(mapLayerSurface, checkX, checkY);
                    }

                }
            } else {
                roadTileId = library.getRandomChoiceInt(testTileIdsRoad);

                if (clearSurfaceTiles) {
                    clearCellTile(mapLayerSurface, checkX, checkY);
                }
            }

            // The road replaces the ground tile. The surface is only cleared for flowers, bushes
            // or trees.
            if (roadTileId != 0) {
                setCellTile(mapLayerGround, roadTileId, checkX, checkY, false);
            }
            Log.i("RandomMapGenerator", "    * placed road at " + checkX + "," + checkY);

            returnVal = true;
        }
        return returnVal;
    }

    private Boolean placeHallwayTiles(int centerX, int centerY, int width, int horizontal, int length, int hallwayId, String hallwayType, Boolean overwriteRooms) {
        return placeHallwayTiles(centerX, centerY, width, horizontal, length, hallwayId, hallwayType, overwriteRooms, false);
    }

    /**
     * Lays a one-cell-wide line centred on centerX,centerY. The status is overwritten for every
     * cell inside the inner bounds, so the last such cell decides the result. It returns false if
     * the centre is off the map, if the clamped span is under 3 cells, or if no cell passes the
     * bounds.
     */
    private Boolean placeHallwayTiles(int centerX, int centerY, int width, int horizontal, int length, int hallwayId, String hallwayType, Boolean overwriteRooms, Boolean overwriteBlankSpace) {

        String baseTileIds = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "");
        String baseTileIdsTiles = baseTileIds;
        if (world.aboveGroundDungeons) {
            baseTileIdsTiles = library.getMapTileIdChoices("ground_tiles", "tiles", "tiles", "", "", "");
        }

        String dbgHdr = "placeHallwayTiles(" + centerX + ", " + centerY + "): ";

        if (centerX < 0 || centerX > mapWidth-1 || centerY < 0 || centerY > mapHeight-1) {
            return false;
        }

        Boolean status = false;

        String logMsg;
        Boolean clearPath;

        int minHalf = 0;

        int minX;
        int maxX;
        int minY;
        int maxY;

        // mapWidth will be higher than the layer width... want a border
        minHalf = (int)(length * 0.5f);
        if (horizontal != 0) {
            // horizontal!
            minX = centerX - minHalf;
            maxX = centerX + minHalf;
            if (minX < 0) {
                minX = 0;
            }
            // The loop below also skips x <= 0, x >= mapWidth-2, y <= 1 and y >= mapHeight-1, so
            // those border cells are never carved.
            if (maxX > mapWidth - 2) {
                maxX = mapWidth - 2;
            }
            // maxX - minX < 2 means fewer than 3 cells. The method returns before changing
            // anything.
            if (maxX - minX < 2) {
                Log.i("RandomMapGenerator", dbgHdr + "too narrow");
                return false;
            }
            maxY = centerY;
            minY = centerY;
        } else {
            // vertical!
            minY = centerY - minHalf;
            maxY = centerY + minHalf;
            if (minY < 1) {
                minY = 1;
            }
            if (maxY > mapHeight - 1) {
                maxY = mapHeight - 1;
            }
            if (maxY - minY < 2) {
                Log.i("RandomMapGenerator", dbgHdr + "too narrow");
                return false;
            }
            minX = centerX;
            maxX = centerX;
        }

        for (int layY = minY; layY <= maxY; layY++) {
            for (int layX = minX; layX <= maxX; layX++) {

                if (layX <= 0 || layY <= 1) {
                    // watch out for out-of-bound
                    continue;
                }

                if (layX >= mapWidth - 2 || layY >= mapHeight - 1) {
                    continue;
                }

                int tileId = getCellTileId(mapLayerGround, layX, layY);
                String tileIdName = getCellTileType(mapLayerSurface, layX, layY);

                clearPath = false;

                // always place tile at original location... well sort of.
                if (layY == centerY && layX == centerX) {
                    clearPath = true;
                }

                // On above-ground dungeon maps this branch resets clearPath, so the centre cell is
                // only carved if it is a solid cliff or overwriteBlankSpace is set.
                if (!world.aboveGroundDungeons) {
                    // only on blank ground tiles
                    if (tileId == 515 || tileId == 0) {
                        clearPath = true;
                    }
                } else {
                    clearPath = true;

                    // only carve through solid cliffs
                    if (!tileIdName.startsWith("solid_cliff") && !overwriteBlankSpace) {
                        clearPath = false;
                    }
                }

                String tileLog = "";
                if (clearPath) {
                    // ground tiles
                    int tileIdx = library.getRandomChoiceInt(baseTileIdsTiles);

                    // Flips horizontally in 50 of 101 cases.
                    Boolean flipH = MathUtils.random(100) < 50;

                    if (tileIdx != 0) {
                        tileLog += "tile=" + tileIdx;
                        setCellTile(mapLayerGround, tileIdx, layX, layY, flipH);

                        // remove surface tiles in caves
                        if (world.aboveGroundDungeons) {
                            clearCellTile(mapLayerSurface, layX, layY);
                        }

                        // Only NONE cells, or ROOM cells when overwriteRooms is set, become
                        // HALLWAY. BLOCKED, GATE and existing HALLWAY cells keep their type,
                        // though the ground tile is still replaced.
                        if (spotTakenGrid[layX][layY] == takenByTypes.NONE) {
                            spotTakenGrid[layX][layY] = takenByTypes.HALLWAY;
                            if (roomNumberGrid[layX][layY] != 0) {
                                // hallway is over other stuff..
                                roomNumberGrid[layX][layY] = -1-hallwayId;
                            }
                        } else if (spotTakenGrid[layX][layY] == takenByTypes.ROOM && overwriteRooms) {
                            // hallway may cut through a room
                            spotTakenGrid[layX][layY] = takenByTypes.HALLWAY;
                            if (roomNumberGrid[layX][layY] != 0) {
                                // hallway is over other stuff..
                                roomNumberGrid[layX][layY] = -1-hallwayId;
                            }
                        }
                    }
                } else {
                    tileLog = "tile=XXX, groundId=" + tileId + ", surface type=" + tileIdName;
                }

                // Off dungeon maps any visited cell counts as success. On dungeon maps a cell
                // counts if its ground is now "tiles" or it was carved.
                if (minY == maxY) {
                    // horizontal hallway

                    if (layX == centerX) {
                        logMsg = dbgHdr + tileLog;
                        Log.i("RandomMapGenerator", logMsg);
                    }
                    if (!world.aboveGroundDungeons) {
                        status = true;
                    } else {
                        if (getCellTileType(mapLayerGround, layX, layY).equals("tiles")) {
                            status = true;
                        } else {
                            status = clearPath;
                        }
                    }

                    continue;

                } else if (minX == maxX) {

                    if (layY == centerY) {
                        logMsg = dbgHdr + tileLog;
                        Log.i("RandomMapGenerator", logMsg);
                    }

                    // vertical hallway
                    if (!world.aboveGroundDungeons) {
                        status = true;
                    } else {
                        if (getCellTileType(mapLayerGround, layX, layY).equals("tiles")) {
                            status = true;
                        } else {
                            status = clearPath;
                        }
                    }

                }

            }
        }

        return status;
    }

    /**
     * Fills a rectangle centred on centerX,centerY with room floor. It needs at least 4 by 4 cells
     * after clamping, no ROOM cell inside, and a HALLWAY cell within one cell of the rectangle. It
     * returns true if at least one cell was drawn.
     */
    private Boolean placeRoomTiles(int centerX, int centerY, int width, int height,int roomIndex, String roomTypeName) {

        String baseTileIds = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "");
        String bloodTileIds = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground_blood", "", "", "");

        int tileIdx;

        int minHalf = 0;

        int minX;
        int maxX;
        int minY;
        int maxY;

        Boolean success = false;

        if (centerX < 0 || centerX > mapWidth-1 || centerY < 0 || centerY > mapHeight-1) {
            return false;
        }

        // Height 7 gives half 3, so rows run from centerY-3 to centerY+3 and roomGridY is 6. An
        // even height of 6 also covers 7 rows.
        minHalf = (int) (height * 0.5f);
        minY = centerY - minHalf;
        maxY = centerY + minHalf;
        if (minY < 1) {
            minY = 1;
        }
        if (maxY > mapHeight - 1) {
            maxY = mapHeight - 1;
        }

        minHalf = (int) (width * 0.5f);
        minX = centerX - minHalf;
        maxX = centerX + minHalf;
        if (minX < 0) {
            minX = 0;
        }
        if (maxX > mapWidth - 2) {
            maxX = mapWidth - 2;
        }

        int roomGridX = maxX - minX;
        int roomGridY = maxY - minY;

        // roomGridX < 3 means fewer than 4 columns, because the span counts both ends.
        if (roomGridX < 3 || roomGridY < 3) {
            // too small
            return false;
        }

        // don't place room on top of another room
        Boolean testRoom = true;
        for (int layY = minY; layY <= maxY; layY++) {
            for (int layX = minX; layX <= maxX; layX++) {
                if (spotTakenGrid[layX][layY] == takenByTypes.ROOM) {
                    testRoom = false;
                    break;
                }
            }
        }

        // only place rooms next to an existing hallway
        Boolean siblingHallway = false;
        // The ring scan also covers the interior, so a hallway inside the rectangle is enough.
        for (int layY = minY - 1; layY <= maxY + 1; layY++) {
            for (int layX = minX - 1; layX <= maxX + 1; layX++) {
                if (layY < 0 || layY > mapHeight - 1 || layX < 0 || layX > mapWidth - 1) {
                    continue;
                }
                if (spotTakenGrid[layX][layY] == takenByTypes.HALLWAY) {
                    siblingHallway = true;
                }
            }
        }
        if (!siblingHallway) {
            return false;
        }

        if (testRoom) {
            Log.i("RandomMapGenerator", "placed room center at " + centerX + "," + centerY + " (w=" + width + ", h=" + height + ")");
            for (int layY = minY; layY <= maxY; layY++) {
                for (int layX = minX; layX <= maxX; layX++) {

                    // BLOCKED cells stay BLOCKED and keep their room number, so the room gets
                    // holes there.
                    if (spotTakenGrid[layX][layY] == takenByTypes.BLOCKED) {
                        // don't draw
                        continue;
                    }

                    Boolean flipH = MathUtils.random(100) < 50;

                    int randomChance = MathUtils.random(100);

                    // torture chambers get some blood-stained floor tiles
                    if (roomType[roomIndex] == Library.roomTypes.TORTURE_CHAMBER && randomChance < 15) {
                        tileIdx = library.getRandomChoiceInt(bloodTileIds);
                    } else {
                        tileIdx = library.getRandomChoiceInt(baseTileIds);
                    }

                    // Occupancy is recorded even when no tile id is found, so the cell still
                    // blocks later rooms.
                    spotTakenGrid[layX][layY] = takenByTypes.ROOM;
                    roomNumberGrid[layX][layY] = roomIndex;

                    if (tileIdx != 0) {
                        setCellTile(mapLayerGround, tileIdx, layX, layY, flipH);
                    }

                    success = true;
                }
            }

            if (success) {
                // Stored centre and size come from the clamped bounds and can differ from the
                // request. For minX=10 and maxX=16, roomGridX is 6, width is 7 and roomX is
                // (int)(3.5 + 10) = 13.
                roomX[roomIndex] = (int) ((roomGridX + 1) * 0.5f + minX);
                roomY[roomIndex] = (int) ((roomGridY + 1) * 0.5f + minY);
                roomHeight[roomIndex] = roomGridY + 1;
                roomWidth[roomIndex] = roomGridX + 1;
                // Rooms are labelled by letter: index 0 is 'A' and 1 is 'B'.
                Log.i("RandomMapGenerator", "Placed room #" + roomIndex + " [" + (char) (roomIndex + 'A') + "] (" + roomType[roomIndex].toString() + ") at " + roomX[roomIndex] + "," + roomY[roomIndex] + " w=" + roomWidth[roomIndex] + " h=" + roomHeight[roomIndex]);
            }
        }

        return success;
    }
}
