package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

public class GridSelectionStack {

    /**
     * The tables are indexed together: k gives the y step, the x step and the letter written into
     * a travel path. y grows northward, so "S" is y-1 and "N" is y+1, matching the steps taken in
     * displayTravel.
     */
    public static final int[] row = { -1, 1, 0, 0 };
    public static final int[] col = { 0, 0, 1, -1 };
    public static final String[] dir = { "S", "N", "E", "W" };

    private int layerWidth;
    private int layerHeight;
    private int[][] groundIdGrid;
    private int[][] wallIdGrid;
    private int[][] objectsIdGrid;
    private int[][] surfaceIdGrid;

    private TiledMapTileLayer.Cell cell;

    private TiledMapTileLayer myHighlightMapLayer;
    private TiledMapTileLayer myPathMapLayer;
    private TiledMapTileLayer mySurfaceMapLayer;
    private TiledMapTileLayer myObjectMapLayer;
    private TiledMapTileLayer myGroundMapLayer;

    private MapTile mt;

    private Library library = null;

    public enum selectionType {
        GREEN, YELLOW, RED, NOTHING
    }

    private CharacterList characters;
    private ObjectList objects;

    public enum travelType {
        NOTHING, LINE_EW, LINE_NS, BEND_SW, BEND_SE, BEND_NE, BEND_NW, DOT_W, DOT_S, DOT_E, DOT_N, HALF_W, HALF_S,
        HALF_E, HALF_N
    }

    private int[][] fogMap;

    private class SelectionEntry {
        public int x;
        public int y;
        public selectionType selType;
        public String traveledPath;
        public travelType travel;
    }

    private List<SelectionEntry> stack = new ArrayList<SelectionEntry>();
    private List<SelectionEntry> targetstack = new ArrayList<SelectionEntry>();
    private SelectionEntry mySelectionEntry = null;

    private String[][] interactGrid;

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
     * Search node: dist is the accumulated move cost and travelPath the direction letters from the
     * origin. e is only set through the second constructor.
     */
    public static class Node {
        int x;
        int y;
        int dist;
        float e = 0f;
        String travelPath;

        Node(int x, int y, int dist, String travelPath) {
            this.x = x;
            this.y = y;
            this.dist = dist;
            this.travelPath = travelPath;
        }

        Node(int x, int y, int dist, String travelPath, float e) {
            this.x = x;
            this.y = y;
            this.dist = dist;
            this.travelPath = travelPath;
            this.e = e;
        }
    }

    /**
     * Scratch state shared between calls and cleared at the start and end of each search.
     */
    Array<Node> visited = new Array<Node>();
    Array<Node> qNodes = new Array<Node>();
    Node node;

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

}
