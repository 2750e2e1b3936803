package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity extends GdxSample implements  Screen, Disposable, KryoSerializable {

    final Color fullColor = new Color(1f,1f,1f,1f);

    SpriteBatch batch;

    CharacterList characters;

    Library library;

    private Boolean btnBackVisible;
    private Boolean btnBackEnabled;

    private String toolTip;

    // UI components:
    private TextureRegion topPanelTexture;
    private TextureRegion bottomPanelTexture;
    private TextureRegion backTexture;
    private TextureRegion foreTexture;
    private float foreTextureRatio;
    private TextureRegion foreTexture1;
    private float foreTextureRatio1;
    private TextureRegion foreTexture2;
    private float foreTextureRatio2;
    private TextureRegion foreTexture3;
    private float foreTextureRatio3;
    private TextureRegion foreTexture4;
    private float foreTextureRatio4;

    float relativeWindowWidth;
    float relativeWindowHeight;
    Boolean usingWideRightPanel;

    int numAlis;

    private float uiScale;
    private float originalUIScale;

    private float gap;

    private float myWindowHeight;

    private float modifiedScreenAspectRatioRev;

    private float aliScale;

    Boolean buildingSetUp;

    ActivityListItem[] ali;

    CalloutWindow.tailTypes buildingSpeechTail;

    int totalCost;

    int numBanter;
    int numClosed;
    int numPromote;

    Boolean canMain;
    Boolean canTrain;
    Boolean canSkill;
    Boolean canCure;

    Boolean noCharacter;

    float[] banterX;
    float[] banterY;
    float[] closedX;
    float[] closedY;
    float[] promoteX;
    float[] promoteY;

    // ***** Laboratory:

    private void setupLab(){
        totalCost = 0;

        hideAllBuildingButtons();
        btnBackVisible = true;
        btnBackEnabled = true;

        toolTip = "The Master Alchemist runs the Laboratory as a place where the boundaries of science and chemistry are always being pushed. ";

        backTexture = library.getTownTR("lab_interior");

        foreTexture = library.getTownTR("alchemist");
        if(foreTexture != null){
            // The ratio is computed only when the region exists. When it is null, the ratio keeps
            // its old value but is not used, because drawing checks for null first.
            foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();
        }

        // The noCharacter and can* checks below, and the banter, closed and promote loops, all
        // read their state only after this call.
        setupBuildingBanter(CharacterStats.activities.LAB,
                CharacterStats.activities.ABILITY_TRAINING_LAB,
                CharacterStats.activities.NONE,
                CharacterStats.activities.NONE,
                CharacterStats.activities.NONE,
                false);

        // With nobody present the tooltip is replaced rather than appended to, and the foreground
        // figure is dropped.
        if (noCharacter) {
            foreTexture = null;
            toolTip = "The Master Alchemist is not currently in so the laboratory is shut down. ";
        }

        ali[0] = new ActivityListItem(library, CharacterStats.activities.LAB, aliScale,
                library.getCost(Library.purchaseItems.EXPERIMENT),
                true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE,
                "experiment", library.activeEvents, !canMain);
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));

        ali[1] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_LAB, aliScale,
                library.getCost(Library.purchaseItems.ABILITY_TRAINING),
                true, CharacterStats.classTypes.ALCHEMIST, true, 100, ActivityListItem.trainingTypes.ABILITY,
                "train", library.activeEvents, !canTrain);
        ali[1].setCharacter(characters.getCharacterDoingActivity(ali[1].activity));

        ali[2] = new ActivityListItem(library, CharacterStats.activities.HERBALIST, aliScale,
                library.getCost(Library.purchaseItems.CURE_DISEASE),
                true, CharacterStats.classTypes.NONE, false, 0,
                ActivityListItem.trainingTypes.NONE, "cure any diseases or heal any injuries", library.activeEvents, !canMain);
        ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity));

        ali[3] = new ActivityListItem(library, CharacterStats.activities.FACELIFT, aliScale,
                library.getCost(Library.purchaseItems.FACELIFT),
                true, CharacterStats.classTypes.NONE, false, 0,
                ActivityListItem.trainingTypes.NONE, "get a facelift", library.activeEvents, !canMain);

        // Only the first numAlis rows are drawn, so ali must hold at least this many entries.
        numAlis = 4;

        // All speech positions share one point, scaled from the left area, so they move with the
        // window size.
        for(int i = 0; i < numBanter; i++){
            banterX[i] = relativeWindowWidth * 0.4f;
            banterY[i] = relativeWindowHeight * 0.6f;
        }

        for(int i = 0; i < numClosed; i++){
            closedX[i] = relativeWindowWidth * 0.4f;
            closedY[i] = relativeWindowHeight * 0.6f;
        }

        for(int i = 0; i < numPromote; i++){
            promoteX[i] = relativeWindowWidth * 0.4f;
            promoteY[i] = relativeWindowHeight * 0.6f;
        }

        // Set last, after every field above is filled in.
        buildingSetUp = true;
    }

    private void drawLab(){
        batch.setColor(fullColor);
        batch.begin();

        // The background starts at the bottom panel's height less 5, scaled, so the two overlap by
        // 5 * uiScale.
        int bottomHeight = (int)(((float)bottomPanelTexture.getRegionHeight() - 5f) * uiScale);

        // With the wide right panel, the width follows the height through
        // modifiedScreenAspectRatioRev, plus a 10 * uiScale margin.
        int backWidth = (int)((float)relativeWindowHeight * modifiedScreenAspectRatioRev + 10f * uiScale);

        // Otherwise the background spans the whole left area plus 20 * uiScale.
        if(!usingWideRightPanel){
            backWidth = (int)((float)relativeWindowWidth + 20f * uiScale);
        }

        int backHeight = (int)((float)relativeWindowHeight + uiScale * 10f);

        // The background never ends short of the window top. With a window height of 720, a bottom
        // panel 105 tall and uiScale 1, backHeight is raised to at least 720 - 100 = 620.
        if(backHeight < myWindowHeight - ((float)bottomPanelTexture.getRegionHeight() - 5f) * uiScale){
            backHeight = (int)(myWindowHeight - ((float)bottomPanelTexture.getRegionHeight() - 5f) * uiScale);
        }

        // The drawn background width may differ from backWidth, which still places the foreground
        int drawWidth = backWidth;

        // On desktop the background fills the height above the bottom panel and is at least as wide as the left area:
        if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP){
            // On desktop this replaces both the height computed above and its minimum.
            backHeight = (int)myWindowHeight - bottomHeight;

            // Only drawWidth is widened here, so the foreground is still placed from the narrower
            // backWidth.
            if(backWidth < relativeWindowWidth + 20 * uiScale){
                drawWidth = (int)((float)relativeWindowWidth + uiScale * 20f);
            }
        }

        batch.draw(backTexture, 0, bottomHeight, drawWidth, backHeight);

        if(foreTexture != null){
            // The alchemist starts at -0.2 * backWidth, partly off the left edge. He is 0.8 of the
            // left area's height with his aspect ratio kept: at a height of 600 and a ratio of 0.5
            // he is 480 tall and 240 wide.
            batch.draw(foreTexture, -0.2f * backWidth, 0, 0.8f * relativeWindowHeight * foreTextureRatio, 0.8f * relativeWindowHeight);
        }

        // The top row sits just under the top panel, sized with originalUIScale rather than
        // uiScale. For example, a window height of 720, a panel 80 tall at scale 1 and a row 60
        // tall give startY = 720 - 80 - 60 = 580.
        int startY = (int)(myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());
        // Rows are right-aligned to the left area's width, using the first row's width for all of
        // them.
        float activityX = relativeWindowWidth - ali[0].getWidth();
        for(int i = 0; i < numAlis; i++){
            // Each row steps down by gap plus the first row's height, so every row is spaced as if
            // it were as tall as ali[0]. With gap 10 and height 60, rows land at 580, 510, 440 and
            // 370.
            ali[i].draw(batch, activityX, startY - (float)i * (gap + ali[0].getHeight()));
        }

        // end() runs only while the batch is still drawing, so it is never called on a batch that
        // is not drawing.
        if(batch.isDrawing()){
            batch.end();
        }
    }

    // ***** Bookstore:

    private void setupBooks(){
        // Only the bookstore sets the speech tail here. Any other building keeps whatever value
        // was set before.
        buildingSpeechTail = CalloutWindow.tailTypes.LEFT;

        totalCost = 0;

        hideAllBuildingButtons();
        btnBackVisible = true;
        btnBackEnabled = true;

        toolTip = "The Bookstore is a haven for those of intellect who like to read and do research. ";

        backTexture = library.getTownTR("bookstore_interior");

        foreTexture = library.getTownTR("bookstore_clerk");
        if(foreTexture != null){
            foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();
        }

        foreTexture1 = library.getTownTR("bookstore_counter");
        if(foreTexture1 != null){
            foreTextureRatio1 = (float)foreTexture1.getRegionWidth() / (float)foreTexture1.getRegionHeight();
        }

        setupBuildingBanter(CharacterStats.activities.BOOKS,
                CharacterStats.activities.ABILITY_TRAINING_BOOKS,
                CharacterStats.activities.DEFENSE_SKILL_TRAINING_BOOKS,
                CharacterStats.activities.NONE,
                CharacterStats.activities.NONE,
                false);

        if(noCharacter){
            foreTexture = null;
            toolTip = "The Bookstore owner is not currently in. ";
        }else if(canMain){
            // This appends to the base tooltip rather than replacing it.
            toolTip += "They provide a wealth of knowledge from ages past.";
        }else{
            toolTip += "The archives are currently not available.";
        }

        ali[0] = new ActivityListItem(library, CharacterStats.activities.BOOKS, aliScale,
                library.getCost(Library.purchaseItems.READ),
                true, CharacterStats.classTypes.NONE, false, 0,
                ActivityListItem.trainingTypes.NONE, "read", library.activeEvents, !canMain);
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));

        ali[1] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_BOOKS, aliScale,
                library.getCost(Library.purchaseItems.ABILITY_TRAINING),
                true, CharacterStats.classTypes.MAGE, true, 100, ActivityListItem.trainingTypes.ABILITY,
                "train", library.activeEvents, !canTrain);
        ali[1].setCharacter(characters.getCharacterDoingActivity(ali[1].activity));

        ali[2] = new ActivityListItem(library, CharacterStats.activities.DEFENSE_SKILL_TRAINING_BOOKS, aliScale,
                library.getCost(Library.purchaseItems.SKILL_TRAINING),
                true, CharacterStats.classTypes.NONE, true, 50, ActivityListItem.trainingTypes.DEFENSE_SKILL,
                "train", library.activeEvents, !canSkill);
        ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity));

        numAlis = 3;

        // The reassign entry exists only in beta builds. It is free, has no assigned character and
        // is never disabled. numAlis counts it only when it is added.
        if(Library.BETA_RELEASE){
            ali[3] = new ActivityListItem(library, CharacterStats.activities.REASSIGN, aliScale,
                    0,
                    true, CharacterStats.classTypes.NONE, false, 0,
                    ActivityListItem.trainingTypes.NONE, "reassign attributes, skills and abilities (only available in beta)", library.activeEvents, false, "spell/heal.ogg");
            ali[3].setCharacter(null);
            numAlis++;
        }

        for(int i = 0; i < numBanter; i++){
            banterX[i] = relativeWindowWidth * 0.48f;
            banterY[i] = relativeWindowHeight * 0.72f;
        }

        for(int i = 0; i < numClosed; i++){
            closedX[i] = relativeWindowWidth * 0.48f;
            closedY[i] = relativeWindowHeight * 0.72f;
        }

        for(int i = 0; i < numPromote; i++){
            promoteX[i] = relativeWindowWidth * 0.48f;
            promoteY[i] = relativeWindowHeight * 0.72f;
        }

        buildingSetUp = true;
    }

    private void drawBooks(){
        batch.setColor(fullColor);
        batch.begin();

        int bottomHeight = (int)(((float)bottomPanelTexture.getRegionHeight() - 5f) * uiScale);

        int backWidth = (int)((float)relativeWindowHeight * modifiedScreenAspectRatioRev + 10f * uiScale);

        if(!usingWideRightPanel){
            backWidth = (int)((float)relativeWindowWidth + 20f * uiScale);
        }

        int backHeight = (int)((float)relativeWindowHeight + uiScale * 10f);

        if(backHeight < myWindowHeight - ((float)bottomPanelTexture.getRegionHeight() - 5f) * uiScale){
            backHeight = (int)(myWindowHeight - ((float)bottomPanelTexture.getRegionHeight() - 5f) * uiScale);
        }

        // The drawn background width may differ from backWidth, which still places the foreground
        int drawWidth = backWidth;

        // On desktop the background fills the height above the bottom panel and is at least as wide as the left area:
        if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP){
            backHeight = (int)myWindowHeight - bottomHeight;

            if(backWidth < relativeWindowWidth + 20 * uiScale){
                drawWidth = (int)((float)relativeWindowWidth + uiScale * 20f);
            }
        }

        batch.draw(backTexture, 0, bottomHeight, drawWidth, backHeight);

        if(foreTexture != null){
            // The clerk stands at 0.1 of backWidth and 0.3 of the height up, at half the left
            // area's height.
            batch.draw(foreTexture, backWidth * 0.1f, 0.3f * relativeWindowHeight, 0.5f * relativeWindowHeight * foreTextureRatio, 0.5f * relativeWindowHeight);
        }

        // The counter is drawn after the clerk so it covers the clerk's lower part, and it rests
        // on the bottom panel edge.
        if(foreTexture1 != null){
            batch.draw(foreTexture1, backWidth * 0.0f, bottomHeight + 0.0f * relativeWindowHeight, 0.5f * relativeWindowHeight * foreTextureRatio1, 0.35f * relativeWindowHeight);
        }

        int startY = (int)(myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());
        float activityX = relativeWindowWidth - ali[0].getWidth();
        for(int i = 0; i < numAlis; i++){
            ali[i].draw(batch, activityX, startY - (float)i * (gap + ali[0].getHeight()));
        }

        if(batch.isDrawing()){
            batch.end();
        }
    }

    // ***** Monastery:

    private void setupMonastery(){
        totalCost = 0;

        hideAllBuildingButtons();
        btnBackVisible = true;
        btnBackEnabled = true;

        toolTip = "Our Monastery provides a retreat for meditation. ";

        backTexture = library.getTownTR("monastery_courtyard");

        foreTexture = library.getTownTR("cleric");
        if(foreTexture != null){
            foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();
        }

        foreTexture1 = library.getTownTR("peasants1");
        if(foreTexture1 != null){
            foreTextureRatio1 = (float)foreTexture1.getRegionWidth() / (float)foreTexture1.getRegionHeight();
        }

        foreTexture2 = library.getTownTR("peasants");
        if(foreTexture2 != null){
            foreTextureRatio2 = (float)foreTexture2.getRegionWidth() / (float)foreTexture2.getRegionHeight();
        }

        // The scenery layer depends on the current season.
        if(library.currentSeason == Building.Season.WINTER){
            foreTexture3 = library.getTownTR("monastery_snow");
        }else{
            foreTexture3 = library.getTownTR("monastery_bushes");
        }
        if(foreTexture3 != null){
            foreTextureRatio3 = (float)foreTexture3.getRegionWidth() / (float)foreTexture3.getRegionHeight();
        }

        foreTexture4 = library.getTownTR("monks");
        if(foreTexture4 != null){
            foreTextureRatio4 = (float)foreTexture4.getRegionWidth() / (float)foreTexture4.getRegionHeight();
        }


        setupBuildingBanter(CharacterStats.activities.MONASTERY,
                CharacterStats.activities.ABILITY_TRAINING_MONASTERY,
                CharacterStats.activities.HEALER,
                CharacterStats.activities.NONE,
                CharacterStats.activities.CURE,
                false);

        // The scenery layer foreTexture3 stays when nobody is present, so the courtyard still
        // shows snow or bushes.
        if(noCharacter){
            foreTexture = null;
            foreTexture1 = null;
            foreTexture2 = null;
            foreTexture4 = null;
            toolTip = "It saddens us that our Monastery must be currently shut down and turn away pilgrims.";
        }else if(!canMain){
            toolTip = "It saddens us that our Monastery must be currently shut down and turn away pilgrims.";
        }else if(canCure){
            toolTip += "We can also cure temporary negative afflictions or help to heal injuries. ";
        }

        ali[0] = new ActivityListItem(library, CharacterStats.activities.MONASTERY, aliScale, library.getCost(Library.purchaseItems.MEDITATE),
                true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "meditate", library.activeEvents, !canMain);
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));

        ali[1] = new ActivityListItem(library, CharacterStats.activities.CURE, aliScale, library.getCost(Library.purchaseItems.CURE),
                false, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE,
                "cure them of temporary negative afflictions", library.activeEvents, !canCure, "spell/heal.ogg");
        // The cure entry never shows a character doing it.
        ali[1].setCharacter(null);

        ali[2] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_MONASTERY, aliScale,
                library.getCost(Library.purchaseItems.ABILITY_TRAINING),
                true, CharacterStats.classTypes.CLERIC, true, 100, ActivityListItem.trainingTypes.ABILITY,
                "train", library.activeEvents, !canTrain);
        ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity));

        ali[3] = new ActivityListItem(library, CharacterStats.activities.HEALER, aliScale,
                library.getCost(Library.purchaseItems.HEAL_INJURY),
                true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE,
                "heal any injuries", library.activeEvents, !canSkill);
        ali[3].setCharacter(characters.getCharacterDoingActivity(ali[3].activity));

        numAlis = 4;

        // Banter, closed and promote bubbles all share the point at 0.3 of the width and 0.45 of
        // the height.
        for(int i = 0; i < numBanter; i++){
            banterX[i] = relativeWindowWidth * 0.3f;
            banterY[i] = relativeWindowHeight * 0.45f;
        }

        for(int i = 0; i < numClosed; i++){
            closedX[i] = relativeWindowWidth * 0.3f;
            closedY[i] = relativeWindowHeight * 0.45f;
        }

        for(int i = 0; i < numPromote; i++){
            promoteX[i] = relativeWindowWidth * 0.3f;
            promoteY[i] = relativeWindowHeight * 0.45f;
        }

        buildingSetUp = true;
    }

}
