/*
 * Builds the table row for one race in the race picker: its icon, coloured heading and wrapped
 * description, laid out with sizes scaled by the UI scale. A click on the row writes the chosen
 * race and the current scroll offsets back into the owning RaceListView and sets its needRefresh
 * flag. The list is then rebuilt, and that rebuild is when this row's selection highlight gets
 * drawn.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class RaceListItem {
    private static final String TAG ="RaceListItem";

    private Library library;
    private float scale;
    private Skin uiSkin;
    RaceListView rlv;
    CharacterRenderer currentCharacter;
    CharacterStats.raceTypes raceType;
    NinePatchDrawable background;
    NinePatch patch;
    Boolean selected = false;
    Boolean selectable = true;

    private int scrollSliderSize, gap, buttonSize, valueWidth, smallGap,medGap, frameWidth,
            frameHeight,iconSize, smallIconSize;

    public RaceListItem(CharacterStats.raceTypes iRaceType,
                        Library iLibrary,
                        float iScale,
                        Skin iSkin,
                        RaceListView iRLV,
                        CharacterRenderer iCharacter, Boolean iSelectable
    ) {

        library = iLibrary;
        scale = iScale;
        uiSkin = iSkin;
        rlv = iRLV;
        currentCharacter = iCharacter;
        selectable = iSelectable;
        raceType = iRaceType;

        // The slider size uses a fixed step instead of scaling: 72 at scale 1 or more, 36 below.
        scrollSliderSize = 72; if ( scale < 1) scrollSliderSize = 36;
        gap = (int) (15 * scale);
        buttonSize = (int) (64 * scale);
        valueWidth = (int) (100 * scale);
        smallGap = (int) (5 * scale);
        medGap = (int) (10 * scale);
        // At scale 0.5, frameWidth is 91 and frameHeight is 100, since the int cast truncates
        // 91.5.
        frameWidth = (int) (183 * scale);
        frameHeight = (int) (200 * scale);
        iconSize = buttonSize;
        smallIconSize= (int) (48 * scale);
    }



    //ADDING RACE ROW
    public Table addRaceRow(Table iTable, int iWidth){
        // Whatever is left after the icon frame and three gaps goes to the text column. With
        // iWidth 1000 and scale 1 that is 1000 - 183 - 45 = 772, and the description then wraps at
        // 772 - 45 = 727.
        float innerPanelWidth = iWidth - frameWidth - (gap*3);
        // Underscores become hyphens, so a constant named A_B shows as A-B.
        String raceName = raceType.toString().toUpperCase().replace("_","-");
        String description = library.getRaceDescription(raceType);
        // The heading style name is built from the library's colour for the race, so the skin
        // needs a "simple-outline-" style for every colour that can come back.
        String headingStyle = "simple-outline-" + library.getRaceColor(raceType);
        Label labelHeading = new Label( raceName, uiSkin, headingStyle);
        labelHeading.setFontScale(scale *2f);
        Label labelDesc = new Label(description, uiSkin,"simple");
        labelDesc.setFontScale(scale);
        labelDesc.setWrap(true);
        Image imgIcon = new Image( library.getUITR( raceType.toString().toLowerCase()));


        //RACE ROW
        iTable.row();
        Table tableRow = new Table();
        Table tableRowInner = new Table();
        // Listeners go on both the outer and inner tables when the row is selectable; otherwise
        // the row is display-only.
        if ( selectable) {
            addClickHandler(tableRow);
            addClickHandler(tableRowInner);
        }
        // The highlight is decided when the row is built, so it only changes after the owning view
        // rebuilds the list.
        if ( rlv.selectedRace.equals( raceType)){

            patch = new NinePatch( library.getUITR( library.getColorBlindHighlighter()),4,4,4,4);
            background = new NinePatchDrawable(patch);
            tableRow.setBackground(background);
        }

        tableRow.row().top();
        tableRow.add( ).width(gap);
        tableRow.add(imgIcon).width(frameWidth).height(frameHeight).left();
        tableRow.add( ).width(gap);

        tableRowInner.row();
        tableRowInner.add(labelHeading).left();
        tableRowInner.row();
        tableRowInner.add( ).height(smallGap);
        tableRowInner.row();
        tableRowInner.add(labelDesc).width(innerPanelWidth - gap*3).padRight(gap);


        tableRow.add( tableRowInner);
        tableRow.add( ).width(gap);
        tableRow.row();
        tableRow.add( ).height(medGap);
        iTable.add( tableRow);
        return iTable;
    }


    /**
     * A null actor gets no listener.
     */
    private void addClickHandler(Actor iActor){
        if ( iActor != null){
            iActor.addListener( new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    iActor.localToStageCoordinates(new Vector2(0, 0));

                    // The scroll offsets are stored next to the selection so that the owning view
                    // can put the pane back where it was after the rebuild that needRefresh asks
                    // for.
                    rlv.selectedRace = raceType;
                    rlv.iPanelScrollbarPctX = rlv.panelRaces.getScrollX();
                    rlv.iPanelScrollbarPctY = rlv.panelRaces.getScrollY();
                    rlv.needRefresh = true;
                    Log.i(TAG,"race clicked "+ raceType.toString()+" x=" + rlv.iPanelScrollbarPctX+ " y=" + rlv.iPanelScrollbarPctY);
                }
            });
        }

    }

}
