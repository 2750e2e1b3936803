package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

import java.util.ArrayList;

/**
 * Answers movement and terrain questions about a map grid; every grid is indexed [x][y]. Tile
 * lookups share the tempMT field and overwrite it on each call. Most isCell tests return true for
 * off-map coordinates, while isCellLowObject and the campfire tests return false.
 */
public class GridSelectionStack {

    private Library library=null;
    private CharacterList characters;
    private ObjectList objects;
    private TiledMapTileLayer mySurfaceMapLayer, myObjectMapLayer, myGroundMapLayer;
    private CharacterRenderer myCharacter;
    private String[][] gridBlockFull;
    private MapTile tempMT=null;
    private int layerHeight, layerWidth;

    private int[][] surfaceIdGrid;
    private int[][] groundIdGrid;

    // Blocker strings: slot 0 is the blocker type, slots 1-4 block the N, S, E and W sides,
    // slot 5 also blocks flying.
    public boolean canMoveToCell(CharacterRenderer theCharacter, int destx, int desty,
                                 int srcx, int srcy, Boolean theFlying, Boolean anyCanBlockPath, Boolean onlyVisible) {

        String destBlocker, originBlocker, destBlockFull, originBlockFull;
        Boolean debugging = ScreenManager.getInstance().getLibrary().DRAW_DEBUG, destFlyingTrue, originFlyingTrue, termsMet;
        String blocks[];
        int tempTileId, originTileId, i;

        termsMet=false;

        // Off-map destinations are refused before any grid is indexed.
        if (destx < 0 || destx > myObjectMapLayer.getWidth() - 1 ||
                desty < 0 || desty > myObjectMapLayer.getHeight() - 1)
            return false;

        // another character standing on the destination blocks it
        if(!anyCanBlockPath)
            for (CharacterRenderer otherCharacter :characters.getCharacters()) {
                // This leaves myCharacter set to the last character examined, which is the blocker
                // when the loop returns early.
                myCharacter = otherCharacter;
                // With onlyVisible, another character blocks only if it visibly blocks and its
                // animation is not "Invisible"; otherwise blocksPath decides. The mover never
                // blocks itself, and grid positions are truncated to ints.
                if(((otherCharacter.stats.visiblyBlocksPath(onlyVisible) && onlyVisible)||(otherCharacter.stats.blocksPath() && !onlyVisible))&&
                        (otherCharacter.getId()!=theCharacter.getId())&&
                        ((int) otherCharacter.getGridX()==destx)&&
                        ((int) otherCharacter.getGridY()==desty)&&
                        (onlyVisible?(!otherCharacter.animations.getCurrentAnimationName().equals("Invisible")):true)

                ) {
                    Log.i("GridSelectionStack", otherCharacter.stats.getCharacterName()+" blocks path("+onlyVisible+")="
                            +otherCharacter.stats.visiblyBlocksPath(onlyVisible)+" animation="
                            +otherCharacter.animations.getCurrentAnimationName()+" invisible="
                            +otherCharacter.stats.isInvisible()+" hidden="+otherCharacter.stats.hidden);
                    return false;
                }
            }

        tempTileId = getCellTileId(mySurfaceMapLayer, destx, desty);
        destBlockFull = gridBlockFull[destx][desty];

        // termsMet is still false at this point. A character that does not block paths sees only
        // the ground grid, not the full blocker or effects.
        if (theCharacter.stats.visiblyBlocksPath(termsMet)) {
            destBlocker=combineBlockers(destBlockFull, checkEffectsGrid(destx, desty));
        } else {
            destBlocker = checkGroundGrid(destx, desty);
        }

        // An empty blocker skips every destination rule, the water and lava ones included. A
        // non-empty one must have at least six characters, since slot 5 is read.
        if (destBlocker.length()>0) {
            // True when side blocks apply: always for walkers, and for fliers only when slot 5 is
            // X.
            destFlyingTrue = !theFlying || destBlocker.substring(5, 6).equals("X");

            if(debugging)Log.i("GridSelectionStack","[dest]"+destx+", "+desty+" from "+srcx+", "+srcy+" blocker="+destBlocker+" flyingblocked="+destFlyingTrue);

            // G and E return at once. A player-controlled, non-summoned character then skips the
            // origin checks and the ground limit as well, and every other character is refused.
            if (destBlocker.substring(0, 1).equals("G"))
                return theCharacter.isPlayerControlled() && !theCharacter.stats.isSummons();
            else if (destBlocker.substring(0, 1).equals("E"))
                return theCharacter.isPlayerControlled() && !theCharacter.stats.isSummons();
            else if (destBlocker.substring(1, 2).equals("X") && (destx == srcx) && (desty < srcy)&& destFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by object to N (tileId:"+tempTileId+", blocker:"+destBlocker+")");
                return false;
            } else if (destBlocker.substring(2, 3).equals("X") && (destx == srcx) && (desty > srcy)&& destFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by object to S (tileId:"+tempTileId+", blocker:"+destBlocker+")");
                return false;
            } else if (destBlocker.substring(3, 4).equals("X") && (destx < srcx) && (desty == srcy)&& destFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by object to E (tileId:"+tempTileId+", blocker:"+destBlocker+")");
                return false;
            } else if (destBlocker.substring(4, 5).equals("X") && (destx > srcx) && (desty == srcy)&& destFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by object to W (tileId:"+tempTileId+", blocker:"+destBlocker+")");
                if(debugging) Log.i("GridSelectionStack","objectblocker:"+checkObjectGrid(destx, desty));
                if(debugging) Log.i("GridSelectionStack","wallblocker:"+checkWallGrid(destx, desty));
                if(debugging) Log.i("GridSelectionStack","surfaceblocker:"+checkSurfaceGrid(destx, desty));
                return false;
            } else if (isCellWater(destx, desty) && theCharacter.stats.isUnderground()) {
                if(debugging) Log.i("GridSelectionStack","     underground creature can't move through water");
                return false;
            }
            else if (isCellDeepWater(destx, desty) && !theCharacter.stats.deepWater) {
                if(debugging) Log.i("GridSelectionStack","     can't move through deep water");
                return false;
            }
            // water-only creatures may leave the water only between snow-covered cells
            else if (!isCellPassableWaterForAquatics(destx, desty) && theCharacter.stats.waterOnly) {
                if(debugging) Log.i("GridSelectionStack","   waterWalker can't move to non-water");

                if(!getCellTileWeather(myGroundMapLayer, srcx, srcy).equals("snow"))
                    return false;
                if(!getCellTileWeather(myGroundMapLayer, destx, desty).equals("snow"))
                    return false;
            }

            // Fliers pass fully blocked water and lava unless slot 5 is X. Water walkers also pass
            // the water.
            if (destFlyingTrue&&destBlocker.substring(0, 5).equals("WXXXX")&&!theCharacter.stats.isWaterWalking()) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by water (blocker:"+destBlocker+")");
                return false;
            } else if (destFlyingTrue&&destBlocker.substring(0, 5).equals("LXXXX")) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" blocked by lava (blocker:"+destBlocker+")");
                return false;
            } else if (destBlocker.substring(0, 1).equals("B")) {
                return false;
            } else if (destBlocker.substring(0, 1).equals("T") && !theCharacter.isPlayerControlled()) {
                return false;
            }
            else if (!theFlying) {
                if (destBlocker.substring(0, 1).equals("X")) {
                    return false;
                } else if (destBlocker.substring(0, 1).equals("Y") && !theCharacter.stats.specialGrid.contains("web")) {
                    return false;
                }

            } else if (destBlocker.substring(0, 1).equals("X") && destBlocker.substring(5, 6).equals("X")) {
                // fliers can't cross walls that also block flying
                return false;
            }
        }

        originTileId = getCellTileId(mySurfaceMapLayer, srcx, srcy);
        originBlockFull = gridBlockFull[srcx][srcy];

        // The origin also folds in the object grid, unlike the destination. Non-blocking movers
        // get "000000", which has no X and so passes every origin side check.
        if (theCharacter.stats.visiblyBlocksPath(termsMet)) {
            originBlocker=combineBlockers(combineBlockers(originBlockFull, checkEffectsGrid(srcx, srcy)), checkObjectGrid(srcx, srcy));
        }else
            originBlocker= "000000";

        if (originBlocker.length()>0) {
            originFlyingTrue = !theFlying || originBlocker.substring(5, 6).equals("X");

            if(debugging)Log.i("GridSelectionStack","[origin] "+destx+", "+desty+" from "+srcx+", "+srcy+" blocker="+originBlocker+" flyingblocked="+originFlyingTrue);

            // Origin sides are mirrored: slot 1 here rejects increasing y, slot 2 decreasing y,
            // slot 3 increasing x, slot 4 decreasing x. A wall between two cells therefore stops
            // the move whichever cell holds it.
            if (originBlocker.substring(1, 2).equals("X") && (destx == srcx) && (desty > srcy)&& originFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" origin blocked by object to N (tileId:"+originTileId+", blocker:"+originBlocker+")");
                return false;
            }
            else if (originBlocker.substring(2, 3).equals("X") && (destx == srcx) && (desty < srcy)&& originFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" origin blocked by object to S (tileId:"+originTileId+", blocker:"+originBlocker+")");
                return false;
            }
            else if (originBlocker.substring(3, 4).equals("X") && (destx > srcx) && (desty == srcy)&& originFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",destx+","+desty+" origin blocked by object to E (tileId:"+originTileId+", blocker:"+originBlocker+")");
                return false;
            }
            else if (originBlocker.substring(4, 5).equals("X") && (destx < srcx) && (desty == srcy)&& originFlyingTrue) {
                if(debugging) Log.i("GridSelectionStack",srcx+","+srcy+" origin blocked by object to W (tileId:"+originTileId+", blocker:"+originBlocker+")");
                if(debugging) Log.i("GridSelectionStack","groundBlocker:"+checkGroundGrid((srcx), srcy));
                if(debugging) Log.i("GridSelectionStack","surfaceBlocker:"+checkSurfaceGrid((srcx), srcy));
                if(debugging) Log.i("GridSelectionStack","objectblocker:"+checkObjectGrid(srcx, srcy));
                if(debugging) Log.i("GridSelectionStack","ObjectItemsblocker:"+checkObjectItemsGrid(srcx, srcy));
                if(debugging) Log.i("GridSelectionStack","wallblocker:"+checkWallGrid(srcx, srcy));
                return false;
            }
        }

        // characters limited to some ground types may only move onto one of them
        if (!theCharacter.stats.getMoveGroundLimit().equals("")) {
            blocks = theCharacter.stats.getMoveGroundLimit().split(";");
            for (i = 0; i < blocks.length; i++) {
                if(blocks[i].equals("shallowwater")) {
                    if (isCellWater(destx, desty)&&!isCellDeepWater(destx, desty))
                        termsMet = true;
                } else  if(blocks[i].equals("deepwater")) {
                    if (isCellDeepWater(destx, desty))
                        termsMet = true;
                }else
                if(getCellTileType(myGroundMapLayer,destx, desty).equals(blocks[i]))
                    termsMet=true;
            }

            if(!termsMet)
                return false;
        }

        return true;
    }

    /**
     * Check if a cell is blank.
     *
     * @return blank
     */
    public Boolean isCellBlank (int x, int y) {
        Boolean isBlank=true;
        // Ground id 0 and the two listed ids count as blank.
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
        int tid=getCellTileId(myGroundMapLayer, x, y);
            if (tid!=0&&tid!=513&&tid!=515)
                isBlank=false;

        }
        return isBlank;
    }


    /**
     * Check if a cell is lava.
     *
     * @return lava
     */
    public Boolean isCellLava (int x, int y) {
        Boolean isLava=true;
        Boolean ret;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            ret=false;

            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.startsWith("LX")||tempMT.blocker.startsWith("F"))
                    ret = true;

            gid = surfaceIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null){
                // Surface lava counts as well. The bridge test below clears lava from either
                // layer.
                if(tempMT.blocker.startsWith("LX")||tempMT.blocker.startsWith("F"))
                ret = true;
                // a bridge over it
                if(tempMT.blocker.startsWith("C0"))
                    ret = false;
            }

            isLava=ret;
        }
        return isLava;
    }

    /**
     * On the map, only a water_tiles ground tile with underlay ids can return true: one with an
     * overlayId always does, otherwise the overlay for the facing side decides. Off-map cells
     * return true.
     */
    public Boolean raiseForWaterWalking (int x, int y, Boolean facingRight) {
        Boolean canRaise=true;
        Boolean ret;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            ret=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null) {
                if (tempMT.atlasName.equals("water_tiles")) {
                    if(!tempMT.underlayTileIds.equals(""))// is tile that can be slightly covered
                        if(!tempMT.overlayId.equals(""))// is tile covered
                            return true;
                        else if(facingRight) {
                            if(!tempMT.overlayRightId.equals(""))
                                return true;
                        }else
                            if(!tempMT.overlayLeftId.equals(""))
                                return true;
                }
            }
            canRaise=ret;
        }
        return canRaise;
    }

    /**
     * Check if a cell is water.
     *
     * @return water
     */
    public Boolean isCellWater (int x, int y) {
        Boolean water=true;
        Boolean water2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            water2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.startsWith("W"))
                    water2=true;

            // water under a bridge: standing on the bridge is not standing in water
            if(isCellBridge(x, y))
                water2=false;

            water=water2;
        }
        return water;
    }

    /**
     * Check if a cell can be a puddle.
     *
     * @return water
     */
    public Boolean isCellWet (int x, int y) {
        Boolean wet=true;
        Boolean water2,beach,overlay;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            water2=false;
            overlay = false;
            beach=isCellBeach(x, y);
            if(beach){
                int gid = groundIdGrid[x][y];
                tempMT=library.getMapTileFromLibrary(gid);
                if(tempMT!=null){
                    // A beach without an overlay is dry at once, ahead of the water and swamp
                    // tests.
                    if(tempMT.overlayId.equals(""))
                        return overlay;
                }
            }
            if(beach||isCellWater(x, y)||isCellSwamp(x, y))
                water2=true;
            wet=water2;
        }
        return wet;
    }

    /**
     * Check if a cell is water that aquatic creatures can pass.
     *
     * @return water
     */
    public Boolean isCellPassableWaterForAquatics (int x, int y) {
        Boolean water =true;
        Boolean water2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            water2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null){
                if(tempMT.blocker.startsWith("W"))
                    water2=true;

                // Brown corner tiles of water_tiles count even without a W blocker.
                if(tempMT.wx.equals("brown") &&tempMT.type.equals("corner") &&tempMT.atlasName.equals("water_tiles"))
                    water2=true;
            }else
                water2=false;

            // water under a bridge: standing on the bridge is not standing in water
            if(isCellBridge(x, y))
                water2=false;

            water=water2;
        }
        return water;
    }

    /**
     * Check if a cell is swamp.
     *
     * @return swamp
     */
    public Boolean isCellSwamp (int x, int y) {
        Boolean swamp=true;
        Boolean swamp2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            swamp2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.type.contains("swamp"))
                    swamp2=true;
            if(isCellBridge(x, y))
                swamp2=false;
            swamp=swamp2;
        }
        return swamp;
    }

    /**
     * Check if a cell is sand.
     *
     * @return sand
     */
    public Boolean isCellSand (int x, int y) {
        Boolean sand=true;
        Boolean sand2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            sand2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.type.contains("sand"))
                    sand2=true;
            if(isCellBridge(x, y))
                sand2=false;

            sand=sand2;
        }
        return sand;
    }

    // an impassable cell whose surface tile does not block flying
    public Boolean isCellLowObject (int x, int y) {
        // Passable cells are never low objects. The surface blocker must have at least six
        // characters.
        Boolean low=false;
        Boolean low2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            if(isCellPassable(x,y))
                return low;
            low2=false;
            int gid = surfaceIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.substring(5, 6).equals("0"))
                    low2=true;
            low=low2;
        }
        return low;
    }

    // counts the low objects in the four cells next to a passable cell
    public int numLowObjectsNear (int x, int y) {
        // The result is 0 to 4. Off-map neighbours count as not low, and an impassable or off-map
        // centre gives 0.
        int near=0;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            if(!isCellPassable(x,y))
                return near;
            if(isCellLowObject(x-1,y))
                near++;
            if(isCellLowObject(x+1,y))
                near++;
            if(isCellLowObject(x,y-1))
                near++;
            if(isCellLowObject(x,y+1))
                near++;
        }
        return near;
    }


    /**
     * Adds the terrain stamina cost and the stamina mods of the ground and surface tiles.
     *
     * @return staminaMod
     */
    public float getCellStaminaMod (CharacterRenderer theCharacter, int x, int y) {
        float staminaMod=1;
        float flat=1,
        wwMod=1,sandMod=1;
        float cost=0;
        Boolean flying=false;
        Boolean waterWalking=false;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            // With no character, the cost is worked out as for a walker with both mods at 1.
            if(theCharacter!=null){
                flying=theCharacter.wingedFlying;
                waterWalking=theCharacter.stats.isWaterWalking();
                wwMod=theCharacter.stats.waterWalkMod;
                sandMod=theCharacter.stats.sandWalkMod;
            }

            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null&&!flying) {

                flat=1;
                // Water walkers skip the terrain surcharge but still pay the tiles' staminaMod.
                if(!waterWalking) {
                    if(isCellWater(x, y)) {
                        if(!isCellBridge(x, y)) {
                            if (isCellDeepWater(x, y))
                                flat+=wwMod*1;
                            else if (isCellMediumWater(x, y))
                                flat+=wwMod*(float)0.5;
                            else
                                flat+=wwMod*(float)0.25;
                        }
                    }
                    else if(isCellBeach(x, y)){
                        if(!isCellBridge(x, y))
                            flat+=wwMod*(float)0.25;
                    }else if(isCellSand(x, y)){
                        if(!isCellBridge(x, y))
                            flat+=sandMod*(float)0.5;
                    }else{
                        // Path ground returns 0.8 at once, ignoring the staminaMod of both tiles.
                        if(getCellTileType(myGroundMapLayer, x, y).equals("path"))
                            return (float)0.8;
                    }

                }

                // The helpers called above reassign tempMT, but each loads this same cell's ground
                // tile, so tempMT still holds the ground tile here.
                cost+=tempMT.staminaMod;

            }
            tempMT=library.getMapTileFromLibrary(surfaceIdGrid[x][y]);

            if(tempMT!=null&&!flying){
                cost+=tempMT.staminaMod;

            }
            // Example: a walker on medium water with waterWalkMod 1, ground staminaMod 0 and
            // surface staminaMod 0.25 gets 1 + 0.5 + 0 + 0.25 = 1.75. Fliers get 1 on every cell,
            // and so does an off-map cell.
            staminaMod=flat+cost;
        }

        return staminaMod;
    }

    /**
     * Check if a cell is a beach.
     *
     * @return beach
     */
    public Boolean isCellBeach (int x, int y) {
        Boolean beach=true;
        Boolean beach2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            beach2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.atlasName.equals("water_tiles")&& tempMT.wx.equals(library.getLoadedWorld().brownGroundColor) && tempMT.blocker.startsWith("0"))
                    beach2=true;
            if(isCellBridge(x, y))
                beach2=false;

            beach=beach2;
        }
        return beach;
    }

    /**
     * Check if a cell is deep water.
     *
     * @return deepWater
     */
    public Boolean isCellDeepWater (int x, int y) {
        Boolean deepWater=true;
        Boolean deepWater2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            deepWater2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.startsWith("W")&&tempMT.type.equals("water_deep"))
                    deepWater2=true;
            if(isCellBridge(x, y))
                deepWater2=false;

            deepWater=deepWater2;
        }
        return deepWater;
    }

    /**
     * Check if a cell is medium water.
     *
     * @return mediumWater
     */
    public Boolean isCellMediumWater (int x, int y) {
        Boolean mediumWater=true;
        Boolean mediumWater2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            mediumWater2=false;
            int gid = groundIdGrid[x][y];
            tempMT=library.getMapTileFromLibrary(gid);
            if(tempMT!=null)
                if(tempMT.blocker.startsWith("W"))
                    if(tempMT.type.equals("medium_water")||tempMT.type.equals("deep_edge")||tempMT.type.equals("shallow_trans"))
                        mediumWater2=true;
            if(isCellBridge(x, y))
                mediumWater2=false;

            mediumWater=mediumWater2;
        }
        return mediumWater;
    }

    public Boolean isCellBridge (int x, int y) {
        Boolean bridge=true;
        Boolean bridge2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {

            bridge2=false;
            int gid = surfaceIdGrid[x][y];
            // This uses a local rather than tempMT, so callers that read tempMT before calling it
            // keep their tile.
            MapTile surfaceTile=library.getMapTileFromLibrary(gid);
            if(surfaceTile!=null)
                if(surfaceTile.blocker.startsWith("C0"))
                    bridge2=true;

            bridge=bridge2;
        }
        return bridge;
    }

    public Boolean isCellCampfire (int x, int y) {
        Boolean campfire=false;
        Boolean campfire2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            campfire2=false;
            ObjectItem objectItem;

            // Any item at the cell whose tile type is exactly "campfire" counts. "campfire_out" is
            // checked separately by isCellUnlitCampfire.
            ArrayList<ObjectItem> objectItems =objects.getObjectItems(x, y);
                for(int ai=0;ai< objectItems.size();ai++){
                    objectItem =objectItems.get(ai);
                    if(objectItem.getMapTileType(ScreenManager.getInstance().getLibrary()).equals("campfire")) {
                        campfire2=true;
                        break;
                    }
                }

            campfire=campfire2;
        }
        return campfire;
    }

    public Boolean isCellUnlitCampfire (int x, int y) {
        Boolean campfire=false;
        Boolean campfire2;
        if (x >= 0 && x <= layerWidth - 1 && y >= 0 && y <= layerHeight - 1) {
            campfire2=false;
            ObjectItem objectItem;
            ArrayList<ObjectItem> objectItems =objects.getObjectItems(x, y);
                for(int ai=0;ai< objectItems.size();ai++){
                    objectItem =objectItems.get(ai);
                    if(objectItem.getMapTileType(ScreenManager.getInstance().getLibrary()).equals("campfire_out")) {
                        campfire2=true;
                        break;
                    }
                }

            campfire=campfire2;
        }
        return campfire;
    }
}
