package com.elnofen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the selected cells and their travel markers, paints them onto the highlight and path
 * layers, and holds per-cell blocker grids built from the map layers.
 */
public class GridSelectionStack {

    public enum selectionType {
        GREEN, YELLOW, RED, NOTHING
    }

    public enum travelType {
        NOTHING,
        LINE_EW,
        LINE_NS,
        BEND_SW,
        BEND_SE,
        BEND_NE,
        BEND_NW,
        DOT_W,
        DOT_S,
        DOT_E,
        DOT_N,
        HALF_W,
        HALF_S,
        HALF_E,
        HALF_N
    }

    private static final String TAG = "GridSelectionStack";

    public static final float CORESIZE = 0.2f;

    static private selectionType goodColor = selectionType.GREEN;
    static private selectionType okColor = selectionType.YELLOW;
    static private selectionType badColor = selectionType.RED;

    private Library library = null;
    private List<SelectionEntry> stack = new ArrayList<SelectionEntry>();
    private List<SelectionEntry> targetstack = new ArrayList<SelectionEntry>();

    private CharacterList characters;
    private ActiveEffectsList activeEffects;
    private ObjectList objects;

    private TiledMapTileLayer myHighlightMapLayer, myPathMapLayer, mySurfaceMapLayer, myWallMapLayer, myInteractMapLayer, myObjectMapLayer, myGroundMapLayer;
    private int[][] fogMap;
    private int layerHeight, layerWidth;

    private TiledMap map;
    private int[][] groundIdGrid, surfaceIdGrid, wallIdGrid, objectsIdGrid, roomNumberGrid;
    private String[][] interactGrid;
    private Library.roomTypes[] roomTypesGrid;
    private int numTileSets = 0;

    // Blocker strings hold six positions, one character each:
    // primary block, North, South, East, West and line of sight.
    // gridBlockFull keeps the whole string, the other grids one position each.
    private String[][] gridBlockFull,gridBlockNoWalls,gridBlock,gridBlockN,gridBlockS,gridBlockE,gridBlockW,gridBlockLOS;
    private String[][] gridBlockNoDoors,gridBlockWall; //gridBlockNoDoors = gridBlockNoWalls combined with the walls, door side of doorways cleared

    /**
     * Entries line up by index: row[i] and col[i] are the offsets for dir[i], and oppositeDir[i]
     * names the reverse direction.
     */
    public static final int[] row = { -1, 1, 0, 0 };
    public static final int[] col = { 0, 0, 1, -1 };
    public static final String[] dir = { "S", "N", "E", "W" };
    public static final String[] oppositeDir = { "N", "S", "W", "E" };

    private class SelectionEntry {
        public selectionType selType;
        public travelType travel;
        public String traveledPath;
        public int x;
        public int y;
    }

    public static class Node {
        float e = 0;
        int x;
        int y;
        int dist;
        String travelPath;

        /**
         * e stays 0 with this constructor.
         */
        Node(int x, int y, int dist, String travelPath)
        {
            this.x = x;
            this.y = y;
            this.dist = dist;
            this.travelPath = travelPath;
        }

        Node(int x, int y, int dist, String travelPath, float e)
        {
            this.x = x;
            this.y = y;
            this.dist = dist;
            this.travelPath = travelPath;
            this.e = e;
        }

    }

    Node node;
    Array<Node> visited = new Array<>();
    Array<Node> qNodes = new Array<>();
    Array<Node> tempNodes = new Array<>();

    private CharacterRenderer me, myCharacter, tempCharacter, losCharacter, highlightCharacter, myTarget;

    private ActiveEffectsList.AbilityCaster myAbilityCaster;

    private TiledMapTileLayer.Cell cell;
    private TiledMapTileLayer myLayer;

    private selectionType myGoodColor, myBadColor;
    private MapTile mt, smt, wmt, tempMT = null;
    private TiledMapTile myTile;
    private ObjectItem myObjectItem;
    private Vector2 myVector2;
    private ArrayList<Vector2> myVectorArray;
    private String[] stringArray;
    private SelectionEntry mySelectionEntry = null;

