package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Draws random cliffs onto two tile layers: ground tiles on mapLayerGround and cliff tiles on
 * mapLayerSurface. Row 0 is the south side and y grows northward.
 */
public class RandomMapGenerator {
    public int mapWidth;
    public int mapHeight;
    /**
     * Reused as the scan column by the south and north edge searches, so after a full run it holds
     * the last search's result.
     */
    public int startX;
    private World world;
    private Library library;

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;

    /**
     * Makes the four map edges wander by stepping the cliff line in or out at random rows or
     * columns. Everything outside the line gets tile 515 and loses its surface tile. West and east
     * run first because the south and north passes start from and stop at cliffs those two leave
     * behind.
     */
    public void doRandomEdgeIndents() {
        // Nothing is drawn unless the perimeter is on and not water.
        if (!world.perimeterEnabled) return;
        if (world.waterPerimeter) return;
        int cliffChance;
        int tileId;
        Log.i("RandomMapGenerator", "doRandomEdgeIndents()", true);
        Log.i("RandomMapGenerator", "   setting tile lists", true);
        // Each lookup gives a choice string that getRandomChoiceInt draws tile ids from. Wherever
        // tileId != 0 is tested, a 0 id leaves the cell as it was.
        String westEdges = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "w", "", "");
        String westCliffs = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff", "w", "", "");
        String northEdges = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "n", "", "");
        String northCliffs = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff", "n", "", "");
        String eastEdges = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "e", "", "");
        String eastCliffs = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff", "e", "", "");
        String southEdges = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "s", "", "");
        String southCliffs = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff", "s", "", "");
        String swAreas = library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "sw", "", "");
        String nwAreas = library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "nw", "", "");
        String swCorners = library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "sw", "", "");
        String nwCorners = library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "nw", "", "");
        String neCorners = library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "ne", "", "");
        String swCliffsIn = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_in", "sw", "", "");
        String nwCliffsIn = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_in", "nw", "", "");
        String neCliffsIn = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_in", "ne", "", "");
        String neCliffsOut = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_out", "ne", "", "");
        String nwCliffsOut = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_out", "nw", "", "");
        String swCliffsOut = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_out", "sw", "", "");
        String nwShortCliffsOut = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff_corner_out", "nw", "", "");
        String westShortCliffs = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff", "w", "", "");
        String southShortCliffs = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff", "s", "", "");
        String swShortCliffsOut = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff_corner_out", "sw", "", "");
        String nwShortCliffsIn = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff_corner_in", "nw", "", "");
        String northShortCliffs = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff", "n", "", "");
        String neShortCliffsOut = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff_corner_out", "ne", "", "");
        String neShortCliffsIn = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff_corner_in", "ne", "", "");
        library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff_corner_out", "se", "", "");
        String eastShortCliffs = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff", "e", "", "");
        String swShortCliffsIn = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff_corner_in", "sw", "", "");
        String northEdgeTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "n", "", "");
        String groundTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "");
        library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "ne", "", "");
        String seCorners = library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "se", "", "");
        String swCornersAlt = library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "sw", "", "");
        String neCornersAlt = library.getMapTileIdChoices("ground_tiles", world.groundColor, "corner", "ne", "", "");
        String rockyGround = library.getMapTileIdChoices("ground_tiles", world.groundColor, "rocky_ground", "", "", "");
        // MathUtils.random(int) includes its bound, so cliffChance is 5 to 30. With randomChance
        // drawn from 0 to 100, a row or column indents with odds of cliffChance in 101.
        cliffChance = MathUtils.random(25) + 5;
        Log.i("RandomMapGenerator", "world.groundColor=" + world.groundColor);
        Log.i("RandomMapGenerator", "northEdges=" + northEdges);
        Log.i("RandomMapGenerator", "eastEdges=" + eastEdges);
        Log.i("RandomMapGenerator", "northCliffs=" + northCliffs);
        Log.i("RandomMapGenerator", "westCliffs=" + westCliffs);

        Log.i("RandomMapGenerator", "   doing west edges", true);
        int edgeX = MathUtils.random(10);
        Boolean wasIndented = false;
        for (int y = 0; y < mapHeight; y++) {
            int randomChance = MathUtils.random(100);
            int xOffset;
            // An indent never follows an indented row, because wasIndented blocks it and only the
            // plain branch clears it. Rows 0 to 2 and the top three rows never indent, so the
            // start and end rows always see xOffset 0.
            if (!wasIndented && randomChance < cliffChance && y > 2 && y < mapHeight - 3) {
                // the higher the cliff chance, the smaller the indent
                int offsetRange = (int) (20.0f - cliffChance * 0.02f * 20.0f);
                // The higher cliffChance, the smaller the step. cliffChance 5 gives offsetRange 18
                // and xOffset from -9 to 9; cliffChance 30 gives offsetRange 8 and xOffset from -4
                // to 4. A zero draw leaves the row plain.
                xOffset = MathUtils.random(offsetRange) - (int) (offsetRange * 0.5f);
                int newX = edgeX + xOffset;
                // Keeps the west edge column within 0 to 20.
                if (newX < 0) {
                    xOffset = -edgeX;
                } else if (newX > 20) {
                    xOffset = 20 - edgeX;
                }
            } else {
                xOffset = 0;
            }
            // Rows 0 and mapHeight - 1 take corner pieces to open and close the west edge.
            if (y == 0) {
                Log.i("RandomMapGenerator", "   start at " + edgeX + "," + y, true);
                // start of the edge
                tileId = library.getRandomChoiceInt(nwCliffsOut);
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, edgeX, y, false);
                setCellTile(mapLayerGround, 515, edgeX, y, false);
                tileId = library.getRandomChoiceInt(nwShortCliffsOut);
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, edgeX + 1, y, false);
                setCellTile(mapLayerGround, 515, edgeX + 1, y, false);
                for (int x = 0; x < edgeX; x++) {
                    setCellTile(mapLayerGround, 515, x, y, false);
                    clearCellTile(mapLayerSurface, x, y);
                }
            } else if (y == mapHeight - 1) {
                Log.i("RandomMapGenerator", "   end at " + edgeX + "," + y, true);
                // end of the edge
                tileId = library.getRandomChoiceInt(nwCliffsIn);
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, edgeX, y, false);
                tileId = library.getRandomChoiceInt(nwCorners);
                if (tileId != 0) setCellTile(mapLayerGround, tileId, edgeX, y, false);
                for (int x = 0; x < edgeX; x++) {
                    setCellTile(mapLayerGround, 515, x, y, false);
                    clearCellTile(mapLayerSurface, x, y);
                }
            } else if (xOffset != 0) {
                if (xOffset < 0) {
                    // edge steps west
                    wasIndented = true;
                    tileId = library.getRandomChoiceInt(swCorners);
                    if (tileId != 0) setCellTile(mapLayerGround, tileId, edgeX, y, false);
                    tileId = library.getRandomChoiceInt(neCliffsOut);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, edgeX, y, false);
                    int endX = edgeX + xOffset;
                    // Lays the cliff run between the old and new columns, excluding both ends,
                    // which get corner pieces.
                    for (int x = edgeX - 1; x > endX; x--) {
                        tileId = library.getRandomChoiceInt(southCliffs);
                        setCellTile(mapLayerSurface, tileId, x, y, false);
                        tileId = library.getRandomChoiceInt(southEdges);
                        setCellTile(mapLayerGround, tileId, x, y, false);
                        setCellTile(mapLayerSurface, 515, x, y - 1, false);
                    }
                    setCellTile(mapLayerGround, 515, endX, y, false);
                    tileId = library.getRandomChoiceInt(swCliffsIn);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, endX, y, false);
                    for (int x = 0; x < endX; x++) {
                        setCellTile(mapLayerGround, 515, x, y, false);
                        clearCellTile(mapLayerSurface, x, y);
                    }
                } else {
                    // edge steps east
                    wasIndented = true;
                    tileId = library.getRandomChoiceInt(nwAreas);
                    if (tileId != 0) setCellTile(mapLayerGround, tileId, edgeX, y, false);
                    tileId = library.getRandomChoiceInt(nwCliffsIn);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, edgeX, y, false);
                    int endX = edgeX + xOffset;
                    for (int x = edgeX + 1; x < endX; x++) {
                        tileId = library.getRandomChoiceInt(northCliffs);
                        setCellTile(mapLayerSurface, tileId, x, y, false);
                        tileId = library.getRandomChoiceInt(northEdges);
                        setCellTile(mapLayerGround, tileId, x, y, false);
                        setCellTile(mapLayerGround, 515, x, y + 1, false);
                    }
                    tileId = library.getRandomChoiceInt(nwCorners);
                    if (tileId != 0) setCellTile(mapLayerGround, tileId, endX, y, false);
                    tileId = library.getRandomChoiceInt(nwCliffsOut);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, endX, y, false);
                    // Fills west of the old column edgeX; the cells from edgeX to endX are covered
                    // by the corner and cliff run above.
                    for (int x = 0; x < edgeX; x++) {
                        setCellTile(mapLayerGround, 515, x, y, false);
                        clearCellTile(mapLayerSurface, x, y);
                    }
                }
            } else {
                // plain west cliff
                wasIndented = false;
                tileId = library.getRandomChoiceInt(westCliffs);
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, edgeX, y, false);
                tileId = library.getRandomChoiceInt(westEdges);
                if (tileId != 0) setCellTile(mapLayerGround, tileId, edgeX, y, false);
                setCellTile(mapLayerGround, 515, edgeX - 1, y, false);
                for (int x = 0; x < edgeX; x++) {
                    setCellTile(mapLayerGround, 515, x, y, false);
                    clearCellTile(mapLayerSurface, x, y);
                }
            }
            // The next row continues from the shifted column. Start, end and plain rows add 0.
            edgeX += xOffset;
        }

        Log.i("RandomMapGenerator", "   doing east edges", true);
        // eastX starts between mapWidth - 10 and mapWidth.
        int eastX = mapWidth - MathUtils.random(10);
        wasIndented = false;
        for (int y = 0; y < mapHeight; y++) {
            int randomChance = MathUtils.random(100);
            int xOffset;
            if (!wasIndented && randomChance < cliffChance && y > 2 && y < mapHeight - 3) {
                int offsetRange = (int) (20.0f - cliffChance * 0.02f * 20.0f);
                xOffset = MathUtils.random(offsetRange) - (int) (offsetRange * 0.5f);
                int newX = eastX + xOffset;
                // Keeps the east edge column within mapWidth - 20 to mapWidth - 1.
                if (newX < mapWidth - 20) {
                    xOffset = mapWidth - 20 - eastX;
                } else if (newX > mapWidth - 1) {
                    xOffset = mapWidth - 1 - eastX;
                }
            } else {
                xOffset = 0;
            }
            if (y == 0) {
                Log.i("RandomMapGenerator", "   start at " + eastX + "," + y, true);
                // start of the edge
                tileId = library.getRandomChoiceInt(nwShortCliffsOut);
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, eastX, y, false);
                setCellTile(mapLayerGround, 515, eastX, y, false);
                setCellTile(mapLayerGround, 515, eastX - 1, y + 1, false);
                for (int x = eastX + 1; x < mapWidth; x++) {
                    setCellTile(mapLayerGround, 515, x, y, false);
                    clearCellTile(mapLayerSurface, x, y);
                }
            } else if (y == mapHeight - 1) {
                Log.i("RandomMapGenerator", "   end at " + eastX + "," + y, true);
                // end of the edge
                tileId = library.getRandomChoiceInt(westCliffs);
                // The end row also rewrites the cell one row down at eastX, replacing what the
                // previous row left there.
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, eastX, y - 1, false);
                setCellTile(mapLayerGround, 515, eastX, y - 1, false);
                tileId = library.getRandomChoiceInt(neCliffsOut);
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, eastX, y, false);
                setCellTile(mapLayerGround, 515, eastX, y, false);
                tileId = library.getRandomChoiceInt(nwCliffsOut);
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, eastX - 1, y, false);
                setCellTile(mapLayerGround, 515, eastX - 1, y, false);
                for (int x = eastX + 1; x < mapWidth; x++) {
                    setCellTile(mapLayerGround, 515, x, y, false);
                    clearCellTile(mapLayerSurface, x, y);
                }
            } else if (xOffset != 0) {
                if (xOffset < 0) {
                    // going west
                    wasIndented = true;
                    tileId = library.getRandomChoiceInt(swShortCliffsOut);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, eastX, y, false);
                    setCellTile(mapLayerGround, 515, eastX, y, false);
                    int x = eastX - 1;
                    setCellTile(mapLayerGround, 515, x, y + 1, false);
                    setCellTile(mapLayerGround, 515, x, y, false);
                    int endX = eastX + xOffset;
                    for (; x > endX; x--) {
                        tileId = library.getRandomChoiceInt(southShortCliffs);
                        setCellTile(mapLayerSurface, tileId, x, y, false);
                        setCellTile(mapLayerGround, 515, x - 1, y + 1, false);
                    }
                    tileId = library.getRandomChoiceInt(swShortCliffsIn);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, endX, y, false);
                    tileId = library.getRandomChoiceInt(neCornersAlt);
                    setCellTile(mapLayerGround, tileId, endX - 1, y + 1, false);
                    // Fills east of the old eastX; the cells from eastX down to endX hold the
                    // corners and short cliff run.
                    for (int fillX = eastX + 1; fillX < mapWidth; fillX++) {
                        setCellTile(mapLayerGround, 515, fillX, y, false);
                        clearCellTile(mapLayerSurface, fillX, y);
                    }
                } else {
                    // heading east
                    wasIndented = true;
                    tileId = library.getRandomChoiceInt(nwShortCliffsIn);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, eastX, y, false);
                    tileId = library.getRandomChoiceInt(seCorners);
                    setCellTile(mapLayerGround, tileId, eastX - 1, y + 1, false);
                    setCellTile(mapLayerGround, 515, eastX, y, false);
                    int endX = eastX + xOffset;
                    for (int x = eastX + 1; x < endX; x++) {
                        tileId = library.getRandomChoiceInt(northShortCliffs);
                        setCellTile(mapLayerSurface, tileId, x, y, false);
                        setCellTile(mapLayerGround, 515, x - 1, y + 1, false);
                        setCellTile(mapLayerGround, 515, x, y, false);
                    }
                    setCellTile(mapLayerGround, 515, endX - 1, y + 1, false);
                    setCellTile(mapLayerGround, 515, endX, y, false);
                    // outside corner
                    tileId = library.getRandomChoiceInt(nwShortCliffsOut);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, endX, y, false);
                    // Fills east of endX, the new edge column, because the run covers eastX to
                    // endX.
                    for (int x = endX + 1; x < mapWidth; x++) {
                        setCellTile(mapLayerGround, 515, x, y, false);
                        clearCellTile(mapLayerSurface, x, y);
                    }
                }
            } else {
                // plain east cliff
                wasIndented = false;
                tileId = library.getRandomChoiceInt(westShortCliffs);
                if (tileId != 0) setCellTile(mapLayerSurface, tileId, eastX, y, false);
                setCellTile(mapLayerGround, 515, eastX, y, false);
                setCellTile(mapLayerGround, 515, eastX - 1, y + 1, false);
                for (int x = eastX + 1; x < mapWidth; x++) {
                    setCellTile(mapLayerGround, 515, x, y, false);
                    clearCellTile(mapLayerSurface, x, y);
                }
            }
            eastX += xOffset;
        }

        Log.i("RandomMapGenerator", "   doing south edges", true);
        startX = mapWidth;
        wasIndented = false;
        int edgeY = 0;
        int yRunaway = 0;
        // find a row whose western cliff lies far enough from the east side
        while (yRunaway < 100 && startX >= mapWidth - 20) {
            yRunaway++;
            edgeY = MathUtils.random(10);
            startX = 0;
            // Java binds && tighter than ||, so an empty surface cell is always skipped and the
            // mapWidth - 20 limit applies only to non-empty cells whose direction is neither "e"
            // nor "w". The scan stops at the first east- or west-facing cell, or at the limit on a
            // non-empty cell.
            while (isSurfaceEmpty(startX, edgeY) || !getCellTileDir(mapLayerSurface, startX, edgeY).equals("e")
                    && !getCellTileDir(mapLayerSurface, startX, edgeY).equals("w")
                    && startX < mapWidth - 20) {
                startX++;
            }
        }
        // yRunaway is counted before each try, so a start found on the hundredth try still reads
        // 100 here and the south edge is not drawn.
        if (yRunaway < 100 && startX < mapWidth) {
            Log.i("RandomMapGenerator", "southern startX=" + startX + " y=" + edgeY);
            for (int x = startX; x < mapWidth; x++) {
                int randomChance = MathUtils.random(100);
                int yOffset;
                if (!wasIndented && randomChance < cliffChance && x > startX + 3 && x < mapWidth - 3) {
                    int offsetRange = (int) (20.0f - cliffChance * 0.02f * 20.0f);
                    yOffset = MathUtils.random(offsetRange) - (int) (offsetRange * 0.5f);
                    int newY = edgeY + yOffset;
                    if (newY < 0) {
                        yOffset = -edgeY;
                    } else if (newY > 20) {
                        yOffset = 20 - edgeY;
                    }
                } else {
                    yOffset = 0;
                }
                if (x == startX) {
                    Log.i("RandomMapGenerator", "   start at " + x + "," + edgeY, true);
                    // start of the edge
                    tileId = library.getRandomChoiceInt(nwCliffsOut);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                    setCellTile(mapLayerGround, 515, x, edgeY, false);
                    tileId = library.getRandomChoiceInt(nwShortCliffsOut);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, x + 1, edgeY, false);
                    // Steps past the short corner at x + 1. With the loop's own increment, the
                    // next pass handles startX + 2, and x now names the corner column for the join
                    // and the fill below.
                    x++;
                    setCellTile(mapLayerGround, 515, x, edgeY, false);
                    int aboveY = edgeY + 1;
                    // join up with a west cliff just above
                    if (getCellTileSet(mapLayerSurface, x, aboveY).equals("cliff_tiles")
                            && getCellTileDir(mapLayerSurface, x, aboveY).equals("w")) {
                        tileId = library.getRandomChoiceInt(nwCliffsOut);
                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, aboveY, false);
                        tileId = library.getRandomChoiceInt(groundTiles);
                        if (tileId != 0) setCellTile(mapLayerGround, tileId, x, aboveY, false);
                    }
                    // everything below & left
                    for (int fillX = 0; fillX <= x; fillX++) {
                        for (int fillY = 0; fillY < edgeY; fillY++) {
                            setCellTile(mapLayerGround, 515, fillX, fillY, false);
                            clearCellTile(mapLayerSurface, fillX, fillY);
                        }
                    }
                    // Gives the five columns east of the start a ground tile on the row under the
                    // edge, but only where the ground is still empty.
                    for (int fillX = x + 1; fillX <= x + 5; fillX++) {
                        int belowY = edgeY - 1;
                        if (isGroundEmpty(fillX, belowY)) {
                            tileId = library.getRandomChoiceInt(groundTiles);
                            setCellTile(mapLayerGround, tileId, fillX, belowY, false);
                            clearCellTile(mapLayerSurface, fillX, belowY);
                        }
                    }
                } else {
                    int farX = x + 2;
                    // The south edge ends only within the last 20 columns. It ends when a cliff
                    // lies two columns ahead or the ground here is "blank", and then caps the run
                    // with a short corner at farX.
                    if ((getCellTileSet(mapLayerSurface, farX, edgeY).startsWith("cliff_tiles")
                            || getCellTileSet(mapLayerGround, x, edgeY).equals("blank"))
                            && x >= mapWidth - 20) {
                        // end cliffs
                        Log.i("RandomMapGenerator", "   end at " + x + "," + edgeY, true);
                        tileId = library.getRandomChoiceInt(northShortCliffs);
                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                        setCellTile(mapLayerGround, 515, x, edgeY, false);
                        // The same north short cliff id is reused for x + 1.
                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x + 1, edgeY, false);
                        int fillX = x + 1;
                        setCellTile(mapLayerGround, 515, fillX, edgeY, false);
                        tileId = library.getRandomChoiceInt(nwShortCliffsOut);
                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, farX, edgeY, false);
                        setCellTile(mapLayerGround, 515, farX, edgeY, false);
                        setCellTile(mapLayerGround, 515, x, edgeY + 1, false);
                        for (int fillY = 0; fillY < edgeY; fillY++) {
                            setCellTile(mapLayerGround, 515, x, fillY, false);
                            clearCellTile(mapLayerSurface, x, fillY);
                        }
                        for (; fillX < mapWidth; fillX++) {
                            for (int fillY = 0; fillY < edgeY; fillY++) {
                                setCellTile(mapLayerGround, 515, fillX, fillY, false);
                                clearCellTile(mapLayerSurface, fillX, fillY);
                            }
                        }
                        // Ends the column loop after the cap, so the edgeY update below has no
                        // further effect.
                        x = mapWidth;
                    } else if (yOffset != 0) {
                        if (yOffset < 0) {
                            // edge steps south
                            wasIndented = true;
                            tileId = library.getRandomChoiceInt(neShortCliffsIn);
                            if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                            tileId = library.getRandomChoiceInt(swCornersAlt);
                            int leftX = x - 1;
                            setCellTile(mapLayerGround, tileId, leftX, edgeY + 1, false);
                            int y = edgeY - 1;
                            if (getCellTileSet(mapLayerSurface, x + 1, y).equals("cliff_tiles")) {
                                setCellTile(mapLayerGround, 515, x, edgeY, false);
                            }
                            int endY = edgeY + yOffset;
                            for (; y > endY; y--) {
                                tileId = library.getRandomChoiceInt(eastShortCliffs);
                                setCellTile(mapLayerSurface, tileId, x, y, false);
                                setCellTile(mapLayerGround, 515, leftX, y, false);
                            }
                            tileId = library.getRandomChoiceInt(neShortCliffsOut);
                            if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, endY, false);
                            setCellTile(mapLayerGround, 515, x, endY, false);
                            setCellTile(mapLayerGround, 515, x, endY + 1, false);
                            tileId = library.getRandomChoiceInt(swAreas);
                            setCellTile(mapLayerGround, tileId, leftX, endY + 1, false);
                            for (int fillY = 0; fillY < endY; fillY++) {
                                setCellTile(mapLayerGround, 515, x, fillY, false);
                                clearCellTile(mapLayerSurface, x, fillY);
                            }
                        } else {
                            // edge steps north
                            wasIndented = true;
                            tileId = library.getRandomChoiceInt(nwShortCliffsOut);
                            if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                            setCellTile(mapLayerGround, 515, x, edgeY, false);
                            int leftX = x - 1;
                            int aboveY = edgeY + 1;
                            setCellTile(mapLayerGround, 515, leftX, aboveY, false);
                            setCellTile(mapLayerGround, 515, leftX, edgeY + 2, false);
                            // A wall tile is laid only where this column, the two cells above it
                            // and the cell up-left are free of surface tiles. The wall is cut
                            // short before it reaches another cliff.
                            for (int y = aboveY; y < edgeY + yOffset; y++) {
                                if (isSurfaceEmpty(x, y) && isSurfaceEmpty(x, y + 1) && isSurfaceEmpty(x, y + 2)
                                        && isSurfaceEmpty(leftX, y + 1)) {
                                    tileId = library.getRandomChoiceInt(westShortCliffs);
                                    setCellTile(mapLayerSurface, tileId, x, y, false);
                                    setCellTile(mapLayerGround, 515, x, y, false);
                                    setCellTile(mapLayerGround, 515, leftX, y, false);
                                } else {
                                    // something is in the way: cut the wall short here
                                    yOffset = y - aboveY - 1;
                                    if (yOffset <= 0) {
                                        tileId = library.getRandomChoiceInt(northShortCliffs);
                                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                                        yOffset = 0;
                                    } else {
                                        tileId = library.getRandomChoiceInt(nwShortCliffsOut);
                                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY + yOffset, false);
                                    }
                                }
                            }
                            // endY is the row where the wall turns. When yOffset is 0, the flat
                            // cap is already at edgeY.
                            int endY = edgeY + yOffset;
                            if (yOffset != 0) {
                                setCellTile(mapLayerGround, 515, x, endY, false);
                                tileId = library.getRandomChoiceInt(nwShortCliffsIn);
                                if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, endY, false);
                                tileId = library.getRandomChoiceInt(seCorners);
                                setCellTile(mapLayerGround, tileId, leftX, endY + 1, false);
                                setCellTile(mapLayerGround, 515, leftX, endY, false);
                            }
                            // Fills below the old edgeY, not endY, because the wall rises above
                            // it.
                            for (int fillY = 0; fillY < edgeY; fillY++) {
                                setCellTile(mapLayerGround, 515, x, fillY, false);
                                clearCellTile(mapLayerSurface, x, fillY);
                            }
                        }
                    } else {
                        // plain south cliff
                        wasIndented = false;
                        tileId = library.getRandomChoiceInt(northShortCliffs);
                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                        setCellTile(mapLayerGround, 515, x, edgeY, false);
                        setCellTile(mapLayerGround, 515, x, edgeY - 1, false);
                        int aboveY = edgeY + 1;
                        // Keeps any cliff in the row above and clears only non-cliff cells, so
                        // cliffs from the west and east passes survive where the edges meet.
                        if (!getCellTileType(mapLayerSurface, x, aboveY).contains("cliff")) {
                            setCellTile(mapLayerGround, 515, x, aboveY, false);
                            clearCellTile(mapLayerSurface, x, aboveY);
                        }
                        int leftX = x - 1;
                        if (!getCellTileType(mapLayerSurface, leftX, aboveY).contains("cliff")) {
                            setCellTile(mapLayerGround, 515, leftX, aboveY, false);
                            clearCellTile(mapLayerSurface, leftX, aboveY);
                        }
                        // A plain 515 cell two rows up on the left gets a random ground tile
                        // instead.
                        if (getCellTileId(mapLayerGround, leftX, edgeY + 2) == 515) {
                            tileId = library.getRandomChoiceInt(groundTiles);
                            setCellTile(mapLayerGround, tileId, leftX, edgeY + 2, false);
                        }
                        for (int fillY = 0; fillY < edgeY; fillY++) {
                            setCellTile(mapLayerGround, 515, x, fillY, false);
                            clearCellTile(mapLayerSurface, x, fillY);
                        }
                    }
                }
                edgeY += yOffset;
            }
        }

        Log.i("RandomMapGenerator", "   doing north edge", true);
        startX = mapWidth;
        wasIndented = false;
        yRunaway = 0;
        while (yRunaway < 100 && startX >= mapWidth - 20) {
            // North search rows lie between mapHeight - 11 and mapHeight - 3.
            edgeY = mapHeight - 3 - MathUtils.random(8);
            startX = 0;
            yRunaway++;
            while (isSurfaceEmpty(startX, edgeY) || !getCellTileDir(mapLayerSurface, startX, edgeY).equals("e")
                    && !getCellTileDir(mapLayerSurface, startX, edgeY).equals("w")
                    && startX < mapWidth - 20) {
                startX++;
            }
        }
        if (yRunaway < 100 && startX < mapWidth) {
            Log.i("RandomMapGenerator", "northern startX=" + startX + " y=" + edgeY);
            // Traces the tiles placed; it is logged only when the north edge meets the east edge.
            String debugMap = "";
            for (int x = startX; x < mapWidth; x++) {
                int randomChance = MathUtils.random(100);
                int yOffset;
                // North indents stop one column earlier than south ones, below mapWidth - 4.
                if (!wasIndented && randomChance < cliffChance && x > startX + 3 && x < mapWidth - 4) {
                    int offsetRange = (int) (20.0f - cliffChance * 0.02f * 20.0f);
                    yOffset = MathUtils.random(offsetRange) - (int) (offsetRange * 0.5f);
                    int newY = edgeY + yOffset;
                    // Keeps the north edge row within mapHeight - 20 to mapHeight - 2.
                    if (newY < mapHeight - 20) {
                        yOffset = mapHeight - 20 - edgeY;
                    } else if (newY > mapHeight - 2) {
                        yOffset = mapHeight - 2 - edgeY;
                    }
                } else {
                    yOffset = 0;
                }
                // Unlike the south start, x is not advanced here, so the next pass handles startX
                // + 1.
                if (x == startX) {
                    Log.i("RandomMapGenerator", "   start at " + x + "," + edgeY, true);
                    // start of the edge
                    tileId = library.getRandomChoiceInt(nwCliffsIn);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                    debugMap = debugMap + "X";
                    // everything above & left
                    for (int fillX = 0; fillX <= x; fillX++) {
                        for (int fillY = edgeY + 1; fillY < mapHeight; fillY++) {
                            setCellTile(mapLayerGround, 515, fillX, fillY, false);
                            clearCellTile(mapLayerSurface, fillX, fillY);
                        }
                    }
                } else if ((getCellTileSet(mapLayerSurface, x, edgeY).startsWith("cliff_tiles")
                        || getCellTileSet(mapLayerSurface, x + 1, edgeY).startsWith("cliff_tiles")
                        || getCellTileSet(mapLayerSurface, x + 1, edgeY - 1).startsWith("cliff_tiles")
                        || getCellTileSet(mapLayerGround, x, edgeY).equals("blank"))
                        && x >= mapWidth - 19) {
                    Log.i("RandomMapGenerator", "   end at " + x + "," + edgeY, true);
                    // the north edge meets the east edge
                    tileId = library.getRandomChoiceInt(northCliffs);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                    Log.i("RandomMapGenerator", "north edge hit east edge at " + x + "," + edgeY + ": " + tileId);
                    Log.i("RandomMapGenerator", debugMap);
                    // everything above & right, except cliffs on the edge row
                    for (int fillX = x; fillX < mapWidth; fillX++) {
                        for (int fillY = edgeY; fillY < mapHeight; fillY++) {
                            if ((fillY != edgeY || !getCellTileSet(mapLayerSurface, fillX, fillY).startsWith("cliff_tiles"))
                                    && (fillX != x || fillY != edgeY)) {
                                setCellTile(mapLayerGround, 515, fillX, fillY, false);
                                clearCellTile(mapLayerSurface, fillX, fillY);
                            }
                        }
                    }
                    tileId = library.getRandomChoiceInt(northEdgeTiles);
                    setCellTile(mapLayerGround, tileId, x, edgeY, false);
                    tileId = library.getRandomChoiceInt(northCliffs);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                    tileId = library.getRandomChoiceInt(nwCliffsOut);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, x + 1, edgeY, false);
                    // x now names the corner column, so the short corner and rocky ground go at it
                    // and one row below. Setting x to mapWidth afterwards ends the column loop.
                    x++;
                    Log.i("RandomMapGenerator", "nwCliffsOut " + x + "," + edgeY + ": " + tileId);
                    tileId = library.getRandomChoiceInt(nwShortCliffsOut);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY - 1, false);
                    tileId = library.getRandomChoiceInt(rockyGround);
                    if (tileId != 0) {
                        setCellTile(mapLayerGround, tileId, x, edgeY, false);
                        setCellTile(mapLayerGround, tileId, x, edgeY - 1, false);
                    }
                    x = mapWidth;
                } else if (yOffset != 0) {
                    if (yOffset > 0) {
                        // edge steps north
                        wasIndented = true;
                        tileId = library.getRandomChoiceInt(nwCliffsOut);
                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                        debugMap = debugMap + "X";
                        int endY = edgeY + yOffset;
                        // west-facing cliff wall
                        for (int y = edgeY + 1; y < endY; y++) {
                            // An existing cliff in the wall's path stops the edge: the else branch
                            // caps it and pushes y and x past their bounds, ending both loops.
                            if (!getCellTileSet(mapLayerSurface, x, y).startsWith("cliff_tiles")) {
                                tileId = library.getRandomChoiceInt(westCliffs);
                                setCellTile(mapLayerSurface, tileId, x, y, false);
                                debugMap = debugMap + "W-" + tileId + "/";
                                tileId = library.getRandomChoiceInt(westEdges);
                                setCellTile(mapLayerGround, tileId, x, y, false);
                                setCellTile(mapLayerGround, 515, x - 1, y, false);
                            } else {
                                // ran into another cliff: close it off and stop the edge
                                tileId = library.getRandomChoiceInt(swCliffsOut);
                                debugMap = debugMap + "X";
                                if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, y, false);
                                tileId = library.getRandomChoiceInt(neCorners);
                                setCellTile(mapLayerGround, tileId, x, y, false);
                                y = mapHeight;
                                x = mapWidth;
                            }
                        }
                        tileId = library.getRandomChoiceInt(nwCliffsIn);
                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, endY, false);
                        debugMap = debugMap + "X";
                        // Fills this column above the wall's top corner at endY.
                        for (int y = endY + 1; y < mapHeight; y++) {
                            setCellTile(mapLayerGround, 515, x, y, false);
                            clearCellTile(mapLayerSurface, x, y);
                        }
                    } else {
                        // edge steps south
                        wasIndented = true;
                        tileId = library.getRandomChoiceInt(neCliffsIn);
                        if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                        debugMap = debugMap + "X";
                        setCellTile(mapLayerGround, 515, x, edgeY, false);
                        tileId = library.getRandomChoiceInt(neCorners);
                        int aboveY = edgeY + 1;
                        setCellTile(mapLayerGround, tileId, x, aboveY, false);
                        int belowY = edgeY - 1;
                        // exposed east-facing cliff wall
                        for (int y = belowY; y > edgeY + yOffset; y--) {
                            // Wall tiles go down only through cells whose column below and up-left
                            // neighbour are free of surface tiles.
                            if (isSurfaceEmpty(x, y) && isSurfaceEmpty(x, y - 1) && isSurfaceEmpty(x, y - 2)
                                    && isSurfaceEmpty(x - 1, y - 1)) {
                                tileId = library.getRandomChoiceInt(eastCliffs);
                                setCellTile(mapLayerSurface, tileId, x, y, false);
                                debugMap = debugMap + "E-" + tileId + "/";
                                setCellTile(mapLayerGround, 515, x, y, false);
                            } else {
                                // Setting yOffset to y - belowY ends the loop, because its bound
                                // becomes y + 1. With edgeY 40 and a block at y 37, yOffset
                                // becomes -2 and endY 38, so the corner replaces the last wall
                                // tile, one row above the block. A block on the first row, y 39,
                                // gives yOffset 0 and no corner.
                                yOffset = y - belowY;
                            }
                        }
                        int endY = edgeY + yOffset;
                        if (yOffset != 0) {
                            tileId = library.getRandomChoiceInt(swCliffsOut);
                            if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, endY, false);
                            debugMap = debugMap + "X";
                            tileId = library.getRandomChoiceInt(neCorners);
                            setCellTile(mapLayerGround, tileId, x, endY, false);
                        }
                        // everything above
                        for (int y = aboveY; y < mapHeight; y++) {
                            setCellTile(mapLayerGround, 515, x, y, false);
                            clearCellTile(mapLayerSurface, x, y);
                        }
                    }
                } else {
                    // plain north cliff
                    wasIndented = false;
                    tileId = library.getRandomChoiceInt(northCliffs);
                    if (tileId != 0) setCellTile(mapLayerSurface, tileId, x, edgeY, false);
                    debugMap = debugMap + "N-" + tileId + "/";
                    tileId = library.getRandomChoiceInt(northEdges);
                    setCellTile(mapLayerGround, tileId, x, edgeY, false);
                    int aboveY = edgeY + 1;
                    setCellTile(mapLayerGround, 515, x, aboveY, false);
                    for (int y = aboveY; y < mapHeight; y++) {
                        setCellTile(mapLayerGround, 515, x, y, false);
                        clearCellTile(mapLayerSurface, x, y);
                    }
                }
                edgeY += yOffset;
            }
        }
    }
}
