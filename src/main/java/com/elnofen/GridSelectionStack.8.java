package com.elnofen;
import com.badlogic.gdx.math.MathUtils;

/**
 * Holds the wall and obstacle grids of one layer and computes how much cover lies between two
 * tiles.
 */
public class GridSelectionStack {
    private ActiveEffectsList.AbilityCaster myAbilityCaster;

    private String[][] gridBlockFull;
    private String[][] gridBlockWall;
    private CharacterList characters;
    private ActiveEffectsList activeEffects;

    /**
     * These give the valid index ranges of both grids: x runs from 0 to layerWidth - 1 and y from
     * 0 to layerHeight - 1.
     */
    private int layerWidth, layerHeight;

    // Older line-of-sight routine: walks from the origin to the target in half-tile steps and adds cover
    // for walls, obstacles and (unless ignored) characters. 0.0 = clear, 1.0 = completely blocked.
    public float blockedLight_old(int startX, int startY, int targetX, int targetY, Boolean ignoreCharacters, Boolean debugDrawBlocks) {
        // If the start or the target lies outside the layer, the nested checks fall through to a
        // result of 1.0 (fully blocked). The grids are never read out of bounds for the endpoints
        // themselves.
        if (targetX >= 0) {
            int layerWidth = this.layerWidth;
            if (targetX < layerWidth && targetY >= 0) {
                int layerHeight = this.layerHeight;
                if (targetY < layerHeight) {
                    if (startX >= 0 && startX < layerWidth && startY >= 0 && startY < layerHeight) {
                        // Positions start at the tile centre (+0.5), so truncating them to int
                        // gives the tile index. lastX and lastY start at the origin's corner
                        // instead, so the first stepped position never matches them.
                        float originX = startX;
                        float posX = originX + 0.5F;
                        float lastY = startY;
                        float posY = lastY + 0.5F;
                        // An effect in the origin tile that blocks line of sight hides everything
                        // from it. The field is overwritten on every call that gets this far, even
                        // when the effect found does not block.
                        ActiveEffectsList.AbilityCaster caster = activeEffects.checkGridForEffect(startX, startY);
                        myAbilityCaster = caster;
                        if (caster != null && caster.ability != null && myAbilityCaster.ability.blocksLOS) {
                            if (debugDrawBlocks) {
                                Log.i("GridSelectionStack", "activeFX in origin");
                            }
                            return 1.0F;
                        }
                        // check the origin square: walls there block the line outright, obstacles add cover
                        String fullSquare = gridBlockFull[startX][startY];
                        String wallSquare = gridBlockWall[startX][startY];
                        float occupancy;
                        // When moving toward larger Y, a wall on the origin's index-1 side stops
                        // the line before any stepping. An obstacle there sets the starting cover.
                        if (targetY > startY) {
                            if (!wallSquare.equals("") && wallSquare.substring(1, 2).equals("X")) {
                                if (debugDrawBlocks) {
                                    Log.i("GridSelectionStack", "N wall in origin");
                                }
                                return 1.0F;
                            }
                            if (fullSquare.equals("") || !fullSquare.substring(1, 2).equals("X")) {
                                occupancy = 0.0F;
                            } else if (!fullSquare.substring(5, 6).equals("X")) {
                                occupancy = 0.25F;
                            } else {
                                occupancy = 0.5F;
                            }
                        } else if (targetY >= startY || fullSquare.equals("") || !fullSquare.substring(2, 3).equals("X")) {
                            occupancy = 0.0F;
                        } else if (!fullSquare.substring(5, 6).equals("X")) {
                            occupancy = 0.25F;
                        } else {
                            occupancy = 0.5F;
                        }
                        // These assignments replace the occupancy chosen by the Y test rather than
                        // adding to it. For example, an origin with a heavy N-side mark (0.5) and
                        // a light E-side mark (0.25) starts the walk at 0.25.
                        if (targetX > startX) {
                            if (!fullSquare.equals("") && fullSquare.substring(3, 4).equals("X")) {
                                if (!fullSquare.substring(5, 6).equals("X")) {
                                    occupancy = 0.25F;
                                } else {
                                    occupancy = 0.5F;
                                }
                            }
                        } else if (targetX < startX) {
                            // Only when moving toward smaller X does a wall in the origin block
                            // outright. For larger X, only the obstacle marks in gridBlockFull are
                            // consulted.
                            if (!wallSquare.equals("") && wallSquare.substring(4, 5).equals("X")) {
                                if (debugDrawBlocks) {
                                    Log.i("GridSelectionStack", "W wall in origin");
                                }
                                return 1.0F;
                            }
                            if (!fullSquare.equals("") && fullSquare.substring(4, 5).equals("X")) {
                                if (!fullSquare.substring(5, 6).equals("X")) {
                                    occupancy = 0.25F;
                                } else {
                                    occupancy = 0.5F;
                                }
                            }
                        }
                        int dx = startX - targetX;
                        int absDx = Math.abs(dx);
                        int dy = startY - targetY;
                        // two steps per tile along the longer axis
                        int nTiles = (absDx > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy)) * 2;
                        float steps = nTiles;
                        float xInterval = (targetX - startX) / steps;
                        float yInterval = (targetY - startY) / steps;
                        // The trace is built on every call but only logged when debugDrawBlocks is
                        // set. It gets one character per evaluated tile.
                        String trace = "blockedLight(): from " + startX + "," + startY + " to " + targetX + "," + targetY + " int=" + nTiles
                                + " xInc=" + xInterval + " yInc=" + yInterval;
                        float lastX = originX;
                        int cellY = startY;
                        for (int step = 1; step <= nTiles; step++) {
                            posX += xInterval;
                            posY += yInterval;
                            int cellX = (int) posX;
                            // only evaluate when the line has entered a new tile
                            if (cellX != startX || (int) posY != cellY) {
                                cellY = (int) posY;
                                String xMark = "x";
                                String yMark;
                                if (yInterval > 0.0F) {
                                    int aboveY;
                                    String wallAbove;
                                    // This reads the row one below the current position. It is
                                    // skipped at the grid edge and when that row is the origin's,
                                    // because the origin square was scored before the loop.
                                    if (posY > 0.0F && (aboveY = (int) (posY - 1.0F)) != startY) {
                                        wallAbove = gridBlockWall[cellX][aboveY];
                                    } else {
                                        wallAbove = "";
                                    }
                                    if (!wallAbove.equals("") && wallAbove.substring(1, 2).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "N wall blocking at interval " + step);
                                        }
                                        return 1.0F;
                                    }
                                    String[] westColumn = gridBlockWall[(int) (posX - 1.0F)];
                                    int rowAbove = (int) (posY - 1.0F);
                                    // This corner is closed only when both walls meet: an N-side
                                    // wall in the column to the west and a W-side wall in the
                                    // current column, both in the row below the position.
                                    if (westColumn[rowAbove].substring(1, 2).equals("X")
                                            && gridBlockWall[cellX][rowAbove].substring(4, 5).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack",
                                                    "corner wall to SW of spot blocking at interval " + step);
                                        }
                                        return 1.0F;
                                    }
                                    String cellFull = gridBlockFull[cellX][cellY];
                                    // lastX and lastY hold the last position that was scored, so
                                    // the same position is never charged cover twice.
                                    if (posX != lastX || posY != lastY) {
                                        // A null entry in gridBlockFull adds no cover, but it
                                        // still updates the last scored position.
                                        if (cellFull != null) {
                                            // Index 0 marks an obstacle filling the whole tile.
                                            // Index 5 raises any obstacle's cover from 0.25 to
                                            // 0.5. Indices 1 to 4 are read as N, S, E and W sides,
                                            // matching the marks written to the trace.
                                            if (cellFull.substring(0, 1).equals("X")) {
                                                if (!cellFull.substring(5, 6).equals("X")) {
                                                    occupancy += 0.25F;
                                                    lastX = posX;
                                                    lastY = posY;
                                                    yMark = "x";
                                                } else {
                                                    occupancy += 0.5F;
                                                    yMark = "X";
                                                    lastX = posX;
                                                    lastY = posY;
                                                }
                                            } else {
                                                if (cellFull.substring(2, 3).equals("X")) {
                                                    if (cellFull.substring(5, 6).equals("X")) {
                                                        occupancy += 0.5F;
                                                        yMark = "S";
                                                    } else {
                                                        occupancy += 0.25F;
                                                        yMark = "s";
                                                    }
                                                } else {
                                                    yMark = "";
                                                }
                                                // mirror the N facing logic on the tile above
                                                if (posY > 0.0F && rowAbove != startY) {
                                                    String fullAbove = gridBlockFull[cellX][rowAbove];
                                                    if (fullAbove.substring(1, 2).equals("X")) {
                                                        if (fullAbove.substring(5, 6).equals("X")) {
                                                            occupancy += 0.5F;
                                                            yMark = "N";
                                                        } else {
                                                            occupancy += 0.25F;
                                                            yMark = "n";
                                                        }
                                                    }
                                                }
                                                lastX = posX;
                                                lastY = posY;
                                            }
                                        } else {
                                            lastX = posX;
                                            lastY = posY;
                                            yMark = "";
                                        }
                                    } else {
                                        yMark = "";
                                    }
                                    // A character's cover depends on its size: 0.35 when bodyScale
                                    // is above 1, 0.15 when shortSize is set, and 0.25 otherwise.
                                    // Here the character is looked up in the row behind the line,
                                    // not in the current cell.
                                    if (!ignoreCharacters) {
                                        CharacterRenderer character = characters.getCharacter(cellX, rowAbove);
                                        if (character != null) {
                                            float charWeight;
                                            if (character.animations.getBody().bodyScale > 1.0F) {
                                                charWeight = 0.35F;
                                                occupancy += charWeight;
                                            } else if (!character.shortSize) {
                                                occupancy += 0.25F;
                                            } else {
                                                charWeight = 0.15F;
                                                occupancy += charWeight;
                                            }
                                            yMark = "C";
                                        }
                                    }
                                } else if (yInterval < 0.0F) {
                                    String cellWall = gridBlockWall[cellX][cellY];
                                    if (!cellWall.equals("") && cellWall.substring(1, 2).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "N wall blocking at interval " + step);
                                        }
                                        return 1.0F;
                                    }
                                    String cellFull = gridBlockFull[cellX][cellY];
                                    if (posX == lastX && posY == lastY) {
                                        yMark = "";
                                    } else if (cellFull != null) {
                                        if (cellFull.substring(0, 1).equals("X")) {
                                            if (cellFull.substring(5, 6).equals("X")) {
                                                occupancy += 0.5F;
                                                yMark = "X";
                                                lastX = posX;
                                                lastY = posY;
                                            } else {
                                                occupancy += 0.25F;
                                                lastX = posX;
                                                lastY = posY;
                                                yMark = "x";
                                            }
                                        } else {
                                            if (cellFull.substring(1, 2).equals("X")) {
                                                if (cellFull.substring(5, 6).equals("X")) {
                                                    if (debugDrawBlocks) {
                                                        Log.i("GridSelectionStack", trace + "N");
                                                    }
                                                    occupancy += 0.5F;
                                                    yMark = "N";
                                                } else {
                                                    occupancy += 0.25F;
                                                    yMark = "n";
                                                }
                                            } else {
                                                yMark = "";
                                            }
                                            // mirror the S facing logic on the tile below
                                            if (posY < this.layerHeight - 1) {
                                                int rowBelow = (int) (posY + 1.0F);
                                                if (rowBelow != startY) {
                                                    String fullBelow = gridBlockFull[cellX][rowBelow];
                                                    if (fullBelow.substring(2, 3).equals("X")) {
                                                        if (fullBelow.substring(5, 6).equals("X")) {
                                                            occupancy += 0.5F;
                                                            yMark = "S";
                                                        } else {
                                                            occupancy += 0.25F;
                                                            yMark = "s";
                                                        }
                                                    }
                                                }
                                            }
                                            lastX = posX;
                                            lastY = posY;
                                        }
                                    } else {
                                        yMark = "";
                                        lastX = posX;
                                        lastY = posY;
                                    }
                                    // When moving toward smaller Y, any character in the row one
                                    // above the position adds a flat 0.25, whatever its size.
                                    if (!ignoreCharacters && characters.getCharacter(cellX, (int) (posY + 1.0F)) != null) {
                                        occupancy += 0.25F;
                                        yMark = "C";
                                    }
                                } else {
                                    yMark = "";
                                }
                                // On an exact diagonal (xInterval == yInterval), a W-side wall in
                                // the current cell blocks only if the corner is also closed, by a
                                // W-side mark in the row above or an N-side mark in the column to
                                // the west. Otherwise it adds 0.25. On any other slope the wall
                                // blocks outright, except on the opposite diagonal, which gets its
                                // own corner test.
                                if (xInterval > 0.0F) {
                                    String cellWall = gridBlockWall[cellX][cellY];
                                    if (!cellWall.equals("") && cellWall.substring(4, 5).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "W wall blocking at interval " + step);
                                        }
                                        if (xInterval == yInterval) {
                                            String[] column = gridBlockWall[cellX];
                                            int rowAbove = (int) (posY - 1.0F);
                                            if (column[rowAbove].substring(4, 5).equals("X")
                                                    || gridBlockWall[(int) (posX - 1.0F)][rowAbove].substring(1, 2).equals("X")) {
                                                return 1.0F;
                                            }
                                        } else {
                                            // When xInterval == -yInterval, the line runs along
                                            // the opposite diagonal. Here the wall blocks only if
                                            // the current column's row below the position has a
                                            // W-side or N-side wall.
                                            if (xInterval != -yInterval) {
                                                return 1.0F;
                                            }
                                            String[] column = gridBlockWall[cellX];
                                            int rowAbove = (int) (posY - 1.0F);
                                            if (column[rowAbove].substring(4, 5).equals("X")
                                                    || gridBlockWall[cellX][rowAbove].substring(1, 2).equals("X")) {
                                                return 1.0F;
                                            }
                                        }
                                        occupancy += 0.25F;
                                    }
                                    String cellFull = gridBlockFull[cellX][cellY];
                                    if (posX == lastX && posY == lastY) {
                                        xMark = yMark;
                                    } else {
                                        if (cellFull != null) {
                                            if (cellFull.substring(0, 1).equals("X")) {
                                                if (cellFull.substring(5, 6).equals("X")) {
                                                    occupancy += 0.5F;
                                                    xMark = "X";
                                                } else {
                                                    occupancy += 0.25F;
                                                }
                                            } else {
                                                if (cellFull.substring(4, 5).equals("X")) {
                                                    if (cellFull.substring(5, 6).equals("X")) {
                                                        if (debugDrawBlocks) {
                                                            Log.i("GridSelectionStack", trace + "W");
                                                        }
                                                        occupancy += 0.5F;
                                                        xMark = "W";
                                                    } else {
                                                        occupancy += 0.25F;
                                                        xMark = "w";
                                                    }
                                                } else {
                                                    xMark = yMark;
                                                }
                                                // Guard against reading column -1, and skip the
                                                // origin column, which was scored before the loop.
                                                if (posX > 0.0F) {
                                                    float leftX = posX - 1.0F;
                                                    if (leftX != originX) {
                                                        String fullLeft = gridBlockFull[(int) leftX][cellY];
                                                        if (fullLeft.substring(3, 4).equals("X")) {
                                                            if (fullLeft.substring(5, 6).equals("X")) {
                                                                occupancy += 0.5F;
                                                                xMark = "E";
                                                            } else {
                                                                occupancy += 0.25F;
                                                                xMark = "e";
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            xMark = yMark;
                                        }
                                        lastX = posX;
                                        lastY = posY;
                                    }
                                    // When moving toward larger X, a character in the column one
                                    // less than the position adds a flat 0.25.
                                    if (!ignoreCharacters && characters.getCharacter((int) (posX - 1.0F), cellY) != null) {
                                        occupancy += 0.25F;
                                        xMark = "C";
                                    }
                                } else if (xInterval < 0.0F) {
                                    // Moving toward smaller X, the W-side wall of the column to
                                    // the right is the one the line crosses. At the right edge of
                                    // the layer there is no such column, so it is treated as
                                    // empty.
                                    String wallRight;
                                    if (posX < this.layerWidth - 1) {
                                        wallRight = gridBlockWall[(int) (posX + 1.0F)][cellY];
                                    } else {
                                        wallRight = "";
                                    }
                                    if (!wallRight.equals("") && wallRight.substring(4, 5).equals("X")) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "W wall blocking at interval " + step);
                                        }
                                        if (xInterval == yInterval) {
                                            String[] column = gridBlockWall[cellX];
                                            int rowAbove = (int) (posY - 1.0F);
                                            if (column[rowAbove].substring(4, 5).equals("X")
                                                    || gridBlockWall[(int) (posX + 1.0F)][rowAbove].substring(1, 2).equals("X")) {
                                                return 1.0F;
                                            }
                                        } else {
                                            if (xInterval != -yInterval) {
                                                return 1.0F;
                                            }
                                            String[] column = gridBlockWall[cellX];
                                            int rowAbove = (int) (posY - 1.0F);
                                            if (column[rowAbove].substring(4, 5).equals("X")
                                                    || gridBlockWall[cellX][rowAbove].substring(1, 2).equals("X")) {
                                                return 1.0F;
                                            }
                                        }
                                        occupancy += 0.25F;
                                    }
                                    String cellWall = gridBlockWall[cellX][cellY];
                                    // An N-side wall in the current cell blocks only when the line
                                    // also moves in Y. A purely horizontal line passes it.
                                    if (!cellWall.equals("") && cellWall.substring(1, 2).equals("X") && yInterval != 0.0F) {
                                        if (debugDrawBlocks) {
                                            Log.i("GridSelectionStack", "N wall blocking at interval " + step);
                                        }
                                        return 1.0F;
                                    }
                                    String cellFull = gridBlockFull[cellX][cellY];
                                    if (posX == lastX && posY == lastY) {
                                        xMark = yMark;
                                    } else if (cellFull != null) {
                                        // Moving toward smaller X weighs cover more heavily than
                                        // the other directions. A whole-tile obstacle with index 5
                                        // set, or an E- or W-side one with index 5 set, returns
                                        // 1.0 at once. Without index 5 it adds 0.5 rather than
                                        // 0.25.
                                        if (cellFull.substring(0, 1).equals("X")) {
                                            if (cellFull.substring(5, 6).equals("X")) {
                                                return 1.0F;
                                            }
                                            occupancy += 0.5F;
                                            lastX = posX;
                                            lastY = posY;
                                        } else {
                                            if (cellFull.substring(3, 4).equals("X")) {
                                                if (cellFull.substring(5, 6).equals("X")) {
                                                    if (debugDrawBlocks) {
                                                        Log.i("GridSelectionStack", trace + "E");
                                                    }
                                                    return 1.0F;
                                                }
                                                occupancy += 0.5F;
                                                xMark = "e";
                                            } else {
                                                xMark = yMark;
                                            }
                                            float rightX = posX + 1.0F;
                                            // The origin column is skipped, because its sides were
                                            // scored before the loop.
                                            if (rightX != originX) {
                                                String fullRight = gridBlockFull[(int) rightX][cellY];
                                                if (fullRight.substring(4, 5).equals("X")) {
                                                    if (fullRight.substring(5, 6).equals("X")) {
                                                        return 1.0F;
                                                    }
                                                    occupancy += 0.5F;
                                                    xMark = "w";
                                                }
                                            }
                                            lastX = posX;
                                            lastY = posY;
                                        }
                                    } else {
                                        xMark = yMark;
                                        lastX = posX;
                                        lastY = posY;
                                    }
                                    // When moving toward smaller X, a character in the column one
                                    // greater than the position adds a flat 0.25.
                                    if (!ignoreCharacters && characters.getCharacter((int) (posX + 1.0F), cellY) != null) {
                                        occupancy += 0.25F;
                                        xMark = "C";
                                    }
                                } else {
                                    xMark = yMark;
                                }
                                // A "." in the trace marks a tile that added nothing to the cover.
                                if (!xMark.equals("")) {
                                    trace = trace + xMark;
                                } else {
                                    trace = trace + ".";
                                }
                                // Cover is added up along the whole line, and the walk stops as
                                // soon as it reaches 1.0. For example, four light obstacles at
                                // 0.25 each, or two heavy ones at 0.5 each, block the line
                                // completely.
                                if (occupancy >= 1.0F) {
                                    if (debugDrawBlocks) {
                                        Log.i("GridSelectionStack", trace);
                                    }
                                    return 1.0F;
                                }
                                // remember the column of the tile just evaluated
                                startX = cellX;
                            }
                        }
                        if (debugDrawBlocks) {
                            Log.i("GridSelectionStack", trace);
                        }
                        // The result is always within 0.0 to 1.0, where 0.0 is a clear line.
                        return MathUtils.clamp(occupancy, 0.0F, 1.0F);
                    }
                    // A start tile outside the layer counts as fully blocked, the same as a target
                    // outside it.
                    return 1.0F;
                }
            }
        }
        return 1.0F;
    }

    // Delegates to the current line-of-sight implementation.
    public float blockedLight(int startX, int startY, int targetX, int targetY, Boolean ignoreCharacters, Boolean debugDrawBlocks) {
        float result = blockedLight_new(startX, startY, targetX, targetY, ignoreCharacters, debugDrawBlocks);
        return result;
    }

}
