package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Screen for a single town location. Each setupX method fills the shared texture, button, list and
 * banter fields, and the matching drawX method reads them. The list and banter arrays are reused
 * from one building to the next, so a setup call overwrites only the slots it uses.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    SpriteBatch batch;
    Library library;

    Boolean buildingSetUp;

    private String toolTip;

    //Panel textures
    private TextureRegion backTexture;

    //Background objects
    private TextureRegion foreTexture, foreTexture1, foreTexture2, foreTexture3, foreTexture4;
    private float foreTextureRatio, foreTextureRatio1, foreTextureRatio2, foreTextureRatio4;

    //Buttons
    private Boolean btnHouseVisible, btnHouseEnabled;
    private TextureRegion btnHouseTexture, btnHouseDisabledTexture, btnHouseSelectedTexture;
    private float btnHouseX, btnHouseY;
    private Boolean btnJobsVisible, btnJobsEnabled;
    private float btnJobsX, btnJobsY;
    private Boolean btnBackEnabled, btnBackVisible;

    int totalCost;

    ActivityListItem[] ali;
    int numAlis;

    private float gap;

    private TextureRegion topPanelTexture, bottomPanelTexture;

    Boolean noCharacter, canMain, canTrain;
    Boolean usingWideRightPanel;

    CharacterList characters;

    //Scaling variables
    private float uiScale, originalUIScale, buttonSizer, aliScale;
    private float myWindowHeight;

    float relativeWindowWidth, relativeWindowHeight;
    private float modifiedScreenAspectRatioRev;


    //Building-specific information
    public enum houseTypes {
        NONE,
        HOUSE,
        HOUSE1
    }

    private float btnBackY;

    final Color fullColor = new Color(1f, 1f, 1f, 1f);

    //Character Banter
    int numBanter, numClosed, numPromote;

    CalloutWindow.tailTypes buildingSpeechTail;

    float ambientLighting;

    float[] banterX, banterY, closedX, closedY, promoteX, promoteY;
    CharacterStats.activities[] banterType;

    //Lightning flash index at the forest (-1 when there is none)
    int lightningIndex;

    private void drawMonastery() {
        int myBottomPanelHeight, myRightPanelWidth, myRightPanelHeight, myBackWidth;

        //Set up the background color
        batch.setColor(fullColor);
        batch.begin();

        //Bottom panel height and right panel width
        myBottomPanelHeight = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        if (usingWideRightPanel) {
            myRightPanelWidth = (int) ((relativeWindowHeight * modifiedScreenAspectRatioRev) + (10f * uiScale));
        } else {
            myRightPanelWidth = (int) ((relativeWindowWidth + (20f * uiScale)));
        }

        //Right panel height
        myRightPanelHeight = (int) (relativeWindowHeight + (10f * uiScale));
        // The right panel is never shorter than the space left above the bottom panel, so the
        // background reaches the top of the window.
        if (myRightPanelHeight < (myWindowHeight - ((bottomPanelTexture.getRegionHeight() - 5) * uiScale))) {
            myRightPanelHeight = (int) (myWindowHeight - ((bottomPanelTexture.getRegionHeight() - 5) * uiScale));
        }

        //On desktop only the background is widened; the foreground objects keep the panel width
        myBackWidth = myRightPanelWidth;
        // Desktop windows can be resized freely, so the height is forced to fill everything above
        // the bottom panel.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            myRightPanelHeight = (int) myWindowHeight - myBottomPanelHeight;
            if (myRightPanelWidth < (int) (relativeWindowWidth + (20f * uiScale))) {
                myBackWidth = (int) (relativeWindowWidth + (20f * uiScale));
            }
        }
        batch.draw(backTexture, 0f, myBottomPanelHeight, myBackWidth, (int) myRightPanelHeight);

        if (foreTexture4 != null) {
            batch.draw(foreTexture4, myRightPanelWidth * 0.6f, myBottomPanelHeight + (relativeWindowHeight * 0.15f), relativeWindowHeight * 0.25f * foreTextureRatio4, relativeWindowHeight * 0.25f);
        }
        if (foreTexture1 != null) {
            batch.draw(foreTexture1, myRightPanelWidth * 0.4f, myBottomPanelHeight + (relativeWindowHeight * 0.0f), relativeWindowHeight * 0.3f * foreTextureRatio1, relativeWindowHeight * 0.3f);
        }
        if (foreTexture2 != null) {
            batch.draw(foreTexture2, myRightPanelWidth * 0.7f, myBottomPanelHeight + (relativeWindowHeight * 0.0f), relativeWindowHeight * 0.25f * foreTextureRatio1, relativeWindowHeight * 0.3f);
        }
        // foreTexture3 is not null-checked here, unlike the other layers.
        batch.draw(foreTexture3, 0f, myBottomPanelHeight, myRightPanelWidth, relativeWindowHeight * 0.148f);
        if (foreTexture != null) {
            batch.draw(foreTexture, myRightPanelWidth * 0.1f, myBottomPanelHeight + (relativeWindowHeight * -0.1f), relativeWindowHeight * 0.6f * foreTextureRatio, relativeWindowHeight * 0.6f);
        }

        //Draw the active character list items
        int listY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());

        for (int i = 0; i < numAlis; i++) {
            // Rows step down by item height plus half the gap here. The other buildings use the
            // full gap.
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), listY - ((ali[0].getHeight() + gap * 0.5f) * i));
        }

        // The guard keeps end() from being called on a batch that is not drawing.
        if (batch.isDrawing()) {
            batch.end();
        }

    }

    private void setupMayor() {
        // Costs and buttons left over from the previous building are cleared before this building
        // sets its own.
        totalCost = 0;
        hideAllBuildingButtons();

        btnBackVisible = true;
        btnBackEnabled = true;

        btnHouseEnabled = true;
        btnHouseVisible = true;

        btnJobsVisible = true;
        btnJobsEnabled = true;
        btnJobsY = btnBackY;
        btnJobsX = (int) (relativeWindowWidth * 0.35f);

        if (library.houseType == houseTypes.NONE) {
            btnHouseTexture = library.getUITR("btnLot");
            btnHouseDisabledTexture = library.getUITR("btnLot_disabled");
            btnHouseSelectedTexture = library.getUITR("btnLot_selected");
            // The house button stays visible but disabled below 1000 money for a lot and below
            // 3000 for an upgrade.
            if (library.money < 1000) {
                btnHouseEnabled = false;
            }
        } else if (library.houseType == houseTypes.HOUSE) {
            btnHouseTexture = library.getUITR("btnUpgrade");
            btnHouseDisabledTexture = library.getUITR("btnUpgrade_disabled");
            btnHouseSelectedTexture = library.getUITR("btnUpgrade_selected");
            if (library.money < 3000) {
                btnHouseEnabled = false;
            }
        } else if (library.houseType == houseTypes.HOUSE1) {
            btnHouseVisible = false;
        }
        // The button is pulled left as buttonSizer drops below 1. For example, width 1000 and
        // buttonSizer 0.5 gives 600 - 150 * 0.5 = 525, and buttonSizer 1 gives 600. The value is
        // truncated to a whole pixel.
        btnHouseX = (int) ((relativeWindowWidth*0.6f) - (relativeWindowWidth*0.15f) * (1f - buttonSizer));
        btnHouseY = btnBackY;

        //Set up building-specific data
        toolTip = "The Mayor's secretary sits at a desk busily filling out, stamping, and rejecting forms of all sorts. ";

        backTexture = library.getTownTR("mayor_interior");

        //Foreground
        foreTexture = library.getTownTR("scribe");
        // The ratio is updated only when the texture loads. Otherwise it keeps the previous
        // building's value, which is harmless only because the draw code skips null textures.
        if (foreTexture != null) {
            foreTextureRatio = (float) foreTexture.getRegionWidth() / (float) foreTexture.getRegionHeight();
        }

        //Set up the activities available
        ali[0] = new ActivityListItem(library, CharacterStats.activities.RENAME_CHARACTER, aliScale, library.getCost(Library.purchaseItems.RENAME_CHARACTER), true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "rename someone", library.activeEvents, false);
        numAlis = 1;

        //Set up character banter
        numBanter = 1;

        banterType[0] = CharacterStats.activities.MAYOR;

        for (int i = 0; i < numBanter; i++) {
            banterX[i] = relativeWindowWidth * 0.49f;
            banterY[i] = relativeWindowHeight * 0.75f;
        }

        //Confirm that the building is set up
        buildingSetUp = true;
    }

    private void drawMayor() {
        int myBottomPanelHeight, myRightPanelWidth, myRightPanelHeight;

        //Set up the background color
        batch.setColor(fullColor);
        batch.begin();

        //Bottom panel height and right panel width
        myBottomPanelHeight = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        if (usingWideRightPanel) {
            myRightPanelWidth = (int) ((relativeWindowHeight * modifiedScreenAspectRatioRev) + (10f * uiScale));
        } else {
            myRightPanelWidth = (int) ((relativeWindowWidth + (20f * uiScale)));
        }

        //Right panel height
        myRightPanelHeight = (int) (relativeWindowHeight + (10f * uiScale));
        if (myRightPanelHeight < (myWindowHeight - ((bottomPanelTexture.getRegionHeight() - 5) * uiScale))) {
            myRightPanelHeight = (int) (myWindowHeight - ((bottomPanelTexture.getRegionHeight() - 5) * uiScale));
        }

        // On desktop, unlike the other buildings, the panel width itself is widened. The
        // foreground here is sized from the window height, so it does not use that width.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            myRightPanelHeight = (int) myWindowHeight - myBottomPanelHeight;
            if (myRightPanelWidth < (int) (relativeWindowWidth + (20f * uiScale))) {
                myRightPanelWidth = (int) (relativeWindowWidth + (20f * uiScale));
            }
        }
        batch.draw(backTexture, 0f, myBottomPanelHeight, myRightPanelWidth, (int) myRightPanelHeight);

        // The character starts 20% of the window height below the panel edge, so its lower part is
        // cut off.
        batch.draw(foreTexture, 0f, myBottomPanelHeight + (relativeWindowHeight * -0.2f), relativeWindowHeight * 0.9f * foreTextureRatio, relativeWindowHeight * 0.9f);

        //Draw the active character list items
        int listY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());

        for (int i = 0; i < numAlis; i++) {
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), listY - ((ali[0].getHeight() + gap) * i));
        }

        if (batch.isDrawing()) {
            batch.end();
        }

    }

    private void setupForest() {
        buildingSpeechTail = CalloutWindow.tailTypes.RIGHT;

        totalCost = 0;
        hideAllBuildingButtons();

        btnBackVisible = true;
        btnBackEnabled = true;

        toolTip = "The Evervale Forest is home to all sorts of game and is a favorite spot for hunting parties. It is a Ranger's paradise. ";

        // Any season other than WINTER or FALL uses the summer background.
        switch (library.currentSeason) {
            case WINTER:
                backTexture = library.getTownTR("woods_back_winter");
                break;
            case FALL:
                backTexture = library.getTownTR("woods_back_fall");
                break;
            default:
                backTexture = library.getTownTR("woods_back_summer");
        }

        //Foreground
        foreTexture = library.getTownTR("ranger_dog");

        if (foreTexture != null) {
            foreTextureRatio = (float) foreTexture.getRegionWidth() / (float) foreTexture.getRegionHeight();
        }

        //Foreground1
        foreTexture1 = library.getTownTR("hunting_camp");

        if (foreTexture1 != null) {
            foreTextureRatio1 = (float) foreTexture1.getRegionWidth() / (float) foreTexture1.getRegionHeight();
        }

        //Foreground2
        foreTexture2 = library.getTownTR("fire");

        if (foreTexture2 != null) {
            foreTextureRatio2 = (float) foreTexture2.getRegionWidth() / (float) foreTexture2.getRegionHeight();
        }

        // The snow overlay is always loaded but drawn only in winter.
        foreTexture3 = library.getTownTR("hunting_camp_snow");

        setupBuildingBanter(CharacterStats.activities.HUNTING, CharacterStats.activities.ABILITY_TRAINING_FOREST, CharacterStats.activities.NONE, CharacterStats.activities.NONE, CharacterStats.activities.NONE, false);
        // With no character present, the ranger sprite is removed, and drawForest skips it through
        // its null check. That case takes priority over the "not available" tooltip.
        if (noCharacter) {
            foreTexture = null;
            toolTip = "The Game Warden does not appear to be around currently. ";
        } else if (!canMain) {
            toolTip = "Hunting is not currently available in the Evervale Forest.";
        }

        //Set up the activities available
        ali[0] = new ActivityListItem(library, CharacterStats.activities.HUNTING, aliScale, library.getCost(Library.purchaseItems.HUNT), true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "hunt", library.activeEvents, !canMain);
        // Each list item shows whichever character is currently doing its activity, if any.
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));

        ali[1] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_FOREST, aliScale, library.getCost(Library.purchaseItems.ABILITY_TRAINING), true, CharacterStats.classTypes.RANGER, true, 100, ActivityListItem.trainingTypes.ABILITY, "train", library.activeEvents, !canTrain);
        ali[1].setCharacter(characters.getCharacterDoingActivity(ali[1].activity));

        numAlis = 2;

        //Set up character banter
        for (int i = 0; i < numBanter; i++) {
            banterX[i] = relativeWindowWidth * 0.47f;
            banterY[i] = relativeWindowHeight * 0.8f;
        }

        for (int i = 0; i < numClosed; i++) {
            closedX[i] = relativeWindowWidth * 0.47f;
            closedY[i] = relativeWindowHeight * 0.8f;
        }

        for (int i = 0; i < numPromote; i++) {
            promoteX[i] = relativeWindowWidth * 0.47f;
            promoteY[i] = relativeWindowHeight * 0.8f;
        }

        //Confirm that the building is set up
        buildingSetUp = true;
    }

    private void drawForest() {
        int myBottomPanelHeight, myRightPanelWidth, myRightPanelHeight, myBackWidth;
        // Ambient light is clamped to 0..1 and used as a grey tint, so 0.4 draws the scene at 40%
        // brightness.
        float al = MathUtils.clamp(ambientLighting, 0, 1f);

        // While lightning is active, the tint is held at 0.9 whatever the ambient level.
        if (lightningIndex != -1) {
            al = 0.9f;
        }

        Color fe = new Color(1f * al, 1f * al, 1f * al, 1f);

        batch.begin();
        batch.setColor(fe);

        //Bottom panel height and right panel width
        myBottomPanelHeight = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        if (usingWideRightPanel) {
            myRightPanelWidth = (int) ((relativeWindowHeight * modifiedScreenAspectRatioRev) + (10f * uiScale));
        } else {
            myRightPanelWidth = (int) ((relativeWindowWidth + (20f * uiScale)));
        }

        myRightPanelHeight = (int) (relativeWindowHeight + (10f * uiScale));
        if (myRightPanelHeight < (myWindowHeight - ((bottomPanelTexture.getRegionHeight() - 5) * uiScale))) {
            myRightPanelHeight = (int) (myWindowHeight - ((bottomPanelTexture.getRegionHeight() - 5) * uiScale));
        }

        //On desktop only the background layers are widened; the other objects keep the panel width
        myBackWidth = myRightPanelWidth;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            myRightPanelHeight = (int) myWindowHeight - myBottomPanelHeight;
            if (myRightPanelWidth < (int) (relativeWindowWidth + (20f * uiScale))) {
                myBackWidth = (int) (relativeWindowWidth + (20f * uiScale));
            }
        }

        batch.draw(backTexture, 0f, myBottomPanelHeight, myBackWidth, (int) myRightPanelHeight);
        // The camp layer is stretched to the background width and the full relative height, so it
        // lines up with the background.
        batch.draw(foreTexture1, 0f, myBottomPanelHeight, myBackWidth, relativeWindowHeight);
        if (library.currentSeason == Building.Season.WINTER) {
            batch.draw(foreTexture3, 0f, myBottomPanelHeight, myRightPanelWidth, relativeWindowHeight*0.593f);
        }
        if (foreTexture != null) {
            batch.draw(foreTexture, myRightPanelWidth * 0.28f, myBottomPanelHeight + (-myRightPanelWidth * 0.05f), relativeWindowHeight * 0.9f * foreTextureRatio, relativeWindowHeight * 0.9f);
        }

        // The tint is reset before the fire so it stays at full brightness at night. The list
        // items after it are also drawn untinted.
        batch.setColor(fullColor);
        batch.draw(foreTexture2, myRightPanelWidth * 0.88f, myBottomPanelHeight + (relativeWindowHeight*0.3f), relativeWindowHeight * 0.3f * foreTextureRatio, relativeWindowHeight * 0.1f);

        //Draw the active character list items
        int listY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());

        for (int i = 0; i < numAlis; i++) {
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), listY - ((ali[0].getHeight() + gap) * i));
        }

        if (batch.isDrawing()) {
            batch.end();
        }
    }

    private void setupCrone() {
        buildingSpeechTail = CalloutWindow.tailTypes.LEFT;

        totalCost = 0;
        hideAllBuildingButtons();

        btnBackVisible = true;
        btnBackEnabled = true;

        toolTip = "The wandering Crone is known to be able to cure curses. ";

        backTexture = library.getTownTR("crone_interior");

        //Foreground
        foreTexture = library.getTownTR("crone");
        if (foreTexture != null) {
            foreTextureRatio = (float) foreTexture.getRegionWidth() / (float) foreTexture.getRegionHeight();
        }

        setupBuildingBanter(CharacterStats.activities.REMOVE_CURSE, CharacterStats.activities.NONE, CharacterStats.activities.NONE, CharacterStats.activities.NONE, CharacterStats.activities.NONE, false);
        // This logs the availability flags that decide the tooltip and the disabled state below.
        Log.i("TownActivity", "setupCrone(): noCharacter=" + noCharacter + ", canMain=" + canMain);
        // A missing Crone removes the sprite and gets its own tooltip. Otherwise, being
        // unavailable only changes the text and disables the list item.
        if (noCharacter) {
            foreTexture = null;
            toolTip = "The Crone does not appear to be around currently. ";
        } else if (!canMain) {
            toolTip = "The Crone is not available.";
        }
        //Set up the activities available
        ali[0] = new ActivityListItem(library, CharacterStats.activities.REMOVE_CURSE, aliScale, -1, true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "remove a curse", library.activeEvents, !canMain);
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));
        numAlis = 1;

        //Set up character banter
        for (int i = 0; i < numBanter; i++) {
            banterX[i] = relativeWindowWidth * 0.45f;
            banterY[i] = relativeWindowHeight * 0.7f;
        }

        for (int i = 0; i < numClosed; i++) {
            closedX[i] = relativeWindowWidth * 0.45f;
            closedY[i] = relativeWindowHeight * 0.7f;
        }

        for (int i = 0; i < numPromote; i++) {
            promoteX[i] = relativeWindowWidth * 0.45f;
            promoteY[i] = relativeWindowHeight * 0.7f;
        }

        //Confirm that the building is set up
        buildingSetUp = true;
    }
}
