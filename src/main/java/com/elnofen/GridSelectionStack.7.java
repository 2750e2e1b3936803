package com.elnofen;

import java.util.UUID;

/**
 * Holds the grid size, the wall flags and the active effects that line-of-sight checks read.
 */
public class GridSelectionStack {
	public enum direction {NORTH, EAST, SOUTH, WEST}

	private int layerWidth;
	private int layerHeight;

	private ActiveEffectsList activeEffects;
	/**
	 * Indexed [x][y]. An empty string means no walls; otherwise the string must be at least five
	 * characters long, with 'X' at index 1 for the wall toward y+1 and 'X' at index 4 for the wall
	 * toward x-1.
	 */
	private String gridBlockWall[][] = null;
	
	private CharacterRenderer me = null;
	private CharacterRenderer losCharacter = null;
	/**
	 * Scratch field that each check overwrites, as losCharacter is.
	 */
	private ActiveEffectsList.AbilityCaster myAbilityCaster = null;

    /**
     * Returns true if the line of sight from the origin square to the destination square
     * is blocked by an active effect, a wall or a character.
     */
    public Boolean blockedLOS_old(int origin_x, int origin_y, int dest_x, int dest_y, UUID fromCharId, Boolean bodiesBlockAll, Boolean ignoreEffects) {
		// Constant false keeps the trace logging off; set it true to log every step.
		Boolean printDebugMessages = false;

		if (printDebugMessages) {
			Log.i("GridSelectionStack", "blockedLOS: "+origin_x + "," + origin_y + " => " + dest_x + "," + dest_y);
		}

		// We can't see anything outside the grid bounds
		if (dest_x < 0 || dest_x >= layerWidth || dest_y < 0 || dest_y >= layerHeight) {
			// Only dest is bounds-checked; origin must already lie inside the grid because
			// gridBlockWall is indexed at it below.
			return true;
		}
		
		// Start from the centre of the origin square
		float here_x = origin_x+((float) 0.5);
		float here_y = origin_y+((float) 0.5);
		// Signum gives -1, 0 or 1. The increments below are absolute values, so the direction
		// comes only from these.
		float slope_x = Math.signum(dest_x - origin_x);
		float slope_y = Math.signum(dest_y - origin_y);
		
		if (!ignoreEffects) {
            // Writes the field, so after the call it holds the last effect looked up.
            myAbilityCaster = activeEffects.checkGridForEffect(origin_x, origin_y);
            if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS) {
                if (printDebugMessages) {
                    Log.i("GridSelectionStack", "   activeFX blocks in origin");
                }
                return true;
            }

            myAbilityCaster = activeEffects.checkGridForEffect(dest_x, dest_y);
            if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS) {
                if (printDebugMessages) {
                    Log.i("GridSelectionStack", "   activeFX blocks in dest");
                }
                return true;
            }
        }

		// same column
		Boolean isSameColumn = false;
		if (origin_x == dest_x) {
			isSameColumn = true;
		}
		
		// same rows
		Boolean isSameRow = false;
		if (origin_y == dest_y) {
			isSameRow = true;
		}

		Boolean isDiagonal = false;
		// Ten samples per square along the longer axis. Example: (2,3) to (6,4) gives 40 steps,
		// with x_inc 0.1 and y_inc 0.025.
		int numLoops = (Math.abs(origin_x - dest_x) > Math.abs(origin_y - dest_y) ? Math.abs(origin_x - dest_x) : Math.abs(origin_y - dest_y)) * 10;
        float x_adj = 0;
        float y_adj = 0;
        // Also true when origin equals dest. Then numLoops is 0, the increments are NaN, the loop
        // never runs, and only effects can block.
        if (Math.abs(origin_x - dest_x) == Math.abs(origin_y - dest_y)) {
            isDiagonal = true;
            numLoops = Math.abs(origin_x - dest_x) * 10;
            if (dest_x > origin_x) {
                // Quarter-square nudges for the alternate-square check. Truncation turns last
                // (3,3) with (-0.25, 0.25) into (2,3), and with (-0.25, -0.25) into (2,2). The
                // cast truncates toward zero, so at x 0 the nudge leaves x at 0.
                x_adj = -1 / ((float) 4);
                y_adj = 1 / ((float) 4);
            } else {
                x_adj = -1 / ((float) 4);
                y_adj = -1 / ((float) 4);
            }
        }

		float x_inc = Math.abs((origin_x - dest_x) / ((float)numLoops));
		float y_inc = Math.abs((origin_y - dest_y) / ((float)numLoops));

		/** check for wall between origin and neighbor */
		if (dest_y > origin_y) {// moving to Y+1
			// Each edge is stored once. Moving toward y+1 reads the origin's flag, while moving
			// toward y-1 reads the flag of the square at origin_y-1.
			String blockedString = gridBlockWall[origin_x][origin_y];
			if (!blockedString.equals("") && blockedString.substring(1, 2).equals("X")) {
				if (printDebugMessages) Log.i("GridSelectionStack", "   N wall in origin blocks");
				return true;
			}
		} else if (dest_y < origin_y) {// moving to Y-1
            // At row 0 there is no square at y-1 to read.
            if (origin_y>0) {
                String blockedString = gridBlockWall[origin_x][origin_y-1];
                if (!blockedString.equals("") && blockedString.substring(1, 2).equals("X")) {
                    if (printDebugMessages) Log.i("GridSelectionStack", "   N wall above origin blocks");
                    return true;
                }
            }
		}
        if (dest_x < origin_x) {// Going West == moving to X-1
            String blockedString = gridBlockWall[origin_x][origin_y];
            if (!blockedString.equals("") && blockedString.substring(4, 5).equals("X")) { // break walls in the "W" position
                if (printDebugMessages) Log.i("GridSelectionStack", "   W wall in origin blocks");
                return true;
            }
        } else if (dest_x > origin_x) {// Going East == moving to X+1
            // Guards the origin_x+1 index at the east edge of the grid.
            if (origin_x < (layerWidth-1)) {
                String blockedString = gridBlockWall[origin_x+1][origin_y];
                if (!blockedString.equals("") && blockedString.substring(4, 5).equals("X")) {
                    // break walls in the "W" position
                    if (printDebugMessages) Log.i("GridSelectionStack", "   W wall to left of origin blocks");
                    return true;
                }
            }
		}

        // A diagonal runs exactly through grid corners. A wall therefore blocks it only when both
        // flags of a neighbouring pair are set, and a single wall segment lets the line pass the
        // corner.
        if (isDiagonal && Math.abs(origin_x - dest_x) >= 2) {
            // check wall on N/S face of offset grids for adjacent column
            if (dest_x > origin_x) {
                if (dest_y > origin_y) {
                    if (checkForWall((int) here_x + 1, (int) here_y + 1, direction.NORTH)
                            && checkForWall((int) here_x + 2, (int) here_y + 1, direction.NORTH))
                        return true;
                } else {
                    if (checkForWall((int) here_x + 1, (int) here_y - 2, direction.NORTH)
                            && checkForWall((int) here_x + 2, (int) here_y - 2, direction.NORTH))
                        return true;
                }
            } else {
                if (dest_y > origin_y) {
                    if (checkForWall((int) here_x - 1, (int) here_y + 1, direction.NORTH)
                            && checkForWall((int) here_x - 2, (int) here_y + 1, direction.NORTH))
                        return true;
                } else {
                    if (checkForWall((int) here_x - 1, (int) here_y - 1, direction.NORTH)
                        && checkForWall((int) here_x - 2, (int) here_y - 2, direction.NORTH))
                        return true;
                }
            }

            if (dest_x > origin_x) {
                if (dest_y > origin_y) {
                    if (checkForWall((int) here_x + 2, (int) here_y + 1, direction.WEST)
                        && checkForWall((int) here_x + 2, (int) here_y + 2, direction.WEST))
                        return true;
                } else {
                    if (checkForWall((int) here_x + 1, (int) here_y - 1, direction.WEST)
                        && checkForWall((int) here_x + 2, (int) here_y - 2, direction.WEST))
                        return true;
                }
            } else {
                if (dest_y > origin_y) {
                    if (checkForWall((int) here_x - 1, (int) here_y + 1, direction.WEST)
                        && checkForWall((int) here_x - 2, (int) here_y + 2, direction.WEST))
                        return true;
                } else {
                    if (checkForWall((int) here_x - 1, (int) here_y - 1, direction.WEST)
                        && checkForWall((int) here_x - 2, (int) here_y - 2, direction.WEST))
                        return true;
                }
            }
        }
		
		/** iterate between squares */
		int last_x = origin_x;
		int last_y = origin_y;
		Boolean offSet = false;
		// here_x and here_y start at the origin centre and, after numLoops steps, reach the dest
		// centre. Truncating them gives the square being crossed.
		for (int i = 1; i <= numLoops; i++) {
			here_x += x_inc * slope_x;
			here_y += y_inc * slope_y;

			int here_rx = (int) here_x;

            // Occupants of the origin and dest squares are never tested, and ignoreEffects skips
            // occupants entirely.
            if ((here_rx != origin_x || (int) here_y != origin_y) && (here_rx != dest_x || (int) here_y != dest_y) && !ignoreEffects) {
				// check if an occupant blocks line of sight, unless ignoreEffects is set
                losCharacter = checkSquareForVisibleCharacter(me, here_rx, (int)here_y);
                
                // the shooter can't be blocked by its own hitbox, but everyone else can
                if (losCharacter != null && !losCharacter.getId().equals(fromCharId)) {
                    if (printDebugMessages) {
                        Log.i("GridSelectionStack", "   non-shooter found in " + last_x + ", " + last_y);
                    }
                    // The sample point must lie within this distance of the square centre on both
                    // axes. Example: bodyScale 1.2 gives 0.396, and bodyScale 2 gives 0.66, which
                    // is capped to 0.5 so the box never exceeds the square.
                    float blockHitbox = losCharacter.animations.getBody().bodyScale * 0.33f;	// hitbox scales with body size
                    if (blockHitbox > 1/((float)2)) {blockHitbox = 1/((float)2);}	// cap at half a square

                    // a living character blocks when the line passes within its hitbox
                    if ((!losCharacter.stats.isDead()
                        && Math.abs(here_rx + 1 / ((float) 2) - here_x) <= blockHitbox
                        && Math.abs((int) here_y + 1 / ((float) 2) - here_y) <= blockHitbox)) {
                        // without bodiesBlockAll any body blocks, otherwise only characters that block LOS
                        if (!bodiesBlockAll || losCharacter.blocksLOS()) {
                            if (printDebugMessages) {
                                Log.i("GridSelectionStack", "      blocks");
                            }
                            return true;
                        }
                    }
                }
            }
			if (printDebugMessages) Log.i("GridSelectionStack", "   ..."+here_x + ", " + here_y);
			
			// Wall and square checks run once per square entered, not once per sample.
			if (here_rx != last_x || (int) here_y != last_y) {	// hit a new square
                if (printDebugMessages)
                    Log.i("GridSelectionStack", "   new square " + here_rx + ", " + (int) here_y + " (flip=" + offSet + ")");

				Boolean isLastSquare = here_rx == dest_x && (int) here_y == dest_y;
				if (printDebugMessages && isLastSquare) Log.i("GridSelectionStack", "   Last square, ignore objects");
			
				// check wall on N/S face of offset grids for adjacent column
                if (isDiagonal && Math.abs(here_rx - dest_x) >= 2) {
                    if (dest_x > here_rx) {
                        if (dest_y > (int)here_y) {
                            if (checkForWall(here_rx+1, (int)here_y+1, direction.NORTH) && checkForWall(here_rx+2, (int)here_y+1, direction.NORTH))
                                return true;
                        } else {
                            if (checkForWall(here_rx+1, (int)here_y-2, direction.NORTH) && checkForWall(here_rx+2, (int)here_y-2, direction.NORTH))
                                return true;
                        }
                    } else {
                        if (dest_y > (int)here_y) {
                            if (checkForWall(here_rx-1, (int)here_y+1, direction.NORTH) && checkForWall(here_rx-2, (int)here_y+1, direction.NORTH))
                                return true;
                        } else {
                            if (checkForWall(here_rx-1, (int)here_y-1, direction.NORTH) && checkForWall(here_rx-2, (int)here_y-2, direction.NORTH))
                                return true;
                        }
                    }

                    if (dest_x > here_rx) {
                        if (dest_y > (int)here_y) {
                            // West wall
                            if (checkForWall(here_rx+2, (int)here_y+1, direction.WEST) && checkForWall(here_rx+2, (int)here_y+2, direction.WEST))
                                return true;
                        } else {
                            if (checkForWall(here_rx+1, (int)here_y-1, direction.WEST) && checkForWall(here_rx+2, (int)here_y-2, direction.WEST))
                                return true;
                        }
                    } else {
                        if (dest_y > (int)here_y) {
                            if (checkForWall(here_rx-1, (int)here_y+1, direction.WEST) && checkForWall(here_rx-2, (int)here_y+2, direction.WEST))
                                return true;
                        } else {
                            if (checkForWall(here_rx-1, (int)here_y-1, direction.WEST) && checkForWall(here_rx-2, (int)here_y-2, direction.WEST))
                                return true;
                        }
                    }
                }

				if (squareBlocked((float) last_x, (float) last_y, here_rx, (int)here_y, 
									bodiesBlockAll, isSameColumn, isSameRow, ignoreEffects, fromCharId, isLastSquare, printDebugMessages, true)
									) {
					if (printDebugMessages) Log.i("GridSelectionStack", "   blocked");

					// check skewed offsets down middle of wall on diagonal lines
                    if (isDiagonal && Math.abs(last_x - here_rx) != Math.abs(last_y - (int)here_y))
					{
						// Reached on a diagonal only when a step changed one coordinate but not
						// the other. Before giving up, one alternate square is tried, and a clear
						// result lets the walk continue.
						Boolean skipLOS = false;
                        // offSet flips on every new square, so the two kinds of alternate check
                        // take turns.
                        if (offSet) {
                            int x_off = here_rx-last_x;
                            int y_off = (int)here_y-last_y;
                            if (printDebugMessages) {
                                Log.i("GridSelectionStack", "   checking offset " + (int) (here_x - y_off) + "," + (int) (here_y - x_off) + " => " + here_rx + "," + (int) here_y);
                            }
                            // The alternate start square is built by swapping the step's x and y
                            // offsets around the current point.
                            if (!squareBlocked((float) (int) (here_x - y_off), (float) (int) (here_y - x_off), here_rx, (int) here_y,
                                    bodiesBlockAll, isSameColumn, isSameRow, ignoreEffects, fromCharId, isLastSquare, printDebugMessages, true)) {
                                skipLOS = true;
                                if (printDebugMessages) Log.i("GridSelectionStack", "   Offset NOT blocked");
                            }
                        } else {
                            if (printDebugMessages) Log.i("GridSelectionStack", "   checking offset "+last_x+","+last_y+" => " + (int)(last_x+x_adj)+","+(int)(last_y+y_adj));
                            if (!squareBlocked((float) last_x, (float) last_y, (int) (last_x+x_adj), (int) (last_y+y_adj),
                                    bodiesBlockAll, isSameColumn, isSameRow, ignoreEffects, fromCharId, isLastSquare, printDebugMessages, true)) {
                                skipLOS = true;
                                if (printDebugMessages) Log.i("GridSelectionStack", "   Offset NOT blocked");
                            }
						}	// end if -> offset
						
						
						if (!skipLOS) {
							return true;
						}
					} else {// end if -> diagonal line
						return true;
					}
				}
				
				// alternate offsets to split center for diagonals
				offSet = !offSet;
				last_y = (int) here_y;
				last_x = here_rx;
			}// end if -> new square
		}// end of loop
		
		// Every wall, effect and occupant check along the line passed.
		return false;
    }	// end blockedLOS_old
}