    private TextureRegion targetHighlight;
    private TextureRegion[][] cellHighlightTR;
    private TiledMapTileLayer.Cell[][] highlightedCell;


    public void setIdGrids(TiledMap map, int[][] groundIdGrid, int[][] surfaceIdGrid, int[][] wallIdGrid, int[][] objectsIdGrid, String[][] interactGrid, int[][] roomNumberGrid, Library.roomTypes[] roomTypesGridTemp) {
        this.map = map;
        this.groundIdGrid = groundIdGrid;
        this.surfaceIdGrid = surfaceIdGrid;
        this.wallIdGrid = wallIdGrid;
        this.objectsIdGrid = objectsIdGrid;
        this.interactGrid = interactGrid;
        this.roomNumberGrid = roomNumberGrid;
        this.roomTypesGrid = roomTypesGridTemp;

        //count the tilesets of the map
        for (TiledMapTileSet tempTileSet : map.getTileSets()) {
            // numTileSets is not reset here; each call adds this map's tileset count to the
            // previous total.
            numTileSets++;
        }
    }


    public GridSelectionStack(TiledMapTileLayer tempHighlightMapLayer,TiledMapTileLayer tempPathMapLayer, TiledMapTileLayer tempSurfaceMapLayer, TiledMapTileLayer tempWallMapLayer, TiledMapTileLayer tempInteractMapLayer, TiledMapTileLayer tempObjectMapLayer, TiledMapTileLayer tempGroundMapLayer, int[][] fogMapTemp, TiledMap mapTemp, CharacterList charactersTemp, ActiveEffectsList activeEffectsTemp, ObjectList tempObjects, Library libraryTemp) {

        characters = charactersTemp;
        activeEffects = activeEffectsTemp;
        objects = tempObjects;

        this.myHighlightMapLayer = tempHighlightMapLayer;
        this.myPathMapLayer = tempPathMapLayer;
        this.mySurfaceMapLayer = tempSurfaceMapLayer;
        this.myWallMapLayer = tempWallMapLayer;
        this.myInteractMapLayer = tempInteractMapLayer;
        this.myObjectMapLayer = tempObjectMapLayer;
        this.myGroundMapLayer = tempGroundMapLayer;
        this.library = libraryTemp;
        this.fogMap = fogMapTemp;

        // All blocker grids are sized from the ground layer and indexed [x][y].
        layerHeight = myGroundMapLayer.getHeight();
        layerWidth = myGroundMapLayer.getWidth();

        this.gridBlockFull = new String[layerWidth][layerHeight];
        this.gridBlockNoWalls = new String[layerWidth][layerHeight];
        this.gridBlock = new String[layerWidth][layerHeight];
        this.gridBlockN = new String[layerWidth][layerHeight];
        this.gridBlockS = new String[layerWidth][layerHeight];
        this.gridBlockE = new String[layerWidth][layerHeight];
        this.gridBlockW = new String[layerWidth][layerHeight];
        this.gridBlockLOS = new String[layerWidth][layerHeight];
        this.gridBlockNoDoors = new String[layerWidth][layerHeight];
        this.gridBlockWall = new String[layerWidth][layerHeight];


        //MUST CALL initGridBlockers before using these grids

        targetHighlight = library.getAtlasTextureRegion("grid_tiles","532_target_outline");

        // Rows 1-3 hold the same fill in all nine slots; paintGrid only reads slot 0 of those
        // rows.
        cellHighlightTR = new TextureRegion[4][9];
        highlightedCell = new TiledMapTileLayer.Cell[4][9];

        //row 0 holds the white fill and the travel line tiles, rows 1-3 the red, yellow and green fills
        String[] root = {"516_grid_white_fill","522_travel_line_ew","523_travel_line_ns","521_travel_line_end","520_travel_line_start","524_travel_line_bend_nw","525_travel_line_bend_ne","527_travel_line_bend_sw","526_travel_line_bend_se"};

        for (int i=0;i<9;i++) {
            cellHighlightTR[0][i] = library.getAtlasTextureRegion("grid_tiles", root[i]);
            cellHighlightTR[1][i] = library.getAtlasTextureRegion("grid_tiles", "528_grid_red_fill");
            cellHighlightTR[2][i] = library.getAtlasTextureRegion("grid_tiles", "530_grid_yellow_fill");
            cellHighlightTR[3][i] = library.getAtlasTextureRegion("grid_tiles", "529_grid_green_fill");

            highlightedCell[0][i] = new TiledMapTileLayer.Cell();
            highlightedCell[0][i].setTile(new StaticTiledMapTile(cellHighlightTR[0][i]));
            highlightedCell[1][i] = new TiledMapTileLayer.Cell();
            highlightedCell[1][i].setTile(new StaticTiledMapTile(cellHighlightTR[1][i]));
            highlightedCell[2][i] = new TiledMapTileLayer.Cell();
            highlightedCell[2][i].setTile(new StaticTiledMapTile(cellHighlightTR[2][i]));
            highlightedCell[3][i] = new TiledMapTileLayer.Cell();
            highlightedCell[3][i].setTile(new StaticTiledMapTile(cellHighlightTR[3][i]));
        }
    }

