/*
 * Builds a vertically scrolling, framed list with one row per character class. The constructor
 * picks the scroll bar style from the platform and screen width or scale, and turns the scale
 * factor into pixel sizes. It then wraps innerTable in a ScrollPane and loads the nine-patch
 * frame. Each call to getClassesListTable clears innerTable and refills it from the classes list.
 * Each row comes from a ClassListItem that is handed this view and the selected character, and the
 * filled pane is returned inside a new padded table.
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

public class ClassListView implements Disposable {
    private static final String TAG = ClassListView.class.getSimpleName();
    /**
     * Set to false by the constructor and again at the start of every getClassesListTable rebuild.
     */
    public Boolean needRefresh;
    private float scale;
    NinePatchDrawable background;
    NinePatch patch;
    private Skin uiSkin;
    private Library library;

    /**
     * Taken once from the list size in the constructor, so it is not updated if the shared list
     * later changes, although each rebuild loop walks the live list.
     */
    public int numClasses = 0;
    private int scrollSliderSize, gap, smallGap, medGap, buttonSize, iconSize, smallIconSize, valueWidth, frameSize;
    ArrayList<CharacterStats.classTypes> classes;

    CharacterRenderer selectedCharacter = null;
    CharacterStats.classTypes selectedClass = CharacterStats.classTypes.UNSPECIFIED;

    private String tooltipText;

    // Scroll Pane variables
    float iPanelScrollbarPctX = 0, iPanelScrollbarPctY = 0;
    ScrollPane panelClasses;
    /**
     * Created at field initialisation so it already exists when the constructor wraps it in
     * panelClasses; every rebuild clears and refills it.
     */
    Table innerTable = new Table();

    Boolean selectable;
    private String vScrollPaneStyle, hScrollPaneStyle;

    // Constructor

    public ClassListView(Library l, Skin s, float sc, CharacterRenderer selC, ArrayList<CharacterStats.classTypes> cl, Boolean selectable) {
        needRefresh = false;
        tooltipText = "";
        library = l;
        uiSkin = s;
        selectedCharacter = selC;
        scale = sc;
        classes = cl;
        this.selectable = selectable;
        numClasses = classes.size();

        scrollSliderSize = 45;
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";

        // On desktop, a window 2200 pixels wide or less gets the smaller style; elsewhere a scale
        // below 1 does. For example, a 1920-wide desktop window gets "vertical-fancy" and a slider
        // size of 22.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (sc < 1) {
                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }

        // The int casts truncate toward zero: with sc 0.75, gap is 11 (from 11.25) and buttonSize
        // is 48.
        gap = (int) (15F * sc);
        buttonSize = (int) (64F * sc);
        valueWidth = (int) (100F * sc);
        smallGap = (int) (5F * sc);
        medGap = (int) (10F * sc);
        frameSize = (int) (74F * sc);
        iconSize = buttonSize;
        smallIconSize = (int) (48F * sc);

        panelClasses = new ScrollPane(innerTable, uiSkin, vScrollPaneStyle);
        panelClasses.setFadeScrollBars(false);
        panelClasses.setVariableSizeKnobs(false);
        // Horizontal scrolling is disabled, so only vertical scrolling is possible.
        panelClasses.setScrollingDisabled(true, false);

        setupButtons();
    }

    private void setupButtons() {
        // Each side keeps a 4-pixel border, so the corners are not stretched when the frame is
        // resized.
        patch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
        background = new NinePatchDrawable(patch);
    }

    // Scroll Pane Methods

    public void setScrollbar(float f) {

        // The value is clamped to 0..1 before it is passed on, so 1.3 scrolls to the bottom.
        // Before panelClasses exists the call does nothing.
        if (panelClasses != null)
            panelClasses.setScrollPercentY(MathUtils.clamp(f, 0, 1));

    }

    public float getScrollbar() {

        if (panelClasses != null)
            return panelClasses.getScrollPercentY();
        else
            return 0;

    }

    // Misc Getters

    public int getNumClasses() {
        return numClasses;
    }

    public CharacterRenderer getSelectedCharacter() {
        return selectedCharacter;
    }

    /**
     * Resets the selection to UNSPECIFIED rather than to null.
     */
    public void deSelectClass() {
        selectedClass = CharacterStats.classTypes.UNSPECIFIED;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String s) {
        tooltipText = s;
    }

    public void clearTooltip() {
        tooltipText = "";
    }

    public void updateTooltip() {


    }

    @Override
    public void dispose() {

    }

    // ***************************************************************
    // Main drawing methods
    // ***************************************************************

    public Table getClassesListTable(Boolean debug, int w, int h) {
        // Counts the rows added so the empty case can be detected after the loop.
        int listing = 0;
        needRefresh = false;
        Table newTable = new Table();
        if (debug) {
            newTable.debug();
        }

        newTable.pad(smallGap, smallGap, smallGap, smallGap);
        newTable.row();
        newTable.add().height(smallGap);
        // Clears the previous rows so that repeated calls do not stack duplicate entries.
        innerTable.clearChildren();
        for (CharacterStats.classTypes cl : classes) {
            ClassListItem cView = new ClassListItem(cl, library, scale, uiSkin, this, selectedCharacter, selectable);
            // Each row gets the list width less 10 scaled pixels; with w 600 and scale 1 the row
            // width is 590.
            innerTable = cView.addClassRow(innerTable, (int) (w - scale * 10F));
            innerTable.row();
            innerTable.add().height(gap);
            listing++;
        }

        innerTable.top();
        // With no classes, a centred italic notice takes the place of the rows.
        if (listing == 0) {
            Label noCharactersLabel = new Label("No Available Classes", uiSkin, "simple-italic-small");
            noCharactersLabel.setFontScale(scale * 1.5F);
            innerTable.row();
            innerTable.add(noCharactersLabel).center();
            innerTable.center();
        }
        // The layout runs before the scroll position is restored, so the scroll limits match the
        // new content.
        panelClasses.layout();
        panelClasses.setScrollX(iPanelScrollbarPctX);
        panelClasses.setScrollY(iPanelScrollbarPctY);

        newTable.row().top();
        Table pTable = new Table();
        pTable.setBackground(background);
        pTable.pad(smallGap, smallGap, smallGap, smallGap);
        // The pane is sized to w minus two gaps by h minus three gaps. With w 600, h 800 and scale
        // 1 (gap 15), that is 570 by 755.
        pTable.add(panelClasses).width(w - gap * 2).height(h - gap * 3).top();
        newTable.add(pTable).expandY();

        updateTooltip();
        return newTable;
    }


}
