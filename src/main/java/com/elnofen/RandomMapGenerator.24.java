package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;

public class RandomMapGenerator {

    // --- Common Map Values ---

    private World world;
    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerWalls;
    private TiledMapTileLayer mapLayerSurface;
    private Library library;

    public int pointToRearEntranceX; // used in map circulation algorithm as our target for path finding
    public int pointToRearEntranceY; // used in map circulation algorithm as our target for path finding


    // dungeon rear entrance location
    public int rearEntranceX;
    /**
     * A rearEntranceX of -1 means there is no rear entrance, and checkForViablePathToRearEntrance
     * then reports success without searching.
     */
    public int rearEntranceY;

    // GridSelectionStack.Node which encapsulates visiting a specific x,y and player path to get there
    GridSelectionStack.Node node;

    // arrays used in the path finding algorithm
    Array<GridSelectionStack.Node> visited;
    /**
     * Every getShortestPath call reuses and clears these arrays, so they must exist before the
     * first call, and two searches cannot run at once.
     */
    Array<GridSelectionStack.Node> qNodes;

    /**
     * This records a wall tile that was removed to open a door, so that it can be restored. x is
     * -1 when no door was opened.
     */
    public class TileSpot {
        int x=-1;
        int y=-1;
        int tileId = 0;
        Boolean hadATorch = false;
        public TileSpot( int x, int y, int tileId, Boolean hadATorch ) {
            this.x = x;
            this.y = y;
            this.tileId = tileId;
            this.hadATorch = hadATorch;
        }
    }

