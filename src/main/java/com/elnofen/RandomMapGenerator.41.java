package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Places trees, clearings and meadows onto the tile layers of a map of mapWidth by mapHeight
 * cells, keeping the area around gateX, gateY free of trees.
 */
public class RandomMapGenerator {
    /* Map boundaries */
    public int mapWidth, mapHeight;
    /* Density */
    private float outdoorObjectRatio, treeDensity;
    /* Location of exit */
    public int gateX, gateY;
    /* Library */
    private Library library;
    /* Number of free squares */
    private int numFreeSquares;
    /* World */
    private World world;
    /* Map layers */
    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;

    /**
     * Runs three passes in order: random seed trees, a fill pass that grows trees near existing
     * ones, then clearings that remove trees and may add flowers or brown ground. The fill pass
     * needs the seed trees already on the surface layer. The clearings come last so the fill pass
     * cannot put trees back into them.
     */
    public void doTrees() {
        // Nothing on either layer is touched when trees are disabled.
        if (!world.treesEnabled) return;

        int x,y;
        int tileId;
        String tileType, tileWeather;

        Log.i(RandomMapGenerator.class.getSimpleName(), "doTrees()", true);

        // Flower tiles, and those usable for meadows
        String flowerTiles = library.getMapTileIdChoices("flower_tiles", "", "", "", "false", "");
        // The meadow list starts from the same query as flowerTiles, then drops tiles not usable
        // in meadows. The sandy list differs only in passing "true" as the fifth filter.
        String meadowFlowerTiles = library.getMapTileIdChoices("flower_tiles", "", "", "", "false", "");
        meadowFlowerTiles = library.removeMapTileChoicesNoMeadow(meadowFlowerTiles);
        String meadowSandFlowerTiles = library.getMapTileIdChoices("flower_tiles", "", "", "", "true", "");
        meadowSandFlowerTiles = library.removeMapTileChoicesNoMeadow(meadowSandFlowerTiles);

        Log.i("RandomMapGenerator", "flowerTiles=" + flowerTiles);
        Log.i("RandomMapGenerator", "meadowFlowerTiles=" + meadowFlowerTiles);
        Log.i("RandomMapGenerator", "meadowSandFlowerTiles=" + meadowSandFlowerTiles);

        String groundTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "path", "", "false", "");
        String brownGroundTiles = library.getMapTileIdChoices("ground_tiles", world.brownGroundColor, "path", "", "false", "");
        String pineTrees = library.getMapTileIdChoices("tree_tiles", "", "pine", "solo", "", "");
        String pineTrees2 = library.getMapTileIdChoices("tree_tiles1", "", "pine", "solo", "", "");
        String spruceTrees = library.getMapTileIdChoices("tree_tiles", "", "spruce", "solo", "", "");
        String yellowTrees = library.getMapTileIdChoices("tree_tiles", "", "yellow", "solo", "", "");

        String deadTrees1 = library.getMapTileIdChoices("tree_tiles", "", "dead", "m", "", "");
        String deadTrees2 = library.getMapTileIdChoices("tree_tiles1", "", "dead", "solo", "", "");
        String deadTrees3 = library.getMapTileIdChoices("tree_tiles1", "", "dead", "m", "", "");

        String leftTrees = library.getMapTileIdChoices("tree_tiles", "", "", "l", "", "");
        String leftTrees2 = library.getMapTileIdChoices("tree_tiles1", "", "", "l", "", "");
        String rightTrees = library.getMapTileIdChoices("tree_tiles", "", "", "r", "", "");
        String rightTrees2 = library.getMapTileIdChoices("tree_tiles1", "", "", "r", "", "");

        String floweringTrees = library.getMapTileIdChoices("tree_tiles1", "", "flowering", "m", "", "");
        String greenTrees1 = library.getMapTileIdChoices("tree_tiles", "", "green", "solo", "", "");
        String greenTrees2 = library.getMapTileIdChoices("tree_tiles1", "", "green", "solo", "", "");
        String greenTreesM1 = library.getMapTileIdChoices("tree_tiles", "", "green", "m", "", "");
        String greenTreesM2 = library.getMapTileIdChoices("tree_tiles1", "", "green", "m", "", "");

