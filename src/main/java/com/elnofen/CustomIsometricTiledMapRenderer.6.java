package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

/**
 * The lighting, id and name tables are indexed [x][y] and must be mapWidth by mapHeight.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {
    private Boolean day;
    ObjectItem oi;
    private String mId;
    private float[][] surfaceTileLighting;
    private float[][] ambientTileLighting;
    private float[][] objectTileLighting;
    private float[][] checkLighting;
    private MapTile mt;
    int mapHeight;
    int mapWidth;
    private int[][] groundTileId;
    private int[][] surfaceTileId;
    private String[][] surfaceTileName;
    private float ambientLight;
    private int[][] checkGrid;
    private ObjectList objects;
    private Library library;

    /**
     * Reciprocal of the 0.15 per-square falloff used when painting object light, so a light's
     * reach is the number of squares before its contribution drops to zero. Example: lighting 0.5
     * gives 0.5 * 6.67 = 3.33, truncated to a reach of 3 squares.
     */
    static private float INVERSE_LIGHT_FADE_PER_SQUARE= 6.6666665F;

    /**
     * Turns animated or light-giving surface tiles into objects. For each match an object is added
     * at the cell, the layer cell is emptied, and the cell's id, name and surface light are
     * cleared. This stops the tile drawing both as a cell and as an object. Every surfaceTileName
     * entry must be non-null because each one is tested with contains. Branches are tried in
     * order, so a name matching two keywords takes the first.
     */
    public void translateAnimatedSurfaces(TiledMapTileLayer layer, GridSelectionStack gridSelectionStack){
        Log.i("CustomIsometricTiledMapRenderer", "Surface Map Layer Animation Translation");

        String typeOfSurface ;
        String chosenID ;
        MathUtils.random(100) ;

        float waterfallSpeed = library.getLoadedWorld().waterfallSpeed ;

        // Rows are visited from the highest y down, and each row logs one line of padded ids.
        for (int y = mapHeight-1; y >= 0; --y) {

            String lineLog = "" ;

            for (int x = 0; x < mapWidth; ++x) {

                    // zero-padded tile ids for the per-row log line
                    if (surfaceTileId[x][y] < 10){
                        lineLog += "00" ;
                    }else if (surfaceTileId[x][y] < 100){
                        lineLog += "0" ;
                    }

                    // Example: id 7 logs "007 ", 42 logs "042 ", 315 logs "315 ".
                    lineLog += surfaceTileId[x][y] + " " ;

                    typeOfSurface = "" ;
                    // typeOfSurface is reset for every cell and looked up only for positive ids.
                    // Only the mushroom tree branch reads it.
                    if (surfaceTileId[x][y] > 0){
                        mt = library.getMapTileFromLibrary(surfaceTileId[x][y]);
                        if (mt != null){
                            typeOfSurface = mt.type ;
                        }
                    }

                    // Each waterfall group of four ids becomes one object that cycles all four
                    // frames, whichever frame was placed. It is drawn in front and animated at the
                    // world's waterfall speed.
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

                            chosenID = library.randomizeSequence(library.getLoadedWorld().campfireIDString, 12);
                            // The random sequence is drawn first and is replaced only for the
                            // exact name "campfire_out".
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

                            // A name ending in "_ground_out" never ends in "_ground", so these two
                            // tests do not overlap. "_crystal" is checked before the facing
                            // suffixes, so a crystal torch ignores its facing.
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

                            // With an empty sequence no object is added and the layer cell stays
                            // as it is. The arrays below are still cleared.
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

                            // Only "_w" and "_n" candlestands map to sequences. The digit pair
                            // before "_" selects set 1 to 4, and any other name yields an empty
                            // sequence.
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

                            chosenID = library.getMapTileIdChoices("", "", "", "", "", "", "machine", false);

                            chosenID = objects.addObject(chosenID, x, y, false);
                            // Speed and its inverse are set together, here 2 and 0.5; keep them in
                            // step if either changes.
                            objects.getObjectItem(chosenID).animationRelativeSpeed = 2f ;
                            objects.getObjectItem(chosenID).inverseAnimationRelativeSpeed = 1/objects.getObjectItem(chosenID).animationRelativeSpeed ;
                            layer.setCell(x, y, new TiledMapTileLayer.Cell());
                            surfaceTileId[x][y] = 0 ;
                            surfaceTileName[x][y] = "" ;
                            surfaceTileLighting[x][y] = 0f ;

                            gridSelectionStack.setInteractGrid(x, y, "M0");
                        }else if (typeOfSurface.equals("mushroom tree")){
                            // The tile's own id becomes the object's sequence, so the result is
                            // never empty.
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

            Log.i("CustomIsometricTiledMapRenderer", lineLog);
        }

    }

    /**
     * Returns the light level at a cell in [0, 1], or 0 off the map. Object lighting is not part
     * of this sum.
     */
    public float getLightingInSpot(int x, int y){

        if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
            // Example: ambientLight 0.5 * tile 0.8 + surface 0.3 + check 0.4 = 1.1, which is
            // clamped to 1.
            return MathUtils.clamp(ambientLight * ambientTileLighting[x][y] + surfaceTileLighting[x][y] + checkLighting[x][y], 0, 1) ;
        }else{
            return 0 ;
        }

    }



    /**
     * The current grid position is the one cell whose surface light is refreshed, and it is the
     * centre of the 40-square limit. Pass -1 as X to repaint every light.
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
                // day is unboxed here, so it must be set before this runs or the unboxing throws.
                // If the condition fails, the cell keeps its previous surface light.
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
                    // By day a night-only light is zeroed here, which skips it below. Its lighting
                    // field is left unchanged.
                    if (mt.onlyShowAtNight && day){
                        objectLightLevel = 0 ;
                    }
                }

                String currentMapTileDirection = oi.getMapTileDirection(library) ;
                if (objectLightLevel > 0) {

                    distance = ((int)Math.abs(oi.lighting * INVERSE_LIGHT_FADE_PER_SQUARE)) ;

                    objectX = Math.round(oi.gridX) ;
                    objectY = Math.round(oi.gridY) ;

                    // A currentGridPosX of -1 repaints every light. Otherwise only lights within
                    // Manhattan distance 40 of the current position are painted. Because the table
                    // was cleared above, lights further away add nothing in this pass.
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

                        // Facing cuts the diamond in half. "n" keeps only rows up to objectY.
                        if (currentMapTileDirection.equals("n")) {
                            gridLocationYEnd = objectY;
                        }

                        for (int y = gridLocationYStart; y <= gridLocationYEnd; ++y) {
                            // Each row is one square narrower per row away from the light, so the
                            // painted area is a diamond with Manhattan radius equal to distance.
                            depth = distance - Math.abs(y - objectY);
                            gridLocationXStart = objectX - (int) depth;
                            if (gridLocationXStart < 0) {
                                gridLocationXStart = 0;
                            }
                            int gridLocationXEnd = objectX + (int) depth;
                            if (gridLocationXEnd > mapWidth - 1) {
                                gridLocationXEnd = mapWidth - 1;
                            }
                            // "w" keeps only columns from objectX upward, and "e" keeps only
                            // columns up to objectX. These overrides run after clamping, so
                            // objectX must lie inside the map.
                            if (currentMapTileDirection.equals("w")) {
                                gridLocationXStart = objectX;
                            }
                            if (currentMapTileDirection.equals("e")) {
                                gridLocationXEnd = objectX;
                            }

                            for (int x = gridLocationXStart; x <= gridLocationXEnd; ++x) {

                                // Cells with ground id 0 or 515 receive no object light.
                                if ( groundTileId[x][y]!= 0 && groundTileId[x][y]!= 515 ) {
                                    // This is the fraction of light blocked between the object and
                                    // this cell. A value of 1 leaves the cell nothing from this
                                    // light. Both shadow flags are passed as false.
                                    blockedLight = gridSelectionStack.blockedLight(objectX, objectY, x, y, shadowBlocks, shadowBlocks);

                                    distortion = Math.abs(objectX - x) + Math.abs(objectY - y);
                                    // Each light adds its level minus 0.15 per Manhattan step,
                                    // scaled by the unblocked fraction. The running sum is clamped
                                    // to [0, 1], so overlapping lights saturate. Example: level
                                    // 0.5 two squares away and half blocked adds (0.5 - 0.3) * 0.5
                                    // = 0.1.
                                    objectTileLighting[x][y] = MathUtils.clamp((float) (objectTileLighting[x][y] + (objectLightLevel - (distortion * 0.15f)) * (1f - blockedLight)), 0, 1);

                                }
                            }
                        }

                    }
                }
            }

        }

    }


    /**
     * Sets the character's spot light from check lighting plus ambient light at its rounded cell,
     * and marks its current and next cells in checkGrid with 1. Nothing happens when the rounded
     * cell is off the map.
     */
    public void updateOneCharacterPosition(CharacterRenderer character) {

        int characterX , characterY ;

        // Adding 0.5 before the int cast rounds to the nearest cell: 3.5 gives 4 and 3.49 gives 3.
        // The cast truncates toward zero, so -0.4 also maps to cell 0.
        characterX = (int)(character.getGridX() + 0.5f ) ;
        characterY = (int)(character.getGridY() + 0.5f ) ;

        if (characterX >= 0 && characterX <= mapWidth-1 && characterY  >= 0 && characterY <= mapHeight-1) {
            character.spotLightLevel =  checkLighting[characterX][characterY];
            character.spotLightLevel += getAmbientLight(characterX, characterY);
            // While displacing, both marks are shifted by the displacement and the unshifted cell
            // is not marked.
            if (character.stats.isDisplacing()) {
                int characterXOffset = characterX + character.stats.getDisplacementX();
                int characterYOffset = characterY + character.stats.getDisplacementY();
                if (characterXOffset >= 0 && characterXOffset <= mapWidth-1 && characterYOffset >= 0 && characterYOffset <= mapHeight-1) {
                    checkGrid[characterXOffset][characterYOffset] = 1;
                }

                // Next-move cells are range-checked separately because they may lie off the map
                // even when the current cell is on it.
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


}
