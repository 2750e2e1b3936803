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
import com.badlogic.gdx.math.MathUtils;
import java.util.UUID;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.util.Iterator;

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
    private String[][] gridBlockNoDoors; //gridBlockNoDoors = gridBlockNoWalls combined with the walls, door side of doorways cleared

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
        String travelPath = ""; // the added cost at the end
 // the number of steps off home if the path is laid out
 // same as selectionEntry but this time only this path

    }

    Node node;
    Array<Node> visited = new Array<>();
    Array<Node> qNodes = new Array<>();
    Array<Node> tempNodes = new Array<>();

    private CharacterRenderer myCharacter, tempCharacter, highlightCharacter, myTarget;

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
	public enum direction {NORTH, EAST, SOUTH, WEST} // blocker string per square, or empty


	/**
	 * Out of bounds, a missing wall layer, an empty cell or an id unknown to the library all give
	 * the default "000000".
	 */
	public String checkWallGrid(int x, int y) {
		// returns 6-character blocker string for this grid square
		String blocker = "000000";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return blocker;
		if (myWallMapLayer == null) return blocker;

		cell = myWallMapLayer.getCell(x, y);
		if (cell == null) return blocker;

		// look up the tile this area in the wall grid
		mt = 
				library.getMapTileFromLibrary(wallIdGrid[x][y]);

		// return the relevant blocker info
		if (mt != null) {
			// The cell's horizontal flip is passed on, so a flipped tile can report a different
			// blocker from the same id unflipped.
			blocker = mt.getBlocker(cell.getFlipHorizontally());
			return blocker;
		}

		return blocker;
	}

	public Boolean wallBlocks(int x, int y, direction dir) {
		// returns boolean for whether a wall to the specified direction blocks.
		// will return FALSE for edge of map, a missing cell or a "" blocker
		boolean wallDir = false;

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return false;
		if (myWallMapLayer == null) return false;  // error

		cell = myWallMapLayer.getCell(x, y);
		if (cell == null) return false;

		// lookup the tile this area in the wall grid
		mt = 
				library.getMapTileFromLibrary(wallIdGrid[x][y]);

		// check the relevant blocker info
		if (mt != null) {
			String blocker = mt.getBlocker(cell.getFlipHorizontally());
			// A non-empty blocker must have at least 5 characters, or substring throws. Position 1
			// is north, 2 south, 3 east, 4 west.
			if (blocker.length() > 0) {
				if (dir == direction.NORTH) {
					wallDir = blocker.substring(1,2).equals("X");
				} else if (dir == direction.SOUTH) {
					wallDir = blocker.substring(2,3).equals("X");
				} else if (dir == direction.EAST) {
					wallDir = blocker.substring(3,4).equals("X");
				} else if (dir == direction.WEST) {
					wallDir = blocker.substring(4,5).equals("X");
				}
			}
		}

		return wallDir;
	}

	public Boolean checkForWall(float fx, float fy, direction dir) {
		// returns boolean for whether a wall to the specified direction blocks,
		// using the stored blocker grid.
		// will return FALSE for edge of map and for a missing or "" blocker
		boolean wallDir = false;
		String blocker;

		// Float coordinates are checked before truncation, so any fx from 0 up to layerWidth-1
		// maps to a valid column. With width 10, fx 8.9 reads column 8 and 9.7 is rejected.
		if (fx < 0 ||  fx > (float)(layerWidth-1) || 
				fy < 0 || fy > (float)(layerHeight-1)) return false;
		if (myWallMapLayer == null) return false;  // error

		// Reads the stored blocker grid, not the library, so it can differ from wallBlocks until
		// gridBlockWall is refreshed.
		if (gridBlockWall[(int) fx][(int) fy] == null) return false;
		blocker = gridBlockWall[(int) fx][(int) fy];
		if (blocker.equals("")) return false;

		// check the relevant blocker info
		if (dir == direction.NORTH) {
			wallDir = blocker.substring(1,2).equals("X");
		} else if (dir == direction.SOUTH) {
			wallDir = blocker.substring(2,3).equals("X");
		} else if (dir == direction.EAST) {
			wallDir = blocker.substring(3,4).equals("X");
		} else if (dir == direction.WEST) {
			wallDir = blocker.substring(4,5).equals("X");
		}

		return wallDir;
	}

	public Boolean isTallWall(float fx, float fy, direction dir) {
		// returns boolean for whether this location has a wall to the specified direction
		// that is also marked as tall (6th blocker character)

		boolean wallDir = false;
		String blocker;

		if (fx < 0 ||  fx > (float)(layerWidth-1) || 
				fy < 0 || fy > (float)(layerHeight-1)) return false;
		if (myWallMapLayer == null) return false;  // error

		if (gridBlockWall[(int) fx][(int) fy] == null) return false;
		blocker = gridBlockWall[(int) fx][(int) fy];
		if (blocker.equals("")) return false;

		// Needs a blocker of at least 6 characters. Returns true only when the wall on that side
		// exists and is marked tall.
		boolean tall = blocker.substring(5,6).equals("X");

		// check the relevant blocker info
		if (dir == direction.NORTH) {
			wallDir = blocker.substring(1,2).equals("X");
		} else if (dir == direction.SOUTH) {
			wallDir = blocker.substring(2,3).equals("X");
		} else if (dir == direction.EAST) {
			wallDir = blocker.substring(3,4).equals("X");
		} else if (dir == direction.WEST) {
			wallDir = blocker.substring(4,5).equals("X");
		}

		return (wallDir && tall);
	}

	public String checkEffectsGrid(int x, int y) {
		// returns 6-character blocker string for effects layer grid square
		String blocker = "000000";
		
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return blocker;

		myAbilityCaster = activeEffects.checkGridForEffect(x, y);
		if (myAbilityCaster != null) {
			if (myAbilityCaster.ability != null) {
				// A movement blocker sets position 0 and also position 5 unless it is low ground
				// and not blocking sight. Low ground blocks movement only. A sight-only block sets
				// just position 5, which isTallWall reads as the tall flag.
				if ((myAbilityCaster.ability.blocksMovement &&
						myAbilityCaster.ability.blocksLOS) ||
						(myAbilityCaster.ability.blocksMovement &&
						!myAbilityCaster.ability.lowGround)) {
					blocker = "X0000X";
				} else if (myAbilityCaster.ability.blocksMovement) {
					blocker = "X00000";
				} else if (myAbilityCaster.ability.blocksLOS) {
					blocker = "00000X";
				}
			}
		}

		return blocker;
	}
	
	public String checkObjectItemsGrid(int x, int y) {
		// returns 6-character blocker string for object items grid square
		String blocker = "000000";
		
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return blocker;

		cell = myObjectMapLayer.getCell(x, y);

		// iterate thru all objects at a location and merge their blockers
		for (int objIndex=0; objIndex<objects.getObjectItems(x, y).size(); objIndex++) {
			// is there an object at this point in the ObjectItems ArrayList?
			myObjectItem = objects.getObjectItems(x, y).get(objIndex);
			// Objects with an empty mapTileId are skipped. For a ";"-separated list only the first
			// tile's blocker counts, using the item's own flipX. The blockers of all objects on
			// the square are merged through combineBlockers.
			if (!myObjectItem.mapTileId.equals("")) {
				String[] sTiles = myObjectItem.mapTileId.split(";");
				// look up the first tile of this object
				MapTile objectTile = library.getMapTileFromLibrary(sTiles[0]);

				// merge the relevant blocker info
				if (objectTile != null) {
					blocker = combineBlockers(blocker, objectTile.getBlocker(myObjectItem.flipX));
				} 
			}
		}

		return blocker;
	}

	/**
	 * Unlike the wall check, this assumes the ground layer is set; a null myGroundMapLayer would
	 * throw here.
	 */
	public String checkGroundGrid(int x, int y) {
		// returns 6-character blocker string for this grid square
		String blocker = "000000";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return blocker;
		cell = myGroundMapLayer.getCell(x, y);
		if (cell == null) return blocker;

		// lookup the tile this area in the ground grid
		mt = 
				library.getMapTileFromLibrary(groundIdGrid[x][y]);

		if (mt != null) {
			blocker = mt.getBlocker(cell.getFlipHorizontally());
		}
		return blocker;
	}


	public Vector2 checkForThrowableObject(int x, int y, int gridDist,
			Boolean checkForHolding) {
		// searches the objects for the nearest one whose mapTile ".type"=='throwable'
		// and whose x,y position lies within a square of [gridDist] around the given grid
		// position and within a walking distance of [gridDist]
		// if multiple objects match, picks the closest; a tie at the current distance
		// is picked randomly
		// returns the x,y position of the found object
		// if nothing is found, returns [-1,-1]

		int range = gridDist;
		int d = 0;
		int random;

		Log.i("GridSelectionStack", "checkForThrowableObject(): "
				+ "x=" + x + " y=" + y
				+ " layerWidth=" + layerWidth
				+ " layerHeight=" + layerHeight
				+ " dist=" + range);

		// A new vector is made on each call, so a vector returned earlier is not changed by later
		// searches.
		myVector2 = new Vector2(-1f, -1f);
		if (x < 0 || x >= layerWidth) return myVector2;
		if (y < 0 || y >= layerHeight) return myVector2;

		int ymin = y - range; 
		int ymax = y + range;
		if (ymin < 0) ymin = 0;
		if (ymax > layerHeight-1) ymax = layerHeight-1;
		int xmin = x - range;
		int xmax = x + range;
		if (xmin < 0) xmin = 0;
		if (xmax > layerWidth-1) xmax = layerWidth-1;

		// The search box stays at the initial gridDist, but range shrinks to the distance of each
		// match. A later object must then be strictly closer, be at distance 0, or tie at the
		// current range. MathUtils.random(100) returns 0..100, so a tie wins 50 times in 101.
		for (int i=0; i<objects.getObjects().size(); i++) {
			myObjectItem = objects.getObjects().get(i);

			if (myObjectItem.gridY >= ymin && myObjectItem.gridY <= ymax) {
				// close enough on first test of Y. how about X?
				if (myObjectItem.gridX >= xmin && myObjectItem.gridX <= xmax) {
					// possible match. check distance.
					d = Math.abs(myObjectItem.gridX - x) + Math.abs(myObjectItem.gridY - y);
					random = MathUtils.random(100);

					// good distance and is there a mapTile?
					if ((d == 0 || d < range || (d == range && random < 50))
							&& !myObjectItem.mapTileId.equals("")) {
						MapTile mt = library.getMapTileFromLibrary(myObjectItem.getCurrentMapTileID());

						// is it the right type?
						if (mt != null && mt.type.equals("throwable")) {
							Log.i("GridSelectionStack", "   object id " + myObjectItem.getLibraryId()
							+ " at " + myObjectItem.gridX + ", " + myObjectItem.gridY 
							+ " mapTileId=" + myObjectItem.mapTileId);
							myVector2.x = myObjectItem.gridX;
							myVector2.y = myObjectItem.gridY;
							range = d;
						}
					} // end of "d < range"
				} // end of "X in range"
			} // end of "Y in range"

		} // end of "objectItem" for loop

		return myVector2;
	} // end of checkForThrowableObject()
	
	public String getGroundTileType(int x, int y) {
		int mapTileId = 0;
		String tileType = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return tileType;

		mapTileId = groundIdGrid[x][y];

		// lookup the tile this area in the ground grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			tileType = mt.type;
		}

		return tileType;
	}

	public String getSurfaceTileType(int x, int y) {
		int mapTileId = 0;
		String tileType = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return tileType;

		mapTileId = surfaceIdGrid[x][y];

		// lookup the tile this area in the surface grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			tileType = mt.type;
		}

		return tileType;
	}

	public String getWallTileType(int x, int y) {
		int mapTileId = 0;
		String tileType = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return tileType;

		mapTileId = wallIdGrid[x][y];

		// lookup the tile this area in the walls grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			tileType = mt.type;
		}

		return tileType;
	}

	public String getWallTileOpens(int x, int y) {
		int mapTileId = 0;
		String opens = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return opens;

		mapTileId = wallIdGrid[x][y];

		// lookup the tile this area in the walls grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			opens = mt.opens;
		}

		return opens;
	}

	public String getWallTileDir(int x, int y) {
		int mapTileId = 0;
		String dir = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return dir;

		mapTileId = wallIdGrid[x][y];

		// lookup the tile this area in the wall grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			dir = mt.dir;
		}

		return dir;
	}

	public String getGroundTileWeather(int x, int y) {
		int mapTileId = 0;
		String wx = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return wx;

		mapTileId = groundIdGrid[x][y];

		// lookup the tile this area in the ground grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			wx = mt.wx;
		}

		return wx;
	}

	public String getGroundTileSet(int x, int y) {
		int mapTileId = 0;
		String set = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return set;

		mapTileId = groundIdGrid[x][y];

		// lookup the tile this area in the ground grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			set = mt.atlasName;
		}

		return set;
	}

	/**
	 * These return the live arrays, indexed [x][y]; a caller's write changes this object's grids
	 * directly.
	 */
	public int[][] getWallIdGrid() {
		return wallIdGrid;
	}

	public int[][] getGroundIdGrid() {
		return groundIdGrid;
	}

	public int[][] getSurfaceIdGrid() {
		return surfaceIdGrid;
	}

	public int[][] getObjectsIdGrid() {
		return objectsIdGrid;
	}

	/**
	 * Out-of-bounds squares give 0, the same as an empty square.
	 */
	public int getSurfaceId(int x, int y) {
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return 0;
		return surfaceIdGrid[x][y];
	}

	public String getCellTileType(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return "";
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return "";

		return getCellTileType(layer.getName(), x, y);
	}

	private Boolean getCellTileFlip(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return false;
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return false;

		TiledMapTileLayer.Cell myCell = layer.getCell(x, y);
		if (myCell == null) return false;

		return myCell.getFlipHorizontally();
	}

	public String getCellTileType(String layerName, int x, int y) {
		int mapTileId = 0;
		String tileType = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return tileType;

		// An unknown layer name leaves id 0, which is still looked up in the library.
		if (layerName.equals("ground")) {
			mapTileId = groundIdGrid[x][y];
		} else if (layerName.equals("surface")) {
			mapTileId = surfaceIdGrid[x][y];
		} else if (layerName.equals("walls")) {
			mapTileId = wallIdGrid[x][y];
		} else if (layerName.equals("objects")) {
			mapTileId = objectsIdGrid[x][y];
		}

		// lookup the tile this area in the chosen grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			tileType = mt.type;
		}

		return tileType;
	}

	public int getCellTileId(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return 0;
		return getCellTileId(layer.getName(), x, y);
	}

	public int getCellTileId(String layerName, int x, int y) {
		// returns tileId or 0 if none
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return 0;

		if (layerName.equals("ground")) {
			return groundIdGrid[x][y];
		} else if (layerName.equals("surface")) {
			return surfaceIdGrid[x][y];
		} else if (layerName.equals("walls")) {
			return wallIdGrid[x][y];
		} else if (layerName.equals("objects")) {
			return objectsIdGrid[x][y];
		} else {
			// Unknown layer names are logged and give 0, the same value as an empty square.
			Log.i("GridSelectionStack", "unknown layer '" + layerName + "'");
		}

		return 0;
	}

	public void setCellTileId(TiledMapTileLayer layer, int tileId, int x, int y, Boolean flipHorizontally) {
		// sets tileId or 0 if none
		if (layer == null) return;
		setCellTileId(layer.getName(), tileId, x, y, flipHorizontally);
	}

	/**
	 * gridBlockWall is not touched here, so checkForWall and isTallWall keep the old blocker until
	 * it is rebuilt.
	 */
	public void setCellTileId(String layerName, int tileId, int x, int y, Boolean flipHorizontally) {
		// sets tileId or 0 if none
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return;

		myLayer = null;

		// update the grid and the renderer
		if (layerName.equals("ground")) {
			// The id grid and the renderer are updated before the tile lookup, so if the lookup
			// fails below, they hold the new id while the map layer cell stays as it was. An
			// unknown layer name changes nothing.
			groundIdGrid[x][y] = tileId;
			myLayer = myGroundMapLayer;
			library.getRenderer().setGroundTile(x, y, tileId, flipHorizontally);
		} else if (layerName.equals("surface")) {
			surfaceIdGrid[x][y] = tileId;
			myLayer = mySurfaceMapLayer;
			library.getRenderer().setSurfaceTile(x, y, tileId, flipHorizontally);
		} else if (layerName.equals("walls")) {
			wallIdGrid[x][y] = tileId;
			myLayer = myWallMapLayer;
			// Only the walls renderer call takes no flip, and the objects layer has no renderer
			// call at all.
			library.getRenderer().setWallTile(x, y, tileId);
		} else if (layerName.equals("objects")) {
			objectsIdGrid[x][y] = tileId;
			myLayer = myObjectMapLayer;
		}

		// set properties on the actual map layer
		if (myLayer != null) {
			// Id 0 removes the cell, so later getCell calls on this square return null.
			if (tileId == 0) {
				// delete the cell from the layer.
				myLayer.setCell(x, y, null);
			} else {
				// normal tile: find the tile set holding this id
				int tId = tileId;
				int ts = 0;
				TiledMapTileSet tS = map.getTileSets().getTileSet(ts);

				// Tile ids are numbered across all tile sets in order, so each set's size is
				// subtracted until the id fits the current set. With sets of 64 and 32 tiles,
				// tileId 70 becomes set 1, local id 6. The walk stops after numTileSets sets, and
				// tS only moves on while ts is below library.numTileAtlases.
				while (ts < numTileSets) {
					if (tId > tS.size()) {
						tId -= map.getTileSets().getTileSet(ts).size();
						ts++;
						if (ts < library.numTileAtlases) tS = map.getTileSets().getTileSet(ts);
					} else {
						break;
					}
				}

				myTile = tS.getTile(tId);

				if (myTile == null) {
					// This mapTileId doesn't seem to exist.
					Log.i("GridSelectionStack", "tile " + tileId + " doesn't exist (set " + ts + " tile " + tileId + ")");
					return;
				}

				// update the tile in the map layer
				cell = myLayer.getCell(x, y);

				// A square with no cell gets a new cell placed in the layer first, so the setTile
				// below always has a target.
				if (cell == null) {
					cell = new TiledMapTileLayer.Cell();
					myLayer.setCell(x, y, cell);
				}

				cell.setTile(myTile).setFlipHorizontally(flipHorizontally);
			} // end of "normal tile"
		} // end of "layer found"
	}

	public void prepareMapLayer(TiledMapTileLayer requestLayer) {
		String mapS = "";
		int mapTileId = 0;

		Log.i("GridSelectionStack", "prepareMapLayer(" + requestLayer.getName() + ") "
				+ "w=" + layerWidth + " h=" + layerHeight);

		for (int y=0; y<layerHeight; y++) {
			mapS = "row " + y + " :";
			for (int x=0; x<layerWidth; x++) {

				// look up the cell on the map layer, find the mapTileId
				cell = requestLayer.getCell(x, y);

				mapTileId = 0;
				if (cell != null) {
					myTile = cell.getTile();
					if (myTile != null) {
						mapTileId = myTile.getId();
					} // end of "not null tile"
				} // end of "not null cell"

				// The grids must already be allocated as layerWidth by layerHeight. A square with
				// no cell or no tile is stored as 0.
				if (requestLayer.getName().equals("ground")) {
					groundIdGrid[x][y] = mapTileId;
				} else if (requestLayer.getName().equals("surface")) {
					surfaceIdGrid[x][y] = mapTileId;
				} else if (requestLayer.getName().equals("walls")) {
					wallIdGrid[x][y] = mapTileId;
				} else if (requestLayer.getName().equals("objects")) {
					objectsIdGrid[x][y] = mapTileId;
				} else {
					Log.i("GridSelectionStack", "unknown layer '" + requestLayer.getName() + "'");
				}

				// Pads ids in the log to three digits: 7 becomes 007 and 42 becomes 042; ids of
				// 1000 or more print unpadded.
				if (mapTileId < 10) mapS += "0";
				if (mapTileId < 100) mapS += "0";
				mapS += mapTileId + " ";
			}

			Log.i("GridSelectionStack", mapS);
		}
	}

    /**
     * Builds interactGrid from the tile ids of one layer, where both grids are indexed [col][row].
     * Cells whose id is 0 or not in the library are left untouched, and exits get no difficulty
     * suffix.
     */
    public void readInteractLayerIntoGrid(int[][] ids, int floor_difficulty)
    {
        // The interactGrid[x][y] is a string composed of both action & difficulty
            /*
    A  = trigger (followed by its special param)
    B  = trigger effect (followed by its special param)
    CX = exit
    S  = stuck door or container
    L  = locked door or container
    F  = explode floor trap
    N  = poison floor trap
    V  = vertical spikes floor trap
    H  = horizontal spikes floor trap
    J  = fire floor trap
    K  = shock floor trap
    I  = ice floor trap
    E  = trapped container
    T  = container with damage trap
    P  = container with poison trap
    X  = locked trapped container
    Z  = locked container with damage trap
    Y  = locked container with poison trap
    */
        Log.i("GridSelectionStack", "readInteractLayerIntoGrid()");

        // read through entire map
        for (int mapRow = 0; mapRow < layerHeight ; mapRow++) {
            for (int mapCol = 0; mapCol < layerWidth; mapCol++) {
                // Tile id 0 means an empty cell and is never looked up.
                if (ids[mapCol][mapRow] != 0) {
                    int tileId = ids[mapCol][mapRow];
                    MapTile aMapTile = library.getMapTileFromLibrary(tileId);
                    if (aMapTile != null) {
                        String type = aMapTile.type;
                        Log.i("GridSelectionStack", "hit " + type + " at " + mapCol + ", " + mapRow);
                        // "trap_floor" must be tested before the general "trap_" branch, because
                        // every floor trap type also starts with "trap_".
                        if (type.equals("locked_object") || type.equals("stuck_object")) {
                                boolean islocked = false;

                                // ensure container has canBeLocked = true
                                ObjectItem container = objects.getContainer(mapCol,mapRow);
                                if (container != null) {
                                    MapTile ctile = container.getMapTile(library);
                                    if (ctile != null) {
                                        if (ctile.canBeLocked) {
                                            islocked = true;
                                            if (type.equals("locked_object")) {
                                                interactGrid[mapCol][mapRow] = "L";
                                            }
                                            else {
                                                interactGrid[mapCol][mapRow] = "S";
                                            }

                                            // The code is one letter followed by the difficulty
                                            // drawn for this floor, so callers read the action
                                            // from the first character.
                                            interactGrid[mapCol][mapRow] += library.getRandomObjectInteractDifficulty(floor_difficulty);
                                        }
                                    }
                                }
                                // A locked or stuck tile that is not a lockable container only
                                // gets a code when it lies in a doorway. Otherwise the cell is
                                // left as it was.
                                if (!islocked && isDoorway(mapCol,mapRow)) {
                                    if (type.equals("locked_object")) {
                                        interactGrid[mapCol][mapRow] = "L";
                                    } else {
                                        interactGrid[mapCol][mapRow] = "S";
                                    }
                                    interactGrid[mapCol][mapRow] += library.getRandomObjectInteractDifficulty(floor_difficulty);
                                }
                            }
                        else if (type.startsWith("trap_floor"))
                        {
                            // explode=F or poison=N or spikes_vertical=V or spikes_horizontal=H or fire=J or shock=K or ice=I
                            if (type.contains("_explode"))
                                interactGrid[mapCol][mapRow] = "F";
                            else if (type.contains("_poison"))
                                interactGrid[mapCol][mapRow] = "N";
                            else if (type.contains("_spikes_vertical"))
                                interactGrid[mapCol][mapRow] = "V";
                            else if (type.contains("_spikes_horizontal"))
                                interactGrid[mapCol][mapRow] = "H";
                            else if (type.contains("_fire"))
                                interactGrid[mapCol][mapRow] = "J";
                            else if (type.contains("_shock"))
                                interactGrid[mapCol][mapRow] = "K";
                            else if (type.contains("_ice"))
                                interactGrid[mapCol][mapRow] = "I";

                            interactGrid[mapCol][mapRow] += library.getRandomObjectInteractDifficulty(floor_difficulty);
                        }
                        else if (type.startsWith("trap_")) // look for container under trap
                        {
                            ObjectItem container = objects.getContainer(mapCol,mapRow);
                            if (container != null) {
                               MapTile ctile = container.getMapTile(library);
                               if (ctile != null) {
                                   if (ctile.canBeTrapped)
                                   {
                                      // The "_locked" suffix picks the locked letters Z/Y/X.
                                      // "damage" is tested before "poison", so a type containing
                                      // both gets the damage letter.
                                      if (type.endsWith("_locked"))
                                      {
                                          if (type.contains("damage"))
                                          {
                                              interactGrid[mapCol][mapRow] = "Z";
                                          }
                                          else if (type.contains("poison"))
                                          {
                                              interactGrid[mapCol][mapRow] = "Y";
                                          }
                                          else
                                              interactGrid[mapCol][mapRow] = "X";
                                      }
                                      else
                                      {
                                          if (type.contains("damage"))
                                          {
                                              interactGrid[mapCol][mapRow] = "T";
                                          }
                                          else if (type.contains("poison"))
                                          {
                                              interactGrid[mapCol][mapRow] = "P";
                                          }
                                          else
                                              interactGrid[mapCol][mapRow] = "E";
                                      }
                                      interactGrid[mapCol][mapRow] += library.getRandomObjectInteractDifficulty(floor_difficulty);
                                   }
                               }
                            }
                        }
                        else if (type.equals("trigger"))
                        {
                            // Triggers and trigger effects carry the tile's special parameter
                            // instead of a random difficulty.
                            interactGrid[mapCol][mapRow] = "A" + aMapTile.specialParam;
                        }
                        else if (type.equals("trigger_effect"))
                        {
                            interactGrid[mapCol][mapRow] = "B" + aMapTile.specialParam;
                        }
                        else if (type.equals("exit"))
                        {
                            // Exits get a fixed two-character code and no difficulty.
                            interactGrid[mapCol][mapRow] = "CX";
                        }
                    }
                }
            }
        }
    }

    public String getCellTileDir(TiledMapTileLayer aLayer, int col, int row)
    {
        if (aLayer == null)
            return "";
        else
            return getCellTileDir(aLayer.getName(), col, row);
    }

    /**
     * Returns "" for coordinates off the map. An AtlasName other than the four known layers looks
     * up id 0.
     */
    public String getCellTileDir(String AtlasName, int col, int row)
    {
        if (col < 0 || col > layerWidth-1 || row < 0 || row > layerHeight-1)
            return "";

        int id = 0;
        if (AtlasName.equals("ground")) {
            id = groundIdGrid[col][row];
        }
        else if (AtlasName.equals("surface")) {
            id = surfaceIdGrid[col][row];
        }
        else if (AtlasName.equals("walls")) {
            id = wallIdGrid[col][row];
        }
        else if (AtlasName.equals("objects")) {
            id = objectsIdGrid[col][row];
        }

        // mt is a shared field, so every lookup overwrites the tile left by the previous call.
        mt = library.getMapTileFromLibrary(id);
        if (mt != null) {
            return mt.dir;
        }
        return "";
    }

    public String getCellTileWeather(TiledMapTileLayer aLayer, int col, int row)
    {
        if (aLayer == null)
            return "";
        else
            return getCellTileWeather(aLayer.getName(), col, row);
    }

    public String getCellTileWeather(String AtlasName, int col, int row)
    {
        if (col < 0 || col > layerWidth-1 || row < 0 || row > layerHeight-1)
            return "";

        int id = 0;
        if (AtlasName.equals("ground")) {
            id = groundIdGrid[col][row];
        }
        else if (AtlasName.equals("surface")) {
            id = surfaceIdGrid[col][row];
        }
        else if (AtlasName.equals("walls")) {
            id = wallIdGrid[col][row];
        }
        else if (AtlasName.equals("objects")) {
            id = objectsIdGrid[col][row];
        }

        mt = library.getMapTileFromLibrary(id);
        if (mt != null) {
            return mt.wx;
        }
        return "";
    }

    public String getCellTileBlocker(TiledMapTileLayer aLayer, int col, int row)
    {
        if (aLayer == null)
            return "";
        else
            return getCellTileBlocker(aLayer.getName(), col, row);
    }

    public String getCellTileBlocker(String AtlasName, int col, int row)
    {
        if (col < 0 || col > layerWidth-1 || row < 0 || row > layerHeight-1)
            return "";

        int id = 0;
        if (AtlasName.equals("ground")) {
            id = groundIdGrid[col][row];
        }
        else if (AtlasName.equals("surface")) {
            id = surfaceIdGrid[col][row];
        }
        else if (AtlasName.equals("walls")) {
            id = wallIdGrid[col][row];
        }
        else if (AtlasName.equals("objects")) {
            id = objectsIdGrid[col][row];
        }

        mt = library.getMapTileFromLibrary(id);
        if (mt != null) {
            return mt.blocker;
        }
        return "";
    }

    public String getCellTileSet(TiledMapTileLayer aLayer, int col, int row)
    {
        if (aLayer == null)
            return "";
        else
            return getCellTileSet(aLayer.getName(), col, row);
    }

    public String getCellTileSet(String AtlasName, int col, int row)
    {
        if (col < 0 || col > layerWidth-1 || row < 0 || row > layerHeight-1)
            return "";

        int id = 0;
        if (AtlasName.equals("ground")) {
            id = groundIdGrid[col][row];
        }
        else if (AtlasName.equals("surface")) {
            id = surfaceIdGrid[col][row];
        }
        else if (AtlasName.equals("walls")) {
            id = wallIdGrid[col][row];
        }
        else if (AtlasName.equals("objects")) {
            id = objectsIdGrid[col][row];
        }

        mt = library.getMapTileFromLibrary(id);
        if (mt != null) {
            return mt.atlasName;
        }
        return "";
    }

    /**
     * Returns false off the map, for an empty cell, or when the tile is not in the library.
     */
    public Boolean getCellTileHideable(String AtlasName, int col, int row)
    {
        Boolean return_val = false;

        if (col < 0 || col > layerWidth-1 || row < 0 || row > layerHeight-1)
            return return_val;

        int tileId = getCellTileId(AtlasName, col, row);

        if (tileId == 0)
            return return_val;

        mt = library.getMapTileFromLibrary(tileId);
        if (mt != null) {
            return_val = mt.hideable;
        }
        return return_val;
    }

    /**
     * There is no bounds check here, so col and row must lie inside the layer or the array access
     * throws.
     */
    public int groundCellTileId(int col, int row) {
        return groundIdGrid[col][row];
    }

    public Boolean groundCell(int col,int row)
    {
        cell = myGroundMapLayer.getCell(col,row);
        if (cell != null)
            return true;
        else
            return false;
    }

    /**
     * A cell with no object or an unknown tile returns "000000". Otherwise the blocker string
     * depends on whether the cell is flipped horizontally.
     */
    public String checkObjectGrid(int col, int row)
    {
        cell = myObjectMapLayer.getCell(col, row);
        if (cell != null) {
            mt = library.getMapTileFromLibrary(objectsIdGrid[col][row]);
            if (mt != null) {
                return mt.getBlocker(cell.getFlipHorizontally());
            }
        }
        return "000000";
    }

    public ObjectList getObjectList() {
        return objects;
    }

    public CharacterList getCharacters() {
        return characters;
    }

    public CharacterRenderer getCharacter(String targetId) {
        return characters.getCharacter(targetId);
    }

    /**
     * The surface layer wins only for blockers starting with 'C' (when a sound is set) or 'W'. Any
     * other surface tile falls through to the ground layer.
     */
    public String getGridSound(int col, int row)
    {
        // check surface 1st
        cell = mySurfaceMapLayer.getCell(col, row);
        if (cell != null) {
            mt = library.getMapTileFromLibrary(surfaceIdGrid[col][row]);
            if (mt != null) {
                if (!mt.blocker.equals("")) {
                    if (mt.blocker.substring(0, 1).equals("C")) {
                        if (!mt.soundName.equals("")) {
                            return mt.soundName;
                        }
                    } else if (mt.blocker.substring(0, 1).equals("W")) {
                        if (!mt.soundName.equals("")) {
                            return mt.soundName;
                        }
                        else {
                            // Water surfaces always produce a sound, defaulting to walking through
                            // water.
                            return "walk_water.ogg";
                        }
                    }
                }
            }
        }

        // now check ground layer
        cell = myGroundMapLayer.getCell(col,row);
        if (cell != null) {
            mt = library.getMapTileFromLibrary(groundIdGrid[col][row]);
            if (mt != null) {
                if (!mt.blocker.equals("") && mt.blocker.substring(0, 1).equals("W")) {
                    if (!mt.soundName.equals("")) {
                        return mt.soundName;
                    }
                    else
                    {
                        if (mt.type.equals("water_deep")) {
                            return "walk_swim.ogg";
                        }
                        else {
                            return "walk_water.ogg";
                        }
                    }
                } else {
                    // Non-water ground returns its sound as is, which may be "". Only a missing
                    // ground cell or tile reaches the "" at the end.
                    return mt.soundName;
                }
            }
        }
        return "";
    }

    public int count() {
        return (stack.size());
    }

    /**
     * Removes both the highlight and the path pieces of every selected cell before forgetting the
     * entries.
     */
    public void clear() {
        for (int idx = 0; idx < stack.size(); idx++) {
            mySelectionEntry = stack.get(idx);
            myHighlightMapLayer.setCell(mySelectionEntry.x,mySelectionEntry.y,null);
            myPathMapLayer.setCell(mySelectionEntry.x,mySelectionEntry.y,null);
        }
        stack.clear();
    }

    public void clearTargetGrid() {
        for (int idx = 0; idx < targetstack.size(); idx++) {
            mySelectionEntry = targetstack.get(idx);
            myHighlightMapLayer.setCell(mySelectionEntry.x,mySelectionEntry.y,null);
            myPathMapLayer.setCell(mySelectionEntry.x,mySelectionEntry.y,null);
        }
        targetstack.clear();
    }

    /**
     * The same entry objects are added, so an entry changed through one list also changes in the
     * other.
     */
    public void copyGridToTargetGrid() {
        targetstack.clear();
        for (int idx = 0; idx < stack.size(); idx++) {
            mySelectionEntry = stack.get(idx);
            targetstack.add(mySelectionEntry);
        }
    }

    /**
     * Draws the path returned for the target as track pieces. Example: from (2,2) with path "EEN",
     * (2,2) gets HALF_E, (3,2) gets LINE_EW, (4,2) gets BEND_NW, and the target (4,3) gets DOT_S.
     * An empty path draws nothing.
     */
    public void displayTravel(int x, int y, int target_x, int target_y) {
        String travelString = checkGridTravelPath(target_x,target_y);
        char oldTravelDir, newTravelDir;
        int oldx = x;
        int oldy = y;

        if (travelString.equals(""))
            return;

        // The start cell gets a half piece pointing out along the first step, then x/y moves one
        // cell. A one-letter path skips the loop and draws only this piece and the end dot.
        switch (travelString.charAt(0)) {
            case 'E':
                setGridTravel(oldx,oldy,travelType.HALF_E);
                oldTravelDir = 'E';
                x++;
                break;
            case 'W':
                setGridTravel(oldx,oldy,travelType.HALF_W);
                oldTravelDir = 'W';
                x--;
                break;
            case 'N':
                setGridTravel(oldx,oldy,travelType.HALF_N);
                oldTravelDir = 'N';
                y++;
                break;
            case 'S':
                setGridTravel(oldx,oldy,travelType.HALF_S);
                oldTravelDir = 'S';
                y--;
                break;
            default:
                oldTravelDir = travelString.charAt(0);
                break;
        }

        // mark the current cell with the piece matching the turn, then step on
        for (int idx = 1; idx < travelString.length(); idx++) {
            // Each cell gets the piece joining the direction it was entered by with the direction
            // it is left by, before stepping on.
            newTravelDir = travelString.charAt(idx);
            switch (oldTravelDir) {
                case 'E':
                    switch (newTravelDir) {
                        case 'E':
                            setGridTravel(x,y,travelType.LINE_EW);
                            x++;
                            break;
                        case 'N':
                            setGridTravel(x,y,travelType.BEND_NW);
                            y++;
                            break;
                        case 'S':
                            setGridTravel(x,y,travelType.BEND_SW);
                            y--;
                            break;
                    }
                    break;
                case 'W':
                    switch (newTravelDir) {
                        case 'W':
                            setGridTravel(x,y,travelType.LINE_EW);
                            x--;
                            break;
                        case 'S':
                            setGridTravel(x,y,travelType.BEND_SE);
                            y--;
                            break;
                        case 'N':
                            setGridTravel(x,y,travelType.BEND_NE);
                            y++;
                            break;
                    }
                    break;
                case 'N':
                    switch (newTravelDir) {
                        case 'N':
                            setGridTravel(x,y,travelType.LINE_NS);
                            y++;
                            break;
                        case 'E':
                            setGridTravel(x,y,travelType.BEND_SE);
                            x++;
                            break;
                        case 'W':
                            setGridTravel(x,y,travelType.BEND_SW);
                            x--;
                            break;
                    }
                    break;
                case 'S':
                    switch (newTravelDir) {
                        case 'S':
                            setGridTravel(x,y,travelType.LINE_NS);
                            y--;
                            break;
                        case 'W':
                            setGridTravel(x,y,travelType.BEND_NW);
                            x--;
                            break;
                        case 'E':
                            setGridTravel(x,y,travelType.BEND_NE);
                            x++;
                            break;
                    }
                    break;
            }
            oldTravelDir = newTravelDir;
        }

        // last item (target grid)
        switch (travelString.charAt(travelString.length()-1)) {
            // The end dot faces back toward the direction of arrival and is drawn at
            // target_x/target_y, not at the walked x/y.
            case 'E':
                setGridTravel(target_x,target_y,travelType.DOT_W);
                break;
            case 'W':
                setGridTravel(target_x,target_y,travelType.DOT_E);
                break;
            case 'N':
                setGridTravel(target_x,target_y,travelType.DOT_S);
                break;
            case 'S':
                setGridTravel(target_x,target_y,travelType.DOT_N);
                break;
        }
    }

    /**
     * Runs one shortest-path search per fogged-in cell in a square around the origin, with the
     * radius capped at 5.
     */
    public void displayMovementRange_old(CharacterRenderer renderFigure, int cur_x, int cur_y, int movePoints, int braceLimit, int staminaPool, Boolean avoidTraps, Boolean seekTreasure, Boolean breakDoor, String disarmTrapByIndexOffset) {

        Boolean debugThis = false;
        selectionType selectionFlag;
        int totalMovePoints = movePoints + staminaPool;
        int loopCap = totalMovePoints;
        // cap the search radius
        if (loopCap > 5)
            loopCap = 5;
        stack.clear();
        if (debugThis) {
            Log.i("GridSelectionStack","DisplayMovementRange(): origin:" + cur_x + "," + cur_y + "   movePts:" + movePoints);
        }
        if (cur_x < 0 || cur_x >= layerWidth || cur_y < 0 || cur_y >= layerHeight)
            return;

        int grid_ctr_y = cur_y;
        int target_y = grid_ctr_y - loopCap;
        int loop_fromY = (grid_ctr_y - loopCap < 0) ? 0 : (target_y);
        // The square is clipped to the map edges. Example: origin y=2 with cap 5 scans rows 0..7.
        int loop_toY = (grid_ctr_y + loopCap > layerHeight-1) ? layerHeight-1 : grid_ctr_y + loopCap;

        int grid_ctr_x = cur_x;
        int target_x = grid_ctr_x - loopCap;
        int loop_fromX = (grid_ctr_x - loopCap < 0) ? 0 : (target_x);
        int loop_toX = (grid_ctr_x + loopCap > layerWidth-1) ? layerWidth-1 : grid_ctr_x + loopCap;

        for (int py = loop_fromY; py <= loop_toY; py++) {
            for (int px = loop_fromX; px <= loop_toX; px++) {
                // fogMap is indexed [y][x], unlike the [x][y] tile grids. Only cells with value 1
                // are considered.
                if (fogMap[py][px] != 1)
                    continue;
                String destnPath = getShortestPath(renderFigure,loopCap,cur_x,cur_y,px,py,null,seekTreasure,avoidTraps,debugThis,0,breakDoor,disarmTrapByIndexOffset,true);
                // if intended distance is too far (per stamina pool) dont show it
                int pathLength = destnPath.length();
                // The path length counts steps. Zero means no path (or the origin), and paths
                // beyond move plus stamina are not shown.
                if (pathLength > totalMovePoints || pathLength <= 0)
                    continue;
                // select it
                // determine which color we use (green=bracing range, yellow=normal range, red=sprint range)
                if (pathLength <= braceLimit) {
                    selectionFlag = selectionType.GREEN;
                } else if (pathLength <= movePoints) {
                    selectionFlag = selectionType.YELLOW;
                } else {
                    selectionFlag = selectionType.RED;
                }
                this.selectGrid(px,py,selectionFlag,travelType.NOTHING,destnPath,debugThis);
            }
        }
        Log.i("GridSelectionStack", "movePts=" + movePoints + ", braceLimit=" + braceLimit + ", staminaLimit=" + staminaPool);
    }

    /**
     * Breadth-first search over the four neighbours with the step cost capped at 6, then colours
     * every reached cell by its cost.
     */
    public void displayMovementRange(CharacterRenderer renderFigure, int cur_x, int cur_y, int movePoints, int braceLimit, int staminaPool, Boolean avoidTraps, Boolean seekTreasure, Boolean breakDoor, String disarmTrapByIndexOffset) {
        Boolean debugThis = false;

        int totalMovePoints = movePoints + staminaPool;
        // The cap bounds how far nodes are expanded, not how far cells are shown. Example: move 3
        // + stamina 5 = 8 gives a cap of 6.
        int loopCap = (totalMovePoints > 6) ? 6 : totalMovePoints;
        stack.clear();

        if (debugThis) Log.i("GridSelectionStack", "DisplayMovementRange(): origin:" + cur_x + "," + cur_y + "   movePts:" + movePoints);
        if (cur_x < 0 || cur_x >= layerWidth || cur_y < 0 || cur_y >= layerHeight) return;

// BFS/Dijkstra-like search with path tracking
        visited.clear();
        qNodes.clear();
        // The origin is seeded into visited with dist 0, so moving back onto it never counts as a
        // new cell.
        visited.add(new Node(cur_x, cur_y, 0, ""));
        qNodes.add(new Node(cur_x, cur_y, 0, ""));

        Boolean useDijkstra = false;
        if (breakDoor || !disarmTrapByIndexOffset.equals("")) {
            useDijkstra = true;
        }
        // Dequeues from the front, so nodes are expanded in the order they were found.
        while (qNodes.size > 0) {
            node = qNodes.get(0);
            qNodes.removeIndex(0); // Dequeue

            int nx = node.x;
            int ny = node.y;
            int dist = node.dist;
            // This cost is for leaving the current cell, not for entering the neighbour. Stepping
            // out of water costs 2, so stepping into a water cell still costs 1 and only the step
            // after it costs 2.
            int weight = 1;

            // water costs double unless the figure can handle it
            if ((isCellDeepWater(nx, ny) || isCellMediumWater(nx, ny)) && !renderFigure.stats.canAttackDeepWater && !renderFigure.wingedFlying && !renderFigure.stats.isWaterWalking()) {
                weight = 2;
            }

            for (int k = 0; k < 4; k++) {
                int NodeX = nx + col[k];
                int NodeY = ny + row[k];

                Boolean canGo = canMoveToCell(renderFigure, NodeX, NodeY, nx, ny, avoidTraps, seekTreasure, true);

                if (!canGo) {
                    // A blocked neighbour is recorded with dist 0 and path "X". canMoveToCell is
                    // given the cell it is moving from, so a cell blocked from one side can still
                    // be reached from another. The same cell may therefore collect several "X"
                    // entries as well as one real entry.
                    visited.add(new Node(nx + col[k], ny + row[k], 0, "X")); // X == blocked
                    continue;
                }

                // See if visited before, and if dist < old dist (less path distance) and update it
                Boolean alreadyVisited = false;
                int newDist = 0;
                // Scans every entry with these coordinates. "X" entries are skipped, so at most
                // one real entry per cell is ever added. A cheaper route overwrites that entry's
                // dist and path in place, but the entry is not queued again.
                for (int outerIdx = 0; outerIdx < visited.size; outerIdx++) {
                    if ((visited.get(outerIdx).x == nx + col[k]) && (visited.get(outerIdx).y == ny + row[k])) {
                        if (visited.get(outerIdx).travelPath.equals("X")) continue; // if visited before but "X" then can't go which rules it out
                        alreadyVisited = true;
                        newDist = dist + weight;
                        if ((newDist) < visited.get(outerIdx).dist) {
                            visited.get(outerIdx).dist = newDist;
                            visited.get(outerIdx).travelPath = node.travelPath + dir[k];
                        }
                    }
                }

                if (alreadyVisited) continue;

                newDist = dist + weight;
                if (newDist <= loopCap) {
                    qNodes.add(new Node(nx + col[k], ny + row[k], newDist, node.travelPath + dir[k]));
                }
                // The neighbour is recorded even when its cost exceeds loopCap; it is just not
                // expanded. Example: move 4 + stamina 3 = 7 and cap 6. A cell at cost 7 (6 + 1) is
                // still recorded and shows red, because 7 <= totalMovePoints.
                visited.add(new Node(nx + col[k], ny + row[k], newDist, node.travelPath + dir[k]));
            }
        }

        // Highlight reachable cells
        selectionType selectionFlag;

        for (int outerIdx = 0; outerIdx < visited.size; outerIdx++) {
            node = visited.get(outerIdx);

            // Filters out cells beyond the full budget. It also drops the origin and "X" entries,
            // which both have dist 0.
            if (node.dist > totalMovePoints) continue;
            if (node.dist <= 0) continue;
            if (node.travelPath.equals("X")) continue;

            // Example: braceLimit 2, movePoints 4, stamina 3 gives costs 1-2 GREEN, 3-4 YELLOW,
            // 5-7 RED. Later bands win over earlier ones, so braceLimit above movePoints makes
            // YELLOW unreachable.
            if (node.dist <= braceLimit) {
                selectionFlag = selectionType.GREEN;
            } else if (node.dist <= movePoints) {
                selectionFlag = selectionType.YELLOW;
            } else {
                selectionFlag = selectionType.RED;
            }
            selectGrid(node.x, node.y, selectionFlag, travelType.NOTHING, node.travelPath, debugThis);

        }

        // clear visited cells array;
        visited.clear();
        qNodes.clear();

        Log.i("GridSelectionStack", "movePts=" + movePoints + ", braceLimit=" + braceLimit + ", staminaLimit=" + staminaPool);
    }

    /**
     * Camp squares form a small box around the origin rather than a true range. Rows run from
     * fromY-1 to fromY+1, or to fromY only when range < 3. Columns run from fromX-1 to fromX+1, or
     * to fromX when range is 1, or to fromX+2 when range > 4. For example, range 5 at (10,10)
     * covers x 9..12 and y 9..11, 12 squares. Range 1 covers x 9..10 and y 9..10, 4 squares.
     */
    public void displayCampRange(CharacterRenderer me, int fromX, int fromY, int range) {
        Boolean selectGood = false;
        if (fromX < 0 || fromX >= layerWidth || fromY < 0 || fromY >= layerHeight)
            return;
        // The parameter me here hides the field me. Unlike displayTargetRange, this method leaves
        // targetstack untouched.
        stack.clear();

        int miny = fromY - 1;
        int maxy = fromY + 1;
        if (range < 3)
            maxy = fromY;
        if (miny < 0) miny = 0;
        if (maxy > layerHeight - 1) maxy = layerHeight - 1;
        if (miny < 0) miny = 0;
        if (maxy > layerHeight - 1) maxy = layerHeight - 1;

        System.out.println(fromX + "," + fromY);
        // Rows are scanned from the top down, so squares are pushed onto the stack in that order.
        for (int y = maxy; y >= miny; y--) {
            int minx = fromX - 1;
            if (minx < 0) minx = 0;
            int maxx = fromX + 1;
            if (range == 1)
                maxx = fromX;
            if (range > 4)
                maxx++;
            if (maxx > layerWidth - 1) maxx = layerWidth - 1;
            for (int x = minx; x <= maxx; x++) {


                // selectGood is never changed, so each square starts unblocked and every flag
                // passed as selectGood is false.
                Boolean blocksTarget = selectGood;
                //fog blocks a square if no explored flag
                if (fogMap[y][x] == 0)
                    blocksTarget = true;

                //can't put camp in swamp
                if (isCellSwamp(x, y))
                    blocksTarget = true;

                //can't put camp in shallow water
                if (isCellWater(x, y))
                    blocksTarget = true;

                //can't put camp on the beach
                if (isCellBeach(x, y))
                    blocksTarget = true;

                //another castor could have cast a static barrier fx, if so show color as bad
                myAbilityCaster = activeEffects.checkGridForEffect(x, y);
                // Any static, non-moving effect blocks a camp, including an invisible one.
                if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.staticInPlace && !myAbilityCaster.ability.moves)
                    blocksTarget = true;

                if (blocksTarget)
                    selectGrid(x, y, badColor, travelType.NOTHING, "", selectGood);
                else
                if (!squareBlocked(fromX, fromY, x, y, selectGood, selectGood, selectGood, true, null, selectGood, true, true))
                    //check if enemy in square
                    if (checkSquareForEnemy(me, x, y))
                        selectGrid(x, y, badColor, travelType.NOTHING, "", selectGood);
                    else if (isCellWater(x, y))
                        selectGrid(x, y, badColor, travelType.NOTHING, "", selectGood);
                    else
                        selectGrid(x, y, okColor, travelType.NOTHING, "", selectGood);
                else
                    selectGrid(x, y, badColor, travelType.NOTHING, "", selectGood);
            }
        }
    }

    /**
     * Every Boolean parameter except allowDeepWater is auto-unboxed, so passing null throws
     * NullPointerException. fromUUID, targetName and groundType must also be non-null. An empty
     * targetName or groundType turns that filter off. When blockMySelection is true, the stacks
     * are kept and this call's squares are added on top of the earlier selection.
     */
    public void displayTargetRange(Ability ability, int fromX, int fromY, UUID fromUUID, int range, Boolean useLos, Boolean overObjects, Boolean targetEnemies, Boolean cardinalOnly, Boolean diagonalOnly, int xDirection, int yDirection, Boolean canTargetSelf, Boolean targetAll, String targetName, Boolean checkStatic, selectionType goodColor, Boolean onlyEmpty, Boolean flatRange, String groundType, Boolean keepPrior, Boolean allowDeepWater, Boolean strictLos, Boolean blockMySelection, Boolean blockAllTargets) {
        Boolean blocksTarget, debug;

        if (!blockMySelection) {
            stack.clear();
            targetstack.clear();
        }

        debug = library.DRAW_DEBUG;

        // A non-null goodColor replaces both colours, so every painted square then looks the same
        // whichever branch paints it.
        myGoodColor = selectionType.GREEN;
        myBadColor = selectionType.RED;
        if (goodColor != null) {
            myGoodColor = goodColor;
            myBadColor = goodColor;
        }

        // This check runs after the stacks are cleared. An origin off the map therefore leaves an
        // empty selection and never reaches copyGridToTargetGrid.
        if (fromX < 0 || fromX >= layerWidth || fromY < 0 || fromY >= layerHeight)
            return;
        int miny = fromY - range;
        int maxy = fromY + range;
        if (miny < 0) miny = 0;
        if (maxy > layerHeight - 1) maxy = layerHeight - 1;

        // This overwrites the field me, which the square checks below read.
        me = getCharacter(fromUUID.toString());

        if (debug) {
            Log.i("GridSelectionStack", "displayTargetRange() from " + fromX + ", " + fromY + " (overObjects=" + overObjects + ")");
        }

        // Rows are scanned top-down, and x is clamped to the layer on every row.
        for (int y = maxy; y >= miny; y--) {
            //get max xrange from x for this y
            int xrange = 0;
            if (flatRange) {
                xrange = range;
            } else {
                // The row half-width shrinks with distance from the origin row, which gives a
                // diamond. For example, range 3 gives widths 3, 2, 1, 0 on rows 0 to 3 away, i.e.
                // 7, 5, 3 and 1 squares. flatRange keeps the full width on every row, which gives
                // a square.
                xrange = range - Math.abs(fromY - y);
            }
            //if diagonal only check then widen the x range
            if (diagonalOnly && (y != fromY)) xrange += range / 2;

            int minx = fromX - xrange;
            if (minx < 0) minx = 0;
            int maxx = fromX + xrange;
            if (maxx > layerWidth - 1) maxx = layerWidth - 1;

            for (int x = minx; x <= maxx; x++) {

                blocksTarget = false;


                if (debug) {
                    Log.i("GridSelectionStack", "checking "+x+","+y);
                }

                //fog blocks a square if no explored flag
                if (fogMap[y][x] == 0) {
                    // Fog is checked first. Later checks mostly run only while the square is still
                    // unblocked.
                    blocksTarget = true;
                    if (debug) {
                        Log.i("GridSelectionStack", "   fog");
                    }
                }

                //can't target ourselves if tested
                if (!blocksTarget && !canTargetSelf)
                    if ((x == fromX) && (y == fromY)) {
                        blocksTarget = true;
                        if (debug) {
                            Log.i("GridSelectionStack", "   can't target self");
                        }
                    }

                //can't target deep water if automatically set
                if (!blocksTarget && (allowDeepWater != null) && (!allowDeepWater))
                    if (isCellDeepWater(x, y)) {
                        blocksTarget = true;
                        if (debug) {
                            Log.i("GridSelectionStack", "   can't target deep water");
                        }
                    }

                if (!blocksTarget)
                    //cardinal points only
                    if (cardinalOnly && diagonalOnly) {
                        // Keeps squares on the origin's row, its column or a 45-degree diagonal.
                        // Each such square is tested against its neighbour one step back toward
                        // the origin, (x - dirX, y - dirY). The origin itself is never tested.
                        if ((x == fromX) || (y == fromY) || (Math.abs(fromX -x) == Math.abs(fromY - y))) {
                            //update directional values
                            int dirX=(int) Math.signum(x-fromX);
                            int dirY=(int) Math.signum(y-fromY);
                            if ((x != fromX) || (y != fromY)) {
                                //passes dupe check, but check for prior square blocks also
                                if (squareBlocked((float) x, (float) y, x - dirX, y - dirY, overObjects, keepPrior, keepPrior, true, null, keepPrior, false, true)) {
                                    if (debug) {
                                        Log.i("GridSelectionStack", "   access blocked by object or prior square (card/diag)");
                                    }
                                    blocksTarget = true;
                                }
                            }
                        } else {
                            blocksTarget = true;
                            if (debug) {
                                Log.i("GridSelectionStack", "   not card or diag");
                            }
                        }
                    } else if (cardinalOnly) {
                        if ((x == fromX) || (y == fromY)) {
                            //update directional values
                            int dirX=(int) Math.signum(x-fromX);
                            int dirY=(int) Math.signum(y-fromY);
                            if ((x != fromX) || (y != fromY)) {
                                //passes dupe check, but check for prior square blocks also
                                if (squareBlocked((float) x, (float) y, x - dirX, y - dirY, overObjects, keepPrior, keepPrior, true, null, keepPrior, false, true)) {
                                    if (debug) {
                                        Log.i("GridSelectionStack", "   access blocked by object or prior square (cardinal)");
                                    }
                                    blocksTarget = true;
                                }
                            }
                        } else {
                            blocksTarget = true;
                            if (debug) {
                                Log.i("GridSelectionStack", "   not card");
                            }
                        }
                    } else if (diagonalOnly) {
                        if ((Math.abs(fromX - x) == Math.abs(fromY - y))) {
                            //update directional values
                            int dirX=(int) Math.signum(x-fromX);
                            int dirY=(int) Math.signum(y-fromY);
                            if ((x != fromX) || (y != fromY)) {
                                //passes dupe check, but check for prior square blocks also
                                if (squareBlocked((float) x, (float) y, x - dirX, y - dirY, overObjects, keepPrior, keepPrior, true, null, keepPrior, false, true)) {
                                    if (debug) {
                                        Log.i("GridSelectionStack", "   access blocked by object or prior square (diagonal)");
                                    }
                                    blocksTarget = true;
                                }
                            }
                        } else {
                            blocksTarget = true;
                            if (debug) {
                                Log.i("GridSelectionStack", "   not diag");
                            }
                        }
                    }

                //TODO: do we need to check this each time?
                if (!blocksTarget) {
                    //left/right of target restricted
                    if (Math.abs(xDirection) != 0) {
                        // Only 1 and -1 restrict the square. Any other non-zero value passes every
                        // square, though the debug line is still logged.
                        if ((xDirection == 1) && (x < fromX)) {
                            blocksTarget = true;
                        }
                        if ((xDirection == -1) && (x > fromX)) {
                            blocksTarget = true;
                        }
                        if (debug) {
                            Log.i("GridSelectionStack", "   not in x dir");
                        }
                    }
                    //above/below of target restricted
                    if (Math.abs(yDirection) != 0) {
                        if ((yDirection == 1) && (y < fromY)) {
                            blocksTarget = true;
                        }
                        if ((yDirection == -1) && (y > fromY)) {
                            blocksTarget = true;
                        }
                        if (debug) {
                            Log.i("GridSelectionStack", "   not in y dir");
                        }
                    }
                }

                //must be empty square
                if (onlyEmpty && !blocksTarget) {
                    // Even an "empty" square must hold no enemy, no friend and no object reachable
                    // from the origin.
                    if (checkSquareForEnemy(me, x, y)) {
                        blocksTarget = true;
                        if (debug) {
                            Log.i("GridSelectionStack", "   not empty - enemy");
                        }
                    }
                    if (checkSquareForFriend(me, x, y)) {
                        blocksTarget = true;
                        if (debug) {
                            Log.i("GridSelectionStack", "   not empty - friend");
                        }
                    }
                    //target can't have any objects
                    if (squareBlocked((float) x, (float) y, fromX, fromY, false, true, true, true, null, true, false, true)) {
                        blocksTarget = true;
                        if (debug) {
                            Log.i("GridSelectionStack", "   not empty - blocked");
                        }
                    }
                }

                //blank space always blocks
                if ((!blocksTarget) && (isCellBlank(x, y))) {
                    blocksTarget = true;
                }

                if (!blocksTarget)
                    if (!targetName.equals("")) {
                        // The lookup repeats for every square. Only the square the named character
                        // stands on survives. If the name is not found, every square is blocked.
                        myTarget = characters.getCharacter(targetName);
                        if (myTarget != null) {
                            if (((int) myTarget.getGridX() != x) || ((int) myTarget.getGridY() != y)) {
                                blocksTarget = true;
                                if (debug) {
                                    Log.i("GridSelectionStack", "   not designated target");
                                }
                            }
                        } else {
                            blocksTarget = true;
                            if (debug) {
                                Log.i("GridSelectionStack", "   target not found");
                            }
                        }
                    }

                if (!blocksTarget)
                    //another castor could have cast a static barrier fx, if so show color as bad
                    if (checkStatic) {
                        myAbilityCaster = activeEffects.checkGridForEffect(x, y);
                        // Unlike the camp check, invisible static effects are ignored here.
                        if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.staticInPlace && !myAbilityCaster.ability.moves && !myAbilityCaster.ability.staticInvisible) {
                            blocksTarget = true;
                            if (debug) {
                                Log.i("GridSelectionStack", "   static - static fx already in place");
                            }
                        }

                        //unless over objects, squares with objects are blocked
                        if (!overObjects)
                            if (squareBlocked((float) x, (float) y, fromX, fromY, true, true, true, true, null, keepPrior, false, false)) {
                                blocksTarget = true;
                                if (debug) {
                                    Log.i("GridSelectionStack", "   static - over an object blocked");
                                }
                            }
                    }

                if (!blocksTarget)
                    //check for full object in square, unless over objects (if over objects no need to check)
                    if (!overObjects) {
                        // gridBlockFull is indexed [x][y], unlike fogMap's [y][x]. A square counts
                        // as fully blocked only when both character 0 and character 5 are "X".
                        // Every entry must be at least six characters long, or substring throws
                        // StringIndexOutOfBoundsException.
                        if (gridBlockFull[x][y].substring(0, 1).equals("X"))
                            if (gridBlockFull[x][y].substring(5, 6).equals("X")) {
                                blocksTarget = true;
                                if (debug) {
                                    Log.i("GridSelectionStack", "   full object - blocked");
                                }
                            }
                    }

                // This runs even if the square is already blocked; it can only add a block. Any
                // character in the square of a non-offensive ability must meet that ability's
                // requirements.
                if (ability!=null)
                    if (!ability.offense)
                        if ((checkSquareForCharacter(x, y) != null) && (!checkSquareForCharacter(x, y).meetsAbilityRequirement(ability, true))) {
                            blocksTarget = true;
                            if (debug) {
                                Log.i("GridSelectionStack", "   target doesn't meet ability requirements");
                            }
                        }


                //now we check for ground type if only certain types are allowed
                Boolean groundOK = false;
                Boolean checkObject = false;
                Boolean objectFound = false;
                // groundType is a semicolon-separated list, and any "[S]" marker is stripped from
                // each entry. groundOK carries over from one entry to the next, so order matters:
                // a "container" or "trap" entry resets it to false when it misses. For example,
                // "beach;container" on a beach square with no container ends up false. An empty
                // string skips the whole check, but null throws.
                if (!groundType.equals("")) {
                    groundOK = false;
                    stringArray = groundType.split(";");

                    for (int i = 0; i < stringArray.length; i++) {
                        String requiredType = stringArray[i];
                        requiredType = requiredType.replace("[S]", "");

                        if (debug) {
                            Log.i("GridSelectionStack", "required groundType="+requiredType);
                        }

                        //check if a square contains a moveable object such as a boulder, create, container, etc
                        if (requiredType.equals("moveable_object")) {

                            // This entry always passes, because groundOK is set before anything is
                            // looked at. objectFound is set only by a moveable surface tile or a
                            // moveable container tile. A container with a non-moveable tile resets
                            // groundOK to false, but a visible character in the square sets it
                            // back to true.
                            groundOK = true;
                            checkObject = true;

                            if (debug) {
                                Log.i("GridSelectionStack", "surface => "+surfaceIdGrid[x][y]);
                            }
                            // surfaceIdGrid is indexed [x][y], and 0 means there is no surface
                            // tile.
                            if (surfaceIdGrid[x][y] != 0) {
                                mt = library.getMapTileFromLibrary(surfaceIdGrid[x][y]);

                                if (mt != null) {
                                    if (debug) {
                                        Log.i("GridSelectionStack", "mtId="+mt.id);
                                    }

                                    if (mt.moveable) {
                                        objectFound = true;
                                        groundOK = true;
                                    }


                                } else {
                                    if (debug) {
                                        Log.i("GridSelectionStack", "mt is null");
                                    }
                                }

                            }
                            if (debug) {
                                Log.i("GridSelectionStack", "object => "+(objects.getContainer(x, y) != null));

                                for (int j = 0; j < objects.getObjectItems(x, y).size(); j++) {
                                    ObjectItem obj = objects.getObjectItems(x, y).get(j);
                                    String mapTileId = obj.mapTileId;
                                    Log.i("GridSelectionStack", "  object "+obj.id+" mt="+mapTileId);
                                }
                            }

                            //this could be a container
                            if (objects.getContainer(x, y) != null) {
                                String mapTileID = objects.getContainer(x, y).getCurrentMapTileID();
                                if (mapTileID != null) {
                                    mt = library.getMapTileFromLibrary(mapTileID);
                                    if (mt != null) {
                                        if (mt.moveable) {
                                            objectFound = true;
                                            groundOK = true;
                                        } else
                                            groundOK = false;
                                    }
                                }
                            }

                            //a visible character in the square also counts
                            if (checkSquareForVisibleCharacter(me, x, y) != null)
                                groundOK = true;

                        } else if (requiredType.equals("locked_object")) {
                            // This matches if the square, the one above it (y - 1) or the one to
                            // its right (x + 1) reports a non-empty locked or stuck difficulty. A
                            // miss blocks the square even if a later entry in the list matches.
                            groundOK = true;
                            checkObject = true;
                            if (debug) {
                                Log.i("GridSelectionStack", "surface => "+surfaceIdGrid[x][y]);
                            }

                            String lockedStuck1 = getLockedObjectDifficulty(x, y);
                            String lockedStuck2 = getStuckObjectDifficulty(x, y);
                            String lockedStuck3 = getLockedObjectDifficulty(x, y - 1);
                            String lockedStuck4 = getStuckObjectDifficulty(x, y - 1);
                            String lockedStuck5 = getLockedObjectDifficulty(x + 1, y);
                            String lockedStuck6 = getStuckObjectDifficulty(x + 1, y);

                            String st = lockedStuck1 + lockedStuck2 + lockedStuck3 + lockedStuck4 + lockedStuck5 + lockedStuck6;
                            if (!st.equals("")) {
                                objectFound = true;
                                groundOK = true;
                                blocksTarget = false;
                            } else {
                                blocksTarget = true;
                            }
                        } else if (requiredType.equals("container")) {
                            checkObject = true;
                            if (objects.getContainer(x, y) != null) {
                                objectFound = true;
                                groundOK = true;
                            } else {
                                objectFound = false;
                                groundOK = false;
                            }
                        } else if (requiredType.equals("trap")) {
                            checkObject = true;
                            String trapType = getTrapType(x, y);
                            if (!trapType.equals("")) {
                                objectFound = true;
                                groundOK = true;
                            } else {
                                objectFound = false;
                                groundOK = false;
                            }
                        } else if (requiredType.equals("beach")) {
                            if (isCellBeach(x, y))
                                groundOK = true;

                        } else if (requiredType.equals("shallowwater")) {
                            if (isCellWater(x, y) && (!isCellDeepWater(x, y)))
                                groundOK = true;

                        } else if (requiredType.equals("rock")) {
                            //has to be a rock, medium rock, or small rock
                            if (getCellTileType(mySurfaceMapLayer, x, y).equals("rock"))
                                groundOK = true;
                            if (getCellTileType(mySurfaceMapLayer, x, y).equals("medium rock"))
                                groundOK = true;
                            if (getCellTileType(mySurfaceMapLayer, x, y).equals("small rock"))
                                groundOK = true;

                        } else {

                            String tt = getCellTileType(myGroundMapLayer, x, y);
                            // replace works on substrings, so any "ground_gel" inside the tile
                            // type is compared as "ground".
                            tt = tt.replace("ground_gel", "ground");
                            if (tt.equals(requiredType)) {
                                groundOK = true;
                            }

                            // A path may sit under an object, so a blocker string starting with
                            // "C" on either layer also counts as path.
                            if (requiredType.equals("path")) {
                                //a path could be under a object so need to check both layers
                                tt = getCellTileBlocker(mySurfaceMapLayer, x, y);
                                if (tt.startsWith("C")) {
                                    groundOK = true;
                                }


                                tt = getCellTileBlocker(myGroundMapLayer, x, y);
                                if (tt.startsWith("C")) {
                                    groundOK = true;
                                }
                            }
                        }
                    }

                    // groundOK is read only when groundType is non-empty, since it starts false.
                    if (groundOK == false) {
                        blocksTarget = true;
                        if (debug) {
                            Log.i("GridSelectionStack", "   ground tile type is not "+groundType);
                        }
                    }
                }

                // Painting rules. onlyEmpty paints only squares with no visible character, in the
                // bad colour. Squares where an object was found are painted bad. targetAll paints
                // everything bad when blockAllTargets is set. targetEnemies paints enemy and empty
                // squares bad and leaves friend or object squares unpainted. Otherwise only friend
                // squares are painted, in the good colour.
                if (!blocksTarget) {
                    if (useLos) {
                        //check line of sight
                        if (!blockedLOS(fromX, fromY, x, y, fromUUID, overObjects, strictLos)) {
                            if (debug) {
                                Log.i("GridSelectionStack", "   painting useLOS square, onlyEmpty="+onlyEmpty+" targetAll="+targetAll+" targetEnemies="+targetEnemies);
                            }
                            if (onlyEmpty) {
                                if (checkSquareForVisibleCharacter(me, x, y) == null)
                                    selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                            } else if (objectFound) {
                                selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                            } else if (targetAll) {
                                // With line of sight, targetAll paints a square good only if no
                                // enemy is in it. The non-LOS branch below paints it good either
                                // way.
                                if (blockAllTargets)
                                    selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                                else if (getEnemyinSquare(me, x, y) == null)
                                    selectGrid(x, y, myGoodColor, travelType.NOTHING, "", debug);
                            } else if (targetEnemies) {
                                if (getEnemyinSquare(me, x, y) != null) {
                                    selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                                } else if ((getFriendinSquare(me, x, y) != null) || (checkObject)) {
                                    //this is to allow space to be selects
                                } else {
                                    selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                                }
                            } else if (getFriendinSquare(me, x, y) != null) {
                                selectGrid(x, y, myGoodColor, travelType.NOTHING, "", debug);
                            }
                        } else {
                            if (debug) {
                                Log.i("GridSelectionStack", "   LOS blocked");
                            }
                        }
                    } else if (onlyEmpty) {
                        // Without line of sight, onlyEmpty still needs no visible character in the
                        // square.
                        if (checkSquareForVisibleCharacter(me, x, y) == null) {
                            if (debug) {
                                Log.i("GridSelectionStack", "   painting non-LOS square");
                            }
                            selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                        } else {
                            if (debug) {
                                Log.i("GridSelectionStack", "   isn't empty - blocked");
                            }
                        }
                    } else {
                        if (debug) {
                            Log.i("GridSelectionStack", "   painting not onlyempty square");
                        }
                        if (objectFound) {
                            selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                        } else if (targetAll)
                            if (blockAllTargets)
                                selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                            else
                                selectGrid(x, y, myGoodColor, travelType.NOTHING, "", debug);
                        else if (targetEnemies) {
                            if (getEnemyinSquare(me, x, y) != null) {
                                selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                            } else if ((getFriendinSquare(me, x, y) != null) || (checkObject)) {
                                //this is to allow space to be selects
                            } else {
                                selectGrid(x, y, myBadColor, travelType.NOTHING, "", debug);
                            }
                        } else if (getFriendinSquare(me, x, y) != null) {
                            selectGrid(x, y, myGoodColor, travelType.NOTHING, "", debug);
                        }

                    }
                }
            }
        }

        // Runs only after a full scan, so targetstack mirrors the painted squares.
        copyGridToTargetGrid();
    }

    /**
     * Marks a cone of squares from sx,sy widening toward tx,ty. Squares go through
     * highlightSquare, which filters them and picks the color. Previous selections are cleared
     * unless keepPreviousSelections is true.
     */
    public void displayTargetRangeCone(int sx, int sy, int tx, int ty, UUID id, int range, Boolean myLOS, Boolean usePath, Boolean enemiesOnly, float multiline, Boolean reachSquaresOnly, Boolean allDirections, int myDX, int myDY, Boolean skipMySquare, Boolean overrideOccupiedCheck, Boolean allowStaticEffectsInPlace, selectionType aMyGoodColor, selectionType aMyBadColor, Boolean aSkipOccupied, Boolean aAllowDeepWater, String allowedGroundTileTypes, Boolean keepPreviousSelections) {
        if (!keepPreviousSelections) {
            stack.clear();
            targetstack.clear();
        }

        me = getCharacter(id.toString());

        Boolean keepstacks = false;
        Boolean filled = false;
        // A negative multiline means only the far end of the cone is drawn. Its truncated
        // magnitude is how many steps it takes to widen the cone by one square each side.
        Boolean largeOnEdgeOnly = multiline < 0;
        int portionmultiline = (int) Math.abs(multiline);

        // When aMyGoodColor is given, good and bad both become it, so all marks share one color.
        myGoodColor = selectionType.GREEN;
        myBadColor = selectionType.RED;
        if (aMyGoodColor != null) {
            myGoodColor = aMyGoodColor;
            myBadColor = aMyGoodColor;
        }
        // These bounds checks run after the clear. An off-map source or target still drops earlier
        // selections and returns before copyGridToTargetGrid.
        if (sx < 0) return;
        if (sx >= layerWidth) return;
        if (sy < 0) return;
        if (sy >= layerHeight) return;

        if (tx < 0) return;
        if (tx >= layerWidth) return;
        if (ty < 0) return;
        if (ty >= layerHeight) return;

        Boolean rowdiff = false;
        Boolean coldiff = false;
        int mx = 0;
        int my = 0;
        int px = 0;
        int py = 0;
        // Ties go to the diagonal branch, including source equal to target. There mx and my stay 0
        // and either diagonal walk ends after one pass.
        if (Math.abs(tx - sx) > Math.abs(ty - sy)) { //x major
            mx = (int) Math.signum(tx - sx);
            rowdiff = true;
            px = sx;
        } else if (Math.abs(tx - sx) < Math.abs(ty - sy)) { //y major
            my = (int) Math.signum(ty - sy);
            coldiff = true;
            py = sy;
        } else { //both the same
            mx = (int) Math.signum(tx - sx);
            my = (int) Math.signum(ty - sy);
            px = sx;
            py = sy;
        }

        // Each step moves one row toward ty. The row's half-width is the rows travelled so far
        // divided by portionmultiline. With sx=5, sy=5, ty=9 and multiline 2, rows 6, 7, 8 and 9
        // span x 5..5, 4..6, 4..6 and 3..7.
        if (coldiff) { //y major, a row of squares at each step
            py += my;
            while (!filled) {
                if (py == ty) filled = true;
                // portionmultiline must be at least 1. A multiline between -1 and 1 truncates to
                // 0, and this division then throws ArithmeticException. The same holds for the
                // other straight branch and the edge-only diagonal branch.
                int swidth = Math.abs(py - sy) / portionmultiline;
                int xypoints = swidth;
                // With a negative multiline nothing is marked before the target row. That row
                // spans portionmultiline squares each side, so multiline -2 marks sx-2..sx+2 on
                // row ty only.
                if (largeOnEdgeOnly) {
                    if (filled) xypoints = portionmultiline;
                    else xypoints = 0;
                }
                for (int x = sx - xypoints; x <= sx + xypoints; x++) {
                    // The target row uses aMyBadColor as passed for both colors. Earlier rows use
                    // the defaulted good/bad pair.
                    if (!largeOnEdgeOnly && !filled) {
                        highlightSquare(me, x, py, sx, sy, skipMySquare, myDX, myDY, aSkipOccupied, allowedGroundTileTypes, allowStaticEffectsInPlace, myLOS, id, overrideOccupiedCheck, usePath, aAllowDeepWater, enemiesOnly, myGoodColor, myBadColor, keepstacks, false);
                    } else if (filled) highlightSquare(me, x, py, sx, sy, skipMySquare, myDX, myDY, aSkipOccupied, allowedGroundTileTypes, allowStaticEffectsInPlace, myLOS, id, overrideOccupiedCheck, usePath, aAllowDeepWater, enemiesOnly, aMyBadColor, aMyBadColor, keepstacks, false);

                }
                py += my;
            }
        } else if (rowdiff) { //x major, a column of squares at each step
            px += mx;
            while (!filled) {
                if (px == tx) filled = true;
                int swidth = Math.abs(px - sx) / portionmultiline;
                int xypoints = swidth;
                if (largeOnEdgeOnly) {
                    if (filled) xypoints = portionmultiline;
                    else xypoints = 0;
                }
                for (int y = sy - xypoints; y <= sy + xypoints; y++) {
                    if (!largeOnEdgeOnly && !filled) {
                        highlightSquare(me, px, y, sx, sy, skipMySquare, myDX, myDY, aSkipOccupied, allowedGroundTileTypes, allowStaticEffectsInPlace, myLOS, id, overrideOccupiedCheck, usePath, aAllowDeepWater, enemiesOnly, myGoodColor, myBadColor, keepstacks, false);
                    } else if (filled) highlightSquare(me, px, y, sx, sy, skipMySquare, myDX, myDY, aSkipOccupied, allowedGroundTileTypes, allowStaticEffectsInPlace, myLOS, id, overrideOccupiedCheck, usePath, aAllowDeepWater, enemiesOnly, aMyBadColor, aMyBadColor, keepstacks, false);
                }
                px += mx;
            }
        } else { //diagonal, we use x and y axis together
            px += mx;
            py += my;
            // Edge-only diagonal: only the target square is drawn. It gets portionmultiline extra
            // squares each way along the crossing diagonal (+mx,-my and -mx,+my).
            if (largeOnEdgeOnly) {
                while (!filled) {
                    if (px == tx) filled = true;
                    int left = Math.abs(px - sx) / portionmultiline;
                    int v1 = 0;
                    if (filled) v1 = portionmultiline;
                    for (int f = 0; f <= v1; f++) {
                        int tx1 = px + (mx * f);
                        int ty1 = py - (my * f);
                        if (filled) highlightSquare(me, tx1, ty1, sx, sy, skipMySquare, myDX, myDY, aSkipOccupied, allowedGroundTileTypes, allowStaticEffectsInPlace, myLOS, id, overrideOccupiedCheck, usePath, aAllowDeepWater, enemiesOnly, aMyBadColor, aMyBadColor, keepstacks, false);
                        if (f != 0) {
                            tx1 = px - (mx * f);
                            ty1 = py + (my * f);
                            if (filled)
                                highlightSquare(me, tx1, ty1, sx, sy, skipMySquare, myDX, myDY, aSkipOccupied, allowedGroundTileTypes, allowStaticEffectsInPlace, myLOS, id, overrideOccupiedCheck, usePath, aAllowDeepWater, enemiesOnly, aMyBadColor, aMyBadColor, keepstacks, false);
                        }
                    }

                    px += mx;
                    py += my;
                }
            } else {
                //cursor walks along x while px/py stay at the first diagonal square
                int cursor = px;
                // Diagonal cone: left counts down portionmultiline passes, then portionmultiline+1
                // per run. Each run shortens the strip by two and moves it one step back along the
                // diagonal. With source 0,0, target 3,3 and multiline 1, only 1,1, then 2,2, then
                // 3,3 (the filled square) are marked.
                int left = portionmultiline;
                int runs = 0;
                while (!filled) {
                    // The walk ends with cursor two steps past tx. In the example above, that last
                    // pass has runs at 2 and lands on 3,3.
                    if (cursor == tx + mx + (mx)) filled = true;
                    if (left == 0) {
                        left = portionmultiline + 1;
                        runs++;
                    }
                    int xypoints = Math.abs(px - cursor);
                    for (int f = 0; f <= xypoints - (runs * 2); f++) {
                        // Each pass marks part of one anti-diagonal. With mx=my=1, tx1+ty1 always
                        // equals cursor+py.
                        int tx1 = cursor + (-mx * f) + (-mx * runs);
                        int ty1 = py + (f * my) + (runs * my);
                        if (filled)
                            highlightSquare(me, tx1, ty1, sx, sy, skipMySquare, myDX, myDY, aSkipOccupied, allowedGroundTileTypes, allowStaticEffectsInPlace, myLOS, id, overrideOccupiedCheck, usePath, aAllowDeepWater, enemiesOnly, aMyBadColor, aMyBadColor, keepstacks, false);
                        else
                            highlightSquare(me, tx1, ty1, sx, sy, skipMySquare, myDX, myDY, aSkipOccupied, allowedGroundTileTypes, allowStaticEffectsInPlace, myLOS, id, overrideOccupiedCheck, usePath, aAllowDeepWater, enemiesOnly, myGoodColor, myBadColor, keepstacks, false);
                    }
                    cursor += mx;
                    left -= 1;
                }
            }
        }
        copyGridToTargetGrid();
    }

    /**
     * Walks a straight line from the centre of sx,sy toward tx,ty, marking squares until a check
     * fails or the line leaves the map.
     */
    public void displayTargetRangePointToPoint(int sx, int sy, int tx, int ty, UUID id, int range, Boolean deadSquaresLOS, Boolean enemiesOnly, Boolean allowFriendlies, Boolean targetSelf, Boolean affectObstacles, Boolean usePath, selectionType aMyGoodColor, Boolean aReqEmpty, Boolean aAllowDeepWater, Boolean spellCheckIfImStatic, String allowedGroundTileTypes, Boolean keepPreviousSelections) {
        if (!keepPreviousSelections) {
            stack.clear();
            targetstack.clear();
        }
        Boolean dbg = false;
        myGoodColor = selectionType.GREEN;
        myBadColor = selectionType.RED;
        if (aMyGoodColor != null) {
            myGoodColor = aMyGoodColor;
            myBadColor = aMyGoodColor;
        }
        if (sx < 0) return;
        if (sx >= layerWidth) return;
        if (sy < 0) return;
        if (sy >= layerHeight) return;

        // Range is Manhattan distance. The target is never bounds-checked; the walk just stops
        // once it leaves the map.
        if (Math.abs(sx-tx) + Math.abs(sy-ty) > range) return;

        float mx;
        float my;
        float px;
        float py;
        float px1;
        float py1;

        // The line is sampled four times per square of its longer axis. From 2,3 to 6,4 that is 16
        // steps of 0.25 in x and 0.0625 in y. When source equals target the step is 0/0, i.e. NaN,
        // but the one sample taken is the source square itself.
        px = sx;
        py = sy;
        px1 = tx;
        py1 = ty;

        //get the dimensions of the line from x1,y1 to x2,y2
        int xyd = Math.abs(px - px1) > Math.abs(py - py1) ? (int) Math.abs(px - px1) : (int) Math.abs(py - py1);

        //loop for the total number of intersections from x1,y1 to x2,y2
        float xytimes = xyd * 4;

        //determine the intervals that each point moves
        mx = (-px + px1) / xytimes;
        my = (-py + py1) / xytimes;
        Log.i("GridSelectionStack","displayTargetRangePointToPoint line from "+px+","+py+" => "+px1+","+py1+" mx="+mx+" my="+my);

        //start px/py off by 0.5 so they sit in the middle of the square
        px += 0.5;
        // The half-square offset starts the samples at cell centres, so truncation gives the cell
        // and the first sample passes the 0.1..0.9 test.
        py += 0.5;

        this.me = getCharacter(id.toString());

        //used in case we do a LOS check
        UUID losid = null;
        if (targetSelf) losid = id;

        // Here observedBlock true means the line is still open. Any failed check sets it false and
        // ends the walk, so no square past that one is considered.
        Boolean observedBlock = true;
        int prevx = -1;
        int prevy = -1;
        int iterations=0;
        while (observedBlock && iterations <= xytimes) {
            Log.i("GridSelectionStack","  "+px+", "+py);
            if ((px >= 0 && px < layerWidth && py >= 0 && py < layerHeight)) {
                int locx = (int) px;
                double midx = (double) (px - locx);
                // Samples within 0.1 of a cell border are ignored, so cells the line only touches
                // near their edges are not counted.
                if (midx >= 0.1 && midx <= 0.9) {
                    int locy = (int) py;
                    double midy = (double) (py - locy);
                    if (midy >= 0.1 && midy <= 0.9) {
                        // Several samples fall in one cell, and only the first is evaluated. The
                        // move check needs a previous cell, so the first cell gets none. prev is
                        // updated even when the cell is not selected.
                        if (locx != prevx || locy != prevy) {
                            if (prevx != -1 && prevy != -1) {
                                //we have a previous square so we need to check if everything is ok moving from prev to loc
                                observedBlock = !squareBlocked(prevx, prevy, locx, locy, deadSquaresLOS, usePath, usePath, affectObstacles, losid, deadSquaresLOS, false, false);
                                if (!observedBlock) Log.i("GridSelectionStack","path is blocked moving from "+prevx+", "+prevy+" to "+locx+", "+locy);
                            }
                            if (observedBlock) {
                                // fogMap is indexed [y][x]. A 0 entry ends the walk.
                                if (fogMap[locy][locx] == 0) {
                                    if (dbg) Log.i("GridSelectionStack","   fog");
                                    observedBlock = false;
                                } else if (aAllowDeepWater !=null && aAllowDeepWater == false && isCellDeepWater(locx, locy)) {
                                    if (dbg) Log.i("GridSelectionStack","   deep water and can't target it");
                                    observedBlock = false;
                                } else if (aReqEmpty && !affectObstacles) {
                                    if (checkSquareForEnemy(me, locx, locy)) {
                                        if (dbg) Log.i("GridSelectionStack","   not empty - enemy");
                                        observedBlock = false;
                                    } else if (checkSquareForFriend(me, locx, locy)) {
                                        if (dbg) Log.i("GridSelectionStack","   not empty - friend");
                                        observedBlock = false;
                                    } else if ((me != null && (int) me.getGridX() == locx && (int) me.getGridY() == locy)) {
                                        if (dbg) Log.i("GridSelectionStack","   not empty - me");
                                        observedBlock = false;
                                    }
                                }
                                // allowedGroundTileTypes is ';'-separated. Each entry loses any
                                // "[S]" and is compared with the cell type after "ground_gel"
                                // becomes "ground". So "ground;water[S]" accepts ground,
                                // ground_gel and water cells. An empty string accepts every cell;
                                // null throws.
                                if (observedBlock && !allowedGroundTileTypes.equals("")) {
                                    Boolean foundone = false;
                                    stringArray = allowedGroundTileTypes.split(";");
                                    for (int x3 = 0; x3 < stringArray.length; x3++) {
                                        String tileType = stringArray[x3];
                                        tileType = tileType.replace("[S]", "");
                                        if (getCellTileType(myGroundMapLayer, locx, locy).replace("ground_gel", "ground").equals(tileType))
                                            foundone = true;
                                    }
                                    if (!foundone) {
                                        observedBlock = false;
                                        if (dbg) Log.i("GridSelectionStack","   ground tile type is not "+allowedGroundTileTypes);
                                    }
                                }
                                if (observedBlock && spellCheckIfImStatic) {
                                    myAbilityCaster = activeEffects.checkGridForEffect(locx, locy);
                                    // Only a static effect that does not move ends the walk.
                                    // highlightSquare instead rejects any staticInPlace effect.
                                    if (myAbilityCaster != null && myAbilityCaster.ability.staticInPlace && myAbilityCaster.ability.moves == false) {
                                        if (dbg) Log.i("GridSelectionStack","   static - static fx already in place");
                                        observedBlock = false;
                                    }
                                }
                                if (observedBlock) {
                                    if (aReqEmpty) {
                                        if (checkSquareForVisibleCharacter(me, locx, locy) == null)
                                            selectGrid(locx, locy, myBadColor, travelType.NOTHING, "",dbg);
                                    } else if (enemiesOnly) {
                                        if (getEnemyinSquare(me, locx, locy) != null)
                                            selectGrid(locx, locy, myBadColor, travelType.NOTHING, "",dbg);
                                        else if (allowFriendlies || getFriendinSquare(me, locx, locy) == null)
                                            selectGrid(locx, locy, myBadColor, travelType.NOTHING, "",dbg);
                                    } else {
                                        if (!allowFriendlies || getFriendinSquare(me, locx, locy) != null)
                                            selectGrid(locx, locy, myGoodColor, travelType.NOTHING, "",dbg);
                                    }
                                }
                            }
                            prevx = locx;
                            prevy = locy;
                        }
                    }
                }
                //move to the next one in our line and try again
                px = px + mx;
                py = py + my;
                iterations++;
            } else observedBlock = false;
        }

        copyGridToTargetGrid();
    }

    /**
     * Casts up to eight straight rays of length range from fx,fy. Each ray stops at its first
     * failed check.
     */
    public void displayTargetRangeDirectional(int fx, int fy, UUID id, int range, Boolean myLOS, Boolean enemiesOnly, Boolean usePath, Boolean alllineup, Boolean difflineup, int dx, int dy, Boolean affectObstacles, selectionType aMyGoodColor, Boolean aReqEmpty, Boolean aAllowDeepWater, String allowedGroundTileTypes, Boolean keepPreviousSelections) {
        if (!keepPreviousSelections) {
            stack.clear();
            targetstack.clear();
        }

        Boolean dbg = false;
        myGoodColor = selectionType.GREEN;
        myBadColor = selectionType.RED;
        if (aMyGoodColor != null) {
            myGoodColor = aMyGoodColor;
            myBadColor = aMyGoodColor;
        }

        if (fx < 0) return;
        if (fx >= layerWidth) return;
        if (fy < 0) return;
        if (fy >= layerHeight) return;

        // i walks 8 directions. Even i are orthogonal and enabled by alllineup; odd i are diagonal
        // and enabled by difflineup.
        for (int i = 0; i < 8; i++) {
            Boolean rowdiff = false;
            Boolean coldiff = false;


            if (!alllineup && i%2==0) continue;
            if (!difflineup && i%2==1) continue;

            int stepx;
            int stepy;
            switch (i) {
                case 0:
                    coldiff = true;
                    stepx = 0;
                    stepy = 1;
                    break;
                case 1:
                    stepx = 1;
                    stepy = 1;
                    break;
                case 2:
                    rowdiff = true;
                    stepx = 1;
                    stepy = 0;
                    break;
                case 3:
                    stepx = 1;
                    stepy = -1;
                    break;
                case 4:
                    coldiff = true;
                    stepx = 0;
                    stepy = -1;
                    break;
                case 5:
                    stepx = -1;
                    stepy = -1;
                    break;
                case 6:
                    rowdiff = true;
                    stepx = -1;
                    stepy = 0;
                    break;
                case 7:
                    stepx = -1;
                    stepy = 1;
                    break;
                default:
                    stepx = 0;
                    stepy = 0;
                    break;
            }

            this.me = getCharacter(id.toString());

            // Here observedBlock true means stop. It is reset per direction, so a block ends only
            // this ray and later r values are skipped.
            Boolean observedBlock = false;

            for (int r = 1; r <= range; r++) { //beginning range to final range
                if (observedBlock) continue;

                // A dx/dy of 0 allows either sign. dx=1, dy=0 keeps only i 1, 2 and 3.
                if ((dx == 0 || dx == stepx) && (dy == 0 || dy == stepy)) {
                    int locx = fx + (r * stepx);
                    int locy = fy + (r * stepy);

                    if (!(locx < 0 || locx >= this.layerWidth || locy < 0 || locy >= this.layerHeight)) {
                        if (dbg) Log.i("GridSelectionStack","checking "+locx+","+locy);
                        if (fogMap[locy][locx] == 0) {
                            if (dbg) Log.i("GridSelectionStack","   fog");
                            observedBlock = true;
                        } else {
                            Boolean checkmyblocks = true;
                            Boolean throughCharacters = false;
                            Boolean ignoreIfImStatic = false;
                            UUID ignoreset = null;

                            // The move is checked from the previous square on the ray, which for
                            // r=1 is fx,fy. coldiff/rowdiff are set only for orthogonal rays.
                            if (squareBlocked(locx-stepx, locy-stepy, locx, locy, myLOS, coldiff, rowdiff, checkmyblocks, ignoreset, throughCharacters, ignoreIfImStatic, false)) {
                                if (dbg) Log.i("GridSelectionStack","   access blocked by object or prior square");
                                observedBlock = true;
                            } else if (aAllowDeepWater !=null && aAllowDeepWater == false && isCellDeepWater(locx, locy)) {
                                if (dbg) Log.i("GridSelectionStack","   deep water and can't target it");
                                observedBlock = true;
                            } else if (aReqEmpty) {
                                if (checkSquareForEnemy(me, locx, locy)) {
                                    if (dbg) Log.i("GridSelectionStack","   not empty - enemy");
                                    observedBlock = true;
                                } else if (checkSquareForFriend(me, locx, locy)) {
                                    if (dbg) Log.i("GridSelectionStack","   not empty - friend");
                                    observedBlock = true;
                                }
                            }
                            if (!observedBlock && !allowedGroundTileTypes.equals("")) {
                                Boolean foundone = false;
                                stringArray = allowedGroundTileTypes.split(";");
                                for (int x3 = 0; x3 < stringArray.length; x3++) {
                                    String tileType = stringArray[x3];
                                    tileType = tileType.replace("[S]", "");
                                    if (getCellTileType(myGroundMapLayer, locx, locy).replace("ground_gel", "ground").equals(tileType))
                                        foundone = true;
                                }
                                if (!foundone) {
                                    observedBlock = true;
                                    if (dbg) Log.i("GridSelectionStack","   ground tile type is not "+allowedGroundTileTypes);
                                }
                            }
                            // Here the static-effect test is gated by affectObstacles.
                            if (!observedBlock && affectObstacles) {
                                myAbilityCaster = activeEffects.checkGridForEffect(locx, locy);
                                if (myAbilityCaster != null && myAbilityCaster.ability.staticInPlace && myAbilityCaster.ability.moves == false) {
                                    if (dbg) Log.i("GridSelectionStack","   static - static fx already in place");
                                    observedBlock = true;
                                }
                            }
                            if (!observedBlock) {
                                if (aReqEmpty) {
                                    if (checkSquareForVisibleCharacter(me, locx, locy) == null)
                                        selectGrid(locx, locy, myBadColor, travelType.NOTHING, "",dbg);
                                } else if (enemiesOnly) {
                                    if (getEnemyinSquare(me, locx, locy) != null)
                                        selectGrid(locx, locy, myBadColor, travelType.NOTHING, "",dbg);
                                    else if (getFriendinSquare(me, locx, locy) == null)
                                        selectGrid(locx, locy, myBadColor, travelType.NOTHING, "",dbg);
                                } else {
                                    if (getFriendinSquare(me, locx, locy) != null)
                                        selectGrid(locx, locy, myGoodColor, travelType.NOTHING, "",dbg);
                                }
                            }
                        }
                    }
                }
            }
        }

        copyGridToTargetGrid();
    }

    /**
     * Applies its filters in order and returns on the first failure. Only squares passing all of
     * them reach selectGrid.
     */
    private void highlightSquare(CharacterRenderer c, int x, int y, int sx, int sy, Boolean ignoresameselection, int dx, int dy, Boolean check4occupiedfnl, String allowedGroundTileTypes, Boolean checkForStaticInPlace, Boolean myLOS, UUID id, Boolean affectObstacles, Boolean usePath, Boolean aAllowDeepWater, Boolean enemiesOnly, selectionType aMyGoodColor, selectionType aMyBadColor, Boolean keepPreviousSelections, Boolean allowDeepWater) {
        if (x < 0 || x >= this.layerWidth || y < 0 || y >= this.layerHeight) return;

        // The source square is kept only when ignoresameselection is true.
        if (ignoresameselection == false && x == sx && y == sy) return; //selected source square

        // A dx/dy of ±1 keeps only the half-plane on that side of the source, including the
        // source's own row or column.
        if (Math.abs(dx) != 0) { //if 0 then both row and col are valid
            if (dx == 1 && x < sx) return; //rightward check
            if (dx == -1 && x > sx) return; //leftward check
        }
        if (Math.abs(dy) != 0) {//if 0 then both row and col are valid
            if (dy == 1 && y < sy) return; //upward check
            if (dy == -1 && y > sy) return; //downward check

        }

        // Any enemy or friend on the square rejects it.
        if (check4occupiedfnl) { //made it to the target square but make sure it isn't occupied
            if (checkSquareForEnemy(c, x, y)) return;
            else if (checkSquareForFriend(c, x, y)) return;
        }

        // Deep water is excluded only for an explicit false; null allows it.
        if (aAllowDeepWater!=null &&  aAllowDeepWater == false && isCellDeepWater(x,y)) return;

        if (!allowedGroundTileTypes.equals("")) {
            Boolean foundone = false;
            stringArray = allowedGroundTileTypes.split(";");
            for (int x3 = 0; x3 < stringArray.length; x3++) {
                String tileType = stringArray[x3];
                tileType = tileType.replace("[S]", "");

                if (getCellTileType(myGroundMapLayer, x, y).replace("ground_gel","ground").equals(tileType))
                    foundone = true;
            }
            if (foundone == false) return;
        }

        if (checkForStaticInPlace) {
            myAbilityCaster = activeEffects.checkGridForEffect(x, y);
            if (myAbilityCaster != null) {
                if (myAbilityCaster.ability.staticInPlace == true) return;
            }
        }

        if (myLOS) { //requires LOS to select
            // affectObstacles waives the LOS requirement and always uses the bad color.
            // enemiesOnly alone skips squares holding a friend.
            if (blockedLOS(sx, sy, x, y, id, usePath, allowDeepWater) == false || affectObstacles) {
                if (enemiesOnly == false && affectObstacles == false) {
                    selectGrid(x, y, aMyGoodColor,travelType.NOTHING,"",keepPreviousSelections);
                } else if (affectObstacles == false) {
                    if (checkSquareForFriend(c, x, y) == false) {
                        selectGrid(x, y, aMyBadColor,travelType.NOTHING,"",keepPreviousSelections);
                    }
                } else {
                    selectGrid(x, y, aMyBadColor,travelType.NOTHING,"",keepPreviousSelections);
                }
            }
        } else { //path from the source square must not be blocked
            // Without LOS the square must be reachable from the source, and the good color is
            // withheld from squares holding an enemy.
            if (squareBlocked(sx, sy, x, y, false, true, true, true, null, true, false, false) == false || affectObstacles) {
                if (enemiesOnly == false && affectObstacles == false) {
                    if (checkSquareForEnemy(c, x, y) == false) {
                        selectGrid(x, y, aMyGoodColor,travelType.NOTHING,"",keepPreviousSelections);
                    }
                } else if (affectObstacles == false) {
                    if (checkSquareForFriend(c, x, y) == false) {
                        selectGrid(x, y, aMyBadColor,travelType.NOTHING,"",keepPreviousSelections);
                    }
                } else {
                    selectGrid(x, y, aMyBadColor,travelType.NOTHING,"",keepPreviousSelections);
                }
            }

        }
    }

    /**
     * Returns the first character in list order whose grid position, truncated to int, matches.
     * Returns null if none does. tempCharacter is overwritten by the search.
     */
    public CharacterRenderer checkSquareForCharacter(int x, int y) {
        for (int f=0;f<characters.getCharacters().size();f++) {
            tempCharacter = characters.getCharacters().get(f);
            if ((int) tempCharacter.getGridY() == y && (int) tempCharacter.getGridX() == x) {
                return tempCharacter;
            }
        }
        return null;
    }

        /**
         * A null me is treated as unable to see invisible characters. Position is truncated from
         * getPositionX/Y, not from the grid coordinates used by the other lookups. The first
         * visible blocker in list order is returned.
         */
        public CharacterRenderer checkSquareForVisibleCharacter (CharacterRenderer me, int gX, int gY){
            Boolean invisible = true;
            if (me != null){ invisible = !me.stats.canSeeInvisible; }

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getPositionY() == gY &&
                    (int)tempCharacter.getPositionX() == gX){
                    if (tempCharacter.stats.visiblyBlocksPath(invisible)) return characters.getCharacters().get(i);
                }
            }

            return null;
        }

        /**
         * Returns the first character on the square other than me, or null. A null me always gives
         * null.
         */
        public CharacterRenderer checkSquareForCharacter (CharacterRenderer me, int gX, int gY){
            if (me == null){ return null; }

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX &&
                    !tempCharacter.getId().equals(me.getId()))

                    return characters.getCharacters().get(i);
            }

            return null;
        }

        /**
         * Returns the first occupant in list order, or null for an empty square.
         */
        public CharacterRenderer getCharacterinSquare (int gX, int gY){

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX)

                    return characters.getCharacters().get(i);
            }

            return null;
        }

        public CharacterRenderer getEnemyinSquare (CharacterRenderer me, int gX, int gY){
            if (me == null){ return null; }

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX &&
                    me.isMyEnemy(tempCharacter))

                    return characters.getCharacters().get(i);
            }

            return null;
        }

        public CharacterRenderer getFriendinSquare (CharacterRenderer me, int gX, int gY){
            if (me == null){ return null; }

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX &&
                    me.isMyAlly(tempCharacter))

                    return characters.getCharacters().get(i);
            }

            return null;
        }

        /**
         * Only the first character found on the square decides the result. A later enemy on the
         * same square is not considered. me must not be null whenever the square is occupied.
         */
        public boolean checkSquareForEnemy (CharacterRenderer me, int gX, int gY){
            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX)

                    return me.isMyEnemy(tempCharacter);
            }

            return false;
        }

        /**
         * This follows the same first-occupant rule as checkSquareForEnemy, but tests alliance.
         */
        public boolean checkSquareForFriend (CharacterRenderer me, int gX, int gY){
            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX)

                    return me.isMyAlly(tempCharacter);
            }

            return false;
        }

        public Boolean blockedLOS (int x1, int y1, int x2, int y2, UUID originId, Boolean ignoreWalls, Boolean ignoreBodies){ return blockedLOS (x1, y1, x2, y2, originId, ignoreWalls, ignoreBodies, false); }

        /**
         * Returns true when the ray from the centre of square (x1,y1) to the centre of (x2,y2) is
         * blocked. Non-empty cell strings must be at least six characters: index 1 to 4 flag
         * north, south, east and west edges, and index 5 makes an edge block even when ignoreWalls
         * is set.
         */
        public Boolean blockedLOS (int x1, int y1, int x2, int y2, UUID originId, Boolean ignoreWalls, Boolean ignoreBodies, Boolean ignoreReddish){
            Boolean hit = true;
            Boolean drawDebug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;

            // Any endpoint off the grid counts as blocked. This also keeps every array index taken
            // inside the loop within the grid.
            if (x2 < 0 || x2 >= this.layerWidth)  return hit;
            if (y2 < 0 || y2 >= this.layerHeight) return hit;
            if (x1 < 0 || x1 >= this.layerWidth)  return hit;
            if (y1 < 0 || y1 >= this.layerHeight) return hit;

            int signX, signY;
            int stepsX, stepsY, steps;
            int shiftnum = 20;      // number of ray steps per grid square
            float perimeter = 0.2f; // width of the "edge" band of a square
            float xInc, yInc; // increment the ray by this much each loop
            float shx, shy;
            int h1 = 0;
            int h2 = 0;
            String x, z;

            shx = (float)x1;
            shy = (float)y1;
            stepsX  = x2-x1;
            stepsY  = y2-y1;
            signX = Math.abs(stepsX);
            signY = Math.abs(stepsY);
            // The longer axis gets 20 steps per square. For example, (2,3) to (7,5) gives
            // steps=100, xInc=0.05 and yInc=0.02. When both endpoints are equal, steps is 0, the
            // increments are NaN and the loop never runs, so only the origin checks apply.
            if (signX > signY){
                steps = signX * shiftnum;
                xInc = (float)stepsX / steps;
                yInc = (float)stepsY / steps;
            } else {
                steps = signY * shiftnum;
                xInc = (float)stepsX / steps;
                yInc = (float)stepsY / steps;
            }

            // This starts the ray at the centre of the origin square rather than its corner.
            shx += 0.5f;
            shy += 0.5f;

            String ll = "blockedLOS(): from " + x1 + "," + y1 +
                            " to " + x2 + "," + y2 +
                            " int=" + steps +
                            " xInc=" + xInc +
                            " yInc=" + yInc;

            // effects and walls in the origin square can block the ray before it leaves
            myAbilityCaster = this.activeEffects.checkGridForEffect(x1, y1);

            if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS){
                if (drawDebug){ Log.i("GridSelectionStack", "activeFX in origin"); }
                return hit;
            }

            x = gridBlockFull[x1][y1];
            z = gridBlockWall[x1][y1];

            // Here, larger y is north. A wall-grid flag blocks on its own. A full-grid flag blocks
            // only together with index 5, and only when ignoreWalls is false.
            if (y2 > y1){
                if (!z.equals("") && z.substring(1, 2).equals("X")){
                    if (drawDebug){ Log.i("GridSelectionStack", "N wall in origin"); }
                    return hit;
                } else
                if (x.equals("") || !x.substring(1, 2).equals("X") || !x.substring(5, 6).equals("X") || ignoreWalls){
                } else {
                    return hit;
                }
            } else
            if (y2 < y1){
                if (x.equals("") || !x.substring(2, 3).equals("X") || !x.substring(5, 6).equals("X") || ignoreWalls){
                } else {
                    return hit;
                }
            }

            if (x2 > x1){
                if (x.equals("") || !x.substring(3, 4).equals("X") || !x.substring(5, 6).equals("X") || ignoreWalls){
                } else {
                    return hit;
                }
            } else
            if (x2 < x1){
                if (!z.equals("") && z.substring(4, 5).equals("X")){
                    if (drawDebug){ Log.i("GridSelectionStack", "W wall in origin"); }
                    return hit;
                } else
                if (x.equals("") || !x.substring(4, 5).equals("X") || !x.substring(5, 6).equals("X") || ignoreWalls){
                } else {
                    return hit;
                }
            }

            for (int i=1; i<=steps; i++){
                shx += xInc;
                shy += yInc;

                h1 = (int)shx;
                h2 = (int)shy;

                String z1 = "", z2 = "";
                if (!gridBlockWall[h1][h2].equals("")) {
                    z1 = gridBlockWall[h1][h2].substring( 4,  5); // WEST wall
                    z2 = gridBlockWall[h1][h2].substring( 1,  2); // NORTH wall
                }
                // These are the ray's fractional position inside the current square, from 0 up to
                // but not including 1.
                float shx2 = shx - h1;
                float shy2 = shy - h2;

                // a wall on the west or north edge blocks the ray while it runs along that edge
                if (shx2 <= perimeter && z1.equals("X")){ return hit; }
                if (shy2 >= 1f-perimeter && z2.equals("X")){ return hit; }

                // a diagonal ray is blocked by a corner formed by two walls
                if (xInc > 0){
                    if (xInc == yInc){
                        if (checkForWall(shx, shy-1, direction.WEST) &&
                            checkForWall(shx-1, shy-1, direction.NORTH))
                            return hit;
                        if (checkForWall(shx, shy-1, direction.NORTH) &&
                            checkForWall(shx-1, shy, direction.WEST))
                            return hit;
                    } else
                    if (xInc == -yInc){
                        if (checkForWall(shx, shy+1, direction.WEST) &&
                            checkForWall(shx-1, shy, direction.NORTH))
                            return hit;
                        if (checkForWall(shx, shy, direction.WEST) &&
                            checkForWall(shx, shy, direction.NORTH))
                            return hit;
                    }
                } else {
                    if (xInc == yInc){
                            if (checkForWall(shx+1, shy, direction.WEST) &&
                                checkForWall(shx, shy, direction.NORTH))
                                return hit;
                            if (checkForWall(shx+1, shy, direction.NORTH) &&
                                checkForWall(shx+1, shy+1, direction.WEST))
                                return hit;
                    } else
                    if (xInc == -yInc){
                            if (checkForWall(shx+1, shy, direction.WEST) &&
                                checkForWall(shx, shy-1, direction.NORTH))
                                return hit;
                            if (checkForWall(shx+1, shy-1, direction.NORTH) &&
                                checkForWall(shx+1, shy-1, direction.WEST))
                                return hit;
                    }
                }

                boolean inCenter = false;
                // The centre band lies strictly between 0.2 and 0.8 on both axes.
                if (       shx2 >  perimeter && shx2 <   1f - perimeter &&
                           shy2 >  perimeter && shy2 <   1f - perimeter){ inCenter = true; }

                String cell = gridBlockNoWalls[h1][h2];
                // at the target square the ground grid is used instead
                if (h1 == x2 && h2 == y2 && ignoreReddish){ cell = checkGroundGrid(h1, h2); }

                if (!cell.equals("")) {
                        Boolean reddish      = cell.substring( 0,  1).equals("X");

                        // Only the first matching band is tested in each step. Index 5 forces a
                        // block, and otherwise ignoreWalls lets the ray pass.
                        if (reddish && inCenter){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }
                        else
                        // north edge of the square
                        if (shy < h2+1 && shy >= (float)h2 + (1f - perimeter) && cell.substring(1, 2).equals("X")){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }
                        else
                        // south edge of the square
                        if (shy >= h2 && shy < (float)h2 + perimeter && cell.substring(2, 3).equals("X")){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }
                        else
                        // east edge of the square
                        if (shx < h1+1 && shx >= (float)h1 + (1f - perimeter) && cell.substring(3, 4).equals("X")){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }
                        else
                        // west edge of the square
                        if (shx >= h1 && shx < (float)h1 + perimeter && cell.substring(4, 5).equals("X")){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }

                        else
                        if (cell.substring(0, 1).equals("0") &&
                                cell.substring(5, 6).equals("X")){
                            return hit;
                            }
                    }

                // check for bodies?
                if (!ignoreBodies){
                    // Bodies in the target square never block, so a character can be targeted.
                    losCharacter = characters.getCharacterPerceived(h1, h2);

                    if (losCharacter != null && losCharacter.getId() != originId && (h1 != x2 || h2 != y2)){
                        // The radius scales with body size but is capped at half a square. For
                        // example, a bodyScale of 2 gives 0.66, which is capped to 0.5, so a body
                        // never reaches into a neighbouring square. Dead characters never block.
                        // With ignoreWalls set, only characters whose blocksLOS() is true can
                        // block.
                        float BODY_RADIUS = 0.33f * losCharacter.animations.getBody().bodyScale;
                        if (BODY_RADIUS > 0.5f){ BODY_RADIUS = 0.5f; }
                        if (!losCharacter.stats.isDead() && Math.abs((float)h1 + 0.5f - shx) <= BODY_RADIUS &&
                                                            Math.abs((float)h2 + 0.5f - shy) <= BODY_RADIUS &&
                                                            (h1 != x2 || h2 != y2) &&
                                                            (!ignoreWalls || losCharacter.blocksLOS())) return hit;
                    }

                    if (activeEffects != null){
                        myAbilityCaster = activeEffects.checkGridForStaticEffect(h1, h2);
                        if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS) return hit;
                    }
                }
            }

            // The debug line is logged only when the ray reaches the target unblocked.
            if (drawDebug){ Log.i("GridSelectionStack", ll); }
            return false;
        }
	/**
	 * Indexed [x][y]. An empty string means no walls; otherwise the string must be at least five
	 * characters long, with 'X' at index 1 for the wall toward y+1 and 'X' at index 4 for the wall
	 * toward x-1.
	 */
	private String gridBlockWall[][] = null;
	
	private CharacterRenderer me = null;
	private CharacterRenderer losCharacter = null;
	/**
	 * Scratch field that each check overwrites, as losCharacter is.
	 */
	private ActiveEffectsList.AbilityCaster myAbilityCaster = null;

    /**
     * Returns true if the line of sight from the origin square to the destination square
     * is blocked by an active effect, a wall or a character.
     */
    public Boolean blockedLOS_old(int origin_x, int origin_y, int dest_x, int dest_y, UUID fromCharId, Boolean bodiesBlockAll, Boolean ignoreEffects) {
		// Constant false keeps the trace logging off; set it true to log every step.
		Boolean printDebugMessages = false;

		if (printDebugMessages) {
			Log.i("GridSelectionStack", "blockedLOS: "+origin_x + "," + origin_y + " => " + dest_x + "," + dest_y);
		}

		// We can't see anything outside the grid bounds
		if (dest_x < 0 || dest_x >= layerWidth || dest_y < 0 || dest_y >= layerHeight) {
			// Only dest is bounds-checked; origin must already lie inside the grid because
			// gridBlockWall is indexed at it below.
			return true;
		}
		
		// Start from the centre of the origin square
		float here_x = origin_x+((float) 0.5);
		float here_y = origin_y+((float) 0.5);
		// Signum gives -1, 0 or 1. The increments below are absolute values, so the direction
		// comes only from these.
		float slope_x = Math.signum(dest_x - origin_x);
		float slope_y = Math.signum(dest_y - origin_y);
		
		if (!ignoreEffects) {
            // Writes the field, so after the call it holds the last effect looked up.
            myAbilityCaster = activeEffects.checkGridForEffect(origin_x, origin_y);
            if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS) {
                if (printDebugMessages) {
                    Log.i("GridSelectionStack", "   activeFX blocks in origin");
                }
                return true;
            }

            myAbilityCaster = activeEffects.checkGridForEffect(dest_x, dest_y);
            if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS) {
                if (printDebugMessages) {
                    Log.i("GridSelectionStack", "   activeFX blocks in dest");
                }
                return true;
            }
        }

		// same column
		Boolean isSameColumn = false;
		if (origin_x == dest_x) {
			isSameColumn = true;
		}
		
		// same rows
		Boolean isSameRow = false;
		if (origin_y == dest_y) {
			isSameRow = true;
		}

		Boolean isDiagonal = false;
		// Ten samples per square along the longer axis. Example: (2,3) to (6,4) gives 40 steps,
		// with x_inc 0.1 and y_inc 0.025.
		int numLoops = (Math.abs(origin_x - dest_x) > Math.abs(origin_y - dest_y) ? Math.abs(origin_x - dest_x) : Math.abs(origin_y - dest_y)) * 10;
        float x_adj = 0;
        float y_adj = 0;
        // Also true when origin equals dest. Then numLoops is 0, the increments are NaN, the loop
        // never runs, and only effects can block.
        if (Math.abs(origin_x - dest_x) == Math.abs(origin_y - dest_y)) {
            isDiagonal = true;
            numLoops = Math.abs(origin_x - dest_x) * 10;
            if (dest_x > origin_x) {
                // Quarter-square nudges for the alternate-square check. Truncation turns last
                // (3,3) with (-0.25, 0.25) into (2,3), and with (-0.25, -0.25) into (2,2). The
                // cast truncates toward zero, so at x 0 the nudge leaves x at 0.
                x_adj = -1 / ((float) 4);
                y_adj = 1 / ((float) 4);
            } else {
                x_adj = -1 / ((float) 4);
                y_adj = -1 / ((float) 4);
            }
        }

		float x_inc = Math.abs((origin_x - dest_x) / ((float)numLoops));
		float y_inc = Math.abs((origin_y - dest_y) / ((float)numLoops));

		/** check for wall between origin and neighbor */
		if (dest_y > origin_y) {// moving to Y+1
			// Each edge is stored once. Moving toward y+1 reads the origin's flag, while moving
			// toward y-1 reads the flag of the square at origin_y-1.
			String blockedString = gridBlockWall[origin_x][origin_y];
			if (!blockedString.equals("") && blockedString.substring(1, 2).equals("X")) {
				if (printDebugMessages) Log.i("GridSelectionStack", "   N wall in origin blocks");
				return true;
			}
		} else if (dest_y < origin_y) {// moving to Y-1
            // At row 0 there is no square at y-1 to read.
            if (origin_y>0) {
                String blockedString = gridBlockWall[origin_x][origin_y-1];
                if (!blockedString.equals("") && blockedString.substring(1, 2).equals("X")) {
                    if (printDebugMessages) Log.i("GridSelectionStack", "   N wall above origin blocks");
                    return true;
                }
            }
		}
        if (dest_x < origin_x) {// Going West == moving to X-1
            String blockedString = gridBlockWall[origin_x][origin_y];
            if (!blockedString.equals("") && blockedString.substring(4, 5).equals("X")) { // break walls in the "W" position
                if (printDebugMessages) Log.i("GridSelectionStack", "   W wall in origin blocks");
                return true;
            }
        } else if (dest_x > origin_x) {// Going East == moving to X+1
            // Guards the origin_x+1 index at the east edge of the grid.
            if (origin_x < (layerWidth-1)) {
                String blockedString = gridBlockWall[origin_x+1][origin_y];
                if (!blockedString.equals("") && blockedString.substring(4, 5).equals("X")) {
                    // break walls in the "W" position
                    if (printDebugMessages) Log.i("GridSelectionStack", "   W wall to left of origin blocks");
                    return true;
                }
            }
		}

        // A diagonal runs exactly through grid corners. A wall therefore blocks it only when both
        // flags of a neighbouring pair are set, and a single wall segment lets the line pass the
        // corner.
        if (isDiagonal && Math.abs(origin_x - dest_x) >= 2) {
            // check wall on N/S face of offset grids for adjacent column
            if (dest_x > origin_x) {
                if (dest_y > origin_y) {
                    if (checkForWall((int) here_x + 1, (int) here_y + 1, direction.NORTH)
                            && checkForWall((int) here_x + 2, (int) here_y + 1, direction.NORTH))
                        return true;
                } else {
                    if (checkForWall((int) here_x + 1, (int) here_y - 2, direction.NORTH)
                            && checkForWall((int) here_x + 2, (int) here_y - 2, direction.NORTH))
                        return true;
                }
            } else {
                if (dest_y > origin_y) {
                    if (checkForWall((int) here_x - 1, (int) here_y + 1, direction.NORTH)
                            && checkForWall((int) here_x - 2, (int) here_y + 1, direction.NORTH))
                        return true;
                } else {
                    if (checkForWall((int) here_x - 1, (int) here_y - 1, direction.NORTH)
                        && checkForWall((int) here_x - 2, (int) here_y - 2, direction.NORTH))
                        return true;
                }
            }

            if (dest_x > origin_x) {
                if (dest_y > origin_y) {
                    if (checkForWall((int) here_x + 2, (int) here_y + 1, direction.WEST)
                        && checkForWall((int) here_x + 2, (int) here_y + 2, direction.WEST))
                        return true;
                } else {
                    if (checkForWall((int) here_x + 1, (int) here_y - 1, direction.WEST)
                        && checkForWall((int) here_x + 2, (int) here_y - 2, direction.WEST))
                        return true;
                }
            } else {
                if (dest_y > origin_y) {
                    if (checkForWall((int) here_x - 1, (int) here_y + 1, direction.WEST)
                        && checkForWall((int) here_x - 2, (int) here_y + 2, direction.WEST))
                        return true;
                } else {
                    if (checkForWall((int) here_x - 1, (int) here_y - 1, direction.WEST)
                        && checkForWall((int) here_x - 2, (int) here_y - 2, direction.WEST))
                        return true;
                }
            }
        }
		
		/** iterate between squares */
		int last_x = origin_x;
		int last_y = origin_y;
		Boolean offSet = false;
		// here_x and here_y start at the origin centre and, after numLoops steps, reach the dest
		// centre. Truncating them gives the square being crossed.
		for (int i = 1; i <= numLoops; i++) {
			here_x += x_inc * slope_x;
			here_y += y_inc * slope_y;

			int here_rx = (int) here_x;

            // Occupants of the origin and dest squares are never tested, and ignoreEffects skips
            // occupants entirely.
            if ((here_rx != origin_x || (int) here_y != origin_y) && (here_rx != dest_x || (int) here_y != dest_y) && !ignoreEffects) {
				// check if an occupant blocks line of sight, unless ignoreEffects is set
                losCharacter = checkSquareForVisibleCharacter(me, here_rx, (int)here_y);
                
                // the shooter can't be blocked by its own hitbox, but everyone else can
                if (losCharacter != null && !losCharacter.getId().equals(fromCharId)) {
                    if (printDebugMessages) {
                        Log.i("GridSelectionStack", "   non-shooter found in " + last_x + ", " + last_y);
                    }
                    // The sample point must lie within this distance of the square centre on both
                    // axes. Example: bodyScale 1.2 gives 0.396, and bodyScale 2 gives 0.66, which
                    // is capped to 0.5 so the box never exceeds the square.
                    float blockHitbox = losCharacter.animations.getBody().bodyScale * 0.33f;	// hitbox scales with body size
                    if (blockHitbox > 1/((float)2)) {blockHitbox = 1/((float)2);}	// cap at half a square

                    // a living character blocks when the line passes within its hitbox
                    if ((!losCharacter.stats.isDead()
                        && Math.abs(here_rx + 1 / ((float) 2) - here_x) <= blockHitbox
                        && Math.abs((int) here_y + 1 / ((float) 2) - here_y) <= blockHitbox)) {
                        // without bodiesBlockAll any body blocks, otherwise only characters that block LOS
                        if (!bodiesBlockAll || losCharacter.blocksLOS()) {
                            if (printDebugMessages) {
                                Log.i("GridSelectionStack", "      blocks");
                            }
                            return true;
                        }
                    }
                }
            }
			if (printDebugMessages) Log.i("GridSelectionStack", "   ..."+here_x + ", " + here_y);
			
			// Wall and square checks run once per square entered, not once per sample.
			if (here_rx != last_x || (int) here_y != last_y) {	// hit a new square
                if (printDebugMessages)
                    Log.i("GridSelectionStack", "   new square " + here_rx + ", " + (int) here_y + " (flip=" + offSet + ")");

				Boolean isLastSquare = here_rx == dest_x && (int) here_y == dest_y;
				if (printDebugMessages && isLastSquare) Log.i("GridSelectionStack", "   Last square, ignore objects");
			
				// check wall on N/S face of offset grids for adjacent column
                if (isDiagonal && Math.abs(here_rx - dest_x) >= 2) {
                    if (dest_x > here_rx) {
                        if (dest_y > (int)here_y) {
                            if (checkForWall(here_rx+1, (int)here_y+1, direction.NORTH) && checkForWall(here_rx+2, (int)here_y+1, direction.NORTH))
                                return true;
                        } else {
                            if (checkForWall(here_rx+1, (int)here_y-2, direction.NORTH) && checkForWall(here_rx+2, (int)here_y-2, direction.NORTH))
                                return true;
                        }
                    } else {
                        if (dest_y > (int)here_y) {
                            if (checkForWall(here_rx-1, (int)here_y+1, direction.NORTH) && checkForWall(here_rx-2, (int)here_y+1, direction.NORTH))
                                return true;
                        } else {
                            if (checkForWall(here_rx-1, (int)here_y-1, direction.NORTH) && checkForWall(here_rx-2, (int)here_y-2, direction.NORTH))
                                return true;
                        }
                    }

                    if (dest_x > here_rx) {
                        if (dest_y > (int)here_y) {
                            // West wall
                            if (checkForWall(here_rx+2, (int)here_y+1, direction.WEST) && checkForWall(here_rx+2, (int)here_y+2, direction.WEST))
                                return true;
                        } else {
                            if (checkForWall(here_rx+1, (int)here_y-1, direction.WEST) && checkForWall(here_rx+2, (int)here_y-2, direction.WEST))
                                return true;
                        }
                    } else {
                        if (dest_y > (int)here_y) {
                            if (checkForWall(here_rx-1, (int)here_y+1, direction.WEST) && checkForWall(here_rx-2, (int)here_y+2, direction.WEST))
                                return true;
                        } else {
                            if (checkForWall(here_rx-1, (int)here_y-1, direction.WEST) && checkForWall(here_rx-2, (int)here_y-2, direction.WEST))
                                return true;
                        }
                    }
                }

				if (squareBlocked((float) last_x, (float) last_y, here_rx, (int)here_y, 
									bodiesBlockAll, isSameColumn, isSameRow, ignoreEffects, fromCharId, isLastSquare, printDebugMessages, true)
									) {
					if (printDebugMessages) Log.i("GridSelectionStack", "   blocked");

					// check skewed offsets down middle of wall on diagonal lines
                    if (isDiagonal && Math.abs(last_x - here_rx) != Math.abs(last_y - (int)here_y))
					{
						// Reached on a diagonal only when a step changed one coordinate but not
						// the other. Before giving up, one alternate square is tried, and a clear
						// result lets the walk continue.
						Boolean skipLOS = false;
                        // offSet flips on every new square, so the two kinds of alternate check
                        // take turns.
                        if (offSet) {
                            int x_off = here_rx-last_x;
                            int y_off = (int)here_y-last_y;
                            if (printDebugMessages) {
                                Log.i("GridSelectionStack", "   checking offset " + (int) (here_x - y_off) + "," + (int) (here_y - x_off) + " => " + here_rx + "," + (int) here_y);
                            }
                            // The alternate start square is built by swapping the step's x and y
                            // offsets around the current point.
                            if (!squareBlocked((float) (int) (here_x - y_off), (float) (int) (here_y - x_off), here_rx, (int) here_y,
                                    bodiesBlockAll, isSameColumn, isSameRow, ignoreEffects, fromCharId, isLastSquare, printDebugMessages, true)) {
                                skipLOS = true;
                                if (printDebugMessages) Log.i("GridSelectionStack", "   Offset NOT blocked");
                            }
                        } else {
                            if (printDebugMessages) Log.i("GridSelectionStack", "   checking offset "+last_x+","+last_y+" => " + (int)(last_x+x_adj)+","+(int)(last_y+y_adj));
                            if (!squareBlocked((float) last_x, (float) last_y, (int) (last_x+x_adj), (int) (last_y+y_adj),
                                    bodiesBlockAll, isSameColumn, isSameRow, ignoreEffects, fromCharId, isLastSquare, printDebugMessages, true)) {
                                skipLOS = true;
                                if (printDebugMessages) Log.i("GridSelectionStack", "   Offset NOT blocked");
                            }
						}	// end if -> offset
						
						
						if (!skipLOS) {
							return true;
						}
					} else {// end if -> diagonal line
						return true;
					}
				}
				
				// alternate offsets to split center for diagonals
				offSet = !offSet;
				last_y = (int) here_y;
				last_x = here_rx;
			}// end if -> new square
		}// end of loop
		
		// Every wall, effect and occupant check along the line passed.
		return false;
    }	// end blockedLOS_old

    // Older line-of-sight routine: walks from the origin to the target in half-tile steps and adds cover
    // for walls, obstacles and (unless ignored) characters. 0.0 = clear, 1.0 = completely blocked.
    public float blockedLight_old(int startX, int startY, int targetX, int targetY, Boolean ignoreCharacters, Boolean debugDrawBlocks) {
        // If the start or the target lies outside the layer, the nested checks fall through to a
        // result of 1.0 (fully blocked). The grids are never read out of bounds for the endpoints
        // themselves.
        if (targetX >= 0) {
            int layerWidth = this.layerWidth;
            if (targetX < layerWidth && targetY >= 0) {
                int layerHeight = this.layerHeight;
                if (targetY < layerHeight) {
                    if (startX >= 0 && startX < layerWidth && startY >= 0 && startY < layerHeight) {
                        // Positions start at the tile centre (+0.5), so truncating them to int
                        // gives the tile index. lastX and lastY start at the origin's corner
                        // instead, so the first stepped position never matches them.
                        float originX = startX;
                        float posX = originX + 0.5F;
                        float lastY = startY;
                        float posY = lastY + 0.5F;
                        // An effect in the origin tile that blocks line of sight hides everything
                        // from it. The field is overwritten on every call that gets this far, even
                        // when the effect found does not block.
                        ActiveEffectsList.AbilityCaster caster = activeEffects.checkGridForEffect(startX, startY);
                        myAbilityCaster = caster;
                        if (caster != null && caster.ability != null && myAbilityCaster.ability.blocksLOS) {
                            if (debugDrawBlocks) {
                                Log.i("GridSelectionStack", "activeFX in origin");
                            }
                            return 1.0F;
                        }
                        // check the origin square: walls there block the line outright, obstacles add cover
                        String fullSquare = gridBlockFull[startX][startY];
                        String wallSquare = gridBlockWall[startX][startY];
                        float occupancy;
                        // When moving toward larger Y, a wall on the origin's index-1 side stops
                        // the line before any stepping. An obstacle there sets the starting cover.
                        if (targetY > startY) {
                            if (!wallSquare.equals("") && wallSquare.substring(1, 2).equals("X")) {
                                if (debugDrawBlocks) {
                                    Log.i("GridSelectionStack", "N wall in origin");
                                }
                                return 1.0F;
                            }
                            if (fullSquare.equals("") || !fullSquare.substring(1, 2).equals("X")) {
                                occupancy = 0.0F;
                            } else if (!fullSquare.substring(5, 6).equals("X")) {
                                occupancy = 0.25F;
                            } else {
                                occupancy = 0.5F;
                            }
                        } else if (targetY >= startY || fullSquare.equals("") || !fullSquare.substring(2, 3).equals("X")) {
                            occupancy = 0.0F;
                        } else if (!fullSquare.substring(5, 6).equals("X")) {
                            occupancy = 0.25F;
                        } else {
                            occupancy = 0.5F;
                        }
                        // These assignments replace the occupancy chosen by the Y test rather than
                        // adding to it. For example, an origin with a heavy N-side mark (0.5) and
                        // a light E-side mark (0.25) starts the walk at 0.25.
                        if (targetX > startX) {
                            if (!fullSquare.equals("") && fullSquare.substring(3, 4).equals("X")) {
                                if (!fullSquare.substring(5, 6).equals("X")) {
                                    occupancy = 0.25F;
                                } else {
                                    occupancy = 0.5F;
                                }
                            }
                        } else if (targetX < startX) {
                            // Only when moving toward smaller X does a wall in the origin block
                            // outright. For larger X, only the obstacle marks in gridBlockFull are
                            // consulted.
                            if (!wallSquare.equals("") && wallSquare.substring(4, 5).equals("X")) {
                                if (debugDrawBlocks) {
                                    Log.i("GridSelectionStack", "W wall in origin");
                                }
                                return 1.0F;
                            }
                            if (!fullSquare.equals("") && fullSquare.substring(4, 5).equals("X")) {
                                if (!fullSquare.substring(5, 6).equals("X")) {
                                    occupancy = 0.25F;
                                } else {
                                    occupancy = 0.5F;
                                }
                            }
                        }
                        int dx = startX - targetX;
                        int absDx = Math.abs(dx);
                        int dy = startY - targetY;
                        // two steps per tile along the longer axis
                        int nTiles = (absDx > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy)) * 2;
                        float steps = nTiles;
                        float xInterval = (targetX - startX) / steps;
                        float yInterval = (targetY - startY) / steps;
                        // The trace is built on every call but only logged when debugDrawBlocks is
                        // set. It gets one character per evaluated tile.
                        String trace = "blockedLight(): from " + startX + "," + startY + " to " + targetX + "," + targetY + " int=" + nTiles
                                + " xInc=" + xInterval + " yInc=" + yInterval;
                        float lastX = originX;
                        int cellY = startY;
                        for (int step = 1; step <= nTiles; step++) {
                            posX += xInterval;
                            posY += yInterval;
                            int cellX = (int) posX;
                            // only evaluate when the line has entered a new tile
                            if (cellX != startX || (int) posY != cellY) {
                                cellY = (int) posY;
                                String xMark = "x";
                                String yMark;
                                if (yInterval > 0.0F) {
                                    int aboveY;
                                    String wallAbove;
                                    // This reads the row one below the current position. It is
                                    // skipped at the grid edge and when that row is the origin's,
                                    // because the origin square was scored before the loop.
                                    if (posY > 0.0F && (aboveY = (int) (posY - 1.0F)) != startY) {
                                        wallAbove = gridBlockWall[cellX][aboveY];
                                    } else {
                                        wallAbove = "";
                                    }
                                    if (!wallAbove.equals("") && wallAbove.substring(1, 2).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "N wall blocking at interval " + step);
                                        }
                                        return 1.0F;
                                    }
                                    String[] westColumn = gridBlockWall[(int) (posX - 1.0F)];
                                    int rowAbove = (int) (posY - 1.0F);
                                    // This corner is closed only when both walls meet: an N-side
                                    // wall in the column to the west and a W-side wall in the
                                    // current column, both in the row below the position.
                                    if (westColumn[rowAbove].substring(1, 2).equals("X")
                                            && gridBlockWall[cellX][rowAbove].substring(4, 5).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack",
                                                    "corner wall to SW of spot blocking at interval " + step);
                                        }
                                        return 1.0F;
                                    }
                                    String cellFull = gridBlockFull[cellX][cellY];
                                    // lastX and lastY hold the last position that was scored, so
                                    // the same position is never charged cover twice.
                                    if (posX != lastX || posY != lastY) {
                                        // A null entry in gridBlockFull adds no cover, but it
                                        // still updates the last scored position.
                                        if (cellFull != null) {
                                            // Index 0 marks an obstacle filling the whole tile.
                                            // Index 5 raises any obstacle's cover from 0.25 to
                                            // 0.5. Indices 1 to 4 are read as N, S, E and W sides,
                                            // matching the marks written to the trace.
                                            if (cellFull.substring(0, 1).equals("X")) {
                                                if (!cellFull.substring(5, 6).equals("X")) {
                                                    occupancy += 0.25F;
                                                    lastX = posX;
                                                    lastY = posY;
                                                    yMark = "x";
                                                } else {
                                                    occupancy += 0.5F;
                                                    yMark = "X";
                                                    lastX = posX;
                                                    lastY = posY;
                                                }
                                            } else {
                                                if (cellFull.substring(2, 3).equals("X")) {
                                                    if (cellFull.substring(5, 6).equals("X")) {
                                                        occupancy += 0.5F;
                                                        yMark = "S";
                                                    } else {
                                                        occupancy += 0.25F;
                                                        yMark = "s";
                                                    }
                                                } else {
                                                    yMark = "";
                                                }
                                                // mirror the N facing logic on the tile above
                                                if (posY > 0.0F && rowAbove != startY) {
                                                    String fullAbove = gridBlockFull[cellX][rowAbove];
                                                    if (fullAbove.substring(1, 2).equals("X")) {
                                                        if (fullAbove.substring(5, 6).equals("X")) {
                                                            occupancy += 0.5F;
                                                            yMark = "N";
                                                        } else {
                                                            occupancy += 0.25F;
                                                            yMark = "n";
                                                        }
                                                    }
                                                }
                                                lastX = posX;
                                                lastY = posY;
                                            }
                                        } else {
                                            lastX = posX;
                                            lastY = posY;
                                            yMark = "";
                                        }
                                    } else {
                                        yMark = "";
                                    }
                                    // A character's cover depends on its size: 0.35 when bodyScale
                                    // is above 1, 0.15 when shortSize is set, and 0.25 otherwise.
                                    // Here the character is looked up in the row behind the line,
                                    // not in the current cell.
                                    if (!ignoreCharacters) {
                                        CharacterRenderer character = characters.getCharacter(cellX, rowAbove);
                                        if (character != null) {
                                            float charWeight;
                                            if (character.animations.getBody().bodyScale > 1.0F) {
                                                charWeight = 0.35F;
                                                occupancy += charWeight;
                                            } else if (!character.shortSize) {
                                                occupancy += 0.25F;
                                            } else {
                                                charWeight = 0.15F;
                                                occupancy += charWeight;
                                            }
                                            yMark = "C";
                                        }
                                    }
                                } else if (yInterval < 0.0F) {
                                    String cellWall = gridBlockWall[cellX][cellY];
                                    if (!cellWall.equals("") && cellWall.substring(1, 2).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "N wall blocking at interval " + step);
                                        }
                                        return 1.0F;
                                    }
                                    String cellFull = gridBlockFull[cellX][cellY];
                                    if (posX == lastX && posY == lastY) {
                                        yMark = "";
                                    } else if (cellFull != null) {
                                        if (cellFull.substring(0, 1).equals("X")) {
                                            if (cellFull.substring(5, 6).equals("X")) {
                                                occupancy += 0.5F;
                                                yMark = "X";
                                                lastX = posX;
                                                lastY = posY;
                                            } else {
                                                occupancy += 0.25F;
                                                lastX = posX;
                                                lastY = posY;
                                                yMark = "x";
                                            }
                                        } else {
                                            if (cellFull.substring(1, 2).equals("X")) {
                                                if (cellFull.substring(5, 6).equals("X")) {
                                                    if (debugDrawBlocks) {
                                                        Log.i("GridSelectionStack", trace + "N");
                                                    }
                                                    occupancy += 0.5F;
                                                    yMark = "N";
                                                } else {
                                                    occupancy += 0.25F;
                                                    yMark = "n";
                                                }
                                            } else {
                                                yMark = "";
                                            }
                                            // mirror the S facing logic on the tile below
                                            if (posY < this.layerHeight - 1) {
                                                int rowBelow = (int) (posY + 1.0F);
                                                if (rowBelow != startY) {
                                                    String fullBelow = gridBlockFull[cellX][rowBelow];
                                                    if (fullBelow.substring(2, 3).equals("X")) {
                                                        if (fullBelow.substring(5, 6).equals("X")) {
                                                            occupancy += 0.5F;
                                                            yMark = "S";
                                                        } else {
                                                            occupancy += 0.25F;
                                                            yMark = "s";
                                                        }
                                                    }
                                                }
                                            }
                                            lastX = posX;
                                            lastY = posY;
                                        }
                                    } else {
                                        yMark = "";
                                        lastX = posX;
                                        lastY = posY;
                                    }
                                    // When moving toward smaller Y, any character in the row one
                                    // above the position adds a flat 0.25, whatever its size.
                                    if (!ignoreCharacters && characters.getCharacter(cellX, (int) (posY + 1.0F)) != null) {
                                        occupancy += 0.25F;
                                        yMark = "C";
                                    }
                                } else {
                                    yMark = "";
                                }
                                // On an exact diagonal (xInterval == yInterval), a W-side wall in
                                // the current cell blocks only if the corner is also closed, by a
                                // W-side mark in the row above or an N-side mark in the column to
                                // the west. Otherwise it adds 0.25. On any other slope the wall
                                // blocks outright, except on the opposite diagonal, which gets its
                                // own corner test.
                                if (xInterval > 0.0F) {
                                    String cellWall = gridBlockWall[cellX][cellY];
                                    if (!cellWall.equals("") && cellWall.substring(4, 5).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "W wall blocking at interval " + step);
                                        }
                                        if (xInterval == yInterval) {
                                            String[] column = gridBlockWall[cellX];
                                            int rowAbove = (int) (posY - 1.0F);
                                            if (column[rowAbove].substring(4, 5).equals("X")
                                                    || gridBlockWall[(int) (posX - 1.0F)][rowAbove].substring(1, 2).equals("X")) {
                                                return 1.0F;
                                            }
                                        } else {
                                            // When xInterval == -yInterval, the line runs along
                                            // the opposite diagonal. Here the wall blocks only if
                                            // the current column's row below the position has a
                                            // W-side or N-side wall.
                                            if (xInterval != -yInterval) {
                                                return 1.0F;
                                            }
                                            String[] column = gridBlockWall[cellX];
                                            int rowAbove = (int) (posY - 1.0F);
                                            if (column[rowAbove].substring(4, 5).equals("X")
                                                    || gridBlockWall[cellX][rowAbove].substring(1, 2).equals("X")) {
                                                return 1.0F;
                                            }
                                        }
                                        occupancy += 0.25F;
                                    }
                                    String cellFull = gridBlockFull[cellX][cellY];
                                    if (posX == lastX && posY == lastY) {
                                        xMark = yMark;
                                    } else {
                                        if (cellFull != null) {
                                            if (cellFull.substring(0, 1).equals("X")) {
                                                if (cellFull.substring(5, 6).equals("X")) {
                                                    occupancy += 0.5F;
                                                    xMark = "X";
                                                } else {
                                                    occupancy += 0.25F;
                                                }
                                            } else {
                                                if (cellFull.substring(4, 5).equals("X")) {
                                                    if (cellFull.substring(5, 6).equals("X")) {
                                                        if (debugDrawBlocks) {
                                                            Log.i("GridSelectionStack", trace + "W");
                                                        }
                                                        occupancy += 0.5F;
                                                        xMark = "W";
                                                    } else {
                                                        occupancy += 0.25F;
                                                        xMark = "w";
                                                    }
                                                } else {
                                                    xMark = yMark;
                                                }
                                                // Guard against reading column -1, and skip the
                                                // origin column, which was scored before the loop.
                                                if (posX > 0.0F) {
                                                    float leftX = posX - 1.0F;
                                                    if (leftX != originX) {
                                                        String fullLeft = gridBlockFull[(int) leftX][cellY];
                                                        if (fullLeft.substring(3, 4).equals("X")) {
                                                            if (fullLeft.substring(5, 6).equals("X")) {
                                                                occupancy += 0.5F;
                                                                xMark = "E";
                                                            } else {
                                                                occupancy += 0.25F;
                                                                xMark = "e";
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            xMark = yMark;
                                        }
                                        lastX = posX;
                                        lastY = posY;
                                    }
                                    // When moving toward larger X, a character in the column one
                                    // less than the position adds a flat 0.25.
                                    if (!ignoreCharacters && characters.getCharacter((int) (posX - 1.0F), cellY) != null) {
                                        occupancy += 0.25F;
                                        xMark = "C";
                                    }
                                } else if (xInterval < 0.0F) {
                                    // Moving toward smaller X, the W-side wall of the column to
                                    // the right is the one the line crosses. At the right edge of
                                    // the layer there is no such column, so it is treated as
                                    // empty.
                                    String wallRight;
                                    if (posX < this.layerWidth - 1) {
                                        wallRight = gridBlockWall[(int) (posX + 1.0F)][cellY];
                                    } else {
                                        wallRight = "";
                                    }
                                    if (!wallRight.equals("") && wallRight.substring(4, 5).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "W wall blocking at interval " + step);
                                        }
                                        if (xInterval == yInterval) {
                                            String[] column = gridBlockWall[cellX];
                                            int rowAbove = (int) (posY - 1.0F);
                                            if (column[rowAbove].substring(4, 5).equals("X")
                                                    || gridBlockWall[(int) (posX + 1.0F)][rowAbove].substring(1, 2).equals("X")) {
                                                return 1.0F;
                                            }
                                        } else {
                                            if (xInterval != -yInterval) {
                                                return 1.0F;
                                            }
                                            String[] column = gridBlockWall[cellX];
                                            int rowAbove = (int) (posY - 1.0F);
                                            if (column[rowAbove].substring(4, 5).equals("X")
                                                    || gridBlockWall[cellX][rowAbove].substring(1, 2).equals("X")) {
                                                return 1.0F;
                                            }
                                        }
                                        occupancy += 0.25F;
                                    }
                                    String cellWall = gridBlockWall[cellX][cellY];
                                    // An N-side wall in the current cell blocks only when the line
                                    // also moves in Y. A purely horizontal line passes it.
                                    if (!cellWall.equals("") && cellWall.substring(1, 2).equals("X") && yInterval != 0.0F) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "N wall blocking at interval " + step);
                                        }
                                        return 1.0F;
                                    }
                                    String cellFull = gridBlockFull[cellX][cellY];
                                    if (posX == lastX && posY == lastY) {
                                        xMark = yMark;
                                    } else if (cellFull != null) {
                                        // Moving toward smaller X weighs cover more heavily than
                                        // the other directions. A whole-tile obstacle with index 5
                                        // set, or an E- or W-side one with index 5 set, returns
                                        // 1.0 at once. Without index 5 it adds 0.5 rather than
                                        // 0.25.
                                        if (cellFull.substring(0, 1).equals("X")) {
                                            if (cellFull.substring(5, 6).equals("X")) {
                                                return 1.0F;
                                            }
                                            occupancy += 0.5F;
                                            lastX = posX;
                                            lastY = posY;
                                        } else {
                                            if (cellFull.substring(3, 4).equals("X")) {
                                                if (cellFull.substring(5, 6).equals("X")) {
                                                    if (debugDrawBlocks) {
                                                        Log.i("GridSelectionStack", trace + "E");
                                                    }
                                                    return 1.0F;
                                                }
                                                occupancy += 0.5F;
                                                xMark = "e";
                                            } else {
                                                xMark = yMark;
                                            }
                                            float rightX = posX + 1.0F;
                                            // The origin column is skipped, because its sides were
                                            // scored before the loop.
                                            if (rightX != originX) {
                                                String fullRight = gridBlockFull[(int) rightX][cellY];
                                                if (fullRight.substring(4, 5).equals("X")) {
                                                    if (fullRight.substring(5, 6).equals("X")) {
                                                        return 1.0F;
                                                    }
                                                    occupancy += 0.5F;
                                                    xMark = "w";
                                                }
                                            }
                                            lastX = posX;
                                            lastY = posY;
                                        }
                                    } else {
                                        xMark = yMark;
                                        lastX = posX;
                                        lastY = posY;
                                    }
                                    // When moving toward smaller X, a character in the column one
                                    // greater than the position adds a flat 0.25.
                                    if (!ignoreCharacters && characters.getCharacter((int) (posX + 1.0F), cellY) != null) {
                                        occupancy += 0.25F;
                                        xMark = "C";
                                    }
                                } else {
                                    xMark = yMark;
                                }
                                // A "." in the trace marks a tile that added nothing to the cover.
                                if (!xMark.equals("")) {
                                    trace = trace + xMark;
                                } else {
                                    trace = trace + ".";
                                }
                                // Cover is added up along the whole line, and the walk stops as
                                // soon as it reaches 1.0. For example, four light obstacles at
                                // 0.25 each, or two heavy ones at 0.5 each, block the line
                                // completely.
                                if (occupancy >= 1.0F) {
                                    if (debugDrawBlocks) {
                                        Log.i("GridSelectionStack", trace);
                                    }
                                    return 1.0F;
                                }
                                // remember the column of the tile just evaluated
                                startX = cellX;
                            }
                        }
                        if (debugDrawBlocks) {
                            Log.i("GridSelectionStack", trace);
                        }
                        // The result is always within 0.0 to 1.0, where 0.0 is a clear line.
                        return MathUtils.clamp(occupancy, 0.0F, 1.0F);
                    }
                    // A start tile outside the layer counts as fully blocked, the same as a target
                    // outside it.
                    return 1.0F;
                }
            }
        }
        return 1.0F;
    }

    // Delegates to the current line-of-sight implementation.
    public float blockedLight(int startX, int startY, int targetX, int targetY, Boolean ignoreCharacters, Boolean debugDrawBlocks) {
        float result = blockedLight_new(startX, startY, targetX, targetY, ignoreCharacters, debugDrawBlocks);
        return result;
    }
	
	/**
	 * Returns how much of the view from (x0,y0) to (x1,y1) is blocked, from 0 (clear) to 1 (none).
	 * Any coordinate off the map gives 1. If both points are the same cell, n is 0, the loop never
	 * runs and the result is 0.
	 */
	public float blockedLight_new(int x0, int y0, int x1, int y1, Boolean ignoreCharacters, Boolean debug)
	{
		//exit if invalid coordinates
		if (x1 < 0 || x1 >= layerWidth) return 1f;
		if (y1 < 0 || y1 >= layerHeight) return 1f;
		if (x0 < 0 || x0 >= layerWidth) return 1f;
		if (y0 < 0 || y0 >= layerHeight) return 1f;

		float accumulatedObstruction = 0;	//obstruction calculation, 0 = clear LOS, 1 = no LOS

		//offset x and y coords by 0.5 to align with unit co-ordinates (i.e. decimal portion of coordinate IS position within the cell:
		float xf = x0 + 0.5f;
		float yf = y0 + 0.5f;
		
			myAbilityCaster = activeEffects.checkGridForEffect(x0, y0);	//check for active effects in the origin cell which block light
			if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS)		
			{
				if (debug) Log.i("GridSelectionStack", "activeFX in origin");
				return 1f;
			}
		
		String tileBlock = gridBlockFull[x0][y0];
		if (tileBlock==null) tileBlock="";
		String wallBlock = gridBlockWall[x0][y0];
		if (wallBlock==null) wallBlock="";
		
		if (y1 > y0)	//north
		{
			// A north wall in the origin blocks unless it is an open door with direction "w" and
			// the target is in another column. A tall wall ends the check at 1.
			if (!wallBlock.equals("") && (wallBlock.substring(1, 2).equals("X") && (!getWallTileType(x0, y0).equals("door") || !getWallTileDir(x0, y0).equals("w") || !getWallTileOpens(x0, y0).equals("open") || x1 == x0)))	//north wall present
			{
				if (debug) Log.i("GridSelectionStack", "N wall in origin");
				if (wallBlock.substring(5, 6).equals("X")) return 1f;	//block ENTIRE LOS
				else accumulatedObstruction = 0.5f;	//block HALF of LOS
			}
				

			if (!tileBlock.equals("") && tileBlock.substring(1, 2).equals("X"))
			{
				// These edge checks use "=" rather than "+=", so they replace any value set by the
				// origin wall check.
				if (tileBlock.substring(5, 6).equals("X")) accumulatedObstruction = 0.5f;	//block half LOS
				else accumulatedObstruction = 0.25f;	//block 25% LOS

			}
		}
		else if (y1 < y0)	//south
		{
			if (!tileBlock.equals("") && tileBlock.substring(2, 3).equals("X"))
			{
				if (tileBlock.substring(5, 6).equals("X")) accumulatedObstruction = 0.5f;	//block half LOS
				else accumulatedObstruction = 0.25f;	//block 25% LOS
			}
		}
		if (x1 > x0)	//east
		{
			if (!tileBlock.equals("") && tileBlock.substring(3, 4).equals("X"))
			{
				if (tileBlock.substring(5, 6).equals("X")) accumulatedObstruction = 0.5f;	//block half LOS
				else accumulatedObstruction = 0.25f;	//block 25% LOS
			}
		}
		else if (x1 < x0)	//west
		{
			//west wall present

			if (!wallBlock.equals("") && wallBlock.substring(4, 5).equals("X") && (!getWallTileType(x0, y0).equals("door") || !getWallTileDir(x0, y0).equals("n") || !getWallTileOpens(x0, y0).equals("open") || y1 == y0))
			{
				if (debug) Log.i("GridSelectionStack", "W wall in origin");
				if (wallBlock.substring(5, 6).equals("X")) return 1f;	//block ENTIRELY LOS
				else accumulatedObstruction = 0.5f;	//block HALF LOS
			}
			if (!tileBlock.equals("") && tileBlock.substring(4, 5).equals("X"))
			{
				if (tileBlock.substring(5, 6).equals("X")) accumulatedObstruction = 0.5f;	//block HALF LOS
				else accumulatedObstruction = 0.25f;
			}
		}

		//x and y are position of square being calculated now:
		int x = x0;
		int y = y0;
		
		int dx = Math.abs(x0 - x1);
		int dy = Math.abs(y0 - y1);
		// Ten steps per cell along the longer axis. For example, (2,3) to (7,5) gives dx=5, dy=2,
		// n=50, xinc=0.1 and yinc=0.04.
		int n = (dx > dy) ? Math.abs(x0 - x1) * 10 : Math.abs(y0 - y1) * 10;	//multiply by ten to fix x/y increment rounding errors	

		float xinc = (float) (x1 - x0) / (float) n;
		float yinc = (float) (y1 - y0) / (float) n;

		int i=1;
		int x_prev = x; int y_prev = y;	//cell the ray was in at the previous step
		// The cell the loop ends in never has its pending value committed, so the target cell's
		// own contents never add to the result.
		float pendingObstruction = 0f;	//obstruction gathered in the current cell, added once the ray leaves it
		while (i<=n && accumulatedObstruction < 1.0f)
		{
			xf = xf + xinc;
			yf = yf + yinc;
			x = (int)xf;
			y = (int)yf;
			
			if (x < 0 || x >= layerWidth) return 1f;	//extreme left/right: block entirely
			if (y < 0 || y >= layerHeight) return 1f;	//extreme top/bottom: block entirely

			if (x != x_prev || y != y_prev)	//entered a new cell: commit the obstruction of the previous one
			{
				if (pendingObstruction > 0f)
				{
					accumulatedObstruction = accumulatedObstruction + pendingObstruction;
					// Stop early once the committed total reaches full obstruction.
					if (accumulatedObstruction >= 1.0f) return 1f;
					x_prev = x; y_prev = y;
					pendingObstruction = 0f;
				}
				else
				{
					x_prev = x; y_prev = y;
				}
			}

			//walls on the west and north edges of the current cell:
			boolean w_N = false;
			boolean w_W = false;
			boolean w_T = false;
			if (gridBlockWall[x][y] != null && !gridBlockWall[x][y].equals(""))
			{
				w_N = gridBlockWall[x][y].substring(1, 2).equals("X");
				w_W = gridBlockWall[x][y].substring(4, 5).equals("X");
				w_T = gridBlockWall[x][y].substring(5, 6).equals("X");
			}
			// Edge walls add straight to the total on every step that falls inside the 0.2 band,
			// not once per cell. Several steps in the band of a tall wall (0.5 each) reach 1.
			if (xf - x <= 0.2f)
			{
				if (w_W && w_T) accumulatedObstruction = accumulatedObstruction + 0.5f;
				else if (w_W) accumulatedObstruction = accumulatedObstruction + 0.065f;
			}
			if (yf - y >= 0.8f)
			{
				if (w_N && w_T) accumulatedObstruction = accumulatedObstruction + 0.5f;
				else if (w_N) accumulatedObstruction = accumulatedObstruction + 0.065f;
			}	
				
			//calc obstruction for tall walls between sq crossing over vertex:
			if (xinc < 0f)		//going WEST
			{
				// xinc equals ±yinc only when dx equals dy. The ray then passes exactly through
				// cell corners, so the walls meeting at that corner are checked as well. A tall
				// wall adds 0.25 and a checkForWall hit adds 0.125.
				if (xinc==yinc)	//going SW
				{
					if (isTallWall(xf, yf - 1f, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf - 1f, yf - 1f, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf - 1f, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf - 1f, yf, direction.WEST)) accumulatedObstruction += 0.25f;
					//check for any partial walls in the path of the corner:
					
					if (checkForWall(xf,yf-1f,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf-1f,yf-1f,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf-1f,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf-1f,yf,direction.WEST)) accumulatedObstruction += 0.125f;
					
					
				}
				else if (xinc==-yinc)
				{
					if (isTallWall(xf, yf + 1f, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf - 1f, yf, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf, direction.NORTH)) accumulatedObstruction += 0.25f;
					
					if (checkForWall(xf,yf+1f,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf-1f,yf,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf,direction.NORTH)) accumulatedObstruction += 0.125f;
					
				}
			}
			else if (xinc > 0f)
			{
				if (xinc==yinc)
				{
					if (isTallWall(xf + 1f, yf, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf + 1f, yf, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf + 1f, yf + 1f, direction.WEST)) accumulatedObstruction += 0.25f;
					
					if (checkForWall(xf+1f,yf,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf+1f,yf,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf+1f,yf+1f,direction.WEST)) accumulatedObstruction += 0.125f;
					
					
				}
				else if (xinc==-yinc)
				{
					if (isTallWall(xf + 1f, yf, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf - 1f, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf + 1f, yf - 1f, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf + 1f, yf - 1f, direction.WEST)) accumulatedObstruction += 0.25f;
					
					if (checkForWall(xf+1f,yf,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf-1f,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf+1f,yf-1f,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf+1f,yf-1f,direction.WEST)) accumulatedObstruction += 0.125f;
					
				}
				
			}
			

			//calc obstruction for current SQUARE (after offset calcs above to determine entry to square)
			
			float obs = 1.0f;
			// These values are added on every step the ray spends in the cell. A tall full block
			// commits at least 0.5 once the ray leaves it. A low full block adds only 0.025 per
			// step.
			if (Math.abs(xinc) == Math.abs(yinc)) obs = 0.5f;	//crossing diagonally: half obstruction
			

			// Only the first matching branch applies. The edge branches count only steps within
			// 0.2 of that edge.
			if (gridBlockNoWalls[x][y]==null || gridBlockNoWalls[x][y].equals("") ) 
			{
			}
			else if (gridBlockNoWalls[x][y].substring(0, 1).equals("X")) 
			{
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.025f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}

			else if (yf < y + 1 && yf >= y + 0.8f && gridBlockNoWalls[x][y].substring(1, 2).equals("X"))	//north
			{
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.125f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}
			else if (yf >= y && yf < y + 0.20f && gridBlockNoWalls[x][y].substring(2, 3).equals("X"))	//south
			{	
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.125f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}
			else if (xf < x + 1 && xf >= x + 0.8f && gridBlockNoWalls[x][y].substring(3, 4).equals("X"))	//east
			{
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.125f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}
			else if (xf >= x && xf < x + 0.20f && gridBlockNoWalls[x][y].substring(4, 5).equals("X"))	//west
			{
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.125f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}	

			
			
			// When ignoreCharacters is true, static effects in the path are skipped as well, not
			// only characters.
			if (!ignoreCharacters)
			{
					//calculate perceived characters LOS blocking
					losCharacter = characters.getCharacterPerceived(x, y);
					if (losCharacter != null)
					{
						boolean block = false;
						
						//margin of the cell the character does not cover, larger for smaller bodies
						float tallness = MathUtils.clamp(0.2f + 0.4f * (1f - losCharacter.animations.getBody().bodyScale), 0f, 1f);
						if (!(xf - x < tallness || xf - x > 1f - tallness))
						{
								if (yf - y >= tallness && yf - y <= 1f - tallness) block = true;
						}
						
						if (block)
						{
							if (losCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP || losCharacter.stats.isDown() || losCharacter.isLow() || losCharacter.shortSize || losCharacter.animations.usingSwimAnimations)
							{
								pendingObstruction = (float) (pendingObstruction + 0.05d);	//block 5% of LOS
							}
							else if (losCharacter.wingedFlying || losCharacter.stats.isLevitating())
							{
								pendingObstruction = (float) (pendingObstruction + 0.15d);	//block 15% of LOS
							}
							else
							{
								pendingObstruction = pendingObstruction + 0.10f;	//block 10% of LOS
								
							}
						} 
					}
					
					//calculate ActiveEffects (transforms) LOS blocking:
					if (activeEffects!=null) 
					{
						myAbilityCaster = activeEffects.checkGridForStaticEffect(x, y);	// check for static effects which block light			
						if (myAbilityCaster!= null && myAbilityCaster.ability != null)
						{
							float goo = myAbilityCaster.ability.LOSOpacity;
							// This replaces, rather than adds to, whatever the cell has gathered
							// so far, including the character's share.
							if (myAbilityCaster.ability.blocksLOS) pendingObstruction = goo * 1f;
						}
						
					}
			}	//end of !ignoreCharacters
			
			i++;
			
		}

		if (debug) Log.i("GridSelectionStack", "blockedLight(): from " + x0 + "," + y0 + " to " + x1 + "," + y1 + " int=" + n + " xInc=" + xinc + " yInc=" + yinc);

		//clamp accumulated obstruction to 0.0f-1.0f

		accumulatedObstruction = MathUtils.clamp(accumulatedObstruction, 0f, 1f);
		return accumulatedObstruction;
	}

	/**
	 * Same as the six-argument form with no tile-type filter.
	 */
	public Vector2 getEmptyGridSquare(int x, int y, int range, int minDist, Boolean axisOnly)
	{
		return getEmptyGridSquare(x,y,range,minDist,axisOnly,"");
	}
	
	/**
	 * Returns a new vector holding a free, passable cell, or (-1,-1) if none is found. A negative
	 * range searches the whole map.
	 */
	public Vector2 getEmptyGridSquare(int x, int y, int range, int minDist, Boolean axisOnly, String passableTileTypes)
	{
		Vector2 targetVector = new Vector2(-1,-1);
		Vector2 emptyVector = new Vector2(-1,-1);

		int minX, minY, maxX, maxY, randX, randY;
				
		String[] ptt = passableTileTypes.split(";");
		// Negative range is widened so the clamps below cover the whole layer.
		if (range < 0) range = 10000;

		minX = x - range; 
		if (minX < 0) minX = 0;
		maxX = x + range; 
		if (maxX > layerWidth - 1) maxX = layerWidth-1;		
		minY = y - range; 
		if (minY < 0) minY = 0;
		maxY = y + range; 
		if (maxY > layerHeight - 1) maxY = layerHeight-1;

		int loopCount = 20;
		// (-1,-1) marks "not found yet", so this loop runs until a cell is accepted or 20 tries
		// are used up.
		while (loopCount > 0 && targetVector.x==-1 && targetVector.y==-1)
		{
			loopCount --;
			// Generate random x,y coords in grid square range defined by originating sq and range
			if (maxX - minX > 0) randX = MathUtils.random(maxX - minX) + minX;
			else randX = minX;
			if (maxY - minY > 0) randY = MathUtils.random(maxY - minY) + minY;
			else randY = minY;

			if (axisOnly) if (randX != x && randY!= y) continue;
			
			// Each offset must be 0 or at least minDist, and the Manhattan distance must be at
			// least minDist. For example, with minDist 2, (x, y+3) passes.
			if (Math.abs(randX - x) < minDist && randX != x) continue;
			if (Math.abs(randY - y) < minDist && randY != y) continue;
			if (Math.abs(randX - x) + Math.abs(randY - y) < minDist) continue;

			Boolean fail = false;
			for (int i=0; i < characters.getCharacters().size(); i++)
			{
				
				myCharacter = characters.getCharacters().get(i);
				if ((int)myCharacter.getGridX() == randX && (int)myCharacter.getGridY() == randY) fail = true;
				
			}			
			
			// "" means no filter. Otherwise the ground tile type must match one of the
			// ";"-separated names.
			if (!passableTileTypes.equals(""))
			{
				Boolean passed = false;
				String cellType = getCellTileType(myGroundMapLayer, randX, randY);
				for (int i=0; i < ptt.length; i++)
				{
					if (cellType.equals(ptt[i])) passed = true;
				}
				if (!passed) fail = true;
			}
			
			
			if (fail == false)
			{
				if (isCellPassable(randX, randY))
				{
					targetVector.x = randX;
					targetVector.y = randY;
					
					return targetVector;
				}
			}
		}
		
		// if no empty square identified in 20 random tries, use exhaustive method - get ALL empty squares in range then pick one
		
		ArrayList<Vector2> emptyVectorArray = new ArrayList<Vector2>();			
		
				for (int emX=minX; emX<=maxX; emX++)
				{
					for (int emY=minY; emY<=maxY; emY++)
					{
						// This pass ignores axisOnly and the tile-type filter. It also requires
						// both offsets to be at least minDist, so with minDist 2, (x, y+3) is
						// rejected here.
						if (Math.abs(emX - x) < minDist) continue;
						if (Math.abs(emY - y) < minDist) continue;
					
						Boolean fail = false;
						
						//check if any characters in range:
						for (int i=0; i < characters.getCharacters().size(); i++)
						{						
							myCharacter = characters.getCharacters().get(i);
							if ((int)myCharacter.getGridX() == emX && (int)myCharacter.getGridY() == emY) fail = true;							
						}												
						
						if (!fail)
						{
							if (isCellPassable(emX, emY))
							{
								emptyVector.x = emX; 
								emptyVector.y = emY;
								// A copy is stored because emptyVector is reused for every cell.
								emptyVectorArray.add(emptyVector.cpy());
							}
						}
					}
				}
		
		
		
		//select random emptysquare from array:
		if (emptyVectorArray.size() == 0) return targetVector;
		else
		{
			emptyVector = emptyVectorArray.get(MathUtils.random(emptyVectorArray.size()-1));		
			emptyVectorArray.clear();			
			return emptyVector;
		}
	}
	
	/**
	 * Picks a random passable, unoccupied, not fully blocked cell whose roomGrid value equals
	 * roomNumber, or returns (-1,-1). The loops stop one short of the width and height, so the
	 * last column and row are never chosen.
	 */
	public Vector2 getRandomEmptySpotInRoom(int roomNumber, int[][] roomGrid)
	{
		myVectorArray = new ArrayList<Vector2>();
		Boolean empty = false;
		
		for (int y=0; y < layerHeight - 1; y++)
		{
			
			for (int x=0; x < layerWidth - 1; x++)
			{
				empty = true;
				
				if (roomGrid[x][y] != roomNumber) continue;

				if (gridBlockFull[x][y] != null && !gridBlockFull[x][y].equals(""))
					{
						if (gridBlockFull[x][y].substring(0, 1).equals("X")) empty = false;
						}
				
				if (!isCellPassable(x, y)) empty = false;
									
				for (int ii=0; ii < characters.getCharacters().size(); ii++)
				{
						myCharacter = characters.getCharacters().get(ii);
						if ((int)myCharacter.getGridX() == x && (int)myCharacter.getGridY() == y) empty = false;
				}


				if (empty) myVectorArray.add(new Vector2(x, y));
			}
			
			
		}

		if (myVectorArray.size()==0)
		{
			Log.i("GridSelectionStack", "No empty spot could be found in room #" + roomNumber);
			return new Vector2(-1,-1);
		}

		int index = MathUtils.random(myVectorArray.size()-1);
		Vector2 spot = myVectorArray.get(index);
		
		myVectorArray.clear();	//empty the list
		
		return spot;		
	}
	
	/**
	 * Returns -2 when there is no room grid or (x,y) is off the map.
	 */
	public int getRoomNumber(int x, int y)
	{
		int roomNumber=0;
		if (roomNumberGrid == null) return -2;
		if (x < 0 || x > layerWidth - 1 || y < 0 || y > layerHeight - 1) return -2;

		roomNumber = roomNumberGrid[x][y];		
		return roomNumber;
	}
	
	/**
	 * Numbers past the end map to NONE. roomNo must not be negative, since only the upper bound is
	 * checked; the -2 from getRoomNumber is not mapped here.
	 */
	public Library.roomTypes getRoomType(int roomNo)
	{
		
		if (roomTypesGrid == null) return Library.roomTypes.NONE;
		if (roomNo > roomTypesGrid.length-1) return Library.roomTypes.NONE;
		else
		{
			return roomTypesGrid[roomNo];
		}
		
	}
	
	/**
	 * Counts with the same distance and axisOnly rules as the random pass of getEmptyGridSquare,
	 * with no tile-type filter. A negative range is not widened, so the bounds cross and the count
	 * is 0.
	 */
	public int getNumberOfEmptyGridSquares(int x, int y, int range, int minDist, Boolean axisOnly)	//used only to return number of choices, not to actually return a choice
	{
		int minX, minY, maxX, maxY;
		int nf = 0;	//number found
				
		//clamp the search area to the map boundaries
		minX = x - range; 
		if (minX < 0) minX = 0;
		maxX = x + range; 
		if (maxX > layerWidth - 1) maxX = layerWidth-1;		
		minY = y - range; 
		if (minY < 0) minY = 0;
		maxY = y + range; 
		if (maxY > layerHeight - 1) maxY = layerHeight-1;
		
				for (int emX=minX; emX<=maxX; emX++)
				{
					for (int emY=minY; emY<=maxY; emY++)
					{
						if (axisOnly) if (emX != x && emY != y) continue;
						if (Math.abs(emX - x) < minDist && emX != x) continue;
						if (Math.abs(emY - y) < minDist && emY != y) continue;
						if (Math.abs(emX - x) + Math.abs(emY - y) < minDist) continue;
					
						Boolean fail = false;
						
						//check if any characters in range:
						for (int i=0; i < characters.getCharacters().size(); i++)
						{
							
							myCharacter = characters.getCharacters().get(i);
							if ((int)myCharacter.getGridX() == emX && (int)myCharacter.getGridY() == emY) fail = true;
							
						}						
						if (!fail)
						{
							if (isCellPassable(emX, emY))
							{
								nf ++;
							}
						}
					}
				}
		
		return nf;
	}
	
	
	/**
	 * True if any character other than objectOwnerId has (x,y) as its next move target.
	 */
	public Boolean someoneMovingToSquare(UUID objectOwnerId, int x, int y)
	{
		//check that no other character is currently moving to target square
		for (int i=0; i < characters.getCharacters().size(); i++)
		{
			myCharacter = characters.getCharacters().get(i);
			if (myCharacter.getId() == objectOwnerId) continue;
			if (myCharacter.getNextMoveX() == x && myCharacter.getNextMoveY() == y) return true;
		}
		return false;
	}
    /**
     * This is indexed [x][y] and is read with the ground layer's bounds, so it must be at least
     * that size in both directions.
     */
            // Interaction code for each cell, or null where there is none.
                         // The last ground or wall map tile looked up.
                        // The last surface map tile looked up.
                        // The last wall map tile looked up.


    // Kinds of interactive object a cell can hold.
    public enum objectInteractType {
        NOTHING,
        LOCK,
        TRAP,           // A trap on a container or object.
        FLOOR_TRAP,     // A trap on a floor tile.
        STUCK,
        TRIGGER,        // A numbered trigger.
        TRIGGER_EFFECT,
        MACHINE,        // An object that has a counter.
        EXIT
    }

    // Routine to check if the player character or a monster can move over a grid entry.
    public Boolean isCellPassable(int x, int y) {
        Boolean result = false;

        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return result;
        }

        // Check for walls, or other blocking interact objects, or blocking features as defined in the tileset.
        int cellTileId = getCellTileId(myGroundMapLayer, x, y);
        int cellTileId2 = getCellTileId(mySurfaceMapLayer, x, y);
        int cellTileId3 = getCellTileId(myWallMapLayer, x, y);

        // A cell with no ground tile skips every ground, surface and wall check, so only the
        // object layer decides whether it is passable.
        if (cellTileId != 0) {
            // Get the tile settings.
            mt = library.getMapTileFromLibrary(cellTileId);

            // This is reset on every call so a surface tile from an earlier cell is not reused
            // when this cell has none.
            smt = null;
            if (cellTileId2 != 0) {
                smt = library.getMapTileFromLibrary(cellTileId2);
            }

            // This is reset for the same reason, so a wall tile from an earlier cell is not
            // reused.
            wmt = null;
            if (cellTileId3 != 0) {
                wmt = library.getMapTileFromLibrary(cellTileId3);
            }

            // If there's a blocker defined for the tile, then we will not allow passage.
            if (mt != null) {
                // The blocker is expected to be non-null, since equals is called on it. An empty
                // blocker means no restriction. The non-empty check keeps substring(0, 1) in
                // range.
                if (!mt.blocker.equals("")) {
                    if (mt.blocker.substring(0, 1).equals("X")) {
                        return result;
                    }
                    if (mt.blocker.substring(0, 1).equals("B")) {
                        return result;
                    }
                    // This check runs after the ground X and B checks, so a C surface can't
                    // override those. It does override ground W, L, E and G. It returns true at
                    // once, so the object layer is never consulted for such a cell.
                    if (smt != null) {
                        if (smt.blocker.startsWith("C")) {
                            // A surface blocker starting with C permits passage.
                            return true;
                        }
                    }
                    // A ground W blocker blocks only when it starts with WX. A plain W falls
                    // through to the later checks.
                    if (mt.blocker.substring(0, 1).equals("W") || mt.blocker.substring(0, 1).equals("L")) {
                        if (mt.blocker.startsWith("WX")) {
                            return false;
                        }
                        if (mt.blocker.startsWith("L")) {
                            return result;
                        }
                    }
                    if (mt.blocker.substring(0, 1).equals("E")) {
                        return result;
                    }
                    if (mt.blocker.substring(0, 1).equals("G")) {
                        return result;
                    }
                }
            }

            // If there's a blocker in the surface map defined for the tile, then we will not allow passage.
            if (smt != null) {
                if (!smt.blocker.equals("")) {
                    if (smt.blocker.substring(0, 1).equals("X")) {
                        return false;
                    }
                    if (smt.blocker.substring(0, 1).equals("B")) {
                        return result;
                    }
                    if (smt.blocker.substring(0, 1).equals("E")) {
                        return false;
                    }
                    if (smt.blocker.substring(0, 1).equals("G")) {
                        return result;
                    }
                }
            }

            // Disallow passage for wall types when there's explicitly a blocker for the wall map.
            if (wmt != null) {
                if (!wmt.blocker.equals("")) {
                    if (wmt.blocker.substring(0, 1).equals("X")) {
                        return false;
                    }
                }
            }
        }

        // Check to see if there's an object there that blocks movement.
        cellTileId = getCellTileId(myObjectMapLayer, x, y);
        // Any object tile blocks movement, whatever its tile settings.
        if (cellTileId != 0) {
            return false;
        }

        return true;
    }

    // Check to see if there's an active trigger at the selected point. If it is, returns true.
    public Boolean checkForActiveTrigger(int x, int y) {
        Boolean result = false;

        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return result;
        }

        // If there's a trigger at the selected point then find the associated trigger number.
        String s = interactGrid[x][y];
        if (s == null) {
            return result;
        }
        if (s.length() < 2) {
            return result;
        }

        // Only A codes are triggers. A bare "A" is already rejected by the length check, so at
        // least one character follows the A.
        if (s.substring(0, 1).equals("A")) {
            s = getObjectInteractDifficulty(x, y);
            // If the text after the A is not numeric, the cell is treated as an inactive trigger
            // instead of failing in Integer.valueOf.
            if (!library.isNumeric(s)) {
                return result;
            }
            // Check to see if the trigger is active.
            return library.getActiveTrigger(Integer.valueOf(s));
        }

        return result;
    }

    // Check the interact stack at the selected location. Returns the kind of interactive object there.
    public objectInteractType getObjectInteractType(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return objectInteractType.NOTHING;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return objectInteractType.NOTHING;
        }

        // If there's an interact at the selected point.
        String s = interactGrid[x][y];
        if (s == null) {
            return objectInteractType.NOTHING;
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return objectInteractType.NOTHING;
        }

        // Only the first character picks the type. Later characters are difficulty, counter or
        // detected flag, and they don't affect it.
        s = s.substring(0, 1);

        if (s.equals("M")) {
            return objectInteractType.MACHINE;
        }
        if (s.equals("L")) {
            return objectInteractType.LOCK;
        }
        if (s.equals("S")) {
            return objectInteractType.STUCK;
        }
        if (s.equals("Z")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("Y")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("X")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("T")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("P")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("E")) {
            return objectInteractType.TRAP;
        }
        if (s.equals("A")) {
            return objectInteractType.TRIGGER;
        }
        if (s.equals("B")) {
            return objectInteractType.TRIGGER_EFFECT;
        }
        if (s.equals("C")) {
            return objectInteractType.EXIT;
        }
        if (s.equals("F")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("N")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("V")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("H")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("J")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("K")) {
            return objectInteractType.FLOOR_TRAP;
        }
        if (s.equals("I")) {
            return objectInteractType.FLOOR_TRAP;
        }

        return objectInteractType.NOTHING;
    }

    // Check to see if a locked object is at the selected point. Returns the lock difficulty character.
    public String getLockedObjectDifficulty(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a locked object at the selected point then find the associated difficulty.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getLockedObjectDifficulty(" + String.valueOf(x) + "," + String.valueOf(y) + "): s=" + s);
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        // The second character is the lock difficulty. For example, "L3" gives "3". The Z, Y and X
        // trap codes also carry a difficulty here.
        if (s.substring(0, 1).equals("L")) {
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("Z")) {
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("Y")) {
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("X")) {
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("B") && (isDoorway(x, y) || isSecretDoor(x, y))) {
            // A B marker on a door or secret door gives difficulty X.
            return "X";
        }

        return "";
    }

    // Check to see if a machine object is at the selected point. Returns the machine object counter.
    public String getMachineObjectCounter(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a machine object at the selected point then find the associated counter.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getMachineObjectCounter(): s=" + s);
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        if (s.substring(0, 1).equals("M")) {
            // The counter is one character, so "M5" gives "5" and any later characters are
            // ignored.
            return s.substring(1, 2);
        }

        return "";
    }

    // Check to see if a trap is at the selected point. Returns the trap type character.
    public String getTrapType(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a trap at the selected point then find the associated type.
        String s = interactGrid[x][y];
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        // Container codes are tried first. G appears in both lists, so it is always reported from
        // the container check.
        String s1 = getTrapTypeContainer(x, y);
        if (!s1.equals("")) {
            return s1;
        }

        // Look for floor traps.
        return getTrapTypeFloor(x, y);
    }

    // Check to see if a floor trap is at the selected point. Returns the floor trap type character.
    public String getTrapTypeFloor(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a trap at the selected point then find the associated type.
        String s = interactGrid[x][y];
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        Log.i("GridSelectionStack", "getTrapTypeFloor(" + String.valueOf(x) + ", " + String.valueOf(y) + "): s=" + s);

        s = s.substring(0, 1);

        if (s.equals("G")) {
            return s;
        }
        if (s.equals("F")) {
            return s;
        }
        if (s.equals("N")) {
            return s;
        }
        if (s.equals("V")) {
            return s;
        }
        if (s.equals("H")) {
            return s;
        }
        if (s.equals("J")) {
            return s;
        }
        if (s.equals("K")) {
            return s;
        }
        if (s.equals("I")) {
            return s;
        }

        return "";
    }

    // Check to see if a container trap is at the selected point. Returns the trap type character.
    public String getTrapTypeContainer(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's a trap at the selected point then find the associated type.
        String s = interactGrid[x][y];
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        Log.i("GridSelectionStack", "getTrapTypeContainer(" + String.valueOf(x) + ", " + String.valueOf(y) + "): s=" + s);

        s = s.substring(0, 1);

        // Look for container traps.
        if (s.equals("T")) {
            return s;
        }
        if (s.equals("P")) {
            return s;
        }
        if (s.equals("E")) {
            return s;
        }
        if (s.equals("Z")) {
            return s;
        }
        if (s.equals("Y")) {
            return s;
        }
        if (s.equals("X")) {
            return s;
        }
        if (s.equals("G")) {
            return s;
        }

        return "";
    }

    // Get a floor trap from the map library at the indicated location and return the map tile.
    public MapTile getFloorTrapMapTile(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return null;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return null;
        }

        // If there's a trap at the selected point then find the associated type.
        String s = interactGrid[x][y];
        if (s == null) {
            return null;
        }
        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return null;
        }
        Log.i("GridSelectionStack", "getFloorTrapMapTile(" + String.valueOf(x) + ", " + String.valueOf(y) + "): s=" + s);
        s = s.substring(0, 1);
        String s1 = "";
        if (s.equals("F")) {
            s1 = "trap_floor_explode";
        }
        if (s.equals("N")) {
            s1 = "trap_floor_poison";
        }
        if (s.equals("V")) {
            s1 = "trap_floor_spikes_vertical";
        }
        if (s.equals("H")) {
            s1 = "trap_floor_spikes_horizontal";
        }
        if (s.equals("J")) {
            s1 = "trap_floor_fire";
        }
        if (s.equals("K")) {
            s1 = "trap_floor_shock";
        }
        if (s.equals("I")) {
            s1 = "trap_floor_ice";
        }

        // Codes with no floor trap tile name, including G, give null.
        if (s1.equals("")) {
            return null;
        }

        // Get a floor trap map tile from the library.
        s = library.getMapTileIdChoices("interact_tiles", "", s1, "", "", "", false);
        int cellTileId = library.getRandomChoiceInt(s);
        // A choice of 0 means no matching tile, and null is returned.
        if (cellTileId != 0) {
            return library.getMapTileFromLibrary(cellTileId);
        }

        return null;
    }

    // Get the interact at this location in the grid.
    public String getInteract(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // Get the current value of this interact, if any.
        if (interactGrid[x][y] == null) {
            return "";
        }

        return interactGrid[x][y];
    }

    // Check to see if an object is stuck at the selected point. Returns the difficulty of unsticking it.
    public String getStuckObjectDifficulty(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's something thats stuck at the selected point then find the associated difficulty.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getStuckObjectDifficulty(" + String.valueOf(x) + "," + String.valueOf(y) + ") : s=" + s);
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        if (s.substring(0, 1).equals("S")) {
            // The second character is the unsticking difficulty. For example, "S4" gives "4".
            return s.substring(1, 2);
        }
        if (s.substring(0, 1).equals("B") && (isDoorway(x, y) || isSecretDoor(x, y))) {
            // A B marker on a door or secret door gives difficulty X.
            return "X";
        }

        return "";
    }

    // Routines to check if an object is present at the selected point that needs to be interacted with. Returns the difficulty.
    public String getObjectInteractDifficulty(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return "";
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return "";
        }

        // If there's an object that needs to be interacted with at the selected point then find the associated difficulty.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getObjectInteractDifficulty(): s=" + s);
        if (s == null) {
            return "";
        }

        // Make sure the string is at least 2 bytes.
        if (s.length() < 2) {
            return "";
        }

        // If the string starts with an A, then return it without the A.
        if (s.startsWith("A")) {
            // Every A in the code is removed, not just the leading one, and the rest is returned
            // whole. For example, "A12" gives "12", which checkForActiveTrigger reads as trigger
            // number 12.
            return s.replace("A", "");
        }

        // Other codes give only their second character, whatever their first. For example, "L3X"
        // gives "3".
        return s.substring(1, 2);
    }

    // Routine to check if an object has already been detected. Returns true if so.
    public Boolean getObjectDetected(int x, int y) {
        Boolean result = false;

        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return result;
        }

        // Get the interact at the selected point.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "getObjectDetected(): s=" + s);
        if (s == null) {
            return result;
        }

        // Make sure the string is at least 3 bytes; the third byte is X if the object has already been detected.
        if (s.length() < 3) {
            return result;
        }

        // The third character is the detected flag. For example, "T2X" gives true and "T2" gives
        // false.
        return s.substring(2, 3).equals("X");
    }

    // Routine to mark the location as already detected.
    public void markObjectDetected(int x, int y) {
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myGroundMapLayer.getWidth() - 1) {
            return;
        } else if (y < 0 || y > myGroundMapLayer.getHeight() - 1) {
            return;
        }

        // Get the interact at the selected point.
        String s = interactGrid[x][y];
        Log.i("GridSelectionStack", "markObjectDetected(): s=" + s);
        if (s == null) {
            return;
        }

        // Put the X in the third byte.
        if (s.length() == 0) {
            return;
        } else if (s.length() == 1) {
            // A one-character code is padded with a space, so the X still lands third. For
            // example, "T" becomes "T X".
            interactGrid[x][y] = interactGrid[x][y] + " X";
        } else if (s.length() > 2) {
            // Anything past the second character is dropped, so "A12" becomes "A1X". A cell
            // already marked, such as "T2X", stays "T2X".
            interactGrid[x][y] = interactGrid[x][y].substring(0, 2) + "X";
        } else {
            interactGrid[x][y] = interactGrid[x][y] + "X";
        }
    }

    // Routine to check if the indicated cell is a doorway.
    public Boolean isDoorway(int x, int y) {
        Boolean result = false;

        // Door checks use the wall layer's own size and accept a missing wall layer, unlike the
        // other methods, which assume the ground layer is set.
        if (myWallMapLayer == null) {
            return result;
        }
        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myWallMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myWallMapLayer.getHeight() - 1) {
            return result;
        }

        // Check the tile, and return true if it is a door that is not secret.
        int cellTileId = getCellTileId(myWallMapLayer, x, y);
        // This overwrites the shared mt field, so a tile kept from isCellPassable is replaced.
        mt = library.getMapTileFromLibrary(cellTileId);

        if (mt != null) {
            // Any type containing "door" or "grate" counts, except exactly "secret_door".
            return (mt.type.contains("door") || mt.type.contains("grate")) && !mt.type.equals("secret_door");
        }

        return false;
    }

    // Routine to check if the indicated cell is a door, doorway or secret door.
    public Boolean isDoorwayOrSecret(int x, int y) {
        Boolean result = false;

        if (myWallMapLayer == null) {
            return result;
        }

        // Make sure the value asked for is within the map range. Otherwise it may crash the program.
        if (x < 0 || x > myWallMapLayer.getWidth() - 1) {
            return result;
        } else if (y < 0 || y > myWallMapLayer.getHeight() - 1) {
            return result;
        }

        // Check the tile, and return true if it is a door.
        int cellTileId = getCellTileId(myWallMapLayer, x, y);
        mt = library.getMapTileFromLibrary(cellTileId);

        if (mt != null) {
            // Secret doors count here because "secret_door" contains "door".
            return mt.type.contains("door") || mt.type.contains("grate");
        }

        return false;
    }

    /**
     * Returns false when the wall layer is absent, the cell is out of range or the tile id is
     * unknown. Each query overwrites the shared mt field.
     */
    public Boolean isSecretDoor (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > myWallMapLayer.getWidth() - 1) return false;
        if (y < 0 || y > myWallMapLayer.getHeight() - 1) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return (mt.type.equals("secret_door"));
        return false;
    }

    public Boolean isSecretDoorWest (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return (mt.type.equals("secret_door") && mt.dir.equals("w"));
        return false;
    }

    public Boolean isSecretDoorNorth (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return (mt.type.equals("secret_door") && mt.dir.equals("n"));
        return false;
    }

    /**
     * Doorways live only on the north or west edge of a cell. So a move south reads the north edge
     * of the cell at y-1, and a move east reads the west edge of the cell at x+1. Any direction
     * other than s, e or w counts as north. direction must not be null.
     */
    public Boolean isDoorwayBlockingMovement(int x, int y, String direction) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;

        Boolean IsDirNorthSouth = true;
        if (direction.toLowerCase().equals("s")) y--;
        else if (direction.toLowerCase().equals("e")) {
            x++;
            IsDirNorthSouth = false;
        } else if (direction.toLowerCase().equals("w")) IsDirNorthSouth = false;

        // For north/south moves, a north-edge door blocks while closed and a west-edge door blocks
        // while not closed. For east/west moves the roles swap. A cell with no doorway never
        // blocks.
        if (IsDirNorthSouth) {
            if (isDoorwayNorth(x,y)) {
                return isDoorClosed(x,y);
            } else if (isDoorwayWest(x,y)) {
                return !isDoorClosed(x,y);
            } else return false;
        } else {
            if (isDoorwayNorth(x,y)) {
                return !isDoorClosed(x,y);
            } else if (isDoorwayWest(x,y)) {
                return isDoorClosed(x,y);
            } else return false;
        }
    }

    /**
     * Counts door or grate tiles on the west edge. Smashed tiles and secret doors are excluded.
     */
    public Boolean isDoorwayWest (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return ((mt.type.contains("door") || mt.type.contains("grate")) &&
                !mt.type.contains("smashed") &&
                mt.dir.equals("w") &&
                !mt.type.equals("secret_door"));
        return false;
    }

    public Boolean isDoorwayNorth (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return ((mt.type.contains("door") || mt.type.contains("grate")) &&
                !mt.type.contains("smashed") &&
                mt.dir.equals("n") &&
                !mt.type.equals("secret_door"));
        return false;
    }

    /**
     * Smashed doors are never closed. isDoorClosed and isDoorOpen are not opposites: a tile whose
     * opens is neither "closed" nor "open" gives false from both.
     */
    public Boolean isDoorClosed(int x, int y) {
        if (!isDoorway(x, y)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);
        mt = library.getMapTileFromLibrary(index);
        if (mt != null) {
            if (mt.type.equals("door_smashed")) return false;
            return (mt.opens.equals("closed"));
        }
        return false;
    }

    /**
     * Like isDoorwayNorth, but secret doors also count. Smashed tiles are still excluded.
     */
    public Boolean isDoorwayOrSecretNorth (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return ((mt.type.contains("door") || mt.type.contains("grate") || mt.type.equals("secret_door")) &&
                !mt.type.contains("smashed") &&
                mt.dir.equals("n"));
        return false;
    }

    public Boolean isDoorwayOrSecretWest (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return ((mt.type.contains("door") || mt.type.contains("grate") || mt.type.equals("secret_door")) &&
                !mt.type.contains("smashed") &&
                mt.dir.equals("w"));
        return false;
    }

    /**
     * A smashed door always counts as open.
     */
    public Boolean isDoorOpen(int x, int y) {
        if (!isDoorway(x, y)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);
        mt = library.getMapTileFromLibrary(index);
        if (mt != null) {
            if (mt.type.equals("door_smashed")) return true;
            return (mt.opens.equals("open"));
        }
        return false;
    }

    /**
     * No bounds check. The grid is indexed [x][y].
     */
    public MapTile getInteractMapTile(int x, int y) {
        return library.getMapTileFromLibrary(interactGrid[x][y]);
    }

    public Boolean activateTrigger(int id, CharacterRenderer activator, int sx, int sy, HistoryLogObject log,
                                   BitmapFont myFont, CombatActivity activity) {
        Log.i("GridSelectionStack", "activateTrigger(" + id + ") for " + activator.stats.getCharacterName() + " at " + sx + ", " + sy);
        MapParamTrigger trigger = library.getMapParamTrigger(id);
        // Unknown trigger ids and unhandled types return false. Known types return true even when
        // no effect spot is found.
        if (trigger == null) return false;
        String key = "" + id;
        ArrayList<Vector2> locs = new ArrayList<Vector2>();
        // Spots are collected row by row from y = 0, so locs.get(0) is the lowest spot in y, then
        // in x. FALLING_TREES uses it as its anchor.
        for (int y = 0; y < myGroundMapLayer.getHeight(); y++) {
            for (int x = 0; x < myGroundMapLayer.getWidth(); x++) {
                // An effect spot is an interact cell starting with "B" whose second character
                // equals the trigger id. For example, id 3 matches "B3". Only that one character
                // is compared, so only ids 0 to 9 can match. A value starting with "B" needs at
                // least two characters, or substring throws.
                if (getInteract(x,y).startsWith("B") && getInteract(x,y).substring(1, 2).equals(key)) {
                    Log.i("GridSelectionStack", "   * Adding effect spot " + x + ", " + y);
                    locs.add(new Vector2(x, y));
                }
            }
        }
        if (locs.size() == 0) Log.i("GridSelectionStack","No effect spots found!");

        // Process trigger
        Log.i("GridSelectionStack", "trigger type=" + trigger.type.toString());
        int index;
        Boolean rotate;
        switch (trigger.type) {
            case LOG:
                // Falls back to "chime" when the trigger names no sound.
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName); else library.playSound("chime");
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case ENABLE_EXIT:
                // param = "", logEntry = string_id
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                // The chime plays only when there is a log entry and no sound of its own.
                library.exitDisabled = false;
                if (!trigger.logEntry.equals("")) {
                    log.add(trigger.logEntry);
                    if (trigger.soundName.equals("")) library.playSound("chime");
                }
                break;
            case REMOVE_SURFACE:
                // param = "", logEntry = string_id
                for (int i = 0; i < locs.size(); i++) {
                    CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                    if (blocker == null) {
                        setCellTileId(mySurfaceMapLayer, 0, (int) locs.get(i).x, (int) locs.get(i).y, false);
                        updateGridBlockers((int) locs.get(i).x, (int) locs.get(i).y);
                        ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int) locs.get(i).x, (int) locs.get(i).y, false);
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case REPLACE_SURFACE:
                // param = tile_id_choices, logEntry = string_id
                index = library.getRandomChoiceInt(trigger.param);
                if (library.getMapTileFromLibrary(index) != null) {
                    for (int i = 0; i < locs.size(); i++) {
                        CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                        if (blocker == null) {
                            Boolean flip = MathUtils.random(1) == 0;
                            setCellTileId(mySurfaceMapLayer, index, (int) locs.get(i).x, (int) locs.get(i).y, flip);
                            updateGridBlockers((int) locs.get(i).x, (int) locs.get(i).y);
                            ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int) locs.get(i).x, (int) locs.get(i).y, false);
                        }
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case REVEAL:
                // param = reveal_radius, logEntry = string_id
                int reveals = 3;
                if (!trigger.param.equals("")) {
                    reveals = Integer.valueOf(trigger.param);
                }
                for (int i = 0; i < locs.size(); i++) {
                    activity.discoverMap((int) locs.get(i).x, (int) locs.get(i).y, reveals, true);
                    // The screen is centred on each spot in turn, so it ends on the last one.
                    activity.centerScreen((int) locs.get(i).x, (int) locs.get(i).y);
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName); else library.playSound("chime");
                if (!trigger.logEntry.equals("")) {
                    log.add(trigger.logEntry);
                    activity.pause(2f);
                }
                break;
            case ACTIVATE_DEVICE:
                // param = interact value, logEntry = string_id
                activity.activateDevice(Integer.valueOf(trigger.param) - 1);
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) {
                    log.add(trigger.logEntry);
                    if (trigger.soundName.equals("")) library.playSound("chime");
                    activity.pause(2f);
                }
                break;
            case REPLACE_GROUND:
                // param = tile_id, logEntry = string_id
                index = Integer.valueOf(trigger.param);
                if (library.getMapTileFromLibrary(index) != null) {
                    for (int i = 0; i < locs.size(); i++) {
                        CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                        if (blocker == null) {
                            setCellTileId(myGroundMapLayer, index, (int) locs.get(i).x, (int) locs.get(i).y, false);
                            updateGridBlockers((int) locs.get(i).x, (int) locs.get(i).y);
                            ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int) locs.get(i).x, (int) locs.get(i).y, false);
                        }
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case ROCKS:
                // param = rock tiles' id choices, logEntry = string_id
                String tile_name = library.getMapTileIdChoices("rock_tiles", "", "rock", "", "", "");
                if (!trigger.param.equals("")) tile_name = trigger.param;
                for (int i = 0; i < locs.size(); i++) {
                    CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                    if (blocker == null) {
                        rotate = MathUtils.random(1) == 0;
                        index = library.getRandomChoiceInt(tile_name);
                        setCellTileId(mySurfaceMapLayer, index, (int) locs.get(i).x, (int) locs.get(i).y, rotate);
                        updateGridBlockers((int) locs.get(i).x, (int) locs.get(i).y);
                        ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int) locs.get(i).x, (int) locs.get(i).y, false);
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case FALLING_TREES:
                // param = "", logEntry = string_id
                tile_name = library.getMapTileIdChoices("tree_tiles", "", "fallen_tree", "l", "", "");
                String tile_name2 = library.getMapTileIdChoices("tree_tiles", "", "fallen_tree", "r", "", "");
                int x,y,z,a;
                // Only the first effect spot is used. An x of -1 skips placement, but sound and
                // log still run.
                if (locs.size() > 0 && (int) locs.get(0).x != -1) {
                    x = (int) locs.get(0).x;
                    y = (int) locs.get(0).y;
                    // Offsets of the fallen tree pieces from the first effect spot
                    String[] leaves_x = "0;1;1;2;2".split(";");
                    String[] front_x =  "0;1;1;2;2".split(";");
                    String[] front_y =  "0;1;0;1;2".split(";");
                    String[] front_dir =  "N;N;E;W;N".split(";");  // direction characters will move away from effect
                    String[] tile_dir = "L;R;R;L;L".split(";");    // left/right tile choice to select for tiles
                    String[] tile_flip = "0;0;1;1;0".split(";");   // flip tile

                    for (a = 0; a < leaves_x.length; a++) {
                        int i = library.getRandomChoiceInt((tile_dir[a].equals("L")) ? tile_name : tile_name2);
                        if (library.getMapTileFromLibrary(i) != null) {
                            // Place a fallen tree piece, moving any character out of the way
                            z = Integer.valueOf(front_x[a]) + x;
                            int zy = y + Integer.valueOf(front_y[a]);

                            CharacterRenderer character = checkSquareForCharacter(z, y);
                            // A character in the way is pushed one square in front_dir[a] before
                            // the piece is placed.
                            if (character != null) character.setMoveTo(activator.mySelectionStack, front_dir[a], 1f, false, false, false, log);
                            setCellTileId(mySurfaceMapLayer, i, z, zy, tile_flip[a].equals("1"));
                            updateGridBlockers(z, zy);
                            ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece(z, zy, false);
                        }
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case MONSTERS:
                // param = monster choices, logEntry - string_id
                int mapSpacing = map.getProperties().get("tileheight", Integer.class);
                // Adjustment in strength based on number of players
                float adjustStats = 1.25f;
                int numPlayers = characters.getExpeditionPlayers().size();
                if (numPlayers == 1) adjustStats = 0.625f;
                else if (numPlayers == 2) adjustStats = 0.75f;
                else if (numPlayers == 3) adjustStats = 0.875f;
                else if (numPlayers >= 4) adjustStats = 1f;
                int difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
                // Each difficulty step away from 2 changes strength by 15%. For example, 2 players
                // at difficulty 3 gives 0.75 * 1.15 = 0.8625, and at difficulty 0 it gives 0.75 *
                // 0.7 = 0.525.
                adjustStats = adjustStats * (1.0f + (difficulty - 2) * 0.15f);

                Log.i("GridSelectionStack", "ajustStats=" + adjustStats + ", # spots=" + locs.size());
                // Counts monsters actually created, not spots. It serves as each monster's index
                // and decides whether the character list is refreshed.
                int loc_index = 0;
                for (int i = 0; i < locs.size(); i++) {
                    CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                    if (blocker == null) {
                        String mapname = library.getRandomChoice(trigger.param);
                        Monster mon = library.getMonster(mapname);
                        // Every monster from one trigger shares this group name.
                        String un = "TriggerGroup" + trigger.id;
                        if (mon != null) {
                            Log.i("GridSelectionStack", "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                            Log.i("GridSelectionStack", "+++++ CREATING MONSTER #" + loc_index + " " + mon.name + " (Group " + un + ") ++++");
                            Log.i("GridSelectionStack", "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                            // MathUtils.random(2) returns 0, 1 or 2, so the level is the average
                            // minus up to 2. The result is cast to int and never drops below 1.
                            int level = (int) (characters.getExpeditionAverageLevel() - MathUtils.random(2));
                            if (level < 1) level = 1;
                            CharacterRenderer rend = library.generateMonster(characters, mapname, (int) locs.get(i).x, (int) locs.get(i).y, mon.name, loc_index,
                                    level, "", mapSpacing, adjustStats, false, myFont, null, 0);
                            // Spawned monsters enter combat at once, hidden, and attack the
                            // nearest target.
                            rend.inCombat = true;
                            rend.stats.hidden = true;
                            rend.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
                            if (rend.animations.animationExists("Appear")) rend.animations.setCurrentAnimation("Appear", "", 0);
                            ScreenManager.getInstance().getLibrary().getRenderer().updateOneCharacterPosition(rend);
                            rend.retrievePortrait(log);
                            loc_index++;
                        }
                    } else {
                        Log.i("GridSelectionStack","Effect spot " + (int) locs.get(i).x+", "+(int) locs.get(i).y+" already has a character in it - not spawning monster");
                    }
                }
                // Unlike the other cases, sound and log entry are skipped when every spot was
                // occupied or no monster resolved.
                if (loc_index > 0) {                                                // If a monster was actually created, then update for combat...
                    library.getRenderer().updateCharacterList();
                    if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                    if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                }
                break;
            default:
                Log.i("GridSelectionStack", "unhandled trigger type " + trigger.type.toString());
                // Returns without sound or log.
                return false;
        }
        return true;
    }
	

	public Boolean interractWithWallTile(final int x, final int y, UUID movingCreatureId, final Boolean bash, final Boolean pick, final Boolean silent, HistoryLogObject historyLog) {
		Boolean result = false;

		if (movingCreatureId == null)
			return result; // nobody to perform any actions

		Log.i("GridSelectionStack", "interractWithWallTile()");

		int mapTileId = getCellTileId("walls", x, y);
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			String newMapTileId = mt.linkedId;
			String soundName = mt.soundName;

			if (isDoorway(x, y) || isSecretDoor(x, y)) {
				// get its details
				String doorDifficulty = getStuckObjectDifficulty(x, y);
				String doorLocked = getLockedObjectDifficulty(x, y);
				
				
				// is somebody standing there?
				Boolean doorBlocked = false;
				myCharacter = checkSquareForCharacter(x, y);
				if (myCharacter != null) {
					doorBlocked = true;
					
					// if the character on that grid is the character we are checking for then we do not need to check about being blocked
					if (myCharacter.getId() == movingCreatureId)
						doorBlocked = false;
				}
				
				Log.i("GridSelectionStack", "doorDifficulty=" + doorDifficulty + " doorLocked=" + doorLocked + " doorBlocked=" + doorBlocked);
				
				// can you autopassby?
				if ((!doorDifficulty.equals("")) || (!doorLocked.equals("")) || (doorBlocked) || (bash)) {
					// check the doors specifics and see if it allows actions
					if (bash) {
						// Bashing swaps in a random smashed variant with the same type and
						// direction. An empty choice leaves newMapTileId empty, so the wall is not
						// replaced.
						String choices = library.getMapTileIdChoices("cliff_tiles",
								"", mt.type + "_smashed", mt.dir, "", "");
						// could have random generate a mapTile
						String randomChoice = library.getRandomChoice(choices);
						newMapTileId = randomChoice;

						if (!randomChoice.equals("")) {
							mt = library.getMapTileFromLibrary(randomChoice);
							if (mt != null)
								soundName = mt.soundName;
						}

					}
					else { 
						// A locked door refuses the action unless pick or silent is set.
						if (!doorLocked.equals("")) {
							if ((!pick) && (!silent)) {
								return result;
							}
						}
					}
					
					if ((!bash) && (!pick) && (!silent)) {
						return result;
					}
				}
				
				// A plain interaction is refused when another character stands on the square.
				// Bash, pick or silent clears the square's blocker instead.
				if ((!bash) && (!pick) && (!silent)) {
					// check the square for any character objects
					myCharacter = characters.getCharacter(x, y);
					if (myCharacter != null) {
						// do not allow interact if the player is in the way
						if (myCharacter.getId() != movingCreatureId)
							return result;
					}
				}
				else {
					// remove the blocker
					interactGrid[x][y] = "";
				}

			}
			else { // TODO: some stuff here should probably now be done on tiles as opposed to walls
				
				// Non-door walls only react to triggers, and only an active SWITCH_WALL trigger
				// changes the map.
				if (getObjectInteractType(x, y) == objectInteractType.TRIGGER) {
					String strTriggerId = getObjectInteractDifficulty(x, y);
	
					if (!strTriggerId.equals("")) {
						// The trigger id stored in the interact grid must be numeric, or
						// Integer.valueOf throws.
						int triggerId = Integer.valueOf(strTriggerId);
						
						MapParamTrigger mapTrigger = library.getMapParamTrigger(triggerId);
						if (mapTrigger != null) {
							Boolean active = library.getActiveTrigger(Integer.valueOf(strTriggerId));
							Log.i("GridSelectionStack", "HIT TRIGGER #" + strTriggerId + " (active=" + active + ")"	);
						
							// if not active then ignore
							if (active) {
								// get the list of effect spots
								ArrayList<Vector2> spotList = new ArrayList<Vector2>();
								for (int ty = 0; ty < myGroundMapLayer.getHeight(); ty++) {
									for (int tx = 0; tx < myGroundMapLayer.getWidth(); tx++) {
										if (getInteract(tx,ty).startsWith("B")) {
											// Effect spots are interact cells holding "B" followed
											// by the trigger id, and only the single character
											// after "B" is compared, so a trigger id must be one
											// character long to reach any spot.
											if (getInteract(tx,ty).substring(1, 2).equals(strTriggerId)) {
												Log.i("GridSelectionStack", "   * Adding effect spot " + (tx) + ", " + (ty));
												spotList.add(new Vector2(tx, ty));
											}
										}
									}
								}
	
								if (spotList.size() == 0) {
									Log.i("GridSelectionStack", "No effect spots found!");								
								}
								
								Log.i("GridSelectionStack", "trigger type=" + mapTrigger.type.toString());
									
								// handle updating the map pieces!
								switch (mapTrigger.type) {
								case SWITCH_WALL:
									String[] param = mapTrigger.param.split(";");
							        for (int elist = 0; elist < spotList.size(); elist++) {
										// check for the button film
										int filmId = getCellTileId(mySurfaceMapLayer, x, y);
										// toggle the button film (if one exists!)
										if (filmId != 0) {
											
											MapTile mapTile = library.getMapTileFromLibrary(filmId);
											if (mapTile != null) {
												if (!mapTile.linkedId.equals("")) {
													Log.i("GridSelectionStack", "changing surface mapTile to " + mapTile.linkedId);
												    Boolean flip = getCellTileFlip(mySurfaceMapLayer, x,y);
												    if (!mapTile.soundName.equals("")) {
												    	library.playSound(mapTile.soundName);
												    }
												    setCellTileId(mySurfaceMapLayer, Integer.valueOf(mapTile.linkedId), x, y, flip);
												    updateGridBlockers(x, y);
												    
												}
											}
										}
									
							        
										// using the param toggle walls at effect spots
										int wallId = getCellTileId(myWallMapLayer, (int)spotList.get(elist).x, (int)spotList.get(elist).y);
										if (wallId != 0) {
											// The param holds two wall tile ids as "a;b". A wall
											// equal to a becomes b, and any other wall becomes a.
											// With "12;34", 12 turns to 34 and 34 back to 12.
											int toggledTileId = (wallId == Integer.valueOf(param[0])) ? Integer.valueOf(param[1]) : Integer.valueOf(param[0]);
	
											// check that the maptile exists (before we change the tile)
											MapTile mapTile = library.getMapTileFromLibrary(toggledTileId);
											if (mapTile != null) {
												Boolean flip = getCellTileFlip(myWallMapLayer, x,y);
												
												setCellTileId(myWallMapLayer, toggledTileId, (int)spotList.get(elist).x, (int)spotList.get(elist).y, flip);
												updateGridBlockers((int)spotList.get(elist).x, (int)spotList.get(elist).y);
												ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int)spotList.get(elist).x, (int)spotList.get(elist).y, false);
	
												if (!library.getMapTileFromLibrary(toggledTileId).soundName.equals("")) {
													// A tile's own sound plays only when the trigger has
													// no sound. The trigger's sound plays once after the
													// loop.
													if (mapTrigger.soundName.equals(""))
														library.playSound(library.getMapTileFromLibrary(toggledTileId).soundName);
												}
											}
										}
									}
	
									if (!mapTrigger.soundName.equals("")) {
										library.playSound(mapTrigger.soundName);
									}
									
									if (!mapTrigger.logEntry.equals("")) {
										String newEntry = mapTrigger.logEntry;
										if (historyLog != null) 
											historyLog.add(newEntry);
									}
	
									break;
								default:
									break;
								}
							}
						}
					}
				}
			}

			// if we have a soundName play it
			if (!soundName.equals("")) {
				if (!silent)
					library.playSound(soundName);
			}

			// if we changed the mapTileId then update the map
			if (!newMapTileId.equals("")) {
				// Both "" and "XXX" mean the tile stays as it is. Silent mode also skips the tile
				// change, not just the sound.
				if (!newMapTileId.equals("XXX")) { // TODO: there is a better way to get a "no map tile" thing going..		
					if (!silent) {
						Log.i("GridSelectionStack", "changing mapTile to " + newMapTileId);
						setCellTileId("walls", (Integer.valueOf(newMapTileId)), x, y, false);
						updateGridBlockers(x, y);
					}
				}
			}

			// wall TILE found
			result = true;
		}

		return result;
	}

	public Boolean interractWithObjectTile(final int x, final int y, ObjectList objectList, final UUID movingCreatureId, final Boolean bash, final Boolean pick, final Boolean silent) {
		Boolean result = false;

		if (movingCreatureId == null)
			return result; // nobody to perform any actions

		Log.i("GridSelectionStack", "interractWithObjectTile()");

		// Get the object at this square
		myObjectItem = objectList.getContainer(x, y);

		if (myObjectItem != null) {

			mt = myObjectItem.getMapTile(library);

			if (mt != null) {
				Integer.valueOf(mt.id);	
				String newMapTileId = mt.linkedId;
				String soundName = mt.soundName;

				// can you open the object?
				String objectLocked = getLockedObjectDifficulty(x, y);
				
				Log.i("GridSelectionStack", "Locked=" + objectLocked);
				
				if (!objectLocked.equals("")) {  // TODO: also check for trap:  getTrapData(x, y);
					// check the containers specifics and see if it allows actions
					if (objectLocked.equals("X")) { // check that not "trapped"
						return result;
					}
					else if (bash) {
						if (!mt.linkedId.equals("")) {
							// update the object to the next mapTileLink
							Log.i("GridSelectionStack", "setting mt to the linkedId (" + mt.linkedId + ")");
						}
					}
					else {
						if ((!pick) && (!silent))  
							return result;
					}
				}
					
				if ((!bash) && (!pick) && (!silent)) {
					// check the square for any character objects
					myCharacter = characters.getCharacter(x, y);
					if (myCharacter != null) {
						// do not allow interact if the player is in the way
						if (myCharacter.getId() != movingCreatureId)
							return result;
					}
				}
				else {
					// remove the blocker
					interactGrid[x][y] = "";
				}
				
				// if we have a soundName play it
				if (!soundName.equals("")) {
					if (!silent)
						library.playSound(soundName);
				}

				// if we changed the mapTileId then update the object
				if (mt.opens.equals("closed") || mt.opens.equals("")) {
					if (mt.type.equals("monolith")) {
						// don't do anything... just play the sound!
					}
					else if (!mt.linkedId.equals("")) {
						if (!mt.linkedId.equals("XXX")) {			
							if (!silent) {
								Log.i("GridSelectionStack", "changing mapTile to " + mt.linkedId);
								myObjectItem.setMapTileId(mt.linkedId, false);
								library.getRenderer().updateObjectPositions();
								library.getRenderer().updateObjectLighting(this, x, y); // just refresh the light value
								updateGridBlockers(x, y);
							} 
						}
							
					}
				}

				// object TILE found
				result = true;
			}
			else {
				Log.i("GridSelectionStack", "object has no mapTile");				
			}
		}
		else {
			Log.i("GridSelectionStack", "No object found in position");
			
		}
		return result;
	}

	public void setInteractGrid(final int x, final int y, String value) {
		// ignore positions outside the map
		if (x >= 0 && x <= (myGroundMapLayer.getWidth() - 1) && y >= 0 && y <= (myGroundMapLayer.getHeight() - 1)) {
			interactGrid[x][y] = value;
		}
	}
	
	public Boolean canCampInSquare(final int sx, final int sy, final int sz) {
		Boolean result = false;

		// area around the square that has to be free, depending on the party size
		int sx1 = 1;
		int sx2 = 0;
		int sy1 = 1;
		int sy2 = 0;

		if (sz == 1) {
			sx2 = 0;
			sy2 = 0;
		} else if (sz == 2) {
			sx2 = 1;
			sy2 = 0;
		} else if (sz > 4) {
			sx2 = 2;
			sy2 = 1;
		} else {
			sx2 = 1;
			sy2 = 1;
		}

		for (int ty = sy - sy1; ty <= sy + sy2; ty++) {
			for (int tx = sx - sx1; tx <= sx + sx2; tx++) {

				// check if out of bounds (in which case we exit)
				if (ty < 0 || ty > mySurfaceMapLayer.getHeight() - 1) {
					return result;
				}

				if (tx < 0 || tx > mySurfaceMapLayer.getWidth() - 1) {
					return result;
				}
								
				// handle each outside mapTile layer (wall, surface, objects, characters, etc)
				if (squareBlocked(sx, sy, tx, ty, false, false, false, true, null, false, true, true)) 
					return result;
				if (isCellWater(tx, ty))
					return result;
				if (isCellBeach(tx, ty))
					return result;
				if (isCellSwamp(tx, ty))
					return result;
			}
		}

		result = true;
		return result;
	}

    /**
     * Returns true at the first blocker found, so the order of checks decides which debug line is
     * logged. North is +y, matching canMoveToCell where "N" adds one to y. Every code indexed at 5
     * must have at least six characters, or substring throws StringIndexOutOfBoundsException.
     */
    public Boolean squareBlocked(float x, float y, int gridX, int gridY, Boolean drawingLOS, Boolean ignoreX, Boolean ignoreY,
                                 Boolean ignoreCharacters, UUID ignoreUUID, Boolean ignoreObjects, Boolean ignorePreviousGrids, Boolean moving) {
        Boolean debugBlocked = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
        if (debugBlocked) {
            Log.i("GridSelectionStack", "squareBlocked(): gridX=" + x + " gridY=" + y + " destX=" + gridX + " destY=" + gridY + " overObjects=" + drawingLOS + " ignoreObjects=" + ignoreObjects);
        }
        // Points outside the layer always block. Only x and y are bounds-checked here; the
        // destination cell is not.
        if (x < 0 || x >= layerWidth || y < 0 || y >= layerHeight) {
            return true;
        }

        // cell the checked point lies in
        int cellX = (int) (x);
        int cellY = (int) (y);

        // if current grid is the desired then LOS is available from this square in any direction
        if ((int) (x) == gridX)
            ignoreX = true;
        if ((int) (y) == gridY)
            ignoreY = true;

        // if there's a character in that grid square, movement is blocked
        if (!ignoreCharacters && !((int) (x) == gridX && (int) (y) == gridY)) {
            // The character list is fetched again on every iteration, so its size is read fresh
            // each pass.
            for (int i = 0; i < characters.getCharacters().size(); i++) {
                myCharacter = characters.getCharacters().get(i);
                if (myCharacter.stats.visiblyBlocksPath(!ignorePreviousGrids)) {
                    float myCharX = myCharacter.getGridX();
                    float myCharY = myCharacter.getGridY();

                    // With previous grids not ignored, the live position replaces the grid cell,
                    // so a character still moving blocks where it is drawn.
                    if (!ignorePreviousGrids) {
                        myCharX = myCharacter.getPositionX();
                        myCharY = myCharacter.getPositionY();
                    }

                    // The point must lie strictly inside the character's cell. For a character at
                    // 3, x=3.2 gives |3.5-3.2|=0.3 and blocks, while x=3.0 gives exactly 0.5 and
                    // does not. When drawing LOS, dead characters never block.
                    if (Math.abs(myCharX + 0.5f - x) < 0.5f && Math.abs(myCharY + 0.5f - y) < 0.5f
                            && (!drawingLOS || !myCharacter.stats.isDead())) {
                        // With no UUID given, any overlapping character blocks. Otherwise every
                        // character except the one with the given id blocks.
                        if (ignoreUUID == null) {
                            if (debugBlocked) {
                                Log.i("GridSelectionStack", "  move blocked by character at grid " + x + "," + y + ":" + myCharacter.stats.getCharacterName());
                            }
                            return true;
                        } else if (myCharacter.getId() != ignoreUUID) {
                            if (debugBlocked) {
                                Log.i("GridSelectionStack", "  move blocked by character at grid " + x + "," + y + ":" + myCharacter.stats.getCharacterName());
                            }
                            return true;
                        }
                    }
                }
            }
        }

        if (!ignoreObjects) {
            // check if there are effects on the grid square
            if (cellX != gridX && cellY != gridY) {
                // This lookup rounds to the nearest cell, unlike cellX and cellY, which truncate.
                // For example, x=2.6 looks up effects in cell 3 but objects in cell 2. The lookup
                // runs only when the point differs from the destination on both axes.
                myAbilityCaster = activeEffects.checkGridForEffect((int) (x + 0.5f), (int) (y + 0.5f));
                if (myAbilityCaster != null && myAbilityCaster.ability != null) {
                    // An effect that blocks LOS also blocks movement, because this check comes
                    // before the drawingLOS test.
                    if (myAbilityCaster.ability.blocksLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  move blocked by effect at grid " + x + "," + y + " blocking LOS");
                        }
                        return true;
                    }
                    if (!drawingLOS) {
                        if (myAbilityCaster.ability.blocksMovement) {
                            if (debugBlocked) {
                                Log.i("GridSelectionStack", "  move blocked by effect at grid " + x + "," + y + " blocking movement");
                            }
                            return true;
                        }
                    }
                }
            }

            // next, check the objects
            String fullObjectBlock = combineBlockers(checkObjectGrid(cellX, cellY), checkObjectItemsGrid(cellX, cellY));
            // For movement, any type other than "0", " " or "E" blocks unless the cell is webbed.
            // For LOS, the type must be non-"0" and index 5 must be something other than "0" or "
            // ".
            if (fullObjectBlock.length() > 0) {
                if (!drawingLOS) {
                    if (!(fullObjectBlock.substring(0, 1).equals("0")) && !(fullObjectBlock.substring(0, 1).equals(" "))
                            && !(fullObjectBlock.substring(0, 1).equals("E")) && !isCellWeb(cellX, cellY)) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  move blocked by object/effect at grid " + x + "," + y + ":" + fullObjectBlock);
                        }
                        return true;
                    }
                } else {
                    if (!(fullObjectBlock.substring(0, 1).equals("0")) && !(fullObjectBlock.substring(5, 6).equals("0"))
                            && !(fullObjectBlock.substring(5, 6).equals(" ")) && !isCellWeb(cellX, cellY)) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  LOS blocked by object/effect at grid " + x + "," + y + ":" + fullObjectBlock);
                        }
                        return true;
                    }
                }
            }
        }

        // next, check the walls
        String fullBlock = checkWallGrid(cellX, cellY);

        // Only the side facing the destination is checked. For movement any closed side blocks;
        // for LOS the side blocks only when index 5 is also "X".
        if (!ignoreY) {
            if ((fullBlock.substring(1, 2).equals("X")) && gridY > y && ((!drawingLOS) || (fullBlock.substring(5, 6).equals("X")))) {
                if (debugBlocked) {
                    Log.i("GridSelectionStack", "  N wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                }
                return true;
            } // north wall
            if ((fullBlock.substring(2, 3).equals("X")) && gridY < y && ((!drawingLOS) || (fullBlock.substring(5, 6).equals("X")))) {
                if (debugBlocked) {
                    Log.i("GridSelectionStack", "  S wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                }
                return true;
            } // south wall
        }
        if (!ignoreX) {
            if ((fullBlock.substring(3, 4).equals("X")) && gridX > x && ((!drawingLOS) || (fullBlock.substring(5, 6).equals("X")))) {
                if (debugBlocked) {
                    Log.i("GridSelectionStack", "  E wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                }
                return true;
            } // east wall
            if ((fullBlock.substring(4, 5).equals("X")) && gridX < x && ((!drawingLOS) || (fullBlock.substring(5, 6).equals("X")))) {
                if (debugBlocked) {
                    Log.i("GridSelectionStack", "  W wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                }
                return true;
            } // west wall
        }

        // check for diagonal moves
        if ((gridX - x) == 1 && (gridY - y) == -1) {
            // These diagonal tests use exact float equality, so they only fire when x and y are
            // whole numbers one step from the destination. Only WEST and NORTH are passed to
            // wallBlocks; the other sides are reached through the neighbouring cell's coordinates.
            // A diagonal step is refused when two wall segments meet in a corner or form a
            // straight run along the edge being crossed.
            if (wallBlocks(gridX, gridY, direction.WEST)) {
                if (wallBlocks(gridX - 1, gridY, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  NW corner wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
                if (wallBlocks(gridX, gridY + 1, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long W wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
            if (wallBlocks(gridX, gridY, direction.NORTH)) {
                if (wallBlocks(gridX - 1, gridY, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long N wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
        }
        // This case covers a destination one step toward +x and one toward +y from the point.
        if ((gridX - x) == 1 && (gridY - y) == 1) {
            if (wallBlocks(gridX, gridY - 1, direction.NORTH)) {
                if (wallBlocks(gridX, gridY, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  SW corner wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
                if (wallBlocks(gridX - 1, gridY - 1, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long S wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
            if (wallBlocks(gridX, gridY, direction.WEST)) {
                if (wallBlocks(gridX, gridY - 1, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long W wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
        }
        // This case covers a destination one step toward -x and one toward -y.
        if ((gridX - x) == -1 && (gridY - y) == -1) {
            if (wallBlocks(gridX, gridY, direction.NORTH)) {
                if (wallBlocks(gridX + 1, gridY, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  NE corner wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
                if (wallBlocks(gridX + 1, gridY, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long N wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
            if (wallBlocks(gridX + 1, gridY, direction.WEST)) {
                if (wallBlocks(gridX + 1, gridY + 1, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long E wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
        }
        // This case covers a destination one step toward -x and one toward +y.
        if ((gridX - x) == -1 && (gridY - y) == 1) {
            if (wallBlocks(gridX + 1, gridY, direction.WEST)) {
                if (wallBlocks(gridX, gridY - 1, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  SE corner wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
                if (wallBlocks(gridX + 1, gridY - 1, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long E wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
            if (wallBlocks(gridX, gridY - 1, direction.NORTH)) {
                if (wallBlocks(gridX + 1, gridY - 1, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long S wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
        }

        // Next, check the ground textures
        if (moving) {
            // Ground codes are only checked for movement. LOS callers skip this whole block.
            String fullGroundBlock = "";
            if (gridBlockFull[cellX][cellY] == null) {
                fullGroundBlock = combineBlockers(combineBlockers(checkSurfaceGrid(cellX, cellY), checkGroundGrid(cellX, cellY)), checkEffectsGrid(cellX, cellY));
            } else {
                // Effect codes are merged fresh even when the cell has a cached code, so the cache
                // holds only the static layers.
                fullGroundBlock = combineBlockers(gridBlockFull[cellX][cellY], checkEffectsGrid(cellX, cellY));
            }

            if (!ignoreObjects) { // combine with a check on objects on that square
                fullGroundBlock = combineBlockers(fullGroundBlock, checkObjectItemsGrid(cellX, cellY));
            }

            if (fullGroundBlock.length() > 0) {
                if (!drawingLOS) {
                    // These surface types are walkable: "0", " ", "P", "C", "E", "W", "L", "F" and
                    // "Z". Any other type blocks unless the cell is webbed.
                    if (!(fullGroundBlock.substring(0, 1).equals("0")) && !(fullGroundBlock.substring(0, 1).equals(" ")) && !(fullGroundBlock.substring(0, 1).equals("P"))
                            && !(fullGroundBlock.substring(0, 1).equals("C")) && !(fullGroundBlock.substring(0, 1).equals("E")) && !(fullGroundBlock.substring(0, 1).equals("W"))
                            && !(fullGroundBlock.substring(0, 1).equals("L")) && !(fullGroundBlock.substring(0, 1).equals("F")) && !(fullGroundBlock.substring(0, 1).equals("Z")) && !isCellWeb(cellX, cellY)) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  surface blocked at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    }
                    // A "W" or "L" code with all four sides closed still blocks, even though those
                    // types pass the check above. This needs at least five characters.
                    if (fullGroundBlock.substring(0, 5).equals("WXXXX") || fullGroundBlock.substring(0, 5).equals("LXXXX")) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  move blocked by water at grid " + x + "," + y);
                        }
                        return true;
                    }
                }

                if (!ignoreY) {
                    if ((fullGroundBlock.substring(1, 2).equals("X")) && gridY > y && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  N object blocking at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // north wall
                    // This LOS variant has no drawingLOS condition, so during a move a side marked
                    // at index 5 blocks too.
                    if ((fullGroundBlock.substring(1, 2).equals("X")) && gridY > y && (fullGroundBlock.substring(5, 6).equals("X"))) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  N object blocking LOS at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // north wall
                    if ((fullGroundBlock.substring(2, 3).equals("X")) && gridY < y && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  S object blocking at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // south wall
                    if ((fullGroundBlock.substring(2, 3).equals("X")) && gridY < y && (fullGroundBlock.substring(5, 6).equals("X"))) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  S object blocking LOS at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // south wall
                }
                if (!ignoreX) {
                    if ((fullGroundBlock.substring(3, 4).equals("X")) && gridX > x && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  E object blocking at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // east wall
                    if ((fullGroundBlock.substring(3, 4).equals("X")) && gridX > x && (fullGroundBlock.substring(5, 6).equals("X"))) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  E object blocking LOS at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // east wall
                    if ((fullGroundBlock.substring(4, 5).equals("X")) && gridX < x && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  W object blocking at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // west wall
                    if ((fullGroundBlock.substring(4, 5).equals("X")) && gridX < x && (fullGroundBlock.substring(5, 6).equals("X"))) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  W object blocking LOS at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // west wall
                }
            }
        }

        // A value of -1 in either coordinate skips all destination checks. Any other values index
        // gridBlockFull directly, so they must lie inside the grid.
        if (gridX != -1 && gridY != -1) {
            // now do this to see if the destination is reachable from the target location
            fullBlock = checkWallGrid(gridX, gridY);

            if (!ignoreY) {
                // The sides are mirrored here: at the destination, the wall that matters is the
                // one facing back toward the point. For example, its north side matters when the
                // destination lies at lower y.
                if ((fullBlock.substring(1, 2).equals("X")) && gridY < y) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  N wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                    }
                    return true;
                } // north wall
                if ((fullBlock.substring(2, 3).equals("X")) && gridY > y) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  S wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                    }
                    return true;
                } // south wall
            }
            if (!ignoreX) {
                if ((fullBlock.substring(3, 4).equals("X")) && gridX < x) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  E wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                    }
                    return true;
                } // east wall
                if ((fullBlock.substring(4, 5).equals("X")) && gridX > x) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  W wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                    }
                    return true;
                } // west wall
            }
            // Next, check the ground textures
            String fullGroundBlock;
            // Unlike the point's cell, the destination's code gets no effects merged in.
            if (gridBlockFull[gridX][gridY] == null) {
                fullGroundBlock = combineBlockers(checkSurfaceGrid(gridX, gridY), checkGroundGrid(gridX, gridY));
            } else {
                fullGroundBlock = gridBlockFull[gridX][gridY];
            }

            if (!ignoreObjects) { // combine with a check on objects on that square
                fullGroundBlock = combineBlockers(fullGroundBlock, checkObjectItemsGrid(gridX, gridY));
            }

            if (fullGroundBlock.length() > 0) {
                if (!drawingLOS) {
                    if (!(fullGroundBlock.substring(0, 1).equals("0")) && !(fullGroundBlock.substring(0, 1).equals(" ")) && !(fullGroundBlock.substring(0, 1).equals("P"))
                            && !(fullGroundBlock.substring(0, 1).equals("C")) && !(fullGroundBlock.substring(0, 1).equals("E")) && !(fullGroundBlock.substring(0, 1).equals("W"))
                            && !(fullGroundBlock.substring(0, 1).equals("L")) && !(fullGroundBlock.substring(0, 1).equals("F")) && !(fullGroundBlock.substring(0, 1).equals("Z")) && !isCellWeb(gridX, gridY)) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  surface blocked at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    }
                }

                if (!ignoreY) {
                    if ((fullGroundBlock.substring(1, 2).equals("X")) && gridY < y && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  N object blocking at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // north wall
                    // At the destination, LOS side blocks apply only when objects are not ignored.
                    if ((fullGroundBlock.substring(1, 2).equals("X")) && gridY < y && (fullGroundBlock.substring(5, 6).equals("X")) && !ignoreObjects) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  N object blocking LOS at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // north wall
                    if ((fullGroundBlock.substring(2, 3).equals("X")) && gridY > y && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  S object blocking at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // south wall
                    if ((fullGroundBlock.substring(2, 3).equals("X")) && gridY > y && (fullGroundBlock.substring(5, 6).equals("X")) && !ignoreObjects) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  S object blocking LOS at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // south wall
                }
                if (!ignoreX) {
                    if ((fullGroundBlock.substring(3, 4).equals("X")) && gridX < x && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  E object blocking at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // east wall
                    if ((fullGroundBlock.substring(3, 4).equals("X")) && gridX < x && (fullGroundBlock.substring(5, 6).equals("X")) && !ignoreObjects) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  E object blocking LOS at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // east wall
                    if ((fullGroundBlock.substring(4, 5).equals("X")) && gridX > x && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  W object blocking at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // west wall
                    if ((fullGroundBlock.substring(4, 5).equals("X")) && gridX > x && (fullGroundBlock.substring(5, 6).equals("X")) && !ignoreObjects) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  W object blocking LOS at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // west wall
                }
            }
        }
        return false;
    }

    /**
     * Counts runs of equal characters, and the first character always counts as one. For example,
     * "NNEE" gives 2, "NENE" gives 4 and "" gives 0.
     */
    private int countDirectionChanges(String path) {
        String lastValue = "";
        int changes = 0;

        for (int i = 0; i < path.length(); i++) {
            if (!path.substring(i, i + 1).equals(lastValue)) {
                changes++;
            }
            lastValue = path.substring(i, i + 1);
        }
        return changes;
    }

    /**
     * Overlays one block code on another. Null inputs count as empty, and the order of the
     * arguments only matters when their lengths are equal.
     */
    public static String combineBlockers(String original, String top) {
        String myReturn = "";
        // treat missing inputs as empty
        if (original == null)
            original = "";
        if (top == null)
            top = "";

        // make sure original is always the longer of the two inputs (or equal)
        if (original.length() < top.length()) {
            String swap = original;
            original = top;
            top = swap;
        }

        // When both inputs are empty, the open code "000000" is returned.
        if (original.equals("")) {
            original = "000000";
        }
        // An empty or all-open top leaves the base unchanged, including its full length.
        if (top.equals("000000") || top.equals("")) {
            return original;
        }

        Boolean swimming = false;

        // The loop runs over the shorter string, so the result has top's length even when the base
        // is longer.
        for (int i = 0; i < top.length(); i++) {
            // A "C" in either string at any index turns that index and every later one into "C".
            // For example, base "X00000" with top "0C0000" gives "XCCCCC".
            if (top.substring(i, i + 1).equals("C") || original.substring(i, i + 1).equals("C")) {
                swimming = true;
            }
            if (top.substring(i, i + 1).equals("X") && !swimming) {
                if (original.substring(i).equals("0") || !original.substring(i).equals(" ")) {
                    myReturn = myReturn + top.substring(i, i + 1);
                } else {
                    myReturn = myReturn + top.substring(i, i + 1);
                }
            } else if (top.substring(i, i + 1).equals("0") || top.substring(i).equals(" ") || swimming) {
                if (swimming) {
                    myReturn = myReturn + "C";
                } else {
                    myReturn = myReturn + original.substring(i, i + 1);
                }
            } else {
                // Any other top character, such as a type letter, replaces the base character.
                myReturn = myReturn + top.substring(i, i + 1);
            }
        }
        return myReturn;
    }

    /**
     * Steps one cell from gridX and gridY: N is +y, S is -y, E is +x and W is -x.
     */
    public boolean canMoveToCell(CharacterRenderer character, int gridX, int gridY, String direction, Boolean useGridCoords, Boolean checkSurface) {
        int currentX = gridX;
        int currentY = gridY;
        int destX = currentX;
        int destY = currentY;

        // Only the first character is read. Any other letter leaves the destination equal to the
        // current cell, and an empty string makes substring throw.
        if (direction.substring(0, 1).equals("N")) {
            destX = currentX;
            destY = currentY + 1;
        } else if (direction.substring(0, 1).equals("S")) {
            destX = currentX;
            destY = currentY - 1;
        } else if (direction.substring(0, 1).equals("E")) {
            destX = currentX + 1;
            destY = currentY;
        } else if (direction.substring(0, 1).equals("W")) {
            destX = currentX - 1;
            destY = currentY;
        }
        // done assigning coords
        return canMoveToCell(character, destX, destY, currentX, currentY, useGridCoords, checkSurface, false);
    }

    /**
     * Same as the eight-argument overload with false as its last argument.
     */
    public boolean canMoveToCell(CharacterRenderer character, int destX, int destY, int currentX, int currentY, Boolean useGridCoords, Boolean checkSurface) {
        return canMoveToCell(character, destX, destY, currentX, currentY, useGridCoords, checkSurface, false);
    }

    // Blocker strings: slot 0 is the blocker type, slots 1-4 block the N, S, E and W sides,
    // slot 5 also blocks flying.
    public boolean canMoveToCell(CharacterRenderer theCharacter, int destx, int desty,
                                 int srcx, int srcy, Boolean theFlying, Boolean anyCanBlockPath, Boolean onlyVisible) {

        String destBlocker, originBlocker, destBlockFull, originBlockFull;
        Boolean debugging = ScreenManager.getInstance().getLibrary().DRAW_DEBUG, destFlyingTrue, originFlyingTrue, termsMet;
        String blocks[];
        int tempTileId, originTileId, i;

        termsMet=false;

        // Off-map destinations are refused before any grid is indexed.
        if (destx < 0 || destx > myObjectMapLayer.getWidth() - 1 ||
                desty < 0 || desty > myObjectMapLayer.getHeight() - 1)
            return false;

        // another character standing on the destination blocks it
        if(!anyCanBlockPath)
            for (CharacterRenderer otherCharacter :characters.getCharacters()) {
                // This leaves myCharacter set to the last character examined, which is the blocker
                // when the loop returns early.
                myCharacter = otherCharacter;
                // With onlyVisible, another character blocks only if it visibly blocks and its
                // animation is not "Invisible"; otherwise blocksPath decides. The mover never
                // blocks itself, and grid positions are truncated to ints.
                if(((otherCharacter.stats.visiblyBlocksPath(onlyVisible) && onlyVisible)||(otherCharacter.stats.blocksPath() && !onlyVisible))&&
                        (otherCharacter.getId()!=theCharacter.getId())&&
                        ((int) otherCharacter.getGridX()==destx)&&
                        ((int) otherCharacter.getGridY()==desty)&&
                        (onlyVisible?(!otherCharacter.animations.getCurrentAnimationName().equals("Invisible")):true)

                ) {
                    Log.i("GridSelectionStack", otherCharacter.stats.getCharacterName()+" blocks path("+onlyVisible+")="
                            +otherCharacter.stats.visiblyBlocksPath(onlyVisible)+" animation="
                            +otherCharacter.animations.getCurrentAnimationName()+" invisible="
                            +otherCharacter.stats.isInvisible()+" hidden="+otherCharacter.stats.hidden);
                    return false;
                }
            }

        tempTileId = getCellTileId(mySurfaceMapLayer, destx, desty);
        destBlockFull = gridBlockFull[destx][desty];

        // termsMet is still false at this point. A character that does not block paths sees only
        // the ground grid, not the full blocker or effects.
        if (theCharacter.stats.visiblyBlocksPath(termsMet)) {
            destBlocker=combineBlockers(destBlockFull, checkEffectsGrid(destx, desty));
        } else {
            destBlocker = checkGroundGrid(destx, desty);
        }

        // An empty blocker skips every destination rule, the water and lava ones included. A
        // non-empty one must have at least six characters, since slot 5 is read.
        if (destBlocker.length()>0) {
            // True when side blocks apply: always for walkers, and for fliers only when slot 5 is
            // X.
            destFlyingTrue = !theFlying || destBlocker.substring(5, 6).equals("X");

            if(debugging)Log.i("GridSelectionStack","[dest]"+destx+", "+desty+" from "+srcx+", "+srcy+" blocker="+destBlocker+" flyingblocked="+destFlyingTrue);

            // G and E return at once. A player-controlled, non-summoned character then skips the
            // origin checks and the ground limit as well, and every other character is refused.
            if (destBlocker.substring(0, 1).equals("G"))
                return theCharacter.isPlayerControlled() && !theCharacter.stats.isSummons();
            else if (destBlocker.substring(0, 1).equals("E"))
                return theCharacter.isPlayerControlled() && !theCharacter.stats.isSummons();
            else if (destBlocker.substring(1, 2).equals("X") && (destx == srcx) && (desty < srcy)&& destFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by object to N (tileId:"+tempTileId+", blocker:"+destBlocker+")");
                return false;
            } else if (destBlocker.substring(2, 3).equals("X") && (destx == srcx) && (desty > srcy)&& destFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by object to S (tileId:"+tempTileId+", blocker:"+destBlocker+")");
                return false;
            } else if (destBlocker.substring(3, 4).equals("X") && (destx < srcx) && (desty == srcy)&& destFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by object to E (tileId:"+tempTileId+", blocker:"+destBlocker+")");
                return false;
            } else if (destBlocker.substring(4, 5).equals("X") && (destx > srcx) && (desty == srcy)&& destFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by object to W (tileId:"+tempTileId+", blocker:"+destBlocker+")");
                if(debugging) Log.i("GridSelectionStack","objectblocker:"+checkObjectGrid(destx, desty));
                if(debugging) Log.i("GridSelectionStack","wallblocker:"+checkWallGrid(destx, desty));
                if(debugging) Log.i("GridSelectionStack","surfaceblocker:"+checkSurfaceGrid(destx, desty));
                return false;
            } else if (isCellWater(destx, desty) && theCharacter.stats.isUnderground()) {
                if(debugging) Log.i("GridSelectionStack","     underground creature can't move through water");
                return false;
            }
            else if (isCellDeepWater(destx, desty) && !theCharacter.stats.deepWater) {
                if(debugging) Log.i("GridSelectionStack","     can't move through deep water");
                return false;
            }
            // water-only creatures may leave the water only between snow-covered cells
            else if (!isCellPassableWaterForAquatics(destx, desty) && theCharacter.stats.waterOnly) {
                if(debugging) Log.i("GridSelectionStack","   waterWalker can't move to non-water");

                if(!getCellTileWeather(myGroundMapLayer, srcx, srcy).equals("snow"))
                    return false;
                if(!getCellTileWeather(myGroundMapLayer, destx, desty).equals("snow"))
                    return false;
            }

            // Fliers pass fully blocked water and lava unless slot 5 is X. Water walkers also pass
            // the water.
            if (destFlyingTrue&&destBlocker.substring(0, 5).equals("WXXXX")&&!theCharacter.stats.isWaterWalking()) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by water (blocker:"+destBlocker+")");
                return false;
            } else if (destFlyingTrue&&destBlocker.substring(0, 5).equals("LXXXX")) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by lava (blocker:"+destBlocker+")");
                return false;
            } else if (destBlocker.substring(0, 1).equals("B")) {
                return false;
            } else if (destBlocker.substring(0, 1).equals("T") && !theCharacter.isPlayerControlled()) {
                return false;
            }
            else if (!theFlying) {
                if (destBlocker.substring(0, 1).equals("X")) {
                    return false;
                } else if (destBlocker.substring(0, 1).equals("Y") && !theCharacter.stats.specialGrid.contains("web")) {
                    return false;
                }

            } else if (destBlocker.substring(0, 1).equals("X") && destBlocker.substring(5, 6).equals("X")) {
                // fliers can't cross walls that also block flying
                return false;
            }
        }

        originTileId = getCellTileId(mySurfaceMapLayer, srcx, srcy);
        originBlockFull = gridBlockFull[srcx][srcy];

        // The origin also folds in the object grid, unlike the destination. Non-blocking movers
        // get "000000", which has no X and so passes every origin side check.
        if (theCharacter.stats.visiblyBlocksPath(termsMet)) {
            originBlocker=combineBlockers(combineBlockers(originBlockFull, checkEffectsGrid(srcx, srcy)), checkObjectGrid(srcx, srcy));
        }else
            originBlocker= "000000";

        if (originBlocker.length()>0) {
            originFlyingTrue = !theFlying || originBlocker.substring(5, 6).equals("X");

            if(debugging)Log.i("GridSelectionStack","[origin] "+destx+", "+desty+" from "+srcx+", "+srcy+" blocker="+originBlocker+" flyingblocked="+originFlyingTrue);

            // Origin sides are mirrored: slot 1 here rejects increasing y, slot 2 decreasing y,
            // slot 3 increasing x, slot 4 decreasing x. A wall between two cells therefore stops
            // the move whichever cell holds it.
            if (originBlocker.substring(1, 2).equals("X") && (destx == srcx) && (desty > srcy)&& originFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" origin blocked by object to N (tileId:"+originTileId+", blocker:"+originBlocker+")");
                return false;
            }
            else if (originBlocker.substring(2, 3).equals("X") && (destx == srcx) && (desty < srcy)&& originFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" origin blocked by object to S (tileId:"+originTileId+", blocker:"+originBlocker+")");
                return false;
            }
            else if (originBlocker.substring(3, 4).equals("X") && (destx > srcx) && (desty == srcy)&& originFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" origin blocked by object to E (tileId:"+originTileId+", blocker:"+originBlocker+")");
                return false;
            }
            else if (originBlocker.substring(4, 5).equals("X") && (destx < srcx) && (desty == srcy)&& originFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",srcx+","+srcy+" origin blocked by object to W (tileId:"+originTileId+", blocker:"+originBlocker+")");
                if(debugging) Log.i("GridSelectionStack","groundBlocker:"+checkGroundGrid((srcx), srcy));
                if(debugging) Log.i("GridSelectionStack","surfaceBlocker:"+checkSurfaceGrid((srcx), srcy));
                if(debugging) Log.i("GridSelectionStack","objectblocker:"+checkObjectGrid(srcx, srcy));
                if(debugging) Log.i("GridSelectionStack","ObjectItemsblocker:"+checkObjectItemsGrid(srcx, srcy));
                if(debugging) Log.i("GridSelectionStack","wallblocker:"+checkWallGrid(srcx, srcy));
                return false;
            }
        }

        // characters limited to some ground types may only move onto one of them
        if (!theCharacter.stats.getMoveGroundLimit().equals("")) {
            blocks = theCharacter.stats.getMoveGroundLimit().split(";");
            for (i = 0; i < blocks.length; i++) {
                if(blocks[i].equals("shallowwater")) {
                    if (isCellWater(destx, desty)&&!isCellDeepWater(destx, desty))
                        termsMet = true;
                } else  if(blocks[i].equals("deepwater")) {
                    if (isCellDeepWater(destx, desty))
                        termsMet = true;
                }else
                if(getCellTileType(myGroundMapLayer,destx, desty).equals(blocks[i]))
                    termsMet=true;
            }

            if(!termsMet)
                return false;
        }

        return true;
    }

    /**
     * Check if a cell is blank.
     *
     * @return blank
     */
    public Boolean isCellBlank (int x, int y) {
        Boolean isBlank=true;
        // Ground id 0 and the two listed ids count as blank.
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
        int tid=getCellTileId(myGroundMapLayer, x, y);
            if (tid!=0&&tid!=513&&tid!=515)
                isBlank=false;

        }
        return isBlank;
    }


    /**
     * Check if a cell is lava.
     *
     * @return lava
     */
    public Boolean isCellLava (int x, int y) {
        Boolean isLava=true;
        Boolean ret;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            ret=false;

            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.startsWith("LX")||tempMT.blocker.startsWith("F"))
                    ret = true;

            gid = surfaceIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null){
                // Surface lava counts as well. The bridge test below clears lava from either
                // layer.
                if(tempMT.blocker.startsWith("LX")||tempMT.blocker.startsWith("F"))
                ret = true;
                // a bridge over it
                if(tempMT.blocker.startsWith("C0"))
                    ret = false;
            }

            isLava=ret;
        }
        return isLava;
    }

    /**
     * On the map, only a water_tiles ground tile with underlay ids can return true: one with an
     * overlayId always does, otherwise the overlay for the facing side decides. Off-map cells
     * return true.
     */
    public Boolean raiseForWaterWalking (int x, int y, Boolean facingRight) {
        Boolean canRaise=true;
        Boolean ret;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            ret=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null) {
                if (tempMT.atlasName.equals("water_tiles")) {
                    if(!tempMT.underlayTileIds.equals(""))// is tile that can be slightly covered
                        if(!tempMT.overlayId.equals(""))// is tile covered
                            return true;
                        else if(facingRight) {
                            if(!tempMT.overlayRightId.equals(""))
                                return true;
                        }else
                            if(!tempMT.overlayLeftId.equals(""))
                                return true;
                }
            }
            canRaise=ret;
        }
        return canRaise;
    }

    /**
     * Check if a cell is water.
     *
     * @return water
     */
    public Boolean isCellWater (int x, int y) {
        Boolean water=true;
        Boolean water2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            water2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.startsWith("W"))
                    water2=true;

            // water under a bridge: standing on the bridge is not standing in water
            if(isCellBridge(x, y))
                water2=false;

            water=water2;
        }
        return water;
    }

    /**
     * Check if a cell can be a puddle.
     *
     * @return water
     */
    public Boolean isCellWet (int x, int y) {
        Boolean wet=true;
        Boolean water2,beach,overlay;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            water2=false;
            overlay = false;
            beach=isCellBeach(x, y);
            if(beach){
                int gid = groundIdGrid[x][y];
                tempMT=library.getMapTileFromLibrary(gid);
                if(tempMT!=null){
                    // A beach without an overlay is dry at once, ahead of the water and swamp
                    // tests.
                    if(tempMT.overlayId.equals(""))
                        return overlay;
                }
            }
            if(beach||isCellWater(x, y)||isCellSwamp(x, y))
                water2=true;
            wet=water2;
        }
        return wet;
    }

    /**
     * Check if a cell is water that aquatic creatures can pass.
     *
     * @return water
     */
    public Boolean isCellPassableWaterForAquatics (int x, int y) {
        Boolean water =true;
        Boolean water2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            water2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null){
                if(tempMT.blocker.startsWith("W"))
                    water2=true;

                // Brown corner tiles of water_tiles count even without a W blocker.
                if(tempMT.wx.equals("brown") &&tempMT.type.equals("corner") &&tempMT.atlasName.equals("water_tiles"))
                    water2=true;
            }else
                water2=false;

            // water under a bridge: standing on the bridge is not standing in water
            if(isCellBridge(x, y))
                water2=false;

            water=water2;
        }
        return water;
    }

    /**
     * Check if a cell is swamp.
     *
     * @return swamp
     */
    public Boolean isCellSwamp (int x, int y) {
        Boolean swamp=true;
        Boolean swamp2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            swamp2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.type.contains("swamp"))
                    swamp2=true;
            if(isCellBridge(x, y))
                swamp2=false;
            swamp=swamp2;
        }
        return swamp;
    }

    /**
     * Check if a cell is sand.
     *
     * @return sand
     */
    public Boolean isCellSand (int x, int y) {
        Boolean sand=true;
        Boolean sand2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            sand2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.type.contains("sand"))
                    sand2=true;
            if(isCellBridge(x, y))
                sand2=false;

            sand=sand2;
        }
        return sand;
    }

    // an impassable cell whose surface tile does not block flying
    public Boolean isCellLowObject (int x, int y) {
        // Passable cells are never low objects. The surface blocker must have at least six
        // characters.
        Boolean low=false;
        Boolean low2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            if(isCellPassable(x,y))
                return low;
            low2=false;
            int gid = surfaceIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.substring(5, 6).equals("0"))
                    low2=true;
            low=low2;
        }
        return low;
    }

    // counts the low objects in the four cells next to a passable cell
    public int numLowObjectsNear (int x, int y) {
        // The result is 0 to 4. Off-map neighbours count as not low, and an impassable or off-map
        // centre gives 0.
        int near=0;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            if(!isCellPassable(x,y))
                return near;
            if(isCellLowObject(x-1,y))
                near++;
            if(isCellLowObject(x+1,y))
                near++;
            if(isCellLowObject(x,y-1))
                near++;
            if(isCellLowObject(x,y+1))
                near++;
        }
        return near;
    }


    /**
     * Adds the terrain stamina cost and the stamina mods of the ground and surface tiles.
     *
     * @return staminaMod
     */
    public float getCellStaminaMod (CharacterRenderer theCharacter, int x, int y) {
        float staminaMod=1;
        float flat=1,
        wwMod=1,sandMod=1;
        float cost=0;
        Boolean flying=false;
        Boolean waterWalking=false;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            // With no character, the cost is worked out as for a walker with both mods at 1.
            if(theCharacter!=null){
                flying=theCharacter.wingedFlying;
                waterWalking=theCharacter.stats.isWaterWalking();
                wwMod=theCharacter.stats.waterWalkMod;
                sandMod=theCharacter.stats.sandWalkMod;
            }

            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null&&!flying) {

                flat=1;
                // Water walkers skip the terrain surcharge but still pay the tiles' staminaMod.
                if(!waterWalking) {
                    if(isCellWater(x, y)) {
                        if(!isCellBridge(x, y)) {
                            if (isCellDeepWater(x, y))
                                flat+=wwMod*1;
                            else if (isCellMediumWater(x, y))
                                flat+=wwMod*(float)0.5;
                            else
                                flat+=wwMod*(float)0.25;
                        }
                    }
                    else if(isCellBeach(x, y)){
                        if(!isCellBridge(x, y))
                            flat+=wwMod*(float)0.25;
                    }else if(isCellSand(x, y)){
                        if(!isCellBridge(x, y))
                            flat+=sandMod*(float)0.5;
                    }else{
                        // Path ground returns 0.8 at once, ignoring the staminaMod of both tiles.
                        if(getCellTileType(myGroundMapLayer, x, y).equals("path"))
                            return (float)0.8;
                    }

                }

                // The helpers called above reassign tempMT, but each loads this same cell's ground
                // tile, so tempMT still holds the ground tile here.
                cost+=tempMT.staminaMod;

            }
            tempMT=library.getMapTileFromLibrary(surfaceIdGrid[x][y]);

            if(tempMT!=null&&!flying){
                cost+=tempMT.staminaMod;

            }
            // Example: a walker on medium water with waterWalkMod 1, ground staminaMod 0 and
            // surface staminaMod 0.25 gets 1 + 0.5 + 0 + 0.25 = 1.75. Fliers get 1 on every cell,
            // and so does an off-map cell.
            staminaMod=flat+cost;
        }

        return staminaMod;
    }

    /**
     * Check if a cell is a beach.
     *
     * @return beach
     */
    public Boolean isCellBeach (int x, int y) {
        Boolean beach=true;
        Boolean beach2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            beach2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.atlasName.equals("water_tiles")&& tempMT.wx.equals(library.getLoadedWorld().brownGroundColor) && tempMT.blocker.startsWith("0"))
                    beach2=true;
            if(isCellBridge(x, y))
                beach2=false;

            beach=beach2;
        }
        return beach;
    }

    /**
     * Check if a cell is deep water.
     *
     * @return deepWater
     */
    public Boolean isCellDeepWater (int x, int y) {
        Boolean deepWater=true;
        Boolean deepWater2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            deepWater2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.startsWith("W")&&tempMT.type.equals("water_deep"))
                    deepWater2=true;
            if(isCellBridge(x, y))
                deepWater2=false;

            deepWater=deepWater2;
        }
        return deepWater;
    }

    /**
     * Check if a cell is medium water.
     *
     * @return mediumWater
     */
    public Boolean isCellMediumWater (int x, int y) {
        Boolean mediumWater=true;
        Boolean mediumWater2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            mediumWater2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.startsWith("W"))
                    if(tempMT.type.equals("medium_water")||tempMT.type.equals("deep_edge")||tempMT.type.equals("shallow_trans"))
                        mediumWater2=true;
            if(isCellBridge(x, y))
                mediumWater2=false;

            mediumWater=mediumWater2;
        }
        return mediumWater;
    }

    public Boolean isCellBridge (int x, int y) {
        Boolean bridge=true;
        Boolean bridge2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {

            bridge2=false;
            int gid = surfaceIdGrid[x][y];
            // This uses a local rather than tempMT, so callers that read tempMT before calling it
            // keep their tile.
            MapTile surfaceTile=library.getMapTileFromLibrary(gid);
            if(surfaceTile!=null)
                if(surfaceTile.blocker.startsWith("C0"))
                    bridge2=true;

            bridge=bridge2;
        }
        return bridge;
    }

    public Boolean isCellCampfire (int x, int y) {
        Boolean campfire=false;
        Boolean campfire2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            campfire2=false;
            ObjectItem objectItem;

            // Any item at the cell whose tile type is exactly "campfire" counts. "campfire_out" is
            // checked separately by isCellUnlitCampfire.
            ArrayList<ObjectItem> objectItems =objects.getObjectItems(x, y);
                for(int ai=0;ai< objectItems.size();ai++){
                    objectItem =objectItems.get(ai);
                    if(objectItem.getMapTileType(ScreenManager.getInstance().getLibrary()).equals("campfire")) {
                        campfire2=true;
                        break;
                    }
                }

            campfire=campfire2;
        }
        return campfire;
    }

    public Boolean isCellUnlitCampfire (int x, int y) {
        Boolean campfire=false;
        Boolean campfire2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            campfire2=false;
            ObjectItem objectItem;
            ArrayList<ObjectItem> objectItems =objects.getObjectItems(x, y);
                for(int ai=0;ai< objectItems.size();ai++){
                    objectItem =objectItems.get(ai);
                    if(objectItem.getMapTileType(ScreenManager.getInstance().getLibrary()).equals("campfire_out")) {
                        campfire2=true;
                        break;
                    }
                }

            campfire=campfire2;
        }
        return campfire;
    }
	
	/**
	 * Any object whose tile name contains "torch" matches, including names that also contain
	 * "_out"; isCellUnlitTorch narrows to those.
	 */
	public Boolean isCellTorch(int gridX, int gridY)
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			ArrayList<ObjectItem> spot = objects.getObjectItems(gridX, gridY);
			
			for (int i = 0; i < spot.size(); i++)
			{
				ObjectItem object = spot.get(i);
				if (object.getMapTileName(ScreenManager.getInstance().getLibrary()).contains("torch"))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Matches on the tile description rather than the name, so only "ground_torch" objects count.
	 */
	public Boolean isCellGroundTorch(int gridX, int gridY)
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			ArrayList<ObjectItem> spot = objects.getObjectItems(gridX, gridY);
			
			for (int i = 0; i < spot.size(); i++)
			{
				ObjectItem object = spot.get(i);
				if (object.getMapTileDescription(ScreenManager.getInstance().getLibrary()).contains("ground_torch"))
				{
					result = true;
					break;
				}
			}
		}
		return result;

	}

	public Boolean isCellUnlitTorch(int gridX, int gridY)
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			ArrayList<ObjectItem> spot = objects.getObjectItems(gridX, gridY);
			
			for (int i = 0; i < spot.size(); i++)
			{
				ObjectItem object = spot.get(i);
				if ((object.getMapTileName(ScreenManager.getInstance().getLibrary()).contains("torch")) && (object.getMapTileName(ScreenManager.getInstance().getLibrary()).contains("_out")))
				{
					result = true;
					break;
				}
			}
		}
		return result;

	}
	
	public Boolean isCellFire(int gridX, int gridY) 
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			if (isCellCampfire(gridX, gridY)) 
			{ 
				result = true; 
			} 
			else if (isCellTorch(gridX, gridY)) 
			{ 
				result = true; 
			} 
		}
		return result;
	}

	/**
	 * Lava is checked first; any one of lava, campfire or ground torch is enough.
	 */
	public Boolean isCellGroundFire(int gridX, int gridY) 
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			if (isCellLava(gridX, gridY))
			{ 
				result = true; 
			} 
			else if (isCellCampfire(gridX, gridY)) 
			{ 
				result = true; 
			} 
			else if (isCellGroundTorch(gridX, gridY))
			{ 
				result = true; 
			} 
		}
		return result;
	}

	/**
	 * A trigger on the surface tile takes priority over a floor trap. An empty triggerAbility
	 * means no trigger, so the floor trap is still checked; null when neither has one or the cell
	 * is outside.
	 */
	public Ability getCellTriggerAbility(int gridX, int gridY)
	{
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if (tempMT != null) 
			{ 
				Log.i("GridSelectionStack", "surface cell tile is " + tempMT.id + " " + tempMT.getName() + " " + tempMT.triggerAbility);
				if (!tempMT.triggerAbility.equals(""))
				{
					return library.getAbilityFromLibrary(tempMT.triggerAbility);
				}
			}
			tempMT = getFloorTrapMapTile(gridX, gridY);
			if (tempMT != null) 
			{
				Log.i("GridSelectionStack", "floor trap cell tile is " + tempMT.id + " " + tempMT.getName() + " " + tempMT.triggerAbility);
				if (!tempMT.triggerAbility.equals(""))
				{
					return library.getAbilityFromLibrary(tempMT.triggerAbility);
				}
			}
		}
		return null;
	}

	public Boolean isCellSteam(int gridX, int gridY)
	{
		// cells outside the layer count as steam
		Boolean result = true;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			result = false;
			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if ((tempMT != null) && (!tempMT.underlayTileIds.equals(""))) 
			{ 
				// Underlay ids are separated by ";"; the first one whose tile type is "steam"
				// makes the cell steam.
				String[] underlayTileIds = tempMT.underlayTileIds.split(";");
				for (int i = 0; i < underlayTileIds.length; i++) 
				{
					MapTile mt = library.getMapTileFromLibrary(underlayTileIds[i]);
					if ((mt != null) && (mt.type.equals("steam")))
					{
						result = true;
						break;
					}
				}
			}
				
		}
		return result;
	}
	
	public Boolean isCellWeb(int gridX, int gridY)
	{
		// cells outside the layer count as web
		Boolean result = true;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			result = false;
			tempMT = library.getMapTileFromLibrary(groundIdGrid[gridX][gridY]);
			// Either the ground or the surface tile can make the cell web when its blocker flag
			// starts with "Y".
			if ((tempMT != null) && (tempMT.blocker.startsWith("Y"))) { result = true; }

			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if ((tempMT != null) && (tempMT.blocker.startsWith("Y"))) { result = true; }
		}
		return result;
	}

	public Boolean isCellBurnable(int gridX, int gridY)
	{
		// cells outside the layer count as burnable
		Boolean result = true;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			result = false;
			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if ((tempMT != null) && (tempMT.burns)) { result = true; }
		}
		return result;
	}

	public Boolean isCellBreakable(int gridX, int gridY)
	{
		// cells outside the layer count as breakable
		Boolean result = true;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			result = false;
			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if ((tempMT != null) && (tempMT.breakable)) { result = true; }
		}
		return result;
	}
	
	/**
	 * Burns the objects and then the surface tile at one cell. Returns true only when something
	 * was destroyed; relighting an unlit fire alone returns false. Callers must pass a cell inside
	 * the layer, because there is no bounds check here.
	 */
	public Boolean burnSpot(int gridX, int gridY, HistoryLogObject log) 
	{
		Boolean result = false;
		Boolean hasResidue = false;
		ArrayList<ObjectItem> objectList = objects.getObjectItems(gridX, gridY);
		for (ObjectItem object : objectList)
		{
			MapTile mapTileObject = object.getMapTile(library);
			if ((mapTileObject!=null) && (mapTileObject.burns))
			{
				if (mapTileObject.type.equals("campfire_out"))
				{
					// An empty campfire id in the loaded world means no lit replacement is added,
					// but the unlit campfire is still removed.
					String campfireID = library.getLoadedWorld().campfireIDString;
					if (!campfireID.equals(""))
					{
						objects.addObject(campfireID, gridX, gridY, object.flipX);
						if (log != null)
							log.add("The campfire is lit.");
					}
					objects.removeObjectItem(object, false);
					library.getRenderer().updateObjectPositions();
					library.getRenderer().updateObjectLighting(this, gridX, gridY);
					// Relit fires set hasResidue so that no burnt tile is placed under them.
					hasResidue = true;
					result = false;
				}
				else if ((mapTileObject.getName().contains("torch")) && (mapTileObject.getName().contains("_out")))
				{
					String torchID = "";
					// "_ground" is tested before the direction suffixes, so a ground torch name
					// ending in "_n" still maps to the ground torch id.
					if (mapTileObject.getName().contains("_ground"))
						torchID = library.getLoadedWorld().torchGroundIDString;
					else if (mapTileObject.getName().endsWith("_n"))
						torchID = library.getLoadedWorld().torchIDStringN;
					else if (mapTileObject.getName().endsWith("_w"))
						torchID = library.getLoadedWorld().torchIDStringW;
					else if (mapTileObject.getName().endsWith("_s"))
						torchID = library.getLoadedWorld().torchIDStringS;
					else
						torchID = library.getLoadedWorld().torchIDString;
					// flipX is read before removal so that the lit replacement keeps the same
					// facing.
					Boolean oldFlipX = object.flipX;
					objects.removeObjectItem(object, false);
					if (!torchID.equals(""))
					{
						objects.addObject(torchID, gridX, gridY, oldFlipX);
						if (log != null)
							log.add("The torch is lit.");
					}
					library.getRenderer().updateObjectPositions();
					library.getRenderer().updateObjectLighting(this, gridX, gridY);
					hasResidue = true;
					result = false;
				}
				else if (mapTileObject.type.equals("candlestand_out"))
				{
					String torchID = "";
					// Only candlestand1 to candlestand4 facing "n" or "w" have lit ids; any other
					// combination removes the object without a replacement.
					if (mapTileObject.description.equals("candlestand1"))
					{
						if (mapTileObject.dir.equals("n"))
							torchID = library.getLoadedWorld().candlestand1StringN;
						else if (mapTileObject.dir.equals("w"))
							torchID = library.getLoadedWorld().candlestand1StringW;
					}
					else if (mapTileObject.description.equals("candlestand2")) 
					{ 
						if (mapTileObject.dir.equals("n"))
							torchID = library.getLoadedWorld().candlestand2StringN;
						else if (mapTileObject.dir.equals("w"))
							torchID = library.getLoadedWorld().candlestand2StringW;
					}
					else if (mapTileObject.description.equals("candlestand3")) 
					{ 
						if (mapTileObject.dir.equals("n"))
							torchID = library.getLoadedWorld().candlestand3StringN;
						else if (mapTileObject.dir.equals("w"))
							torchID = library.getLoadedWorld().candlestand3StringW;
					}
					else if (mapTileObject.description.equals("candlestand4")) 
					{ 
						if (mapTileObject.dir.equals("n"))
							torchID = library.getLoadedWorld().candlestand4StringN;
						else if (mapTileObject.dir.equals("w"))
							torchID = library.getLoadedWorld().candlestand4StringW;
					}
					Boolean oldFlipX = object.flipX;
					objects.removeObjectItem(object, false);
					if (!torchID.equals(""))
					{
						objects.addObject(torchID, gridX, gridY, oldFlipX);
						if (log != null)
							log.add("The torch is lit.");
					}
					library.getRenderer().updateObjectPositions();
					library.getRenderer().updateObjectLighting(this, gridX, gridY);
					hasResidue = true;
					result = false;
				}
				else
				{
					// Removes every object at the cell, container contents included, and not just
					// this one.
					objects.removeObjectItems(gridX, gridY, true);
					objectsIdGrid[gridX][gridY] = 0;		
					
					// Builds the log line from the description with underscores turned into
					// spaces; for example "old_crate" gives "The old crate is burned.", and an
					// empty description gives "The object is burned."
					String mapTileObjectName = "The " + mapTileObject.description.replace("_", " ");
					if (mapTileObject.description.equals("")) { mapTileObjectName += "object"; }
					if (object.isContainer) { mapTileObjectName += " and all its contents are burned."; } else { mapTileObjectName += " is burned."; }
					
					if (log != null) { log.add(mapTileObjectName); }
					result = true;
	
					// hasResidue here means the burnt_object tile is skipped and the surface is
					// left at 0.
					if ((mapTileObject.noBurnResidue) || (mapTileObject.description.equals("web"))) { hasResidue = true; }
				}
			}
		}		

		// The surface tile burns independently of the objects, so a burnable floor alone makes the
		// result true.
		if (isCellBurnable(gridX, gridY))
		{
			MapTile oldMapTile = library.getMapTileFromLibrary(getCellTileId("surface", gridX, gridY));
			if (oldMapTile != null) 
			{
				library.getRenderer().setSurfaceTile(gridX, gridY, 0, false);
				setCellTileId("surface", 0, gridX, gridY, false);
				
				String mapTileObjectName = "The " + oldMapTile.description.replace("_", " ");
				if (oldMapTile.description.equals("")) { mapTileObjectName += "object"; }
				mapTileObjectName += " is burned.";

				if (log != null) { log.add(mapTileObjectName); }
				result = true;
				
				if ((oldMapTile.noBurnResidue) || (oldMapTile.description.equals("web"))) { hasResidue = true; }
			}
		}		

		if (result)
		{
			// 0 clears the surface. Otherwise a random tile described as "burnt_object" is chosen.
			int selectedId = 0;
			if (!hasResidue)
			{
				String choices = library.getMapTileIdChoices("", "", "burnt_object", "", "", "");
				library.getRenderer().getSurfaceTileFlipX(gridX, gridY);
				selectedId = library.getRandomChoiceInt(choices);
			}			
			setCellTileId("surface", selectedId, gridX, gridY, false);
			library.getRenderer().setSurfaceTile(gridX, gridY, selectedId, false);

			library.getRenderer().updateObjectPositions();
			library.getRenderer().updateObjectLighting(this, gridX, gridY);

			updateGridBlockers(gridX, gridY);
		}
				
		return result;
	}

	/**
	 * Puts out fires at one cell: objects, static effects and torches carried by characters.
	 * Returns true only when an object was swapped for its unlit form.
	 */
	public Boolean wetSpot(int gridX, int gridY, ArrayList<CharacterRenderer> characters, ActiveEffectsList activeEffects, HistoryLogObject log)
	{
		Log.i("GridSelectionStack", "wetSpot(" + gridX + ", " + gridY + ")");
		Boolean result = false;
		
		for (ObjectItem object : objects.getObjects(gridX, gridY))
		{
			String objectMapTileName = object.getMapTileName(library);
			String objectMapTileType = object.getMapTileType(library);
			String objectMapTileDescription = object.getMapTileDescription(library);
			String objectMapTileDirection = object.getMapTileDirection(library);
			
			Log.i("GridSelectionStack", "  object name=" + objectMapTileName + " type=" + objectMapTileType + " description=" + objectMapTileDescription);

			String wetID = "";
			// Names containing "_out" are skipped first so that unlit objects are never converted
			// again.
			if (objectMapTileName.contains("_out"))
			{
				// already extinguished
			}
			else if (objectMapTileType.equals("campfire"))
			{
				Log.i("GridSelectionStack", "found campfire object at " + gridX + ", " + gridY);
				wetID = library.getLoadedWorld().campfireOutIDString;
			}
			else if (objectMapTileDescription.equals("ground_torch"))
			{
				Log.i("GridSelectionStack", "found ground torch object at " + gridX + ", " + gridY);
				wetID = library.getLoadedWorld().torchGroundOutIDString;
			}
			else if (objectMapTileDescription.equals("standing_torch"))
			{
				Log.i("GridSelectionStack", "found standing torch object at " + gridX + ", " + gridY);
				wetID = library.getLoadedWorld().torchOutIDString;
			}
			else if (objectMapTileDescription.equals("brazier"))
			{
				Log.i("GridSelectionStack", "found brazier object at " + gridX + ", " + gridY);
				wetID = library.getLoadedWorld().brazierOutIDString;
			}
			else if (objectMapTileDescription.equals("wall_torch"))
			{
				Log.i("GridSelectionStack", "found wall torch object at " + gridX + ", " + gridY + " dir=" + objectMapTileDirection);
				// Wall torches facing any direction other than "n", "w" or "s" keep an empty wetID
				// and are left unchanged.
				if (objectMapTileDirection.equals("n"))
					wetID = library.getLoadedWorld().torchOutIDStringN;
				else if (objectMapTileDirection.equals("w"))
					wetID = library.getLoadedWorld().torchOutIDStringW;
				else if (objectMapTileDirection.equals("s"))
					wetID = library.getLoadedWorld().torchOutIDStringS;
			}
			else if (objectMapTileType.equals("candlestand"))
			{
				Log.i("GridSelectionStack", "found " + objectMapTileDescription + " object at " + object.gridX + ", " + object.gridY + " dir=" + objectMapTileDirection);
				if (objectMapTileDescription.equals("candlestand1"))
				{
					if (objectMapTileDirection.equals("n"))
						wetID = library.getLoadedWorld().candlestandOut1StringN;
					else if (objectMapTileDirection.equals("w"))
						wetID = library.getLoadedWorld().candlestandOut1StringW;
				}
				else if (objectMapTileDescription.equals("candlestand2"))
				{
					if (objectMapTileDirection.equals("n"))
						wetID = library.getLoadedWorld().candlestandOut2StringN;
					else if (objectMapTileDirection.equals("w"))
						wetID = library.getLoadedWorld().candlestandOut2StringW;
				}
				else if (objectMapTileDescription.equals("candlestand3"))
				{
					if (objectMapTileDirection.equals("n"))
						wetID = library.getLoadedWorld().candlestandOut3StringN;
					else if (objectMapTileDirection.equals("w"))
						wetID = library.getLoadedWorld().candlestandOut3StringW;
				}
				else if (objectMapTileDescription.equals("candlestand4"))
				{
					if (objectMapTileDirection.equals("n"))
						wetID = library.getLoadedWorld().candlestandOut4StringN;
					else if (objectMapTileDirection.equals("w"))
						wetID = library.getLoadedWorld().candlestandOut4StringW;
				}
			}

			if (!wetID.equals(""))
			{
				Log.i("GridSelectionStack", "   changing mapTileId to " + wetID);
				result = true;

				Boolean oldFlipX = object.flipX;
				objects.removeObjectItem(object, true);
				objects.addObject(wetID, gridX, gridY, object.flipX);
				if (objects.getContainer(gridX, gridY) != null)
					Log.i("GridSelectionStack", "container name " + objects.getContainer(gridX, gridY).getMapTileName(library));
				
				// Clears both the surface and the object grid ids at the cell whenever an object
				// was extinguished.
				setCellTileId("surface", 0, gridX, gridY, oldFlipX);
				library.getRenderer().setSurfaceTile(gridX, gridY, 0, oldFlipX);

				setCellTileId("objects", 0, gridX, gridY, oldFlipX);
				Log.i("GridSelectionStack", "new surface tile id=" + getCellTileId("surface", gridX, gridY));
				Log.i("GridSelectionStack", "new object tile id=" + getCellTileId("objects", gridX, gridY));
				
				ScreenManager.getInstance().getLibrary().getRenderer().updateOneObjectPosition(gridX, gridY);
				ScreenManager.getInstance().getLibrary().getRenderer().updateObjectLighting(this, gridX, gridY);
				Log.i("GridSelectionStack", "new lighting=" + library.getRenderer().getLightingInSpot(gridX, gridY));
				
			}
		}

		// this.activeEffects is the field. The unqualified activeEffects used below is the
		// parameter, which shadows it.
		for (int e = 0; e < this.activeEffects.getStaticEffects(gridX, gridY).size; e++)
		{
			Effect effect = this.activeEffects.getStaticEffects(gridX, gridY).get(e);
			if (effect.ability != null)
			{
				Log.i("GridSelectionStack", "  effect " + effect.name + " is in spot, special=" + effect.ability.special);
				if (effect.ability.special.contains("water_extinguish"))
				{
					// affectedUnit may be null for effects not tied to a character. The effect is
					// still ended, and the steam effect still spawns at the cell.
					CharacterRenderer affectedUnit = effect.movesWithCharacter;
					effect.isDone = true;
					if (affectedUnit != null)
					{
						String title = "The [Color:0000FFFF]" + effect.ability.name + "[] effect on " + Library.toTitleCase(affectedUnit.stats.getCharacterName());
						log.add(title + " has been extinguished by water.");
					}
					library.playSound("sear.ogg");
					activeEffects.addEffect(library, "[T]STEAMING_ONCE", affectedUnit, true, 1.0f, gridX, gridY, gridX, gridY, 1.0f, 1.0f, false, 1, false, false, true, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);				
				}
			}
		}
		
		for (int c = 0; c < characters.size(); c++)
		{
			CharacterRenderer character = characters.get(c);
			// Character positions are truncated to whole cells before comparing.
			if (((int)character.getGridX() == gridX) && ((int)character.getGridY() == gridY))
			{
				Log.i("GridSelectionStack", character.stats.getCharacterName() + " got wet");
				// Because of ||, the secondary weapon is not toggled when the primary call returns
				// true. Characters do not affect the return value.
				Boolean blah = character.toggleTorchLit("primary_weapon", false) || character.toggleTorchLit("secondary_weapon", false);
				ScreenManager.getInstance().getLibrary().getRenderer().updateOneObjectPosition(gridX, gridY);
			}
		}
		
		return result;
	}

	
