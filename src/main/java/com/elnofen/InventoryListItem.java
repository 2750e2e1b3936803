/*
 * Builds one clickable inventory row for a list window. The constructor captures the item, the
 * shared SelectedItem, the scroll pane and the scaled sizes; addInventoryRow then lays out
 * picture, name and price in the caller's table. A click on the row writes the item id, duplicate
 * count, row index and scroll position into the SelectedItem and raises its refresh flag, which
 * the list reads to redraw. One instance stands for one row; the SelectedItem is the only state
 * the rows share.
 */
package com.elnofen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

// This class is used to create a visual list item for an InventoryItem on screen

public class InventoryListItem {
    private static final String TAG = "InventoryListItem";

    InventoryItem item;
    /**
     * Shared by every row of a list: a click writes into it and the list reads it back, so all
     * rows must be given the same object.
     */
    SelectedItem si;
    CharacterRenderer selectedCharacter;

    private Library library;
    private float scale;
    private Skin uiSkin;

    /**
     * Read only when a row is clicked, so the scroll recorded is where the pane stood at that
     * moment.
     */
    ScrollPane panelInventory;

    /**
     * Position of the row among the rows shown, stored as the selected index when it is clicked.
     */
    private int index;
    private float repairRatio;
    /**
     * When true and the item is armour, the row shows a repair cost instead of the retail price.
     */
    private Boolean displayRepairCost;

    private int gap;
    private int smallGap;
    private int valueWidth;
    private int iconSize;

    public InventoryListItem(InventoryItem inItem, Library inLib, float inScale, Skin uiSkin, SelectedItem inSi, ScrollPane paneInventory,
                             int inIndex, float inSellRatio, float inRepairRatio, CharacterRenderer cs, Boolean inDisplayRepairCost, int inMinCost) {
        item = inItem;
        library = inLib;
        scale = inScale;
        this.uiSkin = uiSkin;
        si = inSi;
        panelInventory = paneInventory;
        index = inIndex;
        // sellRatio and minCost are already in the retail prices the list set on its items.
        repairRatio = inRepairRatio;
        selectedCharacter = cs;
        displayRepairCost = inDisplayRepairCost;

        // All sizes are scaled and then cut to whole pixels, as in the other list items.
        gap = (int)(15f*scale);
        // Example at scale 1.5: gap 22 (22.5 cut), smallGap 7, valueWidth 150 and iconSize 96
        // pixels.
        smallGap = (int)(5f*scale);
        valueWidth = (int)(100f*scale);
        iconSize = (int)(64f*scale);
    }

    /**
     * Adds one row to the table: the item's picture (with its quantity badge and the selection
     * frame), its name and its price, or its repair cost in a repair list. A price the party
     * cannot pay (above moneyLimit, -1 for no limit) is red, a discounted one green; a price of 0
     * (not for sale) is not shown. The caller's table is returned, with one more row.
     */
    public Table addInventoryRow(CharacterRenderer statsOverrideCharacter, Table table, int width, int moneyLimit, int numDuplicates, Boolean discounted) {

        // pictures and details are for the character the stats are shown for, when there is one
        CharacterRenderer statsCharacter = selectedCharacter;
        // A null override keeps the selected character, so callers pass null when no other
        // character's stats are on show.
        if (statsOverrideCharacter != null)
            statsCharacter = statsOverrideCharacter;

        // selectedId must be set (not null) before rows are built, since equals is called on it; a
        // match gives this row the selection frame.
        Boolean selected = si.selectedId.equals(item.getId());

        int price = item.getRetailPrice();
        // The repair cost uses the item's base price and the armour's damage as seen for the
        // selected character, not for the stats override.
        if (displayRepairCost && item.armor != null) {
            // same cost as RepairWindow charges: price x damage x repairRatio, at least 1
            price = (int) (item.getPrice() * item.armor.getDamagePercent(selectedCharacter, library) * repairRatio);
            // Example: base price 200, damage 0.25 and ratio 0.5 give 25; a barely damaged piece
            // whose product is 0.4 is cut to 0 and then raised to 1.
            if (price < 1) price = 1;
        }

        // An empty text leaves the price cell blank, which is how a price of 0 or less is hidden.
        String priceText = "";
        if (price > 0)
            priceText = price + " coin" + library.getS(price);

        String priceStyle = "simple-italic-small";
        // The red test comes first, so a discounted price the party still cannot pay shows red:
        // with moneyLimit 50, a price of 60 is red whatever discounted says.
        if (moneyLimit != -1 && price > moneyLimit)
            priceStyle = "simple-italic-small-red";
        else if (discounted)
            priceStyle = "simple-italic-small-green";

        // The row width is width minus a gap on each side; the name takes what the picture and
        // the price leave.
        float colWidth = width - gap*2;
        // Example: width 400 at scale 1 gives colWidth 370 and a name width of 370 - 64 - 100 - 10
        // = 196.
        float nameWidth = colWidth - iconSize - valueWidth - smallGap*2;

        // selected adds the selection frame to the picture and numDuplicates becomes its quantity
        // badge.
        Stack picture = item.getInventoryImage(statsCharacter, iconSize, numDuplicates, selected);

        Label itemName = new Label(item.getName(), uiSkin, "simple");
        itemName.setFontScale(scale);
        itemName.setWrap(true);
        itemName.setWidth(nameWidth);

        Label itemPrice = new Label(priceText, uiSkin, priceStyle);
        itemPrice.setFontScale(scale);

        table.row();
        Table tableItem = new Table();
        // The listener sits on the whole row table, so a click on the picture, the name or the
        // price selects the row.
        addClickHandler(tableItem, item.getId(), numDuplicates);

        tableItem.row();
        // First row of four cells: picture, a spacer smallGap wide, the name and the right-aligned
        // price.
        tableItem.add(picture).width(iconSize).height(iconSize).left().padLeft(smallGap);
        tableItem.add().width(smallGap);
        tableItem.add(itemName).width(nameWidth).left();
        tableItem.add(itemPrice).width(valueWidth).right().padRight(smallGap);
        tableItem.row();
        // An empty cell smallGap high under the row separates it from the next one.
        tableItem.add().height(smallGap);

        // table.row() was called above, so each call starts a new line in the caller's table.
        table.add(tableItem).width(colWidth).left();

        return table;
    }

    /**
     * A null parent adds no listener, so such a row can never be selected.
     */
    private void addClickHandler(final Actor parent, final String id, final int count) {
        // Add a listener
        if (parent != null) {
            parent.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    parent.localToStageCoordinates(new Vector2((float) 0, (float) 0));
                    // The click only records the selection and scroll position and raises
                    // needRefresh; the list view redraws the list and its tooltip.
                    si.selectedId = id;
                    // count is the number of duplicates the row stood for; index is the row
                    // position given to the constructor.
                    si.selectedParam = count;
                    si.selectedIndex = index;

                    // Pass the current scroll position so we can return the list to the right place
                    si.scrollX = panelInventory.getScrollX();
                    si.scrollY = panelInventory.getScrollY();
                    si.needRefresh = true;
                    Log.i(TAG, "item clicked id:" + id + " scrollY=" + panelInventory.getScrollY());
                }
            });
        }
    }
}
