package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Chooses positions for monster pods on a tiled map. It first uses one try per 50x50 quadrant,
 * then falls back to random positions over the whole map.
 */
public class RandomMapGenerator {

    public int mapWidth;
    public int mapHeight;
    public int gateX;
    public int gateY;

    private int mapBlocks;
    private float outdoorObjectRatio;
    private TiledMapTileLayer mapLayerGround;
    private Boolean[][] blockIsAboveGroundDungeon;
    private World world;

    // Monster Pod Info

    private int numMonsterPods;
    /**
     * Parallel per-pod arrays, indexed by pod number. Coordinates of -1 mean the pod is not
     * placed.
     */
    private int[] podX;
    private int[] podY;
    private int[] podW;
    private int[] podH;
    private Boolean[] podIsQuestRequiredGroup;
    private int[] podQuestRequiredGroupID;
    private String[] podMonsterGroup;
    private Boolean[] podNoStamp;
    private String[] podNoStampSource;
    private int[] podRoomNumber;
    private int[] podRow;
    private int[] podCol;
    /**
     * Room number for a pod that was placed outside any room.
     */
    public static Integer NOT_ROOM = -1;
    private Boolean[] podNearWater;
    private Boolean[] podInWater;
    private Boolean[] podEnoughLand;
    int level;