    //#########################################################
    // checkForViablePathToRearEntrance()
    //   Ensure that there is a path from the rear entrance to the
    //   point it leads to; if there is none, try opening random
    //   doors nearby to connect them
    //#########################################################
    public Boolean checkForViablePathToRearEntrance() {

        // if we don't have a valid rear entrance, just pretend you
        // have a viable path
        if ( rearEntranceX == -1 ) return true;

        library.getMapTileIdChoices( "cliff_tiles", world.groundColor, "wall",         "n",    "",   "" );
        library.getMapTileIdChoices( "cliff_tiles", world.groundColor, "wall",         "w",    "",   "" );
        library.getMapTileIdChoices( "cliff_tiles", world.groundColor, "wall_corner",  "nw",   "",   "" );
        // torches
        String torch        = library.getMapTileIdChoices( "",                     "",     "wall_torch",    "w",    "",   "", "", false );
        String torchNorth   = library.getMapTileIdChoices( "",                     "",     "wall_torch",    "n",    "",   "", "", false );
        String torchSouth   = library.getMapTileIdChoices( "",                     "",     "wall_torch",    "s",    "",   "", "", false );

        // doors opened so far (x == -1 means no door was opened)
        TileSpot door1 = new TileSpot(-1,-1, 0, false );
        TileSpot door2 = new TileSpot(-1,-1, 0, false );
        TileSpot door3 = new TileSpot(-1,-1, 0, false );

        // determine the radius that we're going to search for nearby open spaces
        // to add a random door tile
        int sx = Math.abs(pointToRearEntranceX-rearEntranceX);
        int sy = Math.abs(pointToRearEntranceY-rearEntranceY);
        // The search radius is half the larger axis gap plus four. For an entrance at 10,20 and a
        // target at 18,23, that gives sx=8, sy=3, r=(int)(8*0.5)+4=8, and a step limit of r*4=32.
        int r = (int)((sx>sy ? sx : sy) * 0.5f ) + 4;
        int maxSquareTravelDistance = r * 4;

        // do a pre-test to see if a path already exists...
        String shortestPath = this.getShortestPath( maxSquareTravelDistance, rearEntranceX, rearEntranceY, pointToRearEntranceX, pointToRearEntranceY, true, true, true  );
        Log.i("RandomMapGenerator", "checkForViablePathToRearEntrance(): shortestPath from rear entrance at " + rearEntranceX + ", " + rearEntranceY + " to " + pointToRearEntranceX + ", " + pointToRearEntranceY + " is " + shortestPath );

        // has initial path back to rear entrance
        Boolean hasPath = ! shortestPath.equals("");

        // With ALLOW_WORLD_RECREATE set, an existing path returns at once with a sound. Without
        // the flag, hasPath still being true simply skips the loop below.
        if ( Library.ALLOW_WORLD_RECREATE ) {
            if (hasPath) {
                library.playSound("alarm");
                return true;
            } else {
                library.playSound("cackle");
            }
        }

        // calculate the center point between the rear entrance and its target point
        int sx1 = rearEntranceX > pointToRearEntranceX ? pointToRearEntranceX : rearEntranceX;
        int sx2 = Math.abs(pointToRearEntranceX-rearEntranceX);
        // This is the midpoint between the entrance and its target, and random doors are centred
        // on it. With the numbers above, startingX=10+(int)4.0=14 and startingY=(int)(20+1.5)=21.
        int startingX   = (int)(sx1 + (sx2 * 0.5f));
        int sy1 = rearEntranceY > pointToRearEntranceY ? pointToRearEntranceY : rearEntranceY;
        int sy2 = Math.abs(pointToRearEntranceY-rearEntranceY);
        int startingY   = (int)(sy1 + (sy2 * 0.5f));

        Log.i("RandomMapGenerator", "startingX=" + startingX + " startingY=" + startingY );

        // loop for a fixed # of times, opening random doors near the center point
        // between the rear entrance and its target point
        int attempts = 0;
        int maxAttempts = 20;
        // There are at most 20 passes. Pass 1 opens no doors and only dumps and re-checks the
        // original layout, so passes 2 to 20 can open up to 57 doors in all.
        while ( !hasPath && attempts < maxAttempts ) {

            // attempts has not been incremented yet, so 0 here means the first pass.
            if ( attempts != 0 ) {
                Log.i("RandomMapGenerator", " NO PATH BACK TO GATE --- ATTEMPTING RANDOM DOORS IN VICINITY (ATTEMPT #" + attempts + ")" );
            } else {
                Log.i("RandomMapGenerator", " NO PATH BACK TO GATE --- THIS IS ORIGINAL LAYOUT" );
            }
            Log.i("RandomMapGenerator", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" );

            // increment counter
            attempts ++;

            // on 2nd pass we're going to try to re-open things
            if ( attempts > 1 ) {
                // remove a wall
                door1 = doRandomDoorNearby(startingX, startingY, r, true);


                // NOW that we added the door, re-evaluate that path!
                shortestPath = this.getShortestPath( maxSquareTravelDistance, rearEntranceX, rearEntranceY, pointToRearEntranceX, pointToRearEntranceY, true, true, true  );

                hasPath = ! shortestPath.equals("");

                // if failed, add second door
                if (!hasPath) {
                    Log.i("RandomMapGenerator", "Trying a second door..." );
                    // remove a wall
                    door2 = doRandomDoorNearby(startingX, startingY, r, true);

                    // NOW that we added the door, re-evaluate that path!
                    shortestPath = this.getShortestPath(maxSquareTravelDistance, rearEntranceX, rearEntranceY, pointToRearEntranceX, pointToRearEntranceY, true, true, true);
                    hasPath = !shortestPath.equals("");
                }

                // if failed, add third door
                if (!hasPath) {
                    Log.i("RandomMapGenerator", "Trying a third door..." );
                    // remove a wall
                    door3 = doRandomDoorNearby(startingX, startingY, r, true);

                    // No search follows the third door here. The check at the end of the pass
                    // covers it.
                    Log.i("RandomMapGenerator", "third door placed at " + door3.x + ", " + door3.y );
                }

            }

            // DEBUG: Dump map (including door placement) to the log so we can understand it
            if ( (door1.x != -1  || door2.x != -1  || door3.x != -1) || attempts == 1) {

                String debugX = "     ";
                String debugY = "     ";
                String debugZ = "     ";

                // print the column numbers (hundreds, tens, ones) at the top of the map
                int debugMinX = startingX - r;
                int debugMaxX = startingX + r;
                for (int x = debugMinX; x <= debugMaxX; x++) {

                    // These split a column number into three header rows. For example, x=123 gives
                    // 1, 2 and 3.
                    int xHun = x / 100;
                    int xRest = x - (xHun * 100);
                    int xTen = xRest / 10;
                    int xOne = xRest - (xTen * 10);

                    debugX += x<100 ? " " : xHun;
                    if (x<10) debugY += " "; else debugY += xTen;
                    debugZ += xOne;
                }

                Log.i("RandomMapGenerator", debugX);
                Log.i("RandomMapGenerator", debugY);
                Log.i("RandomMapGenerator", debugZ);

                // Rows run from high y to low, so higher y is printed at the top.
                for (int y = startingY + r; y >= startingY - r; y--) {  // rows are printed from top to bottom
                    int displayY = y;
                    String pre = "";
                    // Row labels are zero-padded to three digits, so 7 becomes "007" and 42
                    // becomes "042".
                    if (displayY<100) pre = "0"; else pre = "";
                    if (displayY<10) pre += "0";
                    String logInfo = pre + displayY + ": ";

                    for (int x = debugMinX; x <= debugMaxX; x++) {

                        // The first matching check decides the character. The endpoints (X, O) and
                        // opened doors (N, W) therefore override any wall symbol on the same cell.
                        if ( x == rearEntranceX && y == rearEntranceY ) {
                            logInfo += "X";
                            continue;
                        }

                        if ( x == pointToRearEntranceX && y == pointToRearEntranceY ) {
                            logInfo += "O";
                            continue;
                        }

                        if ((x == door1.x && y == door1.y || x == door2.x && y == door2.y || x == door3.x && y == door3.y ) && isDoorwayNorth(x, y)) {
                            logInfo += "N";
                            continue;
                        }

                        if ((x == door1.x && y == door1.y || x == door2.x && y == door2.y || x == door3.x && y == door3.y ) && isDoorwayWest(x, y)) {
                            logInfo += "W";
                            continue;
                        }

                        if (isWallNorth(x, y) && isDoorwayWest(x, y)) {
                            logInfo += "=";
                            continue;
                        }

                        if (isWallNorth(x, y) && isWallWest(x, y)) {
                            logInfo += "/";
                            continue;
                        }

                        if (isDoorwayNorth(x, y) && isWallWest(x, y)) {
                            logInfo += "*";
                            continue;
                        }

                        if (isDoorwayNorth(x, y)) {
                            logInfo += "^";
                            continue;
                        }

                        if (isDoorwayWest(x, y)) {
                            logInfo += "<";
                            continue;
                        }

                        if (isBrokenWallNorth(x, y)) {
                            logInfo += ".";
                            continue;
                        }

                        if (isBrokenWallWest(x, y)) {
                            logInfo += ":";
                            continue;
                        }

                        // check for wall north
                        if (isWallNorth(x, y)) {
                            logInfo += "-";
                            continue;
                        }
                        // check for wall west
                        if (isWallWest(x, y)) {
                            logInfo += "|";
                            continue;
                        }

                        if (getCellTileType(mapLayerGround, x, y).equals("ground")) {
                            logInfo += "@";
                            continue;
                        }

                        if (!getCellTileType(mapLayerGround, x, y).contains("tiles")) {
                            logInfo += "#";
                            continue;
                        }

                        if ( isSurfaceBlocking( x, y ) ) {
                            logInfo += "%";
                            continue;
                        }

                        // open square
                        logInfo += " ";
                    }
                    Log.i("RandomMapGenerator", logInfo );
                }
            }

            if ( attempts > 1 ) {
                Log.i("RandomMapGenerator", "  * Placing doors at " + door1.x + ", " + door1.y + " and at " + door2.x + ", " + door2.y + " and at " + door3.x + ", " + door3.y + " ... hasPath=" + hasPath );
            }

            // On pass 1, and after a third door, this is the only search of the pass.
            if ( !hasPath ) {
                shortestPath = this.getShortestPath(maxSquareTravelDistance, rearEntranceX, rearEntranceY, pointToRearEntranceX, pointToRearEntranceY, true, true, true);
                hasPath = ! shortestPath.equals("");
            }

            Log.i("RandomMapGenerator", "shortestPath=" + shortestPath );
            Log.i("RandomMapGenerator", "====================================================" );

            // if we failed to reconnect the dead end, then reactivate our walls
            if ( !hasPath ) {

                // place a wall back at door 3
                if ( door3.x != -1 ) {
                    // A tileId of 0 means no wall tile was recorded, so nothing is written back.
                    if ( door3.tileId != 0 ) {
                        // place a wall back at the door
                        setCellTile(mapLayerWalls, door3.tileId, door3.x, door3.y, false);

                        // if there was originally a torch, place it back
                        if ( door3.hadATorch ) {
                            // calculate wall direction
                            if ( canPlaceTorch( door3.x, door3.y, GridSelectionStack.direction.NORTH ) ) {
                                int tid = library.getRandomChoiceInt(torchNorth);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door3.x, door3.y, false);
                            }
                            else if ( canPlaceTorch( door3.x, door3.y, GridSelectionStack.direction.WEST ) ) {
                                int tid = library.getRandomChoiceInt(torch);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door3.x, door3.y, false);
                            }
                            else if ( canPlaceTorch( door3.x, door3.y, GridSelectionStack.direction.SOUTH ) ) {
                                int tid = library.getRandomChoiceInt(torchSouth);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door3.x, door3.y, false);
                            }
                        }
                    }
                }

                // place a wall back at door 2
                if ( door2.x != -1 ) {
                    if ( door2.tileId != 0 ) {
                        // place a wall back at the door
                        setCellTile(mapLayerWalls, door2.tileId, door2.x, door2.y, false);

                        // if there was originally a torch, place it back
                        if ( door2.hadATorch ) {
                            // calculate wall direction
                            if ( canPlaceTorch( door2.x, door2.y, GridSelectionStack.direction.NORTH ) ) {
                                int tid = library.getRandomChoiceInt(torchNorth);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door2.x, door2.y, false);
                            }
                            else if ( canPlaceTorch( door2.x, door2.y, GridSelectionStack.direction.WEST ) ) {
                                int tid = library.getRandomChoiceInt(torch);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door2.x, door2.y, false);
                            }
                            else if ( canPlaceTorch( door2.x, door2.y, GridSelectionStack.direction.SOUTH ) ) {
                                int tid = library.getRandomChoiceInt(torchSouth);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door2.x, door2.y, false);
                            }
                        }
                    }
                }

                // place a wall back at door 1
                if ( door1.x != -1 ) {
                    if ( door1.tileId != 0 ) {
                        // place a wall back at the door
                        setCellTile(mapLayerWalls, door1.tileId, door1.x, door1.y, false);

                        // if there was originally a torch, place it back
                        if ( door1.hadATorch ) {
                            // calculate wall direction
                            if ( canPlaceTorch( door1.x, door1.y, GridSelectionStack.direction.NORTH ) ) {
                                int tid = library.getRandomChoiceInt(torchNorth);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door1.x, door1.y, false);
                            }
                            else if ( canPlaceTorch( door1.x, door1.y, GridSelectionStack.direction.WEST ) ) {
                                int tid = library.getRandomChoiceInt(torch);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door1.x, door1.y, false);
                            }
                            else if ( canPlaceTorch( door1.x, door1.y, GridSelectionStack.direction.SOUTH ) ) {
                                int tid = library.getRandomChoiceInt(torchSouth);
                                if ( tid != 0 ) setCellTile(mapLayerSurface, tid, door1.x, door1.y, false);
                            }
                        }
                    }
                }

            }

        }

        // if after many attempts we still failed
        if ( !hasPath ) {
            Log.i("RandomMapGenerator", "COULD NOT ESTABLISH A PATH BACK TO GATE FROM REAR ENTRANCE!!!" );
        }

        // On false, every failed pass has already put back the walls it opened.
        return hasPath;
    }

    // --------------------------------------------------------------------------------------------
    // getShortestPath()
    // Breadth-first search for the shortest path between two coordinates on the map
    // --------------------------------------------------------------------------------------------
    public String getShortestPath( int squareMoveLimit, int startX, int startY, int targetX, int targetY, Boolean canMoveThroughWalls, Boolean canMoveThroughObs, Boolean canMoveThroughEntities ) {

        // When DRAW_DEBUG is set, every queued step is logged, which can be very verbose on large
        // searches.
        Boolean debug = library.DRAW_DEBUG;

        int tx, ty, nx, ny;
        String bestTravelPath = "";
        Boolean skip;

        // keep track of nodes we still need to check
        visited.clear();
        qNodes.clear();
        visited.add( new GridSelectionStack.Node( startX, startY, 0, "" ) );
        qNodes.add( new GridSelectionStack.Node( startX, startY, 0, "" ) );

        // create a boundary around the start and target points so we don't path too far
        int boundary = (int)(squareMoveLimit * 0.33f );
        if ( boundary < 4 ) boundary = 4; // minimum of 4 tile boundary

        int minX, maxX;
        int minY, maxY;
        // Every branch spans both endpoints plus the boundary. For a start x of 10, a target x of
        // 18 and a boundary of 10, the range is 0 to 28.
        if ( targetX == startX ) {
            maxX = targetX + boundary;
            minX = targetX - boundary;
        } else if ( targetX >= startX ) {
            minX = startX - boundary;
            maxX = targetX + boundary;
        } else {
            maxX  = startX + boundary;
            minX = targetX - boundary;
        }
        if ( targetY == startY ) {
            maxY = targetY + boundary;
            minY = targetY - boundary;
        } else if ( targetY >= startY ) {
            maxY  = targetY + boundary;
            minY = startY - boundary;
        } else {
            maxY = startY + boundary;
            minY = targetY - boundary;
        }

        // loop through every valid tile square adjacent to our current square
        // note that movement may be only in one of the cardinal directions : north, south, east, west ...no jumping/diagonal
        int tileLimitCount = GridSelectionStack.getTileCap(squareMoveLimit);
        int numberOfSquaresChecked = 0;
        int shortestPathNodes = 1000;
        int numberOfPathsFound = 0;
        // The search stops when the queue empties or the cap from getTileCap runs out. A target
        // not reached by then yields "".
        while ( qNodes.size > 0 && tileLimitCount > 0 ) {

            // decrement count
            tileLimitCount--;
            numberOfSquaresChecked++;

            // get the node at element zero
            this.node = qNodes.get(0);
            // Taking from index 0 and appending at the end keeps the queue first-in first-out,
            // which is what makes the search breadth-first.
            qNodes.removeIndex(0);

            tx = this.node.x;
            ty = this.node.y;
            int td = this.node.dist; // distance from the origin

            // we have reached our target
            if (tx == targetX && ty == targetY) {

                // we've now found a path, but is it the best one?
                // note that we don't stop here, we keep checking nodes until we've exhausted our path search
                int travelPathLen = this.node.travelPath.length();
                // Reaching the target does not stop the search. A later arrival replaces the best
                // path only if its travelPath is strictly shorter, and with 1000 as the starting
                // bound, only paths shorter than that are ever kept.
                if ( travelPathLen < shortestPathNodes ) {
                    numberOfPathsFound ++;
                    bestTravelPath = this.node.travelPath;
                    shortestPathNodes = this.node.travelPath.length();
                    Log.i("RandomMapGenerator","  ===> found best node "  + this.node.travelPath );
                    Log.i("RandomMapGenerator","getShortestPath(): numSquaresTried=" + numberOfSquaresChecked);
                }

            } else { // not target, check for more paths...

                // loop through each cardinal direction
                for (int z = 0; z < 4; z++) {

                    // get next node
                    nx = tx + GridSelectionStack.col[z];
                    ny = ty + GridSelectionStack.row[z];

                    skip = false;
                    if ( nx < minX ||  nx > maxX ) skip = true;
                    if ( ny < minY ||  ny > maxY ) skip = true;

                    // never step straight back the way we came
                    String lastChar = "";
                    int strLength = this.node.travelPath.length();
                    if ( strLength > 0 ) {
                        lastChar = this.node.travelPath.substring(strLength-1, strLength);
                        // This never reverses the last step taken, which keeps a path from
                        // bouncing between two cells.
                        if (lastChar.equals(GridSelectionStack.oppositeDir[z])) skip = true;
                    }

                    // if we're not skipping, try to extend the route
                    if ( !skip ){
                        // see if this cell is blocked, and if it is not blocked, and if it is within our square search limit
                        if (!isCellBlocked(visited, squareMoveLimit, nx, ny, tx, ty, canMoveThroughWalls, canMoveThroughObs, canMoveThroughEntities) && td + 1 <= squareMoveLimit) {
                            qNodes.add(new GridSelectionStack.Node(nx, ny, td + 1, this.node.travelPath + GridSelectionStack.dir[z], 0.0f));
                            if (debug) Log.i("RandomMapGenerator", this.node.travelPath + GridSelectionStack.dir[z] + " " + nx + " " + ny );
                        }

                        // add square to visited list
                        this.appendVisited(new GridSelectionStack.Node(nx, ny, 0, GridSelectionStack.dir[z]));

                        // never visit the current square
                        this.appendVisited(new GridSelectionStack.Node(tx, ty, 0, GridSelectionStack.oppositeDir[z]));
                    }
                } // z
            }

        }

        Log.i("RandomMapGenerator","getShortestPath(): numSquaresTried=" + numberOfSquaresChecked + " numBetterPathsFound=" + numberOfPathsFound);

        return bestTravelPath;
    }

    /**
     * This drops entries that match n in x, y and travelPath, then appends n. A cell can therefore
     * appear once for each direction string.
     */
    private void appendVisited( GridSelectionStack.Node n ) {
        // remove all instances of node
        if ( visited != null ) {
            for ( int index=0; index < visited.size; index++ ) {
                GridSelectionStack.Node node = visited.get(index);
                if ( node.x == n.x && node.y == n.y && node.travelPath.equals(n.travelPath)) {
                    visited.removeIndex(index);
                }
            }
        }

        // add node
        visited.add( n );
    }
}
