package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

/**
 * Town screen. Its constructor builds the whole town state: layout, HUD, input, buildings,
 * weather, job markers and character textures.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    // layout
    private TextureRegion bottomRightCornerPanelTexture;
    OrthographicCamera camera;
    ConfirmDialog.fontSizes confirmSize;
    private TextureRegion leftPanelTexture;
    private float myWindowHeight;
    private float myWindowWidth;
    float relativeWindowWidth;
    private float rightEdge;
    private TextureRegion rightPanelTexture;
    private float uiWScale;
    Viewport viewport;

    private Boolean tipWindowRefreshed = false;
    private Boolean loadedGame = false;
    private Boolean giveWindowRefreshed = false;

    // tutorial
    private Boolean tutorialWentBack = false;
    private int tutorialIndex = 1;
    private TutorialObject.actionsRequired tutorialActionTaken = TutorialObject.actionsRequired.NONE;
    private TutorialObject.actionsRequired tutorialWaitingForAction = TutorialObject.actionsRequired.NONE;
    private float tutorialTimer = 0f;

    // wait screen
    private Boolean waitScreen = true;
    private Boolean didFirstWaitPass = false;
    private Boolean updateWaitScreen = true;
    private String waitTitle = "";
    private String waitMessage = "";
    private float waitCounter = 0;

    private int firstJobToDisplay = 0;
    private Boolean triggerScreenWipe = true;

    /**
     * Stays -1 until the constructor records the window size at creation.
     */
    private int oldScreenWidth = -1;
    private int oldScreenHeight = -1;
    private String oldFontName = "";
    private String oldMediumFontName = "";
    private String oldSmallFontName = "";
    private String oldTinyFontName = "";
    private String oldLogFontName = "";
    private String oldTitleFontName = "";

    Boolean usingWideRightPanel = false;

    // character list sizes
    CharacterListItem.sizes charListSize = CharacterListItem.sizes.MEDIUM;
    CharacterListItem.sizes npcListSize = CharacterListItem.sizes.MEDIUM;

    // interface scaling
    private float uiScale = 1f;
    private float ciScale = 1.25f;
    private float bsScale = 1.25f;
    private float stScale = 1f;
    private float upScale = 1f;
    private float aliModifier = 1f;
    private float universalScale = 1.0f;
    private float gtScale = 1f;
    private float gtWidth = 775;
    private float nwScale = 1.1f;
    private float jobScale = 1f;

    private Boolean cdinfoError = false;
    private ArrayList<CharacterRenderer> negotiatingChars = new ArrayList<>();
    private int negotiatingCharIndex = -1;
    private String memoryString = "";
    private Boolean alreadyDisposed = false;
    private Boolean npcsSetup = false;
    private Boolean charactersLoaded = false;
    private Vector2 lastGridClicked = new Vector2(-1f, -1f);
    private Boolean phoneMode = false;
    private Boolean mainCharacterIsLevel1 = false;
    GlyphLayout roomCostLayout = new GlyphLayout();
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
    private InputMultiplexer multiplexer = null;
    private InputMultiplexer multiplexerInfo = null;

    // dialogs
    CharacterInfoDialog ciDialog = null;
    BuySellWindow bsDialog = null;
    RepairWindow rpDialog = null;
    NegotiateWindow negDialog = null;
    SettingsDialog stDialog = null;
    UpgradeWindow upDialog = null;
    NewsWindow newsDialog = null;
    DataDialog dataDialog = null;
    SplitLootWindow lootDialog = null;
    GateSelectDialog gateDialog = null;

    // wardrobe
    private ContainerWindow conDialog = null;
    private float conDialogScale = 0.8f;

    // code entry window
    private CodeEntryDialog ceDialog = null;

    // game paused
    private float pauseCountdown = 0f;
    private float lastSteamAPICall = 0f;
    private Boolean pauseAction = false;

    private Boolean mainCharacterHasLoot = false;
    private Boolean mainCharacterOwnsWeapon = false;
    private Boolean didASave = false;
    private Boolean didALoad = false;
    private Boolean anyoneHasDamagedArmor = false;
    private Boolean anyoneLowMorale = false;

    // weather and sound
    int lightningIndex = -1;
    int soundCountdown = 0;
    String effectSoundName = "";
    String ambientSoundName = "";
    Boolean rain = false;
    Boolean snow = false;
    Boolean ltsnow = false;
    Boolean mud = false;
    Boolean moon = false;
    long effectSoundId = 2L;
    long ambientSoundId = 1L;
    Sound effectSound = null;
    Sound ambientSound = null;
    int effectSoundFreq = 0;
    int effectSoundVariants = 0;
    Boolean useEffectCountdown = false;

    String lastNewsCharacterUID = "";
    Boolean npcDiseased = false;
    Boolean npcCursed = false;
    /**
     * The ali array holds numAlis + 1 slots, e.g. 23 for the default 22.
     */
    int numAlis = 22;
    Boolean blink = false;
    float blinkCounter = 0f;

    private Boolean btnMenuEnabled = true;
    private Boolean btnMenuSelected = false;

    private Boolean btnNewsEnabled = false;
    private Boolean btnNewsSelected = false;

    private Boolean btnTimeEnabled = true;
    private Boolean btnTimeSelected = false;

    private Boolean btnLevelUpSelected = false;
    private Boolean btnLevelUpVisible = false;

    private Boolean btnBackEnabled = true;
    private Boolean btnBackSelected = false;
    private Boolean btnBackVisible = false;

    private Boolean btnBuyEnabled = true;
    private Boolean btnBuySelected = false;
    private Boolean btnBuyVisible = false;

    private Boolean btnHouseEnabled = true;
    private Boolean btnHouseSelected = false;
    private Boolean btnHouseVisible = false;

    private Boolean btnRepairEnabled = true;
    private Boolean btnRepairSelected = false;
    private Boolean btnRepairVisible = false;

    private Boolean btnChestEnabled = true;
    private Boolean btnChestSelected = false;
    private Boolean btnChestVisible = false;

    private Boolean btnDLCChestEnabled = true;
    private Boolean btnDLCChestSelected = false;
    private Boolean btnDLCChestVisible = false;

    private Boolean btnRoomsEnabled = true;
    private Boolean btnRoomsSelected = false;
    private Boolean btnRoomsVisible = false;

    private Boolean btnJobsEnabled = true;
    private Boolean btnJobsSelected = false;
    private Boolean btnJobsVisible = false;

    //----------------------------------------------------------------------------------------------------------------
    public TownActivity() {
        // starting state of the shared town fields
        btnAlmsEnabled = false;
        btnAlmsSelected = false;
        btnAlmsVisible = false;
        btnProceedEnabled = false;
        btnProceedSelected = false;
        btnProceedVisible = false;
        btnUpEnabled = true;
        btnUpSelected = false;
        btnUpVisible = false;
        btnDownEnabled = true;
        btnDownSelected = false;
        btnDownVisible = false;
        buttonSizer = 1.0f;
        fullScreen = false;
        oldFullScreen = false;
        toolTip = "Tap on a building or item to interact with it. Tap a second time to enter.";
        movementOrderPicSelected = -1;
        movementOrderPickX = -1;
        movementOrderPickY = -1;
        layout = new GlyphLayout();
        selectedBuilding = null;
        currentBuilding = null;
        selectedBuildingName = "";
        currentBuildingName = "";
        buildingSetUp = false;
        buildingSpeechTail = CalloutWindow.tailTypes.NONE;
        currentSky = SkyType.BLUE;
        ambientLighting = 1.0f;
        weatherOffset = 0f;
        timerCountdown = 0f;
        noSpeechTimerCountdown = 0f;
        night = false;
        moonX = 0f;
        moonY = 0.7f;
        moonSize = 1.0f;
        moonPhase = 0;
        totalCost = 0;
        totalTaxes = 0;
        roomCostString = "";
        confirmResult = ConfirmDialog.results.NOTHING;
        waitForConfirm = false;
        pendingAction = actions.NOTHING;
        pendingCharacterId = null;
        pendingALIIndex = -1;
        hourCounter = 3;
        mustConfirmTip = false;
        numBanter = 0;
        numClosed = 0;
        numPromote = 0;
        canMain = false;
        canTrain = false;
        canSkill = false;
        canTalk = false;
        canCure = false;
        noCharacter = false;
        numRandomSpots = 0;
        manInStocks = false;
        manInStocksCounter = 0;
        elapsedTime = 0f;
        stDialogDoingAction = false;
        hasNugget = false;
        croneNumMonthsLeft = 0;
        croneAppearCountdown = -1;
        cronePaymentDescription = "";
        cronePaymentDescription1 = "";
        scaler = 1.25f;
        cListViewNumRows = 1;
        newsLog = new ArrayList<>();

        Log.i("TownActivity", "TownActivity()", true);

        // get instances
        myGameControl = ScreenManager.getInstance().getGameControl();
        mySpriterRenderer = ScreenManager.getInstance().getSpriterRenderer();
        characters = ScreenManager.getInstance().getCharacterList();
        assetManager = ScreenManager.getInstance().getAssetManager();
        library = ScreenManager.getInstance().getLibrary();
        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        // The setting is unboxed into a primitive float, so it must hold a Float; a null or other
        // type throws here.
        universalScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);

        // remember the current screen width and height
        Log.i("TownActivity", "getting old screen dimmensions", true);
        this.oldScreenHeight = Gdx.app.getGraphics().getHeight();
        this.oldScreenWidth = Gdx.app.getGraphics().getWidth();

        fullScreen = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN);
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (fullScreen) {
                // A full-screen desktop window records 95% of its real size, e.g. 1920x1080 is
                // stored as 1824x1026.
                this.oldScreenHeight = (int)(this.oldScreenHeight * 0.95f);
                this.oldScreenWidth = (int)(this.oldScreenWidth * 0.95f);
            }
        }
        gameFPS = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS);
        Log.i("TownActivity", "fullScreen=" + fullScreen, true);

        // Banter, closed and promote activities each have five fixed slots, with matching X and Y
        // arrays.
        banterType = new CharacterStats.activities[5];
        banterX = new float[5];
        banterY = new float[5];
        closedType = new CharacterStats.activities[5];
        closedX = new float[5];
        closedY = new float[5];
        promoteType = new CharacterStats.activities[5];
        promoteX = new float[5];
        promoteY = new float[5];

        // flag a saved game being loaded
        if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.LOADING) {
            loadedGame = true;
            waitTitle = "Loading Saved Game...";
        }

        setGameState(ScreenManager.getInstance().getGameState());

        // Only when a problem is reported and the map itself loaded without error does
        // construction stop here. The batch, input processors, list view, dialogs, buildings and
        // camera setup below are then never created, though the field resets above have already
        // run.
        if (ScreenManager.getInstance().hadProblem(false) && !library.errorLoadingMap) {
            return;
        }

        mySpriterRenderer.inTown = true;

        Log.i("TownActivity", "setting batch", true);
        // A batch of up to 100 sprites, shared with the Spriter renderer so both draw through the
        // same batch.
        batch = new SpriteBatch(100, createDefaultShader());
        ScreenManager.getInstance().getSpriterRenderer().setBatch(batch);

        ali = new ActivityListItem[numAlis + 1];
        for (int i = 0; i < numAlis; i++) {
            ali[i] = null;
        }

        Log.i("TownActivity", "loadButtons()", true);
        // These three calls must come before the list view, because it reads uiScale, uiWScale,
        // rightEdge, myWindowHeight and the panel textures.
        loadButtons();
        Log.i("TownActivity", "resetScreenSize()", true);
        resetScreenSize();
        Log.i("TownActivity", "loadHUDResources()", true);
        loadHUDResources();

        Log.i("TownActivity", "setting up cListView", true);
        if (usingWideRightPanel) {
            Log.i("TownActivity", "VERTICAL cListView", true);
            // The vertical list fills the window height minus 5 and the scaled bottom-right panel,
            // e.g. 1080 - 5 - 100 * 1.25 = 950.
            cListView = new CharacterListView(library, characters, CharacterListView.clOrientations.VERTICAL, charListSize, CharacterListItem.clLayouts.NORMAL, 0, 0, myWindowHeight - 5 - (bottomRightCornerPanelTexture.getRegionHeight() * uiScale), cListViewNumRows, false, false);
            cListView.setMaxSize(myWindowHeight - 5 - (bottomRightCornerPanelTexture.getRegionHeight() * uiScale));
            // The list is centred on a point 250 * uiWScale left of rightEdge. It is shifted left
            // by half the combined width of all its rows.
            cListView.setPosition((rightEdge - (uiWScale * 250)) - ((cListView.getWidth() * cListViewNumRows) * 0.5f), myWindowHeight -  27 * uiScale);
        }
        else {
            Log.i("TownActivity", "HORIZONTAL cListView", true);
            // The horizontal list starts 5 pixels right of the left panel (scaled with it) and 17
            // * uiScale below the top edge. It ends 5 pixels before the scaled right panel.
            cListView = new CharacterListView(library, characters, CharacterListView.clOrientations.HORIZONTAL, charListSize, CharacterListItem.clLayouts.NORMAL, (leftPanelTexture.getRegionWidth()+ 5) * uiScale, myWindowHeight - (17 * uiScale), rightEdge - 5 - (rightPanelTexture.getRegionWidth() * uiScale), cListViewNumRows, false, false);

        }
        Log.i("TownActivity", "resetScreenSizePostHUD()", true);
        // This runs only after the list view exists.
        resetScreenSizePostHUD();

        Log.i("TownActivity", "setting up confirmDialog", true);
        // Dialog width is 20% of the window, scaled by scaler and aliModifier, e.g. 1600 * 0.20 *
        // 1.25 * 1 = 400.
        confirmDialog = new ConfirmDialog(library, 0, 0, myWindowWidth * 0.20f * scaler * aliModifier, confirmSize);
        // The dialog's area excludes the left panel, so centring it is offset by that panel's
        // scaled width.
        confirmDialog.setViewportSize(relativeWindowWidth, myWindowHeight, leftPanelTexture.getRegionWidth() * uiScale, 0);
        confirmDialog.center();

        Log.i("TownActivity", "setting up input detectors", true);
        gestureDetector = new GestureDetector(new GestureHandler());
        // Both detectors treat a press of 0.75 seconds as a long press.
        gestureDetector.setLongPressSeconds(0.75f);
        gestureDetectorInfo = new GestureDetector(new GestureHandlerInfo());
        gestureDetectorInfo.setLongPressSeconds(0.75f);
        keyboardDetector = new KeyboardInputProcessor();
        keyboardDetectorInfo = new KeyboardInputProcessorInfo();

        // InputMultiplexer offers each event to its processors in the order they were added, until
        // one handles it. Gestures therefore get the first chance, and the keyboard processor gets
        // the rest. The Info detectors are built but not added here.
        multiplexer = new InputMultiplexer();
        Gdx.input.setInputProcessor(multiplexer);
        multiplexer.addProcessor(gestureDetector);
        multiplexer.addProcessor(keyboardDetector);

        Log.i("TownActivity", "setting button states", true);
        btnMenuEnabled = true;
        btnMenuSelected = false;
        btnNewsEnabled = false;
        if (newsLog.size() > 0) {
            btnNewsEnabled = true;
        }
        btnNewsSelected = false;
        btnTimeEnabled = true;
        btnTimeSelected = false;
        btnLevelUpVisible = false;

        Log.i("TownActivity", "init buildings", true);

        // Exactly one house variant's building, snow roof and lights are enabled. Any other house
        // type disables both variants.
        if (library.houseType == houseTypes.HOUSE) {
            library.setBuildingEnabled("house",true);
            library.setBuildingEnabled("house_roof_snow",true);
            library.setBuildingEnabled("house_lights",true);
            library.setBuildingEnabled("house1",false);
            library.setBuildingEnabled("house1_roof_snow",false);
            library.setBuildingEnabled("house1_lights",false);
        }
        else if (library.houseType == houseTypes.HOUSE1) {
            library.setBuildingEnabled("house",false);
            library.setBuildingEnabled("house_roof_snow",false);
            library.setBuildingEnabled("house_lights",false);
            library.setBuildingEnabled("house1",true);
            library.setBuildingEnabled("house1_roof_snow",true);
            library.setBuildingEnabled("house1_lights",true);
        }
        else {
            library.setBuildingEnabled("house",false);
            library.setBuildingEnabled("house_roof_snow",false);
            library.setBuildingEnabled("house_lights",false);
            library.setBuildingEnabled("house1",false);
            library.setBuildingEnabled("house1_roof_snow",false);
            library.setBuildingEnabled("house1_lights",false);
        }

        buildingList = library.getBuildingsByZOrder();
        handleCrone();
        clickableBuildingList = library.getClickableBuildings();
        hideAllBuildingGlows();
        hideAllNonSeasonalBuildings();

        Log.i("TownActivity", "setting weather", true);
        // Only a fresh session rolls new weather; a loaded game keeps its saved weather. Both
        // cases then apply it.
        if (!loadedGame) {
            randomizeWeather();
        }
        setWeather();

        Log.i("TownActivity", "setting jobs", true);
        // Jobs and quests share at most five job_N marker buildings. For example, 3 jobs and 1
        // quest show job_1 to job_4 and hide job_5, while 7 show all five.
        int availableJobs = library.jobsList.getAvailableJobs().size() + library.questItemsList.getAvailableQuests().size();
        if (availableJobs > 5) {availableJobs = 5;}
        for (int i = 1; i <= availableJobs ; i++) {
            library.setBuildingVisible("job_" + i, true);
        }
        // Markers above the count are hidden explicitly, so none stays visible from an earlier
        // state.
        for (int i = availableJobs + 1; i <= 5 ; i++) {
            library.setBuildingVisible("job_" + i, false);
        }

        if (characters.getMainPlayer() != null) {
            // A main character with no class yet always leaves this block holding a gold nugget.
            // The library item I0002 is added only when no item named "gold nugget" is found.
            if (characters.getMainPlayer().stats.classType == CharacterStats.classTypes.UNSPECIFIED) {
                // new character coming into town
                Log.i("TownActivity", "setting up new character - unspecified", true);
                for (InventoryItem item : (characters.getMainPlayer().getInventory())) {
                    if (item.getName().equals("gold nugget")) {
                        hasNugget = true;
                        Log.i("TownActivity", "found gold nugget");
                    }
                }
                if (!hasNugget) {
                    characters.getMainPlayer().addToInventory(library.getItemFromLibrary("I0002"), true);
                    Log.i("TownActivity", "adding gold nugget");
                    hasNugget = true;
                }
            }
            else if (characters.getMainPlayer().stats.level <= 1) {
                // level 1 character
                Log.i("TownActivity","checking for gold nugget");
                for (InventoryItem item : (characters.getMainPlayer().getInventory())) {
                    if (item.getName().equals("gold nugget")) {
                        hasNugget = true;
                        Log.i("TownActivity", "found gold nugget");
                    }
                }
            }
        }

        Log.i("TownActivity", "updateEventBuildings()", true);
        updateEventBuildings();

        Log.i("TownActivity", "setupRandomPeople()", true);
        setupRandomPeople();
        positionRandomPeople();

        Log.i("TownActivity", "CHECKING IF CHARACTERS/NPC'S HAVE BODY PART TEXTURES LOADED", true);
        ScreenManager.getInstance().getGameLoader();
        ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
        // The current image scale is set once, then compared with the scale each character's
        // textures were saved at.
        mySpriterRenderer.getDrawer().setImageScale();
        Float savedImageReductionScale = mySpriterRenderer.getDrawer().getImageScale();
        Log.i("TownActivity", "savedImageReductionScale=" + savedImageReductionScale);
        // player characters
        for (int i = 0; i < characters.getPlayers().size(); i++) {
            CharacterRenderer character = (CharacterRenderer) characters.getPlayers().get(i);
            Log.i("TownActivity", character.stats.getCharacterName() + " imageReductionScale=" + character.savedImageReductionScale);
            Log.i("TownActivity", "Checking if body textures are loaded for " + character.stats.getCharacterName(), true);
            // Textures reload when they are missing or when they were saved at a different scale.
            // The argument is true only in the scale-mismatch case.
            if (!character.animations.areSwapTexturesLoaded() || !(character.savedImageReductionScale == savedImageReductionScale)) {
                if (character.savedImageReductionScale != savedImageReductionScale) {
                    character.loadSwapTextures(true);
                } else {
                    character.loadSwapTextures(false);
                }
                character.retrievePortrait();
                character.retrieveFullBodyPortrait();
            } else {
                // Textures are already loaded at this scale, so portraits are fetched only if none
                // exists yet.
                if (character.getPortrait() == null) {
                    character.retrievePortrait();
                    character.retrieveFullBodyPortrait();
                }
            }
        }

        // non-player characters
        for (int i = 0; i < library.getNPCs().getCharacters().size(); i++) {
            CharacterRenderer character = (CharacterRenderer) library.getNPCs().getCharacters().get(i);
            Log.i("TownActivity", character.stats.getCharacterName() + " imageReductionScale=" + character.savedImageReductionScale);
            Log.i("TownActivity", "Checking if body textures are loaded for " + character.stats.getCharacterName(), true);
            if (!character.animations.areSwapTexturesLoaded() || !(character.savedImageReductionScale == savedImageReductionScale)) {
                // Both merchant NPCs never have swap textures loaded here. They only get
                // portraits, and only when none exists.
                if (character.stats.getCharacterName().equals("Merchant") || character.stats.getCharacterName().equals("Traveling Merchant")){
                    if (character.getPortrait() == null) {
                        character.retrievePortrait();
                        character.retrieveFullBodyPortrait();
                    }
                }
                else {
                    if (character.savedImageReductionScale != savedImageReductionScale) {
                        character.loadSwapTextures(true);
                    } else {
                        character.loadSwapTextures(false);
                    }
                    character.retrievePortrait();
                    character.retrieveFullBodyPortrait();
                }
            }
        }

        if (library.returnToTown) {
            Log.i("TownActivity","returned to town",true);
            // A main character without a class is arriving for the first time; any other is
            // returning.
            if (characters.getMainPlayer().stats.classType == CharacterStats.classTypes.UNSPECIFIED) {
                startWaitScreen("Arriving in Evervale...");
            } else {
                startWaitScreen("Returning to Evervale...");
            }

            // update the steam stat for gates used
            int numGatesUsed = library.getSteamStatInt(MyGdxGame.steamStatNumGates);
            // The gate count is bumped only when the map loaded and the stat read did not return
            // -1. It is written back before the 50-gate achievement check, which fires once the
            // count reaches 50.
            if (!library.errorLoadingMap && numGatesUsed != -1) {
                numGatesUsed = numGatesUsed + 1;
                library.setSteamStat(MyGdxGame.steamStatNumGates, numGatesUsed);

                if (!library.getSteamAchievement(MyGdxGame.steamAchieve50Gates) && numGatesUsed >= 50) {
                    library.setSteamAchievement(MyGdxGame.steamAchieve50Gates);
                }
            }
        }
        else {
            Log.i("TownActivity","not returned to town",true);

            CharacterRenderer mainCharacter = characters.getMainPlayer();
            // A missing main character marks the game state as ERROR, but construction carries on.
            if (mainCharacter == null) {
                setGameState(ScreenManager.GameState.ERROR);
            }
            else {
                Log.i("TownActivity", "MainPlayer is " + mainCharacter.stats.getCharacterName(), true);
            }

            // Loaded games skip this, because the texture loop above already fetched portraits
            // where needed.
            if (!loadedGame && mainCharacter != null) {
                mainCharacter.retrievePortrait();
                mainCharacter.retrieveFullBodyPortrait();
            }
        }

        btnLevelUpVisible = checkIfPlayerCanUpgrade();

        Log.i("TownActivity", "updating viewport/camera", true);
        viewport.update((int)myWindowWidth, (int)myWindowHeight);
        // Centering the camera on half the viewport puts world (0, 0) at the bottom-left corner.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0f);
        batch.setProjectionMatrix(camera.combined);
        camera.update();
    }

}
