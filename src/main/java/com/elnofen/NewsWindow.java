/*
 * Builds and manages a libGDX scene2d dialog that shows a scrollable news list above a row holding
 * a wrapping tooltip label and an OK button. The constructor and init both run setSize, then
 * setPosition, then create a NewsListView and draw the button row and news panel into the dialog.
 * That order matters because setSize creates the Dialog that setPosition and the draw methods use.
 * The OK button only raises a close flag; the owner polls needToCloseDialog and then calls
 * closeDialog. update rebuilds the whole dialog whenever the list view raises its own needRefresh
 * flag, and restores the saved scroll offsets afterwards.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class NewsWindow implements Disposable {
    private static final String TAG = "NewsWindow";

    private float windowX;
    private float windowY;
    private float windowWidth;
    private float windowHeight;
    private float dialogH;
    private float dialogW;
    private int gap;
    private int buttonSize;
    private int smallGap;
    private int medGap;
    private int frameSize;
    private int iconSize;
    private int smallIconSize;
    private int valueWidth;
    private Dialog myDialog;
    private float scale;
    /**
     * Only markAsSetUp sets this and only init clears it; it is read through wasSetUp, and nothing
     * else in this class acts on it.
     */
    private Boolean setUp = false;
    private Boolean needToClose = false;
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
    private Boolean visible = true;
    /**
     * Set by setTooltip and showAndCenter and cleared by refreshDisplay; update does not read it,
     * because update checks the list view's own needRefresh flag instead.
     */
    public Boolean needRefesh = false;
    String tooltip_text = "tooltip text";
    final ImageButton btnOK = new ImageButton(uiSkin, "ok-button");
    Label tooltipLabel = new Label(tooltip_text, uiSkin, "simple-italic");
    float tooltipX;
    float tooltipY;
    TextureRegion newsIcon;

    /**
     * Borders of 4 pixels on every side keep the frame corners at a fixed size while the middle
     * stretches to fit the panel.
     */
    NinePatch patch = new NinePatch(ScreenManager.getInstance().getLibrary().getUITR("small_frame_indented"), 4, 4, 4, 4);
    NinePatchDrawable background = new NinePatchDrawable(patch);
    ArrayList<News> news;

    private Library library;

    Stage myStage;

    NewsListView nlv;

    public static enum panels {
        NOTHING, MERCHANT, PARTY
        ;
    }

    public NewsWindow(final float x, final float y, final float width, final float height, final float scaleIn, ArrayList<News> news, Library library) {
        this.news = news;
        this.library = library;

        visible = true;
        setSize(width, height, scaleIn);
        setPosition(x, y);

        nlv = new NewsListView(library, uiSkin, scale, news, false);
        newsIcon = new TextureRegion(library.getUITR("news"));

        // A click does not remove the dialog; it stays on the stage until the owner sees
        // needToClose and reacts. The emptied tooltip_text only appears once drawButtons runs
        // again.
        btnOK.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                Log.i(TAG, "Clicked OK");
                needToClose = true;
            }
        });

        drawButtons();
        drawPanel();

        // Flags the list view so that the first update() call rebuilds the dialog with current
        // data.
        nlv.needRefresh = true;

    }

    @Override
    public void dispose() {
        // The skin comes from the shared library, so it is disposed here only when the library's
        // UISKIN_LOAD flag is set.
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD)
            uiSkin.dispose();
        if (nlv != null)
            nlv.dispose();
    }

    /**
     * Reuses an existing window for new data by resetting the close and setup flags. btnOK is the
     * same instance, so the click listener added in the constructor stays attached and is not
     * added twice; newsIcon is not reloaded.
     */
    public void init(float x, final float y, final float width, final float height, final float scaleIn, ArrayList<News> news, Library library) {
        this.news = news;
        this.library = library;
        visible = true;
        needToClose = false;
        setUp = false;
        setSize(width, height, scaleIn);
        setPosition(x, y);
        nlv = new NewsListView(library, uiSkin, scale, news, false);
        drawButtons();
        drawPanel();
        nlv.needRefresh = true;
    }


    public void setSize(final float width, final float height, final float scaleIn) {
        windowWidth = width;
        windowHeight = height;
        dialogW = width;
        dialogH = height;
        // The text scale is 1.25 times the incoming scale and feeds the tooltip font and the list
        // view. The pixel sizes below use scaleIn directly.
        scale = 1.25f * scaleIn;

        // Each call replaces the Dialog with a new one, so a stage still showing the old dialog
        // keeps the old one until show or showAndCenter is called again.
        myDialog = null;
        //define the dialog with overridden getPref functions
        myDialog = new Dialog("", uiSkin, "dialog") {
            // Pins the preferred size to dialogW, so layout and pack do not resize the dialog from
            // its contents.
            @Override
            public float getPrefWidth() {
                return dialogW;
            }

            @Override
            public float getPrefHeight() {
                return dialogH;
            }
        };

        //simple UI element variables
        gap = (int) (15f * scaleIn);
        // Sizes are truncated to int. With scaleIn 0.5, gap becomes 7 (from 7.5) and buttonSize
        // becomes 48.
        buttonSize = (int) (96f * scaleIn);
        valueWidth = (int) (100f * scaleIn);
        smallGap = (int) (5f * scaleIn);
        medGap = (int) (10f * scaleIn);
        frameSize = (int) (74f * scaleIn);
        iconSize = (int) (82f * scaleIn);
        smallIconSize = (int) (64f * scaleIn);

        //make sure our dialog is reset
        myDialog.getTitleTable().clearChildren();
        myDialog.getTitleTable().setHeight(0);
        myDialog.getButtonTable().clearChildren();
        myDialog.getContentTable().clearChildren();

        //re-size the dialog
        myDialog.setHeight(windowHeight);
        myDialog.setWidth(windowWidth);
    }

    public void setPosition(float x, final float y) {
        windowX = x;
        windowY = y;

        // Requires the dialog created by setSize, so setSize must run first.
        myDialog.setPosition(windowX, windowY);
        Log.i(TAG, "windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());
    }

    public void setScrollbar(float i) {
        if (nlv != null) {
            // Clamped to the range 0..1, so an input of 1.4 is passed on as 1.
            nlv.setScrollbar(MathUtils.clamp(i, 0f, 1f));
        }
    }

    public float getScrollbar() {
        if (nlv != null) {
            return nlv.getScrollbar();
        } else {
            // Returns 0 when no list view exists yet.
            return 0f;
        }
    }

    public Boolean isVisible() {
        return visible;
    }

    /**
     * Only resets flags; the dialog is not removed from the stage here.
     */
    public void closeDialog() {
        visible = false;
        needToClose = false;
    }

    public Boolean wasSetUp() {
        return setUp;
    }

    public void markAsSetUp() {
        setUp = true;
    }

    public Boolean needToCloseDialog() {
        return needToClose;
    }


    public void show(Stage stageIn) {
        this.myStage = stageIn;

        visible = true;
        // Removes every actor already on the stage, so the dialog ends up as its only actor.
        myStage.clear();
        myDialog.show(myStage);
    }

    public void showAndCenter(Stage stageIn) {
        this.myStage = stageIn;
        myStage.clear();
        myDialog.center();
        // Rebuilds before showing so the contents and tooltip match current data. refreshDisplay
        // clears needRefesh, which is then set true again below. This path does not touch visible.
        refreshDisplay();
        myDialog.show(myStage);

        needRefesh = true;
    }

    public void update() {
        // The dialog is rebuilt only when the list view requests it. When an item is selected
        // (selectedNewsId not empty), it is deselected and its tooltip cleared before the rebuild;
        // both branches then copy the list view's tooltip.
        if (nlv.needRefresh) {
            if (!nlv.selectedNewsId.equals("")) {
                //someone clicked on the details of a given item, so deSelect and refresh
                nlv.deSelectNews();
                nlv.clearTooltip();

                refreshDisplay();
                // The copied text reaches the label only on the next refreshDisplay, because
                // drawButtons reads tooltip_text.
                setTooltip(nlv.getTooltipText());
            } else {
                //just check for tooltips
                refreshDisplay();
                setTooltip(nlv.getTooltipText());
            }
        }
    }

    //refresh the display when some piece of data has changed
    public void refreshDisplay() {
        Log.i(TAG, "NewsWindow: refreshDisplay()");
        myDialog.getTitleTable().clearChildren();
        // In scene2d, Table.clear also resets the table's cell, row and column defaults, so each
        // rebuild starts from a blank table.
        myDialog.getTitleTable().clear();
        myDialog.getTitleTable().setHeight(0);
        myDialog.getButtonTable().clearChildren();
        myDialog.getButtonTable().clear();
        myDialog.getContentTable().clearChildren();
        myDialog.getContentTable().clear();
        //redraw the dialog
        drawButtons();
        drawPanel();

        // A value of -1 means no position was saved. Otherwise the saved value is reapplied to
        // panelNews after the redraw.
        if (nlv.iPanelScrollbarPctX != -1f) {
            nlv.panelNews.setScrollX(nlv.iPanelScrollbarPctX);
        }
        if (nlv.iPanelScrollbarPctY != -1f) {
            nlv.panelNews.setScrollY(nlv.iPanelScrollbarPctY);
        }

        needRefesh = false;
    }

    public void drawButtons() {
        myDialog.getContentTable().setWidth(windowWidth);

        myDialog.getButtonTable().row();

        tooltipLabel.setText(tooltip_text);
        tooltipLabel.setAlignment(Align.center);
        tooltipLabel.setWrap(true);
        // Leaves room for the OK button and the gaps. Example: windowWidth 800 and scaleIn 1 give
        // 800 - 60 - 96 = 644.
        tooltipLabel.setWidth(windowWidth - gap * 4 - buttonSize);
        tooltipLabel.setFontScale(scale);

        // The row holds the label spanning 12 columns, a medGap spacer, the square OK button and a
        // gap spacer; a second row with a gap-height spacer follows beneath.
        myDialog.getButtonTable().add(tooltipLabel).colspan(12).width(windowWidth - gap * 4 - buttonSize).height(buttonSize).pad(smallGap, gap, smallGap, gap);
        myDialog.getButtonTable().add().width(medGap);
        myDialog.getButtonTable().add(btnOK).height(buttonSize).width(buttonSize).center();

        myDialog.getButtonTable().add().width(gap);
        myDialog.getButtonTable().row();
        myDialog.getButtonTable().add().height(gap);
    }

    public void drawPanel() {
        Log.i(TAG, "NewsWindow: drawPanel()");
        final Boolean debug = false; //used for formatting tables on UI throughout
        // Pixel values are truncated to int before subtracting. Example: height 600, title 0,
        // button table 120 and medGap 10 give 600 - 0 - 120 - 100 = 380.
        int panelHeight = (int) windowHeight - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight() - medGap * 10;
        int panelWidth = (int) (windowWidth - medGap * 5);

        Table newsListDisplay = new Table();

        if (debug) newsListDisplay.debug();

        // The list view builds its own table at the given size; this class only sets the
        // nine-patch background on it.
        Table nlvT = nlv.getNewsListTable(debug, panelWidth, panelHeight);
        nlvT.setBackground(background);


        newsListDisplay.row();

        // Spacers of medGap*2 sit on each side of the list, inside the 5*medGap width reduction.
        newsListDisplay.add().width(medGap * 2f);
        newsListDisplay.add(nlvT).height(panelHeight).width(panelWidth);
        newsListDisplay.add().width(medGap * 2f);
        newsListDisplay.row();
        newsListDisplay.add().height(medGap);


        myDialog.getContentTable().row();
        myDialog.getContentTable().add(newsListDisplay).height(panelHeight).top();


    }

    /**
     * Stores the text only; the label changes on the next refreshDisplay.
     */
    public void setTooltip(String text) {
        tooltip_text = text;
        needRefesh = true;
    }

    public void markAsNeedToClose() {
        needToClose = true;
    }

    public String getTooltip() {
        return tooltip_text;
    }

    public float getTooltipX() {
        return tooltipX;
    }

    public float getTooltipY() {
        return tooltipY;
    }

    /**
     * Capitalizes the first character of each word and lowercases the rest, so "hELLO wORLD"
     * becomes "Hello World". Null or empty input is returned as given.
     */
    public static String toTitleCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        StringBuilder converted = new StringBuilder();

        boolean convertNext = true;
        for (char ch : text.toCharArray()) {
            // isSpaceChar covers Unicode space, line and paragraph separators but not tab or
            // newline, so "a\tb" becomes "A\tb".
            if (Character.isSpaceChar(ch)) {
                convertNext = true;
            } else if (convertNext) {
                ch = Character.toTitleCase(ch);
                convertNext = false;
            } else {
                ch = Character.toLowerCase(ch);
            }
            converted.append(ch);
        }
        return converted.toString();
    }
}