public Boolean breakSpot(int gridX, int gridY, HistoryLogObject historyLog) {
	Boolean returnValue = false; //only true if this spot has something to break
	// Default residue for world designator "d" differs. A broken object or surface may override
	// it, and the last one broken wins.
	String replacementTileChoices = library.getMapTileIdChoices("","","destroyed_rock","","","");
	if(library.getLoadedWorld().designator.toLowerCase().equals("d"))replacementTileChoices = library.getMapTileIdChoices("","","destroyed_object","","","");


	for(ObjectItem thisObject : objects.getObjectItems(gridX, gridY)) {
		MapTile objectTile = thisObject.getMapTile(library);
		
		if(objectTile!=null && objectTile.breakable) {
			// The first breakable object removes every object item at this spot.
			objects.removeObjectItems(gridX, gridY,true);
			objectsIdGrid[gridX][gridY] = 0;
			
			String msg = "The "+objectTile.description.replace("_", " ");
			if(thisObject.isContainer)msg+=" and all its contents are";
			else msg+=" is";
			msg+=" destroyed.";
			if(historyLog!=null)historyLog.add(msg);

			returnValue=true;

			// noBreakResidue leaves an empty choice list, which sets the surface to tile 0 below.
			if(objectTile.noBreakResidue)replacementTileChoices = "";
			else if(!objectTile.breakTileId.equals(""))replacementTileChoices = objectTile.breakTileId;
		}
	}


	if(isCellBreakable(gridX,gridY)) {
		MapTile thisMT = library.getMapTileFromLibrary(getCellTileId("surface",gridX,gridY));
		if(thisMT!=null) {
			library.getRenderer().setSurfaceTile(gridX,gridY,0,false);
			setCellTileId("surface",0,gridX,gridY,false);
			
			
			
			
			String msg = "";
			if(!thisMT.description.equals(""))msg = "The "+thisMT.description.replace("_", " ");
			else msg= "The "+thisMT.type.replace("_", " ");
			msg+=" is destroyed.";
			if(historyLog!=null)historyLog.add(msg);

			
			returnValue=true;
			if(thisMT.noBreakResidue)replacementTileChoices = "";
			else if(!thisMT.breakTileId.equals(""))replacementTileChoices = thisMT.breakTileId;
		}
	}

	// The renderer, lighting and blockers are refreshed only when something was actually broken.
	if(returnValue) {
		int replacementTileId = 0;
		if(!replacementTileChoices.equals("")) {
			library.getRenderer().getSurfaceTileFlipX(gridX, gridY);
			replacementTileId = library.getRandomChoiceInt(replacementTileChoices);
		}

		setCellTileId("surface", replacementTileId, gridX, gridY, false);
		
		library.getRenderer().setSurfaceTile(gridX, gridY, replacementTileId, false);
		library.getRenderer().updateObjectPositions();
		library.getRenderer().updateObjectLighting(this,gridX, gridY);
		updateGridBlockers(gridX,gridY);
	}

	return returnValue;
}	
	

