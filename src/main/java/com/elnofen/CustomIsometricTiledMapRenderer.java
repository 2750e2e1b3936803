package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Isometric map renderer built on libGDX's BatchTiledMapRenderer, which holds the map, unit scale
 * and batch.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {

    private static final String TAG = "CustomIsometricTiledMapRenderer";
    private TiledMapTileLayer mObjectMapLayer;
    private TiledMapTileLayer.Cell cell = null;
    private float mAnimationTime;
    /**
     * Boxed and given no initializer, so this starts as null, and unboxing it in a condition
     * before it is assigned throws a NullPointerException.
     */
    private Boolean mRenderSprites;
    private String mId;

    /**
     * Working values kept as fields rather than locals; their contents persist between calls and
     * are visible to other classes in this package.
     */
    float x, y, x1, y1, x2, y2;
    float tileWidth, tileHeight;
    float halfTileWidth, halfTileHeight;
    float inverseTileWidth, inverseTileHeight;
    float layerOffsetX, layerOffsetY;
    int mapWidth, mapHeight;
    float u1, u2, v1, v2;
    float tempU, tempV;
    /**
     * These public static offsets are mutable and shared by every renderer instance, so assigning
     * one changes drawing for all of them.
     */
    public static float HUMAN_XOFFSET = -0.15f;
    public static float HUMAN_FLIP_XOFFSET = 0.32f;
    public static float CHARACTER_XOFFSET = 0.6f;
    public static float CHARACTER_YOFFSET = 0.92f;
    private static final float CHARACTER_SCALE = 1f;
    public static float FULL_WATER_YOFFSET = 0.15f;
    /**
     * Copied from the static once per instance at construction; later changes to
     * FULL_WATER_YOFFSET do not reach renderers already built.
     */
    public float WATER_YOFFSET = FULL_WATER_YOFFSET;
    public static float WATER_XOFFSET_NONFLIP = -0.1f;
    public static float WATER_MEDIUM_YOFFSET = 0.5f;
    public static float WATER_MEDIUM_XOFFSET_NONFLIP = -0.15f;
    public static float WATER_DEEP_YOFFSET = 0.15f;
    public static float WATER_DEEP_YOFFSET_FOR_WATERONLY = 0.3f;
    public static float WATER_DEEP_XOFFSET_NONFLIP = -0.15f;
    public static float WATER_DEEP_OVERLAY_YOFFSET = 1.55f;
    public static float FLIP_XOFFSET = 0.03f;
    private static final float MIRROR_YOFFSET = .50f;
    private static final float MIRROR_XOFFSET = .50f;
    private static final float BLUR_XOFFSET = .10f;
    private static final float OBJECT_YOFFSET = .50f;
    private static final float STATUSBAR_YOFFSET = .80f;
    public static final float STATUSBAR_XOFFSET = -0.12f;
    public static final float STATUSBAR_XOFFSET_FLIP = -0.12f;
    private static final float WATER_DEEP_STATUSBAR_YOFFSET = 1.0f;
    private static final float WINGED_STATUSBAR_YOFFSET = 1.0f;
    public static float WINGED_CHARACTER_YOFFSET = 1.00f;
    private static final float EFFECT_YOFFSET = -0.20f;
    private static final float EFFECT_XOFFSET = -0.20f;
    private static final float LIGHT_FADE_PER_SQUARE = 0.15f;
    /**
     * Reciprocal of LIGHT_FADE_PER_SQUARE (1 / 0.15 ≈ 6.6666665 as a float), so a multiply
     * replaces a divide; e.g. a fade of 0.45 times this gives 3 squares. It is neither final nor
     * computed from the other constant, so change both together.
     */
    private static float INVERSE_LIGHT_FADE_PER_SQUARE = 6.6666665f;
    private ObjectList objects;
    private ActiveEffectsList activeEffects;
    private Library library;
    private ArrayList<CharacterRenderer> combatCharacters;


    private CharacterList charList;
    public enum layers {NONE, GROUND, SURFACE, HIGHLIGHT, MOVEPATH}
    private int[][] fogMap;
    private int[][] checkGrid;
    private int[][] checkGridEffects;
    private float[][] checkLighting;
    private String[][] checkObjects;
    private String[][][] checkObjectsArray;
    private int[][] roomNumberId;
    private String[][] groundTileName;
    private String[][] groundTileAtlas;
    private int[][] groundTileId;
    /**
     * Elements of a newly allocated Boolean array are null, not false, so each cell must be set
     * before it is read as a condition.
     */
    private Boolean[][] groundTileDeepWater;
    private Boolean[][] groundTileMediumWater;
    private Boolean[][] groundTileShallowWater;
    private Boolean[][] groundTileFlipX;
    private String[][][] groundTileUnderlayIds;
    private String[][][] groundTileUnderlayAtlas;
    private String[][][] groundTileUnderlayNames;
    private float[][] ambientTileLighting;
    private String[][] surfaceTileName;
    private String[][] surfaceTileAtlas;
    private int[][] surfaceTileId;
    private Boolean[][] surfaceTileFlipX;
    private float[][] surfaceTileLighting;
    private Boolean[][] drawSurfaceFirst;
    private String[][][] surfaceTileUnderlayIds;
    private String[][][] surfaceTileUnderlayAtlas;
    private String[][][] surfaceTileUnderlayNames;
    private float[][] surfaceTileOpacity;
    private TextureRegion staminaBarTx;
    private TextureRegion statusBarBackTx;
    private TextureRegion healthBarTx;
    private TextureRegion rock;
    TextureRegion statusIconTR;
    private String[][] objectsTileName;
    private String[][] objectsTileAtlas;
    private int[][] objectsTileId;
    private Boolean[][] objectsTileFlipX;
    private float[][] objectTileLighting;
    private String[][] wallTileName;
    private String[][] wallTileAtlas;
    private int[][] wallTileId;
    private Boolean[][] wallTileFlipX;
    private float[][] wallTileLighting;
    private float[][] wallTileOpacity;

    Texture allyRingTX;
    TextureRegion allyRingTR;
    Texture allyRingHalfTX;
    TextureRegion allyRingHalfTR;
    Texture enemyRingTX;
    TextureRegion enemyRingTR;
    Texture enemyRingHalfTX;
    TextureRegion enemyRingHalfTR;

    Texture fxDeepWaterOverlayTX;
    TextureRegion fxDeepWaterOverlayTR;
    float fxDeepWaterOverlayTRWidth, fxDeepWaterOverlayTRHeight;
    float fxDeepWaterOverlayTRu1, fxDeepWaterOverlayTRu2, fxDeepWaterOverlayTRv1, fxDeepWaterOverlayTRv2;

    Texture gridTX;
    TextureRegion gridTR;
    float gridTRWidth, gridTRHeight;
    float gridTRu1, gridTRu2, gridTRv1, gridTRv2;

    Texture gridFrontTX;
    TextureRegion gridFrontTR;
    float gridFrontTRWidth, gridFrontTRHeight;
    float gridFrontTRu1, gridFrontTRu2, gridFrontTRv1, gridFrontTRv2;

    Texture targetTX;
    TextureRegion targetTR;
    float targetTRWidth, targetTRHeight;
    float targetTRu1, targetTRu2, targetTRv1, targetTRv2;

    Texture targetFrontTX;
    TextureRegion targetFrontTR;
    float targetFrontTRWidth, targetFrontTRHeight;
    float targetFrontTRu1, targetFrontTRu2, targetFrontTRv1, targetFrontTRv2;

    public Boolean usingPlacemarkers = false;
    private Boolean day = true;
    private Matrix4 invIsotransform;
    private Matrix4 isoTransform;
    private Color myColor;
    private CharacterRenderer myCharacter;
    private float myALight = 0f;   //ambient light
    private Effect myEffect;
    private float testColor;
    private String altNWallForNWHiddenAtlas = "";
    private String altWWallForNWHiddenAtlas = "";
    private String altPostForNWHiddenAtlas = "";
    private String altWDoorForNWHiddenAtlas = "";
    private String altNDoorForNWHiddenAtlas = "";
    private String altNWallForNWHiddenTileName = "";
    private String altWWallForNWHiddenTileName = "";
    private String altPostForNWHiddenTileName = "";
    private String altWDoorForNWHiddenTileName = "";
    private String altNDoorForNWHiddenTileName = "";
    public float roomWallTranslucent = 0.75f;
    public float combatWallTranslucent = 0.65f;
    public float defaultWallTranslucent = 0.90f;
    public Boolean drawingHighlightLayer = false;
    private MapTile mt;
    private MapTile mt1;
    private MapTile tempMT;
    private MapTile tempMT1;
    private TiledMapTile tile;
    private float[] vertices1;
    /**
     * -1 is never a valid array index, so these start outside the grid until assigned.
     */
    public int myX = -1;
    public int myY = -1;
    private CharacterRenderer drewCharOverlay = null;
    public Boolean inCombat = false;
    public Boolean inRoom = false;
    public int inRoomNumber = -2;
    private int globalTileAnimationIndex = 0;
    private float aspectRatio = 1f;
    public Boolean monolithOnScreen = false;
    public Boolean fangOnScreen = false;
    public Boolean sacrificeShrineOnScreen = false;
    /**
     * Same -1 start as myX and myY: no grid cell until set.
     */
    public int sacrificeShrineX = -1;
    public int sacrificeShrineY = -1;
    public Boolean showStatusBars = true;
    public Boolean showGrid = true;
    public Boolean showOnlySelectedCharacterStatusBars = false;
    private Vector3 screenPos = new Vector3();
    private Vector2 topRight = new Vector2();
    private Vector2 bottomLeft = new Vector2();
    private Vector2 topLeft = new Vector2();
    private Vector2 bottomRight = new Vector2();
    private Vector2 tl;
    private Vector2 tr;
    private Vector2 bl;
    private Vector2 br;
    private int topRow;
    private int topRowRaw;
    private int bottomRow;
    private int bottomRowRaw;
    private int leftCol;
    private int leftColRaw;
    private int rightCol;
    private int rightColRaw;
    private int rightTrimmer = 0;
    private int leftTrimmer = 0;

    private TiledMapTileLayer highlightLayer = null;
    String[] ulIDs = null;
    String ulID = "";
    private Array<Effect> myTempEffects = new Array<>();
    private int targetX = -1;
    private int targetY = -1;
    private TextureRegion myRegion = null;
    private CharacterRenderer selectedCharacter = null;
    private float ambientLight = 1f;
    private float overrideAmbientLight = 1f;
    private layers currentLayer = layers.NONE;
    private Boolean hasBackFX = false;
    private Boolean hasForeFX = false;
    TextureRegion region = null;
    TextureRegion hregion = null;
    TextureRegion tempRegion = null;
    TextureRegion objectBackRegion = null;
    TextureRegion objectForeRegion = null;
    TextureRegion objectForeRegion1 = null;
    TextureRegion objectOverlayRegion = null;
    Boolean objectBackRegionFlipX = false;
    Boolean objectForeRegionFlipX = false;
    Boolean objectForeRegion1FlipX = false;
    float objectHealthPct = -1f;
    TextureRegion surfaceOverlayRegion = null;
    TextureRegion wallBackRegion = null;
    TextureRegion wallForeRegion = null;
    TextureRegion tempTileUnderlayRegion = null;
    TextureRegion markerRegion = null;
    TextureRegion charRegion = null;
    TextureRegion fxRegion = null;
    TextureRegion tileUnderlayRegion = null;
    TextureRegion tileOverlayRegion = null;
    TextureRegion objectUnderlayRegion = null;
    Texture regionTX = null;
    Boolean surfaceUnderlay = false;
    Boolean groundUnderlay = false;
    Boolean objectOverlay = false;
    Boolean objectUnderlay = false;
    Boolean surfaceOverlay = false;
    Boolean highlightDoor = false;
    /**
     * A libGDX batch quad is 4 vertices of 5 floats each (x, y, packed color, u, v), so 20 floats
     * hold exactly one sprite for Batch.draw(Texture, float[], int, int).
     */
    float[] v = new float[20];
    ObjectItem oi = null;
    ObjectItem tempOI = null;

    /**
     * Each constructor hands its arguments to the matching BatchTiledMapRenderer constructor and
     * then calls init(), so setup is the same whichever one is used. Without a Batch argument,
     * libGDX creates a SpriteBatch that this renderer owns and disposes, and unit scale defaults
     * to 1.
     */
    public CustomIsometricTiledMapRenderer (TiledMap map) {
        super(map);
        init();
    }
    public CustomIsometricTiledMapRenderer (TiledMap map, float unitScale) {
        super(map, unitScale);
        init();
    }
    /**
     * A Batch passed in stays owned by the caller, who must dispose it.
     */
    public CustomIsometricTiledMapRenderer (TiledMap map, Batch batch) {
        super(map, batch);
        init();
    }
    public CustomIsometricTiledMapRenderer (TiledMap map, float unitScale, Batch batch) {
        super(map, unitScale, batch);
        init();
    }
}
