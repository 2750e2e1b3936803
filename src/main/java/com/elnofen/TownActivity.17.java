package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Town screen for the job board and the armory. Each setup method fills ali, the tooltip and the
 * foreground textures. Its draw method then only lays those items out, so setup must run before
 * draw.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    Library library;
    CharacterList characters;
    private float gap;


    Boolean usingWideRightPanel;
    SpriteBatch batch;
    private Sprite btnUp;
    private TextureRegion backTexture;

    private float btnUpX;
    private float btnUpY;
    private float btnDownX;
    private float btnDownY;
    private float uiScale;
    private float myWindowHeight;
    private float originalUIScale;
    private float aliScale;
    private float jobScale;
    private TextureRegion leftPanelTexture;
    private TextureRegion topPanelTexture;
    private TextureRegion bottomPanelTexture;

    private Boolean btnBackEnabled;
    private Boolean btnUpEnabled;
    private Boolean btnUpVisible;
    private Boolean btnDownVisible;
    private Boolean btnDownEnabled;
    private int firstJobToDisplay;
    private Boolean btnBackVisible;
    private float modifiedScreenAspectRatioRev;
    float[] banterX;
    float[] banterY;
    float[] promoteX;
    float[] promoteY;
    float[] closedX;
    float[] closedY;
    private String toolTip;
    int numBanter;
    int numClosed;
    int numPromote;
    CharacterStats.activities[] banterType;
    CharacterStats.activities[] promoteType;
    CharacterStats.activities[] closedType;

    private TextureRegion foreTexture;
    private TextureRegion foreTexture1;
    private TextureRegion foreTexture2;
    private float foreTextureRatio;
    private float foreTextureRatio1;
    private float foreTextureRatio2;

    float relativeWindowWidth;
    float relativeWindowHeight;

    final Color fullColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);

    ActivityListItem[] ali;
    int numAlis;
    Boolean buildingSetUp;
    int totalCost;

    Boolean canMain;
    Boolean canTrain;
    Boolean canSkill;
    Boolean canCure;
    Boolean noCharacter;

    /**
     * Builds one ActivityListItem per pending job followed by one per pending quest. Entry i in
     * ali matches the i-th item of the jobs list and then the quests list, and drawJobs indexes
     * ali in that same order. The ali array must therefore hold jobs plus quests, and neither list
     * may change between setup and draw.
     */
    private void setupJobs() {
        totalCost = 0;

        // Both lists get jobScale before their items are measured or drawn.
        library.jobsList.setScale(jobScale);
        library.questItemsList.setScale(jobScale);
        hideAllBuildingButtons();

        btnBackVisible = true;

        btnBackEnabled = true;
        btnUpVisible = true;
        btnDownVisible = true;
        btnUpX = (int) (relativeWindowWidth - btnUp.getRegionWidth() * uiScale + (leftPanelTexture.getRegionWidth()-40) * uiScale);
        // Offsets from the top panel use originalUIScale, the same as startY in drawJobs, so the
        // button lines up with the list.
        btnUpY = (int) (myWindowHeight - btnUp.getRegionHeight() * uiScale - (topPanelTexture.getRegionHeight() + 60) * originalUIScale);
        // Up and down buttons share one column.
        btnDownX = btnUpX;
        btnDownY = (int) ((bottomPanelTexture.getRegionHeight() * uiScale + 80) * uiScale);

        toolTip = "These are the job listings that are available. Some jobs require one person committed for a month. Others require an expedition.";
        // foreground
        foreTexture = library.getTownTR("job_listings");
        if (foreTexture != null) {
            foreTextureRatio = (float) foreTexture.getRegionWidth()/(float) foreTexture.getRegionHeight();
        }

        // If any single player is blocked from jobs, prevented is set and every job item is
        // created disabled.
        Boolean prevented = false;

        for (int c = 0; c < characters.getPlayers().size(); c++) {
            if (((CharacterRenderer) characters.getPlayers().get(c)).stats.activityBlocked(library, CharacterStats.activities.JOBS)) {
                prevented = true;
            }
        }

        // jobs are blocked for everyone when a character is blocked from jobs; quests are only blocked by world or unlock requirements
        numAlis = 0;
        for (Job j : library.jobsList.getPendingJobs()) {
            Log.i("TownActivity", "Setting up job ALI for " + j.task.name);
            numAlis++;
            // The price shown is payLevel times minLevel, so payLevel 10 with minLevel 3 gives 30.
            ali[numAlis - 1] = new ActivityListItem(library, CharacterStats.activities.JOBS, uiScale * 1.5f, j.task.payLevel * j.minLevel, true, CharacterStats.classTypes.valueOf(j.task.restrictClass), false, 0, ActivityListItem.trainingTypes.NONE, "take this job for a month", library.activeEvents, prevented);
            ali[numAlis - 1].setCharacter(j.getAssignedCharacter());
            ali[numAlis - 1].internalID = j.task.UID;
        }
        for (QuestItem q : library.questItemsList.getPendingQuests()) {
            Boolean unavailable = false;
            String reason = "";
            Log.i("TownActivity", "Setting up quest ALI for " + q.getQuest().name + " limitWorlds=" + q.getQuest().limitWorlds);
            // An empty limitWorlds skips both checks, so the quest stays available.
            if (!q.getQuest().limitWorlds.equals("")) {
                // Only the first character of limitWorlds is used as the world key.
                String w = q.getQuest().limitWorlds.substring(0, 1);
                if (!w.equals("E")) {
                    Log.i("TownActivity", "world " + w + " unlocked=" + library.isExpansionUnlocked(w) + " downloaded=" + library.isExpansionDownloaded(w));
                    // A quest for any world other than "E" needs that world both unlocked and
                    // downloaded.
                    if (!library.isExpansionUnlocked(w) || !library.isExpansionDownloaded(w)) {
                        reason = "(" + "requires " + library.getWorld(w).name + " DLC" + ")";
                        Log.i("TownActivity", "Not Available: " + reason);
                        unavailable = true;
                    }
                }else{
                    // minimum level check
                    if(q.getQuest().minLevel >=5 && !ScreenManager.getInstance().getGameSettings().isRegistered()){
                        reason = "(" + "requires unlocking game" + ")";
                        unavailable = true;
                    }
                }
            }
            numAlis++;
            ali[numAlis - 1] = new ActivityListItem(library, CharacterStats.activities.QUESTS, uiScale * 1.5f, 0, true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "accept this job for the party", library.activeEvents, unavailable);
            // A reason is only set when the quest is unavailable, so available quests carry no
            // message.
            if(!reason.equals("")){
                ali[numAlis-1].setRequiresMessage(reason);
            }
            // An accepted quest shows the main player as its assignee. Otherwise it shows none.
            if (q.accepted) {
                ali[numAlis - 1].setCharacter(characters.getMainPlayer());
            } else {
                ali[numAlis - 1].setCharacter(null);
            }
            ali[numAlis - 1].internalID = q.UID;
        }
        Log.i("TownActivity", "numALIs=" + numAlis);
        numBanter = 0;

        // Marks the building as ready for drawing.
        buildingSetUp = true;
    }


    private void drawJobs() {
        float backMessagesStart = uiScale * 20;

        batch.setColor(fullColor);
        btnUpVisible = true;
        btnDownVisible = true;
        // Up is only usable once the window has scrolled past the first row.
        btnUpEnabled = firstJobToDisplay > 0;

        Gdx.gl.glClearColor(0.85f, 0.77f, 0.59f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        // The bottom panel's top edge is the baseline, overlapping it by 5 unscaled pixels.
        int renderY = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        if (usingWideRightPanel) {
            // rendered on top of jobs
        } else {
            // rendered on top of jobs
        }
        // Height is a quarter of the window height, and the width keeps the texture's aspect
        // ratio.
        batch.draw(foreTexture, 0.05f*relativeWindowHeight, renderY + 0.4f*relativeWindowHeight, relativeWindowHeight*0.25f*foreTextureRatio, 0.25f*relativeWindowHeight);
        // draw widgets
        int startY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale);

        // draw jobs, at most three at a time starting from firstJobToDisplay
        int drawY = startY;
        // The batch is ended before the rows. SpriteBatch throws if end is called while not
        // drawing, hence the isDrawing check afterwards.
        batch.end();

        int numJobs = library.jobsList.getPendingJobs().size();
        int numQuests = library.questItemsList.getPendingQuests().size();
        int currentJob = 0;
        float rowHeight = 0;

        for (Job j : library.jobsList.getPendingJobs()) {
            // Only three rows are shown: indices firstJobToDisplay through firstJobToDisplay + 2.
            // With firstJobToDisplay 2, rows 2, 3 and 4 are drawn. Rows outside the window are
            // disabled, so only visible items stay enabled.
            if (currentJob >= firstJobToDisplay && currentJob <= firstJobToDisplay + 2) {
                // Rows stack downward from startY. rowHeight sums only the heights of rows already
                // drawn.
                float rowY = drawY - rowHeight;
                j.draw(batch, relativeWindowWidth * 0.23f, rowY, relativeWindowWidth * 0.76f, ali[currentJob].getWidth(), backMessagesStart);
                rowHeight += j.getHeight();
                // The item sits inside its row, inset by backMessagesStart from the left and below
                // the row's top.
                ali[currentJob].draw(batch, relativeWindowWidth * 0.23f + backMessagesStart, rowY - backMessagesStart - ali[currentJob].getHeight());
                ali[currentJob].setEnabled(true);
            } else {
                ali[currentJob].setEnabled(false);
            }
            currentJob++;
        }

        for (QuestItem q : library.questItemsList.getPendingQuests()) {
            if (currentJob >= firstJobToDisplay && currentJob <= firstJobToDisplay + 2) {
                float rowY = drawY - rowHeight;
                q.draw(batch, characters, relativeWindowWidth * 0.23f, rowY, relativeWindowWidth * 0.76f, ali[currentJob].getWidth(), backMessagesStart);
                rowHeight += q.getHeight();
                ali[currentJob].draw(batch, relativeWindowWidth * 0.23f + backMessagesStart, rowY - backMessagesStart - ali[currentJob].getHeight());
                ali[currentJob].setEnabled(true);
            } else {
                ali[currentJob].setEnabled(false);
            }
            currentJob++;
        }
        if (batch.isDrawing()) {
            batch.end();
        }
        // Down is disabled with one or no items, or when the last index is at the top. With 2 jobs
        // and 3 quests, that is firstJobToDisplay 4.
        btnDownEnabled = !(numAlis <= 1 || firstJobToDisplay == numJobs + numQuests - 1);
    }

    /**
     * Decides which activities of a building can be used and fills the banter, closed and promote
     * lists. Activities passed as NONE are ignored. The counts are reset here, but canMain,
     * canTrain, canSkill and canCure are only ever set to true.
     */
    private void setupBuildingBanter(CharacterStats.activities building, CharacterStats.activities train, CharacterStats.activities skill, CharacterStats.activities service, CharacterStats.activities cure, Boolean fullyClosed) {
        noCharacter = false;
        numBanter = 0;
        numClosed = 0;
        numPromote = 0;
        banterType[0] = CharacterStats.activities.NONE;
        banterType[1] = CharacterStats.activities.NONE;
        banterType[2] = CharacterStats.activities.NONE;
        banterType[3] = CharacterStats.activities.NONE;
        if (building != CharacterStats.activities.NONE) {
            canMain = true;
        }
        if (train != CharacterStats.activities.NONE) {
            canTrain = true;
        }
        if (skill != CharacterStats.activities.NONE) {
            canSkill = true;
        }
        if (cure != CharacterStats.activities.NONE) {
            canCure = true;
        }

        Boolean somethingCloses = false;

        // This pass must finish before the next one, which reads noCharacter and somethingCloses.
        // Any event on one of the building's activities can hide the character or close
        // everything.
        for (Event e : library.activeEvents) {
            if (e.activity != CharacterStats.activities.NONE) {
                if (e.activity == building || e.activity == train || e.activity == skill || e.activity == cure) {
                    // event affects a whole building, so don't create any buttons for it
                    if (e.hideCharacter) {
                        noCharacter = true;
                    }
                    if (e.preventsAll) {
                        somethingCloses = true;
                    }
                }
            }
        }

        // check for events
        for (Event e : library.activeEvents) {
            if (e.activity == building) {
                if (e.prevents) {
                    // A closed marker is only added while the character is shown, unless the
                    // building is fullyClosed.
                    if (!noCharacter || fullyClosed) {
                        numClosed++;
                        closedType[numClosed - 1] = building;
                    }
                    canMain = false;
                } else if (e.priceModifier < 0 && !somethingCloses && !noCharacter) {
                    numPromote++;
                    promoteType[numPromote - 1] = building;
                }
            }
            if (e.prevents) {
                if (e.activity == train) {
                    if (e.activity == train) {
                        if (e.prevents) {
                            if (!noCharacter || fullyClosed) {
                                numClosed++;
                                closedType[numClosed - 1] = train;
                            }
                            canTrain = false;
                        } else if (e.priceModifier < 0 && !somethingCloses && !noCharacter) {
                            numPromote++;
                            promoteType[numPromote - 1] = train;
                        }
                    }
                }
                if (e.prevents) {
                    if (e.activity == skill) {
                        if (e.activity == skill) {
                            if (e.prevents) {
                                if (!noCharacter || fullyClosed) {
                                    numClosed++;
                                    closedType[numClosed - 1] = skill;
                                }
                                canSkill = false;
                            } else if (e.priceModifier < 0 && !somethingCloses && !noCharacter) {
                                numPromote++;
                                promoteType[numPromote - 1] = skill;
                            }
                        }
                    }

                }
                if (e.prevents) {
                    if (e.activity == cure) {
                        if (e.activity == cure) {
                            if (e.prevents) {
                                if (!noCharacter || fullyClosed) {
                                    numClosed++;
                                    closedType[numClosed - 1] = cure;
                                }
                                canCure = false;
                            } else if (e.priceModifier < 0 && !somethingCloses && !noCharacter) {
                                numPromote++;
                                promoteType[numPromote - 1] = cure;
                            }
                        }
                    }

                }

            }
        }

        // Banter fills in a fixed order: service, main, train, skill, cure. While something
        // closes, only service can appear.
        if (!noCharacter) {
            if (service != CharacterStats.activities.NONE) {
                numBanter++;
                banterType[numBanter - 1] = service;
            }
            if (canMain && !somethingCloses) {
                numBanter++;
                banterType[numBanter - 1] = building;
            }
            if (canTrain && !somethingCloses) {
                numBanter++;
                banterType[numBanter - 1] = train;
            }
            if (canSkill && !somethingCloses) {
                numBanter++;
                banterType[numBanter - 1] = skill;
            }
            if (canCure && !somethingCloses) {
                numBanter++;
                banterType[numBanter - 1] = cure;
            }

        } else {
            // With the character hidden, every activity of the building is unusable.
            canTrain = false;
            canCure = false;
            canSkill = false;
            canMain = false;
        }
    }

    private void setupArmory() {
        totalCost = 0;
        hideAllBuildingButtons();
        btnBackVisible = true;

        btnBackEnabled = true;
        toolTip = "The Armory is a rough place where the Master-at-Arms hones warriors' battle skills. Don't go in if you're afraid of bruises. ";
        backTexture = library.getTownTR("armory_interior");
        // foreground
        foreTexture = library.getTownTR("master_at_arms");
        if (foreTexture != null) {
            foreTextureRatio = (float) foreTexture.getRegionWidth()/(float) foreTexture.getRegionHeight();
        }
        foreTexture1 = library.getTownTR("dummy");
        if (foreTexture1 != null) {
            foreTextureRatio1 = (float) foreTexture1.getRegionWidth()/(float) foreTexture1.getRegionHeight();
        }
        foreTexture2 = library.getTownTR("archery_target");
        if (foreTexture2!= null) {
            foreTextureRatio2 = (float) foreTexture2.getRegionWidth()/(float) foreTexture2.getRegionHeight();
        }

        // The armory has no service or cure activity. This must run before the items below, which
        // read canMain, canTrain and canSkill.
        setupBuildingBanter(CharacterStats.activities.ARMORY, CharacterStats.activities.ABILITY_TRAINING_ARMORY, CharacterStats.activities.OFFENSE_SKILL_TRAINING_ARMORY, CharacterStats.activities.NONE, CharacterStats.activities.NONE, false);



        // Clearing foreTexture makes drawArmory skip the Master-at-Arms, since it checks each
        // texture for null.
        if (noCharacter) {
            // hide the Master-at-Arms
            foreTexture = null;

            toolTip = "The Master-at-Arms is not currently in so the arena is shut down. ";

        }
        // The last argument disables the item when its activity is not usable.
        ali[0] = new ActivityListItem(library, CharacterStats.activities.ARMORY, aliScale, library.getCost(Library.purchaseItems.PRACTICE), true, CharacterStats.classTypes.NONE, false, 0, ActivityListItem.trainingTypes.NONE, "practice", library.activeEvents, !canMain);
        ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));

        ali[1] = new ActivityListItem(library, CharacterStats.activities.ABILITY_TRAINING_ARMORY, aliScale, library.getCost(Library.purchaseItems.ABILITY_TRAINING), true, CharacterStats.classTypes.FIGHTER, true, 100, ActivityListItem.trainingTypes.ABILITY, "train", library.activeEvents, !canTrain);
        ali[1].setCharacter(characters.getCharacterDoingActivity(ali[1].activity));

        ali[2] = new ActivityListItem(library, CharacterStats.activities.OFFENSE_SKILL_TRAINING_ARMORY, aliScale, library.getCost(Library.purchaseItems.SKILL_TRAINING), true, CharacterStats.classTypes.NONE, true, 50, ActivityListItem.trainingTypes.OFFENSE_SKILL, "train", library.activeEvents, !canSkill);
        ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity));

        // Banter, closed and promote markers all share one spot: 51% of the window width and 72%
        // of its height.
        numAlis = 3;

        for (int b = 0; b < numBanter; b++) {
            banterX[b] = relativeWindowWidth * 0.51f;
            banterY[b] = relativeWindowHeight * .72f;
        }

        for (int b = 0; b < numClosed; b++) {
            closedX[b] = relativeWindowWidth * 0.51f;
            closedY[b] = relativeWindowHeight * .72f;
        }
        for (int b = 0; b < numPromote; b++) {
            promoteX[b] = relativeWindowWidth * 0.51f;
            promoteY[b] = relativeWindowHeight * .72f;
        }

        buildingSetUp = true;
    }

    private void drawArmory() {
        batch.setColor(fullColor);
        batch.begin();
        int renderY = (int) ((bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        // draw background
        int renderWidth = (int) (relativeWindowHeight * modifiedScreenAspectRatioRev + 10 * uiScale);

        if (!usingWideRightPanel) {
            renderWidth = (int) (relativeWindowWidth + 20 * uiScale);
        }

        int renderHeight = (int) (relativeWindowHeight + 10 * uiScale);
        // need to factor in width of panels
        if (renderHeight < myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale) {
            renderHeight = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight() - 5) * uiScale);
        }
        // on desktop the background fills the window above the bottom panel and at least the map width
        int backWidth = renderWidth;
        // On desktop the background fills the window above the bottom panel and is at least the
        // window width plus 20 scaled pixels. Foreground positions still use renderWidth.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            renderHeight = (int) myWindowHeight - renderY;
            if (renderWidth < (int) (relativeWindowWidth + 20 * uiScale)) {
                backWidth = (int) (relativeWindowWidth + 20 * uiScale);
            }
        }
        batch.draw(backTexture, 0, renderY, backWidth, renderHeight);
        // draw foreground objects

        if (foreTexture2 != null) {
            batch.draw(foreTexture2, renderWidth*0.05f, 0.2f*relativeWindowHeight,  0.4f*relativeWindowHeight*foreTextureRatio2, 0.4f*relativeWindowHeight);
        }
        if (foreTexture1 != null) {
            batch.draw(foreTexture1, renderWidth*0.45f, 0.15f*relativeWindowHeight,  0.4f*relativeWindowHeight*foreTextureRatio1, 0.4f*relativeWindowHeight);
        }
        if (foreTexture != null) {
            batch.draw(foreTexture, renderWidth*0.15f, 0*relativeWindowHeight,  0.8f*relativeWindowHeight*foreTextureRatio, 0.8f*relativeWindowHeight);
        }

        // draw widgets
        int startY = (int) (myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - ali[0].getHeight());

        for (int p = 0; p < numAlis; p++) {
            // All items use ali[0]'s size. With height 60 and gap 10, item 2 is placed at startY -
            // 140.
            ali[p].draw(batch, relativeWindowWidth - ali[0].getWidth(), startY - (gap + ali[0].getHeight()) * p);
        }

        if (batch.isDrawing()) {
            batch.end();
        }
    }

}
