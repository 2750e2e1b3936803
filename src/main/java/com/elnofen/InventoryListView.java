/*
 * Builds a scene2d panel that lists one character's inventory. The panel has a name header, a
 * strip of party portraits, a bar of filter and sort toggles and a vertically scrolling list of
 * item rows. Click listeners on the buttons and portraits only change flags and the shared
 * SelectedItem `si`, then set `si.needRefresh`, so the panel is rebuilt by calling
 * getInventoryListTable again. That method reprices, sorts and filters the selected character's
 * unique items and appends one InventoryListItem row per shown item into the reused `innerTable`
 * inside `panelInventory`. init re-applies the constructor's settings so one instance can be
 * reused, and equipCurrentItem changes the equip state of the selected item.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;

public class InventoryListView implements Disposable {
    private static final String TAG = "InventoryListView";
    public enum sortTypes {ALPHA, MONEY, CATEGORY}
    /**
     * Portrait cell size before scaling, applied in horizontalCharacterList as
     * PORTRAITHEIGHT*scale by PORTRAITWIDTH*scale.
     */
    private static final int PORTRAITHEIGHT = 80;
    private static final int PORTRAITWIDTH = 74;
    /**
     * numItems counts every unique item of the selected character, before filtering;
     * numNonHandyItems counts only shown rows whose item is not handy. Both are zeroed at the
     * start of each getInventoryListTable call.
     */
    private int numItems = 0;
    private int numNonHandyItems = 0;
    /**
     * Shared with every InventoryListItem row built below, so selection, stored scroll position
     * and the needRefresh flag are read and written by both this view and the rows.
     */
    SelectedItem si = new SelectedItem();
    CharacterRenderer selectedCharacter = null;
    /**
     * When non-null, tooltip details are computed against this character and prefixed with its
     * name, and it is passed to each row in addInventoryRow.
     */
    CharacterRenderer statsOverrideCharacter = null;
    float iPanelScrollbarPctX = 0.0f;  // temp value for scrollbar position of inventory list
    float iPanelScrollbarPctY = 0.0f;  // temp value for scrollbar position of inventory list
    private String tooltipText = "";
    /**
     * Passed unchanged to every row; -1 until setMoneyLimit is called.
     */
    private int moneyLimit = -1;
    private int minCost = 1;
    /**
     * Repair mode: the weapon and misc toggles are disabled and unchecked, and only armor with
     * nonzero damageTaken passes the list filters.
     */
    Boolean displayRepairCost = false;
    /**
     * Created once and kept as the content of panelInventory; each rebuild clears its children and
     * refills it, so the pane and its listener survive rebuilds.
     */
    Table innerTable = new Table();
    /**
     * These flags flip on each click and only choose the tooltip text; the list filters read the
     * buttons' own checked state instead.
     */
    Boolean armorToggle = true;
    Boolean weaponToggle = true;
    Boolean miscToggle = true;
    Boolean equipToggle = false;
    /**
     * The comparator that false selects differs by sort type: NameComparator for name sort, but
     * CostComparatorDESC and CategoryComparatorDESC for value and category sort.
     */
    private Boolean sortReverse = false;
    /**
     * Used by the sort click handlers to decide whether a click reverses the current sort;
     * getInventoryListTable picks its comparator from which sort button is checked.
     */
    private sortTypes sorting = sortTypes.ALPHA;
    /**
     * Multiplies sellRatio for items whose type equals saleItemType, or for every item when
     * saleItemType is ANY.
     */
    private float saleItemPriceMod = 1.0f;
    private Item.itemTypes saleItemType = Item.itemTypes.NOTHING;
    private Library library;
    private Skin uiSkin;
    private ArrayList<CharacterRenderer> characters;
    private float sellRatio;
    private float repairRatio;
    private float scale;
    private Boolean showPriceInTooltip;
    ImageButton btnArmor;
    ImageButton btnWeapon;
    ImageButton btnMisc;
    ImageButton btnEquip;
    ImageButton btnSortAlpha;
    ImageButton btnSortMoney;
    ImageButton btnSortCategory;
    ImageButton btnEquipItem;
    ImageButton btnUnequipItem;

    /**
     * Defaults that the constructor and init overwrite according to platform and scale.
     */
    private int scrollSliderSize = 72;
    private String vScrollPaneStyle = "vertical-fancy-large";
    private String hScrollPaneStyle = "horizontal-fancy";
    /**
     * Pixel sizes derived from scale in the constructor and init; the int casts truncate.
     */
    private int gap;
    private int buttonSize;
    private int valueWidth;
    private int smallGap;
    private int medGap;
    private int frameSize;
    private int iconSize;
    private int smallIconSize;
    ScrollPane panelInventory;
    /**
     * Guards against adding a second scroll listener to panelInventory, which persists across
     * rebuilds.
     */
    private boolean scrollListenerAdded = false;
    NinePatch patch;
    NinePatchDrawable background;

    /**
     * Requires myCharacters to hold at least one character, since the first one becomes the
     * selected character and decides whether the equip and unequip buttons are visible.
     */
    public InventoryListView(Library l, Skin skin, float scale, ArrayList<CharacterRenderer> myCharacters,
                             float sellRatio, float repairRatio, Boolean displayRepairCost, int minCost, Item.itemTypes saleItemType,
                             float saleItemPriceMod, Boolean showPriceInTooltip)
    {
        library = l;
        uiSkin = skin;
        characters = myCharacters;
        this.sellRatio = sellRatio;
        this.repairRatio = repairRatio;
        this.scale = scale;
        this.displayRepairCost = displayRepairCost;
        this.minCost = minCost;
        this.saleItemType = saleItemType;
        this.saleItemPriceMod = saleItemPriceMod;
        this.showPriceInTooltip = showPriceInTooltip;
        selectedCharacter = myCharacters.get(0);

        // images and background for inventory list
        btnArmor = new ImageButton(uiSkin, "armor-toggle");
        btnWeapon = new ImageButton(uiSkin, "weapon-toggle");
        btnMisc = new ImageButton(uiSkin, "misc-toggle");
        btnEquip = new ImageButton(uiSkin, "equip-toggle");
        btnSortAlpha = new ImageButton(uiSkin, "sort-alpha-toggle");
        btnSortMoney = new ImageButton(uiSkin, "sort-money-toggle");
        btnSortCategory = new ImageButton(uiSkin, "sort-category-toggle");
        btnEquipItem = new ImageButton(uiSkin, "equip");
        btnUnequipItem = new ImageButton(uiSkin, "unequip");
        scrollSliderSize = 72;
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy";

        Log.i(TAG, "InventoryListView() scale="+scale);
        // Smaller scrollbar style: on desktop when the window is at most 2200 pixels wide, or on
        // other platforms when scale is below 1. For example, a 1920-pixel desktop window gets
        // slider size 36 and "vertical-fancy".
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                scrollSliderSize = 36;
                vScrollPaneStyle = "vertical-fancy";
            }
        } else {
            // is mobile device
            if (scale < 1) {
                scrollSliderSize = 36;
                vScrollPaneStyle = "vertical-fancy";
            }
        }
        // At scale 0.5, gap is 7 (7.5 truncated), buttonSize 48, smallGap 2, medGap 5 and
        // smallIconSize 30.
        gap = (int) (15 * scale);
        buttonSize = (int) (96 * scale);
        valueWidth = (int) (100 * scale);
        smallGap = (int) (5 * scale);
        medGap = (int) (10 * scale);
        frameSize = (int) (74 * scale);
        iconSize = (int) (82 * scale);
        smallIconSize = (int) (60 * scale);

        // Built once with the style chosen above; init changes vScrollPaneStyle later but does not
        // rebuild this pane.
        panelInventory = new ScrollPane(innerTable, skin, vScrollPaneStyle);
        panelInventory.setFadeScrollBars(false);
        panelInventory.setVariableSizeKnobs(false);
        // Horizontal scrolling is disabled and vertical scrolling is allowed.
        panelInventory.setScrollingDisabled(true, false);
        btnArmor.setChecked(true);
        // In repair mode only the armor toggle stays usable, because the filters drop everything
        // except damaged armor anyway.
        if (displayRepairCost) {
            btnWeapon.setChecked(false);
            btnWeapon.setDisabled(true);
            btnMisc.setChecked(false);
            btnMisc.setDisabled(true);
        } else {
            btnWeapon.setChecked(true);
            btnMisc.setChecked(true);
        }
        btnEquip.setChecked(false);
        btnSortAlpha.setChecked(true);
        btnSortMoney.setChecked(false);
        btnSortCategory.setChecked(false);
        btnEquipItem.setVisible(myCharacters.get(0).isPlayerControlled());
        btnEquipItem.setDisabled(true);
        btnUnequipItem.setVisible(myCharacters.get(0).isPlayerControlled());
        btnUnequipItem.setDisabled(true);

        patch = new NinePatch(l.getUITR("small_frame_indented"), 4, 4, 4, 4);
        background = new NinePatchDrawable(patch);

        // Each filter toggle handler follows the same steps: ignore clicks while disabled, flip
        // its flag, clear the selection, set the stored scroll to -1, request a rebuild and scroll
        // the list back to the top.
        btnArmor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnArmor.isDisabled())
                    return;
                Log.i(TAG, "Armor toggle");
                armorToggle = !armorToggle;
                si.needRefresh = true;
                si.selectedId = "";
                si.selectedIndex = -1;
                si.scrollX = -1;
                si.scrollY = -1;
                panelInventory.setScrollPercentY(0);
                setTooltipText((armorToggle) ? "Not displaying armor in list" : "Displaying armor in list");
            }
        });
        btnWeapon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnWeapon.isDisabled())
                    return;
                Log.i(TAG, "Weapon toggle");
                weaponToggle = !weaponToggle;
                si.selectedId = "";
                si.selectedIndex = -1;
                si.scrollX = -1;
                si.scrollY = -1;
                si.needRefresh = true;
                panelInventory.setScrollPercentY(0);
                setTooltipText((weaponToggle) ? "Not displaying weapons in list" : "Displaying weapons in list");
            }
        });
        btnMisc.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnMisc.isDisabled())
                    return;
                Log.i(TAG, "Misc toggle");
                miscToggle = !miscToggle;
                si.selectedId = "";
                si.selectedIndex = -1;
                si.scrollX = -1;
                si.scrollY = -1;
                si.needRefresh = true;
                panelInventory.setScrollPercentY(0);
                setTooltipText((miscToggle) ? "Not displaying junk items in list" : "Displaying junk items in list");
            }
        });
        btnEquip.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnEquip.isDisabled())
                    return;
                Log.i(TAG, "Equip toggle");
                equipToggle = !equipToggle;
                si.selectedId = "";
                si.selectedIndex = -1;
                si.scrollX = -1;
                si.scrollY = -1;
                si.needRefresh = true;
                panelInventory.setScrollPercentY(0);
                setTooltipText((equipToggle) ? "Not displaying equipped items in list" : "Displaying equipped items in list");
            }
        });
        btnSortAlpha.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnSortAlpha.isDisabled())
                    return;
                Log.i(TAG, "Alpha sort");
                // Clicking the already active sort button reverses it, and clicking a different
                // one starts it unreversed. For example, Alpha, Alpha, Money leaves sortReverse
                // true after the second click and false after the third.
                if (sorting == sortTypes.ALPHA)
                    sortReverse = !sortReverse;
                else
                    sortReverse = false;
                sorting = sortTypes.ALPHA;
                // The sort buttons are set by hand so exactly one stays checked, because
                // getInventoryListTable chooses the comparator from these checked states.
                btnSortAlpha.setChecked(true);
                btnSortMoney.setChecked(false);
                btnSortCategory.setChecked(false);
                si.scrollX = -1;
                si.scrollY = -1;
                si.needRefresh = true;
                panelInventory.setScrollPercentY(0);
                setTooltipText("Sorting by item name");
            }
        });
        btnSortMoney.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnSortMoney.isDisabled())
                    return;
                Log.i(TAG, "Money sort");
                if (sorting == sortTypes.MONEY)
                    sortReverse = !sortReverse;
                else
                    sortReverse = false;
                sorting = sortTypes.MONEY;
                btnSortAlpha.setChecked(false);
                btnSortMoney.setChecked(true);
                btnSortCategory.setChecked(false);
                si.scrollX = -1;
                si.scrollY = -1;
                si.needRefresh = true;
                panelInventory.setScrollPercentY(0);
                setTooltipText("Sorting by item value");
            }
        });
        btnSortCategory.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnSortCategory.isDisabled())
                    return;
                Log.i(TAG, "Money sort");
                if (sorting == sortTypes.CATEGORY)
                    sortReverse = !sortReverse;
                else
                    sortReverse = false;
                sorting = sortTypes.CATEGORY;
                btnSortAlpha.setChecked(false);
                btnSortMoney.setChecked(false);
                btnSortCategory.setChecked(true);
                si.scrollX = -1;
                si.scrollY = -1;
                si.needRefresh = true;
                panelInventory.setScrollPercentY(0);
                setTooltipText("Sorting by item category");
            }
        });
        // Equip and unequip both go through equipCurrentItem, which ignores the click when nothing
        // equippable is selected.
        btnEquipItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnEquipItem.isDisabled())
                    return;
                Log.i(TAG, "Equip selected item");
                equipCurrentItem(true);
                si.needRefresh = true;
            }
        });
        btnUnequipItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnUnequipItem.isDisabled())
                    return;
                Log.i(TAG, "Unequip selected item");
                equipCurrentItem(false);
                si.needRefresh = true;
            }
        });
    }

    @Override
    public void dispose() {
    }

    // for re-using the same InventoryListView by simply updating the variables
    public void init(Library l, Skin s, float scale, ArrayList<CharacterRenderer> myCharacters,
                            float sellRatio, float repairRatio, Boolean displayRepairCost, int minCost,
                            Item.itemTypes saleItemType, float saleItemPriceMod, Boolean showPriceInTooltip) {
        library = l;
        uiSkin = s;
        characters = myCharacters;
        this.sellRatio = sellRatio;
        this.repairRatio = repairRatio;
        this.scale = scale;
        this.displayRepairCost = displayRepairCost;
        this.minCost = minCost;
        this.saleItemType = saleItemType;
        this.saleItemPriceMod = saleItemPriceMod;
        this.showPriceInTooltip = showPriceInTooltip;
        selectedCharacter = myCharacters.get(0);

        scrollSliderSize = 72;
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy";

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            // is mobile device
            if (scale < 1) {
                scrollSliderSize = 36;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }
        gap = (int) (15 * scale);
        buttonSize = (int) (96 * scale);
        valueWidth = (int) (100 * scale);
        smallGap = (int) (5 * scale);
        medGap = (int) (10 * scale);
        frameSize = (int) (74 * scale);
        iconSize = (int) (82 * scale);
        smallIconSize = (int) (60 * scale);

        btnArmor.setChecked(true);
        if (displayRepairCost) {
            btnWeapon.setChecked(false);
            btnWeapon.setDisabled(true);
            btnMisc.setChecked(false);
            btnMisc.setDisabled(true);
        } else {
            btnWeapon.setDisabled(false);
            btnMisc.setDisabled(false);
            btnWeapon.setChecked(true);
            btnMisc.setChecked(true);
        }
        btnEquip.setChecked(false);
        btnSortAlpha.setChecked(true);
        btnSortMoney.setChecked(false);
        btnSortCategory.setChecked(false);
        btnEquipItem.setVisible(myCharacters.get(0).isPlayerControlled());
        btnEquipItem.setDisabled(true);
        btnUnequipItem.setVisible(myCharacters.get(0).isPlayerControlled());
        btnUnequipItem.setDisabled(true);
    }

    public CharacterRenderer getSelectedCharacter() {return selectedCharacter;}
    /**
     * Clamps to the pane's 0..1 range, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
     */
    public void setScrollbar(float p) {
        if (panelInventory != null)
            panelInventory.setScrollPercentY(MathUtils.clamp(p, 0.0f, 1.0f));
    }
    public float getScrollbar() {
        if (panelInventory != null)
            return panelInventory.getScrollPercentY();
        else
            return 0.0f;
    }
    /**
     * Stores the negation of the argument: sortAlpha(true) sets sortReverse to false, which makes
     * the next build use NameComparator. sortMoney and sortCategory invert their argument the same
     * way.
     */
    public void sortAlpha(Boolean sortReverse) {
        sorting = sortTypes.ALPHA;
        this.sortReverse = !sortReverse;
        btnSortAlpha.setChecked(true);
        btnSortMoney.setChecked(false);
        btnSortCategory.setChecked(false);
        si.needRefresh = true;
        panelInventory.setScrollPercentY(0);
    }
    public void sortMoney(Boolean sortReverse) {
        sorting = sortTypes.MONEY;
        this.sortReverse = !sortReverse;
        btnSortAlpha.setChecked(false);
        btnSortMoney.setChecked(true);
        btnSortCategory.setChecked(false);
        si.needRefresh = true;
        panelInventory.setScrollPercentY(0);
    }
    public void sortCategory(Boolean sortReverse) {
        sorting = sortTypes.CATEGORY;
        this.sortReverse = !sortReverse;
        btnSortAlpha.setChecked(false);
        btnSortMoney.setChecked(false);
        btnSortCategory.setChecked(true);
        si.needRefresh = true;
        panelInventory.setScrollPercentY(0);
    }
    /**
     * Accepts the character only if some entry in `characters` has the same id, and then keeps the
     * passed object rather than the list entry. getPortraitImage compares characters by reference,
     * so a different object with a matching id is not highlighted. An unknown id clears the
     * selection and scrolls the list to the top.
     */
    public void setSelectedCharacter(CharacterRenderer selectedCharacter) {
        for (int i=0; i < characters.size(); i++) {
            if (characters.get(i).getId().equals(selectedCharacter.getId())) {
                this.selectedCharacter = selectedCharacter;
                return;
            }
        }
        this.selectedCharacter = null;
        panelInventory.setScrollPercentY(0);
    }
    public void setStatsOverrideCharacter(CharacterRenderer myCharacter) {this.statsOverrideCharacter = myCharacter;}
    public void setMoneyLimit(int moneyLimit) {this.moneyLimit = moneyLimit;}
    /**
     * Keeps the equip button and its flag in step and requests a rebuild.
     */
    public void setEquip(Boolean equip) {btnEquip.setChecked(equip); this.equipToggle = equip; si.needRefresh = true;}
    /**
     * Clears the selection without requesting a rebuild.
     */
    public void deSelectInventoryItem() {
        si.selectedId = "";
        si.selectedIndex = -1;
    }
    public String getTooltipText() {return tooltipText;}
    public void setTooltipText(String t) {tooltipText = t;}
    public int getNumItems() {return numItems;}
    public int getNumNonHandyItems() {return numNonHandyItems;}


    /**
     * Does nothing when no character or no item is selected. If the selected id is no longer in
     * the inventory, the tooltip becomes "".
     */
    public void updateTooltip() {
        if (selectedCharacter == null)
            return;
        if (!si.selectedId.equals("")) {
            String tooltip = "";
            Log.i(TAG, "updating tooltip");
            if ((statsOverrideCharacter != null)) {
                InventoryItem i = selectedCharacter.getInventoryItem(si.selectedId);
                if (i != null) {
                    // A quantity prefix appears only from 10 up: selectedParam 12 gives "12 x ",
                    // while 9 gives no prefix.
                    int q = si.selectedParam;
                    String sCount = (q >= 10) ? (String.valueOf(q) + " x ") : "";
                    // Passing 0.0f instead of sellRatio when prices are hidden in tooltips.
                    tooltip = (showPriceInTooltip) ? sCount + i.getFullDetails(statsOverrideCharacter, library, sellRatio) :
                            sCount + i.getFullDetails(statsOverrideCharacter, library, 0.0f);
                    tooltip = "[" + statsOverrideCharacter.stats.getCharacterName() + "] " + tooltip;
                }
            } else {
                InventoryItem i = selectedCharacter.getInventoryItem(si.selectedId);
                if (i != null) {
                    int q = si.selectedParam;
                    tooltip = (showPriceInTooltip) ? i.getFullDetails(selectedCharacter, library, sellRatio) :
                            i.getFullDetails(selectedCharacter, library, 0.0f);
                }
            }
            setTooltipText(tooltip);
        }
    }
    public void clearTooltip() {tooltipText = "";}


    /**
     * Returns a fresh outer table laid out in three columns (name, spacer, level line), with the
     * portrait strip, button bar and list panel each spanning all three. needRefresh is cleared
     * first, so a listener that sets it during the build asks for another rebuild.
     */
    public Table getInventoryListTable(Boolean debug, int width, int height) {
        int j = 0;
        Boolean wantItem;
        numItems = 0;
        numNonHandyItems = 0;
        si.needRefresh = false;
        Table t = new Table();
        if (debug) t.debug();

        t.row();
        String headerLabel = " ";
        String headerStyle = "";
        // Only player-controlled characters get the level and class line and the green name style;
        // others get a blank line and the red style.
        if ((selectedCharacter != null) && selectedCharacter.isPlayerControlled()) {
            headerLabel = "Level " + selectedCharacter.stats.level+ " " +
                    Library.toTitleCase(selectedCharacter.stats.classType.toString());
            headerStyle = "large-green";
        } else {
            headerStyle = "large-red";
        }
        String fullName = (selectedCharacter != null) ? selectedCharacter.stats.getCharacterName() : "";
        // Names longer than 11 characters keep their first 11 and lose trailing spaces, so a
        // 14-character name whose 11th character is a space shows 10 characters.
        String shortenedName = (fullName.length() > 11) ? fullName.substring(0, 11).trim() : fullName;
        Label lName = new Label(shortenedName, uiSkin, headerStyle);
        lName.setFontScale(1.15f * scale);
        Label lLevel = new Label(headerLabel, uiSkin, "simple-italic");
        lLevel.setFontScale(0.8f * scale);
        t.add(lName).height(smallIconSize).center().padBottom(smallGap*2);
        t.add().width(smallGap);
        t.add(lLevel).height(smallIconSize).center();
        t.pad(smallGap, smallGap, smallGap, smallGap);

        t.row();
        t.add(horizontalCharacterList().align(Align.left)).colspan(3).width(width-medGap*2);
        t.row();
        t.add().height(smallGap);
        t.row();
        t.add(buttonBar().align(Align.left)).colspan(3).width(width-medGap*2).height(smallIconSize);
        t.row();
        t.add().height(smallGap);

        // Rows from the previous build are removed here before the new rows are added.
        innerTable.clearChildren();
        if (selectedCharacter != null) {
            ArrayList<InventoryItem> iTemp = selectedCharacter.getUniqueInventoryComplete();

            // first adjust the prices of all items based on set sellRatio
            for (InventoryItem it : iTemp) {
                numItems++;
                float ratio = sellRatio;
                // if shop has a special item to sell at a different price then adjust that here
                if ((it.getItemType() == saleItemType) || (saleItemType == Item.itemTypes.ANY)) {
                    ratio *= saleItemPriceMod;
                }
                it.setRetailPrice(ratio, repairRatio, minCost, selectedCharacter);
            }

            // The comparator comes from the checked sort button, falling back to category when
            // neither name nor value is checked.
            if (btnSortAlpha.isChecked()) {
                if (sortReverse)
                    Collections.sort(iTemp, InventoryItem.NameComparatorDESC);
                else
                    Collections.sort(iTemp, InventoryItem.NameComparator);
            } else if (btnSortMoney.isChecked()) {
                if (sortReverse)
                    Collections.sort(iTemp, InventoryItem.CostComparator);
                else
                    Collections.sort(iTemp, InventoryItem.CostComparatorDESC);
            } else {
                if (sortReverse)
                    Collections.sort(iTemp, InventoryItem.CategoryComparator);
                else
                    Collections.sort(iTemp, InventoryItem.CategoryComparatorDESC);
            }
            Log.i(TAG, "===================================");
            for (InventoryItem it : iTemp) {
                wantItem = false;
                // An equipped torch shows under the weapon filter; otherwise a torch shows under
                // the misc filter. An equipped torch with weapons unchecked still shows if misc is
                // checked.
                if (it.weapon != null) {
                    if (it.weapon.weaponType == Weapon.weaponTypes.TORCH) {
                        // torch can be in 2 categories, misc and weapon
                        if (it.equipped && btnWeapon.isChecked()) {
                            wantItem = true;
                        } else if (btnMisc.isChecked()) {
                            wantItem = true;
                        }
                    } else {
                        if (btnWeapon.isChecked()) {
                            wantItem = true;
                        }
                    }
                }
                if (it.armor != null) {
                    if (btnArmor.isChecked()) {
                        wantItem = true;
                    }
                }
                if ((it.weapon == null) && (it.armor == null)) {
                    if (btnMisc.isChecked()) {
                        wantItem = true;
                    }
                }
                // filter out equipped items unless the equip toggle is checked
                if ((it.equipped) && !btnEquip.isChecked()) {
                    wantItem = false;
                }
                // filter out unbroken items
                if (displayRepairCost) {
                    if (it.armor != null) {
                        if (it.armor.damageTaken == 0.0f) {
                            wantItem = false;
                        }
                    } else {
                        wantItem = false;
                    }
                }
                // The number of copies sharing this item's library id, equipped state and quest
                // flag, which the row uses for display.
                int numDuplicateItems = selectedCharacter.countInventoryInstances(it.getLibraryId(), it.equipped, it.getPrimaryObject().questItem);
                if (wantItem) {
                    float ratio = sellRatio;
                    Boolean discountedItem = false;
                    // if shop has a special item to sell at a different price then adjust that here
                    if ((it.getItemType() == saleItemType) || (saleItemType == Item.itemTypes.ANY)) {
                        ratio *= saleItemPriceMod;
                        // Only a price reduction marks the row as discounted; a modifier above 1
                        // raises the price without the flag.
                        if (saleItemPriceMod < 1)
                            discountedItem = true;
                    }
                    if (!it.isHandy()) {
                        // this item is not handy in -any- slot
                        numNonHandyItems++;
                    }
                    // j counts only shown rows, so row indexes run from 0 with no gaps for
                    // filtered items. Rows use 1.25 times the panel scale.
                    InventoryListItem iList = new InventoryListItem(it, library, scale*1.25f, uiSkin, si, panelInventory, j,
                            ratio, repairRatio, selectedCharacter, displayRepairCost, minCost);
                    // addInventoryRow returns the table it filled, which is stored back so later
                    // rows append to the same table.
                    innerTable = iList.addInventoryRow(statsOverrideCharacter, innerTable, width - smallGap*2, moneyLimit, numDuplicateItems, discountedItem);
                    j++;
                }
            }
        }
        innerTable.top();
        // Lays out the refilled content now so the pane's scroll range matches the new rows.
        panelInventory.layout();

        // capture any scroll change and store the scroll position
        if (!scrollListenerAdded) {
            scrollListenerAdded = true;
            // Copies the pane's scroll offsets into si on every event the pane receives. Returning
            // false leaves the event unhandled for other listeners.
            panelInventory.addListener (
                    new EventListener() {
                        @Override
                        public boolean handle(Event event) {
                            si.scrollY = panelInventory.getScrollY();
                            si.scrollX = panelInventory.getScrollX();
                            return false;
                        }
                    }
            );
        }

        t.row().top();
        Table invPanel = new Table();
        invPanel.setBackground(background);
        invPanel.pad(smallGap, smallGap, smallGap, smallGap);
        // The list height leaves room for the header, portrait strip and button bar. At scale 1
        // with height 1000, it is 1000 - 80 - 60 - 80 = 780.
        invPanel.add(panelInventory).width(width - gap*2)
                .height(height - medGap*8 - smallIconSize - 80 * scale).top();
        t.add(invPanel).colspan(3);

        // Refreshes the tooltip from the current selection after the rows exist.
        updateTooltip();
        return t;
    }


    /**
     * Returns null for an empty id or when no character is selected. Sorting here uses only name
     * or value, with the name comparators swapped relative to getInventoryListTable. The filters
     * have no torch special case.
     */
    public InventoryItem getNextInventoryItem(String itemId) {
        if (itemId.equals("")) return null;
        if (selectedCharacter == null) return null;
        String newitemId = "";
        ArrayList<InventoryItem> iTemp = selectedCharacter.getUniqueInventoryComplete();
        if (btnSortAlpha.isChecked()) {
            if (sortReverse)
                Collections.sort(iTemp, InventoryItem.NameComparator);
            else
                Collections.sort(iTemp, InventoryItem.NameComparatorDESC );
        } else {
            if (sortReverse)
                Collections.sort(iTemp, InventoryItem.CostComparatorDESC);
            else
                Collections.sort(iTemp, InventoryItem.CostComparator);
        }

        Boolean wantItem;
        Boolean foundItem = false;
        InventoryItem iBest = null;
        for (InventoryItem it : iTemp) {
            wantItem = false;
            if (it.weapon != null) {
                if (btnWeapon.isChecked()) {
                    wantItem = true;
                }
            }
            if (it.armor != null) {
                if (btnArmor.isChecked()) {
                    wantItem = true;
                }
            }
            if ((it.weapon == null) && (it.armor == null)) {
                if (btnMisc.isChecked()) {
                    wantItem = true;
                }
            }
            if ((it.equipped) && !btnEquip.isChecked()) {
                wantItem = false;
            }
            // filter out unbroken items
            if (displayRepairCost) {
                if (it.armor != null) {
                    if (it.armor.damageTaken == 0.0f) {
                        wantItem = false;
                    }
                } else {
                    wantItem = false;
                }
            }

            // Items with a different library id are never returned directly. Each wanted one
            // becomes the fallback iBest, so the fallback ends up as the last wanted item in this
            // order. foundItem is never set, so this also applies to items after itemId.
            if (!it.getLibraryId().equals(itemId) && !foundItem) {
                if (wantItem && !it.getLibraryId().equals(newitemId)) {
                    newitemId = it.getLibraryId();
                    iBest = it;
                }
                continue;
            }
            // The first entry whose library id equals itemId is returned if at least one instance
            // exists with the equipped state of the equip toggle, whatever the other filters say.
            // Otherwise the loop goes on.
            int numDuplicateItems = selectedCharacter.countInventoryInstances(itemId, btnEquip.isChecked(), it.getPrimaryObject().questItem);
            if (numDuplicateItems > 0)
                return it;
        }
        if (iBest != null) {
            Log.i(TAG, "next inventory item is " + iBest.getId() + " " + iBest.getName());
            return iBest;
        } else {
            Log.i(TAG, "next inventory item not found");
            return null;
        }
    }

    // display character list (portraits) in the top bar
    private Table horizontalCharacterList() {
        Table t = new Table();
        t.setBackground(background);
        Table characterTable = new Table();
        characterTable.row();
        for (int i=0; i < characters.size(); i++) {
            characterTable.add(getPortraitImage(characters.get(i))).height(PORTRAITHEIGHT*scale).width(PORTRAITWIDTH*scale);
        }
        ScrollPane panelCharacters = new ScrollPane(characterTable, uiSkin, hScrollPaneStyle);
        panelCharacters.setFadeScrollBars(true);
        panelCharacters.setVariableSizeKnobs(false);
        panelCharacters.setScrollingDisabled(true, true);
        panelCharacters.layout();

        t.row();
        t.add(panelCharacters).align(Align.left).height(PORTRAITHEIGHT * scale);
        return t;
    }


    /**
     * The same button instances are added to a new table on each build; adding a scene2d actor to
     * a new parent removes it from its old one.
     */
    private Table buttonBar() {
        Table t = new Table();

        t.row();
        t.add(btnArmor).height(smallIconSize).width(smallIconSize);
        t.add().width(gap);
        t.add(btnWeapon).height(smallIconSize).width(smallIconSize);
        t.add().width(gap);
        t.add(btnMisc).height(smallIconSize).width(smallIconSize);
        t.add().width(gap*2);
        t.add(btnEquip).height(smallIconSize).width(smallIconSize);
        t.add().width(gap*2);
        t.add(btnSortAlpha).height(smallIconSize).width(smallIconSize);
        t.add().width(gap);
        t.add(btnSortMoney).height(smallIconSize).width(smallIconSize);
        t.add().width(gap*2);
        t.add(btnSortCategory).height(smallIconSize).width(smallIconSize);
        t.add().width(gap*2);

        // show equip/unequip buttons, if something is selected
        if (!si.selectedId.equals("")) {
            if (selectedCharacter == null) {
                btnEquipItem.setDisabled(true);
                t.add(btnEquipItem).height(smallIconSize).width(smallIconSize);
                return t;
            }
            InventoryItem i = selectedCharacter.getInventoryItem(si.selectedId);
            if (i != null) {
                Log.i(TAG, "selected inventory item is " + i.getName() + " equipped="+i.equipped);
                if (i.equipped) {
                    btnUnequipItem.setDisabled(false);
                    t.add(btnUnequipItem).height(smallIconSize).width(smallIconSize);
                } else {
                    if ((i.weapon != null) || (i.armor != null))
                        btnEquipItem.setDisabled(false);
                    t.add(btnEquipItem).height(smallIconSize).width(smallIconSize);
                }
            }
            return t;
        }
        // With no selection, the equip button is shown disabled.
        btnEquipItem.setDisabled(true);
        t.add(btnEquipItem).height(smallIconSize).width(smallIconSize);
        return t;
    }


    // change equip/deequip an item manually
    public void equipCurrentItem(Boolean doEquip) {
        if (!si.selectedId.equals("")) {
            if (selectedCharacter == null)
                return;
            InventoryItem i = selectedCharacter.getInventoryItem(si.selectedId);
            if ((i == null) || ((i.weapon == null) && (i.armor == null)))
                return;
            // The item's flag is set and then the character's own equip or unequip routine runs
            // for the same id.
            i.equipped = doEquip;
            if (doEquip)
                selectedCharacter.equipInventoryItem(si.selectedId);
            else
                selectedCharacter.unequipInventoryItem(si.selectedId);
            Log.i(TAG, "calling preRenderTextureRegion() because inventory changed");
            // Stored animations are cleared before pre-rendering so the character's sprite is
            // redrawn with the changed equipment.
            selectedCharacter.animations.clearAllStoredAnimations();
            selectedCharacter.animations.preRenderTextureRegion();
            library.playSound("click3");
            si.needRefresh = true;
        }
    }


    /**
     * Layers back to front: a green background for the selected character or gray for others, the
     * portrait, a dimming shade for non-selected characters, then the frame.
     */
    public Stack getPortraitImage(final CharacterRenderer myCharacter) {
        final Stack stack = new Stack();
        Image imgActiveBg = new Image(library.getUITR("gradient_green"));
        Image imgPortraitFrame = new Image(library.getUITR("small_portrait_frame"));
        Image imgActiveBgDarker = new Image(library.getUITR("gradient_gray"));
        Image imgForegound = new Image(library.getUITR("dimmed_shade"));
        // A new region object is created so the vertical flip below does not change the
        // character's own portrait region.
        TextureRegion tr = new TextureRegion(myCharacter.getPortraitTR());
        if (myCharacter.isPortraitFlipped())
            tr.flip(false, true);
        Image imgPortrait = new Image(tr);
        if (selectedCharacter == null) {
            stack.add(imgActiveBgDarker);
        } else if (selectedCharacter != myCharacter) {
            stack.add(imgActiveBgDarker);
        } else {
            stack.add(imgActiveBg);
        }
        stack.add(imgPortrait);
        if (selectedCharacter == null) {
            stack.add(imgForegound);
        } else if (selectedCharacter != myCharacter) {
            stack.add(imgForegound);
        }

        stack.add(imgPortraitFrame);
        stack.addListener(new ClickListener( ) {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                stack.localToStageCoordinates(new Vector2(0.0f, 0.0f));
                Log.i(TAG, "character clicked id:"+myCharacter.stats.getCharacterName());

                // select character
                selectedCharacter = myCharacter;
                si.selectedId = "";
                iPanelScrollbarPctX = 0.0f;
                iPanelScrollbarPctY = 0.0f;
                si.needRefresh = true;
            }
        });
        return stack;
    }

}
