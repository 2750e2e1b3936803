package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable{

    Library library;
    SpriteBatch batch;
    private float myWindowHeight;
    private float uiScale;
    private float originalUIScale;
    private float aliScale; //size of activity items

    private float gap; //gap between activity items
    private float btnBuyX;
    private float btnBuyY;

    private float btnDLCChestX, btnDLCChestY;

    private Boolean btnDLCChestEnabled;
    private Boolean btnDLCChestVisible;

    private Sprite btnDLCChest;

    private String toolTip;

    float relativeWindowWidth;
    float relativeWindowHeight;
    Boolean usingWideRightPanel;

    CharacterList characters;

    Boolean buildingSetUp;

    private TextureRegion backTexture;
    private TextureRegion foreTexture;
    private float foreTextureRatio;
    private Boolean btnBuyEnabled;
    private Boolean btnBuyVisible;
    private Boolean btnBackEnabled;
    private Boolean btnBackVisible;
    private TextureRegion bottomPanelTexture;
    private TextureRegion leftPanelTexture;

    private TextureRegion topPanelTexture;

    int totalCost; //cost of all the items in list

    float[] banterX; //location of bubble
    float[] banterY; //location of bubble
    int numBanter; //how many messages

    float[] closedX; //location of bubble
    float[] closedY; //location of bubble
    int numClosed; //how many messages

    float[] promoteX; //location of bubble
    float[] promoteY; //location of bubble
    int numPromote; //how many messages

    ActivityListItem[] ali; //activities on this map

    int numAlis;

    int lightningIndex; //-1 when no lightning strike

    Boolean canTrain;

    Boolean noCharacter; //for the banker
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private TutorialObject.actionsRequired tutorialActionTaken;

    float ambientLighting;

    //setup Merchant only
    private void setupMerchant(){

        totalCost = 0;

        hideAllBuildingButtons();

        btnBackVisible = true;
        btnBackEnabled = true;

        btnBuyVisible = true;
        btnBuyEnabled = true;
        btnBuyX = relativeWindowWidth * 0.3f;
        // The cast truncates to whole pixels before the value is stored as a float. This places
        // the button 20 scaled pixels above the bottom panel.
        btnBuyY = (int)(bottomPanelTexture.getRegionHeight() * uiScale + uiScale * 20f);

        // This centres the chest button on 91% of the window width.
        btnDLCChestX = relativeWindowWidth * .91f - (btnDLCChest.getWidth() * 0.5f);
        btnDLCChestY = relativeWindowHeight * .15f;
        // The chest button is only shown when the library reports DLC items.
        btnDLCChestVisible = library.anyDLCItems();
        btnDLCChestEnabled = true;

        toolTip = "The Merchant buys and sells all kinds of goods. Rogues without money please wait outside. ";

        backTexture = library.getTownTR("merchant_interior");

        foreTexture = library.getTownTR("merchant_man");
        // The ratio is only updated when a texture is found, and it is only read when drawing that
        // texture.
        if (foreTexture != null)
            foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();

        //ability training only
        setupBuildingBanter(CharacterStats.activities.MERCHANT, CharacterStats.activities.ABILITY_TRAINING_MERCHANT, CharacterStats.activities.NONE, CharacterStats.activities.NONE, CharacterStats.activities.NONE, false);

        // The cost comes from the library at setup time, so later price changes only apply on the
        // next setup.
        ali[0] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_MERCHANT, aliScale, library.getCost(Library.purchaseItems.ABILITY_TRAINING), true,
                CharacterStats.classTypes.ROGUE, true, 100, ActivityListItem.trainingTypes.ABILITY, "train",
                                            library.activeEvents, !canTrain);
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));
        numAlis = 1;


        //banter locations
        for(int i=0; i < numBanter; i++)
        {
            banterX[i] = relativeWindowWidth * .55f;
            banterY[i] = relativeWindowHeight * .77f;
        }

        //closed locations
        for(int i=0; i < numClosed; i++)
        {
            closedX[i] = relativeWindowWidth * .55f;
            closedY[i] = relativeWindowHeight * .77f;
        }

        //promotions
        for(int i=0; i < numPromote; i++)
        {
            promoteX[i] = relativeWindowWidth * .55f;
            promoteY[i] = relativeWindowHeight * .77f;
        }

        // The tutorial step is only recorded when the tutorial is waiting for this exact action,
        // so entering at other times has no effect on it.
        if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.enterMerchant)
            tutorialActionTaken = TutorialObject.actionsRequired.enterMerchant;


        // This is set last, after textures, items and bubble positions are in place.
        buildingSetUp = true;

    }

    private void drawMerchant(){

        float brightnessMod = MathUtils.clamp(ambientLighting, 0f, 1f);
        // Lightning overrides ambient light with a fixed 0.9, even when ambient is brighter. The
        // clamp keeps the tint between 0 and 1; for example, ambient 1.4 draws at 1.0, and ambient
        // 0.3 during a strike draws at 0.9.
        if (lightningIndex != -1) // NO_LIGHTNING_STRIKE
            brightnessMod = 0.9f;

        Color brightness = new Color(1f * brightnessMod, 1f * brightnessMod, 1f * brightnessMod, 1f);

        batch.begin();

        batch.setColor(brightness);

        int screenOffsetX;
        int screenOffsetY;
        int screenWidth;
        int screenHeight;

        float topPanelHeight = 0f;

        if (topPanelTexture != null)
            topPanelHeight = topPanelTexture.getRegionHeight() * originalUIScale * 2f;

        float leftPanelWidth = 0f;

        if (leftPanelTexture != null)
            leftPanelWidth = leftPanelTexture.getRegionWidth() * uiScale * 2f;

        float bottomPanelHeight = 0f;

        if (bottomPanelTexture != null)
            bottomPanelHeight = bottomPanelTexture.getRegionHeight();

        // bottomPanelHeight is still unscaled here. The background starts 5 unscaled pixels below
        // the top of the bottom panel; for example, height 60 and uiScale 1.5 give (int)82.5 = 82.
        screenOffsetY = (int)((bottomPanelHeight - 5f) * uiScale);

        // The top panel height already includes the factor of 2, plus 10 scaled pixels of margin.
        screenHeight = (int) (relativeWindowHeight + topPanelHeight + uiScale * 10f);

        if (usingWideRightPanel) {
            // The wide panel adds twice the scaled left panel width plus 10 scaled pixels;
            // otherwise the width is relativeWindowWidth plus 20 scaled pixels.
            screenWidth = (int)(relativeWindowWidth + leftPanelWidth + uiScale * 10f);
        }
        else
            screenWidth = (int) (relativeWindowWidth + uiScale * 20f);

        int backWidth = screenWidth;
        // On desktop, the background runs from screenOffsetY to the top of the window, and
        // backWidth is at least the narrow-panel width. The foreground and items still use
        // screenWidth, not backWidth.
        if (ScreenManager.getInstance().getGame().getPlatformType() ==  MyGdxGame.platformTypes.DESKTOP)
        {
            //on desktop the background stretches to the full window height and at least the right panel width
            screenHeight = (int)myWindowHeight - screenOffsetY;
            if (screenWidth < (int) (relativeWindowWidth + uiScale * 20f))
                backWidth = (int) (relativeWindowWidth + uiScale * 20f);
        }

        screenOffsetX = 0;

        if (backTexture != null)
            batch.draw(backTexture, (float)screenOffsetX, (float)screenOffsetY, (float)backWidth, (float)screenHeight);
        // The figure is 85% of relativeWindowHeight tall, and its width keeps its aspect ratio.
        // For example, ratio 0.5 and height 800 give a 340 by 680 sprite, placed at 55% of the
        // width and dropped by 5% of the width below the offset.
        if(foreTexture != null)
            batch.draw(foreTexture, screenWidth * 0.55f, -screenWidth * 0.05f + screenOffsetY, relativeWindowHeight * 0.85f * foreTextureRatio, relativeWindowHeight * 0.85f);

        float rightPanelY;
        rightPanelY = myWindowHeight;
        if (topPanelTexture != null)
            rightPanelY = myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale;

        // Items stack downward from the top of the right panel, and every slot uses the width and
        // height of ali[0], so all items are assumed to be the same size. For example, rightPanelY
        // 700, item height 100 and gap 10 put the items at 600, 490 and 380. This reads ali[0]
        // even when numAlis is 0, so ali[0] must already be set.
        int itemY = (int)(rightPanelY - ali[0].getHeight());
        for (int i=0;i<numAlis;i++) //first item appears at top
        {
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), itemY - (gap + ali[0].getHeight()) * i);
        }


        // SpriteBatch.end throws if the batch is not drawing, so it is only called while the batch
        // is still active.
        if (batch.isDrawing())
            batch.end();

    }


    private void setupFairMerchant(){

        // All four Festival Games slots are built with this flag set to false.
        Boolean disabled = false;

        totalCost = 0;

        hideAllBuildingButtons();

        btnBackVisible = true;
        btnBackEnabled = true;

        btnBuyVisible = true;
        btnBuyEnabled = true;
        btnBuyX = relativeWindowWidth * 0.3f;
        btnBuyY = (int)(bottomPanelTexture.getRegionHeight() * uiScale + uiScale * 20f);


        toolTip = "The traveling merchant has rare items for sale. ";

        backTexture = library.getTownTR("fair_merchant_interior");

        foreTexture = library.getTownTR("fair_merchant_woman");
        if (foreTexture != null)
            foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();


        ali[0] = new ActivityListItem(library, CharacterStats.activities.FESTIVAL_GAMES, aliScale, library.getCost(Library.purchaseItems.FESTIVAL_GAMES), true,
                                        CharacterStats.classTypes.NONE, false, 0,
                                        ActivityListItem.trainingTypes.NONE, "participate in the Festival Games", library.activeEvents, disabled);
        // The four Festival Games slots are identical except for the index, 1 to 4, passed when
        // looking up the character for each slot.
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity, 1));
        ali[1] = new ActivityListItem(library, CharacterStats.activities.FESTIVAL_GAMES, aliScale, library.getCost(Library.purchaseItems.FESTIVAL_GAMES), true,
                                        CharacterStats.classTypes.NONE, false, 0,
                                        ActivityListItem.trainingTypes.NONE, "participate in the Festival Games", library.activeEvents, disabled);
        ali[1].setCharacter(characters.getCharacterDoingActivity(ali[1].activity, 2));
        ali[2] = new ActivityListItem(library, CharacterStats.activities.FESTIVAL_GAMES, aliScale, library.getCost(Library.purchaseItems.FESTIVAL_GAMES), true,
                                        CharacterStats.classTypes.NONE, false, 0,
                                        ActivityListItem.trainingTypes.NONE, "participate in the Festival Games", library.activeEvents, disabled);
        ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity, 3));
        ali[3] = new ActivityListItem(library, CharacterStats.activities.FESTIVAL_GAMES, aliScale, library.getCost(Library.purchaseItems.FESTIVAL_GAMES), true,
                                        CharacterStats.classTypes.NONE, false, 0,
                                        ActivityListItem.trainingTypes.NONE, "participate in the Festival Games", library.activeEvents, disabled);
        ali[3].setCharacter(characters.getCharacterDoingActivity(ali[3].activity, 4));

        numAlis = 4;


        // The fair merchant only positions banter bubbles. The closed and promotion positions keep
        // their earlier values.
        setupBuildingBanter(CharacterStats.activities.FAIR_MERCHANT, CharacterStats.activities.NONE, CharacterStats.activities.NONE, CharacterStats.activities.NONE, CharacterStats.activities.NONE, false);

        for(int i=0; i < numBanter; i++)
        {
            banterX[i] = relativeWindowWidth * .65f;
            banterY[i] = relativeWindowHeight * .75f;
        }


        buildingSetUp = true;

    }

    private void drawFairMerchant(){

        float brightnessMod = MathUtils.clamp(ambientLighting, 0f, 1f);
        if (lightningIndex != -1)
            brightnessMod = 0.9f;

        Color brightness = new Color(1f * brightnessMod, 1f * brightnessMod, 1f * brightnessMod, 1f);

        batch.begin();

        batch.setColor(brightness);


        int screenOffsetX;
        int screenOffsetY;
        int screenWidth;
        int screenHeight;

        screenOffsetX = 0;
        // Unlike drawMerchant, this dereferences the bottom, top and left panel textures without
        // null checks, so all three must be set.
        screenOffsetY = (int)((bottomPanelTexture.getRegionHeight()-5) * uiScale);

        screenHeight = (int) (relativeWindowHeight + topPanelTexture.getRegionHeight() * originalUIScale * 2f + uiScale * 10f);

        screenWidth = (int)(relativeWindowWidth + leftPanelTexture.getRegionWidth() * uiScale * 2f + uiScale * 10f);
        // The wide width is computed first and then replaced when the narrow right panel is in
        // use.
        if (!usingWideRightPanel)
            screenWidth = (int) (relativeWindowWidth + uiScale * 20f);

        int backWidth = screenWidth;
        if (ScreenManager.getInstance().getGame().getPlatformType() ==  MyGdxGame.platformTypes.DESKTOP)
        {
            //on desktop the background stretches to the full window height and at least the right panel width
            screenHeight = (int)myWindowHeight - screenOffsetY;
            if (screenWidth < (int) (relativeWindowWidth + uiScale * 20f))
                backWidth = (int) (relativeWindowWidth + uiScale * 20f);
        }


        // Both textures are drawn without null checks, so the fair merchant setup must find both
        // regions.
        batch.draw(backTexture, (float)screenOffsetX, (float)screenOffsetY, (float)backWidth, (float)screenHeight);

        batch.draw(foreTexture, screenWidth * 0.55f, -screenWidth * 0.05f + screenOffsetY, relativeWindowHeight * 0.85f * foreTextureRatio, relativeWindowHeight * 0.85f);


        float rightPanelY;
        rightPanelY = myWindowHeight;
        if (topPanelTexture != null)
            rightPanelY = myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale;

        int itemY = (int)(rightPanelY - ali[0].getHeight());
        for (int i=0;i<numAlis;i++) //first item appears at top
        {
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), itemY - (gap + ali[0].getHeight()) * i);
        }

        if (batch.isDrawing())
            batch.end();

    }

    private void setupBank(){


        totalCost = 0;

        hideAllBuildingButtons();

        btnBackVisible = true;
        btnBackEnabled = true;


        toolTip = "The Banker can make loans for worthy adventurers, with interest of course.";


        backTexture = library.getTownTR("bank_interior");

        foreTexture = library.getTownTR("banker");
        if (foreTexture != null)
            foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();

        //ability training only
        setupBuildingBanter(CharacterStats.activities.BANK, CharacterStats.activities.ABILITY_TRAINING_MERCHANT, CharacterStats.activities.NONE, CharacterStats.activities.NONE, CharacterStats.activities.NONE, false);

        // This runs after the ratio is computed. Clearing foreTexture makes drawBank skip the
        // banker sprite, and it replaces the tooltip.
        if(noCharacter) {

            foreTexture = null;
            toolTip = "The Banker is not currently in. ";
        }


        ali[0] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_MERCHANT, aliScale, library.getCost(Library.purchaseItems.ABILITY_TRAINING), true,
                                        CharacterStats.classTypes.ROGUE, true, 100, ActivityListItem.trainingTypes.ABILITY, "train",
                                        library.activeEvents, !canTrain);
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));
        numAlis = 1;

        //banter locations
        for(int i=0; i < numBanter; i++)
        {
            banterX[i] = relativeWindowWidth * .45f;
            banterY[i] = relativeWindowHeight * .85f;
        }

        //closed locations
        for(int i=0; i < numClosed; i++)
        {
            closedX[i] = relativeWindowWidth * .45f;
            closedY[i] = relativeWindowHeight * .85f;
        }

        //promotions
        for(int i=0; i < numPromote; i++)
        {
            promoteX[i] = relativeWindowWidth * .45f;
            promoteY[i] = relativeWindowHeight * .85f;
        }

        buildingSetUp = true;

    }

    private void drawBank(){

        float brightnessMod = MathUtils.clamp(ambientLighting, 0f, 1f);
        if (lightningIndex != -1)
            brightnessMod = 0.9f;


        Color brightness = new Color(1f * brightnessMod, 1f * brightnessMod, 1f * brightnessMod, 1f);

        batch.begin();

        batch.setColor(brightness);

        int screenOffsetX;
        int screenOffsetY;
        int screenWidth;
        int screenHeight;

        screenOffsetX = 0;
        screenOffsetY = (int)((bottomPanelTexture.getRegionHeight()-5) * uiScale);

        screenHeight = (int) (relativeWindowHeight + topPanelTexture.getRegionHeight() * originalUIScale * 2f + uiScale * 10f);

        screenWidth = (int)(relativeWindowWidth + leftPanelTexture.getRegionWidth() * uiScale * 2f + uiScale * 10f);
        if (!usingWideRightPanel)
            screenWidth = (int) (relativeWindowWidth + uiScale * 20f);

        // The bank has no desktop branch, so its background is always screenWidth by screenHeight.
        batch.draw(backTexture, (float)screenOffsetX, (float)screenOffsetY,
                (float)screenWidth, (float)screenHeight);

        // The banker stands at 10% of the width, on the left, while the merchant figures stand at
        // 55%.
        if (foreTexture != null)
            batch.draw(foreTexture, screenWidth * 0.1f, -screenWidth * 0.05f + screenOffsetY, relativeWindowHeight * 0.85f * foreTextureRatio, relativeWindowHeight * 0.85f);

        // This assumes topPanelTexture is set. Unlike drawMerchant, there is no fallback to the
        // full window height.
        int itemY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());
        for (int i=0;i<numAlis;i++) //first item appears at top
        {
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), itemY - (gap + ali[0].getHeight()) * i);
        }

        if (batch.isDrawing())
            batch.end();


    }

    private void drawCrone(){

        float brightnessMod = MathUtils.clamp(ambientLighting, 0f, 1f);

        if (lightningIndex != -1) // NO_LIGHTNING_STRIKE
            brightnessMod = 0.9f;


        Color brightness = new Color(1f * brightnessMod, 1f * brightnessMod, 1f * brightnessMod, 1f);

        batch.begin();

        batch.setColor(brightness);


        int screenOffsetX;
        int screenOffsetY;
        int screenWidth;
        int screenHeight;

        screenOffsetX = 0;
        screenOffsetY = (int)((bottomPanelTexture.getRegionHeight()-5) * uiScale);

        screenHeight = (int) (relativeWindowHeight + topPanelTexture.getRegionHeight() * originalUIScale * 2f + uiScale * 10f);

        screenWidth = (int)(relativeWindowWidth + leftPanelTexture.getRegionWidth() * uiScale * 2f + uiScale * 10f);
        if (!usingWideRightPanel)
            screenWidth = (int) (relativeWindowWidth + uiScale * 20f);


        batch.draw(backTexture, (float)screenOffsetX, (float)screenOffsetY,
                (float)screenWidth, (float)screenHeight);

        if (foreTexture != null)
            batch.draw(foreTexture, screenWidth * 0.1f, -screenWidth * 0.05f + screenOffsetY, relativeWindowHeight * 0.85f * foreTextureRatio, relativeWindowHeight * 0.85f);


        // The crone's items use the same layout as the bank: below the top panel, with the same
        // size for every slot.
        int itemY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());


        for (int i = 0; i < numAlis; i++) //first item appears at top
        {
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), itemY - (gap + ali[0].getHeight()) * i);

        }



        if (batch.isDrawing())
            batch.end();

    }
}
