package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {



    public enum layers {NONE, GROUND, SURFACE, HIGHLIGHT, MOVEPATH}

    private int[][] groundTileId;

    TextureRegion region;

    private ArrayList<CharacterRenderer> combatCharacters;
    private MapTile mt;
    private float[] vertices1;
    private float[][] surfaceTileLighting;
    private Library library;
    private float ambientLight;
    private float myALight;
    private float overrideAmbientLight;
    private float[][] checkLighting;
    private float[][] ambientTileLighting;
    private Color myColor;

    private int leftCol;
    private int rightCol;
    private int topRow;
    private int bottomRow;

    float x1;
    float y1;
    float u1;
    float v1;
    float x2;
    float y2;
    float u2;
    float v2;

    float tempV;
    float tempU;

    float layerOffsetX;
    float layerOffsetY;
    float halfTileWidth;
    float halfTileHeight;
    float tileHeight;
    float tileWidth;

    // shared vertex buffer: 4 corners of x, y, color, u, v
    float[] v;

    private TextureRegion healthBarTx;
    private TextureRegion staminaBarTx;
    public Boolean showStatusBars;

    private TextureRegion myRegion;

    public void renderSprite(TiledMapTileLayer layer, Texture region, float gridX, float gridY, float elevation, Boolean flipHoriz, Boolean flipVert, float displayXOffset, float displayYOffset, float spriteSize, Boolean autoResize) {
        if (region == null) return;
        // Starts the batch if needed, so this can be called outside begin/end. The batch is left
        // drawing for the caller to end.
        if(!batch.isDrawing()) batch.begin();

        myColor = batch.getColor();
        // The elevation value rides in the alpha channel and is multiplied by the layer opacity
        // when the color is packed.
        myColor.a = elevation;
        float myTileWidth = layer.getTileWidth() * unitScale;
        float myTileHeight = layer.getTileHeight() * unitScale;
        float layerOffsetX = layer.getRenderOffsetX() * unitScale;
        float layerOffsetY = -layer.getRenderOffsetY() * unitScale;
        float myHalfTileWidth = myTileWidth * 0.5f;
        float myHalfTileHeight = myTileHeight * 0.5f;

        // Cells outside the visible column and row range are skipped, but only after the batch has
        // been started.
        if (gridX < leftCol || gridX > rightCol || gridY < bottomRow || gridY > topRow) return;

        // Isometric projection: screen x is (gridX + gridY) * halfWidth and screen y is (gridY -
        // gridX) * halfHeight. With 64x32 tiles, unitScale 1, gridX 2 and gridY 3, sx = 160 and sy
        // = 16.
        float sx = gridX * myHalfTileWidth + gridY * myHalfTileWidth;
        try {
            sx = sx - region.getWidth() * 0.5f * unitScale * spriteSize - displayXOffset * myTileWidth;
            float sy = gridY * myHalfTileHeight - gridX * myHalfTileHeight - myTileHeight * displayYOffset;

            // When resized, the sprite is pushed one tile width per extra size unit, to the right
            // when flipped and to the left otherwise.
            if (autoResize && spriteSize != 1) {
                if (flipHoriz) sx += ((spriteSize-1)*myTileWidth);
                else sx -= ((spriteSize-1)*myTileWidth);
            }

            // Covers the whole texture, and a new region is allocated on every call.
            myRegion = new TextureRegion(region, region.getWidth(), region.getHeight());

            x1 = sx + layerOffsetX + myHalfTileWidth;
            y1 = sy + layerOffsetY + myHalfTileHeight;
            x2 = x1 + myRegion.getRegionWidth() * unitScale * spriteSize;
            y2 = y1 + myRegion.getRegionHeight() * unitScale * spriteSize;
            // v1 takes getV2 and v2 takes getV because texture v grows downward while screen y
            // grows upward, so the bottom edge y1 needs V2.
            u1 = myRegion.getU();
            v1 = myRegion.getV2();
            u2 = myRegion.getU2();
            v2 = myRegion.getV();
            myALight = ambientLight;

            mt = library.getMapTileFromLibrary(groundTileId[(int) gridX][(int) gridY]); //get the ground tile to check its lighting override
            if (mt != null && mt.getOverrideAmbientLighting() == 1) {
                myALight = overrideAmbientLight;
            }

            //set the lighting
            float l = MathUtils.clamp(((myALight) * ambientTileLighting[(int) gridX][(int) gridY] + surfaceTileLighting[(int) gridX][(int) gridY] + checkLighting[(int) gridX][(int) gridY]), 0f, 1f);
            float oColorBits = Color.toFloatBits(myColor.r * l, myColor.g * l, myColor.b * l, myColor.a * layer.getOpacity());

            float[] vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, oColorBits, flipHoriz, flipVert, 0);
            batch.draw(myRegion.getTexture(), vertices, 0, 20);
        }
        catch(Exception ex)
        {
            Log.i("CustomIsometricTiledMapRenderer", "error rendering sprite " + gridX + ", " + gridY + ": " + ex.toString());
        }
    }

    public void drawSpriteStatusBars(TiledMapTileLayer layer, int unitHeight, float gridX, float gridY, float elevation, Boolean flipHoriz, float stamina, float health, float displayXOffset, float displayYOffset, Boolean isObstruction, TextureRegion iconRegion) {

        // showStatusBars is a Boolean and is unboxed here outside the try, so it must be set
        // before this is called.
        if(!showStatusBars) return;

        try {

            myColor = batch.getColor();
            myColor.a = elevation;

            //handle the health bar/regions
            int staminaSize = (int) (staminaBarTx.getRegionWidth() * stamina);
            // Any nonzero value gets at least one pixel. With a 40-pixel bar and 0.01, the width
            // truncates to 0 and is raised to 1.
            if (stamina > 0f && staminaSize < 1) staminaSize = 1;

            int healthSize = (int) (healthBarTx.getRegionWidth() * health);
            if (health > 0f && healthSize < 1) healthSize = 1;

            if (gridX < leftCol || gridX > rightCol || gridY < bottomRow || gridY > topRow) return;

            float sx = 0f;
            // Reads the cached fields halfTileWidth, tileWidth and layerOffsetX/Y instead of the
            // layer, so they must already hold the current layer's values. The quarter-tile shift
            // moves the bars by tileWidth / 8 toward the facing side.
            if (flipHoriz) {
                sx = gridX * halfTileWidth + (gridY + .25f) * halfTileWidth - healthBarTx.getRegionWidth() * .5f * unitScale;
                sx += displayXOffset * tileWidth;
            } else {
                sx = gridX * halfTileWidth + (gridY - .25f) * halfTileWidth - healthBarTx.getRegionWidth() * .5f * unitScale;
                sx -= displayXOffset * tileWidth;
            }

            float sy = gridY * halfTileHeight - gridX * halfTileHeight - displayYOffset * tileHeight + (unitHeight + 10) * unitScale;

            x1 = sx + layerOffsetX + halfTileWidth;
            y1 = sy + layerOffsetY + halfTileHeight;
            x2 = x1 + (int) (((float) staminaSize)) * unitScale;
            y2 = y1 + healthBarTx.getRegionHeight() * unitScale;
            u1 = healthBarTx.getU();
            v1 = healthBarTx.getV2();
            u2 = healthBarTx.getU2();
            v2 = healthBarTx.getV();

            // Obstructions draw at full brightness. Others get 0.2 extra ambient so the bars stay
            // a little brighter than the sprite.
            float l = 1f;
            if (!isObstruction) {
                myALight = ambientLight;
                mt = library.getMapTileFromLibrary(groundTileId[(int) gridX][(int) gridY]); //get the ground tile to check its lighting override
                if (mt != null && mt.getOverrideAmbientLighting() == 1) {
                    myALight = overrideAmbientLight;
                }
                l = MathUtils.clamp(((myALight + 0.2f) * ambientTileLighting[(int) gridX][(int) gridY] + surfaceTileLighting[(int) gridX][(int) gridY] + checkLighting[(int) gridX][(int) gridY]), 0f, 1f);
            }

            float oColorBits = Color.toFloatBits(myColor.r * l, myColor.g * l, myColor.b * l, myColor.a * layer.getOpacity());

            vertices1 = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, oColorBits, flipHoriz, false, 0);
            batch.draw(healthBarTx.getTexture(), vertices1, 0, 20);

            // The second bar sits 15 scaled units above the first. Both bars share the first bar's
            // color.
            y1 = gridY * halfTileHeight - gridX * halfTileHeight - displayYOffset * tileHeight + (unitHeight + 25) * unitScale; //move it up in the air a little

            x1 = sx + layerOffsetX + halfTileWidth;
            y1 += layerOffsetY + halfTileHeight;
            x2 = x1 + (healthSize) * unitScale;
            y2 = y1 + staminaBarTx.getRegionHeight() * unitScale;
            u1 = staminaBarTx.getU();
            v1 = staminaBarTx.getV2();
            u2 = staminaBarTx.getU2();
            v2 = staminaBarTx.getV();

            vertices1 = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, oColorBits, flipHoriz, false, 0);
            batch.draw(staminaBarTx.getTexture(), vertices1, 0, 20);

            if (iconRegion != null) {
                y1 = gridY * halfTileHeight - gridX * halfTileHeight - displayYOffset * tileHeight + (unitHeight + 8) * unitScale; //move it up in the air a little

                y1 += layerOffsetY + halfTileHeight;
                // The icon is a 30x30 square drawn 29 units left of the bars and slightly below
                // the first one, never mirrored.
                x1 -= 29 * unitScale;
                y2 = y1 + 30 * unitScale;
                x2 = x1 + 30 * unitScale;
                u1 = iconRegion.getU();
                v1 = iconRegion.getV2();
                u2 = iconRegion.getU2();
                v2 = iconRegion.getV();

                vertices1 = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, oColorBits, false, false, 0);
                batch.draw(iconRegion.getTexture(), vertices1, 0, 20);
            }
        }
        catch(Exception ex)
        {
            Log.i("CustomIsometricTiledMapRenderer", "error rendering sprite status bars " + gridX + ", " + gridY + ": " + ex.toString());
        }
    }

    /**
     * Fills the shared buffer v and returns that same array, so each result must be drawn before
     * the next call overwrites it. Corners go (x1,y1), (x1,y2), (x2,y2), (x2,y1), five floats
     * each: x, y, packed color, u, v.
     */
    private float[] getVertices(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2, float oColor, Boolean flipHoriz, Boolean flipVert, int rotateTimes) {

        v[0] = x1;
        v[1] = y1;
        v[2] = oColor;
        v[3] = u1;
        v[4] = v1;

        v[5] = x1;
        v[6] = y2;
        v[7] = oColor;
        v[8] = u1;
        v[9] = v2;

        v[10] = x2;
        v[11] = y2;
        v[12] = oColor;
        v[13] = u2;
        v[14] = v2;

        v[15] = x2;
        v[16] = y1;
        v[17] = oColor;
        v[18] = u2;
        v[19] = v1;

        // Swaps u between left and right corners, mirroring the image without moving the quad.
        if (flipHoriz) {
            tempV = v[3];
            v[3] = v[13];
            v[13] = tempV;
            tempV = v[8];
            v[8] = v[18];
            v[18] = tempV;
        }

        if (flipVert) {
            tempV = v[4];
            v[4] = v[14];
            v[14] = tempV;
            tempV = v[9];
            v[9] = v[19];
            v[19] = tempV;
        }

        // Case 1 shifts every corner's UV one place along, case 2 swaps opposite corners for a
        // half turn, and case 3 shifts the other way. Any other value leaves the UVs as they are.
        if (rotateTimes != 0) {
            switch (rotateTimes) {
                case 1:
                    tempV = v[4];
                    v[4] = v[9];
                    v[9] = v[14];
                    v[14] = v[19];
                    v[19] = tempV;

                    tempU = v[3];
                    v[3] = v[8];
                    v[8] = v[13];
                    v[13] = v[18];
                    v[18] = tempU;
                    break;

                case 2:
                    tempU = v[3];
                    v[3] = v[13];
                    v[13] = tempU;
                    tempU = v[8];
                    v[8] = v[18];
                    v[18] = tempU;
                    tempV = v[4];
                    v[4] = v[14];
                    v[14] = tempV;
                    tempV = v[9];
                    v[9] = v[19];
                    v[19] = tempV;
                    break;

                case 3:
                    tempU = v[3];
                    v[3] = v[18];
                    v[18] = v[13];
                    v[13] = v[8];
                    v[8] = tempU;
                    tempV = v[4];
                    v[4] = v[19];
                    v[19] = v[14];
                    v[14] = v[9];
                    v[9] = tempV;
                    break;
            }
        }
        return v;
    }

    /**
     * Returns the first character whose grid position, truncated to int, equals (x, y), or null if
     * there is none.
     */
    private CharacterRenderer getCharacterInSpot(int x, int y) {
        CharacterRenderer foundCharRend = null;

        for (int i = 0; i < combatCharacters.size(); i++) {
            CharacterRenderer checkCharRend = combatCharacters.get(i);
            if ((int)checkCharRend.getGridX() == x && (int)checkCharRend.getGridY() == y) {
                foundCharRend = checkCharRend;
                break;
            }
        }
        return foundCharRend;
    }
}
