package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    Library library;
    CharacterList characters;
    SpriteBatch batch;

    ArrayList<Building> buildingList;

    final Color fullColor = new Color(1f, 1f, 1f, 1f);

    private TextureRegion topPanelTexture, bottomPanelTexture;
    private TextureRegion backTexture, backTexture1;
    private TextureRegion foreTexture, foreTexture1, foreTexture2, foreTexture3, foreTexture4;
    private float foreTextureRatio, foreTextureRatio1, foreTextureRatio3, foreTextureRatio4;

    private float uiScale;
    private float originalUIScale;

    private Boolean btnBackEnabled, btnBackVisible;
    private Boolean btnRepairEnabled, btnRepairVisible;

    private float myWindowHeight;
    private float btnBackY;
    private float btnRepairX;
    private float btnRepairY;
    private float buttonSizer;

    private float gap, modifiedScreenAspectRatioRev, aliScale;
    ActivityListItem[] ali;

    private String toolTip;

    Boolean buildingSetUp;
    Boolean usingWideRightPanel;
    SkyType currentSky;
    float relativeWindowWidth;
    float relativeWindowHeight;

    float ambientLighting;
    int lightningIndex;
    int totalCost;

    int numBanter, numClosed, numPromote, numAlis;
    Boolean canMain, canSkill, canTrain;
    Boolean noCharacter;

    float[] banterX, banterY, closedX, closedY, promoteX, promoteY;


    /**
     * Sets up the Stones scene: textures, tooltip, three activity list entries and the anchor
     * points for speech bubbles. drawStones needs this to have run, because it reads the textures
     * and numAlis set here.
     */
    private void setupStones() {
        Boolean constructionFinished;
        int i;

        // Cleared on every setup so a total left over from the previous building does not carry
        // over.
        totalCost = 0;

        constructionFinished = false;

        hideAllBuildingButtons();
        btnBackVisible = true;
        btnBackEnabled = true;

        // There is no closing punctuation here on purpose. One of the two branches below appends
        // the rest of the sentence, and the no-character branch replaces the text entirely.
        toolTip = "No one remembers when these ancient Stones were erected";
        backTexture = library.getTownTR("stones_exterior");
        // The sky region name comes from the lowercased enum name, so a constant FOO loads
        // "sky_foo".
        backTexture1 = library.getTownTR("sky_" + currentSky.toString().toLowerCase());

        foreTexture = library.getTownTR("druid");
        // Width over height, used later to derive the draw width from a chosen height. A 300x600
        // region gives 0.5. When the region is null, the ratio keeps its earlier value.
        if (foreTexture != null)
            foreTextureRatio = (float) foreTexture.getRegionWidth() / (float) foreTexture.getRegionHeight();

        foreTexture1 = library.getTownTR("stones_bush");
        if (foreTexture1 != null)
            foreTextureRatio1 = (float) foreTexture1.getRegionWidth() / (float) foreTexture1.getRegionHeight();

        // The fallen variant is used only when this building exists and is visible. A missing
        // building falls back to the standing stones.
        Building building = getBuildingByName(buildingList, "stones_fallen");

        if (building != null) {
            if (building.visible) {
                foreTexture2 = library.getTownTR("stones_fallen");
            } else {
                foreTexture2 = library.getTownTR("stones");
            }
        } else {
            foreTexture2 = library.getTownTR("stones");
        }

        foreTexture3 = library.getTownTR("snow_patches");
        if (foreTexture3 != null)
            foreTextureRatio3 = (float) foreTexture3.getRegionWidth() / (float) foreTexture3.getRegionHeight();

        foreTexture4 = library.getTownTR("stones_bush_snow");
        if (foreTexture4 != null)
            foreTextureRatio4 = (float) foreTexture4.getRegionWidth() / (float) foreTexture4.getRegionHeight();


        // ******************* Setup Characters **************************

        setupBuildingBanter(CharacterStats.activities.STONES,
                CharacterStats.activities.ABILITY_TRAINING_STONES,
                CharacterStats.activities.SUPPORT_SKILL_TRAINING_STONES,
                CharacterStats.activities.NONE,
                CharacterStats.activities.NONE,
                constructionFinished);

        // This runs after setupBuildingBanter has been given this building's activities, so
        // noCharacter and canMain are read as that call leaves them.
        if (noCharacter)
        {
            // If no one is here, remove the Druid
            // and use tooltip to explain that there is no one here.
            foreTexture = null;
            toolTip = "No rituals are being performed currently at these ancient Stones.";
        }
        else {
            // Otherwise use tooltip to describe the fact that rituals are in progress or not.
            if (canMain)
                toolTip += ", but the energy given off makes it a favorite place for Druids.";
            else
                toolTip += ". Unfortunately, rituals are not currently being performed.";
        }

        // ******************* Setup Activity List *******************
        // First do the perform Rituals activity
        ali[0] = new ActivityListItem(library, CharacterStats.activities.STONES,
                aliScale, library.getCost(Library.purchaseItems.PERFORM_RITUAL), true,
                CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE,
                "perform rituals", library.activeEvents, (!canMain));
        // Each entry receives whoever is currently doing its activity. The final constructor
        // argument is true when the matching can* flag is false.
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));

        // **************************
        ali[1] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_STONES,
                aliScale, library.getCost(Library.purchaseItems.ABILITY_TRAINING), true,
                CharacterStats.classTypes.DRUID, true, 100, ActivityListItem.trainingTypes.ABILITY,
                "train", library.activeEvents, (!canTrain));
        ali[1].setCharacter(characters.getCharacterDoingActivity(ali[1].activity));


        // ***************************


        ali[2] = new ActivityListItem(library, CharacterStats.activities.SUPPORT_SKILL_TRAINING_STONES,
                aliScale, library.getCost(Library.purchaseItems.SKILL_TRAINING),
                true, CharacterStats.classTypes.NONE, true, 50, ActivityListItem.trainingTypes.SUPPORT_SKILL,
                "train", library.activeEvents, (!canSkill));
        ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity));

        // Now any other Activities as needed for this Building
        numAlis = 3;


        // numAlis is now 3, and the draw loop stops there, so ali slots beyond 2 left from another
        // building are never drawn. Every bubble shares one anchor: with a 1000x600 relative
        // window that is (350, 420).
        for (i = 00; i < numBanter; i++) {
            banterX[i] = relativeWindowWidth * 0.35f;
            banterY[i] = relativeWindowHeight * 0.7f;
        }

        for (i = 00; i < numClosed; i++) {
            closedX[i] = relativeWindowWidth * 0.35f;
            closedY[i] = relativeWindowHeight * 0.7f;
        }

        for (i = 00; i < numPromote; i++) {
            promoteX[i] = relativeWindowWidth * 0.35f;
            promoteY[i] = relativeWindowHeight * 0.7f;
        }
        buildingSetUp = true;
    }

    /**
     * Renders the Stones scene tinted by ambientLighting. Each channel is clamped to 0..1. While
     * lightningIndex is not -1, a flat 0.9 flash replaces the ambient value.
     */
    private void drawStones() {
        float lightRed, lightGreen, lightBlue;
        Color color;

        lightRed = MathUtils.clamp(ambientLighting, 0f, 1f);
        lightGreen = MathUtils.clamp(ambientLighting, 0f, 1f);
        lightBlue = MathUtils.clamp(ambientLighting, 0f, 1f);

        // Check to see if we have a lightning bolt in progress
        if (lightningIndex != -1) {
            lightRed = 0.90f;
            lightGreen = 0.90f;
            lightBlue = 0.90f;
        }
        color = new Color(lightRed, lightGreen, lightBlue, 1f);

        batch.begin();
        batch.setColor(color);

        int height, width;
        int y, backWidth, bottomPanelTileHeight;

        // The bottom panel height less a 5-pixel overlap, scaled. A 105-pixel region at uiScale 2
        // gives 200.
        bottomPanelTileHeight = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);

        // Raised, if needed, to span from the panel top to the window top. With a window 1080 high
        // and a panel height of 200, that minimum is 880.
        height = (int) (relativeWindowHeight + 10.0f * uiScale);
        // Make sure the background reaches down to the bottom panel.
        if (height < (myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale)) {
            height = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        }
        y = bottomPanelTileHeight;

        // We're given the current windowHeight and can deduce the width from it
        if (usingWideRightPanel) {
            width = (int) ((relativeWindowHeight * modifiedScreenAspectRatioRev) + 10.0f * uiScale + 10.0f * uiScale);
        } else {
            width = (int) (relativeWindowWidth + 20.0f * uiScale);
        }

        // On desktop the background fills the window above the bottom panel.
        backWidth = width;
        // On desktop the height is forced to the full space above the panel, and only the
        // background width is widened. Foreground placement still uses width.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            height = ((int) myWindowHeight - bottomPanelTileHeight);
            if (width < (int) (relativeWindowWidth + 20 * uiScale))
                backWidth = (int) (relativeWindowWidth + 20 * uiScale);
        }


        // Draws run back to front, so later calls cover earlier ones. The sky gets the full
        // height, while the exterior is only relativeWindowHeight tall.
        batch.draw(backTexture1, 0, y, backWidth, height);
        batch.draw(backTexture, 0, y, backWidth, relativeWindowHeight);

        // The stones start 20% to the left and are 140% wide, so their edges fall outside the
        // window.
        batch.draw(foreTexture2, -relativeWindowWidth * 0.2f, relativeWindowHeight * 0.5f, relativeWindowWidth * 1.4f, relativeWindowHeight * 0.70f);

        // If in Winter, then draw snow patches
        if (library.currentSeason == Building.Season.WINTER) {
            batch.draw(foreTexture3, -relativeWindowWidth * 0.1f, -relativeWindowHeight * 0.1f, relativeWindowWidth * 1.3f, relativeWindowHeight * 1.3f);
        }
        // Is there a Druid?
        if (foreTexture != null) {
            // Height is 70% of the relative window, and the width follows from the ratio so the
            // sprite keeps its proportions.
            batch.draw(foreTexture, width * 0.1f, y + 0.02f * relativeWindowHeight,
                    relativeWindowHeight * 0.70f * foreTextureRatio, relativeWindowHeight * 0.70f);
        }

        batch.draw(foreTexture1, 0, y, width * 0.444f, relativeWindowHeight * 0.248f);
        // If in Winter, then draw snow on top of bushes
        if (library.currentSeason == Building.Season.WINTER) {
            // Uses the same rectangle as the bush so the snow overlay lines up with it.
            batch.draw(foreTexture4, 0, y, width * 0.444f, relativeWindowHeight * 0.248f);
        }

        // Reset so the activity list is not tinted by the ambient light or the lightning flash.
        batch.setColor(fullColor);

        // Draw the Activity List Items
        y = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());
        // Entries stack downward from just below the top panel, right-aligned. Every step uses
        // ali[0]'s size. With y 800, height 100 and gap 10, the rows sit at 800, 690 and 580.
        for (int i = 0; i < numAlis; i++) {
            ali[i].draw(batch, (relativeWindowWidth - ali[0].getWidth()), (y - (gap + ali[0].getHeight()) * i));
        }

        if (batch.isDrawing()) {
            batch.end();
        }
    }

    /**
     * Sets up the Blacksmith interior with a single skill-training entry and a repair button.
     */
    private void setupBlacksmith() {
        Boolean constructionFinished;
        int i;

        totalCost = 0;

        constructionFinished = false;

        hideAllBuildingButtons();
        btnBackVisible = true;
        btnBackEnabled = true;
        btnRepairVisible = true;
        btnRepairEnabled = true;
        // Cast to int before being stored, so the fractional part is dropped. The repair button
        // sits on the same row as the back button.
        btnRepairX = (int) (relativeWindowHeight * modifiedScreenAspectRatioRev * 0.5f * buttonSizer);
        btnRepairY = btnBackY;

        toolTip = "The Blacksmith is a very busy man, mending the armors of those who return through the Gate. ";
        backTexture = library.getTownTR("smith_interior");

        foreTexture = library.getTownTR("smith");
        if (foreTexture != null)
            foreTextureRatio = (float) foreTexture.getRegionWidth() / (float) foreTexture.getRegionHeight();

        foreTexture1 = library.getTownTR("anvil_big");
        if (foreTexture1 != null)
            foreTextureRatio1 = (float) foreTexture1.getRegionWidth() / (float) foreTexture1.getRegionHeight();

        foreTexture2 = library.getTownTR("smith1");
        if (foreTexture2 != null)
            foreTextureRatio1 = (float) foreTexture2.getRegionWidth() / (float) foreTexture2.getRegionHeight();

        setupBuildingBanter(CharacterStats.activities.BLACKSMITH,
                CharacterStats.activities.NONE,
                CharacterStats.activities.ARMORS_SKILL_TRAINING_BLACKSMITH,
                CharacterStats.activities.NONE,
                CharacterStats.activities.NONE,
                constructionFinished);

        // With no one present, the smith sprites are removed and repair is disabled, but the
        // button stays visible and the anvil remains.
        if (noCharacter)
        {
            // If no one is here, remove the Blacksmith
            // and use tooltip to explain that there is no one here.
            foreTexture = null;
            foreTexture2 = null;
            btnRepairEnabled = false;

            toolTip = "The Blacksmith is not currently in. ";
        }

        // Now any other Activities as needed for this Building
        numAlis = 1;

        // ******************* Setup Activity List *******************
        // There are no Main Activities, so no need to worry about those here.

        // Now set up any support Activities available here.
        ali[0] = new ActivityListItem(library, CharacterStats.activities.ARMORS_SKILL_TRAINING_BLACKSMITH, aliScale, library.getCost(Library.purchaseItems.SKILL_TRAINING), true,
                CharacterStats.classTypes.NONE, true, 50, ActivityListItem.trainingTypes.ARMORS_SKILL, "train", library.activeEvents, (!canSkill));
        // Only slot 0 is filled, and numAlis is 1, so other slots are skipped when drawing.
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));


        // All bubbles share one anchor at 49% across and 75% up the relative window.
        for (i = 00; i < numBanter; i++) {
            banterX[i] = relativeWindowWidth * 0.49f;
            banterY[i] = relativeWindowHeight * 0.75f;
        }

        for (i = 00; i < numClosed; i++) {
            closedX[i] = relativeWindowWidth * 0.49f;
            closedY[i] = relativeWindowHeight * 0.75f;
        }

        for (i = 00; i < numPromote; i++) {
            promoteX[i] = relativeWindowWidth * 0.49f;
            promoteY[i] = relativeWindowHeight * 0.75f;
        }
        buildingSetUp = true;
    }

    private void drawBlacksmith() {
        int height, width;
        int y, backWidth, bottomPanelTileHeight;

        // Full color: this interior does not use ambient lighting or the lightning flash.
        batch.setColor(fullColor);
        batch.begin();

        bottomPanelTileHeight = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);

        height = (int) (relativeWindowHeight + 10.0f * uiScale);
        // Make sure the background reaches down to the bottom panel.
        if (height < (myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale)) {
            height = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        }
        y = bottomPanelTileHeight;

        if (usingWideRightPanel) {
            // We're given the current windowHeight and can deduce the width from it
            width = (int) ((relativeWindowHeight * modifiedScreenAspectRatioRev) + 10.0f * uiScale);
        } else {
            width = (int) (relativeWindowWidth + 20.0f * uiScale);
        }
        // On desktop the background fills the window above the bottom panel.
        backWidth = width;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            height = ((int) myWindowHeight - bottomPanelTileHeight);
            if (width < (int) (relativeWindowWidth + 20 * uiScale))
                backWidth = (int) (relativeWindowWidth + 20 * uiScale);
        }
        batch.draw(backTexture, 0, y, backWidth, height);

        // Each sprite is drawn only when its region was found, or kept by setup.
        if (foreTexture != null) {
            batch.draw(foreTexture, width * 0.17f, relativeWindowHeight * 0f + y,
                    relativeWindowHeight * 0.80f * foreTextureRatio, relativeWindowHeight * 0.80f);
        }
        if (foreTexture1 != null) {
            batch.draw(foreTexture1, width * 0.25f, relativeWindowHeight * 0.0f + y,
                    relativeWindowHeight * 0.20f * foreTextureRatio1, relativeWindowHeight * 0.20f);
        }
        if (foreTexture2 != null) {
            batch.draw(foreTexture2, width * 0.17f, relativeWindowHeight * 0.0f + y,
                    relativeWindowHeight * 0.80f * foreTextureRatio, relativeWindowHeight * 0.255f);
        }

        // Same list layout as the Stones: stacked down from below the top panel using ali[0]'s
        // size.
        y = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());
        // Draw Activity List
        for (int i = 0; i < numAlis; i++) {
            ali[i].draw(batch, (relativeWindowWidth - ali[0].getWidth()), (y - (gap + ali[0].getHeight()) * i));
        }
        if (batch.isDrawing()) {
            batch.end();
        }
    }


}
