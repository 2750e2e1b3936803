/*
 * Builds one row of the news list inside a table supplied by the caller. The row holds a framed
 * portrait or an equally wide empty cell, then a two-column stack of labels for the fields that
 * are not empty. The row gets a highlight background when its UID is the one selected in the
 * owning NewsListView. When the item is selectable, a click writes the selection and the current
 * scroll offsets back into that view and raises needRefresh. Items keep no state of their own
 * beyond their construction arguments.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class NewsListItem {
    private static final String TAG = "NewsListItem";
    private Library library;
    private float scale;
    private Skin uiSkin;
    News news;
    NewsListView nlv;
    Boolean selected = false, selectable = true;
    NinePatch patch;
    NinePatchDrawable background;

    private int scrollSliderSize, gap, buttonSize, valueWidth, smallGap, medGap, frameSize, iconSize, smallIconSize;

    /**
     * Sizes scale with _scale and are truncated to int. At scale 0.5, gap is (int)7.5 = 7 and
     * frameSize is (int)(37 * 1.25) = 46. frameSize here is 1.25 times the view's own frameSize.
     */
    public NewsListItem(News _news, Library _library, float _scale, Skin _uiSkin, NewsListView _nlv, Boolean _selectable) {
        library = _library;
        scale = _scale;
        uiSkin = _uiSkin;
        news = _news;
        nlv = _nlv;
        selectable = _selectable;

        scrollSliderSize = 72;
        if (_scale < 1) {
            scrollSliderSize = 36;
        }
        gap = (int) (15f * _scale);
        buttonSize = (int) (64 * _scale);
        valueWidth = (int) (100f * _scale);
        smallGap = (int) (5f * _scale);
        medGap = (int) (10f * _scale);
        frameSize = (int) ((74f * _scale) * 1.25f);
        iconSize = buttonSize;
        smallIconSize = (int) (48 * _scale);
    }

    public Table addNewsRow(Table table, int tableWidth) {
        // The label width is narrowed twice: here, and again further down by another frame and two
        // small gaps. At scale 1 with tableWidth 800, frameSize is 92 and medGap is 10, so 800 -
        // 92 - 40 = 668, then 668 - (92 + 10) = 566.
        tableWidth = tableWidth - frameSize - (medGap * 4);

        Label labelHeader = new Label(news.header, uiSkin, "simple-italic");
        labelHeader.setFontScale(scale * 1.25f);
        labelHeader.setWrap(true);

        Label labelText = new Label(news.text, uiSkin, "simple");
        labelText.setFontScale(scale * 1f);
        labelText.setWrap(true);

        Label labelText1 = new Label(news.text1, uiSkin, "simple");
        labelText1.setFontScale(scale * 1f);
        labelText1.setWrap(true);

        // The label styles follow the color category. BLACK, or a null color, falls through to the
        // plain styles.
        Label labelColorText, labelColorTextDetails;
        if(news.colorTextColor == News.colors.RED) {
            labelColorText = new Label(news.colorText, uiSkin, "large-simple-red");
            labelColorTextDetails = new Label(news.colorTextDetails, uiSkin, "simple-italic-red");
        } else if(news.colorTextColor == News.colors.GREEN) {
            labelColorText = new Label(news.colorText, uiSkin, "large-simple-green");
            labelColorTextDetails = new Label(news.colorTextDetails, uiSkin, "simple-italic-green");
        } else {
            labelColorText = new Label(news.colorText, uiSkin, "large-simple");
            labelColorTextDetails = new Label(news.colorTextDetails, uiSkin, "simple-italic");
        }
        labelColorText.setFontScale(scale * .75f);
        labelColorText.setWrap(true);

        labelColorTextDetails.setFontScale(scale * .75f);
        labelColorTextDetails.setWrap(true);

        table.row();
        Table tableRow = new Table();

        if (selectable) {
            addClickHandler(tableRow, news.UID);
        }
        // Only the row whose UID equals the view's selectedNewsId gets the highlighter background.
        // deSelectNews() sets the id to "".
        if (nlv.selectedNewsId.equals(news.UID)) {
            patch = new NinePatch(library.getUITR(library.getColorBlindHighlighter()), 4, 4, 4, 4);
            background = new NinePatchDrawable(patch);
            tableRow.setBackground(background);
        }

        tableWidth -= (frameSize + (smallGap * 2));

        tableRow.row().top();

        // The placeholder cell has the same width as the portrait, so the text column lines up
        // whether or not there is an icon.
        if(news.iconImageTR() != null) {
            Table newsTable = getPortraitTable(frameSize);
            tableRow.add(newsTable).width(frameSize).height(frameSize).left().padLeft(smallGap);
            tableRow.add().width(smallGap);
        }
        else {
            tableRow.add().width(frameSize).left().padLeft(smallGap);
            tableRow.add().width(smallGap); }

        Table newsTable = new Table();

        // Each label is added only when its text is non-empty. The fields must be non-null here,
        // because equals is called on them.
        if (!news.header.equals("")) {
                newsTable.row();
                newsTable.add(labelHeader).colspan(2).width(tableWidth).left();
        }
        if(!news.text.equals("")) {
            newsTable.row(); newsTable.add(labelText).colspan(2).width(tableWidth).left();
            newsTable.row().center();
        }

        // The colored lines are indented by a blank cell of gap*3, and their width is reduced by
        // the same amount. The row still totals tableWidth, which is why the other labels span two
        // columns.
        if (!news.colorText.equals("")) {
            newsTable.add().width(gap*3);
            newsTable.add(labelColorText).width(tableWidth - (gap * 3)).padBottom(gap*2);
            newsTable.row().center();
        }
        if (!news.colorTextDetails.equals("")) {
            newsTable.add().width(gap*3);
            newsTable.add(labelColorTextDetails).width(tableWidth - (gap * 3));
            newsTable.row();
        }
        if(!news.text1.equals("")) { newsTable.add(labelText1).colspan(2).width(tableWidth).left(); }

        tableRow.add(newsTable).padLeft(smallGap);

        tableRow.row();
        // This trailing spacer row separates consecutive items vertically.
        tableRow.add().height(gap + smallGap);

        table.add(tableRow);
        // The same table that was passed in is returned, now with this row appended.
        return table;
    }

    public Table getPortraitTable(float size) {
        Table iconButtonsRow = new Table();
        Stack imageStack = new Stack();
        Image frame = new Image(library.getUITR("big_frame"));
        Image background_iconSlot = new Image(library.getUITR("gradient_green"));
        background_iconSlot.setPosition(5 * scale, 5 * scale);

        Image icon_image = new Image(news.iconImageTR());
        icon_image.setPosition(5 * scale, 5 * scale);

        // Stack draws its children in the order they are added, so the gradient sits underneath,
        // the icon in the middle and the frame on top.
        imageStack.add(background_iconSlot);
        imageStack.add(icon_image);
        imageStack.add(frame);

        iconButtonsRow.row();
        iconButtonsRow.add(imageStack).width(size).height(size);

        return iconButtonsRow;
    }

    private void addClickHandler(final Actor actor, final String s) {
        if (actor != null) {
            actor.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    actor.localToStageCoordinates(new Vector2(0, 0));
                    // The stored offsets are the pane's current scroll positions. getNewsListTable
                    // clears needRefresh and reapplies these offsets, so a rebuilt list keeps its
                    // scroll position.
                    nlv.selectedNewsId = s;
                    nlv.iPanelScrollbarPctX = nlv.panelNews.getScrollX();
                    nlv.iPanelScrollbarPctY = nlv.panelNews.getScrollY();
                    nlv.needRefresh = true;
                    Log.i(TAG, "news clicked id:" + s + " x=" + nlv.iPanelScrollbarPctX + " y=" + nlv.iPanelScrollbarPctY);
                }
            });
        }
    }
}
