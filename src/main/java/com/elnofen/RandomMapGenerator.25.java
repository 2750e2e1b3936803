package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class RandomMapGenerator {

  private Boolean[][] blockIsAboveGroundDungeon;
  private String[][] interactGrid;
  private TiledMapTileLayer mapLayerGround;
  private TiledMapTileLayer mapLayerWalls;
  private TiledMapTileLayer mapLayerSurface;
  public int mapWidth;
  public int mapHeight;
  private int numRooms;
  private int[][] roomNumberGrid;
  private Library.roomTypes[] roomType;
  private Library library;

  private World world;

  public int gateBlockX, gateBlockY;

  public class TileSpot {

    int x = -1; int y = -1;
    int tileId = 0;
    Boolean hadATorch = false;

    public TileSpot(int newX, int newY, int newTileId, Boolean newHadTorch) {
      x = newX; y = newY; tileId = newTileId; hadATorch = newHadTorch;
    }
  }

  GridSelectionStack.Node node;


  /**
   *  Used for A* search algorithm
   *
   *  @param closedList -- places we have checked so far
   *  @param distance -- how far it's legal to be from the source or anything!
   *  @param x -- x loc we are interested in
   *  @param y -- y loc we are interested in
   *  @param originX -- center of circle, or where we are calling from for relative directions (N S E W)
   *  @param originY -- center of circle, or where we are calling from for relative directions (N S E W)
   *  @param ignoreSurfaceObjects -- ignore crops, trees
   *  @param allowOpenDoors -- can travel through an open door
   *  @param reportGrounds -- if this is a ground tile then is blocked too
   *  @return true if the cell is blocked
   */
  private boolean isCellBlocked(Array<GridSelectionStack.Node> closedList, int distance, int x, int y, int originX, int originY, Boolean ignoreSurfaceObjects,
                                Boolean allowOpenDoors, Boolean reportGrounds ) {

    Boolean debug = false;

    String direction = "";
    if (x < originX) {
      direction = "W";
    } else if (x > originX) {
      direction = "E";
    } else if (y < originY) {
      direction = "S";
    } else if (y > originY) {
      direction = "N";
    }

    if (closedList != null) {
      for (int i = 0 ; i < closedList.size; i++) {
        GridSelectionStack.Node node = closedList.get(i);
        // A cell is only "closed" for the direction it was reached by, so the same cell arriving
        // from another side is still tested.
        if (node.x == x && node.y == y && node.travelPath.equals(direction)) {
          return true;
        }
      }
    }

    if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "isCellBlocked("+originX+","+originY+")=>("+x+","+y+") ignoreSurfaceObjects="+ignoreSurfaceObjects);

    // if it's passed the distance, return true
    if (Math.abs(originX - x) > distance) {
      if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   blocked because farther than "+distance+" from origin in X direction");
      return true;
    }
    if (Math.abs(originY - y) > distance) {
      if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   blocked because farther than "+distance+" from origin in Y direction");
      return true;
    }

    // if it's off map, it's blocking
    if (x < 0 || x > mapWidth-1 || y < 0 || y > mapHeight - 1) {
      if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   blocked because off map! ");
      return true;
    } else {

      // check to see if the ground should block it
      if (reportGrounds) {

        if (getCellTileType(mapLayerGround, x, y).startsWith("ground")) {
          return true;
        }

        if (getCellTileType(mapLayerGround, originX, originY).startsWith("ground")) {
          return true;
        }
      }


      String s = getCellTileBlocker(mapLayerGround, x, y);
      String so = getCellTileBlocker(mapLayerGround, originX, originY);

      if (!ignoreSurfaceObjects) {
        s = GridSelectionStack.combineBlockers( s, getCellTileBlocker(mapLayerSurface, x, y));
        so = GridSelectionStack.combineBlockers(so, getCellTileBlocker(mapLayerSurface, originX, originY));

      }

      if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   s="+s+", so="+so);

      // check to see if we are standing in a blocker, if so, we can only move out
      if (!so.equals("")) {

        if (!so.substring(0,1).equals("0")) {
          if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   ground or surface object blocks at origin");
          return true;
        } else {

          if (so.substring(1,2).equals("X") && x == originX && y > originY) {
            if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   N obstacle in origin ... blocked");
            return true;
          } else if (so.substring(2,3).equals("X") && x == originX && y < originY) {
            if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   S obstacle in origin ... blocked");
              return true;
          } else if (so.substring(3,4).equals("X") && x > originX && y == originY) {
            if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   E obstacle in origin ... blocked");
              return true;
          } else if (so.substring(4,5).equals("X") && x < originX && y == originY) {
            if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   W obstacle in origin ... blocked");
            return true;
          }
        }
      }


      //> Does the target cell have a blocker in it?
      if (!s.equals("")) {

        if (!s.substring(0,1).equals("0")) {
          if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   ground or surface object blocks");
          return true;
        } else {

          if (s.substring(1,2).equals("X") && x == originX && y < originY) {
            if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   N obstacle ... blocked");
            return true;
          } else if (s.substring(2,3).equals("X") && x == originX && y > originY) {
            if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   S obstacle ... blocked");
            return true;
          } else if (s.substring(3,4).equals("X") && x < originX && y == originY) {
            if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   E obstacle ... blocked");
            return true;
          } else if (s.substring(4,5).equals("X") && x > originX && y == originY) {
            if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   W obstacle ... blocked");
            return true;
          }
        }
      }

      //> Do the walls block this cell?
      //  A wall to the W of the cell we are currently in blocks. Same with the N.
      String wo = getCellTileBlocker(mapLayerWalls, originX, originY);
      String w = getCellTileBlocker(mapLayerWalls, x, y);


      if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   w="+w+", wo="+wo);

      // check for doorways
      if (!wo.equals("")) {

        // is there a wall or door north of the spot we are at?
        if (x == originX && y > originY ) {

          if (wo.substring(1, 2).equals("X")) {                 // north wall at origin

            if (!isDoorwayNorth(originX, originY)) {            // no doorway

              if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   N wall blocking in origin");
              return true;
            } else if (!allowOpenDoors) {                      // doorway and can't travel through open doors
              if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   N door blocking in origin");
              return true;
            }
          }
        }
        // is there a wall or door west of the spot we are at?
        if (x < originX && y == originY ) {
          // does origin spot have a wall to the WEST?
          if (wo.substring(4,5).equals("X")) {            // west wall at origin

            if (!isDoorwayWest(originX, originY)) {           // no doorway

              if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   W wall blocking in origin");
              return true;
            } else if (!allowOpenDoors) {                    // doorway
              if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   W door blocking in origin");
              return true;
            }
          }
        }
      }

      // is there a wall or door at the cell we are looking at?
      if (!w.equals("")) {

        // is there a wall N of the spot comparing to?
        if (x == originX && y < originY ) {

          if (w.substring(1, 2).equals("X")) {                 // north wall at dest

            if (!isDoorwayNorth(x, y)) {                       // no doorway

              if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   N wall blocking in dest");
              return true;
            } else if (!allowOpenDoors) {                    // doorway
              if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   N door blocking in dest");
              return true;
            }
          }
        }
        // is there a wall W of the spot comparing to?
        if (x > originX && y == originY ) {

          if (w.substring(4,5).equals("X")) {              // west wall at dest

            if (!isDoorwayWest(x, y)) {                       // no doorway

              if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   W wall blocking in dest");
              return true;

            } else if (!allowOpenDoors) {                 // doorway
              if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   W door blocking in dest");
              return true;
            }
          }
        }
      }

      if (debug) Log.i(RandomMapGenerator.class.getSimpleName(), "   returning passable");
      return false;
    }
  }

  //> places a door near a particular location if possible
  public TileSpot doRandomDoorNearby( int aroundX, int aroundY, int farthest, Boolean allowOverwriteCornerTiles) {

    String doorsNorth = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "door", "n","", "closed");
    String doorsWest = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "door", "w","", "closed");
    library.getMapTileIdChoices("cliff_tiles", world.groundColor, "corner_door", "n","", "closed");
    library.getMapTileIdChoices("cliff_tiles", world.groundColor, "corner_door", "w","", "closed");

    // x stays -1 while no door has been placed; callers can test that.
    TileSpot tileSpot = new TileSpot(-1, -1,0, false);

    // Attempts scale with the search square, e.g. farthest 3 gives 18 tries; farthest 0 gives none
    // and the spot stays (-1, -1).
    int cnt = farthest * farthest * 2;

    while (tileSpot.x == -1 && cnt > 0) {
      cnt--;
      // MathUtils.random(n) includes n, so each offset falls in -farthest..+farthest.
      int x = aroundX + MathUtils.random(farthest * 2) - farthest;
      int y = aroundY + MathUtils.random(farthest * 2) - farthest;

      // check the area around...
      if (getCellTileType(mapLayerGround, x, y).startsWith("tiles")) {

        // is there a corner?
        if (isWallNorth(x,y) && isWallWest(x,y)) {
          // place the door to the north or west of our corner at random
          if (MathUtils.random(1) == 0 && getCellTileType(mapLayerGround, x,y+1).startsWith("tiles")) {
            int tileId = library.getRandomChoiceInt(doorsNorth);
            // A tileId of 0 means no door tile was available, so this try places nothing and the
            // loop goes on.
            if (tileId != 0) {
              // The spot records the wall tile and torch state that the door replaces.
              tileSpot.tileId = getCellTileId(mapLayerWalls, x, y);
              tileSpot.hadATorch = isWallTorch(x, y);
              setCellTile(mapLayerWalls, tileId, x, y, false);
              tileSpot.x = x; tileSpot.y = y;
            }
          } else if (getCellTileType(mapLayerGround, x-1,y).startsWith("tiles")) {
            int tileId = library.getRandomChoiceInt(doorsWest);
            if (tileId != 0) {
              tileSpot.tileId = getCellTileId(mapLayerWalls, x, y);
              tileSpot.hadATorch = isWallTorch(x, y);
              setCellTile(mapLayerWalls, tileId, x, y, false);
              tileSpot.x = x; tileSpot.y = y;
            }

          }
        }

        // If the corner case placed nothing, a single N or W wall is tried next.
        if (tileSpot.x == -1) {
          if (isWallNorth(x,y) && getCellTileType(mapLayerGround, x,y+1).startsWith("tiles")) {
            int tileId = library.getRandomChoiceInt(doorsNorth);
            if (tileId != 0) {
              tileSpot.tileId = getCellTileId(mapLayerWalls, x, y);
              tileSpot.hadATorch = isWallTorch(x, y);
              setCellTile(mapLayerWalls, tileId, x, y, false);
              tileSpot.x = x; tileSpot.y = y;
            }
          } else if (isWallWest(x,y) && getCellTileType(mapLayerGround, x-1,y).startsWith("tiles")) {
            int tileId = library.getRandomChoiceInt(doorsWest);
            if (tileId != 0) {
              tileSpot.tileId = getCellTileId(mapLayerWalls, x, y);
              tileSpot.hadATorch = isWallTorch(x, y);
              setCellTile(mapLayerWalls, tileId, x, y, false);
              tileSpot.x = x; tileSpot.y = y;
            }
          }
        }
      }
    }

    return tileSpot;
  }

  /**
   * builds a winding hallway that goes from (a, b) to (c, d)
   * randomly picks a direction (N,S) (E,W) in which to dig next
   *
   * @param a         start x
   * @param b         start y
   * @param c         destination x
   * @param d         destination y
   * @param bias      scales the distance along one axis before picking the next direction
   * @return the most recently placed hallway tile, or (-1, -1) if none was placed
   */
  public Vector2 runHallway(int a, int b, int c, int d, int hallwayW, int leniency, int extraDistBetweenBends, int dist, float bias, Boolean doBias, Boolean verticalDirection, Boolean doReturnHallwayTiles, Boolean allowOverwriteCornerTiles) {

    // Starting width is 2 to 4. Later changes keep it between 2 and 5.
    int hw = MathUtils.random(2) + 2;
    Vector2 mostRecentPlacedTile = new Vector2(-1, -1);

    Boolean havePlaced = true;
    Boolean goDirectlyVertical = verticalDirection; // or horizontal
    // The hallway starts as if its last step was horizontal when doReturnHallwayTiles is set.
    Boolean wasHorizontal = doReturnHallwayTiles;

    int debugCnt = 0;
    int h = 0;
    int stepX = 0, stepY = 0;
    int xDist = 0, yDist = 0;
    Boolean stayHorizontal = doBias;
    // The loop stops at the destination, on any -1 coordinate, after 1000 steps, or as soon as a
    // tile fails to place.
    while (!(a == c && b == d) && a != -1 && b != -1 && c != -1 && d != -1 && debugCnt < 1000 && havePlaced) {
      debugCnt++;

      // find distance to destination
      xDist = Math.abs(a - c);
      int e = (int) Math.signum(c - a);
      yDist = Math.abs(b - d);
      int g = (int) Math.signum(d - b);

      // pick a new direction once the current stretch is used up or one axis is done
      if (dist <= 0 || xDist == 0 || yDist == 0) {
        // bias shrinks the longer axis, or the x axis when the lengths are close and the last step
        // was horizontal. For example, xDist 10 and yDist 4 with bias 0.5 give xDist 5. Then h
        // falls in 0..8 and the next stretch is vertical for 4 of those 9 values.
        if ((xDist - yDist) > 5 || ((yDist - xDist) <= 5 && wasHorizontal)) {
          xDist = (int) (xDist * bias);
        } else {
          yDist = (int) (yDist * bias);
        }
        // pick an edge to move toward
        h = MathUtils.random(xDist + yDist - 1);

        // random(100) covers 0..100, so the width changes on 75 of 101 rolls, by -1, 0 or +1.
        if (MathUtils.random(100) < 75) {
          hw += MathUtils.random(2) - 1; // mutate width a bit
          if (hw < 2) {
            hw = 2;
          }
          if (hw > 5) {
            stayHorizontal = false;
            goDirectlyVertical = false;
            hw = 5;
          } else {
            stayHorizontal = false;
            goDirectlyVertical = false;
          }
        } else {
          stayHorizontal = false;
          goDirectlyVertical = false;
        }
      }
      // The path turns or goes vertical when h lands in the y share of the range, or when the x
      // distance is used up.
      if (!stayHorizontal && (goDirectlyVertical || h >= xDist || xDist == 0)) {

        if (wasHorizontal) {
          // widen the corner before turning
          int drawX = 0, drawY = 0;
          // Before turning, the corner is widened by hw/2 tiles (rounded down) along the old
          // heading, e.g. hw 5 draws 2 extra tiles.
          for (int i = 1; i <= (int) (hw * .5f); i++) {
            drawX = a + (i * stepX);
            drawY = b;
            if (placeHallwayTiles(drawX, drawY, stepX, stepY, hw, hallwayW + 2, world.groundColor, false, allowOverwriteCornerTiles)) {
              mostRecentPlacedTile = new Vector2(drawX, drawY);
            }
          }
          // Each bend starts a new straight stretch of extraDistBetweenBends plus 0..leniency
          // steps.
          dist = extraDistBetweenBends + MathUtils.random(leniency);
        }
        // go UP/DOWN
        stepY = g; // can be negative
        b = b + stepY;
        goDirectlyVertical = true;
        wasHorizontal = false;
        stepX = 0;
      } else {

        if (!wasHorizontal) {
          // widen the corner before turning
          int drawX = 0, drawY = 0;
          for (int i = 1; i <= (int) (hw * .5f); i++) {
            drawX = a;
            drawY = b + (i * stepY);
            if (placeHallwayTiles(drawX, drawY, stepX, stepY, hw, hallwayW + 2, world.groundColor, false, allowOverwriteCornerTiles)) {
              mostRecentPlacedTile = new Vector2(drawX, drawY);
            }
          }
          dist = extraDistBetweenBends + MathUtils.random(leniency);
        }

        // go LEFT/RIGHT
        stepX = e;
        a = a + stepX;
        wasHorizontal = true;
        goDirectlyVertical = false;
        stepY = 0;
      }

      // This keeps the hallway on its current axis until the stretch runs out and a new direction
      // is picked.
      stayHorizontal = wasHorizontal;
      havePlaced = placeHallwayTiles(a, b, stepX, stepY, hw, hallwayW + 2, world.groundColor, false, allowOverwriteCornerTiles);
      if (havePlaced) {
        mostRecentPlacedTile = new Vector2(a, b);
      }

      // The jitter roll reuses h. Until a new direction is picked, the next direction test reads
      // this roll instead of the edge pick.
      if (!world.doorsEnabled && !world.aboveGroundDungeons) {
        h = MathUtils.random(100);
        if (h < 33) {
          if (wasHorizontal) {
            // This shifts the hallway by -1, 0 or +1 across its heading, on about a third of
            // steps.
            b += MathUtils.random(2) - 1;
          } else {
            a += MathUtils.random(2) - 1;
          }
        }
      }
      dist--;
    }

    return mostRecentPlacedTile;
  }

  public Boolean blockHasPathToGate(int x, int y) {
    return blockHasPathToGate(x, y, true);
  }

  public Boolean blockHasPathToGate(int x, int y, Boolean doLog) {
    // Blocks are 50 tiles on a side, rounded down, so a 230-wide map has 4 block columns and the
    // last 30 tiles are in none.
    final int BLOCK_W = (int) (mapWidth / 50f);
    final int BLOCK_H = (int) (mapHeight / 50f);
    Boolean result = false;

    if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "   blockHasPathToGate(gate at "+gateBlockX+", "+gateBlockY+"): checking "+x+", "+y);

    if (x >= 0 && x <= BLOCK_W-1 && y >= 0 && y <= BLOCK_H-1) {
      // This is checked before the gate test, so a gate block marked as an above-ground dungeon
      // also reports no path.
      if (blockIsAboveGroundDungeon[x][y]) {
        if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "     * above ground dungeon");
        return false;
      } else if (x == gateBlockX && y == gateBlockY) {
        if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "     * hit Gate");
        return true;
      } else {

        int dx = 0, dy = 0;

        if (gateBlockX < x) {
          dx = -1;
        } else if (gateBlockX > x) {
          dx = 1;
        }

        if (gateBlockY < y) {
          dy = -1;
        } else if (gateBlockY > y) {
          dy = 1;
        }

        // Only steps toward the gate are tried, one per axis, so only paths that never move away
        // from the gate are found.
        if (dx != 0) {
          if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "     * checking dx=" + dx);
          // The nested calls use the logging overload, so they log even when doLog is false.
          Boolean r = blockHasPathToGate(x + dx, y);
          if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "           result=>" + r);
          result = result || r;
        }

        if (dy != 0) {
          if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "     * checking dy=" + dy);
          Boolean r = blockHasPathToGate(x, y + dy);
          result = result || r;
          if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "           result=>" + r);
        }

        if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "     * result for " + x + ", " + y + " is " + result);

        return result;
      }
    } else {
      if (doLog) Log.i(RandomMapGenerator.class.getSimpleName(), "     * off map");
    }

    return false;
  }

  public int getRoomNumber(int x, int y) {
    if (x >= 0 && x <= mapWidth-1 && y >= 0 && y <= mapHeight-1) {
      return roomNumberGrid[x][y];
    }
    // -2 marks a spot off the map.
    return -2;
  }

  public String getInteract(int x, int y) {
    if (x >= 0 && x <= mapWidth-1 && y >= 0 && y <= mapHeight-1) {
      return interactGrid[x][y];
    }
    return "";
  }

  public int getNumberOfRoomTypes(Library.roomTypes roomTypeIn) {
    int num = 0;
    // Only the first numRooms entries of roomType are counted.
    for (int i = 0; i < numRooms; i++) {
      if (roomType[i] == roomTypeIn) {
        num++;
      }
    }
    return num;
  }
}
