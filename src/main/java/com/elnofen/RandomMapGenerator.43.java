package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

import java.io.InputStream;

public class RandomMapGenerator {
    public int mapHeight;
    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;
    public int mapWidth;
    private World world;

    private void makeAClearing(int centerX, int centerY, int radius, float clearRate) {
        // Clear surface tiles around centerX, centerY within radius, sparing water, cliffs and gates
        Log.i("RandomMapGenerator", "making a clearing at " + centerX + ", " + centerY + " radius=" + radius + " clearRate=" + clearRate + "%");
        for (int y = centerY - radius; y <= centerY + radius; y++) {
            int offset = Math.abs(radius - (centerY - y));
            for (int x = centerX - offset; x <= centerX + offset; x++) if (y >= 0 && y < this.mapHeight && x > 0 && x < this.mapWidth) {
                // don't mess up water
                String groundTileSet = getCellTileSet(this.mapLayerGround, x, y);
                // Only the surface layer is ever cleared. The ground layer is read only to spare
                // water tiles.
                String surfaceTileSet = getCellTileSet(this.mapLayerSurface, x, y);
                if (groundTileSet.equals(this.world.waterTileSet) == false) {
                    if (surfaceTileSet.contains("cliff_tiles") == false) {
                        if (surfaceTileSet.contains("gate_tiles") == false) {
                            // MathUtils.random(100) returns a whole number from 0 to 100
                            // inclusive, so clearRate is a percentage. At 100 every eligible tile
                            // is cleared, and even at 0 about one tile in 101 is still cleared.
                            if (MathUtils.random(100) <= clearRate) {
                                clearCellTile(this.mapLayerSurface, x, y);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rectangular variant. Both bounds are inclusive, so width 3 and height 2 visit 4 columns by 3
     * rows starting at ulx, uly.
     */
    private void makeAClearing(int ulx, int uly, int width, int height, float clearRate) {
        Log.i("RandomMapGenerator", "making a clearing at ulx=" + ulx + " uly=" + uly + " w=" + width + " h=" + height + " clearRate=" + clearRate + "%");
        for (int y = uly; y <= uly + height; y++) {
            for (int x = ulx; x <= ulx + width; x++) if (y >= 0 && y < this.mapHeight && x > 0 && x < this.mapWidth) {
                // don't mess up water
                String groundTileSet = getCellTileSet(this.mapLayerGround, x, y);
                String surfaceTileSet = getCellTileSet(this.mapLayerSurface, x, y);
                if (groundTileSet.equals(this.world.waterTileSet) == false) {
                    if (surfaceTileSet.contains("cliff_tiles") == false) {
                        if (surfaceTileSet.contains("gate_tiles") == false) {
                            if (MathUtils.random(100) <= clearRate) {
                                clearCellTile(this.mapLayerSurface, x, y);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks for a world-specific file in local storage, then in internal assets, then falls back
     * to the shared internal maps folder. Returns 0 when no file is found or the root element is
     * not "map".
     */
    private int getStampWidth(String filename) {
        // try: data/F/maps/stamp_name.tmx
        // then: data/maps/stamp_name.tmx
        FileHandle file = null;
        String world = "data/" + this.world.path + "maps/" + filename + ".tmx";
        String basic = "data/maps/" + filename + ".tmx";
        if (Gdx.files.local(world).exists()) {
            file = Gdx.files.local(world);
        } else if (Gdx.files.internal(world).exists()) {
            file = Gdx.files.internal(world);
        } else if (Gdx.files.internal(basic).exists()) {
            file = Gdx.files.internal(basic);
        } else {
            // we didn't find it
            return 0;
        }
        InputStream istream = file.read();
        com.badlogic.gdx.utils.XmlReader xml = new com.badlogic.gdx.utils.XmlReader();
        com.badlogic.gdx.utils.XmlReader.Element root = xml.parse(istream);
        if (root.getName().equals("map") == false) {
            System.out.println("file data/" + this.world.path + "maps/" + filename + ".tmx is not a stamp XML file.");
            return 0;
        }
        // A missing width attribute yields 0. A non-numeric value throws NumberFormatException.
        return Integer.valueOf(root.getAttribute("width", "0"));
    }

    /**
     * Uses the same lookup order as getStampWidth, so both sizes come from the same file. Keep the
     * two methods in step.
     */
    private int getStampHeight(String filename) {
        // try: data/F/maps/stamp_name.tmx
        // then: data/maps/stamp_name.tmx
        FileHandle file = null;
        String world = "data/" + this.world.path + "maps/" + filename + ".tmx";
        String basic = "data/maps/" + filename + ".tmx";
        if (Gdx.files.local(world).exists()) {
            file = Gdx.files.local(world);
        } else if (Gdx.files.internal(world).exists()) {
            file = Gdx.files.internal(world);
        } else if (Gdx.files.internal(basic).exists()) {
            file = Gdx.files.internal(basic);
        } else {
            // we didn't find it
            return 0;
        }
        InputStream istream = file.read();
        com.badlogic.gdx.utils.XmlReader xml = new com.badlogic.gdx.utils.XmlReader();
        com.badlogic.gdx.utils.XmlReader.Element root = xml.parse(istream);
        if (root.getName().equals("map") == false) {
            System.out.println("file data/" + this.world.path + "maps/" + filename + ".tmx is not a stamp XML file.");
            return 0;
        }
        return Integer.valueOf(root.getAttribute("height", "0"));
    }
}
