package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.kryo.KryoSerializable;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    public OrthographicCamera camera;

    // Some parameters & reference variables...
    Library library;
    private int tileWidth;
    private int tileHeight;
    private int mapWidth;
    private int mapHeight;
    private RadarDrawer radar;
    private TiledMapTileLayer mapLayerGround;
    /**
     * Indexed [col][row]. Read it through getRoomNumber, which returns -2 off the map. discoverMap
     * gives the values -1 and 999 their own reveal rules.
     */
    private int[][] roomNumberGrid;
    private String[][] interactGrid; // interaction type per cell
    private Viewport viewport;

    private float resizingCounter = 0;
    private CharacterRenderer currentCharacter;

    private Boolean rowColsSet = preRendered; // Has row and columns been set yet?
    private int screenCenterX=-1; // Center of screen position (in grid coords)
    private int screenCenterY=-1;

    /**
     * Indexed [row][col], unlike roomNumberGrid and interactGrid, which are [col][row]. 0 means
     * fogged and 1 means revealed; only cells still at 0 are counted by discoverMap.
     */
    private int[][] mapFog;

    private Boolean usesRoomNumbers;  // Does Map use room numbers?
    private Boolean revealByRoom; // for maps with rooms; fog is only removed within the current room

    Boolean fullScreen;
    int oldScreenWidth, oldScreenHeight;

    private GridSelectionStack selectionStack;

    private TutorialObject.actionsRequired tutorialWaitingForAction;

    private CharacterList characters;
    private CharacterRenderer tempCharacter;

    // Returns -2 for cells outside the map
    private int getRoomNumber(int col, int row)
    {
        if (col < 0 || col > mapWidth-1 || row < 0 || row > mapHeight-1)
            return -2;
        else
            return roomNumberGrid[col][row];
    }

    /**
     * Returns "" for a cell that is off the map or unset, so callers never get null.
     */
    private String getInteract(int col, int row)
    {
        if (col < 0 || col > mapWidth-1 || row < 0 || row > mapHeight-1)
            return "";
        else if (interactGrid[col][row]==null)
            return "";
        else
            return interactGrid[col][row];
    }

    // disregardRoom ignores the room-based reveal rules
    public int discoverMap(int col, int row, int radius, Boolean disregardRoom)
    {
        int mapNumCols = mapLayerGround.getWidth();
        int mapNumRows = mapLayerGround.getHeight();
        int numDiscoveredCells = 0;
        int roomNumber = -1;
        String neighbours = "";
        Array<Vector2> aboutToReveal = new Array<>(); // needs to store fog cells temporarily, so radar only updates when all determined

        // Collects the rooms two cells away in the four directions, each followed by ";". For
        // example, "3;3;-2;4;" means the west and east rooms are 3, south is off the map and north
        // is room 4.
        if (usesRoomNumbers)
        {
            roomNumber = getRoomNumber(col, row);
            neighbours += getRoomNumber(col-2, row) + ";";
            neighbours += getRoomNumber(col+2, row) + ";";
            neighbours += getRoomNumber(col, row+2) + ";";
            neighbours += getRoomNumber(col, row-2) + ";";
        }

        // A viewer standing off the map is treated as being in no room (-1).
        if (roomNumber <= -2)
        {
            roomNumber = -1;
        }

        Log.i("CombatActivity", "discoverMap(" + col + ", " + row + "): usesRoomNumbers=" + usesRoomNumbers + "" +
                "  I'm in room #" + roomNumber + " dist=" + radius + " (disregardRoom="+disregardRoom+", " +
                "revealByRoom="+revealByRoom+") roomString=" +neighbours);

        int col_end = 0;
        int roomHit = -1;
        Boolean stopRevealing;
        int col_start = row - radius; // could be negative
        if (col_start < 0) col_start = 0;

        int row_start = row + radius;
        if (row_start > -1) row_start = mapNumRows - 1;

        for (int r = col_start; r <= row_start; r++) // row
        {
            // This gives a diamond (Manhattan distance) shape. For example, with radius 3 and
            // viewer row 5, row 4 gets offset 2, so columns col-2..col+2 are scanned.
            int offset = radius - Math.abs(row - r);

            // Calc left/right edges of fog radius during this run of the loop
            col_start = col - offset;  // col_start can get modified, but just for use here
            if (col_start < 0) col_start = 0;

            col_end = col + offset;
            if (col_end > mapNumCols - 1) col_end = mapNumCols - 1;

            for (int c = col_start; c <= col_end; c++) // col
            {
                if (mapFog[r][c] == 0)
                {
                    stopRevealing = false;

                    if ((revealByRoom) && (!disregardRoom))
                    {
                        roomHit = getRoomNumber(c, r);
                        if (usesRoomNumbers) // some room-style maps dont
                        {
                            // This is a cell in a room that is not one of the four neighbour
                            // rooms, or a 999 cell. Only 999 and -1 cells can be revealed here.
                            // That happens only when the viewer's own ground tile is solid_cliff
                            // and light to the cell is not more than 95% blocked.
                            if ((roomHit > -2) && ((!neighbours.contains(roomHit + ";")) || (roomHit == 999)))
                            {
                                if ((roomHit == 999) || (roomHit == -1))
                                {
                                    if (selectionStack.getGroundTileType(col, row).startsWith("solid_cliff"))
                                    {
                                        // Also do blocked light test
                                        if (selectionStack.blockedLight(col, row, c, r, false, false) > 0.95f)
                                            stopRevealing = true;

                                        if (!stopRevealing)
                                        {
                                            mapFog[r][c] = 1;
                                            aboutToReveal.add(new Vector2(c, r));
                                            numDiscoveredCells++;
                                        }

                                    }
                                }
                            }
                            else
                            {
                                // This is a cell in one of the neighbour rooms. Resetting roomHit
                                // to -1 makes the rule below reveal it, unless light is blocked or
                                // the viewer is in room 999 or -1.
                                if (roomHit != roomNumber)
                                {
                                    if (selectionStack.blockedLight(col, row, c, r, false, false) > 0.95f)
                                        stopRevealing = true;
                                }
                                roomHit = -1;
                            }
                        }
                        if (!stopRevealing)
                        {
                            // A cell is revealed if it is in the viewer's room, if it is a room-0
                            // cell seen from room 999, or if it is a no-room cell seen from a
                            // numbered room 0..998.
                            if ((roomHit == roomNumber) || ((roomHit == 0) && (roomNumber == 999)) ||
                                    ((roomNumber >= 0) && (roomNumber <999) && (roomHit == -1)))
                            {
                                // in the same room...reveal
                                mapFog[r][c] = 1;
                                aboutToReveal.add(new Vector2(c, r));
                                numDiscoveredCells++;
                            }
                        }
                    }
                    else
                    {
                        // Without room reveal, every fogged cell in the radius clears, unless the
                        // viewer is in room 0. Room 0 falls through to the wall-checked branch.
                        if ((!revealByRoom) && (roomNumber != 0))
                        {
                            mapFog[r][c] = 1;
                            aboutToReveal.add(new Vector2(c, r));
                            numDiscoveredCells++;
                        }
                        else
                        {
                            // Reached when room rules are disregarded or the viewer is in room 0.
                            // The cell must share the viewer's room and pass the wall checks.
                            // Without room numbers, roomHit and roomNumber both stay -1, so only
                            // walls decide.
                            boolean canReveal = true;

                            if (usesRoomNumbers)
                            {
                                roomHit = getRoomNumber(c, r);
                                if (roomHit <= -2) roomHit = -1;
                            }

                            if (roomHit != roomNumber) {
                                canReveal = false;
                            }

                            // check blocked lines
                            if (c < col) // WEST
                            {
                                if (selectionStack.checkForWall(col, row, GridSelectionStack.direction.WEST))
                                    canReveal = false;

                                if (r > row) // SW
                                {
                                    if (selectionStack.checkForWall(c, r - 1, GridSelectionStack.direction.NORTH))
                                        canReveal = false; // blocked by partial wall on checked square
                                }
                                else
                                if (r < row) // NW
                                {
                                    if (selectionStack.checkForWall(c, r, GridSelectionStack.direction.NORTH))
                                        canReveal = false;
                                }
                                else // due W
                                {
                                    if (selectionStack.checkForWall(c + 1, r, GridSelectionStack.direction.WEST))
                                        canReveal = false;
                                }

                            }
                            else if (c > col) // EAST
                            {
                                if (selectionStack.checkForWall(col + 1, row, GridSelectionStack.direction.WEST))
                                    canReveal = false;
                                if (r > row) // SE
                                {
                                    if (selectionStack.checkForWall(c, r - 1, GridSelectionStack.direction.NORTH))
                                        canReveal = false;
                                }
                                else if (r < row) // NE
                                {
                                    if (selectionStack.checkForWall(c, r, GridSelectionStack.direction.NORTH))
                                        canReveal = false;
                                }
                                else // due E
                                {
                                    if (selectionStack.checkForWall(c + 1, r, GridSelectionStack.direction.WEST))
                                        canReveal = false;
                                }
                            }
                            else if (r > row)
                            {
                                if (selectionStack.checkForWall(col, row, GridSelectionStack.direction.NORTH))
                                    canReveal = false;
                                if (selectionStack.checkForWall(c, r-1, GridSelectionStack.direction.NORTH))
                                    canReveal = false;
                            }
                            else
                            {
                                if (selectionStack.checkForWall(col, row - 1, GridSelectionStack.direction.NORTH))
                                    canReveal = false;
                                if (selectionStack.checkForWall(c, r, GridSelectionStack.direction.NORTH))
                                    canReveal = false;
                            }

                            if (canReveal)
                            {
                                mapFog[r][c] = 1;
                                aboutToReveal.add(new Vector2(c, r));
                                numDiscoveredCells++;
                            }
                        }
                    }
                }
            }
        }
        // The fog grid is final before any radar update, so the radar is updated in scan order.
        if (aboutToReveal.size >0) {
            while (aboutToReveal.size >0) {
                Vector2 v = aboutToReveal.get(0);
                radar.updateMapPiece((int) v.x, (int) v.y, false);
                aboutToReveal.removeIndex(0);
            }
        }
        return numDiscoveredCells;
    }
    
    /**
     * Reveals every cell of the room across the whole map, with no radius. It returns 0 without
     * room numbers, and for room 999 or off-map (-2). Unlike discoverMap, the radar is updated
     * cell by cell.
     */
    private int discoverRoom(int room)
    {
        if (!usesRoomNumbers) return 0;
        if ((room == 999) || (room == -2)) return 0;
        
        int mapNumCols = mapLayerGround.getWidth();
        int mapNumRows = mapLayerGround.getHeight();
        int numDiscoveredCells = 0;
        
        for (int r = 0; r <= mapNumRows-1; r++) // row
        {
            for (int c = 0; c <= mapNumCols-1; c++) // col
            {
             if (getRoomNumber(c, r) == room)
                {
                    mapFog[r][c] = 1;
                    radar.updateMapPiece(c, r, false);
                    numDiscoveredCells++;
                }
            }
        }
       return numDiscoveredCells;
    }


    /**
     * Turns a scene position into grid coordinates; z is always 0. For example, x=2.564, y=0 gives
     * column floor(1.5)=1 and row floor(0.5)=0.
     */
    private Vector3 sceneToGrid(float x, float y)
    {
        Vector2 scale = new Vector2(0.25f,0.25f);
        Vector3 result = new Vector3(0,0,0);

        y = y * 2;
        result.x = MathUtils.floor((x - y)/2.564f+.5f);
        result.y = MathUtils.floor((x + y)/2.564f-.5f);
        return result;
    }


    /**
     * Isometric projection: scene x grows with col+row, and y grows with row-col. For example,
     * (1,0) gives (tileWidth/4, -tileHeight/4).
     */
    private Vector2 gridToScene(Vector2 pos)  // iso
    {
        Vector2 dimension = new Vector2(0.25f,0.25f);
        Vector2 result = new Vector2(0,0);

        // x+y
        result.x = (pos.y + pos.x) * tileWidth * dimension.x;
        // y-x
        result.y = (pos.y - pos.x) * tileHeight * dimension.y;
        return result;
    }

    /**
     * This only applies on desktop; other platforms ignore the call. Leaving full screen restores
     * the saved windowed size. The flag is saved to settings either way.
     */
    public void setFullScreen(Boolean fs)
    {
        Log.i("CombatActivity", "setFullScreen("+fs+")");

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            fullScreen = fs;

            oldScreenHeight = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT);
            oldScreenWidth = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH);

            if (!fs) {
                Gdx.graphics.setWindowedMode(oldScreenWidth, oldScreenHeight); // NB: KEEP resize() code in line with this!
            } else {
                Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode();
                Gdx.graphics.setFullscreenMode(displayMode);
            }
            ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN, fullScreen);
            ScreenManager.getInstance().getGameLoader().saveSettings();
        }
    }

    @Override
    public void resize(int width, int height) {
        Log.i("CombatActivity", "CombatActivity-resize()");

        // Used to disable camera updates for a moment while screen is resizing
        resizingCounter = 0.5f;

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP)
        {
            // separated out to handle fullscreen
            if (!fullScreen) {
                Boolean resize = false;

                // If minimum screen size is not met, resize to the minimum
                if ((width < 1066) || (height < 600)) {
                    Log.i("CombatActivity", "modified w=" + 1066 + " h=" + 600);
                    resize = true;
                    width = 1066;
                    height = 600;
                }

                if (resize) {
                    // NB: KEEP resize() code in line with this!
                    Gdx.graphics.setWindowedMode(width, height);
                }

            }

            oldScreenHeight = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT);
            oldScreenWidth = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH);

            // Full-screen sizes are never saved, so the stored windowed size is kept for
            // setFullScreen(false).
            if ((!fullScreen) && ((height != oldScreenHeight) || (width != oldScreenWidth))) {
                // Only save resolution change if not full screen

                Log.i("CombatActivity", "Saving settings...");

                // save to settings json
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT, height);
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH, width);
                ScreenManager.getInstance().getGameLoader().saveSettings();
            }
        }

        // This must run before viewport.update, and resetScreenSizePostHUD must run after it.
        resetScreenSize();
        if (viewport!=null)
                viewport.update(width, height);
        resetScreenSizePostHUD();  // extra version of above to be called AFTER all resize stuff has occurred


        if (currentCharacter!=null)
        {
            // The camera does not move to an invisible character unless the player controls it.
            if ((!currentCharacter.stats.isInvisible()) || currentCharacter.isPlayerControlled())
                centerScreen(currentCharacter.getGridX(), currentCharacter.getGridY());
        }
        else
        {
            camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        }

        // Forced, so cached animations are rebuilt even when the zoom multiplier did not change.
        updateCamera(true);

        Gdx.graphics.requestRendering();


    }

    @Override
    public void hide() {
        Log.i("CombatActivity", "hide()");
        // Music is paused whenever this screen is hidden.
        library.pauseMusic();
    }

    /**
     * Panning is always allowed outside the tutorial. During the tutorial it is allowed only while
     * one of these actions is awaited.
     */
    private Boolean canPan()
    {
        return ((!library.doingTutorial) || (
                (tutorialWaitingForAction == TutorialObject.actionsRequired.btnMove) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStartsAgain) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.clickFlamingArrow) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.clickAbilities) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.rangedTarget) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility) ||
                        (tutorialWaitingForAction == TutorialObject.actionsRequired.startCombat)
        ));
    }

    private  void updateCamera()
    {
        updateCamera(false);
    }

    private  void updateCamera(Boolean force) {
        // limit zoom range
        camera.zoom = MathUtils.clamp(camera.zoom, 0.14f, 6f);

        // The clamp uses map size in tiles. For a 50x50 map, x stays within [1, 128] and y within
        // [-30, 33.75].
        int chunkRight = mapWidth;
        int chunkLeft = mapHeight;

        // prevent middle from moving off screen
        camera.position.x = MathUtils.clamp(camera.position.x, 1f, (chunkRight + chunkLeft) * 1.28f);

        float tweak = 0.675f;
        camera.position.y = MathUtils.clamp(camera.position.y, (chunkRight) * -0.6f, (chunkLeft) * tweak);

        camera.update();

        // Set rows and cols during a screen redraw
        if (library.getRenderer()!=null) {
            library.getRenderer().setRowColumns(camera.zoom);
        }

        // Use force to re-render even if the frame multiplier did not change (e.g. after resize)
        if ((ScreenManager.getInstance().getSpriterRenderer().setFrameMultiplier(camera.zoom)) || (force))
        {
            // If camera zoom level has changed, then text dimensions must also change
            for (int i = 0; i<characters.getAllOnCombatScreen().size(); i++) {
                tempCharacter = (CharacterRenderer) characters.getAllOnCombatScreen().get(i);

                // Update any buffer dimmension multipliers saved under body
                tempCharacter.animations.getBody().updateBufferDimmensions();

                // pre-rendering saved animations closest to main character
                int distance = library.getDistance(characters.getMainPlayer().getGridX(), characters.getMainPlayer().getGridY(), tempCharacter.getGridX(), tempCharacter.getGridY());

                // Cached animations are dropped for every character. Only those within distance 60
                // of the main player are pre-rendered again now.
                tempCharacter.animations.clearAllStoredAnimations();

                // re-render if close and zoom changed
                if (distance < 60)
                {
                    Log.i("CombatActivity", "calling preRenderTextureRegion() because camera zoom updated and monster <60 distance");

                    tempCharacter.animations.preRenderTextureRegion();
                }

            }
        }
    }


    /**
     * Moves relative to the last centre. This does nothing until centerScreen has run once, while
     * the centre is still -1.
     */
    public void moveScreenCenter(int col, int row)
    {
        if ((screenCenterX !=-1) && (screenCenterY !=-1))
        {
            centerScreen(screenCenterX + col, screenCenterY + row);
        }
    }

    /**
     * The camera drops by (zoom - 1.75) scene units. At zoom 1.75 there is no shift, and at zoom
     * 3.75 it is 2 lower. The stored centre is truncated to int.
     */
    public void centerScreen(float x, float y)
    {
        Vector2 scenePos = g2s(new Vector2(x, y+1));
        camera.position.x = scenePos.x;
        camera.position.y = scenePos.y - ((camera.zoom-1.75f));
        screenCenterX = (int) x;
        screenCenterY = (int) y;
        updateCamera();
        // This is cleared after updateCamera, so the row and column count is recalculated on the
        // next redraw.
        rowColsSet = false;
    }

    // Variants of above for characters and point pairs
    public void centerScreen(CharacterRenderer c)
    {
        if (c==null) return;
        centerScreen((int)c.getPositionX(), (int)c.getPositionY());
    }

    /**
     * With no c1, nothing happens. With no c2, the view centres on c1 alone.
     */
    public void centerScreen(CharacterRenderer c1, CharacterRenderer c2)
    {
        if (c1==null) return;
        int x1 = (int)c1.getPositionX();
        int y1 = (int)c1.getPositionY();
        if (c2==null)
        {
            centerScreen(x1, y1);
        }
        else
        {
            int x2 = (int)c2.getPositionX();
            int y2 = (int)c2.getPositionY();

            // For example, (2,4) and (7,9) give the midpoint (4,6).
            centerScreen(
                    (int) (x1 + ((x2 - x1) * .5f)),
                    (int) (y1 + ((y2 - y1) * .5f))
            );
        }
    }

    public void centerScreen(CharacterRenderer c1, int x2, int y2)
    {
        if (c1==null) return;
        int x1 = (int)c1.getPositionX();
        int y1 = (int)c1.getPositionY();

        // The midpoint truncates toward zero. For example, c1 at (0,0) and a target at (6,2) give
        // (3,1). The sum is 4, so the view centres on c1 instead.
        x2 = (int) (x1 + ((x2 - x1) * .5f));
        y2 = (int) (y1 + ((y2 - y1) * .5f));

        // If the midpoint lies near the origin, center on the first point
        if (Math.abs(x2+y2)<=4)
        {
            centerScreen(x1, y1);
        }
        else
        {
            centerScreen(x2, y2);
        }
    }

    public void centerScreen(int x1, int y1, int x2, int y2)
    {
        x2 = (int) (x1 + ((x2 - x1) * .5f));
        y2 = (int) (y1 + ((y2 - y1) * .5f));

        // If the midpoint lies near the origin, center on the first point
        if (Math.abs(x2+y2)<=4)
        {
            centerScreen(x1, y1);
        }
        else
        {
            centerScreen(x2, y2);
        }
    }

}
