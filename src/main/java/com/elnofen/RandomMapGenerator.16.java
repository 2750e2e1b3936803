package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public class RandomMapGenerator {

    private TiledMapTileLayer mapLayerGround;
    private Library library;
    private World world;

    public int mapHeight;
    public int mapWidth;

    public void doSettingStampRing(int X, int Y, int radius, String replacementType) {
        if (!world.waterPerimeter) return;
        Log.i("RandomMapGenerator","   doing " + replacementType + " ring for a settingStamp (x=" + X + " y=" + Y + " radius=" + radius + ")",true);

        String candidateTileIds = "";
        if (replacementType.toLowerCase().equals("deepwater")) {
            candidateTileIds = library.getMapTileIdChoices("water_tiles",world.groundColor,"water_deep","","","",false);
        }
        else if (replacementType.toLowerCase().equals("sand")) {
            candidateTileIds = library.getMapTileIdChoices("ground_tiles",world.brownGroundColor,"ground","","","",false);
        }
        else if (replacementType.toLowerCase().equals("grass")) {
            candidateTileIds = library.getMapTileIdChoices("ground_tiles",world.groundColor,"ground","","","",false);
        }
        else {
            // Only "deepwater", "sand" and "grass" rings are supported
            return;
        }

        int X1=X-radius;
        int X2=X+radius;
        // Y1 is the higher row, because the loop runs downward.
        int Y1=Y+radius;
        int Y2=Y-radius;
        // Clamps the box to indices 2 through size-3, keeping a two-cell margin from each map
        // edge.
        if (X1<2) {X1=2;}
        if (X2>mapWidth-3) {X2=mapWidth-3;}
        if (Y1>mapHeight-3) {Y1=mapHeight-3;}
        if (Y2<2) {Y2=2;}
        // Truncated half radius, at least 1. Radius 5 gives 2, and radius 1 gives 1.
        int increment = (int)(radius/2.0F);
        if (increment<1) {increment=1;}

        int oldX1,oldX2;

        // Start at the top row of the ring and work down to the bottom row,
        // cutting the corners of the first and last rows to round the ring
        for (int i = Y1; i >= Y2; i--) {
            String printLine = "";
            oldX1 = X1;
            oldX2 = X2;
            // Rows within increment of the top or bottom are inset by increment minus their
            // distance from that edge, to round the corners. With radius 4 (increment 2), rows are
            // inset 2, 1, 0, …, 0, 1, 2.
            if (i > Y1-increment) {
                X1 +=(increment-(Y1-i));
                X2 -=(increment-(Y1-i));
                printLine +=library.repeatString(" ",(increment-(Y1-i)));
            }
            else if (i < Y2+increment) {
                X1 +=(increment-(i-Y2));
                X2 -=(increment-(i-Y2));
                printLine +=library.repeatString(" ",(increment-(i-Y2)));
            }
            for (int j = X1; j <= X2; j++) {
                Boolean bExtraOcean = false;
                if (replacementType.toLowerCase().equals("deepwater")) {
                    if (isGroundEmpty(j,i)  ||
                            (getCellTileWeather(mapLayerGround,j,i).equals(world.groundColor) &&
                             getCellTileType(mapLayerGround,j,i).equals("deep_trans"))) {
                        bExtraOcean = true;
                    }
                }
                else if (replacementType.toLowerCase().equals("sand")) {
                    if (isCellBeach(j,i) || isCellWater(j,i)) {bExtraOcean = true;}
                }
                else if (replacementType.toLowerCase().equals("grass")) {
                    if (isCellBeach(j,i) || isCellWater(j,i)) {bExtraOcean = true;}
                }
                if (bExtraOcean) {
                    int tileId = library.getRandomChoiceInt(candidateTileIds);
                    // A zero id means no candidate tile was picked, so the cell is left unchanged.
                    if (tileId!=0) {
                        setCellTile(mapLayerGround, tileId, j, i, false);
                        printLine +="X";
                    }
                    else {
                        printLine +="+";
                    }
                }
                else {
                    printLine +="o";
                }
            }
            Log.i("RandomMapGenerator", printLine);
            // The inset is applied to X1/X2 in place, so the unclamped-row bounds are restored
            // before the next row.
            X1=oldX1;
            X2=oldX2;
        }
    }

}