public Boolean isCellPoison(int gridX, int gridY) {
	Boolean returnValue = false; 
	// Cells off the map count as poison, so callers treat them as unsafe.
	if(gridX<0 || gridX>layerWidth-1 || gridY<0 || gridY>layerHeight-1)return true;
 	
	tempMT = library.getMapTileFromLibrary(groundIdGrid[gridX][gridY]);
	

	// Either the ground or the surface tile starting with "Z" makes the cell poison.
	if(tempMT!=null && tempMT.blocker.startsWith("Z")) returnValue = true;

	tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);

	if(tempMT!=null && tempMT.blocker.startsWith("Z")) return true;
	
	
	
	return returnValue;
}

public Boolean isCellBad(CharacterRenderer whichCharacter, int gridX, int gridY) {
	boolean returnValue = true; 
	// Cells off the map count as bad.
	if(gridX<0 || gridX>layerWidth-1 || gridY<0 || gridY>layerHeight-1)return returnValue;		
	
	if(isCellLava(gridX,gridY) && whichCharacter.stats.getFireResist()<1 && !whichCharacter.wingedFlying
			&& !whichCharacter.stats.isLevitating())return returnValue;
	
	if(isCellPoison(gridX,gridY) && whichCharacter.stats.getPoisonResist()<1)return returnValue;

	if(isCellWater(gridX,gridY) && whichCharacter.getWaterVulnerability()>0 && !whichCharacter.wingedFlying
				&& !whichCharacter.stats.isWaterWalking() && !whichCharacter.stats.isLevitating())return returnValue;

	// Players avoid only traps they have detected. Other characters avoid every floor trap.
	if(whichCharacter.isPlayerControlled()) {
		if(!getTrapTypeFloor(gridX,gridY).equals("") && getObjectDetected(gridX,gridY))return returnValue;
	}
	else if(!getTrapTypeFloor(gridX,gridY).equals(""))return returnValue;
    

	return false;
}