    public int getLayerHeight() {
        return layerHeight;
    }

    public int getLayerWidth() {
        return layerWidth;
    }

    /**
     * Rebuilds every cell, while updateGridBlockers redoes one. checkSurfaceGrid reads
     * surfaceIdGrid, so setIdGrids must be called first.
     */
    public void initGridBlockers() {
        //look at every tile in the grid

        String result,resultWalls,tempDoorLocation,combinedStr;

        Log.i(TAG,"initGridBlockers()");

        // The loop variables row and col hide the static row and col arrays inside this method;
        // grids are indexed [col][row], that is [x][y].
        for (int row = 0; row < layerHeight; row++) {
            for (int col = 0; col < layerWidth; col++) {

                combinedStr = combineBlockers(combineBlockers(combineBlockers(checkSurfaceGrid(col, row), checkGroundGrid(col, row)), checkObjectGrid(col, row)), checkObjectItemsGrid(col, row));
                resultWalls = checkWallGrid(col, row);

                if (resultWalls.length() > 0) {
                    if (isDoorway(col, row)) {

                        tempDoorLocation = getCellTileDir("walls", col, row);

                        // A closed door clears the wall block on the side the door faces, an open
                        // one clears the other side. Index 1 is N and index 4 is W, so resultWalls
                        // needs at least five characters here.
                        if (isDoorClosed(col, row)) {

                            if (tempDoorLocation.equals("n")) {
                                //clear the N block
                                resultWalls = resultWalls.substring(0, 1) + "0" + resultWalls.substring(2);
                            } else if (tempDoorLocation.equals("w")) {
                                //clear the W block
                                resultWalls = resultWalls.substring(0, 4) + "0" + resultWalls.substring(5);
                            }

                            gridBlockNoDoors[col][row] = combineBlockers(combinedStr, resultWalls);
                        } else {

                            if (tempDoorLocation.equals("w")) {
                                //clear the N block
                                resultWalls = resultWalls.substring(0, 1) + "0" + resultWalls.substring(2);
                            } else if (tempDoorLocation.equals("n")) {
                                //clear the W block
                                resultWalls = resultWalls.substring(0, 4) + "0" + resultWalls.substring(5);
                            }

                            gridBlockNoDoors[col][row] = combineBlockers(combinedStr, resultWalls);
                        }

                    } else {
                        gridBlockNoDoors[col][row] = combineBlockers(combinedStr, resultWalls);
                    }
                }
                else {
                    //no walls
                    gridBlockNoDoors[col][row] = combinedStr;
                }

                // When halls are disabled, walls drop out of gridBlockWall and so out of
                // gridBlockFull and the per-position grids, but gridBlockNoDoors above still
                // includes them.
                if (library.getLoadedWorld().hallsEnabled) {
                    gridBlockWall[col][row] = checkWallGrid(col, row);
                }
                else {
                    gridBlockWall[col][row] = "";
                }

                gridBlockNoWalls[col][row] = combinedStr;

                result = combineBlockers(combinedStr, gridBlockWall[col][row]);

                if (result.length() > 0) {
                    gridBlockFull[col][row] = result;

                    // The six substrings need a result of at least six characters; a shorter
                    // non-empty string throws StringIndexOutOfBoundsException.
                    gridBlock[col][row] = result.substring(0, 1);
                    gridBlockN[col][row] = result.substring(1, 2);
                    gridBlockS[col][row] = result.substring(2, 3);
                    gridBlockE[col][row] = result.substring(3, 4);
                    gridBlockW[col][row] = result.substring(4, 5);
                    gridBlockLOS[col][row] = result.substring(5, 6);
                }
                else {
                    // An empty result leaves every grid at "" rather than "0", so readers must
                    // treat "" as no blocker data.
                    gridBlockFull[col][row] = "";
                    gridBlock[col][row] = "";
                    gridBlockN[col][row] = "";
                    gridBlockS[col][row] = "";
                    gridBlockE[col][row] = "";
                    gridBlockW[col][row] = "";
                    gridBlockLOS[col][row] = "";
                }
            }
        }


    }

