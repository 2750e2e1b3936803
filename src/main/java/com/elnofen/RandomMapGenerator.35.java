package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

public class RandomMapGenerator {
    private World world;
    private Library library;
    private int[][] wallsIdGrid;

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerWalls;
    private TiledMapTileLayer mapLayerSurface;

    public int mapWidth;
    public int mapHeight;

    public int brokenWallRate;
    public int rearEntranceX;
    public int rearEntranceY;
    public String rearEntranceSide;

    /**
     * Cleans up the walls, cliffs and rubble of a generated map: caps wall ends, adds walls beside ground,
     * breaks walls in above-ground dungeons, clears rock at the rear entrance and edges solid cliffs.
     */
    public void cleanUpWalls() {

        // Without halls nothing is changed, not even the center tile below.
        if (!world.hallsEnabled) {
            return;
        }

        Log.i("RandomMapGenerator", "cleanUpWalls()", Boolean.valueOf(true));

        String groundChoices;
        String wallChoicesN;
        String wallChoicesW;
        String cornerChoices;

        String brokenWallChoicesN;
        String brokenWallChoicesInNShort;
        String brokenWallChoicesTopN;
        String brokenWallChoicesW;
        String brokenWallChoicesInWShort;
        String brokenWallChoicesTopW;
        String fallenBlocksChoices;
        String solidCliffCavedChoices;
        String caveInChoices;
        String doorSmashedWallChoicesN;
        String doorSmashedWallChoicesW;

        String groundChunkChoicesNw;
        String groundChunkChoicesN;
        String groundChunkChoicesW;
        String groundChunkChoicesCornerNw;

        String groundColor = world.groundColor;

        // All choice lists are fetched once, before the passes. Wall, broken-wall and smashed-door
        // lists follow groundColor, while rock, cave-in and chunk lists do not.
        groundChoices = library.getMapTileIdChoices("ground_tiles", groundColor, "ground_dark", "", "", "");
        wallChoicesN = library.getMapTileIdChoices("cliff_tiles", groundColor, "wall", "n", "", "", false);
        wallChoicesW = library.getMapTileIdChoices("cliff_tiles", groundColor, "wall", "w", "", "", false);
        library.getMapTileIdChoices("cliff_tiles", groundColor, "wall_corner", "nw", "", "", false);
        cornerChoices = library.getMapTileIdChoices("cliff_tiles", groundColor, "corner", "nw", "", "", false);

        brokenWallChoicesN = library.getMapTileIdChoices("cliff_tiles", groundColor, "wall_broken", "n", "", "", false);
        brokenWallChoicesTopN = library.getMapTileIdChoices("cliff_tiles", groundColor, "wall_broken_top", "n", "", "", false);
        brokenWallChoicesInNShort = library.getMapTileIdChoices("cliff_tiles", groundColor, "wall_broken_short", "n", "", "", false);
        brokenWallChoicesW = library.getMapTileIdChoices("cliff_tiles", groundColor, "wall_broken", "w", "", "", false);
        brokenWallChoicesTopW = library.getMapTileIdChoices("cliff_tiles", groundColor, "wall_broken_top", "w", "", "", false);
        brokenWallChoicesInWShort = library.getMapTileIdChoices("cliff_tiles", groundColor, "wall_broken_short", "w", "", "", false);
        fallenBlocksChoices = library.getMapTileIdChoices("rock_tiles", "", "fallen_blocks", "", "", "", false);
        solidCliffCavedChoices = library.getMapTileIdChoices("cliff_tiles1", "", "solid_cliff_caved", "", "", "", false);
        caveInChoices = library.getMapTileIdChoices("object_tiles2", "", "cavein", "w", "", "", false);

        doorSmashedWallChoicesN = library.getMapTileIdChoices("cliff_tiles", groundColor, "door_smashed", "n", "", "", false);
        doorSmashedWallChoicesW = library.getMapTileIdChoices("cliff_tiles", groundColor, "door_smashed", "w", "", "", false);

        groundChunkChoicesNw = library.getMapTileIdChoices("cliff_tiles1", "", "solid_cliff_chunk", "nw", "", "", false);
        groundChunkChoicesN = library.getMapTileIdChoices("cliff_tiles1", "", "solid_cliff_chunk", "n", "", "", false);
        groundChunkChoicesW = library.getMapTileIdChoices("cliff_tiles1", "", "solid_cliff_chunk", "w", "", "", false);
        groundChunkChoicesCornerNw = library.getMapTileIdChoices("cliff_tiles1", "", "solid_cliff_chunk_corner", "nw", "", "", false);

        int cornerTile;
        int x;
        int y;

        int mapTileId;

        // Example: mapWidth 40 and mapHeight 31 give cell (21, 16). The half is rounded down
        // before the + 1, so odd sizes lose the .5.
        if (Library.ALLOW_WORLD_RECREATE) {
            // Plant a tile in the center of the map.
            setCellTile(mapLayerSurface, 519,
                (int) (this.mapWidth * 0.5f) + 1,
                (int) (this.mapHeight * 0.5f) + 1, false);
        }

        // This is skipped only when doors are enabled and dungeons are below ground.
        if (!world.doorsEnabled || world.aboveGroundDungeons) {
            // Cap wall ends with a corner tile where the next cell along the wall is blank.
            // Goes from South to North, because corner tiles can chain into others.

            for (y = mapHeight - 1; y >= 0; y--) {
                for (x = 0; x < mapWidth; x++) {
                    if (wallsIdGrid[x][y] == 0) continue; // Ignore blank cells.

                    if (getCellTileDir(mapLayerWalls, x, y).contains("w") && getCellTileType(mapLayerWalls, x, y).contains("wall")) {
                        // it's a W-wall
                        if (getCellTileId(mapLayerWalls, x, y - 1) == 0) {
                            // it has a blank cell to the South, so put a corner there.
                            cornerTile = library.getRandomChoiceInt(cornerChoices);
                            // MathUtils.random(1) returns 0 or 1, so each tile laid this way is
                            // flipped half the time.
                            setCellTile(mapLayerWalls, cornerTile, x, (y - 1), (MathUtils.random(1) == 0));
                            Log.i("RandomMapGenerator", "grid " + x + ", " + (y - 1) + " capped with " + cornerTile);
                        }
                    }

                    if (getCellTileDir(mapLayerWalls, x, y).contains("n") && getCellTileType(mapLayerWalls, x, y).contains("wall")) {
                        // it's a N-wall
                        if (getCellTileId(mapLayerWalls, x + 1, y) == 0) {
                            // it has a blank cell to the East, so put a corner there.
                            cornerTile = library.getRandomChoiceInt(cornerChoices);
                            setCellTile(mapLayerWalls, cornerTile, (x + 1), y, (MathUtils.random(1) == 0));
                            Log.i("RandomMapGenerator", "grid " + (x + 1) + ", " + y + " capped with " + cornerTile);
                        }
                    }

                    if (getCellTileDir(mapLayerWalls, x, y).contains("w") && getCellTileType(mapLayerWalls, x, y).equals("corner_door")) {
                        // it's a W-corner door.
                        if (getCellTileId(mapLayerWalls, x, y - 1) == 0) {
                            // it has a blank cell to the South, so put a corner there.
                            cornerTile = library.getRandomChoiceInt(cornerChoices);
                            setCellTile(mapLayerWalls, cornerTile, x, (y - 1), (MathUtils.random(1) == 0));
                            Log.i("RandomMapGenerator", "grid " + x + ", " + (y - 1) + " capped with " + cornerTile);
                        }
                    }

                    if (getCellTileDir(mapLayerWalls, x, y).contains("n") && getCellTileType(mapLayerWalls, x, y).equals("corner_door")) {
                        // it's a N-corner door.
                        if (getCellTileId(mapLayerWalls, x + 1, y) == 0) {
                            // it has a blank cell to the East, so put a corner there.
                            cornerTile = library.getRandomChoiceInt(cornerChoices);
                            setCellTile(mapLayerWalls, cornerTile, (x + 1), y, (MathUtils.random(1) == 0));
                            Log.i("RandomMapGenerator", "grid " + (x + 1) + ", " + y + " capped with " + cornerTile);
                        }
                    }

                }
            }
        }

        // Every blank cell gets walls on the sides where ground touches it. Bottom and right walls
        // go onto the neighbouring ground cell, top and left walls onto the blank cell itself. A
        // target already holding a cliff_tiles wall is not overwritten.
        if (!world.aboveGroundDungeons) {
            // Add walls next to ground.
            for (y = mapHeight - 1; y >= 0; y--) {
                for (x = 0; x < mapWidth; x++) {

                    if (!isCellBlank(x, y)) {
                        continue;
                    }

                    // Top wall.
                    if (getCellTileSet(mapLayerGround, x, (y + 1)).equals("ground_tiles") && !getCellTileSet(mapLayerWalls, x, y).equals("cliff_tiles")) {
                        mapTileId = library.getRandomChoiceInt(wallChoicesN);
                        setCellTile(mapLayerWalls, mapTileId, x, y, (MathUtils.random(1) == 0));
                    }

                    // Bottom wall.
                    if (getCellTileSet(mapLayerGround, x, y - 1).equals("ground_tiles") && !getCellTileSet(mapLayerWalls, x, y - 1).equals("cliff_tiles")) {
                        mapTileId = library.getRandomChoiceInt(wallChoicesN);
                        setCellTile(mapLayerWalls, mapTileId, x, (y - 1), (MathUtils.random(1) == 0));
                    }

                    // Right wall.
                    if (getCellTileSet(mapLayerGround, x + 1, y).equals("ground_tiles") && !getCellTileSet(mapLayerWalls, x + 1, y).equals("cliff_tiles")) {
                        mapTileId = library.getRandomChoiceInt(wallChoicesW);
                        setCellTile(mapLayerWalls, mapTileId, x + 1, y, (MathUtils.random(1) == 0));
                    }

                    // Left wall.
                    if (getCellTileSet(mapLayerGround, x - 1, y).equals("ground_tiles") && !getCellTileSet(mapLayerWalls, x, y).equals("cliff_tiles")) {
                        mapTileId = library.getRandomChoiceInt(wallChoicesW);
                        setCellTile(mapLayerWalls, mapTileId, x, y, (MathUtils.random(1) == 0));
                    }
                }
            }
        }

        // Clear walls for gates.
        for (y = mapHeight-1; y >= 0; y--) {
            for (x = 0; x < mapWidth; x++) {

                // This runs after walls are added, so walls laid on a gate cell by the earlier
                // passes are removed too.
                if(getCellTileSet(mapLayerSurface, x, y).equals("gate_tiles") ) {
                    clearCellTile(mapLayerWalls, x, y);
                }
            }
        }

        if(world.aboveGroundDungeons) {

            // MathUtils.random(30) returns 0 to 30, so the rate runs from -5 to 25 before
            // clamping. Rolls 0 to 5 all end at 0, which is 6 of 31 maps.
            brokenWallRate = MathUtils.random(30)-5;
            if (brokenWallRate < 0) brokenWallRate = 0;
            Log.i("RandomMapGenerator", "brokenWallRate=" + brokenWallRate);

            // Cells whose walls have already been handled.
            Boolean closedOffCells[][] = new Boolean[mapWidth][mapHeight];
            // A new Boolean[][] is filled with null, and unboxing in !closedOffCells[x][y] would
            // throw on null, so every cell is set to false before the pass.
            for (y = mapHeight-1; y >= 0; y--) {
                for (x = 0; x < mapWidth; x++) {
                    closedOffCells[x][y] = false;
                }
            }

            // Go from South to North.
            for (y = mapHeight - 1; y >= 0; y--) {
                for (x = 0; x < mapWidth; x++) {

                    // A north run marks cells east of x, and a west run marks cells at lower y.
                    // This loop reaches both later, so a marked cell is never restarted as a run
                    // of its own. Cells left at -1 are not marked and can still start a run.
                    if (!closedOffCells[x][y]) {

                        Boolean canDestroyWallNorth = possiblyBrokenWallNorth(x, y, 10);
                        Boolean canDestroyWallWest = possiblyBrokenWallWest(x, y, 10);

                        // A cell where both a north and a west break are possible takes neither
                        // branch, so cells where the two walls meet keep their walls here.
                        if(canDestroyWallNorth && !canDestroyWallWest) {
                            // find all N walls of same level ++x and treat them as a single wall. so we know its length.

                            int wallLength = 0;
                            Boolean reachedEaveCell = false;
                            // Counts the cells after x that still carry a north wall, stopping at
                            // the first gap or at the map edge. Example: north walls at x+1, x+2
                            // and x+3 and none at x+4 give wallLength 3, so the loop below handles
                            // the four cells x to x+3.
                            for (int xx = (x + 1); xx < mapWidth && !reachedEaveCell; xx++) {
                                if (hasNorthWall(xx, y)) {
                                    wallLength++;
                                } else {
                                    reachedEaveCell = true;
                                }
                            }
                            Log.i("RandomMapGenerator", "north wall starting at " + x + ", " + y + ", length=" + wallLength);

                            Boolean isEavesStart = false;
                            Boolean isDirtCliffy = false;

                            // Now go across the length of each wall.
                            for (int xx = x; xx <= (x + wallLength); xx++) {
                                int mapTileId0 = -1;
                                Boolean hasFallenBlocks;

                                // Check if starting over dirt cliffy, then set a var.
                                if (y < mapHeight-1 && getCellTileType(mapLayerSurface, xx, y+1).startsWith("solid_cliff")) {
                                    isDirtCliffy = true;
                                }

                                // True when the surface layer has no tile type here. This reading
                                // is taken before any change to the cell, and it decides below
                                // whether fallen blocks may land.
                                Boolean isDirtCliffyCell = getCellTileType(mapLayerSurface, xx, y).equals("");

                                int broke = MathUtils.random(100);
                                // The branch order is the rule set: junctions and doorways first,
                                // then forced run ends, then random choice. broke is 0 to 100
                                // inclusive, so broke < 50 holds for 50 of 101 values, < 33 for 33
                                // and < 66 for 66.
                                if (hasWestWall(xx, y-1)) {
                                    // A W wall meets this cell: leave it alone.
                                    isEavesStart = false;
                                    hasFallenBlocks = false;
                                    isDirtCliffy = false;
                                    mapTileId0 = -1;

                                } else if (xx == x && broke < 50) {
                                    // Half the time, start the first cell with a broken top.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesTopN); // Eaves start.
                                    isEavesStart = true;
                                    hasFallenBlocks = true;

                                } else if (isDoorwayNorth(xx, y)) {
                                    // Sometimes smash the door.

                                    if (broke < 33) {
                                        mapTileId0 = library.getRandomChoiceInt(doorSmashedWallChoicesN);
                                    } else {
                                        mapTileId0 = -1;
                                    }
                                    isEavesStart = false;
                                    hasFallenBlocks = false;
                                    isDirtCliffy = false;

                                } else if (isEavesStart && hasWestWall(xx+1, y-1)) {
                                    // End of Eaves runs.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesN);

                                    isEavesStart = false;
                                    hasFallenBlocks = true;
                                    isDirtCliffy = false;
                                } else if (isEavesStart && isDoorwayNorth(xx+1, y)) {
                                    // End of Eaves runs.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesN);
                                    isEavesStart = false;
                                    hasFallenBlocks = true;
                                    isDirtCliffy = false;

                                } else if (xx == (x + wallLength) && isEavesStart) {
                                    // End of Eaves runs.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesN);

                                    isEavesStart = false;
                                    hasFallenBlocks = true;
                                } else if (xx == (x + wallLength)) {
                                    // Last wall cell, not broken. So use a plain wall tile.
                                    mapTileId0 = library.getRandomChoiceInt(wallChoicesN);
                                    isEavesStart = false;
                                    hasFallenBlocks = false;

                                } else if (broke < 33 && isEavesStart) {
                                    // Extend eaves.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesInNShort);
                                    isEavesStart = true;
                                    hasFallenBlocks = true;
                                } else if (broke < 66 && isEavesStart) {
                                    // End of Eaves runs.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesN);
                                    isEavesStart = false;
                                    hasFallenBlocks = true;
                                } else if (broke < 66 && !isEavesStart) {
                                    // New Eaves run.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesTopN);
                                    isEavesStart = true;
                                    hasFallenBlocks = true;
                                } else if (!isEavesStart) {
                                    // Keep a plain wall.
                                    mapTileId0 = library.getRandomChoiceInt(wallChoicesN);
                                    isEavesStart = false;
                                    hasFallenBlocks = false;
                                } else {
                                    // Inside an eaves run: the wall is gone here.
                                    isEavesStart = true;
                                    hasFallenBlocks = true;
                                    mapTileId0 = 0;
                                }

                                // 0 clears the wall, a positive id is placed, and -1 leaves the
                                // existing tile in the cell.
                                if (mapTileId0 == 0) {
                                    clearCellTile(mapLayerWalls, xx, y);
                                    closedOffCells[xx][y] = true;

                                    // Next to a dirt cliff, the collapse may cave in the cliff to the North.
                                    broke = MathUtils.random(100);
                                    // Once any cell has solid cliff beyond it, isDirtCliffy stays
                                    // true for the rest of the run. Only a junction, doorway or
                                    // run end resets it.
                                    if (isDirtCliffy && broke < 33) {
                                        mapTileId0 = library.getRandomChoiceInt(caveInChoices);
                                        setCellTile(mapLayerSurface, mapTileId0, xx, y, true);

                                        // After a cave-in the cell gets no fallen blocks, because
                                        // both flags are cleared.
                                        isDirtCliffyCell = false;
                                        hasFallenBlocks = false;

                                        mapTileId0 = library.getRandomChoiceInt(solidCliffCavedChoices);
                                        // The cliff cell beyond the wall, at y + 1, gets a caved
                                        // tile to go with the cave-in.
                                        setCellTile(mapLayerSurface, mapTileId0, xx, y+1, false);
                                    }
                                } else if (mapTileId0 > 0) {
                                    setCellTile(mapLayerWalls, mapTileId0, xx, y, false);
                                    closedOffCells[xx][y] = true;
                                }

                                // Drop fallen blocks on empty surface beside broken wall.
                                broke = MathUtils.random(100);
                                // Blocks drop on 66 of 101 rolls, and always where the wall was
                                // cleared and no cave-in replaced mapTileId0.
                                if (hasFallenBlocks &&  (broke < 66 || mapTileId0 == 0)) {
                                    if (isDirtCliffyCell) {
                                        mapTileId0 = library.getRandomChoiceInt(fallenBlocksChoices);
                                        setCellTile(mapLayerSurface, mapTileId0, xx, y, (MathUtils.random(100) < 50));
                                    }
                                }
                            }
                        }

                        if(canDestroyWallWest && !canDestroyWallNorth) {

                            // find all W walls of same level --y and treat them as a single wall. so we know its length.
                            int wallLength = 0;
                            Boolean reachedEaveCell = false;
                            for (int yy = (y-1); y > 0 && !reachedEaveCell; yy--) {
                                if (hasWestWall(x, yy)) {
                                    wallLength++;
                                } else {
                                    reachedEaveCell = true;
                                }
                            }
                            Log.i("RandomMapGenerator", "west wall starting at " + x + ", " + y + ", length=" + wallLength);

                            Boolean isEavesStart = false;
                            Boolean isDirtCliffy = false;

                            // Now go across the length of each wall.
                            for (int yy = y; yy >= (y - wallLength); yy--) {
                                int mapTileId0 = -1;
                                Boolean hasFallenBlocks;


                                // Check if starting over dirt cliffy, then set a var.
                                if (x > 0 && getCellTileType(mapLayerSurface, x-1, yy).startsWith("solid_cliff")) {
                                    isDirtCliffy = true;
                                }

                                Boolean isDirtCliffyCell = getCellTileType(mapLayerSurface, x, yy).equals("");

                                int broke = MathUtils.random(100);

                                // A north wall on the same cell makes it a junction, so the west
                                // run leaves the cell unchanged and closes any open run.
                                if (hasNorthWall(x, yy)) {
                                    // A N wall meets this cell: leave it alone.
                                    isEavesStart = false;
                                    hasFallenBlocks = false;
                                    isDirtCliffy = false;
                                    mapTileId0 = -1;


                                } else if ((yy == y) && broke < 50) {
                                    // Half the time, start the first cell with a broken top.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesTopW); // Eaves start.
                                    isEavesStart = true;
                                    hasFallenBlocks = true;

                                } else if (isDoorwayWest(x, yy)) {

                                    if (broke < 33) {
                                        mapTileId0 = library.getRandomChoiceInt(doorSmashedWallChoicesW);
                                    } else {
                                        mapTileId0 = -1;
                                    }
                                    isEavesStart = false;
                                    hasFallenBlocks = false;
                                    isDirtCliffy = false;

                                } else if (isEavesStart && hasNorthWall(x, yy-1)) {
                                    // End of Eaves runs.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesW);

                                    isEavesStart = false;
                                    hasFallenBlocks = true;
                                    isDirtCliffy = false;
                                } else if (isEavesStart && isDoorwayWest(x, yy-1)) {
                                    // End of Eaves runs.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesW);

                                    isEavesStart = false;
                                    hasFallenBlocks = true;
                                    isDirtCliffy = false;
                                } else if (yy == (y - wallLength) && isEavesStart) {
                                    // End of Eaves runs.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesW);
                                    isEavesStart = false;
                                    hasFallenBlocks = true;

                                } else if (yy == (y - wallLength)) {
                                    // Last wall cell, not broken. So use a plain wall tile.
                                    mapTileId0 = library.getRandomChoiceInt(wallChoicesW);
                                    isEavesStart = false;
                                    hasFallenBlocks = false;

                                } else if (broke < 33 && isEavesStart) {
                                    // Extend eaves.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesInWShort);
                                    isEavesStart = true;
                                    hasFallenBlocks = true;
                                } else if (broke < 66 && isEavesStart) {
                                    // End of Eaves runs.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesW);
                                    isEavesStart = false;
                                    hasFallenBlocks = true;
                                } else if (broke < 66 && !isEavesStart) {
                                    // New Eaves run.
                                    mapTileId0 = library.getRandomChoiceInt(brokenWallChoicesTopW);
                                    isEavesStart = true;
                                    hasFallenBlocks = true;
                                } else if (!isEavesStart) {
                                    // Keep a plain wall.
                                    mapTileId0 = library.getRandomChoiceInt(wallChoicesW);
                                    isEavesStart = false;
                                    hasFallenBlocks = false;
                                } else {
                                    // Inside an eaves run: the wall is gone here.
                                    isEavesStart = true;
                                    hasFallenBlocks = true;
                                    mapTileId0 = 0;
                                }



                                if (mapTileId0 == 0) {
                                    clearCellTile(mapLayerWalls, x, yy);

                                    closedOffCells[x][yy] = true;

                                    // Next to a dirt cliff, the collapse may cave in the cliff to the West.
                                    broke = MathUtils.random(100);
                                    if (isDirtCliffy && broke < 33) {
                                        mapTileId0 = library.getRandomChoiceInt(caveInChoices);
                                        setCellTile(mapLayerSurface, mapTileId0, x, yy, false);

                                        hasFallenBlocks = false;

                                        // clear dirt cliff.
                                        mapTileId0 = library.getRandomChoiceInt(solidCliffCavedChoices);
                                        setCellTile(mapLayerSurface, mapTileId0, (x-1), yy, true);
                                    }
                                } else if (mapTileId0 != 0) {
                                    setCellTile(mapLayerWalls, mapTileId0, x, yy, false);
                                    closedOffCells[x][yy] = true;
                                }

                                // Drop fallen blocks on empty surface beside broken wall.
                                broke = MathUtils.random(100);
                                if (hasFallenBlocks &&  (broke < 66 || mapTileId0 == 0)) {
                                    // The surface type is read again here, so a cave-in tile just
                                    // placed on this cell keeps blocks off it.
                                    if (getCellTileType(mapLayerSurface, x, yy).equals("")) {
                                        mapTileId0 = library.getRandomChoiceInt(fallenBlocksChoices);
                                        setCellTile(mapLayerSurface, mapTileId0, x, yy, (MathUtils.random(100) < 50));
                                    }
                                }
                            }
                        }
                    }

                    // Put dark ground and cliff chunks under walls standing on ground id 515.
                    Boolean isCornerNw = Boolean.valueOf(getCellTileType(mapLayerWalls, x, y).equals("corner")) &&
                        getCellTileSet(mapLayerWalls, x, y).equals("cliff_tiles") &&
                        getCellTileDir(mapLayerWalls, x, y).equals("nw");

                    // This runs for every cell of the pass, whether or not it was closed off, and
                    // only where the ground cell holds id 515.
                    if (hasNorthWall(x, y) || hasWestWall(x, y) || isCornerNw) {
                        if (getCellTileId(mapLayerGround, x, y) == 515) {

                            mapTileId = library.getRandomChoiceInt(groundChoices);
                            if (mapTileId != 0) {
                                // The dark ground takes the surface tile's flip, so the two layers
                                // stay mirrored together.
                                Boolean flip = getCellTileFlip(mapLayerSurface, x, y);
                                setCellTile(mapLayerGround, mapTileId, x, y, flip);

                                // Don't overwrite edge chunks with interior ones.
                                if (!getCellTileType(mapLayerSurface, x, y).equals("solid_cliff_chunk")) {
                                    // The check above means one of these branches picks a chunk
                                    // id, replacing the ground id chosen before.
                                    if (isCornerNw) {
                                        mapTileId = library.getRandomChoiceInt(groundChunkChoicesCornerNw);

                                    } else if (hasNorthWall(x, y) && hasWestWall(x, y)) {
                                        mapTileId = library.getRandomChoiceInt(groundChunkChoicesNw);

                                    } else if (hasNorthWall(x, y)) {
                                        mapTileId = library.getRandomChoiceInt(groundChunkChoicesN);

                                    } else if (hasWestWall(x, y)) {
                                        mapTileId = library.getRandomChoiceInt(groundChunkChoicesW);
                                    }

                                    if (mapTileId != 0) {
                                        setCellTile(mapLayerSurface, mapTileId, x, y, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // Clear rock in front of the rear entrance.
            if (rearEntranceX != -1) {
                Log.i("RandomMapGenerator", "BLASTING AWAY ROCK FROM REAR ENTRANCE");

                // rearEntranceSide must not be null here, or equals throws. Rock is cleared around
                // a point four cells out from the entrance on its side. Any side other than s, n
                // or e is treated as west. Example: an entrance at (10, 20) on side e clears
                // around (14, 20).
                if(rearEntranceSide.equals("s")) {
                    clearRock(rearEntranceX, rearEntranceY-4, 4);
                } else if (rearEntranceSide.equals("n")) {
                    clearRock(rearEntranceX, rearEntranceY + 4, 4);
                } else if (rearEntranceSide.equals("e")) {
                    clearRock(rearEntranceX + 4, rearEntranceY, 4);
                } else {
                    clearRock(rearEntranceX-4, rearEntranceY, 4);
                }
            }


            // Edge solid cliffs and cliff chunks with cliff tiles over plain ground.
            String cliffChoices = library.getMapTileIdChoices("cliff_tiles1", groundColor, "cliff", "", "", "");
            String groundPlainChoices = library.getMapTileIdChoices("ground_tiles", groundColor, "ground", "", "", "");

            String groundTile = "";
            String surfaceType = "";
            String surfaceTile = "";

            // A tile placed on a neighbour has type "cliff", not "solid_cliff". Cells edged in
            // this pass therefore do not spread the edging further when the loop reaches them
            // later.
            for (y = mapHeight - 1; y >= 0; y--) {
                for (x = 0; x < mapWidth; x++) {

                    surfaceType = getCellTileType(mapLayerSurface, x, y);

                    // A side is edged only when its ground type is plain "ground" and isCellEmpty
                    // holds there. The ground under each new cliff edge is reset to a plain ground
                    // tile.
                    if (surfaceType.equals("solid_cliff")) {
                        groundTile = getCellTileType(mapLayerGround, x, y+1);
                        if (groundTile.equals("ground") && isCellEmpty(x, y+1)) {

                            mapTileId = library.getRandomChoiceInt(cliffChoices);
                            setCellTile(mapLayerSurface, mapTileId, x, y + 1, (MathUtils.random(1) == 0));

                            mapTileId = library.getRandomChoiceInt(groundPlainChoices);
                            setCellTile(mapLayerGround, mapTileId, x, y + 1, false);
                        }

                        groundTile = getCellTileType(mapLayerGround, x, y - 1);
                        if (groundTile.equals("ground") && isCellEmpty(x, y-1)) {

                            mapTileId = library.getRandomChoiceInt(cliffChoices);
                            setCellTile(mapLayerSurface, mapTileId, x, y - 1, (MathUtils.random(1) == 0));

                            mapTileId = library.getRandomChoiceInt(groundPlainChoices);
                            setCellTile(mapLayerGround, mapTileId, x, y - 1, false);
                        }

                        groundTile = getCellTileType(mapLayerGround, x + 1, y);
                        if (groundTile.equals("ground") && isCellEmpty(x + 1, y)) {

                            mapTileId = library.getRandomChoiceInt(cliffChoices);
                            setCellTile(mapLayerSurface, mapTileId, x + 1, y, (MathUtils.random(1) == 0));

                            mapTileId = library.getRandomChoiceInt(groundPlainChoices);
                            setCellTile(mapLayerGround, mapTileId, x + 1, y, false);
                        }

                        groundTile = getCellTileType(mapLayerGround, x - 1, y);
                        if (groundTile.equals("ground") && isCellEmpty(x - 1, y)) {

                            mapTileId = library.getRandomChoiceInt(cliffChoices);
                            setCellTile(mapLayerSurface, mapTileId, x - 1, y, (MathUtils.random(1) == 0));

                            mapTileId = library.getRandomChoiceInt(groundPlainChoices);
                            setCellTile(mapLayerGround, mapTileId, x - 1, y, false);
                        }
                    }


                    // Chunks facing n edge their x - 1 side, and chunks facing w edge their y + 1
                    // side. The y - 1 and x + 1 sides are always checked. Neighbours already
                    // holding cliff, rock or any solid_cliff tile are left alone.
                    if (surfaceType.equals("solid_cliff_chunk")) {

                        if (getCellTileDir(mapLayerSurface, x, y).contains("n")) {
                            groundTile = getCellTileType(mapLayerGround, x-1, y);
                            surfaceTile = getCellTileType(mapLayerSurface, x-1, y);
                            if (groundTile.equals("ground") && !surfaceTile.equals("cliff") && !surfaceTile.equals("rock") && !surfaceTile.startsWith("solid_cliff")) {

                                mapTileId = library.getRandomChoiceInt(cliffChoices);
                                setCellTile(mapLayerSurface, mapTileId, x - 1, y, (MathUtils.random(1) == 0));

                                mapTileId = library.getRandomChoiceInt(groundPlainChoices);
                                setCellTile(mapLayerGround, mapTileId, x - 1, y, false);
                            }
                        }

                        if (getCellTileDir(mapLayerSurface, x, y).contains("w")) {
                            groundTile = getCellTileType(mapLayerGround, x, y+1);
                            surfaceTile = getCellTileType(mapLayerSurface, x, y+1);
                            if (groundTile.equals("ground") && !surfaceTile.equals("cliff") && !surfaceTile.equals("rock") && !surfaceTile.startsWith("solid_cliff")) {

                                mapTileId = library.getRandomChoiceInt(cliffChoices);
                                setCellTile(mapLayerSurface, mapTileId, x, y+1, (MathUtils.random(1) == 0));

                                mapTileId = library.getRandomChoiceInt(groundPlainChoices);
                                setCellTile(mapLayerGround, mapTileId, x, y+1, false);
                            }
                        }

                        groundTile = getCellTileType(mapLayerGround, x, y-1);
                        surfaceTile = getCellTileType(mapLayerSurface, x, y-1);
                        if (groundTile.equals("ground") && !surfaceTile.equals("cliff") && !surfaceTile.equals("rock") && !surfaceTile.startsWith("solid_cliff")) {

                            mapTileId = library.getRandomChoiceInt(cliffChoices);
                            setCellTile(mapLayerSurface, mapTileId, x, y - 1, (MathUtils.random(1) == 0));

                            mapTileId = library.getRandomChoiceInt(groundPlainChoices);
                            setCellTile(mapLayerGround, mapTileId, x, y - 1, false);
                        }

                        groundTile = getCellTileType(mapLayerGround, x+1, y);
                        surfaceTile = getCellTileType(mapLayerSurface, x+1, y);
                        if (groundTile.equals("ground") && !surfaceTile.equals("cliff") && !surfaceTile.equals("rock") && !surfaceTile.startsWith("solid_cliff")) {

                            mapTileId = library.getRandomChoiceInt(cliffChoices);
                            setCellTile(mapLayerSurface, mapTileId, x + 1, y, (MathUtils.random(1) == 0));

                            mapTileId = library.getRandomChoiceInt(groundPlainChoices);
                            setCellTile(mapLayerGround, mapTileId, x+1, y, false);
                        }
                    }
                }
            }
        }
    }
}
