package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Screen that draws the current character's large portrait and the scrollable movement-order
 * strip. It also handles portrait taps, reordering and paging of that strip.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    Boolean combatMode;
    Library library;
    private CharacterRenderer currentCharacter=null;
    private int currentCharacterIndex=0;
    private CharacterRenderer tempCharacter;
    private float ciDialogW, ciDialogH, ciDialogScale;
    private float orderFrameX, orderFrameY;
    private float keyButtonSize=24;
    private TextureRegion gradientRedTexture;
    private TextureRegion gradientGrayTexture;
    private TextureRegion gradientGreenTexture;
    private TextureRegion[] btnPlayerKeyIconTexture;
    private TextureRegion btnMovementOrderNextTx;
    private TextureRegion btnMovementOrderPreviousTx;
    /**
     * Starting and ending pics are inclusive indices counted among visible (non-hidden) entries
     * only. The list size is that visible count.
     */
    private int movementOrderStartingPic, movementOrderEndingPic, movementOrderListSize;
    private int movementOrderMaxPics;
    /**
     * movementOrderPicSelected counts drawn pictures on the current page. That picture is drawn at
     * movementOrderPickX instead of its slot.
     */
    private int movementOrderPicSelected, movementOrderPickX;
    private float btnQuestX;
    private Boolean showMovementOrderButtons;
    private Boolean btnMovementOrderNextVisible;
    private Boolean btnMovementOrderPreviousVisible;
    private CharacterRenderer lastMOCharacterTapped;
    private ArrayList<CharacterRenderer> orderedCharacterList;

    private ObjectList objects;

    // Tooltips
    Boolean usingTooltip, createdPortraitTooltips, createdButtonTooltips, showKeyboardShortcuts;

    // Variables for drawing the Movement Order strip
    private String currentCharacterNameDisplay;
    private TextureRegion orderPanelDeadTexture, orderPanelFrameTexture;
    TextureRegion statusTR;
    private int currentCharacterDisplayNameYOffset;

    // Movement order box
    private int moBoxY, moBoxW, moBoxH, moBoxW1, moBoxH1;
    /**
     * The Sel sizes are used only for the current character's box in the strip.
     */
    private int moBoxYSel, moBoxWSel, moBoxHSel, moBoxW1Sel, moBoxH1Sel;

    private BitmapFont titleFont;
    Color titleColor;
    private GridSelectionStack selectionStack;

    // Camera views
    private OrthographicCamera cameraHUD;
    private float hudHeight, hudWidth;
    private float uiScale;
    private SpriteBatch batch;

    TooltipItemList tooltipList;

    // CI Dialog
    private CharacterInfoDialog ciDialog;

    public void selectPlayerByPosition(int slotX) {

        Log.i("CombatActivity", "Clicked on picture #"+slotX);
        // Taps are ignored while a dialog is open. The bound is the visible count, not the raw
        // list size.
        if (slotX >=0 && slotX<=movementOrderListSize-1
                && !isDialogOpen()
            ) {

            if (slotX>orderedCharacterList.size()-1) {
                return;
            }

            int orderedCharacterListIndex = slotX;

            // Making up for possible hidden MOs
            for(int i=0; i<=slotX; i++) {
                if(orderedCharacterList.get(i).hideMovementOrder) {
                    orderedCharacterListIndex++;
                }
            }

            library.playSound("open");

            // Only player-controlled or non-invisible characters get centered and selected.
            if(orderedCharacterList.get(orderedCharacterListIndex).isPlayerControlled() ||
                    orderedCharacterList.get(orderedCharacterListIndex).stats.isInvisible() == false) {
                centerScreen(orderedCharacterList.get(orderedCharacterListIndex).getGridX(),
                        orderedCharacterList.get(orderedCharacterListIndex).getGridY()
                );

                if(library.getRenderer() != null) {
                    library.getRenderer().setSelectedCharacter(
                            orderedCharacterList.get(orderedCharacterListIndex));
                }

            }

            // Is the same character being clicked twice in a row?
            if(orderedCharacterList.get(orderedCharacterListIndex)==lastMOCharacterTapped) {
                // One dialog instance is reused through init after the first creation.
                if(ciDialog == null) {

                    ciDialog = new CharacterInfoDialog(
                            0,
                            0,
                            ciDialogW,
                            ciDialogH,
                            orderedCharacterList,
                            orderedCharacterList.get(orderedCharacterListIndex),
                            currentCharacter,
                            ScreenManager.getInstance().getAssetManager(),
                            library,
                            selectionStack,
                            CharacterInfoDialog.displayPages.ATTRIBUTES,
                            ciDialogScale,
                            objects,
                            false);

                } else {

                    ciDialog.init(
                            0,
                            0,
                            ciDialogW,
                            ciDialogH,
                            orderedCharacterList,
                            orderedCharacterList.get(orderedCharacterListIndex),
                            currentCharacter,
                            ScreenManager.getInstance().getAssetManager(),
                            library,
                            selectionStack,
                            CharacterInfoDialog.displayPages.ATTRIBUTES,
                            ciDialogScale,
                            objects,
                            false);

                }
                }
            else {
                    lastMOCharacterTapped = orderedCharacterList.get(orderedCharacterListIndex);
                // Outside combat, the first tap also makes the character current and puts it in
                // CHECKING_MOVEMENT mode. In combat it only records the tap.
                if(!combatMode) {
                    setCurrentCharacter(orderedCharacterList.get(orderedCharacterListIndex));
                    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 0);
                }
                }
            }
        }

    /**
     * Moves the character, matched by getId().equals, so that it comes right after the entries
     * that were at indices 0..newPos. Example: [A,B,C,D] with A moved to 2 gives [B,C,A,D].
     * Nothing changes when newPos is out of range, the character is null, it is not found, or it
     * is already at newPos.
     */
    public void moveCharacterPosition(CharacterRenderer characterToMove, int newPos) {

        if(newPos<0 || newPos>orderedCharacterList.size()-1) {
            return;
        }

        if(characterToMove==null) {
            return;
        }

        Log.i("CombatActivity", "moveCharacterPosition("+characterToMove.stats.getCharacterName()+") to position #"+newPos);

        CharacterRenderer tempCharacter;

        int tempPos=-1;
        for(int i=0; tempPos==-1 && i<orderedCharacterList.size(); i++) {
            if((this.tempCharacter=orderedCharacterList.get(i)).getId().equals(characterToMove.getId())) {
                tempPos=i;
            }
        }

        if(tempPos==-1) {
            Log.i("CombatActivity", "can't find current position in order for "+characterToMove.stats.getCharacterName());
        } else if(tempPos==newPos) {
            Log.i("CombatActivity", "already in position #"+newPos);
        } else {
            Log.i("CombatActivity", "currently in position #"+tempPos);

            ArrayList<CharacterRenderer> reorderedCharacterList = new ArrayList<>();

            // 1. [0 to newPos] Fill in before the new position, skipping the character
            for(int i=0; i<newPos+1; i++) {
                if(!orderedCharacterList.get(i).getId().equals(characterToMove.getId())) {
                    tempCharacter=orderedCharacterList.get(i);
                    reorderedCharacterList.add(tempCharacter);
                }
            }

            // 2. Move them into
            tempCharacter = orderedCharacterList.get(tempPos);
            reorderedCharacterList.add(tempCharacter);

            // 3. [newPos + 1 to orderedCharacterList size]. Fill in after the new position, skipping the character
            for(int i=newPos+1; i<orderedCharacterList.size(); i++) {
                if(!orderedCharacterList.get(i).getId().equals(characterToMove.getId())) {
                    tempCharacter=orderedCharacterList.get(i);
                    reorderedCharacterList.add(tempCharacter);
                }
            }

            // The list is cleared and refilled rather than replaced, so every holder of this same
            // ArrayList, such as a CharacterInfoDialog built from it, sees the new order.
            orderedCharacterList.clear();
            Log.i("CombatActivity", "----------NEW ORDERED LIST---------------");
            for (int i=0; i<reorderedCharacterList.size(); i++) {
                Log.i("CombatActivity", i+"  "+reorderedCharacterList.get(i).stats.getCharacterName());
                orderedCharacterList.add(reorderedCharacterList.get(i));
            }
        }
    }

    // CombatActivity Specific Procedures
    public void prepareMovementOrder(Boolean addToLevel) {

        Log.i("CombatActivity", "prepareMovementOrder()", addToLevel);

        // With no HUD camera the offset stays 0. Otherwise it is the HUD's left edge plus
        // 75*uiScale.
        float camXOffset=0;
        if(cameraHUD!=null) {
            camXOffset = -(cameraHUD.viewportWidth * 0.5f) + uiScale * 75;
        }

        // The number of 90*uiScale portrait slots between the left offset and the quest button,
        // less one slot. The cast truncates. Example: uiScale=1, viewportWidth=1280 gives
        // camXOffset=-565, and btnQuestX=400 gives (400+565-90)/90 = 9.72, so 9, minus 1 = 8.
        movementOrderMaxPics = (int) ((btnQuestX - camXOffset - (uiScale * 90)) / (uiScale * 90)) - 1;

        showMovementOrderButtons = false;
        btnMovementOrderNextVisible=false;
        btnMovementOrderPreviousVisible=false;
        movementOrderStartingPic=0;

        if(orderedCharacterList!=null) {
            // Update listSize
            movementOrderListSize = 0;
            for (int i = 0; i < orderedCharacterList.size(); i++) {
                if (orderedCharacterList.get(i) != null
                        && !orderedCharacterList.get(i).hideMovementOrder
                ) {
                    movementOrderListSize++;
                }
            }

            // With an empty strip this is -1. When everything fits, the whole list shows and no
            // paging buttons appear.
            movementOrderEndingPic = movementOrderListSize - 1;

            Log.i("CombatActivity", "prepareMovementOrder(): movementOrderStartingPic=" + movementOrderStartingPic + " movementOrderEndingPic=" + movementOrderEndingPic + " movementOrderListSize=" + movementOrderListSize + " orderedCharacterList.size()=" + orderedCharacterList.size());
            if (movementOrderListSize > movementOrderMaxPics) {

                showMovementOrderButtons = true;
                // Only the first movementOrderMaxPics fit, so the strip starts on page one with
                // only Next shown.
                movementOrderEndingPic = movementOrderMaxPics - 1;

                btnMovementOrderNextVisible =true;
                btnMovementOrderPreviousVisible=false;
            }
        }
    }
    public void nextMovementOrder() {

        if(orderedCharacterList==null) {
            return;
        }

        movementOrderStartingPic++;
        // The start is capped so the last page is always full. Example: 12 visible and 8 per page
        // caps the start at 4, showing 4..11 with Next hidden.
        if(movementOrderStartingPic>movementOrderListSize-movementOrderMaxPics) {
            movementOrderStartingPic=movementOrderListSize-movementOrderMaxPics;
        }
        movementOrderEndingPic = movementOrderStartingPic+movementOrderMaxPics-1;
        btnMovementOrderNextVisible = movementOrderEndingPic < movementOrderListSize - 1;
        btnMovementOrderPreviousVisible = movementOrderStartingPic != 0;
        // The buttons may have appeared or disappeared, so their tooltips must be rebuilt.
        createdButtonTooltips=false;
    }
    public void previousMovementOrder() {

        if(orderedCharacterList==null) {
            return;
        }

        movementOrderStartingPic--;
        if(movementOrderStartingPic<0) {
            movementOrderStartingPic=0;
        }
        movementOrderEndingPic =movementOrderStartingPic+movementOrderMaxPics-1;
        btnMovementOrderNextVisible = movementOrderEndingPic < movementOrderListSize - 1;
        btnMovementOrderPreviousVisible = movementOrderStartingPic != 0;
        createdButtonTooltips=false;
    }
    public void advanceMovementOrderIndex() {

        if(orderedCharacterList==null) {
            return;
        }

        // Paging only exists when the strip overflows. Otherwise every portrait is already
        // visible.
        if(!showMovementOrderButtons) {
            return;
        }

        // Current character scrolled off to the left
        if(currentCharacterIndex<movementOrderStartingPic) {
            // The start is set one below the target because nextMovementOrder increments it first,
            // so the strip starts at currentCharacterIndex.
            movementOrderStartingPic=currentCharacterIndex-1;
            nextMovementOrder();
        }

        // Current character scrolled off to the right
        if(currentCharacterIndex>movementOrderEndingPic) {
            // One below the last full page. After the increment in nextMovementOrder the strip
            // shows the last movementOrderMaxPics portraits, unless that start would pass the
            // current character. In that case the strip starts on the current character instead.
            movementOrderStartingPic=movementOrderListSize-movementOrderMaxPics-1;
            if(movementOrderStartingPic>currentCharacterIndex) {
                movementOrderStartingPic=currentCharacterIndex-1;
            }
            nextMovementOrder();
        }

    }

    public void drawMovementOrder() {

        float buttonWidth = uiScale*40;

        if(usingTooltip && !createdPortraitTooltips) {
            tooltipList.clear(TooltipItem.types.PORTRAIT);
        }

        cameraHUD.update();
        batch.setProjectionMatrix(cameraHUD.combined);

        batch.begin();

        Boolean friendly=false;

        // A character is friendly when it is player-controlled and not charmed, or charmed and not
        // player-controlled. Confusion overrides both with gray.
        if(currentCharacter.isPlayerControlled() && !currentCharacter.stats.isCharmed()) {
            friendly=true;
        }

        if(!currentCharacter.isPlayerControlled() && currentCharacter.stats.isCharmed()) {
            friendly=true;
        }

        titleColor = Color.GRAY;
        if(currentCharacter.stats.isConfused()) {
            batch.draw(gradientGrayTexture, -(hudWidth * 0.5f) + uiScale*34, -(hudHeight * 0.5f) + uiScale*39, uiScale*212, (uiScale * 234));

        } else if(friendly) {
            batch.draw(gradientGreenTexture, -(hudWidth * 0.5f) + uiScale*34, -(hudHeight * 0.5f) + uiScale*39, uiScale*212, (uiScale * 234));

            titleColor = Library.FRIENDLY_GREEN;
        } else {
            batch.draw(gradientRedTexture, -(hudWidth * 0.5f) + uiScale*34, -(hudHeight * 0.5f) + uiScale*39, uiScale*212, (uiScale * 234));
            titleColor = Color.RED;
        }

        if (currentCharacter.getPortrait() == null) {
            // Load it outside of the batch
            batch.end();
            currentCharacter.retrievePortrait();
            batch.begin();
        }


            // A hidden current character gets no portrait, and its name is replaced.
            if (currentCharacter.hideMovementOrder == false) {

                if (currentCharacter.getPortrait() != null) {
                    batch.draw(currentCharacter.getPortrait(), -(hudWidth * 0.5f) + uiScale * 34, -(hudHeight * 0.5f) + uiScale * 39, uiScale * 212, uiScale * 234, 0, 0, currentCharacter.getPortrait().getWidth(), currentCharacter.getPortrait().getHeight(), false, currentCharacter.isPortraitFlipped());
                    if (usingTooltip && !createdPortraitTooltips && currentCharacter.isPlayerControlled()) {
                        tooltipList.add(TooltipItem.types.PORTRAIT, "This is the currently selected character. Click to bring up the ATTRIBUTES window. ",-(hudWidth * 0.5f) + uiScale * 34, -(hudHeight * 0.5f) + uiScale * 39, -(hudWidth * 0.5f) + uiScale * 34 + uiScale * 212, -(hudHeight * 0.5f) + uiScale * 39 + uiScale * 234);
                    }
                }
            } else {
                currentCharacterNameDisplay = "Unknown\nCreature";
            }

        titleFont.setColor(titleColor);

        titleFont.draw(batch, currentCharacterNameDisplay, -(hudWidth * 0.5f) + uiScale * 40, ((-(hudHeight * 0.5f) + uiScale * 75) + titleFont.getLineHeight() * uiScale * currentCharacterDisplayNameYOffset * 1.4f));
        int auxX = (int) orderFrameX;

        // Index among the pictures actually drawn
        int pictureIndex = 0;
        // Index among all visible characters
        int movementOrderIndex = 0;

        if (btnMovementOrderPreviousVisible) {
            batch.draw(btnMovementOrderPreviousTx, auxX - 48 * uiScale, (int) orderFrameY - 2.5f * uiScale, uiScale*40, uiScale*80);
        }

        float keyButtonDrawY = (hudHeight*0.5f) - 3*uiScale - keyButtonSize;

        for (int i = 0; i < orderedCharacterList.size(); i++) {
                tempCharacter = orderedCharacterList.get(i);
                if(tempCharacter != null && !tempCharacter.hideMovementOrder) {

                    // Only entries within the inclusive page window are drawn, but every visible
                    // entry still advances movementOrderIndex.
                    if (movementOrderIndex >= movementOrderStartingPic && movementOrderIndex <= movementOrderEndingPic) {
                    int pictureX;
                    if (pictureIndex == movementOrderPicSelected) {
                        pictureX = movementOrderPickX;
                    } else {
                        pictureX = auxX;
                    }
                    // The dragged picture is clamped between the frame's left edge and the end of
                    // a strip wide enough for every visible portrait plus 110*uiScale.
                    if (pictureX < orderFrameX) {
                        pictureX = (int) orderFrameX;
                    }

                    if (pictureX > orderFrameX + uiScale * 90 * movementOrderListSize + uiScale * 110) {
                        pictureX = (int) (orderFrameX + uiScale * 90 * movementOrderListSize +
                                uiScale * 110);
                    }

                    Boolean tempFriendly = false;
                    if(tempCharacter.isPlayerControlled() && !tempCharacter.stats.isCharmed()) {
                        tempFriendly=true;
                    }
                    if(!tempCharacter.isPlayerControlled() && tempCharacter.stats.isCharmed()) {
                        tempFriendly=true;
                    }

                    int drawY;
                    int drawW;
                    int drawH;
                    int drawW1;
                    int drawH1;

                    // If it's the current character, bigger pics
                    if (currentCharacter.getId()==tempCharacter.getId()) {
                        drawY = moBoxYSel;
                        drawW = moBoxWSel;
                        drawH = moBoxHSel;
                        drawW1 = moBoxW1Sel;
                        drawH1 = moBoxH1Sel;
                    } else {
                        drawY = moBoxY;
                        drawW = moBoxW;
                        drawH = moBoxH;
                        drawW1 = moBoxW1;
                        drawH1 = moBoxH1;
                    }
                    batch.draw(orderPanelFrameTexture, pictureX - uiScale * 5, drawY - uiScale * 5, drawW, drawH);

                    if(tempCharacter.stats.isConfused()) {
                        batch.draw(gradientGrayTexture, pictureX, drawY, drawW1, drawH1);
                    } else if(tempFriendly) {
                        batch.draw(gradientGreenTexture, pictureX, drawY, drawW1, drawH1);
                    } else {
                        batch.draw(gradientRedTexture, pictureX, drawY, drawW1, drawH1);
                    }

                    // Portrait tooltips are rebuilt only on a frame that starts with
                    // createdPortraitTooltips false, and only while a player-controlled character
                    // is current.
                    if(usingTooltip && !createdPortraitTooltips && currentCharacter.isPlayerControlled()) {
                        String message="";
                        if(!tempCharacter.inCombat) {
                                message = tempCharacter.stats.getCharacterName();
                                if(currentCharacter.getId()==tempCharacter.getId()) {
                                    message+="\nClick to bring up the ATTRIBUTES window. ";
                                } else {
                                    message+="\nClick to select. Double-click to bring up the ATTRIBUTES window. ";
                                }
                                message+= ".";
                                message+="Drag to change formation order";
                        }
                        else {
                            message = tempCharacter.stats.getCharacterName();
                            message+="\nClick once to center on them. Click a second time to bring up the ATTRIBUTES window. ";
                        }

                        tooltipList.add(TooltipItem.types.PORTRAIT, message, pictureX - uiScale * 5, drawY - uiScale * 5, pictureX-uiScale*5+drawW, drawY-uiScale*5+drawH );
                    }

                        // failsafe
                        if (tempCharacter.getPortrait() == null) {
                            // Load it outside of the batch
                            batch.end();
                            tempCharacter.retrievePortrait();
                            batch.begin();
                        }

                        if (tempCharacter.getPortrait() != null) {
                            batch.draw(tempCharacter.getPortrait(), pictureX, drawY, drawW1, drawH1, 0, 0, tempCharacter.getPortrait().getWidth(), tempCharacter.getPortrait().getHeight(), false, tempCharacter.isPortraitFlipped());
                        }

                        if (tempCharacter.stats.isDead()) {
                            batch.draw(orderPanelDeadTexture, pictureX - uiScale*5, drawY - uiScale*5, drawW, drawH);
                        } else {

                            statusTR = tempCharacter.getStatusEffectIcon(true);
                            if(statusTR!=null) {
                                batch.draw(statusTR, pictureX - uiScale*5, drawY - uiScale*5, drawW, drawH);
                            }
                        }

        if(!combatMode && showKeyboardShortcuts) {
            // Draw Key Button
            if (btnPlayerKeyIconTexture[movementOrderIndex] != null) {
                batch.draw(btnPlayerKeyIconTexture[movementOrderIndex], auxX - uiScale * 8, keyButtonDrawY, keyButtonSize, keyButtonSize);
            }
        }
                        pictureIndex++;
                        // The next slot starts one box width plus an 8*uiScale gap later.
                        auxX += drawW+(8*uiScale);
                }
                movementOrderIndex++;
            }
        }

        if (btnMovementOrderNextVisible) {
            // auxX now points past the last drawn portrait, so the Next button follows the strip.
            batch.draw(btnMovementOrderNextTx, auxX - 8 * uiScale, (int) orderFrameY - 2.5f * uiScale, buttonWidth, buttonWidth * 2);
        }

        batch.end();

        // Marks the tooltips as built, so later frames skip clearing and re-adding them until the
        // flag is reset.
        createdPortraitTooltips=true;
    }

}
