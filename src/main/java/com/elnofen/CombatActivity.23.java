package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Screen that owns the shared tip/tooltip window, the answers to confirmation dialogs and the
 * building of a new random world.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    /**
     * Deferred actions; handleConfirm only records EXIT_GAME or EXIT_DEMO here instead of acting
     * at once.
     */
    private enum actionsToTake {
        NOTHING,
        SAVE,
        LOAD,
        MAIN_MENU,
        DELETE,
        RESTORE,
        UPDATE_GRAPHICS,
        QUIT_TUTORIAL,
        EXIT_GAME,
        EXIT_GAME_PENDING,
        ENABLE_GATE,
        EXIT_DEMO,
        PROMPT_QUIT_DEMO,
        PROMPT_EXIT_AND_SAVE,
        SEND_LOG
    }

    private float uiScale;
    private CalloutWindow tipWindow;
    private String tipText;
    private AbilitiesPanel abPanel;
    private CalloutWindow giveWindow;
    private int newWorldTries = 0;
    private Boolean tipWindowIsTooltip;
    private Boolean tipWindowRefreshed;
    private confirmTypes confirmType;
    private Boolean mustConfirmTip;
    private float VIRTUAL_HEIGHT;
    private TiledMapTileLayer mapLayerSurface;
    private ObjectList objects;
    private ContainerWindow conDialog;
    SpriterRenderer mySpriterRenderer;
    private GameControl myGameControl;
    private OrthographicCamera cameraHUD;
    private actionsToTake actionToTake;
    private ConfirmDialog confirmDialog;
    private ConfirmDialog.results confirmResult;
    private Boolean dayTimerPaused;
    SettingsDialog stDialog; //settings dialog
    DifficultySelectDialog dfDialog;
    private CharacterInfoDialog ciDialog;
    private DataDialog dataDialog;
    Library library;
    private String waitTitle;
    private String waitMessage;
    private CharacterRenderer playerCharacter;
    private CharacterList characters;
    private CharacterRenderer currentCharacter;
    private CalloutWindow.fontSizes tipFontSize, tutorialFontSize, tooltipFontSize;
    Boolean combatMode;
    private InputMultiplexer multiplexer;
    private Boolean dontRender = preRendered;

    /**
     * Tutorial tips get the tutorial font only while the character list is kept; removing the list
     * always falls back to the normal tip font.
     */
    public void setupMessageBox(String tipTextToSet, Boolean removeCharacterList, Boolean isTutorialTip) {
        tipText = tipTextToSet;
        tipWindowIsTooltip = false;
        tipWindowRefreshed = true;

        // Fixed 19.2-unit width with the character list, full HUD camera size without it.
        if (isTutorialTip && !removeCharacterList) {
            tipWindow.setFontSize(tutorialFontSize);
        } else {
            tipWindow.setFontSize(tipFontSize);
        }

        if (!removeCharacterList) {
            tipWindow.setViewportSize(19.2f, VIRTUAL_HEIGHT);
        } else {
            tipWindow.setViewportSize(cameraHUD.viewportWidth, cameraHUD.viewportHeight);
        }
        tipWindow.clearCharacterList();

        tipWindow.showBackButton(false);
        mustConfirmTip = false;

        // Tutorial tips must be confirmed through the pre-checked box, and they pause the day
        // timer until then.
        if (isTutorialTip) {
            tipWindow.addCheckbox("Got it:", false);
            tipWindow.setChecked(true);
            tipWindow.setWidth(500 * uiScale);
            mustConfirmTip = true;
            dayTimerPaused = true;
        } else {
            tipWindow.hideCheckbox();
            tipWindow.setWidth(400 * uiScale);
        }

        tipWindow.setText("XCX" + tipTextToSet);
    }

    /**
     * Fractions scale half the HUD viewport, so 1.0 is the centre and 2.0 the far edge; on a
     * 1920x1080 viewport, fractions (0.5, 1.5) give (480, 810).
     */
    public void showTooltip(String text, float fractionX, float fractionY) {
        setupMessageBoxForTooltip(text);
        tipWindow.setPosition((cameraHUD.viewportWidth * 0.5f) * fractionX, (cameraHUD.viewportHeight * 0.5f) * fractionY);

        // With the abilities panel showing, the tail is forced to the right instead of placed
        // automatically.
        if (abPanel.isVisible()) {
            tipWindow.setTailType(CalloutWindow.tailTypes.RIGHT);
        } else {
            tipWindow.setTailType(CalloutWindow.tailTypes.AUTO);
        }

        tipWindow.setTail(true);
        tipWindow.show();
    }

    public void setupMessageBoxForTooltip(String tipTextToSet) {
        tipText = tipTextToSet;
        tipWindowIsTooltip = true;
        tipWindowRefreshed = true;

        tipWindow.setFontSize(tooltipFontSize);

        tipWindow.setViewportSize(cameraHUD.viewportWidth, cameraHUD.viewportHeight);
        tipWindow.clearCharacterList();
        tipWindow.showBackButton(false);
        mustConfirmTip = false;
        tipWindow.hideCheckbox();
        tipWindow.setWidth(500 * uiScale);

        tipWindow.setText(tipTextToSet);

    }

    public void closeMessage() {
        tipText = "";
        mustConfirmTip = false;

        // The refreshed flag is cleared only during the tutorial; otherwise it keeps its last
        // value.
        if (library.doingTutorial) {
            tipWindowRefreshed = false;
        }

        // tipWindow may be null here, unlike the other methods that use it.
        if (tipWindow != null) {
            tipWindow.hide();
        }
    }

    public void handleConfirm() {
        confirmDialog.hide();
        //confirmTypes is matched by its position in the enum
        switch (confirmType.ordinal()) {
            // Case order differs from enum order. Positions 0, 2 and 9 have no case and fall to
            // default, which only hides the dialog again.
            case 7: //exit the tutorial
                setStageAsInputProcessor();
                if (confirmResult == ConfirmDialog.results.OK) {
                    addToHistoryLog("Exiting tutorial and heading to Evervale...");
                    updateHUD(0);
                    updateLogDisplay();
                    //add a gold nugget if the character doesn't have one yet
                    Boolean hasGold = false;
                    // Only the current character is searched. The loop never breaks, so several
                    // nuggets still just leave the flag true.
                    for (InventoryItem ii : currentCharacter.getInventory()) {
                        if (ii.getName().equals("gold nugget")) {
                            hasGold = true;
                        }
                    }

                    if (!hasGold) {
                        playerCharacter.addToInventory(library.getItemFromLibrary("I0002"), true); //Gold Nugget
                    }
                    library.doingTutorial = false;
                    tipWindow.hide();

                    exitToTown();
                    // Stage keeps input while any dialog remains open; otherwise the full
                    // multiplexer takes it back.
                    if (isDialogOpen()) {
                        setStageAsInputProcessor();
                    } else {
                        Gdx.input.setInputProcessor(multiplexer);
                    }

                } else {
                    confirmDialog.hide();
                    if (isDialogOpen()) {
                        setStageAsInputProcessor();
                    } else {
                        Gdx.input.setInputProcessor(multiplexer);
                    }

                    // Declining clears the box so the tutorial tip must be confirmed again.
                    tipWindow.setChecked(false);
                }
                break;
            case 4: //delete a saved game
                setStageAsInputProcessor();
                if (confirmResult == ConfirmDialog.results.OK) {
                    String savedGameToDelete = stDialog.slv.si.selectedId;
                    Log.i("CombatActivity", "saved game to delete: " + savedGameToDelete);
                    Boolean deletingCurrentSave = false;
                    // Compared before removal so the check still sees the loaded folder;
                    // getLastLoadedGameFolder must not return null or this throws.
                    if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(savedGameToDelete)) {
                        deletingCurrentSave = true;
                    }

                    ScreenManager.getInstance().getGameLoader().removeSavedGame(savedGameToDelete);
                    if (deletingCurrentSave) {
                        //the current game was deleted, so go back to main menu
                        ScreenManager.getInstance().setGameState(ScreenManager.GameState.MENU);
                        ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                    }
                    //reload saved games in list
                    stDialog.slv.fillSavedGameListTable();
                    stDialog.slv.si.needRefresh = true;
                    stDialog.update();
                }
                break;
            case 6: //restore a backup of a saved game
                setStageAsInputProcessor();
                if (confirmResult == ConfirmDialog.results.OK) {
                    String savedGameToRestore = stDialog.slv.si.selectedId;
                    Log.i("CombatActivity", "saved game to restore: " + savedGameToRestore);
                    Boolean needToReloadCurrentSave = false;
                    // Compared before setLastLoadedGame, which overwrites the value; checking
                    // afterwards would always be true.
                    if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(savedGameToRestore)) {
                        needToReloadCurrentSave = true;
                    }

                    //set current game to be the one we restored
                    ScreenManager.getInstance().getGameLoader().restoreBackupSavedGame(savedGameToRestore);
                    // The restored save becomes the last loaded game even when it was not the one
                    // in play.
                    ScreenManager.getInstance().getGameLoader().setLastLoadedGame(savedGameToRestore);
                    if (needToReloadCurrentSave) {
                        //the current game was replaced, so go back to main menu
                        ScreenManager.getInstance().setGameState(ScreenManager.GameState.MENU);
                        ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                    }
                    stDialog.slv.si.needRefresh = true;
                    stDialog.update();
                }
                break;
            case 1: //give up a power crystal
                if (confirmResult == ConfirmDialog.results.OK) {
                    library.gaveMessageAboutCrystal = true;

                    if (combatMode) {
                        library.ranFromCombat = true;
                    }

                    //remove one power crystal, preferring ones that are not loot
                    Boolean removedCrystal = false;

                    for (int i = 0; i < characters.getExpeditionPlayers().size(); i++) {
                        CharacterRenderer cr = characters.getExpeditionPlayers().get(i);
                        ArrayList<InventoryItem> list = cr.getInventory(Item.itemTypes.CRYSTAL);
                        for (InventoryItem ii : list) {
                            if (!removedCrystal) {
                                if (list.size() > 0 && !ii.getLoot()) { //prevent removing loot crystals
                                    cr.removeFromInventory(ii, true);
                                    removedCrystal = true;
                                }
                            }
                        }
                    }

                    // Second pass takes any crystal, loot included. With no crystals at all
                    // nothing is removed, yet forceAllToExit still runs.
                    if (!removedCrystal) {
                        for (int i = 0; i < characters.getExpeditionPlayers().size(); i++) {
                            CharacterRenderer cr = characters.getExpeditionPlayers().get(i);
                            ArrayList<InventoryItem> list = cr.getInventory(Item.itemTypes.CRYSTAL);
                            for (InventoryItem ii : list) {
                                if (!removedCrystal) {
                                    if (list.size() > 0) {
                                        cr.removeFromInventory(ii, true);
                                        removedCrystal = true;
                                    }
                                }
                            }
                        }
                    }

                    forceAllToExit();
                }
                break;
            case 3: //main menu
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                break;
            case 5: //exit the game
                // OK defers the exit through actionToTake; any other answer deletes the flag file
                // and exits right away.
                if (confirmResult == ConfirmDialog.results.OK) {
                    ScreenManager.getInstance().getGame().setExitGameFlag(true);
                    actionToTake = actionsToTake.EXIT_GAME;
                    confirmDialog.hide();
                } else {
                    //exit immediately
                    ScreenManager.getInstance().getGameLoader().deleteFlagFile();
                    Gdx.app.exit();
                }
                break;
            case 8: //generate a new world
                if (confirmResult == ConfirmDialog.results.OK) {
                    // Empty designator keeps the loaded world.
                    generateNewWorld("", false);
                    //don't reset the position
                }
                break;
            case 11: //back to the menu
                if (confirmResult == ConfirmDialog.results.OK) {
                    confirmDialog.hide();
                    setGameState(ScreenManager.GameState.MENU);
                }
                break;
            case 10: //exit the demo
                if (confirmResult == ConfirmDialog.results.OK) {
                    actionToTake = actionsToTake.EXIT_DEMO;
                    confirmDialog.hide();
                }
                break;
            default:
                confirmDialog.hide();
                break;
        }
    }

    public void generateNewWorld(String designator, Boolean resetPosition) {
        Log.i("CombatActivity", "%%%%%%%%%%%%%%%%%%%%%% GENERATE NEW WORLD %%%%%%%%%%%%%%%%%%%%%");
        // Cast truncates: an average of 4.8 gives level 4.
        int weightedLevel = (int) characters.getExpeditionAverageLevel();
        // Set before the world is replaced and never cleared in this method.
        dontRender = true;

        //load a new world

        if (!designator.equals("")) {
            if (!library.getLoadedWorld().designator.toUpperCase().equals(designator.toUpperCase())) {
                library.setLoadedWorld(designator);
            }
        }

        // The two +2 bumps only choose the map size; the generator still gets the unbumped
        // weightedLevel. Level 4 with room stamps and islands gives 8, so 100x100.
        int levelForMapChoice = weightedLevel;
        if (library.getLoadedWorld().roomStampsEnabled) {
            levelForMapChoice = levelForMapChoice + 2;
        }
        if (library.getLoadedWorld().islandDensity != 0) {
            levelForMapChoice = levelForMapChoice + 2;
        }

        library.initRandomMapGenerator();

        //map size is based on the average party level
        RandomMapGenerator.mapSizes mapSize = RandomMapGenerator.mapSizes.m100x100; //default map size
        // Bands: below 3, 3 to 4, 5 to 8, 9 to 12, and 13 or more. From 9 up, the SMALL_MAP
        // setting caps the size at 100x150 or 150x100.
        if (levelForMapChoice < 3) {
            mapSize = RandomMapGenerator.mapSizes.m50x50;
        } else if (levelForMapChoice < 5) {
            // MathUtils.random(100) returns 0 to 100 inclusive, so "< 50" wins 50 of 101 times, a
            // little under half.
            if (MathUtils.random(100) < 50) {
                mapSize = RandomMapGenerator.mapSizes.m50x100;
            } else {
                mapSize = RandomMapGenerator.mapSizes.m100x50;
            }
        } else if (levelForMapChoice < 9) {
            mapSize = RandomMapGenerator.mapSizes.m100x100;
        } else {
            if (levelForMapChoice < 13 || (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SMALL_MAP)) {
                if (MathUtils.random(100) < 50) {
                    mapSize = RandomMapGenerator.mapSizes.m100x150;
                } else {
                    mapSize = RandomMapGenerator.mapSizes.m150x100;
                }
            } else {
                // Of the 101 values, 0-32 and 33-65 each cover 33, and 66-100 covers 35, so
                // 100x200 is slightly favoured.
                int size4Choice = MathUtils.random(100);
                if (size4Choice < 33) {
                    mapSize = RandomMapGenerator.mapSizes.m150x150;
                } else if (size4Choice < 66) {
                    mapSize = RandomMapGenerator.mapSizes.m200x100;
                } else {
                    mapSize = RandomMapGenerator.mapSizes.m100x200;
                }
            }

        }

        //drop all non-player characters before building the new map
        characters.removeNonPlayers();

        if (library.getRenderer() != null) {
            library.getRenderer().updateCharacterList();
        }

        mySpriterRenderer.clearLoaders();

        //optionally start at a random position
        library.getRandomMapGenerator().positionRandomStart = resetPosition;

        int bonusLoot = library.getRandomMapGenerator().lootBonus;
        library.getRandomMapGenerator().generateRandomMap(characters, library.getLoadedWorld(), mapSize, weightedLevel, bonusLoot);

        Log.i("CombatActivity", "set renderer character list", true);

        Log.i("CombatActivity", "objects is null=" + (objects == null));
        Log.i("CombatActivity", "library.getRenderer() is null=" + (library.getRenderer() == null));
        Log.i("CombatActivity", "mapLayerSurface is null=" + (mapLayerSurface == null));
        // This method never resets the counter, so from the fifth call on (count 5 or more)
        // loadCharacter gets true.
        newWorldTries++;
        Log.i("CombatActivity", "world generation attempt #" + newWorldTries);
        loadCharacter(newWorldTries > 4);

        waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.COMBAT);
        ScreenManager.getInstance().getLibrary().waitMessage = waitMessage;
        ScreenManager.getInstance().getLibrary().waitTitle = waitTitle;
        myGameControl.gameMode = GameControl.gameModes.COMBAT;

        ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_MAP);
    }

    /**
     * abPanel and confirmDialog are not null-checked and must exist before this is called; the
     * other dialogs count as closed when null.
     */
    public Boolean isDialogOpen() {
        if (ciDialog != null && ciDialog.isVisible()) {
            return true;
        } else if (conDialog != null && conDialog.isVisible()) {
            return true;
        } else if (dataDialog != null && dataDialog.isVisible()) {
            return true;
        } else if (stDialog != null && stDialog.isVisible()) {
            return true;
        } else if (dfDialog != null && dfDialog.isVisible()) {
            return true;
        } else if (abPanel.isVisible()) {
            return true;
        } else if (confirmDialog.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * A give window that was never created counts as not visible.
     */
    public Boolean isGiveWindowVisible() {
        if (giveWindow == null) {
            return false;
        }

        return giveWindow.isVisible();
    }
}
