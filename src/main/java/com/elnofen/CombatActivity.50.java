package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Screen that draws the play map with its HUD, combat log, radar and dialogs, and routes input
 * through GestureHandler.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    /**
     * Log window size. The tap test scales the height by uiScale but not the width.
     */
    public static int LOGWINDOWWIDTH = 920;
    public static int LOGWINDOWHEIGHT = 172;
    // HUD stats
    private float myWindowHeight, myWindowWidth, hudWidth, hudHeight;
    private int mapWidth, mapHeight;
    public OrthographicCamera camera;
    private OrthographicCamera cameraHUD;
    private OrthographicCamera cameraDialog;
    private float uiScale;
    private RadarDrawer radar;
    // characters
    private CharacterList characters;
    private ArrayList<CharacterRenderer> orderedCharacterList;
    private CharacterRenderer currentCharacter;
    private int currentCharacterIndex;
    private Boolean mapMode;
    TooltipItemList tooltipList;
    Boolean showPlacemarkers;
    private Boolean btnDelayEnabled;

    private ObjectList objects;

    private Boolean waitingForUserInput;

    //abilities
    private AbilitiesPanel abPanel;
    private Sprite btnAbility;
    private Boolean btnAbilityEnabled;
    private Boolean btnAbilitySelected;

    // movement order
    private TextureRegion orderPanelFrameTexture;
    /**
     * movementOrderStartingPic to movementOrderEndingPic is the inclusive range of order indices
     * shown in the bar. movementOrderPicSelected is set to -1 on every tap.
     */
    private float orderFrameX;
    private int movementOrderPicSelected;
    private int movementOrderMaxPics;
    private int movementOrderStartingPic;
    private int movementOrderEndingPic;
    private Boolean btnMovementOrderNextVisible;
    private Boolean btnMovementOrderPreviousVisible;
    Boolean fullScreen;
    Boolean combatMode;

    //quests
    private Quest.questResults questSuccess = Quest.questResults.NOTHING;

    /**
     * dayMinutes is minutes within the current day. day*1440 + dayMinutes gives absolute minutes.
     */
    private int dayMinutes;
    private int day;
    private float ciDialogScale;
    private float ciDialogW, ciDialogH;

    private Boolean tutorialWentBack;

    private int tutorialIndex;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private actionsToTake actionToTake;
    private Boolean dayTimerPaused;

    //messages
    private CalloutWindow tipWindow;
    private Boolean tipWindowRefreshed;
    private float combatLogHorizontalScaler;
    //maps
    private TiledMapTileLayer mapLayerHighlight;

    private CalloutWindow giveWindow;

    private GridSelectionStack selectionStack;

    private ConfirmDialog confirmDialog;
    private ConfirmDialog.results confirmResult;

    //info dialog
    private CharacterInfoDialog ciDialog;

    //textures
    private TextureRegion topRightCornerPanelTexture;
    private TextureRegion bottomRightCornerPanelTexture;
    private TextureRegion btnOKTexture;
    //buttons
    private Sprite btnMove;
    private Sprite btnAttack;
    private Sprite btnMenu;
    private Sprite btnForm;
    private Sprite btnItems;
    private Sprite btnDefend;
    private Sprite btnDelay;
    private Sprite btnLogSize;
    private Sprite btnCamp;
    private Sprite btnPlacemarker;
    private Sprite btnQuest;
    private Sprite btnReturn;
    private Sprite btnFullScreen;
    private Boolean nearLockedDoor, nearStuckDoor, nearBurnableObject;
    private Boolean mustConfirmTip;
    private Boolean btnMoveEnabled;
    private Boolean btnAttackEnabled;
    private Boolean btnDefendEnabled;
    private Boolean btnMenuEnabled;
    private Boolean btnCampEnabled;
    private Sprite btnMapZoomMinus;
    private Sprite btnMapZoomPlus;
    private Boolean btnMapZoomMinusEnabled;
    private Boolean btnMapZoomPlusEnabled;
    private Boolean tipWindowIsTooltip;
    private Sprite btnNormalZoom;
    private Boolean btnNormalZoomEnabled;
    private Boolean btnPlacemarkerEnabled;
    Library library;

    private Boolean btnItemsEnabled;
    private Boolean btnFormEnabled;
    private Boolean btnReturnEnabled;
    private Boolean btnQuestEnabled;

    /**
     * Passed to showConfirmDialog. NOTHING is used for information-only dialogs such as the quest
     * text.
     */
    public enum confirmTypes {
        NOTHING,
        RETURN_TO_TOWN,
        DISPLAY_MESSAGE,
        DISPLAY_FATAL_ERROR,
        DELETE_SAVE_FILE,
        SAVE_BEFORE_EXIT,
        RESTORE_FROM_BACKUP,
        QUIT_TUTORIAL,
        GENERATE_NEW_WORLD,
        NOTIFIED_GATE_ENABLED,
        EXIT_DEMO,
        MAIN_MENU
    }

    /**
     * Input handlers can record a pending action here instead of acting at once, as the demo
     * full-screen prompt does.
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

    /**
     * Inner class, so it reads and writes the screen's fields directly.
     */
    public class GestureHandler implements GestureDetector.GestureListener {

        /**
         * Checks run in a fixed priority order, and the first match returns. Earlier overlays
         * therefore block everything below them.
         */
        @Override
        public boolean tap(float x, float y, int count, int button) {
            // CASES
            // 1o) dialog visible (confirmdialog)
            // 2o) combat map visible (map)
            // 3o) characterinfodialog visible (ciDialog)
            // 4o) tipwindow visible (tipwindow)
            // 5o) abilitiesPanel visible (abPanel)
            // 6o) everything else

            Log.i("CombatActivity", "tap pointer: Pointer x/y: " + x + ", " + y);
            // Each camera has its own coordinate space. unprojected (world) is used for grid
            // cells, unprojectedHUD for HUD buttons and unprojectedDialog for the confirm dialog.
            // unproject overwrites the vector in place, so each needs its own copy.
            Vector3 unprojected = new Vector3(x, y, 0);
            Vector3 unprojectedHUD = new Vector3(x, y, 0);
            Vector3 unprojectedDialog = new Vector3(x, y, 0);
            camera.unproject(unprojected);
            cameraHUD.unproject(unprojectedHUD);
            cameraDialog.unproject(unprojectedDialog);

            // These are reset on every tap, before any branch can return early.
            movementOrderPicSelected = -1;
            waitingForUserInput = false;

            // The confirm dialog is modal. It consumes every tap, even one that misses both
            // buttons.
            if (confirmDialog.isVisible()) {
                // 1o) confirmation dialog
                if (confirmDialog.isOverOKButton(unprojectedDialog.x, unprojectedDialog.y)) {
                    confirmResult = ConfirmDialog.results.OK;
                    handleConfirm();
                } else if (confirmDialog.isOverCancelButton(unprojectedDialog.x, unprojectedDialog.y)) {
                    confirmResult = ConfirmDialog.results.CANCEL;
                    handleConfirm();
                }
                return true;
            }

            // Map view consumes every tap. The OK hit box starts 2.5 button widths left of centre
            // and is 2 buttons wide. Its bottom sits half a button above the screen bottom, and it
            // is 2 buttons tall. For example, with width 100, uiScale 1 and a 1920 window, it
            // spans x 710 to 910.
            if (mapMode) {
                // 2o) MAP VIEW
                // check for OK button
                float buttonsLeft = myWindowWidth * 0.5f - (float) btnOKTexture.getRegionWidth() * uiScale * 2.5f;
                float buttonsRight = buttonsLeft + (float) btnOKTexture.getRegionWidth() * uiScale * 2f;
                float buttonsBottom = -(myWindowHeight * 0.5f) + (float) btnOKTexture.getRegionHeight() * uiScale * 0.5f;
                float buttonsTop = buttonsBottom + (float) btnOKTexture.getRegionHeight() * uiScale * 2f;

                if (unprojectedHUD.y >= buttonsBottom && unprojectedHUD.y <= buttonsTop) {
                    if (unprojectedHUD.x >= buttonsLeft && unprojectedHUD.x <= buttonsRight) {
                        // OK button
                        library.playSound("close");
                        mapMode = false;
                        dayTimerPaused = false;
                    }
                }
                return true;
            }

            if (ciDialog != null) {
                if (ciDialog.isVisible()) {
                    // 3o) inventory view
                    // check for selector window first
                    if (ciDialog.showingCharacterSelector) {
                        if (ciDialog.characterSelectorSetUp) {
                            Log.i("CombatActivity", "HUD Pointer: Pointer x/y: " + unprojectedHUD.x + ", " + unprojectedHUD.y);
                            CharacterRenderer character = giveWindow.getCharacterClicked(unprojectedHUD.x, unprojectedHUD.y);
                            if (character != null) {
                                library.playSound("close");
                                ciDialog.needToCloseCharacterSelector = true;
                                ciDialog.inventoryClicked(ciDialog.getSelectedInventoryId(), CharacterInfoDialog.inventoryActions.GIVE, character);
                                ciDialog.refreshPage();
                            }
                            else
                            {
                                library.playSound("buzzer");
                                ciDialog.needToCloseCharacterSelector = true;
                                ciDialog.refreshPage();
                            }
                        }
                        return true;
                    }
                }
            }

            // 4o) tooltip was just closed
            if (tipWindow != null) {
                if (!tipWindowIsTooltip) {
                    if (!library.doingTutorial) {
                        if (tipWindow.isVisible()) {
                            if (mustConfirmTip) {
                                if (tipWindow.isOverCheckbox(unprojectedHUD.x, unprojectedHUD.y)) {
                                    tipWindow.setChecked(!tipWindow.getChecked());
                                    Log.i("CombatActivity", "Clicked tutorial checkbox");
                                    library.playSound("button1");
                                    tipWindow.hide();
                                    mustConfirmTip = false;
                                    dayTimerPaused = false;
                                }
                            } else {
                                tipWindow.hide();
                            }
                            return true;
                        }
                    }
                } else {
                    tipWindow.hide();
                }
            }

            // ability panel
            Boolean handledClick = false;
            if (abPanel.isVisible()) {
                if (abPanel.isOverPanel(unprojectedHUD.x, unprojectedHUD.y)) {
                    // During the tutorial, only these steps let the panel react. At any other step
                    // a tap on the panel falls through to the checks below.
                    if (!library.doingTutorial
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.clickFlamingArrow
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights
                            || tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility) {
                        String abilityLabel = abPanel.isOverButton(unprojectedHUD.x, unprojectedHUD.y);
                        clickedAbility(abilityLabel);
                        return true;
                    }
                } else {
                    abPanel.hide();
                    tooltipList.clear(TooltipItem.types.ABILITY);
                    btnAbilitySelected = false;
                    library.playSound("close");
                    // need to keep going; if anything else other than abilitypanel is clicked, hide it but still process action
                    handledClick = true;
                }
            }
            // fullscreen
            if (btnFullScreen.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                library.playSound("buttonClick");
                Log.i("CombatActivity", "fullScreenButton.clicked(" + !fullScreen + ")", false);
                if (Library.DEMO_MODE) {
                    actionToTake = actionsToTake.PROMPT_QUIT_DEMO;
                } else {
                    fullScreen = !fullScreen;
                    setFullScreen(fullScreen);
                }
                return true;
            }


            // tutorial window
            if (library.doingTutorial) {
                // With no action awaited, any tap that is not on the checkbox or Back advances the
                // tutorial by one tip.
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.NONE) {
                    // check for checkbox click
                    if (tipWindow.isOverCheckbox(unprojectedHUD.x, unprojectedHUD.y)) {
                        tipWindow.setChecked(!tipWindow.getChecked());
                        Log.i("CombatActivity", "Clicked tutorial checkbox");
                        library.playSound("button1");
                        return true;
                    } else {
                        tutorialWentBack = false;
                        if (tipWindow.isOverBackButton(unprojectedHUD.x, unprojectedHUD.y)) {
                            tutorialIndex = tutorialIndex - 1;
                            tutorialWentBack = true;
                            tipWindowRefreshed = false;
                            Log.i("CombatActivity", "Clicked tutorial button");
                            library.playSound("button1");
                            return true;
                        } else {
                            tipWindowRefreshed = false;
                            tutorialIndex = tutorialIndex + 1;
                            tipWindow.hide();
                            library.playSound("button2");
                            return true;
                        }
                    }
                }
            } else {
                // Outside the tutorial, a visible tip consumes the tap that hides it.
                if (tipWindow.isVisible()) {
                    tipWindow.hide();
                    library.playSound("close");
                    return true;
                }
            }

            // combat action panel
            if (currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.MOVING) {
                // MOVE
                if (btnMoveEnabled) {
                    if (btnMove.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        selectMovement();
                        return true;
                    }
                }

                // ATTACK
                if (btnAttackEnabled) {
                    if (btnAttack.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        selectAttack();
                        return true;
                    }
                }

                // ABILITY
                if (btnAbilityEnabled) {
                    if (btnAbility.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        selectAbility();
                        return true;
                    }
                }

                // CAMP or SMASH or BURN
                if (!library.doingTutorial) {
                    if (btnCampEnabled) {
                        if (btnCamp.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                            waitingForUserInput = false;
                            // The camp button doubles as smash and then burn. A nearby door takes
                            // priority over a burnable object.
                            if (nearStuckDoor || nearLockedDoor) {
                                selectSmash();
                            } else {
                                if (nearBurnableObject) {
                                    selectBurn();
                                } else {
                                    selectCamp();
                                }
                            }
                            return true;
                        }
                    }
                }

                // DEFEND
                if (btnDefendEnabled) {
                    if (btnDefend.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        selectDefend();
                        return true;
                    }
                }

                // DELAY
                if (!library.doingTutorial) {
                    if (btnDelayEnabled) {
                        if (btnDelay.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                            selectDelay();
                            return true;
                        }
                    }
                }

                // INVENTORY
                if (btnItemsEnabled) {
                    if (btnItems.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        waitingForUserInput = false;
                        // The items button is overloaded. Out of combat, near a locked door with
                        // lockpicking, it picks the lock. In combat it smashes or burns. Otherwise
                        // it opens the inventory, including out of combat next to a stuck door.
                        if (!combatMode && nearLockedDoor && currentCharacter.stats.canPickLocks()) {
                            selectLockpick();
                        }
                        else {
                            if (combatMode && (nearStuckDoor || nearLockedDoor)) {
                                selectSmash();
                            } else {
                                if (combatMode && nearBurnableObject) {
                                    selectBurn();
                                } else {
                                    selectInventory();
                                }
                            }
                        }
                        return true;
                    }
                }

                // FORMATION
                if (!library.doingTutorial && !combatMode) {
                    if (btnFormEnabled) {
                        if (btnForm.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                            library.playSound("open");
                            waitingForUserInput = false;
                            characters.moveToNextFormation();

                            return true;
                        }
                    }
                }

                // MENU
                if (btnMenu.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                    // Bounds are tested before enabled, so a tap on a disabled menu button falls
                    // through to later checks.
                    if (btnMenuEnabled) {
                        selectMenu();
                        return true;
                    }
                }

                // MAP ZOOM PLUS/MINUS and the rest of the HUD
                if (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.openDataDialog || tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat || tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies)) {
                    if (btnMapZoomPlus.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        if (btnMapZoomPlusEnabled) {
                            library.playSound("button3");
                            float currentZoom = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.RADAR_ZOOM);
                            // Zoom changes in steps of 0.4. The saved setting is radar.getScale()
                            // after setScale, not the raw sum.
                            currentZoom = currentZoom + 0.4f;

                            radar.setScale(currentZoom);
                            ScreenManager.getInstance().setSetting(GameSettings.settingNames.RADAR_ZOOM, radar.getScale());

                            Log.i("CombatActivity", "Map Zoom set to " + currentZoom);
                        }
                        // A tap on a disabled zoom button is still consumed.
                        return true;
                    }

                    if (btnMapZoomMinus.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        if (btnMapZoomMinusEnabled) {
                            library.playSound("button3");
                            float currentZoom = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.RADAR_ZOOM);
                            currentZoom = currentZoom - 0.4f;

                            radar.setScale(currentZoom);
                            ScreenManager.getInstance().setSetting(GameSettings.settingNames.RADAR_ZOOM, radar.getScale());
                            Log.i("CombatActivity", "Map Zoom set to " + currentZoom);
                        }
                        return true;
                    }

                    if (btnNormalZoom.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        if (btnNormalZoomEnabled) {
                            // The first tap ever only shows the hint. Later taps reset the zoom.
                            if (!library.gaveMessageAboutZoom) {
                                library.gaveMessageAboutZoom = true;
                                showMessage("To save a custom zoom for either combat or non-combat, pinch screen to set zoom then tap and hold here. ", true, true, true, "ZOOM");
                            } else {
                                selectNormalZoom();
                            }
                        }
                        return true;
                    }

                    if (btnPlacemarker.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        if (btnPlacemarkerEnabled) {
                            if (!library.gaveMessageAboutPlacemarker) {
                                library.gaveMessageAboutPlacemarker = true;
                                showMessage("You can toggle ground placemarkers for characters by tapping this button (only in combat). ", true, true, true, "PLACEMARKER");
                                return true;
                            } else {
                                // Out of combat, once the hint has been shown, a tap here is not
                                // consumed and falls through to the log, return and other checks.
                                if (combatMode) {
                                    library.playSound("button3");
                                    showPlacemarkers = !showPlacemarkers;
                                    ScreenManager.getInstance().getLibrary().getRenderer().usingPlacemarkers = showPlacemarkers;
                                    ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.SHOW_PLACEMARKERS, showPlacemarkers);
                                    return true;
                                }
                            }
                        } else {
                            // A tap on a disabled placemarker button is consumed.
                            return true;
                        }
                    }

                    // LOG SIZE
                    if (btnLogSize.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        library.playSound("button3");
                        // Android toggles between two log sizes. Other platforms cycle
                        // logWindowSize through 0, 1 and 2.
                        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
                            library.logWindowExpanded = !library.logWindowExpanded;
                        } else {
                            library.logWindowSize = library.logWindowSize + 1;
                            if (library.logWindowSize > 2)
                                library.logWindowSize = 0;
                        }
                        Log.i("CombatActivity", "Log size toggled");
                        // The screen size is reset before the post-HUD reset.
                        resetScreenSize();
                        resetScreenSizePostHUD();

                        return true;
                    }

                    // RETURN TO TOWN
                    if (btnReturn.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        if (btnReturnEnabled) {
                            library.playSound("button3");
                            showConfirmDialog("Are you sure you wish to use a crystal to return to town?", ConfirmDialog.widthTypes.WIDE, confirmTypes.RETURN_TO_TOWN, false);
                            return true;
                        }
                        // A tap on the return button is consumed even when it is disabled.
                        return true;
                    }

                    // QUEST
                    if (btnQuestEnabled && btnQuest.getBoundingRectangle().contains(unprojectedHUD.x, unprojectedHUD.y)) {
                        Quest q = library.getActiveQuest().getQuest();
                        String questText = "Current Quest: " + q.name + "\n\n";
                        questText = questText + q.story.replace("[BR]", "\n") + "\n\n";
                        questText = questText + "Goal: " + library.replaceLogMarkup(characters, q.goalEntry);
                        if (questSuccess == Quest.questResults.SUCCESS)
                            questText = questText + " (SUCCESSFUL!)";
                        else {
                            // FAILED is only shown when the active quest's duration is 0.
                            if (questSuccess == Quest.questResults.FAILURE && library.getActiveQuest().duration == 0)
                                questText = questText + " (FAILED!)";
                        }
                        questText = questText + "\n";

                        // Quests that expire immediately have no duration text. Their time left
                        // comes from overrideTimeLimit, and -1 means no limit, so nothing is
                        // added.
                        if (!library.getActiveQuest().getQuest().expiresImmediately) {
                            questText = questText + library.getActiveQuest().getDurationText() + "\n";
                        }
                        else {
                            if (library.overrideTimeLimit != -1) {
                                // minutes left = time limit - minutes elapsed since overrideDayTime
                                int timeLeft = (library.overrideTimeLimit - (day*1440 + dayMinutes - library.overrideDayTime));
                                int days;
                                String daysText = "";
                                String hrsText = "";
                                // Days are only split out strictly above 1440. Exactly 1440
                                // minutes keeps days at 0 and is shown as 24 hours.
                                if (timeLeft > 1440) {
                                    // 0.00069444446 is 1/1440, so this converts minutes to whole
                                    // days, truncating. For example, timeLeft 3000 gives 2.08,
                                    // which becomes 2 days.
                                    days = (int)(0.00069444446f * (float)timeLeft);
                                    if (days != 1)
                                        daysText = "s";
                                }
                                else
                                {
                                    days = 0;
                                }
                                // 0.016666668 is 1/60. This gives the total whole hours minus the
                                // hours already counted as days. For example, 3000 minutes is 50
                                // hours, minus 48, which leaves 2 hours.
                                int hrs =  (int)(0.016666668f * (float)(timeLeft)) - (days*24);
                                if (hrs!=1)
                                    hrsText = "s";

                                if (timeLeft < 60)
                                    questText = questText + "Less than an hour left to complete" + "\n";
                                else {
                                    if (timeLeft < 120)
                                        questText = questText + "Less than two hours left to complete" + "\n";
                                    else
                                    if (timeLeft > 1440)
                                        questText = questText + days + " day" + daysText + " and " + hrs + " hour" + hrsText + " left to complete" + "\n";
                                    else
                                        questText = questText + hrs + " hour" + hrsText + " left to complete" + "\n";
                                }
                            }
                        }
                        library.playSound("button3");
                        Log.i("CombatActivity", "quest text size=" + questText.length());
                        // Quest text longer than 1000 characters uses the five-argument overload.
                        if (questText.length() > 1000)
                            showConfirmDialog(questText, ConfirmDialog.widthTypes.EXTRA_WIDE, confirmTypes.NOTHING, true, true);
                        else
                            showConfirmDialog(questText, ConfirmDialog.widthTypes.EXTRA_WIDE, confirmTypes.NOTHING, true);
                        return true;
                    }

                    // CHARACTERS IN ORDER
                    float bottom = (hudHeight * 0.5f) - (uiScale * 30) - ((float) orderPanelFrameTexture.getRegionHeight() * uiScale);
                    float top = hudHeight * 0.5f;
                    float left = orderFrameX;
                    // The bar is (movementOrderMaxPics - 1) slots of 98 plus one last slot. That
                    // slot is 118 wide when the current character is in the visible range. For
                    // example, with uiScale 1, 5 pics and the current character visible, the width
                    // is 4*98 + 118 = 510.
                    float right = left + (98f* uiScale * (float) (movementOrderMaxPics - 1));
                    if (currentCharacterIndex >= movementOrderStartingPic && currentCharacterIndex <= movementOrderEndingPic)
                        right = right + (118f * uiScale);
                    else
                        right = right + (98f * uiScale);
                    Log.i("CombatActivity", "Left:" + left + ", Right:" + right + ", Top:" + top + ", bottom:" + bottom);
                    Log.i("CombatActivity", "unprojected x:" + unprojectedHUD.x + ", y:" + unprojectedHUD.y + ", movementOrderMaxPics=" + movementOrderMaxPics);
                    if (unprojectedHUD.y >= bottom && unprojectedHUD.y <= top) {
                        if (unprojectedHUD.x >= left && unprojectedHUD.x <= right) {
                            int index = movementOrderStartingPic;
                            float barEnding = left;
                            if (index == currentCharacterIndex)
                                barEnding = barEnding + (118f * uiScale);
                            else
                                barEnding = barEnding + (98f * uiScale);

                            // This walks slot by slot, adding each slot's width until the slot
                            // containing x is reached. Only the current character's slot is 118
                            // wide. The range check below drops any index that stepped past
                            // movementOrderEndingPic.
                            while (unprojectedHUD.x > barEnding && index <= movementOrderEndingPic) {
                                index++;
                                if (index == currentCharacterIndex)
                                    barEnding = barEnding + (118f * uiScale);
                                else
                                    barEnding = barEnding + (98f * uiScale);
                            }
                            Log.i("CombatActivity", "index=" + index + "(range " + movementOrderStartingPic + " to " + movementOrderEndingPic + ")");

                            if (index >= movementOrderStartingPic && index <= movementOrderEndingPic) {
                                selectPlayerByPosition(index);
                                return true;
                            }
                        }

                        // check for previous and next button
                        float buttonMovementOrderWidth = 40f * uiScale;
                        // Any tap left of the bar, inside the bar's vertical band, counts as
                        // PREVIOUS. NEXT only counts in a 40*uiScale strip right of the bar.
                        if (btnMovementOrderPreviousVisible && unprojectedHUD.x < left) {
                            library.playSound("click2");
                            Log.i("CombatActivity", "clicked PREVIOUS movement order button");
                            previousMovementOrder();
                            return true;
                        } else {
                            if (btnMovementOrderNextVisible &&
                                    unprojectedHUD.x > right && unprojectedHUD.x < (right + buttonMovementOrderWidth)) {
                                library.playSound("click2");
                                Log.i("CombatActivity", "clicked NEXT movement order button");
                                nextMovementOrder();
                                return true;
                            }
                        }
                    }

                    // CURRENT CHARACTER INFO
                    // check for characterinfowindow click
                    float CIleft = (-(hudWidth * 0.5f)) + (34f * uiScale);
                    float CIright = (212f * uiScale) + CIleft;
                    float CIbottom = (-(hudHeight * 0.5f)) + (39f * uiScale);
                    float CItop = CIbottom + (234f * uiScale);
                    Log.i("CombatActivity", "Left:" + CIleft + ", Right:" + CIright + ", Top:" + CItop + ", bottom:" + CIbottom);
                    if (!isDialogOpen() && unprojectedHUD.y >= CIbottom && unprojectedHUD.y <= CItop && unprojectedHUD.x >= CIleft && unprojectedHUD.x <= CIright) {
                        library.playSound("open");
                        // An existing dialog is re-initialised rather than rebuilt.
                        if (ciDialog == null) {
                            ciDialog = new CharacterInfoDialog(0, 0, ciDialogW, ciDialogH, orderedCharacterList, currentCharacter,
                                    currentCharacter, ScreenManager.getInstance().getAssetManager(), library,
                                    selectionStack, CharacterInfoDialog.displayPages.ATTRIBUTES, ciDialogScale, objects, false);
                        } else {
                            ciDialog.init(0, 0, ciDialogW, ciDialogH, orderedCharacterList, currentCharacter,
                                    currentCharacter, ScreenManager.getInstance().getAssetManager(), library, selectionStack,
                                    CharacterInfoDialog.displayPages.ATTRIBUTES, ciDialogScale, objects, false);
                        }
                        return true;
                    }

                    // MAP
                    float MAPleft = (int)(hudWidth * 0.5f) - (((float)topRightCornerPanelTexture.getRegionWidth() - 213f + 190f) * uiScale);
                    float MAPright = MAPleft + (380f * uiScale);
                    float MAPbottom = (int)(hudHeight * 0.5f) - (((float)topRightCornerPanelTexture.getRegionHeight() - 200f + 190f) * uiScale);
                    float MAPtop = MAPbottom + (380f * uiScale);
                    if (unprojectedHUD.y >= MAPbottom && unprojectedHUD.y <= MAPtop) {
                        if (unprojectedHUD.x >= MAPleft && unprojectedHUD.x <= MAPright) {
                            // MAP
                            selectMap();
                            return true;
                        }
                    }

                    // COMBAT LOG
                    float LOGleft = (int)(hudWidth * 0.5f) - ((float)bottomRightCornerPanelTexture.getRegionWidth() * uiScale * combatLogHorizontalScaler) + (60f * uiScale);
                    // The log width is LOGWINDOWWIDTH unscaled, while its height is scaled by
                    // uiScale.
                    float LOGright = LOGleft + LOGWINDOWWIDTH;
                    float LOGbottom = -(int)(hudHeight * 0.5f) + (20f * uiScale);
                    float LOGtop = LOGbottom + (LOGWINDOWHEIGHT*uiScale);
                    if (unprojectedHUD.y >= LOGbottom && unprojectedHUD.y <= LOGtop) {
                        if (unprojectedHUD.x >= LOGleft && unprojectedHUD.x <= LOGright) {
                            selectLog();
                            return true;
                        }
                    }
                }
            }
            // Grid taps are handled outside the tutorial, or during it only at these steps.
            if (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.playerMoved ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.freelyMoved ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStartsAgain ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.rangedTarget ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.startCombat
            )) {
                // handle click for player
                waitingForUserInput = false;
                dayTimerPaused = false;
                if (currentCharacter.isAcceptingInput() && !handledClick) {
                    Vector3 gridSpot = sceneToGrid(unprojected.x, unprojected.y);
                    Vector2 gridSpotPos = new Vector2(gridSpot.x, gridSpot.y);
                    // A count above 1 marks the tap as a double tap.
                    currentCharacter.setGridClicked(gridSpotPos, count > 1);

                    currentCharacter.setHandledClick(false);
                    Log.i("CombatActivity", "Pointer: x/y: " + unprojected.x + "," + unprojected.y + "   Grid x/y: " + (int) gridSpotPos.x + ", " + (int) gridSpotPos.y);
                    if (combatMode) {
                        // Taps outside the map bounds are ignored in combat.
                        if ((int) gridSpotPos.x >= 0 && (int) gridSpotPos.x <= mapWidth - 1 && (int) gridSpotPos.y >= 0 && (int) gridSpotPos.y <= mapHeight - 1) {
                            if (mapLayerHighlight != null) {
                                // Modes other than movement accept any cell. For movement, the
                                // cell must be highlighted or be the character's own cell. Any
                                // other cell clears the target and stops here.
                                if (currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT) {
                                    // for non-movement, clicking anywhere is fine
                                    Log.i("CombatActivity", "setting target spot to " + (int) gridSpotPos.x + "," + (int) gridSpotPos.y);
                                    setGridTarget((int) gridSpotPos.x, (int) gridSpotPos.y, true);
                                } else {
                                    // for movement, make sure grid spot is highlighted
                                    if (mapLayerHighlight.getCell((int) gridSpotPos.x, (int) gridSpotPos.y) != null) {
                                        Log.i("CombatActivity", "setting reticule to highlighted spot " + (int) gridSpotPos.x + "," + (int) gridSpotPos.y);
                                        setGridTarget((int) gridSpotPos.x, (int) gridSpotPos.y);
                                    } else {
                                        if ((int) gridSpotPos.x != (int) currentCharacter.getPositionX() || (int) gridSpotPos.y != (int) currentCharacter.getPositionY()) {
                                            Log.i("CombatActivity", "clearing target ");
                                            clearGridTarget();
                                            return true;
                                        }
                                        Log.i("CombatActivity", "setting reticule to character spot " + (int) gridSpotPos.x + "," + (int) gridSpotPos.y);
                                        setGridTarget((int) gridSpotPos.x, (int) gridSpotPos.y, true);
                                    }
                                }
                            }
                        }
                    } else {
                        // Out of combat, when the formation leader has a movement pattern, each
                        // other player-controlled member on the expedition switches to
                        // MOVE_THEN_FOLLOW.
                        if (!currentCharacter.getMovementPattern().equals("") && currentCharacter.isFormationLeader) {
                            for (int i = 0; i < characters.getExpeditionPlayers().size(); i++) {
                                CharacterRenderer character = characters.getExpeditionPlayers().get(i);
                                if (!character.isFormationLeader && character.isPlayerControlled()) {
                                    if (character.isOnExpedition()) {
                                        Log.i("CombatActivity", "Assigning MOVE_THEN_FOLLOW to non-formation leader " + character.stats.getCharacterName());
                                        character.setMode(CharacterRenderer.tapSelectionModes.MOVE_THEN_FOLLOW, 0);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // current character is not accepting input

                    if (!currentCharacter.stats.canMove()) {
                        String str = currentCharacter.stats.getCharacterName() + " can't move!";
                        // Reaching max carry weight, not just exceeding it, gives the
                        // over-encumbered message.
                        if (currentCharacter.stats.carryWeight >= currentCharacter.stats.getMaxCarryWeight()) {
                            str = currentCharacter.stats.getCharacterName() + " is over-encumbered and can't move!";
                        }
                        addToHistoryLog(str);
                        library.playSound("buzzer");
                    }
                    else
                    {
                        // Tapping while moving stops the movement.
                        if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MOVING) {
                                currentCharacter.resetMovement();
                                currentCharacter.resetMovingTo();
                        }
                        else
                        {
                            if (!combatMode) {
                                // Out of combat, once nothing is going on, a tap returns an
                                // AFFECTED or idle character to CHECKING_MOVEMENT.
                                if ((currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.AFFECTED || currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.NOTHING) && !anythingGoingOn()) {
                                    Log.i("CombatActivity", "takeAction(): ending AFFECTED mode");
                                    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);
                                    return true;
                                }
                            }
                        }
                    }
                    Log.i("CombatActivity", "Pointer: Not accepting input --- " + currentCharacter.getMode().toString());
                }
            }
            // Every tap is reported as handled.
            return true;
        }

    }

}
