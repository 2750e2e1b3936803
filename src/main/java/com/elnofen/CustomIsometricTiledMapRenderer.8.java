package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Renders one tiled-map layer at a time in isometric projection, reading per-square grids of tile
 * names, atlases, flags and lighting. currentLayer decides what a pass draws: ground, the surface
 * with walls, objects, characters and effects, or highlight and path overlays.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {
    /**
     * All per-square grids are indexed [x][y], and an empty name means no tile. The Boolean grids
     * are unboxed on read, so a null entry throws.
     */
    private String[][] surfaceTileName;
    private Boolean[][] groundTileShallowWater;
    private String[][][] groundTileUnderlayNames;
    private String[][][] groundTileUnderlayAtlas;
    private String[][] wallTileAtlas;
    private String[][] surfaceTileAtlas;
    private String[][][] surfaceTileUnderlayAtlas;
    private String[][] groundTileAtlas;
    private String[][][] surfaceTileUnderlayNames;
    private String[][] groundTileName;
    private String[][] wallTileName;
    private int[][] groundTileId;
    private Boolean[][] wallTileFlipX;
    private int[][] wallTileId;
    private float[][] wallTileOpacity;
    private Boolean[][] surfaceTileFlipX;
    private int[][] surfaceTileId;
    private float[][] surfaceTileOpacity;
    private float[][] wallTileLighting;
    private float[][] ambientTileLighting;
    private float[][] surfaceTileLighting;
    private Boolean[][] groundTileFlipX;
    private float[][] checkLighting;
    private int[][] roomNumberId;
    /**
     * 1 marks a square holding a character. It selects character drawing, front grid and target
     * pieces, and markers.
     */
    private int[][] checkGrid;
    private String[][] checkObjects;
    /**
     * 1 marks a square holding an effect in view.
     */
    private int[][] checkGridEffects;
    private String[][][] checkObjectsArray;
    private CharacterList charList;
    private ObjectList objects;
    private ActiveEffectsList activeEffects;
    private ArrayList<CharacterRenderer> combatCharacters;
    private Library library;
    private MapTile mt, mt1;
    private String mId;
    private Boolean mRenderSprites;
    private CharacterRenderer myCharacter;
    private Color myColor;
    private Effect myEffect;
    
    /**
     * The loops run over the second set of bounds. The raw set feeds middleRow and the trim
     * correction.
     */
    private int leftColRaw, bottomRowRaw, topRowRaw, rightColRaw;
    private int leftCol, bottomRow, topRow, rightCol;
    int mapWidth, mapHeight;
    float halfTileWidth, halfTileHeight;
    float layerOffsetX, layerOffsetY;
    float x2, y2;
    float u1, v1, u2, v2;

    /**
     * Size and texture coordinates of the grid and target pieces, drawn as raw quads scaled by
     * unitScale and usually by 2.
     */
    float gridTRWidth, gridTRHeight, gridTRu1, gridTRv1, gridTRu2, gridTRv2;
    Texture gridTX;
    float gridFrontTRWidth, gridFrontTRHeight, gridFrontTRu1, gridFrontTRv1, gridFrontTRu2, gridFrontTRv2;
    Texture gridFrontTX;
    float targetTRWidth, targetTRHeight, targetTRu1, targetTRv1, targetTRu2, targetTRv2;
    Texture targetTX;
    float targetFrontTRWidth, targetFrontTRHeight, targetFrontTRu1, targetFrontTRv1, targetFrontTRu2, targetFrontTRv2;
    Texture targetFrontTX;

    private CharacterRenderer drewCharOverlay = null;
    
    public Boolean usingPlacemarkers;
    private Boolean day;
    private float myALight;

    private String altNWallForNWHiddenAtlas;
    private String altWWallForNWHiddenAtlas;    
    private String altPostForNWHiddenAtlas;
    private String altWDoorForNWHiddenAtlas;
    private String altNDoorForNWHiddenAtlas;    
    private String altNWallForNWHiddenTileName;
    private String altWWallForNWHiddenTileName;    
    private String altPostForNWHiddenTileName;
    private String altWDoorForNWHiddenTileName;
    private String altNDoorForNWHiddenTileName;
    public float roomWallTranslucent, combatWallTranslucent, defaultWallTranslucent;
    public Boolean drawingHighlightLayer;
    public int myX, myY;
    public Boolean inCombat, inRoom;
    public int inRoomNumber;
    /**
     * Animation frame used to pick underlay entries.
     */
    private int globalTileAnimationIndex;
    private float aspectRatio;
    public Boolean monolithOnScreen, fangOnScreen, sacrificeShrineOnScreen;
    public int sacrificeShrineX, sacrificeShrineY;
    public Boolean showGrid;
    private int rightTrimmer, leftTrimmer;
    
    private TiledMapTile tile;

    private TiledMapTileLayer highlightLayer;
    String [] ulIDs;
    String ulID;
    private Array<Effect> myTempEffects;
    private int targetX, targetY;
    private CharacterRenderer selectedCharacter;
    private float ambientLight, overrideAmbientLight;
    
    private layers currentLayer;
    private Boolean hasBackFX, hasForeFX;

    private TiledMapTileLayer.Cell cell;
    TextureRegion region, hregion, tempRegion, objectBackRegion, objectForeRegion, objectForeRegion1, objectOverlayRegion;
    Boolean objectBackRegionFlipX, objectForeRegionFlipX, objectForeRegion1FlipX;
    float objectHealthPct;
    
    @Override
    public void renderTileLayer(TiledMapTileLayer layer) {
        int middleRow;
        int id;
        float x1, y1;
        float opacity;
        float floatRed, floatGreen, floatBlue, floatAlpha;
        Boolean checkHiddenObject, wallDrawBack;
        Boolean flipX, flipY;
        float alpha;
        float drawCol, drawRow, multiply, sub;
        float myLight, wallLight, minLight;
        Boolean targetDrawn;
        float f;
        int fogmap1, current;
        Boolean fogged, foggedNW, wallVisible;
        Boolean drawFogOnGround;
        
        // Frame 0 is used when there is no object list. The index selects underlay frames for
        // tiles and objects alike.
        globalTileAnimationIndex = 0;
        if (objects != null) {
            globalTileAnimationIndex = objects.getGlobalTileAnimationIndex();
        }
        
        // Later draws repeat this check before drawing.
        if (!this.batch.isDrawing()) { this.batch.begin(); }
        // The tint is reset to opaque white, so myColor multiplies every computed color by 1.
        this.batch.setColor(1,1,1,1);
        myColor = this.batch.getColor();
        
        // These flags are cleared once per surface pass with sprites, then set by the landmarks
        // the loop finds. They describe only the current view.
        if (this.currentLayer == layers.SURFACE && mRenderSprites) {
            monolithOnScreen = false;
            fangOnScreen = false;
            sacrificeShrineOnScreen = false;
        }
        
        // Effects inside the view are copied to myTempEffects and their squares marked, so the
        // per-square loop scans a short list. Effect coordinates are truncated to ints both for
        // the mark and for the later match.
        this.myTempEffects.clear();
        if (this.currentLayer == layers.SURFACE) {
            for (int i = 0; i < this.activeEffects.getActiveEffects().size; i++) {
                myEffect = (Effect) this.activeEffects.getActiveEffects().get(i);
                if (myEffect.getDrawSquareX() >= leftCol && myEffect.getDrawSquareX() <= rightCol && 
                        myEffect.getDrawSquareY() >= bottomRow && myEffect.getDrawSquareY() <= topRowRaw) {
                        this.checkGridEffects[(int)myEffect.getDrawSquareX()][(int)myEffect.getDrawSquareY()] = 1;
                        this.myTempEffects.add(myEffect);
                }
            }
        }
        
        targetDrawn = false;
        // Example: bottomRowRaw 10 and topRowRaw 31 give (int)(0.5 * 21) + 10 = 20. This uses the
        // raw bounds, not the ones the loops run over.
        middleRow = (int)(0.5f * (topRowRaw - bottomRowRaw)) + bottomRowRaw;
        
        // Rows run from the top of the view down and columns left to right. With the projection
        // below, each square is drawn after the squares that sit behind it on screen. Walls,
        // characters and effects rely on this back-to-front order to overlap correctly.
        for (int rawy = topRow; rawy >= bottomRow; rawy--) {
                                                    
            // The trimmers narrow each row toward the middle row, so squares outside the diamond
            // the screen covers are skipped. Example: middleRow 20, rawy 26 and aspectRatio 0.5
            // give a distance of 6, so rightTrimmer is (int)(6 * 0.5) = 3 and leftTrimmer is
            // (int)(6 * 0.75) = 4. Below the middle row the right factor is 0.45. On the middle
            // row itself the right side is not trimmed.
            leftTrimmer = Math.abs(middleRow - rawy);
            sub = 0f;
            
            if (rawy < middleRow) {
                multiply = 0.45f;
            } else {
                if (rawy > middleRow) {
                    multiply = this.aspectRatio;
                } else {
                    multiply = 0f;
                }
            }
            rightTrimmer = (int) (leftTrimmer * multiply);
            leftTrimmer = (int) (leftTrimmer * 0.75f);
            // When leftCol was already moved inward from leftColRaw, that difference comes off the
            // trim so the same columns are not cut twice. The trim is floored at zero, and the
            // right side follows the same rule.
            if (leftColRaw < leftCol) {
                sub = Math.abs(leftCol - leftColRaw);
                leftTrimmer -= sub;
            }
            if (leftTrimmer < 0) { leftTrimmer = 0;}
            if (rightColRaw > rightCol) {
                sub = Math.abs(rightCol - rightColRaw);
                rightTrimmer -= sub;
            }
            if (rightTrimmer < 0) { rightTrimmer = 0;}

                
            for(int rawx = leftCol + leftTrimmer; rawx <= rightCol - rightTrimmer; rawx++) {
                
                //Work out whether the whole square is visible, or only its wall because a fogged neighbour lies
                //to the north or west
                fogged = getFogMap(rawx, rawy) == 1;
                drawFogOnGround = !fogged;
                wallVisible = fogged;
                foggedNW = false;
                // Only the surface layer lets a square with fog map value 0 show its wall; on
                // other layers such squares are skipped. The rawx > 0 and rawy < mapHeight - 1
                // guards keep the west and north reads inside the map. Taken together, foggedNW
                // ends up equal to wallVisible for this square, except on column 0, where it stays
                // false even when the north neighbour is 1.
                if (this.currentLayer == layers.SURFACE && !fogged) {
                    if (rawy < mapHeight - 1 && getFogMap(rawx, rawy + 1) == 1) {
                        wallVisible = true;
                        drawFogOnGround = true;
                        if (rawx > 0 && getFogMap(rawx - 1, rawy + 1) == 0) {
                            foggedNW = true;                
                        }                                          
                    }
                    if (rawx > 0 && getFogMap(rawx - 1, rawy) == 1) {
                        wallVisible = true;
                        drawFogOnGround = true;
                        if (rawy < mapHeight - 1 && getFogMap(rawx, rawy + 1) == 0) {
                            foggedNW = true;                
                        }                                          
                    }
                    if (rawy < mapHeight - 1 && rawx > 0 && getFogMap(rawx - 1, rawy + 1) == 1) {
                        wallVisible = true;
                        drawFogOnGround = true;
                        foggedNW = true;
                    }
                }
                
                // A square is processed only when its fog map value is 1 or a neighbour made its
                // wall visible. Everything else on it is skipped, including effects and
                // characters.
                if (fogged || wallVisible) { 
                    hasBackFX = false;
                    hasForeFX = false;
                    myEffect = null;
                    // Effects are scanned only on squares marked in checkGridEffects. An effect
                    // with overlays marks both the back and front passes.
                    if (this.currentLayer == layers.SURFACE && this.checkGridEffects[rawx][rawy] == 1) { 
                        for (int i = 0; i < this.myTempEffects.size; i++) {
                            myEffect = this.myTempEffects.get(i);
                            if ((int)myEffect.getDrawSquareY() == rawy && (int)myEffect.getDrawSquareX() == rawx) {
                                if (myEffect.behindCharacters) {
                                    hasBackFX = true;
                                } else {
                                    if (myEffect.endType == Effect.endTypes.LINE) { 
                                        hasForeFX = true;
                                    } else {
                                        hasForeFX = true;
                                    }
                                }
                                if (myEffect.hasOverlays) {
                                    hasForeFX = true;
                                    hasBackFX = true;
                                }
                            }                            
                        }
                    }
                    
                    objectBackRegion = null;
                    objectForeRegion = null; 
                    objectForeRegion1 = null;
                    objectBackRegionFlipX = false;
                    objectForeRegionFlipX = false;
                    objectForeRegion1FlipX = false;
                    // Only values above -1 draw a health bar.
                    objectHealthPct = -1f;
                    // Isometric projection from grid to world: x grows with both x and y, while
                    // height grows with y and falls with x. Example: halfTileWidth 32,
                    // halfTileHeight 16 and square (3,5) give x1 = 96 + 160 = 256 and y1 = 80 - 48
                    // = 32.
                    x1 = (rawx * this.halfTileWidth) + (rawy * this.halfTileWidth);
                    y1 = (rawy * this.halfTileHeight) - (rawx * this.halfTileHeight);
                    cell = null;
                    // Highlight cells come from the passed layer on MOVEPATH and from
                    // highlightLayer on GROUND; other layers have none here.
                    if (drawingHighlightLayer) {
                        if (this.currentLayer == layers.MOVEPATH) {
                           cell = layer.getCell(rawx, rawy);
                        } else if (this.currentLayer == layers.GROUND) {
                           cell = this.highlightLayer.getCell(rawx, rawy);
                        }
                    }
                        
                    // These are reset for every square so no underlay or overlay carries over from
                    // the previous square.
                    surfaceUnderlay = false;
                    groundUnderlay = false;
                    objectOverlay = false;
                    objectUnderlay = false;
                    surfaceOverlay = false;
                    objectUnderlayRegion = null;
                    objectOverlayRegion = null;
                    surfaceOverlayRegion = null;
                    //Objects
                    //Cycle through the items on the square to determine what to draw
                    if (fogged && this.currentLayer == layers.SURFACE && mRenderSprites && !this.checkObjects[rawx][rawy].equals("")) {
                        oi = null;
                        // A later visible object on the square replaces the back or front region
                        // picked by an earlier one, so only the last of each kind is drawn. A
                        // night-only object during the day leaves the earlier pick in place but
                        // still sets the flip flag. The health value follows the same last-wins
                        // rule.
                        for (int p = 0 ; p < this.checkObjectsArray[rawx][rawy].length; p++) {
                            oi = this.objects.getObjectItem(this.checkObjectsArray[rawx][rawy][p]);
                            if (oi != null && oi.visible) {
                                mId = oi.getCurrentMapTileID();
                                mt = this.library.getMapTileFromLibrary(mId);
                                if (mt != null) {
                                    if (mt.type.equals("monolith")) {
                                        // Landmarks count as on screen only within distance 15 of
                                        // the formation leader. For fang, ankh and shrine tiles,
                                        // room numbers -2 and 999 form one group. When
                                        // inRoomNumber is either value, a square in either
                                        // matches; otherwise the square's room must equal
                                        // inRoomNumber.
                                        if (this.library.getDistance(this.charList.getFormationLeader().getGridX(), this.charList.getFormationLeader().getGridY(), rawx, rawy) < 15 ) { 
                                            this.monolithOnScreen = true;
                                        }
                                    } else {
                                        if (mt.type.equals("fang") || mt.type.equals("ankh")) {
                                            if (mt.opens.equals("closed")) {
                                                if (this.library.getDistance(this.charList.getFormationLeader().getGridX(), this.charList.getFormationLeader().getGridY(), rawx, rawy) < 15) {
                                                    if (this.inRoomNumber == -2 || this.inRoomNumber == 999) {
                                                        if (this.roomNumberId[rawx][rawy] == -2 || this.roomNumberId[rawx][rawy] == 999) {
                                                            this.fangOnScreen = true;
                                                        }                                        
                                                    } else {
                                                        if (this.roomNumberId[rawx][rawy] == this.inRoomNumber) { this.fangOnScreen = true; }
                                                    }
                                                }
                                            }
                                        } else if (mt.type.equals("sacrifice_shrine") && mt.opens.equals("closed")) {
                                            if (this.library.getDistance(this.charList.getFormationLeader().getGridX(), this.charList.getFormationLeader().getGridY(), rawx, rawy) < 15) {
                                                if (this.inRoomNumber == -2 || this.inRoomNumber == 999) {
                                                    if (this.roomNumberId[rawx][rawy] == -2 || this.roomNumberId[rawx][rawy] == 999) {
                                                        this.sacrificeShrineOnScreen = true;
                                                        // When several shrines match, the last one in draw
                                                        // order sets these coordinates.
                                                        this.sacrificeShrineX = rawx;
                                                        this.sacrificeShrineY = rawy;
                                                    }                                        
                                                } else {
                                                    if (this.roomNumberId[rawx][rawy] == this.inRoomNumber) { 
                                                        this.sacrificeShrineOnScreen = true;
                                                        this.sacrificeShrineX = rawx;
                                                        this.sacrificeShrineY = rawy;
                                                    }
                                                }
                                            }                                     
                                        }
                                    }

                                    // underlayTileIds holds one id per animation frame, separated
                                    // by ';', and globalTileAnimationIndex picks the frame. The
                                    // index must therefore be lower than the number of entries.
                                    // String.split drops trailing empty entries, so "a;b;" has two
                                    // frames. An empty entry in the middle leaves that frame with
                                    // no underlay.
                                    if (!mt.underlayTileIds.equals("")) {
                                        ulIDs = mt.underlayTileIds.split(";");
                                        ulID = ulIDs[globalTileAnimationIndex];
                                        if (!ulID.equals("")) {
                                            mt1 = this.library.getMapTileFromLibrary(ulID);
                                            if (mt1 != null) {
                                                objectUnderlay = true;
                                                objectUnderlayRegion = this.library.getAtlasTextureRegion(mt1.atlasName, mt1.getName());
                                            }
                                        }
                                    }       
                                    
                                    if (this.groundTileShallowWater[rawx][rawy] && !mt.waterOverlayId.equals("")) {
                                        mt1 = this.library.getMapTileFromLibrary(mt.waterOverlayId);
                                        if (mt1 != null) {
                                            objectOverlay = true;
                                            objectOverlayRegion = this.library.getAtlasTextureRegion(mt1.atlasName, mt1.getName());
                                        }
                                    }
                                    
                                    // Objects described as ground_torch always go to the second
                                    // front slot and ignore both drawInFront and onlyShowAtNight.
                                    // Other objects go behind or in front of characters according
                                    // to drawInFront.
                                    if (!oi.drawInFront && !mt.description.equals("ground_torch")) { 
                                        if (mt.onlyShowAtNight) {
                                            if (!this.day) { objectBackRegion = this.library.getAtlasTextureRegion(mt.atlasName, mt.getName()); }
                                        } else {
                                            objectBackRegion = this.library.getAtlasTextureRegion(mt.atlasName, mt.getName()); 
                                        }
                                        objectBackRegionFlipX = oi.flipX;
                                    } else {    
                                        if (!mt.description.equals("ground_torch")) { 
                                            if (mt.onlyShowAtNight) {
                                                if (!this.day) { objectForeRegion = this.library.getAtlasTextureRegion(mt.atlasName, mt.getName()); }
                                            } else {
                                                objectForeRegion = this.library.getAtlasTextureRegion(mt.atlasName, mt.getName()); 
                                            }
                                            objectForeRegionFlipX = oi.flipX;
                                        } else {
                                            objectForeRegion1 = this.library.getAtlasTextureRegion(mt.atlasName, mt.getName()); 
                                            objectForeRegion1FlipX = oi.flipX;                                        
                                        }
                                        
                                    } 
                                    
                                    // A negative maxHealth leaves objectHealthPct at -1, which
                                    // means no status bar. The ratio is rounded to two places.
                                    if (oi.maxHealth >= 0) {
                                        objectHealthPct = Library.round(oi.health / oi.maxHealth, 2);
                                    }
                                }
                            }
                        }
                    }
                    
                    // The layer offset is added only after the object scan. A highlight tile's own
                    // offset is added on top when a cell is present.
                    x1 += layerOffsetX;
                    y1 += layerOffsetY;
                    
                    region = null;
                    hregion = null;
                    wallBackRegion = null;
                    wallForeRegion = null;
                    tileUnderlayRegion = null;
                    markerRegion = null;
                    highlightDoor = false;
                    
                    // Wall opacity is chosen in this precedence: the combat translucency, then the
                    // default one outside rooms, then the room one.
                    opacity = this.roomWallTranslucent;
                    
                    if (inCombat) {
                        opacity = this.combatWallTranslucent;
                    } else {
                        if (!inRoom) {
                            opacity = this.defaultWallTranslucent;
                        }
                    }

                    //Depending on the layer, determine tiles and colors to pull
                    multiply = 1;
                    // multiply starts at 1 and becomes 2 once a tile, wall or highlight cell is
                    // found. Regions are then drawn at twice their pixel size times unitScale.
                    // minLight 0.6 keeps highlight squares from going darker than that.
                    minLight = 0f;
                    flipX = false;
                    flipY = false;
                    
                    // Highlight tiles with id 0 draw their own region; other ids are looked up by
                    // name in the grid_tiles atlas. Only squares with fog map value 1 get a
                    // highlight region, but flip and tile offset apply to any square with a cell.
                    if (cell != null) {
                        tile = cell.getTile();
                        id = tile.getId();
                        flipX = cell.getFlipHorizontally();
                        flipY = cell.getFlipVertically();
                        x1 = x1 + tile.getOffsetX() * unitScale;
                        y1 = y1 + tile.getOffsetY() * unitScale;
                        if (fogged) {
                            if (id != 0) {
                                mt = this.library.getMapTileFromLibrary(id);
                                if (mt != null) {                        
                                    hregion = this.library.getAtlasTextureRegion("grid_tiles", mt.getName());
                                } else {
                                    Log.i("CustomIsometricTiledMapRenderer", "can't find maptile #'" + id + "' for highlight/travelpath layer " + rawx + "," + rawy);
                                }
                            } else {
                                hregion = tile.getTextureRegion();
                            }
                        }
                        multiply = 2;
                        minLight = 0.6f;
                    }
                    
                    alpha = 1;
                    checkHiddenObject = false;
                    // Only GROUND and SURFACE pick tiles here. Other layers draw only highlights
                    // and the final target.
                    switch(this.currentLayer) {
                        case GROUND:
                            region = null;
                            if (!this.groundTileName[rawx][rawy].equals("")) {
                                region = this.library.getAtlasTextureRegion(this.groundTileAtlas[rawx][rawy], this.groundTileName[rawx][rawy]);
                                mt = this.library.getMapTileFromLibrary(this.groundTileId[rawx][rawy]);
                                if (mt != null) {
                                    if (!mt.underlayTileIds.equals("")) {
                                        groundUnderlay = true;
                                        // The third index of the underlay arrays is the animation
                                        // frame and must cover globalTileAnimationIndex.
                                        tileUnderlayRegion = this.library.getAtlasTextureRegion(this.groundTileUnderlayAtlas[rawx][rawy][this.globalTileAnimationIndex], this.groundTileUnderlayNames[rawx][rawy][this.globalTileAnimationIndex]);
                                    }                  
                                }
                                flipX = this.groundTileFlipX[rawx][rawy];
                                multiply = 2;
                            }
                            break;
                        case SURFACE:
                            region = null;
                            if (fogged && 
                                (!this.surfaceTileName[rawx][rawy].equals(""))) {
                                mt = this.library.getMapTileFromLibrary(this.surfaceTileId[rawx][rawy]);
                                if (mt != null) {
                                    // Tiles marked hideDuringCombat are skipped in combat.
                                    // drawBack sends the surface tile before the square's
                                    // characters; otherwise it is drawn after them.
                                    if (!inCombat || !mt.hideDuringCombat) {

                                        checkHiddenObject = mt.drawBack;                    
                                        if (mt.onlyShowAtNight) {
                                            if (!this.day) { region = this.library.getAtlasTextureRegion(this.surfaceTileAtlas[rawx][rawy], this.surfaceTileName[rawx][rawy]); }
                                        } else {
                                            region = this.library.getAtlasTextureRegion(this.surfaceTileAtlas[rawx][rawy], this.surfaceTileName[rawx][rawy]);
                                        }
                                        if (!mt.underlayTileIds.equals("")) {
                                            surfaceUnderlay = true;
                                            tileUnderlayRegion = this.library.getAtlasTextureRegion(this.surfaceTileUnderlayAtlas[rawx][rawy][this.globalTileAnimationIndex], this.surfaceTileUnderlayNames[rawx][rawy][this.globalTileAnimationIndex]);
                                        }
                                        if (this.groundTileShallowWater[rawx][rawy] && !mt.waterOverlayId.equals("")) {
                                            mt1 = this.library.getMapTileFromLibrary(mt.waterOverlayId);
                                            if (mt1 != null) {
                                                surfaceOverlay = true;
                                                surfaceOverlayRegion = this.library.getAtlasTextureRegion(mt1.atlasName, mt1.getName());
                                            }
                                        }
                                        flipX = this.surfaceTileFlipX[rawx][rawy];
                                        
                                        alpha = this.surfaceTileOpacity[rawx][rawy];
                                        // Example: an opacity of 0.8 becomes 0.6 for ruin_ tiles
                                        // in combat.
                                        if (inCombat && mt.type.startsWith("ruin_")) { alpha = alpha * 0.75f; }
                                        multiply = 2;
                                    }
                                } 
                            }                            
                            // Squares with fog map value 1 have wallVisible set, so their walls
                            // are always considered.
                            if (wallVisible && !this.wallTileName[rawx][rawy].equals("")) { 
                                mt = this.library.getMapTileFromLibrary(wallTileId[rawx][rawy]);
                                if (mt != null) {
                                    wallDrawBack = mt.drawBack;                            
                                    //The wall's flip flag is read but not applied
                                    this.wallTileFlipX[rawx][rawy].booleanValue();
                                    // Alternate pieces replace corner and plain wall tiles on
                                    // squares next to hidden neighbours. The post is used when the
                                    // north-west neighbour is 1 while both the west and north
                                    // neighbours are 0. Failing that, a corner takes the N piece
                                    // when west is 0 and the W piece when north is 0. When both
                                    // are 0, the W piece wins because it is assigned last. A
                                    // corner_door keeps its door form only for the matching dir.
                                    // Every alternate goes into wallBackRegion, so it is drawn
                                    // before the square's characters whatever drawBack says.
                                    if (foggedNW && (mt.type.contains("corner") || mt.type.equals("wall"))) {
                                        //Use the alternate wall pieces where the north-west neighbour is hidden
                                        if (rawx > 0 && rawy < mapHeight - 1 && getFogMap(rawx - 1, rawy + 1) == 1) {
                                            if (getFogMap(rawx - 1, rawy) == 0) {
                                                if (getFogMap(rawx, rawy + 1) == 0) {
                                                    wallBackRegion = this.library.getAtlasTextureRegion(altPostForNWHiddenAtlas, altPostForNWHiddenTileName);                                                  
                                                }
                                            }
                                        } 
                                        //If you didn't draw anything yet and you're still NW corner
                                        if (wallBackRegion == null && mt.type.contains("corner")) 
                                        { 
                                            if (rawx > 0 && getFogMap(rawx - 1, rawy) == 0) {
                                                if (mt.type.equals("corner_door") && mt.dir.equals("n")) {
                                                    wallBackRegion = this.library.getAtlasTextureRegion(altNDoorForNWHiddenAtlas, altNDoorForNWHiddenTileName);
                                                } else {
                                                    wallBackRegion = this.library.getAtlasTextureRegion(altNWallForNWHiddenAtlas, altNWallForNWHiddenTileName);
                                                }
                                            }                                           
                                            if (rawy < mapHeight - 1 && getFogMap(rawx, rawy + 1) == 0) {
                                                if (mt.type.equals("corner_door") && mt.dir.equals("w")) {
                                                    wallBackRegion = this.library.getAtlasTextureRegion(altWDoorForNWHiddenAtlas, altWDoorForNWHiddenTileName);
                                                } else {
                                                    wallBackRegion = this.library.getAtlasTextureRegion(altWWallForNWHiddenAtlas, altWWallForNWHiddenTileName);
                                                }
                                            }                                           
                                        }
                                    }
                                    // When no alternate was picked, drawBack decides whether the
                                    // regular wall is drawn before the square's characters or
                                    // after everything else on the square.
                                    if (wallBackRegion == null && wallForeRegion == null) {
                                        if (wallDrawBack) {
                                            wallBackRegion = this.library.getAtlasTextureRegion(this.wallTileAtlas[rawx][rawy], this.wallTileName[rawx][rawy]);
                                        } else {
                                            wallForeRegion = this.library.getAtlasTextureRegion(this.wallTileAtlas[rawx][rawy], this.wallTileName[rawx][rawy]);
                                        }                                
                                    }
                                    
                                    // Example: a translucency of 0.5 and a square opacity of 0.8
                                    // give 0.4.
                                    opacity = opacity * this.wallTileOpacity[rawx][rawy];
                                    multiply = 2;
                                    if (mt.type.equals("door")) { highlightDoor = true; }
                                }
                            }
                            break;
                    }
                    
                    // Squares whose ground tile overrides ambient lighting use
                    // overrideAmbientLight in place of ambientLight.
                    this.myALight = this.ambientLight;
                    mt = this.library.getMapTileFromLibrary(this.groundTileId[rawx][rawy]);
                    
                    if (mt != null && mt.getOverrideAmbientLighting() == 1) {
                        this.myALight = this.overrideAmbientLight;
                    }
                        
                    // Example: ambient 0.5 times a tile factor of 0.8, plus 0.1 surface and 0.2
                    // check light, gives 0.7. The sum is clamped to [minLight, 1], so highlight
                    // squares never fall below 0.6.
                    myLight = MathUtils.clamp(this.myALight * ambientTileLighting[rawx][rawy] + surfaceTileLighting[rawx][rawy] + checkLighting[rawx][rawy], minLight, 1f);
                    
                    if (wallBackRegion != null) {                        
                        try {
                            wallLight = MathUtils.clamp(myLight + wallTileLighting[rawx][rawy], minLight, 1f);
                            // Doors keep at least 0.2 light when the selected character is within
                            // its sightDistance in Manhattan steps. Here fogmap1 and f hold that
                            // character's grid x and y. Example: a character at (4,6) with
                            // sightDistance 5 and a door at (7,5) are 3 + 1 = 4 apart, so a door
                            // light of 0.1 is raised to 0.2.
                            if (highlightDoor) {
                                if (this.selectedCharacter != null) {
                                    current = this.selectedCharacter.stats.sightDistance;
                                    fogmap1 = (int)this.selectedCharacter.getGridX();
                                    f = (int)this.selectedCharacter.getGridY();                                 
                                    if (Math.abs(fogmap1 - rawx) + Math.abs(f - rawy) <= current) {
                                        if (wallLight < 0.2f) { wallLight = 0.2f; }
                                    }
                                }
                            } else {
                                // Every other back wall on a square with fog map value 0 is drawn
                                // at zero light. On squares with value 1, drawFogOnGround is
                                // false, so this never applies to them.
                                if (drawFogOnGround) {
                                    wallLight = 0f;
                                }                                
                            }
                            // A wallLight of exactly 0 also cuts the wall's opacity to 75%.
                            if (wallLight == 0) { opacity *= 0.75f; }
                            
                            floatRed = myColor.r * wallLight;
                            floatGreen = myColor.g * wallLight;
                            floatBlue = myColor.b * wallLight;
                            floatAlpha = (myColor.a * opacity) * layer.getOpacity();
                            // v1 takes getV2 and v2 takes getV because region V runs downward
                            // while y2 lies above y1; the swap keeps the image upright. Back walls
                            // always pass flipX false.
                            x2 = x1 + this.unitScale * wallBackRegion.getRegionWidth() * multiply;
                            y2 = y1 + this.unitScale * wallBackRegion.getRegionHeight() * multiply;
                            u1 = wallBackRegion.getU();
                            v1 = wallBackRegion.getV2();
                            u2 = wallBackRegion.getU2();
                            v2 = wallBackRegion.getV();
                            float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                            vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, floatColor, false, flipY, 0);
                            if (!this.batch.isDrawing()) { this.batch.begin(); }
                            regionTX = wallBackRegion.getTexture();
                            // 20 floats make one quad: four corners of x, y, packed color, u and
                            // v.
                            this.batch.draw(regionTX, vertices, 0, 20);                            
                        } catch (Exception e) {
                            Log.i("CustomIsometricTiledMapRenderer", "error rendering wallbackregion " + rawx + ", " + rawy + ": " + e.toString());
                        }
                    }
                    
                    if (fogged) {
                        if (tileUnderlayRegion != null && surfaceUnderlay) { 
                            try {
                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                floatRed = myColor.r * myLight;
                                floatGreen = myColor.g * myLight;
                                floatBlue = myColor.b * myLight;
                                floatAlpha = (myColor.a * alpha) * layer.getOpacity();
                                float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                x2 = x1 + tileUnderlayRegion.getRegionWidth() * this.unitScale * multiply;
                                y2 = y1 + tileUnderlayRegion.getRegionHeight() * this.unitScale * multiply;
                                u1 = tileUnderlayRegion.getU();
                                v1 = tileUnderlayRegion.getV2();
                                u2 = tileUnderlayRegion.getU2();
                                v2 = tileUnderlayRegion.getV();
                                
                                vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                regionTX = tileUnderlayRegion.getTexture();
                                this.batch.draw(regionTX, vertices, 0, 20);                  
                            } catch(Exception e) {
                                Log.i("CustomIsometricTiledMapRenderer", "error rendering tileunderlayregion " + rawx + ", " + rawy + ": " + e.toString());
                            }    
                        }

                        if (region != null && checkHiddenObject) {                    
                            try {
                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                floatRed = myColor.r * myLight;
                                floatGreen = myColor.g * myLight;
                                floatBlue = myColor.b * myLight;
                                floatAlpha = (myColor.a * alpha) * layer.getOpacity();
                                float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                x2 = x1 + region.getRegionWidth() * this.unitScale * multiply;
                                y2 = y1 + region.getRegionHeight() * this.unitScale * multiply;
                                u1 = region.getU();
                                v1 = region.getV2();
                                u2 = region.getU2();
                                v2 = region.getV();
                                
                                vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                regionTX = region.getTexture();
                                this.batch.draw(regionTX, vertices, 0, 20);                  
                            } catch(Exception e) {
                                Log.i("CustomIsometricTiledMapRenderer", "error rendering surfaceback " + rawx + ", " + rawy + ": " + e.toString());
                            }    
                        }
                        
                        if (objectBackRegion != null) {
                            renderSpriteRegion(layer, objectBackRegion, rawx, rawy, 1f, objectBackRegionFlipX, false, 0f, 0.5f, 2f, false, 0f);
                        }
                        
                        if (objectUnderlayRegion != null && objectUnderlay) {
                            renderSpriteRegion(layer, objectUnderlayRegion, rawx, rawy, 1f, objectBackRegionFlipX, false, 0f, 0.5f, 2f, false, 0f);
                        }
                    }
                    
                    //DRAW BACK FX HERE
                    if (this.currentLayer == layers.SURFACE && mRenderSprites && hasBackFX) { 
                        for (int i = 0; i < this.myTempEffects.size; i++) {
                            myEffect = this.myTempEffects.get(i);
                            if (myEffect != null && (int)myEffect.getDrawSquareY() == rawy && 
                                    (int)myEffect.getDrawSquareX() == rawx && 
                                    (myEffect.behindCharacters || myEffect.hasOverlays)) {
                                drawEffect(layer, myEffect, 1, false);
                            }                            
                        }
                    }
                    
                    if (fogged) {
                        if (tileUnderlayRegion != null && groundUnderlay) { 
                            try {
                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                floatRed = myColor.r * myLight;
                                floatGreen = myColor.g * myLight;
                                floatBlue = myColor.b * myLight;
                                floatAlpha = (myColor.a * alpha) * layer.getOpacity();
                                float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                x2 = x1 + tileUnderlayRegion.getRegionWidth() * this.unitScale * multiply;
                                y2 = y1 + tileUnderlayRegion.getRegionHeight() * this.unitScale * multiply;
                                u1 = tileUnderlayRegion.getU();
                                v1 = tileUnderlayRegion.getV2();
                                u2 = tileUnderlayRegion.getU2();
                                v2 = tileUnderlayRegion.getV();
                                
                                vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                regionTX = tileUnderlayRegion.getTexture();
                                this.batch.draw(regionTX, vertices, 0, 20);                  
                            } catch(Exception e) {
                                Log.i("CustomIsometricTiledMapRenderer", "error rendering groundunderlay " + rawx + ", " + rawy + ": " + e.toString());
                            }    
                        }

                        //DRAW CHARACTERS
                        if (fogged && this.currentLayer == layers.SURFACE && mRenderSprites) {
                            drewCharOverlay = null;
                            if (this.checkGrid[rawx][rawy] == 1) {
                                drewCharOverlay = drawCharacter(layer, rawx, rawy, 1, false, false);
                            }

                            tempRegion = null;
                            tempTileUnderlayRegion = null;

                            // This covers the character's overlay again with the ground,
                            // highlight, target, grid and markers of the squares that sit nearer
                            // the viewer. It runs only when drawCharacter returned a character.
                            if (drewCharOverlay != null) {

                                //Re-draw the neighbouring squares of the character over its overlay
                                try {
                                    // Each pass works from the character's truncated grid
                                    // position. Pass 0 takes x+1, or x+2 when moving E. Pass 1
                                    // takes y-1, or y-2 when moving S. Pass 2 takes (x+1, y-1).
                                    // Pass 3 moves two steps by direction: (x+2, y-2) for E or S,
                                    // x-2 for W and y+2 for N. Any other direction yields (-1,-1),
                                    // which the bounds check below drops. The direction string
                                    // must be non-null for toUpperCase.
                                    for (int c = 0; c < 4; c++) {   
                                        myX = (int)drewCharOverlay.getGridX();
                                        myY = (int)drewCharOverlay.getGridY();

                                        if (c == 0) {
                                            myX++;
                                            if (drewCharOverlay.getMyCurrentMoveDirection().toUpperCase().equals("E")) {
                                                myX++;
                                            }
                                        } else {
                                            if (c == 1) {
                                                myY--;
                                                if (drewCharOverlay.getMyCurrentMoveDirection().toUpperCase().equals("S")) {
                                                    myY--;
                                                }
                                            } else {
                                                if (c == 2) {
                                                    myX++;
                                                    myY--;
                                                } else {
                                                    if (drewCharOverlay.getMyCurrentMoveDirection().toUpperCase().equals("E") ||
                                                            drewCharOverlay.getMyCurrentMoveDirection().toUpperCase().equals("S")) {
                                                        myY -= 2;
                                                        myX += 2;
                                                    } else {
                                                        if (drewCharOverlay.getMyCurrentMoveDirection().toUpperCase().equals("W")) {
                                                            myX--;
                                                            myX--;
                                                        } else {
                                                            if (drewCharOverlay.getMyCurrentMoveDirection().toUpperCase().equals("N")) {
                                                                myY++;
                                                                myY++;
                                                            } else {
                                                                myX = -1;
                                                                myY = -1;
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                        // Neighbours off the map or with a fog map value other
                                        // than 1 are skipped. This check also guards every array
                                        // read below.
                                        if (!(myX >= 0 && myX <= mapWidth - 1 && myY >= 0 && myY <= mapHeight - 1 && getFogMap(myX, myY) == 1)) {
                                            continue;
                                        }
                                        myLight = MathUtils.clamp(myALight * ambientTileLighting[myX][myY] + surfaceTileLighting[myX][myY] + checkLighting[myX][myY], minLight, 1f);
                                        tempRegion = null;
                                        //Neighbouring squares are always drawn at double scale
                                        multiply = 2f;

                                        if (!groundTileName[myX][myY].equals("")) {
                                            tempRegion = this.library.getAtlasTextureRegion(groundTileAtlas[myX][myY], groundTileName[myX][myY]);
                                            mt = this.library.getMapTileFromLibrary(this.groundTileId[myX][myY]);
                                            if (mt != null) {
                                                if (!mt.underlayTileIds.equals("")) {
                                                    tempTileUnderlayRegion = this.library.getAtlasTextureRegion(this.groundTileUnderlayAtlas[myX][myY][this.globalTileAnimationIndex], this.groundTileUnderlayNames[myX][myY][this.globalTileAnimationIndex]);
                                                }              
                                            }
                                            flipX = this.groundTileFlipX[myX][myY];
                                            alpha = 1f;
                                        }

                                        drawCol = (myX * this.halfTileWidth) + (myY * this.halfTileWidth) + layerOffsetX;
                                        drawRow = (myY * this.halfTileHeight) - (myX * this.halfTileHeight) + layerOffsetY;

                                        if (tempTileUnderlayRegion != null) {
                                            try {
                                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                                floatRed = myColor.r * myLight;
                                                floatGreen = myColor.g * myLight;
                                                floatBlue = myColor.b * myLight;
                                                // A neighbour's ground underlay is drawn at 65% of
                                                // its alpha.
                                                floatAlpha = (myColor.a * alpha * 0.65f) * layer.getOpacity();
                                                float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                                x2 = drawCol + tempTileUnderlayRegion.getRegionWidth() * this.unitScale * 2;
                                                y2 = drawRow + tempTileUnderlayRegion.getRegionHeight() * this.unitScale * 2;
                                                u1 = tempTileUnderlayRegion.getU();
                                                v1 = tempTileUnderlayRegion.getV2();
                                                u2 = tempTileUnderlayRegion.getU2();
                                                v2 = tempTileUnderlayRegion.getV();

                                                vertices = this.getVertices(drawCol, drawRow, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                                regionTX = tempTileUnderlayRegion.getTexture();
                                                this.batch.draw(regionTX, vertices, 0, 20);                  
                                            } catch(Exception e) {
                                                Log.i("CustomIsometricTiledMapRenderer", "error rendering groundunderlay " + rawx + ", " + rawy + ": " + e.toString());
                                            }    
                                        }

                                        if (tempRegion != null) {
                                            try {
                                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                                floatRed = myColor.r * myLight;
                                                floatGreen = myColor.g * myLight;
                                                floatBlue = myColor.b * myLight;
                                                floatAlpha = (myColor.a * alpha) * layer.getOpacity();
                                                float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                                x2 = drawCol + tempRegion.getRegionWidth() * this.unitScale * 2;
                                                y2 = drawRow + tempRegion.getRegionHeight() * this.unitScale * 2;
                                                u1 = tempRegion.getU();
                                                v1 = tempRegion.getV2();
                                                u2 = tempRegion.getU2();
                                                v2 = tempRegion.getV();

                                                vertices = this.getVertices(drawCol, drawRow, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                                regionTX = tempRegion.getTexture();
                                                this.batch.draw(regionTX, vertices, 0, 20);                  
                                            } catch(Exception e) {
                                                Log.i("CustomIsometricTiledMapRenderer", "error rendering surfacefront " + rawx + ", " + rawy + ": " + e.toString());
                                            }
                                        }

                                        //Draw the highlight tiles over again
                                        cell = this.highlightLayer.getCell(myX, myY);
                                        if (cell != null && drawingHighlightLayer) {
                                            minLight = 0.6f;
                                            tile = cell.getTile();
                                            id = tile.getId();
                                            if (id == 0) {
                                                hregion = tile.getTextureRegion();
                                            } else {
                                                mt = this.library.getMapTileFromLibrary(id);
                                                if (mt != null) {                        
                                                    hregion = this.library.getAtlasTextureRegion("grid_tiles", mt.getName());
                                                } else {
                                                    hregion = null;
                                                    Log.i("CustomIsometricTiledMapRenderer", "can't find maptile #'" + id + "' for highlight/travelpath layer " + rawx + "," + rawy);
                                                }
                                            }
                                            if (hregion != null) {
                                                try {
                                                    if (!this.batch.isDrawing()) { this.batch.begin(); }
                                                    // Redrawn highlights never fall below 0.6 light.
                                                    myLight = MathUtils.clamp(myALight * ambientTileLighting[myX][myY] + surfaceTileLighting[myX][myY] + checkLighting[myX][myY], 0.6f, 1f);
                                                    floatRed = myColor.r * myLight;
                                                    floatGreen = myColor.g * myLight;
                                                    floatBlue = myColor.b * myLight;
                                                    floatAlpha = (myColor.a * 1f) * layer.getOpacity();
                                                    float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                                    flipX = cell.getFlipHorizontally();
                                                    flipY = cell.getFlipVertically();
                                                    x2 = drawCol + this.unitScale * hregion.getRegionWidth() * 2;
                                                    y2 = drawRow + this.unitScale * hregion.getRegionHeight() * 2;
                                                    u1 = hregion.getU();
                                                    v1 = hregion.getV2();
                                                    u2 = hregion.getU2();
                                                    v2 = hregion.getV();

                                                    vertices = this.getVertices(drawCol, drawRow, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                                    regionTX = hregion.getTexture();
                                                    this.batch.draw(regionTX, vertices, 0, 20);
                                                } catch(Exception e) {
                                                    Log.i("CustomIsometricTiledMapRenderer", "error rendering highlight region " + rawx + ", " + rawy + ": " + e.toString());
                                                }
                                            }
                                        }
                                        cell = null;
                                        hregion = null;

                                        // A target found while redrawing neighbours sets
                                        // targetDrawn, so later target draws in this call that
                                        // test it are skipped.
                                        if (myX == targetX && myY == targetY) {
                                            
                                            try {
                                                floatRed = Color.toFloatBits(1f, 1f, 1f, 1f);
                                                x2 = drawCol + targetTRWidth * this.unitScale * 2;
                                                y2 = drawRow + targetTRHeight * this.unitScale * 2;

                                                vertices = this.getVertices(drawCol, drawRow, x2, y2, targetTRu1, targetTRv1, targetTRu2, targetTRv2, floatRed, false, false, 0);

                                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                                this.batch.draw(this.targetTX, vertices, 0, 20);
                                                targetDrawn = true;

                                            } catch(Exception e) {
                                                Log.i("CustomIsometricTiledMapRenderer", "error rendering target highlight " + this.targetX + ", " + this.targetY + ": " + e.toString());
                                            }

                                        }

                                        // Grid pieces are fully opaque in combat and 25% opaque
                                        // otherwise. The same rule repeats for every grid draw.
                                        floatAlpha = 1f;
                                        if (!inCombat.booleanValue()) { floatAlpha = 0.25f; } 
                                        if (this.showGrid) {
                                            x2 = drawCol + this.gridTRWidth * this.unitScale * 2;
                                            y2 = drawRow + this.gridTRHeight * this.unitScale * 2;
                                            floatRed = Color.toFloatBits(1f, 1f, 1f, floatAlpha);

                                            vertices = this.getVertices(drawCol, drawRow, x2, y2, this.gridTRu1, this.gridTRv1, this.gridTRu2, this.gridTRv2, floatRed, false, false, 0);
                                            this.batch.draw(gridTX, vertices, 0, 20);

                                        }     

                                        if (this.usingPlacemarkers) {
                                            if (this.checkGrid[myX][myY] == 1) {
                                                drawCharacterMarker(layer, myX, myY, myLight);                                     
                                            }
                                        }
                                    }

                                    // The character's own highlight is redrawn at 75% alpha with a
                                    // light floor of 0.6. It is scaled by multiply, which is 2
                                    // once any neighbour has been redrawn.
                                    cell = this.highlightLayer.getCell(rawx, rawy);
                                    if (cell != null) {
                                        minLight = 0.6f;
                                        tile = cell.getTile();
                                        hregion = tile.getTextureRegion();
                                        if (hregion != null) {
                                            try {
                                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                                myLight = MathUtils.clamp(myALight * ambientTileLighting[rawx][rawy] + surfaceTileLighting[rawx][rawy] + checkLighting[rawx][rawy], 0.6f, 1f);
                                                floatRed = myColor.r * myLight;
                                                floatGreen = myColor.g * myLight;
                                                floatBlue = myColor.b * myLight;
                                                floatAlpha = (myColor.a * 0.75f) * layer.getOpacity();
                                                float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                                flipX = cell.getFlipHorizontally();
                                                flipY = cell.getFlipVertically();
                                                drawCol = (rawx * this.halfTileWidth) + (rawy * this.halfTileWidth) + layerOffsetX;
                                                drawRow = (rawy * this.halfTileHeight) - (rawx * this.halfTileHeight) + layerOffsetY;
                                                x2 = drawCol + this.unitScale * hregion.getRegionWidth() * multiply;
                                                y2 = drawRow + this.unitScale * hregion.getRegionHeight() * multiply;
                                                u1 = hregion.getU();
                                                v1 = hregion.getV2();
                                                u2 = hregion.getU2();
                                                v2 = hregion.getV();

                                                vertices = this.getVertices(drawCol, drawRow, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                                regionTX = hregion.getTexture();
                                                this.batch.draw(regionTX, vertices, 0, 20);
                                            } catch(Exception e) {
                                                Log.i("CustomIsometricTiledMapRenderer", "error rendering highlight region " + rawx + ", " + rawy + ": " + e.toString());
                                            }
                                        }
                                    }
                                    // Clearing cell and hregion here stops the square's own
                                    // highlight from being drawn a second time after the front
                                    // surface.
                                    cell = null;
                                    hregion = null;

                                } catch (Exception e) {
                                    // A failure at any neighbour ends the whole redraw for this
                                    // square. myX and myY name the neighbour being drawn when it
                                    // failed.
                                    Log.i("CustomIsometricTiledMapRenderer", "error re-rendering ground at " + myX + ", " + myY + " to cover character overlay: " + e.toString());
                                }                                

                            }
                        }

                        if (region != null && !checkHiddenObject) {                        
                            try {
                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                floatRed = myColor.r * myLight;
                                floatGreen = myColor.g * myLight;
                                floatBlue = myColor.b * myLight;
                                floatAlpha = (myColor.a * alpha) * layer.getOpacity();
                                float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                x2 = x1 + region.getRegionWidth() * this.unitScale * multiply;
                                y2 = y1 + region.getRegionHeight() * this.unitScale * multiply;
                                u1 = region.getU();
                                v1 = region.getV2();
                                u2 = region.getU2();
                                v2 = region.getV();

                                vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                regionTX = region.getTexture();
                                this.batch.draw(regionTX, vertices, 0, 20);                  
                            } catch(Exception e) {
                                Log.i("CustomIsometricTiledMapRenderer", "error rendering surfacefront " + rawx + ", " + rawy + ": " + e.toString());
                            }    
                        }

                        // The surface water overlay appears only together with a surface region.
                        if (region != null && surfaceOverlayRegion != null && surfaceOverlay) {
                            renderSpriteRegion(layer, surfaceOverlayRegion, rawx, rawy, 1f, flipX, flipY, 0f, 0.5f, 2f, false, 0f);
                        }

                        // This highlight was chosen at the start of the square, for fog map value
                        // 1 only. It is drawn after the front surface with the square's alpha and
                        // multiply.
                        if (hregion != null) {
                            try {
                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                floatRed = myColor.r * myLight;
                                floatGreen = myColor.g * myLight;
                                floatBlue = myColor.b * myLight;
                                floatAlpha = (myColor.a * alpha) * layer.getOpacity();
                                float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                                x2 = x1 + hregion.getRegionWidth() * this.unitScale * multiply;
                                y2 = y1 + hregion.getRegionHeight() * this.unitScale * multiply;
                                u1 = hregion.getU();
                                v1 = hregion.getV2();
                                u2 = hregion.getU2();
                                v2 = hregion.getV();
                                vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, floatColor, flipX, flipY, 0);
                                regionTX = hregion.getTexture();
                                this.batch.draw(regionTX, vertices, 0, 20);
                            } catch(Exception e) {
                                Log.i("CustomIsometricTiledMapRenderer", "error rendering highlight region " + rawx + ", " + rawy + ": " + e.toString());
                            }    
                        }

                        // On GROUND the grid is scaled by multiply, which is 1 on a square with
                        // neither a ground tile nor a highlight cell.
                        if (this.currentLayer == layers.GROUND) {               
                            try {
                                floatAlpha = 1f;
                                if (!inCombat.booleanValue()) { floatAlpha = 0.25f; } 
                                if (this.showGrid) {
                                    x2 = x1 + this.gridTRWidth * this.unitScale * multiply;
                                    y2 = y1 + this.gridTRHeight * this.unitScale * multiply;
                                    floatRed = Color.toFloatBits(1f, 1f, 1f, floatAlpha);

                                    vertices = this.getVertices(x1, y1, x2, y2, this.gridTRu1, this.gridTRv1, this.gridTRu2, this.gridTRv2, floatRed, false, false, 0);
                                    this.batch.draw(gridTX, vertices, 0, 20);

                                }
                            } catch (Exception e) {
                                Log.i("CustomIsometricTiledMapRenderer", "error rendering grid " + rawx + ", " + rawy + ": " + e.toString());
                            }
                        }
                        
                        if (rawx == this.targetX && rawy == this.targetY && this.currentLayer == layers.GROUND && !targetDrawn) {

                            try {
                                floatRed = Color.toFloatBits(1f, 1f, 1f, 1f);
                                x2 = x1 + this.targetTRWidth * this.unitScale * multiply;
                                y2 = y1 + this.targetTRHeight * this.unitScale * multiply;

                                vertices = this.getVertices(x1, y1, x2, y2, this.targetTRu1, this.targetTRv1, this.targetTRu2, this.targetTRv2, floatRed, false, false, 0);

                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                this.batch.draw(this.targetTX, vertices, 0, 20);
                                targetDrawn = true;

                            } catch(Exception e) {
                                Log.i("CustomIsometricTiledMapRenderer", "error rendering target highlight " + this.targetX + ", " + this.targetY + ": " + e.toString());
                            }

                        }       
                
                        if (this.usingPlacemarkers && this.currentLayer == layers.GROUND) {
                            if (this.checkGrid[rawx][rawy] == 1) {
                                drawCharacterMarker(layer, rawx, rawy, myLight);                                     
                            }
                        }

                        // Front objects come after characters, grid, target and markers. The torch
                        // slot is drawn after the other front object.
                        if (objectForeRegion != null) {
                            renderSpriteRegion(layer, objectForeRegion, rawx, rawy, 1f, objectForeRegionFlipX, false, 0f, 0.5f, 2f, false, 0f);
                        }

                        if (objectForeRegion1 != null) {
                            renderSpriteRegion(layer, objectForeRegion1, rawx, rawy, 1f, objectForeRegion1FlipX, false, 0f, 0.5f, 2f, false, 0f);
                        }

                        // The water overlay is flipped when either the front or the back object
                        // was flipped.
                        if (this.groundTileShallowWater[rawx][rawy] && objectOverlayRegion != null && objectOverlay) {
                            renderSpriteRegion(layer, objectOverlayRegion, rawx, rawy, 1f, objectForeRegionFlipX || objectBackRegionFlipX, false, 0f, 0.5f, 2f, false, 0f);
                        }

                    }
            
                    // Occupied squares get the front grid piece before the character's front pass,
                    // so the character sits on top of it.
                    if (this.currentLayer == layers.SURFACE && mRenderSprites) {
                        if (this.checkGrid[rawx][rawy] == 1) {
                            try {
                                floatAlpha = 1f;
                                if (!inCombat.booleanValue()) { floatAlpha = 0.25f; } 
                                if (this.showGrid) {
                                    x2 = x1 + this.gridFrontTRWidth * this.unitScale * 2;
                                    y2 = y1 + this.gridFrontTRHeight * this.unitScale * 2;
                                    floatRed = Color.toFloatBits(1f, 1f, 1f, floatAlpha);

                                    vertices = this.getVertices(x1, y1, x2, y2, this.gridFrontTRu1, this.gridFrontTRv1, this.gridFrontTRu2, this.gridFrontTRv2, floatRed, false, false, 0);
                                    this.batch.draw(gridFrontTX, vertices, 0, 20);

                                }
                            } catch (Exception e) {
                                Log.i("CustomIsometricTiledMapRenderer", "error rendering grid " + rawx + ", " + rawy + ": " + e.toString());
                            }
                        }
                    }
                
                    // On SURFACE the target uses the front piece on occupied squares and the plain
                    // piece otherwise. It is drawn even on wall-only squares.
                    if (this.currentLayer == layers.SURFACE && rawx == this.targetX && rawy == this.targetY) {
                                                
                        try {
                            floatRed = Color.toFloatBits(1f, 1f, 1f, 1f);
                            
                            if (this.checkGrid[rawx][rawy] == 1) {
                                x2 = x1 + this.targetFrontTRWidth * this.unitScale * 2;
                                y2 = y1 + this.targetFrontTRHeight * this.unitScale * 2;

                                vertices = this.getVertices(x1, y1, x2, y2, this.targetFrontTRu1, this.targetFrontTRv1, this.targetFrontTRu2, this.targetFrontTRv2, floatRed, false, false, 0);

                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                this.batch.draw(this.targetFrontTX, vertices, 0, 20);
                            } else {
                                x2 = x1 + this.targetTRWidth * this.unitScale * 2;
                                y2 = y1 + this.targetTRHeight * this.unitScale * 2;

                                vertices = this.getVertices(x1, y1, x2, y2, this.targetTRu1, this.targetTRv1, this.targetTRu2, this.targetTRv2, floatRed, false, false, 0);

                                if (!this.batch.isDrawing()) { this.batch.begin(); }
                                this.batch.draw(this.targetTX, vertices, 0, 20);                                
                            }
                            targetDrawn = true;

                        } catch(Exception e) {
                            Log.i("CustomIsometricTiledMapRenderer", "error rendering target highlight " + this.targetX + ", " + this.targetY + ": " + e.toString());
                        }
                        
                    }
                    
                    if (this.currentLayer == layers.SURFACE && mRenderSprites) {
                        if (fogged) {
                            if (this.checkGrid[rawx][rawy] == 1) {
                                drawCharacter(layer, rawx, rawy, 1, true, false);
                            }
                        }

                        // Effects with overlays pass both this check and the back one, so they are
                        // drawn twice: once with the front flag false and once with it true.
                        if (hasForeFX) { 
                            for (int i = 0; i < this.myTempEffects.size; i++) {
                                myEffect = this.myTempEffects.get(i);
                                if (myEffect != null && (int)myEffect.getDrawSquareY() == rawy && 
                                        (int)myEffect.getDrawSquareX() == rawx && 
                                        (!myEffect.behindCharacters || myEffect.hasOverlays)) {
                                    drawEffect(layer, myEffect, 1, true);
                                }                            
                            }                        
                        }

                        if (objectHealthPct > -1f) {
                            drawSpriteStatusBars(layer, 340, rawx, rawy, 1f, false, objectHealthPct, 0f, 0f, 0f, true, null);
                        }
                        
                    }
                
                    // The front wall is drawn last so it covers everything else on the square.
                    // Like the back wall, it ignores flipX.
                    if (wallForeRegion != null) {                        
                        try {
                            wallLight = MathUtils.clamp(myLight + wallTileLighting[rawx][rawy], minLight, 1f);
                                
                            floatRed = myColor.r * wallLight;
                            floatGreen = myColor.g * wallLight;
                            floatBlue = myColor.b * wallLight;
                            floatAlpha = (myColor.a * opacity) * layer.getOpacity();
                            
                            x2 = x1 + wallForeRegion.getRegionWidth() * this.unitScale * multiply;
                            y2 = y1 + wallForeRegion.getRegionHeight() * this.unitScale * multiply;
                            u1 = wallForeRegion.getU();
                            v1 = wallForeRegion.getV2();
                            u2 = wallForeRegion.getU2();
                            v2 = wallForeRegion.getV();
                            float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                            vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, floatColor, false, flipY, 0);
                            if (!this.batch.isDrawing()) { this.batch.begin(); }
                            regionTX = wallForeRegion.getTexture();
                            this.batch.draw(regionTX, vertices, 0, 20);                        
                        } catch (Exception e) {
                            Log.i("CustomIsometricTiledMapRenderer", "error rendering wallforeregion " + rawx + ", " + rawy + ": " + e.toString());
                        }
                        
                    }
                }

            }
            
        }
        
        // GROUND and HIGHLIGHT passes draw the target once more when it lies in view with fog map
        // value 1. They use the plain piece when nothing drew it yet and the square is empty, and
        // the front piece otherwise. The bounds checks come first, so getFogMap and checkGrid only
        // see indices inside the view.
        if (this.currentLayer == layers.GROUND || this.currentLayer == layers.HIGHLIGHT) {
            if (this.targetY >= bottomRow && this.targetY <= topRow &&
                    this.targetX >= leftCol && this.targetX <= rightCol &&
                    getFogMap(this.targetX, this.targetY) == 1) {
                try {
                    floatRed = Color.toFloatBits(1f, 1f, 1f, 1f);
                    x1 = layerOffsetX + (this.targetX * this.halfTileWidth + this.targetY * this.halfTileWidth); 
                    y1 = layerOffsetY + (this.targetY * this.halfTileHeight - this.targetX * this.halfTileHeight);
                    
                    if (!targetDrawn && this.checkGrid[this.targetX][this.targetY] == 0) {
                        x2 = x1 + this.targetTRWidth * this.unitScale * 2; 
                        y2 = y1 + this.targetTRHeight * this.unitScale * 2;

                        vertices = this.getVertices(x1, y1, x2, y2, this.targetTRu1, this.targetTRv1, this.targetTRu2, this.targetTRv2, floatRed, false, false, 0);

                        if (!this.batch.isDrawing()) { this.batch.begin(); }
                        this.batch.draw(targetTX, vertices, 0, 20);                        
                    } else {
                        x2 = x1 + this.targetFrontTRWidth * this.unitScale * 2;
                        y2 = y1 + this.targetFrontTRHeight * this.unitScale * 2;

                        vertices = this.getVertices(x1, y1, x2, y2, this.targetFrontTRu1, this.targetFrontTRv1, this.targetFrontTRu2, this.targetFrontTRv2, floatRed, false, false, 0);

                        if (!this.batch.isDrawing()) { this.batch.begin(); }
                        this.batch.draw(this.targetFrontTX, vertices, 0, 20);
                    }

                } catch(Exception e) {
                    Log.i("CustomIsometricTiledMapRenderer", "error rendering target highlight " + this.targetX + ", " + this.targetY + ": " + e.toString());
                }
            }
        }
        
        //Draw each visible combat character that is on screen
        if (this.currentLayer == layers.SURFACE) { 
            // The combat list is fetched only while the cached list is empty, so later passes
            // reuse it.
            if (this.combatCharacters.size() == 0) {
                this.combatCharacters = this.charList.getCharactersForCombat();
            }

            for (int c = 0; c < this.combatCharacters.size(); c++) {
                myCharacter = this.combatCharacters.get(c);
                if (myCharacter != null) {
                    // The view bounds use rounded positions while the fog lookup truncates.
                    // Example: gridX 4.6 is bounds-checked as 5 but reads the fog map at 4.
                    if (Math.round(myCharacter.getGridY()) >= bottomRow && 
                            Math.round(myCharacter.getGridY()) <= topRow &&
                            Math.round(myCharacter.getGridX()) >= leftCol && 
                            Math.round(myCharacter.getGridX()) <= rightCol &&
                            getFogMap((int)myCharacter.getGridX(), (int)myCharacter.getGridY()) == 1) {

                        // && binds tighter than ||. Player-controlled characters are therefore
                        // drawn even when hidden or invisible, and all others only when neither
                        // applies.
                        if (!myCharacter.stats.hidden && !myCharacter.stats.isInvisible() || myCharacter.isPlayerControlled()) {
                            targetDrawn = false;
                            if (myCharacter.stats.hidden || myCharacter.stats.isInvisible()) {
                                targetDrawn = true;
                            }
                            if (myCharacter.stats.isSwallowed()) {
                                targetDrawn = true;                            
                            }

                            drawSpecificCharacter(myCharacter, layer, 0.2f, (myCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP));
                        } 

                    } 
                }
            }
        }
        
    }

}
