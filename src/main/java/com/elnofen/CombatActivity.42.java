package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.kryo.KryoSerializable;

import java.io.InputStream;

/**
 * Combat screen state: the tile layers for one map, parallel ID grids indexed [x][y] with row 0 at
 * the bottom, and the character, object and effect lists that the selection stack works on.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    // Tile layers
    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerHighlight;
    private TiledMapTileLayer mapLayerMovePath;
    private TiledMapTileLayer mapLayerSurface;
    private TiledMapTileLayer mapLayerWalls;
    private TiledMapTileLayer mapLayerInteract;
    private TiledMapTileLayer mapLayerObjects;

    // IDs for grid-based objects (map tiles in each layer)
    private int[][] groundIdGrid;
    private int[][] surfaceIdGrid;
    private int[][] wallIdGrid;
    private int[][] objectsIdGrid;
    private int[][] interactIdGrid;
    /**
     * Room number per cell: a room's own number (0 or more), halls as -(hall param + 2), -2 for no
     * room or hall, and 999 for cells that are never revealed by room.
     */
    private int[][] roomNumberGrid;

    private int[][] mapFog;
    /**
     * Set from the rooms layer to one GENERIC entry per room index below the highest room number;
     * a map with no room tiles leaves it unset.
     */
    private Library.roomTypes[] roomTypeGrid;

    private int startX, startY;

    // map
    private TiledMap map;
    private int mapHeight, mapWidth;

    // characters and objects
    private CharacterList characters;
    private ObjectList objects;
    private GridSelectionStack selectionStack;
    Library library;

    private ActiveEffectsList activeEffects;

    // Misc control variables
    private Boolean usesRoomNumbers; // set when the world has halls
    private Boolean revealByRoom;

    private RadarDrawer radar;


    /**
     * 2^31, the TMX horizontal-flip bit written as decimal text; the parsers subtract only its
     * last four digits, 3648.
     */
    private static String FLIPPED_HORIZONTALLY_FLAG = "2147483648";

    
    /**
     * Turns plain ground tiles into swamp tiles inside a diamond of cells at most radius steps
     * from (xc, yc), clipped to the map edges.
     */
    private void swampGround(int xc, int yc, int radius)
    {
        Log.i("CombatActivity","swampGround(): "+xc+", "+yc+" (aoe:"+radius+")");
        int startingRowCount = yc-radius;
        int endingRowCount = yc+radius;
        if (startingRowCount < 0) { startingRowCount = 0;}
        if (endingRowCount > mapHeight - 1) { endingRowCount = mapHeight - 1;}

        for (int yLoopCount = startingRowCount; yLoopCount <= endingRowCount; yLoopCount++)
        {
            // raise / lower radius as we come "around" the center
            int boardRadius = radius - Math.abs(yLoopCount - yc);
            int startingColCount = xc - boardRadius;
            int endingColCount = xc + boardRadius;
            if (startingColCount < 0) { startingColCount = 0;}
            if (endingColCount > mapWidth - 1) { endingColCount = mapWidth - 1;}

            for (int xLoopCount = startingColCount; xLoopCount <= endingColCount; xLoopCount++)
            {
                // only swamp ground tiles
                int groundTileID = groundIdGrid[xLoopCount][yLoopCount];
                int effectiveTileID = 0;
                MapTile mapTile = library.getMapTileFromLibrary(groundTileID);
                if (mapTile != null)
                {
                    // Only tiles from the ground_tiles atlas are swamped; when the world's
                    // swampTileReplace is empty, or the random pick returns 0, the cell keeps its
                    // tile.
                    if (mapTile.atlasName.equals("ground_tiles"))
                    {
                        String replacementTileSet = library.getLoadedWorld().swampTileReplace;
                        if (!replacementTileSet.equals(""))
                        {
                            int newID = library.getRandomChoiceInt(replacementTileSet);
                            if (newID != 0) {effectiveTileID = newID;}
                        }
                    }



                    if (effectiveTileID != 0)
                    {

                        Log.i("CombatActivity","swamping ground at "+xLoopCount+", "+yLoopCount);
                        // The ID grid, the ground layer cell and the renderer are all updated
                        // together so they show the same tile; the renderer's flag is true about
                        // half the time.
                        groundIdGrid[xLoopCount][yLoopCount] = effectiveTileID; // set the ground to the incoming tile
                        TiledMapTileLayer.Cell currentCell = mapLayerGround.getCell(xLoopCount, yLoopCount);
                        if (currentCell == null) {currentCell = new TiledMapTileLayer.Cell();}
                        currentCell.setTile(map.getTileSets().getTile(effectiveTileID));
                        mapLayerGround.setCell(xLoopCount, yLoopCount, currentCell);
                        library.getRenderer().setGroundTile(xLoopCount, yLoopCount, effectiveTileID, MathUtils.random(100) < 50);

                        // Path blockers and the radar are refreshed per changed cell, so any tile
                        // left out here would keep its old blocking and radar state.
                        selectionStack.updateGridBlockers(xLoopCount, yLoopCount);
                        radar.updateMapPiece(xLoopCount, yLoopCount, false);
                    }
                }
            }
        }
    }


    // ---------loadMapIntoIDGrids--------------------------------
    //   fill the ID grids and the tile layers from a TMX map file
    // -------------------------------------------------------------
    private void loadMapIntoIDGrids(String mapPath, Boolean isSavegame)
    {
        Log.i("CombatActivity","loadMapIntoIDGrids(): loading map " + mapPath + " into ID grids w=" + mapWidth + " h=" + mapHeight + " local=" + isSavegame);

        // from source TMX file, create strings for each layer
        Log.i("CombatActivity","getting fileHandle");
        FileHandle file;
        if (isSavegame)
        {
            file = Gdx.files.local(mapPath);
        } else {
            file = Gdx.files.internal(mapPath);
        }
        Log.i("CombatActivity","reading stream");
        InputStream input = file.read();
        Log.i("CombatActivity","creating xml readers");
        XmlReader reader = new XmlReader();

        // usesRoomNumbers and revealByRoom are only ever set here when halls are enabled,
        // otherwise they keep their previous values; room stamps without doors turn reveal-by-room
        // back off.
        if (library.getLoadedWorld().hallsEnabled) {
            usesRoomNumbers = true;
            revealByRoom = true;

            if (library.getLoadedWorld().roomStampsEnabled && !library.getLoadedWorld().doorsEnabled) {revealByRoom = false;}

        }
        Log.i("CombatActivity","usesRoomNumbers="+usesRoomNumbers);

        String groundTileIDchoices1 = library.getMapTileIdChoices("ground_tiles", "", "ground_dark", "", "", "");

        Log.i("CombatActivity","initializing data grids");
        // "".split(";") gives a single empty entry, so a layer missing from the file, or with no
        // text, keeps length 1 and its block below is skipped.
        String[] groundData = "".split(";");
        String[] surfaceData = "".split(";");
        String[] wallData = "".split(";");
        String[] interactData = "".split(";");
        String[] objectsData = "".split(";");
        String[] roomnumData = "".split(";");

        Log.i("CombatActivity","parsing stream");
        XmlReader.Element root = reader.parse(input);
        // A root other than "map" returns without touching any grid or layer.
        if (!root.getName().equals("map")) {System.out.println("file " + mapPath + " is not a TiledMap XML file."); return;}

        Log.i("CombatActivity","getting layers");
        // setup data for parse
        Array<XmlReader.Element> layers = root.getChildrenByName("layer");
        for (XmlReader.Element e : layers) {
            String n = e.getAttribute("name");
            Log.i("CombatActivity","layerName="+n);
            XmlReader.Element child = e.getChildByName("data");
            if (child.getText() != null)
            {
                // get the data into a read array for parsing
                String s = child.getText().replaceAll("\\n","").replaceAll("\\r","");
                Log.i("CombatActivity","layer "+n+" data: "+s);
                if (n.equals("ground")) {groundData = s.split(",");}
                else if (n.equals("surface")) {surfaceData = s.split(",");}
                else if (n.equals("walls")) {wallData = s.split(",");}
                else if (n.equals("interact")) {interactData = s.split(",");}
                else if (n.equals("rooms")) {roomnumData = s.split(",");}
                else if (n.equals("objects")) {objectsData = s.split(",");}
            }
        }

        // now build ground grids and layers - the tmx data runs from the top row down

        int tileIDtoCopy=0;

        if (groundData.length > 1)
        {
            Log.i("CombatActivity","parsing groundData");
            for (int rowCount = mapHeight-1; rowCount >= 0; rowCount--) {
                String printThis = "ground row "+rowCount+":";
                for (int colCount = 0; colCount < mapWidth; colCount++) {
                    // TMX rows start at the top, so grid row mapHeight-1 reads data index 0; with
                    // width 20 and height 10, row 0 column 3 reads index 9*20+3 = 183.
                    String s = groundData[((mapHeight - 1) - rowCount) * mapWidth + colCount];

                    Boolean groundFlippedHoriz = false;
                    // Values longer than four digits are treated as flipped: "2147483653" gives
                    // 3653 - 3648 = 5 and sets the horizontal flip on the cell.
                    if (s.length() > 4) // tile is flipped horizontally
                    {
                        int TileFlips = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10));
                        tileIDtoCopy = Integer.valueOf(s.substring(6, 10)) - TileFlips;
                        groundFlippedHoriz = true;
                    } else {
                        // A blank entry here throws NumberFormatException; only the objects layer
                        // maps blank entries to 0.
                        tileIDtoCopy = Integer.valueOf(s);
                    }

                    groundIdGrid[colCount][rowCount] = tileIDtoCopy;

                    // ID 0 means an empty cell, so the grid holds 0 and the layer cell is left as
                    // it was.
                    if (tileIDtoCopy != 0) {
                        TiledMapTileLayer.Cell currentCell = mapLayerGround.getCell(colCount, rowCount);
                        if (currentCell == null) { currentCell = new TiledMapTileLayer.Cell();}
                        currentCell.setTile(map.getTileSets().getTile(tileIDtoCopy));
                        if (groundFlippedHoriz)
                        {
                            currentCell.setFlipHorizontally(true);
                        }
                        mapLayerGround.setCell(colCount, rowCount, currentCell);
                    }



                    printThis += (" " + tileIDtoCopy);
                }
                Log.i("CombatActivity",printThis);
            }
        }

        if (surfaceData.length > 1)
        {
            Log.i("CombatActivity","parsing surfaceData");
            for (int rowCount = mapHeight-1; rowCount >= 0; rowCount--) {
                String printThis = "surface row "+rowCount+":";
                for (int colCount = 0; colCount < mapWidth; colCount++) {
                    String s = surfaceData[((mapHeight - 1) - rowCount) * mapWidth + colCount];
                    Boolean surfaceFlippedHoriz = false;
                    if (s.length() > 4) // tile is flipped
                    {
                        int TileFlips = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10));
                        tileIDtoCopy = Integer.valueOf(s.substring(6, 10)) - TileFlips;
                        surfaceFlippedHoriz = true;
                    } else {
                        tileIDtoCopy = Integer.valueOf(s);
                    }

                    surfaceIdGrid[colCount][rowCount] = tileIDtoCopy;

                    if (tileIDtoCopy != 0){
                        TiledMapTileLayer.Cell currentCell = mapLayerSurface.getCell(colCount, rowCount);
                        if (currentCell == null) {currentCell = new TiledMapTileLayer.Cell();}
                        currentCell.setTile(map.getTileSets().getTile(tileIDtoCopy));
                        if (surfaceFlippedHoriz)
                        {
                            currentCell.setFlipHorizontally(true);
                        }
                        mapLayerSurface.setCell(colCount, rowCount, currentCell);
                    }
                    printThis += " "+ tileIDtoCopy;
                }
                Log.i("CombatActivity",printThis);
            }
        }

        if (wallData.length > 1)
        {
            Log.i("CombatActivity","parsing wallData");
            for (int rowCount = mapHeight-1; rowCount >= 0; rowCount--) {
                String printThis = "wall row "+rowCount+":";
                for (int colCount = 0; colCount < mapWidth; colCount++) {
                    String s = wallData[((mapHeight - 1) - rowCount) * mapWidth + colCount];
                    Boolean wallFlippedHoriz = false;
                    if (s.length() > 4) // tile is flipped
                    {
                        int TileFlips = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10));
                        tileIDtoCopy = Integer.valueOf(s.substring(6, 10)) - TileFlips;
                        wallFlippedHoriz = true;
                    } else {
                        tileIDtoCopy = Integer.valueOf(s);
                    }

                    wallIdGrid[colCount][rowCount] = tileIDtoCopy;

                    if (tileIDtoCopy != 0){
                        TiledMapTileLayer.Cell currentCell = mapLayerWalls.getCell(colCount, rowCount);
                        if (currentCell == null) {currentCell = new TiledMapTileLayer.Cell();}
                        currentCell.setTile(map.getTileSets().getTile(tileIDtoCopy));
                        if (wallFlippedHoriz)
                        {
                            currentCell.setFlipHorizontally(true);
                        }
                        mapLayerWalls.setCell(colCount, rowCount, currentCell);
                    }
                    printThis += " "+ tileIDtoCopy;
                }
                Log.i("CombatActivity",printThis);
            }
        }

        if (interactData.length > 1)
        {
            Log.i("CombatActivity","parsing interactData");
            for (int rowCount = mapHeight-1; rowCount >= 0; rowCount--) {
                String printThis = "interact row "+rowCount+":";
                for (int colCount = 0; colCount < mapWidth; colCount++) {
                    String s = interactData[((mapHeight - 1) - rowCount) * mapWidth + colCount];
                    Boolean interactFlippedHoriz = false;
                    if (s.length() > 4) // tile is flipped
                    {
                        int TileFlips = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10));
                        tileIDtoCopy = Integer.valueOf(s.substring(6, 10)) - TileFlips;
                        interactFlippedHoriz = true;
                    } else {
                        tileIDtoCopy = Integer.valueOf(s);
                    }

                    interactIdGrid[colCount][rowCount] = tileIDtoCopy;
                    if (tileIDtoCopy != 0){
                        TiledMapTileLayer.Cell cell = mapLayerInteract.getCell(colCount, rowCount);
                        if (cell == null) {cell = new TiledMapTileLayer.Cell();}
                        MapTile mapTile = library.getMapTileFromLibrary(tileIDtoCopy);
                        String libType = mapTile.type;
                        cell.setTile(map.getTileSets().getTile(tileIDtoCopy));
                        if (interactFlippedHoriz)
                        {
                            cell.setFlipHorizontally(true);
                        }
                        mapLayerInteract.setCell(colCount, rowCount, cell);

                        // When several start tiles exist, the last one in scan order wins: top row
                        // first, left to right.
                        if (libType.equals("start")) {
                            startX = colCount;
                            startY = rowCount;
                            Log.i("CombatActivity","SETTING START X AND Y TO " + startX +  ", " + startY);
                        }
                    }
                    printThis += (" " + tileIDtoCopy);
                }
                Log.i("CombatActivity",printThis);
            }
        }

        if (objectsData.length > 1)
        {
            Log.i("CombatActivity","parsing objectsData");
            for (int rowCount = mapHeight-1; rowCount >= 0; rowCount--) {
                String printThis = "object row "+rowCount+":";
                for (int colCount = 0; colCount < mapWidth; colCount++) {
                    String s = objectsData[((mapHeight - 1) - rowCount) * mapWidth + colCount];
                    Boolean objectFlippedHoriz = false;
                    if (s.length() > 4) // tile is flipped
                    {
                        int TileFlips = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10));
                        tileIDtoCopy = Integer.valueOf(s.substring(6, 10)) - TileFlips;
                        objectFlippedHoriz = true;
                    } else {
                        // Blank entries in the objects data become 0 instead of failing to parse.
                        if (s.equals("")){tileIDtoCopy = 0;} else {
                            tileIDtoCopy = Integer.valueOf(s);
                        }
                    }

                    objectsIdGrid[colCount][rowCount] = tileIDtoCopy;
                    if (tileIDtoCopy != 0){
                        TiledMapTileLayer.Cell currentCell = mapLayerObjects.getCell(colCount, rowCount);
                        if (currentCell == null) {currentCell = new TiledMapTileLayer.Cell();}
                        currentCell.setTile(map.getTileSets().getTile(tileIDtoCopy));

                        if (objectFlippedHoriz)
                        {
                            currentCell.setFlipHorizontally(true);
                        }
                        mapLayerObjects.setCell(colCount, rowCount, currentCell);
                    }
                    printThis += " "+ tileIDtoCopy;
                }
                Log.i("CombatActivity",printThis);
            }
        }

        // The rooms layer is parsed last because cells without a room tile read the already filled
        // ground and surface grids; parsing it earlier would see only zeros there.
        if (roomnumData.length > 1)
        {
            Log.i("CombatActivity","parsing roomnumData");
            int highestRoomNum = -1;
            for (int rowCount = mapHeight-1; rowCount >= 0; rowCount--) {
                String printThis = "roomnum row "+rowCount+":";
                for (int colCount = 0; colCount < mapWidth; colCount++) {
                    String s = roomnumData[((mapHeight - 1) - rowCount) * mapWidth + colCount];
                    Boolean roomNumFlippedHoriz = false;
                    if (s.length() > 4) // tile is flipped
                    {
                        int TileFlips = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10));
                        tileIDtoCopy = Integer.valueOf(s.substring(6, 10)) - TileFlips;
                    } else {
                        tileIDtoCopy = Integer.valueOf(s);
                    }

                    int thisRoomNum;
                    MapTile mapTile;
                    if (tileIDtoCopy == 0) {
                        int groundID = groundIdGrid[colCount][rowCount];


                        if (groundID != 515 && groundID != 0)
                        {
                            thisRoomNum = 999; // canyon groundtile - no reveal
                        } else {
                            thisRoomNum = -2; // not part of any room or hall
                        }

                        int surfaceID = surfaceIdGrid[colCount][rowCount];
                        mapTile = library.getMapTileFromLibrary(surfaceID);
                        if (mapTile != null)
                        {
                            // A solid_cliff surface counts as no room, and its ground ID is
                            // replaced in the grid with a random dark ground choice; the ground
                            // layer cell is not changed.
                            if (mapTile.type.startsWith("solid_cliff"))
                            {
                                // generate a random ground tile here
                                int newID = library.getRandomChoiceInt(groundTileIDchoices1);
                                groundIdGrid[colCount][rowCount] = newID;
                                thisRoomNum = -2;
                            }
                        }

                    } else {
                        mapTile = library.getMapTileFromLibrary(tileIDtoCopy);
                        if (mapTile != null)
                        {
                            if (mapTile.type.equals("hall")) {
                                // A hall with param 3 is stored as -5.
                                thisRoomNum = -(Integer.valueOf(mapTile.specialParam) + 2); // halls are stored as negative numbers offset by 2
                            } else if (mapTile.type.equals("room")) {
                                thisRoomNum = Integer.valueOf(mapTile.specialParam);
                                // Only room tiles raise highestRoomNum, which sizes roomTypeGrid
                                // below; a room number of 4 gives entries 0 to 3.
                                if (thisRoomNum > highestRoomNum) {
                                    highestRoomNum = thisRoomNum;
                                }
                            } else { // any other tile type - no reveal
                                thisRoomNum = 999;
                            }
                        } else {
                            thisRoomNum = 999; // unknown tile - no reveal
                        }
                    }

                    roomNumberGrid[colCount][rowCount] = thisRoomNum;
                    printThis += " " + thisRoomNum;
                }
                Log.i("CombatActivity",printThis);
            }
            if (highestRoomNum > -1) {
                roomTypeGrid = new Library.roomTypes[highestRoomNum];
                for (int roomCount = 0; roomCount < highestRoomNum ; roomCount++)
                {
                    roomTypeGrid[roomCount] = Library.roomTypes.GENERIC;
                }
            }

        }
        Log.i("CombatActivity","done loadMapIntroIDGrids()");
    }



    /**
     * Needs the layers, fog grid, map, characters, effects, objects and library set first;
     * swampGround uses the stack, so it must be created before any swamping.
     */
    public void createSelectionStack()
    {
        Log.i("CombatActivity","create selectionStack",true);
        this.selectionStack = new GridSelectionStack(mapLayerHighlight, mapLayerMovePath, mapLayerSurface, mapLayerWalls, mapLayerInteract, mapLayerObjects, mapLayerGround, mapFog, map, characters, activeEffects, objects, library);
    }

    

}