private boolean isCellBlocked(Array<Node> excludeNodes, float maxCost, int maxDist, int gridX, int gridY, int originX, int originY
		, CharacterRenderer whichCharacter, CharacterRenderer destinationCharacter, Boolean ignoreLivingCharacters, Boolean flying
		, Boolean ignoreClosedDoors, Boolean ignoreRoots, String alsoPassableTypes) {
	Boolean debug = library.DRAW_DEBUG;
	String direction = "";
	if(gridX<originX)direction = "W";
	else if(gridX>originX)direction = "E";
	else if(gridY<originY)direction = "S";
	else if(gridY>originY)direction = "N";

	//no backtracking: if this one is in the exclude list, return true
	int i;
	// Non-player characters skip a node only when it was reached from the same direction.
	// Player-controlled characters, or a null character, skip any node whose cost is within
	// maxCost.
	if(excludeNodes!=null)for(i=0;i<excludeNodes.size;i++) {
		GridSelectionStack.Node excludeNode = excludeNodes.get(i);
		if(whichCharacter !=null && !whichCharacter.isPlayerControlled()) {
			if((excludeNode.x==gridX && excludeNode.y==gridY && excludeNode.travelPath.equals(direction)))return true;
		}
		else if((excludeNode.x==gridX && excludeNode.y==gridY && excludeNode.e<=maxCost))return true;
	}

	if(debug)Log.i("GridSelectionStack", "isCellBlocked("+originX+","+originY+")=>("+gridX+","+gridY+") flying="+flying);

	if(Math.abs(originX - gridX)>maxDist)return true;
	if(Math.abs(originY - gridY)>maxDist)return true;
	 
	if(gridX<0 || gridX>myObjectMapLayer.getWidth()-1 || gridY<0 || gridY>myObjectMapLayer.getHeight()-1) return true;
	int i_characters;
	if(!ignoreLivingCharacters) {
		for(i_characters=0;i_characters<characters.getCharacters().size();i_characters++) {
			myCharacter = characters.getCharacters().get(i_characters);
			if(myCharacter.stats.visiblyBlocksPath(ignoreRoots)) {
				if((int)myCharacter.getGridX()==gridX&&(int)myCharacter.getGridY()==gridY) {
					// With no destination character, any path-blocking character blocks the cell.
					if(destinationCharacter ==null) {
						if(debug)Log.i("GridSelectionStack", "   blocked by other character");
						return true;
					}
					if(destinationCharacter.getId() != myCharacter.getId()) {
						if(debug)Log.i("GridSelectionStack", "   blocked by other character besides target");
						return true;
					}
				}
			}
		}
	}
	// This runs before the terrain checks, so a target standing on any terrain still counts as
	// reachable.
	if(destinationCharacter != null && (int)destinationCharacter.getGridX()==gridX&&(int)destinationCharacter.getGridY()==gridY) return false;

	// Blocker strings: index 0 is the terrain or obstacle type and index 5 is the height used by
	// flying. Indexes 1 to 4 are edge flags, and any non-empty blocker must have at least six
	// characters.
	String blocker = gridBlockFull[gridX][gridY];
	String myOrigin = "";
	myOrigin = gridBlockFull[originX][originY];
	if(ignoreClosedDoors) {
		blocker = gridBlockNoDoors[gridX][gridY];
		myOrigin = gridBlockNoDoors[originX][originY];
	}
	blocker = combineBlockers(blocker,checkEffectsGrid(gridX,gridY));
	

	if(blocker.length()>0) {

		// Flying clears any filled cell whose height flag is "0", before the full-block and water
		// rules are tried.
		if(flying && !blocker.substring(0,1).equals("0")
				&&	blocker.substring(5,6).equals("0")) {
			if(debug)Log.i("GridSelectionStack", "   substring 0="+blocker.substring(0,1)
					+", substring 5="+blocker.substring(5,6)+" ... passable");
			return false; //this cell is blocked but within my 1-step max-climb height
		}
		
	
		// "X" in both type and height blocks everything, flyers included.
		if(blocker.substring(0,1).equals("X") && blocker.substring(5,6).equals("X")) {
			if(debug)Log.i("GridSelectionStack", "   substring 0="+blocker.substring(0,1)
					+", substring 5="+blocker.substring(5,6)+" ... blocked");
			return true; //this cell is blocked	to anything
		}

		if(whichCharacter != null) {
			if(!isCellPassableWaterForAquatics(gridX,gridY) && whichCharacter.stats.waterOnly) {
				if(debug)Log.i("GridSelectionStack", "   waterWalker is on non-water, my origin wx is "+getGroundTileWeather((int)whichCharacter.getGridX(),(int)whichCharacter.getGridY())
							+" tile id="+getCellTileId(myGroundMapLayer,(int)whichCharacter.getGridX(),(int)whichCharacter.getGridY()));
				// Off water, a water-only character may only move from snow to snow. From snow to
				// anything else, the later checks still decide.
				if(getGroundTileWeather((int)whichCharacter.getGridX(),(int)whichCharacter.getGridY()).equals("snow")) {
					if(debug)Log.i("GridSelectionStack", "     my origin is snow");
					if(getGroundTileWeather(gridX,gridY).equals("snow")) {
						if(debug)Log.i("GridSelectionStack", "     moving to another snow ok");
						return false;
					}
				}
				else return true; //ignore any other checks	
			}
		}
		
		// Chasm, water, lava and edge rules apply to walkers, and to flyers only when the height
		// flag is "X".
		if(!flying || blocker.substring(5,6).equals("X")) {

			if(blocker.substring(0,5).equals("WXXXX")) return true; //bottomless chasm

			if(blocker.substring(0,1).equals("W") && alsoPassableTypes.indexOf("W")<0) {//normal char can't walk through water
				if(!isCellPassableWaterForAquatics(gridX,gridY)) {	
					if(debug)Log.i("GridSelectionStack", "   water ... blocked");
					return true;
				}
				if(whichCharacter != null && isCellDeepWater(gridX,gridY) && !whichCharacter.stats.deepWater) {
					if(debug)Log.i("GridSelectionStack", "   water, can't swim ... blocked");
					return true;
				}
			}
			if(blocker.substring(0,5).equals("LXXXX") && alsoPassableTypes.indexOf("L")<0) return true; //lava chasm
		
			// Target-cell edge flags block entry from the matching side. Index 1 marks the
			// higher-Y edge, 2 the lower-Y edge, 3 the higher-X edge and 4 the lower-X edge.
			if(blocker.substring(1,2).equals("X") && gridX==originX && gridY<originY) {
				if(debug)Log.i("GridSelectionStack", "   N obstacle ... blocked");
				return true;
			}
			if(blocker.substring(2,3).equals("X") && gridX==originX && gridY>originY) {
				if(debug)Log.i("GridSelectionStack", "   S obstacle ... blocked");
				return true;
			}
			if(blocker.substring(3,4).equals("X") && gridX<originX && gridY==originY) {
				if(debug)Log.i("GridSelectionStack", "   E obstacle ... blocked");
				return true;
			}
			if(blocker.substring(4,5).equals("X") && gridX>originX && gridY==originY) {
				if(debug)Log.i("GridSelectionStack", "   W obstacle ... blocked");
				return true;
			}

			// Origin flags use the same edge meaning but block leaving, so one flag stops crossing
			// that edge in both directions.
			if(myOrigin.substring(1,2).equals("X") && gridX==originX && gridY>originY){
				if(debug)Log.i("GridSelectionStack", "   N obstacle in origin ... blocked");
				return true;
			}
			if(myOrigin.substring(2,3).equals("X") && gridX==originX && gridY<originY){ 
				if(debug)Log.i("GridSelectionStack", "   S obstacle in origin ... blocked");
				return true;
			}
			if(myOrigin.substring(3,4).equals("X") && gridX>originX && gridY==originY){
				if(debug)Log.i("GridSelectionStack", "   E obstacle in origin ... blocked");
				return true;
			}
			if(myOrigin.substring(4,5).equals("X") && gridX<originX && gridY==originY){
				if(debug)Log.i("GridSelectionStack", "   W obstacle in origin ... blocked");
				return true;
			}
		}


		
		if(blocker.substring(0,1).equals("I")) {
			if(alsoPassableTypes.indexOf("I")<0) {
				if(debug)Log.i("GridSelectionStack", "   passable ice ... passable");
				return false;
			}
		}	
		if(blocker.substring(0,1).equals("F")) {
			if(alsoPassableTypes.indexOf("F")<0) {
				if(debug)Log.i("GridSelectionStack", "   fire ... passable");
				return false;
			}
		}	
		if(blocker.substring(0,1).equals("Z")) {
			if(alsoPassableTypes.indexOf("Z")<0) {
				if(debug)Log.i("GridSelectionStack", "   poison ... passable");
				return false;
			}
		}	

		if((blocker.substring(0,1).equals("W") && alsoPassableTypes.indexOf("W")<0)
			|| (blocker.substring(0,1).equals("L") && alsoPassableTypes.indexOf("L")<0)  ) {
				if(debug)Log.i("GridSelectionStack", "   passable water ... passable");
			return false;
		}


		// Trap cells block only non-player characters. The pass list below lets them through for
		// everyone else.
		if(blocker.substring(0,1).equals("T")) {
			if(whichCharacter!=null && !whichCharacter.isPlayerControlled()) {
				return true;
			}
		}


	
		// Any type not listed here or in alsoPassableTypes is treated as blocked.
		if(blocker.substring(0,1).equals("0") || blocker.substring(0,1).equals(" ") 
				|| blocker.substring(0,1).equals("P") || blocker.substring(0,1).equals("C")
				|| blocker.substring(0,1).equals("G")  || blocker.substring(0,1).equals("E")//obstacle is closed door or creature 
				|| blocker.substring(0,1).equals("T") 
				|| alsoPassableTypes.indexOf(blocker.substring(0,1))>=0) {//obstacle type is listed as passable
					
			;//pass to end and return false

		}
		else {
			if(debug)Log.i("GridSelectionStack", "   substring 0="+blocker.substring(0,1)+" ... blocked");
			return true; //this cell is blocked	
		}
	}

	if(debug)Log.i("GridSelectionStack", "   returning passable");
	return false;
}

 

