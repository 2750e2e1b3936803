package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds the highlighted grid squares for camp placement and ability targeting. It keeps them in
 * stack, and targetstack receives the copy made after a target scan.
 */
public class GridSelectionStack {
    private Library library = null;
    /**
     * The camp display always uses these colours, never myGoodColor or myBadColor.
     */
    private static selectionType okColor = selectionType.YELLOW;
    private static selectionType badColor = selectionType.RED;
    private int layerWidth;
    private int layerHeight;

    private List<SelectionEntry> stack = new ArrayList<SelectionEntry>();
    private List<SelectionEntry> targetstack = new ArrayList<SelectionEntry>();
    private MapTile mt;
    private String[][] gridBlockFull;

    private String[] stringArray;
    private int[][] fogMap;
    private int[][] surfaceIdGrid;
    private CharacterList characters;
    private ActiveEffectsList.AbilityCaster myAbilityCaster;
    private ActiveEffectsList activeEffects;
    private CharacterRenderer myTarget;
    private ObjectList objects;
    private CharacterRenderer me;
    private selectionType myBadColor;
    private selectionType myGoodColor;
    private TiledMapTileLayer mySurfaceMapLayer;
    private TiledMapTileLayer myGroundMapLayer;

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

    public enum selectionType {
        GREEN,
        YELLOW,
        RED,
        NOTHING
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
                                if (squareBlocked((float) x, (float) y, (int) (x - dirX), (int) (y - dirY), overObjects, keepPrior, keepPrior, true, null, keepPrior, false, true)) {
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
                                if (squareBlocked((float) x, (float) y, (int) (x - dirX), (int) (y - dirY), overObjects, keepPrior, keepPrior, true, null, keepPrior, false, true)) {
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
                                if (squareBlocked((float) x, (float) y, (int) (x - dirX), (int) (y - dirY), overObjects, keepPrior, keepPrior, true, null, keepPrior, false, true)) {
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
                    if (squareBlocked((float) x, (float) y, (int) fromX, (int) fromY, false, true, true, true, null, true, false, true)) {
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
                            if (squareBlocked((float) x, (float) y, (int) fromX, (int) fromY, true, true, true, true, null, keepPrior, false, false)) {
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
                                    ObjectItem obj = (ObjectItem) objects.getObjectItems(x, y).get(j);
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
}