        // Joins choices from both tree sets into one ';'-separated list. Only the green list
        // collapses ";;", which appears when one of its parts is empty.
        pineTrees = pineTrees + ";" + pineTrees2;
        deadTrees1 = deadTrees1 + ";" + deadTrees2 + ";" + deadTrees3;
        greenTrees1 = (greenTrees1 + ";" + greenTrees2 + ";" + greenTreesM1 + ";" + greenTreesM2).replace(";;", ";");

        Log.i("RandomMapGenerator", "pineTiles:" + pineTrees);
        Log.i("RandomMapGenerator", "deadTiles:" + deadTrees1);
        Log.i("RandomMapGenerator", "greenTiles:" + greenTrees1);

        // Create left union
        leftTrees = leftTrees + ";" + leftTrees2;
        rightTrees = rightTrees + ";" + rightTrees2;

        Log.i("RandomMapGenerator", "leftTiles:" + leftTrees);
        Log.i("RandomMapGenerator", "rightTiles:" + rightTrees);

        // Each weight is a whole number in [min, max] inclusive, since MathUtils.random(n) returns
        // 0..n; e.g. min 5 and max 15 give 5 to 15.
        int _treeDead = MathUtils.random(world.treeDeadMax-world.treeDeadMin) + world.treeDeadMin;
        int _treeFlowering = MathUtils.random(world.treeFloweringMax-world.treeFloweringMin) + world.treeFloweringMin;
        int _treeYellow = MathUtils.random(world.treeYellowMax-world.treeYellowMin) + world.treeYellowMin;
        int _treeSpruce = MathUtils.random(world.treeSpruceMax-world.treeSpruceMin) + world.treeSpruceMin;
        int _treeGreen = MathUtils.random(world.treeGreenMax-world.treeGreenMin) + world.treeGreenMin;

        // Reset treeCt
        int treeCt = 0;

        numFreeSquares = getNumFreeSquares();
        // This is a number of attempts, not of trees, and rejected attempts are not retried. E.g.
        // 1000 free squares, ratio 0.5 and density 0.4 give 200 attempts.
        int numTrees = (int) (numFreeSquares * outdoorObjectRatio * treeDensity);

        Log.i("RandomMapGenerator", "   " + numTrees + " trees (density="+treeDensity+")", true);

