package com.elnofen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

/**
 * Answers movement and door questions from the map's tile layers and interact grid, and applies
 * map triggers to effect spots.
 */
public class GridSelectionStack {

    private Library library = null;
    private CharacterList characters;

    // Layers
    private TiledMapTileLayer myGroundMapLayer;
    private TiledMapTileLayer mySurfaceMapLayer;
    private TiledMapTileLayer myWallMapLayer;

    // Map
    private TiledMap map;

    // Temp tile (used to retrieve values based on squares on the map)
    private MapTile mt;

    // Interact grid
    private String[][] interactGrid;

    /**
     * Returns false when the wall layer is absent, the cell is out of range or the tile id is
     * unknown. Each query overwrites the shared mt field.
     */
    public Boolean isSecretDoor (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > myWallMapLayer.getWidth() - 1) return false;
        if (y < 0 || y > myWallMapLayer.getHeight() - 1) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return (mt.type.equals("secret_door"));
        return false;
    }

    public Boolean isSecretDoorWest (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return (mt.type.equals("secret_door") && mt.dir.equals("w"));
        return false;
    }

    public Boolean isSecretDoorNorth (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return (mt.type.equals("secret_door") && mt.dir.equals("n"));
        return false;
    }

    /**
     * Doorways live only on the north or west edge of a cell. So a move south reads the north edge
     * of the cell at y-1, and a move east reads the west edge of the cell at x+1. Any direction
     * other than s, e or w counts as north. direction must not be null.
     */
    public Boolean isDoorwayBlockingMovement(int x, int y, String direction) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;

        Boolean IsDirNorthSouth = true;
        if (direction.toLowerCase().equals("s")) y--;
        else if (direction.toLowerCase().equals("e")) {
            x++;
            IsDirNorthSouth = false;
        } else if (direction.toLowerCase().equals("w")) IsDirNorthSouth = false;

        // For north/south moves, a north-edge door blocks while closed and a west-edge door blocks
        // while not closed. For east/west moves the roles swap. A cell with no doorway never
        // blocks.
        if (IsDirNorthSouth) {
            if (isDoorwayNorth(x,y)) {
                return isDoorClosed(x,y);
            } else if (isDoorwayWest(x,y)) {
                return !isDoorClosed(x,y);
            } else return false;
        } else {
            if (isDoorwayNorth(x,y)) {
                return !isDoorClosed(x,y);
            } else if (isDoorwayWest(x,y)) {
                return isDoorClosed(x,y);
            } else return false;
        }
    }

    /**
     * Counts door or grate tiles on the west edge. Smashed tiles and secret doors are excluded.
     */
    public Boolean isDoorwayWest (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return ((mt.type.contains("door") || mt.type.contains("grate")) &&
                !mt.type.contains("smashed") &&
                mt.dir.equals("w") &&
                !mt.type.equals("secret_door"));
        return false;
    }

    public Boolean isDoorwayNorth (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return ((mt.type.contains("door") || mt.type.contains("grate")) &&
                !mt.type.contains("smashed") &&
                mt.dir.equals("n") &&
                !mt.type.equals("secret_door"));
        return false;
    }

    /**
     * Smashed doors are never closed. isDoorClosed and isDoorOpen are not opposites: a tile whose
     * opens is neither "closed" nor "open" gives false from both.
     */
    public Boolean isDoorClosed(int x, int y) {
        if (!isDoorway(x, y)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);
        mt = library.getMapTileFromLibrary(index);
        if (mt != null) {
            if (mt.type.equals("door_smashed")) return false;
            return (mt.opens.equals("closed"));
        }
        return false;
    }

    /**
     * Like isDoorwayNorth, but secret doors also count. Smashed tiles are still excluded.
     */
    public Boolean isDoorwayOrSecretNorth (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return ((mt.type.contains("door") || mt.type.contains("grate") || mt.type.equals("secret_door")) &&
                !mt.type.contains("smashed") &&
                mt.dir.equals("n"));
        return false;
    }

    public Boolean isDoorwayOrSecretWest (int x, int y) {
        if (myWallMapLayer == null) return false;
        if (x < 0 || x > (myGroundMapLayer.getWidth() - 1)) return false;
        if (y < 0 || y > (myGroundMapLayer.getHeight() - 1)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);

        mt = library.getMapTileFromLibrary(index);
        if (mt != null) return ((mt.type.contains("door") || mt.type.contains("grate") || mt.type.equals("secret_door")) &&
                !mt.type.contains("smashed") &&
                mt.dir.equals("w"));
        return false;
    }

    /**
     * A smashed door always counts as open.
     */
    public Boolean isDoorOpen(int x, int y) {
        if (!isDoorway(x, y)) return false;
        int index = getCellTileId(myWallMapLayer, x, y);
        mt = library.getMapTileFromLibrary(index);
        if (mt != null) {
            if (mt.type.equals("door_smashed")) return true;
            return (mt.opens.equals("open"));
        }
        return false;
    }

    /**
     * No bounds check. The grid is indexed [x][y].
     */
    public MapTile getInteractMapTile(int x, int y) {
        return library.getMapTileFromLibrary(interactGrid[x][y]);
    }

    public Boolean activateTrigger(int id, CharacterRenderer activator, int sx, int sy, HistoryLogObject log,
                                   BitmapFont myFont, CombatActivity activity) {
        Log.i("GridSelectionStack", "activateTrigger(" + id + ") for " + activator.stats.getCharacterName() + " at " + sx + ", " + sy);
        MapParamTrigger trigger = library.getMapParamTrigger(id);
        // Unknown trigger ids and unhandled types return false. Known types return true even when
        // no effect spot is found.
        if (trigger == null) return false;
        String key = "" + id;
        ArrayList<Vector2> locs = new ArrayList<Vector2>();
        // Spots are collected row by row from y = 0, so locs.get(0) is the lowest spot in y, then
        // in x. FALLING_TREES uses it as its anchor.
        for (int y = 0; y < myGroundMapLayer.getHeight(); y++) {
            for (int x = 0; x < myGroundMapLayer.getWidth(); x++) {
                // An effect spot is an interact cell starting with "B" whose second character
                // equals the trigger id. For example, id 3 matches "B3". Only that one character
                // is compared, so only ids 0 to 9 can match. A value starting with "B" needs at
                // least two characters, or substring throws.
                if (getInteract(x,y).startsWith("B") && getInteract(x,y).substring(1, 2).equals(key)) {
                    Log.i("GridSelectionStack", "   * Adding effect spot " + x + ", " + y);
                    locs.add(new Vector2(x, y));
                }
            }
        }
        if (locs.size() == 0) Log.i("GridSelectionStack","No effect spots found!");

        // Process trigger
        Log.i("GridSelectionStack", "trigger type=" + trigger.type.toString());
        int index;
        Boolean rotate;
        switch (trigger.type) {
            case LOG:
                // Falls back to "chime" when the trigger names no sound.
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName); else library.playSound("chime");
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case ENABLE_EXIT:
                // param = "", logEntry = string_id
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                // The chime plays only when there is a log entry and no sound of its own.
                library.exitDisabled = false;
                if (!trigger.logEntry.equals("")) {
                    log.add(trigger.logEntry);
                    if (trigger.soundName.equals("")) library.playSound("chime");
                }
                break;
            case REMOVE_SURFACE:
                // param = "", logEntry = string_id
                for (int i = 0; i < locs.size(); i++) {
                    CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                    if (blocker == null) {
                        setCellTileId(mySurfaceMapLayer, 0, (int) locs.get(i).x, (int) locs.get(i).y, false);
                        updateGridBlockers((int) locs.get(i).x, (int) locs.get(i).y);
                        ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int) locs.get(i).x, (int) locs.get(i).y, false);
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case REPLACE_SURFACE:
                // param = tile_id_choices, logEntry = string_id
                index = library.getRandomChoiceInt(trigger.param);
                if (library.getMapTileFromLibrary(index) != null) {
                    for (int i = 0; i < locs.size(); i++) {
                        CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                        if (blocker == null) {
                            Boolean flip = MathUtils.random(1) == 0;
                            setCellTileId(mySurfaceMapLayer, index, (int) locs.get(i).x, (int) locs.get(i).y, flip);
                            updateGridBlockers((int) locs.get(i).x, (int) locs.get(i).y);
                            ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int) locs.get(i).x, (int) locs.get(i).y, false);
                        }
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case REVEAL:
                // param = reveal_radius, logEntry = string_id
                int reveals = 3;
                if (!trigger.param.equals("")) {
                    reveals = Integer.valueOf(trigger.param);
                }
                for (int i = 0; i < locs.size(); i++) {
                    activity.discoverMap((int) locs.get(i).x, (int) locs.get(i).y, reveals, true);
                    // The screen is centred on each spot in turn, so it ends on the last one.
                    activity.centerScreen((int) locs.get(i).x, (int) locs.get(i).y);
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName); else library.playSound("chime");
                if (!trigger.logEntry.equals("")) {
                    log.add(trigger.logEntry);
                    activity.pause(2f);
                }
                break;
            case ACTIVATE_DEVICE:
                // param = interact value, logEntry = string_id
                activity.activateDevice(Integer.valueOf(trigger.param) - 1);
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) {
                    log.add(trigger.logEntry);
                    if (trigger.soundName.equals("")) library.playSound("chime");
                    activity.pause(2f);
                }
                break;
            case REPLACE_GROUND:
                // param = tile_id, logEntry = string_id
                index = Integer.valueOf(trigger.param);
                if (library.getMapTileFromLibrary(index) != null) {
                    for (int i = 0; i < locs.size(); i++) {
                        CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                        if (blocker == null) {
                            setCellTileId(myGroundMapLayer, index, (int) locs.get(i).x, (int) locs.get(i).y, false);
                            updateGridBlockers((int) locs.get(i).x, (int) locs.get(i).y);
                            ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int) locs.get(i).x, (int) locs.get(i).y, false);
                        }
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case ROCKS:
                // param = rock tiles' id choices, logEntry = string_id
                String tile_name = library.getMapTileIdChoices("rock_tiles", "", "rock", "", "", "");
                if (!trigger.param.equals("")) tile_name = trigger.param;
                for (int i = 0; i < locs.size(); i++) {
                    CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                    if (blocker == null) {
                        rotate = MathUtils.random(1) == 0;
                        index = library.getRandomChoiceInt(tile_name);
                        setCellTileId(mySurfaceMapLayer, index, (int) locs.get(i).x, (int) locs.get(i).y, rotate);
                        updateGridBlockers((int) locs.get(i).x, (int) locs.get(i).y);
                        ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int) locs.get(i).x, (int) locs.get(i).y, false);
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case FALLING_TREES:
                // param = "", logEntry = string_id
                tile_name = library.getMapTileIdChoices("tree_tiles", "", "fallen_tree", "l", "", "");
                String tile_name2 = library.getMapTileIdChoices("tree_tiles", "", "fallen_tree", "r", "", "");
                int x,y,z,a;
                // Only the first effect spot is used. An x of -1 skips placement, but sound and
                // log still run.
                if (locs.size() > 0 && (int) locs.get(0).x != -1) {
                    x = (int) locs.get(0).x;
                    y = (int) locs.get(0).y;
                    // Offsets of the fallen tree pieces from the first effect spot
                    String[] leaves_x = "0;1;1;2;2".split(";");
                    String[] front_x =  "0;1;1;2;2".split(";");
                    String[] front_y =  "0;1;0;1;2".split(";");
                    String[] front_dir =  "N;N;E;W;N".split(";");  // direction characters will move away from effect
                    String[] tile_dir = "L;R;R;L;L".split(";");    // left/right tile choice to select for tiles
                    String[] tile_flip = "0;0;1;1;0".split(";");   // flip tile

                    for (a = 0; a < leaves_x.length; a++) {
                        int i = library.getRandomChoiceInt((tile_dir[a].equals("L")) ? tile_name : tile_name2);
                        if (library.getMapTileFromLibrary(i) != null) {
                            // Place a fallen tree piece, moving any character out of the way
                            z = Integer.valueOf(front_x[a]) + x;
                            int zy = y + Integer.valueOf(front_y[a]);

                            CharacterRenderer character = checkSquareForCharacter(z, y);
                            // A character in the way is pushed one square in front_dir[a] before
                            // the piece is placed.
                            if (character != null) character.setMoveTo(activator.mySelectionStack, front_dir[a], 1f, false, false, false, log);
                            setCellTileId(mySurfaceMapLayer, i, z, zy, tile_flip[a].equals("1"));
                            updateGridBlockers(z, zy);
                            ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece(z, zy, false);
                        }
                    }
                }
                if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                break;
            case MONSTERS:
                // param = monster choices, logEntry - string_id
                int mapSpacing = map.getProperties().get("tileheight", Integer.class);
                // Adjustment in strength based on number of players
                float adjustStats = 1.25f;
                int numPlayers = characters.getExpeditionPlayers().size();
                if (numPlayers == 1) adjustStats = 0.625f;
                else if (numPlayers == 2) adjustStats = 0.75f;
                else if (numPlayers == 3) adjustStats = 0.875f;
                else if (numPlayers >= 4) adjustStats = 1f;
                int difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
                // Each difficulty step away from 2 changes strength by 15%. For example, 2 players
                // at difficulty 3 gives 0.75 * 1.15 = 0.8625, and at difficulty 0 it gives 0.75 *
                // 0.7 = 0.525.
                adjustStats = adjustStats * (1.0f + (difficulty - 2) * 0.15f);

                Log.i("GridSelectionStack", "ajustStats=" + adjustStats + ", # spots=" + locs.size());
                // Counts monsters actually created, not spots. It serves as each monster's index
                // and decides whether the character list is refreshed.
                int loc_index = 0;
                for (int i = 0; i < locs.size(); i++) {
                    CharacterRenderer blocker = checkSquareForCharacter((int) locs.get(i).x, (int) locs.get(i).y);
                    if (blocker == null) {
                        String mapname = library.getRandomChoice(trigger.param);
                        Monster mon = library.getMonster(mapname);
                        // Every monster from one trigger shares this group name.
                        String un = "TriggerGroup" + trigger.id;
                        if (mon != null) {
                            Log.i("GridSelectionStack", "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                            Log.i("GridSelectionStack", "+++++ CREATING MONSTER #" + loc_index + " " + mon.name + " (Group " + un + ") ++++");
                            Log.i("GridSelectionStack", "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                            // MathUtils.random(2) returns 0, 1 or 2, so the level is the average
                            // minus up to 2. The result is cast to int and never drops below 1.
                            int level = (int) (characters.getExpeditionAverageLevel() - MathUtils.random(2));
                            if (level < 1) level = 1;
                            CharacterRenderer rend = library.generateMonster(characters, mapname, (int) locs.get(i).x, (int) locs.get(i).y, mon.name, loc_index,
                                    level, "", mapSpacing, adjustStats, false, myFont, null, 0);
                            // Spawned monsters enter combat at once, hidden, and attack the
                            // nearest target.
                            rend.inCombat = true;
                            rend.stats.hidden = true;
                            rend.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
                            if (rend.animations.animationExists("Appear")) rend.animations.setCurrentAnimation("Appear", "", 0);
                            ScreenManager.getInstance().getLibrary().getRenderer().updateOneCharacterPosition(rend);
                            rend.retrievePortrait(log);
                            loc_index++;
                        }
                    } else {
                        Log.i("GridSelectionStack","Effect spot " + (int) locs.get(i).x+", "+(int) locs.get(i).y+" already has a character in it - not spawning monster");
                    }
                }
                // Unlike the other cases, sound and log entry are skipped when every spot was
                // occupied or no monster resolved.
                if (loc_index > 0) {                                                // If a monster was actually created, then update for combat...
                    library.getRenderer().updateCharacterList();
                    if (!trigger.soundName.equals("")) library.playSound(trigger.soundName);
                    if (!trigger.logEntry.equals("")) log.add(trigger.logEntry);
                }
                break;
            default:
                Log.i("GridSelectionStack", "unhandled trigger type " + trigger.type.toString());
                // Returns without sound or log.
                return false;
        }
        return true;
    }

}
