package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GridSelectionStack {
    public enum selectionType {GREEN, YELLOW, RED, NOTHING}
    public enum travelType { NOTHING, LINE_EW, LINE_NS, BEND_SW, BEND_SE, BEND_NE, BEND_NW, DOT_W, DOT_S, DOT_E, DOT_N, HALF_W, HALF_S, HALF_E, HALF_N }
    private selectionType myGoodColor;
    private selectionType myBadColor;
    private CharacterRenderer me;
    private ActiveEffectsList.AbilityCaster myAbilityCaster;
    private String[] stringArray;

    private CharacterRenderer tempCharacter;

    private List<SelectionEntry> stack = new ArrayList<>();
    private List<SelectionEntry> targetstack = new ArrayList<>();

    private CharacterList characters;
    private ActiveEffectsList activeEffects;

    private int layerWidth;
    private int layerHeight;
    private int[][] fogMap;
    private TiledMapTileLayer myGroundMapLayer;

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
                int swidth = (int) Math.abs(py - sy) / portionmultiline;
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
                int swidth = (int) Math.abs(px - sx) / portionmultiline;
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
                            if (squareBlocked((int) (locx-stepx), (int) (locy-stepy), locx, locy, myLOS, coldiff, rowdiff, checkmyblocks, ignoreset, throughCharacters, ignoreIfImStatic, false)) {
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
}
