package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * This class holds per-cell tile names, atlases, flips, opacity, lighting, water flags and room
 * numbers. All are indexed [col][row] and are filled once by preLoadMaps.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {
    /**
     * This is roughly 1 / 0.15, the inverse of the per-tile fade used when ambient light is
     * spread.
     */
    private static float INVERSE_LIGHT_FADE_PER_SQUARE = 6.6666665F;

    int mapHeight;
    int mapWidth;
    private TiledMapTileLayer.Cell cell;

    private int[][] groundTileId;
    private String[][] groundTileAtlas;
    private String[][] groundTileName;
    private String[][][] groundTileUnderlayIds;
    private String[][][] groundTileUnderlayNames;
    private String[][][] groundTileUnderlayAtlas;
    private Boolean[][] groundTileShallowWater;
    private Boolean[][] groundTileMediumWater;
    private Boolean[][] groundTileDeepWater;

    private int[][] surfaceTileId;
    private String[][] surfaceTileAtlas;
    private String[][] surfaceTileName;
    private String[][][] surfaceTileUnderlayIds;
    private String[][][] surfaceTileUnderlayNames;
    private String[][][] surfaceTileUnderlayAtlas;
    private float[][] surfaceTileOpacity;
    private float[][] surfaceTileLighting;

    private float[][] ambientTileLighting;
    private Boolean[][] drawSurfaceFirst;
    private int[][] wallTileId;
    private String[][] wallTileAtlas;
    private String[][] wallTileName;
    private float[][] wallTileOpacity;
    private int[][] objectsTileId;
    private String[][] objectsTileAtlas;
    private String[][] objectsTileName;
    private Boolean[][] groundTileFlipX;
    private Boolean[][] surfaceTileFlipX;
    private Boolean[][] wallTileFlipX;
    private Boolean[][] objectsTileFlipX;
    private int[][] roomNumberId;

    private Library library;
    private float[][] wallTileLighting;

    /**
     * mapWidth, mapHeight and library must be set before this call. Every id array passed in is
     * indexed [col][row] and must cover mapWidth x mapHeight. The surface, ground and object
     * layers are dereferenced without a check; only wallLayer may be null. Each call replaces
     * every per-cell array.
     */
    public void preLoadMaps(TiledMapTileLayer groundLayer,TiledMapTileLayer surfaceLayer,TiledMapTileLayer wallLayer,TiledMapTileLayer objectLayer,int[][] groundTileId,int[][] surfaceTileId,int[][] wallTileId,int[][] objectsTileId,int[][] roomNumberId) {
        Log.i("CustomIsometricTiledMapRenderer","preLoadMaps()");

        this.groundTileId = new int[mapWidth][mapHeight];
        this.groundTileAtlas = new String[mapWidth][mapHeight];
        this.groundTileName = new String[mapWidth][mapHeight];
        this.groundTileUnderlayIds = new String[mapWidth][mapHeight][];
        this.groundTileUnderlayNames = new String[mapWidth][mapHeight][];
        this.groundTileUnderlayAtlas = new String[mapWidth][mapHeight][];
        this.groundTileShallowWater = new Boolean[mapWidth][mapHeight];
        this.groundTileMediumWater = new Boolean[mapWidth][mapHeight];
        this.groundTileDeepWater = new Boolean[mapWidth][mapHeight];
        this.surfaceTileId = new int[mapWidth][mapHeight];
        this.surfaceTileAtlas = new String[mapWidth][mapHeight];
        this.surfaceTileName = new String[mapWidth][mapHeight];
        this.surfaceTileUnderlayIds = new String[mapWidth][mapHeight][];
        this.surfaceTileUnderlayNames = new String[mapWidth][mapHeight][];
        this.surfaceTileUnderlayAtlas = new String[mapWidth][mapHeight][];
        this.surfaceTileOpacity = new float[mapWidth][mapHeight];
        this.surfaceTileLighting = new float[mapWidth][mapHeight];
        this.ambientTileLighting = new float[mapWidth][mapHeight];
        this.wallTileLighting = new float[mapWidth][mapHeight];
        this.drawSurfaceFirst = new Boolean[mapWidth][mapHeight];
        this.wallTileId = new int[mapWidth][mapHeight];
        this.wallTileAtlas = new String[mapWidth][mapHeight];
        this.wallTileName = new String[mapWidth][mapHeight];
        this.wallTileOpacity = new float[mapWidth][mapHeight];
        this.objectsTileId = new int[mapWidth][mapHeight];
        this.objectsTileAtlas = new String[mapWidth][mapHeight];
        this.objectsTileName = new String[mapWidth][mapHeight];
        this.groundTileFlipX = new Boolean[mapWidth][mapHeight];
        this.surfaceTileFlipX = new Boolean[mapWidth][mapHeight];
        this.wallTileFlipX = new Boolean[mapWidth][mapHeight];
        this.objectsTileFlipX = new Boolean[mapWidth][mapHeight];
        this.roomNumberId = new int[mapWidth][mapHeight];
        String tiles;

        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                ambientTileLighting[col][row] = 1;
                wallTileLighting[col][row] = 0f;
                MapTile m1 = library.getMapTileFromLibrary(groundTileId[col][row]);
                if (m1 != null) {
                    // Ambient lighting defaults to 1. A ground tile with the override flag sets
                    // its own value, even one of 1 or more. Without the flag, only darker values
                    // below 1 are applied.
                    if (m1.getOverrideAmbientLighting() == 1) {
                        ambientTileLighting[col][row] = m1.getAmbientLighting();
                    }
                    else if (m1.getAmbientLighting() < 1) {
                        ambientTileLighting[col][row] = m1.getAmbientLighting();
                    }
                    // A wallLighting of 0 means none, so the default 0 is kept.
                    if (m1.wallLighting != 0f) {
                        wallTileLighting[col][row] = m1.wallLighting;
                    }
                }
                // Room numbers are copied element by element into this renderer's own array.
                this.roomNumberId[col][row]=roomNumberId[col][row];
            }
        }
                // Each id in the debug row is zero-padded to three digits, so 7 becomes "007 ". An
                // empty surface cell prints "000 ". Ids of 1000 or more print four digits.
                for (int row = 0; row < mapHeight; row++) {
                    tiles = "";
                    for (int col = 0; col < mapWidth; col++) {
                        TiledMapTileLayer.Cell cell = surfaceLayer.getCell(col, row);
                        drawSurfaceFirst[col][row] = false;
                        surfaceTileFlipX[col][row] = false;
                        surfaceTileAtlas[col][row] = "";
                        surfaceTileName[col][row] = "";
                        surfaceTileOpacity[col][row] = 1;
                        // An id of 0 marks a cell with no surface tile. The water check below
                        // relies on this.
                        this.surfaceTileId[col][row] = 0;
                        surfaceTileLighting[col][row] = 0;
                        String mapTileBlocker;
                        if (cell != null) {
                            // The caller's surface id is taken only where the surface layer has a
                            // cell.
                            this.surfaceTileId[col][row] = surfaceTileId[col][row];
                            if (surfaceTileId[col][row] < 10) {
                                tiles = tiles + "00";
                            } else if (surfaceTileId[col][row] < 100) {
                                tiles = tiles + "0";
                            }
                            tiles = tiles + surfaceTileId[col][row] + " ";
                            MapTile m = library.getMapTileFromLibrary(this.surfaceTileId[col][row]);
                            surfaceTileFlipX[col][row] = (cell.getFlipHorizontally());
                            if (m != null) {
                                surfaceTileName[col][row] = m.getName();
                                surfaceTileAtlas[col][row] = m.atlasName;
                                // The names and atlas arrays start as copies of the split ids so
                                // that they have the right length. Their entries are then replaced
                                // by the looked-up name and atlas. An empty underlay string splits
                                // to one empty entry, so the check below skips the lookups. These
                                // arrays stay null when the cell is empty or has no library tile.
                                surfaceTileUnderlayIds[col][row] = m.underlayTileIds.split(";");
                                surfaceTileUnderlayNames[col][row] = m.underlayTileIds.split(";");
                                surfaceTileUnderlayAtlas[col][row] = m.underlayTileIds.split(";");
                                if (!m.underlayTileIds.equals("")) {
                                    for (int p = 0; p < surfaceTileUnderlayIds[col][row].length; p++) {
                                        Log.i("CustomIsometricTiledMapRenderer","mtId="+m.id+" name="+m.getName()+" underlay="+m.underlayTileIds);
                                        MapTile mFloating = library.getMapTileFromLibrary(surfaceTileUnderlayIds[col][row][p]);
                                        surfaceTileUnderlayNames[col][row][p] = mFloating.getName();
                                        surfaceTileUnderlayAtlas[col][row][p] = mFloating.atlasName;
                                    }
                                }
                                surfaceTileLighting[col][row] = m.lighting;
                                surfaceTileOpacity[col][row] = m.opacity;
                                mapTileBlocker = m.getBlocker(surfaceTileFlipX[col][row]);

                            } else {
                                // The all-zero blocker means the cell does not block, so
                                // drawSurfaceFirst stays false unless the test below finds a
                                // nonzero.
                                mapTileBlocker = "000000";
                            }

                        }
                        else {
                            tiles = tiles + "000 ";
                            mapTileBlocker = "000000";
                        }
                        // Operator grouping decides this test. Unflipped, a nonzero blocker
                        // character at index 1 sets drawSurfaceFirst. Flipped, index 2 or 3 does.
                        // A nonzero at index 4 sets it whether or not the tile is flipped. Any
                        // blocker string reaching here must be at least 5 characters long.
                        if (!surfaceTileFlipX[col][row] && (!mapTileBlocker.substring(1,2).equals("0")) || !mapTileBlocker.substring(4,5).equals("0")||(surfaceTileFlipX[col][row] && (!mapTileBlocker.substring(2,3).equals("0") || !mapTileBlocker.substring(3,4).equals("0")))) {
                            drawSurfaceFirst[col][row] =true;
                        }

                        // The wall layer is optional. When it is null, no wall column is written
                        // to the debug row.
                        cell = wallLayer==null?null:wallLayer.getCell(col, row);
                        wallTileFlipX[col][row] = false;
                        wallTileAtlas[col][row] = "";
                        wallTileName[col][row] = "";
                        wallTileOpacity[col][row] = 1;
                        this.wallTileId[col][row] = 0;
                        if (cell != null) {
                            this.wallTileId[col][row] = wallTileId[col][row];
                            if (wallTileId[col][row] < 10) {
                                tiles = tiles + "00";
                            } else if (wallTileId[col][row] < 100) {
                                tiles = tiles + "0";
                            }
                            tiles = tiles + wallTileId[col][row] + " ";
                            MapTile m = library.getMapTileFromLibrary(this.wallTileId[col][row]);
                            wallTileFlipX[col][row] = (cell.getFlipHorizontally());
                            if (m != null) {
                                wallTileName[col][row] = m.getName();
                                wallTileAtlas[col][row] = m.atlasName;
                                wallTileOpacity[col][row] = m.opacity;
                                mapTileBlocker = m.getBlocker(wallTileFlipX[col][row]);
                            }
                        }
                        else if (wallLayer != null) {
                            tiles = tiles + "000 ";
                        }


                        cell = groundLayer.getCell(col, row);
                        ///rendering level ground
                        groundTileFlipX[col][row] = (false);
                        groundTileAtlas[col][row] = "";
                        groundTileName[col][row] = "";
                        groundTileShallowWater[col][row] = false;
                        groundTileMediumWater[col][row] = false;
                        groundTileDeepWater[col][row] = false;
                        // Cells with no ground cell get id 515 rather than the caller's id. Their
                        // underlay arrays stay null.
                        this.groundTileId[col][row] = 515;
                        if (cell != null) {
                            this.groundTileId[col][row] = groundTileId[col][row];
                            MapTile m = library.getMapTileFromLibrary(this.groundTileId[col][row]);
                            groundTileFlipX[col][row] = (cell.getFlipHorizontally());
                            if (m != null) {
                                groundTileName[col][row] = m.getName();
                                groundTileAtlas[col][row] = m.atlasName;
                                // This adds onto surfaceTileLighting, which the surface pass for
                                // this same cell has just set. The surface block must stay above
                                // the ground block. For example, surface 0.2 plus ground 0.3 gives
                                // 0.5.
                                if (m.lighting != 0) {
                                   surfaceTileLighting[col][row] += m.lighting;
                                }
                                groundTileUnderlayIds[col][row] = m.underlayTileIds.split(";");
                                Boolean singlePieceOnly=false;
                                if (groundTileUnderlayIds[col][row].length <= 1) {
                                    singlePieceOnly=true;
                                }
                                if (!m.staticOverlayChance.equals("")) {
                                    // MathUtils.random(100) returns 0..100 inclusive. A chance of
                                    // "25" forces a single piece for r in 0..24, which is 25 of
                                    // 101 outcomes. A non-empty chance must parse as an integer,
                                    // or Integer.valueOf throws.
                                    int r=MathUtils.random(100);
                                    if (Integer.valueOf(m.staticOverlayChance)>r) {
                                        singlePieceOnly=true;
                                    }
                                }

                                if (!m.inSync&&!singlePieceOnly && groundTileUnderlayIds[col][row].length > 1) {
                                    // MathUtils.random(int) is inclusive, so n is a random start
                                    // in 0..length-1. The loop copies the list rotated from that
                                    // start. For "a;b;c" with n=1 the result is b, c, a. Results
                                    // therefore differ between calls.
                                    int n = MathUtils.random(groundTileUnderlayIds[col][row].length - 1);
                                    String[] list=m.underlayTileIds.split(";");
                                    for (int p = 0; p < list.length; p++) {
                                        if (singlePieceOnly) {
                                            n=0;
                                        }
                                        groundTileUnderlayIds[col][row][p] = list[n];
                                        n++;
                                        if (n > list.length - 1) {
                                            n = 0;
                                        }
                                    }
                                }

                                groundTileUnderlayNames[col][row] = m.underlayTileIds.split(";");
                                groundTileUnderlayAtlas[col][row] = m.underlayTileIds.split(";");
                                if (!m.underlayTileIds.equals("")) {
                                    for (int p = 0; p < groundTileUnderlayIds[col][row].length; p++) {
                                        MapTile mFloating = library.getMapTileFromLibrary(groundTileUnderlayIds[col][row][p]);
                                        // In single-piece mode, every slot is rewritten to the
                                        // first underlay id, so all pieces show the same tile.
                                        if (singlePieceOnly) {
                                            mFloating = library.getMapTileFromLibrary(groundTileUnderlayIds[col][row][0]);
                                            groundTileUnderlayIds[col][row][p] = groundTileUnderlayIds[col][row][0];
                                        }
                                        groundTileUnderlayNames[col][row][p] = mFloating.getName();
                                        groundTileUnderlayAtlas[col][row][p] = mFloating.atlasName;
                                        // Shallow water is flagged only when an underlay piece is
                                        // a shallow-water underlay and the tile has at least one
                                        // overlay id.
                                        if (mFloating.getName().contains("water_shallow_underlay")&&(!m.overlayId.equals("")||!m.overlayRightId.equals("")||!m.overlayLeftId.equals("")))
                                        {
                                            groundTileShallowWater[col][row] = true;
                                        }
                                    }
                                }
                                // Deep and medium water types clear the shallow flag set by the
                                // underlay check.
                                if (m.type.equals("water_deep")) {
                                    groundTileShallowWater[col][row] = false;
                                    groundTileDeepWater[col][row] = true;
                                }
                                if (m.type.equals("shallow_trans")||m.type.equals("water_medium")||m.type.equals("deep_trans")||m.type.equals("deep_edge")) {
                                    groundTileShallowWater[col][row] = false;
                                    groundTileMediumWater[col][row] = true;
                                }
                                // This reads this.surfaceTileId, which the surface pass for this
                                // cell has already filled. A surface tile whose raw blocker field
                                // starts with "C" clears every water flag, overriding the type
                                // checks above.
                                if (this.surfaceTileId[col][row] != 0) {
                                    MapTile m2 = library.getMapTileFromLibrary(this.surfaceTileId[col][row]);
                                    if (m2 != null && m2.blocker.startsWith("C")) {
                                        groundTileShallowWater[col][row] = false;
                                        groundTileMediumWater[col][row] = false;
                                        groundTileDeepWater[col][row] = false;
                                    }
                                }
                            }
                        }
                        cell = objectLayer.getCell(col, row);
                        objectsTileFlipX[col][row] = (false);
                        objectsTileAtlas[col][row] = "";
                        objectsTileName[col][row] = "";
                        // Cells with no object cell likewise get 515.
                        this.objectsTileId[col][row] = 515;
                        if (cell != null) {
                            this.objectsTileId[col][row] = objectsTileId[col][row];
                            MapTile m = library.getMapTileFromLibrary(this.objectsTileId[col][row]);
                            objectsTileFlipX[col][row] = (cell.getFlipHorizontally());
                            if (m != null) {
                                objectsTileName[col][row] = m.getName();
                                objectsTileAtlas[col][row] = m.atlasName;
                            }
                        }
                    }
                    if (library.DRAW_DEBUG) {
                        Log.i("CustomIsometricTiledMapRenderer", tiles);
                    }
                }
                // spread the ambient lighting of dim surface tiles over the nearby tiles, fading with distance
                for (int row = 0; row < mapHeight; row++) {
                    for (int col = 0; col < mapWidth; col++) {
                        MapTile m = library.getMapTileFromLibrary(this.surfaceTileId[col][row]);
                        if (m!=null) {
                            float lighting = m.getAmbientLighting();
                            if (lighting < 1) {
                                // The reach shrinks with the light value. For lighting 0.3 it is
                                // (int)(6.67 * 0.3) = 2 tiles. Math.abs keeps the reach
                                // non-negative for negative values.
                                int tileRunDistance = (int) Math.abs(INVERSE_LIGHT_FADE_PER_SQUARE * lighting);
                                int startY = row - tileRunDistance;
                                if (startY < 0) {
                                    startY = 0;
                                }
                                int endY = row + tileRunDistance;
                                if (endY > mapHeight - 1) {
                                    endY = mapHeight - 1;
                                }
                                for (int y = startY; y <= endY; y++) {
                                    // Each row further from the source narrows the column span, so
                                    // the lit area is a diamond (Manhattan distance). With a reach
                                    // of 2, the row one away covers col-1..col+1 and the row two
                                    // away covers only col.
                                    int rowRunDistance = tileRunDistance - Math.abs(row - y);
                                    int startX = col - rowRunDistance;
                                    if (startX < 0) {
                                        startX = 0;
                                    }
                                    int endX = col + rowRunDistance;
                                    if (endX > mapWidth - 1) {
                                        endX = mapWidth - 1;
                                    }
                                    for (int x = startX; x <= endX; x++) {
                                        // Only tiles already below full brightness are raised, so
                                        // fully lit tiles stay at 1.
                                        if (ambientTileLighting[x][y] < 1) {
                                            int magnitude = Math.abs(x - col)+Math.abs(y - row);
                                            // The fade is 0.15 per step of Manhattan distance. For
                                            // lighting 0.3 the source tile gains 0.3, a neighbour
                                            // gains 0.15, and a tile two steps away gains about 0.
                                            // Inside the reach the gain stays near or above zero,
                                            // and the clamp keeps the result in 0..1.
                                            ambientTileLighting[x][y] = MathUtils.clamp(ambientTileLighting[x][y] + (lighting - (magnitude * 0.15f)), 0, 1);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
    }

}
