package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Reworks the ground layer of a generated map so water, shoreline, deep water and sand meet in
 * consistent bands. It classifies every tile into flag grids, then rewrites tiles in fixed passes.
 */
public class RandomMapGenerator {
    private TiledMapTileLayer mapLayerGround;

    public int mapWidth;
    public int mapHeight;

    private Library library;
    private World world;

    /**
     * Returns true when at least one tile was rewritten. Returns false at once, with nothing
     * touched, when the world has no water perimeter; only world.waterPerimeter decides this.
     */
    public Boolean cleanUpWaterAndLand(Boolean waterPerimeter)
    {  
        Boolean didWorkBegin = false;

        // Abandon early
        if (!world.waterPerimeter) {
            return false;
        }

        Log.i("RandomMapGenerator", "   Cleaning up water and land", true);
        
        Boolean isOpen = false;
        // Each tile choice list is looked up once here, not per cell. The passes below pick one id
        // from a list with library.getRandomChoiceInt.
        String groundTiles = this.library.getMapTileIdChoices("ground_tiles", this.world.groundColor, "ground", "", "", "", false);
        String sandyTiles = this.library.getMapTileIdChoices("ground_tiles", this.world.brownGroundColor, "ground", "", "", "", false);
        Log.i("RandomMapGenerator", "sandyTiles=" + sandyTiles);
        String sandyN = this.library.getMapTileIdChoices("ground_tiles", "trans", "ground", "n", "", "", false);
        String sandyS = this.library.getMapTileIdChoices("ground_tiles", "trans", "ground", "s", "", "", false);
        String sandyE = this.library.getMapTileIdChoices("ground_tiles", "trans", "ground", "e", "", "", false);
        String sandyW = this.library.getMapTileIdChoices("ground_tiles", "trans", "ground", "w", "", "", false);
        String sandyNE = this.library.getMapTileIdChoices("ground_tiles", "trans", "ground", "ne", "", "", false);
        String sandySE = this.library.getMapTileIdChoices("ground_tiles", "trans", "ground", "se", "", "", false);
        String sandyNW = this.library.getMapTileIdChoices("ground_tiles", "trans", "ground", "nw", "", "", false);
        String sandySW = this.library.getMapTileIdChoices("ground_tiles", "trans", "ground", "sw", "", "", false);

        String sandyNE_REV = this.library.getMapTileIdChoices("ground_tiles", "transRev", "ground", "sw", "", "", false);
        String sandySE_REV = this.library.getMapTileIdChoices("ground_tiles", "transRev", "ground", "nw", "", "", false);
        String sandyNW_REV = this.library.getMapTileIdChoices("ground_tiles", "transRev", "ground", "se", "", "", false);
        String sandySW_REV = this.library.getMapTileIdChoices("ground_tiles", "transRev", "ground", "ne", "", "", false);

        Log.i("RandomMapGenerator", "sandyN=" + sandyN);

        String deepTiles = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "water_deep", "", "", "", false);
        Log.i("RandomMapGenerator", "deepWaterTiles=" + deepTiles);

        String deepNW = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_trans", "nw", "", "", false);
        String deepNE = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_trans", "ne", "", "", false);
        String deepSW = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_trans", "sw", "", "", false);
        String deepSE = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_trans", "se", "", "", false);

        String deepEdgeS = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_edge", "s", "", "", false);
        String deepEdgeW = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_edge", "w", "", "", false);
        String deepEdgeN = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_edge", "n", "", "", false);
        String deepEdgeE = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_edge", "e", "", "", false);

