package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

/**
 * Town screen. Each update method drives one dialog per frame with the same cycle: set up once
 * when it becomes visible, act and draw while open, then tear down and hand input back when it
 * asks to close.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    OrthographicCamera camera;
    SpriteBatch batch;
    private Stage stage;
    private InputMultiplexer multiplexer;
    private float myWindowHeight;
    private float rightEdge;
    CharacterInfoDialog ciDialog;
    BuySellWindow bsDialog;
    UpgradeWindow upDialog;
    DataDialog dataDialog;
    CharacterList characters;
    private ContainerWindow conDialog;
    Library library;
    CharacterListItem.sizes charListSize;
    private CalloutWindow tipWindow;
    private int firstJobToDisplay;
    private Boolean triggerScreenWipe;
 
    CalloutWindow.fontSizes speechSize;
    private float ciScale;
    private Boolean pauseAction;
    Boolean hasNugget;
    private Boolean mainCharacterHasLoot;
    private Boolean mainCharacterOwnsWeapon;
    private Boolean btnBuyVisible;
    private Boolean btnDLCChestEnabled;
    Building selectedBuilding;
    Building currentBuilding;
    Boolean buildingSetUp;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private TutorialObject.actionsRequired tutorialActionTaken;

    private Boolean cdinfoError;
    private actions pendingAction;

    /**
     * Returns at once when there is no character info dialog or it is hidden. Otherwise it also
     * runs the sub-views the dialog opens: the give-to selector, the portrait and the item
     * close-up.
     */
    public void updateCharacterInfoDialog() {

        if (ciDialog == null) {return;}
        if (!ciDialog.isVisible()) {return;}

        // The dialog is marked as set up before anything else, so this block runs once per opening
        // even though this method runs every frame.
        if (!ciDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Character Info Dialog.");
            ciDialog.markAsSetUp();
            if (tipWindow != null) {tipWindow.hide();}
            // During the tutorial the multiplexer keeps input instead of the stage.
            if (!library.doingTutorial) {
                setStageAsInputProcessor();
            }
            ciDialog.showAndCenter(stage);
            Gdx.graphics.requestRendering();
            if (library.doingTutorial) {
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog) {
                    tutorialActionTaken = TutorialObject.actionsRequired.openCharacterInfoDialog;
                }
            }
        }

        if (!ciDialog.needToCloseDialog()) {
            stage.act(Gdx.graphics.getDeltaTime());
            try {
                stage.draw();
            } catch (Exception err) {
                // Drawing errors are swallowed so one bad frame does not stop the screen. Only the
                // first error is logged; the flag is cleared when the dialog closes, so the next
                // opening logs again.
                if (!cdinfoError) {
                    Log.i("TownActivity", "Error while drawing CharacterInfoDialog: " + err.toString());
                }
                cdinfoError = true;
            }
            if (ciDialog.showingCharacterSelector) {
                // The character selector has two phases: the first frame builds the list and shows
                // the callout, and later frames draw it or tear it down.
                if (!ciDialog.characterSelectorSetUp) {
                    ciDialog.characterSelectorSetUp = true;
                    ArrayList<CharacterRenderer> giveList = new ArrayList<>();
                    for (int i = 0; i < characters.getPlayers().size(); i++) {
                        CharacterRenderer newPlayer = characters.getPlayers().get(i);
                        // Players are matched by id, so the character whose dialog is open is left
                        // out. With only one player the list is empty but the callout is still
                        // shown.
                        if (! newPlayer.getId().equals(ciDialog.getCurrentCharacter().getId())) {
                            giveList.add(newPlayer);
                            Log.i("TownActivity", newPlayer.stats.getCharacterName() + " added to give list");
                        }

                    }
                    tipWindow.showBackButton(false);
                    tipWindow.hideCheckbox();
                    tipWindow.setFontSize(speechSize);
                    tipWindow.setText("XCXGive to:");
                    tipWindow.setTail(false);
                    tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
                    // The list is half of rightEdge wide and centred on the screen: with rightEdge
                    // 1280 and height 720 it is 640 wide at (640, 360).
                    tipWindow.setCharacterList(giveList, charListSize, rightEdge * .5f, true, true);
                    tipWindow.setPosition((int) (rightEdge * 0.5f), (int) (myWindowHeight * 0.5f));
                    tipWindow.disableAutoHide();
                    tipWindow.show();
                    // Input goes back to the multiplexer rather than the stage while the selector
                    // is showing.
                    Gdx.input.setInputProcessor(multiplexer);
                } else {
                    if (!ciDialog.needToCloseCharacterSelector) {
                        tipWindow.draw(batch,Gdx.graphics.getDeltaTime());
                    } else {
                        ciDialog.showingCharacterSelector = false;
                        tipWindow.hide();
                        setStageAsInputProcessor();
                    }
                }
            } else if (ciDialog.showingCharacterPortrait) {
                if (!ciDialog.characterPortraitSetUp) {
                    ciDialog.characterPortraitSetUp = true;

                    // One DataDialog is kept and re-initialised with init() for each use. The
                    // portrait page is 0.6 of rightEdge wide and full height: 768 x 720 for a 1280
                    // x 720 window.
                    if (dataDialog == null) {
                        dataDialog = new DataDialog(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 1.0f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PORTRAIT, null, ciScale, false, false);
                    } else {
                        dataDialog.init(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 1.0f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PORTRAIT, null, ciScale, false, false);
                    }
                    dataDialog.setSelectedCharacter(ciDialog.selectedCharacter);
                    dataDialog.refreshDisplay();
                    setStageAsInputProcessor();

                } else {
                    if (!ciDialog.needToCloseCharacterPortrait) {
                        updateDataDialog();
                        // When the data dialog is gone, the portrait flags are cleared so the next
                        // request runs the set-up again, and ciDialog is shown again and takes
                        // input back.
                        if (dataDialog == null || !dataDialog.isVisible()) {
                            Log.i("TownActivity", "dataDialog is null, giving control back to ciDialog. ");
                            ciDialog.showingCharacterPortrait = false;
                            ciDialog.characterPortraitSetUp = false;
                            ciDialog.showAndCenter(stage);
                            setStageAsInputProcessor();
                            Gdx.graphics.requestRendering();
                        }
                    }
                }

            } else if (ciDialog.showingCloseupPic) {
                if (!ciDialog.closeupPicSetUp) {
                    ciDialog.closeupPicSetUp = true;
                    if (dataDialog == null) {
                        // The close-up page is shorter and scaled down: 0.8 of the height and 0.9
                        // of ciScale, so 768 x 576 for a 1280 x 720 window.
                        dataDialog = new DataDialog(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 0.8f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ciScale * 0.9f, false, false);
                    } else {
                        dataDialog.init(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 0.8f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ciScale * 0.9f, false, false);
                    }
                    Log.i("TownActivity", "The id of the selected item from ciDialog is " + ciDialog.getSelectedInventoryItemId());
                    Log.i("TownActivity", "the original spot is " + ciDialog.getSelectedInventoryId());
                    if (ciDialog.getCurrentCharacter() != null) {

                        Log.i("TownActivity", "current character info " + ciDialog.getCurrentCharacter().stats.getCharacterName());
                        InventoryItem item = ciDialog.getSelectedInventoryItem();
                        if (item != null) {
                            Log.i("TownActivity", "item name is " + item.getName());
                            // Armor that has an alternate thumbnail is shown flipped when the
                            // wearer's gender is "Female".
                            Boolean flipped = false;
                            if (item.armor != null) {
                                if (item.armor.usesAltThumbnail() && ciDialog.getCurrentCharacter().stats.gender.equals("Female")) {
                                    flipped = true;
                                }
                            }
                            // Items that are neither weapon nor armor take their picture from the
                            // "inventory" atlas by thumbnail name.
                            if (item.weapon == null && item.armor==null) {
                                dataDialog.setPicture(ScreenManager.getInstance().getLibrary().getAtlasTextureRegion("inventory", item.getThumbnailName()), item.getDescription(library), item.getRarity());
                            } else {
                                dataDialog.setPicture(item.getItemThumbnail(flipped), item.getDescription(library), item.getRarity());
                            }
                        } else {
                            Log.i("TownActivity", "couldn't get inventory item");
                        }
                    }
                    dataDialog.refreshDisplay();
                    setStageAsInputProcessor();
                } else {
                    if (!ciDialog.needToCloseCloseupPic) {
                        updateDataDialog();
                        if (dataDialog == null || !dataDialog.isVisible()) {
                            Log.i("TownActivity", "dataDialog is null, giving control back to ciDialog. ");
                            dataDialog.clearPicture();
                            ciDialog.showingCloseupPic = false;
                            ciDialog.closeupPicSetUp = false;
                            ciDialog.showAndCenter(stage);
                            setStageAsInputProcessor();
                            Gdx.graphics.requestRendering();
                        }
                    }
                }
            }
            // This check runs on every frame the dialog stays open, not only on the set-up frame.
            if (library.doingTutorial) {
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog) {
                    tutorialActionTaken = TutorialObject.actionsRequired.openCharacterInfoDialog;
                }
            }
        } else {
            Log.i("TownActivity", "kill character info dialog. ");
            ciDialog.closeDialog();
            cdinfoError = false;

            //check for any changes to inventory
            //if changed, update carryweight
            Log.i("TownActivity","upgradeDialogOpen:" + upgradeDialogOpen());
            // Carry weight and portraits are rebuilt only for characters whose inventory changed.
            // Clearing the flag keeps the next close from doing it again.
            for (int i = 0; i < characters.getCharacters().size(); i++) {
                CharacterRenderer tmpCharacter = characters.getCharacters().get(i);
                if (tmpCharacter.inventoryChanged) {
                    tmpCharacter.calculateCarryWeight();
                    tmpCharacter.retrieveFullBodyPortrait();
                    tmpCharacter.retrievePortrait();
                    tmpCharacter.inventoryChanged = false;
                }
            }
            // An upgrade dialog that was open before this one is shown again and keeps stage
            // input. Otherwise input returns to the multiplexer.
            if (upgradeDialogOpen()) {
                //if an upgrade dialog was opened, go back to it
                upDialog.show(stage);
                setStageAsInputProcessor();

            } else {
                Gdx.input.setInputProcessor(multiplexer);
            }
            Gdx.graphics.requestRendering();

        }
    }


    /**
     * Returns at once when there is no data dialog or it is hidden. Callers check isVisible()
     * afterwards to know whether it closed during this call.
     */
    public void updateDataDialog() {
        if (dataDialog == null) {
            return;
        }
        if (!dataDialog.isVisible()) {
            return;
        }


        // Stage input is set before show(), so the dialog's first frame already receives touches.
        if (!dataDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Data Dialog.");
            dataDialog.markAsSetUp();
            setStageAsInputProcessor();
            dataDialog.show(stage);
            Gdx.graphics.requestRendering();
        }

        if (!dataDialog.needToCloseDialog()) {
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        } else {
            Log.i("TownActivity", "kill data dialog. ");
            dataDialog.closeDialog();
            Gdx.graphics.requestRendering();
        }
    }

    public void updateContainerDialog() {
        if (conDialog == null) {
            return;
        }
        if (!conDialog.isVisible()) {
            return;
        }

        if (!conDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Container Dialog.");
            // pauseAction stays true for as long as the container is open and is cleared only on
            // close.
            pauseAction = true;
            if (tipWindow != null) {

                tipWindow.hide();
            }
            updateInventoryQuestFlags();

            Gdx.graphics.requestRendering();
            conDialog.markAsSetUp();
            setStageAsInputProcessor();
            conDialog.show(stage);
        }

        if (!conDialog.needToCloseDialog()) {
            conDialog.update();
            if (conDialog.needRefesh) {
                conDialog.refreshDisplay();
            }
            // Stage input is set again on every frame while the container is open.
            setStageAsInputProcessor();
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        } else {
            Log.i("TownActivity", "kill container dialog. ");

            conDialog.closeDialog();
            tipWindow.hide();
            pauseAction = false;
            // Another open dialog keeps stage input. Otherwise input returns to the multiplexer.
            if (isDialogOpen()) {
                setStageAsInputProcessor();
            } else {
                Gdx.input.setInputProcessor(multiplexer);
            }
            // The DLC chest button is recomputed on close because the contents may have changed.
            btnDLCChestEnabled = library.anyDLCItems();
            // Continuous rendering is switched back on when the container closes.
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
        }
    }

    public void updateBuySellWindow() {
        if (bsDialog == null) {
            return;
        }
        if (!bsDialog.isVisible()) {
            return;
        }

        if (!bsDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Buy/Sell Dialog.");
            bsDialog.markAsSetUp();
            if (!library.doingTutorial) {
                if (tipWindow!=null) {tipWindow.hide();}
            }
            // Carry weight is recomputed for every character before trading starts, not only for
            // changed ones.
            for (int i = 0; i < characters.getCharacters().size(); i++) {
                characters.getCharacters().get(i).calculateCarryWeight();
            }
            updateInventoryQuestFlags();
            // In the tutorial the close button is disabled until the task is done, and input stays
            // with the multiplexer.
            if (! library.doingTutorial) {
                setStageAsInputProcessor();
            } else {
                //disable the close button until the user has completed the task
                bsDialog.preventClose = true;
                Gdx.input.setInputProcessor(multiplexer);
            }
            bsDialog.show(stage);
            Gdx.graphics.requestRendering();
        }

        if (!bsDialog.needToCloseDialog()) {
            stage.act(Gdx.graphics.getDeltaTime());
            bsDialog.update();
            // A pending refresh is applied before stage.draw(), so the change appears this frame.
            if (bsDialog.needRefesh) {
                bsDialog.refreshDisplay();
            }
            stage.draw();


            if (bsDialog.showingCloseupPic) {
                if (!bsDialog.closeupPicSetUp) {
                    bsDialog.closeupPicSetUp = true;
                    if (dataDialog == null) {
                        dataDialog = new DataDialog(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 0.8f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ciScale * 0.9f, false, false);
                    } else {
                        dataDialog.init(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 0.8f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ciScale * 0.9f, false, false);
                    }
                    Log.i("TownActivity", "The id of the selected item from ciDialog is " + bsDialog.getSelectedInventoryItemId());
                    if (bsDialog.getCurrentCharacter() != null) {

                        Log.i("TownActivity", "current character info " + bsDialog.getCurrentCharacter().stats.getCharacterName());
                        InventoryItem item = bsDialog.getSelectedInventoryItem();
                        if (item != null) {
                            Log.i("TownActivity", "item name is " + item.getName());
                            Boolean flipped = false;
                            if (item.armor != null) {
                                // The gender check here uses the character selected in
                                // bsDialog.ilv, not getCurrentCharacter().
                                if (item.armor.usesAltThumbnail() && bsDialog.ilv.selectedCharacter.stats.gender.equals("Female")) {
                                    flipped = true;
                                }
                            }
                            if (item.weapon == null && item.armor==null) {
                                dataDialog.setPicture(ScreenManager.getInstance().getLibrary().getAtlasTextureRegion("inventory", item.getThumbnailName()), item.getDescription(library), item.getRarity());
                            } else {
                                dataDialog.setPicture(item.getItemThumbnail(flipped), item.getDescription(library), item.getRarity());
                            }
                        } else {
                            Log.i("TownActivity", "couldn't get inventory item");
                        }
                    }
                    dataDialog.refreshDisplay();
                    setStageAsInputProcessor();
                } else {
                    if (!bsDialog.needToCloseCloseupPic) {
                        updateDataDialog();
                        // When the picture closes, the close-up flags are reset and the buy/sell
                        // window is shown again with stage input.
                        if (dataDialog == null || !dataDialog.isVisible()) {
                            Log.i("TownActivity", "dataDialog is null, giving control back to ciDialog. ");
                            dataDialog.clearPicture();
                            bsDialog.showingCloseupPic = false;
                            bsDialog.closeupPicSetUp = false;
                            bsDialog.show(stage);
                            setStageAsInputProcessor();
                            Gdx.graphics.requestRendering();
                        }
                    }
                }

            } else {

                // The layaway prompt replaces the normal button handling until it is answered.
                if (!bsDialog.showingLayawayPrompt) {
                    // In the tutorial all three buttons are disabled, and then only the one the
                    // tutorial is waiting for is enabled. This is recomputed every frame.
                    if (library.doingTutorial) {
                        bsDialog.disableBuy = true;
                        bsDialog.disableSell = true;
                        bsDialog.disableLayaway = true;
                        if (tutorialWaitingForAction == TutorialObject.actionsRequired.clickSell) {
                            bsDialog.disableSell = false;
                        }
                        if (tutorialWaitingForAction == TutorialObject.actionsRequired.clickBuy) {
                            bsDialog.disableBuy = false;
                        }
                    }
                    // A matching action is recorded once and then cleared to NONE, so it is not
                    // counted again on later frames. Input returns to the multiplexer for the
                    // tutorial's next step.
                    if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.clickSell && bsDialog.actionTaken == TutorialObject.actionsRequired.clickSell) {
                        tutorialActionTaken = TutorialObject.actionsRequired.clickSell;
                        bsDialog.actionTaken = TutorialObject.actionsRequired.NONE;
                        Gdx.input.setInputProcessor(multiplexer);


                    }
                    if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.clickBuy && bsDialog.actionTaken == TutorialObject.actionsRequired.clickBuy) {
                        tutorialActionTaken = TutorialObject.actionsRequired.clickBuy;
                        bsDialog.actionTaken = TutorialObject.actionsRequired.NONE;
                        Gdx.input.setInputProcessor(multiplexer);
                    }
                    if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.equipWeapon && bsDialog.actionTaken == TutorialObject.actionsRequired.equipWeapon) {
                        tutorialActionTaken = TutorialObject.actionsRequired.equipWeapon;
                        bsDialog.actionTaken = TutorialObject.actionsRequired.NONE;
                        Gdx.input.setInputProcessor(multiplexer);
                    }
                } else if (!bsDialog.calledThePrompt) {
                    // Only the first merchant found is used. calledThePrompt is set just before
                    // the confirm dialog opens so the prompt appears once and not every frame; if
                    // no merchant or item is found it stays false and the lookup runs again next
                    // frame.
                    CharacterRenderer tmp = library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0);
                    if (tmp != null) {
                        InventoryItem theItem = tmp.getInventoryItem(bsDialog.milv.si.selectedId);
                        if (theItem != null) {
                            // pendingAction records that the confirm dialog's answer belongs to
                            // the layaway prompt. Closing the shop resets it to NOTHING.
                            pendingAction = actions.PROMPT_LAYAWAY_ITEM;
                            bsDialog.calledThePrompt = true;
                            library.playSound("open");
                            this.showConfirmDialog("Layaway allows you to reserve weapons or armor for 12 months. There is a 10% deposit required immediately, which will be applied toward the purchase price when you finally buy. If you do not purchase within the time period the item will be returned to normal inventory where it is subject to sale or removal and you will not be refunded your deposit. Note that if an item goes on sale later, your full deposit will be applied toward the sale price. \n\nDo you want to pay " + bsDialog.getLayawayCost(theItem) + " coins now and put the " + theItem.getDescription(library) + " on layaway?", ConfirmDialog.widthTypes.EXTRA_WIDE, false);
                        } else bsDialog.calledThePrompt = false;

                    } else bsDialog.calledThePrompt = false;

                }
            }

        } else {
            Log.i("TownActivity", "kill buy/sell dialog. ");
            if (library.doingTutorial) {
                // Finishing the tutorial's closeMerchant step also clears the building selection
                // and hides the buy button.
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.closeMerchant) {
                    tutorialActionTaken = TutorialObject.actionsRequired.closeMerchant;
                    currentBuilding = null;
                    btnBuyVisible = false;
                    selectedBuilding = null;
                }
            }

            bsDialog.closeDialog();
            tipWindow.hide();

            for (int i = 0; i < characters.getCharacters().size(); i++) {
                CharacterRenderer tmpCharacter = characters.getCharacters().get(i);
                if (tmpCharacter.inventoryChanged) {
                    tmpCharacter.calculateCarryWeight();
                    tmpCharacter.retrieveFullBodyPortrait();
                    tmpCharacter.retrievePortrait();
                    tmpCharacter.inventoryChanged = false;
                }
            }

            library.playSound("click3");
            Gdx.input.setInputProcessor(multiplexer);
            hasNugget = false;
            mainCharacterHasLoot = false;
            mainCharacterOwnsWeapon = characters.getMainPlayer().ownsAWeapon(true);


            // The "gold nugget" check runs only at level 1. At higher levels hasNugget stays false
            // after close.
            if (characters.getMainPlayer().stats.level == 1) {
                for (InventoryItem item : characters.getMainPlayer().getInventory()) {
                    if (item.getName().equals("gold nugget")) {
                        hasNugget = true;
                    }
                }
            }
            // Closing the shop clears the building state, resets pendingAction and
            // firstJobToDisplay, and then calls advanceHours().
            triggerScreenWipe = true;
            hideAllBuildingButtons();

            selectedBuilding = null;
            currentBuilding = null;
            buildingSetUp = false;
            pendingAction = actions.NOTHING;
            advanceHours();
            firstJobToDisplay = 0;
            Gdx.graphics.requestRendering();
        }
    }

}
