package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity
        extends GdxSample implements Screen, Disposable, KryoSerializable {

    final Color fullColor = new Color(1, 1, 1, 1);
    float[] banterX, banterY;
    float[] closedX, closedY;
    float[] promoteX, promoteY;
    int numBanter, numClosed, numPromote;
    int numAlis;
    private float btnBackY;
    private float btnRoomsX;
    private float btnRoomsY;
    Boolean noCharacter;
    Boolean usingWideRightPanel;

    float relativeWindowHeight;
    float relativeWindowWidth;
    private float myWindowHeight;
    private float aliScale;
    private float uiScale;
    private float originalUIScale;
    private float modifiedScreenAspectRatioRev;
    private TutorialObject.actionsRequired tutorialActionTaken;

    private Boolean btnRoomsEnabled;
    private Boolean btnRoomsVisible;
    private Boolean btnBackEnabled;
    private Boolean btnBackVisible;

    private Boolean btnAlmsEnabled;
    private Boolean btnAlmsVisible;

    private String toolTip;

    Boolean buildingSetUp;

    Library library;
    private TextureRegion backTexture;
    private TextureRegion foreTexture;
    private TextureRegion foreTexture1;
    private TextureRegion foreTexture2;
    private TextureRegion foreTexture3;
    private TextureRegion foreTexture4;
    private float foreTextureRatio;
    private float foreTextureRatio1;
    private float foreTextureRatio2;
    private float foreTextureRatio3;
    private float foreTextureRatio4;
    private TextureRegion bottomPanelTexture;
    private TextureRegion topPanelTexture;
    private TutorialObject.actionsRequired tutorialWaitingForAction;

    SpriteBatch batch;

    CharacterList characters;

    ActivityListItem[] ali;
    CalloutWindow.tailTypes buildingSpeechTail;
    int totalCost;
    Boolean canMain, canTrain, canCure;

    private void setupInn() {
        int height;
        // Overlap of the background with the bottom panel; it keeps 5 unscaled pixels of the panel
        // free. Example: a 105 px panel at uiScale 2 gives (105-5)*2 = 200. This mirrors the same
        // calculation in drawInn, so banter positions match the drawn background.
        int offset = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        height = (int) (relativeWindowHeight + 10 * uiScale);
        // Height is at least the window height above the panel overlap. Example:
        // relativeWindowHeight 700, uiScale 2 gives 720, but with myWindowHeight 1000 and offset
        // 200 it is raised to 800.
        if (height < myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale) {
            height = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        }
        // On desktop the height always fills the window above the panel, ignoring
        // relativeWindowHeight.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            height = (int) myWindowHeight - offset;
        }

        totalCost = 0;
        hideAllBuildingButtons();

        btnRoomsVisible = true;
        btnRoomsEnabled = true;
        btnBackVisible = true;
        btnBackEnabled = true;
        btnRoomsX = (int) (relativeWindowWidth * .65f);
        btnBackY = btnRoomsY = (int) (bottomPanelTexture.getRegionHeight() * uiScale + 20 * uiScale);

        toolTip = "Welcome to the Gilded Dragon Inn, the finest accommodations this side of the street. ";

        backTexture = library.getTownTR("hotel_back");

        foreTexture = library.getTownTR("hotel_manager");
        // A missing region leaves its ratio at the value from the previous building, but it is
        // never drawn, because drawing also checks for null.
        if (foreTexture != null) {
            foreTextureRatio = foreTexture.getRegionWidth() / (float) foreTexture.getRegionHeight();
        }
        // MathUtils.random(3) is inclusive, giving 0..3, so each of the four patrons is equally
        // likely.
        int rnd = MathUtils.random(3);
        if (rnd == 0) {
            foreTexture1 = library.getTownTR("lady");
        } else if (rnd == 1) {
            foreTexture1 = library.getTownTR("man1");
        } else if (rnd == 2) {
            foreTexture1 = library.getTownTR("man5");
        } else {
            foreTexture1 = library.getTownTR("lady2");
        }
        if (foreTexture1 != null) {
            foreTextureRatio1 = foreTexture1.getRegionWidth() / (float) foreTexture1.getRegionHeight();
        }
        // canMain is a Boolean, so it must be assigned before this runs; unboxing null throws a
        // NullPointerException. The same applies to canCure and noCharacter.
        if (canMain) {
            // random(2) gives 0..2, which is three choices.
            rnd = MathUtils.random(2);
            if (rnd == 0) {
                foreTexture2 = library.getTownTR("gamble_man1");
            } else if (rnd == 1) {
                foreTexture2 = library.getTownTR("banker");
            } else {
                foreTexture2 = library.getTownTR("gamble_man2");
            }
            if (foreTexture2 != null) {
                foreTextureRatio2 = foreTexture2.getRegionWidth() / (float) foreTexture2.getRegionHeight();
            }
            rnd = MathUtils.random(2);
            if (rnd == 0) {
                foreTexture3 = library.getTownTR("gamble_man");
            } else if (rnd == 1) {
                foreTexture3 = library.getTownTR("man");
            } else {
                foreTexture3 = library.getTownTR("gamble_man3");
            }
            if (foreTexture3 != null) {
                foreTextureRatio3 = foreTexture3.getRegionWidth() / (float) foreTexture3.getRegionHeight();
            }
            foreTexture4 = library.getTownTR("gambling_table");
            if (foreTexture4 != null) {
                foreTextureRatio4 = foreTexture4.getRegionWidth() / (float) foreTexture4.getRegionHeight();
            }
        }
        setupBuildingBanter(CharacterStats.activities.GAMBLING, CharacterStats.activities.NONE,
                CharacterStats.activities.NONE, CharacterStats.activities.BROTHEL_FINE, CharacterStats.activities.NONE, true);

        // Read only after setupBuildingBanter returns. Only the patrons are cleared; the inn
        // manager stays visible.
        if (noCharacter) {
            foreTexture1 = null;
            foreTexture2 = null;
            foreTexture3 = null;
        }

        /////////////// ACTIVITY ITEMS /////////////////
        ali[0] = new com.elnofen.ActivityListItem(library, CharacterStats.activities.GAMBLING, aliScale, library.getCost(Library.purchaseItems.GAMBLING), true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "gamble", library.activeEvents, !canMain);
        // Only entries with an assigned activity slot get a character; ali[1] keeps whatever its
        // constructor sets.
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));
        ali[1] = new ActivityListItem(library, CharacterStats.activities.FEED_FINE, aliScale, library.getCost(Library.purchaseItems.FEED_FINE), false, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "eat a meal", library.activeEvents, false);
        // Limits the draw loop. Entries beyond this index left over from another building stay in
        // the array but are not drawn.
        numAlis = 2;

        // Assumes the banter arrays hold at least two slots. Both lines share one anchor point.
        numBanter = 2;
        banterX[0] = relativeWindowWidth * .25f;
        banterY[0] = height * .7f;
        banterX[1] = relativeWindowWidth * .25f;
        banterY[1] = height * .7f;

        for (int i = 0; i < numClosed; i++) {
            closedX[i] = relativeWindowWidth * .25f;
            closedY[i] = height * .7f;
        }

        for (int i = 0; i < numPromote; i++) {
            promoteX[i] = relativeWindowWidth * .51f;
            promoteY[i] = height * .75f;
        }
        if (library.doingTutorial) {
            // The action is recorded only when the tutorial is waiting for exactly this step.
            if (tutorialWaitingForAction == TutorialObject.actionsRequired.enterInn) {
                tutorialActionTaken = TutorialObject.actionsRequired.enterInn;
            }
        }
        // Set last, after every field the draw method reads has been filled.
        buildingSetUp = true;
    }

    private void drawInn() {
        float distance = 30 * uiScale;

        batch.setColor(fullColor);
        batch.begin();

        int width, height;
        int offset = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        // A wide right panel sizes the background from height times the reversed aspect ratio
        // instead of from the window width.
        if (usingWideRightPanel) {
            width = (int) (relativeWindowHeight * modifiedScreenAspectRatioRev + 10 * uiScale);
        } else {
            width = (int) (relativeWindowWidth + 20 * uiScale);
        }
        height = (int) (relativeWindowHeight + 10 * uiScale);
        if (height < myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale) {
            height = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        }
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            height = (int) myWindowHeight - offset;
            // On desktop the background is never narrower than the window plus 20 scaled pixels.
            if (width < (int) (relativeWindowWidth + 20 * uiScale)) {
                width = (int) (relativeWindowWidth + 20 * uiScale);
            }
        }

        // inn interior background
        batch.draw(backTexture, 0, offset, width, height);
        if (foreTexture != null) {
            // The manager is placed relative to offset. The patrons below use absolute fractions
            // of relativeWindowHeight.
            batch.draw(foreTexture, relativeWindowWidth * .05f, offset + height * .32f, relativeWindowHeight * .35f * foreTextureRatio, relativeWindowHeight * .35f);
        }
        if (foreTexture1 != null) {
            batch.draw(foreTexture1, relativeWindowWidth * .77f, relativeWindowHeight * .25f, relativeWindowHeight * .4f * foreTextureRatio1, relativeWindowHeight * .4f);
        }
        if (foreTexture2 != null) {
            batch.draw(foreTexture2, relativeWindowWidth * .3f, relativeWindowHeight * .0f, relativeWindowHeight * .65f * foreTextureRatio2, relativeWindowHeight * .65f);
        }
        if (foreTexture3 != null) {
            batch.draw(foreTexture3, relativeWindowWidth * .65f, relativeWindowHeight * .0f, .55f * relativeWindowHeight * foreTextureRatio3, relativeWindowHeight * .65f);
        }
        if (foreTexture4 != null) {
            batch.draw(foreTexture4, relativeWindowWidth * .4f, relativeWindowHeight * .05f, .3f * relativeWindowHeight * foreTextureRatio4, relativeWindowHeight * .35f);
        }

        // The rows are laid out from ali[0]'s size, so all items are assumed to share it. Example:
        // myWindowHeight 1080, a 60 px top panel at originalUIScale 1.5 and a 100 px item give row
        // 0 at 890. With uiScale 2 (distance 60), row 1 is at 730.
        int aliPaintY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());
        for (int i = 0; i < numAlis; i++) {
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), aliPaintY - (ali[0].getHeight() + distance) * i);
        }

        // Guarded so that end() is not called on a batch that is no longer drawing.
        if (batch.isDrawing()) batch.end();
    }

    private void setupChurch() {
        buildingSpeechTail = CalloutWindow.tailTypes.RIGHT;
        totalCost = 0;
        hideAllBuildingButtons();

        btnAlmsVisible = true;
        // Starts disabled. drawChurch enables it once money covers the alms cost, and only setup
        // turns it off again.
        btnAlmsEnabled = false;

        btnBackVisible = true;
        btnBackEnabled = true;
        btnRoomsY = (int) (relativeWindowHeight * .85f);
        btnRoomsX = (int) (relativeWindowWidth * .55f);

        toolTip = "The Gods welcome you to our humble abbey. ";

        backTexture = library.getTownTR("church_interior");

        foreTexture = library.getTownTR("monk");
        if (foreTexture != null) {
            foreTextureRatio = foreTexture.getRegionWidth() / (float) foreTexture.getRegionHeight();
        }

        setupBuildingBanter(CharacterStats.activities.CHURCH, CharacterStats.activities.ABILITY_TRAINING_CHURCH, CharacterStats.activities.NONE, CharacterStats.activities.NONE, CharacterStats.activities.CURE, false);

        // Here the monk is hidden too, and the tooltip is replaced rather than appended.
        if (noCharacter) {
            foreTexture = null;
            toolTip = "The Abbot is not currently in.";
        } else {
            if (canMain) {
                // Example when both are available: "...blessings or healing."
                toolTip += "We offer intense prayer sessions for those who seek the Gods' blessings";
                if (canCure) {
                    toolTip += " or healing";
                }
                toolTip += ".";
            } else {
                if (canCure) {
                    toolTip += "Healing from the Gods is available for a small donation.";
                } else {
                    toolTip += "Unfortunately, our Sanctuary is not currently available.";

                }
            }

        }

        /////////////// ACTIVITY ITEMS /////////////////
        ali[0] = new ActivityListItem(library, CharacterStats.activities.CHURCH, aliScale, library.getCost(Library.purchaseItems.PRAY), true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "pray", library.activeEvents, !canMain);
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));
        ali[1] = new ActivityListItem(library, CharacterStats.activities.CURE, aliScale, library.getCost(Library.purchaseItems.CURE), false, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "cure them of temporary negative afflictions", library.activeEvents, !canCure, "spell/heal.ogg");
        // Cure has no character slot, so the previous building's character is cleared explicitly.
        ali[1].setCharacter(null);
        ali[2] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_CHURCH, aliScale, library.getCost(Library.purchaseItems.ABILITY_TRAINING), true, CharacterStats.classTypes.PALADIN, true, 100, ActivityListItem.trainingTypes.ABILITY, "train", library.activeEvents, !canTrain);
        ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity));
        numAlis = 3;

        // Uses numBanter as it stands, unlike setupInn, which fixes it at 2. All lines share one
        // anchor.
        for (int i = 0; i < numBanter; i++) {
            banterX[i] = relativeWindowWidth * .55f;
            banterY[i] = relativeWindowHeight * .72f;
        }
        for (int i = 0; i < numClosed; i++) {
            closedX[i] = relativeWindowWidth * .55f;
            closedY[i] = relativeWindowHeight * .72f;
        }
        for (int i = 0; i < numPromote; i++) {
            promoteX[i] = relativeWindowWidth * .55f;
            promoteY[i] = relativeWindowHeight * .72f;
        }
        buildingSetUp = true;
    }

    private void drawChurch() {
        float distance = 30 * uiScale;

        batch.setColor(fullColor);
        batch.begin();

        // This only ever switches alms on. It is re-checked every frame, so it reflects money
        // gained while the screen is open.
        if (library.money >= library.getCost(Library.purchaseItems.ALMS)) {
            btnAlmsEnabled = true;
        }
        int width, height;

        int offset = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        if (usingWideRightPanel) {
            width = (int) (relativeWindowHeight * modifiedScreenAspectRatioRev + 10 * uiScale);
        } else {
            width = (int) (relativeWindowWidth + 20 * uiScale);
        }
        height = (int) (relativeWindowHeight + 10 * uiScale);
        if (height < myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale) {
            height = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        }
        // only the background is widened on desktop; the monk keeps the unadjusted width
        int backWidth = width;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            height = (int) myWindowHeight - offset;
            if (width < (int) (relativeWindowWidth + 20 * uiScale)) {
                backWidth = (int) (relativeWindowWidth + 20 * uiScale);
            }
        }

        // church interior background
        batch.draw(backTexture, 0, offset, backWidth, height);
        if (foreTexture != null) {
            batch.draw(foreTexture, width * .35f, relativeWindowHeight * 0f, relativeWindowHeight * .8f * foreTextureRatio, relativeWindowHeight * .8f);
        }

        int aliPaintY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());
        for (int i = 0; i < numAlis; i++) {
            ali[i].draw(batch, relativeWindowWidth - ali[0].getWidth(), aliPaintY - (ali[0].getHeight() + distance) * i);
        }
        // Guarded so that end() is not called on a batch that is no longer drawing.
        if (batch.isDrawing()) batch.end();

    }

}