        // Create trees at random
        for (int i = 0; i < numTrees; i++) {
            Boolean doNothing = false;

            // x falls in 1..mapWidth-1, so column 0 never gets a seed tree.
            x = MathUtils.random(mapWidth-2) + 1; // Edges are chancy
            y = MathUtils.random(mapHeight);

            // The weights form cumulative bands over 0..100. With dead 10 and flowering 5, dice
            // 0-9 gives dead and 10-14 flowering. Dice above the sum of all weights gives pine, or
            // tileId 0 when pines are disabled, and tileId 0 is never placed.
            int treeTypeDice = MathUtils.random(100);

            // Dead trees
            if (treeTypeDice < _treeDead) tileId = library.getRandomChoiceInt(deadTrees1);
            else if (treeTypeDice < _treeDead + _treeFlowering) tileId = library.getRandomChoiceInt(floweringTrees);
            else if (treeTypeDice < _treeDead + _treeFlowering + _treeYellow) tileId = library.getRandomChoiceInt(yellowTrees);
            else if (treeTypeDice < _treeDead + _treeFlowering + _treeYellow + _treeSpruce) tileId = library.getRandomChoiceInt(spruceTrees);
            else if (treeTypeDice < _treeDead + _treeFlowering + _treeYellow + _treeSpruce + _treeGreen) {
                tileId = library.getRandomChoiceInt(greenTrees1);
                Log.i("RandomMapGenerator", "did a green tree:"+tileId+" at "+x+", "+y);
            } else if (world.noPineTrees) tileId = 0;
            else tileId = library.getRandomChoiceInt(pineTrees);

            // Only conifers on brown grass
            if (world.waterPerimeter) {
                // On water-bounded maps, brown ground always gets a pine. This overrides the type
                // chosen above, including the 0 used when pines are disabled.
                tileWeather = getCellTileWeather(mapLayerGround, x, y);
                if (tileWeather.equals(world.brownGroundColor)) {
                    tileId = library.getRandomChoiceInt(pineTrees);
                }
            }

            // What flip direction
            Boolean doHFlip = false;
            int flipDice = MathUtils.random(100);
            if (flipDice < 50) doHFlip = true;

            // Create potential companion tiles
            String leftTreeStr = String.format("%03d", tileId - 1);
            // Companion tiles are the ids one below and one above, zero-padded to three digits so
            // the substring test against the ';'-joined left and right lists can match. An id with
            // no companion in those lists gets "".
            String rightTreeStr = String.format("%03d", tileId + 1);

            // Verify it's in the left/Right trees buffers
            if (!leftTrees.contains(leftTreeStr)) leftTreeStr = "";
            if (!rightTrees.contains(rightTreeStr)) rightTreeStr = "";

            // Flip?
            int xFlipLeft = -1, xFlipRight = 1;
            // Companions sit on the diagonal: left at (x-1, y-1) and right at (x+1, y+1). In this
            // pass a flip swaps the two cells but not the tile ids.
            if (doHFlip) {
                xFlipLeft = 1;
                xFlipRight = -1;
            }

            // Exception for above ground dungeons
            if (world.aboveGroundDungeons) {
                // Reusing flipDice here leaves doHFlip unchanged. Ground whose type contains
                // "tiles" never gets a tree, and sand rejects on rolls 0..74, 75 of 101 outcomes.
                flipDice = MathUtils.random(100);
                if (getCellTileType(mapLayerGround, x, y).contains("tiles")) doNothing = true;
                // Forget trees on sand
                if (getCellTileType(mapLayerGround, x, y).equals("sand")) {
                    if (flipDice < 75) doNothing = true;
                }
            }

            // Make sure it's safe to place the tree
            if (!doNothing && !(tileId == 0)) {
                // The centre cell must be empty, and each companion cell too unless that companion
                // is "". Cliff, water, bridge and channel-rock neighbours reject the spot. So does
                // a Manhattan distance to the gate of 5 or less, e.g. gate 10,10 and tree 13,12 is
                // distance 5 and is skipped.
                if ((isCellEmpty(x, y) &&
                        (isCellEmpty(x + xFlipLeft, y + xFlipLeft) || leftTreeStr.equals("")) &&
                        (isCellEmpty(x + xFlipRight, y + xFlipRight) || rightTreeStr.equals("")))) {
                    // Tests for trees being too close to cliffs etc.
                    if (!(getCellTileType(mapLayerSurface, x+1, y).equals("short_cliff")) &&
                        !(getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff")) &&
                        !(getCellTileType(mapLayerSurface, x, y-1).equals("short_cliff")) &&
                        !((getCellTileType(mapLayerSurface, x-1, y).equals("short_cliff_corner_in") &&
                          getCellTileDir(mapLayerSurface, x-1, y).equals("ne"))) &&
                        !(getCellTileSet(mapLayerGround, x, y).equals("water_tiles")) &&

                        !(getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff")) &&
                        !(getCellTileType(mapLayerSurface, x-1, y).contains("bridge")) &&
                        !(getCellTileType(mapLayerSurface, x-1, y).contains("channel_rocks")) &&

                        !(getCellTileType(mapLayerSurface, x+1, y).contains("bridge")) &&
                        !(getCellTileType(mapLayerSurface, x+1, y).contains("channel_rocks")) &&

                        !(getCellTileType(mapLayerSurface, x, y-1).contains("bridge")) &&
                        !(getCellTileType(mapLayerSurface, x, y-1).contains("channel_rocks")) &&

                        !(getCellTileType(mapLayerSurface, x, y+1).contains("bridge")) &&
                        !(getCellTileType(mapLayerSurface, x, y+1).contains("channel_rocks"))) {
                        // Do not bury the exit gate!
                        if (Math.abs(x - gateX) + Math.abs(y - gateY) > 5) {
                            // Place companions
                            if (!leftTreeStr.equals("")) { setCellTile(mapLayerSurface, Integer.valueOf(leftTreeStr), x+xFlipLeft, y+xFlipLeft, doHFlip); }
                            if (!rightTreeStr.equals("")) { setCellTile(mapLayerSurface, Integer.valueOf(rightTreeStr), x+xFlipRight, y+xFlipRight, doHFlip); }
                            // Place tree
                            setCellTile(mapLayerSurface, tileId, x, y, doHFlip);
                            treeCt++;
                        }
                    }
                }
            }
        }

        // Output to log
        Log.i("RandomMapGenerator", "   "+treeCt+" seed trees placed", true);

        // Set greeness of forest
        int greenness = (int) ((MathUtils.random(55) - 20) * treeDensity);
        // greenness is (0..55 minus 20) times treeDensity. With density 1 it ranges from -20 to
        // 35; when negative, only the neighbour bonus can place trees.
        Log.i("RandomMapGenerator", "   pine tree density base="+greenness+"%", true);

        // All trees New .. assigns current neighbouring same type, otherwise spawns
        treeCt = 0;
        // Attempt to fill out all empty spaces
        for (x = 0; x < mapWidth; x++) {
            // The fill pass scans every cell in column order, so trees placed earlier in the scan
            // count as neighbours for later cells.
            for (y = 0; y < mapHeight; y++) {
                // Make sure it's ground, not a path or water
                if (!isCellEmpty(x, y) &&
                    getCellTileType(mapLayerGround, x, y).equals("ground") &&
                    // Do not bury the exit gate!
                    Math.abs(x - gateX) + Math.abs(y - gateY) > 5) {
                    // Get dominant type of surrounding trees
                    String treeType = getDominantTreeType(x, y, 4);
                    // An empty result means no dominant type within radius 4, so a fresh type is
                    // rolled: pine 0-34, dead 35-44, spruce 45-64, green 65-100. Yellow and
                    // flowering trees only come from neighbours here.
                    if (treeType.equals("")) {
                        // Assign new tree type
                        int switchInt = MathUtils.random(100);
                        if (switchInt < 35) treeType = "pine";
                        else if (switchInt < 45) treeType = "dead";
                        else if (switchInt < 65) treeType = "spruce";
                        else treeType = "green";
                    }

                    // Select tree type
                    if (treeType.equals("dead")) tileId = library.getRandomChoiceInt(deadTrees1);
                    else if (treeType.equals("spruce")) tileId = library.getRandomChoiceInt(spruceTrees);
                    else if (treeType.equals("yellow")) tileId = library.getRandomChoiceInt(yellowTrees);
                    else if (treeType.equals("green")) tileId = library.getRandomChoiceInt(greenTrees1);
                    else if (treeType.equals("flowering")) tileId = library.getRandomChoiceInt(floweringTrees);
                    else tileId = library.getRandomChoiceInt(pineTrees);

                    // Check if tiles exist for left and right placement
                    String leftTreeStr = String.format("%03d", tileId - 1);
                    String rightTreeStr = String.format("%03d", tileId + 1);
                    if (!leftTrees.contains(leftTreeStr)) leftTreeStr = "";
                    if (!rightTrees.contains(rightTreeStr)) rightTreeStr = "";

                    // Here the companion cells checked are always (x-1, y-1) and (x+1, y+1),
                    // before any flip.
                    if (tileId != 0 &&
                        (isCellEmpty(x, y) &&
                        (isCellEmpty(x - 1, y - 1) || leftTreeStr.equals("")) &&
                        (isCellEmpty(x + 1, y + 1) || rightTreeStr.equals("")))) {

                        // Random placement
                        int diceRoll2 = MathUtils.random(100);
                        // The chance grows with nearby trees. Greenness 10 and 5 surrounding trees
                        // give a threshold of 16, so dice 0..15 place a tree, 16 of 101 outcomes.
                        if (diceRoll2 < greenness + countSurroundingTrees(x, y, 4) * 1.2f) {

                            // What flip direction
                            Boolean doHFlip = false;

                            int flipDice = MathUtils.random(100);
                            if (flipDice < 50) doHFlip = true;

                            // Flip?
                            int xFlipLeft = -1, xFlipRight = 1;
                            // Unlike the seed pass, a flip here also swaps the left and right tile
                            // ids, so each companion follows its offset.
                            if (doHFlip) {
                                xFlipLeft = 1;
                                xFlipRight = -1;
                                String swapStr = leftTreeStr;
                                leftTreeStr = rightTreeStr;
                                rightTreeStr = swapStr;
                            }

                            treeCt++;
                            setCellTile(mapLayerSurface, tileId, x, y, doHFlip);
                            // Place companions
                            if (!leftTreeStr.equals("")) { setCellTile(mapLayerSurface, Integer.valueOf(leftTreeStr), x+xFlipLeft, y+xFlipLeft, doHFlip); }
                            if (!rightTreeStr.equals("")) { setCellTile(mapLayerSurface, Integer.valueOf(rightTreeStr), x+xFlipRight, y+xFlipRight, doHFlip); }
                        }
                    }
                }
            }
        }
        // Output to log
        Log.i("RandomMapGenerator", "   "+treeCt+" trees placed from surrounding trees", true);

        // Clearings - where meadows can be placed
        String brownGrassTiles = "";
        String brownGrassEdgeTiles = "";
        String grassTiles = "";
        if (!world.brownGroundColor.equals("")) {
            brownGrassTiles = library.getMapTileIdChoices("ground_tiles", world.brownGroundColor, "ground", "", "", "");
            brownGrassEdgeTiles = library.getMapTileIdChoices("ground_tiles", world.brownGroundColor, "trans", "", "", "");
        }
        if (!world.groundColor.equals("")) {
            grassTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "");
        }

        // Gives at least one clearing before numClearingsMod scales it. A 100 by 100 map gives 4
        // times 0..3 plus 1, so 1, 5, 9 or 13 clearings with a modifier of 1.
        int meadowCt = (int) (((mapWidth*0.02f + mapHeight*0.02f) * MathUtils.random(3) + 1) * world.numClearingsMod);
        Log.i("RandomMapGenerator", "   "+meadowCt+" clearings (meadow chance="+world.flowerMeadowMod*16+"%)", true);
        for (int m = 0; m < meadowCt; m++) {
            // Clearing size
            int placeR = MathUtils.random(20) + 8;
            // placeR is used as a full width, spanning placeR/2 on each side of the centre. It is
            // 8..28 normally, and 4..16 on water-bounded maps where either side is under 100.
            if (world.waterPerimeter && (mapWidth < 100 || mapHeight < 100)) placeR = MathUtils.random(12) + 4;

            // Place x,y
            int placeX = MathUtils.random(mapWidth-20) + 10;
            // The centre stays 10 cells inside each edge: 10..mapWidth-10 and 10..mapHeight-10.
            int placeY = MathUtils.random(mapHeight-20) + 10;
            boolean useBrownGrass = false;
            boolean useMeadow = false;

            MathUtils.random(100);
            // Up to ten rerolls look for a ground centre. Once attempt reaches 0 the clearing is
            // dropped, whatever the last roll hit.
            int attempt = 10;

            // Find safe place
            while (!getCellTileType(mapLayerGround, placeX, placeY).equals("ground") && attempt > 0) {
                placeX = MathUtils.random(mapWidth - 20) + 10;
                placeY = MathUtils.random(mapHeight - 20) + 10;

                attempt--;
            }

            // Start only if a ground cell was found
            if (attempt > 0) {
                int flowerMeadow;
                String flowerMeadowType = "";

                // How much flowers per clearing
                int flowerDensity = MathUtils.random(40) + 70 - 20;

                // whatKind 0..100 picks the clearing kind. flowerDensity, 50..90, is the percent
                // chance per cell of a flower.
                int whatKind = MathUtils.random(100);

                // Directly translate to grass color
                String grassColor = world.groundColor;
                if (world.waterPerimeter) {
                    // On water-bounded maps the range moves to -15..85. This widens the brown
                    // share to 22 of 101 values instead of 7, and is the only way to reach a sandy
                    // meadow, which needs whatKind below -5 and a brown centre cell. If no brown
                    // tiles exist, whatKind below 7 gives a plain clearing.
                    whatKind = whatKind - 15;
                }

                // Brown grass clearing, possibly with a sandy meadow
                if (whatKind < 7 && !brownGrassTiles.equals("")) {
                    useBrownGrass = true;
                    grassColor = world.brownGroundColor;
                    if (whatKind < -5 && getCellTileWeather(mapLayerGround, placeX, placeY).equals("brown")) {
                        // Get a type of sandy flowers
                        useMeadow = true;
                        flowerMeadow = library.getRandomChoiceInt(meadowSandFlowerTiles);
                        tileType = library.getMapTileFromLibrary(flowerMeadow).type;
                        flowerMeadowType = library.getMapTileIdChoices("flower_tiles", "", tileType, "", "true", "");
                        flowerMeadowType = library.removeMapTileChoicesNoMeadow(flowerMeadowType);
                        Log.i("RandomMapGenerator", "sandy meadow type=" + tileType + " (" + flowerMeadowType + ") density=" + flowerDensity);
                    }
                } else if (whatKind > 6 && whatKind < world.flowerMeadowMod * 16 + 6) {
                    // Get a type of flowers
                    useMeadow = true;
                    // Meadows span whatKind 7 up to flowerMeadowMod*16+5, e.g. 7..37 with a
                    // modifier of 2. One random flower fixes the type, and every flower in the
                    // clearing comes from tiles of that type.
                    flowerMeadow = library.getRandomChoiceInt(meadowFlowerTiles);
                    tileType = library.getMapTileFromLibrary(flowerMeadow).type;
                    flowerMeadowType = library.getMapTileIdChoices("flower_tiles", "", tileType, "", "false", "");
                    flowerMeadowType = library.removeMapTileChoicesNoMeadow(flowerMeadowType);
                    Log.i("RandomMapGenerator", "meadow type=" + tileType + " (" + flowerMeadowType + ") density=" + flowerDensity);
                }

                // Write to log
                Log.i("RandomMapGenerator", "  clearing at " + placeX + "," + placeY + " " + placeR + "w" + " meadow=" + useMeadow + " brown=" + useBrownGrass, true);

                // What size
                int shift = MathUtils.random((int) ((.15f) * placeR)) + 2;
                if (shift > (int)(placeR * .50f)) shift = (int)(placeR * .50f);

                Boolean isLastTile;
                for (int col=(int)(placeY-placeR*.50f); col < (int)(placeY+placeR*.50f); col++) {
                    int buffer = shift;
                    if (col < placeY) {
                        buffer = shift - (col - (int) (placeY - placeR * .50f));
                    } else {
                        buffer = shift - ((int) (placeY + placeR * .50f) - col);
                    }
                    if (buffer < 0) buffer = 0;
                    for (int row = (int) (placeX - placeR * .50f + buffer); row < (int) (placeX + placeR * .50f - buffer); row++) {
                        // Make sure we are respecting TRANS tiles for brown grass (edges)
                        isLastTile = false;
                        // isLastTile marks the outer ring of the clearing, so brown ground gets
                        // transition tiles there.
                        if ((row == (int) (placeX - placeR * .50f + buffer)) || (row == (int) (placeX + placeR * .50f - buffer - 1)) ||
                                col == (int) (placeY-placeR*.50f) || col == (int) (placeY+placeR*.50f-1))
                            isLastTile = true;

                        // Make sure it's ground
                        if (getCellTileType(mapLayerGround, row, col).equals("ground")) {
                            boolean canGrow = false;

                            // Clearable trees (belonging to surface, not ground)
                            if (getCellTileSet(mapLayerSurface, row, col).startsWith("tree_tiles")) {
                                // A roll of 0..94 clears a tree, 95 of 101 outcomes, and brown
                                // clearings always clear. A tree left in place means nothing grows
                                // on that cell.
                                int treeClear = MathUtils.random(100);

                                // Spare conifers on bare (brown) grass
                                if (world.waterPerimeter && useBrownGrass) {
                                    // On water-bounded brown clearings pines stay and other trees
                                    // are removed. canGrow stays false, so no flowers appear where
                                    // those trees stood.
                                    if (!getCellTileType(mapLayerSurface, row, col).startsWith("pine")) {
                                        // clear that tree
                                        clearCellTile(mapLayerSurface, row, col);
                                    }
                                } else if (treeClear < 95 || useBrownGrass) {
                                    // clear that tree
                                    clearCellTile(mapLayerSurface, row, col);
                                    canGrow = true;
                                }
                            } else if (getCellTileSet(mapLayerSurface, row, col).equals("")) {
                                canGrow = true;
                            }

                            // All ground repainting below happens only in meadow clearings; a
                            // brown clearing without a meadow only removes trees.
                            if (useMeadow) {

                                // Restore path and grass base if in a water bound area
                                if (world.waterPerimeter && !getCellTileSet(mapLayerGround, row, col).equals("water_tiles")) {
                                    // Place path if needed
                                    if (getCellTileType(mapLayerGround, row, col).equals("path")) {
                                        // In water-bounded clearings, path cells get a new tile
                                        // from groundTiles or brownGroundTiles according to the
                                        // clearing colour. Other cells not already grassColor are
                                        // repainted, in non-brown clearings only.
                                        if (!useBrownGrass) tileId = library.getRandomChoiceInt(groundTiles);
                                        else tileId = library.getRandomChoiceInt(brownGroundTiles);
                                        if (tileId != 0) setCellTile(mapLayerGround, tileId, row, col, false);
                                    } else {
                                        // Place grass base
                                        if (!useBrownGrass && !getCellTileWeather(mapLayerGround, row, col).equals(grassColor)) {
                                            tileId = library.getRandomChoiceInt(grassTiles);
                                            if (tileId != 0) setCellTile(mapLayerGround, tileId, row, col, false);
                                        }
                                    }
                                }

                                // Add flowers on that tile if the surface is free
                                if (canGrow && MathUtils.random(100) < flowerDensity) {
                                    // Do all flowers if in walls
                                    if (world.waterPerimeter) {
                                        // What flip direction
                                        boolean doHFlip = (boolean) (MathUtils.random(100) < 50);

                                        // On water-bounded maps the ground was repainted just
                                        // above, so no colour check is made.
                                        tileId = library.getRandomChoiceInt(flowerMeadowType);
                                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, row, col, doHFlip);
                                    } else {
                                        // Only if same colored grass
                                        if (getCellTileWeather(mapLayerGround, row, col).equals(grassColor)) {
                                            boolean doHFlip = (boolean) (MathUtils.random(100) < 50);

                                            tileId = library.getRandomChoiceInt(flowerMeadowType);
                                            if (tileId != 0) setCellTile(mapLayerSurface, tileId, row, col, doHFlip);
                                        }
                                    }
                                }

                                // Use some brown grass if necessary
                                if (useBrownGrass) {
                                    // Use edge tiles for edges
                                    if (!isLastTile) tileId = library.getRandomChoiceInt(brownGrassTiles);
                                    else tileId = library.getRandomChoiceInt(brownGrassEdgeTiles);
                                    // Brown ground is laid after the flower check. So in a brown
                                    // clearing off water-bounded maps, flowers only appear on
                                    // cells that were already brown.
                                    if (tileId != 0) setCellTile(mapLayerGround, tileId, row, col, false);

                                    // Some straggles or trees
                                    if (MathUtils.random(100) < 5) {
                                        // About 5 of 101 cells get a dead tree, only where the
                                        // surface was free and never on water-bounded maps. It
                                        // replaces any flower placed on that cell above.
                                        if (canGrow && !world.waterPerimeter) {
                                            // What flip direction
                                            boolean doHFlip = false;

                                            if (MathUtils.random(100) < 50) doHFlip = true;

                                            tileId = library.getRandomChoiceInt(deadTrees2);
                                            if (tileId != 0)
                                                setCellTile(mapLayerSurface, tileId, row, col, doHFlip);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.i("RandomMapGenerator", "can't place meadow");
            }
        }
    }

}
