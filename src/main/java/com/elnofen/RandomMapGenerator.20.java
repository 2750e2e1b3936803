package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import java.util.ArrayList;

/**
 * Builds parts of a random tile map. doRoads puts path tiles on the ground layer and bridges on
 * the surface layer.
 */
public class RandomMapGenerator {


    private World world;
    private Library library;

    public int mapWidth;
    public int mapHeight;
    /**
     * Scales the road count: each block adds half of the chosen road range.
     */
    private int mapBlocks;

    /**
     * Fraction taken off the road count when above-ground dungeons are on.
     */
    private float outdoorObjectRatio;


    /**
     * A tile position. -1 in x marks "no spot", and callers also treat x below 1 as empty.
     */
    public class roomSpot
    {
      int x = -1;
      int y = -1;
      Boolean flipX = false;

      // constructor
      public roomSpot()
      {
      }

      public roomSpot(int x, int y)
      {
          this.x = x;
          this.y = y;
      }

      public roomSpot(int x, int y, Boolean flipX)
      {
        this.x = x;
        this.y = y;
        this.flipX = flipX;
      }

    }

    private ArrayList<BlockingObject> blockingObjects;

    /**
     * Indexed [block column][block row] over 50-tile blocks; a corner spot is refused when its
     * block is flagged.
     */
    private Boolean[][] blockIsAboveGroundDungeon;

    private int numRooms;
    private int roomX[];
    private int roomY[];
    private int roomWidth[];
    private int roomHeight[];

    private int podX[];
    private int podY[];

    private int numMonsterPods;
    /**
     * Indexed by pod like podX and podY. On a water-perimeter map, a pod in water but not near
     * water ends a road without tiles toward it.
     */
    private Boolean podInWater[];
    private Boolean podNearWater[];

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;

    /**
     * When true the first road leaves the gate eastward, otherwise southward.
     */
    public Boolean gateFlipX;

    // the first road starts at the gate
    public int gateX;
    public int gateY;

    /**
     * "n", "s" or "e"; any other value puts the room-0 road start on the west side. Must not be
     * null when rooms exist, since equals is called on it.
     */
    public String rearEntranceSide;

    /**
     * Does nothing unless roads are enabled. Road 0 leaves the gate and road 1 crosses the whole
     * map. Later roads join pods, ruins, room 0 and corner blocks, skipping connections already
     * made. Bends are then cleaned up unless the map has a water perimeter.
     */
    public void doRoads()
    {
        if (!world.roadsEnabled)
        {
            return;
        }

        Log.i("RandomMapGenerator", "doRoads()", true );

        // tile set, color, kind, then the shape of the path (x, ew, ne, etc)
        String pathChoices = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "x", "","");

