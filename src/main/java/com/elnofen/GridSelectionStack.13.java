package com.elnofen;

import java.util.UUID;

/**
 * Answers whether a grid point blocks movement or line of sight toward a destination cell. Block
 * codes are strings where index 0 is the surface or object type, 1 to 4 are the N, S, E and W
 * sides ("X" means closed), and 5 marks a side that also blocks sight.
 */
public class GridSelectionStack {
    public enum direction {
        NORTH,
        EAST,
        SOUTH,
        WEST
    }

    /**
     * These two fields are scratch slots, overwritten on every squareBlocked call with the last
     * effect or character examined.
     */
    private ActiveEffectsList.AbilityCaster myAbilityCaster;
    private CharacterRenderer myCharacter;
    /**
     * Cached block code per cell. Null means not cached, so the surface and ground codes are
     * combined on each call.
     */
    private String[][] gridBlockFull;
    private ActiveEffectsList activeEffects;
    private int layerHeight;
    private int layerWidth;
    private CharacterList characters;

    /**
     * Returns true at the first blocker found, so the order of checks decides which debug line is
     * logged. North is +y, matching canMoveToCell where "N" adds one to y. Every code indexed at 5
     * must have at least six characters, or substring throws StringIndexOutOfBoundsException.
     */
    public Boolean squareBlocked(float x, float y, int gridX, int gridY, Boolean drawingLOS, Boolean ignoreX, Boolean ignoreY,
                                 Boolean ignoreCharacters, UUID ignoreUUID, Boolean ignoreObjects, Boolean ignorePreviousGrids, Boolean moving) {
        Boolean debugBlocked = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
        if (debugBlocked) {
            Log.i("GridSelectionStack", "squareBlocked(): gridX=" + x + " gridY=" + y + " destX=" + gridX + " destY=" + gridY + " overObjects=" + drawingLOS + " ignoreObjects=" + ignoreObjects);
        }
        // Points outside the layer always block. Only x and y are bounds-checked here; the
        // destination cell is not.
        if (x < 0 || x >= layerWidth || y < 0 || y >= layerHeight) {
            return true;
        }

        // cell the checked point lies in
        int cellX = (int) (x);
        int cellY = (int) (y);

        // if current grid is the desired then LOS is available from this square in any direction
        if ((int) (x) == gridX)
            ignoreX = true;
        if ((int) (y) == gridY)
            ignoreY = true;

        // if there's a character in that grid square, movement is blocked
        if (!ignoreCharacters && !((int) (x) == gridX && (int) (y) == gridY)) {
            // The character list is fetched again on every iteration, so its size is read fresh
            // each pass.
            for (int i = 0; i < characters.getCharacters().size(); i++) {
                myCharacter = characters.getCharacters().get(i);
                if (myCharacter.stats.visiblyBlocksPath(!ignorePreviousGrids)) {
                    float myCharX = myCharacter.getGridX();
                    float myCharY = myCharacter.getGridY();

                    // With previous grids not ignored, the live position replaces the grid cell,
                    // so a character still moving blocks where it is drawn.
                    if (!ignorePreviousGrids) {
                        myCharX = myCharacter.getPositionX();
                        myCharY = myCharacter.getPositionY();
                    }

                    // The point must lie strictly inside the character's cell. For a character at
                    // 3, x=3.2 gives |3.5-3.2|=0.3 and blocks, while x=3.0 gives exactly 0.5 and
                    // does not. When drawing LOS, dead characters never block.
                    if (Math.abs(myCharX + 0.5f - x) < 0.5f && Math.abs(myCharY + 0.5f - y) < 0.5f
                            && (!drawingLOS || !myCharacter.stats.isDead())) {
                        // With no UUID given, any overlapping character blocks. Otherwise every
                        // character except the one with the given id blocks.
                        if (ignoreUUID == null) {
                            if (debugBlocked) {
                                Log.i("GridSelectionStack", "  move blocked by character at grid " + x + "," + y + ":" + myCharacter.stats.getCharacterName());
                            }
                            return true;
                        } else if (myCharacter.getId() != ignoreUUID) {
                            if (debugBlocked) {
                                Log.i("GridSelectionStack", "  move blocked by character at grid " + x + "," + y + ":" + myCharacter.stats.getCharacterName());
                            }
                            return true;
                        }
                    }
                }
            }
        }

        if (!ignoreObjects) {
            // check if there are effects on the grid square
            if (cellX != gridX && cellY != gridY) {
                // This lookup rounds to the nearest cell, unlike cellX and cellY, which truncate.
                // For example, x=2.6 looks up effects in cell 3 but objects in cell 2. The lookup
                // runs only when the point differs from the destination on both axes.
                myAbilityCaster = activeEffects.checkGridForEffect((int) (x + 0.5f), (int) (y + 0.5f));
                if (myAbilityCaster != null && myAbilityCaster.ability != null) {
                    // An effect that blocks LOS also blocks movement, because this check comes
                    // before the drawingLOS test.
                    if (myAbilityCaster.ability.blocksLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  move blocked by effect at grid " + x + "," + y + " blocking LOS");
                        }
                        return true;
                    }
                    if (!drawingLOS) {
                        if (myAbilityCaster.ability.blocksMovement) {
                            if (debugBlocked) {
                                Log.i("GridSelectionStack", "  move blocked by effect at grid " + x + "," + y + " blocking movement");
                            }
                            return true;
                        }
                    }
                }
            }

            // next, check the objects
            String fullObjectBlock = combineBlockers(checkObjectGrid(cellX, cellY), checkObjectItemsGrid(cellX, cellY));
            // For movement, any type other than "0", " " or "E" blocks unless the cell is webbed.
            // For LOS, the type must be non-"0" and index 5 must be something other than "0" or "
            // ".
            if (fullObjectBlock.length() > 0) {
                if (!drawingLOS) {
                    if (!(fullObjectBlock.substring(0, 1).equals("0")) && !(fullObjectBlock.substring(0, 1).equals(" "))
                            && !(fullObjectBlock.substring(0, 1).equals("E")) && !isCellWeb(cellX, cellY)) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  move blocked by object/effect at grid " + x + "," + y + ":" + fullObjectBlock);
                        }
                        return true;
                    }
                } else {
                    if (!(fullObjectBlock.substring(0, 1).equals("0")) && !(fullObjectBlock.substring(5, 6).equals("0"))
                            && !(fullObjectBlock.substring(5, 6).equals(" ")) && !isCellWeb(cellX, cellY)) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  LOS blocked by object/effect at grid " + x + "," + y + ":" + fullObjectBlock);
                        }
                        return true;
                    }
                }
            }
        }

        // next, check the walls
        String fullBlock = checkWallGrid(cellX, cellY);

        // Only the side facing the destination is checked. For movement any closed side blocks;
        // for LOS the side blocks only when index 5 is also "X".
        if (!ignoreY) {
            if ((fullBlock.substring(1, 2).equals("X")) && gridY > y && ((!drawingLOS) || (fullBlock.substring(5, 6).equals("X")))) {
                if (debugBlocked) {
                    Log.i("GridSelectionStack", "  N wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                }
                return true;
            } // north wall
            if ((fullBlock.substring(2, 3).equals("X")) && gridY < y && ((!drawingLOS) || (fullBlock.substring(5, 6).equals("X")))) {
                if (debugBlocked) {
                    Log.i("GridSelectionStack", "  S wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                }
                return true;
            } // south wall
        }
        if (!ignoreX) {
            if ((fullBlock.substring(3, 4).equals("X")) && gridX > x && ((!drawingLOS) || (fullBlock.substring(5, 6).equals("X")))) {
                if (debugBlocked) {
                    Log.i("GridSelectionStack", "  E wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                }
                return true;
            } // east wall
            if ((fullBlock.substring(4, 5).equals("X")) && gridX < x && ((!drawingLOS) || (fullBlock.substring(5, 6).equals("X")))) {
                if (debugBlocked) {
                    Log.i("GridSelectionStack", "  W wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                }
                return true;
            } // west wall
        }

        // check for diagonal moves
        if ((gridX - x) == 1 && (gridY - y) == -1) {
            // These diagonal tests use exact float equality, so they only fire when x and y are
            // whole numbers one step from the destination. Only WEST and NORTH are passed to
            // wallBlocks; the other sides are reached through the neighbouring cell's coordinates.
            // A diagonal step is refused when two wall segments meet in a corner or form a
            // straight run along the edge being crossed.
            if (wallBlocks(gridX, gridY, direction.WEST)) {
                if (wallBlocks(gridX - 1, gridY, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  NW corner wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
                if (wallBlocks(gridX, gridY + 1, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long W wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
            if (wallBlocks(gridX, gridY, direction.NORTH)) {
                if (wallBlocks(gridX - 1, gridY, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long N wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
        }
        // This case covers a destination one step toward +x and one toward +y from the point.
        if ((gridX - x) == 1 && (gridY - y) == 1) {
            if (wallBlocks(gridX, gridY - 1, direction.NORTH)) {
                if (wallBlocks(gridX, gridY, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  SW corner wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
                if (wallBlocks(gridX - 1, gridY - 1, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long S wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
            if (wallBlocks(gridX, gridY, direction.WEST)) {
                if (wallBlocks(gridX, gridY - 1, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long W wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
        }
        // This case covers a destination one step toward -x and one toward -y.
        if ((gridX - x) == -1 && (gridY - y) == -1) {
            if (wallBlocks(gridX, gridY, direction.NORTH)) {
                if (wallBlocks(gridX + 1, gridY, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  NE corner wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
                if (wallBlocks(gridX + 1, gridY, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long N wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
            if (wallBlocks(gridX + 1, gridY, direction.WEST)) {
                if (wallBlocks(gridX + 1, gridY + 1, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long E wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
        }
        // This case covers a destination one step toward -x and one toward +y.
        if ((gridX - x) == -1 && (gridY - y) == 1) {
            if (wallBlocks(gridX + 1, gridY, direction.WEST)) {
                if (wallBlocks(gridX, gridY - 1, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  SE corner wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
                if (wallBlocks(gridX + 1, gridY - 1, direction.WEST)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long E wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
            if (wallBlocks(gridX, gridY - 1, direction.NORTH)) {
                if (wallBlocks(gridX + 1, gridY - 1, direction.NORTH)) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  long S wall blocking at grid " + gridX + "," + gridY);
                    }
                    return true;
                } // run along the edge
            }
        }

        // Next, check the ground textures
        if (moving) {
            // Ground codes are only checked for movement. LOS callers skip this whole block.
            String fullGroundBlock = "";
            if (gridBlockFull[cellX][cellY] == null) {
                fullGroundBlock = combineBlockers(combineBlockers(checkSurfaceGrid(cellX, cellY), checkGroundGrid(cellX, cellY)), checkEffectsGrid(cellX, cellY));
            } else {
                // Effect codes are merged fresh even when the cell has a cached code, so the cache
                // holds only the static layers.
                fullGroundBlock = combineBlockers(gridBlockFull[cellX][cellY], checkEffectsGrid(cellX, cellY));
            }

            if (!ignoreObjects) { // combine with a check on objects on that square
                fullGroundBlock = combineBlockers(fullGroundBlock, checkObjectItemsGrid(cellX, cellY));
            }

            if (fullGroundBlock.length() > 0) {
                if (!drawingLOS) {
                    // These surface types are walkable: "0", " ", "P", "C", "E", "W", "L", "F" and
                    // "Z". Any other type blocks unless the cell is webbed.
                    if (!(fullGroundBlock.substring(0, 1).equals("0")) && !(fullGroundBlock.substring(0, 1).equals(" ")) && !(fullGroundBlock.substring(0, 1).equals("P"))
                            && !(fullGroundBlock.substring(0, 1).equals("C")) && !(fullGroundBlock.substring(0, 1).equals("E")) && !(fullGroundBlock.substring(0, 1).equals("W"))
                            && !(fullGroundBlock.substring(0, 1).equals("L")) && !(fullGroundBlock.substring(0, 1).equals("F")) && !(fullGroundBlock.substring(0, 1).equals("Z")) && !isCellWeb(cellX, cellY)) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  surface blocked at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    }
                    // A "W" or "L" code with all four sides closed still blocks, even though those
                    // types pass the check above. This needs at least five characters.
                    if (fullGroundBlock.substring(0, 5).equals("WXXXX") || fullGroundBlock.substring(0, 5).equals("LXXXX")) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  move blocked by water at grid " + x + "," + y);
                        }
                        return true;
                    }
                }

                if (!ignoreY) {
                    if ((fullGroundBlock.substring(1, 2).equals("X")) && gridY > y && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  N object blocking at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // north wall
                    // This LOS variant has no drawingLOS condition, so during a move a side marked
                    // at index 5 blocks too.
                    if ((fullGroundBlock.substring(1, 2).equals("X")) && gridY > y && (fullGroundBlock.substring(5, 6).equals("X"))) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  N object blocking LOS at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // north wall
                    if ((fullGroundBlock.substring(2, 3).equals("X")) && gridY < y && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  S object blocking at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // south wall
                    if ((fullGroundBlock.substring(2, 3).equals("X")) && gridY < y && (fullGroundBlock.substring(5, 6).equals("X"))) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  S object blocking LOS at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // south wall
                }
                if (!ignoreX) {
                    if ((fullGroundBlock.substring(3, 4).equals("X")) && gridX > x && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  E object blocking at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // east wall
                    if ((fullGroundBlock.substring(3, 4).equals("X")) && gridX > x && (fullGroundBlock.substring(5, 6).equals("X"))) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  E object blocking LOS at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // east wall
                    if ((fullGroundBlock.substring(4, 5).equals("X")) && gridX < x && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  W object blocking at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // west wall
                    if ((fullGroundBlock.substring(4, 5).equals("X")) && gridX < x && (fullGroundBlock.substring(5, 6).equals("X"))) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  W object blocking LOS at grid " + x + "," + y + ":" + fullGroundBlock);
                        }
                        return true;
                    } // west wall
                }
            }
        }

        // A value of -1 in either coordinate skips all destination checks. Any other values index
        // gridBlockFull directly, so they must lie inside the grid.
        if (gridX != -1 && gridY != -1) {
            // now do this to see if the destination is reachable from the target location
            fullBlock = checkWallGrid(gridX, gridY);

            if (!ignoreY) {
                // The sides are mirrored here: at the destination, the wall that matters is the
                // one facing back toward the point. For example, its north side matters when the
                // destination lies at lower y.
                if ((fullBlock.substring(1, 2).equals("X")) && gridY < y) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  N wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                    }
                    return true;
                } // north wall
                if ((fullBlock.substring(2, 3).equals("X")) && gridY > y) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  S wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                    }
                    return true;
                } // south wall
            }
            if (!ignoreX) {
                if ((fullBlock.substring(3, 4).equals("X")) && gridX < x) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  E wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                    }
                    return true;
                } // east wall
                if ((fullBlock.substring(4, 5).equals("X")) && gridX > x) {
                    if (debugBlocked) {
                        Log.i("GridSelectionStack", "  W wall blocking LOS at grid " + x + "," + y + ":" + fullBlock);
                    }
                    return true;
                } // west wall
            }
            // Next, check the ground textures
            String fullGroundBlock;
            // Unlike the point's cell, the destination's code gets no effects merged in.
            if (gridBlockFull[gridX][gridY] == null) {
                fullGroundBlock = combineBlockers(checkSurfaceGrid(gridX, gridY), checkGroundGrid(gridX, gridY));
            } else {
                fullGroundBlock = gridBlockFull[gridX][gridY];
            }

            if (!ignoreObjects) { // combine with a check on objects on that square
                fullGroundBlock = combineBlockers(fullGroundBlock, checkObjectItemsGrid(gridX, gridY));
            }

            if (fullGroundBlock.length() > 0) {
                if (!drawingLOS) {
                    if (!(fullGroundBlock.substring(0, 1).equals("0")) && !(fullGroundBlock.substring(0, 1).equals(" ")) && !(fullGroundBlock.substring(0, 1).equals("P"))
                            && !(fullGroundBlock.substring(0, 1).equals("C")) && !(fullGroundBlock.substring(0, 1).equals("E")) && !(fullGroundBlock.substring(0, 1).equals("W"))
                            && !(fullGroundBlock.substring(0, 1).equals("L")) && !(fullGroundBlock.substring(0, 1).equals("F")) && !(fullGroundBlock.substring(0, 1).equals("Z")) && !isCellWeb(gridX, gridY)) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  surface blocked at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    }
                }

                if (!ignoreY) {
                    if ((fullGroundBlock.substring(1, 2).equals("X")) && gridY < y && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  N object blocking at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // north wall
                    // At the destination, LOS side blocks apply only when objects are not ignored.
                    if ((fullGroundBlock.substring(1, 2).equals("X")) && gridY < y && (fullGroundBlock.substring(5, 6).equals("X")) && !ignoreObjects) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  N object blocking LOS at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // north wall
                    if ((fullGroundBlock.substring(2, 3).equals("X")) && gridY > y && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  S object blocking at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // south wall
                    if ((fullGroundBlock.substring(2, 3).equals("X")) && gridY > y && (fullGroundBlock.substring(5, 6).equals("X")) && !ignoreObjects) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  S object blocking LOS at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // south wall
                }
                if (!ignoreX) {
                    if ((fullGroundBlock.substring(3, 4).equals("X")) && gridX < x && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  E object blocking at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // east wall
                    if ((fullGroundBlock.substring(3, 4).equals("X")) && gridX < x && (fullGroundBlock.substring(5, 6).equals("X")) && !ignoreObjects) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  E object blocking LOS at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // east wall
                    if ((fullGroundBlock.substring(4, 5).equals("X")) && gridX > x && !drawingLOS) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  W object blocking at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // west wall
                    if ((fullGroundBlock.substring(4, 5).equals("X")) && gridX > x && (fullGroundBlock.substring(5, 6).equals("X")) && !ignoreObjects) {
                        if (debugBlocked) {
                            Log.i("GridSelectionStack", "  W object blocking LOS at dest " + gridX + "," + gridY + ":" + fullGroundBlock);
                        }
                        return true;
                    } // west wall
                }
            }
        }
        return false;
    }

    /**
     * Counts runs of equal characters, and the first character always counts as one. For example,
     * "NNEE" gives 2, "NENE" gives 4 and "" gives 0.
     */
    private int countDirectionChanges(String path) {
        String lastValue = "";
        int changes = 0;

        for (int i = 0; i < path.length(); i++) {
            if (!path.substring(i, i + 1).equals(lastValue)) {
                changes++;
            }
            lastValue = path.substring(i, i + 1);
        }
        return changes;
    }

    /**
     * Overlays one block code on another. Null inputs count as empty, and the order of the
     * arguments only matters when their lengths are equal.
     */
    public static String combineBlockers(String original, String top) {
        String myReturn = "";
        // treat missing inputs as empty
        if (original == null)
            original = "";
        if (top == null)
            top = "";

        // make sure original is always the longer of the two inputs (or equal)
        if (original.length() < top.length()) {
            String swap = original;
            original = top;
            top = swap;
        }

        // When both inputs are empty, the open code "000000" is returned.
        if (original.equals("")) {
            original = "000000";
        }
        // An empty or all-open top leaves the base unchanged, including its full length.
        if (top.equals("000000") || top.equals("")) {
            return original;
        }

        Boolean swimming = false;

        // The loop runs over the shorter string, so the result has top's length even when the base
        // is longer.
        for (int i = 0; i < top.length(); i++) {
            // A "C" in either string at any index turns that index and every later one into "C".
            // For example, base "X00000" with top "0C0000" gives "XCCCCC".
            if (top.substring(i, i + 1).equals("C") || original.substring(i, i + 1).equals("C")) {
                swimming = true;
            }
            if (top.substring(i, i + 1).equals("X") && !swimming) {
                if (original.substring(i).equals("0") || !original.substring(i).equals(" ")) {
                    myReturn = myReturn + top.substring(i, i + 1);
                } else {
                    myReturn = myReturn + top.substring(i, i + 1);
                }
            } else if (top.substring(i, i + 1).equals("0") || top.substring(i).equals(" ") || swimming) {
                if (swimming) {
                    myReturn = myReturn + "C";
                } else {
                    myReturn = myReturn + original.substring(i, i + 1);
                }
            } else {
                // Any other top character, such as a type letter, replaces the base character.
                myReturn = myReturn + top.substring(i, i + 1);
            }
        }
        return myReturn;
    }

    /**
     * Steps one cell from gridX and gridY: N is +y, S is -y, E is +x and W is -x.
     */
    public boolean canMoveToCell(CharacterRenderer character, int gridX, int gridY, String direction, Boolean useGridCoords, Boolean checkSurface) {
        int currentX = gridX;
        int currentY = gridY;
        int destX = currentX;
        int destY = currentY;

        // Only the first character is read. Any other letter leaves the destination equal to the
        // current cell, and an empty string makes substring throw.
        if (direction.substring(0, 1).equals("N")) {
            destX = currentX;
            destY = currentY + 1;
        } else if (direction.substring(0, 1).equals("S")) {
            destX = currentX;
            destY = currentY - 1;
        } else if (direction.substring(0, 1).equals("E")) {
            destX = currentX + 1;
            destY = currentY;
        } else if (direction.substring(0, 1).equals("W")) {
            destX = currentX - 1;
            destY = currentY;
        }
        // done assigning coords
        return canMoveToCell(character, destX, destY, currentX, currentY, useGridCoords, checkSurface, false);
    }

    /**
     * Same as the eight-argument overload with false as its last argument.
     */
    public boolean canMoveToCell(CharacterRenderer character, int destX, int destY, int currentX, int currentY, Boolean useGridCoords, Boolean checkSurface) {
        return canMoveToCell(character, destX, destY, currentX, currentY, useGridCoords, checkSurface, false);
    }
}
