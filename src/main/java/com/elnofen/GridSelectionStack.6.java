package com.elnofen;

import java.util.UUID;

/**
 * Grid lookups for characters and a line-of-sight test against the wall grids, effects and bodies.
 * The field tempCharacter is shared scratch space for every lookup.
 */
public class GridSelectionStack{

        /**
         * These are the edge directions passed to checkForWall.
         */
        public enum direction {
            NORTH, EAST, SOUTH, WEST
        }

        private CharacterList characters;
        private ActiveEffectsList activeEffects;
        private int layerWidth;
        private int layerHeight;
        private String[][] gridBlockFull;
        private String[][] gridBlockWall;
        private String[][] gridBlockNoWalls;
        private ActiveEffectsList.AbilityCaster myAbilityCaster;
        private CharacterRenderer tempCharacter;
        private CharacterRenderer losCharacter;

        /**
         * A null me is treated as unable to see invisible characters. Position is truncated from
         * getPositionX/Y, not from the grid coordinates used by the other lookups. The first
         * visible blocker in list order is returned.
         */
        public CharacterRenderer checkSquareForVisibleCharacter (CharacterRenderer me, int gX, int gY){
            Boolean invisible = true;
            if (me != null){ invisible = !me.stats.canSeeInvisible; }

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getPositionY() == gY &&
                    (int)tempCharacter.getPositionX() == gX){
                    if (tempCharacter.stats.visiblyBlocksPath(invisible)) return characters.getCharacters().get(i);
                }
            }

            return null;
        }

        /**
         * Returns the first character on the square other than me, or null. A null me always gives
         * null.
         */
        public CharacterRenderer checkSquareForCharacter (CharacterRenderer me, int gX, int gY){
            if (me == null){ return null; }

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX &&
                    !tempCharacter.getId().equals(me.getId()))

                    return characters.getCharacters().get(i);
            }

            return null;
        }

        /**
         * Returns the first occupant in list order, or null for an empty square.
         */
        public CharacterRenderer getCharacterinSquare (int gX, int gY){

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX)

                    return characters.getCharacters().get(i);
            }

            return null;
        }

        public CharacterRenderer getEnemyinSquare (CharacterRenderer me, int gX, int gY){
            if (me == null){ return null; }

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX &&
                    me.isMyEnemy(tempCharacter))

                    return characters.getCharacters().get(i);
            }

            return null;
        }

        public CharacterRenderer getFriendinSquare (CharacterRenderer me, int gX, int gY){
            if (me == null){ return null; }

            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX &&
                    me.isMyAlly(tempCharacter))

                    return characters.getCharacters().get(i);
            }

            return null;
        }

        /**
         * Only the first character found on the square decides the result. A later enemy on the
         * same square is not considered. me must not be null whenever the square is occupied.
         */
        public boolean checkSquareForEnemy (CharacterRenderer me, int gX, int gY){
            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX)

                    return me.isMyEnemy(tempCharacter);
            }

            return false;
        }

        /**
         * This follows the same first-occupant rule as checkSquareForEnemy, but tests alliance.
         */
        public boolean checkSquareForFriend (CharacterRenderer me, int gX, int gY){
            for (int i=0; i<characters.getCharacters().size(); i++){
                tempCharacter = characters.getCharacters().get(i);
                if ((int)tempCharacter.getGridY() == gY &&
                    (int)tempCharacter.getGridX() == gX)

                    return me.isMyAlly(tempCharacter);
            }

            return false;
        }

        public Boolean blockedLOS (int x1, int y1, int x2, int y2, UUID originId, Boolean ignoreWalls, Boolean ignoreBodies){ return blockedLOS (x1, y1, x2, y2, originId, ignoreWalls, ignoreBodies, false); }

        /**
         * Returns true when the ray from the centre of square (x1,y1) to the centre of (x2,y2) is
         * blocked. Non-empty cell strings must be at least six characters: index 1 to 4 flag
         * north, south, east and west edges, and index 5 makes an edge block even when ignoreWalls
         * is set.
         */
        public Boolean blockedLOS (int x1, int y1, int x2, int y2, UUID originId, Boolean ignoreWalls, Boolean ignoreBodies, Boolean ignoreReddish){
            Boolean hit = true;
            Boolean drawDebug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;

            // Any endpoint off the grid counts as blocked. This also keeps every array index taken
            // inside the loop within the grid.
            if (x2 < 0 || x2 >= this.layerWidth)  return hit;
            if (y2 < 0 || y2 >= this.layerHeight) return hit;
            if (x1 < 0 || x1 >= this.layerWidth)  return hit;
            if (y1 < 0 || y1 >= this.layerHeight) return hit;

            int signX, signY;
            int stepsX, stepsY, steps;
            int shiftnum = 20;      // number of ray steps per grid square
            float perimeter = 0.2f; // width of the "edge" band of a square
            float xInc, yInc; // increment the ray by this much each loop
            float shx, shy;
            int h1 = 0;
            int h2 = 0;
            String x, z;

            shx = (float)x1;
            shy = (float)y1;
            stepsX  = x2-x1;
            stepsY  = y2-y1;
            signX = Math.abs(stepsX);
            signY = Math.abs(stepsY);
            // The longer axis gets 20 steps per square. For example, (2,3) to (7,5) gives
            // steps=100, xInc=0.05 and yInc=0.02. When both endpoints are equal, steps is 0, the
            // increments are NaN and the loop never runs, so only the origin checks apply.
            if (signX > signY){
                steps = signX * shiftnum;
                xInc = (float)stepsX / steps;
                yInc = (float)stepsY / steps;
            } else {
                steps = signY * shiftnum;
                xInc = (float)stepsX / steps;
                yInc = (float)stepsY / steps;
            }

            // This starts the ray at the centre of the origin square rather than its corner.
            shx += 0.5f;
            shy += 0.5f;

            String ll = "blockedLOS(): from " + x1 + "," + y1 +
                            " to " + x2 + "," + y2 +
                            " int=" + steps +
                            " xInc=" + xInc +
                            " yInc=" + yInc;

            // effects and walls in the origin square can block the ray before it leaves
            myAbilityCaster = this.activeEffects.checkGridForEffect(x1, y1);

            if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS){
                if (drawDebug){ Log.i("GridSelectionStack", "activeFX in origin"); }
                return hit;
            }

            x = gridBlockFull[x1][y1];
            z = gridBlockWall[x1][y1];

            // Here, larger y is north. A wall-grid flag blocks on its own. A full-grid flag blocks
            // only together with index 5, and only when ignoreWalls is false.
            if (y2 > y1){
                if (!z.equals("") && z.substring(1, 2).equals("X")){
                    if (drawDebug){ Log.i("GridSelectionStack", "N wall in origin"); }
                    return hit;
                } else
                if (x.equals("") || !x.substring(1, 2).equals("X") || !x.substring(5, 6).equals("X") || ignoreWalls){
                } else {
                    return hit;
                }
            } else
            if (y2 < y1){
                if (x.equals("") || !x.substring(2, 3).equals("X") || !x.substring(5, 6).equals("X") || ignoreWalls){
                } else {
                    return hit;
                }
            }

            if (x2 > x1){
                if (x.equals("") || !x.substring(3, 4).equals("X") || !x.substring(5, 6).equals("X") || ignoreWalls){
                } else {
                    return hit;
                }
            } else
            if (x2 < x1){
                if (!z.equals("") && z.substring(4, 5).equals("X")){
                    if (drawDebug){ Log.i("GridSelectionStack", "W wall in origin"); }
                    return hit;
                } else
                if (x.equals("") || !x.substring(4, 5).equals("X") || !x.substring(5, 6).equals("X") || ignoreWalls){
                } else {
                    return hit;
                }
            }

            for (int i=1; i<=steps; i++){
                shx += xInc;
                shy += yInc;

                h1 = (int)shx;
                h2 = (int)shy;

                String z1 = "", z2 = "";
                if (!gridBlockWall[h1][h2].equals("")) {
                    z1 = gridBlockWall[h1][h2].substring( 4,  5); // WEST wall
                    z2 = gridBlockWall[h1][h2].substring( 1,  2); // NORTH wall
                }
                // These are the ray's fractional position inside the current square, from 0 up to
                // but not including 1.
                float shx2 = shx - h1;
                float shy2 = shy - h2;

                // a wall on the west or north edge blocks the ray while it runs along that edge
                if (shx2 <= perimeter && z1.equals("X")){ return hit; }
                if (shy2 >= 1f-perimeter && z2.equals("X")){ return hit; }

                // a diagonal ray is blocked by a corner formed by two walls
                if (xInc > 0){
                    if (xInc == yInc){
                        if (checkForWall(shx, shy-1, direction.WEST) &&
                            checkForWall(shx-1, shy-1, direction.NORTH))
                            return hit;
                        if (checkForWall(shx, shy-1, direction.NORTH) &&
                            checkForWall(shx-1, shy, direction.WEST))
                            return hit;
                    } else
                    if (xInc == -yInc){
                        if (checkForWall(shx, shy+1, direction.WEST) &&
                            checkForWall(shx-1, shy, direction.NORTH))
                            return hit;
                        if (checkForWall(shx, shy, direction.WEST) &&
                            checkForWall(shx, shy, direction.NORTH))
                            return hit;
                    }
                } else {
                    if (xInc == yInc){
                            if (checkForWall(shx+1, shy, direction.WEST) &&
                                checkForWall(shx, shy, direction.NORTH))
                                return hit;
                            if (checkForWall(shx+1, shy, direction.NORTH) &&
                                checkForWall(shx+1, shy+1, direction.WEST))
                                return hit;
                    } else
                    if (xInc == -yInc){
                            if (checkForWall(shx+1, shy, direction.WEST) &&
                                checkForWall(shx, shy-1, direction.NORTH))
                                return hit;
                            if (checkForWall(shx+1, shy-1, direction.NORTH) &&
                                checkForWall(shx+1, shy-1, direction.WEST))
                                return hit;
                    }
                }

                boolean inCenter = false;
                // The centre band lies strictly between 0.2 and 0.8 on both axes.
                if (       shx2 >  perimeter && shx2 <   1f - perimeter &&
                           shy2 >  perimeter && shy2 <   1f - perimeter){ inCenter = true; }

                String cell = gridBlockNoWalls[h1][h2];
                // at the target square the ground grid is used instead
                if (h1 == x2 && h2 == y2 && ignoreReddish){ cell = checkGroundGrid(h1, h2); }

                if (!cell.equals("")) {
                        Boolean reddish      = cell.substring( 0,  1).equals("X");

                        // Only the first matching band is tested in each step. Index 5 forces a
                        // block, and otherwise ignoreWalls lets the ray pass.
                        if (reddish && inCenter){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }
                        else
                        // north edge of the square
                        if (shy < h2+1 && shy >= (float)h2 + (1f - perimeter) && cell.substring(1, 2).equals("X")){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }
                        else
                        // south edge of the square
                        if (shy >= h2 && shy < (float)h2 + perimeter && cell.substring(2, 3).equals("X")){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }
                        else
                        // east edge of the square
                        if (shx < h1+1 && shx >= (float)h1 + (1f - perimeter) && cell.substring(3, 4).equals("X")){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }
                        else
                        // west edge of the square
                        if (shx >= h1 && shx < (float)h1 + perimeter && cell.substring(4, 5).equals("X")){
                            if (cell.substring(5, 6).equals("X")){ return hit; }
                            if (!ignoreWalls){ return hit; }
                        }

                        else
                        if (cell.substring(0, 1).equals("0") &&
                                cell.substring(5, 6).equals("X")){
                            return hit;
                            }
                    }

                // check for bodies?
                if (!ignoreBodies){
                    // Bodies in the target square never block, so a character can be targeted.
                    losCharacter = characters.getCharacterPerceived(h1, h2);

                    if (losCharacter != null && losCharacter.getId() != originId && (h1 != x2 || h2 != y2)){
                        // The radius scales with body size but is capped at half a square. For
                        // example, a bodyScale of 2 gives 0.66, which is capped to 0.5, so a body
                        // never reaches into a neighbouring square. Dead characters never block.
                        // With ignoreWalls set, only characters whose blocksLOS() is true can
                        // block.
                        float BODY_RADIUS = 0.33f * losCharacter.animations.getBody().bodyScale;
                        if (BODY_RADIUS > 0.5f){ BODY_RADIUS = 0.5f; }
                        if (!losCharacter.stats.isDead() && Math.abs((float)h1 + 0.5f - shx) <= BODY_RADIUS &&
                                                            Math.abs((float)h2 + 0.5f - shy) <= BODY_RADIUS &&
                                                            (h1 != x2 || h2 != y2) &&
                                                            (!ignoreWalls || losCharacter.blocksLOS())) return hit;
                    }

                    if (activeEffects != null){
                        myAbilityCaster = activeEffects.checkGridForStaticEffect(h1, h2);
                        if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS) return hit;
                    }
                }
            }

            // The debug line is logged only when the ray reaches the target unblocked.
            if (drawDebug){ Log.i("GridSelectionStack", ll); }
            return false;
        }

}
