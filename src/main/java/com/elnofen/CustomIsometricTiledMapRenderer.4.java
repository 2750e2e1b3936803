package com.elnofen;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable{
    private Library library;
    private ActiveEffectsList activeEffects;
    private CharacterList charList;
    private ObjectList objects;
    private Boolean mRenderSprites;
    private float[][] wallTileOpacity;
    private String[][] wallTileName;
    private String[][] wallTileAtlas;
    private Boolean[][] wallTileFlipX;
    private int[][] wallTileId;
    private String[][] groundTileName;
    private String[][] groundTileAtlas;
    private Boolean[][] groundTileFlipX;
    private int[][] groundTileId;
    private String[][] surfaceTileName;
    private String[][][] surfaceTileUnderlayNames;
    private String[][][] surfaceTileUnderlayIds;
    private String[][] surfaceTileAtlas;
    private String[][][] surfaceTileUnderlayAtlas;
    private Boolean[][] surfaceTileFlipX;
    private int[][] surfaceTileId;
    private float[][] surfaceTileOpacity;
    private float[][] surfaceTileLighting;
    private String[][][] groundTileUnderlayNames;
    private String[][][] groundTileUnderlayIds;
    private String[][][] groundTileUnderlayAtlas;
    private float[][] objectTileLighting;
    private int[][] checkGrid;
    private int[][] checkGridEffects;
    private float[][] checkLighting;
    private String[][] checkObjects;
    private String[][][] checkObjectsArray;
    private int[][] fogMap;
    private ArrayList<CharacterRenderer> combatCharacters;
    int mapHeight;
    int mapWidth;

    public Boolean getRenderSprites() {
        return mRenderSprites;
    }

    public void setRenderSprites(Boolean mRenderSprites) {
        this.mRenderSprites = mRenderSprites;
    }

    public void setFogMap(int[][] fogMap) {
        this.fogMap = fogMap;
    }

    /**
     * Cells outside the map read as 0. When TOGGLE_LIGHTS is on, every in-bounds cell reads as 1.
     * Until setCharacterList has run, mapWidth and mapHeight are 0, so every call returns 0.
     */
    public int getFogMap(int x, int y) {
        if (x < 0 || x > mapWidth-1) return 0;
        if (y < 0 || y > mapHeight-1) return 0;
        if (ScreenManager.getInstance().getLibrary().TOGGLE_LIGHTS) return 1;
        // fogMap is indexed [y][x], unlike the tile and check grids, which are indexed [x][y].
        return fogMap[y][x];
    }

    public void setGroundTile(int x, int y, int id, boolean FlipX) {
        MapTile cTile=library.getMapTileFromLibrary(id);
        if (cTile == null) return;
        groundTileName[x][y]=cTile.getName();
        groundTileAtlas[x][y]=cTile.atlasName;
        groundTileFlipX[x][y]=FlipX;
        groundTileId[x][y]=id;
        groundTileUnderlayIds[x][y]=cTile.underlayTileIds.split(";");
        // The ids are split a second time so that names is its own array. Replacing an entry with
        // a tile name leaves the matching id untouched. An underlay id with no library tile keeps
        // its raw id text as its name.
        groundTileUnderlayNames[x][y]=cTile.underlayTileIds.split(";");
        for (int i=0; i<groundTileUnderlayIds[x][y].length;++i) {
            MapTile mtile2=library.getMapTileFromLibrary(groundTileUnderlayIds[x][y][i]);
            if (mtile2!=null) {
                groundTileUnderlayNames[x][y][i] = mtile2.getName();
                groundTileUnderlayAtlas[x][y][i] = mtile2.atlasName;
            }
        }
    }

    public void setSurfaceTile(int x, int y, int id, boolean FlipX) {
        // Id 0 clears the cell but keeps the previous opacity and underlay arrays. An unknown
        // nonzero id leaves the cell exactly as it was.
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
        // Each of the three arrays gets its own split so they can be overwritten independently.
        // Entries with no library tile keep the raw id text in both the name and atlas arrays.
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

    public void setWallTile(int x, int y, int id, boolean FlipX) {
        // Id 0 clears the cell but keeps the previous opacity.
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
     * Unlike the four-argument overload, this one leaves the cell's flip flag unchanged.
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

    public void setCharacterList(CharacterList characterList, ObjectList objects, int width, int height) {
        charList=characterList;
        this.objects=objects;
        // The new grids are sized [width][height] and indexed [x][y]. This also sets the bounds
        // used by getFogMap.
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
     * Re-reads the combat roster from the character list set in setCharacterList.
     */
    public void updateCharacterList() {
        combatCharacters = charList.getCharactersForCombat();
    }

    public ObjectList getObjects() {
        return objects;
    }
    public void setActiveEffectsList(ActiveEffectsList effects) {
        activeEffects=effects;
    }


}
