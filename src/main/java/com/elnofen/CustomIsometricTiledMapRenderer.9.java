package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Draws the isometric map's object cells, effects and combat-character rings. Each uses per-tile
 * lighting tables indexed by grid x and y, so every index must lie inside those arrays.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {

    public static float WATER_DEEP_YOFFSET = 0.15f;
    public static float WATER_MEDIUM_YOFFSET = 0.5f;
    public static float WATER_DEEP_YOFFSET_FOR_WATERONLY = 0.3f;

    public float WATER_YOFFSET = FULL_WATER_YOFFSET;
    public static float CHARACTER_YOFFSET = 0.92f; // * bodyScale
    public static float WINGED_CHARACTER_YOFFSET = 1.0f;
    public static float FLIP_XOFFSET = 0.03f;
    public static float CHARACTER_XOFFSET = 0.6f;

    float x, y, x1, y1, x2, y2, u1, v1, u2, v2;
    int mapWidth;
    int mapHeight;
    private Boolean mRenderSprites;

    private Library library;

    private int[][] groundTileId;
    private Boolean[][] groundTileShallowWater, groundTileDeepWater, groundTileMediumWater;

    private MapTile mt;
    private CharacterRenderer myCharacter;

    float halfTileWidth;
    float halfTileHeight;
    float layerOffsetX;
    float layerOffsetY;

    private int targetX, targetY;
    private Boolean day;

    private TextureRegion myRegion;
    private float ambientLight, overrideAmbientLight;
    private float[][] ambientTileLighting, surfaceTileLighting, checkLighting;
    private TiledMapTileLayer.Cell cell;

    private TiledMapTileLayer mObjectMapLayer;

    private Color myColor;
    private float myALight;
    private ArrayList<CharacterRenderer> combatCharacters;

    TextureRegion allyRingTR;
    Texture allyRingTX;
    TextureRegion enemyRingTR;
    Texture enemyRingTX;
    TextureRegion fxRegion;

    public void setTarget(int iX, int iY) {
        // The last column and row are excluded (bound is size - 1). Out-of-range input leaves the
        // previous target unchanged.
        if (iX >= 0 && iX < mapWidth - 1 && iY >= 0 && iY < mapHeight - 1) {
            targetX = iX;
            targetY = iY;
        }
    }

    public void resetTarget() {
        // -1 in both coordinates means no target.
        targetX = -1;
        targetY = -1;
    }
    
    public void setDayNight(int time) {
        // daytime between 6am and 6pm
        day = false;
        // Time is in minutes of the day: 360 = 6 x 60 and 1080 = 18 x 60. 18:00 itself counts as
        // night.
        if (time >= 360 && time < 1080) {
            day = true;
        }
    }

    public void drawObject(int x, int y, float lightValue) {
        if (!mRenderSprites) return;
        try {
            cell = mObjectMapLayer.getCell(x, y);
            if (cell == null) {
                return;
            }
            final Color batchColor = batch.getColor();

            final boolean flipX = cell.getFlipHorizontally();
            final boolean flipY = cell.getFlipVertically();

            myRegion = cell.getTile().getTextureRegion();
            // isometric screen position of the tile
            this.x = x * halfTileWidth + halfTileWidth * y;
            // Example: with halfTileWidth 32 and halfTileHeight 16, tile (2,3) lands at x = 2*32 +
            // 3*32 = 160 and y = 3*16 - 2*16 = 16. Each step in grid x moves right and down; each
            // step in grid y moves right and up.
            this.y = y * halfTileHeight - x * halfTileHeight;
            this.x1 = this.x + cell.getTile().getOffsetX() * unitScale + layerOffsetX;
            this.y1 = this.y + cell.getTile().getOffsetY() * unitScale + layerOffsetY;

            this.x2 = this.x1 + myRegion.getRegionWidth() * unitScale;
            this.y2 = this.y1 + myRegion.getRegionHeight() * unitScale;

            // V is swapped because texture V grows downward while y1 is the bottom edge, so the
            // bottom vertices take V2.
            this.u1 = myRegion.getU();
            this.v1 = myRegion.getV2();
            this.u2 = myRegion.getU2();
            this.v2 = myRegion.getV();

            // A ground tile whose library entry has the override flag set to 1 uses the override
            // ambient level instead.
            myALight = ambientLight;
            mt = library.getMapTileFromLibrary(groundTileId[x][y]);
            if ((mt != null) && (mt.getOverrideAmbientLighting() == 1)) {
                myALight = overrideAmbientLight;
            }

            // Example: ambient 0.5 * tile 0.8 + surface 0.3 + check 0 = 0.7. A total above 1 is
            // clamped to 1, so extra light cannot brighten past the batch color.
            float shade = MathUtils.clamp(myALight*ambientTileLighting[ x ][ y ] + surfaceTileLighting[ x ][ y] +checkLighting[ x ][ y ], 0f, 1f );
            // Shade scales only RGB. Alpha comes from the batch color and the layer opacity.
            final float color = Color.toFloatBits(batchColor.r * shade, batchColor.g * shade, batchColor.b * shade, batchColor.a * mObjectMapLayer.getOpacity());
            vertices = getVertices(this.x1, this.y1, this.x2, this.y2, u1, v1, u2, v2, color, flipX , flipY, 0);
            batch.draw(myRegion.getTexture(), vertices, 0, NUM_VERTICES);
        } catch (Exception error) {
            Log.i("CustomIsometricTiledMapRenderer", "error rendering obhect " + x + ", " + y + ": " + error.toString());
        }
    }

    public void drawEffect(TiledMapTileLayer layer, Effect fx, float opacity, Boolean rotateBySlope) {
        float yOffset = fx.yOffset;

        float myAlpha = MathUtils.clamp( fx.opacity * opacity, 0f, 1f);

        Boolean flipX = fx.flipX();
        Boolean flipY = fx.flipY();

        // Ground effects drop by a fixed 0.45. Others drop by size * height / 512; for example,
        // size 1 and height 256 gives 0.5.
        yOffset -= fx.onGround ? 0.45f : fx.size * fx.height * 1f / 512f;

        Boolean inDeepWater = false;
        // The attached character takes precedence over the target. Water walkers never count as in
        // deep water.
        if (fx.movesWithCharacter != null) {
            if (groundTileDeepWater[(int) fx.movesWithCharacter.getGridX()][(int) fx.movesWithCharacter.getGridY()]) {
                inDeepWater = true;
            }
            if (fx.movesWithCharacter.stats.isWaterWalking()) {
                inDeepWater = false;
            }
        } else if (fx.target != null) {
            if (groundTileDeepWater[(int) fx.target.getGridX()][(int) fx.target.getGridY()]) {
                inDeepWater = true;
            }
            if (fx.target.stats.isWaterWalking()) {
                inDeepWater = false;
            }
        }
        // Region priority is the override texture, then the overlay image (only when rotateBySlope
        // and overlays exist), then the normal image, which can differ in deep water.
        if (fx.hasOverrideTX) {
            fxRegion = fx.getOverrideTR();
        } else if (rotateBySlope && fx.hasOverlays) {
            String fxImage = fx.getCurrentFXOverlayImageName();
            fxRegion = library.getEffectTR(fxImage);
        } else {
            String fxImage = fx.getCurrentFXImageName(inDeepWater);
            fxRegion = library.getEffectTR(fxImage);
        }

        // With no region, nothing is drawn.
        if (fxRegion == null) {
            return;
        }
        float drawWidth = fx.width;
        float drawHeight = fx.height;
        float xOffset = 0f, totalXOffset;
        // With zero character offsets, totalXOffset = 0.6 - 0.09 = 0.51. Unflipped, that gives
        // fx.xOffset + 0.31; mirrored, it gives -fx.xOffset - 0.28. With no character, offsetFlip
        // keeps whatever value it already had.
        if (fx.doBodyFlips) {
            if (fx.movesWithCharacter != null) {
                fx.offsetFlip = (fx.movesWithCharacter.animations.isOppositeDirection());
                totalXOffset = (CHARACTER_XOFFSET 
                        + fx.movesWithCharacter.getAnimationXOffset() 
                        + fx.movesWithCharacter.fxXOffset 
                        + (FLIP_XOFFSET * -3f)
                        + fx.movesWithCharacter.getfxXOffset());
            } else if (fx.target != null) {
                fx.offsetFlip = (fx.target.animations.isOppositeDirection());
                totalXOffset = (CHARACTER_XOFFSET 
                        + fx.target.getAnimationXOffset() 
                        + fx.target.fxXOffset 
                            - (FLIP_XOFFSET * 3f) 
                        + fx.target.getfxXOffset());
            } else {
                totalXOffset = 0f;
            }
            if (fx.offsetFlip) {
                flipX = !flipX;
                xOffset = (-fx.xOffset - totalXOffset + FLIP_XOFFSET) - (-0.2f);
            } else {
                xOffset = (fx.xOffset + totalXOffset) + (-0.2f);
            }
        }
        if (drawWidth == 0) {
            xOffset += fx.width * 1f / 512f;
        }
        // Ground effects sink with the water under their character. Water walkers are never
        // lowered, and waterOnly characters and water-surface effects are not lowered in deep
        // water.
        if (fx.onGround) {
            if (fx.movesWithCharacter != null) {
                if (!fx.movesWithCharacter.stats.isWaterWalking()) {
                    if (groundTileShallowWater[(int) fx.movesWithCharacter.getGridX()][(int) fx.movesWithCharacter.getGridY()]) {
                        yOffset -= WATER_YOFFSET;
                    } else if (!(groundTileMediumWater[(int) fx.movesWithCharacter.getGridX()][(int) fx.movesWithCharacter.getGridY()])) {
                        if (groundTileDeepWater[(int) fx.movesWithCharacter.getGridX()][(int) fx.movesWithCharacter.getGridY()]) {
                            if (!(fx.movesWithCharacter.stats.waterOnly) && !fx.waterSurface) {
                                yOffset -= WATER_DEEP_YOFFSET + WATER_MEDIUM_YOFFSET;
                            }
                        }
                    }
                }
            } else if (fx.target != null) {
                if (!fx.target.stats.isWaterWalking()) {
                    if (groundTileShallowWater[(int) fx.target.getGridX()][(int) fx.target.getGridY()]) {
                        yOffset -= WATER_YOFFSET;
                    } else if (groundTileMediumWater[(int) fx.target.getGridX()][(int) fx.target.getGridY()]) {
                        if (!fx.target.stats.waterOnly) {
                            yOffset -= WATER_MEDIUM_YOFFSET;
                        }
                    } else if (groundTileDeepWater[(int) fx.target.getGridX()][(int) fx.target.getGridY()]) {
                        if (!fx.target.stats.waterOnly && !fx.waterSurface) {
                            yOffset -= WATER_DEEP_YOFFSET + WATER_MEDIUM_YOFFSET;
                        }
                    }
                }
            }
        } else {
            if (fx.movesWithCharacter != null) {
                // adjust to character's height
                if ((fx.movesWithCharacter.isLow() && fx.movesWithCharacter.winged)
                        || fx.movesWithCharacter.stats.isDown()
                        || fx.movesWithCharacter.winged && fx.movesWithCharacter.stats.isStunned() && fx.movesWithCharacter.downWhenStunned
                        || (fx.movesWithCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP)) { 
                    // The float math gives 0.92 * 1 / 4 = 0.23. This lowers effects on low winged,
                    // downed, grounded-when-stunned winged, or sleeping characters.
                    yOffset -= CHARACTER_YOFFSET * 1 / 4;
                } else if (fx.movesWithCharacter.wingedFlying) {
                    // The net change is 0.92 - 1.0 = -0.08.
                    yOffset += CHARACTER_YOFFSET;
                    yOffset -= WINGED_CHARACTER_YOFFSET;
                }
                yOffset+=fx.movesWithCharacter.getfxYOffset() *1.33f;
                
                if (fx.bodyOrient) {
                    if (fx.movesWithCharacter.horizontalBodyOrientation()) {
                        if (fx.movesWithCharacter.isFlipped()) {
                            xOffset -= 0.3f;
                        } else {
                            xOffset += 0.15f;
                        }
                    }
                }
                // A character in deep water gets no body-height lift.
                if (!inDeepWater) {
                    // Example: body scale 1.5 raises the effect by 0.92 * 1.5 = 1.38.
                    yOffset += CHARACTER_YOFFSET * fx.movesWithCharacter.animations.getBody().getBodyScale();
                }
            } else if (fx.target != null) {
                // adjust to character's height
                if ((fx.target.isLow() && fx.target.winged)
                        || fx.target.stats.isDown()
                        || fx.target.winged && fx.target.stats.isStunned() && fx.target.downWhenStunned
                        || (fx.target.getAIMode() == CharacterRenderer.aiModes.ASLEEP)) {
                    yOffset -= CHARACTER_YOFFSET * 1 / 4;
                } else if (!fx.target.wingedFlying && !fx.target.stats.isWaterWalking()) {
                    if (groundTileMediumWater[(int) fx.target.getGridX()][(int) fx.target.getGridY()]) {
                        if (!fx.target.stats.waterOnly) {
                            yOffset -= WATER_MEDIUM_YOFFSET;
                        }
                    } else if (groundTileDeepWater[(int) fx.target.getGridX()][(int) fx.target.getGridY()]) {
                        yOffset -= WATER_MEDIUM_YOFFSET;
                    }
                }
                yOffset+=fx.target.getfxYOffset() *1.33f;
                
                if (fx.bodyOrient) {
                    if (fx.target.horizontalBodyOrientation()) {
                        if (fx.target.isFlipped()) {
                            xOffset -= 0.3f;
                        } else {
                            xOffset += 0.15f;
                        }
                    }
                }
                yOffset += CHARACTER_YOFFSET * fx.target.animations.getBody().getBodyScale();
            }
        }
        // This runs after the ground and airborne shifts, so it stacks with them. waterOnly always
        // drops 0.3, and deep water drops 0.15 + 0.3 = 0.45.
        if (fx.movesWithCharacter != null) {
            if (!fx.movesWithCharacter.stats.isWaterWalking()) {
                if (fx.movesWithCharacter.stats.waterOnly) {
                    yOffset -= WATER_DEEP_YOFFSET_FOR_WATERONLY;
                } else if (groundTileShallowWater[(int) fx.movesWithCharacter.getGridX()][(int) fx.movesWithCharacter.getGridY()]) {
                    yOffset -= fx.movesWithCharacter.animations.usingSwimAnimations ? WATER_DEEP_YOFFSET_FOR_WATERONLY : WATER_YOFFSET;
                } else if (groundTileMediumWater[(int) fx.movesWithCharacter.getGridX()][(int) fx.movesWithCharacter.getGridY()]) {
                    yOffset -= fx.movesWithCharacter.animations.usingSwimAnimations ? WATER_DEEP_YOFFSET_FOR_WATERONLY : WATER_MEDIUM_YOFFSET;
                } else if (groundTileDeepWater[(int) fx.movesWithCharacter.getGridX()][(int) fx.movesWithCharacter.getGridY()]) {
                    yOffset -= WATER_DEEP_YOFFSET + WATER_DEEP_YOFFSET_FOR_WATERONLY;
                }
            }
        }
        float myx = fx.gridX;
        float myy = fx.gridY;
        float destx = fx.destinationX + fx.destXOffset;
        float desty = fx.destinationY + fx.destYOffset;
        // A moving LINE effect is placed by its own offsets. The accumulated x and y offsets are
        // discarded before any arc lift.
        if (!fx.isStatic()) {
            if ((library.getEffectTR(fx.getCurrentFXImageName(inDeepWater)) != null
                    && fx.endType == Effect.endTypes.LINE)) {
                myx += fx.xOffset;
                myy += fx.yOffset;
                yOffset = 0f;
                xOffset = 0f;
            }
            if (fx.arcing) {
                // The direction must be nonzero, otherwise d is 0 and both shares divide by zero.
                // Example: direction (1,-3) gives d = 4, perc_y = 0.75 and perc_x = 0.25.
                float d = Math.abs(fx.directionX) + Math.abs(fx.directionY);
                float perc_y = Math.abs(fx.directionY) / d;
                float perc_x = Math.abs(fx.directionX) / d;
                // arcCounter is in degrees. Clamping the sine means 0 to 180 lifts the effect
                // (peak at 90), while 180 to 360 adds nothing.
                float theta = (float) Math.sin(Math.toRadians(fx.arcCounter));
                theta = MathUtils.clamp(theta, 0f, 1f);
                yOffset += fx.arcHeight * 1.25f * theta * perc_y;
                xOffset -= fx.arcHeight * 0.5f * theta * perc_x;
                // Motion right and up the grid that is mostly vertical mirrors the x offset.
                if (fx.directionX > 0 && fx.directionY < 0) {
                    if (perc_y >= perc_x) {
                        xOffset = -xOffset;
                    }
                }
            }
        }
        // fx.flip toggles the result again, after any body flip.
        flipX = fx.flip ? !flipX : flipX;
        
        float check = checkLighting[(int) myx][(int) myy];
        if ( fx.endType == Effect.endTypes.LINE) {
            // A LINE is stretched from its position to the destination and ignores the computed
            // offsets.
            renderSpriteRegion(layer, fxRegion, myx, myy, destx, desty, myAlpha, flipX, flipY, 0f, 0f, fx.size, false, 0);
        } else {
            float targetSize = fx.size;
            // In deep water the effect is always drawn at size 1.
            if (inDeepWater) {
                targetSize = 1.0f;
            }
            renderSpriteRegion(layer, fxRegion, myx, myy, myAlpha, flipX, flipY, xOffset, -yOffset, targetSize, drawWidth, drawHeight, false, 0);
        }
    }

    public void drawCharacterMarker(TiledMapTileLayer layer, int x, int y, float lightValue) {
        Boolean flipX, flipY;
        flipX = flipY = false;
        // One ring is drawn per combat character occupying this tile now or moving onto it. Allies
        // get the ally ring and everyone else the enemy ring.
        for (int i = 0; i < combatCharacters.size(); i++) {
            myCharacter = combatCharacters.get(i);
            if (myCharacter.inCombat) {
                // Hidden or invisible characters get a ring only if player-controlled.
                if (myCharacter.stats.hidden || myCharacter.stats.isInvisible()) {
                    if (!myCharacter.isPlayerControlled()) {
                        continue;
                    }
                }
                // Displacement shifts both the current and the next position.
                float myx = myCharacter.getGridX() + myCharacter.stats.getDisplacementX();
                float myy = myCharacter.getGridY() + myCharacter.stats.getDisplacementY();
                float next_x = myCharacter.getNextMoveX() + myCharacter.stats.getDisplacementX();
                float next_y = myCharacter.getNextMoveY() + myCharacter.stats.getDisplacementY();
                // -1 disables the next-move match, because no tile index is -1. With no move, no
                // pattern, or deep water, only the current tile shows the ring.
                if (myCharacter.getNextMoveX() == -1 || myCharacter.getMovementPattern().equals("") || myCharacter.inDeepWater) {
                    next_x = -1f;
                    next_y = -1f;
                }
                if ((int) myx == x || (int) next_x == x) {
                    if ((int) myy == y || (int) next_y == y) {
                        try {
                            // The batch is begun if needed and left open for the caller to end.
                            if (!batch.isDrawing()) {
                                batch.begin();
                            }
                            float localOpacity = 1f;
                            if (myCharacter.stats.isSwallowed()) {
                                // A swallowed character's ring is still drawn, but fully
                                // transparent.
                                localOpacity = 0f;
                            }
                            // Shading uses the caller's lightValue, not the tile lighting tables.
                            final float color = Color.toFloatBits(myColor.r * lightValue, myColor.g * lightValue, myColor.b * lightValue, myColor.a * localOpacity * layer.getOpacity());
                            float x1 = (myx * halfTileWidth) + (myy * halfTileWidth);
                            float y1 = (myy * halfTileHeight) - (myx * halfTileHeight);
                            x1 += layerOffsetX;
                            y1 += layerOffsetY;
                            // The ring covers twice the region size. Both rings are sized from
                            // allyRingTR, so the enemy ring must have the same dimensions.
                            x2 = x1 + allyRingTR.getRegionWidth() * unitScale * 2;
                            y2 = y1 + allyRingTR.getRegionHeight() * unitScale * 2;

                            if (myCharacter.isPlayerControlled()) {
                                u1 = allyRingTR.getU();
                                v1 = allyRingTR.getV2();
                                u2 = allyRingTR.getU2();
                                v2 = allyRingTR.getV();
                                vertices = getVertices(x1, y1, x2, y2, u1, v1, u2, v2, color, flipX, flipY, 0);
                                batch.draw(allyRingTX, vertices, 0, NUM_VERTICES);
                            } else {
                                u1 = enemyRingTR.getU();
                                v1 = enemyRingTR.getV2();
                                u2 = enemyRingTR.getU2();
                                v2 = enemyRingTR.getV();
                                vertices = getVertices(x1, y1, x2, y2, u1, v1, u2, v2, color, flipX, flipY, 0);
                                batch.draw(enemyRingTX, vertices, 0, NUM_VERTICES);
                            }
                        } catch (Exception error) {
                            // A failure skips only this character's ring; the loop goes on to the
                            // next character.
                            Log.i("CustomIsometricTiledMapRenderer", "error rendering character marker " + x + ", " + y + ": " + error.toString());
                        }
                    }
                }
            }
        }
    }
}
