package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Builds random map edges and above-ground dungeon blocks on two tile layers. Grids are indexed
 * [x][y] in tiles, and blockIsAboveGroundDungeon is indexed [blockX][blockY] in 50x50 blocks.
 */
public class RandomMapGenerator {

    private World world;
    private Library library;

    private TiledMapTileLayer mapLayerSurface;
    private TiledMapTileLayer mapLayerGround;

    /**
     * Every size is a multiple of 50 in both directions, so the map splits into whole 50x50
     * blocks.
     */
    public enum mapSizes {
        m50x50, m50x100, m100x50, m100x100, m150x100, m100x150,
        m150x150, m100x200, m200x100
    }

    private mapSizes mapSize;
    public int mapWidth;
    public int mapHeight;

    /**
     * These are boxed values. Every cell must be non-null before doRandomMountainEdgeIndents reads
     * it, or unboxing throws.
     */
    private Boolean[][] blockIsAboveGroundDungeon;

    /**
     * The fraction of blocks that are not dungeons. It is set only when at least one dungeon block
     * is chosen.
     */
    private float outdoorObjectRatio;

    public enum takenByTypes { NONE, BLOCKED, GATE, HALLWAY, ROOM};
    private takenByTypes[][] spotTakenGrid;
    private int[][] roomNumberGrid;

    /**
     * Holds the start column found by the last edge search, which is the north one.
     */
    public int startX;

    /**
     * Block coordinates of the gate block, set only when dungeon blocks are placed. The cluster
     * growth never turns this block into a dungeon.
     */
    public int gateBlockX;
    public int gateBlockY;



    //-----------------------------------------------------------------------------------------------
    public void doRandomMountainEdgeIndents() {
        // Runs only when a perimeter or rock perimeter is enabled, and never with a water
        // perimeter.
        if (!(world.perimeterEnabled || world.rockPerimiter)) return;
        if (world.waterPerimeter) return;

        Log.i("RandomMapGenerator", "doRandomMountainEdgeIndents()", true);

        // The number of whole 50-tile blocks per side, truncated, so 150 gives 3.
        int numBlocksWidth = (int)(mapWidth / 50.0f);
        int numBlocksHeight = (int)(mapHeight / 50.0f);

        int r;
        int cliffTile;
        int groundTile;

        int numBlockRegions = 0;
        if (world.aboveGroundDungeons) {
            // which blocks are dungeons??
            int numBlocks = (int)(mapWidth / 50.0f) * (int)(mapHeight / 50.0f);
            numBlockRegions = 0;
            for (int c=0; c < numBlocks; c++) {
                // random(99) is 0..99, so each block counts with a chance of
                // aboveGroundDungeonChancePerBlock percent.
                r = MathUtils.random(99);
                if (r < world.aboveGroundDungeonChancePerBlock) numBlockRegions++;
            }
            // At most half the blocks, rounded down, so a 3x3 map allows 4.
            int maxBlockRegions = (int)(numBlocks * 0.50f);
            if (numBlockRegions > maxBlockRegions) numBlockRegions = maxBlockRegions;  // too many?  plant only some...
            Log.i("RandomMapGenerator", "# above ground dungeon blocks = " + numBlockRegions);
            if (numBlockRegions > 0) {

                // Always have at least one dungeon touch an edge (to connect to other blocks)...
                r = MathUtils.random(99);
                // For the two-block sizes, the dungeon sits on one block and the gate on the
                // other.
                if (mapSize == mapSizes.m100x50) {
                    // 1x2, start at one end or the other
                    if (r < 50) {
                        blockIsAboveGroundDungeon[0][0] = true;
                        gateBlockY = 0;
                        gateBlockX = 1;
                    } else {
                        blockIsAboveGroundDungeon[1][0] = true;
                        gateBlockY = 0;
                        gateBlockX = 0;
                    }
                }
                else if (mapSize == mapSizes.m50x100) {
                    // 2x1, start at one end or the other
                    if (r < 50) {
                        blockIsAboveGroundDungeon[0][0] = true;
                        gateBlockY = 1;
                        gateBlockX = 0;
                    } else {
                        blockIsAboveGroundDungeon[0][1] = true;
                        gateBlockY = 0;
                        gateBlockX = 0;
                    }
                }
                else if (mapSize == mapSizes.m100x100) {
                    // planting in 2x2, 2 possible segs
                    if (r < 50) {
                        // top/bottom...  start at one end or the other
                        if (MathUtils.random(99) < 50) {
                            blockIsAboveGroundDungeon[0][0] = true;
                            blockIsAboveGroundDungeon[0][1] = true;
                            gateBlockY = 1;
                            gateBlockX = 1;
                        } else {
                            blockIsAboveGroundDungeon[1][0] = true;
                            blockIsAboveGroundDungeon[1][1] = true;
                            gateBlockY = MathUtils.random(1);
                            gateBlockX = 0;
                        }
                    } else {
                        // side/side, one end or the other
                        if (MathUtils.random(99) < 50) {
                            blockIsAboveGroundDungeon[0][0] = true;
                            blockIsAboveGroundDungeon[1][0] = true;
                            gateBlockY = 0;
                            gateBlockX = MathUtils.random(1);
                        } else {
                            blockIsAboveGroundDungeon[0][1] = true;
                            blockIsAboveGroundDungeon[0][1] = true;
                            gateBlockY = 0;
                            gateBlockX = 1;
                        }
                    }
                } else {
                    // larger maps: generate an edge block first, then a cluster from there
                    int dx;
                    int dy;
                    gateBlockX = -1;
                    gateBlockY = -1;
                    // The gate goes on the west column (x = 0) or the top row (y = numBlocksHeight
                    // - 1).
                    if (MathUtils.random(1) == 0) {
                        gateBlockX = 0;
                        gateBlockY = MathUtils.random(numBlocksHeight-1);
                    } else {
                        gateBlockY = numBlocksHeight-1;
                        gateBlockX = MathUtils.random(numBlocksWidth-1);
                    }

                    // first block on edge
                    if (MathUtils.random(1) == 0) {
                        // bottom
                        dx = MathUtils.random(numBlocksWidth-1);
                        dy = 0;
                    } else {
                        // right
                        dx = numBlocksWidth-1;
                        dy = MathUtils.random(numBlocksHeight-1);
                    }
                    // The first dungeon block lies on the bottom row or the east column, so the
                    // cluster touches a map edge.
                    blockIsAboveGroundDungeon[dx][dy] = true;

                    // The first block counts toward numBlockRegions.
                    int numDungeonsRemaining = numBlockRegions - 1;
                    // The cluster grows by random picks. A block is accepted only if it is not yet
                    // a dungeon, touches an existing dungeon block on one of its four sides, and
                    // is not the gate block. That keeps every dungeon block connected to the first
                    // one. The loop runs until numBlockRegions blocks are placed in total.
                    while (numDungeonsRemaining > 0) {
                        int bx = MathUtils.random(numBlocksWidth-1);
                        int by = MathUtils.random(numBlocksHeight-1);

                        if (!blockIsAboveGroundDungeon[bx][by]) {
                            // can only setup if there's at least one adjacent dungeon...
                            Boolean addDungeon = false;
                            if (by > 0 && blockIsAboveGroundDungeon[bx][by-1]) addDungeon = true;            // below
                            if (by < numBlocksHeight-1 && blockIsAboveGroundDungeon[bx][by+1]) addDungeon = true;    // above
                            if (bx < numBlocksWidth-1 && blockIsAboveGroundDungeon[bx+1][by]) addDungeon = true;    // right
                            if (bx > 0 && blockIsAboveGroundDungeon[bx-1][by]) addDungeon = true;        // left

                            // really shouldn't be on top of the gate block!!!
                            if (bx == gateBlockX && by == gateBlockY) addDungeon = false;

                            if (addDungeon) {
                                blockIsAboveGroundDungeon[bx][by] = true;
                                numDungeonsRemaining--;
                            }
                        }
                    } // end while adding dungeon region blocks
                }
                // Example: 9 blocks with 3 dungeon blocks gives 6 / 9 = 0.667.
                outdoorObjectRatio = ((float)(numBlocks - numBlockRegions) * 1.0f) / ((float)numBlocks * 1.0f);
                Log.i("RandomMapGenerator", "outdoorObjectRatio=" + outdoorObjectRatio);

            }
        }


        Log.i("RandomMapGenerator", "   setting tile lists", true);
        // This set name is also compared with getCellTileSet when the south and north edges look
        // for cliff cells, so both must name the same set.
        String cliffTileSet = "cliff_tiles";
        if (world.aboveGroundDungeons) cliffTileSet = "cliff_tiles1";
        // getRandomChoiceInt picks one id from this choice string each time it is called.
        String cliffTiles = library.getMapTileIdChoices(cliffTileSet, world.groundColor, "cliff", "", "", "");
        Log.i("RandomMapGenerator", "bigRocks=" + cliffTiles);

        String groundTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "");
        String groundTilesDark = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground_dark", "", "", "");

