package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/*-----------------------------------------------------------------------------------------------------------
*
*  RandomMapGenerator
*
*  functions and data relating to procedural map generation.
*
*-----------------------------------------------------------------------------------------------------------*/

public class RandomMapGenerator {
    /**
     * Feeds the "L" chance formula and the trap difficulty bands.
     */
    int level;

    public int mapWidth;
    public int mapHeight;

    /**
     * Indexed [x][y]. A value of -2 stops object placement when halls are enabled.
     */
    private int[][] roomNumberGrid; // each map location references a roomNumber.

    /**
     * Parallel arrays indexed by podIndex. All three must cover the same pods.
     */
    private int[] podX;
    private int[] podY;
    private int[] podRoomNumber;

    public Boolean usesRoomNumbers;

    /**
     * Added to both patch and object percentages. A negative value lowers them.
     */
    public int lootBonus;

    // POINTERS TO OTHER CLASSES ----------------------------------------

    private Library library;
    private World world;

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;
    private TiledMapTileLayer mapLayerObjects;

    /**
     * Indexed [x][y]. Trap cells get " L", " M" or " H", with a leading space.
     */
    private String[][] interactGrid;


    // class to store a spot's x, y, and whether it should be flipped horizontally ----------
    public class roomSpot {
        /**
         * The defaults stay -1 until a spot is assigned.
         */
        int x = -1;
        int y = -1;
        Boolean flipX = false;

        public roomSpot()
        {}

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