    /**
     * Pod coordinates are tile cells on mapLayerGround. Returns false only when the map as a whole
     * has too few usable squares, or too few doors.
     */
    public Boolean positionPods() {
        int i, j, N1, N2;
        Boolean res;
        for (i = 0; i < numMonsterPods; i++)
            podRoomNumber[i] = NOT_ROOM;
        if (world.hallsEnabled) {
            res = positionPodsInRooms();
            // With above-ground dungeons the room result is not returned. Placement continues
            // outdoors for the remaining pods.
            if (!world.aboveGroundDungeons)
                return res;
        }
        Log.i("RandomMapGenerator", "positionPods()", true);
        N1 = getNumUsableSquares();
        // The threshold scales with map size. Example: 100 mapBlocks at ratio 0.5 needs at least 4
        // usable squares.
        if (N1 < mapBlocks * 0.08f * outdoorObjectRatio) {
            Log.i("RandomMapGenerator", "### NOT ENOUGH FREE GRID SQUARES IN WORLD (" + mapBlocks + " mapBlocks, n=" + N1);
            return false;
        }
        if (world.doorsEnabled && (!world.aboveGroundDungeons)) {
            N2 = getNumDoors();
            // Doors are only required when doors are on and dungeons are not above ground. At
            // least 4 per map block are needed.
            if (N2 < mapBlocks * 4.0f) {
                Log.i("RandomMapGenerator", "### NOT ENOUGH DOORS IN WORLD (" + mapBlocks + " mapBlocks, n=" + N2);
                return false;
            }
        }
        int podIndex, podX25Min, podX25Max, podY25Min, podY25Max,
                foundPod, attempts;
        podIndex = 0;
        if (world.aboveGroundDungeons) {
            // start after the last pod already placed in a dungeon room
            for (i = 0; i < numMonsterPods; i++) {
                Log.i("RandomMapGenerator", "podRoomNumber[" + i + "]=" + podRoomNumber[i]);
                // podRoomNumber is an int array, so NOT_ROOM is unboxed and compared by value.
                // podIndex ends one past the last pod that has a room, and the grid pass starts
                // there.
                if (podRoomNumber[i] != NOT_ROOM)
                    podIndex = i + 1;
            }
        }

        Log.i("RandomMapGenerator", "pod index starting at " + podIndex);
        // Lower bound for the 15-tile box check further down.
        int firstPodIndex = podIndex;
        for (i = 0; i < numMonsterPods; i++) {
            // Every pod's coordinates are reset to -1 here, including pods below firstPodIndex.
            // The fallback pass further down retries any index still at -1, so those pods are
            // placed again too.
            podX[i] = -1;
            podY[i] = -1;
        }
        int range = 40;
        if (world.waterPerimeter)
            range = 25;
        float water, land, total, shore;
        int size = 3;
        // The footprint half-width grows with level: up to level 2 it is 3, levels 3-5 give 4, 6-9
        // give 5, and 10+ give 6.
        if ((level > 2) && (level < 6))
            size = 4;
        if ((level > 5) && (level < 10))
            size = 5;
        if (level > 9)
            size = 6;
        int det = 0;

        water = 0;
        land = 0;
        total = 0;
        shore = 0;
        // The map is cut into 50x50 quadrants, scanned row by row, with at most one pod tried per
        // quadrant. Integer division drops any remainder strip. For example, mapWidth 120 gives
        // two columns, and tiles 100..119 are only reachable in the fallback pass.
        for (int y25 = 0; y25 < (int) (mapHeight / 50); y25++)
            for (int x25 = 0; x25 < (int) (mapWidth / 50); x25++) {
                Log.i("RandomMapGenerator", "Quadrant x=" + x25 + " y=" + y25 + " dungeon=" + blockIsAboveGroundDungeon[x25][y25]);
                // The dungeon flag is read only when aboveGroundDungeons is set, because of the
                // short-circuit. A null entry would throw on unboxing.
                if ((podIndex < numMonsterPods) && ((!world.aboveGroundDungeons) || (!blockIsAboveGroundDungeon[x25][y25]))) {
                    foundPod = 0;
                    podX[podIndex] = -1;
                    podY[podIndex] = -1;
                    podW[podIndex] = 0;
                    podH[podIndex] = 0;
                    podIsQuestRequiredGroup[podIndex] = false;
                    podQuestRequiredGroupID[podIndex] = 0;
                    podMonsterGroup[podIndex] = "";
                    podNoStamp[podIndex] = false;
                    podNoStampSource[podIndex] = "";
                    podRow[podIndex] = y25;
                    podCol[podIndex] = x25;
                    podNearWater[podIndex] = false;
                    podInWater[podIndex] = false;
                    podEnoughLand[podIndex] = true;
                    podX25Min = x25 * 50;
                    podY25Min = y25 * 50;
                    podX25Max = (x25 + 1) * 50;
                    podY25Max = (y25 + 1) * 50;
                    N1 = getNumUsableSquares(podX25Min, podX25Max, podY25Min, podY25Max);
                    // A quadrant needs 125 usable squares, 5% of its 2500, or it gets no attempt
                    // at all.
                    if (N1 < 125) {
                        Log.i("RandomMapGenerator", "### NOT ENOUGH FREE GRID SQUARES IN ROW " + y25 + " COL " + x25 + ", n=" + N1);
                    } else {
                        attempts = 0;
                        // Up to 100 random candidates per quadrant. The loop stops once both
                        // coordinates survive every check.
                        while ((podX[podIndex] == -1 || podY[podIndex] == -1) && attempts < 100) {
                            attempts++;
                            // MathUtils.random(40) is inclusive, so the centre lands 5..45 tiles
                            // into the quadrant. With size 6 a corner can fall one tile into a
                            // neighbouring quadrant.
                            podX[podIndex] = podX25Min + (MathUtils.random(40) + 5);
                            podY[podIndex] = podY25Min + (MathUtils.random(40) + 5);
                            podRoomNumber[podIndex] = NOT_ROOM;
                            // det is the full footprint width, 2*size+1. For example, size 4 gives
                            // 9x9.
                            det = 2 * size + 1;
                            Log.i("RandomMapGenerator", "Pod #" + podIndex + " size=" + det + "x" + det +
                                    " center: x=" + podX[podIndex] + " y=" + podY[podIndex] +
                                    " tileSet=" + getCellTileSet(mapLayerGround, podX[podIndex], podY[podIndex]) +
                                    " type=" + getCellTileType(mapLayerGround, podX[podIndex], podY[podIndex]) +
                                    " blocker=" + getCellTileBlocker(mapLayerGround, podX[podIndex], podY[podIndex]));
                            if (!world.waterPerimeter) {
                                // foundPod is reused here as a roll from 0 to 100. Later, values
                                // 0..32 (33 of 101) mark a pod beside a blocking object as
                                // no-stamp.
                                foundPod = MathUtils.random(100);
                                podNoStamp[podIndex] = false;
                                podNoStampSource[podIndex] = "";
                                // Only the centre and the four corners at plus or minus size are
                                // tested; tiles in between are not. All five must be plain ground.
                                // Path does not count in this branch.
                                if (!(((getCellTileSet(mapLayerGround, podX[podIndex], podY[podIndex])).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex], podY[podIndex]).equals("ground")))) {
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                } else if (!(((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size)).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size).equals("ground")))) {
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                } else if (!(((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size)).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size).equals("ground")))) {
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                } else if (!(((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size)).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size).equals("ground")))) {
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                } else if (!(((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size)).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size).equals("ground")))) {
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                } else {

                                    // and not too close to water

                                    if (isNearWater(podX[podIndex], podY[podIndex], size + 1)) {
                                        podX[podIndex] = -1;
                                        podY[podIndex] = -1;
                                    } else
                                        // nor too close to non-podFriendly blockingObject
                                        if (nearNonPodFriendlyBlockingObject(podX[podIndex], podY[podIndex], 15, 15, 5)) {
                                            podX[podIndex] = -1;
                                            podY[podIndex] = -1;
                                        } else {
                                            // Being near a blocking object does not reject the
                                            // pod. It either becomes no-stamp, if the roll is
                                            // below 33, or stays as it is.
                                            if (nearBlockingObject(podX[podIndex], podY[podIndex], det, det, 3, true))
                                                if (foundPod < 33) {
                                                    podNoStamp[podIndex] = true;
                                                    podNoStampSource[podIndex] = getBlockingObjectSource(podX[podIndex], podY[podIndex], det, det, 3, true);
                                                }
                                        }
                                }

                                // and not too close to other pods
                                if (podX[podIndex] != -1)
                                    for (j = firstPodIndex; j < podIndex; j++) {
                                        if ((Math.abs(podX[podIndex] - podX[j]) < 15) && (podX[j] != -1) && (podX[podIndex] != -1)) {
                                            if ((Math.abs(podY[podIndex] - podY[j]) < 15) && (podY[j] != -1) && (podY[podIndex] != -1)) {
                                                Log.i("RandomMapGenerator", "Too close to existing pod#" + j + " at " + podX[j] + ", " + podY[j]);
                                                podX[podIndex] = -1;
                                                podY[podIndex] = -1;
                                            }
                                        }
                                    }
                                podNearWater[podIndex] = false;
                                podInWater[podIndex] = false;
                                podEnoughLand[podIndex] = true;
                            } else {
                                water = 0;
                                land = 0;
                                total = 0;
                                foundPod = 0;
                                // Here foundPod counts acceptable cells among the centre and the
                                // four corners. A cell is acceptable if it is ground or path on
                                // ground_tiles, or water_tiles whose blocker does not start with
                                // WX. A cell is in only one tile set, so it adds at most 1.
                                if (((getCellTileSet(mapLayerGround, podX[podIndex], podY[podIndex])).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex], podY[podIndex]).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex], podY[podIndex]).equals("path")))) {
                                    foundPod++;
                                }
                                if (((getCellTileSet(mapLayerGround, podX[podIndex], podY[podIndex])).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex], podY[podIndex]).startsWith("WX"))) {
                                    foundPod++;
                                }
                                // The centre itself must be acceptable.
                                if (foundPod == 0) {
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                } else {
                                    if (((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size).equals("path")))) {
                                        foundPod++;
                                    }
                                    if (((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size)).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size).startsWith("WX"))) {
                                        foundPod++;
                                    }
                                    if (((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size).equals("path")))) {
                                        foundPod++;
                                    }
                                    if (((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size)).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size).startsWith("WX"))) {
                                        foundPod++;
                                    }
                                    if (((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size).equals("path")))) {
                                        foundPod++;
                                    }
                                    if (((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size)).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size).startsWith("WX"))) {
                                        foundPod++;
                                    }
                                    if (((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size).equals("path")))) {
                                        foundPod++;
                                    }
                                    if (((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size)).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size).startsWith("WX"))) {
                                        foundPod++;
                                    }
                                    // At least 4 of the 5 cells must pass, so at most one corner
                                    // may be unacceptable.
                                    if (foundPod < 4) {
                                        podX[podIndex] = -1;
                                        podY[podIndex] = -1;
                                    }
                                }

                                water = 0;
                                land = 0;
                                total = 0;
                                shore = 0;
                                // Upper bounds are exclusive, so this scans 2*size columns and
                                // rows, not det. With size 4 that is 8x8 = 64 cells. It also runs
                                // after a rejection; the flags are then recomputed on the next
                                // attempt.
                                for (int x = podX[podIndex] - size; x < podX[podIndex] + size; x++)
                                    if ((x >= 0) && (x <= mapWidth)) {
                                        for (int y = podY[podIndex] - size; y < podY[podIndex] + size; y++)
                                            if ((y >= 0) && (y < mapHeight)) {
                                                total++;
                                                // Only water tiles whose blocker starts with W0
                                                // count as water. Edge and corner water tiles count
                                                // as shore, and shore is added to land for the land
                                                // ratio.
                                                if (((getCellTileSet(mapLayerGround, x, y)).equals("water_tiles")) && (getCellTileBlocker(mapLayerGround, x, y)).startsWith("W0"))
                                                    water++;
                                                if (((getCellTileSet(mapLayerGround, x, y)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, x, y).equals("ground")) || ((getCellTileType(mapLayerGround, x, y).equals("path")))))
                                                    land++;
                                                if (((getCellTileSet(mapLayerGround, x, y)).equals("water_tiles")) && ((getCellTileType(mapLayerGround, x, y).equals("edge")) || ((getCellTileType(mapLayerGround, x, y).equals("corner")))))
                                                    shore++;
                                            }
                                    }
                                podNearWater[podIndex] = false;
                                podInWater[podIndex] = false;
                                podEnoughLand[podIndex] = false;
                                // The guard avoids dividing by zero when the scan found no cells
                                // inside the map. All three flags then stay false.
                                if (total > 0) {
                                    // Example: 26 water cells out of 64 is about 40.6%, so the pod
                                    // is both in water and near water. 13 land and 3 shore out of
                                    // 64 is 25%, which just counts as enough land.
                                    if ((water / total) >= 0.40f) {
                                        podInWater[podIndex] = true;
                                    }
                                    if ((water / total) >= 0.20f) {
                                        podNearWater[podIndex] = true;
                                    }
                                    if (((land + shore) / total) >= 0.25f) {
                                        podEnoughLand[podIndex] = true;
                                    }
                                }
                                // On water-perimeter maps any blocking object within this area
                                // rejects the pod outright.
                                if (nearBlockingObject(podX[podIndex], podY[podIndex], 15, 15, 5, false)) {
                                    Log.i("RandomMapGenerator", "Pod #" + podIndex + " x=" + podX[podIndex] + " y=" + podY[podIndex] + " too close to blockingObject");
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                }
                            }

                            // finally, not too close to start position!
                            if ((podX[podIndex] != -1) && (podY[podIndex] != -1))
                                if ((Math.abs(podX[podIndex] - gateX) + Math.abs(podY[podIndex] - gateY)) < 20) {
                                    Log.i("RandomMapGenerator", "Pod #" + podIndex + " x=" + podX[podIndex] + " y=" + podY[podIndex] + " too close to gate");
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                }

                            if ((podX[podIndex] != -1) && (podY[podIndex] != -1))
                                for (j = 0; j < podIndex; j++)
                                    if ((podX[j] != -1) && (podY[j] != -1)) {
                                        // The minimum Manhattan spacing to every already placed
                                        // pod is range: 40, or 25 on water-perimeter maps.
                                        // Unplaced pods (-1) are skipped.
                                        if ((Math.abs(podX[podIndex] - podX[j]) + Math.abs(podY[podIndex] - podY[j])) < range) {
                                            Log.i("RandomMapGenerator", "Pod #" + podIndex + " x=" + podX[podIndex] + " y=" + podY[podIndex] + " too close to pod #" + j);
                                            podX[podIndex] = -1;
                                            podY[podIndex] = -1;
                                        }
                                    }

                        }
                    }

                    if ((podX[podIndex] == -1) || (podY[podIndex] == -1)) {
                        Log.i("RandomMapGenerator", "   *** COULD NOT PLACE POD #" + podIndex + " ***", true);
                    } else {
                        Log.i("RandomMapGenerator", "-----------------------------------------------------------");
                        // In the non-water branch total stays 0, so these float divisions give NaN
                        // and the int cast logs 0%. No exception is thrown.
                        Log.i("RandomMapGenerator", "   Pod #" + podIndex + " positioned at " + podX[podIndex] + ", " + podY[podIndex] + "(" + (int) (((land + shore) / total) * 100) + "% ground, " + (int) ((water / total) * 100) + "% water, nearWater=" + podNearWater[podIndex] + ", inWater=" + podInWater[podIndex] + ")", true);
                        Log.i("RandomMapGenerator", "-----------------------------------------------------------");
                    }
                    // podIndex advances even when placement failed. The pod keeps -1 coordinates
                    // and is retried in the fallback pass.
                    podIndex++;
                }
            }

        Log.i("RandomMapGenerator", "*** did " + podIndex + " pods so far out of " + numMonsterPods + " ***");

        // do pods that still remain

        for (podIndex = 0; podIndex < numMonsterPods; podIndex++)
            if (podX[podIndex] == -1 || podY[podIndex] == -1) {
                Log.i("RandomMapGenerator", "Second attempt to position pod #" + podIndex);
                attempts = 0;
                while ((podX[podIndex] == -1 || podY[podIndex] == -1) && attempts < 100) {
                    attempts++;
                    // The centre ranges over size..mapWidth-size inclusive. Example: mapWidth 200
                    // and size 4 give 4..196.
                    podX[podIndex] = MathUtils.random(mapWidth - 2 * size) + size;
                    podY[podIndex] = MathUtils.random(mapHeight - 2 * size) + size;
                    podRoomNumber[podIndex] = NOT_ROOM;
                    det = 2 * size + 1;
                    Log.i("RandomMapGenerator", "Pod #" + podIndex + " size=" + det + "x" + det +
                            " center: x=" + podX[podIndex] + " y=" + podY[podIndex] +
                            " tileSet=" + getCellTileSet(mapLayerGround, podX[podIndex], podY[podIndex]) +
                            " type=" + getCellTileType(mapLayerGround, podX[podIndex], podY[podIndex]) +
                            " blocker=" + getCellTileBlocker(mapLayerGround, podX[podIndex], podY[podIndex]));
                    i = podX[podIndex] - size;
                    j = podY[podIndex] + size;
                    Log.i("RandomMapGenerator", "    top-left: x=" + i + " y=" + j +
                            " tileSet=" + getCellTileSet(mapLayerGround, i, j) +
                            " type=" + getCellTileType(mapLayerGround, i, j) +
                            " blocker=" + getCellTileBlocker(mapLayerGround, i, j));
                    i = podX[podIndex] + size;
                    j = podY[podIndex] + size;
                    Log.i("RandomMapGenerator", "    top-right: x=" + i + " y=" + j +
                            " tileSet=" + getCellTileSet(mapLayerGround, i, j) +
                            " type=" + getCellTileType(mapLayerGround, i, j) +
                            " blocker=" + getCellTileBlocker(mapLayerGround, i, j));
                    i = podX[podIndex] - size;
                    j = podY[podIndex] - size;
                    Log.i("RandomMapGenerator", "    bottom-left: x=" + i + " y=" + j +
                            " tileSet=" + getCellTileSet(mapLayerGround, i, j) +
                            " type=" + getCellTileType(mapLayerGround, i, j) +
                            " blocker=" + getCellTileBlocker(mapLayerGround, i, j));
                    i = podX[podIndex] + size;
                    j = podY[podIndex] - size;
                    Log.i("RandomMapGenerator", "    bottom-right: x=" + i + " y=" + j +
                            " tileSet=" + getCellTileSet(mapLayerGround, i, j) +
                            " type=" + getCellTileType(mapLayerGround, i, j) +
                            " blocker=" + getCellTileBlocker(mapLayerGround, i, j));

                    // In this fallback only the centre and corners are tested. The water,
                    // blocking-object and 15-tile box checks of the grid pass are not applied.
                    if (!world.waterPerimeter) {
                        if (!(((getCellTileSet(mapLayerGround, podX[podIndex], podY[podIndex])).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex], podY[podIndex]).equals("ground")))) {
                            podX[podIndex] = -1;
                            podY[podIndex] = -1;
                        } else if (!(((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size)).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size).equals("ground")))) {
                            podX[podIndex] = -1;
                            podY[podIndex] = -1;
                        } else if (!(((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size)).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size).equals("ground")))) {
                            podX[podIndex] = -1;
                            podY[podIndex] = -1;
                        } else if (!(((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size)).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size).equals("ground")))) {
                            podX[podIndex] = -1;
                            podY[podIndex] = -1;
                        } else if (!(((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size)).equals("ground_tiles")) && (getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size).equals("ground")))) {
                            podX[podIndex] = -1;
                            podY[podIndex] = -1;
                        }
                        podNearWater[podIndex] = false;
                        podInWater[podIndex] = false;
                        podEnoughLand[podIndex] = true;
                    } else {
                        water = 0;
                        land = 0;
                        total = 0;
                        foundPod = 0;
                        if (((getCellTileSet(mapLayerGround, podX[podIndex], podY[podIndex])).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex], podY[podIndex]).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex], podY[podIndex]).equals("path")))) {
                            foundPod++;
                        }
                        if (((getCellTileSet(mapLayerGround, podX[podIndex], podY[podIndex])).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex], podY[podIndex]).startsWith("WX"))) {
                            foundPod++;
                        }
                        if (foundPod == 0) {
                            podX[podIndex] = -1;
                            podY[podIndex] = -1;
                        } else {
                            if (((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size).equals("path")))) {
                                foundPod++;
                            }
                            if (((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size)).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex] - size, podY[podIndex] + size).startsWith("WX"))) {
                                foundPod++;
                            }
                            if (((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size).equals("path")))) {
                                foundPod++;
                            }
                            if (((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size)).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex] + size, podY[podIndex] + size).startsWith("WX"))) {
                                foundPod++;
                            }
                            if (((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size).equals("path")))) {
                                foundPod++;
                            }
                            if (((getCellTileSet(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size)).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex] - size, podY[podIndex] - size).startsWith("WX"))) {
                                foundPod++;
                            }
                            if (((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size).equals("ground") || getCellTileType(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size).equals("path")))) {
                                foundPod++;
                            }
                            if (((getCellTileSet(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size)).equals("water_tiles")) && (!getCellTileBlocker(mapLayerGround, podX[podIndex] + size, podY[podIndex] - size).startsWith("WX"))) {
                                foundPod++;
                            }

                            if (foundPod < 4) {
                                podX[podIndex] = -1;
                                podY[podIndex] = -1;
                            }
                        }

                        // count water, land and shore tiles around the pod

                        total = 0;
                        water = 0;
                        shore = 0;
                        land = 0;
                        for (int x = podX[podIndex] - size; x < podX[podIndex] + size; x++)
                            if ((x >= 0) && (x <= mapWidth)) {
                                for (int y = podY[podIndex] - size; y < podY[podIndex] + size; y++)
                                    if ((y >= 0) && (y < mapHeight)) {
                                        total++;
                                        if (((getCellTileSet(mapLayerGround, x, y)).equals("water_tiles")) && (getCellTileBlocker(mapLayerGround, x, y)).startsWith("W0"))
                                            water++;
                                        if (((getCellTileSet(mapLayerGround, x, y)).equals("ground_tiles")) && ((getCellTileType(mapLayerGround, x, y).equals("ground")) || ((getCellTileType(mapLayerGround, x, y).equals("path")))))
                                            land++;
                                        if (((getCellTileSet(mapLayerGround, x, y)).equals("water_tiles")) && ((getCellTileType(mapLayerGround, x, y).equals("edge")) || ((getCellTileType(mapLayerGround, x, y).equals("corner")))))
                                            shore++;
                                    }
                            }
                        podNearWater[podIndex] = false;
                        podInWater[podIndex] = false;
                        podEnoughLand[podIndex] = false;
                        if (total > 0) {
                            if ((water / total) >= 0.40f)
                                podInWater[podIndex] = true;
                            // This pass sets near-water only above 20%, while the grid pass uses
                            // 20% or more.
                            if ((water / total) > 0.20f)
                                podNearWater[podIndex] = true;
                            if (((land + shore) / total) >= 0.25f)
                                podEnoughLand[podIndex] = true;
                        }
                    }

                    // finally, not too close to start position!

                    if ((podX[podIndex] != -1) && (podY[podIndex] != -1))
                        if ((Math.abs(podX[podIndex] - gateX) + Math.abs(podY[podIndex] - gateY)) < 20) {
                            Log.i("RandomMapGenerator", "Pod #" + podIndex + " x=" + podX[podIndex] + " y=" + podY[podIndex] + " too close to gate");
                            podX[podIndex] = -1;
                            podY[podIndex] = -1;
                        }

                    if ((podX[podIndex] != -1) && (podY[podIndex] != -1))
                        for (j = 0; j < podIndex; j++)
                            if ((podX[j] != -1) && (podY[j] != -1)) {
                                if ((Math.abs(podX[podIndex] - podX[j]) + Math.abs(podY[podIndex] - podY[j])) < range) {
                                    Log.i("RandomMapGenerator", "Pod #" + podIndex + " x=" + podX[podIndex] + " y=" + podY[podIndex] + " too close to pod #" + j);
                                    podX[podIndex] = -1;
                                    podY[podIndex] = -1;
                                }
                            }

                }

                if ((podX[podIndex] == -1) || (podY[podIndex] == -1)) {
                    Log.i("RandomMapGenerator", "   *** COULD NOT PLACE POD #" + podIndex + " ***", true);
                } else {
                    Log.i("RandomMapGenerator", "-----------------------------------------------------------");
                    Log.i("RandomMapGenerator", "   Pod #" + podIndex + " positioned at " + podX[podIndex] + ", " + podY[podIndex] + "(" + (int) (((land + shore) / total) * 100) + "% ground, " + (int) ((water / total) * 100) + "% water, nearWater=" + podNearWater[podIndex] + ", inWater=" + podInWater[podIndex] + ")", true);
                    Log.i("RandomMapGenerator", "-----------------------------------------------------------");
                }

            }

        // Returns true even when some pods stay at -1. false comes only from the two whole-map
        // shortage checks.
        return true;
    }
}
