package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Post-processes a generated map in place. It scatters flowers and other small surface objects,
 * removes tree pieces that lack matching partners, and caps open ruin walls and lava channel ends.
 * It works on the surface and ground layers, and keeps surfaceIdGrid in step when trees are
 * cleared.
 */
public class RandomMapGenerator {

    // Fields
    public int mapWidth;
    public int mapHeight;
    private World world;
    private float flowerDensity;
    private int numFreeSquares;
    private float outdoorObjectRatio;
    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;
    public int gateX;
    public int gateY;
    private int[][] surfaceIdGrid;
    private Library library;

    // Methods
    /**
     * Does cleanup on ruin pieces not properly capped, and caps open lava channel ends
     */
    public void cleanUpRuins() {
        int x, y;
        String tileSet;
        String tileType;
        String tileDir;
        Boolean tileFlip;
        int randomChoice;
        int dx, dy;
        String choices;
        String wallSet;
        String coalsChoices;
        Boolean showBonus;

        // When the world turns this off, neither pass runs and no sound plays.
        if(!world.cleanUpRuins) {
            return;
        }

        Log.i("RandomMapGenerator", "cleanUpRuins()", true);

        // Worlds with designator "F" build their ruins from the tree tile set, so both the piece
        // match below and the cap choices use that set.
        wallSet = (library.getLoadedWorld().designator.toUpperCase().equals("F") ? "tree_tiles" : "wall_tiles");
        String ruin_corners = library.getMapTileIdChoices(wallSet, "", "ruin_corner", "se", "", "", "", false);
        String ruin_corners_broken = library.getMapTileIdChoices(wallSet, "", "ruin_corner_broken", "se", "", "", "", false);
        choices = ruin_corners;
        // The separator is added only when both lists are non-empty, so a single list never gets a
        // stray leading or trailing ";".
        if((!ruin_corners_broken.equals("")) && (!choices.equals(""))) {
            choices = choices + ";";
        }
        choices += ruin_corners_broken;

        showBonus = false;

        for(y=0; y < mapHeight; y++) {
            for(x=0; x < mapWidth; x++) {

                tileSet = getCellTileSet(mapLayerSurface, x, y);
                tileType = getCellTileType(mapLayerSurface, x, y);
                tileDir = getCellTileDir(mapLayerSurface, x, y);
                tileFlip = getCellTileFlip(mapLayerSurface, x, y);

                if(tileSet.equals(wallSet) && (tileType.startsWith("ruin_wall") || tileType.startsWith("ruin_window") || tileType.startsWith("ruin_alcove")) && !tileType.endsWith("_broken")) {
                    // The direction and flip decide which neighbour is checked for a missing end
                    // piece. Directions other than "e" and "s" leave dx and dy at 0 and are not
                    // checked.
                    if((tileDir.equals("e") && ! tileFlip) || (tileDir.equals("s") && tileFlip)) {
                        dx = -1;
                        dy = 0;
                    }
                    else if((tileDir.equals("e") && tileFlip) || (tileDir.equals("s") && ! tileFlip)) {
                        dx = 0;
                        dy = 1;
                    }
                    else {
                        dx = 0;
                        dy = 0;
                    }
                    if(dx != 0 || dy != 0) {
                        // dx and dy are applied swapped, so dx=-1, dy=0 tests (x, y-1) and dx=0,
                        // dy=1 tests (x+1, y). Example: an unflipped "e" wall at (4,7) is capped
                        // at (4,6) if that cell holds no ruin piece.
                        if(! getCellTileType(mapLayerSurface, x + dy, y + dx).startsWith("ruin")) {
                            randomChoice = library.getRandomChoiceInt(choices);
                            // A choice of 0 means no tile was picked, so the cell is left as it
                            // was and no bonus is counted.
                            if(randomChoice != 0) {
                                // MathUtils.random(1) returns 0 or 1, so the cap is mirrored half
                                // the time.
                                setCellTile(mapLayerSurface, randomChoice, x + dy, y + dx, (MathUtils.random(1) == 1));
                                Log.i("RandomMapGenerator", "ruin piece " + tileType + " dir=" + tileDir + " flipX=" + tileFlip + " at " + x + ", " + y + " was floating so capped it at " + (x + dy) + ", " + (y + dx));
                                showBonus = true;
                            }
                        }
                    }
                }
            }
        }

        coalsChoices = library.getMapTileIdChoices("flower_tiles", "", "coals", "", "", "", "", false);

        if(world.waterIsLava) {
            // x and y start at 1 and stay below size - 2, so the x-1, x+1, y-1 and y+1 lookups
            // below never leave the map.
            for(y=1; y < mapHeight - 2; y++) {
                for(x=1; x < mapWidth - 2; x++) {
                    tileSet = getCellTileSet(mapLayerSurface, x, y);
                    tileType = getCellTileType(mapLayerSurface, x, y);
                    tileDir = getCellTileDir(mapLayerSurface, x, y);
                    tileFlip = getCellTileFlip(mapLayerSurface, x, y);
                    // Each letter in a channel's direction is an open side. That side is capped
                    // with coals when its ground neighbour is not water and coals are not already
                    // on the surface there, so a cell shared by two channel ends is capped only
                    // once.
                    if (tileSet.equals("water_tiles") && tileType.equals("channel")) {
                        // "n" caps the cell at y+1 and "s" the cell at y-1; "e" and "w" use x+1
                        // and x-1.
                        if (tileDir.contains("n")) {
                            if(
                                    getCellTileSet(mapLayerGround, x + 0, y + 1).equals("water_tiles") == false
                                    && getCellTileType(mapLayerSurface, x + 0, y + 1).equals("coals") == false
                            ) {
                                randomChoice = library.getRandomChoiceInt(coalsChoices);
                                if(randomChoice != 0) {
                                    setCellTile(mapLayerSurface, randomChoice, x + 0, y + 1, (MathUtils.random(1) == 1));
                                    Log.i("RandomMapGenerator", "capped a lava channel at " + x + ", " + y);
                                    showBonus = true;
                                }
                            }
                        }
                        if (tileDir.contains("s")) {
                            if(
                                    getCellTileSet(mapLayerGround, x + 0, y - 1).equals("water_tiles") == false
                                    && getCellTileType(mapLayerSurface, x + 0, y - 1).equals("coals") == false
                            ) {
                                randomChoice = library.getRandomChoiceInt(coalsChoices);
                                if(randomChoice != 0) {
                                    setCellTile(mapLayerSurface, randomChoice, x + 0, y - 1, (MathUtils.random(1) == 1));
                                    Log.i("RandomMapGenerator", "capped a lava channel at " + x + ", " + y);
                                    showBonus = true;
                                }
                            }
                        }
                        if (tileDir.contains("e")) {
                            if(
                                    getCellTileSet(mapLayerGround, x + 1, y + 0).equals("water_tiles") == false
                                    && getCellTileType(mapLayerSurface, x + 1, y + 0).equals("coals") == false
                            ) {
                                randomChoice = library.getRandomChoiceInt(coalsChoices);
                                if(randomChoice != 0) {
                                    setCellTile(mapLayerSurface, randomChoice, x + 1, y + 0, (MathUtils.random(1) == 1));
                                    Log.i("RandomMapGenerator", "capped a lava channel at " + x + ", " + y);
                                    showBonus = true;
                                }
                            }
                        }
                        if (tileDir.contains("w")) {
                            if(
                                    getCellTileSet(mapLayerGround, x - 1, y + 0).equals("water_tiles") == false
                                    && getCellTileType(mapLayerSurface, x - 1, y + 0).equals("coals") == false
                            ) {
                                randomChoice = library.getRandomChoiceInt(coalsChoices);
                                if(randomChoice != 0) {
                                    setCellTile(mapLayerSurface, randomChoice, x - 1, y + 0, (MathUtils.random(1) == 1));
                                    Log.i("RandomMapGenerator", "capped a lava channel at " + x + ", " + y);
                                    showBonus = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The sound plays only if at least one cap was placed in either pass.
        if(showBonus && (Library.ALLOW_WORLD_RECREATE)) {
            library.playSound("generic/bonus.ogg");
        }

    } // public void cleanUpRuins() {


    /**
     * Removes tree pieces whose diagonal partners are missing. Clearing happens during the scan,
     * so cells visited later in the same pass already see the cleared neighbours.
     */
    public void cleanUpTrees() {
        int x, y, nx, ny;
        String tileSet;
        String tileDir;
        Boolean tileFlip;

        if(world.treesEnabled == false) {
            return;
        }

        Log.i("RandomMapGenerator", "cleanUpTrees()", true);

        for (y = 0; y < mapHeight; y++) {
            for (x = 0; x < mapWidth; x++) {

                tileSet = getCellTileSet(mapLayerSurface, x, y);
                tileDir = getCellTileDir(mapLayerSurface, x, y);
                tileFlip = getCellTileFlip(mapLayerSurface, x, y);

                if (tileSet.startsWith("tree_tiles")) {

                    if(
                            tileDir.equals("l")
                    ) {
                        nx = x + 1; ny = y + 1;
                        if(
                                (getCellTileSet(mapLayerSurface, nx, ny).startsWith("tree_tiles") == false)
                                        || (tileFlip == true)
                                        || (getCellTileDir(mapLayerSurface, nx, ny).equals("m") == false)
                        ) {
                            clearTree(x, y);
                            clearTree(nx, ny);
                            clearTree(x + 2, y + 2);
                        }
                        nx = x - 1; ny = y - 1;
                        if(
                                (getCellTileSet(mapLayerSurface, nx, ny).startsWith("tree_tiles") == false)
                                        || (tileFlip == false)
                                        || (getCellTileDir(mapLayerSurface, nx, ny).equals("m") == false)
                        ) {
                            clearTree(x, y);
                            clearTree(nx, ny);
                            clearTree(x - 2, y - 2);
                        }
                    }
                    else if(
                            tileDir.equals("r")
                    ) {
                        nx = x - 1; ny = y - 1;
                        if(
                                (getCellTileSet(mapLayerSurface, nx, ny).startsWith("tree_tiles") == false)
                                        || (tileFlip == true)
                                        || (getCellTileDir(mapLayerSurface, nx, ny).equals("m") == false)
                        ) {
                            clearTree(x, y);
                            clearTree(nx, ny);
                            clearTree(x - 2, y - 2);
                        }
                        nx = x + 1; ny = y + 1;
                        if(
                                (getCellTileSet(mapLayerSurface, nx, ny).startsWith("tree_tiles") == false)
                                        || (tileFlip == false)
                                        || (getCellTileDir(mapLayerSurface, nx, ny).equals("m") == false)
                        ) {
                            clearTree(x, y);
                            clearTree(nx, ny);
                            clearTree(x + 2, y + 2);
                        }
                    }
                    else if(
                        tileDir.equals("m")
                    ) {
                        // An unflipped "m" needs an "r" tree tile at (x+1, y+1) and an "l" at
                        // (x-1, y-1); a flipped "m" needs them the other way round. When a side
                        // fails, the "m" and that neighbour are cleared.
                        nx = x + 1; ny = y + 1;
                        if(
                                (getCellTileSet(mapLayerSurface, nx, ny).startsWith("tree_tiles") == false)
                                        || (
                                            (tileFlip == false)
                                            && (getCellTileDir(mapLayerSurface, nx, ny).equals("r") == false)
                                        )
                                        || (
                                            (tileFlip == true)
                                            && (getCellTileDir(mapLayerSurface, nx, ny).equals("l") == false)
                                        )
                        ) {
                            clearTree(x, y);
                            clearTree(nx, ny);
                        }

                        nx = x - 1; ny = y - 1;
                        if(
                                (getCellTileSet(mapLayerSurface, nx, ny).startsWith("tree_tiles") == false)
                                        || (
                                            (tileFlip == false)
                                            && (getCellTileDir(mapLayerSurface, nx, ny).equals("l") == false)
                                        )
                                        || (
                                            (tileFlip == true)
                                            && (getCellTileDir(mapLayerSurface, nx, ny).equals("r") == false)
                                        )
                        ) {
                            clearTree(x, y);
                            clearTree(nx, ny);
                        }
                    }
                }
            }
        }

    } // public void cleanUpTrees() {


    /**
     * Only tree tiles are cleared, so callers can pass neighbours of any kind, or already cleared
     * cells, without touching other objects. The grid and the surface layer are both reset to 0 so
     * they stay in agreement.
     */
    public void clearTree(int x, int y) {
        if(getCellTileSet(mapLayerSurface, x, y).startsWith("tree_tiles")) {
            surfaceIdGrid[x][y] = 0;
            setCellTile(mapLayerSurface, 0, x, y, false);
        }
    }

    /**
     * True if any ground cell in the square of side 2*radius+1 centred on (x, y) uses the world's
     * water tile set. Example: radius 2 at (5,5) scans x and y from 3 to 7, 25 cells, and returns
     * at the first hit.
     */
    public Boolean isNearWater(int x, int y, int radius) {
        int startX, startY, endX, endY;
        int scanX, scanY;

        startX = x - radius;
        startY = y - radius;
        endX = x + radius;
        endY = y + radius;

        // The start corner is clamped to the first and last index on each axis.
        if(startX < 0) {
            startX = 0;
        }
        if(startX > mapWidth - 1) {
            startX = mapWidth - 1;
        }
        if(startY < 0) {
            startY = 0;
        }
        if(startY > mapHeight - 1) {
            startY = mapHeight - 1;
        }

        for(scanY = startY; scanY <= endY; scanY++) {
            for(scanX = startX; scanX <= endX; scanX++) {
                if(getCellTileSet(mapLayerGround, scanX, scanY).equals(world.waterTileSet)) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Scatters flowers, shells, bones and aquatic flowers over random cells, one cell per try. A
     * rejected cell is simply skipped, so fewer objects than tries may be placed.
     */
    public void doFlowers() {

        int x, y;
        String flowerChoices;
        String aquaticFlowerChoices;
        String shellChoices;
        String boneChoices;

        if(world.flowersEnabled == false) {
            return;
        }

        Log.i("RandomMapGenerator", "doFlowers()", true);

        flowerChoices = library.getMapTileIdChoices("flower_tiles", "", "", "", "false", "");
        aquaticFlowerChoices = library.getMapTileIdChoices("flower_tiles", "", "", "", "true", "");
        // Shells are dropped from the aquatic list because they are placed only through
        // shellChoices, on brown-ground water corners and edges.
        aquaticFlowerChoices = library.removeMapTileChoicesForType(aquaticFlowerChoices, "shell");
        shellChoices = library.getMapTileIdChoices("flower_tiles", "", "shell", "", "true", "");
        boneChoices = library.getMapTileIdChoices("flower_tiles", "", "bones", "", "", "");

        Log.i("RandomMapGenerator", "flowerTiles=" + flowerChoices);
        Log.i("RandomMapGenerator", "aquaticFlowerTiles=" + aquaticFlowerChoices);
        Log.i("RandomMapGenerator", "shellTiles=" + shellChoices);

        int i, r;
        int tileId;
        Boolean flipX;
        int tries = 0;
        Boolean blocked;
        Boolean doBrownGroundShell;
        Boolean doBones;
        Boolean doAquaticFlower;

        // Recounted here because earlier passes may have filled squares since the last count.
        this.numFreeSquares = getNumFreeSquares();
        // The try count is free squares times outdoorObjectRatio times flowerDensity, truncated.
        // Example: 2000 free squares, ratio 0.25 and density 0.4 give 200 tries.
        int flowerTries = (int)((float)((float)numFreeSquares * this.outdoorObjectRatio) * flowerDensity);
        Log.i("RandomMapGenerator", "   " + flowerTries + " flowers (flowerDensity=" + flowerDensity + ")", true);

        for(i = 0; i < flowerTries; i++) {
            blocked = false;
            doBrownGroundShell = false;
            doBones = false;

            x = (int) MathUtils.random(mapWidth);
            y = (int) MathUtils.random(mapHeight);

            // Cells beside cliffs, holding surface water, on brown weather without a water
            // perimeter, or on ground-set area, corner or edge tiles get nothing.
            if(

                    getCellTileSet(mapLayerSurface, x + 1, y).equals("cliff_tiles")
                    || getCellTileSet(mapLayerSurface, x + 1, y - 1).equals("cliff_tiles")
                    || getCellTileSet(mapLayerSurface, x + 0, y - 1).equals("cliff_tiles")
                    || getCellTileSet(mapLayerSurface, x + 1, y - 1).equals("cliff_tiles")

                    ||getCellTileSet(mapLayerSurface, x, y).equals("water_tiles")

                    ||(getCellTileWeather(mapLayerGround, x, y).equals("brown") && (world.waterPerimeter == false))

                    ||(
                        getCellTileSet(mapLayerGround, x, y).equals("ground_tiles")
                        && (
                        getCellTileType(mapLayerGround, x, y).equals("area")
                        || getCellTileType(mapLayerGround, x, y).equals("corner")
                        || getCellTileType(mapLayerGround, x, y).equals("edge")
                    )
                )
            ) {
                tries++;
            }
            else {
                if(world.waterPerimeter) {
                    // With a water perimeter, water cells are blocked except brown-ground corner
                    // and edge pieces, which take a shell. Aquatic flowers then go on brown
                    // "ground" cells rather than on water.
                    doBrownGroundShell = getCellTileSet(mapLayerGround, x, y).equals("water_tiles") && getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor) && (getCellTileType(mapLayerGround, x, y).equals("corner") || getCellTileType(mapLayerGround, x, y).equals("edge"));
                    blocked = getCellTileSet(mapLayerGround, x, y).equals("water_tiles") && (doBrownGroundShell == false);
                    doAquaticFlower = getCellTileType(mapLayerGround, x, y).equals("ground") && getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor);
                }
                else {
                    // Without a water perimeter, aquatic flowers go on "water" ground cells.
                    doAquaticFlower = getCellTileType(mapLayerGround, x, y).equals("water");
                }

                if(world.aboveGroundDungeons) { // only 'above ground' dungeons allow special objects
                    if(
                            getCellTileType(mapLayerGround, x, y).contains("tiles")
                    ) {
                        blocked = true;
                    }
                    // MathUtils.random(100) returns 0 to 100, so r < 25 puts bones on sand about
                    // one time in four; all other sand stays empty.
                    r = MathUtils.random(100);
                    if(
                            getCellTileType(mapLayerGround, x, y).equals("sand")
                    ) {
                        if(r < 25) {
                            doBones = true;
                        }
                        else {
                            blocked = true;
                        }
                    }
                }

                if(getCellTileType(mapLayerGround, x, y).contains("rocky_ground")) {
                    blocked = true;
                }
                if(getCellTileType(mapLayerGround, x, y).equals("path")) {
                    blocked = true;
                }

                if(getCellTileType(mapLayerGround, x, y).contains("bridge")) {
                    blocked = true;
                }

                // also keep objects from winding up over the map gate
                if(!blocked && Math.abs(x - gateX) + Math.abs(y - gateY) > 5) {

                    // Only cells more than 5 steps from the gate in Manhattan distance reach here.
                    // With the gate at (10,10), (13,12) is 5 away and skipped, while (13,13) is 6
                    // away and allowed. Shells come first, then bones, then aquatic flowers, then
                    // a plain flower. Shells and aquatic flowers also need an empty surface
                    // direction.
                    if (doBrownGroundShell && getCellTileDir(mapLayerSurface, x, y).equals("") && shellChoices.equals("") == false) {
                        tileId = library.getRandomChoiceInt(shellChoices);
                        // random(100) < 50 hits 50 of 101 values, so slightly under half are
                        // mirrored.
                        flipX = (MathUtils.random(100) < 50);
                        if (tileId != 0) {
                            setCellTile(mapLayerSurface, tileId, x, y, flipX);
                        }
                    } else if (doBones) {
                        tileId = library.getRandomChoiceInt(boneChoices);
                        flipX = (MathUtils.random(100) < 50);
                        if (tileId != 0) {
                            setCellTile(mapLayerSurface, tileId, x, y, flipX);
                        }
                    } else if (doAquaticFlower && getCellTileDir(mapLayerSurface, x, y).equals("") && aquaticFlowerChoices.equals("") == false) {
                        // flower + aquaticFlowerChoices.equals("") is a little optimization, since if there are no aquaticFlowerChoices, we can try to draw a normal flower instead of simply not drawing anything
                        tileId = library.getRandomChoiceInt(aquaticFlowerChoices);
                        flipX = (MathUtils.random(100) < 50);

                        if(tileId != 0) {
                            setCellTile(mapLayerSurface, tileId, x, y, flipX);
                        }
                    } else if (!isCellEmpty(x, y)) {
                        tries++;
                    } else {
                        tileId = library.getRandomChoiceInt(flowerChoices);
                        flipX = (MathUtils.random(100) < 50);
                        if (tileId != 0) {
                            setCellTile(mapLayerSurface, tileId, x, y, flipX);
                        }
                    }
                }
                else {
                    tries++;
                }
            }
            if(tries >= 100) {
                Log.i("RandomMapGenerator", "   exceeded 100 tries", true);
            }
            tries = 0;
        }
    }



} // public class RandomMapGenerator {
