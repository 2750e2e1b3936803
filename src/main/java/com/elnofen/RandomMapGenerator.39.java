package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * <b>Package:</b> com.elnofen<br>
 * <b>Class:</b> RandomMapGenerator<br>
 */
public class RandomMapGenerator {
    private Library library;
    private World world = null;

    // Map data
    public int mapWidth;
    public int mapHeight;

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;
    private TiledMapTileLayer mapLayerWalls;
    private int mapBlocks;
    private String[][] interactGrid;

    public int startX;
    public int startY;

    public int gateX;
    public int gateY;

    private int[][] roomNumberGrid;
    private float outdoorObjectRatio;

    private int numFreeSquares;
    int level;
    private int[] roomX;
    private int[] roomY;
    private int numRooms;

    CharacterList characters;

    /**
     * Entry point for generating special object tiles.
     */
    public void doSpecialObjects() {

        Log.i("RandomMapGenerator", "doSpecialObjects()", true);

        String specialLibraryPools = library.getMapTileIdChoices("object_tiles1", "", "monolith","", "", "open", "monolith", false);

        String specialLibraryPools2 = library.getMapTileIdChoices("rock_tiles", "", "fang", "", "", "closed", "fang", false);
        String specialLibraryPools2b = library.getMapTileIdChoices("rock_tiles", "", "ankh", "", "", "closed", "ankh", false);
        // Merges the ankh choices into the fang pool, adding ";" only when both are non-empty, so
        // "a" and "b" become "a;b".
        if (specialLibraryPools2b.equals("") == false) {
            if (specialLibraryPools2.equals("") == false) {
                specialLibraryPools2 += ";";
            }
            specialLibraryPools2 += specialLibraryPools2b;
        }

        String specialLibraryPools3 = library.getMapTileIdChoices("", "", "sacrifice_shrine", "", "", "closed", "", false);

        int r = 0;

        // ============================================
        // Random monoliths: 10% chance from level 3 on
        // ============================================

        if (world.monolithsEnabled) {

            r = 0;
            // MathUtils.random(100) returns 0..100 inclusive, so "< 10" matches 10 of 101 values.
            if (MathUtils.random(100) < 10 && level >= 3) {
                r = 1;
            }

            // Monoliths are placed only on maps with at least 5 monsters.
            if (characters.getMonsters().size() < 5) {
                r = 0;
            }

            Log.i("RandomMapGenerator", "   " + r + " random monoliths (# monsters=" + characters.getMonsters().size() + ")", true);

            for (int i = 0; i < r; i++) {
                int specialX = -1;
                int specialY = -1;
                int tries = 0;
                int specialLibraryPoolIndex;

                // Don't put monoliths too close to the start
                while (specialX == -1 && specialY == -1 && tries < 100) {
                    // random(mapWidth - 1) yields 0..mapWidth-1, so the coordinates stay within
                    // the map.
                    specialX = MathUtils.random(mapWidth - 1);
                    specialY = MathUtils.random(mapHeight - 1);

                    if (library.getDistance(startX, startY, specialX, specialY) < 30) {
                        specialX = -1;
                        specialY = -1;
                    }

                    if (isCellEmpty(specialX, specialY) == false) {
                        tries++;
                        specialX = -1;
                        specialY = -1;
                    }
                    else if (getCellTileType(mapLayerSurface, specialX + 1, specialY).equals("short_cliff") || // keep away from cliffs
                            getCellTileType(mapLayerSurface, specialX + 1, specialY - 1).equals("short_cliff") ||
                            getCellTileType(mapLayerSurface, specialX, specialY - 1).equals("short_cliff") ||
                            getCellTileType(mapLayerSurface, specialX + 1, specialY - 1).equals("short_cliff")) {
                        tries++;
                        specialX = -1;
                        specialY = -1;
                    }
                    else {
                        specialLibraryPoolIndex = library.getRandomChoiceInt(specialLibraryPools);
                        if (specialLibraryPoolIndex != 0) {
                            Log.i("RandomMapGenerator", "   tile " + specialLibraryPoolIndex + " at " + specialX + "," + specialY);
                            setCellTile(mapLayerSurface, specialLibraryPoolIndex, specialX, specialY, false);
                            // The placed cell's interact entry is set to an empty string.
                            interactGrid[specialX][specialY] = "";
                        }
                    }

                }

                if (tries >= 100) {
                    Log.i("RandomMapGenerator", "   exceeded 100 tries",true );
                }

            } // for i
        } // world.monolithsEnabled

        // ============================================
        // Random fangs or ankhs: 10% chance from level 3 on
        // Make sure it's not near a gate tile
        // Make sure it's not near another fang
        // ============================================

        library.numFangsTouched = 0;
        library.numFangsInWorld = 0;
        library.gaveMessageAboutFang = false;
        // The counters just above are reset even when fangs and ankhs are disabled, so values from
        // a previous level never carry over.
        if (world.fangsEnabled || world.ankhEnabled) {

            r = 0; // make count of number to place
            if (MathUtils.random(100) < 10 && level >= 3) {             // 10% of levels from level 3 on might have up to 8 fangs or 6 ankhs
                if (world.fangsEnabled) {
                    // Scales with level and is clamped to 3..8. Level 3 gives 2, raised to 3.
                    // Level 12 gives 5. Level 21 and above gives 8.
                    r = (level / 3) + 1;
                    if (r < 3) r = 3;
                    if (r > 8) r = 8;
                }
                else if (world.ankhEnabled) {
                    // The ankh count follows mapBlocks, clamped to 2..6.
                    r = mapBlocks;
                    if (r < 2) r = 2;
                    if (r > 6) r = 6;
                }
            }

            Log.i("RandomMapGenerator", "   " + r + " random fangs/ankhs",true);

            // Stays null when r is 0. The placement loop then never runs, so it is never read.
            Vector2 specialVector[] = null;
            if (r > 0) {
                specialVector = new Vector2[r];
            }

            int numFangsPlaced = 0;

            for (int i = 0; i < r; i++) {

                int specialX = -1;
                int specialY = -1;
                int tries = 0;
                int specialLibraryPoolIndex;

                while (specialX == -1 && specialY == -1 && tries < 100) {

                    specialX = MathUtils.random(mapWidth - 1);
                    specialY = MathUtils.random(mapHeight - 1);

                    if (isCellEmpty(specialX, specialY) == false) {
                        tries++;
                        specialX = -1;
                        specialY = -1;
                    }
                    else if (getCellTileType(mapLayerSurface, specialX + 1, specialY).equals("short_cliff") || // keep away from cliffs
                            getCellTileType(mapLayerSurface, specialX + 1, specialY - 1).equals("short_cliff") ||
                            getCellTileType(mapLayerSurface, specialX, specialY - 1).equals("short_cliff") ||
                            getCellTileType(mapLayerSurface, specialX + 1, specialY - 1).equals("short_cliff")) {
                        tries++;
                        specialX = -1;
                        specialY = -1;
                    }
                    else {

                        specialLibraryPoolIndex = library.getRandomChoiceInt(specialLibraryPools2);
                        // Doorway, room and gate checks apply only when doors are enabled.
                        // Otherwise any empty cell away from cliffs is accepted.
                        if (library.getLoadedWorld().doorsEnabled) {
                            if (isDoorway(specialX,specialY) || isDoorwayNorth(specialX,specialY-1) || isDoorwayWest(specialX+1,specialY)) {
                                specialLibraryPoolIndex = 0; // don't put a fang on a doorway
                            }
                            int roomNumber = getRoomNumber(specialX,specialY);
                            // Rooms 1 to numRooms-2 put the fang at the room's stored position.
                            // Room 0 and numbers below -2 are rejected. Numbers -1 and -2, and the
                            // last room, keep the random cell if it is at least 25 (Manhattan)
                            // from earlier fangs.
                            if (roomNumber <= 0 || roomNumber >= numRooms -1) {
                                if (roomNumber < -2 || roomNumber == 0) {
                                    specialLibraryPoolIndex = 0;
                                }
                                else {
                                    boolean tooClose = false;
                                    for (int z = 0; z < i; z++) {
                                        // Compares only with fangs from earlier iterations (z <
                                        // i), using Manhattan distance.
                                        if (Math.abs(specialVector[z].x - specialX) + Math.abs(specialVector[z].y - specialY) < 25) {
                                            tooClose = true;
                                        }
                                    }
                                    if (tooClose) {
                                        specialLibraryPoolIndex = 0; // too close to another fang
                                    }
                                }
                            }
                            else {
                                specialX = roomX[roomNumber];
                                specialY = roomY[roomNumber];
                                if (isCellEmpty(specialX, specialY) == false) {
                                    specialLibraryPoolIndex = 0;
                                }
                            }

                            if (specialLibraryPoolIndex != 0) { // if we are still ok to put one
                                if (gateX != -1) {
                                    // gateX of -1 means there is no gate. Otherwise a fang must be
                                    // at least 25 (Manhattan) from it.
                                    if (Math.abs(gateX - specialX) + Math.abs(gateY - specialY) < 25) {
                                        specialLibraryPoolIndex = 0; // fang is too close to the gate
                                    }
                                }
                            }


                        }

                        if (specialLibraryPoolIndex != 0) {
                            Log.i("RandomMapGenerator", "   tile " + specialLibraryPoolIndex + " at " + specialX + "," + specialY);
                            setCellTile(mapLayerSurface, specialLibraryPoolIndex, specialX, specialY, false);
                            // Stored so that later fangs can check their spacing against this one.
                            specialVector[i] = new Vector2(specialX, specialY);
                            interactGrid[specialX][specialY] = "";
                            numFangsPlaced++;
                        }
                        else {
                            tries++;
                            specialX = -1;
                            specialY = -1;
                        }

                    }

                }
                if (tries >= 100) {
                    Log.i("RandomMapGenerator", "   exceeded 100 tries",true );
                }

            } // for i

            // Counts fangs actually placed, which can be fewer than r when tries run out.
            library.numFangsInWorld = numFangsPlaced;

        } // if fangs enabled

        // ============================================
        // Random blood shrines
        // ============================================

        library.numSacrificeShrinesActivated = 0;
        library.numSacrificeShrinesInWorld = 0;
        library.sacrificeShrineCharacterId = "";
        library.gaveMessageAboutSacrificeShrine = false;
        library.gaveMessageAboutFillingSacrificeShrines = false;
        library.gaveMessageAboutSacrificeShrine = false;
        // The shrine counters and messages above are reset even when shrines are disabled.
        if (world.sacrificeShrinesEnabled) {

            r = 0; // make count of number to place
            if (MathUtils.random(100) < 10 && level >= 3) {             // 10% of levels from level 3 on might have up to 6 shrines
                // Level 4 gives 3, level 8 gives 4, and level 16 and above hits the cap of 6.
                r = (level / 4) + 2;
                if (r < 3) r = 3;
                if (r > 6) r = 6;
            }

            // With r = 0 these arrays are empty, the loop is skipped and r equals
            // numShrinesPlaced, so the count is set to 0.
            int x2[] = new int[r];
            int y2[] = new int[r];

            Log.i("RandomMapGenerator", "   " + r + " blood shrines",true);

            int numShrinesPlaced = 0;

            for (int i = 0; i < r; i++) {

                int specialX = -1;
                int specialY = -1;
                int tries = 0;
                int specialLibraryPoolIndex;

                // The first shrine goes at room 0's stored position, without the emptiness or wall
                // checks used for the others.
                if (i == 0) { // the first one goes in room 0
                    specialX = roomX[0];
                    specialY = roomY[0];
                    specialLibraryPoolIndex = library.getRandomChoiceInt(specialLibraryPools3);
                    if (specialLibraryPoolIndex != 0) {
                        Log.i("RandomMapGenerator", "   tile " + specialLibraryPoolIndex + " at " + specialX + "," + specialY);
                        boolean flipX = false;
                        if (MathUtils.random(100) < 50) {
                            flipX = true;
                        }
                        // Wall direction overrides the coin toss: "w" never flips, "n" always
                        // flips, and "nw" gets a fresh 50/50.
                        if (getCellTileDir(mapLayerWalls, specialX, specialY).equals("w")) {
                            flipX = false;
                        }
                        if (getCellTileDir(mapLayerWalls, specialX, specialY).equals("n")) {
                            flipX = true;
                        }
                        if (getCellTileDir(mapLayerWalls, specialX, specialY).equals("nw")) {
                            flipX = false;
                            if (MathUtils.random(100) < 50) {
                                flipX = true;
                            }
                        }
                        setCellTile(mapLayerSurface, specialLibraryPoolIndex, specialX, specialY, flipX);
                        x2[i] = specialX;
                        y2[i] = specialY;
                        numShrinesPlaced++;

                    }
                }

                // Records the first shrine's position, or -1 when no search has placed one yet.
                // The removal loop at the end skips -1 entries.
                x2[i] = specialX;
                y2[i] = specialY;

                // A shrine already set in room 0 leaves specialX set, so this search is skipped
                // for it.
                while (specialX == -1 && specialY == -1 && tries < 100) {

                    specialX = MathUtils.random(mapWidth - 1);
                    specialY = MathUtils.random(mapHeight - 1);

                    boolean tooClose = false;
                    for (int z = 0; z < i; z++) {
                        // Each new shrine must be at least 40 from every shrine before it.
                        if (library.getDistance(specialX, specialY, x2[z], y2[z]) < 40) {
                            tooClose = true;
                        }
                    }

                    // Shrine i must land in a room whose number is at least i. For example, the
                    // third shrine (i = 2) needs a room numbered 2 or higher.
                    if (roomNumberGrid[specialX][specialY] < i) {
                        tooClose = true;
                    }


                    if (isCellEmpty(specialX, specialY) == false || tooClose) {
                        tries++;
                        specialX = -1;
                        specialY = -1;
                    }
                    else if (getCellTileType(mapLayerWalls, specialX, specialY - 1).contains("wall") || // keep away from walls and doors
                            getCellTileType(mapLayerWalls, specialX + 1, specialY).contains("wall") ||
                            getCellTileType(mapLayerWalls, specialX, specialY - 1).contains("door") ||
                            getCellTileType(mapLayerWalls, specialX + 1, specialY).contains("door") ||
                            getCellTileType(mapLayerWalls, specialX, specialY).contains("door")) {
                        tries++;
                        specialX = -1;
                        specialY = -1;
                    }
                    else {
                        specialLibraryPoolIndex = library.getRandomChoiceInt(specialLibraryPools3);
                        if (specialLibraryPoolIndex != 0) {
                            Log.i("RandomMapGenerator", "   tile " + specialLibraryPoolIndex + " at " + specialX + "," + specialY);
                            boolean flipX = false;
                            if (MathUtils.random(100) < 50) {
                                flipX = true;
                            }
                            if (getCellTileDir(mapLayerWalls, specialX, specialY).equals("w")) {
                                flipX = false;
                            }
                            if (getCellTileDir(mapLayerWalls, specialX, specialY).equals("n")) {
                                flipX = true;
                            }
                            if (getCellTileDir(mapLayerWalls, specialX, specialY).equals("nw")) {
                                flipX = false;
                                if (MathUtils.random(100) < 50) {
                                    flipX = true;
                                }
                            }
                            setCellTile(mapLayerSurface, specialLibraryPoolIndex, specialX, specialY, flipX);
                            x2[i] = specialX;
                            y2[i] = specialY;
                            numShrinesPlaced++;

                        }
                    }

                }

                if (tries >= 100) {
                    Log.i("RandomMapGenerator", "   exceeded 100 tries",true );

                }

            } // for i

            // Shrines are all or nothing. If fewer than r were placed, every placed one is cleared
            // again and numSacrificeShrinesInWorld stays 0.
            if (r == numShrinesPlaced) {
                library.numSacrificeShrinesInWorld = numShrinesPlaced;
            }
            else {  // not all shrines could be placed - remove the ones that were
                for (int i = 0; i < r; i++) {
                    if (x2[i] != -1) {
                        clearCellTile(mapLayerSurface, x2[i], y2[i]);
                        interactGrid[x2[i]][y2[i]] = "";
                    }
                }
            }

        } // if sacrifice shrines enabled

    }

