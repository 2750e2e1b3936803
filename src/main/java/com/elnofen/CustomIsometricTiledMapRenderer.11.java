package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

/**
 * Renders an isometric tiled map together with characters, their status bars, an optional grid
 * overlay and free sprite regions, each lit per tile. Draw calls outside the window of rows and
 * columns set by setRowColumns are skipped, so that method must run before drawing.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {

    public static float FLIP_XOFFSET = 0.03F;

    public static float WATER_DEEP_YOFFSET = 0.15F;
    public static float WATER_DEEP_YOFFSET_FOR_WATERONLY = 0.3F;
    public static float WATER_MEDIUM_YOFFSET = 0.5F;
    public float WATER_YOFFSET = FULL_WATER_YOFFSET;
    public static float CHARACTER_YOFFSET = 0.92F;
    public static float CHARACTER_XOFFSET = 0.6F;
    public static float HUMAN_XOFFSET = -0.15F;
    public static float HUMAN_FLIP_XOFFSET = 0.32F;

    TextureRegion statusIconTR;
    public Boolean showGrid;
    public Boolean showOnlySelectedCharacterStatusBars;

    private Vector2 topRight;
    private Vector2 bottomLeft;
    private Vector2 topLeft;
    private Vector2 bottomRight;

    private Vector2 tr, bl, tl, br;
    /**
     * The raw bounds are the padded view edges; the unraw ones are clamped to the map and are what
     * the drawing code tests against.
     */
    private int topRow, bottomRow, leftCol, rightCol, topRowRaw, bottomRowRaw, leftColRaw, rightColRaw;

    private TextureRegion myRegion;
    private float ambientLight;
    private float myALight;
    private float overrideAmbientLight;
    private Color myColor;

    Texture gridTX;
    TextureRegion gridTR;
    float gridTRWidth, gridTRHeight, gridTRu1, gridTRv1, gridTRu2, gridTRv2;

    float x1, y1, x2, y2, u1, v1, u2, v2;
    float x, y;

    private Library library;
    private MapTile mt;

    private int[][] groundTileId;
    private Boolean[][] groundTileDeepWater, groundTileMediumWater, groundTileShallowWater;
    private float[][] checkLighting, surfaceTileLighting, ambientTileLighting;
    private CharacterRenderer myCharacter;

    float layerOffsetX;
    float layerOffsetY;

    private CharacterRenderer selectedCharacter;
    private float aspectRatio;

    private float[] vertices1; // general purpose array for computing vertices
    float tileWidth, tileHeight, halfTileWidth, halfTileHeight, inverseTileWidth;
    int mapWidth, mapHeight;

    /**
     * Works out body and status bar offsets in tile units, then draws the body unless it is
     * submerged, then draws status bars unless the character is to stay hidden.
     */
    public void drawSpecificCharacter(CharacterRenderer character, TiledMapTileLayer layer, float alpha, Boolean overSubmerged) {
        float drawX;
        float drawY;
        float statusY;
        float drawXOffset;
        float opacity = character.opacity;

        Boolean submerged = overSubmerged;
        drawY = CHARACTER_YOFFSET;
        // Shorter bodies raise the bar. A bodyHeight of 0.8 gives 0.8 + 1.25 * 0.2 = 1.05.
        statusY = 0.8F + 1.25F * (1.0F - character.animations.getBody().bodyHeight);
        // Thicker bodies shift the sprite. A bodyThickness of 1.2 adds 0.7 * 0.2 = 0.14 to the
        // offset.
        drawX = character.getAnimationXOffset() - CHARACTER_XOFFSET + 0.7F * (character.animations.getBody().bodyThickness - 1.0F);

        if (character.isFlipped()) {
            drawX = -character.getAnimationXOffset() + CHARACTER_XOFFSET + FLIP_XOFFSET - 0.7F * (character.animations.getBody().bodyThickness - 1.0F);
            if (myCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
                drawX += HUMAN_FLIP_XOFFSET;
            }
        }
        if (myCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
            drawX += HUMAN_XOFFSET;
        }
        drawXOffset = drawX;

        float xx = character.getGridX();
        float yy = character.getGridY();
        Boolean visibilityFlag = false;

        // Downed or sleeping ground walkers get their bar moved by 0.4 of the character offset,
        // scaled by body size.
        if (!character.winged && (character.stats.isDown() || character.getAIMode() == CharacterRenderer.aiModes.ASLEEP)) {
            statusY = statusY + CHARACTER_YOFFSET * 0.4F * character.animations.getBody().bodyScale;
        }
        if ((character.animations.isLow() && character.winged && character.downWhenStunned) ||
            (character.winged && character.getAIMode() == CharacterRenderer.aiModes.ASLEEP)) {
            statusY = statusY + CHARACTER_YOFFSET * 3.00F * character.animations.getBody().bodyScale;
        }

        // Levitating characters skip all water handling and are offset by a flat 0.5 instead.
        if (!character.stats.isLevitating()) {
            if (character.wingedFlying) {
                // (No offset for wing flyers)
            } else {
                // A water walker on any water tile is raised by 0.15 rather than sunk.
                if (character.stats.isWaterWalking() && (groundTileShallowWater[(int) xx][(int) yy] || groundTileMediumWater[(int) xx][(int) yy] || groundTileDeepWater[(int) xx][(int) yy])) {
                    drawY = drawY - 0.15F;
                    statusY = statusY - 0.15F;
                } else {
                    if (myCharacter.inDeepWater || myCharacter.animations.usingSwimAnimations) {
                        // A submerged body is not drawn at all, but its status bars still are.
                        submerged = true;
                        if (myCharacter.stats.waterOnly) {
                            drawY += WATER_DEEP_YOFFSET_FOR_WATERONLY;
                            statusY += WATER_DEEP_YOFFSET;
                        } else {
                            drawY += WATER_DEEP_YOFFSET;
                            statusY += 1.0F;
                            if (myCharacter.shortStature) {
                                drawY -= WATER_DEEP_YOFFSET * 2f * (1.0F - myCharacter.animations.getBody().bodyHeight);
                                statusY -= WATER_DEEP_YOFFSET * 3f * (1.0F - myCharacter.animations.getBody().bodyHeight);
                            }
                        }
                    } else if (myCharacter.inMediumWater) {
                        submerged = true;
                        drawY += WATER_MEDIUM_YOFFSET;
                        statusY += WATER_MEDIUM_YOFFSET;
                    } else if (myCharacter.inWater) {
                        drawY += WATER_YOFFSET;
                        statusY += WATER_YOFFSET;
                    }
                }
            }
        } else {
            drawY = drawY - 0.5F;
            statusY = statusY - 0.5F;
        }

        character.animations.getBody().getBodyScale();
        drawY = drawY + 0.32F + character.getAnimationYOffset();

        float statusOffsetY = statusY + character.getStatusBarYOffset();

        // Hidden or invisible characters that are not player controlled get no status bars.
        if ((character.stats.hidden || character.stats.isInvisible()) && !character.isPlayerControlled()) {
            visibilityFlag = true;
        }
        if (myCharacter.stats.hidden || myCharacter.stats.isInvisible()) {
            opacity = opacity * 0.35F;
        }
        if (myCharacter.stats.isSwallowed()) {
            opacity = 0;
            visibilityFlag = true;
        }

        float sx, sy; // status bar position
        // The status bar always follows the displaced position. Lighting is sampled at the
        // undisplaced tile.
        if (character.stats.isDisplacing()) {
            sx = xx + character.stats.getDisplacementX();
            sy = yy + character.stats.getDisplacementY();
            // Below the displacement light threshold the sprite is drawn at the displaced position too
            myALight = ambientLight;
            mt = library.getMapTileFromLibrary(groundTileId[(int)xx][(int)yy]);
            if ((mt != null) && (mt.getOverrideAmbientLighting() == 1.0f)) {
                myALight = overrideAmbientLight;
            }
            float cLightVal = MathUtils.clamp((myALight * ambientTileLighting[(int)xx][(int)yy]) + surfaceTileLighting[(int)xx][(int)yy] + checkLighting[(int)xx][(int)yy], 0, 1);
            if (cLightVal < character.stats.getDisplacementLightThreshold()) {
                xx = xx + character.stats.getDisplacementX();
                yy = yy + character.stats.getDisplacementY();
            }
        } else {
            sx = xx;
            sy = yy;
        }
        // Large frames are lowered by 0.33 per unit over 1. A frameSize of 2 lowers the sprite by
        // 0.33.
        if (character.animations.getBody().frameSize > 1.0f) {
            float frameSize = character.animations.getBody().frameSize;
            if (ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.DESKTOP) {
                frameSize = myCharacter.animations.getBody().frameSize;
            }
            drawY = drawY - 0.33F * (frameSize-1.0f);
            statusOffsetY = statusOffsetY - 0.33F * (character.animations.getBody().frameSize - 1.0f);
        }

        if (!submerged) {
            myRegion = character.getTextureRegion();
            if (myRegion != null) {
                float inverseScale = ScreenManager.getInstance().getSpriterRenderer().inverseScaleMultiplier;
                if (character.stats.isBlurred()) {
                    // Blurred: draw the character twice, shifted to each side
                    renderSpriteRegion(layer, myRegion, xx+0.1f, yy, opacity * alpha * 1.5f, character.isFlipped(), true, drawXOffset, drawY, 1.0f * inverseScale, false, 0f);
                    renderSpriteRegion(layer, myRegion, xx-0.1f, yy, opacity * alpha * 1.5f, character.isFlipped(), true, drawXOffset, drawY, 1.0f * inverseScale, false, 0f);
                } else {
                    renderSpriteRegion(layer, myRegion, xx, yy, opacity * alpha, character.isFlipped(), true, drawXOffset, drawY, 1.0f * inverseScale, false, 0f);
                }
            } else {
                // Without a texture region the status bars are suppressed too.
                visibilityFlag = true;
            }
        }

        statusIconTR = null;
        if (!visibilityFlag) {
            statusIconTR = character.getStatusEffectIcon(false);
            if (!character.stats.isDead()) {
                float transparency = 1.0f;
                if ((myCharacter.isPlayerControlled() && myCharacter.stats.isInvisible())) {
                    transparency = 0.35F;
                }
                if (myCharacter.stats.isSwallowed()) {
                    transparency = 0;
                }
                // Filtered-out characters still go through the bar drawing call, only at zero
                // alpha.
                if (showOnlySelectedCharacterStatusBars && ((selectedCharacter == null) || (!character.getId().equals(selectedCharacter.getId())))) {
                    transparency = 0;
                }
                float healthRatio = character.stats.getHealthPercent();
                float staminaRatio = character.stats.getStaminaPercent();
                // A zero percentage while points remain above zero is shown as a full bar.
                if ((healthRatio == 0f) && (character.stats.health > 0)) {
                    healthRatio = 1f;
                }
                if ((staminaRatio == 0f) && (character.stats.stamina > 0)) {
                    staminaRatio = 1f;
                }
                drawSpriteStatusBars(layer, character.getCharacterHeight(), sx, sy, 1.0f * transparency, character.isFlipped(), healthRatio, staminaRatio, -0.12f, statusOffsetY, character.isPlayerControlled(), statusIconTR);
            }
        }
    }

    // SET THE ROWS AND COLUMNS THAT ARE VISIBLE IN THE CURRENT VIEW
    public void setRowColumns(float widthMargin) {
        // Margins under 0.5 count as none, and larger ones are cut to whole units. For example,
        // 1.7 becomes 1.
        if (widthMargin < 0.5f) {
            widthMargin = 0;
        }
        int intMargin = (int)widthMargin;
        topRight.set(viewBounds.x - intMargin + viewBounds.width - layerOffsetX, viewBounds.y + intMargin - layerOffsetY);
        bottomLeft.set(viewBounds.x + intMargin - layerOffsetX, viewBounds.y + viewBounds.height - intMargin - layerOffsetY);
        topLeft.set(viewBounds.x + intMargin - layerOffsetX, viewBounds.y + intMargin - layerOffsetY);
        bottomRight.set(viewBounds.x - intMargin + viewBounds.width - layerOffsetX, viewBounds.y + viewBounds.height - intMargin - layerOffsetY);

        aspectRatio = viewBounds.height / viewBounds.width;

        // Two tiles of padding on every side keep tiles that are partly visible at the edges in
        // range.
        topRowRaw = (int) (translateScreenToIso(bottomRight).y * inverseTileWidth) + 2;
        bottomRowRaw = (int) (translateScreenToIso(topLeft).y * inverseTileWidth) - 2;
        leftColRaw = (int) (translateScreenToIso(bottomLeft).x * inverseTileWidth) - 2;
        rightColRaw = (int) (translateScreenToIso(topRight).x * inverseTileWidth) + 2;

        // These corners are the plain view corners, without the margin.
        tr = new Vector2(((viewBounds.x + viewBounds.width) - layerOffsetX), (viewBounds.y - layerOffsetY));
        bl = new Vector2((viewBounds.x - layerOffsetX), ((viewBounds.y + viewBounds.height) - layerOffsetY));
        tl = new Vector2((viewBounds.x - layerOffsetX), (viewBounds.y - layerOffsetY));
        br = new Vector2(((viewBounds.x + viewBounds.width) - layerOffsetX), ((viewBounds.y + viewBounds.height) - layerOffsetY));

        // Clamp to the map. If the view lies wholly off the map, a lower bound can end up above
        // its upper bound, and the loops then draw nothing.
        rightCol = rightColRaw;
        leftCol = leftColRaw;
        topRow = topRowRaw;
        bottomRow = bottomRowRaw;
        if (rightCol > mapWidth - 1) {
            rightCol = mapWidth - 1;
        }
        if (leftCol < 0) {
            leftCol = 0;
        }
        if (topRow > mapHeight - 1) {
            topRow = mapHeight - 1;
        }
        if (bottomRow < 0) {
            bottomRow = 0;
        }
    }
