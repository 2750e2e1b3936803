package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {



    private CharacterRenderer currentCharacter;

    public OrthographicCamera camera;
    private SpriteBatch batch;	// Spritebatch for all of our 2D drawing needs.
    private AbilitiesPanel abPanel;
    private float abPanelScale;

    private OrthographicCamera cameraHUD;
    private OrthographicCamera cameraDialog;
    private Stage stage;
    private InputMultiplexer multiplexer;
    private ConfirmDialog confirmDialog;
    private CharacterInfoDialog ciDialog;
    private DataDialog dataDialog;
    private ContainerWindow conDialog;
    private CalloutWindow tipWindow;
    private float myWindowWidth;
    private float hudWidth;
    private float hudHeight;
    private float ddDialogScale;
    private TextureRegion rightPanelTexture;
    private TextureRegion topRightCornerPanelTexture;
    private TextureRegion bottomRightCornerPanelTexture;
    Boolean pauseAction;
    Boolean combatMode;
    private Boolean cdinfoError;
    private Boolean btnReturnEnabled;
    private Boolean hasCrystal;
    private float uiScale;
    private Boolean recalcLighting;
    private Boolean dayTimerPaused;
    public ObjectItem currentObjectItem;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private TutorialObject.actionsRequired tutorialActionTaken;
    private Boolean pollQuestSuccess;

    private CalloutWindow giveWindow;
    CharacterListItem.sizes giveListSize;
    private CalloutWindow.fontSizes tipFontSize;

    private CharacterList characters;
    private ObjectList objects; // objects on the grid map

    private GridSelectionStack selectionStack;
    Library library;
    private float VIRTUAL_HEIGHT;


    /**
     * Called each frame. It does nothing while ciDialog is null or hidden. The first visible frame
     * runs one-time setup, and later frames draw the stage plus any sub-view (give list, portrait,
     * close-up picture). The frame after the dialog asks to close runs teardown and brings back
     * continuous rendering.
     */
    public void updateCharacterInfoDialog() {
        /*********** CHARACTER INFORMATION DIALOG ************/
        if (ciDialog == null) return;
        if (!ciDialog.isVisible()) return;

        // Setup runs once per opening because markAsSetUp flips wasSetUp. Rendering goes on-demand
        // so the map stops redrawing behind the modal, and requestRendering queues one frame so
        // the dialog appears.
        if (!ciDialog.wasSetUp()) {
            Log.i("CombatActivity", "setting up Character Info Dialog.");
            pauseAction = true;

            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();

            ciDialog.markAsSetUp();
            dayTimerPaused = true;
            // Outside the tutorial the stage always takes input. During the tutorial it only does
            // so while one of these four actions is awaited; otherwise input stays where the
            // tutorial set it.
            if (!library.doingTutorial || (tutorialWaitingForAction == TutorialObject.actionsRequired.closeCharacterInfoDialog ||
                                            tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies ||
                                            tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat ||
                                            tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility))  setStageAsInputProcessor(); // don't allow manual input until tutorial dialog is closed

            batch.setProjectionMatrix(cameraDialog.combined);
            ciDialog.show(stage);

            if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog) {
                tutorialActionTaken = TutorialObject.actionsRequired.openCharacterInfoDialog;
            }
        }

        // This branch always returns, so everything after the block is teardown.
        if (!ciDialog.needToCloseDialog()) {

            pollQuestSuccess = true;
            batch.setProjectionMatrix(cameraHUD.combined);

            // If the confirm dialog or callout window is visible, don't allow mouse input on the stage.
            if (isGiveWindowVisible() || confirmDialog.isVisible()) {
                Gdx.input.setInputProcessor(multiplexer);
            }
            else {setStageAsInputProcessor();}
            stage.act(Gdx.graphics.getDeltaTime());

            // Draw errors are caught so a failing frame does not stop the render loop. cdinfoError
            // limits logging to the first failure per opening and is cleared at teardown.
            try {
                stage.draw();
            }
            catch (Exception e) {
                if (!cdinfoError) Log.i("CombatActivity", "Error while drawing CharacterInfoDialog: " + e.toString());
                cdinfoError = true;
            }

            cameraHUD.update();

            if (ciDialog.showingCharacterSelector) {
                // The candidate list is built once per opening of the selector, guarded by
                // characterSelectorSetUp. It leaves out the dialog's own character, characters not
                // under player control, and summons. The allowed range is 6 squares out of combat
                // and 1 in combat, measured by library.getDistance. candidateCount always equals
                // nearbyCharacters.size().
                if (!ciDialog.characterSelectorSetUp) {
                    ciDialog.characterSelectorSetUp = true;

                    // compile list of nearby characters to fill the list
                    // Only allow friendly character who are within 6 grid squares when out-of-combat.
                    // Within combat, only allow friendly characters who are adjacent to the current character.
                    int maxDistance;
                    ArrayList<CharacterRenderer> nearbyCharacters = new ArrayList<>();
                    int candidateCount = 0;

                    if (!combatMode) maxDistance = 6;
                    else maxDistance = 1;

                    for (int i=0; i < characters.getExpeditionPlayers().size(); i++) {
                        CharacterRenderer candidate = characters.getExpeditionPlayers().get(i);
                        if (!candidate.getId().equals(ciDialog.getCurrentCharacter().getId())) {
                            if (candidate.isPlayerControlled()) { // only allow player-controlled characters on this list
                                if (!candidate.stats.isSummons()) { // don't allow summons on this list
                                    if (library.getDistance(candidate.getGridX(), candidate.getGridY(), ciDialog.getCurrentCharacter().getGridX(), ciDialog.getCurrentCharacter().getGridY()) <= maxDistance) {
                                        nearbyCharacters.add(candidate);
                                        candidateCount++;
                                        Log.i("CombatActivity", candidate.stats.getCharacterName() + " added to give list");
                                    }
                                }
                            }
                        }
                    }

                    // With no candidates the window is never shown, but characterSelectorSetUp
                    // stays true. The list is not rebuilt, and the user gets the tooltip and
                    // buzzer instead.
                    if (candidateCount > 0) {
                        giveWindow.setViewportSize(1920.0001f, VIRTUAL_HEIGHT * 100f);
                        giveWindow.showBackButton(false);
                        giveWindow.setFontSize(tipFontSize);
                        giveWindow.hideCheckbox();
                        giveWindow.setText("XCXGive to:");
                        giveWindow.setTail(false);
                        giveWindow.setTailType(CalloutWindow.tailTypes.NONE);
                        giveWindow.setCharacterList(nearbyCharacters, giveListSize, myWindowWidth * 0.50f, true, true);
                        float xPosition = 0;
                        float yPosition = 0;
                        giveWindow.setPosition(xPosition, yPosition);
                        giveWindow.disableAutoHide(); // if user clicked on window but not on a list item, then don't automatically hide.
                        giveWindow.show();
                        // The give window is drawn by this method, not by the stage, so input goes
                        // to the multiplexer while it is showing.
                        Gdx.input.setInputProcessor(multiplexer);
                    }
                    else {
                        String noNearbyCharacter;
                        if (!combatMode) noNearbyCharacter = "Must be within six grid squares of someone to hand them stuff.";
                        else noNearbyCharacter = "Must be next to someone to hand them stuff.";

                        ciDialog.setTooltip(noNearbyCharacter);
                        ciDialog.refreshPage();
                        library.playSound("buzzer");
                    }
                }

                else { // if the character selector window is already set up.
                    if (!ciDialog.needToCloseCharacterSelector) {
                        batch.setProjectionMatrix(cameraHUD.combined);
                        giveWindow.draw(batch, Gdx.graphics.getDeltaTime());
                    }
                    else {
                        // Closing the selector hides the window and returns input to the stage.
                        // characterSelectorSetUp is not reset here.
                        ciDialog.showingCharacterSelector = false;
                        giveWindow.hide();
                        setStageAsInputProcessor();
                    }
                }
            }

            else if (ciDialog.showingCharacterPortrait) {
                if (!ciDialog.characterPortraitSetUp) {
                    ciDialog.characterPortraitSetUp = true;
                    // The DataDialog is created once and re-initialized with init on later
                    // openings, using the same arguments. It is 60% of the dialog viewport wide
                    // and full height; a 1920-wide viewport gives 1152.
                    if (dataDialog == null) {
                        dataDialog = new DataDialog(cameraDialog, (int) (cameraDialog.viewportWidth * 0.6f), (int) (cameraDialog.viewportHeight), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PORTRAIT, null, ddDialogScale, false, false);
                    }
                    else {
                        dataDialog.init(cameraDialog, (int) (cameraDialog.viewportWidth * 0.6f), (int) (cameraDialog.viewportHeight), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PORTRAIT, null, ddDialogScale, false, false);
                    }
                    dataDialog.setSelectedCharacter(ciDialog.selectedCharacter); // set character
                    dataDialog.refreshDisplay();
                    setStageAsInputProcessor();
                }

                else { // if the portrait display has already been set up.
                    if (!ciDialog.needToCloseCharacterPortrait) {
                        // updateDataDialog runs the data dialog's own setup and close. Once it is
                        // no longer visible, control returns to ciDialog, and the setup flag is
                        // cleared so the next opening initializes again.
                        updateDataDialog();
                        // If the data dialog has been closed, give control back to ciDialog.
                        if (dataDialog == null || !dataDialog.isVisible()) {
                            Log.i("CombatActivity", "dataDialog is null, giving control back to ciDialog. ");
                            ciDialog.showingCharacterPortrait = false;
                            ciDialog.characterPortraitSetUp = false;
                            ciDialog.showAndCenter(stage); // go back to the character info dialog
                            setStageAsInputProcessor();
                            Gdx.graphics.requestRendering();
                        }
                    }
                }
            }

            else if (ciDialog.showingCloseupPic) {
                if (!ciDialog.closeupPicSetUp) {
                    ciDialog.closeupPicSetUp = true;
                    if (dataDialog == null) {
                        dataDialog = new DataDialog(camera, (int) (cameraDialog.viewportWidth * 0.6f), (int) (cameraDialog.viewportHeight), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ddDialogScale, false, false);
                    }
                    else {
                        dataDialog.init(camera, (int) (cameraDialog.viewportWidth * 0.6f), (int) (cameraDialog.viewportHeight), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ddDialogScale, false, false);
                    }
                    Log.i("CombatActivity", "The id of the selected item from ciDialog is " + ciDialog.getSelectedInventoryItemId());
                    Log.i("CombatActivity", "the original spot is " + ciDialog.getSelectedInventoryId());
                    InventoryItem focusItem;
                    if (ciDialog.getCurrentCharacter() != null) {
                        Log.i("CombatActivity", "current character info " + ciDialog.getCurrentCharacter().stats.getCharacterName());
                        focusItem = ciDialog.getSelectedInventoryItem();
                        if (focusItem != null){
                            Log.i("CombatActivity", "item name is " + focusItem.getName());
                            // The female thumbnail is chosen only for armor, and only when gender
                            // starts with "f" in any case, as in "Female" or "F".
                            Boolean female = false;

                            if (focusItem.armor != null) {
                                if (ciDialog.getCurrentCharacter().stats.gender.toLowerCase().startsWith("f")) female = true;
                            }

                            dataDialog.setPicture(focusItem.getItemThumbnail(female), focusItem.getName(), focusItem.getRarity());
                        }
                        else {
                            Log.i("CombatActivity", "couldn't get inventory item");
                        }
                    }

                    dataDialog.refreshDisplay();
                    setStageAsInputProcessor();
                }

                else { // if the closeup picture display has already been set up.
                    if (!ciDialog.needToCloseCloseupPic) {
                        updateDataDialog();
                        // If the data dialog has been closed, give control back to ciDialog.
                        if (dataDialog == null || !dataDialog.isVisible()) {
                            Log.i("CombatActivity", "dataDialog is null, giving control back to ciDialog. ");
                            dataDialog.clearPicture();
                            ciDialog.showingCloseupPic = false;
                            ciDialog.closeupPicSetUp = false;
                            ciDialog.showAndCenter(stage); // go back to the character info dialog
                            setStageAsInputProcessor();
                            Gdx.graphics.requestRendering();
                        }
                    }
                }
            }


            if (library.doingTutorial && currentCharacter.isPlayerControlled() || tipWindow.isVisible()) {
                updateTipWindow(Gdx.graphics.getDeltaTime());
            }

            return;
        }

        // Teardown runs once, on the frame after the dialog asks to close.
        Log.i("CombatActivity", "kill character info dialog. ");
        ciDialog.closeDialog();
        cdinfoError = false; // make sure to reset this to false after closing the dialog
        pauseAction = false;
        // The crystal check is redone because the inventory may have changed, and the return
        // button follows its result.
        hasCrystal = (checkForCrystals() && !library.crystalNotAllowed);
        checkForQuestSpecialItems();
        btnReturnEnabled = hasCrystal;

        dayTimerPaused = false;
        recalcLighting = true;
        // inventoryChanged is one flag shared by all player-controlled characters. If any one of
        // them changed, every player-controlled character recalculates carry weight and drops its
        // stored animations. That is why this loop must finish before the next one starts.
        boolean inventoryChanged = false;
        for (int i = 0; i < characters.getAllOnCombatScreen().size(); i++) {
            CharacterRenderer tempRenderer = characters.getAllOnCombatScreen().get(i);
            if (tempRenderer.isPlayerControlled()) {
                if (tempRenderer.inventoryChanged) inventoryChanged = true;
            }
        }


        for (int i = 0; i < characters.getAllOnCombatScreen().size(); i++) {
            CharacterRenderer tempRenderer = characters.getAllOnCombatScreen().get(i);
            if (tempRenderer.isPlayerControlled()) {
                tempRenderer.toggleMyWeapons();

                // Out of combat with weapons sheathed, a character who was using a torch gets one
                // equipped again from inventory. wieldingTorch is set after this so it reflects
                // the outcome.
                if (!tempRenderer.inCombat && !tempRenderer.weaponsDrawn && tempRenderer.usingTorchNonCombat) {
                    if (!tempRenderer.usingTorch()) tempRenderer.equipTorchFromInventory(); // if non-combat, reset equipped torch after inventory closed.
                }

                tempRenderer.wieldingTorch = tempRenderer.usingTorch();

                if (inventoryChanged) {
                    Log.i("CombatActivity", tempRenderer.stats.getCharacterName() + " inventory changed");
                    tempRenderer.calculateCarryWeight();
                    tempRenderer.animations.setCurrentAnimation(tempRenderer.getDefaultAnimationName(), "", 0.0f);
                    tempRenderer.inventoryChanged = false;
                    // clear pre-rendered animations
                    tempRenderer.animations.clearAllStoredAnimations();
                    tempRenderer.animations.clearPreRenderedTR();
                }
            }
        }

        // If another dialog is still open the stage keeps input; otherwise the multiplexer gets
        // it.
        if (isDialogOpen()) setStageAsInputProcessor();
        else  Gdx.input.setInputProcessor(multiplexer);
        library.getRenderer().updateObjectPositions();

        if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.closeCharacterInfoDialog) {
            tutorialActionTaken = TutorialObject.actionsRequired.closeCharacterInfoDialog;
        }

        // Restores the continuous rendering that setup turned off.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        System.gc();
    }

    /**
     * Same per-frame lifecycle as the character info dialog: setup once, draw each frame while
     * open, teardown once on close.
     */
    public void updateContainerDialog() {
        if (conDialog == null) return;
        if (!conDialog.isVisible()) return;

        if (!conDialog.wasSetUp()) {
            Log.i("CombatActivity", "setting up Container Dialog.");
            pauseAction = true;

            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();

            conDialog.markAsSetUp();
            dayTimerPaused = true;
            setStageAsInputProcessor();
            conDialog.show(stage);
        }

        if (!conDialog.needToCloseDialog()) {
            pollQuestSuccess = true;
            batch.setProjectionMatrix(cameraHUD.combined);
            conDialog.update();
            if (conDialog.needRefesh) conDialog.refreshDisplay(); // refresh the display when the dialog asks for it
            if (!confirmDialog.isVisible()) setStageAsInputProcessor();
            else Gdx.input.setInputProcessor(multiplexer);
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
            cameraHUD.update();
            return;
        }

        Log.i("CombatActivity", "kill container dialog. ");
        conDialog.closeDialog();
        tipWindow.hide();
        pauseAction = false;
        dayTimerPaused = false;

        hasCrystal = (checkForCrystals() && !library.crystalNotAllowed);
        checkForQuestSpecialItems();
        btnReturnEnabled = hasCrystal;
        recalcLighting = true;

        // A container left with no container-only items is marked empty. A tile whose linkedId is
        // "XXX" is removed from the map once getContainerItems is empty; other tiles stay.
        if (currentObjectItem != null) {
            if (currentObjectItem.isContainer) {
                Log.i("CombatActivity", "container has " + objects.getContainerOnlyItems(currentObjectItem).size() + " items still in it");

                if (objects.getContainerOnlyItems(currentObjectItem).size() == 0) {
                    currentObjectItem.empty = true;
                }
                else {
                    for (ObjectItem item : objects.getContainerOnlyItems(currentObjectItem)) {
                        if (item.item != null) Log.i("CombatActivity", "   " + item.item.getName());
                        else Log.i("CombatActivity", "   " + item.mapTileId);
                    }
                }
            }

            MapTile tile = currentObjectItem.getMapTile(library);
            if (tile != null) {
                Log.i("CombatActivity", "closing container " + tile.description + " id=" + tile.id + " (linkedId=" + tile.linkedId + ")");
                Log.i("CombatActivity", "surface TileId=" + library.getRenderer().getSurfaceTileId((int) currentCharacter.getGridX(), (int) currentCharacter.getGridY()));

                if (tile.linkedId.equals("XXX")) {
                    if (objects.getContainerItems(currentObjectItem).size() == 0) {
                        objects.removeObjectItem(currentObjectItem, true);
                    }
                    else {
                        Log.i("CombatActivity", "still " + objects.getContainerItems(currentObjectItem).size() + " items left in container");
                    }
                }
                currentObjectItem = null;
            }
        }
        library.getRenderer().updateObjectPositions();
        currentObjectItem = null;
        currentCharacter.animations.clearPreRenderedTR();

        Log.i("CombatActivity", "updating object lighting");
        // Lighting is recomputed around currentCharacter's grid cell, so currentCharacter must be
        // non-null when a container closes.
        library.getRenderer().updateObjectLighting(selectionStack, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY());

        library.getRenderer().updateCharacterPositions(selectionStack);

        if (isDialogOpen()) setStageAsInputProcessor();
        else  Gdx.input.setInputProcessor(multiplexer);

        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        System.gc();
    }

    /**
     * Returns early during the tutorial unless one of these four actions is awaited. In other
     * tutorial steps the data dialog is neither set up nor drawn.
     */
    public void updateDataDialog() {
        if (dataDialog == null) return;
        if (!dataDialog.isVisible()) return;
        if (library.doingTutorial && (tutorialWaitingForAction != TutorialObject.actionsRequired.monsterDies &&
                tutorialWaitingForAction != TutorialObject.actionsRequired.endCombat &&
                tutorialWaitingForAction != TutorialObject.actionsRequired.openDataDialog &&
                tutorialWaitingForAction != TutorialObject.actionsRequired.closeDataDialog)) return;

        if (!dataDialog.wasSetUp()) {
            Log.i("CombatActivity", "setting up Data Dialog.");
            dataDialog.markAsSetUp();
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            dayTimerPaused = true;
            setStageAsInputProcessor();
            batch.setProjectionMatrix(cameraDialog.combined);
            dataDialog.show(stage);

            // During the openDataDialog step, input goes to the multiplexer right after show,
            // instead of staying with the stage.
            if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.openDataDialog) {
                tutorialActionTaken = TutorialObject.actionsRequired.openDataDialog;
                Gdx.input.setInputProcessor(multiplexer);
            }
        }

        // Unlike the other dialogs, this one draws with the dialog camera's projection.
        if (!dataDialog.needToCloseDialog()) {
            if (!confirmDialog.isVisible()) setStageAsInputProcessor();
            batch.setProjectionMatrix(cameraDialog.combined);
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
            cameraDialog.update();
            return;
        }

        Log.i("CombatActivity", "kill data dialog. ");
        dataDialog.closeDialog();
        // pauseAction is left alone because this dialog's setup never sets it.
        dayTimerPaused = false;
        if (isDialogOpen()) setStageAsInputProcessor();
        else  Gdx.input.setInputProcessor(multiplexer);

        if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.closeDataDialog) {
            tutorialActionTaken = TutorialObject.actionsRequired.closeDataDialog;
        }

        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
    }

    /**
     * Drawn only while visible, with the dialog camera's projection.
     */
    public void updateConfirmDialog() {
        if (!confirmDialog.isVisible()) return;

        batch.setProjectionMatrix(cameraDialog.combined);

        confirmDialog.draw(batch, Gdx.graphics.getDeltaTime());
    }

    public void updateAbilitiesPanel(float delta) {
        if (!abPanel.isVisible()) return;

        abPanel.draw(batch, delta, combatMode);
    }

    /**
     * Places the panel from the HUD size and panel textures. Item width is icon plus two margins,
     * so 64 + 2*8 = 80.
     */
    public void initializeAbilitiesPanel() {
        abPanel.setScale(abPanelScale);
        float myAbilityItemWidth = abPanel.ICON_SIZE + (abPanel.MARGIN * 2);
        // hudHeight minus 90% of both corner heights scaled by uiScale: 1080 - 90 - 90 = 900 for
        // 100-pixel corners at scale 1.
        float myStartingY = hudHeight - (topRightCornerPanelTexture.getRegionHeight() * 0.9f * uiScale) - (bottomRightCornerPanelTexture.getRegionHeight() * 0.9f * uiScale);
        // Half the HUD width minus the scaled right panel width: 960 - 200 = 760 for a 1920 HUD
        // and a 200-pixel panel.
        float myStartingX = (hudWidth * 0.5f) - (rightPanelTexture.getRegionWidth() * uiScale);
        abPanel.setStartEndPosition(myStartingX, 0, myAbilityItemWidth, myStartingY, AbilitiesPanel.slideDirections.LEFT);

        // Abilities are filled only when there is a current character; otherwise the panel keeps
        // its previous list.
        if (currentCharacter != null) {
            abPanel.fillList(currentCharacter.stats.getDisplayedAbilities(), currentCharacter);
        }
    }
}
