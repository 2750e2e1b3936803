package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Town housing screen: builds the room slots for the alley, tavern, inn and an optional house,
 * puts housed players into them, and draws the panels with a monthly cost summary.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    final Color fullColor = new Color(1,1,1,1.0f);

    /**
     * Slot layout: 0 is the alley, 1-4 the tavern, 5-10 the inn, then 11-18 for HOUSE or 11-20 for
     * HOUSE1.
     */
    ActivityListItem[] ali;

    int numRooms;
    int numBanter;
    int numAlis;

    private float aliScale;
    private String toolTip;
    CharacterList characters;
    Library library;
    SpriteBatch batch;

    private TextureRegion bottomPanelTexture, leftPanelTexture,topPanelTexture;
    private float myWindowHeight;
    float relativeWindowWidth,relativeWindowHeight;
    Boolean usingWideRightPanel;
    private TextureRegion backTexture, backTexture1,backTexture2, backTexture3,foreTexture,foreTexture1,foreTexture2, foreTexture3, yellowBarTexture,yellowVerticalBarTexture;
    private float btnChestX,btnChestY;
    private Sprite btnChest;
    private float gap;
    int panelHeight;
    Boolean buildingSetUp;

    private TutorialObject.actionsRequired tutorialActionTaken,tutorialWaitingForAction;

    int totalCost;
    int totalTaxes;
    GlyphLayout roomCostLayout;
    String roomCostString;

    private float uiScale;
    private float modifiedScreenAspectRatioRev;
    private float buttonSizer;
    private float originalUIScale;
    private BitmapFont titleFont;
    private Boolean btnChestEnabled,btnDLCChestEnabled,btnBackEnabled,btnChestVisible,btnDLCChestVisible,btnBackVisible;
    /**
     * NONE means no house panel, so only two room panels are laid out.
     */
    public enum houseTypes {
        NONE,HOUSE,HOUSE1
    }

    /**
     * Fills the slot array and sets numRooms and numAlis, which drawRooms depends on;
     * buildingSetUp is set only once everything is filled.
     */
    private void setupRooms(){
        numRooms = 2;

        Boolean createOnDemand = false;
        numBanter = 0;
        hideAllBuildingButtons();

        btnBackVisible = true;
        btnBackEnabled = true;

        if (!(Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE))
            toolTip = "You can choose to house hirelings. Not doing so will incur a morale hit. You will suffer a big stamina/health penalty if not housed.";
        else
            toolTip = "Because you turned off morale for the game, you are not required to house anyone, including yourself.";

        // This is only a starting position; drawRooms recomputes btnChestX every frame from the
        // width of the cost text.
        btnChestX = relativeWindowWidth*0.91f - btnChest.getWidth()*0.5f;
        btnChestY = relativeWindowHeight *0.15f;


        backTexture = library.getTownTR("room_tavern");
        backTexture1 = library.getTownTR("room_inn");
        backTexture2 = library.getTownTR("room_alley");

        foreTexture = library.getTownTR("dr_sign1");
        foreTexture1 = library.getTownTR("inn_sign");
        foreTexture2 = library.getTownTR("home_sign");
        foreTexture3 = library.getTownTR("alley_sign");

        if (library.houseType == houseTypes.HOUSE){
            backTexture3 = library.getTownTR("room_house");
        }
        else
        if (library.houseType == houseTypes.HOUSE1){
            backTexture3 = library.getTownTR("room_house1");
        }
        // counter becomes the first house slot, or stays 0 when there is no house.
        int counter=0;
        float sizer = aliScale * 0.75f;
        for (int n = counter; n < 1; n++) {
            ali[n] = new ActivityListItem(library, CharacterStats.activities.ALLEY_ROOM, sizer, library.getCost(Library.purchaseItems.ALLEY_ROOM), createOnDemand, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "", library.activeEvents, false);
        }
        for (int n = 1; n < 5; n++) {
            ali[n] = new ActivityListItem(library, CharacterStats.activities.TAVERN_ROOM, sizer, library.getCost(Library.purchaseItems.TAVERN_ROOM), createOnDemand, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "", library.activeEvents, false);
        }
        for (int n = 5; n < 11; n++) {
            ali[n] = new ActivityListItem(library, CharacterStats.activities.INN_ROOM, sizer, library.getCost(Library.purchaseItems.INN_ROOM), createOnDemand, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "", library.activeEvents, false);
        }
        btnChestVisible = false;
        btnChestEnabled = false;
        btnDLCChestVisible = false;
        btnDLCChestEnabled = false;
        int index;
        if (library.houseType == houseTypes.HOUSE){
            numRooms = 3;
            for (int n = 11; n < 19; n++) {
                ali[n] = new ActivityListItem(library, CharacterStats.activities.HOUSE_ROOM, sizer, 0, createOnDemand, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "", library.activeEvents, false);
            }
            counter=11;
            index=19;
            btnChestVisible = true;
            btnChestEnabled = true;
        }
        else
        if (library.houseType == houseTypes.HOUSE1){
            numRooms = 3;
            index = 21;
            counter=11;
            for (int n = counter; n < index; n++) {
                ali[n] = new ActivityListItem(library, CharacterStats.activities.HOUSE1_ROOM, sizer, 0, createOnDemand, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "", library.activeEvents, false);
            }
            btnChestVisible = true;
            btnChestEnabled = true;
        }
        else {
            index=11;
            counter=0;
        }

        // numAlis is one past the last filled slot: 11, 19 or 21.
        numAlis = index;

        int tavernLoc = 1;
        int innLoc=5;
        int alleyLoc = 0;
        int houseLoc = counter;
        // Players fill each group's slots in list order, each group starting at its first slot.
        for (int n = 0; n < characters.getPlayers().size(); n++) {
            CharacterRenderer c = characters.getPlayers().get(n);
            if (c.stats.housedAt != CharacterStats.housing.NONE){
                switch (c.stats.housedAt){
                    case ALLEY:
                        ali[alleyLoc].setCharacter(c);
                        alleyLoc++;
                        break;
                    case TAVERN:
                        ali[tavernLoc].setCharacter(c);
                        tavernLoc++;
                        break;
                    case INN:
                        ali[innLoc].setCharacter(c);
                        innLoc++;
                        break;
                    case HOUSE:
                        ali[houseLoc].setCharacter(c);
                        houseLoc++;
                        break;
                    case HOUSE1:
                        ali[houseLoc].setCharacter(c);
                        houseLoc++;
                        break;
                }
            }
        }
        if (library.doingTutorial) {
            // The tutorial step is marked done only if the tutorial is currently waiting for it.
            if (tutorialWaitingForAction == TutorialObject.actionsRequired.enterRooms) {
                tutorialActionTaken = TutorialObject.actionsRequired.enterRooms;
            }
        }
        buildingSetUp = true;
    }

    /**
     * Draws all room backgrounds first, then the slots over them, then the cost text. SpriteBatch
     * draws in call order, so the slots must come after the backgrounds.
     */
    private void drawRooms(){
        totalCost = 0;
        totalTaxes = 0;
        batch.setColor(fullColor);
        float roomHeight;
        float[] ratios = new float[3];
        // y and height of the panel the cost summary is drawn beside
        float costPanelY = 0f;
        float costPanelHeight = 0f;
        // Panel share of roomHeight, top to bottom. With roomHeight 1000 and a house, the panels
        // are 300, 300 and 400 high.
        if (numRooms == 3) {
            ratios[0] = 0.3f;
            ratios[1] = 0.3f;
            ratios[2] = 0.4f;
        }
        else{
            ratios[0] = 0.5f;
            ratios[1] = 0.5f;
            ratios[2] = 0f;
        }
        int myX;
        int startLoc;

        batch.begin();

        // Panels start just above the bottom panel, which overlaps them by 5 units before scaling.
        startLoc = (int)((bottomPanelTexture.getRegionHeight()-5)*uiScale);
        int wideness = (int) (relativeWindowHeight * modifiedScreenAspectRatioRev+(uiScale * 10.0f));
        if (wideness < (int)(relativeWindowWidth +(leftPanelTexture.getRegionWidth()*uiScale))) {
            wideness = (int)(relativeWindowWidth +(leftPanelTexture.getRegionWidth()*uiScale));
        }
        roomHeight = (int)(myWindowHeight - (topPanelTexture.getRegionHeight()*originalUIScale) - (bottomPanelTexture.getRegionHeight()-10)*uiScale);
        // Without the wide right panel, the width is fixed to the window plus a 20-unit margin,
        // whatever was computed above.
        if (!usingWideRightPanel) wideness = (int) (relativeWindowWidth +(uiScale * 20.0f));

        for (int n = 0; n < numRooms; n++){
            myX = (int)(roomHeight *ratios[n]);
            panelHeight = myX;
            if (n == 0){
                // Panels stack downward from the top. With roomHeight 1000 and three rooms, the
                // offsets are 700, 400 and 0, each plus startLoc.
                float myOffset = roomHeight-(ratios[0]*roomHeight) + startLoc;
                costPanelY = myOffset;
                //Alley and tavern panel
                batch.draw(backTexture2,0,myOffset,wideness*0.18f,myX);
                batch.draw(foreTexture3,(int)(wideness*0.10 - foreTexture3.getRegionWidth()*0.5f*uiScale),(int)(myOffset + panelHeight*0.8f - foreTexture3.getRegionHeight()*0.25f*uiScale),foreTexture.getRegionWidth()*uiScale,foreTexture.getRegionHeight()*0.50f*uiScale);
                batch.draw(backTexture,wideness*0.18f,myOffset,wideness*0.82f,panelHeight);
                batch.draw(yellowBarTexture,0,myOffset,relativeWindowWidth*1.10f,6*uiScale);
                batch.draw(yellowVerticalBarTexture,wideness*0.18f,myOffset,6*uiScale,panelHeight);
                batch.draw(foreTexture,(int)(wideness*0.22f + wideness*0.06 - foreTexture.getRegionWidth()*0.5f*uiScale),(int)(myOffset + panelHeight*0.6f - foreTexture.getRegionHeight()*0.5f*uiScale),foreTexture.getRegionWidth()*uiScale,foreTexture.getRegionHeight()*uiScale);
            }
            else
            if (n == 1){
                float myOffset = roomHeight-((ratios[0]*roomHeight) + (ratios[1]*roomHeight)) + startLoc;
                //Inn panel
                batch.draw(backTexture1,0,myOffset,wideness,panelHeight);
                batch.draw(yellowBarTexture,0,myOffset,relativeWindowWidth*1.10f,6*uiScale);

                costPanelHeight = panelHeight;
                // With a house, the cost text sits beside the inn panel and uses the house panel
                // height. Otherwise it uses the alley/tavern offset and the inn height.
                if (numRooms == 3) costPanelY = myOffset;
                batch.draw(foreTexture1,(int)(wideness*0.02),(int)(myOffset + panelHeight*0.66f - foreTexture1.getRegionHeight()*1.2f*0.5f*uiScale),foreTexture1.getRegionWidth()*uiScale*1f,foreTexture1.getRegionHeight()*uiScale*1f);
            }
            else {
                //House panel
                float myOffset = roomHeight - ((ratios[0] * roomHeight) + (ratios[1] * roomHeight) + (ratios[2] * roomHeight))+startLoc;
                if (numRooms == 3) costPanelHeight = myX;
                batch.draw(backTexture3,0,myOffset,wideness,panelHeight);
                batch.draw(foreTexture2,(int)(wideness*0.12 - foreTexture2.getRegionWidth()*0.5f*uiScale),(int)(myOffset+panelHeight*0.75f-foreTexture2.getRegionHeight()*0.5f*uiScale),foreTexture2.getRegionWidth()*uiScale,foreTexture2.getRegionHeight()*uiScale);
                if (library.houseType == houseTypes.HOUSE){
                    // This flat tax is set only when the house panel is drawn, so it stays 0 when
                    // there is no house.
                    totalTaxes = 50;
                }
                else{
                    totalTaxes = 100;
                }
            }
        }
        for (int n = 0; n < numRooms; n++) {
            myX = (int)(roomHeight *ratios[n]);
            panelHeight=  myX;
            if (n ==0){
                float myOffset = roomHeight-(ratios[0]*roomHeight) + startLoc + (panelHeight-ali[0].getHeight())*0.5f;
                for (int i = 0; i < 1; i++) {
                    float myX2 = (relativeWindowWidth * 0.06f)+((ali[i].getWidth()+(gap*0.5f))*i);
                    ali[i].draw(batch, myX2, myOffset);
                    if (ali[i].getCharacter() != null){
                        totalCost += ali[i].getCost(ali[i].getCharacter().stats.level);
                    }
                }
                for (int i = 1; i < 5; i++) {
                    // Tavern slots are right-aligned: slot 4 is one slot width from the right edge
                    // and slot 1 is four widths in.
                    float myX2 = relativeWindowWidth -((ali[0].getWidth()+(gap*0.5f))*(1+(4-i)));
                    ali[i].draw(batch, myX2, myOffset);
                    if (ali[i].getCharacter() != null){
                        totalCost += ali[i].getCost(ali[i].getCharacter().stats.level);
                    }
                }
            }
            else
            if (n == 1){
                int x;
                // Without a house, the inn slots wrap three per row (two rows). With a house, all
                // six sit in one row.
                if (numRooms!=3) x=(int)(6*0.5f);
                else x=6;
                // 6/x is integer division: 2 rows or 1 row.
                float myOffset = roomHeight-(ratios[0]*roomHeight) - ((panelHeight-((6/x)*(ali[0].getHeight()+(gap*0.5f))))*0.5f)+(((1-buttonSizer)*(ali[0].getHeight()*2)));
                int r=0;
                int countV = 0;
                for (int i = 5; i < 5+6; i++) {
                    float myX2 = (relativeWindowWidth + ((ali[i].getWidth()+(gap*0.5f))*(r+1)))-(relativeWindowWidth*0.85f);
                    ali[i].draw(batch, myX2, myOffset-(countV*((ali[i].getHeight()+gap))));
                    if (ali[i].getCharacter() != null){
                        totalCost += ali[i].getCost(ali[i].getCharacter().stats.level);
                    }
                    r++;
                    if (r == x){
                        countV++;
                        r = 0;
                    }
                }
            }
            else {
                float myOffset = roomHeight - ((ratios[0] * roomHeight) + (ratios[1] * roomHeight) + (ratios[2] * roomHeight))+startLoc;
                int index;
                if (library.houseType == houseTypes.HOUSE){
                    index=8;
                }
                else{
                    index=10;
                }
                // House slots form two rows: 4 per row for HOUSE, 5 per row for HOUSE1.
                int x = (int)(0.5f*index);
                int r=0;
                int countV = 0;
                // House slots add nothing to totalCost; only the flat tax counts for the house.
                for (int i = 11; i < 11+index; i++) {
                    float myX2 = (relativeWindowWidth*0.25f +((ali[i].getWidth()+(gap*0.5f))*(r)));
                    ali[i].draw(batch, myX2, panelHeight - (2*ali[i].getHeight()+gap)*0.5f + myOffset-(countV*((ali[i].getHeight()+gap))));
                    r++;
                    if (r == x){
                        countV++;
                        r = 0;
                    }
                }
            }
        }

        totalCost += totalTaxes;
        // The width of "Total Monthly" sets the text column. Each line and the chest button are
        // centred on a point xx/2 left of the window's right edge.
        roomCostLayout.setText(titleFont,"Total Monthly",0,13,Color.BLACK,relativeWindowWidth*0.2f,Align.left,false,null);
        float xx = roomCostLayout.width;
        float offset = (xx - btnChest.getWidth())*0.5f;
        btnChestX = relativeWindowWidth - offset - btnChest.getWidth();
        // ';' splits the text into lines. "Taxes 50;;" adds a blank line, so tax 50 and cost 170
        // give four lines: "Taxes 50", "", "Total Monthly", "Cost: 170".
        roomCostString = "Total Monthly;Cost: " + totalCost;
        if (totalTaxes > 0){
            roomCostString = "Taxes " + totalTaxes + ";;"+roomCostString;
        }
        // SpriteBatch.begin throws if the batch is already drawing, so it is called only when
        // needed.
        if (!batch.isDrawing())batch.begin();
        float buttonToTextOffset;
        if (btnChestVisible) {
            // With the chest button shown, the text height is taken from the panel height and the
            // button height is used for centring; otherwise the text height alone is used.
            costPanelHeight -= titleFont.getCapHeight()*1.2f* roomCostString.split(";").length;
            buttonToTextOffset = btnChest.getHeight()*1.1f;
        }
        else{
            buttonToTextOffset = (titleFont.getCapHeight()*1.2f* roomCostString.split(";").length);
        }
        float myOffset = costPanelY - (costPanelHeight - buttonToTextOffset)*0.5f;
        for (String s: roomCostString.split(";")) {
            roomCostLayout.setText(titleFont,s,0,s.length(),Color.BLACK,relativeWindowWidth*0.2f,Align.left,false,null);
            float textX = relativeWindowWidth - (xx-roomCostLayout.width)*0.5f - roomCostLayout.width;
            titleFont.setColor(Color.BLACK);
            // Four black copies offset by 2 units make an outline under the gold text.
            titleFont.draw(batch, s, textX+2, myOffset+2);
            titleFont.draw(batch, s, textX+2, myOffset-2);
            titleFont.draw(batch, s, textX-2, myOffset+2);
            titleFont.draw(batch, s, textX-2, myOffset-2);
            titleFont.setColor(Color.GOLD);
            titleFont.draw(batch, s, textX, myOffset);
            myOffset-=(titleFont.getCapHeight()*1.2f);
        }
        if (batch.isDrawing()) batch.end();
    }
}