    //recalculates the blockers of a single cell
    public void updateGridBlockers(int col, int row) {

        // Doorway handling runs only when this non-wall result is non-empty. It clears N when the
        // door faces n or the tile type is "door", and W when it faces w or the type is "door".
        String result = combineBlockers(combineBlockers(combineBlockers(checkSurfaceGrid(col, row), checkGroundGrid(col, row)), checkObjectGrid(col, row)), checkObjectItemsGrid(col, row));


        if (result.length() > 0) {
            if (isDoorway(col, row)) {


                String resultWalls = checkWallGrid(col,row);
                String tempDoorLocation = getCellTileDir("walls", col, row);
                String tempDoorProperty = getCellTileType("walls", col, row);

                if (tempDoorLocation.equals("n") || tempDoorProperty.equals("door")) {
                    //clear the N block
                    resultWalls = resultWalls.substring(0, 1) + "0" + resultWalls.substring(2);
                }

                if (tempDoorLocation.equals("w") || tempDoorProperty.equals("door")) {
                    //clear the W block
                    resultWalls = resultWalls.substring(0, 4) + "0" + resultWalls.substring(5);
                }

                gridBlockNoDoors[col][row] = combineBlockers(result, resultWalls);

            } else {

                String resultWalls = combineBlockers(result, checkWallGrid(col,row));
                gridBlockNoDoors[col][row] = resultWalls;
            }
        }
        else {
            // With no surface, ground or object blockers the cell gets "" here, whatever walls it
            // has.
            gridBlockNoDoors[col][row] = "";
        }


        if (library.getLoadedWorld().hallsEnabled) {
            gridBlockWall[col][row] = checkWallGrid(col, row);
        }
        else {
            gridBlockWall[col][row] = "";
        }


        gridBlockNoWalls[col][row] = result;

        result = combineBlockers(result, gridBlockWall[col][row]);

        if (result.length() > 0) {
            gridBlockFull[col][row] = result;

            gridBlock[col][row] = result.substring(0, 1);
            gridBlockN[col][row] = result.substring(1, 2);
            gridBlockS[col][row] = result.substring(2, 3);
            gridBlockE[col][row] = result.substring(3, 4);
            gridBlockW[col][row] = result.substring(4, 5);
            gridBlockLOS[col][row] = result.substring(5, 6);
        }
        else {
            gridBlockFull[col][row] = "";
            gridBlock[col][row] = "";
            gridBlockN[col][row] = "";
            gridBlockS[col][row] = "";
            gridBlockE[col][row] = "";
            gridBlockW[col][row] = "";
            gridBlockLOS[col][row] = "";
        }

    }

    /**
     * Sets only the travel marker of the first entry at (x, y); a missing position gets a new
     * entry with no selection and an empty path.
     */
    public void setGridTravel(int x, int y, travelType travel) {
        for (int i = 0; i < stack.size(); i++) {
            mySelectionEntry = stack.get(i);
            if (x == mySelectionEntry.x && y == mySelectionEntry.y) {
                mySelectionEntry.travel = travel;
                return;
            }
        }

        // not found: add an entry without selection
        mySelectionEntry = new SelectionEntry();
        mySelectionEntry.x = x;
        mySelectionEntry.y = y;
        mySelectionEntry.travel = travel;
        mySelectionEntry.traveledPath = "";
        mySelectionEntry.selType = selectionType.NOTHING;
        // New entries go to the front and every lookup returns the first match, so the newest
        // entry for a position wins.
        stack.add( 0, mySelectionEntry);
    }

