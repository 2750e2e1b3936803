package com.elnofen;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    private TextureRegion rightPanelTexture, topPanelTexture;
    private float myWindowWidth, myWindowHeight;
    private int mouseX, mouseY;
    private float uiWScale, uiScale;
    public enum houseTypes {NONE, HOUSE, HOUSE1}
    Boolean usingWideRightPanel;

    Library library;
    ActivityListItem[] ali;
    Building currentBuilding;
    private CalloutWindow tipWindow;
    Boolean fullScreen;
    private Boolean mustConfirmTip;
    CharacterListView npcListView;

    CharacterList characters;

    CharacterListView cListView;

    private ConfirmDialog confirmDialog;

    private TutorialObject.actionsRequired tutorialWaitingForAction;

    private actions pendingAction;
    private ConfirmDialog.results confirmResult;

    private Boolean waitForConfirm;

    int numAlis;

    public class KeyboardInputProcessor implements InputProcessor {
        @Override
        public boolean keyDown(int keyCode) {
            Log.i("TownActivity", "key pressed: " + keyCode);
            Boolean handled = false;
            // ESCAPE and ENTER skip the shortcut keys and are only used to answer tips, dialogs
            // and activities.
            if (keyCode != Keys.ESCAPE && keyCode != Keys.ENTER) {
                if (keyCode == Keys.F11) {
                    library.playSound("buttonClick");
                    // fullScreen must be set before F11 is pressed, or unboxing it throws.
                    setFullScreen(!fullScreen);
                    return true;
                }
                // This cheat exists only in beta builds and needs a house, since the items go to
                // the storage chest.
                if (keyCode == Keys.F7 && Library.BETA_RELEASE) {
                    library.playSound("dong");
                    if (library.houseType != houseTypes.NONE) {
                        library.addXItemsToStorage("I0070", 25);
                        showConfirmDialog("25 mushrooms have been added to your storage chest", true);
                    } else {
                        showConfirmDialog("You have to have a house first in order to put mushrooms in storage", true);
                    }
                    return true;
                }
                if (keyCode == Keys.F1) {
                    if (!library.doingTutorial && !isDialogOpen()) {
                        // F1 only queues the save. In the tutorial or with a dialog open, F1 falls
                        // through unconsumed.
                        pendingAction = actions.SAVE;
                        return true;
                    }
                } else if (keyCode >= Keys.NUM_0 && keyCode <= Keys.NUM_9) {
                    if (!isDialogOpen()) {
                        // NUM_1..NUM_9 pick the first nine party members, NUM_0 the tenth
                        int index = keyCode == Keys.NUM_0 ? 9 : keyCode - Keys.NUM_1;
                        if (cListView != null) {
                            cListView.unselect();
                            // The selection is cleared even when the number is beyond the list, so
                            // an out-of-range key leaves nothing selected.
                            if (cListView.numItems() >= index + 1) {
                                cListView.select(index);
                            }
                        }
                        return true;
                    }
                } else if (keyCode >= Keys.A && keyCode <= Keys.D) {
                    if (!isDialogOpen()) {
                        // A..D pick the first four NPCs
                        int index = keyCode - Keys.A;
                        if (npcListView != null) {
                            npcListView.unselect();
                            if (npcListView.numItems() >= index + 1) {
                                npcListView.select(index);
                            }
                        }
                        return true;
                    }
                }
            } else if (tipWindow.isVisible() && mustConfirmTip) {
                mustConfirmTip = false;
                tipWindow.hide();
                return true;
            }
            // While the confirm dialog waits for an answer it swallows every key: ENTER answers
            // OK, ESCAPE answers CANCEL, and both hide it and run the pending action with that
            // result.
            if (confirmDialog.isVisible() && waitForConfirm) {
                if (keyCode == Keys.ENTER) {
                    Log.i("TownActivity", "ENTER for confirmDialog");
                    confirmResult = ConfirmDialog.results.OK;
                    confirmDialog.hide();
                    handlePendingAction();
                    return true;
                } else if (keyCode == Keys.ESCAPE) {
                    Log.i("TownActivity", "ESCAPE for confirmDialog");
                    confirmResult = ConfirmDialog.results.CANCEL;
                    confirmDialog.hide();
                    handlePendingAction();
                    return true;
                }
                return true;
            }
            if (!isDialogOpen()) {
                if (keyCode == Keys.ENTER) {
                    if (!library.doingTutorial) {
                        if (tipWindow.isVisible() && mustConfirmTip) {
                            mustConfirmTip = false;
                            tipWindow.hide();
                            return true;
                        }
                    }
                    // During the tutorial, ENTER activates an activity only while the tutorial
                    // waits for the drinking or room choice.
                    if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom) {
                        for (int i = 0; i < numAlis; i++) {
                            if (ali[i] != null) {
                                if (ali[i].isEnabled()) {
                                    if (ali[i].selected) {
                                        Log.i("TownActivity", "selected activity is " + ali[i].activity.toString());
                                        // RECRUIT always goes to the selected NPC. Other
                                        // activities use the selected party member, or the NPC
                                        // when no party member is selected.
                                        if (cListView.selected() != null && ali[i].activity != CharacterStats.activities.RECRUIT) {
                                            activateALI(i, cListView.selected().getCharacter());
                                        } else {
                                            if (npcListView.selected() != null) {
                                                activateALI(i, npcListView.selected().getCharacter());
                                            }
                                        }
                                        // The activity is deselected even when no character was
                                        // selected and nothing was activated.
                                        ali[i].selected = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // handle selected char
            if (keyCode == Keys.I) {
                if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies) {
                    if (cListView != null) {
                        if ((cListView.selected() != null)) {
                            selectCharacterInfo(characters.getPlayers(), cListView.selected().getCharacter());
                            handled = true;
                        }
                    }
                    if (!handled) {
                        // With no party member selected, the main player's info is shown.
                        selectCharacterInfo(characters.getPlayers(), characters.getMainPlayer());
                    }
                }
                // I, V and Q are consumed even when the tutorial blocks their action.
                return true;
            } else if (keyCode == Keys.V) {
                // handle selected NPC
                if (!library.doingTutorial) {
                    if (npcListView != null) {
                        // The NPC info dialog opens only while there are recruitable characters.
                        if (library.getNPCs().getRecruitableCharacters().size() > 0) {
                            if ((npcListView.selected() != null)) {
                                selectCharacterInfo(library.getNPCs().getRecruitableCharacters(), npcListView.selected().getCharacter());
                            }
                        }
                    }
                }
                return true;
            } else if (keyCode == Keys.Q) {
                if (!library.doingTutorial) {
                    selectMenu();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean keyUp(int keyCode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }

        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            return false;
        }

        @Override
        public boolean mouseMoved(int x, int y) {
            mouseX = x;
            mouseY = y;
            // The pointer position is kept for scrolled(), which gets no coordinates. Returning
            // false lets other processors see the move too.
            return false;
        }

        @Override
        public boolean scrolled(int amount) {
            int tempX, tempY;
            if (cListView != null) {
                // Scrolling is ignored while the party list is being dragged.
                if (cListView.isPanning()) {
                    return false;
                }
            }
            if (!isDialogOpen()) {
                // tempX is the left edge of the right panel on screen, and tempY is the edge of
                // the top panel. Only the one that matches the panel layout is kept; the other is
                // set to 0.
                tempX = (int) (myWindowWidth - (rightPanelTexture.getRegionWidth() * uiWScale));
                if (!usingWideRightPanel) {
                    tempY = (int) (myWindowHeight - (topPanelTexture.getRegionHeight() * uiScale));
                    tempX = 0;
                } else {
                    tempY = 0;
                }
                if (currentBuilding != null) {
                    if (currentBuilding.action == Building.Actions.JOBS) {
                        if (tipWindow != null) {
                            if (tipWindow.isVisible()) {
                                tipWindow.hide();
                            }
                        }
                        // In the jobs building, scrolling outside the panel moves the jobs list
                        // one step per event. A zero amount does nothing.
                        if ((usingWideRightPanel && mouseX <= tempX) || (!usingWideRightPanel && mouseY <= tempY)) {
                            if (amount < 0) {
                                pendingAction = actions.UP;
                                handlePendingAction();
                                return true;
                            } else if (amount > 0) {
                                pendingAction = actions.DOWN;
                                handlePendingAction();
                                return true;
                            }
                        }
                    }
                }
                if (cListView != null) {
                    if (cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {
                        if (mouseX > tempX) {
                            // Each scroll notch pans the party list 15 pixels, for example amount
                            // 1 pans by -15.
                            cListView.pan(0, 0, 0, -amount * 15);
                            return true;
                        }
                    } else {
                        if (mouseY > tempY) {
                            cListView.pan(0, 0, -amount * 15, 0);
                        }
                    }
                }
            }
            return false;
        }
    }
}
