package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Places water features onto two tile layers. World supplies the switches, chances and size
 * limits; Library turns tile-set queries into choice lists and random tile ids.
 */
public class RandomMapGenerator {

    private World world;

    private Library library;

    /**
     * doWater reads cliff, channel and water tiles from this layer and puts waterfalls and caves
     * on it.
     */
    private TiledMapTileLayer mapLayerSurface;
    /**
     * doWater writes water, channels, mouths and fingers to this layer.
     */
    private TiledMapTileLayer mapLayerGround;

    public int mapHeight;
    public int mapWidth;

    // Lays rivers, lakes and waterfalls across the map, one band of rows per river block
    public void doWater(){

        // Nothing is read or written when rivers are off.
        if (!world.riversEnabled) return;

        Log.i("RandomMapGenerator", "doWater()", true);

        Boolean done = false;
        int tries = 0;

        // All choice lists are looked up once, before any cell is touched. Water sets use
        // world.waterTileSet with world.groundColor, and waterfalls come from the fixed cliff set.
        String waterChoices = library.getMapTileIdChoices(world.waterTileSet, "", "water", "","","");

        String wedgeW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"edge", "w","","");
        String wedgeN = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"edge", "n","","");
        String wedgeE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"edge", "e","","");
        String wedgeS = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"edge", "s","","");
        String wedgeNW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"edge", "nw","","");
        String wedgeNE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"edge", "ne","","");
        String wedgeSW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"edge", "sw","","");
        String wedgeSE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"edge", "se","","");
        String cornerNW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"corner", "nw","","");
        String cornerNE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"corner", "ne","","");
        String cornerSW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"corner", "sw","","");
        String cornerSE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"corner", "se","","");

        String channelNS = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "ns","","");
        String channelEW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "ew","","");
        String channelNW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "nw","","");
        String channelNE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "ne","","");
        String channelSW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "sw","","");
        String channelSE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "se","","");
        String channelNSE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "nse","","");
        String channelNSW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "nsw","","");
        String channelNEW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "new","","");
        String channelSEW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "sew","","");
        String channelNSEW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel", "nsew","","");

        String mouthW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"mouth", "w","","");
        String mouthE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"mouth", "e","","");
        String mouthN = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"mouth", "n","","");
        String mouthS = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"mouth", "s","","");

        String waterFingerN = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"finger", "n","","");
        String waterFingerS = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"finger", "s","","");
        String waterFingerW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"finger", "w","","");
        String waterFingerE = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"finger", "e","","");

        String tallWaterfallW = library.getMapTileIdChoices("cliff_tiles1", "", "tall_waterfall", "w","","");
        String tallWaterfallN = library.getMapTileIdChoices("cliff_tiles1", "", "tall_waterfall", "n","","");
        String shortWaterfallW = library.getMapTileIdChoices("cliff_tiles1", "", "short_waterfall", "w","","");
        String shortWaterfallN = library.getMapTileIdChoices("cliff_tiles1", "", "short_waterfall", "n","","");
        String shortWaterfallS = library.getMapTileIdChoices("cliff_tiles1", "", "short_waterfall", "s","","");

        String bridgeNS = library.getMapTileIdChoices("cliff_tiles1", "", "bridge", "ns","","");
        String bridgeEW = library.getMapTileIdChoices("cliff_tiles1", "", "bridge", "ew","","");

        String channelRocksNS = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel_rocks", "ns","","");
        String channelRocksEW = library.getMapTileIdChoices(world.waterTileSet,world.groundColor,"channel_rocks", "ew","","");

        String tallCliffCave = library.getMapTileIdChoices("cliff_tiles",world.groundColor,"tall_cliff_cave","n","","");
        String shortCliffCave = library.getMapTileIdChoices("cliff_tiles",world.groundColor,"short_cliff_cave","n","","");

        String fallenTreeEW = library.getMapTileIdChoices("object_tiles1", world.groundColor, "fallen_tree", "ew", "", "");
        String fallenTreeNS = library.getMapTileIdChoices("object_tiles1", world.groundColor, "fallen_tree", "ns", "", "");

        Boolean endItFlag = false;
        String cellTileDir;
        int riverRunLeft;
        // riverEndY is the row the river is on; bends and steps move it as x advances.
        int riverEndY = 0, riverDirectionUpDown, riverDirectionUpDownMax, riverRunLakeMin;
        int choiceId;
        Boolean startRiverFlag = false;
        int riversThisBlock;
        int lakeWidthLeft = 0, lakeWidthRight = 0, lakeRunLeft = 0;
        // x lives outside the loops so the start column found by the search is where the eastward
        // march begins.
        int x = 0;

        // Only whole blocks count. Example: mapHeight 200 with riverBlockSize 50 gives 4 blocks,
        // and leftover rows below a full block get no river start of their own.
        for (int block=0; block<(int) (mapHeight/world.riverBlockSize); block++) {
            // MathUtils.random(100) returns 0 to 100 inclusive. A roll below riverChance2 gives
            // two rivers and a roll above riverChance0 gives none. The none test runs last, so it
            // wins if both hold.
            int riverRoll = MathUtils.random(100);
            riversThisBlock = riverRoll < world.riverChance2 ? 2 : 1;
            if (riverRoll > world.riverChance0) {
                riversThisBlock = 0;
            }

            // Decide how long run for river will be if the river doesn't dead-end and produce water areas
            riverRunLeft = (MathUtils.random((int) (world.riverMaxRun - world.riverMinRun))) + world.riverMinRun;

            Log.i("RandomMapGenerator", "   numRivers=" + riversThisBlock, true);

            // This is reset once per block, not once per river.
            riverRunLakeMin = 0;
            for (int n=0; n<riversThisBlock; n++ ) {
                done = false;
                tries = 0;
                while (!done && tries<25) {
                    done = true;
                    // Determine random edge for river start
                    x = mapWidth;
                    // x is primed to mapWidth so the search runs at least once. It repeats while
                    // the scan runs to the last column, up to 25 tries shared with the outer loop.
                    while (x >= (mapWidth - 1) && tries < 25) {
                        if ( (riversThisBlock == 1) ){
                            // One river starts 10 to 40 rows into its block; with block 2 and
                            // riverBlockSize 50 that is rows 110 to 140. With two rivers, each
                            // starts 5 to 20 rows in, plus half a block per n. So n = 1 in block 2
                            // lands on rows 130 to 145.
                            riverEndY = MathUtils.random(30) + 10 + (int) (block * world.riverBlockSize);
                        } else {
                            riverEndY = MathUtils.random(15) + 5 + (int) (block * world.riverBlockSize) + (int) (n * (world.riverBlockSize *0.5f));
                        }

                        String s = "river y=" + riverEndY + " (block=" + block + " n=" + n + "/" + riversThisBlock + " tries=" + tries + "):";
                        x = 0;
                        // Scans east from column 0 and stops on a west-facing tall cliff whose
                        // east neighbour is not tall cliff. If there is no such cliff, it stops at
                        // column mapWidth - 1.
                        while ((!(getCellTileDir(mapLayerSurface, x, riverEndY).equals("w") && getCellTileType(mapLayerSurface, x, riverEndY).equals("tall_cliff")) || (getCellTileType(mapLayerSurface, x + 1, riverEndY).equals("tall_cliff"))) && x < (mapWidth - 1)) {
                            x++;
                            s = s + getCellTileDir(mapLayerSurface, x, riverEndY) + getCellTileType(mapLayerSurface, x, riverEndY) + ".";
                        }
                        // A start in the last five columns counts as a failed try, which leaves
                        // room for the river to run east.
                        if (x < (mapWidth - 5)) {
                            done = true;
                            Log.i("RandomMapGenerator", "   start at x=" + x + ",y=" + riverEndY, true);
                        } else {
                            tries++;
                        }

                        Log.i("RandomMapGenerator", s);
                    }
                }

                if (done) {
                    // build river water
                    choiceId = library.getRandomChoiceInt(tallWaterfallW);
                    Log.i("RandomMapGenerator", "place waterfall " + choiceId + " at " + x + "," + riverEndY);
                    setCellTile(mapLayerSurface, choiceId, x, riverEndY, false);

                    // One column per pass. Any branch that sets x to mapWidth ends this river.
                    for (x = x + 1; x < mapWidth; x++) {
                        // add some to width/height to add variety for lake throughout its run and as it shrinks

                        if (riverRunLeft < 0) {
                            // End of river run. Do some lake for a bit then start a river again or a finger  ...

                            if (x >= lakeRunLeft) {
                                // past the lake run and probably starting to do a finger end - do some shrinkers

                                if (MathUtils.random(100) < 50) {
                                    lakeWidthLeft += MathUtils.random((world.lakeWidthMaxShrink - world.lakeWidthMinShrink)) + world.lakeWidthMinShrink;
                                }
                                if (MathUtils.random(100) < 50) {
                                    lakeWidthRight += MathUtils.random((world.lakeWidthMaxShrink - world.lakeWidthMinShrink)) + world.lakeWidthMinShrink;
                                }
                            } else {
                                // still within the lake run - do some expanders

                                if (MathUtils.random(100) < 50) {
                                    lakeWidthLeft += MathUtils.random((world.lakeWidthMaxWiden - world.lakeWidthMinWiden)) + world.lakeWidthMinWiden;
                                }
                                if (MathUtils.random(100) < 50) {
                                    lakeWidthRight += MathUtils.random((world.lakeWidthMaxWiden - world.lakeWidthMinWiden)) + world.lakeWidthMinWiden;
                                }
                            }

                            // don't let either lake width get to zero
                            if (lakeWidthLeft < 1) lakeWidthLeft = 1;
                            if (lakeWidthRight < 1) lakeWidthRight = 1;

                            // make sure we cap off left and right lake widths
                            if (lakeWidthLeft > world.maxLakeWidthPerSide) lakeWidthLeft = world.maxLakeWidthPerSide;
                            if (lakeWidthRight > world.maxLakeWidthPerSide) lakeWidthRight = world.maxLakeWidthPerSide;


                            // Checks the cell two columns east and one row south. A west-facing
                            // short cliff there ends the lake: water goes down this column and a
                            // short waterfall goes on that cliff cell.
                            if (getCellTileDir(mapLayerSurface, x + 2, riverEndY - 1).equals("w") && getCellTileType(mapLayerSurface, x + 2, riverEndY - 1).equals("short_cliff")) {
                                Log.i("RandomMapGenerator", "hit a west cliff --- end river with waterfall");
                                // Put a water tile and a waterfall then we can end
                                choiceId = library.getRandomChoiceInt(waterChoices);
                                // A water choice of 0 is skipped rather than written. The last
                                // setCellTile argument is a coin flip for plain water and false
                                // for shaped tiles.
                                if (choiceId != 0) {
                                    setCellTile(mapLayerGround, choiceId, x, riverEndY, MathUtils.random(100) < 50);
                                }

                                choiceId = library.getRandomChoiceInt(shortWaterfallW);
                                setCellTile(mapLayerSurface, choiceId, x + 2, riverEndY - 1, false);

                                for (int yEnd = riverEndY + 1; yEnd <= riverEndY + lakeWidthLeft; yEnd++) {
                                    if (getCellTileType(mapLayerSurface, x + 1, riverEndY - 1).equals("short_cliff")) {
                                        // Setting yEnd to 1000 ends the loop, and lakeWidthLeft
                                        // records the rows filled before the stop.
                                        lakeWidthLeft = (yEnd - riverEndY - 1);
                                        yEnd = 1000;
                                    } else {
                                        choiceId = library.getRandomChoiceInt(waterChoices);
                                        if (choiceId != 0) {
                                            setCellTile(mapLayerGround, choiceId, x, yEnd, MathUtils.random(100) < 50);
                                        }
                                    }
                                }

                                for (int yEnd = riverEndY - 1; yEnd >= riverEndY - lakeWidthRight; yEnd--) {
                                    if (getCellTileType(mapLayerSurface, x + 1, riverEndY - 1).equals("short_cliff")) {
                                        // Setting yEnd to -1000 ends the loop, and lakeWidthRight
                                        // records the rows filled before the stop.
                                        lakeWidthRight = (riverEndY - yEnd - 1);
                                        yEnd = -1000;
                                    } else {
                                        choiceId = library.getRandomChoiceInt(waterChoices);
                                        if (choiceId != 0) {
                                            setCellTile(mapLayerGround, choiceId, x, yEnd, MathUtils.random(100) < 50);
                                        }
                                        Log.i("RandomMapGenerator", "   end at " + x + "," + yEnd, true);
                                    }
                                }

                                // The river ends after this lake edge.
                                x = mapWidth;
                            } else {

                                // Start or reset a lake

                                // if this square is not empty, end the river (did it hit a mountain?)
                                Log.i("RandomMapGenerator", "water - doing lake (lakeMin="+riverRunLakeMin+") middle at "+x+","+riverEndY+", leftW=" + lakeWidthLeft + " rightW=" + lakeWidthRight);
                                // The lake, and the river with it, stops at a cell that is not
                                // empty or is blank.
                                if (!isCellEmpty(x, riverEndY) || isCellBlank(x, riverEndY)) {
                                    x = mapWidth;
                                } else {

                                    // Middle water tile
                                    choiceId = library.getRandomChoiceInt(waterChoices);
                                    if (choiceId != 0) {
                                        setCellTile(mapLayerGround, choiceId, x, riverEndY, MathUtils.random(100) < 50);
                                    }

                                    // Left side water tiles
                                    for (int yEnd = riverEndY + 1; yEnd <= riverEndY + lakeWidthLeft; yEnd++) {
                                        if (isCellEmpty(x, yEnd)) {
                                            choiceId = library.getRandomChoiceInt(waterChoices);
                                            if (choiceId != 0) {
                                                setCellTile(mapLayerGround, choiceId, x, yEnd, MathUtils.random(100) < 50);
                                            }
                                        } else {
                                            // A north side that meets a cliff tile keeps water
                                            // under that row and counts it in the width. Any other
                                            // obstacle stops one row short. Lowering lakeWidthLeft
                                            // also ends this loop, because the bound drops to the
                                            // current row, and the narrower width carries into the
                                            // next column. Example: riverEndY 50 blocked at row 53
                                            // gives 3 with a cliff, 2 otherwise.
                                            if (getCellTileSet(mapLayerSurface,x, yEnd).contains("cliff_tiles")) {
                                                choiceId = library.getRandomChoiceInt(waterChoices);
                                                if (choiceId != 0) {
                                                    setCellTile(mapLayerGround, choiceId, x, yEnd, MathUtils.random(100) < 50);
                                                }
                                                lakeWidthLeft = (yEnd - riverEndY);
                                                Log.i("RandomMapGenerator", "left side stopped at " + x + "," + yEnd + " - leftW=" + lakeWidthLeft);
                                            } else {
                                                lakeWidthLeft = (yEnd - riverEndY - 1);
                                                Log.i("RandomMapGenerator", "left side stopped at " + x + "," + yEnd + " - leftW=" + lakeWidthLeft);
                                            }
                                        }
                                    }

                                    for (int yEnd = riverEndY - 1; yEnd >= riverEndY - lakeWidthRight; yEnd--) {
                                        // The south side also needs the diagonal cell, one column
                                        // east and one row further south, to be empty.
                                        if (isCellEmpty(x + 1, yEnd - 1) && isCellEmpty(x, yEnd) ) {
                                            choiceId = library.getRandomChoiceInt(waterChoices);
                                            if (choiceId != 0) {
                                                setCellTile(mapLayerGround, choiceId, x, yEnd, MathUtils.random(100) < 50);
                                            }
                                        } else {
                                            if (getCellTileSet(mapLayerSurface, x, yEnd).contains("cliff_tiles")) {
                                                choiceId = library.getRandomChoiceInt(waterChoices);
                                                if (choiceId != 0) {
                                                    setCellTile(mapLayerGround, choiceId, x, yEnd, MathUtils.random(100) < 50);
                                                }
                                                // The south side keeps one row fewer on a cliff than
                                                // without one, the reverse of the north side.
                                                // Example: riverEndY 50 blocked at row 47 gives
                                                // width 1 with a cliff and 2 otherwise. The new
                                                // width also ends this loop.
                                                lakeWidthRight = (riverEndY - yEnd - 2);
                                                Log.i("RandomMapGenerator", "right side stopped at " + x + "," + yEnd + " - leftW=" + lakeWidthRight);
                                            } else {
                                                lakeWidthRight = (riverEndY - yEnd - 1);
                                                Log.i("RandomMapGenerator", "right side stopped at " + x + "," + yEnd + " - leftW=" + lakeWidthRight);
                                            }
                                        }
                                    }

                                    // Counts down the lake columns. Once the count drops below
                                    // zero, the next column that is neither channel nor water
                                    // opens as a mouth with a fresh run length.
                                    riverRunLakeMin--;

                                    if (riverRunLakeMin < 0) {
                                        startRiverFlag = true;
                                        riverRunLeft = (MathUtils.random((int) (world.riverMaxRun - world.riverMinRun))) + world.riverMinRun;
                                    }
                                }
                            }
                        } else if (getCellTileType(mapLayerSurface, x,riverEndY).equals("channel")) {
                            // we are still doing a river. Check what type of square we're over and place appropriate river tiles
                            Log.i("RandomMapGenerator", "river hit existing channel at "+x+","+riverEndY);

                            // Joining an existing channel picks a tile that adds a west arm to the
                            // tile already there, so ns becomes nsw, se becomes sew and n becomes
                            // nw. The river carries on east in the same row.
                            cellTileDir = getCellTileDir(mapLayerSurface, x,riverEndY);
                            if (cellTileDir.equals("ns")) {
                                choiceId = library.getRandomChoiceInt(channelNSW);
                            } else if (cellTileDir.equals("se")) {
                                choiceId = library.getRandomChoiceInt(channelSEW);
                            } else if (cellTileDir.equals("ne")) {
                                choiceId = library.getRandomChoiceInt(channelNEW);
                            } else if (cellTileDir.equals("s")) {
                                choiceId = library.getRandomChoiceInt(channelSW);
                            } else if (cellTileDir.equals("n")) {
                                choiceId = library.getRandomChoiceInt(channelNW);
                            } else if (cellTileDir.equals("e")) {
                                if (MathUtils.random(100) < 50) {
                                    choiceId = library.getRandomChoiceInt(channelEW);
                                } else {
                                    choiceId = library.getRandomChoiceInt(channelEW);
                                }
                            }

                            if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}


                        } else if (getCellTileType(mapLayerSurface, x,riverEndY).equals("water")) {
                            // Existing water gets no new tile, and crossing it costs nothing from
                            // the run.
                            Log.i("RandomMapGenerator", "river hit existing water at "+x+","+riverEndY);

                        } else {
                            if (startRiverFlag) {
                                // Do a lakey river start...
                                // --------------------------------------------------------------------

                                Log.i("RandomMapGenerator", "water - starting river at " + x + "," + riverEndY + " leftW=" + lakeWidthLeft + ", rightW=" + lakeWidthRight);

                                endItFlag = false;
                                // The first river column after a lake gets an east mouth, flanked
                                // by water at the last lake widths.
                                choiceId = library.getRandomChoiceInt(mouthE);
                                if (choiceId != 0) {
                                    setCellTile(mapLayerGround, choiceId, x, riverEndY, false);
                                }

                                for (int yEnd = riverEndY + 1; yEnd <= riverEndY + lakeWidthLeft; yEnd++) {
                                    choiceId = library.getRandomChoiceInt(waterChoices);
                                    if (choiceId != 0) {
                                        setCellTile(mapLayerGround, choiceId, x, yEnd, MathUtils.random(100) < 50);
                                    }
                                }

                                for (int yEnd = riverEndY - 1; yEnd >= riverEndY - lakeWidthRight; yEnd--) {
                                    choiceId = library.getRandomChoiceInt(waterChoices);
                                    if (choiceId != 0) {
                                        setCellTile(mapLayerGround, choiceId, x, yEnd, MathUtils.random(100) < 50);
                                    }
                                }
                                startRiverFlag = false;

                                // Do a west_waterfall if needed
                                if (getCellTileDir(mapLayerSurface, x + 2, riverEndY - 1).equals("w") && getCellTileType(mapLayerSurface, x + 2, riverEndY - 1).equals("short_cliff")) {
                                    choiceId = library.getRandomChoiceInt(shortWaterfallW);
                                    setCellTile(mapLayerSurface, choiceId, x + 2, riverEndY - 1, false);
                                    // continue skips the run countdown; x is already past the end,
                                    // so the loop exits.
                                    x = mapWidth;
                                    continue;
                                }
                            } else {
                                // Check if we want to deviate from a straight river...
                                // -----------------------------------------------------------------------

                                riverDirectionUpDown = 0;
                                Log.i("RandomMapGenerator", "river at " + x + "," + riverEndY);

                                // 20 of the 101 possible rolls bend the river. The bend reaches up
                                // to half the run spread either way. Example: riverMinRun 10 and
                                // riverMaxRun 30 give -10 to 10, where 0 keeps it straight and a
                                // negative value turns south.
                                if (MathUtils.random(100) < 20) {
                                    riverDirectionUpDownMax = (int) ((world.riverMaxRun - world.riverMinRun) * 0.5f);
                                    riverDirectionUpDown = MathUtils.random(riverDirectionUpDownMax * 2) - riverDirectionUpDownMax;
                                }

                                endItFlag = false;
                                if (riverDirectionUpDown != 0) {
                                    // ...we do want some up and down river!

                                    if (riverDirectionUpDown < 0) {
                                        // River goes DOWN (south)
                                        // ------------------------

                                        Log.i("RandomMapGenerator", "water - turn south (" + riverDirectionUpDown + ")");

                                        int yEnd;
                                        // The SW turn on the current row and the NE turn on the
                                        // new row bracket the north-south segment between them.
                                        choiceId = library.getRandomChoiceInt(channelSW);
                                        if (choiceId != 0) {
                                            setCellTile(mapLayerGround, choiceId, x, riverEndY, false);
                                        }
                                        // The target row is left out here because it receives the
                                        // NE turn after the loop. Example: riverEndY 50 with
                                        // riverDirectionUpDown -4 lays north-south channel on rows
                                        // 49 to 47 and puts the turn on row 46. Lower y is south
                                        // throughout this method.
                                        for (yEnd = riverEndY - 1; yEnd > riverEndY + riverDirectionUpDown; yEnd--) {
                                            if (getCellTileType(mapLayerSurface, x, yEnd).equals("channel")) {
                                                // This square is already a channel -- just finish and merge the two
                                                cellTileDir = getCellTileDir(mapLayerSurface, x, yEnd);
                                                endItFlag = false;
                                                if (cellTileDir.equals("ew")) {
                                                    choiceId = library.getRandomChoiceInt(channelNEW);
                                                } else if (cellTileDir.equals("se")) {
                                                    choiceId = library.getRandomChoiceInt(channelNSE);
                                                } else if (cellTileDir.equals("sw")) {
                                                    choiceId = library.getRandomChoiceInt(channelNSW);
                                                } else if (cellTileDir.equals("w")) {
                                                    choiceId = library.getRandomChoiceInt(channelNE);
                                                } else if (cellTileDir.equals("n")) {
                                                    choiceId = library.getRandomChoiceInt(channelNS);
                                                } else if (cellTileDir.equals("e")) {
                                                    choiceId = library.getRandomChoiceInt(channelNW);
                                                }
                                                if (choiceId != 0) {
                                                    setCellTile(mapLayerGround, choiceId, x, yEnd, false);
                                                }
                                            } else if (getCellTileType(mapLayerSurface, x, yEnd).equals("water")) {

                                            } else if ((getCellTileDir(mapLayerSurface, x + 1, yEnd - 1).equals("n") ||
                                                    getCellTileDir(mapLayerSurface, x + 1, yEnd - 1).equals("nw")) &&
                                                    getCellTileType(mapLayerSurface, x + 1, yEnd - 1).equals("short_cliff")

                                            ) {

                                                // surface to northeast is a short cliff - add channel change and waterfall
                                                yEnd++;
                                                choiceId = library.getRandomChoiceInt(channelEW);
                                                setCellTile(mapLayerSurface, choiceId, x, yEnd - 1, false);
                                                choiceId = library.getRandomChoiceInt(shortWaterfallN);
                                                setCellTile(mapLayerSurface, choiceId, x + 1, yEnd - 2, false);
                                                x = mapWidth;

                                            } else {

                                                if (isCellEmpty(x,yEnd)) {
                                                    // is empty - if so, add a river segment..
                                                    choiceId = library.getRandomChoiceInt(channelNS);
                                                    if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, yEnd, false);}

                                                    // These draws discard their result, but they still
                                                    // advance the shared MathUtils generator. Removing
                                                    // them changes every later random pick for the same
                                                    // seed.
                                                    MathUtils.random(100);
                                                    MathUtils.random(100);
                                                } else {
                                                    // A bridge in the way is removed from the surface
                                                    // layer.
                                                    if (getCellTileType(mapLayerSurface, x,yEnd).equals("bridge")) {
                                                        clearCellTile(mapLayerSurface, x, yEnd);
                                                        endItFlag = false;
                                                    }
                                                    riverDirectionUpDown = (riverEndY - (yEnd + 2));
                                                    yEnd = 0;
                                                }
                                            }
                                        }

                                        // A descent that ends with no rows left goes straight
                                        // east; otherwise the NE turn lands on the new row.
                                        if (riverDirectionUpDown == 0) {
                                            choiceId = library.getRandomChoiceInt(channelEW);
                                        } else {
                                            choiceId = library.getRandomChoiceInt(channelNE);
                                        }
                                        riverEndY = riverEndY + riverDirectionUpDown;
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}

                                    } else {
                                        // River goes UP (north)
                                        // ---------------------

                                        Log.i("RandomMapGenerator", "water - turn north (" + riverDirectionUpDown + ")");

                                        choiceId = library.getRandomChoiceInt(channelNW);
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}

                                        int yEnd;
                                        endItFlag = false;

                                        // Unlike the southward loop, this one reaches the target
                                        // row itself. Example: riverEndY 50 with
                                        // riverDirectionUpDown 3 visits rows 51 to 53, and the SE
                                        // turn is then placed on row 53.
                                        for (yEnd = riverEndY + 1; yEnd <= riverEndY + riverDirectionUpDown; yEnd++) {
                                            // endItFlag stops the climb once a turn, cave or
                                            // waterfall has ended it.
                                            if (endItFlag) break;

                                            if (getCellTileType(mapLayerSurface, x, yEnd).equals("channel")) {
                                                // This square is already a channel -- just finish and merge the two
                                                cellTileDir = getCellTileDir(mapLayerSurface, x, yEnd);
                                                if (cellTileDir.equals("ew")) {
                                                    choiceId = library.getRandomChoiceInt(channelSEW);
                                                } else if (cellTileDir.equals("ne")) {
                                                    choiceId = library.getRandomChoiceInt(channelNSE);
                                                } else if (cellTileDir.equals("nw")) {
                                                    choiceId = library.getRandomChoiceInt(channelNSE);
                                                } else if (cellTileDir.equals("w")) {
                                                    choiceId = library.getRandomChoiceInt(channelNE);
                                                } else if (cellTileDir.equals("s")) {
                                                    choiceId = library.getRandomChoiceInt(channelNS);
                                                } else if (cellTileDir.equals("e")) {
                                                    choiceId = library.getRandomChoiceInt(channelNW);
                                                }
                                                if (choiceId != 0) {
                                                    setCellTile(mapLayerGround, choiceId, x, yEnd, false);
                                                }
                                            } else if (getCellTileType(mapLayerSurface, x, yEnd).equals("water")) {

                                            } else {
                                                Log.i("RandomMapGenerator", "is " + x + "," + yEnd + " empty? " + isCellEmpty(x, yEnd) + " set=" + getCellTileSet(mapLayerSurface, x, yEnd) + " dir=" + getCellTileDir(mapLayerSurface, x, yEnd));
                                                if (isCellEmpty(x, yEnd)) {
                                                    // is empty - if so, add a river segment..
                                                    choiceId = library.getRandomChoiceInt(channelNS);
                                                    if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, yEnd, false);}
                                                    // This discarded draw also advances the shared
                                                    // generator and must stay for the same reason.
                                                    MathUtils.random(100);
                                                } else if (getCellTileSet(mapLayerSurface, x,yEnd).equals("cliff_tiles") && getCellTileDir(mapLayerSurface, x, yEnd).equals("nw")) {
                                                    // river turns...
                                                    choiceId = library.getRandomChoiceInt(channelEW);
                                                    if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}
                                                    endItFlag = true;
                                                    x++;
                                                    yEnd = riverEndY;
                                                    riverDirectionUpDown = 0;
                                                } else if (getCellTileSet(mapLayerSurface, x,yEnd).equals("cliff_tiles") && getCellTileDir(mapLayerSurface, x, yEnd).equals("n")) {
                                                    // river goes into cave
                                                    int rid;
                                                    // The cave tile goes on the surface cliff cell and a
                                                    // north-south channel goes under it on the ground;
                                                    // the river ends there.
                                                    if (getCellTileType(mapLayerSurface,x,yEnd).contains("short")) {
                                                        rid = library.getRandomChoiceInt(shortCliffCave);
                                                    } else {
                                                        rid = library.getRandomChoiceInt(tallCliffCave);
                                                    }
                                                    Log.i("RandomMapGenerator", "northCliffCave at "+x+","+yEnd+"="+rid);
                                                    if (rid != 0) {setCellTile(mapLayerSurface, rid, x, yEnd, false);}

                                                    // river continues...
                                                    choiceId = library.getRandomChoiceInt(channelNS);
                                                    if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, yEnd, false);}
                                                    endItFlag = true;
                                                    x = mapWidth;
                                                    yEnd = riverEndY + 1;
                                                    riverDirectionUpDown = 0;
                                                } else if (getCellTileSet(mapLayerSurface, x,yEnd).equals("cliff_tiles") && getCellTileDir(mapLayerSurface, x, yEnd).equals("s")) {
                                                    // it's a short south cliff - do a waterfall
                                                    choiceId = library.getRandomChoiceInt(shortWaterfallS);
                                                    if (choiceId != 0) {setCellTile(mapLayerSurface, choiceId, x, yEnd, false);}
                                                    endItFlag = true;
                                                    yEnd = riverEndY + 1;
                                                    riverDirectionUpDown = 0;
                                                } else {
                                                    if (getCellTileType(mapLayerSurface,x,yEnd).equals("bridge")) {
                                                        clearCellTile(mapLayerSurface, x, yEnd);
                                                        endItFlag = false;
                                                    }
                                                    // The rows already laid become the climb height.
                                                    // Example: riverEndY 50 blocked at row 53 gives
                                                    // riverDirectionUpDown 2. yEnd becomes 52, so the
                                                    // next increment fails the loop test and the turn
                                                    // goes on row 52.
                                                    riverDirectionUpDown = yEnd-1 - riverEndY;
                                                    yEnd = riverEndY + riverDirectionUpDown;
                                                }
                                            }
                                        }

                                        // The top turn tile is placed only when the climb was not
                                        // ended early and that cell is not blank.
                                        if (!endItFlag) {
                                            if (riverDirectionUpDown == 0) {
                                                choiceId = library.getRandomChoiceInt(channelEW);
                                            } else {
                                                choiceId = library.getRandomChoiceInt(channelSE);
                                            }
                                            if (choiceId != 0) {
                                                if (!isCellBlank(x, riverEndY + riverDirectionUpDown)) {
                                                    setCellTile(mapLayerGround, choiceId, x, riverEndY + riverDirectionUpDown, false);
                                                }
                                            }
                                        } else {
                                            x = mapWidth;
                                        }
                                        // Every early-end case above set riverDirectionUpDown to
                                        // 0, so the row stays put when the river ended.
                                        riverEndY = riverEndY + riverDirectionUpDown;
                                    }

                                } else {
                                    // ...we do NOT want some up and down river force river straight
                                    if ((getCellTileType(mapLayerSurface, x + 1, riverEndY - 1).startsWith("short_cliff") &&
                                            getCellTileDir(mapLayerSurface, x + 1, riverEndY - 1).contains("w")) && isCellBlank(x + 2, riverEndY - 1)) {
                                        choiceId = library.getRandomChoiceInt(shortWaterfallW);

                                        Log.i("RandomMapGenerator", "edge mountain, do waterfall:" + choiceId);

                                        if (choiceId != 0) {
                                            setCellTile(mapLayerSurface, choiceId, x + 1, riverEndY - 1, false);
                                        }
                                        x = mapWidth;

                                    } else if ((getCellTileType(mapLayerSurface, x + 1, riverEndY - 1).startsWith("short_cliff") &&
                                            getCellTileDir(mapLayerSurface, x + 1, riverEndY - 1).contains("n")) && isCellBlank(x + 2, riverEndY - 1)) {
                                        choiceId = library.getRandomChoiceInt(shortWaterfallN);

                                        Log.i("RandomMapGenerator", "edge mountain, do waterfall:" + choiceId);

                                        if (choiceId != 0) {
                                            setCellTile(mapLayerSurface, choiceId, x + 1, riverEndY - 1, false);
                                        }
                                        x = mapWidth;

                                    } else if ( isSurfaceEmpty(x + 2, riverEndY - 1) && isSurfaceEmpty(x,riverEndY) && isCellEmpty(x,riverEndY)) {
                                        choiceId = library.getRandomChoiceInt(channelEW);

                                        Log.i("RandomMapGenerator", "water - straight:" + choiceId);

                                        if (choiceId != 0) {
                                            setCellTile(mapLayerGround, choiceId, x, riverEndY, false);
                                        }

                                        // This discarded draw likewise advances the shared
                                        // generator.
                                        MathUtils.random(100);

                                    } else if (getCellTileDir(mapLayerSurface, x + 2, riverEndY - 1).equals("w") && getCellTileType(mapLayerSurface, x + 2, riverEndY - 1).equals("short_cliff")) {
                                        // it's a short west cliff - do a waterfall and finish the river
                                        Log.i("RandomMapGenerator", "blocked by w short cliff at " + (x + 2) + ", " + (riverEndY - 1) + " - placing waterfall");
                                        choiceId = library.getRandomChoiceInt(channelEW);
                                        if (choiceId != 0) {
                                            setCellTile(mapLayerGround, choiceId, x, riverEndY, false);
                                        }
                                        choiceId = library.getRandomChoiceInt(shortWaterfallW);
                                        setCellTile(mapLayerSurface, choiceId, x + 2, riverEndY - 1, false);
                                        x = mapWidth;

                                    } else if (getCellTileDir(mapLayerSurface, x, riverEndY).equals("w") && getCellTileType(mapLayerSurface, x, riverEndY).equals("short_cliff")) {
                                        // it's a short west cliff - do a waterfall and finish the river
                                        Log.i("RandomMapGenerator", "blocked by w short cliff at " + (x) + ", " + (riverEndY) + " - placing waterfall");
                                        choiceId = library.getRandomChoiceInt(shortWaterfallW);
                                        setCellTile(mapLayerSurface, choiceId, x, riverEndY, false);
                                        x = mapWidth;

                                    } else if (getCellTileDir(mapLayerSurface, x + 1, riverEndY - 1).equals("w") && getCellTileType(mapLayerSurface, x + 1, riverEndY - 1).equals("short_cliff")) {
                                        // it's a short west cliff - do a waterfall and finish the river
                                        Log.i("RandomMapGenerator", "blocked by w short cliff at " + (x + 1) + ", " + (riverEndY - 1) + " - placing waterfall");
                                        choiceId = library.getRandomChoiceInt(shortWaterfallW);
                                        setCellTile(mapLayerSurface, choiceId, x + 1, riverEndY - 1, false);
                                        x = mapWidth;

                                    } else if (getCellTileDir(mapLayerSurface, x + 2, riverEndY - 1).equals("n") && getCellTileType(mapLayerSurface, x + 2, riverEndY - 1).equals("short_cliff")) {
                                        // it's a short north cliff - do a waterfall and finish the river
                                        Log.i("RandomMapGenerator", "blocked by n short cliff at " + (x + 2) + ", " + (riverEndY - 1) + " - placing n waterfall");
                                        // The channel turns south here, and the north waterfall
                                        // goes one column east and two rows south.
                                        choiceId = library.getRandomChoiceInt(channelSW);
                                        if (choiceId != 0) {
                                            setCellTile(mapLayerGround, choiceId, x, riverEndY, false);
                                        }
                                        choiceId = library.getRandomChoiceInt(shortWaterfallN);
                                        setCellTile(mapLayerSurface, choiceId, x + 1, riverEndY - 2, false);
                                        x = mapWidth;

                                    } else if (getCellTileDir(mapLayerSurface, x + 2, riverEndY - 1).equals("s") && getCellTileType(mapLayerSurface, x + 2, riverEndY - 1).equals("short_cliff")) {
                                        // it's a short south cliff - turn the channel and finish the river
                                        Log.i("RandomMapGenerator", "blocked by s short cliff at " + (x + 2) + ", " + (riverEndY - 1) + " - placing n waterfall");
                                        choiceId = library.getRandomChoiceInt(channelEW);
                                        if (choiceId != 0) {
                                            setCellTile(mapLayerGround, choiceId, x, riverEndY, false);
                                        }
                                        choiceId = library.getRandomChoiceInt(channelSW);
                                        if (choiceId != 0) {
                                            setCellTile(mapLayerGround, choiceId, x + 1, riverEndY, false);
                                        }
                                        x = mapWidth;

                                    } else if (getCellTileDir(mapLayerSurface, x + 2, riverEndY - 1).equals("sw")) {

                                        Log.i("RandomMapGenerator", "blocked by sw something at " + (x + 2) + ", " + (riverEndY - 1) + " - placing ns channel then ne channel");
                                        // Steps back a column: column x - 1 gets north-south on
                                        // the current row and an NE turn one row south. The loop's
                                        // increment then returns x to this column on the new row.
                                        x--;
                                        choiceId = library.getRandomChoiceInt(channelNS);
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}
                                        riverEndY--;
                                        choiceId = library.getRandomChoiceInt(channelNE);
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}

                                    } else if (getCellTileDir(mapLayerSurface, x + 2, riverEndY - 1).equals("nw")) {

                                        Log.i("RandomMapGenerator", "blocked by nw something at " + (x + 2) + ", " + (riverEndY - 1) + " - placing nw channel then se channel");
                                        // Steps back a column: column x - 1 gets NW on the current
                                        // row and an SE turn one row north. The loop's increment
                                        // then returns x to this column.
                                        x--;
                                        choiceId = library.getRandomChoiceInt(channelNW);
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}
                                        riverEndY++;
                                        choiceId = library.getRandomChoiceInt(channelSE);
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}

                                    } else if (getCellTileDir(mapLayerSurface, x + 2, riverEndY - 1).equals("ne")) {

                                        Log.i("RandomMapGenerator", "blocked by sw something at " + (x + 2) + ", " + (riverEndY - 1) + " - placing ns channel then ne channel");
                                        // Lays EW here, an SW turn in the next column, and NE one
                                        // row south in that column. The x++ makes the loop resume
                                        // two columns on, on the new row.
                                        choiceId = library.getRandomChoiceInt(channelEW);
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x, riverEndY, false);}
                                        choiceId = library.getRandomChoiceInt(channelSW);
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x + 1, riverEndY, false);}
                                        riverEndY--;
                                        choiceId = library.getRandomChoiceInt(channelNE);
                                        if (choiceId != 0) {setCellTile(mapLayerGround, choiceId, x + 1, riverEndY, false);}
                                        x++;

                                    } else {
                                        // end with e finger end
                                        if (isSurfaceEmpty(x, riverEndY) && riverEndY > 0) {
                                            Log.i("RandomMapGenerator", "surface at x,y empty but " + (x + 2) + ", " + (riverEndY - 1) + " blocked - ending with e finger");
                                            // surface at x,y empty but x+2,y-1 occupied
                                            choiceId = library.getRandomChoiceInt(waterFingerE);
                                            if (choiceId != 0) {
                                                setCellTile(mapLayerGround, choiceId, x, riverEndY, false);
                                            }

                                        }
                                        Log.i("RandomMapGenerator", "ending it");
                                        x = mapWidth;
                                    }
                                }
                            }

                            // Only this branch spends the run. Columns that cross an existing
                            // channel or existing water do not shorten riverRunLeft.
                            riverRunLeft--;
                            // riverRunLeft is exactly -1 here. This branch only runs while the run
                            // is non-negative, and it decrements the run once just above. x is
                            // moved on so the first lake water sits right after the last river
                            // tile, and the loop's own step then moves past it. riverRunLakeMin
                            // sets how many lake columns, from riverMinRun to riverMaxRun, pass
                            // before the river restarts.
                            if (riverRunLeft < 0 && x < mapWidth) {
                                // Add a lake
                                x++;
                                choiceId = library.getRandomChoiceInt(waterChoices);
                                if (choiceId != 0) {
                                    setCellTile(mapLayerGround, choiceId, x, riverEndY, MathUtils.random(100) < 50);
                                }
                                int riverRun = MathUtils.random(world.riverMaxRun - world.riverMinRun);
                                riverRunLakeMin = world.riverMinRun + riverRun;
                                // Each side of the new lake starts 0 to riverMinRun rows wide.
                                lakeWidthLeft = MathUtils.random(world.riverMinRun);
                                lakeWidthRight = MathUtils.random(world.riverMinRun);
                                lakeRunLeft = (int) ((MathUtils.random(40) + 40) * 0.01f * riverRunLeft) + x;
                            }
                        }
                    }
                }
            }
        }
    }


}
