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
 * Batch renderer for an isometric map. Per-cell tile ids are kept in grids indexed [x][y], and
 * bounds are checked against mapWidth and mapHeight.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable   {

    /**
     * These are static, so every renderer instance shares them, and setLibrary overwrites both
     * with its own values.
     */
    public static float CHARACTER_XOFFSET = 0.60f;
    public static float CHARACTER_YOFFSET = 0.92f;
    private int[][] wallTileId;
    private Boolean[][] surfaceTileFlipX;
    private int[][] surfaceTileId;
    private int[][] groundTileId;
    private int[][] objectsTileId;
    private ObjectList objects;

    public float WATER_YOFFSET = FULL_WATER_YOFFSET;
    private String altNWallForNWHiddenAtlas,altWWallForNWHiddenAtlas,altPostForNWHiddenAtlas,altWDoorForNWHiddenAtlas,altNDoorForNWHiddenAtlas;
    private String altNWallForNWHiddenTileName,altWWallForNWHiddenTileName,altPostForNWHiddenTileName,altWDoorForNWHiddenTileName,altNDoorForNWHiddenTileName;

    int mapWidth, mapHeight;
    float tileWidth, tileHeight;
    float inverseTileWidth, inverseTileHeight;
    float layerOffsetX, layerOffsetY;
    float halfTileWidth, halfTileHeight;
    private TiledMapTileLayer mObjectMapLayer;
    private Library library;
    ObjectItem tempOI;
    private MapTile mt,tempMT,tempMT1;
    Texture regionTX;
    private TextureRegion rock;
    public enum layers{NONE,GROUND,SURFACE,HIGHLIGHT,MOVEPATH};
    private TiledMapTileLayer highlightLayer;
    private CharacterRenderer myCharacter;

    private float testColor;

    private CharacterRenderer selectedCharacter;

    private float ambientLight;
    private float overrideAmbientLight;

    public void setHighlightLayer(TiledMapTileLayer tiledMapTileLayer) {
        this.highlightLayer = tiledMapTileLayer;
    }

    public void setCurrentLayer(layers inlayer) {
        this.currentLayer = inlayer;
    }

    public void setAnimationTime(float animationTime){
        this.mAnimationTime = animationTime;
    }

    private layers currentLayer;

    private float mAnimationTime;

    public TiledMapTileLayer getObjectMapLayer() {
        return this.mObjectMapLayer;
    }

    // the requested offset is ignored; water is always drawn without a vertical offset
    public void setWaterYOffset(float yoffsetin){
        WATER_YOFFSET = 0f;
    }

    public void setSelectedCharacter(CharacterRenderer selectedCharacterin) {
        this.selectedCharacter = selectedCharacterin;
    }

    /**
     * Derives all tile metrics from the layer and unitScale. For example, a 64x32 tile at
     * unitScale 1/32 gives tileWidth 2, tileHeight 1, half sizes 1 and 0.5, and inverses 0.5 and
     * 1.
     */
    public void setObjectMapLayer(TiledMapTileLayer tiledMapTileLayer, Boolean multiMap) {

        this.mObjectMapLayer = tiledMapTileLayer;

        this.tileWidth = this.mObjectMapLayer.getTileWidth() * this.unitScale;
        this.tileHeight = this.mObjectMapLayer.getTileHeight() * this.unitScale;
        // A zero tile size or unitScale makes these float inverses infinite rather than throwing.
        this.inverseTileWidth = 1.0f / this.tileWidth;
        this.inverseTileHeight = 1.0f / this.tileHeight;
        this.layerOffsetX = this.mObjectMapLayer.getRenderOffsetX() * this.unitScale;
        // offset in tiled is y down, so we flip it
        this.layerOffsetY = -this.mObjectMapLayer.getRenderOffsetY() * this.unitScale;

        this.halfTileWidth = this.tileWidth * 0.5f;
        this.halfTileHeight = this.tileHeight * 0.5f;

        // Opaque white, packed into the float colour form the batch expects.
        this.testColor = Color.toFloatBits(1f, 1f, 1f, 1f);

    }

    /**
     * Returns the live grid, so a caller's writes change what this renderer sees.
     */
    public int[][] getWallTileGrid() {
        return wallTileId;
    }

    public int[][] getSurfaceTileGrid() {
        return surfaceTileId;
    }

    public int[][] getGroundTileGrid() {
        return groundTileId;
    }

    /**
     * Picks the tile whose overlay is shown at a cell. Precedence is ground tile, then surface
     * tile, then a container object at the cell. A tile whose overlay id is empty counts as having
     * none and falls through to the next source. Returns null outside the map. Needs library,
     * objects and myCharacter set, since the overlay id depends on the character's flip state.
     */
    public MapTile getMapTileForOverlay(int x, int y) {
        if (x < 0 || x > mapWidth - 1 || y < 0 || y > mapHeight - 1) {
            return null;
        }
        tempMT = library.getMapTileFromLibrary(groundTileId[x][y]);
        if (tempMT != null){
            if (tempMT.getOverlayId(myCharacter.isFlipped()).equals("")){
                tempMT = null;
            }
        }
        if (tempMT == null){
            tempMT = library.getMapTileFromLibrary(surfaceTileId[x][y]);
        }
        if (tempMT != null){
            if (tempMT.getOverlayId(myCharacter.isFlipped()).equals("")){
                tempMT = null;
            }
        }

        if (tempMT == null){
            tempOI = objects.getContainer(x,y);
            if (tempOI != null){
                tempMT = tempOI.getMapTile(library);
                if (tempMT != null){
                    if (tempMT.getOverlayId(myCharacter.isFlipped()).equals("")){
                        tempMT = null;
                    }
                }
            }

        }

        // Whatever was chosen above, a surface tile whose blocker starts with "C" suppresses the
        // overlay for this cell.
        tempMT1 = library.getMapTileFromLibrary(surfaceTileId[x][y]);
        if (tempMT1 != null){
            if (tempMT1.blocker.startsWith("C")){
                tempMT = null;
            }
        }

        return tempMT;
    }

    public int[][] getObjectTileGrid() {
        return objectsTileId;
    }

    /**
     * Clamped to 0.1..1 so a tile is never fully dark or overbright.
     */
    public void setAmbientLight(float inAmbientLight){
        this.ambientLight = MathUtils.clamp(inAmbientLight, 0.1f, 1f);
    }
    /**
     * Returns 0 outside the map, which is below the 0.1 floor of every in-map result. A ground
     * tile with zero override lighting scales the normal ambient. For example, 0.8 * 0.5 gives
     * 0.4, and 0.3 * 0.2 gives 0.06, which is clamped to 0.1. A nonzero override scales
     * overrideAmbientLight instead. With no ground tile, ambientLight is returned unscaled.
     */
    public float getAmbientLight(int x, int y){
        if (x < 0 || x > mapWidth - 1 || y < 0 || y > mapHeight - 1) {
            return 0f;
        }
        mt = library.getMapTileFromLibrary(groundTileId[x][y]);
        if (mt != null) {
            if (mt.getOverrideAmbientLighting() == 0f){
                return MathUtils.clamp(ambientLight * mt.getAmbientLighting(), 0.1f, 1f);
            }else{
                return MathUtils.clamp(overrideAmbientLight * mt.getOverrideAmbientLighting(), 0.1f, 1f);
            }
        }else{
            return ambientLight;
        }
    }

    public void setOverrideAmbientLight(float inAmbientLight){
        this.overrideAmbientLight = MathUtils.clamp(inAmbientLight, 0.1f, 1f);
    }
    /**
     * Unlike getAmbientLight, this always uses the override, so a tile whose override is 0 yields
     * the 0.1 floor.
     */
    public float getOverrideAmbientLight(int x, int y){
        if (x < 0 || x > mapWidth - 1 || y < 0 || y > mapHeight - 1) {
            return 0f;
        }
        mt = library.getMapTileFromLibrary(groundTileId[x][y]);
        if (mt != null) {
            return MathUtils.clamp(overrideAmbientLight * mt.getOverrideAmbientLighting(), 0.1f, 1f);
        }else{
            return
                overrideAmbientLight;
        }
    }

    private ArrayList<CharacterRenderer> combatCharacters;

    public void setCombatCharacters(ArrayList<CharacterRenderer> inCombatCharacters){
        this.combatCharacters = inCombatCharacters;
    }

    /**
     * Must run before any lookup that reads library. A region missing from its atlas leaves its
     * region and texture fields null, and its cached sizes and uvs stay 0.
     */
    public void setLibrary(Library library) {
        this.library = library;
        this.fxDeepWaterOverlayTR = library.getAtlasTextureRegion("water_overlays", "804_water_overlay_deep_fx");
        if (this.fxDeepWaterOverlayTR != null){
           this.fxDeepWaterOverlayTX = this.fxDeepWaterOverlayTR.getTexture();
        }

        this.gridTR = library.getAtlasTextureRegion("grid_tiles", "514_grid_dashed_outline");
        if (this.gridTR != null){this.gridTX = this.gridTR.getTexture();}
        this.gridFrontTR = library.getAtlasTextureRegion("grid_tiles", "540_grid_dashed_front_outline");
        if (this.gridFrontTR != null){this.gridFrontTX = this.gridFrontTR.getTexture();}
        this.targetTR = library.getAtlasTextureRegion("grid_tiles", "532_target_outline");
        if (this.targetTR != null){this.targetTX = this.targetTR.getTexture();}
        this.targetFrontTR = library.getAtlasTextureRegion("grid_tiles", "541_target_front_outline");
        if (this.targetFrontTR != null){this.targetFrontTX = this.targetFrontTR.getTexture();}

        this.allyRingTR = library.getAtlasTextureRegion("grid_tiles", "533_grid_marker_green");
        if (this.allyRingTR != null){this.allyRingTX = this.allyRingTR.getTexture();}
        this.allyRingHalfTR = library.getAtlasTextureRegion("grid_tiles", "535_grid_marker_front_green");
        if (this.allyRingHalfTR != null){this.allyRingHalfTX = this.allyRingHalfTR.getTexture();}
        this.enemyRingTR = library.getAtlasTextureRegion("grid_tiles", "534_grid_marker_red");
        if (this.enemyRingTR != null){this.enemyRingTX = this.enemyRingTR.getTexture();}
        this.enemyRingHalfTR = library.getAtlasTextureRegion("grid_tiles", "536_grid_marker_front_red");
        if (this.enemyRingHalfTR != null){this.enemyRingHalfTX = this.enemyRingHalfTR.getTexture();}


        this.statusBarBackTx = library.getUITR("blank_bar");
        this.healthBarTx = library.getUITR("health_bar");
        this.staminaBarTx = library.getUITR("stamina_bar");
        this.rock = library.getAtlasTextureRegion("rock_tiles", "293_rock4");



        // The wall, door and post alternates are drawn at random once per setLibrary call. They
        // then stay fixed until the library is set again. If a choice has no tile, the previous
        // names are kept, which are null on the first call.
        int altTemp1 = library.getRandomChoiceInt(library.getMapTileIdChoices("", "","wall","n","","","",false));
        this.mt = library.getMapTileFromLibrary(altTemp1);
        if (this.mt != null) {
            this.altNWallForNWHiddenTileName = this.mt.getName();
            this.altNWallForNWHiddenAtlas = this.mt.atlasName;
            Log.i("CustomIsometricTiledMapRenderer","setLibrary(): altNWallForNWHidden="+altTemp1+" "+this.altNWallForNWHiddenAtlas+" "+this.altNWallForNWHiddenTileName);
        }
        altTemp1 = library.getRandomChoiceInt(library.getMapTileIdChoices("", "","wall","w","","","",false));
        this.mt = library.getMapTileFromLibrary(altTemp1);
        if (this.mt != null) {
            this.altWWallForNWHiddenTileName = this.mt.getName();
            this.altWWallForNWHiddenAtlas = this.mt.atlasName;
            Log.i("CustomIsometricTiledMapRenderer","setLibrary(): altWWallForNWHidden="+altTemp1+" "+this.altWWallForNWHiddenAtlas+" "+this.altWWallForNWHiddenTileName);
        }

        altTemp1 = library.getRandomChoiceInt(library.getMapTileIdChoices("", "","door","w","","closed","",false));
        this.mt = library.getMapTileFromLibrary(altTemp1);
        if (this.mt != null) {
            this.altWDoorForNWHiddenTileName = this.mt.getName();
            this.altWDoorForNWHiddenAtlas = this.mt.atlasName;
            Log.i("CustomIsometricTiledMapRenderer","setLibrary(): altWDoorForNWHidden="+altTemp1+" "+this.altWDoorForNWHiddenAtlas+" "+this.altWDoorForNWHiddenTileName);
        }
        altTemp1 = library.getRandomChoiceInt(library.getMapTileIdChoices("", "","door","n","","closed","",false));
        this.mt = library.getMapTileFromLibrary(altTemp1);
        if (this.mt != null) {
            this.altNDoorForNWHiddenTileName = this.mt.getName();
            this.altNDoorForNWHiddenAtlas = this.mt.atlasName;
            Log.i("CustomIsometricTiledMapRenderer","setLibrary(): altNDoorForNWHidden="+altTemp1+" "+this.altNDoorForNWHiddenAtlas+" "+this.altNDoorForNWHiddenTileName);
        }
        // Unlike the wall and door choices, the post is restricted to the cliff_tiles atlas.
        altTemp1 = library.getRandomChoiceInt(library.getMapTileIdChoices("cliff_tiles", "","corner","nw","","","",false));
        this.mt = library.getMapTileFromLibrary(altTemp1);
        if (this.mt != null) {
            this.altPostForNWHiddenTileName = this.mt.getName();
            this.altPostForNWHiddenAtlas = this.mt.atlasName;
            Log.i("CustomIsometricTiledMapRenderer","setLibrary(): altPostForNWHidden="+altTemp1+" "+this.altPostForNWHiddenAtlas+" "+this.altPostForNWHiddenTileName);
        }

        // cache region sizes and uvs; v1/v2 are swapped to flip the regions vertically
        if (this.fxDeepWaterOverlayTR != null) {
            this.fxDeepWaterOverlayTRWidth = this.fxDeepWaterOverlayTR.getRegionWidth();
            this.fxDeepWaterOverlayTRHeight = this.fxDeepWaterOverlayTR.getRegionHeight();
            this.fxDeepWaterOverlayTRu1 = this.fxDeepWaterOverlayTR.getU();
            this.fxDeepWaterOverlayTRv1 = this.fxDeepWaterOverlayTR.getV2();
            this.fxDeepWaterOverlayTRu2 = this.fxDeepWaterOverlayTR.getU2();
            this.fxDeepWaterOverlayTRv2 = this.fxDeepWaterOverlayTR.getV();
        }
        if (this.gridTR != null) {
            this.gridTRWidth = this.gridTR.getRegionWidth();
            this.gridTRHeight = this.gridTR.getRegionHeight();
            this.gridTRu1 = this.gridTR.getU();
            this.gridTRv1 = this.gridTR.getV2();
            this.gridTRu2 = this.gridTR.getU2();
            this.gridTRv2 = this.gridTR.getV();
        }
        if (this.gridFrontTR != null) {
            this.gridFrontTRWidth = this.gridFrontTR.getRegionWidth();
            this.gridFrontTRHeight = this.gridFrontTR.getRegionHeight();
            this.gridFrontTRu1 = this.gridFrontTR.getU();
            this.gridFrontTRv1 = this.gridFrontTR.getV2();
            this.gridFrontTRu2 = this.gridFrontTR.getU2();
            this.gridFrontTRv2 = this.gridFrontTR.getV();
        }
        if (this.targetTR != null) {
            this.targetTRWidth = this.targetTR.getRegionWidth();
            this.targetTRHeight = this.targetTR.getRegionHeight();
            this.targetTRu1 = this.targetTR.getU();
            this.targetTRv1 = this.targetTR.getV2();
            this.targetTRu2 = this.targetTR.getU2();
            this.targetTRv2 = this.targetTR.getV();
        }
        if (this.targetFrontTR != null) {
            this.targetFrontTRWidth = this.targetFrontTR.getRegionWidth();
            this.targetFrontTRHeight = this.targetFrontTR.getRegionHeight();
            this.targetFrontTRu1 = this.targetFrontTR.getU();
            this.targetFrontTRv1 = this.targetFrontTR.getV2();
            this.targetFrontTRu2 = this.targetFrontTR.getU2();
            this.targetFrontTRv2 = this.targetFrontTR.getV();
        }

        // Replaces the static defaults for every instance once a library is loaded.
        CHARACTER_YOFFSET = 0.60f;
        CHARACTER_XOFFSET = 0.13f;

    }

    float fxDeepWaterOverlayTRu1,fxDeepWaterOverlayTRv1,fxDeepWaterOverlayTRu2,fxDeepWaterOverlayTRv2,fxDeepWaterOverlayTRHeight,fxDeepWaterOverlayTRWidth;
    TextureRegion fxDeepWaterOverlayTR;
    Texture fxDeepWaterOverlayTX;

    TextureRegion gridTR;
    Texture gridTX;
    float gridTRu1,gridTRv1,gridTRu2,gridTRv2,gridTRHeight,gridTRWidth;

    TextureRegion gridFrontTR;
    Texture gridFrontTX;
    float gridFrontTRu1,gridFrontTRv1,gridFrontTRu2,gridFrontTRv2,gridFrontTRHeight,gridFrontTRWidth;

    TextureRegion targetTR;
    Texture targetTX;
    float targetTRu1,targetTRv1,targetTRu2,targetTRv2,targetTRHeight,targetTRWidth;

    TextureRegion targetFrontTR;
    Texture targetFrontTX;
    float targetFrontTRu1,targetFrontTRv1,targetFrontTRu2,targetFrontTRv2,targetFrontTRHeight,targetFrontTRWidth;

    TextureRegion allyRingTR;
    Texture allyRingTX;
    TextureRegion allyRingHalfTR;
    Texture allyRingHalfTX;
    TextureRegion enemyRingTR;
    Texture enemyRingTX;
    TextureRegion enemyRingHalfTR;
    Texture enemyRingHalfTX;


    private TextureRegion statusBarBackTx,healthBarTx,staminaBarTx;

    /**
     * Only textures that were actually loaded are disposed. Null fields are skipped, so calling
     * this before setLibrary is harmless.
     */
    @Override
    public void dispose() {
        Log.i("CustomIsometricTiledMapRenderer"," ");
        if (this.gridTX != null){this.gridTX.dispose();};
        if (this.gridFrontTX != null){this.gridFrontTX.dispose();};
        if (this.targetTX != null){this.targetTX.dispose();};
        if (this.targetFrontTX != null){this.targetFrontTX.dispose();};
        if (this.regionTX != null){this.regionTX.dispose();};
        if (this.allyRingTX != null){this.allyRingTX.dispose();};
        if (this.enemyRingTX != null){this.enemyRingTX.dispose();};
    }

    /**
     * No bounds check is done here; coordinates outside the grid throw
     * ArrayIndexOutOfBoundsException.
     */
    public int getSurfaceTileId(int x, int y){
        return this.surfaceTileId[x][y];
    }
    /**
     * Returns the boxed value, so callers unboxing it get a NullPointerException on a cell that
     * was never set.
     */
    public Boolean getSurfaceTileFlipX(int x, int y){
        return this.surfaceTileFlipX[x][y];
    }
    public int getWallTileId(int x, int y){
        return this.wallTileId[x][y];
    }

}
