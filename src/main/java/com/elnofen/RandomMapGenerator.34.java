package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

public class RandomMapGenerator {

    public int mapWidth;
    public int mapHeight;
    private World world;
    private Library library;

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;

    /**
     * Places surface tiles around empty blank cells and transition tiles on brown ground
     * that borders regular ground, water or paths.
     */
    public void cleanUpFloatingGround() {
        Log.i("RandomMapGenerator", "cleanUpFloatingGround()", true);
        int x = 0;
        int y = 0;
        //clean up floating ground
        String surfaceTile = library.getMapTileIdChoices("rock_tiles",
            "", "rock", "", "", "", false);
        // Above-ground dungeons draw from cliff tiles instead of rock tiles.
        if (world.aboveGroundDungeons) {
            surfaceTile = library.getMapTileIdChoices("cliff_tiles1", "", "cliff",
                "", "", "", false);
        }

        String transGround = library.getMapTileIdChoices("ground_tiles", world.brownGroundColor,
            "trans", "", "", "", false);
        Log.i("RandomMapGenerator", "transGround=" + transGround);

        // true once any tile was placed anywhere on the map
        Boolean decoExist = false;
        // Rows run from mapHeight - 2 down to 1 and columns from 1 to mapWidth - 3, so every x ± 1
        // and y ± 1 lookup stays on the layer. Tiles are written in place during the scan, so
        // cells visited later see the earlier changes, and reversing either loop can change the
        // result.
        for (y = mapHeight - 2; y > 0; y--) {
            for (x = 1; x < mapWidth - 2; x++) {
                if (getCellTileType(mapLayerGround, x, y).equals("blank")) {
                    if (isCellEmpty(x, y)) {
                        // Set when any neighbour qualified, even if the random choice there was 0
                        // and nothing was drawn.
                        Boolean surfaceSet = false;
                        //is surface below empty?
                        if (isSurfaceEmpty(x, y + 1)
                            //if yes check if ground below
                            && getCellTileType(mapLayerGround, x, y + 1).startsWith("ground")) {
                            //set surface
                            int surfaceTileId = library.getRandomChoiceInt(surfaceTile);
                            // A choice of 0 places nothing and leaves the cell as it was. The last
                            // argument is true or false with even odds.
                            if (surfaceTileId != 0) {
                                setCellTile(mapLayerSurface, surfaceTileId,
                                    x, y + 1, MathUtils.random(1) == 0);
                            }
                            surfaceSet = true;
                        }
                        //is surface above empty?
                        if (isSurfaceEmpty(x, y - 1)
                            //if yes check if ground above
                            && getCellTileType(mapLayerGround, x, y - 1).startsWith("ground")) {
                            //set surface
                            int surfaceTileId = library.getRandomChoiceInt(surfaceTile);
                            if (surfaceTileId != 0) {
                                setCellTile(mapLayerSurface, surfaceTileId,
                                    x, y - 1, MathUtils.random(1) == 0);
                            }
                            surfaceSet = true;
                        }
                        //is surface right empty?
                        if (isSurfaceEmpty(x + 1, y)
                            //if yes check if ground right
                            && getCellTileType(mapLayerGround, x + 1, y).startsWith("ground")) {
                            //set surface
                            int surfaceTileId = library.getRandomChoiceInt(surfaceTile);
                            if (surfaceTileId != 0) {
                                setCellTile(mapLayerSurface, surfaceTileId,
                                    x + 1, y, MathUtils.random(1) == 0);
                            }
                            surfaceSet = true;
                        }
                        //is surface left empty?
                        if (isSurfaceEmpty(x - 1, y)
                            //if yes check if ground left
                            && getCellTileType(mapLayerGround, x - 1, y).startsWith("ground")) {
                            //set surface
                            int surfaceTileId = library.getRandomChoiceInt(surfaceTile);
                            if (surfaceTileId != 0) {
                                setCellTile(mapLayerSurface, surfaceTileId,
                                    x - 1, y, MathUtils.random(1) == 0);
                            }
                            surfaceSet = true;
                        }
                        // The blank cell gets a surface tile only when it touches ground on at
                        // least one side, so blanks surrounded by other blanks stay empty.
                        if (surfaceSet) {
                            //set surface
                            int surfaceTileId = library.getRandomChoiceInt(surfaceTile);
                            if (surfaceTileId != 0) {
                                setCellTile(mapLayerSurface, surfaceTileId, x, y, MathUtils.random(1) == 0);
                            }
                            decoExist = true;
                        }
                    }
                }
                // An empty choice string skips the whole transition pass, including the path
                // changes below.
                if (!transGround.equals("")) {
                    // Only brown ground is considered, and a neighbour counts only when it carries
                    // world.groundColor.
                    if (getCellTileType(mapLayerGround, x, y).equals("ground")
                        && getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)) {
                        Boolean borderGroundTile = false;
                        if (getCellTileType(mapLayerGround, x, y + 1).equals("ground")
                            && getCellTileWeather(mapLayerGround, x, y + 1).equals(world.groundColor)) {
                            borderGroundTile = true;
                        }
                        // Water is matched by tile set rather than by tile type.
                        if (getCellTileSet(mapLayerGround, x, y + 1).equals("water_tiles")
                            && getCellTileWeather(mapLayerGround, x, y + 1).equals(world.groundColor)) {
                            borderGroundTile = true;
                        }
                        // A bordering path is shifted to its variant by adding
                        // world.frozenBrownGroundOffset to its id, for example id 40 with offset
                        // 100 becomes 140. A path alone does not make this cell a transition tile.
                        if (getCellTileType(mapLayerGround, x, y + 1).equals("path")
                            && getCellTileWeather(mapLayerGround, x, y + 1).equals(world.groundColor)) {
                            int tileId = getCellTileId(mapLayerGround, x, y + 1) + world.frozenBrownGroundOffset;
                            if (tileId != 0) {
                                setCellTile(mapLayerGround, tileId, x, y + 1, false);
                            }
                        }
                        if (getCellTileType(mapLayerGround, x, y - 1).equals("ground")
                            && getCellTileWeather(mapLayerGround, x, y - 1).equals(world.groundColor)) {
                            borderGroundTile = true;
                        }
                        if (getCellTileSet(mapLayerGround, x, y - 1).equals("water_tiles")
                            && getCellTileWeather(mapLayerGround, x, y - 1).equals(world.groundColor)) {
                            borderGroundTile = true;
                        }
                        if (getCellTileType(mapLayerGround, x, y - 1).equals("path")
                            && getCellTileWeather(mapLayerGround, x, y - 1).equals(world.groundColor)) {
                            int tileId = getCellTileId(mapLayerGround, x, y - 1) + world.frozenBrownGroundOffset;
                            if (tileId != 0) {
                                setCellTile(mapLayerGround, tileId, x, y - 1, false);
                            }
                        }
                        if (getCellTileType(mapLayerGround, x + 1, y).equals("ground")
                            && getCellTileWeather(mapLayerGround, x + 1, y).equals(world.groundColor)) {
                            borderGroundTile = true;
                        }
                        if (getCellTileSet(mapLayerGround, x + 1, y).equals("water_tiles")
                            && getCellTileWeather(mapLayerGround, x + 1, y).equals(world.groundColor)) {
                            borderGroundTile = true;
                        }
                        if (getCellTileType(mapLayerGround, x + 1, y).equals("path")
                            && getCellTileWeather(mapLayerGround, x + 1, y).equals(world.groundColor)) {
                            int tileId = getCellTileId(mapLayerGround, x + 1, y) + world.frozenBrownGroundOffset;
                            if (tileId != 0) {
                                setCellTile(mapLayerGround, tileId, x + 1, y, false);
                            }
                        }
                        if (getCellTileType(mapLayerGround, x - 1, y).equals("ground")
                            && getCellTileWeather(mapLayerGround, x - 1, y).equals(world.groundColor)) {
                            borderGroundTile = true;
                        }
                        if (getCellTileSet(mapLayerGround, x - 1, y).equals("water_tiles")
                            && getCellTileWeather(mapLayerGround, x - 1, y).equals(world.groundColor)) {
                            borderGroundTile = true;
                        }
                        if (getCellTileType(mapLayerGround, x - 1, y).equals("path")
                            && getCellTileWeather(mapLayerGround, x - 1, y).equals(world.groundColor)) {
                            int tileId = getCellTileId(mapLayerGround, x - 1, y) + world.frozenBrownGroundOffset;
                            if (tileId != 0) {
                                setCellTile(mapLayerGround, tileId, x - 1, y, false);
                            }
                        }
                        // Only one transition tile is placed per cell, however many sides matched.
                        if (borderGroundTile) {
                            int tileId = library.getRandomChoiceInt(transGround);
                            if (tileId != 0) {
                                setCellTile(mapLayerGround, tileId, x, y, false);
                            }
                            // Set even when the chosen id was 0 and nothing was placed.
                            decoExist = true;
                        }
                    }
                }
            }
        }
        // The sound plays at most once per call, and only when something was flagged and
        // Library.ALLOW_WORLD_RECREATE is set.
        if (decoExist && Library.ALLOW_WORLD_RECREATE) {
            library.playSound("generic/slimy.ogg");
        }
    }

}