        // use all path tiles when the map has a water perimeter
        if (world.waterPerimeter) {
            pathChoices = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "all", "", "");
        }

        String pathChoicesBrown = library.getMapTileIdChoices("ground_tiles", world.brownGroundColor, "path", "all","","");

        String pathChoicesNS = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "ns","","");
        String pathChoicesEW = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "ew","","");
        String pathChoicesNE = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "ne","","");
        String pathChoicesSE = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "se","","");
        String pathChoicesNW = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "nw","","");
        String pathChoicesSW = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "sw","","");

        String pathChoicesNEW = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "new","","");
        String pathChoicesNSW = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "nsw","","");
        String pathChoicesSEW = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "sew","","");
        String pathChoicesNSE = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "nse","","");

        String bridgeChoicesNS = library.getMapTileIdChoices("cliff_tiles1", "","bridge", "ns", "","");
        String bridgeChoicesEW = library.getMapTileIdChoices("cliff_tiles1","","bridge", "ew", "","");
        // if we are crossing water then use water bridges
        String bridgeWaterChoicesNS = library.getMapTileIdChoices("cliff_tiles1","","water_bridge", "ns", "","");
        String bridgeWaterChoicesEW = library.getMapTileIdChoices("cliff_tiles1","","water_bridge", "ew", "","");

        boolean gtRemoveTrees = false;

        // optionally remove trees to clear the path
        if (world.roadsRemoveTrees)
            gtRemoveTrees = true;

        // Without a water perimeter, both bridge picks below give plain bridges.
        if (!world.waterPerimeter)
        {
            bridgeWaterChoicesNS = bridgeChoicesNS;
            bridgeWaterChoicesEW = bridgeChoicesEW;
        }

        // The inverse of world.aboveGroundDungeons. It is combined with the water-crossing state
        // in the flag passed to placeRoadTile.
        boolean gtNoAboveGroundDungeons = true;
        if (world.aboveGroundDungeons)
            gtNoAboveGroundDungeons = false;

        // road count scales with the number of map blocks
        int roadCount = (int)(((float)MathUtils.random(world.roadsMax - world.roadsMin) + (float)world.roadsMin) * ((float)mapBlocks*0.5f));

        // Example: 10 roads with outdoorObjectRatio 0.3 become (int)(10 * 0.7) = 7.
        if (world.aboveGroundDungeons)
            roadCount = (int)(roadCount*(1f - outdoorObjectRatio)); // reduced as a percentage of "above ground dungeon" items on the map
        // The result is at least 1. Counts from 1 to 18 are kept, and any count above 18 becomes
        // 14.
        if (roadCount < 1)
            roadCount = 1;
        if (roadCount > 18)
            roadCount = 14;

        Log.i("RandomMapGenerator", "   numRoads=" + roadCount, true);

        // position of the last road tile placed
        int lastX = gateX;
        int lastY = gateY;

        // only connect roads to ruins when there are some
        Boolean noRuins = true;

        // Number of whole 50-tile blocks across and down, truncated. Example: mapWidth 130 gives
        // 2, so the last block column starts at x 50 and the corner search runs from x 65 to 115.
        int blockSizeX = (int)(mapWidth/50f);
        int blockSizeY = (int)(mapHeight/50f);

        // noRuins stays true unless some blocking object comes from "Ruins". It gates the ruins
        // branches and widens both rolls.
        for (int i = 0; i < blockingObjects.size(); i++) {
            if (blockingObjects.get(i).source.equals("Ruins")) {
                noRuins = false;
            }
        }

        // Semicolon-joined record of the connections already laid. Each road is stored both ways,
        // so a later road between the same two places is caught by the contains test in either
        // order. Example: start Pod3 and end BO2 store "Pod3_to_BO2" and "BO2_to_Pod3".
        String pathListString = "";

        for (int road = 0; road < roadCount; road++) {

            int startX;
            int startY;
            int endX;
            int endY;

            // The first road leaves the gate with two straight tiles, east when gateFlipX and
            // south otherwise. The walk then continues from the last of them toward an end chosen
            // at random.
            if (road == 0)
            {
                startX = gateX;
                startY = gateY;

                // this code will create a "straight path" out of the gate

                if (gateFlipX)
                {
                    int retries = 0;
                    endX = -1;
                    endY = -1;
                    // Up to 100 draws; once they run out, the last drawn end is used even if its
                    // cell is not empty.
                    while ((!isCellEmpty(endX, endY)) && (retries < 100))
                    {
                        retries++;

                        endX = mapWidth;

                        // End x is at least 15 east of the gate and at most mapWidth - 15.
                        // Example: mapWidth 200 and gateX 10 give 10 + random(160) + 15, so
                        // 25..185. Near the right edge the end is mapWidth - 5. End y is within 15
                        // of mid-height.
                        if (endX - gateX - 30 > 0) {
                            endX = gateX + (MathUtils.random(endX - gateX - 30) + 15);
                        }
                        else
                        {
                            endX = endX - 5;
                        }

                        endY = (int)(mapHeight * 0.5f) + (MathUtils.random(30) - 15);
                    }

                    // With a tile id of 0 nothing is laid here and the walk leaves from the gate
                    // itself.
                    int pathTileId = library.getRandomChoiceInt(pathChoicesEW);
                    if (pathTileId != 0) {
                        setCellTile(mapLayerGround, pathTileId, startX, startY,false);

                        // On the water tile set each of the two tiles becomes a bridge on the
                        // surface layer. It is a water bridge about two times in three (66 of the
                        // 101 values of random(100)) when its type starts with "water". Otherwise
                        // a path tile goes on the ground layer.
                        if ((getCellTileType(mapLayerGround, startX + 1, startY).startsWith("water")) && (getCellTileSet(mapLayerGround, startX + 1, startY).equals(world.waterTileSet))) {
                            if (MathUtils.random(100) < 66) pathTileId = library.getRandomChoiceInt(bridgeWaterChoicesEW);
                            else pathTileId = library.getRandomChoiceInt(bridgeChoicesEW);
                            setCellTile(mapLayerSurface, pathTileId, startX + 1, startY,false);
                        } else if (getCellTileSet(mapLayerGround, startX + 1, startY).equals(world.waterTileSet)) {
                            pathTileId = library.getRandomChoiceInt(bridgeChoicesEW);
                            setCellTile(mapLayerSurface, pathTileId, startX + 1, startY,false);
                        } else {
                            pathTileId = library.getRandomChoiceInt(pathChoicesEW);
                            setCellTile(mapLayerGround, pathTileId, startX + 1, startY,false);
                        }

                        if ((getCellTileType(mapLayerGround, startX + 2, startY).startsWith("water")) && (getCellTileSet(mapLayerGround, startX + 2, startY).equals(world.waterTileSet))) {
                            if (MathUtils.random(100) < 66) pathTileId = library.getRandomChoiceInt(bridgeWaterChoicesEW);
                            else pathTileId = library.getRandomChoiceInt(bridgeChoicesEW);
                            setCellTile(mapLayerSurface, pathTileId, startX + 2, startY,false);
                        } else if (getCellTileSet(mapLayerGround, startX + 2, startY).equals(world.waterTileSet)) {
                            pathTileId = library.getRandomChoiceInt(bridgeChoicesEW);
                            setCellTile(mapLayerSurface, pathTileId, startX + 2, startY,false);
                        } else {
                            pathTileId = library.getRandomChoiceInt(pathChoicesEW);
                            setCellTile(mapLayerGround, pathTileId, startX + 2, startY,false);
                        }

                        // set next start
                        startX = startX + 2;

                        // The walk continues from the second tile.
                        lastY = startY;
                        lastX = startX;
                    }

                }
                else
                {
                    int retries = 0;
                    endX = -1;
                    endY = -1;
                    while ((!isCellEmpty(endX, endY)) && (retries < 100))
                    {
                        retries++;

                        endY = gateY;

                        // End y is between 15 and gateY - 15. Example: gateY 100 gives 100 -
                        // (15..85), so 15..85. Near the bottom edge the end is gateY - 5. End x is
                        // within 15 of mid-width.
                        if (endY - 30 > 0) {
                            endY = endY - (MathUtils.random(endY - 30) + 15);
                        }
                        else
                        {
                            endY = endY - 5;
                        }

                        endX = (int)(mapWidth * 0.5f) + (MathUtils.random(30) - 15);
                    }

                    // NORTH-SOUTH
                    int pathTileId = library.getRandomChoiceInt(pathChoicesNS);
                    if (pathTileId != 0) {
                        setCellTile(mapLayerGround, pathTileId, startX, startY,false);

                        // Same rule as the eastward case, applied one and two tiles south.
                        if ((getCellTileType(mapLayerGround, startX, startY - 1).startsWith("water")) && (getCellTileSet(mapLayerGround, startX, startY - 1).equals(world.waterTileSet))) {
                            if (MathUtils.random(100) < 66) pathTileId = library.getRandomChoiceInt(bridgeWaterChoicesNS);
                            else pathTileId = library.getRandomChoiceInt(bridgeChoicesNS);
                            setCellTile(mapLayerSurface, pathTileId, startX, startY - 1,false);
                        } else if (getCellTileSet(mapLayerGround, startX, startY - 1).equals(world.waterTileSet)) {
                            pathTileId = library.getRandomChoiceInt(bridgeChoicesNS);
                            setCellTile(mapLayerSurface, pathTileId, startX, startY - 1,false);
                        } else {
                            pathTileId = library.getRandomChoiceInt(pathChoicesNS);
                            setCellTile(mapLayerGround, pathTileId, startX, startY - 1,false);
                        }

                        if ((getCellTileType(mapLayerGround, startX, startY - 2).startsWith("water")) && (getCellTileSet(mapLayerGround, startX, startY - 2).equals(world.waterTileSet))) {
                            if (MathUtils.random(100) < 66) pathTileId = library.getRandomChoiceInt(bridgeWaterChoicesNS);
                            else pathTileId = library.getRandomChoiceInt(bridgeChoicesNS);
                            setCellTile(mapLayerSurface, pathTileId, startX, startY - 2,false);
                        } else if (getCellTileSet(mapLayerGround, startX, startY - 2).equals(world.waterTileSet)) {
                            pathTileId = library.getRandomChoiceInt(bridgeChoicesNS);
                            setCellTile(mapLayerSurface, pathTileId, startX, startY - 2,false);
                        } else {
                            pathTileId = library.getRandomChoiceInt(pathChoicesNS);
                            setCellTile(mapLayerGround, pathTileId, startX, startY - 2,false);
                        }

                        // set next start
                        startY = startY - 2;

                        lastY = startY;
                        lastX = startX;
                    }
                }
                Log.i("RandomMapGenerator", "   road #" + road + " start at " + startX + "," + startY, true);
                Log.i("RandomMapGenerator", "   road #" + road + " end at " + endX + "," + endY, true);
            }
            else if (road == 1)
            {
                // second road crosses the whole map

                // choose between vert and horizontal lines
                // half of the maps will be vert and other half horizontal
                Boolean vertLine = false;
                // The coin (50 of the 101 values) decides only for square maps; otherwise the
                // longer side wins.
                if (MathUtils.random(100) < 50)
                    vertLine = true;

                if (mapHeight > mapWidth)
                    vertLine = true;
                if (mapWidth > mapHeight)
                    vertLine = false;

                if (vertLine)
                {
                    int retries = 0;
                    startX = -1;
                    startY = -1;
                    // Start near the top edge (y from mapHeight - 15 to mapHeight) and within 10
                    // of mid-width; end near the bottom edge (y 0..15). retries is not reset, so
                    // the end search only gets the draws the start search left over.
                    while (!isCellEmpty(startX, startY, false, false, false, gtRemoveTrees) && (retries < 100))
                    {
                        startX = (int) (MathUtils.random(20) - 10 + (mapWidth * 0.5f));
                        startY = mapHeight - MathUtils.random(15);
                        retries++;
                    }
                    if (retries == 100) {
                        Log.i("RandomMapGenerator", "   road #" + road + " no start spot found", true);
                        continue;
                    }

                    endX = -1;
                    endY = -1;
                    while (!isCellEmpty(endX, endY, false, false, false, gtRemoveTrees) && (retries < 100))
                    {
                        endX = (int) (MathUtils.random(20) - 10 + (mapWidth * 0.5f));
                        endY = MathUtils.random(15);
                        retries++;
                    }
                    if (retries == 100) {
                        Log.i("RandomMapGenerator", "  road #" + road + "  no end spot found", true);
                        continue;
                    }
                }
                else
                {
                    int retries = 0;
                    startX = -1;
                    startY = -1;
                    // Same as the vertical case turned sideways: start near the right edge, end
                    // near the left edge, both within 10 of mid-height.
                    while (!isCellEmpty(startX, startY, false, false, false, gtRemoveTrees) && (retries < 100))
                    {
                        startY = (int) (MathUtils.random(20) - 10 + (mapHeight * 0.5f));
                        startX = mapWidth - MathUtils.random(15);
                        retries++;
                    }
                    if (retries == 100) {
                        Log.i("RandomMapGenerator", "   road #" + road + " no start spot found", true);
                        continue;
                    }

                    endX = -1;
                    endY = -1;
                    while (!isCellEmpty(endX, endY, false, false, false, gtRemoveTrees) && (retries < 100))
                    {
                        endY = (int) (MathUtils.random(20) - 10 + (mapHeight * 0.5f));
                        endX = MathUtils.random(15);
                        retries++;
                    }
                    if (retries == 100) {
                        Log.i("RandomMapGenerator", "   road #" + road + " no end spot found", true);
                        continue;
                    }
                }

                Log.i("RandomMapGenerator", "   road #" + road + " start at " + startX + "," + startY, true);
                Log.i("RandomMapGenerator", "   road #" + road + " end at " + endX + "," + endY, true);

                // The walk measures its first step from the start point.
                lastY = startY;
                lastX = startX;

            } else {

                // Start roll: the bound is 50, or 75 when ruins exist, plus 35 with above-ground
                // dungeons, and the roll is 0..bound. Below 25 starts in a corner block, 25..50 at
                // a monster pod if there are any, and up to 75 at ruins if there are any.
                // Everything else starts at the rear entrance of room 0; a pod roll with no pods
                // falls to ruins when there are some.
                int roll = 50;
                if (!noRuins)
                    roll = 75;

                if (world.aboveGroundDungeons)
                    roll += 35;

                roll = MathUtils.random(roll);

                int quadrant;
                int startPodIndex;
                int startBlockingIndex;
                String pathPrefix;
                String pathSuffix;

                if (roll >= 25) {
                    if ((roll <= 50) && (numMonsterPods > 0)) {

                        // start from a monster pod
                        startPodIndex = MathUtils.random((numMonsterPods - 1));

                        // find a pod that is neither a room nor a hallway
                        roomSpot startSpot = new roomSpot(podX[startPodIndex], podY[startPodIndex]);
                        // Up to 10 redraws to find a pod that is neither a room nor a hallway. If
                        // the last draw is still one, this road is skipped.
                        int retries = 10;
                        while (((isRoom(startPodIndex)) || (isHallway(startPodIndex))) && (retries > 0)) {
                            retries--;
                            startPodIndex = MathUtils.random((numMonsterPods - 1)); // avoid this one
                            startSpot = new roomSpot(podX[startPodIndex], podY[startPodIndex]);
                        }
                        if ((isRoom(startPodIndex)) || (isHallway(startPodIndex))) {
                            Log.i("RandomMapGenerator", "   road #" + road + " --- no outside room found", true);
                            continue; // skip to next road
                        }
                        // A pod whose x is below 1 counts as empty.
                        if (startSpot.x < 1) {
                            Log.i("RandomMapGenerator", "   road #" + road + " no pod start spot found (" + startPodIndex + " is empty)", true);
                            continue; // skip to next road
                        }
                        if (world.waterPerimeter && podInWater[startPodIndex] && !podNearWater[startPodIndex])
                        {
                            startX = startSpot.x;
                            startY = startSpot.y;
                        }
                        else
                        {
                            startX = startSpot.x;
                            startY = startSpot.y;
                        }
                        // The suffix starts with "_to_" so the end name can be put in front of it,
                        // which gives the reverse name of the connection. The prefix gets "_to_"
                        // plus the end name appended.
                        pathPrefix = "Pod" + startPodIndex;
                        pathSuffix = "_to_Pod" + startPodIndex;
                        startBlockingIndex = -1;
                        quadrant = -1;
                    } else if ((roll <= 75) && (!noRuins) && (blockingObjects.size() > 0)) {

                        // start from ruins
                        startBlockingIndex = MathUtils.random((blockingObjects.size() - 1));

                        roomSpot startSpot = new roomSpot(blockingObjects.get(startBlockingIndex).x, blockingObjects.get(startBlockingIndex).y);
                        int retries = 10;
                        // Up to 10 redraws until the object's source is "Ruins"; otherwise the
                        // road is skipped.
                        while ((!blockingObjects.get(startBlockingIndex).source.equals("Ruins")) && (retries > 0)) {
                            retries--;
                            startBlockingIndex = MathUtils.random((blockingObjects.size() - 1));
                            startSpot = new roomSpot(blockingObjects.get(startBlockingIndex).x, blockingObjects.get(startBlockingIndex).y);
                        }
                        if ((!blockingObjects.get(startBlockingIndex).source.equals("Ruins"))) {
                            Log.i("RandomMapGenerator", "   road #" + road + " --- no ruins found", true);
                            continue; // skip to next road
                        }
                        if (startSpot.x < 1) {
                            Log.i("RandomMapGenerator", "   road #" + road + " no ruins start spot found ", true);
                            continue; // skip to next road
                        }
                        startX = startSpot.x;
                        startY = startSpot.y;
                        pathPrefix = "BO" + startBlockingIndex;
                        pathSuffix = "_to_BO" + startBlockingIndex;
                        quadrant = -1;
                        startPodIndex = -1;
                    } else
                    {
                        // Only room 0 is used as a start; with no rooms the road is skipped.
                        if (numRooms == 0) {
                            Log.i("RandomMapGenerator", "   road #" + road + " --- no rooms", true);
                            continue; // skip to next road
                        }

                        // start just outside the rear entrance of the first room
                        roomSpot startSpot;
                        // Starts 5 tiles beyond half the room's size on rearEntranceSide. y grows
                        // northward, so "n" adds. Example: roomY 40 and roomHeight 11 with "n"
                        // give 40 + 5 + 5 = 50.
                        if (rearEntranceSide.equals("n"))
                        {
                            startSpot = new roomSpot(roomX[0], roomY[0] + (int) (roomHeight[0] * .5f) + 5);
                        }
                        else if (rearEntranceSide.equals("s"))
                        {
                            startSpot = new roomSpot(roomX[0], roomY[0] - (int) (roomHeight[0] * .5f) - 5);
                        }
                        else if (rearEntranceSide.equals("e"))
                        {
                            startSpot = new roomSpot(roomX[0] + (int) (roomWidth[0] * .5f) + 5, roomY[0]);
                        }
                        else
                        {
                            startSpot = new roomSpot(roomX[0] - (int) (roomWidth[0] * .5f) - 5, roomY[0]);
                        }

                        if (startSpot.x < 1) {
                            Log.i("RandomMapGenerator", "   road #" + road + " no Entrance Room found", true);
                            continue; // skip to next road
                        }
                        startX = startSpot.x;
                        startY = startSpot.y;

                        int startRoomIndex = 0;
                        pathPrefix = "Room" + startRoomIndex;
                        pathSuffix = "_to_Room" + startRoomIndex;
                        startBlockingIndex = -1;
                        quadrant = -1;
                        startPodIndex = -1;
                    }
                } else {

                    // start at an empty spot in one of the four corner blocks

                    roomSpot startSpot = new roomSpot(-1, -1);

                    int retries = 10;
                    quadrant = -1;
                    while ((startSpot.x == -1) && (retries > 0)) {
                        retries--;
                        quadrant = MathUtils.random(3);

                        if (quadrant == 0) {
                            startSpot = getRandomEmptySpot((blockSizeX - 1) * 50 + 15, mapWidth - 15, (blockSizeY - 1) * 50 + 15, mapHeight - 15, gtRemoveTrees);
                            if (world.aboveGroundDungeons) {
                                if (startSpot != null) {
                                    if (blockIsAboveGroundDungeon[blockSizeX - 1][blockSizeY - 1]) {
                                        startSpot.x = -1;
                                        startSpot.y = -1;
                                    }
                                }
                            }
                        } else if (quadrant == 1) {
                            startSpot = getRandomEmptySpot(15, mapWidth - 15, (blockSizeY - 1) * 50 + 15, mapHeight - 15, gtRemoveTrees);

                            if (world.aboveGroundDungeons) {
                                if (startSpot != null) {
                                    if (blockIsAboveGroundDungeon[0][blockSizeY - 1]) {
                                        startSpot.x = -1;
                                        startSpot.y = -1;
                                    }
                                }
                            }
                        } else if (quadrant == 2) {
                            startSpot = getRandomEmptySpot((blockSizeX - 1) * 50 + 15, mapWidth - 15, 15, 35, gtRemoveTrees);
                            if (world.aboveGroundDungeons) {
                                if (startSpot != null) {
                                    if (blockIsAboveGroundDungeon[blockSizeX - 1][0]) {
                                        startSpot.x = -1;
                                        startSpot.y = -1;
                                    }
                                }
                            }
                        } else {
                            startSpot = getRandomEmptySpot(15, mapWidth - 15, 15, 35, gtRemoveTrees);
                            if (world.aboveGroundDungeons) {
                                if (startSpot != null) {
                                    if (blockIsAboveGroundDungeon[0][0]) {
                                        startSpot.x = -1;
                                        startSpot.y = -1;
                                    }
                                }
                            }
                        }
                    }
                    if (startSpot.x == -1) {
                        Log.i("RandomMapGenerator", "   road #" + road + " no quadrant start spot found", true);
                        continue; // skip to next road
                    }
                    startX = startSpot.x;
                    startY = startSpot.y;
                    pathPrefix = "Quadrant" + quadrant;
                    pathSuffix = "_to_Quadrant" + quadrant;
                    startBlockingIndex = -1;
                    startPodIndex = -1;
                }

                // start and end don't connect to each other if they are in the same quadrant
                // or if startPodIndex and endPodIndex are the same

                roll = 50;

                if (!noRuins)
                    roll = 75;

                if (world.aboveGroundDungeons)
                    roll += 25;

                roll = MathUtils.random(roll);

                if (roll < 25) {
                    // end at an empty spot in one of the four corner blocks

                    roomSpot endSpot = new roomSpot(-1, -1);
                    int endQuadrant = -1;

                    int retries = 10;
                    // The end quadrant must differ from the start quadrant. A start that is not a
                    // corner has quadrant -1, so any end quadrant fits. After 10 draws the road is
                    // skipped only if no spot was found.
                    while (((endSpot.x == -1) || (endQuadrant == quadrant)) && (retries > 0)) { // block from redundant start and stop quadrant
                        retries--;
                        endQuadrant = MathUtils.random(3);

                        if (endQuadrant == 0) {
                            endSpot = getRandomEmptySpot((blockSizeX - 1) * 50 + 15, mapWidth - 15, (blockSizeY - 1) * 50 + 15, mapHeight - 15, gtRemoveTrees);
                            if (world.aboveGroundDungeons) {
                                if (endSpot != null) {
                                    if (blockIsAboveGroundDungeon[blockSizeX - 1][blockSizeY - 1]) {
                                        endSpot.x = -1;
                                        endSpot.y = -1;
                                    }
                                }
                            }
                        } else if (endQuadrant == 1) {
                            endSpot = getRandomEmptySpot(15, mapWidth - 15, (blockSizeY - 1) * 50 + 15, mapHeight - 15, gtRemoveTrees);

                            if (world.aboveGroundDungeons) {
                                if (endSpot != null) {
                                    if (blockIsAboveGroundDungeon[0][blockSizeY - 1]) {
                                        endSpot.x = -1;
                                        endSpot.y = -1;
                                    }
                                }
                            }
                        } else if (endQuadrant == 2) {
                            endSpot = getRandomEmptySpot((blockSizeX - 1) * 50 + 15, mapWidth - 15, 15, 35, gtRemoveTrees);
                            if (world.aboveGroundDungeons) {
                                if (endSpot != null) {
                                    if (blockIsAboveGroundDungeon[blockSizeX - 1][0]) {
                                        endSpot.x = -1;
                                        endSpot.y = -1;
                                    }
                                }
                            }
                        } else {
                            endSpot = getRandomEmptySpot(15, mapWidth - 15, 15, 35, gtRemoveTrees);
                            if (world.aboveGroundDungeons) {
                                if (endSpot != null) {
                                    if (blockIsAboveGroundDungeon[0][0]) {
                                        endSpot.x = -1;
                                        endSpot.y = -1;
                                    }
                                }
                            }
                        }
                    }
                    if (endSpot.x == -1) {
                        Log.i("RandomMapGenerator", "   road #" + road + " no quadrant end spot found", true);
                        continue; // skip to next road
                    }
                    endX = endSpot.x;
                    endY = endSpot.y;
                    pathPrefix = pathPrefix + "_to_Quadrant" + endQuadrant;
                    pathSuffix = "Quadrant" + endQuadrant + pathSuffix;

                    lastX = startX;
                    lastY = startY;
                } else {
                    if ((roll <= 50) && (numMonsterPods > 0)) {
                        // end at a monster pod
                        int endPodIndex = MathUtils.random((numMonsterPods - 1));

                        // find a pod that is neither a room nor a hallway nor the start
                        roomSpot endSpot = new roomSpot(podX[endPodIndex], podY[endPodIndex]);
                        int retries = 10;
                        // The end pod must also differ from the start pod; -1 for a non-pod start
                        // never matches.
                        while (((isRoom(endPodIndex)) || (isHallway(endPodIndex)) || (endPodIndex == startPodIndex)) && (retries > 0)) {
                            retries--;
                            endPodIndex = MathUtils.random((numMonsterPods - 1)); // avoid this one
                            endSpot = new roomSpot(podX[endPodIndex], podY[endPodIndex]);
                        }
                        if ((isRoom(endPodIndex)) || (isHallway(endPodIndex)) || (endPodIndex == startPodIndex)) {
                            Log.i("RandomMapGenerator", "   road #" + road + " --- no outside room found for end", true);
                            continue; // skip to next road
                        }
                        if (endSpot.x < 1) {
                            Log.i("RandomMapGenerator", "   road #" + road + " no pod end spot found (" + endPodIndex + " is empty)", true);
                            continue; // skip to next road
                        }
                        if (world.waterPerimeter && podInWater[endPodIndex] && !podNearWater[endPodIndex])
                        {
                            // no road is laid to a pod out in the water
                            lastX = endSpot.x;
                            lastY = endSpot.y;
                            endY = -1;
                            endX = -1;
                        }
                        else
                        {
                            endX = endSpot.x;
                            endY = endSpot.y;
                            lastX = startX;
                            lastY = startY;
                        }
                        pathPrefix = pathPrefix + "_to_Pod" + endPodIndex;
                        pathSuffix = "Pod" + endPodIndex + pathSuffix;
                        // For a pod on land this copies the start back unchanged. For a pod out in
                        // the water on a water-perimeter map it moves the start onto the pod while
                        // the end stays -1, so the walk is skipped.
                        startX = lastX;
                        startY = lastY;
                    } else if ((roll <= 75) && (!noRuins) && (blockingObjects.size() > 0)) {

                        // end at ruins other than the start
                        int endBlockingIndex = MathUtils.random((blockingObjects.size() - 1));

                        roomSpot endSpot = new roomSpot(blockingObjects.get(endBlockingIndex).x, blockingObjects.get(endBlockingIndex).y);
                        int retries = 10;
                        // The end ruins must differ from the start ruins.
                        while ((!blockingObjects.get(endBlockingIndex).source.equals("Ruins") || (endBlockingIndex == startBlockingIndex)) && (retries > 0)) {
                            retries--;
                            endBlockingIndex = MathUtils.random((blockingObjects.size() - 1));
                            endSpot = new roomSpot(blockingObjects.get(endBlockingIndex).x, blockingObjects.get(endBlockingIndex).y);
                        }
                        if ((!blockingObjects.get(endBlockingIndex).source.equals("Ruins")) || (endBlockingIndex == startBlockingIndex)) {
                            Log.i("RandomMapGenerator", "   road #" + road + " --- no ruins found for end", true);
                            continue; // skip to next road
                        }
                        if (endSpot.x < 1) {
                            Log.i("RandomMapGenerator", "   road #" + road + " no ruins end spot found", true);
                            continue; // skip to next road
                        }
                        endX = endSpot.x;
                        endY = endSpot.y;
                        pathPrefix = pathPrefix + "_to_BO" + endBlockingIndex;
                        pathSuffix = "BO" + endBlockingIndex + pathSuffix;

                        lastX = startX;
                        lastY = startY;
                    }
                    else
                    {
                        // No end: the walk loop does not run for this road and nothing is added to
                        // pathListString.
                        endX = -1;
                        endY = -1;
                    }
                }

                Log.i("RandomMapGenerator", "   start of road " + road + " at " + startX + "," + startY, true);
                Log.i("RandomMapGenerator", "   end of road " + road + " at " + endX + "," + endY, true);

                // Only roads with both ends set are recorded.
                if ((startX != -1) && (endX != -1)) {

                    // skip roads that repeat a connection (in either direction)
                    if (pathListString.contains(pathPrefix))
                    {
                        road++;
                        Log.i("RandomMapGenerator", "   path " + pathPrefix + " used already", true);
                        continue;
                    }
                    if (!(pathListString.equals(""))) {
                        pathListString = pathListString + ";";
                    }
                    pathListString = pathListString + pathPrefix;
                    if (!(pathSuffix.equals(""))) {
                        pathListString = pathListString + ";" + pathSuffix;
                    }
                    Log.i("RandomMapGenerator", "   paths so far: " + pathListString, true);
                }
            }

            // Set after a 180-degree retry and kept until a tile is placed on the first try.
            // reverse180why forces the next step to be vertical, and reverse180ex stops it from
            // being vertical.
            Boolean reverse180ex = false;
            Boolean reverse180why = false;

            // direction to keep going while crossing water
            String finalAdjacent = "";

            int timeOut = 0;
            // path180 is the budget for 180-degree retries. Each retry adds 2, each tile placed on
            // the first try takes 1 off (never below 0), and a retry is allowed only while the
            // budget is below 5. Starting from 0 that allows three retries in a row (at 0, 2 and
            // 4) before first-try placements have to bring it down again.
            int path180 = 0;
            int ySign = 0;
            int xSign = 0;

            // The walk ends on reaching the end tile, when either end is -1, or after 1000 steps.
            // Every early stop below sets start to end so this test fails.
            while ((startX != endX || startY != endY) && (startX != -1) && (startY != -1) && (endX != -1) && (endY != -1) && (timeOut < 1000))
            {
                timeOut++;

                int diffX = Math.abs(startX - endX);
                float directionX = Math.signum(endX - startX);
                int diffY = Math.abs(startY - endY);
                float directionY = Math.signum(endY - startY);

                // mix up direction sometimes so that not all mainly horizontal or vertical
                // roads are straight lines
                String direction;
                int stepY;
                // Picks a vertical step with probability diffY/(diffX+diffY): random(n-1) has n
                // equally likely values, and diffY of them are >= diffX. Example: diffX 3 and
                // diffY 1 give random(3) in 0..3, and only 3 picks vertical, so one step in four.
                // reverse180why forces a vertical step and reverse180ex rules one out.
                if ((MathUtils.random((diffX + diffY) - 1) >= diffX && !reverse180ex) || reverse180why)
                {
                    stepY = (int) directionY;
                    direction = directionY > 0 ? "n" : "s";
                    startY = lastY + stepY;
                }
                else
                {
                    startX = (int) directionX + lastX;
                    direction = directionX > 0 ? "e" : "w";
                    stepY = 0;
                }

                // keep going straight while crossing water
                if (!finalAdjacent.equals("")) {
                    // While the last tile lay on the water tile set, the first try is replaced by
                    // one tile from the last tile in the direction kept in finalAdjacent, so a
                    // crossing first tries to go straight.
                    if (finalAdjacent.equals("n")) {
                        startY = lastY + 1;
                        startX = lastX;
                        stepY = 1;
                    } else if (finalAdjacent.equals("s")) {
                        startY = lastY - 1;
                        startX = lastX;
                        stepY = -1;
                    } else if (finalAdjacent.equals("w")) {
                        startX = lastX - 1;
                        startY = lastY;
                        stepY = 0;
                    } else if (finalAdjacent.equals("e")) {
                        startX = lastX + 1;
                        startY = lastY;
                        stepY = 0;
                    }
                }

                // the "main" direction of the new path is over here
                Boolean placedRoad = placeRoadTile(startX, startY, lastX, lastY, world.groundColor, (!(finalAdjacent.equals(""))) && gtNoAboveGroundDungeons, gtRemoveTrees);

                if (placedRoad) {
                    reverse180ex = false;
                    reverse180why = false;
                    path180--;
                    if (path180 < 0)
                        path180 = 0;

                    // end this road where it runs into another road (other than the tile we came from)
                    Boolean joinedRoad = false;

                    // Looks one and two tiles north for an existing path on the ground layer or
                    // bridge on the surface layer. The check is skipped when the last step came
                    // from the north, and the tile just left never counts. A hit two tiles away
                    // gets one filler tile so the roads touch. The S, E and W checks below follow
                    // the same rule, each running only if no earlier one joined.
                    if (startY != lastY - 1) {
                        int northY = startY + 1;
                        int north2Y = startY + 2;
                        if ((getCellTileType(mapLayerGround, startX, northY).contains("path") || getCellTileType(mapLayerSurface, startX, northY).contains("bridge"))
                                && (startX != lastX || northY != lastY)) {
                            Log.i("RandomMapGenerator", "   adjacent road to N at " + startX + "," + northY + " --- ending", true);
                            joinedRoad = true;
                        } else if ((getCellTileType(mapLayerGround, startX, north2Y).contains("path") || getCellTileType(mapLayerSurface, startX, north2Y).contains("bridge"))
                                && (startX != lastX || north2Y != lastY)) {
                            Log.i("RandomMapGenerator", "   adjacent road to N at " + startX + "," + north2Y + " --- ending", true);
                            placeRoadTile(startX, northY, lastX, lastY, world.groundColor, (!(finalAdjacent.equals(""))) && gtNoAboveGroundDungeons, gtRemoveTrees);
                            joinedRoad = true;
                        }
                    }

                    if (!joinedRoad && startY != lastY + 1) {
                        int southY = startY - 1;
                        int south2Y = startY - 2;
                        if ((getCellTileType(mapLayerGround, startX, southY).contains("path") || getCellTileType(mapLayerSurface, startX, southY).contains("bridge"))
                                && (startX != lastX || southY != lastY)) {
                            Log.i("RandomMapGenerator", "   adjacent road to S at " + startX + "," + southY + " --- ending", true);
                            joinedRoad = true;
                        } else if ((getCellTileType(mapLayerGround, startX, south2Y).contains("path") || getCellTileType(mapLayerSurface, startX, south2Y).contains("bridge"))
                                && (startX != lastX || south2Y != lastY)) {
                            Log.i("RandomMapGenerator", "   adjacent road to S at " + startX + "," + south2Y + " --- ending", true);
                            placeRoadTile(startX, southY, lastX, lastY, world.groundColor, (!(finalAdjacent.equals(""))) && gtNoAboveGroundDungeons, gtRemoveTrees);
                            joinedRoad = true;
                        }
                    }

                    if (!joinedRoad && startX != lastX - 1) {
                        int eastX = startX + 1;
                        int east2X = startX + 2;
                        if ((getCellTileType(mapLayerGround, eastX, startY).contains("path") || getCellTileType(mapLayerSurface, eastX, startY).contains("bridge"))
                                && (eastX != lastX || startY != lastY)) {
                            Log.i("RandomMapGenerator", "   adjacent road to E at " + eastX + "," + startY + " --- ending", true);
                            joinedRoad = true;
                        } else if ((getCellTileType(mapLayerGround, east2X, startY).contains("path") || getCellTileType(mapLayerSurface, east2X, startY).contains("bridge"))
                                && (east2X != lastX || startY != lastY)) {
                            Log.i("RandomMapGenerator", "   adjacent road to E at " + east2X + "," + startY + " --- ending", true);
                            placeRoadTile(eastX, startY, lastX, lastY, world.groundColor, (!(finalAdjacent.equals(""))) && gtNoAboveGroundDungeons, gtRemoveTrees);
                            joinedRoad = true;
                        }
                    }

                    if (!joinedRoad && startX != lastX + 1) {
                        int westX = startX - 1;
                        int west2X = startX - 2;
                        if ((getCellTileType(mapLayerGround, westX, startY).contains("path") || getCellTileType(mapLayerSurface, westX, startY).contains("bridge"))
                                && (westX != lastX || startY != lastY)) {
                            Log.i("RandomMapGenerator", "   adjacent road to W at " + westX + "," + startY + " --- ending", true);
                            joinedRoad = true;
                        } else if ((getCellTileType(mapLayerGround, west2X, startY).contains("path") || getCellTileType(mapLayerSurface, west2X, startY).contains("bridge"))
                                && (west2X != lastX || startY != lastY)) {
                            Log.i("RandomMapGenerator", "   adjacent road to W at " + west2X + "," + startY + " --- ending", true);
                            placeRoadTile(westX, startY, lastX, lastY, world.groundColor, (!(finalAdjacent.equals(""))) && gtNoAboveGroundDungeons, gtRemoveTrees);
                            joinedRoad = true;
                        }
                    }

                    // Setting start to end makes the while test fail, so the road stops at the
                    // join. lastX and lastY are left as they were.
                    if (joinedRoad) {
                        startX = endX;
                        startY = endY;
                        continue;
                    }
                }
                else {

                    // failed, try other direction
                    Log.i("RandomMapGenerator", "   trying other main direction ");

                    // The first-choice step failed, so try one tile along the other axis toward
                    // the end. When already lined up on that axis the direction is 0, so a random
                    // sign is drawn instead: random(2) - 1 yields -1, 0 or 1, and the loop redraws
                    // until it is not 0. The sign is kept so the 180 retry can use the opposite
                    // one.
                    if (stepY != 0) {

                        startX = lastX + (int) directionX;

                        if ((int) directionX == 0) {
                            for (xSign = 0; xSign == 0; xSign = MathUtils.random(2) - 1) {
                            }
                            Log.i("RandomMapGenerator", "   lined up with endX ... using random xSign=" + xSign);
                            startX = lastX + xSign;
                        }

                        startY = lastY;

                    } else {
                        startY = lastY + (int) directionY;

                        if ((int) directionY == 0) {
                            for (ySign = 0; ySign == 0; ySign = MathUtils.random(2) - 1) {
                            }
                            Log.i("RandomMapGenerator", "   lined up with endY ... using random ySign=" + ySign);
                            startY = lastY + ySign;
                        }

                        startX = lastX;
                    }

                    // try moving in the new main direction

                    placedRoad = placeRoadTile(startX, startY, lastX, lastY, world.groundColor, (!(finalAdjacent.equals(""))) && gtNoAboveGroundDungeons, gtRemoveTrees);

                    // The sideways try failed; while the budget allows, try the opposite side on
                    // that same axis.
                    if ((!placedRoad) && (path180 < 5)) {

                        Log.i("RandomMapGenerator", "   trying 180 degrees from that one ");
                        path180 = path180 + 2;

                        if (stepY != 0) {

                            reverse180why = true;

                            startX = lastX - (int) directionX;

                            if ((int) directionX == 0) {
                                Log.i("RandomMapGenerator", "   lined up with endX ... using opposite xSign=" + -xSign);
                                startX = lastX - xSign;
                            }

                            startY = lastY;

                        } else {

                            reverse180ex = true;

                            startY = lastY - (int) directionY;

                            if ((int) directionY == 0) {
                                Log.i("RandomMapGenerator", "   lined up with endY ... using opposite ySign=" + -ySign);
                                startY = lastY - ySign;
                            }

                            startX = lastX;
                        }

                        placedRoad = placeRoadTile(startX, startY, lastX, lastY, world.groundColor, (!(finalAdjacent.equals(""))) && gtNoAboveGroundDungeons, gtRemoveTrees);

                        // Last option: step against the main direction of the first try, back away
                        // from the end.
                        if (!placedRoad)
                        {
                            Log.i("RandomMapGenerator", "   final try back opposite of first try", true);

                            if (stepY != 0) {
                                startY = lastY - (int) directionY;
                                startX = lastX;
                            } else {
                                startX = lastX - (int) directionX;
                                startY = lastY;
                            }

                            placedRoad = placeRoadTile(startX, startY, lastX, lastY, world.groundColor, (!(finalAdjacent.equals(""))) && gtNoAboveGroundDungeons, gtRemoveTrees);

                            // All four neighbours refused, so this road ends here.
                            if (!placedRoad)
                            {
                                Log.i("RandomMapGenerator", "   completely blocked and tried all sides at " + startX + "," + startY + " --- ending", true);
                                startX = endX;
                                startY = endY;
                                continue;
                            }

                        }

                    }
                }

                // Reached only when the sideways try failed and the 180 budget was already used
                // up. The same tile is tried once more with the flag reduced to
                // gtNoAboveGroundDungeons alone, without the water-crossing term. If that also
                // fails, the road ends.
                if (!placedRoad) {

                    if (!placeRoadTile(startX, startY, lastX, lastY, world.groundColor, gtNoAboveGroundDungeons, gtRemoveTrees))
                    {
                        Log.i("RandomMapGenerator", "   can't proceed --- end of road road #" + road + " at " + startX + "," + startY, true);
                        startX = endX;
                        startY = endY;
                        continue;
                    }
                    else
                    {
                        // A tile on the water tile set makes the next step continue in this step's
                        // direction; any other tile ends the crossing.
                        if (!getCellTileSet(mapLayerGround, startX, startY).equals(world.waterTileSet))
                        {
                            finalAdjacent = "";
                        }
                        else
                        {
                            finalAdjacent = direction;
                        }
                    }
                }
                else {
                    if (!getCellTileSet(mapLayerGround, startX, startY).equals(world.waterTileSet))
                    {
                        finalAdjacent = "";
                    }
                    else
                    {
                        finalAdjacent = direction;
                    }
                }

                // The placed tile becomes the one the next step is measured from.
                lastX = startX;
                lastY = startY;
            }
        }

        Log.i("RandomMapGenerator", "   clean up road bends", true);

        // CLEAN UP ROAD BENDS

        if (!world.waterPerimeter)
        {
            // Runs after all roads are laid so every join is seen. Each tile whose ground type is
            // exactly "path" is re-picked from its four neighbours that are path or bridge on the
            // ground layer, with y + 1 as north. Two neighbours give a bend or straight tile and
            // three give a T tile; one, four or none fall back to pathChoices. A choice of 0
            // leaves the tile as it was.
            for (int x = 0; x < mapWidth; x++)
            {
                for (int y = 0; y < mapHeight; y++)
                {
                    Boolean foundNorthLane = false;
                    Boolean foundSouthLane = false;
                    Boolean foundEastLane = false;
                    Boolean foundWestLane = false;

                    if (getCellTileType(mapLayerGround, x, y).equals("path"))
                    {
                        if ((getCellTileType(mapLayerGround, x, y+1).equals("path")) || (getCellTileType(mapLayerGround, x, y+1).equals("bridge")))
                                foundNorthLane = true;
                        if ((getCellTileType(mapLayerGround, x, y-1).equals("path")) || (getCellTileType(mapLayerGround, x, y-1).equals("bridge")))
                            foundSouthLane = true;
                        if ((getCellTileType(mapLayerGround, x+1, y).equals("path")) || (getCellTileType(mapLayerGround, x+1, y).equals("bridge")))
                            foundEastLane = true;
                        if ((getCellTileType(mapLayerGround, x-1, y).equals("path")) || (getCellTileType(mapLayerGround, x-1, y).equals("bridge")))
                            foundWestLane = true;

                        int choice;

                        if ((foundNorthLane) && (foundEastLane) && (!foundWestLane) && (!foundSouthLane))
                            choice = library.getRandomChoiceInt(pathChoicesNE);
                        else if ((foundNorthLane) && (foundWestLane) && (!foundEastLane) && (!foundSouthLane))
                            choice = library.getRandomChoiceInt(pathChoicesNW);

                        else if ((foundSouthLane) && (foundEastLane) && (!foundWestLane) && (!foundNorthLane))
                            choice = library.getRandomChoiceInt(pathChoicesSE);
                        else if ((foundSouthLane) && (foundWestLane) && (!foundEastLane) && (!foundNorthLane))
                            choice = library.getRandomChoiceInt(pathChoicesSW);

                        else if ((foundSouthLane) && (!foundWestLane) && (!foundEastLane) && (foundNorthLane))
                            choice = library.getRandomChoiceInt(pathChoicesNS);
                        else if ((!foundSouthLane) && (foundWestLane) && (foundEastLane) && (!foundNorthLane))
                            choice = library.getRandomChoiceInt(pathChoicesEW);

                        else if ((!foundSouthLane) && (foundWestLane) && (foundEastLane) && (foundNorthLane))
                            choice = library.getRandomChoiceInt(pathChoicesNEW);

                        else if ((foundSouthLane) && (!foundWestLane) && (foundEastLane) && (foundNorthLane))
                            choice = library.getRandomChoiceInt(pathChoicesNSE);
                        else if ((foundSouthLane) && (foundWestLane) && (!foundEastLane) && (foundNorthLane))
                            choice = library.getRandomChoiceInt(pathChoicesNSW);
                        else if ((foundSouthLane) && (foundWestLane) && (foundEastLane) && (!foundNorthLane))
                            choice = library.getRandomChoiceInt(pathChoicesSEW);
                        else
                            choice = library.getRandomChoiceInt(pathChoices);

                        if (choice != 0)
                        {
                            setCellTile(mapLayerGround, choice, x,y,false);
                        }
                    }
                }
            }
        }
    }

}