        library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "w", "", "");
        String northEdgeTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "n", "", "");
        String eastEdgeTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "e", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "s", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "sw", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "se", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "nw", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "ne", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "sw", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "se", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "nw", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "ne", "", "");

        // random zigzag probability for this map
        int zigChance = 15 + MathUtils.random(50);

        Log.i("RandomMapGenerator", "world.groundColor=" + world.groundColor);
        Log.i("RandomMapGenerator", "northEdges=" + northEdgeTiles);
        Log.i("RandomMapGenerator", "eastEdges=" + eastEdgeTiles);

        Log.i("RandomMapGenerator", "   doing west edges", true);
        int h = 0;
        int minSteps = 0;
        int x = MathUtils.random(10);
        int height = 1;
        int roughness = 0;
        int y;
        for (y = 0; y < mapHeight; y++) {
            // decide if we need a jog...
            // if so, steps = roughness
            r = MathUtils.random(100);
            // zigChance is 15..65, and r from random(100) is 0..100. A row therefore jogs with a
            // chance of about zigChance percent, never in the first or last three rows. Base
            // roughness is 20 - 0.4 * zigChance: zigChance 15 gives 14 and 65 gives 4, so maps
            // that jog more often jog by less.
            if (r < zigChance && y > 2 && y < mapHeight-3) {
                // jog
                roughness = (int)(20 - ((float)zigChance * 0.02f) * 20);
                // Within minSteps of a previous jog, roughness is -2..2, clamped to 0..2, so
                // follow-up jogs move at most one step. Otherwise an r below 15 doubles it. The
                // clamp below keeps it within 0..12.
                if (minSteps > 0) roughness = MathUtils.random(4) - 2;
                else if (r < 15) roughness *= 2;

                if (roughness > 12) roughness = 12;
                if (roughness < 0) roughness = 0;
                // h = random(roughness) - roughness/2 is roughly centred on zero. Roughness 12
                // gives -6..6, and roughness 5 gives -2..3.
                h = MathUtils.random(roughness);
                h -= (int)(roughness * 0.50f);

                // limit row width...
                if (x+h < 0) h=x;
                else if (x+h > 20) h=(20-x);

            } else {
                // straight and true
                h = 0;
            }

            // generate section...
            if (h != 0) {
                // h < 0 moves the west edge toward the map's west side. Cliff runs from x to x + h
                // on this row, with a second strip of cliff on the rows below the run.
                if (h < 0) {
                    // indent
                    minSteps = MathUtils.random(3) + (int)Math.abs(h*1.0f);
                    // jog start point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    // A pick of 0 is skipped, leaving the cell unchanged.
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x, y, false);
                    }

                    // horizontal section - fill with cliff tile
                    for (int x2=x-1; x2 > x + h; x2--) {
                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                        if (cliffTile != 0) {
                            setCellTile(mapLayerSurface, cliffTile, x2, y, false);
                        }

                        // in-between skinny rows
                        r = MathUtils.random(100);
                        // r is 0..100, so height rises about 10% of the time and falls about 10%,
                        // then is clamped to 2..3. Each skinny strip thus adds 1 or 2 cliff tiles.
                        // height starts at 1 and is raised to 2 on first use.
                        if (r < 10) height++;
                        else if (r < 20) height--;
                        if (height > 3) height = 3;
                        else if (height < 2) height = 2;
                        for (int y2=y-1; y2 > y - height; y2--) {
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x2, y2, false);
                            }
                        }
                    }

                    // jog end point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x + h, y, false);
                    }

                    // jog end point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x + h, y-1, false);
                    }

                    // Columns 0..x+h-1 are outside the new edge: their ground becomes 515 and
                    // their surface is cleared.
                    for (int x2 = 0; x2 < x+h; x2++) {
                        setCellTile(mapLayerGround, 515, x2, y, false);
                        clearCellTile(mapLayerSurface, x2, y);
                    }
                } else {
                    // bulge
                    minSteps = MathUtils.random(3) + (int)Math.abs(h*1.0f);

                    // jog start point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x, y, false);
                    }

                    // jog start point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x, y+1, false);
                    }

                    // jog start point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x - 1, y, false);
                    }

                    // horizontal section - fill with cliff tile
                    for (int x2 = x + 1; x2 < x + h; x2++) {
                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                        if (cliffTile != 0) {
                            setCellTile(mapLayerSurface, cliffTile, x2, y, false);
                        }

                        // in-between skinny rows
                        r = MathUtils.random(100);
                        if (r < 10) height++;
                        else if (r < 20) height--;
                        if (height > 3) height = 3;
                        else if (height < 2) height = 2;
                        for (int y2 = y + 1; y2 < y + height; y2++) {
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x2, y2, false);
                            }
                        }
                    }

                    // jog end point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x + h, y, false);
                    }

                    // Only columns west of the old x are filled. The bulge columns between x and x
                    // + h hold cliff.
                    for (int x2 = 0; x2 < x; x2++) {
                        setCellTile(mapLayerGround, 515, x2, y, false);
                        clearCellTile(mapLayerSurface, x2, y);
                    }
                }
            } else {
                // straight ...vertical strip cliff...
                cliffTile = library.getRandomChoiceInt(cliffTiles);
                if (cliffTile != 0) {
                    setCellTile(mapLayerSurface, cliffTile, x, y, false);
                }

                // fill hole with black...
                for (int x2 = 0; x2 < x; x2++) {
                    setCellTile(mapLayerGround, 515, x2, y, false);
                    clearCellTile(mapLayerSurface, x2, y);
                }

                // in-between skinny rows
                r = MathUtils.random(100);
                if (r < 10) height++;
                else if (r < 20) height--;
                if (height > 3) height = 3;
                else if (height < 2) height = 2;
                for (int x2 = x-1; x2 > x-height; x2--) {
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x2, y, false);
                    }
                }


                minSteps=0;
            }


            // The next row continues from the jog's end column.
            x += h;

            // minSteps counts the rows after a jog during which jogs stay small. Any straight row
            // resets it to 0.
            if (minSteps > 0) minSteps--;
        }

        Log.i("RandomMapGenerator", "   doing east edges", true);
        // The east edge starts 0..10 columns in from mapWidth.
        x = mapWidth - MathUtils.random(10);
        minSteps = 0;
        for (y = 0; y < mapHeight; y++) {
            // decide if we need a jog...
            // if so, steps = roughness
            r = MathUtils.random(100);
            if (r < zigChance && y > 2 && y < mapHeight-3) {
                // jog
                roughness = (int)(20 - ((float)zigChance * 0.02f) * 20);
                if (minSteps > 0) roughness = MathUtils.random(4) - 2;
                else if (r < 15) roughness *= 2;

                if (roughness > 12) roughness = 12;
                if (roughness < 0) roughness = 0;
                h = MathUtils.random(roughness);
                h -= (int)(roughness * 0.50f);

                // Keeps the east edge between mapWidth - 20 and mapWidth - 1.
                if (x+h < mapWidth-20) h=(mapWidth-20)-x;
                else if (x+h > mapWidth-1) h=(mapWidth-1)-x;


            } else {
                // straight and true
                h = 0;
            }

            // generate section...
            if (h != 0) {
                if (h < 0) {
                    // indent
                    minSteps = MathUtils.random(3) + (int)Math.abs(h*1.0f);

                    // jog start point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x, y, false);
                    }

                    // jog start point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x+1, y, false);
                    }

                    // jog start point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x, y+1, false);
                    }

                    // horizontal section - fill with cliff tile
                    for (int x2 = x - 1; x2 > x + h; x2--) {
                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                        if (cliffTile != 0) {
                            setCellTile(mapLayerSurface, cliffTile, x2, y, false);
                        }

                        // in-between skinny rows
                        r = MathUtils.random(100);
                        if (r < 10) height++;
                        else if (r < 20) height--;
                        if (height > 3) height = 3;
                        else if (height < 2) height = 2;
                        for (int y2 = y + 1; y2 < y + height; y2++) {
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x2, y2, false);
                            }
                        }
                    }

                    // jog end point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x + h, y, false);
                    }

                    // The columns between x + h and x carry cliff, so only the columns east of x
                    // are filled.
                    for (int x2 = x+1; x2 < mapWidth; x2++) {
                        setCellTile(mapLayerGround, 515, x2, y, false);
                        clearCellTile(mapLayerSurface, x2, y);
                    }

                } else {
                    // bulge
                    minSteps = MathUtils.random(3) + (int)Math.abs(h*1.0f);
                    // jog start point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x, y, false);
                    }

                    // horizontal section - fill with cliff tile
                    for (int x2 = x + 1; x2 < x + h; x2++) {
                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                        if (cliffTile != 0) {
                            setCellTile(mapLayerSurface, cliffTile, x2, y, false);
                        }

                        // in-between skinny rows
                        r = MathUtils.random(100);
                        if (r < 10) height++;
                        else if (r < 20) height--;
                        if (height > 3) height = 3;
                        else if (height < 2) height = 2;
                        for (int y2 = y - 1; y2 > y - height; y2--) {
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x2, y2, false);
                            }
                        }
                    }

                    // jog end point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x + h, y, false);
                    }

                    // jog end point - cliff tile
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x + h, y-1, false);
                    }

                    // The bulge moved the edge east to x + h, so the fill starts past it.
                    for (int x2 = x + h + 1; x2 < mapWidth; x2++) {
                        setCellTile(mapLayerGround, 515, x2, y, false);
                        clearCellTile(mapLayerSurface, x2, y);
                    }
                }
            } else {
                // add ground tile...
                groundTile = library.getRandomChoiceInt(groundTiles);
                if (groundTile != 0) {
                    // Places a ground tile just inside the straight east edge.
                    setCellTile(mapLayerGround, groundTile, x-1, y, false);
                }

                // straight ...vertical strip cliff...
                cliffTile = library.getRandomChoiceInt(cliffTiles);
                if (cliffTile != 0) {
                    setCellTile(mapLayerSurface, cliffTile, x, y, false);
                }

                for (int x2 = x + 1; x2 < mapWidth; x2++) {
                    setCellTile(mapLayerGround, 515, x2, y, false);
                    clearCellTile(mapLayerSurface, x2, y);
                }

                // in-between skinny rows
                r = MathUtils.random(100);
                if (r < 10) height++;
                else if (r < 20) height--;
                if (height > 3) height = 3;
                else if (height < 2) height = 2;
                for (int x2 = x + 1; x2 < x + height; x2++) {
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x2, y, false);
                    }
                }


                minSteps=0;
            }

            x += h;
        }

        Log.i("RandomMapGenerator", "   doing south edges", true);
        minSteps = 0;
        // startX begins at mapWidth so the search loop runs at least once.
        startX = mapWidth;
        int tries = 0;
        // The south edge hooks onto the west edge drawn above. Each try picks a row 0..10 and
        // scans right for the first surface cell from cliffTileSet. A scan that reaches mapWidth -
        // 20 counts as a miss, and up to 100 tries are made. The west edge must therefore be drawn
        // before this search.
        while (tries < 100 && startX >= mapWidth - 20) {
            tries++;
            y = MathUtils.random(10);
            startX = 0;
            while (!getCellTileSet(mapLayerSurface, startX, y).equals(cliffTileSet)) {
                if (startX >= mapWidth-20) break;
                startX++;
            }
        }

        // A start found on the hundredth try is also skipped, since tries is then 100.
        if (tries < 100 && startX < mapWidth) {
            Log.i("RandomMapGenerator", "southern startX=" + startX + " y=" + y);
            for (x=startX; x < mapWidth; x++) {
                // decide if we need a jog...
                // if so, steps = roughness
                r = MathUtils.random(100);
                // Jogs are kept out of the first three columns after startX and the last three
                // columns of the map.
                if (r < zigChance && x > startX+3 && x < mapWidth-3) {
                    // jog
                    roughness = (int)(20 - ((float)zigChance * 0.02f) * 20);
                    if (minSteps > 0) roughness = MathUtils.random(4) - 2;
                    else if (r < 15) roughness *= 2;

                    if (roughness > 12) roughness = 12;
                    if (roughness < 0) roughness = 0;
                    h = MathUtils.random(roughness);
                    h -= (int) (roughness * 0.50f);

                    if (y + h < 0) h = y;
                    else if (y + h > 20) h = (20 - y);

                } else {
                    // straight and true
                    h = 0;
                }

                // The first column places tile 295 at the start and fills a staircase below it.
                // With y = 8, columns x..x+3 get rows 0..7, 0..6, 0..5 and 0..4. Columns 0..x-1
                // below row y are filled too, and the following column is skipped by x++ plus the
                // loop step.
                if (x == startX) {
                    Log.i("RandomMapGenerator", "   start at " + x + "," + y, true);
                    setCellTile(mapLayerSurface, 295, x, y, false);

                    // fill black to the east and south, one row less per column...
                    int fillY = y;
                    for (int x2 = x; x2 < x + 4; x2++) {
                        for (int y2 = 0; y2 < fillY; y2++) {
                            setCellTile(mapLayerGround, 515, x2, y2, false);
                            clearCellTile(mapLayerSurface, x2, y2);
                        }
                        fillY--;
                    }

                    // fill the part west of us with black...
                    for (int x2 = 0; x2 < x; x2++) {
                        for (int y2 = 0; y2 < y; y2++) {
                            setCellTile(mapLayerGround, 515, x2, y2, false);
                            clearCellTile(mapLayerSurface, x2, y2);
                        }
                    }
                    // skip the column after the start point
                    x++;
                } else if (getCellTileSet(mapLayerSurface, x, y).equals(cliffTileSet) && x >= mapWidth-20) {
                    Log.i("RandomMapGenerator", "   end at " + x + "," + y, true);

                    // fill black to the south...
                    for (int y2 = 0; y2 < y; y2++) {
                        setCellTile(mapLayerGround, 515, x, y2, false);
                        clearCellTile(mapLayerSurface, x, y2);
                    }
                    // fill black to the east...
                    for (int x2 = x+1; x2 < mapWidth; x2++) {
                        for (int y2 = 0; y2 < y; y2++) {
                            setCellTile(mapLayerGround, 515, x2, y2, false);
                            clearCellTile(mapLayerSurface, x2, y2);
                        }
                    }
                    x = mapWidth;
                } else {
                    if (h != 0) {
                        if (h < 0) {
                            // indent
                            minSteps = MathUtils.random(3) + (int) Math.abs(h * 1.0f);

                            // jog start point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y, false);
                            }

                            // vertical section - fill with cliff tile
                            for (int y2 = y - 1; y2 > y + h; y2--) {
                                cliffTile = library.getRandomChoiceInt(cliffTiles);
                                if (cliffTile != 0) {
                                    setCellTile(mapLayerSurface, cliffTile, x, y2, false);
                                }

                                // in-between skinny rows
                                r = MathUtils.random(100);
                                if (r < 10) height++;
                                else if (r < 20) height--;
                                if (height > 3) height = 3;
                                else if (height < 2) height = 2;
                                for (int x2 = x - 1; x2 > x - height; x2--) {
                                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                                    if (cliffTile != 0) {
                                        setCellTile(mapLayerSurface, cliffTile, x2, y2, false);
                                    }
                                }
                            }

                            // jog end point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y + h, false);
                            }

                            // jog end point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x - 1, y + h, false);
                            }

                            // A south indent (h < 0) moves the edge down, so only rows below y + h
                            // in this column are filled.
                            for (int y2 = 0; y2 < y + h; y2++) {
                                setCellTile(mapLayerGround, 515, x, y2, false);
                                clearCellTile(mapLayerSurface, x, y2);
                            }
                        } else {
                            // bulge
                            minSteps = MathUtils.random(3) + (int) Math.abs(h * 1.0f);
                            // jog start point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y, false);
                            }

                            // jog start point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y - 1, false);
                            }

                            // vertical section - fill with cliff tile
                            for (int y2 = y + 1; y2 < y + h; y2++) {
                                if (isSurfaceEmpty(x, y2)) {
                                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                                    if (cliffTile != 0) {
                                        setCellTile(mapLayerSurface, cliffTile, x, y2, false);
                                    }

                                    // in-between skinny rows
                                    r = MathUtils.random(100);
                                    if (r < 10) height++;
                                    else if (r < 20) height--;
                                    if (height > 3) height = 3;
                                    else if (height < 2) height = 2;
                                    for (int x2 = x + 1; x2 < x + height; x2++) {
                                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, x2, y2, false);
                                        }
                                    }
                                } else {
                                    // An occupied cell cuts the bulge short. h becomes two less
                                    // than the distance reached, floored at 0, and because the
                                    // loop bound reads h, the loop stops at once. Example: y = 5
                                    // and an occupied cell at y2 = 9 give h = 2, so the end tile
                                    // goes at y = 7 and the edge continues from there.
                                    h = (y2-y)-2;
                                    if (h <= 0) h = 0;
                                }
                            }

                            if (h != 0) {
                                // jog end point - cliff tile
                                cliffTile = library.getRandomChoiceInt(cliffTiles);
                                if (cliffTile != 0) {
                                    setCellTile(mapLayerSurface, cliffTile, x, y + h, false);
                                }
                            }

                            // Rows below the old y are filled; the cells up to y + h hold cliff.
                            for (int y2 = 0; y2 < y; y2++) {
                                setCellTile(mapLayerGround, 515, x, y2, false);
                                clearCellTile(mapLayerSurface, x, y2);
                            }
                        }
                    } else {
                        // straight ...vertical strip cliff...
                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                        if (cliffTile != 0) {
                            setCellTile(mapLayerSurface, cliffTile, x, y, false);
                        }

                        // fill hole with black...
                        for (int y2 = 0; y2 < y; y2++) {
                            setCellTile(mapLayerGround, 515, x, y2, false);
                            clearCellTile(mapLayerSurface, x, y2);
                        }

                        // add ground tile...
                        cliffTile = library.getRandomChoiceInt(groundTiles);
                        setCellTile(mapLayerGround, cliffTile, x, y + 1, false);

                        // in-between skinny rows
                        r = MathUtils.random(100);
                        if (r < 10) height++;
                        else if (r < 20) height--;
                        if (height > 3) height = 3;
                        else if (height < 2) height = 2;
                        for (int y2 = y - 1; y2 > y - height; y2--) {
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y2, false);
                            }
                        }


                        minSteps = 0;
                    }
                }


                // The next column continues from the jog's end row.
                y += h;
            }
        }

        Log.i("RandomMapGenerator", "   doing north edge", true);
        minSteps = 0;
        startX = mapWidth;
        tries = 0;
        // Same search for the north edge, with the row picked from mapHeight - 11 to mapHeight -
        // 3.
        while (tries < 100 && startX >= mapWidth - 20) {
            y = mapHeight - 3 - MathUtils.random(8);
            startX = 0;
            tries++;
            while (!getCellTileSet(mapLayerSurface, startX, y).equals(cliffTileSet)) {
                if (startX >= mapWidth-20) break;
                startX++;
            }
        }

        if (tries < 100 && startX < mapWidth) {
            Log.i("RandomMapGenerator", "northern startX=" + startX + " y=" + y);
            // path records the shape of the north edge only for the log line at the end.
            String path = "";
            for (x=startX; x < mapWidth; x++) {
                // decide if we need a jog...
                // if so, steps = roughness
                r = MathUtils.random(100);
                if (r < zigChance && x > startX + 3 && x < mapWidth - 3) {
                    // jog
                    roughness = (int)(20 - ((float) zigChance * 0.02f) * 20);
                    if (minSteps > 0) roughness = MathUtils.random(4) - 2;
                    else if (r < 15) roughness *= 2;

                    if (roughness > 12) roughness = 12;
                    if (roughness < 0) roughness = 0;
                    h = MathUtils.random(roughness);
                    h -= (int) (roughness * 0.50f);

                    if (y + h < mapHeight-20) h=(y - (mapHeight-20));
                    else if (y + h > mapHeight-2) h=((mapHeight-2) - y);

                } else {
                    // straight and true
                    h = 0;
                }


                if (x == startX) {
                    Log.i("RandomMapGenerator", "   start at " + x + "," + y, true);
                    path += "X";

                    // fill black to the west and north...
                    for (int x2 = 0; x2 <= x; x2++) {
                        for (int y2 = y+1; y2 < mapHeight; y2++) {
                            setCellTile(mapLayerGround, 515, x2, y2, false);
                            clearCellTile(mapLayerSurface, x2, y2);
                        }
                    }
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0)
                        setCellTile(mapLayerSurface, cliffTile, x, y, false);
                }
                else if (getCellTileSet(mapLayerSurface, x, y).equals(cliffTileSet) && x >= mapWidth-19) {
                    Log.i("RandomMapGenerator", "   end at " + x + "," + y, true);
                    Log.i("RandomMapGenerator", "north edge hit east edge at " + x + "," + y);

                    Log.i("RandomMapGenerator", path);

                    // fill black to the east...
                    for (int x2 = x+1; x2 < mapWidth; x2++) {
                        setCellTile(mapLayerGround, 515, x2, y, false);
                        clearCellTile(mapLayerSurface, x2, y);
                    }

                    // Fills the region east of x and from row y up. Cliff cells on row y and the
                    // end cell itself are kept.
                    for (int x2 = x; x2 < mapWidth; x2++) {
                        for (int y2 = y; y2 < mapHeight; y2++) {
                            if (!(y2 == y && getCellTileSet(mapLayerSurface, x2, y2).equals(cliffTileSet)) && !(x2 == x && y2 == y)) {
                                setCellTile(mapLayerGround, 515, x2, y2, false);
                                clearCellTile(mapLayerSurface, x2, y2);
                            }
                        }
                    }
                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                    if (cliffTile != 0) {
                        setCellTile(mapLayerSurface, cliffTile, x, y, false);
                    }


                    x=mapWidth;
                } else {
                    if (h != 0) {
                        if (h > 0) {
                            // bulge
                            minSteps = MathUtils.random(3) + (int) Math.abs(h * 0.5f);
                            path += "X";

                            // jog start point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y, false);
                            }

                            // vertical section - fill with cliff tile
                            for (int y2 = y + 1; y2 < y + h; y2++) {
                                path += "W/";
                                cliffTile = library.getRandomChoiceInt(cliffTiles);
                                if (cliffTile != 0) {
                                    setCellTile(mapLayerSurface, cliffTile, x, y2, false);
                                }

                                // in-between skinny rows
                                r = MathUtils.random(100);
                                if (r < 10) height++;
                                else if (r < 20) height--;
                                if (height > 3) height = 3;
                                else if (height < 2) height = 2;
                                for (int x2 = x - 1; x2 > x - height; x2--) {
                                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                                    if (cliffTile != 0) {
                                        setCellTile(mapLayerSurface, cliffTile, x2, y2, false);
                                    }
                                }
                            }

                            path += "X";
                            // jog end point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y + h, false);
                            }

                            // jog end point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x - 1, y + h, false);
                            }

                            // A north bulge (h > 0) moves the edge up, so only rows above y + h
                            // are filled.
                            for (int y2 = y + h + 1; y2 < mapHeight; y2++) {
                                setCellTile(mapLayerGround, 515, x, y2, false);
                                clearCellTile(mapLayerSurface, x, y2);
                            }
                        } else {
                            // indent
                            minSteps = MathUtils.random(3) + (int) Math.abs(h * 0.5f);

                            path += "X";

                            // jog start point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y, false);
                            }

                            // jog start point - cliff tile
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x+1, y, false);
                            }

                            // vertical section - fill with cliff tile
                            for (int y2 = y - 1; y2 > y + h; y2--) {
                                if (isSurfaceEmpty(x, y2)) {
                                    path += "E-" + cliffTile + "/";
                                    cliffTile = library.getRandomChoiceInt(cliffTiles);
                                    if (cliffTile != 0) {
                                        setCellTile(mapLayerSurface, cliffTile, x, y2, false);
                                    }

                                    // in-between skinny rows
                                    r = MathUtils.random(100);
                                    if (r < 10) height++;
                                    else if (r < 20) height--;
                                    if (height > 3) height = 3;
                                    else if (height < 2) height = 2;
                                    for (int x2 = x + 1; x2 < x + height; x2++) {
                                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, x2, y2, false);
                                        }
                                    }
                                } else {
                                    // An occupied cell ends the indent just above it. h = y2 - (y
                                    // - 1) is zero or negative, and the loop bound y + h then
                                    // fails. Example: y = 30 and an occupied cell at y2 = 27 give
                                    // h = -2, so the end tile goes at y = 28.
                                    h = y2 - (y-1);
                                }
                            } // end for y2

                            if (h != 0) {
                                // jog end point - cliff tile
                                path += "X";
                                cliffTile = library.getRandomChoiceInt(cliffTiles);
                                if (cliffTile != 0) {
                                    setCellTile(mapLayerSurface, cliffTile, x, y + h, false);
                                }
                            }

                            // Rows above the old y are filled; the indent's cliff lies below it.
                            for (int y2 = y + 1; y2 < mapHeight; y2++) {
                                setCellTile(mapLayerGround, 515, x, y2, false);
                                clearCellTile(mapLayerSurface, x, y2);
                            }

                        }
                    } else {
                        // straight ...vertical strip cliff...
                        path += "N/";
                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                        if (cliffTile != 0) {
                            setCellTile(mapLayerSurface, cliffTile, x, y, false);
                        }

                        // fill hole with black...
                        for (int y2 = y+1; y2 < mapHeight; y2++) {
                            setCellTile(mapLayerGround, 515, x, y2, false);
                            clearCellTile(mapLayerSurface, x, y2);
                        }

                        // add ground tile...
                        cliffTile = library.getRandomChoiceInt(groundTiles);
                        // Places a ground tile one row below the straight north edge.
                        setCellTile(mapLayerGround, cliffTile, x, y - 1, false);

                        // in-between skinny rows
                        r = MathUtils.random(100);
                        if (r < 10) height++;
                        else if (r < 20) height--;
                        if (height > 3) height = 3;
                        else if (height < 2) height = 2;
                        for (int y2 = y + 1; y2 < y + height; y2++) {
                            cliffTile = library.getRandomChoiceInt(cliffTiles);
                            if (cliffTile != 0) {
                                setCellTile(mapLayerSurface, cliffTile, x, y2, false);
                            }
                        }

                        minSteps = 0;
                    }
                }

                y += h;
            }
        }

        // above/under dungeons
        if (numBlockRegions > 0) {
            // This pass overwrites the edges drawn above inside dungeon blocks. It also sets
            // spotTakenGrid for the whole map, so that grid needs at least mapWidth by mapHeight
            // cells.
            Log.i("RandomMapGenerator", "Fill in dungeon blocks");

            // mark every spot as blocked...
            for (x=0; x < mapWidth; x++) {
                for (y=0; y < mapHeight; y++) {
                    spotTakenGrid[x][y] = takenByTypes.BLOCKED;
                }
            }

            // solidRock comes from the same tile set as the edge cliffs.
            String solidRock = library.getMapTileIdChoices(cliffTileSet, world.groundColor, "solid_cliff", "", "", "");
            Log.i("RandomMapGenerator", "solidRock=" + solidRock);

            // fill in dungeon areas...
            for (int bx=0; bx < numBlocksWidth; bx++) {
                for (int by=0; by < numBlocksHeight; by++) {
                    if (blockIsAboveGroundDungeon[bx][by]) {
                        Log.i("RandomMapGenerator", "  ... filling block " + bx + ", " + by);
                        // Block (bx, by) covers tiles bx*50..bx*50+49 by by*50..by*50+49. For
                        // example, block (1, 2) is x 50..99, y 100..149.
                        for (y = by * 50; y < (by + 1) * 50; y++) {
                            for (x = bx * 50; x < (bx + 1) * 50; x++) {
                                int groundTileFound = getCellTileId(mapLayerGround, x, y);
                                int surfaceTileFound = getCellTileId(mapLayerSurface, x, y);
                                // Cells with ground tile 515 and an empty surface, as the edge
                                // passes leave them outside the map, keep their tiles and stay
                                // BLOCKED. Every other cell in the block gets solid rock on the
                                // surface and dark ground.
                                if (groundTileFound != 515 || surfaceTileFound != 0) {
                                    cliffTile = library.getRandomChoiceInt(solidRock);
                                    if (cliffTile != 0) {
                                        setCellTile(mapLayerSurface, cliffTile, x, y, false);
                                    }

                                    groundTile = library.getRandomChoiceInt(groundTilesDark);
                                    if (groundTile != 0) {
                                        setCellTile(mapLayerGround, groundTile, x, y, false);
                                    }
                                    // Freed cells are marked NONE and get room number -2.
                                    spotTakenGrid[x][y] = takenByTypes.NONE;
                                    roomNumberGrid[x][y] = -2;
                                }
                            }
                        }
                    }
                }
            }


            // zigzag edges for 3-wide edges of all blocks
            int crevice = 0;
            for (int bx = 0; bx < numBlocksWidth; bx++) {
                for (int by = 0; by < numBlocksHeight; by++) {
                    if (blockIsAboveGroundDungeon[bx][by]) {

                        Log.i("RandomMapGenerator", "  ... edging block " + bx + ", " + by);

                        // N, S, E, W edges...
                        if (by < numBlocksHeight-1 && !blockIsAboveGroundDungeon[bx][by+1]) {
                            // 3-wide edge on North
                            Log.i("RandomMapGenerator", "       doing North edge");
                            // startY is the first row of the block above, so the band of rock and
                            // cliff is laid outside this dungeon block, in the neighbouring block.
                            // The by guard keeps startY + crevice + 1, at most startY + 4, inside
                            // the map.
                            int startY = (by+1)*50;
                            crevice = 0;
                            for (x = bx * 50; x < (bx + 1) * 50; x++) {
                                for (y = startY; y < startY + crevice; y++) {
                                    // Cells holding ground tile 515 lie beyond the map edges and
                                    // are skipped.
                                    if (getCellTileId(mapLayerGround, x, y) != 515) {
                                        cliffTile = library.getRandomChoiceInt(solidRock);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, x, y, false);
                                        }

                                        groundTile = library.getRandomChoiceInt(groundTilesDark);
                                        if (groundTile != 0) {
                                            setCellTile(mapLayerGround, groundTile, x, y, false);
                                        }
                                        // Band cells lie outside the dungeon block and stay
                                        // BLOCKED.
                                        spotTakenGrid[x][y] = takenByTypes.BLOCKED;
                                        roomNumberGrid[x][y] = -2;
                                    }
                                }

                                // Two rows of edge cliff on normal ground follow right after the
                                // solid rock.
                                for (int yo=0; yo < 2; yo++) {
                                    if (getCellTileId(mapLayerGround, x, startY+crevice+yo) != 515) {
                                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, x, startY + crevice+yo, false);
                                        }

                                        groundTile = library.getRandomChoiceInt(groundTiles);
                                        if (groundTile != 0) {
                                            setCellTile(mapLayerGround, groundTile, x, startY + crevice+yo, false);
                                        }
                                        spotTakenGrid[x][startY+crevice+yo] = takenByTypes.BLOCKED;
                                    }
                                }

                                // 45% chance of changing depth of crevice
                                r = MathUtils.random(99);
                                // random(2) - 1 gives -1, 0 or 1, so in 45% of columns the depth
                                // drifts by one step. In the last four columns of the block it is
                                // pulled down by one per column, then clamped to 0..3. The band is
                                // thus 2 to 5 rows deep.
                                if (r < 45) crevice = crevice + MathUtils.random(2) - 1;
                                // try to get back to zero at the end...
                                if (x > ((bx + 1) * 50) - 5 && crevice > 0) crevice--;
                                // don't allow crevice to go negative...
                                if (crevice < 0) crevice = 0;
                                // don't allow crevice to get too deep...
                                if (crevice > 3) crevice = 3;
                            } // end for X
                        } // end North check


                        // N, S, E, W edges...
                        if (by > 0 && !blockIsAboveGroundDungeon[bx][by-1]) {
                            // 3-wide edge on South
                            Log.i("RandomMapGenerator", "       doing South edge");
                            // startY is the last row of the block below, and the band grows
                            // downward from there.
                            int startY = (by)*50-1;
                            crevice = 0;
                            for (x = bx * 50; x < (bx + 1) * 50; x++) {
                                for (y = startY; y > startY - crevice; y--) {
                                    if (getCellTileId(mapLayerGround, x, y) != 515) {
                                        cliffTile = library.getRandomChoiceInt(solidRock);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, x, y, false);
                                        }

                                        groundTile = library.getRandomChoiceInt(groundTilesDark);
                                        if (groundTile != 0) {
                                            setCellTile(mapLayerGround, groundTile, x, y, false);
                                        }
                                        spotTakenGrid[x][y] = takenByTypes.BLOCKED;
                                        roomNumberGrid[x][y] = -2;
                                    }
                                }
                                for (int yo=0; yo < 2; yo++) {
                                    if (getCellTileId(mapLayerGround, x, startY - crevice) != 515) {
                                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, x, startY - crevice - yo, false);
                                        }

                                        groundTile = library.getRandomChoiceInt(groundTiles);
                                        if (groundTile != 0) {
                                            setCellTile(mapLayerGround, groundTile, x, startY - crevice - yo, false);
                                        }
                                        spotTakenGrid[x][startY - crevice - yo] = takenByTypes.BLOCKED;
                                    }
                                }

                                r = MathUtils.random(99);
                                if (r < 45) crevice = crevice + MathUtils.random(2) - 1;
                                // try to get back to zero at the end...
                                if (x > ((bx + 1) * 50) - 5 && crevice > 0) crevice--;
                                // don't allow crevice to go negative...
                                if (crevice < 0) crevice = 0;
                                // don't allow crevice to get too deep...
                                if (crevice > 3) crevice = 3;

                            } // end for X
                        } // end South check


                        // N, S, E, W edges...
                        if (bx < numBlocksWidth-1 && !blockIsAboveGroundDungeon[bx+1][by]) {
                            // 3-wide edge on East, crevice carried over from the previous edge
                            Log.i("RandomMapGenerator", "       doing East edge");
                            // This local hides the field startX, so the field keeps the value
                            // found by the north-edge search.
                            int startX = (bx+1)*50;
                            // crevice is not reset here. If neither the North nor the South edge
                            // ran for this block, it holds whatever depth the last edge of an
                            // earlier block left.
                            for (y = by * 50; y < (by + 1) * 50; y++) {
                                for (x = startX; x < startX + crevice; x++) {
                                    if (getCellTileId(mapLayerGround, x, y) != 515) {
                                        cliffTile = library.getRandomChoiceInt(solidRock);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, x, y, false);
                                        }

                                        groundTile = library.getRandomChoiceInt(groundTilesDark);
                                        if (groundTile != 0) {
                                            setCellTile(mapLayerGround, groundTile, x, y, false);
                                        }
                                        spotTakenGrid[x][y] = takenByTypes.BLOCKED;
                                        roomNumberGrid[x][y] = -2;
                                    }
                                }

                                for (int yo=0; yo < 2; yo++) {
                                    if (getCellTileId(mapLayerGround, startX + crevice+yo, y) != 515) {
                                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, startX + crevice+yo, y, false);
                                        }

                                        groundTile = library.getRandomChoiceInt(groundTiles);
                                        if (groundTile != 0) {
                                            setCellTile(mapLayerGround, groundTile, startX + crevice, y, false);
                                        }
                                        spotTakenGrid[startX + crevice+yo][y] = takenByTypes.BLOCKED;
                                    }
                                }

                                r = MathUtils.random(99);
                                if (r < 45) crevice = crevice + MathUtils.random(2) - 1;
                                // try to get back to zero at the end...
                                if (y > ((by + 1) * 50) - 5 && crevice > 0) crevice--;
                                // don't allow crevice to go negative...
                                if (crevice < 0) crevice = 0;
                                // don't allow crevice to get too deep...
                                if (crevice > 3) crevice = 3;

                            } // end for Y
                        } // end East check


                        // N, S, E, W edges...
                        if (bx > 0 && !blockIsAboveGroundDungeon[bx-1][by]) {
                            // 3-wide edge on West, crevice carried over from the previous edge
                            Log.i("RandomMapGenerator", "       doing West edge");
                            // startX is the last column of the block to the west, and the band
                            // grows westward. This local also hides the field startX.
                            int startX = (bx)*50-1;
                            for (y = by * 50; y < (by + 1) * 50; y++) {
                                for (x = startX; x > startX - crevice; x--) {
                                    if (getCellTileId(mapLayerGround, x, y) != 515) {
                                        cliffTile = library.getRandomChoiceInt(solidRock);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, x, y, false);
                                        }

                                        groundTile = library.getRandomChoiceInt(groundTilesDark);
                                        if (groundTile != 0) {
                                            setCellTile(mapLayerGround, groundTile, x, y, false);
                                        }
                                        spotTakenGrid[x][y] = takenByTypes.BLOCKED;
                                        roomNumberGrid[x][y] = -2;
                                    }
                                }

                                for (int yo=0; yo < 2; yo++) {
                                    if (getCellTileId(mapLayerGround, startX - crevice-yo, y) != 515) {
                                        cliffTile = library.getRandomChoiceInt(cliffTiles);
                                        if (cliffTile != 0) {
                                            setCellTile(mapLayerSurface, cliffTile, startX - crevice-yo, y, false);
                                        }

                                        groundTile = library.getRandomChoiceInt(groundTiles);
                                        if (groundTile != 0) {
                                            setCellTile(mapLayerGround, groundTile, startX - crevice, y, false);
                                        }
                                        spotTakenGrid[startX - crevice-yo][y] = takenByTypes.BLOCKED;
                                    }
                                }
                                r = MathUtils.random(99);
                                if (r < 45) crevice = crevice + MathUtils.random(2) - 1;
                                // try to get back to zero at the end...
                                if (y > ((by + 1) * 50) - 5 && crevice > 0) crevice--;
                                // don't allow crevice to go negative...
                                if (crevice < 0) crevice = 0;
                                // don't allow crevice to get too deep...
                                if (crevice > 3) crevice = 3;

                            } // end for Y
                        } // end West check

                    }  // end if above ground dungeon
                } // end for each y block
            } // end for each x block

        } // end if any groups of aboveground dungeons

    }

}
