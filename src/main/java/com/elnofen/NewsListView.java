/*
 * Shows a vertically scrolling list of News entries. A single ScrollPane wraps innerTable, and
 * getNewsListTable refills that table with one NewsListItem row per entry. The items share the
 * selection id, the saved scroll offsets and the needRefresh flag with this view. A click on an
 * item sets needRefresh, and the next call to getNewsListTable rebuilds every row and restores the
 * scroll position. The pane object is created once and reused on every rebuild.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class NewsListView implements Disposable {
    private static final String TAG = "NewsListView";
    public Boolean needRefresh = false;
    NinePatch patch; NinePatchDrawable background;
    ScrollPane panelNews;
    String selectedNewsId = "";
    private Library library;
    private Skin uiSkin;
    private float scale;
    float iPanelScrollbarPctX = 0;
    float iPanelScrollbarPctY = 0;

    ArrayList<News> news;
    Boolean selectable;

    Table innerTable = new Table();

    private String tooltipText = "";
    private int scrollSliderSize, gap, buttonSize, valueWidth, smallGap, medGap, frameSize, iconSize, smallIconSize;

    private String vScrollPaneStyle;
    private String hScrollPaneStyle;

    public NewsListView(Library _library, Skin _uiSkin, float _scale, ArrayList<News> _news, Boolean _selectable) {
        library = _library;
        uiSkin = _uiSkin;
        scale = _scale;
        news = _news;

        selectable = _selectable;

        scrollSliderSize = 45;
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";

        // On desktop, windows up to 2200 pixels wide use the smaller scroll bar styles. On other
        // platforms, the choice depends on whether _scale is below 1.
        if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }
        else {
            if (_scale < 1) {
                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }
        gap = (int) (15f * _scale);
        buttonSize = (int) (64 * _scale);
        valueWidth = (int) (100f * _scale);
        smallGap = (int) (5f * _scale);
        medGap = (int) (10f * _scale);
        // This frameSize is unmultiplied. Each NewsListItem computes its own, larger value.
        frameSize = (int) (74f * _scale);
        iconSize = buttonSize;
        smallIconSize = (int) (48 * _scale);

        panelNews = new ScrollPane(innerTable, _uiSkin, vScrollPaneStyle);
        panelNews.setFadeScrollBars(false);
        panelNews.setVariableSizeKnobs(false);
        panelNews.setScrollingDisabled(true, false);   // disable horizontal
    }

    public void deSelectNews() {
        selectedNewsId = "";
    }

    public String getTooltipText() { return tooltipText; }
    public void setTooltipText(String _newText) { tooltipText = _newText; }
    public void clearTooltip() { tooltipText = ""; }

    /**
     * The value is clamped into 0..1, so 1.3 scrolls to the bottom.
     */
    public void setScrollbar(float _value) {
        if (panelNews != null) {
            panelNews.setScrollPercentY(MathUtils.clamp(_value, 0, 1));
        }
    }

    public float getScrollbar() {
        if (panelNews != null) {
            return  panelNews.getScrollPercentY();
        }
        return 0;
    }

    public Table getNewsListTable(Boolean debug, int tableWidth, int tableHeight) {
        needRefresh = false;
        Table mainTable = new Table();
        if(debug) { mainTable.debug(); }
        mainTable.pad(smallGap, smallGap, smallGap, smallGap);

        int numNews = 0;
        // clearChildren empties the rows but keeps the Table instance that the pane wraps.
        // addNewsRow returns that same table, so the field and the pane keep pointing at one
        // object.
        innerTable.clearChildren();
        
        if(news != null) {
            Log.i(TAG, news.size() + " news items");
            for(News newsIter : news) {
                Log.i(TAG, "news: " + newsIter.text);
                NewsListItem newsListItem = new NewsListItem(newsIter, library, scale, uiSkin, this, selectable);
                // At tableWidth 800, scale 1 and scrollSliderSize 22, each row receives 800 - 10 -
                // 22 = 768.
                innerTable = newsListItem.addNewsRow(innerTable, (int) (tableWidth - (10 * scale) - scrollSliderSize));
                numNews++;
            }
        }
        innerTable.top();

        // A null or empty list shows a centered "No News" label instead of rows.
        if(numNews == 0) {
            innerTable.row();
            Label labelNoNews = new Label("No News", uiSkin, "simple-italic-small");
            labelNoNews.setFontScale(scale * 1.5f);
            innerTable.add(labelNoNews).center();
            innerTable.center();
        }

        // Laying out first updates the pane's scroll limits for the rebuilt rows. The saved
        // offsets are then clamped against the new content, not the old.
        panelNews.layout();
        panelNews.setScrollX(iPanelScrollbarPctX);
        panelNews.setScrollY(iPanelScrollbarPctY);

        mainTable.row().top();
        Table panelFrame = new Table();
        panelFrame.setBackground(background);
        panelFrame.pad(smallGap, smallGap, smallGap, smallGap);
        // The pane is sized from the caller's area: width tableWidth - 2*gap and height
        // tableHeight - 3*gap.
        panelFrame.add(panelNews).width(tableWidth - (gap*2)).height(tableHeight - (gap*3)).top();

        mainTable.add(panelFrame).expandY();
        updateTooltip();

        return mainTable;
    }

    public void updateTooltip() {
    }

    @Override
    public void dispose() {
    }
}
