package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import java.util.ArrayList;

public class RandomMapGenerator {
    public	int mapHeight;
    public	int mapWidth;

    private TiledMapTileLayer mapLayerGround = null;

    public enum mapSizes {m50x50, m50x100, m100x50, m100x100, m150x100, m100x150, m150x150, m100x200, m200x100};

    public enum groundTypes {GREEN,BROWN,SNOW};
    public enum takenByTypes {NONE,BLOCKED,GATE,HALLWAY,ROOM};

    public class roomSpot {
        int x = -1;
        int y = -1;
        Boolean			flipX = false;

        public roomSpot() { }
        public roomSpot(int _x,int _y) { x=_x; y=_y; }
        public roomSpot(int _x,int _y,Boolean _flipX) { x=_x; y=_y; flipX=_flipX; }
    }

    public class TileSpot {
        int x = -1;
        int y = -1;
        int tileId = 0;
        Boolean hadATorch = false;

        public TileSpot(int _x,int _y,int _tileId,Boolean _hadATorch) {
            x = _x;
            y = _y;
            tileId = _tileId;
            hadATorch = _hadATorch;
        }
    }

    public class BlockingObject {
        int x = -1;
        int y = -1;
        int w = -1;
        int h = -1;
        Boolean noSettingPodOK = false;
        String source = "";

        public BlockingObject(int _x,int _y,int _w,int _h,Boolean _noSettingPodOK,String _source) {
            x = _x; y = _y; w = _w; h = _h; noSettingPodOK = _noSettingPodOK; source = _source;
        }
    }

    /**
     * Applies no tile-type filter and does not avoid dark squares.
     */
    private	Vector2 getEmptyGridSquare(CharacterList chars, int nearX, int nearY, int range) {
        return getEmptyGridSquare(chars,nearX,nearY,range,false,"");
    }

    /**
     * Returns a passable square within range of (nearX,nearY) that no character stands on. When
     * specificTileTypes is non-empty, its tile type must be in that ';'-separated list. With
     * avoidDark, its darkness must be below .5. Returns (-1,-1) when no such square exists.
     */
    private	Vector2 getEmptyGridSquare(CharacterList chars, int nearX, int nearY, int range, Boolean avoidDark, String specificTileTypes) {
        Vector2 grid = new Vector2(-1,-1);
        Vector2 checkSquare = new Vector2(-1,-1);
        int fromX = nearX;
        int toX = nearX;
        int fromY = nearY;
        int toY = nearY;
        Boolean occupied = false;
        Boolean isOK = false;
        ArrayList<Vector2> potentialSquare = new ArrayList<Vector2>();
        ArrayList<Vector2> emergencySquare = new ArrayList<Vector2>();
        CharacterRenderer c = null;
        String[] specificTileTypeList = specificTileTypes.split(";");
        String t;

        t = getCellTileType(mapLayerGround,nearX,nearY);

        // A negative range means no limit. 10000 is then clamped to the map edges below, so the
        // search covers the whole map.
        if (range<0) { range = 10000; }
        fromX = nearX-range; if (fromX<0) { fromX = 0; }
        toX = nearX+range; if (toX>mapWidth-1) { toX = mapWidth-1; }
        fromY = nearY-range; if (fromY<0) { fromY = 0; }
        toY = nearY+range; if (toY>mapHeight-1) { toY = mapHeight-1; }

        // Try a few random squares first, then fall back to scanning the whole range.
        int tries = 20;

        while (tries>0 && grid.x==-1 && grid.y==-1) {
            tries--;
            // MathUtils.random(int) includes both ends, so tx spans fromX..toX; e.g. fromX=5,
            // toX=15 gives random(10)+5, in 5..15.
            int tx = MathUtils.random(toX-fromX)+fromX;
            int ty = MathUtils.random(toY-fromY)+fromY;
            occupied = false;
            for (int cn=0;cn<chars.getCharacters().size();cn++) {
                c = (CharacterRenderer) chars.getCharacters().get(cn);
                // Character positions are truncated to ints, so a character blocks the square its
                // truncated position falls in.
                if ((int)(c.getGridX()) == (int)tx && (int)(c.getGridY()) == (int)ty) { occupied = true; }
            }
            if (!specificTileTypes.equals("")) {
                isOK = false;
                t = getCellTileType(mapLayerGround,tx,ty);
                for (int i=0;i<specificTileTypeList.length;i++) { if (t.equals(specificTileTypeList[i])) { isOK = true; } }
                if (!isOK) { occupied = true; }
            }
            // Here a dark square is simply rejected; only the full scan below keeps dark squares
            // as a fallback.
            if (avoidDark && cellDarkness(tx,ty,false)>=.5) { occupied = true; }
            if (occupied==false && isCellPassable(tx, ty) == true) {
                grid.x = tx;
                grid.y = ty;
                return grid;
            }
        }
        for (int x = fromX; x <= toX; x++) {
            for (int y = fromY; y <= toY; y++) {
                if (isCellPassable(x,y)) {
                    occupied = false;
                    for (int cn=0;cn<chars.getCharacters().size();cn++) {
                        c = (CharacterRenderer) chars.getCharacters().get(cn);
                        if ((int)(c.getGridX()) == (int)x && (int)(c.getGridY()) == (int)y) { occupied = true; }
                    }
                    if (!specificTileTypes.equals("")) {
                        isOK = false;
                        t = getCellTileType(mapLayerGround,x,y);
                        for (int i=0;i<specificTileTypeList.length;i++) { if (t.equals(specificTileTypeList[i])) { isOK = true; } }
                        if (!isOK) { occupied = true; }
                    }
                    // Free squares that may be dark are kept as a fallback.
                    if (!occupied) {
                        checkSquare = new Vector2(x, y);
                        emergencySquare.add(checkSquare);
                    }
                    if (avoidDark && cellDarkness(x,y,false)>=.5) { occupied = true; }
                    if (!occupied) {
                        checkSquare = new Vector2(x, y);
                        potentialSquare.add(checkSquare);
                    }
                }
            }
        }

        // Callers must check for the (-1,-1) not-found result.
        if (potentialSquare.size()==0 && emergencySquare.size()==0) { return grid; }
        if (potentialSquare.size()>0) {
            // random(size-1) yields an index from 0 to size-1, so every candidate can be picked.
            grid = potentialSquare.get(MathUtils.random(potentialSquare.size()-1));
        } else if (emergencySquare.size()>0) {
            grid = emergencySquare.get(MathUtils.random(emergencySquare.size()-1));
        }
        return grid;
    }

    /**
     * Joins two lists in the ';' format that getEmptyGridSquare splits. An empty part adds no
     * separator, e.g. ("a","b") gives "a;b" and ("","b") gives "b".
     */
    private	String joinString(String str1, String str2) {
        if (!str2.equals("")) {
            if (!str1.equals("")) { str1 += ";"; }
            str1 += str2;
        }
        return str1;
    }

}
