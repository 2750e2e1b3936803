package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

public class CharacterInfoDialog implements Disposable {

    private Library library;
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
    private Dialog myDialog;
    private int frameSize;
    private float scale;
    private Boolean phoneMode;
    private int smallIconSize;
    private int gap;
    private Texture monsterTX;
    private String selectedInventoryId;
    private int smallGap;
    private int medGap;
    String tooltip_text;
    private CharacterRenderer currentCharacter;


    public Table getFullBodyPortraitTable() {
        final Stack fullBodyPortraitStack = new Stack();
        final Image frame = new Image(library.getUITR("big_frame"));
        Image background;

        // Player control takes precedence over recruitable, so a player-controlled character
        // always gets the green background.
        if(currentCharacter.isPlayerControlled()) {
            background = new Image(library.getUITR("gradient_green"));
        }
        else if(currentCharacter.recruitable) {
            background = new Image(library.getUITR("gradient_gray"));
        }
        else {
            background = new Image(library.getUITR("gradient_red"));
        }

        background.setPosition(7*scale, 7*scale);
        fullBodyPortraitStack.add(background);

        // The portrait is loaded lazily. If it is still null after retrieval, the stack holds only
        // the background and the frame.
        if (currentCharacter.getFullBodyPortrait() == null) {
            currentCharacter.retrieveFullBodyPortrait();
        }

        if(currentCharacter.getFullBodyPortrait() != null) {
            TextureRegion fullBodyTR = new TextureRegion(currentCharacter.getFullBodyPortrait());
            // The second argument flips the region vertically when the portrait is marked as
            // flipped. The region is never flipped horizontally here.
            fullBodyTR.flip(false, (currentCharacter.isFullBodyPortraitFlipped()));
            final Image fullBodyPic = new Image(fullBodyTR);
            fullBodyPic.setPosition(7*scale, 7*scale);
            fullBodyPortraitStack.add(fullBodyPic);
        }

        // The frame is added last so it is drawn over the background and the portrait, because a
        // Stack draws its children in the order they were added.
        fullBodyPortraitStack.add(frame);

        Table characterPicTable = new Table();
        characterPicTable.row().top().left();
        characterPicTable.add(fullBodyPortraitStack).pad(10*scale, 20*scale, 10*scale, 20*scale).width(360*scale).height(396*scale).align(Align.topLeft);

        return characterPicTable;
    }

    public Table getBeastiaryPicTable() {
        final Stack fullBodyPortraitStack = new Stack();
        Image frame = null;

        try {
            frame = new Image(library.getUITR("big_frame"));

            // The previous monster texture is released on every call, because each call creates a
            // new texture from the image file.
            if (monsterTX != null) {
                monsterTX.dispose();
            }

            if(currentCharacter != null) {

                if(!currentCharacter.monsterLibraryId.equals("")) {

                    Monster monster = library.getMonster(currentCharacter.monsterLibraryId);

                    if(monster != null) {
                        String imageDir = monster.imagesPath + monster.folder + "\\" + "monster_pic.png";

                        // The bundled internal file takes priority. A local file is used only when
                        // no internal file exists at that path.
                        if (Gdx.files.internal(imageDir).exists()) {

                            Pixmap floorPix = new Pixmap(Gdx.files.internal(imageDir));
                            if (monsterTX != null) {
                                monsterTX.dispose();
                            }
                            monsterTX = new Texture(floorPix);
                            TextureRegion picTR = new TextureRegion(monsterTX);
                            final Image fullBodyPic = new Image(picTR);

                            fullBodyPortraitStack.add(fullBodyPic);
                            // The pixmap can be released once the Texture has been created from
                            // it.
                            floorPix.dispose();
                        } else if (Gdx.files.local(imageDir).exists()) {

                            Pixmap floorPix = new Pixmap(Gdx.files.local(imageDir));
                            if (monsterTX != null) {
                                monsterTX.dispose();
                            }
                            monsterTX = new Texture(floorPix);
                            TextureRegion picTR = new TextureRegion(monsterTX);
                            final Image fullBodyPic = new Image(picTR);

                            fullBodyPortraitStack.add(fullBodyPic);
                            floorPix.dispose();
                        }
                    }
                }
            }
        }
        catch(Exception ex) {
            Log.i("CharacterInfoDialog", "error during getBeastiaryPicTable(): " + ex.toString());
        }

        // The frame is added last so it is drawn on top of the monster picture.
        fullBodyPortraitStack.add(frame);

        Table characterPicTable = new Table();
        characterPicTable.row().top().left();
        characterPicTable.add(fullBodyPortraitStack).pad(10*scale, 20*scale, 10*scale, 20*scale).width(300*scale).height(300*scale).align(Align.topLeft);
        characterPicTable.row();
        characterPicTable.add().height(smallGap);
        characterPicTable.row();

        return characterPicTable;
    }