    /**
     * Entry point for generating extra foliage etc.
     */
    public void doExtras() {

        // if there are no extras in this world, just skip it
        if (world.extraTileTypes.equals("") && world.extraTileTypesNearWater.equals("")) {
            // Nothing is computed or placed when neither extra list is defined for the world.
            return;
        }

        Log.i("RandomMapGenerator", "doExtras()", true);

        String[] pools;
        int x;
        int y;
        boolean flipX;

        String extraTiles = "";
        if (world.extraTileTypes.equals("") == false) {
            pools = world.extraTileTypes.split(";");
            extraTiles = "";
            for (String type : pools) {
                // Keep rocks
                String choice = library.getMapTileIdChoices("rock_tiles", "", type, "", "", "");
                if (choice.equals("") == false) {
                    if (extraTiles.equals("") == false) {
                        extraTiles += ";";
                    }
                    extraTiles += choice;
                }
                // Keep bushes
                choice = library.getMapTileIdChoices("bush_tiles", "", type, "", "", "");
                if (choice.equals("") == false) {
                    if (extraTiles.equals("") == false) {
                        extraTiles += ";";
                    }
                    extraTiles += choice;
                }
            }
            Log.i("RandomMapGenerator", "extraTiles: " + extraTiles, true);
        }

        String extraTilesNearWater = "";
        if (world.extraTileTypesNearWater.equals("") == false) {
            pools = world.extraTileTypesNearWater.split(";");
            for (String type : pools) {
                if (extraTilesNearWater.equals("") == false) {
                    extraTilesNearWater += ";";
                }
                // Near-water extras come only from rock tiles. General extras also draw from bush
                // tiles.
                extraTilesNearWater += library.getMapTileIdChoices("rock_tiles", "", type, "", "", "");
            }
            Log.i("RandomMapGenerator", "extraTilesNearWater: " + extraTilesNearWater, true);
        }

        // Recounted here so the amount of extras follows the current map.
        numFreeSquares = getNumFreeSquares();

        // Free squares times the ratio times a random factor between extrasMin and extrasMax,
        // times extrasMod, truncated. For example, ratio 0.05, 2000 free squares, factor 3 and mod
        // 1.0 give 300.
        int numExtras = (int)(outdoorObjectRatio * numFreeSquares * (world.extrasMin + MathUtils.random(world.extrasMax - world.extrasMin)) * world.extrasMod);

        Log.i("RandomMapGenerator", "   " + numExtras + " extras", true);

        int z = 0;

        for (int i = 0; i < numExtras; i++) {

            // Try one random square per extra
            x = MathUtils.random(mapWidth);
            y = MathUtils.random(mapHeight);
            z = 0;

            // The cell must be empty, not blank, more than 1 from the gate, and clear of cliffs to
            // the east, north and north-east.
            if (isCellEmpty(x,y) && isCellBlank(x,y) == false && getDistanceToGate(x,y) > 1 &&
                    getCellTileType(mapLayerSurface, x+1, y).equals("short_cliff") == false && // keep away from cliffs
                    getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff") == false &&
                    getCellTileType(mapLayerSurface, x, y-1).equals("short_cliff") == false &&
                    getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff") == false) {

                // Checks to avoid
                if (getCellTileType(mapLayerSurface, x - 1, y).contains("bridge") || // avoid bridges!
                        getCellTileType(mapLayerSurface, x - 1, y).contains("channel_rocks") ||
                        getCellTileType(mapLayerSurface, x + 1, y).contains("bridge") ||
                        getCellTileType(mapLayerSurface, x + 1, y).contains("channel_rocks") ||
                        getCellTileType(mapLayerSurface, x, y - 1).contains("bridge") ||
                        getCellTileType(mapLayerSurface, x, y - 1).contains("channel_rocks") ||
                        getCellTileType(mapLayerSurface, x, y + 1).contains("bridge") ||
                        getCellTileType(mapLayerSurface, x, y + 1).contains("channel_rocks") ||

                        (Math.abs(x - gateX) + Math.abs(y - gateY) <= 5) // keep clear of the gate
                        ) {
                    // Cells next to bridges or channel rocks, or within 5 (Manhattan) of the gate,
                    // are skipped.
                    z = 1;
                }
                else {

                    MathUtils.random(100);

                    // Select the object
                    String extras = extraTiles;
                    int choice;
                    // Without a water perimeter, cells within 1 of water use the near-water pool
                    // if it has entries. With a perimeter, brown ground picks the near-water pool
                    // instead.
                    if (world.waterPerimeter == false) {
                        if (isNearWater(x, y, 1) && (extraTilesNearWater.equals("") == false)) { // If near water, use water objects
                            extras = extraTilesNearWater;
                        }
                        choice = library.getRandomChoiceInt(extras);
                    }
                    else {
                        // On brown ground use the near-water objects
                        if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)) {
                            choice = library.getRandomChoiceInt(extraTilesNearWater);
                        }
                        else {
                            choice = library.getRandomChoiceInt(extraTiles);
                        }
                    }

                    // Flip it sometimes
                    flipX = false;
                    if (MathUtils.random(100) < 50) {
                        flipX = true;
                    }

                    // check for flag:noFlipX
                    MapTile mapTile = library.getMapTileFromLibrary(choice);
                    if (mapTile != null) {
                        // The tile's noFlipX flag overrides the random flip.
                        if (mapTile.noFlipX) {
                            flipX = false;
                        }
                    }

                    // don't put anything on ground of type "tiles"
                    String x1 = getCellTileType(mapLayerGround, x, y);
                    // Ground of type "tiles" never gets an extra.
                    if (x1.equals("tiles")) {
                        choice = 0;
                    }


                    // Place the tiles

                    if (choice != 0) {
                        setCellTile(mapLayerSurface, choice, x, y, flipX);
                    }
                    else {
                        z = 1;
                    }
                }
            }

            if (z >= 100) {
                Log.i("RandomMapGenerator", "   exceeded 100 tries",true );
            }

        }

        // Runs once, after all extras have been placed.
        cleanUpTrees();

    }

}
