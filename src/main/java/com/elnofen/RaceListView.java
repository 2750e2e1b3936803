/*
 * Shows a vertically scrolling list of races inside a framed background, one RaceListItem row per
 * race, and tracks which race is selected. getRaceesListTable rebuilds the inner table on each
 * call and restores the scroll offsets that a row click stored. A row click also sets needRefresh,
 * which that method clears, so a caller can poll the flag and rebuild. Scroll bar styles and sizes
 * are chosen once in the constructor from platform, screen width and scale.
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

public class RaceListView implements Disposable{

    private static final String TAG = "RaceListView";
    private Library library;
    private Skin uiSkin;
    private float scale;
    public Boolean needRefresh = false;
    ArrayList<CharacterStats.raceTypes> racees;
    public int numRaces = 0;
    CharacterRenderer selectedCharacter = null;
    CharacterStats.raceTypes selectedRace = CharacterStats.raceTypes.NONE;
    Boolean selectable;
    float iPanelScrollbarPctX = 0, iPanelScrollbarPctY = 0;
    NinePatch patch;
    NinePatchDrawable background;
    private String tooltipText= "";
    Table innerTable = new Table();

    private int scrollSliderSize, gap, buttonSize, valueWidth, smallGap,medGap, frameSize,iconSize, smallIconSize;

    ScrollPane panelRaces;
    private String vScrollPaneStyle;
    private String hScrollPaneStyle;

    public RaceListView(Library iLibrary, Skin iUISkin, float iScale,
                        CharacterRenderer iCharacter, ArrayList<CharacterStats.raceTypes> iRacees, Boolean iSelectable){
        this.library = iLibrary;
        this.uiSkin = iUISkin;
        this.selectedCharacter = iCharacter;
        this.scale = iScale;

        racees = iRacees;
        selectable = iSelectable;

        // The count is taken once here, so later changes to the passed list are not reflected in
        // numRaces.
        numRaces = racees.size();

        Boolean phoneMode = (Boolean)  ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        // The large styles are the default. Desktop windows up to 2200 pixels wide, and non-phone
        // devices with a scale below 0.9, switch to the smaller ones; a 1920-wide desktop, for
        // example, gets "vertical-fancy".
        scrollSliderSize = 45; vScrollPaneStyle="vertical-fancy-large"; hScrollPaneStyle = "horizontal-fancy-large";
        if ( ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP){

            if(Gdx.app.getGraphics().getWidth()<=2200) {
                scrollSliderSize = 22; vScrollPaneStyle="vertical-fancy"; hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (!phoneMode && iScale < 0.9f){
                scrollSliderSize = 22; vScrollPaneStyle="vertical-fancy"; hScrollPaneStyle = "horizontal-fancy";
            }
        }
        gap = (int) (15 * scale);
        buttonSize = (int) (64 * scale);
        valueWidth = (int) (100 * scale);
        smallGap = (int) (5 * scale);
        medGap = (int) (10 * scale);
        frameSize = (int) (74 * scale);
        iconSize = buttonSize;
        smallIconSize= (int) (48 * scale);

        //PANE RACES
        panelRaces = new ScrollPane(innerTable, iUISkin,vScrollPaneStyle);
        // Horizontal scrolling is disabled so rows only move vertically, and the bars stay visible
        // with fixed-size knobs.
        panelRaces.setFadeScrollBars(false);
        panelRaces.setVariableSizeKnobs(false);
        panelRaces.setScrollingDisabled(true, false);
        setupButtons();


    }

    private void setupButtons() {

        patch = new NinePatch( library.getUITR("small_frame_indented"),4,4,4,4);
        background = new NinePatchDrawable(patch);

    }

    /**
     * The input is clamped to 0..1, so 1.4 scrolls to the bottom and -0.2 to the top.
     */
    public void setScrollbar(float iPercent){
        if(panelRaces != null) {
            float v = MathUtils.clamp(iPercent,0.0f,1.0f);
            panelRaces.setScrollPercentY(v);
        }
    }

    public float getScrollbar(){
        float result = 0;
        if (panelRaces != null) {
            result = panelRaces.getScrollPercentY();
        }
        return result;
    }


    public int getNumRaces() {
        return numRaces;
    }

    public CharacterRenderer getSelectedCharacter() {
        return selectedCharacter;
    }


    public void deSelectRace() {
        selectedRace =  CharacterStats.raceTypes.NONE;
    }

    @Override
    public void dispose() {
    }

    public String getTooltipText() { return tooltipText; }
    public void setTooltipText(String iText){tooltipText = iText;}
    public void clearTooltip() { tooltipText = ""; }


    /**
     * innerTable is reused across calls and belongs to panelRaces, so it is cleared instead of
     * replaced. Each call builds a new outer table around the same scroll pane.
     */
    public Table getRaceesListTable(Boolean bDebug, int iWidth, int iHeight) {

        int ii =0;  //used just to ensure the list is not empty
        needRefresh = false;
        Table table = new Table();

        if ( bDebug) {
            table.debug();
        }

        table.pad(smallGap,smallGap,smallGap,smallGap);
        table.row();
        table.add( ).height(smallGap);

        //clear the table before adding stuff
        innerTable.clearChildren();

        //CREATE LIST OF RACEs
        for ( CharacterStats.raceTypes iRaceType : racees) {
            RaceListItem raceListItem = new RaceListItem( iRaceType, library, scale, uiSkin, this, selectedCharacter, selectable);
            // Each row gets 10 scaled pixels less than the full width, for example 990 at scale 1
            // with iWidth 1000.
            innerTable = raceListItem.addRaceRow( innerTable, (int) (iWidth - (10*scale)));

            innerTable.row();
            innerTable.add( ).height( gap) ;
            ii++;
        }

        innerTable.top();
        // With an empty race list the ii counter stays 0, and a centred placeholder label is shown
        // instead of rows.
        if (ii ==0){
            innerTable.row();
            Label emptyLabel = new Label("No Available Races",uiSkin, "simple-italic-small");
            emptyLabel.setFontScale(scale*1.5f);
            innerTable.add( emptyLabel).center();
            innerTable.center();
        }
        // layout runs before the saved offsets are applied because ScrollPane clamps scroll
        // amounts to the maximum it computes in layout. Restoring first would clamp against the
        // old content size.
        panelRaces.layout();
        panelRaces.setScrollX(iPanelScrollbarPctX);
        panelRaces.setScrollY(iPanelScrollbarPctY);
        table.row().top();

        Table bgTable = new Table();
        bgTable.setBackground(background);
        bgTable.pad(smallGap,smallGap,smallGap,smallGap);
        // The pane is sized two gaps narrower and three gaps shorter than requested, for example
        // 970 by 955 for 1000 by 1000 at scale 1.
        bgTable.add( panelRaces).width(iWidth-(gap*2)).height(iHeight-(gap*3)).top();

        table.add( bgTable).expandY();

        updateTooltip();

        return table;
    }



    public void updateTooltip(){
    }



}