    /**
     * Positions off the layer are ignored. tempTraveledPath must not be null, because its length
     * is read when the position already has an entry.
     */
    public void selectGrid(int x, int y,  selectionType type, travelType travel, String tempTraveledPath, Boolean pressed) {

        if (x>=0 && x<layerWidth && y>=0 && y<layerHeight) {

            for (int i = 0; i < stack.size(); i++) {
                mySelectionEntry = stack.get(i);
                if (x == mySelectionEntry.x && y == mySelectionEntry.y) {
                    // A NOTHING travel keeps the stored travel.
                    if (travel != travelType.NOTHING) {
                        mySelectionEntry.travel = travel;
                    }
                    // Once travel is set, selType is overwritten even with NOTHING. Example: a
                    // stored path "NNEE" is replaced by "NEE" because 3 < 4.
                    if (type != selectionType.NOTHING || travel != travelType.NOTHING) {

                        mySelectionEntry.selType = type;

                        //keep the shorter path, or on equal length the one with fewer direction changes
                        if (tempTraveledPath.length() < mySelectionEntry.traveledPath.length()) {
                            mySelectionEntry.traveledPath = tempTraveledPath;
                        }
                        else if (tempTraveledPath.length() == mySelectionEntry.traveledPath.length() && countDirectionChanges(tempTraveledPath) < countDirectionChanges(mySelectionEntry.traveledPath)) {
                            mySelectionEntry.traveledPath = tempTraveledPath;
                        }
                        return;
                    }
                    // travel is NOTHING and type is NOTHING: remove from stack
                    stack.remove(mySelectionEntry);
                }
            }

            // create it, add it
            mySelectionEntry = new SelectionEntry();
            mySelectionEntry.x = x;
            mySelectionEntry.y = y;
            mySelectionEntry.selType = type;
            mySelectionEntry.travel = travel;
            mySelectionEntry.traveledPath = tempTraveledPath;
            stack.add( 0, mySelectionEntry);
        }

    }

    public void paintGrid() {
        for (int i = 0; i < stack.size(); i++) {
            mySelectionEntry = stack.get(i);
            //index into highlightedCell[0], 0 means no travel tile
            int travelTile = 4;
            boolean flipX;
            boolean flipY;
            switch (mySelectionEntry.travel) {
                case LINE_EW:
                    flipX = false;
                    travelTile = 1;
                    flipY = false;
                    break;
                case LINE_NS:
                    flipX = false;
                    travelTile = 2;
                    flipY = false;
                    break;
                case BEND_SE:
                    travelTile = 8;
                    flipX = false;
                    flipY = false;
                    break;
                case BEND_SW:
                    travelTile = 7;
                    flipX = false;
                    flipY = false;
                    break;
                case BEND_NW:
                    travelTile = 5;
                    flipX = false;
                    flipY = false;
                    break;
                case BEND_NE:
                    travelTile = 6;
                    flipX = false;
                    flipY = false;
                    break;
                case DOT_W:
                    flipX = false;
                    flipY = false;
                    break;
                case DOT_S:
                    flipX = false;
                    flipY = true;
                    break;
                case DOT_E:
                    flipX = true;
                    flipY = true;
                    break;
                case DOT_N:
                    flipX = true;
                    flipY = false;
                    break;
                case HALF_W:
                    flipX = false;
                    travelTile = 3;
                    flipY = false;
                    break;
                case HALF_S:
                    flipX = false;
                    travelTile = 3;
                    flipY = true;
                    break;
                case HALF_E:
                    flipX = true;
                    travelTile = 3;
                    flipY = true;
                    break;
                case HALF_N:
                    flipX = true;
                    travelTile = 3;
                    flipY = false;
                    break;
                default:
                    flipX = false;
                    // NOTHING sets 0, so the path layer is not written for this entry.
                    travelTile = 0;
                    flipY = false;
                    break;
            }

            TiledMapTileLayer.Cell highlightCell = null;
            switch (mySelectionEntry.selType) {
                case GREEN:
                    highlightCell = highlightedCell[3][0];
                    break;
                case RED:
                    highlightCell = highlightedCell[1][0];
                    break;
                case YELLOW:
                    highlightCell = highlightedCell[2][0];
                    break;
                default:
                    break;
            }
            // For a NOTHING selection highlightCell stays null, which clears the highlight at that
            // position.
            myHighlightMapLayer.setCell(mySelectionEntry.x, mySelectionEntry.y, highlightCell);

            // With travelTile 0 the path layer keeps whatever tile was already there; only
            // unselectGrid clears both layers.
            if (travelTile != 0) {
                cell = highlightedCell[0][travelTile];
                cell.setFlipHorizontally(flipX);
                cell.setFlipVertically(flipY);
                myPathMapLayer.setCell(mySelectionEntry.x, mySelectionEntry.y, cell);
            }
        }
    }