    // decide on tileIds for a monsterGroup as part of map-building process.
    public void doRoomTilesForMonsterGroup(int podIndex, String monsterGroupSpec)
    {
        int roomNumber;
        int roomLeft, roomRight;
        int roomTop, roomBottom;
        int x, y;

        // A room number of -1 or less means the pod is in a hallway and uses a 13x13 area around
        // the pod.
        roomNumber = podRoomNumber[podIndex];

        Log.i("RandomMapGenerator","doRoomTilesForMonsterGroup(room #" + roomNumber + "): " + monsterGroupSpec);

        boolean preferSand;
        boolean preferLargeRock;
        boolean preferWaterDeep;

        String[] roomTileSpecArray;
        roomTileSpecArray = monsterGroupSpec.split(";");
        // Subtracted from the object chance for hallway pods. 80% there becomes 55% before
        // lootBonus.
        int percentPenaltyForHallways = 25; // lower likelihood of spawn in hallway vs room by this amount

        int tileSpecCount = roomTileSpecArray.length;

        for (int tileSpecIndex = 0; tileSpecIndex < tileSpecCount; tileSpecIndex++)
        {
            boolean waterLoot = false;
            String useChanceString = "";
            String tileName = roomTileSpecArray[tileSpecIndex];
            String tileSpecLogString;
            if (tileName.contains(":"))
            {
                // Only the first two colon parts are used: the chance prefix and then the name.
                String[] tileSpecArray = tileName.split(":");
                tileName = tileSpecArray[1];
                useChanceString = tileSpecArray[0];
                tileSpecLogString = "   " + useChanceString + " " + tileName + " => ";
            }
            else
                tileSpecLogString = "   " + tileName + " => ";



            String tileMoundString = "";
            // if tileName contains a "[", strip out the moundString (ex:  "loot") to be
            // handled specially

            if (tileName.contains(","))
            {
                String[] tileOptionsArray = tileName.split(",");
                if (tileOptionsArray.length > 1)
                {
                    int randomChoice = MathUtils.random(tileOptionsArray.length - 1);
                    tileName = tileOptionsArray[randomChoice];
                }
                else
                    tileName = tileOptionsArray[0];
            }
            else if (tileName.startsWith("[") || tileName.startsWith("{"))
            {
                boolean describedMound = false;
                boolean needNonMoundedVersion = false;

                if (tileName.startsWith("["))
                    tileMoundString = "closed";

                if (tileName.startsWith("{"))
                    needNonMoundedVersion = true;

                // replace removes every bracket anywhere in the name, not just the outer pair.
                // This happens after the bracket type has been recorded above.
                tileName = tileName.replace("[", "");
                tileName = tileName.replace("]", "");

                tileName = tileName.replace("{","");
                tileName = tileName.replace("}","");

                if (tileName.toLowerCase().equals("loot"))
                {
                    describedMound = true;
                    String lootMoundSourceList = library.getLoadedWorld().lootSources;
                    String[] lootMoundSourceArray = lootMoundSourceList.split(";");
                    tileName = "";

                    for (String thisMound : lootMoundSourceArray)
                    {
                        String tileIdChoices = library.getMapTileIdChoices("","","","","",
                                "closed",thisMound, false);
                        // Empty lookups are skipped so the joined list never holds empty entries
                        // such as "a;;b". If every source is empty, tileName stays "".
                        if (!tileIdChoices.equals(""))
                        {
                            if (!tileName.equals(""))
                                tileName += ";";
                            tileName += tileIdChoices;
                        }
                    }
                }
                else if (tileName.toLowerCase().equals("prloot"))
                {
                    describedMound = true;

                    String lootMoundSourceList = library.getLoadedWorld().primitiveLootSources;
                    String[] lootMoundSourceArray = lootMoundSourceList.split(";");
                    tileName = "";

                    for (String thisMound : lootMoundSourceArray)
                    {
                        String tileIdChoices = library.getMapTileIdChoices("","","","","",
                                "closed",thisMound, false);
                        if (!tileIdChoices.equals(""))
                        {
                            if (!tileName.equals(""))
                                tileName += ";";
                            tileName += tileIdChoices;
                        }
                    }
                }
                else if (tileName.toLowerCase().equals("buried pile"))
                {
                    describedMound = true;
                    tileName = library.getMapTileIdChoices("","","","","",
                            "closed","buried pile", false);
                }
                else if (tileName.toLowerCase().equals("waterloot"))
                {
                    describedMound = true;
                    String lootMoundSourceList = library.getLoadedWorld().waterLootSources;
                    String[] lootMoundSourceArray = lootMoundSourceList.split(";");
                    waterLoot = true;
                    // A numeric prefix becomes, for example, "W3", so it is no longer read as a
                    // repeat count. An "R60" prefix becomes "WR60" and no longer takes the patch
                    // path. Either one gives a single try at 80% plus bonuses.
                    if (!useChanceString.contains("H") &&
                            !useChanceString.contains("W"))
                        useChanceString = "W" + useChanceString;

                    tileName = "";

                    for (String thisMound : lootMoundSourceArray)
                    {
                        String tileIdChoices = library.getMapTileIdChoices("","","","","",
                                "closed",thisMound, false);
                        if (!tileIdChoices.equals(""))
                        {
                            if (!tileName.equals(""))
                                tileName += ";";
                            tileName += tileIdChoices;
                        }
                    }
                }

                if (tileName.toLowerCase().equals("gem"))
                {
                    // make group up of various gem groups
                    describedMound = true;

                    tileName = library.getMapTileIdChoices("","","","","",
                            "closed","gem deposit red", false);
                    if (!tileName.equals(""))
                        tileName += "";

                    String gemSpec;
                    gemSpec = library.getMapTileIdChoices("","","","","",
                            "closed","gem deposit blue", false);
                    if (!gemSpec.equals(""))
                    {
                        if (!tileName.equals(""))
                            tileName += ";";
                        tileName += gemSpec;
                    }
                    gemSpec = library.getMapTileIdChoices("","","","","",
                            "closed","gem deposit yellow", false);
                    if (!gemSpec.equals(""))
                    {
                        if (!tileName.equals(""))
                            tileName += ";";
                        tileName += gemSpec;
                    }
                    gemSpec = library.getMapTileIdChoices("","","","","",
                            "closed","gem deposit green", false);
                    if (!gemSpec.equals(""))
                    {
                        if (!tileName.equals(""))
                            tileName += ";";
                        tileName += gemSpec;
                    }
                }

                if (tileName.toLowerCase().equals("bones"))
                {
                    describedMound = true;
                    tileName = library.getMapTileIdChoices("","","","","",
                            tileMoundString, "bone pile" , false, needNonMoundedVersion);
                }

                if (tileName.toLowerCase().equals("campfire"))
                {
                    describedMound = true;
                    tileName = library.getMapTileIdChoices("","","campfire","","",
                            "", "" , false, true);
                }

                if (tileName.toLowerCase().equals("cb"))
                {
                    describedMound = true;

                    tileName = library.getMapTileIdChoices("","","","","",
                            tileMoundString, "crate", false);
                    tileName = tileName + ";" + library.getMapTileIdChoices("","","","","",
                            tileMoundString, "barrel", false);
                }

                // Keywords above resolve themselves. Any other name first tries the closed-mound
                // lookup, and only for "[" specs. It then tries the general description lookup.
                // For "{" specs only, it finally tries again with the name in the third argument.
                if (!describedMound)
                {
                    String baseTileName = tileName;

                    if (!tileMoundString.equals(""))
                    {
                        tileName = library.getMapTileIdChoices("","","","","",
                                "closed", baseTileName, false);
                    }
                    else
                    {
                        tileName = "";
                    }

                    if (tileName.equals(""))
                    {
                        tileName = library.getMapTileIdChoices("","","",
                                "","", "", baseTileName, false,
                                needNonMoundedVersion);
                    }

                    if (tileName.equals("") && needNonMoundedVersion)
                    {
                        tileName = library.getMapTileIdChoices("","",baseTileName,
                                "","", "", "", false,
                                true);

                    }
                }

                library.getRandomChoiceInt(tileName);
            }

            // Reset for each spec, so the hallway penalty does not carry over to the next entry.
            int thisSpecLootBonus = 0;

            // If you don't have a roomNumber, use this default no-room area - 6 squares around pod.
            if (roomNumber <= -1)
            {
                Log.i("RandomMapGenerator","   its a hallway");
                roomLeft = podX[podIndex] - 6;
                roomRight = podX[podIndex] + 6;
                // Y grows upward here, so top is pod y + 6 and bottom is pod y - 6. For a pod at
                // (3, 10), left -3 is clamped to 0, right is 9, bottom is 4 and top is 16.
                roomTop = podY[podIndex] + 6;
                roomBottom = podY[podIndex] - 6;

                // This penalty only reaches the object path through adjustedRoll. "R" patches in a
                // hallway use lootBonus alone.
                thisSpecLootBonus = percentPenaltyForHallways * -1;

            }
            else
            {
                roomLeft = getRoomLeft(roomNumber);
                roomRight = getRoomRight(roomNumber);
                roomTop = getRoomTop(roomNumber);
                roomBottom = getRoomBottom(roomNumber);
            }

            // avoid going out-of-bounds
            if (roomLeft < 0)
                roomLeft = 0;
            if (roomRight > mapWidth - 1)
                roomRight = mapWidth - 1;
            if (roomBottom < 0)
                roomBottom = 0;
            if (roomTop > mapHeight - 1)
                roomTop = mapHeight - 1;


            // handle "R" roomNumber tiles separate as a "only do over regular ground" don't count it as an object
            if (useChanceString.startsWith("R"))
            {   // do tile at each spot of the room, as a percent chance (...R60   means 60%)
                int thisRoomNumber;

                useChanceString = useChanceString.substring(1, useChanceString.length());
                // The rest of the prefix after "R" must be a plain integer. "R" alone or "R6x"
                // throws NumberFormatException.
                int patchPercent = Integer.valueOf(useChanceString);

                patchPercent += lootBonus;


                Log.i("RandomMapGenerator",tileSpecLogString + patchPercent + "% " + tileName);

                // (within the room area bounds)
                for (y = roomBottom; y <= roomTop; y++)
                {
                    for (x = roomLeft; x <= roomRight; x++)
                    {
                        Boolean isBlockedSpot = false;

                        // check ground type for x,y
                        if (getCellTileType(mapLayerGround, x, y).equals("rocky_ground"))
                            isBlockedSpot = true;

                        if (getCellTileType(mapLayerGround, x, y).contains("blocked"))
                            isBlockedSpot = true;

                        thisRoomNumber = roomNumberGrid[x][y];
                        // With usesRoomNumbers false, the whole clamped rectangle counts.
                        // Otherwise only cells whose grid value equals this pod's room number are
                        // used, including a negative hallway value. A null usesRoomNumbers throws
                        // on unboxing here.
                        if ((thisRoomNumber == roomNumber) || (!usesRoomNumbers))
                        {
                            if (!isBlockedSpot)
                            {
                                // MathUtils.random(100) returns 0..100 inclusive, so R60 succeeds
                                // on 60 of 101 rolls. lootBonus is added here, but the hallway
                                // penalty is not.
                                int randomPoint = MathUtils.random(100);
                                if (randomPoint < patchPercent)
                                {
                                    String tileChoiceString = "";
                                    tileChoiceString = tileChoiceString + library.getRandomChoiceInt(tileName);
                                    // The chosen choice must parse as an int. The same string is
                                    // also the library lookup key.
                                    int chosenTileId = Integer.valueOf(tileChoiceString);

                                    MapTile thisMapTile = library.getMapTileFromLibrary(tileChoiceString);
                                    if (thisMapTile != null) {
                                        // Ground tiles overwrite the ground layer. random(1) gives
                                        // 0 or 1, so half are flipped.
                                        if (thisMapTile.atlasName.equals("ground_tiles"))
                                        {   // look for a ground tile to replace.
                                            Log.i("RandomMapGenerator"," set ground at " + x + ", " + y + " to " + tileChoiceString + "(" + thisMapTile.description + ")");
                                            setCellTile(mapLayerGround, chosenTileId, x, y, MathUtils.random(1) == 0);
                                        } else
                                            {
                                                Boolean surfaceOnBeach;
                                                surfaceOnBeach = true;
                                                if (thisMapTile.atlasName.equals("flower_tiles"))
                                                    surfaceOnBeach = false;
                                                if (thisMapTile.atlasName.equals("bush_tiles"))
                                                    surfaceOnBeach = false;

                                                // Surface tiles only go onto empty cells. Flowers
                                                // and bushes are also kept off beach cells when the
                                                // world has a water perimeter.
                                                if (isCellEmpty(x,y))
                                                    if (((surfaceOnBeach) || (!world.waterPerimeter) || (!isCellBeach(x,y)))) // not on beach if world generates a water perimeter
                                                    {
                                                        // Tiles with a blocker starting "0", or moveable
                                                        // tiles, may sit anywhere. Other tiles are kept off
                                                        // a doorway cell, off the cell west of an
                                                        // isDoorwayWest cell, and off the cell above an
                                                        // isDoorwayNorth cell.
                                                        if (thisMapTile.blocker.startsWith("0") || thisMapTile.moveable)
                                                        {
                                                            Log.i("RandomMapGenerator", " set surface at " + x + ", " + y + " to "+ tileChoiceString + "(" + thisMapTile.description + ")");
                                                            setCellTile(mapLayerSurface, chosenTileId, x, y,MathUtils.random(1) == 0);
                                                        }
                                                        else if (!isDoorway(x,y) && !isDoorwayWest(x + 1, y) && !isDoorwayNorth(x, y - 1))
                                                            // not next to a door
                                                        {
                                                            Log.i("RandomMapGenerator"," set surface at " + x + ", " + y + " to " + tileChoiceString + "(" + thisMapTile.description + ")");
                                                            setCellTile(mapLayerSurface, chosenTileId, x, y,MathUtils.random(1) == 0);
                                                        }
                                                    }
                                            }
                                    } else {
                                        Log.i("RandomMapGenerator","   can't get MapTile for " + chosenTileId);
                                    }
                                } // end of if random.100 if less than patch value

                            }// end of if not a blocked spot
                        }// end of if this spot is in the right room number
                    }  // end of loop for X
                } // end of loop for Y
                // end of if this is a roomNumber patch rather than a surface tile
            }
            else // is not a patch spec, make a surface object with percent check
            {

                int adjustedRoll;

                int repeats = 1;
                int objectPercent = 80;

                // A bare number is a repeat count, each repeat at the default 80%. G, H and S mean
                // 100%. Any other prefix keeps 80%.
                if (library.isNumeric (useChanceString))
                    repeats = Integer.valueOf(useChanceString);
                else
                {
                    if (useChanceString.startsWith("L"))
                        objectPercent = 20 + (Integer.valueOf(useChanceString.substring(1)) * level);
                    else if (useChanceString.startsWith("G") ||
                             useChanceString.startsWith("H") ||
                             useChanceString.startsWith("S"))
                        objectPercent = 100;
                }

                adjustedRoll = objectPercent + (lootBonus + thisSpecLootBonus);

                Log.i("RandomMapGenerator",tileSpecLogString + adjustedRoll + "% " + tileName);

                for (int repeat = 0; repeat < repeats; repeat++) {
                    int randomPoint = MathUtils.random(100);
                    // This uses <= where the patch path uses <, so 80% passes on 81 of 101 rolls.
                    // With a value of 100 or more it always passes. Example: hallway, lootBonus 5,
                    // L2 at level 15 gives 20+30+5-25 = 30.
                    if (randomPoint <= adjustedRoll) {
                        String tileChoiceString = "";
                        tileChoiceString = tileChoiceString + library.getRandomChoiceInt(tileName);
                        int chosenTileId = Integer.valueOf(tileChoiceString);
                        Log.i("RandomMapGenerator", "   trying to do " + tileChoiceString);

                        MapTile thisMapTile = library.getMapTileFromLibrary(tileChoiceString);
                        if (thisMapTile != null) {
                            if (thisMapTile.atlasName.equals("ground_tiles")) {   // look for a ground tile to replace.
                                // random(range) is inclusive, so the right and top edges can be
                                // chosen. This ground path does not check roomNumberGrid or
                                // emptiness, only rocky or blocked ground.
                                int chosenX = MathUtils.random(roomRight - roomLeft) + roomLeft;
                                int chosenY = MathUtils.random(roomTop - roomBottom) + roomBottom;

                                Boolean isBlockedSpot = false;

                                // check ground type for x,y
                                if (getCellTileType(mapLayerGround, chosenX, chosenY).equals("rocky_ground"))
                                    isBlockedSpot = true;

                                if (getCellTileType(mapLayerGround, chosenX, chosenY).contains("blocked"))
                                    isBlockedSpot = true;

                                if (!isBlockedSpot) {
                                    setCellTile(mapLayerGround, chosenTileId, chosenX, chosenY, MathUtils.random(1) == 0);
                                    Log.i("RandomMapGenerator", " set ground at " + chosenX + ", " + chosenY + " to " + tileChoiceString + "(" + thisMapTile.description + ")");
                                }

                            } else {   // try to do a surface or object tile

                                roomSpot thisObjectSpot = new roomSpot();   // x, y, flipX

                                if (roomNumber >= 0)
                                {
                                    Log.i("RandomMapGenerator","    looking for spot in room #" + roomNumber);
                                    thisObjectSpot = getRandomSpotInRoom(roomNumber, "");
                                    // The room path always clears preferLargeRock. K and C
                                    // prefixes therefore only affect pods without a room number.
                                    // Sand and water preferences are only set and read in the
                                    // hallway branch.
                                    preferLargeRock = false;
                                }
                                else
                                {
                                    preferSand = false;

                                    if ((useChanceString.startsWith("B")) ||
                                            (useChanceString.startsWith("S")))
                                        preferSand = true;

                                    preferWaterDeep = false;

                                    if ((useChanceString.startsWith("W")) ||
                                            (useChanceString.startsWith("H")))
                                        preferWaterDeep = true;

                                    preferLargeRock = false;

                                    if ((useChanceString.startsWith("K")) ||
                                            (useChanceString.startsWith("C")))
                                        preferLargeRock = true;

                                    if (waterLoot)
                                        preferWaterDeep = true;

                                    if (preferSand)
                                        Log.i("RandomMapGenerator", "    looking for sandy spot in range");
                                    else if (preferWaterDeep)
                                        Log.i("RandomMapGenerator", "    looking for shallow water spot in range");
                                    else if (preferLargeRock)
                                        Log.i("RandomMapGenerator", "    looking for a large rock");
                                    else
                                        Log.i("RandomMapGenerator", "    looking for spot in range");


                                    // Hallway objects are placed near the pod, biased by the
                                    // prefix. B/S prefer sand, W/H and waterloot prefer deep
                                    // water, and K/C prefer a large rock.
                                    Vector2 spot = findEmptySpotInRange(podX[podIndex], podY[podIndex], 4, 0, preferSand,
                                            preferWaterDeep, preferLargeRock);

                                    thisObjectSpot = new roomSpot();
                                    thisObjectSpot.x = (int)spot.x;
                                    thisObjectSpot.y = (int)spot.y;
                                }


                                // && binds tighter than ||, so hallsEnabled only gates the -2
                                // test. A -1 coordinate is rejected whatever hallsEnabled is. The
                                // -1 test also comes first, so the grid is never indexed with -1.
                                if ((thisObjectSpot.x == -1) || (thisObjectSpot.y == -1) || (roomNumberGrid[thisObjectSpot.x][thisObjectSpot.y] == -2)
                                        && world.hallsEnabled)
                                {
                                    Log.i("RandomMapGenerator", "    couldn't find an appropriate spot ");
                                }
                                else
                                {
                                    if ((thisMapTile.blocker.startsWith("0") || thisMapTile.moveable))
                                    {
                                        // With a large-rock preference, the tile goes on the
                                        // object layer instead of the surface layer.
                                        if (preferLargeRock)
                                        {
                                            Log.i("RandomMapGenerator", " set object at " + thisObjectSpot.x + ", " + thisObjectSpot.y + " to " + tileChoiceString + "(" + thisMapTile.description + ")");
                                            setCellTile(mapLayerObjects, chosenTileId, thisObjectSpot.x, thisObjectSpot.y, MathUtils.random(1)==0);
                                        }
                                        else
                                        {
                                            Log.i("RandomMapGenerator", " set surface at " + thisObjectSpot.x + ", " + thisObjectSpot.y + " to " + tileChoiceString + "(" + thisMapTile.description + ")");
                                            setCellTile(mapLayerSurface, chosenTileId, thisObjectSpot.x, thisObjectSpot.y, MathUtils.random(1) == 0);
                                            // Only non-blocking trap tiles with a trigger ability
                                            // get a difficulty code in interactGrid at the same
                                            // cell. Rolls run 0..100. For example, at level 20, L
                                            // is rolls 0-29, M is 30-64 and H is 65-100. Below
                                            // level 10, H is never set.
                                            if (thisMapTile.description.contains("trap") && !thisMapTile.triggerAbility.equals(""))
                                            {
                                                int trapDifficultyRoll = MathUtils.random(100);
                                                if (level >= 45)
                                                {
                                                    if (trapDifficultyRoll < 25)
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " M"; // medium trap
                                                    else
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " H"; // high trap
                                                }
                                                else if (level >= 30)
                                                {
                                                    if (trapDifficultyRoll < 15)
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " L"; // easy trap
                                                    else if (trapDifficultyRoll < 45)
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " M"; // medium trap
                                                    else
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " H"; // hard trap
                                                }
                                                else if (level >= 20)
                                                {
                                                    if (trapDifficultyRoll < 30)
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " L"; // easy trap
                                                    else if (trapDifficultyRoll < 65)
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " M"; // medium trap
                                                    else
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " H"; // hard trap
                                                }
                                                else if (level >= 10)
                                                {
                                                    if (trapDifficultyRoll < 35)
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " L"; // easy trap
                                                    else if (trapDifficultyRoll < 80)
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " M"; // medium trap
                                                    else
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " H"; // hard trap
                                                }
                                                else
                                                {
                                                    if (trapDifficultyRoll < 75)
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " L"; // easy trap
                                                    else
                                                        interactGrid[thisObjectSpot.x][thisObjectSpot.y] = " M"; // medium trap
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {   // is not a surface spacer. lets make a surface item
                                        // Blocking objects get the same doorway-neighbour check as
                                        // in the patch path. Otherwise the try is dropped and does
                                        // not retry.
                                        if (!isDoorway(thisObjectSpot.x,thisObjectSpot.y) && !isDoorwayWest(thisObjectSpot.x + 1, thisObjectSpot.y) && !isDoorwayNorth(thisObjectSpot.x, thisObjectSpot.y - 1))
                                        {   // we aren't next to a doorway
                                            if (preferLargeRock)
                                            {
                                                Log.i("RandomMapGenerator", " surface object is " + getCellTileId(mapLayerSurface, thisObjectSpot.x, thisObjectSpot.y));
                                                Log.i("RandomMapGenerator", " set object at " + thisObjectSpot.x + ", " + thisObjectSpot.y + " to " + tileChoiceString + "(" + thisMapTile.description + ")");
                                                setCellTile(mapLayerObjects, chosenTileId, thisObjectSpot.x, thisObjectSpot.y, MathUtils.random(1)==0);
                                            }
                                            else
                                            {
                                                Log.i("RandomMapGenerator"," set surface at " + thisObjectSpot.x + ", " + thisObjectSpot.y + " to " + tileChoiceString + "(" + thisMapTile.description + ")");
                                                setCellTile(mapLayerSurface, chosenTileId, thisObjectSpot.x, thisObjectSpot.y, MathUtils.random(1) == 0);
                                            }
                                        }
                                        else
                                        {
                                            Log.i("RandomMapGenerator", " can't place object in front of doorway");
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.i("RandomMapGenerator", "    can't find mapTile " + tileChoiceString);
                        }
                    }// end of if random point check
                }// end of for repeats loop
            } // end of if isPatchSpec else do a random tile spec
        }// end of for tiles loop
    }// end of doRoomTilesForMonsterGroup function


}// end of class RandomMapGenerator
