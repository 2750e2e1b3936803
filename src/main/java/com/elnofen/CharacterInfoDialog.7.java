package com.elnofen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog showing a character's details. This part builds the inventory page from the current
 * character's state and is rebuilt after each change.
 */
public class CharacterInfoDialog implements Disposable {

    public enum inventoryActions {
        MOVE, DROP, USE, GIVE
    }

    private float scale;
    private int gap,medGap,smallGap,buttonSize,frameSize;
    private GridSelectionStack selectionStack;
    private Boolean weaponsToggle;
    String tooltip_text;
    float sellRatio;
    public Boolean showingCharacterPortrait;
    public CharacterRenderer selectedCharacter;

    private Boolean alreadyAttacked;
    private Boolean inTown;
    private Boolean phoneMode;

    final ImageButton equipButton;
    final ImageButton unequipButton;
    final ImageButton dropButton;
    final ImageButton giveButton;
    final ImageButton balanceButton;
    final ImageButton zoomButton;
    final ImageButton poseButton;

    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
    private String vScrollPaneStyle;
    private Dialog myDialog;
    private CharacterRenderer currentCharacter,combatCurrentCharacter = null;
    ArrayList<CharacterRenderer> myCharacters;
    private Library library;
    private int valueWidth,smallIconSize;
    private displayPages selectedPage;
    private String selectedInventoryId;
    /**
     * -1 means no grid position is remembered.
     */
    private int lastSelectionPosition = -1;
    /**
     * Scroll position of the inventory pane, kept across page rebuilds.
     */
    float iPanelScrollbarPctX = 0.0f;
    float iPanelScrollbarPctY = 0.0f;

    ScrollPane panelSkills = null;

