package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.UUID;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    Library library;

    private int dayMinutes;
    private int day;
    private int lastStatusEvalMinutes;
    private ArrayList<CharacterRenderer> combatCharacters;
    private ArrayList<CharacterRenderer> orderedCharacterList;

    private CharacterRenderer currentCharacter;
    private int currentCharacterIndex;
    int difficulty = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);

    /**
     * This expression is 0. newGameSetup recomputes the chance from party level and difficulty.
     */
    private float RANDOM_ENCOUNTER_CHANCE = (0 * 0.005f) + 0.00f;

    private float animationTime;

    Boolean combatInitiated;
    Boolean combatMode;

    private TiledMap map;
    public OrthographicCamera camera;

    private SpriteBatch batch;
    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;
    private TiledMapTileLayer mapLayerWalls;
    private TiledMapTileLayer mapLayerObjects;
    private TiledMapTileLayer mapLayerHighlight;
    private TiledMapTileLayer mapLayerInteract;

    private int[][] groundIdGrid;
    private int[][] surfaceIdGrid;
    private int[][] wallIdGrid;
    private int[][] objectsIdGrid;
    private int[][] roomNumberGrid;
    private Library.roomTypes[] roomTypeGrid;
    private String[][] interactGrid;
    private int[][] interactIdGrid;

    private float savedCameraZoom = -1;
    private float savedCameraPosX;
    private float savedCameraPosY;

    private int mapWidth;
    private int mapHeight;

    private CharacterList characters;
    private ObjectList objects;

    private float gateX, gateY;
    private float exitX, exitY;
    private Boolean gateFlipX;
    private int startX;
    private int startY;

    private Sprite btnQuest;
    private TextureRegion btnQuestTx;
    private String questTooltip = "";
    private Quest.questResults questSuccess = Quest.questResults.NOTHING;
    private Boolean pollQuestSuccess;
    private Boolean questNoSuccessMessage;

    public HistoryLogObject historyLog;

    private UUID currentUUID;


    private Boolean usesRoomNumbers;
    private Boolean loadedGame; //used on game load to avoid replacing items that are already saved
    private ActiveEffectsList activeEffects;
    Boolean createdClockTooltips;
    Boolean showPlacemarkers;

    private BitmapFont font;
    private GridSelectionStack selectionStack;
    private int[][] mapFog; //integer grid indicating visibilty of each tile (used for fog of war)
    private RadarDrawer radar;

    private void updateQuestTooltip() {
        if (library.getActiveQuest() != null) {
            Quest quest = library.getActiveQuest().getQuest();

            Boolean refreshButton = false;
            // Success is only re-evaluated when a poll was requested, and the flag is cleared so
            // each request is checked once.
            if (pollQuestSuccess) {
                refreshButton = true;
                pollQuestSuccess = false;
                Quest.questResults prevResult = questSuccess;
                questSuccess = library.checkQuestSuccess(library.getActiveQuest()).questResult;
                // The chime and log entry fire only on the transition into SUCCESS, not on every
                // poll that stays successful.
                if (!questNoSuccessMessage && questSuccess == Quest.questResults.SUCCESS && questSuccess != prevResult) {
                    library.playSound("chime");
                    addToHistoryLog("You have successfully completed the task(s) for your current quest!");
                    refreshButton = true;
                    questNoSuccessMessage = false;
                } else if (questSuccess != Quest.questResults.SUCCESS) {
                    //if previously the quest was successful, let the player know they are no longer succeeding
                    if (prevResult == Quest.questResults.SUCCESS) {
                        library.playSound("dong");
                        addToHistoryLog("You have have no longer completed the task(s) for your current quest!");
                        refreshButton = true;
                    }
                    questNoSuccessMessage = false;
                }
                createdClockTooltips = false;
                // The quest button glows only while the quest is in SUCCESS.
                if (refreshButton) {
                    if (questSuccess != Quest.questResults.SUCCESS) {
                        btnQuestTx = library.getUITR("jobs");
                    } else {
                        btnQuestTx = library.getUITR("jobs_glowing");
                    }
                    btnQuest.setTexture(btnQuestTx.getTexture());
                }
            }
            String prevTooltip = questTooltip;
            questTooltip = "Current Quest: " + quest.name + "\n";
            questTooltip += "Goal: " + library.replaceLogMarkup(characters, quest.goalEntry);
            Log.i("CombatActivity", "questSuccess=" + questSuccess.toString());
            if (questSuccess == Quest.questResults.SUCCESS) {
                questTooltip += " (SUCCESSFUL!)";
            } else if (questSuccess == Quest.questResults.FAILURE && library.getActiveQuest().duration == 0) {
                questTooltip += " (FAILED!)";
            }
            questTooltip += "\n";
            // Quests that do not expire immediately show their duration text. Immediate ones show
            // a clock countdown only when overrideTimeLimit is not -1, and otherwise no time line
            // at all.
            if (!library.getActiveQuest().getQuest().expiresImmediately) {
                questTooltip += library.getActiveQuest().getDurationText() + "\n";
            } else if (library.overrideTimeLimit != -1) {
                //update clock-based counter
                int mins = library.overrideTimeLimit - ((day * 24 * 60 + dayMinutes) - library.overrideDayTime);
                Log.i("CombatActivity", "there are " + mins + " minutes left to complete quest");
                int days = 0;
                // Days are only split out above 1440 minutes. At exactly 1440 the text reads "24
                // hours". Example: 1600 minutes gives 1 day, and hours = 26 - 24 = 2, so "1 day
                // and 2 hours".
                if (mins > (24 * 60))
                    days = (int) ((1f / (24f * 60f)) * mins);
                String s = days == 1 ? "" : "s";
                int hours = (int) ((1f / 60f) * mins) - (days * 24);
                String sHour = hours == 1 ? "" : "s";
                if (mins <= 0) {

                    questTooltip += "You have run out of time\n";
                } else if (mins < 60) {
                    questTooltip += "Less than an hour left to complete\n";
                } else if (mins < (60 * 2)) {
                    questTooltip += "Less than two hours left to complete\n";
                } else if (mins > (24 * 60)) {
                    questTooltip += days + " day" + s + " and " + hours + " hour" + sHour + " left to complete\n";
                } else {
                    questTooltip += hours + " hour" + sHour + " left to complete\n";
                }
            }

            questTooltip += "Click to see the story.";

            // Tooltips are rebuilt only when the text changed, or after a poll above, so that an
            // unchanged tooltip is not recreated.
            if (!questTooltip.equals(prevTooltip))
                createdClockTooltips = false;
        }
    }

    private void reLoad(Boolean forceLoadSwapTextures) {
        Log.i("CombatActivity", "++++++++++++++++++++++++++ reLoad() +++++++++++++++++++++++++++++");
        // One try covers the whole loop. An exception from any character is only logged and skips
        // every character after it.
        try {
            for (int i = 0; i < characters.getAllOnCombatScreen().size(); i++) {
                CharacterRenderer cr = characters.getAllOnCombatScreen().get(i);
                cr.setActiveFX(activeEffects);
                if (cr.characterAnimationType != null) {
                    Log.i("CombatActivity", "Evaluating " + cr.stats.getCharacterName() + "..." + cr.characterAnimationType.toString());
                    if (cr.characterAnimationType == CharacterRenderer.characterAnimationTypes.SPRITER) {
                        cr.animations.getBody().setFrameBufferSizing();
                        cr.handleWater(selectionStack, true);
                        cr.mySelectionStack = selectionStack;
                        if (cr.isPlayerControlled()) {
                            // Player characters always get swap textures. forceLoadSwapTextures
                            // reloads them even when they are already loaded.
                            if (!cr.animations.areSwapTexturesLoaded() || forceLoadSwapTextures)
                                cr.loadSwapTextures(forceLoadSwapTextures);
                            cr.toggleMyWeapons();
                        } else {
                            // only load textures for characters near the party leader or already fighting
                            int distToLeader = (int) (Math.abs(characters.getFormationLeader().getGridX() - cr.getGridX()) + Math.abs(characters.getFormationLeader().getGridY() - cr.getGridY()));
                            if (cr.animations != null) {
                                if (!cr.animations.areSwapTexturesLoaded() || forceLoadSwapTextures) {
                                    if (distToLeader < 60 || cr.inCombat)
                                        cr.loadSwapTextures(forceLoadSwapTextures);
                                }
                            }
                        }
                    }
                }
                // Empty ids are skipped. A malformed id makes UUID.fromString throw, which ends
                // the whole loop through the catch below.
                if (cr.mTargetUUID != null) {
                    if (!cr.mTargetUUID.equals("")) {
                        UUID targetID = UUID.fromString(cr.mTargetUUID);

                        characters.getCharacter(targetID);
                    }
                }
            }
        } catch (Exception ex) {
            Log.i("CombatActivity", "reLoad() Error: " + ex.toString());
        }
    }

    private void init() {
        Log.i("CombatActivity", "init()", true);
        animationTime = 0;

        // The current character's id is kept only when the index is in range and the entry exists,
        // so a stale index leaves currentUUID unchanged.
        if (orderedCharacterList != null) {
            if (currentCharacterIndex >= 0 && currentCharacterIndex < orderedCharacterList.size()) {
                if (orderedCharacterList.get(currentCharacterIndex) != null) {
                    currentUUID = orderedCharacterList.get(currentCharacterIndex).getId();
                }
            }
        }

        setGameSpeed((float) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED));
        // The action buttons are enabled only for a controllable current character.
        if (currentCharacter != null)
            this.resetButtons(currentCharacter.controllable());
        else
            this.resetButtons(false);
    }

    private void newGameSetup() {
        Log.i("CombatActivity", "newGameSetup()", true);
        animationTime = 0;
        Log.i("CombatActivity", "Loading characters", true);
        loadCharacter(false);
        Log.i("CombatActivity", "Loading monsters", true);

        // Demo mode takes precedence over the tutorial. A regular game only spawns monsters here
        // when a special map path is set.
        if (Library.DEMO_MODE) {
            loadMonstersDemo();
        } else if (library.doingTutorial) {
            loadMonstersTutorial();
        } else {
            if (!library.specialMapPath.equals("")) {
                // The generator needs all four grids before positioning pods and loading monsters,
                // so these setters must run first.
                library.getRandomMapGenerator().setGroundIdGrid(groundIdGrid);
                library.getRandomMapGenerator().setSurfaceIdGrid(surfaceIdGrid);
                library.getRandomMapGenerator().setInteractIdGrid(interactIdGrid);
                library.getRandomMapGenerator().setObjectsIdGrid(objectsIdGrid);
                library.getRandomMapGenerator().positionPodsForCustomMap();
                objects.setLibrary(library);
                library.getRandomMapGenerator().loadMonsters();
            }
        }

        for (int i = 0; i < characters.getCharactersForCombat().size(); i++) {
            CharacterRenderer cr = characters.getCharactersForCombat().get(i);
            cr.resetTempStatsForTurn(0);
            cr.animations.getBody().setFrameBufferSizing();
            if (cr.isPlayerControlled()) {
                if (!cr.animations.areSwapTexturesLoaded())
                    cr.loadSwapTextures(false);
                cr.saveTexturesForSaveGame();
            } else {
                // Manhattan distance from the start tile. Only non-player characters within 40
                // tiles preload swap textures on a new game. Farther ones wait for reLoad's
                // leader-distance rule.
                int numTilesAway = (int) (Math.abs(startX - cr.getGridX()) + Math.abs(startY - cr.getGridY()));
                if (numTilesAway <= 40) {
                    if (!cr.animations.areSwapTexturesLoaded())
                        cr.loadSwapTextures(false);
                }
            }
        }

        Log.i("CombatActivity", "setting up variables", true);
        combatMode = false;
        combatInitiated = false;
        // Must come after combatMode is cleared above, because the sort order depends on it.
        orderedCharacterList = characters.getCharactersSorted(combatMode, null, activeEffects, false);
        combatCharacters = characters.getAllOnCombatScreen();

        // Worked example: average level 6 at difficulty 3 gives levelMod 0.004 and diffMod 0.2, so
        // (0.01 + 0.004) * 1.2 = 0.0168. The next line scales that to 1.68, and the cap then
        // lowers it to 0.05. Average level 1 adds no level bonus, and difficulty 2 leaves the
        // product unscaled.
        float levelMod = (characters.getExpeditionAverageLevel() - 1) * 0.0008f;
        float diffMod = (difficulty - 2) * 0.2f;
        RANDOM_ENCOUNTER_CHANCE = (0.01f + levelMod) * (1f + diffMod);
        RANDOM_ENCOUNTER_CHANCE *= 100f;
        if (RANDOM_ENCOUNTER_CHANCE > 0.05f) RANDOM_ENCOUNTER_CHANCE = 0.05f;

        // No random encounters while the main player is level 1 or in demo mode.
        if (characters.getMainPlayer().stats.level == 1 || Library.DEMO_MODE)
            RANDOM_ENCOUNTER_CHANCE = 0;

        currentCharacterIndex = 0;
        characters.updateExpeditionPlayers();
        // On an empty list, currentCharacter and the name display keep their previous values.
        if (orderedCharacterList.size() > 0) {
            currentCharacter = orderedCharacterList.get(currentCharacterIndex);
            if (library.getRenderer() != null)
                library.getRenderer().setSelectedCharacter(currentCharacter);
            setCurrentNameDisplay();
        }

        Log.i("CombatActivity", "generating character icons for log", true);
        for (int i = 0; i < orderedCharacterList.size(); i++) {
            CharacterRenderer cr = orderedCharacterList.get(i);
            if (cr != null) {
                if (cr.isPlayerControlled()) {
                    cr.weaponsDrawn = true;
                    cr.putAwayWeapons();
                    if (cr.usingTorchNonCombat)
                        cr.equipTorchFromInventory();
                    cr.wieldingTorch = cr.usingTorch();
                    if (historyLog != null) {
                        Texture probTex = cr.getDistinctPortrait();
                        historyLog.addCharacterIcon(cr.getPlainId(), probTex, cr.isPlayerControlled());
                    }
                    // Only player-controlled characters reach this point. The current one checks
                    // movement and the rest follow it.
                    if (cr == currentCharacter) {
                        cr.isSelected = true;
                        cr.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);
                        if (currentCharacter.isPlayerControlled())
                            setGridTarget(currentCharacter);
                        else
                            clearGridTarget();
                    } else {
                        cr.isSelected = false;
                        cr.setMode(CharacterRenderer.tapSelectionModes.FOLLOWING, 0);
                    }
                }
            }
        }
    }

    private void postLoadCreate() {
        Log.i("CombatActivity", "postLoadCreate()", true);
        Log.i("CombatActivity", "Creating map renderer", true);
        // The renderer must exist before any of the getRenderer() calls below.
        library.createRenderer(map, 0.01f, batch);

        Log.i("CombatActivity", "Setting world wall translucence", true);
        // An empty world value keeps the renderer's default. A non-numeric value makes
        // Float.valueOf throw NumberFormatException.
        if (!library.getLoadedWorld().defaultWallTranslucent.equals(""))
            library.getRenderer().defaultWallTranslucent = Float.valueOf(library.getLoadedWorld().defaultWallTranslucent);
        if (!library.getLoadedWorld().roomWallTranslucent.equals(""))
            library.getRenderer().roomWallTranslucent = Float.valueOf(library.getLoadedWorld().roomWallTranslucent);
        if (!library.getLoadedWorld().combatWallTranslucent.equals(""))
            library.getRenderer().combatWallTranslucent = Float.valueOf(library.getLoadedWorld().combatWallTranslucent);


        Log.i("CombatActivity", "set renderer character list", true);
        library.getRenderer().setCharacterList(characters, objects, mapLayerSurface.getWidth(), mapLayerSurface.getHeight());
        Log.i("CombatActivity", "set renderer active effects list", true);
        library.getRenderer().setActiveEffectsList(activeEffects);
        Log.i("CombatActivity", "set renderer fog map", true);
        library.getRenderer().setFogMap(mapFog);
        Log.i("CombatActivity", "set renderer library", true);
        library.getRenderer().setLibrary(library);
        Log.i("CombatActivity", "set renderer highlight layer");
        library.getRenderer().setHighlightLayer(mapLayerHighlight);
        Log.i("CombatActivity", "setting shallow water offset for world");
        if (library.getLoadedWorld().shallowWaterOffset != 0)
            library.getRenderer().setWaterYOffset(library.getLoadedWorld().shallowWaterOffset);

        Log.i("CombatActivity", "update grid blockers", true);
        // Blockers are set for every tile before objects are placed. initGridBlockers runs again
        // after the objects have moved.
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                selectionStack.updateGridBlockers(x, y);
            }
        }

        library.getRenderer().setLibrary(library);
        library.getRenderer().usingPlacemarkers = showPlacemarkers;

        objects.setLibrary(library);

        // The tutorial uses a fixed exit at (9, 0) and places no gate object.
        if (library.doingTutorial && !Library.DEMO_MODE) {
            exitX = 9;
            exitY = 0;
            radar.setGatePosition((int) exitX, (int) exitY);
        } else {
            Log.i("CombatActivity", "positioning Gate at " + gateX + ", " + gateY + " (gateFlipX=" + gateFlipX + ")");
            objects.addObject("451;452;453;454", (int) gateX, (int) gateY, gateFlipX);
            radar.setGatePosition((int) gateX, (int) gateY);
            if (ScreenManager.getInstance().getLibrary().mapParamExitDisabled)
                ScreenManager.getInstance().getLibrary().exitDisabled = true;
        }

        // Saved games already hold their items, so the surface-to-object move, quest items, the
        // interact layer and special map items run only for a new game.
        if (!loadedGame) {
            Log.i("CombatActivity", "getting average level", true);
            int level = (int) characters.getExpeditionAverageLevel();

            library.getRenderer().moveSurfaceObjectsToObjects(mapLayerSurface, mapLayerObjects, surfaceIdGrid, objectsIdGrid, roomNumberGrid, roomTypeGrid, interactGrid, usesRoomNumbers, level, library.getLoadedWorld().lootMod);

            Quest quest = null;
            if (ScreenManager.getInstance().getLibrary().getActiveQuest() != null)
                quest = ScreenManager.getInstance().getLibrary().getActiveQuest().getQuest();

            if (quest != null) {
                // Quest items are placed when placement is required with an item set, or when map
                // tile types are given.
                if ((quest.itemPlacementRequired && !quest.questItem.equals("")) || (!quest.placeMaptileTypes.equals(""))) {
                    ScreenManager.getInstance().getLibrary().getRandomMapGenerator().placeQuestItems(objects);
                }
            }


            if (mapLayerInteract != null)
                selectionStack.readInteractLayerIntoGrid(interactIdGrid, level);

            if (!library.specialMapPath.equals("")) {
                library.getRandomMapGenerator().doSpecialMapItems(objects);
                doSpecialMapDevices();
            }
        }

        Log.i("CombatActivity", "setting up renderer", true);
        library.getRenderer().preLoadMaps(mapLayerGround, mapLayerSurface, mapLayerWalls, mapLayerObjects, groundIdGrid, surfaceIdGrid, wallIdGrid, objectsIdGrid, roomNumberGrid);
        Boolean showAdditionalWaterLayer = library.getLoadedWorld().waterPerimeter;
        library.getRenderer().setObjectMapLayer(mapLayerObjects, showAdditionalWaterLayer);

        if (ScreenManager.getInstance().getLibrary().mapParamExitIsGate) {
            // The two flanking gate tiles go above and below the gate when flipped, and left and
            // right otherwise.
            if (gateFlipX) {
                selectionStack.setCellTileId(mapLayerSurface, 449, (int) gateX, (int) gateY + 1, gateFlipX);
                selectionStack.setCellTileId(mapLayerSurface, 450, (int) gateX, (int) gateY - 1, gateFlipX);
            } else {
                selectionStack.setCellTileId(mapLayerSurface, 449, (int) gateX - 1, (int) gateY, gateFlipX);
                selectionStack.setCellTileId(mapLayerSurface, 450, (int) gateX + 1, (int) gateY, gateFlipX);
            }
        }

        // Animated surfaces and torches are only set up on a new game.
        if (!loadedGame) {
            library.getRenderer().translateAnimatedSurfaces(mapLayerSurface, selectionStack);
            objects.animateTorches();
        }
        library.getRenderer().updateObjectPositions();

        selectionStack.initGridBlockers();

        Log.i("CombatActivity", "renderer update character positions", true);
        library.getRenderer().updateObjectLighting(selectionStack, -1, -1);

        library.getRenderer().updateCharacterPositions(selectionStack);

        Log.i("CombatActivity", "setting camera zoom", true);
        // -1 means no saved zoom. A saved zoom is used as is, while the defaults are clamped to
        // 0.14 to 6.0.
        if (savedCameraZoom != -1) {
            Log.i("CombatActivity", "saved camera zoom is " + savedCameraZoom);
            camera.zoom = savedCameraZoom;
        } else if (combatMode) {
            Log.i("CombatActivity", "default combat camera zoom is " + library.combatZoomLevel);
            camera.zoom = MathUtils.clamp(library.combatZoomLevel, 0.14f, 6.0f);
        } else {
            Log.i("CombatActivity", "default non-combat camera zoom is " + library.nonCombatZoomLevel);
            camera.zoom = MathUtils.clamp(library.nonCombatZoomLevel, 0.14f, 6.0f);
        }
        // A position of -1 is treated as unset and leaves the camera where it is.
        if (savedCameraPosX != -1)
            camera.position.x = savedCameraPosX;
        if (savedCameraPosY != -1)
            camera.position.y = savedCameraPosY;

        updateCamera();

        Log.i("CombatActivity", "setting character fonts", true);
        characters.setFontForAll(font);

        for (int i = 0; i < orderedCharacterList.size(); i++) {
            CharacterRenderer cr = orderedCharacterList.get(i);
            if (cr != null) {
                if (cr.characterAnimationType != null) {
                    Log.i("CombatActivity", "Initializing animations for " + cr.stats.getCharacterName(), true);

                    cr.mySelectionStack = selectionStack;
                    if (!cr.isPlayerControlled()) {
                        cr.evaluateAIStatus(dayMinutes, false, characters.getCharactersInCombat(), selectionStack);
                        cr.setOriginalAIMode();
                        lastStatusEvalMinutes = dayMinutes - 60;
                    }

                    cr.setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, animationTime);
                    cr.clearPortraits();
                    cr.retrievePortrait(historyLog);
                }
            } else {
                Log.i("CombatActivity", "Encountered NULL character while Initializing animations");
                // remove(Object) drops the first null in the list. Earlier nulls were already
                // removed, so that is this entry. Decrementing i makes the loop revisit this
                // index, which now holds the following element.
                orderedCharacterList.remove(cr);
                // the next entry has moved into this index
                i--;
            }
        }
    }
}
