package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Draws water coasts along the map's edges. Every cell it writes on the ground layer also has its
 * surface-layer cell cleared, so nothing on the surface layer is left over new water or beach.
 */
public class RandomMapGenerator
{
    private World world;
    private Library library;
    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;
    public int mapHeight;
    public int mapWidth;

    /**
     * Returns 0 without touching the map when the perimeter or the water perimeter is off.
     * Otherwise it returns the land fraction from getLandPercentage. Each pass re-rolls all coast
     * positions and widths and lays a new set of bands over the ones before.
     */
    public float doWaterEdges()
    {
        if (world.perimeterEnabled == false) return 0;
        if (world.waterPerimeter == false) return 0;
        float perimeterMultiplier = 0.02f;
        // One pass per 50x50 block along the geometric mean of the sides. A 200x200 map gives
        // sqrt(4 * 4) = 4 passes and a 100x300 map gives sqrt(12) = 3. Any map under 2500 cells,
        // such as 49x49, gives 0 passes, so only the land fraction is computed.
        int numPerimeterPasses = (int)Math.sqrt((int)(mapHeight * perimeterMultiplier * (mapWidth * perimeterMultiplier)));
        String method = "doWaterEdges()";
        Log.i("RandomMapGenerator", method, true);
        int eastEdgeX = mapWidth-1;
        int southEdgeY = mapHeight-1;
        int hotdogSize = 7;       // width of the deep water band
        int hamburgerSize = 4;    // starting width of the shallow water band
        int hotdogBunSize = 3;    // starting width of the beach band
        // Only the first pass lays tile 515 on the outer side of each coast. Later passes redraw
        // the water and beach bands over the existing map without refilling the outside.
        Boolean perimeterInitialized = false;
        int northStartX = 0;
        int eastStartY = 0;
        // offshoreTrend is -1, 0 or +1 and is shared by every coast and every pass. The last
        // erosion roll on one coast sets the drift of the next coast until a new roll replaces it.
        int offshoreTrend = 0;
        for(int counterPerimeterPasses = 0;counterPerimeterPasses < numPerimeterPasses;counterPerimeterPasses++)
        {
            // re-initialize the arrays at the start of each pass
            int[] westEdgeX = new int[mapHeight+1];
            // The extra element lets rows and columns up to mapHeight or mapWidth be indexed by
            // the fill and gap-check code. Only the indices below that are pre-tagged "X".
            int[] northEdgeY = new int[mapWidth+1];
            String[] onWestEdge = new String[mapHeight+1];
            String[] onNorthEdge = new String[mapWidth+1];
            for(int nx = 0; nx < mapHeight; nx++)
            {
                onWestEdge[nx] = "X";
            }
            for(int nx = 0; nx < mapWidth; nx++)
            {
                onNorthEdge[nx] = "X";
            }

            // tall maps start with the west and east coasts, wide maps with the south and north coasts
            Boolean eastOrNorth = true;
            int orientationRoll = MathUtils.random(100);
            int scoreNorthLeased;
            int scoreSouthLeased;
            int scoreWestLeased;
            int scoreEastLeased;
            // Maps taller than wide always take this branch and wider maps never do. Square maps
            // take it when the roll is 50 or more; MathUtils.random(100) returns 0 to 100
            // inclusive, so that is 51 of 101 outcomes.
            if (mapWidth <= mapHeight && (mapWidth != mapHeight || orientationRoll >= 50))
            {
                if (MathUtils.random(100) < 50)
                {
                    // The lease is rolled in a symmetric range and then floored at 0, so about
                    // half the time it is zero. For mapHeight 200 this is random(60) - 30, giving
                    // -30..30, and 0..30 after the floor.
                    scoreSouthLeased = MathUtils.random((int)(mapHeight * 0.3f)) - (int)(mapHeight * 0.15f);
                    scoreNorthLeased = 0;
                }
                else
                {
                    scoreNorthLeased = MathUtils.random((int)(mapHeight * 0.3f)) - (int)(mapHeight * 0.15f);
                    scoreSouthLeased = 0;
                }
                if (scoreSouthLeased < 0) scoreSouthLeased = 0;
                if (scoreNorthLeased < 0) scoreNorthLeased = 0;

                int trendRoll = MathUtils.random(100);
                if (trendRoll < 33)
                {
                    // The cross-axis leases are not floored, so they can be negative. For mapWidth
                    // 200 the range is random(40) - 20, from -20 to 20, and a negative value puts
                    // the lower coast clamp below 5.
                    scoreWestLeased = MathUtils.random((int)(mapWidth * 0.2f)) - (int)(mapWidth * 0.1f);
                    scoreEastLeased = 0;
                }
                else if (trendRoll < 66)
                {
                    scoreEastLeased = MathUtils.random((int)(mapWidth * 0.2f)) - (int)(mapWidth * 0.1f);
                    scoreWestLeased = 0;
                }
                else
                {
                    scoreWestLeased = 0;
                    scoreEastLeased = 0;
                }
            }
            else
            {
                eastOrNorth = false;
                if (MathUtils.random(100) < 50)
                {
                    scoreWestLeased = MathUtils.random((int)(mapWidth * 0.3f)) - (int)(mapWidth * 0.15f);
                    scoreEastLeased = 0;
                }
                else
                {
                    scoreEastLeased = MathUtils.random((int)(mapWidth * 0.3f)) - (int)(mapWidth * 0.15f);
                    scoreWestLeased = 0;
                }
                if (scoreWestLeased < 0) scoreWestLeased = 0;
                if (scoreEastLeased < 0) scoreEastLeased = 0;

                int trendRoll = MathUtils.random(100);
                if (trendRoll < 33)
                {
                    scoreSouthLeased = MathUtils.random((int)(mapHeight * 0.2f)) - (int)(mapHeight * 0.1f);
                    scoreNorthLeased = 0;
                }
                else if (trendRoll < 66)
                {
                    scoreNorthLeased = MathUtils.random((int)(mapHeight * 0.2f)) - (int)(mapHeight * 0.1f);
                    scoreSouthLeased = 0;
                }
                else
                {
                    scoreSouthLeased = 0;
                    scoreNorthLeased = 0;
                }
            }
            // erosion is 5 to 30 percent per row or column.
            int erosion = MathUtils.random(25) + 5;// percent chance per row to change the coast's drift direction
            Log.i("RandomMapGenerator", "world.groundColor=" + world.groundColor);
            String beachTiles = library.getMapTileIdChoices("ground_tiles",world.brownGroundColor,"ground","","","",false);
            Log.i("RandomMapGenerator","beachTiles=" + beachTiles);
            String deepWaterTiles = library.getMapTileIdChoices("water_tiles",world.groundColor,"water_deep","","","",false);
            Log.i("RandomMapGenerator","deepWaterTiles=" + deepWaterTiles);
            String shallowWaterTiles = library.getMapTileIdChoices("water_tiles",world.brownGroundColor,"water","","","",false);
            Log.i("RandomMapGenerator","shallowWaterTiles=" + shallowWaterTiles);

            // starting positions of the coast lines
            int westCoastX;
            int southCoastY;
            int northCoastY;
            int eastCoastX;
            if (eastOrNorth)
            {
                // The west and east coasts start about 50 tiles apart around a random offset. With
                // mapWidth 200 and an offset of 40, westCoastX is 45..55 plus the west lease and
                // eastCoastX is 75..85 minus the east lease. mapWidth must be at least 50 so that
                // the range passed to MathUtils.random is not negative.
                int coastOffset = MathUtils.random(mapWidth - 50);
                westCoastX = MathUtils.random(10) + coastOffset + 5 + scoreWestLeased;
                if (westCoastX < 5) westCoastX = 5;
                southCoastY = MathUtils.random(5) + 8;
                northCoastY = mapHeight - MathUtils.random(5) - 8;
                coastOffset += 50;
                eastCoastX = coastOffset - MathUtils.random(10) - 5 - scoreEastLeased;
                if (eastCoastX > mapWidth - 5) eastCoastX = mapWidth - 5;
                // On this branch eastStartY is the row where the east coast begins and southEdgeY
                // the row where it stops. Both are re-rolled every pass.
                eastStartY = MathUtils.random(5) + 8;
                southEdgeY = mapHeight - MathUtils.random(5) - 8;
            }
            else
            {
                westCoastX = MathUtils.random(5) + 8;
                northStartX = mapWidth - MathUtils.random(5) - 8;
                // mapHeight must be at least 50 here, for the same reason as the width on the
                // other branch.
                int coastOffset = MathUtils.random(mapHeight - 50);
                southCoastY = coastOffset + MathUtils.random(10) + 5 + scoreNorthLeased;
                if (southCoastY < 5) southCoastY = 5;
                coastOffset += 50;
                northCoastY = coastOffset - MathUtils.random(10) - 5 - scoreSouthLeased;
                if (northCoastY > mapHeight - 5) northCoastY = mapHeight - 5;
                eastCoastX = MathUtils.random(5) + 8;
                eastEdgeX = mapWidth - MathUtils.random(5) - 8;
            }
            // Rough middle between the coasts, used to cap how far pockets and land bulges reach.
            // With westCoastX 50, northStartX 0, eastCoastX 80 and eastEdgeX 199 it is (int)(329 *
            // 0.25) = 82. northStartX and eastEdgeX carry over from the previous pass.
            int betweenCoastTrend = (int)((westCoastX + northStartX + eastCoastX + eastEdgeX) * 0.25f);

            // Tall maps draw the west and east coasts in sub-pass 0 and the south and north coasts
            // in sub-pass 1; wide maps do the reverse. The west coast writes its tiles without
            // checking what is there. The other three coasts only replace cells of type ground, or
            // for deep water also cells from the water tile set.
            for(int pass = 0; pass < 2; pass++)
            {
                if ((pass == 0 && eastOrNorth == true) || (pass == 1 && eastOrNorth == false))
                {
                    Log.i("RandomMapGenerator", "   doing west edges", true);
                    // Landward edge of the full starting band: deep 7 plus shallow 4 plus beach 3
                    // gives westCoastX + 14.
                    int pocketEdgeX = westCoastX + hotdogSize + hamburgerSize + hotdogBunSize;
                    for(int nx = 0; nx < westCoastX; nx++)
                    {
                        for(int ny = 0; ny < southCoastY; ny++)
                        {
                            if (perimeterInitialized == false)
                            {
                                setCellTile(mapLayerGround,515,nx,ny,false);
                                clearCellTile(mapLayerSurface,nx,ny);
                            }
                            westEdgeX[ny] = westCoastX;
                            onWestEdge[ny] = "X";
                        }
                    }
                    String pocketType = "X";
                    int westX = westCoastX;
                    int westY = southCoastY;
                    int lastShallowWidth = hamburgerSize;
                    int beachWidth = hotdogBunSize;
                    int remainingWaterLength = 0;
                    // Walks the west coast row by row from southCoastY up to northCoastY. westX is
                    // where the deep water begins in each row.
                    while (westY < northCoastY)
                    {
                        // offshoreTrend takes the sign of a jog drawn from a range that shrinks
                        // with erosion. jogAmount is 20 - 0.4 * erosion: 18 at erosion 5 and 8 at
                        // erosion 30.
                        if (MathUtils.random(100) < erosion && westY > 2 && westY < mapHeight - 3)
                        {
                            int jogAmount = (int) (20.0f - erosion * 0.02f * 20.0f);
                            int currentJog = MathUtils.random(jogAmount) - (int) (jogAmount * 0.5f);
                            offshoreTrend = (int) Math.signum(currentJog);
                            int jogX = currentJog + westX;
                        }
                        // The type stored for a row is the one from before this row's update, so a
                        // pocket that starts here shows from the next row on. The east coast reads
                        // these tags to put its pockets on the same rows.
                        onWestEdge[westY] = pocketType;
                        // A pocket lasts 10 to 20 rows. A water pocket is retagged W1 once fewer
                        // than 4 rows remain, so its last rows close it again. A new pocket starts
                        // only on a roll below 5, which is 5 of 101 outcomes.
                        if (remainingWaterLength > 0)
                        {
                            // within water or land pockets
                            if (pocketType.equals("W"))
                            {
                                // water pocket about to end
                                if (remainingWaterLength < 4) pocketType = "W1";
                            }
                            else if (pocketType.equals("L"))
                            {
                                // land pockets keep their type until they end
                            }
                            remainingWaterLength--;
                            if (remainingWaterLength == 0) pocketType = "X";
                        }
                        else if (MathUtils.random(100) < 5)
                        {
                            // start a new water pocket or land pocket
                            if (MathUtils.random(100) < 50)
                                pocketType = "W";
                            else
                                pocketType = "L";
                            remainingWaterLength = MathUtils.random(10) + 10;
                        }
                        // Beach and shallow widths each wander by -1, 0 or +1 per row.
                        beachWidth = beachWidth + MathUtils.random(2) - 1;
                        int shallowWidth = lastShallowWidth + MathUtils.random(2) - 1;
                        if (shallowWidth < 3) shallowWidth = 3;
                        else if (shallowWidth > 10) shallowWidth = 10;
                        // keep the total coast width when the shallow band changes
                        if (shallowWidth != lastShallowWidth) beachWidth += lastShallowWidth - shallowWidth;
                        // If the shallow band goes from 4 to 5, the beach loses one tile to keep
                        // the total. This clamp to 2..8 can still change the total afterwards.
                        if (beachWidth < 2) beachWidth = 2;
                        else if (beachWidth > 8) beachWidth = 8;
                        if (!onWestEdge[westY].equals("X"))
                        {
                            if (onWestEdge[westY].equals("W"))
                            {
                                // grow the water pocket, limited towards the middle of the map
                                int grownEdgeX = pocketEdgeX + (MathUtils.random(3) + 2);
                                // A water pocket grows 2 to 5 tiles per row until it reaches
                                // betweenCoastTrend + 10.
                                int pocketLimitX = betweenCoastTrend + 10;
                                pocketEdgeX = grownEdgeX > pocketLimitX ? pocketLimitX : grownEdgeX;
                            }
                            else if (onWestEdge[westY].equals("W1"))
                            {
                                // shrink the water pocket, but not behind the shallow water
                                pocketEdgeX -= MathUtils.random(3) + 2;
                                // A closing pocket never ends inside the deep, shallow and beach
                                // bands of its row.
                                if (pocketEdgeX - hotdogSize - shallowWidth - beachWidth < westX)
                                    pocketEdgeX = westX + hotdogSize + shallowWidth + beachWidth;
                            }
                            else if (onWestEdge[westY].equals("L") && westX + hotdogSize + shallowWidth + beachWidth > betweenCoastTrend - mapWidth * 0.2f)
                            {
                                // land pocket: move the coast west
                                westX -= MathUtils.random(3) + 2;
                            }
                        }
                        // Only the first pass fills west of the coast; later passes keep whatever
                        // is already there.
                        if (perimeterInitialized == false)
                        {
                            for(int nx = 0; nx < westX; nx++)
                            {
                                setCellTile(mapLayerGround,515,nx,westY,false);
                                clearCellTile(mapLayerSurface,nx,westY);
                            }
                        }
                        for(int nx = westX; nx < westX + hotdogSize; nx++)
                        {
                            // deep water
                            int tile = library.getRandomChoiceInt(deepWaterTiles);
                            setCellTile(mapLayerGround,tile,nx,westY,false);
                            clearCellTile(mapLayerSurface,nx,westY);
                        }
                        int deepEndX = westX + hotdogSize;
                        for(int nx = deepEndX; nx < deepEndX + shallowWidth; nx++)
                        {
                            // shallow water
                            int tile = library.getRandomChoiceInt(shallowWaterTiles);
                            setCellTile(mapLayerGround,tile,nx,westY,false);
                            clearCellTile(mapLayerSurface,nx,westY);
                        }
                        int shallowEndX = deepEndX + shallowWidth;
                        // Inside a water pocket the shallow water reaches pocketEdgeX, and the
                        // beach follows it.
                        if (onWestEdge[westY].startsWith("W"))
                        {
                            // water pocket
                            for(int nx = shallowEndX; nx < pocketEdgeX; nx++)
                            {
                                int tile = library.getRandomChoiceInt(shallowWaterTiles);
                                setCellTile(mapLayerGround,tile,nx,westY,false);
                                clearCellTile(mapLayerSurface,nx,westY);
                            }
                            for(int nx = pocketEdgeX; nx < shallowEndX + beachWidth; nx++)
                            {
                                int tile = library.getRandomChoiceInt(beachTiles);
                                setCellTile(mapLayerGround,tile,nx,westY,false);
                                clearCellTile(mapLayerSurface,nx,westY);
                            }
                        }
                        else
                        {
                            // Outside a pocket the pocket edge snaps back to the landward side of
                            // the beach, so the next pocket grows from there.
                            pocketEdgeX = shallowEndX + beachWidth;
                            for(int nx = shallowEndX; nx < pocketEdgeX; nx++)
                            {
                                // beach
                                int tile = library.getRandomChoiceInt(beachTiles);
                                setCellTile(mapLayerGround,tile,nx,westY,false);
                                clearCellTile(mapLayerSurface,nx,westY);
                            }
                        }
                        // The east coast reads this to measure its distance to this coast in the
                        // same row.
                        westEdgeX[westY] = westX;
                        // The coast drifts with offshoreTrend on 50 of 101 rolls, against it on
                        // 25, and stays put on the rest.
                        int trendRoll = MathUtils.random(100);
                        if (trendRoll < 50)
                        {
                            westX = westX + offshoreTrend;
                        }
                        else if (trendRoll < 75)
                        {
                            westX = westX - offshoreTrend;
                        }

                        // Keeps the coast at least 5 tiles plus the lease away from either side of
                        // the map.
                        if (westX < scoreWestLeased + 5)
                        {
                            westX = scoreWestLeased + 5;
                        }
                        else if (westX > mapWidth - (scoreEastLeased + 5))
                        {
                            westX = mapWidth - (scoreEastLeased + 5);
                        }
                        westY++;
                        lastShallowWidth = shallowWidth;
                    }
                    // On tall maps the north coast later starts at the column where the west coast
                    // ended.
                    if (eastOrNorth) northStartX = westX;
                    for(int fillY = northCoastY; fillY <= mapHeight; fillY++)
                    {
                        for(; westX < northStartX; westX++)
                        {
                            if (perimeterInitialized == false)
                            {
                                setCellTile(mapLayerGround,515,westX,fillY,false);
                                clearCellTile(mapLayerSurface,westX,fillY);
                            }
                            westEdgeX[fillY] = westX;
                            onWestEdge[fillY] = "X";
                        }
                    }
                    Log.i("RandomMapGenerator", "   doing east edges", true);
                    if (perimeterInitialized == false)
                    {
                        for(int ex = eastCoastX + 1; ex < mapWidth; ex++)
                        {
                            for(int ey = 0; ey < eastStartY; ey++)
                            {
                                setCellTile(mapLayerGround,515,ex,ey,false);
                                clearCellTile(mapLayerSurface,ex,ey);
                            }
                        }
                    }
                    // The east coast walks rows eastStartY..southEdgeY and draws its bands
                    // westward from eastX.
                    int eastPocketX = eastCoastX;
                    int eastX = eastPocketX;
                    int eastY = eastStartY;
                    int eastLastShallowWidth = hamburgerSize;
                    int eastBeachWidth = hotdogBunSize;
                    while (eastY < southEdgeY)
                    {
                        if (MathUtils.random(100) < erosion && eastY > 2 && eastY < mapHeight - 3)
                        {
                            int jogAmount = (int) (20.0f - erosion * 0.02f * 20.0f);
                            int jogX = (int) Math.signum(MathUtils.random(jogAmount) - (int) (jogAmount * 0.5f)) + eastX;
                            int jogLimitX = mapWidth - 25;
                        }
                        // pull the coasts closer when they are too far apart
                        if (eastY >= 0 && eastY <= mapHeight && eastX - westEdgeX[eastY] > 50)
                        {
                            int closeRoll = MathUtils.random(100);
                            if (closeRoll < 25)
                            {
                                eastX--;
                                westEdgeX[eastY]++;
                            }
                            else if (closeRoll < 50)
                            {
                                eastX -= 2;
                            }
                            else if (closeRoll < 75)
                            {
                                westEdgeX[eastY] += 2;
                            }
                        }
                        eastBeachWidth = eastBeachWidth + MathUtils.random(2) - 1;
                        int shallowWidth = eastLastShallowWidth + MathUtils.random(2) - 1;
                        if (shallowWidth < 3) shallowWidth = 3;
                        else if (shallowWidth > 10) shallowWidth = 10;
                        if (shallowWidth != eastLastShallowWidth) eastBeachWidth += eastLastShallowWidth - shallowWidth;
                        if (eastBeachWidth < 2) eastBeachWidth = 2;
                        else if (eastBeachWidth > 8) eastBeachWidth = 8;
                        int pocketLimitX;
                        // Pockets mirror the west coast by row. W moves the pocket edge 2 to 5
                        // tiles west per row, but pocketLimitX never goes below betweenCoastTrend
                        // - 10.
                        if (onWestEdge[eastY].equals("W"))
                        {
                            // grow the water pocket, limited towards the middle of the map
                            eastPocketX -= MathUtils.random(3) + 2;
                            pocketLimitX = betweenCoastTrend - 10;
                            if (eastPocketX >= pocketLimitX) pocketLimitX = eastPocketX;
                        }
                        else
                        {
                            if (onWestEdge[eastY].equals("W1"))
                            {
                                // shrink the water pocket, but not behind the shallow water
                                eastPocketX += MathUtils.random(3) + 2;
                                // eastPocketX stays at or west of the landward edge of the deep,
                                // shallow and beach bands in this row.
                                if (eastPocketX + hotdogSize + shallowWidth + eastBeachWidth > eastX)
                                    eastPocketX = eastX - hotdogSize - shallowWidth - eastBeachWidth;
                            }
                            else if (onWestEdge[eastY].equals("L") && eastX - hotdogSize - shallowWidth - eastBeachWidth < betweenCoastTrend + mapWidth * 0.2f)
                            {
                                // land pocket: move the coast east
                                eastX += MathUtils.random(3) + 2;
                            }
                            pocketLimitX = eastPocketX;
                        }
                        if (perimeterInitialized == false)
                        {
                            for(int ex = eastX + 1; ex < mapWidth; ex++)
                            {
                                setCellTile(mapLayerGround,515,ex,eastY,false);
                                clearCellTile(mapLayerSurface,ex,eastY);
                            }
                        }
                        // The type checks keep this coast from replacing cells that are neither
                        // ground nor, for the deep band, already water. The shallow and beach
                        // bands replace ground only.
                        for(int ex = eastX; ex > eastX - hotdogSize; ex--)
                        {
                            // deep water
                            if (getCellTileType(mapLayerGround, ex, eastY).equals("ground")
                                    || getCellTileSet(mapLayerGround, ex, eastY).equals("water_tiles"))
                            {
                                int tile = library.getRandomChoiceInt(deepWaterTiles);
                                setCellTile(mapLayerGround, tile, ex, eastY, false);
                                clearCellTile(mapLayerSurface, ex, eastY);
                            }
                        }
                        int deepEndX = eastX - hotdogSize;
                        for(int ex = deepEndX; ex > deepEndX - shallowWidth; ex--)
                        {
                            // shallow water
                            if (getCellTileType(mapLayerGround, ex, eastY).equals("ground"))
                            {
                                int tile = library.getRandomChoiceInt(shallowWaterTiles);
                                setCellTile(mapLayerGround, tile, ex, eastY, false);
                                clearCellTile(mapLayerSurface, ex, eastY);
                            }
                        }
                        int shallowEndX = deepEndX - shallowWidth;
                        // The pocket is shallow water from the bands down to pocketEndX, then
                        // beach toward the recorded west coast of the row. eastPocketX then takes
                        // the limit, so the next row grows from it.
                        if (onWestEdge[eastY].startsWith("W"))
                        {
                            // water pocket
                            int pocketEndX = pocketLimitX - hotdogSize - shallowWidth - eastBeachWidth;
                            for(int ex = shallowEndX; ex > pocketEndX; ex--)
                            {
                                if (getCellTileType(mapLayerGround, ex, eastY).equals("ground"))
                                {
                                    int tile = library.getRandomChoiceInt(shallowWaterTiles);
                                    setCellTile(mapLayerGround, tile, ex, eastY, false);
                                    clearCellTile(mapLayerSurface, ex, eastY);
                                }
                            }
                            for(int ex = pocketEndX; ex > westEdgeX[eastY] - hotdogSize - shallowWidth - eastBeachWidth; ex--)
                            {
                                if (getCellTileType(mapLayerGround, ex, eastY).equals("ground"))
                                {
                                    int tile = library.getRandomChoiceInt(beachTiles);
                                    setCellTile(mapLayerGround, tile, ex, eastY, false);
                                    clearCellTile(mapLayerSurface, ex, eastY);
                                }
                            }
                            eastPocketX = pocketLimitX;
                        }
                        else
                        {
                            eastPocketX = eastX + hotdogSize + shallowWidth + eastBeachWidth;
                            for(int ex = shallowEndX; ex > shallowEndX - eastBeachWidth; ex--)
                            {
                                // beach
                                if (getCellTileType(mapLayerGround, ex, eastY).equals("ground"))
                                {
                                    int tile = library.getRandomChoiceInt(beachTiles);
                                    setCellTile(mapLayerGround, tile, ex, eastY, false);
                                    clearCellTile(mapLayerSurface, ex, eastY);
                                }
                            }
                        }

                        int trendRoll = MathUtils.random(100);
                        if (trendRoll < 50)
                        {
                            eastX = eastX + offshoreTrend;
                        }
                        else if (trendRoll < 75)
                        {
                            eastX = eastX - offshoreTrend;
                        }

                        if (eastX < scoreWestLeased + 5)
                        {
                            eastX = scoreWestLeased + 5;
                        }
                        else if (eastX > mapWidth - (scoreEastLeased + 5))
                        {
                            eastX = mapWidth - (scoreEastLeased + 5);
                        }
                        eastY++;
                        eastLastShallowWidth = shallowWidth;
                    }
                    // On tall maps the north coast later ends at the column where the east coast
                    // ended. eastEdgeX also feeds betweenCoastTrend in the next pass.
                    if (eastOrNorth) eastEdgeX = eastX;
                    if (perimeterInitialized == false)
                    {
                        for(int fillY = southEdgeY; fillY < mapHeight; fillY++)
                        {
                            for(; eastX < mapWidth; eastX++)
                            {
                                setCellTile(mapLayerGround,515,eastX,fillY,false);
                                clearCellTile(mapLayerSurface,eastX,fillY);
                            }
                        }
                    }
                }

                if ((pass == 0 && eastOrNorth == false) || (pass == 1 && eastOrNorth == true))
                {
                    Log.i("RandomMapGenerator", "   doing south edges", true);
                    for(int sx = 0; sx < westCoastX; sx++)
                    {
                        for(int sy = 0; sy < southCoastY; sy++)
                        {
                            if (perimeterInitialized == false)
                            {
                                setCellTile(mapLayerGround,515,sx,sy,false);
                                clearCellTile(mapLayerSurface,sx,sy);
                            }
                            // Columns west of the south coast get the landward edge of a full
                            // starting band, southCoastY + 14, for the north coast's gap check.
                            northEdgeY[sx] = southCoastY + hotdogSize + hamburgerSize + hotdogBunSize;
                        }
                    }
                    int southY = southCoastY;
                    int lastShallowWidth = hamburgerSize;
                    int beachWidth = hotdogBunSize;
                    for(int sx = westCoastX; sx < eastCoastX; sx++)
                    {
                        if (MathUtils.random(100) < erosion && sx > 3 && sx < mapWidth - 3)
                        {
                            int jogAmount = (int) (20.0f - erosion * 0.02f * 20.0f);
                            int currentJog = MathUtils.random(jogAmount) - (int) (jogAmount * 0.5f);
                            offshoreTrend = (int) Math.signum(currentJog);
                            int jogY = currentJog + southY;
                        }
                        beachWidth = beachWidth + MathUtils.random(2) - 1;
                        int shallowWidth = lastShallowWidth + MathUtils.random(2) - 1;
                        if (shallowWidth < 3) shallowWidth = 3;
                        else if (shallowWidth > 10) shallowWidth = 10;
                        if (shallowWidth != lastShallowWidth) beachWidth += lastShallowWidth - shallowWidth;
                        if (beachWidth < 2) beachWidth = 2;
                        else if (beachWidth > 8) beachWidth = 8;
                        if (perimeterInitialized == false)
                        {
                            for(int sy = 0; sy < southY; sy++)
                            {
                                setCellTile(mapLayerGround,515,sx,sy,false);
                                clearCellTile(mapLayerSurface,sx,sy);
                            }
                        }
                        // The deep band is drawn upward from southY. Only ground cells and cells
                        // already from the water tile set are replaced.
                        for(int sy = southY; sy < southY + hotdogSize; sy++)
                        {
                            // deep water
                            int tile = library.getRandomChoiceInt(deepWaterTiles);
                            if (getCellTileType(mapLayerGround, sx, sy).equals("ground")
                                    || getCellTileSet(mapLayerGround, sx, sy).equals("water_tiles"))
                            {
                                setCellTile(mapLayerGround,tile,sx,sy,false);
                                clearCellTile(mapLayerSurface,sx,sy);
                            }
                        }
                        int deepEndY = southY + hotdogSize;
                        for(int sy = deepEndY; sy < deepEndY + shallowWidth; sy++)
                        {
                            // shallow water
                            int tile = library.getRandomChoiceInt(shallowWaterTiles);
                            if (getCellTileType(mapLayerGround, sx, sy).equals("ground"))
                            {
                                setCellTile(mapLayerGround,tile,sx,sy,false);
                                clearCellTile(mapLayerSurface,sx,sy);
                            }
                        }
                        int shallowEndY = deepEndY + shallowWidth;
                        for(int sy = shallowEndY; sy < shallowEndY + beachWidth; sy++)
                        {
                            // beach
                            int tile = library.getRandomChoiceInt(beachTiles);
                            if (getCellTileType(mapLayerGround, sx, sy).equals("ground"))
                            {
                                setCellTile(mapLayerGround,tile,sx,sy,false);
                                clearCellTile(mapLayerSurface,sx,sy);
                            }
                        }
                        // Landward edge of the south band in this column; the north coast measures
                        // its gap against it.
                        northEdgeY[sx] = shallowEndY + beachWidth;
                        int trendRoll = MathUtils.random(100);
                        // In the western third the south coast tends to move toward row 0, and in
                        // the eastern third away from it, on 50 of 101 rolls each. The middle
                        // third follows offshoreTrend like the west coast.
                        if (sx < mapWidth * 0.33f)
                        {
                            if (trendRoll < 50) southY--;
                        }
                        else if (sx > mapWidth * 0.66f)
                        {
                            if (trendRoll < 50) southY++;
                        }
                        else
                        {
                            int middleRoll = MathUtils.random(100);
                            if (middleRoll < 50) southY += offshoreTrend;
                            else if (middleRoll < 75) southY -= offshoreTrend;
                        }

                        // Keeps southY between scoreNorthLeased + 5 and mapHeight -
                        // (scoreSouthLeased + 5).
                        if (southY < scoreNorthLeased + 5)
                        {
                            southY = scoreNorthLeased + 5;
                        }
                        else if (southY > mapHeight - (scoreSouthLeased + 5))
                        {
                            southY = mapHeight - (scoreSouthLeased + 5);
                        }
                        lastShallowWidth = shallowWidth;
                    }
                    // On wide maps the east coast of the next sub-pass starts at the row where the
                    // south coast ended.
                    if (eastOrNorth == false) eastStartY = southY;
                    for(int ex = eastCoastX; ex < mapWidth; ex++)
                    {
                        for(int ey = 0; ey < eastStartY; ey++)
                        {
                            if (perimeterInitialized == false)
                            {
                                setCellTile(mapLayerGround,515,ex,ey,false);
                                clearCellTile(mapLayerSurface,ex,ey);
                            }
                            // Columns east of the south coast take the band edge of its last
                            // column.
                            northEdgeY[ex] = southY + hotdogSize + lastShallowWidth + beachWidth;
                        }
                    }
                    Log.i("RandomMapGenerator", "   doing north edge", true);
                    if (perimeterInitialized == false)
                    {
                        for(int ex = 0; ex < northStartX; ex++)
                        {
                            for(int ey = northCoastY; ey < mapHeight; ey++)
                            {
                                setCellTile(mapLayerGround,515,ex,ey,false);
                                clearCellTile(mapLayerSurface,ex,ey);
                            }
                        }
                    }
                    int northY = northCoastY;
                    int northLastShallowWidth = hamburgerSize;
                    int northBeachWidth = hotdogBunSize;
                    for(int nx = northStartX; nx < eastEdgeX; nx++)
                    {
                        if (MathUtils.random(100) < erosion && nx > 3 && nx < mapWidth - 4)
                        {
                            int jogAmount = (int) (20.0f - erosion * 0.02f * 20.0f);
                            int currentJog = MathUtils.random(jogAmount) - (int) (jogAmount * 0.5f);
                            offshoreTrend = (int) Math.signum(currentJog);
                            int jogY = currentJog + northY;
                            int jogLimitY = mapHeight - 25;
                        }
                        // pull the coasts closer when they are too far apart
                        if (nx >= 0 && nx <= mapWidth && northY - northEdgeY[nx] > 50)
                        {
                            int closeRoll = MathUtils.random(100);
                            if (closeRoll < 25)
                            {
                                northY--;
                                northEdgeY[nx]++;
                            }
                            else if (closeRoll < 50)
                            {
                                northY = northY - 2;
                            }
                            else if (closeRoll < 75)
                            {
                                northEdgeY[nx] = northEdgeY[nx] + 2;
                            }
                        }
                        northBeachWidth = northBeachWidth + MathUtils.random(2) - 1;
                        int shallowWidth = MathUtils.random(2) + northLastShallowWidth - 1;
                        if (shallowWidth < 3) shallowWidth = 3;
                        else if (shallowWidth > 10) shallowWidth = 10;
                        if (shallowWidth != northLastShallowWidth) northBeachWidth += northLastShallowWidth - shallowWidth;
                        if (northBeachWidth < 2) northBeachWidth = 2;
                        else if (northBeachWidth > 8) northBeachWidth = 8;
                        if (perimeterInitialized == false)
                        {
                            for(int ey = northY + 1; ey < mapHeight; ey++)
                            {
                                setCellTile(mapLayerGround,515,nx,ey,false);
                                clearCellTile(mapLayerSurface,nx,ey);
                            }
                        }
                        for(int ey = northY; ey > northY - hotdogSize; ey--)
                        {
                            // deep water
                            int tile = library.getRandomChoiceInt(deepWaterTiles);
                            if (getCellTileType(mapLayerGround, nx, ey).equals("ground")
                                    || getCellTileSet(mapLayerGround, nx, ey).equals("water_tiles"))
                            {
                                setCellTile(mapLayerGround,tile,nx,ey,false);
                                clearCellTile(mapLayerSurface,nx,ey);
                            }
                        }
                        int deepEndY = northY - hotdogSize;
                        for(int ey = deepEndY; ey > deepEndY - shallowWidth; ey--)
                        {
                            // shallow water
                            int tile = library.getRandomChoiceInt(shallowWaterTiles);
                            if (getCellTileType(mapLayerGround, nx, ey).equals("ground"))
                            {
                                setCellTile(mapLayerGround,tile,nx,ey,false);
                                clearCellTile(mapLayerSurface,nx,ey);
                            }
                        }
                        int shallowEndY = deepEndY - shallowWidth;
                        for(int ey = shallowEndY; ey > shallowEndY - northBeachWidth; ey--)
                        {
                            // beach
                            int tile = library.getRandomChoiceInt(beachTiles);
                            if (getCellTileType(mapLayerGround, nx, ey).equals("ground"))
                            {
                                setCellTile(mapLayerGround,tile,nx,ey,false);
                                clearCellTile(mapLayerSurface,nx,ey);
                            }
                        }
                        int trendRoll = MathUtils.random(100);
                        // Mirrored from the south coast: in the western third the north coast
                        // tends to move toward mapHeight, and in the eastern third back down.
                        if (nx < mapWidth * 0.33f)
                        {
                            if (trendRoll < 50) northY++;
                        }
                        else if (nx > mapWidth * 0.66f)
                        {
                            if (trendRoll < 50) northY--;
                        }
                        else
                        {
                            int middleRoll = MathUtils.random(100);
                            if (middleRoll < 50) northY += offshoreTrend;
                            else if (middleRoll < 75) northY -= offshoreTrend;
                        }

                        if (northY < scoreNorthLeased + 5)
                        {
                            northY = scoreNorthLeased + 5;
                        }
                        else if (northY > mapHeight - (scoreSouthLeased + 5))
                        {
                            northY = mapHeight - (scoreSouthLeased + 5);
                        }
                        northLastShallowWidth = shallowWidth;
                    }
                    // On wide maps the next east coast stops at the row where the north coast
                    // ended.
                    if (eastOrNorth == false) southEdgeY = northY;
                    if (perimeterInitialized == false)
                    {
                        for(int ex = eastEdgeX; ex < mapWidth; ex++)
                        {
                            for(int ey = southEdgeY; ey < mapHeight; ey++)
                            {
                                setCellTile(mapLayerGround,515,ex,ey,false);
                                clearCellTile(mapLayerSurface,ex,ey);
                            }
                        }
                    }
                }
            }
            // From here on no pass fills tile 515 outside the coasts.
            perimeterInitialized = true;
        }// map perimeter loop passes
        return getLandPercentage();
    }

    /**
     * Share of cells whose ground tile comes from the ground_tiles set, as a fraction from 0 to 1.
     * For example, 30000 such cells on a 200x200 map give 0.75. Water and any tile outside that
     * set count as not land.
     */
    public float getLandPercentage()
    {
        float totalTiles = 0;
        float landTiles = 0;
        for (int nx = 0; nx < mapWidth; nx++)
        {
            for (int ny = 0; ny < mapHeight; ny++)
            {
                totalTiles++;
                if (getCellTileSet(mapLayerGround, nx, ny).equals("ground_tiles"))
                {
                    landTiles++;
                }
            }
        }
        // An empty map returns 0 instead of dividing 0 by 0.
        if (totalTiles == 0) return 0;
        return landTiles/totalTiles;
    }
}
