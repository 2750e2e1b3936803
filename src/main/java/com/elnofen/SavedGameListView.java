/*
 * Builds a scrollable list of saved games for a scene2d UI, one SavedGameListItem row per game,
 * sorted with SavedGame.DateComparator. The constructor, setScale and updateSavedGameList each
 * rebuild the item list through fillSavedGameListTable. getSavedGameListTable then lays those
 * items into innerTable inside a ScrollPane, and wraps that pane in a padded Table. One
 * SelectedItem is shared with every item and carries the selected folder id, the scroll position
 * and a refresh flag between the view and its rows.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;

public class SavedGameListView implements Disposable {
    /**
     * Shared with each SavedGameListItem, so a selection made in any row and the remembered scroll
     * position are visible here too.
     */
    SelectedItem si = new SelectedItem();
    ScrollPane panelSavedGames;
    ArrayList<SavedGameListItem> mySavedGameListItems = new ArrayList<SavedGameListItem>();
    SavedGameList savedGameList;
    SavedGame selectedSavedGame = null;
    float iPanelScrollbarPctX = 0f;
    float iPanelScrollbarPctY = 0f;
    /**
     * Position in the sorted myGames of the last loaded game; it is set only in
     * fillSavedGameListTable when a folder matches.
     */
    int currentFolderIndex = -1;
    private String tooltipText = "";
    private static final String TAG = "SavedGameListView";

    private Skin uiSkin;
    private Library library;
    Table innerTable = new Table();
    ArrayList<SavedGame> myGames; // save here in case we care whether we got
                                  // any saved games or not

    private int scrollSliderSize;
    private int buttonSize;
    private int gap;
    private int valueWidth;
    private int frameSize;
    private int iconSize;
    private int smallIconSize;
    private float scale;
    private int smallGap;
    private int medGap;

    private String vScrollPaneStyle;
    private String hScrollPaneStyle;

    public SavedGameListView(Library library, Skin uiSkin, float scale, SavedGameList sgList) {
        Log.i(TAG, "SavedGameListView(scale=" + scale + ")");
        this.library = library;
        this.uiSkin = uiSkin;
        savedGameList = sgList;

        myGames = savedGameList.getSavedGames();
        // Sorts the returned list in place, so both the item order and currentFolderIndex follow
        // the date order.
        Collections.sort(myGames, SavedGame.DateComparator);

        Log.i(TAG, "numGames=" + myGames.size());
        // setScale picks vScrollPaneStyle, so it has to run before the ScrollPane below is built
        // with that style.
        setScale(scale);
        panelSavedGames = new ScrollPane(innerTable, uiSkin, vScrollPaneStyle);
        panelSavedGames.setFadeScrollBars(false);
        panelSavedGames.setVariableSizeKnobs(false);
        // Only horizontal scrolling is disabled; the list still scrolls vertically.
        panelSavedGames.setScrollingDisabled(true, false);
    }

    public void setScale(float newScale) {
        scale = newScale;
        scrollSliderSize = 72;
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy";
        // On desktop the large vertical style is kept only for windows wider than 2200 pixels; a
        // 1920-wide window gets "vertical-fancy". Other platforms switch to the smaller slider
        // only when the scale is below 1.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (newScale < 1 || ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
                scrollSliderSize = 36;
                vScrollPaneStyle = "vertical-fancy";
            }
        }

        // Every size scales linearly and truncates to int; at scale 1.5, gap is 22 and buttonSize
        // is 144.
        gap = (int) (15f * newScale);
        this.buttonSize = (int) (96f * newScale);
        this.valueWidth = (int) (100f * newScale);
        smallGap = (int) (5 * newScale);
        medGap = (int) (10 * newScale);
        frameSize = (int) (74 * newScale);
        iconSize = (int) (82 * newScale);
        smallIconSize = (int) (60 * newScale);

        // Items are rebuilt so that their rows use the new scale.
        fillSavedGameListTable();
    }

    public SavedGame getSelectedGame() {
        return selectedSavedGame;
    }

    public void setSelectedGame(String folderId) {
        // The lookup is by folder id; when no game matches, the selection is cleared and the
        // shared id becomes empty.
        selectedSavedGame = savedGameList.getSavedGame(folderId);
        if (selectedSavedGame != null) {
            si.selectedId = selectedSavedGame.folder;
        } else {
            si.selectedId = "";
        }
    }

    public void deSelectGame() {
        selectedSavedGame = null;
        si.selectedId = "";
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String msg) {
        tooltipText = msg;
    }

    public void clearTooltip() {
        tooltipText = "";
    }

    public void updateSavedGameList(SavedGameList sgList) {
        savedGameList = sgList;
        myGames = savedGameList.getSavedGames();
        Collections.sort(myGames, SavedGame.DateComparator);
        fillSavedGameListTable();
    }

    /**
     * Counts the games in savedGameList directly, not the sorted myGames copy held here.
     */
    public int size() {
        return savedGameList.getSavedGames().size();
    }

    public void fillSavedGameListTable() {
        Log.i(TAG, "fillSavedGameListTable() scale=" + scale);

        // The old items are disposed before the list is cleared, so their resources are released
        // before the rows are rebuilt.
        for (int i = 0; i < mySavedGameListItems.size(); i++) {
            mySavedGameListItems.get(i).dispose();
        }
        mySavedGameListItems.clear();

        // When no game was last loaded, this compares against an empty string instead.
        String lastSavedGame = (savedGameList.getLastLoadedGame() == null) ? "" : savedGameList.getLastLoadedGame().folder;
        int index = -1;
        for (SavedGame savedGame : myGames) {
            index++;
            Log.i(TAG,
                    "saved game " + savedGame.folder + " " + savedGame.mainCharacterName + " "
                            + savedGame.mainCharacterLevel + " " + savedGame.mainCharacterClass + " " + savedGame.saveDate
                            + " " + savedGame.mainCharacterId);

            if (savedGame.folder.equals(lastSavedGame)) {
                currentFolderIndex = index;
            }
            // Each item gets the shared SelectedItem and the scroll pane as they stand at this
            // point.
            SavedGameListItem sgListItem = new SavedGameListItem(library, savedGame, uiSkin, si, panelSavedGames, scale);
            mySavedGameListItems.add(sgListItem);
        }
    }

    public void setScrollbar(float value) {
        if (panelSavedGames != null) {
            // The value is clamped to 0..1, so 1.3 scrolls to the bottom, the same as 1.
            panelSavedGames.setScrollPercentY(MathUtils.clamp(value, 0, 1));
        }
    }

    public float getScrollbar() {
        if (panelSavedGames != null) {
            return panelSavedGames.getScrollPercentY();
        }
        return 0;
    }

    public Table getSavedGameListTable(Boolean debug, int maxWidth, int maxHeight) {
        // The table is rebuilt from scratch here, so any pending refresh request is cleared.
        si.needRefresh = false;
        Table boxRoot = new Table();
        if (debug)
            boxRoot.debug();
        // Without this, repeated calls would append a second set of rows to innerTable.
        innerTable.clearChildren();

        if (savedGameList == null) {
            Label label = new Label("No Saved Games", uiSkin, "simple-italic");
            label.setAlignment(Align.center);
            label.setFontScale(1f * scale);
            boxRoot.row();
            boxRoot.add(label).center();
            return boxRoot;
        }
        // Fill SavedGame List
        int index = -1;
        for (SavedGameListItem sgListItem : mySavedGameListItems) {
            index++;
            // The row whose index equals currentFolderIndex is flagged as the last loaded game.
            // addSavedGameRow returns the table that the next row is added to.
            innerTable = sgListItem.addSavedGameRow(innerTable, maxWidth - 10, (index == currentFolderIndex) ? true : false);
        }

        // With no games, boxRoot holds only this label and the scroll pane is not added.
        if (myGames.size() == 0) {
            Label label = new Label("No Saved Games", uiSkin, "simple-italic");
            label.setAlignment(Align.center);
            label.setFontScale(1f * scale);
            boxRoot.row();
            boxRoot.add(label).center();
            return boxRoot;
        }
        Log.i(TAG, "formatting innerTable");
        innerTable.top(); // Prevents table from centering vertically

        // Resets the pane to the top, then lays it out so the new rows are measured before
        // display.
        panelSavedGames.setScrollY(0f);
        panelSavedGames.setScrollX(0f);
        panelSavedGames.layout();
        // Copies the scroll position into the shared SelectedItem on every event. It returns false
        // so the event is not consumed and still reaches other listeners.
        panelSavedGames.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                // remember the current scroll position
                si.scrollY = panelSavedGames.getScrollY();
                si.scrollX = panelSavedGames.getScrollX();

                return false;
            }
        });

        // Setup Row to hold items
        boxRoot.row().top();

        Log.i(TAG, "creating pTable");
        // Wrap table in another to put a padding around it
        Table pTable = new Table();
        pTable.pad(smallGap);
        // The pane fills the width minus two gaps; with maxWidth 800 and gap 15 it is 770 wide.
        pTable.add(panelSavedGames).width(maxWidth - gap * 2).height(maxHeight).top();
        boxRoot.add(pTable).colspan(3);

        Log.i(TAG, "finishing getSavedGameListTable");
        return boxRoot;
    }

    @Override
    public void dispose() {
        // Null entries are skipped before disposal.
        for (int i = 0; i < mySavedGameListItems.size(); i++) {
            if (mySavedGameListItems.get(i) != null) {
                mySavedGameListItems.get(i).dispose();
            }
        }
        mySavedGameListItems.clear();
    }

}
