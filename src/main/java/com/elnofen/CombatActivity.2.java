package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Game screen that reads its shared objects and settings from the ScreenManager singleton. Many
 * fields are Boolean objects rather than primitives, so reading one where a boolean is expected
 * would throw if it were ever set to null.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    public static int LOGWINDOWWIDTH = 920;
    private GridSelectionStack selectionStack;
    private CalloutWindow tipWindow;

    /**
     * Every Boolean field below that is initialised from preRendered starts out false, so changing
     * this initial value flips all of them at once.
     */
    private Boolean preRendered = false;
    private Boolean dontRender = preRendered;

    private Boolean phoneMode = preRendered;
    private String questTooltip = "";
    private Boolean pollQuestSuccess = true;
    private Boolean questNoSuccessMessage = true;
    private int lastObjectCheckX = -1;
    private int lastObjectCheckY = -1;

    private Boolean cdinfoError = preRendered;
    private String postCombatLogEntry = "";

    private long lastTimeInstance = 0;
    private long lastJavaHeap = 0;
    private String lastTimeDisplay = "";
    private String memoryString = "";
    private String numSpritesString = "";
    private int maxNumSprites = 0;

    private Texture logTexture = null;
    private Boolean recalcLighting = true;

    private Boolean usesRoomNumbers = preRendered;
    private Boolean revealByRoom = preRendered;

    private float combatLogHorizontalScaler = 1f;

    private float universalScale = 1.0f;

    private Weapon wpn = null;
    /**
     * 1f / 60f is about 0.0167.
     */
    private float inverse60 = 1f / 60f;

    private Boolean dayTimerPaused = true;

    private float uiScale = 1.0f;

    CharacterListItem.sizes giveListSize = CharacterListItem.sizes.XXLARGE;

    private enum actionsToTake {NOTHING, SAVE, LOAD, MAIN_MENU, DELETE, RESTORE,
        UPDATE_GRAPHICS, QUIT_TUTORIAL, EXIT_GAME, EXIT_GAME_PENDING,
        ENABLE_GATE, EXIT_DEMO, PROMPT_QUIT_DEMO, PROMPT_EXIT_AND_SAVE,
        SEND_LOG}
    private Boolean hasCrystal = preRendered;
    private float questIncreaseRandomEncounterChance = 0f;
    private Boolean mustConfirmTip = preRendered;
    private Boolean alreadyDidMonolith = preRendered;
    private Boolean alreadyDidFang = preRendered;
    private Boolean alreadyDidSacrificeShrine = preRendered;
    private int breakoutCounter = 0;
    private Boolean drawingHighlightLayer = preRendered;
    private int numDevices = 0;
    private float keyDownTimer = -1f;
    private int lastKeyPressed = -1;
    private Boolean shiftKeyDown = preRendered, altKeyDown = preRendered;
    private Boolean nearLockedDoor = preRendered, nearStuckDoor = preRendered, nearBurnableObject = preRendered;
    private Boolean mainPlayerAttackedOnce = preRendered;
    private Boolean mapMode = preRendered;
    Color batchColor = new Color(1f, 1f, 1f, 1f);
    Color transColor = new Color(1f, 1f, 1f, 0.5f);

    Timer myTimer = new Timer();

    private String currentCharacterNameDisplay = "";

    public ObjectItem currentObjectItem = null;
    private ArrayList<Vector2> breakSpotArray = new ArrayList<>();
    private ArrayList<Vector2> burnSpotArray = new ArrayList<>();
    private ArrayList<Vector2> wetSpotArray = new ArrayList<>();

    private ActiveEffectsList activeEffects = new ActiveEffectsList();

    TooltipItemList tooltipList = new TooltipItemList();
    TooltipItem tempTooltipItem = null;
    TooltipItem tempTooltipItem1 = null;
    Boolean usingTooltip = true;
    Boolean createdUITooltips = preRendered;
    Boolean createdButtonTooltips = preRendered;
    Boolean createdDefendTooltips = preRendered;
    Boolean createdZoomSliderTooltips = preRendered;
    Boolean createdClockTooltips = preRendered;
    Boolean createdPortraitTooltips = preRendered;
    Boolean createdStatusTooltips = preRendered;
    Boolean createdLogTooltips = preRendered;

    ActiveEffectsList.AbilityCaster ac = new ActiveEffectsList.AbilityCaster();
    ArrayList<CharacterRenderer> tempDefenders = new ArrayList<>();
    private float inverseGameFPS;

    Boolean fullScreen = preRendered;
    Boolean showKeyboardShortcuts = preRendered;
    Boolean showPlacemarkers = true;
    Boolean oldFullScreen = preRendered;
    int oldScreenWidth = -1, oldScreenHeight = -1;
    public HistoryLogObject historyLog = new HistoryLogObject();

    private ArrayList<Notification> notifications = new ArrayList<>();

    private Boolean tipWindowIsTooltip = preRendered;
    private String tipText = "";

    SettingsDialog stDialog = null;
    DifficultySelectDialog dfDialog = null;
    Boolean stDialogDoingAction = preRendered;
    private CodeEntryDialog ceDialog = null;
    Boolean didExitDisabledMessage = preRendered;
    int oldLogFontSize = -1;
    int oldTitleFontSize = -1;
    int oldLargerFontSize = -1;
    int oldTinyFontSize = -1;
    int oldUlFontSize = -1;
    private CharacterRenderer lastMOCharacterTapped = null;
    private Boolean desktop = preRendered;
    TextureRegion statusTR = null;

    private Boolean btnDelayEnabled = preRendered;
    private float btnReturnX = 0f;
    private float btnQuestX = 0f;
    private Vector2 direction_2 = new Vector2(-1f, -1f);
    private Vector2 playerDirection = new Vector2(-1f, -1f);
    private Vector2 gridClicked = new Vector2(-1f, -1f);
    private Vector2 lastGridClicked = new Vector2(-1f, -1f);
    private boolean printDebug = false;

    private boolean didTheFirstPass = false;
    private boolean startingTurnLoop = true;
    private Stage stage = null;
    private CharacterInfoDialog ciDialog = null;
    private float ciDialogScale = 0.8f;
    private float stDialogScale = 1f;
    private DataDialog dataDialog = null;
    private float conDialogScale = 0.8f;

    private String waitMessage = "";
    private String waitTitle = "";

    private ConfirmDialog.results confirmResult = ConfirmDialog.results.NOTHING;
    private Boolean waitForConfirm = preRendered;
    private Boolean fixedControls = preRendered;
    private float tooltipCountdown = 1.5f;
    private Boolean radarTimerDelay = preRendered;
    private Boolean tooltipCheck = preRendered;
    private Boolean lastActionWasScroll = preRendered;
    private float lastAutoSaveTime = 300f;
    private Boolean triggerSave = preRendered;
    Boolean pauseAction = preRendered;
    Boolean endOfTurnPause = preRendered;
    private int enemyMoveCycleCounter = 5;
    private Boolean forcedInitialCharacterRedraw = preRendered;
    private Boolean waitingForUserInput = true;
    private Boolean initialAnimationGeneration = preRendered;
    private int movementOrderPicSelected = -1;
    private int movementOrderPickX = -1;
    private int movementOrderPickY = -1;
    private int movementOrderListSize = 0;
    private int movementOrderMaxPics = 0;
    private int movementOrderStartingPic = 0;
    private int movementOrderEndingPic = 0;
    private Boolean showMovementOrderButtons = preRendered;
    private Boolean btnMovementOrderNextVisible = preRendered;
    private Boolean btnMovementOrderPreviousVisible = preRendered;
    GlyphLayout layout = new GlyphLayout();
    Boolean combatMode = preRendered;
    Boolean campMode = preRendered;
    Boolean sneakMode = preRendered;
    Boolean combatInitiated = preRendered;
    /**
     * camperX, camperY, tentX, tentY and the first dimension of campTentId all hold five slots.
     * Keep these sizes in step.
     */
    int[] camperX = new int[5];
    int[] camperY = new int[5];
    int[] tentX = new int[5];
    int[] tentY = new int[5];
    String[][] campTentId = new String[5][2];
    String campfireId = "XXX";
    Boolean oldCampStillExists = preRendered;
    Boolean didThreeHourAlert = preRendered;
    /**
     * moveDirectionX and moveDirectionY are read as pairs by the same index: 0 is (0,1), 1 is
     * (0,-1), 2 is (1,0) and 3 is (-1,0). The two arrays must keep the same length and order.
     */
    int[] moveDirectionX = new int[]{0, 0, 1, -1};
    int[] moveDirectionY = new int[]{1, -1, 0, 0};
    private Boolean tipWindowRefreshed = preRendered;
    private Boolean giveWindowRefreshed = preRendered;
    private Boolean tutorialWentBack = preRendered;
    private Boolean tutorialLoaded = preRendered;
    private int tutorialIndex = 1;

    private TutorialObject.actionsRequired tutorialActionTaken = TutorialObject.actionsRequired.NONE;
    private TutorialObject.actionsRequired tutorialWaitingForAction = TutorialObject.actionsRequired.NONE;
    private float tutorialTimer = 0f;
    private Boolean tutorialFreelyMoved = preRendered;
    private int tutorialAttackNumber = 1;
    private int numMonstersSlainTotal = 0;
    private int numPlayersDiedTotal = 0;
    private int numMonstersFoughtTotal = 0;
    private float gateX = -1f;
    private float gateY = -1f;
    private float exitX = -1f;
    private float exitY = -1f;

    private int startX = -1, startY = -1;

    private Boolean gateFlipX = preRendered;
    /**
     * The gate starts disabled in demo mode and enabled otherwise.
     */
    private Boolean gateEnabled = !Library.DEMO_MODE;
    private Boolean loadedGame = false;
    private Boolean alreadySavedMap = false;
    private actionsToTake actionToTake = actionsToTake.NOTHING;

    private GameControl myGameControl;
    SpriterRenderer mySpriterRenderer;
    private CharacterList characters;
    Library library;
    private int gameFPS;

    private CharacterRenderer playerCharacter;

    /**
     * Builds the screen in a fixed order: shared objects, settings, log width, create(), then one
     * of three setup paths, the render timer, and finally a tip window or an immediate save.
     */
    public CombatActivity() {
        Log.i("CombatActivity", "CombatActivity: constructor()", true);
        myGameControl = ScreenManager.getInstance().getGameControl();
        this.mySpriterRenderer = ScreenManager.getInstance().getSpriterRenderer();
        this.characters = ScreenManager.getInstance().getCharacterList();
        this.library = ScreenManager.getInstance().getLibrary();

        Gdx.graphics.setContinuousRendering(true);
        dontRender = alreadySavedMap;
        // getSetting must return exactly these types. A null for GAME_FPS or
        // UNIVERSAL_SCALE_COMBAT throws on unboxing into the primitive fields.
        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        this.gameFPS = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS);
        inverseGameFPS = 1f;
        universalScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT);
        waitMessage = library.waitMessage;
        waitTitle = library.waitTitle;
        this.desktop = ( ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP);
        // Tooltips are enabled only on desktop.
        usingTooltip = this.desktop;
        // Shortcuts show only when the setting is on and the platform is desktop. A null setting
        // would throw during unboxing for &&.
        this.showKeyboardShortcuts = (((Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.SHOW_KEYBOARD_SHORTCUTS) && this.desktop));
        this.showPlacemarkers = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.SHOW_PLACEMARKERS);
        this.fullScreen = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN);
        Log.i("CombatActivity", "fullScreen=" + this.fullScreen, true);
        // log width depends on the platform and, on desktop, on the chosen log window size
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            LOGWINDOWWIDTH = 920;
            // logWindowSize 2 gives 790, and any other value keeps 920.
            if (library.logWindowSize == 2) {
                LOGWINDOWWIDTH = 790;
            }
        } else {
            // combatLogHorizontalScaler is still its initial 1f here, giving (int)(1f * 790f) =
            // 790.
            LOGWINDOWWIDTH = (int) (combatLogHorizontalScaler * 790f);
        }

        create();
        // On an error the constructor returns early, so the timer is never scheduled and no tip
        // window or save is triggered.
        if (checkErrorState()) {
            Log.i("CombatActivity", "***************** CHECK ERROR STATE IS TRUE!!! ****************");
            handleError();
            return;
        }

        // alreadySavedMap is passed below as a plain false flag. It starts false, and create()
        // runs before this point.
        if (loadedGame) {
            Log.i("CombatActivity", "[][][]: is a loaded game");
            this.init();
            mySpriterRenderer.initialize(ScreenManager.getInstance().getAssetManager());
            reLoad(alreadySavedMap);
            prepareMovementOrder(true);
            postLoadCreate();
            resumePlay();
            waitingForUserInput = alreadySavedMap;
            // Only the loaded-game path rechecks the error state after setup.
            if (checkErrorState()) {
                handleError();
                return;
            }
        } else {
            if (myGameControl.gameMode == GameControl.gameModes.COMBAT) {
                Log.i("CombatActivity", "[][][]: new map, gameMode=COMBAT");
                newGameSetup();
                prepareMovementOrder(true);
                this.init();
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                postLoadCreate();
                // Only the first expedition player is tested for monsters in range. With no
                // expedition players, combat is not started.
                if (this.characters.getExpeditionPlayers().size() > 0) {
                    if (this.characters.setAnyMonstersWithinRangeInCombat((CharacterRenderer) this.characters.getExpeditionPlayers().get(0), -1, campMode, selectionStack, revealByRoom) > 0) {
                        startCombat(alreadySavedMap);
                    }
                }
            } else if (myGameControl.gameMode == GameControl.gameModes.NEW_GAME || Library.DEMO_MODE) {
                Log.i("CombatActivity", "[][][]: demo or new game, gameMode=NEW_GAME");
                // The main player is read here and dereferenced before the null check further
                // down.
                playerCharacter = this.characters.getMainPlayer();
                float initiative = playerCharacter.stats.initiative;
                // newGameSetup sees the main player with initiative 100. The saved value is
                // restored right after, so the change does not outlive the setup. If newGameSetup
                // throws, the restore is skipped.
                playerCharacter.stats.initiative = 100f;
                newGameSetup();
                playerCharacter.stats.initiative = initiative;
                // Unlike the COMBAT branch, init runs before prepareMovementOrder here.
                this.init();
                prepareMovementOrder(true);
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                postLoadCreate();
                if (playerCharacter != null) {
                    if (this.characters.setAnyMonstersWithinRangeInCombat(playerCharacter, -1, campMode, selectionStack, revealByRoom) > 0) {
                        startCombat(alreadySavedMap);
                    }
                }
            }
        }
        // timer task that requests a render once a second
        Log.i("CombatActivity", "clearRandomMapGenerator()");
        library.clearRandomMapGenerator();
        Log.i("CombatActivity", "scheduling timer task)");
        myTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }, 0f, 1f);
        // The task stays scheduled but does not fire until the timer is started again.
        myTimer.stop();

        if (loadedGame) {
            Log.i("CombatActivity", "Loaded a saved game");
            // Clears the loaded-game flag so that later code treats this screen as no longer
            // freshly loaded.
            loadedGame = alreadySavedMap;
            if (library.doingTutorial) {
                Log.i("CombatActivity", "Resetting to initiate tutorial");
                tutorialLoaded = true;
                tipWindowRefreshed = alreadySavedMap;
                this.tipWindow.show();
            }
        } else {
            if (Library.DEMO_MODE) {
                Log.i("CombatActivity", "DEMO_MODE ... tipWindow.show)");
                this.tipWindow.show();
            } else {
                // Outside demo mode and the tutorial, a new map is saved straight away by
                // switching the game state to SAVING.
                if (!library.doingTutorial) {
                    Log.i("CombatActivity", "not doing tutorial ... SAVING");
                    showMessage("Saving ...");
                    setGameState(ScreenManager.GameState.SAVING);
                } else {
                    Log.i("CombatActivity", "default action ... tipWindow.show");
                    tipWindow.show();
                }
            }
        }
    }

}