        String deepCornerNW = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_corner", "nw", "", "", false);
        String deepCornerNE = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_corner", "ne", "", "", false);
        String deepCornerSW = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_corner", "sw", "", "", false);
        String deepCornerSE = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "deep_corner", "se", "", "", false);

        String shallowTransSE = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "shallow_trans", "se", "", "", false);
        String shallowTransSW = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "shallow_trans", "sw", "", "", false);
        String shallowTransNE = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "shallow_trans", "ne", "", "", false);
        String shallowTransNW = this.library.getMapTileIdChoices("water_tiles", this.world.groundColor, "shallow_trans", "nw", "", "", false);

        String shallowTiles = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "water", "", "", "", false);
        Log.i("RandomMapGenerator", "shallowWaterTiles=" + shallowTiles);      

        String shallowEdgeE = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "edge", "e", "", "", false);
        String shallowEdgeW = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "edge", "w", "", "", false);
        String shallowEdgeN = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "edge", "n", "", "", false);
        String shallowEdgeS = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "edge", "s", "", "", false);

        String shallowEdgeNE = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "edge", "ne", "", "", false);
        String shallowEdgeNW = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "edge", "nw", "", "", false);
        String shallowEdgeSE = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "edge", "se", "", "", false);
        String shallowEdgeSW = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "edge", "sw", "", "", false);

        String shallowCornerSW = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "corner", "sw", "", "", false);
        String shallowCornerSE = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "corner", "se", "", "", false);
        String shallowCornerNW = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "corner", "nw", "", "", false);
        String shallowCornerNE = this.library.getMapTileIdChoices("water_tiles", this.world.brownGroundColor, "corner", "ne", "", "", false);

        String waterTiles = this.library.getMapTileIdChoices(this.world.waterTileSet, "", "water", "", "", "");

        // Every grid is padded by one cell on each side, and map cell (x, y) lives at [x + 1][y +
        // 1]. For mapWidth 50, indices run 0..51 and map columns 0..49 sit at 1..50. The padding
        // lets the neighbour reads below reach one cell past the map edge without leaving the
        // array.
        Boolean[][] sandyMap = new Boolean[mapWidth + 2][mapHeight + 2]; 
        Boolean[][] pathMap = new Boolean[mapWidth + 2][mapHeight + 2]; 
        Boolean[][] shorelineMap = new Boolean[mapWidth + 2][mapHeight + 2]; 
        Boolean[][] deepWaterMap = new Boolean[mapWidth + 2][mapHeight + 2]; 
        Boolean[][] waterMap = new Boolean[mapWidth + 2][mapHeight + 2]; 
        Boolean[][] groundTransitionMap = new Boolean[mapWidth + 2][mapHeight + 2];
        Boolean[][] groundMap = new Boolean[mapWidth + 2][mapHeight + 2]; 
        Boolean[][] cornerMap = new Boolean[mapWidth + 2][mapHeight + 2]; 
        Boolean[][] waterCoastMap = new Boolean[mapWidth + 2][mapHeight + 2];
        Boolean[][] cornerDeepMap = new Boolean[mapWidth + 2][mapHeight + 2];
        Boolean[][] shallowWaterMap = new Boolean[mapWidth + 2][mapHeight + 2];

        String[][] groundTransitionDirMap = new String[mapWidth + 2][mapHeight + 2];

        // Cache existing ground state to avoid referencing the map each time
        for (int x = -1; x < mapWidth + 1; x++) {
            for (int y = -1; y < mapHeight + 1; y++) {
                waterMap[x + 1][y + 1] = false;
                pathMap[x + 1][y + 1] = false;
                sandyMap[x + 1][y + 1] = false;
                shorelineMap[x + 1][y + 1] = false; 
                deepWaterMap[x + 1][y + 1] = false;
                groundTransitionMap[x + 1][y + 1] = false;
                groundMap[x + 1][y + 1] = false;
                cornerMap[x + 1][y + 1] = false; 
                waterCoastMap[x + 1][y + 1] = false; 
                cornerDeepMap[x + 1][y + 1] = false;
                shallowWaterMap[x + 1][y + 1] = false; 
                // Every flag is reset first. Map cells then take flags only from the first branch
                // below that matches, so reordering the branches changes how a tile is classified.
                groundTransitionDirMap[x + 1][y + 1] = "";

                // Look for Perimeter and assume water
                if (x == -1 || x == mapWidth || y == -1 || y == mapHeight) {
                    // Force Water on Perimeter
                    waterMap[x + 1][y + 1] = true;
                    // The ring outside the map counts as coastal water, so cells on the map edge
                    // see water beyond it in the neighbour rules.
                    waterCoastMap[x + 1][y + 1] = true;
                } else {
                    // Classify the tile that exists and set a flag on that type if it is that type of tile
                    if (isGroundEmpty(x, y)) {
                        // Is this water?
                        waterMap[x + 1][y + 1] = true;
                        waterCoastMap[x + 1][y + 1] = true;
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.groundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("ground")) 
                    {
                        // Is this regular ground color ground?
                        pathMap[x + 1][y + 1] = true;
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.groundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("path")) 
                    {
                        // Is this path?
                        pathMap[x + 1][y + 1] = true;
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.brownGroundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("ground")) 
                    {
                        // Is this sandy ground?
                        sandyMap[x + 1][y + 1] = true;
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.brownGroundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("path")) 
                    {
                        // Is this sandy path?
                        sandyMap[x + 1][y + 1] = true;
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).contains("trans") && this.getCellTileType(this.mapLayerGround, x, y).equals("ground")) 
                    {
                        // Is this a ground transition?
                        groundTransitionMap[x + 1][y + 1] = true;
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.brownGroundColor) && (this.getCellTileType(this.mapLayerGround, x, y).equals("water") || this.getCellTileType(this.mapLayerGround, x, y).equals("water_blocked"))) 
                    {
                        // Is this shallow water?
                        shorelineMap[x + 1][y + 1] = true;
                        waterCoastMap[x + 1][y + 1] = true;
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.brownGroundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("corner") && this.getCellTileSet(this.mapLayerGround, x, y).equals("water_tiles")) 
                    {
                        // Is this a shallow water corner?
                        shorelineMap[x + 1][y + 1] = true;
                        cornerMap[x + 1][y + 1] = true;
                        cornerDeepMap[x + 1][y + 1] = true;
                        groundTransitionDirMap[x + 1][y + 1] = this.getCellTileDir(this.mapLayerGround, x, y);
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.brownGroundColor) && (this.getCellTileType(this.mapLayerGround, x, y).equals("corner") || this.getCellTileType(this.mapLayerGround, x, y).equals("edge") || this.getCellTileType(this.mapLayerGround, x, y).equals("area")) && this.getCellTileSet(this.mapLayerGround, x, y).equals("ground_tiles")) 
                    {
                        // Is this inverted transitional ground tiles or terrain blocks
                        sandyMap[x + 1][y + 1] = true;
                        groundTransitionDirMap[x + 1][y + 1] = this.getCellTileDirRev(this.mapLayerGround, x, y);
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.groundColor) && (this.getCellTileType(this.mapLayerGround, x, y).equals("corner") || this.getCellTileType(this.mapLayerGround, x, y).equals("edge") || this.getCellTileType(this.mapLayerGround, x, y).equals("area")) && this.getCellTileSet(this.mapLayerGround, x, y).equals("ground_tiles")) 
                    {
                        // Is this inverted transitional ground tiles or terrain blocks
                        pathMap[x + 1][y + 1] = true;
                        groundTransitionDirMap[x + 1][y + 1] = this.getCellTileDirRev(this.mapLayerGround, x, y);
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.brownGroundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("edge") && (this.getCellTileSet(this.mapLayerGround, x, y).equals("water_tiles"))) 
                    {
                        // Is this a shallow water edge?
                        shorelineMap[x + 1][y + 1] = true;
                        cornerMap[x + 1][y + 1] = true;
                        groundTransitionDirMap[x + 1][y + 1] = this.getCellTileDir(this.mapLayerGround, x, y);
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.groundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("deep_trans")) 
                    {
                        // Is this a deep water transition?
                        deepWaterMap[x + 1][y + 1] = true;
                        waterMap[x + 1][y + 1] = true;
                        shallowWaterMap[x + 1][y + 1] = true;
                        groundTransitionDirMap[x + 1][y + 1] = this.getCellTileDirRev(this.mapLayerGround, x, y);
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.groundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("water_deep")) 
                    {
                        // Is this deep water?
                        deepWaterMap[x + 1][y + 1] = true;
                        waterCoastMap[x + 1][y + 1] = true;
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.groundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("deep_corner")) 
                    {
                        // Is this a deep water corner?
                        deepWaterMap[x + 1][y + 1] = true;
                        cornerDeepMap[x + 1][y + 1] = true;
                        groundTransitionDirMap[x + 1][y + 1] = this.getCellTileDirRev(this.mapLayerGround, x, y);
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.groundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("deep_edge")) 
                    {
                        // Is this a deep water edge?
                        deepWaterMap[x + 1][y + 1] = true;
                        groundTransitionDirMap[x + 1][y + 1] = this.getCellTileDirRev(this.mapLayerGround, x, y);
                    }
                    else if (this.getCellTileWeather(this.mapLayerGround, x, y).equals(this.world.groundColor) && this.getCellTileType(this.mapLayerGround, x, y).equals("shallow_trans")) 
                    {
                        // Is this a shallow water transition?
                        deepWaterMap[x + 1][y + 1] = true;
                        shallowWaterMap[x + 1][y + 1] = true;
                        groundTransitionDirMap[x + 1][y + 1] = this.getCellTileDir(this.mapLayerGround, x, y);
                    }
                }

                if (
                    pathMap[x + 1][y + 1] ||
                    sandyMap[x + 1][y + 1] ||
                    groundTransitionMap[x + 1][y + 1])
                {
                    // Only path, sandy and ground transition cells count as land. Shoreline and
                    // water never do.
                    groundMap[x + 1][y + 1] = true;
                }
            }
        }

        // Water Pass #1 - replace any water within 7 tiles of land with deep water
        for (int x = 0; x < mapWidth; x++)
        {
            for (int y = 0; y < mapHeight; y++)
            {
                // Only plain water (waterMap) is considered here. Tiles already classed as deep or
                // shoreline are left alone.
                if (waterMap[x + 1][y + 1].booleanValue())
                {
                  isOpen = false;
                    
                    // Scan for land near this point
                    for (int y2 = y - 7; y2 < y + 7; y2++)
                    {
                        for (int x2 = x - 7; x2 < x + 7; x2++) 
                        {
                            // Keeps x2 and y2 inside the padded arrays. Index 0, the padding ring
                            // on the low side, is never read.
                            if (x2 > 0 && x2 <= mapWidth + 1 && y2 > 0 && y2 <= mapHeight + 1) {
                                if (
                                  groundMap[x2][y2] &&
                                  Math.abs(x - x2) + Math.abs(y - y2) <= 7
                                )
                                {
                                    isOpen = true; 
                                }
                            }
                        }
                    }

                    // The tile and all its flags change together, so later passes and rules see
                    // the cell as deep water.
                    if (isOpen) {
                        didWorkBegin = true;
                        setCellTile(this.mapLayerGround, library.getRandomChoiceInt(deepTiles), x, y, false);
                        waterMap[x + 1][y + 1] = false;
                        deepWaterMap[x + 1][y + 1] = true;
                        waterCoastMap[x + 1][y + 1] = true;
                        shallowWaterMap[x + 1][y + 1] = false;
                        cornerDeepMap[x + 1][y + 1] = false;
                        groundTransitionDirMap[x + 1][y + 1] = "";
                    }
                }
            }
        }
        // Water Pass #2 - clean up landlocked water
        for (int x = 1; x < mapWidth - 1; x++)
        {
            for (int y = 1; y < mapHeight - 1; y++)
            {
                isOpen = false;                
                // A water cell counts as landlocked along an axis when non-water lies somewhere in
                // both directions along it. Columns and rows 0 and the last one are never tested.
                if (waterMap[x + 1][y + 1] == true)
                {
                    // 1 - Scan South
                    isOpen = false;

                    for (int y2 = y + 1; y2 < mapHeight; y2++)
                    {
                        if (waterMap[x + 1][y2 + 1] != true) {
                            isOpen = true;
                            // Setting y2 to mapHeight ends the scan after the first non-water
                            // cell.
                            y2 = mapHeight;
                        }
                    }

                    // Scan North
                    Boolean isOpenNorth = false;
                    for (int y2 = y - 1; y2 >= 0; y2--)
                    {
                        if (waterMap[x + 1][y2 + 1] != true) {
                            isOpenNorth = true;
                            // Setting y2 to 0 lets the decrement take it to -1, which ends the
                            // scan.
                            y2 = 0;
                        }
                    }

                    // 2 - East and West are only scanned when North and South are not both open
                    Boolean isOpenEast;
                    Boolean isOpenWest;
                    // When both north and south are already open the cell converts anyway, so the
                    // east and west scans are skipped.
                    if (isOpen && isOpenNorth) {
                        isOpenEast = false;
                        isOpenWest = false;
                    } else {
                        // Scan East
                        isOpenEast = false;
                        for (int x2 = x + 1; x2 < mapWidth; x2++)
                        {                    
                            if (waterMap[x2 + 1][y + 1] != true) {
                                isOpenEast = true;
                                x2 = mapWidth;
                            }                    
                        }                
                
                        // Scan West
                        isOpenWest = false;
                        for (int x2 = x - 1; x2 >= 0; x2--)
                        {                    
                            if (waterMap[x2 + 1][y + 1] != true) {
                                isOpenWest = true;
                                x2 = 0;
                            } 
                        }
                    }

                    // 3 - Open on both sides of either axis, so convert to deep water
                    if ((isOpen && isOpenNorth) || (isOpenEast && isOpenWest)){
                          // Example: water at (5, 5) with land at (5, 2) and (5, 9) is open north
                          // and south and becomes deep water. This holds even if the whole row is
                          // water.
                          setCellTile(this.mapLayerGround, library.getRandomChoiceInt(deepTiles), x, y, false);
                          waterMap[x + 1][y + 1] = false;
                          deepWaterMap[x + 1][y + 1] = true;
                          waterCoastMap[x + 1][y + 1] = true;
                          shallowWaterMap[x + 1][y + 1] = false;
                          cornerDeepMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          didWorkBegin = true;
                    }
                }
            }
        }
        // Water Pass #3 - replace any water within 9 tiles of shoreline with deep water
        for (int x = 0; x < mapWidth; x++)
        {
            for (int y = 0; y < mapHeight; y++)
            {
                // Uses the shoreline grid as it stands after passes 1 and 2, with a Manhattan
                // radius of 9 instead of 7.
                if (waterMap[x + 1][y + 1].booleanValue())
                {
                    isOpen = false;

                    // Scan for shoreline near this point
                    for (int x2 = x - 9; x2 < x + 9; x2++)
                    {
                        for (int y2 = y - 9; y2 < y + 9; y2++)
                        {
                            if (x2 > 0 && x2 <= mapWidth + 1 && y2 > 0 && y2 <= mapHeight + 1
                                    && shorelineMap[x2][y2]
                                    && Math.abs(x - x2) + Math.abs(y - y2) <= 9)
                            {
                                isOpen = true;
                            }
                        }
                    }

                    if (isOpen) {
                        setCellTile(this.mapLayerGround, library.getRandomChoiceInt(deepTiles), x, y, false);
                        waterMap[x + 1][y + 1] = false;
                        deepWaterMap[x + 1][y + 1] = true;
                        waterCoastMap[x + 1][y + 1] = true;
                        shallowWaterMap[x + 1][y + 1] = false;
                        cornerDeepMap[x + 1][y + 1] = false;
                        groundTransitionDirMap[x + 1][y + 1] = "";
                        didWorkBegin = true;
                    }
                }
            }
        }
        // Water Pass #4 - convert shoreline on the map edges to deep water
        for (int x = 0; x < mapWidth; x++)
        {
            for (int y = 0; y < mapHeight; y++)
            {
                // For mapWidth 50 this covers shoreline in columns 0, 1 and 49, and likewise in
                // rows for mapHeight.
                if (shorelineMap[x + 1][y + 1] && (x < 2 || x > (mapWidth - 2) || y < 2 || y > (mapHeight - 2)))
                {
                    setCellTile(this.mapLayerGround, library.getRandomChoiceInt(deepTiles), x, y, false);
                    waterMap[x + 1][y + 1] = false;
                    deepWaterMap[x + 1][y + 1] = true;
                    waterCoastMap[x + 1][y + 1] = true;
                    shallowWaterMap[x + 1][y + 1] = false;
                    cornerDeepMap[x + 1][y + 1] = false;
                    groundTransitionDirMap[x + 1][y + 1] = "";
                    didWorkBegin = true;
                }
            }
        }

        // Apply the neighbour rules twice
        for (int i = 0; i < 2; i++)
        {
            // Two sweeps let changes spread. The scan runs x outer, y inner, and reads live flags,
            // so a cell sees neighbours at lower x or y already rewritten in this sweep but not
            // those ahead of it. Changing the scan order changes the result.
            for (int x = 0; x < mapWidth; x++)
            {
                for (int y = 0; y < mapHeight; y++)
                {
                    boolean bx0y0 = waterMap[x + 1][y + 2];
                    boolean bx1y0 = waterMap[x + 1][y];
                    boolean bx2y0 = waterMap[x + 2][y + 1];
                    boolean bx0y1 = waterMap[x][y + 1];

                    // Coast Water
                    int coastWater = 0;
                    // Neighbour layout in padded indices: [x + 1][y + 2] is (x, y + 1), [x + 1][y]
                    // is (x, y - 1), [x + 2][y + 1] is (x + 1, y), and [x][y + 1] is (x - 1, y).
                    // All four stay in bounds for every map cell because of the padding.
                    if (waterMap[x + 1][y + 2] && waterCoastMap[x + 1][y + 2]) { coastWater++; }
                    if (waterMap[x + 1][y] && waterCoastMap[x + 1][y]) { coastWater++; }
                    if (waterMap[x + 2][y + 1] && waterCoastMap[x + 2][y + 1]) { coastWater++; }
                    if (waterMap[x][y + 1] && waterCoastMap[x][y + 1]) { coastWater++; }

                    // # of Deep Neighbors
                    int deepNeighbors = 0;
                    if (deepWaterMap[x + 1][y + 2]) { deepNeighbors++; }
                    if (deepWaterMap[x + 1][y]) { deepNeighbors++; }
                    if (deepWaterMap[x + 2][y + 1]) { deepNeighbors++; }
                    if (deepWaterMap[x][y + 1]) { deepNeighbors++; }

                    // # of ShallowWater Neighbors
                    int shallowWaterNeighbors = 0;
                    if (shorelineMap[x + 1][y + 2]) { shallowWaterNeighbors++; }
                    if (shorelineMap[x + 1][y]) { shallowWaterNeighbors++; }
                    if (shorelineMap[x + 2][y + 1]) { shallowWaterNeighbors++; }
                    if (shorelineMap[x][y + 1]) { shallowWaterNeighbors++; }

                    // # of Sandy Neighbors
                    int sandyNeighbors = 0;
                    if (sandyMap[x + 1][y + 2]) { sandyNeighbors++; }
                    if (sandyMap[x + 1][y]) { sandyNeighbors++; }
                    if (sandyMap[x + 2][y + 1]) { sandyNeighbors++; }
                    if (sandyMap[x][y + 1]) { sandyNeighbors++; }

                    // # of Land Neighbors
                    int landNeighbors = 0;
                    if (groundMap[x + 1][y + 2]) { landNeighbors++; }
                    if (groundMap[x + 1][y]) { landNeighbors++; }
                    if (groundMap[x + 2][y + 1]) { landNeighbors++; }
                    if (groundMap[x][y + 1]) { landNeighbors++; }

                    // # of Diagonal Land Neighbors that are also shallow water transitions
                    int deepLandNeighbors = 0;
                    // The diagonals [x][y], [x][y + 2], [x + 2][y] and [x + 2][y + 2] are map
                    // cells (x - 1, y - 1), (x - 1, y + 1), (x + 1, y - 1) and (x + 1, y + 1).
                    if (groundMap[x][y] && shallowWaterMap[x][y]) { deepLandNeighbors++; }
                    if (groundMap[x][y + 2] && shallowWaterMap[x][y + 2]) { deepLandNeighbors++; }
                    if (groundMap[x + 2][y] && shallowWaterMap[x + 2][y]) { deepLandNeighbors++; }
                    if (groundMap[x + 2][y + 2] && shallowWaterMap[x + 2][y + 2]) { deepLandNeighbors++; }

                    // Read from the live layer, so a tile rewritten earlier in this sweep is
                    // judged by its new type.
                    String blockTileType = this.getCellTileType(this.mapLayerGround, x, y);

                // Skip cells on a blocked tile type
                if (!blockTileType.contains("rocky_ground") && !blockTileType.contains("ground_blocked") && !blockTileType.equals("water_blocked") && !blockTileType.equals("path") && !blockTileType.contains("bridge")) {
                    // Shoreline near the map edge becomes deep water
                    if (shorelineMap[x + 1][y + 1]) {
                         // The rules below run in order on the same cell, and each sees the flags
                         // set by the ones before it. The neighbour counts are not recomputed
                         // between rules. For mapWidth 50, this band covers columns 0..3 and
                         // 48..49.
                         if (x < 4 || x > (mapWidth - 3) || y < 4 || y > (mapHeight - 3)) {
                          setCellTile(this.mapLayerGround, library.getRandomChoiceInt(deepTiles), x, y, false);
                          waterMap[x + 1][y + 1] = false;
                          deepWaterMap[x + 1][y + 1] = true;
                          shallowWaterMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          shorelineMap[x + 1][y + 1] = false;
                          didWorkBegin = true;
                         }
                    }

                     if (deepWaterMap[x + 1][y + 1] && waterCoastMap[x + 1][y + 1] && coastWater >= 3) {
                        // Three or more neighbours are coastal water, so this becomes water too
                        setCellTile(this.mapLayerGround, 515, x, y, false);
                        waterMap[x + 1][y + 1] = true;
                        waterCoastMap[x + 1][y + 1] = true;
                        shallowWaterMap[x + 1][y + 1] = false;
                        cornerDeepMap[x + 1][y + 1] = false;
                        groundTransitionDirMap[x + 1][y + 1] = "";
                        didWorkBegin = true;
                     }

                    if (waterMap[x + 1][y + 1] && waterCoastMap[x + 1][y + 1] && deepNeighbors >= 3) {
                          setCellTile(this.mapLayerGround, library.getRandomChoiceInt(deepTiles), x, y, false);
                          waterMap[x + 1][y + 1] = false;
                          deepWaterMap[x + 1][y + 1] = true;
                          shallowWaterMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          shorelineMap[x + 1][y + 1] = false;
                          didWorkBegin = true;
                    }

                    // Only opposite pairs qualify: both y neighbours, or both x neighbours. Two
                    // shoreline neighbours at a corner leave the cell unchanged.
                    if (deepWaterMap[x + 1][y + 1] && waterCoastMap[x + 1][y + 1] && shallowWaterNeighbors == 2) {
                        int tileId;
                        if (shorelineMap[x + 1][y + 2]) {
                            tileId = shorelineMap[x + 1][y] ? library.getRandomChoiceInt(shallowTiles) : 0;
                        } else if (shorelineMap[x + 2][y + 1] && shorelineMap[x][y + 1]) {
                            tileId = library.getRandomChoiceInt(shallowTiles);
                        } else {
                            tileId = 0;
                        }

                        // A tileId of 0 means no tile was chosen, and the cell keeps its current
                        // tile and flags.
                        if (tileId != 0) {
                          setCellTile(this.mapLayerGround, tileId, x, y, false);
                          shorelineMap[x + 1][y + 1] = true;
                          waterMap[x + 1][y + 1] = false;
                          shallowWaterMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          deepWaterMap[x + 1][y + 1] = false;
                          didWorkBegin = true;
                        }
                    }  

                     if (deepWaterMap[x + 1][y + 1] && waterCoastMap[x + 1][y + 1] && shallowWaterNeighbors >= 3) {
                          setCellTile(this.mapLayerGround, library.getRandomChoiceInt(shallowTiles), x, y, false);
                          shorelineMap[x + 1][y + 1] = true;
                          waterMap[x + 1][y + 1] = false;
                          deepWaterMap[x + 1][y + 1] = false;
                          shallowWaterMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          didWorkBegin = true;
                     }

                    if (waterMap[x + 1][y + 1] && (deepNeighbors + shallowWaterNeighbors == 4)) {
                        setCellTile(this.mapLayerGround, library.getRandomChoiceInt(shallowTiles), x, y, false);
                        shorelineMap[x + 1][y + 1] = true;
                        waterCoastMap[x + 1][y + 1] = true;
                        waterMap[x + 1][y + 1] = false;
                        deepWaterMap[x + 1][y + 1] = false;
                        shallowWaterMap[x + 1][y + 1] = false;
                        groundTransitionDirMap[x + 1][y + 1] = "";
                        didWorkBegin = true;
                    }

                    if (pathMap[x + 1][y + 1] && sandyNeighbors >= 3) {
                          // MathUtils.random(100) returns 0..100 inclusive, so the last argument
                          // is true for 50 of 101 values, just under half.
                          setCellTile(this.mapLayerGround, library.getRandomChoiceInt(sandyTiles), x, y, MathUtils.random(100) < 50);
                          waterMap[x + 1][y + 1] = false;
                          sandyMap[x + 1][y + 1] = true;
                          pathMap[x + 1][y + 1] = false;
                          shorelineMap[x + 1][y + 1] = false;
                          deepWaterMap[x + 1][y + 1] = false;
                          shallowWaterMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          didWorkBegin = true;
                    }

                    // A shoreline cell with land on three or four sides becomes sandy ground.
                    if (shorelineMap[x + 1][y + 1] && landNeighbors >= 3) {
                          setCellTile(this.mapLayerGround, library.getRandomChoiceInt(sandyTiles), x, y, false);
                          waterMap[x + 1][y + 1] = false;
                          sandyMap[x + 1][y + 1] = true;
                          pathMap[x + 1][y + 1] = false;
                          shorelineMap[x + 1][y + 1] = false;
                          deepWaterMap[x + 1][y + 1] = false;
                          shallowWaterMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          didWorkBegin = true;
                    }

                    // Only land on opposite sides fills the cell. Two land neighbours meeting at a
                    // corner leave it as shoreline.
                    if (shorelineMap[x + 1][y + 1] && landNeighbors >= 2) {
                        // Shoreline is Adjacent to 2+ Land Tiles
                        int tileId;
                        if (groundMap[x + 1][y] && groundMap[x + 1][y + 2]) {
                            // Land on both sides along y
                            if (pathMap[x + 1][y]) {
                                // The land on the y - 1 side decides the fill: plain ground when
                                // it is path, sand otherwise.
                                tileId = library.getRandomChoiceInt(groundTiles);
                                pathMap[x + 1][y + 1] = true;
                            } else {
                                tileId = library.getRandomChoiceInt(sandyTiles);
                                sandyMap[x + 1][y + 1] = true;
                            }
                        } else if (groundMap[x][y + 1] && groundMap[x + 2][y + 1]) {
                            // Land on both sides along x
                            if (pathMap[x][y + 1]) {
                                // The land on the x - 1 side decides the fill here, in the same
                                // way.
                                tileId = library.getRandomChoiceInt(groundTiles);
                                pathMap[x + 1][y + 1] = true;
                            } else {
                                tileId = library.getRandomChoiceInt(sandyTiles);
                                sandyMap[x + 1][y + 1] = true;
                            }
                        } else {
                            tileId = 0;
                        }

                        if (tileId != 0) {
                          setCellTile(this.mapLayerGround, tileId, x, y, false);
                          shorelineMap[x + 1][y + 1] = false;
                          // Marked as land now, so cells later in this sweep count it among their
                          // land neighbours.
                          groundMap[x + 1][y + 1] = true;
                          cornerMap[x + 1][y + 1] = false;
                          waterCoastMap[x + 1][y + 1] = true;
                          shallowWaterMap[x + 1][y + 1] = false;
                          cornerDeepMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          didWorkBegin = true;
                        }
                    }

                    // Needs land on two diagonals plus at least two shoreline neighbours. Only
                    // diagonals facing each other across the cell fill it with sand.
                    if (shorelineMap[x + 1][y + 1] && deepLandNeighbors >= 2 && shallowWaterNeighbors >= 2) {
                        // Shoreline has land on opposite diagonals indicating a narrow channel
                        int tileId;
                        if (groundMap[x + 2][y + 2] && groundMap[x][y]) {
                            tileId = library.getRandomChoiceInt(sandyTiles);
                            sandyMap[x + 1][y + 1] = true;
                        } else if (groundMap[x][y + 2] && groundMap[x + 2][y]) {
                            tileId = library.getRandomChoiceInt(sandyTiles);
                            sandyMap[x + 1][y + 1] = true;
                        } else {
                            tileId = 0;
                        }

                        if (tileId != 0) {
                            setCellTile(this.mapLayerGround, tileId, x, y, false);
                            shorelineMap[x + 1][y + 1] = false;
                            groundMap[x + 1][y + 1] = true;
                            waterCoastMap[x + 1][y + 1] = true;
                            shallowWaterMap[x + 1][y + 1] = false;
                            groundTransitionDirMap[x + 1][y + 1] = "";
                            didWorkBegin = true;
                        }

                    }

                    // Any water or deep water cell touching land on one of its four sides becomes
                    // shoreline. This keeps deep water from meeting land directly.
                    if ((waterMap[x + 1][y + 1] || deepWaterMap[x + 1][y + 1]) && landNeighbors > 0) {
                        setCellTile(this.mapLayerGround, library.getRandomChoiceInt(shallowTiles), x, y, false);
                        shorelineMap[x + 1][y + 1] = true;
                        waterMap[x + 1][y + 1] = false;
                        deepWaterMap[x + 1][y + 1] = false;
                        waterCoastMap[x + 1][y + 1] = true;
                        shallowWaterMap[x + 1][y + 1] = false;
                        groundTransitionDirMap[x + 1][y + 1] = "";
                        didWorkBegin = true;
                    }

                    if (deepWaterMap[x + 1][y + 1] && waterCoastMap[x + 1][y + 1] && landNeighbors > 0) {
                        setCellTile(this.mapLayerGround, library.getRandomChoiceInt(shallowTiles), x, y, false);
                        shorelineMap[x + 1][y + 1] = true;
                        deepWaterMap[x + 1][y + 1] = false;
                        waterCoastMap[x + 1][y + 1] = false;
                        shallowWaterMap[x + 1][y + 1] = false;
                        groundTransitionDirMap[x + 1][y + 1] = "";
                        didWorkBegin = true;
                    }

                    if (deepWaterMap[x + 1][y + 1] && waterCoastMap[x + 1][y + 1] && deepLandNeighbors > 0) {
                          setCellTile(this.mapLayerGround, library.getRandomChoiceInt(shallowTiles), x, y, false);
                        shorelineMap[x + 1][y + 1] = true;
                        deepWaterMap[x + 1][y + 1] = false;
                        waterCoastMap[x + 1][y + 1] = false;
                        shallowWaterMap[x + 1][y + 1] = false;
                        groundTransitionDirMap[x + 1][y + 1] = "";
                        didWorkBegin = true;
                    }

                    if (deepWaterMap[x + 1][y + 1] && waterCoastMap[x + 1][y + 1]) {
                        // Look for land two tiles away on each diagonal
                        int tileId;
                        // These checks look two tiles out on each diagonal. [x - 1][y - 1] is map
                        // cell (x - 2, y - 2), [x - 1][y + 3] is (x - 2, y + 2), [x + 3][y - 1] is
                        // (x + 2, y - 2), and [x + 3][y + 3] is (x + 2, y + 2). When several
                        // match, the last match sets both the tile and the direction.
                        if (x > 0 && y > 0 && groundMap[x - 1][y - 1]) {  
                            tileId = library.getRandomChoiceInt(shallowTiles);
                            groundTransitionDirMap[x + 1][y + 1] = "ww";                
                        } else {
                            tileId = 0;
                        }
                        // The y < mapHeight - 4 and x < mapWidth - 4 guards keep the +3 index
                        // inside the padded array and keep the extra tile written below on the
                        // map.
                        if (x > 0 && y < mapHeight - 4 && groundMap[x - 1][y + 3]) {
                            tileId = library.getRandomChoiceInt(shallowTiles);
                            groundTransitionDirMap[x + 1][y + 1] = "nw";
                        }
                        if (x < mapWidth - 4 && y > 0 && groundMap[x + 3][y - 1]) { 
                            tileId = library.getRandomChoiceInt(shallowTiles);
                            groundTransitionDirMap[x + 1][y + 1] = "se";
                        }
                        if (x < mapWidth - 4 && y < mapHeight - 4 && groundMap[x + 3][y + 3]) { 
                            tileId = library.getRandomChoiceInt(shallowTiles);
                            groundTransitionDirMap[x + 1][y + 1] = "ne";
                        }
                        if (tileId != 0) {
                            setCellTile(this.mapLayerGround, tileId, x, y, false);
                            // The extra shoreline tiles step toward the land that was found. "n"
                            // writes (x, y + 1), "s" writes (x, y - 1), "e" writes (x + 1, y) and
                            // "w" writes (x - 1, y). For "nw" both (x, y + 1) and (x - 1, y) are
                            // written, while "ww" writes only (x - 1, y).
                            if (groundTransitionDirMap[x + 1][y + 1].contains("n")) {
                                setCellTile(this.mapLayerGround, tileId, x, y + 1, false);
                                shorelineMap[x + 1][y + 2] = true;
                                deepWaterMap[x + 1][y + 2] = false;
                            }
                            if (groundTransitionDirMap[x + 1][y + 1].contains("s")) {
                                setCellTile(this.mapLayerGround, tileId, x, y - 1, false);
                                shorelineMap[x + 1][y] = true;
                                deepWaterMap[x + 1][y] = false;
                            }
                            if (groundTransitionDirMap[x + 1][y + 1].contains("e")) {
                                setCellTile(this.mapLayerGround, tileId, x + 1, y, false);
                                shorelineMap[x + 2][y + 1] = true;
                                deepWaterMap[x + 2][y + 1] = false;
                            }
                            if (groundTransitionDirMap[x + 1][y + 1].contains("w")) {
                                setCellTile(this.mapLayerGround, tileId, x - 1, y, false);
                                shorelineMap[x][y + 1] = true;
                                deepWaterMap[x][y + 1] = false;
                            }
                            shorelineMap[x + 1][y + 1] = true;
                            deepWaterMap[x + 1][y + 1] = false;
                            // The direction is only a scratch value for this step and is cleared
                            // once the tiles are written.
                            groundTransitionDirMap[x + 1][y + 1] = "";
                            didWorkBegin = true;
                        }
                    }

                    // Plain water next to shoreline becomes deep water, so open water stays one
                    // band away from the shallows.
                    if (waterMap[x + 1][y + 1] && shallowWaterNeighbors > 0) {
                          setCellTile(this.mapLayerGround, library.getRandomChoiceInt(deepTiles), x, y, false);
                          waterMap[x + 1][y + 1] = false;
                          deepWaterMap[x + 1][y + 1] = true;
                          waterCoastMap[x + 1][y + 1] = true;
                          shallowWaterMap[x + 1][y + 1] = false;
                          groundTransitionDirMap[x + 1][y + 1] = "";
                          didWorkBegin = true;
                    }
                }
            }
          }
        }

        // True when any pass or rule rewrote a tile, including Water Pass #1.
        return didWorkBegin;
    }
}