    /**
     * Removes only the first entry at (x, y) and clears both layers there; an unknown position
     * changes nothing.
     */
    public void unselectGrid(int x, int y) {
        for (int i = 0; i < stack.size(); i++) {
            mySelectionEntry = stack.get(i);
            if (x == mySelectionEntry.x && y == mySelectionEntry.y) {
                stack.remove(mySelectionEntry);
                myHighlightMapLayer.setCell(x,y,null);
                myPathMapLayer.setCell(x,y,null);
                return;
            }
        }
    }


    /**
     * Returns the first match, which is the newest entry, or NOTHING when the position has no
     * entry.
     */
    public selectionType checkGrid(int x, int y) {
        for (int i = 0; i < stack.size(); i++) {
            mySelectionEntry = stack.get(i);
            if (x == mySelectionEntry.x && y == mySelectionEntry.y) {
                return mySelectionEntry.selType;
            }

        }
        return selectionType.NOTHING;
    }

    public selectionType checkTargetGrid (int x, int y) {
        for (int i = 0; i < targetstack.size(); i++) {
            mySelectionEntry = targetstack.get(i);
            if (x == mySelectionEntry.x && y == mySelectionEntry.y) {
                return mySelectionEntry.selType;
            }

        }
        return selectionType.NOTHING;
    }
    public travelType checkGridTravel(int x, int y) {
        for (int i = 0; i < stack.size(); i++) {
            mySelectionEntry = stack.get(i);
            if (x == mySelectionEntry.x && y == mySelectionEntry.y) {
                return mySelectionEntry.travel;
            }

        }
        return travelType.NOTHING;
    }

    public String checkGridTravelPath(int x, int y) {
        for (int i = 0; i < stack.size(); i++) {
            mySelectionEntry = stack.get(i);
            if (x == mySelectionEntry.x && y == mySelectionEntry.y) {
                return mySelectionEntry.traveledPath;
            }

        }
        return "";
    }

    //these are surface tiles ONLY
    public String checkSurfaceGrid(int x, int y) {

        // Writes the shared cell and mt fields as a side effect. The horizontal flip is passed on
        // so the tile's blockers follow its mirroring. No cell or no library tile gives "000000",
        // no block in any position.
        cell = mySurfaceMapLayer.getCell(x,y);
        if (cell != null) {
            MapTile mapTileFromLibrary = library.getMapTileFromLibrary(surfaceIdGrid[x][y]);
            mt = mapTileFromLibrary;
            if (mapTileFromLibrary != null) {
                return mapTileFromLibrary.getBlocker(cell.getFlipHorizontally());
            }
        }
        //nothing on the surface layer
        return "000000";
    }

    public String getSquarePrimaryDesignator(int x, int y) {
        // Off-map positions and cells without blocker data give "". gridBlockFull entries are null
        // until initGridBlockers runs, so calling this earlier throws NullPointerException.
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1 && !gridBlockFull[x][y].equals("")) {
            return gridBlockFull[x][y].substring(0, 1);
        }
        return "";
    }


}
