/*
 * Draws an isometric Tiled map through a libGDX batch from its own per-cell grids of ground,
 * surface, wall and object tiles, layering fog, lighting, objects, characters, effects, markers
 * and status bars in row order from top to bottom. Setup runs setCharacterList for map size and
 * check grids, setLibrary for shared regions, setObjectMapLayer for tile metrics and then
 * preLoadMaps. moveSurfaceObjectsToObjects and translateAnimatedSurfaces can then turn tiles into
 * ObjectList entries. Each frame, setRowColumns picks the visible cells, the update methods refill
 * checkGrid, checkObjects and checkLighting, and renderTileLayer runs once per layer value. Draw
 * helpers share scratch fields and one vertex array, so their calls must not interleave.
 */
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
import com.badlogic.gdx.math.MathUtils;
import java.util.Objects;

/**
 * Grids are indexed [x][y], column first, and sized mapWidth by mapHeight; only the fog map is
 * read as [y][x]. The base renderer supplies batch, unitScale, viewBounds, the vertices field and
 * NUM_VERTICES, which the draw helpers here use directly.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {

    private static final String TAG = "CustomIsometricTiledMapRenderer";
    /**
     * Object tile layer whose cells drawObject paints; setting it also fixes the tile size and
     * render offset that every projection in this class uses.
     */
    private TiledMapTileLayer mObjectMapLayer;
    /**
     * Scratch cell shared by renderTileLayer and drawObject; renderTileLayer resets it to null for
     * each square and after each highlight redraw, so a stale cell is never drawn twice.
     */
    private TiledMapTileLayer.Cell cell = null;
    private float mAnimationTime;
    /**
     * Gates objects, characters, effects and object health bars on the SURFACE pass, and all of
     * drawObject; init sets it false, so none of these appear until setRenderSprites(true) is
     * called.
     */
    private Boolean mRenderSprites;
    /**
     * Scratch holder for an object's current map tile id while lighting or rendering it.
     */
    private String mId;

    /**
     * Scratch corners and positions overwritten by every draw helper; renderTileLayer declares its
     * own local x1 and y1 but still writes these x2 and y2.
     */
    float x, y, x1, y1, x2, y2;
    /**
     * Tile metrics in world units, filled by setObjectMapLayer from the layer's tile size times
     * unitScale; every projection multiplies by the halves, so until that call they are zero and
     * every draw collapses to the layer offset.
     */
    float tileWidth, tileHeight;
    float halfTileWidth, halfTileHeight;
    float inverseTileWidth, inverseTileHeight;
    float layerOffsetX, layerOffsetY;
    /**
     * Map size in cells, set only by setCharacterList; every bounds check in this class and every
     * allocation in preLoadMaps depends on it.
     */
    int mapWidth, mapHeight;
    /**
     * Texture coordinates of the region being drawn, written just before each getVertices call.
     */
    float u1, u2, v1, v2;
    float tempU, tempV;
    /**
     * Offsets in tile units applied to character sprites and their effects; human bodies get
     * HUMAN_XOFFSET always and HUMAN_FLIP_XOFFSET in addition when drawn flipped.
     */
    public static float HUMAN_XOFFSET = -0.15f;
    public static float HUMAN_FLIP_XOFFSET = 0.32f;
    /**
     * Static and public, so setLibrary's reassignment to 0.13 and 0.60 changes these for every
     * renderer instance and for every later reader.
     */
    public static float CHARACTER_XOFFSET = 0.6f;
    public static float CHARACTER_YOFFSET = 0.92f;
    private static final float CHARACTER_SCALE = 1f;
    public static float FULL_WATER_YOFFSET = 0.15f;
    /**
     * Per-instance shallow-water offset used for characters and effects; setWaterYOffset forces it
     * to zero whatever value is passed.
     */
    public float WATER_YOFFSET = FULL_WATER_YOFFSET;
    public static float WATER_XOFFSET_NONFLIP = -0.1f;
    /**
     * Medium and deep water offsets are added to a character's vertical offset in drawCharacter
     * and drawSpecificCharacter, and subtracted from an effect's vertical offset in drawEffect.
     */
    public static float WATER_MEDIUM_YOFFSET = 0.5f;
    public static float WATER_MEDIUM_XOFFSET_NONFLIP = -0.15f;
    public static float WATER_DEEP_YOFFSET = 0.15f;
    public static float WATER_DEEP_YOFFSET_FOR_WATERONLY = 0.3f;
    public static float WATER_DEEP_XOFFSET_NONFLIP = -0.15f;
    /**
     * Amount a ground overlay is lowered when a character in water stands on a deep or medium
     * water tile.
     */
    public static float WATER_DEEP_OVERLAY_YOFFSET = 1.55f;
    /**
     * Small horizontal correction used whenever a sprite or an effect is drawn mirrored.
     */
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
    /**
     * Light lost per tile of Manhattan distance; the lighting loops write the same value as a
     * literal 0.15.
     */
    private static final float LIGHT_FADE_PER_SQUARE = 0.15f;
    /**
     * Reciprocal of the fade rate, turning a light level into a tile radius: a level of 0.5 gives
     * int(3.33) = 3 tiles, the distance at which the light would reach zero.
     */
    private static float INVERSE_LIGHT_FADE_PER_SQUARE = 6.6666665f;
    /**
     * Object store read for positions, lighting and container contents; set by setCharacterList
     * and required by every object method here.
     */
    private ObjectList objects;
    /**
     * Source of the effects drawn on the SURFACE pass and of effect light in
     * updateCharacterPositions; it must be set before either runs.
     */
    private ActiveEffectsList activeEffects;
    /**
     * Lookup for MapTile records and atlas regions by id or by name; nearly every method
     * dereferences it, so setLibrary has to come first.
     */
    private Library library;
    /**
     * Characters placed on checkGrid, lit and drawn; refreshed from charList by setCharacterList
     * and updateCharacterList, and by renderTileLayer when the list is empty.
     */
    private ArrayList<CharacterRenderer> combatCharacters;


    private CharacterList charList;
    /**
     * Pass selector for renderTileLayer: GROUND draws ground tiles, highlights, grid and target;
     * SURFACE draws surface tiles, walls, objects, characters and effects; MOVEPATH reads
     * highlight cells from the layer passed in.
     */
    public enum layers {NONE, GROUND, SURFACE, HIGHLIGHT, MOVEPATH}
    /**
     * Visibility per cell, indexed [y][x]; getFogMap treats 1 as revealed, and every draw and
     * light loop checks for 1.
     */
    private int[][] fogMap;
    /**
     * 1 where a character stands or is moving to, 0 elsewhere; cleared and refilled by every
     * updateCharacterPositions call.
     */
    private int[][] checkGrid;
    /**
     * 1 where an active effect sits; reset in updateCharacterPositions and marked again for
     * on-screen effects at the start of each SURFACE pass.
     */
    private int[][] checkGridEffects;
    /**
     * Dynamic light per cell from objects, characters and effects, added to ambient and surface
     * light; negative sources can push it down to -1 or -2, which the draw clamps then floor.
     */
    private float[][] checkLighting;
    /**
     * Object ids standing on each cell joined by ';'; checkObjectsArray holds the same string
     * split on ';', and every update writes both so they stay equal.
     */
    private String[][] checkObjects;
    private String[][][] checkObjectsArray;
    /**
     * Room index per cell copied in preLoadMaps; -2 and 999 both count as outside any room.
     */
    private int[][] roomNumberId;
    private String[][] groundTileName;
    private String[][] groundTileAtlas;
    private int[][] groundTileId;
    /**
     * Water depth flags per ground cell set in preLoadMaps; at most one is true after the type
     * checks, and a surface tile whose blocker starts with C clears all three.
     */
    private Boolean[][] groundTileDeepWater;
    private Boolean[][] groundTileMediumWater;
    private Boolean[][] groundTileShallowWater;
    private Boolean[][] groundTileFlipX;
    /**
     * Per-cell lists of underlay frames for animated ground; ids, names and atlases are parallel
     * arrays indexed by globalTileAnimationIndex.
     */
    private String[][][] groundTileUnderlayIds;
    private String[][][] groundTileUnderlayAtlas;
    private String[][][] groundTileUnderlayNames;
    /**
     * Multiplier applied to the global ambient light per cell; starts at 1, is set from the ground
     * tile, then adjusted by the spread from dim surface tiles.
     */
    private float[][] ambientTileLighting;
    private String[][] surfaceTileName;
    private String[][] surfaceTileAtlas;
    private int[][] surfaceTileId;
    private Boolean[][] surfaceTileFlipX;
    /**
     * Light added on top of ambient light per cell: the surface tile's lighting plus the ground
     * tile's lighting.
     */
    private float[][] surfaceTileLighting;
    /**
     * True where the surface blocker pattern marks a side that should draw early; computed only in
     * preLoadMaps.
     */
    private Boolean[][] drawSurfaceFirst;
    private String[][][] surfaceTileUnderlayIds;
    private String[][][] surfaceTileUnderlayAtlas;
    private String[][][] surfaceTileUnderlayNames;
    /**
     * Surface alpha taken from the MapTile opacity; multiplied by 0.75 for ruin tiles during
     * combat.
     */
    private float[][] surfaceTileOpacity;
    /**
     * Bar and icon regions for status bars; loaded by setLibrary and required by
     * drawSpriteStatusBars.
     */
    private TextureRegion staminaBarTx;
    private TextureRegion statusBarBackTx;
    private TextureRegion healthBarTx;
    private TextureRegion rock;
    TextureRegion statusIconTR;
    private String[][] objectsTileName;
    private String[][] objectsTileAtlas;
    private int[][] objectsTileId;
    private Boolean[][] objectsTileFlipX;
    /**
     * Light cast by lit objects, rebuilt by updateObjectLighting and copied into checkLighting at
     * the start of updateCharacterPositions, so updateObjectLighting must run first for object
     * light to show.
     */
    private float[][] objectTileLighting;
    private String[][] wallTileName;
    private String[][] wallTileAtlas;
    private int[][] wallTileId;
    private Boolean[][] wallTileFlipX;
    /**
     * Extra light added only when drawing walls on the cell, taken from the ground tile's
     * wallLighting.
     */
    private float[][] wallTileLighting;
    /**
     * Wall alpha from the MapTile, multiplied into the context opacity chosen for each square.
     */
    private float[][] wallTileOpacity;

    /**
     * Ring markers: the full ring is drawn by drawCharacterMarker, the front half by
     * drawCharacter; green is for player-controlled characters, red for the rest.
     */
    Texture allyRingTX;
    TextureRegion allyRingTR;
    Texture allyRingHalfTX;
    TextureRegion allyRingHalfTR;
    Texture enemyRingTX;
    TextureRegion enemyRingTR;
    Texture enemyRingHalfTX;
    TextureRegion enemyRingHalfTR;

    /**
     * Shared regions with cached width, height and UVs; the cached v1 is the region's V2 and v2
     * its V, the same swap every other draw site applies to its region.
     */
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

    /**
     * When true, ally and enemy rings are drawn under and in front of combat characters.
     */
    public Boolean usingPlacemarkers = false;
    /**
     * Night-only tiles and their light are hidden while this is true; set by setDayNight.
     */
    private Boolean day = true;
    /**
     * Screen-to-tile mapping built in init; setRowColumns pushes view corners through the inverse
     * to find the visible tiles.
     */
    private Matrix4 invIsotransform;
    private Matrix4 isoTransform;
    /**
     * Alias of the batch colour object, not a copy; setting its alpha changes the batch colour
     * until the next setColor call.
     */
    private Color myColor;
    /**
     * Scratch for the character being processed; getMapTileForOverlay and drawSpecificCharacter
     * read it, so callers set it first.
     */
    private CharacterRenderer myCharacter;
    private float myALight = 0f;   //ambient light
    private Effect myEffect;
    private float testColor;
    /**
     * Alternate wall, door and post pieces chosen at random in setLibrary and drawn instead of a
     * corner or wall when the square's north-west neighbour is revealed differently from its north
     * and west neighbours.
     */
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
    /**
     * Wall alpha bases: 0.65 in combat, 0.90 outside rooms, 0.75 inside a room out of combat.
     */
    public float roomWallTranslucent = 0.75f;
    public float combatWallTranslucent = 0.65f;
    public float defaultWallTranslucent = 0.90f;
    /**
     * When true, highlight or move-path cells are fetched and drawn over ground squares.
     */
    public Boolean drawingHighlightLayer = false;
    /**
     * Scratch MapTile references reused across methods; any call may overwrite them.
     */
    private MapTile mt;
    private MapTile mt1;
    private MapTile tempMT;
    private MapTile tempMT1;
    private TiledMapTile tile;
    /**
     * Vertex buffer handle used by renderSpriteRegion; it points at the shared array returned by
     * getVertices.
     */
    private float[] vertices1;
    /**
     * Neighbour square being redrawn after a character overlay; -1 marks a skipped neighbour.
     */
    public int myX = -1;
    public int myY = -1;
    /**
     * Character whose ground overlay was drawn on the current square, as returned by
     * drawCharacter.
     */
    private CharacterRenderer drewCharOverlay = null;
    /**
     * Context flags choosing wall opacity and combat-only drawing; inRoomNumber -2 means not in a
     * room.
     */
    public Boolean inCombat = false;
    public Boolean inRoom = false;
    public int inRoomNumber = -2;
    /**
     * Frame index into every underlay list, taken from the ObjectList at the start of each pass;
     * every list must hold more entries than this index.
     */
    private int globalTileAnimationIndex = 0;
    /**
     * Height over width of the view, used to trim the right ends of rows on the top side of the
     * middle row.
     */
    private float aspectRatio = 1f;
    /**
     * Set during a SURFACE pass with sprites on when a monolith, closed fang or ankh, or closed
     * shrine is within 15 tiles of the formation leader and in the leader's room zone; reset at
     * the start of that pass.
     */
    public Boolean monolithOnScreen = false;
    public Boolean fangOnScreen = false;
    public Boolean sacrificeShrineOnScreen = false;
    public int sacrificeShrineX = -1;
    public int sacrificeShrineY = -1;
    /**
     * Display switches for bars and grid; showOnlySelectedCharacterStatusBars hides bars for
     * everyone but the selected character.
     */
    public Boolean showStatusBars = true;
    public Boolean showGrid = true;
    public Boolean showOnlySelectedCharacterStatusBars = false;
    /**
     * Reused vectors for setRowColumns; translateScreenToIso returns screenPos itself, so each
     * result is read before the next call.
     */
    private Vector3 screenPos = new Vector3();
    private Vector2 topRight = new Vector2();
    private Vector2 bottomLeft = new Vector2();
    private Vector2 topLeft = new Vector2();
    private Vector2 bottomRight = new Vector2();
    private Vector2 tl;
    private Vector2 tr;
    private Vector2 bl;
    private Vector2 br;
    /**
     * Visible tile bounds from setRowColumns; the Raw values carry a two-tile margin and may lie
     * outside the map, the others are clamped to it.
     */
    private int topRow;
    private int topRowRaw;
    private int bottomRow;
    private int bottomRowRaw;
    private int leftCol;
    private int leftColRaw;
    private int rightCol;
    private int rightColRaw;
    /**
     * Columns cut from each end of a row in renderTileLayer, so rows far from the middle row draw
     * fewer squares.
     */
    private int rightTrimmer = 0;
    private int leftTrimmer = 0;

    /**
     * Highlight tiles drawn on the GROUND pass and over squares redrawn after a character overlay;
     * the SURFACE pass reads it whenever an overlay is drawn, so it should be set before that
     * pass.
     */
    private TiledMapTileLayer highlightLayer = null;
    /**
     * Scratch for splitting an object's underlay list and picking the current frame from it.
     */
    String[] ulIDs = null;
    String ulID = "";
    /**
     * On-screen effects collected at the start of a SURFACE pass, so each square scans only these
     * instead of every active effect.
     */
    private Array<Effect> myTempEffects = new Array<>();
    /**
     * Target square; -1 means no target is set.
     */
    private int targetX = -1;
    private int targetY = -1;
    private TextureRegion myRegion = null;
    private CharacterRenderer selectedCharacter = null;
    /**
     * Global ambient level kept in [0.1, 1]; overrideAmbientLight replaces it on ground tiles
     * whose override flag is 1.
     */
    private float ambientLight = 1f;
    private float overrideAmbientLight = 1f;
    /**
     * Pass being drawn; set by setCurrentLayer before each renderTileLayer call.
     */
    private layers currentLayer = layers.NONE;
    /**
     * Whether the current square has effects to draw before or after its characters.
     */
    private Boolean hasBackFX = false;
    private Boolean hasForeFX = false;
    /**
     * Per-square regions chosen by renderTileLayer; each is reset before a square is evaluated, so
     * nothing carries over from the previous square.
     */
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
    /**
     * Object health fraction for the bar on the current square; -1 means no bar.
     */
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
    /**
     * Texture of the last region drawn.
     */
    Texture regionTX = null;
    /**
     * Which underlay or overlay the square uses; tileUnderlayRegion is shared, so the flag tells
     * whether it came from the ground or the surface tile.
     */
    Boolean surfaceUnderlay = false;
    Boolean groundUnderlay = false;
    Boolean objectOverlay = false;
    Boolean objectUnderlay = false;
    Boolean surfaceOverlay = false;
    Boolean highlightDoor = false;
    /**
     * Shared vertex array of four vertices of five floats each (x, y, packed colour, u, v);
     * getVertices fills and returns it, so each result must be drawn before the next call.
     */
    float[] v = new float[20];
    ObjectItem oi = null;
    ObjectItem tempOI = null;

    /**
     * Each constructor builds the isometric matrices through init; map size, library and layers
     * still have to be supplied through the setters before anything is drawn.
     */
    public CustomIsometricTiledMapRenderer (TiledMap map) {
        super(map);
        init();
    }
    public CustomIsometricTiledMapRenderer (TiledMap map, float unitScale) {
        super(map, unitScale);
        init();
    }
    public CustomIsometricTiledMapRenderer (TiledMap map, Batch batch) {
        super(map, batch);
        init();
    }
    public CustomIsometricTiledMapRenderer (TiledMap map, float unitScale, Batch batch) {
        super(map, unitScale, batch);
        init();
    }

    public void setHighlightLayer(TiledMapTileLayer tiledMapTileLayer) {
        this.highlightLayer = tiledMapTileLayer;
    }

    /**
     * Selects which pass the next renderTileLayer call draws.
     */
    public void setCurrentLayer(layers inlayer) {
        this.currentLayer = inlayer;
    }

    public void setAnimationTime(float animationTime){
        this.mAnimationTime = animationTime;
    }

    public TiledMapTileLayer getObjectMapLayer() {
        return this.mObjectMapLayer;
    }

    // the requested offset is ignored; water is always drawn without a vertical offset
    public void setWaterYOffset(float yoffsetin){
        WATER_YOFFSET = 0f;
    }

    /**
     * Character whose sight distance lights nearby doors and whose bars stay visible when only the
     * selected character's bars are shown.
     */
    public void setSelectedCharacter(CharacterRenderer selectedCharacterin) {
        this.selectedCharacter = selectedCharacterin;
    }

    /**
     * Stores the object layer and derives tile metrics from it; tiles of 256 pixels with unitScale
     * 1/256 give tileWidth 1, halfTileWidth 0.5 and inverseTileWidth 1. The render offset's y is
     * negated because the layer's offset runs downward.
     */
    public void setObjectMapLayer(TiledMapTileLayer tiledMapTileLayer, Boolean multiMap) {

        this.mObjectMapLayer = tiledMapTileLayer;

        this.tileWidth = this.mObjectMapLayer.getTileWidth() * this.unitScale;
        this.tileHeight = this.mObjectMapLayer.getTileHeight() * this.unitScale;
        this.inverseTileWidth = 1.0f / this.tileWidth;
        this.inverseTileHeight = 1.0f / this.tileHeight;
        this.layerOffsetX = this.mObjectMapLayer.getRenderOffsetX() * this.unitScale;
        // offset in tiled is y down, so we flip it
        this.layerOffsetY = -this.mObjectMapLayer.getRenderOffsetY() * this.unitScale;

        this.halfTileWidth = this.tileWidth * 0.5f;
        this.halfTileHeight = this.tileHeight * 0.5f;

        // Packed opaque white colour.
        this.testColor = Color.toFloatBits(1f, 1f, 1f, 1f);

    }

    /**
     * Returns the live grid, not a copy, so writes by the caller change what is rendered.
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
     * Returns the first of the ground tile, the surface tile and the container object on the cell
     * that has an overlay for myCharacter's facing, or null; off-map cells give null, and
     * myCharacter must be set beforehand.
     */
    public MapTile getMapTileForOverlay(int x, int y) {
        if (x < 0 || x > mapWidth - 1 || y < 0 || y > mapHeight - 1) {
            return null;
        }
        // Ground comes first; a tile without an overlay id for the current facing is discarded so
        // the next source is tried.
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

        // Last fallback: the container object on the cell, if one exists.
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

        // A surface tile whose blocker begins with C suppresses any overlay, whichever source
        // supplied it.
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
     * Clamped to [0.1, 1] so ambient light alone never makes a tile fully black.
     */
    public void setAmbientLight(float inAmbientLight){
        this.ambientLight = MathUtils.clamp(inAmbientLight, 0.1f, 1f);
    }
    /**
     * Ground tiles with override 0 scale the global ambient light by their own ambient factor;
     * others scale the override light by their override factor. Ambient 0.8 and factor 0.5 give
     * 0.4. Off-map cells give 0, and cells without a library ground tile give the global ambient
     * unscaled.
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

    /**
     * Clamped to [0.1, 1], like the global ambient light.
     */
    public void setOverrideAmbientLight(float inAmbientLight){
        this.overrideAmbientLight = MathUtils.clamp(inAmbientLight, 0.1f, 1f);
    }
    /**
     * Override light scaled by the ground tile's override factor and clamped to [0.1, 1], so a
     * factor of 0 still yields 0.1. Off-map cells give 0.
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

    /**
     * Replaces the list used for drawing and lighting; renderTileLayer refills it from charList
     * when it is empty.
     */
    public void setCombatCharacters(ArrayList<CharacterRenderer> inCombatCharacters){
        this.combatCharacters = inCombatCharacters;
    }

    /**
     * Loads every shared region from the library and takes each one's texture, picks random
     * alternate wall pieces, caches UVs and resets the character offsets. It must run before any
     * drawing and before preLoadMaps, which reads the library.
     */
    public void setLibrary(Library library) {
        this.library = library;
        // A missing region leaves both the region and its texture null, and the matching UV cache
        // below stays at zero.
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



        // Each alternate piece is a random choice among library tiles matching a filter: walls
        // facing n or w, closed doors facing w or n, or nw cliff corners. Its name and atlas are
        // kept for renderTileLayer.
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

        // Overwrites the static defaults, so character placement everywhere uses these values once
        // any renderer has a library.
        CHARACTER_YOFFSET = 0.60f;
        CHARACTER_XOFFSET = 0.13f;

    }

    /**
     * Releases the textures taken from the grid, target and full ring regions and the last drawn
     * region's texture, then the base renderer's resources.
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
        super.dispose();
    }

    /**
     * Direct reads without bounds checks; coordinates must lie inside the map.
     */
    public int getSurfaceTileId(int x, int y){
        return this.surfaceTileId[x][y];
    }
    public Boolean getSurfaceTileFlipX(int x, int y){
        return this.surfaceTileFlipX[x][y];
    }
    public int getWallTileId(int x, int y){
        return this.wallTileId[x][y];
    }

    /**
     * Fills the renderer's grids from the Tiled layers and the id grids passed in. The parameters
     * share names with the fields, so the parameter is read and the this-prefixed field written.
     * setCharacterList must run first because allocation uses mapWidth and mapHeight.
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

        // First pass sets an ambient factor per cell from the ground tile. With override 1 the
        // tile's factor is copied as it is; otherwise only factors below 1 are kept, so ordinary
        // ground can only dim a cell.
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                ambientTileLighting[col][row] = 1;
                wallTileLighting[col][row] = 0f;
                MapTile m1 = library.getMapTileFromLibrary(groundTileId[col][row]);
                if (m1 != null) {
                    if (m1.getOverrideAmbientLighting() == 1) {
                        ambientTileLighting[col][row] = m1.getAmbientLighting();
                    }
                    else if (m1.getAmbientLighting() < 1) {
                        ambientTileLighting[col][row] = m1.getAmbientLighting();
                    }
                    if (m1.wallLighting != 0f) {
                        wallTileLighting[col][row] = m1.wallLighting;
                    }
                }
                // Room ids are copied value by value, so later writes to the caller's grid do not
                // reach rendering.
                this.roomNumberId[col][row]=roomNumberId[col][row];
            }
        }
                // Second pass per cell: surface, wall, ground, then object. tiles collects a
                // zero-padded id per cell for the debug log, so id 7 appears as 007.
                for (int row = 0; row < mapHeight; row++) {
                    tiles = "";
                    for (int col = 0; col < mapWidth; col++) {
                        TiledMapTileLayer.Cell cell = surfaceLayer.getCell(col, row);
                        drawSurfaceFirst[col][row] = false;
                        surfaceTileFlipX[col][row] = false;
                        surfaceTileAtlas[col][row] = "";
                        surfaceTileName[col][row] = "";
                        surfaceTileOpacity[col][row] = 1;
                        this.surfaceTileId[col][row] = 0;
                        surfaceTileLighting[col][row] = 0;
                        String mapTileBlocker;
                        // A surface cell without a library tile keeps its id but no name, and gets
                        // an all-zero blocker so it never draws first.
                        if (cell != null) {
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
                                // The three underlay arrays start as the same id list; names and
                                // atlases are then replaced entry by entry from the library, so
                                // each listed id has to resolve to a tile.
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
                                // Blocker string read by position; positions 1 to 4 decide
                                // drawSurfaceFirst, and a leading C elsewhere marks a covering
                                // tile.
                                mapTileBlocker = m.getBlocker(surfaceTileFlipX[col][row]);

                            } else {
                                mapTileBlocker = "000000";
                            }

                        }
                        else {
                            tiles = tiles + "000 ";
                            mapTileBlocker = "000000";
                        }
                        // By operator precedence this is true when an unflipped tile has position
                        // 1 set, when position 4 is set whatever the flip, or when a flipped tile
                        // has position 2 or 3 set. Thus 010000 unflipped and 000010 either way are
                        // true, and 000000 never is.
                        if (!surfaceTileFlipX[col][row] && (!mapTileBlocker.substring(1,2).equals("0")) || !mapTileBlocker.substring(4,5).equals("0")||(surfaceTileFlipX[col][row] && (!mapTileBlocker.substring(2,3).equals("0") || !mapTileBlocker.substring(3,4).equals("0")))) {
                            drawSurfaceFirst[col][row] =true;
                        }

                        // Without a wall layer no wall entries are made and nothing is added to
                        // the log line for walls.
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


                        // Cells without a ground cell keep id 515, which the lighting loops skip
                        // along with 0.
                        cell = groundLayer.getCell(col, row);
                        ///rendering level ground
                        groundTileFlipX[col][row] = (false);
                        groundTileAtlas[col][row] = "";
                        groundTileName[col][row] = "";
                        groundTileShallowWater[col][row] = false;
                        groundTileMediumWater[col][row] = false;
                        groundTileDeepWater[col][row] = false;
                        this.groundTileId[col][row] = 515;
                        if (cell != null) {
                            this.groundTileId[col][row] = groundTileId[col][row];
                            MapTile m = library.getMapTileFromLibrary(this.groundTileId[col][row]);
                            groundTileFlipX[col][row] = (cell.getFlipHorizontally());
                            if (m != null) {
                                groundTileName[col][row] = m.getName();
                                groundTileAtlas[col][row] = m.atlasName;
                                // Ground lighting is added on top of the surface lighting for the
                                // cell.
                                if (m.lighting != 0) {
                                   surfaceTileLighting[col][row] += m.lighting;
                                }
                                groundTileUnderlayIds[col][row] = m.underlayTileIds.split(";");
                                // A list of one entry, or a hit on the static chance, keeps the
                                // tile on its first underlay frame. For a chance of 30,
                                // MathUtils.random(100) returns 0 to 100, so 30 of 101 draws pin
                                // the frame.
                                Boolean singlePieceOnly=false;
                                if (groundTileUnderlayIds[col][row].length <= 1) {
                                    singlePieceOnly=true;
                                }
                                if (!m.staticOverlayChance.equals("")) {
                                    int r=MathUtils.random(100);
                                    if (Integer.valueOf(m.staticOverlayChance)>r) {
                                        singlePieceOnly=true;
                                    }
                                }

                                // For unsynchronised tiles the frame list is rotated to start at a
                                // random entry, so neighbouring tiles animate out of step; for
                                // a;b;c and a start of 1 the cell stores b, c, a.
                                if (!m.inSync&&!singlePieceOnly && groundTileUnderlayIds[col][row].length > 1) {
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

                                // Names and atlases follow the rotated ids; when pinned, every
                                // slot is rewritten to the first id, so any animation index shows
                                // the same frame.
                                groundTileUnderlayNames[col][row] = m.underlayTileIds.split(";");
                                groundTileUnderlayAtlas[col][row] = m.underlayTileIds.split(";");
                                if (!m.underlayTileIds.equals("")) {
                                    for (int p = 0; p < groundTileUnderlayIds[col][row].length; p++) {
                                        MapTile mFloating = library.getMapTileFromLibrary(groundTileUnderlayIds[col][row][p]);
                                        if (singlePieceOnly) {
                                            mFloating = library.getMapTileFromLibrary(groundTileUnderlayIds[col][row][0]);
                                            groundTileUnderlayIds[col][row][p] = groundTileUnderlayIds[col][row][0];
                                        }
                                        groundTileUnderlayNames[col][row][p] = mFloating.getName();
                                        groundTileUnderlayAtlas[col][row][p] = mFloating.atlasName;
                                        // Shallow water needs a shallow-water underlay frame and
                                        // an overlay id on the tile; the deep and medium type
                                        // checks below override it.
                                        if (mFloating.getName().contains("water_shallow_underlay")&&(!m.overlayId.equals("")||!m.overlayRightId.equals("")||!m.overlayLeftId.equals("")))
                                        {
                                            groundTileShallowWater[col][row] = true;
                                        }
                                    }
                                }
                                if (m.type.equals("water_deep")) {
                                    groundTileShallowWater[col][row] = false;
                                    groundTileDeepWater[col][row] = true;
                                }
                                if (m.type.equals("shallow_trans")||m.type.equals("water_medium")||m.type.equals("deep_trans")||m.type.equals("deep_edge")) {
                                    groundTileShallowWater[col][row] = false;
                                    groundTileMediumWater[col][row] = true;
                                }
                                // A surface tile whose blocker starts with C clears all water
                                // flags, so no water offsets or overlays apply beneath it.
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
                        // Object cells default to 515 when the layer has no cell there.
                        cell = objectLayer.getCell(col, row);
                        objectsTileFlipX[col][row] = (false);
                        objectsTileAtlas[col][row] = "";
                        objectsTileName[col][row] = "";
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
                    // Log line for the row, written only when the library debug flag is on.
                    if (library.DRAW_DEBUG) {
                        Log.i("CustomIsometricTiledMapRenderer", tiles);
                    }
                }
                // spread the ambient lighting of dim surface tiles over the nearby tiles, fading with distance
                for (int row = 0; row < mapHeight; row++) {
                    for (int col = 0; col < mapWidth; col++) {
                        MapTile m = library.getMapTileFromLibrary(this.surfaceTileId[col][row]);
                        if (m!=null) {
                            // The radius comes from the surface tile's own factor: 0.5 gives 3
                            // tiles. Each cell in the diamond gains that factor minus 0.15 per
                            // tile of Manhattan distance, clamped to [0, 1]; at distance 2 a
                            // factor of 0.5 adds 0.2.
                            float lighting = m.getAmbientLighting();
                            if (lighting < 1) {
                                int tileRunDistance = (int) Math.abs(INVERSE_LIGHT_FADE_PER_SQUARE * lighting);
                                int startY = row - tileRunDistance;
                                if (startY < 0) {
                                    startY = 0;
                                }
                                int endY = row + tileRunDistance;
                                if (endY > mapHeight - 1) {
                                    endY = mapHeight - 1;
                                }
                                // Each row's half-width shrinks by one for every row away from the
                                // centre, tracing a diamond clipped to the map.
                                for (int y = startY; y <= endY; y++) {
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
                                        // Cells at full brightness are left alone, so only already
                                        // dimmed cells are adjusted.
                                        if (ambientTileLighting[x][y] < 1) {
                                            int magnitude = Math.abs(x - col)+Math.abs(y - row);
                                            ambientTileLighting[x][y] = MathUtils.clamp(ambientTileLighting[x][y] + (lighting - (magnitude * 0.15f)), 0, 1);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
    }

    public Boolean getRenderSprites() {
        return mRenderSprites;
    }

    public void setRenderSprites(Boolean mRenderSprites) {
        this.mRenderSprites = mRenderSprites;
    }

    /**
     * Stores the caller's array; getFogMap reads it as [y][x].
     */
    public void setFogMap(int[][] fogMap) {
        this.fogMap = fogMap;
    }

    /**
     * Off-map cells read as hidden (0); the library's TOGGLE_LIGHTS flag reveals every cell.
     */
    public int getFogMap(int x, int y) {
        if (x < 0 || x > mapWidth-1) return 0;
        if (y < 0 || y > mapHeight-1) return 0;
        if (ScreenManager.getInstance().getLibrary().TOGGLE_LIGHTS) return 1;
        return fogMap[y][x];
    }

    /**
     * Replaces the ground tile of one cell; an unknown id leaves the cell unchanged. Water flags
     * and lighting keep their preLoadMaps values and underlay frames are not rotated, so an
     * unresolved frame keeps its raw id string as name and atlas.
     */
    public void setGroundTile(int x, int y, int id, boolean FlipX) {
        MapTile cTile=library.getMapTileFromLibrary(id);
        if (cTile == null) return;
        groundTileName[x][y]=cTile.getName();
        groundTileAtlas[x][y]=cTile.atlasName;
        groundTileFlipX[x][y]=FlipX;
        groundTileId[x][y]=id;
        groundTileUnderlayIds[x][y]=cTile.underlayTileIds.split(";");
        groundTileUnderlayNames[x][y]=cTile.underlayTileIds.split(";");
        groundTileUnderlayAtlas[x][y]=cTile.underlayTileIds.split(";");
        for (int i=0; i<groundTileUnderlayIds[x][y].length;++i) {
            MapTile mtile2=library.getMapTileFromLibrary(groundTileUnderlayIds[x][y][i]);
            if (mtile2!=null) {
                groundTileUnderlayNames[x][y][i] = mtile2.getName();
                groundTileUnderlayAtlas[x][y][i] = mtile2.atlasName;
            }
        }
    }

    /**
     * Id 0 empties the surface cell but leaves its underlay lists and opacity; an unknown id
     * changes nothing; otherwise name, atlas, underlays, opacity, flip and lighting are replaced.
     * Ground lighting that preLoadMaps added to this cell is not added again.
     */
    public void setSurfaceTile(int x, int y, int id, boolean FlipX) {
        if (id == 0) {
            surfaceTileName[x][y] = "";
            surfaceTileAtlas[x][y] = "";
            surfaceTileFlipX[x][y] = false;
            surfaceTileId[x][y] = 0;
            surfaceTileLighting[x][y] = 0;
            return;
        }
        MapTile cTile=library.getMapTileFromLibrary(id);
        if (cTile == null) return;
        surfaceTileName[x][y]=cTile.getName();
        surfaceTileAtlas[x][y]=cTile.atlasName;
        surfaceTileUnderlayIds[x][y]=cTile.underlayTileIds.split(";");
        surfaceTileUnderlayNames[x][y]=cTile.underlayTileIds.split(";");
        surfaceTileUnderlayAtlas[x][y]=cTile.underlayTileIds.split(";");
        for (int i=0; i<surfaceTileUnderlayIds[x][y].length;++i) {
            MapTile mtile2=library.getMapTileFromLibrary(surfaceTileUnderlayIds[x][y][i]);
            if (mtile2!=null) {
                surfaceTileUnderlayNames[x][y][i] = mtile2.getName();
                surfaceTileUnderlayAtlas[x][y][i] = mtile2.atlasName;
            }
        }
        surfaceTileOpacity[x][y]=cTile.opacity;
        surfaceTileFlipX[x][y]=FlipX;
        surfaceTileId[x][y]=id;
        surfaceTileLighting[x][y]=cTile.lighting;
    }

    /**
     * Id 0 empties the wall; unknown ids change nothing; wall lighting is not touched.
     */
    public void setWallTile(int x, int y, int id, boolean FlipX) {
        if (id == 0) {
            wallTileName[x][y] = "";
            wallTileAtlas[x][y] = "";
            wallTileFlipX[x][y] = false;
            wallTileId[x][y] = 0;
            return;
        }
        MapTile cTile=library.getMapTileFromLibrary(id);
        if (cTile == null) return;
        wallTileName[x][y]=cTile.getName();
        wallTileAtlas[x][y]=cTile.atlasName;
        wallTileOpacity[x][y]=cTile.opacity;
        wallTileFlipX[x][y]=FlipX;
        wallTileId[x][y]=id;
    }

    /**
     * Same as the flipping overload but keeps the cell's current flip flag.
     */
    public void setWallTile(int x, int y, int id) {
        if (id == 0) {
            wallTileName[x][y] = "";
            wallTileAtlas[x][y] = "";
            wallTileFlipX[x][y] = false;
            wallTileId[x][y] = 0;
            return;
        }
        MapTile cTile=library.getMapTileFromLibrary(id);
        if (cTile == null) return;
        wallTileName[x][y]=cTile.getName();
        wallTileAtlas[x][y]=cTile.atlasName;
        wallTileOpacity[x][y]=cTile.opacity;
        wallTileId[x][y]=id;
    }

    /**
     * Sets the map size and allocates the check grids, so it must precede preLoadMaps.
     * checkObjects entries stay null until updateObjectPositions fills them, so the object queries
     * need that call first.
     */
    public void setCharacterList(CharacterList characterList, ObjectList objects, int width, int height) {
        charList=characterList;
        this.objects=objects;
        checkGrid=new int[width][height];
        checkGridEffects=new int[width][height];
        checkLighting=new float[width][height];
        checkObjects=new String[width][height];
        checkObjectsArray=new String[width][height][];
        objectTileLighting=new float[width][height];
        mapHeight=height;
        mapWidth=width;
        combatCharacters = charList.getCharactersForCombat();
    }

    /**
     * Refreshes the cached combat list after characters join or leave.
     */
    public void updateCharacterList() {
        combatCharacters = charList.getCharactersForCombat();
    }

    public ObjectList getObjects() {
        return objects;
    }
    /**
     * Effects list read on each SURFACE pass and by updateCharacterPositions.
     */
    public void setActiveEffectsList(ActiveEffectsList effects) {
        activeEffects=effects;
    }

	/**
	 * Walks every cell, surface layer first, and turns tiles into ObjectList entries: gem
	 * deposits, item holders and other objects from the surface; monoliths, fangs, ankhs, shrines,
	 * gates, item holders and containers from the terrain. Converted cells are emptied and terrain
	 * ids set to -1, and lockable, trappable or stuck containers may get an interaction string in
	 * itemsArray.
	 */
	public void moveSurfaceObjectsToObjects(TiledMapTileLayer terrainLayer, TiledMapTileLayer surfaceLayer, int terrainLayer2D[][], int surfaceLayer2D[][], int roomRegions[][], Library.roomTypes[] rt, String[][] itemsArray, Boolean isRoom, float levelMod, float containerLootSpawnBase)
	{
	    Log.i("CustomIsometricTiledMapRenderer", "moveSurfaceObjectsToObjects()");

	    // Never changed here, so fang, ankh and shrine choices are filtered with false, and
	    // terrain loot under level 100 is generated with validOk false.
	    Boolean isFriendly = false;
		
		/* Move all surface items to objects list */
		for (int y = 0; y < mapHeight; y++)
		{
			for (int x = 0; x < mapWidth; x++)
			{
				/* First check surface layer */
				TiledMapTileLayer.Cell cell = surfaceLayer.getCell(x, y);
				if (cell != null)
				{
                    /* Get tile info for library */
                    int surfaceLayerTileId = surfaceLayer2D[x][y];

                    /* though we skip 515 */
                    if (surfaceLayerTileId != 515)
                    {
                        /* Check library data */
                        MapTile mapTile = library.getMapTileFromLibrary(surfaceLayerTileId);
                        if (mapTile != null)
                        {
                            float containerValueMod = mapTile.valueFactor;

                            // The gem size is the description without 'gem deposit ' and 'short ':
                            // 'gem deposit short large' gives 'large'.
                            if (mapTile.description.startsWith("gem deposit") && mapTile.opens.equals("closed"))
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding gems to deposit " + mapTile.id + " at " + x + "," + y);

                                String objId = objects.addObject("" + surfaceLayerTileId, x, y, cell.getFlipHorizontally());
                                ObjectItem objectItem = objects.getObjectItem(objId);

                                /* Get size of the desired gem */
                                String gemStr = mapTile.description.replace("gem deposit ", "");
                                gemStr = gemStr.replace("short ", "");

                                /* Generate correctly sized gems at x,y */
                                library.generateRandomLoot(objects, objectItem, levelMod, 1f, Item.itemTypes.CRYSTAL, gemStr, Library.roomTypes.NONE);

                                /* Clear surface cell */
                                surfaceLayer.setCell(x, y, null);
                            } else if (!mapTile.containsItem.equals(""))
                            {
                                // For an item holder on the surface, the terrain cell at the same
                                // spot is emptied and marked -1, so the terrain check below skips
                                // it, while the surface cell stays in place.
                                Log.i("CustomIsometricTiledMapRenderer", "adding object layer item " + mapTile.id + " (" + mapTile.getName() + ") at " + x + "," + y);
                                String objId = objects.addObject("" + surfaceLayerTileId, x, y, cell.getFlipHorizontally());
                                ObjectItem objectItem = objects.getObjectItem(objId);

                                if (objectItem != null)
                                {
                                    /* Items are separated by ';' */
                                    String[] itemsNeeds = mapTile.containsItem.split(";");

                                    for (int subIndex = 0; subIndex < itemsNeeds.length; subIndex++)
                                    {
                                        String itemId = itemsNeeds[subIndex];

                                        /* We allow containers to spawn multiple quantities of one item */
                                        int qty = 1;
                                        // Quantity runs from 1 to containsMaxQty: a maximum of 3
                                        // gives 1 + random(2), so 1, 2 or 3 copies of every listed
                                        // item.
                                        if (mapTile.containsMaxQty != 1)
                                        {
                                            qty = 1 + MathUtils.random(mapTile.containsMaxQty - 1);
                                        }

                                        // Each copy rolls on its own; random(100) returns 0 to 100
                                        // inclusive, so a base of 0.3 spawns on 30 of 101 rolls.
                                        for (int i = 0; i < qty; i++)
                                        {
                                            /* First check if we spawn the item based on containerLootSpawnBase( ratio (1-100%)) */
                                            if (MathUtils.random(100) < containerLootSpawnBase * 100f)
                                            {
                                                /* Create needed item(s) and drop them to container */
                                                String tempId = objects.addInventoryItemFromLibrary(itemId, x, y, (int) levelMod);
                                                // A null id means nothing was created, and the item
                                                // is marked as loot only when both the object and
                                                // its item exist.
                                                if (tempId != null)
                                                {
                                                    ObjectItem objItem = objects.getObjectItem(tempId);
                                                    if (objItem != null && objItem.item != null)
                                                    {
                                                        objects.getObjectItem(tempId).item.markAsLoot();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding object " + mapTile.id + " " + mapTile.getName() + " at " + x + "," + y);

                                String objId = objects.addObject("" + surfaceLayerTileId, x, y, cell.getFlipHorizontally());
                                ObjectItem objectItem = objects.getObjectItem(objId);

                                if (objectItem != null)
                                {
                                    /* Closed storage and bags may hold loot, anything else spawns empty */
                                    if (!mapTile.opens.equals("open") && (mapTile.type.equals("storage") || mapTile.type.equals("bag")))
                                    {
                                        if (MathUtils.random(100) < containerLootSpawnBase * 100f)
                                        {
                                            // Loot value scales with the tile's valueFactor; no
                                            // item type or room type is forced.
                                            library.generateRandomLoot(objects, objectItem, levelMod, containerValueMod, Item.itemTypes.NOTHING, "", Library.roomTypes.NONE);
                                        }

                                        /* Lockable, trappable or stuck containers may get an interaction */
                                        if (mapTile.canBeLocked || mapTile.canBeTrapped || mapTile.isStuck)
                                        {
                                            // An empty interaction string leaves itemsArray
                                            // unchanged.
                                            String interaction = library.getRandomObjectInteract(surfaceLayerTileId, (int) levelMod);
                                            if (!interaction.equals(""))
                                            {
                                                itemsArray[x][y] = interaction;
                                            }
                                        }
                                    } else
                                    {
                                        objectItem.empty = true;
                                    }
                                }

                                /* Clear surface cell */
                                surfaceLayer.setCell(x, y, null);
                            }
                        }
                    }
                }

                /* Also check terrain layer for objects and lootable containers */
                cell = terrainLayer.getCell(x, y);
                if (cell != null)
                {
                    /* Were we provided with an item contained in this tile? */
                    int terrainLayerTileId = terrainLayer2D[x][y];

                    /* tile id 515 is skipped */
                    if (terrainLayerTileId != 515)
                    {
                        /* Check library data */
                        MapTile mapTile = library.getMapTileFromLibrary(terrainLayerTileId);
                        if (mapTile != null)
                        {
                            float containerValueMod = mapTile.valueFactor;

                            // Terrain checks run in this order, so a tile whose type contains both
                            // monolith and fang becomes a monolith.
                            if (mapTile.type.contains("monolith"))
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding monolith " + mapTile.id + " at " + x + "," + y);
                                // Monoliths always become object 738, whatever the original tile
                                // id was.
                                objects.addObject("738", x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.contains("fang"))
                            {
                                /* get random map tile which has a tileset name of rock_tiles */
                                Log.i("CustomIsometricTiledMapRenderer", "adding fang " + mapTile.id + " at " + x + "," + y);
                                String fangMapTileIdStr = library.getRandomChoice(library.getMapTileIdChoices("rock_tiles", "", "fang", "", "", "closed", "fang", isFriendly));
                                objects.addObject(fangMapTileIdStr, x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.contains("ankh"))
                            {
                                /* get random map tile which has a tileset name of rock_tiles */
                                Log.i("CustomIsometricTiledMapRenderer", "adding ankh " + mapTile.id + " at " + x + "," + y);
                                String ankhMapTileIdStr = library.getRandomChoice(library.getMapTileIdChoices("rock_tiles", "", "ankh", "", "", "closed", "ankh", isFriendly));
                                objects.addObject(ankhMapTileIdStr, x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.contains("sacrifice_shrine"))
                            {
                                /* get random sacrifice shrine map tile */
                                Log.i("CustomIsometricTiledMapRenderer", "adding sacrifice_shrine " + mapTile.id + " at " + x + "," + y);
                                String shrineMapTileIdStr = library.getRandomChoice(library.getMapTileIdChoices("", "", "sacrifice_shrine", "", "", "closed", "", isFriendly));
                                objects.addObject(shrineMapTileIdStr, x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.equals("fence_gate"))
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding fence_gate " + mapTile.id + " at " + x + "," + y);
                                // Gates keep their own tile id as the object id.
                                objects.addObject(mapTile.id, x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (! mapTile.containsItem.equals(""))
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding item " + mapTile.id + " (" + mapTile.getName() + ") at " + x + "," + y);
                                // Terrain item holders pick one listed id at random for each copy,
                                // whereas surface holders add every listed id.
                                String objId = objects.addObject("" + terrainLayerTileId, x, y, cell.getFlipHorizontally());
                                objects.getObjectItem(objId);

                                /* Items are separated by ';' */
                                String[] itemsNeeds = mapTile.containsItem.split(";");

                                int qty = 1;
                                if (mapTile.containsMaxQty != 1)
                                {
                                    qty = 1 + MathUtils.random(mapTile.containsMaxQty - 1);
                                }

                                for (int i = 0; i < qty; i++)
                                {
                                    /* First check if we spawn the item based on containerLootSpawnBase( ratio (1-100%)) */
                                    if (MathUtils.random(100) < containerLootSpawnBase * 100f)
                                    {
                                        // Loot level from the value and level factors: valueFactor
                                        // 1 and levelMod 2 give (1 + 2 - 1) * 50 = 100, so validOk
                                        // stays true; levelMod 1.5 gives 75 and validOk takes
                                        // isFriendly.
                                        int level = (int) ((containerValueMod + levelMod - 1f) * 50f);
                                        Boolean validOk = true;
                                        if (level < 100)
                                        {
                                            validOk = isFriendly;
                                        }
                                        
                                        /* Pick one of the listed items at random */
                                        String itemId = itemsNeeds[MathUtils.random(itemsNeeds.length - 1)];

                                        /* Create needed item(s) and drop them to container */
                                        if (itemId.equals("R"))
                                        {
                                            /* Get room type if this container is in room or corridor */
                                            Library.roomTypes rt2 = Library.roomTypes.NONE;
                                            // R asks for container-style loot: indices 0 to 998
                                            // select the room's type from rt, other indices keep
                                            // NONE, and outside room layouts the index stays -2.
                                            int roomIndex = -2; // none
                                            if (isRoom)
                                            {
                                                roomIndex = roomRegions[x][y];
                                                if (roomIndex >= 0 && roomIndex < 999)
                                                {
                                                    rt2 = rt[roomIndex];
                                                }
                                            }

                                            addRandomLootItem(x, y, mapTile, cell.getFlipHorizontally(), roomIndex, rt2, levelMod, containerValueMod);
                                        } else if (itemId.equals("A"))
                                        {
                                            /* Random armor */
                                            Armor a = library.generateRandomArmor((int) containerValueMod, validOk, null, null, "", level);
                                            if (a != null)
                                            {
                                                a.loot = true;

                                                // Colour ids are replaced by the palette's readColor
                                                // result and then parsed back to integers for the
                                                // ColorSet, which the thumbnails are drawn with.
                                                a.colorBaseID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(a.colorBaseSet).readColor(a.colorBaseID);
                                                a.colorDarkID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(a.colorDarkSet).readColor(a.colorDarkID);
                                                a.colorLightID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(a.colorLightSet).readColor(a.colorLightID);

                                                Palette.ColorSet colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().palette).new ColorSet(a.colorBaseSet, a.colorDarkSet, a.colorLightSet, Integer.valueOf(a.colorBaseID), Integer.valueOf(a.colorDarkID), Integer.valueOf(a.colorLightID));
                                                a.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
                                                if (a.usesAltThumbnail())
                                                {
                                                    a.generateThumbnailAlt(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
                                                }

                                                Log.i("CustomIsometricTiledMapRenderer", "Random Loot (" + x + "," + y + "): " + a.name + " " + a.libraryId);
                                                InventoryItem invItem = new InventoryItem(a);
                                                String tempId = objects.addInventoryItem(invItem, x, y);
                                                // An empty id means the item was not placed, so
                                                // nothing is marked.
                                                if (!tempId.equals(""))
                                                {
                                                    objects.getObjectItem(tempId).item.markAsLoot();
                                                }
                                            }
                                        } else if (itemId.equals("W"))
                                        {
                                            /* Random weapon, sometimes a shield */
                                            Weapon w;
                                            // random(100) < 15 makes a shield on 15 of 101 rolls
                                            // and a weapon otherwise.
                                            if(MathUtils.random(100) < 15)
                                            {
                                                w = library.generateRandomShield((int) containerValueMod, validOk, null, level);
                                            } else
                                            {
                                                w = library.generateRandomWeapon((int) containerValueMod, validOk, null, null, level);
                                            }
                                            
                                            if (w != null)
                                            {
                                                w.loot = true;
                                                
                                                w.colorBaseID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(w.colorBaseSet).readColor(w.colorBaseID);
                                                w.colorDarkID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(w.colorDarkSet).readColor(w.colorDarkID);
                                                w.colorLightID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(w.colorLightSet).readColor(w.colorLightID);

                                                Palette.ColorSet colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().palette).new ColorSet(w.colorBaseSet, w.colorDarkSet, w.colorLightSet, Integer.valueOf(w.colorBaseID), Integer.valueOf(w.colorDarkID), Integer.valueOf(w.colorLightID));
                                                w.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);

                                                Log.i("CustomIsometricTiledMapRenderer", "Random Loot (" + x + "," + y + "): " + w.name + " " + w.libraryId);
                                                InventoryItem invItem = new InventoryItem(w);
                                                String tempId = objects.addInventoryItem(invItem, x, y);
                                                if (!tempId.equals(""))
                                                {
                                                    objects.getObjectItem(tempId).item.markAsLoot();
                                                }
                                            }
                                        } else
                                        {
                                            /* Item from the library by id */
                                            Log.i("CustomIsometricTiledMapRenderer", "   " + itemId);
                                            // Any other entry is taken as a library item id.
                                            String tempId = objects.addInventoryItemFromLibrary(itemId, x, y);
                                            if (!tempId.equals(""))
                                            {
                                                objects.getObjectItem(tempId).item.markAsLoot();
                                            }
                                        }
                                    }
                                }
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                // The terrain cell is emptied even when no copy spawned.
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.equals("storage") || mapTile.type.equals("bag"))
                            {
                                /* Get room type if this container is in room or corridor */
                                Library.roomTypes rt2 = Library.roomTypes.NONE;

                                /* roomIndex -2 when not in a room layout */
                                int roomIndex = -2;
                                if (isRoom)
                                {
                                    roomIndex = roomRegions[x][y];
                                    if (roomIndex >= 0 && roomIndex < 999)
                                    {
                                        rt2 = rt[roomIndex];
                                    }
                                }

                                /* Check if we spawn the item based on containerLootSpawnBase( ratio (1-100%)) */
                                if (MathUtils.random(100) < containerLootSpawnBase * 100f)
                                {
                                    // The container object itself is placed only when this roll
                                    // succeeds, because addRandomLootItem is what adds it; the
                                    // terrain cell is emptied either way.
                                    addRandomLootItem(x, y, mapTile, cell.getFlipHorizontally(), roomIndex, rt2, levelMod, containerValueMod);
                                }

                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;

                                /* Lockable, trappable or stuck containers may get an interaction */
                                if (mapTile.canBeLocked || mapTile.canBeTrapped || mapTile.isStuck)
                                {
                                    String interaction = library.getRandomObjectInteract(terrainLayerTileId, (int) levelMod);
                                    if (!interaction.equals(""))
                                    {
                                        itemsArray[x][y] = interaction;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Places the container as an object, then fills it: open containers are marked empty, closed
	 * ones get random loot limited to limitItemType, which must name an Item.itemTypes constant.
	 * The room type applies only for indices 0 and up; -2 and other negatives use NONE.
	 */
	private void addRandomLootItem(int x, int y, MapTile mapTile, Boolean flip, int roomIndex, Library.roomTypes rt2, float levelMod, float containerValueMod)
	{
	    Log.i("CustomIsometricTiledMapRenderer", "adding loot to surface container " + mapTile.id + " (" + mapTile.getName() + ") at " + x + "," + y);
        /* Place the container as an object */
        String objId = objects.addObject("" + mapTile.id, x, y, flip);
        ObjectItem objectItem = objects.getObjectItem(objId);

        Item.itemTypes itemType = Item.itemTypes.NOTHING;
        
        if (! mapTile.opens.equals("open"))
        {
            /* Does this spawn a particular item type? */
            if (!mapTile.limitItemType.equals(""))
            {
                itemType = Item.itemTypes.valueOf(mapTile.limitItemType);
            }

            if (roomIndex > -2)
            {
                if (roomIndex < 0)
                {
                    library.generateRandomLoot(objects, objectItem, levelMod, containerValueMod, itemType, "", Library.roomTypes.NONE);
                } else
                {
                    library.generateRandomLoot(objects, objectItem, levelMod, containerValueMod, itemType, "", rt2);
                }
            } else
            {
                library.generateRandomLoot(objects, objectItem, levelMod, containerValueMod, itemType, "", Library.roomTypes.NONE);
            }
        } else
        {
            objectItem.empty = true;
        }
	}

    /**
     * Replaces animated or lit surface tiles with ObjectList entries whose tile id lists animate,
     * scanning rows from top to bottom. Each converted cell gets an empty Cell in the layer and a
     * cleared surface id, name and lighting; every branch except waterfalls and the machine also
     * clears the surface id in gridSelectionStack.
     */
    public void translateAnimatedSurfaces(TiledMapTileLayer layer, GridSelectionStack gridSelectionStack){
        Log.i("CustomIsometricTiledMapRenderer", "Surface Map Layer Animation Translation");

        String typeOfSurface ;
        String chosenID ;
        MathUtils.random(100) ;

        // Relative animation speed copied onto each waterfall object.
        float waterfallSpeed = library.getLoadedWorld().waterfallSpeed ;

        for (int y = mapHeight-1; y >= 0; --y) {

            String lineLog = "" ;

            for (int x = 0; x < mapWidth; ++x) {

                    // zero-padded tile ids for the per-row log line
                    if (surfaceTileId[x][y] < 10){
                        lineLog += "00" ;
                    }else if (surfaceTileId[x][y] < 100){
                        lineLog += "0" ;
                    }

                    lineLog += surfaceTileId[x][y] + " " ;

                    typeOfSurface = "" ;
                    if (surfaceTileId[x][y] > 0){
                        mt = library.getMapTileFromLibrary(surfaceTileId[x][y]);
                        if (mt != null){
                            typeOfSurface = mt.type ;
                        }
                    }

                    // Waterfall ids come in four runs of four frames; any id in a run becomes an
                    // object cycling the whole run, so id 490 named as a waterfall yields
                    // 488;489;490;491, drawn in front of characters.
                    if ( (surfaceTileId[x][y] >= 488 && surfaceTileId[x][y] <= 491) && surfaceTileName[x][y].contains("waterfall")){
                        chosenID = objects.addObject("488;489;490;491", x, y, false);
                        objects.getObjectItem(chosenID).drawInFront = true ;
                        objects.getObjectItem(chosenID).animationRelativeSpeed = waterfallSpeed ;
                        layer.setCell(x, y, new TiledMapTileLayer.Cell());
                        surfaceTileId[x][y] = 0;
                        surfaceTileName[x][y] = "";
                        surfaceTileLighting[x][y] = 0f;
                    }else if ((surfaceTileId[x][y] >= 492 && surfaceTileId[x][y] <= 495)  && surfaceTileName[x][y].contains("waterfall")) {
                        chosenID = objects.addObject("492;493;494;495", x, y, false);
                        objects.getObjectItem(chosenID).drawInFront = true ;
                        objects.getObjectItem(chosenID).animationRelativeSpeed = waterfallSpeed ;
                        layer.setCell(x, y, new TiledMapTileLayer.Cell());
                        surfaceTileId[x][y] = 0 ;
                        surfaceTileName[x][y] = "" ;
                        surfaceTileLighting[x][y] = 0f ;
                    }else if ((surfaceTileId[x][y] >= 496 && surfaceTileId[x][y] <= 499)  && surfaceTileName[x][y].contains("waterfall")) {
                        chosenID = objects.addObject("496;497;498;499", x, y, false);
                        objects.getObjectItem(chosenID).drawInFront = true ;
                        objects.getObjectItem(chosenID).animationRelativeSpeed = waterfallSpeed ;
                        layer.setCell(x, y, new TiledMapTileLayer.Cell());
                        surfaceTileId[x][y] = 0 ;
                        surfaceTileName[x][y] = "" ;
                        surfaceTileLighting[x][y] = 0f ;
                    }else if ((surfaceTileId[x][y] >= 500 && surfaceTileId[x][y] <= 503)  && surfaceTileName[x][y].contains("waterfall")) {
                            chosenID = objects.addObject("500;501;502;503", x, y, false);
                            objects.getObjectItem(chosenID).drawInFront = true ;
                            objects.getObjectItem(chosenID).animationRelativeSpeed = waterfallSpeed ;
                            layer.setCell(x, y, new TiledMapTileLayer.Cell());
                            surfaceTileId[x][y] = 0 ;
                            surfaceTileName[x][y] = "" ;
                            surfaceTileLighting[x][y] = 0f ;
                    }else if (surfaceTileName[x][y].contains("campfire")) {

                            // Lit campfires take the world's campfire list through
                            // randomizeSequence; the campfire_out name uses the world's fixed out
                            // list instead.
                            chosenID = library.randomizeSequence(library.getLoadedWorld().campfireIDString, 12);
                            if (surfaceTileName[x][y].equals("campfire_out")){
                                chosenID = library.getLoadedWorld().campfireOutIDString ;
                            }

                            chosenID = objects.addObject(chosenID, x, y, false);
                            layer.setCell(x, y, new TiledMapTileLayer.Cell());
                            surfaceTileId[x][y] = 0 ;
                            surfaceTileName[x][y] = "" ;
                            gridSelectionStack.setCellTileId("surface", 0, x, y, false);
                            surfaceTileLighting[x][y] = 0f ;
                        }else if (surfaceTileName[x][y].contains("brazier")) {

                            chosenID = library.randomizeSequence(library.getLoadedWorld().brazierIDString, 12);
                            if (surfaceTileName[x][y].equals("brazier_out")){
                                chosenID = library.getLoadedWorld().brazierOutIDString ;
                            }

                            chosenID = objects.addObject(chosenID, x, y, false);
                            layer.setCell(x, y, new TiledMapTileLayer.Cell());
                            surfaceTileId[x][y] = 0 ;
                            surfaceTileName[x][y] = "" ;
                            gridSelectionStack.setCellTileId("surface", 0, x, y, false);
                            surfaceTileLighting[x][y] = 0f ;
                    }else if (surfaceTileName[x][y].contains("torch") || surfaceTileName[x][y].contains("sconce")) {

                            // Branch order matters: the _ground and _ground_out suffixes come
                            // first, then any _crystal name, then the facing suffix, so
                            // torch_crystal_out_n uses the crystal out list. An empty result adds
                            // no object but the surface is still cleared.
                            if (surfaceTileName[x][y].endsWith("_ground")){
                                chosenID = library.randomizeSequence(library.getLoadedWorld().torchGroundIDString, 7);
                            }else if (surfaceTileName[x][y].endsWith("_ground_out")){
                                chosenID = library.randomizeSequence(library.getLoadedWorld().torchGroundOutIDString, 7);
                            }else if (surfaceTileName[x][y].contains("_crystal")){
                                if (surfaceTileName[x][y].contains("_out")){
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().torchCrystalOutIDString, 7);
                                }else{
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().torchCrystalIDString, 7);
                                }
                            }else if (surfaceTileName[x][y].endsWith("_n")){
                                if (surfaceTileName[x][y].contains("_out")){
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().torchOutIDStringN, 13);
                                }else{
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().torchIDStringN, 13);
                                }
                            }else if (surfaceTileName[x][y].endsWith("_w")){
                                if (surfaceTileName[x][y].contains("_out")){
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().torchOutIDStringW, 13);
                                }else{
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().torchIDStringW, 13);
                                }
                            }else if (surfaceTileName[x][y].endsWith("_s")){
                                if (surfaceTileName[x][y].contains("_out")){
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().torchOutIDStringS, 13);
                                }else{
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().torchIDStringS, 13);
                                }
                            }else if (surfaceTileName[x][y].contains("_out")){
                                chosenID = library.randomizeSequence(library.getLoadedWorld().torchOutIDString, 13);
                            }else{
                                chosenID = library.randomizeSequence(library.getLoadedWorld().torchIDString, 13);
                            }

                            if(!chosenID.equals("")){
                                Log.i("CustomIsometricTiledMapRenderer", "translated " + chosenID + " as a torch object");

                                chosenID = objects.addObject(chosenID, x, y, false);
                                layer.setCell(x, y, new TiledMapTileLayer.Cell());
                            }

                            surfaceTileId[x][y] = 0;
                            surfaceTileName[x][y] = "";
                            gridSelectionStack.setCellTileId("surface", 0, x, y, false);
                            surfaceTileLighting[x][y] = 0f ;
                        }else if (surfaceTileName[x][y].contains("candlestand")) {

                            // The stand set comes from the 10_/11_, 20_/21_, 30_/31_ or 40_/41_
                            // part of the name and the facing from the _w or _n suffix; any other
                            // name adds no object.
                            if (surfaceTileName[x][y].endsWith("_w")) {
                                if (    surfaceTileName[x][y].contains("10_") || surfaceTileName[x][y].contains("11_")) {
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().candlestand1StringW, 7);
                                } else if (surfaceTileName[x][y].contains("20_") || surfaceTileName[x][y].contains("21_")) {
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().candlestand2StringW, 7);
                                } else if (surfaceTileName[x][y].contains("30_") || surfaceTileName[x][y].contains("31_")) {
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().candlestand3StringW, 7);
                                } else if (surfaceTileName[x][y].contains("40_") || surfaceTileName[x][y].contains("41_")) {
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().candlestand4StringW, 7);
                                } else {
                                    chosenID = "";
                                }
                            } else if (surfaceTileName[x][y].endsWith("_n")) {
                                if (    surfaceTileName[x][y].contains("10_") || surfaceTileName[x][y].contains("11_")) {
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().candlestand1StringN, 7);
                                } else if (surfaceTileName[x][y].contains("20_") || surfaceTileName[x][y].contains("21_")) {
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().candlestand2StringN, 7);
                                } else if (surfaceTileName[x][y].contains("30_") || surfaceTileName[x][y].contains("31_")) {
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().candlestand3StringN, 7);
                                } else if (surfaceTileName[x][y].contains("40_") || surfaceTileName[x][y].contains("41_")) {
                                    chosenID = library.randomizeSequence(library.getLoadedWorld().candlestand4StringN, 7);
                                } else {
                                    chosenID = "";
                                }
                            }else{
                                chosenID = "";
                            }

                            if(!chosenID.equals("")){
                                chosenID = objects.addObject(chosenID, x, y, false);
                                layer.setCell(x, y, new TiledMapTileLayer.Cell());
                            }


                            surfaceTileId[x][y] = 0;
                            surfaceTileName[x][y] = "";
                            gridSelectionStack.setCellTileId("surface", 0, x, y, false);
                            surfaceTileLighting[x][y] = 0f ;
                        }else if ((surfaceTileId[x][y] >= 328 && surfaceTileId[x][y] <= 331) && surfaceTileName[x][y].contains("machine")) {

                            // The machine object uses the library's machine choice string directly
                            // as its id list, animates at twice speed with the inverse kept as
                            // 0.5, and marks the cell M0 in the interact grid.
                            chosenID = library.getMapTileIdChoices("", "", "", "", "", "", "machine", false);

                            chosenID = objects.addObject(chosenID, x, y, false);
                            objects.getObjectItem(chosenID).animationRelativeSpeed = 2f ;
                            objects.getObjectItem(chosenID).inverseAnimationRelativeSpeed = 1/objects.getObjectItem(chosenID).animationRelativeSpeed ;
                            layer.setCell(x, y, new TiledMapTileLayer.Cell());
                            surfaceTileId[x][y] = 0 ;
                            surfaceTileName[x][y] = "" ;
                            surfaceTileLighting[x][y] = 0f ;

                            gridSelectionStack.setInteractGrid(x, y, "M0");
                        }else if (typeOfSurface.equals("mushroom tree")){
                            chosenID = "" + surfaceTileId[x][y] ;

                            if(!chosenID.equals("")) {
                                chosenID = objects.addObject(chosenID, x, y, false);
                                layer.setCell(x, y, new TiledMapTileLayer.Cell());
                            }

                            surfaceTileId[x][y] = 0 ;
                            surfaceTileName[x][y] = "" ;
                            gridSelectionStack.setCellTileId("surface", 0, x, y, false);
                            surfaceTileLighting[x][y] = 0f ;
                        }

                    }

            // One log line per row of zero-padded ids as they were before conversion.
            Log.i("CustomIsometricTiledMapRenderer", lineLog);
        }

    }

    /**
     * Light at a cell as the draw code computes it, but always using the global ambient: ambient
     * 0.5, tile factor 0.8, no surface light and 0.2 dynamic light give 0.6. Off-map cells give 0.
     */
    public float getLightingInSpot(int x, int y){

        if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
            return MathUtils.clamp(ambientLight * ambientTileLighting[x][y] + surfaceTileLighting[x][y] + checkLighting[x][y], 0, 1) ;
        }else{
            return 0 ;
        }

    }



    /**
     * Rebuilds objectTileLighting from every lit object; updateCharacterPositions then copies it
     * into checkLighting. With currentGridPosX -1 every object is painted; otherwise only objects
     * within 40 tiles Manhattan distance of the given cell, and that cell's surface light is
     * refreshed for the time of day.
     */
    public void updateObjectLighting(GridSelectionStack gridSelectionStack, int currentGridPosX, int currentGridPosY){
        /*
        Instead of going through every tile and setting it to be dim or light, step through each object
        with a lighting value and paint light out from it, reduced where the light is blocked.
         */
        Boolean shadowBlocks = false ;

        // reset the lighting table first
        for (int y = 0; y < mapHeight; ++y) {
            for (int x = 0; x < mapWidth; ++x) {
                objectTileLighting[x][y] = 0f ;
            }
        }

        float objectLightLevel ;
        int gridLocationXStart ;
        int gridLocationYStart ;
        float distance ;
        float depth ;
        float distortion ;
        float blockedLight ;

        int objectX ;
        int objectY ;

        // update the surface layer too
        if (currentGridPosX >= 0 && currentGridPosX < mapWidth && currentGridPosY >= 0 && currentGridPosY < mapHeight) {

            MapTile surfaceMapTile = library.getMapTileFromLibrary(surfaceTileId[currentGridPosX][currentGridPosY]);
            if (surfaceMapTile != null) {
                // Night-only surface tiles regain their light only at night; by day the previous
                // value stays.
                if (!surfaceMapTile.onlyShowAtNight || !day) {
                    surfaceTileLighting[currentGridPosX][currentGridPosY] = surfaceMapTile.lighting ;
                }

            }
        }

        // loop through all the items on the map with a lighting value
        for (int loop = 0; loop < objects.getObjects().size(); ++loop) {

            oi = objects.getObjects().get(loop) ;
            if (oi != null && oi.lighting > 0){
                objectLightLevel = oi.lighting ;
                mId = oi.getCurrentMapTileID() ;
                mt = library.getMapTileFromLibrary(mId) ;
                if (mt != null){
                    // Night-only objects cast no light by day.
                    if (mt.onlyShowAtNight && day){
                        objectLightLevel = 0 ;
                    }
                }

                String currentMapTileDirection = oi.getMapTileDirection(library) ;
                if (objectLightLevel > 0) {

                    // The radius comes from the object's raw lighting: 0.5 gives 3 tiles.
                    distance = ((int)Math.abs(oi.lighting * INVERSE_LIGHT_FADE_PER_SQUARE)) ;

                    objectX = Math.round(oi.gridX) ;
                    objectY = Math.round(oi.gridY) ;

                    if ((Math.abs(currentGridPosX - objectX) + Math.abs(currentGridPosY - objectY ) <= 40) || (currentGridPosX == -1)) {

                        // only update if updating all, or the object is within 40 squares
                        gridLocationYStart = objectY - (int) distance;
                        if (gridLocationYStart < 0) {
                            gridLocationYStart = 0;
                        }
                        int gridLocationYEnd = objectY + (int) distance;
                        if (gridLocationYEnd > mapHeight - 1) {
                            gridLocationYEnd = mapHeight - 1;
                        }

                        // Directional lights keep one side: n keeps rows up to objectY, w keeps
                        // columns from objectX upward, e keeps columns up to objectX.
                        if (currentMapTileDirection.equals("n")) {
                            gridLocationYEnd = objectY;
                        }

                        for (int y = gridLocationYStart; y <= gridLocationYEnd; ++y) {
                            depth = distance - Math.abs(y - objectY);
                            gridLocationXStart = objectX - (int) depth;
                            if (gridLocationXStart < 0) {
                                gridLocationXStart = 0;
                            }
                            int gridLocationXEnd = objectX + (int) depth;
                            if (gridLocationXEnd > mapWidth - 1) {
                                gridLocationXEnd = mapWidth - 1;
                            }
                            if (currentMapTileDirection.equals("w")) {
                                gridLocationXStart = objectX;
                            }
                            if (currentMapTileDirection.equals("e")) {
                                gridLocationXEnd = objectX;
                            }

                            for (int x = gridLocationXStart; x <= gridLocationXEnd; ++x) {

                                // Cells without ground (0 or 515) stay dark. Each lit cell gains
                                // the level minus 0.15 per tile, scaled by the unblocked fraction,
                                // so light 0.5 one tile away with nothing blocking adds 0.35.
                                if ( groundTileId[x][y]!= 0 && groundTileId[x][y]!= 515 ) {
                                    blockedLight = gridSelectionStack.blockedLight(objectX, objectY, x, y, shadowBlocks, shadowBlocks);

                                    distortion = Math.abs(objectX - x) + Math.abs(objectY - y);
                                    objectTileLighting[x][y] = MathUtils.clamp(objectTileLighting[x][y] + (objectLightLevel - (distortion * 0.15f)) * (1f - blockedLight), 0, 1);

                                }
                            }
                        }

                    }
                }
            }

        }

    }


    /**
     * Rounds the character's position to the nearest cell (3.6 becomes 4), sets its spot light
     * from dynamic plus ambient light, and marks its cell and its next move cell on checkGrid. A
     * displacing character marks the displaced cells instead and leaves its own cell unmarked.
     */
    public void updateOneCharacterPosition(CharacterRenderer character) {

        int characterX , characterY ;

        characterX = (int)(character.getGridX() + 0.5f ) ;
        characterY = (int)(character.getGridY() + 0.5f ) ;

        if (characterX >= 0 && characterX <= mapWidth-1 && characterY  >= 0 && characterY <= mapHeight-1) {
            character.spotLightLevel =  checkLighting[characterX][characterY];
            character.spotLightLevel += getAmbientLight(characterX, characterY);
            if (character.stats.isDisplacing()) {
                int characterXOffset = characterX + character.stats.getDisplacementX();
                int characterYOffset = characterY + character.stats.getDisplacementY();
                if (characterXOffset >= 0 && characterXOffset <= mapWidth-1 && characterYOffset >= 0 && characterYOffset <= mapHeight-1) {
                    checkGrid[characterXOffset][characterYOffset] = 1;
                }

                characterXOffset = character.getNextMoveX() + character.stats.getDisplacementX();
                characterYOffset = character.getNextMoveY() + character.stats.getDisplacementY();
                if (characterXOffset >= 0 && characterXOffset <= mapWidth-1 && characterYOffset >= 0 && characterYOffset <= mapHeight-1) {
                    checkGrid[characterXOffset][characterYOffset] = 1;
                }

            } else {
                checkGrid[characterX][characterY] = 1;
                characterX = character.getNextMoveX();
                characterY = character.getNextMoveY();
                if (characterX >= 0 && characterX <= mapWidth-1 && characterY >= 0 && characterY <= mapHeight-1) {
                    checkGrid[characterX][characterY] = 1;
                }
            }
        }
    }
	
	/**
	 * Keeps one cell's id string in step with an added or removed object; the object's grid
	 * position must be inside the map and the entry non-null. Removal deletes the id text and
	 * collapses ';;', so a;b;c without b becomes a;c, while removing the first id leaves a leading
	 * ';' and an empty first array entry.
	 */
	public void updateOneObjectPosition(ObjectItem object, Boolean remove) {
		/* Update a single object within the checkObjects list to either add it or remove it (indicated by boolean remove) */
		if (!remove) {
    		// add the item to checkObjects() in the form "id1;id2;id3"
    		if (!checkObjects[(object.gridX)][(object.gridY)].equals("")) {
    			checkObjects[(object.gridX)][(object.gridY)] = checkObjects[(object.gridX)][(object.gridY)] + ";";
    		}
    		checkObjects[(object.gridX)][(object.gridY)] = checkObjects[(object.gridX)][(object.gridY)] + object.id;
    		Log.i("CustomIsometricTiledMapRenderer", "   object " + object.mapTileId + " x=" + object.gridX + " y=" + object.gridY);
		}
		else {
			// remove the item
			Log.i("CustomIsometricTiledMapRenderer", "old checkObjects[" + object.gridX + "][" + object.gridY + "]=" + checkObjects[(object.gridX)][(object.gridY)]);
			checkObjects[(object.gridX)][(object.gridY)] = checkObjects[(object.gridX)][(object.gridY)].replace(object.id,"");
			checkObjects[(object.gridX)][(object.gridY)] = checkObjects[(object.gridX)][(object.gridY)].replace(";;",";");
			if (checkObjects[(object.gridX)][(object.gridY)].equals(";"))
				checkObjects[(object.gridX)][(object.gridY)]="";
			Log.i("CustomIsometricTiledMapRenderer", "new checkObjects[" + object.gridX + "][" + object.gridY + "]=" + checkObjects[(object.gridX)][(object.gridY)]);
		}
		// update the array version as well
		checkObjectsArray[object.gridX][object.gridY] = checkObjects[(object.gridX)][(object.gridY)].split(";");
	}
	
	
	/**
	 * Rebuilds one cell from the objects the ObjectList holds there, keeping only those displayed
	 * on the ground.
	 */
	public void updateOneObjectPosition(int x, int y) {
		/* Rebuild the checkObjects entry for (x,y) from the objects displayed on the ground there */
		Log.i("CustomIsometricTiledMapRenderer", "old checkObjects[" + x + "][" + y + "] " + checkObjects[x][y]);
		checkObjects[(x)][(y)] = "";
		for (int i=0;i<objects.getObjectItems(x,y).size();i++) {
			oi = objects.getObjectItems(x,y).get(i);
			if (oi!=null) {
				Log.i("CustomIsometricTiledMapRenderer", "object " + oi.mapTileId + " (displayed? " + oi.isDisplayedOnGround() + ") id=" + oi.id);
				if (oi.isDisplayedOnGround()) {
		    		if (!checkObjects[(x)][(y)].equals("")) {
		    			checkObjects[(x)][(y)] = checkObjects[(x)][(y)] + ";";
		    		}
		    		checkObjects[(x)][(y)] = checkObjects[(x)][(y)] + oi.id;
		    	}
			}
		}
		Log.i("CustomIsometricTiledMapRenderer", "new checkObjects[" + x + "][" + y + "] " + checkObjects[x][y]);
		checkObjectsArray[x][y] = checkObjects[(x)][(y)].split(";");
	}
	
	/**
	 * Rebuilds one cell, leaving out torch items and removing ground_torch objects from the
	 * ObjectList as well as from the cell.
	 */
	public void removeGroundTorch(int x, int y) {
		/* Rebuild the checkObjects entry for (x,y), leaving out torches and removing ground torch objects */
		checkObjects[(x)][(y)] = "";
		Boolean keepObject;
		for (int i=0;i<objects.getObjectItems(x,y).size();i++) {
			oi = objects.getObjectItems(x,y).get(i);
			if (oi!=null) {
				Log.i("CustomIsometricTiledMapRenderer", "object " + oi.mapTileId + " (displayed? " + oi.isDisplayedOnGround() + ") id=" + oi.id);
				if (oi.isDisplayedOnGround()) {
					keepObject = true;
					if (oi.item != null && oi.item.isTorch())
						keepObject = false;
					if (!oi.mapTileId.equals("")) {
						String[] tileIds = oi.mapTileId.split(";");
						mt = library.getMapTileFromLibrary(tileIds[0]);
						// Only the first id of a multi-frame object is checked, and it must
						// resolve to a library tile.
						if (mt.description.equals("ground_torch")) {
							objects.removeObjectItem(oi, true);
							keepObject = false;
						}
					}
					if (keepObject) {
			    		if (!checkObjects[(x)][(y)].equals("")) {
			    			checkObjects[(x)][(y)] = checkObjects[(x)][(y)] + ";";
			    		}
			    		checkObjects[(x)][(y)] = checkObjects[(x)][(y)] + oi.id;
					}
		    	}
			}
		}
		Log.i("CustomIsometricTiledMapRenderer", "new checkObjects[" + x + "][" + y + "] " + checkObjects[x][y]);
		checkObjectsArray[x][y] = checkObjects[(x)][(y)].split(";");
	}
	
	public void clearObjectsInPosition(int x, int y) {
		/* Clear out all objects in a position (x,y) (remove ALL of them) */
		checkObjects[(x)][(y)] = "";
		// Splitting the empty string yields one empty entry, the same shape the other rebuilds
		// produce for an empty cell.
		checkObjectsArray[x][y] = "".split(";");
	}
	
	public Boolean objectInPosition(int x, int y) {
		/* check to see if an object is already in a position */
		if (!checkObjects[x][y].equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only as current as the last updateCharacterPositions or updateOneCharacterPosition call.
	 */
	public Boolean characterInPosition(int x, int y) {
		/* check to see if a character is already in a position (this relies on checkGrid being up-to-date) */
		if (checkGrid[x][y] == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public void updateObjectPositions() {
		/* updates checkObjects as to where the drawn objects are */
		Log.i("CustomIsometricTiledMapRenderer", "updating object positions");
		// first clear out all the grid references to positions being blocked by items
		for (int y=0;y<mapHeight;y++) {
			for (int x=0;x<mapWidth;x++) {
				checkObjects[(x)][(y)] = "";
				checkObjectsArray[x][y] = checkObjects[(x)][(y)].split(";");
			}
		}
		// then put all the drawn objects onto the grid
		for (int i=0 ; i < objects.getDrawnObjects().size() ; i++) {
	    	ObjectItem currentObject = objects.getDrawnObjects().get(i);
	    	// Objects positioned outside the map are skipped.
	    	if (currentObject.gridY >= 0 && currentObject.gridY < mapHeight && currentObject.gridX >= 0 && currentObject.gridX < mapWidth) {
	    		// add the item to checkObjects() in the form "id1;id2;id3"
	    		if (!checkObjects[(currentObject.gridX)][(currentObject.gridY)].equals("")) {
	    			checkObjects[(currentObject.gridX)][(currentObject.gridY)] = checkObjects[(currentObject.gridX)][(currentObject.gridY)] + ";";
	    		}
	    		checkObjects[(currentObject.gridX)][(currentObject.gridY)] = checkObjects[(currentObject.gridX)][(currentObject.gridY)] + currentObject.id;
	    		checkObjectsArray[currentObject.gridX][currentObject.gridY] = checkObjects[(currentObject.gridX)][(currentObject.gridY)].split(";");
	    	}
	    }
	}
    
	public void updateCharacterPositions(GridSelectionStack g) {
		/* updates checkGrid and checkLighting as to where characters are, adds lighting from active effects
		 * and sets each character's spot light level
		*/
		Log.i("CustomIsometricTiledMapRenderer", "updateCharacterPositions(): mapHeight=" + mapHeight + " mapWidth=" + mapWidth);
		float myLighting;
		int myLightingDist;
		Boolean skipCharacter = false;
		Boolean endMover = false;
		float obstruction;
		// Order matters: grids are reset with checkLighting seeded from objectTileLighting, then
		// characters add light, then effects, and only after that are spot light levels read.
		for (int y=0;y<mapHeight;y++) {
			for (int x=0;x<mapWidth;x++) {
				checkGrid[(x)][(y)] = 0;
				checkLighting[(x)][(y)] = objectTileLighting[(x)][(y)];
				checkGridEffects[(x)][(y)] = 0;
			}
		}
		for (int i=0;i<combatCharacters.size();i++) {
			myCharacter = combatCharacters.get(i);
			if (myCharacter.getGridX() != -1 && myCharacter.getGridY() != -1 && (int)myCharacter.getGridY() >=0 && (int)myCharacter.getGridY() < mapHeight && (int)myCharacter.getGridX() >= 0 && (int)myCharacter.getGridX() < mapWidth){
				skipCharacter = false;
				// Dead spirits whose death is handled and whose animation has ended, and hidden
				// characters, neither occupy a cell nor cast light.
				if (myCharacter.stats.spirit && myCharacter.stats.isDead() && myCharacter.handledDeath && !myCharacter.animations.isAnimationRunning())
					skipCharacter = true;
				if (myCharacter.stats.hidden)
					skipCharacter = true;
				if (!skipCharacter) {
					updateOneCharacterPosition(myCharacter);
					myLighting = myCharacter.getLightingValue();
					// Characters standing in deep water cast a quarter of their light.
					if (groundTileDeepWater[(int)myCharacter.getGridX()][(int)myCharacter.getGridY()]) {
						myLighting = myLighting * 0.25f;
					}
					if (myLighting>0) {
						// The radius is light / 0.15 plus one: 0.5 gives 3 + 1 = 4 tiles, and a
						// cell 2 tiles away with no obstruction gains 0.5 - 0.3 = 0.2, clamped to
						// [0, 1].
						myLightingDist = (int)Math.abs(myLighting/0.15f) + 1;
						int startingTileX = Math.round(myCharacter.getGridX());
						int startingTileY = Math.round(myCharacter.getGridY());
						int startY, endY, startX, endX;
						startY = (startingTileY-myLightingDist < 0) ? 0 : startingTileY-myLightingDist;
						endY = (startingTileY+myLightingDist > (mapHeight - 1)) ? (mapHeight - 1) : startingTileY+myLightingDist;
						// this draws only the diamond part that we want by slowly setting an X offset and then working from there
						// for each column, adjust the x value by offset
						for (int y = startY; y <= endY; y++) {
							int offset = myLightingDist - Math.abs(y - startingTileY);
							startX = (startingTileX-offset < 0) ? 0 : startingTileX-offset;
							endX = (startingTileX+offset > (mapWidth - 1)) ? (mapWidth - 1) : startingTileX+offset;
							for (int x = startX; x <= endX; x++) {
								// only light ground tiles (not 0 or 515) where the fog map is 1
								if (groundTileId[x][y] != 0 && groundTileId[x][y] != 515 && getFogMap(x, y)==1) {
									obstruction = g.blockedLight(startingTileX,startingTileY,x,y,endMover,endMover);
									if ((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))==0) {
										if (myLighting > 0) {
											checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))*0.15f))*(1.0f-obstruction)),0.0f, 1.0f);
										}
										else {
											checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))*0.15f))*(1.0f-obstruction)),-2.0f, 1.0f);
										}
									}
									else {
										if (myLighting > 0) {
											checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))*0.15f))*(1.0f-obstruction)),0.0f, 1.0f);
										} else {
											checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))*0.15f))*(1.0f-obstruction)),-2.0f, 1.0f);
										}
									}
								}
							}
						}
					}// end of checkLighting section for characters
					// A temporary shadow rescales the character's cell and, while moving, its next
					// cell: new = tempShadow * (cell + own light), so tempShadow 0.5 on a 0.6 cell
					// with no own light gives 0.3, clamped to [-2, 1].
					if (myCharacter.stats.tempShadow!=0f) {
						float tmpShadow;
						float obsDist;
						tmpShadow = checkLighting[(int)(myCharacter.getGridX()+0.5f)][(int)(myCharacter.getGridY()+0.5f)];
						obsDist = 0f;
						if (myCharacter.getMode() == CharacterRenderer.tapSelectionModes.MOVING) {
							obsDist = checkLighting[myCharacter.getNextMoveX()][myCharacter.getNextMoveY()];
						}
						checkLighting[(int)(myCharacter.getGridX()+0.5f)][(int)(myCharacter.getGridY()+0.5f)] = MathUtils.clamp(tmpShadow*myCharacter.stats.tempShadow+myCharacter.stats.tempShadow*myLighting,-2.0f,1.0f);
						if (myCharacter.getMode() == CharacterRenderer.tapSelectionModes.MOVING) {
							checkLighting[myCharacter.getNextMoveX()][myCharacter.getNextMoveY()] = MathUtils.clamp(obsDist*myCharacter.stats.tempShadow+myLighting*myCharacter.stats.tempShadow,-2.0f,1.0f);
						}
					}
				}
			}
		}
		// go through the active effects to display light sources from them
		Log.i("CustomIsometricTiledMapRenderer", activeEffects.getActiveEffects().size + " effects");
		for (int i=0;i<activeEffects.getActiveEffects().size;i++) {
			myEffect = activeEffects.getActiveEffects().get(i);
			if (Math.round(myEffect.gridY) >=0 && Math.round(myEffect.gridY) < mapHeight && Math.round(myEffect.gridX) >= 0 && Math.round(myEffect.gridX) < mapWidth) {
				checkGridEffects[Math.round(myEffect.gridX)][Math.round(myEffect.gridY)] = 1;
				myLighting = myEffect.lighting;
				// if myLighting is blank then try to get it from the ability
				if (myLighting==0f) {
					if (myEffect.ability!=null) myLighting = myEffect.ability.lighting;
				}
				Log.i("CustomIsometricTiledMapRenderer", "lighting for effect " + myEffect.name + "=" + myLighting);
				// Negative effect light spans twice its base radius: -0.5 gives base 4 and range
				// 8. Within 4 tiles the full -0.5 is added; beyond that it weakens by 0.15 per
				// tile, so 6 tiles away adds -0.2, clamped to [-1, 1].
				if (myLighting!=0f) {
					myLightingDist = (int)Math.abs(myLighting/0.15f) + 1;
					// negative lighting reaches twice as far
					int myLightingRange = myLightingDist;
					if (myLighting<0f)
						myLightingRange = myLightingDist * 2;
					int startingTileX = Math.round(myEffect.gridX);
					int startingTileY = Math.round(myEffect.gridY);
					int startY, endY, startX, endX;
					startY = (startingTileY-myLightingRange < 0) ? 0 : startingTileY-myLightingRange;
					endY = (startingTileY+myLightingRange > (mapHeight - 1)) ? (mapHeight - 1) : startingTileY+myLightingRange;
					// this draws only the diamond part that we want by slowly setting an X offset and then working from there
					// for each column, adjust the x value by offset
					for (int y = startY; y <= endY; y++) {
						int offset = myLightingRange - Math.abs(y - startingTileY);
						startX = (startingTileX-offset < 0) ? 0 : startingTileX-offset;
						endX = (startingTileX+offset > (mapWidth - 1)) ? (mapWidth - 1) : startingTileX+offset;
						for (int x = startX; x <= endX; x++) {
							// only light ground tiles (not 0 or 515) where the fog map is 1
							if (groundTileId[x][y] != 0 && groundTileId[x][y] != 515 && getFogMap(x, y)==1) {
								obstruction = g.blockedLight(startingTileX,startingTileY,x,y,endMover,endMover);
								int tileDist = (Math.abs(startingTileX-x)+Math.abs(startingTileY-y));
								if (myLighting > 0) {
									// Positive effect light fades by 0.15 per tile, scaled by the
									// unblocked fraction, as character light does.
									checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-(tileDist*0.15f))*(1.0f-obstruction)),0.0f, 1.0f);
								}
								else {
									if (tileDist<=myLightingDist) {
										// full strength within the base distance
										checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+myLighting,-1.0f, 1.0f);
									}
									else {
										// fades out beyond the base distance
										checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+(myLighting+(tileDist-myLightingDist)*0.15f),-1.0f, 1.0f);
									}
								}
							}
						}
					}
				}
			}
		}
		// update the light levels of the characters
		for (int i=0;i<combatCharacters.size();i++) {
			myCharacter = combatCharacters.get(i);
			// Spot light here uses the truncated, possibly displaced, cell, unlike the rounding in
			// updateOneCharacterPosition.
			int x = (int)myCharacter.getGridX();
			int y = (int)myCharacter.getGridY();
			if (myCharacter.stats.isDisplacing()) {
				x += myCharacter.stats.getDisplacementX();
				y += myCharacter.stats.getDisplacementY();
			}
			if (x>=0 && x<mapWidth && y>=0 && y<mapHeight) {
				myCharacter.spotLightLevel = checkLighting[(x)][(y)];
				myCharacter.spotLightLevel += getAmbientLight(x,y);
			}
		}
	}
	
    /**
     * Builds the isometric transform by scaling x by √2/2 and y by √2/4 and rotating -45 degrees
     * about z; setRowColumns uses the inverse to map view corners back to tile space. Sprites
     * start disabled.
     */
    private void init() {
    	Log.i("CustomIsometricTiledMapRenderer", "init()");
        mRenderSprites = false;
        /*
         * Calculate the rotation/scale matrices and the inverse.
         */
        // Set up constants
        float xA = (float) (Math.sqrt(2.0) / 2);
        float xB = (float) (Math.sqrt(2.0) / 4);
        float zA = 1.0f;
        float zB = -45;
        // Feed in constants
        isoTransform = new Matrix4();
        isoTransform.idt();
        isoTransform.scale(xA, xB, zA);
        isoTransform.rotate(0f, 0f, 1f, zB);
        invIsotransform = new Matrix4(isoTransform);
        invIsotransform.inv();
    }

	/**
	 * Returns the shared screenPos vector, so each result has to be read before the next call.
	 */
	private Vector3 translateScreenToIso(Vector2 vec) {
        /* Given an x,y coordinate (originating from a screen tap)
         * returns a corresponding tile coordinate.
         */
        screenPos.set(vec.x, vec.y, 0);
        screenPos.mul(invIsotransform);
        return screenPos;
	}
    
    /**
     * Draws one pass, chosen by currentLayer, over the rectangle from setRowColumns, rows from top
     * to bottom and columns left to right, so squares drawn later cover those behind them. Each
     * visible square collects its regions, then draws back wall, back surface, objects, effects,
     * ground, characters and front layers in that order.
     */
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
        
        // Every underlay frame in this pass uses the ObjectList's global index, or 0 when there
        // are no objects.
        globalTileAnimationIndex = 0;
        if (objects != null) {
            globalTileAnimationIndex = objects.getGlobalTileAnimationIndex();
        }
        
        // The batch colour is reset to white and myColor aliases it, so tints are built into each
        // vertex instead.
        if (!this.batch.isDrawing()) { this.batch.begin(); }
        this.batch.setColor(1,1,1,1);
        myColor = this.batch.getColor();
        
        // These flags are recomputed only on a SURFACE pass with sprites, so they keep their last
        // values between such passes.
        if (this.currentLayer == layers.SURFACE && mRenderSprites) {
            monolithOnScreen = false;
            fangOnScreen = false;
            sacrificeShrineOnScreen = false;
        }
        
        // Effects are gathered once per pass; the upper bound uses the unclamped top row.
        this.myTempEffects.clear();
        if (this.currentLayer == layers.SURFACE) {
            for (int i = 0; i < this.activeEffects.getActiveEffects().size; i++) {
                myEffect = this.activeEffects.getActiveEffects().get(i);
                if (myEffect.getDrawSquareX() >= leftCol && myEffect.getDrawSquareX() <= rightCol && 
                        myEffect.getDrawSquareY() >= bottomRow && myEffect.getDrawSquareY() <= topRowRaw) {
                        this.checkGridEffects[(int)myEffect.getDrawSquareX()][(int)myEffect.getDrawSquareY()] = 1;
                        this.myTempEffects.add(myEffect);
                }
            }
        }
        
        targetDrawn = false;
        // Middle row between the raw top and bottom rows: top 30 and bottom 10 give 20.
        middleRow = (int)(0.5f * (topRowRaw - bottomRowRaw)) + bottomRowRaw;
        
        for (int rawy = topRow; rawy >= bottomRow; rawy--) {
                                                    
            // Rows away from the middle are shortened. At 6 rows past the middle on the top side,
            // with aspect ratio 0.5625, the right end loses int(3.375) = 3 columns and the left
            // end int(4.5) = 4, less whatever clamping leftCol or rightCol already removed; rows
            // on the bottom side use 0.45 on the right.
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
                // foggedNW is set when the north-west neighbour is revealed, when the north is
                // revealed but the north-west is not, or when the west is revealed but the north
                // is not; it selects the alternate wall pieces below.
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
                
                if (fogged || wallVisible) { 
                    hasBackFX = false;
                    hasForeFX = false;
                    myEffect = null;
                    // Effects behind characters set the back flag, others the front flag, and
                    // effects with overlays set both.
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
                    
                    // Per-square object choices start empty so nothing carries over from the
                    // previous square.
                    objectBackRegion = null;
                    objectForeRegion = null; 
                    objectForeRegion1 = null;
                    objectBackRegionFlipX = false;
                    objectForeRegionFlipX = false;
                    objectForeRegion1FlipX = false;
                    objectHealthPct = -1f;
                    // Isometric projection: x = (col + row) * halfTileWidth and y = (row - col) *
                    // halfTileHeight, so column 2, row 3 with halves 0.5 and 0.25 lands at (2.5,
                    // 0.25).
                    x1 = (rawx * this.halfTileWidth) + (rawy * this.halfTileWidth);
                    y1 = (rawy * this.halfTileHeight) - (rawx * this.halfTileHeight);
                    cell = null;
                    // Highlight cells come from the passed layer on MOVEPATH and from
                    // highlightLayer on GROUND, and only while highlight drawing is on.
                    if (drawingHighlightLayer) {
                        if (this.currentLayer == layers.MOVEPATH) {
                           cell = layer.getCell(rawx, rawy);
                        } else if (this.currentLayer == layers.GROUND) {
                           cell = this.highlightLayer.getCell(rawx, rawy);
                        }
                    }
                        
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
                        for (int p = 0 ; p < this.checkObjectsArray[rawx][rawy].length; p++) {
                            oi = this.objects.getObjectItem(this.checkObjectsArray[rawx][rawy][p]);
                            if (oi != null && oi.visible) {
                                mId = oi.getCurrentMapTileID();
                                mt = this.library.getMapTileFromLibrary(mId);
                                if (mt != null) {
                                    if (mt.type.equals("monolith")) {
                                        if (this.library.getDistance(this.charList.getFormationLeader().getGridX(), this.charList.getFormationLeader().getGridY(), rawx, rawy) < 15 ) { 
                                            this.monolithOnScreen = true;
                                        }
                                    } else {
                                        if (mt.type.equals("fang") || mt.type.equals("ankh")) {
                                            if (mt.opens.equals("closed")) {
                                                if (this.library.getDistance(this.charList.getFormationLeader().getGridX(), this.charList.getFormationLeader().getGridY(), rawx, rawy) < 15) {
                                                    // Outside any room (-2 or 999), only objects also
                                                    // outside rooms count; inside a room, only objects
                                                    // in that same room count.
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

                                    if (!mt.underlayTileIds.equals("")) {
                                        ulIDs = mt.underlayTileIds.split(";");
                                        // The global frame index picks one entry of the object's
                                        // underlay list.
                                        ulID = ulIDs[globalTileAnimationIndex];
                                        if (!ulID.equals("")) {
                                            mt1 = this.library.getMapTileFromLibrary(ulID);
                                            if (mt1 != null) {
                                                objectUnderlay = true;
                                                objectUnderlayRegion = this.library.getAtlasTextureRegion(mt1.atlasName, mt1.getName());
                                            }
                                        }
                                    }       
                                    
                                    // Objects standing in shallow water get their water overlay
                                    // drawn over them.
                                    if (this.groundTileShallowWater[rawx][rawy] && !mt.waterOverlayId.equals("")) {
                                        mt1 = this.library.getMapTileFromLibrary(mt.waterOverlayId);
                                        if (mt1 != null) {
                                            objectOverlay = true;
                                            objectOverlayRegion = this.library.getAtlasTextureRegion(mt1.atlasName, mt1.getName());
                                        }
                                    }
                                    
                                    // Objects not drawn in front go behind characters; front
                                    // objects are split into ground torches and the rest.
                                    // Night-only tiles show only at night, but their flip is
                                    // recorded either way.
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
                                    
                                    if (oi.maxHealth >= 0) {
                                        // Health as a fraction rounded to two places; objects with
                                        // negative maxHealth get no bar.
                                        objectHealthPct = Library.round(oi.health / oi.maxHealth, 2);
                                    }
                                }
                            }
                        }
                    }
                    
                    x1 += layerOffsetX;
                    y1 += layerOffsetY;
                    
                    region = null;
                    hregion = null;
                    wallBackRegion = null;
                    wallForeRegion = null;
                    tileUnderlayRegion = null;
                    markerRegion = null;
                    highlightDoor = false;
                    
                    // Wall opacity base: the combat value in combat, else the default outside
                    // rooms, else the room value.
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
                    minLight = 0f;
                    flipX = false;
                    flipY = false;
                    
                    if (cell != null) {
                        tile = cell.getTile();
                        id = tile.getId();
                        flipX = cell.getFlipHorizontally();
                        flipY = cell.getFlipVertically();
                        x1 = x1 + tile.getOffsetX() * unitScale;
                        y1 = y1 + tile.getOffsetY() * unitScale;
                        // A highlight id of 0 uses the tile's own region; other ids name a region
                        // in the grid_tiles atlas. Hidden squares draw no highlight.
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
                    switch(this.currentLayer) {
                        case GROUND:
                            // Ground pass: the tile's region by atlas and name, the current
                            // underlay frame when the tile has underlays, and the stored flip.
                            region = null;
                            if (!this.groundTileName[rawx][rawy].equals("")) {
                                region = this.library.getAtlasTextureRegion(this.groundTileAtlas[rawx][rawy], this.groundTileName[rawx][rawy]);
                                mt = this.library.getMapTileFromLibrary(this.groundTileId[rawx][rawy]);
                                if (mt != null) {
                                    if (!mt.underlayTileIds.equals("")) {
                                        groundUnderlay = true;
                                        tileUnderlayRegion = this.library.getAtlasTextureRegion(this.groundTileUnderlayAtlas[rawx][rawy][this.globalTileAnimationIndex], this.groundTileUnderlayNames[rawx][rawy][this.globalTileAnimationIndex]);
                                    }                  
                                }
                                flipX = this.groundTileFlipX[rawx][rawy];
                                multiply = 2;
                            }
                            break;
                        case SURFACE:
                            region = null;
                            // Surface tiles draw only on revealed squares and not during combat
                            // when the tile hides then; drawBack tiles draw before characters,
                            // others after, and ruin tiles lose a quarter of their alpha in
                            // combat.
                            if (fogged && 
                                (!this.surfaceTileName[rawx][rawy].equals(""))) {
                                mt = this.library.getMapTileFromLibrary(this.surfaceTileId[rawx][rawy]);
                                if (mt != null) {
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
                                        if (inCombat && mt.type.startsWith("ruin_")) { alpha = alpha * 0.75f; }
                                        multiply = 2;
                                    }
                                } 
                            }                            
                            // Walls show on revealed and edge squares. Where foggedNW marks a
                            // corner or wall, an alternate piece may replace it: a post when only
                            // the north-west neighbour is revealed; for corners, an n wall or door
                            // when the west is hidden, or a w wall or door when the north is
                            // hidden, the latter winning if both apply. Otherwise drawBack picks
                            // the back or front slot.
                            if (wallVisible && !this.wallTileName[rawx][rawy].equals("")) { 
                                mt = this.library.getMapTileFromLibrary(wallTileId[rawx][rawy]);
                                if (mt != null) {
                                    wallDrawBack = mt.drawBack;                            
                                    //The wall's flip flag is read but not applied
                                    this.wallTileFlipX[rawx][rawy].booleanValue();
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
                                    if (wallBackRegion == null && wallForeRegion == null) {
                                        if (wallDrawBack) {
                                            wallBackRegion = this.library.getAtlasTextureRegion(this.wallTileAtlas[rawx][rawy], this.wallTileName[rawx][rawy]);
                                        } else {
                                            wallForeRegion = this.library.getAtlasTextureRegion(this.wallTileAtlas[rawx][rawy], this.wallTileName[rawx][rawy]);
                                        }                                
                                    }
                                    
                                    // Wall opacity combines the context base with the tile's own
                                    // opacity.
                                    opacity = opacity * this.wallTileOpacity[rawx][rawy];
                                    multiply = 2;
                                    if (mt.type.equals("door")) { highlightDoor = true; }
                                }
                            }
                            break;
                    }
                    
                    this.myALight = this.ambientLight;
                    // Ground tiles with override flag 1 use the override light instead of the
                    // global ambient light.
                    mt = this.library.getMapTileFromLibrary(this.groundTileId[rawx][rawy]);
                    
                    if (mt != null && mt.getOverrideAmbientLighting() == 1) {
                        this.myALight = this.overrideAmbientLight;
                    }
                        
                    // Square light: ambient 0.8 times factor 1, plus surface 0, plus dynamic 0.1,
                    // gives 0.9, floored at minLight.
                    myLight = MathUtils.clamp(this.myALight * ambientTileLighting[rawx][rawy] + surfaceTileLighting[rawx][rawy] + checkLighting[rawx][rawy], minLight, 1f);
                    
                    if (wallBackRegion != null) {                        
                        try {
                            // Back walls add wall lighting. Doors within the selected character's
                            // sight distance (Manhattan) get at least 0.2, non-door walls on edge
                            // squares go to 0, and a wall at 0 also loses a quarter of its
                            // opacity.
                            wallLight = MathUtils.clamp(myLight + wallTileLighting[rawx][rawy], minLight, 1f);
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
                                if (drawFogOnGround) {
                                    wallLight = 0f;
                                }                                
                            }
                            if (wallLight == 0) { opacity *= 0.75f; }
                            
                            floatRed = myColor.r * wallLight;
                            floatGreen = myColor.g * wallLight;
                            floatBlue = myColor.b * wallLight;
                            floatAlpha = (myColor.a * opacity) * layer.getOpacity();
                            x2 = x1 + this.unitScale * wallBackRegion.getRegionWidth() * multiply;
                            y2 = y1 + this.unitScale * wallBackRegion.getRegionHeight() * multiply;
                            u1 = wallBackRegion.getU();
                            v1 = wallBackRegion.getV2();
                            u2 = wallBackRegion.getU2();
                            v2 = wallBackRegion.getV();
                            float floatColor = Color.toFloatBits(floatRed, floatGreen, floatBlue, floatAlpha);
                            // Walls ignore the stored flip flag; only the highlight cell's
                            // vertical flip is passed.
                            vertices = this.getVertices(x1, y1, x2, y2, u1, v1, u2, v2, floatColor, false, flipY, 0);
                            if (!this.batch.isDrawing()) { this.batch.begin(); }
                            regionTX = wallBackRegion.getTexture();
                            this.batch.draw(regionTX, vertices, 0, 20);                            
                        } catch (Exception e) {
                            Log.i("CustomIsometricTiledMapRenderer", "error rendering wallbackregion " + rawx + ", " + rawy + ": " + e.toString());
                        }
                    }
                    
                    // Revealed squares draw the surface underlay, back surface tile, back object
                    // and object underlay before the effects that sit behind characters.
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
                            // The object underlay uses the back object's flip.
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
                    
                    // The ground underlay and then the characters follow; the neighbour redraw
                    // below covers a character's overlay with nearer ground.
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
                                // Non-winged characters on this square; the returned character is
                                // the one whose ground overlay was drawn.
                                drewCharOverlay = drawCharacter(layer, rawx, rawy, 1, false, false);
                            }

                            tempRegion = null;
                            tempTileUnderlayRegion = null;

                            if (drewCharOverlay != null) {

                                //Re-draw the neighbouring squares of the character over its overlay
                                try {
                                    // Four nearby squares are redrawn so nearer ground covers the
                                    // overlay: east, south, south-east and one more chosen by
                                    // heading. At (5,5) heading E they are (7,5), (5,4), (6,4) and
                                    // (7,3); an unknown heading skips the fourth.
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

                                        // Off-map or hidden neighbours are skipped.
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
                                                // Neighbour underlays draw at 65 percent alpha.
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
                                        // The neighbour's highlight is redrawn only while
                                        // highlight drawing is on, with light floored at 0.6.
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

                                        // A target on a redrawn neighbour is drawn here and sets
                                        // targetDrawn, so the later target draws on GROUND skip
                                        // it.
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

                                        // Grid lines are opaque in combat and at 25 percent alpha
                                        // otherwise.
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

                                    // Last, the character's own square gets its highlight at 75
                                    // percent alpha, whether or not highlight drawing is on.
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
                                    cell = null;
                                    hregion = null;

                                } catch (Exception e) {
                                    Log.i("CustomIsometricTiledMapRenderer", "error re-rendering ground at " + myX + ", " + myY + " to cover character overlay: " + e.toString());
                                }                                

                            }
                        }

                        // Surface tiles not marked drawBack are drawn after characters so they
                        // cover them.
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

                        // Shallow-water overlay for the surface tile, drawn only when the tile
                        // itself is drawn.
                        if (region != null && surfaceOverlayRegion != null && surfaceOverlay) {
                            renderSpriteRegion(layer, surfaceOverlayRegion, rawx, rawy, 1f, flipX, flipY, 0f, 0.5f, 2f, false, 0f);
                        }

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

                        // The ground pass adds a grid outline to each revealed square.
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
                
                        // Rings under characters on the ground pass.
                        if (this.usingPlacemarkers && this.currentLayer == layers.GROUND) {
                            if (this.checkGrid[rawx][rawy] == 1) {
                                drawCharacterMarker(layer, rawx, rawy, myLight);                                     
                            }
                        }

                        // Front objects and ground torches are drawn after characters, then the
                        // object's water overlay with whichever flip is set.
                        if (objectForeRegion != null) {
                            renderSpriteRegion(layer, objectForeRegion, rawx, rawy, 1f, objectForeRegionFlipX, false, 0f, 0.5f, 2f, false, 0f);
                        }

                        if (objectForeRegion1 != null) {
                            renderSpriteRegion(layer, objectForeRegion1, rawx, rawy, 1f, objectForeRegion1FlipX, false, 0f, 0.5f, 2f, false, 0f);
                        }

                        if (this.groundTileShallowWater[rawx][rawy] && objectOverlayRegion != null && objectOverlay) {
                            renderSpriteRegion(layer, objectOverlayRegion, rawx, rawy, 1f, objectForeRegionFlipX || objectBackRegionFlipX, false, 0f, 0.5f, 2f, false, 0f);
                        }

                    }
            
                    // Squares holding characters get the front grid edge drawn over them.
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
                
                    // On SURFACE a target square with a character gets the front outline so it
                    // shows over the sprite.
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
                    
                    // Winged flyers are drawn after ground-level content on their square, followed
                    // by front effects and any object health bar.
                    if (this.currentLayer == layers.SURFACE && mRenderSprites) {
                        if (fogged) {
                            if (this.checkGrid[rawx][rawy] == 1) {
                                drawCharacter(layer, rawx, rawy, 1, true, false);
                            }
                        }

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
                            // The value in the stamina slot sets the width of the health-bar
                            // texture, so objectHealthPct fills that bar; obstruction true keeps
                            // it at full brightness.
                            drawSpriteStatusBars(layer, 340, rawx, rawy, 1f, false, objectHealthPct, 0f, 0f, 0f, true, null);
                        }
                        
                    }
                
                    // Front walls are drawn last on the square so they cover everything on it;
                    // edge squares keep their light here.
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
        
        // After the rows, the target is drawn again on GROUND and HIGHLIGHT when revealed: the
        // plain outline if it was not drawn yet and no character is on it, the front outline
        // otherwise.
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
            // An empty list is refilled from the character list.
            if (this.combatCharacters.size() == 0) {
                this.combatCharacters = this.charList.getCharactersForCombat();
            }

            for (int c = 0; c < this.combatCharacters.size(); c++) {
                myCharacter = this.combatCharacters.get(c);
                if (myCharacter != null) {
                    if (Math.round(myCharacter.getGridY()) >= bottomRow && 
                            Math.round(myCharacter.getGridY()) <= topRow &&
                            Math.round(myCharacter.getGridX()) >= leftCol && 
                            Math.round(myCharacter.getGridX()) <= rightCol &&
                            getFogMap((int)myCharacter.getGridX(), (int)myCharacter.getGridY()) == 1) {

                        // Each on-screen, revealed character that is visible or player-controlled
                        // gets a faint pass through drawSpecificCharacter; sleeping characters
                        // count as submerged there, so only their bars draw.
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
        
    } // * bodyScale


    /**
     * Accepts x from 0 to mapWidth - 2 and y from 0 to mapHeight - 2; with width 20, x 19 is
     * ignored and the old target stays.
     */
    public void setTarget(int iX, int iY) {
        if (iX >= 0 && iX < mapWidth - 1 && iY >= 0 && iY < mapHeight - 1) {
            targetX = iX;
            targetY = iY;
        }
    }

    public void resetTarget() {
        targetX = -1;
        targetY = -1;
    }
    
    /**
     * Time in minutes: 360 to 1079 is day, so 720 is day and 1080 is night.
     */
    public void setDayNight(int time) {
        // daytime between 6am and 6pm
        day = false;
        if (time >= 360 && time < 1080) {
            day = true;
        }
    }

    /**
     * Draws one object-layer cell at its region's own size with the same lighting as tiles; a
     * missing cell draws nothing, and the object layer must be set.
     */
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
            this.y = y * halfTileHeight - x * halfTileHeight;
            this.x1 = this.x + cell.getTile().getOffsetX() * unitScale + layerOffsetX;
            this.y1 = this.y + cell.getTile().getOffsetY() * unitScale + layerOffsetY;

            this.x2 = this.x1 + myRegion.getRegionWidth() * unitScale;
            this.y2 = this.y1 + myRegion.getRegionHeight() * unitScale;

            this.u1 = myRegion.getU();
            this.v1 = myRegion.getV2();
            this.u2 = myRegion.getU2();
            this.v2 = myRegion.getV();

            myALight = ambientLight;
            mt = library.getMapTileFromLibrary(groundTileId[x][y]);
            if ((mt != null) && (mt.getOverrideAmbientLighting() == 1)) {
                myALight = overrideAmbientLight;
            }

            float shade = MathUtils.clamp(myALight*ambientTileLighting[ x ][ y ] + surfaceTileLighting[ x ][ y] +checkLighting[ x ][ y ], 0f, 1f );
            final float color = Color.toFloatBits(batchColor.r * shade, batchColor.g * shade, batchColor.b * shade, batchColor.a * mObjectMapLayer.getOpacity());
            vertices = getVertices(this.x1, this.y1, this.x2, this.y2, u1, v1, u2, v2, color, flipX , flipY, 0);
            batch.draw(myRegion.getTexture(), vertices, 0, NUM_VERTICES);
        } catch (Exception error) {
            Log.i("CustomIsometricTiledMapRenderer", "error rendering obhect " + x + ", " + y + ": " + error.toString());
        }
    }

    /**
     * Positions an effect relative to the character it follows (movesWithCharacter) or targets,
     * adjusting for water depth, posture, flight and flips, then draws it stretched for line
     * effects or sized otherwise. yOffset is negated when passed, so within this method a larger
     * value places the effect higher.
     */
    public void drawEffect(TiledMapTileLayer layer, Effect fx, float opacity, Boolean rotateBySlope) {
        float yOffset = fx.yOffset;

        float myAlpha = MathUtils.clamp( fx.opacity * opacity, 0f, 1f);

        Boolean flipX = fx.flipX();
        Boolean flipY = fx.flipY();

        // Ground effects subtract 0.45; others subtract size * height / 512, so size 1 and height
        // 256 subtract 0.5.
        yOffset -= fx.onGround ? 0.45f : fx.size * fx.height * 1f / 512f;

        Boolean inDeepWater = false;
        // Effects on a character in deep water use the deep-water image and draw at size 1, unless
        // the character walks on water.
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
        // Region choice: an override texture first, then the overlay image on the front pass for
        // effects with overlays, else the current image.
        if (fx.hasOverrideTX) {
            fxRegion = fx.getOverrideTR();
        } else if (rotateBySlope && fx.hasOverlays) {
            String fxImage = fx.getCurrentFXOverlayImageName();
            fxRegion = library.getEffectTR(fxImage);
        } else {
            String fxImage = fx.getCurrentFXImageName(inDeepWater);
            fxRegion = library.getEffectTR(fxImage);
        }

        if (fxRegion == null) {
            return;
        }
        float drawWidth = fx.width;
        float drawHeight = fx.height;
        float xOffset = 0f, totalXOffset;
        // Body-flipping effects take their flip from the character's facing and mirror the
        // horizontal offset around FLIP_XOFFSET.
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
        // Ground effects sink with the water: shallow by WATER_YOFFSET, medium by
        // WATER_MEDIUM_YOFFSET for targets, and deep by the deep and medium offsets together
        // unless the character is water-only or the effect is a surface effect.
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
            // Airborne effects drop by a quarter of CHARACTER_YOFFSET for low, downed, stunned or
            // sleeping characters; winged flyers add CHARACTER_YOFFSET less
            // WINGED_CHARACTER_YOFFSET. The character's own fx offset is added with a third more,
            // and bodies lying horizontally shift by facing.
            if (fx.movesWithCharacter != null) {
                // adjust to character's height
                if ((fx.movesWithCharacter.isLow() && fx.movesWithCharacter.winged)
                        || fx.movesWithCharacter.stats.isDown()
                        || fx.movesWithCharacter.winged && fx.movesWithCharacter.stats.isStunned() && fx.movesWithCharacter.downWhenStunned
                        || (fx.movesWithCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP)) { 
                    yOffset -= CHARACTER_YOFFSET * 1 / 4;
                } else if (fx.movesWithCharacter.wingedFlying) {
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
                // Effects on characters in deep water skip the body-height lift.
                if (!inDeepWater) {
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
        // Followed characters sink the effect again by their water state, with swimmers using the
        // water-only depth.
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
        // Moving line effects with an image draw from their offset position with no extra offsets.
        // Arcing effects lift by sin(arcCounter) split by direction: heading (3, -1) at 90 degrees
        // with height 1 adds 0.3125 to the vertical offset and subtracts 0.375 from the horizontal
        // one.
        if (!fx.isStatic()) {
            if ((library.getEffectTR(fx.getCurrentFXImageName(inDeepWater)) != null
                    && fx.endType == Effect.endTypes.LINE)) {
                myx += fx.xOffset;
                myy += fx.yOffset;
                yOffset = 0f;
                xOffset = 0f;
            }
            if (fx.arcing) {
                float d = Math.abs(fx.directionX) + Math.abs(fx.directionY);
                float perc_y = Math.abs(fx.directionY) / d;
                float perc_x = Math.abs(fx.directionX) / d;
                float theta = (float) Math.sin(Math.toRadians(fx.arcCounter));
                theta = MathUtils.clamp(theta, 0f, 1f);
                yOffset += fx.arcHeight * 1.25f * theta * perc_y;
                xOffset -= fx.arcHeight * 0.5f * theta * perc_x;
                if (fx.directionX > 0 && fx.directionY < 0) {
                    if (perc_y >= perc_x) {
                        xOffset = -xOffset;
                    }
                }
            }
        }
        // fx.flip inverts whatever flip was chosen above.
        flipX = fx.flip ? !flipX : flipX;
        
        float check = checkLighting[(int) myx][(int) myy];
        // Line effects stretch from the effect position to its destination; the others draw
        // centred with the offsets computed above.
        if ( fx.endType == Effect.endTypes.LINE) {
            renderSpriteRegion(layer, fxRegion, myx, myy, destx, desty, myAlpha, flipX, flipY, 0f, 0f, fx.size, false, 0);
        } else {
            float targetSize = fx.size;
            if (inDeepWater) {
                targetSize = 1.0f;
            }
            renderSpriteRegion(layer, fxRegion, myx, myy, myAlpha, flipX, flipY, xOffset, -yOffset, targetSize, drawWidth, drawHeight, false, 0);
        }
    }

    /**
     * Draws a full ring for each combat character on this cell or its next move cell, green for
     * player-controlled and red for the rest; hidden or invisible non-player characters get none,
     * swallowed ones a transparent ring. Rows and columns are matched separately, so a diagonal
     * mix of current and next cells also matches.
     */
    public void drawCharacterMarker(TiledMapTileLayer layer, int x, int y, float lightValue) {
        Boolean flipX, flipY;
        flipX = flipY = false;
        for (int i = 0; i < combatCharacters.size(); i++) {
            myCharacter = combatCharacters.get(i);
            if (myCharacter.inCombat) {
                if (myCharacter.stats.hidden || myCharacter.stats.isInvisible()) {
                    if (!myCharacter.isPlayerControlled()) {
                        continue;
                    }
                }
                float myx = myCharacter.getGridX() + myCharacter.stats.getDisplacementX();
                float myy = myCharacter.getGridY() + myCharacter.stats.getDisplacementY();
                float next_x = myCharacter.getNextMoveX() + myCharacter.stats.getDisplacementX();
                float next_y = myCharacter.getNextMoveY() + myCharacter.stats.getDisplacementY();
                // No next cell counts when there is no move, no movement pattern, or the character
                // is in deep water.
                if (myCharacter.getNextMoveX() == -1 || myCharacter.getMovementPattern().equals("") || myCharacter.inDeepWater) {
                    next_x = -1f;
                    next_y = -1f;
                }
                if ((int) myx == x || (int) next_x == x) {
                    if ((int) myy == y || (int) next_y == y) {
                        try {
                            if (!batch.isDrawing()) {
                                batch.begin();
                            }
                            float localOpacity = 1f;
                            if (myCharacter.stats.isSwallowed()) {
                                localOpacity = 0f;
                            }
                            final float color = Color.toFloatBits(myColor.r * lightValue, myColor.g * lightValue, myColor.b * lightValue, myColor.a * localOpacity * layer.getOpacity());
                            float x1 = (myx * halfTileWidth) + (myy * halfTileWidth);
                            float y1 = (myy * halfTileHeight) - (myx * halfTileHeight);
                            x1 += layerOffsetX;
                            y1 += layerOffsetY;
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
                            Log.i("CustomIsometricTiledMapRenderer", "error rendering character marker " + x + ", " + y + ": " + error.toString());
                        }
                    }
                }
            }
        }
    }


	/**
	 * Draws each character whose wingedFlying equals the flag and whose tile matches the clip
	 * cell: mirror images, the sprite, ground overlays fading from the tile being left to the tile
	 * entered, and the front half ring. Returns the last character that drew an overlay, or null.
	 */
	public CharacterRenderer drawCharacter(TiledMapTileLayer layer, int clipX, int clipY, float opacity, Boolean wingedFlying, Boolean highLayer) {
        Boolean extraDebugInfo = false;

		int textureIndex = -1;
		for (int i=0; i<this.combatCharacters.size(); i++) {
			myCharacter = this.combatCharacters.get(i);

  			if (myCharacter.wingedFlying == wingedFlying) {
  				float layerGridX = myCharacter.getGridX() + myCharacter.stats.getDisplacementX();
  				float layerGridY = myCharacter.getGridY() + myCharacter.stats.getDisplacementY();

  				int checkTileX = (int)layerGridX;
  				int checkTileY = (int)layerGridY;
  				// tile the character is leaving while moving
  				int currentTileX = checkTileX;
  				int currentTileY = checkTileY;
  				int checkTileX2;
  				int checkTileY2;
  				Boolean moving = false;
  				float moveRatio = 1f;

  				// While moving, truncation puts the position on the destination tile for S and W
  				// moves, so the tile being left is one further along; for E and N moves truncation
  				// already gives it.
  				if (!myCharacter.getMyCurrentMoveDirection().equals("")) {
  					checkTileX2 = myCharacter.getNextMoveX();
  					checkTileY2 = myCharacter.getNextMoveY();

  					if (myCharacter.getMyCurrentMoveDirection().toUpperCase().equals("S")) {
  						currentTileY = checkTileY+1;
  					} else {
  						if (myCharacter.getMyCurrentMoveDirection().toUpperCase().equals("W")) {
  							currentTileX = checkTileX+1;
  						}
  					}
  					moving = true;

					// moveRatio is how far along the move is: at y 4.7 leaving row 5 it is 0.3, so
					// the old overlay draws at 70 percent and the new one at 30.
					if (!(currentTileX==checkTileX2)) {
						moveRatio = MathUtils.clamp(Math.abs(layerGridX-currentTileX), 0f, 1f);
					} else if (!(currentTileY==checkTileY2)) {
						moveRatio = MathUtils.clamp(Math.abs(layerGridY-currentTileY), 0f, 1f);
					}
  				} else {
  					checkTileX2 = checkTileX; // not moving: the overlay is drawn on the character's own tile
  					checkTileY2 = checkTileY;
  				}

  				if (layerGridX >= 0f && layerGridX < mapWidth && layerGridY >= 0f && layerGridY < mapHeight) { 
  					// Deep-water characters moving east or west also match the next column.
  					float weirdTileX = (int)layerGridX;
  					if (myCharacter.inDeepWater && !myCharacter.getMyCurrentMoveDirection().equals("") && (myCharacter.getMyCurrentMoveDirection().toUpperCase().equals("E") || myCharacter.getMyCurrentMoveDirection().toUpperCase().equals("W"))) {
  						weirdTileX += 1f;
  					}

	  				if ((checkTileY == clipY || ((int)layerGridY == clipY)) && (checkTileX == clipX || ((int)weirdTileX == clipX))) {

						// Hidden or invisible characters draw only when player-controlled, at 35
						// percent opacity; swallowed ones at 0.
						if (!myCharacter.stats.hidden && !myCharacter.stats.isInvisible() || myCharacter.isPlayerControlled()) {
			  				float charOpacity = myCharacter.opacity;
			  				if (myCharacter.stats.hidden || myCharacter.stats.isInvisible()) {
			  					charOpacity = charOpacity * 0.35f;
			  				}
			  				if (myCharacter.stats.isSwallowed()) {
			  					charOpacity = 0f;
			  				}
			  				// Horizontal offset: animation offset less CHARACTER_XOFFSET, plus 0.7
			  				// per unit of extra body thickness, mirrored when flipped; humans get
			  				// their extra shifts.
			  				float xOffsetAdjust = ((myCharacter.getAnimationXOffset() - CHARACTER_XOFFSET) + (myCharacter.animations.getBody().bodyThickness-1f)*0.7f);
			  				if (myCharacter.isFlipped()) {
			  					xOffsetAdjust = ((-myCharacter.getAnimationXOffset() + CHARACTER_XOFFSET + FLIP_XOFFSET) - (myCharacter.animations.getBody().bodyThickness-1f)*0.7f);
			  					if (myCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
			  						xOffsetAdjust = xOffsetAdjust + HUMAN_FLIP_XOFFSET;
			  					}
			  				}
			  				if (myCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
			  					xOffsetAdjust = xOffsetAdjust + HUMAN_XOFFSET;
			  				}

			  				// The vertical offset starts at CHARACTER_YOFFSET; levitating
			  				// subtracts 0.5, water walking over water subtracts 0.15, and wading
			  				// or swimming adds the matching water offset.
			  				float yOffset = CHARACTER_YOFFSET;
			  				if (myCharacter.stats.isLevitating()) {
			  					yOffset -= 0.5f;
			  				} else if (!myCharacter.wingedFlying) {
				  					if (myCharacter.stats.isWaterWalking() && (groundTileShallowWater[checkTileX][checkTileY] || groundTileMediumWater[checkTileX][checkTileY] || groundTileDeepWater[checkTileX][checkTileY])) {
				  						yOffset = (float)(yOffset - 0.15);
				  					} else if (!myCharacter.inDeepWater && !myCharacter.animations.usingSwimAnimations) {
						  				if (myCharacter.inMediumWater) {
						  					if (myCharacter.stats.waterOnly) {
											   	yOffset += (WATER_DEEP_YOFFSET_FOR_WATERONLY * 0.5f);
						  					} else {
												yOffset += WATER_MEDIUM_YOFFSET;
						  					}
										} else if (myCharacter.inWater) {
										   	yOffset += WATER_YOFFSET; 
										}
									} else {
				  						if (!myCharacter.stats.waterOnly) {
				  							yOffset += WATER_DEEP_YOFFSET;
											if (myCharacter.shortStature) {
							  					yOffset = yOffset - ((1f-myCharacter.animations.getBody().bodyHeight) * WATER_DEEP_YOFFSET * 2f);
											}
				  						} else {
				  							yOffset += WATER_DEEP_YOFFSET_FOR_WATERONLY;
				  						}
									}
				  		  		}

			  					// Then 0.32 and the animation's own y offset are added; frames
			  					// larger than 1 subtract 0.33 per extra unit of frame size, the
			  					// same on every platform because both branches read frameSize.
			  					yOffset = yOffset + 0.32f;
			  				
			  					yOffset += myCharacter.getAnimationYOffset();

			  					if (myCharacter.animations.getBody().frameSize > 1f) {
			  						yOffset = yOffset - ((((ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) ? myCharacter.animations.getBody().frameSize : myCharacter.animations.getBody().frameSize) - 1f) * 0.33f);
			  					}

			  						charRegion = this.myCharacter.getTextureRegion();
			  					
			  						if (charRegion != null) {
			  						Boolean thisIsFlipped = myCharacter.isFlipped();
			  						float scaleX = ScreenManager.getInstance().getSpriterRenderer().inverseScaleMultiplier*1.0f;
			  						float alphaBoost;
			  						if (myCharacter.isPlayerControlled()) {
			  							alphaBoost = 0.1f;
			  						} else {
			  							alphaBoost = 0f;
			  						}

  									// Mirror images sit half a tile away in each direction; which
  									// ones draw depends on the mirror count and facing, with the
  									// copies behind the sprite drawn before it and the others
  									// after.
  									if (myCharacter.stats.numMirrors() > 0) {
  										if ((myCharacter.stats.numMirrors>=1 && !thisIsFlipped) || (myCharacter.stats.numMirrors >= 2 && thisIsFlipped)) {
  											renderSpriteRegion(layer, charRegion, layerGridX, layerGridY+0.5f, opacity * charOpacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);
  										}
  										if ((myCharacter.stats.numMirrors>=2 && !thisIsFlipped) || (myCharacter.stats.numMirrors >= 4 && thisIsFlipped)) {
  											renderSpriteRegion(layer, charRegion, layerGridX-0.5f, layerGridY, opacity * charOpacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);
  										}
  									}

  									renderSpriteRegion(layer, charRegion, layerGridX, layerGridY, charOpacity * opacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);

  									if (myCharacter.stats.numMirrors() > 2) {
  										if ((myCharacter.stats.numMirrors >= 3 && !thisIsFlipped) || (myCharacter.stats.numMirrors >= 1 && thisIsFlipped)) {
  											renderSpriteRegion(layer, charRegion, layerGridX+0.5f, layerGridY, charOpacity * opacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);
  										}
  										if ((myCharacter.stats.numMirrors>=4 && !thisIsFlipped) || (myCharacter.stats.numMirrors >= 3 && thisIsFlipped)) {
  											renderSpriteRegion(layer, charRegion, layerGridX, layerGridY-0.5f, charOpacity * opacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);
  										}
  									}
			  						}

			  						// render ground overlay on top
				  						if (!myCharacter.wingedFlying) {
				  							if (charRegion != null) {
					  	  						// Overlays are skipped for water walkers as well as
					  	  						// winged flyers.
					  	  						if (!myCharacter.stats.isWaterWalking()) {
													mt=null;
								  					float localAlpha; 
								  					float weight; 
								  					float drawX;
								  					float drawY;
								  					float tweenColor;

							  						// The tile being left shows its overlay only while
							  						// moving, fading out as moveRatio grows, and lit by
							  						// that tile's light.
							  						if (moving) { //only render CURRENT tile if there is an overlay if moving...
							  							mt = getMapTileForOverlay(currentTileX, currentTileY);
							  							if (mt != null && !mt.getOverlayId(myCharacter.isFlipped()).equals("")) {
							  								localAlpha = (myCharacter.opacity) * (1f-moveRatio);
							  								localAlpha = MathUtils.clamp(localAlpha, 0f, 1f);

											  				mt = library.getMapTileFromLibrary(groundTileId[currentTileX][currentTileY]);
											  				myALight = ambientLight;
											  				if (mt != null) {
										  						if (mt.getOverrideAmbientLighting() == 1f) {
										  							myALight = overrideAmbientLight;
										  						}
											  				}
							  								weight = MathUtils.clamp((myALight * ambientTileLighting[currentTileX][currentTileY]) + surfaceTileLighting[currentTileX][currentTileY] + checkLighting[currentTileX][currentTileY], 0f, 1f);
								  							
								  							//in water
								  							if (myCharacter.inWater) {
										  						// In water the overlay follows the exact sub-tile
										  						// position, lowered by WATER_DEEP_OVERLAY_YOFFSET in
										  						// deep or medium water; on land it snaps to the
										  						// truncated tile.
										  						drawX = (layerGridX * (halfTileWidth)) + (layerGridY * (halfTileWidth));
										  						drawY = (layerGridY *  (halfTileHeight)) - (layerGridX * (halfTileHeight));

									  							if (groundTileDeepWater[currentTileX][currentTileY]) {
											  						drawY -= WATER_DEEP_OVERLAY_YOFFSET;
									  							} else if (groundTileMediumWater[currentTileX][currentTileY]) {
											  						drawY -= WATER_DEEP_OVERLAY_YOFFSET;
									  							}
									  						//on land
								  							} else {
										  						drawY = (checkTileY *  (halfTileHeight)) - (checkTileX * (halfTileHeight));
										  						drawX = (checkTileX * (halfTileWidth)) + (checkTileY * (halfTileWidth));
								  							}

							  								mt1 = library.getMapTileFromLibrary(mt.getOverlayId(myCharacter.isFlipped()));
							  								if (mt1!=null) {
								  								tileOverlayRegion = mt1.getThumbnail(library);
								  								if (tileOverlayRegion != null) {
								  									try {
										    							if (!batch.isDrawing()) batch.begin();

										    							tweenColor = Color.toFloatBits(myColor.r * weight, myColor.g * weight, myColor.b * weight, myColor.a * localAlpha);

								        								x2 = drawX + tileOverlayRegion.getRegionWidth() * (unitScale*2f);
								        								y2 = drawY + tileOverlayRegion.getRegionHeight() * (unitScale*2f);
								        								u1 = tileOverlayRegion.getU();
								        								v1 = tileOverlayRegion.getV2();
								        								u2 = tileOverlayRegion.getU2();
								        								v2 = tileOverlayRegion.getV(); 
									    		    	    			vertices = getVertices(drawX, drawY, x2, y2, u1, v1, u2, v2, tweenColor, false, false, 0);
											    		    	    	regionTX = tileOverlayRegion.getTexture();

								        								batch.draw(regionTX, vertices, 0, 20);
								        								textureIndex = i;
								    								} catch (Exception e) {
								        								Log.i("CustomIsometricTiledMapRenderer","error rendering ground overlay " + drawX + ", " + drawY + ": " + e.toString());
								    								}
								  								}
									    					}
								  						
							  							}
							  						}

							  						//render if not moving OR if moving to next tile
										  			mt = getMapTileForOverlay(checkTileX2, checkTileY2);
	  
											  		// The destination tile's overlay, or the own tile's
											  		// when not moving, fades in with moveRatio, which
											  		// stays 1 for a still character.
											  		if (mt != null && !mt.getOverlayId(myCharacter.isFlipped()).equals("")) {
											  			localAlpha = MathUtils.clamp((myCharacter.opacity) * moveRatio, 0f, 1f);

											  			mt = library.getMapTileFromLibrary(groundTileId[checkTileX2][checkTileY2]);
										  				myALight = ambientLight;

										  				if (mt != null) {
									  						if (mt.getOverrideAmbientLighting() == 1f) {
									  							myALight = overrideAmbientLight;
									  						}
										  				} 
											  			weight = MathUtils.clamp((myALight * ambientTileLighting[checkTileX2][checkTileY2]) + surfaceTileLighting[checkTileX2][checkTileY2] + checkLighting[checkTileX2][checkTileY2], 0f, 1f);

									  					if (myCharacter.inWater) {
											  				drawX = (layerGridX * (halfTileWidth)) + (layerGridY * (halfTileWidth));
											  				drawY = (layerGridY *  (halfTileHeight)) - (layerGridX * (halfTileHeight));

										  					if (groundTileDeepWater[checkTileX2][checkTileY2]) {
												  				drawY -= WATER_DEEP_OVERLAY_YOFFSET;
										  					} else if (groundTileMediumWater[checkTileX2][checkTileY2]) {
												  				drawY -= WATER_DEEP_OVERLAY_YOFFSET;
										  					}
										  					//on land
									  					} else {
											  				drawY = (checkTileY *  (halfTileHeight)) - (checkTileX * (halfTileHeight));
											  				drawX = (checkTileX * (halfTileWidth)) + (checkTileY * (halfTileWidth));
									  					}

											  			mt1 = library.getMapTileFromLibrary(mt.getOverlayId(myCharacter.isFlipped()));
									  					if (mt1 != null) {
										  					tileOverlayRegion = mt1.getThumbnail(library);
										  					if (tileOverlayRegion != null) {
										  						try {
												    				if (!batch.isDrawing()) batch.begin();

												    				tweenColor = Color.toFloatBits(myColor.r * weight, myColor.g * weight, myColor.b * weight, myColor.a * localAlpha);

												    				x2 = drawX + tileOverlayRegion.getRegionWidth() * (unitScale*2f);
												    				y2 = drawY + tileOverlayRegion.getRegionHeight() * (unitScale*2f);
												    				u1 = tileOverlayRegion.getU();
												    				v1 = tileOverlayRegion.getV2();
												    				u2 = tileOverlayRegion.getU2();
												    				v2 = tileOverlayRegion.getV(); 
															    	vertices = getVertices(drawX, drawY, x2, y2, u1, v1, u2, v2, tweenColor, false, false, 0);
												    		    	regionTX = tileOverlayRegion.getTexture();

												    				batch.draw(regionTX, vertices, 0, 20);
											    					textureIndex = i;
	   												 			} catch (Exception e) {
								        								Log.i("CustomIsometricTiledMapRenderer","error rendering ground overlay " + drawX + ", " + drawY + ": " + e.toString());
								    								}
										  					}
									  					}
											  		}
				  								}
				  							}
				  						}
						}

					  					// Front half ring over the character, drawn for combatants
					  					// that are visible or player-controlled, lit by their tile
					  					// and transparent when swallowed.
					  					if (usingPlacemarkers && myCharacter.inCombat && (!myCharacter.stats.hidden && !myCharacter.stats.isInvisible() || myCharacter.isPlayerControlled())) {
			    				  			try {
			    				  				if (!batch.isDrawing()) batch.begin();
			    				  				
			    				  				myALight = ambientLight;
								  				mt = library.getMapTileFromLibrary(groundTileId[checkTileX][checkTileY]);
								  				float markerAlpha = 1f;
								  				if (mt != null) {
							  						if (mt.getOverrideAmbientLighting() == 1f) {
							  							myALight = overrideAmbientLight;
							  						}
								  				}
							  					float weight = MathUtils.clamp((myALight * ambientTileLighting[checkTileX][checkTileY]) + surfaceTileLighting[checkTileX][checkTileY] + checkLighting[checkTileX][checkTileY], 0f, 1f);

			    				  				if (myCharacter.stats.isSwallowed()) {
			    				  					markerAlpha = 0f;
			    				  				}

										    	float tweenColor = Color.toFloatBits(myColor.r * weight, myColor.g * weight, myColor.b * weight, myColor.a * markerAlpha * layer.getOpacity());

										    	float drawX = (layerGridX * (halfTileWidth)) + (layerGridY * (halfTileWidth)) + layerOffsetX;
										    	float drawY = (layerGridY * (halfTileHeight)) - (layerGridX * (halfTileHeight)) + layerOffsetY;
									        	x2 = drawX + allyRingHalfTR.getRegionWidth() * (unitScale*2f);
							    		    	y2 = drawY + allyRingHalfTR.getRegionHeight() * (unitScale*2f);
			    		    					if (myCharacter.isPlayerControlled()) {
						        					u1 = allyRingHalfTR.getU();
						        					v1 = allyRingHalfTR.getV2();
						        					u2 = allyRingHalfTR.getU2();
						    		    	    	v2 = allyRingHalfTR.getV();
							    		    	    vertices = getVertices(drawX, drawY, x2, y2, u1, v1, u2, v2, tweenColor, false, false, 0);
	        				  						batch.draw(allyRingHalfTX, vertices, 0, 20);
			    		    					} else {
						        					u1 = enemyRingHalfTR.getU(); 
						        					v1 = enemyRingHalfTR.getV2(); 
						        					u2 = enemyRingHalfTR.getU2(); 
						    		    	    	v2 = enemyRingHalfTR.getV(); 
							    		    	    vertices = getVertices(drawX, drawY, x2, y2, u1, v1, u2, v2, tweenColor, false, false, 0);
	        				  						batch.draw(enemyRingHalfTX, vertices, 0, 20);
			    		    					}
										} catch (Exception e) {
		    				  					Log.i("CustomIsometricTiledMapRenderer","error rendering character front half marker " + clipX + ", " + clipY + ": " + e.toString());
										 }
			    				 	}
					}
				}
			}		
		}

		// Only the index of the last overlay draw is kept.
		return (textureIndex!=-1 ? this.combatCharacters.get(textureIndex) : null);
	} // general purpose array for computing vertices


    /**
     * Computes sprite and status bar offsets for one character, draws the sprite unless submerged,
     * then the bars. Several checks read the myCharacter field rather than the parameter, so
     * callers set myCharacter to the same character, as renderTileLayer does.
     */
    public void drawSpecificCharacter(CharacterRenderer character, TiledMapTileLayer layer, float alpha, Boolean overSubmerged) {
        float drawX;
        float drawY;
        float statusY;
        float drawXOffset;
        float opacity = character.opacity;

        Boolean submerged = overSubmerged;
        drawY = CHARACTER_YOFFSET;
        // Status bar height from body height: 0.8 gives 0.8 + 1.25 * 0.2 = 1.05.
        statusY = 0.8F + 1.25F * (1.0F - character.animations.getBody().bodyHeight);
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

        // Downed or sleeping bodies move the bars by CHARACTER_YOFFSET * 0.4 * bodyScale; low or
        // sleeping winged ones by three times CHARACTER_YOFFSET * bodyScale.
        if (!character.winged && (character.stats.isDown() || character.getAIMode() == CharacterRenderer.aiModes.ASLEEP)) {
            statusY = statusY + CHARACTER_YOFFSET * 0.4F * character.animations.getBody().bodyScale;
        }
        if ((character.animations.isLow() && character.winged && character.downWhenStunned) ||
            (character.winged && character.getAIMode() == CharacterRenderer.aiModes.ASLEEP)) {
            statusY = statusY + CHARACTER_YOFFSET * 3.00F * character.animations.getBody().bodyScale;
        }

        if (!character.stats.isLevitating()) {
            if (character.wingedFlying) {
                // (No offset for wing flyers)
            } else {
                if (character.stats.isWaterWalking() && (groundTileShallowWater[(int) xx][(int) yy] || groundTileMediumWater[(int) xx][(int) yy] || groundTileDeepWater[(int) xx][(int) yy])) {
                    drawY = drawY - 0.15F;
                    statusY = statusY - 0.15F;
                } else {
                    // Deep water and medium water both count as submerged, so the sprite is
                    // skipped and only the bars show.
                    if (myCharacter.inDeepWater || myCharacter.animations.usingSwimAnimations) {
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
        // Displacing characters show bars at the displaced cell; the sprite follows only when
        // light at the real cell is below the displacement threshold.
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
                    // Each blurred copy uses 1.5 times the alpha of a normal draw.
                    renderSpriteRegion(layer, myRegion, xx-0.1f, yy, opacity * alpha * 1.5f, character.isFlipped(), true, drawXOffset, drawY, 1.0f * inverseScale, false, 0f);
                } else {
                    renderSpriteRegion(layer, myRegion, xx, yy, opacity * alpha, character.isFlipped(), true, drawXOffset, drawY, 1.0f * inverseScale, false, 0f);
                }
            } else {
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
                // Bars vanish for everyone but the selected character when that option is on.
                if (showOnlySelectedCharacterStatusBars && ((selectedCharacter == null) || (!character.getId().equals(selectedCharacter.getId())))) {
                    transparency = 0;
                }
                float healthRatio = character.stats.getHealthPercent();
                float staminaRatio = character.stats.getStaminaPercent();
                // A zero percent with a positive raw value is shown full, so rounding down never
                // hides a living character's bar.
                if ((healthRatio == 0f) && (character.stats.health > 0)) {
                    healthRatio = 1f;
                }
                if ((staminaRatio == 0f) && (character.stats.stamina > 0)) {
                    staminaRatio = 1f;
                }
                // The health ratio goes in the stamina slot and the stamina ratio in the health
                // slot; drawSpriteStatusBars sizes the health texture by the first and the stamina
                // texture by the second, so each bar shows its own value.
                drawSpriteStatusBars(layer, character.getCharacterHeight(), sx, sy, 1.0f * transparency, character.isFlipped(), healthRatio, staminaRatio, -0.12f, statusOffsetY, character.isPlayerControlled(), statusIconTR);
            }
        }
    }

    // SET THE ROWS AND COLUMNS THAT ARE VISIBLE IN THE CURRENT VIEW
    public void setRowColumns(float widthMargin) {
        // Margins below half a tile are ignored. The corners are pulled in by the margin, mapped
        // to tile space through the inverse transform and widened by two tiles before clamping to
        // the map; inverseTileWidth scales both axes.
        if (widthMargin < 0.5f) {
            widthMargin = 0;
        }
        int intMargin = (int)widthMargin;
        topRight.set(viewBounds.x - intMargin + viewBounds.width - layerOffsetX, viewBounds.y + intMargin - layerOffsetY);
        bottomLeft.set(viewBounds.x + intMargin - layerOffsetX, viewBounds.y + viewBounds.height - intMargin - layerOffsetY);
        topLeft.set(viewBounds.x + intMargin - layerOffsetX, viewBounds.y + intMargin - layerOffsetY);
        bottomRight.set(viewBounds.x - intMargin + viewBounds.width - layerOffsetX, viewBounds.y + viewBounds.height - intMargin - layerOffsetY);

        // Used by renderTileLayer to trim the right ends of rows on the top side of the middle
        // row.
        aspectRatio = viewBounds.height / viewBounds.width;

        topRowRaw = (int) (translateScreenToIso(bottomRight).y * inverseTileWidth) + 2;
        bottomRowRaw = (int) (translateScreenToIso(topLeft).y * inverseTileWidth) - 2;
        leftColRaw = (int) (translateScreenToIso(bottomLeft).x * inverseTileWidth) - 2;
        rightColRaw = (int) (translateScreenToIso(topRight).x * inverseTileWidth) + 2;

        tr = new Vector2(((viewBounds.x + viewBounds.width) - layerOffsetX), (viewBounds.y - layerOffsetY));
        bl = new Vector2((viewBounds.x - layerOffsetX), ((viewBounds.y + viewBounds.height) - layerOffsetY));
        tl = new Vector2((viewBounds.x - layerOffsetX), (viewBounds.y - layerOffsetY));
        br = new Vector2(((viewBounds.x + viewBounds.width) - layerOffsetX), ((viewBounds.y + viewBounds.height) - layerOffsetY));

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
    // Draws an outline on every cell of the visible rectangle, using the argument as the outline
    // alpha; it needs setLibrary to have found the grid region.
    if (gridTR == null) {
        return;
    }
    if (!showGrid) {
        return;
    }
    if (!batch.isDrawing()) {
        batch.begin();
    }
    for (int row = topRow; row >= bottomRow; row--) {
        for (int col = leftCol; col <= rightCol; col++) {
            try {
                x = (col + row) * halfTileWidth;
                y = (row - col) * halfTileHeight;
                x1 = x + (0.0f * unitScale) + layerOffsetX;
                y1 = y + (0.0f * unitScale) + layerOffsetY;
                x2 = x1 + (gridTRWidth * unitScale * 2);
                y2 = y1 + (gridTRHeight * unitScale * 2);
                float myColor = Color.toFloatBits(1f, 1f, 1f, cameraRotation);
                vertices = getVertices(x1, y1, x2, y2, gridTRu1, gridTRv1, gridTRu2, gridTRv2, myColor, false, false, 0);
                batch.draw(gridTX, vertices, 0, 20);
            } catch (Exception e) {
                Log.i("CustomIsometricTiledMapRenderer", "error rendering grid " + col + ", " + row + ": " + e.toString());
            }
        }
    }
}
    
    /**
     * Sizes the quad from the region itself; a null region gives zero size and the main overload
     * then returns.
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

    /**
     * Draws a region anchored at grid position (row, col), where row is the x cell and col the y
     * cell, centred horizontally and shifted by originX and originY in tile units, lit by the
     * cell's light floored at darkenLighting; isFront is passed as the vertical flip. For row 2,
     * col 3, halves 0.5, width 256, unitScale 1/256 and multiplier 1, the left edge starts at 2.5
     * - 0.5 = 2.0 before the origin shift.
     */
    public void renderSpriteRegion(
            TiledMapTileLayer layer, TextureRegion myRegion, float row, float col, float alpha, Boolean flipX,
            Boolean isFront, float originX, float originY, float multiplier, float width, float height, Boolean shiftXOriginFlipped, float darkenLighting) {

        if (myRegion == null) {
            return;
        }
        if (!batch.isDrawing()) {
            batch.begin();
        }

        batch.setColor(1, 1, 1, 1);
        myColor = batch.getColor();
        // myColor is the batch colour, so this alpha also applies to the batch until the reset at
        // the end.
        myColor.a = alpha;

        if ((col >= bottomRow) && (col <= topRow) &&
                ((row >= leftCol) && (row <= rightCol))) {
            try {
                float x = (col + row) * halfTileWidth - width * 0.5f * unitScale * multiplier;
                float y = (col - row) * halfTileHeight;
                x = x - (tileWidth * originX);
                y = y - (tileHeight * originY);

                // With shiftXOriginFlipped, scaled sprites slide by a quarter tile per extra unit
                // of scale, subtracted when flipped and added otherwise.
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
                v1 = myRegion.getV2();
                u2 = myRegion.getU2();
                v2 = myRegion.getV();
                // LIGHTING
                myALight = ambientLight;
                // Light comes from the truncated cell, using the override ambient where the ground
                // tile's flag is 1.
                mt = library.getMapTileFromLibrary(groundTileId[(int)row][(int)col]);
                if ((mt != null) && (mt.getOverrideAmbientLighting() == 1.0f)) {
                    myALight = overrideAmbientLight;
                }
                float cLightVal = MathUtils.clamp((myALight * ambientTileLighting[(int)row][(int)col]) + surfaceTileLighting[(int)row][(int)col] + checkLighting[(int)row][(int)col], darkenLighting, 1);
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

        // Used for line effects: the quad's far corner is the projected destination, so the region
        // stretches between the two grid positions, and darkenLighting is added to the light
        // rather than acting as a floor.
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

    /**
     * Draws a whole texture at a grid position with metrics taken from the given layer rather than
     * the cached ones; elevation becomes the alpha, a new full-texture region is made on each
     * call, and autoResize shifts by one tile per extra unit of size.
     */
    public void renderSprite(TiledMapTileLayer layer, Texture region, float gridX, float gridY, float elevation, Boolean flipHoriz, Boolean flipVert, float displayXOffset, float displayYOffset, float spriteSize, Boolean autoResize) {
        if (region == null) return;
        if(!batch.isDrawing()) batch.begin();

        myColor = batch.getColor();
        myColor.a = elevation;
        float myTileWidth = layer.getTileWidth() * unitScale;
        float myTileHeight = layer.getTileHeight() * unitScale;
        float layerOffsetX = layer.getRenderOffsetX() * unitScale;
        float layerOffsetY = -layer.getRenderOffsetY() * unitScale;
        float myHalfTileWidth = myTileWidth * 0.5f;
        float myHalfTileHeight = myTileHeight * 0.5f;

        if (gridX < leftCol || gridX > rightCol || gridY < bottomRow || gridY > topRow) return;

        float sx = gridX * myHalfTileWidth + gridY * myHalfTileWidth;
        try {
            sx = sx - region.getWidth() * 0.5f * unitScale * spriteSize - displayXOffset * myTileWidth;
            float sy = gridY * myHalfTileHeight - gridX * myHalfTileHeight - myTileHeight * displayYOffset;

            if (autoResize && spriteSize != 1) {
                if (flipHoriz) sx += ((spriteSize-1)*myTileWidth);
                else sx -= ((spriteSize-1)*myTileWidth);
            }

            myRegion = new TextureRegion(region, region.getWidth(), region.getHeight());

            x1 = sx + layerOffsetX + myHalfTileWidth;
            y1 = sy + layerOffsetY + myHalfTileHeight;
            x2 = x1 + myRegion.getRegionWidth() * unitScale * spriteSize;
            y2 = y1 + myRegion.getRegionHeight() * unitScale * spriteSize;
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

    /**
     * Draws two bars above a cell and an optional 30-unit icon beside them. The stamina argument
     * sets the width of the health texture and the health argument that of the stamina texture; a
     * positive fraction is at least one pixel, so 0.5 of a 100-pixel bar is 50 and 0.001 is 1.
     * Non-obstructions are lit with the ambient raised by 0.2.
     */
    public void drawSpriteStatusBars(TiledMapTileLayer layer, int unitHeight, float gridX, float gridY, float elevation, Boolean flipHoriz, float stamina, float health, float displayXOffset, float displayYOffset, Boolean isObstruction, TextureRegion iconRegion) {

        if(!showStatusBars) return;

        try {

            myColor = batch.getColor();
            myColor.a = elevation;

            //handle the health bar/regions
            int staminaSize = (int) (staminaBarTx.getRegionWidth() * stamina);
            if (stamina > 0f && staminaSize < 1) staminaSize = 1;

            int healthSize = (int) (healthBarTx.getRegionWidth() * health);
            if (health > 0f && healthSize < 1) healthSize = 1;

            // Off-screen cells draw nothing; the widths above are computed first either way.
            if (gridX < leftCol || gridX > rightCol || gridY < bottomRow || gridY > topRow) return;

            float sx = 0f;
            // Bars shift a quarter tile along the projected axis and by the display offset,
            // mirrored when flipped.
            if (flipHoriz) {
                sx = gridX * halfTileWidth + (gridY + .25f) * halfTileWidth - healthBarTx.getRegionWidth() * .5f * unitScale;
                sx += displayXOffset * tileWidth;
            } else {
                sx = gridX * halfTileWidth + (gridY - .25f) * halfTileWidth - healthBarTx.getRegionWidth() * .5f * unitScale;
                sx -= displayXOffset * tileWidth;
            }

            // The first bar sits unitHeight + 10 pixels up, the second at + 25 and the icon at +
            // 8, all scaled by unitScale.
            float sy = gridY * halfTileHeight - gridX * halfTileHeight - displayYOffset * tileHeight + (unitHeight + 10) * unitScale;

            x1 = sx + layerOffsetX + halfTileWidth;
            y1 = sy + layerOffsetY + halfTileHeight;
            x2 = x1 + (int) (((float) staminaSize)) * unitScale;
            y2 = y1 + healthBarTx.getRegionHeight() * unitScale;
            u1 = healthBarTx.getU();
            v1 = healthBarTx.getV2();
            u2 = healthBarTx.getU2();
            v2 = healthBarTx.getV();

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
     * Fills the shared array with four vertices in the order bottom-left, top-left, top-right,
     * bottom-right, each as x, y, colour, u, v. Flips swap u or v between opposite corners;
     * rotateTimes 1 to 3 cycles the texture coordinates around the corners, 2 acting as both
     * flips. The same array is returned on every call.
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
     * Returns the first combat character whose truncated position is the given cell, or null.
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
