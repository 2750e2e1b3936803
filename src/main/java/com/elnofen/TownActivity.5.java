package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.codedisaster.steamworks.SteamAPI;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    private TextureRegion leftPanelTexture;
    private TextureRegion bottomPanelTexture;
    private Sprite btnBack;
    private float myWindowWidth, myWindowHeight;
    float relativeWindowWidth, relativeWindowHeight;
    private float rightEdge;
    private CalloutWindow tipWindow;
    final Color fullColor = new Color(1f, 1f, 1f, 1f);
    final Color black = new Color(0f, 0f, 0f, 1f);
    private Boolean tipWindowRefreshed;
    private Boolean loadedGame;
    private int tutorialIndex;
    private Boolean waitScreen;
    private Boolean didFirstWaitPass;
    private Boolean updateWaitScreen;
    private String waitTitle;
    private float waitCounter;
    private Boolean triggerScreenWipe;
    Boolean usingWideRightPanel;
    CharacterListItem.sizes npcListSize;
    private float uiScale, bsScale, upScale;
    private Boolean alreadyDisposed;
    private Boolean npcsSetup;
    private Boolean phoneMode;
    private Boolean mainCharacterIsLevel1;
    BuySellWindow bsDialog;
    SettingsDialog stDialog;
    UpgradeWindow upDialog;
    SplitLootWindow lootDialog;
    private float pauseCountdown;
    private float lastSteamAPICall;
    private Boolean pauseAction;
    private Boolean mainCharacterHasLoot;
    private Boolean mainCharacterOwnsWeapon;
    private Boolean didASave;
    private Boolean didALoad;
    private Boolean anyoneHasDamagedArmor;
    private Boolean anyoneLowMorale;
    int lightningIndex;
    int soundCountdown;
    String effectSoundName;
    long effectSoundId;
    Sound effectSound;
    int effectSoundFreq, effectSoundVariants;
    Boolean useEffectCountdown;
    Boolean npcDiseased, npcCursed;
    Boolean blink;
    float blinkCounter;
    private Boolean btnNewsEnabled, btnTimeEnabled, btnBackVisible;
    Building selectedBuilding, currentBuilding;
    Boolean buildingSetUp;
    float ambientLighting, weatherOffset, timerCountdown, noSpeechTimerCountdown, moonSize;
    private Boolean waitForConfirm;
    private actions pendingAction;

    int numBanter, numClosed, numPromote;
    float elapsedTime;
    Boolean hasNugget;

    ArrayList<News> newsLog;

    CharacterList characters;
    Library library;
    private int gameFPS;
    SpriteBatch batch;
    CharacterListView cListView;
    CharacterListView npcListView;
    private ConfirmDialog confirmDialog;
    ArrayList<Building> buildingList;

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0.85f, 0.77f, 0.59f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        triggerScreenWipe = false;

        // The exit request never overrides a queued action. It is picked up on a later frame once
        // pendingAction is back to NOTHING.
        if (ScreenManager.getInstance().getGame().getExitGameFlag() && pendingAction == actions.NOTHING) {
            pendingAction = actions.EXIT_GAME;
        }

        // Steam callbacks are throttled to one call per 0.5 s of accumulated frame time, not one
        // per frame.
        if (ScreenManager.getInstance().getGame().steamInitialized()) {
            lastSteamAPICall -= delta;
            if (lastSteamAPICall < 0f) {
                lastSteamAPICall = 0.5f;
                SteamAPI.runCallbacks();
            }
        }
        //padding between multipanel label and divider line
        float bottomPanelOffset = (float)(bottomPanelTexture.getRegionHeight()-5) * uiScale;

        elapsedTime += delta;
        // While the countdown runs, pauseAction holds off banter, the weather and sound timer, and
        // pending actions. Rendering is requested each frame so the countdown keeps advancing.
        if (pauseCountdown > 0) {
            Log.i("TownActivity", "pause:" + pauseCountdown);
            pauseCountdown -= delta;
            Gdx.graphics.requestRendering();
            pauseAction = true;
            if (pauseCountdown <= 0) {
                pauseCountdown = 0;
            }
        } else {
            pauseAction = false;
        }

        // Any of these conditions puts up the wait screen. The setup work is done in the
        // wait-screen branch below, so waitCounter is reset here.
        if (library.startingNewGame || !library.initialized || loadedGame) {

            Log.i("TownActivity", "starting new game", true);
            startWaitScreen(waitTitle);
            waitCounter = 0;
            library.startingNewGame = false;
        }

        if (library.errorLoadingMap && npcsSetup == false ) {
            npcsSetup = true;
            // Refunds a gate ticket for every expedition player except one. With 4 expedition
            // players, 3 ticket costs are added back. npcsSetup makes this run only once.
            library.money += (characters.getExpeditionPlayers().size()-1) * (library.getCost(Library.purchaseItems.GATE_TICKET));

            Log.i("TownActivity", "Setting up NPC List View: " + library.getNPCs().size(), true);

            npcListView = new CharacterListView(library, library.getNPCs(),  CharacterListView.clOrientations.HORIZONTAL, npcListSize,
                    CharacterListItem.clLayouts.NORMAL, relativeWindowWidth * 0.5f, (bottomPanelTexture.getRegionHeight()) * uiScale, (relativeWindowWidth * 1f), 2, false, false);
            npcListView.visible = false;
            npcListView.scrollingEnabled = false;
            loadNPCs();

            // The size is applied after loadNPCs so the widths reflect the NPCs just loaded.
            npcListView.setSize(npcListSize); //update the widths
            npcListView.updateCharacters();
            // Placed right of the left panel plus 1.33 back-button widths, and 25 px above the
            // bottom panel plus the list's own box height.
            npcListView.setPosition((leftPanelTexture.getRegionWidth() * uiScale) + ((((btnBack.getRegionWidth() * 1.33f) * uiScale))),
                    (bottomPanelTexture.getRegionHeight() + 25) * uiScale + npcListView.getBoxHeight());

            loadCharacters();
        }

        if (waitScreen || waitCounter > 0) {

            updateWaitScreen();

            if (library.returnToTown || !library.initialized || loadedGame) {

                Log.i("TownActivity", "Returned to Town", true);

                library.returnToTown = false;
                // Non-players are removed before the average level is taken, so merchant stock is
                // set up from the party's own levels.
                characters.removeNonPlayers();

                float averageCharacterLevel = characters.getAverageLevel();
                if (!library.merchantSetup) {
                    library.setupTownMerchant(averageCharacterLevel);
                }
                if (!library.fairMerchantSetup) {
                    library.setupFairMerchant(averageCharacterLevel);
                }

                //need to reload the party characters  each time we return from the expedition
                loadCharacters();
                // A loaded game keeps its saved month and NPCs. A fresh start (not yet
                // initialized) populates NPCs with the true flag and does not advance the month.
                if (!loadedGame) {
                    if (library.initialized) {
                        advanceMonth();
                        library.populateNPCs(characters, false);
                    } else {
                        library.populateNPCs(characters, true);
                    }
                }

                Log.i("TownActivity", "Setting up NPC List View: " + library.getNPCs().size(), true);

                npcListView = new CharacterListView(library, library.getNPCs(),  CharacterListView.clOrientations.HORIZONTAL, npcListSize,
                        CharacterListItem.clLayouts.NORMAL, relativeWindowWidth * 0.5f, (bottomPanelTexture.getRegionHeight()) * uiScale, (relativeWindowWidth * 1f), 2, false, false);
                npcListView.visible = false;
                npcListView.scrollingEnabled = false;
                loadNPCs();

                npcListView.setSize(npcListSize); //update the widths
                npcListView.updateCharacters();
                npcListView.setPosition((leftPanelTexture.getRegionWidth() * uiScale) + ((((btnBack.getRegionWidth() * 1.33f) * uiScale))),
                        (bottomPanelTexture.getRegionHeight() + 25) * uiScale + npcListView.getBoxHeight());

                // Branch order matters: a map-load error wins over the tutorial, the tutorial over
                // a return from death, and a death over a normal expedition return.
                if (library.errorLoadingMap) {
                    endWaitScreen();
                    pendingAction = actions.RETURN_FROM_COMBAT;
                } else if (library.ranTutorial) {
                    characters.getMainPlayer().stats.setCurrentActivity(CharacterStats.activities.NONE); //reset this so it's workable
                    //update status icon
                    cListView.getCharacterListItem(characters.getMainPlayer()).updateActivity();
                    cListView.getCharacterListItem(characters.getMainPlayer()).updateStatus();
                    Log.i("TownActivity", "ranTutorial was true");

                    // Saves only if this session has neither saved nor loaded yet. The tutorial
                    // callouts below wait for didASave or didALoad.
                    if (!didALoad && !didASave) {
                        Log.i("TownActivity", "ranTutorial: telling it to save");
                        pendingAction = actions.SAVE;
                        handlePendingAction();
                    }

                    endWaitScreen();
                } else if (library.backFromTheDead) {
                    characters.getMainPlayer().stats.setCurrentActivity(CharacterStats.activities.NONE); //reset this so it's workable
                    //update status icon
                    cListView.getCharacterListItem(characters.getMainPlayer()).updateActivity();
                    cListView.getCharacterListItem(characters.getMainPlayer()).updateStatus();
                    endMonth(false, false);
                } else if (library.initialized && !loadedGame) {
                    //we just returned from the expedition

                    if (characters.getPlayersForLoot().size() == 1) {
                        //returned alone - auto dismiss this and split the loot dialog
                        returnFromCombat();
                        lootDialog = null;
                        endMonth(false, true);
                    } else {
                        // Loot share starts at 80% and moves 3% per charisma point away from 8.
                        // Charisma 12 gives 0.92 and charisma 5 gives 0.71. No clamp is applied
                        // here.
                        float targetLootPercent = 0.8f  + ((float)(characters.getMainPlayer().stats.charisma - 8) * 0.03f);
                        lootDialog = new SplitLootWindow(rightEdge * 0.05f, myWindowHeight * 0.05f, rightEdge * 0.9f, myWindowHeight * 0.9f, bsScale, characters.getPlayersForLoot(), library, targetLootPercent);
                    }
                } else {

                    Log.i("TownActivity", "hit this spot");

                    String newFolderToCreate = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
                    String newPath = "data\\saved_games\\" + newFolderToCreate;

                    Log.i("TownActivity", "LastLoadedGameFolder=" + newFolderToCreate);
                    // A save is started only when a folder name is known and that folder does not
                    // yet exist under data\saved_games.
                    if (!newFolderToCreate.equals("") && !Gdx.files.local(newPath).exists()) {
                        Log.i("TownActivity", "setting game save from render branch");
                        setGameState(ScreenManager.GameState.SAVING);

                        if (stDialog != null && stDialog.isVisible()) {
                            stDialog.refreshDisplay();
                        }
                    }

                    // When a save was just started for a loaded game that is returning to town,
                    // the wait screen is left open here.
                    if ((loadedGame && !library.returnToTown) || (newFolderToCreate.equals(""))) {
                        endWaitScreen();
                    }
                }

                //Check if the current character of interest has any loot
                int numLoot = characters.getMainPlayer().getInventoryLoot().size();
                Log.i("TownActivity", "numLoot=" + numLoot);
                mainCharacterHasLoot = numLoot > 0;

                mainCharacterOwnsWeapon = characters.getMainPlayer().ownsAWeapon( true);

                // Set only after the whole return-to-town setup, so the !initialized conditions
                // above stop retriggering on the next frame.
                library.initialized = true;

                if (currentBuilding != null && currentBuilding.action == Building.Actions.TAVERN) {
                    npcListView.visible = true;
                }

                // Cleared last, because every check above relies on it during this single pass.
                loadedGame = false; //we only want this to happen once
            }
        } else {

            if (upgradeDialogOpen()) {
                updateUpgradeWindow();
                //disable buttons until dialog is closed
                updateCharacterInfoDialog();
            } else {

                if (!pauseAction) {
                    //check for open banter here
                    if (!(cListView != null && cListView.isPanning()) && !tipWindow.isVisible() && noSpeechTimerCountdown <= 0 && !confirmDialog.isVisible() && !newsDialogOpen()) {
                        // MathUtils.random(100) is inclusive, giving 101 outcomes. Values 0 and 1
                        // (about 2%) give banter. Value 2, or 2 to 5 when an NPC is diseased or
                        // cursed, gives a morale speech.
                        int r = MathUtils.random(100);
                        int moraleCheckThreshold = 2;
                        if (npcDiseased || npcCursed) {
                            moraleCheckThreshold = 5;
                        }

                        if (r < 2) {
                            doBanterSpeech();
                        } else if (r <= moraleCheckThreshold) {

                            // A morale speech needs at least two entries in the list, because
                            // entry 0 is excluded from the pick.
                            if (cListView != null && cListView.charList.size() > 1) {
                                int rMorale = MathUtils.random(100);
                                if (npcDiseased && rMorale>=50) { //Sick npcs are more likely to talk

                                    // Reached only when both npcDiseased and npcCursed are set. It
                                    // makes up to 10 random picks looking for a diseased or
                                    // injured character, and no speech happens if none is found.
                                    if (npcCursed && rMorale>=50) {
                                        //find a diseased or injured character
                                        int displayNum = MathUtils.random(cListView.charList.size() - 2) + 1;
                                        Boolean foundOne = false;
                                        int maxTries = 10;
                                        while (!foundOne && maxTries > 0) {
                                            if (cListView.charList.get(displayNum).getCharacter().stats.isDiseased()) {
                                                foundOne = true;
                                            } else if (cListView.charList.get(displayNum).getCharacter().stats.isInjured()) {
                                                foundOne = true;
                                            } else {
                                                displayNum = MathUtils.random(cListView.charList.size() - 2) + 1;
                                            }
                                            maxTries--;
                                        }
                                        if (foundOne) {
                                            doMoraleSpeech(cListView.charList.get(displayNum).getCharacter());
                                        }

                                    } else {
                                        //get a random character
                                        int displayNum = MathUtils.random(cListView.charList.size() - 2) + 1;
                                        cListView.display(displayNum);

                                        // Only idle characters speak, so a character slotted to an
                                        // activity stays quiet.
                                        if (cListView.charList.get(displayNum).getCharacter().stats.getCurrentActivity() == CharacterStats.activities.NONE) {
                                            doMoraleSpeech(cListView.charList.get(displayNum).getCharacter());
                                        }
                                    }

                                } else {

                                    int displayNum = MathUtils.random(cListView.charList.size() - 2) + 1;

                                    cListView.display(displayNum);

                                    if (cListView.charList.get(displayNum).getCharacter().stats.getCurrentActivity() == CharacterStats.activities.NONE) {
                                        doMoraleSpeech(cListView.charList.get(displayNum).getCharacter());
                                    }
                                }
                            }
                        }
                    }
                }

                btnNewsEnabled = false;
                if (newsLog.size() > 0) {
                    btnNewsEnabled = true;
                }

                //and draw buildings here
                if (currentBuilding != null) {

                    if (!buildingSetUp) {
                        setupBuilding(currentBuilding.action);
                    }

                    //keep the lights/eyes blinks random
                    if (blinkCounter > 0) {
                        blinkCounter -= delta;
                    }
                    if (blinkCounter <= 0) {
                        if (blink) {
                            blink = false;
                            blinkCounter = MathUtils.random(8) + 7;
                        } else {
                            blink = true;
                            blinkCounter = (MathUtils.random(10) * 0.01f) + 0.1f;
                        }
                    }

                    // Actions without a case here draw no building scene.
                    if (currentBuilding.action == Building.Actions.GATE) {
                        drawGate();
                    } else if (currentBuilding.action == Building.Actions.TAVERN) {
                        drawTavern();
                    } else if (currentBuilding.action == Building.Actions.ROOMS) {
                        drawRooms();
                    } else if (currentBuilding.action == Building.Actions.JOBS) {
                        drawJobs();
                    } else if (currentBuilding.action == Building.Actions.INN) {
                        drawInn();
                    } else if (currentBuilding.action == Building.Actions.CHURCH) {
                        drawChurch();
                    } else if (currentBuilding.action == Building.Actions.ARMORY) {
                        drawArmory();
                    } else if (currentBuilding.action == Building.Actions.LAB) {
                        drawLab();
                    } else if (currentBuilding.action == Building.Actions.BOOKS) {
                        drawBooks();
                    } else if (currentBuilding.action == Building.Actions.MONASTERY) {
                        drawMonastery();
                    } else if (currentBuilding.action == Building.Actions.BLACKSMITH) {
                        drawBlacksmith();
                    } else if (currentBuilding.action == Building.Actions.STONES) {
                        drawStones();
                    } else if (currentBuilding.action == Building.Actions.FOREST) {
                        drawForest();
                    } else if (currentBuilding.action == Building.Actions.CRONE) {
                        drawCrone();
                    } else if (currentBuilding.action == Building.Actions.MAYOR) {
                        drawMayor();
                    } else if (currentBuilding.action == Building.Actions.MERCHANT) {
                        drawMerchant();
                    } else if (currentBuilding.action == Building.Actions.FAIR_MERCHANT) {
                        drawFairMerchant();
                    } else if (currentBuilding.action == Building.Actions.BANK) {
                        drawBank();
                    }

                } else {
                    // With no building open, the town map is drawn and the per-building counters
                    // start from zero.
                    btnBackVisible = false;
                    numBanter = 0;
                    numPromote = 0;
                    numClosed = 0;

                    btnTimeEnabled = true;

                    float percentage = ambientLighting;
                    percentage = MathUtils.clamp(percentage, 0f,1f);

                    if (!pauseAction) {
                        // The timer ticks every 0.1 s. lightningIndex is reset on every tick, so a
                        // flash lasts a single tick.
                        timerCountdown -= delta;
                        if (timerCountdown < 0) {
                            lightningIndex = -1;
                            //count down a tenth of a second
                            timerCountdown = 0.1f;

                            //weather effect
                            weatherOffset = weatherOffset - 0.02f;
                            if (weatherOffset < 0) {
                                weatherOffset = 0.5f;
                            }

                            //sound effects
                            if (!effectSoundName.equals("")) {

                                // All three lightning sprites are hidden on each tick before a new
                                // one may be shown. Each of lightning1 to lightning3 must exist in
                                // buildingList.
                                if (effectSoundName.equals("thunder")) {
                                    //always set the lightning buildings to hidden
                                    int i=1;
                                    while (i<=3) {
                                        Building b = getBuildingByName(buildingList, "lightning" + i);
                                        b.visible = false;
                                        i++;
                                    }
                                }

                                soundCountdown--;
                                Boolean triggerIfFound;
                                // With the countdown disabled, the sound roll happens on every
                                // tick.
                                if (soundCountdown <= 0 || !useEffectCountdown) {
                                    triggerIfFound = true;
                                    soundCountdown = 0;
                                } else {
                                    triggerIfFound = false;
                                }

                                if (triggerIfFound) {
                                    // random(200) has 201 outcomes, so the per-tick chance is
                                    // effectSoundFreq / 201. A frequency of 10 gives about 5%.
                                    int rSound = MathUtils.random(200);
                                    if (rSound < effectSoundFreq) {

                                        if (effectSoundName.equals("thunder")) {
                                            //pick lightning type:
                                            lightningIndex = (MathUtils.random(2) + 1); // gets between 1-3 (3 lightning options)
                                            Building b = getBuildingByName(buildingList, "lightning" + lightningIndex);
                                            b.visible = true;
                                            //pick a random position
                                            b.x = 1f - ((float)(MathUtils.random( (int)(100f - (b.w * 100))) * 0.01f));
                                            Log.i("TownActivity", "lightning" + lightningIndex + ": " + b.x);
                                        }

                                        //pick one of the sound's variants
                                        int variant = MathUtils.random(effectSoundVariants-1);
                                        String effectName = effectSoundName;
                                        if (variant != 0) {
                                            effectName = effectSoundName + variant;
                                        }
                                        effectSound = library.getSound(effectName);
                                        Log.i("TownActivity", "Load sound " + effectName + " (" + effectSound.toString() + ")");

                                        effectSound.setLooping(effectSoundId, false);
                                        effectSound.play(((Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.SOUND_VOLUME)).floatValue());

                                    }
                                }
                            }
                        }
                    }

                    //modify using lightningIndex
                    float r = 1f;
                    // A flash brightens the whole scene to 0.9. Otherwise the clamped ambient
                    // light sets the tint.
                    if (lightningIndex != -1) {
                        r = 0.9f;
                    } else {
                        r = percentage;
                    }

                    Color colour = new Color(r * 1, r * 1, r * 1, 1f);

                    if (selectedBuilding != null) {
                        // Season suffixes are stripped so every season shares one glow sprite. For
                        // example, "tavern_summer" becomes "tavern_summer_glow", then
                        // "tavern_glow".
                        String glowName = selectedBuilding.name + "_glow";
                        glowName = glowName.replace("_spring", "");
                        glowName = glowName.replace("_summer", "");
                        glowName = glowName.replace("_fall", "");
                        glowName = glowName.replace("_winter", "");
                        Building b = getBuildingByName(buildingList, glowName);
                        if (b != null) {
                            b.visible = true;
                        }
                    }

                    batch.begin();

                    // Drawn in z order so later layers cover earlier ones. Coordinates are
                    // fractions of the relative window, shifted past the left panel and above the
                    // bottom panel.
                    for (Building b : library.sortListByZOrder(buildingList)) {
                        Boolean _drawBuilding = false;
                        if (b.visible && b.enabled) {
                            float myX = ( b.x * relativeWindowWidth) + (((leftPanelTexture.getRegionWidth()-5) * uiScale))  ;
                            float myWidth = (b.w * relativeWindowWidth);
                            float myHeight = (b.h * relativeWindowHeight);
                            float myY = (b.y * relativeWindowHeight) + bottomPanelOffset;

                            // Weather layers scroll with weatherOffset and use the full window
                            // height, not the relative height.
                            if (b.weather) {
                                myX = (b.x * relativeWindowWidth) + (((leftPanelTexture.getRegionWidth()-5) * uiScale)) + (weatherOffset * relativeWindowWidth) ;

                                myHeight = (b.h * (myWindowHeight));
                                myY = (b.y * myWindowHeight) + bottomPanelOffset + (weatherOffset * myWindowHeight);
                            }

                            float myW, myH;
                            if (b.name.startsWith("moon")) {
                                myW = myWidth * moonSize; //scaled for the moon phase
                                myH = myHeight * moonSize;
                            } else {
                                myW = myWidth * b.scale;
                                myH = myHeight * b.scale;
                            }

                            // Sky layers are stretched from their y position up to the top of the
                            // window.
                            if (b.name.startsWith("sky_")) {
                                myH = myWindowHeight - myY ;
                            }

                            //If it ends with glow, make sure it is fullColour
                            if (b.name.endsWith("_glow")) {
                                batch.setColor(fullColor);
                            } else if (b.name.endsWith("_lights") && ambientLighting <= 0.75f) {
                                batch.setColor(fullColor);
                            } else if (b.name.endsWith("_lights") && ambientLighting > 0.75f) {
                                batch.setColor(black);
                            } else if (b.name.startsWith("moon")) {
                                batch.setColor(fullColor);
                            } else if (b.name.equals("forge_fire")) {
                                batch.setColor(fullColor);
                            } else {
                                batch.setColor(colour);
                            }

                            if (lightningIndex != -1 && b.name.equals("lightning" + lightningIndex)) {
                                batch.setColor(fullColor);
                            }

                            TextureRegion thisTextureRegion = library.getBuildingTR(b.name);
                            if (thisTextureRegion!=null) {
                                batch.draw(thisTextureRegion, myX, myY, myW, myH);
                            } else {
                                Log.i("TownActivity", b.name + " not found in atlas");
                            }
                        }
                    }

                    batch.end();

                    // Resets the tint so later batch draws outside this loop are not darkened.
                    batch.setColor(fullColor);

                }
                if (npcListView != null && npcListView.visible) {
                    npcListView.draw(batch);
                }

                // Pending actions wait while a pause is counting down or a confirmation is
                // awaited. The first eligible frame only sets didFirstWaitPass, so the action runs
                // one frame later.
                if (!pauseAction && pendingAction != actions.NOTHING && !waitForConfirm) {

                    if (didFirstWaitPass) { //skip first pass in case we're showing a confirmDialog
                        handlePendingAction();
                    }
                    //might be disposed of at this point so make sure we can continue
                    if (alreadyDisposed) {
                        return;
                    }

                    updateTipWindow(delta);
                    didFirstWaitPass = true;
                }

                //Draw any labels/buttons
                if (usingWideRightPanel) {

                    updateHUD(delta);
                    updateHUDTop(delta);
                    if (cListView != null) {
                        cListView.draw(batch);
                    }
                    updateHUDRight(delta);

                } else {
                    updateHUD(delta);
                    updateHUDRight(delta);
                    if (cListView != null) {
                        cListView.draw(batch);
                    }
                    updateHUDTop(delta);
                }

                updateHUDButtons();

                updateBuildingButtons();
                updateLogDisplay();

                updateNewsWindow();

                // A main player without a class means character creation is still needed. On an
                // Android phone the window takes the full width.
                if (upDialog == null && pendingAction == actions.NOTHING && characters.getMainPlayer().stats.classType == CharacterStats.classTypes.UNSPECIFIED) {
                    //need to handle character creation

                    library.doingTutorial = false;

                    float tutorialWidth = rightEdge * 0.95f;
                    if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID && phoneMode) {
                        tutorialWidth = myWindowWidth; //adjust for large aspect ratios
                    }

                    upDialog = new UpgradeWindow(0, 0, tutorialWidth, myWindowHeight * 0.95f, upScale, characters.getPlayers(), library, UpgradeWindow.panels.CREATE_CHARACTER, true, false, false);
                } else if (library.ranTutorial && !library.doingTutorial && pendingAction == actions.NOTHING && (didASave || didALoad)) {
                    //need to set up tutorial
                    library.doingTutorial = true;
                    tutorialIndex = 1;
                    Log.i("TownActivity", "ranTutorial: starting tutorial");

                    tipWindowRefreshed = false;
                    tipWindow.show();
                } else if (!library.doingTutorial && !library.ranTutorial && pendingAction == actions.NOTHING) {

                    //check for other pending messages
                    Boolean didShowCallout = false;
                    if (tipWindow.isVisible()) didShowCallout = true;

                    if (!library.gaveMessageAboutMerchant && hasNugget && pendingAction == actions.NOTHING && (didASave || didALoad) ) {

                        String msg = "First thing is you're going to want to head to the Merchant, here, to sell that gold nugget of yours and buy a weapon.";
                        showMessageAcknowlege(msg, 0.62f, 0.22f, CalloutWindow.tailTypes.RIGHT);
                        library.gaveMessageAboutMerchant = true;
                        didShowCallout = true;

                    } else if (bsDialog != null && bsDialog.isVisible() && bsDialog.wasSetUp() && mainCharacterIsLevel1 && !library.ranTutorial) {
                        if (!didShowCallout && !library.gaveMessageAboutFilteringMerchant && pendingAction == actions.NOTHING && (didASave || didALoad)) {

                            String msg = "You can filter and sort the Merchant's inventory using these buttons.";
                            showMessageAcknowlege(msg, 0.30f, 0.75f, CalloutWindow.tailTypes.TOP);
                            library.gaveMessageAboutFilteringMerchant = true;
                            didShowCallout = true;

                        } else  if (!didShowCallout && !library.gaveMessageAboutShowingEquipedStuff && pendingAction == actions.NOTHING && bsDialog.isVisible() &&  (didASave || didALoad)) {

                            // Turns the equipped-items filter on before the message that says it
                            // was turned on.
                            bsDialog.ilv.equipToggle = true;
                            bsDialog.ilv.btnEquip.setChecked(true);
                            bsDialog.needRefesh = true;
                            bsDialog.ilv.si.needRefresh = true;

                            String msg = "By default, your equipped items are hidden. You can click on the FIST icon to toggle their display (we just did it for you).";
                            showMessageAcknowlege(msg, 0.80f, 0.75f, CalloutWindow.tailTypes.TOP);
                            library.gaveMessageAboutShowingEquipedStuff = true;
                            didShowCallout = true;
                            updateBuySellWindow();

                        } else if (!didShowCallout && !library.gaveMessageAboutBuyingWeapon && pendingAction == actions.NOTHING && bsDialog.isVisible() &&  (didASave || didALoad)) {

                            // Narrows the merchant list to weapons only, to match the message that
                            // follows.
                            bsDialog.milv.armorToggle = false;
                            bsDialog.milv.btnArmor.setChecked(false);

                            bsDialog.milv.weaponToggle = true;
                            bsDialog.milv.btnWeapon.setChecked(true);

                            bsDialog.milv.miscToggle = false;
                            bsDialog.milv.btnMisc.setChecked(false);

                            bsDialog.milv.si.needRefresh = true;
                            bsDialog.needRefesh = true;

                            String msg = "Your first task is to buy a good weapon. We've filtered to just WEAPONS. Go through the list and look for one that you can afford marked with a STAR icon, then tap the BUY button below.";
                            showMessageAcknowlege(msg, 0.30f, 0.50f, CalloutWindow.tailTypes.LEFT);
                            library.gaveMessageAboutBuyingWeapon = true;
                            didShowCallout = true;
                            updateBuySellWindow();

                        } else if (!didShowCallout && !library.gaveMessageAboutEquippingWeapon && library.mainCharacterPurchasedWeapon && pendingAction == actions.NOTHING && bsDialog.isVisible() &&  (didASave || didALoad)) {

                            String msg = "Don't forget to equip your weapon by selecting it and pressing the EQUIP button over on the right.";
                            showMessageAcknowlege(msg, 0.9f, 0.75f, CalloutWindow.tailTypes.TOP);
                            library.gaveMessageAboutEquippingWeapon = true;
                            didShowCallout = true;
                        }
                    }

                    if (!didShowCallout && !library.gaveMessageAboutLoot && library.numTimesThroughGate > 0 && pendingAction == actions.NOTHING && mainCharacterHasLoot && currentBuilding == null && !isDialogOpen()) {

                        String msg = "Head over to the Merchant to sell that loot that you brought back.";
                        showMessageAcknowlege(msg, 0.62f, 0.22f, CalloutWindow.tailTypes.RIGHT);
                        library.gaveMessageAboutLoot = true;
                        didShowCallout = true;
                    }

                    // The room and morale reminders are skipped entirely while morale is frozen.
                    if (!(boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {

                        if (!didShowCallout && !library.gaveMessageAboutRoom && library.numTimesThroughGate == 1 && pendingAction == actions.NOTHING && characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE && !mainCharacterHasLoot && currentBuilding == null && !isDialogOpen()) {

                            String msg = "You need to head over to the Tavern or the Inn and get yourself a room now. ";
                            showMessageAcknowlege(msg, 0.14f, 0.22f, CalloutWindow.tailTypes.LEFT);
                            library.gaveMessageAboutRoom = true;
                            didShowCallout = true;
                        }

                        if (!didShowCallout && !library.gaveMessageAboutMorale && !isDialogOpen() && anyoneLowMorale) {

                            String msg = "A hireling's morale seems to be low. You should try to cheer them up by slotting them to an activity in town.";
                            showMessageAcknowlege(msg, 0.95f, 0.85f, CalloutWindow.tailTypes.RIGHT);
                            library.gaveMessageAboutMorale = true;
                            didShowCallout = true;

                        }
                    }

                    if (!didShowCallout && !library.gaveMessageAboutGate && library.gaveMessageAboutMerchant && pendingAction == actions.NOTHING && mainCharacterOwnsWeapon  && currentBuilding == null && !isDialogOpen()) {

                        String msg = "Go ahead and check out the town if you wish. When you're ready for adventure, cross the bridge and head to the Gate.";
                        showMessageAcknowlege(msg, 0.87f, 0.22f, CalloutWindow.tailTypes.RIGHT);
                        library.gaveMessageAboutGate = true;
                        didShowCallout = true;
                    }

                    if (!didShowCallout && !library.gaveMessageAboutArmorRepair && anyoneHasDamagedArmor && !isDialogOpen()) {
                        String msg = "You have some damaged armor. The Blacksmith can repair that for you.";
                        showMessageAcknowlege(msg, 0.83f, 0.40f, CalloutWindow.tailTypes.RIGHT);
                        library.gaveMessageAboutArmorRepair = true;
                        didShowCallout = true;

                    }


                    //remind the player about available jobs
                    if (!didShowCallout && !library.gaveMessageAboutJobs && !isDialogOpen()) {

                        // Above level 3 the jobs reminder is retired for good, even if it was
                        // never shown.
                        if (characters.getMainPlayer().stats.level > 3) {
                            library.gaveMessageAboutJobs = true;
                        }

                        if (library.jobsList.size() + library.questItemsList.size() > 0) {
                            String msg = "Looks like there's a job notice posted. Why don't you check it out?";
                            showMessageAcknowlege(msg, 0.54f, 0.35f, CalloutWindow.tailTypes.RIGHT);
                            library.gaveMessageAboutJobs = true;
                            didShowCallout = true;
                        }
                    }

                }

            }
        }

        // Restarts music whenever it has stopped and is not muted. Title music plays while the
        // upgrade window is open, town music otherwise.
        if (!library.isMusicPlaying() && !library.getMusicMute()) {
            library.stopMusic();
            if (upgradeDialogOpen()) {
                library.playMusic(Library.musicTypes.TITLE);
            } else {
                library.playMusic(Library.musicTypes.TOWN);
            }

        }

        updateCharacterInfoDialog();

        updateContainerDialog();

        if (buySellDialogOpen()) {
            //draw the dialog
            updateBuySellWindow();

        }

        if (lootDialog != null ) {
            updateSplitLootWindow();
        }

        if (repairDialogOpen()) {
            updateRepairWindow();
        }

        if (negotiateDialogOpen()) {
            updateNegotiateWindow();
        }

        if (gateDialogOpen()) {
            updateGateSelectWindow();
        }

        updateSettingsWindow();

        if (confirmDialog.isVisible()) {
            confirmDialog.draw(batch, delta);
        }

        // The tip window is updated only outside the wait screen and the upgrade window. The
        // pending-action path above may also update it in the same frame.
        if (!waitScreen && waitCounter <= 0 && !upgradeDialogOpen()) {
            updateTipWindow(delta);
        }

        // Speech cooldown. Random banter and morale speech stay blocked while it is above zero.
        if (noSpeechTimerCountdown>0) {
            noSpeechTimerCountdown -= delta;
        }

        // At 60 no sleep call is made.
        if (gameFPS != 60) {
            sleep(gameFPS);
        }

    }



}