    public Table getTooltipTable(float boxWidth) {
        float scaling = scale;

        if(phoneMode) {
            scaling *= 1.2f;
        }

        float fontMultiplier = 1f;

        // Long tooltips (more than 350 letters) shrink both the font scale and the line spacing to
        // 0.8. With scale 1 in phone mode, the font scale becomes 1 × 1.2 × 0.8 × 0.8 = 0.768.
        if(getLetterCount(tooltip_text) > 350) {
            fontMultiplier = 0.8f;
        }

        Table tooltipContentsTable = library.drawTable(null, uiSkin, "simple-italic", "font-italic",tooltip_text, (int)boxWidth, scaling * 0.8f * fontMultiplier, Align.center, 1.2f * fontMultiplier);

        // The dialog's buttons are removed while the tooltip is shown.
        myDialog.getButtonTable().clearChildren();
        Table tooltipTable = new Table();
        tooltipTable.pad(gap, gap * 3, medGap, gap);
        tooltipTable.row();
        tooltipTable.add().height(medGap);
        tooltipTable.row();
        tooltipTable.add(tooltipContentsTable).height(smallIconSize * 1.35f).width(boxWidth).center();

        return tooltipTable;
    }

    public Table getTooltipImageTable() {
        myDialog.getWidth();
        myDialog.getButtonTable().clearChildren();

        Table tooltipImageTable = new Table();
        tooltipImageTable.pad(gap, gap * 3, medGap, gap);
        tooltipImageTable.row();

        // For example, a frameSize of 64 gives a 112-pixel image.
        int image_size = (int)(frameSize * 1.75f);

        // An empty id means nothing is selected, and an empty padded table is returned.
        if(!selectedInventoryId.equals("")) {

            if(currentCharacter != null) {

                InventoryItem item = null;

                // The slot names map to the equipped weapon's UID. Any other value is used
                // directly as an inventory item UID.
                if(selectedInventoryId.equals("primary_weapon")) {
                    Weapon weapon = currentCharacter.getWeaponForPrimarySlot();

                    if(weapon != null) {
                        String UID = weapon.UID;
                        item = currentCharacter.getInventoryItem(UID);
                    }
                }
                else if(selectedInventoryId.equals("secondary_weapon")) {
                    Weapon weapon = currentCharacter.getWeaponForSecondarySlot();

                    if(weapon != null) {
                        String UID = weapon.UID;
                        item = currentCharacter.getInventoryItem(UID);
                    }
                }
                else {
                    item = currentCharacter.getInventoryItem(selectedInventoryId);
                }

                if(item != null) {
                    Stack invImage;

                    invImage = item.getInventoryImage(currentCharacter, image_size, 1, false);

                    // The picture toggle is left out during the tutorial.
                    if(!library.doingTutorial) {
                        addInventoryPictureToggle(invImage);
                    }

                    tooltipImageTable.add(invImage).width(image_size).height(image_size);
                    tooltipImageTable.add().width(gap);
                }
            }
        }

        return tooltipImageTable;
    }
}
