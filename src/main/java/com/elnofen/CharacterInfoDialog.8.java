package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import java.util.Objects;

public class CharacterInfoDialog implements Disposable {

    // Dialog showing details about a character (inventory, abilities).

    TextureRegion frameBox, highlightedFrameBox, highlightedBackBox;
    TextureRegion blockedBack;
    TextureRegion greenCondition, yellowCondition, redCondition;
    TextureRegion twoHandedIcon, equippedIcon, questIcon;
    TextureRegion qty2Icon, qty3Icon, qty4Icon, qty5Icon, qty6Icon, qty7Icon, qty8Icon, qty9Icon, qty10Icon;

    private int frameSize, smallGap, gap;

    private Dialog myDialog;
    ScrollPane panelSpells = null;

    private float dialogW;

    private String vScrollPaneStyle;

    private Boolean phoneMode;

    private int iconSize, buttonSize;
    private float scale;

    private Library library;
    private CharacterRenderer currentCharacter;      //The character who's info we're showing
    /**
     * The skin is read from the ScreenManager singleton when the dialog is constructed, so the
     * library must already be loaded by then.
     */
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();


    //we draw a frame around characters, items, equipped items, etc.  This manages reading and drawing the frame.
    public Stack getInventoryImage(InventoryItem iItm, CharacterRenderer cRen, String hover, float condition, int qty, String flags, Boolean highlight, int selectionPosition) {
        String logDetail = "          getInventoryImage(): ";
        Stack newStack;
        TextureRegion tr;
        Image itemThumb = null, backImage = null;
        Image frameImage;

        // A null item is still drawn, using the frame and the "unknown" thumbnail, but without a
        // rarity background.
        if (iItm == null) Log.i("CharacterInfoDialog", logDetail + "item is null");

        newStack = new Stack();

        //load the frame image (the frame that goes around an equipped weapon image or the image in a character's inventory)
        frameImage = (highlight) ? new Image(highlightedFrameBox) : new Image(frameBox);

        //
        // load the back image (colored background depending on item's rarity)
        //
        if (iItm != null) {
            // The rarity name is lower-cased to build the region name. A missing region leaves the
            // slot without a background.
            tr = library.getUITR("inventory_back_" + iItm.getRarity().toString().toLowerCase());
            if (tr != null) {
                backImage = new Image(tr);
            }
        }

        // The alternate thumbnail is used only for armor that offers one, worn by a character
        // whose gender is exactly "Female". Every other case uses the default thumbnail.
        Boolean useAlt = false;
        if (iItm != null && iItm.armor != null && cRen != null && iItm.armor.usesAltThumbnail()) {
            if (cRen.stats.gender.equals("Female")) {
                useAlt = true;
            }
        }

        if (iItm != null) {

            // With no thumbnail stored on the item, the named region in the "inventory" atlas is
            // tried first. Only when that is missing is a thumbnail generated from the item's
            // colour set.
            if (iItm.getItemThumbnail(useAlt) == null) {
                logDetail += "thumbnail name=" + iItm.getThumbnailName();
                tr = ScreenManager.getInstance().getLibrary().getAtlasTextureRegion("inventory", iItm.getThumbnailName());
                if (tr != null) {
                    itemThumb = new Image(tr);
                }
                if (itemThumb == null ) {

                    Palette.ColorSet colorSet;

                    if (iItm.getItemType() == Item.itemTypes.ARMOR) {
                        //Generate the thumbnail on demand from the item's color set
                        colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().palette).new ColorSet(iItm.armor.colorBaseSet, iItm.armor.colorDarkSet, iItm.armor.colorLightSet, iItm.armor.colorBaseID, iItm.armor.colorDarkID, iItm.armor.colorLightID);
                        iItm.armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);

                        // The alternate thumbnail is generated in the same pass, so a later call
                        // with either value of useAlt finds a stored texture.
                        if (iItm.armor.usesAltThumbnail()) iItm.armor.generateThumbnailAlt(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
                    } else if (iItm.getItemType() == Item.itemTypes.WEAPON) {
                        //Generate the thumbnail on demand from the item's color set
                        colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().palette).new ColorSet(iItm.weapon.colorBaseSet, iItm.weapon.colorDarkSet, iItm.weapon.colorLightSet, iItm.weapon.colorBaseID, iItm.weapon.colorDarkID, iItm.weapon.colorLightID);
                        iItm.weapon.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);

                    }

                    // Generation stores its result on the item, so this re-check sees it. Item
                    // types other than armor and weapon generate nothing and fall through to the
                    // "unknown" image.
                    if (iItm.getItemThumbnail(useAlt) != null) {
                        Texture t = iItm.getItemThumbnail(useAlt);
                        if (t != null) {
                            itemThumb = new Image(t);
                        }
                    } else {
                        tr = library.getUITR("unknown");
                        if (tr != null) {
                            itemThumb = new Image(tr);
                        }
                    }
                }

            } else {
                Texture t = iItm.getItemThumbnail(useAlt);
                if (t != null) {
                    itemThumb = new Image(t);
                }
            }
        } else {
            tr = library.getUITR("unknown");
            if (tr != null) {
                itemThumb = new Image(tr);
            }
        }

        // Children of a Stack draw in the order added, so the rarity background sits lowest, then
        // the thumbnail and condition icon, then the frame, and the flag and quantity badges land
        // on top of the frame.
        newStack.setWidth(frameSize);
        newStack.setHeight(frameSize);

        newStack.add(backImage);
        if (itemThumb != null) {
            newStack.add(itemThumb);
            //If the item has condition, put an icon over it indicating current condition
            if (condition != -1) {
                if (condition > 0.8f) {
                    newStack.add(new Image(redCondition));
                } else if (condition > 0.6) {
                    newStack.add(new Image(yellowCondition));
                } else {
                    newStack.add(new Image(greenCondition));
                }
            }
        }
        newStack.add(frameImage);
        if (flags.contains("2H")) newStack.add(new Image(twoHandedIcon));
        if (flags.contains("quest")) newStack.add(new Image (questIcon));
        if (flags.contains("equip")) newStack.add(new Image (equippedIcon));
        // Quantities of 1 or less get no badge. 2 to 9 each have their own icon, and any value of
        // 10 or more shares qty10Icon.
        if (qty > 1) {
            switch (qty) {
                case 2: newStack.add(new Image (qty2Icon)); break;
                case 3: newStack.add(new Image (qty3Icon)); break;
                case 4: newStack.add(new Image (qty4Icon)); break;
                case 5: newStack.add(new Image (qty5Icon)); break;
                case 6: newStack.add(new Image (qty6Icon)); break;
                case 7: newStack.add(new Image (qty7Icon)); break;
                case 8: newStack.add(new Image (qty8Icon)); break;
                case 9: newStack.add(new Image (qty9Icon)); break;
                default: newStack.add(new Image (qty10Icon)); break;
            }
        }

        // An empty hover string means no tooltip. Otherwise the tooltip is tied to the item's id
        // and selection position.
        if (!hover.equals("")) addTooltip(newStack, iItm.getId(), hover, selectionPosition);

        Log.i("CharacterInfoDialog", logDetail);
        return newStack;

    }

    //use when we have a tr name.  This is the simple version
    public Stack getInventoryImage(String trName, String hover, String flags) {

        Stack newStack;
        Image frameImage;

        newStack = new Stack();

        //load the frame image (the frame that goes around an equipped weapon image or the image in a character's inventory)
        frameImage = new Image(library.getUITR("small_frame"));

        Image itemThumbnail = null;
        if (!trName.equals("")) {
            itemThumbnail = new Image(library.getAtlasTextureRegion("inventory", trName));
        }
        newStack.setWidth(frameSize);
        newStack.setHeight(frameSize);
        if (itemThumbnail != null) {
            itemThumbnail.setSize(iconSize, iconSize);
            // This centres the icon inside the frame. For example, frameSize 64 and iconSize 48
            // give an offset of 8 on each axis.
            itemThumbnail.setPosition((frameSize-iconSize)*0.5f, (frameSize-iconSize)*0.5f);
            newStack.add(itemThumbnail);
        }
        newStack.add(frameImage);
        // The blocked overlay is added last, so it covers the thumbnail and the frame.
        if (flags.contains("blocked")) newStack.add(new Image(blockedBack));

        if (!hover.equals("")) addTooltip(newStack, hover);

        return newStack;
    }

    public Stack getInventoryImageEmptySlot(String iconName, String hover, String flags) {
        Stack newStack;

        Image itemThumb = null;
        Image frameImage;

        //load the frame image (the frame that goes around an equipped weapon image or the image in a character's inventory)
        frameImage = new Image(library.getUITR("small_frame"));

        newStack = new Stack();

        newStack.setWidth(frameSize);
        newStack.setHeight(frameSize);

        // An unrecognised iconName gives an empty frame with no slot hint.
        if (iconName.equals("primary_weapon")) {
            itemThumb = new Image(library.getUITR("weapon_pos_primary"));
        } else if (iconName.equals("secondary_weapon")) {
            itemThumb = new Image(library.getUITR("weapon_pos_secondary"));
        } else if (iconName.equals("torso")) {
            itemThumb = new Image(library.getUITR("armor_pos_torso"));
        } else if (iconName.equals("head")) {
            itemThumb = new Image(library.getUITR("armor_pos_head"));
        } else if (iconName.equals("pants")) {
            itemThumb = new Image(library.getUITR("armor_pos_pants"));
        } else if (iconName.equals("gloves")) {
            itemThumb = new Image(library.getUITR("armor_pos_gloves"));
        } else if (iconName.equals("boots")) {
            itemThumb = new Image(library.getUITR("armor_pos_boots"));
        }

        newStack.add(frameImage);
        if (itemThumb != null) {
            newStack.add(itemThumb);
        }
        if (flags.contains("blocked")) newStack.add(new Image(blockedBack));

        if (!hover.equals("")) addTooltip(newStack, hover);

        return newStack;
    }

    public Stack getInventoryImage(Texture texImg, String id, Item.rarityTypes rarity, String hover, Boolean highlight, int selectionPosition) {
        // The defaults are condition -1 (no overlay), quantity 1 (no badge) and no flags.
        return getInventoryImage(texImg, id, rarity, hover, -1, 1, "", highlight, selectionPosition);
    }

    public Stack getInventoryImage(Texture texImg, String id, Item.rarityTypes rarity, String hover, float condition, int qty, String flags, Boolean highlight, int selectionPosition) {
        Stack newStack;
        Image texImage;
        Image frameImage;
        Image backImage;

        //load the frame image (the frame that goes around an equipped weapon image or the image in a character's inventory)
        if (highlight) frameImage = new Image(highlightedFrameBox);
        else frameImage = new Image(frameBox);

        backImage = new Image(library.getUITR("inventory_back_" + rarity.toString().toLowerCase()));

        newStack = new Stack();

        if (texImg == null) {
            Texture t = new Texture(Gdx.files.internal("data/items/unknown.png"));
            texImage = new Image(t);
            t.dispose();
        } else {
            texImage = new Image(texImg);
        }

        newStack.setWidth(frameSize);
        newStack.setHeight(frameSize);

        newStack.add(backImage);
        // The highlight background is layered over the rarity background, not in place of it.
        if (highlight) newStack.add(new Image(highlightedBackBox));
        newStack.add(texImage);

        if (condition != -1) {
            if (condition > 0.8f) {
                newStack.add(new Image(redCondition));
            } else if (condition > 0.6) {
                newStack.add(new Image(yellowCondition));
            } else {
                newStack.add(new Image(greenCondition));
            }

        }

        newStack.add(frameImage);
        if (flags.contains("2H")) newStack.add(new Image(twoHandedIcon));
        if (qty > 1) {
            switch (qty) {
                case 2: newStack.add(new Image (qty2Icon)); break;
                case 3: newStack.add(new Image (qty3Icon)); break;
                case 4: newStack.add(new Image (qty4Icon)); break;
                case 5: newStack.add(new Image (qty5Icon)); break;
                case 6: newStack.add(new Image (qty6Icon)); break;
                case 7: newStack.add(new Image (qty7Icon)); break;
                case 8: newStack.add(new Image (qty8Icon)); break;
                case 9: newStack.add(new Image (qty9Icon)); break;
                default: newStack.add(new Image (qty10Icon)); break;
            }
        }
        if (flags.contains("blocked")) newStack.add(new Image(blockedBack));
        if (!hover.equals("")) addTooltip(newStack, id, hover, selectionPosition);

        return newStack;

    }

    public void drawSpells() {

        Ability abil;
        Label[] lblNames = null;
        Label[] lblMemos = null;
        Table[] tblStats = null;
        Table spellList = new Table();
        spellList.row().top();
        Table[] columns = new Table[2];
        int colCounter;
        Boolean isRangedWeapon;

        int textW, abilityCount;
        int accuracy;
        float abilityAccuracy;
        String icon, name, memo, stats;
        Boolean meleeSlot=true;
        int factor;
        float scale2;

        // Each of the two columns gets half of the width left after twelve gaps. For example,
        // dialogW 1000 and gap 10 give (1000 - 120) * 0.5 = 440.
        textW = (int) ((dialogW - gap * 12) * 0.5f);

        abilityCount = 0;
        // These arrays are indexed by abilityCount. Only the first abilityCount entries are
        // filled, because some abilities are skipped below.
        lblNames = new Label[currentCharacter.stats.abilityIds.size() + 1];
        lblMemos = new Label[currentCharacter.stats.abilityIds.size() + 1];
        tblStats = new Table[currentCharacter.stats.abilityIds.size() + 1];
        Stack[] abilityImages = new Stack[currentCharacter.stats.abilityIds.size() + 1];
        Table[] abilityTraits = new Table[currentCharacter.stats.abilityIds.size() + 1];

        if (currentCharacter.getWeaponForPrimarySlot() == null) {
            currentCharacter.getWeaponForSecondarySlot();
        }

        for (AbilityPointer ap : currentCharacter.stats.getDisplayedAbilities()) {
            abil = library.getAbilityFromLibrary(ap.getId());

            // An ability is skipped when the character already holds an upgrade to it.
            if (!currentCharacter.stats.hasUpgradeToAbility(abil.UID)) {

                name = abil.name;
                if (abil.temporary) name += " (temporary)";
                factor = ap.getFactor();
                memo = abil.getAbilityDescription(factor) + " " + abil.getAbilityDetails(currentCharacter.stats, factor) + ".";
                stats = "[stamina_icon_small]" + abil.getStaminaCost(currentCharacter, factor);
                if (abil.counter) stats += "/turn";

                icon = "[spells_icon1]" + abil.getMinLevel(factor);
                if (abil.noFactor) icon += " [no_factor_icon]";

                // A cooldown is shown only when uses are not limited to one. Combat cooldowns
                // depend on meleeSlot, and non-combat cooldowns are shown in minutes.
                if (abil.getMaxUses() != 1) {
                    if (abil.combat && abil.getMaxUsesCombat() != 1) {
                        stats += " [cooldown_icon]" + abil.getRawCooldownPeriod(meleeSlot, factor);
                    } else if (abil.nonCombat) {
                        stats += " [cooldown_icon]" + abil.getRawCooldownPeriod(false, factor) + " min";
                    }
                }

                // A value of -1 means no limit. The overall use limit is shown in preference to
                // the per-combat limit.
                if (abil.getMaxUses() != -1) {
                    stats += " [quantity_icon]x" + abil.getMaxUses();
                } else if (abil.getMaxUsesCombat() != -1) {
                    stats += " [quantity_icon]x" + abil.getMaxUsesCombat();
                }

                // The final stats string starts with the category icon, then the level icon, then
                // stamina, cooldown, uses and accuracy.
                if (abil.offense) {
                    icon = "[offense_icon] " + icon;
                } else if (abil.defense) {
                    icon = "[defense_icon_small] " + icon;
                } else {
                    icon = "[support_icon_small] " + icon;
                }
                stats = icon + " " + stats;

                isRangedWeapon = false;
                Weapon weap = currentCharacter.getWeaponForPrimarySlot();
                if (weap == null) weap = currentCharacter.getWeaponForSecondarySlot();
                if (weap != null) {
                    isRangedWeapon = weap.isRangedWeapon();
                }

                abilityAccuracy = abil.accuracy;
                // The bonus is a fraction turned into whole percentage points, so 0.15 adds 15.
                // The int cast truncates, so 0.155 also adds 15.
                if (abil.MTAccBonus != 0) {
                    abilityAccuracy += (int) (abil.MTAccBonus * 100);
                }

                // Auto-hit abilities show accuracy only when they deal SP damage, and then it
                // comes from the ability bonus rather than the accuracy calculations.
                if (!abil.autoHit) {
                    if (abil.usesSpellAccuracy()) {
                        accuracy = (int) currentCharacter.stats.getAccuracySpell(currentCharacter, null, abil, null, null, null, meleeSlot, currentCharacter.isDualWielding(), 0);
                        stats += " [accuracy_icon]" + accuracy;
                    } else if (abil.doesHealthDamage()) {
                        accuracy = (int) currentCharacter.stats.getAccuracy(null, null, weap, currentCharacter.getShield(), currentCharacter.getArmors(), null, meleeSlot, currentCharacter.isDualWielding(), isRangedWeapon, abilityAccuracy, 0);
                        stats += " [accuracy_icon]" + accuracy;
                    }

                } else if (abil.baseSPDmg > 0) {
                    accuracy = (int) (abil.getAbilityBonus(currentCharacter) + 30.000002f);
                    stats += " [accuracy_icon]" + accuracy;
                }

                // Desktop text is drawn at 0.75 of scale, and phone mode multiplies by a further
                // 1.2. With scale 1, both together give 0.9.
                scale2 = scale * 1.0f;
                if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) scale2 = scale * 0.75f;
                if (phoneMode) { scale2*=1.2f; }
                tblStats[abilityCount] = library.drawTable(null, uiSkin,"simple-italic", "font-italic", stats, (int) (textW - frameSize - gap*2), 1.0f * scale2, Align.left, 1.6f);

                lblNames[abilityCount] = new Label(name, uiSkin, "simple-italic-small");
                lblNames[abilityCount].setFontScale(scale2*1.75f);
                lblMemos[abilityCount] = new Label(memo, uiSkin, "simple");
                lblMemos[abilityCount].setFontScale(scale2 * 1.25f);
                lblMemos[abilityCount].setWrap(true);
                lblMemos[abilityCount].setWidth(textW);
                abilityTraits[abilityCount] = library.drawTable(null, uiSkin,"simple-italic", "font-italic", abil.getAbilityIconString(currentCharacter.stats, factor), (int) ((textW - frameSize - gap*2)*1.35f), 1.0f * scale2, Align.left, 1.4f);

                abilityImages[abilityCount] = new Stack();
                abilityImages[abilityCount].add(new Image(library.getEffectThumbnailTR(abil.thumbnail)));
                // The overlay name uses factor + 1, so factor 1 loads "_f2". The increment happens
                // after the description, stamina and traits have used factor, so only the overlay
                // name sees it.
                if (factor > 0) {
                    factor++;
                    abilityImages[abilityCount].add(new Image(library.getEffectThumbnailTR("_f" + factor)));
                 }

                abilityCount++;
            }

        }

        colCounter = 0;
        // Each column starts with a smallGap spacer row so both columns begin at the same height.
        for (int i = 0; i <= 1; i++) {
            columns[i] = new Table();
            columns[i].row();
            columns[i].add().height(smallGap);
        }

        for (int i = 0; i < abilityCount; i++) {

            // Each ability takes four cells: gap, image, gap and text block. The traits and memo
            // rows below skip the first cell and span the other three, so they start at the
            // image's left edge.
            columns[colCounter].row();
            columns[colCounter].add().width(gap);

            columns[colCounter].add(abilityImages[i]).align(Align.top).top().width(frameSize).height(frameSize);
            columns[colCounter].add().width(gap);

            Table inner = new Table();
            inner.row();
            // The text block width is what remains of textW after the image and its two gaps.
            inner.add(lblNames[i]).width(textW-frameSize-gap*2).left();
            inner.row();
            inner.add(tblStats[i]).width(textW-frameSize-gap*2).left();
            columns[colCounter].add(inner).left().width(textW-frameSize-gap*2);

            columns[colCounter].row();
            columns[colCounter].add().height(gap);

            columns[colCounter].row();
            columns[colCounter].add();
            columns[colCounter].add(abilityTraits[i]).colspan(3).width(textW).left();

            columns[colCounter].row();
            columns[colCounter].add();
            columns[colCounter].add(lblMemos[i]).colspan(3).width(textW).left();

            columns[colCounter].row();
            columns[colCounter].add().height(gap*2);

            columns[colCounter].row();
            columns[colCounter].add().width(gap);
            columns[colCounter].add(new Image(library.getUITR("decorative_line"))).colspan(3).height(gap);

            columns[colCounter].row();
            columns[colCounter].add().height(gap);

            // Abilities alternate between the columns, so even indices go left and odd indices go
            // right.
            colCounter++;
            if (colCounter > 1) colCounter = 0;
        }

        for (int i = 0; i <= 1; i++) {
            spellList.add().width(gap);
            spellList.add(columns[i]).align(Align.topLeft);
        }
        spellList.add().width(gap);

        panelSpells = new ScrollPane(spellList, uiSkin, vScrollPaneStyle);
        panelSpells.setFadeScrollBars(false);
        panelSpells.setVariableSizeKnobs(false);
        // Only vertical scrolling is allowed, so the two columns keep the dialog's width.
        panelSpells.setScrollingDisabled(true, false);
        panelSpells.layout();

        // The height is 60% of the dialog height minus the gap, the title table less 1.5 buttons,
        // and the button table. For example, with height 800, gap 10, title 100, buttonSize 40 and
        // buttons 60: (800 - 10 - 40 - 60) * 0.6 = 414.
        float tempHeight = (myDialog.getHeight() - gap - ((int) myDialog.getTitleTable().getHeight()- buttonSize * 1.5f) - (int) myDialog.getButtonTable().getHeight()) * 0.6f;

        int paneHeight = (int) tempHeight;
        myDialog.getContentTable().row();
        // This leaves a spacer one button high above the spell pane.
        myDialog.getContentTable().add().height(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(panelSpells).height(paneHeight).padLeft(gap).align(Align.center).top();

        Log.i("CharacterInfoDialog", "dialogH=" + myDialog.getHeight() + " contentTableH=" + myDialog.getContentTable().getHeight());
    }
}