    // Builds the inventory page: the character portrait, the equipment slots with their
    // action buttons and labels, the scrollable inventory grid and the carry/money/armor readouts.
    public void drawInventory() {
        Boolean canEquip = false, canDrop = false, canMove = false, canGive = false, canBalance = false;
        Stack[] inventoryStacks;
        Boolean checked;
        // Phone mode enlarges all text, e.g. scale 1.0 becomes 1.2. The value labels on the right
        // multiply it again by 1.5.
        float fontScale = this.scale;
        // we need a bigger font for phone mode
        if (CharacterInfoDialog.this.phoneMode) {
            fontScale *= 1.2f;
        }

        Table table = new Table();
        table.row().top();
        table.add().height(smallGap);
        table.row();

        // The grid has a fixed 60 squares (6 rows of 10, matching the row cap in the grid loop
        // further down). Distinct items beyond the first 60 are logged but get no square and
        // cannot be selected.
        inventoryStacks = new Stack[60];

        ArrayList<InventoryItem> distinctList = currentCharacter.getUniqueInventory();
        Collections.sort(distinctList,InventoryItem.ValueComparator);
        Log.i("CharacterInfoDialog", "Inventory List:");
        Log.i("CharacterInfoDialog", "--------equipped weapons------------");
        for (Weapon w:currentCharacter.getWeapons().values()) {
            Log.i("CharacterInfoDialog", "    " + w.name);
        }
        Log.i("CharacterInfoDialog", "--------equipped armor------------");
        for (Armor a:currentCharacter.getArmors().values()) {
            Log.i("CharacterInfoDialog", "    " + a.name);
        }
        Log.i("CharacterInfoDialog", "--------inventory (" + distinctList.size()  + " items)------------");
        int position = 0;
        // Clamp a remembered grid position that is past the end of the shrunken list, so it points
        // at the last item instead, e.g. 5 items with lastSelectionPosition 7 gives 4. On an empty
        // list size()-1 is -1, which is also the "nothing remembered" value, so no item gets
        // selected by position.
        if ((lastSelectionPosition != -1) && (lastSelectionPosition > distinctList.size()-1)) {
            lastSelectionPosition = distinctList.size()-1;
        }
        String wb = "";
        for (int i=0;i<distinctList.size();i++) {
            InventoryItem inventoryItem = distinctList.get(i);
            Boolean isQuestItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(inventoryItem);
            // The quest flag is written onto the item's primary object and is only ever true for
            // player-controlled characters. It has to be set before the count below, because
            // instances are grouped by it.
            inventoryItem.getPrimaryObject().questItem = (currentCharacter.isPlayerControlled() && isQuestItem);
            Log.i("CharacterInfoDialog", "   => " + inventoryItem.getName() + ", loot=" + inventoryItem.getLoot() + ", thumbnail=" + inventoryItem.getThumbnailName() + ", questItem="+inventoryItem.getPrimaryObject().questItem+", lastSelectionPosition=" + lastSelectionPosition);

            if (position < 60) {
                int count = 1;
                // Armor and weapons are counted one per square, except unequipped torches, which
                // stack like other items. An equipped torch is still shown as a single item.
                if (((inventoryItem.getItemType() == Item.itemTypes.ARMOR) || (inventoryItem.getItemType() == Item.itemTypes.WEAPON)) && (!inventoryItem.isTorch() || (inventoryItem.equipped))) {
                    // armor and non-torch weapons have unique IDs
                    count = 1;
                } else {
                    count = currentCharacter.countInventoryInstances(inventoryItem.getLibraryId(), inventoryItem.equipped,inventoryItem.getPrimaryObject().questItem);
                }

                String finalAttributes = inventoryItem.getFullDetails(currentCharacter, library, sellRatio);
                // The "N x " prefix is only added from 10 upward, e.g. 12 torches give "12 x ..."
                // and 9 give no prefix. The count is also passed to getInventoryImage.
                String inventoryLabel = (count >= 10 ?(count + " x "):"") + finalAttributes;
                // -1 means "no repair state" and is kept for anything that is not armor.
                float repair = -1;
                wb = "";
                if (inventoryItem.armor != null) {
                    repair = inventoryItem.armor.getDamagePercent(currentCharacter, library);
                    if (!inventoryItem.armor.skill.equals("")) {
                        Log.i("CharacterInfoDialog","  skill:" + inventoryItem.armor.skill);
                    }
                } else if ((inventoryItem.weapon != null) && (inventoryItem.weapon.isTwoHanded()))  {
                    wb = "2H";
                }
                // A remembered grid position wins over the stored id: the item now at that
                // position becomes the selection and its label becomes the tooltip. This is what
                // keeps a selection on the same square after a rebuild reorders or removes items.
                if (lastSelectionPosition != -1) {
                    if (position == lastSelectionPosition) {
                        Log.i("CharacterInfoDialog", " ### lastSelectionPosition=" + lastSelectionPosition + ", setting selectedInventoryId=" + inventoryItem.getId() + " ###");
                        selectedInventoryId = inventoryItem.getId();
                        tooltip_text = inventoryLabel;
                    }
                }
                // selectedInventoryId must not be null here; the empty string means no selection,
                // and the equipped slots use fixed ids such as "primary_weapon" and "torso".
                checked = selectedInventoryId.equals(inventoryItem.getId());
                inventoryStacks[position] = getInventoryImage(inventoryItem, currentCharacter, inventoryLabel, repair, count, wb, checked, position);

                // position only advances for items that got a square, so
                // inventoryStacks[0..position-1] is always fully filled and the grid loop reads no
                // null entries.
                position++;
            }
        }
        wb = "";

        Table spriteTable = new Table();
        spriteTable.row();
        Table spriteButtonTable = new Table();
        spriteButtonTable.row();
        spriteButtonTable.add(poseButton).height(frameSize*0.75f).width(frameSize*0.75f).right();
        spriteButtonTable.row();
        spriteButtonTable.add(zoomButton).height(frameSize*0.75f).width(frameSize*0.75f).right();

        spriteTable.add(spriteButtonTable).bottom();
        Table fullBodyPortraitTable = getFullBodyPortraitTable();
        spriteTable.add(fullBodyPortraitTable).bottom();

        Table equipmentTable = new Table();

        equipmentTable.row().top().left();
        equipmentTable.row();
        equipmentTable.add().height(medGap);
        equipmentTable.row().height(buttonSize);
        equipmentTable.row();

        Weapon weapon1 = currentCharacter.getWeaponForPrimarySlot();
        Weapon weapon2 = currentCharacter.getWeaponForSecondarySlot();
        String itemLabel = "Primary Weapon";
        String accdef = "";
        if (weapon1 != null) {
            itemLabel = "Primary Weapon: "+weapon1.getDescription(library);
            String rarityStr = weapon1.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ". ";
            // add values here
            itemLabel += weapon1.getFullDetails(currentCharacter, library, sellRatio);
            // get accuracy and blocking for display under the slot
            int acc = (int)currentCharacter.stats.getAccuracy(null, null, weapon1, currentCharacter.getShield(),currentCharacter.getArmors(),null,true,currentCharacter.isDualWielding(), weapon1.isRangedWeapon(),0,0);
            int bl = (int)weapon1.getBlocking();
            accdef = acc+"[accuracy_icon]"+" / "+bl+"[weapon_blocking_icon]";
            if (weapon1.isTwoHanded()) {
                wb = "2H";
            }
        } else if ((weapon2 != null) && (weapon2.isTwoHanded())) {
            // draw an empty slot
            itemLabel = "Primary Weapon";
            // A two-handed weapon in the secondary slot leaves the primary slot drawn empty and
            // marked blocked. The secondary slot does the same for a two-handed primary weapon.
            wb = "blocked";
        }
        checked = selectedInventoryId.equals("primary_weapon");
        if (weapon1 != null) {
            Log.i("CharacterInfoDialog","weapon1 ID: " + weapon1.UID + ", hasThumbnail=" + (weapon1.getThumbnail() != null));
            // The thumbnail is generated on first display from the weapon's colour sets and is
            // reused on later draws.
            if (weapon1.getThumbnail() == null) {
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(weapon1.colorBaseSet, weapon1.colorDarkSet, weapon1.colorLightSet, weapon1.colorBaseID, weapon1.colorDarkID, weapon1.colorLightID);
                weapon1.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            // Equipped slots pass -1 for repair and for grid position, and a count of 1. The id
            // "primary_weapon" is what the selection checks below compare against.
            equipmentTable.add(getInventoryImage(weapon1.getThumbnail(), "primary_weapon", weapon1.rarity, itemLabel, -1, 1, wb, checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("primary_weapon", itemLabel, wb)).width(frameSize).height(frameSize);
        }
        // The label is built here but added one row down, after the action buttons, so it lands
        // under the primary slot.
        Table statsLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", accdef, (int)(frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        accdef = "";
        wb = "";
        itemLabel = "Secondary Weapon/Shield";
        if (weapon2 != null) {
            itemLabel = "Secondary Weapon/Shield: "+weapon2.getDescription(library);
            String rarityStr = weapon2.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ". ";
            // add values here
            itemLabel += weapon2.getFullDetails(currentCharacter, library, sellRatio);
        } else if ((weapon1 != null) && (weapon1.isTwoHanded())) {
            // draw an empty slot
            wb = "blocked";
        }
        checked = selectedInventoryId.equals("secondary_weapon");
        if (weapon2 != null) {
            if (weapon2.getThumbnail() == null) {
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(weapon2.colorBaseSet, weapon2.colorDarkSet, weapon2.colorLightSet, weapon2.colorBaseID, weapon2.colorDarkID, weapon2.colorLightID);
                weapon2.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(weapon2.getThumbnail(), "secondary_weapon", weapon2.rarity, itemLabel, -1, 1, wb, checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("secondary_weapon", itemLabel, wb)).width(frameSize).height(frameSize);
        }
        // This label fills the matching cell under the secondary slot so the label row lines up
        // with the slot columns.
        Table secondaryStatsLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", accdef, (int)(frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // Give and balance both need at least two player-controlled characters (cnt > 1).
        int cnt = 0;
        for (int i=0;i<myCharacters.size();i++) {
            CharacterRenderer cr = myCharacters.get(i);
            if (cr.isPlayerControlled()) cnt++;
        }

        // set equip, drop, give flags
        // showEquipButton picks which of equip/unequip is shown, canEquip whether it is enabled
        Boolean showEquipButton = true;
        canEquip = false;
        canDrop = false;
        canGive = false;
        canBalance = cnt > 1 && currentCharacter.isPlayerControlled() && !inTown;
        canMove = false;
        // The selection is one of the equipped slots. Those always show the unequip button instead
        // of equip, and canMove is true so unequipping is allowed.
        if ((selectedInventoryId.equals("primary_weapon")) || (selectedInventoryId.equals("secondary_weapon")) || selectedInventoryId.equals("torso") || selectedInventoryId.equals("pants") || selectedInventoryId.equals("head") || selectedInventoryId.equals("gloves") || selectedInventoryId.equals("boots")) {
            canMove = true;
            // selected item is equipped, only a torch can be dropped
            Weapon weapon = currentCharacter.getWeapon(selectedInventoryId);
            // An equipped torch is the only equipped item that can be dropped. Give stays false
            // for it.
            if ((weapon != null) && (weapon.weaponType == Weapon.weaponTypes.TORCH)) {
                // torches special case. Can be dropped, but not given
                canDrop = true;
                showEquipButton = false;
            } else {
                showEquipButton = false;
            }
        } else if ((!selectedInventoryId.equals("")) && (currentCharacter.getInventoryItem(selectedInventoryId) != null)) {
            // we have a selected item that can be dropped
            canDrop = true;
            // can give it away to someone else. Check for characters to give it to
            if (cnt > 1) {
                canGive = true;
            }
            // only a weapon or a piece of armour from inventory can be equipped
            InventoryItem inventoryItem = currentCharacter.getInventoryItem(selectedInventoryId);
            canEquip = false;
            if (inventoryItem != null) {
                if ((inventoryItem.weapon != null) || (inventoryItem.armor != null)) {
                    canEquip = true;
                    canMove = true;
                }
            }
        }
        // Combat rules run after the selection rules and only ever clear flags, so they cannot
        // enable an action the selection did not allow. alreadyAttacked and inTown are unboxed
        // here and above, so they must be set before drawing.
        if (currentCharacter.inCombat) {
            // we are in combat
            if (alreadyAttacked) {
                // we have already used our turn. Cannot perform any actions besides knowledge or switch weapon, neither of which are done from this panel
                canMove = false;
                canGive = false;
                canBalance = false;
                canDrop = false;
                canEquip = false;
            }
            // A null combatCurrentCharacter is treated the same as being the acting character, so
            // only balancing is blocked.
            if ((combatCurrentCharacter != null) && (!combatCurrentCharacter.getId().equals(currentCharacter.getId()))) {
                // we are not the current character, so we cannot move items (even if already used turn) or equip ones (that uses action)
                canMove = false;
                canGive = false;
                canBalance = false;
                canDrop = false;
                canEquip = false;
            } else {
                // we are the current character, but balancing is not allowed during combat
                canBalance = false;
            }
        }
        // This runs last, so outside an expedition drop stays disabled even for an equipped torch.
        if (!currentCharacter.isOnExpedition()) {
            canDrop = false;
        }
        // Equip and unequip are never visible together. Only the visible one is added to the
        // layout further down, so both share the same cell.
        equipButton.setVisible(currentCharacter.isPlayerControlled() && showEquipButton);
        equipButton.setDisabled((!canEquip) || (!currentCharacter.isPlayerControlled()) || (!canMove));
        equipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The tooltip and the selection are cleared even when the button is disabled, so
                // any click on it deselects.
                tooltip_text = "";
                if (!equipButton.isDisabled()) {
                    inventoryClicked(selectedInventoryId, inventoryActions.MOVE,null);
                }
                selectedInventoryId = "";
            }
        });

        unequipButton.setVisible(currentCharacter.isPlayerControlled() && !showEquipButton);
        // Unequip is disabled whenever an equippable inventory item is selected, because canEquip
        // is only true in that case.
        unequipButton.setDisabled((canEquip) || (!currentCharacter.isPlayerControlled()) || (!canMove));
        unequipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                if (!unequipButton.isDisabled()) {
                    inventoryClicked(selectedInventoryId, inventoryActions.MOVE,null);
                }
                selectedInventoryId = "";
            }
        });

        dropButton.setVisible(currentCharacter.isPlayerControlled());
        dropButton.setDisabled((!canDrop) || (!currentCharacter.isPlayerControlled()));
        dropButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                // Unlike equip/unequip, dropping leaves selectedInventoryId as it is.
                if (!selectedInventoryId.equals("")) {
                    if (!dropButton.isDisabled()) {
                        inventoryClicked(selectedInventoryId, inventoryActions.DROP, null);
                    }
                }
            }
        });

        giveButton.setVisible(currentCharacter.isPlayerControlled());
        giveButton.setDisabled((!canGive) || (!currentCharacter.isPlayerControlled()) || (currentCharacter.stats.isSummons()));
        giveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!giveButton.isDisabled()) {
                    selectCharacterToGiveItemTo();
                }
            }
        });

        balanceButton.setVisible(currentCharacter.isPlayerControlled());
        balanceButton.setDisabled((!canBalance) || (!currentCharacter.isPlayerControlled()) || (currentCharacter.stats.isSummons()));
        balanceButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!balanceButton.isDisabled()) {
                    balanceInventory();
                }
            }
        });

        zoomButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unchecking right away makes the image button behave like a push button instead
                // of a toggle.
                zoomButton.setChecked(false);
                if (!zoomButton.isDisabled()) {
                    library.playSound("click1");
                    selectedCharacter = currentCharacter;
                    showingCharacterPortrait = true;
                }
            }
        });

        poseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                poseButton.setChecked(false);
                if (!poseButton.isDisabled()) {
                    Log.i("CharacterInfoDialog", "toggle weapons drawn");
                    library.playSound("click1");
                    // Order matters here: flag the inventory as changed, flip the toggle, make
                    // sure a selection stack exists, then redraw the portrait and rebuild the page
                    // so the new pose is shown.
                    currentCharacter.inventoryChanged = true;
                    weaponsToggle = !weaponsToggle;
                    // toggleMyWeapons is only called once mySelectionStack is non-null, falling
                    // back to this dialog's stack.
                    if (currentCharacter.mySelectionStack == null) {
                        // set an empty SelectionStack just in case
                        currentCharacter.mySelectionStack = selectionStack;
                    }
                    currentCharacter.toggleMyWeapons(weaponsToggle);
                    currentCharacter.retrieveFullBodyPortrait();
                    changePage(selectedPage);
                }
            }
        });

        if (equipButton.isVisible()) {
            equipmentTable.add(equipButton).height(frameSize).width(frameSize);
        } else if (unequipButton.isVisible()) {
            equipmentTable.add(unequipButton).height(frameSize).width(frameSize);
        }
        equipmentTable.add().width(smallGap);
        equipmentTable.add(dropButton).height(frameSize).width(frameSize);
        equipmentTable.add().width(smallGap);
        equipmentTable.add(giveButton).height(frameSize).width(frameSize);
        equipmentTable.add().width(smallGap);
        equipmentTable.add(balanceButton).height(frameSize).width(frameSize);
        equipmentTable.row();

        // add the primary weapon accuracy and blocking, centred under its slot
        equipmentTable.add(statsLabelTable).center();
        equipmentTable.add().width(smallGap);
        // add the label under the secondary weapon slot
        equipmentTable.add(secondaryStatsLabelTable).center();
        equipmentTable.add().width(smallGap);

        equipmentTable.row();
        equipmentTable.add().height(smallGap);
        equipmentTable.row();

        // The gender decides which torso thumbnail variant is shown.
        Boolean isFemale = currentCharacter.stats.gender.toLowerCase().equals("female");

        // draw the torso
        equipmentTable.row();
        Armor armor;
        armor = currentCharacter.getArmor("TORSO");
        String red = "", rep = "";
        if (armor != null) {
            itemLabel = "Torso: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            // reppc is the damaged fraction, and the label shows the condition left, e.g. 0.25
            // gives 75. A negative value means no repair state, and the repair label stays empty.
            float reppc = armor.getDamagePercent(currentCharacter, library);
            rep = "";
            if (reppc >= 0) {
                rep = (int) (100 - reppc * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("torso");
            // Only the torso asks for the gender-specific thumbnail; the other armor slots always
            // request the default one. A missing thumbnail is generated once from the item's
            // colour sets before it is used.
            if (armor.getThumbnail(isFemale) == null) {
                Log.i("CharacterInfoDialog","TORSO armor thumbnail (alt=" + isFemale + ") is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(isFemale), "torso", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            // The lowercased slot name is the same id that the selection checks compare against,
            // e.g. "torso".
            equipmentTable.add(getInventoryImageEmptySlot("Torso".toLowerCase(), "Torso", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the torso slot
        Table torsoIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table torsoRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // draw the legs
        red = "";
        rep = "";
        armor = currentCharacter.getArmor("PANTS");
        if (armor != null) {
            itemLabel = "Pants: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            rep = "";
            if (armor.getDamagePercent(currentCharacter, library) >= 0) {
                rep = (int) (100 - armor.getDamagePercent(currentCharacter, library) * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("pants");
            if (armor.getThumbnail(false) == null) {
                Log.i("CharacterInfoDialog","PANTS armor thumbnail is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(false), "pants", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Pants".toLowerCase(), "Pants", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the pants slot
        Table pantsIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table pantsRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // draw the head
        red = "";
        rep = "";
        armor = currentCharacter.getArmor("HEAD");
        if (armor != null) {
            itemLabel = "Head: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            rep = "";
            if (armor.getDamagePercent(currentCharacter, library) >= 0) {
                rep = (int) (100 - armor.getDamagePercent(currentCharacter, library) * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("head");
            if (armor.getThumbnail(false) == null) {
                Log.i("CharacterInfoDialog","HEAD armor thumbnail is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(false), "head", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Head".toLowerCase(), "Head", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the head slot
        Table headIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table headRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // draw the hands
        red = "";
        rep = "";
        armor = currentCharacter.getArmor("GLOVES");
        if (armor != null) {
            itemLabel = "Gloves: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            rep = "";
            if (armor.getDamagePercent(currentCharacter, library) >= 0) {
                rep = (int) (100 - armor.getDamagePercent(currentCharacter, library) * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("gloves");
            if (armor.getThumbnail(false) == null) {
                Log.i("CharacterInfoDialog","GLOVES armor thumbnail is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(false), "gloves", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Gloves".toLowerCase(), "Gloves", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the gloves slot
        Table gloveIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table gloveRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // draw the feet
        red = "";
        rep = "";
        armor = currentCharacter.getArmor("BOOTS");
        if (armor != null) {
            itemLabel = "Boots: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            rep = "";
            if (armor.getDamagePercent(currentCharacter, library) >= 0) {
                rep = (int) (100 - armor.getDamagePercent(currentCharacter, library) * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("boots");
            if (armor.getThumbnail(false) == null) {
                Log.i("CharacterInfoDialog","BOOTS armor thumbnail is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(false), "boots", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Boots".toLowerCase(), "Boots", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the boots slot
        Table bootsIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table bootsRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        // The two label rows must keep the same cell order as the armor slots above, with a
        // smallGap cell between each, so every value sits under its own slot: first the armor
        // values, then the repair states.
        equipmentTable.row();

        equipmentTable.add(torsoIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(pantsIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(headIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(gloveIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(bootsIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.row();

        equipmentTable.add(torsoRepairLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(pantsRepairLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(headRepairLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(gloveRepairLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(bootsRepairLabelTable).center();
        equipmentTable.add().width(smallGap);

        Table itTable = new Table();
        itTable.align(Align.center);
        itTable.row().height(medGap);
        itTable.add().height(medGap);
        itTable.row().top();
        itTable.row().height(medGap);
        itTable.add().height(medGap);
        itTable.row();

        Table iGrid = new Table();

        // now draw the inventory
        iGrid.row().left();

        // Ten squares per row, with a spacer row after every tenth, e.g. 23 items give rows of 10,
        // 10 and 3. The six-row cap matches the 60-square array.
        int row = 0;
        int col = 0;
        for (int i = 0; i < position; i++) {
            if (row < 6) {
                iGrid.add(inventoryStacks[i]).align(Align.left).width(frameSize).height(frameSize);;
                col++;
                if (col == 10) {
                    iGrid.row();
                    iGrid.add().minHeight(smallGap);
                    iGrid.row();
                    row++;
                    col = 0;
                }
            }
        }

        // add the inventory panel
        int panelRows = 2;

        Table inventoryContainerTable;
        inventoryContainerTable = new Table();
        iGrid.setWidth(10 * frameSize);
        // act() copies the vertical scroll position every frame, so the next rebuild can restore
        // it below. The horizontal value is never updated, which is harmless because horizontal
        // scrolling is disabled.
        panelSkills  = new ScrollPane(iGrid.left().top(), uiSkin, vScrollPaneStyle) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (panelSkills != null) {
                    iPanelScrollbarPctY = panelSkills.getScrollPercentY();
                }
            }
        };
        panelSkills.setFadeScrollBars(false);
        panelSkills.setVariableSizeKnobs(false);
        panelSkills.setScrollingDisabled(true, false);
        // Two rows of squares are visible at once, e.g. frameSize 64 and smallGap 8 give 2*64 +
        // 3*8 = 152.
        float skillPanelHeight = (panelRows * frameSize) + (3 * smallGap);
        panelSkills.setHeight(skillPanelHeight);
        // layout() must run before the scroll percentages are set so the pane knows its scroll
        // range. updateVisualScroll() then jumps straight there instead of animating from the top.
        panelSkills.layout();
        panelSkills.setScrollPercentX(iPanelScrollbarPctX);
        panelSkills.setScrollPercentY(iPanelScrollbarPctY);
        panelSkills.updateVisualScroll();
        // The pane is one frame wider than the 10-frame grid.
        inventoryContainerTable.add(panelSkills).height(skillPanelHeight).width(frameSize * 11).center();

        itTable.add(inventoryContainerTable);


        // get ratio including slurping up encumbrance modifiers
        float ratio = 0;
        // With a maximum of 0 the ratio stays 0, so the character shows as lightly burdened
        // instead of dividing by zero.
        if (currentCharacter.stats.maxCarryWeight != 0) {
            ratio = (float)(currentCharacter.stats.carryWeight / currentCharacter.stats.getMaxCarryWeight());
        }
        // value fields on right
        Image carryIcon;
        String ttip;
        // Bands, checked from the top: above 1 immobile, from 0.9 strained, from 0.75 heavy, from
        // 0.5 moderate, otherwise ok. For example 45/50 = 0.9 is strained, and exactly 1.0 is
        // still strained, not immobile.
        if (ratio > 1) {
            // over max carry weight / immobile
            carryIcon = new Image(library.getUITR("weight_immobile_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently ENCUMBERED and cannot move until you shed some weight you are carrying.";
        } else if (ratio >= 0.9f) {
            // stamina cannot regen / strained
            carryIcon = new Image(library.getUITR("weight_strained_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently STRAINED and cannot regenerate stamina without resting.";
        }  else if (ratio >= 0.75f) {
            // heavily burdened
            carryIcon = new Image(library.getUITR("weight_heavy_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently HEAVILY BURDENED and regenerating limited stamina.";
        }  else if (ratio >= 0.5f) {
            // moderately burdened
            carryIcon = new Image(library.getUITR("weight_moderate_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently MODERATELY BURDENED but regenerating most of your stamina.";
        } else {
            // full stamina regen / ok
            carryIcon = new Image(library.getUITR("weight_ok_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently LIGHTLY BURDENED and regenerating your maximum stamina.";
        }
        addTooltip(carryIcon, ttip);
        String str = round(currentCharacter.stats.carryWeight, 1) + "/" + round(currentCharacter.stats.getMaxCarryWeight(), 1);
        Label carryLabel = new Label(str, uiSkin, "simple");
        carryLabel.setFontScale(fontScale * 1.5f);
        addTooltip(carryLabel, ttip);
        Image moneyIcon = new Image(library.getUITR("money_icon"));
        ttip = "Shows how much money you have. ";
        addTooltip(moneyIcon, ttip);
        str = library.money + "";
        Label moneyLabel = new Label(str, uiSkin, "simple");
        moneyLabel.setFontScale(fontScale * 1.5f);
        addTooltip(moneyLabel, ttip);
        Image armorIcon = new Image(library.getUITR("armor_icon"));
        ttip = "Armor: the sum of all your armor protection. But each piece only mitigates damage done to the body part it covers.";
        addTooltip(armorIcon, ttip);

        str = String.valueOf(round(currentCharacter.getTotalArmorDamageReduction(), 1));
        Label armorLabel = new Label(str, uiSkin, "simple");
        armorLabel.setFontScale(fontScale * 1.5f);
        addTooltip(armorLabel, ttip);

        Image armorPenaltyIcon = new Image(library.getUITR("armor_penalty_icon"));
        ttip = "Armor Penalty: the percentage of ACC reduction due to how cumbersome your armor is.";
        addTooltip(armorPenaltyIcon, ttip);

        Label armorPenaltyDescLabel = new Label("ARM PEN:", uiSkin, "simple");
        armorPenaltyDescLabel.setFontScale(fontScale * 1.5f);
        addTooltip(armorPenaltyDescLabel, ttip);

        // The modifier is a fraction turned into a truncated percent, e.g. -0.125 gives -12.
        // Positive values get a "+", zero shows "--", and negative values use the red style.
        int armorAccPen = (int)(100 * currentCharacter.stats.getArmorAccuracyMod(currentCharacter.getArmors()));
        str = String.valueOf(armorAccPen);
        Label armorPenaltyLabel;
        if (armorAccPen > 0) {
            armorPenaltyLabel = new Label("+" + str + "%", uiSkin, "simple");
        } else if (armorAccPen == 0) {
            armorPenaltyLabel = new Label("--", uiSkin, "simple");
        } else {
            armorPenaltyLabel = new Label(str + "%", uiSkin, "simple-red");
        }
        armorPenaltyLabel.setFontScale(fontScale * 1.5f);
        addTooltip(armorPenaltyLabel, ttip);

        Table statsTable = new Table();
        statsTable.row();
        statsTable.add().width(gap);
        statsTable.add(carryIcon).width(smallIconSize).height(smallIconSize);
        statsTable.add().width(smallGap);
        statsTable.add(carryLabel).align(Align.center).minWidth(valueWidth);
        statsTable.add().width(gap);
        statsTable.row();
        statsTable.add().height(gap);
        statsTable.row();
        statsTable.add().width(gap);
        statsTable.add(moneyIcon).width(smallIconSize).height(smallIconSize);
        statsTable.add().width(smallGap);
        statsTable.add(moneyLabel).align(Align.center).minWidth(valueWidth);
        statsTable.add().width(gap);
        statsTable.row();
        statsTable.add().height(gap);
        statsTable.row();
        statsTable.add().width(gap);
        statsTable.add(armorIcon).width(smallIconSize).height(smallIconSize);
        statsTable.add().width(smallGap);
        statsTable.add(armorLabel).align(Align.center).minWidth(valueWidth);
        statsTable.add().width(gap);
        statsTable.row();
        statsTable.add().height(gap);
        statsTable.row();
        statsTable.add().width(gap);
        statsTable.add(armorPenaltyIcon).width(smallIconSize).height(smallIconSize);
        statsTable.add().width(smallGap);
        statsTable.add(armorPenaltyLabel).align(Align.center).minWidth(valueWidth);
        statsTable.add().width(gap);

        table.row();
        table.add().width(medGap);
        table.add().width(gap);
        table.add(spriteTable).top();
        table.add().width(smallGap);

        Table centreTable = new Table();
        centreTable.row();
        centreTable.add(equipmentTable);
        centreTable.add().width(medGap);
        centreTable.add(statsTable).left();
        centreTable.row();

        centreTable.add().height(smallGap);
        centreTable.row();
        centreTable.add(itTable).colspan(3);
        centreTable.row();
        centreTable.add().height(gap);
        Table centreWrapper = new Table();
        centreWrapper.row();
        Table tooltipTable = getTooltipImageTable();
        centreWrapper.add(tooltipTable);
        centreWrapper.add().width(gap);
        Table centreWrapper2 = getTooltipTable(frameSize * 14);
        centreWrapper.add(centreWrapper2);

        table.add(centreTable);
        table.add().width(gap);
        table.add().width(medGap);   // to centre horizontally
        table.row();
        table.add();
        table.add(centreWrapper).colspan(5);

        float unallocatedHeight = (this.myDialog.getHeight() - this.myDialog.getTitleTable().getHeight() - this.myDialog.getButtonTable().getHeight());
        // now add our own 'buttonTable'
        this.myDialog.getContentTable().row();
        // A spacer row of buttonSize sits above the content in place of a button table.
        this.myDialog.getContentTable().add().height(buttonSize);
        this.myDialog.getContentTable().row();

        this.myDialog.getContentTable().add(table).align(Align.center);
    }
}
