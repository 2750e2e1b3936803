package com.elnofen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

@SuppressWarnings("Duplicates")
public class GridSelectionStack {

    /**
     * Paired by index with dir: "S" lowers y, "N" raises y, "E" raises x and "W" lowers x.
     */
    public static final int[] row = {-1,  1,  0,  0};
    public static final int[] col = { 0,  0,  1, -1};
    public static final String[] dir =     {"S", "N", "E", "W"};
    /**
     * oppositeDir[i] undoes dir[i]. It is used to refuse a step straight back along the last one.
     */
    public static final String[] oppositeDir =     {"N", "S", "W", "E"};

    Node node;

    Array<Node> visited = new Array<>();
    Array<Node> qNodes = new Array<>();
    Array<Node> tempNodes = new Array<>();

    private Library library = null;
    private ActiveEffectsList activeEffects;

    private String[][] gridBlockFull;
    private String[][] gridBlockNoDoors;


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

    /**
     * A search state: cell, step count, weighted cost e and the dir letters taken from the origin.
     */
    public static class Node {

        int x, y;
        float e = 0f; // the added cost at the end
        int dist; // the number of steps off home if the path is laid out
        String travelPath; // same as selectionEntry but this time only this path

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

    private class SelectionEntry {
        public int x, y;
        public selectionType selType;
        public travelType travel;
        public String traveledPath;

    }

    public enum travelType {
        NOTHING, // used for selected grid
        LINE_EW,    // horizontal line
        LINE_NS,  // vertical line
        BEND_SW,    // on S and W
        BEND_SE,
        BEND_NE,
        BEND_NW,
        DOT_W,      // dot on W , etc
        DOT_S,
        DOT_E,
        DOT_N,
        HALF_W,
        HALF_S,
        HALF_E,
        HALF_N
    }

    public enum selectionType {
        GREEN, YELLOW, RED, NOTHING
    }

    public enum objectInteractType {
        NOTHING, LOCK, TRAP, FLOOR_TRAP, STUCK, TRIGGER, TRIGGER_EFFECT, MACHINE, EXIT
    }

    public enum direction {
        NORTH, EAST, SOUTH, WEST
    }

}