public Vector2 getFinalSpot(int gridX,int gridY, String instructions)
{

	int combatMoveYDest;
	// Each letter moves one cell: N adds 1 to Y, S subtracts 1, E adds 1 to X, W subtracts 1, in
	// any order. From (3,4), "NNEW" gives (3,6).
	combatMoveYDest = gridY + (instructions.length()-instructions.replace("N", "").length()) - (instructions.length()-instructions.replace("S", "").length());
	gridY = combatMoveYDest;
	
	combatMoveYDest = gridX + (instructions.length()-instructions.replace("E", "").length()) - (instructions.length()-instructions.replace("W", "").length());
	gridX = combatMoveYDest;

	
	// A result off the ground layer comes back as (-1,-1), so callers must check for it before
	// using it as a cell.
	if(gridX<0||gridX>myGroundMapLayer.getWidth()-1||gridY<0||gridY>myGroundMapLayer.getHeight()-1) { //off map
		gridX=-1;//have no spot
		gridY=-1;//have no spot
	}
	return new Vector2(gridX,gridY);
}


    /**
     * Searches breadth first by step count from the origin and returns the route as a string of
     * dir letters, e.g. "EEN" ends two cells east and one north. Up to four arrivals at the
     * destination are compared and the one with the lowest weighted cost wins. The result is ""
     * both when origin equals destination and when no route is found. The instance lists are
     * reused, so one search runs at a time per instance. Null Boolean arguments or a null
     * doorTypeBlocker throw on unboxing or equals.
     */
    public String getShortestPath(CharacterRenderer player, int movePoints, int currentGridX, int currentGridY, int destGridX, int destGridY,
                                  CharacterRenderer aggressor, Boolean playerFriendlyOnly, Boolean canHeightenLevels, Boolean avoidBadEffects,
                                  int cautiousness, Boolean ignoreDoors, String doorTypeBlocker, Boolean playerInCombat) {

        visited.clear();
        qNodes.clear();

        visited.add(new Node(currentGridX, currentGridY, 0, ""));

        qNodes.add(new Node(currentGridX, currentGridY, 0, ""));

        Boolean eliminateDoors = false;
        // Any door blocker type switches to the grid without doors.
        if (ignoreDoors || !doorTypeBlocker.equals("")) {
            eliminateDoors = true;
        }

        // A third of the move points, truncated, but never under 4. For example, 30 gives 9 and 10
        // gives 4.
        int pad = (int)(movePoints * 0.33f);
        if (pad < 4) {
            pad = 4;
        }
        // only search inside a padded box around the origin and the destination
        int xMax, xMin, yMax, yMin;
        // The box spans both points plus pad on every side. For example, origin (5,5), destination
        // (10,5) and pad 4 give x 1 to 14 and y 1 to 9.
        if (destGridX == currentGridX) {
            xMax = destGridX + pad;
            xMin = destGridX - pad;
        } else if (destGridX >= currentGridX) {
            xMax = destGridX + pad;
            xMin = currentGridX - pad;
        } else {
            xMax = currentGridX + pad;
            xMin = destGridX - pad;

        }
        if (destGridY == currentGridY) {
            yMax = destGridY + pad;
            yMin = destGridY - pad;
        } else if (destGridY >= currentGridY) {
            yMax = destGridY + pad;
            yMin = currentGridY - pad;
        } else {
            yMax = currentGridY + pad;
            yMin = destGridY - pad;

        }

        // Letters gathered from the mover's state are handed to isCellBlocked.
        String effectBlocker = "";

        if (player != null) {
            // if walking on water like invisi walking or levitating or other flying skills it grants immunity to water
            if (player.stats.isLevitating()) {
                effectBlocker += "IFWZLY";
            } else {
                if (player.stats.isWaterWalking()) {
                    effectBlocker += "W";
                } else if (player.stats.deepWater) {
                    effectBlocker += "W";
                }
            }

            if (player.stats.specialGrid.equals("web")) {
                effectBlocker += "Y";
            }
        }

        float bestCost = 1000;

        int finalNodeLimit = 4;
        // Caps the number of dequeued nodes. This cap and finalNodeLimit can end the search before
        // the queue is empty.
        int safetyLoop = getTileCap(movePoints);

        String result = "";
        while (qNodes.size > 0 && finalNodeLimit > 0 && safetyLoop > 0) {

            safetyLoop --;
            node = qNodes.get(0);

            qNodes.removeIndex(0);

            int x = node.x;
            int y = node.y;
            int existingMoveCost = node.dist;

            int randomRoll = MathUtils.random(100);


            // The destination is never expanded, so no route passes through it.
            if (x == destGridX && y == destGridY) {
                finalNodeLimit --;

                // Equal costs are settled by a roll. MathUtils.random(100) covers 0 to 100, so the
                // new path wins 50 times in 101. A cost of 1000 or more can only win on such a
                // tie.
                if (node.e < bestCost || (node.e == bestCost && randomRoll < 50)) {
                    result = node.travelPath;
                    bestCost = node.e;

                    if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "  ===> found best node " + node.travelPath + " e=" + node.e); }

                    // in combat or when not player controlled, just stop when you get a good route
                    if (player != null && (player.inCombat || !player.isPlayerControlled())) {
                        finalNodeLimit = 0;
                    }

                } else {
                    if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "  ===> final node but worse path " + node.travelPath + " e=" + node.e); }
                }

            } else {

                tempNodes.clear();

                // loop through all the directions and ignore the ones popped off the queue
                for (int i = 0; i < 4; i++) {

                    float existingCost = node.e;
                    float moveCost = 1;
                    Boolean blocked = false;

                    if (x + col[i] < xMin || x + col[i] > xMax) {
                        blocked = true;
                    }
                    if (y + row[i] < yMin || y + row[i] > yMax) {
                        blocked = true;
                    }
                    // cannot backtrack to the previous node. once you go EAST, you cannot go back WEST.
                    if (node.travelPath.length() > 0 && node.travelPath.substring(node.travelPath.length() - 1, node.travelPath.length()).equals(oppositeDir[i])) {
                        // Only the last letter is compared, so longer loops are not stopped here.
                        blocked = true;
                    }

                    if (!blocked) {

                        // check cell blocked and ignore any bad cells (fire, lava)
                        Boolean cellBlocked = isCellBlocked(visited, existingCost, movePoints, x + col[i], y + row[i], x, y, player, aggressor, playerFriendlyOnly, canHeightenLevels, eliminateDoors, playerInCombat, effectBlocker);

                        // if avoiding bad effects and heading towards a negative effect, postpone move
                        if (player != null && avoidBadEffects && !cellBlocked) {

                            if (activeEffects.checkGridForNegativeEffect(player, x + col[i], y + row[i], false) != null) {

                                if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   found effect at " + (x + col[i]) + ", " + (y + row[i])); }

                                int createPathRoll = MathUtils.random(100);

                                // if leader, do not postpone if found in destination
                                if (player.isFormationLeader && (x + col[i] != destGridX || y + row[i] != destGridY)) {
                                    cellBlocked = true;
                                    if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   blocked by something bad like fire/lava"); }
                                    // if caused by self, then do not postpone as we're ignoring it anyway
                                } else if (activeEffects.checkGridForNegativeEffect(player, (int)player.getGridX(), (int)player.getGridY(), false) != null) {
                                    if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   ok to move because my origin is bad"); }

                                    // if not in water and am water only, then do not postpone as you might want to be submerged regardless
                                } else if (!isCellWater((int)player.getGridX(), (int)player.getGridY()) && player.stats.waterOnly) {
                                    if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   ok to move because I'm fish out of water"); }

                                } else if (createPathRoll * player.getAggression() > (cautiousness - 2) * 15) {
                                    if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   ok to move because I'm dumb or aggressive"); }
                                    moveCost = 1.5f;
                                } else {
                                    moveCost = 3f;
                                    if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   blocked by active effect"); }
                                }
                            }
                            // Adds 16 so a route through such a cell loses against other arrivals.
                            // Only a player controlled formation leader stepping onto the
                            // destination is spared. This only happens when avoidBadEffects is
                            // set.
                            if (!cellBlocked && isCellBad(player, x + col[i], y + row[i])) {
                                if (!player.isPlayerControlled() || !player.isFormationLeader ||
                                        x + col[i] != destGridX || y + row[i] != destGridY) {

                                    moveCost = moveCost + 16f;
                                    if (library.DRAW_DEBUG) { if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   bad cell like fire/lava"); }}
                                }
                            }

                        }

                        // whether the blockers of the origin and destination cells let the move through
                        Boolean canMove = true;

                        if (!cellBlocked) {

                            if (player != null) {
                                moveCost += getCellStaminaMod(player, x + col[i], y + row[i]);
                            }
                            String block1 = "";
                            if (eliminateDoors) {
                                block1 = gridBlockNoDoors[x + col[i]][y + row[i]];
                            } else {
                                block1 = gridBlockFull[x + col[i]][y + row[i]];
                            }
                            String effectGrid = checkEffectsGrid(x + col[i], y + row[i]);
                            block1 = combineBlockers(block1, effectGrid);

                            // water walkers ignore blockers on water cells
                            Boolean levitatingTall = player != null && block1.substring(0, 1).equals("W") && (player.stats.isWaterWalking() || player.stats.deepWater);

                            // if I'm levitating, blockers are ignored
                            if (player != null && player.stats.isLevitating()) {
                                levitatingTall = true;
                            }

                            // if heading in a direction and some blockers may get in the way
                            // exception is if you're levitating and the item is low/flat, then you can soar over it
                            if (block1.substring(0, 1).equals("X") && block1.substring(5, 6).equals("X")) {

                                // check if destination
                                if (x + col[i] == destGridX && y + row[i] == destGridY) {
                                    // okay

                                } else {
                                    canMove = false;
                                    if (library.DRAW_DEBUG) { if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   blocked by tall object in dest"); }}
                                }

                                // check normal blockers
                            } else if (!canHeightenLevels || block1.substring(5, 6).equals("X")) {
                                if (!levitatingTall && block1.length() > 0) {
                                    if (block1.substring(1, 2).equals("X") && GridSelectionStack.dir[i].equals("S")) {
                                        canMove = false;
                                        if (library.DRAW_DEBUG) {if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   blocked by N object when heading south"); }}

                                    }
                                    if (block1.substring(2, 3).equals("X") && GridSelectionStack.dir[i].equals("N")) {
                                        canMove = false;
                                        if (library.DRAW_DEBUG) { if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   blocked by S object when heading north"); }}
                                    }
                                    if (block1.substring(3, 4).equals("X") && GridSelectionStack.dir[i].equals("W")) {
                                        canMove = false;
                                        if (library.DRAW_DEBUG) { if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   blocked by E object when heading west"); }}
                                    }
                                    if (block1.substring(4, 5).equals("X") && GridSelectionStack.dir[i].equals("E")) {
                                        canMove = false;
                                        if (library.DRAW_DEBUG) { if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", "   blocked by W object when heading east"); }}
                                    }
                                }
                            }

                            String block2 = "";
                            if (eliminateDoors) {
                                block2 = gridBlockNoDoors[x][y];
                            } else {
                                block2 = gridBlockFull[x][y];
                            }
                            String effectGrid2 = checkEffectsGrid(x, y);
                            block2 = combineBlockers(block2, effectGrid2);

                            // Reset so the origin is judged by its own water flag.
                            levitatingTall = false;
                            if (player != null && block2.substring(0, 1).equals("W") && (player.stats.isWaterWalking() || player.stats.deepWater)) {
                                levitatingTall = true;
                            }

                            // if I'm levitating, blockers are ignored
                            if (player != null && player.stats.isLevitating()) {
                                levitatingTall = true;
                            }

                            // A tall object in the origin only lets the move through when the next
                            // cell is the destination. The test is on the neighbour, not on the
                            // origin.
                            if (block2.substring(0, 1).equals("X") && block2.substring(5, 6).equals("X")) {
                                // check if destination
                                if (x + col[i] == destGridX && y + row[i] == destGridY) {
                                    // okay
                                } else {
                                    canMove = false;
                                    if (library.DRAW_DEBUG) {
                                        if (library.DRAW_DEBUG) {
                                            Log.i("GridSelectionStack", "   blocked by tall object in origin");
                                        }
                                    }
                                }
                            } else if (block2.length()> 0 && !levitatingTall) {

                                // In the cell being left, the side in the direction of travel is
                                // checked, so heading north is stopped by the N side. This mirrors
                                // the check on the cell being entered.
                                if (!canHeightenLevels || block2.substring(5, 6).equals("X")) {

                                    if (!levitatingTall) {
                                        if (block2.substring(1, 2).equals("X") && GridSelectionStack.dir[i].equals("N")) {
                                            canMove = false;
                                            if (library.DRAW_DEBUG) {
                                                if (library.DRAW_DEBUG) {
                                                    Log.i("GridSelectionStack", "   blocked by N object in " + x + "," + y + " when heading north: " + block2);
                                                }
                                            }
                                        }
                                        if (block2.substring(2, 3).equals("X") && GridSelectionStack.dir[i].equals("S")) {
                                            canMove = false;
                                            if (library.DRAW_DEBUG) {
                                                if (library.DRAW_DEBUG) {
                                                    Log.i("GridSelectionStack", "   blocked by S object in " + x + "," + y + " when heading south: " + block2);
                                                }
                                            }
                                        }
                                        if (block2.substring(3, 4).equals("X") && GridSelectionStack.dir[i].equals("E")) {
                                            canMove = false;
                                            if (library.DRAW_DEBUG) {
                                                if (library.DRAW_DEBUG) {
                                                    Log.i("GridSelectionStack", "   blocked by E object in " + x + "," + y + " when heading east: " + block2);
                                                }
                                            }
                                        }
                                        if (block2.substring(4, 5).equals("X") && GridSelectionStack.dir[i].equals("W")) {
                                            canMove = false;
                                            if (library.DRAW_DEBUG) {
                                                if (library.DRAW_DEBUG) {
                                                    Log.i("GridSelectionStack", "   blocked by W object in " + x + "," + y + " when heading west: " + block2);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        // if wasn't blocked, then check if destination as valid visited square
                        // do not put in queue if there's a limit of moves
                        if (!cellBlocked) {

                            // The ground limit is a ";" separated list, and the cell passes if any
                            // entry matches. "shallowwater" means water that is not deep,
                            // "deepwater" means deep water, and any other entry must equal the
                            // cell's ground tile type. Example: "shallowwater;deepwater" allows
                            // any water.
                            if (canMove && player != null && !player.stats.getMoveGroundLimit().equals("")) {
                                String[] options = player.stats.getMoveGroundLimit().split(";");
                                Boolean validCellForMove = false;
                                for (int j = 0; j < options.length; j++) {

                                    // if only want shallow water, but other cell is not shallow water, then false
                                    if (options[j].equals("shallowwater")) {
                                        if (isCellWater(col[i] + x, row[i] + y)) {
                                            // but if is deep water then false
                                            if (!isCellDeepWater(col[i] + x, row[i] + y)) {
                                                validCellForMove = true;
                                            }
                                        }

                                    } else {

                                        if (options[j].equals("deepwater")) {

                                            if (isCellDeepWater(col[i] + x, row[i] + y)) {
                                                validCellForMove = true;
                                            }
                                        } else if (getCellTileType("ground", col[i] + x, row[i] + y).equals(options[j])) {
                                            validCellForMove = true;
                                        }

                                    }
                                }
                                if (!validCellForMove) {
                                    canMove = false;
                                }
                            }

                            if (canMove) {
                                // Steps are counted apart from the weighted cost, so movePoints
                                // caps the path length whatever the penalties.
                                int moveCostInt = existingMoveCost + 1;
                                float totalCost = existingCost + moveCost;
                                if (moveCostInt <= movePoints) {
                                    tempNodes.add(new Node(x + col[i], y + row[i], moveCostInt, node.travelPath + dir[i], totalCost));

                                    if (library.DRAW_DEBUG) { Log.i("GridSelectionStack", node.travelPath + dir[i] + " " + (x + col[i]) + " " + (y + row[i]) + " " + existingCost); }
                                }
                            }

                            // remember the cell as visited with its cost, even if the move is not possible
                            appendVisited(new Node(x + col[i], y + row[i], 0, dir[i], existingCost + moveCost));

                        } else {
                            // even if it is blocked, remember the cell as visited with no finishing cost, just to keep it easy for later
                            appendVisited(new Node(x + col[i], y + row[i], 0, dir[i]));
                        }


                    }

                }

                // Drains this cell's neighbours into the queue cheapest first, with equal costs
                // ordered at random. Cheaper branches at the same depth are therefore expanded,
                // and reach the destination, earlier. If every cost is 1000 or more, moveIndex
                // stays 0 and the list still empties.
                while (tempNodes.size > 0) {

                    int moveIndex = 0;
                    float bestAdjacentCost = 1000;
                    for (int i=0; i<tempNodes.size; i++) {
                        int randomRoll2 = MathUtils.random(100);
                        if (tempNodes.get(i).e < bestAdjacentCost || (tempNodes.get(i).e == bestAdjacentCost && randomRoll2 < 50)) {
                            bestAdjacentCost = tempNodes.get(i).e;
                            moveIndex = i;
                        }
                    }
                    node = tempNodes.get(moveIndex);

                    // remember the path taken - do not remember in tempNodes as there is no following paths in same area
                    qNodes.add(new Node(node.x, node.y, node.dist, node.travelPath, node.e));

                    tempNodes.removeIndex(moveIndex);
                }


            }
        }

        return result;
    }

    /**
     * Returns 4 + 8 + ... + 4 * movePoints, which is 2 * m * (m + 1). For example, 3 move points
     * give 24. Zero or negative move points give 0, so the search loop never runs.
     */
    public static int getTileCap(int movePoints) {
        int res = 0;
        int addedPoints = 4;

        for (int i=1; i<=movePoints; i++) {
            res = res + addedPoints;
            addedPoints = addedPoints + 4;
        }

        return res;
    }

    /**
     * Records a neighbour cell in the visited list that isCellBlocked receives.
     */
    private void appendVisited(Node node) {

        if (visited != null) {
            for (int i=0; i<visited.size; i++) {
                Node node1 = visited.get(i);

                if (node1.x == node.x && node1.y == node.y) {
                    // get the cheapest
                    if (node.e < node1.e && node.e != 0) {
                        visited.removeIndex(i);
                    }
                }
            }
        }

        visited.add(node);
    }
}