// RENDER GRID IF ACTIVATED
public void renderGrid(float cameraRotation) {
    if (gridTR == null) {
        return;
    }
    if (!showGrid) {
        return;
    }
    if (!batch.isDrawing()) {
        batch.begin();
    }
    // Rows run from top down to bottom, and columns from left to right.
    for (int row = topRow; row >= bottomRow; row--) {
        for (int col = leftCol; col <= rightCol; col++) {
            // A failure on one tile is logged, and the rest of the grid still draws.
            try {
                x = (col + row) * halfTileWidth;
                y = (row - col) * halfTileHeight;
                x1 = x + (0.0f * unitScale) + layerOffsetX;
                y1 = y + (0.0f * unitScale) + layerOffsetY;
                x2 = x1 + (gridTRWidth * unitScale * 2);
                y2 = y1 + (gridTRHeight * unitScale * 2);
                // The camera rotation value is used as the alpha of a white tint.
                float myColor = Color.toFloatBits(1f, 1f, 1f, cameraRotation);
                vertices = getVertices(x1, y1, x2, y2, gridTRu1, gridTRv1, gridTRu2, gridTRv2, myColor, false, false, 0);
                // The call uses 20 floats: 4 corners of x, y, packed colour, u and v.
                batch.draw(gridTX, vertices, 0, 20);
            } catch (Exception e) {
                Log.i("CustomIsometricTiledMapRenderer", "error rendering grid " + col + ", " + row + ": " + e.toString());
            }
        }
    }
}
    
    /**
     * Sizes the draw by the region's pixel size. A null region gives 0 by 0, and the overload
     * below then returns at once.
     */
    public void renderSpriteRegion(
            TiledMapTileLayer layer, TextureRegion myRegion, float row, float col, float alpha, Boolean flipX,
            Boolean isFront, float originX, float originY, float multiplier, Boolean shiftXOriginFlipped, float darkenLighting) {
        float w = 0;
        float h = 0;
        if (myRegion != null) {
            w = myRegion.getRegionWidth();
            h = myRegion.getRegionHeight();
        }
        this.renderSpriteRegion(layer, myRegion, row, col, alpha, flipX, isFront, originX, originY, multiplier, w, h, shiftXOriginFlipped, darkenLighting);
    }

    public void renderSpriteRegion(
            TiledMapTileLayer layer, TextureRegion myRegion, float row, float col, float alpha, Boolean flipX,
            Boolean isFront, float originX, float originY, float multiplier, float width, float height, Boolean shiftXOriginFlipped, float darkenLighting) {

        // A null region draws nothing and leaves the batch untouched.
        if (myRegion == null) {
            return;
        }
        // The batch is begun here if needed and left drawing for the caller.
        if (!batch.isDrawing()) {
            batch.begin();
        }

        batch.setColor(1, 1, 1, 1);
        // Alpha is carried through myColor into the packed vertex colour. The batch colour is
        // reset to opaque white again once drawing is done.
        myColor = batch.getColor();
        myColor.a = alpha;

        // Here row is the grid x and the first array index, so it is checked against the column
        // bounds. Likewise col is checked against the row bounds.
        if ((col >= bottomRow) && (col <= topRow) &&
                ((row >= leftCol) && (row <= rightCol))) {
            try {
                // Centres the sprite horizontally on the tile. A 64 px region at unitScale 1 and
                // multiplier 1.5 shifts left by 48.
                float x = (col + row) * halfTileWidth - width * 0.5f * unitScale * multiplier;
                float y = (col - row) * halfTileHeight;
                // The origin is given in whole tiles. A larger originY draws lower, and this is
                // how the water offsets sink a character.
                x = x - (tileWidth * originX);
                y = y - (tileHeight * originY);

                // Scaled sprites are shifted toward their facing side by a quarter tile width per
                // unit of multiplier over 1.
                if (shiftXOriginFlipped) {
                    if (flipX) {
                        x = x - ((multiplier - 1.0f) * halfTileWidth * 0.50f);
                    }
                    else {
                        x = x + ((multiplier - 1.0f) * halfTileWidth * 0.50f);
                    }
                }
                this.myRegion = myRegion;
                x1 = x + layerOffsetX + halfTileWidth;
                y1 = y + layerOffsetY + halfTileHeight;
                x2 = x1 + (unitScale * width * multiplier);
                y2 = y1 + (unitScale * height * multiplier);
                u1 = myRegion.getU();
                // V is swapped so that the region's top lands at y2, the higher edge.
                v1 = myRegion.getV2();
                u2 = myRegion.getU2();
                v2 = myRegion.getV();
                // LIGHTING
                myALight = ambientLight;
                // Indices are truncated toward zero. A position past the lighting arrays throws,
                // and the catch below logs it and skips the draw.
                mt = library.getMapTileFromLibrary(groundTileId[(int)row][(int)col]);
                if ((mt != null) && (mt.getOverrideAmbientLighting() == 1.0f)) {
                    myALight = overrideAmbientLight;
                }
                // darkenLighting acts as a floor. For example, 0.5 * 0.4 + 0.1 + 0 = 0.3 is raised
                // to 0.5 when darkenLighting is 0.5.
                float cLightVal = MathUtils.clamp((myALight * ambientTileLighting[(int)row][(int)col]) + surfaceTileLighting[(int)row][(int)col] + checkLighting[(int)row][(int)col], darkenLighting, 1);
                // Light scales only RGB. Alpha is the draw alpha times the layer opacity.
                float brightness = Color.toFloatBits(
                        (myColor.r * cLightVal),
                        (myColor.g * cLightVal),
                        (myColor.b * cLightVal),
                        (myColor.a * layer.getOpacity())
                );
                vertices1 = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, brightness, flipX, isFront, 0);
                batch.draw(myRegion.getTexture(), vertices1, 0, 20);
            } catch (Exception e) {
                Log.i("CustomIsometricTiledMapRenderer", "error rendering sprite region "+row + ", " + col + ": " + e.toString());
            }
        } else {
            Log.i("CustomIsometricTiledMapRenderer","   ...FX off-screen at " + row +", "+ col);
        }
        batch.setColor(1, 1, 1, 1);
    }

    // Draws a region stretched between two tile-space positions
    public void renderSpriteRegion(
            TiledMapTileLayer layer, TextureRegion myRegion, float row, float col, float rowWidth, float colHeight,
            float alpha, Boolean flipX, Boolean isFront, float originX, float originY, float multiplier, Boolean shiftXOriginFlipped, float darkenLighting) {

        if (myRegion == null) {
            return;
        }
        if (!batch.isDrawing()) {
            batch.begin();
        }

        batch.setColor(1, 1, 1, 1);
        myColor = batch.getColor();
        myColor.a = alpha;

        if ((col >= bottomRow) && (col <= topRow) &&
                ((row >= leftCol) && (row <= rightCol))) {
            try {
                float x = (col + row) * halfTileWidth;
                float y = (col - row) * halfTileHeight;

                x = x - (tileWidth * originX);
                y = y - (tileHeight * originY);

                if (shiftXOriginFlipped) {
                    if (flipX) {
                        x = x - ((multiplier - 1.0f) * halfTileWidth * 0.50f);
                    }
                    else {
                        x = x + ((multiplier - 1.0f) * halfTileWidth * 0.50f);
                    }
                }
                this.myRegion = myRegion;
                x1 = x + layerOffsetX + halfTileWidth;
                y1 = y + layerOffsetY + halfTileHeight;
                // The far corner is a second tile position, so the region stretches between two
                // grid points. Here multiplier only shifts x and does not scale the size.
                x2 = (rowWidth + colHeight) * halfTileWidth - (tileWidth * originX) + layerOffsetX + halfTileWidth;
                y2 = (colHeight - rowWidth) * halfTileHeight - (tileHeight * originY) + layerOffsetY + halfTileHeight;
                u1 = myRegion.getU();
                v1 = myRegion.getV2();
                u2 = myRegion.getU2();
                v2 = myRegion.getV();
                // LIGHTING
                myALight = ambientLight;
                mt = library.getMapTileFromLibrary(groundTileId[(int)row][(int)col]);
                if ((mt != null) && (mt.getOverrideAmbientLighting() == 1.0f)) {
                    myALight = overrideAmbientLight;
                }
                float cLightVal = MathUtils.clamp((myALight * ambientTileLighting[(int)row][(int)col]) + surfaceTileLighting[(int)row][(int)col] + checkLighting[(int)row][(int)col], 0, 1);
                // In this overload darkenLighting is added instead of used as a floor. For
                // example, 0.3 + 0.2 gives 0.5, a negative value darkens, and zero leaves the
                // value as it is.
                if (darkenLighting != 0) {
                    cLightVal = MathUtils.clamp(darkenLighting+cLightVal, 0, 1);
                }
                float brightness = Color.toFloatBits(
                        (myColor.r * cLightVal),
                        (myColor.g * cLightVal),
                        (myColor.b * cLightVal),
                        (myColor.a * layer.getOpacity())
                );
                vertices1 = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, brightness, flipX, isFront, 0);
                batch.draw(myRegion.getTexture(), vertices1, 0, 20);
            } catch (Exception e) {
                Log.i("CustomIsometricTiledMapRenderer", "error rendering sprite region (g) "+row + ", " + col + ": " + e.toString());
            }
        } else {
            Log.i("CustomIsometricTiledMapRenderer","   ...FX off-screen at " + row +", "+ col);
        }
        batch.setColor(1, 1, 1, 1);
    }
}
